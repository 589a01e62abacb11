package com.belnonex.iflow.serveree.impl.emaillistner;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.BasicWorkItemStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.customize.intf.GNEmailCustomizerInterface;
import com.belnonex.iflow.server.customize.intf.IflowGNContextInterface;
import com.belnonex.iflow.server.impl.notificationimpl.WIEmailNotificationData;
import com.belnonex.iflow.serveree.customize.impl.IflowGNContextImpl;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailUtility;
import com.belnonex.iflow.serveree.impl.globalnotification.UserProfileData;
import com.belnonex.iflow.utilities.TextEncrypter;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The e-mails of the work item notifications and the keys in the answers to them. A notification
 * lists the work item and, for each choice, a link that opens an answer to the e-mail listener; the
 * answer carries a key (MessageType MESSAGE_TYPE_MAKE_CHOICE) naming the work item and the choice.
 * A trigger e-mail (and a trigger JMS message) carries an application access key (MessageType
 * MESSAGE_TYPE_TRIGGER: tenant TNTNM, application APPID, expiry time EXP) and, after it, the
 * trigger event XML. A key is an IBPMKEY element encrypted with the server's encryption scheme and
 * key, written as [IBPMKEY:encrypted text].
 */
public class WINtfxEmailMsgConstructor {

	private static DebugLog dLog = new DebugLog("WINtfxEmailMsgConstructor");

	public static final String KEY = "IBPMKEY";
	public static final String KEY_START = "[" + KEY + ":";
	public static final String KEY_END = "]";
	public static final String MESSAGE_TYPE = "MessageType";
	public static final String MAKE_CHOICE = "MESSAGE_TYPE_MAKE_CHOICE";

	private WIEmailNotificationData wnd;
	private Hashtable userProfileHash;
	private GNEmailCustomizerInterface customizer;
	private IflowGNContextInterface context;

	public WINtfxEmailMsgConstructor(WIEmailNotificationData wnd, Hashtable userProfileHash,
			GNEmailCustomizerInterface customizer, IflowGNContextInterface context) {
		this.wnd = wnd;
		this.userProfileHash = userProfileHash;
		this.customizer = customizer;
		this.context = context;
	}

	/** Sends the notification to each responsible of the work items that has an e-mail address. */
	public void constructAndSendMsgs() throws Exception {
		long tenantId = wnd.getTenantId();
		EmailUtility mailer = new EmailUtility();
		for (Iterator it = wnd.getWorkItems().iterator(); it.hasNext();) {
			BasicWorkItemStruct wi = (BasicWorkItemStruct) it.next();
			UserProfileData upd = (UserProfileData) userProfileHash.get(wi.getResponsible());
			if (upd == null || upd.address == null || upd.address.trim().length() == 0)
				continue;
			String[] to = new String[] { upd.address };
			String[] cc = new String[0];
			String[] bcc = new String[0];
			String subject = wnd.getActivityLabel() + " - " + wnd.getProcessInstanceLabel();
			String body = getBody(wi, tenantId);
			String mime = "text/html; charset=\"UTF-8\"";
			if (customizer != null) {
				IflowGNContextInterface ctx = context != null ? context : new IflowGNContextImpl(
						wnd.getProcessDefinitionLabel(), wnd.getActivityLabel(), wi.getResponsible(),
						wnd.getActivityInstanceId(), wnd.getProcessInstanceId());
				if (!customizer.isOkToSendEmail(ctx))
					continue;
				to = customizer.getToList(ctx, to);
				cc = customizer.getCCList(ctx);
				bcc = customizer.getBCCList(ctx);
				subject = customizer.getSubject(ctx, subject);
				body = customizer.getMessageBody(ctx, body);
				mime = customizer.getMimeType(ctx, mime);
			}
			mailer.sendMsgToEmailServer(new EmailMessage(TenantEnvironment.getServerEmailAddress(tenantId), to,
					cc == null ? new String[0] : cc, bcc == null ? new String[0] : bcc, body, subject, mime));
		}
	}

	/** The HTML text of the notification for one work item. */
	protected String getBody(BasicWorkItemStruct wi, long tenantId) throws Exception {
		StringWriter w = new StringWriter();
		w.write("\n <html>\n <head>\n </head>");
		writeStyles(w, tenantId);
		w.write("\n <body>\n <center>\n <table id=\"main\">\n <caption>");
		writeHtml(w, wnd.getActivityLabel());
		w.write("</caption>\n <tbody>");
		row(w, "Process", wnd.getProcessInstanceLabel());
		row(w, "Title", wnd.getProcessInstanceTitle());
		row(w, "Plan", wnd.getProcessDefinitionLabel());
		row(w, "Description", wnd.getActivityDescription());
		if (wnd.getDueDate() > 0)
			row(w, "Due", new Date(wnd.getDueDate()).toString());
		for (Iterator it = wnd.getWorkItemUdas().iterator(); it.hasNext();) {
			NameValueStruct nvs = (NameValueStruct) it.next();
			row(w, nvs.name, nvs.ve.value);
		}
		String listener = TenantEnvironment.getEmailListenerEmailAddress(tenantId);
		w.write("\n <tr><td colspan=\"2\">");
		for (Iterator it = wnd.getChoiceAndArrowMap().keySet().iterator(); it.hasNext();) {
			String choice = (String) it.next();
			String key = KEY_START + encrypter().encrypt("<" + KEY + " " + MESSAGE_TYPE + "=\"" + MAKE_CHOICE
					+ "\"><WIID>" + wi.getId() + "</WIID><AIID>" + wnd.getActivityInstanceId() + "</AIID><PIID>"
					+ wnd.getProcessInstanceId() + "</PIID><ACID>" + wnd.getApplicationContainerId() + "</ACID><CHOICE>"
					+ DOMUtils.xmlEscape(choice) + "</CHOICE><USER>" + DOMUtils.xmlEscape(wi.getResponsible()) + "</USER></"
					+ KEY + ">") + KEY_END;
			w.write("\n <a href=\"mailto:" + listener + "?subject=" + encode(choice + ": " + wnd.getActivityLabel())
					+ "&amp;body=" + encode("\n\n" + key) + "\">");
			writeHtml(w, choice);
			w.write("</a> ");
		}
		w.write("</td></tr>\n </tbody>\n </table>\n </center>\n </body>\n </html>");
		return w.toString();
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private static void row(Writer w, String name, String value) throws Exception {
		w.write("\n <tr><th>");
		writeHtml(w, name);
		w.write("</th><td>");
		writeHtml(w, value);
		w.write("</td></tr>");
	}

	/** Writes the style sheet of the tenant's e-mails, if one is configured. */
	public static void writeStyles(Writer w, long tenantId) throws Exception {
		String file = TenantEnvironment.getEmailStyleSheetFile(tenantId);
		w.write("\n <style type=\"text/css\">\n");
		if (file != null && new File(file).isFile())
			w.write(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8"));
		w.write("\n </style>");
	}

	/** Writes the text with the HTML special characters escaped. */
	public static void writeHtml(Writer w, String text) throws Exception {
		w.write(text == null ? "" : DOMUtils.xmlEscape(text));
	}

	/** The text of the e-mail (its plain text part if it has one). */
	public static String getEmailBodyContents(Message message) throws Exception {
		String text = text(message);
		if (text == null)
			throw new ServerOperationFailed(32021, "no text");
		return text;
	}

	private static String text(Part part) throws Exception {
		if (part.isMimeType("text/*"))
			return (String) part.getContent();
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			String html = null;
			for (int i = 0; i < mp.getCount(); i++) {
				String t = text(mp.getBodyPart(i));
				if (t != null && mp.getBodyPart(i).isMimeType("text/plain"))
					return t;
				if (html == null)
					html = t;
			}
			return html;
		}
		return null;
	}

	private static TextEncrypter encrypter() throws Exception {
		return new TextEncrypter(BaseSystemEnvironment.vEncryptionScheme, BaseSystemEnvironment.vEncryptionKey);
	}

	/** The key in the text (or the text itself if it is a bare key), decrypted, as a document. */
	public static Document getKeyAsDocument(String text) throws Exception {
		int start = text.indexOf(KEY_START);
		String key = start < 0 ? text.trim() : text.substring(start + KEY_START.length(), text.indexOf(KEY_END, start)).trim();
		return DOMUtils.convertStringToDocument(encrypter().decrypt(key));
	}

	public static String getMessageTypeFromKey(Document key) {
		return key.getDocumentElement().getAttribute(MESSAGE_TYPE);
	}

	/** The text of the e-mail without the key: the trigger event XML. */
	public static Writer getPayLoadXML(Message message) throws Exception {
		String text = getEmailBodyContents(message);
		int start = text.indexOf(KEY_START);
		int end = text.indexOf(KEY_END, start) + 1;
		StringWriter w = new StringWriter();
		w.write((text.substring(0, start) + text.substring(end)).trim());
		return w;
	}

	/**
	 * The work item and choice of an answer to a notification; the text written above the key is
	 * the comment (templateIdentifier).
	 */
	public static WorkItemStruct parseMakeChoiceEmailMsg(Message message) throws Exception {
		String text = getEmailBodyContents(message);
		Element key = getKeyAsDocument(text).getDocumentElement();
		if (!MAKE_CHOICE.equals(key.getAttribute(MESSAGE_TYPE)))
			throw new ServerOperationFailed(32006, key.getAttribute(MESSAGE_TYPE));
		WorkItemStruct wis = new WorkItemStruct();
		wis.workItemId = Long.parseLong(DOMUtils.getChildValue(key, "WIID"));
		wis.activityInstanceId = Long.parseLong(DOMUtils.getChildValue(key, "AIID"));
		wis.processInstanceId = Long.parseLong(DOMUtils.getChildValue(key, "PIID"));
		wis.applicationContainerId = Long.parseLong(DOMUtils.getChildValue(key, "ACID"));
		wis.choice = DOMUtils.getChildValue(key, "CHOICE");
		wis.responsible = DOMUtils.getChildValue(key, "USER");
		wis.label = message.getSubject();
		wis.templateIdentifier = text.substring(0, text.indexOf(KEY_START)).trim();
		return wis;
	}
}
