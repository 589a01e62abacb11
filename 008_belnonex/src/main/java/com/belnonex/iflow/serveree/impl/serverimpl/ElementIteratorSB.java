/*
 * Session bean whose ejbCreate runs no query; it only stores the query parameters in inherited
 * fields: the object names, select criteria, projected field names, ordering and filter. It also
 * sets startId to zero. The arrays and the filter are kept by reference, so later changes by the
 * caller are seen by the bean. The session context is stored, and ejbRemove does nothing.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.server.dataobjects.TWFFilter;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * This extends ElementIteratorImpl
 */

public class ElementIteratorSB extends ElementIteratorImpl implements SessionBean
{
  private SessionContext context;

  public void ejbCreate(String dbObjects, CriteriaStruct[] selectConditions, 
			String[] projectionFieldNames, OrderByStruct[] orderByFields,
			TWFFilter inFilter) throws CreateException, ServerOperationFailed {
	  dLog = new DebugLog("ElementIteratorSB");
	  
	  this.dbObjects = dbObjects;
	  this.selectConditions = selectConditions;
	  this.projectionFieldNames = projectionFieldNames;
	  this.orderByFields = orderByFields;
	  // Each new bean starts with startId at 0, whatever the caller passes.
	  this.startId = 0;
	  this.filter = inFilter;
  }

	public void setSessionContext(SessionContext context)
	{
		this.context = context;
	}

	// although these aren't used, they are required for complete
	// implementation of SessionBean
	public void ejbActivate() {}
	public void ejbPassivate() {}

	public void ejbRemove()
	{
		
	}

}
