package com.belnonex.iflow.serveree.impl.emaillistner;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.ThreadMonitor;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.EmailMessageStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.impl.metamodel.CompensateJavaActions;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.common.NotificationPoster;
import com.belnonex.iflow.serveree.impl.common.TransactionEventMessages;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailUtility;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSR;
import com.sun.mail.pop3.POP3Folder;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.ejb.SessionContext;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class handles emails that are accepted by the iFlow email listener: trigger event
 * emails and "make choice" emails. A reply is sent back to the originator where enabled.
 */
public class EmailMsgHandler {

	private DebugLog dLog = new DebugLog("EmailMsgHandler"); //$NON-NLS-1$

	/**
	 * Session Context within which this Bean is running
	 */
	public SessionContext context;

	/**
	 * Constructor
	 */
	public EmailMsgHandler() {
		dLog.prn(2, "EmailMsgHandler()"); //$NON-NLS-1$
	}

	/**
	 * Processes an accepted email according to the type of the payload XML
	 * 
	 * @param message
	 *            The email message to process
	 */
	public void processEmailMsg(Folder folder, Message message) throws ServerOperationFailed {
		dLog.prn(2, "processEmailMsg()"); //$NON-NLS-1$

		String msgSubject = ""; //$NON-NLS-1$
		String msgSentDate = ""; //$NON-NLS-1$
		try {
			msgSubject = message.getSubject();
			msgSentDate = message.getSentDate().toString();

			String payLoadXML = ""; //$NON-NLS-1$
			Document payLoadDoc = null;
			String msgType = ""; //$NON-NLS-1$

			try {
				// Get the contents of the message text
				payLoadXML = WINtfxEmailMsgConstructor.getEmailBodyContents(message);

				// Get the key as an XML document
				payLoadDoc = WINtfxEmailMsgConstructor.getKeyAsDocument(payLoadXML);

				// Get the MessageType attribute
				msgType = WINtfxEmailMsgConstructor.getMessageTypeFromKey(payLoadDoc);
			} catch (Exception exception) {

				try {
					message.setFlag(Flags.Flag.DELETED, true);
				} catch (MessagingException me) {
				}
				// Build the reply email message
				ServerOperationFailed e = new ServerOperationFailed(32021);
				e.setParam(0, msgSubject);
				e.setParam(1, msgSentDate);
				replySender(message, e.getMessage(), null, -1);
				return;
			}
			dLog.prn(2, "Email type : " + msgType); //$NON-NLS-1$

			// Process email message according to type
			if (msgType.equals("MESSAGE_TYPE_TRIGGER"))
				// Trigger Event
			{
				String tenantName = ""; //$NON-NLS-1$
				String APPID = ""; //$NON-NLS-1$

				Element root = payLoadDoc.getDocumentElement();

				// Get tenant name
				Element tenantIdEle = DOMUtils.getChild(root, "TNTNM");
				tenantName = DOMUtils.textValueOf(tenantIdEle, true);

				// Get the APPID
				Element appIdEle = DOMUtils.getChild(root, "APPID");
				APPID = DOMUtils.textValueOf(appIdEle, true);

				// Get the expiration time
				Element expEle = DOMUtils.getChild(root, "EXP");

				long expTime = Long.parseLong(DOMUtils.textValueOf(expEle, true));

				Writer xmlPayLoad = WINtfxEmailMsgConstructor.getPayLoadXML(message);

				// Process Trigger message
				processTriggerEmailMsg(folder, message, tenantName, APPID, expTime, xmlPayLoad.toString());
			} else
			// Make Choice
			{
				// Process Make Choice email message
				processMakeChoiceEmailMsg(folder, message);
			}

		} catch (Exception exception) {
			ServerOperationFailed e = new ServerOperationFailed(32003, exception);
			e.setParam(0, msgSubject);
			e.setParam(1, msgSentDate);
			dLog.prnEx(exception, "processEmailMsg()"); //$NON-NLS-1$
		}
	}

	/**
	 * Processes Trigger Event email messages.
	 * 
	 * @param message
	 *            Email message to be processed.
	 * @param tenantName
	 *            Tenant name
	 * @param APPID
	 *            Application ID used to look up the application container
	 * @param keyExpTime
	 *            key expiration time as passed in the input email message
	 * @param payLoadXML
	 *            XML payload
	 * @throws ServerOperationFailed
	 */
	private void processTriggerEmailMsg(Folder folder, Message message, String tenantName, String APPID,
			long keyExpTime, String payLoadXML) throws ServerOperationFailed {
		dLog.prn(2, "processTriggerEmailMsg()"); //$NON-NLS-1$

		boolean canReplySender = true;
		boolean deleteMsg = false;
		boolean messageNeverProcessed = true;
		boolean canDeleteMsg = true;
		String msgSubject = ""; //$NON-NLS-1$
		Date msgSentDate = null;
		long tenantId = -1;
		long applicationContainerId = -1;
		String retMessage = ""; //$NON-NLS-1$

		TriggerResult result = null;
		try {
			String msgUidFromMsgStore = ((POP3Folder) folder).getUID(message);

			msgSubject = message.getSubject();
			msgSentDate = message.getSentDate();

			// Checks if the key has expired or not
			if (keyExpTime != -1) {
				if (System.currentTimeMillis() > (keyExpTime)) {
					dLog.prn(0, "Applicatiopn Access key has expired on " + new Date(keyExpTime)); //$NON-NLS-1$
					// The message is deleted on exit from here
					deleteMsg = true;
					ServerOperationFailed errorMsg = new ServerOperationFailed(32022);
					errorMsg.setParam(0, msgSubject);
					errorMsg.setParam(1, msgSentDate);
					errorMsg.setParam(2, tenantName);
					errorMsg.setParam(3, APPID);
					retMessage = errorMsg.getMessage();
					return; // Return back to processEmailMsg
				}
			}

			EmailMessageStruct emsStruct = new EmailMessageStruct();
			emsStruct.setUID(msgUidFromMsgStore);
			emsStruct.setSubject(msgSubject);
			emsStruct.setFrom(message.getFrom()[0].toString());
			emsStruct.setDateSent(msgSentDate);

			//
			// Begin User Transaction
			//
			UserTransaction ut = null;
			DbService dbs = null;
			ut = this.context.getUserTransaction();

			try {
				ut.begin();

				dbs = LookupService.getDbService();
				TenantStruct tStruct = dbs.getTenant(tenantName);
				tenantId = tStruct.getTenantId();
				emsStruct.setTenantId(tenantId);

				String pop3server = TenantEnvironment.getEmailListenerServerHost(tenantId);
				emsStruct.setServerName(pop3server);

				// Get the Application container ID
				applicationContainerId = dbs.getApplicationContainerId(APPID, tenantId);

				// check if auto reply is required
				canReplySender = TenantEnvironment.isEmailListenerAutoReplyEnabled(tenantId);

				// check if invalid messages need to be deleted
				canDeleteMsg = TenantEnvironment.isEmailListenerDeleteInvalidMessages(tenantId);

				// Test if the message has been processed
				boolean isProcessed = false;
				DbService piDbService = LookupService.getDbService();

				try {
					isProcessed = piDbService.isMessageExists(emsStruct);

					if (!isProcessed)
						piDbService.createEmailMessage(emsStruct);
					else {
						messageNeverProcessed = false;
						canReplySender = false;
					}

				} catch (Exception e) {
					messageNeverProcessed = false;
					canReplySender = false;
					dLog.prn(1, "Email Message:: 14705");
				} finally {
					LookupService.releaseConnectionLogErrors(piDbService);
					piDbService = null;
				}

				if (messageNeverProcessed) {
					// Process Trigger
					TriggerHandlerSR triggerHandler = LookupService.getTriggerHandler();

					// For Application Container security mode, pass Application container ID
					if (BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure"))
						result = triggerHandler.processEventXml(payLoadXML, applicationContainerId);
					else
						result = triggerHandler.processEventXml(payLoadXML, -1);
					ServerOperationFailed serverMessage = new ServerOperationFailed(32023);
					serverMessage.setParam(0, msgSubject);
					serverMessage.setParam(1, msgSentDate);

					retMessage = serverMessage.getMessage();
				}
				//
				// End User Transaction
				//
				ut.commit();
				ut = null;
				deleteMsg = true;

			} catch (Exception e) {

				// Delete the message
				deleteMsg = true;

				if (ut != null) {
					try {
						dLog.prn(2, "Exception occurred in UserTransaction. status = " + ut.getStatus()); //$NON-NLS-1$

						if (ut.getStatus() != Status.STATUS_NO_TRANSACTION) {
							ut.rollback();
						}
					} catch (Exception ie) {
						dLog.prnEx(ie, "processTriggerEmailMsg():"); //$NON-NLS-1$
					}
					ut = null;
					throw e;
				}
			} finally {
				LookupService.releaseConnectionLogErrors(dbs);
				dbs = null;
			}

		} catch (Exception e) {
			ServerOperationFailed serverMessage = new ServerOperationFailed(32024, e);
			serverMessage.setParam(0, msgSubject);
			serverMessage.setParam(1, msgSentDate);
			retMessage = serverMessage.getMessage();
		} finally {
			// Delete message

			if (canDeleteMsg && deleteMsg) {
				try {
					message.setFlag(Flags.Flag.DELETED, true);
				} catch (MessagingException e2) {
				}
			}

			if (canReplySender) {
				replySender(message, retMessage, result, tenantId);
			}
		}
	}

	/**
	 * Processes Make Choice event email messages.
	 * 
	 * @param message
	 *            Email message to be processed.
	 * @throws ServerOperationFailed
	 */
	private void processMakeChoiceEmailMsg(Folder folder, Message message) throws ServerOperationFailed {
		dLog.prn(2, "processMakeChoiceEmailMsg()"); //$NON-NLS-1$
		boolean canDeleteMsg = true;
		boolean deleteMsg = false;
		boolean canReplySender = true;
		WorkItemStruct wis = null;
		String msgUidFromMsgStore = ""; //$NON-NLS-1$
		String retMessage = ""; //$NON-NLS-1$
		String msgSubject = ""; //$NON-NLS-1$
		Date msgSentDt = new Date();

		long applicationContainerId = 0;
		long tenantId = 0;

		UserTransaction ut = null;
		EventSet enactResult = new EventSet();
		List transactionAnalyticMessages = new LinkedList();
		boolean messageNeverProcessed = true;

		try {
			msgUidFromMsgStore = ((POP3Folder) folder).getUID(message);

			msgSubject = message.getSubject();
			msgSentDt = message.getSentDate();

			EmailMessageStruct emsStruct = new EmailMessageStruct();
			emsStruct.setUID(msgUidFromMsgStore);
			emsStruct.setSubject(msgSubject);
			emsStruct.setFrom(message.getFrom()[0].toString());
			emsStruct.setDateSent(msgSentDt);

			try {
				wis = WINtfxEmailMsgConstructor.parseMakeChoiceEmailMsg(message);

				applicationContainerId = wis.applicationContainerId;
				// get tenant Id
				tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(
						applicationContainerId);

				// check if message needs to be deleted
				canDeleteMsg = TenantEnvironment.isEmailListenerDeleteInvalidMessages(tenantId);

				emsStruct.setTenantId(tenantId);

				String pop3server = TenantEnvironment.getEmailListenerServerHost(tenantId);
				emsStruct.setServerName(pop3server);

			} catch (Exception e) {
				ServerOperationFailed serverMessage = new ServerOperationFailed(32006, e);
				serverMessage.setParam(0, msgSubject);
				serverMessage.setParam(1, msgSentDt);
				serverMessage.setParam(2, msgUidFromMsgStore);
				retMessage = serverMessage.getMessage();
				dLog.prn(1, retMessage);
				return; // Return back to processEmailMsg
			}

			ThreadMonitor.startTrace(tenantId);
			try {

				dLog.prn(2, "Begin processMakeChoiceEmailMsg() : " + msgUidFromMsgStore); //$NON-NLS-1$

				//
				// Begin User Transaction
				//
				ut = this.context.getUserTransaction();
				ut.begin();

				// Register the event messages list in the thread
				TransactionEventMessages.messages.set(transactionAnalyticMessages);

				dLog.prn(2, "processMakeChoiceEmailMsg() : Begin UT for WIID " + wis.workItemId); //$NON-NLS-1$

				DbService piDbService = LookupService.getDbService();
				try {
					boolean isProcessed = piDbService.isMessageExists(emsStruct);
					if (!isProcessed) {
						piDbService.createEmailMessage(emsStruct);
					} else {
						messageNeverProcessed = false;
						canReplySender = false;
					}

				} catch (Exception e) {
					dLog.prn(1, "Email Message:: 14705");
					messageNeverProcessed = false;
					canReplySender = false;
				} finally {
					LookupService.releaseConnectionLogErrors(piDbService);
					piDbService = null;
				}
				if (messageNeverProcessed) {
					try {
						makeChoice(wis, enactResult);

						ServerOperationFailed serverMessage = new ServerOperationFailed(32008);
						serverMessage.setParam(0, msgSubject);
						serverMessage.setParam(1, msgSentDt);
						serverMessage.setParam(2, wis.label);
						serverMessage.setParam(3, wis.workItemId);
						serverMessage.setParam(4, wis.processInstanceLabel);
						serverMessage.setParam(5, wis.processInstanceId);
						serverMessage.setParam(6, wis.choice);
						retMessage = serverMessage.getMessage();
						dLog.prn(2, retMessage);

					} catch (Exception e) {

						// Now check if the issue is related to work item
						DbService dbs = LookupService.getDbService();
						try {
							// Check for work item
							dbs.getWorkItemWIId(wis.workItemId);
							// If no exception was thrown that means the work item is valid
							// but error occured while making choice

							ServerOperationFailed serverMessage = new ServerOperationFailed(32009, e);
							serverMessage.setParam(0, msgSubject);
							serverMessage.setParam(1, msgSentDt);
							canReplySender = false;
							throw serverMessage;
						} catch (DbOperationFailed de) {
							// Work item doesn't exist so message is invalid

							ServerOperationFailed serverMessage = new ServerOperationFailed(32007, de);
							serverMessage.setParam(0, msgSubject);
							serverMessage.setParam(1, msgSentDt);
							serverMessage.setParam(2, wis.label);
							serverMessage.setParam(3, wis.workItemId);
							serverMessage.setParam(4, wis.processInstanceLabel);
							serverMessage.setParam(5, wis.processInstanceId);
							serverMessage.setParam(6, wis.choice);
							retMessage = serverMessage.getMessage();
							dLog.prn(1, retMessage);
						} finally {
							LookupService.releaseConnectionLogErrors(dbs);
							dbs = null;
						}
					}
				}

				// Disable Transaction listeners for analytics
				TransactionEventMessages.messages.set(null);

				ut.commit();
				ut = null;
				deleteMsg = true;

				postNotifications(enactResult);
				dLog.prn(2, "processMakeChoiceEmailMsg() : End UT for WIID " + wis.workItemId); //$NON-NLS-1$

			} finally {
				ThreadMonitor.endTrace();
			}

			// Transaction was successful, fire Transaction completed event on analytics.
			AnalyticEventListener eventListener = AnalyticEventListenerFactory.getInstance(tenantId);

			eventListener.commitTxn(transactionAnalyticMessages);
			transactionAnalyticMessages.clear();

			// At last delete the Compensation actions stored in threadstore
			CompensateJavaActions cja = CompensateJavaActions.getInstance();
			cja.deleteCompensateActions();

			dLog.prn(2, "End processMakeChoiceEmailMsg() : " + msgUidFromMsgStore); //$NON-NLS-1$

		} catch (Exception e) {
			ThreadMonitor.startTrace(tenantId);
			try {
				// Disable Transaction listeners for analytics
				TransactionEventMessages.messages.set(null);
				transactionAnalyticMessages.clear();

				try {
					// Compensate the Java actions executed so far
					CompensateJavaActions cja = CompensateJavaActions.getInstance();
					cja.rollback();
				} catch (Exception ie) {
					ServerOperationFailed e1 = new ServerOperationFailed(18117, ie);
					dLog.prnEx(e1, "processMakeChoiceEmailMsg : " + msgUidFromMsgStore);
				}

				if (ut != null) {
					try {
						dLog.prn(1,
								"Exception occurred in UserTransaction. status = " + ut.getStatus()); //$NON-NLS-1$

						if (ut.getStatus() != Status.STATUS_NO_TRANSACTION) {
							ut.rollback();
						}
					} catch (Exception ie) {
						ServerOperationFailed e1 = new ServerOperationFailed(14704, ie);
						dLog.prnEx(e1, "processEmailMsg() - Rollback failure"); //$NON-NLS-1$
					}
					ut = null;

				}
				ServerOperationFailed serverMessage = new ServerOperationFailed(32003, e);
				serverMessage.setParam(0, msgSubject);
				serverMessage.setParam(1, msgSentDt);
				throw serverMessage;
			} finally {
				ThreadMonitor.endTrace();
			}
		} finally {

			if (canDeleteMsg && deleteMsg) {
				// Delete message
				try {
					message.setFlag(Flags.Flag.DELETED, true);
				} catch (MessagingException e2) {
					dLog.prn(0, "Failed to mark the message ( " + msgUidFromMsgStore + //$NON-NLS-1$
							" ) deleted for WI. " + //$NON-NLS-1$
							wis.workItemId);
				}
			}

			// Send reply to the email originator
			if (canReplySender && TenantEnvironment.isEmailListenerAutoReplyEnabled(tenantId)) {
				replySender(message, retMessage, null, tenantId);
			}
		}
		dLog.prn(2, "End processMakeChoiceEmailMsg() : " + msgUidFromMsgStore); //$NON-NLS-1$
	}

	/**
	 * Makes the choice on the process instance for the given work item.
	 * 
	 * @param wiStruct
	 *            Work Item Struct
	 */
	private void makeChoice(WorkItemStruct wiStruct, EventSet enactResult) throws ServerOperationFailed {
		// Make the choice
		dLog.prn(2, "makeChoice(" + wiStruct.responsible + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			ProcessInstanceER procInst = LookupService.getProcessInstance(wiStruct.processInstanceId);
			if (procInst == null) {
				throw new ServerOperationFailed(10409, "not found");
			}

			// Get the arrows available in the activity and get the arrowID
			// for the given label
			long arrowId = -1;
			ArrowInstanceStruct[] aiStruct = procInst.getChoiceArrowInstances(wiStruct.activityInstanceId, null);
			for (int i = 0; i < aiStruct.length; i++) {
				if (aiStruct[i].label.equalsIgnoreCase(wiStruct.choice)) {
					arrowId = aiStruct[i].arrowInstanceId;
					break;
				}
			}

			if (arrowId == -1) {
				ServerOperationFailed serverMessage = new ServerOperationFailed(18106);
				serverMessage.setParam(0, wiStruct.choice);
				throw serverMessage;
			}

			// Accept the work item before making choice
			if (TenantEnvironment.getServerAcceptRequired(procInst.getAllDetails(null).tenantId)) {
				procInst.acceptWorkItem(wiStruct.workItemId, wiStruct.responsible);
			}

			// Add Comment
			String comments = wiStruct.templateIdentifier;
			if (comments != null && comments.trim().length() > 0) {
				CommentStruct commentStruct = new CommentStruct();
				commentStruct.setComment(comments);
				commentStruct.setType(1);
				commentStruct.setConsumerId(wiStruct.activityInstanceId);
				commentStruct.setUserId(wiStruct.responsible);

				procInst.addComment(commentStruct, wiStruct.responsible);
			}

			procInst.makeChoice(wiStruct.workItemId, arrowId, wiStruct.responsible, -1);

			// Set parent process instance null for enactments
			Vector tmpEnact = procInst.getEnactmentsToPost();
			if ((tmpEnact != null) && (!tmpEnact.isEmpty())) {
				for (int i = 0; i < tmpEnact.size(); i++) {
					TWFEvent event = (TWFEvent) tmpEnact.elementAt(i);
					event.setProcInst(null);
					enactResult.addEnactmentEvent(event);
				}
			}
			Vector tmpNtfx = procInst.getNotificationsToPost();
			if ((tmpNtfx != null) && (!tmpNtfx.isEmpty())) {
				enactResult.addNotificationEvents(tmpNtfx);
			}
			Vector tmpSQ = procInst.getSQNotificationsToPost();
			if ((tmpSQ != null) && (!tmpSQ.isEmpty())) {
				for (int i = 0; i < tmpSQ.size(); i++) {
					enactResult.addSQEvent((SQNotificationData) tmpSQ.elementAt(i));
				}
			}
			Vector tmpVM = procInst.getVmsToPost();
			if ((tmpVM != null) && (!tmpVM.isEmpty())) {
				for (int i = 0; i < tmpVM.size(); i++) {
					enactResult.addVmEvent((VMEvent) tmpVM.elementAt(i));
				}
			}

			Vector tmpTimer = procInst.getTimerInstanceToPost();
			if ((tmpTimer != null) && (!tmpTimer.isEmpty())) {
				for (int i = 0; i < tmpTimer.size(); i++) {
					enactResult.addTimerEvent((TimerInstanceStruct) tmpTimer.elementAt(i));
				}
			}
		} catch (Exception e) {
			ServerOperationFailed serverMessage = new ServerOperationFailed(10022, e, wiStruct.choice);
			throw serverMessage;
		}
	}

	// Post the collected notifications and events
	private void postNotifications(EventSet enactResult) throws ServerOperationFailed {
		if (enactResult == null) {
			return;
		}

		Vector tmpNtfx = enactResult.getNotificationEvents();
		if ((tmpNtfx != null) && (!tmpNtfx.isEmpty())) {
			NotificationPoster.sendObjectMessage(tmpNtfx);
		}
		Vector tmpSQ = enactResult.getSQNotificationEvents();
		if ((tmpSQ != null) && (!tmpSQ.isEmpty())) {
			Enumeration e = tmpSQ.elements();
			while (e.hasMoreElements()) {
				SQNotificationData event = (SQNotificationData) e.nextElement();
				JmsMessagePoster.sendObjectMessage(event);
			}
		}
		Vector tmpEnact = enactResult.getEnactmentEvents();
		if (tmpEnact != null && tmpEnact.size() > 0) {
			TWFEvent[] events = new TWFEvent[tmpEnact.size()];
			tmpEnact.copyInto(events);
			JmsMessagePoster.sendObjectMessage(events);
		}
		Vector tmpVM = enactResult.getVmEvents();
		if ((tmpVM != null) && (!tmpVM.isEmpty())) {
			Enumeration e = tmpVM.elements();
			while (e.hasMoreElements()) {
				VMEvent event = (VMEvent) e.nextElement();
				JmsMessagePoster.sendObjectMessage(event);
			}
		}

		// Post the timer events
		TimerEngine.postTimerInstance(enactResult.getTimerEvents());

	}

	/**
	 * Returns response of the processing back to the email originator.
	 * 
	 * @param msg
	 *            Email Original Message.
	 * @param comment
	 *            Comment to the Email originator.
	 */
	private void replySender(Message msg, String comment, Object result, long tenantId) {
		dLog.prn(2, "replySender()"); //$NON-NLS-1$
		try {
			if (comment == null || comment.trim().length() == 0)
				return;

			EmailUtility emu = new EmailUtility();

			// New Session
			Session session = emu.getEmailSession();
			MimeMessage message = new MimeMessage(session);

			String iflowEmailAddress = "";

			if (tenantId > 0) {
				iflowEmailAddress = TenantEnvironment.getEmailListenerEmailAddress(tenantId);
			} else {
				try {
					iflowEmailAddress = TenantEnvironment.getServerEmailAddress(-1);
				} catch (Exception e) {
					iflowEmailAddress = "UnknowAddress@UnknownMailServer";
				}
			}

			Address[] replyTo = new Address[1];
			replyTo[0] = new InternetAddress("NO-REPLY." + iflowEmailAddress);
			message.setReplyTo(replyTo);

			// Set the sender - the current email address
			message.setFrom(new InternetAddress(iflowEmailAddress));
			// Set the recipient
			message.addRecipient(Message.RecipientType.TO, msg.getFrom()[0]);

			// Subject
			message.setSubject(ErrorMessage.getInstance().getString("ibpm.email.NoReply") + " "
					+ ErrorMessage.getInstance().getString("ibpm.email.Reply") + msg.getSubject());

			// Create multi-parts
			Multipart multiPart = new MimeMultipart();

			// Creates a body part to hold the text
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setContent(getReplyMsgContent(comment, result, tenantId), "text/html; charset=\"UTF-8\"");

			multiPart.addBodyPart(messageBodyPart);

			// Creates second body part for the original message
			messageBodyPart = new MimeBodyPart();
			DataHandler dh = new DataHandler(msg, "message/rfc822");

			messageBodyPart.setFileName(ErrorMessage.getInstance().getString("ibpm.email.AutoReplyEmailMessageName"));
			messageBodyPart.setDataHandler(dh);
			multiPart.addBodyPart(messageBodyPart);

			message.setContent(multiPart);

			emu.send(message);
		} catch (Exception exception) {
			ServerOperationFailed e = new ServerOperationFailed(11106, exception);
			dLog.prnEx(e, "replySender()"); //$NON-NLS-1$
		}
	}

	// Gets the reply message content for the given comment text with the
	// trigger result, if any.
	private String getReplyMsgContent(String comment, Object result, long tenantId) throws Exception {
		StringWriter textMsg = new StringWriter();
		textMsg.write("\n <html>");
		textMsg.write("\n <head>");
		textMsg.write("\n </head>");
		WINtfxEmailMsgConstructor.writeStyles(textMsg, tenantId);
		textMsg.write("\n <body>");
		textMsg.write("\n <center>");
		textMsg.write("\n <table id=\"main\">");

		// write the title for the first block
		textMsg.write("\n <caption>");
		WINtfxEmailMsgConstructor.writeHtml(textMsg, getLocalizedString("ibpm.email.ResponseTitle"));
		textMsg.write("</caption>");

		// Write out the response text as the content
		textMsg.write("\n <tbody>");
		textMsg.write("\n <tr>");
		textMsg.write("\n <td>");

		WINtfxEmailMsgConstructor.writeHtml(textMsg, comment);
		textMsg.write("\n </td>");
		textMsg.write("\n </tr>");

		if (result != null && result instanceof TriggerResult) {
			textMsg.write("\n <tr>");
			textMsg.write("\n <td>");
			writeOutTriggerResult((TriggerResult) result, textMsg);
			textMsg.write("\n </td>");
			textMsg.write("\n </tr>");
		}
		textMsg.write("\n </tbody>");
		textMsg.write("\n </table>");

		textMsg.write("\n <br/>");
		textMsg.write("\n <br/>");
		textMsg.write("\n <i>");
		WINtfxEmailMsgConstructor.writeHtml(textMsg, getLocalizedString("ibpm.email.MessageFooter"));
		textMsg.write("\n </i>");
		textMsg.write("\n </center>");
		textMsg.write("\n </body>");
		textMsg.write("\n </html>");

		return textMsg.toString();
	}

	private String getLocalizedString(String code) {
		return ErrorMessage.getInstance().getString(code);
	}

	// Write out the trigger result which includes the process IDs started,
	// make choice details and the exceptions occurred.
	// This is included in the reply mail message sent back to the email originator.
	private void writeOutTriggerResult(TriggerResult result, Writer textMsg) throws Exception {
		if (result == null || textMsg == null)
			return;

		Exception[] exceptions = result.getExceptions();
		long[] processesStarted = result.getStartedProcessInstanceIds();
		TriggerResult.TriggerChoiceMade[] choicesMade = result.getChoicesMade();

		// Create a table with the results as rows
		textMsg.write("\n <table id=\"widetails\">");

		// write the title table
		textMsg.write("\n <caption>");
		WINtfxEmailMsgConstructor.writeHtml(textMsg, getLocalizedString("ibpm.email.TriggerResult"));
		textMsg.write("</caption>");

		textMsg.write("\n <tbody>");

		// Process IDs started
		textMsg.write("\n <tr>");
		textMsg.write("\n <td width=\"20%\">");
		WINtfxEmailMsgConstructor.writeHtml(textMsg, getLocalizedString("ibpm.email.ProcessesStated"));
		textMsg.write("\n </td>");

		textMsg.write("\n <td width=\"80%\">");
		if (processesStarted != null && processesStarted.length > 0) {
			textMsg.write("\n <ul>");
			for (int i = 0; i < processesStarted.length; i++) {
				textMsg.write("\n <li>");
				textMsg.write(String.valueOf(processesStarted[i]));
				textMsg.write("\n </li>");
			}
			textMsg.write("\n </ul>");
		}
		textMsg.write("\n </td>");
		textMsg.write("\n </tr>");

		// Make Choices Made
		textMsg.write("\n <tr>");
		textMsg.write("\n <td width=\"20%\">");
		WINtfxEmailMsgConstructor.writeHtml(textMsg, getLocalizedString("ibpm.email.MakeChoicesMade"));
		textMsg.write("\n </td>");

		textMsg.write("\n <td width=\"80%\">");
		if (choicesMade != null && choicesMade.length > 0) {
			textMsg.write("\n <ul>");
			for (int i = 0; i < choicesMade.length; i++) {
				textMsg.write("\n <li>");

				WINtfxEmailMsgConstructor.writeHtml(textMsg, choicesMade[i].getChoiceMade());
				WINtfxEmailMsgConstructor.writeHtml(textMsg,
						" (Activity ID: " + choicesMade[i].getActivityInstanceId());
				WINtfxEmailMsgConstructor.writeHtml(textMsg,
						", Process ID: " + choicesMade[i].getProcessInstanceId() + ")");
				textMsg.write("\n </li>");
			}
			textMsg.write("\n </ul>");
		}
		textMsg.write("\n </td>");
		textMsg.write("\n </tr>");

		// Exceptions Arrived
		textMsg.write("\n <tr>");
		textMsg.write("\n <td width=\"20%\">");
		WINtfxEmailMsgConstructor.writeHtml(textMsg, getLocalizedString("ibpm.email.Exceptions"));
		textMsg.write("\n </td>");

		textMsg.write("\n <td width=\"80%\">");
		if (exceptions != null && exceptions.length > 0) {

			textMsg.write("\n <ul>");
			for (int i = 0; i < exceptions.length; i++) {
				textMsg.write("\n <li>");

				WINtfxEmailMsgConstructor.writeHtml(textMsg, convertExceptionToString(exceptions[i]));

				textMsg.write("\n </li>");
			}
			textMsg.write("\n </ul>");
		}
		textMsg.write("\n </td>");
		textMsg.write("\n </tr>");

		textMsg.write("\n </tbody>");
		textMsg.write("\n </table>");
	}

	private String convertExceptionToString(Exception exception) {
		StringBuffer sb = new StringBuffer();

		try {
			StackTraceElement ste = exception.getStackTrace()[0];
			sb.append(exception.getMessage());
			sb.append(" - ");
			sb.append(ste.toString());

			Throwable nestedException = exception.getCause();
			while (nestedException != null) {
				sb.append("    Caused by: ");
				sb.append(nestedException);
				sb.append(" - ");
				sb.append(nestedException.getStackTrace()[0].toString());
				nestedException = nestedException.getCause();
			}
		} catch (Exception e) {
			// Ignore failures while describing the exception
		}

		return sb.toString();
	}
}
