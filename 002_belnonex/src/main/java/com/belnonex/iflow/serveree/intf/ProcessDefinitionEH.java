package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The Entity Bean Header interface for the ProcessDefinitionBean
 */
public interface ProcessDefinitionEH extends EJBLocalHome
{
  /**
   * Finds the ProcessDefinitionER for the given primary key.
   *
   * @param elementPK - The primary key of the Process Definition Bean to find
   * @return ProcessDefinitionER - A pointer to the backing iFlow ProcessDefinition database object
   * @throws FinderException - Raised if error occurs in find
   */
  public ProcessDefinitionER findByPrimaryKey(TWFElementPK elementPK) throws FinderException;

  /**
   * The Creation Method for this EJB Bean
   *
   * @return ProcessDefinitionER - A pointer to the backing iFlow ProcessDefinition database object
   * @param host
   * @throws CreateException - Raised if the create() call on the ProcessDefinitionHome was not successful
   */
  public ProcessDefinitionER create(ProcessDefinitionStruct pDesc, int host, String clientContext, String areaName)
          throws CreateException, ServerOperationFailed;
}
