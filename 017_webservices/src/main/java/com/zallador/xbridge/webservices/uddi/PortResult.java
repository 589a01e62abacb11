package com.zallador.xbridge.webservices.uddi;

import java.util.List;

/**
 * Query result for a port. It carries the port's binding and port type, each with a name, key and
 * WSDL location.
 */
public class PortResult extends QueryResult
{
    private String accessPoint;
    /**
     * Null until setDescriptions is called.
     */
    private List descriptions;
    private String bindingWsdl;
    private String bindingName;
    private String bindingKey;
    private String portTypeWsdl;
    private String portTypeName;
    private String portTypeKey;
    
    /**
     * Nothing in this class fills this field; it stays null until setServices is called.
     */
    private Results services;
    
    public PortResult(String accessPoint, String name, String key)
    {
        // The accessPoint argument goes only to QueryResult. This class's own accessPoint field
        // stays null until setAccessPoint is called, and getAccessPoint reads that field.
        super(accessPoint, name, key);
    }

    /**
     * @return Returns the accessPoint.
     */
    public String getAccessPoint()
    {
        return accessPoint;
    }

    /**
     * @param accessPoint The accessPoint to set.
     */
    public void setAccessPoint(String accessPoint)
    {
        this.accessPoint = accessPoint;
    }
    
    /**
     * @return Returns the descriptions.
     */
    public List getDescriptions()
    {
        return descriptions;
    }
    /**
     * @param descriptions The descriptions to set.
     */
    public void setDescriptions(List descriptions)
    {
        this.descriptions = descriptions;
    }
    
    /**
     * @return Returns the bindingWsdl.
     */
    public String getBindingWsdl()
    {
        return bindingWsdl;
    }
    /**
     * @param bindingWsdl The bindingWsdl to set.
     */
    public void setBindingWsdl(String bindingWsdl)
    {
        this.bindingWsdl = bindingWsdl;
    }
    /**
     * @return Returns the portTypeWsdl.
     */
    public String getPortTypeWsdl()
    {
        return portTypeWsdl;
    }
    /**
     * @param portTypeWsdl The portTypeWsdl to set.
     */
    public void setPortTypeWsdl(String portTypeWsdl)
    {
        this.portTypeWsdl = portTypeWsdl;
    }

    /**
     * @return Returns the services.
     */
    public Results getServices()
    {
        return services;
    }
    /**
     * @param services The services to set.
     */
    public void setServices(Results services)
    {
        this.services = services;
    }
    /**
     * @return Returns the bindingKey.
     */
    public String getBindingKey()
    {
        return bindingKey;
    }
    /**
     * @param bindingKey The bindingKey to set.
     */
    public void setBindingKey(String bindingKey)
    {
        this.bindingKey = bindingKey;
    }
    /**
     * @return Returns the bindingName.
     */
    public String getBindingName()
    {
        return bindingName;
    }
    /**
     * @param bindingName The bindingName to set.
     */
    public void setBindingName(String bindingName)
    {
        this.bindingName = bindingName;
    }
    /**
     * @return Returns the portTypeKey.
     */
    public String getPortTypeKey()
    {
        return portTypeKey;
    }
    /**
     * @param portTypeKey The portTypeKey to set.
     */
    public void setPortTypeKey(String portTypeKey)
    {
        this.portTypeKey = portTypeKey;
    }
    /**
     * @return Returns the portTypeName.
     */
    public String getPortTypeName()
    {
        return portTypeName;
    }
    /**
     * @param portTypeName The portTypeName to set.
     */
    public void setPortTypeName(String portTypeName)
    {
        this.portTypeName = portTypeName;
    }
}
