package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBObject;

/**
 * This is the EJB remote interface for the session bean UserAgent
 */
public interface UserAgentSR extends EJBObject, UserAgent
{
}
