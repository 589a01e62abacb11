/*
 * Carries a plan change as an AWT event: an action code from 2001 to 2013, the source object, and
 * an optional type value. Both constructors and all three getters write a level-2 trace line
 * through Log, so every construction and every read shows up in the log.
 */
package com.belnonex.iflow.model.event;

import com.belnonex.iflow.model.util.Log;

import java.awt.AWTEvent;

public class  PlanEvent
  extends       AWTEvent
{
  // PUBLIC STATIC CONSTANTS
  // -----------------------

  public static final int PLAN = 0;
  public static final int NODE = 1;
  public static final int ARROW = 2;

  // event type constants
  public static final int PLAN_FIRST                         = 2000;

  // Node events
  public static final int NODE_ADDED                         = 2001;
  public static final int NODE_CHANGED                       = 2002;
  public static final int NODE_DELETED                       = 2003;
  public static final int NODE_SELECTED                      = 2004;
  public static final int NODE_DESELECTED                    = 2005;
  public static final int NODE_MOVED                         = 2006;

  // Arrow events
  public static final int ARROW_ADDED                        = 2007;
  public static final int ARROW_CHANGED                      = 2008;
  public static final int ARROW_DELETED                      = 2009;
  public static final int ARROW_SELECTED                     = 2010;
  public static final int ARROW_DESELECTED                   = 2011;

  // Plan events
  public static final int PLAN_PROPERTY_CHANGED              = 2012;

  // top-level event
  public static final int PLAN_CHANGED                       = 2013;

  /**
   * PLAN_LAST equals the highest action code, PLAN_CHANGED, so PLAN_FIRST to PLAN_LAST (2000 to
   * 2013) covers every code declared above.
   */
  public static final int PLAN_LAST                          = 2013;

  // PRIVATE INSTANCE MEMBERS
  // ------------------------
  private                       int             _action;
  private                       int             _type;
  /**
   * Keeps its own copy of the source, and getSource returns this copy rather than the one stored
   * by the superclass.
   */
  private                       Object          _source;

  // CONSTRUCTORS
  // ------------
  public        PlanEvent(
    Object                source,
    int                   action)
  {
    // The action code is also passed to AWTEvent as the event id, and a null source makes this
    // call throw IllegalArgumentException.
    super(source, action);
    Log.println(2, "PlanEvent: PlanEvent(source, action)");
    _action                                   = action;
    _source                                   = source;
  }

  /**
   * Unlike the two-argument constructor, this one sets _type; the other leaves it at 0, the same
   * value as PLAN.
   */
  public        PlanEvent(
    int                   action,
    Object                source,
    int                   type)
  {
    super(source, action);
    Log.println(2, "PlanEvent: PlanEvent(action, source, type)");
    _action                                   = action;
    _source                              = source;
    _type                                     = type;
  }

  public int    getAction() {
    Log.println(2, "PlanEvent: getAction()");
    return _action;
  }

  /**
   * Overrides the inherited getSource to return the stored _source field.
   */
  public Object getSource() {
    Log.println(2, "PlanEvent: getSource()");
    return _source;
  }

  public int    getType() {
    Log.println(2, "PlanEvent: getType()");
    return _type;
  }
}
