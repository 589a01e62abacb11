package com.belnonex.iflow.gui.organizer;

import com.belnonex.iflow.apps.devclient.AppGui;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShufflerPanel extends JPanel implements ListSelectionListener, ItemListener, 
						     ShufflerModelListener, Runnable
{
    private static final int    INVALID_ID = -1;
    private static final int    INVALID_INDEX = -1;

    private static final int	COL_PRIORITY = 0;
    private static final int	COL_ICON = 1;
    private static final int	COL_TITLE = 2;

    private static boolean	m_bImageLoaded = false;

    private boolean		m_bLoggedIn = false;
    private boolean		m_bApproval;
    /**
     * Set while the panel itself moves the list selection; valueChanged clears it on the first
     * non-adjusting event it sees and returns before any listener is asked.
     */
    private boolean		m_bDontFireChanged = false;
    /**
     * Lets valueChanged run its approval round but skips the final broadcast; valueChanged clears
     * it when it uses it, and modelChanged clears it after its own setSelection call.
     */
    private boolean		m_bDontFireChanging = false;

    private int			m_nPrevSortSel;
    private int			m_nPrevFiltSel;
    private int			m_nIndex;
    private int			m_nPrevIdx = -1;
    private Object[]            m_objPrevSel;

    private String	        m_strSort;
    private String	        m_strFilter;

    private String[]	        m_straPriority;	

    private String		m_strPrevFilter = new String();
    /**
     * Filter in effect before the current change; displayFilterList puts it back into the model
     * and the combo box when a listener refuses to drop the selection.
     */
    private String		m_strPTF = new String(); // previous to filter

    private Vector		m_speListeners;

    private JList		m_list;

    private JScrollPane	        m_scrollP;

    private JComboBox		m_cbSort;

    private JComboBox		m_cbFilter;

    private JLabel		m_lblStatus;

    private ShufflerData	m_curSD;

    public ShufflerModel	m_sm;
    public JApplet      	m_thisApplet;

    /**
     * Lock for the read and clear of m_bDontFireChanging in valueChanged only.
     */
    private Object              m_objLocked = new Object();

    public String myFilter = "";

    public ShufflerPanel( JApplet applet, int nPaneType )
    {
        Log.println( 2,
            "ShufflerPanel.<constructor>" );

        setName( "TabbedPanel" );

        m_thisApplet	= applet;
        m_nIndex	= nPaneType;
	m_bApproval	= true;
	// Created before makeShufflerBar, which fills the combo boxes from the model's filter and sort
	// lists.
	m_sm		= new ShufflerModel( m_nIndex, applet );
	m_sm.addModelListener( this );

	setLayout( new BorderLayout() );				
        m_list		= new JList<>();  

	m_list.addMouseListener( new MyAdapter() );
	m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	m_list.setBackground( Color.white );
	m_list.setCellRenderer( new ShufflerCellRenderer());
	m_list.addListSelectionListener( this );

        m_speListeners	= new Vector();

// this is displayed when there is no model data (not connected)
	m_lblStatus	= new JLabel( OrganizerApplet.m_msgCat.getMsg("Not logged in") );
	m_lblStatus.setName( "OrganizerStatus" );
	m_lblStatus.setBorder( new EtchedBorder() );
	m_scrollP	= new JScrollPane( m_list );
        m_scrollP.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

        m_scrollP.addMouseListener( new MyAdapter() );
	// Must run before makeShufflerBar, whose labels use m_strFilter and m_strSort.
	loadStrings( nPaneType );
	add( makeShufflerBar(nPaneType), BorderLayout.NORTH );				// add ( comp, cons )
	add( m_scrollP, BorderLayout.CENTER );
	add( m_lblStatus, BorderLayout.SOUTH );
	addMouseListener( new MyAdapter() );
    }


    public void open()
    throws 
    ModelException
    {
	Log.println( 2,
	    "ShufflerPanel.open");

	// only the WorkItem panel reports the refresh here
	if (( m_nIndex == 0 ))
	{
	    setStatusBar(OrganizerApplet.m_msgCat.getMsg("Refreshing data ..."));
	}

	// Read the filter from the combo box before openData so the model opens the matching data.
	m_strPrevFilter	= (String) m_cbFilter.getSelectedItem();// tells what to open!
	m_sm.setFilter( m_strPrevFilter );
            
	m_sm.openData();// gets data

	// Set only after openData succeeds; if it throws, list and combo box events stay ignored.
	m_bLoggedIn	= true;

	m_cbFilter.setEnabled( true );
	m_cbSort.setEnabled( true );
	m_curSD		= null;
	m_sm.setSelection( new Object[0] );//clear current selection

	// The work item pane fills its list later on the event thread; the other panes fill it directly.
	if ( m_nIndex == 0 )//Workitem display filter change
	{
	    displayNewFilterList( m_strPrevFilter );
	}
	else
	{
	    fillList();
	    repaintList();
	}
        
        
    }

    public void closeList(){
        Log.println( 2,
            "ShufflerPanel.closeList");
        m_bLoggedIn = false;
        m_sm.cleanUp();
        // m_bLoggedIn is already false, so resetting the combo boxes triggers itemStateChanged
        // calls that return at once, with no filter veto or reload.
        m_cbFilter.setSelectedIndex(0);
        m_cbSort.setSelectedIndex(0);
        m_sm.setSort( (String) m_cbSort.getItemAt(0) );

        m_cbFilter.setEnabled( false );
        m_cbSort.setEnabled( false );

        m_curSD	= null;
        Vector v = new Vector() ;

        m_list.setListData( v);// null the old list data
        m_list.setVisibleRowCount( v.size() );
        setStatusBar(OrganizerApplet.m_msgCat.getMsg("Not logged in"));
        repaintList();
    }

    public void close()
    throws 
    ModelException
    {
	Log.println( 2,
	    "ShufflerPanel.close");
        
        try
        {
            // Cleared first so the combo box resets below do not start a filter change.
            m_bLoggedIn = false;
            m_sm.closeData();
            m_cbFilter.setSelectedIndex(0);
            m_cbSort.setSelectedIndex(0);
            m_sm.setSort( (String) m_cbSort.getItemAt(0) );

            m_cbFilter.setEnabled( false );
            m_cbSort.setEnabled( false );

            m_curSD	= null;
            Vector v = new Vector() ;
        
            m_list.setListData( v);// null the old list data
            m_list.setVisibleRowCount( v.size() );
            setStatusBar(OrganizerApplet.m_msgCat.getMsg("Not logged in"));
            repaintList();
        }
        catch (ModelException e)
        {
            /* If no session exists, reset the controls anyway and pass the
             * exception on to the caller*/
            if(e.getErrorCode() == 18350)
            {
                // Only this error code resets the controls and rethrows; any other ModelException
                // returns quietly.
                m_cbFilter.setSelectedIndex(0);
                m_cbSort.setSelectedIndex(0);
                m_sm.setSort( (String) m_cbSort.getItemAt(0) );

                m_cbFilter.setEnabled( false );
                m_cbSort.setEnabled( false );

                m_curSD	= null;
                m_list.setListData( new Vector() );
                setStatusBar(OrganizerApplet.m_msgCat.getMsg("Not logged in"));
                repaintList();	
                throw e;
            }
            else
            {
                /*Ignore any other case*/
                return;
            }
        }
    }

    private void displayNewFilterList( String strPTF )
    {
	Log.println( 2, "ShufflerPanel.displayNewFilterList" );

	// The boxes stay disabled while the data is fetched; fillList enables them again once the
	// fetch finishes or fails.
	if ( m_cbFilter.isEnabled() && m_cbSort.isEnabled() )
	{	
	    m_cbFilter.setEnabled( false );
	    m_cbSort.setEnabled( false );	    
	}
	else
	{
	    Log.println( 0, "ShufflerPanel.displayNewFilterList: m_cbFilter and m_cbSort are disabled..." );	
	}

// this runs later on the event thread, where the list may be changed
	m_strPTF = strPTF;

	SwingUtilities.invokeLater(this);
    }

    /**
     * Fills the list with the new filter, then checks that the selection survived;
     * displayFilterList has already restored the old filter on refusal, so the list is refilled
     * from it and the old selection is set again without firing.
     */
    public void run()
    {
	Log.println( 2, "ShufflerPanel.run" );

	try
	{
	    fillList();
	}
	catch ( Exception e )
	{
	    Log.println( 0, "ShufflerPanel.run: " + e );
	    WindowUtil.errDlg( 19003, e );
	}

	if ( ! displayFilterList() )
	{
	    // the filter change was refused, so refill the list
	    // and reset the selection so that the old state is not lost
	    try
	    {
		fillList();
	    }
	    catch ( Exception e )
	    {
		Log.println( 0, "ShufflerPanel.run: " + e );
		WindowUtil.errDlg( 19003, e );
	    }
	    
	    m_bDontFireChanging = true;
	    setSelection( m_objPrevSel );  
	    m_bDontFireChanging = false;
	    repaintList();
	}
    }

    /**
     * Synchronized so two fills do not
     * overlap. Returns without touching the cursor or the combo boxes when the model has no object
     * list.
     */
    private synchronized void fillList()
    throws 
    ModelException
    {
	Log.println( 2, "ShufflerPanel.fillList");

	if ( m_sm.getObjectList() == null ) // just in case there is no model data
					    // just in case the list worker
					    // object is not retrievable
	{
	    return;// don't do anything here!
	}

	Vector vec = new Vector();  

	m_list.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
			
	setStatusBar(OrganizerApplet.m_msgCat.getMsg("Refreshing data..."));
	try
	{
	    vec	= m_sm.getShufflerData();	
	    m_list.setListData( vec );
	    m_list.setVisibleRowCount( vec.size() );
	}
	catch ( Exception e )
	{
	    Log.println( 0, "ShufflerPanel.fillList: " + e );
	    m_list.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
	    m_cbFilter.setEnabled( true );	
	    m_cbSort.setEnabled( true );
	    
	    // ModelException goes to the caller after the cursor and boxes are restored; other
	    // exceptions only show in the status bar.
	    if ( e instanceof ModelException )
	    {
		throw (ModelException)e;
	    }
	    setStatusBar(OrganizerApplet.m_msgCat.getMsg("Error retrieving data"));
	    return;	
	}
	m_list.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR )); 
	// An empty list drops m_curSD so the tooltip shows no old item.
	if ( vec.isEmpty() )
	{
	    m_curSD = null;
	    setStatusBar(OrganizerApplet.m_msgCat.getMsg("Empty list"));    	    	
	}
	else if (m_sm.getSelection().length == 0)
	{
	    setStatusBar(OrganizerApplet.m_msgCat.getMsg("No selection"));
	}
	m_cbFilter.setEnabled( true );	
	m_cbSort.setEnabled( true );
		
    }


    public void displayList()
    {
	Log.println( 2, "ShufflerPanel.displayList" );

    	try
	{
 	    fillList();
	}
	catch( ModelException me )
	{	
	    Log.println( 0, "ShufflerPanel.displayList: " + me );
	    WindowUtil.errDlg( 19003, me );
	}
	setSelection( m_sm.getSelection() );
	repaintList();
    }
		// Gets the index of the Object in the JList model,
		// so that the jlist can be setSelectedIndex ( int ).
    private int getSelectionIndexFromObj( Object[] obj )
    {
	Log.println( 2, "ShufflerPanel.getSelectionIndexFromObj" );	
	boolean bFound = false;
	
	long lID = INVALID_ID;

        if ( obj.length > 0 )// the item to select is the first in this array
        {
            Object oItem2Sel = obj[0];

	    ShufflerData sd;
	    
	    for ( int i = 0; i < m_list.getModel().getSize(); i ++)
    	    {
		sd = (ShufflerData)m_list.getModel().getElementAt(i);

		if ( sd.getName().equals( m_sm.getMore ))
		{
		    continue;// skip this item
		}
		
		// Reset for every row so one row's id is never compared with the next.
		lID = INVALID_ID;
	
		switch ( m_nIndex )
		{
		    case 0: // work items
		    {	    
			if ( ((WorkItem) oItem2Sel).equals( (WorkItem)sd.getObject() ))// check object id
			{
			    bFound = true;				    		    			    
			    m_curSD = sd;// signal last "selected object"			    
                            setStatusBar("[" +i + "]:" + sd.getId() + ":" + sd.getName());
			}
		    }
		    break;
		    
		    case 1: // process instances
		    {	
			lID = ((ProcessInstance) oItem2Sel).getId();
			if ( sd.getId() == lID )// check object Id 
			{								    
			    bFound = true;				    		    			    			
			    m_curSD = sd;// signal last "selected object"			    
                            setStatusBar("[" +i + "]:" + sd.getName());
			}
		    }    
		    break;

		    case 2: // plans
		    {	
			lID = ((Plan) oItem2Sel).getId();
			if ( sd.getId() == lID )// check object Id 
			{								    
			    bFound = true;				    		    			    			
			    m_curSD = sd;// signal last "selected object"			    
                            setStatusBar("[" +i + "]:" + sd.getName());
			}
		    }    
		    break;

		    default:
		    {	
		    }
		    break;   
		}// switch
		if ( bFound == true )
		{		    		    
		    // get an index value of a row in the JList
		    return i;
		}
	    }// for looper thru jlist model
	}// if ( obj.length > 0 )

	// default return invalid id
	return INVALID_INDEX;
    }

    private void loadStrings( int nPaneType )
    {
	Log.println( 2, "ShufflerPanel.loadStrings" );	
	
	m_strFilter	= ( OrganizerApplet.m_msgCat.getMsg("Filter:"));
	m_strSort	= ( OrganizerApplet.m_msgCat.getMsg("Sort:"));
    }


    /**
     *  Gets the selection attribute of the ShufflerPanel object
     *
     *@return    The selection value
     */
    public Object[] getSelection()
    {
	Log.println( 2, "ShufflerPanel.getSelection" );

	return ( m_sm.getSelection() );
    }


    /**
     *  Sets the selection attribute of the ShufflerPanel object
     *
     *@param  obj2Sel  The new selection value
     */
    public void setSelection( Object obj2Sel[] )
    {
	Log.println( 2,
	    "ShufflerPanel.setSelection" );
	// The model keeps the new selection even when no list row matches it.
	m_sm.setSelection( obj2Sel );// items will be re-ordered after new sort
	int nIndex = getSelectionIndexFromObj( obj2Sel );// based on the Object WorkItem ID

	if ( nIndex >= 0 )
	{
	    m_list.setSelectedIndex(nIndex);
	    m_list.ensureIndexIsVisible(nIndex);
	    if (m_curSD != null)
	    {
		switch (m_nIndex)
		{
		    case 0: // work items
		    {
			setStatusBar("[" +nIndex + "]:" + m_curSD.getId() + ":" + m_curSD.getName());
		    }
		    break;
		    case 1:
		    case 2:
		    default:
		    {	
			setStatusBar("[" +nIndex + "]:" + m_curSD.getName());
		    }
		    break;
		}
	    }
	}
	else
	{
	    // On a miss, the list selection and m_curSD are both cleared.
	    m_list.clearSelection();
	    m_curSD = null;
	    setStatusBar(OrganizerApplet.m_msgCat.getMsg("No selection"));
	}

    }


    /**
     *  Sets the statusBar attribute of the ShufflerPanel object
     *
     *@param  strMsg  The new statusBar value
     */
    protected void setStatusBar( String strMsg )
    {
	Log.println( 2, "ShufflerPanel.setStatusBar" );

        m_lblStatus.setText( strMsg );
        
        /*set tool tip text for the list*/
        String strPriority = "";
        // Only the tooltip gets the priority; "[3]:Review" with priority P becomes "[3]:Review:P",
        // while the label stays "[3]:Review".
        if(m_curSD != null)
        {
            strPriority = m_curSD.getPriorityString();
            // getPriorityString must not return null here.
            if(!strPriority.equalsIgnoreCase(""))
                strMsg = strMsg + ":" + strPriority;
        }
        
        m_list.setToolTipText(strMsg);
    }


    private JPanel makeShufflerBar( int nPaneType  )// top part of window showing sort and filter comboboxes
    {
	Log.println( 2, "ShufflerPanel.makeShufflerBar" );	
	
	JPanel p1 = new JPanel();
	p1.setLayout( new BorderLayout( 0, 0 ));   
	m_cbFilter	= new JComboBox();
	m_cbFilter.setName("ComboFilter");
	m_cbSort	= new JComboBox();
	m_cbSort.setName("ComboSort");

	m_cbFilter.setBackground( Color.white );
	m_cbSort.setBackground( Color.white );

	m_cbFilter.addItemListener( this );
	m_cbSort.addItemListener( this );

	String[] filter = m_sm.getFilterList();
    
	for ( int i = 0; i < filter.length; i ++ )
	{	
	    // add the filters
	    m_cbFilter.addItem( filter[i] );
	}

	String[] sort = m_sm.getSortList();
    
	for ( int i = 0; i < sort.length; i ++ )
	{	
	    // add the sorts
	    m_cbSort.addItem( sort[i] );
	}

	// Previous indices start at 0 to match the initial selection; m_bLoggedIn is still false, so
	// these calls start no reload.
	m_cbFilter.setSelectedIndex(0);
	m_cbSort.setSelectedIndex(0);
	m_nPrevSortSel = 0;
	m_nPrevFiltSel = 0;
	
	// disable both boxes until connection is made
	m_cbFilter.setEnabled( false );
	m_cbSort.setEnabled( false );

	// make labels
	JLabel l1	= new JLabel( m_strFilter, JLabel.RIGHT );
	JLabel l2	= new JLabel( m_strSort, JLabel.RIGHT );

	// layout label panel
	JPanel p2	= new JPanel();
	JPanel p3	= new JPanel();

	p2.setLayout( new BorderLayout( 5, 5 ));
	p3.setLayout( new BorderLayout( 0, 0 ));

	// there will be 2 panels and each will have 2 components
	p2.add( l1, BorderLayout.NORTH );
	p2.add( l2, BorderLayout.SOUTH );

	p3.add( m_cbFilter, BorderLayout.NORTH );
	p3.add( m_cbSort, BorderLayout.SOUTH );

	p1.add( p2, BorderLayout.WEST );//labels = 2x1
	p1.add( p3, BorderLayout.CENTER ); // boxes = 2x1
	
	p1.setBackground( m_thisApplet.getBackground() );
	return p1;
    }// makeShufflerBar()


    /**
     * Add and remove are synchronized, but the firing loops walk the Vector by index without this
     * lock.
     */
    public synchronized void addShufflerListener( ShufflerListener spel )
    {
	Log.println( 2, "ShufflerPanel.addShufflerListener" );
	m_speListeners.addElement( spel );
    }


    public synchronized void removeShufflerListener( ShufflerListener spel )
    {
	Log.println( 2, "ShufflerPanel.removeShufflerListener" );
	m_speListeners.removeElement( spel );
    }


    public void valueChanged( ListSelectionEvent le )
    {
	Log.println( 2,
	    "ShufflerPanel.valueChanged" );
//Only do something when we have a connection
	if ( ! m_bLoggedIn )
	{
	    return;
	}
	
	/*
	* events are sometimes fired twice, e.g. for mouse clicks
	*/
	int nIdx1 = le.getFirstIndex();
	int nIdx2 = m_list.getSelectedIndex();

	// filter only the events which matter...
	if ( nIdx1 < 0 || nIdx2 < 0 )
	{
	    return;
	}   

	// events fire 3 times for when mouse clicked on one new item
	// event types: true, false, false
	// catch first event and then swallow other events
	if (( le.getValueIsAdjusting() == true ) && 
	(nIdx1 == le.getLastIndex() ))	    
	{		
	    m_nPrevIdx = le.getFirstIndex();
	return;
	}

	// events fire 3 times for when mouse clicked on one new item
	// event types: true, true, false
	// swallow up the first 2 events - new item selected is unknown
	// wait for the one of the three where event type = false		
	if (( le.getValueIsAdjusting() == true ) && 
	(nIdx1 != le.getLastIndex() ))	    
	{			
	    m_nPrevIdx = le.getFirstIndex();
	return;
	}
        // synchronize here to avoid the access to event queue
        synchronized(m_objLocked){
            // The flag is read and cleared under the lock, so it suppresses exactly one event.
            if(m_bDontFireChanging){
                m_bDontFireChanging = false;
                return;
            }
        }
	//OK, you got 'valid' selection for a type of work item, so allow the listeners to deny in changing.	

	ShufflerEvent se = new ShufflerEvent( this );//source
	// With no previous item, the newly selected row stands in as the item to restore if a listener
	// refuses.
	if ( m_curSD == null )
	{	
	    m_curSD = (ShufflerData) m_list.getSelectedValue();		
	    if ( m_curSD == null )// this will happen when you left click on the area framing the list, like the solid border
	    {
		return;
	    }
	}

	// remember the current item in case a listener refuses the change
	ShufflerData sdPrev = m_curSD;

// Keep in mind the difference between the LIST and the VECTOR!
	{	
	    se.m_strItem	= m_curSD.getName();					
	    se.m_objItemId 	= m_curSD.getObject();
	    se.m_nEventType	= m_nIndex;
	    se.m_bChanging	= true; // The list selection is changing			    	    
	}    

	// Vetoable round: the first listener that returns false stops it, and later listeners are not
	// asked.
	for ( int i = 0; i < m_speListeners.size(); i ++ )
	{
	    m_bApproval = ((ShufflerListener)m_speListeners.elementAt( i )).listSelectionEvent( se );
	    if ( ! m_bApproval )// this could case disregard of subsequent state
	    {	
		break;
	    }	    
	}
	
	if ( ! m_bApproval )
	{
	    // Reselecting the previous row makes the list fire valueChanged again; this flag makes
	    // that call return before any listener is asked, so a refusal does not start a second
	    // approval round.
	    m_bDontFireChanging = true; // will cause jlist to ignore the simulation of events 
				    // for making another item the selected item 
				    // in the jlist
	    m_list.setSelectedValue( sdPrev, true ) ;// set selection to this item
						// true says try to scroll it into view
						// This should cause one more simulated set
						// of events, away from the user.
	    m_curSD = sdPrev; // keep the previously noted selection
	    m_bDontFireChanging = false;
	    return;
	}

	//No listener disapproved, so do the Shuffler stuff
	m_curSD = m_list.getModel().getSize() <= 0 ? null : (ShufflerData) m_list.getSelectedValue();
		
	if ( m_curSD == null )
	{
	    return;
	}
	// Choosing the "more" row makes the model fetch further items; if the list has lost its
	// selection, the last model row is scrolled into view, e.g. index 49 for 50 items.
	if ((m_curSD.getName()).equals( m_sm.getMore ))// here is where you will insert extra items into list
	{// This is when you select "-- More --" from the shuffler gui
	    m_sm.getMoreItems();
	    int nSel = m_list.getSelectedIndex();
	    nSel = nSel<0?m_sm.m_vData.size()-1:nSel;
	    m_list.ensureIndexIsVisible(nSel);// make the new items visible
	}// if ((m_curSD.getName()).equals( m_sm.getMore ))

	// the Object for the currently selected item
	// this adds it to model, but does not fire and event
	if ( m_curSD == null )
	{
	    return;
	}
	else
	{
	    Object[] obj2Sel = new Object[1];
	    obj2Sel[0] = m_curSD.getObject();

	    m_sm.setSelection( obj2Sel );	    
	}

	// The notification after the change; it goes to every listener and their return values are
	// ignored.
	se	= new ShufflerEvent(this);//source
	se.m_strItem = m_curSD.getName();
	se.m_objItemId = m_curSD.getObject();// undetermined type
	se.m_nEventType = m_nIndex;// e.g. WorkItem
	// status bar      
	long lWIID = 0;
        
	// The casts must match the pane type; lWIID only appears in the work item status text.
	switch ( m_nIndex )
	{
	    case 0: // work items
	    {	    	
            lWIID = ((WorkItem) se.m_objItemId).getId();
            setStatusBar("[" +m_list.getSelectedIndex() + "]:" + lWIID + ":" + se.m_strItem);
	    }
	    break;
	    
	    case 1: // process instances
	    {	
            lWIID= ((ProcessInstance) se.m_objItemId).getId();
            setStatusBar("[" +m_list.getSelectedIndex() + "]:" + se.m_strItem);            
	    }    
	    break;

	    case 2: // plans
	    {	
            lWIID= ((Plan) se.m_objItemId).getId();
            setStatusBar("[" +m_list.getSelectedIndex() + "]:" + se.m_strItem);
	    }    
	    break;
	    default:
	    {	
	    }
	    break;   
	}// switch

	if ( m_bDontFireChanged )
	{
	    m_bDontFireChanged = false;
	    return;
	}
	    
	//No listener disapproved, so broadcast the selection(item changed)
	for ( int i = 0; i < m_speListeners.size(); i ++ )
	{
	    ((ShufflerListener)m_speListeners.elementAt( i )).listSelectionEvent( se );
	}	    

    }

    public int getFilter( )
    {	
	Log.println( 2, "ShufflerModel.getFilter" );
	return m_sm.m_nCurFilter;
    }

    private void repaintList()
    {
	Log.println( 2,
	    "ShufflerPanel.repaintList" );

	m_scrollP.revalidate();
	m_list.repaint();
    }


    class OrganizerList extends JList
    {
        /**
         *  Constructor for the OrganizerList object
         */
        public OrganizerList()
        {
    	    Log.println( 2, "ShufflerPanel.OrganizerList" );
            ToolTipManager.sharedInstance().registerComponent( this );
            ToolTipManager.sharedInstance().setInitialDelay( 100 ); //0.1 sec
            ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        }


        /**
         *  Gets the toolTipText attribute of the OrganizerList object
         *
         *@param  e  the mouse event
         *@return    The toolTipText value
         */
        public String getToolTipText( MouseEvent e )
        {
    	    Log.println( 2, "ShufflerPanel.OrganizerList.getToolTipText" );
            String strToolTip = null;

            // Find out which entry of the list we selected
            Point p = e.getPoint();

            int nIndex = m_list.locationToIndex( p );

            if ( nIndex == -1 )
            {
                return null;
            }

            // Get the entry that we are currently pointing at.
            ShufflerData sd = (ShufflerData)getModel().getElementAt(nIndex);
		    
            // Get the workitem object (if it is not a workitem, return)
            if ( ! (sd.getObject() instanceof WorkItem) )
            {
                return null;
            }

            WorkItem wi      = (WorkItem)sd.getObject();

            String name     = wi.getName();
            String assignee = wi.getAssignee();
            int    state    = 0;

            try
            {
                state    = wi.getState();
            }
            catch ( Exception excp )
            {
                Log.println( 0, "ShufflerPanel.getToolTipText: " + excp );
                WindowUtil.errDlg( 10455, excp );
            }

            // The state label appears only for these states; if getState fails, state stays 0 and
            // no label is shown.
            String instate = null;
            if ( state == WorkItem.STATE_ACCEPTED ) instate = OrganizerApplet.m_msgCat.getMsg("Accepted");
            if ( state == WorkItem.STATE_DECLINED ) instate = OrganizerApplet.m_msgCat.getMsg("Declined");
            if ( state == WorkItem.STATE_COMPLETED ) instate = OrganizerApplet.m_msgCat.getMsg("Completed");			
            if ( state == WorkItem.STATE_DEACTIVE ) instate = OrganizerApplet.m_msgCat.getMsg("Deactive");
            if ( state == WorkItem.STATE_WAITING_FOR_SUB_PROCESS ) instate = OrganizerApplet.m_msgCat.getMsg("Waiting for sub-process");

            if( instate != null )
                return OrganizerApplet.m_msgCat.getMsg("WorkItem") + ": " + name + "  " + OrganizerApplet.m_msgCat.getMsg("State") + ": " + instate + "  " + OrganizerApplet.m_msgCat.getMsg("Assignee") + ": " + assignee;
            else
                return OrganizerApplet.m_msgCat.getMsg("WorkItem") + ": " + name + "  " +OrganizerApplet.m_msgCat.getMsg("Assignee") + ": " + assignee;
        }

        public Point getToolTipLocation( MouseEvent e )
        {
    	    Log.println( 2, "ShufflerPanel.getToolTipLocation" );
            // Only show the tooltip if we have a tooltip.
            if ( getToolTipText(e) != null )
            {
                // Puts the tooltip 35 px right of and 15 px below the pointer; getToolTipText runs
                // again here.
                return new Point( e.getX() + 35,
                        e.getY() + 15 ); // Popup close to the mouse.
                }
            else
            {
                return e.getPoint();
            }
        }
    }


    class MyAdapter extends MouseAdapter
    {
	/**
	 * Every press is handed to the "Toolbar" applet, which must be an AppGui.
	 */
	public void mousePressed( MouseEvent e )
	{
	    Log.println( 2,
		"ShufflerPanel.mousePressed" );
			
	    ((AppGui)AppletList.getApplet("Toolbar")).fromOtherApplet( e );
	}
    }

    public void itemStateChanged( ItemEvent ie )
    {
	Log.println( 2,
	    "ShufflerPanel.itemStateChanged" );

	// Only do something when we have a connection
	if ( ! m_bLoggedIn )
	{
	    return;
	}

	if ( ie.getItemSelectable() instanceof JComboBox )
	{
	    JComboBox<?> cb = (JComboBox<?>) ie.getSource();

	    int nSel 	= cb.getSelectedIndex();
            String selItem  = (String) cb.getSelectedItem();
            myFilter = selItem;
	    
	    // Only SELECTED acts; the DESELECTED event for the old entry is ignored.
	    if ( ie.getStateChange() == ItemEvent.SELECTED )
	    {
		if ( cb == m_cbSort )
		{			
		    m_nPrevSortSel	= nSel;
		    m_sm.setSort( selItem );
		    m_sm.sortData();
		    Object[] obj2Sel = m_sm.getSelection();
		    
        	    // make sure we keep the previous selection when we do a sorting
        	    if (obj2Sel.length > 0)
        	    {
            		// Keeps the reselection after sorting from starting a listener round.
            		m_bDontFireChanging = true;
            		setSelection( obj2Sel );
            		m_bDontFireChanging = false;
        	    }
        	    // no else, because if we don't have a selection yet, we won't have one after a sorting
		    m_list.repaint();
		}

		if ( cb == m_cbFilter )
		{			
		    ShufflerEvent se = new ShufflerEvent( this );
		    se.m_objItemId	= null;
		    // Event type 5 marks a filter change and carries no item.
		    se.m_nEventType	= 5; // filter selection
		    se.m_nSubEventType	= 0;
		    se.m_bChanging	= true;

		    boolean bApproval = true;

		    for ( int i = 0; i < m_speListeners.size(); i ++ )
		    {
			bApproval = ((ShufflerListener)m_speListeners.elementAt( i )).listSelectionEvent( se );
			if ( bApproval == false )// this could case disregard of subsequent state
			{
			    break;
			}	    
		    }
		    if (bApproval == false)
		    {
			// Reselecting the old entry fires itemStateChanged again for it, which runs the
			// approval round once more; m_nPrevFiltSel stays unchanged.
			cb.setSelectedIndex(m_nPrevFiltSel);
			return;//the event has been disregarded
		    }
		    else
		    {
			se.m_bChanging	= false;// no moving on just do this			
			m_sm.setFilter( selItem );// set model's filter to selected filter
			setStatusBar(OrganizerApplet.m_msgCat.getMsg("Refreshing data ..."));
			// Passes m_strPrevFilter before the assignment below overwrites it, so the later run can
			// still restore the old filter on refusal; the model already holds the new filter.
			displayNewFilterList( m_strPrevFilter );
			m_nPrevFiltSel=nSel;
		
			m_strPrevFilter = selItem;
			// It makes sure that you have just changed selection
			for ( int i = 0; i < m_speListeners.size(); i ++ )
			{
			    ((ShufflerListener)m_speListeners.elementAt( i )).listSelectionEvent( se );
			}
			return;
		     }//if             
                 }//if ( cb == m_cbFilter )
            }//if ie.getStateChange() == ItemEvent.SELECTED
        }//if ( ie.getItemSelectable() instanceof JComboBox )
    }

    /**
     * Returns false only when the selection is missing from the new list and a listener refuses to
     * drop it; the old filter is then restored in the model and the combo box.
     */
    private boolean displayFilterList()
    {		    	
	Log.println( 2, "ShufflerPanel.displayFilterList" );

	// after the new Vector is filled, then put it in view (JList)
	// first check that the new filter list contains the selected item
	// if it does NOT contain the selected item, the listeners are asked
	// whether the selection may be dropped
        Object[] obj2Sel = getSelection();
        m_objPrevSel = obj2Sel;
        
	// if no selection - won't fire b/c it is not required
	   if ( obj2Sel.length == 0 )
	   {
		repaint();
		repaintList();
		return true;
	   }

// Test that the item exists in new list
// If it does NOT exist, clear the selection
	if ( getSelectionIndexFromObj( obj2Sel ) == INVALID_INDEX )
	{      
	    boolean bApproval = true;
	    // The model selection is emptied before listeners are asked; on refusal run sets
	    // m_objPrevSel again.
	    m_sm.setSelection( new Object[0] );
        
	    ShufflerEvent se = new ShufflerEvent( this );//source
	    se.m_strItem	= "";// bogus
	    // An empty array stands for no selection, and context 1 marks that case.
	    se.m_objItemId	= new Object[0];// this is the selection - empty b/c there is none
	    se.m_nEventType	= m_nIndex;// e.g. WorkItem
	    se.m_nSubEventType  = 0;
	    se.m_nContext	= 1; // no selection
            se.m_bChanging = true;
	    
	    // fire the event
	    // reset state
	    for ( int i = 0; i < m_speListeners.size(); i ++ )
	    {
			bApproval = ((ShufflerListener)m_speListeners.elementAt(i)).listSelectionEvent( se );
			if ( bApproval == false )// this could case disregard of subsequent state
			{
			break;
			}	    
	    }
        
	    if ( bApproval == false )
	    {
			m_sm.setFilter( m_strPTF );
			m_cbFilter.setSelectedItem( m_strPTF );
			return false;
	    }
	    else
	    {
			se.m_bChanging = false;
            
			for ( int i = 0; i < m_speListeners.size(); i ++ )
			{
				((ShufflerListener)m_speListeners.elementAt(i)).listSelectionEvent( se );
			}
	    }

	// status bar: just report no selection
		if ( m_nIndex == 0 )
		{			
			setStatusBar(OrganizerApplet.m_msgCat.getMsg("No selection"));	    	    	
		}
		else
		{				
			setStatusBar(OrganizerApplet.m_msgCat.getMsg("No selection"));
		}	    
	}
	else // Your old selection has persisted into the new vector	
	{
		// The old item is found at its new position without firing.
		m_bDontFireChanging = true;
		setSelection( obj2Sel );  
		m_bDontFireChanging = false;
	}

	repaintList();
	return true;
    }

    public synchronized void modelChanged( ShufflerModelEvent sme )
    {
	Log.println( 2,
	    "ShufflerPanel.modelChanged" );

	boolean bSkip = false;
	ShufflerEvent se;

	// this situation occurs when you filter out to
	// get no data, or delete the last MemoItem
	if ( sme.m_objaDeleted.length > 0 && sme.m_bSelected == true)
	{
	    //which means, selected item got deleted, so no new selection

	    bSkip = true;

	    Object[] obj2Sel = new Object[0];
            
	    m_sm.setSelection( obj2Sel );

	    se = new ShufflerEvent( this );//source
	    se.m_strItem	= "";   // bogus
	    se.m_objItemId	= obj2Sel;// this is the selection - empty b/c there is none
	    se.m_nEventType	= m_nIndex;// e.g. WorkItem
	    
	    // fire the event
	    for ( int i = 0; i < m_speListeners.size(); i ++ )
	    {
	    ((ShufflerListener)m_speListeners.elementAt(i)).listSelectionEvent( se );
	    }
	    setStatusBar(OrganizerApplet.m_msgCat.getMsg("No selection"));
	}

	// A refresh that leaves a single row reports no selection.
	if ( sme.m_nEventType == 0 && sme.m_vData.size() == 1 ) // list refreshed
	{	    
	    setStatusBar(OrganizerApplet.m_msgCat.getMsg("No selection"));   
	}

	// Used only for displaying Data - the Model data is quite a different thing!!!!
	m_list.setListData( sme.m_vData );
	m_list.setVisibleRowCount( sme.m_vData.size() );

	Object[] obj2Sel = m_sm.getSelection(); // special get from MODEL.getSelection
	
	// After a refresh or sort, the selection is only placed again, so both flags stop it from
	// reaching listeners at all.
	if ( sme.m_nEventType == 0 ||// list refreshed
		sme.m_nEventType == 2 ) // list sorted
	{
	    m_bDontFireChanging = true;
	    m_bDontFireChanged = true;
	    setSelection( obj2Sel );   
	    m_bDontFireChanging = false;
	    m_bDontFireChanged = false;
	}
	else
	{

	    // For other model events, listeners still get the vetoable round but not the final
	    // broadcast, unless the selected item was deleted above.
	    if ( bSkip == false )
	    {
		m_bDontFireChanged = true;
	    }
	    // fully resets selection w/e that may be:
	    // new or same values
	    // can override the selection from any given state
	    setSelection( obj2Sel );   
	    if ( bSkip == false )
	    {
	    m_bDontFireChanged = false;
	    }
	}
	// On the work item pane with nothing selected, the last row is chosen; with 5 rows that is
	// index 4. No flag is set, so this change goes through the full listener rounds.
	if(( m_nIndex == 0 ) && 
	   ( obj2Sel.length == 0) &&
	   ( m_list.getModel().getSize() > 0))
	{
	    obj2Sel = new Object[1];
	    int nLast = m_list.getModel().getSize() -1;
	    // select the last element of the list
	    obj2Sel[0] = ((ShufflerData)m_list.getModel().getElementAt( nLast )).getObject();

	    setSelection( obj2Sel );
	}
	repaintList();
    }
    
    public void displayTemplateStatus()
    {
        Log.println( 2,
	    "ShufflerPanel.displayTemplateStatus" );
        // With nothing selected, m_curSD and the status bar stay as they are.
        if(m_list.getSelectedValue() == null)
            return;
        m_curSD = (ShufflerData)m_list.getSelectedValue();
               
        setStatusBar("[" +m_list.getSelectedIndex() + "]:" + m_curSD.getName());
    }
}
