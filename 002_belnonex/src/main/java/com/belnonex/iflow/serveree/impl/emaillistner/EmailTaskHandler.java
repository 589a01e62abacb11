package com.belnonex.iflow.serveree.impl.emaillistner;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.serveree.intf.EmailMsgHandlerSR;
import com.sun.mail.pop3.POP3Folder;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

/**
 * Reads the tenant's POP3 INBOX and passes each message not flagged deleted to the email message
 * handler.
 */
public class EmailTaskHandler {
	private DebugLog dLog = new DebugLog("EmailTaskHandler");
	private long tenantId;

	public EmailTaskHandler(long tenantId) {
		dLog.prn(2,"EmailTaskHandler(): Inside Constructor");
		this.tenantId = tenantId;
	}
	public void handleMailsUsingPOP3() throws Exception {
		dLog.prn(2,"Begin - handleMailsUsingPOP3()");
		Session session = null;
		Store store = null;
		String user = TenantEnvironment.getEmailListenerUserName(tenantId);
		String pwd = TenantEnvironment.getEmailListenerPassword(tenantId);

		try {
			Properties prop = getProperties();
			// Credentials come from the authenticator, and connect() takes host and port from
			// mail.pop3.host and mail.pop3.port.
			session = Session.getInstance(prop, new EmailAuthenticator(user, pwd));
			store = session.getStore("pop3"); // get the message store javax.mail.Store object
			store.connect();
			Folder popFolder = store.getFolder("INBOX"); // get the message folder from the store
			handlePOP3Folder(popFolder);

		} finally {
			// The store is closed even when folder handling throws; a close failure is only
			// logged, so it does not hide the original exception.
			if (store != null) {
				try {
					store.close();
				} catch (MessagingException me) {
					dLog.prnEx(me, "handleMailsUsingPOP3");
				}
			}
		}

		dLog.prn(2,"End - handleMailsUsingPOP3()");

	}

	@SuppressWarnings("unchecked")
	private void handlePOP3Folder(Folder popFolder) throws Exception {
		dLog.prn(2,"handlePOP3Folder()");

		// The cast needs a "pop3" store; getUID is defined on POP3Folder.
		POP3Folder folder = (POP3Folder) popFolder; // cast to POP3Folder

		try {
			// READ_WRITE is needed so flags set on messages while processing can be committed by
			// close(true).
			folder.open(Folder.READ_WRITE); // open the folder for reading and writing

			Message[] messages = folder.getMessages(); // get all messages from the folder
			dLog.prn(2,"Total email messages found : " + messages.length);

			// Randomize the order in which the messages are processed.
			List messagesList = new ArrayList();
			for (int i = 0; i < messages.length; i++) {
				messagesList.add(messages[i]);
			}
			// Only the processing order is shuffled; the UID fetch below uses the original array,
			// which holds the same messages.
			Collections.shuffle(messagesList); 

			// pre-fetch all the message UIDs at once
			FetchProfile fp = new FetchProfile();
			fp.add(UIDFolder.FetchProfileItem.UID);
			// One fetch for all UIDs saves a server round trip for each getUID call in the loop.
			folder.fetch(messages, fp);

			Iterator itr = messagesList.iterator();
			while (itr.hasNext()) {
				Message message = (Message) itr.next();

				String uid = folder.getUID(message);
				String msgSubject = message.getSubject();
				Date msgSentDt = message.getSentDate();

				if (message.isSet(Flags.Flag.DELETED)) {
					dLog.prn(2,"Skipping message " + uid + " as it has been marked deleted or invaild");
					continue;
				}

				// A failure on one message is logged with its subject, sent date and UID, and the
				// loop goes on with the rest.
				try {
					EmailMsgHandlerSR emh = LookupService.getEmailMsgHandler();
					emh.processEmailMsg(folder, message);
				} 
				catch (Exception e) {
					ServerOperationFailed sof = new ServerOperationFailed(32003, e);
					sof.setParam(0, msgSubject);
					sof.setParam(1, msgSentDt);
					sof.setParam(2, uid);
					dLog.prnEx(sof, "handlePOP3Folder");
				}
			} // end - message loop
		} 
		finally {
			try {
				// close(true) expunges messages flagged DELETED; a failure here is logged, not
				// thrown.
				folder.close(true); // commit message flags and close the folder
			} 
			catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(32001, e);
				sof.setParam(0, "INBOX");
				dLog.prnEx(sof, "handlePOP3Folder");
			}
		}
	}

	/**
	 * Populates properties to be used by the mail listener while
	 * interacting with the POP mail server,
	 * e.g. mail.pop3.host and mail.pop3.port.
	 *
	 * @return Properties
	 */
	private Properties getProperties() {
		dLog.prn(2, "getProperties()");

		// default properties are set in the System group
		Properties advancedProp = new Properties(System.getProperties());
		String propFileName = TenantEnvironment.getEmailListenerPropertiesFile(tenantId);

		// if a properties file has been specified, load it over a copy of the system properties
		if (propFileName != null && propFileName.length() > 0) {
			// Backslashes become slashes; FileInputStream accepts forward slashes on every
			// platform.
			propFileName = propFileName.replace('\\', '/');

			FileInputStream in = null;

			try {
				in = new FileInputStream(propFileName);
				advancedProp.load(in);
			} 
			catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(32002, e);
				sof.setParam(0, propFileName);
				dLog.prnEx(sof, "getProperties");
			} 
			finally {
				if (in != null) {
					try {
						in.close();
					} 
					catch (Exception e) {
						ServerOperationFailed sof = new ServerOperationFailed(18422, e);
						dLog.prnEx(sof, "getProperties");
					}
				}
			}
		}

		// Host and port set here take precedence; any other key falls back to the keys loaded
		// from the file, then to system properties.
		Properties defaultProp = new Properties(advancedProp);
		defaultProp.put("mail.pop3.host", TenantEnvironment.getEmailListenerServerHost(tenantId));
		defaultProp.put("mail.pop3.port", String.valueOf(TenantEnvironment.getEmailListenerPOPPort(tenantId)));

		return defaultProp;
	}
}
