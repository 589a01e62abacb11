/*
 * Carries a tab change or list selection from ShufflerViewer to its listeners in public fields
 * that the sender fills after construction.
 */
package com.belnonex.iflow.gui.organizer;

import java.util.EventObject;

//////////////////////////////////////////////////////////
// Class Definitions

public class ShufflerViewerEvent extends EventObject {

    /*******************/
    /* Data Members    */
    /*******************/

    public Object	m_source;
    public int		m_nTabIndex;
    public String	m_strItem;
    public Object	m_objItemId;
    public int		m_nEventType;
    public int		m_nSubEventType;
    public int		m_nContext;
    public boolean	m_bChanging;

    /****************/
    /* Constructors */
    /****************/

    public ShufflerViewerEvent(Object source)
    {
        super(source);
        // m_source holds the same object that EventObject keeps as its source.
        m_source = source;
    }

}   // ShufflerViewerEvent class
