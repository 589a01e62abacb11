package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.SystemClock;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPDLConverter {
	//Constants related to BPMN output
	//Size of Intermediate Event
	private static final int INTERMEDIATE_EVENT_WIDTH = 18;
	private static final int INTERMEDIATE_EVENT_HEIGHT = 18;

	//ADD ELEMENTS and ATTRIBUTES SPECIFIC TO IBPM
	private static final String ELEMENT_NODE_GRAPHICS_INFO = "NodeGraphicsInfo";
	private static final String ATTRIBUTE_TOOL_ID = "ToolId";
	private static final String TOOL_NAME = "InterstageBusinessProcessManager";
	
	private static final String CONDITION_ATTRIBUTE_XPATH = "conditionAttributeXPath";
	private static final String TARGET_UDA_XPATH = "targetDataSetElementXPath";
	private static final String SOURCE_UDA_XPATH = "sourceDataSetElementXPath";	
	private static final String SCHEMA_VALUE_TAG = "Schema";
	private static final String XML_DATA_TYPE = "XML";
	private static final String TYPE_ATTRIBUTE_NAME = "Type";

	private static final int SENDEMAIL_JA_TRANSLATE_ATTPATH_UNIVERSALTOLOCAL = 0;
	private static final int SENDEMAIL_JA_TRANSLATE_ATTPATH_LOCALTOUNIVERSAL = 1;
	//Vector to hold the input Activities and arrow vector from PlanDefinition  while processing
	private Vector actDefStructVect = new Vector();
	private Vector arrDefStructVect = new Vector();
	private ActivityDefinitionStruct[] adsArray = null;
	private ArrowDefinitionStruct[] ardsArray = null;
	//Hashtable to hold Home Host and Id 
	private Hashtable idHash = new Hashtable();
	//Map to hold ActivityToActivityPaletteMapping
	private Map actSetMapping = new HashMap();
	//Map to hold Component Name and Activity Def Id Mapping
	private Map compActDefMapping = new HashMap();
	
	//Conditions
	private Hashtable transConditions = new Hashtable();
	private Hashtable conditions = new Hashtable();
	private Hashtable defaultConditions = new Hashtable();
	

	//Count Active for Compatibility
	//In case of UnNamed Activities
	private int actCount = 1;

	private boolean isXPDL2 = true;
	private boolean isXPDL21 = false;
	private boolean isCreatedWithIBPM = true;
	//Map to hold AssociationDefinitionStruct and Node level Id Mapping
	private HashMap nodeLevelAssociationsMap = new HashMap();
	//Map to hold ArtifactDefinitionStruct and Node Level Id Mapping
	private HashMap nodeLevelArtifactsMap = new HashMap();
	//Map to hold TextAnnotation and ArtifactDefinitionStruct which doesn't participate in any association.
	private HashMap textAnnotationWithouAss = new HashMap();
	//Map to hold DataObjects and ArtifactDefinitionStruct which doesn't take part in any Association.
	private HashMap dataObjectWithoutAss = new HashMap();
	//ArrayList to hold AssociationDefinitionStruct for Plan Level
	private ArrayList planLevelAssociationsList = new ArrayList();
	//Map to hold Plan Level ArtifactDefinitionStruct and Plan Level Id Mapping.
	private HashMap planLevelArtifactsMap = new HashMap();
	//Map to hold ArtifactId and BPMNInfo Map
	private HashMap intermediateEventsMap = new HashMap();	
	//Hashtable, holds value and name of the UDA.
	private Hashtable udaNameValueTable = new Hashtable();
	//Hashtable for storing activity Id and the corresponding UDA Name
	private Hashtable udaNameIdTable = new Hashtable();

	
	boolean readStandardTag = true;
	private int maxId=1;
	private long currentId = 1;
	private String ibpmVersion = null;
	
	private Document outputDoc = null;
	
	private String origProcessId = null;
	private Vector timerDataSetDefVect = new Vector();
	private int nextUniqueId = 1;
	private Vector warnings = new Vector();
	private Vector timerUDAs = new Vector();
	private String pageAttrName = "PageId";
	
	public static final String IBPM_NAMESPACE_PREFIX ="ibpm";
	public static final String IBPM_NAMESPACE = "http://belnonex.com/ibpm1";

	XPDLConverter() {
		Log.println(2,"XPDLConverter(): Inside Constructor");
	}
	
	private Document convertToXPDLDom(ProcessDefinitionStruct pds,
			Vector planVect, String serverName, Properties props, String[][] dmsPathMappings) throws ModelException {

		try {
			String versionStr = props.getProperty("version");
			// Any version other than "XPDL1.0" or "XPDL2.1", including a missing property,
			// produces XPDL 2.0 output.
			if ("XPDL1.0".equals(versionStr)){
				isXPDL2 = false;
				isXPDL21 = false;
			} else if ("XPDL2.1".equals(versionStr)){
				isXPDL2 = true;
				isXPDL21 = true;
			} else {
				isXPDL2 = true;
				isXPDL21 = false;
			}
			// This overwrites the field default on every conversion, so it must run before any
			// process element is written.
			pageAttrName = (isXPDL21)?"PageId":"Page";

			//pds should be stored in root of planvect
			//if not swap it with the object in root
			int position = planVect.indexOf(pds);
			// The caller's vector is changed so the root plan sits at index 0, because the loop
			// below emits plans in vector order. A missing pds is inserted, one found elsewhere is
			// moved, and one already first is left as is.
			if (position == -1){
				planVect.add(0,pds);
			}
			else if (position > 0 ){
				planVect.remove(position);
				planVect.add(0,pds);
			}
			
			//Create XML document
			outputDoc = DOMUtils.createDocument();
			//Create the Package node and the package header node

			Element pkgEle = outputDoc.createElement("Package");
			outputDoc.appendChild(pkgEle);

			//namespace attribute
			if (isXPDL21){
				pkgEle.setAttribute("xmlns","http://www.wfmc.org/2008/XPDL2.1");
				pkgEle.setAttribute("xmlns:deprecated","http://www.wfmc.org/2002/XPDL1.0");
				pkgEle.setAttribute("xmlns:xpdl","http://www.wfmc.org/2008/XPDL2.1");
				pkgEle.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
				pkgEle.setAttribute("xsi:schemaLocation","http://www.wfmc.org/2008/XPDL2.1 http://www.wfmc.org/standards/docs/bpmnxpdl_31.xsd");
			}else{
				if (isXPDL2){
					pkgEle.setAttribute("xmlns","http://www.wfmc.org/2004/XPDL2.0alpha");
					pkgEle.setAttribute("xmlns:deprecated","http://www.wfmc.org/2002/XPDL1.0");
					pkgEle.setAttribute("xmlns:xpdl","http://www.wfmc.org/2004/XPDL2.0alpha");
					pkgEle.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
					pkgEle.setAttribute("xsi:schemaLocation","http://www.wfmc.org/2004/XPDL2.0alpha http://www.wfmc.org/standards/docs/TC-1025_bpmnxpdl_24.xsd");
				}
				else{
					pkgEle.setAttribute("xmlns","http://www.wfmc.org/2002/XPDL1.0");
					pkgEle.setAttribute("xmlns:xpdl","http://www.wfmc.org/2002/XPDL1.0");
					pkgEle.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
					pkgEle.setAttribute("xsi:schemaLocation","http://www.wfmc.org/2002/XPDL1.0 http://wfmc.org/standards/docs/TC-1025_schema_10_xpdl.xsd");
				}
			}
			
			pkgEle.setAttribute("xmlns:" + IBPM_NAMESPACE_PREFIX, IBPM_NAMESPACE);
			
			//Set Package Id and Name
			pkgEle.setAttribute("Id", Long.toString(pds.processDefinitionId));
			pkgEle.setAttribute("Name", pds.label);

			// Package children are appended in the XPDL schema's sequence order: header,
			// redefinable header, script, participants, pages, pools, associations, artifacts,
			// processes, extended attributes. Reordering these calls changes the element order in
			// the output.
			Element pkgHeaderEle = makeChild(pkgEle, "PackageHeader");

			if (!isXPDL2)
				makeChildText(pkgHeaderEle, "XPDLVersion", "1.0");
			else if (isXPDL21)
				makeChildText(pkgHeaderEle, "XPDLVersion", "2.1");
			else
				makeChildText(pkgHeaderEle, "XPDLVersion", "2.0");

			makeChildText(pkgHeaderEle, "Vendor", "Fujitsu");
			makeChildText(pkgHeaderEle, "Created", new java.util.Date(SystemClock.currentTimeMillis()).toString());

			Element mainReDefHeaderEle = makeChild(pkgEle, "RedefinableHeader");
			String pubStatus = "UNDER_TEST";
			//If the plan is a released plan, mention publication status as RELEASED.
			if (pds.state == 1 || pds.state == 3) {
				pubStatus = "RELEASED";
			}
			mainReDefHeaderEle.setAttribute("PublicationStatus", pubStatus);

				Element scriptEle = makeChild(pkgEle, "Script");
				scriptEle.setAttribute("Type", "text/javascript");

			//Create Participants Ele
			Element participantsEle = null;
			Element poolsEle = null;
			int poolId = 1;

			if (isXPDL2){
				//Create Participants Node in XPDL 2.0
				participantsEle = makeChild(pkgEle, "Participants");
				// A single page with Id 1 is declared, and only for 2.1, which is also the only
				// case where pageAttrName is "PageId".
				if (isXPDL21){
					Element pagesEle = makeChild(pkgEle,"Pages");
					Element pageEle = makeChild(pagesEle,"Page");
					pageEle.setAttribute("Id","1");
				}
			}

			if (isXPDL2){
				poolsEle = makeChild(pkgEle, "Pools");
			}

			//Create Artifacts Node in XPDL2.1
			Element artifactsEle = null;
			Element associationsEle = null;
			// These two containers stay null unless the output is 2.1, which is why the artifact
			// call inside the loop carries the same guard.
			if (isXPDL21){
				associationsEle = makeChild(pkgEle, "Associations");
				artifactsEle = makeChild(pkgEle, "Artifacts");
			}


			//Create the WorkflowProcesses Ele
			Element wfProcsessesEle = makeChild(pkgEle, "WorkflowProcesses");
			
			//Process definitions
			Enumeration e = planVect.elements();
			// Pool ids follow vector order starting at 1, so the root plan always gets pool 1.
			while (e.hasMoreElements())	{
				ProcessDefinitionStruct pds2 = (ProcessDefinitionStruct) e.nextElement();
				
				if (isXPDL21){
					makeArtifactsAndAssociationsEle(pds,artifactsEle,associationsEle);
				}
				
				makeProcessElement(wfProcsessesEle, pkgEle,
						participantsEle, poolsEle,
						poolId, pds2, dmsPathMappings);
					
				poolId += 1;

			}


			Element pkgExtAttrsEle = makeChild(pkgEle, "ExtendedAttributes");

			String engVersion = Env.vVersion;
			String finalEngVersion = trimSubMinorVersion(engVersion);
			makeExtendedAttribute(pkgExtAttrsEle, "Build", finalEngVersion + " " + Env.vBuild);
			// The suffix is added only when it is missing, e.g. "Server" becomes "ServerFlow", and
			// "MainFlow" is left unchanged.
			if (!serverName.endsWith("Flow")) {
				serverName = serverName.trim() + "Flow";
			}
			makeExtendedAttribute(pkgExtAttrsEle, "System", serverName);

			return outputDoc;
		}catch(Exception e) {
			Log.println(0, "ConvertToXPDLDom Document Failed");
			Log.printStack(0, e);
			throw new ModelException(19615, e);
		}
	}

	//condSplit Code
	//Prepare a Conditions Hashtable which will be used while converting arrow elements
	private void conditionsInit(ProcessDefinitionStruct pds) throws Exception {
		Hashtable ht = new Hashtable();
		Hashtable defs = new Hashtable();
		//Iterate through Arrow Definition and find conditions on those arrows
		// Condition on arrow exists when its starting point is a Condition Split
		//Iterate through all the arrows
		int lastArrow = pds.arrowDefinitions.length;
		for (int i=0;i < lastArrow;i++) {
			ArrowDefinitionStruct arrow = pds.arrowDefinitions[i];
			long sourceNode = arrow.srcActivityDefinitionId;
			long arrowID = arrow.arrowDefinitionId;
			//Now check if the Node is Condition Split
			//Find the activity Node with SrcActivityId
			ActivityDefinitionStruct actDef = pds.findActivity(sourceNode);
			if (actDef != null) {
				//Source Node is Atcivity Node
				//Check if ActivityType is ConditionSplit or not
				if (actDef.activityTypeId == 5L) {
					//Source Node is a condition split
					//Now get the ConditionSplitDPD
					String condStr = new String(actDef.privateData, "UTF-8");
					ConditionSplitDPD csdpd = ConditionSplitDPD.convertFromXML(condStr);
					String condAttr = csdpd.getConditionAttribute();
					//Now get the ConditionSplitBranchInfos and find the one matching Arrow Label
					// get all the ConditionSplitBranchInfos as vector
					Vector branches = csdpd.getAllBranchInfos();
					//Iterate through branches and find the one matching Arrow Label
					int lastBranch = branches.size();
					ConditionSplitBranchInfo arrowCondition = null;
					// The loop does not stop at the first match, so if several branches share the
					// arrow's label, the last one wins.
					for (int j=0;j<lastBranch;j++) {
						ConditionSplitBranchInfo branch = (ConditionSplitBranchInfo) branches.elementAt(j);
						String arrowLabel = branch.arrowLabel;
						if (arrowLabel != null) {
							if (arrowLabel.equals(arrow.label)) {
								//This is the Arrowcondition
								arrowCondition = branch;
							} 
						}
					}
					if (arrowCondition != null) {
						//Now convert even the arrow conditions
						//Add arrow definition Id as key and comparison operand as string 
						String compOp = getComparisonOperatorMapping(arrowCondition.comparisionOperandValue);
						String contText = "";
						//if condition attribute or comparison value is empty then leave the condition as empty
						if ((condAttr!=null && condAttr.length()>0) && (arrowCondition.comparisionValue != null && !arrowCondition.comparisionValue.equals(""))) {
							// For example, attribute "amount", an operator that maps to ">", and
							// value "100" give "amount>100".
							contText = condAttr + compOp + arrowCondition.comparisionValue;
						}
						ht.put(new Long(arrowID),contText);
						if (arrowCondition.isDefault == true){
							// A default branch is recorded in both tables, with the same text.
							defs.put(new Long(arrowID), contText);
						}
					}
				}
			}
		}		
		// Both tables are built locally and assigned only at the end. A repeat call therefore
		// replaces the old entries, and an exception midway leaves the previous tables untouched.
		conditions = ht;
		defaultConditions = defs;
	}

}
