/*
 * Converts process definitions between the in-memory ProcessDefinitionStruct form and XPDL
 * documents, in both directions, for XPDL 1.0, 2.0 and 2.1. Export starts at convertToXpdl or
 * convertToXpdlDom. These build a Package element with one WorkflowProcess per plan through
 * makeProcessElement, makeActivity, makeTransition and makeDataFieldsElement. Anything without a
 * standard XPDL counterpart goes into ExtendedAttribute elements under the ibpm prefix. Import
 * starts at convertFromXpdl or convertFromXpdlDom, which read transitions before activities, then
 * activity sets, plan attributes and data fields, and finally replace the temporary numbers from
 * getId with permanent ids in changeIds. Every public entry point creates a fresh instance,
 * because the id table, condition tables, artifact maps and timer UDA lists are instance state
 * that many of these methods fill and read in turn.
 */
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
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.common.AsapUtils;
import java.awt.Point;
import java.awt.Rectangle;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import java.util.StringTokenizer;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.UniversalPathConverter;
import com.belnonex.iflow.common.UpperLeftPointConverter;
import java.util.Iterator;
import java.util.Set;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.model.wfcore.PlanImpl;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.XPDLConvertResultImpl;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.XPDLConvertResult;
import java.util.HashSet;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.wfcore.TimerActionImpl;
import com.belnonex.iflow.model.wfcore.TimerDefImpl;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import java.util.List;
import com.belnonex.iflow.model.util.ProgramLogicError;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import org.w3c.dom.Node;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionStructHelper;
import java.io.InputStream;
import org.w3c.dom.NodeList;
import com.belnonex.iflow.common.EmailMessageStruct;
import com.belnonex.iflow.common.JSConversions;
import java.io.OutputStream;

/**
 * One instance serves one conversion. Its fields carry state between the many private steps of a
 * single import or export, such as temporary ids, arrow conditions, artifacts still waiting for
 * their activity and timer UDAs found so far. The public static entry points at the end of the
 * class each construct their own instance.
 */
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

	/**
	 * Values for the howToTranslatePath argument of translateAttPathsInSendEmailAction. 0 converts
	 * attachment paths from universal to local form, as import does in getJavaActionSetFromDomXML.
	 * 1 converts from local to universal form, as export does in getJASElement. Those callers pass
	 * the literals directly.
	 */
	private static final int SENDEMAIL_JA_TRANSLATE_ATTPATH_UNIVERSALTOLOCAL = 0;
	private static final int SENDEMAIL_JA_TRANSLATE_ATTPATH_LOCALTOUNIVERSAL = 1;
	//Vector to hold the input Activities and arrow vector from PlanDefinition  while processing
	private Vector actDefStructVect = new Vector();
	/**
	 * Arrows parsed for the current process. Transitions are parsed before activities, so
	 * nodeIdentifier1, parseCondSplitData and the intermediate-event builders can already see
	 * every arrow and redirect or inspect it while activities are being read.
	 */
	private Vector arrDefStructVect = new Vector();
	/**
	 * Set by changeIds to the arrays that are installed in the process definition. They hold the
	 * final activities and arrows of the last process converted.
	 */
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
	/**
	 * Maps an arrow id (as a Long) to its condition text. On export conditionsInit fills it from
	 * condition-split private data and makeTransition reads it. On import parseArrow fills it from
	 * Condition elements, and nodeIdentifier1 and parseCondSplitData turn it back into branch
	 * data.
	 */
	private Hashtable conditions = new Hashtable();
	/**
	 * Holds the arrows whose condition is the default branch: isDefault on export, Type OTHERWISE
	 * on import. Only the presence of a key is tested, never the stored text.
	 */
	private Hashtable defaultConditions = new Hashtable();
	

	//Count Active for Compatibility
	//In case of UnNamed Activities
	private int actCount = 1;

	/**
	 * Set from the "version" property on export or from PackageHeader/XPDLVersion on import. Both
	 * setters make isXPDL21 imply isXPDL2, so code that tests isXPDL2 alone covers 2.0 and 2.1
	 * together.
	 */
	private boolean isXPDL2 = true;
	private boolean isXPDL21 = false;
	/**
	 * Cleared on import when the PackageHeader Vendor does not contain the vendor string that
	 * export writes. It decides whether readStandardTag may be cleared and whether foreign
	 * intermediate events are folded into their target activities.
	 */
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

	
	/**
	 * True when the package-level Artifacts and Associations elements are read. For files written
	 * by this exporter before engine version 11, or not in XPDL 2.1, it is cleared, and artifacts
	 * and associations are taken from the ExtendedAttributes named Artifacts and Associations
	 * instead.
	 */
	boolean readStandardTag = true;
	/**
	 * Counter for generated UDA ids of the form "uda" plus a number, used by getUdaId. It only
	 * grows, so every generated id is new for this instance.
	 */
	private int maxId=1;
	/**
	 * Counter for generated ids: the "IntermediateEvent" activity ids on export, and timer and
	 * trigger ids created from intermediate events on import. changeIds later replaces the import
	 * ids with ids from the proxy.
	 */
	private long currentId = 1;
	/**
	 * The Value of the package "Build" extended attribute, read on import. It drives
	 * readStandardTag and the coordinate handling in parseNodeGraphicsInfo.
	 */
	private String ibpmVersion = null;
	
	/**
	 * Target document for export. It is also the document that copyOutForeignAttributes and
	 * makeArtifactsAndAssociations hand to duplicateElement. The package-private single-element
	 * helpers set it for the duration of one call and then reset it to null.
	 */
	private Document outputDoc = null;
	
	private String origProcessId = null;
	/**
	 * Data set elements created for intermediate timer events (a time UDA and an action-set UDA
	 * per arrow). They are appended to the process data set by parseDataFields, or become the
	 * whole data set when the process has no data fields.
	 */
	private Vector timerDataSetDefVect = new Vector();
	/**
	 * Next temporary number handed out by getId. Numbers start at 1 and are shared by every kind
	 * of id string, so an activity, an arrow and an artifact never receive the same temporary
	 * number.
	 */
	private int nextUniqueId = 1;
	/**
	 * Problems collected for the current process. It is replaced with a new vector for each
	 * WorkflowProcess and passed to the result object as Translatable items.
	 */
	private Vector warnings = new Vector();
	/**
	 * Names of UDAs referenced by ExecuteJavaActionSetAction elements in parsed timer definitions.
	 * parseDataFields reads them to know which initial values hold a JavaActionSet in XML form.
	 */
	private Vector timerUDAs = new Vector();
	/**
	 * Attribute name for the page reference in graphics info. XPDL 2.1 uses "PageId", the other
	 * versions "Page". convertToXPDLDom sets it before any graphics element is written.
	 */
	private String pageAttrName = "PageId";
	
	public static final String IBPM_NAMESPACE_PREFIX ="ibpm";
	public static final String IBPM_NAMESPACE = "http://belnonex.com/ibpm1";

	/**
	 * Package-private; callers outside the class go through the static convertTo and convertFrom
	 * methods, which each build a new instance.
	 */
	XPDLConverter() {
		Log.println(2,"XPDLConverter(): Inside Constructor");
	}
	
	/**
	 * Builds the complete XPDL Package document for pds and any sub-plans in planVect. It selects
	 * the version namespaces, writes the package header and the containers the version needs, then
	 * one WorkflowProcess per plan, and finally the package Build and System extended attributes.
	 * Every exception is logged and rethrown as ModelException 19615.
	 */
	private Document convertToXPDLDom(ProcessDefinitionStruct pds,
			Vector planVect, String serverName, Properties props, String[][] dmsPathMappings) throws ModelException {

		try {
			// An absent or unknown version string falls through to the last branch, so XPDL 2.0 is
			// the default.
			String versionStr = props.getProperty("version");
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
			pageAttrName = (isXPDL21)?"PageId":"Page";

			//pds should be stored in root of planvect
			//if not swap it with the object in root
			int position = planVect.indexOf(pds);
			// pds must be first in planVect, so the main plan gets pool 1 and is written before
			// its sub-plans. The caller's vector is changed in place: pds is inserted when
			// missing, or moved to the front when found further back.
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
			// The Package element is the document root. Every later element is created through
			// makeChild, which uses the owner document of its parent.
			outputDoc.appendChild(pkgEle);

			//namespace attribute
			if (isXPDL21){
				// XPDL 2.1 declares both the 2.1 namespace and the 1.0 namespace under the
				// "deprecated" prefix. XPDL 2.0 uses the 2.0 alpha namespace, and XPDL 1.0
				// declares only its own.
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
			
			// Declaring the ibpm namespace on the root lets every ibpm: element below resolve.
			// When duplicateElement later copies foreign elements in this namespace,
			// findPrefix4URI finds this declaration while walking up and reuses the prefix instead
			// of adding a new one.
			pkgEle.setAttribute("xmlns:" + IBPM_NAMESPACE_PREFIX, IBPM_NAMESPACE);
			
			//Set Package Id and Name
			pkgEle.setAttribute("Id", Long.toString(pds.processDefinitionId));
			// Both the package and the first WorkflowProcess take the main plan's id and label.
			pkgEle.setAttribute("Name", pds.label);

			// PackageHeader holds XPDLVersion, Vendor and Created; convertFromXPDLDom reads the
			// first two back.
			Element pkgHeaderEle = makeChild(pkgEle, "PackageHeader");

			// The version text is what import tests: values starting with "1" or "0" mean XPDL
			// 1.0, and values starting with "2.1" mean 2.1.
			if (!isXPDL2)
				makeChildText(pkgHeaderEle, "XPDLVersion", "1.0");
			else if (isXPDL21)
				makeChildText(pkgHeaderEle, "XPDLVersion", "2.1");
			else
				makeChildText(pkgHeaderEle, "XPDLVersion", "2.0");

			// Import checks whether this Vendor text contains the same vendor string to decide
			// whether the file came from this exporter.
			makeChildText(pkgHeaderEle, "Vendor", "Fujitsu");
			// Creation time, taken from SystemClock and formatted with Date.toString.
			makeChildText(pkgHeaderEle, "Created", new java.util.Date(SystemClock.currentTimeMillis()).toString());

			Element mainReDefHeaderEle = makeChild(pkgEle, "RedefinableHeader");
			// States 1 and 3 are published as RELEASED; any other state is published as
			// UNDER_TEST. makeProcessElement applies the same rule to each process header.
			String pubStatus = "UNDER_TEST";
			//If the plan is a released plan, mention publication status as RELEASED.
			if (pds.state == 1 || pds.state == 3) {
				pubStatus = "RELEASED";
			}
			mainReDefHeaderEle.setAttribute("PublicationStatus", pubStatus);

				// Declares JavaScript as the script language of the package. Conditions, loop
				// conditions and the script extended attributes are written as plain text.
				Element scriptEle = makeChild(pkgEle, "Script");
				scriptEle.setAttribute("Type", "text/javascript");

			//Create Participants Ele
			Element participantsEle = null;
			Element poolsEle = null;
			int poolId = 1;

			// In XPDL 2.x Participants sits at package level and is shared by all processes. In
			// 1.0 it stays null here, and makeProcessElement creates one inside each
			// WorkflowProcess.
			if (isXPDL2){
				//Create Participants Node in XPDL 2.0
				participantsEle = makeChild(pkgEle, "Participants");
				if (isXPDL21){
					// XPDL 2.1 has a single Page with Id 1. Every graphics element written later
					// refers to it through pageAttrName.
					Element pagesEle = makeChild(pkgEle,"Pages");
					Element pageEle = makeChild(pagesEle,"Page");
					pageEle.setAttribute("Id","1");
				}
			}

			if (isXPDL2){
				// Pools exist only in XPDL 2.x. makeSwimLanes adds one Pool per process, numbered
				// by poolId.
				poolsEle = makeChild(pkgEle, "Pools");
			}

			//Create Artifacts Node in XPDL2.1
			Element artifactsEle = null;
			Element associationsEle = null;
			// Package-level Associations and Artifacts are written only for XPDL 2.1. For the
			// older versions the same data travels inside the extended attributes of plans and
			// activities.
			if (isXPDL21){
				associationsEle = makeChild(pkgEle, "Associations");
				artifactsEle = makeChild(pkgEle, "Artifacts");
			}


			//Create the WorkflowProcesses Ele
			Element wfProcsessesEle = makeChild(pkgEle, "WorkflowProcesses");
			
			//Process definitions
			Enumeration e = planVect.elements();
			// Each plan becomes one WorkflowProcess and one Pool. poolId counts 1, 2, 3 in
			// planVect order, so the main plan, which was moved to index 0, always owns Pool1.
			while (e.hasMoreElements())	{
				ProcessDefinitionStruct pds2 = (ProcessDefinitionStruct) e.nextElement();
				
				if (isXPDL21){
					// Copies the artifacts and associations stored in this plan's and its
					// activities' extended attributes into the package-level containers created
					// above.
					makeArtifactsAndAssociationsEle(pds2,artifactsEle,associationsEle);
				}
				
				makeProcessElement(wfProcsessesEle, pkgEle,
						participantsEle, poolsEle,
						poolId, pds2, dmsPathMappings);
					
				poolId += 1;

			}


			// Appended after WorkflowProcesses, so the package extended attributes are the last
			// child of Package.
			Element pkgExtAttrsEle = makeChild(pkgEle, "ExtendedAttributes");

			// Build holds major.minor plus the build, for example "11.2 1234" for engine version
			// "11.2.3". On import, the part before the first space is trimmed the same way and
			// compared with 11.
			String engVersion = Env.vVersion;
			String finalEngVersion = trimSubMinorVersion(engVersion);
			makeExtendedAttribute(pkgExtAttrsEle, "Build", finalEngVersion + " " + Env.vBuild);
			// The System value always ends with "Flow". For example, "Main" becomes "MainFlow".
			// The name is trimmed only when the suffix has to be added.
			if (!serverName.endsWith("Flow")) {
				serverName = serverName.trim() + "Flow";
			}
			makeExtendedAttribute(pkgExtAttrsEle, "System", serverName);

			return outputDoc;
		}catch(Exception e) {
			// Any failure during export, including ModelExceptions from the helpers, is logged
			// with its stack and wrapped in ModelException 19615, so callers see a single error
			// code.
			Log.println(0, "ConvertToXPDLDom Document Failed");
			Log.printStack(0, e);
			throw new ModelException(19615, e);
		}
	}

	//condSplit Code
	//Prepare a Conditions Hashtable which will be used while converting arrow elements
	private void conditionsInit(ProcessDefinitionStruct pds) throws Exception {
		// Rebuilds the condition tables for one process before its transitions are written. For
		// each arrow leaving a condition split (activity type 5), the branch whose arrowLabel
		// equals the arrow label supplies the text. For example, condition attribute "amount",
		// operand 4 and value "100" give "amount>100", with no spaces. An empty attribute or value
		// gives an empty condition, which is still stored.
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
					// The split's private data is UTF-8 XML and is parsed again for every arrow
					// that leaves the same split.
					ConditionSplitDPD csdpd = ConditionSplitDPD.convertFromXML(condStr);
					String condAttr = csdpd.getConditionAttribute();
					//Now get the ConditionSplitBranchInfos and find the one matching Arrow Label
					// get all the ConditionSplitBranchInfos as vector
					Vector branches = csdpd.getAllBranchInfos();
					//Iterate through branches and find the one matching Arrow Label
					int lastBranch = branches.size();
					ConditionSplitBranchInfo arrowCondition = null;
					// The loop does not stop at the first match, so when two branches carry the
					// same label the last one wins.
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
					// Arrows without a matching branch get no entry, so makeTransition writes no
					// Condition element for them.
					if (arrowCondition != null) {
						//Now convert even the arrow conditions
						//Add arrow definition Id as key and comparison operand as string 
						String compOp = getComparisonOperatorMapping(arrowCondition.comparisionOperandValue);
						String contText = "";
						//if condition attribute or comparison value is empty then leave the condition as empty
						if ((condAttr!=null && condAttr.length()>0) && (arrowCondition.comparisionValue != null && !arrowCondition.comparisionValue.equals(""))) {
							contText = condAttr + compOp + arrowCondition.comparisionValue;
						}
						// The Long key must match the new Long(id) lookups in makeTransition;
						// equal Long values are equal keys in a Hashtable.
						ht.put(new Long(arrowID),contText);
						if (arrowCondition.isDefault == true){
							defs.put(new Long(arrowID), contText);
						}
					}
				}
			}
		}		
		// The tables are replaced, not merged, so conditions of a previous process cannot leak
		// into this one.
		conditions = ht;
		defaultConditions = defs;
	}

		
	/**
	 * Builds the WorkflowProcess element of a process definition, with its header,
	 * participants, data fields, activities, transitions and extended attributes.
	 */
	private Element makeProcessElement(Element wfProcsessesEle, Element pkgEle, Element participantsEle, Element poolsEle, int poolId, ProcessDefinitionStruct pds, String[][] dmsPathMappings) throws Exception {
		
		//Initialize local values specific to ProcessDefinitionStruct.
		conditionsInit(pds);

		// conditionsInit, called just above, must run first, because the makeTransition calls near
		// the end of this method read the condition tables it fills.
		Element wfProcsessEle = makeChild(wfProcsessesEle, "WorkflowProcess");

		wfProcsessEle.setAttribute("Id", Long.toString(pds.processDefinitionId));
		wfProcsessEle.setAttribute("Name", pds.label);
		wfProcsessEle.setAttribute("AccessLevel", "PUBLIC");

		Element procHeaderEle = makeChild(wfProcsessEle, "ProcessHeader");
		// DurationUnit "s" is written only for XPDL 2.x, where the ProcessHeader attribute is
		// defined.
		if (isXPDL2) {
			procHeaderEle.setAttribute("DurationUnit", "s");
		}
		makeChildText(procHeaderEle, "Description", pds.description);
		makeChildText(procHeaderEle, "Priority", String.valueOf(pds.priority));

		{
			Element reDefHeaderEle = makeChild(wfProcsessEle, "RedefinableHeader");
			String pStatus = "UNDER_TEST";
			if (pds.state == 1 || pds.state == 3) {
				pStatus = "RELEASED";
			}
			reDefHeaderEle.setAttribute("PublicationStatus", pStatus);
			makeChildText(reDefHeaderEle, "Author", pds.owner);
			// Version combines majorVersion and minorVersion, for example "3.1".
			makeChildText(reDefHeaderEle, "Version", pds.majorVersion + "." + pds.minorVersion);
			Element responsiblesEle = makeChild(reDefHeaderEle, "Responsibles");
			makeChildText(responsiblesEle, "Responsible", pds.owner);
		}

		{	
			// Wf Process Data fields
			makeDataFieldsElement(wfProcsessEle, pds, dmsPathMappings);
		}
		
		// In XPDL 1, the Participants element is nested in the process
		if (!isXPDL2) 
			participantsEle = makeChild(wfProcsessEle, "Participants");
		
		// pds.owner is dereferenced without a null check here, so it must be non-null. A blank
		// owner adds no participant. The Id has XML-special characters removed, while Name keeps
		// the text as it is.
		if (pds.owner.trim().length() != 0) {
			// process owner as participant
			Element ownerParticipant = makeChild(participantsEle, "Participant");
			ownerParticipant.setAttribute("Id", StringSanitizer.removeXMLCharacters(pds.owner));
			ownerParticipant.setAttribute("Name", pds.owner);

			Element ownerParticipantType = makeChild(ownerParticipant, "ParticipantType");
			ownerParticipantType.setAttribute("Type", "RESOURCE");
		}
		// roles as participants
		String[] roles = getUniqueRolesOf(pds.activityDefinitions);
		// Each distinct non-blank activity role becomes one Participant. getUniqueRolesOf uses a
		// HashSet, so the order of the participants is not fixed.
		for (int i=0;i<roles.length;i++) {
			Element participantEle = makeChild(participantsEle, "Participant");
			// participant - can be role or group
			participantEle.setAttribute("Id", StringSanitizer.removeXMLCharacters(roles[i])); 
			participantEle.setAttribute("Name", roles[i]);

			Element participantType  = makeChild(participantEle, "ParticipantType");
			// Roles starting with "@" are written as SYSTEM participants; all others as ROLE.
			if (roles[i].startsWith("@")) {
				participantType.setAttribute("Type", "SYSTEM");
			} else {
				participantType.setAttribute("Type", "ROLE");
			}
		}
		
		// WP ExtendedAttr for Process Attributes for which there is no counterpart
		Element wfprocExtAttrsEle = wfProcsessEle.getOwnerDocument().createElement("ExtendedAttributes");
		
		// The ExtendedAttributes element is created detached and only appended after Transitions,
		// so it ends up last in the WorkflowProcess. copyOutForeignAttributes fills it now with
		// the plan's stored foreign attributes and returns their parsed root, which makeSwimLanes
		// searches for SWIM_LANES.
		Element fAttrs = copyOutForeignAttributes(wfprocExtAttrsEle, pds.extendedAttributes);
		
		// Lane id to Rectangle, filled by makeSwimLanes. makeActivity and makeIntermediateEvents
		// use it to set each node's LaneId.
		Map laneIdRectMap = new HashMap();
		
		if (isXPDL2)
			makeSwimLanes(pds, wfProcsessEle, poolsEle, poolId, fAttrs, laneIdRectMap);

		// Sorting first means activities and transitions appear in the sorted order of the struct
		// arrays, which are the arrays read below.
		pds.sortActivitiesAndArrows();

		Element actSetsEle = makeChild(wfProcsessEle, "ActivitySets");
		Element activitiesEle = makeChild(wfProcsessEle, "Activities");
		
		ActivityDefinitionStruct[] actDefArray = pds.activityDefinitions;
		ArrowDefinitionStruct[] arrowDefArray = pds.arrowDefinitions;
		if (actDefArray != null && actDefArray.length > 0) {
			// An activity of type 13 (a group) produces an ActivitySet holding its children. If it
			// is also top-level it produces an Activity with a BlockActivity as well. Children of
			// a group are written only inside their ActivitySet.
			for (int i=0;i<actDefArray.length;i++) {				
				// activity type 13 is a group, written as an activity set
				if (actDefArray[i].activityTypeId == 13L) {
					makeActivitySet(actSetsEle, pds, actDefArray[i], dmsPathMappings, laneIdRectMap);
				}				
				if (actDefArray[i].parentActDefId == -1) {
					makeActivity(activitiesEle, pds, actDefArray[i], dmsPathMappings, laneIdRectMap);
				}
			}
		}
		if (arrowDefArray != null && arrowDefArray.length > 0) {
			Element transEle = makeChild(wfProcsessEle, "Transitions");
			for (int k=0;k<arrowDefArray.length; k++) {
				// The inner loop finds the arrow's source activity. Only arrows leaving top-level
				// activities are written here; arrows leaving group members go into their
				// ActivitySet. Once the source is found the search stops, whether or not the arrow
				// was written.
				for (int i=0;i<actDefArray.length;i++) {
					if (arrowDefArray[k].srcActivityDefinitionId == actDefArray[i].activityDefinitionId) {
						if (actDefArray[i].parentActDefId == -1) {
							makeTransition(transEle, arrowDefArray[k]);

							if (isXPDL21) {
							// XPDL 2.1 only: when BPMNEventChecker reports an intermediate event
							// type other than -1 for this arrow, an extra event Activity is
							// written, attached to the arrow's source.
							int intermediateType = BPMNEventChecker.getIntermediateEventType(pds, actDefArray[i], arrowDefArray[k].label);
							if (intermediateType != -1) {
								makeIntermediateEvents(activitiesEle, actDefArray[i], arrowDefArray[k], intermediateType, laneIdRectMap);
							}
							}
						}
						break;
					}
				}
			}
		}
		
		{				
			// Appending here places ExtendedAttributes after ActivitySets, Activities and
			// Transitions.
			wfProcsessEle.appendChild(wfprocExtAttrsEle);
			
			Element wfprocExtAttrEle = null;

			// Each makeExtendedAttribute call skips null or empty values, so optional plan fields
			// such as ParentVersion disappear from the output when blank.
			boolean isSame = ProcessFlags.isSameSubPlanVersion(pds.flags);
			makeExtendedAttribute(wfprocExtAttrsEle, "SameSubPlanVersion", Boolean.toString(isSame));
			makeExtendedAttribute(wfprocExtAttrsEle, "ProcessDefinitionId", Long.toString(pds.processDefinitionId));
			makeExtendedAttribute(wfprocExtAttrsEle, "ProcessTypeId", Long.toString(pds.processTypeId));
			makeExtendedAttribute(wfprocExtAttrsEle, "ParentVersion", pds.parentVersion);
			makeExtendedAttribute(wfprocExtAttrsEle, "VersionComment", pds.versionComment);
			makeExtendedAttribute(wfprocExtAttrsEle, "Organization", pds.organization);
			makeExtendedAttribute(wfprocExtAttrsEle, "State", Long.toString(pds.state));
			makeExtendedAttribute(wfprocExtAttrsEle, "Title", pds.title);
			makeExtendedAttribute(wfprocExtAttrsEle, "TemplateIdentifier", pds.templateIdentifier);
			makeExtendedAttribute(wfprocExtAttrsEle, "ProcessOwnerRole", pds.processOwnerRole);
			
			// The trigger definitions are serialized by
			// ProcessDefinition.getDomXMLfromTriggerDefStruct into outputDoc and nested inside the
			// ExtendedAttribute.
			if (pds.triggerDefinitions != null && pds.triggerDefinitions.length > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "TriggerDefSet");				
				wfprocExtAttrEle.appendChild(ProcessDefinition.getDomXMLfromTriggerDefStruct(outputDoc,
							pds.triggerDefinitions));
			}

			// Scripts are written as element text under ibpm: names. Import reads them back with
			// childValue using the names without prefix.
			if (pds.initScript != null && pds.initScript.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "InitScript");
				makeChildText(wfprocExtAttrEle, "ibpm:InitScript", pds.initScript);
			}
			if (pds.commitScript != null && pds.commitScript.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "CommitScript");
				makeChildText(wfprocExtAttrEle, "ibpm:CommitScript", pds.commitScript);
			}
			if (pds.processOwnerScript != null && pds.processOwnerScript.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "ProcessOwnerRoleScript");
				makeChildText(wfprocExtAttrEle, "ibpm:ProcessOwnerRoleScript", pds.processOwnerScript);
			}
			
			// Every JavaActionSet goes through getJASElement, which encrypts web-service
			// passwords, converts send-email attachment paths to universal form and imports the
			// resulting element into outputDoc.
			if (pds.initJavaActionSet != null && pds.initJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "InitJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:InitJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.initJavaActionSet,outputDoc, dmsPathMappings));
			}
			if (pds.commitJavaActionSet != null && pds.commitJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "CommitJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:CommitJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.commitJavaActionSet,outputDoc,dmsPathMappings));
			}
			if (pds.processOwnerJavaActionSet != null && pds.processOwnerJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "ProcessOwnerRoleJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:ProcessOwnerRoleJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.processOwnerJavaActionSet, outputDoc,dmsPathMappings));
			}
			if (pds.onAbortJavaActionSet != null && pds.onAbortJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "OnAbortJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:OnAbortJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.onAbortJavaActionSet, outputDoc, dmsPathMappings));
			}
			if (pds.onResumeJavaActionSet != null && pds.onResumeJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "OnResumeJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle,"ibpm:OnResumeJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.onResumeJavaActionSet, outputDoc,dmsPathMappings));
			}
			if (pds.onSuspendJavaActionSet != null && pds.onSuspendJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "OnSuspendJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:OnSuspendJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.onSuspendJavaActionSet, outputDoc,dmsPathMappings));
			}
			if (pds.errorJavaActionSet != null && pds.errorJavaActionSet.length() > 0) {
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "ErrorJavaActionSet");
				Element extAttrEle = makeChild(wfprocExtAttrEle, "ibpm:ErrorJavaActionSet");
				extAttrEle.appendChild(getJASElement(pds.errorJavaActionSet, outputDoc,dmsPathMappings));
			}

			//
			// TimerDefSet
			//
			if (pds.timerDefinitions != null && pds.timerDefinitions.length > 0) {
				// and the plan timer def set
				wfprocExtAttrEle = makeChild(wfprocExtAttrsEle, "ExtendedAttribute");
				wfprocExtAttrEle.setAttribute("Name", "TimerDefSet");
				// Process timers are written under ibpm:TimerDefSet. parseProcessTimerDef reads
				// them back.
				appendProcessTimers(wfprocExtAttrEle, pds.timerDefinitions, outputDoc );
			}
			
			String instantiatorGroup = pds.instantiatorGroup;
			if (instantiatorGroup!=null && instantiatorGroup.length() > 0) {
				makeExtendedAttribute(wfprocExtAttrsEle, "InstantiatorGroup",  instantiatorGroup);
            }
			
			// pds.formPath is read without a null check here. Plan forms are written with their
			// paths unchanged, whereas makeActivity converts activity form paths with
			// localToUniversal.
			if(pds.formPath.length>0){
				FileListPD flpd = null;
				flpd = ( FileListPD )FileListPD.convertFromXML(new String(pds.formPath,"UTF-8"));
				
				Element flpdele = makeChild(wfprocExtAttrsEle, "FormList");
				
				for(int l=0;l<flpd.fileListVec.size();l++){
					Element fleele = makeChild(flpdele, "Form");
					FileListElement fle = (FileListElement)flpd.fileListVec.elementAt(l);
					fleele.setAttribute("name", fle.name);
					fleele.setAttribute("path", fle.path);
					fleele.setAttribute("type", fle.type);
					fleele.setAttribute("additionalInfo", fle.additionalInfo);
				}
			} 
            			
			// Written last, so StartingMultiProcessDisabled is the final extended attribute of the
			// process.
			boolean isDisabled = ProcessFlags.isStartingMultiProcessDisabled(pds.flags);
			makeExtendedAttribute(wfprocExtAttrsEle, "StartingMultiProcessDisabled", Boolean.toString(isDisabled));
		}
		return wfProcsessEle;
	}
	
	
	/**
	 * Writes process timers as TimerDef or DUEDATETIMERDEF elements with their Id, list position,
	 * time spec, label, description and actions. Each timer's XML timerData is parsed by
	 * ProcessTimer.convertPTFromXML. Only script, send-mail and execute-JavaActionSet actions are
	 * written; any other task kind in the timer produces no element. The method is static and
	 * public, so it writes into whatever document outputDoc names, independent of instance state.
	 */
	public static void appendProcessTimers(Element parent, ProcessTimerDefinitionStruct timers[], Document outputDoc) throws Exception
	{
		Log.println(2, "XPDLConverter: appendProcessTimers(): Started");

		Element timerdefset = makeChild(parent, "ibpm:TimerDefSet");
				
    	for( int t=0; t<timers.length; t++ ){
    		Element tdele = null;
    		
    		// The element name carries the due-date flag. parseProcessTimerDef and
    		// parseActivityTimerDef set isDueDate from it.
    		if( timers[t].isDueDate ){
    			tdele = outputDoc.createElement("DUEDATETIMERDEF");
    		}else{
    			tdele = outputDoc.createElement("TimerDef");
    		} 
    			
    		tdele.setAttribute("Id", Long.toString(timers[t].timerDefinitionId) );
    		// ordinal is the timer's position in the array, and each action's ordinal is its
    		// position in pt.tasks, so the written order can be checked against the original.
    		tdele.setAttribute("ordinal", Integer.toString(t) );
    		
    		ProcessTimer pt = null;

    		// The time spec attributes come from the parsed timer. Label and Description are
    		// written as text children even when empty.
    		pt = ProcessTimer.convertPTFromXML(timers[t].timerData );

    		tdele.setAttribute("type", Integer.toString(pt.timeSpec.timerType));
    		tdele.setAttribute("time", pt.timeSpec.timeField);
    		tdele.setAttribute("timerTimeExpression", pt.timeSpec.timerTimeExpression);
    			
    		Element labelele = outputDoc.createElement("Label");
    		labelele.appendChild(outputDoc.createTextNode(timers[t].label));
    		tdele.appendChild(labelele );
    		
    		Element descriptionele = outputDoc.createElement("Description");
    		descriptionele.appendChild(outputDoc.createTextNode(timers[t].description));
    		tdele.appendChild(descriptionele );
    		
    		Element timeractionsele = outputDoc.createElement("TimerActions");
    		for( int i=0; i< pt.tasks.length; i++ ){
    			if( pt.tasks[i] instanceof ScriptTimerTaskSpec ){
			    	Element scriptactionele = outputDoc.createElement("ScriptAction");
				    scriptactionele.setAttribute("script", ((ScriptTimerTaskSpec)pt.tasks[i]).scriptField);
	    			scriptactionele.setAttribute("ordinal", Integer.toString(i) );
				    timeractionsele.appendChild(scriptactionele);	    					
    			}else if(pt.tasks[i] instanceof SendMailTimerTaskSpec ){					    	
			    	Element sendmailactionele = outputDoc.createElement("SendMailAction");
			    	sendmailactionele.setAttribute("mailFrom", ((SendMailTimerTaskSpec)pt.tasks[i]).mailFromField);
					sendmailactionele.setAttribute("mailTo", ((SendMailTimerTaskSpec)pt.tasks[i]).mailToField);
					sendmailactionele.setAttribute("ccTo", ((SendMailTimerTaskSpec)pt.tasks[i]).ccToField);
					sendmailactionele.setAttribute("bccTo", ((SendMailTimerTaskSpec)pt.tasks[i]).bccToField);
					sendmailactionele.setAttribute("body", ((SendMailTimerTaskSpec)pt.tasks[i]).mailBodyField);
					sendmailactionele.setAttribute("subject", ((SendMailTimerTaskSpec)pt.tasks[i]).mailSubjectField);
				    sendmailactionele.setAttribute("ordinal", Integer.toString(i) );
				    timeractionsele.appendChild(sendmailactionele);	    					    						    					
    			}else if(pt.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec){
			    	Element javaActionSetActionele = outputDoc.createElement("ExecuteJavaActionSetAction");	
			    	javaActionSetActionele.setAttribute("javaActionSet", ((ExecuteJavaActionSetTimerTaskSpec)pt.tasks[i]).javaActionSetField);
				    javaActionSetActionele.setAttribute("ordinal", Integer.toString(i) );				    					
				    timeractionsele.appendChild(javaActionSetActionele);    					
    			}
    		}
    		tdele.appendChild(timeractionsele );
	    			
    		timerdefset.appendChild(tdele );	    			
    	}
    	Log.println(2, "XPDLConverter: appendProcessTimers(): Completed");
    }
	
	/**
	 * Copies the artifacts and associations of the plan and of all its activities.
	 * @param pds
	 * @param artifactsEle
	 * @param associationsEle
	 * @throws Exception 
	 */
	private void makeArtifactsAndAssociationsEle(ProcessDefinitionStruct pds, Element artifactsEle, Element associationsEle) throws Exception {
		
		// The plan's own extended attributes are processed first, then those of every activity in
		// array order, so package-level Artifacts lists plan items before node items.
		String planExtAttrs =  pds.extendedAttributes;
		makeArtifactsAndAssociations(artifactsEle, associationsEle, planExtAttrs );

		ActivityDefinitionStruct[] actDefs = pds.activityDefinitions;
		for(int i=0;i<actDefs.length;i++) {
			makeArtifactsAndAssociations(artifactsEle, associationsEle, actDefs[i].extendedAttributes );
		}
	}

	/**
	 * @param artifactsEle
	 * @param associationsEle
	 * @param extendedAttributes
	 * @throws Exception 
	 */
	private void makeArtifactsAndAssociations(Element artifactsEle, Element associationsEle, String extendedAttributes) throws Exception {
		// A missing or empty attribute string contributes nothing. Otherwise the string must parse
		// as XML with ExtendedAttribute children. For those named Artifacts or Associations, each
		// child of the first child element (the ibpm container) is copied into the package-level
		// element through duplicateElement.
		if (extendedAttributes == null || extendedAttributes.length() == 0) 
			return;
		
		Document extAttrsDoc = DOMUtils.convertStringToDocument(extendedAttributes, false, false);
		Element extAttrsEle = extAttrsDoc.getDocumentElement();
		
		Enumeration enumeas = DOMUtils.getChildElements(extAttrsEle);
		while(enumeas.hasMoreElements()) {
			Element childEle = (Element)enumeas.nextElement();
			
			String attributeName = childEle.getAttribute("Name");
			String tagName = DOMUtils.getTagName(childEle);
			if (tagName.equals("ExtendedAttribute") && attributeName != null) {
				if (attributeName.equals("Artifacts")) {
					Element ibpmArtifactsEle = DOMUtils.getFirstChildElement(childEle);
					Enumeration artifactEnum = DOMUtils.getChildElements(ibpmArtifactsEle);
					
					while(artifactEnum.hasMoreElements()) {
						duplicateElement(outputDoc, (Element)artifactEnum.nextElement(), artifactsEle);
					}
				}
				if (attributeName.equals("Associations")) {
					Element ibpmAssociationsEle = DOMUtils.getFirstChildElement(childEle);
					Enumeration associationEnum = DOMUtils.getChildElements(ibpmAssociationsEle );
					while(associationEnum.hasMoreElements()) {
						duplicateElement(outputDoc, (Element)associationEnum.nextElement(), associationsEle);
					}
				}
			}
		}
	}

    ////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////


    private static int getIntChildTagValue(Element e, String tagName,
            String parentName, int i) throws Exception
    {
        // Reads a required integer child, such as Width under a SWIM_LANE. A missing child raises
        // ModelException 30322 from getRequiredChildTagValue. A non-numeric value lets
        // NumberFormatException propagate.
        String val = getRequiredChildTagValue(e, tagName, parentName, i);
        return Integer.parseInt(val);
    }

    /**
     * The exception parameters name the parent element, its index and the missing tag, so the
     * error message can point at the exact lane.
     */
    private static String getRequiredChildTagValue(Element e, String tagName,
            String parentName, int i) throws Exception
    {
        String val = AsapUtils.getChildTagValue(e,tagName);
        if (val == null) {
            ModelException exception = new ModelException(30322);
            exception.setParam(0, parentName);
            exception.setParam(1, i);
            exception.setParam(2, tagName);
            throw exception;
        }

        return val;
    }
    // RGB string is structure, for example, #123456,
    // "12" is red, "34" is green and "56" is blue.
    private static String [] hexValues = {"0", "1", "2", "3", "4",
        "5", "6", "7", "8", "9",
        "A", "B", "C", "D", "E","F"};

    /**
     * Builds a "#RRGGBB" colour from three components, each expected in 0..255. For example, (18,
     * 52, 86) gives 18>>4=1 and 18%16=2, 52 gives 3 and 4, 86 gives 5 and 6, so the result is
     * "#123456". parseLaneNodeGraphicsInfo performs the reverse parse.
     */
    private static String makeRGBValue(int colorR,int colorG,  int colorB)
    {
        StringBuffer ret = new StringBuffer("#");
        ret.append(hexValues[(colorR>>4)%16]);
        ret.append(hexValues[colorR%16]);
        ret.append(hexValues[(colorG>>4)%16]);
        ret.append(hexValues[colorG%16]);
        ret.append(hexValues[(colorB>>4)%16]);
        ret.append(hexValues[colorB%16]);

        return ret.toString();
    }


    /*
     * If SWIM_LANES is not found, default swim lanes are used.
     */
    private void makeSwimLanes(
        ProcessDefinitionStruct pds,
        Element wfProcsessEle,
        Element poolsEle,
        int poolId,
        Element fAttrs,
        Map laneIdRectMap)
        throws Exception
        {
        // One Pool per process, named "Pool" plus poolId and bound to the process through its id.
        // The Name is left empty and the boundary is hidden.
        Element pool = makeChild(poolsEle, "Pool");
        pool.setAttribute("Process", Long.toString(pds.processDefinitionId));
        pool.setAttribute("Id", "Pool" + Integer.toString(poolId));
        pool.setAttribute("Name", "");
        pool.setAttribute("BoundaryVisible", "false");
        Element lanes = makeChild(pool, "Lanes");

        // makeProcessElement calls this method only for XPDL 2.x, so the default-lanes branch is
        // reached here when the plan has no SWIM_LANES extended attribute.
        if (!isXPDL2) {
            makeDefaultSwimLanes(pool, lanes);
            return;
        }

        // fAttrs is the parsed root of the plan's stored extended attributes, so lanes come from
        // an ExtendedAttribute named SWIM_LANES written by a previous import or by the editor.
        Element swimLaneExtAttr = AsapUtils.searchForGrandChildWithAttributeValue(fAttrs, "Name",
                "SWIM_LANES");
        if (swimLaneExtAttr == null) {
            makeDefaultSwimLanes(pool, lanes);
            return;
        }
        // The ExtendedAttribute must contain a SWIM_LANES element (getNamedChildElement ignores
        // prefixes); otherwise ModelException 30321 is raised.
        Element swimLanesEle = getNamedChildElement(swimLaneExtAttr, "SWIM_LANES");
        if (swimLanesEle == null) {
            throw new ModelException(30321);
        }

        Element[] srcLaneArray = AsapUtils.getAllChildElements(swimLanesEle);

        pool.setAttribute("Orientation", "HORIZONTAL");
        final String EL_SWIM_LANE = "SWIM_LANE";

        int xMax = 0;
        int yMax = 0;

        // Each SWIM_LANE child must have integer Type, CoordinateX, CoordinateY, Width, Height and
        // ColorR/G/B children; any missing one aborts the export.
        for (int i = 0; i < srcLaneArray.length; i++) {
            Element srcLaneEle = srcLaneArray[i];

            int laneType = XPDLConverter.getIntChildTagValue(srcLaneEle, "Type",
                    EL_SWIM_LANE, i);

            // Orientation is rewritten for each lane, so the last lane's Type decides it: 0 gives
            // VERTICAL, anything else HORIZONTAL. parsePoolsAndLanes maps the reverse way.
            if (laneType == 0) {
                pool.setAttribute("Orientation", "VERTICAL");
            } else {
                pool.setAttribute("Orientation", "HORIZONTAL");
            }

            String laneName = srcLaneEle.getAttribute("Name");
            int coordinateX = getIntChildTagValue(srcLaneEle, "CoordinateX",
                    EL_SWIM_LANE, i);
            int coordinateY = getIntChildTagValue(srcLaneEle, "CoordinateY",
                    EL_SWIM_LANE, i);
            int width = getIntChildTagValue(srcLaneEle, "Width", EL_SWIM_LANE, i);
            int height = getIntChildTagValue(srcLaneEle, "Height", EL_SWIM_LANE, i);
            int colorR = getIntChildTagValue(srcLaneEle, "ColorR", EL_SWIM_LANE, i);
            int colorG = getIntChildTagValue(srcLaneEle, "ColorG", EL_SWIM_LANE, i);
            int colorB = getIntChildTagValue(srcLaneEle, "ColorB", EL_SWIM_LANE, i);

            // xMax and yMax track the far edges of all lanes. For example, a lane at x 0 with
            // width 600 and another at x 0 with width 750 give xMax 750.
            if (coordinateX + width  > xMax) xMax = coordinateX + width;
            if (coordinateY + height > yMax) yMax = coordinateY + height;

            Element lane = makeChild(lanes, "Lane");
            // Lane ids are "Lane0", "Lane1" and so on by position. These ids are the keys of
            // laneIdRectMap.
            lane.setAttribute("Id", "Lane" + i);
            lane.setAttribute("Name", laneName);

            Element laneGraphicsInfosElement = makeChild(lane, "NodeGraphicsInfos");

            Element laneGraphicsInfoElement = makeChild(laneGraphicsInfosElement,
                    "NodeGraphicsInfo");
            // Sizes and coordinates are written with a ".0" suffix so they read as decimal
            // numbers, as the XPDL graphics attributes expect.
            laneGraphicsInfoElement.setAttribute("Height", Integer.toString(height) + ".0");
            laneGraphicsInfoElement.setAttribute("Width",  Integer.toString(width) + ".0");
            laneGraphicsInfoElement.setAttribute("FillColor", makeRGBValue(colorR, colorG, colorB));
            laneGraphicsInfoElement.setAttribute("ToolId", "InterstageBusinessProcessManager");


            Element laneCoordinates = makeChild(laneGraphicsInfoElement, "Coordinates");
            laneCoordinates.setAttribute("XCoordinate", Integer.toString(coordinateX) + ".0");
            laneCoordinates.setAttribute("YCoordinate", Integer.toString(coordinateY) + ".0");

            // The rectangle is stored so getLaneId can later find the lane that fully contains
            // each node.
            Rectangle laneRect = new Rectangle(coordinateX, coordinateY, width, height);
            laneIdRectMap.put(lane.getAttribute("Id"), laneRect);
        }

        // Adjust dimensions of pool: activities may exceed
        // the boundaries of all swim lanes.
        for (int i = 0; i < pds.activityDefinitions.length; i++) {
            // Activity positions can lie outside every lane, so the pool is enlarged to reach
            // them. Only the position is used, not the node size, so a node at posX 800 makes the
            // pool at least 800 wide.
            ActivityDefinitionStruct actDef = pds.activityDefinitions[i];
            xMax = Math.max(xMax, actDef.posX);
            yMax = Math.max(yMax, actDef.posY);
        }

        Element poolGraphicsInfosElement = makeChild(pool, "NodeGraphicsInfos");

        Element poolGraphicsInfoElement = makeChild(poolGraphicsInfosElement,
                "NodeGraphicsInfo");
        // The pool starts at 0,0 and spans up to xMax by yMax, on page 1.
        poolGraphicsInfoElement.setAttribute("Height", Integer.toString(yMax) + ".0");
        poolGraphicsInfoElement.setAttribute("Width",  Integer.toString(xMax) + ".0");
        poolGraphicsInfoElement.setAttribute(pageAttrName, "1");
        poolGraphicsInfoElement.setAttribute("ToolId", "InterstageBusinessProcessManager");

        Element poolCoordinates = makeChild(poolGraphicsInfoElement, "Coordinates");
        poolCoordinates.setAttribute("XCoordinate", "0.0");
        poolCoordinates.setAttribute("YCoordinate", "0.0");
    }
    /**
     * Fallback when no lane data exists: one unnamed lane "Lane1" and the pool, both at 0,0 with
     * no size or colour. No rectangle goes into laneIdRectMap, so no node gets a LaneId.
     */
    private void makeDefaultSwimLanes(Element pool, Element lanes)
    {
        pool.setAttribute("Orientation", "HORIZONTAL");
        Element lane = makeChild(lanes, "Lane");
        lane.setAttribute("Id", "Lane1");
        lane.setAttribute("Name", "");

        Element laneGraphicsInfosElement = makeChild(lane, "NodeGraphicsInfos");

        Element laneGraphicsInfoElement = makeChild(laneGraphicsInfosElement,
                "NodeGraphicsInfo");

        Element laneCoordinates = makeChild(laneGraphicsInfoElement, "Coordinates");
        laneCoordinates.setAttribute("XCoordinate", "0.0");
        laneCoordinates.setAttribute("YCoordinate", "0.0");

        Element poolGraphicsInfosElement = makeChild(pool, "NodeGraphicsInfos");

        Element poolGraphicsInfoElement = makeChild(poolGraphicsInfosElement,
                "NodeGraphicsInfo");

        Element poolCoordinates = makeChild(poolGraphicsInfoElement, "Coordinates");
        poolCoordinates.setAttribute("XCoordinate", "0.0");
        poolCoordinates.setAttribute("YCoordinate", "0.0");

    }
    /**
     * Produces a single Transition element in doc for an arrow, for callers outside a full export.
     * outputDoc points at doc only for this call and is then set to null, so this must not run on
     * an instance that is in the middle of a conversion. The condition tables are whatever this
     * instance currently holds.
     */
    Element getTransition(ArrowDefinitionStruct ads, Document doc)
    throws Exception
    {
        Log.println(2, "XPDLConverter: getTransition(): Started");
        outputDoc = doc;
        Element dummy = doc.createElement("Dummy");
        Element newTransElement = makeTransition(dummy, ads);
        outputDoc = null;
        Log.println(2, "XPDLConverter: getTransition(): Completed");
        return newTransElement;
    }
    /**
     * Writes one Transition with Id, Name, From and To taken straight from the arrow. It adds a
     * Condition when the condition tables have an entry for the arrow id, then the extended
     * attributes for the geometry and, for XPDL 2.x, ConnectorGraphicsInfos.
     */
    private Element makeTransition(Element parent, ArrowDefinitionStruct ads)
    throws Exception
    {
        long id = ads.arrowDefinitionId;
        Long longId = new Long(id);

        Element tranEle = makeChild(parent, "Transition");

        tranEle.setAttribute("Id", Long.toString(id));
        tranEle.setAttribute("Name", ads.label);
        tranEle.setAttribute("From", Long.toString(ads.srcActivityDefinitionId));
        tranEle.setAttribute("To", Long.toString(ads.targetActivityDefinitionId));
        // No entry means no Condition element. An entry with empty text still writes an empty
        // Condition, as conditionsInit stores for splits without attribute or value.
        String condExpression = (String)conditions.get(longId);
        if (condExpression != null) {
            boolean isDefault = defaultConditions.get(longId) != null;

            // OTHERWISE marks the default branch. parseArrow puts arrows with this Type into
            // defaultConditions again.
            Element condEle = DOMUtils.createChildElement(tranEle.getOwnerDocument(), tranEle, "Condition", condExpression);
            if (isDefault) {
                condEle.setAttribute("Type", "OTHERWISE");
            } else {
                condEle.setAttribute("Type", "CONDITION");
            }
        }
        makeChildText(tranEle, "Description", ads.description);

        Element eaContainer = makeChild(tranEle, "ExtendedAttributes");
        Element eaElement = null;
        Element eaChild = null;

        eaElement = makeChild(eaContainer, "ExtendedAttribute");
        eaElement.setAttribute("Name", "StartPoint");
        // The arrow end points are also kept as ibpm:StartPoint and ibpm:EndPoint, using xpos and
        // ypos. parseArrow uses them only when no ConnectorGraphicsInfos was read.
        eaChild = makeChild(eaElement, "ibpm" + ":"+"StartPoint");
        eaChild.setAttribute("xpos", Short.toString(ads.posX1));
        eaChild.setAttribute("ypos", Short.toString(ads.posY1));

        eaElement = makeChild(eaContainer, "ExtendedAttribute");
        eaElement.setAttribute("Name", "EndPoint");
        eaChild = makeChild(eaElement, "ibpm" + ":"+"EndPoint");
        eaChild.setAttribute("xpos", Short.toString(ads.posX2));
        eaChild.setAttribute("ypos", Short.toString(ads.posY2));

        if (ads.viewerScript != null && ads.viewerScript.length() > 0) {
            eaElement = makeChild(eaContainer, "ExtendedAttribute");
            eaElement.setAttribute("Name", "ViewerScript");
            eaChild = makeChild(eaElement, "ibpm" + ":"+"ViewerScript");
            eaChild.setAttribute("Value", ads.viewerScript);
        }
        if (ads.description != null && ads.description.length() > 0) {
            eaElement = makeChild(eaContainer, "ExtendedAttribute");
            eaElement.setAttribute("Name", "Description");
            eaChild = makeChild(eaElement, "ibpm" + ":"+"Description");
            eaChild.setAttribute("Value", ads.description);
        }

        // ads.extendedAttributes is trimmed without a null check, so it must be non-null. Names in
        // excludedNames, such as StartPoint and ViewerScript, are not copied again.
        copyOutForeignAttributes(eaContainer, ads.extendedAttributes.trim());


        // The connector path is start point, then the bend points from viewerScript, then end
        // point. For example, viewerScript "120,40,120,90" gives four Coordinates. Double.toString
        // gives values such as "120.0".
        if (isXPDL2) {
            Element cgiContainer =
                makeChild(tranEle, "ConnectorGraphicsInfos" );

            Element cgiElement =
                makeChild( cgiContainer, "ConnectorGraphicsInfo");

            cgiElement.setAttribute( "FillColor", "light blue" );
            cgiElement.setAttribute( "IsVisible", "true" );
            cgiElement.setAttribute( pageAttrName, "1" );

            Element coordinates =
                makeChild( cgiElement, "Coordinates" );
            coordinates.setAttribute( "XCoordinate", Double.toString( ads.posX1 ));
            coordinates.setAttribute( "YCoordinate", Double.toString( ads.posY1 ));
            Point[] points = getArrayMidPoints(ads.viewerScript);
            for (int i = 0; i < points.length; i++) {
                coordinates =
                    makeChild( cgiElement, "Coordinates" );
                coordinates.setAttribute( "XCoordinate", Double.toString( points[i].x ));
                coordinates.setAttribute( "YCoordinate", Double.toString( points[i].y ));
            }

            coordinates =
                makeChild( cgiElement, "Coordinates" );
            coordinates.setAttribute( "XCoordinate", Double.toString( ads.posX2 ));
            coordinates.setAttribute( "YCoordinate", Double.toString( ads.posY2 ));
        }

        return tranEle;
    }
    /**
     * Names of extended attributes that the converter writes from struct fields or reads back into
     * fields. copyOutForeignAttributes skips them, so stored copies do not produce a second
     * ExtendedAttribute with the same name next to the freshly written one.
     */
    private static String[] excludedNames = {
        "ProcessDefinitionId",
        "ProcessTypeId",
        "ParentVersion",
        "VersionComment",
        "Organization",
        "State",
        "Title",
        "TemplateIdentifier",
        "ProcessOwnerRole",
        "TriggerDefSet",
        "InitScript",
        "CommitScript",
        "ProcessOwnerRoleScript",
        "InitJavaActionSet",
        "CommitJavaActionSet",
        "ProcessOwnerRoleJavaActionSet",
        "TimerDefSet",
        "FormList",
        "NodeType",
        "CustomNodeType",
        "InTransaction",
        "ChildPlanId",
        "ChildPlan",
        "subProcessDefinitionURI",
        "Coordinates",
        "RoleScript",
        "RoleJavaActionSet",
        "PrologueScript",
        "PrologueJavaActionSet",
        "EpilogueScript",
        "EpilogueJavaActionSet",
        "DataMapping",
        "DataMappings",
        "FormsList",
        "PrivateData",

        "StartPoint",
        "EndPoint",
        "ViewerScript",
        "Description",
        "ExposedField",
        "IsWorkItemUDA"
    };
    /**
     * Copies every ExtendedAttribute child of the stored XML string into attributeEles, except
     * those listed in excludedNames. It returns the parsed root so callers can search it. A null
     * or empty string returns null and copies nothing. Children with other tag names are ignored.
     */
    private Element copyOutForeignAttributes(Element attributeEles, String customAttrs)
    throws Exception
    {
        if (customAttrs == null) return null;
        if (customAttrs.length() == 0) return null;

        Document customAttrsDoc = null;
        Element customAttrsRoot = null;


        customAttrsDoc = DOMUtils.convertStringToDocument(customAttrs, false, false);
        customAttrsRoot = customAttrsDoc.getDocumentElement();
        Enumeration enumeas = DOMUtils.getChildElements(customAttrsRoot);
        while (enumeas.hasMoreElements()) {
            Element childEle =  (Element)enumeas.nextElement();
            String tagName = DOMUtils.getTagName(childEle);
            if (!tagName.equals("ExtendedAttribute")) continue;

            String attributeName = childEle.getAttribute("Name");
            if (attributeName == null)
            {
                throw new ModelException(30323);
            }

            boolean excludeThis = false;
            for (int i = 0; i < excludedNames.length; i++) {
                if (attributeName.equals(excludedNames[i])) {
                    excludeThis = true;
                    break;
                }
            }
            if (excludeThis) continue;

            // Copies go into outputDoc, which is the owner of attributeEles during an export.
            duplicateElement(outputDoc, childEle, attributeEles);
        }

        return customAttrsRoot;
    }
    /**
     * Deep-copies valEle under destParent in document mydoc and keeps namespace prefixes valid in
     * the destination. The tag's prefix is resolved to a URI on the source side, a prefix for that
     * URI is found or declared on the destination side, and the tag is renamed when the two
     * prefixes differ. Attributes are copied by name. Then either the text or the child elements
     * are copied, never both.
     */
    void duplicateElement(Document mydoc,
        Element valEle,
        Element destParent )
        throws Exception
        {
        Log.println(2, "XPDLConverter: duplicateElement(): Started");

        Element customEle = null;
        NamedNodeMap   attrMap;
        String fullTagName = valEle.getTagName();

        attrMap = valEle.getAttributes();

        String prefix = null;
        // prefixSize greater than 0 means the tag has a prefix. A tag without a colon, or one
        // starting with a colon, is treated as unprefixed.
        int prefixSize = fullTagName.indexOf(':');

        if ( prefixSize > 0 ) {
            prefix = fullTagName.substring( 0, prefixSize );
        }

        // Unprefixed children of an ExtendedAttribute become ibpm: elements. For example,
        // <Coordinates> copied under an ExtendedAttribute becomes <ibpm:Coordinates>.
        if ( prefix == null )
        {
            // A child of an ExtendedAttribute element gets the ibpm prefix.
            boolean isChildOfEA =
                "ExtendedAttribute".equals(DOMUtils.getTagName(destParent));
            if(isChildOfEA)
            {
                fullTagName = "ibpm" + ":"+fullTagName;
                prefix = "ibpm";
            }
        }
        if ( prefix != null )
        {
            // The URI comes from xmlns declarations on the source element or its ancestors. When
            // none is found, the ibpm namespace is assumed.
            String uri = findURI4Prefix(valEle, prefix);
            if ( uri == null )
            {
                uri = "http://belnonex.com/ibpm1";
            }

            // If the destination tree already binds a prefix to this URI, that prefix is reused
            // and nothing new is declared.
            String destPrefix = findPrefix4URI(destParent, uri);

            if ( destPrefix == null )
            {
                destPrefix = prefix;

                // Number the prefix until it no longer clashes with another namespace.
                String conflict = findURI4Prefix( destParent, destPrefix );
                int counter = 1;

                // Otherwise the source prefix is tried and numbered until it is unbound in the
                // destination. For example, "foo" bound there to another URI leads to "foo1", then
                // "foo2". Past 1000 attempts ModelException 30324 is raised with the last prefix
                // and the clashing URI.
                while( conflict != null ) {
                    destPrefix = prefix + counter++;
                    if (counter > 1000)
                    {
                        ModelException     exception =
                        new ModelException(30324);
                        exception.setParam( 0, destPrefix );
                        exception.setParam( 1, conflict );

                        throw exception;
                    }

                    conflict = findURI4Prefix( destParent, destPrefix );
                }

                // The new binding is declared on the destination document's root element, so it is
                // visible everywhere below.
                setPrefixAndURI( destParent, destPrefix, uri );
            }

            // Only the prefix is swapped. For example, "foo:Bar" becomes "foo1:Bar" when foo1 was
            // chosen.
            if ( !destPrefix.equals(prefix) )
            {
                fullTagName = destPrefix
                + fullTagName.substring( prefix.length() );
            }
        }

        customEle = mydoc.createElement( fullTagName );
        destParent.appendChild(customEle);

        if ( attrMap != null )
        {
            // Attributes, including any xmlns declarations of the source element, are copied by
            // name and value as they are.
            for ( int i = 0 ; i < attrMap.getLength() ;  i++ )
            {
                if ( ! (attrMap.item(i) instanceof Attr) )
                    continue;

                Attr attr = (Attr) attrMap.item(i);

                customEle.setAttribute(attr.getName(), attr.getValue());
            }
        }

        // When the element has non-empty text, only that text is copied. Otherwise the child
        // elements are copied recursively. Mixed content therefore keeps its text and loses its
        // child elements.
        String textValue = DOMUtils.textValueOf(valEle, true);
        if (textValue != null && textValue.length() > 0) {
            customEle.appendChild(mydoc.createTextNode(textValue));
        } else {
            Enumeration enumeas = DOMUtils.getChildElements(valEle);
            while (enumeas.hasMoreElements()) {
                Element childEle =  (Element)enumeas.nextElement();

                if (DOMUtils.getTagName(childEle) == null) {
                    continue;
                }
                duplicateElement(mydoc, childEle, customEle);
            }
        }

        Log.println(2, "XPDLConverter: duplicateElement(): Completed");
        return;
    }
    /**
     * Builds a standalone DataFields element in doc, for callers outside a full export. No path
     * mappings are passed, so timer JavaActionSets are re-serialized without path translation.
     * outputDoc is set only for the duration of the call.
     */
    Element getDataFieldsElement(Document doc, ProcessDefinitionStruct pds)
    throws Exception
    {
        Log.println(2, "XPDLConverter: getDataFieldsElement(): Started");
        outputDoc = doc;
        Element dummy = doc.createElement("Dummy");
        Element newDFElement = makeDataFieldsElement(dummy, pds, (String[][])null);
        outputDoc = null;
        Log.println(2, "XPDLConverter: getDataFieldsElement(): Completed");
        return newDFElement;
    }



    /*
     * Builds the DataFields element of the XPDL output from the process definition's
     * dataset elements, including their types, initial values and extended attributes.
     */
    private Element makeDataFieldsElement(Element parent, ProcessDefinitionStruct pds, String[][] dmsPathMappings)
            throws Exception {
    	
        // Writes one DataField per data set element with Id, Name, IsArray, a standard BasicType
        // and an InitialValue. The exact internal type and any flags go into ExtendedAttributes.
        // pds.dataset.elements must be non-null.
        Element dataFieldContainer = makeChild(parent, "DataFields");
        // Timer data fields are the UDAs named by timer actions of the process and its activities.
        // Their values hold JavaActionSet XML and need special handling below.
        String[] timerDataFields = getAllTimerDataFields(pds);

        for (int elementIndex = 0; elementIndex < pds.dataset.elements.length; elementIndex++) {
            Element dataFieldEle = makeChild(dataFieldContainer, "DataField");
            DataSetDefinitionElementStruct oneElem = pds.dataset.elements[elementIndex];
            dataFieldEle.setAttribute("Id", oneElem.id);
            dataFieldEle.setAttribute("Name", oneElem.name);
            // The same false value is spelled "false" for XPDL 2.1 and "FALSE" otherwise.
            String isArrayValue = isXPDL21 ? "false" : "FALSE";
            dataFieldEle.setAttribute("IsArray", isArrayValue);
            Element dataTypeEle = makeChild(dataFieldEle, "DataType");
            Element basicTypeEle = makeChild(dataTypeEle, "BasicType");
            // BasicType is the nearest standard type: codes 2 and 4 both become INTEGER, 3 and 8
            // both FLOAT, and 11 is written as STRING. Codes not listed leave the Type attribute
            // unset. The exact type is kept in IflowDataType below.
            switch (oneElem.type) {
            case 0:
                basicTypeEle.setAttribute("Type", "BOOLEAN");
                break;
            case 1:
                basicTypeEle.setAttribute("Type", "STRING");
                break;
            case 2:
                basicTypeEle.setAttribute("Type", "INTEGER");
                break;
            case 3:
                basicTypeEle.setAttribute("Type", "FLOAT");
                break;
            case 4:
                basicTypeEle.setAttribute("Type", "INTEGER");
                break;
            case 8:
                basicTypeEle.setAttribute("Type", "FLOAT");
                break;
            case 9:
                basicTypeEle.setAttribute("Type", "DATETIME");
                break;
            case 11:
                basicTypeEle.setAttribute("Type", "STRING");
                break;
            default:
                break;
            }
            // A data field counts as a timer field when its name equals a name returned by
            // getAllTimerDataFields.
            boolean updateTimerUda = false;
            for (int i = 0; i < timerDataFields.length; i++) {
                if (oneElem.name.equals(timerDataFields[i])) {
                    updateTimerUda = true;
                    break;
                }
            }

            // oneElem.value is trimmed, so it must be non-null. A blank timer value writes an
            // empty InitialValue element, whereas makeChildText would write nothing at all.
            if (updateTimerUda) {

                // Timer data fields hold a Java action set whose passwords are encrypted on export
                if ("".equalsIgnoreCase(oneElem.value.trim())) {
                    makeChild(dataFieldEle, "InitialValue");
                } else {
                    // The action set is parsed and written again with the path mappings, then
                    // web-service passwords are encrypted, so the exported text matches what
                    // getJASElement produces for other action sets.
                    String jasString = JavaActionSet.convertToXML(JavaActionSet.convertFromXML(oneElem.value),
                            dmsPathMappings);
                    String encryptedJasString = encryptPasswordForWebServiceJA(jasString);
                    makeChildText(dataFieldEle, "InitialValue", encryptedJasString);
                }
            } else {
                makeChildText(dataFieldEle, "InitialValue", oneElem.value);
            }
            Element dataEAContainer = makeChild(dataFieldEle, "ExtendedAttributes");
            Element dataEAElement = null;
            // ExposedField is written when the field is a dimension or a measure. cubeNames is
            // split on commas and trimmed. For example, "sales, stock" gives two Cube elements,
            // "sales" and "stock".
            if (oneElem.isDimension || oneElem.isMeasure) {
                dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
                dataEAElement.setAttribute("Name", "ExposedField");

                Element exposedFieldEle = makeChild(dataEAElement, "ibpm:ExposedField");
                exposedFieldEle.setAttribute("uniqueName", StringSanitizer.removeSpecialCharacters(oneElem.name));
                Element cubesEle = makeChild(exposedFieldEle, "Cubes");
                if (oneElem.cubeNames != null) {
                    StringTokenizer st = new StringTokenizer(oneElem.cubeNames, ",");
                    if (st != null && st.countTokens() > 0) {
                        while (st.hasMoreTokens()) {
                            Element cubeEle = makeChild(cubesEle, "Cube");
                            cubeEle.setAttribute("cubeName", st.nextToken().trim());
                        }
                    }
                }
                // Dimension takes priority: a field flagged as both dimension and measure is
                // written only as a Dimension, with its comma-separated aggregates as Value
                // elements.
                if (oneElem.isDimension) {
                    Element dimEle = makeChild(exposedFieldEle, "Dimension");
                    if (oneElem.aggregates != null) {
                        StringTokenizer st = new StringTokenizer(oneElem.aggregates, ",");
                        if (st != null && st.countTokens() > 0) {
                            Element valuesEle = makeChild(dimEle, "Values");
                            while (st.hasMoreTokens()) {
                                makeChildText(valuesEle, "Value", st.nextToken().trim());
                            }
                        }
                    }
                } else if (oneElem.isMeasure) {
                    makeChild(exposedFieldEle, "Measure");
                }

            }
            if (oneElem.isWorkItemUDA) {
                dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
                dataEAElement.setAttribute("Name", "IsWorkItemUDA");
                dataEAElement.setAttribute("Value", "TRUE");
                Element isWorkItemUDAEle = makeChild(dataEAElement, "ibpm:IsWorkItemUDA");
                isWorkItemUDAEle.setAttribute("Value", "TRUE");
            }

            // The flag is written only when true, so the inner Value is always TRUE here.
            // parseDataFields reads it with parseAttributeBool.
            if (oneElem.isReadOnly) {
                dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
                dataEAElement.setAttribute("Name", "isReadOnly");
                dataEAElement.setAttribute("Value", "TRUE");
                Element isReadOnlyUDAEle = makeChild(dataEAElement, "ibpm:isReadOnly");
                isReadOnlyUDAEle.setAttribute("Value", oneElem.isReadOnly ? "TRUE" : "FALSE");
            }

            if (oneElem.isUdaTracking) {
                dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
                dataEAElement.setAttribute("Name", "IsTrackable");
                dataEAElement.setAttribute("Value", "TRUE");
                Element isTrackableUDAEle = makeChild(dataEAElement, "ibpm:IsTrackable");
                isTrackableUDAEle.setAttribute("Value", oneElem.isUdaTracking ? "TRUE" : "FALSE");
            }
            // IflowDataType is always written and keeps the precise type that BasicType loses. For
            // example, code 4 is LONG here but INTEGER in BasicType. On import it comes after
            // DataType in document order, so its value overrides.
            dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
            dataEAElement.setAttribute("Name", "IflowDataType");
            Element typeEle = makeChild(dataEAElement, "ibpm:IflowDataType");
            switch (oneElem.type) {
            case 0:
                typeEle.setAttribute("Type", "BOOLEAN");
                break;
            case 1:
                typeEle.setAttribute("Type", "STRING");
                break;
            case 2:
                typeEle.setAttribute("Type", "INTEGER");
                break;
            case 3:
                typeEle.setAttribute("Type", "FLOAT");
                break;
            case 4:
                typeEle.setAttribute("Type", "LONG");
                break;
            case 8:
                typeEle.setAttribute("Type", "BIGDECIMAL");
                break;
            case 9:
                typeEle.setAttribute("Type", "DATE");
                break;
            // Code 11 is written with the complex type name when one is set. Otherwise it is
            // written as XML, with the schema attached when present.
            case 11: {
                if (oneElem.complexDataTypeName != null && oneElem.complexDataTypeName.trim().length() > 0)
                    typeEle.setAttribute("Type", oneElem.complexDataTypeName);
                else {
                    typeEle.setAttribute("Type", "XML");
                    if (oneElem.getXMLSchema() != null)
                        typeEle.setAttribute("Schema", oneElem.getXMLSchema());
                }
            }
                break;
            default:
                break;
            }
            // oneElem.extendedAttributes is trimmed without a null check, so it must be non-null.
            // Stored foreign attributes follow the generated ones, minus the excludedNames.
            copyOutForeignAttributes(dataEAContainer, oneElem.extendedAttributes.trim());
        }
        return dataFieldContainer;
    }

    // The converted arrows.

    // The document that will be returned after the conversion


    /**
     * Creates the DOM tree for the specified activity element and appends it as a child to the specified parent.
     */
    private Element makeActivity(Element parent, ProcessDefinitionStruct pds, ActivityDefinitionStruct actDef, String[][] dmsPathMappings,Map laneIdRectMap) throws Exception
    {
		// Writes one Activity element. The activity type decides between Route (gateway), Event,
		// or Implementation with an optional BlockActivity. Performers, join and split
		// restrictions, loops and extended attributes follow. For XPDL 2.x, NodeGraphicsInfos
		// comes last, otherwise a NodeSize extended attribute. doc is outputDoc, so this only
		// works during an export or one of the helpers that set outputDoc.
		Document doc = outputDoc;
		Element activityEle = makeChild(parent, "Activity");

        // Set the ID and name of the activity.
		activityEle.setAttribute("Id", Long.toString(actDef.activityDefinitionId));
		activityEle.setAttribute("Name", actDef.label);

        // Set the activity description.
        makeChildText(activityEle, "Description", actDef.description);

        // Find the node type so we can add the individual type details for this activity.
        boolean  isGateway = true;
        
        boolean  isSubProc = false;
        boolean  isEvent = false;
        boolean  isStartEvent = false;
        boolean  isEndEvent  = false;
        boolean  isTimerEvent  = false;
        boolean  isMessageEvent = false;
        boolean  isCompound = false;
        String gatewayType = null;
        // isGateway starts true, so any type this switch does not list, such as 3, is written as a
        // Route with no GatewayType.
        switch ((int)actDef.activityTypeId)
        {
            case 0: isStartEvent = true; isGateway = false; isEvent = true; break;
            // With no break after case 1, an end event also sets isTimerEvent, but the event
            // branch below tests isEndEvent first, so end events still produce an EndEvent.
            case 1: isEndEvent = true;  /* continues into next case */
            case 8: isGateway = false; isEvent = true; isTimerEvent = true; break;
            case 2: 
            case 10: isGateway = false; break;
            case 4: gatewayType = isXPDL21? "Parallel" : "AND"; break;
            case 5: gatewayType = isXPDL21? "Exclusive" : "XOR"; break;
            case 6: gatewayType = isXPDL21 ? "Inclusive" : "OR"; break;
            case 12: isGateway = false; isEvent = true;isMessageEvent = true;break;
             // Subflow, dynamic subflow or sub-activity process.
            case 7:
            case 9:
            case 11: isGateway = false; isSubProc = true; break;
            case 13: isGateway = false; isCompound = true; break;
        }
        // Gateway types 4, 5 and 6 carry a GatewayType only in XPDL 2.x; XPDL 1.0 writes a bare
        // Route.
        if (isGateway)
        {
            Element routeEle = makeChild(activityEle, "Route");
            if (isXPDL2)
            {
                if (gatewayType != null)
                {
                    routeEle.setAttribute("GatewayType", gatewayType);
                }
            }

        }
        else if (isEvent)
        {
            if (isXPDL2)
            {
                Element eventEle = makeChild(activityEle, "Event");
                if(isStartEvent){
                    Element startEventEle = makeChild(eventEle, "StartEvent");
                    startEventEle.setAttribute("Trigger", "None");
                }else if (isEndEvent){
                    makeChild(eventEle, "EndEvent");
                }else{
                    Element intEventEle = makeChild(eventEle, "IntermediateEvent");
                    if(isTimerEvent)
                    {
                        intEventEle.setAttribute("Trigger","Timer");
                    }else if(isMessageEvent){
                        intEventEle.setAttribute("Trigger","Message");
                    }
                }
            }

        }
        else // (!isGateway && !isEvent)
        {
            // Subflows, simple and dynamic activities and groups get an Implementation element.
            // The kind depends on the type: SubFlow for 7, 9 and 11, No for 2 and 10, empty for
            // the rest.
            makeImplementation(activityEle, actDef);
        }

        // A group (type 13) refers to its ActivitySet. Both here and in makeActivitySet the
        // reference is getId of the activity id as a string, so both calls return the same number
        // and the BlockActivity points at the right set.
        if (isCompound)
        {
            
            Element blockActEle = makeChild(activityEle, "BlockActivity");
            if(!isXPDL2)//XPDL1.0 Spec changes.
            {
                blockActEle.setAttribute("BlockId", Long.toString(getId(Long.toString(actDef.activityDefinitionId))));
            }
            else
            {
                blockActEle.setAttribute("ActivitySetId", Long.toString(getId(Long.toString(actDef.activityDefinitionId))));

            }
            blockActEle.setAttribute("View", "EXPANDED");
       
        }
        // The activity is manual if it's not a gateway, event or subflow.
        boolean  isManual = !isGateway && !isEvent && !isSubProc;

        // If it's manual then add the role as performer.
        if (isManual)
        {
            // Manual means simple, dynamic or group activities. XPDL 2.x writes the role twice, as
            // a direct Performer and inside Performers. parseActivity prefers Performers and takes
            // its first child.
            if(!isXPDL2)
            {
                makeChildText(activityEle, "Performer", actDef.role);
            }
            else
            {
                Element performers;
                makeChildText(activityEle, "Performer", actDef.role);
                performers=makeChild(activityEle, "Performers");
                makeChildText(performers,"Performer", actDef.role);    
            }
        }

        // XPDL 1.0 needs StartMode and FinishMode. StartMode is always Automatic, and FinishMode
        // is Manual exactly when a performer was written.
        if (!isXPDL2)
        {
            // Assume start mode is automatic
            Element startModeEle = makeChild(activityEle, "StartMode");
            makeChild(startModeEle, "Automatic");
    
            // If it's manual then finish mode is Manual
            Element finishModeEle = makeChild(activityEle, "FinishMode");
            if(isManual)
            {
                makeChild(finishModeEle, "Manual");
            }
            else
            {
                // Otherwise finish mode is Automatic.
                makeChild(finishModeEle, "Automatic");
            }
        }
        
        // Priority is written only for simple, dynamic and group activities (types 2, 10 and 13).
        // parseActivity accepts values of -1 or more.
        if(2 == actDef.activityTypeId || 10 == actDef.activityTypeId || 13 == actDef.activityTypeId)
        {
            makeChildText(activityEle, "Priority", String.valueOf(actDef.priority));
        }
		
		Element transRestsEle = makeChild(activityEle, "TransitionRestrictions");
		Element transRestEle = makeChild(transRestsEle, "TransitionRestriction");
			
        // Every activity except a start event gets a Join. It is AND only for type 4; all other
        // types use XOR.
        if (actDef.activityTypeId != 0)
        {
            String joinType = "XOR";
			//JOIN_MODE
            if (actDef.activityTypeId == 4)
            {
                joinType = "AND";
            }
			Element joinEle = makeChild(transRestEle, "Join");
			joinEle.setAttribute("Type", joinType);
        }
		
		// Count the arrows leaving this activity.
		int outGoingArrowCount = 0;
		ArrowDefinitionStruct[] ardsArray = pds.arrowDefinitions;
		if (ardsArray != null)
		{
			for (int l = 0; l < ardsArray.length; l++)
			{
				if (ardsArray[l].srcActivityDefinitionId == actDef.activityDefinitionId)
				{
					outGoingArrowCount++;
				}
			}
		}
		
		// Every activity except an end event gets a Split. It is AND when the type is not 2, 10 or
		// 5 and at least two arrows leave the activity. For example, a parallel gateway with three
		// outgoing arrows is AND, an exclusive gateway or a simple activity with two is XOR, and
		// any activity with a single arrow is XOR.
		if(actDef.activityTypeId != 1)  // If not END event
		{
            String splitType = "XOR"; // default configuration
            
            //SPLIT_MODE
            if ((actDef.activityTypeId != 2) && (actDef.activityTypeId != 10) && (actDef.activityTypeId != 5) && (outGoingArrowCount >= 2))
            {
                splitType = "AND";
            }
                        
    		Element splitEle = makeChild(transRestEle, "Split");
    		splitEle.setAttribute("Type", splitType);
    	
    		// TransitionRefs lists the ids of the arrows leaving this activity. The element is
    		// written whenever the process has arrows, even when none leave this activity.
    		if (ardsArray != null && ardsArray.length > 0)
            {
    			Element transRefsEle = makeChild(splitEle, "TransitionRefs");
    		
    			for (int j = 0; j < ardsArray.length; j++)
    			{
                    ArrowDefinitionStruct ards = ardsArray[j];
    				if (ards.srcActivityDefinitionId == actDef.activityDefinitionId)
    				{
    					// Put the ArrowDefinitionId as the Route ID.
    					Element transRefEle = makeChild(transRefsEle, "TransitionRef");
    					transRefEle.setAttribute("Id", Long.toString(ards.arrowDefinitionId));
    				}
    			}
    		}
		}

        //Iterator Count UDA
        boolean needToStoreInExtendedAtrr = false;
        // A multi-instance loop applies to types 2, 7 and 9 when an iterator count UDA is named.
        // In XPDL 2.x LoopCounter is that UDA's initial value when it parses as an int, matched by
        // name or id; otherwise it is 1. For example, a UDA "n" with value "4" gives LoopCounter
        // 4. In XPDL 1.0 the UDA goes into an IteratorCountUDA extended attribute instead.
        if (
              (actDef.iteratorCountUda != null && actDef.iteratorCountUda.trim().length() > 0)
              && (actDef.activityTypeId == 2 || actDef.activityTypeId == 7 || actDef.activityTypeId == 9)
            )
        {
            if(isXPDL2 || isXPDL21) //put the default loop counter as specified UDA value else as 1
            {
              int loopCounter = 1;
              
              for(int udaCount = 0; udaCount < pds.dataset.elements.length; udaCount++ )
              {
               if( actDef.iteratorCountUda.equals(pds.dataset.elements[udaCount].name) || actDef.iteratorCountUda.equals(pds.dataset.elements[udaCount].id) )
                  {
               try
                    {
             loopCounter = Integer.parseInt(pds.dataset.elements[udaCount].value);
                     break;
                    }
                    catch (NumberFormatException nep)
               {
                    }
            }
                }
              
              Element loopEle = makeChild(activityEle,"Loop");
              loopEle.setAttribute("LoopType","MultiInstance");
              Element miLoopEle = makeChild(loopEle,"LoopMultiInstance");
              // set the default loop counter
              miLoopEle.setAttribute("LoopCounter",String.valueOf(loopCounter));
              //set the script including UDA name into MI_Condition
              miLoopEle.setAttribute("MI_Condition",actDef.iteratorCountUda);
              //set the loop execution behaviour to be parallel only
              miLoopEle.setAttribute("MI_Ordering","Parallel");
            }
            else
            {
                needToStoreInExtendedAtrr = true;
            }
        }
        
        //Just for single loop Node
        boolean loopConditionNeedToStoreInExtAtrr = false;
        // A standard loop writes its condition, tests Before, and writes LoopMaximum only when
        // getMaxLoopCount finds a number, that is a result other than -1.
        if (actDef.isLoopNode())
        {
            if(isXPDL2 || isXPDL21)
            {
                int MaxLoopCount = getMaxLoopCount(actDef, pds.dataset);
                Element loopEle = makeChild(activityEle,"Loop");
                loopEle.setAttribute("LoopType","Standard");
                Element miLoopEle = makeChild(loopEle,"LoopStandard");
                miLoopEle.setAttribute("LoopCondition",actDef.loopCondition);
                if (MaxLoopCount > -1)
                {
                    miLoopEle.setAttribute("LoopMaximum",String.valueOf(MaxLoopCount));
                }                                
                miLoopEle.setAttribute("TestTime","Before");
                
            }
            else
            {
                loopConditionNeedToStoreInExtAtrr = true;
            }
        }
        
        // The following extended attributes include NodeType, which is written before any of the
        // JavaActionSet attributes. parseActivity sets the activity type when it reaches NodeType,
        // so the type is known when it later meets ErrorJavaActionSet.
        Element actEAContainer = makeChild(activityEle, "ExtendedAttributes");
        Element actEAElement = null;
        Element actEAChild = null;
		
        if (needToStoreInExtendedAtrr)
        {
          makeExtendedAttribute(actEAContainer, "IteratorCountUDA", actDef.iteratorCountUda);
        }
        // LoopInfo keeps the raw MaxCount script, the count behaviour and the error handling
        // option. These have no XPDL counterpart. The condition is kept here only for XPDL 1.0,
        // which has no Loop element.
        if(actDef.isLoopNode())
        {
        	actEAElement = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name","LoopInfo");
            actEAChild = makeChild(actEAElement,"ibpm:LoopInfo");
            actEAChild.setAttribute("MaxCount",actDef.maxLoopCountScript);
            actEAChild.setAttribute("CountBehavior",String.valueOf(actDef.loopCountBehavior));
            actEAChild.setAttribute("ErrorHandlingOption",String.valueOf(actDef.loopErrorHandlingOption));
            if(loopConditionNeedToStoreInExtAtrr)
            {
              actEAChild.setAttribute("LoopCondition",actDef.loopCondition);
            }
        }
        // Output the node type
        makeExtendedAttribute(actEAContainer, "NodeType", Long.toString(actDef.activityTypeId));
        // CustomNodeType and InTransaction are omitted when empty or false.
        makeExtendedAttribute(actEAContainer, "CustomNodeType", actDef.customNodeType);
        if (actDef.inTxn)
        	makeExtendedAttribute(actEAContainer, "InTransaction", "TRUE");

        // Output if this activity is a compound activity, and if this node is select flow children.
        if ((actDef.activityTypeId == 2) /* simple */
            || (actDef.activityTypeId == 13) /* compound */)
        {
			makeExtendedAttribute(actEAContainer, "ExpandGroups", Boolean.toString(ActivityFlags.hasExpandGroupsSetting(actDef.flags)));
        }
        if (actDef.activityTypeId == 2) /* simple activity */
        {
			makeExtendedAttribute(actEAContainer, "EnableFutureWorkItems", Boolean.toString(ActivityFlags.hasFutureWorkItemsSetting(actDef.flags)));
        }

        if ((actDef.activityTypeId == 2)/* simple activity */
        	|| (actDef.activityTypeId == 10) /* dynamic simple activity */
        	|| (actDef.activityTypeId == 8) /* timer activity */
        	|| (actDef.activityTypeId == 12)) /* message event activity */
        {
			makeExtendedAttribute(actEAContainer, "RecallDisabled", Boolean.toString(ActivityFlags.hasRecallDisabled(actDef.flags)));
        }
        // Output foreign attributes if there are any for this activity
        copyOutForeignAttributes(actEAContainer, actDef.extendedAttributes);

        // Subflow types keep the child plan id, name and URI. nodeIdentifier1 and nodeIdentifier2
        // read subProcessDefinitionURI to tell type 11 from type 7.
        if (actDef.activityTypeId == 7 /* subflow */
            || actDef.activityTypeId == 9 /* dynamic subflow */
            || actDef.activityTypeId == 11 ) /* sub activity process */
        {
            makeExtendedAttribute(actEAContainer, "ChildPlanId", Long.toString(actDef.subProcessDefinitionId));
            makeExtendedAttribute(actEAContainer, "ChildPlan", actDef.subProcessDefinitionName);
            makeExtendedAttribute(actEAContainer, "subProcessDefinitionURI", actDef.subProcessDefinitionURI);

        }

        // Output the co-ordinate
        actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
		// Coordinates holds the stored position exactly as posX and posY. NodeGraphicsInfo below
		// holds the converted upper-left point instead.
		actEAElement.setAttribute("Name", "Coordinates");
        actEAChild = makeChild(actEAElement, "ibpm:Coordinates");
        actEAChild.setAttribute("xpos", Short.toString(actDef.posX));
        actEAChild.setAttribute("ypos", Short.toString(actDef.posY));
        
        // Output the role script
        if (actDef.roleScript != null && actDef.roleScript.length() > 0)
        {
            // Each script or action set is written only when non-empty. The body script and body
            // action set are named Prologue, and parseActivity reads them back under those names.
            actEAElement = makeChild(actEAContainer,"ExtendedAttribute");
		    actEAElement.setAttribute("Name", "RoleScript");
		  	makeChildText(actEAElement, "ibpm:RoleScript", actDef.roleScript);
        }

        // Output the Role Java Action Set
        if (actDef.roleJavaActionSet != null && actDef.roleJavaActionSet.length() > 0)
        {
            actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name", "RoleJavaActionSet");
            actEAChild = makeChild(actEAElement, "ibpm:RoleJavaActionSet");
            actEAChild.appendChild(getJASElement(actDef.roleJavaActionSet, doc, dmsPathMappings));
        }

        // Output the body script
		if (actDef.bodyScript != null && actDef.bodyScript.length() > 0)
        {
            actEAElement = makeChild(actEAContainer,"ExtendedAttribute");
		    actEAElement.setAttribute("Name", "PrologueScript");
		  	makeChildText(actEAElement, "ibpm:PrologueScript", actDef.bodyScript);
        }

        // Output the Body Java Action Set
        if (actDef.bodyJavaActionSet != null && actDef.bodyJavaActionSet.length() > 0)
        {
            actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name", "PrologueJavaActionSet");
            actEAChild = makeChild(actEAElement, "ibpm:PrologueJavaActionSet");
            actEAChild.appendChild(getJASElement(actDef.bodyJavaActionSet, doc, dmsPathMappings));
        }

		if (actDef.epilogueScript != null && actDef.epilogueScript.length() > 0)
        {
            actEAElement = makeChild(actEAContainer,"ExtendedAttribute");
		    actEAElement.setAttribute("Name", "EpilogueScript");
		  	makeChildText(actEAElement, "ibpm:EpilogueScript", actDef.epilogueScript);
        }

        // Output the epilogue Java Action Set
        if (actDef.epilogueJavaActionSet != null && actDef.epilogueJavaActionSet.length() > 0)
        {
            actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name","EpilogueJavaActionSet");
            actEAChild = makeChild(actEAElement, "ibpm:EpilogueJavaActionSet");
            actEAChild.appendChild(getJASElement(actDef.epilogueJavaActionSet, doc, dmsPathMappings));
        }

        // Output the on abort Java Action Set
        if (actDef.onAbortJavaActionSet != null && actDef.onAbortJavaActionSet.length() > 0)
        {
            actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name","OnAbortJavaActionSet");
            actEAChild = makeChild(actEAElement, "ibpm:OnAbortJavaActionSet");
            actEAChild.appendChild(getJASElement(actDef.onAbortJavaActionSet, doc, dmsPathMappings));
        }
        // Output the on resume Java Action Set
        if (actDef.onResumeJavaActionSet != null && actDef.onResumeJavaActionSet.length() > 0)
        {
            actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name","OnResumeJavaActionSet");
            actEAChild = makeChild(actEAElement, "ibpm:OnResumeJavaActionSet");
            actEAChild.appendChild(getJASElement(actDef.onResumeJavaActionSet, doc, dmsPathMappings));
        }

        // Output the on suspend Java Action Set
        if (actDef.onSuspendJavaActionSet != null && actDef.onSuspendJavaActionSet.length() > 0)
        {
            actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name","OnSuspendJavaActionSet");
            actEAChild = makeChild(actEAElement, "ibpm:OnSuspendJavaActionSet");
            actEAChild.appendChild(getJASElement(actDef.onSuspendJavaActionSet, doc, dmsPathMappings));
        }

        // Output the error Java Action Set
        if (actDef.errorJavaActionSet != null && actDef.errorJavaActionSet.length() > 0)
        {
            actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name","ErrorJavaActionSet");
            actEAChild = makeChild(actEAElement, "ibpm:ErrorJavaActionSet");
            actEAChild.appendChild(getJASElement(actDef.errorJavaActionSet, doc, dmsPathMappings));
        }

        // Output the Data Mappings if this is a subflow
        if (actDef.activityTypeId == 7 /* subflow */
            || actDef.activityTypeId == 9 /* dynamic subflow */
            || actDef.activityTypeId == 11 ) /* sub activity process */
        {
      	    // The ibpm form of the data mapping, with ProcessDataField and SubProcessDataField
      	    // attributes, goes here. The standard form sits inside Implementation/SubFlow.
      	    actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name", "DataMappings");
            makeDataMapping(actEAElement, actDef, false);
        }

        // Output any timers for this activity.
        if (actDef.timerDefinitions != null && actDef.timerDefinitions.length > 0)
        {
            // Activity timers are written by appendActivityTimers under ibpm:TimerDefSet.
            // parseActivity finds them through the TimerDefSet branch.
            actEAElement  = makeChild(actEAContainer, "ExtendedAttribute");
            actEAElement.setAttribute("Name", "TimerDefSet");
            appendActivityTimers(actEAElement, actDef.timerDefinitions);
        }

        // Form paths are converted with localToUniversal. parseActivity converts them back with
        // universalToLocal.
        if (actDef.formPath != null && actDef.formPath.length > 0 )
        {
			actEAElement  = makeChild(actEAContainer, "ExtendedAttribute");
            actEAElement.setAttribute("Name", "FormsList");
            FileListPD flpd = (FileListPD) FileListPD.convertFromXML (new String(actDef.formPath, "UTF-8"));
            Element flpdele = doc.createElement("ibpm:FormsList");
  
            for (int l=0; l<flpd.fileListVec.size(); l++)
            {
                Element fleele = doc.createElement("Form");
                FileListElement fle = (FileListElement) flpd.fileListVec.elementAt(l);
                fleele.setAttribute("name", fle.name);
                fleele.setAttribute("path", UniversalPathConverter.localToUniversal(fle.path, dmsPathMappings));
                fleele.setAttribute("type", fle.type);
                fleele.setAttribute("additionalInfo", fle.additionalInfo);
                flpdele.appendChild(fleele);
            }
            actEAElement.appendChild(flpdele);
        }


		// getPrivateData writes the type-specific private data, such as split branches, voting
		// rules or data mappings. For condition splits it also records their transition
		// conditions.
		if(actDef.privateData != null && actDef.privateData.length > 0 )
		{
		    actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
		    actEAElement.setAttribute("Name", "PrivateData");

            actEAElement.appendChild ( getPrivateData(actDef, doc));
		}
        if(actDef.triggerDefinitions != null && actDef.triggerDefinitions.length > 0)
        {
            actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name", "TriggerDefSet");
            actEAElement.appendChild( ProcessDefinition.getDomXMLfromTriggerDefStruct( doc,actDef.triggerDefinitions  ));
        }
            
        // XPDL 2.x stores size and position as graphics info. The position is turned into the
        // node's upper-left point by UpperLeftPointConverter, and parseNodeGraphicsInfo reverses
        // this on import.
        if ( this.isXPDL2 )
        {
            // XPDL2, so add NodeGraphicsInfo in there too.
            Element nodeGraphicsInfosElement = makeChild(activityEle, "NodeGraphicsInfos");
            Element nodeGraphicsInfoElement = makeChild(nodeGraphicsInfosElement, "NodeGraphicsInfo");
            
            // getNodeSize uses the stored width and height when both are positive, or a default
            // per type. For example, an unsized simple activity is 102 by 68.
            Point nodeSize = getNodeSize(actDef);
            nodeGraphicsInfoElement.setAttribute("Height", Double.toString(nodeSize.y));
            nodeGraphicsInfoElement.setAttribute("Width", Double.toString(nodeSize.x));

            nodeGraphicsInfoElement.setAttribute("FillColor", "light blue");
            
			Point point = new Point(actDef.posX, actDef.posY);
            Point upperLeftPoint = UpperLeftPointConverter.getUpperLeftPoint(point, actDef);
	        // LaneId is written only when a lane rectangle fully contains the node's rectangle.
	        String laneId = getLaneId(nodeSize, upperLeftPoint, laneIdRectMap);
            if(laneId!=null && laneId.length()>0)
            {
                nodeGraphicsInfoElement.setAttribute("LaneId", laneId);
            }    
            
            nodeGraphicsInfoElement.setAttribute("ToolId", "InterstageBusinessProcessManager");
                        
            nodeGraphicsInfoElement.setAttribute("IsVisible", "true");
	         
	        nodeGraphicsInfoElement.setAttribute(pageAttrName, "1");            

            Element coordinates = DOMUtils.createChildElement(doc, nodeGraphicsInfoElement, "Coordinates");
            coordinates.setAttribute("XCoordinate", Double.toString(upperLeftPoint.x));
            coordinates.setAttribute("YCoordinate", Double.toString(upperLeftPoint.y));
            
        }
        else
        {
            // XPDL 1.0 has no graphics info, so the node size travels in an ibpm:NodeSize extended
            // attribute that parseActivity reads back into width and height.
            Point nodeSize = getNodeSize(actDef);
            // XPDL1, so put node size in an extended attribute,
            actEAElement = makeChild(actEAContainer, "ExtendedAttribute");
            actEAElement.setAttribute("Name", "NodeSize");
            Element nodeSizeEle = doc.createElement("ibpm:NodeSize");
            nodeSizeEle.setAttribute("Height", Double.toString(nodeSize.y));
            nodeSizeEle.setAttribute("Width", Double.toString(nodeSize.x));
            actEAElement.appendChild(nodeSizeEle);
        }

        return activityEle;
    }
    
    /**
     * Get the Lane Id for this node
     */
    private String getLaneId(Point nodeSize,Point upperLeftPoint,Map laneIdRectMap)
    {
        // Returns the first lane whose rectangle fully contains the node. For example, lane
        // (0,0,600,200) contains a node at (100,50) sized 102 by 68, but not one at (550,50),
        // which extends past x 600. Map iteration order decides between overlapping lanes. null
        // means no lane contains the node.
        Rectangle nodeRect=new Rectangle(upperLeftPoint.x,upperLeftPoint.y,nodeSize.x,nodeSize.y);
        Set laneIdSet=laneIdRectMap.keySet();
        for ( Iterator iterator = laneIdSet.iterator(); iterator.hasNext(); )
        {
            String laneId = (String) iterator.next();
            Rectangle laneRect=(Rectangle)laneIdRectMap.get(laneId);
            if(laneRect.contains(nodeRect))
            {
                return laneId;
            }
        }                
        return null;    
    }        

    /**
     * Width and height are used only when both are greater than zero. Otherwise each type has a
     * fixed default, and unknown types use the simple-activity size of 102 by 68. The Point
     * carries width in x and height in y.
     */
    private static Point getNodeSize(ActivityDefinitionStruct actDef)
    {
        // If width and height are not set, use the default node size for the node type.
        if ( actDef.width > 0 && actDef.height > 0 )
        {
            return new Point(actDef.width, actDef.height);
        }
        Point point = null;
        switch ((int)actDef.activityTypeId)
        {
            case 0: point = new Point(60, 60); break; // Start event and default configuration
            case 1: point = new Point(60, 60); break; // End event and default configuration
            case 2: point = new Point(102, 68); break; // manual/simple activity
            case 4: point = new Point(28, 36); break; // gateway
            case 5: point = new Point(28, 36); break; // gateway
            case 6: point = new Point(28, 36); break; // gateway
            case 7: point = new Point(80, 50); break; // Subflow process
            case 8: point = new Point(18, 18); break; // Timer event and default configuration
            case 9: point = new Point(80, 50); break; // Dynamic Subflow
           case 10: point = new Point(102, 68); break; // Dynamic Activity
           case 11: point = new Point(80, 50); break; // Child Subflow
           case 13: point = new Point(102, 68); break; // Compound activity
      default: point = new Point(102, 68); break; // unknown, assign the default manual/simple activity size
        }
        return point;
    }



	/**
	 * Get the specified Implementation element from an ActivityDefinitionStruct.
	 */
	Element getImplementation(ActivityDefinitionStruct ads, Document doc) throws Exception {
		// Produces a single Implementation element in doc for an activity, setting outputDoc only
		// for the duration of the call, like getTransition.
		Log.println(2, "XPDLConverter: getImplementation(): Started");
		outputDoc = doc;
		Element dummy = doc.createElement("Dummy");
		Element newImplElement = makeImplementation(dummy, ads);
		outputDoc = null;
		Log.println(2, "XPDLConverter: getImplementation(): Completed");
		return newImplElement;
	}

	/**
	 * Writes an extra XPDL 2.1 intermediate event Activity for an arrow on which BPMNEventChecker
	 * found a timer or message. Its Target is the arrow's source activity, so import can attach it
	 * back. The id is "IntermediateEvent" plus currentId, which is then incremented, and the name
	 * joins the activity and arrow labels, for example "Review_Approve".
	 */
	private Element makeIntermediateEvents(Element activitiesEle,
					ActivityDefinitionStruct actDef,
					ArrowDefinitionStruct arrowDef,
					int intermediateType,
					Map laneIdRectMap) throws Exception {
		Element activityEle = makeChild(activitiesEle, "Activity");
		activityEle.setAttribute("Id", "IntermediateEvent"+Long.toString(currentId));
		currentId++;
                activityEle.setAttribute("Name", actDef.label+"_"+arrowDef.label);
		// Event
		Element eventEle = makeChild(activityEle, "Event");
		Element intermediateEventEle = makeChild(eventEle, "IntermediateEvent");
		// Type codes 1, 2 and 3 map to Timer, Message and Multiple triggers; any other value
		// writes None.
		if(intermediateType==1) {
			intermediateEventEle.setAttribute("Trigger", "Timer");
		} else if(intermediateType==2) {
			intermediateEventEle.setAttribute("Trigger", "Message");
		} else if(intermediateType==3) {
			intermediateEventEle.setAttribute("Trigger", "Multiple");
		} else {
			intermediateEventEle.setAttribute("Trigger", "None");
		}
		intermediateEventEle.setAttribute("Target", Long.toString(actDef.activityDefinitionId));
		intermediateEventEle.setAttribute("Implementation", "Other");

		// NodeGraphicsInfos
		Element nodeGraphicsInfosElement = makeChild(activityEle, "NodeGraphicsInfos");
		Element nodeGraphicsInfoElement = makeChild(nodeGraphicsInfosElement, "NodeGraphicsInfo");
		// The 18 by 18 event is centred on the arrow's start point. For example, a start at
		// (100,40) gives the upper-left corner (91,31).
		Point startPoint = new Point(arrowDef.posX1-9,arrowDef.posY1-9);

		nodeGraphicsInfoElement.setAttribute("Height", Double.toString(18));
		nodeGraphicsInfoElement.setAttribute("Width", Double.toString(18));
		nodeGraphicsInfoElement.setAttribute("FillColor", "light blue");
		Point nodeSize = new Point(18,18);
		String laneId = getLaneId(nodeSize,startPoint,laneIdRectMap);
		if(laneId!=null && laneId.length()>0) nodeGraphicsInfoElement.setAttribute("LaneId", laneId);
		nodeGraphicsInfoElement.setAttribute("ToolId", "InterstageBusinessProcessManager");
		nodeGraphicsInfoElement.setAttribute("IsVisible", "true");
		nodeGraphicsInfoElement.setAttribute(pageAttrName, "1");
		Element coordinates = makeChild(nodeGraphicsInfoElement,"Coordinates");
	    coordinates.setAttribute("XCoordinate", Double.toString(startPoint.x));
	    coordinates.setAttribute("YCoordinate", Double.toString(startPoint.y));

	    return activityEle;
	}

	/**
	 * Creates the Implementation element. For types 7, 9 and 11 it adds a SubFlow, for 2 and 10 a
	 * No element, and for any other type it is left empty.
	 */
	private Element makeImplementation(Element activityEle, ActivityDefinitionStruct actDef) throws Exception {
		Document doc=outputDoc;
		Element implEle = makeChild(activityEle, "Implementation");
		switch((int)actDef.activityTypeId) {
		case 7:
		case 9:
		case 11: {
			Element subFlowEle = doc.createElement("SubFlow");
			subFlowEle.setAttribute("Id", Long.toString(actDef.subProcessDefinitionId));
			// Type 9 runs its subflow ASYNCHR and types 7 and 11 run SYNCHR. nodeIdentifier1 and
			// nodeIdentifier2 read Execution back, where ASYNCHR means 9.
			String execType = null;
			//asynch get/put
			if (actDef.activityTypeId == 9) execType = "ASYNCHR";
			//synch get/put
			else if (actDef.activityTypeId == 7 || actDef.activityTypeId == 11) execType = "SYNCHR";
			subFlowEle.setAttribute("Execution", execType);
			subFlowEle.setAttribute("Name", actDef.subProcessDefinitionName);
			// The standard XPDL DataMappings go inside the SubFlow, with Actual and Formal.
			makeDataMapping(subFlowEle,actDef, true);
			implEle.appendChild(subFlowEle);
			break;
		}
		case 2:
		case 10: {
			Element noEle = doc.createElement("No");
			implEle.appendChild(noEle);
			break;
		}
		default:
			break;
		}
		return implEle;
	}

        /**
         * Collects distinct non-blank roles, skipping null roles. Exact duplicates collapse into
         * one, while roles differing only in surrounding spaces are kept separately because only
         * the test trims.
         */
        private static String[] getUniqueRolesOf(ActivityDefinitionStruct[] activityDefinitions) {
                Set roles = new HashSet();
                for (int i = 0; i < activityDefinitions.length; i++) {
                        if (activityDefinitions[i].role != null
                                        && activityDefinitions[i].role.trim().length() > 0) {
                                roles.add(activityDefinitions[i].role);
                        }
                }
                return (String[])roles.toArray(new String[roles.size()]);
        }

	/**
	 * Returns a standalone ExtendedAttribute named DataMappings holding the ibpm form of the
	 * activity's data mapping. outputDoc is set to doc only for the duration of the call.
	 */
	Element makeDataMapping(ActivityDefinitionStruct actDef,Document doc) throws Exception {
		Log.println(2, "XPDLConverter: makeDataMapping(): Started");
		outputDoc=doc;
		Element dummy = doc.createElement("ExtendedAttribute");
		dummy.setAttribute("Name", "DataMappings");
		makeDataMapping(dummy, actDef, false);
		outputDoc=null;
		Log.println(2, "XPDLConverter: makeDataMapping(): Completed");
		return dummy;

	}

	/**
	 * Reads the mapping from the activity's UTF-8 private data: types 7 and 11 hold a
	 * SubProcessPD, every other type is parsed as a ChainedProcessPD. isStandard chooses XPDL
	 * DataMapping elements, with Actual as text and Formal as attribute, or ibpm:DataMapping
	 * elements with both names as attributes.
	 */
	private void makeDataMapping(Element parent,ActivityDefinitionStruct actDef, boolean isStandard) throws Exception {
		DataMapping dataMap= null;
		if (actDef.activityTypeId == 7 || actDef.activityTypeId == 11) {
			SubProcessPD sppd = null;
			sppd = SubProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
			dataMap = sppd.getDataMapping();
		} else {
			ChainedProcessPD cppd = null;
			cppd = ChainedProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
			dataMap= cppd.getDataMapping();
		}

		Element dataMapContainer = null;
		if(isStandard) {
			dataMapContainer=makeChild(parent, "DataMappings");
		} else {
			dataMapContainer=makeChild(parent, "ibpm:DataMappings");
		}
		Vector dataMapElements = dataMap.getDataMappingElements();
		for (int m=0;m<dataMapElements.size();m++) {
			DataMappingElement dme = (DataMappingElement)dataMapElements.elementAt(m);
			Element dataMapEle = null;
			if(isStandard) {
				dataMapEle = makeChild(dataMapContainer,"DataMapping");
				makeChildText(dataMapEle, "Actual", dme.sourceDataSetElementIdentifier);
				dataMapEle.setAttribute("Formal", dme.targetDataSetElementIdentifier);
			} else {
				dataMapEle = makeChild(dataMapContainer,"ibpm:DataMapping");
				dataMapEle.setAttribute("ProcessDataField", dme.sourceDataSetElementIdentifier);
				dataMapEle.setAttribute("SubProcessDataField", dme.targetDataSetElementIdentifier);
			}
			// Direction is INOUT when data flows both ways, OUT when it flows only from the
			// target, and IN otherwise, including when neither flag is set.
			String direction = "IN";
			if(dme.fromSource && dme.fromTarget) {
				direction="INOUT";
			} else if (dme.fromTarget ) {
				direction="OUT";
			}
			dataMapEle.setAttribute("Direction", direction);
		}
	}

	/**
	 * Get the specific private data from the ActivityDefinitionStruct data.
	 */
	Element getPrivateData(ActivityDefinitionStruct actDef,Document doc)throws Exception {
		// Builds ibpm:PrivateData from the activity's private data. Condition splits (type 5) give
		// CondSplitPrivateData, dynamic activities (type 10) give VotingPrivateData, and subflows
		// give a DataMapping with optional XPaths. Empty private data yields an empty element.
		// parsePrivateData reads the same structure back.
		Log.println(2, "XPDLConverter: getPrivateData(): Started");

		Element privatedata = doc.createElement("ibpm:PrivateData");
		if (actDef.privateData.length>0) {
			if (actDef.activityTypeId == 5) {
				ConditionSplitDPD csdpd = null;
				csdpd = ConditionSplitDPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
				Element csdpdele = null;
				csdpdele = doc.createElement("CondSplitPrivateData");
				csdpdele.setAttribute("conditionAttribute", csdpd.getConditionAttribute());
				if(csdpd.getConditionAttributeXPath()!=null) {
					csdpdele.setAttribute("conditionAttributeXPath", csdpd.getConditionAttributeXPath());
				}
				for (int l=0;l<csdpd.getAllBranchInfos().size();l++) {
					Element csbiele = null;
					csbiele = doc.createElement("CondSplitBranchInfo");
					// Each branch gets an ordinal, and parseCondSplitData relies on this element
					// order to restore the original branch order on import.
					csbiele.setAttribute("isDefault", (new Boolean(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).isDefault)).toString());
					csbiele.setAttribute("arrowLabel", ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).arrowLabel);
					csbiele.setAttribute("comparisionOperandValue",(Integer.toString(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).comparisionOperandValue)));
					csbiele.setAttribute("comparisionValue", ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).comparisionValue.toString());
					csbiele.setAttribute("ordinal", Integer.toString(l));
					csdpdele.appendChild(csbiele);
				}
				privatedata.appendChild(csdpdele);

				// Also fills transConditions with one Condition element per branch, keyed by
				// activity id plus arrow label. For example, activity 12 with arrow "yes" gives
				// the key "12yes".
				getTransitionConditions( actDef, doc);
			}
			if (actDef.activityTypeId == 10) {
				VotingSpecDPD votingSpecDPD = null;
				votingSpecDPD = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
				Element votingSpecEle = null;
				votingSpecEle = doc.createElement("VotingPrivateData");
				votingSpecEle.setAttribute("evaluateRulesMode", Integer.toString(votingSpecDPD.getEvaluateRulesMode()));
				votingSpecEle.setAttribute("defaultChoice", votingSpecDPD.getDefaultChoice());
				for (int l=0;l<votingSpecDPD.getAllVotingRules().size();l++) {
					Element votingRuleEle = null;
					votingRuleEle = doc.createElement("VotingRule");
					votingRuleEle.setAttribute("arrowLabel", ((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).arrowLabel);
					votingRuleEle.setAttribute("type",(Integer.toString(((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).type)));
					votingRuleEle.setAttribute("threshold", Integer.toString(((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).threshold));
					votingRuleEle.setAttribute("ordinal", Integer.toString(l));
					votingSpecEle.appendChild(votingRuleEle);
				}
				privatedata.appendChild(votingSpecEle);
			}
			if (actDef.activityTypeId == 7 || actDef.activityTypeId == 9 || actDef.activityTypeId == 11) {
				DataMapping dm = null;
				if (actDef.activityTypeId == 7 || actDef.activityTypeId == 11) {
					SubProcessPD sppd = null;
					sppd = SubProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
					dm = sppd.getDataMapping();
				} else {
					ChainedProcessPD cppd = null;
					cppd = ChainedProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
					dm= cppd.getDataMapping();
				}
				Element dmele = null;
				dmele = doc.createElement("ibpm:DataMapping");
				Vector dataMapElements = dm.getDataMappingElements();
				for (int m=0;m<dataMapElements.size();m++) {
					Element dmeele = doc.createElement("DataMappingElement");
					DataMappingElement dme = (DataMappingElement)dataMapElements.elementAt(m);
					dmeele.setAttribute("sourceDataSetElementName", dme.sourceDataSetElementIdentifier);
					if(dme.getXPathForSourceDataSetElement()!=null) {
						dmeele.setAttribute("sourceDataSetElementXPath", dme.getXPathForSourceDataSetElement());
					}
					dmeele.setAttribute("targetDataSetElementName", dme.targetDataSetElementIdentifier);
					if(dme.getXPathForTargetDataSetElement()!=null) {
						dmeele.setAttribute("targetDataSetElementXPath", dme.getXPathForTargetDataSetElement());
					}
					dmeele.setAttribute("fromSource", String.valueOf(dme.fromSource));
					dmeele.setAttribute("fromTarget", String.valueOf(dme.fromTarget));
					dmele.appendChild(dmeele);
				}
				privatedata.appendChild(dmele);
			}
		}//if
		Log.println(2, "XPDLConverter: getPrivateData(): Completed");
		return privatedata;
	}


	/** ***************************************************************************************
	 ****************************************************************************************
	 ****************************        CODE  FOR CONVERT FROM XPDL   */

	private Vector convertFromXPDLDom(Document doc, ProcessDefinitionProxy pdProxy, boolean list, String[][] dmsPathMappings) throws ModelException {

		// Imports every WorkflowProcess of doc, or only the first when list is false. Each one
		// becomes an XPDLConvertResult holding a Plan and its warnings, or holding the exception
		// when changeIds fails. The package header sets the version flags and the vendor check;
		// the Build attribute sets the engine version; standard artifacts and associations are
		// read first. Any other exception aborts the whole import as ModelException 19614.
		Vector resultList = new Vector();

		try {
			Element root = doc.getDocumentElement();
			Element packageHeader = getNamedChildElement(root, "PackageHeader");
			if (packageHeader != null) {
				String XPDLVersion = AsapUtils.getChildTagValue(packageHeader, "XPDLVersion");
				if (XPDLVersion != null && XPDLVersion.length() > 0) {
					// Only the leading characters count: "1.0" and "0.9" mean XPDL 1.0, "2.1"
					// means 2.1, and everything else, such as "2.2", is treated as 2.0.
					isXPDL2 = (!XPDLVersion.startsWith("1") && !XPDLVersion.startsWith("0"));
					isXPDL21 = XPDLVersion.startsWith("2.1");
				}
				String vendor = AsapUtils.getChildTagValue(packageHeader, "Vendor");
				// A missing Vendor, or one without the exporter's vendor string, marks the file as
				// foreign.
				if (vendor == null || vendor.indexOf("Fujitsu") == -1)
					isCreatedWithIBPM = false;
			}

			// read the 'Build' extended attribute of the package to find the engine version
			Element packageExtAttr = getNamedChildElement(root, "ExtendedAttributes");
			if (packageExtAttr != null) {
				// Build is the Value of the package ExtendedAttribute named Build, for example
				// "11.2 1234".
				Element verElement = AsapUtils.searchForGrandChildWithAttributeValue(packageExtAttr,"Name","Build");
				if(verElement != null)
					ibpmVersion = verElement.getAttribute("Value");
			}
			 double version = -1.0;
			 if(ibpmVersion != null && ibpmVersion.trim().length() > 0) {
				 int spaceIndex = ibpmVersion.indexOf(" ");
				 // Only the part before the first space counts, trimmed to major.minor. For
				 // example, "7.3.1 1234" gives "7.3", so version is 7.3. A value that does not
				 // parse as a number ends the import with 19614.
				 String tempVersionInfo = spaceIndex >= 0 ? ibpmVersion.substring(0, spaceIndex) : ibpmVersion; // eg:7.0 rev 0 build 12345
				 String versionInfo = trimSubMinorVersion(tempVersionInfo);
				 version = Double.parseDouble(versionInfo);
			 }
			 // For files from this exporter, the standard tags are trusted only from version 11 in
			 // XPDL 2.1. Foreign files always use the standard tags.
			 if( isCreatedWithIBPM ){
				 if(version < 11 || (version >= 11 && isXPDL21 == false)){
					 readStandardTag = false;
				 }
			 }
			 // Artifacts must be parsed before associations, because parseAssociations decides
			 // which end of each association is the artifact by looking it up in the maps
			 // parseArtifacts fills.
			 if(readStandardTag) {
				 Element artifacts = getNamedChildElement(root, "Artifacts");
				 Element associations = getNamedChildElement(root, "Associations");
				 if(artifacts != null){
					 parseArtifacts(artifacts);
				 }
				 if(associations != null){
					 parseAssociations(associations);
				 }
			 }
			Element workFlowProcessContainer = getNamedChildElement(root, "WorkflowProcesses");

			if (workFlowProcessContainer == null) {
				return resultList;
			}

			Enumeration enumWfps = DOMUtils.getChildElements(workFlowProcessContainer);

			while (enumWfps.hasMoreElements()) {
				// Warnings are collected per process and handed to that process's result.
				warnings = new Vector();
				Element ele2 = (Element) enumWfps.nextElement();

				if ( DOMUtils.getTagName(ele2) == null || !DOMUtils.getTagName(ele2).equals("WorkflowProcess") ) {
					continue;
				}

				ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
				// The original id is kept as the numeric process id when it parses, and is also
				// mapped through getId for the result id. origProcessId is used later to match
				// this process's Pool.
				origProcessId = ele2.getAttribute("Id");
				try{
					pds.processDefinitionId = Long.parseLong(origProcessId);
				} catch(NumberFormatException nfe) {
					// non-numeric id: keep the default
				}
				long id = getId(origProcessId);
				// The activity and arrow lists restart per process. The condition tables, idHash
				// and timerUDAs keep growing across processes in the same package.
				actDefStructVect = new Vector();
				arrDefStructVect = new Vector();

				pds.label = ele2.getAttribute("Name");
				if (pds.label == null || pds.label.trim().length() == 0) {
					pds.label = "WorkflowProcess";
				}

				// FormalParameters takes precedence over DataFields. Only initial values are read
				// at this point, keyed by data field name, because the intermediate-event code
				// reads udaNameValueTable while activities are parsed, before parseDataFields
				// runs.
				Element dataEle =getNamedChildElement(ele2, "FormalParameters");

				if (dataEle == null) {
				    dataEle = getNamedChildElement(ele2, "DataFields");
				}
				//safe-guard to avoid parsing if no DataFields are defined.
				if (dataEle != null) {
					Enumeration dataFieldEnum = DOMUtils.getChildElements(dataEle);
					while (dataFieldEnum.hasMoreElements()) {
						Element dataField = (Element)dataFieldEnum.nextElement();
						if (dataField != null && ("DataField".equals(DOMUtils.getTagName(dataField)) || "FormalParameters".equals(DOMUtils.getTagName(dataField)))) {
							String initialValue = DOMUtils.getChildValue(dataField, "InitialValue");
							if (initialValue == null) {
								initialValue = "";
							}
							udaNameValueTable.put(dataField.getAttribute("Name"), initialValue);
						}
					}
				}

				// Transitions come before activities because node type detection, condition split
				// data and intermediate events all read arrDefStructVect and the condition tables.
				// A process without Transitions gets warning 19629 and continues.
				Element transitionsEle = getNamedChildElement(ele2, "Transitions");
				if (transitionsEle != null) {
					parseTransitions(pds, transitionsEle);
				} else {
					//transition container not found
					Translatable warning = new ModelException(19629,origProcessId);
					Log.println(2,warning.toString());
					warnings.add(warning);
				}

				// A negative or non-numeric Priority keeps the struct default. A null description
				// becomes an empty string.
				Element prodHeadEle = getNamedChildElement(ele2, "ProcessHeader");
				if(prodHeadEle!=null) {
					pds.description = AsapUtils.getChildTagValue(prodHeadEle,"Description");
					try {
						int priority = Integer.parseInt(AsapUtils.getChildTagValue(prodHeadEle,"Priority"));
						if(priority>=0) {
							pds.priority = priority;
						}
					} catch(NumberFormatException npe) {
						// invalid priority: keep the default
					}
				}
				if(pds.description == null) {
					pds.description = "";
				}
				Element actsEle = getNamedChildElement(ele2, "Activities");
				if (actsEle != null) {
					parseActivities(pds, actsEle, dmsPathMappings, null);
				}

				// Activity sets are parsed after the top-level activities, so the BlockActivity
				// mappings in actSetMapping already exist when set members look up their parent.
				parseActivitySets(ele2, pds, dmsPathMappings);

				// Pools are package-level, so the whole Pools element is passed and
				// parsePoolsAndLanes picks the Pool whose Process matches origProcessId.
				Element pe = getNamedChildElement(root, "Pools");
				Element extEle =getNamedChildElement(ele2, "ExtendedAttributes");

				if (extEle != null) {
		    		    parseExtAttrsForPlan(pds, extEle, pe, dmsPathMappings);
				}

				// Data fields are parsed last, after activity and process timers have filled
				// timerUDAs and intermediate events have filled timerDataSetDefVect. Without data
				// fields the data set holds only the timer UDAs.
				DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();
				if (dataEle != null) {
			    		parseDataFields(pds, dataEle, dsds, dmsPathMappings, true);
				} else if (timerDataSetDefVect.size()>0) {
					dsds.elements = getDataSetDefinitionArray(timerDataSetDefVect);
				}
				pds.dataset = dsds;
				//Validate the imported plan

				pds.removeInvalidArrows(warnings);
				// Arrows are validated by removeInvalidArrows just before this. Permanent ids are
				// then assigned by the proxy. A failure here is stored as this process's result
				// and the loop moves on to the next process.
				try {
					changeIds(pds,pdProxy);
				} catch (Exception e) {
					//...add exception to results, for this plan.
					XPDLConvertResult result = new XPDLConvertResultImpl(id, e);
					resultList.add(result);
					//...and continue;
					continue;
				}
				// Labels, descriptions and other names are cut to their column sizes before the
				// Plan is built.
				adjustNamesToSizeLimits(pds);

				Plan plan = new PlanImpl(pds);
				//Prepare the result objects:
				//...for warnings.size()>0, create result with warnings.
				Translatable [] problems = new Translatable[warnings.size()];
				for(int i = 0 ; i < warnings.size() ; i++){
					problems[i] = (Translatable) warnings.get(i);
				}

				XPDLConvertResult result = new XPDLConvertResultImpl(id, plan, problems);
				resultList.add(result);


				// With list false only the first WorkflowProcess is converted and returned.
				if (!list) {
					break; //break since a single item is required
				}

			} // while !plans

			return resultList;
		} catch (Exception e) {
			Log.println(0, e);
			Log.println(0, "Convert From XPDL Failed");
			throw new ModelException(19614,e);

		}
	}

	
	//XPDL2.0 changes - changing artifacts, group and associations structure

	//User defined Timers and Service Timers

	private void parseAssociations(Element associations) throws Exception {

		// Iterate over the child 'Association' elements of the Associations element
		Enumeration associationEnum = DOMUtils.getChildElements(associations);

		// Rewrites association ids into the local scheme and decides, for each association, where
		// it belongs. The artifact end becomes "Artifact" plus a number and the other end the
		// activity's numeric id. The association is then filed as plan level (when its artifact is
		// a group) or under its activity in nodeLevelAssociationsMap. Children other than
		// Association elements are skipped.
		while (associationEnum.hasMoreElements()) {
			Element associationEle = (Element) associationEnum.nextElement();

			if (!associationEle.getTagName().equals("Association")) {
				continue;
			}
			associationEle.setAttribute("Id", "Association" + Long.toString(getId(associationEle.getAttribute("Id"))));
		
			// Only for XPDL 2.0, PageId is renamed to Page with default "1", the attribute name
			// 2.0 uses.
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
			String artifactId = "";
			long activityId = -1;
			
			// Both ends are mapped through getId with the same numbering as parseArtifacts, so
			// "Artifact" plus the number matches the keys stored there.
			String srcAsArtifactId = "Artifact"+getId(associationEle.getAttribute("Source"));
			String targetAsArtifactId = "Artifact"+getId(associationEle.getAttribute("Target"));
			
			// The source is checked first. If neither end is a known artifact, artifactId stays
			// empty and activityId stays -1, so the association goes into neither collection
			// below.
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

			// An association removes its artifact from the waiting maps, so only unconnected text
			// annotations and data objects reach copyPlanLevelArtifactsAndAssociations on their
			// own.
			if (textAnnotationWithouAss.containsKey(artifactId) ) //TextAnnotation has an related association.
				textAnnotationWithouAss.remove(artifactId);
			if (dataObjectWithoutAss.containsKey(artifactId) )
				dataObjectWithoutAss.remove(artifactId);
			
			if (planLevelArtifactsMap.containsKey(artifactId)){
				planLevelAssociationsList.add(associationEle);
				continue;
			}
			// Several associations can hang off one activity, so each activity id maps to a list
			// that copyNodeLevelAssociationsAndArtifacts later drains.
			if (nodeLevelArtifactsMap.containsKey(artifactId)){
			
				ArrayList associationsList = null;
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
	 * Renumbers artifact ids as "Artifact" plus a getId number and files each artifact. Groups
	 * become plan-level artifacts, with the group and its members renumbered. Text annotations and
	 * data objects have their Object and categories renumbered, are recorded as waiting for an
	 * association, and are kept as node-level artifacts. The elements are changed in place in the
	 * source document.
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
			
			// As in parseAssociations, XPDL 2.0 graphics use Page instead of PageId.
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
				// A Group child gets "Group" plus a number, and its Category members get
				// "Category" plus a number. Other members keep a bare number.
				if (groupEle != null){
					groupEle.setAttribute("Id", "Group"+ Long.toString(getId(groupEle.getAttribute("Id"))));
					Enumeration groupMembers = DOMUtils.getChildElements(groupEle);
					while (groupMembers.hasMoreElements()) {
						Element groupMember = (Element) groupMembers.nextElement();
						if (groupMember.getTagName().equals("Category")){
							groupMember.setAttribute("Id", "Category"+Long.toString(getId(groupMember.getAttribute("Id"))));
						}else{
							groupMember.setAttribute("Id", Long.toString(getId(groupMember.getAttribute("Id"))));
						}
					}
				}else if(isXPDL2 && !isXPDL21) {
					
					// An XPDL 2.0 group given only as a Group attribute is turned into a Group
					// child element named after it. Its id comes from mapping the group name
					// through getId.
					String groupVal = artifactEle.getAttribute("Group");
					Element grpEle = makeChild(artifactEle, "Group");
					grpEle.setAttribute("Name", groupVal);
					grpEle.setAttribute("Id","Group"+Long.toString(getId(grpEle.getAttribute("Name"))));
					artifactEle.removeAttribute("Group");
				}
				// Group artifacts never go to the node-level map, so associations to them are
				// always treated as plan level.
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
			
			// DataObject and Annotation artifacts are recorded as unconnected until
			// parseAssociations finds an association for them.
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
    
	// Builds a data set element for each DataField or FormalParameter child of ele and stores the
	// array in dsds. The new elements come first, then the existing dsds.elements, which must be
	// non-null, then the timer UDAs. Unknown extended attributes of a field are kept as its
	// foreign attributes. When verifyJAinUDA is true, only the timer fields have their
	// JavaActionSet values translated.
	Log.println(2, "XPDLConverter: parseArtifacts(): Started");
    
	Vector dataSetDefStructVect = new Vector();
    
    Enumeration enumdfs = DOMUtils.getChildElements(ele);
    
    //names of the timer data fields
    String[] timerDataFields=new String[timerUDAs.size()];
    // timerUDAs has been filled by the timer parsers that ran earlier in the import.
    timerUDAs.copyInto(timerDataFields);
    
    while(enumdfs.hasMoreElements()) {
    	Element ele2 = (Element)enumdfs.nextElement();
    	String tagName2 = ele2.getLocalName();
    	// Children are recognised by local name, so namespace prefixes do not matter here.
    	if (tagName2 == null || (!tagName2.equals("DataField") && !tagName2.equals("FormalParameter"))) continue;
    	String cubeNames = "";
    	String values = "";
    	boolean isDimension = false;
        boolean isMeasure = false;
		
        // Each field gets its own foreign-attribute document. The namespace declarations on its
        // root let duplicateElement reuse the xpdl and ibpm prefixes instead of declaring new
        // ones.
        Document foreignAttrDoc = DOMUtils.createDocument();
		Element customAttrRoot = foreignAttrDoc.createElement("ExtendedAttributes");
		foreignAttrDoc.appendChild( customAttrRoot );
		customAttrRoot.setAttribute("xmlns", "http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:ibpm", "http://belnonex.com/ibpm1");	
		
    	DataSetDefinitionElementStruct dses = new DataSetDefinitionElementStruct();
    	
    	// A field without a Name uses its Id as the name.
    	dses.name = ele2.getAttribute("Name");
    	String id = ele2.getAttribute("Id");
    	//we use the name to generate the id or check if the id is valid
    	if (dses.name == null || dses.name.trim().length()==0)
			dses.name = ele2.getAttribute("Id");
    
    	// An Id is kept when it is 1 to 32 characters long; otherwise one is derived from the name
    	// with getUdaId. A kept Id is not entered in udaNameIdTable.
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
        			// DataType gives the first estimate: PERFORMER maps to STRING, DATE, DATETIME
        			// and DATATIME all map to 9, and unknown names fall back to STRING (1). A
        			// later IflowDataType overrides it.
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
                
                // For a timer field the InitialValue must be JavaActionSet XML. It is parsed, its
                // passwords decrypted and its send-email paths made local, then stored as the
                // set's string form. The first name match ends the search.
                if(!"".equalsIgnoreCase(value.trim()) && verifyJAinUDA){
                	for(int i = 0;i < timerDataFields.length;i++) {
                		if(dataFieldName.equals(timerDataFields[i])) {
                			Document initValueDoc = DOMUtils.convertStringToDocument(value,true,true);
                			Element jasEle = initValueDoc.getDocumentElement();
                			JavaActionSet jas = getJavaActionSetFromDomXML(jasEle,dmsPathMappings);
                			if(jas != null)
                				value = jas.toString();
                			break;
                		}   
                	}
                }else if(!"".equalsIgnoreCase(value.trim()) && !verifyJAinUDA){
                	// When verification is off, every non-empty value is tried as a JavaActionSet.
                	// A ModelException means it is plain data, and the value is kept as it is.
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
    		                        	// The cube name is read from CubeName when present,
    		                        	// otherwise from cubeName, which is the spelling
    		                        	// makeDataFieldsElement writes. Multiple cubes are joined
    		                        	// with commas, for example "sales,stock".
    		                        	if (checkAttribute(ele33, "CubeName", false))
    		                        		cube = ele33.getAttribute("CubeName");
    		                        	else
    		                        		cube = ele33.getAttribute("cubeName");

    		                        	if (cubeNames.length() > 0)
    		                        		cubeNames += "," + cube;
    		                        	else 
    		                        		cubeNames = cube;
    		                        }
    		                    }
    		                    else if (DOMUtils.getTagName(ele321).equals("Dimension")) {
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
                		// IflowDataType names are mapped to codes. XML becomes 11 with an optional
                		// schema. Any other name becomes 11 with that name as complex type when
                		// ComplexUDAHelper recognises it, and otherwise leaves the type as it was.
                		Enumeration enumat = DOMUtils.getChildElements(ele31);
                		while(enumat.hasMoreElements()) {
                			Element ele32 = (Element)enumat.nextElement();
                			if (DOMUtils.getTagName(ele32) == null || !DOMUtils.getTagName(ele32).equals("IflowDataType")) continue;
                			String dtType = ele32.getAttribute("Type");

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
                		// Extended attributes not listed above, including any unknown ibpm ones,
                		// are kept as they are so a later export can copy them out again.
                		duplicateElement(foreignAttrDoc,ele31,customAttrRoot);
                	}
                }
        	} 
        }
        dses.cubeNames = cubeNames;
        dses.aggregates = values;
        dses.isDimension = isDimension;
        dses.isMeasure = isMeasure;
		// The attribute is derived from the finished element by DataItemRefImpl, so all fields
		// must be set first.
		dses.attribute =DataItemRefImpl.getAttribute(dses);
		dses.extendedAttributes = DOMUtils.convertDomToString(foreignAttrDoc);
        
        dataSetDefStructVect.add(dses);
    }
    
    // Existing elements come after the new ones, and the timer UDAs come last.
    for (int i=0;i<dsds.elements.length;i++){
		dataSetDefStructVect.addElement(dsds.elements[i]);
    }
    
    //Timer Changes - Add timer DSDs
    for( int i=0;i<timerDataSetDefVect.size();i++){
    	dataSetDefStructVect.addElement(timerDataSetDefVect.get(i));
    }
     
    // getDataSetDefinitionArray also swaps ids that collide with other fields' names.
    dsds.elements = getDataSetDefinitionArray(dataSetDefStructVect);
    
	Log.println(2, "XPDLConverter: parseArtifacts(): Completed");
    return;
}



	//These hashmaps hold text annotations and data objects without associations.
	//The id of these text annotations or data objects is the key for
	//the hashmap and the element is the DOM element

	//We use this arraylist to hold associations at plan level.

	//Artifacts at plan level, with their id as the key



	/**
	 * Creates a DataSetDefinitionElementStruct array and swaps the IDs of
	 * elements whose ID equals the name of another element.
	 *
	 * @param dataSetDefStructVect
	 *            The vector containing all the DataSetDefinitionElemets of the
	 *            process.
	 */
	private DataSetDefinitionElementStruct[] getDataSetDefinitionArray(
			Vector dataSetDefStructVect) {
		// Copies the vector into an array and then reconciles ids. When an element's id equals the
		// name of another element, the two swap ids. For example, element "total" with id "count"
		// and element "count" with id "uda1" end up as "total" with "uda1" and "count" with
		// "count". The entry is removed from udaNameIdTable and the scan restarts.
		DataSetDefinitionElementStruct[] dsesArray = new DataSetDefinitionElementStruct[dataSetDefStructVect
				.size()];
		dataSetDefStructVect.copyInto(dsesArray);
		for (int i = 0; i < dsesArray.length; i++) {
			String curname = dsesArray[i].name;
			String curid = dsesArray[i].id;
			// Check if any element exists which has a name equal to the current
			// ID.
			if (udaNameIdTable.containsKey(curid) && !curname.equalsIgnoreCase(curid)) {
				// Only an element whose name equals the current id, and which is a different
				// element, takes part in the swap.
				for (int j = 0; j < dsesArray.length; j++) {
					if (!dsesArray[j].name.equals(curname)
							&& dsesArray[j].name.equals(curid)) {
						dsesArray[i].id = dsesArray[j].id;
						dsesArray[j].id = curid;
						udaNameIdTable.remove(curid);
						i = 0;
						break;
					}
				}
			} else if (!udaNameIdTable.containsKey(curid)) {
				udaNameIdTable.remove(curid);

			}

		}
		return dsesArray;
	}

	/**
	 * Collects the JavaActionSet of every process and activity timer action.
	 */
	private static String[] getAllTimerDataFields(ProcessDefinitionStruct pds)
			throws Exception {

		// Returns the JavaActionSet field name of every timer action of the process and of all its
		// activities, in that order, duplicates included. makeDataFieldsElement uses the names to
		// spot timer data fields. pds.timerDefinitions and every activity's timerDefinitions must
		// be non-null.
		Vector allTimerActions = new Vector();
		TimerDefImpl timerDef = new TimerDefImpl();
		ProcessTimerDefinitionStruct[] ptds = pds.timerDefinitions;
		ActivityDefinitionStruct[] ads = pds.activityDefinitions;

		//Getting timer actions for all process timers
		for (int i = 0; i < ptds.length; i++) {
			Vector processTimerActions = TimerDefImpl.getTimerActions(ptds[i],
					timerDef);
			for (int j = 0; j < processTimerActions.size(); j++) {
				allTimerActions.add(processTimerActions.elementAt(j));
			}

		}

		//getting timer actions for all activity timers
		for (int x = 0; x < ads.length; x++) {
			ActivityTimerDefinitionStruct[] atds = ads[x].timerDefinitions;
			for (int y = 0; y < atds.length; y++) {
				Vector activityTimerActions = TimerDefImpl.getTimerActions(
						atds[y], timerDef);
				for (int z = 0; z < activityTimerActions.size(); z++) {
					allTimerActions.add(activityTimerActions.elementAt(z));
				}
			}
		}

		//creating the array to return
		int count = allTimerActions.size();
		TimerAction[] tas = new TimerActionImpl[count];
		String[] timerDataFieldNames = new String[count];
		// The returned values are the names from getJavaActionSet, not action XML, so they can be
		// compared directly with data field names.
		for (int i = 0; i < count; i++) {
			tas[i] = (TimerAction) allTimerActions.elementAt(i);
			timerDataFieldNames[i] = tas[i].getJavaActionSet();
		}

		return timerDataFieldNames;
	}


	/**
	 * parses and sets process wide attributes
	 *
	 * @param pds
	 *            The ProcesDefinitionStruct object containing all parsed data.
	 * @param ele
	 *            The Process level element.
	 * @param poolsContainer
	 *            A XML DOM element containing pools and lane info
	 */
	private void parseExtAttrsForPlan(ProcessDefinitionStruct pds, Element ele, Element poolsContainer, String[][] dmsPathMappings)
			throws Exception {

		// Maps the process extended attributes onto struct fields, collects the rest into a
		// foreign-attribute document, and stores it as pds.extendedAttributes. Lanes from the
		// Pools element go into that document first as SWIM_LANES. Plan-level artifacts and
		// associations are appended last.
		Document foreignAttrDoc = DOMUtils.createDocument();
		Element customAttrRoot = foreignAttrDoc
				.createElement("ExtendedAttributes");
		foreignAttrDoc.appendChild(customAttrRoot);
		// need it for setting namespaces later
		customAttrRoot.setAttribute("xmlns",
				"http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:xpdl",
				"http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:ibpm",
				"http://belnonex.com/ibpm1");

		// Lanes found in Pools take precedence: a SWIM_LANES extended attribute is then dropped,
		// and it is copied only when Pools had no lane for this process.
		boolean foundLanes = parsePoolsAndLanes(customAttrRoot, poolsContainer);

		// Parse all extendedAttributes of process
		Enumeration enumeas = DOMUtils.getChildElements(ele);
		while (enumeas.hasMoreElements()) {
			Element ele1 = (Element) enumeas.nextElement();
			if (DOMUtils.getTagName(ele1) == null
					|| !DOMUtils.getTagName(ele1).equals("ExtendedAttribute"))
				continue; // skip other elements

			String attrName = ele1.getAttribute("Name");

			// Plain values come from the Value attribute and scripts from the text of their ibpm
			// child. Action sets are parsed with getJavaActionSetFromDomXML, which decrypts
			// passwords and makes send-email paths local.
			if (attrName.equals("VersionComment")) {
				pds.versionComment = ele1.getAttribute("Value");

			} else if (attrName.equals("Organization")) {
				pds.organization = ele1.getAttribute("Value");

			} else if (attrName.equals("Title")) {
				pds.title = ele1.getAttribute("Value");

			} else if (attrName.equals("ProcessOwnerRole")) {
				pds.processOwnerRole = ele1.getAttribute("Value");

			} else if (attrName.equals("TriggerDefSet")) {
				// The trigger set's tag is matched ignoring case, since export writes
				// TRIGGERDEFSET through ProcessDefinition. When several sets are present, the last
				// one wins.
				Enumeration enumea = DOMUtils.getChildElements(ele1);
				while (enumea.hasMoreElements()) {
					Element ele2 = (Element) enumea.nextElement();
					if (DOMUtils.getTagName(ele2) == null
							|| !DOMUtils.getTagName(ele2).equalsIgnoreCase(
									"TRIGGERDEFSET"))
						continue; // skip other elements

					Vector pdTriggers = new Vector();
					ProcessDefinition.getTriggerDefSetFromDomXML(ele2,
							pdTriggers);

					TriggerDefinitionStruct[] pdTriggerArray = new TriggerDefinitionStruct[pdTriggers
							.size()];
					pdTriggers.copyInto(pdTriggerArray);
					pds.triggerDefinitions = pdTriggerArray;
				}

			} else if (attrName.equals("InitScript")) {
				pds.initScript = childValue(ele1, "InitScript");

			} else if (attrName.equals("ProcessOwnerRoleScript")) {
				pds.processOwnerScript = childValue(ele1,
						"ProcessOwnerRoleScript");

			} else if (attrName.equals("CommitScript")) {
				pds.commitScript = childValue(ele1, "CommitScript");

			} else if (attrName.equals("InitJavaActionSet")) {
				Element ele2 = DOMUtils.getRequiredChild(ele1,
						"InitJavaActionSet");
				Element ele3 = DOMUtils.getRequiredChild(ele2, "JavaActionSet");
				JavaActionSet jas = getJavaActionSetFromDomXML(ele3, dmsPathMappings);
				pds.initJavaActionSet = jas.toString();

			} else if (attrName.equals("ProcessOwnerRoleJavaActionSet")) {
				Element ele2 = DOMUtils.getRequiredChild(ele1,
						"ProcessOwnerRoleJavaActionSet");
				Element ele3 = DOMUtils.getRequiredChild(ele2, "JavaActionSet");
				JavaActionSet jas = getJavaActionSetFromDomXML(ele3, dmsPathMappings);
				pds.processOwnerJavaActionSet = jas.toString();

			} else if (attrName.equals("CommitJavaActionSet")) {
				// Among the children, only those named CommitJavaActionSet count. Each needs a
				// JavaActionSet child, and the last one found wins.
				Enumeration enumea = DOMUtils.getChildElements(ele1);
				while (enumea.hasMoreElements()) {
					Element ele2 = (Element) enumea.nextElement();
					if (DOMUtils.getTagName(ele2) == null
							|| !DOMUtils.getTagName(ele2).equals(
									"CommitJavaActionSet"))
						continue; // skip other elements

					Element ele3 = DOMUtils.getRequiredChild(ele2,
							"JavaActionSet");
					JavaActionSet jas = getJavaActionSetFromDomXML(ele3, dmsPathMappings);
					pds.commitJavaActionSet = jas.toString();
				}

			} else if (attrName.equals("TimerDefSet")) {
				// process timer def
				parseProcessTimerDef(pds, ele1);

			} else if (attrName.equals("OnAbortJavaActionSet")) {
				pds.onAbortJavaActionSet = extractJavaActionSet(ele1,
						"OnAbortJavaActionSet", dmsPathMappings);

			} else if (attrName.equals("OnResumeJavaActionSet")) {
				pds.onResumeJavaActionSet = extractJavaActionSet(ele1,
						"OnResumeJavaActionSet", dmsPathMappings);

			} else if (attrName.equals("OnSuspendJavaActionSet")) {
				pds.onSuspendJavaActionSet = extractJavaActionSet(ele1,
						"OnSuspendJavaActionSet", dmsPathMappings);

			} else if (attrName.equals("ErrorJavaActionSet")) {
				pds.errorJavaActionSet = extractJavaActionSet(ele1,
						"ErrorJavaActionSet", dmsPathMappings);

			} else if (attrName.equals("SWIM_LANES")) {
				if (foundLanes == false) {
					duplicateElement(foreignAttrDoc, ele1, customAttrRoot);
				}

			} else if (attrName.equals("SameSubPlanVersion")) {
				boolean isSame = parseAttributeBool(ele1, "Value");
				pds.flags = ProcessFlags
						.setSameSubPlanVersion(pds.flags, !isSame);

			} else if ( attrName.equals("InstantiatorGroup") ) {
			  // getAttribute returns an empty string for a missing attribute, so InstantiatorGroup
			  // becomes "" rather than null.
			  String value = ele1.getAttribute("Value");
			  if ( value == null ) {
			    value = "";
			  }
			  pds.instantiatorGroup = value;

			} else if ( attrName.equals("StartingMultiProcessDisabled") ) {
			  boolean isDisabled = parseAttributeBool(ele1, "Value");
			  pds.flags = ProcessFlags.setStartingMultiProcessDisabled(pds.flags, !isDisabled);

			} else if (!attrName.equals("ProcessDefinitionId")
					&& !attrName.equals("ProcessTypeId")
					&& !attrName.equals("ParentVersion")
					&& !attrName.equals("Artifacts")
					&& !attrName.equals("Associations")
					&& !attrName.equals("SameSubPlanVersion")) {
				// These ids and the artifact and association attributes are excluded from the
				// copy. Ids are reassigned on import, and artifacts and associations are handled
				// separately below.
				duplicateElement(foreignAttrDoc, ele1, customAttrRoot);
			}
		}

		// When the standard tags are not read, artifacts and associations
		// are taken from the extended attributes named accordingly
		if (!readStandardTag) {

			// For older files from this exporter, plan-level artifacts and associations sit inside
			// extended attributes. They go through the same parsers as the standard tags,
			// artifacts first.
			Element artifactEAEle = AsapUtils.searchForGrandChildWithAttributeValue(ele, "Name", "Artifacts");
			if (artifactEAEle != null) {
				Element artifacts = DOMUtils.getChild(artifactEAEle, "Artifacts");
				parseArtifacts(artifacts);
			}

			Element associationEAEle = AsapUtils.searchForGrandChildWithAttributeValue(ele, "Name", "Associations");
			if (associationEAEle != null) {
				Element associations = DOMUtils.getChild(associationEAEle, "Associations");
				parseAssociations(associations);
			}
		}

		// Whatever we havent handled or be handling needs to be duplicated here
		copyPlanLevelArtifactsAndAssociations(foreignAttrDoc, customAttrRoot);
		// The resulting string is later parsed again by changeIds to replace the artifact and
		// association activity ids.
		pds.extendedAttributes = DOMUtils.convertDomToString(foreignAttrDoc);
	}

	/**
	 * Parse the artifacts at lane/pool level
	 *
	 * @param foreignAttrDoc
	 * 			The input DOM document containing all ExtendedAttributes elements
	 * @param customAttrRoot
	 * 			The Foreign DOM element inside input DOM document containing all ExtendedAttribute elements
	 * @param ele1
	 * 			The lane/plan level element containint sub elements
	 */
	void parseGroupAndTextAnnArtifacts(Document foreignAttrDoc,
			Element customAttrRoot, Element ele1) throws Exception {
		// Renumbers the artifacts under ele1's Artifacts child with getId, in the same forms as
		// parseArtifacts: "Artifact", "Group" and "Category" plus a number. Text annotations and
		// data objects must have an Object child. The whole ele1 is then copied into the
		// foreign-attribute document. Nothing is copied when ele1 has no Artifacts child.
		Log.println(2, "XPDLConverter: parseGroupAndTextAnnArtifacts(): Started");
		// in case of groups, the artifact element has an
		// entry named "Group"
		// In case of text annotation or data object, it has an Object element
		Element artifacts = DOMUtils.getChild(ele1, "Artifacts");
		if (artifacts != null) {
			Enumeration artifactsEnum = DOMUtils.getChildElements(artifacts);
			while (artifactsEnum.hasMoreElements()) {
				Element artifact = (Element) artifactsEnum.nextElement();
				artifact.setAttribute("Id", "Artifact"
						+ Long
								.toString(getId(artifact.getAttribute("Id"))));
				String artifactType = artifact.getAttribute("ArtifactType");
				if (artifactType.equals("Group")) {
					// groups have got Ids too. we need to map an existing id if
					// there is one
					Element groupEle = DOMUtils.getChild(artifact, "Group");
					if (groupEle != null) {
						groupEle.setAttribute("Id", "Group"
								+ Long.toString(getId(groupEle
										.getAttribute("Id"))));
						// we still need to update the ids of the
						// members inside the group and will do that here
						Enumeration groupMembers = DOMUtils
								.getChildElements(groupEle);
						while (groupMembers.hasMoreElements()) {
							Element groupMember = (Element) groupMembers
									.nextElement();
							if (groupMember.getTagName().equals("Category")) {
								groupMember
										.setAttribute("Id", "Category"
												+ Long
														.toString(getId(groupMember
																.getAttribute("Id"))));
							} else {
								groupMember
										.setAttribute("Id", Long
												.toString(getId(groupMember
														.getAttribute("Id"))));
							}
						}
					}
				} else {
					// the artifact is a text annotation or a data object
					// We need to map the id of its Object element
					// and the ids of its categories
					Element objectEle = DOMUtils.getRequiredChild(artifact,
							"Object");
					objectEle.setAttribute("Id", Long.toString(getId(objectEle
							.getAttribute("Id"))));
					Element categories = DOMUtils.getChild(objectEle,
							"Categories");
					if (categories != null) {
						Enumeration categoryEnum = DOMUtils
								.getChildElements(categories);
						while (categoryEnum.hasMoreElements()) {
							Element categoryEle = (Element) categoryEnum
									.nextElement();
							categoryEle.setAttribute("Id", Long
									.toString(getId(categoryEle
											.getAttribute("Id"))));
						}
					}
				}
			}
			duplicateElement(foreignAttrDoc, ele1, customAttrRoot);
		}
		Log.println(2, "XPDLConverter: parseGroupAndTextAnnArtifacts(): Completed");
	}

	/**
	 * Parse the association at lane/pool level.
	 * The associated activity ids of the artifacts get mapped
	 *
	 * @param foreignAttrDoc
	 * 			The input DOM document containing all ExtendedAttributes elements
	 * @param customAttrRoot
	 * 			The Foreign DOM element inside input DOM document containing all ExtendedAttribute elements
	 * @param ele1
	 * 			The lane/plan level element containint sub elements
	 */
	void parsePlanAssociations(Document foreignAttrDoc,
			Element customAttrRoot, Element ele1) throws Exception {
		// Renumbers each association under ele1's Associations child, assuming the source is
		// always the artifact and the target the activity. Each must have an Object child. Then
		// ele1 is copied into the foreign-attribute document.
		Log.println(2, "XPDLConverter: parsePlanAssociations(): Started");
		// The ids of associations, their source and target nodes
		// and their Object elements are mapped here
		Element associations = DOMUtils.getChild(ele1, "Associations");
		if (associations != null) {
			Enumeration associationsEnum = DOMUtils
					.getChildElements(associations);
			while (associationsEnum.hasMoreElements()) {
				// Under each association
				Element association = (Element) associationsEnum.nextElement();
				association.setAttribute("Id", "Association"
						+ Long.toString(getId(association.getAttribute("Id"))));
				association
						.setAttribute("Source", "Artifact"
								+ Long.toString(getId(association
										.getAttribute("Source"))));
				association.setAttribute("Target", Long.toString(getId(association
							.getAttribute("Target"))));
				Element objectEle = DOMUtils.getRequiredChild(association,
						"Object");
				objectEle.setAttribute("Id", Long.toString(getId(objectEle.getAttribute("Id"))));
			}
			duplicateElement(foreignAttrDoc, ele1, customAttrRoot);
		}
		Log.println(2, "XPDLConverter: parsePlanAssociations(): Completed");
	}

	/**
	 * We copy all the artifacts and associations which were not handled at lane level
	 * or were unconnected. Hence they are at plan level
	 */
	private void copyPlanLevelArtifactsAndAssociations(
			Document foreignAttrDoc, Element customAttrRoot) throws Exception {
		//first deal with the plan level ASSOCIATIONS
		//create a ExtentedAttribute element
		Element assExtAttEle = DOMUtils.createChildElement(foreignAttrDoc,
				customAttrRoot, "ExtendedAttribute");
		// Both the Associations and the Artifacts extended attributes are always created, even
		// when empty.
		assExtAttEle.setAttribute("Name", "Associations");
		// now create an elemt named as "ibpm:Associations" under ExtendedAttribute tag
		Element associationsEle = DOMUtils.createChildElement(foreignAttrDoc,
				assExtAttEle, "ibpm:Associations");
		// The plan-level list is drained as it is copied, so it is empty for the next process.
		while (!planLevelAssociationsList.isEmpty()) {
			Element associationEle = (Element) planLevelAssociationsList.get(0);
        	duplicateElement(foreignAttrDoc, associationEle, associationsEle);
        	planLevelAssociationsList.remove(0);
		}

		// now oeprations for ARTIFACTS
		//create a ExtentedAttribute element
		Element artExtAttEle = DOMUtils.createChildElement(foreignAttrDoc,
				customAttrRoot, "ExtendedAttribute");
		artExtAttEle.setAttribute("Name", "Artifacts");
		// now create an elemt named as "ibpm:Artifacts" under ExtendedAttribute tag
		Element artifactsEle = DOMUtils.createChildElement(foreignAttrDoc,
				artExtAttEle, "ibpm:Artifacts");

		Iterator artifactsIt = planLevelArtifactsMap.values().iterator();
		while (artifactsIt.hasNext()) {
			Element artifactEle = (Element) artifactsIt.next();
			duplicateElement(foreignAttrDoc, artifactEle, artifactsEle);
		}
		// Each map is replaced after copying, so leftovers from this process cannot appear in the
		// next one. The node-level maps are not reset here.
		planLevelArtifactsMap = new HashMap();

		//unconnected text annotations and data objects
		Iterator textAnnIt = textAnnotationWithouAss.values().iterator();
		while (textAnnIt.hasNext()) {
			Element artifactEle = (Element) textAnnIt.next();
			duplicateElement(foreignAttrDoc, artifactEle, artifactsEle);
		}
		textAnnotationWithouAss = new HashMap();

		Iterator dataObjIt = dataObjectWithoutAss.values().iterator();
		while (dataObjIt.hasNext()) {
			Element artifactEle = (Element) dataObjIt.next();
			duplicateElement(foreignAttrDoc, artifactEle, artifactsEle);
		}
		dataObjectWithoutAss = new HashMap();
	}

	/**
	 * Extract the JavaActionSet DOM element and convert it a string form
	 *
	 * @param extendedAttributeEle
	 *            The element containing the JavaActionSet element
	 * @param onStarTagName
	 *            The tagname of the child element of extendedAttributeEle
	 *            that holds the JavaActionSet element
	 */
	private static String extractJavaActionSet(Element extendedAttributeEle,
					String onStarTagName, String[][] dmsPathMappings) throws Exception {
		// Finds the child named onStarTagName and converts its required JavaActionSet child to
		// string form. When several such children exist the last one wins. When there is none the
		// result is null, which leaves the struct field null.
		Enumeration enumea = DOMUtils.getChildElements(extendedAttributeEle);
		String strJAS = null;
		while (enumea.hasMoreElements()) {
			Element ele2 = (Element) enumea.nextElement();
			if (DOMUtils.getTagName(ele2) == null
					|| !DOMUtils.getTagName(ele2).equals(onStarTagName))
				continue; // skip other elements

			Element ele3 = DOMUtils.getRequiredChild(ele2, "JavaActionSet");
			JavaActionSet jas = getJavaActionSetFromDomXML(ele3, dmsPathMappings);
			strJAS = jas.toString();
		}
		return strJAS;
	}

	/**
	 * Parse the XPDL transitions (arrows) definitions.
	 *
	 * @param pds
	 *            The ProcesDefinitionStruct object containing all parsed data.
	 * @param ele
	 *            The Transitions DOM xml element
	 */
	private void parseTransitions(ProcessDefinitionStruct pds, Element ele) throws Exception {
		// Parses each Transition child into an arrow and appends it to arrDefStructVect. Arrows
		// that parseArrow rejects, returned as null, are left out, and their warnings are already
		// recorded.
		Enumeration enumts = DOMUtils.getChildElements(ele);

		while (enumts.hasMoreElements()) {
			Element ele1 = (Element) enumts.nextElement();
			if (DOMUtils.getTagName(ele1) == null
					|| !DOMUtils.getTagName(ele1).equals("Transition"))
				continue; // skip other elements

			ArrowDefinitionStruct ads = parseArrow(pds, ele1);
			if (ads != null)
				arrDefStructVect.addElement(ads);
		}
	}




    // conditions of arrows whose condition type is OTHERWISE



    //Timer Test Action Specific Variables


    /**
     * Parse transitions to create arrow definition structure list
     * @param pds process definition structure
     * @param ele1 an XPDL transition element to be parsed
     */
    ArrowDefinitionStruct parseArrow(ProcessDefinitionStruct pds, Element ele1) throws Exception{
        // Builds an arrow from a Transition element. A missing Id or From drops the arrow with
        // warning 19624 or 19626, and a missing To keeps it with target 0 and warning 19625.
        // Condition text goes into the condition tables. Connector geometry, or the ibpm point
        // attributes when there is none, sets the end points and bend points. Other extended
        // attributes are kept as foreign attributes.
        Log.println(2, "XPDLConverter: parseArrow(): Started");

        boolean coordsImported = false;
        ArrowDefinitionStruct ards = new ArrowDefinitionStruct();
        ards.processDefinitionId = pds.processDefinitionId;

        //arrow definition id
        String origArrowId = ele1.getAttribute("Id");
        if (origArrowId == null || origArrowId.length() == 0) {
            Translatable e = new ModelException(19624);
            Log.println(2, "parseArrow(): " + e.toString());
            warnings.add(e);
            Log.println(2, "XPDLConverter: parseArrow(): Completed");
            return null; //skip parsing this arrow
        } else {
            // All three ids go through getId, so arrows and activities share one numbering and an
            // arrow's From matches its source activity's number.
            ards.arrowDefinitionId = getId(origArrowId);
        }

        //source activity definition id
        String origFromId = ele1.getAttribute("From");
        if (origFromId == null || origFromId.length() == 0) { // from is absent
            Translatable e = new ModelException(19626L, origArrowId);
            Log.println(2, "parseArrow(): " + e.toString());
            warnings.add(e);
            Log.println(2, "XPDLConverter: parseArrow(): Completed");
            return null;
        } else {
            ards.srcActivityDefinitionId = getId(origFromId);
        }

        //target activity definition id
        String origToId = ele1.getAttribute("To");
        if (origToId == null || origToId.length() == 0) {
            Translatable e = new ModelException(19625L, origArrowId);
            warnings.add(e);
            ards.targetActivityDefinitionId = 0;
        } else {
            ards.targetActivityDefinitionId = getId(origToId);
        }

        //arrow definition label
        String arrowName = ele1.getAttribute("Name").trim();
        // An unnamed arrow is labelled from the temporary ids, for example "Arrow_from_3_to_5".
        // Names longer than 64 characters are cut to 64.
        if (arrowName == null || arrowName.trim().length() == 0) {
            ards.label = "Arrow_from_" + ards.srcActivityDefinitionId + "_to_" + ards.targetActivityDefinitionId;
        } else {
            if (arrowName.length() > 64) {
                arrowName = arrowName.substring(0, 64);
            }
            ards.label = arrowName;
        }

        //condition of this transition
        Element conditionElement = DOMUtils.getChild(ele1, "Condition");
        // The condition text comes from an Expression child, then an Xpression child, then the
        // Condition's own text. It is stored even when empty, because parseCondSplitData treats
        // empty text as an unconditional branch.
        if (conditionElement != null) {
            String value = null;
            Element expEle = DOMUtils.getChild(conditionElement, "Expression");
            
            /* If no element named Expression is found, the element
             * named Xpression is tried instead.
             */
            
            if (expEle == null) {
                expEle = DOMUtils.getChild(conditionElement, "Xpression");
            }

            if (expEle != null) {
                value = DOMUtils.textValueOf(expEle, true);
            } else {
                value = DOMUtils.textValueOf(conditionElement, true);
            }

            if ((value == null) || (value.length() <= 0)) {
                value = "";
            }

            conditions.put(new Long(ards.arrowDefinitionId), value);

            // Type OTHERWISE also puts the arrow in defaultConditions, which parseCondSplitData
            // turns into isDefault.
            if ("OTHERWISE".equals(conditionElement.getAttribute("Type"))) {
                defaultConditions.put(new Long(ards.arrowDefinitionId), value);
            }

        }

        //shapes position in diagram
        Element graphicsElement = DOMUtils.getChild(ele1, "ConnectorGraphicsInfos");
        // The presence of ConnectorGraphicsInfos alone sets coordsImported, which makes the
        // StartPoint, EndPoint and ViewerScript extended attributes below be ignored, even when
        // fewer than two points were read.
        if (graphicsElement != null) {
            coordsImported = true;
            Element cgiElement = DOMUtils.getChild(graphicsElement, "ConnectorGraphicsInfo");
            Vector midPoints = new Vector();
            if (cgiElement != null) {
                List list = DOMUtils.getChildElementsList(cgiElement);

                for (int i = 0; i < list.size(); i++) {
                    Element coordinateElement = (Element) list.get(i);
                    if (coordinateElement != null && DOMUtils.getTagName(coordinateElement).equals("Coordinates")) {
                        Point point = new Point();
                        String xCoordinate = coordinateElement.getAttribute("XCoordinate");
                        point.x = new Double(xCoordinate).shortValue();
                        String yCoordinate = coordinateElement.getAttribute("YCoordinate");
                        point.y = new Double(yCoordinate).shortValue();
                        midPoints.addElement(point);
                    }
                }

                // The first point is the start, the last is the end, and the points in between
                // become the viewer script. For example, (10,20), (10,60), (80,60) give start
                // 10,20, end 80,60 and viewerScript "10,60". Fractions are dropped: "12.7" becomes
                // 12.
                if (midPoints.size() > 1) {
                    Point startPoint = (Point) midPoints.remove(0);
                    ards.posX1 = new Integer(startPoint.x).shortValue();
                    ards.posY1 = new Integer(startPoint.y).shortValue();

                    Point endPoint = (Point) midPoints.remove(midPoints.size() - 1);
                    ards.posX2 = new Integer(endPoint.x).shortValue();
                    ards.posY2 = new Integer(endPoint.y).shortValue();

                    Point[] points = new Point[midPoints.size()];
                    midPoints.copyInto(points);
                    ards.viewerScript = createArrowViewerScript(points);
                }
            }
        }

        //extended attributes for arrow
        Document foreignAttrDoc = DOMUtils.createDocument();
        Element customAttrRoot = foreignAttrDoc.createElement("ExtendedAttributes");
        foreignAttrDoc.appendChild(customAttrRoot);
        customAttrRoot.setAttribute("xmlns", "http://www.wfmc.org/2004/XPDL2.0alpha");
        customAttrRoot.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2004/XPDL2.0alpha");
        customAttrRoot.setAttribute("xmlns:ibpm", "http://belnonex.com/ibpm1");

        Element extAttrs = DOMUtils.getChild(ele1, "ExtendedAttributes");
        if (extAttrs != null) {
            Enumeration enumeas = DOMUtils.getChildElements(extAttrs);
            while (enumeas.hasMoreElements()) {
                Element ele3 = (Element) enumeas.nextElement();
                if (DOMUtils.getTagName(ele3) != null && DOMUtils.getTagName(ele3).equals("ExtendedAttribute")) {
                    String attrName = ele3.getAttribute("Name");

                    if (attrName.equals("StartPoint")) {
                        // These attributes are used only when no connector geometry was read. Both
                        // XPos and xpos spellings are accepted, and a non-numeric value throws
                        // NumberFormatException.
                        if (!coordsImported) {
                            Element startPoint = DOMUtils.getRequiredChild(ele3, "StartPoint");
                            if (checkAttribute(startPoint, "XPos", false)) {
                                ards.posX1 = new Short(startPoint.getAttribute("XPos"));
                            } else {
                                ards.posX1 = new Short(startPoint.getAttribute("xpos"));
                            }
                            if (checkAttribute(startPoint, "YPos", false)) {
                                ards.posY1 = new Short(startPoint.getAttribute("YPos"));
                            } else {
                                ards.posY1 = new Short(startPoint.getAttribute("ypos"));
                            }
                        }

                    } else if (attrName.equals("EndPoint")) {
                        if (!coordsImported) {
                            Element endPoint = DOMUtils.getRequiredChild(ele3, "EndPoint");
                            if (checkAttribute(endPoint, "XPos", false)) {
                                ards.posX2 = new Short(endPoint.getAttribute("XPos"));
                            } else {
                                ards.posX2 = new Short(endPoint.getAttribute("xpos"));
                            }
                            if (checkAttribute(endPoint, "YPos", false)) {
                                ards.posY2 = new Short(endPoint.getAttribute("YPos"));
                            } else {
                                ards.posY2 = new Short(endPoint.getAttribute("ypos"));
                            }
                        }

                    } else if (attrName.equals("ViewerScript")) {
                        if (!coordsImported) {
                            Element ele4 = DOMUtils.getChild(ele3, "ViewerScript");
                            if (ele4 != null) {
                                ards.viewerScript = ele4.getAttribute("Value");
                            }
                        }
                    } else {
                        duplicateElement(foreignAttrDoc, ele3, customAttrRoot);
                    }
                }
            }
        }

        ards.extendedAttributes = DOMUtils.convertDomToString(foreignAttrDoc);

        Log.println(2, "XPDLConverter: parseArrow(): Completed");

        return ards;
    }

    /**
     * Parse activities to create activity definition structure list
     * @param pds process definition structure
     * @param ele an XPDL activities element to be parsed
     */
    private void parseActivities(ProcessDefinitionStruct pds, Element ele, String[][] dmsPathMappings, String actSetId) throws Exception {

        // Parses the Activity children of ele and appends the resulting structs. actSetId is the
        // id of the enclosing ActivitySet, or null at top level. Intermediate events that are not
        // delay or trigger nodes are not activities of their own: in foreign files they are folded
        // into their target activity, and in files from this exporter they are skipped.
        Enumeration sElements = DOMUtils.getChildElements(ele);
        while (sElements.hasMoreElements()) {
            Element ele1 = (Element) sElements.nextElement();

            if (DOMUtils.getTagName(ele1) == null || !DOMUtils.getTagName(ele1).equals("Activity"))
                continue;


            boolean isDelayOrTriggerNode = false;
            // If the node is a Delay Node / Event Trigger Node, then the isDelayOrTriggerNode value of parseActivity()
            // should be set to true.

            Element extAtts = DOMUtils.getChild(ele1, "ExtendedAttributes");
            if (extAtts != null) {
                Enumeration extAttEnum = DOMUtils.getChildElements(extAtts);
                Element extAttEle;
                String name;
                while (extAttEnum.hasMoreElements()) {
                    extAttEle = (Element) extAttEnum.nextElement();
                    name = extAttEle.getAttribute("Name");
                    // Only the first NodeType attribute is inspected. Types 8 and 12 mark an
                    // intermediate event that must be parsed as an ordinary node.
                    if (name.equals("NodeType")) {
                        String nodeType = extAttEle.getAttribute("Value");
                        if (nodeType.equals("8") || nodeType.equals("12")) {
                            isDelayOrTriggerNode = true;
                        }
                        break;
                    }
                }
            }

            Element event = DOMUtils.getChild(ele1, "Event");
            if (event != null) {
                Element intermediate = DOMUtils.getChild(event, "IntermediateEvent");
                // Files from this exporter hold these events only as copies written by
                // makeIntermediateEvents. The event data is taken to be already carried by the
                // target activity, so nothing is parsed for them.
                if (intermediate != null && !isDelayOrTriggerNode) {
                    if (!isCreatedWithIBPM) {
                        parseIntermediateEventAcitivity(ele1, intermediate, dmsPathMappings);
                    }
                } else {
                    actDefStructVect.addElement(parseActivity(ele1, dmsPathMappings, isDelayOrTriggerNode, actSetId));
                }
            } else {
                actDefStructVect.addElement(parseActivity(ele1, dmsPathMappings, isDelayOrTriggerNode, actSetId));
            }
        }
    }

    /**
     * Folds a foreign intermediate event into the activity named by its Target. If the target is
     * already parsed, timers and triggers are built now and the event's outgoing arrows are moved
     * to the target. Otherwise the event waits in intermediateEventsMap, keyed by the Target text,
     * until parseActivity reaches that activity. An event without Target is parsed as an ordinary
     * activity.
     */
    private void parseIntermediateEventAcitivity(Element activityEle, Element ieElement, String[][] dmsPathMappings) throws Exception {

        long ieActId = getId(activityEle.getAttribute("Id"));
        if (ieElement.hasAttribute("Target")) {
            String target = ieElement.getAttribute("Target");
            long targetAsLong = getId(target);


            boolean targetAlreadyParsed = false;
            for (int i = 0; i < actDefStructVect.size(); i++) {
                ActivityDefinitionStruct actDef = (ActivityDefinitionStruct)actDefStructVect.get(i);
                if (targetAsLong == actDef.activityDefinitionId) {
                    targetAlreadyParsed = true;
                    buildIntermediateEvent(actDef, activityEle);
                    break;
                }
            }
            // This must run after buildIntermediateEvent, because buildTimerFromIntermediateEvent
            // finds the event's outgoing arrows by their original source id. Arrows are redirected
            // here only when the target was found; otherwise parseActivity redirects them later.
            for (int i = 0; targetAlreadyParsed && i < arrDefStructVect.size(); i++) {
                ArrowDefinitionStruct arrDef = (ArrowDefinitionStruct)arrDefStructVect.get(i);
                if (ieActId == arrDef.srcActivityDefinitionId) {
                    arrDef.srcActivityDefinitionId = targetAsLong;
                }
            }


            // The map is keyed by the original Target text, which parseActivity looks up with the
            // original Id of each activity it parses.
            if (!targetAlreadyParsed) {
                List ieElementList = null;
                if (intermediateEventsMap.containsKey(target)) {
                    ieElementList = (ArrayList)intermediateEventsMap.get(target);
                }
                if (ieElementList == null) {
                    ieElementList = new ArrayList();
                }
                ieElementList.add(activityEle);
                intermediateEventsMap.put(target, ieElementList);
            }
        } else {
            actDefStructVect.addElement(parseActivity(activityEle, dmsPathMappings, false, null));

        }
    }

    /**
     * Return the text value of the named child, or defValue if there is no such child
     */
    private static String getChildText(Element ele, String name, String defValue) {
        // Returns the text of the first child called name, or defValue when there is no such
        // child. A present but empty child yields its empty text, not defValue.
        Element child = DOMUtils.getChild(ele, name);
        if (child == null)
            return defValue;
        return DOMUtils.textValueOf(child, false);
    }


    /**
     * Dispatches on the event's Trigger. Timer builds timers, Message builds a trigger, and
     * Multiple builds both. Whether the target already has triggers or timers is checked first, in
     * the parsed activities, and prevents duplicates.
     */
    private void buildIntermediateEvent(ActivityDefinitionStruct actDef, Element ieActEle) throws Exception {

        String ieType = getIntermediateEventType(ieActEle);
        long targetActivityId = getId(getIntermediateEventTarget(ieActEle));


        boolean triggerDefinitionPresent = false;
        boolean timerDefinitionPresent = false;


        //Check if trigger or timer definitions are associated with the target activity already
        for (int i = 0; i < actDefStructVect.size(); i++) {
            // The check runs over the parsed activities by id, so it sees the target only once it
            // is in actDefStructVect. A target that is still being parsed is not found here.
            ActivityDefinitionStruct actDefTemp = (ActivityDefinitionStruct)actDefStructVect.get(i);
            if (actDefTemp.activityDefinitionId == targetActivityId) {
                if (actDefTemp.triggerDefinitions != null && actDefTemp.triggerDefinitions.length > 0) {
                    triggerDefinitionPresent = true;
                }
                if (actDefTemp.timerDefinitions != null && actDefTemp.timerDefinitions.length > 0) {
                    timerDefinitionPresent = true;
                }
            }
        }


        Element EAEle = getNamedChildElement(ieActEle, "ExtendedAttributes");
        // A blank or other Trigger value adds nothing.
        if (ieType != null && ieType.trim().length() > 0) {
            if ("Timer".equals(ieType)) {
                buildTimerFromIntermediateEvent(actDef, ieActEle, ieActEle.getAttribute("Name"), EAEle, timerDefinitionPresent);
            } else if ("Message".equals(ieType)) {
                buildTriggerFromIntermediateEvent(actDef, ieActEle.getAttribute("Name"), EAEle, triggerDefinitionPresent);
            } else if ("Multiple".equals(ieType)) {
                buildTimerFromIntermediateEvent(actDef, ieActEle, ieActEle.getAttribute("Name"), EAEle, timerDefinitionPresent);
                buildTriggerFromIntermediateEvent(actDef, ieActEle.getAttribute("Name"), EAEle, triggerDefinitionPresent);
            }
        }



    }

    /**
     * For each arrow leaving the event, the arrow's source moves to the target activity. A timer
     * is built for that arrow unless the event already defines one for its label. Each new timer
     * fires on a generated time UDA and runs a generated action set that makes the arrow's choice.
     * New timers come before existing ones. When the target already has timers nothing is built or
     * redirected here; the callers redirect the arrows afterwards.
     */
    private void buildTimerFromIntermediateEvent(ActivityDefinitionStruct ads, Element ieActEle, String name, Element EAEle, boolean timerDefinitionPresent) throws Exception {

        Vector timerDefVect = new Vector();

        //Check if any timer is already defined for the activity. If found, don't create any timer object
        if (!timerDefinitionPresent) {
            for (int i = 0; i < arrDefStructVect.size(); i++) {
                ArrowDefinitionStruct arrDefStruct = (ArrowDefinitionStruct)arrDefStructVect.get(i);
                // The event id is mapped through getId for every arrow, and this returns the same
                // number each time for the same Id string.
                if (arrDefStruct.srcActivityDefinitionId == getId(ieActEle.getAttribute("Id"))) {
                    //This arrow starts at the intermediate event; move its source to the target activity
                    arrDefStruct.srcActivityDefinitionId = ads.activityDefinitionId;

                    //check if a timer has already been defined for this arrow
                    if (timerExistsForIntermediateEvent(EAEle, arrDefStruct.label)) {
                        continue;
                    }

                    //Create uda
                    String timeUdaName = getUniqueUDANameForTimer("time");
                    String timeUdaValue = String.valueOf(SystemClock.currentTimeMillis());
                    timerDataSetDefVect.add(getTimerDataSetDefinitionElement(timeUdaName, timeUdaValue));
                    udaNameValueTable.put(timeUdaName, timeUdaValue);


                    String jaSetUdaName = getUniqueUDANameForTimer("actionset");
                    String jaSetUdaValue = getMakeChoiceActionXML(arrDefStruct.label);
                    timerDataSetDefVect.add(getTimerDataSetDefinitionElement(jaSetUdaName, jaSetUdaValue));
                    udaNameValueTable.put(jaSetUdaName, jaSetUdaValue);

                    //Create activity timer definition struct
                    ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
                    // Temporary ids from currentId; changeIds replaces every activity timer id
                    // with one from the proxy.
                    atds.timerDefinitionId = currentId;
                    currentId++;
                    atds.activityDefinitionId = ads.activityDefinitionId;
                    atds.label = name; // Name of the timer

                    // Time type 1 with the time UDA's name as the time field; the one task runs
                    // the JavaActionSet stored in the action-set UDA.
                    TimerTimeSpec timeSpec = new TimerTimeSpec(timeUdaName, 1, "");
                    TimerTaskSpec[] taskSpecs = new TimerTaskSpec[1];
                    ExecuteJavaActionSetTimerTaskSpec taskSpec = new ExecuteJavaActionSetTimerTaskSpec();
                    taskSpec.javaActionSetField = jaSetUdaName;
                    taskSpecs[0] = taskSpec;

                    ActivityTimer actTimer = new ActivityTimer(timeSpec, taskSpecs);

                    atds.timerData = ActivityTimer.convertATToXML(actTimer);

                    //Add Timer object to activity
                    timerDefVect.add(atds);
                }
            }
        }
        // Timers are replaced only when at least one was created, so an event whose arrows all
        // have timers already leaves the array alone.
        if (timerDefVect.size() > 0) {
            //Add new timer objects to the activity timer definition array of activity definition struct
            if (ads.timerDefinitions != null && ads.timerDefinitions.length > 0) {
                for (int i = 0; i < ads.timerDefinitions.length; i++) {
                    timerDefVect.add(ads.timerDefinitions[i]);
                }
            }
            ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[timerDefVect.size()];
            timerDefVect.copyInto(atdsArray);
            ads.timerDefinitions = atdsArray;
        }
    }

    /**
     * Timer UDAs are STRING fields. Their id comes from getUdaId, which also records the name so
     * getDataSetDefinitionArray can reconcile it.
     */
    private DataSetDefinitionElementStruct getTimerDataSetDefinitionElement(String udaName, String value) {
        DataSetDefinitionElementStruct dses = new DataSetDefinitionElementStruct();

        dses.name = udaName;
        dses.id = getUdaId(udaName);
        dses.type = 1;
        dses.value = value;

        return dses;
    }

    /**
     * Counts up from 1 until the name is unused. For example, "__atmr_test1_time" is taken first,
     * and "__atmr_test2_time" once the first is in udaNameValueTable. Each suffix counts on its
     * own, so the first arrow gets test1 for both time and actionset.
     */
    private String getUniqueUDANameForTimer(String suffix) {
        String uniqueName = "__atmr_test";
        int counter = 1;
        while (true) {
            String tempName = uniqueName + counter + "_" + suffix;
            if (!udaNameValueTable.containsKey(tempName)) {
                uniqueName = tempName;
                break;
            }
            counter++;
        }
        return uniqueName;
    }

    /**
     * Derives an id from the name with special characters removed. An empty result or one longer
     * than 32 characters is replaced by "uda" plus maxId, for example "uda1". Any id already used
     * as a name or id in udaNameIdTable is also replaced, incrementing until free. The name-to-id
     * pair is then recorded.
     */
    private String getUdaId(String udaName) {

        String id = StringSanitizer.removeSpecialCharacters(udaName);
        // If the sanitized id is empty or too long assign generated id
        if (id == null || id.length() == 0 || id.length() > 32) {
            id = "uda" + maxId;
            maxId++;
        }
        // If id is already in use assign generated id
        while (udaNameIdTable.containsValue(id) || udaNameIdTable.containsKey(id)) {
            id = "uda" + maxId;
            maxId++;
        }
        udaNameIdTable.put(udaName, id);
        return id;

    }

    /**
     * Builds a one-action JavaActionSet calling MakeChoiceAction. Its arguments are the quoted
     * arrow label, -1 and "sec", so a label Approve gives <E>"Approve"</E><E>-1</E><E>sec</E>. The
     * label is inserted as it is, without escaping.
     */
    private String getMakeChoiceActionXML(String arrowName) {

        String inputArgList = "<E>\"" + arrowName + "\"</E><E>-1</E><E>sec</E>";

        com.belnonex.iflow.model.workflow.JavaActionSet jaSet = WFObjectFactory.getJavaActionSet();
        JavaAction[] javaaction = jaSet.createJavaActions(1);
        javaaction[0].setActionName("MakeChoiceAction");
        javaaction[0].setClassName("com.belnonex.iflow.actions.IflowActions");
        javaaction[0].setEditorClassName("com.belnonex.iflow.gui.actioneditor.MakeChoiceAction");
        javaaction[0].setMethodName("makeChoiceAction(String,long,ServerEnactmentContext)");
        javaaction[0].setArgumentsUDANames(inputArgList);
        jaSet.setJavaActions(javaaction);
        return jaSet.toString();
    }

    /**
     * Collects the action-set XML of the UDAs named by the event's own timers and asks
     * BPMNEventChecker whether one of them already makes the choice for arrowName. Only the first
     * ExecuteJavaActionSetAction of each timer is looked at. Values are taken from
     * udaNameValueTable, which holds the data field initial values read before activities.
     */
    private boolean timerExistsForIntermediateEvent(Element EAEle, String arrowName) throws Exception {
        List actionSetXMLList = new ArrayList();

        Element timerEaEle = AsapUtils.searchForGrandChildWithAttributeValue(EAEle, "Name", "TimerDefSet");

        if (timerEaEle != null) {

            Element ibpmTimerDefSetEle = DOMUtils.getChild(timerEaEle,"TimerDefSet");
            Enumeration timerDefEnum = DOMUtils.getChildElements(ibpmTimerDefSetEle);


            while (timerDefEnum.hasMoreElements()) {
                Element timerDefEle = (Element)timerDefEnum.nextElement();
                if (timerDefEle != null) {
                    Element timerActEle = DOMUtils.getChild(timerDefEle, "TimerActions");
                    if (timerActEle != null) {
                        Element jaSetEle = DOMUtils.getChild(timerActEle, "ExecuteJavaActionSetAction");
                        if (jaSetEle != null) {
                            String udaName = jaSetEle.getAttribute("javaActionSet");
                            if (udaName != null && udaName.trim().length() > 0) {
                                actionSetXMLList.add(udaNameValueTable.get(udaName));
                            }
                        }
                    }
                }

            }
        }


        return BPMNEventChecker.isTimerIntermediateEventDefined(actionSetXMLList, arrowName);
    }

    private void buildTriggerFromIntermediateEvent(ActivityDefinitionStruct ads, String name, Element EAEle, boolean triggerDefinitionPresent) throws Exception {

        //Check if a trigger is already defined for the activity or the intermediate event. If found, don't create any trigger object
        Element triggerEaEle = AsapUtils.searchForGrandChildWithAttributeValue(EAEle, "Name", "TriggerDefSet");

        // A trigger is built only when neither the target nor the event already has one. It is a
        // single trigger with type 1 and state 1, named after the event, and it replaces the
        // target's (empty) trigger array.
        if (!triggerDefinitionPresent && triggerEaEle == null) {
            TriggerDefinitionStruct trgds = new TriggerDefinitionStruct();

            trgds.processDefinitionId = getId(origProcessId);
            trgds.activityDefinitionId = ads.activityDefinitionId;
            trgds.typeId = 1;
            trgds.state = 1;
            trgds.label = name; // Name of the trigger
            trgds.id = currentId;
            currentId++;

            //Add Trigger Object to activity
            TriggerDefinitionStruct[] actTriggerArray = new TriggerDefinitionStruct[1];
            actTriggerArray[0] = trgds;
            ads.triggerDefinitions = actTriggerArray;
        }
    }

	
	
	
		
	
	
	
	/**
	 * @param origActivityID
	 * @return true if message type intermediate event is available for given original activity id, if not false
	 */
	private boolean isMessageIntermediateEventAvailable(String origActivityID){

		// True when any event waiting for this activity has a Message or Multiple trigger. An
		// activity without waiting events gives false.
		boolean messageIEAvailable = false;
		List ieElementList = (List)intermediateEventsMap.get(origActivityID);
		if(ieElementList != null){
			for(int i=0; i<ieElementList.size(); i++){
				Element ieElement = (Element)ieElementList.get(i);
				String ieType = getIntermediateEventType(ieElement);
				if(ieType!=null && ieType.trim().length() >0 && ( "Message".equals(ieType)||"Multiple".equals(ieType)) ){
					messageIEAvailable = true;
					break;
				}
			}
		}
		
		return messageIEAvailable;
	}
	
	/**
	 * @param origActivityID
	 * @return true if timer type intermediate event is available for given original activity id, if not false
	 */
	private boolean isTimerIntermediateEventAvailable(String origActivityID){	

		// Same lookup as isMessageIntermediateEventAvailable, for Timer or Multiple triggers.
		boolean timerIEAvailable = false;
		List ieElementList = (List)intermediateEventsMap.get(origActivityID);
		if(ieElementList != null){
			for(int i=0; i<ieElementList.size(); i++){
				Element ieElement = (Element)ieElementList.get(i);
				String ieType = getIntermediateEventType(ieElement);
				if(ieType!=null && ieType.trim().length() >0 && ("Timer".equals(ieType)|| "Multiple".equals(ieType)) ){
					timerIEAvailable = true;
					break;					
				}
			}
		}
		
		return timerIEAvailable;
	}

	
	/**
	 * @param ieActEle
	 * @return returns intermediate event type ie 'Message' or 'Timer' etc
	 */
	private String getIntermediateEventType(Element ieActEle){
		// Returns the Trigger of Event/IntermediateEvent, or an empty string when the element,
		// Event or IntermediateEvent is missing.
		String ieType = "";
		if(ieActEle != null){
			Element eventEle = DOMUtils.getChild(ieActEle, "Event");
			if(eventEle != null){
				Element ieEle = DOMUtils.getChild(eventEle, "IntermediateEvent");
				if(ieEle != null){
					ieType = ieEle.getAttribute("Trigger");		
				}
			}
		}		
		return ieType;
	}
	
	/**
	 * @param ieActEle
	 * @return returns activity id of target activity
	 */
	private String getIntermediateEventTarget(Element ieActEle){
		// Returns the Target of Event/IntermediateEvent, or an empty string when any part is
		// missing. getId rejects the empty string with ModelException 30325.
		String taregtActivityId = "";
		if(ieActEle != null){
			Element eventEle = DOMUtils.getChild(ieActEle, "Event");
			if(eventEle != null){
				Element ieEle = DOMUtils.getChild(eventEle, "IntermediateEvent");
				if(ieEle != null){
					taregtActivityId = ieEle.getAttribute( "Target" );
				}
			}
		}
		return taregtActivityId;
	}
	
	
	/**
	 * Parses an activity definition and creates a proper 
	 * Activity definition structure from the XPDL XML element
	 */
	ActivityDefinitionStruct parseActivity(Element ele1, String[][] dmsPathMappings, boolean isDelayOrTriggerNode, String activitySetId) throws Exception
	{
		// Builds an activity from an Activity element. It sets the id, parent set, label, role,
		// priority and loop data, then walks the extended attributes, then attaches waiting
		// intermediate events, settles the node type, reads graphics and private data. Anything
		// other than an Activity element returns null. Unknown extended attributes are kept as
		// foreign attributes, and the activity's own artifacts and associations are added to them.
		Log.println(2, "XPDLConverter: parseActivity("+isDelayOrTriggerNode+"): Started");
	
		if(!DOMUtils.getTagName(ele1).equals("Activity"))
		{
			Log.println(2, "XPDLConverter: parseActivity(): Completed");
			return null;
		}
		
		// The foreign attributes of this activity collect in their own document. The namespace
		// declarations on its root let duplicateElement keep prefixes short.
		Document foreignAttrDoc = DOMUtils.createDocument();
		Element customAttrRoot = foreignAttrDoc.createElement("ExtendedAttributes");
		foreignAttrDoc.appendChild(customAttrRoot);
		customAttrRoot.setAttribute("xmlns", "http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:ibpm", "http://bpm-vendor.example/ibpm1");
		
		boolean fromGraphicalNode = false;
		ActivityDefinitionStruct ads;		
		Element ele3, ele4, ele5;
		boolean coordsImported = false; // no Coordinates specified as extended attribute
				
		ads = new ActivityDefinitionStruct();
		// Placeholder position for nodes without coordinates, cycling through a grid. With
		// actCount 1, 200 is added to x and 110 to y on top of 50 each, giving +250 and +160. With
		// actCount 2 it is +450 and +270. Coordinates found later replace these values.
		ads.posX += 50 + (actCount % 3 ) * 200;
		ads.posY += 50 + (actCount % 4 ) * 110;
		actCount++;
		
		String origActivityID = ele1.getAttribute( "Id" );			
		ads.activityDefinitionId = getId(origActivityID);
		// Members of an ActivitySet get the activity id of the BlockActivity that refers to the
		// set as their parent.
		if(activitySetId != null){
			Object parentActIdObj = actSetMapping.get(activitySetId);
			if(parentActIdObj != null){
				ads.parentActDefId = ((Long)parentActIdObj).longValue();
			}
		}
		
		// An activity with a BlockActivity owns the set it names: BlockId in XPDL 1.0,
		// ActivitySetId in 2.x. Such a reference inside another set is rejected with
		// ModelException 30328.
		if( getNamedChildElement( ele1, "BlockActivity" ) != null){			
			String blockId = null;
			if(!isXPDL2){
				blockId = getNamedChildElement( ele1, "BlockActivity" ).getAttribute("BlockId");
			}else{
				blockId = getNamedChildElement( ele1, "BlockActivity" ).getAttribute("ActivitySetId");
			}
			if(blockId != null){
				if(ads.parentActDefId != -1L){// the activity marked as a activityset refernce is in a activity set
					throw new ModelException(30328);
				}
				actSetMapping.put(blockId , new Long(ads.activityDefinitionId));
			}
		}
			
		String activityName = ele1.getAttribute("Name");
		if( activityName == null || activityName.length() == 0)
		{
			ads.label = "Activity_" + ads.activityDefinitionId;
		}
		else
		{
			ads.label = activityName;  
		}
			
		// A missing Description becomes an empty string.
		ads.description = getChildText( ele1, "Description", "");
		// get the role
		Element performers = getNamedChildElement(ele1, "Performers");
		// Without Performers the direct Performer text is the role, or an empty string. With
		// Performers only the first child element is used.
		if( performers == null){
			String role = getChildText(ele1, "Performer", "");
			ads.role = role;
		}else{// only the first nested performer is used as the role
			Enumeration performerEnum = DOMUtils.getChildElements(performers);
			if(performerEnum != null && performerEnum.hasMoreElements()){
				Element performer = (Element) performerEnum.nextElement();
				if(performer != null){
					String role = DOMUtils.textValueOf(performer, true);
					ads.role = role;						
				}
			}
		}
			
		// Priorities below -1 and non-numeric text keep the default.
		try
		{
			int priority = Integer.parseInt( getChildText( ele1, "Priority", "" ) );
			if( priority >= -1 )
			{
				ads.priority = priority;
			}
		}
		catch( NumberFormatException nfe )
		{ 
			// leave at default value when nothing or a too small value is specified
		}
			
		// get the Multi-Instance Iterator count UDA
		Element loopEle = getNamedChildElement( ele1, "Loop" );
		// A multi-instance loop gives the iterator count UDA. A standard loop gives the loop
		// condition and the raw LoopMaximum. An IteratorCountUDA or LoopInfo extended attribute
		// below can replace them.
		if( loopEle != null){
			Element loopMIEle = getNamedChildElement( loopEle, "LoopMultiInstance" );
			if(loopMIEle != null){
				ads.iteratorCountUda = loopMIEle.getAttribute( "MI_Condition" );
			}
		}
		
		if(loopEle != null){
			Element loopStdEle = getNamedChildElement( loopEle, "LoopStandard" );
			if(loopStdEle != null){					
				ads.loopCondition = loopStdEle.getAttribute( "LoopCondition" );
				ads.maxLoopCountScript = loopStdEle.getAttribute("LoopMaximum");
			}	
		}
			
		// getNamedChildElement returns null for a null parent, so a missing Implementation simply
		// means no SubFlow.
		Element impEle = getNamedChildElement( ele1, "Implementation" );
		Element subEle = getNamedChildElement( impEle, "SubFlow" );

		Element EAEle = getNamedChildElement(ele1, "ExtendedAttributes");

		String nodeTypeHint = null;

		boolean subProcessFound = false;
		// A SubFlow Name takes precedence over the ChildPlan extended attribute for the child plan
		// name.
		if(subEle != null && subEle.hasAttribute("Name")){						
			ads.subProcessDefinitionName = subEle.getAttribute("Name");
			subProcessFound = true;
		}
		if(EAEle != null){
			Enumeration enumeas = DOMUtils.getChildElements(EAEle);
			while(enumeas.hasMoreElements()){
				ele3 = (Element)enumeas.nextElement();

				if (DOMUtils.getTagName(ele3) != null && DOMUtils.getTagName(ele3).equals("ExtendedAttribute")){
					//now with branching for the different subtags
					String attrName = ele3.getAttribute("Name");
					// XPDL 1.0 size, written by makeActivity, as decimal text, for example "102.0"
					// becomes 102. NodeGraphicsInfos read later can replace it.
					if(attrName.equals("NodeSize")){
						Element nodeSizeEle = getNamedChildElement(ele3, "ibpm:NodeSize");
						String width = nodeSizeEle.getAttribute("Width");
						if(width != null && width.length() != 0) ads.width = new Double(width).intValue();
						String height = nodeSizeEle.getAttribute("Height");
						if(height != null && height.length() != 0) ads.height = new Double(height).intValue();
					}else if(attrName.equals("IteratorCountUDA")){
						ads.iteratorCountUda = ele3.getAttribute("Value");
					}else if(attrName.equals("LoopInfo")){
						Element loopInfoEle = getNamedChildElement(ele3, "ibpm:LoopInfo");
						String loopCondition = loopInfoEle.getAttribute("LoopCondition");
						if(loopCondition!=null && loopCondition.trim().length()>0){
							ads.loopCondition = loopCondition;
						}
						ads.maxLoopCountScript = loopInfoEle.getAttribute("MaxCount");
						try{
							ads.loopErrorHandlingOption = Integer.parseInt(loopInfoEle.getAttribute("ErrorHandlingOption"));
						}catch(NumberFormatException nfe){ 
							// leave at default value when nothing or a too small value is specified							
						}
						try{
							ads.loopCountBehavior = Integer.parseInt( loopInfoEle.getAttribute( "CountBehavior" ));
						}catch(NumberFormatException nfe){
							//leave with default value
						}						
					}else if(attrName.equals("NodeType")){
						// The node type is determined as soon as NodeType is seen, because the
						// ErrorJavaActionSet branch below depends on it. determineNodeType runs
						// again after the loop for activities without NodeType.
						nodeTypeHint = ele3.getAttribute("Value");
						determineNodeType(ele1, ads, nodeTypeHint);		
					}else if(attrName.equals("InTransaction")){
						ads.inTxn = parseAttributeBool(ele3, "Value");						
					}else if(attrName.equals("ExpandGroups")){
						// The flag setters receive the negation of the parsed attribute, as the
						// ActivityFlags setters are used throughout this file.
						ads.flags = ActivityFlags.setForExpandGroups(ads.flags, !parseAttributeBool(ele3, "Value"));							
					}else if(attrName.equals("RecallDisabled")){
						ads.flags = ActivityFlags.setRecallDisabled(ads.flags, !parseAttributeBool(ele3, "Value"));							
					}else if(attrName.equals("EnableFutureWorkItems")){
						ads.flags = ActivityFlags.setForFutureWorkItems(ads.flags, !parseAttributeBool(ele3, "Value"));							
					}else if(attrName.equalsIgnoreCase("customNodeType")){
						String custNodeType = ele3.getAttribute("Value");
						if(custNodeType != null && custNodeType.length() != 0){
							ads.customNodeType = custNodeType;
						}else {
							ads.customNodeType = null;
						}
					}else if(attrName.equals("ChildPlanId")){
						long id = new Long(ele3.getAttribute("Value")).longValue();
						ads.subProcessDefinitionId = id;
					}else if(attrName.equals("ChildPlan")){
						if(!subProcessFound){
							ads.subProcessDefinitionName = ele3.getAttribute("Value");
							if(ads.subProcessDefinitionName == null) ads.subProcessDefinitionName = "";
						}
					}else if(attrName.equals("subProcessDefinitionURI")){
						String name = ele3.getAttribute("Value");
						if(name == null) name = "";
						ads.subProcessDefinitionURI = name;
					}else if(!coordsImported && (attrName.equals("Coordinates") || attrName.equals("Cordinates"))){ // just being lenient
						if(!fromGraphicalNode){
							Enumeration enumc = DOMUtils.getChildElements(ele3);
							while(enumc.hasMoreElements()){
								ele4 = (Element)enumc.nextElement();
								if (DOMUtils.getTagName(ele4) != null && (DOMUtils.getTagName(ele4).equals("Coordinates") || DOMUtils.getTagName(ele4).equals("Cordinates"))){						
									if(checkAttribute(ele4,"XPos",false))
									{
										ads.posX = new Short(ele4.getAttribute("XPos")).shortValue();
									}
									else
									{
										ads.posX = new Short(ele4.getAttribute("xpos")).shortValue();
									}
					
									if(checkAttribute(ele4,"YPos",false))
									{
										ads.posY = new Short(ele4.getAttribute("YPos")).shortValue();
									}
									else
									{
										ads.posY = new Short(ele4.getAttribute("ypos")).shortValue();
									}
								}					 
							}
						}
					}
					else if(attrName.equals("TimerDefSet")){
						boolean parseTimer = true;
						if (parseTimer){
							Enumeration enumc = DOMUtils.getChildElements(ele3);
							while(enumc.hasMoreElements()){
								ele4 = (Element)enumc.nextElement();
								if (DOMUtils.getTagName(ele4) != null && DOMUtils.getTagName(ele4).equals("TimerDefSet")){
									parseActivityTimerDef(ads, ele4);	
								}
							}
						}	
					}
					else if(attrName.equals("FormsList")){
						Enumeration enumc = DOMUtils.getChildElements(ele3);
						while(enumc.hasMoreElements()){
				 
							ele4 = (Element)enumc.nextElement();
				 
							// Form paths are converted from universal to local with the path
							// mappings. The list is stored as UTF-8 XML in formPath.
							if (DOMUtils.getTagName(ele4) != null && DOMUtils.getTagName(ele4).equals("FormsList"))
							{
								FileListPD aflpd = new FileListPD();
								Enumeration fenum = DOMUtils.getChildElements(ele4);
								while(fenum.hasMoreElements())
								{
									Element fele = (Element) fenum.nextElement();
									if (DOMUtils.getTagName(fele) != null && DOMUtils.getTagName(fele).equals("Form"))
									{
										FileListElement afle = new FileListElement();

										afle.name = fele.getAttribute("name");
										String filePath = fele.getAttribute("path");
										filePath = UniversalPathConverter.universalToLocal(filePath, dmsPathMappings);
										afle.path = filePath;
										afle.type = fele.getAttribute("type");
										afle.additionalInfo = fele.getAttribute("additionalInfo");

										aflpd.addFileListElement(afle);
									}
								}
								ads.formPath = FileListPD.convertToXML(aflpd).getBytes("UTF-8");  
							}
						}	   		  
					}else if(attrName.equals("PrivateData")){
						// handled by parsePrivateData, not copied as a foreign attribute
					}else if (attrName.equals("TriggerDefSet")){
						boolean parseTrigger = true;
							
						// The trigger set tag is matched exactly as TRIGGERDEFSET.
						if (parseTrigger){
							Enumeration enumpd = DOMUtils.getChildElements(ele3);
							while(enumpd.hasMoreElements())
							{
								ele4 = (Element)enumpd.nextElement();
								if (DOMUtils.getTagName(ele4) != null && DOMUtils.getTagName(ele4).equals("TRIGGERDEFSET")){
									Vector actTriggers = new Vector();
									ProcessDefinition.getTriggerDefSetFromDomXML(ele4, actTriggers);							
									TriggerDefinitionStruct[] actTriggerArray = new TriggerDefinitionStruct[actTriggers.size()];
									actTriggers.copyInto(actTriggerArray);
									ads.triggerDefinitions = actTriggerArray;
								}
							}
						}						
					}else if (attrName.equals("PrologueScript")){
						ads.bodyScript = DOMUtils.getChildValue(ele3, "PrologueScript");					
					}else if (attrName.equals("RoleScript")){
						ads.roleScript = DOMUtils.getChildValue(ele3, "RoleScript");					
					}else if (attrName.equals("EpilogueScript")){
						ads.epilogueScript = DOMUtils.getChildValue(ele3, "EpilogueScript");						
					}else if (attrName.equals("PrologueJavaActionSet")){												
				
						Enumeration enumext = DOMUtils.getChildElements(ele3);
						while(enumext.hasMoreElements()){
							ele4 = (Element)enumext.nextElement();
							if (DOMUtils.getTagName(ele4) != null && DOMUtils.getTagName(ele4).equals("PrologueJavaActionSet")){
								Enumeration enumjas = DOMUtils.getChildElements(ele4);
								while(enumjas.hasMoreElements()){
									ele5 = (Element)enumjas.nextElement();
									if(DOMUtils.getTagName(ele5) != null && DOMUtils.getTagName(ele5).equals("JavaActionSet")){
										JavaActionSet jas = getJavaActionSetFromDomXML(ele5, dmsPathMappings);
										ads.bodyJavaActionSet= jas.toString();
									}
								}
							}
						}							
					}else if (attrName.equals("RoleJavaActionSet")){
						Enumeration enumext = DOMUtils.getChildElements(ele3);
						while(enumext.hasMoreElements()){
							ele4 = (Element)enumext.nextElement();
							if (DOMUtils.getTagName(ele4) != null && DOMUtils.getTagName(ele4).equals("RoleJavaActionSet")){
								Enumeration enumjas = DOMUtils.getChildElements(ele4);
								while(enumjas.hasMoreElements()){
									ele5 = (Element)enumjas.nextElement();
									if(DOMUtils.getTagName(ele5) != null && DOMUtils.getTagName(ele5).equals("JavaActionSet")){
										JavaActionSet jas = getJavaActionSetFromDomXML(ele5, dmsPathMappings);
										ads.roleJavaActionSet = jas.toString();
									}
								}
							}
						}														
					}else if (attrName.equals("EpilogueJavaActionSet")){						
						Enumeration enumext = DOMUtils.getChildElements(ele3);
						while(enumext.hasMoreElements()){
							ele4 = (Element)enumext.nextElement();
							if (DOMUtils.getTagName(ele4) != null && DOMUtils.getTagName(ele4).equals("EpilogueJavaActionSet")){
								Enumeration enumjas = DOMUtils.getChildElements(ele4);
								while(enumjas.hasMoreElements()){
									ele5 = (Element)enumjas.nextElement();
									if(DOMUtils.getTagName(ele5) != null && DOMUtils.getTagName(ele5).equals("JavaActionSet")){
										JavaActionSet jas = getJavaActionSetFromDomXML(ele5, dmsPathMappings);
										ads.epilogueJavaActionSet = jas.toString();
									}
								}
							}
						}						
					}else if (attrName.equals("OnAbortJavaActionSet")){
						ads.onAbortJavaActionSet = extractJavaActionSet(ele3, "OnAbortJavaActionSet", dmsPathMappings);
					}else if (attrName.equals("OnResumeJavaActionSet")){
						ads.onResumeJavaActionSet = extractJavaActionSet(ele3, "OnResumeJavaActionSet", dmsPathMappings);
					}else if (attrName.equals("OnSuspendJavaActionSet")){
						ads.onSuspendJavaActionSet = extractJavaActionSet(ele3, "OnSuspendJavaActionSet", dmsPathMappings);
					}else if (attrName.equals("ErrorJavaActionSet")){
						// The error action set is kept only for type 11, so its value is ignored
						// unless NodeType earlier in the same list has set that type.
						if(ads.activityTypeId == 11L){ //Treating Extended attribute as only as Error Node JAS, if activity is Error event node
							ads.errorJavaActionSet = extractJavaActionSet(ele3, "ErrorJavaActionSet", dmsPathMappings);
						}
					}else if (attrName.equals("TimerDefSet")){
						parseActivityTimerDef(ads, ele3);
					}else if (attrName.equals("Artifacts") || attrName.equals("Associations")){
						// not copied as foreign attributes
					}else{
						duplicateElement(foreignAttrDoc, ele3, customAttrRoot);
					}
				}
			}
			
			// For older files from this exporter, the activity's own artifacts and associations
			// come from its extended attributes, through the same parsers as the package-level
			// tags.
			if( !readStandardTag ){
				Element artifactEAEle = AsapUtils.searchForGrandChildWithAttributeValue(EAEle, "Name", "Artifacts");
				if( artifactEAEle != null ){
					Element artifacts = DOMUtils.getChild( artifactEAEle, "Artifacts" );
					parseArtifacts( artifacts );
				}

				Element associationEAEle = AsapUtils.searchForGrandChildWithAttributeValue(EAEle, "Name", "Associations");
				if( associationEAEle != null ){
					Element associations = DOMUtils.getChild( associationEAEle, "Associations" );
						parseAssociations( associations );
				}
			}

			// Artifacts and associations attached to this activity's temporary id are moved into
			// its foreign attributes. changeIds later rewrites the id inside them.
			copyNodeLevelAssociationsAndArtifacts(ads.activityDefinitionId, foreignAttrDoc, customAttrRoot);

			ads.extendedAttributes = DOMUtils.convertDomToString(foreignAttrDoc);

		}
		
		// Foreign intermediate events that arrived before this activity are applied now. Their
		// outgoing arrows are moved here because the target had not been parsed when the events
		// were read.
		if(!isCreatedWithIBPM){
			List ieElementList = (List)intermediateEventsMap.get(origActivityID);
			if(ieElementList != null){
				for(int i=0; i<ieElementList.size(); i++){
					Element ieActEle = (Element)ieElementList.get(i);
					buildIntermediateEvent(ads,ieActEle);
					long ieActId = getId(ieActEle.getAttribute("Id"));
					for (int j = 0; j < arrDefStructVect.size(); j++) {
						ArrowDefinitionStruct arrDef = (ArrowDefinitionStruct)arrDefStructVect.get(j);
						if (ieActId == arrDef.srcActivityDefinitionId) {
							arrDef.srcActivityDefinitionId = ads.activityDefinitionId;
						}
					}
				}
			}
		}
					
		// the node type is determined before the private data is built
		determineNodeType(ele1, ads, nodeTypeHint);
		
		// Graphics info comes after the extended attributes, so its position and size replace any
		// from Coordinates or NodeSize.
		Element nodeGraphicsEle = getNamedChildElement(ele1, "NodeGraphicsInfos");
		if(nodeGraphicsEle != null){			
			parseNodeGraphicsInfo(nodeGraphicsEle, ads);
		}

		// Private data is read only after the type is final, because subflow mappings are stored
		// differently for types 7 and 11 and for the rest.
		parsePrivateData(ads, EAEle);

		// without private data, exclusive gateways get their conditional split data
		if (ads.privateData == null){
			// An exclusive gateway without PrivateData builds its branches from the outgoing
			// arrows' conditions. Other gateway types get nothing here.
			Element routeEle = getNamedChildElement(ele1, "Route");
			if(routeEle != null){
				String gatewayType = routeEle.getAttribute("GatewayType");
				// Currently for AND gateway branching data is not being set
				if(gatewayType.equals("XOR") || gatewayType.equals("Exclusive")){
					parseCondSplitData(ads, EAEle);
				}
			}
		}

		// Every activity must leave with non-null private data. When none of the steps above
		// produced any, the import fails with ProgramLogicError.
		if (ads.privateData == null){
			throw new ProgramLogicError("Private Data Construction Error: " +
										"parsePrivateData is never supposed " +
										"to return a null.");
		}

		if(ads.activityTypeId == 1 && ads.label == null){
			ads.label = "EXIT";
		}
		Log.println(2, "XPDLConverter: parseActivity(): Completed");
		return ads;
	}


	/**
	 * Adds Associations and Artifacts extended attributes to an activity's foreign attributes,
	 * always both and possibly empty. Every association filed under this activity id is moved in.
	 * Each association's artifact is looked up first by Source, then by Target.
	 */
	private void copyNodeLevelAssociationsAndArtifacts(long actDefId, Document foreignAttrDoc, Element customAttrRoot) throws Exception {
		// Associations with source or target equal to actDefId.
		// add mapped ExtendedAttributes with custom attributes for corresponding source and target artifacts
		// of corresponding imported model. duplicate imported artefact in custom attributes
		// create Element node in custom Extended Attribute root
		Element assExtAttEle = DOMUtils.createChildElement(foreignAttrDoc, customAttrRoot, "ExtendedAttribute");
		assExtAttEle.setAttribute("Name", "Associations");
		Element associationsEle = DOMUtils.createChildElement(foreignAttrDoc, assExtAttEle, "ibpm:Associations");

		// create Element node in custom Extended Attribute root
		Element artExtAttEle = DOMUtils.createChildElement(foreignAttrDoc, customAttrRoot, "ExtendedAttribute");
		artExtAttEle.setAttribute("Name", "Artifacts");
		Element artifactsEle = DOMUtils.createChildElement(foreignAttrDoc, artExtAttEle, "ibpm:Artifacts");

		if (nodeLevelAssociationsMap.containsKey(new Long(actDefId))) {
			// process associations by appending value of associations and deleting entry in nodeLevelAssociations
			ArrayList associationsList = (ArrayList) nodeLevelAssociationsMap.get(new Long(actDefId));
			while (!associationsList.isEmpty()) {
				Element associationEle = (Element) associationsList.get(0);
				// use the source if it is a known artifact, otherwise the target
				String artifactId = associationEle.getAttribute("Source");
				if (!nodeLevelArtifactsMap.containsKey(artifactId))
					artifactId = associationEle.getAttribute("Target");

				Element artifactEle = (Element) nodeLevelArtifactsMap.get(artifactId);

				// The artifact is copied once and then removed from the map, so a second
				// association to the same artifact copies only the association.
				if (artifactEle != null) {
					// each artifact is copied only once
					duplicateElement(foreignAttrDoc, artifactEle, artifactsEle);
					nodeLevelArtifactsMap.remove(artifactId);
				}

				duplicateElement(foreignAttrDoc, associationEle, associationsEle);
				associationsList.remove(0);
			}
			// The activity's list is removed once drained, so a later activity with the same id
			// cannot pick it up again.
			nodeLevelAssociationsMap.remove(new Long(actDefId));
		}
	}

	/**
	 * XPDL 2.x files have explicit Route and Event elements, which nodeIdentifier2 reads. XPDL 1.0
	 * files do not, so nodeIdentifier1 infers the type from arrows and transition restrictions.
	 */
	private void determineNodeType(Element actEle, ActivityDefinitionStruct ads, String nodeTypeHint) throws Exception {
		if (isXPDL2) {
			nodeIdentifier2(actEle, ads, nodeTypeHint);
		}
		else {
			nodeIdentifier1(actEle, ads, nodeTypeHint);
		}
	}

	/**
	 * Sets activityTypeId for an XPDL 1.0 activity. A non-empty NodeType wins. An Implementation
	 * SubFlow gives 9 for ASYNCHR, 11 when a subProcessDefinitionURI exists, and 7 otherwise. Any
	 * other Implementation gives 2. Otherwise the arrows decide, then transition restrictions,
	 * with 2 as the fallback.
	 */
	private void nodeIdentifier1(Element actEle, ActivityDefinitionStruct ads, String nodeTypeHint) throws Exception {
		// An explicit NodeType extended attribute takes precedence
		Element EAContainer = getNamedChildElement(actEle, "ExtendedAttributes");
		Element nodeTypeEA = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "NodeType");

		if (nodeTypeEA != null) {
			String nodeTypeStr = nodeTypeEA.getAttribute("Value");

			if (nodeTypeStr != null && nodeTypeStr.length() > 0) {
				long nodeType = Long.parseLong(nodeTypeStr);
				ads.activityTypeId = nodeType;
				return;
			}
		}

		//Check activity implementation - if the node is of the subflow type, ADS.activityType is subprocess
		Element implementationEle = getNamedChildElement(actEle, "Implementation");
		// A SubFlow's Execution other than ASYNCHR, including a missing one, is treated as
		// synchronous.
		if (implementationEle != null) {
			Element subFlowEle = getNamedChildElement(implementationEle, "SubFlow");
			if (subFlowEle != null) {
				String synchronicity = subFlowEle.getAttribute("Execution");
				if ("ASYNCHR".equals(synchronicity))
					ads.activityTypeId = 9L;
				else {
					Element remoteUriEle = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "subProcessDefinitionURI");
					if (remoteUriEle != null) {//remote
						String name = remoteUriEle.getAttribute("Value");
						if (name != null) {
							ads.subProcessDefinitionURI = name;
							ads.activityTypeId = 11L;
						}
						else {
							ads.activityTypeId = 7L;
						}
					}
					else {//no name, local
						ads.activityTypeId = 7L;
					}
				}

				return;
			}

			ads.activityTypeId = 2L;
			return;
		}

		//Now node identifier 1 operates on arrow definition list to conclude the type of the node.
		boolean hasInboundArrows = false;
		// Counts arrows into and out of this node in arrDefStructVect, so transitions must already
		// be parsed.
		int numInboundArrows = 0;
		boolean hasOutboundArrows = false;
		int numOutboundArrows = 0;
		boolean hasConditions = false;

		ArrowDefinitionStruct[] arrowsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
		arrDefStructVect.copyInto(arrowsArray);
		int i;
		for (i = 0; i < arrowsArray.length; i++) {
			if (arrowsArray[i].targetActivityDefinitionId == ads.activityDefinitionId) {
				hasInboundArrows = true;
				numInboundArrows++;
			}
		}

		ConditionSplitDPD csdpd = new ConditionSplitDPD();

		for (int k = 0; k < arrowsArray.length; k++) {
			if (arrowsArray[k].srcActivityDefinitionId == ads.activityDefinitionId) {
				hasOutboundArrows = true;
				numOutboundArrows++;

				String conditionspec = (String) conditions.get(new Long(arrowsArray[k].arrowDefinitionId));

				// Each conditional outgoing arrow becomes a branch marked isDefault. The operators
				// are tried in order ==, >=, >, <=, <, !=, so ">=" is found before ">" can match
				// part of it. For example, "amount >= 100" gives operand 5, value "100" and
				// attribute "amount". Text without an operator adds no branch.
				if (conditionspec != null) { // Node has conditional outbound arrows
					hasConditions = true;
					ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();
					csbi.arrowLabel = arrowsArray[k].label;
					csbi.isDefault = true;
					String comparision = null;
					int index = 0;

					if ((index = conditionspec.indexOf("==")) != -1) {
						csbi.comparisionOperandValue = 0;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf(">=")) != -1) {
						csbi.comparisionOperandValue = 5;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf(">")) != -1) {
						csbi.comparisionOperandValue = 4;
						comparision = (conditionspec.substring(index + 1)).trim();
					}
					else if ((index = conditionspec.indexOf("<=")) != -1) {
						csbi.comparisionOperandValue = 3;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf("<")) != -1) {
						csbi.comparisionOperandValue = 2;
						comparision = (conditionspec.substring(index + 1)).trim();
					}
					else if ((index = conditionspec.indexOf("!=")) != -1) {
						csbi.comparisionOperandValue = 1;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else {// Continue with the next arrow
						continue;
					}

					/*
					 * No trim here - a string value for the condition could
					 * start or end with white space
					 */
					csbi.comparisionValue = comparision.substring(0, comparision.length());
					String attr = (conditionspec.substring(0, index)).trim();
					csdpd.setConditionAttribute(attr);
					csdpd.addBranchInfo(csbi);
				}
			}
		}

		// Arrows only in means an end event (1) and arrows only out means a start event (0). These
		// tests come before conditions, so a start node with conditional arrows is still a start.
		if (hasInboundArrows && !hasOutboundArrows) {
			ads.activityTypeId = 1L;
			return;
		}
		else if (!hasInboundArrows && hasOutboundArrows) {
			ads.activityTypeId = 0L;
			return;
		}
		else if (hasConditions) {// Condition splitter or join which acts as splitter
			// A node with conditions becomes a condition split (5), and the branches built above
			// are stored as its private data. The condition attribute is the one from the last
			// parsed branch.
			ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");
			ads.activityTypeId = 5L;
			return;
		}

		//For the remaining types, check the transition restrictions - if any - for join and split info
		//Else, assign the default
		Element transRest = getNamedChildElement(actEle, "TransitionRestrictions");
		// Missing Join or Split defaults to XOR join and AND split. XOR join with AND split gives
		// 6, any AND join gives 4, any XOR split gives 5, and the rest fall to 2. A restriction
		// with no Join and no Split therefore yields 6.
		if (transRest != null) {
			Element tRest = getNamedChildElement(transRest, "TransitionRestriction");
			if (tRest != null) {
				//Assign default attributes for join and split if they are not present
				String joinType = null;
				String splitType = null;

				Element splitElement = getNamedChildElement(tRest, "Split");
				if (splitElement != null)
					splitType = splitElement.getAttribute("Type");

				Element joinElement = getNamedChildElement(tRest, "Join");
				if (joinElement != null)
					joinType = joinElement.getAttribute("Type");

				//Assign defaults
				if (joinType == null)
					joinType = "XOR";
				if (splitType == null)
					splitType = "AND";

				//See if it is a xor/join
				if (joinType.equals("XOR") && splitType.equals("AND")) {
					ads.activityTypeId = 6L;
					return;
				}
				if (joinType.equals("AND")) {
					ads.activityTypeId = 4L;
					return;
				}
				if (splitType.equals("XOR")) {
					ads.activityTypeId = 5L;
					return;
				}
			}
		}

		// Also reached when there are no transition restrictions at all, including isolated nodes
		// without arrows.
		ads.activityTypeId = 2L;
	}

	/**
	 * Sets activityTypeId for an XPDL 2.x activity. A non-empty NodeType wins, then an
	 * Implementation SubFlow as in nodeIdentifier1, then Route GatewayType, then Event kind. An
	 * Implementation without SubFlow goes straight to the default 2.
	 */
	private void nodeIdentifier2(Element actEle, ActivityDefinitionStruct ads, String nodeTypeHint) throws Exception {

		// An explicit NodeType extended attribute takes precedence
		Element EAContainer = getNamedChildElement(actEle, "ExtendedAttributes");
		Element nodeTypeEA = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "NodeType");

		if (nodeTypeEA != null) {
			String nodeTypeStr = nodeTypeEA.getAttribute("Value");

			if (nodeTypeStr != null && nodeTypeStr.length() > 0) {
				long nodeType = Long.parseLong(nodeTypeStr);
				ads.activityTypeId = nodeType;
				return;
			}
		}

		//Check activity implementation - if the node is of the subflow type, ADS.activityType is subprocess
		Element implementationEle = getNamedChildElement(actEle, "Implementation");
		if (implementationEle != null) {
			Element subFlowEle = getNamedChildElement(implementationEle, "SubFlow");
			if (subFlowEle != null) {
				String synchronicity = subFlowEle.getAttribute("Execution");
				if ("ASYNCHR".equals(synchronicity))
					ads.activityTypeId = 9L;
				else {
					Element remoteUriEle = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "subProcessDefinitionURI");
					if (remoteUriEle != null) {//remote
						String name = remoteUriEle.getAttribute("Value");
						if (name != null) {
							ads.subProcessDefinitionURI = name;
							ads.activityTypeId = 11L;
						}
						else {
							ads.activityTypeId = 7L;
						}
					}
					else {//no name, local
						ads.activityTypeId = 7L;
					}
				}

				return;
			}
		}
		else {
			//Now only three cases remain - the gateway, the event, or the default normal node type
			Element routeEle = getNamedChildElement(actEle, "Route");
			// AND or Parallel gives 4, OR or Inclusive gives 6, XOR or Exclusive gives 5. Any
			// other value, including an empty attribute, raises ModelException 30327.
			if (routeEle != null) {
				String gatewayType = routeEle.getAttribute("GatewayType");
				if (gatewayType == null) {
					throw new ModelException(30326);
				}
				if (gatewayType.equals("AND") || gatewayType.equals("Parallel")) {
					ads.activityTypeId = 4L;
				}
				else if (gatewayType.equals("OR") || gatewayType.equals("Inclusive")) {
					ads.activityTypeId = 6L;
				}
				else if (gatewayType.equals("XOR") || gatewayType.equals("Exclusive")) {
					ads.activityTypeId = 5L;
				}
				else
					throw new ModelException(30327, new String[] { gatewayType });
				return;
			}
			else {
				//Lastly, the Event inner node
				Element eventEle = getNamedChildElement(actEle, "Event");
				// A StartEvent gives 0 and an EndEvent gives 1, whatever their trigger.
				if (eventEle != null) {
					Element startEventEle = getNamedChildElement(eventEle, "StartEvent");
					if (startEventEle != null) {
						startEventEle.getAttribute("Trigger");
						ads.activityTypeId = 0L;
						return;
					}
					Element endEventEle = getNamedChildElement(eventEle, "EndEvent");
					if (endEventEle != null) {
						endEventEle.getAttribute("Trigger");

						//Whatever be the type, eventually it's a process termination node in BPM
						ads.activityTypeId = 1L;
						return;
					}

					Element intermediateEle = getNamedChildElement(eventEle, "IntermediateEvent");
					// An IntermediateEvent with Timer gives 8 and one with Message gives 12. Any
					// other trigger returns without changing activityTypeId.
					if (intermediateEle != null) {
						String ieType = intermediateEle.getAttribute("Trigger");
						if (ieType != null) {
							if ("Timer".equals(ieType)) {
								ads.activityTypeId = 8L;
							}
							else if ("Message".equals(ieType)) {
								ads.activityTypeId = 12L;
							}
						}
						return;
					}
				}
			}
		}

		//DEFAULT
		ads.activityTypeId = 2L;
	}

	/**
	 * Extracts node graphics information and sets the position and size. Coordinates written by older versions are
	 * taken as they are, others are converted to the upper left point.
	 */
	private void parseNodeGraphicsInfo(Element ngContainer, ActivityDefinitionStruct ads) throws Exception {
		// Coordinates written by engine versions that start with "8.0", or that start with "7.3"
		// and sort below "7.3 IF730101", are taken as they are. String comparison decides, so "7.3
		// IF730100" is taken as it is and "7.3 IF730200" is converted. All other files, including
		// foreign ones, are converted from the upper-left point with getOffsetPoint.
		boolean compensateForIncorrectCoordinates = false;
		if (ibpmVersion != null) {
			if (ibpmVersion.startsWith("7.3")) {
				if (ibpmVersion.compareTo("7.3 IF730101") < 0)
					compensateForIncorrectCoordinates = true;
			}
			else if (ibpmVersion.startsWith("8.0")) {
				compensateForIncorrectCoordinates = true;
			}
		}

		Element nodeGraphicsInfoEle = getNamedChildElement(ngContainer, "NodeGraphicsInfo");

		if (nodeGraphicsInfoEle == null)
			return;

		Element coordinatesElement = getNamedChildElement(nodeGraphicsInfoEle, "Coordinates");
		if (coordinatesElement == null)
			return;

		// Fractions are dropped: "91.6" becomes 91. A missing or non-numeric coordinate throws.
		Point pos = new Point();
		String xCoordinate = coordinatesElement.getAttribute("XCoordinate");
		pos.x = new Double(xCoordinate).shortValue();
		String yCoordinate = coordinatesElement.getAttribute("YCoordinate");
		pos.y = new Double(yCoordinate).shortValue();

		// BPM uses upper left position
		if (!compensateForIncorrectCoordinates)
			pos = UpperLeftPointConverter.getOffsetPoint(pos, ads);

		// The position is stored as short values.
		ads.posX = (short) pos.x;
		ads.posY = (short) pos.y;

		// Set the Width and Height of activity, if present.
		String width = nodeGraphicsInfoEle.getAttribute("Width");
		if (width != null && width.length() != 0) {
			ads.width = new Double(width).intValue();
		}

		String height = nodeGraphicsInfoEle.getAttribute("Height");
		if (height != null && height.length() != 0) {
			ads.height = new Double(height).intValue();
		}
	}

	/**
	 * Parses privateData condition split information
	 * 
	 * @param ads
	 *            Entry being filled up
	 * @param EAContainer
	 *            ExtendedAttributes node from the XPDL document under which to search for PrivateData
	 * @return true if any outgoing arrow has a condition
	 * @throws Exception
	 */
	private boolean parseCondSplitData(ActivityDefinitionStruct ads, Element EAContainer) throws Exception {
		// Builds condition split private data from the arrows leaving this activity. Every
		// outgoing arrow becomes a branch: conditional ones carry operator, value and attribute,
		// and unconditional ones carry only label and default flag. When PrivateData exists, the
		// branches are reordered by its CondSplitBranchInfo order. Returns whether any arrow had a
		// non-blank condition.
		boolean hasConditions = false;
		ArrowDefinitionStruct[] arrowsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
		arrDefStructVect.copyInto(arrowsArray);

		ConditionSplitDPD csdpd = new ConditionSplitDPD();
		for (int k = 0; k < arrowsArray.length; k++) {// process outgoing arrows

			if (arrowsArray[k].srcActivityDefinitionId == ads.activityDefinitionId) {

				Long longId = new Long(arrowsArray[k].arrowDefinitionId);
				String conditionspec = (String) conditions.get(longId);
				ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();
				csbi.arrowLabel = arrowsArray[k].label;
				// Labels are cut to 64 characters, as parseArrow does, so the labels still match
				// the arrows.
				if (csbi.arrowLabel != null && csbi.arrowLabel.length() > 64) {
					csbi.arrowLabel = csbi.arrowLabel.substring(0, 64);
				}
				// default condition handling
				csbi.isDefault = !(defaultConditions.get(longId) == null);

				// Operators are tried in the same order as in nodeIdentifier1. When none is found,
				// index stays -1, the value is empty and no attribute is set, but the branch is
				// still added.
				if (conditionspec != null && conditionspec.trim().length() >= 1) {

					hasConditions = true;
					String comparision = "";
					int index = 0;

					if ((index = conditionspec.indexOf("==")) != -1) {
						csbi.comparisionOperandValue = 0;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf(">=")) != -1) {
						csbi.comparisionOperandValue = 5;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf(">")) != -1) {
						csbi.comparisionOperandValue = 4;
						comparision = (conditionspec.substring(index + 1)).trim();
					}
					else if ((index = conditionspec.indexOf("<=")) != -1) {
						csbi.comparisionOperandValue = 3;
						comparision = (conditionspec.substring(index + 2)).trim();
					}
					else if ((index = conditionspec.indexOf("<")) != -1) {
						csbi.comparisionOperandValue = 2;
						comparision = (conditionspec.substring(index + 1)).trim();
					}
					else if ((index = conditionspec.indexOf("!=")) != -1) {
						csbi.comparisionOperandValue = 1;
						comparision = (conditionspec.substring(index + 2)).trim();
					}

					/*
					 * No trim here - a string value for the condition could
					 * start or end with white space
					 */
					csbi.comparisionValue = comparision.substring(0, comparision.length());

					String attr = "";
					if (index != -1) {
						attr = (conditionspec.substring(0, index)).trim();
						csdpd.setConditionAttribute(attr);
					}
					csdpd.addBranchInfo(csbi);
				}
				else {//Default
					csdpd.addBranchInfo(csbi);
				}
			}
		}

		//Read in real order
		if (hasConditions) {
			// The reordered list is used only when it holds exactly as many branches as were
			// built, so an ordering entry naming an unknown or missing label keeps the arrow
			// order. The PrivateData element must contain CondSplitPrivateData.
			Vector orderedBranchInfos;
			Element privDataEA = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "PrivateData");
			if (privDataEA != null) {
				Element privDataEle = getNamedChildElement(privDataEA, "PrivateData");

				if (privDataEle != null) {
					Element pdele = DOMUtils.getRequiredChild(privDataEle, "CondSplitPrivateData");
					if (pdele != null) {
						if (pdele.hasAttribute("conditionAttributeXPath")) {
							csdpd.setConditionAttributeXPath(pdele.getAttribute("conditionAttributeXPath"));
						}
						orderedBranchInfos = new Vector();
						Enumeration enumBranchInfo = DOMUtils.getChildElements(pdele);
						while (enumBranchInfo.hasMoreElements()) {
							Element branchInfoEle = (Element) enumBranchInfo.nextElement();
							if (branchInfoEle != null) {
								String arrowLabel = branchInfoEle.getAttribute("arrowLabel");
								ConditionSplitBranchInfo csbi = csdpd.getBranchInfo(arrowLabel);
								if (csbi != null) {
									orderedBranchInfos.add(csbi);
								}
							}
						}
						if (orderedBranchInfos.size() != csdpd.getAllBranchInfos().size()) {
							orderedBranchInfos = csdpd.getAllBranchInfos();
						}
						csdpd.setBranchInfos(orderedBranchInfos);
					}
				}
			}
		}

		// Private data is stored even without conditions, so parseActivity's null check passes for
		// every exclusive gateway that gets here.
		ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");
		return hasConditions;
	}



	/**
	 * <b>Description:</b><br/>
	 * Gets the activity private data for the activity
	 * passed in.
	 * @param ads The activity definition to have its privatedata set.
	 */
	private void parsePrivateData(ActivityDefinitionStruct ads, Element EAContainer) throws Exception {

		// Try to get the PrivateData extended attribute
		Element privDataEA = AsapUtils.searchForGrandChildWithAttributeValue(EAContainer, "Name", "PrivateData");
		// Reads CondSplitPrivateData, VotingPrivateData or DataMapping from the ibpm:PrivateData
		// attribute and stores them as the matching private data XML. Returns early, leaving
		// privateData unchanged, when the attribute or its PrivateData child is missing. If
		// neither holds known data, ProgramLogicError is raised.
		if (privDataEA == null) {
			// There is no private data 
			return;
		}

		Element privDataEle = getNamedChildElement(privDataEA, "PrivateData");
		if (privDataEle == null) {
			// No PrivateData child element
			return;
		}

		// When several known children exist, the last one wins, since each stores its result over
		// the previous one.
		Enumeration pdenum = DOMUtils.getChildElements(privDataEle);
		while (pdenum.hasMoreElements()) {
			Element pdele = (Element) pdenum.nextElement();
			if (DOMUtils.getTagName(pdele) == null) {
				continue;
			}

			if (DOMUtils.getTagName(pdele).equals("CondSplitPrivateData")) {
				ConditionSplitDPD csdpd = new ConditionSplitDPD();

				csdpd.setConditionAttribute(pdele.getAttribute("conditionAttribute"));
				if (pdele.hasAttribute("conditionAttributeXPath")) {
					csdpd.setConditionAttributeXPath(pdele.getAttribute("conditionAttributeXPath"));
				}

				Enumeration cenum = DOMUtils.getChildElements(pdele);
				while (cenum.hasMoreElements()) {
					Element cele = (Element) cenum.nextElement();
					if (DOMUtils.getTagName(cele) == null) {
						continue;
					}

					if (DOMUtils.getTagName(cele).equals("CondSplitBranchInfo")) {
						ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();

						csbi.isDefault = parseAttributeBool(cele, "isDefault");
						csbi.arrowLabel = cele.getAttribute("arrowLabel");
						// Make sure that the arrow labels are not more than 64 chars
						if(csbi.arrowLabel != null && csbi.arrowLabel.length() > 64)
							csbi.arrowLabel = csbi.arrowLabel.substring(0, 64);
						// The operand code must be an integer; a missing attribute throws
						// NumberFormatException.
						csbi.comparisionOperandValue = new Integer(cele.getAttribute("comparisionOperandValue"));
						csbi.comparisionValue = cele.getAttribute("comparisionValue");

						csdpd.addBranchInfo(csbi);
					}
				}

				// Save this private data away
				ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");
			}
			// The default choice and rule labels are cut to 64 characters, like arrow labels, so
			// they still name the arrows. Mode, type and threshold must be integers.
			if (DOMUtils.getTagName(pdele).equals("VotingPrivateData")) {

				VotingSpecDPD votingSpecDPD = new VotingSpecDPD();
				votingSpecDPD.setEvaluateRulesMode(new Integer(pdele.getAttribute("evaluateRulesMode")));
				String mDefaultChoice = pdele.getAttribute("defaultChoice");
				// Make sure that the default choice is not more than 64 chars
				if(mDefaultChoice != null && mDefaultChoice.length() > 64)
					mDefaultChoice = mDefaultChoice.substring(0, 64);
				votingSpecDPD.setDefaultChoice(mDefaultChoice);
				Enumeration vrenum = DOMUtils.getChildElements(pdele);
				while (vrenum.hasMoreElements()) {
					Element vrele = (Element) vrenum.nextElement();
					if (DOMUtils.getTagName(vrele) == null) {
						continue;
					}

					if (DOMUtils.getTagName(vrele).equals("VotingRule")) {
						VotingRuleDPD votingRuleDPD = new VotingRuleDPD();

						votingRuleDPD.arrowLabel = vrele.getAttribute("arrowLabel");
						// Make sure that the arrow labels are not more than 64 chars
						if(votingRuleDPD.arrowLabel != null && votingRuleDPD.arrowLabel.length() > 64)
							votingRuleDPD.arrowLabel = votingRuleDPD.arrowLabel.substring(0, 64);
						votingRuleDPD.type = new Integer(vrele.getAttribute("type"));
						votingRuleDPD.threshold = new Integer(vrele.getAttribute("threshold"));
						votingSpecDPD.addVotingRule(votingRuleDPD);
					}
				}
				// Save this private data away
				ads.privateData = VotingSpecDPD.convertToXML(votingSpecDPD).getBytes("UTF-8");
			}
			if (DOMUtils.getTagName(pdele).equals("DataMapping")) {
				DataMapping dm = new DataMapping();

				// Get each data mapping element
				Enumeration dmenum = DOMUtils.getChildElements(pdele);
				while (dmenum.hasMoreElements()) {
					Element dmeele = (Element) dmenum.nextElement();
					if (DOMUtils.getTagName(dmeele) == null) {
						continue;
					}

					if (DOMUtils.getTagName(dmeele).equals("DataMappingElement")) {
						DataMappingElement dme = new DataMappingElement();

						dme.sourceDataSetElementIdentifier = dmeele.getAttribute("sourceDataSetElementName");
						if (dmeele.hasAttribute("sourceDataSetElementXPath")) {
							dme.setXPathForSourceDataSetElement(dmeele.getAttribute("sourceDataSetElementXPath"));
						}

						dme.targetDataSetElementIdentifier = dmeele.getAttribute("targetDataSetElementName");
						if (dmeele.hasAttribute("targetDataSetElementXPath")) {
							dme.setXPathForTargetDataSetElement(dmeele.getAttribute("targetDataSetElementXPath"));
						}

						dme.fromSource = parseAttributeBool(dmeele, "fromSource");
						dme.fromTarget = parseAttributeBool(dmeele, "fromTarget");

						dm.addDataMappingElement(dme);
					}
				}
				// The same mapping is wrapped as SubProcessPD for types 7 and 11 and as
				// ChainedProcessPD otherwise. activityTypeId must therefore be final before this
				// runs.
				if (ads.activityTypeId == 7L || ads.activityTypeId == 11L) {
					// Embedded subflow - convert to SubProcessPD object

					SubProcessPD spdata = new SubProcessPD(dm);
					ads.privateData = SubProcessPD.convertToXML(spdata).getBytes("UTF-8");

				} else {
					// Chained subflow - convert to ChainedProcessPD object

					ChainedProcessPD cpdata = new ChainedProcessPD(dm);
					ads.privateData = ChainedProcessPD.convertToXML(cpdata).getBytes("UTF-8");

				}
			}
		}

		if (ads.privateData == null) {
			throw new ProgramLogicError("Private Data Construction Error: parsePrivateData is never supposed to return a null.");
		}

		// Check that the stored data mapping can be read back
		if (ads.activityTypeId == 7L || ads.activityTypeId == 11L) {
			// The stored subflow data is parsed once more, so malformed mappings fail here with
			// the activity rather than later.
			SubProcessPD sppd = null;
			sppd = SubProcessPD.convertFromXML(new String(ads.privateData, "UTF-8"));
			sppd.getDataMapping();
		} else if (ads.activityTypeId == 9L) {
			ChainedProcessPD cppd = null;
			cppd = ChainedProcessPD.convertFromXML(new String(ads.privateData, "UTF-8"));
			cppd.getDataMapping();
		}
	}
	/**
	 * <b>Description:</b><br/>
	 * Gets the activity timer definitions for the activity
	 * passed in.
	 * @param ads
	 * @param ele
	 */
	private void parseActivityTimerDef(ActivityDefinitionStruct ads, Element ele) throws Exception {
		//	Check if we have a Timerdef Set.
		if (ele == null) {
			// A null element leaves the timers alone. Otherwise timerDefinitions is replaced by
			// the TimerDef and DUEDATETIMERDEF children, which may be none.
			return;
		}

		// 	If we have TimerDef sets get all the TimerDef and associated TimerAction
		// 	and store the information. 
		Enumeration tdsenum = DOMUtils.getChildElements(ele);

		// ttsArray is declared outside the loop, so it keeps its value from one timer definition
		// to the next.
		TimerTaskSpec[] ttsArray = null;
		Vector timerDefVect = new Vector();
		// 	Convert all Timer defs to a Privatedata structure that iflow can process.
		while (tdsenum.hasMoreElements()) {
			Element tdele = (Element) tdsenum.nextElement();
			if (DOMUtils.getTagName(tdele) == null) {
				continue;
			}
			if (DOMUtils.getTagName(tdele).equals("TimerDef") || DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF")) {
				// 	Convert the attribute setup of the Timer Definition
				// 	to the ActivityTimerDefinitionStruct a iFlow data 
				// 	structure .
				ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
				// The original Id must be numeric. changeIds replaces it later with an id from the
				// proxy.
				atds.timerDefinitionId = new Long(tdele.getAttribute("Id"));
				atds.activityDefinitionId = ads.activityDefinitionId;
				if (DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF"))
					atds.isDueDate = true;

				Enumeration ttsenum = DOMUtils.getChildElements(tdele);
				while (ttsenum.hasMoreElements()) {
					Element tsele = (Element) ttsenum.nextElement();
					if (DOMUtils.getTagName(tsele) == null) {
						continue;
					}
					//	Convert & set the labels
					if (DOMUtils.getTagName(tsele).equals("Label")) {
						atds.label = DOMUtils.textValueOf(tsele, false);
					}

					//	Convert & set the description
					if (DOMUtils.getTagName(tsele).equals("Description")) {
						atds.description = DOMUtils.textValueOf(tsele, false);
					}
					//	Here we convert the action to the TimerTaskSpec objects that ih
					//	understands
					if (DOMUtils.getTagName(tsele).equals("TimerActions")) {
						Enumeration taenum = DOMUtils.getChildElements(tsele);
						Vector TimerTaskSpecVect = new Vector();
						while (taenum.hasMoreElements()) {
							Element taele = (Element) taenum.nextElement();
							if (DOMUtils.getTagName(taele) == null) {
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("ScriptAction")) {
								ScriptTimerTaskSpec stts = new ScriptTimerTaskSpec();
								stts.setScript(taele.getAttribute("script"));
								TimerTaskSpecVect.addElement(stts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("ExecuteJavaActionSetAction")) {
								// The referenced UDA name is recorded in timerUDAs, so
								// parseDataFields later treats that data field's initial value as
								// a JavaActionSet.
								String timerUDAName = taele.getAttribute("javaActionSet");
								timerUDAs.add(timerUDAName);
								ExecuteJavaActionSetTimerTaskSpec stts = new ExecuteJavaActionSetTimerTaskSpec();
								stts.setJavaActionSetField(timerUDAName);
								TimerTaskSpecVect.addElement(stts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("CompleteAction")) {
								CompleteTimerTaskSpec stts = new CompleteTimerTaskSpec();
								stts.setVotingChoiceField(taele.getAttribute("choice"));
								TimerTaskSpecVect.addElement(stts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("EscalateAction")) {
								EscalateTimerTaskSpec etts = new EscalateTimerTaskSpec();
								etts.setNameList(taele.getAttribute("nameList"));
								etts.setGroupList(taele.getAttribute("groupList"));
								TimerTaskSpecVect.addElement(etts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("CreateProcAction")) {
								CreateProcTimerTaskSpec cptts = new CreateProcTimerTaskSpec();
								cptts.setProcessDefinitionId(Long.parseLong(taele.getAttribute("procDefId")));
								TimerTaskSpecVect.addElement(cptts);
								continue;
							}
							if (DOMUtils.getTagName(taele).equals("SendMailAction")) {
								SendMailTimerTaskSpec smtts = new SendMailTimerTaskSpec();

								smtts.setMailFrom(taele.getAttribute("mailFrom"));
								smtts.setMailTo(taele.getAttribute("mailTo"));
								smtts.setCCTo(taele.getAttribute("ccTo"));
								smtts.setBCCTo(taele.getAttribute("bccTo"));
								smtts.setMailBody(taele.getAttribute("body"));
								smtts.setMailSubject(taele.getAttribute("subject"));

								TimerTaskSpecVect.addElement(smtts);
								continue;
							}
						}
						ttsArray = new TimerTaskSpec[TimerTaskSpecVect.size()];
						TimerTaskSpecVect.copyInto(ttsArray);
					}
				}

				//	Timer Procedure is done, Get the timer time settings.
				//  and create the ActivityTimer private data structure.
				String xmlstring = null;
				// Only time types 0 to 4 produce timer data. Any other type leaves timerData null.
				// A non-numeric type throws.
				int type = Integer.parseInt(tdele.getAttribute("type"));
				if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
					// A due-date timer may not use types 2 or 3 and is rejected with
					// ModelException 21701.
					String time = tdele.getAttribute("time");
					//	Timer types 2 and 3 are not supported for due date timers.
					if (DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF") && (type == 2 || type == 3)){ 
						throw new ModelException(21701);
					}
					String timeTimeExp = "";
					if(tdele.hasAttribute("timerTimeExpression"))
						timeTimeExp = tdele.getAttribute("timerTimeExpression");
					TimerTimeSpec tts = new TimerTimeSpec(time, type , timeTimeExp); 
					//	we can create the ActivityTimer data.				
					ActivityTimer at = new ActivityTimer(tts, ttsArray);
					//	Convert it to a string
					xmlstring = ActivityTimer.convertATToXML(at);
				}
				//	Put it in the backend field in the timerdefinitionstruct
				//	And push the record in the vector.
				atds.timerData = xmlstring;
				timerDefVect.addElement(atds);
			}
		}
		ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[timerDefVect.size()];
		timerDefVect.copyInto(atdsArray);

		ads.timerDefinitions = atdsArray;
	}
	/**
	 * <b>Description:</b><br/>
	 * Gets the process timer definitions for the process
	 * passed in.
	 * @param pds
	 * @param ele
	 */
	private void parseProcessTimerDef(ProcessDefinitionStruct pds, Element ele) throws Exception {
		//	Look for the TimerDefSet children of the element passed in.

		Enumeration enumea = DOMUtils.getChildElements(ele);
		// Replaces pds.timerDefinitions with the timers found under each TimerDefSet child. With
		// several sets the last one wins. Process timers understand script, execute-JavaActionSet
		// and send-mail actions; other action elements are ignored.
		while (enumea.hasMoreElements()) {
			Element ele1 = (Element) enumea.nextElement();

			if (DOMUtils.getTagName(ele1) == null) {
				continue;
			}
			if (DOMUtils.getTagName(ele1).equals("TimerDefSet")) {
				// 	If we have TimerDef sets get all the TimerDef and associated TimerAction
				// 	and store the information. 
				Enumeration tdsenum = DOMUtils.getChildElements(ele1);

				TimerTaskSpec[] ttsArray = null;
				Vector timerDefVect = new Vector();
				// 	Convert all Timer defs to a Privatedata structure that iflow can process.
				while (tdsenum.hasMoreElements()) {
					Element tdele = (Element) tdsenum.nextElement();
					if (DOMUtils.getTagName(tdele) == null) {
						continue;
					}
					if (DOMUtils.getTagName(tdele).equals("TimerDef") || DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF")) {
						// 	Convert the attribute setup of the Timer Definition
						// 	to the ProcessTimerDefinitionStruct a iFlow data 
						// 	structure .
						ProcessTimerDefinitionStruct ptds = new ProcessTimerDefinitionStruct();
						ptds.timerDefinitionId = new Long(tdele.getAttribute("Id"));
						ptds.processDefinitionId = pds.processDefinitionId;
						if (DOMUtils.getTagName(tdele).equals("DUEDATETIMERDEF"))
							ptds.isDueDate = true;

						Enumeration ttsenum = DOMUtils.getChildElements(tdele);
						while (ttsenum.hasMoreElements()) {
							Element tsele = (Element) ttsenum.nextElement();
							if (DOMUtils.getTagName(tsele) == null) {
								continue;
							}
							//	Convert & set the labels
							if (DOMUtils.getTagName(tsele).equals("Label")) {
								ptds.label = DOMUtils.textValueOf(tsele, false);
							}
							//	Convert & set the description
							if (DOMUtils.getTagName(tsele).equals("Description")) {
								ptds.description = DOMUtils.textValueOf(tsele, false);
							}
							//	Here we convert the action to the TimerTaskSpec objects that ih
							//	understands
							if (DOMUtils.getTagName(tsele).equals("TimerActions")) {
								Enumeration taenum = DOMUtils.getChildElements(tsele);
								Vector TimerTaskSpecVect = new Vector();
								while (taenum.hasMoreElements()) {
									Element taele = (Element) taenum.nextElement();
									if (DOMUtils.getTagName(taele) == null) {
										continue;
									}
									if (DOMUtils.getTagName(taele).equals("ScriptAction")) {
										ScriptTimerTaskSpec stts = new ScriptTimerTaskSpec();
										stts.setScript(taele.getAttribute("script"));
										TimerTaskSpecVect.addElement(stts);
									}
									if (DOMUtils.getTagName(taele).equals("ExecuteJavaActionSetAction")) {
										String timerUDAName = taele.getAttribute("javaActionSet");
										timerUDAs.add(timerUDAName);
										ExecuteJavaActionSetTimerTaskSpec stts = new ExecuteJavaActionSetTimerTaskSpec();
										stts.setJavaActionSetField(timerUDAName);
										TimerTaskSpecVect.addElement(stts);
									}
									if (DOMUtils.getTagName(taele).equals("SendMailAction")) {
										SendMailTimerTaskSpec smtts = new SendMailTimerTaskSpec();

										smtts.setMailFrom(taele.getAttribute("mailFrom"));
										smtts.setMailTo(taele.getAttribute("mailTo"));
										smtts.setCCTo(taele.getAttribute("ccTo"));
										smtts.setBCCTo(taele.getAttribute("bccTo"));
										smtts.setMailBody(taele.getAttribute("body"));
										smtts.setMailSubject(taele.getAttribute("subject"));

										TimerTaskSpecVect.addElement(smtts);
									}
								}
								ttsArray = new TimerTaskSpec[TimerTaskSpecVect.size()];
								TimerTaskSpecVect.copyInto(ttsArray);
							}
						}

						//	Timer Procedure is done, Get the timer time settings.
						//  and create the ProcessTimer private data structure.
						String xmlstring = null;
						int type = Integer.parseInt(tdele.getAttribute("type"));
						// Same time rule as for activity timers, but due-date process timers
						// accept every type from 0 to 4.
						if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
							String time = tdele.getAttribute("time");
							String timeTimeExp = "";
							if(tdele.hasAttribute("timerTimeExpression"))
								timeTimeExp = tdele.getAttribute("timerTimeExpression");
							TimerTimeSpec tts = new TimerTimeSpec(time, type , timeTimeExp);
							//	we can create the ProcessTimer data.				
							ProcessTimer pt = new ProcessTimer(tts, ttsArray);
							//	Convert it to a string
							xmlstring = ProcessTimer.convertPTToXML(pt);
						}
						//	Put it in the backend field in the timerdefinitionstruct
						//	And push the record in the vector.
						ptds.timerData = xmlstring;
						timerDefVect.addElement(ptds);
					}
				}
				ProcessTimerDefinitionStruct[] ptdsArray = new ProcessTimerDefinitionStruct[timerDefVect.size()];
				timerDefVect.copyInto(ptdsArray);

				pds.timerDefinitions = ptdsArray;
			}
		}
	}
	/**
	 * Builds the Java action set element from the given XML and imports it
	 * into the given document.
	 * @param xmlString
	 * @param appendToDoc
	 * @param dmsPathMappings
	 * @return the imported Java action set node
	 */
	private static Node getJASElement(String xmlString, Document appendToDoc, String[][] dmsPathMappings) throws Exception {

		// Prepares a stored JavaActionSet string for export. Web-service passwords are encrypted,
		// and attachment paths of the predefined send-email action are made universal. The set is
		// converted to DOM with the path mappings and imported into appendToDoc, so it can be
		// appended under an element of that document.
		String encryptedJasString = encryptPasswordForWebServiceJA(xmlString);
		// Check for predefined Send Email JA whose attachment
		// fields contain DMS paths
		// If yes, then the path need to be converted into AWB format
		JavaActionSet jas = (JavaActionSet) JavaActionSet.convertFromXML(encryptedJasString);
		com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[] actions = jas.getJavaActionsArray();
		if (actions != null && actions.length > 0) {
			for (int i = 0; i < actions.length; i++) {
				com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction action = actions[i];
				if (isPreDefSendEmailJA(action)) {
					translateAttPathsInSendEmailAction(action, dmsPathMappings, 1);
				}
			}
		}
		Element jasElement = JavaActionSet.convertToDomXML(jas, dmsPathMappings);
		return appendToDoc.importNode(jasElement, true);
	}
	/**
	 * Fills transConditions for a condition split (type 5) with one Condition element per branch,
	 * keyed by activity id plus arrow label. The text uses spaces around the operator, for example
	 * "amount > 100". Other activities leave the table as it is. The whole table is returned.
	 */
	private Hashtable getTransitionConditions(ActivityDefinitionStruct actDef, Document doc) throws Exception {

		if (actDef.privateData.length > 0 && actDef.activityTypeId == 5L) {

			ConditionSplitDPD csdpd = null;

			csdpd = ConditionSplitDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
			String contText;
			String condAttr = csdpd.getConditionAttribute();
			for (int i = 0; i < csdpd.getAllBranchInfos().size(); i++) {
				int comparisionOperandValue = new Integer(((ConditionSplitBranchInfo) csdpd.getAllBranchInfos().elementAt(i)).comparisionOperandValue).intValue();
				String comparisionValue = (String) ((ConditionSplitBranchInfo) csdpd.getAllBranchInfos().elementAt(i)).comparisionValue;
				String arrowLabel = ((ConditionSplitBranchInfo) csdpd.getAllBranchInfos().elementAt(i)).arrowLabel;
				boolean isDefault = ((ConditionSplitBranchInfo) csdpd.getAllBranchInfos().elementAt(i)).isDefault;

				Element transCondEle = doc.createElement("Condition");
				if (isDefault) {
					transCondEle.setAttribute("Type", "OTHERWISE");
				} else {
					transCondEle.setAttribute("Type", "CONDITION");
				}
				contText = condAttr + " " + getComparisonOperatorMapping(comparisionOperandValue) + " " + comparisionValue;
				transCondEle.appendChild(doc.createTextNode(contText));

				transConditions.put(Long.toString(actDef.activityDefinitionId) + arrowLabel, transCondEle);

			}
		}
		return transConditions;
	}

	
	
	/**
	 * Maps operand codes to operators: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=. Any other code returns a
	 * readable marker, for example "(op 7)". conditionsInit and getTransitionConditions use it.
	 */
	private static String getComparisonOperatorMapping(int op) throws Exception {
		if (op==0) return "==";
		if (op==1) return "!=";
		if (op==2) return "<";
		if (op==3) return "<=";
		if (op==4) return ">";
		if (op==5) return ">=";
		else return "(op "+op+")";
	}
	
	/**
	 * With ignoreCase the attribute names are scanned one by one, so "xpos" matches "XPos".
	 * Without it, hasAttribute decides. A null element or name returns false.
	 */
	private static boolean checkAttribute(Element elem, String attrName, boolean ignoreCase) throws Exception {
		if (elem == null || attrName == null) return false;
		if(ignoreCase==true){
			NamedNodeMap attrs = elem.getAttributes();
			if (attrs != null) {
				for(int i=0; i<attrs.getLength(); i++){
					Node one = attrs.item(i);
					if (one.getNodeName().equalsIgnoreCase(attrName)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return elem.hasAttribute(attrName);
		}
	}
	
	
	
	/**
	 * Returns a local numeric id for the given string. The first time a string
	 * is seen it is given the next sequential number; later calls with the same
	 * string return that same number.
	 */
	private synchronized long getId (String idStr) throws Exception {
		// Returns the temporary number for an id string: the first string seen gets 1, the next
		// new string 2, and a repeated string its earlier number. For example, "A", "B", "A" give
		// 1, 2, 1. A null or empty string raises ModelException 30325.
		if(idStr == null || idStr.length() == 0){
			throw new ModelException(30325);
		}
		if(idHash.containsKey(idStr) ){
			Long idFromHash = (Long)idHash.get(idStr);
			return (long) idFromHash;
		}
		else{
			Long id = new Long(nextUniqueId++);
			idHash.put(idStr, id);
			return (long)id;
		}
	}

	
	/**
	 * Installs the parsed activities and arrows into procDefStruct and replaces every temporary id
	 * with a permanent id from pdProxy. It also rewrites the activity ids held in the artifact and
	 * association data of the plan and activity extended attributes, remaps group parents, and
	 * renumbers arrows, timers and triggers. A second top-level start node aborts the process with
	 * ModelException 18083.
	 */
	private void changeIds (ProcessDefinitionStruct procDefStruct, ProcessDefinitionProxy pdProxy) throws Exception {
		
		if(procDefStruct == null){
			throw new ModelException(22401);
		}

		// The start-node check covers only top-level nodes; start nodes inside activity sets are
		// allowed.
		Vector actDefTemp = (Vector) actDefStructVect.clone();
		boolean startNodeFound = false;
	
		// only one top-level start node is allowed
		Enumeration e =  actDefTemp.elements();
		while(e.hasMoreElements()){
			ActivityDefinitionStruct ads = (ActivityDefinitionStruct)e.nextElement();
			if(ads.activityTypeId == 0L && ads.parentActDefId == -1){
				if(startNodeFound){
					throw new ModelException(18083);
				}
				startNodeFound = true;
			}
		}

		adsArray = new ActivityDefinitionStruct[actDefStructVect.size()];
		actDefStructVect.copyInto(adsArray);
		procDefStruct.activityDefinitions = adsArray;
		
		ardsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
		arrDefStructVect.copyInto(ardsArray);
		procDefStruct.arrowDefinitions = ardsArray;
		
		//We have to check each node and each arrow for references to it and update them appropriately:
		Document planExtAttrsDoc = null;
		Element planExtAttrsEle = null;
		if(procDefStruct.extendedAttributes != null && procDefStruct.extendedAttributes.length() > 0) planExtAttrsDoc = DOMUtils.convertStringToDocument(procDefStruct.extendedAttributes,false,false);
		if(planExtAttrsDoc != null) planExtAttrsEle = planExtAttrsDoc.getDocumentElement();

		//negate the node ids referenced by arrows:
		for(int j=0;j<procDefStruct.arrowDefinitions.length;j++){
			// Arrow ends and extended-attribute references are first negated. A permanent id
			// handed out for one node then cannot be mistaken for the temporary id of a node not
			// yet processed: each node matches only the negative of its own temporary id.
			procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = -procDefStruct.arrowDefinitions[j].srcActivityDefinitionId;
			procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = -procDefStruct.arrowDefinitions[j].targetActivityDefinitionId;
		}
		
		//negate the node ids referenced in the plan and node extended attributes:
		for (int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
			long actId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			Document extAttDoc = null;
			Element actExtAttrs = null;
			if(procDefStruct.activityDefinitions[i].extendedAttributes != null && procDefStruct.activityDefinitions[i].extendedAttributes.length() > 0) extAttDoc = DOMUtils.convertStringToDocument(procDefStruct.activityDefinitions[i].extendedAttributes,false,false);
			if(extAttDoc != null) actExtAttrs = extAttDoc.getDocumentElement();
			// The same negation is applied to the artifact and association references inside the
			// plan and activity extended attributes.
			ProcessDefinitionStructHelper.changeAssociationAndArtifactIDs(actId,-actId,planExtAttrsEle,actExtAttrs);
			if(extAttDoc != null) procDefStruct.activityDefinitions[i].extendedAttributes = DOMUtils.convertDomToString(extAttDoc);
		}

		//assign permanent ids to nodes
		for (int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
			// For each node, every reference to minus its temporary id is replaced by the
			// permanent id. For example, temporary 3 getting permanent 9001 turns arrow ends of -3
			// into 9001.
			long clientAssignedId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			long uniqueId = pdProxy.getUniqueId();
			procDefStruct.activityDefinitions[i].activityDefinitionId = uniqueId;
			// Groups (type 13) remember their old-to-new mapping, so members whose parentActDefId
			// still holds the old id can be updated afterwards.
			if(procDefStruct.activityDefinitions[i].activityTypeId == 13L) compActDefMapping.put(new Long(clientAssignedId),new Long(uniqueId));
			if(procDefStruct.activityDefinitions[i].dataset != null) procDefStruct.activityDefinitions[i].dataset.definitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			
			//add permanent ids to arrows:
			for(int j=0;j<procDefStruct.arrowDefinitions.length;j++){
				if(procDefStruct.arrowDefinitions[j].srcActivityDefinitionId == -clientAssignedId){
					procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
				if(procDefStruct.arrowDefinitions[j].targetActivityDefinitionId == -clientAssignedId){
					procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
			}
			
			Document nodeExtAttrsDoc = null;
			Element nodeExtAttrsEle = null;
			if(procDefStruct.activityDefinitions[i].extendedAttributes != null && procDefStruct.activityDefinitions[i].extendedAttributes.length() > 0) nodeExtAttrsDoc = DOMUtils.convertStringToDocument(procDefStruct.activityDefinitions[i].extendedAttributes,false,false);
			if(nodeExtAttrsDoc != null) nodeExtAttrsEle = nodeExtAttrsDoc.getDocumentElement();
			ProcessDefinitionStructHelper.changeAssociationAndArtifactIDs(-clientAssignedId,procDefStruct.activityDefinitions[i].activityDefinitionId,planExtAttrsEle,nodeExtAttrsEle);
			if(nodeExtAttrsDoc != null) procDefStruct.activityDefinitions[i].extendedAttributes = DOMUtils.convertDomToString(nodeExtAttrsDoc);

			//take this opportunity to fix up additional fields for triggers and timer definitions:
			for(int k=0;k<procDefStruct.activityDefinitions[i].triggerDefinitions.length;k++){
				// Activity triggers and timers get their own permanent ids and point at the
				// permanent activity. These arrays are read without null checks, so they must be
				// non-null.
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].id = pdProxy.getUniqueId();
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId = procDefStruct.processDefinitionId;
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			}
			for(int k=0;k<procDefStruct.activityDefinitions[i].timerDefinitions.length;k++){
				procDefStruct.activityDefinitions[i].timerDefinitions[k].timerDefinitionId = pdProxy.getUniqueId();
				procDefStruct.activityDefinitions[i].timerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			}
		}
		
		//now look for container nodes that have children that refer to their client ID as parent ID:
		for (int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
			// Parents not found in the group mapping keep their id as it is.
			if(procDefStruct.activityDefinitions[i].parentActDefId != -1){
				Long tempId = new Long(procDefStruct.activityDefinitions[i].parentActDefId);
				Object	newIdObj = compActDefMapping.get(tempId);
				if(newIdObj != null){
					procDefStruct.activityDefinitions[i].parentActDefId = (Long)newIdObj;
				}
			}
		}
		
		//write back the plan extended attributes and assign permanent ids to arrows, timers and triggers:
		if(planExtAttrsDoc != null) procDefStruct.extendedAttributes = DOMUtils.convertDomToString(planExtAttrsDoc);
		// Arrow, process timer and process trigger ids are replaced last. These arrays must be
		// non-null.
		for(int i=0;i<procDefStruct.arrowDefinitions.length;i++) procDefStruct.arrowDefinitions[i].arrowDefinitionId = pdProxy.getUniqueId(); 
		for(int i=0;i<procDefStruct.timerDefinitions.length;i++) procDefStruct.timerDefinitions[i].timerDefinitionId = pdProxy.getUniqueId(); 
		for(int i=0;i<procDefStruct.triggerDefinitions.length;i++) procDefStruct.triggerDefinitions[i].id = pdProxy.getUniqueId(); 
	}

	/**
	 * Joins points as "x,y,x,y" with values cast to short. For example, (10,60) and (80,60) give
	 * "10,60,80,60". getArrayMidPoints reads this format back.
	 */
	private static String createArrowViewerScript(Point[] points) {
		StringBuffer sPoints = new StringBuffer("");
		for (int i=0; i<points.length; i++) {
			if (i>0) sPoints.append(",");
			sPoints.append((short)points[i].getX());
			sPoints.append(",");
			sPoints.append((short)points[i].getY());
		}
		return sPoints.toString();
	}
	
	/**
	 * Parses "x,y,x,y" into points. For example, "10,60,80,60" gives (10,60) and (80,60). A null
	 * or empty string gives no points. An odd number of values makes nextToken throw, and
	 * non-numeric values throw NumberFormatException.
	 */
	private static Point[] getArrayMidPoints(String sPoints) {
		if (sPoints==null || sPoints.length()==0) return new Point[0];
		Vector vPoints = new Vector();
		StringTokenizer stok = new StringTokenizer(sPoints, ",");
		while (stok.hasMoreTokens()) {
			Point point = new Point();
			point.x = new Integer(stok.nextToken()).intValue();
			point.y = new Integer(stok.nextToken()).intValue();			
			vPoints.addElement(point);
		}
		Point[] points = new Point[vPoints.size()];
		vPoints.copyInto(points);				
		return points;
	}
	
	/**
	 * Cuts names to column limits: labels to 64, titles to 128, owner, descriptions and the
	 * template identifier to 256, for arrows and activities as well as the plan.
	 */
	private static void adjustNamesToSizeLimits(ProcessDefinitionStruct pds){
		pds.label = Utils.truncateToMaxLength(pds.label, 64);
		pds.owner = Utils.truncateToMaxLength(pds.owner, 256);
		pds.description = Utils.truncateToMaxLength(pds.description, 256);
		pds.title = Utils.truncateToMaxLength(pds.title, 128);
		pds.templateIdentifier = Utils.truncateToMaxLength(pds.templateIdentifier, 256);
		for(int j=0;j<pds.arrowDefinitions.length;j++){
			pds.arrowDefinitions[j].label = Utils.truncateToMaxLength(pds.arrowDefinitions[j].label, 64);
			pds.arrowDefinitions[j].description = Utils.truncateToMaxLength(pds.arrowDefinitions[j].description, 256);
		}
		for(int i=0;i<pds.activityDefinitions.length;i++){
			pds.activityDefinitions[i].label = Utils.truncateToMaxLength(pds.activityDefinitions[i].label, 64);
			pds.activityDefinitions[i].description = Utils.truncateToMaxLength(pds.activityDefinitions[i].description, 256);
		}
	}
	
	/**
	 * Omits null or empty values entirely and then returns null. The value goes into a Value
	 * attribute, which is the form parseExtAttrsForPlan and parseActivity read.
	 */
	private static Element makeExtendedAttribute(Element parent, String name, String value) {
		if (value==null) return null;
		if (value.length()==0) return null;
		Element eaElement=makeChild(parent,"ExtendedAttribute");
		eaElement.setAttribute("Name",name);
		eaElement.setAttribute("Value",value);
		return eaElement;
	}
	
	/**
	 * Creates the element in the parent's own document, so it works for any tree and not only
	 * outputDoc.
	 */
	private static Element makeChild(Element parent, String name) {
		Element newChild=parent.getOwnerDocument().createElement(name);
		parent.appendChild(newChild);
		return newChild;
	}
	
	/**
	 * Null or empty text writes nothing, not even an empty element. Callers that need an empty
	 * element use makeChild.
	 */
	private static void makeChildText(Element parent, String name, String value) {
		if (value==null || value.length()==0) return;
		Element newChild=makeChild(parent,name);
		newChild.appendChild(parent.getOwnerDocument().createTextNode(value));
	}

	/**
	 * Writes activity timers under ibpm:TimerDefSet in the parent's document. Six action kinds are
	 * handled: script, execute JavaActionSet, complete, escalate, create process and send mail.
	 * Element names and attributes match what parseActivityTimerDef reads. Label and Description
	 * are skipped when empty.
	 */
	public static void appendActivityTimers(Element parent, ActivityTimerDefinitionStruct[] atds) throws PrivateDataException {
		Log.println(2, "XPDLConverter: appendActivityTimers(): Started");
		Element acttimerdefset = makeChild(parent,"ibpm:TimerDefSet");
		for (int t=0; t<atds.length; t++) {
			ActivityTimer activityTimer = ActivityTimer.convertATFromXML(atds[t].timerData);
			String rootElementTag = null;
			if(atds[t].isDueDate) {
				rootElementTag = "DUEDATETIMERDEF";
			} else {
				rootElementTag = "TimerDef";
			}
			Element tdele = makeChild(acttimerdefset,rootElementTag);
			tdele.setAttribute("Id",Long.toString(atds[t].timerDefinitionId));
			tdele.setAttribute("ordinal",Integer.toString(t));
			tdele.setAttribute("type",Integer.toString(activityTimer.timeSpec.timerType));
			tdele.setAttribute("time",activityTimer.timeSpec.timeField);
			tdele.setAttribute("timerTimeExpression",activityTimer.timeSpec.timerTimeExpression);
			makeChildText(tdele,"Label",atds[t].label);
			makeChildText(tdele,"Description",atds[t].description);
			Element timeractionsele = makeChild(tdele,"TimerActions");
			TimerTaskSpec[] tasks = activityTimer.tasks;
			for (int k=0; k<tasks.length; k++) {
				if (tasks[k] instanceof ScriptTimerTaskSpec) {
					ScriptTimerTaskSpec s = (ScriptTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"ScriptAction");
					elem.setAttribute("script",s.scriptField);
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof ExecuteJavaActionSetTimerTaskSpec) {
					ExecuteJavaActionSetTimerTaskSpec s = (ExecuteJavaActionSetTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"ExecuteJavaActionSetAction");
					elem.setAttribute("javaActionSet",s.javaActionSetField);
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof CompleteTimerTaskSpec) {
					CompleteTimerTaskSpec s = (CompleteTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"CompleteAction");
					elem.setAttribute("choice",s.votingChoiceField);
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof EscalateTimerTaskSpec) {
					EscalateTimerTaskSpec s = (EscalateTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"EscalateAction");
					elem.setAttribute("nameList",s.nameListField);
					elem.setAttribute("groupList",s.groupListField);
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof CreateProcTimerTaskSpec) {
					CreateProcTimerTaskSpec s = (CreateProcTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"CreateProcAction");
					elem.setAttribute("procDefId",Long.toString(s.procDefId));
					elem.setAttribute("ordinal",Integer.toString(k));
				} else if (tasks[k] instanceof SendMailTimerTaskSpec) {
					SendMailTimerTaskSpec s = (SendMailTimerTaskSpec)tasks[k];
					Element elem = makeChild(timeractionsele,"SendMailAction");
					elem.setAttribute("mailFrom",s.mailFromField);
					elem.setAttribute("mailTo",s.mailToField);
					elem.setAttribute("ccTo",s.ccToField);
					elem.setAttribute("bccTo",s.bccToField);
					elem.setAttribute("body",s.mailBodyField);
					elem.setAttribute("subject",s.mailSubjectField);
					elem.setAttribute("ordinal",Integer.toString(k));
				}
			}
		}
		Log.println(2, "XPDLConverter: appendActivityTimers(): Completed");
	}
	
	/**
	 * A missing child yields an empty string instead of null, so the script fields of the struct
	 * are never null after import.
	 */
	private static String childValue(Element parent, String name) {
		String ret=DOMUtils.getChildValue(parent,name);
		if (ret==null) return "";
		return ret;
	}
	
	/**
	 * Only "true" in any letter case counts as true. "TRUE" and "True" are true, while "yes", "1"
	 * and a missing attribute are false.
	 */
	private static boolean parseAttributeBool(Element ele, String name) {
		String attrVal=ele.getAttribute(name);
		if (attrVal==null) return false;
		return (attrVal.equalsIgnoreCase("true"));
	}
	
	// namespace helpers:
	
	private static String findURI4Prefix(Element ele, String prefix) throws Exception {
		// Resolves a prefix by walking up from ele to the document root. An empty xmlns:prefix
		// attribute counts as no declaration. null means the prefix is unbound in this tree.
		String attrname="xmlns:"+prefix;
		String attrval = ele.getAttribute(attrname);
		if (attrval!=null) {
			if (attrval.length()>0) return attrval;
			attrval = null;
		}
		Node parent=ele.getParentNode();
		if (parent==null) return null;
		if (!(parent instanceof Element)) return null;
		return findURI4Prefix((Element)parent,prefix);
	}
	
	/**
	 * Finds a prefix bound to uri on ele or its ancestors; the nearest declaration wins.
	 * Default-namespace xmlns attributes are ignored, since only names starting with "xmlns:"
	 * count.
	 */
	private static String findPrefix4URI(Element ele, String uri) {
		NamedNodeMap map=ele.getAttributes();
		int last=map.getLength();
		for (int i=0;i<last;i++) {
			Node mapnode=map.item(i);
			String attrName=mapnode.getNodeName();
			String attrValue=mapnode.getNodeValue();
			if (uri.equals(attrValue)&&(attrName.startsWith("xmlns:"))) return attrName.substring("xmlns:".length());
		}
		Node parent=ele.getParentNode();
		if (parent==null) return null;
		if (!(parent instanceof Element)) return null;
		return findPrefix4URI((Element)parent,uri);
	}
	
	/**
	 * Climbs to the topmost element of ele's tree and declares the prefix there, so every element
	 * in that tree can use it.
	 */
	private static void setPrefixAndURI(Element ele, String prefix, String uri) {
		Node parent = ele.getParentNode();
		while (parent != null  &&  parent instanceof Element) {
			ele=(Element)parent;
			parent=ele.getParentNode();
		}
		String attrname="xmlns:"+prefix;
		ele.setAttribute(attrname,uri);
	}
	
	/**
	 * Returns the first child element whose name matches after dropping any prefix on either side.
	 * For example, "ibpm:NodeSize" matches <NodeSize> or <x:NodeSize>. A null parent or name
	 * returns null.
	 */
	private static Element getNamedChildElement(Element parentElement, String childTagName) throws Exception {
		if (parentElement==null) return null;
		if (childTagName==null) return null;
		int colonPos=childTagName.indexOf(":");
		if (colonPos>0) {
			childTagName=childTagName.substring(colonPos+1);
		}
		NodeList childNodes=parentElement.getChildNodes();
		if (childNodes==null) return null;
		int last=childNodes.getLength();
		for (int i=0; i<last; i++) {
			Node child=childNodes.item(i);
			if (child.getNodeType()==Node.ELEMENT_NODE)  {
				String nodeName=child.getNodeName();
				if (nodeName!=null) {
					colonPos=nodeName.indexOf(":");
					if (colonPos>0) {
						nodeName=nodeName.substring(colonPos+1);
					}
					if (nodeName.equals(childTagName)) return (Element)child;
				}
			}
		}
		return null;
	}
	
	/**
	 * Imports from an already parsed document with a fresh converter. doList false returns only
	 * the first process. Errors arrive as ModelException 19614 from convertFromXPDLDom.
	 */
	public static Vector convertFromXpdlDom(Document doc, boolean doList, String[][] dmsPathMappings, ProcessDefinitionProxy proxy) throws ModelException{
		Log.println(2, "XPDLConverter: convertFromXpdlDom("+doList+"): Started");
		Vector pdsList;
		XPDLConverter xpdlConverter = new XPDLConverter();
		Log.println(2, "XPDLConverter: convertFromXpdlDom(): Completed");
		pdsList = xpdlConverter.convertFromXPDLDom(doc, proxy, doList, dmsPathMappings);
		return pdsList;
	}
	
	/**
	 * convert from XPDL to DB
	 * @param inputXpdlStream
	 * @param doList
	 * @param dmsPathMappings
	 * @param pdProxy
	 * @return a ProcessDefinition Vector with all the definitions.
	 * @throws ModelException
	 */
	public static Vector convertFromXpdl(InputStream inputXpdlStream, boolean doList, String[][] dmsPathMappings, ProcessDefinitionProxy pdProxy) throws ModelException {	
		// Parses the stream and imports from a fresh converter. An import that yields no result
		// raises ModelException 22401, which the catch below then wraps like any other failure, so
		// callers always see 19614.
		Log.println(2, "XPDLConverter: convertFromXpdl("+doList+"): Started");		
		Vector pdsList;
		try {
			Document xdoc = DOMUtils.parseXMLInputStream(inputXpdlStream);
			XPDLConverter xpdlConverter = new XPDLConverter();
			pdsList = xpdlConverter.convertFromXPDLDom(xdoc, pdProxy, doList, dmsPathMappings);
			if(pdsList!= null && pdsList.size()<=0) {
				Log.println(0, "The XPDL given is not valid, Could not create a process definition for the given XPDL.");
				throw new ModelException(22401);
			}
		} catch (Exception ex) {
			Log.println(0, ex);
			Log.println(0, "Convert From XPDL Failed");
			throw new ModelException(19614, ex);
		}
		Log.println(2, "XPDLConverter: convertFromXpdl(): Completed");
		return pdsList;
	}



  /**
   * Exports to a DOM document with a fresh converter. subPlanPDS is the plan vector in which pds
   * is moved to the front.
   */
  public static Document convertToXpdlDom(ProcessDefinitionStruct pds,
      Properties props,
      String serverName,
      Vector subPlanPDS,
      String[][] dmsPathMappings) throws ModelException {
    Log.println(2, "XPDLConverter: convertToXpdlDom(" + serverName + "): Started");
    XPDLConverter xpdlConverter = new XPDLConverter();
    Log.println(2, "XPDLConverter: convertToXpdlDom(): Completed");
    return xpdlConverter.convertToXPDLDom(pds, subPlanPDS, serverName, props, dmsPathMappings);
  }
  /**
   * @param pds PDS
   * @param out OutputStream
   * @param props Properties
   * @param serverName Server name
   * @param dmsPathMappings Translation rule
   */
  public static void convertToXpdl(ProcessDefinitionStruct pds,
                                   OutputStream out,
                                   Properties props,
                                   String serverName,
                                   Vector subPlanPDS,
                                   String[][] dmsPathMappings) throws ModelException {
    Log.println(2, "XPDLConverter: convertToXpdl(" + serverName + "): Started");

    // A null pds writes nothing to the stream and does not fail. Export and write failures both
    // become ModelException 19615.
    if(pds != null){
      try {
        XPDLConverter xpdlConverter = new XPDLConverter();
        Document xdoc = xpdlConverter.convertToXPDLDom(pds, subPlanPDS, serverName, props, dmsPathMappings);
        DOMUtils.writeDom(xdoc, out);
      }catch(Exception e) {
        Log.println(0, "Convert to XPDL Failed");
        Log.printStack(0, e);
        throw new ModelException(19615, e);
      }
    }

    Log.println(2, "XPDLConverter: convertToXpdl(): Completed");
  }

  /**
   * 
   * @param customAttrRoot - The parent element for outputing data
   * @param poolsContainer - The pools container element
   * @return - boolean: has lane set
   * @throws Exception
   */
  private boolean parsePoolsAndLanes(Element customAttrRoot, Element poolsContainer) throws Exception {
    // Converts the lanes of the Pool whose Process equals this process's original id into an
    // ExtendedAttribute named SWIM_LANES, created at the first lane. Each lane gets Type 0 for a
    // VERTICAL pool and 1 otherwise, mirroring makeSwimLanes, plus its size, colour and position.
    // Returns whether any lane was found.
    boolean foundLanes = false;

    if(poolsContainer == null)
      return foundLanes;

    Element swimLaneEAEle = null;
    Element swimLaneEAChild = null;

    Enumeration poolsEnum = DOMUtils.getChildElements(poolsContainer);
    while(poolsEnum.hasMoreElements()) {
      Element pool = (Element)poolsEnum.nextElement();
      if (pool != null && "Pool".equals(DOMUtils.getTagName(pool))) {
        String processId = pool.getAttribute("Process");
        // origProcessId must be set, and convertFromXPDLDom sets it before calling
        // parseExtAttrsForPlan.
        if(origProcessId.equals(processId)){
          String orientation = pool.getAttribute("Orientation");
          Element lanesEle = DOMUtils.getChild(pool, "Lanes");
          if(lanesEle != null) {
            Enumeration laneEnum = DOMUtils.getChildElements(lanesEle);
            while (laneEnum.hasMoreElements()) {
              Element lane = (Element)laneEnum.nextElement();

              if (lane != null && "Lane".equals(DOMUtils.getTagName(lane))) {
                foundLanes = true;
                if(swimLaneEAEle == null) {
                  swimLaneEAEle = makeChild(customAttrRoot, "ExtendedAttribute");
                  swimLaneEAEle.setAttribute("Name", "SWIM_LANES");
                  swimLaneEAChild = makeChild(swimLaneEAEle, "ibpm:SWIM_LANES");
                }
                Element swimLaneEle = makeChild(swimLaneEAChild, "SWIM_LANE");
                swimLaneEle.setAttribute("Name", lane.getAttribute("Name"));

                if("VERTICAL".equals(orientation))
                  makeChildText(swimLaneEle, "Type", "0");
                else
                  makeChildText(swimLaneEle, "Type", "1");

                parseLaneNodeGraphicsInfo(lane, swimLaneEle);

              }
            }
          }
        }
      }
    }
    return foundLanes;
  }

  /**
   * Writes a lane's size, tool id, colour and position as integer texts in the SWIM_LANE form that
   * makeSwimLanes reads. A lane without graphics gets zeros everywhere and no ToolId. A
   * NodeGraphicsInfos without NodeGraphicsInfo throws.
   */
  private void parseLaneNodeGraphicsInfo(Element lane, Element swimLaneEle) {
    Element nodeGraphicsInfos = DOMUtils.getChild(lane, "NodeGraphicsInfos");

    if(nodeGraphicsInfos != null) {
      Element nodeGraphicsInfo = DOMUtils.getChild(nodeGraphicsInfos, "NodeGraphicsInfo");
      makeChildText(swimLaneEle, "Width",
          trimToInt(nodeGraphicsInfo.getAttribute("Width")));
      makeChildText(swimLaneEle, "Height",
          trimToInt(nodeGraphicsInfo.getAttribute("Height")));

      String toolId = nodeGraphicsInfo.getAttribute("ToolId");
      if(toolId == null || toolId.trim().length() < 1)
        toolId = "InterstageBusinessProcessManager";
      makeChildText(swimLaneEle, "ToolId", toolId);

      int hexColorR = 0;
      int hexColorG = 0;
      int hexColorB = 0;
      // Only "#RRGGBB" colours are decoded. For example, "#1A2B3C" gives 26, 43 and 60. Colour
      // names such as "light blue" have no "#" and give 0, 0, 0.
      String hexColor = nodeGraphicsInfo.getAttribute("FillColor");
      if(hexColor != null && hexColor.trim().length() > 0) {
        int index = hexColor.indexOf("#");
        if(index != -1) {
          hexColor = hexColor.substring(index + 1);
          hexColorR = Integer.parseInt(hexColor.substring(0,2), 16);
          hexColorG = Integer.parseInt(hexColor.substring(2,4), 16);
          hexColorB = Integer.parseInt(hexColor.substring(4,6), 16);
        }
      }
      makeChildText(swimLaneEle, "ColorR", ""+hexColorR);
      makeChildText(swimLaneEle, "ColorG", ""+hexColorG);
      makeChildText(swimLaneEle, "ColorB", ""+hexColorB);


      Element coordinates = DOMUtils.getChild(nodeGraphicsInfo, "Coordinates");
      if(coordinates != null) {
        makeChildText(swimLaneEle, "CoordinateX",
            trimToInt(coordinates.getAttribute("XCoordinate")));
        makeChildText(swimLaneEle, "CoordinateY",
            trimToInt(coordinates.getAttribute("YCoordinate")));
      }

    } else {
      makeChildText(swimLaneEle, "Width", "0");
      makeChildText(swimLaneEle, "Height", "0");
      makeChildText(swimLaneEle, "ColorR", "0");
      makeChildText(swimLaneEle, "ColorG", "0");
      makeChildText(swimLaneEle, "ColorB", "0");
      makeChildText(swimLaneEle, "CoordinateX", "0");
      makeChildText(swimLaneEle, "CoordinateY", "0");
    }
  }

  /**
   * Truncates a decimal text to an integer text: "12.9" gives "12" and "-3.5" gives "-3". Null or
   * blank gives "0". Non-numeric text throws NumberFormatException.
   */
  private String trimToInt(String origValue) {
    String retValue = "0";
    if(origValue != null && origValue.trim().length() > 0) {
      Double d = new Double(origValue);
      retValue = Integer.toString(d.intValue());
    }
    return retValue;
  }

  /**
   * Writes the ActivitySet of a group. Its members are the activities whose parent is the group,
   * together with the arrows leaving them and, for XPDL 2.1, their intermediate events. The set id
   * is getId of the group's id text, the same number the group's BlockActivity receives in
   * makeActivity.
   */
  private void makeActivitySet(Element actSetsEle, ProcessDefinitionStruct pds, ActivityDefinitionStruct actDef, String[][] dmsPathMappings, Map laneIdRectMap) throws Exception {
    Element actSetEle = makeChild(actSetsEle, "ActivitySet");
    actSetEle.setAttribute("Id", Long.toString( getId( Long.toString( actDef.activityDefinitionId) ) ) );

    Element actsEle = makeChild(actSetEle, "Activities");
    Element transEle = makeChild(actSetEle, "Transitions");

    ActivityDefinitionStruct[] actDefArray = pds.activityDefinitions;
    ArrowDefinitionStruct[] arrDefArray = pds.arrowDefinitions;

    for(int i = 0; i < actDefArray.length; i++) {
      if(actDefArray[i].parentActDefId == actDef.activityDefinitionId) {
        makeActivity(actsEle, pds, actDefArray[i], dmsPathMappings, laneIdRectMap);
        for(int j = 0; j < arrDefArray.length; j++) {
          if(arrDefArray[j].srcActivityDefinitionId == actDefArray[i].activityDefinitionId) {
            makeTransition(transEle, arrDefArray[j]);
            if (isXPDL21) { // intermediate events are only written for XPDL 2.1
              int intermediateType = BPMNEventChecker.getIntermediateEventType(pds, actDefArray[i], arrDefArray[j].label);
              if (intermediateType != -1) {
                makeIntermediateEvents(actsEle, actDefArray[i], arrDefArray[j], intermediateType, laneIdRectMap);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Parses each ActivitySet: its activities with the set id, so parseActivity can find their
   * parent through actSetMapping, then its transitions. Elements other than ActivitySet are
   * skipped.
   */
  private void parseActivitySets(Element wfp, ProcessDefinitionStruct pds, String[][] dmsPathMappings) throws Exception{
    Element activitySetsEle = getNamedChildElement(wfp, "ActivitySets");

    if(activitySetsEle != null) {
      Enumeration activitySetEnum = DOMUtils.getChildElements(activitySetsEle);
      while(activitySetEnum.hasMoreElements()) {
        Element activitySetEle = (Element) activitySetEnum.nextElement();
        if (activitySetEle != null && DOMUtils.getLocalName(activitySetEle).equals("ActivitySet")) {
          String activitySetId = activitySetEle.getAttribute("Id");

          Element actEle = getNamedChildElement(activitySetEle, "Activities");
          Element transEle = getNamedChildElement(activitySetEle, "Transitions");

          if(actEle != null) {
            parseActivities(pds, actEle, dmsPathMappings, activitySetId);
          }

          if(transEle != null) {
            parseTransitions(pds, transEle );
          }
        }

      }
    }
  }

  /**
   * True only for the predefined send-email action, identified by a fixed class name and a method
   * signature. Whitespace in the method name is ignored, so "sendEmail(String,
   * ServerEnactmentContext)" matches.
   */
  private static boolean isPreDefSendEmailJA(com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction action) {
    if (action == null) {
      return false;
    }

    String methodName = action.getMethodName().replaceAll("\\s", "");
    String clsName = action.getClassName().trim();

    if (clsName.equals("com.belnonex.iflow.actions.IBPMActions") &&
        methodName.equals("sendEmail(String,ServerEnactmentContext)")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Rewrites the attachment paths of a send-email action between local and universal form,
   * according to howToTranslatePath (1 local to universal, 0 the reverse). The first argument
   * holds the message XML. Without attachments the action is left alone. Otherwise the action's
   * arguments are replaced by the rewritten message plus "sec".
   */
  private static void translateAttPathsInSendEmailAction(com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction action, String[][] pathMappings, int howToTranslatePath) throws Exception {
    if (action == null) {
      return;
    }

    String inputStr = action.getArgumentsUDANames();
    // Only the first parameter is parsed. If it is empty, the message stays an empty
    // EmailMessageStruct, and the hasAttachments check below decides whether anything more
    // happens.
    String[] params = Utils.getParametersList(inputStr);

    EmailMessageStruct ems = new EmailMessageStruct();
    for (int j = 0; j < params.length; j++) {
      String xmlString = params[j];
      if (j == 0 && xmlString != null && xmlString.length() > 0) {
        xmlString = JSConversions.unquote4JS(xmlString).trim();
        ems = EmailMessageStruct.convertFromXML(xmlString);
        break;
      }
    }

    if (!ems.hasAttachments()) {
      return;  //No need to proceed further;
    }

    String[] fileAttachments = ems.getFileAttachments();

    if (fileAttachments != null && fileAttachments.length > 0) {
      for (int i = 0; i < fileAttachments.length; i++) {
        // if there are more than 2 quotes( i.e "/Dir1/..."), means we can't unqoute it in below code
        try {

          String attachmentJS = fileAttachments[i];
          int len = attachmentJS.length();
          // Quote characters are counted. Paths with more than two quotes are left as they are,
          // because unquote4JS cannot handle them.
          int  count = 0;
          for (int j = 0; j<len; j++) {
            char isquote = attachmentJS.charAt(j);
            if(isquote == '"') {
              count++;}
          }

          if (count <= 2) {
            String attachmentPath = JSConversions.unquote4JS(attachmentJS);
            String translatedPath = null;
            if (howToTranslatePath == 1) {
              translatedPath = UniversalPathConverter.localToUniversal(attachmentPath, pathMappings);
            } else if (howToTranslatePath == 0) {
              translatedPath = UniversalPathConverter.universalToLocal(attachmentPath, pathMappings);
            }
            if (translatedPath != null) {
              // The result is quoted for JavaScript again. Any failure for one attachment is
              // caught, leaving that attachment unchanged, and the loop goes on.
              fileAttachments[i] = JSConversions.quote4JS(translatedPath);
              if (!fileAttachments[i].equals(translatedPath)) {
                // When quoting changed the path, each pair of backslashes in front of &quot; is
                // removed, so \\&quot; becomes &quot; and the entity is not escaped twice.
                fileAttachments[i] = fileAttachments[i].replaceAll("\\\\\\\\&quot;", "\\&quot;");
              }
            }
          } // if count <= 2
        } catch(Exception e) {}
      }
    }

    String[] processAttachmentsByPath = ems.getProcessAttachmentsByPath();
    if (processAttachmentsByPath != null && processAttachmentsByPath.length > 0) {
      for (int i = 0; i < processAttachmentsByPath.length; i++) {
        try {
          String attachmentJS = processAttachmentsByPath[i];
          String attachmentPath = JSConversions.unquote4JS(attachmentJS);
          String translatedPath = null;
          if (howToTranslatePath == 1) {
            translatedPath = UniversalPathConverter.localToUniversal(attachmentPath, pathMappings);
          } else if (howToTranslatePath == 0) {
            translatedPath = UniversalPathConverter.universalToLocal(attachmentPath, pathMappings);
          }
          if (translatedPath != null) {
            processAttachmentsByPath[i] = JSConversions.quote4JS(translatedPath);
            if (!processAttachmentsByPath[i].equals(translatedPath)) {
              processAttachmentsByPath[i] = processAttachmentsByPath[i].replaceAll("\\\\\\\\&quot;", "\\&quot;");
            }
          }
        } catch(Exception e) {}
      }
    }

    ems.setFileAttachments(fileAttachments);
    ems.setProcessAttachmentsByPath(processAttachmentsByPath);
    String xml = ems.convertToXML();

    // The arguments become exactly two E-tagged values, the message XML and the literal sec, so
    // any further original arguments are dropped.
    String eTags = Utils.makeETags(xml, true) + Utils.makeETags("sec", false);
    action.setArgumentsUDANames(eTags);
  }

  private static JavaActionSet getJavaActionSetFromDomXML(Element elem, String[][] dmsPathMappings)
      throws Exception {
    // Passwords are decrypted in place in the source DOM before conversion, and send-email
    // attachment paths are then made local (mode 0). This is the reverse of getJASElement.
    DOMUtils.encryptOrDecryptWebServicePassword(elem, false);
    JavaActionSet jas = (JavaActionSet) JavaActionSet.convertFromDomXML(elem, dmsPathMappings);

    com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction actions[] = jas.getJavaActionsArray();
    if (actions != null && actions.length > 0) {
      for (int i = 0; i < actions.length; i++) {
        com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction action = actions[i];
        if (isPreDefSendEmailJA(action)) {
          translateAttPathsInSendEmailAction(action, dmsPathMappings, 0);
        } // if isPreDefSendEmailJA
      } // for
    } // if action

    return jas;
  }

  /**
   * Returns the loop maximum from maxLoopCountScript. A plain integer is used directly. For
   * uda.get("name") the named data field's initial value is used, for uda.id the field with that
   * id. For example, uda.get("retries") with value "5" gives 5. Anything unresolved, non-numeric
   * or null gives -1.
   */
  private static int getMaxLoopCount(ActivityDefinitionStruct actDef , DataSetDefinitionStruct dataSet) throws Exception
  {
    int maxLoopCount = -1;

    try
    {
      //In case of constant, if parsing fails, check if it is an UDA
      // The UDA could contain a numeric value or be blank.
      maxLoopCount = Integer.parseInt(actDef.maxLoopCountScript);
    }
    catch (NumberFormatException nfe)
    {
      try
      {
        String udaName = null;
        String udaId = null;
        int getLength = "uda.get(\"".length();
        int udaLength = "uda.".length();

        // The name lies between the opening uda.get(" and the first closing ").
        if(actDef.maxLoopCountScript.startsWith("uda.get(\"")){
          udaName = actDef.maxLoopCountScript.substring(actDef.maxLoopCountScript.indexOf("uda.get(\"") + getLength,
              actDef.maxLoopCountScript.indexOf("\")"));
        }
        else if(actDef.maxLoopCountScript.startsWith("uda.")){
          // With the script starting at index 0, the end index equals the script length, so the id
          // is everything after "uda.". For example, "uda.count" gives "count".
          udaId = actDef.maxLoopCountScript.substring(actDef.maxLoopCountScript.indexOf("uda.") + udaLength,
              actDef.maxLoopCountScript.indexOf("uda.") + actDef.maxLoopCountScript.length());
        }

        if(udaName != null){

          for(int i = 0; i< dataSet.elements.length; i++)
          {
            if(udaName.equals(dataSet.elements[i].name))
            {
              try
              {
                maxLoopCount = Integer.parseInt(dataSet.elements[i].value);
                break;
              }
              catch(NumberFormatException nep)
              {
              }
            }
          }
        }

        if(udaId != null){
          for(int i = 0; i< dataSet.elements.length; i++)
          {
            if(udaId.equals(dataSet.elements[i].id))
            {
              try
              {
                maxLoopCount = Integer.parseInt(dataSet.elements[i].value);
                return maxLoopCount;
              }
              catch(NumberFormatException nep)
              {
              }
            }
          }
        }
      }
      catch( Exception e )
      {
        // catch, but do not raise this exception any further
      }
    }
    return maxLoopCount;
  }

  /**
   * This method is to trim the sub minor version Strings such as '2.1.730'
   * into major and minor version Strings such as '2.1'.
   *
   * @param engVersion - the complete engine version (major.minor.sub-minor)
   * String
   *
   * @return versionInfo - the engine version string in major and minor version
   * format (major.minor)
   */
  private String trimSubMinorVersion(String engVersion){
    // Keeps only the first two dot-separated parts: "2.1.730" gives "2.1", "11" stays "11", and an
    // empty string gives "". Export applies it to the engine version, and import to the version
    // read from Build.
    StringTokenizer stringTokenizer = new StringTokenizer(engVersion, ".");
    StringBuffer versionInfo = new StringBuffer();
    if(stringTokenizer.hasMoreTokens()){
      versionInfo.append(stringTokenizer.nextToken());
    }
    if(stringTokenizer.hasMoreTokens()){
      versionInfo.append(".");
      versionInfo.append(stringTokenizer.nextToken());
    }

    return versionInfo.toString();
  }

  /**
   * Parses the XML, encrypts its web-service passwords in place and serializes the whole document
   * again. Text that is not XML makes convertStringToDom fail.
   */
  private static String encryptPasswordForWebServiceJA(String xmlString) throws Exception{
    Element rootElement = DOMUtils.convertStringToDom(xmlString);
    DOMUtils.encryptOrDecryptWebServicePassword(rootElement, true);
    Document doc = rootElement.getOwnerDocument();
    return  DOMUtils.convertDomToString(doc);
  }
}
