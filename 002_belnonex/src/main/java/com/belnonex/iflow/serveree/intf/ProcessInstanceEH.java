package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The Entity Bean Header interface for the ProcessInstanceBean
 */
public interface ProcessInstanceEH extends EJBLocalHome
{
  /**
   * Finds the ProcessInstanceER for the given primary key.
   *
   * @param elementPK - The primary key of the Process Instance Bean to find
   * @return ProcessInstanceER - A pointer to the backing iFlow ProcessInstance database object
   * @throws FinderException - Raised if error occurs in find
   */
  public ProcessInstanceER findByPrimaryKey(TWFElementPK elementPK) throws FinderException;

  /**
   * The Creation Method for this EJB Bean
   *
   * @return ProcessInstanceER - A pointer to the backing iFlow ProcessInstance database object
   * @throws CreateException - Raised if the create() call on the ProcessInstanceHome was not successful
   */
  public ProcessInstanceER create(ProcessDefinitionStruct pdef, ProcessInstanceAVLElement[] ppvals, NameValueStruct[] pdv, NameValueStruct[] pavs, String clientContext)
          throws CreateException, ServerOperationFailed;
}
