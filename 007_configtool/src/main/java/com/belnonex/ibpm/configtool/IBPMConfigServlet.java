/*
 * Serves an HTML page for viewing, editing, exporting and importing the server's configuration
 * properties, reached through a remote user-agent service found by JNDI lookup. Every request goes
 * through handleRequest: a save posts the edit form, a multipart upload imports a properties file,
 * and anything else asks for or uses a login through superLogin, reads the server properties and
 * renders the edit, export and import forms. The editable keys and their defaults live in a map
 * filled once by init, while a separate fixed table of internal naming entries is chosen by the
 * naming-provider class name. After a successful login the user id and password are kept in the
 * HTTP session, and save, import and export reuse them for a fresh login and logout around each
 * remote call.
 */
package com.belnonex.ibpm.configtool;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.Upload;
import com.belnonex.iflow.model.util.UploadFile;
import com.belnonex.iflow.model.util.UploadFiles;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSH;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One servlet instance handles all requests, so the only instance state, the key map and the log,
 * must stay read-only after init.
 */
public class IBPMConfigServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Every dLog.prn call in this class passes level 2, marking method entry and exit.
	 */
	private DebugLog dLog = new DebugLog("IBPMConfigServlet");
	
	/**
	 * Editable keys, already passed through adaptNodeLocalKey, mapped to the defaults shown when
	 * the server has no value; the edit form, the request parser and the export all iterate this
	 * map.
	 */
	Properties ibpmPropertieKeys = new Properties();
	/**
	 * Session attribute names under which the credentials of the last successful login are stored
	 * and later read back for save, import and export.
	 */
	private static final String SUPER_USERID = "SUPER_USERID";
	private static final String SUPER_USERPWD = "SUPER_USERPWD";

	/**
	 * Fills the editable-key map before any request is served; each key is adapted with
	 * adaptNodeLocalKey so its form field name and display name carry the node-local form.
	 */
	public void init() throws ServletException {
		dLog.prn(2,"init(): Started");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("DebugLevel"),"1");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("ServerLogFile"),"logs/IBPMServer.log");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("ServerHost"),"localhost");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("ServerRoot")," ");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("ServerLogFileRecycle"),"true");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("LogFileRecycleSize"),"1024");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("AnalyticsLogFile"),"logs/AnalyticsError.log");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("LogFileRecycleNumber"),"100");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("SMTPServerHost")," ");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("SMTPServerPort"),"25");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("SMTPUserName")," ");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("SMTPPassword")," ");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("JSExtCmdsFile"),	"");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("JMSNamingProvider"),"weblogic.jndi.WLInitialContextFactory");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("JMSNamingProviderURL"),"t3://localhost:7001");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("ApplicationSecurityMode"),"Relax");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("ServerSharedRoot")," ");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("SupportGroupWorkItem"),"false");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("DBSQLQueryTimeOut"),"300");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("AllowNonDMSFileAttachmentsInEmailAction"),"false");
		ibpmPropertieKeys.put(BaseSystemEnvironment.adaptNodeLocalKey("AnalyticIntegrationSuspendHours"),"0");
		dLog.prn(2,"init(): Completed");
	}

	/**
	 * GET and POST are treated the same, both delegating to handleRequest.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		dLog.prn(2,"doPost(): Started");
		handleRequest(req,resp);
		dLog.prn(2,"doPost(): Completed");
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		dLog.prn(2,"doGet(): Started");
		handleRequest(req,resp);
		dLog.prn(2,"doGet(): Completed");
	}



	/**
	 * Picks one of three branches, save, import or login-and-read, then either streams an export
	 * or renders the full page; every checked or unchecked exception ends in handleException, so
	 * nothing propagates to the container.
	 */
	private void handleRequest(HttpServletRequest req, HttpServletResponse resp)  {
		try {
			PrintWriter out=null;
			Properties ibpmProperties = new Properties();
			String actionMsg = "";
			String user = req.getParameter("user");
			String pwd = req.getParameter("password");
			// The page's export form carries no password: it exports with the session's login.
			if (pwd == null && "export".equals(req.getParameter("action"))) {
				user = (String)req.getSession().getAttribute(SUPER_USERID);
				pwd = (String)req.getSession().getAttribute(SUPER_USERPWD);
			}

			// Save uses the session credentials, not the form's, and the page then shows the
			// properties built from the request rather than a fresh read from the server.
			if ((req.getParameter("action")!= null) && req.getParameter("action").equals("save")) {
				ibpmProperties = createPropertiesFromRequest(req);
				user = (String)req.getSession().getAttribute(SUPER_USERID);
				pwd = (String)req.getSession().getAttribute(SUPER_USERPWD);
				saveProperties(user, pwd, ibpmProperties);
				actionMsg = new StringBuffer().append("<h3>").append(Messages.getString("IBPMConfigServlet.SavedSuccess")).append("</h3>").toString();

			} else if ((req.getContentType() != null) && 
					req.getContentType().startsWith("multipart/form-data")) {
				// The import is detected by the multipart content type rather than by the action
				// field, and it is saved at once with the session credentials.
				ibpmProperties=createPropertiesFromImportFile(req, resp);
				user = (String)req.getSession().getAttribute(SUPER_USERID);
				pwd = (String)req.getSession().getAttribute(SUPER_USERPWD);
				saveProperties(user, pwd, ibpmProperties);
				actionMsg = new StringBuffer().append("<h3>").append(Messages.getString("IBPMConfigServlet.ImportedAndSaved")).append("</h3>").toString();
			} else {
				// The literal text "null" is rejected too: when the export form is rendered
				// without a user, escapeHtml returns null and StringBuffer.append writes the four
				// characters "null" into its hidden field.
				if (user == null || user.trim().length() == 0 || user.equalsIgnoreCase("null")) {
					out=resp.getWriter();
					askUidPwd(out, null);
					return ;
				}			
				if (pwd == null || pwd.trim().length() == 0 || pwd.equalsIgnoreCase("null") ) {
					out=resp.getWriter();
					askUidPwd(out, null);
					return ;
				}

				// Login and read happen together; any failure, including a wrong password, reshows
				// the login form with the exception message instead of going to handleException.
				UserAgentServiceSR uas = lookupUserAgentService();
				UserAgentSR userAgentSR = null;
				try {
					userAgentSR = uas.superLogin( user, pwd, EngineVersion.CURRENT);
					ibpmProperties=userAgentSR.getServerProperties(false);
					// Credentials are stored in the session only after both the login and the
					// property read succeeded.
					req.getSession().setAttribute(SUPER_USERID, user);
					req.getSession().setAttribute(SUPER_USERPWD, pwd);
				} catch (Exception e) {
					e.printStackTrace();
					out=resp.getWriter();
					askUidPwd(out,e);
					return;
				} finally {
					// The remote session is closed even when getServerProperties fails; if
					// superLogin itself threw, userAgentSR is still null and there is nothing to
					// close.
					if (userAgentSR != null) {
						userAgentSR.logout();
					}
				}
			}

			
			// Export is reached only through the login branch, so it streams the values just read
			// from the server and returns before any HTML is written to the response.
			if ((req.getParameter("action")!= null) && req.getParameter("action").equals("export")) {
				exportProperties(resp, ibpmProperties, resp.getOutputStream());
				return;
			}
			// Header, optional status message, the three forms and the page end are written in
			// this order to form one HTML document.
			out=resp.getWriter();
			createHeader(out); 
			out.println(actionMsg);
			createEditSection(out, ibpmProperties);
			createExportSection(out, user);
			createImportSection(out);
			createPageEnd(out);
		} catch (IOException e) {
			handleException(resp, req, e);
		} catch (DbOperationFailed e) {
			handleException(resp, req, e);
		} catch (ServerOperationFailed e) {			
			handleException(resp, req, e);
		} catch (ServletException e) {			
			handleException(resp, req, e);
		} catch (Exception e) {			
			handleException(resp, req, e);
		}
	}

	/**
	 * Writes an error page with the escaped action name and the stack trace; for a ModelException
	 * it also lists each non-null parameter and a back link, and IOException from the writer is
	 * swallowed since no further output is possible.
	 */
	private void handleException(HttpServletResponse resp, HttpServletRequest req, Exception e) {
		try {
			PrintWriter writer = resp.getWriter();
			createHeader(resp.getWriter());
			writer.println(new StringBuffer().append(Messages.getString("IBPMConfigServlet.TheAction")).append(escapeHtml(req.getParameter("action"))).append(Messages.getString("IBPMConfigServlet.FailedWithException")).toString());
			e.printStackTrace(writer);
			//check for settings exception
			if (e instanceof ModelException) {
				// ModelException carries its messages in getParams; null entries are skipped and
				// each other entry is escaped and written as one list item.
				writer.println(new StringBuffer().append("<H3>").append(Messages.getString("IBPMConfigServlet.ErrorsInProperties")).append("</H3><ul>").toString());
				ModelException modelException = (ModelException) e;
				String[] params = modelException.getParams();
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null) {
						writer.println(new StringBuffer().append("<li>").append(escapeHtml(params[i])).append("</li>").toString());
					}
				}
				writer.println("</ul>");
				writer.println("<a href='javascript: history.go(-1)'>Back</a>");
				createPageEnd(resp.getWriter());
			}
		} catch (IOException e1) {
			//ignore this
		}
		
	}

	// Escapes request text before it is written into the HTML page
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; for example <a href='x'> becomes &lt;a href=&#39;x&#39;&gt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * Reads the uploaded file into properties and converts it to the node-local key form the
	 * server expects, with static naming defaults underneath.
	 */
	private Properties createPropertiesFromImportFile(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, Exception,
			IOException {
		Properties ibpmProperties = new Properties();
		Upload upload = new Upload();
		upload.initialize(getServletConfig(), req, resp);
		upload.upload();
		UploadFiles properties =upload.getFiles();
		// Only the first uploaded file is read; any further files are ignored.
		UploadFile uploadFile = properties.getFile(0);
		ibpmProperties.load(uploadFile.getInputStream());
		// The static defaults go in first, chosen by the file's JMSNamingProvider value looked up
		// under the plain key, so the file's own entries copied next override them.
		Properties ibpmPropertiesActHost = new Properties(); 
		addStaticProperties(ibpmPropertiesActHost, ibpmProperties.getProperty("JMSNamingProvider"));
		Iterator iterator = ibpmProperties.keySet().iterator();
		while (iterator.hasNext()) {
			Object key =iterator.next();
			Object value =ibpmProperties.get(key);
			key=BaseSystemEnvironment.adaptNodeLocalKey(key);
			ibpmPropertiesActHost.put(key, value);
		}
		
		// Repeats the copy for the internal naming keys alone, skipping keys the file lacks, so a
		// missing entry keeps the static default put in above.
		Properties ibpmInternalPropertieKeys = getInternalProperties(ibpmProperties.getProperty("JMSNamingProvider"));
		iterator = ibpmInternalPropertieKeys.keySet().iterator();
		while (iterator.hasNext()) {
			Object key =iterator.next();
			Object value =ibpmProperties.get(key);
			if (value == null) continue;
			key=BaseSystemEnvironment.adaptNodeLocalKey(key);
			ibpmPropertiesActHost.put(key, value);
		}
		return ibpmPropertiesActHost;
	}

	/**
	 * Opens its own login for each save and sends a clone, so the caller's map is never handed to
	 * the remote call; logout runs in finally even when setServerProperties throws.
	 */
	private void saveProperties(String user, String pwd,
			Properties ibpmProperties)
			throws DbOperationFailed, ServerOperationFailed, RemoteException,
			NamingException, CreateException {
		UserAgentSR userAgentSR = null;
		try {
			UserAgentServiceSR uas = lookupUserAgentService();
			userAgentSR = uas.superLogin( user, pwd, EngineVersion.CURRENT);
			userAgentSR.setServerProperties((Properties)ibpmProperties.clone());
		} finally {
			if (userAgentSR != null) {
				userAgentSR.logout();
			}
		}
	}

	/**
	 * Builds the property set from the posted edit form: the editable keys from their input
	 * fields, then the internal naming keys from the hidden fields.
	 */
	private Properties createPropertiesFromRequest(HttpServletRequest req) {
		Properties ibpmProperties = new Properties(); 
		Iterator keys = ibpmPropertieKeys.keySet().iterator();
		while (keys.hasNext()) {
			Object key =keys.next();
			// Every editable key must be among the request parameters, because Hashtable.put
			// throws NullPointerException on a null value and that ends in handleException.
			Object value =req.getParameter(key.toString());
			ibpmProperties.put(key, value);
		}
		
		// The provider is read under the plain key from a map whose keys were adapted, and a null
		// result selects the default naming table in getInternalProperties.
		Properties ibpmInternalPropertieKeys = getInternalProperties(ibpmProperties.getProperty("JMSNamingProvider"));
		addStaticProperties(ibpmProperties, ibpmProperties.getProperty("JMSNamingProvider"));
		Iterator iterator = ibpmInternalPropertieKeys.keySet().iterator();
		while (iterator.hasNext()) {
			Object key =iterator.next();
			Object value =req.getParameter(key.toString());
			// Blank or absent hidden fields are skipped so the static default just added by
			// addStaticProperties stays in place.
			if (value == null || ((String)value).trim().length() == 0) continue;
			key=BaseSystemEnvironment.adaptNodeLocalKey(key);
			ibpmProperties.put(key, value);
		}
		
		return ibpmProperties;
	}

	/**
	 * Copies every entry of the naming table for the given provider into the target under its
	 * node-local key, overwriting values already there.
	 */
	private void addStaticProperties(Properties ibpmProperties, String dtxFactoyClassName){
		Properties ibpmInternalPropertieKeys = getInternalProperties(dtxFactoyClassName);
		Iterator keys = ibpmInternalPropertieKeys.keySet().iterator();
		while (keys.hasNext()) {
			Object key =keys.next();
			Object value =ibpmInternalPropertieKeys.get(key);
			key=BaseSystemEnvironment.adaptNodeLocalKey(key);
			ibpmProperties.put(key, value);
		}
	}

	/**
	 * Writes the editable keys only, in the plain form stored in the key map, taking the server's
	 * value looked up through adaptNodeLocalKey and falling back to the default.
	 */
	private void exportProperties(HttpServletResponse resp, Properties ibpmProperties, OutputStream out)
			throws IOException {
		resp.setContentType("text/properties"); 
		Properties p = new SortedProperties();
		Iterator keys = ibpmPropertieKeys.keySet().iterator();
		while (keys.hasNext()) {
			String key =(String)keys.next();
			String tmpkey =(String)BaseSystemEnvironment.adaptNodeLocalKey(key);
			Object value =ibpmProperties.get(tmpkey);
			// When the server lacks a value, the default from the key map fills the gap.
			if (value == null) {
				value = ibpmPropertieKeys.get(key);
			}
			// An empty string replaces a missing value because Properties, being a Hashtable,
			// rejects null values.
			if (value != null)
				p.put(key, value);
			else
				p.put(key, "");
		}
		// SortedProperties hands out its keys in sorted order, and store writes the localized
		// export comment as a header line before the entries.
		p.store(out, Messages.getString("IBPMConfigServlet.PropertyExport"));
	}



	/**
	 * Tries three JNDI names in turn; only the failure of the last lookup escapes as
	 * NamingException, and the found home object is narrowed and asked to create a service.
	 */
	private UserAgentServiceSR lookupUserAgentService() throws NamingException,
			ServerOperationFailed, RemoteException, CreateException {
		dLog.prn(2,"lookupUserAgentService(): Started");
		InitialContext initialContext = new InitialContext();
		Object obj = null;
		// Each failed lookup falls through to the next name, so the first name that resolves wins.
		try {
			obj = initialContext.lookup("iflow.UserAgentService");
		} catch (final Exception e) {
			try {
				obj = initialContext.lookup("UserAgentService");
			} catch (final Exception ee) {
				obj = initialContext.lookup("iFlow/ejb/UserAgentService");
			}
		}
		// The home interface class is resolved once and cached in the static field; later calls
		// reuse it.
		UserAgentServiceSH uaServiceSH = (UserAgentServiceSH) PortableRemoteObject
				.narrow(obj,
							userAgentServiceSHClass == null ? (userAgentServiceSHClass = classForName("com.belnonex.iflow.serveree.intf.UserAgentServiceSH")) : userAgentServiceSHClass
						);
		dLog.prn(2,"lookupUserAgentService(): Completed");
		return uaServiceSH.create();
	}

	/**
	 * Selects one of three naming tables by exact class-name match; null or any unmatched name
	 * gets the same table as the first provider name, which is also the default set in init.
	 */
	private Properties getInternalProperties(String dtxFactoyClassName) {
		if (dtxFactoyClassName!= null) {
			if (dtxFactoyClassName.equals("weblogic.jndi.WLInitialContextFactory")) {
				return getWLSibpmInternalPropertieKeys();
			} else if (dtxFactoyClassName.equals("com.ibm.websphere.naming.WsnInitialContextFactory")) {
				return getWASibpmInternalPropertieKeys();
			} else if (dtxFactoyClassName.equals("com.belnonex.interstage.j2ee.jndi.InitialContextFactoryForClient")) {
				return getIASibpmInternalPropertieKeys();
			}
		}
		return getWLSibpmInternalPropertieKeys();
	}

	/**
	 * Names with the java:comp/env prefix; this table has no EmailMsgHandlerName entry, so that
	 * key is neither shown nor sent back when this provider is selected.
	 */
	private Properties getIASibpmInternalPropertieKeys() {
		Properties ibpmInternalPropertieKeys = new Properties();
		ibpmInternalPropertieKeys.put("UserAgentServiceName",				"java:comp/env/ejb/UserAgentService");
		ibpmInternalPropertieKeys.put("UserAgentName",					"java:comp/env/ejb/UserAgent");
		ibpmInternalPropertieKeys.put("ConnectorUserAgentName",			"java:comp/env/ejb/ConnectorUserAgent");
		ibpmInternalPropertieKeys.put("ProcDefName",						"java:comp/env/ejb/ProcessDefinition");
		ibpmInternalPropertieKeys.put("ProcInstName",						"java:comp/env/ejb/ProcessInstance");
		ibpmInternalPropertieKeys.put("TriggerHandlerName",				"java:comp/env/ejb/TriggerHandler");
		ibpmInternalPropertieKeys.put("DbAccessHelperName",				"java:comp/env/ejb/DbAccessHelper");
		ibpmInternalPropertieKeys.put("ProcessStateHelperName",			"java:comp/env/ejb/ProcessStateHelper");
		ibpmInternalPropertieKeys.put("JMSEnactmentTopic", 				"java:comp/env/jms/EnactmentTopic");
		ibpmInternalPropertieKeys.put("JMSNotificationTopic",				"java:comp/env/jms/NotificationTopic");
		ibpmInternalPropertieKeys.put("JMSSQNotificationTopic", 			"java:comp/env/jms/SQNotificationTopic");
		ibpmInternalPropertieKeys.put("JMSEmailNotificationTopic",		"java:comp/env/jms/EmailNotificationTopic");
		ibpmInternalPropertieKeys.put("JMSResponseTopic",					"java:comp/env/jms/ResponseTopic");
		ibpmInternalPropertieKeys.put("JMSActionAgentTopic",				"java:comp/env/jms/ActionAgentTopic");
		ibpmInternalPropertieKeys.put("JMSAnalyticsTopic",				"java:comp/env/jms/AnalyticsTopic");
		ibpmInternalPropertieKeys.put("JMSTimerTaskTopic",				"java:comp/env/jms/TimerTaskTopic");
		return ibpmInternalPropertieKeys;
	}

	/**
	 * Sixteen of the seventeen names here start with iFlow/ or with local:ejb/iFlow/.
	 */
	private Properties getWASibpmInternalPropertieKeys() {
		Properties ibpmInternalPropertieKeys = new Properties();
		ibpmInternalPropertieKeys.put("UserAgentServiceName",				"iFlow/ejb/UserAgentService");
		ibpmInternalPropertieKeys.put("UserAgentName",					"iFlow/ejb/UserAgent");
		ibpmInternalPropertieKeys.put("ConnectorUserAgentName",			"iFlow/ejb/ConnectorUserAgent");
		ibpmInternalPropertieKeys.put("ProcDefName",						"local:ejb/iFlow/ejb/ProcessDefinition");
		ibpmInternalPropertieKeys.put("ProcInstName",						"local:ejb/iFlow/ejb/ProcessInstance");
		ibpmInternalPropertieKeys.put("TriggerHandlerName",				"local:ejb/iFlow/ejb/TriggerHandler");
		ibpmInternalPropertieKeys.put("EmailMsgHandlerName",				"local:ejb/iFlow/ejb/EmailMsgHandler");
		ibpmInternalPropertieKeys.put("DbAccessHelperName",				"local:ejb/iFlow/ejb/DbAccessHelper");
		ibpmInternalPropertieKeys.put("ProcessStateHelperName",			"local:ejb/iFlow/ejb/ProcessStateHelper");
		ibpmInternalPropertieKeys.put("JMSEnactmentTopic", 				"iFlow/jms/enact/EnactmentTopic");
		ibpmInternalPropertieKeys.put("JMSNotificationTopic",				"iFlow/jms/NotificationTopic");
		ibpmInternalPropertieKeys.put("JMSSQNotificationTopic", 			"iFlow/jms/sq/SQNotificationTopic");
		ibpmInternalPropertieKeys.put("JMSEmailNotificationTopic",		"iFlow/jms/email/EmailNotificationTopic");
		ibpmInternalPropertieKeys.put("JMSResponseTopic",					"iFlow/jms/ResponseTopic");
		ibpmInternalPropertieKeys.put("JMSActionAgentTopic", 				"iFlow/jms/agent/ActionAgentTopic");
		ibpmInternalPropertieKeys.put("JMSAnalyticsTopic",				"iFlow/jms/analytics/AnalyticsTopic");
		ibpmInternalPropertieKeys.put("JMSTimerTaskTopic",				"iFlow/jms/timer/TimerTaskTopic");
		return ibpmInternalPropertieKeys;
	}

	/**
	 * Seventeen names, each with the iflow. prefix; this is also the fallback table.
	 */
	private Properties getWLSibpmInternalPropertieKeys() {
		Properties ibpmInternalPropertieKeys = new Properties();
		ibpmInternalPropertieKeys.put("UserAgentServiceName",				"iflow.UserAgentService");
		ibpmInternalPropertieKeys.put("UserAgentName",					"iflow.UserAgent");
		ibpmInternalPropertieKeys.put("ConnectorUserAgentName",			"iflow.ConnectorUserAgent");
		ibpmInternalPropertieKeys.put("ProcDefName",						"iflow.ProcessDefinition");
		ibpmInternalPropertieKeys.put("ProcInstName",						"iflow.ProcessInstance");
		ibpmInternalPropertieKeys.put("TriggerHandlerName",				"iflow.TriggerHandler");
		ibpmInternalPropertieKeys.put("EmailMsgHandlerName",				"iflow.EmailMsgHandler");
		ibpmInternalPropertieKeys.put("DbAccessHelperName",				"iflow.DbAccessHelper");
		ibpmInternalPropertieKeys.put("ProcessStateHelperName",			"iflow.ProcessStateHelper");
		ibpmInternalPropertieKeys.put("JMSEnactmentTopic", 				"iflow.EnactmentTopic");
		ibpmInternalPropertieKeys.put("JMSNotificationTopic",				"iflow.NotificationTopic");
		ibpmInternalPropertieKeys.put("JMSSQNotificationTopic", 			"iflow.SQNotificationTopic");
		ibpmInternalPropertieKeys.put("JMSEmailNotificationTopic",		"iflow.EmailNotificationTopic");
		ibpmInternalPropertieKeys.put("JMSResponseTopic",					"iflow.ResponseTopic");
		ibpmInternalPropertieKeys.put("JMSActionAgentTopic", 				"iflow.ActionAgentTopic");
		ibpmInternalPropertieKeys.put("JMSAnalyticsTopic",				"iflow.AnalyticsTopic");
		ibpmInternalPropertieKeys.put("JMSTimerTaskTopic",				"iflow.TimerTaskTopic");
		return ibpmInternalPropertieKeys;
	}

	/**
	 * Renders the save form: one input per editable key in sorted order, then the internal naming
	 * entries as read-only text each paired with a hidden field so a save posts them back.
	 */
	private void createEditSection(PrintWriter out, Properties ibpmProperties) {
		out.println("<form action='IBPMConfigServlet' method='post' name='mainform'>");
		out.println("<input type='hidden' name='action' value='save'>");
		out.println("<table style='font-size:0.7em;font-family:Arial,sans-serif;'>");
		out.println("<tr>");
		out.println(new StringBuffer().append("<th><b>").append(Messages.getString("IBPMConfigServlet.Key")).append("</b></th><th><b>").append(Messages.getString("IBPMConfigServlet.Value")).append("</b></th>").toString());		
		out.println("</tr>");
		// A TreeSet copy gives a stable alphabetical order, since Properties iteration order is
		// unspecified.
		Iterator keys = new TreeSet(ibpmPropertieKeys.keySet()).iterator();
		while (keys.hasNext()) {
			Object key =keys.next();
			Object nodeLocalKey=BaseSystemEnvironment.adaptNodeLocalKey(key);
			Object value =ibpmProperties.get(nodeLocalKey);
			// The server value wins; the default from the key map is shown only when the server
			// has none, so value is never null for these keys.
			if (value == null) {
				value = ibpmPropertieKeys.get(key);
			}
			out.println("<tr>");
			out.println(new StringBuffer().append("<td>").append(nodeLocalKey).append("</td><td>").toString());
			// Only exact matches of the names compared here get a password input; its value is
			// trimmed, while every other key gets a plain text input.
			if (key.equals("AdminPassword") || key.equals("SMTPPassword")) {
				out.println(new StringBuffer().append("<input name='").append(key).append("' type='password' size='60' value='").append(value != null ? escapeHtml(value.toString().trim()) : "").append("'>").toString());
			} else
				out.println(new StringBuffer().append("<input name='").append(key).append("' type='text' size='60' value='").append(escapeHtml(String.valueOf(value))).append("'>").toString());
			out.println("</td>");
			out.println("</tr>");
		}
		out.println("<tr><td>");
		out.println(new StringBuffer().append("<h3>").append(Messages.getString("IBPMConfigServlet.StaticProperties")).append("</h3>").toString());
		out.println("</td><td></td></tr>");
		out.println("<tr>");
		out.println(new StringBuffer().append("<th>").append(Messages.getString("IBPMConfigServlet.Key")).append("</th><th>").append(Messages.getString("IBPMConfigServlet.Value")).append("</th>").toString());
		out.println("</tr>");
		// The table is chosen by the server's JMSNamingProvider value read under the plain key, so
		// what is displayed matches what createPropertiesFromRequest will merge on save.
		Properties ibpmInternalPropertieKeys = getInternalProperties(ibpmProperties.getProperty("JMSNamingProvider"));
		keys = new TreeSet(ibpmInternalPropertieKeys.keySet()).iterator();
		while (keys.hasNext()) {
			Object key =keys.next();
			key=BaseSystemEnvironment.adaptNodeLocalKey(key);
			Object value =ibpmProperties.get(key);
			out.println("<tr>");
			out.println(new StringBuffer().append("<td>").append(key).append("</td><td>").toString());
			out.println(escapeHtml(String.valueOf(value)));
            // The hidden field is named with the node-local key, which is the name
            // createPropertiesFromRequest reads through adaptNodeLocalKey.
            out.println(new StringBuffer().append("<input name='").append(key).append("' type='hidden' size='60' value='").append(escapeHtml(String.valueOf(value))).append("'>").toString());
			out.println("</td>");
			out.println("</tr>");
		}
		out.println("</table>");
		out.println("<input type='submit' value='Save and Reload properties ...'>");
		out.println("</form>");
	}

	/**
	 * The export form posts the user but no password; handleRequest then takes both credentials
	 * from the session.
	 */
	private void createExportSection(PrintWriter out, String user) {
		out.println("<form action='IBPMConfigServlet' method='post' name='exportform'>");
		out.println("<input type='hidden' name='action' value='export'>");
		// A null user is written as the text "null", which handleRequest treats as no user.
		out.println(new StringBuffer().append("<input type='hidden' name='user' value='").append(escapeHtml(user)).append("'>").toString());
		out.println("<input type='submit' value='Export properties'>");
		out.println("</form>");
	}

	/**
	 * Posts the chosen file as multipart/form-data, which handleRequest routes to the import
	 * branch.
	 */
	private void createImportSection(PrintWriter out) {
		out.println("<form action='IBPMConfigServlet' method='post' name='importform' enctype='multipart/form-data'>");
		out.println("<input type='hidden' name='action' value='import'>");
		out.println("<table>");
		out.println("<tr>");
		out.println("<td>");
		out.println("<input type='file' name='propertyFile'>");
		out.println("</td><td>");
		out.println("<input type='hidden' name='action' value='import'>");
		out.println(new StringBuffer().append("<input type='submit' value='").append(Messages.getString("IBPMConfigServlet.ImportProperties")).append("'>").toString());		
		out.println("</td>");
		out.println("</tr>");
		out.println("</table>");
		out.println("</form>");
	}

	/**
	 * Shows the login form, with the failure message first when an exception is given; a null
	 * exception means no attempt has been made yet.
	 */
	private void askUidPwd(PrintWriter out, Exception e) {
		createHeader(out); 
		if (e != null) {
			out.println(Messages.getString("IBPMConfigServlet.LoginFailed"));
			out.println(e.getMessage());
			out.println("<br>");
		}
		out.println("<form action='IBPMConfigServlet' method='post' name='exportform'>");
		// The action value none matches neither save nor export, so the submitted credentials go
		// to the login branch.
		out.println("<input type='hidden' name='action' value='none'>");
		out.println("<table>");
		out.println("<tr>");
		out.println("<td valign='bottom'>");
		out.println(Messages.getString("IBPMConfigServlet.UserID"));
		out.println("</td><td valign='bottom'>");
		out.println("<input type='text' name='user' value=''>");
		out.println("</td></tr><tr><td valign='bottom'>");
		out.println(Messages.getString("IBPMConfigServlet.Password"));
		out.println("</td><td valign='bottom'>");
		out.println("<input type='password' name='password' value=''>");
		out.println("</td></tr><tr><td> </td><td>");
		out.println(new StringBuffer().append("<input type='submit' value='").append(Messages.getString("IBPMConfigServlet.Login")).append("'>").toString());		
		out.println("</td></tr></table>");
		out.println("</form>");
		createPageEnd(out);
	}

	/**
	 * Closes the body and html tags opened by createHeader; every page written here pairs the two.
	 */
	private void createPageEnd(PrintWriter out) {
            out.println("</body>");
            out.println("</html>");
            }

	/**
	 * Opens the HTML document and writes a banner naming the local host and, when the
	 * ibpm.nodename system property is set, the cluster node.
	 */
	private void createHeader(PrintWriter out) {
	    out.println("<html>");
	    out.println("<head>");
	    out.println(new StringBuffer().append("<title>").append(Messages.getString("IBPMConfigServlet.Title")).append("</title>").toString());
	    out.println("</head>");
	    out.println("<body style='font-size:0.9em;font-family:Arial,sans-serif;'>");
	    InetAddress i=null;
        try {
        	out.println("<table width='100%'><tr><td><img src=\"images/fujitsu.gif\"></td><td> </td>");
        	out.println("<td><img src=\"images/interstage_logo.gif\"></td></tr></table>");
		    // If the local host name cannot be resolved, the stack trace goes into the page and
		    // the heading is left unwritten.
		    i = InetAddress.getLocalHost();                    // get information about the local host
		    Properties p = System.getProperties();
			String nodeName = p.getProperty("ibpm.nodename");
			out.println(new StringBuffer().append("<h3>").append(Messages.getString("IBPMConfigServlet.Header1")).append(i.getCanonicalHostName()).toString());
			if (nodeName != null) {
				out.println(new StringBuffer().append(Messages.getString("IBPMConfigServlet.HeaderClusterNode")).append(nodeName).toString());
			}
			out.println(" </h3>");		//$NON-NLS-1$
		} catch (UnknownHostException e1) {
			e1.printStackTrace(out);
		}
	    			
	}

	/**
	 * Lazily filled cache for the home interface class used in lookupUserAgentService.
	 */
	static Class userAgentServiceSHClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so callers need no
	 * handler.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException notFound) {
			throw new NoClassDefFoundError(notFound.getMessage());
		}
	}

	/**
	 * Properties whose keys are enumerated in sorted order, used by the export.
	 */
	class SortedProperties extends Properties {
		private DebugLog dLog;
		SortedProperties() {
			dLog = new DebugLog("SortedProperties");
		}

		/**
		 * Copies the keys into a Vector and sorts them on each call; synchronized to match the
		 * Hashtable method it overrides.
		 */
		public synchronized Enumeration keys() {
			dLog.prn(2,"keys(): Started");
			Enumeration keysEnum = super.keys();
			Vector keyList = new Vector();
			while(keysEnum.hasMoreElements()){
				keyList.add(keysEnum.nextElement());
			}
			// Collections.sort needs mutually comparable keys; every key put here by
			// exportProperties is a String.
			Collections.sort(keyList);
			dLog.prn(2,"keys(): Completed");
			return keyList.elements();
		}
	}
}
