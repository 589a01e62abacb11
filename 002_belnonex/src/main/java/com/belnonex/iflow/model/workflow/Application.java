package com.belnonex.iflow.model.workflow;

import java.io.Serializable;

/**
 * The Application interface provides Application level attribute details.
 */
public interface Application extends Serializable {

    /**
     * The Application/Folder is in its initial state. 
    */
	public final int IBPM_APPLICATION_INITIAL = 0;

	/**
     * The Application/Folder is in offline mode.
    */
	public final int IBPM_APPLICATION_OFFLINE = 1;

	/**
     * The Application/Folder is in Online mode.
    */
	public final int IBPM_APPLICATION_ONLINE  = 2;

	/**
     * The Application/Folder has been assigned deleted state.
    */
	public final int IBPM_APPLICATION_DELETED = 3;

	/**
     * Maximum length of Application ID.
    */
    public final int MAX_APPLICATION_ID_LENGTH   = 32;

    /**
     * Maximum length of Application name.
    */
    public final int MAX_APPLICATION_NAME_LENGTH = 128;
	
	/**
     * Get the Id of the application.
     * 
     * @return String - The Application Id.
    */
    public String getApplicationId();

    /**
     * Get the name of the application.
     * 
     * @return String - The Application name.
    */
    public String getApplicationName();
   
    /**
     * Get the description of the application.
     * 
     * @return String - The Application description.
    */
    public String getApplicationDescription();

    /**
     * Get the name of the owner of the application.
     * 
     * @return String - The Application owner.
    */
    public String getApplicationOwner();
 
    /**
     * Get the state of the application.
     * 
     * @return int - The Application state.
    */
    public int getApplicationState();
 }
