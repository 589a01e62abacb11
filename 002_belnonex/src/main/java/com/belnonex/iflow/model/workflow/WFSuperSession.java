/*
 * Declares the administrative counterpart to WFSession, with the same initialization, login and
 * logout signatures but without extending it. Once logged in, it manages system-wide properties,
 * super users and tenants along with their properties and activation. It also reports the status
 * of every server and runs local or global JMS tests.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Properties;

/**
 * <p>Title: WFSuperSession</p>
 */

public interface WFSuperSession {
	public void initForApplication(String[] serverNames, Properties props) throws WFInternalException;

    /**
     * Method logIn
     * @param username String
     * @param password String
     * @param credential String
     * @throws com.belnonex.iflow.model.util.WFServerException
     * @throws com.belnonex.iflow.model.util.WFInternalException
     */
    public void logIn(String username,String password, String credential) throws WFServerException,WFInternalException;

    /**
     * Method logOut
     * @throws com.belnonex.iflow.model.util.WFInternalException
     * @throws com.belnonex.iflow.model.util.WFServerException
     */
    public void logOut() throws WFServerException, WFInternalException;


    public Properties getSystemProperties() throws ModelException;
    public void setSystemProperties(Properties properties) throws ModelException;

    public User[] getSuperUsers() throws ModelException;
    /**
     * The password is passed separately from the User object, so it is not read from that object.
     */
    public void createSuperUser(User superUser, String password) throws ModelException;
    public void deleteSuperUser(String username) throws ModelException;
    public void changePassword(String username, String password) throws ModelException;

    /**
     * Returns a String for the new tenant; the other tenant methods take a code or a tenantId
     * string as their key.
     */
    public String createTenant(Tenant tenant, Properties properties) throws ModelException;
    public void deleteTenant(String code) throws ModelException;
    public Tenant[] getTenants() throws ModelException;
    public Tenant getTenant(String tenantId) throws ModelException;
    public void updateTenant(Tenant tenant) throws ModelException;
    /**
     * Activation and deactivation are separate calls keyed by tenant code, not a flag on
     * updateTenant.
     */
    public void activateTenant(String tenantCode) throws ModelException;
    public void deactivateTenant(String tenantCode) throws ModelException;
    
    public Properties getTenantProperties(String tenantCode) throws ModelException;
    public void setTenantProperties(String tenantCode, Properties properties) throws ModelException;
    
    /**
     * The diagnostics return arrays of status objects instead of throwing on each failed server or
     * test.
     */
    public ServerStatus[] getAllServerStatus() throws ModelException;
    public JMSStatus[] executeLocalJMSTest() throws ModelException;
    public JMSStatus[] executeGlobalJMSTest() throws ModelException;

}
