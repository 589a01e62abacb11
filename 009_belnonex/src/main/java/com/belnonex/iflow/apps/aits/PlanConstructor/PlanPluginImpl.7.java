package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Test driver for plan building. Nodes, arrows and related data are kept in flat vectors of
 * name/object groups. Every lookup walks them with a fixed stride, so each vector must keep its
 * group layout.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener
{
	/**
	 * Plan under test. It must be set before getPlanProp runs, and before addArrow when nFlag is
	 * false.
	 */
	private Plan p = null;
	private Plan newPlan = null;
	// node names, each followed by its node
	private Vector v = new Vector<>();
	// arrow names, each followed by its arrow
	private Vector aVect = new Vector<>();
	/**
	 * Triples of node name, owning Plan and Long node id, as read by getStartNodeProp.
	 */
	private Vector valV = new Vector<>();
	// condition branch attributes, four entries per arrow
	private Vector condAttrV = new Vector<>();
	/**
	 * Expected plan owner, compared in getPlanProp; it must be non-null by then.
	 */
	private String lName = null;
	/**
	 * Integer API ids, popped by the catch blocks to mark which call failed.
	 */
	private Stack stck = new Stack<>();

	private void addToVector(String nodeName, Node node)
	{
		// The name always goes in first. For the listed node types the node follows it, giving the
		// pair that lookups read at i and i+1.
		v.addElement(nodeName);
		if(node.getType() == 0)
		{
			v.addElement(node);
		}
		else if(node.getType() == 2)
		{
			v.addElement(node);
		}
		else if(node.getType() == 4)
		{
			v.addElement(node);
		}
		else if(node.getType() == 6)
		{
			v.addElement(node);
		}
		else if(node.getType() == 5)
		{
			v.addElement(node);
		}
		else if(node.getType() == 8)
		{
			v.addElement(node);
		}
		else if(node.getType() == 7)
		{
			v.addElement(node);
		}
		else if(node.getType() == 9)
		{
			v.addElement(node);
		}
		else if(node.getType() == 1)
		{
			v.addElement(node);
		}
	}
	
	/**
	 * Creates an arrow between two nodes already recorded in v, sets its optional attributes, and
	 * records it in aVect and through addToArrowValVector. A null description or endpoint name, or
	 * a coordinate that is not positive, skips the matching setter.
	 */
	public void addArrow(String arrowName, String aDesc, String sourceName,String targetName, int stPointX, int stPointY, int endPointX, int endPointY,boolean nFlag)
	{
		
		Node sNode = null;                    // get assigned source node from this.
		Node  tNode = null;                    // get assigned target nodes from this.
		Arrow a = null;
		Point po = new Point();
		Point po1 = new Point();
		ConditionSpec condSpec = null;
                     
		try
		   {
		     if(v.size() > 0)
		       { 
			    // The step of 2 visits names only; each node is at i+1. There is no break, so with
			    // duplicate names the last pair wins.
			    for(int i=0; i < v.size();i+=2)
			        {    
		                 if(sourceName != null && ((String)v.elementAt(i)).equals(sourceName))
		                    {  
		                 	  sNode = (Node)v.elementAt(i+1);
		                    }
		                 
		                 if(targetName != null && ((String)v.elementAt(i)).equals(targetName))
		                    {
		                 	 tNode = (Node)v.elementAt(i+1);
		                    }
		        	 } 	
			    
			     // Nothing is created unless both endpoint names were found. The method then falls
			     // through and still clears stck.
			     if(sNode!=null && tNode!=null)
			       {   
		                 if(arrowName != null)
				           {
				            // nFlag picks who creates the arrow: the source node when true, the
				            // plan p otherwise. Both take the same name and target.
				            if(nFlag)
				              {
				               dumpAPIName(152);  
				               a = sNode.addArrow(arrowName,tNode);
		                         dumpAPISetValidate(152,true);
				              }
				            else
				              {
				               dumpAPIName(19);
				               a = p.addArrow(arrowName,sNode,tNode);
				               dumpAPISetValidate(19,true);
				              }
				            dumpCheckpoint(42);
				            dumpAPIName(263);
				            a.setName(arrowName);
				            dumpAPISetValidate(263,true); 
				           }
				            if(aDesc != null)
				               {
				                dumpAPIName(262);
				                a.setDesc(aDesc);
				                dumpAPISetValidate(262,true); 
				               }	
				            if(sourceName != null)
				              {
				               dumpAPIName(266);
				               a.setSourceNode(sNode);
				               dumpAPISetValidate(266,true); 
				              }
				            if(targetName != null)
				              {
				              	dumpAPIName(267);
				                a.setTargetNode(tNode);
				                dumpAPISetValidate(267,true); 
				              }
				            // A point is applied only when both coordinates are positive;
				            // otherwise the model's own start point stays. Example: (0, 40) is
				            // ignored.
				            if(stPointX > 0 && stPointY > 0)
				              {
				               po.x = stPointX;
				               po.y = stPointY;
				               dumpAPIName(265);
				               a.setStartPoint(po);
				               dumpAPISetValidate(265,true);
				              }
				            // Same rule for the end point.
				            if(endPointX > 0 && endPointY > 0)
				              {
				               po1.x = endPointX;
				               po1.y = endPointY;
				               dumpAPIName(264);
				               a.setEndPoint(po1);
				               dumpAPISetValidate(264,true); 
				              }
				            dumpAPIName(184);            
				            // Set ConditionSpec info in the source node , if the source node is CondNode.               
			                if(sNode.getType() == 5)
			                  {              		                              
			                   setCondSpecInfo(sourceName,arrowName);
			                  } 
			                dumpAPISetValidate(184,true); 
				            // Stored as a name/arrow pair, so names stay at even indexes.
				            aVect.addElement(arrowName);
				            aVect.addElement(a);
				            addToArrowValVector(arrowName,a.getPlan(),a.getArrowId());
				            dumpCheckpoint(43,a.getName(),a.getArrowId());
			       }
		     }   
		     // Cleared on the success path so that leftover ids never reach the next method's
		     // failure unwinding.
		     stck.removeAllElements(); 
		  }
		  catch (ModelException me)
		  {
			  int cApi = 0;
			  int len = stck.size();
			  // Unwinds stck, which holds Integer API ids. The first id popped is the call most
			  // recently opened, the one in progress when the exception hit. Only that one is
			  // marked failed; the earlier ones are closed as passed.
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			  dumpIflowException(me); 
		  }
		  catch (Exception e) 
		  {
			int cApi = 0;
			int len = stck.size();
			  // Same unwinding as for ModelException, but reported through dumpUserException.
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			dumpUserException(e);
		  }
	} 
	
	/**
	 * Copies one arrow's branch data from condAttrV into the ConditionSpec of the named source
	 * node. If no group carries the arrow name, nothing is set.
	 */
	private void setCondSpecInfo(String sourceName,String arrowName)
	{
		Node sNode = null;
		ConditionSpec condSpec = null;         // get assigned ConditionSpec  from this.              
		                
		try
		  {
		    if(sourceName != null)
		      {		          
		       for(int k=0;k < v.size();k+=2)
		           {
		            // get the node using it's name , from the node vector.	            
		            if(((String)v.elementAt(k)).equals(sourceName))
		                 {  
		                  sNode = (Node)v.elementAt(k+1); 
		                  // Get ConditionSpec of CondNode and set the values		                 
			       	      if(sNode != null)
				                {
			       	         	 dumpAPIName(165);           	     
		                         condSpec = sNode.getConditionSpec();
		                         dumpAPISetValidate(165,true);   
		                         // Find the ConditionSpec info for the arrow using it's name and set it
		                         for(int i=0;i < condAttrV.size();i+=4)
		                            {
		                             dumpAPIName(268);             
		                             // Names match ignoring case. The break means that when a name
		                             // appears twice, the first group wins.
		                             if(((String)condAttrV.elementAt(i)).equalsIgnoreCase(arrowName))
		                                   {   
		                            	     // The casts fix the layout of each four-entry group
		                            	     // in condAttrV: arrow name as String, then an
		                            	     // Integer, a String and a Boolean. Entries stored in
		                            	     // any other order throw ClassCastException here,
		                            	     // which the Exception handler reports.
		                            	     condSpec.setCondBranchSpecInfo((String)condAttrV.elementAt(i),(Integer)condAttrV.elementAt(i+1),(String)condAttrV.elementAt(i+2),(Boolean)condAttrV.elementAt(i+3));
		                                     dumpAPISetValidate(268,true); 
		                                     break; 
		                                   }                 	             
		                            }

				               } 	                 		                           		                                                     		                                                
		                         	                 
		                 } 
		            
		            }	                                
		      }    
		     stck.removeAllElements();
		  }
		  catch (ModelException me)
		  {
			  int cApi = 0;
			  int len = stck.size();
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			  dumpIflowException(me); 
		  }
		  catch (Exception e){
			  int cApi = 0;
			  int len = stck.size();
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			  dumpUserException(e);
		  }
		  
	}
	
	
	/**
	 * Reads back plan properties and compares them with the expected values passed in. A null
	 * argument skips that comparison. timerName must not be null, since its size is always read.
	 */
	public void getPlanProp(String planName,String nDesc, String planTitle, String commitScript, String initScript, String planIdentifier,String procOwnerRole,String procOwnerRoleScript,Vector timerName)
	{   	
		int tmpType= 0;
		Node [] aNode = null;
		Node sNode = null;
		String nName = null;
		boolean tFlag = false;             // flag for result.
		DataItemRef [] drf = null;
		try
		  {
		   dumpCheckpoint(44,planName,p.getId());
		   dumpAPIName(30);
		   aNode  = p.getNodes();
		   dumpAPISetValidate(30,true);	
		   // The first name stored in v is the node looked for. An empty v throws here, and the
		   // error is reported through dumpUserException.
		   nName = (String)v.elementAt(0);
		   for(int i=0;i < aNode.length;i++)
		      {
		    	// tFlag turns true if any node of the plan has that name.
		    	if((aNode[i].getName()).equals(nName))
		    	  {   
		    	   // Calls nest: 29 and then 172 are opened, then closed in reverse order,
		    	   // matching the stack that the catch blocks unwind. Keep this order when adding
		    	   // checks.
		    	   dumpAPIName(29);
		    	   dumpAPIName(172);
		    	   sNode = p.getNode(aNode[i].getNodeId());
		    	   dumpAPISetValidate(172,true);
		           dumpAPISetValidate(29,true);                               
		           tFlag = true;
		    	  }         
		      }
		   // Verdicts for getNodes and getNode are reported only while newPlan is null.
		   if(newPlan == null)
		   {
	    	  if(tFlag)
		         {
	    	      dumpAPIValidate(29,true);               // validate API getNode(long nodeId)
		          dumpAPIValidate(30,true);               // validate API Node[] getNodes()
		         }
		      else
		         {
		          dumpAPIValidate(29,false);              // validate API getNode(long nodeId)
		          dumpAPIValidate(30,false);              // validate API Node[] getNodes()
		         } 
		    }
		   //API to get Id of the Plan
		   dumpAPIName(47);
		   // Any non-negative id passes, including 0.
		   if(p.getId() >= 0)
		   {		     
		      dumpAPIValidate(47,true);            
		   }
		   else
		   {
		      dumpAPIValidate(47,false);           //validate API getId()
		   }
		   dumpAPISetValidate(47,true); 
		   //API to get Name of the Plan.
		   if(planName != null)
	       {       
    	    // This and each property check below run only when the caller passed an expected
    	    // value. A null leaves that API without a verdict.
    	    dumpAPIName(39);
            if((p.getName()).equals(planName))
    	    {
              dumpAPIValidate(39,true);          //validate API getName()
    	    }
            else
    	    {
              dumpAPIValidate(39,false);         //validate API getName()
    	    }
            dumpAPISetValidate(39,true); 
	       }	
		  //API to get Desc of the Plan
		   if(nDesc != null)
	       {       
    	    dumpAPIName(38);
            if((p.getDesc()).equals(nDesc))
    	    {
              dumpAPIValidate(38,true);          //validate API getDesc()
    	    }
            else
    	    {
              dumpAPIValidate(38,false);         //validate API getDesc()
    	    }
            dumpAPISetValidate(38,true); 
	       }
		  //API to get planTitle of the Plan
		   if(planTitle != null)
	       {       
    	    dumpAPIName(41);
            if((p.getTitle()).equals(planTitle))
    	    {
              dumpAPIValidate(41,true);          //validate API getTitle()
    	    }
            else
    	    {
              dumpAPIValidate(41,false);         //validate API getTitle()
    	    }
            dumpAPISetValidate(41,true); 
	       }
		  //API to get commitScript of Plan
		   if(commitScript != null)
	       {       
    	    dumpAPIName(36);
            if((p.getCommitScript()).equals(commitScript))
    	    {
              dumpAPIValidate(36,true);          //validate API getCommitScript()
    	    }
            else
    	    {
              dumpAPIValidate(36,false);         //validate API getCommitScript()
    	    }
            dumpAPISetValidate(36,true); 
	       }
		  //API to get initialisation script of Plan
		   if(initScript != null)
	       {       
    	    dumpAPIName(35);
            if((p.getInitScript()).equals(initScript))
    	    {
              dumpAPIValidate(35,true);          //validate API getInitScript()
    	    }
            else
    	    {
              dumpAPIValidate(35,false);         //validate API getInitScript()
    	    }
            dumpAPISetValidate(35,true); 
	       }
	      //API to getPlan Identifier
		  if(planIdentifier != null)
	       {       
    	    dumpAPIName(49);
            if((p.getPlanIdentifier()).equals(planIdentifier))
    	    {
              dumpAPIValidate(49,true);          //validate API getPlanIdentifier()
    	    }
            else
    	    {
              dumpAPIValidate(49,false);         //validate API getPlanIdentifier()
    	    }
            dumpAPISetValidate(49,true); 
	       }	
		  //API to get procOwnerRole of the Plan
		   if(procOwnerRole != null)
	       {       
    	    dumpAPIName(42);
            if((p.getProcOwnerRole()).equals(procOwnerRole))
    	    {
              dumpAPIValidate(42,true);          //validate API getProcOwnerRole()
    	    }
            else
    	    {
              dumpAPIValidate(42,false);         //validate API getProcOwnerRole()
    	    }
            dumpAPISetValidate(42,true); 
	       }
		  //API to get procOwnerRoleScript of the Plan
		   if(procOwnerRoleScript != null)
	       {       
    	    dumpAPIName(37);
            if((p.getProcOwnerRoleScript()).equals(procOwnerRoleScript))
    	    {
              dumpAPIValidate(37,true);          //validate API getProcOwnerRoleScript()
    	    }
            else
    	    {
              dumpAPIValidate(37,false);         //validate API getProcOwnerRoleScript()
    	    }
            dumpAPISetValidate(37,true); 
	       }
          //API to get getState of the Plan
		   dumpAPIName(50);
		   p.getState();
		   dumpAPISetValidate(50,true);
		  //API to get getOwner of the Plan
		   dumpAPIName(48);
		   // lName must be set before this call. A null lName throws here, and the remaining
		   // checks are skipped.
		   if(lName.equals(p.getOwner()))
           {
              dumpAPIValidate(48,true);       //validate API getOwner()
           }
           else
           {
              dumpAPIValidate(48,false);      //validate API getOwner()
           }
		   dumpAPISetValidate(48,true);
		  //API to get isEditMode of the Plan
		   dumpAPIName(53);
		   p.isInEditMode();
	       dumpAPISetValidate(53,true); // API: boolean isInEditMode()
		   // API to get DataItemRef of the Plan
		   tFlag = true;
		   dumpAPIName(46);
		   drf = p.getDataItemRefs();  // API public DataItemRef[] getDataItemRefs()
		   dumpAPISetValidate(46,true);
				   
		   // With no data items, neither 46 nor 45 gets a verdict; only the call is closed.
		   if(drf.length > 0)
			 {
				 for (int i = 0; i <drf.length; i++)
				   {
					  dumpAPIName(45);
	                  dumpAPIName(275);
					  DataItemRef dref = p.getDataItemRef(drf[i].getName());  // API DataItemRef getDataItemRef(String n)
					  dumpAPISetValidate(275,true);
					  dumpAPISetValidate(45,true);
					  // validate the DataItemRef value
					  dumpAPIName(277);
					  if(dref.getValue().equals(drf[i].getValue()))
					      {
					      	tFlag = true;
					      }
					      else
					      {
					      	tFlag = false;
					      }
					  dumpAPISetValidate(277,true);
					 }   
				   if(tFlag)
					 {
					  dumpAPIValidate(46,true);            // validate API getDataItemRefs()
					  dumpAPIValidate(45,true);            // validate API getDataItemRef(String n) 
					 }
				   else
					 {
					  dumpAPIValidate(46,false);            // validate API getDataItemRefs()
					  dumpAPIValidate(45,false);            // validate API getDataItemRef(String n)  
					 }
				   	 
			   }
			// Reset so the arrow checks start from false. With no arrows, 27 and 28 get no
			// verdict.
			tFlag = false; 
		   // API to get Arrow of the Plan
		   dumpAPIName(28);
		   Arrow [] arrs = p.getArrows();  // API public Arrow[] getArrows()
		   dumpAPISetValidate(28,true);
				   
		   if(arrs.length > 0)
			 {
				 for (int i = 0; i <arrs.length; i++)
				   {
					  dumpAPIName(27);
	                  dumpAPIName(253);
	                  // Get the arrow's uniqueid  
	                  dumpAPIName(255);
					  // Each arrow is fetched again by its id, and the two copies are compared by
					  // name.
					  Arrow a = p.getArrow(arrs[i].getArrowId());  // API Arrow getArrow(long i)
					  dumpAPISetValidate(255,true);
					  dumpAPISetValidate(253,true);
					  dumpAPISetValidate(27,true);
					  // validate the Arrow name
					  if(a.getName().equals(arrs[i].getName()))
					      {
					      	tFlag = true;
					      }
					      else
					      {
					      	tFlag = false;
					      }
					}   
				   if(tFlag)
					 {
					  dumpAPIValidate(27,true);            // validate API getArrow(long i) 
					  dumpAPIValidate(28,true);            // validate API Arrow[] getArrows()
					 }
				   else
					 {
					  dumpAPIValidate(27,false);            // validate API getArrow(long i) 
					  dumpAPIValidate(28,false);            // validate API Arrow[] getArrows()
					 }
				   	 
			   }
			// API to get Timer of the Plan	
				if(timerName.size() > 0)
		           {	
				     // Timer checks run only when the caller names at least one timer. Each name
				     // is compared against every TimerDef.
				     dumpAPIName(52); 
		             TimerDef[] td = p.getTimers();    // API: TimerDef[] getTimers()     
		             dumpAPISetValidate(52,true);              
				     dumpAPIName(303);
		             int i=0;
		             for(i=0;i < timerName.size();i++)
		                {
			              for(int j=0;j < td.length;j++)
		                     {
			                   if(((String)timerName.elementAt(i)).equals(td[j].getName()))
		                        {
			                      tFlag = true;
			                    }
				              else
		                        {
			                     tFlag = false;
			                    }
				              
			                  }
		                
			              }
				    dumpAPISetValidate(303,true); 
				    if(tFlag)
		                 { 
		                  dumpAPIValidate(52,true);  // Validate API getTimers()
		                 }
		                else
		                 {
		                  dumpAPIValidate(52,false);   // Validating API getTimers()
		                 }
		             // 3. int getId()
		               dumpAPIName(303); // API: int getId()
		               dumpAPIName(302);
		               dumpAPIName(51);
		               // The first TimerDef is fetched again by its id and compared by name.
		               if(td[0].getName().equals(p.getTimer(td[0].getId()).getName()))
		                 {
			              dumpAPIValidate(51,true);         // public Timer getTimer(int id)
		                 }
		               else
		                 {
		                  dumpAPIValidate(51,false);        // public Timer getTimer(int id)
		                 }
		               dumpAPISetValidate(51,true);
		               dumpAPISetValidate(302,true);
		               dumpAPISetValidate(303,true);
		              
				    TimerDef[] tda = null;
				    dumpAPIName(52); 
		            tda = p.getTimers(); // 2. TimerDef[] getTimers 
		            dumpAPISetValidate(52,true); 
		          // Compare TimerDef object
		            if(tda.length > 0)
		               {   
		            	// 3. int getId()
		            	dumpAPIName(303); // API: int getId()
		                dumpAPIName(51);
		                dumpAPIName(302);
		                // The same first timer is compared with its by-id copy on name, type, time
		                // and description in turn. Each step reopens 51 and 302 and closes them in
		                // reverse order.
		                if(tda[0].getName().equals(p.getTimer(tda[0].getId()).getName()))
		                   {
		            	   dumpAPIValidate(302,true);
		            	   dumpAPIValidate(303,true);
		                   }
		                else
		                   {
		                    dumpAPIValidate(302,false);
		                    dumpAPIValidate(303,false);
		                   }
		                 dumpAPISetValidate(302,true);
		                 dumpAPISetValidate(51,true);
		                 dumpAPISetValidate(303,true);
		            	// 4. int getType()
		            	 dumpAPIName(306); // API: int getType()
		                 dumpAPIName(51);
		                 dumpAPIName(302);
		                 if(tda[0].getType() == p.getTimer(tda[0].getId()).getType())
		                   {
		            	    dumpAPIValidate(306,true);         // public Timer getTimer(int id)
		                   }
		                 else
		                   {
		                    dumpAPIValidate(306,false);        // public Timer getTimer(int id)
		                   }
		                 dumpAPISetValidate(302,true);
		                 dumpAPISetValidate(51,true);
		                 dumpAPISetValidate(306,true);
		                // 5. getTime()
		                 dumpAPIName(304); // API: getTime()
		                 dumpAPIName(51);
		                 dumpAPIName(302);
		            	 if((tda[0].getTime()).equals((p.getTimer(tda[0].getId()).getTime())))
		                   {
		            		dumpAPIValidate(304,true);         // public Timer getTimer(int id)
		                   }
		                 else
		                   {
		                    dumpAPIValidate(304,false);        // public Timer getTimer(int id)
		                   }
		                 dumpAPISetValidate(302,true);
		                 dumpAPISetValidate(51,true);
		                 dumpAPISetValidate(304,true);
		                 //6. getDescription()
		                 dumpAPIName(301); // API: getDescription()
		                 dumpAPIName(51);
		                 dumpAPIName(302);
		                 if((tda[0].getDescription()).equals((p.getTimer(tda[0].getId()).getDescription())))
		                   {
		            		dumpAPIValidate(301,true);         // public Timer getTimer(int id)
		                   }
		                 else
		                   {
		                    dumpAPIValidate(301,false);        // public Timer getTimer(int id)
		                   }
		                 dumpAPISetValidate(302,true);
		                 dumpAPISetValidate(51,true);
		                 dumpAPISetValidate(301,true); 
		                }
		           }
				   stck.removeAllElements();
			      }
		  catch (ModelException me)
		  {
			  int cApi = 0;
			  int len = stck.size();
			  for(int i=0;i<=len-i;i++)
			  {
				  cApi = ((Integer)stck.pop()).intValue();
				  if(i==0)
					  dumpAPISetValidate(cApi,false);
				  else
					  dumpAPISetValidate(cApi,true);
			  }
			  dumpIflowException(me); 
		   }
		  catch (Exception e){
		   int cApi = 0;
				  int len = stck.size();
				  for(int i=0;i<=len-i;i++)
				  {
					  cApi = ((Integer)stck.pop()).intValue();
					  if(i==0)
						  dumpAPISetValidate(cApi,false);
					  else
						  dumpAPISetValidate(cApi,true);
				  }	
				  dumpUserException(e);
			}	
	}
	
	/**
	 * Finds the start node by name in v and compares its type, name, description, position, plan,
	 * id and forms with the expected values. fName must not be null, and fPath needs an entry for
	 * each form name.
	 */
	public void getStartNodeProp(String nName, String nDesc, int nPositionX, int nPositionY,String nType,Vector fName, Vector fPath)
	{ 
		try
		  {
		    Node sNode = null;
		    // get the name of the Start Node from the parameters passed by user.
		    if(nName != null)
		      {		    	
		       for(int i=0;i < v.size();i+=2)
		           {
		            // get the node using it's name , from the node vector.
		            if(((String)v.elementAt(i)).equals(nName))
		                 {  
		                  sNode = (Node)v.elementAt(i+1);                 		                               		                                                     		                                                
		                 } 
		            
		            }	                                
		      }
		    // A null or unknown start node name ends in dumpToolError(5), with no API checks.
		    if(sNode != null)
		      {
		    	dumpCheckpoint(45, nName,  sNode.getNodeId());
		    	if(nType != null)
		       	  {
		    	 	// 2. int getType() 
		    	 	dumpAPIName(64);
		    	    // A start node is expected to have type 0. nType only switches this check on;
		    	    // its value is not compared.
		    	    if((sNode.getType()) == 0)
		    	      {
		    	    	dumpAPIValidate(64,true);           // API: int getType()
		    	      }
		    	    else
		    	      {
		    	    	dumpAPIValidate(64,false);          // API: int getType()
		    	      }
		    	    dumpAPISetValidate(64,true);
		    	 }
		    	 
		    	// 1. String getName()
		    	if(nName != null)
		    	  {
		    	  	dumpAPIName(60);
		    	    if(nName.equals(sNode.getName()))
		    	      {
		    	    	dumpAPIValidate(60,true);           // API: String getName()
		    	      }
		    	    else
		    	      {
		    	    	dumpAPIValidate(60,false);          // API: String getName()
		    	      }
		    	    dumpAPISetValidate(60,true);
		    	  }
		    	
		    	// 2. String getDesc()
		    	if(nDesc != null)
		    	  {
		    	  	dumpAPIName(58);
		    	    if(nDesc.equals(sNode.getDesc()))
		    	      {
		    	    	dumpAPIValidate(58,true);             // API: String getDesc()
		    	      }
		    	    else
		    	      {
		    	    	dumpAPIValidate(58,false);            // API: String getDesc()
		    	      }
		    	    dumpAPISetValidate(58,true);
		    	  }
		    	
		    	// 3. Point getPosition()
		    	double x = 0;
			    double y = 0;
			    // This local Point hides the plan field p. From here to the end of the block, p is
			    // the node position, not the plan.
			    Point p = null;
			    dumpAPIName(63);
			    p = sNode.getPosition();
			    dumpAPISetValidate(63,true);             // API:   Point getPosition()
			    x = p.x;
			    y = p.y;
		    	
		    	// The check runs when either coordinate is positive, and then both must match
		    	// exactly after truncation to int. Example: expecting (120, 0) against a node at
		    	// (120, 35) fails.
		    	if((nPositionX > 0) || (nPositionY > 0))
		    	   {
		    		 if( (nPositionX == (int)x) && (nPositionY == (int)y) )
		    		   {
		    			  dumpAPIValidate(63,true);             // API: Point getPosition() 
		    		   }
		    		 else
		    		   {
		    			 dumpAPIValidate(63,false);            // API: Point getPosition() 
		    		   }
		    	   }
		    		
		    	// 4. Plan getPlan()
		    	// 5. long getNodeId()
		    	if(nName != null)
		    	  { 
		    		    // valV is read as triples: node name, its Plan, and its node id as a Long.
		    		    // The step of 3 keeps j on a name.
		    		    for(int j=0;j < valV.size();j+=3)                             
		    			 {
		    		       if(((String)valV.elementAt(j)).equals(nName))
		    			      { 
		    				   dumpAPIName(62);
		    				   if((sNode.getPlan()).getName().equals(((Plan)valV.elementAt(j+1)).getName()))
		    				     {
		    					  dumpAPIValidate(62,true);       // API: Plan getPlan()
		    				     }
		    				   else
		    				     {
		    					  dumpAPIValidate(62,false);     // API: Plan getPlan()
		    				     }
		    				   dumpAPISetValidate(62,true);
		    				   
		    				   dumpAPIName(61);
		    				   if(sNode.getNodeId() == ((Long)valV.elementAt(j+2)).longValue())
		    				     {
		    					  dumpAPIValidate(61,true);       // API: long getNodeId()
		    				     }
		    				   else
		    				     {
		    					   dumpAPIValidate(61,false);     // API: long getNodeId()
		    				     }
		    				   dumpAPISetValidate(61,true);
		    			      } 
		    			 }
		    	    }
		    	
		  // 6. FormRef[] getForms()
		    	boolean tFlag = false;
		    	if(fName.size() > 0)
		        {
		    		dumpAPIName(74);
		    		FormRef [] fr = sNode.getForms(); //   FormRef[] getForms()  
		    	    dumpAPISetValidate(74,true);
		    	    
		    	    dumpAPIName(323);
		    	    dumpAPIName(324);
		    	   for(int i=0;i < fName.size();i++)
		    	      {
		    		    for(int j=0;j < fr.length;j++)
		    		       { 
		    		    	 // fName and fPath are parallel: the path at the same index belongs to
		    		    	 // the same form, and both name and path must match.
		    		    	 if(((String)fName.elementAt(i)).equals(fr[j].getName()) && (fr[j].getPath()).equals((String)fPath.elementAt(i)))
		    		    	   {  
		    		    		 tFlag = true;
		    		    	   }
		    		    	 else
		    		    	   {
		    		    		 tFlag = false;
		    		    	   }
		    		    	
		    		       }
		    	         
		    	      }
		    	    dumpAPISetValidate(324,true);
		            dumpAPISetValidate(323,true);
				  
					if(tFlag)
					  {
					  	dumpAPIValidate(74,true);              //     FormRef[] getForms()
					  	dumpAPIValidate(324,true);
				        dumpAPIValidate(323,true);
					  }
					else
					  {
						// 323 and 324 are reported as passing even when the form check fails; only
						// 74 carries the result.
						dumpAPIValidate(74,false);             //     FormRef[] getForms()
						dumpAPIValidate(324,true);
						dumpAPIValidate(323,true);
					  }  
		          }
		      }
		    else
		      dumpToolError(5);
		    // Cleared on success so the next method starts with an empty stack.
		    stck.removeAllElements();
		  } 
		    
		    catch (Exception e)
		    {
				int cApi = 0;
				int len = stck.size();
				  for(int i=0;i<=len-i;i++)
				  {
					  cApi = ((Integer)stck.pop()).intValue();
					  if(i==0)
						  dumpAPISetValidate(cApi,false);
					  else
						  dumpAPISetValidate(cApi,true);
				  }
				dumpUserException(e);
		    }
	      }

}
