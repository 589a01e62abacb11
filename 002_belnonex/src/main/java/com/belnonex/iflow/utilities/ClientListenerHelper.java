/*
 * Holds one listener's configuration: source, handler, application and template identifiers, a
 * data UDA name, a list of fixed UDA beans and the flow server connection settings. Callers fill
 * it through setters and read it back through getters. toXML serializes only the four flow server
 * connection fields, using XMLBuilder.
 */
package com.belnonex.iflow.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

public class ClientListenerHelper
{

    private String sourceID;

    private String handlerType;

    private String applicationId;

    private String templateName;

    private String dataUdaName;

    /**
     * Starts empty and grows only through addFixedUdas; the raw list accepts nulls and duplicates.
     */
    private ArrayList fixedUdas = new ArrayList(1);

    private String flowServerType;

    private String flowServerName;

    private String flowServerUserID;

    private String flowServerPassword;

    /**
     * The setter keeps the caller's Properties reference, so later changes by the caller show up
     * here.
     */
    private Properties serverProperties;

    public void setSourceID(String x)
    {
        this.sourceID = x;
    }

    public String getSourceID()
    {
        return this.sourceID;
    }

    public void setHandlerType(String x)
    {
        this.handlerType = x;
    }

    public String getHandlerType()
    {
        return this.handlerType;
    }

    public void setTemplateName(String x)
    {
        this.templateName = x;
    }

    public String getTemplateName()
    {
        return this.templateName;
    }

    /**
     * @return java.lang.String
     */
    public String getDataUdaName()
    {
        return dataUdaName;
    }

    /**
     * @param dataUdaName
     *            java.lang.String
     */
    public void setDataUdaName(String dataUdaName)
    {
        this.dataUdaName = dataUdaName;
    }

    /**
     * @param uda
     *            FixedUdaBean
     */
    public void addFixedUdas(FixedUdaBean uda)
    {
        // Appends in call order, so getFixedUdas yields beans in the order they were added.
        this.fixedUdas.add(uda);
    }

    /**
     * @return Collection
     */
    public Collection getFixedUdas()
    {
        // Returns the live list rather than a copy, so changes made by a caller alter this
        // object's state.
        return fixedUdas;
    }

    public void setFlowServerType(String x)
    {
        this.flowServerType = x;
    }

    public String getFlowServerType()
    {
        return this.flowServerType;
    }

    public void setServerProperties(Properties properties)
    {
        this.serverProperties = properties;
    }

    public Properties getServerProperties()
    {
        return this.serverProperties;
    }

    public void setFlowServerName(String x)
    {
        this.flowServerName = x;
    }

    public String getFlowServerName()
    {
        return this.flowServerName;
    }

    public void setFlowServerUserID(String x)
    {
        this.flowServerUserID = x;
    }

    public String getFlowServerUserID()
    {
        return this.flowServerUserID;
    }

    public void setFlowServerPassword(String x)
    {
        this.flowServerPassword = x;
    }

    public String getFlowServerPassword()
    {
        return this.flowServerPassword;
    }

    public String getApplicationId()
    {
        return this.applicationId;
    }

    public void setApplicationId(String applicationId)
    {
        this.applicationId = applicationId;
    }

    /*
     * Returns the generated xml string
     * 
     * @return the generated xml string
     */
    public String toXML()
    {
        // Server type, server name, user ID and password are written. The other fields, the fixed
        // UDAs and serverProperties are not.
        XMLBuilder xml = new XMLBuilder();
        // start is called before any element is added.
        xml.start();
        // Each field value opens its element and a matching endElement closes it, giving the order
        // servertype, servername, userid, password.
        xml.startElement("servertype", this.flowServerType);
        xml.endElement("servertype");
        xml.startElement("servername", this.flowServerName);
        xml.endElement("servername");
        xml.startElement("userid", this.flowServerUserID);
        xml.endElement("userid");
        xml.startElement("password", this.flowServerPassword);
        xml.endElement("password");
        return xml.toString();
    }
}
