/*
 * Tracks logged-in clients in AUCache, keyed by a long client id, where each entry holds the
 * client's EJB handle, login name, tenant and a "name,id" context string. It also converts between
 * contexts, client ids and login names. New ids come from getNewClientId: a bounded random long on
 * a single server, or an id from a batch pulled from the user agent service in a cluster.
 * addClient or addConnectorClient store an entry, getClient and getAllUserAgents resolve its
 * handle back to a remote object, and deleteClient drops it. All state is static, and every public
 * method except init calls init first while isInitialized is false. Server-internal contexts live
 * in a separate table that the lookups consult before parsing a context.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.serveree.impl.cache.AUCache;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

/**
 * Keeps a Cache of UserAgentNameContext's
 */

public class ActiveUsers implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Debug prints
     */
    private static DebugLog dLog = new DebugLog("ActiveUsers");

    /**
     * AUCache key under which init stores a shared time-seeded java.util.Random, passing -1 as the
     * tenant argument.
     */
    private static final long RANDOM_NUMBER_ID = Integer.MIN_VALUE; //-2147483648
    /**
     * Maps each registered internal identifier to itself, so a lookup both recognises an internal
     * context and returns the same string.
     */
    private static Hashtable internalContexts = new Hashtable(); //Hold contexts of Server Internal Objects:

    /**
     * Single shared generator for non-cluster client ids; getNewClientId draws from it while
     * holding synObj.
     */
    private static final Random secureRandom = new SecureRandom();

    /**
     * Lock for getNewClientId, so the emptiness check, refill and removal on clusterClientIdSet
     * happen as one step for each caller.
     */
    private static final Boolean synObj = new Boolean(true);

    /**
     * Buffer of cluster-issued client ids stored as Long; it is refilled from the user agent
     * service only when empty, and ids are taken from the front.
     */
    private static Vector clusterClientIdSet = new Vector();
    /**
     * Set by init even when its setup throws; callers test it without the lock, and init tests it
     * again under the class lock.
     */
    private static boolean isInitialized = false;

    /**
     * Bounds for non-cluster ids: a draw such as 1234567890123456789, which has 19 digits, falls
     * outside them and is drawn again.
     */
    private static final long MAX_NUMBER_18DIGITS = 999999999999999999L;
    private static final long MIN_NUMBER_18DIGITS = -999999999999999999L;

    /***********************************************************************
     *         	init
     ***********************************************************************/

    public static synchronized void init() {
        // Repeat calls return here, so the reseed and the Random entry happen at most once while
        // the class stays loaded.
        if (isInitialized) return;

        Object obj = null;
        try {
            /**
             * for normal users
             */
            // Draw once first so the generator seeds itself; the time seed then only adds to it.
            secureRandom.nextLong();
            secureRandom.setSeed((new Date()).getTime());
            // The shared Random is created only when AUCache has nothing under the reserved key,
            // so an entry already there is kept and not reseeded.
            obj = AUCache.get(RANDOM_NUMBER_ID);
            if (obj == null) {
                Random random = new Random();
                random.setSeed((new Date()).getTime());
                AUCache.put(RANDOM_NUMBER_ID, random, -1);
            }
        } catch (Exception e) {
            dLog.prnEx(e, "init(): ");
        }
        // Reached even after a caught failure, so a failed setup is not retried on later calls.
        isInitialized = true;
    }

    /***********************************************************************
     *            addClient
     ***********************************************************************/

    public void addClient(Handle userAgent
            , long clientId_in
            , String name, long tenantId)
            throws ServerOperationFailed {

        dLog.prn(2, "addClient(" + clientId_in + " ," + name + ")");

        if (!isInitialized) init();

        // put the new UserAgent handle , name and context under the generated key
        long clientId = clientId_in;
        try {
            // getContextFromClientId builds the context as "name,clientId", so name u1 and id 42
            // give "u1,42", and an id of -1 gives a null context. Unlike addConnectorClient,
            // nothing checks whether clientId is already cached before the put.
            UserAgentNameContext uanc = new UserAgentNameContext(userAgent, name
                    , getContextFromClientId(name, clientId), tenantId);
            AUCache.put(clientId, uanc, tenantId);
        } catch (Exception e) {
            // Any failure, including one from AUCache.put, is logged and rethrown as
            // ServerOperationFailed 10034 wrapping the cause.
            ServerOperationFailed sof = new ServerOperationFailed(10034, e);
            dLog.prnEx(sof, "addClient(): ");
            throw sof;
        }
    } // addClient

    /***********************************************************************
     *            getUserAgent()
     ***********************************************************************/
    public static UserAgentSR getClient(long clientId) throws ServerOperationFailed {
        dLog.prn(2, "getClient(" + clientId + ")");

        if (!isInitialized) init();

        Object clientNC = null;
        try {
            // retrieve the handle from the clientId
            clientNC = AUCache.get(clientId);
            // A cache miss takes the else branch, and its 10041 error is thrown inside the try, so
            // the catch below wraps it in a second 10041.
            if (clientNC != null) {
                UserAgentNameContext uanc = (UserAgentNameContext)clientNC;
                Handle h = uanc.getHandle();

                // Resolves the stored handle to the remote object; if getEJBObject throws, the
                // call ends as 10041.
                Object ejbObj = h.getEJBObject();
                UserAgentSR uasr = null;
                ConnectorUserAgentSR cuasr = null;

                // A direct instanceof match skips the narrow calls; any other object is narrowed
                // below.
                if (ejbObj instanceof UserAgentSR) {
                    uasr = (UserAgentSR)ejbObj;
                } else if (ejbObj instanceof ConnectorUserAgentSR) {
                    cuasr = (ConnectorUserAgentSR)ejbObj;
                }

                if (uasr == null && cuasr == null) {    // Neither.  To be safe, do exception handling.
                    try {
                        // Narrows to UserAgentSR first, loading and caching the Class on first
                        // use. If that fails, the connector interface is tried, and only if both
                        // fail is the first exception rethrown.
                        uasr = (UserAgentSR) PortableRemoteObject.narrow(ejbObj, userAgentSRClass == null ? userAgentSRClass=classForName("com.belnonex.iflow.serveree.intf.UserAgentSR") : userAgentSRClass);
                    } catch (Exception e) {
                        dLog.prnEx(e, "getClient(): ");
                        try {
                            cuasr = (ConnectorUserAgentSR)PortableRemoteObject.narrow(ejbObj, connectorUserAgentSRClass == null ? connectorUserAgentSRClass=classForName("com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR") : connectorUserAgentSRClass);
                        } catch (Exception e2) {
                            dLog.prnEx(e2, "getClient(): ");
                            throw e;// re-throw the original exception e
                        }
                    }
                }
                // uasr stays null when the object matched or narrowed to ConnectorUserAgentSR
                // instead.
                return uasr;
            } else {
                ServerOperationFailed sof = new ServerOperationFailed(10041
                        , "Id = " + clientId);
                dLog.prnEx(sof, "getClient(): ");
                throw sof;
            }
        } // try
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10041, e);
            dLog.prnEx(sof, "getClient(): ");
            throw sof;
        } // catch
    } // getUserAgent



    /***********************************************************************
     *            deleteUserAgent() From cache
     ***********************************************************************/
    public static void deleteClient(long clientId) throws ServerOperationFailed {
        dLog.prn(2, "deleteClient(" + clientId + ")");

        if (!isInitialized) init();

        try {
            // Any exception from the cache removal is wrapped as 10041, the same code getClient
            // uses.
            AUCache.remove(clientId);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10041, e);
            dLog.prnEx(sof, "deleteClient(): ");
            throw sof;
        }
    } // deleteUserAgent


    /**********************************************************************
     *			Get Client Login name from Context
     **********************************************************************/
    public static String getClientLoginNameFromContext(String _context)
    {
        // check for subject format for server users and internal use
        if (!isInitialized) init();

        // Contexts starting with "@" are returned whole, ahead of every other rule; a null context
        // skips every check and the method returns null.
        if (_context != null && _context.startsWith("@")) {
            return _context;
        }
        // An internal context maps to itself, so this returns an equal string.
        if (_context!=null
                && internalContexts.get(_context)!=null) {
            return (String)internalContexts.get(_context);
        }
        // A client passes its client id alone as context; its login name is kept under that id.
        if (_context != null && _context.indexOf(',') < 0) {
            try {
                // Parses the whole string as a client id and returns the cached login name. A
                // non-numeric string throws here, and so does an id with no entry, because getName
                // is then called on null; both exceptions are swallowed.
                return ((UserAgentNameContext) AUCache.get(Long.parseLong(_context))).getName();
            } catch (Exception e) {
                // not a client id: the context is the name
            }
        }
        String name = null;
        //Using String Tokenizer, Splitting the context with ","
        if (_context != null) {
            // For "u1,42" the first token is "u1", and a context with no comma that reaches this
            // point comes back whole. An empty string has no token, so nextToken throws
            // NoSuchElementException.
            StringTokenizer st = new StringTokenizer(_context,",");
            name = st.nextToken();
        }
        return name;
    } // getClientName


    /**********************************************************************
     *			Get Admin Client Login name from Context
     **********************************************************************/
    public static String getAdminClientLoginNameFromContext(String _context)
    {
        if (!isInitialized) init();

        // No "@" or internal-context handling here: the context must have the form "name,number".
        // A missing second token throws NoSuchElementException, a non-numeric one throws
        // NumberFormatException, and null throws NullPointerException from the StringTokenizer
        // constructor.
        String name = null;
        //Using String Tokenizer, Splitting the context with ","
        StringTokenizer st = new StringTokenizer(_context,",");
        name = st.nextToken();
        Long lContext = new Long(st.nextToken());
        lContext.longValue();
        return name;
    } // getClientName


    /**********************************************************************
     *			Get Client NameIdSet from Context
     **********************************************************************/
    public static String getClientNameIdSetFromContext(String _context)
    {
        if (!isInitialized) init();

        // Check if internal Context
        if (_context != null
                && internalContexts.get(_context)!=null) {
            // Internal identifiers map to themselves, so every path returns a string equal to the
            // input, or null for null.
            return (String)internalContexts.get(_context);
        }
        return _context;
    } // getClientName



    /**********************************************************************
     *			Get Admin Client NameIdSet from Context
     **********************************************************************/
    public static String getAdminClientNameIdSetFromContext(String _context)
    {
        if (!isInitialized) init();

        // Returns the context as given, with no internal-context lookup.
        return _context;
    } // getClientName




    /**********************************************************************
     *			Get Context from Client ID
     **********************************************************************/
    public static String getContextFromClientId(String name, long id)
    {
        if (!isInitialized) init();

        String _context = null;
        // Only -1 gives null; any other id, Long.MIN_VALUE included, becomes "name,id", so ("u1",
        // 42) gives "u1,42", and a null name gives "null,42".
        if (id == -1) {
            _context = null;
        } else {
            _context = name+","+Long.toString(id);
        }
        return _context;
    } // getClientContext



    /**********************************************************************
     *			Get Client ID from Context
     **********************************************************************/
    public static long getClientIdFromContext(String _context)
    {
        if (!isInitialized) init();

        long id = Long.MIN_VALUE;
        //Using String Tokenizer, Splitting the context with ","
        if (_context != null && (!_context.equals(Long.toString(-1)))) {
            // For example, "u1,42" gives 42, a bare "42" gives 42, and null or "-1" gives -1;
            // tokens after the second are ignored. "u1,x" and a bare "abc" both throw
            // NumberFormatException, and "," throws NoSuchElementException.
            StringTokenizer st = new StringTokenizer(_context,",");
            // a client's own context is its client id alone
            if (st.countTokens() == 1) return Long.parseLong(_context);
            st.nextToken();
            Long lContext = new Long(st.nextToken());
            id = lContext.longValue();
        } else
            // For Internal Objects return -1
            id = -1;
        return id;
    } // getClientId


    /**********************************************************************
     *			Get Admin Client ID from Context
     **********************************************************************/
    public static long getAdminClientIdFromContext(String _context)
    {
        if (!isInitialized) init();

        long id = Long.MIN_VALUE;
        //Using String Tokenizer, Splitting the context with ","
        if (_context != null && (!_context.equals(Long.toString(-1)))) {
            StringTokenizer st = new StringTokenizer(_context,",");
            // Unlike getClientIdFromContext, a single-token context is not accepted: for "42" the
            // second nextToken throws NoSuchElementException.
            st.nextToken();
            Long lContext = new Long(st.nextToken());
            id = lContext.longValue();
        } else
            // For Internal Objects return -1
            id = -1;
        return id;
    } // getClientId


    /***********************************************************************
     *				Returns list of UserAgents
     ***********************************************************************
     */
    public static Hashtable getAllUserAgents(long tenantId) throws ServerOperationFailed {
        if (!isInitialized) init();

        Hashtable userAgents = new Hashtable();
        Vector UANCs = null;
        try {
            UANCs = AUCache.getAll(tenantId);
            if (DebugLog.TRACE_INF) {
                dLog.prn("Number of UserAgents in list = " + UANCs.size());
            }
            Enumeration keys = UANCs.elements();
            UserAgentNameContext uanc = null;
            String context = null;
            while (keys.hasMoreElements()) {
                Object uobj = keys.nextElement();
                // Null items and values that are not UserAgentNameContext are skipped.
                if (uobj != null) {
                    if (uobj instanceof UserAgentNameContext) {
                        uanc = (UserAgentNameContext)uobj;
                        context = uanc.getContext();
                        //Check for valid user
                        UserAgentSR uasr = validateUASR(context, uanc.getHandle());
                        if (uasr != null) {
                            if (DebugLog.TRACE_INF) {
                                dLog.prn("Normal User " + context);
                            }
                            // Entries are keyed by context, for example "u1,42", so entries
                            // sharing a context overwrite each other. A null context makes
                            // Hashtable.put throw NullPointerException, which surfaces as 10429.
                            userAgents.put(context, uasr);
                        }
                    }
                }
            } //while it
        } // try
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10429, e);
            dLog.prnEx(sof, "getAllUserAgents(): ");
            throw sof;
        }
        return userAgents;
    } // getAllUserAgents

    /*************************************************************************
     *				Get New Client ID
     *************************************************************************/
    public static long getNewClientId() throws ServerOperationFailed {

        dLog.prn(2, "getNewClientId()");

        if (!isInitialized) init();

        try {
            synchronized(synObj) {
                // Outside a cluster, ids are drawn locally; in a cluster they come in batches from
                // the user agent service.
                if (!BaseSystemEnvironment.vServerInCluster) {
                    while (true) {
                        // Rejection loop: about 2×10^18 of the 2^64 possible longs are within
                        // bounds, roughly 10.8 percent, so an id takes about 9.2 draws on average.
                        long newClientId = secureRandom.nextLong();
                        if ((newClientId >= MIN_NUMBER_18DIGITS) && (newClientId <= MAX_NUMBER_18DIGITS)) {
                            return(newClientId);
                        }
                    }
                } else {
                    if (clusterClientIdSet.isEmpty()) {
                        // The buffer is refilled only once it is empty. If the service returns an
                        // empty array, remove(0) throws ArrayIndexOutOfBoundsException, which
                        // surfaces as 10427.
                        long idSet [] = LookupService.getUserAgentService().getNextClientIdSet();
                        for (int i = 0; i < idSet.length; i++) {
                            clusterClientIdSet.add(new Long(idSet[i]));
                        }
                    }
                    // Ids are handed out in the order the service returned them.
                    return(((Long)clusterClientIdSet.remove(0)).longValue());
                }
            }
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10427, e);
            dLog.prnEx(sof, "getNewClientId(): ");
            throw sof;
        }
    } // getNewClientId

    /***********************************************************************
     *            addConnectorClient
     ***********************************************************************/

    public synchronized static void addConnectorClient(ConnectorUserAgentSR connectoruserAgent
            , long clientId, String name, long tenantId)
            throws ServerOperationFailed {

        dLog.prn(2, "addConnectorClient(" + clientId + ", " + name + ")");

        if (!isInitialized) init();

        Object clientNC = null;
        try {
            // Refuses an id that already has a cache entry. Because the method is static
            // synchronized, this check and the put below do not interleave with other synchronized
            // static methods of this class, such as another addConnectorClient call.
            clientNC = AUCache.get(clientId);
            if (clientNC != null) {
                // Thrown inside the try, so the catch below wraps this 10034 in another 10034.
                ServerOperationFailed sof = new ServerOperationFailed(10034);
                dLog.prnEx(sof, "addConnectorClient(): ");
                throw sof;
            }
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10034, e);
            dLog.prnEx(sof, "addConnectorClient(): ");
            throw sof;
        }

        try{
            // The entry stores the agent's handle rather than the agent itself; getClient and
            // getAllUserAgents turn it back into the remote object through getEJBObject.
            Handle hua = connectoruserAgent.getHandle();
            UserAgentNameContext uanc = new UserAgentNameContext(hua, name,
                    getContextFromClientId(name, clientId), tenantId);
            // put the new UserAgent handle , name and context under the generated key
            AUCache.put(clientId, uanc, tenantId);
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10034, e);
            dLog.prnEx(sof, "addConnectorClient(): ");
            throw sof;
        }
    } // addConnectorClient


    /**********************************************************************
     *			Add new internal Context
     **********************************************************************/
    public static void addServerInternalContext(String serverInternalObjectIdentifier)
            throws ServerOperationFailed
    {
        if (!isInitialized) init();

        // The identifier is stored as both key and value, and adding it again replaces the entry.
        // A null identifier makes Hashtable.put throw NullPointerException, which is not wrapped.
        internalContexts.put(serverInternalObjectIdentifier,serverInternalObjectIdentifier);

    } // addServerInternalContext

    /**
     *			Get new internal Context
     * @param  serverInternalObjectIdentifier
     * @return  Context for the Server Internal Object
     * @exception  ServerOperationFailed
     */

    public static String getServerInternalContext(String serverInternalObjectIdentifier)
            throws ServerOperationFailed
    {
        if (!isInitialized) init();

        // Returns the identifier itself when it is registered, otherwise null.
        return (String)internalContexts.get(serverInternalObjectIdentifier);
    } // getServerInternalContext

    /**
     *			Check if a given context is server internal context or not
     * @param  _context
     * @return true if the specified context is internal context - false otherwise
     * @exception ServerOperationFailed
     */
    public static boolean isServerInternalContext(String _context) throws ServerOperationFailed
    {
        if (!isInitialized) init();

        // A null context makes Hashtable.get throw NullPointerException.
        if (internalContexts.get(_context) != null)
            return true;
        else
            return false;
    }

    /**
     * Resolves a cached handle to a UserAgentSR. It returns null for a connector agent or on any
     * failure, and on failure it releases the element locks held by the client id. That id is
     * parsed from the context before the try so the catch can use it.
     */
    private static UserAgentSR validateUASR(String clientContext, Handle hndl) {
        UserAgentSR uasr = null;
        ConnectorUserAgentSR cuasr = null;
        long clientId = getClientIdFromContext(clientContext);
        try{
            Object ejbObj = hndl.getEJBObject();
            if (ejbObj instanceof UserAgentSR) {
                uasr = (UserAgentSR)ejbObj;
            } else if (ejbObj instanceof ConnectorUserAgentSR) {
                cuasr = (ConnectorUserAgentSR)ejbObj;
            }

            if (uasr == null && cuasr == null) {    // Neither.  To be safe, do exception handling.
                try {
                    uasr = (UserAgentSR)PortableRemoteObject.narrow(ejbObj, userAgentSRClass == null ? userAgentSRClass=classForName("com.belnonex.iflow.serveree.intf.UserAgentSR") : userAgentSRClass);
                } catch (Exception e) {
                    // If both narrows fail, this exception reaches the outer catch, which clears
                    // the locks and leaves the result null.
                    cuasr = (ConnectorUserAgentSR)PortableRemoteObject.narrow(ejbObj, connectorUserAgentSRClass == null ? connectorUserAgentSRClass=classForName("com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR") : connectorUserAgentSRClass);
                }
            }

        } catch(Exception e) {
            AUCache.deleteUserElementLocks(clientId);
            dLog.prn(1, "User Session clientContext "+ clientContext + " is not valid any more, removing locks(if any) held by this user.");
        }
        return uasr;
    }

    /**********************************************************************
     *         Identifier of the server internal trigger handler object
     **********************************************************************/
    public final static String SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER="iflowTrigger";

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can sit
     * inside the conditional expressions in getClient and validateUASR.
     */
    static Class classForName(String className){
        try{
            return Class.forName(className);
        }catch(java.lang.ClassNotFoundException cnfe){
            throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Null until the first narrow that needs it; that narrow then caches the loaded Class.
     */
    static Class userAgentSRClass;

    static Class connectorUserAgentSRClass;
}
