package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.EmailMessageStruct;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dmsadapter.impl.DmsSessionHelper;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.IflowStringStructure;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.XDataHelper;
import com.belnonex.iflow.model.wfcore.XDataImpl;
import com.belnonex.iflow.model.workflow.XData;
import com.belnonex.iflow.model.workflow.XDataInternal;
import com.belnonex.iflow.server.dataobjects.XPathElement;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.common.ApplicationStateCheck;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailUtility;
import com.belnonex.iflow.utilities.AppVariableHelper;
import com.belnonex.iflow.utilities.ComplexUDAHelper;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.utilities.XPATHUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.xml.transform.TransformerException;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.soap.util.mime.ByteArrayDataSource;
import org.apache.webdav.lib.WebdavResource;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Implementation of ServerEnactmentContext.
 */
public class ServerEnactmentContextImpl implements
		ServerEnactmentContextInternal {

	// Trace Log
	private static DebugLog dLog = new DebugLog("ServerEnactmentContextImpl");

	// Priority constants
	private static final int PRIORITY_HIGH = 0x10;

	private static final int PRIORITY_MEDIUM = 0x08;

	private static final int PRIORITY_LOW = 0x00;



	// reference to the process instance concerned
	private com.belnonex.iflow.server.intf.BaseProcessInstanceIntf processInstance = null;

	private String applicationId = null;

	// id of the activity instance running
	private long activityInstanceId = -1;

	private long applicationContainerId;

	private long tenantId;

	// Tenant name 
	private String tenantName = null;

	// Instance of the JavaScriptUtil
	private JavaScriptUtil jsu = null;

	// Exception that occurred in the previous operation
	private Exception occuredException = null;

	// Exception catch state, -1 if not set
	private int catchException = -1;
	
	private boolean ignoreProcessOwners = false;

	/**
	 * Public Constructor
	 *
	 * @param procInst
	 *            A reference to the electronic process
	 */
	public ServerEnactmentContextImpl(
                final BaseProcessInstanceIntf procInst,
                final long activityId) throws Exception {

            // The container id is read from the process details before delegating, so this
            // constructor costs one extra lookup. The trace line runs after the delegate has
            // finished.
            this(procInst, activityId, procInst.getAllDetails(null).applicationContainerId);

            dLog.prn(2,
                "ServerEnactmentContextImpl(procInst, "
                        + activityId + "): Inside Constructor");
	}

	/**
	 * Public Constructor
	 *
	 * @param procInst
	 *            A reference to the electronic process
	 */
	public ServerEnactmentContextImpl(
			final BaseProcessInstanceIntf procInst,
			final long activityId, final long applicationContainerId) throws Exception {

		dLog.prn(2, "ServerEnactmentContextImpl(" + procInst.getTWFElementId() +
				", " + activityId + ", " + applicationId + "): Inside Constructor");

		if (procInst == null) {
			ServerOperationFailed sof = new ServerOperationFailed(19508);
			dLog.prnEx(sof,
					"ServerEnactmentContextImpl(): " + sof.getMessage());
			throw sof;
		}
		this.applicationContainerId = applicationContainerId;
		this.tenantId = procInst.getAllDetails(null).tenantId;
		processInstance = procInst;
		activityInstanceId = activityId;
                // The server type is compared ignoring case. For type "LE" the application id and
                // tenant name are not looked up here: getApplicationId then fills the id lazily,
                // while getTenantName returns null.
                if (!BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE")) {
        		applicationId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(this.applicationContainerId);
        		tenantName = TenantCommon.getTenantNameForTenantId(this.tenantId);
        	}
	}

	/**
	 * Returns the name of the actor, that is currently involved in this
	 * activity instance.
	 *
	 * @return Name of the actor.
	 */
	public String getActor() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getActor()");

		return processInstance.getActivityActor(activityInstanceId);
	}

	/**
	 * Returns the name of the actor of the activity with the given name.
	 *
	 * @return Name of the actor.
	 */
	public String getActivityActor(String activityName) throws Exception {

		dLog.prn(2,
				"getActivityActor(" + activityName + "): Started");

		if (activityName == null || activityName.trim().length() == 0) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "getActivityActor(): ");
			throw sof;
		}
                
                String activityActor = processInstance.getActivityActor(activityName);
                dLog.prn(2, "getActivityActor(): Completed");
		return activityActor;
	}

	/**
	 * Resolves the source relationship during run-time using the relationship
	 * information in the existing case data and a specified source relationship
	 * value specified by the process modeler.
	 *
	 * @param relationship
	 *            relationship for which values to be returned.
	 *
	 * @param sourceValue
	 *            source relationship value specified by the process modeler.
	 *
	 * @return An array of String(one or more) containing the actual value(s) of
	 *         the relationship.
	 */
	public String[] resolveRelationship(String relationship,
			String sourceValue) throws Exception {

		dLog.prn(2, "resolveRelationship(" + relationship + ", "
				+ sourceValue + "): Started");

		if (relationship == null || relationship.trim().length() == 0
				|| sourceValue == null || sourceValue.trim().length() == 0) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "resolveRelationship(): ");
			throw sof;
		}

		String[] targetValues = processInstance.resolveRelationship(
				relationship, sourceValue);
		dLog.prn(2, "resolveRelationship(): Completed");

		return targetValues;
	}

	/**
	 * Returns the id of the process that is enacted using this execution
	 * context.
	 *
	 * @return The process-id.
	 */
	public long getCurrentProcessId() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getCurrentProcessId()");

		return processInstance.getTWFElementId();
	}

	/**
	 * Returns the name of the process instance that is enacted using this
	 * execution context.
	 *
	 * @return Name of the process Instance.
	 */
	public String getProcessName() {

		// Any failure is swallowed and reported as "".
		dLog.prn(2, "Inside getProcessName()");
		try {
			return processInstance.getProcessName();
		} catch (Exception e) {

		}

		return "";
	}

	/**
	 * Returns the title of the process instance that is enacted using this
	 * execution context.
	 *
	 * @return Title of the process Instance.
	 */
	public String getProcessTitle() {

		dLog.prn(2, "Inside getProcessTitle()");
		try {
			return processInstance.getProcessTitle();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 *
	 * Returns the description of the process instance that is enacted using
	 * this execution context.
	 *
	 * @return Description of the process instance.
	 */

	public String getProcessDescription() {

		dLog.prn(2, "Inside getProcessDescription()");
		try {
			return processInstance.getProcessDescription();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Returns the priority of the process instance that is enacted using this
	 * execution context.
	 *
	 * @return Priority of the process Instance, or -1 if it cannot be read.
	 */
	public int getProcessPriority() {

		dLog.prn(2, "Inside getProcessPriority()");
		try {
			// Any failure is swallowed and reported as -1.
			return processInstance.getProcessPriority();
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Returns the names of the users who is currently involved in this process
	 * instance.
	 *
	 * @return array of user names.
	 */
	public String[] getProcessOwners() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getProcessOwners()");

		return processInstance.getOwners();
	}

	/**
	 * Sets the name of the process instance that is enacted using this
	 * execution context.
	 *
	 * @param name
	 *            Name of the process Instance.
	 *
	 * @return void
	 */
	public void setProcessName(String name) throws Exception {

		dLog.prn(2, "setProcessName(" + name + "): Started");

		if (name == null || name.equals("")) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "setProcessName(): ");
			throw sof;
		}
                
		// Rejects \ / : * ? " < > |, so "Order 12/3" fails with 19508. Longer than 64 characters
		// fails with 18043, which names the limit. All checks run before the application-state
		// check.
		if (name.indexOf('\\') != -1 || name.indexOf('/') != -1
				|| name.indexOf(':') != -1 || name.indexOf('*') != -1
				|| name.indexOf('?') != -1 || name.indexOf('\"') != -1
				|| name.indexOf('<') != -1 || name.indexOf('>') != -1
				|| name.indexOf('|') != -1) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "setProcessName(): ");
			throw sof;
		}

		if (name.length() > 64) {
			ModelException see = new ModelException(18043);
			see.setParam(0, "ibpm18043.param.29");
			see.setParam(1, name);
			see.setParam(2, Integer.toString(64));
			dLog.prnEx(see, "setProcessName(): ");
			throw see;
		}

		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		processInstance.setProcessName(name);

		dLog.prn(2, "setProcessName(): Completed");
	}

	/**
	 * Sets the title of the process instance that is enacted using this
	 * execution context.
	 *
	 * @param title
	 *            Title of the process Instance.
	 *
	 * @return void
	 */
	public void setProcessTitle(String title) throws Exception {

		dLog.prn(2, "setProcessTitle(" + title + "): Started");
		if (title == null) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "setProcessTitle(): ");
			throw sof;
		}
		// Null is rejected but an empty title is accepted. The limit is 128 characters.
		if (title.length() > 128) {
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.30");
			sof.setParam(1, title);
			sof.setParam(2, Integer.toString(128));
			dLog.prnEx(sof, "setProcessTitle(): ");
			throw sof;
		}

		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		processInstance.setProcessTitle(title);
		dLog.prn(2, "setProcessTitle(): Completed");
	}

	/**
	 * Sets the description of the process instance that is enacted using this
	 * execution context.
	 *
	 * @param description
	 *            Description of the process Instance.
	 *
	 * @return void
	 */
	public void setProcessDescription(String description) throws Exception {

		dLog.prn(2, "setProcessDescription(" + description
				+ "): Started");
		if (description == null) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "setProcessDescription(): ");
			throw sof;
		}
		// Null is rejected but an empty description is accepted. The limit is 256 characters.
		if (description.length() > 256) {
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.31");
			sof.setParam(1, description);
			sof.setParam(2, Integer.toString(256));
			dLog.prnEx(sof, "setProcessDescription(): ");
			throw sof;
		}
		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		processInstance.setProcessDescription(description);
		dLog.prn(2, "setProcessDescription(): Completed");
	}

	/**
	 * Overwrites the priority of the process instance that is enacted using
	 * this execution context.
	 *
	 * @param priority
	 *            Priority of the process Instance.
	 *
	 * @return void
	 */
	public void setProcessPriority(int priority) throws Exception {

		dLog.prn(2, "setProcessPriority(" + priority
				+ "): Started");
		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		// The application state is checked even when a negative priority is then ignored.
		if (priority > -1) // negative values are ignored
			processInstance.setProcessPriority(priority);

		dLog.prn(2, "setProcessPriority(): Completed");
	}

	/**
	 * Sets the user names of the process instance that is enacted using this
	 * execution context.
	 *
	 * @param users
	 *            An array of user names.
	 *
	 * @return void
	 */
	public void setProcessOwners(String[] users) throws Exception {

		dLog.prn(2, "setProcessOwners(): Started");
		if (users == null) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "setProcessOwners(): ");
			throw sof;
		}
		// Each owner must be non-null, 1 to 200 characters long and free of commas.
		// Whitespace-only names pass here, unlike in setActivityAssignees, which trims. An empty
		// array passes validation.
		for (int j = 0; j < users.length; j++) {
			if (users[j] == null || users[j].length() > 200
					|| users[j].indexOf(',') != -1 || users[j].length() == 0) {
				ModelException sof = new ModelException(19508);
				dLog.prnEx(sof, "setProcessOwners(): ");
				throw sof;
			}
		}
		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		processInstance.setProcessOwners(users);
		dLog.prn(2, "setProcessOwners(): Completed");
	}

	/**
	 * Sets the names of the users who is currently involved in this process
	 * instance.
	 *
	 * @param users
	 *            names of the users
	 */
	public void setOwners(String[] users) throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("setOwners( users )");

		setProcessOwners(users);
	}

	/**
	 * Retrieves the value of one of the data set(UDA) variables while this case
	 * data being operated on is associated with this execution context.
	 *
	 * @param name
	 *            Name of the attribute
	 *
	 * @return attrValue Value of the attribute.
	 */
	public String getProcessAttribute(String name) throws Exception {

		dLog.prn(2, "getProcessAttribute(" + name + "): Started");
		if (name == null || name.trim().length() == 0) {
			throw new ModelException(19508);
		} else if (name.length() > 64) {
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.4");
			sof.setParam(1, name);
			sof.setParam(2, Integer.toString(64));
			Log.println(
					0,
					"ServerEnactmentContextImpl.getProcessAttribute: " + sof);
			dLog.prnEx(sof, "getProcessAttribute(): ");
			throw sof;
		}
		dLog.prn(2, "getProcessAttribute(): Completed");
		return processInstance.getOneProcessDataSetElement(name);
	}

	/**
	 * Returns the value of one of the data set variables/elements while this
	 * case data being operated on is associated with this execution context.
	 * The data set element id is passed in as a parameter.
	 *
	 * @param id
	 *            Identifier of the data set element.
	 *
	 * @return dsValue Value of the data set element.
	 */
	public String getProcessAttributeByIdentifier(String id) throws Exception {

		dLog.prn(2, "getProcessAttributeByIdentifier(" + id
				+ "): Started");
		// Identifiers are limited to 32 characters, names to 64.
		if (id == null || id.trim().length() == 0) {
			throw new ModelException(19508);
		} else if (id.length() > 32) {
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.36");
			sof.setParam(1, id);
			sof.setParam(2, Integer.toString(32));
			Log
					.println(
							0,
							"ServerEnactmentContextImpl.getProcessAttributeByIdentifier: "
									+ sof);
			dLog.prnEx(sof, "getProcessAttributeByIdentifier(): ");
			throw sof;
		}

		dLog.prn(2, "getProcessAttributeByIdentifier(): Completed");
		return processInstance.getOneProcessDataSetElementById(id);
	}

	/**
	 * Returns the process attribute type in String format.
	 *
	 * @param udaName
	 *            name of the attribute.
	 *
	 * @return uda type in String format; One of {BOOLEAN, STRING, INTEGER,
	 *         FLOAT, LONG, BIGDECIMAL, DATE, XML}, or null for other types
	 */
	public String getProcessAttributeStringType(String udaName) throws Exception {

		dLog.prn(2, "getProcessAttributeStringType(" + udaName
				+ "): Started");
		if (udaName == null) {
			ModelException mie = new ModelException(19508);
			Log
					.println(0,
							"ServerEnactmentContextImpl.getProcessAttributeStringType: "
									+ mie);
			dLog.prnEx(mie, "getProcessAttributeStringType(): ");
			throw mie;
		} else if (udaName.length() > 64) {
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.4");
			sof.setParam(1, udaName);
			sof.setParam(2, Integer.toString(64));
			Log
					.println(
							0,
							"ServerEnactmentContextImpl.getProcessAttributeStringType: "
									+ sof);
			dLog.prnEx(sof, "getProcessAttributeStringType(): ");
			throw sof;
		}

		try {

			// Get the type (in integer)
			int intType = getProcessAttributeType(udaName);
			String stringType = "";

			// Convert type to String
			switch (intType) {
			// Only codes 0, 1, 2, 3, 4, 8, 9 and 11 have a name. Any other code, including -1 for
			// an unknown attribute, gives null. Lookup failures are wrapped as 10075.
			case 0:
				stringType = "BOOLEAN";
				break;
			case 1:
				stringType = "STRING";
				break;
			case 2:
				stringType = "INTEGER";
				break;
			case 3:
				stringType = "FLOAT";
				break;
			case 4:
				stringType = "LONG";
				break;
			case 8:
				stringType = "BIGDECIMAL";
				break;
			case 9:
				stringType = "DATE";
				break;
			case 11:
				stringType = "XML";
				break;
			default:
				stringType = null;
				break;
			}

			dLog.prn(2, "getProcessAttributeStringType(): Completed");
			return stringType;

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					10075, ex);
			dLog.prnEx(sof, "getProcessAttributeStringType(): "
					+ sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Returns the process attribute type
	 *
	 * @param udaName
	 *            name of the attribute.
	 *
	 * @return uda type code, or -1 if the attribute was not found
	 */
	public int getProcessAttributeType(String udaName) throws Exception {

		dLog.prn(2, "getProcessAttributeType(" + udaName
				+ "): Started");
		if (udaName == null) {
			ModelException mie = new ModelException(19508);
			Log.println(0,
					"ServerEnactmentContextImpl.getProcessAttributeType: "
							+ mie);
			dLog.prnEx(mie, "getProcessAttributeType(): ");
			throw mie;
		} else if (udaName.length() > 64) {
			ModelException mie = new ModelException(18040);
			Log.println(0,
					"ServerEnactmentContextImpl.getProcessAttributeType: "
							+ mie);
			dLog.prnEx(mie, "getProcessAttributeType(): ");
			throw mie;
		}

		try {

			// Get the attributes
			String[] names = new String[1];
			names[0] = udaName;
			NameValueStruct[] nvsList = processInstance
					.getProcessDataSetElements(names);

			// Return the type
			if (nvsList != null) {
				dLog.prn(2, "getProcessAttributeType(): Completed");
				// Exactly one name is requested, so only the first entry is read. A null result
				// means the attribute is unknown and gives -1.
				return nvsList[0].ve.type;
			} else {
				dLog.prn(2, "getProcessAttributeType(): Completed");
				return -1;
			}

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					10075, ex);
			dLog.prnEx(sof, "getProcessAttributeType(): " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Retrieves the value(s) of one or more data set (UDA) variables while this
	 * case data being operated on is associated with this execution context.
	 *
	 * @param udaName
	 *            Names of the attributes.
	 *
	 * @return dsElements Values of the attributes.
	 */
	public NameValueStruct[] getProcessDataSetElements(String[] udaName) throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getProcessDataSetElements( udaName )");

		return processInstance.getProcessDataSetElements(udaName);
	}

	/**
	 * Gets all name-value pairs of the process attribute data set (UDA data
	 * set).
	 *
	 * @return An array of all name-value pairs of the process attribute data
	 *         set (UDA data set).
	 */
	public AVLElement[] getAllProcessAttributes() throws Exception {

		return processInstance.getAllProcessDataSetElements(null);
	}

	/**
	 * Set/overwrite a value in the case data set.
	 *
	 * @param name
	 *            name of the attribute.
	 *
	 * @param value
	 *            value of the attribute to be set.
	 */
	public void setProcessAttribute(String name, String value) throws Exception {

		dLog.prn(2, "setProcessAttribute(" + name + ", " + value
				+ "): Started");
		try {

			// Every failure in this block, including the validation errors, is rewrapped as 10050
			// with the original as cause.
			if (name == null || name.trim().length() == 0) {
				throw new ModelException(19508);
			}

			if (value == null) {
				throw new ModelException(19508);
			}

			else if ((name.length() > 64)) {
				ModelException sof = new ModelException(18043);
				sof.setParam(0, "ibpm18043.param.4");
				sof.setParam(1, name);
				sof.setParam(2, Integer.toString(64));

				dLog.prnEx(sof, "setProcessAttribute(): ");
				throw sof;
			}
			processInstance.setOneProcessDataSetElement(name, value);
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(10050, ex);

			dLog.prnEx(sof, "setProcessAttribute(): ");
			throw sof;
		}

		dLog.prn(2, "setProcessAttribute(): Completed");
	}

	/**
	 * Set/overwrite a value of the case data variable associated with this case
	 * data being operated on. The attribute is identified by a global
	 * identifier.
	 *
	 * @param id
	 *            identifier of the data set element whose value to be set.
	 *
	 * @param value
	 *            value to be set.
	 */
	public void setProcessAttributeByIdentifier(String id, String value)
			throws Exception {

		dLog.prn(2, "setProcessAttributeByIdentifier(" + id + ", "
				+ value + "): Started");
		try {
			// As in setProcessAttribute, validation errors arrive as 10050 with the original as
			// cause. The identifier limit is 32 characters.
			if (id == null || id.trim().length() == 0) {
				throw new ModelException(19508);
			}

			if (value == null) {
				throw new ModelException(19508);
			}

			else if ((id.length() > 32)) {
				ModelException sof = new ModelException(18043);
				sof.setParam(0, "ibpm18043.param.36");
				sof.setParam(1, id);
				sof.setParam(2, Integer.toString(32));

				dLog.prnEx(sof, "setProcessAttributeByIdentifier(): ");
				throw sof;
			}

			ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
			processInstance.setOneProcessDataSetElementById(id, value);
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(10050, ex);

			dLog.prnEx(sof, "setProcessAttributeByIdentifier(): "
					+ sof.getMessage());
			throw sof;
		}

		dLog.prn(2, "setProcessAttributeByIdentifier(): Completed");
	}


	/**
	 * Returns an array of all attributes/data set variables of the case that is
	 * enacted using this execution context.
	 *
	 * @return casedataNames Names of the attributes.
	 */
	public String[] getAllAttributeNames() throws Exception {

		dLog.prn(2, "getAllAttributeNames(): Started");
		try {

			ProcessInstanceStruct procInstStruct = processInstance
					.getAllDetails(null);
			// Names are decoded from the raw data set bytes of the process details, in the order
			// returned by NameValueSet.getAll.
			NameValueSet nv = NameValueSet
					.convertFromByteArray(procInstStruct.dataSet.value);
			NameValueStruct[] nvs = nv.getAll();
			String[] names = new String[nvs.length];
			for (int i = 0; i < nvs.length; i++) {
				names[i] = nvs[i].name;
			}
			dLog.prn(2, "getAllAttributeNames(): Completed");
			return names;

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					10075, ex);
			dLog.prnEx(sof, "getAllAttributeNames(): ");
			throw sof;
		}

	}

	/**
	 * Returns the name of the process initiator of this case.
	 *
	 * @return Name of the process initiator.
	 */
	public String getProcessInitiator() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getProcessInitiator()");

		return processInstance.getProcessInitiator();
	}

	/**
	 * Returns the file name of a particular attachment.
	 *
	 * @param attachmentName
	 *            Identifier of the attachment whose file name has to be
	 *            returned.
	 *
	 * @return file name with the absolute path
	 */
	public String getAttachment(String attachmentName) throws Exception {

		dLog.prn(2, "getAttachment(" + attachmentName + "): Started");

		if (attachmentName == null) {
			throw new ModelException(19508);
		}

		try {

			String attachment = null;
			NameValueStruct[] nvsList = processInstance.getAttachments(null);
			// The match is exact and case-sensitive, and the first match wins.
			if (nvsList != null) {
				for (int i = 0; i < nvsList.length; i++) {
					if ((nvsList[i].name).equals(attachmentName)) {
						attachment = (nvsList[i].ve.value);
						break;
					}
				}
			}

			// A missing name raises 18309, which the catch below rewraps as 10025 with it as
			// cause.
			if (attachment == null) {
				ServerOperationFailed sof = new ServerOperationFailed(18309,
						attachmentName);
				throw sof;
			}

			dLog.prn(2, "getAttachment(): Completed");
			return attachment;

		} catch (Exception ex) {

			ServerOperationFailed sof = new ServerOperationFailed(10025, ex);
			dLog.prnEx(sof, "getAttachment(): ");
			throw sof;
		}

	}

	/**
	 * Returns all attachment names(not the path) of the attachments belonging
	 * to the case.
	 *
	 * @return array of attachment names(not the path).
	 */
	public String[] getAllAttachmentNames() throws Exception {

		dLog.prn(2, "getAllAttachmentNames(): Started");
		try {

			String[] attachmentNames = null;
			NameValueStruct[] nvsList = processInstance.getAttachments(null);
			// Returns null, not an empty array, when the case has no attachments.
			if (nvsList != null) {
				attachmentNames = new String[nvsList.length];
				for (int i = 0; i < nvsList.length; i++) {
					attachmentNames[i] = (nvsList[i].name);
				}
			}

			dLog.prn(2, "getAllAttachmentNames(): Completed");
			return attachmentNames;

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(10025, ex);
			dLog.prnEx(sof, "getAllAttachmentNames(): ");
			throw sof;
		}

	}

	/**
	 * Binds the file and the attachment name and adds it to the list of file
	 * attachments already existing for the particular case.
	 *
	 * @param attachName
	 *            Name of the attachment to be added.
	 *
	 * @param fileName
	 *            Name of the file to be added as an attachment to the case and
	 *            must contain the absolute path.
	 */
	public void addAttachment(String attachName, String fileName)
			throws Exception {

		dLog.prn(2, "addAttachment(" + attachName + ", " + fileName
				+ "): Started");

		if (attachName == null || fileName == null) {
			ModelException sof = new ModelException(19508);
			throw sof;
		} else if (attachName.length() > 64) {
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.20");
			sof.setParam(1, attachName);
			sof.setParam(2, Integer.toString(64));
			dLog.prnEx(sof, "addAttachment(): ");
			throw sof;
		} else if (fileName.length() > 256) {
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.21");
			sof.setParam(1, fileName);
			sof.setParam(2, Integer.toString(256));
			dLog.prnEx(sof, "addAttachment(): ");
			throw sof;
		}

		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		processInstance.addAttachment(attachName, fileName, null);

		dLog.prn(2, "addAttachment(): Completed");
	}

	/**
	 * Deletes the file-attachment associated with the attachName passed.
	 *
	 * @param attachName
	 *            Name of the attachment to be deleted.
	 */
	public void deleteAttachment(String attachName) throws Exception {

		dLog.prn(2, "deleteAttachment(" + attachName
				+ "): Started");
		if (attachName == null) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "deleteAttachment(): ");
			throw sof;
		} else {
			ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
			processInstance.deleteAttachment(attachName, null);
		}

		dLog.prn(2, "deleteAttachment(): Completed");
	}

	/**
	 * Returns the names of all group or user members of the specified group
	 * name.
	 *
	 * @param groupName
	 *            The name of the group whose members need to be resolved.
	 *
	 * @return The names of all members.
	 */
	public String[] getGroupMembers(String groupName) throws Exception {

		dLog.prn(2, "getGroupMembers(" + groupName + "): Started");
		if (groupName == null) {
				throw new ModelException(19508);
		}
		
		// A null group name is rejected with 19508.
		dLog.prn(2, "getGroupMembers(): Completed");
		return processInstance.getMembers(groupName);

	}

	/**
	 * Returns the id of the current activity instance.
	 *
	 * @return activity id of the current activity instance.
	 */
	public long getCurrentActivityId() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getCurrentActivityId()");

		return activityInstanceId;
	}

	/**
	 * Returns the user names of the user who is currently involved in this
	 * activity instance.
	 *
	 * @return array of user names of the activity assignees.
	 */
	public String[] getActivityAssignees() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getActivityAssignees()");

		return processInstance.getActivityAssignees(activityInstanceId);
	}

	/**
	 * Sets the assignees of the current activity. Overwrites any previously
	 * available assignees.
	 *
	 * @param assignees
	 *            An array of user names, who will assume the role of
	 *            activity-assignees.
	 *
	 * @return void
	 */
	public void setActivityAssignees(String[] assignees) throws Exception {

		dLog.prn(2, "setActivityAssignees(): Started");
		if (assignees == null) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "setActivityAssignees(): ");
			throw sof;
		}
		for (int j = 0; j < assignees.length; j++) {
			// Same rules as for owners, except that names are trimmed for the empty test, so "  "
			// is rejected.
			if (assignees[j] == null || assignees[j].length() > 200 || assignees[j].indexOf(',') != -1
					|| assignees[j].trim().length() == 0) {
				ModelException sof = new ModelException(19508);
				dLog.prnEx(sof, "setActivityAssignees(): ");
				throw sof;
			}
		}

		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		// The ignoreProcessOwners flag comes from setIgnoreProcessOwnerFlag and is false by
		// default.
		processInstance.setActivityInterSctionAssignees(activityInstanceId,
				assignees, ignoreProcessOwners);

		dLog.prn(2, "setActivityAssignees(): Completed");
	}
	/** Documents of the process XML attributes handed out by reference, by attribute name. */
	private Hashtable xmlAttributeDocuments = new Hashtable();

	/** BREAK or CONTINUE, as a Java action of the activity decided for the loops through it. */
	private String loopDecision = null;

	public static final String LOOP_BREAK = "BREAK";
	public static final String LOOP_CONTINUE = "CONTINUE";

	/**
	 * The document of the process XML attribute; every call for the attribute returns the same
	 * document.
	 */
	public Document getProcessXMLAttributeDocumentInternal(String attributeName) throws ModelException {
		Document doc = (Document) xmlAttributeDocuments.get(attributeName);
		if (doc == null) {
			doc = getProcessXMLAttributeDocument(attributeName);
			xmlAttributeDocuments.put(attributeName, doc);
		}
		return doc;
	}

	public void setBreakLoop() throws Exception {
		loopDecision = LOOP_BREAK;
	}

	public void setContinueLoop() throws Exception {
		loopDecision = LOOP_CONTINUE;
	}

	/** The loop decision made by setBreakLoop or setContinueLoop, null if none. */
	public String getLoopDecision() {
		return loopDecision;
	}

	public IflowEnumeration getProcessHistory(int[] types) throws Exception {
		return history(types, -1);
	}

	public IflowEnumeration getActivityHistory(int[] types) throws Exception {
		return history(types, activityInstanceId);
	}

	/** The history events of the process (of one activity unless -1) of the given event codes. */
	private IflowEnumeration history(int[] types, long consumerId) throws Exception {
		DbService dbs = LookupService.getDbService();
		final Vector events = new Vector();
		try {
			HistoryStruct[] hs = dbs.getProcessHistory(processInstance.getTWFElementId());
			for (int i = 0; hs != null && i < hs.length; i++) {
				boolean wanted = consumerId == -1 || hs[i].consumerId == consumerId;
				boolean typed = false;
				for (int t = 0; types != null && t < types.length; t++)
					typed |= hs[i].eventCode == types[t];
				if (wanted && typed)
					events.addElement(new IflowStringStructure(hs[i].responsible, hs[i].eventType));
			}
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		return new IflowEnumeration() {
			private int next = 0;

			public boolean hasMoreElements() {
				return next < events.size();
			}

			public Object nextElement() {
				if (next >= events.size())
					throw new java.util.NoSuchElementException();
				return events.elementAt(next++);
			}

			public Hashtable[] getPreviousBatch(long endId, int howMany) {
				int from = Math.max(0, (int) endId - howMany);
				Hashtable[] batch = new Hashtable[Math.max(0, Math.min((int) endId, events.size()) - from)];
				for (int i = 0; i < batch.length; i++) {
					IflowStringStructure e = (IflowStringStructure) events.elementAt(from + i);
					batch[i] = new Hashtable();
					batch[i].put(e.getName() == null ? "" : e.getName(), e.getValue() == null ? "" : e.getValue());
				}
				return batch;
			}
		};
	}

	/** The value of the process attribute in its external form (complex data types named by their schemas). */
	public String getExternalizedProcessAttribute(String processAttributeName) throws Exception {
		NameValueStruct[] values = processInstance.getProcessDataSetElements(new String[] { processAttributeName });
		if (values.length == 0)
			return null;
		String root = ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("", getApplicationId()).getAbsolutePath();
		com.belnonex.iflow.model.util.XPathGenerator gen = new com.belnonex.iflow.model.util.XPathGenerator();
		gen.loadSchemas(ComplexUDAHelper.getSchemaLocation(root));
		synchronized (com.belnonex.iflow.common.SystemEnvironment.class) {
			com.belnonex.iflow.common.SystemEnvironment.vApplicationRoot = root;
			return ComplexUDAHelper.externalizeUdaValue(values[0].id, values[0].ve.complexDataTypeName, values[0].ve.value,
					ComplexUDAHelper.getShortNameCacheForApplication(getApplicationId()), gen);
		}
	}

	/** Appends the external form of the process attribute (all of them for null) under the node. */
	public void getExternalizedProcessAttribute(String processAttributeName, Node path) throws Exception {
		NameValueStruct[] all = processAttributeName == null ? processInstance.getAllDataSetElements()
				: new NameValueStruct[] { new NameValueStruct(processAttributeName, null, 1) };
		Document doc = path.getNodeType() == Node.DOCUMENT_NODE ? (Document) path : path.getOwnerDocument();
		for (int i = 0; i < all.length; i++) {
			String value = getExternalizedProcessAttribute(all[i].name);
			if (value == null)
				continue;
			Element e = doc.createElement(all[i].name);
			try {
				e.appendChild(doc.importNode(DOMUtils.convertStringToDocument(value).getDocumentElement(), true));
			} catch (Exception notXml) {
				e.appendChild(doc.createTextNode(value));
			}
			path.appendChild(e);
		}
	}

	/*
	 * XData view of the process attributes: the first step of an xpath names the attribute, the
	 * rest selects inside its XML value. Changes are written back to the data set.
	 */

	public String getValue(String xpath) throws ModelException {
		XPathElement[] paths = xdataPath(xpath);
		return XDataHelper.getXmlValue(paths, xpath, xdataItem(xdataItems(), paths));
	}

	public XData getXData(String xpath) throws ModelException {
		XPathElement[] paths = xdataPath(xpath);
		for (int i = 0; i < paths.length; i++)
			if (paths[i].attribute)
				throw new ModelException(38058);
		return new XDataImpl(xpath, new XDataImpl("", null) {
			public String getValue(String path) throws ModelException { return ServerEnactmentContextImpl.this.getValue(path); }
			public void setValue(String path, String value) throws ModelException { ServerEnactmentContextImpl.this.setValue(path, value); }
			public void copy(String path, XData source) throws ModelException { ServerEnactmentContextImpl.this.copy(path, source); }
			public void remove(String path) throws ModelException { ServerEnactmentContextImpl.this.remove(path); }
			public int count(String path) throws ModelException { return ServerEnactmentContextImpl.this.count(path); }
		});
	}

	public void setValue(String xpath, String value) throws ModelException {
		changeXData(xpath, 1, value, null);
	}

	public void copy(String xpath, XData source) throws ModelException {
		changeXData(xpath, 2, null, source);
	}

	public void remove(String xpath) throws ModelException {
		changeXData(xpath, 3, null, null);
	}

	public int count(String xpath) throws ModelException {
		XPathElement[] paths = xdataPath(xpath);
		NameValueStruct nv = xdataItem(xdataItems(), paths);
		return XDataHelper.getElementCount(paths, XDataHelper.convertUdaValueToDoc(nv.id, nv.ve.value));
	}

	private static XPathElement[] xdataPath(String xpath) throws ModelException {
		if (xpath == null || xpath.trim().length() == 0)
			throw new ModelException(19508);
		return XDataHelper.parseXPath(xpath);
	}

	private NameValueStruct[] xdataItems() throws ModelException {
		try {
			return processInstance.getAllDataSetElements();
		} catch (ServerOperationFailed e) {
			throw new ModelException(18239, e);
		}
	}

	private static NameValueStruct xdataItem(NameValueStruct[] nvs, XPathElement[] paths) throws ModelException {
		for (int i = 0; i < nvs.length; i++)
			if (nvs[i].name.equals(paths[0].name))
				return nvs[i];
		throw new ModelException(18317L, paths[0].name);
	}

	/** Sets (1), copies into (2) or removes (3) the element at xpath and writes the attribute back. */
	private void changeXData(String xpath, int operation, String value, XData source) throws ModelException {
		XPathElement[] paths = xdataPath(xpath);
		NameValueStruct[] nvs = xdataItems();
		NameValueStruct nv = xdataItem(nvs, paths);
		if (operation == 1) {
			XDataHelper.setXmlValue(paths, value, xpath, nv);
		} else if (operation == 2) {
			XPathElement[] sourcePaths = xdataPath(((XDataInternal) source).getXPath());
			XDataHelper.copyXml(paths, sourcePaths, xdataItem(nvs, sourcePaths), xpath, nv);
		} else {
			XDataHelper.removeXml(paths, xpath, nv);
		}
		try {
			XDataHelper.setValueAsString(nv);
			processInstance.setProcessDataSetElements(new NameValueStruct[] { nv }, null);
		} catch (Exception e) {
			throw new ModelException(18239, e);
		}
	}

	/**
	 * Keeps one of the assignees of the current activity, chosen at random, and drops the others.
	 */
	public void selectRandomAssignee() throws Exception {
		String[] assignees = getActivityAssignees();
		if (assignees != null && assignees.length > 1) {
			keepAssignees(new String[] { assignees[new java.util.Random().nextInt(assignees.length)] });
		}
	}

	/**
	 * Removes the users from the assignees of the current activity; process owners stay.
	 */
	public void eliminateUsersFromActivityAssignees(String[] users) throws Exception {
		String[] assignees = getActivityAssignees();
		String[] owners = processInstance.getOwners();
		Vector keep = new Vector();
		for (int i = 0; assignees != null && i < assignees.length; i++) {
			boolean drop = false;
			for (int j = 0; users != null && j < users.length; j++)
				drop |= assignees[i].equalsIgnoreCase(users[j]);
			for (int j = 0; drop && j < owners.length; j++)
				drop &= !assignees[i].equalsIgnoreCase(owners[j]);
			if (!drop)
				keep.addElement(assignees[i]);
		}
		if (assignees != null && keep.size() < assignees.length) {
			String[] remaining = new String[keep.size()];
			keep.copyInto(remaining);
			keepAssignees(remaining);
		}
	}

	/**
	 * Makes the given users the assignees of the current activity; if any remain, its work items go
	 * to them.
	 */
	private void keepAssignees(String[] assignees) throws Exception {
		setActivityAssignees(assignees);
		if (assignees.length > 0) {
			StringBuffer names = new StringBuffer(assignees[0]);
			for (int i = 1; i < assignees.length; i++)
				names.append(',').append(assignees[i]);
			processInstance.escalateActivity(activityInstanceId, names.toString());
		}
	}

	/**
	 * Escalates the current activity to the assignees given as a parameter.
	 * The activity must be in state 3, otherwise an exception is thrown.
	 *
	 * @param assignees
	 *            the users who will assume the role of activity-assignees.
	 *
	 * @return void
	 */
	public void escalateActivity(String assignees) throws Exception {
		dLog.prn(2, "escalateActivity(" + assignees
				+ "): Started");
		
		if (assignees == null || assignees.trim().length() == 0) {
			ModelException mie = new ModelException(19508);
			Log.println(0,
					"ServerEnactmentContextImpl.escalateActivity: " + mie);
			dLog.prnEx(mie, "escalateActivity(): ");
			throw mie;
		}
		// Escalation requires state 3. Input and state are both checked before the application
		// state.
		ActivityInstanceStruct ais = processInstance.getActivityInstance(activityInstanceId);
		if (ais.getState() != 3) {
			ServerOperationFailed sof = new ServerOperationFailed(10609);
			sof.setParam(0, activityInstanceId);
			sof.setParam(1, "ibpm10609.param.1");
			dLog.prnEx(sof, "escalateActivity(): ");
			throw sof;
		}
		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		processInstance.escalateActivity(activityInstanceId, assignees);

		dLog.prn(2, "escalateActivity(): Completed");
	}

	/**
	 * Returns the name of the current activity instance.
	 *
	 * @return name of the current activity instance.
	 */
	public String getActivityName() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getActivityName()");

		return processInstance.getActivityName(activityInstanceId);
	}

	/**
	 * Returns the process definition id from which the current process instance
	 * is instantiated.
	 *
	 * @return process definition id.
	 */
	public String getProcessDefinitionId() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getProcessDefinitionId()");

		return Long.toString(processInstance.getProcessDefinitionId());
	}

	/**
	 * Returns the process definition name from which the current process
	 * instance is instantiated.
	 *
	 * @return process definition name.
	 */
	public String getProcessDefinitionName() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getProcessDefinitionName()");

		return processInstance.getProcessDefinitionDetails().label;
	}

	/**
	 * Returns the application id to which the current process instance belongs
	 * to.
	 *
	 * @return application id.
	 */
	public String getApplicationId() throws ServerOperationFailed {

		if (dLog.TRACE_INF)
			dLog.prn("getProcessDefinitionName()");

		// The id is cached after the first lookup. This path reads the container id from the
		// process definition, not from the applicationContainerId field.
		if (this.applicationId == null) {
			long applicationContainerId = processInstance.getProcessDefinitionDetails().applicationContainerId;
			this.applicationId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(applicationContainerId);
		}
		return this.applicationId;
	}

	/**
	 * Returns the choices available in an activity.
	 *
	 * @return array of Strings of choices available in an activity.
	 */
	public String[] getChoices() throws Exception {

		dLog.prn(2, "getChoices(): Started");
		if (dLog.TRACE_INF)
			dLog.prn("getChoices()");

		try {
			ArrowInstanceStruct[] ais = processInstance
					.getChoiceArrowInstances(activityInstanceId, null);
			String[] choices = null;

			// A null arrow list raises 10015, which the catch below wraps again as 10015.
			if (ais == null) {
				ServerOperationFailed sof = new ServerOperationFailed(10015);
				sof.setParam(0, activityInstanceId);
				dLog.prnEx(sof, "getChoices(): ");
				throw sof;
			} else {
				choices = new String[ais.length];
				for (int i = 0; i < ais.length; i++)
					choices[i] = ais[i].label;
			}

			dLog.prn(2, "getChoices(): Completed");
			return choices;

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(10015, ex);
			dLog.prnEx(sof, "getChoices(): ");
			throw sof;
		}
	}

	/**
	 * Sends email to the list of recipients contained in the name/email address
	 * specified in the parameters to, cc and bcc.
	 *
	 * @param to
	 *            List of recipients in the TO list of fields separated by ','
	 *            or ';' e.g name1,name2 or name1;name2.
	 *
	 * @param from_NotUsed
	 *            Not used; the sender is taken from the tenant configuration.
	 *
	 * @param cc
	 *            Email Address of cc contents.
	 *
	 * @param bcc
	 *            Email Address of bcc contents.
	 *
	 * @param subject
	 *            Subject matter of the message.
	 *
	 * @param emailBody
	 *            Contents of the message.
	 *
	 * @return void
	 */
	public void sendEmail(String to, String from_NotUsed, String cc,
			String bcc, String subject, String emailBody) throws Exception {

		dLog.prn(2, "sendEmail(" + to + ", " + from_NotUsed + ", "
				+ cc + ", " + bcc + ", " + subject + ", " + emailBody
				+ "): Started");

		// Addresses are used literally, and body and subject are not evaluated.
		sendMailInternal(to, cc, bcc, subject, emailBody, "text/plain", false);

		dLog.prn(2, "sendEmail(): Completed");
	}

	/**
	 * Sends email to the list of recipients contained in the name/email address
	 * specified in the parameters to, cc and bcc.
	 *
	 * @param to
	 *            List of recipients in the TO list of fields separated by ','
	 *            or ';' e.g name1,name2 or name1;name2.
	 *
	 * @param from_NotUsed
	 *            Not used; the sender is taken from the tenant configuration.
	 *
	 * @param cc
	 *            Email Address of cc contents.
	 *
	 * @param bcc
	 *            Email Address of bcc contents.
	 *
	 * @param subject
	 *            Subject matter of the message.
	 *
	 * @param emailBody
	 *            Contents of the message.
	 *
	 * @param emailMimeType
	 *            Mime Type of the message
	 *
	 * @return void
	 */
	public void sendEmailwithMimeType(String to, String from_NotUsed,
			String cc, String bcc, String subject, String emailBody,
			String emailMimeType) throws Exception {

		dLog.prn(2, "sendEmailwithMimeType(" + to + ", "
				+ from_NotUsed + ", " + cc + ", " + bcc + ", " + subject + ", "
				+ emailBody + ", " + emailMimeType + "): Started");

		// Addresses are used literally, and body and subject are not evaluated.
		sendMailInternal(to, cc, bcc, subject, emailBody, emailMimeType, false);

		dLog.prn(2, "sendEmailwithMimeType(): Completed");
	}

	/**
	 * Sends email to the list of recipients contained in the name/email address
	 * specified in the parameters to, cc and bcc. The addresses are evaluated
	 * as scripts unless prefixed with 'C'.
	 *
	 * @param to
	 *            List of recipients in the TO list of fields separated by ','
	 *            or ';' e.g name1,name2 or name1;name2.
	 *
	 * @param from_NotUsed
	 *            Not used; the sender is taken from the tenant configuration.
	 *
	 * @param cc
	 *            Email Address of cc contents.
	 *
	 * @param bcc
	 *            Email Address of bcc contents.
	 *
	 * @param subject
	 *            Subject matter of the message.
	 *
	 * @param emailBody
	 *            Contents of the message.
	 *
	 * @param emailMimeType
	 *            Mime Type of the message
	 *
	 * @return void
	 */
	public void sendEmail(String to, String from_NotUsed, String cc,
			String bcc, String subject, String emailBody, String emailMimeType)
			throws Exception {

		dLog.prn(2, "sendEmail(" + to + ", " + from_NotUsed + ", "
				+ cc + ", " + bcc + ", " + subject + ", " + emailBody + ", "
				+ emailMimeType + "): Started");

		// Unlike the six-argument overload, this one evaluates every address entry. A literal
		// address must therefore carry the 'C' prefix.
		sendMailInternal(to, cc, bcc, subject, emailBody, emailMimeType, true);

		dLog.prn(2, "sendEmail(): Completed");
	}

	private void sendMailInternal(String to, String cc, String bcc,
			String subject, String emailBody, String emailMimeType,
			boolean evaluateAddresses) throws Exception {

		// to must be non-blank, and subject and body must be non-null. A null cc or bcc is wrapped
		// as a one-element array, which yields no address.
		if (to == null || to.trim().length() == 0 || subject == null
				|| emailBody == null) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "sendMailInternal(): ");
			throw sof;
		}

		EmailMessageStruct ems = new EmailMessageStruct();
		ems.setTo(new String[] { to });
		ems.setCc(new String[] { cc });
		ems.setBcc(new String[] { bcc });
		ems.setMimeType(emailMimeType);
		ems.setSubject(subject);
		ems.setBody(emailBody);

		sendMailInternal(ems, evaluateAddresses, false);
	}

	/**
	 * Sends a prepared message with addresses, mime type, body and subject all evaluated as
	 * scripts.
	 */
	public void sendEmail(EmailMessageStruct ems) throws Exception {

		if (ems == null) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "sendEmail(): ");
			throw sof;
		}
		// Both flags are true: everything in the struct is evaluated.
		sendMailInternal(ems, true, true);
	}

	/**
	 * Builds and sends one MIME message. With evaluateAddresses, every ';'-separated address entry
	 * goes through evaluateEmailAddresses. With evaluateOtherParams, the mime type, body and
	 * subject are also evaluated as scripts. Everything after the application-state check is
	 * wrapped as 19613; an exception from the state check itself propagates unchanged.
	 */
	private void sendMailInternal(EmailMessageStruct ems,
			boolean evaluateAddresses, boolean evaluateOtherParams)
			throws Exception {

		if (ems == null) {
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "sendMailInternal(): ");
			throw sof;
		}

		// The application state is checked before a mail session is obtained, so a blocked
		// application stops the mail before anything is built.
		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);

		try {

			// Obtain a Session Object
			EmailUtility emu = new EmailUtility();
			Session session = emu.getEmailSession();

			// Instantiate the javax.mail.Message and obtain the
			// javax.mail.Multipart message which holds all the body parts of the
			// email
			MimeMessage message = new MimeMessage(session);
			// Accept mimeType from the caller, if any, else default it
			String mimeType = ems.getMimeType();
			// The default is applied before script evaluation. With evaluateOtherParams,
			// "text/plain" itself is therefore passed to the evaluator.
			if (mimeType == null) {
				mimeType = "text/plain";
			}
			String body = ems.getBody();
			String subject = ems.getSubject();
			String from = ems.getFrom();

			if (evaluateOtherParams) {
				mimeType = evaluateScript(mimeType, "JS for Email");
				body = evaluateScript(body, "JS for Email");
				subject = evaluateScript(subject, "JS for Email");
			}

			Multipart mp = new MimeMultipart();
			// The text is always the first body part. A mime type of "text/html" becomes the
			// content type "text/html; charset="UTF-8"".
			MimeBodyPart textPart = new MimeBodyPart();

			// Body and subject are sent as UTF-8
			textPart.setContent(body, mimeType + "; charset=\"UTF-8\"");
			mp.addBodyPart(textPart);
			message.setSubject(subject, "UTF-8");

			// Determine the 'FROM' field
			InternetAddress fromAddress = null;
			// An explicit sender is resolved like a recipient list, and only the first resulting
			// address is used. Otherwise the tenant's server address is the sender. The
			// String-based overloads never set a sender, so they always use the tenant address.
			if (from != null && from.length() != 0) {
				fromAddress = splitReceiversAndEvaluateScript(from,
						evaluateAddresses)[0];
			} else {
				from = TenantEnvironment.getServerEmailAddress(tenantId);
				fromAddress = new InternetAddress(from);
			}
			message.setFrom(fromAddress);

			// Set the TO aka. recipients
			InternetAddress[] toAddresses = splitReceiversAndEvaluateScript(
					ems.getTo(), evaluateAddresses);
			// A null or empty list yields an empty array, which leaves that header off the
			// message.
			message.setRecipients(Message.RecipientType.TO, toAddresses);

			// Set the CC
			InternetAddress[] ccAddresses = splitReceiversAndEvaluateScript(
					ems.getCc(), evaluateAddresses);
			message.setRecipients(Message.RecipientType.CC, ccAddresses);

			// Set the BCC
			InternetAddress[] bccAddresses = splitReceiversAndEvaluateScript(
					ems.getBcc(), evaluateAddresses);
			message.setRecipients(Message.RecipientType.BCC, bccAddresses);

			// Add the file attachment to the multipart object so that it can be
			// sent with the message
			if (ems != null && ems.hasAttachments()) {
				String[] fileAtts = ems.getFileAttachments();
				String[] procAttsByName = ems.getProcessAttachmentsByName();
				String[] procAttsByPath = ems.getProcessAttachmentsByPath();

				// Resolve any JS
				fileAtts = resolveJSExpForAttachments(fileAtts);
				procAttsByName = resolveJSExpForAttachments(procAttsByName);
				procAttsByPath = resolveJSExpForAttachments(procAttsByPath);

				// Plain file attachments are added before any process attachments.
				addAttachmentToEmailMsg(mp, fileAtts);

				// Should process attachments be resolved ?
				if ((procAttsByName != null) && (procAttsByName.length > 0)
						|| (procAttsByPath != null)
						&& (procAttsByPath.length > 0)) {
					// Case attachments are collected only when at least one name or path wildcard
					// is given. Each case attachment path is normalised to '/', so path wildcards
					// are matched against forward-slash paths.
					String[] panames = new String[0];
					String[] papaths = new String[0];
					Hashtable toBeAddedAttsHash = new Hashtable();
					// Returns null when the case has no attachments, so papaths then stays empty.
					panames = getAllAttachmentNames();
					if (panames != null) {
						papaths = new String[panames.length];
						for (int i = 0; i < panames.length; i++) {
							papaths[i] = getAttachment(panames[i]).replace(
									'\\', '/');
						}
					}

					// For each att. name check for match from the list of
					// attribute wildcards
					if ((panames != null) && (panames.length > 0)
							&& (procAttsByName != null)
							&& procAttsByName.length > 0) {
						for (int i = 0; i < panames.length; i++) {
							String name = panames[i];
							for (int j = 0; j < procAttsByName.length; j++) {
								String wc = procAttsByName[j];
								// Null or empty wildcards are ignored, and the first matching
								// wildcard is enough.
								if (wc != null && wc.length() != 0
										&& ems.wildcardMatch(name, wc)) {
									// Matched; keyed by name so each
									// attachment is added only once
									toBeAddedAttsHash.put(panames[i], papaths[i]);
									break;
								}
							}
						}
					}
					// For each att. paths check for match from the list of path
					// wildcards
					if ((papaths != null) && (papaths.length > 0)
							&& (procAttsByPath != null)
							&& procAttsByPath.length > 0) {
						for (int i = 0; i < papaths.length; i++) {
							String path = papaths[i].replace('\\', '/');
							for (int j = 0; j < procAttsByPath.length; j++) {
								String wc = procAttsByPath[j];
								if (wc != null && wc.length() != 0
										&& ems.wildcardMatch(path, wc)) {
									// Matched; keyed by name so each
									// attachment is added only once
									toBeAddedAttsHash.put(panames[i], papaths[i]);
									break;
								}
							}
						}
					}

					// The Hashtable is keyed by attachment name. An attachment that matches both a
					// name and a path wildcard is therefore attached once. The enumeration order
					// is unspecified, so the order of case attachments in the mail is not fixed.
					Enumeration en = toBeAddedAttsHash.keys();
					String[] patts = new String[toBeAddedAttsHash.size()];
					int i = 0;
					while (en.hasMoreElements()) {
						String key = (String) en.nextElement();
						patts[i] = (String) toBeAddedAttsHash.get(key);
						i++;
					}

					addAttachmentToEmailMsg(mp, patts);
				}
			}

			// Add the multipart object to the body parts of the message
			message.setContent(mp);

			// Now send the message
			emu.send(message);

		} catch (Exception ex) {
			dLog.prnEx(ex, "sendMailInternal():");
			ServerOperationFailed sof = new ServerOperationFailed(19613, ex);
			dLog.prnEx(sof, "sendMailInternal(): ");
			throw sof;
		}
	}

	/**
	 * Every non-blank entry is passed to the script evaluator, not only entries that look like
	 * expressions. Results are written back into the given array, which is also returned. Null or
	 * blank entries stay as they are.
	 */
	private String[] resolveJSExpForAttachments(String[] list) throws Exception {
		if (list == null || list.length == 0) {
			return list;
		}

		for (int i = 0; i < list.length; i++) {
			String exp = list[i];
			if (exp == null || exp.trim().length() == 0) {
				continue; // leave it alone
			}
			// likely a JS expression
			// Resolve
			String result = evaluateScript(exp, "JS for Email");
			// Update the element in the list
			list[i] = result;
		}
		return list;
	}

	/**
	 * Accepts the file list and attaches the files to the MultiPart message
	 */
	private void addAttachmentToEmailMsg(Multipart mp, String[] fList)
			throws Exception {
		// A null or empty list does nothing, and null or empty entries are skipped one by one.
		if (mp == null || fList == null || fList.length == 0) {
			return; // nothing to attach
		}

		// The mapping is read once per call and used both for the DMS check and for choosing
		// WebDAV.
		Hashtable dmsRootMapping = SystemEnvironment.getDmsRootDirectoriesMapping(this.tenantId);

		for (int i = 0; i < fList.length; i++) {
			String file = fList[i];
			if (file == null || file.length() == 0) {
				// No File?
				continue; // not much you can do - so move on
			}
			//resolve DMS file path
			file = resolveDMSFilePath(file);
			
			dLog.prn(2,
					"addAttachmentToEmailMsg : "+file);
			// When the environment flag disallows non-DMS files, one entry outside every DMS root
			// aborts the whole mail with 18417. The caller wraps this as 19613.
			if(!BaseSystemEnvironment.vAllowNonDMSFileAttachmentsInEmailAction) {
				//only allow files from dms
				if(!isDMSFilePath(dmsRootMapping, file)) {
					ServerOperationFailed sof = new ServerOperationFailed(18417);
					sof.setParam(0, file);
					throw sof;
				}
			}
			

			// Now we have the file we wish to attach to the multipart one piece
			// at a time
			MimeBodyPart attachFilePart = new MimeBodyPart();
			// The prefix test is case-insensitive and also covers "https". URLs under a DMS root
			// are fetched through WebDAV with the tenant's credentials; other URLs are opened
			// directly.
			if (file.toLowerCase().startsWith("http")) {
				// This is a URL

				// check if DMS directory path, if yes get the file from webdav
				boolean useWebDAV = false;
				Enumeration en = dmsRootMapping.keys();
				while (en.hasMoreElements()) {
					String key = (String) en.nextElement();
					String dmsDir = (String) dmsRootMapping.get(key);
					if (isUnderDirectory(file, dmsDir)) {
						useWebDAV = true;
						break;
					}
				}

				InputStream is = null;
				if (useWebDAV) {
					WebdavResource wr = getWebdavResource(file);
					is = wr.getMethodData();
				} else {
					URL url = new URL(file);
					is = url.openStream();
				}

				// Set the file-name of this attachment
				String name = file.substring(file.lastIndexOf("/") + 1);
				byte[] theBytes = is.readAllBytes();
				attachFilePart
						.setDataHandler(new DataHandler(new ByteArrayDataSource(
								theBytes, "application/octet-stream")));
				// set the file name
				attachFilePart.setFileName(MimeUtility.encodeWord(name, "UTF-8",
						"B"));
			} else {
				// Local files are read through a FileDataSource, and the attachment name is the
				// file's base name, also encoded as UTF-8.
				FileDataSource fds = new FileDataSource(file);
				attachFilePart.setDataHandler(new DataHandler(fds));

				// Set the file-name of this attachment
				attachFilePart.setFileName(MimeUtility.encodeWord(fds.getName(),
						"UTF-8", "B"));
			}

			// Add this attachment to the Multipart object
			mp.addBodyPart(attachFilePart);
		}
	}

	private boolean isDMSFilePath(Hashtable dmsRootMapping, String filePath) throws ModelException {
		if(filePath == null || filePath.length()==0) {
			return false;
		}
		// Backslashes are normalised first so that "a\..\b" is caught by the same checks. Only a
		// whole ".." segment is rejected; names like "..a" or "a..b" pass. A rejected path throws
		// 19508 with the path as a parameter instead of returning false.
		filePath = filePath.replace('\\','/');

		// reject paths that climb out of a directory
		if(filePath.indexOf("/../")!=-1 || filePath.equals("..")
				|| filePath.startsWith("../") || filePath.endsWith("/..")) {
			
			ModelException me = new ModelException(19508);
			me.setParam(0, "ibpm19508.param.7");
			me.setParam(1, filePath);
			Log
					.println(
							0,
							"ServerEnactmentContextImpl.isDMSFilePath: "
							+me);
			throw me;
		}

		// The first root that contains the path decides. An empty mapping always gives false.
		Enumeration en = dmsRootMapping.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String dmsDir = (String) dmsRootMapping.get(key);
			dLog.prn(2,
					"isDMSFilePath : DMS roor : "+dmsDir);
			if (isUnderDirectory(filePath, dmsDir)) {
				dLog.prn(2,
						"isDMSFilePath : "+filePath+" : true");
				return true;
			}
		}
		dLog.prn(2,
				"isDMSFilePath : "+filePath+" : false");
		return false;
	}

	private boolean isUnderDirectory(String filePath, String dir) {
		if (dir == null) {
			return false;
		}
		dir = dir.replace('\\', '/');
		// A root that ends in '/' is matched by plain prefix. Otherwise the path must equal the
		// root or continue with '/': root "/dms/a" accepts "/dms/a" and "/dms/a/x" but not
		// "/dms/ab". An empty root string matches every path.
		if (dir.length() == 0 || dir.endsWith("/")) {
			return filePath.startsWith(dir);
		}
		return filePath.equals(dir) || filePath.startsWith(dir + "/");
	}


	private WebdavResource getWebdavResource(String path)
			throws DmsOperationFailed {
		WebdavResource res = null;

		// Change path before starting the session
		path = DmsSessionHelper.changeBkSlashToFwd(path);

		try {
			HttpURL hUrl = null;

			// The scheme test ignores case. For https the trust store is set as a system property,
			// which applies to the whole JVM rather than this connection alone. Any failure in
			// this block becomes 21901 carrying the path and the user name.
			if (path.toUpperCase().startsWith("HTTP://")) {
				hUrl = new HttpURL(path);
			} else if (path.toUpperCase().startsWith("HTTPS://")) {
				hUrl = new HttpsURL(path);
				System.setProperty("javax.net.ssl.trustStore",
						TenantEnvironment.getWebDAVKeyStore(this.tenantId));
			}

			hUrl.setUserinfo(TenantEnvironment.getWebDAVRepositoryUserName(this.tenantId),
					TenantEnvironment.getWebDAVRepositoryPassword(this.tenantId));
			res = new WebdavResource(hUrl);

		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(21901, e);
			dof.setParam(0, path);
			dof.setParam(1, TenantEnvironment.getWebDAVRepositoryUserName(this.tenantId));
			throw dof;
		}
		return res;
	}

	private String resolveDMSFilePath(String filePath) throws Exception
	{
		if(filePath==null || filePath.length()==0) {
			return filePath;
		}
		String parentDir = "";
		String px = "dms://";
		Hashtable dmsRootMapping = SystemEnvironment.getDmsRootDirectoriesMapping(this.tenantId);
		// Backslashes become '/' and surrounding blanks are trimmed before any prefix test. A path
		// written with backslashes is therefore recognised the same way as one written with
		// forward slashes.
		filePath = filePath.replace('\\','/').trim();

		// dms:// paths are resolved against the DMS root directory mapping
		if (filePath.startsWith(px))
		{
			String dmsDirName = filePath.substring(px.length(), filePath.indexOf("/", px.length()));
			filePath = filePath.substring(filePath.indexOf("/", px.length())+1);
			parentDir = (String) dmsRootMapping.get(dmsDirName);
			parentDir = parentDir.replace('\\','/');

			//append '/' if required
			if(!parentDir.endsWith("/"))
				parentDir = parentDir+"/";

			//remove parent dir
			filePath = filePath.substring(filePath.indexOf("/")+1);
			
			//remove 'leading' slashes if required
			if(filePath.startsWith("/")) {
				filePath = filePath.substring(1);
			}
			
			//build up actual path
			filePath = parentDir + filePath;
		} else
		{
			if (!filePath.startsWith("/") && !filePath.toLowerCase().startsWith("http") && filePath.indexOf(":", 1) == -1)
			{   
				File f = getApplicationResource(filePath);
				//set file path to absolute path
				filePath = f.getAbsolutePath();
			}
		}
		return filePath;
	}

	/**
	 * Flattens all entries into one address list. A null or empty array, or entries that are null,
	 * give an empty result.
	 */
	private InternetAddress[] splitReceiversAndEvaluateScript(
			String[] receiversList, boolean evaluate) throws Exception {

		if (receiversList == null || receiversList.length == 0) {
			return new InternetAddress[0];
		}

		Vector vect = new Vector();
		// Loop through the list - resolve each "JS entry" to real email addr
		for (int i = 0; i < receiversList.length; i++) {
			InternetAddress[] result = splitReceiversAndEvaluateScript(
					receiversList[i], evaluate);
			if (result != null && result.length != 0) {
				// append
				for (int j = 0; j < result.length; j++)
					vect.add(result[j]);
			}
		}

		InternetAddress[] addresses = (InternetAddress[]) vect
				.toArray(new InternetAddress[vect.size()]);
		return addresses;
	}

	private InternetAddress[] splitReceiversAndEvaluateScript(
			String receiverList, boolean evaluate) throws Exception {

		if (receiverList == null || receiverList.trim().length() == 0) {
			return new InternetAddress[0];
		}

		// Entries are separated by ';'. One entry may still hold several comma-separated
		// addresses, which InternetAddress.parse splits later. Without evaluation, "a@x,b@y;c@z"
		// gives three addresses. With evaluation, "Ca@x;Cb@y" gives "a@x" and "b@y".
		String[] receivers = receiverList.split(";");

		if (!evaluate) {
			return toInternetAddresses(receivers);
		}

		// Now iterate through each of them - check for 'C' and evaluate JS
		// if it doesn't start with 'C' then it is a JS. Else plain text
		for (int index = 0; index < receivers.length; index++) {
			String eval = receivers[index];
			// Empty entries, e.g. from a trailing ';', are skipped here and parse to no address
			// later.
			if (eval.length() == 0) {
				continue;
			}
			eval = evaluateEmailAddresses(eval);
			receivers[index] = eval;
		}

		return toInternetAddresses(receivers);
	}

	private InternetAddress[] toInternetAddresses(String[] receivers)
			throws AddressException, UnsupportedEncodingException {

		ArrayList addresses = new ArrayList();
		for (int i = 0; i < receivers.length; i++) {
			// One entry can produce several addresses. An entry that cannot be parsed throws
			// AddressException, which aborts the whole mail.
			InternetAddress[] parseResult = InternetAddress.parse(receivers[i]);
			for (int j = 0; j < parseResult.length; j++) {
				InternetAddress addr = parseResult[j];
				// The display name is set again with UTF-8 so that non-ASCII personal names are
				// encoded in the header.
				addr.setPersonal(addr.getPersonal(), "UTF-8");
				addresses.add(addr);
			}
		}
		return (InternetAddress[]) addresses
				.toArray(new InternetAddress[addresses.size()]);
	}

	/**
	 * The 'C' test is case-sensitive and looks only at the first character; entries are not
	 * trimmed. "Cuser@host" becomes "user@host", while "user@host" or " Cuser@host" is handed to
	 * the script evaluator. A null or empty entry gives "".
	 */
	private String evaluateEmailAddresses(String emailAddressScript)
			throws Exception {
		// An entry starting with 'C' is a constant address; any other entry
		// is evaluated as a script
		if (emailAddressScript != null && emailAddressScript.length() != 0) {
			// valid script
			if (emailAddressScript.charAt(0) == 'C') {
				// starts with 'C' - just remove the 'C' & Continue
				emailAddressScript = emailAddressScript.substring(1);
			} else {
				emailAddressScript = evaluateScript(emailAddressScript,
						"email adress script");
			}

			return emailAddressScript;
		}
		return "";
	}

	/**
	 * Evaluate the script.
	 */
	public String evaluateScript(String script, String name) throws Exception {
		dLog.prn(2, "evaluateScript(" + script + ", " + name
				+ "): Started");
		try {

			// A null script or name gives 19508, which arrives wrapped as 10405 like every other
			// failure here. The JavaScriptUtil is created on first use and reused for the life of
			// this context.
			if ((script == null) || (name == null)) {
				ModelException sof = new ModelException(19508);
				dLog.prnEx(sof, "evaluateScript(): ");
				throw sof;
			}

			// Instantiate JavaScript util
			if (jsu == null)
				jsu = new JavaScriptUtil(this);

			dLog.prn(2, "evaluateScript(): Completed");
			return jsu.evaluateScript(script, name);

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(10405, ex);
			dLog.prnEx(sof, "evaluateScript(): ");
			throw sof;
		}
	}

	/**
	 * Make the choice specified by the string "choiceName" valid for the
	 * activity specified by "actid".
	 *
	 * actId : activity instance id, -1 for the current activity
	 * choiceName: The choice name.
	 */
	public void makeChoiceAction(long actId, String choiceName) throws Exception {

		dLog.prn(2, "makeChoiceAction(" + actId + ", " + choiceName
				+ "): Started");
		if (choiceName == null) {
			ModelException mie = new ModelException(19508);
			Log.println(0,
					"ServerEnactmentContextImpl.makeChoiceAction: " + mie);
			dLog.prnEx(mie, "makeChoiceAction(): ");
			throw mie;
		}

		// An actId of -1 means the activity of this context.
		if (actId == -1)
			actId = activityInstanceId;

		// Allowed are state 3, state 4 with type id 13, and state 4 with no subprocess instance
		// (id -1). Any other combination fails with 10609.
		ActivityInstanceStruct ais = processInstance
				.getActivityInstance(actId);
		// Check the state of the Activity
		if (ais.getState() != 3
				&& (ais.getTypeId() != 13L || ais.getState() != 4)
				&& (ais.getSubProcessInstanceId() != -1L || ais.getState() != 4)) {

			ServerOperationFailed sof = new ServerOperationFailed(10609);
			sof.setParam(0, actId);
			sof.setParam(1, "ibpm10609.param.2");
			dLog.prnEx(sof, "makeChoiceAction(): ");
			throw sof;
		}

		ApplicationStateCheck.checkApplicationState(processInstance.getAllDetails(null).applicationContainerId);
		processInstance.postMakeChoiceEvt(actId, choiceName);
		dLog.prn(2, "makeChoiceAction(): Completed");
	}

	public String[] splitString(String commaList) throws Exception {
		String[] stringList = Utils.splitString(commaList);
		return stringList;
	}

	public String joinString(String[] stringArray) throws Exception {
		// A null array is rejected with 19508 before joining.
		if (stringArray == null){
			throw new ModelException(19508);
		}
		String joinedString = Utils.joinString(stringArray);
		return joinedString;
	}

	/**
	 * Get the value of the single element identified by xPath in the XML value
	 * of the specified user defined attribute udaName.
	 *
	 * @param udaName
	 *            The name of the user defined attribute
	 * @param xPath
	 *            XPATH identifying the element to be retrieved
	 * @return The element value
	 */
	public String getProcessXMLAttributeElementValue(String udaName,
			String xPath) throws ModelException {

		dLog.prn(2,
				"getProcessXMLAttributeElementValue(" + udaName + ", " + xPath
						+ "): Started");
		checkUdaType(udaName);
		String value = processInstance.getOneProcessDataSetElement(udaName);

		// Ensure that the value uda is of correct type
		int udaType = 11;
		try {
			udaType = getProcessAttributeType(udaName);
		} catch (Exception e) {
			ModelException me = new ModelException(30304, e);
			dLog.prnEx(me, "getProcessXMLAttributeElementValue(): ");
			throw me;
		}

		if (udaType != 11) {
			throw new ModelException(30305);
		}

		try {
			// Any parse or XPath failure becomes 30306.
			Document doc = DOMUtils.convertStringToDocument(value, false, true);
			value = XPATHUtils.getXpathValue(doc, xPath);
		} catch (Exception e) {
			ModelException me = new ModelException(30306, e);
			dLog.prnEx(me, "getProcessXMLAttributeElementValue(): ");
			throw me;
		}

		dLog.prn(2,
				"getProcessXMLAttributeElementValue(): Completed");
		return value;
	}

	/**
	 * Get a DOM Node for Element specified by xpath query.
	 *
	 * @param xPath
	 *            xpath query string
	 * @param udaName
	 *            UI Name of uda holding the XML data
	 * @return DOM Node Object or null.
	 */
	public Node getProcessXMLAttributeSubstructure(String udaName, String xPath)
			throws ModelException {

		dLog.prn(2, "getProcessXMLAttributeSubstructure(" + udaName
				+ ", " + xPath + "): Started");

		Document docValue = getProcessXMLAttributeDocument(udaName);

		// retrieve the element from the DOM document by employing the
		// xpath search
		try {
			dLog.prn(2,
					"getProcessXMLAttributeSubstructure(): Completed");
			// Returns the first matching node, or null when nothing matches.
			Node result = XPathAPI.selectSingleNode(docValue, xPath);
			return result;
		} catch (Exception e) {
			// Wrap all exceptions in ModelException and throw it
			ModelException me = new ModelException(30306, e);
			dLog.prnEx(me, "getProcessXMLAttributeSubstructure(): ");
			throw me;
		}
	}

	/**
	 * Get the value of the uda identified by udaName as a DOM Document. The
	 * data type of the uda must be XML. The function will return a DOM
	 * structure from the uda value
	 *
	 * @param udaName
	 *            The name of the uda to be retrieved.
	 * @return The DOM document
	 */
	public Document getProcessXMLAttributeDocument(String udaName)
			throws ModelException {

		dLog.prn(2, "getProcessXMLAttributeDocument(" + udaName
				+ "): Started");
		checkUdaType(udaName);

		Document doc = null;
		try {
			String processAttribute = getProcessAttribute(udaName);
			doc = DOMUtils
					.convertStringToDocument(processAttribute, false, true);
		} catch (Exception e) {
			// Wrap all exceptions in ModelException and throw it
			ModelException me = new ModelException(30307, e);
			dLog.prnEx(me, "getProcessXMLAttributeDocument(): ");
			throw me;
		}

		dLog.prn(2, "getProcessXMLAttributeDocument(): Completed");
		return doc;
	}

	/**
	 * Get a DOM Node for a data variable named by identifier and referencing
	 * xml location identified by xpath query.
	 *
	 * @param identifier
	 *            uda identifier
	 * @param xPath
	 *            xpath query string
	 * @return DOM Node Object or null.
	 */
	public Node getProcessXMLAttributeSubstructureByIdentifier(String identifier, String xPath)
			throws ModelException {

		dLog.prn(2, "getProcessXMLAttributeSubstructureByIdentifier("
				+ identifier + ", " + xPath + "): Started");
		String udaName = processInstance.getAttributeNameForIdentifier(identifier);

		dLog.prn(2,
				"getProcessXMLAttributeSubstructureByIdentifier(): Completed");
		return getProcessXMLAttributeSubstructure(udaName, xPath);
	}

	/**
	 * Get a DOM Document for a data variable named by identifier.
	 *
	 * @param identifier
	 *            uda identifier
	 * @return DOM document.
	 */
	public Document getProcessXMLAttributeDocumentByIdentifier(String identifier)
		throws ModelException {

		dLog.prn(2,
				"getProcessXMLAttributeDocumentByIdentifier(" + identifier + "): Started");
		String udaName = processInstance.getAttributeNameForIdentifier(identifier);

		dLog.prn(2,
				"getProcessXMLAttributeDocumentByIdentifier(): Completed");
		return getProcessXMLAttributeDocument(udaName);
	}

	/**
	 * Replace the current XML with the new XML.
	 *
	 * @param udaName
	 *            UI Name of uda holding the XML data
	 * @param value
	 *            DOM Document to replace the XML with
	 */
	public void setProcessXMLAttribute(String udaName, Document value)
			throws ModelException {

		dLog.prn(2, "setProcessXMLAttribute(" + udaName
				+ "): Started");
		checkUdaType(udaName);

		try {
			// Writing goes through setProcessAttribute, so its failures arrive as 30307 wrapping
			// 10050.
			String stringValue = DOMUtils.convertDomToString(value);
			setProcessAttribute(udaName, stringValue);
		} catch (Exception e) {
			ModelException me = new ModelException(30307, e);
			dLog.prnEx(me, "setProcessXMLAttribute(): ");
			throw me;
		}

		dLog.prn(2, "setProcessXMLAttribute(): Completed");
	}

	/**
	 * 11 is the code reported as "XML". Any other code, including -1 for an unknown attribute,
	 * fails with 30305, and a lookup failure fails with 30304. The initial value is only a
	 * placeholder.
	 */
	private void checkUdaType(String udaName) throws ModelException {

		int processAttributeType = 11;
		try {
			processAttributeType = getProcessAttributeType(udaName);
		} catch (Exception e) {
			ModelException me = new ModelException(30304, e);
			dLog.prnEx(me, "checkUdaType(): ");
			throw me;
		}

		if (processAttributeType != 11) {
			throw new ModelException(30305);
		}
	}

	/**
	 * Same rule as checkUdaType, but looked up by identifier.
	 */
	private void checkUdaTypeByIdentifier(String udaIdentifier)
			throws ModelException {

		int processAttributeType = 11;
		try {
			processAttributeType = processInstance
					.getAttributeTypeById(udaIdentifier);
		} catch (Exception e) {
			ModelException me = new ModelException(30304, e);
			dLog.prnEx(me,
					"checkUdaTypeByIdentifier(String udaIdentifier): ");
			throw me;
		}

		if (processAttributeType != 11) {
			throw new ModelException(30305);
		}
	}

	/**
	 * Replace the substructure of a TWF uda specified by xPath with the contents
	 * of a DOM Node.
	 *
	 * @param udaName
	 *            The name of the TWF uda
	 * @param xPath
	 *            XPATH identifying the element to be replaced
	 * @param value
	 *            DOM node replace the substructure with
	 */
	public void setProcessXMLAttributeSubstructure(String udaName,
			String xPath, Node value) throws ModelException {

		dLog.prn(2, "setProcessXMLAttributeSubstructure("
				+ udaName + ", " + xPath + "): Started");
		checkUdaType(udaName);

		// This is a read-modify-write of the whole XML value. ModelExceptions, including 30307
		// from the final write, pass through unchanged; other failures become 30309.
		try {
			// Get the value from the DOM Model and parse the result

			String udaValue = getProcessAttribute(udaName);
			Document doc = DOMUtils.convertStringToDocument(udaValue, false,
					true);

			// Set the value by xpath
			doc = XMLConversions.setSubstructureInDocument(doc, xPath, value);

			setProcessXMLAttribute(udaName, doc);
		} catch (ModelException e) {
			dLog.prnEx(e, "setProcessXMLAttributeSubstructure(): ");
			throw e;
		} catch (Exception e) {
			ModelException me = new ModelException(30309, e);
			dLog.prnEx(me, "setProcessXMLAttributeSubstructure(): ");
			throw me;
		}

		dLog.prn(2,
				"setProcessXMLAttributeSubstructure(): Completed");
	}

	/**
	 * Given an TWF UDA which is a structure in XML form, replace a substructure
	 * within it.
	 *
	 * @param udaName
	 *            TWF uda name
	 * @param xPath
	 *            XPATH expressing the substructure to be replaced
	 * @param value
	 *            New substructure
	 */
	public void setProcessXMLAttributeSubstructure(String udaName,
			String xPath, String value) throws ModelException {

		dLog
				.prn(2, "setProcessXMLAttributeSubstructure("
						+ udaName + ", " + xPath + ", " + value
						+ "): Started");
		checkUdaType(udaName);

		// Create a DomElement from the String value that is passed in
		Element node = null;
		try {
			node = DOMUtils.convertStringToDom(value, false, true);
		} catch (Exception e) {
			ModelException me = new ModelException(30310, e);
			dLog.prnEx(me, "setProcessXMLAttributeSubstructure(): ");
			throw me;
		}

		// Set the substructure of the uda by replacing with the DOM node
		setProcessXMLAttributeSubstructure(udaName, xPath, node);

		dLog.prn(2,
				"setProcessXMLAttributeSubstructure(): Completed");
	}

	/**
	 * Replace the text value of the element identified by xPath in the uda
	 * udaName.
	 *
	 * @param udaName
	 *            TWF uda name
	 * @param xPath
	 *            XPATH identifying the element whose value needs to be replaced
	 * @param value
	 *            New value of the element
	 */
	public void setProcessXMLAttributeElementValue(String udaName,
			String xPath, String value) throws ModelException {

		dLog.prn(2, "setProcessXMLAttributeElementValue("
				+ udaName + ", " + xPath + ", " + value + "): Started");
		checkUdaType(udaName);

		try {
			Document doc = getProcessXMLAttributeDocument(udaName);
			doc = XMLConversions.setElementValue(doc, xPath, value);
			setProcessXMLAttribute(udaName, doc);
		} catch (ModelException e) {
			dLog.prnEx(e, "setProcessXMLAttributeElementValue(): ");
			throw e;
		} catch (Exception e) {
			// Other failures become 30306 without the original cause.
			ModelException me = new ModelException(30306);
			dLog.prnEx(me, "setProcessXMLAttributeElementValue(): ");
			throw me;
		}

		dLog.prn(2,
				"setProcessXMLAttributeElementValue(): Completed");
	}

	/**
	 * Assign a new value to a designtime defined uda identified by
	 * globalIdentifier.
	 *
	 * @param globalIdentifier
	 *            Unique identifier for the uda
	 * @param value
	 *            The new value of the uda
	 */
	public void setProcessXMLAttributeByIdentifier(String globalIdentifier,
			Document value) throws ModelException {

		dLog.prn(2,
				"setProcessXMLAttributeByIdentifier(" + globalIdentifier
						+ "): Started");
		// Checked by identifier first. The write then goes by identifier without a second type
		// check.
		checkUdaTypeByIdentifier(globalIdentifier);

		String domAsString = null;
		try {
			domAsString = DOMUtils.convertDomToString(value);
			setProcessAttributeByIdentifier(globalIdentifier, domAsString);
		} catch (Exception e) {
			ModelException me = new ModelException(30307, e);
			dLog.prnEx(me, "setProcessXMLAttributeByIdentifier(): ");
			throw me;
		}
		dLog
				.prn(2,
						"setProcessXMLAttributeByIdentifier(): Completed");
	}

	/**
	 * Given a TWF XML data variable, replace a substructure identified by xPath
	 *
	 * @param globalIdentifier
	 *            The unique identifier of the uda
	 * @param xPath
	 *            XPATH identifying the substructure to be replaced
	 * @param value
	 *            New substructure
	 */
	public void setProcessXMLAttributeSubstructureByIdentifier(
			String globalIdentifier, String xPath, Node value)
			throws ModelException {

		dLog
				.prn(2,
						"setProcessXMLAttributeSubstructureByIdentifier("
								+ globalIdentifier + ", " + xPath
								+ "): Started");
		// Checked by identifier here and again by name inside the name-based call.
		checkUdaTypeByIdentifier(globalIdentifier);

		String udaName = processInstance
				.getAttributeNameForIdentifier(globalIdentifier);
		setProcessXMLAttributeSubstructure(udaName, xPath, value);

		dLog
				.prn(2,
						"setProcessXMLAttributeSubstructureByIdentifier(): Completed");
	}

	/**
	 * Replace the text value of the element identified by xPath in the uda
	 * identified by globalIdentifier with a new value
	 *
	 * @param globalIdentifier
	 *            The unique identifier of the uda
	 * @param xPath
	 *            XPATH identifying the element to be replaced
	 * @param value
	 *            New value of the element
	 */
	public void setProcessXMLAttributeElementValueByIdentifier(
			String globalIdentifier, String xPath, String value)
			throws ModelException {

		dLog
				.prn(2,
						"setProcessXMLAttributeElementValueByIdentifier("
								+ globalIdentifier + ", " + xPath + ", "
								+ value + "): Started");
		checkUdaTypeByIdentifier(globalIdentifier);

		String udaName = processInstance
				.getAttributeNameForIdentifier(globalIdentifier);
		setProcessXMLAttributeElementValue(udaName, xPath, value);

		dLog
				.prn(2,
						"setProcessXMLAttributeElementValueByIdentifier(): Completed");
	}

	/**
	 * Check whether the XML value of the specified uda matches the associated
	 * XML schema if defined. Throw an exception if it does not match.
	 *
	 * @param udaName
	 *            The name of the uda whose value needs to be validated
	 */
	public void validateProcessXMLAttributeValue(String udaName)
			throws ModelException {

		dLog.prn(2, "validateProcessXMLAttributeValue("
				+ udaName + "): Started");
		checkUdaType(udaName);

		Document schemaAsDoc = null;
		String schemaForUda = processInstance.getSchemaForAttribute(udaName);

		try {
			// Without a schema, schemaAsDoc stays null and is still passed to validateDocument.
			if (schemaForUda != null) {
				schemaAsDoc = DOMUtils.convertStringToDocument(schemaForUda,
						false, true);
			}
		} catch (Exception e) {
			ModelException me = new ModelException(30310, e);
			dLog.prnEx(me, "validateProcessXMLAttributeValue(): ");
			throw me;
		}

		Document valueAsDoc = getProcessXMLAttributeDocument(udaName);

		try {
			// A SAXException means the value did not validate (30311). An IOException becomes
			// 30307.
			XMLConversions.validateDocument(valueAsDoc, schemaAsDoc);
		} catch (SAXException e) {
			ModelException me = new ModelException(30311, e);
			dLog.prnEx(me, "validateProcessXMLAttributeValue(): ");
			throw me;
		} catch (IOException e) {
			ModelException me = new ModelException(30307, e);
			dLog.prnEx(me, "validateProcessXMLAttributeValue(): ");
			throw me;
		}

		dLog.prn(2, "validateProcessXMLAttributeValue(): Completed");
	}

	/**
	 * Check whether the XML value of the specified uda matches the associated
	 * XML schema if defined. Throw an exception if it does not match.
	 *
	 * @param globalIdentifier
	 *            The uda identifier of the uda to validate
	 */
	public void validateProcessXMLAttributeValueByIdentifier(
			String globalIdentifier) throws ModelException {

		dLog
				.prn(2,
						"validateProcessXMLAttributeValueByIdentifier("
								+ globalIdentifier + "): Started");
		checkUdaTypeByIdentifier(globalIdentifier);

		String udaName = processInstance
				.getAttributeNameForIdentifier(globalIdentifier);

		validateProcessXMLAttributeValue(udaName);

		dLog
				.prn(2,
						"validateProcessXMLAttributeValueByIdentifier(): Completed");
	}

	/**
	 * Given a TWF XML data variable, add a substructure to an array element
	 * identified by xPath
	 *
	 * @param udaName
	 *            TWF uda name
	 * @param xPath
	 *            XPATH expressing the substructure to add to an array
	 * @param value
	 *            New substructure
	 */
	public void addProcessXMLAttributeSubstructure(String udaName,
			String xPath, String value) throws ModelException {

		dLog.prn(2, "addProcessXMLAttributeSubstructure("
				+ udaName + ", " + xPath + ", " + value + "): Started");

		// The XML type check happens inside getProcessXMLAttributeDocument.
		Document doc = getProcessXMLAttributeDocument(udaName);

		Element node = null;
		try {
			// A string that does not parse to an element becomes 30310.
			node = DOMUtils.convertStringToDom(value, false, true);
			doc = XMLConversions.addSubstructureToDocument(doc, xPath, node);
		} catch (ModelException me) {
			dLog.prnEx(me, "addProcessXMLAttributeSubstructure(): ");
			throw me;
		} catch (Exception e) {
			ModelException me = new ModelException(30310, e);
			dLog.prnEx(me, "addProcessXMLAttributeSubstructure(): ");
			throw me;
		}

		setProcessXMLAttribute(udaName, doc);

		dLog.prn(2,
				"addProcessXMLAttributeSubstructure(): Completed");
	}

	/**
	 * Given a TWF XML data variable, add a substructure to an array element
	 * identified by xPath. This method will add the contents of the passed in
	 * DOM node as a new element.
	 *
	 * @param udaName
	 *            TWF uda name
	 * @param xPath
	 *            XPATH expressing the substructure to add to an array
	 * @param value
	 *            New substructure
	 */
	public void addProcessXMLAttributeSubstructure(String udaName,
			String xPath, Node value) throws ModelException {
		
		dLog.prn(2, "addProcessXMLAttributeSubstructure("
				+ udaName + ", " + xPath + "): Started");

		Document doc = getProcessXMLAttributeDocument(udaName);

		try {
			doc = XMLConversions.addSubstructureToDocument(doc, xPath, value);
		} catch (ModelException me) {
			dLog.prnEx(me, "addProcessXMLAttributeSubstructure(): ");
			throw me;
		} catch (Exception e) {
			ModelException me = new ModelException(30310, e);
			dLog.prnEx(me, "addProcessXMLAttributeSubstructure(): ");
			throw me;
		}

		setProcessXMLAttribute(udaName, doc);

		dLog.prn(2,
				"addProcessXMLAttributeSubstructure(): Completed");
	}

	/**
	 * Given a TWF XML data variable identified by its global identifier, add a
	 * substructure to an array element identified by xPath
	 *
	 * @param identifier
	 *            Global identifier of the uda to be updated
	 * @param xPath
	 *            XPATH expressing the substructure to add to an array
	 * @param value
	 *            New substructure
	 */
	public void addProcessXMLAttributeSubstructureByIdentifier(
			String identifier, String xPath, String value)
			throws ModelException {

		dLog
				.prn(2,
						"addProcessXMLAttributeSubstructureByIdentifier("
								+ identifier + ", " + xPath + ", " + value
								+ "): Started");

		String udaName = processInstance
				.getAttributeNameForIdentifier(identifier);
		addProcessXMLAttributeSubstructure(udaName, xPath, value);

		dLog
				.prn(2,
						"addProcessXMLAttributeSubstructureByIdentifier(): Completed");
	}

	/**
	 * Given a TWF XML data variable identified by its global identifier, add a
	 * substructure to an array element identified by xPath. This method will
	 * add the contents of the passed in DOM node as a new element.
	 *
	 * @param identifier
	 *            Global identifier of the uda to be updated
	 * @param xPath
	 *            XPATH expressing the substructure to add to an array
	 * @param value
	 *            New substructure
	 */
	public void addProcessXMLAttributeSubstructureByIdentifier(
			String identifier, String xPath, Node value)
			throws ModelException {

		dLog
				.prn(2,
						"addProcessXMLAttributeSubstructureByIdentifier("
								+ identifier + ", " + xPath + "): Started");

		String udaName = processInstance
				.getAttributeNameForIdentifier(identifier);
		addProcessXMLAttributeSubstructure(udaName, xPath, value);

		dLog
				.prn(2,
						"addProcessXMLAttributeSubstructureByIdentifier(): Completed");
	}

	/**
	 * Given a TWF XML data variable identified by its global identifier,
	 * replace a substructure within it.
	 *
	 * @param identifier
	 *            The global identifier for the uda holding the structure
	 * @param xPath
	 *            XPATH expressing the substructure to be replaced
	 * @param value
	 *            New substructure
	 */
	public void setProcessXMLAttributeSubstructureByIdentifier(
			String identifier, String xPath, String value)
			throws ModelException {

		dLog
				.prn(2,
						"setProcessXMLAttributeSubstructureByIdentifier("
								+ identifier + ", " + xPath + ", " + value
								+ "): Started");
		checkUdaTypeByIdentifier(identifier);

		String udaName = processInstance
				.getAttributeNameForIdentifier(identifier);
		setProcessXMLAttributeSubstructure(udaName, xPath, value);

		dLog
				.prn(2,
						"setProcessXMLAttributeSubstructureByIdentifier(): Completed");
	}

	/**
	 * Delete the specified element from the document. Useful for when an array
	 * needs to be stripped of all elements or a single entry needs to be
	 * deleted from inside an array.
	 *
	 * @param udaName
	 *            The uda to delete contents from
	 * @param xPath
	 *            Xpath defining the elements to delete.
	 */
	public void deleteProcessXMLAttributeSubStructure(String udaName,
			String xPath) throws ModelException {

		dLog
				.prn(2,
						"deleteProcessXMLAttributeSubStructure("
								+ udaName + ", " + xPath + "): Started");

		Document doc = getProcessXMLAttributeDocument(udaName);

		try {
			// delete the node by xPath from the document
			doc = XMLConversions.deleteSubTreeFromDocument(doc, xPath);
		} catch (TransformerException e) {
			// Wrap all exceptions in ModelException and throw it
			ModelException me = new ModelException(30306, e);
			dLog.prnEx(me, "deleteProcessXMLAttributeSubStructure(): ");
			throw me;
		}

		setProcessXMLAttribute(udaName, doc);

		dLog.prn(2,
				"deleteProcessXMLAttributeSubStructure(): Completed");
	}

	/**
	 * Delete the specified element from the document. Useful for when an array
	 * needs to be stripped of all elements or a single entry needs to be
	 * deleted from inside an array. The udaName to delete contents is
	 * identified by the global identifier passed in
	 *
	 * @param identifier
	 *            The uda identifier of the uda to delete from
	 * @param xPath
	 *            Xpath defining the elements to delete.
	 */
	public void deleteProcessXMLAttributeSubStructureByIdentifier(
			String identifier, String xPath) throws ModelException {

		dLog
				.prn(
						2,
						"deleteProcessXMLAttributeSubStructureByIdentifier("
								+ identifier + ", " + xPath + "): Started");
		checkUdaTypeByIdentifier(identifier);

		String udaName = processInstance
				.getAttributeNameForIdentifier(identifier);
		deleteProcessXMLAttributeSubStructure(udaName, xPath);

		dLog
				.prn(2,
						"deleteProcessXMLAttributeSubStructureByIdentifier(): Completed");
	}

	/**
	 * Returns the application resource with the given name for the
	 * application of this process.
	 *
	 * @param fileName
	 *            relative path+ name of the file under resources dir.
	 */
	public File getApplicationResource(String fileName) throws Exception {

		return ApplicationResourceHandler.getInstance(tenantId)
				.getApplicationResource(fileName, getApplicationId());
	}

	public Exception getLastException() {
		return occuredException;
	}

	public void setLastException(Exception occuredException) {
		this.occuredException = occuredException;
	}

	public void setCatchException(int catchException) {
		this.catchException = catchException;
	}

	public int getCatchException() {
		return catchException;
	}

	public Document getActivityExtendedAttributes() throws Exception {
		dLog.prn(2,"getActivityExtendedAttributes(): Started");
                try {
                    Document extendedAttrs = null;
                    String strExtendedAttrs = null;

                    ActivityInstanceStruct actInstStruct = processInstance.getActivityInstance(activityInstanceId);
                    ProcessDefinitionStruct procDefStruct = processInstance.getProcessDefinitionDetails();

                    ActivityDefinitionStruct[] actDefs = procDefStruct.activityDefinitions;
                    for (int i = 0; i < actDefs.length; i++) {
                        // The loop does not stop at a match, so if several definitions share the
                        // id, the last one wins. With no match the result is null.
                        if (actDefs[i].activityDefinitionId == actInstStruct.getActivityDefinitionId()) {
                            strExtendedAttrs = actDefs[i].extendedAttributes;
                        }
                    }

                    if (strExtendedAttrs != null && strExtendedAttrs.length() > 0) {
                        try {
                            extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs, false, true);
                        } catch (Exception se) {
                            // If the first parse fails, it is retried with the last flag false. A
                            // failure of the retry, like any other failure here, becomes 22201.
                            extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs, false, false);
                        }
                    }
                    dLog.prn(2,"getActivityExtendedAttributes(): Completed");
                    return extendedAttrs;
                } catch (Exception e) {
                    dLog.prnEx(e, "getActivityExtendedAttributes(): ");
                    throw new ModelException(22201, e);
                }
	}

	public Document getProcessDefinitionExtendedAttributes() throws Exception {
		dLog.prn(2,"getProcessDefinitionExtendedAttributes(): Started");
		 try {
	            Document extendedAttrs = null;
	            String strExtendedAttrs = processInstance.getProcessDefinitionDetails().extendedAttributes;

	            // A null or empty value gives a null document. Parsing is retried with the last
	            // flag false, as for activities.
	            if(strExtendedAttrs != null && strExtendedAttrs.length() > 0) {
	                try {
	                    extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs,false, true);
	                }
	                catch(Exception se) {
	                    extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs,false, false);
	                }
	            }
				dLog.prn(2,"getProcessDefinitionExtendedAttributes(): Completed");
	            return extendedAttrs;
	        }
	        catch (Exception e) {
	        	dLog.prnEx(e, "getProcessDefinitionExtendedAttributes(): ");
	        	throw new ModelException(22201, e);
	        }
	}
	
	/**
     *	Returns the priority of the activity instance running in this execution context.
     *
     *	@return the priority, or -1 if it cannot be read.
     */
	public int getActivityPriority() throws Exception {

		dLog.prn(2, "Inside getActivityPriority()");
		try {
			// Any failure is logged and reported as -1.
			return processInstance.getActivityPriority(activityInstanceId);
		} catch (Exception e) {
			dLog.prnEx(e, "getActivityPriority(): ");
			return -1;
		}
	}

	/**
     *	Overwrites the priority of the activity instance running in this execution context.
     *
     *	@param priority the new priority
     */
	public void setActivityPriority(int priority) throws Exception {

		dLog.prn(2, "setActivityPriority(" + priority
				+ "): Started");
		// This uses the applicationContainerId field, which setApplicationContainerId can change.
		// Most other setters reread the id from the process details instead.
		ApplicationStateCheck.checkApplicationState(this.getApplicationContainerId());
		processInstance.setActivityPriority(activityInstanceId, priority);

		dLog.prn(2, "setProcessPriority(): Completed");
	}

	// Reads the named variable from the application's Appvariable.xml resource
	public String getApplicationVariable(String name) throws Exception {
		try {
			dLog.prn(2, "Inside getApplicationVariable(" + name + ")");
			// Appvariable.xml is loaded again on every call.
			File f = getApplicationResource("Appvariable.xml");
			
			// call loader and get value
			AppVariableHelper apph = new AppVariableHelper();
			apph.load(f);
			return apph.getVariableValue(name);
			
		}
		catch(Exception e) {
			dLog.prnEx(e, "getApplicationVariable(" + name + "): ");
			throw e;
		}
	}
	
	public int getActivityIteratorIndex() throws Exception {
		dLog.prn(2, "Inside getActivityIteratorIndex()");
		try {
			// The failure is logged and rethrown unchanged.
			return processInstance.getActivityInstance(activityInstanceId).getIteratorIndex();
			
		}
		catch(Exception e) {
			dLog.prnEx(e, "getActivityIteratorIndex(): ");
			throw e;
		}
	}
	
	public long getApplicationContainerId() throws ServerOperationFailed {
		return this.applicationContainerId;
	}
	
	/**
	 * Only the field changes. The application id and tenant name resolved in the constructor are
	 * not refreshed.
	 */
	public void setApplicationContainerId(long applicationContainerId) {
		this.applicationContainerId = applicationContainerId;
	}
	
	public long getTenantId() {
		return this.tenantId;
	}
	
	/**
	 * Only the field changes. The tenant name resolved in the constructor is not refreshed, while
	 * mail and WebDAV lookups use the new id.
	 */
	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}
	
	/**
	 *  Sets the flag for ignoring process owners, which is passed on when the
	 *  activity assignees are set.
	 *  
	 *  @param ignoreProcOwners the flag value
	 *  
	 * **/
	public void setIgnoreProcessOwnerFlag(boolean ignoreProcOwners) {
		this.ignoreProcessOwners = ignoreProcOwners;
	}
	
	/**
	 * Returns the name of the tenant for which the processInstance is running 
	 * @return tenantName
	 * **/
	public String getTenantName() throws Exception{
		return this.tenantName;
	}

	public String getActivityDescription() throws Exception {

		if (dLog.TRACE_INF)
			dLog.prn("getActivityDescription()");

		return processInstance.getActivityDescription(activityInstanceId);

	}
}
