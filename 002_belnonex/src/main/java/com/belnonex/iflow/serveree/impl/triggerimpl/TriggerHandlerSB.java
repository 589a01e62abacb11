package com.belnonex.iflow.serveree.impl.triggerimpl;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean face of TriggerHandler. The container creates it with the no-arg constructor,
 * then calls setSessionContext, then ejbCreate.
 */
public class TriggerHandlerSB extends TriggerHandler implements SessionBean
{
  public void ejbCreate()
  {
  }

  public void setSessionContext(SessionContext context)
  {
    this.context = context;
  }

  public void ejbActivate()
  {
  }

  public void ejbPassivate()
  {
  }

  public void ejbRemove()
  {
  }
}
