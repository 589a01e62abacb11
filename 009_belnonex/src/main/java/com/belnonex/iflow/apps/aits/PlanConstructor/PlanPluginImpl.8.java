package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Checks the nodes of a Plan against expected property values. Each node getter is reported by its
 * API number through the dump helpers: the number is named, the getter result is validated, and
 * the call is then marked as set.
 */
public class PlanPluginImpl implements PlanPlugin
  , PlanListener, WFObjectListListener, NtfxListener
{

    //Plan
    private Plan p=null;
    //Vector containing node names and node references
    private Vector v=new Vector();
    //Vector containing node names, plans and node ids
    private Vector valV=new Vector();
    //API numbers pending validation
    private Stack stck=new Stack();

    /**
     * getAndNodeProp is used to validate AND-Connector property and supplies the following API's for validation 
     * getType	(103)
     * getName	(99)
     * getDesc	(97)
     * getPosition	(102)
     * getPlan	(100)
     * getNodeId (101)
     * getEpilogueScript (98)
     * @param nName Name of the AND-Connector.
     * @param nDesc Description of the AND-Connector
     * @param nPositionX X coordinate of the position of the AND-Connector on the Plan.
     * @param nPositionY Y Coordinate of the position of the AND-Connector on the Plan.
     * @param nType Type of the AND-Connector
     * @param epiScript Epilogue script of the AND-Connector
     */
    public void getAndNodeProp(String nName, String nDesc, int nPositionX, int nPositionY,
                               String nType, String epiScript)  {
    
    try{
        Node sNode=null;
        // v holds name and Node pairs, so the scan steps by 2. With no break, the last pair with a
        // matching name wins. A null nName leaves sNode null.
        if(nName!=null){
            for(int i=0;i<v.size();i+=2)
                if(((String)v.elementAt(i)).equals(nName))
                sNode=(Node)v.elementAt(i+1);
        }
        if(sNode!=null){
            // The checkpoint is written only after the node is found, so it always carries a real
            // node id.
            dumpCheckpoint(47,nName,sNode.getNodeId());

            //getType---Start
            if(nType!=null && nType.equals("TYPE_AND")){
                // The type is checked only when nType is exactly "TYPE_AND". Any other string, or
                // null, skips API 103 entirely. The check passes only when getType returns 4.
                dumpAPIName(103);
                if(sNode.getType()==4)dumpAPIValidate(103,true);
                else dumpAPIValidate(103,false);
                // The API is marked as set once the getter has returned, whatever the comparison
                // gave. The comparison result is reported separately by dumpAPIValidate.
                dumpAPISetValidate(103,true);
            }//getType---End

            // getName -- Start
                if(nName!=null){
                    dumpAPIName(99);
                    // Calling equals on the expected name means a null name from the node gives a
                    // failed check rather than an exception.
                    if(nName.equals(sNode.getName()))dumpAPIValidate(99,true);
                    else dumpAPIValidate(99,false);
                    dumpAPISetValidate(99,true);
                }// getName -- End

                

                // getDesc -- Start
                if(nDesc!=null){
                    dumpAPIName(97);
                    if(nDesc.equals(sNode.getDesc()))dumpAPIValidate(97,true);
                    else dumpAPIValidate(97,false);
                    dumpAPISetValidate(97,true);
                }// getDesc -- End


                // getPosition -- Start
                double x=0.0,y=0.0;
                // This local Point hides the Plan field p for the rest of the method.
                Point p=null;
                dumpAPIName(102);
                p=sNode.getPosition();
                // getPosition is always called and marked as set, even when no expected
                // coordinates were given.
                dumpAPISetValidate(102,true);
                x=p.x;
                y=p.y;
                // The position is compared only when either expected coordinate is positive.
                // Expected (0,0) skips the comparison. Expected (120,0) compares both, so a node
                // at (120,5) fails.
                if(nPositionX>0 || nPositionY>0){
                    if(nPositionX==(int)x && nPositionY==(int)y)dumpAPIValidate(102,true);
                    else dumpAPIValidate(102,false);
                }// getPosition -- End

                

                //getPlan and getNodeId --Start
                if(nName!=null){
                // valV holds name, Plan and Long node id triples, so the scan steps by 3. Every
                // matching triple repeats APIs 100 and 101. With no match, neither API is
                // reported.
                for(int i=0;i<valV.size();i+=3)
                    if(((String)valV.elementAt(i)).equals(nName)){
                        
                        dumpAPIName(100);
                        // Plans are compared by name only.
                        if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))dumpAPIValidate(100,true);
                        else dumpAPIValidate(100,false);
                        dumpAPISetValidate(100,true);

                        

                        dumpAPIName(101);
                        // The stored id must be a Long. Any other type throws ClassCastException,
                        // which goes to the catch block.
                        if(sNode.getNodeId()==((Long)valV.elementAt(i+2)).longValue())dumpAPIValidate(101,true);
                        else dumpAPIValidate(101,false);
                        dumpAPISetValidate(101,true);
                        
                    }
                }//getPlan and getNodeId --End

                
                //getEpilogueScript --Start
                if(epiScript!=null){
                    dumpAPIName(98);
                    // The equals call is made on the node's script, so a null script from the node
                    // throws. The catch block then handles the API still pending.
                    if(sNode.getEpilogueScript().equals(epiScript))dumpAPIValidate(98,true);
                    else dumpAPIValidate(98,false);
                    dumpAPISetValidate(98,true);
                }//getEpilogueScript --End
                
        }else{
        	// No node has that name, or nName is null. Only a tool error is written and no API is
        	// checked.
        	dumpToolError(6);
        }
        // The pending API numbers are cleared after a complete run, so none are left for a later
        // call's failure handling.
        stck.removeAllElements();
        }catch(Exception e){
    // Mark the top pending API as failed and the ones below it as set
    
    int cApi=0;
    int len= this.stck.size();
    
    for (int i = 0; i <= (len - i); i++) {
      cApi = ((Integer)this.stck.pop()).intValue();
      if (i==0)
        this.dumpAPISetValidate(cApi, false);
      else
        this.dumpAPISetValidate(cApi, true);
    }
    // The user exception is reported after the pending APIs have been marked.
    dumpUserException(e);
    }
 }


    /**
     * getOrNodeProp is used to validate Or-Connector property and supplies the following API's for validation 
     * getType	(114)
     * getName	(110)
     * getDesc	(115)
     * getPosition	(112)
     * getPlan	(113)
     * getNodeId	(111)
     * getEpilogueScript	(109)
     * @param nName Name of the Or-Connector.
     * @param nDesc Description of the Or-Connector
     * @param nPositionX X coordinate of the position of the Or-Connector on the Plan.
     * @param nPositionY Y Coordinate of the position of the Or-Connector on the Plan.
     * @param nType Type of the Or-Connector
     * @param epiScript Epilogue script of the Or-Connector
     */
    public void getOrNodeProp(String nName,String nDesc,int nPositionX,int nPositionY,String nType,
                              String epiScript)  {
        
        try{
        Node sNode=null;
        if(nName!=null){
            for(int i=0;i<v.size();i+=2)
                if(((String)v.elementAt(i)).equals(nName))
                sNode=(Node)v.elementAt(i+1);
        }
        if(sNode!=null){
            // The checkpoint is written with the found node's id, as in getAndNodeProp.
            dumpCheckpoint(46,nName,sNode.getNodeId());

        //getType---Start
            if(nType!=null && nType.equals("TYPE_OR")){
            // This runs only when nType is exactly "TYPE_OR". It passes only when getType returns
            // 6.
            dumpAPIName(114);
            if(sNode.getType()==6)dumpAPIValidate(114,true);
            else dumpAPIValidate(114,false);
            dumpAPISetValidate(114,true);
            }//getType---End

            
            // getName -- Start
                if(nName!=null){
                    dumpAPIName(110);
                    if(nName.equals(sNode.getName()))dumpAPIValidate(110,true);
                    else dumpAPIValidate(110,false);
                    dumpAPISetValidate(110,true);
                }// getName -- End

                

                // getDesc -- Start
                if(nDesc!=null){
                    dumpAPIName(115);
                    if(nDesc.equals(sNode.getDesc()))dumpAPIValidate(115,true);
                    else dumpAPIValidate(115,false);
                    dumpAPISetValidate(115,true);
                }// getDesc -- End


                // getPosition -- Start
                double x=0.0,y=0.0;
                // This local Point hides the Plan field p.
                Point p=null;
                dumpAPIName(112);
                p=sNode.getPosition();
                dumpAPISetValidate(112,true);
                x=p.x;
                y=p.y;
                // This uses the same rule as getAndNodeProp: a (0,0) expectation skips the
                // comparison, while getPosition is still marked as set.
                if(nPositionX>0 || nPositionY>0){
                    if(nPositionX==(int)x && nPositionY==(int)y)dumpAPIValidate(112,true);
                    else dumpAPIValidate(112,false);
                }// getPosition -- End

                

                //getPlan and getNodeId --Start
                if(nName!=null){
                // Triples of name, Plan and node id. Every matching triple repeats APIs 113 and
                // 111.
                for(int i=0;i<valV.size();i+=3)
                    if(((String)valV.elementAt(i)).equals(nName)){
                        
                        dumpAPIName(113);
                        if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))dumpAPIValidate(113,true);
                        else dumpAPIValidate(113,false);
                        dumpAPISetValidate(113,true);

                        

                        dumpAPIName(111);
                        if(sNode.getNodeId()==((Long)valV.elementAt(i+2)).longValue())dumpAPIValidate(111,true);
                        else dumpAPIValidate(111,false);
                        dumpAPISetValidate(111,true);
                        
                    }
                }//getPlan and getNodeId --End

                
                //getEpilogueScript --Start
                if(epiScript!=null){
                    dumpAPIName(109);
                    if(sNode.getEpilogueScript().equals(epiScript))dumpAPIValidate(109,true);
                    else dumpAPIValidate(109,false);
                    dumpAPISetValidate(109,true);
                }//getEpilogueScript --End
                
        }else{
        	// The node was not found or nName is null. Tool error 7 is written and no APIs are
        	// checked.
        	dumpToolError(7);
        }
        // Pending API numbers are cleared only on this normal path.
        stck.removeAllElements();
    }catch(Exception e){
    // Mark the top pending API as failed and the ones below it as set
    
    int cApi=0;
    int len= this.stck.size();
    
    for (int i = 0; i <= (len - i); i++) {
      cApi = ((Integer)this.stck.pop()).intValue();
      if (i==0)
        this.dumpAPISetValidate(cApi, false);
      else
        this.dumpAPISetValidate(cApi, true);
    }
    dumpUserException(e);
    }
        
    }


    /**
     * getDelayNodeProp is used to validate Delay node property and supplies the following API's for validation 
     * getType	(142)
     * getName	(137)
     * getDesc	(135)
     * getPosition	(140)
     * getPlan	(139)
     * getNodeId	(138)
     * getEpilogueScript (136)
     * getPrologueScript	(141)
     * getTimers		(143), (303)
     * @param nName Name of the Delay node.
     * @param nDesc Description of the Delay node
     * @param nPositionX X coordinate of the position of the Delay node on the Plan.
     * @param nPositionY Y Coordinate of the position of the Delay node on the Plan.
     * @param nType Type of the Delay node
     * @param epiScript Epilogue script of the Delay node
     * @param proScript Prologue script of the Delay node
     * @param timerName Timers of the Delay node
     */
    public void getDelayNodeProp(String nName,String nDesc,int nPositionX,int nPositionY,String nType,
                                 String epiScript,String proScript,Vector timerName)  {
        
        Node sNode=null;
        try{
        if(nName!=null){
            for(int i=0;i<v.size();i+=2)
                if(((String)v.elementAt(i)).equals(nName))
                sNode=(Node)v.elementAt(i+1);
        }
        if(sNode!=null){
            dumpCheckpoint(48,nName,sNode.getNodeId());
            
    //getType---Start
        if(nType!=null){
        // Any non-null nType triggers this check. Its text is never compared. The check passes
        // only when getType returns 8.
        dumpAPIName(142);
        if(sNode.getType()==8)dumpAPIValidate(142,true);
        else dumpAPIValidate(142,false);
        dumpAPISetValidate(142,true);
        }//getType---End
    // getName -- Start
                if(nName!=null){
                    dumpAPIName(137);
                    if(nName.equals(sNode.getName()))dumpAPIValidate(137,true);
                    else dumpAPIValidate(137,false);
                    dumpAPISetValidate(137,true);
                }// getName -- End
                

                // getDesc -- Start
                if(nDesc!=null){
                    dumpAPIName(135);
                    // The equals call is made on the node's description, so a null description
                    // from the node throws and is handled by a catch block.
                    if(sNode.getDesc().equals(nDesc))dumpAPIValidate(135,true);
                    else dumpAPIValidate(135,false);
                    dumpAPISetValidate(135,true);
                }// getDesc -- End

                // getPosition -- Start
                double x=0.0,y=0.0;
                // This local Point hides the Plan field p.
                Point p=null;
                dumpAPIName(140);
                p=sNode.getPosition();
                dumpAPISetValidate(140,true);
                x=p.x;
                y=p.y;
                // A (0,0) expectation skips the comparison.
                if(nPositionX>0 || nPositionY>0){
                    if(nPositionX==(int)x && nPositionY==(int)y){
                        dumpAPIValidate(140,true);
                        
                    }else dumpAPIValidate(140,false);
                }// getPosition -- End
                

                //getPlan and getNodeId --Start
                if(nName!=null){
                for(int i=0;i<valV.size();i+=3)
                    if(((String)valV.elementAt(i)).equals(nName)){
                        dumpAPIName(139);
                        if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))dumpAPIValidate(139,true);
                        else dumpAPIValidate(139,false);
                        dumpAPISetValidate(139,true);

                        dumpAPIName(138);
                        if(sNode.getNodeId()==((Long)valV.elementAt(i+2)).longValue())dumpAPIValidate(138,true);
                        else dumpAPIValidate(138,false);
                        dumpAPISetValidate(138,true);
                        
                    }
                }//getPlan and getNodeId --End


               //getEpilogueScript --Start
                if(epiScript!=null){
                    
                    dumpAPIName(136);
                    if(sNode.getEpilogueScript().equals(epiScript))dumpAPIValidate(136,true);
                    else dumpAPIValidate(136,false);
                    dumpAPISetValidate(136,true);
                }//getEpilogueScript --End


                //getPrologueScript --Start
                if(proScript!=null){
                    
                    dumpAPIName(141);
                    // The equals call is made on the node's prologue script, so a null value from
                    // the node throws.
                    if(sNode.getPrologueScript().equals(proScript))dumpAPIValidate(141,true);
                    else dumpAPIValidate(141,false);
                    dumpAPISetValidate(141,true);
                }//getPrologueScript --End
                
                boolean tFlag=false;
                
                //getTimers --Start
                
                if(timerName.size()>0){
                    // Timers are checked only when timerName is non-empty. A null timerName throws
                    // at size() before any timer API is named.
                    dumpAPIName(143);
                    TimerDef td[]=sNode.getTimers();
                    dumpAPISetValidate(143,true);
                    // API 303 is named only after API 143 has been marked as set.
                    dumpAPIName(303);
                    int i=0;
                    for(i=0;i<timerName.size();i++){
                        for(int j=0;j<td.length;j++)
                            if(((String)timerName.elementAt(i)).equals(td[j].getName()))
                                tFlag=true;
                            else tFlag=false;
                }dumpAPISetValidate(303,true);

                if(tFlag)
                    dumpAPIValidate(143,true);
                else dumpAPIValidate(143,false);
                }//getTimers -- End
                
        }else{
        	// The node was not found or nName is null. Tool error 8 is written.
        	dumpToolError(8);
        }
        stck.removeAllElements();
    }catch(ModelException me){
            // A ModelException gets the same stack handling as other exceptions, but is reported
            // through dumpIflowException instead of dumpUserException.
            int cApi=0;
            int len= this.stck.size();
            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)this.stck.pop()).intValue();
                if (i==0)
                    this.dumpAPISetValidate(cApi, false);
                else
                    this.dumpAPISetValidate(cApi, true);
            }
            this.dumpIflowException(me);
        }catch(Exception e){
    // Mark the top pending API as failed and the ones below it as set
    
    int cApi=0;
    int len= this.stck.size();
    
    for (int i = 0; i <= (len - i); i++) {
      cApi = ((Integer)this.stck.pop()).intValue();
      if (i==0)
        this.dumpAPISetValidate(cApi, false);
      else
        this.dumpAPISetValidate(cApi, true);
    }
    dumpUserException(e);
    }
        
    }



    /**
     * getActivityNodeProp is used to validate Activity node property and supplies the following API's for validation 
     * getType	(83)
     * getName	(75)
     * getDesc	(72)
     * getPosition	(78)
     * getPlan	(77)
     * getNodeId	(76)
     * getEpilogueScript	(73)
     * getPrologueScript	(79)
     * getRole		(80)
     * getRoleScript	(81)
     * getTimers	(82), (303)
     * getForms		(74), (323), (324)
     * @param nName Name of the Activity node.
     * @param nDesc Description of the Activity node
     * @param nPositionX X coordinate of the position of the Activity node on the Plan.
     * @param nPositionY Y Coordinate of the position of the Activity node on the Plan.
     * @param nType Type of the Activity node
     * @param epiScript Epilogue script of the Activity node
     * @param proScript Prologue script of the Activity node
     * @param role Role of the Activity node
     * @param roleScript Role Script of the Activity node
     * @param timerName Timers of the Activity node
     * @param fName Form Name of the Activity node
     * @param fPath Form Path of the Activity node
     */
    public void getActivityNodeProp(String nName,String nDesc,int nPositionX,int nPositionY,String nType,
                                    String epiScript,String proScript,String role,String roleScript,Vector timerName,Vector fName,Vector fPath){
        
        // This flag is reset to false before both the timer section and the form section.
        boolean tFlag=true;
        Node sNode=null;
        try{
        if(nName!=null){
            for(int i=0;i<v.size();i+=2)
                if(((String)v.elementAt(i)).equals(nName))
                sNode=(Node)v.elementAt(i+1);
        }
        if(sNode!=null){
            dumpCheckpoint(49,nName,sNode.getNodeId());
            
    //getType---Start
        if(nType!=null && nType.equals("TYPE_ACTIVITY")){
        // This runs only when nType is exactly "TYPE_ACTIVITY". It passes only when getType
        // returns 2.
        dumpAPIName(83);
        if(sNode.getType()==2)dumpAPIValidate(83,true);
        else dumpAPIValidate(83,false);
        dumpAPISetValidate(83,true);
        }//getType---End
    // getName -- Start
                if(nName!=null){
                    dumpAPIName(75);
                    if(nName.equals(sNode.getName()))dumpAPIValidate(75,true);
                    else dumpAPIValidate(75,false);
                    dumpAPISetValidate(75,true);
                }// getName -- End
                

                // getDesc -- Start
                if(nDesc!=null){
                    dumpAPIName(72);
                    // The equals call is made on the node's description, so a null description
                    // from the node throws.
                    if(sNode.getDesc().equals(nDesc))dumpAPIValidate(72,true);
                    else dumpAPIValidate(72,false);
                    dumpAPISetValidate(72,true);
                }// getDesc -- End

                // getPosition -- Start
                double x=0.0,y=0.0;
                // This local Point hides the Plan field p.
                Point p=null;
                dumpAPIName(78);
                p=sNode.getPosition();
                dumpAPISetValidate(78,true);
                x=p.x;
                y=p.y;
                // A (0,0) expectation skips the comparison, while API 78 is still marked as set.
                if(nPositionX>0 || nPositionY>0){
                    if(nPositionX==(int)x && nPositionY==(int)y){
                        dumpAPIValidate(78,true);
                        
                    }else dumpAPIValidate(78,false);
                }// getPosition -- End
                

                //getPlan and getNodeId --Start
                if(nName!=null){
                // Triples of name, Plan and node id. Every matching triple repeats APIs 77 and 76.
                for(int i=0;i<valV.size();i+=3)
                    if(((String)valV.elementAt(i)).equals(nName)){

                        dumpAPIName(77);
                        if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName()))dumpAPIValidate(77,true);
                        else dumpAPIValidate(77,false);
                        dumpAPISetValidate(77,true);

                        dumpAPIName(76);
                        if(sNode.getNodeId()==((Long)valV.elementAt(i+2)).longValue())dumpAPIValidate(76,true);
                        else dumpAPIValidate(76,false);
                        dumpAPISetValidate(76,true);
                        
                    }
                }//getPlan and getNodeId --End


               //getEpilogueScript --Start
                if(epiScript!=null){
                    
                    dumpAPIName(73);
                    if(sNode.getEpilogueScript().equals(epiScript))dumpAPIValidate(73,true);
                    else dumpAPIValidate(73,false);
                    dumpAPISetValidate(73,true);
                }//getEpilogueScript --End


                //getPrologueScript --Start
                if(proScript!=null){
                    
                    dumpAPIName(79);
                    if(sNode.getPrologueScript().equals(proScript))dumpAPIValidate(79,true);
                    else dumpAPIValidate(79,false);
                    dumpAPISetValidate(79,true);
                }//getPrologueScript --End



                //getRole --Start
                if(role!=null){
                    
                    dumpAPIName(80);
                    // The equals call is made on the node's role, so a null role from the node
                    // throws and is handled by a catch block.
                    if(sNode.getRole().equals(role))dumpAPIValidate(80,true);
                    else dumpAPIValidate(80,false);
                    dumpAPISetValidate(80,true);
                }//getRole --End


                //getRoleScript -- Start
                
                if(roleScript!=null){
                    
                    dumpAPIName(81);
                    // The equals call is made on the node's role script, so a null value from the
                    // node throws.
                    if(sNode.getRoleScript().equals(roleScript))dumpAPIValidate(81,true);
                    else dumpAPIValidate(81,false);
                    dumpAPISetValidate(81,true);
                }//getRoleScript -- End
                
                // The reset keeps the initial true from reaching the timer result when timers are
                // checked.
                tFlag=false;
                
                //getTimers --Start
                
                if(timerName.size()>0){
                    // Timers are checked only when timerName is non-empty. A null timerName throws
                    // at size().
                    dumpAPIName(82);
                    TimerDef td[]=sNode.getTimers();
                    dumpAPISetValidate(82,true);
                    dumpAPIName(303);
                    int i=0;
                    for(i=0;i<timerName.size();i++){
                        for(int j=0;j<td.length;j++)
                            if(((String)timerName.elementAt(i)).equals(td[j].getName()))
                                tFlag=true;
                            else tFlag=false;
                }
                
                

                dumpAPISetValidate(303,true);


                if(tFlag)
                dumpAPIValidate(82,true);
                else dumpAPIValidate(82,false);
                }//getTimers -- End


                //getForms -- Start
                tFlag=false;
                
                // Forms are checked only when fName is non-empty. fPath is read at the same index
                // as fName, so it needs at least fName.size() entries or the lookup throws.
                if(fName.size()>0){
                    dumpAPIName(74);
                    FormRef fr[]=sNode.getForms();
                    dumpAPISetValidate(74,true);

                    // APIs 323 and 324 are named before the comparison loop. They are marked as
                    // set in the reverse order, 324 first.
                    dumpAPIName(323);
                    
                    dumpAPIName(324);
                    
                    
                    
                    for(int i=0;i<fName.size();i++){
                        for(int j=0;j<fr.length;j++)
                            if(((String)fName.elementAt(i)).equals(fr[j].getName()) && ((String)fPath.elementAt(i)).equals(fr[j].getPath()))
                                tFlag=true;
                            else tFlag=false;
                }
                 dumpAPISetValidate(324,true);
                dumpAPISetValidate(323,true);
                   

                if(tFlag)
                dumpAPIValidate(74,true);
                else dumpAPIValidate(74,false);
                }//getForms -- End
                                
        }else{
        	// The node was not found or nName is null. Tool error 9 is written.
        	dumpToolError(9);
        }
        stck.removeAllElements();
    }catch(ModelException me){
            
            // A ModelException is reported through dumpIflowException after the same stack
            // handling.
            int cApi=0;
            int len= this.stck.size();
            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)this.stck.pop()).intValue();
                if (i==0)
                    this.dumpAPISetValidate(cApi, false);
                else
                    this.dumpAPISetValidate(cApi, true);
            }
            this.dumpIflowException(me);
        }catch(Exception e){
    // Mark the top pending API as failed and the ones below it as set
    
    int cApi=0;
    int len= this.stck.size();
    
    for (int i = 0; i <= (len - i); i++) {
      cApi = ((Integer)this.stck.pop()).intValue();
      if (i==0)
        this.dumpAPISetValidate(cApi, false);
      else
        this.dumpAPISetValidate(cApi, true);
    }
    // The user exception is reported after the pending APIs have been marked.
    dumpUserException(e);
    }
        
    }


}
