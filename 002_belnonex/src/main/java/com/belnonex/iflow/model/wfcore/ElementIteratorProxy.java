/*
 * Exposes a server-side element iterator to client code by sending each call, tagged with the
 * iterator id given at construction, through the supplied UserAgentProxy. The paging, counting and
 * closing methods forward their arguments unchanged and return the user agent's result. A
 * RemoteException from any forwarded call is rethrown as ServerOperationFailed with code 0. The
 * object-id and filter methods are not forwarded and always throw.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.intf.TWFElementIterator;

import java.rmi.RemoteException;

public class ElementIteratorProxy implements TWFElementIterator {

	/**
	 * Identifies the open list on the server; every forwarded call passes it first so the user
	 * agent knows which iterator to act on.
	 */
	private long _elementIteratorId;
	private UserAgentProxy _userAgent;
	
	public ElementIteratorProxy(long elementIteratorId, UserAgentProxy userAgent) {
		this._elementIteratorId = elementIteratorId;
		this._userAgent = userAgent;
	}
	
	public IteratorElement[] getNextN(long howMany) throws ServerOperationFailed
	{
        try {
            return _userAgent.eiGetNextN(_elementIteratorId, howMany);
        } catch (RemoteException re) {
            // Wrapping the RemoteException as the cause keeps the transport error while callers
            // handle only ServerOperationFailed.
            throw new ServerOperationFailed(0, re);
        }
	}

	/**
	 * The proxy keeps no position of its own, so the caller passes the element id the batch starts
	 * from.
	 */
	public IteratorElement[] getNextBatch(long batchStartId, int howMany) throws ServerOperationFailed
	{
        try {
            return _userAgent.eiGetNextBatch(_elementIteratorId, batchStartId, howMany);
        } catch (RemoteException re) {
            throw new ServerOperationFailed(0, re);
        }
	}
	
	public IteratorElement[] getPreviousBatch(long batchEndId, int howMany) throws ServerOperationFailed
	{
        try {
            return _userAgent.eiGetPreviousBatch(_elementIteratorId, batchEndId, howMany);
        } catch (RemoteException re) {
            throw new ServerOperationFailed(0, re);
        }
	}
	
	/**
	 * The caller's user id is sent along with the iterator id.
	 */
	public void closeList(String userId) throws ServerOperationFailed
	{
        try {
            _userAgent.closeList(_elementIteratorId, userId);
        } catch (RemoteException re) {
            throw new ServerOperationFailed(0, re);
        }
	}
	
	public int estimateCount() throws ServerOperationFailed
	{
        try {
            return _userAgent.eiEstimateCount(_elementIteratorId);
        } catch (RemoteException re) {
            throw new ServerOperationFailed(0, re);
        }
	}
	
	/**
	 * The iterator id can only be set through the constructor.
	 */
	public void setObjectId(long id) throws ServerOperationFailed
	{
	    throw new ServerOperationFailed(0, new UnsupportedOperationException());
	}

	public long getObjectId() throws ServerOperationFailed {
	    throw new ServerOperationFailed(0, new UnsupportedOperationException());
	}
	
	public TWFFilter filter() throws ServerOperationFailed
	{
        throw new ServerOperationFailed(0, new UnsupportedOperationException());	    
	}
	
	public void useGroups(boolean b){
		
	}
}
