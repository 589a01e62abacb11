package com.belnonex.iflow.serveree.impl.common;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean face of DbAccessHelper. The container creates it with the no-arg constructor,
 * then calls setSessionContext, then ejbCreate.
 */
public class DbAccessHelperSB extends DbAccessHelper implements SessionBean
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
