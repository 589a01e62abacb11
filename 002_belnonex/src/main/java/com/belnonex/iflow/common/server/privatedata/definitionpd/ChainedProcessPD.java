/*
 * Wraps a single DataMapping and converts it to and from a ChainedProcessPD XML element whose only
 * child is that mapping's element. Reading is lenient: a null or empty string, or a root with
 * another tag, yields a new instance holding a default DataMapping instead of an error. A missing
 * DataMapping child also leaves the default. Other failures are logged and rethrown as
 * ModelException, with code 10431 when writing and 10421 when reading.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChainedProcessPD implements PrivateData, Serializable {
		protected DataMapping dataMap;
	private static DebugLog dLog = new DebugLog("ChainedProcessPD");

	public ChainedProcessPD() {
            dataMap = new DataMapping();
		}
	
	public ChainedProcessPD(DataMapping dataMap) {
            this.dataMap = dataMap;
	}

	/**
	 * Replaces the current mapping rather than adding to it; there is only ever one.
	 */
	public void addDataMapping (DataMapping data) {
            dataMap = data;
	}

        public DataMapping getDataMapping(){
            return this.dataMap;
        }

	public static String convertToXML(ChainedProcessPD obj) throws ModelException	{
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			ModelException sof = new ModelException(10431,e);
			dLog.prnEx(sof,"convertToXML: ");
			throw sof;
		}
	}

		public static Element convertToDom(Document doc, ChainedProcessPD cPD) throws ModelException	{
		try {
			Element elem = doc.createElement("ChainedProcessPD");
			Element elem1;
			// A null dataMap is passed straight to DataMapping.convertToDom; any exception from
			// there becomes 10431.
			elem1 = DataMapping.convertToDom(doc,cPD.dataMap);
			elem.appendChild(elem1);
			return elem;
		} catch (Exception e) {
			ModelException sof = new ModelException(10431,e);
			dLog.prnEx(sof,"convertToDom: ");
			throw sof;
		}
	}

		public static ChainedProcessPD convertFromXML(String xmlString) throws ModelException	{
		
			// a missing or empty string yields an empty PD
			if(xmlString == null || xmlString.length()==0) {
						return new ChainedProcessPD();
						}
		
		try	{
			Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		} catch(Exception e) {
			ModelException sof = new ModelException(10421,e);
			dLog.prnEx(sof,"convertFromXML: ");
			throw sof;
		}
               
	}
	public static ChainedProcessPD convertFromDomXML(Element root) throws ModelException {
		// A root with another tag is silently accepted as an empty definition and does not raise
		// an error.
		if(!DOMUtils.getTagName(root).equalsIgnoreCase("ChainedProcessPD"))
		        return new ChainedProcessPD();
                

		try	{
                        ChainedProcessPD cPD = new ChainedProcessPD();
                        // Only a child named DataMapping is read; other children are ignored.
                        Element dme = DOMUtils.getChild(root, "DataMapping");
			if(dme!=null)
				cPD.dataMap=DataMapping.convertFromDomXML(dme);
			return cPD;

		}	catch(Exception e) {
			ModelException sof = new ModelException(10421,e);
			dLog.prnEx(sof,"convertFromDomXML: ");
			throw sof;
		}
	}   
 

}
