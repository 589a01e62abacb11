package com.zallador.xbridge.webservices.uddi;

import java.util.List;

/**
 * Detail result for a tModel, adding an overview document and descriptions to the query fields.
 */
public class TModelDetailResult extends QueryResult {
	private String overviewDoc;
	private List descriptions;

	/**
	 * Constructor for the TModelDetailResult object
	 */
	public TModelDetailResult(String tmodelKey, String busiKey,
			String name) {
		super(tmodelKey, busiKey, name);
	}

	/**
	 * Gets the descriptions attribute of the TModelDetailResult object
	 *
	 * @return   The descriptions value
	 */
	public List getDescriptions() {
		return descriptions;
	}

	/**
	 * Sets the descriptions attribute of the TModelDetailResult object
	 *
	 * @param descriptions  The new descriptions value
	 */
	public void setDescriptions(List descriptions) {
		// The caller's list is kept as given, not copied, so later changes to it show through
		// here.
		this.descriptions = descriptions;
	}

    /**
     * Gets the overviewDoc attribute of the TModelDetailResult object
     *
     * @return   The overviewDoc value
     */
    public String getOverviewDoc() {
        return overviewDoc;
    }

    /**
     * Sets the overviewDoc attribute of the TModelDetailResult object
     *
     * @param aModelOverviewUrl The overviewDoc
     */
    public void setOverviewDoc(String aModelOverviewUrl) {
        this.overviewDoc = aModelOverviewUrl;
    }


}
