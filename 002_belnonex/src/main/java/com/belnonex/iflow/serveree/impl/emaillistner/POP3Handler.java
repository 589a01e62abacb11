/*
 * Supplies the POP3 details for the email listener: it puts the POP3 host, port and timeouts into
 * JavaMail session properties, opens a "pop3" store from a session, and reads a message's server
 * UID through its folder. The properties have to be in the session before getEmailStore is called,
 * since the pop3 store reads its mail.pop3 settings from that session.
 */
package com.belnonex.iflow.serveree.impl.emaillistner;

import com.belnonex.iflow.common.email.EmailListenerProtocolHandler;
import com.sun.mail.pop3.POP3Folder;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

public class POP3Handler implements EmailListenerProtocolHandler {

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.belnonex.iflow.common.email.EmailListenerProtocolHandler#getEmailProperties
   * (java.util.Properties, java.lang.String, java.lang.String, java.lang.String,
   * java.lang.String)
   */
  @Override
  public Properties getEmailProperties(Properties defaultProp, String host, String port, String connectionTimeout,
      String readTimeout) {
    // The caller's Properties object is changed in place and returned, so its defaults gain these
    // four keys; readTimeout goes to mail.pop3.timeout, the socket read timeout.
    defaultProp.put("mail.pop3.host", host);
    defaultProp.put("mail.pop3.port", port);
    defaultProp.put("mail.pop3.timeout", readTimeout);
    defaultProp.put("mail.pop3.connectiontimeout", connectionTimeout);
    return defaultProp;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.belnonex.iflow.common.email.EmailListenerProtocolHandler#getEmailStore
   * (javax.mail.Session)
   */
  @Override
  public Store getEmailStore(Session session) throws MessagingException {
    return session.getStore("pop3");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.belnonex.iflow.common.email.EmailListenerProtocolHandler#getMessageUID
   * (javax.mail.Folder, javax.mail.Message)
   */
  @Override
  public String getMessageUID(Folder folder, Message message) throws MessagingException {
    // The cast throws ClassCastException unless the folder came from a POP3 store, such as one
    // returned by getEmailStore.
    POP3Folder pop3Folder = (POP3Folder) folder;
    return pop3Folder.getUID(message);
  }

}
