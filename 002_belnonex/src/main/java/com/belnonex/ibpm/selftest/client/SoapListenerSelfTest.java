/*
 * Runs an end-to-end check of the SOAP listener against a live workflow server. test() first
 * aborts if a plan named Test_Plan already exists, otherwise builds and publishes a three-node
 * plan. It then posts a fixed SOAP envelope to the listener URL and expects a reply whose
 * returnvalue is the id of a process instance of that plan. The created plan and instance are kept
 * in fields so cleanUp(), run from a finally block, removes them whether the check passed or
 * failed. Any failure reaches the caller as a ModelException with code 30019 wrapping the cause.
 */
package com.belnonex.ibpm.selftest.client;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;

import org.apache.soap.Envelope;
import org.apache.soap.messaging.Message;
import org.apache.soap.transport.SOAPTransport;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SoapListenerSelfTest
{
    private WFAdminSessionImpl wfSession = null;
    private final String testPlanName = "Test_Plan";
    private Plan plan = null;
    private WFObjectList wfObjectList = null;
    private Object[] planList = null;
    private ProcessInstance pi = null;
    private final String transportType;
	private DebugLog dLog = null;

	
    public SoapListenerSelfTest(WFAdminSessionImpl wfSession, String transportType)
    {
        this.dLog = new DebugLog("SoapListenerSelfTest");
        this.dLog.prn(2, "SoapListenerSelfTest(wfSession, " + transportType + "): Inside Constructor");
        this.wfSession = wfSession;
        this.transportType = transportType;
    }

    public void test() throws ModelException
    {
        this.dLog.prn(2, "test(): Started");

        try
        {
            createPlan();
            testSoapListener();
        }
        catch(Exception e)
        {
            // Exceptions already raised as ModelException inside the check, such as 30020 or
            // 30021, are wrapped again here, so the caller always sees code 30019 with the
            // specific error as its cause.
            ModelException me = new ModelException(30019, e);
            this.dLog.prnEx(me, "test(): ");
            throw me;
        }
        finally
        {
            // Runs after both success and failure, so a half-finished run still removes whatever
            // plan or instance it managed to create.
            cleanUp();
        }

        this.dLog.prn(2, "test(): Completed");
    }

    private void createPlan() throws Exception
    {
        wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(2, "=", "'" + testPlanName + "'");
		// skip deleted process definitions
		wfObjectList.addFilter(1, "!=", "4");
        wfObjectList.addSortOrder(0, false);
        wfObjectList.openBatchedList(8);
        planList = wfObjectList.getNextBatch(1);
        wfObjectList.closeList();
		
		// Only the first returned entry is looked at, because any match is enough to abort the
		// test.
		if(planList != null && planList.length > 0)
		{	
			plan = (Plan)planList[0];
		}
		
        if(plan != null)
        {
        	// Cleared before throwing so cleanUp() does not delete and archive the existing plan,
        	// which this test did not create.
        	plan = null;
        	ModelException me = new ModelException(30020);
        	me.setParam(0, testPlanName);
        	this.dLog.prnEx(me, "createPlan(): ");
            throw me;
        }

        // The new plan holds two string data items and a Start, Activity, Exit chain of nodes
        // joined by the "go" and "stop" arrows.
        plan = WFObjectFactory.getPlan();
        plan.setWFSession(wfSession);
        plan.startEdit();
        plan.setName(testPlanName);
        plan.setTitle("SOAP Test Process Definition");
        plan.setDesc("This process definition is used to test SOAP listener");

        // add process data items
        plan.addDataItemRef("PO_DETAIL", "STRING", "");
        plan.addDataItemRef("customer_agent", "STRING", "");

        // create nodes
        Node startNode = plan.addNode("Start", 0);
        startNode.setPosition(new Point(100, 150));
        Node activityNode = plan.addNode("Activity", 2);
        activityNode.setPosition(new Point(200, 250));
        activityNode.setRole("Role");
        Node exitNode = plan.addNode("Exit", 1);
        exitNode.setPosition(new Point(300, 350));

        // create arrows
        plan.addArrow("go", startNode, activityNode);
        plan.addArrow("stop", activityNode, exitNode);

        plan.validateProcessDef();
        // The plan returned by createProcessDef replaces the edited one; its id is what gets
        // published, compared against the started instance and later removed in cleanUp().
        plan = plan.createProcessDef();

        wfSession.publishPlan(plan.getId());
    }

    //compose and send soap message
    private void testSoapListener() throws Exception
    {
        String soapRequest =
                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                            "<s:Body>" +
                                "<handleEvent xmlns=\"urn:POClientListener\">" +
                                    "<purchaseorder>" +
                                        "<purchaseorderid>100</purchaseorderid>" +
                                        "<purchaseorderdate>01.05.2003 at 01:10:28 PST</purchaseorderdate>" +
                                        "<purchaseorderamount>10000.00</purchaseorderamount>" +
                                    "</purchaseorder>" +
                                "</handleEvent>" +
                            "</s:Body>" +
                        "</s:Envelope>";
        // parse the request text
        DocumentBuilder xdb = XMLParserUtils.getXMLDocBuilder();
        // The request text is plain ASCII, so encoding it with the default charset leaves its
        // bytes unchanged for the parser.
        Document doc = xdb.parse(new InputSource(new ByteArrayInputStream(soapRequest.getBytes())));
        // compose the messages from the envelope
        Envelope msgEnv = Envelope.unmarshall(doc.getDocumentElement());

        // send the message
        Message msg = new Message();
        String soapURL = getSOAPListenerURL();
        msg.send(new URL(soapURL), "urn:this-is-the-action-uri", msgEnv);

        // wait till we get a reply back
        SOAPTransport st = msg.getSOAPTransport();
        // Lines are joined without separators, so the status and returnvalue tags searched below
        // end up in one string with no line breaks.
        BufferedReader br = st.receive();
        String line = "";
        String returnMessage = "";
        try
        {
            while((line = br.readLine()) != null)
            {
                returnMessage += line;
            }
        }
        finally
        {
            br.close();
        }
        // All three markers must be present; otherwise the full reply text becomes the exception
        // message.
        if(returnMessage.indexOf("<status>ok</status>") > 0 && returnMessage.indexOf("<returnvalue>") > 0 && returnMessage.indexOf("</returnvalue>") > 0)
        {
            // ok: got "process started" response. get the process instance id.
            int idx = returnMessage.indexOf("<returnvalue>") + "<returnvalue>".length();
            int idx2 = returnMessage.indexOf("</returnvalue>");
            long processId = Long.parseLong(returnMessage.substring(idx, idx2));
            // Stored in the field before the plan check so cleanUp() deletes the instance even
            // when it belongs to the wrong plan.
            pi = WFObjectFactory.getProcessInstance(processId, wfSession);
            //check that the returned process is really the one we wanted to test
            if (pi != null && pi.getPlan().getId() == plan.getId())
            {
                return;
            }
            else
            {
                // When no instance was found, -1 is reported in place of an id.
                ModelException me = new ModelException(30021);
                if(pi != null)
                {
                    me.setParam(0, "" + pi.getId());
                }
                else
                {
                    me.setParam(0, "-1");
                }
            	this.dLog.prnEx(me, "testSoapListener(): ");
                throw me;
            }
        }
        else
        {
        	// SOAP test failed, throw exception
        	throw new Exception(returnMessage);
        }
    }

    /**
     * The instance is removed first, then the plan is deleted and archived. Each step runs only
     * when its field was set, so a run that failed early removes only what it created.
     */
    private void cleanUp() throws ModelException
    {
        if(this.pi != null)
        {
            wfSession.deleteProcessInstance(this.pi.getId());
        }
        if(this.plan != null)
        {
            wfSession.deletePlan(this.plan.getId());
            wfSession.archivePlan(this.plan.getId());
        }
    }

    private String getSOAPListenerURL() throws Exception
    {
    	String soapURL = "";
        String srvBaseUrl = wfSession.getServerOption("TWFServerEMailBaseURL");

        if(!srvBaseUrl.endsWith("/"))
        {
            srvBaseUrl += "/";
        }

        int idxOfSchemeEnd = srvBaseUrl.indexOf("://") + 3;
        int idxOfFirstSlashAfterScheme = srvBaseUrl.indexOf("/", idxOfSchemeEnd);

        // The iflowsoap context is used only for transport type "EE" on a server whose ServerType
        // is not "EE-WS" in any letter case. A null transport type falls through to the soap
        // context.
        if((this.transportType != null && this.transportType.equals("EE")) && !wfSession.getServerOption("ServerType").equalsIgnoreCase("EE-WS"))
        {
            // EE server, use /iflowsoap/ context
            soapURL = srvBaseUrl.substring(0, idxOfFirstSlashAfterScheme + 1) + "iflowsoap/servlet/messagerouter";
        }
        else
        {
            // embedded or webhosted server, use /soap/ context
            soapURL = srvBaseUrl.substring(0, idxOfFirstSlashAfterScheme + 1) + "soap/servlet/messagerouter";
        }
        
        return soapURL;
    }
}
