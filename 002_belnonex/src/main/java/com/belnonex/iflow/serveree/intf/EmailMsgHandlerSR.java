package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import javax.ejb.EJBLocalObject;
import javax.mail.Folder;
import javax.mail.Message;

/**
 * The Instance side interface for the EmailMsgHandlerBean Session Bean
 */

public interface EmailMsgHandlerSR extends EJBLocalObject
{
  /**
   * JavaMail message content is normally readable only while its Folder is open.
   */
  public void processEmailMsg(Folder folder, Message m) throws ServerOperationFailed;
}
