package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBLocalObject;

/**
 * Local component interface of the process instance entity bean (ProcessInstanceEB).
 */
public interface ProcessInstanceER extends EJBLocalObject, ProcessInstanceIntf
{
}
