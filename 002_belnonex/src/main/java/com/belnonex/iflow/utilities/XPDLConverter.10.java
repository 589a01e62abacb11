package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UniversalPathConverter;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ProgramLogicError;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts XPDL activity elements into ActivityDefinitionStruct objects. It keeps per-converter
 * state: activity set parents, the layout counter and intermediate events.
 */
public class XPDLConverter {
	
	/**
	 * Maps an activity set or block id to a Long holding the id of the block activity that
	 * references it.
	 */
	private Map actSetMapping = new HashMap();
	
	/**
	 * Starts at 1 and grows with every parsed activity on this converter, so default positions
	 * keep cycling across calls.
	 */
	private int actCount = 1;
	
	private boolean isXPDL2 = true;
		
	/**XPDL 1.0 related request*/		
	private boolean isCreatedWithIBPM = true;
	
	/** Stores each intermediate event corresponding to its target activity id*/
	private HashMap intermediateEventsMap = new HashMap();
	
	/**
	 * When false, parseActivity also reads Artifacts and Associations from the extended
	 * attributes.
	 */
	boolean readStandardTag = true;
	
	/**
	 * @param origActivityID
	 * @return true if message type intermediate event is available for given original activity id, if not false
	 */
	private boolean isMessageIntermediateEventAvailable(String origActivityID){

		boolean messageIEAvailable = false;
		List ieElementList = (List)intermediateEventsMap.get(origActivityID);
		if(ieElementList != null){
			for(int i=0; i<ieElementList.size(); i++){
				Element ieElement = (Element)ieElementList.get(i);
				String ieType = getIntermediateEventType(ieElement);
				// "Multiple" counts as a message event here and as a timer event in
				// isTimerIntermediateEventAvailable.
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

		boolean timerIEAvailable = false;
		List ieElementList = (List)intermediateEventsMap.get(origActivityID);
		if(ieElementList != null){
			for(int i=0; i<ieElementList.size(); i++){
				Element ieElement = (Element)ieElementList.get(i);
				String ieType = getIntermediateEventType(ieElement);
				// "Multiple" also counts as a message event in
				// isMessageIntermediateEventAvailable.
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
		// Returns "" when the Event or IntermediateEvent child is missing, so callers cannot tell
		// that apart from an empty Trigger.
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
		// Returns "" when the Event or IntermediateEvent child is missing.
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
		Log.println(2, "XPDLConverter: parseActivity("+isDelayOrTriggerNode+"): Started");
	
		// Any element other than Activity yields null, so callers must handle a null result.
		if(!DOMUtils.getTagName(ele1).equals("Activity"))
		{
			Log.println(2, "XPDLConverter: parseActivity(): Completed");
			return null;
		}
		
		Document foreignAttrDoc = DOMUtils.createDocument();
		Element customAttrRoot = foreignAttrDoc.createElement("ExtendedAttributes");
		foreignAttrDoc.appendChild(customAttrRoot);
		// Namespace declarations on the root let copied ibpm: and xpdl: prefixed attributes
		// serialize with their prefixes bound.
		customAttrRoot.setAttribute("xmlns", "http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2004/XPDL2.0alpha");
		customAttrRoot.setAttribute("xmlns:ibpm", "http://bpm-vendor.example/ibpm1");
		
		boolean fromGraphicalNode = false;
		ActivityDefinitionStruct ads;		
		Element ele3, ele4, ele5;
		boolean coordsImported = false; // no Coordinates specified as extended attribute
				
		ads = new ActivityDefinitionStruct();
		// Default grid position, added to whatever posX and posY already hold. With actCount 1 the
		// offsets are 250 and 160; with actCount 4 they are 250 (4 % 3 = 1) and 50 (4 % 4 = 0).
		// Coordinates or graphics info read later replace them.
		ads.posX += 50 + (actCount % 3 ) * 200;
		ads.posY += 50 + (actCount % 4 ) * 110;
		actCount++;
		
		String origActivityID = ele1.getAttribute( "Id" );			
		ads.activityDefinitionId = getId(origActivityID);
		if(activitySetId != null){
			Object parentActIdObj = actSetMapping.get(activitySetId);
			if(parentActIdObj != null){
				ads.parentActDefId = ((Long)parentActIdObj).longValue();
			}
		}
		
		if( getNamedChildElement( ele1, "BlockActivity" ) != null){			
			String blockId = null;
			// XPDL 1 documents name the referenced block with BlockId, XPDL 2 documents with
			// ActivitySetId.
			if(!isXPDL2){
				blockId = getNamedChildElement( ele1, "BlockActivity" ).getAttribute("BlockId");
			}else{
				blockId = getNamedChildElement( ele1, "BlockActivity" ).getAttribute("ActivitySetId");
			}
			if(blockId != null){
				// A block activity that itself has a parent is rejected with ModelException 30328,
				// so activity sets cannot be nested.
				if(ads.parentActDefId != -1L){// the activity marked as a activityset refernce is in a activity set
					throw new ModelException(30328);
				}
				// Later activities passed this id as activitySetId take this activity's id as
				// parentActDefId. The block activity must therefore be parsed before the
				// activities of its set, or they are left without a parent.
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
			
		ads.description = getChildText( ele1, "Description", "");
		// get the role
		Element performers = getNamedChildElement(ele1, "Performers");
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
			
		try
		{
			int priority = Integer.parseInt( getChildText( ele1, "Priority", "" ) );
			// A non-numeric or empty Priority keeps the default, and so does anything below -1:
			// "-2" is ignored, "-1" is kept.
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
			
		Element impEle = getNamedChildElement( ele1, "Implementation" );
		Element subEle = getNamedChildElement( impEle, "SubFlow" );

		Element EAEle = getNamedChildElement(ele1, "ExtendedAttributes");

		String nodeTypeHint = null;

		boolean subProcessFound = false;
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
					if(attrName.equals("NodeSize")){
						Element nodeSizeEle = getNamedChildElement(ele3, "ibpm:NodeSize");
						String width = nodeSizeEle.getAttribute("Width");
						// Parsed as a double and truncated, so "120.7" gives a width of 120.
						// Non-numeric text throws out of parseActivity.
						if(width != null && width.length() != 0) ads.width = new Double(width).intValue();
						String height = nodeSizeEle.getAttribute("Height");
						if(height != null && height.length() != 0) ads.height = new Double(height).intValue();
					}else if(attrName.equals("IteratorCountUDA")){
						// Handled after the Loop element, so this value replaces any MI_Condition
						// read above.
						ads.iteratorCountUda = ele3.getAttribute("Value");
					}else if(attrName.equals("LoopInfo")){
						Element loopInfoEle = getNamedChildElement(ele3, "ibpm:LoopInfo");
						String loopCondition = loopInfoEle.getAttribute("LoopCondition");
						if(loopCondition!=null && loopCondition.trim().length()>0){
							ads.loopCondition = loopCondition;
						}
						// MaxCount always overwrites LoopMaximum from LoopStandard. The loop
						// condition is replaced only when the new one is non-blank.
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
						nodeTypeHint = ele3.getAttribute("Value");
						determineNodeType(ele1, ads, nodeTypeHint);		
					}else if(attrName.equals("InTransaction")){
						ads.inTxn = parseAttributeBool(ele3, "Value");						
					}else if(attrName.equals("ExpandGroups")){
						// Each of these flag setters receives the inverse of the parsed Value.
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
						// A non-numeric Value throws NumberFormatException out of parseActivity;
						// it is not caught here.
						long id = new Long(ele3.getAttribute("Value")).longValue();
						ads.subProcessDefinitionId = id;
					}else if(attrName.equals("ChildPlan")){
						// A SubFlow Name read above takes precedence over ChildPlan.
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
										// Parsed as a Short, so non-numeric values or values
										// outside -32768..32767 throw NumberFormatException out of
										// parseActivity. The capitalised XPos is checked first and
										// the lowercase xpos is the fallback.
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
										// Stored paths are converted from the universal form to
										// local paths using dmsPathMappings.
										filePath = UniversalPathConverter.universalToLocal(filePath, dmsPathMappings);
										afle.path = filePath;
										afle.type = fele.getAttribute("type");
										afle.additionalInfo = fele.getAttribute("additionalInfo");

										aflpd.addFileListElement(afle);
									}
								}
								// If several FormsList children are present, each replaces the
								// previous formPath, so the last one wins.
								ads.formPath = FileListPD.convertToXML(aflpd).getBytes("UTF-8");  
							}
						}	   		  
					}else if(attrName.equals("PrivateData")){
						// handled by parsePrivateData, not copied as a foreign attribute
					}else if (attrName.equals("TriggerDefSet")){
						boolean parseTrigger = true;
							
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
									// Each TRIGGERDEFSET replaces the previous array, so only the
									// last one is kept.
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
										// With several JavaActionSet children, the last one
										// overwrites the earlier ones.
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
						// activityTypeId is read as it stands inside this loop, before the
						// determineNodeType call after the loop. So it depends on which extended
						// attributes were handled earlier in the list.
						if(ads.activityTypeId == 11L){ //Treating Extended attribute as only as Error Node JAS, if activity is Error event node
							ads.errorJavaActionSet = extractJavaActionSet(ele3, "ErrorJavaActionSet", dmsPathMappings);
						}
					}else if (attrName.equals("TimerDefSet")){
						parseActivityTimerDef(ads, ele3);
					}else if (attrName.equals("Artifacts") || attrName.equals("Associations")){
						// not copied as foreign attributes
					}else{
						// Unrecognised extended attributes are copied under customAttrRoot and
						// kept in extendedAttributes.
						duplicateElement(foreignAttrDoc, ele3, customAttrRoot);
					}
				}
			}
			
			// Artifacts and associations held as extended attributes are parsed only when the
			// standard tags are not being read.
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

			copyNodeLevelAssociationsAndArtifacts(ads.activityDefinitionId, foreignAttrDoc, customAttrRoot);

			// extendedAttributes is set only when the activity has an ExtendedAttributes element.
			ads.extendedAttributes = DOMUtils.convertDomToString(foreignAttrDoc);

		}
		
		// The map is keyed by the original XPDL Id, not by the converted activityDefinitionId.
		if(!isCreatedWithIBPM){
			List ieElementList = (List)intermediateEventsMap.get(origActivityID);
			if(ieElementList != null){
				for(int i=0; i<ieElementList.size(); i++){
					Element ieActEle = (Element)ieElementList.get(i);
					buildIntermediateEvent(ads,ieActEle);
				}
			}
		}
					
		// the node type is determined before the private data is built
		determineNodeType(ele1, ads, nodeTypeHint);
		
		Element nodeGraphicsEle = getNamedChildElement(ele1, "NodeGraphicsInfos");
		if(nodeGraphicsEle != null){			
			// Runs after the extended attribute loop, so anything it sets on ads replaces values
			// taken from Coordinates or NodeSize.
			parseNodeGraphicsInfo(nodeGraphicsEle, ads);
		}

		parsePrivateData(ads, EAEle);

		// without private data, exclusive gateways get their conditional split data
		if (ads.privateData == null){
			Element routeEle = getNamedChildElement(ele1, "Route");
			if(routeEle != null){
				String gatewayType = routeEle.getAttribute("GatewayType");
				// Currently for AND gateway branching data is not being set
				if(gatewayType.equals("XOR") || gatewayType.equals("Exclusive")){
					parseCondSplitData(ads, EAEle);
				}
			}
		}

		// Every activity returned from here carries private data.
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
}
