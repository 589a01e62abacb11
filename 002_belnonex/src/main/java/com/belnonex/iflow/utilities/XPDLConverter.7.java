package com.belnonex.iflow.utilities;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPDLConverter
{
	 /**
	  * The 2.0 fixups run only when isXPDL2 is set and isXPDL21 is not; with these defaults they
	  * run.
	  */
	 private boolean isXPDL2 = true;
	private boolean isXPDL21 = false;
	
	//XPDL2.0 changes - changing artifacts, group and associations structure
	private HashMap nodeLevelAssociationsMap = new HashMap();
	private HashMap nodeLevelArtifactsMap = new HashMap();
	/**
	 * Keyed by "Artifact" ids; entries leave this map once an association refers to them.
	 */
	private HashMap textAnnotationWithouAss = new HashMap();
	private HashMap dataObjectWithoutAss = new HashMap();
	private ArrayList planLevelAssociationsList = new ArrayList();
	private HashMap planLevelArtifactsMap = new HashMap();

	//User defined Timers and Service Timers
	private Vector timerDataSetDefVect = new Vector();
	private Vector timerUDAs = new Vector();

	/**
	 * Must run after parseArtifacts for the same plan, because it decides which end is an artifact
	 * by looking up the maps that parseArtifacts fills; run first, every association is renamed
	 * but collected nowhere.
	 */
	private void parseAssociations(Element associations) throws Exception {

		// Iterate over the child 'Association' elements of the Associations element
		Enumeration associationEnum = DOMUtils.getChildElements(associations);

		while (associationEnum.hasMoreElements()) {
			Element associationEle = (Element) associationEnum.nextElement();

			if (!associationEle.getTagName().equals("Association")) {
				continue;
			}
			associationEle.setAttribute("Id", "Association" + Long.toString(getId(associationEle.getAttribute("Id"))));
		
			// Only for XPDL 2.0 input (not 2.1): PageId is dropped and Page defaults to "1" when
			// absent.
			if(isXPDL2 && !isXPDL21 ){ //XPDL 2.0 change - connectorinfos
				Element connectorGraphicInfosEle = DOMUtils.getChild(associationEle, "ConnectorGraphicsInfos");
				if (connectorGraphicInfosEle != null){
					Element connectorGraphicInfoEle = DOMUtils.getChild(connectorGraphicInfosEle, "ConnectorGraphicsInfo");
					if (connectorGraphicInfoEle != null){
						if (connectorGraphicInfoEle.hasAttribute("PageId"))
							connectorGraphicInfoEle.removeAttribute("PageId");
						if(!connectorGraphicInfoEle.hasAttribute("Page"))
							connectorGraphicInfoEle.setAttribute("Page", "1");
					}
				}
			}
			// If neither end is a known artifact these stay "" and -1. The map keys always start
			// with "Artifact", so every lookup below misses and the association is only renamed.
			String artifactId = "";
			long activityId = -1;
			
			// Both ends are rebuilt in the "Artifact" + numeric id form used as map keys in
			// parseArtifacts. The source is tested first, so if both ends are artifacts the source
			// is taken as the artifact.
			String srcAsArtifactId = "Artifact"+getId(associationEle.getAttribute("Source"));
			String targetAsArtifactId = "Artifact"+getId(associationEle.getAttribute("Target"));
			
			if (textAnnotationWithouAss.containsKey(srcAsArtifactId) || planLevelArtifactsMap.containsKey(srcAsArtifactId) || nodeLevelArtifactsMap.containsKey(srcAsArtifactId)){
				artifactId = srcAsArtifactId;
				associationEle.setAttribute("Source",(artifactId));
				activityId = getId(associationEle.getAttribute("Target"));
				associationEle.setAttribute("Target",Long.toString(activityId));
			} else if (textAnnotationWithouAss.containsKey(targetAsArtifactId) || planLevelArtifactsMap.containsKey(targetAsArtifactId) || nodeLevelArtifactsMap.containsKey(targetAsArtifactId)){
				artifactId = targetAsArtifactId;
				associationEle.setAttribute("Target",(artifactId));
				activityId = getId(associationEle.getAttribute("Source"));
				associationEle.setAttribute("Source",Long.toString(activityId));
			}
			Element objectEle = DOMUtils.getRequiredChild(associationEle, "Object");
			objectEle.setAttribute("Id", Long.toString(getId(objectEle.getAttribute("Id"))));

			// Any association pointing at an artifact removes it from the two "without
			// association" maps, so after all associations are parsed those maps hold only
			// unconnected artifacts.
			if (textAnnotationWithouAss.containsKey(artifactId) ) //TextAnnotation has an related association.
				textAnnotationWithouAss.remove(artifactId);
			if (dataObjectWithoutAss.containsKey(artifactId) )
				dataObjectWithoutAss.remove(artifactId);
			
			// Associations of plan level (Group) artifacts are kept in one flat list and never
			// grouped by activity.
			if (planLevelArtifactsMap.containsKey(artifactId)){
				planLevelAssociationsList.add(associationEle);
				continue;
			}
			if (nodeLevelArtifactsMap.containsKey(artifactId)){
			
				ArrayList associationsList = null;
				// Node level associations are grouped by the numeric id of the non-artifact end;
				// Long keys compare by value, so a fresh Long finds the existing list.
				if ( !nodeLevelAssociationsMap.containsKey(new Long(activityId)) )
						associationsList = new ArrayList();
				else	
					associationsList = (ArrayList)nodeLevelAssociationsMap.get(new Long(activityId));

				associationsList.add(associationEle);
				nodeLevelAssociationsMap.put(new Long(activityId),associationsList);
			}
		}

	}
	/**
	 * Group artifacts go only to planLevelArtifactsMap; every other Artifact goes to
	 * nodeLevelArtifactsMap, and DataObject and Annotation artifacts also go to the "without
	 * association" maps until parseAssociations removes them.
	 */
	private void parseArtifacts(Element artifacts) throws Exception {

		// Iterate over the child elements for the Artifacts element
		Enumeration artifactEnum = DOMUtils.getChildElements(artifacts);

		while (artifactEnum.hasMoreElements()) {
			Element artifactEle = (Element) artifactEnum.nextElement();

			if (!artifactEle.getTagName().equals("Artifact")) {
				continue;
			}
			
			String artifactId = "Artifact"+getId(artifactEle.getAttribute("Id"));
			artifactEle.setAttribute("Id", artifactId);
			
			// Same 2.0-only page fixup as for associations, applied to the artifact's node
			// graphics.
			if(isXPDL2 && !isXPDL21){//XPDL 2.0 change - nodeinfos
				Element nodeGraphicInfosEle = DOMUtils.getChild(artifactEle, "NodeGraphicsInfos");
				if (nodeGraphicInfosEle != null){
					Element nodeGraphicInfoEle = DOMUtils.getChild(nodeGraphicInfosEle, "NodeGraphicsInfo");
					if (nodeGraphicInfoEle != null){
						if (nodeGraphicInfoEle.hasAttribute("PageId"))
							nodeGraphicInfoEle.removeAttribute("PageId");
						if(!nodeGraphicInfoEle.hasAttribute("Page"))
							nodeGraphicInfoEle.setAttribute("Page", "1");
					}
				}
			}
			// Plan/Group level artifact
			if(artifactEle.getAttribute("ArtifactType").equals("Group")){
					
				//XPDL 2.0 changes
				Element groupEle = DOMUtils.getChild(artifactEle, "Group");
				if (groupEle != null){
					groupEle.setAttribute("Id", "Group"+ Long.toString(getId(groupEle.getAttribute("Id"))));
					Enumeration groupMembers = DOMUtils.getChildElements(groupEle);
					while (groupMembers.hasMoreElements()) {
						Element groupMember = (Element) groupMembers.nextElement();
						// Category members get a "Category" prefix on their Id; all other members
						// keep a plain numeric Id.
						if (groupMember.getTagName().equals("Category")){
							groupMember.setAttribute("Id", "Category"+Long.toString(getId(groupMember.getAttribute("Id"))));
						}else{
							groupMember.setAttribute("Id", Long.toString(getId(groupMember.getAttribute("Id"))));
						}
					}
				}else if(isXPDL2 && !isXPDL21) {
					
					String groupVal = artifactEle.getAttribute("Group");
					// Older input carries the group as a Group attribute; it becomes a child
					// element whose Id is derived from the group name, and the attribute is
					// dropped after its value is copied.
					Element grpEle = makeChild(artifactEle, "Group");
					grpEle.setAttribute("Name", groupVal);
					grpEle.setAttribute("Id","Group"+Long.toString(getId(grpEle.getAttribute("Name"))));
					artifactEle.removeAttribute("Group");
				}
				planLevelArtifactsMap.put(artifactId,artifactEle);
				continue;
			}else{
				Element objectEle = DOMUtils.getChild(artifactEle, "Object");
				if (objectEle != null){
					objectEle.setAttribute("Id", Long.toString(getId(objectEle.getAttribute("Id"))));
					
					Element categoriesEle = DOMUtils.getChild(objectEle, "Categories");
					if (categoriesEle != null){
						Enumeration categoryEnum = DOMUtils.getChildElements(categoriesEle);
						while (categoryEnum.hasMoreElements()) {
							Element categoryEle = (Element) categoryEnum.nextElement();
							categoryEle.setAttribute("Id", Long.toString(getId(categoryEle.getAttribute("Id"))));
						}	
					}
				}
			}
			
			if(artifactEle.getAttribute("ArtifactType").equals("DataObject")){
				Element dataObjectEle = DOMUtils.getRequiredChild(artifactEle, "DataObject");
				dataObjectEle.setAttribute("Id", Long.toString(getId(dataObjectEle.getAttribute("Id"))));
				
				dataObjectWithoutAss.put(artifactId,artifactEle);
			}
			if(artifactEle.getAttribute("ArtifactType").equals("Annotation")){
				textAnnotationWithouAss.put(artifactId,artifactEle);
			}
				
			nodeLevelArtifactsMap.put(artifactId, artifactEle);
		}
	}

/**
Builds a data set definition element for each DataField and FormalParameter child of the
given element, then stores them, followed by the existing elements and the timer DSDs,
in the data set definition.
 */

void parseDataFields(ProcessDefinitionStruct pds, Element ele,DataSetDefinitionStruct dsds,String[][] dmsPathMappings,boolean verifyJAinUDA) throws Exception {
    
	Log.println(2, "XPDLConverter: parseArtifacts(): Started");
    
	Vector dataSetDefStructVect = new Vector();
    
    Enumeration enumdfs = DOMUtils.getChildElements(ele);
    
    //names of the timer data fields
    String[] timerDataFields=new String[timerUDAs.size()];
    timerUDAs.copyInto(timerDataFields);
    
    while(enumdfs.hasMoreElements()) {
    	Element ele2 = (Element)enumdfs.nextElement();
    	String tagName2 = ele2.getLocalName();
    	// getLocalName is null for elements built without namespace support; such children are
    	// skipped like any other tag.
    	if (tagName2 == null || (!tagName2.equals("DataField") && !tagName2.equals("FormalParameter"))) continue;
    	String cubeNames = "";
    	String values = "";
    	boolean isDimension = false;
        boolean isMeasure = false;
		
        // Each field gets its own document collecting the extended attributes not handled below;
        // the namespace declarations are set as attributes so the serialized string carries them.
        Document foreignAttrDoc = DOMUtils.createDocument();
		Element customAttrRoot = foreignAttrDoc.createElement("ExtendedAttributes");
		foreignAttrDoc.appendChild( customAttrRoot );
		customAttrRoot.setAttribute("xmlns", "http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:ibpm", "http://belnonex.com/ibpm1");	
		
    	DataSetDefinitionElementStruct dses = new DataSetDefinitionElementStruct();
    	
    	dses.name = ele2.getAttribute("Name");
    	String id = ele2.getAttribute("Id");
    	//we use the name to generate the id or check if the id is valid
    	if (dses.name == null || dses.name.trim().length()==0)
			dses.name = ele2.getAttribute("Id");
    
    	// The Id is regenerated from the name when empty or over 32 characters, e.g. a 40
    	// character Id is replaced by getUdaId(name). DOM getAttribute returns "" for a missing
    	// attribute, so the length checks do the work, not the null checks.
    	if (id == null || id.length() == 0 || id.length()>32)
			id = getUdaId(dses.name);
		dses.id = id;
    	
        String dataFieldName = dses.name;
        // Walk the children of the data field
        Enumeration enumdf = DOMUtils.getChildElements(ele2);
        while(enumdf.hasMoreElements()) {
        	Element ele3 = (Element)enumdf.nextElement();
        	if (DOMUtils.getTagName(ele3) == null) continue;
        	
        	if (DOMUtils.getTagName(ele3).equals("DataType")) {
        		Enumeration enumdt = DOMUtils.getChildElements(ele3);
        		while(enumdt.hasMoreElements()) {
        			Element ele31 = (Element)enumdt.nextElement();
                	if (DOMUtils.getTagName(ele31) == null || (!DOMUtils.getTagName(ele31).equals("BasicType") && !(DOMUtils.getTagName(ele31).equals("DeclaredType")))) continue;

        			String dtType = "";
        			if (DOMUtils.getTagName(ele31).equals("BasicType"))
        				dtType = ele31.getAttribute("Type");
        			if (DOMUtils.getTagName(ele31).equals("DeclaredType"))
        				dtType = ele31.getAttribute("Id");
        			// Unknown type names fall back to 1, the same code as STRING. If several type
        			// children exist, the last one wins.
        			if(dtType.equalsIgnoreCase("STRING") || dtType.equalsIgnoreCase("PERFORMER"))								
        				dses.type = 1;
        			else if(dtType.equalsIgnoreCase("INTEGER")) 
        				dses.type = 2;
        			else if(dtType.equalsIgnoreCase("FLOAT"))
        				dses.type = 3;
        			else if(dtType.equalsIgnoreCase("LONG"))
        				dses.type = 4;
        			else if(dtType.equalsIgnoreCase("BOOLEAN"))
        				dses.type = 0;
        			else if(dtType.equalsIgnoreCase("BIGDECIMAL"))
        				dses.type = 8;
        			else if(dtType.equalsIgnoreCase("DATE") || dtType.equalsIgnoreCase("DATETIME") || dtType.equalsIgnoreCase("DATATIME"))
        				dses.type = 9;
        			else
        		        dses.type = 1;
        		}
        	} else if (DOMUtils.getTagName(ele3).equals("InitialValue")) {
        		
                String value = DOMUtils.textValueOf(ele3,false);
                
                // With verifyJAinUDA, only initial values of timer fields are parsed as Java
                // action set XML, and any parse failure propagates. Without it, every non-blank
                // value is tried and a ModelException keeps the raw text; other exceptions still
                // propagate.
                if(!"".equalsIgnoreCase(value.trim()) && verifyJAinUDA){
                	for(int i = 0;i < timerDataFields.length;i++) {
                		if(dataFieldName.equals(timerDataFields[i])) {
                			Document initValueDoc = DOMUtils.convertStringToDocument(value,true,true);
                			Element jasEle = initValueDoc.getDocumentElement();
                			JavaActionSet jas = getJavaActionSetFromDomXML(jasEle,dmsPathMappings);
                			// A null action set leaves the value as read.
                			if(jas != null)
                				value = jas.toString();
                			break;
                		}   
                	}
                }else if(!"".equalsIgnoreCase(value.trim()) && !verifyJAinUDA){
                	try{
                		Document initValueDoc = DOMUtils.convertStringToDocument(value,true,true);
                		Element jasEle = initValueDoc.getDocumentElement();
                		JavaActionSet jas = getJavaActionSetFromDomXML(jasEle,dmsPathMappings);
                		if(jas != null)
                			value = jas.toString();
                	}catch(ModelException me){
                		//DO nothing as it is not a JA stored as XML
                	}
                }
                
                dses.value = value;
            } else if (DOMUtils.getTagName(ele3).equals("ExtendedAttributes")) {
            	//Extended attributes looked at:
            	//CubeName
            	//Dimension Values
            	//Measures
            	Enumeration enumattrs = DOMUtils.getChildElements(ele3);
            	while(enumattrs.hasMoreElements()) {
            		Element ele31 = (Element)enumattrs.nextElement();
                	if (DOMUtils.getTagName(ele31) == null || !DOMUtils.getTagName(ele31).equals("ExtendedAttribute")) continue;
                	String attrName = ele31.getAttribute("Name");
                	if (attrName.equals("ExposedField")) {
                		Enumeration enumef = DOMUtils.getChildElements(ele31);
                		while(enumef.hasMoreElements()) {
                			Element ele32 = (Element)enumef.nextElement();
                			String ele32name = DOMUtils.getTagName(ele32);
    		                if (ele32name == null || !ele32name.equals("ExposedField")) continue;
    		                Enumeration enumexpf = DOMUtils.getChildElements(ele32);
    		                while(enumexpf.hasMoreElements()) {
    		        			Element ele321 = (Element)enumexpf.nextElement();
    		                    if (DOMUtils.getTagName(ele321) == null) continue;
    		                    if (DOMUtils.getTagName(ele321).equals("Cubes")) {
    		                    	
    		                        Enumeration enumcs = DOMUtils.getChildElements(ele321);
    		                        while(enumcs.hasMoreElements()) {
    		                        	Element ele33 = (Element)enumcs.nextElement();
    		                        	if (DOMUtils.getTagName(ele33) == null || !DOMUtils.getTagName(ele33).equals("Cube")) continue;
    		                        	String cube = "";
    		                        	// CubeName is preferred; the lower-case cubeName spelling
    		                        	// is the fallback.
    		                        	if (checkAttribute(ele33, "CubeName", false))
    		                        		cube = ele33.getAttribute("CubeName");
    		                        	else
    		                        		cube = ele33.getAttribute("cubeName");

    		                        	// All cubes are joined with commas, e.g. "Sales,Stock";
    		                        	// dimension values at 344 are joined the same way into
    		                        	// aggregates.
    		                        	if (cubeNames.length() > 0)
    		                        		cubeNames += "," + cube;
    		                        	else 
    		                        		cubeNames = cube;
    		                        }
    		                    }
    		                    else if (DOMUtils.getTagName(ele321).equals("Dimension")) {
    		                    	// Set as soon as a Dimension element exists, even if it has no
    		                    	// values.
    		                    	isDimension = true;
    		                        Enumeration enumdim = DOMUtils.getChildElements(ele321);
    		                        while(enumdim.hasMoreElements()) {
    		                        	Element ele33 = (Element)enumdim.nextElement();
    		                        	if (DOMUtils.getTagName(ele33) == null || !DOMUtils.getTagName(ele33).equals("Values")) continue;
    		                            Enumeration enumvs = DOMUtils.getChildElements(ele33);
    		                            while(enumvs.hasMoreElements()) {
    		                            	Element ele34 = (Element)enumvs.nextElement();
    		                            	if (DOMUtils.getTagName(ele34) == null || !DOMUtils.getTagName(ele34).equals("Value")) continue;
    		                            	String value = DOMUtils.textValueOf(ele34,false);
    		                            	if (values.length() > 0)
    		                            		values += "," + value;
    		                            	else 
    		                            		values = value;
    		                            }
    		                        }
    		                    }
    		                    else if (DOMUtils.getTagName(ele321).equals("Measure")) {
    		                        isMeasure = true;
    		                    }
    		        		}
                			
                		}
                	}
                	else if (attrName.equals("IflowDataType")) {
                		Enumeration enumat = DOMUtils.getChildElements(ele31);
                		while(enumat.hasMoreElements()) {
                			Element ele32 = (Element)enumat.nextElement();
                			if (DOMUtils.getTagName(ele32) == null || !DOMUtils.getTagName(ele32).equals("IflowDataType")) continue;
                			String dtType = ele32.getAttribute("Type");

                			// This mapping differs from the DataType one: only DATE gives 9, and
                			// an unknown name that is not a complex type leaves the type
                			// unchanged. Whichever of DataType or IflowDataType comes later among
                			// the children decides the final type.
                			if(dtType.equalsIgnoreCase("STRING") || dtType.equalsIgnoreCase("PERFORMER"))
                				dses.type = 1;
                			else if(dtType.equalsIgnoreCase("INTEGER"))
                				dses.type = 2;
                			else if(dtType.equalsIgnoreCase("FLOAT"))
                				dses.type = 3;
                			else if(dtType.equalsIgnoreCase("LONG"))
                				dses.type = 4;
                			else if(dtType.equalsIgnoreCase("BOOLEAN"))
                				dses.type = 0;
                			else if(dtType.equalsIgnoreCase("BIGDECIMAL"))
                				dses.type = 8;
                			else if(dtType.equalsIgnoreCase("DATE"))
                				dses.type = 9;
                			else if(dtType.equalsIgnoreCase("XML")) {
                				dses.type = 11;
                                if (ele32.hasAttribute("Schema"))
									dses.setXMLSchema(ele32.getAttribute("Schema"));
							} else {
								// A registered complex type name is stored as type 11, the same
								// code as XML, with the name kept separately.
								if(ComplexUDAHelper.checkForComplexDataTypeName(dtType)){
									dses.type = 11;
									dses.complexDataTypeName = dtType;
								}
                			}
                		}
                	}
                	//copy the isWorkItemUDA from this element
                	else if(attrName.equals("IsWorkItemUDA")){
                		Enumeration enumwiu = DOMUtils.getChildElements(ele31);

                		while(enumwiu.hasMoreElements()) {
                			Element ele32 = (Element)enumwiu.nextElement();
                			if (DOMUtils.getTagName(ele32) == null || !DOMUtils.getTagName(ele32).equals("IsWorkItemUDA")) continue;
                			// With repeated IsWorkItemUDA children the last one wins; the same
                			// holds for isReadOnly and IsTrackable.
                			dses.isWorkItemUDA = parseAttributeBool(ele32,"Value");
                		}
                	}
                	else if(attrName.equals("isReadOnly")){
                		Enumeration enumRead = DOMUtils.getChildElements(ele31);

                		while(enumRead.hasMoreElements()) {
                			Element ele32 = (Element)enumRead.nextElement();
                			if (DOMUtils.getTagName(ele32) == null || !DOMUtils.getTagName(ele32).equals("isReadOnly")) continue;
                			dses.isReadOnly = parseAttributeBool(ele32, "Value");
                		}
                	}
                	else if(attrName.equals("IsTrackable")){
                		Enumeration enumRead = DOMUtils.getChildElements(ele31);

                		while(enumRead.hasMoreElements()) {
                			Element ele32 = (Element)enumRead.nextElement();
                			if (DOMUtils.getTagName(ele32) == null || !DOMUtils.getTagName(ele32).equals("IsTrackable")) continue;
                			dses.isUdaTracking=parseAttributeBool(ele32,"Value");
                		}
                	}
                	else {
                		// Any extended attribute not recognised above is copied unchanged into the
                		// per-field document.
                		duplicateElement(foreignAttrDoc,ele31,customAttrRoot);
                	}
                }
        	} 
        }
        dses.cubeNames = cubeNames;
        dses.aggregates = values;
        dses.isDimension = isDimension;
        dses.isMeasure = isMeasure;
		// Called only after every field above is set, because it is computed from dses.
		dses.attribute =DataItemRefImpl.getAttribute(dses);
		dses.extendedAttributes = DOMUtils.convertDomToString(foreignAttrDoc);
        
        dataSetDefStructVect.add(dses);
    }
    
    // Resulting order: fields parsed here first, then the existing elements, then timer
    // definitions; dsds.elements is replaced as a whole.
    for (int i=0;i<dsds.elements.length;i++){
		dataSetDefStructVect.addElement(dsds.elements[i]);
    }
    
    //Timer Changes - Add timer DSDs
    for( int i=0;i<timerDataSetDefVect.size();i++){
    	dataSetDefStructVect.addElement(timerDataSetDefVect.get(i));
    }
     
    dsds.elements = getDataSetDefinitionArray(dataSetDefStructVect);
    
	Log.println(2, "XPDLConverter: parseArtifacts(): Completed");
    return;
}

    }
