package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * This class provides an Interface to add/delete nodes to
 * plan,create processes,cancel & save edited plans and set validation
 * in the PlanWriter
 *
 */
public class PlanPluginImpl implements PlanPlugin,PlanListener,WFObjectListListener,NtfxListener{
	/**
	 * A Plan object
	 */
	private Plan p = null;
	/**
	 * The Plan returned by saveAs
	 */
	private Plan newPlan = null;
	/**
	 * Node names, each followed by its Node
	 */
	private Vector v = new Vector();
	/**
	 * A Arrow Vector
	 */
	private Vector aVect = new Vector();
	/**
	 * A DataItems Vector
	 */	
	private Vector dataItems = new Vector();
	/**
	 * A Node Value Vector
	 */
	private Vector valV  = new Vector();
	/**
	 * A Arrow Value Vector
	 */
	private Vector arrowValV = new Vector();
	/**
	 * A BranchSpec Vector
	 */
	private Vector condAttrV = new Vector();
	/**
	 * A Child Plan Vector
	 */
	private Vector childPlanId = new Vector();
	/**
	 * A Node Vector
	 */
	private Vector nodeVect = new Vector();
	/**
	 * A Stack of API numbers in progress
	 */
	private Stack stck = new Stack();
	
	 ///////////////////////////////////////////////////////////////////////////////////////
	 ///
	 ///			   PLAN PLUGIN METHODS
	 ///
	 ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * This method is used to add a Node to the Plan.
	 * @param nName Node name.
	 * @param nDesc Node description.
	 * @param nRole Node Role.
	 * @param x x coordinate.
	 * @param y y coordinate.
	 * @param nPro Node PrologueScript.
	 * @param nEpi Node EpilogueScript.
	 * @param nRole_Script Node Role Script.
	 * @param nType Node type.
	 * @param condAttr Node Attribute
	 * @param planName String Plan Name

	 */
	public void addNode(String nName, String nDesc, String nRole, 
						 int x, int y, String nPro, 
						 String nEpi, String nRole_Script, String nType, String condAttr,String planName){
		Plan childPlan = null;
		Node n = null;
		long pId = 0;
		try{
			int tmpType= 0;
			int type = 0;	
			type = getType(nType);
			// Types 7 and 9 follow a separate path. Every other type is added to the plan straight
			// away.
			if(type!=7&&type!=9){
				dumpAPIName(21);
				n = p.addNode(nName, type);						
				dumpAPISetValidate(21,true);
			}
			else if(type==7||type==9){
				// A type 7 or 9 node is added only when planName resolves to an id above zero.
				// That id is appended to childPlanId before the node is created.
				if(planName!=null){
					dumpCheckpoint(15);
					pId = getSubPlanId(planName);												
					if(pId>0){						
						childPlanId.addElement(new Long(pId));						
						dumpAPIName(21);
						n = p.addNode(nName, type);						
						dumpAPISetValidate(21,true);
						// Type 7 takes the id as a sub-plan id and type 9 as a chained plan id,
						// each under its own API number.
						if(type==7){
							dumpAPIName(196);
							n.setSubPlanId(pId);
							dumpAPISetValidate(196,true);
						}
						if(type==9){
							dumpAPIName(188);
							n.setChainedPlanId(pId);
							dumpAPISetValidate(188,true);
						}						
					}
				}
			}		
			dumpCheckpoint(12);		
			if(nName != null){
					dumpAPIName(157);
					n.setName(nName);
					dumpAPISetValidate(157,true);
			}
			if(nDesc != null){
					dumpAPIName(190);		
					n.setDesc(nDesc);
					dumpAPISetValidate(190,true);
			}	
			// Position is set only when a coordinate is positive, so (0,0) leaves the node's own
			// default position.
			if(x>0||y>0){
				dumpAPIName(192);		
				n.setPosition(new Point(x, y));
				dumpAPISetValidate(192,true);
			}
			
			// API 184 brackets each group of getType checks, so a failure inside the group is
			// reported against the innermost number still on the stack.
			dumpAPIName(184);

			
			// The condition attribute applies only to type 5 nodes and is written through their
			// ConditionSpec.
			if(n.getType() == 5 && condAttr != null){
						dumpAPIName(165);		
						ConditionSpec cs = n.getConditionSpec();
						dumpAPISetValidate(165,true);
						
						dumpAPIName(269);
						cs.setConditionAttribute(condAttr);
						dumpAPISetValidate(269,true);
			}
			dumpAPISetValidate(184,true);
			
			dumpAPIName(184);
		
			// Role and role script are applied only to type 2 nodes.
			if(n.getType() == 2){
				if(nRole != null){
						dumpAPIName(194);		
						 n.setRole(nRole);
						dumpAPISetValidate(194,true);
				}
				if(nRole_Script != null){
						dumpAPIName(195);		
						n.setRoleScript(nRole_Script);
						dumpAPISetValidate(195,true);
				}
			}
			dumpAPISetValidate(184,true);
			
			dumpAPIName(184);
			
			// Epilogue scripts are accepted for types 2, 4, 5, 6, 7, 8 and 9.
			if(n.getType() == 2 || n.getType() == 5 || n.getType()==4 
				|| n.getType() == 6 ||n.getType()==8 || n.getType()==7
				|| n.getType()==9){
				if(nEpi != null){
					dumpAPIName(191);		
					n.setEpilogueScript(nEpi);
					dumpAPISetValidate(191,true);
				}
		}				
			dumpAPISetValidate(184,true);
			
			dumpAPIName(184);
			
			// Prologue scripts are accepted for a narrower set: types 2, 5, 7, 8 and 9.
			if(n.getType() ==2 || n.getType()==5
				 || n.getType()==8 ||n.getType()==7 ||n.getType()==9){
				
				if(nPro!= null){	
					dumpAPIName(193);		
					n.setPrologueScript(nPro);
					dumpAPISetValidate(193,true);
				}
										
			}
			dumpAPISetValidate(184,true);
			
			// v holds name/node pairs and valV holds name/plan/id triples. Readers step through
			// them by 2 and 3, so both adds must stay together.
			if(nName != null)
				addToVector(nName,n);
			if(nName != null){
				addToValVector(nName, n.getPlan() ,n.getNodeId() ) ;
				// Only names of types 0, 2, 7, 8 and 9 go into nodeVect. addDataMapElement tests
				// this list first when picking its target.
				if(n.getType() == 2 || n.getType()==8 || 
					n.getType() == 0||n.getType()==7 
					|| n.getType() == 9){					
					nodeVect.addElement(nName);					
				}
			}
			dumpCheckpoint(39,n.getNodeId()); 
			dumpCheckpoint(39,n.getName(),n.getNodeId());
			// One checkpoint per known type string. An nType outside this list emits none of the
			// type checkpoints.
			if (nType.equals("TYPE_START")){
				dumpCheckpoint(30,n.getName(),n.getNodeId(),"TYPE_START" );
			}
			else if(nType.equals("TYPE_ACTIVITY")){
				dumpCheckpoint(31,n.getName(),n.getNodeId(),"TYPE_ACTIVITY");
			}
			else if(nType.equals("TYPE_AND")){
				dumpCheckpoint(32,n.getName(),n.getNodeId(),"TYPE_AND");
			}
			else if(nType.equals("TYPE_OR")){
				dumpCheckpoint(33,n.getName(),n.getNodeId(),"TYPE_OR");
			}
			else if(nType.equals("TYPE_DELAY")){
				dumpCheckpoint(34,n.getName(),n.getNodeId(),"TYPE_DELAY");
			}
			else if(nType.equals("TYPE_CONDITION")){
				dumpCheckpoint(35,n.getName(),n.getNodeId(),"TYPE_CONDITION");
			}
			else if(nType.equals("TYPE_SUB_PROCESS")){
				dumpCheckpoint(36,n.getName(),n.getNodeId(),"TYPE_SUB_PROCESS");	
			}
			else if(nType.equals("TYPE_CHAINED_PROCESS")){
				dumpCheckpoint(37,n.getName(),n.getNodeId(),"TYPE_CHAINED_PROCESS");
			}
			else if(nType.equals("TYPE_EXIT")){
				dumpCheckpoint(38,n.getName(),n.getNodeId(),"TYPE_EXIT");
			}					
			// Clearing on success means the next call starts with an empty stack of pending API
			// numbers.
			stck.removeAllElements();
		
		}catch(ModelException me) {
			// The most recently pushed API number, belonging to the call that threw, is reported
			// as failed. Numbers popped after it are reported as passed.
			int cApi =0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpUserException(e);
		}
		
	}
	
	/**
	 * Saves the Plan
	 * @param pName Plan name.
	 */
	public void saveAs(String pName) {
		try{
			// A null name does nothing, and the stack is not cleared. The saved copy goes to
			// newPlan, and p still refers to the plan that was edited.
			if(pName != null){
				dumpAPIName(31);
				newPlan = p.saveAs(pName);
				dumpCheckpoint(24,pName);
				dumpAPISetValidate(31,true);
				
				stck.removeAllElements();
			}
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}				
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi =0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}			
			dumpUserException(e);
		}
		
	}

	/**
	 * Starts the Plan editing
	 *
	 */
	public void startEdit() {
		try{		
			dumpAPIName(32);				
			p.startEdit();
			dumpAPISetValidate(32,true);		
			
			stck.removeAllElements();
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi =0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}			
			dumpUserException(e);
		}
		
	}
	
	/**
	 * Cancels the editing of the Plan
	 *
	 */
	public void cancelEdit() {
		try{
			dumpAPIName(34); 				
			p.cancelEdit();
			dumpAPISetValidate(34,true);
			
			stck.removeAllElements();
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}			
			dumpUserException(e);
		}
		
	}

	/**
	 * Commits the editing of the Plan
	 *
	 */
	public void commitEdit() {
		try{
			dumpAPIName(33);				 				
			p.commitEdit();
			dumpAPISetValidate(33,true);
			
			stck.removeAllElements();
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}			
			dumpUserException(e);
		}
		
	}

	/**
	 * Creates the Processes
	 *
	 */
	public void createProcessDef() {			
		// This local shadows the field, so the field nodeVect is not touched here.
		Vector nodeVect = new Vector();
		Node[] nodes = null;
		Arrow[] arrow = null;
		try{
			dumpAPIName(322);
			dumpCheckpoint(19,p.getName(),p.getId());
			p.validateProcessDef();
			dumpAPISetValidate(322,true);
						
			dumpAPIName(44);	 																					
			// From here on, p is the plan returned by createProcessDef, and the lookups below are
			// rebuilt from it.
			p = p.createProcessDef();
			dumpAPISetValidate(44,true);
		
			dumpAPIName(30);			
			nodes = p.getNodes();
			dumpAPISetValidate(30,true);
			arrow = p.getArrows();
			// The lookup vectors are cleared only when the new plan has nodes. With none, the old
			// entries stay.
			if(nodes.length>0){
				valV.removeAllElements();
				v.removeAllElements();
				for(int i=0;i<nodes.length;i++){
					addToValVector(nodes[i].getName(), nodes[i].getPlan(), nodes[i].getNodeId() ) ;
					addToVector(nodes[i].getName(),nodes[i]);
				}
			}
			if(arrow.length>0){
				aVect.removeAllElements();
				arrowValV.removeAllElements();
				for(int i=0;i<arrow.length;i++){
					// aVect holds name/arrow pairs in the same layout as v.
					aVect.addElement(arrow[i].getName());
					aVect.addElement(arrow[i]);
					addToArrowValVector(arrow[i].getName(),arrow[i].getPlan(),arrow[i].getArrowId());
				}
			}
			stck.removeAllElements();
		}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi  = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);					
				}
				else
				dumpAPISetValidate(cApi,true);			
			}
			dumpUserException(e);
		}
		
		
	}

	/**
	 * Sets the Branch Specification
	 * @param attrValue attribute value 
	 * @param operator operator
	 * @param arrowName Arrow name
	 * @param isDefault "true" or "false"
	 */
	public void setPlanPluginBranchSpec(String attrValue, String operator,
		String arrowName,String isDefault ) {		
		// Each call appends up to four entries to condAttrV in this order: arrow name, operator
		// code, value, default flag. A null or unrecognised argument adds nothing, so later
		// entries shift forward.
		if(arrowName !=null){
			condAttrV.addElement(arrowName);			
		}
		if(operator != null){
			// Operator codes: EQUAL 0, NOT_EQUALS 1, LESS_THAN 2, LESS_THAN_OR_EQUALS 3,
			// GREATER_THAN 4, GREATER_THAN_OR_EQUALS 5.
			if(operator.equals("GREATER_THAN_OP"))
			{
				condAttrV.addElement(new Integer(4));			
			}
			if(operator.equals("LESS_THAN_OP"))
			{
				condAttrV.addElement(new Integer(2));			
			}
			if(operator.equals("EQUAL_OP"))
			{
				condAttrV.addElement(new Integer(0));			 
			}
			if(operator.equals("GREATER_THAN_OR_EQUALS_OP"))
			{
				condAttrV.addElement(new Integer(5));			 
			}
			if(operator.equals("LESS_THAN_OR_EQUALS_OP"))
			{
				condAttrV.addElement(new Integer(3));			 
			}
			if(operator.equals("NOT_EQUALS_OP"))
			{
				condAttrV.addElement(new Integer(1));			 
			}				
		}		
		if(attrValue != null){			
			condAttrV.addElement(attrValue);
		}		
		if(isDefault != null){
			 // Only "true" or "false", case-insensitive, add a flag. Any other text adds nothing.
			 if(isDefault.equalsIgnoreCase("true") ){			
			 condAttrV.addElement(new Boolean(true));}
			 if(isDefault.equalsIgnoreCase("false")) 
			 {			
				condAttrV.addElement(new Boolean(false));
			 }
		 }		
	}
	
	
	/**
	 * Adds a Data Item
	 * @param dataItemName
	 * @param dataItemType
	 * @param dataItemValue
	 */
	public void addDataItem(String dataItemName,String dataItemType,String dataItemValue){
		DataItemRef dName = null;
		DataItem di = null;
		try{
			// With a value, the three-argument factory (360) and addDataItemRef (24) are used.
			// Without one, the next block uses the two-argument forms (359, 23). Name and type are
			// required in both cases.
			if(dataItemValue != null && dataItemName != null && dataItemType != null){
									
					dumpAPIName(360);
					di = WFObjectFactory.getDataItem(dataItemName,dataItemType,"");
					dumpAPISetValidate(360,true);
				
					dumpAPIName(353);		
					di.setName(dataItemName);
					dumpAPISetValidate(353,true);
					
					dumpAPIName(354);		
					di.setType(dataItemType);
					dumpAPISetValidate(354,true); 
					
					dumpAPIName(356);		
					// The getter checks compare the item against the inputs and report through
					// dumpAPIValidate. They do not stop the method.
					if(di.getName().equals(dataItemName)){
						dumpAPIValidate(356,true);						
					}else
						dumpAPIValidate(356,false);						
					dumpAPISetValidate(356,true); 
					
					dumpAPIName(357);		
					if(di.getType().equals(dataItemType)){
						dumpAPIValidate(357,true);						
					}else
						dumpAPIValidate(357,false);						
					dumpAPISetValidate(357,true); 
					dName = di;					
					dumpAPIName(24);
					// dName is replaced by the reference returned from the plan, so the local
					// DataItem is used only for the checks.
					dName = p.addDataItemRef(dataItemName,dataItemType,dataItemValue);
					dumpAPISetValidate(24,true); 
				
			}			
			if(dataItemValue == null && dataItemName != null && dataItemType != null){
									
					dumpAPIName(359);
					di = WFObjectFactory.getDataItem(dataItemName,dataItemType);
					dumpAPISetValidate(359,true);
				
					dumpAPIName(353);		
					di.setName(dataItemName);
					dumpAPISetValidate(353,true);
					
					dumpAPIName(354);		
					di.setType(dataItemType);
					dumpAPISetValidate(354,true); 
					dName = di;
					dumpAPIName(23);
					// In this branch the reference is added before the getter checks, while the
					// branch above checks first.
					dName = p.addDataItemRef(dataItemName,dataItemType);
					dumpAPISetValidate(23,true);
					dumpAPIName(356);		
					if(di.getName().equals(dataItemName)){
						dumpAPIValidate(356,true);						
					}else
						dumpAPIValidate(356,false);						
					dumpAPISetValidate(356,true); 
					
					dumpAPIName(357);		
					if(di.getType().equals(dataItemType)){
						dumpAPIValidate(357,true);						
					}else
						dumpAPIValidate(357,false);						
					dumpAPISetValidate(357,true); 
										
			}			
			// dataItems holds name/reference pairs. A pair is recorded whenever name and type are
			// both given.
			if(dataItemName != null && dataItemType != null){				
					dataItems.addElement(dataItemName);
					dataItems.addElement(dName);
					dumpCheckpoint(40);
			}			
			stck.removeAllElements();
					
	}catch(ModelException me) {
		int cApi = 0;
		int len = stck.size();
		for(int i=0;i<=len-i;i++){
			cApi  = (Integer)stck.pop();
			
			if(i==0){
				dumpAPISetValidate(cApi,false);
			}
			else
			dumpAPISetValidate(cApi,true);
		}
		dumpIflowException(me);
	}catch(Exception e) {
		int cApi  = 0;
		int len = stck.size();
		for(int i=0;i<=len-i;i++){
			cApi  = (Integer)stck.pop();
			
			if(i==0){
				dumpAPISetValidate(cApi,false);				
			}
			else
			dumpAPISetValidate(cApi,true);
		}
		dumpUserException(e);
	}
}
	/**
	 * Adds the data map element
	 * @param nName Node name
	 * @param vDataMe Vector of parent data, child data and direction triples
	 */
	public void addDataMapElement(String nName,Vector vDataMe){
		Node tNode = null;
		Node cNode = null;
		Node node = null;
		Node tmpNode = null;
		int dir = 0;
		try{			
			// vDataMe holds triples of parent data, child data and direction. An empty vector
			// returns before anything is reported. A size that is not a multiple of three makes
			// elementAt throw inside the loops, which ends in the generic handler.
			if(vDataMe.size()<=0)
				return;
			if(nName != null){
				// The first entry in v with a matching name decides the target. A node listed in
				// nodeVect goes to node. Otherwise a type 7 goes to tNode and a type 9 goes to
				// cNode.
				for(int i = 0; i < v.size(); i+=2){
					if(((String)v.elementAt(i)).equals(nName)){					
						tmpNode = (Node) v.elementAt(i+1);
						if(nodeVect.contains(tmpNode.getName())){
							node = tmpNode;
							break;
						}
						dumpAPIName(184);									
						if(tmpNode.getType() == 7){
							dumpAPISetValidate(184,true);								
							tNode = tmpNode;
							break;
						}
						dumpAPISetValidate(184,true);
						dumpAPIName(184);		
						if(tmpNode.getType() == 9){
							dumpAPISetValidate(184,true);
							cNode = tmpNode;
							break;							
						}
						dumpAPISetValidate(184,true);												
					}
				}
			}						
			if(node != null){
				dumpAPIName(184);		
				if(node.getType() == 7 && vDataMe.size()>0){							
					for(int i=0; i<vDataMe.size(); i+=3){
						String pData = (String)vDataMe.elementAt(i);
						String cData = (String)vDataMe.elementAt(i + 1);									
						String direction = (String)vDataMe.elementAt(i + 2);									
						// dir is declared outside the loop. A null or unrecognised direction keeps
						// the value from the previous triple, or 0 on the first. IN, OUT and INOUT
						// map to 1, 2 and 3.
						if(direction != null){	
							if(direction.equalsIgnoreCase("IN"))
							{										
								dir =  1;										
							}
							else
							if(direction.equalsIgnoreCase("OUT"))
							{										
								dir =  2;										
							}else
							if(direction.equalsIgnoreCase("INOUT"))
							{										
								dir =  3;										
							}
						}
						// A triple with a null parent or child is skipped. Its direction still
						// updates dir for the next triple.
						if(pData != null && cData != null){									
							dumpAPIName(161);
							node.addDataMappingElement(pData,cData,dir);
							dumpAPISetValidate(161,true);
						}									
					}										
				}
				dumpAPISetValidate(184,true);
				
				dumpAPIName(184);		
				if(node.getType() == 9 && vDataMe.size()>0){
					for(int i=0; i<vDataMe.size(); i+=3){
						String pData = (String)vDataMe.elementAt(i);
						String cData = (String)vDataMe.elementAt(i + 1);									
						String direction = (String)vDataMe.elementAt(i + 2);									
						// Type 9 accepts only IN. Any other direction is reported as tool error
						// 15, and the mapping is still added with the current dir.
						if(direction != null){	
							if(direction.equalsIgnoreCase("IN"))
							{										
								dir =  1;										
							}
							else
							dumpToolError(15);
						}
						if(pData != null && cData != null){

							dumpAPIName(161);									
							node.addDataMappingElement(pData,cData,dir);
							dumpAPISetValidate(161,true);
							}		
						}								
					}												
				dumpAPISetValidate(184,true);
							
							}					
			// Same mapping for a type 7 found outside nodeVect, reported under API numbers 217 and
			// 207 instead of 184 and 161.
			if(tNode != null){
					dumpAPIName(217);
					if(tNode.getType() == 7 && vDataMe.size()>0){
						for(int i=0; i<vDataMe.size(); i+=3){
							String pData = (String)vDataMe.elementAt(i);
							String cData = (String)vDataMe.elementAt(i + 1);									
							String direction = (String)vDataMe.elementAt(i+2);									
							if(direction != null){	
								if(direction.equalsIgnoreCase("IN"))
								{										
									dir =  1;										
								}else if(direction.equalsIgnoreCase("OUT"))
								{										
									dir =  2;										
								}else if(direction.equalsIgnoreCase("INOUT"))
								{										
									dir =  3;										
								}
							}
							if(pData != null && cData != null){									
								dumpAPIName(207);
								tNode.addDataMappingElement(pData,cData,dir);
								dumpAPISetValidate(207,true);									
							}
						}
					}
					dumpAPISetValidate(217,true);					
				}					
			// Type 9 found outside nodeVect, reported under 235 and 225, with a checkpoint after
			// each added mapping.
			if(cNode != null){
					dumpAPIName(235);
					if(cNode.getType() == 9 && vDataMe.size()>0){
						for(int i=0; i<vDataMe.size(); i+=3){
							String pData = (String)vDataMe.elementAt(i);
							String cData = (String)vDataMe.elementAt(i + 1);									
							String direction = (String)vDataMe.elementAt(i + 2);									
							if(direction != null){	
								if(direction.equalsIgnoreCase("IN"))
								{										
									dir =  1;										
								}
								else
								dumpToolError(15);										
							}
							if(pData != null && cData != null){
								dumpAPIName(225);
								cNode.addDataMappingElement(pData,cData,dir);
								dumpAPISetValidate(225,true);
								dumpCheckpoint(41);	
							}
						}
					}
					dumpAPISetValidate(235,true);
			}					
			stck.removeAllElements();				
			}catch(ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpIflowException(me);
		}catch(Exception e) {
			int cApi = 0;
			int len = stck.size();
			for(int i=0;i<=len-i;i++){
				cApi  = (Integer)stck.pop();
				
				if(i==0){
					dumpAPISetValidate(cApi,false);
				}
				else
				dumpAPISetValidate(cApi,true);
			}
			dumpUserException(e);
		}
	}
	
	/**
	 * Adds the information to vector
	 * @param nodeName
	 * @param p
	 * @param i
	 */
	private void addToValVector(String nodeName,Plan p,long i){
		// Three entries per node: name, plan, id. Readers depend on this order and count.
		valV.addElement(nodeName);
		valV.addElement(p);
		valV.addElement(new Long(i));
	}
	
	/**
	 * Adds the information to vector
	 * @param arrowName
	 * @param ap
	 * @param aLong
	 */
	private void addToArrowValVector(String arrowName,Plan ap,long aLong){
		arrowValV.addElement(arrowName);
		arrowValV.addElement(ap);
		arrowValV.addElement(new Long(aLong));
	}
}
