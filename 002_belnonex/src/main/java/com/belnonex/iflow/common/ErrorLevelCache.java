package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ModelException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Maps error codes to a severity and to the health-check scope a fatal code requires. Both maps
 * stay empty until initialize() runs.
 */
public class ErrorLevelCache {

	private static DebugLog dLog = new DebugLog("ErrorLevelCache");
	private static Map errorCache = new HashMap();
	private static Map fatalErrorsRequiredHealthcheck = new HashMap();

	public static final int NO_HEALTH_CHECK_REQUIRED = -1;
	public static final int SYSTEM_HEALTH_CHECK_REQUIRED = 0;
	public static final int TENANT_HEALTH_CHECK_REQUIRED = 1;

	/**
	 * Error codes which are always defined as Fatal.
	 */
	private static final int[] fatalErrorCodes = {
		10121,	//kGenGenericDatabaseAdapterFailure
		10123,	//kGenDBFatalError
		10124,	//kGenDBConnServerUnavail
		10125,	//kGenDBConnServerAccess
		10127,	//kGenErrResultSet
		10129,	//kGenErrProcessingStmt
		10153,	//kGenFatalMessageQueue
		10228,	//kGenCertificateSigningException
		10229,	//kGenWSDLException
		10246,	//kGenDSNotFound
		11005,	//kTrigServerLockFailure
		14700,	//kProcServerRmiRebind
		18350,	//kTimerFailedToRegisterMDB
		18351,	//kTimerFailedToRegisterTimer
		30061,	//kPluginRegisterExceptionSrv
		30062,	//kPluginRegisterExceptionAgent
		30063,	//kPluginRegisterExceptionModel
		40600,	//kAuthConfierror
		40820,	//kAuthKrb5LoginFailure

		40821,	//kAuthKrb5NoValidData
		40822,	//kAuthKrb5ReplayCacheError
		40823,	//kAuthKrb5InvalidKey
		40824,	//kAuthKrb5InvalidKeyType
		40825,	//kAuthKrb5InvalidKeyVersion
		40826,	//kAuthKrb5InvalidPassword
		40827,	//kAuthKrb5KeyDecrypt
		40828,	//kAuthKrb5KeyOpFailure
		40829,	//kAuthSaslJgssException
		40830,	//kAuthKerbSaslCallbackException
		40831,	//kAuthKerbJgssFailure
		40833,	//kAuthKerbInvalidDNPattern
		40834,	//kAuthKerbInvalidPDDomain

		//Authentication modes
		40815,	//kAuthNotEnterpriseLicense
		40801,	//kAuthInvalidCredentials
		40802,	//kAuthUserDNNotFound
		40803,	//kAuthOperation
		40804,	//kAuthFailure
		40805,	//kAuthUserLocked
		40818,	//kAuthAccountLocked
		40819,	//kAuthAPEnterpriseRequired
		40808,	//kAuthCannotInstantiateDelegator
		40835,	//kAuthInvalidException
		40848,	//kAuthMixedProvidersError

		//KERB modes
		40806,	//kAuthKerberosNotEnterpriseLicense
		40807,	//kAuthKerberos
		40809,	//kAuthInvalidTicketServerLogon
		40810,	//kAuthInvalidTicketError
		40811,	//kAuthInvalidNameError
		40812,	//kAuthSPNIDMismatchError
		40813,	//kAuthLoginFaliure
		40814,	//kAuthAESNotEnterpriseLicense
		40816,	//kAuthGSSConfigException
		40836,	//kAuthKrb5ConfigException
		40837,	//kAuthKrb5CallbackException
		40838,	//kAuthGSSInvalidTicketFailure
		40839,	//kAuthGeneralSecurityException
		40843,	//kAuthClearAESKey
		40845,	//kAuthClearCredentialsCache
		40846,	//kAuthSaveCredentialsCache
		40847,	//kAuthDuplicateAuthModules
		40842,	//kAuthRealmHostException
		40851,	//kAuthKerb5GenericServerFailure
		40852,	//kAuthKRB5Failed
		40853,	//kAuthKerbLibraryLocationFailure
		40854,	//kAuthJAASNoActiveTPs
		40507,	//kActDeregUserDelgateJNDI
		40509,	//kActDeregUserDelgateInstantiate
		//LDAP encryption error
		40508,  //kActDeregLDAPDecryptError
		10120,	//kGenWebServiceTomcatActionException

		//Remote user error
		40603,	//kAuthMissingRemoteUserError
		30040,
		45001,
		45002,
		45003,
		45005,
		45006,
		45007,
		45008
	};

//Error codes that should indicate SYSTEM records to be HEALTH_UNHEALTHY (if failure is set to FATAL)
private static final int[] SYSTEM_FATAL_ERROR_CODES = {
	14700,	//kProcServerRmiRebind
	11015	//kTrigTooLateError
};

//Error codes that should indicate TENANT records to be HEALTH_UNHEALTHY (if failure is set to FATAL)
private static final int[] TENANT_FATAL_ERROR_CODES = {
	10123,  //kGenDBFatalError
	10124,	//kGenDBConnServerUnavail
	10125,	//kGenDBConnServerAccess
	40823,	//kAuthKrb5InvalidKey
	40854,  //kAuthJAASNoActiveTPs
	30040
};

	/**
	 * Built-in fatal codes get severity 1. The file is read afterwards, so an ERROR entry in it
	 * replaces a built-in 1 with 2.
	 */
	public static void initialize() throws ServerOperationFailed {
		for (int i = 0; i < fatalErrorCodes.length; i++) {
			errorCache.put(new Integer(fatalErrorCodes[i]), new Integer(1));
		}

		for (int i = 0; i < SYSTEM_FATAL_ERROR_CODES.length; i++) {
			fatalErrorsRequiredHealthcheck.put(new Integer(SYSTEM_FATAL_ERROR_CODES[i]), new Integer(SYSTEM_HEALTH_CHECK_REQUIRED));
		}

		// These are filled after the system codes, so a code listed in both arrays would end up
		// with TENANT_HEALTH_CHECK_REQUIRED.
		for (int i = 0; i < TENANT_FATAL_ERROR_CODES.length; i++) {
			fatalErrorsRequiredHealthcheck.put(new Integer(TENANT_FATAL_ERROR_CODES[i]), new Integer(TENANT_HEALTH_CHECK_REQUIRED));
		}

		String serverRoot = BaseSystemEnvironment.vServerRoot;
		String fileName = "ErrorLevel.conf";
		// This reads <serverRoot>/resources/ErrorLevel.conf; a missing or unreadable file surfaces
		// as 40701 below.
		String filePath = serverRoot+"/resources/"+fileName;
		FileInputStream fis = null;
		Properties props = new Properties();

		try {
			fis = new FileInputStream(new File(filePath));
			props.load(fis);
			for (Iterator iter = props.keySet().iterator(); iter.hasNext(); ) {
				String errorString = (String)iter.next();
				String value = props.getProperty(errorString);

				// Properties treats # as a comment only at line start, so a trailing # note stays
				// in the value and is cut off here.
				if (value.indexOf("#") != -1) {
					value = value.substring(0, value.indexOf("#")).trim();
				}

				// Keys look like ibpm10121. The first four characters are dropped without checking
				// them, and the rest must parse as an int, or 40701 is thrown.
				errorString = errorString.substring("ibpm".length());
				int errorCode = Integer.parseInt(errorString);

				// Only ERROR, in any case, is accepted. Any other value is logged as 40702 and the
				// code keeps its previous severity.
				if (value.equalsIgnoreCase("ERROR")) {
					errorCache.put(new Integer(errorCode), new Integer(2));
				} else {
					ServerOperationFailed sof = new ServerOperationFailed(40702);
					sof.setParam(0,errorCode);
					sof.setParam(1,value);
					dLog.prn(3,sof.getMessage());
				}
			}

		} catch (Exception e) {
			// Codes stored before the failure stay in the cache.
			ServerOperationFailed sof = new ServerOperationFailed(40701,e);
			throw sof;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					dLog.prn(3,18422,e);
				}
				fis = null;
			}
		}
	}

	/**
	 * Returns 1 for built-in fatal codes, 2 for codes set to ERROR in the file, and 3 for
	 * everything else, including any call made before initialize().
	 */
	public static int getSeverity(int errorCode) {
		Integer severity = (Integer)errorCache.get(new Integer(errorCode));
		if (severity != null) {
			return severity.intValue();
		}

		return 3;
	}

	/**
	 * If an error has been set as being fatal and requires a health check to be run
     * then the Tenant/System record health field needs to be set.
	 */
	public static int getHealthCheckActionForError(Throwable e) {
		// Walks the cause chain, and the first ModelException with a mapped code decides. A null
		// throwable, or a chain without such an exception, gives NO_HEALTH_CHECK_REQUIRED.
		if (e != null) {
			if (e instanceof ModelException) {
				int errorCode = ((ModelException)e).getErrorCode();
				
				Integer errorLevel = (Integer)fatalErrorsRequiredHealthcheck.get(new Integer(errorCode));
				if (errorLevel == null) {
					return getHealthCheckActionForError(e.getCause());
				} else {
					return errorLevel;
				}
			} else {
				return getHealthCheckActionForError(e.getCause());
			}
		}

		return NO_HEALTH_CHECK_REQUIRED;
	}

}
