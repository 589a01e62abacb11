package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * This class represents the history event codes provided with the
 * HistoryEntry class. <p>
 * It acts also as an Enumeration class for history event codes.
 * It also provides methods for obtaining translatable strings for
 * the corresponding optionally localised property values.
 * @esdk-helper-class
 */
public class HistoryEventCodeValues extends ValuesBase
{

  private static DebugLog dLog =  new DebugLog("HistoryEventCodeValues");
  
  /** History EventCode value for "start". */
  public static final int _Start = 0;
  /** History EventCode value for "activate". */
  public static final int _Activate = 1;
  /** History EventCode value for "makeChoice". */
  public static final int _MakeChoice = 2;
  /** History EventCode value for "accept". */
  public static final int _Accept = 3;
  /** History EventCode value for "decline". */
  public static final int _Decline = 4;
  /** History EventCode value for "reassign". */
  public static final int _Reassign = 5;
  /** History EventCode value for "exit". */
  public static final int _Exit = 6;
  /** History EventCode value for "createSubProcess". */
  public static final int _CreateSubProcess = 7;
  /** History EventCode value for "suspendWorkItem". */
  public static final int _SuspendWorkItem = 8;
  /** History EventCode value for "ResumeWorkItem". */
  public static final int _ResumeWorkItem = 9;
  /** History EventCode value for "StartWork". */
  public static final int _StartWork = 10;
  /** History EventCode value for "StopWork". */
  public static final int _StopWork = 11;
  /** History EventCode value for "VotingComplete". */
  public static final int _VotingComplete = 12;
  /** History EventCode value for "ProcessCreated". */
  public static final int _ProcessCreated = 13;
  /** History EventCode value for "ProcessMigrated". */
  public static final int _ProcessMigrated = 14;
  /** History EventCode value for "ProcessRecall". */
  public static final int _ProcessRecall = 15;
  /** History EventCode value for "EditDeActivate". */
  public static final int _EditDeActivate = 16;
  /** History EventCode value for "ActivateRecall". */
  public static final int _ActivateRecall = 17;
  /** History EventCode value for "GenerateFutureWorkItems". */
  public static final int _GenerateFutureWorkItems = 25;
  
  /** History EventCode value objects for construction */
  private static final HistoryEventCodeValues START = new HistoryEventCodeValues(_Start);
  private static final HistoryEventCodeValues ACTIVATE = new HistoryEventCodeValues(_Activate);
  private static final HistoryEventCodeValues MAKE_CHOICE = new HistoryEventCodeValues(_MakeChoice);
  private static final HistoryEventCodeValues ACCEPT = new HistoryEventCodeValues(_Accept);
  private static final HistoryEventCodeValues DECLINE = new HistoryEventCodeValues(_Decline);
  private static final HistoryEventCodeValues REASSIGN = new HistoryEventCodeValues(_Reassign);
  private static final HistoryEventCodeValues EXIT = new HistoryEventCodeValues(_Exit);
  private static final HistoryEventCodeValues CREATE_SUB_PROCESS = new HistoryEventCodeValues(_CreateSubProcess);
  private static final HistoryEventCodeValues SUSPEND_WORK_ITEM = new HistoryEventCodeValues(_SuspendWorkItem);
  private static final HistoryEventCodeValues RESUME_WORK_ITEM = new HistoryEventCodeValues(_ResumeWorkItem);
  private static final HistoryEventCodeValues START_WORK = new HistoryEventCodeValues(_StartWork);
  private static final HistoryEventCodeValues STOP_WORK = new HistoryEventCodeValues(_StopWork);
  private static final HistoryEventCodeValues VOTING_COMPLETE = new HistoryEventCodeValues(_VotingComplete);
  private static final HistoryEventCodeValues PROCESS_CREATED = new HistoryEventCodeValues(_ProcessCreated);
  private static final HistoryEventCodeValues PROCESS_MIGRATED = new HistoryEventCodeValues(_ProcessMigrated);
  private static final HistoryEventCodeValues PROCESS_RECALL = new HistoryEventCodeValues(_ProcessRecall);
  private static final HistoryEventCodeValues EDIT_DEACTIVATE = new HistoryEventCodeValues(_EditDeActivate);
  private static final HistoryEventCodeValues ACTIVATE_RECALL = new HistoryEventCodeValues(_ActivateRecall);
  /**
   * Codes run 0 to 17 and then jump to 25. Values 18 to 24 have no constant here, so
   * getFromInt(20) returns a new object whose property key is null.
   */
  private static final HistoryEventCodeValues GENERATE_FUTURE_WORKITEM = new HistoryEventCodeValues(_GenerateFutureWorkItems);

  /** History EventCode values for usage in an enum-like style, e.g. HistoryEventCodeValues.Start. */
  public static final HistoryEventCodeValues Start = START;
  public static final HistoryEventCodeValues Activate = ACTIVATE;
  public static final HistoryEventCodeValues MakeChoice = MAKE_CHOICE;
  public static final HistoryEventCodeValues Accept = ACCEPT;
  public static final HistoryEventCodeValues Decline = DECLINE;
  public static final HistoryEventCodeValues Reassign = REASSIGN;
  public static final HistoryEventCodeValues Exit = EXIT;
  public static final HistoryEventCodeValues CreateSubProcess = CREATE_SUB_PROCESS;
  public static final HistoryEventCodeValues SuspendWorkItem = SUSPEND_WORK_ITEM;
  public static final HistoryEventCodeValues ResumeWorkItem = RESUME_WORK_ITEM;
  public static final HistoryEventCodeValues StartWork = START_WORK;
  public static final HistoryEventCodeValues StopWork = STOP_WORK;
  public static final HistoryEventCodeValues VotingComplete = VOTING_COMPLETE;
  public static final HistoryEventCodeValues ProcessCreated = PROCESS_CREATED;
  /**
   * Public aliases end with ProcessMigrated; ProcessRecall, EditDeActivate, ActivateRecall and
   * GenerateFutureWorkItems are reachable only through getFromInt.
   */
  public static final HistoryEventCodeValues ProcessMigrated = PROCESS_MIGRATED;
  
  /**
   * Return a HistoryEventCodeValues object for the given int value.
   * The values like _Start etc. can  be passed as well as any other valid int.
   * @param eventCode one of the HistoryEventCodeValues._<eventCode> or any integer
   * @return the HistoryEventCode value object for the given value or a newly created HistoryEventCodeValues
   */
  public static HistoryEventCodeValues getFromInt(int eventCode)
  {
    switch (eventCode) {
    case _Start:
      return START;
    case _Activate:
      return ACTIVATE;
    case _MakeChoice:
      return MAKE_CHOICE;
    case _Accept:
      return ACCEPT;
    case _Decline:
      return DECLINE;
    case _Reassign:
      return REASSIGN;
    case _Exit:
      return EXIT;
    case _CreateSubProcess:
      return CREATE_SUB_PROCESS;
    case _SuspendWorkItem:
      return SUSPEND_WORK_ITEM;
    case _ResumeWorkItem:
      return RESUME_WORK_ITEM;
    case _StartWork:
      return START_WORK;
    case _StopWork:
      return STOP_WORK;
    case _VotingComplete:
      return VOTING_COMPLETE;
    case _ProcessCreated:
      return PROCESS_CREATED;
    case _ProcessMigrated:
      return PROCESS_MIGRATED;
    case _ProcessRecall:
      return PROCESS_RECALL;
    case _EditDeActivate:
      return EDIT_DEACTIVATE;
    case _ActivateRecall:
      return ACTIVATE_RECALL;
    case _GenerateFutureWorkItems:
      return GENERATE_FUTURE_WORKITEM;
    default:
      // Unknown codes get a new object on every call, so identity comparison fails for them; use
      // equals.
      return new HistoryEventCodeValues(eventCode);
    }
  }

  /**
   * Constructs HistoryEventCodeValues. Prefer the factory method.
   * @param eventCode what the HistoryEventCodeValues is constructed for.
   * 
   * @see #getFromInt(int)
   */
  public HistoryEventCodeValues(int eventCode)
  {
    // This constructor is public, so any caller can create an instance that is not the cached one.
    // Even for known codes, equals rather than == is the reliable comparison.
    super(eventCode);
  }


  /** 
   * @see ValuesBase.ValuesBase#createTranslatable()
   */
  public String getPropertyKey()
  {
    switch (_value) {
    case _Start:
      return "ibpm.histEventCode.start";
    case _Activate:
      return "ibpm.histEventCode.activate";
    case _MakeChoice:
      return "ibpm.histEventCode.makeChoice";
    case _Accept:
      return "ibpm.histEventCode.accept";
    case _Decline:
      return "ibpm.histEventCode.decline";
    case _Reassign:
      return "ibpm.histEventCode.reassign";
    case _Exit:
      return "ibpm.histEventCode.exit";
    case _CreateSubProcess:
      return "ibpm.histEventCode.createSubProcess";
    case _SuspendWorkItem:
      return "ibpm.histEventCode.suspendWorkItem";
    case _ResumeWorkItem:
      return "ibpm.histEventCode.resumeWorkItem";
    case _StartWork:
      return "ibpm.histEventCode.startWork";
    case _StopWork:
      return "ibpm.histEventCode.stopWork";
    case _VotingComplete:
      return "ibpm.histEventCode.votingComplete";
    case _ProcessCreated:
      return "ibpm.histEventCode.processCreated";
    case _ProcessMigrated:
      return "ibpm.histEventCode.processMigrated";
    case _ProcessRecall:
      // From here the keys keep the upper-case first letter of the event name, e.g.
      // "ibpm.histEventCode.ProcessRecall", unlike the lower-case keys above. Resource entries
      // must match this spelling exactly.
      return "ibpm.histEventCode.ProcessRecall";
    case _EditDeActivate:
      return "ibpm.histEventCode.EditDeActivate";
    case _ActivateRecall:
      return "ibpm.histEventCode.ActivateRecall";
    case _GenerateFutureWorkItems:
      return "ibpm.histEventCode.GenerateFutureWorkItems";
    default:
      // Codes without a case, including 18 to 24, return null.
      return null;
    }

  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object o)
  {
    // Two objects are equal whenever their int codes match, whichever instance holds them.
    if (this == o) {
      return true;
    } 
    if (o == null) {
      return false;
    }
    if ((o instanceof HistoryEventCodeValues) && (value() == ((HistoryEventCodeValues)o).value()) ) {
      return true;
    } 
    return false;
  }


  /**
   * Creates a {@link Translatable} for the {@link HistoryEventCodeValues} with the given value.
   * @param eventCode one of the possible HistoryEventCodeValues.*,<br>
   *        any other value will return a 'default'
   * @return Translatable a translatable for the string that represents the value of this HistoryEventCodeValues<br>
   *         in the chosen language.
   */
  public static Translatable getTranslatable(int eventCode)
  {
     // Null is returned if createTranslatable throws; the exception is only logged, so callers
     // must check the result.
     Translatable translatable = null;
     try {
         translatable = 
      	  getFromInt(eventCode).createTranslatable();
     } catch (Exception e) {
        dLog.prnEx(e, "getTranslatable: ");
     }	
        return translatable;
  }  
}
