/*
 * Checks configuration values before a server uses them: whether files are readable, whether email
 * (POP store and SMTP) and web-service proxy connections can be opened, whether class names load,
 * and whether property values, log-level strings and integers are well formed. Every check either
 * returns normally or throws ServerOperationFailed with a numeric message code and positional
 * parameters that name the offending value and its setting. The connection checks open a real
 * connection and close it in a finally block. Helpers that fill blank properties with defaults and
 * rewrite keys through BaseSystemEnvironment.adaptNodeLocalKey prepare a property set before it is
 * validated.
 */
package com.belnonex.iflow.common.validator.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.email.EmailAuthenticator;
import com.belnonex.iflow.common.email.EmailListenerProtocolHandler;
import com.belnonex.iflow.common.exceptions.ExceptionWithTriggers;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironmentInternal;
import com.belnonex.iflow.model.util.ValidationResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.httpclient.HttpConnection;

public class ValidationUtilities {

    /**
     * One logger shared by all the static methods here.
     */
    protected static DebugLog debugLog = new DebugLog("ValidationUtilities");

    /**
     * Connect and read timeout in milliseconds for the SMTP and proxy checks. It is not final.
     */
    public static int CONNECTION_TIMEOUT_VAL = 5000;

    /**
     * Computed once when the class loads, so a later change to CONNECTION_TIMEOUT_VAL does not
     * reach this string form used in the mail properties.
     */
    public static String CONNECTION_TIMEOUT = String.valueOf(CONNECTION_TIMEOUT_VAL);

    /**
     * Proves a file is readable by opening a stream on it and closing it straight away. Nothing is
     * read. A blank path, a missing path and a path that is not a regular file (a directory, say)
     * each get their own code. Path and setting name are passed as parameters for the last two.
     */
    public static void checkConfigFileReadable(String fileFullPath, String configParam)
            throws ServerOperationFailed {
        FileInputStream fis = null;
        try {
            // Whitespace-only paths count as blank here.
            if (null == fileFullPath || fileFullPath.trim().length() == 0) {
                throw new ServerOperationFailed(10481);
            }
            File file = new File(fileFullPath);
            if (!file.exists()) {
                ServerOperationFailed sof = new ServerOperationFailed(40847);
                sof.setParam(0, fileFullPath);
                sof.setParam(1, configParam);
                throw sof;
            }
            if (!file.isFile()) {
                ServerOperationFailed sof = new ServerOperationFailed(40850);
                sof.setParam(0, fileFullPath);
                sof.setParam(1, configParam);
                throw sof;
            }

            // Now lets check if reading is good or bad.
            fis = new FileInputStream(file);
        } catch (ServerOperationFailed sof) {
            // Rethrown as is so the generic catch below does not wrap an already specific error a
            // second time.
            throw sof;
        } catch (Exception exp) {
            // Any failure while opening, such as a permission error, lands here with the path and
            // setting name attached.
            ServerOperationFailed sof = new ServerOperationFailed(40827, exp);
            sof.setParam(0, fileFullPath);
            sof.setParam(1, configParam);
            throw sof;
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

    }

    /*
     * This method will get merged properties out of Advanced Properties file and
     * System Properties
     */
    private static Properties getDefaultProperties(TenantEnvironmentInternal tenantEnv)
            throws ServerOperationFailed {
        // The file is loaded over the system properties as defaults, so its entries stay out of
        // the JVM's system properties and the other tenants.
        Properties advancedProp = new Properties(System.getProperties());

        // When no advanced properties file is configured, the result is the system properties
        // alone.
        String propFileName = tenantEnv.vEmailListenerPropertiesFile;
        if ((null != propFileName) && (propFileName.length() > 0)) {
            // Backslashes become forward slashes, so a Windows-style path in the setting still
            // opens.
            propFileName = propFileName.replace('\\', '/');
            FileInputStream in = null;
            try {
                in = new FileInputStream(propFileName);
                advancedProp.load(in);
            } catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(32002, e);
                sof.setParam(0, propFileName);
                throw sof;
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // A failure while closing also aborts the method, under its own code.
                        ServerOperationFailed sof = new ServerOperationFailed(18422, e);
                        throw sof;
                    }
                }
            }

        }

        // get the remaining properties
        checkNullEmptyAndReturn(tenantEnv.vEmailListenerServerHost, "EmailListenerServerHost");

        // A fresh layer over the loaded properties. Entries the protocol handler sets on the
        // returned object go into this layer's own table, and the file-loaded layer and the system
        // properties keep their values.
        Properties defaultProp = new Properties(advancedProp);

        return defaultProp;
    }

    /**
     * Logs in to the configured email store and disconnects, to prove host, port and credentials
     * work. With showDetailMsg false, the detailed error naming host, port and user is only
     * logged, and the caller gets a generic code instead. The password never appears in either
     * message.
     */
    public static void connectToEmailServer(TenantEnvironmentInternal tenantEnv,
            boolean showDetailMsg)
            throws ServerOperationFailed {

        Session session = null;
        Store store = null;
        String user = tenantEnv.vEmailListenerUserName;
        String pwd = tenantEnv.vEmailListenerPassword;
        try {

            // These checks sit inside the try, so a blank user name, password or handler class is
            // also reported through the wrapped connection error below, not on its own.
            checkNullEmptyAndReturn(user, "EmailListenerUserName");
            checkNullEmptyAndReturn(pwd, "EmailListenerPassword");

            checkNullEmptyAndReturn(tenantEnv.vEmailListenerProtocolHandlerClass,
                    "EmailListenerProtocolHandlerClass");

            // creating protocol handler instance
            String className = tenantEnv.vEmailListenerProtocolHandlerClass;
            Class handlerClass = null;
            try {
                // The handler class is chosen by configuration, so any
                // EmailListenerProtocolHandler implementation with a public no-argument
                // constructor can supply the mail properties and the store.
                handlerClass = Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                ServerOperationFailed sof = new ServerOperationFailed(40855, cnfe);
                sof.setParam(0, className);
                throw sof;
            }
            // Reflection failures here, such as an abstract class or a class of the wrong type,
            // are caught by the outer catch.
            EmailListenerProtocolHandler protocolHandler = (EmailListenerProtocolHandler) handlerClass.newInstance();

            // Get properties
            Properties defaultProp = getDefaultProperties(tenantEnv);

            // add properties required by protocolHandler

            Properties prop = protocolHandler.getEmailProperties(defaultProp,
                    tenantEnv.vEmailListenerServerHost, String.valueOf(tenantEnv.vEmailListenerPOPPort),
                    String.valueOf(BaseSystemEnvironment.vConnectionTimeout),
                    String.valueOf(BaseSystemEnvironment.vEmailReadTimeout));

            // set up profile
            session = Session.getInstance(prop, new EmailAuthenticator(user, pwd));

            // getting store from session.
            store = protocolHandler.getEmailStore(session);
            // This is the real network round trip. The timeouts passed to the handler above bound
            // how long it can hang.
            store.connect();

            // A separate logger instance, with the same name as the shared debugLog, records the
            // success at level 4.
            DebugLog dLog = new DebugLog("ValidationUtilities");
            dLog.prn(4, "Successfully connected to email server");
        } catch (Exception exp) {
            // Every failure in the try, including ServerOperationFailed from the checks above, is
            // wrapped under this code, with the original as the cause.
            ServerOperationFailed adminSof = new ServerOperationFailed(40822, exp);
            String configuration = "EmailListenerServerHost: " +
                    tenantEnv.vEmailListenerServerHost +
                    ", " + "EmailListenerPOPPort" + ": " + tenantEnv.vEmailListenerPOPPort + ", " +
                    "EmailListenerUserName" + ": " +
                    tenantEnv.vEmailListenerUserName;

            adminSof.setParam(0, configuration);
            if (showDetailMsg) {
                throw adminSof;
            } else {
                // In the short form the detail is still kept in the log for administrators.
                debugLog.prnEx(adminSof, "connectToEmailServer");
                ServerOperationFailed userSof = new ServerOperationFailed(40823);
                throw userSof;
            }
        } finally {
            // close all issued connections
            if (null != store) {
                try {
                    // The store is closed even if connect failed. A close error is dropped so it
                    // cannot hide the original failure.
                    store.close();
                } catch (MessagingException me) {
                    // ignore
                }
            }
        }

    }

    /**
     * Null or blank input fails with the generic empty-value code and is not wrapped. Otherwise
     * the address must parse as an InternetAddress, and a parse failure reports the address and
     * the key under the address-format code.
     */
    public static void checkEmailAdress(String emailAddress, String key)
            throws ServerOperationFailed {
        try {
            checkNullEmptyAndReturn(emailAddress, key);
            new InternetAddress(emailAddress);
        } catch (AddressException e) {
            ServerOperationFailed sof = new ServerOperationFailed(40826, e);
            sof.setParam(0, emailAddress);
            sof.setParam(1, key);
            sof.setParam(2, key);
            throw sof;
        }
    }

    /**
     * Merges properties with override. Override wins over base.
     */
    public static Properties mergerProperties(Properties toProps, Properties fromProps) {
        // If either argument is null, toProps is returned unchanged, possibly as null. Otherwise
        // toProps itself is changed, and the same object is returned.
        if ((toProps != null) && (fromProps != null)) {
            // keys() lists only fromProps' own entries, so values that fromProps inherits from its
            // defaults are not copied.
            Enumeration keyEnum = fromProps.keys();
            while (keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();
                toProps.setProperty(key, (String) fromProps.getProperty(key));
            }
        }
        return toProps;
    }

    /**
     * Also true for directories, unlike the isFile check in checkConfigFileReadable.
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Logs in to the SMTP server named in the given properties and then closes the transport. If
     * host or port is blank, the method returns without checking anything, so SMTP is treated as
     * optional. The password is left out of the error text.
     */
    public static void validateSMTPConnection(Properties sysProperties)
            throws ServerOperationFailed {
        String SMTPUserName = (String) sysProperties.getProperty("SMTPUserName");
        String SMTPPassword = (String) sysProperties.getProperty("SMTPPassword");
        String SMTPServerHost = (String) sysProperties.getProperty("SMTPServerHost");
        String SMTPServerPort = (String) sysProperties.getProperty("SMTPServerPort");

        // Validate the smtp specific data
        if (isValueSpecified(SMTPServerHost) && isValueSpecified(SMTPServerPort)) {

            Transport transport = null;
            try {

                // Missing credentials become empty strings, so the authenticator and connect call
                // get non-null values. Authentication is still requested below.
                if (null == SMTPUserName) {
                    SMTPUserName = "";
                }

                if (null == SMTPPassword) {
                    SMTPPassword = "";
                }

                Properties props = new Properties();

                props.put("mail.smtp.host", SMTPServerHost);
                props.put("mail.smtp.port", SMTPServerPort);
                props.put("mail.smtp.user", SMTPUserName);
                props.put("mail.smtp.auth", "true");
                // Both read and connect timeouts use the same 5000 ms string.
                props.put("mail.smtp.timeout", CONNECTION_TIMEOUT);
                props.put("mail.smtp.connectiontimeout", CONNECTION_TIMEOUT);

                SMTPAuthenticator auth = new SMTPAuthenticator();
                auth.username = SMTPUserName;
                auth.password = SMTPPassword;

                // creating session to log in smtp server
                Session smtpConnectionChecker = Session.getInstance(props, auth);
                transport = smtpConnectionChecker.getTransport("smtp");
                // The authenticator is asked directly for its credentials, so the explicit connect
                // call below uses the same user and password that the session holds.
                PasswordAuthentication pAuth = auth.getPasswordAuthentication();
                // A non-numeric port makes the Integer constructor throw NumberFormatException,
                // which is reported under the same SMTP error code as a refused login.
                transport.connect(SMTPServerHost, new Integer(SMTPServerPort),
                        pAuth.getUserName(), pAuth.getPassword());
            } catch (Exception e) {
                String configuration =
                        "SMTPServerHost: " + SMTPServerHost + ", " + "SMTPServerPort" + ": " +
                                SMTPServerPort + ", " + "SMTPUserName" + ": " +
                                SMTPUserName;
                ServerOperationFailed sof = new ServerOperationFailed(40849, e);
                sof.setParam(0, configuration);
                throw sof;
            } finally {
                if (null != transport) {
                    try {
                        transport.close();
                    } catch (MessagingException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Holds credentials that its enclosing class sets directly. Its getPasswordAuthentication is
     * made public so that validateSMTPConnection can call it.
     */
    private static class SMTPAuthenticator extends Authenticator {

        String username = null;
        String password = null;

        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }

    /**
     * Null, empty and whitespace-only strings all count as not specified.
     */
    public static boolean isValueSpecified(String value) {
        if (null == value || value.trim().length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opens a plain TCP connection to the configured web-service HTTP proxy to prove it is
     * reachable. No request is sent. If host or port is blank, it returns without checking.
     */
    public static void validateWebServiceConnection(Properties sysProperties)
            throws ServerOperationFailed {
        String WSHttpProxyHost = (String) sysProperties.getProperty("WSHttpProxyHost");
        String WSHttpProxyPort = (String) sysProperties.getProperty("WSHttpProxyPort");

        // Validate the web services specific data
        if (isValueSpecified(WSHttpProxyHost) && isValueSpecified(WSHttpProxyPort)) {

            HttpConnection wshttpConnection = null;
            try {

                // A non-numeric port throws here and is reported with host and port under the
                // proxy error code.
                wshttpConnection = new HttpConnection(WSHttpProxyHost, new Integer(WSHttpProxyPort));
                wshttpConnection.setConnectionTimeout(CONNECTION_TIMEOUT_VAL);
                // The read timeout is fixed at 60000 ms, separate from the shared 5000 ms connect
                // timeout.
                wshttpConnection.setSoTimeout(60000);

                // open a connection to the host
                wshttpConnection.open();
            } catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(40811, e);
                sof.setParam(0, WSHttpProxyHost);
                sof.setParam(1, WSHttpProxyPort);
                throw sof;
            } finally {
                if (null != wshttpConnection) {
                    wshttpConnection.close();
                }
            }

        }

    }

    /**
     * Fills blank values in props, in place, from the system default values. Only keys already
     * present in props are filled, and none are added. Example: if props holds ServerName="" and
     * the adapted ServerHost key maps to "host1", ServerName becomes "host1".
     */
    public static void initPropsForValidation(Properties props) {
        Map defaultValuesMap = BaseSystemEnvironment.getDefaultValuesMap();
        // The adapted map is a new HashMap, so the two put calls below do not change the map that
        // getDefaultValuesMap returned.
        defaultValuesMap = adaptNodeLocalKeysForMap(defaultValuesMap);
        // Add server root and server host to the map so it can be queried for defaults
        defaultValuesMap.put("ServerName",
                props.get(BaseSystemEnvironment.adaptNodeLocalKey("ServerHost")));
        defaultValuesMap.put("ServerSharedRoot",
                props.get(BaseSystemEnvironment.adaptNodeLocalKey("ServerRoot")));
        Enumeration propEnum = props.keys();
        while (propEnum.hasMoreElements()) {
            String key = (String) propEnum.nextElement();
            String value = props.getProperty(key);
            // Whitespace-only values are treated as blank and replaced when a default exists.
            if (null == value || value.trim().length() == 0) {
                String defaultValue = (String) defaultValuesMap.get(key);
                if (null != defaultValue) {
                    props.setProperty(key, defaultValue);
                }
            }
        }
    }

    /**
     * Loads and initialises the named class through the given loader, and reports a
     * ClassNotFoundException with the class, setting, key and the loader and its parent as text. A
     * null class name is accepted without any check. Other loading errors, such as an initialiser
     * failure, propagate as they are.
     */
    public static void verifyLoadClass(String className, ClassLoader inClassloader, String param,
            String key)
            throws ServerOperationFailed {

        if (className == null) {
            return;
        }
        // set the class loader
        ClassLoader prevLoader = Thread.currentThread().getContextClassLoader();

        // The context loader is switched too, so code run by the class's static initialisers sees
        // inClassloader as the thread's loader.
        Thread.currentThread().setContextClassLoader(inClassloader);
        try {
            // Passing true runs static initialisers, so this can execute code from the loaded
            // class.
            Class.forName(className, true, inClassloader);
        } catch (ClassNotFoundException e) {
            ServerOperationFailed sof = new ServerOperationFailed(40836, e);
            sof.setParam(0, className);
            sof.setParam(1, param);
            sof.setParam(2, key);
            String inClassloaderStr = "null";
            if (inClassloader != null) {
                inClassloaderStr = inClassloader.toString();
            }
            sof.setParam(3, inClassloaderStr);
            String parentClassLoaderStr = "null";
            if (inClassloader != null && inClassloader.getParent() != null) {
                parentClassLoaderStr = inClassloader.getParent().toString();
            }
            sof.setParam(4, parentClassLoaderStr);
            throw sof;
        } finally {
            // reinstate the previous classloader
            if (prevLoader != null) {
                Thread.currentThread().setContextClassLoader(prevLoader);
            }
        }

    }

    /**
     * Runs every property validator. On any result, it throws one exception carrying all problems.
     * Each list element is an array of results. Example: elements with 2 and 1 results give 3
     * messages. An empty list returns normally, while a non-empty list of empty arrays still
     * throws, with no messages.
     */
    public static void validateProperties(Properties properties) throws ServerOperationFailed {
        List validationResults = IBPMPropertyValidator.validateAllProperties(properties);
        if (validationResults.size() != 0) {
            Iterator validationResulltsItr = validationResults.iterator();
            // The list is copied into an array first and then flattened in list order, so the
            // messages keep the order of the validators.
            ValidationResult[][] validationResultArray = new ValidationResult[validationResults
                    .size()][];
            int index = 0;
            Vector tempMessages = null;
            while (validationResulltsItr.hasNext()) {
                validationResultArray[index] = (ValidationResult[]) validationResulltsItr.next();
                index++;
            }

            tempMessages = new Vector();
            for (index = 0; index < validationResultArray.length; index++) {
                ValidationResult validationResult[] = validationResultArray[index];
                for (int index1 = 0; index1 < validationResult.length; index1++) {
                    tempMessages.add(validationResult[index1].getProblem());
                }
            }

            Translatable[] messages = new Translatable[tempMessages.size()];
            for (index = 0; index < tempMessages.size(); index++) {
                messages[index] = (Translatable) tempMessages.get(index);
            }
            // Thrown from a method declared to throw ServerOperationFailed, so callers handle it
            // through that declaration.
            throw new ExceptionWithTriggers(40808, messages);
        }
    }

    /**
     * Parses comma-separated "category:LEVEL" pairs into a map from category to numeric level. For
     * example, "A:info, B:DEBUG" gives {A=4, B=5}, provided A and B are known categories. An empty
     * string gives an empty map. A repeated category keeps the last level. Every failure,
     * including a null value, is rewrapped under one code with the whole value and the property
     * key.
     */
    public static Map parseLogLevel(String propKey, String value)
            throws ServerOperationFailed {

        Map logLevel = new HashMap();
        try {
            StringTokenizer st = new StringTokenizer(value, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                // StringTokenizer skips empty fields between commas, so this only catches
                // whitespace-only fields such as the middle of "A:INFO, ,B:WARN".
                if (token.length() == 0) {
                    ServerOperationFailed sofInvalidSytax = new ServerOperationFailed(40837);
                    throw sofInvalidSytax;
                }
                int indexOfColon = token.indexOf(":");
                // if the token start with ":" something like this ":INFO" it's syntax error.
                if (indexOfColon == 0) {
                    // The specific reason is attached as the cause of a general syntax error, and
                    // the catch below wraps that again.
                    ServerOperationFailed sof = new ServerOperationFailed(40838);
                    sof.setParam(0, token);
                    ServerOperationFailed sofInvalidSytax = new ServerOperationFailed(40837, sof);
                    throw sofInvalidSytax;
                }
                // if the token does not contain ":" something like this "BPM" it's syntax error.
                else if (indexOfColon < 0) {
                    ServerOperationFailed sof = new ServerOperationFailed(40839);
                    sof.setParam(0, token);
                    ServerOperationFailed sofInvalidSytax = new ServerOperationFailed(40837, sof);
                    throw sofInvalidSytax;
                }
                // Because the token was trimmed and a leading colon was rejected, the category
                // here is never empty. Its case is kept as written in the map key.
                String loggingCategory = token.substring(0, token.indexOf(":")).trim();
                String logLevelInString = token.substring(token.indexOf(":") + 1).trim();
                if (logLevelInString.length() == 0) {
                    ServerOperationFailed sof = new ServerOperationFailed(40839);
                    sof.setParam(0, token);
                    ServerOperationFailed sofInvalidSytax = new ServerOperationFailed(40837, sof);
                    throw sofInvalidSytax;
                }
                // The level is checked before the category, so a token with both wrong reports the
                // bad level.
                int actualLogLevel = validateLogLevel(logLevelInString);
                validateLogCategory(loggingCategory);
                logLevel.put(loggingCategory, new Integer(actualLogLevel));
            }
            return logLevel;
        } catch (Exception exp) {
            ServerOperationFailed sof = new ServerOperationFailed(14386, exp);
            sof.setParam(0, value);
            sof.setParam(1, propKey);
            throw sof;
        }
    }

    /**
     * Case-insensitive mapping: FATAL=1, ERROR=2, WARN=3, INFO=4, DEBUG=5, so a higher number
     * means more verbose. Anything else throws with the text given. A null argument causes a
     * NullPointerException.
     */
    public static int validateLogLevel(String logLevel)
            throws ServerOperationFailed {
        int logLevelInInt = -1;
        if (logLevel.equalsIgnoreCase("ERROR")) {
            logLevelInInt = 2;
        } else if (logLevel.equalsIgnoreCase("WARN")) {
            logLevelInInt = 3;
        } else if (logLevel.equalsIgnoreCase("FATAL")) {
            logLevelInInt = 1;
        } else if (logLevel.equalsIgnoreCase("INFO")) {
            logLevelInInt = 4;
        } else if (logLevel.equalsIgnoreCase("DEBUG")) {
            logLevelInInt = 5;
        } else {
            ServerOperationFailed sof = new ServerOperationFailed(40813);
            sof.setParam(0, logLevel);
            throw sof;
        }
        return logLevelInInt;
    }

    public static void validateLogCategory(String logCategory)
            throws ServerOperationFailed {

        // A blank category is accepted.
        if ((logCategory == null) || (logCategory.trim().length() == 0)) {
            // return if logging category is not defined.
            return;
        } else {
            // The comparison is made in upper case, so "bpm" and "BPM" match the same registered
            // category.
            if (!BaseSystemEnvironment.logggingCategories.contains(logCategory.toUpperCase())) {
                ServerOperationFailed sof = new ServerOperationFailed(40812);
                sof.setParam(0, logCategory);
                throw sof;
            }
        }
    }

    /**
     * Tests the property key, not its value, against the registered password keys.
     */
    public static boolean checkIfValueisPassword(String key) {
        return BaseSystemEnvironment.passwordKeys.contains(key);

    }

    /**
     * This method will extract the token from the given string and parse each token and then
     * add all the tokens to the list after removing '(empty)' and return the list as part of the
     * return.
     * 
     * @param name String that needs to parsed
     * @param separator String that is used as separator in token parsing.
     * @return List
     */

    public static java.util.List extractList(String name, String separator) {

        debugLog.prn(5, "extractList(): started");
        // Only tokens exactly equal to this text are dropped. Tokens are not trimmed, so "
        // (empty)" is kept.
        final String EMPTY = "(empty)";
        java.util.List list = new java.util.ArrayList();
        // Each character of separator is a delimiter on its own, and empty fields are skipped. For
        // example, "a;(empty);;b" with ";" gives [a, b]. A null name throws NullPointerException.
        java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(name, separator);
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken();
            if (token.equals(EMPTY)) {
                continue;
            }
            list.add(token);
        }
        debugLog.prn(5, "extractList(): completed");
        return list;
    }

    /**
     * This method will check if the specified value in an integer and returns the integer value as
     * part of the return if no
     * exceptions are thrown.
     * 
     * @param propName - Property name.
     * @param attributeValue - Value on which number format validation will be performed.
     * @param attributeName - Label for value that is specified. Will be used while writing the
     *            exception message.
     * @return int
     * @exception ServerOperationFailed is thrown when unable to parse the value into an integer.
     */

    public static int isSpecifiedAttributeAnInteger(String propName, String attributeValue,
            String attributeName)
            throws ServerOperationFailed {
        debugLog.prn(5, "isSpecifiedAttributeAnInteger(" + propName + "): started");
        final String ATTRIBUTE_TYPE_INT = "int";
        try {
            // The completion line is logged before parsing, so it also appears when the value
            // turns out not to be an integer.
            debugLog.prn(5, "isSpecifiedAttributeAnInteger(" + propName +
                    "): completed");
            // parseInt does not trim, so " 5" fails. A null value also fails with
            // NumberFormatException and is reported the same way.
            return Integer.parseInt(attributeValue);
        } catch (NumberFormatException nfe) {
            ServerOperationFailed sof = new ServerOperationFailed(40806, nfe);
            sof.setParam(0, attributeName);
            sof.setParam(1, propName);
            sof.setParam(2, attributeValue);
            sof.setParam(3, ATTRIBUTE_TYPE_INT);
            throw sof;
        }
    }

    /**
     * Builds a new map with each key passed through adaptNodeLocalKey and the values unchanged.
     * The input map is not modified. If two keys adapt to the same key, only one value survives,
     * chosen by the iteration order of the input map.
     */
    public static Map adaptNodeLocalKeysForMap(Map propertiesMap) {
        Map result = new HashMap();
        for (Iterator iterator = propertiesMap.keySet().iterator(); iterator.hasNext();) {
            Object key = iterator.next();
            Object value = propertiesMap.get(key);
            Object newKey = BaseSystemEnvironment.adaptNodeLocalKey(key);
            result.put(newKey, value);
        }
        return result;
    }

    /**
     * Same key rewriting as for maps, but keySet covers only the input's own entries. Values
     * inherited from its defaults are dropped, and the result has no defaults of its own.
     */
    public static Properties adaptNodeLocalKeysForProperties(Properties properties) {
        Properties result = new Properties();
        for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
            Object key = iterator.next();
            Object value = properties.get(key);
            Object newKey = BaseSystemEnvironment.adaptNodeLocalKey(key);
            result.put(newKey, value);
        }
        return result;
    }

    /**
     * Throws the empty-value code naming the key when the value is null or whitespace-only.
     * Otherwise it returns the value untrimmed, so callers can validate and assign in one step.
     */
    public static String checkNullEmptyAndReturn(String value,
            String key)
            throws ServerOperationFailed {

        if (value == null || value.trim().length() == 0) {
            ServerOperationFailed sof = new ServerOperationFailed(40848);
            sof.setParam(0, key);
            throw sof;
        }
        return value;
    }

}
