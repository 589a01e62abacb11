package com.belnonex.iflow.serveree.impl.emaillistner;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean face of EmailMsgHandler. The container creates it with the no-arg constructor,
 * then calls setSessionContext, then ejbCreate.
 */
public class EmailMsgHandlerSB extends EmailMsgHandler implements SessionBean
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
