package com.belnonex.iflow.serveree.intf;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Home interface, factory for {@link ProcessStateHelperSL}.
 */
public interface ProcessStateHelperSLH extends EJBLocalHome {

  /**
   * Factory method for the stateless session bean ProcessStateHelperSL
   * 
   * @return the generated stub implementation
   * @throws CreateException if the create() call on the ProcessStateHelperSLH was unsuccessful
   */
  public ProcessStateHelperSL create() throws CreateException;
}
