/*
 * Adapts the workflow super-session interface onto the inherited session: a super user logs in,
 * then manages system properties, super users, tenants, server status and JMS tests. Every
 * operation except logIn first checks that the inherited session holds a user name; otherwise it
 * fails with error 18807. It then validates its arguments and forwards the call to the inherited
 * user agent. Any exception the agent throws is wrapped by methodFailed into error 10300, which
 * records the method name. Progress is logged at level 2 and errors at level 0.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.JMSStatus;
import com.belnonex.iflow.model.workflow.ServerStatus;
import com.belnonex.iflow.model.workflow.Tenant;
import com.belnonex.iflow.model.workflow.User;
import com.belnonex.iflow.model.workflow.WFSuperSession;
import com.belnonex.iflow.server.dataobjects.JMSStatusStruct;
import com.belnonex.iflow.server.dataobjects.ServerStatusStruct;

import java.util.Properties;

/**
 * Implementation of {@link WFSuperSession}.
 */

public class WFSuperSessionImpl extends WFSessionImpl implements WFSuperSession
{

    public WFSuperSessionImpl () {
        Log.println (2, "WFSuperSessionImpl(): Inside Constructor");
    }

    public void logIn(String server, String userName, String password) throws WFServerException, WFInternalException
    {
        Log.println(2, "WFSuperSessionImpl.logIn(" + server + ", " + userName + "): Started");
        // logIn skips the logged-in check that every other method starts with, and passes a fixed
        // 0 as the last argument of the inherited login routine.
        loginImpl(server, userName, password, 0) ;
        Log.println(2, "WFSuperSessionImpl.logIn(): Completed");
    }

    public Properties getSystemProperties() throws ModelException {
        String methodName = "WFSuperSessionImpl.getSystemProperties()";
        this.validateIfLoggedIn(methodName);
        Log.println(2, methodName + ": Started");

        Properties tenantProps;
        try {
            // The inherited retrievePassowrds() value is passed straight to the agent;
            // getTenantProperties does the same.
            tenantProps = getUserAgent().getSystemProperties(retrievePassowrds());
        }
        catch (Exception ex) {
            throw methodFailed(ex, methodName + ": ");
        }
        Log.println(2, methodName + ": Completed");
        return tenantProps;
    }

    public void setSystemProperties(Properties properties) throws ModelException {
        String methodName = "WFSuperSessionImpl.setSystemProperties()";
        this.validateIfLoggedIn(methodName);
        Log.println(2, methodName + ": Started");

        // Only null is rejected, with error 19508 before the agent is called; an empty Properties
        // object is forwarded unchanged.
        if(properties == null) {
            ModelException me = new ModelException (19508);
            Log.println(2, methodName);
            throw me;
        }

        try {
            getUserAgent().setSystemProperties(properties);
            Log.println(2, methodName + ": Completed");
        }
        catch (Exception ex) {
            throw methodFailed(ex, methodName + ": ");
        }
    }

    public User[] getSuperUsers() throws ModelException
    {
        String methodName = "WFSuperSessionImpl.getSuperUsers()";
        Log.println(2, methodName + ": Started");
        this.validateIfLoggedIn(methodName);

        // Starting from an empty array means a null agent result returns an empty array, unlike
        // getTenants and getAllServerStatus, which return null in that case.
        User[] superUserList = new User[0];
        try {
            UserStruct[] allUsers = getUserAgent().getLocalUsers();
            if (allUsers != null) {
                superUserList = new User[allUsers.length];
                // Each entry the agent reports from getLocalUsers becomes a UserImpl, keeping only
                // the userId, local and readOnly fields.
                for (int i = 0; i < allUsers.length; i++)
                    superUserList[i] = new UserImpl(allUsers[i].userId, allUsers[i].local, allUsers[i].readOnly);
            }

            Log.println(2, methodName + ": Completed");
            return (superUserList);
        }
        catch (Exception ex) {
            throw methodFailed (ex, "WFSuperSessionImpl.getSuperUsers");
        }

    }

    public void createSuperUser (User user, String password) throws ModelException {
        String methodName = "WFSuperSessionImpl.createSuperUser()";
        Log.println(2, methodName + ": Started");
        this.validateIfLoggedIn(methodName);
        // A null user fails with error 14386 and no parameters, while the tenant checks below add
        // parameters through handleInvalidDataException.
        if (user == null) {
            ModelException me = new ModelException(14386);
            Log.println (2, methodName);
            throw me;
        }
        else {
            // These validations run outside the try block, so their exceptions reach the caller as
            // they are and are not wrapped into error 10300.
            UserImpl.validateUserId(user.getUserId());
            UserImpl.validateUserPwd(password);
            try {
                UserStruct userStruct = new UserStruct( user.getUserId(), password, false, true, -1L);
                getUserAgent().createUser(userStruct);
            }
            catch (Exception ex) {
                throw methodFailed (ex, methodName + " : ");
            }
        }
        Log.println (2, methodName + ": Completed");
    }

    public void deleteSuperUser(String userId) throws ModelException {
        String methodName = "WFSuperSessionImpl.deleteUser()";
        Log.println( 2, methodName + "(" + userId + "): Started");
        this.validateIfLoggedIn(methodName);

        // Because the comparison ignores case, deleting "Admin" while logged in as "admin" is
        // refused with error 32245, which is thrown without being logged.
        if (  // the logged-in super user may not delete their own account
              userId.equalsIgnoreCase(getUserName())
           ) {
            ModelException me = new ModelException (32245);
            throw me;
        } else {
            UserImpl.validateUserId (userId);
            try {
                getUserAgent().deleteUser(userId);
            }
            catch (Exception ex) {
                throw methodFailed (ex, methodName);
            }
        }
        Log.println(2, methodName + ": Completed");
    }

    public void changePassword (String oldPassword, String newPassword) throws ModelException
    {
        String methodName = "WFSuperSessionImpl.changePassword()";
        Log.println(2, methodName + "(******, ******): Started");
        this.validateIfLoggedIn(methodName);
        // Both passwords are validated before the equality test, and that test is case-sensitive,
        // so "Secret" to "secret" counts as a change.
        UserImpl.validateUserPwd(oldPassword);
        UserImpl.validateUserPwd(newPassword);

        if (oldPassword.equals(newPassword)) {
            ModelException me = new ModelException(14351);
            // The value parameters are asterisks, so neither password reaches the exception text
            // or the log line below.
            me.setParam(0, "ibpm14351.param.3");
            me.setParam(1, "******");
            me.setParam(2, "ibpm14351.param.4");
            me.setParam(3, "******");
            Log.println (0, methodName + ": " + me);
            throw me;
        }

        try {
            // The password is changed for the logged-in user name, not for a user chosen by the
            // caller.
            getUserAgent().changePassword(getUserName(), oldPassword, newPassword);
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println(2, "WFSuperSessionImpl.changePassword(): Completed");
    }

    public String createTenant(Tenant tenant, Properties properties) throws ModelException
    {
        String methodName= "WFSuperSessionImpl.createTenant: ";
        Log.println(2, methodName + "(" + tenant + ", properties): Started");
        this.validateIfLoggedIn(methodName);

        // handleInvalidDataException always throws, so a null tenant or null properties never
        // reaches the getProperty calls below; key param.8 names the tenant and param.9 names the
        // properties.
        if (tenant == null) {
            handleInvalidDataException(null, "ibpm14386.param.8", methodName);
        }

        if (properties == null) {
            handleInvalidDataException(null, "ibpm14386.param.9", methodName);
        }

        String serverUserName = properties.getProperty("ServerUserName");
        String serverUserPwd = properties.getProperty("ServerPassword");

        // Both entries must be non-blank after trimming: a ServerPassword of "   " trims to length
        // 0 and fails with 19508.
        if (serverUserName == null || serverUserName.trim().length() < 1 || serverUserPwd == null
                || serverUserPwd.trim().length() < 1) {
             ModelException me = new ModelException(19508);
             Log.println(0, methodName + me);
             throw me;
        }

        try {
            // The struct takes only name and description plus a fixed 2, and Completed is logged
            // before the agent call, so it also appears when creation then fails.
            TenantStruct tenantStruct = new TenantStruct(tenant.getName(), tenant.getDescription(), 2);
            Log.println (2, methodName + "Completed");
            return getUserAgent().createTenant(tenantStruct, properties);
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
    }

    public void deleteTenant(String tenantName) throws ModelException
    {
        String methodName= "WFSuperSessionImpl.deleteTenant: ";
        Log.println(2, methodName + "(" + tenantName + "): Started");
        this.validateIfLoggedIn(methodName);

        // An invalid name throws from validateName before the agent is contacted, and that
        // exception is not wrapped.
        TenantImpl.validateName (tenantName);
        try {
            getUserAgent().deleteTenant(tenantName);
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println (2, methodName + "Completed");
    }

    public Tenant[] getTenants() throws ModelException
    {
        TenantStruct[] tenants;
        String methodName = "WFSuperSessionImpl.getTenants() : ";
        Log.println(2, methodName + " Started");
        this.validateIfLoggedIn(methodName);


        // This stays null when the agent returns null, so callers must expect either null or an
        // array.
        Tenant[] tenantArray = null;
        try {
            tenants = getUserAgent().getTenants();
            if (tenants != null) {
                tenantArray = new Tenant[tenants.length];
               for (int i = 0; i < tenants.length; i++) {
                   tenantArray[i] = new TenantImpl(tenants[i]);
               }
             }
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }

        Log.println(2, methodName + "Completed");
        return tenantArray;
    }

    public Tenant getTenant(String tenantName) throws ModelException
    {
        String methodName = "WFSuperSessionImpl.getTenant ";
        Log.println(2, methodName + "(" + tenantName + "): Started");
        this.validateIfLoggedIn(methodName);

        TenantImpl.validateName (tenantName);
        // Null is returned when the agent finds no tenant of that name.
        Tenant tenant = null;
        try {
            TenantStruct tenantStruct = getUserAgent().getTenant(tenantName);
            if (tenantStruct != null) {
                tenant = new TenantImpl(tenantStruct);
            }
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println(2, methodName + "Completed");
        return tenant;
    }

    public void updateTenant(Tenant tenant) throws ModelException
    {
        String methodName = "WFSuperSessionImpl.updateTenant ";
        Log.println(2, methodName + "(" + tenant + "): Started");
        this.validateIfLoggedIn(methodName);

        if (tenant == null) {
            handleInvalidDataException(null, "ibpm14386.param.8", methodName);
        }

        TenantImpl.validateName (tenant.getName());
        try {
            // Unlike createTenant, the update struct carries the tenant's id and current state as
            // well as its name and description.
            TenantStruct tenantStruct = new TenantStruct(tenant.getId(), tenant.getName(), tenant.getDescription(), tenant.getState());
            getUserAgent().updateTenant(tenantStruct);
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println(2, methodName + "Completed");
    }

    public void activateTenant(String tenantName) throws ModelException
    {
        String methodName = "WFSuperSessionImpl.activateTenant ";
        Log.println(2, methodName + "(" + tenantName + "): Started");
        this.validateIfLoggedIn(methodName);

        TenantImpl.validateName (tenantName);
        try {
            // Activation and deactivation only validate the name and forward it to the agent; any
            // state change happens in the agent.
            getUserAgent().activateTenant(tenantName);
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println(2, methodName + "Completed");
    }

    public void deactivateTenant(String tenantName) throws ModelException
    {
        String methodName = "WFSuperSessionImpl.deactivateTenant ";
        Log.println(2, methodName + "(" + tenantName + "): Started");
        this.validateIfLoggedIn(methodName);

        TenantImpl.validateName (tenantName);
        try {
            getUserAgent().deactivateTenant(tenantName);
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println ( 2, methodName + "Completed");
    }

    public Properties getTenantProperties(String tenantName) throws ModelException
    {
        String methodName = "WFSuperSessionImpl.getTenantProperties ";
        Log.println(2, methodName + "(" + tenantName + "): Started");
        this.validateIfLoggedIn(methodName);
        TenantImpl.validateName (tenantName);
        Properties properties = null;
        try {
            properties = getUserAgent().getTenantProperties(tenantName, this.retrievePassowrds());
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println( 2, methodName+"Completed");
        return properties;
    }


    public void setTenantProperties(String tenantName, Properties properties) throws ModelException
    {
        String methodName = "WFSuperSessionImpl.setTenantProperties ";
        Log.println (2, methodName + "(" + tenantName + ", properties): Started");
        this.validateIfLoggedIn(methodName);
        TenantImpl.validateName (tenantName);

        // Null properties throw through handleInvalidDataException, so the agent is never called
        // with null.
        if (properties == null) {
            handleInvalidDataException(null, "ibpm14386.param.9", methodName);
        }
        try {
            getUserAgent().setTenantProperties(tenantName, properties);
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println (2, methodName+"Completed");
    }


    /**
     * This method always throws. Every caller here passes null as the value, and the name is the
     * message key of the missing argument.
     */
    private void handleInvalidDataException(String paramValue, String paramName, String methodName) throws ModelException {
        ModelException me = new ModelException(14386);
        me.setParam(0,paramValue);
        me.setParam(1,paramName);
        Log.println (0, methodName + me);
        throw me;
    }

    /**
     * The exception is returned rather than thrown so callers can write throw methodFailed(...),
     * ending the catch branch for the compiler; the original exception is kept as the cause.
     */
    private static ModelException methodFailed (Exception e, String methodName) {
        ModelException me = new ModelException(10300, e);
        me.setParam(0, methodName);
        Log.println (0, me.toString());
        return me;
    }

    private void validateIfLoggedIn(String methodName) throws ModelException {
        // Being logged in is judged only by a non-null inherited user name.
        if ( this.getUserName() == null ) {
            ModelException me = new ModelException (18807);
            Log.println (0, methodName + me);
            throw me;
        }
    }

    public ServerStatus[] getAllServerStatus() throws ModelException
    {
        String methodName = "WFSuperSessionImpl.getAllServerStatus() : ";
        Log.println(2, methodName + " Started");
        this.validateIfLoggedIn(methodName);
        ServerStatus[] statusArray = null;
        try {
            ServerStatusStruct[] status = getUserAgent().getAllServerStatus();
            // As in getTenants, a null agent result returns null rather than an empty array.
            if (status != null) {
                statusArray = new ServerStatus[status.length];
                for (int i = 0; i < status.length; i++) {
                    statusArray[i] = new ServerStatusImpl(status[i]);
                }
            }
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
        Log.println(2, methodName + "Completed");
        return statusArray;
    }

    /**
     * The server sends a test message through each JMS destination of its own node and reports
     * which were received.
     */
    public JMSStatus[] executeLocalJMSTest() throws ModelException
    {
        String methodName = "WFSuperSessionImpl.executeLocalJMSTest() : ";
        Log.println(2, methodName + " Started");
        this.validateIfLoggedIn(methodName);
        try {
            // The local test takes two agent calls: the first starts the test and returns its id,
            // and the second fetches the report for that id.
            long id = getUserAgent().executeLocalJMSTest();
            return toJMSStatus(getUserAgent().getLocalJMSTestReport(id));
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
    }

    /**
     * Like executeLocalJMSTest, for the destinations of every server node.
     */
    public JMSStatus[] executeGlobalJMSTest() throws ModelException
    {
        String methodName = "WFSuperSessionImpl.executeGlobalJMSTest() : ";
        Log.println(2, methodName + " Started");
        this.validateIfLoggedIn(methodName);
        try {
            // Here the id comes from JMSStatusHolder instead of the agent, and the report is
            // returned by the same call that runs the test.
            long id = JMSStatusHolder.generateIDForGlobalJMSTestReport();
            return toJMSStatus(getUserAgent().executeGlobalJMSTest(id));
        }
        catch (Exception ex) {
            throw methodFailed (ex, methodName);
        }
    }

    private static JMSStatus[] toJMSStatus(JMSStatusStruct[] report) throws ModelException
    {
        // A null report throws when its length is read; both callers run this inside their try
        // block, so that becomes error 10300.
        JMSStatus[] status = new JMSStatus[report.length];
        for (int i = 0; i < report.length; i++) {
            status[i] = new JMSStatusImpl(report[i]);
        }
        return status;
    }
}
