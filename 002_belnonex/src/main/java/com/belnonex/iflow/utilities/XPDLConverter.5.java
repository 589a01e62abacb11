package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UniversalPathConverter;
import com.belnonex.iflow.common.UpperLeftPointConverter;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPDLConverter
{
    // The converted arrows.
    private ArrowDefinitionStruct[] ardsArray = null;
    /**
     * isXPDL2 picks between XPDL 2 output, with NodeGraphicsInfos and Event elements, and the
     * older output, with StartMode, FinishMode and a NodeSize extended attribute. isXPDL21 only
     * switches gateway names to Parallel, Exclusive and Inclusive.
     */
    private boolean isXPDL2 = true;
    private boolean isXPDL21 = false;

    // The document that will be returned after the conversion
	private Document outputDoc = null;

    /**
     * Attribute name used for the page number on each NodeGraphicsInfo.
     */
    private String pageAttrName = "PageId";

    /**
     * Creates the DOM tree for the specified activity element and appends it as a child to the specified parent.
     */
    private Element makeActivity(Element parent, ProcessDefinitionStruct pds, ActivityDefinitionStruct actDef, String[][] dmsPathMappings,Map laneIdRectMap) throws Exception
    {
		// Every element created below must come from this same document, because DOM rejects
		// appending a node created by another document. Callers must pass a non-null laneIdRectMap
		// whenever isXPDL2 is set.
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
        // Any type id not listed here leaves isGateway true. Such an activity is written as a
        // Route without a GatewayType, and it is neither manual nor given an implementation.
        switch ((int)actDef.activityTypeId)
        {
            case 0: isStartEvent = true; isGateway = false; isEvent = true; break;
            // Fall-through on purpose: an end event also gets isTimerEvent set by case 8. It still
            // comes out as an EndEvent only because the isEndEvent test below comes before the
            // isTimerEvent test. Keep that order of tests.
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
        if (isGateway)
        {
            // A gateway type is only written for XPDL 2 and only for types 4, 5 and 6, so other
            // Routes stay untyped.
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
                // In the older format, events get no Event element and no implementation, so only
                // the common parts below are written for them.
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
            // Reached by types 2, 10, 7, 9, 11 and 13, so subflows and compound activities get an
            // implementation too.
            makeImplementation(activityEle, actDef);
        }

        if (isCompound)
        {
            
            Element blockActEle = makeChild(activityEle, "BlockActivity");
            // The same derived id is written under the attribute name each format expects, BlockId
            // for XPDL 1 and ActivitySetId for XPDL 2.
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
            if(!isXPDL2)
            {
                makeChildText(activityEle, "Performer", actDef.role);
            }
            else
            {
                Element performers;
                // In XPDL 2 the role is written both as a direct Performer and inside Performers,
                // so readers of either form find it.
                makeChildText(activityEle, "Performer", actDef.role);
                performers=makeChild(activityEle, "Performers");
                makeChildText(performers,"Performer", actDef.role);    
            }
        }

        // Only the older format gets Start and Finish modes. Start is always Automatic, and Finish
        // is Manual just for manual activities.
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
        
        if(2 == actDef.activityTypeId || 10 == actDef.activityTypeId || 13 == actDef.activityTypeId)
        {
            makeChildText(activityEle, "Priority", String.valueOf(actDef.priority));
        }
		
		Element transRestsEle = makeChild(activityEle, "TransitionRestrictions");
		Element transRestEle = makeChild(transRestsEle, "TransitionRestriction");
			
        // Start nodes (type 0) get no Join, so their TransitionRestriction may hold only a Split.
        // Join is AND only for the AND gateway (4). The OR gateway (6) joins as XOR, and the join
        // names never change with isXPDL21.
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
		// Arrows are read from pds, not from the ardsArray field, which this local shadows and
		// which is left unchanged.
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
		
		// End events (type 1) get no Split element at all, while every other type gets one.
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
    	
    		// This test looks at all arrows of the process, not just this activity's. If the
    		// process has arrows but none leave this node, TransitionRefs is still created and
    		// stays empty.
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
        // The iterator count applies only to simple activities (2) and subflows (7, 9) with a
        // non-blank UDA name. Other types ignore iteratorCountUda.
        if (
              (actDef.iteratorCountUda != null && actDef.iteratorCountUda.trim().length() > 0)
              && (actDef.activityTypeId == 2 || actDef.activityTypeId == 7 || actDef.activityTypeId == 9)
            )
        {
            // XPDL 2 forms carry the count as a MultiInstance loop. The older form falls back to
            // an IteratorCountUDA extended attribute, written below.
            if(isXPDL2 || isXPDL21) //put the default loop counter as specified UDA value else as 1
            {
              int loopCounter = 1;
              
              // Matches the UDA by name or by id, and the first match whose value parses as an int
              // wins. A match that does not parse is skipped and the search goes on. If nothing
              // parses, the counter stays 1. This loop needs pds.dataset.elements to be non-null.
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
        if (actDef.isLoopNode())
        {
            if(isXPDL2 || isXPDL21)
            {
                int MaxLoopCount = getMaxLoopCount(actDef, pds.dataset);
                Element loopEle = makeChild(activityEle,"Loop");
                loopEle.setAttribute("LoopType","Standard");
                Element miLoopEle = makeChild(loopEle,"LoopStandard");
                miLoopEle.setAttribute("LoopCondition",actDef.loopCondition);
                // getMaxLoopCount returning a negative value means no maximum, so LoopMaximum is
                // left out rather than written as -1.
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
        
        // The container is always created, since NodeType is always written into it.
        Element actEAContainer = makeChild(activityEle, "ExtendedAttributes");
        Element actEAElement = null;
        Element actEAChild = null;
		
        if (needToStoreInExtendedAtrr)
        {
          makeExtendedAttribute(actEAContainer, "IteratorCountUDA", actDef.iteratorCountUda);
        }
        // LoopInfo is written for every loop node in either format. LoopCondition is added to it
        // only when the format could not carry it in a LoopStandard element.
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

        // All three subprocess kinds record the child plan's id, name and URI, which are needed to
        // resolve the child on import.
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
		actEAElement.setAttribute("Name", "Coordinates");
        actEAChild = makeChild(actEAElement, "ibpm:Coordinates");
        actEAChild.setAttribute("xpos", Short.toString(actDef.posX));
        actEAChild.setAttribute("ypos", Short.toString(actDef.posY));
        
        // Output the role script
        if (actDef.roleScript != null && actDef.roleScript.length() > 0)
        {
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
      	    actEAElement  = makeChild(actEAContainer,"ExtendedAttribute");
            actEAElement.setAttribute("Name", "DataMappings");
            makeDataMapping(actEAElement, actDef, false);
        }

        // Output any timers for this activity.
        if (actDef.timerDefinitions != null && actDef.timerDefinitions.length > 0)
        {
            actEAElement  = makeChild(actEAContainer, "ExtendedAttribute");
            actEAElement.setAttribute("Name", "TimerDefSet");
            appendActivityTimers(actEAElement, actDef.timerDefinitions);
        }

        if (actDef.formPath != null && actDef.formPath.length > 0 )
        {
			actEAElement  = makeChild(actEAContainer, "ExtendedAttribute");
            actEAElement.setAttribute("Name", "FormsList");
            // formPath holds XML bytes and is decoded as UTF-8 before being parsed into a file
            // list.
            FileListPD flpd = (FileListPD) FileListPD.convertFromXML (new String(actDef.formPath, "UTF-8"));
            Element flpdele = doc.createElement("ibpm:FormsList");
  
            for (int l=0; l<flpd.fileListVec.size(); l++)
            {
                Element fleele = doc.createElement("Form");
                FileListElement fle = (FileListElement) flpd.fileListVec.elementAt(l);
                fleele.setAttribute("name", fle.name);
                // Form paths are turned from local to universal form through the DMS path
                // mappings.
                fleele.setAttribute("path", UniversalPathConverter.localToUniversal(fle.path, dmsPathMappings));
                fleele.setAttribute("type", fle.type);
                fleele.setAttribute("additionalInfo", fle.additionalInfo);
                flpdele.appendChild(fleele);
            }
            actEAElement.appendChild(flpdele);
        }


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
            
        if ( this.isXPDL2 )
        {
            // XPDL2, so add NodeGraphicsInfo in there too.
            Element nodeGraphicsInfosElement = makeChild(activityEle, "NodeGraphicsInfos");
            Element nodeGraphicsInfoElement = makeChild(nodeGraphicsInfosElement, "NodeGraphicsInfo");
            
            Point nodeSize = getNodeSize(actDef);
            // Double.toString on an int coordinate gives a decimal form, so a 102x68 node is
            // written as Height "68.0" and Width "102.0".
            nodeGraphicsInfoElement.setAttribute("Height", Double.toString(nodeSize.y));
            nodeGraphicsInfoElement.setAttribute("Width", Double.toString(nodeSize.x));

            nodeGraphicsInfoElement.setAttribute("FillColor", "light blue");
            
			// This is the stored position. Only the converted upper-left point goes into
			// NodeGraphicsInfo and lane lookup, while the Coordinates extended attribute keeps the
			// raw posX and posY.
			Point point = new Point(actDef.posX, actDef.posY);
            Point upperLeftPoint = UpperLeftPointConverter.getUpperLeftPoint(point, actDef);
	        // Picks the first lane, in the map's key iteration order, whose rectangle wholly
	        // contains the node. A node that only partly overlaps a lane gets no LaneId. For
	        // example, lane (0,0,500,200) contains a 102x68 node at (10,20) but not one at
	        // (450,20), which reaches x=552.
	        String laneId = getLaneId(nodeSize, upperLeftPoint, laneIdRectMap);
            if(laneId!=null && laneId.length()>0)
            {
                nodeGraphicsInfoElement.setAttribute("LaneId", laneId);
            }    
            
            nodeGraphicsInfoElement.setAttribute("ToolId", "InterstageBusinessProcessManager");
                        
            nodeGraphicsInfoElement.setAttribute("IsVisible", "true");
	         
	        // Every node is placed on page 1 under the attribute name held in pageAttrName.
	        nodeGraphicsInfoElement.setAttribute(pageAttrName, "1");            

            Element coordinates = DOMUtils.createChildElement(doc, nodeGraphicsInfoElement, "Coordinates");
            coordinates.setAttribute("XCoordinate", Double.toString(upperLeftPoint.x));
            coordinates.setAttribute("YCoordinate", Double.toString(upperLeftPoint.y));
            
        }
        else
        {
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
        // The Rectangle is x, y, width, height, so nodeSize.x is the width and nodeSize.y is the
        // height, matching how getNodeSize builds the Point.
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
     * Returns width as x and height as y.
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
      // Types with no case here, including the message event (12), get the simple-activity size of
      // 102x68.
      default: point = new Point(102, 68); break; // unknown, assign the default manual/simple activity size
        }
        return point;
    }



}
