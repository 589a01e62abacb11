/*
 * Posts a self-test event to each of the server's JMS topics and returns one ModelException per
 * topic that refused it. Sends are tried one after another in separate try blocks, so a failure on
 * one topic does not stop the rest. An empty result means either that all six sends passed or that
 * the event type asked for no sends.
 */
package com.belnonex.ibpm.selftest;

import com.belnonex.ibpm.selftest.client.SelfTestEvent;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.util.Vector;

public class JmsTestUtil {

	private static DebugLog dLog = new DebugLog("JmsTestUtil");


	public static ModelException[] postSelfTestEvent(SelfTestEvent testEvent){
		dLog.prn(2, "postSelfTestEvent(): Started");
		// Each failed send adds one entry here, tagged with code 30062 and the topic name, in
		// posting order.
		Vector exceptionList = new Vector();
		
		// 3 - ALL Topics
		if((3 == testEvent.eventType)){
		//SQ Notification JMS Topic
			try {
				JmsMessagePoster.sendObjectMessage(testEvent, BaseSystemEnvironment.vJmsSQNotificationTopic);
			} catch (Exception excp) {
				ModelException me = new ModelException(excp,30062L,BaseSystemEnvironment.vJmsSQNotificationTopic);
				exceptionList.add(me);			
				dLog.prnEx(me, "postSelfTestEvent(): ");
			}
			
		// Notification JMS Topic
			try {
				JmsMessagePoster.sendObjectMessage(testEvent, BaseSystemEnvironment.vJmsNotificationTopic);
			} catch (Exception excp) {
				ModelException me = new ModelException(excp,30062L,BaseSystemEnvironment.vJmsNotificationTopic);
				exceptionList.add(me);			
				dLog.prnEx(me, "postSelfTestEvent(): ");
			}
			
		//Email Notification JMS Topic	
			try {
				JmsMessagePoster.sendObjectMessage(testEvent, BaseSystemEnvironment.vJmsEmailNotificationTopic);
			} catch (Exception excp) {
				ModelException me = new ModelException(excp,30062L,BaseSystemEnvironment.vJmsEmailNotificationTopic);
				exceptionList.add(me);			
				dLog.prnEx(me, "postSelfTestEvent(): ");
			}
			
		//Enactor Topic
			try {
				JmsMessagePoster.sendObjectMessage(testEvent, BaseSystemEnvironment.vJmsEnactmentTopic);
			} catch (Exception excp) {
				ModelException me = new ModelException(excp,30062L,BaseSystemEnvironment.vJmsEnactmentTopic);
				exceptionList.add(me);			
				dLog.prnEx(me, "postSelfTestEvent(): ");
			}
			
		//Action Agent Topic	
			try {
				JmsMessagePoster.sendObjectMessage(testEvent, BaseSystemEnvironment.vJmsActionAgentTopic);
			} catch (Exception excp) {
				ModelException me = new ModelException(excp,30062L,BaseSystemEnvironment.vJmsActionAgentTopic);
				exceptionList.add(me);			
				dLog.prnEx(me, "postSelfTestEvent(): ");
			}
			
		//Timer Task Topic
			try {
				// The timer topic is reached through sendTimerTaskMessage rather than by topic
				// name, but a failure is still recorded under vJmsTimerTaskTopic like the other
				// topics.
				JmsMessagePoster.sendTimerTaskMessage(new Object[]{testEvent},"MSG_TYPE",8);
			} catch (Exception excp) {
				ModelException me = new ModelException(excp,30062L,BaseSystemEnvironment.vJmsTimerTaskTopic);
				exceptionList.add(me);			
				dLog.prnEx(me, "postSelfTestEvent(): ");
			}
		}
		// Returning collected exceptions to the caller
		ModelException [] jmsExceptions = new ModelException[exceptionList.size()];
		exceptionList.copyInto(jmsExceptions);
		 	
		dLog.prn(2, "postSelfTestEvent(): Completed");
		return jmsExceptions;
	}
		
}
