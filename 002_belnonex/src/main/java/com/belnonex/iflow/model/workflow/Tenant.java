package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Represents a Tenant.
 *  
 */
public interface Tenant {
	
	/** Tenant State is STATE_ACTIVE **/
	public static final int STATE_ACTIVE = 1;
	
	/** Tenant State is STATE_DEACTIVE **/
	public static final int STATE_DEACTIVE = 2;

	/** The maximum length allowed for the Name of a tenant **/
	public static final int MAX_TENANT_NAME_LENGTH = 64;

	/** The maximum length allowed for the Description of a Tenant **/
	public static final int MAX_TENANT_DESCRIPTION_LENGTH = 256;
	
	/**
	 * Getting the Id of the object represented by this object
	 * @return The ID of the object this tenant represents
	 */
	public long getId();

	/**
	 * Getting the name of the object represented by this object
	 * @return The name of the object this tenant represents
	 */
	public String getName();

	/**
	 * Getting the description of the object represented by this object
	 * @return The description of the object this tenant represents
	 */
	public String getDescription();

	/**
	 * Setting the description of this tenant.
	 * @param tenantDesc The description to set to this tenant
	 * @throws ModelException if the tenant description is invalid
	 */
	public void setDescription(String tenantDesc) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets the state of the tenant.
	 * @return state of the tenant
	 */
	public int getState();

	/**
	 * Gets the details of the tenant. This will contain
	 * more specific details about the tenant.
	 * The status returned may be one or more depending on whether 
	 * engine servers or bulk loading components are configured.
	 * 
	 * @return StatusDetail[] An array of StatusDetail objects.
	 */
	public StatusDetail[] getStatusDetail() throws ModelException;
}
