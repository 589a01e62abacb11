/*
 * Tests that a timer on an activity fires a Java action that changes a data item, using its own
 * session instead of a shared base class. The plan starts a STRING item TimerUDA at "TimerStarted"
 * and gives the activity node a timer. The timer's time is a LONG item set 3000 ms after plan
 * build time, and its action set is stored as a serialized data item. runTests logs in, builds the
 * plan, creates and starts a process, then polls TimerUDA every 100 ms for up to 5 seconds until
 * the value changes. Logout runs in a finally block, and failures are rethrown wrapped in
 * ExceptionWrapper.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;

/**
 * A test that verifies that we can do Timer actions
*/
public class TimerTest implements TestSet
{
  /**
   * Created in logIn; createTemplate and logOut use it, so logIn must run first.
   */
  private WFSession    wfSession  = null;
  private TestRecorder tr         = null;

  //Server Name to log in to, read from the "servername" property
  private String  serverName = null;

  //User Name to log in with, read from the "username" property
  private String  userName   = null;

  //Password for the User Name, read from the "password" property
  private String  passWord   = null;

  private static final String PLAN_IDENTIFIER  = "System";

  public void runTests(TestRecorder recorder) throws Exception
  {
    try
    {
      //Testing the TImer:
      // 1. Creating plan with Timer attribute and timer
      // 2. Executing the process
      // 3. Checking for the UDA is changed bu the timer
      String timerUDAInitValue="TimerStarted";
      String timerUDAFinalValue=null; 
      tr = recorder;
      logIn();
      try
      {

      Plan testPlan = createTemplate(timerUDAInitValue);
      if(testPlan!=null)
      {
              ProcessInstance processInstance = createProcess(testPlan);
              if(processInstance!=null)
              {
                  //wait for 5 secs to compute the timer
                  long givenupTime = getCurrentTimeMillis() + 5000;

                  // The loop ends only once the value is non-null and differs from the start value
                  // under case-sensitive equals.
                  while ((timerUDAFinalValue=processInstance.getDataItem("TimerUDA").getValue()) == null
                         || timerUDAFinalValue.equals(timerUDAInitValue)) {
                          // This exception reaches the outer catch and is wrapped there, after the
                          // finally has logged out.
                          if(givenupTime < getCurrentTimeMillis()) {
                                  throw new Exception(" Timer Test -- Waited 5 seconds, process failed to set the UDA variable");
                          }
                          // Short wait before polling the UDA again
                          Thread.sleep(100);
                  }

                  if(timerUDAFinalValue==null)
                  {
                   tr.markFailed("Timer Test","the ' TimerUDA ' UDA had a null value");
                  }
                  else if(timerUDAFinalValue.equalsIgnoreCase(timerUDAInitValue))
                  {               
                 tr.markFailed("Timer Test","the ' TimerUDA ' UDA expected to have 'TimerExpired', but actually had '"
                                                                              +timerUDAFinalValue+"'");
                  }
                   else
                   {
                       tr.markPassed("Timer Test -- " + " timer successfully fired and set the UDA value");
                  }
              }
        }
      }
      finally
      {
        logOut();
      }
    }
    catch (Exception e)
    {
       throwWrappedException("Exception caught in main Timer Test", e);
    }

  }

  public Plan createTemplate(String udaInitValue) throws Exception
  {
    Plan plan = null;

    try
    {
         //Creating plan
         String planName = "TestTimer";
         //creating plan
          plan = WFObjectFactory.getPlan();
          plan.setWFSession(wfSession);
          plan.startEdit();
          //adiing UDA attribute and setting the value to plan
          plan.addDataItemRef("TimerUDA","STRING",udaInitValue);
          plan.setName(planName);
          plan.setTitle(planName + " title");
          plan.setDesc(planName + " description");
          plan.setPlanIdentifier(PLAN_IDENTIFIER);

          //adding timer attribute into plan
          TimerAction tAction = WFObjectFactory.getTimerAction();
          plan.addDataItemRef("ReturnUDA", "STRING","");
          JavaActionSet jas=WFObjectFactory.getJavaActionSet();
          // create a single action
          JavaAction[] javaaction=jas.createJavaActions(1);
          //providing the details for the java action of the Timer attribute
          javaaction[0].setActionName("TimerTestJA");
          javaaction[0].setClassName("com.belnonex.iflow.actions.IflowActions");
          javaaction[0].setMethodName("setUDAValue(String,String,ServerEnactmentContext)");
          // The three E elements are the quoted name "TimerUDA", the quoted literal
          // "TimerExpired", and the unquoted token sec, in that order.
          javaaction[0].setArgumentsUDANames("<E>\"TimerUDA\"</E>" +
                         "<E>\"TimerExpired\"</E>" +
                         "<E>sec</E>");
          jas.setJavaActions(javaaction);
          // The action set is stored as its toString form in a STRING data item, and the timer
          // action refers to it only by that item's name.
          DataItemRef data=plan.addDataItemRef("timerAction","STRING",jas.toString());
          tAction.setJavaActionSet(data.getName());
          TimerDef td = WFObjectFactory.getTimerDef(1);
          // An absolute epoch-millisecond time 3000 ms after plan build, stored as a LONG item
          // that the timer refers to by name.
          String currentTime = Long.toString(System.currentTimeMillis() + 3000);
          DataItemRef d=plan.addDataItemRef("time", "LONG", currentTime);
          td.setTime(d.getName());
          td.setName("Test");
          td.addTimerAction(tAction);
          //creating plan
          Node startNode = plan.addNode("Start", 0);
          int startX = 50;
          int startY = 100;
          startNode.setPosition(new Point(startX, startY));
          Node firstActNode = plan.addNode("ACTIVITY-TIMER", 2);
          firstActNode.setPosition(new Point(startX + 200, startY));
          firstActNode.setRole("Role");
          firstActNode.setDesc("ACTIVITY-TIMER");
          // The timer belongs to the activity node, not to the plan as a whole.
          firstActNode.addTimer(td);
          plan.addArrow("START", startNode, firstActNode);

          Node exitNode = plan.addNode("EXIT", 1);
          exitNode.setPosition(new Point(startX + 200, startY + 200));
          plan.addArrow("DONE", firstActNode, exitNode);
          //creating process deifnition
          plan = plan.createProcessDef();
          tr.markPassed("Timer Test -- Successfully created plan " +
                       plan.getId() +  " which has a timer in it");
    }
    catch (Exception e)
    {
       throwWrappedException("Timer Test -- Plan creation failed",e);
    }
    return plan;
  }

  private ProcessInstance createProcess(Plan plan) throws Exception
  {
    ProcessInstance pi = null;

    try
    {
       pi = plan.createProcessInstance();
       // The process is started right after creation; polling in runTests begins only after this
       // returns.
       pi.start();
    }
    catch (Exception e)
    {
       throwWrappedException("Timer Test -- Process creation failed",e);
    }
    return pi;
  }


  /*
    Preconditions: none
  */
  public void logIn() throws Exception
  {
    try
    {
       tr.getRequiredProperty("TWFTransportType");
       // Defaults to "Relax"; only "Secure", in any letter case, leads to the chooseApplication
       // call after login.
       String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode","Relax");

       wfSession = WFObjectFactory.getWFSession();
       // The session is initialized with the recorder's full property set.
       wfSession.initForApplication(null , tr.getProps());

       tr.markPassed("Timer Test" +  "  "  + "transPortType" + " ");

       serverName = tr.getRequiredProperty("servername");
       userName = tr.getRequiredProperty("username");
       passWord = tr.getRequiredProperty("password");

       // The suffix "Flow" is appended to the server name, so "srv1" logs in to "srv1Flow".
       wfSession.logIn(serverName + "Flow", userName, passWord);

       if (applicationSecurityMode.equalsIgnoreCase("Secure"))
       {
       // Current only for applications with Secure security mode
       wfSession.chooseApplication(PLAN_IDENTIFIER);
       }

    }
    catch (Exception e)
    {
       // serverName and userName may still be null in this message if the failure came before they
       // were read.
       throwWrappedException("Timer Test" + " -- " + " login FAILED on Server : " + serverName + " with" +
                            "  User Name : " + userName,e);
    }
  }

  public void logOut() throws Exception
  {
    try
    {
       wfSession.logOut();
    }
    catch (Exception e)
    {
       throwWrappedException("Timer Test" + " -- " + " logout FAILED on Server : " + serverName + " with" +
                            "  User Name : " + userName, e);
    }
    // The pass is recorded only when logOut returns normally, because the catch always throws.
    tr.markPassed("Timer Test" + " -- "  + " logout " + " successfully PASSED on Server : " + serverName + " with" +
                              "  User Name : " + userName);

  }

  /**
   * Always throws, so code after a call to this method is never reached.
   */
  public void throwWrappedException(String message, Exception e) throws Exception
  {
    throw new ExceptionWrapper(message,e);
  }

  private long getCurrentTimeMillis()
  {
    return System.currentTimeMillis();
  }

}
