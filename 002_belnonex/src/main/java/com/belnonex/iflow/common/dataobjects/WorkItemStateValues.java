/*
 * Decodes integer work-item state codes into shared WorkItemStateValues instances and maps each
 * one to a message property key under ibpm.state. The codes have gaps: -1 is completed, 3 to 16
 * are the ordinary states and 25 is future, while 0 to 2 and 17 to 24 are not defined. getFromInt
 * is the only way to reach the completed and future instances, because neither has a public alias.
 * The other methods follow the shared ValuesBase flow from code to key to Translatable.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

public class WorkItemStateValues extends ValuesBase
{
  /**
   * Used only by getTranslatable to log caught exceptions.
   */
  private static DebugLog dLog = new DebugLog("WorkItemStateValues");

  /**
   * The only negative code; getFromInt(-1) returns COMPLETED, whose key is ibpm.state.completed.
   */
  public static final int _Completed = -1;
  public static final int _Active = 3;
  public static final int _Inactive = 4;
  public static final int _Assigned = 5;
  public static final int _Declined = 6;
  public static final int _Unassigned = 7;
  public static final int _Accepted = 8;
  public static final int _WisRunning = 9;
  public static final int _Edit = 10;
  public static final int _WaitingForProcess = 11;
  public static final int _WaitingForSubProcess = 12;
  public static final int _WisClosed = 13;
  public static final int _Suspended = 14;
  public static final int _Read = 15;
  public static final int _Voted = 16;
  public static final int _Future = 25;

  /**
   * One instance per defined code, built at class load; COMPLETED and FUTURE stay private, with no
   * public alias below.
   */
  private static final WorkItemStateValues COMPLETED = new WorkItemStateValues(_Completed);
  private static final WorkItemStateValues ACTIVE = new WorkItemStateValues(_Active);
  private static final WorkItemStateValues INACTIVE = new WorkItemStateValues(_Inactive);
  private static final WorkItemStateValues ASSIGNED = new WorkItemStateValues(_Assigned);
  private static final WorkItemStateValues DECLINED = new WorkItemStateValues(_Declined);
  private static final WorkItemStateValues UNASSIGNED = new WorkItemStateValues(_Unassigned);
  private static final WorkItemStateValues ACCEPTED = new WorkItemStateValues(_Accepted);
  private static final WorkItemStateValues WIS_RUNNING = new WorkItemStateValues(_WisRunning);
  private static final WorkItemStateValues EDIT = new WorkItemStateValues(_Edit);
  private static final WorkItemStateValues WAITING_FOR_PROCESS = new WorkItemStateValues(_WaitingForProcess);
  private static final WorkItemStateValues WAITING_FOR_SUB_PROCESS = new WorkItemStateValues(_WaitingForSubProcess);
  private static final WorkItemStateValues WIS_CLOSED = new WorkItemStateValues(_WisClosed);
  private static final WorkItemStateValues SUSPENDED = new WorkItemStateValues(_Suspended);
  private static final WorkItemStateValues READ = new WorkItemStateValues(_Read);
  private static final WorkItemStateValues VOTED = new WorkItemStateValues(_Voted);
  private static final WorkItemStateValues FUTURE = new WorkItemStateValues(_Future);

  /**
   * The public aliases refer to the same objects as the private constants, so Active ==
   * getFromInt(3).
   */
  public static final WorkItemStateValues Active = ACTIVE;
  public static final WorkItemStateValues Inactive = INACTIVE;
  public static final WorkItemStateValues Assigned = ASSIGNED;
  public static final WorkItemStateValues Declined = DECLINED;
  public static final WorkItemStateValues Unassigned = UNASSIGNED;
  public static final WorkItemStateValues Accepted = ACCEPTED;
  public static final WorkItemStateValues WisRunning = WIS_RUNNING;
  public static final WorkItemStateValues Edit = EDIT;
  public static final WorkItemStateValues WaitingForProcess = WAITING_FOR_PROCESS;
  public static final WorkItemStateValues WaitingForSubProcess = WAITING_FOR_SUB_PROCESS;
  public static final WorkItemStateValues WisClosed = WIS_CLOSED;
  public static final WorkItemStateValues Suspended = SUSPENDED;
  public static final WorkItemStateValues Read = READ;
  public static final WorkItemStateValues Voted = VOTED;

  protected WorkItemStateValues(int state)
  {
    super(state);
  }

  /**
   * Every defined code returns its shared instance. A gap value such as 20 falls through the
   * switch and returns new WorkItemStateValues(20), whose getPropertyKey and toString are both
   * null.
   */
  public static WorkItemStateValues getFromInt(int state)
  {
    switch (state) {
    case _Completed:
      return COMPLETED;

    case _Active:
      return ACTIVE;

    case _Inactive:
      return INACTIVE;

    case _Assigned:
      return ASSIGNED;

    case _Declined:
      return DECLINED;

    case _Unassigned:
      return UNASSIGNED;

    case _Accepted:
      return ACCEPTED;

    case _WisRunning:
      return WIS_RUNNING;

    case _Edit:
      return EDIT;

    case _WaitingForProcess:
      return WAITING_FOR_PROCESS;

    case _WaitingForSubProcess:
      return WAITING_FOR_SUB_PROCESS;

    case _WisClosed:
      return WIS_CLOSED;

    case _Suspended:
      return SUSPENDED;

    case _Read:
      return READ;

    case _Voted:
      return VOTED;

    case _Future:
        return FUTURE;
    }

    return new WorkItemStateValues(state);
  }

  /**
   * The keys ibpm.state.running, ibpm.state.closed, ibpm.state.completed and ibpm.state.suspend
   * are also returned by ProcessInstanceStateValues, so a work item and a process instance in
   * those states resolve to the same key; Suspended maps to the suspend key.
   */
  public String getPropertyKey()
  {
    switch (_value) {
    case _Completed:
      return "ibpm.state.completed";

    case _Active:
      return "ibpm.state.active";

    case _Inactive:
      return "ibpm.state.inactive";

    case _Assigned:
      return "ibpm.state.assigned";

    case _Declined:
      return "ibpm.state.declined";

    case _Unassigned:
      return "ibpm.state.unassigned";

    case _Accepted:
      return "ibpm.state.accepted";

    case _WisRunning:
      return "ibpm.state.running";

    case _Edit:
      return "ibpm.state.edit";

    case _WaitingForProcess:
      return "ibpm.state.waitingForProcess";

    case _WaitingForSubProcess:
      return "ibpm.state.waitingForSubProcess";

    case _WisClosed:
      return "ibpm.state.closed";

    case _Suspended:
      return "ibpm.state.suspend";

    case _Read:
      return "ibpm.state.read";

    case _Voted:
      return "ibpm.state.voted";

    case _Future:
        return "ibpm.state.future";
    }

    return null;
  }

  /**
   * Compares by class and code; the identity check comes first because each defined code has a
   * single shared instance.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;

    if ((obj != null) && (obj instanceof WorkItemStateValues)) {
      if (this.value() == ((WorkItemStateValues)obj).value())
        return true;
    }

    return false;
  }

  /**
   * Combines getFromInt and createTranslatable; an exception from either is logged and null is
   * returned.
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
