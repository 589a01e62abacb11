/*
 * Wraps one XPDLConverter, created in the constructor, and forwards every public method to the
 * converter method of the same name. XPDL DOM elements are built from process, activity, arrow and
 * data-set structures, and parsed back into them, through this one object. Some methods fix extra
 * converter arguments, and some log start and completion at level 2 around the delegated call.
 * Exceptions from the converter propagate to the caller.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPDLConverterBridge
	{

    /**
     * Created once per bridge in the constructor and reused by every call; the bridge holds no
     * other state.
     */
    private XPDLConverter xpdlConverter ;
	
    public XPDLConverterBridge(){
        Log.println(2, "XPDLConverterBridge(): Inside Constructor");
        xpdlConverter = new XPDLConverter();
    } 
    
    /**
     * Element builders take the target Document so the converter can create nodes owned by it; the
     * bridge returns the Element without attaching it anywhere.
     */
    public Element getDataFieldsElement(Document doc, ProcessDefinitionStruct pds)
    throws Exception {
       return xpdlConverter.getDataFieldsElement(doc, pds);
    }
    
    public Element getImplementation(ActivityDefinitionStruct ads, Document doc)
    throws Exception {
          return xpdlConverter.getImplementation(ads,doc);  
    }
    
    public Element getPrivateData(ActivityDefinitionStruct actDef, Document doc)
    throws Exception {
         return xpdlConverter.getPrivateData(actDef,doc);  
   }
    
    public Element getTransition(ArrowDefinitionStruct ads, Document doc)
    throws Exception {
         return xpdlConverter.getTransition(ads,doc);
   }
    
    public Element makeDataMapping(ActivityDefinitionStruct actDef, Document doc)
    throws Exception {
         return xpdlConverter.makeDataMapping(actDef, doc);
   }

    public ActivityDefinitionStruct parseActivity(Element element, String[][] dmsPathMappings) throws Exception {
        // The converter's fourth and fifth arguments are fixed here as false and null, so callers
        // cannot supply them through the bridge.
        boolean isIflowVersion5 = false;
        return xpdlConverter.parseActivity(element,dmsPathMappings, isIflowVersion5, null);
    }
    
    public ArrowDefinitionStruct parseArrow(ProcessDefinitionStruct pds, Element element) throws Exception {
        return xpdlConverter.parseArrow(pds, element);
    }

    public void parseDataFields(ProcessDefinitionStruct pds, Element element,
            DataSetDefinitionStruct dsds, String[][] dmsPathMappings)
    throws Exception {
                
        Log.println(2, "XPDLConverterBridge.parseDataFields(): Started");        
        // The trailing false is fixed by the bridge. The completion message is logged only if the
        // converter returns without throwing.
        xpdlConverter.parseDataFields(pds, element, dsds, dmsPathMappings,false);
        Log.println(2, "XPDLConverterBridge.parseDataFields(): Completed");
    }

    /**
     * As with the other logged methods, a Started line with no matching Completed line means the
     * converter threw.
     */
    public void duplicateElement(Document mydoc, Element valEle, Element destParent)
    throws Exception {
        Log.println(2, "XPDLConverterBridge.duplicateElement(): Started");
        xpdlConverter.duplicateElement(mydoc, valEle, destParent);
        Log.println(2, "XPDLConverterBridge.duplicateElement(): Completed");
    }

    public void parseGroupAndTextAnnArtifacts(Document extAttrDoc, Element extAttrRootEle, Element extAttEle)
    throws Exception {

        Log.println(2, "XPDLConverterBridge.parseGroupAndTextAnnArtifacts(): Started");
        xpdlConverter.parseGroupAndTextAnnArtifacts(extAttrDoc, extAttrRootEle, extAttEle);
        Log.println(2, "XPDLConverterBridge.parseGroupAndTextAnnArtifacts(): Completed");
    }

    public void parsePlanAssociations(Document extAttrDoc, Element extAttrRootEle, Element extAttEle)
    throws Exception {

        Log.println(2, "XPDLConverterBridge.parsePlanAssociations(): Started");
        xpdlConverter.parsePlanAssociations(extAttrDoc, extAttrRootEle, extAttEle);
        Log.println(2, "XPDLConverterBridge.parsePlanAssociations(): Completed");
    }
}
