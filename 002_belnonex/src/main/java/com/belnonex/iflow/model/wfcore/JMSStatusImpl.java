/*
 * Adapts a JMSStatusStruct to the JMSStatus interface by returning its destination name and
 * wrapping each status detail in a StatusDetailImpl.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.JMSStatus;
import com.belnonex.iflow.model.workflow.StatusDetail;
import com.belnonex.iflow.server.dataobjects.JMSStatusStruct;
import com.belnonex.iflow.server.dataobjects.StatusDetailStruct;

public class JMSStatusImpl implements JMSStatus {

	/**
	 * The no-argument constructor leaves this null.
	 */
	private JMSStatusStruct jmsStatusStruct;
	
	public JMSStatusImpl() {
	}
	
	public JMSStatusImpl(JMSStatusStruct struct) throws ModelException{
		jmsStatusStruct=struct;
	}

	@Override
	public String getDestinationName() throws ModelException {
		return jmsStatusStruct.getDestinationName();
	}

	/**
	 * Returns null rather than an empty array when the struct has no detail array, and builds new
	 * wrappers on each call.
	 */
	@Override
	public StatusDetail[] getStatusDetail() throws ModelException {
		StatusDetail[] statusDetail = null;
		if(jmsStatusStruct.getStatusDetail()!=null){
			statusDetail = new StatusDetail[jmsStatusStruct.getStatusDetail().length];
			StatusDetailStruct[] statusDetails = jmsStatusStruct.getStatusDetail();
			for (int i = 0; i < statusDetails.length; i++) {
				 statusDetail[i] = new StatusDetailImpl(statusDetails[i]); 
			}
		}
		return statusDetail;
	}

}
