package com.belnonex.iflow.server.customize.intf;

/**
 * This  interface defines the methods that determine the email ID of the user, the subject, and the message body 
 * which appears in an email message when Generic Notification Handler sends a notification of an iFlow process.
 * @see com.belnonex.iflow.common.EmailMessageStruct EmailMessageStruct
 *
 */
public interface GNEmailCustomizerInterface {
	/**
	 * Determines if the email notification message should be sent or not
	 * 
	 * @param  context object for accessing the process, activity and current logged on user (as assignee).
	 * @return true if the email notification is sent to users else false.
	 * @throws Exception
	 */
	public  boolean isOkToSendEmail(IflowGNContextInterface context) throws Exception;
	/**
	 * Determines the list of users to whom the email message will be sent.
	 * 
	 * @param  context object for accessing the process, activity and current logged on user (as assignee).
	 * @param defaultToList String[] #toList of the EmailMessageStruct  object prepared by Generic Notification Handler
	 * @return String[] 
	 * @throws Exception
	 */
	public  String[] getToList(IflowGNContextInterface context,String[] defaultToList) throws Exception;
	/**
	 * Determines the list of CC  users to whom the email message will be sent.
	 * 
	 * @param  context object for accessing the process, activity and current logged on user (as assignee).
	 * @return String[] 
	 * @throws Exception
	 */
	public  String[] getCCList(IflowGNContextInterface context) throws Exception;
	/**
	 * Determines the list of BCC people to whom the email message will be sent
	 * 
	 * @param  context object for accessing the process, activity and current logged on user (as assignee).
	 * @return String[]
	 * @throws Exception
	 */
	public  String[] getBCCList(IflowGNContextInterface context) throws Exception;
	/**
	 * 
	 * Determines the subject of the email message.  This will appear as "Subject: email subject" if you view an email's raw 
	 * HTML source.
	 * 
	 * @param  context object for accessing the process, activity and current logged on user (as assignee).
	 * @param  defaultSubject subject assigned when the Generic Notification Handler prepares the EmailMessageStruct object.
	 * @return String
	 * @throws Exception
	 */
	public  String getSubject(IflowGNContextInterface context, String defaultSubject) throws Exception;
	/**
	 * 
	 * Determines whether to use the email message posted on or included in the work entry to send a notification to users or to create a 
	 * different message (one that which uses the information posted on or included in the work entry) for a notification to users.
	 * 
	 * @param  context object for accessing the process, activity and current logged on user (as assignee).
	 * @param defaultMessageBody message body assigned when the Generic Notification Handler prepares the EmailMessageStruct object
	 * @return String
	 * @throws Exception
	 */
	public  String getMessageBody(IflowGNContextInterface context,String defaultMessageBody) throws Exception;
	/**
	 * Determines the email MIME type that is assigned to the email message.  Valid types are TEXT and HTML.
	 * 
	 * @param  context object for accessing the process, activity and current logged on user (as assignee).
	 * @param defaultMimeType MIME type assigned when the Generic Notification Handler prepares the EmailMessageStruct object.
	 * @return the MIME type of the  email message.
	 * @throws Exception
	 */
	public  String getMimeType(IflowGNContextInterface context, String defaultMimeType) throws Exception;
}
