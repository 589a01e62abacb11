/*
 * Maps integer work-list filter codes to shared FilterValues objects and to resource property
 * keys. getFromInt returns one of the cached static instances for each code from 0 to 24, and
 * builds a new instance for any other code, so callers must compare with equals rather than ==.
 * getPropertyKey turns the instance's code into an "ibpm.filter." key, or null. getTranslatable
 * chains getFromInt with the inherited createTranslatable, logs any exception through the
 * class-wide DebugLog and returns null instead of throwing.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * This class acts as an Enumeration class for workflow filters.
 * A work list filter represents a set of processes or work items.
 * It also provides methods for obtaining translatable strings for
 * the corresponding optionally localised property values.
 * @esdk-helper-class
 */
public class FilterValues extends ValuesBase
{
	
	/**
	 * Shared by all instances; in this class only getTranslatable uses it, to log the exceptions
	 * it swallows.
	 */
	private static DebugLog dLog = new DebugLog("FilterValues");
	
	/**
	 * Java serialization checks this number, so changing it stops FilterValues objects written
	 * under the old number from being read back.
	 */
	private static final long serialVersionUID = 1L;
	/** Filter values */
	public static final int _AllProcesses = 0;
	/**
	 * Codes run without gaps from 0 to 24. A new code needs a case in both getFromInt and
	 * getPropertyKey; without them, getFromInt returns an uncached instance and getPropertyKey
	 * returns null for that code.
	 */
	public static final int _AllActiveProcesses = 1;
	public static final int _AllInactiveProcesses = 2;
	public static final int _MyProcesses = 3;
	public static final int _MyActiveProcesses = 4;
	public static final int _MyInactiveProcesses = 5;
	public static final int _AllWorkItems = 6;
	public static final int _MyWorkItems = 7;
	public static final int _AllProcessDefinitions = 8;
	public static final int _MyProcessDefinitions = 9;
	public static final int _MyAcceptedWorkItems = 10;
	public static final int _MyActiveWorkItems = 11;
	public static final int _MyDeclinedWorkItems = 12;
	public static final int _MyCompletedWorkItems = 13;
	public static final int _AllInactiveWorkItems = 14;
	public static final int _AllArchivedProcessDefinitions = 15;
	public static final int _AllArchivedProcessInstances = 16;
	public static final int _MyInactiveProcessDefinitions = 17;
	public static final int _AllClosedProcessesForDateRange = 18;
	public static final int _AdminAllProcessDefinitions = 19;
	public static final int _AdminMyProcessDefinitions = 20;
	public static final int _AllProcessesInErrorState = 21;
        public static final int _AllCompletedWorkItems = 22;
        public static final int _MyFutureWorkItems = 23;
        public static final int _AllFutureWorkItems = 24;
	
	/** Filter value objects for construction */
	private static final FilterValues ALL_PROCESSES = new FilterValues(_AllProcesses);
	/**
	 * Created once when the class loads. The int codes they use are compile-time constants, so the
	 * order of these declarations relative to the codes does not matter.
	 */
	private static final FilterValues ALL_ACTIVE_PROCESSES = new FilterValues(_AllActiveProcesses);
	private static final FilterValues ALL_INACTIVE_PROCESSES = new FilterValues(_AllInactiveProcesses);
	private static final FilterValues MY_PROCESSES = new FilterValues(_MyProcesses);
	private static final FilterValues MY_ACTIVE_PROCESSES = new FilterValues(_MyActiveProcesses);
	private static final FilterValues MY_INACTIVE_PROCESSES = new FilterValues(_MyInactiveProcesses);
	private static final FilterValues ALL_WORK_ITEMS = new FilterValues(_AllWorkItems);
	private static final FilterValues MY_WORK_ITEMS = new FilterValues(_MyWorkItems);
	private static final FilterValues ALL_PROCESS_DEFINITIONS = new FilterValues(_AllProcessDefinitions);
	private static final FilterValues MY_PROCESS_DEFINITIONS = new FilterValues(_MyProcessDefinitions);
	private static final FilterValues MY_ACCEPTED_WORK_ITEMS = new FilterValues(_MyAcceptedWorkItems);
	private static final FilterValues MY_ACTIVE_WORK_ITEMS = new FilterValues(_MyActiveWorkItems);
	private static final FilterValues MY_DECLINED_WORK_ITEMS = new FilterValues(_MyDeclinedWorkItems);
	private static final FilterValues MY_COMPLETED_WORK_ITEMS = new FilterValues(_MyCompletedWorkItems);
	private static final FilterValues ALL_INACTIVE_WORK_ITEMS = new FilterValues(_AllInactiveWorkItems);
	private static final FilterValues ALL_ARCHIVED_PROCESS_DEFINITIONS = new FilterValues(_AllArchivedProcessDefinitions);
	private static final FilterValues ALL_ARCHIVED_PROCESS_INSTANCES = new FilterValues(_AllArchivedProcessInstances);	
	private static final FilterValues MY_INACTIVE_PROCESS_DEFINITIONS = new FilterValues(_MyInactiveProcessDefinitions);
	private static final FilterValues ALL_CLOSED_PROCESSES_FOR_DATE_RANGE = new FilterValues(_AllClosedProcessesForDateRange);
	private static final FilterValues ADMIN_ALL_PROCESS_DEFINITIONS = new FilterValues(_AdminAllProcessDefinitions);
	private static final FilterValues ADMIN_MY_PROCESS_DEFINITIONS = new FilterValues(_AdminMyProcessDefinitions);
	private static final FilterValues ALL_PROCESSES_IN_ERROR_STATE = new FilterValues(_AllProcessesInErrorState);
	private static final FilterValues ALL_COMPLETED_WORK_ITEMS = new FilterValues(_AllCompletedWorkItems);
        private static final FilterValues MY_FUTURE_WORK_ITEMS = new FilterValues(_MyFutureWorkItems);
	private static final FilterValues ALL_FUTURE_WORK_ITEMS = new FilterValues(_AllFutureWorkItems);

	/** Filter values for usage in an enum-like style, e.g. FilterValues.AllProcesses. */
	public static final FilterValues AllProcesses = ALL_PROCESSES;
	/**
	 * Each public alias refers to the same object as its private counterpart, so
	 * FilterValues.AllProcesses == getFromInt(_AllProcesses) is true.
	 */
	public static final FilterValues AllActiveProcesses = ALL_ACTIVE_PROCESSES;
	public static final FilterValues AllInactiveProcesses = ALL_INACTIVE_PROCESSES;
	public static final FilterValues MyProcesses = MY_PROCESSES;
	public static final FilterValues MyActiveProcesses = MY_ACTIVE_PROCESSES;
	public static final FilterValues MyInactiveProcesses = MY_INACTIVE_PROCESSES;
	public static final FilterValues AllWorkItems = ALL_WORK_ITEMS;
	public static final FilterValues MyWorkItems = MY_WORK_ITEMS;
	public static final FilterValues AllProcessDefinitions = ALL_PROCESS_DEFINITIONS;
	public static final FilterValues MyProcessDefinitions = MY_PROCESS_DEFINITIONS;
	public static final FilterValues MyAcceptedWorkItems = MY_ACCEPTED_WORK_ITEMS;
	public static final FilterValues MyActiveWorkItems = MY_ACTIVE_WORK_ITEMS;
	public static final FilterValues MyDeclinedWorkItems = MY_DECLINED_WORK_ITEMS;
	public static final FilterValues MyCompletedWorkItems = MY_COMPLETED_WORK_ITEMS;
	public static final FilterValues AllInactiveWorkItems = ALL_INACTIVE_WORK_ITEMS;
	public static final FilterValues AllArchivedProcessDefinitions = ALL_ARCHIVED_PROCESS_DEFINITIONS;
	public static final FilterValues AllArchivedProcessInstances = ALL_ARCHIVED_PROCESS_INSTANCES;
	public static final FilterValues AllClosedProcessesForDateRange = ALL_CLOSED_PROCESSES_FOR_DATE_RANGE; 
	public static final FilterValues AdminAllProcessDefinitions = ADMIN_ALL_PROCESS_DEFINITIONS;
	public static final FilterValues AdminMyProcessDefinitions = ADMIN_MY_PROCESS_DEFINITIONS;
	public static final FilterValues MyInactiveProcessDefinitions = MY_INACTIVE_PROCESS_DEFINITIONS;
	public static final FilterValues AllProcessesInErrorState = ALL_PROCESSES_IN_ERROR_STATE;
	public static final FilterValues AllCompletedWorkItems = ALL_COMPLETED_WORK_ITEMS;
	
	/**
	 * Return a FilterValues object for the given int value.
	 * The values like _AllProcesses etc. can  be passed as well as any other valid int.
	 * @param filter one of the FilterValues._<FILTER>
	 * @return the filter value object for the given value or a newly created FilterValues
	 */
	public static FilterValues getFromInt(int filter)
	{
		// Known codes return the cached instance, the same object on every call; for example,
		// getFromInt(3) always returns MY_PROCESSES.
		switch (filter) {
		case _AllProcesses:
			return ALL_PROCESSES;
		case _AllActiveProcesses:
			return ALL_ACTIVE_PROCESSES;
		case _AllInactiveProcesses:
			return ALL_INACTIVE_PROCESSES;
		case _MyProcesses:
			return MY_PROCESSES;
		case _MyActiveProcesses:
			return MY_ACTIVE_PROCESSES;
		case _MyInactiveProcesses:
			return MY_INACTIVE_PROCESSES;
		case _AllWorkItems:
			return ALL_WORK_ITEMS;
		case _MyWorkItems:
			return MY_WORK_ITEMS;
		case _AllProcessDefinitions:
			return ALL_PROCESS_DEFINITIONS;
		case _MyProcessDefinitions:
			return MY_PROCESS_DEFINITIONS;
		case _MyAcceptedWorkItems:
			return MY_ACCEPTED_WORK_ITEMS;
		case _MyActiveWorkItems:
			return MY_ACTIVE_WORK_ITEMS;
		case _MyDeclinedWorkItems:
			return MY_DECLINED_WORK_ITEMS;
		case _MyCompletedWorkItems:
			return MY_COMPLETED_WORK_ITEMS;
		case _AllInactiveWorkItems:
			return ALL_INACTIVE_WORK_ITEMS;
		case _AllArchivedProcessDefinitions:
			return ALL_ARCHIVED_PROCESS_DEFINITIONS;
		case _AllArchivedProcessInstances:
			return ALL_ARCHIVED_PROCESS_INSTANCES;
		case _MyInactiveProcessDefinitions:
			return MY_INACTIVE_PROCESS_DEFINITIONS;
		case _AllClosedProcessesForDateRange:
			return ALL_CLOSED_PROCESSES_FOR_DATE_RANGE;
		case _AdminAllProcessDefinitions:
			return ADMIN_ALL_PROCESS_DEFINITIONS;
		case _AdminMyProcessDefinitions:
			return ADMIN_MY_PROCESS_DEFINITIONS;
		case _AllProcessesInErrorState:
			return ALL_PROCESSES_IN_ERROR_STATE;
		case _AllCompletedWorkItems:
			return ALL_COMPLETED_WORK_ITEMS;
		case _MyFutureWorkItems:
			return MY_FUTURE_WORK_ITEMS;
		case _AllFutureWorkItems:
			return ALL_FUTURE_WORK_ITEMS;
		default:
			// Unknown codes such as 99 or -1 still get an object, but a new one on each call. Two
			// such objects for the same code are equal by equals, not by ==, and their
			// getPropertyKey returns null.
			return new FilterValues(filter);
		}
	}

	/**
	 * Constructs FilterValues.
	 * Values are immutable. Factory method must be used instead.
	 * @see #getFromInt(int)
	 */
	protected FilterValues(int filter)
	{
		// The constructor is protected, so only this package and subclasses can create instances
		// directly; other callers go through getFromInt.
		super(filter);
	}

	/*
	 * @see ValuesBase#getPropertyKey()
	 * @see ValuesBase#createTranslatable()
	 */
	public String getPropertyKey()
	{
		// Maps each known code to its property key, case for case with getFromInt; for example,
		// _AllWorkItems (6) gives "ibpm.filter.allWorkItems".
		switch (_value) {
		case _AllProcesses:
			return "ibpm.filter.allProcesses";
		case _AllActiveProcesses:
			return "ibpm.filter.allActiveProcesses";
		case _AllInactiveProcesses:
			return "ibpm.filter.allInactiveProcesses";
		case _MyProcesses:
			return "ibpm.filter.myProcesses";
		case _MyActiveProcesses:
			return "ibpm.filter.myActiveProcesses";
		case _MyInactiveProcesses:
			return "ibpm.filter.myInactiveProcesses";
		case _AllWorkItems:
			return "ibpm.filter.allWorkItems";
		case _MyWorkItems:
			return "ibpm.filter.myWorkItems";
		case _AllProcessDefinitions:
			return "ibpm.filter.allProcessDefinitions";
		case _MyProcessDefinitions:
			return "ibpm.filter.myProcessDefinitions";
		case _MyAcceptedWorkItems:
			return "ibpm.filter.myAcceptedWorkItems";
		case _MyActiveWorkItems:
			return "ibpm.filter.myActiveWorkItems";
		case _MyDeclinedWorkItems:
			return "ibpm.filter.myDeclinedWorkItems";
		case _MyCompletedWorkItems:
			return "ibpm.filter.myCompletedWorkItems";
		case _AllInactiveWorkItems:
			return "ibpm.filter.allInactiveWorkItems";
		case _AllArchivedProcessDefinitions:
			return "ibpm.filter.allArchivedProcessDefinitions";
		case _AllArchivedProcessInstances:
			return "ibpm.filter.allArchivedProcessInstances";
		case _MyInactiveProcessDefinitions:
			return "ibpm.filter.myInactiveProcessDefinitions";
		case _AllClosedProcessesForDateRange:
			return "ibpm.filter.allClosedProcessesForDateRange";
		case _AdminAllProcessDefinitions:
			return "ibpm.filter.adminAllProcessDefinitions";
		case _AdminMyProcessDefinitions:
			return "ibpm.filter.adminMyProcessDefinitions";
		case _AllProcessesInErrorState:
			return "ibpm.filter.allProcessesInErrorState";
		case _AllCompletedWorkItems:
			return "ibpm.filter.allCompletedWorkItems";
		case _MyFutureWorkItems:
			return "ibpm.filter.myFutureWorkItems";
		case _AllFutureWorkItems:
			return "ibpm.filter.allFutureWorkItems";
		default:
			// Codes outside 0 to 24 have no key, so callers of getPropertyKey must handle null.
			return null;
		}
	}

	/**
	 * Two FilterValues are equal when their value() codes match, whichever objects they are.
	 * Because instanceof also accepts subclasses, a subclass instance can equal a FilterValues
	 * with the same code.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// instanceof already rejects null, so the explicit null test only ends the check sooner.
		if (o == null || !(o instanceof FilterValues)
			|| (value() != ((FilterValues)o).value()))
		return false;
		return true;
	}

	/**
	 * Creates a {@link Translatable} for the {@link FilterValues} with the given value.
	 * @param filter one of the FilterValues._<FILTER> <br>
	 * or any other value which will return a 'default' string
	 * @return Translatable a translatable for the string that represents the value of this FilterValues<br>
	 *         in the chosen language.
	 */
	public static Translatable getTranslatable(int filter)
	{
	  // Starts as null, so any failure below comes back to the caller as a null result rather than
	  // an exception.
	  Translatable translatable = null;
	  try {
	     // getFromInt never returns null, so any exception here comes from createTranslatable.
	     // Unknown codes still reach createTranslatable, on a newly created instance.
	     translatable = 
	    	  getFromInt(filter).createTranslatable();
	   } catch (Exception e) {
	     // Logs the exception with the method name as a prefix, then swallows it.
	     dLog.prnEx(e, "getTranslatable: ");
	   }	
	   // Null here means createTranslatable threw; the cause is only in the log.
	   return translatable;
	}
}
