/*
 * Serializable value holder pairing a destination name with an array of status detail records,
 * filled through the two-argument constructor and read through getters; the constructor stores the
 * given array reference and the getter returns that same reference. toString renders both fields
 * as text.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public class JMSStatusStruct implements Serializable{
	
	private static final long serialVersionUID = 5787574886685587357L;
	private String destinationName;
	private StatusDetailStruct[] statusDetail;
	
	public String getDestinationName() {
		return destinationName;
	}

	public StatusDetailStruct[] getStatusDetail() {
		return statusDetail;
	}

	/**
	 * Leaves both fields null, which toString prints as "null".
	 */
	public JMSStatusStruct(){
	};
	
	public JMSStatusStruct(String destinationName , StatusDetailStruct[] statusDetail){
		this.destinationName=destinationName;
		this.statusDetail=statusDetail;
		
	};
	
	
	@Override
	public  String toString(){
		StringBuffer ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.JMSStatusStruct {");
		ret.append("java.lang.String destinationName=");
		ret.append(destinationName);
		ret.append(",\n");
		
		ret.append("com.belnonex.iflow.dbadapter.dataobjects.StatusDetailStruct[] statusDetail=");
		ret.append("{");

		// A null array still gets its braces, printing as "{null}".
		if (statusDetail == null) {
			ret.append(statusDetail);
		}
		else {
			for(int count=0; count < statusDetail.length ; count++){
				ret.append(statusDetail[count]);
				// Commas go only between elements, so two elements give "a,b" without a trailing
				// comma.
				if(count < statusDetail.length -1 ){
					ret.append(",");
				}
			}
			
		}
		ret.append("}");
		ret.append("}");

		return ret.toString();		
	}

}
