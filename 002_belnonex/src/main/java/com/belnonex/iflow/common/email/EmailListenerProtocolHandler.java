package com.belnonex.iflow.common.email;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * EmailListenerProtocolHandler is a java interface For inbound email process. 
 * It acts as a protocol handler for inbound emails
 * 
 *
 */
public interface EmailListenerProtocolHandler {
  /**
   * Returns email properties
   * @param _emailProperties
   * @param _emailEndPoint
   * @param _emailServer
   * @param _userName
   * @param _password
   * @return
   */
  Properties getEmailProperties(Properties _emailProperties,String _emailEndPoint,String _emailServer,String _userName,String _password);
  /**
   * email store instance is returned
   * @param _emailSession
   * @return
   */
  Store getEmailStore(Session _emailSession) throws MessagingException;
  /**
   * returns the message id of the given mail
   * @param _folder
   * @param _email
   * @return
   */
  String getMessageUID(Folder _folder,Message _email) throws MessagingException;

}
