package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instance Migration utility to migrate all the ProcessDefinition Instances
 * into iBPM. This utility will import the XML file and create all the ProcessDefinition 
 * Instances in iBPM. Instance level data like Instance Name, Initiator, Owners, UDA, 
 * Activity Instance details, WorkItem details from the XML file will be migrated to
 * iBPM Instance. 
 * 
 * This utility should be executed from the command line.
 * 
 * Usage: java MigrateInstance <userName> <userPassword> <IBPM Client Properties file path> 
 * 										 <XML Instance file path>
 * For Ex: java MigrateInstance user1 user1 C:\FujitsuAE\InterstageBPM\taskmanager\iflowjsp\Taskmanager.conf 
 *       c:\Work\MigrateInstance.xml
 * 
 * Please see the log file for detailed status of migration. 
 * 
 * For export of iFlow instance form Designer the format specified here needs to be followed.
 * <?xml version="1.0" encoding="UTF-8"?>
 *  <ProcessDefinition Id="[pdId]" Name="[pdLabel]">
 *   <ProcessInstance Name="[piLabel]" Desc="[piDesc]" Title="[piTitle]" Owners="[owner1,owner2]" Initiator="[inititator]">
 *    <DataField Name="[UDA Name]" Value="[UDA Value]"/> 
 *    <ActivityInstance Name="[aiLabel]" State="[Activity Instance State]">
 *     <WorkItem Owner="[user name]" Password="[password]" State="[WorkItem State]"/>  
 *    </ActivityInstance>
 *   </ProcessInstance>
 *  </ProcessDefinition>
 *
 */

public class MigrateInstance
{
	private WFSession wfSession = null;
	private Properties ibpmClientProp = null;
	private String logFilePath = null;
	
	private static DebugLog dLog = new DebugLog("MigrateInstance");
		
	/**
	 * Default Constructor
	 */
	public MigrateInstance(){}
	
	
	/**
	 * Creates the instances in IBPM engine from XML instance file
	 * 
	 * @param user
	 * @param userpwd
	 * @param ibpmClientPath
	 * @param xmlFilePath
	 */
	public void createInstance(String user,String userpwd,String ibpmClientPath,String xmlFilePath)
	{
		// The password is masked so it never reaches the debug log.
		dLog.prn(2,"createInstance("+ user +", ****, "+ ibpmClientPath +", "+ xmlFilePath +"): Started");
		boolean loggedIn = false;
		try
		{
			// A default log file is set up only when setLog was not called before this method.
			if(logFilePath == null)
				setLog(null);
			
			System.out.println("Instance Migration utility is in progress. Please wait... \nThe Instance Migration status log is availiable at: "+logFilePath);
			ibpmClientProp = loadClientProp(ibpmClientPath);
			
			wfSession = WFObjectFactory.getWFSession();
			wfSession.initForApplication(null, ibpmClientProp);
			
			String[] servers = wfSession.getServerList();
	        // The first server in the list is always used. An empty list throws, and the exception
	        // is logged by the catch below.
	        String serverName = servers[0];
	        
	        wfSession.logIn(serverName,user,userpwd);
	        loggedIn = true;
			
	        Document doc = getDOMFromXML(xmlFilePath);
	        populatePIFromDOM(doc);
		}
		catch(Exception ex)
		{
			// All failures end here and are logged, so the caller never sees an exception from
			// this method.
			logMigStatus(null, null, null, null, ex);
			dLog.prnEx(ex,"createInstance(): ");
		}
		finally
		{
			if(loggedIn)
			{
				try
				{
					wfSession.logOut();
				}
				catch(Exception ex)
				{
					dLog.prnEx(ex,"createInstance(): ");
				}
			}
		}
		
		dLog.prn(2,"createInstance(): Completed");
	}
	
	/**
	 * Sets the logger for the utility. The log file can be used for checking the History of 
	 * Instance Migration. Status of Instance Migration will be exported into this file.
	 * If the parameter is NULL then the file "MigrateInst.log" will be automatically 
	 * created in the current working directory as the Instance Migration logger file.
	 * 
	 * If the log file path is provided by the user then the specified file will be created. 
	 * For ex: setLog("C:\\Work\\MigInst.log");
	 * 
	 * @param filePath the Log File path
	 */
	public void setLog(String filePath)
	{
		dLog.prn(2,"setLog("+ filePath +"): Started");
		
		if(filePath == null)
		{
			// With a null path the log goes to MigrateInst.log in the working directory, for
			// example "C:\Work" + "\" + "MigrateInst.log".
			filePath = System.getProperty("user.dir");
			filePath = filePath + File.separator + "MigrateInst.log";
		}
			
		Log.setOutputFile(filePath,false);
		Log.setOutputLevel(0);
		logFilePath = filePath;
		
		dLog.prn(2,"setLog(): Completed");
	}
			
	/**
	 * Loads the client properties file.
	 * 
	 * @param ibpmClientPath
	 * @return the Properties
	 * @throws Exception
	 */
	private Properties loadClientProp(String ibpmClientPath) throws Exception
	{	
		// The loaded properties are kept in the field because every per-owner session in
		// actionOnWorkItem is initialised from them.
		ibpmClientProp = new Properties();
		FileInputStream iStream = new FileInputStream(ibpmClientPath);
		try
		{
			ibpmClientProp.load(iStream);
		}
		finally
		{
			iStream.close();
		}

		return ibpmClientProp; 
	}
	
	/**
	 * Get DOM Document from the XML instance file 
	 * 
	 * @param filePath
	 * @return the Document
	 * @throws Exception
	 */
	private Document getDOMFromXML(String filePath) throws Exception
	{
		FileInputStream in = new FileInputStream(filePath);
		Document doc;
		try
		{
			doc = DOMUtils.parseXMLInputStream(in);
		}
		finally
		{
			in.close();
		}
		
		return doc;
	}
	
	/**
	 * Populates ProcessInstanceStruct from the DOM Document. Migrates all the 
	 * ProcessDefinition Instances to IBPM
	 * 
	 * @param doc
	 * @throws Exception
	 */
	private void populatePIFromDOM(Document doc) throws Exception
	{
		String procDefName = null;
		long procDefId = -1;
		Element procDefElement = doc.getDocumentElement();
		
		if(procDefElement != null)
		{
			procDefName  = procDefElement.getAttribute("Name");
			// A missing or non-numeric Id throws NumberFormatException. It propagates to
			// createInstance, which logs it, and no instance in the file is migrated. A negative
			// Id is reported as invalid.
			procDefId = new Long(procDefElement.getAttribute("Id")).longValue();
			
			if(procDefId >=0)
			{
				Enumeration enumWfps = DOMUtils.getChildElements(procDefElement);
			
				while(enumWfps.hasMoreElements())
				{
					Element elePI = (Element)enumWfps.nextElement();
					String tagName = elePI.getNodeName();
					// Only ProcessInstance children are processed. Other elements under the root
					// are ignored.
					if(tagName!=null && tagName.equals("ProcessInstance"))
					{
						Vector nvVect = new Vector();
						Vector activityVect = new Vector();
						
						ProcessInstanceStruct pis = new ProcessInstanceStruct();
						pis.label = elePI.getAttribute("Name");
						
						// getAttribute returns an empty string for a missing attribute
						if(pis.label==null || pis.label.length()==0)
						{
							pis.label = procDefName;
						}
						
						pis.description = elePI.getAttribute("Desc");
						pis.title = elePI.getAttribute("Title");
						pis.owners	= elePI.getAttribute("Owners");
						pis.initiator = elePI.getAttribute("Initiator");
						
						Enumeration enumPIChild = DOMUtils.getChildElements(elePI);
						while(enumPIChild!=null && enumPIChild.hasMoreElements())
						{
							Element eleChildPI = (Element)enumPIChild.nextElement();
							String tagChildName = eleChildPI.getNodeName();
							
							if(tagChildName!=null && eleChildPI!=null)
							{
								if(tagChildName.equals("DataField"))
								{
									NameValueStruct nvStr = new NameValueStruct();
									nvStr.name = eleChildPI.getAttribute("Name");
									nvStr.ve.value = eleChildPI.getAttribute("Value");
									
									nvVect.addElement(nvStr);
								}
								
								if(tagChildName.equals("ActivityInstance"))
								{
									Vector wisVect = new Vector();
									ActivityInstanceStruct ais = new ActivityInstanceStruct();
									
									ais.setActivityLabel(eleChildPI.getAttribute("Name"));
									ais.setState(getActivityStateValue(eleChildPI.getAttribute("State")));
									
									Enumeration enumWI = DOMUtils.getChildElements(eleChildPI);
									
									while(enumWI!=null && enumWI.hasMoreElements()){
										Element eleWI = (Element)enumWI.nextElement();
										String tagWIName = eleWI.getNodeName();
										
										if(tagWIName!=null && eleWI!=null)
										{
											if(tagWIName.equals("WorkItem"))
											{
												WorkItemStruct wis = new WorkItemStruct();
												wis.state = getWorkItemStateValue(eleWI.getAttribute("State"));
												// Owner and password are packed into one
												// comma-joined string that actionOnWorkItem splits
												// again at the first comma, so the owner name must
												// hold none. Owner "u1" with password "p1" gives
												// "u1,p1".
												wis.responsible = eleWI.getAttribute("Owner") + "," +eleWI.getAttribute("Password");
												
												wisVect.addElement(wis);
											}
										}
									}
									
									// With no WorkItem children the work item array stays unset.
									// processWorkItem checks for null.
									if(!wisVect.isEmpty())
									{
										ais.setWorkItems(new WorkItemStruct[wisVect.size()]);
										wisVect.toArray(ais.getWorkItems());
									}
									
									activityVect.addElement(ais);
								}
							}
						}
						// The arrays are always allocated, even when empty, so validation and
						// migration never see null custom fields or activities.
						pis.customFields = new NameValueStruct[nvVect.size()];
				    	nvVect.toArray(pis.customFields);
				    	
				    	pis.activities = new ActivityInstanceStruct[activityVect.size()];
				    	activityVect.toArray(pis.activities);
				    	
				    	// The instance is created only if every DataField name and every activity
				    	// name exists in the plan. Otherwise the failure is logged and the
				    	// instance is skipped.
				    	boolean validationSuccess = validatePIStruct(procDefId,pis);
				    	if(validationSuccess)
				    	{			    		
					    	// A failure here is logged for this instance only, and the loop goes
					    	// on with the next ProcessInstance.
					    	try{
					    		migrateToIBPM(procDefId,pis);
					    		logMigStatus(procDefName,pis.label,"RUNNING","PASSED",null);
					    	}
					    	catch(Exception ex)
					    	{
					    		dLog.prnEx(ex, "populatePIFromDOM(Document doc): ");
					    		logMigStatus(procDefName,pis.label,"CREATED","FAILED",ex);					    		
					    	}
				    	}
					}
				}
			}
			else
			{
				Exception ex = new Exception("Invalid XML Instance file. Specified ProcessDefinition Id is incorrect");
				logMigStatus(null, null, null, null, ex);
			}	
		}
		else
		{
			Exception ex = new Exception("The XML Instanc format is incorrectly specified. Please make sure that all the "+
					"tags in this file is according to the XML Instace format spec");
			logMigStatus(null, null, null, null, ex);
		}
	}
	
	/**
	 * Creates an Instance from Process Definition into iBPM system and populates 
	 * all the data.
	 * 
	 * @param pdId
	 * @param piStr
	 * @throws Exception
	 */
	private void migrateToIBPM(long pdId,ProcessInstanceStruct piStr) throws Exception
	{
		ProcessInstance ibpmPI = WFObjectFactory.createProcessInstance(pdId, wfSession);

		ibpmPI.startEdit();
		
		ibpmPI.setName(piStr.label);
		ibpmPI.setTitle(piStr.title);
		ibpmPI.setDescription(piStr.description);
		// An empty Owners attribute yields a one-element array holding "".
		String[] owners = piStr.owners.split(",");
		ibpmPI.setOwners(owners);

		DataItem[] dtm = ibpmPI.getDataItems();
		
		if(dtm!=null)
		{
			NameValueStruct[] nvStr = piStr.customFields;
			
			for(int i=0;i<dtm.length;i++)
			{
				String dataName = dtm[i].getName();
				
				// For a duplicated DataField name, the first one in the file wins. Data items with
				// no DataField keep their definition defaults.
				for(int nv=0;nv<nvStr.length;nv++)
				{
					if(dataName.equals(nvStr[nv].name))
					{
						ValueElement valEle = nvStr[nv].ve;
						dtm[i].setValue(valEle.value);
						break;
					}
				}
			}
		}
		ibpmPI.commitEdit();
		
		ActivityInstanceStruct[] actInst = piStr.activities;
		NodeInstance[] nodeInst = ibpmPI.getMemberNodeInstances();
		
		ibpmPI.startStructuralEdit();
	    for(int a=0;a<actInst.length;a++)
	    {
	    	String actName = actInst[a].getActivityLabel();
	    	for(int n=0;n<nodeInst.length;n++)
	    	{
	    		// The first node instance whose name matches is used. Activity states other than 3
	    		// and 7, including "None", leave the node untouched.
	    		if(actName.equals(nodeInst[n].getName()))
	    		{
	    			// 3 = active, 7 = completed
	    			if(actInst[a].getState() == 3)
	    				nodeInst[n].activate();
	    			else if(actInst[a].getState() == 7)
	    				nodeInst[n].reset();
	    			
	    			break;
	    		}
	    	}
	    }
		ibpmPI.commitStructuralEdit();
		
		// Work items are handled only after commitStructuralEdit, once nodes have been activated
		// or reset.
		processWorkItem(ibpmPI.getId(),actInst);
	}
	
	/**
	 * Performs the actions on WorkItem for each NodeInstance as per the state 
	 * set in ActivityInstance and WorkItem. 
	 * 
	 * @param piId
	 * @param aisStr
	 * @throws Exception
	 */
	private void processWorkItem(long piId,ActivityInstanceStruct[] aisStr) throws Exception
	{
		// The instance is fetched again by id after the structural edit is committed, so the node
		// instances reflect the activations done in migrateToIBPM.
		ProcessInstance ibpmPI = WFObjectFactory.getProcessInstance(piId, wfSession);
		NodeInstance[] nodeInst = ibpmPI.getMemberNodeInstances();
		
		for(int a=0;a<aisStr.length;a++)
		{
			String actName = aisStr[a].getActivityLabel();
			// There is no break here, so every node instance with this name gets the work item
			// actions. migrateToIBPM stops at the first match.
			for(int n=0;n<nodeInst.length;n++)
			{
				if(actName.equals(nodeInst[n].getName()))
				{
					WorkItemStruct[] wis = aisStr[a].getWorkItems();
					if(wis!=null)
					{
						for(int wi=0;wi<wis.length;wi++)
						{
							actionOnWorkItem(wis[wi],nodeInst[n].getNodeInstanceId());
						}
					}
				}
			}
		}
	}
		
	/**
	 * Connects to the workflow system with the specific user name and performs
	 * WorkItem actions on the WorkItems assigned to the user for a NodeInstance.
	 * 
	 * @param wiStr
	 * @param niId
	 * @throws Exception
	 */
	private void actionOnWorkItem(WorkItemStruct wiStr,long niId) throws Exception
	{
		// Index 0 is the owner and index 1 the password: the split stops at the first comma, so a
		// password keeps its commas, and an empty password stays an empty second element.
		String[] userCrend = wiStr.responsible.split(",", 2);
		
		// Each work item gets its own session logged in as that item's owner, so accept or decline
		// runs as that user rather than as the migrating user.
		WFSession wfs = WFObjectFactory.getWFSession();
		wfs.initForApplication(null, ibpmClientProp);
		
		String[] servers = wfs.getServerList();
        String serverName = servers[0];
        wfs.logIn(serverName,userCrend[0],userCrend[1]);

		try
		{
		// The engine makes the work item of a node activated in migrateToIBPM after that commit, so
		// it is looked for again until it is there, for ten seconds at most.
		WorkItem wItem = null;
		for (int tries = 1; wItem == null; tries++)
		{
			try
			{
				wItem = WFObjectFactory.getWorkItem(userCrend[0], niId, wfs);
			}
			catch (Exception e)
			{
				if (tries == 50)
					throw e;
				Thread.sleep(200);
			}
		}
		
		// 8 = accepted, 6 = declined
		if(wiStr.state == 8)
			wItem.accept();
		else if(wiStr.state == 6)
			wItem.decline();
		
		}
		finally
		{
		if(wfs!=null)
			wfs.logOut();
		}
	}
	
	/**
	 * Returns the ActivityInstanceStruct state value according to the state specified in XML file
	 * 
	 * @param aisState
	 * @return the state value
	 */
	private int getActivityStateValue(String aisState)
	{
		if(aisState.equals("None"))
		{
			return 0;
		}
		else if(aisState.equals("Active"))
		{
			return 3;
		}
		else if(aisState.equals("Completed"))
		{
			return 7;
		}
		
		// Matching is case-sensitive. Unknown or missing values map to 0, the same as "None".
		return 0;
	}
	
	/**
	 * Returns the WorkItemStruct state value according to the state specified in XML file
	 * 
	 * @param wisState
	 * @return the state value
	 */
	private int getWorkItemStateValue(String wisState)
	{
		if(wisState.equals("None"))
		{
			return 3;
		}
		else if(wisState.equals("Accepted"))
		{
			return 8;
		}
		else if(wisState.equals("Declined"))
		{
			return 6;
		}

		// Unknown or missing values map to 3, the same as "None".
		return 3;
	}
	
	/**
	 * Logs the Instance Migration status in the log file.
	 * The log file can be used for checking the History of Instance Migration. 
	 * Status of Instance Migration will be exported into this file.
	 * 
	 * @param procDefName
	 * @param procInstName
	 * @param piStatus
	 * @param migStatus
	 * @param ex
	 */
	private void logMigStatus(String procDefName, String procInstName, String piStatus, String migStatus, Exception ex)
	{
		// With a status, one summary line is written, followed by the exception text if there is
		// one. Without a status, only the stack trace is written. When both are null, nothing is
		// logged.
		if(migStatus != null)
		{
			Log.println(0,
						"["+ migStatus +"]: "+
						"ProcessInstance Status:"+piStatus+" | "+
								"Process Instance:"+procInstName+" | "+
								"Process Definition:"+procDefName);
			if(ex != null)
				Log.println(0,ex);
		}
		else if(ex != null)
		{
			Log.printStack(0,ex);
		}
	}
	
	/**
	 * Validate the processinstancestruct for the pdId.
	 * 1. UDA validation
	 * 2. Activity Name validation    
	 * 
	 * @param pdId
	 * @param piStr
	 * @return true if the struct matches the process definition
	 * @throws Exception
	 */
	private boolean validatePIStruct(long pdId,ProcessInstanceStruct piStr)throws Exception {
		
		boolean isValid = true;
		String validMsg = null;
		Plan pl = WFObjectFactory.getPlan(pdId, wfSession);
		String procDefName = pl.getName();
		
		//UDA validations
		DataItemRef[] dRef = pl.getDataItemRefs();
		NameValueStruct[] nvStr = piStr.customFields;
		Vector udaNotFound = new Vector();
		// All unknown names are collected before reporting, so one message lists every mismatch.
		// For example: "... User Defined Attribute Names:[A] and Ativity Names:[B]".
		for(int nv=0;nv<nvStr.length;nv++){
			isValid = false;
			for(int di=0;di<dRef.length;di++){
				if(nvStr[nv].name.equals(dRef[di].getName()))
				{
					isValid = true;
					break;
				}
			}
			if(!isValid)
				udaNotFound.addElement(nvStr[nv].name);
		}
		
		if(!udaNotFound.isEmpty())
			validMsg="User Defined Attribute Names:"+udaNotFound;
		
		//Activity validations
		Node[] nd = pl.getNodes();
		ActivityInstanceStruct[] ais = piStr.activities;
		Vector actNameNotFound = new Vector();
		for(int ai=0;ai<ais.length;ai++){
			isValid = false;
			for(int n=0;n<nd.length;n++){
				if(ais[ai].getActivityLabel().equals(nd[n].getName()))
				{
					isValid = true;
					break;
				}
			}
			if(!isValid)
				actNameNotFound.addElement(ais[ai].getActivityLabel());
		}
		
		if(!actNameNotFound.isEmpty()){
			if(validMsg!=null)
				validMsg=validMsg+" and Ativity Names:"+actNameNotFound;
			else
				validMsg="Ativity Names:"+actNameNotFound;
		}
		
		// The method returns true only when both mismatch lists are empty.
		if(validMsg!=null)
		{
			isValid = false;
			
			validMsg="Following information does NOT match with the ProcessDefinition [" +procDefName +"]: "+validMsg;
			Exception validationEx = new Exception(validMsg);
			
			logMigStatus(procDefName,piStr.label,"NOT CREATED","FAILED",validationEx);
		}
	
		return isValid;
	}	

	/**
	 * Provides main entry point
	 * Expected arguments to this method are: <br>
	 *  		"<b>user</b>     <b>userpassword</b>    <b>IBPM Client Properties file path</b>    <b>XML Instance file path</b>"
	 * 
	 * @param args
	 */
	public static void main(String args[])
	{
		dLog.prn(2,"main(): Started");
		if(args.length != 4)
		{
			System.out.println("Usage: java MigrateInstance <userName> <userPassword> <IBPM Client Properties file path> <XML Instance file path>");
			System.out.println("For Ex: java MigrateInstance user1 user1 C:\\FujitsuAE\\InterstageBPM\\taskmanager\\iflowjsp\\Taskmanager.conf c:\\Work\\MigrateInstance.xml");
		}
		else
		{
			String userName = args[0];
			String userPwd = args[1];
			String propPath = args[2];
			String fileNamePath = args[3];
			try
			{
				MigrateInstance migInst = new MigrateInstance();
				migInst.createInstance(userName, userPwd,propPath,fileNamePath);
				
				// The exit status is 0 even when migration failed, because createInstance logs and
				// swallows its exceptions.
				System.exit(0);
				
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		dLog.prn(2,"main(): Completed");
	}
}
