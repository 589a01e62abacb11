package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * This is the EJB local home interface for the session bean TriggerHandler
 */
public interface TriggerHandlerSH extends EJBLocalHome
{
  TriggerHandlerSR create() throws CreateException, ServerOperationFailed;
}
