package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ApplicationTimerDefinitionStruct;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a Parser for the ProcessScheduler.xml file.
 */
public class ProcessSchedulerParser {

	private static DebugLog dLog = new DebugLog("ProcessSchedulerParser");

	// The name of the ProcessScheduler XML that contains application timer definitions.
	public static final String PROC_SCHEDULER_XML = "ProcessScheduler.xml";

	// Element Tag Names.
	public static final String ELE_PROCESSSCHEDULER = "ProcessScheduler";
	public static final String ELE_TIMERS = "Timers";
	public static final String ELE_TIMER = "Timer";
	public static final String ELE_NAME = "Name";
	public static final String ELE_PROCESSDEFINITIONS = "ProcessDefinitions";
	public static final String ELE_PROCESSDEFINITION = "ProcessDefinition";
	public static final String ELE_CALENDAR = "Calendar";
	public static final String ELE_SCHEDULE = "Schedule";
	public static final String ELE_EXPIRATIONDATE = "ExpirationDate";

	/**
	 * Maximum allowable length of a Timer Name.
	 */
	public static final int MAX_APP_TIMER_NAME_LENGTH = 64;

	/**
	 * A method that returns the Application Timer definitions in the ProcessScheduler.XML.
	 *
	 * @param appContId the identifier for the application container containing the ProcessScheduler.xml file.
	 * @return a Map of timer name to ApplicationTimerDefinitionStruct, or null if the file does not exist.
	 */
	public static Map loadApplicationTimers(long appContId) throws ServerOperationFailed {
		dLog.prn(2, "loadApplicationTimers(" + appContId + "): started");
		
		// This stays null when no ProcessScheduler.xml is present. validateApplicationTimers
		// treats null as "no timers" rather than as an error.
		Map timerDefMap = null;

		long tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(appContId);
		// Get the Application ID for the application container ID.
		String appId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(appContId);
	
		// Get the ProcessScheduler XML application resource.
		File file = ApplicationResourceHandler.getInstance(tenantId).getApplicationResource(PROC_SCHEDULER_XML, appId);
		
		// Close the Input Streams in a finally block.
		FileInputStream stream = null;
		
	    // Get the definition file and parse the file if it exists.
		if ((file != null) && (doesProcSchedXMLExist(ApplicationResourceHandler.getInstance(tenantId).getApplicationResource(null, appId)))) {
			try {
				// Parse the Process Scheduler XML.
				stream = new FileInputStream(file);
				
				Document doc = DOMUtils.parseXMLInputStream(stream);
				
				Element root = doc.getDocumentElement();
				
				timerDefMap = convertFromXML(root);
				
			} catch (Exception e) {
				dLog.prnEx(e, "loadApplicationTimers(" + appContId + ")");
				// This also catches the ServerOperationFailed thrown by convertFromXML, so every
				// parse or validation failure reaches callers as 35006, with the first exception
				// passed in.
				throw new ServerOperationFailed(35006, e);
			}  finally {
				if (stream != null) {
					try {
						stream.close();
					} catch(IOException ioe) {
						dLog.prnEx(ioe, "loadApplicationTimers(" + appContId + ")");
					}
				}
			}			
		}
		dLog.prn(2, "loadApplicationTimers(" + appContId + "): completed");
		return timerDefMap;
	}

	/**
	 * A method that parses the document provided and creates an ApplicationTimerDefinitionStruct for each 'Timer' within the document.
	 * 
	 * @throws ServerOperationFailed if the root element is wrong, no 'Timers' element exists, a mandatory element
	 *			is not found or duplicate timer names are detected. 
	 * @return a <code>Map</code> of timer name to ApplicationTimerDefinitionStruct containing the 'Timer's in the Document.
	 */
	private static Map convertFromXML(Element root) throws ServerOperationFailed {
		// A map of all 'Timer', represented by the ApplicationTimerDefinitionStruct, defined in the PROC_SCHEDULER_XML.
		Map timerDefMap = new HashMap();

		ApplicationTimerDefinitionStruct defStruct;

		Element ele;
		Element timersEle;
		Element detailsEle;
		Element pdNameEle;
		String tagName;
		String tagValue;

		String[] pdNames;
		List pdNameList;
		Iterator pdNameItr;
		List pdNamesList;
			
		ServerOperationFailed sof;
		
		// Check the root element.
		if (!root.getTagName().equals(ELE_PROCESSSCHEDULER)) {
			sof = new ServerOperationFailed(23012);
			sof.setParam(0, ELE_PROCESSSCHEDULER);
			throw sof;
		}
			
		// Get the Timers element.
		timersEle = DOMUtils.getChild(root, ELE_TIMERS);
			
		if (timersEle != null) {
			List elements = DOMUtils.getChildElementsList(timersEle);
			Iterator iter = elements.iterator();
			while (iter.hasNext()) {
				// A new struct is created for every child. One made for a skipped non-Timer
				// element is simply discarded.
				defStruct = new ApplicationTimerDefinitionStruct();
				// Get the Timer element.
				ele = (Element) iter.next();
				// Check the element name
				if (!ele.getTagName().equals(ELE_TIMER)) {
					// Children of Timers other than Timer are skipped without error.
					continue;
				}
					
				// Get the details.
				List details = DOMUtils.getChildElementsList(ele);
					
				// Check if the mandatory tags are available within this <Timer>.
				checkMandatoryTags(details);
					
				Iterator detailsItr = details.iterator();
					
				// Tags are applied in document order. A repeated Name, Calendar, Schedule,
				// ExpirationDate or ProcessDefinitions tag overwrites the earlier value, so the
				// last one wins. Unknown tags are ignored.
				while (detailsItr.hasNext()) {
					detailsEle = (Element) detailsItr.next();

					tagName = detailsEle.getTagName();
					if (tagName.equals(ELE_PROCESSDEFINITIONS)) {
						pdNameList = DOMUtils.getChildElementsList(detailsEle);
						pdNameItr = pdNameList.iterator();
						pdNamesList = new ArrayList();
						while (pdNameItr.hasNext()) {
							pdNameEle = (Element) pdNameItr.next();
							tagValue = DOMUtils.textValueOf(pdNameEle, true);
							// Children other than ProcessDefinition are dropped, so they never
							// reach the pdNames array.
							if (pdNameEle.getTagName().equals(ELE_PROCESSDEFINITION)) {
								pdNamesList.add(tagValue);
							}
						}
						pdNames = new String[pdNamesList.size()];
						pdNames = (String[])pdNamesList.toArray(pdNames);
						defStruct.setPdNames(pdNames);
					} else {
						tagValue = DOMUtils.textValueOf(detailsEle, true);
						if (tagName.equals(ELE_NAME)) {
							defStruct.setName(tagValue);
						} else if (tagName.equals(ELE_CALENDAR)) {
							defStruct.setCalendarName(tagValue);
						} else if (tagName.equals(ELE_SCHEDULE)) {
							defStruct.setTimerCode(tagValue);
						} else if (tagName.equals(ELE_EXPIRATIONDATE)) {
							defStruct.setExpirationDate(tagValue);
						} 
					}
				}
				// Create the timerName to <ApplicationTimerDefinitionStruct> map.
				if(! timerDefMap.containsKey(defStruct.getName())) {
					timerDefMap.put(defStruct.getName(), defStruct);
				} else {
					sof = new ServerOperationFailed(35003);
					sof.setParam(0, defStruct.getName());
					throw sof;
				}
			}				
		} 
		// If none are found, throw ServerOperationFailed for no 'Timers' definitions found.
		else {
			// Only a missing Timers element is an error. A Timers element with no Timer children
			// yields an empty map.
			sof = new ServerOperationFailed(35025);
			throw sof;
		}

		return timerDefMap;
	}

	/**
	 * A method that validates the Application Timers defined within an application.
	 * 
	 * @param applicationContainerId the Application Container ID.
	 * @throw ServerOperationFailed if issues while reading the ProcessScheduler.XML or if VALIDATION fails. 
	 */
	public static void validateApplicationTimers(long applicationContainerId) throws ServerOperationFailed {
		dLog.prn(2, "validateApplicationTimers(" + applicationContainerId + "): started");
		ApplicationTimerDefinitionStruct appTimerDef;
		Iterator timers;
		Map timerDefMap;
		ServerOperationFailed sof;
		timerDefMap = loadApplicationTimers(applicationContainerId);
		if (timerDefMap == null) {
			dLog.prn(2, "validateApplicationTimers(" + applicationContainerId + "): completed");
			return;
		}
		
		// HashMap order is unspecified. When several timers are invalid, which error gets reported
		// is not fixed.
		timers = timerDefMap.values().iterator();
		while (timers.hasNext()) {

			appTimerDef = (ApplicationTimerDefinitionStruct)timers.next();
			
			// Validate the Timer Name.
			validateName(appTimerDef.getName());
			
			// Validate the Date Format of the ExpirationDate property.
			validateDateFormat(appTimerDef.getExpirationDate());
			
			// Validate the process definition names.
			validateProcDefNames(appTimerDef);
			
			// Validate the Schedule for the timer.
			if ((appTimerDef.getTimerCode() == null) || (appTimerDef.getTimerCode().trim().length() == 0)) {
				sof = new ServerOperationFailed(35009);
				sof.setParam(0, appTimerDef.getName());
				throw sof;
			}
		}
		dLog.prn(2, "validateApplicationTimers(" + applicationContainerId + "): completed");
	}

	/**
	 * A method that validates the Name of the Timer.
	 * 
	 * @param name the Name of the Timer to be validated.
	 * @throw ServerOperationFailed if validation fails. 
	 */
	private static void validateName(String name) throws ServerOperationFailed {
		dLog.prn(2, "validateName(): started");
		ServerOperationFailed sof;
		
		if ((name == null) || (name.trim().length() == 0)) {
			dLog.prn(2, "validateName(): completed");
			sof = new ServerOperationFailed(35007);
			throw sof;
		}
		// This is the length validation.
		if (name.trim().length() > MAX_APP_TIMER_NAME_LENGTH) {
			dLog.prn(2, "validateName(): completed");
			sof = new ServerOperationFailed(35024);
			sof.setParam(0, name);
			throw sof;
		} 
		// This is the invalid character validation.
		else if ((name.indexOf('\\') != -1) ||	// Backslash "\"
					(name.indexOf('/') != -1) ||	// Slash "/"
					(name.indexOf(':') != -1) ||	// Colon
					(name.indexOf('*') != -1) ||	// Asterisk
					(name.indexOf('?') != -1) ||	// Question mark
					(name.indexOf('"') != -1) ||	// Quotation mark
					(name.indexOf('<') != -1) ||	// Less than
					(name.indexOf('>') != -1) ||	// Greater than
					(name.indexOf('|') != -1)) {	// Vertical bar
			dLog.prn(2, "validateName(): completed");
			sof = new ServerOperationFailed(35008);
			throw sof;
		} else {
			dLog.prn(2, "validateName(): completed");
			return;
		}
	}
		
	/**
	 * A method that validates the date as per the format 'yyyy/MM/dd'.
	 * 
	 * @param date the date to be validated.
	 * @throw ServerOperationFailed if validation fails. 
	 */
	private static void validateDateFormat(String date) throws ServerOperationFailed {
		dLog.prn(2, "validateDateFormat(): started");
		// If the expiration date is not specified, then nothing to validate.
		if ((date == null) || (date.trim().length() <= 0)) {
			dLog.prn(2, "validateDateFormat(): completed");
			return;
		}

		final String dateFormat1 = "yyyy/MM/dd";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat1);
		Date parsedDate = null;
		ServerOperationFailed sof;

		try {
			parsedDate = sdf.parse(date);
		} catch (ParseException pe) {
			dLog.prn(2, "validateDateFormat(): completed");
			sof = new ServerOperationFailed(35001);
			throw sof;
		}

		// Validate the parsed date against the expected format.
		if (!date.equals(sdf.format(parsedDate))) {
			dLog.prn(2, "validateDateFormat(): completed");
			sof = new ServerOperationFailed(35001);
			throw sof;
		}
		dLog.prn(2, "validateDateFormat(): completed");
	}
	
	/*
	 * The 'Name', 'Schedule', 'ProcessDefinitions' and 'ProcessDefinition' tags are the only mandatory tags for the Application Timer.
	 * @param timerTags the list of tags to be checked for the existence of the mandatory tags.
	 * @throw ServerOperationFailed if a mandatory tag is not found in the list of tags provided.
	 */
	
	private static void checkMandatoryTags(List timerTags) throws ServerOperationFailed {

		Iterator iter = timerTags.iterator();

		List pdList = null;
		Element ele = null;
		ServerOperationFailed sof = null;
		boolean nameFound = false;
		boolean scheduleFound = false;
		boolean procDefsFound = false;
		boolean procDefFound = false;

		Iterator pdIter = null;

		while (iter.hasNext()) {
			ele = (Element) iter.next();
			if (ele.getTagName().equals(ELE_NAME)) {
				nameFound = true;
			} else if (ele.getTagName().equals(ELE_PROCESSDEFINITIONS)) {
				procDefsFound = true;
				pdList = DOMUtils.getChildElementsList(ele);
				// procDefFound stays false if ProcessDefinitions has no child elements.
				if (pdList != null) {
					pdIter = pdList.iterator();
					while (pdIter.hasNext()) {
						ele = (Element) pdIter.next();
						if (ele.getTagName().equals(ELE_PROCESSDEFINITION)) {
							procDefFound = true;
							break;
						}
					}
				}
			} else if (ele.getTagName().equals(ELE_SCHEDULE)) {
				scheduleFound = true;
			}
		}

		// Validate the list of tags.
		if (!(nameFound && scheduleFound && procDefsFound && procDefFound)) {
			// Throw the exception. 
			sof = new ServerOperationFailed(35002);
			StringBuffer param = new StringBuffer();
			if (!nameFound) {
				param.append("<").append(ELE_NAME).append(">");
			} 
			if (!scheduleFound) {
				param.append("<").append(ELE_SCHEDULE).append(">");
			} 
			
			// ProcessDefinition is reported only when ProcessDefinitions exists. Missing tags are
			// concatenated without separators, e.g. "<Name><Schedule>".
			if(!procDefsFound) {
				param.append("<").append(ELE_PROCESSDEFINITIONS).append(">");
			} else if (!procDefFound) {
				param.append("<").append(ELE_PROCESSDEFINITION).append(">");
			}
			sof.setParam(0, param.toString());
			
			throw sof;
		}
	}

	/**
	 * Validates the process definition names associated with the Timer. If no process definition names are
	 * present, or the process definition name is not provided for any of the associated process definitions,
	 * then an exception is thrown.
	 * @param appTimerDef the application timer definition to be validated.
	 * @throws ServerOperationFailed if process definition name is not provided for any of the associated process definitions.
	 */
	private static void validateProcDefNames(ApplicationTimerDefinitionStruct appTimerDef) throws ServerOperationFailed {
		String[] pdNames;
		ServerOperationFailed sof;
		
		pdNames = appTimerDef.getPdNames();
		// This can still happen after checkMandatoryTags when several ProcessDefinitions elements
		// exist. The check passes if any of them holds a ProcessDefinition, but only the last one
		// is kept, and it may be empty.
		if ((pdNames == null) || (pdNames.length == 0)) {
			sof = new ServerOperationFailed(35002);
			throw sof;
		}

		for (int i = 0; i < pdNames.length; i++) {
			// Blank entries are rejected per timer. Any single blank name fails the whole timer.
			if ((pdNames[i] == null) || (pdNames[i].trim().length() == 0)) {
				sof = new ServerOperationFailed(35005);
				sof.setParam(0, appTimerDef.getName());
				throw sof;
			}
		}
	}
	
	/**
	 * Checks if the ProcessScheduler.XML file is present in the directory.
	 * @param appDir the directory containing the ProcessScheduler.XML file.
	 * @return <b>true</b> if the directory contains ProcessScheduler.XML file. <b>false</b> otherwise.
	 */
	private static boolean doesProcSchedXMLExist(File appDir) {
		// listFiles returns null when appDir is not a readable directory, which gives false. The
		// name match is exact and case-sensitive, so a file whose name differs only in case counts
		// as absent.
		File[] children = appDir.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isFile() && PROC_SCHEDULER_XML.equals(children[i].getName())) {
					return true;
				}
			}
		}
		return false;
	}
}
