/*
 * Decodes integer process-instance state codes 0 to 12 into shared ProcessInstanceStateValues
 * instances and maps each one to a message property key under ibpm.state. Callers turn a stored
 * code into an object with getFromInt and compare states with equals or value(). Display text
 * comes from toString, which returns the key, or from getTranslatable, which wraps the key through
 * createTranslatable. Unknown codes are tolerated throughout: they produce a new instance whose
 * key is null.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

public class ProcessInstanceStateValues extends ValuesBase
{
  /**
   * Logger used only to report exceptions caught in getTranslatable.
   */
  private static DebugLog dLog = new DebugLog("ProcessInstanceStateValues");

  /**
   * Codes run from 0 to 12 without gaps; the Pis prefix is dropped in the key names, so
   * _PisRunning maps to ibpm.state.running.
   */
  public static final int _PisOpen = 0;
  public static final int _PisNotRunning = 1;
  public static final int _PisNotStarted = 2;
  public static final int _Created = 3;
  public static final int _Initialized = 4;
  public static final int _Dormant = 5;
  public static final int _Locked = 6;
  public static final int _PisRunning = 7;
  public static final int _PisClosed = 8;
  public static final int _PisCompleted = 9;
  public static final int _PisError = 10;
  public static final int _PisAborted = 11;
  public static final int _PisSuspend = 12;

  /**
   * Each code has exactly one shared instance, created at class load; the public fields below are
   * aliases of these objects, not copies.
   */
  private static final ProcessInstanceStateValues PIS_OPEN = new ProcessInstanceStateValues(_PisOpen);
  private static final ProcessInstanceStateValues PIS_NOT_RUNNING = new ProcessInstanceStateValues(_PisNotRunning);
  private static final ProcessInstanceStateValues PIS_NOT_STARTED = new ProcessInstanceStateValues(_PisNotStarted);
  private static final ProcessInstanceStateValues CREATED = new ProcessInstanceStateValues(_Created);
  private static final ProcessInstanceStateValues INITIALIZED = new ProcessInstanceStateValues(_Initialized);
  private static final ProcessInstanceStateValues DORMANT = new ProcessInstanceStateValues(_Dormant);
  private static final ProcessInstanceStateValues LOCKED = new ProcessInstanceStateValues(_Locked);
  private static final ProcessInstanceStateValues PIS_RUNNING = new ProcessInstanceStateValues(_PisRunning);
  private static final ProcessInstanceStateValues PIS_CLOSED = new ProcessInstanceStateValues(_PisClosed);
  private static final ProcessInstanceStateValues PIS_COMPLETED = new ProcessInstanceStateValues(_PisCompleted);
  private static final ProcessInstanceStateValues PIS_ERROR = new ProcessInstanceStateValues(_PisError);
  private static final ProcessInstanceStateValues PIS_ABORTED = new ProcessInstanceStateValues(_PisAborted);
  private static final ProcessInstanceStateValues PIS_SUSPEND = new ProcessInstanceStateValues(_PisSuspend);

  public static final ProcessInstanceStateValues PisOpen = PIS_OPEN;
  public static final ProcessInstanceStateValues PisNotRunning = PIS_NOT_RUNNING;
  public static final ProcessInstanceStateValues PisNotStarted = PIS_NOT_STARTED;
  public static final ProcessInstanceStateValues Created = CREATED;
  public static final ProcessInstanceStateValues Initialized = INITIALIZED;
  public static final ProcessInstanceStateValues Dormant = DORMANT;
  public static final ProcessInstanceStateValues Locked = LOCKED;
  public static final ProcessInstanceStateValues PisRunning = PIS_RUNNING;
  public static final ProcessInstanceStateValues PisClosed = PIS_CLOSED;
  public static final ProcessInstanceStateValues PisCompleted = PIS_COMPLETED;
  public static final ProcessInstanceStateValues PisError = PIS_ERROR;
  public static final ProcessInstanceStateValues PisAborted = PIS_ABORTED;
  public static final ProcessInstanceStateValues PisSuspend = PIS_SUSPEND;

  protected ProcessInstanceStateValues(int state)
  {
    super(state);
  }

  /**
   * Known codes return the shared instance, so reference comparison works for them. Any other
   * code, such as 13 or -1, creates a new instance on each call, and only equals treats two of
   * those as the same.
   */
  public static ProcessInstanceStateValues getFromInt(int state)
  {
    switch (state) {
    case _PisOpen:
      return PIS_OPEN;

    case _PisNotRunning:
      return PIS_NOT_RUNNING;

    case _PisNotStarted:
      return PIS_NOT_STARTED;

    case _Created:
      return CREATED;

    case _Initialized:
      return INITIALIZED;

    case _Dormant:
      return DORMANT;

    case _Locked:
      return LOCKED;

    case _PisRunning:
      return PIS_RUNNING;

    case _PisClosed:
      return PIS_CLOSED;

    case _PisCompleted:
      return PIS_COMPLETED;

    case _PisError:
      return PIS_ERROR;

    case _PisAborted:
      return PIS_ABORTED;

    case _PisSuspend:
      return PIS_SUSPEND;
    }
    
    return new ProcessInstanceStateValues(state);
  }

  /**
   * Several keys here, namely ibpm.state.running, ibpm.state.closed, ibpm.state.completed and
   * ibpm.state.suspend, are the same strings WorkItemStateValues returns, so both types resolve
   * those states to the same message entries.
   */
  public String getPropertyKey()
  {
     switch (_value) {
     case _PisOpen:
       return "ibpm.state.open";

     case _PisNotRunning:
       return "ibpm.state.notRunning";

     case _PisNotStarted:
       return "ibpm.state.notStarted";

     case _Created:
       return "ibpm.state.created";

     case _Initialized:
       return "ibpm.state.initialized";

     case _Dormant:
       return "ibpm.state.dormant";

     case _Locked:
       return "ibpm.state.locked";

     case _PisRunning:
       return "ibpm.state.running";

     case _PisClosed:
       return "ibpm.state.closed";

     case _PisCompleted:
       return "ibpm.state.completed";

     case _PisError:
       return "ibpm.state.error";

     case _PisAborted:
       return "ibpm.state.aborted";

     case _PisSuspend:
       return "ibpm.state.suspend";

     }

     return null;
  }

  /**
   * Needs the same class and the same code; a WorkItemStateValues holding 9 is not equal to
   * PisCompleted, which also holds 9.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;

    if ((obj != null) && (obj instanceof ProcessInstanceStateValues)) {
      if (this.value() == ((ProcessInstanceStateValues)obj).value())
        return true;
    }

    return false;
  }
  
  /**
   * Looks up by raw code; if building the Translatable throws, the exception is logged through
   * dLog and null is returned instead.
   */
  public static Translatable getTranslatable(int state) {
      Translatable descTranslatable = null;
      try {
          descTranslatable = getFromInt(state).createTranslatable();
      } catch (Exception e) {
          dLog.prnEx(e, "getTranslatable: ");
      }
      return descTranslatable;
  }
}
