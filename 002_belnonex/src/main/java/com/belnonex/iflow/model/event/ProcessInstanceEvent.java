package com.belnonex.iflow.model.event;

import com.belnonex.iflow.model.util.Log;

import java.awt.AWTEvent;

/**
 *	An Event class to encapsulate all relevant data that can be passed on to a GUI
 *	for indicating that something in the process instance has changed
 */

public class ProcessInstanceEvent extends AWTEvent
{
	
	// General object type codes
	public static final int NODE_INSTANCE  = 0;
	/**
	 * Each action code adds its group code to a base number, so NODE_INSTANCE_ADDED = 0 + 2001 =
	 * 2001, ARROW_INSTANCE_ADDED = 1 + 2011 = 2012 and PROCESS_INSTANCE_CHANGED = 2 + 2015 = 2017.
	 * The results, from 2001 to 2024, must stay distinct. All of them lie above the id range AWT
	 * reserves for its own events.
	 */
	public static final int ARROW_INSTANCE = 1;
    public static final int PROCESS_INSTANCE = 2;
		
	
	// Node instance specific action codes
	public static final int NODE_INSTANCE_ADDED	  		        = NODE_INSTANCE+2001; // new node instance added
	public static final int NODE_INSTANCE_CHANGED 		        = NODE_INSTANCE+2002; // properties of node instance modified
	public static final int NODE_INSTANCE_DELETED 		        = NODE_INSTANCE+2003; // node instance deleted
	public static final int NODE_INSTANCE_MOVED	  	  	        = NODE_INSTANCE+2006; // node instance position changed
	public static final int NODE_INSTANCE_STATE_CHANGED         = NODE_INSTANCE+2009; // node instance state changed
    
	// Arrow instance specific action codes
	public static final int ARROW_INSTANCE_ADDED	  = ARROW_INSTANCE+2011; // new arrow instance added
	public static final int ARROW_INSTANCE_CHANGED 	  = ARROW_INSTANCE+2012; // properties of arrow instance modified
	public static final int ARROW_INSTANCE_DELETED 	  = ARROW_INSTANCE+2013; // arrow instance deleted
    
    
    // Process instance specific action codes
	public static final int PROCESS_INSTANCE_CHANGED 	             = PROCESS_INSTANCE+2015;        // properties of process instance modified
    public static final int PROCESS_INSTANCE_STATE_CHANGED           = PROCESS_INSTANCE+2017;        // process instance state changed
    public static final int PROCESS_INSTANCE_ATTACHMENT_ADDED        = PROCESS_INSTANCE+2018;        // Attachment added
    public static final int PROCESS_INSTANCE_ATTACHMENT_REMOVED      = PROCESS_INSTANCE+2019;        // Attachment removed
    public static final int PROCESS_INSTANCE_ATTACHMENT_LIST_CHANGED = PROCESS_INSTANCE+2020;        // Attachment list changed
    public static final int PROCESS_INSTANCE_LOCKED                  = PROCESS_INSTANCE+2021;        // Process instance locked
    public static final int PROCESS_INSTANCE_UNLOCKED                = PROCESS_INSTANCE+2022;        // Process instance unlocked


    private int _action; 	
	private int _type; 
	private Object _source;
	
	
	/**
	 * This form sets _source and leaves _type 0, which equals NODE_INSTANCE. The overriding
	 * getSource therefore returns the same source that the AWTEvent itself holds.
	 */
	public ProcessInstanceEvent(Object source, int action) {
		super(source, action);
		Log.println(2,"ProcessInstanceEvent(source, "+action+"): Inside Constructor");
		_action = action;
		_source = source;
	}
	
	public ProcessInstanceEvent(int action, Object source, int type)
	{
		// EventObject rejects a null source with IllegalArgumentException, so both constructors
		// need a non-null source.
		super (source, action);
		Log.println(2,"ProcessInstanceEvent("+action+", source, "+type+"): Inside Constructor");
		_action = action;
		_source = source;
		_type = type;
	}
	
	/**
	 * Gets the ProcessInstanceEvent action codes
	 * @return event codes
	 */
	public int getAction()	{ return _action; }

	/**
	 *	Gets the source object
	 */
	public Object getSource() { return _source; } 
		
	/**
	 * Gets the Object Type e.g Node Instance, Arrow Instance
	 * @return event types
	 */
	public int getType() { return _type; }


} // end class
