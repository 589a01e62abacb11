package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Builds a plan through the model API. Each call records API ids through the dump helpers, and on
 * failure unwinds stck to report which call failed. Nodes created here are kept in v so later
 * calls can find them by name.
 */
public class PlanPluginImpl implements PlanPlugin,PlanListener,WFObjectListListener,NtfxListener
    {
      private Plan          p      = null;
      private Vector        v  = new Vector();
      /**
       * Holds Integer API ids for the call in progress. The catch blocks pop them, and each
       * successful method empties it at the end so the next call starts clean.
       */
      private Stack         stck = new Stack();

    /* Sets timers for a node.
    @param nName Name of the node.
    @param vtName Vector containing the names of the timers.
    @param vtDesc Vector containing the description of the timers.
    @param vtInterval Vector containing the interval of the timers.
    @param vtType Vector containing the type of the timers.
    @param vSendMail Vector containing the sendMail timer action.
    @param vScript Vector storing the Script timer action.
    @param vEscalate Vector storing the Escalate timer action.
    @param nFlag True sets the timers directly on the node; false sets them according to the node type.
    */
    public void addNodeTimerList(String nName,Vector vtName,Vector vtDesc,Vector vtInterval,Vector vtType, Vector vSendMail, Vector vScript, Vector vEscalate, boolean nFlag)
        {
          //get the type of the timers
          int                      tmpType   = 0;

          TimerDef                 td        = WFObjectFactory.getTimerDef();
          DataItemRef              timerRef  = null;
          TimerAction              ta        = null;
          String                   timerName = null;
          Node                     targetNode = null;
          try
          {
            if ( nName != null )
            {
              // v holds name/node pairs flattened: even indexes are node names, the following odd
              // index is that node. The loop does not stop at a match, so if a name occurs twice
              // the later pair wins.
              for ( int i = 0 ; i < v.size() ; i = i + 2 )
              {
                //if we've found the node in the vector
                if ( ((String)v.elementAt(i)).equals(nName) )
                {
                  //get this node
                  targetNode = (Node)v.elementAt(i+1);
                }
              }
            }
            // Nothing is changed when the name is null or no node in v has that name.
            if ( targetNode != null )
            {
              // An empty vtName leaves the node's timers untouched, though the action check below
              // still runs.
              if ( vtName.size() > 0 )
              {
                  int listLength = vtName.size();

                  // Only the type strings matter here. tmpType keeps the value of the last entry
                  // that matched ABSOLUTE (1), PERIODIC (2) or RELATIVE (0), and that single value
                  // is set on every new timer below. Unmatched strings leave it unchanged, so it
                  // stays 0 if nothing matches.
                  for ( int j = 0 ; j < vtName.size() ; j++ )
                  {
                    //check if the vector is empty
                    if ( vtType.size() > 0 )
                    {
                      //get the type of the timer

                      if ( ((String)vtType.elementAt(j)).equalsIgnoreCase("ABSOLUTE") )
                      {
                        tmpType = 1;
                      }
                      else if ( ((String)vtType.elementAt(j)).equalsIgnoreCase("PERIODIC") )
                      {
                        tmpType = 2;
                      }
                      else if ( ((String)vtType.elementAt(j)).equalsIgnoreCase("RELATIVE") )
                      {
                        tmpType = 0;
                      }
                    }
                  }

                  //we need to get the timers for this node, if any
                  Vector exTimerVect = new Vector();
                  TimerDef[]  exTimers = targetNode.getTimers();
                  for ( int i=0 ; i < exTimers.length ; i++ )
                  {
                    exTimerVect.addElement(exTimers[i]);
                  }

                  //create an array of Timerdefs that will hold the next timers
                  //plus the exTimers
                  TimerDef[] timerDefs = new TimerDef[listLength + exTimers.length];

                  if ( listLength > 0 )
                  {
                    int i=0;

                    //copying the exTimerVect into the TimerDef array
                    for ( i=0 ; i < exTimers.length ; i++  )
                      timerDefs[i] = (TimerDef)exTimerVect.elementAt(i);

                    //add the new timers to the array
                    int k=0;
                    int j=0;
                    // k starts at the first free slot after the copied timers, while j walks
                    // vtName, vtInterval and vtType from 0. These vectors must therefore be
                    // index-aligned with one another.
                    k = i;
                    while ( k < i+listLength )
                    {
                      dumpAPIName(317);
                      td = WFObjectFactory.getTimerDef();
                      dumpAPISetValidate(317 ,true);
                      dumpAPIName(310);
                      //set the type of the timer
                      td.setType(tmpType);
                      dumpAPISetValidate(310 ,true);
                      //set the name of the timer
                      timerName = (String)vtName.elementAt(j);
                      dumpAPIName(308);
                      td.setName((String)vtName.elementAt(j));
                      dumpAPISetValidate(308 ,true);
                      //set the description of the timer
                      for ( int x = 0 ; x < vtDesc.size() ; x = x+2 )
                      {
                        if ( ((String)vtDesc.elementAt(x)).equals(timerName) )
                        {
                            if ( ((String)vtDesc.elementAt(x+1)) != null )
                            {
                              dumpAPIName(307);
                              td.setDescription(((String)vtDesc.elementAt(x+1)));
                              dumpAPISetValidate(307 ,true);
                            }
                        }
                      }

                      //create a dataItemRef for the timertime
                      dumpAPIName(24);
                      // The interval is stored as a LONG data item named exactly after the timer,
                      // and the timer refers to it by that name. Two timers with the same name
                      // therefore share one data item name.
                      timerRef = p.addDataItemRef(timerName,"LONG",(String)vtInterval.elementAt(j));
                      dumpAPISetValidate(24 ,true);

                      dumpAPIName(309);
                      td.setTime(timerRef.getName());
                      dumpAPISetValidate(309 ,true);

                      //set the TimerActions
                      if ( vSendMail.size() > 0 )
                      {
                        // vSendMail is read in records of 8 entries: timer name, action type,
                        // from, to, cc, bcc, subject and body. Its size must be a multiple of 8,
                        // or elementAt runs past the end.
                        for ( int z=0 ; z < vSendMail.size() ; z = z + 8 )
                        {
                          if ( timerName.equals((String)vSendMail.elementAt(z)) )
                          {
                            //set the action type for the timer
                            if ( ((String)vSendMail.elementAt(z+1)) != null )
                            {
                              String taType = ((String)vSendMail.elementAt(z+1));
                              // Only the SENDMAIL type creates and attaches a new action with type
                              // 1. The address and text fields below are set on whatever ta
                              // currently refers to.
                              if ( taType.equalsIgnoreCase("SENDMAIL") )
                              {
                                dumpAPIName(299);
                                //create a new timeraction
                                ta = WFObjectFactory.getTimerAction();
                                //add the new timeraction to the timer
                                td.addTimerAction(ta);
                                dumpAPISetValidate(299 ,true);
                                dumpAPIName(298);
                                ta.setType(1);
                                dumpAPISetValidate(298 ,true);
                                //check the result
                                dumpAPIName(289);
                                if ( ta.getType() == 1 )
                                {
                                  dumpAPIValidate(289,true);
                                }
                                else
                                {
                                  dumpAPIValidate(289,false);
                                }
                                dumpAPISetValidate(289 ,true);
                              }
                            }
                            //set the sendMail.from data
                            if ( ((String)vSendMail.elementAt(z+2)) != null )
                            {
                              String taFrom = ((String)vSendMail.elementAt(z+2));
                              dumpAPIName(24);
                              // Each field becomes a STRING data item named timer name plus
                              // suffix, for example "T1From" for timer "T1". The action stores
                              // that name, which is why the check below compares against the same
                              // concatenation.
                              timerRef = p.addDataItemRef(timerName+"From","STRING",taFrom);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(295);
                              ta.setSendMailActionFrom(timerRef.getName());
                              dumpAPISetValidate(295 ,true);
                              dumpAPIName(286);
                              if ( ta.getSendMailActionFrom().equals(timerName+"From") )
                              {
                                dumpAPIValidate(286,true);
                              }
                              else
                              {
                                dumpAPIValidate(286,false);
                              }
                              dumpAPISetValidate(286 ,true);
                            }
                            //set the sendMail.to data
                            if ( ((String)vSendMail.elementAt(z+3)) != null )
                            {
                              String taTo = ((String)vSendMail.elementAt(z+3));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"To","STRING",taTo);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(296);
                              ta.setSendMailActionTo(timerRef.getName());
                              dumpAPISetValidate(296 ,true);
                              dumpAPIName(287);
                              if ( ta.getSendMailActionTo().equals(timerName+"To") )
                              {
                                dumpAPIValidate(287,true);
                              }
                              else
                              {
                                dumpAPIValidate(287,false);
                              }
                              dumpAPISetValidate(287 ,true);
                            }
                            //set the sendMail.cc data
                            if ( ((String)vSendMail.elementAt(z+4)) != null )
                            {
                              String taCc = ((String)vSendMail.elementAt(z+4));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"Cc","STRING",taCc);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(294);
                              ta.setSendMailActionCc(timerRef.getName());
                              dumpAPISetValidate(294 ,true);
                              dumpAPIName(285);
                              if ( ta.getSendMailActionCc().equals(timerName+"Cc") )
                              {
                                dumpAPIValidate(285,true);
                              }
                              else
                              {
                                dumpAPIValidate(285,false);
                              }
                              dumpAPISetValidate(285 ,true);
                            }
                            //set the sendMail.bcc data
                            if ( ((String)vSendMail.elementAt(z+5)) != null )
                            {
                              String taBcc = ((String)vSendMail.elementAt(z+5));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"Bcc","STRING",taBcc);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(292);
                              ta.setSendMailActionBcc(timerRef.getName());
                              dumpAPISetValidate(292 ,true);
                              dumpAPIName(283);
                              if ( ta.getSendMailActionBcc().equals(timerName+"Bcc") )
                              {
                                dumpAPIValidate(283,true);
                              }
                              else
                              {
                                dumpAPIValidate(283,false);
                              }
                              dumpAPISetValidate(283 ,true);
                            }
                            //set the sendMail.subject data
                            if ( ((String)vSendMail.elementAt(z+6)) != null )
                            {
                              String taSubject = ((String)vSendMail.elementAt(z+6));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"Subject","STRING",taSubject);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(297);
                              ta.setSendMailActionSubject(timerRef.getName());
                              dumpAPISetValidate(297 ,true);
                              dumpAPIName(288);
                              if ( ta.getSendMailActionSubject().equals(timerName+"Subject") )
                              {
                                dumpAPIValidate(288,true);
                              }
                              else
                              {
                                dumpAPIValidate(288,false);
                              }
                              dumpAPISetValidate(288 ,true);
                            }
                            //set the sendMail.body data
                            if ( ((String)vSendMail.elementAt(z+7)) != null )
                            {
                              String taBody = ((String)vSendMail.elementAt(z+7));
                              dumpAPIName(24);
                              timerRef = p.addDataItemRef(timerName+"Body","STRING",taBody);
                              dumpAPISetValidate(24 ,true);
                              dumpAPIName(293);
                              ta.setSendMailActionBody(timerRef.getName());
                              dumpAPISetValidate(293 ,true);
                              dumpAPIName(284);
                              if ( ta.getSendMailActionBody().equals(timerName+"Body") )
                              {
                                dumpAPIValidate(284,true);
                              }
                              else
                              {
                                dumpAPIValidate(284,false);
                              }
                              dumpAPISetValidate(284 ,true);
                            }
                          }
                        }
                      }

                      if ( vScript.size() > 0 )
                      {
                        // vScript is read in records of 3 entries: timer name, action type and
                        // script text. A SCRIPT entry creates an action of type 2.
                        for ( int z=0 ; z < vScript.size() ; z = z + 3 )
                        {
                          if ( timerName.equals((String)vScript.elementAt(z)) )
                          {
                            //set the action type for the timer
                            if ( ((String)vScript.elementAt(z+1)) != null )
                            {
                              String taScriptType = ((String)vScript.elementAt(z+1));
                              if ( taScriptType.equalsIgnoreCase("SCRIPT") )
                              {
                                dumpAPIName(24);
                                //create a new timeraction
                                ta = WFObjectFactory.getTimerAction();
                                //add the new timeraction to the timer
                                td.addTimerAction(ta);
                                dumpAPISetValidate(24 ,true);
                                dumpAPIName(298);
                                ta.setType(2);
                                dumpAPISetValidate(298 ,true);
                                //check the result
                                dumpAPIName(289);
                                if ( ta.getType() == 2 )
                                {
                                  dumpAPIValidate(289,true);
                                }
                                else
                                {
                                  dumpAPIValidate(289,false);
                                }
                                dumpAPISetValidate(289 ,true);
                              }
                            }
                            //set the script-body
                            if ( ((String)vScript.elementAt(z+2)) != null )
                            {
                              String taScript = ((String)vScript.elementAt(z+2));
                              if ( taScript != null )
                              {
                                dumpAPIName(24);
                                // The script text is stored under the data item name timer name
                                // plus "Script", and the action refers to it by that name.
                                timerRef = p.addDataItemRef(timerName+"Script","STRING",taScript);
                                dumpAPISetValidate(24 ,true);
                                dumpAPIName(291);
                                ta.setScriptAction(timerRef.getName());
                                dumpAPISetValidate(291 ,true);
                                dumpAPIName(282);
                                if ( ta.getScriptAction().equals(timerName+"Script") )
                                {
                                  dumpAPIValidate(282,true);
                                }
                                else
                                {
                                  dumpAPIValidate(282,false);
                                }
                                dumpAPISetValidate(282 ,true);
                              }
                            }
                          }
                        }
                      }

                      if ( vEscalate.size() > 0 )
                      {
                        // vEscalate is read in records of 3 entries: timer name, action type and
                        // name list. An ESCALATE entry creates an action of type 3.
                        for ( int z=0 ; z < vEscalate.size() ; z = z + 3 )
                        {
                          if ( timerName.equals((String)vEscalate.elementAt(z)) )
                          {
                            //set the action type for the timer
                            if ( ((String)vEscalate.elementAt(z+1)) != null )
                            {
                              String taEscalateType = ((String)vEscalate.elementAt(z+1));
                              if ( taEscalateType.equalsIgnoreCase("ESCALATE") )
                              {
                                dumpAPIName(24);
                                //create a new timeraction
                                ta = WFObjectFactory.getTimerAction();
                                //add the new timeraction to the timer
                                td.addTimerAction(ta);
                                dumpAPISetValidate(24 ,true);
                                dumpAPIName(298);
                                ta.setType(3);
                                dumpAPISetValidate(298 ,true);
                                //check the result
                                dumpAPIName(289);
                                if ( ta.getType() == 3 )
                                {
                                  dumpAPIValidate(289,true);
                                }
                                else
                                {
                                  dumpAPIValidate(289,false);
                                }
                                dumpAPISetValidate(289 ,true);
                              }
                            }
                            //set the escalate-list
                            if ( ((String)vEscalate.elementAt(z+2)) != null )
                            {
                              String taEscalate = ((String)vEscalate.elementAt(z+2));
                              if ( taEscalate != null )
                              {
                                dumpAPIName(24);
                                // The list is stored under the data item name timer name plus
                                // "EscalateList".
                                timerRef = p.addDataItemRef(timerName+"EscalateList","STRING",taEscalate);
                                dumpAPISetValidate(24 ,true);
                                dumpAPIName(290);
                                ta.setEscalateActionNameList(timerRef.getName());
                                dumpAPISetValidate(290 ,true);
                                dumpAPIName(281);
                                if ( ta.getEscalateActionNameList().equals(timerName+"EscalateList") )
                                {
                                  dumpAPIValidate(281,true);
                                }
                                else
                                {
                                  dumpAPIValidate(281,false);
                                }
                                dumpAPISetValidate(281 ,true);
                              }
                            }
                          }
                        }
                      }
                      // td is a fresh TimerDef for each pass, so each slot gets its own object
                      // with its own actions.
                      timerDefs[k] = td;
                      k++;
                      j++;
                    }

                    // With nFlag set, the merged array replaces the node's timers whatever its
                    // type. Otherwise only type 2 and type 8 nodes are updated, and any other type
                    // is left unchanged.
                    if ( nFlag )
                    {
                      dumpAPIName(197);
                      //set the timer to the node
                      targetNode.setTimers(timerDefs);
                      dumpAPISetValidate(197 ,true);
                      dumpAPIName(187);
                      targetNode.reorderTimers(timerDefs);
                      dumpAPISetValidate(187 ,true);
                    }
                    else
                    {
                      //check the type of the node
                      if ( targetNode.getType() == 2 )
                      {
                        Node          typeTwoNode = null;
                        typeTwoNode = (Node)targetNode;
                        dumpAPIName(92);
                        //set the timer to the node
                        typeTwoNode.setTimers(timerDefs);
                        dumpAPISetValidate(92 ,true);
                        dumpAPIName(95);
                        //set the timer order to this node
                        typeTwoNode.reorderTimers(timerDefs);
                        dumpAPISetValidate(95 ,true);
                      }
                      if ( targetNode.getType() == 8 )
                      {
                        Node          typeEightNode = null;
                        typeEightNode = (Node)targetNode;
                        dumpAPIName(149);
                        //set the timer to the node
                        typeEightNode.setTimers(timerDefs);
                        dumpAPISetValidate(149 ,true);
                        dumpAPIName(151);
                        //set the timer order to this node
                        typeEightNode.reorderTimers(timerDefs);
                        dumpAPISetValidate(151 ,true);
                      }
                    }
                }
              }

              // td here is the last timer built in the loop, or the TimerDef made at the start if
              // no timer was built. Only that timer's actions are checked.
              dumpAPIName(305);
              TimerAction[] timerActions = td.getTimerActions();
              dumpAPISetValidate(305 ,true);
              if ( timerActions.length > 0 )
              {
                for ( int k=0 ; k < timerActions.length ; k++ )
                {
                  dumpAPIName(298);
                  if ( timerActions[k].getType() == 1 ||
                       timerActions[k].getType() == 2   ||
                       timerActions[k].getType() == 3 )
                  {
                    dumpAPIValidate(298,true);
                  }
                  else
                  {
                    dumpAPIValidate(289,false);
                  }
                    dumpAPISetValidate(289 ,true);
                }
              }
            }

            // Clearing stck here means the next call's failure report shows only that call's API
            // ids.
            stck.removeAllElements();
          }
          catch ( ModelException me )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            // The top of stck is the most recent API id, so the first pop (i == 0) is reported as
            // failed and the ids popped after it are reported as passed.
            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpIflowException(me);
          }
          catch ( Exception e )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpUserException(e);
          }
    }

    /* Adds a Form to a node.
    @param nName Name of the node.
    @param fName Name of the form.
    @param fPath Path of the form.
    @param nFlag True adds the form directly to the node; false adds it according to the node type.
    */
    public void addForm(String nName,String fName,String fPath,boolean nFlag)
        {
          Node                     targetNode = null;
          try
          {
            if ( nName != null )
            {
              for ( int i = 0 ; i < v.size() ; i = i + 2 )
              {
              if ( ((String)v.elementAt(i)).equals(nName) )
                  {
                    targetNode = (Node)v.elementAt(i+1);
                  }
              }
              dumpAPIName(184);
              // Forms are added only to type 0 (start) and type 2 (activity) nodes. Other types
              // are skipped without error, but 184 is still logged as passed.
              if ( targetNode.getType() == 0 ||
                   targetNode.getType() == 2  )
              {
                // With nFlag set, addForm is called on the node directly. Otherwise the call is
                // made under the API id that matches the node type.
                if ( nFlag )
                {
                  dumpAPIName(154);
                  //add the form to this node
                  targetNode.addForm(fName,fPath);
                  dumpAPISetValidate(154 ,true);
                }
                else
                {
                    //check out the node type
                    if ( targetNode.getType() == 2  )
                    {
                      Node typeTwoNode = null;
                      typeTwoNode = (Node)targetNode;
                      dumpAPIName(70);
                      //add the form to this activity node
                      typeTwoNode.addForm(fName,fPath);
                      dumpAPISetValidate(70 ,true);
                    }
                    if ( targetNode.getType() == 0 )
                    {
                      Node typeZeroNode = null;
                      typeZeroNode = (Node)targetNode;
                      dumpAPIName(57);
                      //add the form to this start node
                      typeZeroNode.addForm(fName,fPath);
                      dumpAPISetValidate(57 ,true);
                    }
                }
              }
              dumpAPISetValidate(184 ,true);
            }
            // Clearing stck here means the next call's failure report shows only that call's API
            // ids.
            stck.removeAllElements();
          }
          catch ( ModelException me )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpIflowException(me);
          }
          catch ( Exception e )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpUserException(e);
          }

    }

    /* Sets Forms to a node.
    @param nName Name of the node.
    @param formName Vector containing the names of the form.
    @param formPath Vector containing the path of the form.
    @param nFlag True sets the forms directly on the node; false sets them according to the node type.
    */
    public void setForms(String nName,Vector formName, Vector formPath, boolean nFlag)
        {
          Node                     targetNode = null;
          int                      formType  = 0;
          // formName and formPath are parallel: entry k of each describes one new form.
          int                      listLength = formName.size();
          String                   formStr = null;
          FormRef[]                formRefs = null;
          FormRef[]                oldFormRefs = null;
          try
          {
            if ( nName != null )
            {
              for ( int i = 0 ; i < v.size() ; i = i + 2 )
              {
              if ( ((String)v.elementAt(i)).equals(nName) )
                  {
                    targetNode = (Node)v.elementAt(i+1);
                  }
              }
            }
            if ( targetNode != null )
            {
              //if we've found our node
              dumpAPIName(184);
              if ( targetNode.getType() == 2  ||
                   targetNode.getType() == 0 )
              {
                // An empty formName leaves the node's forms unchanged.
                if ( listLength > 0 )
                {
                  //we need to retrieve already set Forms, but first
                  //we must add them to the Formref array
                  oldFormRefs = targetNode.getForms();
                  //reserve memory space for both the old an new forms
                  formRefs = new FormRef[listLength+oldFormRefs.length];

                  int i =0;
                  dumpAPIName(345);
                  for ( i =0 ; i < oldFormRefs.length ; i ++ )
                  {
                    // Existing forms are rebuilt from their name and path, so the array passed to
                    // setForms holds only objects made by the factory.
                    formRefs[i] = WFObjectFactory.getFormRef(oldFormRefs[i].getName(),oldFormRefs[i].getPath());
                  }
                  dumpAPISetValidate(345 ,true);
                  dumpAPIName(325);
                  dumpAPIName(326);
                  // k restarts at 0 for the new-form vectors, while j continues from the first
                  // free slot after the old forms.
                  for ( int k = 0, j=i ; j < listLength + oldFormRefs.length ; j++ )
                  {
                    // Each form is created with an empty path and then given its own path from
                    // formPath.
                    formRefs[j]=WFObjectFactory.getFormRef((String)formName.elementAt(k),"");
                    formRefs[j].setPath((String)formPath.elementAt(k));
                    k++;
                  }
                  dumpAPISetValidate(325 ,true);
                  dumpAPISetValidate(326 ,true);
                  // With nFlag set, the merged array replaces the node's forms whatever its type.
                  // Otherwise the call is made under the id for type 2 or type 0.
                  if ( nFlag )
                  {
                    dumpAPIName(159);
                    //add the form to this node
                    targetNode.setForms(formRefs);
                    dumpAPISetValidate(159 ,true);
                  }
                  else
                  {
                      //check out the node type
                      if ( targetNode.getType() == 2  )
                      {
                        Node typeTwoNode = null;
                        typeTwoNode = (Node)targetNode;
                        dumpAPIName(86);
                        typeTwoNode.setForms(formRefs);
                        dumpAPISetValidate(86 ,true);
                      }
                      if ( targetNode.getType() == 0 )
                      {
                        Node typeZeroNode = null;
                        typeZeroNode = (Node)targetNode;
                        dumpAPIName(66);
                        typeZeroNode.setForms(formRefs);
                        dumpAPISetValidate(66 ,true);
                      }
                  }
                }
              }
              dumpAPISetValidate(184 ,true);
            }

            // Clearing stck here means the next call's failure report shows only that call's API
            // ids.
            stck.removeAllElements();
          }
          catch ( ModelException me )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpIflowException(me);
          }
          catch ( Exception e )
          {
            int currentApi = 0;
            int stackSize = stck.size();

            for ( int i = 0; i <= stackSize - i; i++ )
            {
              currentApi = ((Integer)stck.pop()).intValue();
              if ( i == 0 )
                dumpAPISetValidate(currentApi,false);
              else
                dumpAPISetValidate(currentApi,true);
            }

            dumpUserException(e);
          }

    }

      /**
       * Creates a type 0 node, which is the start node, and registers it in v and the validate
       * vector so later calls can look it up by Name.
       */
      public void addStartNode(String Name,String Desc,int x,int y)
      {
        try
        {
          dumpAPIName(21);
          dumpCheckpoint(4);
          Node startNode = p.addNode(Name,0);
          dumpAPISetValidate(21, true);

          if ( Name != null )
          {
            dumpAPIName(67);
            startNode.setName(Name);
            dumpAPISetValidate(67, true);
          }

          if ( Desc != null )
          {
            dumpAPIName(65);
            startNode.setDesc(Desc);
            dumpAPISetValidate(65, true);
          }

            //Set the node postions.
            if (x>0 || y>0)
            {
              dumpAPIName(68);
              startNode.setPosition(new Point(x,y));
              dumpAPISetValidate(68, true);
            }

          //Add the node to the vector to be written.
          addToVector(Name,(Node)startNode);

          //Add the node to the validate vector + plan name + nodeId
          addToValVector(Name,startNode.getPlan(),startNode.getNodeId());

          dumpCheckpoint(30,startNode.getName(),startNode.getNodeId());

          // Clearing stck here means the next call's failure report shows only that call's API
          // ids.
          stck.removeAllElements();
        }
        catch ( ModelException me )
        {
      int currentApi = 0;
      int stackSize = stck.size();

      for ( int i = 0; i <= stackSize - i; i++ )
      {
        currentApi = ((Integer)stck.pop()).intValue();
        if ( i == 0 )
          dumpAPISetValidate(currentApi,false);
        else
          dumpAPISetValidate(currentApi,true);
      }

          dumpIflowException(me);
        }
        catch ( Exception e )
        {
      int currentApi = 0;
      int stackSize = stck.size();

      for ( int i = 0; i <= stackSize - i; i++ )
      {
        currentApi = ((Integer)stck.pop()).intValue();
        if ( i == 0 )
          dumpAPISetValidate(currentApi,false);
        else
          dumpAPISetValidate(currentApi,true);
      }

          dumpUserException(e);
        }
      }
  }
