/*
 * Converts a process definition between its in-memory ProcessDefinitionStruct form and an XML
 * document, in both directions. convertToDom walks the struct and builds a PROCESSDEFINITION
 * element with PDPDAS, FORMSLIST, DATASET, TIMERDEFSET, NODEDEFSET and ARROWDEFSET children, plus
 * an optional trigger set. Along the way it turns each nested private-data byte array (forms,
 * condition splits, voting specs, data mappings, timers) into readable child elements, and
 * convertToXML serializes that tree to a string. convertFromXML reverses the mapping: it encodes
 * those readable children back into UTF-8 private-data XML and numeric type codes, then drops
 * start nodes that no arrow leaves from. The trigger helpers convert trigger sets at both process
 * and activity level, and the two main entry points report failures as PrivateDataException code
 * 10212 wrapping the specific cause.
 */
package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only static conversion methods and two static fields. Nothing is kept between calls, so
 * each call works only on the struct, document or string handed to it.
 */
public class ProcessDefinition {
	
    /**
     * Shared logger for all methods: the error paths log at level 0 and the method entries at
     * level 2.
     */
    private static DebugLog dLog = new DebugLog("ProcessDefinition");
    
    /**
     * Line separator used both to split multi-line text into LINE elements and to join LINE
     * elements back. StringTokenizer treats it as a delimiter and skips empty tokens, so blank
     * lines are dropped in transit. For example "a\n\nb" is written as LINE a, LINE b and is read
     * back by convertFromXML as "a\nb\n".
     */
    private static String newLine = "\n";
	
    /**
     * Creates a fresh document, makes the element returned by convertToDom its root, and
     * serializes the document to a string. Any exception is wrapped again as code 10212, including
     * the PrivateDataException that convertToDom already throws. Callers therefore reach the
     * specific failure by following the cause chain, two levels deep when the failure began inside
     * convertToDom.
     */
    public static String convertToXML(ProcessDefinitionStruct pds) throws PrivateDataException
    {
        if (DebugLog.TRACE_INF) dLog.prn(2, "convertToXML(ProcessDefinitionStruct)"); 
	try {
	    Document doc = DOMUtils.createDocument();
	    // convertToDom only creates the element through doc and never attaches it, so this
	    // appendChild is what makes it the document root that gets serialized.
	    doc.appendChild(convertToDom(doc,pds));
	    return DOMUtils.convertDomToString(doc);
	} catch (Exception e) {
	    PrivateDataException sof = new PrivateDataException(10212,e);
	    dLog.prn(0,"convertToXML: "+sof.getMessage());
	    throw sof;
	}
    }
    
    /**
     * Creates the PROCESSDEFINITION element in doc, fills it section by section and returns it
     * unattached, leaving the caller to decide where it goes. Array fields read through .length
     * must be non-null: formPath, dataset.elements, timerDefinitions, activityDefinitions,
     * arrowDefinitions, and each activity's graphicDescription, formPath, privateData,
     * dataset.elements and timerDefinitions. Trigger arrays may be null. A failure anywhere,
     * including the specific codes raised below, leaves the method as PrivateDataException 10212
     * with the original as its cause.
     */
    public static Element convertToDom(Document doc, ProcessDefinitionStruct pds) throws PrivateDataException
    {			
    	dLog.prn(2, "convertToDom(Document, ProcessDefinitionStruct) ");
    	try {
    		// ProcessDefinition
    		Element pdsele = doc.createElement("PROCESSDEFINITION"); 
    		// Declares the ibpm prefix on the root, so the ibpm:TRIGGERDEFSET elements appended
    		// later by getDomXMLfromTriggerDefStruct have a bound prefix when the tree is
    		// serialized.
    		pdsele.setAttribute("xmlns:ibpm", "http://belnonex.com/ibpm1");
    		// Both ids are written as decimal strings. convertFromXML parses them back with new
    		// Long and fails if either is missing.
    		pdsele.setAttribute("processDefinitionId",String.valueOf(pds.processDefinitionId));
    		pdsele.setAttribute("processTypeId",String.valueOf(pds.processTypeId));
    		pdsele.setAttribute("parentVersion",pds.parentVersion);
    		pdsele.setAttribute("versionComment",pds.versionComment);
    		pdsele.setAttribute("organization",pds.organization);
    		
    		// Maps the numeric state to a name, and convertFromXML maps each name back to the same
    		// number. A state outside 0 to 4 writes no state attribute, and convertFromXML then
    		// treats the missing attribute as 4, the code written here as Deleted.
    		switch (pds.state) {
    		case 0:
    			pdsele.setAttribute("state", "Draft");
    			break;
    		case 1:
    			pdsele.setAttribute("state", "Published");
    			break;
    		case 2:
    			pdsele.setAttribute("state", "Private");
    			break;
    		case 3:
    			pdsele.setAttribute("state", "Obsoleted");
    			break;
    		case 4:
    			pdsele.setAttribute("state", "Deleted");
    			break;
    		}
    		
    		// ProcessDefintionPrivateDataAttributes
    		Element pdpdas = DOMUtils.createChildElement(doc,pdsele,"PDPDAS");
    		DOMUtils.createChildElement(doc,pdpdas,"LABEL",pds.label);
    		
    		Element initScript = DOMUtils.createChildElement(doc,pdpdas,"INITSCRIPT");   		    		    		
    		String pdsInitScript = pds.initScript;
    		// StringTokenizer throws on a null string, and that error surfaces from this method as
    		// code 10212. An empty script gives a container with no LINE children. Example:
    		// "x=1\ny=2" produces two LINE children, and convertFromXML rebuilds it as
    		// "x=1\ny=2\n" with a trailing newline.
    		StringTokenizer pdsInitScriptSt = new StringTokenizer(pdsInitScript, newLine);
    		while (pdsInitScriptSt.hasMoreElements()) {
    			DOMUtils.createChildElement(doc,initScript,"LINE",(String)pdsInitScriptSt.nextElement());
    		}
    		
    		Element commitScript = DOMUtils.createChildElement(doc,pdpdas,"COMMITSCRIPT");
    		String pdsCommitScript = pds.commitScript;
    		StringTokenizer pdsCommitScriptSt = new StringTokenizer(pdsCommitScript, newLine);
    		while (pdsCommitScriptSt.hasMoreElements()) {
    			DOMUtils.createChildElement(doc,commitScript,"LINE",(String)pdsCommitScriptSt.nextElement());
    		}
    		
    		Element processOwnerScript = DOMUtils.createChildElement(doc,pdpdas,"PROCESSOWNERSCRIPT");
    		String pdsProcessOwnerScript = pds.processOwnerScript;
    		StringTokenizer pdsProcessOwnerScriptSt = new StringTokenizer(pdsProcessOwnerScript, newLine);
    		while (pdsProcessOwnerScriptSt.hasMoreElements()) {
    			DOMUtils.createChildElement(doc,processOwnerScript,"LINE",(String)pdsProcessOwnerScriptSt.nextElement());
    		}
    		
    		// OWNER, TITLE, PROCESSOWNERROLE and TEMPLATEIDENTIFIER are single text elements, not
    		// split into lines. convertFromXML reads each back whole with textValueOf.
    		DOMUtils.createChildElement(doc,pdpdas,"OWNER",pds.owner);
   		    		
    		// The three Java action set fields use the same LINE splitting as the scripts above,
    		// and are read back the same way, each line followed by a newline.
    		Element initJavaActionSet = DOMUtils.createChildElement(doc,pdpdas,"INITJAVAACTIONSET");
    		String pdsInitJavaActionSet = pds.initJavaActionSet;
    		StringTokenizer pdsInitJavaActionSetSt = new StringTokenizer(pdsInitJavaActionSet, newLine);
    		while (pdsInitJavaActionSetSt.hasMoreElements()) {
    			DOMUtils.createChildElement(doc,initJavaActionSet,"LINE",(String)pdsInitJavaActionSetSt.nextElement());
    		}
    		
    		Element commitJavaActionSet = DOMUtils.createChildElement(doc,pdpdas,"COMMITJAVAACTIONSET");
    		String pdsCommitJavaActionSet = pds.commitJavaActionSet;
    		StringTokenizer pdsCommitJavaActionSetSt = new StringTokenizer(pdsCommitJavaActionSet, newLine);
    		while (pdsCommitJavaActionSetSt.hasMoreElements()) {
    			DOMUtils.createChildElement(doc,commitJavaActionSet,"LINE",(String)pdsCommitJavaActionSetSt.nextElement());
    		}
    		
    		Element processOwnerJavaActionSet = DOMUtils.createChildElement(doc,pdpdas,"PROCESSOWNERJAVAACTIONSET");
    		String pdsProcessOwnerJavaActionSet = pds.processOwnerJavaActionSet;
    		StringTokenizer pdsProcessOwnerJavaActionSetSt = new StringTokenizer(pdsProcessOwnerJavaActionSet, newLine);
    		while (pdsProcessOwnerJavaActionSetSt.hasMoreElements()) {
    			DOMUtils.createChildElement(doc,processOwnerJavaActionSet,"LINE",(String)pdsProcessOwnerJavaActionSetSt.nextElement());
    		}
    		
    		DOMUtils.createChildElement(doc,pdpdas,"TITLE",pds.title);
    		
    		// The process description is split into LINE children like the scripts. On reading it
    		// gains a trailing newline, unlike the activity description further down.
    		Element description = DOMUtils.createChildElement(doc,pdpdas,"DESCRIPTION");
    		String pdsDescription = pds.description;
    		StringTokenizer pdsDescriptiontSt = new StringTokenizer(pdsDescription, newLine);
    		while (pdsDescriptiontSt.hasMoreElements()) {
    			DOMUtils.createChildElement(doc,description,"LINE",(String)pdsDescriptiontSt.nextElement());
    		}
    		
    		DOMUtils.createChildElement(doc,pdpdas,"PROCESSOWNERROLE",pds.processOwnerRole);
    		DOMUtils.createChildElement(doc,pdpdas,"TEMPLATEIDENTIFIER",pds.templateIdentifier);
    		
    		// Forms - reside in processdefinition.privatedata
    		Element flpdele = null;
    		// formPath holds the UTF-8 bytes of a FileListPD XML string. It is parsed here so that
    		// each file entry becomes a readable FORM element with name, path, type and
    		// additionalInfo attributes. An empty byte array skips parsing entirely.
    		if (pds.formPath.length > 0)
    		{
    			// Build file list from pds.formPath
    			FileListPD flpd = null;
    			try {
    				flpd = (FileListPD)FileListPD.convertFromXML(new String(pds.formPath,"UTF-8"));
    			} catch (Exception e) {
    				// A form list that cannot be decoded raises code 10108, which the outer catch
    				// of this method then wraps in 10212.
    				PrivateDataException sof = new PrivateDataException(10108,e);
    				dLog.prn(0,"convertToXML: "+sof.getMessage());
    				throw sof;
    			}	    			

    			flpdele = DOMUtils.createChildElement(doc,pdsele,"FORMSLIST");
    			// Entries are written in vector order, and convertFromXML adds them back in
    			// document order, so the order of forms survives a round trip.
    			for (int l = 0; l < flpd.fileListVec.size(); l++) {
    				Element fleele = DOMUtils.createChildElement(doc,flpdele,"FORM");
    				fleele.setAttribute("name", ((FileListElement)flpd.fileListVec.elementAt(l)).name);
    				fleele.setAttribute("path", ((FileListElement)flpd.fileListVec.elementAt(l)).path);
    				fleele.setAttribute("type", ((FileListElement)flpd.fileListVec.elementAt(l)).type);
    				fleele.setAttribute("additionalInfo", ((FileListElement)flpd.fileListVec.elementAt(l)).additionalInfo);
    			}
    		} else {
    			// Even if no forms defined, still create an empty FORMSLIST element
    			flpdele = DOMUtils.createChildElement(doc,pdsele,"FORMSLIST");
    		}
    		
    		// DataSetDefinition
    		Element dsdsele = DOMUtils.createChildElement(doc,pdsele,"DATASET");
    		// The process data set keeps full element detail: id, the dimension and measure flags,
    		// cube information, and the work item, read-only and tracking flags. The per-activity
    		// data sets further down carry only name, type and value.
    		dsdsele.setAttribute("definitionId",String.valueOf(pds.dataset.definitionId));
    		for (int a = 0; a < pds.dataset.elements.length; a++) {
    			Element dsesele = DOMUtils.createChildElement(doc,dsdsele,"DATAELEMENT");
    			DataSetDefinitionElementStruct oneElem = pds.dataset.elements[a]; 
    			dsesele.setAttribute("name", oneElem.name);
    			dsesele.setAttribute("id", oneElem.id);
    			// Type codes 0 to 4, 8 and 9 map to type names that convertFromXML maps back to
    			// the same codes. Any other code writes neither a type nor a value attribute for
    			// that element.
    			switch (oneElem.type) {
    			case 0:
    				dsesele.setAttribute("type","Boolean");
    				dsesele.setAttribute("value", String.valueOf(oneElem.value));
    				break;
    			case 1:
    				dsesele.setAttribute("type","String");
    				dsesele.setAttribute("value", oneElem.value);
    				break;
    			case 2:
    				dsesele.setAttribute("type","Integer");
    				dsesele.setAttribute("value", String.valueOf(oneElem.value));
    				break;
    			case 3:
    				dsesele.setAttribute("type","Float");
    				dsesele.setAttribute("value", String.valueOf(oneElem.value));
    				break;
    			case 4:
    				dsesele.setAttribute("type","Long");
    				dsesele.setAttribute("value", String.valueOf(oneElem.value));
    				break;
    			case 8:
    				dsesele.setAttribute("type","BigDecimal");
    				dsesele.setAttribute("value", oneElem.value);
    				break;
    			case 9:
    				dsesele.setAttribute("type","Date");
    				dsesele.setAttribute("value", String.valueOf(oneElem.value));
    				break;
    			}
    			// dimension and measure are always written as true or false. Cube names are
    			// written when either flag is set, aggregates only for a dimension. When both
    			// flags are true the dimension branch runs, which writes cubenames as well.
    			dsesele.setAttribute("dimension", String.valueOf(oneElem.isDimension));
    			dsesele.setAttribute("measure", String.valueOf(oneElem.isMeasure));
    			if(oneElem.isDimension)
    			{
    				dsesele.setAttribute("cubenames", oneElem.cubeNames);
    				dsesele.setAttribute("aggregates", oneElem.aggregates);
    			}
    			else if(oneElem.isMeasure)
    			{
    				dsesele.setAttribute("cubenames", oneElem.cubeNames);
    			}
    			// isUdaTracking is written under the attribute name isTrackable, and that is the
    			// name convertFromXML reads it back from.
    			dsesele.setAttribute("isWorkItemUDA", String.valueOf(oneElem.isWorkItemUDA));
    			dsesele.setAttribute("isReadOnly", String.valueOf(oneElem.isReadOnly));
    			dsesele.setAttribute("isTrackable", String.valueOf(oneElem.isUdaTracking));
    		}
    		
    		// TimerDefinitions
    		Element timerdefset = DOMUtils.createChildElement(doc,pdsele,"TIMERDEFSET");
    		DataSetDefinitionElementStruct[] dataSetElems = null;
    		DataSetDefinitionStruct dataSet = pds.dataset;
    		dataSetElems = dataSet.elements;
    		for (int t = 0; t < pds.timerDefinitions.length; t++) {
    			long time = 0;
    			Element tdele = DOMUtils.createChildElement(doc,timerdefset,"TIMERDEF");
    			tdele.setAttribute("Id",String.valueOf(pds.timerDefinitions[t].timerDefinitionId));
    			tdele.setAttribute("ordinal", String.valueOf(t));
    			ProcessTimer pt = null;
    			try {	
    				// Only a TimerTimeSpec produces the type and time attributes. convertFromXML
    				// parses type with Integer.parseInt, so it needs this attribute to rebuild the
    				// timer.
    				pt = ProcessTimer.convertPTFromXML(pds.timerDefinitions[t].timerData);
    				if (pt.timeSpec instanceof TimerTimeSpec)
    				{
    					tdele.setAttribute("type",String.valueOf(pt.timeSpec.timerType));
    					tdele.setAttribute("time",pt.timeSpec.timeField);
    				}		    				
    			} catch (Exception e) {
    				// A timer that cannot be parsed raises code 10103, which the outer catch then
    				// wraps in 10212.
    				PrivateDataException sof = new PrivateDataException(10103,e);
    				dLog.prn(0,"convertToXML: "+sof.getMessage());
    				throw sof;
    			}
    			
    			DOMUtils.createChildElement(doc,tdele,"LABEL",pds.timerDefinitions[t].label);
    			DOMUtils.createChildElement(doc,tdele,"DESCRIPTION",pds.timerDefinitions[t].description);
    			Element timeractionsele = DOMUtils.createChildElement(doc,tdele,"TIMERACTIONS");
    			// Process timers write three task kinds here, and any other kind in pt.tasks
    			// produces no element. ordinal is the index in pt.tasks, so a skipped task leaves
    			// a gap. For example, tasks [script, other, mail] give SCRIPTACTION ordinal 0 and
    			// SENDMAILACTION ordinal 2.
    			for (int i = 0; i< pt.tasks.length ; i++) {
    				if (pt.tasks[i] instanceof ScriptTimerTaskSpec) {
    					Element scriptactionele = DOMUtils.createChildElement(doc,timeractionsele,"SCRIPTACTION");
    					scriptactionele.setAttribute("script",((ScriptTimerTaskSpec)pt.tasks[i]).scriptField);
    					scriptactionele.setAttribute("ordinal", String.valueOf(i));
    				}
    				if (pt.tasks[i] instanceof SendMailTimerTaskSpec) {
    					Element sendmailactionele = DOMUtils.createChildElement(doc,timeractionsele,"SENDMAILACTION");
    					sendmailactionele.setAttribute("mailFrom",((SendMailTimerTaskSpec)pt.tasks[i]).mailFromField);			
    					sendmailactionele.setAttribute("mailTo",((SendMailTimerTaskSpec)pt.tasks[i]).mailToField);
    					sendmailactionele.setAttribute("ccTo", ((SendMailTimerTaskSpec)pt.tasks[i]).ccToField);
    					sendmailactionele.setAttribute("bccTo", ((SendMailTimerTaskSpec)pt.tasks[i]).bccToField);
    					sendmailactionele.setAttribute("body",((SendMailTimerTaskSpec)pt.tasks[i]).mailBodyField);
    					sendmailactionele.setAttribute("subject",((SendMailTimerTaskSpec)pt.tasks[i]).mailSubjectField);
    					sendmailactionele.setAttribute("ordinal", String.valueOf(i));
    				}  
					if (pt.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {
						Element javaActionSetActionele = DOMUtils.createChildElement(doc,timeractionsele,"EXECUTEJAVAACTIONSETACTION");
						javaActionSetActionele.setAttribute("javaActionSet",((ExecuteJavaActionSetTimerTaskSpec)pt.tasks[i]).javaActionSetField);
						javaActionSetActionele.setAttribute("ordinal", String.valueOf(i));
					}
    			}
    		}
    		
    		// ActivityDefinitions
    		Element nds = DOMUtils.createChildElement(doc,pdsele,"NODEDEFSET");
    		for (int i = 0; i< pds.activityDefinitions.length ; i++) {
    			Element nd = DOMUtils.createChildElement(doc,nds,"NODEDEF");
    			nd.setAttribute("nodeDefinitionId",String.valueOf(pds.activityDefinitions[i].activityDefinitionId));
    			// Type codes 0 to 11 map to names that convertFromXML maps back to the same codes.
    			// An unknown code writes no activityTypeId attribute.
    			switch ((int)pds.activityDefinitions[i].activityTypeId) {
    			case 0:
    				nd.setAttribute("activityTypeId", "StartNode");
    				break;
    			case 1:
    				nd.setAttribute("activityTypeId", "ExitNode");
    				break;
    			case 2:
    				nd.setAttribute("activityTypeId", "ActivityNode");
    				break;
    			case 3:
    				nd.setAttribute("activityTypeId", "SplitActivityNode");
    				break;
    			case 4:
    				nd.setAttribute("activityTypeId", "AndJoinNode");
    				break;
    			case 5:
    				nd.setAttribute("activityTypeId", "ConditionSplitNode");
    				break;
    			case 6:
    				nd.setAttribute("activityTypeId", "AndSplitNode");
    				break;
    			case 7:
    				nd.setAttribute("activityTypeId", "SubProcessNode");
    				break;
    			case 8:
    				nd.setAttribute("activityTypeId", "DelayNode");
    				break;
    			case 9:
    				nd.setAttribute("activityTypeId", "ChainedProcessNode");
    				break;
    			case 10:
    				nd.setAttribute("activityTypeId", "VotingActivityNode");
    				break;
    			case 11:
    				nd.setAttribute("activityTypeId", "RemoteSubProcessNode");
    				break;
    			}
    			
    			// The sub-process id, name and URI are written for every node type, not only for
    			// sub-process nodes. convertFromXML parses subProcessDefinitionId with new Long,
    			// so it must always be present.
    			nd.setAttribute("subProcessDefinitionId",String.valueOf(pds.activityDefinitions[i].subProcessDefinitionId));
    			
    			nd.setAttribute("subProcessDefinitionName",pds.activityDefinitions[i].subProcessDefinitionName);

    			nd.setAttribute("subProcessDefinitionURI",pds.activityDefinitions[i].subProcessDefinitionURI);

    			// ActivityDefinitionPrivateDataAttributes
    			Element ndpdas = DOMUtils.createChildElement(doc,nd,"NDPDAS");	
    			DOMUtils.createChildElement(doc,ndpdas,"LABEL",pds.activityDefinitions[i].label);
    			
    			// inTxn is written as "true" or "false". convertFromXML reads it with
    			// Boolean.valueOf, which is true only for "true" in any case.
    			Boolean bActInTxn = new Boolean(pds.activityDefinitions[i].inTxn);
    			String txnVal = bActInTxn.toString();
    			DOMUtils.createChildElement(doc,ndpdas,"INTXN",txnVal);
    			
    			// Each graphic byte becomes a signed decimal followed by a space, so {12, -3}
    			// gives "12 -3 ". convertFromXML splits on spaces and parses each token with Byte,
    			// so the trailing space adds no extra token. An empty array gives an empty
    			// element.
    			String adgdbytearray = "";
    			for (int l = 0; l < pds.activityDefinitions[i].graphicDescription.length; l++) {
    				adgdbytearray = adgdbytearray + (new Byte(pds.activityDefinitions[i].graphicDescription[l])).toString() + " ";
    			}		    		
    			DOMUtils.createChildElement(doc,ndpdas,"GRAPHICDESCRIPTION",adgdbytearray);
    			
    			DOMUtils.createChildElement(doc,ndpdas,"ROLE",pds.activityDefinitions[i].role);

    			// Role, body and epilogue scripts use the same LINE splitting as the process
    			// scripts, dropping blank lines.
    			Element roleScript = DOMUtils.createChildElement(doc,ndpdas,"ROLESCRIPT");
    			String pdsRoleScript = pds.activityDefinitions[i].roleScript;
    			StringTokenizer pdsRoleScriptSt = new StringTokenizer(pdsRoleScript, newLine);
    			while (pdsRoleScriptSt.hasMoreElements()) {
    				DOMUtils.createChildElement(doc,roleScript,"LINE",(String)pdsRoleScriptSt.nextElement());
    			}
    			
    			Element bodyScript = DOMUtils.createChildElement(doc,ndpdas,"BODYSCRIPT");
    			String pdsBodyScript = pds.activityDefinitions[i].bodyScript;
    			StringTokenizer pdsBodyScriptSt = new StringTokenizer(pdsBodyScript, newLine);
    			while (pdsBodyScriptSt.hasMoreElements()) {
    				DOMUtils.createChildElement(doc,bodyScript,"LINE",(String)pdsBodyScriptSt.nextElement());
    			}
    			
    			Element epilogueScript = DOMUtils.createChildElement(doc,ndpdas,"EPILOGUESCRIPT");
    			String pdsEpilogueScript = pds.activityDefinitions[i].epilogueScript;
    			StringTokenizer pdsEpilogueScriptSt = new StringTokenizer(pdsEpilogueScript, newLine);
    			while (pdsEpilogueScriptSt.hasMoreElements()) {
    				DOMUtils.createChildElement(doc,epilogueScript,"LINE",(String)pdsEpilogueScriptSt.nextElement());
    			}
    			
    			// The work assignment script is written as a single text element, not split into
    			// LINE children, and convertFromXML reads it back whole. The same holds for the
    			// work assignment Java action set below.
    			DOMUtils.createChildElement(doc,ndpdas,"WORKASSIGNMENTSCRIPT",pds.activityDefinitions[i].workAssignmentScript);
    			
    			Element roleJavaActionSet = DOMUtils.createChildElement(doc,ndpdas,"ROLEJAVAACTIONSET");
    			String pdsRoleJavaActionSet = pds.activityDefinitions[i].roleJavaActionSet;
    			StringTokenizer pdsRoleJavaActionSetSt = new StringTokenizer(pdsRoleJavaActionSet, newLine);
    			while (pdsRoleJavaActionSetSt.hasMoreElements()) {
    				DOMUtils.createChildElement(doc,roleJavaActionSet,"LINE",(String)pdsRoleJavaActionSetSt.nextElement());
    			}
    			
    			// The container is named BODYSJAVAACTIONSET, and convertFromXML looks for exactly
    			// this name, so a rename must be made on both sides together.
    			Element bodyJavaActionSet = DOMUtils.createChildElement(doc,ndpdas,"BODYSJAVAACTIONSET");
    			String pdsBodyJavaActionSet = pds.activityDefinitions[i].bodyJavaActionSet;
    			StringTokenizer pdsBodyJavaActionSetSt = new StringTokenizer(pdsBodyJavaActionSet, newLine);
    			while (pdsBodyJavaActionSetSt.hasMoreElements()) {
    				DOMUtils.createChildElement(doc,bodyJavaActionSet,"LINE",(String)pdsBodyJavaActionSetSt.nextElement());
    			}
    			
    			Element epilogueJavaActionSet = DOMUtils.createChildElement(doc,ndpdas,"EPILOGUEJAVAACTIONSET");
    			String pdsEpilogueJavaActionSet = pds.activityDefinitions[i].epilogueJavaActionSet;
    			StringTokenizer pdsEpilogueJavaActionSetSt = new StringTokenizer(pdsEpilogueJavaActionSet, newLine);
    			while (pdsEpilogueJavaActionSetSt.hasMoreElements()) {
    				DOMUtils.createChildElement(doc,epilogueJavaActionSet,"LINE",(String)pdsEpilogueJavaActionSetSt.nextElement());
    			}
    			
    			DOMUtils.createChildElement(doc,ndpdas,"WORKASSIGNMENTJAVAACTIONSET",pds.activityDefinitions[i].workAssignmentJavaActionSet);
    			
    			// convertFromXML joins the activity description's lines with newlines only between
    			// them, so "a\nb" comes back as "a\nb" with no trailing newline.
    			Element descriptions = DOMUtils.createChildElement(doc,ndpdas,"DESCRIPTION");
    			String pdsDescriptions = pds.activityDefinitions[i].description;
    			StringTokenizer pdsDescriptionsSt = new StringTokenizer(pdsDescriptions, newLine);
    			while (pdsDescriptionsSt.hasMoreElements()) {
    				DOMUtils.createChildElement(doc,descriptions,"LINE",(String)pdsDescriptionsSt.nextElement());
    			}
    			
    			// Positions are written as decimal shorts and parsed back with new Short. A value
    			// outside the short range cannot be read back.
    			DOMUtils.createChildElement(doc,ndpdas,"POSX",Short.toString(pds.activityDefinitions[i].posX));
    			
    			DOMUtils.createChildElement(doc,ndpdas,"POSY",Short.toString(pds.activityDefinitions[i].posY));

    			DOMUtils.createChildElement(doc,ndpdas,"CUSTOMNODETYPE",pds.activityDefinitions[i].customNodeType);

    			// Forms - reside in activitydefinition.privatedata
    			Element aflpdele = null;
    			// Activity forms use the same FileListPD encoding and FORM layout as the
    			// process-level forms, raising 10108 if they cannot be decoded.
    			if (pds.activityDefinitions[i].formPath.length > 0)
    			{
    				// Build file list from the activity formPath
    				FileListPD aflpd = null;
    				try {
    					aflpd = (FileListPD)FileListPD.convertFromXML(new String(pds.activityDefinitions[i].formPath,"UTF-8"));				
    				} catch (Exception e) {
        				PrivateDataException sof = new PrivateDataException(10108,e);
        				dLog.prn(0,"convertToXML: "+sof.getMessage());
        				throw sof;
    				}	    			
    				aflpdele = DOMUtils.createChildElement(doc,nd,"FORMSLIST");
    				for (int l = 0; l < aflpd.fileListVec.size(); l++) {
    					Element afleele = DOMUtils.createChildElement(doc,aflpdele,"FORM");
    					afleele.setAttribute("name", ((FileListElement)aflpd.fileListVec.elementAt(l)).name);
    					afleele.setAttribute("path", ((FileListElement)aflpd.fileListVec.elementAt(l)).path);
    					afleele.setAttribute("type", ((FileListElement)aflpd.fileListVec.elementAt(l)).type);
    					afleele.setAttribute("additionalInfo", ((FileListElement)aflpd.fileListVec.elementAt(l)).additionalInfo);
    				}
    			} else {
    				// Even if no forms defined, still create an empty FORMSLIST element
    				aflpdele = DOMUtils.createChildElement(doc,nd,"FORMSLIST");
    			}
    			
    			// ActivityDefinition private data
    			Element privatedata = DOMUtils.createChildElement(doc,nd,"PRIVATEDATA");
    			if (pds.activityDefinitions[i].privateData.length > 0) {
    				if (pds.activityDefinitions[i].activityTypeId == 5L) {
    					// privateData holds a ConditionSplitDPD object 
    					ConditionSplitDPD csdpd= null;
    					try {
        					csdpd = ConditionSplitDPD.convertFromXML(new String(pds.activityDefinitions[i].privateData,"UTF-8"));		    				
    					} catch (Exception e) {
    	    				// A condition split that cannot be decoded raises code 10404, which is
    	    				// then wrapped in 10212 by the outer catch.
    	    				PrivateDataException sof = new PrivateDataException(10404,e);
    	    				dLog.prn(0,"convertToXML: "+sof.getMessage());
    	    				throw sof;
    					}
    					Element csdpdele = DOMUtils.createChildElement(doc,privatedata,"CONDSPLITPRIVATEDATA"); 
    					csdpdele.setAttribute("conditionAttribute", csdpd.getConditionAttribute());
    					// One CONDSPLITBRANCHINFO per branch, with ordinal giving the branch's
    					// position. convertFromXML rebuilds the branches in document order and
    					// does not read ordinal.
    					for (int l = 0; l < csdpd.getAllBranchInfos().size(); l++) {
    						Element csbiele = DOMUtils.createChildElement(doc,csdpdele,"CONDSPLITBRANCHINFO");
    						csbiele.setAttribute("isDefault", String.valueOf(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).isDefault));
    						csbiele.setAttribute("arrowLabel", ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).arrowLabel);
    						csbiele.setAttribute("comparisionOperandValue", String.valueOf(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).comparisionOperandValue));
    						// comparisionValue is written with toString, and convertFromXML stores
    						// the attribute string back into the same field. The operand value
    						// goes out as a decimal int and is parsed back with new Integer.
    						csbiele.setAttribute("comparisionValue", ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).comparisionValue.toString());
    						csbiele.setAttribute("ordinal", String.valueOf(l));
    					}
    				} 
    				if (pds.activityDefinitions[i].activityTypeId == 10L)
    				{
    					VotingSpecDPD votingSpecDPD = null;
    					try {
    						votingSpecDPD = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(pds.activityDefinitions[i].privateData,"UTF-8"));
    					}
    					catch (Exception e) {
    						// A voting spec that cannot be decoded raises code 11001.
    						// convertFromXML re-encodes the spec with the same code on failure.
    						PrivateDataException sof = new PrivateDataException(11001,e);
    	    				dLog.prn(0,"convertToXML: "+sof.getMessage());
    	    				throw sof;
    					}
    					Element votingSpecEle = DOMUtils.createChildElement(doc,privatedata,"VOTINGPRIVATEDATA"); 
    					votingSpecEle.setAttribute("evaluateRulesMode", String.valueOf(votingSpecDPD.getEvaluateRulesMode()));
    					votingSpecEle.setAttribute("defaultChoice", votingSpecDPD.getDefaultChoice());
    					// Each voting rule keeps its arrow label, type and threshold, with type
    					// and threshold written as decimals. ordinal is the rule's position and is
    					// not read back.
    					for (int l = 0; l < votingSpecDPD.getAllVotingRules().size(); l++) {
    						Element votingRuleEle = DOMUtils.createChildElement(doc,votingSpecEle,"VOTINGRULE");
    						votingRuleEle.setAttribute("arrowLabel", ((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).arrowLabel);
    						votingRuleEle.setAttribute("type", String.valueOf(((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).type));
    						votingRuleEle.setAttribute("threshold", String.valueOf(((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).threshold));
    						votingRuleEle.setAttribute("ordinal", String.valueOf(l));
	    				}
	    			}
    				if (pds.activityDefinitions[i].activityTypeId == 7L || 
    						pds.activityDefinitions[i].activityTypeId == 9L
    						|| pds.activityDefinitions[i].activityTypeId == 11L) {
    					DataMapping dm = null;
    					// Types 7 and 11 keep their mapping inside a SubProcessPD, while type 9
    					// keeps it inside a ChainedProcessPD. Both expose a DataMapping, so
    					// DATAMAPPING has the same shape whichever wrapper held it. A decoding
    					// failure raises code 10421.
    					if (pds.activityDefinitions[i].activityTypeId == 7L 
    							|| pds.activityDefinitions[i].activityTypeId == 11L) {
    						// extract dataMapping object from SubProcessPD object (in activityDefinition privateData)
    						SubProcessPD sppd= null;
    						try {	    				
    							sppd = SubProcessPD.convertFromXML(new String(pds.activityDefinitions[i].privateData,"UTF-8"));	
    						} catch (Exception e) {
    							PrivateDataException sof = new PrivateDataException(10421,e);
    							dLog.prn(0,"privatedata.addChild: "+sof.getMessage());
    							throw sof;
    						}
    						dm = sppd.getDataMapping();
    						
    					} else {
    						// extract dataMapping object from ChainedProcessPD object (in activityDefinition privateData)
    						ChainedProcessPD cppd= null;
    						try {	    				
    							cppd = ChainedProcessPD.convertFromXML(new String(pds.activityDefinitions[i].privateData,"UTF-8"));	    				
    						} catch (Exception e) {
    							PrivateDataException sof = new PrivateDataException(10421,e);
    							dLog.prn(0,"privatedata.addChild: "+sof.getMessage());
    							throw sof;
    						}
    						dm = cppd.getDataMapping();
    					}
    					Element dmele = DOMUtils.createChildElement(doc,privatedata,"DATAMAPPING"); 
    					Vector dataMapElements = dm.getDataMappingElements();
    					for (int m = 0; m < dataMapElements.size(); m++) {
    						Element dmeele = DOMUtils.createChildElement(doc,dmele,"DATAMAPPINGELEMENT");
    						DataMappingElement dme = (DataMappingElement)dataMapElements.elementAt(m);
    						// The identifiers are written under attribute names ending in Name,
    						// and convertFromXML reads them back from those names into the same
    						// identifier fields. The two direction flags go out as true or false.
    						dmeele.setAttribute("sourceDataSetElementName", dme.sourceDataSetElementIdentifier);
    						dmeele.setAttribute("targetDataSetElementName", dme.targetDataSetElementIdentifier);
    						dmeele.setAttribute("fromSource", String.valueOf(dme.fromSource));
    						dmeele.setAttribute("fromTarget", String.valueOf(dme.fromTarget));
    					}		    				    		    		    				
    				}
    			}	//end handling of activity definition private data
    			
    			// ActivityDefinitionDataSet
    			Element adsdsele = DOMUtils.createChildElement(doc,nd,"DATASET");
    			adsdsele.setAttribute("definitionId",String.valueOf(pds.activityDefinitions[i].dataset.definitionId));
    			for (int a = 0; a < pds.activityDefinitions[i].dataset.elements.length; a++) {
    				Element adsesele = DOMUtils.createChildElement(doc,adsdsele,"DATAELEMENT");
    				adsesele.setAttribute("name", pds.activityDefinitions[i].dataset.elements[a].name);
    				switch (pds.activityDefinitions[i].dataset.elements[a].type) {
    				case 0:
    					adsesele.setAttribute("type", "Boolean");
    					adsesele.setAttribute("value", String.valueOf(pds.activityDefinitions[i].dataset.elements[a].value));
    					break;
    				case 1:
    					adsesele.setAttribute("type", "String");
    					adsesele.setAttribute("value", pds.activityDefinitions[i].dataset.elements[a].value);
    					break;
    				case 2:
    					adsesele.setAttribute("type", "Integer");
    					adsesele.setAttribute("value", String.valueOf(pds.activityDefinitions[i].dataset.elements[a].value));
    					break;
    				case 3:
    					adsesele.setAttribute("type", "Float");
    					adsesele.setAttribute("value", String.valueOf(pds.activityDefinitions[i].dataset.elements[a].value));
    					break;
    				case 4:
    					adsesele.setAttribute("type", "Long");
    					adsesele.setAttribute("value", String.valueOf(pds.activityDefinitions[i].dataset.elements[a].value));
    					break;
    				case 8:
    					adsesele.setAttribute("type", "BigDecimal");
    					adsesele.setAttribute("value", pds.activityDefinitions[i].dataset.elements[a].value);
    					break;
    				case 9:
    					adsesele.setAttribute("type", "Date");
    					adsesele.setAttribute("value", String.valueOf(pds.activityDefinitions[i].dataset.elements[a].value));
    					break;
    				}
    			}
    			
    			// TimerDefinitions
    			Element acttimerdefset = DOMUtils.createChildElement(doc,nd,"TIMERDEFSET");
    			dataSet = pds.dataset;
    			dataSetElems = dataSet.elements;
    			for (int t = 0; t < pds.activityDefinitions[i].timerDefinitions.length; t++) {
    				long time = 0;
    				String tdElmtName = "TIMERDEF";
    				if (pds.activityDefinitions[i].timerDefinitions[t].isDueDate) {
    					tdElmtName = "DUEDATETIMERDEF";
    				}
    				Element tdele = DOMUtils.createChildElement(doc,acttimerdefset,tdElmtName);
    				tdele.setAttribute("Id",String.valueOf(pds.activityDefinitions[i].timerDefinitions[t].timerDefinitionId));
    				tdele.setAttribute("ordinal", String.valueOf(t));
    				ActivityTimer at = null;
    				try {	    				
    					// Decoding works as for process timers, raising 10103 on failure, with
    					// type and time written only for a TimerTimeSpec.
    					at = ActivityTimer.convertATFromXML(pds.activityDefinitions[i].timerDefinitions[t].timerData);
    					if (at.timeSpec instanceof TimerTimeSpec)
    					{
    						tdele.setAttribute("type",String.valueOf(at.timeSpec.timerType));
    						tdele.setAttribute("time",at.timeSpec.timeField);
    					}
    				} catch (Exception e) {
    					PrivateDataException sof = new PrivateDataException(10103,e);
    					dLog.prn(0,"privatedata.addChild: "+sof.getMessage());
    					throw sof;
    				}
    				DOMUtils.createChildElement(doc,tdele,"LABEL",pds.activityDefinitions[i].timerDefinitions[t].label);
    				DOMUtils.createChildElement(doc,tdele,"DESCRIPTION",pds.activityDefinitions[i].timerDefinitions[t].description);
    				Element timeractionsele = DOMUtils.createChildElement(doc,tdele,"TIMERACTIONS");
    				// Activity timers write six task kinds, three more than process timers:
    				// complete, escalate and create-process. ordinal is again the index in
    				// at.tasks, so any task of another kind leaves a gap.
    				for (int k = 0; k< at.tasks.length ; k++) {
    					if (at.tasks[k] instanceof ScriptTimerTaskSpec) {
    						Element scriptactionele = DOMUtils.createChildElement(doc,timeractionsele,"SCRIPTACTION");
    						scriptactionele.setAttribute("script",((ScriptTimerTaskSpec)at.tasks[k]).scriptField);	
    						scriptactionele.setAttribute("ordinal", String.valueOf(k));
    					}
    					if (at.tasks[k] instanceof ExecuteJavaActionSetTimerTaskSpec) {
    						Element javaActionSetActionele = DOMUtils.createChildElement(doc,timeractionsele,"EXECUTEJAVAACTIONSETACTION");
    						javaActionSetActionele.setAttribute("javaActionSet",((ExecuteJavaActionSetTimerTaskSpec)at.tasks[k]).javaActionSetField);	
    						javaActionSetActionele.setAttribute("ordinal", String.valueOf(k));
    					}
    					if (at.tasks[k] instanceof CompleteTimerTaskSpec) {
    						Element completeActionele = DOMUtils.createChildElement(doc,timeractionsele,"COMPLETEACTION");
    						completeActionele.setAttribute("choice",((CompleteTimerTaskSpec)at.tasks[k]).votingChoiceField);	
    						completeActionele.setAttribute("ordinal", String.valueOf(k));
    					}
    					if (at.tasks[k] instanceof EscalateTimerTaskSpec) {
    						Element escalateactionele = DOMUtils.createChildElement(doc,timeractionsele,"ESCALATEACTION");
    						escalateactionele.setAttribute("nameList",((EscalateTimerTaskSpec)at.tasks[k]).nameListField);
    						escalateactionele.setAttribute("groupList",((EscalateTimerTaskSpec)at.tasks[k]).groupListField);
    						escalateactionele.setAttribute("ordinal", String.valueOf(k));
    					}
    					if (at.tasks[k] instanceof CreateProcTimerTaskSpec) {
    						Element createprocactionele = DOMUtils.createChildElement(doc,timeractionsele,"CREATEPROCACTION");
    						// procDefId is written as a decimal long, and convertFromXML parses it
    						// back with Long.parseLong.
    						createprocactionele.setAttribute("procDefId",String.valueOf(((CreateProcTimerTaskSpec)at.tasks[k]).procDefId));
    						createprocactionele.setAttribute("ordinal", String.valueOf(k));
    					}
    					if (at.tasks[k] instanceof SendMailTimerTaskSpec) {
    						Element sendmailactionele = DOMUtils.createChildElement(doc,timeractionsele,"SENDMAILACTION");
    						sendmailactionele.setAttribute("mailFrom",((SendMailTimerTaskSpec)at.tasks[k]).mailFromField);			
    						sendmailactionele.setAttribute("mailTo",((SendMailTimerTaskSpec)at.tasks[k]).mailToField);
    						sendmailactionele.setAttribute("ccTo", ((SendMailTimerTaskSpec)at.tasks[k]).ccToField);
    						sendmailactionele.setAttribute("bccTo", ((SendMailTimerTaskSpec)at.tasks[k]).bccToField);
    						sendmailactionele.setAttribute("body",((SendMailTimerTaskSpec)at.tasks[k]).mailBodyField);
    						sendmailactionele.setAttribute("subject",((SendMailTimerTaskSpec)at.tasks[k]).mailSubjectField);
    						sendmailactionele.setAttribute("ordinal", String.valueOf(k));
    					}    							
    				}
    			}

    			// TriggerDefinitions at Activity level
    			Element triggerDefSet = getDomXMLfromTriggerDefStruct(doc, pds.activityDefinitions[i].triggerDefinitions);
    			if (triggerDefSet != null)
    				nd.appendChild(triggerDefSet);
    		}
    		
    		// ArrowDefinitions
    		Element arrowdefset = DOMUtils.createChildElement(doc,pdsele,"ARROWDEFSET");
    		// One ARROWDEF per arrow, in array order. Arrows link activities through their source
    		// and target activity ids rather than through element nesting.
    		for (int k = 0; k < pds.arrowDefinitions.length; k++) {
    			Element ardsele = DOMUtils.createChildElement(doc,arrowdefset,"ARROWDEF");
    			ardsele.setAttribute("arrowDefinitionId",String.valueOf(pds.arrowDefinitions[k].arrowDefinitionId));
    			// Only codes 0 and 1 have names. Any other code writes no arrowTypeId attribute,
    			// and convertFromXML then leaves arrowTypeId as the struct had it.
    			switch ((int) pds.arrowDefinitions[k].arrowTypeId) {
    			case 0:
    				ardsele.setAttribute("arrowTypeId", "Arrow");
    				break;
    			case 1:
    				ardsele.setAttribute("arrowTypeId", "TimerArrow");
    				break;
    			}
    			
    			// ArrowDefinitionPrivateDataAttributes
    			Element adpdas = DOMUtils.createChildElement(doc,ardsele,"ADPDAS");	
    			DOMUtils.createChildElement(doc,adpdas,"LABEL",pds.arrowDefinitions[k].label);
    			
    			// Arrow graphic bytes use the same space-separated decimal encoding as activity
    			// graphics.
    			String argdbytearray = "";
    			for (int l = 0; l < pds.arrowDefinitions[k].graphicDescription.length; l++) {
    				argdbytearray = argdbytearray + (new Byte(pds.arrowDefinitions[k].graphicDescription[l])).toString() + " ";
    			}		    		
    			DOMUtils.createChildElement(doc,adpdas,"GRAPHICDESCRIPTION",argdbytearray);
    			
    			// The viewer script, server script, timer spec and description of an arrow are
    			// single text elements. Unlike activity scripts they are not split into lines.
    			DOMUtils.createChildElement(doc,adpdas,"VIEWERSCRIPT",pds.arrowDefinitions[k].viewerScript);
    			
    			DOMUtils.createChildElement(doc,adpdas,"SERVERSCRIPT",pds.arrowDefinitions[k].serverScript); 
    			
    			DOMUtils.createChildElement(doc,adpdas,"TIMERSPEC",pds.arrowDefinitions[k].timerSpec);
    			
    			DOMUtils.createChildElement(doc,adpdas,"DESCRIPTION",pds.arrowDefinitions[k].description);
    			
    			// The source id is what convertFromXML matches against start nodes when deciding
    			// which start nodes to keep.
    			DOMUtils.createChildElement(doc,adpdas,"SRCACTIVITYDEFINITIONID",Long.toString(pds.arrowDefinitions[k].srcActivityDefinitionId));
    			
    			DOMUtils.createChildElement(doc,adpdas,"TARGETACTIVITYDEFINITIONID",Long.toString(pds.arrowDefinitions[k].targetActivityDefinitionId));
    			
    			DOMUtils.createChildElement(doc,adpdas,"EVENT",pds.arrowDefinitions[k].event);
    			
    			DOMUtils.createChildElement(doc,adpdas,"POSX1",Short.toString(pds.arrowDefinitions[k].posX1)); 
    			
    			DOMUtils.createChildElement(doc,adpdas,"POSY1",Short.toString(pds.arrowDefinitions[k].posY1)); 
    			
    			DOMUtils.createChildElement(doc,adpdas,"POSX2",Short.toString(pds.arrowDefinitions[k].posX2)); 
    			
    			DOMUtils.createChildElement(doc,adpdas,"POSY2",Short.toString(pds.arrowDefinitions[k].posY2)); 
    		}
    		
    		// TriggerDefinitions at Process level	    	
    		Element triggerDefSet = getDomXMLfromTriggerDefStruct(doc, pds.triggerDefinitions);
    		if (triggerDefSet != null)
    			pdsele.appendChild(triggerDefSet);

    		return pdsele;
    	} //try
    	catch (Exception e)
    	{
    		PrivateDataException sof = new PrivateDataException(10212,e);
    		dLog.prn(0,"convertToXML: "+sof.getMessage());
    		throw sof;

    	}		
    }
    
    /**
     * Parses xmlString and rebuilds a ProcessDefinitionStruct. Root children are matched
     * case-insensitively by tag and handled in document order, and unknown tags are skipped.
     * Activities, arrows and triggers are collected in vectors and copied into arrays at the end,
     * after start nodes with no outgoing arrow are removed. Any exception, including number
     * parsing errors on required attributes, is logged and rethrown as PrivateDataException 10212.
     */
    public static ProcessDefinitionStruct convertFromXML(String xmlString) throws PrivateDataException
    {
        dLog.prn(2, "convertFromXML() ");
        try {
        	Element root = DOMUtils.convertStringToDom(xmlString, true, false);
        	ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
        	Vector dataSetDefStructVect = new Vector();
        	Vector actDefStructVect = new Vector();
        	Vector arrDefStructVect = new Vector();
        	Vector fldValStructVect = new Vector();
        	Vector trgDefStructVect = new Vector();
        	TriggerDefinitionStruct[] trgArray = null;
        	ActivityDefinitionStruct[] adsArray = null;
        	ArrowDefinitionStruct[] ardsArray = null;
        	NameValueStruct[] fvsArray = null;

        	// A wrong root tag raises code 10218 carrying the tag name, and the outer catch then
        	// wraps it in 10212.
        	if (!root.getTagName().equalsIgnoreCase("PROCESSDEFINITION")) {
        		PrivateDataException sof = new PrivateDataException(10218,root.getTagName());
        		dLog.prn(0,"convertFromXML: "+sof.getMessage());
        		throw sof;
        	}
        	// processDefinitionId and processTypeId are required. For a missing attribute
        	// getAttribute gives an empty string, and new Long on that throws
        	// NumberFormatException.
        	pds.processDefinitionId = new Long(root.getAttribute("processDefinitionId")).longValue();
        	pds.processTypeId = new Long(root.getAttribute("processTypeId")).longValue();
        	// The DOM getAttribute returns an empty string, not null, for a missing attribute, so
        	// a missing attribute yields an empty string whichever branch runs.
        	if (root.getAttribute("parentVersion") != null)
        		pds.parentVersion = new String(root.getAttribute("parentVersion"));
        	else
        		pds.parentVersion = "";
        	if (root.getAttribute("versionComment") != null)
        		pds.versionComment = new String(root.getAttribute("versionComment"));
        	else
        		pds.versionComment = "";
        	if (root.getAttribute("organization") != null)
        		pds.organization = new String(root.getAttribute("organization"));
        	else
        		pds.organization = "";

        	// An absent or empty state attribute yields 4, the code written as Deleted. A name
        	// other than the five known ones leaves pds.state as it was when the struct was
        	// created.
        	String stateAttr = root.getAttribute("state");
        	if ((stateAttr != null) && (stateAttr.length() > 0)) {
        		if (stateAttr.equals("Draft")) {
        			pds.state = 0;
        		} else if (stateAttr.equals("Published")) {
        			pds.state = 1;
        		}	else if (stateAttr.equals("Private")) {
        			pds.state = 2;
        		}	else if (stateAttr.equals("Deleted")) {
        			pds.state = 4;
        		}	else if (stateAttr.equals("Obsoleted")) {
        			pds.state = 3;
        		}
        	} else
        		pds.state = 4;

        	// Each root child is tested against every section tag with separate if statements. A
        	// repeated section is processed again, and for single-valued fields the later one
        	// wins.
        	Enumeration sElements = DOMUtils.getChildElements(root); 
        	while(sElements.hasMoreElements()) {
        		Element ele = (Element)sElements.nextElement();
        		if (ele.getTagName() == null)
        			continue;

        		// ProcessdefinitionPrivateDataAttributes
        		if (ele.getTagName().equalsIgnoreCase("PDPDAS")) {
        			Enumeration enumpdpdas = DOMUtils.getChildElements(ele);
        			while(enumpdpdas.hasMoreElements()) {
        				Element elem = (Element)enumpdpdas.nextElement();
        				if (elem.getTagName() == null)
        					continue;

        				if (elem.getTagName().equalsIgnoreCase("LABEL")) {
        					pds.label = DOMUtils.textValueOf(elem,true);
        				}
        				if (elem.getTagName().equalsIgnoreCase("INITSCRIPT")) {
        					// Resetting to an empty string before appending means the rebuilt
        					// script is the LINE texts each followed by newLine. LINE a, LINE b
        					// gives "a\nb\n", and a container with no LINE children gives "".
        					pds.initScript = "";
        					Enumeration initScriptChilds = DOMUtils.getChildElements(elem);
        					while (initScriptChilds.hasMoreElements()) {
        						Element initScriptChild = (Element)initScriptChilds.nextElement();
        						if (initScriptChild.getTagName() == null)
        							continue;
        						if (initScriptChild.getTagName().equalsIgnoreCase("LINE")) {
        							String initScript = pds.initScript;
        							pds.initScript = initScript + DOMUtils.textValueOf(initScriptChild,true) + newLine;
        						}
        					}
        				}
        				if (elem.getTagName().equalsIgnoreCase("COMMITSCRIPT")) {
        					pds.commitScript = "";
        					Enumeration commitScriptChilds = DOMUtils.getChildElements(elem);
        					while (commitScriptChilds.hasMoreElements()) {
        						Element commitScriptChild = (Element)commitScriptChilds.nextElement();
        						if (commitScriptChild.getTagName() == null)
        							continue;
        						if (commitScriptChild.getTagName().equalsIgnoreCase("LINE")) {
        							String commitScript = pds.commitScript;
        							pds.commitScript = commitScript + DOMUtils.textValueOf(commitScriptChild,true) + newLine;
        						}
        					}
        				}
        				if (elem.getTagName().equalsIgnoreCase("PROCESSOWNERSCRIPT")) {
        					pds.processOwnerScript = "";
        					Enumeration processOwnerScriptChilds = DOMUtils.getChildElements(elem);
        					while (processOwnerScriptChilds.hasMoreElements()) {
        						Element processOwnerScriptChild = (Element)processOwnerScriptChilds.nextElement();
        						if (processOwnerScriptChild.getTagName() == null)
        							continue;
        						if (processOwnerScriptChild.getTagName().equalsIgnoreCase("LINE")) {
        							String processOwnerScript = pds.processOwnerScript;
        							pds.processOwnerScript = processOwnerScript + DOMUtils.textValueOf(processOwnerScriptChild,true) + newLine;
        						}
        					}
        				}
        				if (elem.getTagName().equalsIgnoreCase("INITJAVAACTIONSET")) {
							pds.initJavaActionSet = "";
							Enumeration initJavaActionSetChilds = DOMUtils.getChildElements(elem);
							while (initJavaActionSetChilds.hasMoreElements()) {
								Element initJavaActionSetChild = (Element)initJavaActionSetChilds.nextElement();
								if (initJavaActionSetChild.getTagName() == null)
								  continue;
								if (initJavaActionSetChild.getTagName().equalsIgnoreCase("LINE"))
								{
									String initJavaActionSet = pds.initJavaActionSet;
									pds.initJavaActionSet = initJavaActionSet + DOMUtils.textValueOf(initJavaActionSetChild,true) + newLine;
								}
							}
						}
        				if (elem.getTagName().equalsIgnoreCase("COMMITJAVAACTIONSET")) {
							pds.commitJavaActionSet = "";
							Enumeration commitJavaActionSetChilds = DOMUtils.getChildElements(elem);
							while (commitJavaActionSetChilds.hasMoreElements()) {
								Element commitJavaActionSetChild = (Element)commitJavaActionSetChilds.nextElement();
								if (commitJavaActionSetChild.getTagName() == null)
								  continue;
								if (commitJavaActionSetChild.getTagName().equalsIgnoreCase("LINE"))
								{
									String commitJavaActionSet = pds.commitJavaActionSet;
									pds.commitJavaActionSet = commitJavaActionSet + DOMUtils.textValueOf(commitJavaActionSetChild,true) + newLine;
								}
							}
						}
        				if (elem.getTagName().equalsIgnoreCase("PROCESSOWNERJAVAACTIONSET")) {
							pds.processOwnerJavaActionSet = "";
							Enumeration processOwnerJavaActionSetChilds = DOMUtils.getChildElements(elem);
							while (processOwnerJavaActionSetChilds.hasMoreElements()) {
								Element processOwnerJavaActionSetChild = (Element)processOwnerJavaActionSetChilds.nextElement();
								if (processOwnerJavaActionSetChild.getTagName() == null)
								  continue;
								if (processOwnerJavaActionSetChild.getTagName().equalsIgnoreCase("LINE"))
								{
									String processOwnerJavaActionSet = pds.processOwnerJavaActionSet;
									pds.processOwnerJavaActionSet = processOwnerJavaActionSet + DOMUtils.textValueOf(processOwnerJavaActionSetChild,true) + newLine;
								}
							}
						}
        				// OWNER, TITLE, PROCESSOWNERROLE and TEMPLATEIDENTIFIER are read whole as
        				// text, matching how convertToDom writes them.
        				if (elem.getTagName().equalsIgnoreCase("OWNER")) {
        					pds.owner = DOMUtils.textValueOf(elem,true);
        				}
        				if (elem.getTagName().equalsIgnoreCase("TITLE")) {
        					pds.title = DOMUtils.textValueOf(elem,true);
        				}
        				if (elem.getTagName().equalsIgnoreCase("DESCRIPTION")) {
        					pds.description = "";
        					Enumeration descriptionChilds = DOMUtils.getChildElements(elem);
        					while (descriptionChilds.hasMoreElements()) {
        						Element descriptionChild = (Element)descriptionChilds.nextElement();
        						if (descriptionChild.getTagName() == null)
        							continue;
        						if (descriptionChild.getTagName().equalsIgnoreCase("LINE")) {
        							String description = pds.description;
        							pds.description = description + DOMUtils.textValueOf(descriptionChild,true) + newLine;
        						}
        					}
        				}
        				if (elem.getTagName().equalsIgnoreCase("PROCESSOWNERROLE")) {
        					pds.processOwnerRole = DOMUtils.textValueOf(elem, true);
        				}
        				if (elem.getTagName().equalsIgnoreCase("TEMPLATEIDENTIFIER")) {
        					pds.templateIdentifier = DOMUtils.textValueOf(elem, true);
        				}
        			}
        		}

        		// Forms List - becomes private data
        		if (ele.getTagName().equalsIgnoreCase("FORMSLIST")) {
        			// FORM children are gathered into a FileListPD and stored back as the UTF-8
        			// bytes of its XML, the same encoding convertToDom decodes. An encoding
        			// failure raises 10108.
        			FileListPD flpd = new FileListPD();
        			Enumeration enum0 = DOMUtils.getChildElements(ele);
        			while(enum0.hasMoreElements()) {
        				Element ele0 = (Element)enum0.nextElement();
        				if (ele0.getTagName() == null)
        					continue;    			
        				if (ele0.getTagName().equalsIgnoreCase("FORM")) {
        					FileListElement fle = new FileListElement();
        					fle.name = ele0.getAttribute("name");
        					fle.path = ele0.getAttribute("path");
        					fle.type = ele0.getAttribute("type");
        					fle.additionalInfo = ele0.getAttribute("additionalInfo");
        					flpd.addFileListElement(fle);    				
        				}	    			
        			}
        			try {
        				pds.formPath = FileListPD.convertToXML(flpd).getBytes("UTF-8");	    			
        			} catch (Exception e) {
        				PrivateDataException sof = new PrivateDataException(10108,e);
        				dLog.prn(0,"convertFromXML: "+sof.getMessage());
        				throw sof;
        			}
        		}

        		// DataSetDefinition
        		if (ele.getTagName().equalsIgnoreCase("DATASET")) {
        			DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();
        			// definitionId is required and parsed with new Long.
        			dsds.definitionId = new Long(ele.getAttribute("definitionId")).longValue();
        			Enumeration enum1 = DOMUtils.getChildElements(ele);
        			// Will hold the value of the data element named __usedWithLists in any case: a
        			// comma-separated list of element names applied once all elements are read.
        			String usedWithLists = null;
        			while(enum1.hasMoreElements()) {
        				Element ele2 = (Element)enum1.nextElement();
        				if (ele2.getTagName() == null)
        					continue;    			
        				if (ele2.getTagName().equalsIgnoreCase("DATAELEMENT")) {
        					DataSetDefinitionElementStruct dses = new DataSetDefinitionElementStruct();
        					dses.name = ele2.getAttribute("name");
        					dses.id = ele2.getAttribute("id");
        					
        					String dtType = ele2.getAttribute("type");
        					String dataValue = ele2.getAttribute("value");
        					// Look for a special "UDAs used by Lists" marker element
        					if (dses.name.equalsIgnoreCase("__usedWithLists"))
        						usedWithLists = dataValue;
        					// Type names map back to the codes convertToDom writes. An unknown or
        					// missing type name leaves dses.type at its default and stores the
        					// value unchanged.
        					if (dtType.equals("Boolean")) {
        						dses.type = 0;
        					} else if (dtType.equals("String")) {
        						dses.type = 1;
        						// split the value into lines and rejoin them with newLine
        						String value = "";
        						try {
        							StringTokenizer st = new StringTokenizer(dataValue,newLine);
        							while (st.hasMoreTokens()) {
        								String token = (String)st.nextElement();
        								value += token + newLine;			
        							}
        							if (value.length() > 0)
        								// do not add newLine to the last line:
        								value = value.substring(0,value.length()-1);	
        						} catch (Exception e) {
        							PrivateDataException sof = new PrivateDataException(10108,e);
        							dLog.prn(0,"convertFromXML: "+sof.getMessage());
        							throw sof;
        						}
        						dataValue = value;	    						
        					} else if (dtType.equals("Integer")) {
        						dses.type = 2;
        					} else if (dtType.equals("Float")) {
        						dses.type = 3;
        					} else if (dtType.equals("Long")) {
        						dses.type = 4;
        					} else if (dtType.equals("BigDecimal")) {
        						dses.type = 8;
        					} else if (dtType.equals("Date")) {
        						dses.type = 9;
        					}
        					dses.value = dataValue;
        					// Each flag becomes true only when its attribute equals "true" in any
        					// case, and a missing attribute leaves the flag unset. cubenames is
        					// read under both dimension and measure, so for a measure it is read
        					// again from the same attribute.
        					Object data = ele2.getAttribute("dimension");
        					if(data != null && ((String)data).equalsIgnoreCase("true"))
        					{
        						dses.isDimension = true;
        						dses.cubeNames = ele2.getAttribute("cubenames");
        						dses.aggregates = ele2.getAttribute("aggregates");
        					}
        					data = ele2.getAttribute("measure");
        					if(data != null && ((String)data).equalsIgnoreCase("true"))
        					{
        						dses.isMeasure = true;
        						dses.cubeNames = ele2.getAttribute("cubenames");
        					}
							data = ele2.getAttribute("isWorkItemUDA");
							if(data != null && ((String)data).equalsIgnoreCase("true"))
							  dses.isWorkItemUDA = true;
        					data = ele2.getAttribute("isReadOnly");
        					if(data != null && ((String)data).equalsIgnoreCase("true"))
        					  dses.isReadOnly = true;
        					data = ele2.getAttribute("isTrackable");
        					if(data != null && ((String)data).equalsIgnoreCase("true"))
        					  dses.isUdaTracking = true;
        					// DataItemRefImpl.getAttribute derives attribute from the filled-in
        					// element, so it has to run after type, value and the flags are set.
        					// It runs again below for each element when the marker is present.
        					dses.attribute = DataItemRefImpl.getAttribute(dses);
        					dataSetDefStructVect.addElement(dses);	      			
        				}	    			
        			}
        			// This vector is declared outside the loop over root children, so the array
        			// collects the elements of all process-level DATASET sections read so far.
        			DataSetDefinitionElementStruct[] dsesArray = new DataSetDefinitionElementStruct[dataSetDefStructVect.size()];
        			dataSetDefStructVect.copyInto(dsesArray);
        			// Mark the UDAs named in the "UDAs used by Lists" marker as work item UDAs
					if (usedWithLists != null && usedWithLists.length() > 0 && dsesArray != null && dsesArray.length > 0)
					{
						// Each element's name is compared, ignoring case, with each trimmed name
						// in the marker value, and a match sets isWorkItemUDA. Example: marker
						// "Amount, status" marks elements named "amount" and "STATUS". The marker
						// element itself stays in the array.
						for (int i=0; i<dsesArray.length; i++)
						{
							// A new tokenizer is made for each element because a tokenizer can be
							// consumed only once.
							StringTokenizer udaNameTokens = new StringTokenizer(usedWithLists,",");
							while (udaNameTokens.hasMoreTokens())
							{
								String udaName = udaNameTokens.nextToken().trim();
								if (dsesArray[i].name.equalsIgnoreCase(udaName))
								{
									dsesArray[i].isWorkItemUDA = true;
									break;
								}
							}
                			// Recomputed for each element, whether or not its flag changed, so
                			// attribute reflects the final isWorkItemUDA value.
                			dsesArray[i].attribute = DataItemRefImpl.getAttribute(dsesArray[i]);
						}
					}
        			dsds.elements = dsesArray;
        			pds.dataset = dsds;
        		}

        		// TimerDefinitions at process level
        		if (ele.getTagName().equalsIgnoreCase("TIMERDEFSET")) { 
        			Enumeration tdsenum = DOMUtils.getChildElements(ele);
        			TimerTaskSpec[] ttsArray = null;
        			Vector timerDefVect = new Vector();
        			DataSetDefinitionElementStruct[] dataSetElems = null;
        			// Reads pds.dataset, which only a DATASET element earlier among the root's
        			// children sets. convertToDom writes DATASET before TIMERDEFSET.
        			DataSetDefinitionStruct dataSet = pds.dataset;
        			dataSetElems = dataSet.elements;

        			while(tdsenum.hasMoreElements()) {
        				Element tdele = (Element)tdsenum.nextElement();
        				if (tdele.getTagName() == null)
        					continue;
        				if (tdele.getTagName().equalsIgnoreCase("TIMERDEF")) {
        					ProcessTimerDefinitionStruct ptds = new ProcessTimerDefinitionStruct();
        					// Id is required. processDefinitionId is copied from the root
        					// attribute parsed before this loop began.
        					ptds.timerDefinitionId = new Long(tdele.getAttribute("Id")).longValue();
        					ptds.processDefinitionId = pds.processDefinitionId;
        					Enumeration ttsenum = DOMUtils.getChildElements(tdele);
        					while(ttsenum.hasMoreElements()) {
        						Element tsele = (Element)ttsenum.nextElement();
        						if (tsele.getTagName() == null)
        							continue;
        						if (tsele.getTagName().equalsIgnoreCase("LABEL"))
        							ptds.label = DOMUtils.textValueOf(tsele,true);
        						if (tsele.getTagName().equalsIgnoreCase("DESCRIPTION"))
        							ptds.description = DOMUtils.textValueOf(tsele,true);
        						if (tsele.getTagName().equalsIgnoreCase("TIMERACTIONS")) {
        							Enumeration taenum = DOMUtils.getChildElements(tsele);
        							Vector TimerTaskSpecVect = new Vector();
        							String name = "";

        							// Process timers rebuild only script, Java action set and
        							// send-mail actions, and other action tags are ignored. Tasks
        							// keep document order, and ordinal attributes are not read.
        							while(taenum.hasMoreElements()) {
        								Element taele = (Element)taenum.nextElement();
        								if (taele.getTagName() == null)
        									continue;
        								if (taele.getTagName().equalsIgnoreCase("SCRIPTACTION")) {
        									ScriptTimerTaskSpec stts = new ScriptTimerTaskSpec();
        									stts.setScript(taele.getAttribute("script"));
        									TimerTaskSpecVect.addElement(stts);
        								}
        								if (taele.getTagName().equalsIgnoreCase("EXECUTEJAVAACTIONSETACTION")) {
        									ExecuteJavaActionSetTimerTaskSpec stts = new ExecuteJavaActionSetTimerTaskSpec();
        									stts.setJavaActionSetField(taele.getAttribute("javaActionSet"));
        									TimerTaskSpecVect.addElement(stts);
        								}
        								if (taele.getTagName().equalsIgnoreCase("SENDMAILACTION")) {
        									SendMailTimerTaskSpec smtts = new SendMailTimerTaskSpec();
        									smtts.setMailFrom(taele.getAttribute("mailFrom"));
        									smtts.setMailTo(taele.getAttribute("mailTo"));
        									smtts.setCCTo(taele.getAttribute("ccTo"));
        									smtts.setBCCTo(taele.getAttribute("bccTo"));
        									smtts.setMailBody(taele.getAttribute("body"));
        									smtts.setMailSubject(taele.getAttribute("subject"));
        									TimerTaskSpecVect.addElement(smtts);
        								}
        							}
        							// ttsArray is replaced each time a TIMERACTIONS element is
        							// read, and the value it holds when the TIMERDEF's children
        							// are done is what goes into the timer.
        							ttsArray = new TimerTaskSpec[TimerTaskSpecVect.size()];
        							TimerTaskSpecVect.copyInto(ttsArray);
        						}

        					}

        					String xmlstring = null;
        					String name = "";
        					// type is required. Codes 0 to 4 rebuild a TimerTimeSpec from the time
        					// attribute, pair it with the collected tasks and encode them as
        					// ProcessTimer XML. Any other code leaves timerData null. Encoding
        					// failure raises 10103.
        					int type = Integer.parseInt(tdele.getAttribute("type"));
        					if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
        						try {
        							String time = tdele.getAttribute("time");
        							TimerTimeSpec tts = new TimerTimeSpec(time, type, "");
        							ProcessTimer pt = new ProcessTimer(tts,ttsArray);
        							xmlstring = ProcessTimer.convertPTToXML( pt );
        						} catch (Exception e) {
        							PrivateDataException sof = new PrivateDataException(10103,e);
        							dLog.prn(0,"convertFromXML: "+sof.getMessage());
        							throw sof;
        						}
        					}
        					ptds.timerData = xmlstring;
        					timerDefVect.addElement(ptds);
        				}	    			
        			}
        			ProcessTimerDefinitionStruct[] ptdsarray = new ProcessTimerDefinitionStruct[timerDefVect.size()];
        			timerDefVect.copyInto(ptdsarray);	    			
        			pds.timerDefinitions = ptdsarray;
        		}

        		// ActivityDefinitions
        		if (ele.getTagName().equalsIgnoreCase("NODEDEFSET")) { 
        			Enumeration ndenum = DOMUtils.getChildElements(ele);
        			while(ndenum.hasMoreElements()) {
        				Element ndele = (Element)ndenum.nextElement();
        				if (ndele.getTagName() == null)
        					continue;    			
        				if (ndele.getTagName().equalsIgnoreCase("NODEDEF")) {
        					// Each NODEDEF gets its own data-set vector, so activity data sets do
        					// not mix with one another or with the process data set.
        					Vector activityDSESVect = new Vector();
        					ActivityDefinitionStruct ads = new ActivityDefinitionStruct();
        					ads.activityDefinitionId = new Long(ndele.getAttribute("nodeDefinitionId")).longValue();
        					// The activity inherits the process id parsed from the root, not an
        					// attribute of its own.
        					ads.processDefinitionId = pds.processDefinitionId;
        					// Type names map back to the codes convertToDom writes, although the
        					// order of the tests differs. An unknown name leaves activityTypeId as
        					// the new struct had it.
        					if(ndele.getAttribute("activityTypeId").equals("StartNode")) {
        						ads.activityTypeId = 0L;
        					} else if (ndele.getAttribute("activityTypeId").equals("ExitNode")) {
        						ads.activityTypeId = 1L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("ActivityNode")) {
        						ads.activityTypeId = 2L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("SplitActivityNode")) {
        						ads.activityTypeId = 3L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("AndJoinNode")) {
        						ads.activityTypeId = 4L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("ConditionSplitNode")) {
        						ads.activityTypeId = 5L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("AndSplitNode")) {
        						ads.activityTypeId = 6L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("SubProcessNode")) {
        						ads.activityTypeId = 7L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("RemoteSubProcessNode")) {
        						ads.activityTypeId = 11L;    			
        					} else if (ndele.getAttribute("activityTypeId").equals("DelayNode")){
        						ads.activityTypeId = 8L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("ChainedProcessNode")) {
        						ads.activityTypeId = 9L;      			
        					} else if (ndele.getAttribute("activityTypeId").equals("VotingActivityNode")) {
        						ads.activityTypeId = 10L;      			
        					}
        					// subProcessDefinitionId is required for every node, because
        					// convertToDom writes it for every node type.
        					ads.subProcessDefinitionId = new Long(ndele.getAttribute("subProcessDefinitionId")).longValue();
        					if (ndele.getAttribute("subProcessDefinitionName") != null)
        						ads.subProcessDefinitionName = ndele.getAttribute("subProcessDefinitionName");
        					else
        						ads.subProcessDefinitionName = "";

        					if (ndele.getAttribute("subProcessDefinitionURI") != null)
        						ads.subProcessDefinitionURI = ndele.getAttribute("subProcessDefinitionURI");
        					else
        						ads.subProcessDefinitionURI = "";

        					Enumeration enum2 = DOMUtils.getChildElements(ndele);
        					while(enum2.hasMoreElements()) {
        						Element ele3 = (Element)enum2.nextElement();
        						if (ele3.getTagName() == null)
        							continue;	    			 
        						// ActivityDefinitionPrivateDataAttributes
        						if (ele3.getTagName().equalsIgnoreCase("NDPDAS")) {
        							Enumeration ndpdasenum = DOMUtils.getChildElements(ele3);
        							while(ndpdasenum.hasMoreElements()) {
        								Element ndpdasele = (Element)ndpdasenum.nextElement();
        								if (ndpdasele.getTagName() == null)
        									continue;
        								if (ndpdasele.getTagName().equalsIgnoreCase("LABEL")) {
        									ads.label = DOMUtils.textValueOf(ndpdasele,true);
        								}
        								// Boolean.valueOf is true only for "true" in any case, so
        								// an empty or other INTXN text gives false.
        								if (ndpdasele.getTagName().equalsIgnoreCase("INTXN")) {
        									String retTxnVal = DOMUtils.textValueOf(ndpdasele,true);
        									ads.inTxn = Boolean.valueOf(retTxnVal).booleanValue();
        								}
        								// Splits on spaces and parses each token as a signed byte.
        								// "12 -3 " gives {12, -3}, and a token outside -128 to 127
        								// throws, which the outer catch wraps as 10212.
        								if (ndpdasele.getTagName().equalsIgnoreCase("GRAPHICDESCRIPTION")) {
        									byte[] grafDescArray = null;
        									StringTokenizer st = new StringTokenizer(DOMUtils.textValueOf(ndpdasele,true), " ");	    	
        									grafDescArray = new byte[st.countTokens()];
        									int y = 0;
        									while (st.hasMoreTokens()) {
        										grafDescArray[y++] = (new Byte(st.nextToken())).byteValue();
        									} 
        									ads.graphicDescription = grafDescArray;
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("ROLE")) {
        									ads.role = DOMUtils.textValueOf(ndpdasele,true);
        								}
        								// Role, body and epilogue scripts and Java action sets are
        								// rebuilt as LINE texts each followed by newLine, like the
        								// process scripts.
        								if (ndpdasele.getTagName().equalsIgnoreCase("ROLESCRIPT")) {
        									ads.roleScript = "";
        									Enumeration roleScriptChilds = DOMUtils.getChildElements(ndpdasele);
        									while (roleScriptChilds.hasMoreElements()) {
        										Element roleScriptChild = (Element)roleScriptChilds.nextElement();
        										if (roleScriptChild.getTagName() == null)
        											continue;
        										if (roleScriptChild.getTagName().equalsIgnoreCase("LINE")) {
        											String roleScript = ads.roleScript;
        											ads.roleScript = roleScript + DOMUtils.textValueOf(roleScriptChild,true) + newLine;
        										}
        									}
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("BODYSCRIPT")) {
        									ads.bodyScript = "";
        									Enumeration bodyScriptChilds = DOMUtils.getChildElements(ndpdasele);
        									while (bodyScriptChilds.hasMoreElements()) {
        										Element bodyScriptChild = (Element)bodyScriptChilds.nextElement();
        										if (bodyScriptChild.getTagName() == null)
        											continue;
        										if (bodyScriptChild.getTagName().equalsIgnoreCase("LINE")) {
        											String bodyScript = ads.bodyScript;
        											ads.bodyScript = bodyScript + DOMUtils.textValueOf(bodyScriptChild,true) + newLine;
        										}
        									}
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("EPILOGUESCRIPT")) {
        									ads.epilogueScript = "";
        									Enumeration epilogueScriptChilds = DOMUtils.getChildElements(ndpdasele);
        									while (epilogueScriptChilds.hasMoreElements()) {
        										Element epilogueScriptChild = (Element)epilogueScriptChilds.nextElement();
        										if (epilogueScriptChild.getTagName() == null)
        											continue;
        										if (epilogueScriptChild.getTagName().equalsIgnoreCase("LINE")) {
        											String epilogueScript = ads.epilogueScript;
        											ads.epilogueScript = epilogueScript + DOMUtils.textValueOf(epilogueScriptChild,true) + newLine;
        										}
        									}
        								}
        								// The work assignment fields are single text elements and
        								// are read whole.
        								if (ndpdasele.getTagName().equalsIgnoreCase("WORKASSIGNMENTSCRIPT")) {
        									ads.workAssignmentScript = DOMUtils.textValueOf(ndpdasele,true);
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("ROLEJAVAACTIONSET")) {
        									ads.roleJavaActionSet = "";
        									Enumeration roleJavaActionSetChilds = DOMUtils.getChildElements(ndpdasele);
        									while (roleJavaActionSetChilds.hasMoreElements()) {
        										Element roleJavaActionSetChild = (Element)roleJavaActionSetChilds.nextElement();
        										if (roleJavaActionSetChild.getTagName() == null)
        											continue;
        										if (roleJavaActionSetChild.getTagName().equalsIgnoreCase("LINE")) {
        											String roleJavaActionSet = ads.roleJavaActionSet;
        											ads.roleJavaActionSet = roleJavaActionSet + DOMUtils.textValueOf(roleJavaActionSetChild,true) + newLine;
        										}
        									}
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("BODYSJAVAACTIONSET")) {
        									ads.bodyJavaActionSet = "";
        									Enumeration bodyJavaActionSetChilds = DOMUtils.getChildElements(ndpdasele);
        									while (bodyJavaActionSetChilds.hasMoreElements()) {
        										Element bodyJavaActionSetChild = (Element)bodyJavaActionSetChilds.nextElement();
        										if (bodyJavaActionSetChild.getTagName() == null)
        											continue;
        										if (bodyJavaActionSetChild.getTagName().equalsIgnoreCase("LINE")) {
        											String bodyJavaActionSet = ads.bodyJavaActionSet;
        											ads.bodyJavaActionSet = bodyJavaActionSet + DOMUtils.textValueOf(bodyJavaActionSetChild,true) + newLine;
        										}
        									}
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("EPILOGUEJAVAACTIONSET")) {
        									ads.epilogueJavaActionSet = "";
        									Enumeration epilogueJavaActionSetChilds = DOMUtils.getChildElements(ndpdasele);
        									while (epilogueJavaActionSetChilds.hasMoreElements()) {
        										Element epilogueJavaActionSetChild = (Element)epilogueJavaActionSetChilds.nextElement();
        										if (epilogueJavaActionSetChild.getTagName() == null)
        											continue;
        										if (epilogueJavaActionSetChild.getTagName().equalsIgnoreCase("LINE")) {
        											String epilogueJavaActionSet = ads.epilogueJavaActionSet;
        											ads.epilogueJavaActionSet = epilogueJavaActionSet + DOMUtils.textValueOf(epilogueJavaActionSetChild,true) + newLine;
        										}
        									}
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("WORKASSIGNMENTJAVAACTIONSET")) {
        									ads.workAssignmentJavaActionSet = DOMUtils.textValueOf(ndpdasele,true);
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("POSX")) {
        									// new Short throws for text outside the short range or
        									// not a number.
        									ads.posX = (new Short(DOMUtils.textValueOf(ndpdasele, true))).shortValue();
        								}
        								if (ndpdasele.getTagName().equalsIgnoreCase("POSY")) {
        									ads.posY = (new Short(DOMUtils.textValueOf(ndpdasele, true))).shortValue();
        								}
        								// Lines are joined with newLine only between them, so LINE
        								// a, LINE b gives "a\nb" with no trailing newline. This
        								// differs from the process description.
        								if (ndpdasele.getTagName().equalsIgnoreCase("DESCRIPTION")) {
        									ads.description = "";
        									String cr = "";
        									Enumeration descriptionChilds = DOMUtils.getChildElements(ndpdasele);
        									while (descriptionChilds.hasMoreElements()) {
        										Element descriptionChild = (Element)descriptionChilds.nextElement();
        										if (descriptionChild.getTagName() == null)
        											continue;
        										if (descriptionChild.getTagName().equalsIgnoreCase("LINE")) {
        											String description = ads.description;
        											ads.description = description + cr + DOMUtils.textValueOf(descriptionChild,true);
        											// Add newLine only if there is another description line to follow
        											cr = newLine;
        										}
        									}
        								}
       									if (ndpdasele.getTagName().equalsIgnoreCase("CUSTOMNODETYPE")) {
       										// Trimmed text is stored, and an empty or
       										// whitespace-only element sets customNodeType to null.
       										String s = DOMUtils.textValueOf(ndpdasele, true).trim();
       										if (s.length() == 0)  // an empty element means no custom node type
        										ads.customNodeType = null; 
       										else
       											ads.customNodeType = s;
        								}
        							}
        						}

        						// Forms - become private data
        						if (ele3.getTagName().equalsIgnoreCase("FORMSLIST")) {
        							// Activity forms are encoded back into formPath exactly as the
        							// process-level forms are.
        							FileListPD aflpd = new FileListPD();
        							Enumeration fenum = DOMUtils.getChildElements(ele3);
        							while(fenum.hasMoreElements()) {
        								Element fele = (Element)fenum.nextElement();
        								if (fele.getTagName() == null)
        									continue;    			
        								if (fele.getTagName().equalsIgnoreCase("FORM")) {
        									FileListElement afle = new FileListElement();
        									afle.name = fele.getAttribute("name");
        									afle.path = fele.getAttribute("path");
        									afle.type = fele.getAttribute("type");
        									afle.additionalInfo = fele.getAttribute("additionalInfo");
        									aflpd.addFileListElement(afle);    				
        								}	    			
        							}
        							try {
        								ads.formPath = FileListPD.convertToXML(aflpd).getBytes("UTF-8");
        							} catch (Exception e) {
        								PrivateDataException sof = new PrivateDataException(10108,e);
        								dLog.prn(0,"convertFromXML: "+sof.getMessage());
        								throw sof;
        							}
        						}

        						// ActivityDefinition private data
        						if (ele3.getTagName().equalsIgnoreCase("PRIVATEDATA")) {
        							// Each recognised child of PRIVATEDATA replaces
        							// ads.privateData. If several are present, the last one in
        							// document order is kept.
        							Enumeration pdenum = DOMUtils.getChildElements(ele3);
        							while (pdenum.hasMoreElements()) {
        								Element pdele = (Element)pdenum.nextElement();
        								if (pdele.getTagName() == null)
        									continue;
        								// Rebuilds the condition split from its attribute and
        								// branch children, then stores it as UTF-8 XML, raising
        								// 10404 on failure.
        								if (pdele.getTagName().equalsIgnoreCase("CONDSPLITPRIVATEDATA")) {
        									ConditionSplitDPD csdpd = new ConditionSplitDPD();
        									csdpd.setConditionAttribute(pdele.getAttribute("conditionAttribute"));
        									Enumeration cenum = DOMUtils.getChildElements(pdele);
        									while (cenum.hasMoreElements()) {
        										Element cele = (Element)cenum.nextElement();
        										if (cele.getTagName() == null)
        											continue;
        										if (cele.getTagName().equalsIgnoreCase("CONDSPLITBRANCHINFO")) {
        											ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();
        											// new Boolean on a string is true only for "true" in
        											// any case. The operand value is required, since new
        											// Integer throws on an empty attribute.
        											csbi.isDefault = new Boolean(cele.getAttribute("isDefault"));
        											csbi.arrowLabel = cele.getAttribute("arrowLabel");
        											csbi.comparisionOperandValue = new Integer(cele.getAttribute("comparisionOperandValue")).intValue();
        											csbi.comparisionValue = cele.getAttribute("comparisionValue");
        											csdpd.addBranchInfo(csbi);
        										}
        									}
        									try {
        										ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");
        									} catch (Exception e) {
        										PrivateDataException sof = new PrivateDataException(10404,e);
        										dLog.prn(0,"convertFromXML: "+sof.getMessage());
        										throw sof;
        									}
        								}
        								
        								// Rebuilds the voting spec. evaluateRulesMode, and each
        								// rule's type and threshold, are required integers.
        								// Encoding failure raises 11001.
        								if (pdele.getTagName().equalsIgnoreCase("VOTINGPRIVATEDATA")) {
        									VotingSpecDPD votingSpecDPD = new VotingSpecDPD();
        									votingSpecDPD.setEvaluateRulesMode(new Integer(pdele.getAttribute("evaluateRulesMode")));
        									votingSpecDPD.setDefaultChoice(pdele.getAttribute("defaultChoice"));
        									Enumeration vrenum = DOMUtils.getChildElements(pdele);
        									while (vrenum.hasMoreElements()) {
        										Element vrele = (Element)vrenum.nextElement();
        										if (vrele.getTagName() == null)
        											continue;
        										if (vrele.getTagName().equalsIgnoreCase("VOTINGRULE")) {
        											VotingRuleDPD votingRuleDPD = new VotingRuleDPD();
        											votingRuleDPD.arrowLabel = vrele.getAttribute("arrowLabel");
        											votingRuleDPD.type = new Integer(vrele.getAttribute("type"));
        											votingRuleDPD.threshold =new Integer(vrele.getAttribute("threshold"));
        											votingSpecDPD.addVotingRule(votingRuleDPD);
        										}
        									}
        									try {
        										ads.privateData = VotingSpecDPD.convertToXML(votingSpecDPD).getBytes("UTF-8");
        									}
        									catch (Exception e) {
        										PrivateDataException sof = new PrivateDataException(11001,e);
        										dLog.prn(0,"convertToXML: "+sof.getMessage());
        										throw sof;
        									}
        								}
        								
        								// The wrapper is chosen by the activity type read from the
        								// NODEDEF attribute before its children. Types 7 and 11
        								// get a SubProcessPD, and any other type gets a
        								// ChainedProcessPD. Encoding failure raises 10421.
        								if (pdele.getTagName().equalsIgnoreCase("DATAMAPPING")) {
        									DataMapping dm = new DataMapping();
        									Enumeration dmenum = DOMUtils.getChildElements(pdele);
        									while (dmenum.hasMoreElements()) {
        										Element dmeele = (Element)dmenum.nextElement();
        										if (dmeele.getTagName() == null)
        											continue;
        										if (dmeele.getTagName().equalsIgnoreCase("DATAMAPPINGELEMENT")) {
        											DataMappingElement dme = new DataMappingElement();
        											dme.sourceDataSetElementIdentifier = dmeele.getAttribute("sourceDataSetElementName");
        											dme.targetDataSetElementIdentifier =dmeele.getAttribute("targetDataSetElementName");
        											dme.fromSource = new Boolean(dmeele.getAttribute("fromSource"));
        											dme.fromTarget = new Boolean(dmeele.getAttribute("fromTarget"));
        											dm.addDataMappingElement(dme);
        										}
        									}
        									if (ads.activityTypeId == 7L || 
        											ads.activityTypeId == 11L){
        										SubProcessPD spdata = new SubProcessPD(dm);
        										try {
        											ads.privateData = SubProcessPD.convertToXML(spdata).getBytes("UTF-8");
        										} catch (Exception e) {
        											PrivateDataException sof = new PrivateDataException(10421,e);
        											dLog.prn(0,"convertFromXML: "+sof.getMessage());
        											throw sof;
        										}
        									} else {
        										ChainedProcessPD cpdata = new ChainedProcessPD(dm);
        										try {
        											ads.privateData = ChainedProcessPD.convertToXML(cpdata).getBytes("UTF-8");
        										} catch (Exception e) {
        											PrivateDataException sof = new PrivateDataException(10421,e);
        											dLog.prn(0,"convertFromXML: "+sof.getMessage());
        											throw sof;
        										}			    			
        									}
        								}
        							}
        						}

        						// ActivityDefinition datasets
        						if (ele3.getTagName().equalsIgnoreCase("DATASET")) {	    					
        							// Only name, type and value are read for activity data
        							// elements. For an unknown type name, value is not set.
        							DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();
        							dsds.definitionId = new Long(ele3.getAttribute("definitionId")).longValue();
        							Enumeration enum3 = DOMUtils.getChildElements(ele3);
        							while(enum3.hasMoreElements()) {
        								Element ele4 = (Element)enum3.nextElement();
        								if (ele4.getTagName() == null)
        									continue;    			
        								if (ele4.getTagName().equalsIgnoreCase("DATAELEMENT")) {
        									DataSetDefinitionElementStruct dses = new DataSetDefinitionElementStruct();
        									dses.name = ele4.getAttribute("name"); 
        									if (ele4.getAttribute("type").equals("Boolean")) {
        										dses.type = 0;
        										dses.value = (ele4.getAttribute("value"));
        									}
        									if (ele4.getAttribute("type").equals("String")) {
        										dses.type = 1;
        										dses.value = (ele4.getAttribute("value"));
        									}
        									if (ele4.getAttribute("type").equals("Integer")) {
        										dses.type = 2;
        										dses.value = (ele4.getAttribute("value"));
        									}
        									if (ele4.getAttribute("type").equals("Float")) {
        										dses.type = 3;
        										dses.value = (ele4.getAttribute("value"));
        									}
        									if (ele4.getAttribute("type").equals("Long")) {
        										dses.type = 4;
        										dses.value = (ele4.getAttribute("value"));
        									}
        									if (ele4.getAttribute("type").equals("BigDecimal")) {
        										dses.type = 8;
        										dses.value = (ele4.getAttribute("value"));
        									}
        									if (ele4.getAttribute("type").equals("Date")) {
        										dses.type = 9;
        										dses.value = (ele4.getAttribute("value"));
        									}
        									activityDSESVect.addElement(dses);
        								}	    			
        							}
        							DataSetDefinitionElementStruct[] dsesArray = new DataSetDefinitionElementStruct[activityDSESVect.size()];
        							activityDSESVect.copyInto(dsesArray);
        							dsds.elements = dsesArray;
        							ads.dataset = dsds;
        						}

        						if (ele3.getTagName().equalsIgnoreCase("TIMERDEFSET")) {
        							// Same decoding as process timers, plus DUEDATETIMERDEF, which
        							// sets isDueDate, and three more action kinds.
        							Enumeration tdsenum = DOMUtils.getChildElements(ele3);
        							TimerTaskSpec[] ttsArray = null;
        							Vector timerDefVect = new Vector();
        							DataSetDefinitionElementStruct[] dataSetElems = null;
        							// Reads pds.dataset, which a process-level DATASET element
        							// before NODEDEFSET has to have set. convertToDom writes it in
        							// that order.
        							DataSetDefinitionStruct dataSet = pds.dataset;
        							dataSetElems = dataSet.elements;

        							while(tdsenum.hasMoreElements()) {
        								Element tdele = (Element)tdsenum.nextElement();
        								if (tdele.getTagName() == null)
        									continue;
        								if (tdele.getTagName().equalsIgnoreCase("TIMERDEF") || tdele.getTagName().equalsIgnoreCase("DUEDATETIMERDEF")) {
        									ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
        									atds.timerDefinitionId = new Long(tdele.getAttribute("Id")).longValue();
        									atds.activityDefinitionId = ads.activityDefinitionId;
        									if (tdele.getTagName().equalsIgnoreCase("DUEDATETIMERDEF")) {
        										atds.isDueDate  = true;
        									}
        									Enumeration ttsenum = DOMUtils.getChildElements(tdele);
        									while(ttsenum.hasMoreElements()) {
        										Element tsele = (Element)ttsenum.nextElement();
        										if (tsele.getTagName() == null)
        											continue;
        										if (tsele.getTagName().equalsIgnoreCase("LABEL"))	
        											atds.label = DOMUtils.textValueOf(tsele,true);
        										if (tsele.getTagName().equalsIgnoreCase("DESCRIPTION"))
        											atds.description = DOMUtils.textValueOf(tsele,true);
        										if (tsele.getTagName().equalsIgnoreCase("TIMERACTIONS")) {
        											Enumeration taenum = DOMUtils.getChildElements(tsele);
        											Vector TimerTaskSpecVect = new Vector();
        											String name = "";

        											while(taenum.hasMoreElements()) {
        												Element taele = (Element)taenum.nextElement();
        												if (taele.getTagName() == null)
        													continue;
        												if (taele.getTagName().equalsIgnoreCase("SCRIPTACTION")) {
        													ScriptTimerTaskSpec stts = new ScriptTimerTaskSpec();
        													stts.setScript(taele.getAttribute("script"));
        													TimerTaskSpecVect.addElement(stts);
        												}
        												if (taele.getTagName().equalsIgnoreCase("EXECUTEJAVAACTIONSETACTION")) {
        													ExecuteJavaActionSetTimerTaskSpec stts = new ExecuteJavaActionSetTimerTaskSpec();
        													stts.setJavaActionSetField(taele.getAttribute("javaActionSet"));
        													TimerTaskSpecVect.addElement(stts);
        												}
        												if (taele.getTagName().equalsIgnoreCase("COMPLETEACTION")) {
        													CompleteTimerTaskSpec stts = new CompleteTimerTaskSpec();
        													stts.setVotingChoiceField(taele.getAttribute("choice"));
        													TimerTaskSpecVect.addElement(stts);
        												}
        												if (taele.getTagName().equalsIgnoreCase("ESCALATEACTION")) {
        													EscalateTimerTaskSpec etts = new EscalateTimerTaskSpec();
        													etts.setNameList(taele.getAttribute("nameList"));
        													etts.setGroupList(taele.getAttribute("groupList"));
        													TimerTaskSpecVect.addElement(etts);
        												}
        												if (taele.getTagName().equalsIgnoreCase("CREATEPROCACTION")) {
        													CreateProcTimerTaskSpec cptts = new CreateProcTimerTaskSpec();
        													// procDefId is required here, since Long.parseLong
        													// throws on an empty attribute.
        													cptts.setProcessDefinitionId(Long.parseLong(taele.getAttribute("procDefId")));
        													TimerTaskSpecVect.addElement(cptts);
        												}
        												if (taele.getTagName().equalsIgnoreCase("SENDMAILACTION")) {
        													SendMailTimerTaskSpec smtts = new SendMailTimerTaskSpec();
        													smtts.setMailFrom(taele.getAttribute("mailFrom"));
        													smtts.setMailTo(taele.getAttribute("mailTo"));
        													smtts.setCCTo(taele.getAttribute("ccTo"));
        													smtts.setBCCTo(taele.getAttribute("bccTo"));
        													smtts.setMailBody(taele.getAttribute("body"));
        													smtts.setMailSubject(taele.getAttribute("subject"));
        													TimerTaskSpecVect.addElement(smtts);
        												}
        											}
        											ttsArray = new TimerTaskSpec[TimerTaskSpecVect.size()];
        											TimerTaskSpecVect.copyInto(ttsArray);
        										}
        									}
        									String xmlstring = null;
        									String name = "";
        									// As for process timers, codes 0 to 4 encode an
        									// ActivityTimer, and any other code leaves timerData
        									// null.
        									int type = Integer.parseInt(tdele.getAttribute("type"));
        									if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
        										try {
        											String time = tdele.getAttribute("time");
        											TimerTimeSpec tts = new TimerTimeSpec(time, type, "");
        											ActivityTimer at = new ActivityTimer(tts,ttsArray);
        											xmlstring = ActivityTimer.convertATToXML(at );
        										} catch (Exception e) {
        											PrivateDataException sof = new PrivateDataException(10103,e);
        											dLog.prn(0,"convertFromXML: "+sof.getMessage());
        											throw sof;
        										}
        									}
        									atds.timerData = xmlstring;
        									timerDefVect.addElement(atds);
        								}	    			
        							}
        							ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[timerDefVect.size()];
        							timerDefVect.copyInto(atdsArray);	    			
        							ads.timerDefinitions = atdsArray;
        						}

        						// Activity level trigger definitions
        						if (ele3.getTagName().equalsIgnoreCase("TRIGGERDEFSET") || ele3.getTagName().equalsIgnoreCase("ibpm:TRIGGERDEFSET")) {
        							// Activity triggers are read into a fresh vector. Each trigger
        							// takes the process and activity ids from the set's own
        							// attributes, not from this activity.
        							Vector actTriggers = new Vector ();
        							getTriggerDefSetFromXML(ele3, actTriggers);
        							TriggerDefinitionStruct [] actTriggerArray = new TriggerDefinitionStruct[actTriggers.size()];
        							actTriggers.copyInto(actTriggerArray);
        							ads.triggerDefinitions = actTriggerArray;
        						}
        					}
        					// An activity with no decoded private data ends with an empty array,
        					// which convertToDom's privateData.length check can read.
        					if (ads.privateData == null)
        						ads.privateData = new byte[0];
        					
        					actDefStructVect.addElement(ads);	      			
        				}
        			}
        		}

        		// ArrowDefinitions
        		if (ele.getTagName().equalsIgnoreCase("ARROWDEFSET")) {
        			// Each ARROWDEF becomes one ArrowDefinitionStruct. Every arrow is kept, even
        			// one whose source or target id matches no activity.
        			Enumeration arsenum = DOMUtils.getChildElements(ele);
        			while(arsenum.hasMoreElements()) {
        				Element arsele = (Element)arsenum.nextElement();
        				if (arsele.getTagName() == null)
        					continue;    			
        				if (arsele.getTagName().equalsIgnoreCase("ARROWDEF")) {
        					ArrowDefinitionStruct ards = new ArrowDefinitionStruct();
        					// arrowDefinitionId is required, and the process id comes from the
        					// root.
        					ards.arrowDefinitionId = new Long(arsele.getAttribute("arrowDefinitionId")).longValue();
        					ards.processDefinitionId = pds.processDefinitionId;
        					// Two independent tests. A name other than Arrow or TimerArrow leaves
        					// arrowTypeId as the struct had it.
        					if(arsele.getAttribute("arrowTypeId").equals("Arrow")) {
        						ards.arrowTypeId = 0L;
        					}
        					if(arsele.getAttribute("arrowTypeId").equals("TimerArrow")) {
        						ards.arrowTypeId = 1L;
        					}
        					Enumeration arenum = DOMUtils.getChildElements(arsele);
        					while(arenum.hasMoreElements()) {
        						Element arele = (Element)arenum.nextElement();
        						if (arele.getTagName() == null)
        							continue;	    			
        						if (arele.getTagName().equalsIgnoreCase("ADPDAS")) {
        							Enumeration adpdasenum = DOMUtils.getChildElements(arele);
        							while(adpdasenum.hasMoreElements()) {
        								Element adpdasele = (Element)adpdasenum.nextElement();
        								if (adpdasele.getTagName() == null)
        									continue;
        								if (adpdasele.getTagName().equalsIgnoreCase("LABEL")) {
        									ards.label = DOMUtils.textValueOf(adpdasele,true);
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("GRAPHICDESCRIPTION")) {
        									byte[] arrGrafDescArray = null;
        									StringTokenizer stt = new StringTokenizer(DOMUtils.textValueOf(adpdasele,true), " ");	    	
        									arrGrafDescArray = new byte[stt.countTokens()];
        									int f = 0;
        									while (stt.hasMoreTokens()) {
        										arrGrafDescArray[f++] = (new Byte(stt.nextToken())).byteValue();
        									} 
        									ards.graphicDescription = arrGrafDescArray;
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("VIEWERSCRIPT")) {
        									ards.viewerScript = DOMUtils.textValueOf(adpdasele,true);
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("SERVERSCRIPT")) {
        									ards.serverScript = DOMUtils.textValueOf(adpdasele,true);
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("TIMERSPEC")) {
        									ards.timerSpec = DOMUtils.textValueOf(adpdasele,true);
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("DESCRIPTION")) {
        									ards.description = DOMUtils.textValueOf(adpdasele,true);
        								}
        								// Source and target ids are required to be numbers when
        								// present, since new Long throws on bad text.
        								if (adpdasele.getTagName().equalsIgnoreCase("SRCACTIVITYDEFINITIONID")) {
        									ards.srcActivityDefinitionId = (new Long((DOMUtils.textValueOf(adpdasele, true)))).longValue();
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("TARGETACTIVITYDEFINITIONID")) {
        									ards.targetActivityDefinitionId = (new Long((DOMUtils.textValueOf(adpdasele, true)))).longValue();
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("EVENT")) {
        									ards.event = DOMUtils.textValueOf(adpdasele,true);
        								}
        								// Coordinates are parsed as shorts, and text outside the
        								// short range throws.
        								if (adpdasele.getTagName().equalsIgnoreCase("POSX1")) {
        									ards.posX1 = (new Short(DOMUtils.textValueOf(adpdasele, true))).shortValue();
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("POSY1")) {
        									ards.posY1 = (new Short(DOMUtils.textValueOf(adpdasele, true))).shortValue();
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("POSX2")) {
        									ards.posX2 = (new Short(DOMUtils.textValueOf(adpdasele, true))).shortValue();
        								}
        								if (adpdasele.getTagName().equalsIgnoreCase("POSY2")) {
        									ards.posY2 = (new Short(DOMUtils.textValueOf(adpdasele, true))).shortValue();
        								}
        							}
        						}
        					}
        					arrDefStructVect.addElement(ards);	      			
        				}
        			}
        		}

        		// Process level trigger definitions
        		if (ele.getTagName().equalsIgnoreCase("TRIGGERDEFSET") || ele.getTagName().equalsIgnoreCase("ibpm:TRIGGERDEFSET")) {
        			// Process-level triggers go into the method-wide vector. A second trigger set
        			// adds to it rather than replacing it.
        			getTriggerDefSetFromXML(ele, trgDefStructVect);
        		}

        	} // end process definition root children loop

        	// Make sure not to include a START node without arrows
        	Vector actDefTemp = (Vector)actDefStructVect.clone();
        	// Drops each start node (type 0) that no arrow has as its source. Example: start nodes
        	// 1 and 2 with a single arrow from 1 leaves only node 1. The loop walks a clone, so
        	// removing from the original does not disturb the enumeration.
        	for (Enumeration e = actDefTemp.elements(); e.hasMoreElements();) {
        		ActivityDefinitionStruct ads = (ActivityDefinitionStruct)e.nextElement();
        		if (ads.activityTypeId == 0L) {
        			boolean startUsed = false;
        			for (Enumeration a = arrDefStructVect.elements(); a.hasMoreElements();) {
        				ArrowDefinitionStruct ards = (ArrowDefinitionStruct)a.nextElement();
        				if (ards.srcActivityDefinitionId == ads.activityDefinitionId) {
        					startUsed = true;
        					break;
        				}
        			}
        			if (!startUsed)
        				actDefStructVect.removeElement(ads);
        		}
        	}	
        	adsArray = new ActivityDefinitionStruct[actDefStructVect.size()];
        	actDefStructVect.copyInto(adsArray);
        	pds.activityDefinitions = adsArray;
        	ardsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
        	arrDefStructVect.copyInto(ardsArray);
        	pds.arrowDefinitions = ardsArray;
        	// Nothing in this method adds to fldValStructVect, so customFields is always set to an
        	// empty array.
        	fvsArray = new NameValueStruct[fldValStructVect.size()];
        	fldValStructVect.copyInto(fvsArray);
        	pds.customFields = fvsArray;
        	trgArray = new TriggerDefinitionStruct[trgDefStructVect.size()];
        	trgDefStructVect.copyInto(trgArray);
        	pds.triggerDefinitions = trgArray;

        	return pds;
        } catch (Exception e) 
        {
            // The stack trace is logged before wrapping, so the original failure is visible in the
            // log as well as in the cause chain.
            dLog.prn(e);
        	PrivateDataException sof = new PrivateDataException(10212,e);
        	dLog.prn(0,"convertToXML: "+sof.getMessage());
        	throw sof;
        }
    }

    /**
     * Appends one TriggerDefinitionStruct per TRIGGERDEF child of ele to trgDefStructVect, which
     * the caller owns and which may already hold entries. The set's processDefinitionId and
     * activityDefinitionId attributes are stamped onto each trigger. Both are required:
     * Long.parseLong throws NumberFormatException on a missing attribute, and this method does not
     * catch it.
     */
    public static void getTriggerDefSetFromXML(Element ele, Vector trgDefStructVect) {
    	dLog.prn(2, "getTriggerDefSetFromXML()");
		long pdid = -1, adid = -1;
		String str = ele.getAttribute("processDefinitionId");
		pdid = Long.parseLong(str);
		str = ele.getAttribute("activityDefinitionId");
		adid = Long.parseLong(str);
		Enumeration trgenum = DOMUtils.getChildElements(ele);				
		while(trgenum.hasMoreElements()) { 
			Element trgele = (Element)trgenum.nextElement();
			if (trgele.getTagName() == null)
				continue;    			
			if (trgele.getTagName().equalsIgnoreCase("TRIGGERDEF")) {
				TriggerDefinitionStruct trgds = new TriggerDefinitionStruct();
				trgds.processDefinitionId = pdid;
				trgds.activityDefinitionId = adid;

				// id, typeId and state are required numeric attributes, and parsing throws on an
				// empty or non-numeric value.
				trgds.id = new Long(trgele.getAttribute("id"));
				trgds.typeId = new Integer(trgele.getAttribute("typeId"));
				trgds.state = new Integer(trgele.getAttribute("state"));
				
				Enumeration trgdefenum = DOMUtils.getChildElements(trgele);
				while(trgdefenum.hasMoreElements()) {
					Element trgdefele = (Element)trgdefenum.nextElement();
					if (trgdefele.getTagName() == null)
						continue;
					// Tests run as an else-if chain, so each child sets at most one field. A
					// repeated tag overwrites the earlier value.
					if (trgdefele.getTagName().equalsIgnoreCase("LABEL"))
						trgds.label = DOMUtils.textValueOf(trgdefele,true);
					else if (trgdefele.getTagName().equalsIgnoreCase("DESCRIPTION"))
						trgds.description = DOMUtils.textValueOf(trgdefele,true);
					else if (trgdefele.getTagName().equalsIgnoreCase("CONDITIONS"))
						trgds.conditions = DOMUtils.textValueOf(trgdefele,true);
				    else if (trgdefele.getTagName().equalsIgnoreCase("ACTIONS")) 
				    	trgds.actions = DOMUtils.textValueOf(trgdefele,true);
				    else if (trgdefele.getTagName().equalsIgnoreCase("HINT"))
				    	trgds.hint = DOMUtils.textValueOf(trgdefele,true);
				}
		    	trgDefStructVect.addElement(trgds);
			}
		}
    }
    
    /**
     * Builds an unattached ibpm:TRIGGERDEFSET element, or returns null for a null or empty array.
     * The set's process and activity ids are taken from the first trigger only, and the readers
     * give each trigger those ids. Triggers with activity ids 5 and 6 would therefore both read
     * back with 5.
     */
    public static Element getDomXMLfromTriggerDefStruct(Document doc, TriggerDefinitionStruct[] tds)
    {
        dLog.prn(2, "getDomXMLfromTriggerDefStruct() ");
    	Element triggerdefset = null;
    	if (tds != null && tds.length > 0) {
    		// The prefixed name relies on an xmlns:ibpm declaration on an ancestor, which
    		// convertToDom puts on the root. The readers accept the name with or without the
    		// prefix.
    		triggerdefset = doc.createElement("ibpm:TRIGGERDEFSET");
    		triggerdefset.setAttribute("processDefinitionId",String.valueOf(tds[0].processDefinitionId));
    		triggerdefset.setAttribute("activityDefinitionId",String.valueOf(tds[0].activityDefinitionId));
    		for (int k = 0; k < tds.length; k++) {
    			Element trgdsele = DOMUtils.createChildElement(doc, triggerdefset, "TRIGGERDEF");
    			trgdsele.setAttribute("id",String.valueOf(tds[k].id));
    			trgdsele.setAttribute("typeId",String.valueOf(tds[k].typeId));
    			trgdsele.setAttribute("state",String.valueOf(tds[k].state));
    			DOMUtils.createChildElement(doc,trgdsele,"LABEL",tds[k].label);
    			DOMUtils.createChildElement(doc,trgdsele,"DESCRIPTION",tds[k].description);
    			DOMUtils.createChildElement(doc,trgdsele,"CONDITIONS",tds[k].conditions);
    			DOMUtils.createChildElement(doc,trgdsele,"ACTIONS",tds[k].actions);
    			DOMUtils.createChildElement(doc,trgdsele,"HINT",tds[k].hint);
    		}
    		return triggerdefset;
    	}
    	return triggerdefset;
    }
    
    /**
     * Parses a trigger set like getTriggerDefSetFromXML and appends to the caller's vector in the
     * same way. It differs only in iterating the List returned by getChildElementsList and passing
     * false to textValueOf, so text fields can differ from those read by the other method. The ids
     * on ele are required and parsed without catching.
     */
    public static void getTriggerDefSetFromDomXML(Element ele, Vector trgDefStructVect) {
        dLog.prn(2, "getTriggerDefSetFromXML()");
		long pdid = -1, adid = -1;
		String str = ele.getAttribute("processDefinitionId");
		pdid = Long.parseLong(str);
		str = ele.getAttribute("activityDefinitionId");
		adid = Long.parseLong(str);
    	List trglist = DOMUtils.getChildElementsList(ele);
    	Iterator itr = trglist.iterator();
    	while (itr.hasNext()) {
    		Element trgele = (Element)itr.next();
			if (trgele.getTagName() == null)
				continue;    			
			if (trgele.getTagName().equalsIgnoreCase("TRIGGERDEF")) {
				TriggerDefinitionStruct trgds = new TriggerDefinitionStruct();
				trgds.processDefinitionId = pdid;
				trgds.activityDefinitionId = adid;

				// id, typeId and state are required here too, since the Long and Integer
				// constructors throw on an empty attribute.
				trgds.id = new Long(trgele.getAttribute("id"));
				trgds.typeId = new Integer(trgele.getAttribute("typeId"));
				trgds.state = new Integer(trgele.getAttribute("state"));
				
				List trgdeflist = DOMUtils.getChildElementsList(trgele);
				Iterator itr2 = trgdeflist.iterator();
				while (itr2.hasNext()) {
					Element trgdefele = (Element)itr2.next();
					if (trgdefele.getTagName() == null)
						continue;
					// The else-if chain sets at most one field per child element, and a later
					// duplicate tag overwrites an earlier one.
					if (trgdefele.getTagName().equalsIgnoreCase("LABEL"))
						trgds.label = DOMUtils.textValueOf(trgdefele, false);
					else if (trgdefele.getTagName().equalsIgnoreCase("DESCRIPTION"))
						trgds.description = DOMUtils.textValueOf(trgdefele, false);
					else if (trgdefele.getTagName().equalsIgnoreCase("CONDITIONS"))
						trgds.conditions = DOMUtils.textValueOf(trgdefele, false);
				    else if (trgdefele.getTagName().equalsIgnoreCase("ACTIONS")) 
				    	trgds.actions = DOMUtils.textValueOf(trgdefele, false);
				    else if (trgdefele.getTagName().equalsIgnoreCase("HINT"))
				    	trgds.hint = DOMUtils.textValueOf(trgdefele, false);
				}
		    	trgDefStructVect.addElement(trgds);
			}
    	}    	
    }
}
