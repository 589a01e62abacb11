package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * This is the EJB local home interface for the session bean DbAccessHelper
 */
public interface DbAccessHelperSH extends EJBLocalHome
{
  DbAccessHelperSR create() throws CreateException, ServerOperationFailed;
}
