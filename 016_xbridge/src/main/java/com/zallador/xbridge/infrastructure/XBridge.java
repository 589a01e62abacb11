package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.util.VersionInfo;

import java.io.File;

/**
 * Constants used by the factory.
 */
public interface XBridge {
	/**
	 * Calls VersionInfo when the interface is initialized, so this is not a compile-time constant,
	 * and neither is anything built from it, such as XBRIDGE_VERSION.
	 */
	public static final String XBRIDGE_VERSION_NUMBER = VersionInfo
			.getReleaseVersion();
	/**
	 * The trailing space here, and the one in XBD_VERSION, are the only separators in
	 * XBRIDGE_VERSION, which reads as this label, then "Version ", then the release number.
	 */
	public static final String XBD_EXML_MEDIATOR = "EntireX XML Mediator ";
	public static final String XBD_VERSION = "Version ";
	public static final String XBRIDGE_VERSION = XBD_EXML_MEDIATOR
			+ XBD_VERSION + XBRIDGE_VERSION_NUMBER;
	/**
	 * Read from VersionInfo once at interface initialization; later changes inside VersionInfo are
	 * not reflected.
	 */
	public static final String XBRIDGE_COPYRIGHT = VersionInfo
			.getCopyRightText();

	public static final String XBD_SEQUENCE_VERSION = "EntireX XML Mediator Sequence   Version 3.0";
	public static final String XBD_CONFIG_XML_VERSION = "EntireX XML Mediator Config.xml Version 1.0";
	public static final String XBD_MEDIATOR_EXT_VERSION = "EntireX XML Mediator Mediator Extension Version 1.0";
	public static final String XBD_MESSAGE_STATE_VERSION = "EntireX XML Mediator Message State Version 1.0";

	/**
	 * JDK class name for a JNDI context backed by an RMI registry, meant to be used with the
	 * registry URL below.
	 */
	public static final String  INITIAL_CONTEXT_FACTORY = "com.sun.jndi.rmi.registry.RegistryContextFactory";
	/**
	 * The host and port in this URL are written out again in RMI_HOST and RMI_PORT, and nothing
	 * derives one from the other, so all three must be changed together.
	 */
	public static final String	PROVIDER_URL = "rmi://localhost:1099/";
	public static final String	RMI_PORT = "1099";
	public static final String	RMI_HOST = "localhost";
	public static final String COMPONENT_FACTORY_NAME = "DefaultComponentFactory";

	/**
	 * Names of system properties, not values; xbd.host is read below to build
	 * DEFAULT_PROP_STORAGE_FILE and DEFAULT_XTB_CONFIG_FILE.
	 */
	public static final String XBD_HOST = "xbd.host";
	public static final String XBD_WEB = "xbd.web";
	public static final String XBD_WEB_ADDR = "xbd.web.addr";
	/**
	 * Relative path with forward slashes and no leading separator, unlike the File.separator paths
	 * built further down.
	 */
	public static final String XBRIDGE_CONFIG = "conf/config.xml";
	public static final String XBRIDGE_VERSION_PROP = "xbd.version";

	public static final String FACTORY_INITIAL_KEY = "java.naming.factory.initial";
	public static final String PROVIDER_URL_KEY = "java.naming.provider.url";

	/**
	 * Relative paths with no leading separator; the base directory they resolve against is chosen
	 * by the code that uses them.
	 */
	public static final String HOST_PROP_FILE = "data/host.properties";
	public static final String HOST_CONFIG_FILE = "data/hostconfig.xml";
	public static final String HOST_LOG_FILE = "logs/xbdHost.log";

	public static final String PROP_COMPONENT_FACTORY = "xbd.factory.name";
	public static final String PROP_PORTAL_CLIENTNAME = "xbd.portal.client.host";
	public static final String PROP_PORTAL_CLIENTADDR = "xbd.portal.client.address";

	/**
	 * Prefix for the keys built below; changing it renames every key formed from it, but not the
	 * keys written as literal "xbd." strings, such as xbd.portal.type or xbd.sequence.uri.
	 */
	public static final String XBR_ROOT_CATEGORY = "xbd";
    // Component Property keys.
	public static final String XBR_COMPONENT_NAME =
        XBR_ROOT_CATEGORY + ".component.name";

	public static final String XBR_COMPONENT_TYPE =
        XBR_ROOT_CATEGORY + ".component.type";

	public static final String XBR_COMPONENT_CATNAME =
        XBR_ROOT_CATEGORY + ".component.categoryName";

    public static final String XBR_COMPONENT_DEBUG =
        XBR_ROOT_CATEGORY + ".component.debug";

	/**
	 * Keys only; the thread counts themselves come from whatever properties carry these names.
	 */
	public static final String XBR_DISPATCHER_THREADS =
        XBR_ROOT_CATEGORY + ".dispatcher.threads";

	public static final String XBR_DISPATCHER_THREADS_MAX =
        XBR_ROOT_CATEGORY + ".dispatcher.maxThreads";

	public static final String PROP_TRANSFORMER_STYLESHEETS = XBR_ROOT_CATEGORY + ".transformer.stylesheets";
	/**
	 * Constants ending in _DESC are readable descriptions paired with the key declared just before
	 * them, not keys themselves.
	 */
	public static final String PROP_TRANSFORMER_STYLESHEETS_DESC = "URI of the stylesheet that defines the transformation.";
	public static final String PROP_TRANSFORMER_THROW_ON_WARNING = XBR_ROOT_CATEGORY + ".transformer.throw-on-warning";
	public static final String PROP_TRANSFORMER_PATTERN = XBR_ROOT_CATEGORY + ".transformer.pattern";
	public static final String PROP_NAMESPACE_BINDINGS = XBR_ROOT_CATEGORY + ".namespace.bindings";
	

	/**
	 * Uppercase HTTP method names, so comparisons against request methods are case-sensitive
	 * unless the caller normalizes.
	 */
	public static final String HTTP_POST = "POST";
	public static final String HTTP_GET = "GET";
	public static final String HTTP_PUT = "PUT";

	/**
	 * Portal type labels; PORTAL_TASK contains a space, so it cannot be used as a bare token.
	 */
	public static final String PORTAL_HTTP = "HTTP";
	public static final String PORTAL_JMS = "JMS";
	public static final String PORTAL_TASK = "Scheduled Task";
	public static final String PROP_PORTAL_TYPE = "xbd.portal.type";
	public static final String PROP_PORTAL_METHOD = "xbd.portal.method";
	public static final String PROP_PORTAL_NAME = "xbd.portal.name";

	public static final String PROP_ASYNC_REQUEST_TYPE = "xbd.request.asynch";
	public static final String PROP_ATTACHMENT = XBR_ROOT_CATEGORY + ".attachment";
	public static final String PROP_OUTBOUND_ATTACHMENT = XBR_ROOT_CATEGORY + ".outbound.attachment";
	public static final String PROP_OUTBOUND_ATTACHMENT_DESC = "Attach all the attachments if exists";
	public static final String PROP_OUTBOUND_ALTERNATE_CONTENT_TYPE = XBR_ROOT_CATEGORY + ".outbound.alternate.content.type";
	public static final String PROP_OUTBOUND_TRANSFORMATION_CONTENT_TYPE = XBR_ROOT_CATEGORY + ".outbound.transformation.content.type";
	public static final String PROP_OUTBOUND_TRANSFORMATION_CONTENT_TYPE_DESC = "The MIME type of the document as the result of the outbound transformation";
	public static final String PROP_OUTBOUND_TRANSFORMATION_STYLESHEET = XBR_ROOT_CATEGORY + ".outbound.transformation.stylesheet";
	public static final String PROP_MSG_DOM = XBR_ROOT_CATEGORY + ".messageStore.DOM";
	public static final String PROP_MSG_DOM_DESC = "Store the new payload as DOM";

	public static final String XBD_AGGREGATOR_COMPONENT_TYPE = XBR_ROOT_CATEGORY + ".aggregator.component.type";
	public static final String XBD_AGGREGATOR_COLLECTION_MODEL = XBR_ROOT_CATEGORY + ".aggregator.collection.model";
	public static final String XBD_AGGREGATOR_DOCUMENT_ID = XBR_ROOT_CATEGORY + ".aggregator.document.id";
	public static final String XBD_AGGREGATOR_AGGREGATION_ID = XBR_ROOT_CATEGORY + ".aggregator.aggregation.id";
	public static final String XBD_AGGREGATOR_DOCUMENT_RESOURCE = XBR_ROOT_CATEGORY + ".aggregator.document.resource";
	public static final String XBD_AGGREGATOR_TIMEOUT = XBR_ROOT_CATEGORY + ".aggregator.timeout";
	public static final String XBD_AGGREGATOR_ERROR_SEQUENCE = XBR_ROOT_CATEGORY + ".aggregator.error.sequence";

	public static final String XBD_ERRORTYPE = XBR_ROOT_CATEGORY + ".errortype";
	/**
	 * Values rather than keys, unlike XBD_ERRORTYPE above.
	 */
	public static final String XBD_ERROR_TIMEOUT_OCCURRED = "timedout";
	public static final String XBD_ERROR_AGGREGATION = "AggregationException";

	public static final String XBD_SEQUENCE_URI = "xbd.sequence.uri";
	public static final String XBD_SEQUENCE_URI_DESC = "URI of the XML stream describing the sequence of steps to be run.";
	public static final String XBD_SEQUENCE_STACK = "xbd.sequence.stack";
	public static final String PROP_SEQUENCE_LINE = XBR_ROOT_CATEGORY + ".sequence.line";
	public static final String PROP_SEQUENCE_STATEMENT = XBR_ROOT_CATEGORY + ".sequence.statement";
	public static final String PROP_SEQUENCE_COMPONENT = XBR_ROOT_CATEGORY + ".sequence.component";
	public static final String XBD_TIMEOUT_MANAGER = "xbd.timeout.manager";
	public static final String XBD_TIMEOUT_MANAGER_PARENT = "xbd.timeout.manager.parent";
	public static final String XBD_TIMEOUT_SCOPE = "xbd.timeout.scope";
	public static final String XBD_TIMEOUT = "xbd.timeout";
	public static final String XBD_TIMEOUT_REMAINING = "xbd.timeout.remaining";
	public static final String PROP_PARENT_MESSAGE ="xbd.parent.message";
	public static final String PROP_REPLICATE_MESSAGE ="xbd.replicate.message";		

	public static final String XBD_PRODUCT_NAME = "EntireX XML Mediator";
	/**
	 * Public identifier string passed as is; keep it character-exact if it is matched against
	 * entity declarations.
	 */
	public static final String XBD_RESOLVER_ID ="-//Software AG//EntireX XML Mediator standard Entities//EN";
	public static final String XBD_SEQUENCER_ERROR_INFO ="xbd.sequencer.error.info";
	public static final String XBD_CONTEXT_URL ="xbd.contextURL";
	public static final String XBD_ORIGINAL_MESSAGE_ID ="xbd.original.message.id";
	public static final String	XBD_BRANCH_MESSAGE_ID = "xbd.branch.message.id";
	public static final String XBD_PARENT_MESSAGE_ID = "xbd.parent.message.id";
	public static final String XBD_INTERNAL_ERROR ="xbd.internal.error";
	public static final String XBD_AGGREGATOR_MESSAGE ="xbd.aggregator.message";	     
	public static final String XBD_LOGGER_MESSAGE ="xbd.logger.message";
	public static final String	XBD_LOGGER_SUPPRESS = "xbd.logger.suppress";
	public static final String	XBD_LOGGER_ATTACHMENTS = "xbd.logger.attachments";
	public static final String	XBD_MESSAGE_DEBUG_ATTACHMENTS = "xbd.message.debug.attachments";
	public static final String XBD_RESOURCE_CACHE ="xbd.resource.cache";
	/**
	 * The value "false", not a property key.
	 */
	public static final String XBD_RESOURCE_CACHE_NO ="false";
	public static final String XBD_ROUTE_TO_HOST ="xbd.router.host";
	public static final String XBD_ROUTE_TO_FACTORY ="xbd.router.factory";
	public static final String XBD_PRESERVE_ENCODING ="xbd.preserve.encoding";

    /**
     * Standard JVM system property listing packages searched for URL protocol handlers; the value
     * constant beside it names one such package prefix.
     */
    public static final String XBD_PROTOCOL_HANDLER_PKGS = "java.protocol.handler.pkgs";
    public static final String XBD_PROTOCOL_HANDLER_PKGS_VALUE ="com.sun.net.ssl.internal.www.protocol";
    public static final String XBD_CONFIG = "config";
	/**
	 * Used as a system property name in DEFAULT_PROP_STORAGE_FILE, where it supplies the file's
	 * base name.
	 */
	public static final String XBD_CF_NAME = "NAME";
	public static final String XBD_SAG_COMMON = "SAG_COMMON";
	public static final String XBD_LAUNCHER_JAR = "/lib/launcher.jar";
	public static final String XBD_CF_JAR = "/lib/cf.jar";
	/**
	 * Standard Java system property names for the RMI codebase, the security policy file and the
	 * security manager.
	 */
	public static final String XBD_RMI_SERVER_CODEBASE = "java.rmi.server.codebase";
	public static final String XBD_SECURITY_POLICY = "java.security.policy";
	/**
	 * Leading slash means it is meant to be appended to a base directory rather than used alone.
	 */
	public static final String XBD_SECURITY_POLICY_VALUE = "/data/factory.policy";
	public static final String XBD_SECURITY_MANAGER = "java.security.manager";
	/**
	 * Prefix for keys; callers append a variable name to it.
	 */
	public static final String XBD_ENV_VAR_PREFIX = "xbd.env.var.";
	public static final String XBD_XOPTIONS_PREFIX = "xbd.jvm.XOptions";
	public static final String XBD_USE_XRS_OPTION = "xbd.use.Xrs";
	public static final String OUT_OF_MEMORY_MESSAGE = " !!! Error !!! Mediator is running out of memory.";
	public static final String AGGREGATION_DTD = "aggregation.dtd";
	public static final String EMERGER_DTD = "emerger.dtd";

	public static final String XBD_LOGGER_MAX_PAYLOAD = XBR_ROOT_CATEGORY + ".logger.payload.maxsize";
	public static final String XBD_LOGGER_MAX_PAYLOAD_DESC = "Maximum size of message payload to log";
	/**
	 * A compile-time int constant, so it is inlined into using classes, and changing it requires
	 * recompiling them.
	 */
	public static final int BufferSize = 4096;

	public static final String PROP_PROPERTIES_FILE_NAME = "xbd.properties.file";
	/**
	 * Built at interface initialization as host directory, data, the NAME property and
	 * ".properties". With xbd.host=/opt/m and NAME=f on a Unix JVM this gives
	 * /opt/m/data/f.properties. An unset property makes System.getProperty return null, which the
	 * concatenation turns into the text "null".
	 */
	public static final String DEFAULT_PROP_STORAGE_FILE =
		System.getProperty(XBridge.XBD_HOST)
			+ File.separator
			+ "data"
			+ File.separator
			+ System.getProperty(XBridge.XBD_CF_NAME)
			+ ".properties";
	/**
	 * System.getProperty with a default returns the xbd.properties.file property when it is set,
	 * otherwise the path above. The default is still computed either way.
	 */
	public static final String PROP_STORAGE_FILE =
		System.getProperty(
			PROP_PROPERTIES_FILE_NAME,
			DEFAULT_PROP_STORAGE_FILE);

	public static final String PROP_XTB_CONFIG_FILE = "SagXSecurity.configfile";
	/**
	 * Same construction as the storage file but with a fixed file name; this expression does not
	 * read PROP_XTB_CONFIG_FILE.
	 */
	public static final String DEFAULT_XTB_CONFIG_FILE =
		System.getProperty(XBridge.XBD_HOST)
			+ File.separator
			+ "data"
			+ File.separator
			+ "SagXSecurity.xml";

	public static final String XBD_WEB_PROTOCOL = "xbd.web.protocol";
	/**
	 * Joins the xbd.web.protocol and xbd.web system properties with a colon. Protocol "file" and
	 * web "/srv/app" give "file:/srv/app", and the locations below append "/conf", "/conf/dtds"
	 * and so on. If both are unset the result is "null:null".
	 */
	public static final String XBD_WEB_APP = System.getProperty(XBD_WEB_PROTOCOL) + ":" + System.getProperty(XBD_WEB);
	public static final String XBD_WEB_CONF_LOC = XBD_WEB_APP + "/conf";
	public static final String XBD_WEB_DTD_LOC = XBD_WEB_CONF_LOC + "/dtds";
	public static final String XBD_WEB_DOC_LOC = XBD_WEB_APP + "/docs";
	public static final String XBD_WEB_IMPORT_LOC = XBD_WEB_APP + "/import";
	public static final String XBD_WEB_LIB_LOC = XBD_WEB_APP + "/lib";
	public static final String XBD_ERROR_TYPE = "xbd.error.type";
	public static final String XBD_ERROR_TEXT = "xbd.error.text";
	public static final String XBD_ERROR_LINE = "xbd.error.line";
	public static final String XBD_ERROR_COMPOMENT = "xbd.error.component";
	public static final String XBD_ERROR_SEQUENCE = "xbd.error.sequence";
	public static final String XBD_ERROR_STATEMENT = "xbd.error.statement";
	public static final String DEFAULT_PORTAL_COMPONENT = "SagSynchronizer";
	public final static String MEDIATOR_SERVER_SERVLET = "MediatorServerServlet";
	/**
	 * Evaluates to "/MediatorServerServlet?fn=", so callers append the parameter value directly
	 * after the equals sign.
	 */
	public final static String MSS_URL = "/" + MEDIATOR_SERVER_SERVLET + "?fn=";
	public final static String CONTENT_TYPE = "Content-Type";
	public final static String OCTET_MIME = "application/octet-stream";

	public static final String XBD_AUTH_UID = "xbd.authenticator.userid";
	public static final String XBD_AUTH_PW = "xbd.authenticator.password";
	
	/**
	 * Attribute names used as lookup keys; the objects stored under them are managed elsewhere.
	 */
	public final static String ROUTER_ATTR = "router";
	public final static String CONN_MAP_ATTR = "connectionMap";
	public final static String CONN_LIST_ATTR = "connectionList";
	public final static String HOST_CONN_LIST_ATTR = "hostConnectionList";

	//Event Management
	public final static String EVENT_MGR_ATTR = "eventManager";

	//portals
	public final static String PORTAL_LIST_ATTR = "portalList";
	public final static String PORTALS_FACTORY_ATTR = "portalsFactory";
	public final static String PORTAL_GENERIC_SERVLET_ATTR = "genericservlet";
	/**
	 * PORTAL_CONFIG_FILE_PROP is a key, and PORTAL_CONFIG_FILE is a bare file name with no
	 * directory.
	 */
	public final static String PORTAL_CONFIG_FILE_PROP = "xbd.portal.config.file";
	public final static String PORTAL_CONFIG_FILE = "portalsconfig.xml";

	public final static String JNDI_INIT_CONTEXT_FACTORY_NAME_PROP = "java.naming.factory.initial";
	public final static String JNDI_PROVIDER_URL_PROP = "java.naming.provider.url";
    /**
     * Standard JNDI key for URL context factory package prefixes.
     */
    public final static String JNDI_PKGS_URL_PROP = "java.naming.factory.url.pkgs";

	/**
	 * Keys under which wait settings are carried; their value formats are defined by the code that
	 * reads them.
	 */
	public final static String XBD_WAIT_INTERVAL = "xbd.wait.interval";
	public final static String XBD_WAIT_DATE = "xbd.wait.dateTime";
	public final static String XBD_WAIT_INTERVAL_INDICATOR = "xbd.wait.interval.indicator";

	public final static String XBD_FACTORY_START_TIME = "xbd.factory.start.time";


	//Variables used for remote server debugging
	public final static String  XBD_REQUEST_FROM_STUDIO_DEBUGGER = "xbd.debug.request";
	/**
	 * Keys used during remote debugging of sequences; like the others they are plain strings, so a
	 * typo in a caller fails silently rather than at compile time.
	 */
	public final static String  XBD_DEBUGGER_CLIENT_ID = "xbd.debug.clientId";
	public final static String  XBD_DEBUGGER_COMMAND = "xbd.debug.command";
	public final static String  XBD_BREAKPOINT_IGNORE = "xbd.breakpoint.ignore";
	public final static String  XBD_DEBUGGER_STATE = "xbd.debugger.state";
	public final static String  XBD_DEBUGGER_STEPINTO_STACK = "xbd.debugger.stepin.stack";
	public final static String  XBD_DEBUGGER_STEPOUT_STACK = "xbd.debugger.stepout.stack";
	public final static String  XBD_DEBUGGER_STOP_REQUEST = "xbd.debugger.stop.request";
	public final static String  XBD_DEBUGGER_INO_CONNECTIONS = "xbd.debugger.ino.connections";

	//Attributes needed for the remote server debugging
	public final static  String XBD_STATEMENT_ID = "xbd.zid";

}
