package com.zallador.xbridge.webservices.uddi;

/**
 * Plain tModel result carrying only the keys and name passed through.
 */
public class TModelResult extends QueryResult {
	/**
	 * Constructor for the TModelResult object
	 */
	public TModelResult(String tmodelKey, String busiKey, String name) {
		super(tmodelKey, busiKey, name);
	}
}
