package com.belnonex.iflow.common.wfapp;

/**
 * This class decides how root pattern will be replaced for any directories or files (form,
 * client-agent java ACs etc.) associated with WFApp objects.
 */

public class WFAppConstants
{
	/**
	 * Several families here reuse small ints. SKIP and OVERWRITE use 0 and 1, the command types
	 * use 0 to 3, and the application states use 0 to 3. A value means nothing outside its family,
	 * since 0 is at once SKIP_OPERATION, PROBE_COMMAND_TYPE and IBPM_APPLICATION_INITIAL.
	 */
	public static final int SKIP_OPERATION = 0;

	/**
	 * The application states run from INITIAL (0) through OFFLINE (1) and ONLINE (2) to DELETED
	 * (3). Of these, only OFFLINE is described as updatable.
	 */
	public static final int OVERWRITE_OPERATION = 1;

	/**
	 * Check process state: only call invokeProbe method.
	 */
	public static final int PROBE_COMMAND_TYPE = 0;

	/**
	 * Check process state: only call invokeCheck method.
	 */
	public static final int CHECK_COMMAND_TYPE = 1;

	/**
	 * Import process: call both invokeCheck and invokeImport methods.
	 */
	public static final int IMPORT_COMMAND_TYPE = 2;

	/**
	 * Export process: only call invokeExport method.
	 */

	public static final int EXPORT_COMMAND_TYPE = 3;

	/**
	 * * folder constants ************************************************ *
	 */

	/**
	 * Folder name used to store all package archives generate by the modeller
	 */
	public static final String PACKAGE_FOLDER = "packages";

	/**
	 * File type constants ********************************************
	 */

	/**
	 * File type for client form
	 */
	public static final String FORM = "FORM";

	/**
	 * File type for java action
	 */
	public static final String JAVA_ACTION = "JAVA_ACTION";

	/**
	 * File type for client agent
	 */
	public static final String ACTION_AGENT = "ACTION_AGENT";

	/**
	 * File type for file active directory
	 */
	public static final String CONFIG_FILE = "CONFIG_FILE";

	/**
	 * File type for more files, may be later
	 */
	public static final String OTHER = "OTHER";

	/**
	 * Archive entry separator ****************************************
	 */

	/**
	 * Archive file path separator
	 */
	public static final char ARCHIVE_FILE_SEPARATOR = '/'; // UNIX standard

	/**
	 * Archive file operations ****************************************
	 */

	/**
	 * Archive creation buffer size
	 */
	public static final int ARCHIVE_BUFFER = 2048;

	/**
	 * Version of Package Manifest Example: version "1.0"
	 */
	public static final String MANIFEST_VERSION = "1.0";

	/**
	 * Package Manifest File Example: Package Name/manifest.xml
	 */
	public static final String MANIFEST_FILE = "manifest.xml";

	/**
	 * Manifest Root Pattern
	 */
	public static final String MANIFEST_ROOT_PATTERN = "%MANIFEST%";

	/**
	 * Archived Package Manifest File Example: %MANIFEST%/manifest.xml
	 */
	public static final String ARCHIVED_MANIFEST_FILE = MANIFEST_ROOT_PATTERN + ARCHIVE_FILE_SEPARATOR
	        + MANIFEST_FILE;

	/**
	 * Package client files *******************************************
	 */

	/**
	 * Root pattern for relative path
	 */
	public static final String ROOT_PATTERN = "";

	/**
	 * Root pattern for server files - path relative to configured location on server
	 */
	public static final String SERVER_ROOT_PATTERN = "%SERVER_ROOT%";

	/**
	 * Root pattern for client files - path relative to configured location on BPM client
	 */
	public static final String CLIENT_ROOT_PATTERN = "%CLIENT_ROOT%";

	/**
	 * Root pattern for server files - path relative to iBPM installation location
	 */
	public static final String IBPM_SERVER_ROOT_PATTERN = "%IBPM_SERVER_ROOT%";

	/**
	 * Root pattern for www files - path relative to iBPM installation location
	 */
	public static final String IBPM_WWW_ROOT_PATTERN = "%IBPM_WWW_ROOT%";

	/**
	 * Root pattern for DMS base directory - absolute path + dms.iflin.baseDirectory
	 */
	public static final String IBPM_DMS_ROOT_PATTERN = "%IBPM_DMS_ROOT%";

	/**
	 * Root pattern for first DMS base folder - absolute path + dms1.iflin.baseDirectory
	 */
	public static final String IBPM_DMS_FIRST_ROOT_PATTERN = "%IBPM_DMS_ROOT0%";

	/**
	 * Portal (templates) root URL
	 */
	public static final String IBPM_PORTAL_ROOT_PATTERN = "%IBPM_PORTAL_ROOT%";

	/**
	 * WWW (Applet JARs) root URL
	 */
	public static final String IBPM_WWW_URL_PATTERN = "%IBPM_WWW_URL%";

	/**
	 * Templates root directory
	 */
	public static final String IBPM_TEMPLATE_ROOT_PATTERN = "%IBPM_TEMPLATE_ROOT%";

	/**
	 * Used to mark the application as initial (not installed)
	 */
	public static final int IBPM_APPLICATION_INITIAL = 0;

	/**
	 * Used to mark the application is offline and can be updated
	 */
	public static final int IBPM_APPLICATION_OFFLINE = 1;

	/**
	 * Used to mark the application is online and cannot be updated
	 */
	public static final int IBPM_APPLICATION_ONLINE = 2;

	/**
	 * Used to mark the application as already deleted
	 */
	public static final int IBPM_APPLICATION_DELETED = 3;
}
