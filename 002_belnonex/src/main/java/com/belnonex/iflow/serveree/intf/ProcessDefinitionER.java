package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBLocalObject;

/**
 * Local component interface of the process definition entity bean (ProcessDefinitionEB).
 */
public interface ProcessDefinitionER extends EJBLocalObject, ProcessDefinitionIntf
{
}
