package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home for EmailMsgHandlerSR. Besides CreateException, create() may also fail with
 * ServerOperationFailed.
 */
public interface EmailMsgHandlerSH extends EJBLocalHome
{

  /**
   * The Creation Method for this EJB Bean
   *
   * @return EmailMsgHandlerSR - A generated stub implementation for EmailMsgHandlerSR
   * @throws CreateException - Raised if the create() call on the EmailMsgHandlerSH was not successful
   */
  EmailMsgHandlerSR create() throws CreateException, ServerOperationFailed;

}
