package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Checks each node property passed in against the Plan model. Every check is framed by dumpAPIName
 * and dumpAPISetValidate with the same code, and dumpAPIValidate records the comparison between
 * them.
 */
public class PlanPluginImpl implements PlanPlugin,PlanListener,WFObjectListListener,NtfxListener
{	
	private Plan p = null;
	/**
	 * Holds pairs: a node name at each even index and its Node at the next odd index. Lookups step
	 * by 2 and cast in that order.
	 */
	private Vector v = new Vector();
	/**
	 * Holds triples of node name, owning Plan and node id as a Long. Lookups step by 3 and read
	 * i+1 and i+2 under those casts.
	 */
	private Vector valV = new Vector();
	/**
	 * Holds child plan ids as Long values, compared against subprocess and chained plan ids.
	 */
	private Vector childPlanId = new Vector();
	/**
	 * Holds Integer API codes. It is emptied on success and popped in the exception handlers.
	 */
	private Stack stck = new Stack();

	/**
	 * This method checks the node properties passed as input against the plan model
	 * @param1 node name
	 * @param2 node description
	 * @param3 node's x-position as current
	 * @param4 node's y-position as current
	 * @param5 node type
	 * @param6 node's epilogue script
	 * @param7 node's prologue script
	 * @param8 node's role
	 * @param9 node's role script
	 * @param10 Vector timer names (attached to the node)
	 * @param11 Vector of the form names(attached to the node)
	 * @param12 Vector of the form paths(attached to the node)
	 * @param13 Vector of input arrows names 
	 * @param14 Vector of output arrows names 
	 * @param15 node's condition attribute
	 * @param16 Name of the child plan and case of chained it is subprocess node
	 * @param17 DataMapping for the corresponding node
	 */
	public void getNodeProp(String nName, String nDesc, int nPositionX, 
			int nPositionY, String nType, String epiScript, String proScript, 
			String role, String roleScript, Vector timerName, Vector fName, 
			Vector fPath, Vector inArrows, Vector outArrows,String condAttr, String planName,Vector vDataMe)
	{
		boolean tFlag = true;
		Node[] aNode = null;
		Node sNode = null;
		Plan childPlan = null;
		int type = 0;
		boolean sFlag = false;

		try
		{
			
			if(nType != null)				
				type = getType(nType);
			
			if(nName != null){
				// There is no break here, so when a name appears twice the last pair wins.
				// getSubProcessNodeProp stops at the first match instead.
				for(int i=0;i<v.size();i+=2){
					if(((String)v.elementAt(i)).equals(nName)){
						sNode = (Node)v.elementAt(i+1);						
					}	
				}				
			}
		
			if (sNode != null)
			{
				dumpCheckpoint(50, nName, sNode.getNodeId());
				
				dumpAPIName(29);
			
				dumpAPIName(172);
				
				dumpAPIName(163);			
				
				// The node is looked up again by id in the field plan p, and the id that comes
				// back must equal the id in v.
				if (p.getNode(sNode.getNodeId()).getNodeId() == sNode.getNodeId())
					dumpAPIValidate(163,true);
				else
					dumpAPIValidate(163,false);						
				
				dumpAPISetValidate(163,true);
					
				dumpAPISetValidate(172,true);
						
				dumpAPISetValidate(29,true);
				
				if(nType != null){
					dumpAPIName(184);
					if(sNode.getType() == type)
						dumpAPIValidate(184,true);
					else
						dumpAPIValidate(184,false);
					
					dumpAPISetValidate(184,true);
				}			
					
				if(nName != null){				
					dumpAPIName(156);
					
					if(nName.equals(sNode.getName()))
						dumpAPIValidate(156,true);
					else
						dumpAPIValidate(156,false);
					
					dumpAPISetValidate(156,true);
				}	
				
				if(nDesc != null){
					dumpAPIName(168);
					if(sNode.getDesc().equals(nDesc))
						dumpAPIValidate(168,true);
					else
						dumpAPIValidate(168,false);		
					
					dumpAPISetValidate(168,true);
				}				
									
				double x = 0;
				double y = 0;	

				Point p1 = null;
				
				dumpAPIName(178);
				
				p1 = sNode.getPosition();
				
				dumpAPISetValidate(178,true);
				
				x = p1.x;
				y = p1.y;
								
				// A position of 0,0 means no position was given, so only the lookup is recorded.
				// When either coordinate is positive, both must match exactly.
				if(nPositionX > 0 || nPositionY > 0){
					if(nPositionX ==(int)x && nPositionY ==(int)y)
						dumpAPIValidate(178,true);
					else
						dumpAPIValidate(178,false);
				}			
		
			
				dumpAPIName(176);
				if(sNode.getPlan().getName().equals(p.getName()))
					dumpAPIValidate(176,true);
				
				else
					dumpAPIValidate(176,false);
					
				dumpAPISetValidate(176,true);
			
				dumpAPIName(175);
			
				if(sNode.getPlan().getDesc().equals(p.getDesc()))
					dumpAPIValidate(175,true);

				else
					dumpAPIValidate(175,false);
				
				dumpAPISetValidate(175,true);
			
				dumpAPIName(177);
			
				if(sNode.getPlan().getTitle().equals(p.getTitle()))
					dumpAPIValidate(177,true);
				else
					dumpAPIValidate(177,false);
				
				dumpAPISetValidate(177,true);
			
				tFlag = true;
			
				dumpAPIName(166);			
			
				DataItemRef[] drf = sNode.getPlan().getDataItemRefs();						
				
				dumpAPISetValidate(166,true);
			
				/**
				* Checking the DataItemRef objects those are attached to the plan
				 */
				if (drf.length > 0)
				{
					for(int i = 0 ;i<drf.length;i++){
						dumpAPIName(45);
					
						dumpAPIName(275);
					
						// The value is looked up by name in the plan field p and compared with the
						// node's own plan reference of the same name.
						DataItemRef dref  = p.getDataItemRef(drf[i].getName());
																				
						dumpAPISetValidate(275,true);
					
						dumpAPISetValidate(45,true);
									
						dumpAPIName(277);					
						
						if(dref.getValue().equals(drf[i].getValue()))
							tFlag = true;
						else
							tFlag = false;						
						
						dumpAPISetValidate(277,true);
					}
					if(tFlag)
						dumpAPIValidate(166,true);
					else
						dumpAPIValidate(166,false);
				}		
					
			
				/**
				* Checking the Plan object referred by this node
				 */		
				
				if(nName != null){
					// Only entries in valV whose name equals nName are checked. If none match,
					// codes 174 and 172 are not reported here.
					for(int i=0;i<valV.size();i+=3){
						if(((String)valV.elementAt(i)).equals(nName)){
							dumpAPIName(174);
						
							if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))
								dumpAPIValidate(174,true);								
							else
								dumpAPIValidate(174,false);
						
							dumpAPISetValidate(174,true);
						
							dumpAPIName(172);
						
							if(sNode.getNodeId() == (((Long)valV.elementAt(i+2)).longValue()))
								dumpAPIValidate(172,true);
							else
								dumpAPIValidate(172,false);
							
							dumpAPISetValidate(172,true);	
						}	
					}		
				}				
			
				ConditionSpec cSpec = null;
			
				dumpAPIName(199);
			
				// Condition, epilogue, prologue, role and role script are each compared only when
				// the node supports the feature and the matching argument is not null.
				if (sNode.supportConditionSpec() && condAttr != null )
				{
					/**
					 * Checking the Condition attribute spec when the condition attr is not empty
					 */
					dumpAPIName(165);
				
					cSpec = sNode.getConditionSpec();
					
					dumpAPISetValidate(165,true);
				
					dumpAPIName(327);
				
					if(cSpec.getConditionAttribute().equals(condAttr))
					{
						dumpAPIValidate(165,true);
						dumpAPIValidate(327,true);
					}
					else
					{
						dumpAPIValidate(165,false);
						dumpAPIValidate(327,false);
					}
									
					dumpAPISetValidate(327,true);
					

				}
				
				
			
				dumpAPISetValidate(199,true);
			
				/*
				 * checking the Epilogue script, if it is a support for particular node
				 */
			
				dumpAPIName(201);
				
				if(sNode.supportEpilogueScript() && epiScript != null){
					dumpAPIName(169);
					if(sNode.getEpilogueScript().equals(epiScript))
						dumpAPIValidate(169,true);
					else
						dumpAPIValidate(169,false);		
					
					dumpAPISetValidate(169,true);
				}
				
				dumpAPISetValidate(201,true);
			
				/**
				 * checking the prolouge script is support, if it is a support,compare with the existed prologue script 
				 */
				dumpAPIName(202);
				if(sNode.supportPrologueScript() && proScript != null){
					dumpAPIName(179);				
					if(sNode.getPrologueScript().equals(proScript))
						dumpAPIValidate(179,true);
					else
						dumpAPIValidate(179,false);		
				
					dumpAPISetValidate(179,true);
				}
				dumpAPISetValidate(202,true);
			
				/**
				 * checking the node role is support,what kinda of role we are specified
				 */
				dumpAPIName(203);
				if(sNode.supportRole() && role != null){
					dumpAPIName(180);				
					if(sNode.getRole().equals(role))
						dumpAPIValidate(180,true);
					else
						dumpAPIValidate(180,false);		
				
					dumpAPISetValidate(180,true);
				}
			
				dumpAPISetValidate(203,true);
			
				/*
				 * checking the role script
				 */		
				dumpAPIName(204);
				if(sNode.supportRoleScript() && roleScript != null){
					dumpAPIName(181);
				
					if(sNode.getRoleScript().equals(roleScript))
						dumpAPIValidate(181,true);
					else
						dumpAPIValidate(181,false);		
				
					dumpAPISetValidate(181,true);
				}		
				dumpAPISetValidate(204,true);
			
				// tFlag is reset before each group so an earlier result does not carry into the
				// timer, form or arrow checks.
				tFlag = false;


				/**
				 * checking the timer property for a particular node, timer(attached to node) is available
				 */
				dumpAPIName(206);
				// timerName must not be null, because size() is called on it. An empty Vector
				// skips the timer comparison.
				if(sNode.supportTimer() && timerName.size()>0)
				{
					dumpAPIName(183);
					TimerDef td[] = sNode.getTimers(); 									
					
					dumpAPISetValidate(183,true);
				
					dumpAPIName(303);
				
					int i =0;
					for(i = 0;i<timerName.size();i++){
						for ( int j = 0 ; j<td.length;j++)
						{													
							if(((String)timerName.elementAt(i)).equals(td[j].getName()))
								tFlag = true;
							else
								tFlag = false;
						}
					}
					dumpAPISetValidate(303,true);
					
					if(tFlag)					
						dumpAPIValidate(183,true);
					else					
						dumpAPIValidate(183,false);			
				
				
				}	
				dumpAPISetValidate(206,true);
			
				tFlag = false;
				/**
				 * checking the form availability and attached to the node
				 */
				dumpAPIName(160);
			
				// fPath must be at least as long as fName, since both are read at the same index
				// i.
				if(sNode.supportForm() && fName.size()>0){
					dumpAPIName(158);
				
					FormRef[] fr = sNode.getForms();				
					
					dumpAPISetValidate(158,true);	
					
					dumpAPIName(323);	
					
					dumpAPIName(324);
					
					for(int i = 0;i<fName.size();i++){
						for ( int j = 0 ; j<fr.length;j++)
						{							
							if(((String)fName.elementAt(i)).equals(fr[j].getName()) && ((String)fPath.elementAt(i)).equals(fr[j].getPath()))
								tFlag = true;
							else
								tFlag = false;
						}
					}
					dumpAPISetValidate(323,true);	
					
					dumpAPISetValidate(324,true);	
					
					if(tFlag)	
						dumpAPIValidate(158,true);								
					else
						dumpAPIValidate(158,false);
				/**
				 * checking a particular form is attached to the node
				 */			
					dumpAPIName(170);		
					
					// This needs the node to have at least one form. An empty fr array throws, and
					// the generic Exception branch handles it.
					FormRef form = sNode.getForm(fr[0].getName());

					if(form.getName().equals(fr[0].getName()))				
						dumpAPIValidate(170,true);
					else				
						dumpAPIValidate(170,false);
					
					dumpAPISetValidate(170,true);
				}
			
				dumpAPISetValidate(160,true);
			
								
				tFlag = false;
			
				/**
				* Checking the incoming arrows for the node
				 */				
				if (inArrows.size()>0)
				{			
					dumpAPIName(171);			
					Arrow[] a =  sNode.getIncomingArrows();				
					
					dumpAPISetValidate(171,true);
					
					dumpAPIName(255);			
					
					int i =0;
					for(i = 0;i<inArrows.size();i++){
						for(int j = 0;j<a.length;j++){
							if(((String)inArrows.elementAt(i)).equals(a[j].getName())){
								tFlag =true;
								break;
							}
							else
								tFlag = false;
						}						
					}
					
					dumpAPISetValidate(255,true);
					
					if(tFlag)
						dumpAPIValidate(171,true);									
					else
						dumpAPIValidate(171,false);									
				}			
				tFlag = false;
				
				/**
				* Checking the outgoing arrows for the node
				 */		
				if(outArrows.size()>0)
				{									
					dumpAPIName(173);			
					Arrow[] a =  sNode.getOutgoingArrows();
					
					dumpAPISetValidate(173,true);
					
					dumpAPIName(255);			
					
					int i =0;
					for(i = 0;i<outArrows.size();i++){
						for(int j = 0;j<a.length;j++){
							if(((String)outArrows.elementAt(i)).equals(a[j].getName()))
								tFlag =true;
							else
								tFlag = false;
							}
					}
				
					dumpAPISetValidate(255,true);
					
					if(tFlag)
						dumpAPIValidate(173,true);					
					else
						dumpAPIValidate(173,false);					
				}		
				
			
				/**
				 * Checking the delay property for the node if it supports or not?
				 */
				dumpAPIName(200);			
				if(sNode.supportDelay())
					dumpAPIValidate(200,true);			
				
				dumpAPISetValidate(200,true);			
			
				/*
				 * Checking the sub process for the current and coming nodes if it is allowed 
				 */
				dumpAPIName(205);
				long cid =0l;
				// The subprocess plan id must appear in childPlanId. The same rule applies to the
				// chained plan id below.
				if(sNode.supportSubProcess()){				
					dumpAPIValidate(205,true);
				
					if(planName != null){
						dumpAPIName(182);
						long sid = sNode.getSubPlanId();
						dumpAPISetValidate(182,true);					
						sFlag = false;
						for(int z=0;z<childPlanId.size();z++){					
							if((sid == ((Long)childPlanId.elementAt(z)).longValue()))
								sFlag = true;
						}
						if(sFlag)
							dumpAPIValidate(182,true);
						else
							dumpAPIValidate(182,false);
					}					
				}				
				dumpAPISetValidate(205,true);
				
				
				
				/**
				 * checking for the chained process if it is allowed to specify chained processing or not and if it allows return the chained planId of current/coming nodes
				 */
				dumpAPIName(198);										
				if(sNode.supportChainedProcess() && planName!=null){					
					dumpAPIName(164);
					long chid = sNode.getChainedPlanId();
					dumpAPISetValidate(164,true);					
					sFlag = false;
					for(int z=0;z<childPlanId.size();z++){					
						if((chid == ((Long)childPlanId.elementAt(z)).longValue()))
							sFlag = true;
					}
					if(sFlag)
						dumpAPIValidate(164,true);
					else
						dumpAPIValidate(164,false);
				}			
				dumpAPISetValidate(198,true);

				
				/*
				 * checking the data mapping items either from child plan or for chained and sub processes
				 */
				if(sNode.supportChainedProcess() || sNode.supportSubProcess()){			
					dumpAPIName(167);
				
					DataItemMappingElement[] dme = sNode.getDataMappingElements();
					DataItemMappingElement[] dme1 = sNode.getDataMappingElements();
					
					
					dumpAPISetValidate(167,true);
					
					// vDataMe is read in triples of parent item name, child item name and a third
					// value that this code does not read.
					if(vDataMe.size()>0){
						dumpAPIName(272);
						dumpAPIName(271);					
						for(int i = 0;i<dme.length;i++){
							for(int j =0 ;j<vDataMe.size();j+=3){
								if((dme[i].getParentDataItemName().equals((String)vDataMe.elementAt(j))) && (dme[i].getChildDataItemName().equals((String)vDataMe.elementAt(j+1)))){
									tFlag = false;
									break;
								}
							}
							if(tFlag)
								break;
						}
						
						dumpAPISetValidate(271,true);
						dumpAPISetValidate(272,true);				
					
						// When tFlag is false, at least one mapping element matched a parent and
						// child pair from the input.
						if(!tFlag){
							dumpAPIValidate(167,true);
							dumpAPIValidate(272,true);
							dumpAPIValidate(271,true);
						}
						else{
							dumpAPIValidate(167,false);
							dumpAPIValidate(272,false);
							dumpAPIValidate(271,false);
						}
						
						for(int i = 0; i<dme.length;i++){
							dumpAPIName(273);
						
							if(dme[i].isInput())
								dumpAPIValidate(273,true);
							
							dumpAPISetValidate(273,true);
						
							dumpAPIName(274);
						
							if(dme[i].isOutput())
								dumpAPIValidate(274,true);
							
							dumpAPISetValidate(274,true);
						}
						
						tFlag = true;
			
						// dme and dme1 come from two separate calls on the same node and are
						// compared element by element at equal indexes.
						for(int i = 0 ;i<dme.length;i++){
							dumpAPIName(270);
						
							if(dme[i].equals(dme1[i]))
								tFlag = false;
							dumpAPISetValidate(270,true);
						
						}
					
						if(!tFlag)
							dumpAPIValidate(270,true);
						else
							dumpAPIValidate(270,false);				
					}			
				}		
			}	
			else
				dumpToolError(10);
			
			// Clearing stck after a normal run means a later exception only unwinds codes pushed
			// during that call.
			stck.removeAllElements();
		
		} catch (ModelException me) {			
			int cApi = 0;
			// Unwinding stck reports the most recently pushed code as failed and every earlier
			// code as completed. This means the check that threw is the one marked false.
			int len = stck.size();
			for(int i = 0;i<=(len-i);i++){
				cApi = ((Integer)stck.pop()).intValue();							
				if(i==0)
					dumpAPISetValidate(cApi,false);			
				else
					dumpAPISetValidate(cApi,true);			
			}
			// A ModelException from the model is reported separately from any other exception.
			this.dumpIflowException(me);
		} catch (Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i = 0;i<=(len-i);i++){
				cApi = ((Integer)stck.pop()).intValue();							
				if(i==0)
					dumpAPISetValidate(cApi,false);			
				else
					dumpAPISetValidate(cApi,true);			
			}
			this.dumpUserException(e);
		}
	}
	
	/**
	 * Getting the subprocess node details
	 * 
	 * @param1 Node name
	 * @param2 Node description
	 * @param3 Node x-position
	 * @param4 Node y-position
	 * @param5 Node type
	 * @param6 Epilogue script
	 * @param7 Prologue script
	 * @param8 Data mapping elements
	 * @param9 Name of the child plan of subprocess node
	 */
	public void getSubProcessNodeProp(String nName, String nDesc, int nPositionX, 
			int nPositionY, String nType, String epiScript,String proScript,
			Vector vDataME,String planName)
	{
		// tFlag starts true here, so a false value after the mapping loop means a pair matched.
		boolean tFlag = true;
		Node sNode = null;
		

		try
		{	
			if(nName != null){
				// This loop stops at the first matching name, so a duplicate name later in v is
				// never used.
				for(int i=0;i<v.size();i+=2){
					if(((String)v.elementAt(i)).equals(nName)){
						sNode = (Node)v.elementAt(i+1);
						break;
					}
				}			
			}
			long sId = 0l;
		
			if (sNode != null)
			{		
				dumpCheckpoint(51, nName, sNode.getNodeId());
				// When planName is null, sId stays 0, so check 216 passes only if getSubPlanId
				// also gives 0 for the node's sub plan name.
				if(planName != null)
					sId = getSubPlanId(planName);				
				
				/**
				 * Checking the sub process name when a particular node associated with this sub process
				 */
				dumpAPIName(216);
				String name = sNode.getSubPlanName();
				long subPlanid = getSubPlanId(name);
				
				
				if(subPlanid == sId)
					dumpAPIValidate(216,true);
				else
					dumpAPIValidate(216,false);
				
				dumpAPISetValidate(216,true);
				
				/**
				 * Checking the sub process type generated from the Node type.
				 */
				if(nType != null && nType.equalsIgnoreCase("TYPE_SUB_PROCESS")){
					dumpAPIName(217);
					if(sNode.getType() == 7)
						dumpAPIValidate(217,true);
					else
						dumpAPIValidate(217,false);
					
					dumpAPISetValidate(217,true);
				}		
										
				if(nName != null){
					dumpAPIName(211);
					if(nName.equals(sNode.getName()))
						dumpAPIValidate(211,true);
					else
						dumpAPIValidate(211,false);
					
					dumpAPISetValidate(211,true);
				}		
				
										
				if(nDesc != null){
					dumpAPIName(209);
					
					if(nDesc.equals(sNode.getDesc()))
						dumpAPIValidate(209,true);
					else
						dumpAPIValidate(209,false);
					
					dumpAPISetValidate(209,true);
				}
				
				
				double x = 0;
				double y = 0;
				// This local Point p hides the Plan field p for the rest of this block, so no plan
				// lookup below may use p.
				Point p = null;		
				dumpAPIName(214);
				p = sNode.getPosition();
				
				dumpAPISetValidate(214,true);
				x = p.x;
				y = p.y;
				
				// Same rule as in getNodeProp: 0,0 skips the comparison, but the position lookup
				// is still recorded.
				if(nPositionX > 0 || nPositionY > 0){
					if(nPositionX == (int)x && nPositionY == (int)y)
						dumpAPIValidate(214,true);					
					else
						dumpAPIValidate(214,false);
				}
						
				
				if(nName != null){
					for(int i=0;i<valV.size();i+=3){
						if(((String)valV.elementAt(i)).equals(nName)){
						
							dumpAPIName(213);
							if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))
								dumpAPIValidate(213,true);
							else
								dumpAPIValidate(213,false);
							
							dumpAPISetValidate(213,true);
						
							dumpAPIName(212);				               
							if(sNode.getNodeId() == (((Long)valV.elementAt(i+2)).longValue()))
								dumpAPIValidate(212,true);
							else
								dumpAPIValidate(212,false);
							
							dumpAPISetValidate(212,true);
						
						}	
					}		
				}
				
				// Unlike getNodeProp, the scripts are compared without first asking whether the
				// node supports them.
				if(epiScript != null){
					dumpAPIName(210);	
					if(sNode.getEpilogueScript().equals(epiScript))
						dumpAPIValidate(210,true);
					else
						dumpAPIValidate(210,false);	
					
					dumpAPISetValidate(210,true);
				}	
				
				if(proScript != null){
					dumpAPIName(215);	
					
					if(sNode.getPrologueScript().equals(proScript))
						dumpAPIValidate(215,true);
					else
						dumpAPIValidate(215,false);		
					
					dumpAPISetValidate(215,true);
				}
				
				dumpAPIName(208);
				
				DataItemMappingElement[] dme = sNode.getDataMappingElements();
				DataItemMappingElement[] dme1 = sNode.getDataMappingElements();
				
				dumpAPISetValidate(208,true);
						
				// vDataME must not be null, and it is read in the same triples as vDataMe in
				// getNodeProp.
				if(vDataME.size()>0){
					dumpAPIName(272);
					dumpAPIName(271);					
					for(int i = 0;i<dme.length;i++){
						for(int j =0 ;j<vDataME.size();j+=3){
							if((dme[i].getParentDataItemName().equals((String)vDataME.elementAt(j))) && (dme[i].getChildDataItemName().equals((String)vDataME.elementAt(j+1)))){
								tFlag = false;
								break;
							}
						}
						if(tFlag)
							break;
					}
					
					dumpAPISetValidate(271,true);
					dumpAPISetValidate(272,true);				
					
					if(!tFlag){
						dumpAPIValidate(208,true);
						dumpAPIValidate(272,true);
						dumpAPIValidate(271,true);
					}
					else{
						dumpAPIValidate(208,false);
						dumpAPIValidate(272,false);
						dumpAPIValidate(271,false);
					}				
				
					for(int i = 0; i<dme.length;i++){
						dumpAPIName(273);
						if(dme[i].isInput())
							dumpAPIValidate(273,true);							
						
						dumpAPISetValidate(273,true);
						
						dumpAPIName(274);
					
						if(dme[i].isOutput())
							dumpAPIValidate(274,true);
						
						dumpAPISetValidate(274,true);
					}				
				
					tFlag = true;				
					for(int i = 0 ;i<dme.length;i++){
						dumpAPIName(270);
						
						if(dme[i].equals(dme1[i]))
							tFlag = false;
						
						dumpAPISetValidate(270,true);
					}
					if(!tFlag)
						dumpAPIValidate(270,true);
					else
						dumpAPIValidate(270,false);
				}
			}						
			else
				dumpToolError(11);
			
			stck.removeAllElements();
	
		} catch (ModelException me) {			
			// Same unwinding as in getNodeProp. The newest code on stck gets false, and older ones
			// get true.
			int cApi = 0;
			int len = stck.size();
			for(int i = 0;i<=(len-i);i++){
				cApi = ((Integer)stck.pop()).intValue();											
				if(i==0)
					dumpAPISetValidate(cApi,false);			
				else
					dumpAPISetValidate(cApi,true);			
			}
			this.dumpIflowException(me);
		} catch (Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i = 0;i<=(len-i);i++){
				cApi = ((Integer)stck.pop()).intValue();											
				if(i==0)
					dumpAPISetValidate(cApi,false);			
				else
					dumpAPISetValidate(cApi,true);			
			}
			this.dumpUserException(e);
		}
	}	
}
