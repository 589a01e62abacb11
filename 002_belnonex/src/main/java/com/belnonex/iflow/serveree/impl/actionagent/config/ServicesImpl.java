/*
 * Reads the service agent's configuration file once, when the object is built, into a Vector of
 * Service objects. There is one Service per Service child element of the root, kept in document
 * order. getServices hands out that same Vector. Any failure, such as a missing file, bad XML or a
 * failed conversion, becomes ServerOperationFailed 19706 with the file name as its first
 * parameter, and the input stream is closed in every case.
 */
package com.belnonex.iflow.serveree.impl.actionagent.config;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.serveree.impl.actionagent.AgentServiceConstants;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Reads the service agent's configuration file:
 * <pre>
 * &lt;Services&gt;
 *   &lt;Service name="..." type="FTP|TAVIZ"&gt;
 *     &lt;StatusUDA&gt;...&lt;/StatusUDA&gt; &lt;ResultUDA&gt;...&lt;/ResultUDA&gt;
 *     &lt;ServiceSpecificInfo&gt;...&lt;/ServiceSpecificInfo&gt;
 *   &lt;/Service&gt;
 * &lt;/Services&gt;
 * </pre>
 */
public class ServicesImpl implements Services, ServiceConstants, AgentServiceConstants {
	private DebugLog dLog = new DebugLog("ServicesImpl");
	private Vector services = new Vector();

	public ServicesImpl(String configFile) throws ServerOperationFailed {
		dLog.prn(2, "ServicesImpl(" + configFile + ")");
		InputStream in = null;
		try {
			in = new FileInputStream(configFile);
			Element root = DOMUtils.parseXMLInputStream(in).getDocumentElement();
			Enumeration en = DOMUtils.getChildElements(root);
			while (en.hasMoreElements()) {
				Element e = (Element) en.nextElement();
				// Children of the root with any other local name are skipped silently, so other
				// elements in the file do not reach the service list.
				if (!SERVICE.equals(DOMUtils.getLocalName(e)))
					continue;
				Element spec = DOMUtils.getChild(e, SERVICE_SPECIFIC_INFO);
				// The whole ServiceSpecificInfo element is kept as serialized XML text for the
				// service to parse later. When the element is absent, the specification holds null
				// text rather than an empty string.
				services.addElement(new Service(e.getAttribute(NAME_ATTRIBUTE), e.getAttribute(TYPE_ATTRIBUTE),
						DOMUtils.getChildValue(e, STATUS_UDA), DOMUtils.getChildValue(e, RESULT_UDA),
						new ServiceSpecification(spec == null ? null : DOMUtils.convertDomToString(spec))));
			}
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(19706, e);
			sof.setParam(0, configFile);
			dLog.prnEx(sof, "ServicesImpl(): ");
			throw sof;
		} finally {
			// Errors from close are swallowed so that they cannot replace the exception already
			// being thrown, or fail a configuration that was read successfully.
			try { if (in != null) in.close(); } catch (Exception e) { }
		}
	}

	public Vector getServices() {
		// Returns the internal Vector itself, not a copy, so a caller that changes it changes what
		// every later caller sees.
		return services;
	}
}
