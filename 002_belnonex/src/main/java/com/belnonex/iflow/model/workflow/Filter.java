package com.belnonex.iflow.model.workflow;

/**
 * The Filter interface is implemented by classes that provide search filtering 
 * capability on WorkList items. The class can be specified to allow filtering of returned 
 * results from WorkList or WorkList related functionality
 */
public interface Filter {

    /**
      * The first filter in the list of lists. 
      */
	public final int FILTER_FIRST                    = 0;

    /**
      * When specified as a filter all processes are applied. 
      */
	public final int AllProcesses                    = 0;

    /**
      * When specified as a filter all active processes are applied. 
      */
	public final int AllActiveProcesses              = 1;

	/**
      * When specified as a filter all inactive processes are applied. 
      */
	public final int AllInactiveProcesses            = 2;

    /**
      * When specified as a filter all of the current participant processes are applied.
      */
	public final int MyProcesses                     = 3;

    /**
      * When specified as a filter all of the current participants active processes are applied. 
      */
	public final int MyActiveProcesses               = 4;

    /**
      * When specified as a filter all of the current participant inactive processes are applied. 
      */
	public final int MyInactiveProcesses             = 5;
	
    /**
      * When specified as a filter all InProgress and NotPerformed activities are applied. Includes
      * all WorkItems created by the users in the repository, with include all processes
      * that you can see. Returns all future activities as well as current activities.
      */
	public final int AllWorkItems                    = 6;

    /**
      * When specified as a filter all InProgress and NotPerformed activities belonging or groups the
      * current user belongs to is applied. Includes all WorkItems created referencing the current
      * authenticated user or a group the user belongs to. Returns all future activities as well as 
      * current activities.
      */
	public final int MyWorkItems                     = 7;

    /**
      * When specified as a filter all possible work items will be returned whether the users 
      * belong to the organisation model or not. Includes ALL processes and ALL activities from the
      * repository.
      */
	public final int AllPlans                        = 8;

    /**
      * When specified as a filter all ReadyToStart and NotPerformed activities belonging to a user
      * or a group the user belongs to is applied. Includes all plans (near and far future referenced
      * activities) that a user can start belonging to a particular model. Returns all future activities 
      * as well ascurrent.
      */
	public final int MyPlans                         = 9;

    /**
      * When specified as a filter all InProgress activities belonging to a user or a group the user belongs to is applied.
      */
	public final int MyAcceptedWorkItems             = 10;

    /**
      * When specified as a filter all ReadyToAccept and  activities belonging to a user or a group the user belongs to is applied.
      */
	public final int MyActiveWorkItems               = 11;

    /**
      * When specified as a filter user declined activites 
      */
	public final int MyDeclinedWorkItems             = 12;

    /**
      * When specified as a filter user completed activites 
      */
	public final int MyCompletedWorkItems            = 13;

    /**
      * When specified as a filter inactive work items are applied. 
      */
	public final int AllInactiveWorkItems            = 14;

    /**
      * When specified as a filter closed activites 
      */
	public final int AllArchivedPlans                = 15;

    /**
      * When specified as a filter closed processees archived from the live repository. A process can be
      * moved to archive when its final activity is completed.
      */
	public final int AllArchivedProcesses            = 16;

    /**
      * When specified as a filter closed or future activites 
      */
	public final int MyInactivePlans                 = 17;

    /**
      * When specified as a filter processees in Error state are applied.When an activity fails a
      * handler this causes a process to be put into an Error state.
      */
	public final int AllProcessesInErrorState        = 21;

    /**
      * When specified as a filter future work items of the current user are applied.
      */
	public final int MyFutureWorkItems               = 23;

    /**
      * When specified as a filter all future work items are applied.
      */
	public final int AllFutureWorkItems              = 24;

    /**
      * When specified as a filter completed activities for any process are applied.
      */
	public final int AllCompletedWorkItems           = 22;

    /**
      * The last filter in the list of lists. 
      */
	public final int FILTER_LAST                     = 22;


	//  Operators used in filtering queries.....

	/**
      * When specified the operator equal will be applied to the filter. 
      */
	public final int OP_EQUAL                        = 1;
	
	/**
      * When specified the operator 'not equal' will be applied to the filter. 
      */
	public final int OP_NOTEQUAL                     = 2;
	
	/**
      * When specified the operator 'less then' will be applied to the filter. 
      */
	public final int OP_LESSTHAN                     = 3;
	
	/**
      * When specified the operator 'less then or equal to' will be applied to the filter. 
      */
	public final int OP_LESSTHANOREQUAL              = 4;
	
	/**
      * When specified the operator 'greater then' will be applied to the filter. 
      */
	public final int OP_GREATERTHAN                  = 5;
	
	/**
      * When specified the operator 'greater then or equal to' will be applied to the filter. 
      */
	public final int OP_GREATERTHANOREQUAL           = 6;
	
	/**
      * When specified 'match' or 'like' operator will be applied to the filter. 
      */
	public final int OP_MATCH                        = 7;
}
