/*
 * Declares the client-side contract for a workflow session with one or more servers. A caller
 * initializes it with server names and properties, logs in with a username, password and
 * credential, and logs out at the end; the declaration itself does not enforce any call order. In
 * between, the session covers several areas: plans and their XPDL import and export, WFApp
 * packages, saved searches, the application lifecycle, locks on process definitions and instances,
 * user groups and server diagnostics. Failures surface as checked model, server or internal
 * exceptions.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * <p>Title: WFSession</p>
 */

public interface WFSession 
{
    /**
     * Holds a single newline character; as an interface field it is implicitly public, static and
     * final, so every implementation sees the same value.
     */
    public static final String IAS_SSO_CREDENTIAL_PREFIX = "\n";

    /**
     * Method initForApplication
     * @param serverNames String[]
     * @param props Properties
     */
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
    public void logOut() throws WFInternalException, WFServerException;

    /**
     * Method getServerList
     * @return String[]
     * @throws com.belnonex.iflow.model.util.WFServerException
     * @throws com.belnonex.iflow.model.util.WFInternalException
     * @throws com.belnonex.iflow.model.util.ModelInternalException
     */
    public String[] getServerList() throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Method getUserName
     * @return String
     * @throws com.belnonex.iflow.model.util.ModelInternalException
     */
    public String getUserName() throws ModelInternalException;

    /**
     * Method getLocale
     * @return Locale
     */
    public Locale getLocale();

    public void deletePlan(long planId) throws ModelException;

    public String getServerOption(String key) throws ModelException;

    public boolean validateSession() throws ModelException;

    /**
     * Reads XPDL from the caller's stream and returns an array of XPDLConvertResult, so one input
     * may report several results.
     */
    public XPDLConvertResult[] createPlansFromXPDL(InputStream xpdl) throws ModelException;

    /**
     * Counterpart of createPlansFromXPDL: writes the given plans as XPDL into the caller's output
     * stream.
     */
    public void convertPlansToXPDL(Plan[] plans, OutputStream output) throws ModelException;

    public void reconnect() throws ModelException;

    public PlanVersionHistoryElement[] getPlanVersionHistory(String planName) throws ModelException;

    public String dumpServerStatistics() throws ModelException;

    /**
     * The WFApp methods pass a manifest along a chain: build one for the given ids, check it,
     * package it into a String, then hand that String to installWFApp.
     */
    public WFAppManifest getWFAppManifest(long[] ids) throws ModelException;

    public WFAppManifest checkWFAppManifest(WFAppManifest manifest) throws ModelException;

    public String packageWFApp(WFAppManifest manifest) throws ModelException;

    public String installWFApp(String wfAppPackage) throws ModelException;

    public Dashboard getDashboard() throws ModelException;

    public boolean isAdmin() throws ModelException;

    public void changePassword(String username, String password) throws ModelException;

    /**
     * Takes the user first and the search name second, the reverse of getSearch, so arguments must
     * not be passed in the same order.
     */
    public void deleteSearch(String username, String searchName, String type) throws ModelException;

    public SearchStruct getSearch(String searchName, String owner, String type) throws ModelException;

    public void createSearch(SearchStruct search) throws ModelException;

    public void updateSearch(SearchStruct search) throws ModelException;

    /**
     * Saved searches are looked up by owner and type; getDefaultSearchQuery uses the same pair to
     * choose one.
     */
    public SearchStruct[] getAllSearchs(String owner, String type) throws ModelException;

    public SearchStruct getDefaultSearchQuery(String owner, String type) throws ModelException;
    /**
     * Unlike most methods here, declares no checked exception.
     */
    public long getClientId();

    /**
     * Applications are addressed by name throughout; getApplicationState reports state as a plain
     * int rather than a typed value.
     */
    public void uninstallApplication(String applicationName) throws ModelException;

    public void updateApplication(String applicationName) throws ModelException;

    public int getApplicationState(String applicationName) throws ModelException;

    public Application[] getApplicationList() throws ModelException;

    public void startApplication(String applicationName) throws ModelException;

    public void stopApplication(String applicationName) throws ModelException;

    public Properties getApplicationVariables(String applicationName) throws ModelException;

    public void setApplicationVariables(String applicationName, Properties variables) throws ModelException;

    public void chooseApplication(String applicationName) throws ModelException;

    public ProcessSchedulerTimer[] getProcessSchedulerTimers(String applicationName) throws ModelException;

    public String[] getApplicationCustomDataTypes(String applicationName) throws ModelException;

    /**
     * Locks are released by numeric id, for process definitions and process instances separately.
     */
    public void unlockProcessDefinition(long processDefinitionId) throws ModelException;

    public void unlockProcessInstance(long processInstanceId) throws ModelException;

    public Group[] getUserGroups(String userId) throws ModelException;

    public ValidationResult[] validateApplication(String applicationName) throws ModelException;

    public void setApplicationRootPath(String applicationName) throws ModelException;

    public String[] getCustomUdaXPathsForApplication(String nmspc, String applicationName) throws ModelException;

    public String getShortNameForNamespace(String namesapce, String applicationName) throws ModelException;

}
