/*
 * Turns JMS payloads into outgoing email. onMessageHelper sends a ready EmailMessage as it is. For
 * a NotificationData it builds the mail when the tenant has email notification on: timer
 * notifications become one plain-text message, and work-item notifications are resolved to
 * directory user profiles that are handed to WINtfxEmailMsgConstructor. create() must run first so
 * the optional customizer loaded from configuration is in place when those messages are built.
 */
package com.belnonex.iflow.serveree.impl.globalnotification;

import com.belnonex.ibpm.selftest.client.SelfTestEvent;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.AdapterClassFactory;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.BasicWorkItemStruct;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.customize.intf.GNEmailCustomizerInterface;
import com.belnonex.iflow.server.customize.intf.IflowGNContextInterface;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.TimerNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WIEmailNotificationData;
import com.belnonex.iflow.serveree.impl.emaillistner.WINtfxEmailMsgConstructor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class EmailDispatcherImpl {
	private static boolean supportDirUserListWithProcId = true;

	protected DebugLog dLog = new DebugLog("EmailDispatcherImpl");
	/**
	 * Set only by loadCustomizedClass and stays null when no customizer class is configured; it is
	 * passed on to WINtfxEmailMsgConstructor.
	 */
	private GNEmailCustomizerInterface gnEmailCustomizer;
	private IflowGNContextInterface iflowGNContext;

	/**
	 * Intended to run once before any message is handled.
	 */
	protected void create() throws ModelException {

		dLog.prn(2, "create(): Started");
		loadCustomizedClass();
		dLog.prn(2, "create(): Completed");
	}

	protected void onMessageHelper(Message inMessage) throws ServerOperationFailed, JMSException, IOException {
		dLog.prn(2, "onMessageHelper(): Started");
		ObjectMessage obm = null;

		try {
			if (inMessage instanceof ObjectMessage) {
				obm = (ObjectMessage) inMessage;
			} else {
				// Non-object messages are rejected here; the throw is caught below and wrapped a
				// second time.
				throw new ServerOperationFailed(11101, "Message of wrong Type: " + ((Object) inMessage).getClass());
			}

			Object obj = obm.getObject();
			if (obj instanceof NotificationData) {
				NotificationData nd = (NotificationData) obj;
				// Notifications for a tenant with email notification turned off are dropped
				// without any error.
				if (TenantEnvironment.isEmailNotificationEnabled(nd.tenantId)) {
					constructAndSendMsg(nd);
				}
			} else if (obj instanceof EmailMessage) {
				sendMessage((EmailMessage) obj);
			} else if (obj instanceof SelfTestEvent) {
				// Self-test events are accepted and ignored so that they do not fall through to
				// the wrong-type error.
				dLog.prn(2, "onMessageHelper(): Completed");
				return;
			} else {
				throw new ServerOperationFailed(11101, "Object of wrong Type: " + 
						obj.getClass().getName());
			}
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(11101, e);
			dLog.prnEx(sof, "onMessageHelper(): ");
			throw sof;
		}
		dLog.prn(2, "onMessageHelper(): Completed");
	}

	private void constructAndSendMsg(NotificationData nd) throws ModelException {
		if (DebugLog.TRACE_INF) {
			dLog.prn("constructMsg(nd)");
		}
		EmailMessage emailMsg = null;
		WIEmailNotificationData wnd = null;
		Hashtable userProfileHash = new Hashtable();

		try {
			// Event type 6 is cast to TimerNotificationData. Any other event that is not a
			// WIEmailNotificationData is ignored.
			if (nd.eventType == 6) {
				TimerNotificationData tnd = (TimerNotificationData) nd;
				EmailMessage emsg = new EmailMessage();
				emsg.from = tnd.mailFrom;
				// Each address list is split on commas and trimmed. For example, "a@x, b@y" gives
				// countTokens 2 and then ["a@x", "b@y"]. An empty string gives a zero-length
				// array.
				StringTokenizer st = new StringTokenizer(tnd.mailTo, ",");
				int i = 0;
				emsg.tolist = new String[st.countTokens()];
				while (st.hasMoreTokens()) {
					emsg.tolist[i++] = st.nextToken().trim();
				}
				st = new StringTokenizer(tnd.ccTo, ",");
				emsg.cclist = new String[st.countTokens()];
				i = 0;
				while (st.hasMoreTokens()) {
					emsg.cclist[i++] = st.nextToken().trim();
				}
				st = new StringTokenizer(tnd.bccTo, ",");
				emsg.bcclist = new String[st.countTokens()];
				i = 0;
				while (st.hasMoreTokens()) {
					emsg.bcclist[i++] = st.nextToken().trim();
				}
				emsg.message = tnd.body;
				emsg.subject = tnd.subject;
				emsg.mimeType = "text/plain";
				sendMessage(emsg);
				return;
			} else if (!(nd instanceof WIEmailNotificationData)) {
				return;
			} else {
				wnd = (WIEmailNotificationData) nd;
			}
			// When the activity instance id is -1, no work-item mail is built at all.
			if (wnd.getActivityInstanceId() != -1) {
				String responsible = null;

				List wis = wnd.getWorkItems();
				Iterator itr = wis.iterator();
				UserProfileData upd = null;
				BasicWorkItemStruct wi = null;

				// get User Profiles of all responsibles
				while (itr.hasNext()) {
					wi = (BasicWorkItemStruct) itr.next();
					responsible = wi.getResponsible();

					upd = getUserProfileData(responsible, wnd);

					if (upd == null) {
						if (DebugLog.TRACE_INF) {
							dLog.prn(responsible + " no e-mail address profile available");
						}
						continue;
					} else {
						userProfileHash.put(responsible, upd);
					}
				} // end - while

				WINtfxEmailMsgConstructor msgCons = new WINtfxEmailMsgConstructor(wnd, userProfileHash,
						gnEmailCustomizer, iflowGNContext);
				// The constructor receives only the responsibles that have profiles, together with
				// the customizer, and does the actual sending.
				msgCons.constructAndSendMsgs();

				// debug
				wis = wnd.getWorkItems();
				// This second pass only logs, under tracing, the responsibles that have no
				// profile; it builds and sends nothing.
				itr = wis.iterator();
				while (itr.hasNext()) {
					emailMsg = new EmailMessage();
					wi = (BasicWorkItemStruct) itr.next();
					responsible = wi.getResponsible();
					upd = (UserProfileData) userProfileHash.get(responsible);

					if (upd == null) {
						if (DebugLog.TRACE_INF) {
							dLog.prn(responsible + " no e-mail address profile available");
						}
						continue;
					}
				} // end - while
			}
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(11101, e);
			dLog.prnEx(sof, "constructAndSendMsg(): ");
			throw sof;
		}
	}

	private UserProfileData getUserProfileData(String name, NotificationData nd) throws ServerOperationFailed {
		if (DebugLog.TRACE_INF) {
			dLog.prn("getUserProfileData(" + name + ")");
		}
		AttributeData[] attribList = null;
		DirSession dirs = null;
		UserProfileData upd = null;

		// Names beginning with "@" are not looked up, and null is returned as if they had no
		// profile.
		if (name.startsWith("@")) {
			return upd;
		}

		try {
			// An empty name raises ModelException, which the catch below rewraps as error 11103.
			if (name == null || name.equals("")) {
				throw new ModelException(11103L, "Name = " + name);
			}
			dirs = DdFrameworkFactory.getDirectoryService(nd.tenantId);

			attribList = dirs.getUserProfile(name);

			upd = new UserProfileData();

			// look up the notification type field of the user profile
			int i = 0;
			// Searches case-insensitively for the tenant's configured notification field and
			// breaks on the first match, so i < attribList.length afterwards means the field was
			// found.
			for (i = 0; i < attribList.length; i++) {
				if (attribList[i].Name
						.equalsIgnoreCase(TenantEnvironment.getServerNotificationUserProfileField(nd.tenantId))) {
					if (attribList[i].ValueList.equals("")) {
						upd.notificationType = "";
					} else {
						upd.notificationType = attribList[i].ValueList;
					}
					break;
				}
			}

			if (i < attribList.length) {
				// When the field is present but empty, null is returned, which the caller treats
				// as no profile.
				if (upd.notificationType == null || upd.notificationType.length() == 0) {
					return null;
				}

				// Tokens are compared without trimming. "sms,email" sets emailnotification, but
				// "sms, email" yields " email" and leaves it false.
				StringTokenizer st = new StringTokenizer(upd.notificationType, ",");
				while (st.hasMoreTokens()) {
					if (st.nextToken().equals("email")) {
						upd.emailnotification = true;
						break;
					}
				}

				String attribs = "";
				for (i = 0; i < attribList.length; i++) {
					attribs += attribList[i].Name + " ";
					// The address comes from an attribute named email or mail in any case; when
					// both exist, the one later in the array wins.
					if (attribList[i].Name.equalsIgnoreCase("email") || attribList[i].Name.equalsIgnoreCase("mail")) {
						upd.address = attribList[i].ValueList;
					}
				}
			} else {
				// A profile without the notification field throws here. The error propagates out
				// of constructAndSendMsg and aborts mail for the whole notification.
				throw new ModelException(11103L, "Name = " + name);
			}
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(11103, e);
			dLog.prnEx(sof, "getUserProfileData(): ");
			throw sof;
		}
		return upd;
	}

	/**
	 * Does nothing when no customizer class is configured. Otherwise a failure to load the class
	 * is rethrown as error 11101.
	 */
	private void loadCustomizedClass() throws ServerOperationFailed {
		if (DebugLog.TRACE_INF) {
			dLog.prn("loadCustomizedClass()");
		}
		String delimiter = "\\";

		if ((BaseSystemEnvironment.vServerGNEmailCustomizerClass != null)
				&& (!BaseSystemEnvironment.vServerGNEmailCustomizerClass.equals(""))) {
			String classFileName = BaseSystemEnvironment.vServerGNEmailCustomizerClass;

			// Turns a path-like class name into a dotted one. For example, "pkg/sub/MyCustomizer"
			// finds "/" at index 3 and becomes "pkg.sub.MyCustomizer"; with no forward slash,
			// backslashes are replaced instead.
			if (classFileName.indexOf("/") > 0) {
				delimiter = "/";
			}

			classFileName = classFileName.replace(delimiter.charAt(0), '.');
			Class gnEmailCustClass = null;

			ClassLoader prevLoader = null;

			try {
				ClassLoader loader = AdapterClassFactory.getAdapterClassLoader(getClass().getClassLoader(),
						-1L);
				// The thread's context loader is switched to the adapter loader while the class is
				// initialised and instantiated, then restored in finally.
				prevLoader = Thread.currentThread().getContextClassLoader();
				Thread.currentThread().setContextClassLoader(loader);
				gnEmailCustClass = Class.forName(classFileName, true, loader);
				// The instance is wrapped together with its loader before being stored in the
				// field.
				gnEmailCustomizer = new GNEmailCustomizerWrapper((GNEmailCustomizerInterface) gnEmailCustClass.newInstance(), loader);
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(11101, e);
				dLog.prnEx(sof, "loadCustomizedClass(): ");
				throw sof;
			} finally {
				if (prevLoader != null) {
					Thread.currentThread().setContextClassLoader(prevLoader);
				}
			}
		}
	}

	private void sendMessage(EmailMessage emailMsg) throws ServerOperationFailed {
		dLog.prn("sendMessage(emailMsg)");
		// A null message is ignored. Otherwise a new EmailUtility is created for each send.
		if (emailMsg == null) {
			return;
		}

		try {
			EmailUtility jm = new EmailUtility();
			jm.sendMsgToEmailServer(emailMsg);
		} catch (Exception mex) {
			ServerOperationFailed sof = new ServerOperationFailed(11101, mex);
			dLog.prnEx(sof, "sendMessage(): ");
			throw sof;
		}
	}
}
