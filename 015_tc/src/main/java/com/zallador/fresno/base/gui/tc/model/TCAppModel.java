package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.uis.UISPlugin;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceDispatcher;

/**
 * Every tool will have some application level data to provide access to data
 * maintained on the server.  This data will be integrated via the 
 * class methods in this interface.
 */
public abstract class TCAppModel {
    /**
     * Constructor for TCAppModel.
     */
    protected TCAppModel () {
    }

    /**
     * Returns the plugin associated with this app model.
     */
    public UISPlugin getPlugin () {
    	return _plugin;
    }

    public TCPresentationModel getPresentationModel () {
    	return _presentationModel;
    }
        
    public UISCoherenceDispatcher getDispatcher () {
      	return _dispatcher;
    }
        
    /**
     * Return the result manager that was associated with the Application model.
     * @return a <code>TCResultManager</code> value.
     */
    public TCResultManager getResultManager () {
       return _resultManager;
    }
		
	/**
	 *	Returns the project associated with this app model.
	 */
	public UISProject getProject(){
		return _project;
	}
	
	
    /**
     * Does nothing here; subclasses can override it to release what they hold.
     */
    public void close () {
    }
    
    /**
     * Subclasses are expected to assign these; the getters return null until they do.
     */
    protected UISPlugin _plugin = null;
    protected TCPresentationModel _presentationModel;
    protected UISCoherenceDispatcher _dispatcher;
    protected TCResultManager _resultManager;
    protected UISProject _project;

}
