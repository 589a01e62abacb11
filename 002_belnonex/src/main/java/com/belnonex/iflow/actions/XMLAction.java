package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.impl.LegacyIEC;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.utilities.XPATHUtils;

import org.w3c.dom.Document;

/**
 * Workflow actions on process attributes (UDAs). Each method logs its arguments at debug level 2
 * and then hands the work to the server enactment context.
 */
public class XMLAction {

	private DebugLog dLog = new DebugLog("XMLAction");

	/**
	 * Sets an UDA to the javascript resolved value of xmlString
	 * <p>
	 * Sets <code>udaName</code> typically to the Javascript evaluated value of <code>xmlString</code><br>
	 * @param udaName
	 * @param xmlString
	 * @param iec
	 * @throws Exception on all errors
	 * 
	 * @handlable Construct xml
	 * 
	 * @function_2 js <code>attrName</code>
	 */
    public void constructXML(String udaName, String xmlString, IflowEnactmentContextIntf iec) throws Exception {
        // The cast throws ClassCastException unless iec is a LegacyIEC; only its sec field is used
        // from here on.
        LegacyIEC liec = (LegacyIEC) iec;
        // Delegates so that both entry points share the same logging and rethrow behaviour.
        constructXML(udaName, xmlString, liec.sec);
    }

    /**
	 * Sets an UDA to the javascript resolved value of xmlString
	 * <p>
	 * Sets <code>udaName</code> typically to the Javascript evaluated value of <code>xmlString</code><br>
	 * @param udaName
	 * @param xmlString
	 * @param sec
	 * @throws Exception on all errors
	 * 
	 * @handlable Construct xml
	 * 
	 * @function_2 js <code>attrName</code>
	 */
    public void constructXML(String udaName, String xmlString, ServerEnactmentContext sec) throws Exception {

        dLog.prn(2, "constructXML(" + udaName + ", " + xmlString + ")");

        try {
            
            // Javascript evaluated value is actually UDA value.
            String xmlData = XPATHUtils.resolveJsSpecialTags(xmlString, sec);
            // The UDA receives the resolved string, not the raw xmlString. Resolution runs before
            // the write, so a failed resolve leaves the UDA unchanged.
            sec.setProcessAttribute(udaName, xmlData);
            
        } catch (Exception e) {
            // Logs and then rethrows the same exception object, so callers still see its original
            // type and message.
            dLog.prnEx(e, "constructXML(): " + e.getMessage());
            throw e;
        }
    }

    /**
	 * Takes in Xml with XPATH expressions, resolves them and places the
	 * values held in the corresponding source UDA in the XPATH locations
	 * <p>
	 * Takes in Xml with XPATH expressions: <code>xmlString</code>, as in this example:<br>
	 *   <code>&lt;UDAName&gt;XPATH expression&lt;/UDAName&gt;</code><br>
	 * resolves them and places the values held in the corresponding source UDA <code>sourceUDA</code> in the XPATH locations<br>
	 * @param sourceUDA
	 * @param xmlString
	 * @param iec
	 * @throws Exception on all errors
	 * 
	 * @handlable Set UDA from XPath expr
	 * 
	 * @function_2 attrName <code>xmlAttrName</code>
	 * @function_2 attrName <code>sourceAttrName</code>
	 */
    public void setUDAFromXpathExpr(String sourceUDA, String xmlString, IflowEnactmentContextIntf iec) throws Exception {
        // Same cast rule as in constructXML: iec must be a LegacyIEC.
        LegacyIEC liec = (LegacyIEC) iec;
        setUDAFromXpathExpr(sourceUDA, xmlString, liec.sec);
    }
    
    /**
	 * Takes in Xml with XPATH expressions, resolves them and places the
	 * values held in the corresponding source UDA in the XPATH locations
	 * <p>
	 * Takes in Xml with XPATH expressions: <code>xmlString</code>, as in this example:<br>
	 *   <code>&lt;UDAName&gt;XPATH expression&lt;/UDAName&gt;</code><br>
	 * resolves them and places the values held in the corresponding source UDA <code>sourceUDA</code> in the XPATH locations<br>
	 * @param sourceUDA
	 * @param xmlString
	 * @param sec
	 * @throws Exception on all errors
	 * 
	 * @handlable Set UDA from XPath expr
	 * 
	 * @function_2 attrName <code>xmlAttrName</code>
	 * @function_2 attrName <code>sourceAttrName</code>
	 */
    public void setUDAFromXpathExpr(String sourceUDA, String xmlString, ServerEnactmentContext sec) throws Exception {

        dLog.prn(2, "setUDAFromXpathExpr(" + sourceUDA + ", " + xmlString + ")");
        String udaName = new String();
        String xPath = new String();
        
        try {

             // The source UDA is read first. Its value is the data that the XPath expressions in
             // xmlString are resolved against.
             String xmlSourceUDA = sec.getProcessAttribute(sourceUDA);
            
            // A malformed xmlString fails here, before any UDA is touched.
            Document doc = DOMUtils.convertStringToDocument(xmlString, true, true);
            // Every element matching //UDAName in the parsed template is resolved against the
            // source UDA value, and the results are set through sec.
            XPATHUtils.resolveAllXpathExpressions(doc, "//UDAName", xmlSourceUDA, sec);
        } catch (Exception e) {
            dLog.prnEx(e, "XMLAction.setUDAFromXpathExpr: could not set UDA :" + udaName + " from XPath " + xPath + " - " + e.getMessage());
            throw e;
        }

    }
    
    /**
    * Delete from XML UDA
    * <p>
    * Takes in an XML location from a UDA: <code>udaName</code>, for example /messages/message/sofieldresp. and deletes it
    * from the UDA. The xPath argument is in xPath format.<br>
    * @param udaName
    * @param xPath
    * @param sec
    * @throws ModelException
    * 
    * @handlable Delete from XML UDA
    * 
    * @function attrName udaName
    * @function value xPath
    *
    */
    public void deleteFromXMLUda(String udaName, String xPath, ServerEnactmentContext sec) throws ModelException {
        dLog.prn(2, "deleteFromXMLUda(" + udaName + ", " + xPath + ")");
        // Unlike the methods above, no catch is used here: a ModelException from the context
        // propagates without being logged.
        sec.deleteProcessXMLAttributeSubStructure(udaName, xPath);
    }
    /**
    * Set Substructure in XML UDA
    * <p>
    * Takes in an XML location from a UDA: <code>udaName</code>, for example UDA2/messages/message/sofieldresp. and sets
    * <code>value</code> into the UDA at the specified position. The xPath argument is in xPath format.<br>
    * @param udaName
    * @param xPath
    * @param value
    * @param sec
    * @throws ModelException
    * 
    * @handlable Set Substructure in XML UDA
    * 
    * @function attrName udaName
    * @function value xPath
    * @function attrName value
    *
    */
    public void setSubstructureInXMLUda(String udaName, String xPath, String value, ServerEnactmentContext sec) throws ModelException {
        dLog.prn(2, "setSubstructureInXMLUda(" + udaName + ": " + xPath + ": " + value + ")");
        // Sets (replaces) the substructure at xPath, whereas addSubstructureInXMLUda adds at that
        // position.
        sec.setProcessXMLAttributeSubstructure(udaName, xPath, value);
    }
    /**
     * Add Substructure to XML UDA
     * <p>
     * Takes in an XML location from a UDA: <code>udaName</code>, for example UDA2/messages/message/sofieldresp. and adds
     * <code>value</code> into the UDA at the specified position. The xPath argument is in xPath format.<br>
     * @param udaName
     * @param xPath
     * @param value
     * @param sec
     * @throws ModelException
     * 
     * @handlable Add Substructure to XML UDA
     * 
     * @function attrName udaName
     * @function value xPath
     * @function attrName value
     *
     */
    public void addSubstructureInXMLUda(String udaName, String xPath, String value, ServerEnactmentContext sec) throws ModelException {
        dLog.prn(2, "addSubstructureInXMLUda(" + udaName + ", " + xPath + ", " + value + ")");
        // Adds value at xPath; failures propagate as ModelException without logging.
        sec.addProcessXMLAttributeSubstructure(udaName, xPath, value);
    }
    /**
     * Set Text or Attribute Value in XML UDA
     * <p>
     * Takes in an XML location from a UDA: <code>udaName</code>, for example UDA2/messages/message/sofieldresp.@Id and sets
     * <code>value</code> into the UDA at the specified position. The xpath should point to the
     * text of an element or to the value of an attribute of an element. The xPath argument is in xPath format.<br>
     * @param udaName
     * @param xPath pointed to the text or attribute value
     * @param value the element text or attribute value
     * @param sec
     * @throws ModelException
     * 
     * @handlable Set Text or Attribute Value in XML UDA
     * 
     * @function attrName udaName
     * @function value xPath
     * @function text value
     *
     */
    public void setTextOrAttributeValueInXMLUda(String udaName, String xPath, String value, ServerEnactmentContext sec)
            throws ModelException {
        dLog.prn(2, "setTextOrAttributeValueInXMLUda(" + udaName + ", " + xPath + ", " + value + ")");
        // xPath must select element text or an attribute value, not a whole element.
        sec.setProcessXMLAttributeElementValue(udaName, xPath, value);
    }
    
}
