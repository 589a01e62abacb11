/*
 * Routes incoming JMS text messages either to an XML command processor or to a trigger handler,
 * and publishes each outcome back over a JMS topic. handleEvent picks the path: a message with no
 * application access key that wraps an iFlowJMSCommand element is run as a command, and anything
 * else is treated as a trigger payload whose key is checked first. Both handlers do their work
 * inside a UserTransaction taken from mdc and roll it back on failure. They then call
 * postResponse, which opens a fresh connection for each reply and tags the reply with server,
 * tenant and application properties.
 */
package com.belnonex.iflow.connectorsee.msgconnector;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.connectorsee.XmlCommand;
import com.belnonex.iflow.connectorsee.intf.MsgConnectorIntf;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.serveree.impl.emaillistner.WINtfxEmailMsgConstructor;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSR;

import java.util.Date;

import javax.ejb.MessageDrivenContext;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MsgConnectorImpl implements MsgConnectorIntf {
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = ONE_SECOND * 60;
    /**
     * Time-to-live passed to publish: 1000 * 60 * 1 = 60,000 ms.
     */
    private static final long MESSAGE_LIFESPAN = ONE_MINUTE * 1;
    /**
     * Event-type codes passed to postResponse; command replies are always text, while trigger
     * replies may be object messages.
     */
    private static final int IFLOWJMSCOMMAND_EVENT = 0;
    private static final int TRIGGER_PAYLOAD_EVENT = 1;
    
    /**
     * Both handlers call getUserTransaction on this context, so it must be set through
     * setMessageDrivenContext before handleEvent runs.
     */
    protected transient MessageDrivenContext mdc = null;
    private DebugLog dLog = new DebugLog ("MsgConnectorImpl");
    
    /**
     * Handles the iFlowJMSCommand XML command and generates response based on the
     * underlying Command implementation
     * 
     * @param xmlstr
     *      String buffer containing XML data <iFlowJMSCommand ...> ...</iFlowJMSCommand>
     * @param responseDest 
     *      Destination where the processing result should be sent, if missing then the
     *      configured response topic is used
     */
    private void handleIFlowJMSCommandEvent(String xmlstr, Destination responseDest) {
        dLog.prn(2, "handleIFlowJMSCommandEvent(" + xmlstr + "): Started");
        
        String results = null;
        XmlCommand cmd = null;
        UserTransaction ut = null;
        
        try {
            // ut stays null until getUserTransaction succeeds, so the catch only tries to roll
            // back a transaction it actually obtained.
            ut = mdc.getUserTransaction();
            ut.begin();
            
            cmd = new XmlCommand(xmlstr);
            // If processCommand returns null, results stays null and postResponse publishes
            // nothing.
            results = cmd.processCommand();
            
            // If commit itself throws, ut is still set and the catch checks the transaction status
            // before rolling back.
            ut.commit();
            ut = null;
        } catch (Exception e) {
            dLog.prnEx(e, "handleIFlowJMSCommandEvent(): ");
            // On failure the reply is the original command text, unchanged, because embedException
            // does not add the exception.
            results = embedException(xmlstr, e);
            if (ut != null) {
                // Errors from reading the status or from rolling back are only logged, so the
                // reply in the finally block is still posted.
                try {
                    dLog.prn(2, "Exception occurred in UserTransaction. status = " + ut.getStatus());
                    // 6 = no transaction
                    if (ut.getStatus() != 6) {
                        ut.rollback();
                    }
                }catch(Exception inner_e) {
                    dLog.prnEx(inner_e, "handleIFlowJMSCommandEvent():");
                }
                ut = null;
            }
        } finally {
            /* send response XML to the response topic ... */
            postResponse(results, (Topic) responseDest, IFLOWJMSCOMMAND_EVENT, "default", "System" );
        }
        dLog.prn(2, "handleIFlowJMSCommandEvent(): Completed");
    }
    
    /**
     * Checks the application access key, then runs the payload through the trigger handler in a
     * transaction, and publishes either the TriggerResult or an error message to the reply
     * destination. A bad key is answered at once, without any database work.
     */
    private void handleTriggerPayLoadEvent(String eventXml, String appAccessKey, 
                    Destination responseDest) throws Exception {
        dLog.prn(2, "handleTriggerPayLoadEvent( Payload :: " + eventXml + "): Started");
        
        UserTransaction ut = null;
        DbService dbs = null;
        long appContainerId = -1;
        String appId = "";
        String tenantName = "";
        TriggerResult tr = null;
        String responseString = "";
        Document keyDoc = null;
        long keyExpTime = -1;
        
        try {
            /*
            * check if the Application Access key contains any Invalid information
            * If it is invalid, send the error as the response
            */
            keyDoc = WINtfxEmailMsgConstructor.getKeyAsDocument(appAccessKey);
            // The key document is read for its TNTNM, APPID and EXP children; a non-numeric EXP
            // makes parseLong throw, which the catch reports as 32031.
            Element root = keyDoc.getDocumentElement();
            Element tenantIdEle = DOMUtils.getChild(root, "TNTNM");
            tenantName = DOMUtils.textValueOf(tenantIdEle, true);
            Element appIdEle = DOMUtils.getChild(root, "APPID");
            appId = DOMUtils.textValueOf(appIdEle, true);
            Element expEle = DOMUtils.getChild(root, "EXP");
            keyExpTime = Long.parseLong(DOMUtils.textValueOf(expEle, true));
            // EXP is compared as epoch milliseconds, and -1 turns the check off; for example, EXP
            // 1000 is long past, so the key is rejected with 32032, with tenant and application as
            // parameters.
            if (keyExpTime != -1 && System.currentTimeMillis() > keyExpTime) {
                dLog.prn(0, "Applicatiopn Access key has expired on " + new Date(keyExpTime));
                ServerOperationFailed sof = new ServerOperationFailed(32032);
                sof.setParam(0, tenantName);
                sof.setParam(1, appId);
                throw sof;
            }
        } catch (Exception e) {            
            dLog.prnEx(e, "handleTriggerPayLoadEvent() - Invalid Key");
            ServerOperationFailed sof = null;
            // The expiry error is passed on as thrown. Every other failure is replaced by 32031,
            // carrying whatever tenant and application names were parsed before the failure, or
            // empty strings.
            if ((e instanceof ServerOperationFailed) && (((ServerOperationFailed) e).getErrorCode() ==
                        32032)) {
                sof = (ServerOperationFailed) e;
            } else {
                sof = new ServerOperationFailed(32031);
                sof.setParam(0, tenantName);
                sof.setParam(1, appId);
            }
            // Key errors are answered with the exception message as a text reply, and the method
            // returns before starting a transaction.
            postResponse(sof.getMessage(), (Topic) responseDest, TRIGGER_PAYLOAD_EVENT, tenantName, appId );
            return;
        }
        
        try {
            ut = mdc.getUserTransaction();
            ut.begin();
            
            dbs = LookupService.getDbService();
            // The tenant name from the key is resolved to an id, which, together with the key's
            // application id, selects the application container.
            TenantStruct ts = dbs.getTenant(tenantName);
            long tenantId = ts.getTenantId();
            appContainerId = dbs.getApplicationContainerId(appId, tenantId);
            
            TriggerHandlerSR th = LookupService.getTriggerHandler();
            // In Secure mode the payload is processed against the key's application container; in
            // any other mode -1 is passed instead of a container id.
            if (BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure"))
                tr = th.processEventXml(eventXml, appContainerId);
            else
                tr = th.processEventXml(eventXml, -1L);
            
            ut.commit();
            ut = null;
        } catch (Exception e) {
            dLog.prnEx(e, "handleTriggerPayLoadEvent()");
            if (ut != null) {
                try {
                    dLog.prn(2, "Exception occurred in UserTransaction. status = " + ut.getStatus());
                    // 6 = no transaction
                    if (ut.getStatus() != 6) {
                        ut.rollback();
                    }
                }catch(Exception inner_e) {
                    dLog.prnEx(inner_e, "handleTriggerPayLoadEvent()");
                }
                ut = null;
            }
            // A processing failure becomes a 32033 error that wraps the cause; its message is the
            // reply text when no TriggerResult was produced.
            ServerOperationFailed sof = new ServerOperationFailed(32033, e);
            sof.setParam(0, tenantName);
            sof.setParam(1, appId);
            responseString = sof.getMessage();
        } finally {
            // The database connection is released whether or not processing succeeded, and before
            // the reply is posted.
            LookupService.releaseConnectionLogErrors(dbs);
            dbs = null;
            // The TriggerResult is preferred as the reply; without one, the error text is sent, or
            // the initial empty string if there was no error.
            Object responseObject = tr;
            if(tr == null)
                responseObject = responseString;
            postResponse(responseObject, (Topic) responseDest, TRIGGER_PAYLOAD_EVENT, tenantName, appId );
        }
        dLog.prn(2, "handleTriggerPayLoadEvent(): Completed");
    }
    
    /**
     * Called for each delivered message, with the reply destination taken from the message's
     * JMSReplyTo; exceptions are logged rather than passed on.
     */
    public void handleEvent(Message inMessage) {
        dLog.prn(2, "handleEvent(Message): Started");
        
        try {
            if (inMessage instanceof TextMessage) {
                TextMessage tbm = (TextMessage) inMessage;
                String xmlStr = tbm.getText();
                // A text message with a null body is dropped without a reply.
                if (xmlStr == null) {
                    dLog.prn(0, "handleEvent(Message): Completed - empty message");
                    return;
                } else {
                    /*
                     * Check for the Application Access key in the JMS property APPLICATION_ACCESSKEY.
                     * Without a key, an iFlowJMSCommand message is handled as a command,
                     * everything else as a trigger payload.
                     */
                    String appAccessKey = inMessage.getStringProperty("APPLICATION_ACCESSKEY");
                    
                    // Both the opening and the closing tag must appear, and the key must be absent
                    // or empty. For example, a command body sent with a non-empty access key goes
                    // down the trigger path instead.
                    if ((appAccessKey == null || appAccessKey.length() == 0) && 
                            (xmlStr.indexOf("<iFlowJMSCommand") != -1 && xmlStr.indexOf("</iFlowJMSCommand") != -1)) {
                        /*
                         * The iFlowJMSCommand is only allowed in relax mode;
                         * it is ignored if the server is in secure configuration.
                         */
                        if (BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("relax")) 
                            handleIFlowJMSCommandEvent(xmlStr, inMessage.getJMSReplyTo());
                        else {
                            dLog.prn(1, 
                                    "onMessageHelper: ingnoring the XML command " + xmlStr + 
                                                " as server is NOT in relax mode");
                        }
                    } else {
                        // This branch also gets messages that carry no key and are not commands;
                        // the key check in handleTriggerPayLoadEvent then decides the reply.
                        handleTriggerPayLoadEvent(xmlStr, appAccessKey, inMessage.getJMSReplyTo());
                    }
                }
            } else {
                // Non-text messages are only logged; no reply is sent.
                dLog.prn(0, "onMessageHelper: Message is of wrong Type: "
                        + inMessage.getClass().getName());
            }
        } catch(Exception e) {
            dLog.prnEx(e, "handleEvent(): ");
        }
        dLog.prn(2, "handleEvent(Message): Completed");
    }
    
    private String embedException(String xmlCommand, Exception e) {
        /* the exception is not embedded; the command is returned unchanged */
        String results = new String(xmlCommand);
        return results;
    }

    /**
     * Publishes one reply on a connection that is created and closed within this call; a null
     * response publishes nothing.
     */
    private void postResponse(Object response, Topic destination, 
                    int eventType, String tenantName, String appId) {
        if (response == null)
            return;
        
        Context intCtx = null;
        Topic replyTopic = null;
        TopicConnectionFactory factory = null;
        TopicConnection replyConnection = null;
        TopicSession replySession = null;
        TopicPublisher replyPublisher = null;
        
        try {
            intCtx = new InitialContext(
                    BaseSystemEnvironment.vJmsProperties);
            // The message's reply-to destination is used if present; otherwise the configured
            // response topic is looked up by name.
            if (destination == null)
                replyTopic = (Topic) intCtx.lookup(BaseSystemEnvironment.vJmsResponseTopic);
            else
                replyTopic = destination;
            
            factory = (TopicConnectionFactory) intCtx.lookup(BaseSystemEnvironment.vJmsFactory);
            replyConnection = factory.createTopicConnection();
            replySession = replyConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            
            replyPublisher = replySession.createPublisher(replyTopic);
            
            Message msg = null;
            if (eventType == IFLOWJMSCOMMAND_EVENT) {
                TextMessage tmsg = replySession.createTextMessage();
                tmsg.setText(response.toString());
                msg = tmsg;
                // Null names become empty strings, so command replies always carry the string
                // properties set below.
                if (tenantName == null)
                    tenantName = "";
                if (appId == null)
                    appId = "";
            } else {
                // A TriggerResult goes out as an object message only when both tenant and
                // application names are non-empty; otherwise, and for error strings, its toString
                // text is sent.
                if (response instanceof TriggerResult && tenantName != null && 
                        tenantName.length() != 0 && appId != null && appId.length() != 0) {
                    TriggerResult tr = (TriggerResult) response;
                    ObjectMessage omsg = replySession.createObjectMessage(tr);
                    msg = omsg;
                } else {
                    TextMessage tmsg = replySession.createTextMessage();
                    tmsg.setText(response.toString());
                    msg = tmsg;
                }
            }
            // Every reply carries these three properties, which subscribers can select on.
            msg.setStringProperty("SERVER_ID", BaseSystemEnvironment.vServerName);
            msg.setStringProperty("TENANT_NAME", tenantName);
            msg.setStringProperty("APPLICATION_ID", appId);
            // Replies are non-persistent and expire after MESSAGE_LIFESPAN, so a reply nobody
            // consumes within a minute is dropped.
            replyPublisher.publish(msg, DeliveryMode.NON_PERSISTENT, 
					   Message.DEFAULT_PRIORITY, MESSAGE_LIFESPAN);
        } catch (Exception e) {
            dLog.prnEx(e, "postResponse");
        } finally {
            // Resources are closed in the order context, publisher, session, connection, and any
            // error while closing is ignored.
            try {
                if (intCtx != null)
                    intCtx.close();
                if (replyPublisher != null)
                    replyPublisher.close();
                if (replySession != null)
                    replySession.close();
                if (replyConnection != null)
                    replyConnection.close();
            }
            catch(Exception e) {
                /* Ignore */
            } 
        }
    }
}
