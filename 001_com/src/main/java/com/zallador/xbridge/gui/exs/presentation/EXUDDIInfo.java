/*
 * Holds what is known about one UDDI service entry: names, description, WSDL URL, type, the
 * service, business and port keys, and the binding and port-type tModel names and keys. Most
 * fields can be changed after construction, but the service name and the service, business and
 * port keys have no setters. A one-way flag records that the entry's details were fetched, and
 * toString gives a one-line summary with a shortened description.
 */
package com.zallador.xbridge.gui.exs.presentation;

public class EXUDDIInfo
{
    private String _serviceName;
    private String _providerName;
    private String _description;
    private String _serviceType;
    private String _wsdlURL;
    private String _serviceKey;
    private String _businessKey;
    private String _portKey;
    
    private String _tModelBindingsName;
    private String _tModelBindingsKey;
    
    private String _tModelPortTypeName;
    private String _tModelPortTypeKey;

    /**
     * Not set by the constructor, so it stays null until setToolTipText is called.
     */
    private String _toolTipText;
    
    // determine if we have to get details about this service
    private boolean _detailsObtained;

    
    /**
     * Parameter order differs from the field order: the two tModel names come third and fourth,
     * the description fifth, and the two tModel keys after the business key, so positional callers
     * must match this list.
     */
    public EXUDDIInfo(  String serviceName, 
                        String provider, 
                        String tModelBindingsName,
                        String tModelPortTypeName,
                        String descr, 
                        String wsdlURL, 
                        String serviceType, 
                        String serviceKey, 
                        String businessKey, 
                        String tModelBindingsKey,
                        String tModelPortTypeKey,
                        String portKey )
    {
        _serviceName = serviceName;
        _providerName = provider;
        _description = descr;
        
        _tModelBindingsName=tModelBindingsName;
        _tModelPortTypeName=tModelPortTypeName;
        
        _wsdlURL = wsdlURL;
        _serviceType = serviceType;
        _serviceKey = serviceKey;
        _businessKey = businessKey;
        _tModelBindingsKey=tModelBindingsKey;
        _tModelPortTypeKey=tModelPortTypeKey;
        _portKey = portKey;
    }
    
    
    public String getServiceName()
    { return _serviceName;  }
    
    
    public String getProvider()
    { return _providerName; }
    
    
    public void setProvider(String provider)
    { _providerName = provider; }
    
    
    public String getTModelBindingsName()
    { return _tModelBindingsName; }
    
    
    public void setTModelBindingsName(String tModelBindingsName)
    { _tModelBindingsName= tModelBindingsName; }
    
    
    public String getTModelPortTypeName()
    {  return _tModelPortTypeName; }
    
    
    public void setTModelPortTypelName(String tModelPortTypeName)
    {  _tModelPortTypeName=tModelPortTypeName; }
    
    
    public String getTModelBindingsKey()
    {  return _tModelBindingsKey; }
    
    
    public void setTModelBindingsKey(String tModelBindingsKey)
    { _tModelBindingsKey= tModelBindingsKey; }
    
    
    public String getTModelPortTypeKey()
    {  return _tModelPortTypeKey; }
    
    
    public void setTModelPortTypKey(String tModelPortTypeKey)
    {  _tModelPortTypeKey=tModelPortTypeKey; }

    
    
    public String getDescription()
    { return _description; }
    
    public void setDescription(String description)
    { _description = description; }
    
    
    public String getWSDLURL()
    { return _wsdlURL; }
    
    public void setWSDLURL(String wsdlURL)
    { _wsdlURL = wsdlURL; }
    
    
    public String getServiceType()
    { return _serviceType; }
    
    public void setServiceType(String svcType)
    { _serviceType = svcType; }

    
    public String getServiceKey()
    { return _serviceKey; }
    
    
    public String getBusinessKey()
    { return _businessKey; }
    
    
    public String getPortKey()
    { return _portKey; }
    
    
    /**
     * The tModel names and keys, tool tip and details flag are left out of the summary; null
     * fields print as null.
     */
    public String toString()
    {
        String desc = _description;
        // Descriptions over 80 characters keep the first 79 and gain an ellipsis: a 100-character
        // text becomes 82 characters, while an 80-character one is kept whole.
        if ( desc != null && desc.length() > 80 )
            desc = desc.substring(0, 79) +  "..." ;

        // The buffer starts with the service name; each later field is appended with a leading
        // space and its label.
        StringBuffer buffer = new StringBuffer(
                "Service Name : " + _serviceName );
        buffer.append(" Provider Name : " + _providerName);
        buffer.append(" Description : " + desc );
        buffer.append(" WSDL URL : " + _wsdlURL );
        buffer.append(" Service Type : " + _serviceType );
        buffer.append(" Service Key : " + _serviceKey );
        buffer.append(" Business Key : " + _businessKey );
        buffer.append(" Port Key : " + _portKey );
        
        return buffer.toString();
    }
    
    public String getToolTipText()
    {
    	return _toolTipText;
    }
    
    public void setToolTipText(String toolTipText)
    {
    	_toolTipText = toolTipText;
    }
    
    /**
     * False until setDetailsObtained is called; no method in this class resets it.
     */
    public boolean detailsObtained()
    {
        return _detailsObtained;
    }
    
    public void setDetailsObtained()
    {
        _detailsObtained = true;
    }
}
