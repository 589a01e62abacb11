package com.belnonex.iflow.dbadapter.dataobjects;

public final class SearchStruct
    implements java.io.Serializable, Cloneable{

	private static final long serialVersionUID = 1L;
	/**
	 * The fields start as empty text rather than null, and tenantId starts at 0.
	 */
	public String userId = new String();
	public String queryName = new String();
	public String queryType = new String();
	public boolean defaultQuery = false;
	public String queryValue = new String();
	public long tenantId = 0;
	
	
	/**
     * Returns the search value in XML format.
     * @return : String value
     */
    public String convertToXML() {
        // queryValue is stored and returned unchanged. Neither method parses or builds XML.
        return queryValue;
    }
    
    /**
     * Sets the search value from its XML format.
     * @param: String xmlString
     */
    public void convertFromXML(String xmlString) {
        this.queryValue = xmlString;
    }
    
 
}
