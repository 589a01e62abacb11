/*
 * Converts an archived process instance (an ArchivedProcInstStruct holding the instance struct,
 * process definition, history events and comments) to XML text and back. convertToXML wraps
 * convertToDom, which builds a PROCESS element with a PROCESSINSTANCE subtree followed by the
 * ProcessDefinition.convertToDom output, and decodes binary fields such as attachments, private
 * data, data sets and event data into elements. convertFromXML hands the PROCESSDEFINITION text to
 * ProcessDefinition.convertFromXML, walks the PROCESSINSTANCE subtree and re-encodes those fields.
 * The timer and event-data helpers serve both directions, and the static maxId counter persists
 * across calls. Failures surface as PrivateDataException.
 */
package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.instancepd.AndJoinIPD;
import com.belnonex.iflow.common.server.privatedata.instancepd.DynamicActivityIPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;
import com.belnonex.iflow.utilities.ComplexUDAHelper;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ProcessInstance class that handles the conversions between the
 * ArchivedProcessInstanceStruct and DOM Structure.
 */
public class ProcessInstance {

	/**
	 * Tag and attribute names for the COMMENTSET block, used by both convertToDom and
	 * convertFromXML so the writer and the reader agree on spelling; renaming one of them stops
	 * the reader from finding that item in XML already stored under the old name.
	 */
	private static final String PROCESS_INSTANCE_ID = "processInstanceId";
	private static final String CONSUMER_ID = "consumerId";
	private static final String COMMENT = "COMMENT";
	private static final String DELETED_TIME = "deletedTime";
	private static final String ADD_TIME = "addTime";
	private static final String TYPE = "type";
	private static final String COMMENT_ID = "commentId";
	private static final String USER_ID = "userId";
	private static final String COMMENTSET = "COMMENTSET";
	/**
	 * Class-wide logger; every message in this class is written at level 5 and marks the start or
	 * end of a conversion.
	 */
	private static DebugLog dLog = new DebugLog("ProcessInstance");
	private static String newLine = "\n";
	/**
	 * Static counter for generated data element ids of the form "uda" plus a number.
	 * convertFromXML reads and increments it whenever a DATAELEMENT needs a new id, and nothing
	 * here resets it, so it keeps growing across every conversion in the JVM and the generated
	 * numbers depend on what was converted before.
	 */
	private static int maxId = 1;

	public ProcessInstance() {
		// Only logs; every converter in the class is static, so an instance holds no state.
		dLog.prn(5,"ProcessInstance(): Inside Constructor");
	}

	/**
	 * Method to convert an ArchivedProcInstStruct object to an XML string
	 * 
	 * @param api
	 *            ArchivedProcInstStruct object to be converted to XML
	 * @return converted XML string
         * @throws PrivateDataException
	 */
	public static String convertToXML( ArchivedProcInstStruct api) throws PrivateDataException {
		dLog.prn(5,"convertToXML(): Started");
		try {
			// Builds an empty document, attaches the PROCESS element from convertToDom as its
			// root, then serializes the whole tree. convertToDom must create its nodes from this
			// same doc, because DOM appendChild rejects nodes owned by another document.
			Document doc = DOMUtils.createDocument();

			doc.appendChild(convertToDom(doc, api));

			dLog.prn(5,"convertToXML(): Completed");
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(
					10431, e);
			throw sof;
		}
	}

	/**
	 * Method to convert an ArchivedProcInstStruct object to a DOM element.
	 * 
	 * @param doc
	 *            Document used to create the converted element
	 * @param api
	 *            ArchivedProcInstStruct object to be converted
	 * @return converted PROCESS element
         * @throws PrivateDataException
	 */
	public static Element convertToDom(Document doc,
			ArchivedProcInstStruct api) throws PrivateDataException {
		dLog.prn(5,"convertToDom(): Started");

		try {
			// Root of the output. PROCESSINSTANCE is added first and the process definition
			// element is appended last, after every instance child; convertFromXML relies on that
			// layout because it slices the raw text from "<PROCESSDEFINITION" to "</PROCESS>".
			Element process = doc.createElement("PROCESS");
			
			// The four parts of the archive record. cs and historySet are read through .length
			// below, so a null array raises an exception that the outer catch turns into code
			// 10431.
			ProcessInstanceStruct pis = api.getProcessInstanceStruct();
			ProcessDefinitionStruct pds = api.getProcessDefinitionStruct();
			HistoryStruct[] historySet = api.getHistory();
			CommentStruct[] cs = api.getCommentStruct(); 

			// Identifier attributes are written as decimal text and must parse back as longs in
			// convertFromXML, where a missing one makes new Long throw and aborts the whole read.
			Element pisele = DOMUtils.createChildElement(doc, process,
					"PROCESSINSTANCE");
			pisele.setAttribute("processInstanceId", String
					.valueOf(pis.processInstanceId));
			pisele.setAttribute("processDefinitionId", String
					.valueOf(pis.processDefinitionId));
			pisele.setAttribute("parentId", String.valueOf(pis.parentId));
			pisele.setAttribute("applicationContainerId", String
					.valueOf(pis.applicationContainerId));

			// Maps the numeric instance state to a name; convertFromXML maps the same names back
			// to the same numbers. A state outside 0 to 11 matches no case, so no state attribute
			// is written, and when read back the empty attribute matches no name and pis.state is
			// never assigned.
			switch (pis.state) {
			case 0:
				pisele.setAttribute("state", "Open");
				break;
			case 1:
				pisele.setAttribute("state", "NotRunning");
				break;
			case 2:
				pisele.setAttribute("state", "NotStarted");
				break;
			case 3:
				pisele.setAttribute("state", "Created");
				break;
			case 4:
				pisele.setAttribute("state", "Initialized");
				break;
			case 5:
				pisele.setAttribute("state", "Dormant");
				break;
			case 6:
				pisele.setAttribute("state", "Locked");
				break;
			case 7:
				pisele.setAttribute("state", "Running");
				break;
			case 8:
				pisele.setAttribute("state", "Closed");
				break;
			case 9:
				pisele.setAttribute("state", "Completed");
				break;
			case 10:
				pisele.setAttribute("state", "Error");
				break;
			case 11:
				pisele.setAttribute("state", "Aborted");
				break;
			}
			// The due date is written as a child element only when it is positive, so a zero or
			// negative value is simply left out and the reader does not assign the field.
			if (pis.dueDateExpirationTime > 0l)
			    DOMUtils.createChildElement(doc, pisele, "DUEDATETIMEINMILLIS", Long.toString(pis.dueDateExpirationTime));

			pisele.setAttribute("priority", String
					.valueOf(pis.priority));
			// processTypeId is read back inside a try that ignores NumberFormatException, making
			// it the only optional attribute of PROCESSINSTANCE; priority is parsed without that
			// guard.
			pisele.setAttribute("processTypeId",String.valueOf(pis.typeId));

			/* Process comments Array
			 */
			if(cs.length != 0)
			{
				// COMMENTSET is emitted only when there is at least one comment, and the reader
				// treats a missing set as no comments. Each COMMENT keeps its message as text
				// content and every other field as an attribute, all of which convertFromXML
				// parses back with no defaults.
				Element commentSet = DOMUtils.createChildElement(doc, pisele, COMMENTSET);
				for(int i=0; i < cs.length; i++)
				{
					String commentMsg = cs[i].getComment();
					Element comment = DOMUtils.createChildElement(doc,commentSet,COMMENT,commentMsg);
					comment.setAttribute(COMMENT_ID, Long.toString(cs[i].getCommentId() ));
					comment.setAttribute(CONSUMER_ID, Long.toString(cs[i].getConsumerId()));
					comment.setAttribute(PROCESS_INSTANCE_ID, Long.toString(cs[i].getProcessInstanceId()));
					comment.setAttribute(USER_ID, cs[i].getUserId());

					// The comment type is stored as a number. On reading, type 1 makes the reader
					// copy consumerId into the node instance id and any other type gives -1; for
					// example type 1 with consumerId 42 restores nodeInstanceId 42.
					comment.setAttribute(TYPE, Integer.toString(cs[i].getType()));
					comment.setAttribute(ADD_TIME, Long.toString(cs[i].getAddedTimestamp()));
					comment.setAttribute(DELETED_TIME, Long.toString(cs[i].getDeletedTimestamp()));
				}
			}

			/* Process Instance PDAS */
			Element pipdas = DOMUtils.createChildElement(doc, pisele,
					"PIPDAS");
			DOMUtils.createChildElement(doc, pipdas, "INITIATOR",
					pis.initiator);
			DOMUtils.createChildElement(doc, pipdas, "CREATEDTIME",
					Long.toString(pis.createdTime));
			DOMUtils.createChildElement(doc, pipdas, "CLOSEDTIME",
					Long.toString(pis.closedTime));
			DOMUtils.createChildElement(doc, pipdas, "LABEL", pis.label);
			DOMUtils.createChildElement(doc, pipdas, "TITLE", pis.title);
			DOMUtils.createChildElement(doc, pipdas, "DESCRIPTION",
					pis.description);
			// Owners are stored with commas turned into spaces and read back with spaces turned
			// into commas, so "u1,u2" becomes "u1 u2" in XML and "u1,u2" again in the struct; a
			// space already present in the owner text also comes back as a comma.
			String owner = pis.owners.replace(',',' ');
			DOMUtils.createChildElement(doc, pipdas, "OWNERS",
					owner);
			// The instance attachments are a serialized ProcessInstancePD. Only a non-empty byte
			// array is decoded and written out as PRIVATEDATA/ATTACHMENTSET; convertFromXML
			// rebuilds a ProcessInstancePD from that set and encodes it again.
			if (pis.attachments.length > 0) {
				ProcessInstancePD piPD = ProcessInstancePD
						.convertProcessInstancePDFromByteArray(pis.attachments);

				Element piPDele = DOMUtils.createChildElement(doc, pipdas,
						"PRIVATEDATA");

				Element nvsele = DOMUtils.createChildElement(doc, piPDele,
						"ATTACHMENTSET");
				NameValueStruct[] nve = piPD.attachments.getAll();
				for (int i = 0; i < nve.length; i++) {

					Element aele = DOMUtils.createChildElement(doc, nvsele,
							"ATTACHMENT");
					aele.setAttribute("name", nve[i].name);
					// Value type codes map to names: 0 BOOLEAN, 1 STRING, 2 INTEGER, 3 FLOAT, 4
					// LONG, 8 BigDecimal, 9 DATE. Any other code writes only the name, and the
					// reader then leaves that attachment's value and type as a new NameValueStruct
					// sets them.
					switch (nve[i].ve.type) {
					case 0:
						aele.setAttribute("value", String
								.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "BOOLEAN");

						break;
					case 1:
						aele.setAttribute("value", nve[i].ve.value);
						aele.setAttribute("type", "STRING");

						break;
					case 2:
						aele.setAttribute("value", String
								.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "INTEGER");

						break;
					case 3:
						aele.setAttribute("value", String
								.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "FLOAT");

						break;
					case 4:
						aele.setAttribute("value", String
								.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "LONG");

						break;
					case 8:
						aele.setAttribute("value", nve[i].ve.value);
						aele.setAttribute("type", "BigDecimal");

						break;
					case 9:
						aele.setAttribute("value", String
								.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "DATE");

						break;
					default:
						break;
					}

				}
			} else {
				// An empty PRIVATEDATA element still reaches the reader's PRIVATEDATA branch,
				// which stores the encoding of a freshly created ProcessInstancePD instead of
				// copying the original empty array.
				DOMUtils.createChildElement(doc, pipdas, "PRIVATEDATA");
			}

			/*
			 * Timer instances for Process
			 */
			Element timerinstset = DOMUtils.createChildElement(
					doc, pisele, "TIMERINSTSET");
			// TIMERINSTSET is always written, even when there are no timers, and the same helper
			// serves each activity below; getTimerInstances reverses it.
			appendTimerInstanceElement(doc, timerinstset, pis.timers);

			/* ArrowInstance Array */
			Element arrowinstset = DOMUtils.createChildElement(
					doc, pisele, "ARROWINSTSET");
			// Arrow instances become ARROWINST children: ids and the numeric state are attributes,
			// while the endpoints and the label sit as text under AIPDAS.
			for (int k = 0; k < pis.arrows.length; k++) {

				Element arisele = DOMUtils.createChildElement(doc,
						arrowinstset, "ARROWINST");
				arisele.setAttribute("arrowInstanceId", String
						.valueOf(pis.arrows[k].getArrowInstanceId()));
				arisele.setAttribute("arrowDefinitionId", String
						.valueOf(pis.arrows[k].getArrowDefinitionId()));
				// arrowTypeId appears only when the type id is 2. For other arrows the reader
				// finds an empty attribute, its parseInt throws NumberFormatException, and the
				// type id is left as the new struct sets it.
				if(pis.arrows[k].getTypeId() == 2L)
				{
				    arisele.setAttribute("arrowTypeId", String
						.valueOf(pis.arrows[k].getTypeId()));
				}
				arisele.setAttribute("state", String
						.valueOf(pis.arrows[k].getState()));

				Element aripdas = DOMUtils.createChildElement(doc,
						arisele, "AIPDAS");

				DOMUtils
						.createChildElement(
								doc,
								aripdas,
								"SRCACTIVITYINSTANCEID",
								Long
										.toString(pis.arrows[k].getSrcActivityInstanceId()));
				DOMUtils
						.createChildElement(
								doc,
								aripdas,
								"TARGETACTIVITYINSTANCEID",
								Long
										.toString(pis.arrows[k].getTargetActivityInstanceId()));
				DOMUtils.createChildElement(doc, aripdas, "LABEL",
						pis.arrows[k].getLabel());

			}
			/* ActivityInstance Array */
			Element nodeinstset = DOMUtils.createChildElement(
					doc, pisele, "NODEINSTSET");
			// Each activity instance becomes a NODEINST with attributes for ids, state and
			// indexes, and child elements for the label, due date, attachments, private data, data
			// set, custom fields and timers; the reader matches children by tag name, so their
			// order is not significant to it.
			for (int i = 0; i < pis.activities.length; i++) {
				Element ni = DOMUtils.createChildElement(doc,
						nodeinstset, "NODEINST");
				ni.setAttribute("activityInstanceId", String
						.valueOf(pis.activities[i].getActivityInstanceId()));
				ni.setAttribute("nodeDefinitionId", String
						.valueOf(pis.activities[i].getActivityDefinitionId()));
				ni.setAttribute("parentActInstId", String
						.valueOf(pis.activities[i].getParentActInstanceId()));
				ni.setAttribute("subProcessInstanceId", String
						.valueOf(pis.activities[i].getSubProcessInstanceId()));
				
				// A null sub-process URI is written as an empty attribute, so reading gives back
				// an empty string rather than null.
				if (pis.activities[i].getSubProcessInstanceURI() != null)
					ni.setAttribute("subProcessInstanceURI", pis.activities[i].getSubProcessInstanceURI());
				else
					ni.setAttribute("subProcessInstanceURI", "");
				
				// Activity states 0 to 10 map to names that the reader maps back one to one; a
				// state outside that range writes no attribute. Names such as Running or Closed
				// also occur among process states but stand for different numbers here (Running is
				// 3 here and 7 for a process).
				switch (pis.activities[i].getState()) {
				case 0:
					ni.setAttribute("state", "Initial");
					break;
				case 1:
					ni.setAttribute("state", "Ready");
					break;
				case 2:
					ni.setAttribute("state", "Disabled");
					break;
				case 3:
					ni.setAttribute("state", "Running");
					break;
				case 4:
					ni.setAttribute("state", "WaitingOnSubProcess");
					break;
				case 5:
					ni.setAttribute("state", "Closed");
					break;
				case 6:
					ni.setAttribute("state", "Aborted");
					break;
				case 7:
					ni.setAttribute("state", "Completed");
					break;
				case 8:
					ni
							.setAttribute("state",
									"LastWorkItemCompleted");
					break;
				case 9:
					ni.setAttribute("state", "LastWorkItemAborted");
					break;
				case 10:
					ni.setAttribute("state", "Error");
					break;
				}

				// Type 14 activities carry their type id as an attribute and their label in a
				// NIPDAS child; for other types both are absent and the reader keeps the struct
				// defaults for them.
				if (pis.activities[i].getTypeId() == 14L)
				{
				    ni.setAttribute("activityTypeId", String
		                    .valueOf(pis.activities[i].getTypeId()));
				    Element niLabel = DOMUtils.createChildElement(doc, ni, "NIPDAS");
                    DOMUtils.createChildElement(doc, niLabel, "LABEL", pis.activities[i].getActivityLabel());
				}
                if (pis.activities[i].getDueDateExpirationTime() > 0l)
                    DOMUtils.createChildElement(doc, ni, "DUEDATETIMEINMILLIS", Long.toString(pis.activities[i].getDueDateExpirationTime()));
				
				// Priority is written only for activity types 2, 10, 13 and 14; for other types
				// the reader's parseInt fails on the empty attribute, the failure is ignored and
				// the priority is not assigned.
				if (2L == pis.activities[i].getTypeId()
						|| 10L == pis.activities[i].getTypeId()
						|| 14L == pis.activities[i].getTypeId()
						|| 13L == pis.activities[i].getTypeId() ) {
					ni.setAttribute("Priority", String
							.valueOf(pis.activities[i].getPriority()));
				}
				// IteratorIndex is written for every activity, while the reader parses it inside a
				// try that ignores a format failure.
				ni.setAttribute("IteratorIndex", String
						.valueOf(pis.activities[i].getIteratorIndex()));
				// Activity attachments are a plain serialized NameValueSet, not a
				// ProcessInstancePD as at process level, and their ATTACHMENTSET sits directly
				// under NODEINST instead of inside PRIVATEDATA.
				if (pis.activities[i].getAttachments().length > 0) {
					NameValueSet ainvs = NameValueSet
							.convertNameValueSetFromByteArray(pis.activities[i]
									.getAttachments());
					Element anvsele = DOMUtils.createChildElement(doc,
							ni,"ATTACHMENTSET");

					NameValueStruct[] anve = ainvs.getAll();
					for (int k = 0; k < anve.length; k++) {
						Element afleele = DOMUtils.createChildElement(doc,anvsele,"ATTACHMENT");
						afleele.setAttribute("name", anve[k].name);

						switch (anve[k].ve.type) {
						case 0:
							afleele.setAttribute("value", String.valueOf(anve[k].ve.value));
							afleele.setAttribute("type", "BOOLEAN");
							break;
						case 1:
							afleele.setAttribute("value", anve[k].ve.value);
							afleele.setAttribute("type", "STRING");
							break;
						case 2:
							afleele.setAttribute("value", String.valueOf(anve[k].ve.value));
							afleele.setAttribute("type", "INTEGER");
							break;
						case 3:
							afleele.setAttribute("value", String.valueOf(anve[k].ve.value));
							afleele.setAttribute("type", "FLOAT");
							break;
						case 4:
							afleele.setAttribute("value", String.valueOf(anve[k].ve.value));
							afleele.setAttribute("type", "LONG");
							break;
						case 8:
							afleele.setAttribute("value", anve[k].ve.value);
							afleele.setAttribute("type", "BigDecimal");
							break;
						case 9:
							afleele.setAttribute("value", String.valueOf(anve[k].ve.value));
							afleele.setAttribute("type", "DATE");
							break;
						default:
							break;
						}

					}
				} else {
					// An empty ATTACHMENTSET is still written; the reader then encodes an empty
					// NameValueSet as the activity's attachments.
					DOMUtils.createChildElement(doc,
							ni,"ATTACHMENTSET");
				}

				// PRIVATEDATA is always created. Its content follows the activity type id: 4
				// writes an ANDJOINIPD, 14 a DYNAMICACTIVITYIPD, and any other type leaves it
				// empty, which the reader turns into a zero-length private data array.
				Element privdata = DOMUtils.createChildElement(doc,
						ni, "PRIVATEDATA");

				if (pis.activities[i].getTypeId() == 4L) {
				Element ajPDele = null;
					if (pis.activities[i].getPrivateData().length > 0) {
						AndJoinIPD ajipd=null;
						try
						{
							// For type 4 the private data bytes hold XML text in UTF-8, so they
							// are turned into a String before AndJoinIPD.convertFromXML. A failure
							// is rethrown with code 10203, and the outer catch then wraps it again
							// with code 10431.
							ajipd = (AndJoinIPD)AndJoinIPD.convertFromXML((new String(pis.activities[i].getPrivateData(),"UTF-8")));
						}
						catch(Exception e)
						{
							PrivateDataException sof= new PrivateDataException(10203,e);
							throw sof;
						}

						ajPDele = DOMUtils.createChildElement(doc, privdata, "ANDJOINIPD");
						Element haiele = null;
						// Each handled arrow becomes its own HANDLEDARROWINSTANCES element whose
						// arrowid is the entry's toString; the reader parses each one back with
						// new Long, so the entries must print as numbers. The if around the
						// do-while means an empty collection writes nothing.
						Enumeration sElements = ajipd.arrowsHandled.elements();
						if (sElements.hasMoreElements()) {
							do {
                                haiele = DOMUtils.createChildElement(doc, ajPDele, "HANDLEDARROWINSTANCES");
                                haiele.setAttribute("arrowid",sElements.nextElement().toString());
							} while (sElements.hasMoreElements());
						}
					}
					else
					{
						ajPDele = DOMUtils.createChildElement(doc,privdata, "ANDJOINIPD");
					}
				}
				else if (pis.activities[i].getTypeId() == 14L) {
				    Element daPDele = null;
                    if (pis.activities[i].getPrivateData().length > 0) {
                        DynamicActivityIPD daipd=null;
                        try
                        {
                            // Type 14 private data is a binary DynamicActivityIPD; a decoding
                            // failure is rethrown with code 31530 and then wrapped by the outer
                            // catch.
                            daipd = DynamicActivityIPD.convertFromByteArray(pis.activities[i].getPrivateData());
                        }
                        catch(Exception e)
                        {
                            PrivateDataException sof= new PrivateDataException(31530,e);
                            throw sof;
                        }

                        daPDele = DOMUtils.createChildElement(doc, privdata, "DYNAMICACTIVITYIPD");
                        daPDele.setAttribute("description", daipd.getDescription());
                        daPDele.setAttribute("owner", daipd.getOwner());
                        daPDele.setAttribute("order", String.valueOf(daipd.getOrder()));
                        daPDele.setAttribute("posX", String.valueOf(daipd.getPosX()));
                        daPDele.setAttribute("posY", String.valueOf(daipd.getPosY()));
                        // Assignees are joined with commas, so {"a","b"} gives "a,b", which the
                        // reader splits on commas again. An empty array gives "", and
                        // "".split(",") returns one empty string, so it comes back as a single
                        // empty assignee.
                        String[] assignees = daipd.getAssignees();
                        StringBuffer commaSeparatedAssignees = new StringBuffer();
                        for (int j = 0; j < assignees.length; j++) {
                            if (j > 0) {
                                commaSeparatedAssignees.append(",");
                            }
                            commaSeparatedAssignees.append(assignees[j]);
                        }
                        daPDele.setAttribute("assignee", commaSeparatedAssignees.toString());
                    }
                    else
                    {
                        daPDele = DOMUtils.createChildElement(doc,privdata, "DYNAMICACTIVITYIPD");
                    }
                }

				// NODEINSTANCEDATA carries the data set's instanceId and a DATASET child that is
				// always present and stays empty when the stored value array is empty;
				// getDataSet() must not return null here.
				Element dsisele = DOMUtils.createChildElement(doc,ni,"NODEINSTANCEDATA");
				dsisele.setAttribute("instanceId", String.valueOf(pis.activities[i].getDataSet().instanceId));

				Element vele = null;
				if (pis.activities[i].getDataSet().getValue().length > 0) {
					NameValueSet vnvs = NameValueSet.convertNameValueSetFromByteArray(pis.activities[i].getDataSet().getValue());
					vele = DOMUtils.createChildElement(doc, dsisele,"DATASET");

					NameValueStruct[] vnve = vnvs.getAll();
					for (int k = 0; k < vnve.length; k++) {
						Element vnvele = DOMUtils.createChildElement(doc, vele,"DATAELEMENT");
						vnvele.setAttribute("name", vnve[k].name);
						vnvele.setAttribute("id", vnve[k].id);

						// Same type mapping as the attachments, plus an id attribute for each
						// element. This activity-level switch has no case 11, so an element with
						// that code is written with only its name and id.
						switch (vnve[k].ve.type) {
						case 0:
							vnvele.setAttribute("value", String.valueOf(vnve[k].ve.value));
							vnvele.setAttribute("type", "BOOLEAN");
							break;
						case 1:
							vnvele.setAttribute("value", vnve[k].ve.value);
							vnvele.setAttribute("type", "STRING");
							break;
						case 2:
							vnvele.setAttribute("value", String.valueOf(vnve[k].ve.value));
							vnvele.setAttribute("type", "INTEGER");
							break;
						case 3:
							vnvele.setAttribute("value", String.valueOf(vnve[k].ve.value));
							vnvele.setAttribute("type", "FLOAT");
							break;
						case 4:
							vnvele.setAttribute("value", String.valueOf(vnve[k].ve.value));
							vnvele.setAttribute("type", "LONG");
							break;
						case 8:
							vnvele.setAttribute("value", vnve[k].ve.value);
							vnvele.setAttribute("type", "BigDecimal");
							break;
						case 9:
							vnvele.setAttribute("value", String.valueOf(vnve[k].ve.value));
							vnvele.setAttribute("type", "DATE");
							break;
						default:
							break;
						}
					}
				} else {
					vele = DOMUtils.createChildElement(doc,
                          dsisele,"DATASET");
				}

				/* Process Custom Fields */

				for (int k = 0; k < pis.activities[i].getCustomFields().length; k++) {
					// Custom fields become FIELDVALUESTRUCT children directly under NODEINST,
					// keyed by fieldName and using the same type names as above.
					Element fvsele = DOMUtils.createChildElement(doc,
							ni, "FIELDVALUESTRUCT");
					fvsele.setAttribute("fieldName",
							pis.activities[i].getCustomFields()[k].name);

					switch (pis.activities[i].getCustomFields()[k].ve.type) {
					case 0:
						fvsele.setAttribute("value", String
								.valueOf(pis.activities[i].getCustomFields()[k].ve.value));
						fvsele.setAttribute("type", "BOOLEAN");

						break;
					case 1:
						fvsele.setAttribute("value",
								(pis.activities[i].getCustomFields()[k].ve.value));
						fvsele.setAttribute("type", "STRING");

						break;
					case 2:
						fvsele.setAttribute("value", String
								.valueOf(pis.activities[i].getCustomFields()[k].ve.value));
						fvsele.setAttribute("type", "INTEGER");

						break;
					case 3:
						fvsele.setAttribute("value", String
								.valueOf(pis.activities[i].getCustomFields()[k].ve.value));
						fvsele.setAttribute("type", "FLOAT");

						break;
					case 4:
						fvsele.setAttribute("value", String
								.valueOf(pis.activities[i].getCustomFields()[k].ve.value));
						fvsele.setAttribute("type", "LONG");

						break;
					case 8:
						fvsele.setAttribute("value", 
								(pis.activities[i].getCustomFields()[k].ve.value));
						fvsele.setAttribute("type", "BigDecimal");

						break;
					case 9:
						fvsele.setAttribute("value", String
								.valueOf(pis.activities[i].getCustomFields()[k].ve.value));
						fvsele.setAttribute("type", "DATE");

						break;
					default:
						break;
					}
				}
				
				/*
				 * Processing Timer instances for Activity instances
				 */
				Element actTimerInstSet = DOMUtils.createChildElement(
						doc, ni, "TIMERINSTSET");
				// Activity timers reuse the process-level writer, each activity getting its own
				// TIMERINSTSET.
				appendTimerInstanceElement(doc, actTimerInstSet, pis.activities[i].getTimers());

			}
			// History events are split by their isHandled value into two sets under EVENTS; the
			// reader merges both back into one array.
			Element eventsele = DOMUtils.createChildElement(doc, pisele,
					"EVENTS");

			/* Handled Work Flow Events */
			Element handledeventset = DOMUtils.createChildElement(doc,
					eventsele, "HANDLEDWFEVENTSET");
			for (int i = 0; i < historySet.length; i++) {
				// Only an isHandled value of exactly 1 counts as handled here; every other value,
				// such as 0 or 2, is written in the unhandled set below.
				if (historySet[i].isHandled == 1) {
					Element event = DOMUtils.createChildElement(doc,
							handledeventset, "EVENT");
					event.setAttribute("historyId", Long
							.toString(historySet[i].historyId));

					Element espdas = DOMUtils
							.createChildElement(doc, event, "ESPDAS");
					DOMUtils
							.createChildElement(doc, espdas, "EVENTTYPE",
									(historySet[i].eventType));
					DOMUtils.createChildElement(doc, espdas, "EVENTCODE",
							Integer
									.toString(historySet[i].eventCode));

					// The event data bytes are decoded through appendEventDataElement; a decoding
					// failure propagates to the outer catch and aborts the whole conversion with
					// code 10431.
					appendEventDataElement(historySet[i], doc, espdas);

					DOMUtils.createChildElement(doc, espdas, "TIMESTAMP",
							Long.toString(historySet[i].timestamp));
					DOMUtils.createChildElement(doc, espdas, "RESPONSIBLE",
							(historySet[i].responsible));
					DOMUtils.createChildElement(doc, espdas, "ISHANDLED",
							(new Integer(historySet[i].isHandled)
									.toString()));

					String pcProducerType = "";

					// A null producer or consumer type is written as an empty element; what
					// DbObjectTypeEnum.createFromString makes of that empty text on reading is up
					// to that enum.
					DbObjectTypeEnum dbote = historySet[i].producerType;
					if (dbote != null) {
						pcProducerType = dbote.toString();
					}

					DOMUtils.createChildElement(doc, espdas, "PRODUCERTYPE", 
							(pcProducerType));
					DOMUtils.createChildElement(doc, espdas, "PRODUCERID",
							Long
									.toString(historySet[i].producerId));
					String pcConsumnerType = "";

					DbObjectTypeEnum cdbote = historySet[i].consumerType;
					if (cdbote != null) {
						pcConsumnerType = cdbote.toString();
					}

					DOMUtils.createChildElement(doc, espdas, "CONSUMERTYPE",
							(pcConsumnerType));
					DOMUtils.createChildElement(doc, espdas, "CONSUMERID",
							Long
									.toString(historySet[i].consumerId));
					DOMUtils.createChildElement(doc, espdas,
							"PROCESSINSTANCEID", Long
									.toString(historySet[i].processInstanceId));
				}

			}
			/* UnHandled Work Flow Events */
			Element unhandledeventset = DOMUtils
					.createChildElement(doc, eventsele,
							"UNHANDLEDWFEVENTSET");
			// Second pass over the same history array for the remaining events. The fields written
			// match the handled set, and String.valueOf gives the same digits as Long.toString
			// above.
			for (int i = 0; i < historySet.length; i++) {
				if (historySet[i].isHandled != 1) {
					Element event = DOMUtils.createChildElement(doc,
							unhandledeventset, "EVENT");
					event.setAttribute("historyId", String
							.valueOf(historySet[i].historyId));
					Element espdas = DOMUtils
							.createChildElement(doc, event, "ESPDAS");
					DOMUtils.createChildElement(doc, espdas, "EVENTTYPE",
							(historySet[i].eventType));
					DOMUtils.createChildElement(doc, espdas, "EVENTCODE",
							String
									.valueOf(historySet[i].eventCode));

					appendEventDataElement(historySet[i], doc, espdas);

					DOMUtils.createChildElement(doc, espdas, "TIMESTAMP",
							String
									.valueOf(historySet[i].timestamp));
					DOMUtils.createChildElement(doc, espdas, "RESPONSIBLE",
							historySet[i].responsible);
					DOMUtils.createChildElement(doc, espdas, "ISHANDLED",
							String
									.valueOf(historySet[i].isHandled));

					String pcProducerType = "";

					DbObjectTypeEnum dbote = historySet[i].producerType;
					if (dbote != null) {
						pcProducerType = dbote.toString();
					}

					DOMUtils.createChildElement(doc, espdas, "PRODUCERTYPE",
							(pcProducerType));
					DOMUtils.createChildElement(doc, espdas, "PRODUCERID",
							Long
									.toString(historySet[i].producerId));
					String pcConsumerType = "";

					DbObjectTypeEnum cdbote = historySet[i].consumerType;
					if (cdbote != null) {
						pcConsumerType = cdbote.toString();
					}

					DOMUtils.createChildElement(doc, espdas, "CONSUMERTYPE",
							(pcConsumerType));
					DOMUtils.createChildElement(doc, espdas, "CONSUMERID",
							Long
									.toString(historySet[i].consumerId));
					DOMUtils.createChildElement(doc, espdas,
							"PROCESSINSTANCEID", Long
									.toString(historySet[i].processInstanceId));

				}
			}

			Element dsiele = DOMUtils.createChildElement(doc, pisele,
					"PROCESSINSTANCEDATA");
			// Process-level data set, written like an activity's NODEINSTANCEDATA, except that the
			// switch below also handles code 11 for complex values.
			dsiele.setAttribute("instanceId", String
					.valueOf(pis.dataSet.instanceId));

			Element vele = null;
			if (pis.dataSet.getValue().length > 0) {
				NameValueSet vnvs = NameValueSet
						.convertNameValueSetFromByteArray(pis.dataSet.getValue());
				vele = DOMUtils.createChildElement(doc, dsiele,
						"DATASET");

				NameValueStruct[] vnve = vnvs.getAll();
				for (int k = 0; k < vnve.length; k++) {

					Element vnvele = DOMUtils.createChildElement(doc,
							vele, "DATAELEMENT");
					vnvele.setAttribute("name", vnve[k].name);

					vnvele.setAttribute("id",vnve[k].id);
					switch (vnve[k].ve.type) {
					case 0:
						vnvele.setAttribute("value", String
								.valueOf(vnve[k].ve.value));
						vnvele.setAttribute("type", "BOOLEAN");
						break;
					case 1:
						vnvele.setAttribute("value", vnve[k].ve.value);
						vnvele.setAttribute("type", "STRING");
						break;
					case 2:
						vnvele.setAttribute("value", String
								.valueOf(vnve[k].ve.value));
						vnvele.setAttribute("type", "INTEGER");
						break;
					case 3:
						vnvele.setAttribute("value", String
								.valueOf(vnve[k].ve.value));
						vnvele.setAttribute("type", "FLOAT");
						break;
					case 4:
						vnvele.setAttribute("value", String
								.valueOf(vnve[k].ve.value));
						vnvele.setAttribute("type", "LONG");
						break;
					case 8:
						vnvele.setAttribute("value", vnve[k].ve.value);
						vnvele.setAttribute("type", "BigDecimal");
						break;
					case 9:
						vnvele.setAttribute("value", String
								.valueOf(vnve[k].ve.value));
						vnvele.setAttribute("type", "DATE");
						break;
					// Code 11 is written with either its complex data type name or "XML" as the
					// type. The reader maps "XML", and any name that
					// ComplexUDAHelper.validateComplexDataTypeName accepts, back to code 11,
					// keeping the name.
					case 11:
					    vnvele.setAttribute("value", String
				                .valueOf(vnve[k].ve.value));
						// complex data: use its type name if present, otherwise plain XML
						if(vnve[k].getComplexDataTypeName() != null && vnve[k].getComplexDataTypeName().trim().length()>0){
	                      vnvele.setAttribute("type", vnve[k].getComplexDataTypeName());
	                    } else {
	                        vnvele.setAttribute("type", "XML"); 
	                    }
						break;
					default:
						break;
					}
				}
			} else {
				vele = DOMUtils.createChildElement(doc, dsiele,
						"DATASET");
			}
			// Process custom fields are written after the data set, directly under
			// PROCESSINSTANCE. ve.value is passed straight to setAttribute, so it is already a
			// String and the String.valueOf calls elsewhere change nothing.
			for (int k = 0; k < pis.customFields.length; k++) {

				Element fvele = DOMUtils.createChildElement(doc,
						pisele, "FIELDVALUESTRUCT");
				fvele.setAttribute("fieldName", pis.customFields[k].name);

				switch (pis.customFields[k].ve.type) {
				case 0:
					fvele.setAttribute("value",
							(pis.customFields[k].ve.value));
					fvele.setAttribute("type", "BOOLEAN");
					break;
				case 1:
					fvele.setAttribute("value", pis.customFields[k].ve.value);
					fvele.setAttribute("type", "STRING");
					break;
				case 2:
					fvele.setAttribute("value",
							(pis.customFields[k].ve.value));
					fvele.setAttribute("type", "INTEGER");
					break;
				case 3:
					fvele.setAttribute("value",
							(pis.customFields[k].ve.value));
					fvele.setAttribute("type", "FLOAT");
					break;
				case 4:
					fvele.setAttribute("value",
							(pis.customFields[k].ve.value));
					fvele.setAttribute("type", "LONG");
					break;
				case 8:
					fvele.setAttribute("value", pis.customFields[k].ve.value);
					fvele.setAttribute("type", "BigDecimal");
					break;
				case 9:
					fvele.setAttribute("value", String
							.valueOf(pis.customFields[k].ve.value));
					fvele.setAttribute("type", "DATE");
					break;
				default:
					break;
				}
			}

			/* Process Definition */

			Element processdef = ProcessDefinition.convertToDom(doc, pds);
			process.appendChild(processdef);
			dLog
					.prn(5,"convertToDom(): Completed");
			return process;
		} catch (Exception e) {
			// Every failure while building the tree, including PrivateDataExceptions with codes
			// 10203 or 31530 raised above, is wrapped in a new PrivateDataException with code
			// 10431.
			PrivateDataException sof = new PrivateDataException(
					10431, e);
			throw sof;
		}
	}

	/**
	 * Method to convert an XML String to ArchivedProcInstStruct object
	 * 
	 * @param xmlString
	 *            XML string to be converted to ArchivedProcInstStruct object
	 * @return converted ArchivedProcInstStruct object
         * @throws PrivateDataException
	 */
	public static ArchivedProcInstStruct convertFromXML(String xmlString) throws PrivateDataException {
		dLog.prn(5,"convertFromXML(" + xmlString + "): Started");

		try {
			// Parses the text into a DOM and returns its root element; the root has to be PROCESS,
			// which is checked below.
			Element mainroot = DOMUtils.convertStringToDom(xmlString);
			ProcessInstanceStruct pis = new ProcessInstanceStruct();
			ProcessDefinitionStruct pds = null;
			// Collectors filled while walking the tree and turned into arrays at the end. History
			// and comments are returned beside the instance struct, while arrows, activities and
			// custom fields are stored into pis.
			Vector arrInstVect = new Vector();
			Vector actInstVect = new Vector();
			Vector fvsVect = new Vector();
			Vector historyWFEventVect = new Vector();
			Vector commentVect = new Vector();

			ArrowInstanceStruct[] arrInstArray = null;
			ActivityInstanceStruct[] actInstArray = null;
			NameValueStruct[] fvsArray = null;
			// The process definition is cut out of the raw text rather than read from the DOM,
			// from the first "<PROCESSDEFINITION" up to the first "</PROCESS>". The closing tags
			// "</PROCESSINSTANCE>" and "</PROCESSDEFINITION>" do not match because of the '>'; if
			// no "</PROCESS>" existed, substring would get -1 and throw, and the outer catch would
			// report code 10218.
			int index = xmlString.indexOf("<PROCESSDEFINITION");

			if (index != -1) {
				String newXmlString = xmlString.substring(index,xmlString
						.indexOf("</PROCESS>"));

				try 
				{
					// A definition parse failure is reported with code 10212; without any
					// PROCESSDEFINITION the definition stays null in the result.
					pds = ProcessDefinition.convertFromXML(newXmlString);
				} 
				catch (Exception e) 
				{
					PrivateDataException sof = new PrivateDataException(
							10212, e);
					throw sof;
				}

			}

			// The root tag name is compared ignoring case; a mismatch throws code 10218 carrying
			// the tag name, which the outer catch wraps again with 10218.
			if (!mainroot.getTagName().equalsIgnoreCase("PROCESS")) {
				PrivateDataException sof = new PrivateDataException(
						10218,
						mainroot.getTagName().toString());
				throw sof;
			}

			// Only the PROCESSINSTANCE child is processed in this loop; the PROCESSDEFINITION
			// child was already handled through the text slice above, and any other child is
			// ignored.
			Enumeration mainrootenum = DOMUtils.getChildElements(mainroot);

			while (mainrootenum.hasMoreElements()) {
				Element root = (Element)(mainrootenum.nextElement());

				if (root.getTagName() == null)
					continue;

				if (root.getTagName().equalsIgnoreCase("PROCESSINSTANCE")) {
					/**
					 * Comments for Process
					 */
					Enumeration piElemEnum = DOMUtils.getChildElements(root);
					// A first pass over the PROCESSINSTANCE children collects comments only; the
					// attributes and the second pass follow, and comments take their
					// processInstanceId from their own attribute rather than from pis.
					while(piElemEnum.hasMoreElements())
					{
						Element procInstChild = (Element)piElemEnum.nextElement();
						if(procInstChild.getTagName().equalsIgnoreCase(COMMENTSET))
						{
							Enumeration piCommentSetEnum  = DOMUtils.getChildElements(procInstChild);
							while(piCommentSetEnum.hasMoreElements())
							{
								Element commentElem = (Element)piCommentSetEnum.nextElement();
								if(commentElem.getTagName().equalsIgnoreCase(COMMENT))
								{

									CommentStruct tmpPIStruct = new CommentStruct();

									String commentMsg = DOMUtils.textValueOf(commentElem, false);
									// Every comment attribute is required: new Long or new Integer
									// on a missing attribute throws NumberFormatException, which
									// ends the whole read with code 10218.
									long commentId = new Long(commentElem.getAttribute(COMMENT_ID)).longValue();
									int type = new Integer(commentElem.getAttribute(TYPE)).intValue();
									long consumerId = new Long(commentElem.getAttribute(CONSUMER_ID)).longValue();
									long nodeInstanceId = -1L;
									if(type == 1)
									{
										nodeInstanceId = consumerId;
									}
									long processInstanceId = new Long(commentElem.getAttribute(PROCESS_INSTANCE_ID)).longValue();
									String userId = commentElem.getAttribute(USER_ID);
									long addedTimeStamp = new Long(commentElem.getAttribute(ADD_TIME)).longValue();
									long deletedTimeStamp = new Long(commentElem.getAttribute(DELETED_TIME)).longValue();

									tmpPIStruct.setComment(commentMsg);
									tmpPIStruct.setCommentId(commentId);
									tmpPIStruct.setConsumerId(consumerId);
									tmpPIStruct.setNodeInstanceId(nodeInstanceId);
									tmpPIStruct.setUserId(userId);
									tmpPIStruct.setType(type);
									tmpPIStruct.setAddedTimestamp(addedTimeStamp);
									tmpPIStruct.setDeletedTimestamp(deletedTimeStamp);
									tmpPIStruct.setProcessInstanceId(processInstanceId);
									commentVect.add(tmpPIStruct);
								}
							}
						}
					}
					// The identifiers must be set before the second pass below, because arrow and
					// activity structs copy pis.processInstanceId as they are built.
					pis.processInstanceId = new Long(root
							.getAttribute("processInstanceId"))
							.longValue();
					pis.processDefinitionId = new Long(root
							.getAttribute("processDefinitionId"))
							.longValue();
					pis.parentId = new Long(root
							.getAttribute("parentId")).longValue();
					pis.applicationContainerId = new Long(
							root.getAttribute("applicationContainerId"))
							.longValue();

					// Independent equals tests rather than else-if; at most one of them can match,
					// and an unknown or missing state name leaves pis.state unassigned.
					if (root.getAttribute("state").equals("Open"))
						pis.state = 0;
					if (root.getAttribute("state").equals("NotRunning"))
						pis.state = 1;
					if (root.getAttribute("state").equals("NotStarted"))
						pis.state = 2;
					if (root.getAttribute("state").equals("Created"))
						pis.state = 3;
					if (root.getAttribute("state").equals("Initialized"))
						pis.state = 4;
					if (root.getAttribute("state").equals("Dormant"))
						pis.state = 5;
					if (root.getAttribute("state").equals("Locked"))
						pis.state = 6;
					if (root.getAttribute("state").equals("Running"))
						pis.state = 7;
					if (root.getAttribute("state").equals("Closed"))
						pis.state = 8;
					if (root.getAttribute("state").equals("Completed"))
						pis.state = 9;
					if (root.getAttribute("state").equals("Error"))
						pis.state = 10;
					if (root.getAttribute("state").equals("Aborted"))
						pis.state = 11;

					// priority is mandatory and a missing or non-numeric value fails the read;
					// processTypeId is optional and is simply skipped when it does not parse.
					pis.priority = new Integer(
							root.getAttribute("priority")).intValue();
					
					try {
						pis.typeId = new Integer(root.getAttribute("processTypeId")).intValue();
					} catch (NumberFormatException nfe) {
						// Do nothing
					}

					Enumeration sElements = DOMUtils
							.getChildElements(root);
					// Records whether a TIMERINSTSET was seen, so that an instance without one
					// still ends with an empty timer array.
					boolean piTimerExist = false;
					while (sElements.hasMoreElements()) {
						Element ele = (Element) (sElements.nextElement());

						if (ele.getTagName() == null)
							continue;

						// PIPDAS holds the scalar properties; each recognised child overwrites its
						// field, so a repeated tag keeps its last value.
						if (ele.getTagName()
								.equalsIgnoreCase("PIPDAS")) {
							Enumeration pipdasenum = DOMUtils
									.getChildElements(ele);
							while (pipdasenum.hasMoreElements()) {

								Element pipdasele = (Element) (pipdasenum
										.nextElement());
								if (pipdasele.getTagName() == null)
									continue;

								if (pipdasele.getTagName()
										.equalsIgnoreCase("INITIATOR"))
									pis.initiator = DOMUtils.textValueOf(
											pipdasele, true);
								// Created and closed times must be numeric text; a Long.parseLong
								// failure aborts the read with code 10218.
								if (pipdasele.getTagName()
										.equalsIgnoreCase("CREATEDTIME"))
									pis.createdTime = Long
											.parseLong(DOMUtils.textValueOf(
													pipdasele, true));
								if (pipdasele.getTagName()
										.equalsIgnoreCase("CLOSEDTIME"))
									pis.closedTime = Long
											.parseLong(DOMUtils.textValueOf(
													pipdasele, true));
								if (pipdasele.getTagName()
										.equalsIgnoreCase("LABEL"))
									pis.label = DOMUtils.textValueOf(
											pipdasele, true);
								if (pipdasele.getTagName()
										.equalsIgnoreCase("TITLE"))
									pis.title = DOMUtils.textValueOf(
											pipdasele, true);
								if (pipdasele.getTagName()
										.equalsIgnoreCase("DESCRIPTION"))
									pis.description = DOMUtils.textValueOf(
											pipdasele, true);
								if (pipdasele.getTagName()
										.equalsIgnoreCase("OWNERS")) {
									// Reverses the writer's comma-to-space swap on the owners
									// text.
									String owner = DOMUtils.textValueOf(pipdasele, true).replace(' ',',');

									pis.owners = owner;
								}
								if (pipdasele.getTagName()
										.equalsIgnoreCase("PRIVATEDATA")) {
									// A fresh ProcessInstancePD collects only the attachments
									// found in ATTACHMENTSET; nothing else of the private data is
									// taken from the XML.
									ProcessInstancePD pipd = new ProcessInstancePD();
									Enumeration aenum = DOMUtils
											.getChildElements(pipdasele);

									while (aenum.hasMoreElements()) {

										Element aele = (Element) (aenum
												.nextElement());

										if (aele.getTagName() == null)
											continue;

										if (aele
												.getTagName()
												.equalsIgnoreCase(
														"ATTACHMENTSET")) {

											NameValueSet nvs = new NameValueSet();

											Enumeration nvenum = DOMUtils
													.getChildElements(aele);
											while (nvenum.hasMoreElements()) {

												Element nveele = (Element) (nvenum
														.nextElement());
												if (nveele.getTagName() == null)
													continue;

												if (nveele
														.getTagName()
														.equalsIgnoreCase(
																"ATTACHMENT")) {
													NameValueStruct nve = new NameValueStruct();
													nve.name = nveele
															.getAttribute("name");

													// Type names are matched exactly, except Date, which
													// is compared ignoring case; an unknown type leaves
													// the value and type as the new NameValueStruct sets
													// them.
													if (nveele.getAttribute(
															"type").equals(
															"STRING")) {
														nve.ve.value = nveele
																.getAttribute("value");
														nve.ve.type = 1;
													}
													if (nveele.getAttribute(
															"type").equals(
															"INTEGER")) {
														nve.ve.value = nveele
																.getAttribute("value");
														nve.ve.type = 2;
													}

													if (nveele.getAttribute(
															"type").equals(
															"FLOAT")) {
														nve.ve.value = nveele
																.getAttribute("value");
														nve.ve.type = 3;
													}

													if (nveele.getAttribute(
															"type").equals(
															"LONG")) {
														nve.ve.value = nveele
																.getAttribute("value");
														nve.ve.type = 4;
													}

													if (nveele.getAttribute(
															"type").equals(
															"BOOLEAN")) {
														nve.ve.value = nveele
																.getAttribute("value");
														nve.ve.type = 0;
													}



													if (nveele.getAttribute(
															"type").equals(
															"BigDecimal")) {
														nve.ve.value = nveele
																.getAttribute("value");
														nve.ve.type = 8;
													}

													if (nveele.getAttribute(
															"type").equalsIgnoreCase(
															"Date")) {
														nve.ve.value = nveele
																.getAttribute("value");
														nve.ve.type = 9;
													}
													try {
														// Adding to the set may throw ServerOperationFailed;
														// it is rethrown as code 10461 and then wrapped as
														// 10218 by the outer catch.
														nvs.add(nve);
													} catch (ServerOperationFailed e1) {
														PrivateDataException sof = new PrivateDataException(
																10461,
																e1);
														throw sof;
													}

												}
											}
											pipd.attachments = nvs;
										}

									}
									// Whenever a PRIVATEDATA element is present, the attachments
									// field is overwritten with a newly encoded ProcessInstancePD;
									// without that element it keeps whatever a new
									// ProcessInstanceStruct holds.
									pis.attachments = ProcessInstancePD
											.convertProcessInstancePDToByteArray(pipd);
								}

							}
						}
						if (ele.getTagName().equalsIgnoreCase(
								"ARROWINSTSET")) {
							Enumeration arsenum = DOMUtils
									.getChildElements(ele);

							while (arsenum.hasMoreElements()) {
								Element arsele = (Element) (arsenum
										.nextElement());

								if (arsele.getTagName() == null)
									continue;

								if (arsele.getTagName().equalsIgnoreCase(
										"ARROWINST")) {
									ArrowInstanceStruct arrInstStruct = new ArrowInstanceStruct();
									arrInstStruct
											.setArrowInstanceId(Long
													.parseLong(arsele
															.getAttribute("arrowInstanceId")));
									arrInstStruct
											.setArrowDefinitionId(Long
													.parseLong(arsele
															.getAttribute("arrowDefinitionId")));

									// Arrow state is read as a plain integer, matching the numeric
									// state the writer emits, unlike process and activity states,
									// which travel as names.
									arrInstStruct.setState(Integer
											.parseInt(arsele
													.getAttribute("state")));

									try {
										arrInstStruct.setTypeId(Integer.parseInt(arsele.getAttribute("arrowTypeId")));
									} catch (NumberFormatException nfe) {
									// Do nothing
									}

									// Relies on the identifiers parsed from the PROCESSINSTANCE
									// attributes before this loop started.
									arrInstStruct
											.setProcessInstanceId(pis.processInstanceId);

									Enumeration arpdasenum = DOMUtils
											.getChildElements(arsele);

									while (arpdasenum.hasMoreElements()) {
										Element arpdasele = (Element) (arpdasenum
												.nextElement());

										if (arpdasele.getTagName() == null)
											continue;
										if (arpdasele
												.getTagName()
												.equalsIgnoreCase("AIPDAS")) {

											Enumeration aripdasenum = DOMUtils
													.getChildElements(arpdasele);
											while (aripdasenum
													.hasMoreElements()) {

												Element aripdasele = (Element) (aripdasenum
														.nextElement());
												if (aripdasele.getTagName() == null)
													continue;

												// The text value is read for every AIPDAS child
												// before its tag is checked; only source, target and
												// label are used, and the two ids must be numeric.
												String tagValue = DOMUtils
														.textValueOf(
																aripdasele,
																true);

												if (aripdasele
														.getTagName()
														.equalsIgnoreCase(
																"SRCACTIVITYINSTANCEID")) {
													arrInstStruct
															.setSrcActivityInstanceId(Long
																	.parseLong(tagValue));
												}
												if (aripdasele
														.getTagName()
														.equalsIgnoreCase(
																"TARGETACTIVITYINSTANCEID")) {
													arrInstStruct
															.setTargetActivityInstanceId(Long
																	.parseLong(tagValue));
												}
												if (aripdasele
														.getTagName()
														.equalsIgnoreCase(
																"LABEL")) {
													arrInstStruct
															.setLabel(tagValue);
												}
											}
										}
									}
									arrInstVect.addElement(arrInstStruct);
								}

							}
						}

						if (ele.getTagName().equalsIgnoreCase(
								"NODEINSTSET")) {
							Enumeration nisenum = DOMUtils
									.getChildElements(ele);

							while (nisenum.hasMoreElements()) {
								Element nisele = (Element) (nisenum
										.nextElement());

								if (nisele.getTagName() == null)
									continue;

								if (nisele.getTagName().equalsIgnoreCase(
										"NODEINST")) {
									ActivityInstanceStruct actInstStruct = new ActivityInstanceStruct();
									actInstStruct.setActivityInstanceId(Long
											.parseLong(nisele.getAttribute("activityInstanceId")));
									// activityInstanceId and nodeDefinitionId are required and
									// parsed with Long.parseLong; a missing one aborts the read.
									actInstStruct.setActivityDefinitionId(Long.parseLong(nisele.getAttribute("nodeDefinitionId")));
									
									// parentActInstId is optional: an empty or absent attribute
									// leaves the parent id unassigned instead of failing the
									// parse.
									if(nisele.getAttribute("parentActInstId") != null && nisele.getAttribute("parentActInstId").length()>0)
									{
										actInstStruct.setParentActInstanceId(
												Long.parseLong(nisele
														.getAttribute("parentActInstId")));
									}
									
									actInstStruct
											.setSubProcessInstanceId(Long
													.parseLong(nisele
															.getAttribute("subProcessInstanceId")));
									
									// In standard DOM an absent attribute reads as an empty
									// string, so the URI is set to the attribute value, which is
									// empty when the attribute is missing.
									if (nisele.getAttribute("subProcessInstanceURI") != null)
										actInstStruct.setSubProcessInstanceURI(nisele.getAttribute("subProcessInstanceURI"));
									else
										actInstStruct.setSubProcessInstanceURI("");
									
									actInstStruct
											.setProcessInstanceId(pis.processInstanceId);

									// The name-to-number mapping mirrors the writer's activity
									// switch; an unknown name leaves the state as the new struct
									// sets it.
									if (nisele.getAttribute("state")
											.equals("Initial"))
										actInstStruct
												.setState(0);
									if (nisele.getAttribute("state")
											.equals("Ready"))
										actInstStruct
												.setState(1);
									if (nisele.getAttribute("state")
											.equals("Disabled"))
										actInstStruct
												.setState(2);
									if (nisele.getAttribute("state")
											.equals("Running"))
										actInstStruct
												.setState(3);
									if (nisele
											.getAttribute("state")
											.equals(
													"WaitingOnSubProcess"))
										actInstStruct
												.setState(4);
									if (nisele.getAttribute("state")
											.equals("Closed"))
										actInstStruct
												.setState(5);
									if (nisele.getAttribute("state")
											.equals("Aborted"))
										actInstStruct
												.setState(6);

									if (nisele.getAttribute("state")
											.equals("Completed"))
										actInstStruct
												.setState(7);
									if (nisele
											.getAttribute("state")
											.equals(
													"LastWorkItemCompleted"))
										actInstStruct
												.setState(8);
									if (nisele
											.getAttribute("state")
											.equals("LastWorkItemAborted"))
										actInstStruct
												.setState(9);

									if (nisele.getAttribute("state")
											.equals("Error"))
										actInstStruct
												.setState(10);

									// Priority, IteratorIndex and activityTypeId are optional:
									// each parse failure is swallowed and that field is left
									// unassigned.
									try {
										actInstStruct.setPriority(Integer.parseInt(nisele.getAttribute("Priority")));
									} catch (NumberFormatException nfe) {
									// Do nothing
									}
									try {
										actInstStruct
												.setIteratorIndex(Integer
														.parseInt(nisele
																.getAttribute("IteratorIndex")));
									} catch (NumberFormatException nep) {
									// Do nothing
									}
									
									/*
									 * Setting the activity type id 
									 */
									try 
                                    {
                                        actInstStruct.setTypeId(Integer.parseInt(nisele
                                                .getAttribute("activityTypeId")));
                                    }
                                    catch (NumberFormatException nfet) 
                                    {
                                    // Do nothing
									}

									Enumeration actChildEnum = DOMUtils
											.getChildElements(nisele);

									Vector actFvsVect = new Vector();
									// Tracks whether a TIMERINSTSET child appeared, so an activity
									// without one still ends with an empty timer array.
									boolean actTimerExist = false; 									
									while(actChildEnum.hasMoreElements())
									{
										Element ele2 = (Element)(actChildEnum.nextElement());
										if(ele2.getTagName()==null)
											continue;
										
										// NIPDAS, which the writer emits only for type 14
										// activities, carries the activity label.
										if (ele2.getTagName().equalsIgnoreCase(
                                                "NIPDAS")) 
                                        {
                                            Enumeration nipdasenum = DOMUtils
                                                .getChildElements(ele2);
                                            while (nipdasenum.hasMoreElements()) 
                                            {
                                                Element nipdasele = (Element) (nipdasenum
                                                        .nextElement());
                                                if (nipdasele.getTagName() == null)
                                                    continue;
                                                String tagValue = null;
                                                tagValue = DOMUtils
                                                        .textValueOf(nipdasele,
                                                                true);
                                                if (nipdasele.getTagName()
                                                        .equalsIgnoreCase(
                                                                "LABEL")) {
                                                    actInstStruct
                                                            .setActivityLabel(tagValue);
                                                }
                                            }
                                        }
										
										if (ele2.getTagName()
                                                .equalsIgnoreCase(
                                                        "ATTACHMENTSET")) {

                                            // Activity attachments are rebuilt as a plain
                                            // NameValueSet and encoded directly, the same form the
                                            // writer decodes with
                                            // convertNameValueSetFromByteArray.
                                            NameValueSet ainvs = new NameValueSet();
                                            Enumeration fenum = DOMUtils
                                                    .getChildElements(ele2);
                                            while (fenum.hasMoreElements()) {

                                                Element fele = (Element) (fenum
                                                        .nextElement());
                                                if (fele.getTagName() == null)
                                                    continue;

                                                if (fele
                                                        .getTagName()
                                                        .equalsIgnoreCase(
                                                                "ATTACHMENT")) {
                                                    NameValueStruct nvele = new NameValueStruct();
                                                    nvele.name = fele
                                                            .getAttribute("name");

                                                    if (fele
                                                            .getAttribute("type")
                                                            .equals("STRING")) {
                                                        nvele.ve.value = fele
                                                                .getAttribute("value");
                                                        nvele.ve.type = 1;
                                                    }
                                                    if (fele
                                                            .getAttribute("type")
                                                            .equals("INTEGER")) {
                                                        nvele.ve.value = fele
                                                                .getAttribute("value");
                                                        nvele.ve.type = 2;
                                                    }

                                                    if (fele
                                                            .getAttribute("type")
                                                            .equals("FLOAT")) {
                                                        nvele.ve.value = fele
                                                                .getAttribute("value");
                                                        nvele.ve.type = 3;
                                                    }

                                                    if (fele
                                                            .getAttribute("type")
                                                            .equals("LONG")) {
                                                        nvele.ve.value = fele
                                                                .getAttribute("value");
                                                        nvele.ve.type = 4;
                                                    }

                                                    if (fele
                                                            .getAttribute("type")
                                                            .equals("BOOLEAN")) {
                                                        nvele.ve.value = fele
                                                                .getAttribute("value");
                                                        nvele.ve.type = 0;
                                                    }
                                                    if (fele
                                                            .getAttribute("type")
                                                            .equals(
                                                                    "BigDecimal")) {
                                                        nvele.ve.value = fele
                                                                .getAttribute("value");
                                                        nvele.ve.type = 8;
                                                    }
                                                    if (fele.getAttribute(
                                                            "type")
                                                            .equalsIgnoreCase("Date")) {
                                                        nvele.ve.value = fele
                                                                .getAttribute("value");
                                                        nvele.ve.type = 9;
                                                    }

                                                    try {
                                                        ainvs.add(nvele);
                                                    } catch (ServerOperationFailed e1) {
                                                        PrivateDataException sof = new PrivateDataException(
                                                                10461,
                                                                e1);
                                                        throw sof;
                                                    }
                                                }
                                            }

                                            actInstStruct.setAttachments(NameValueSet
                                                    .convertNameValueSetToByteArray(ainvs));
                                        }
                                        if (ele2.getTagName()
                                                .equalsIgnoreCase("PRIVATEDATA")) {
                                        	
                                            // The kind of private data is chosen by the child tag,
                                            // not by the activity type id; if both ANDJOINIPD and
                                            // DYNAMICACTIVITYIPD appeared, the later one would
                                            // overwrite the earlier.
                                            Enumeration pdenum = DOMUtils
                                                    .getChildElements(ele2);

                                            while (pdenum.hasMoreElements()) {
                                                Element pdele = (Element) (pdenum
                                                        .nextElement());
                                                
                                                if (pdele.getTagName() == null)
                                                    continue;

                                                if (pdele.getTagName()
                                                        .equalsIgnoreCase(
                                                                "ANDJOINIPD")) {

                                                    AndJoinIPD ajpd = new AndJoinIPD();

                                                    Enumeration henum = DOMUtils
                                                            .getChildElements(pdele);

                                                    while (henum
                                                            .hasMoreElements()) {

                                                        Element hele = (Element) (henum
                                                                .nextElement());
                                                        if (hele.getTagName() == null)
                                                            continue;

                                                        if (hele.getTagName().equalsIgnoreCase("HANDLEDARROWINSTANCES"))
                                                        {
                                                            // Each arrowid must be numeric text; new Long throws
                                                            // otherwise, ending the read with code 10218.
                                                            ajpd.addHandled(		       new Long(hele.getAttribute("arrowid")));
                                                        }
                                                    }
                                                    try
                                                    {
                                                        // The AndJoinIPD is stored as its XML text in UTF-8,
                                                        // the same form the writer decodes with new
                                                        // String(..., "UTF-8").
                                                        actInstStruct
                                                                .setPrivateData((AndJoinIPD.convertToXML(ajpd)).getBytes("UTF-8"));
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        PrivateDataException sof= new PrivateDataException(10203,e);
                                                        throw sof;
                                                    }
                                                    
                                                } else if (pdele.getTagName().equalsIgnoreCase("DYNAMICACTIVITYIPD")) {
                                                    DynamicActivityIPD dapd = new DynamicActivityIPD();

                                                    dapd.setDescription(pdele.getAttribute("description"));
                                                    dapd.setOwner(pdele.getAttribute("owner"));
                                                    // order, posX and posY are required integers;
                                                    // description and owner read as empty strings when
                                                    // missing.
                                                    dapd.setOrder(Integer.parseInt(pdele.getAttribute("order")));
                                                    dapd.setPosX(Integer.parseInt(pdele.getAttribute("posX")));
                                                    dapd.setPosY(Integer.parseInt(pdele.getAttribute("posY")));
                                                    String commmaSeparatedAssignees = pdele.getAttribute("assignee");
                                                    // Splitting on commas reverses the writer's join, so
                                                    // "a,b" gives {"a","b"}.
                                                    dapd.setAssignees(commmaSeparatedAssignees.split(","));

                                                    try
                                                    {
                                                        actInstStruct.setPrivateData(DynamicActivityIPD.convertToByteArray(dapd));
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        PrivateDataException sof= new PrivateDataException(31530,e);
                                                        throw sof;
                                                    }
                                                }
                                            } 
                                        }
                                        if (ele2
                                                .getTagName()
                                                .equalsIgnoreCase(
                                                        "NODEINSTANCEDATA")) {

                                            // The data set instanceId is required; the DATASET
                                            // child, when present, supplies the encoded values.
                                            DataSetInstanceStruct dsInstStruct = new DataSetInstanceStruct();
                                            dsInstStruct.instanceId = new Long(
                                                ele2
                                                        .getAttribute("instanceId"))
                                                .longValue();

                                            Enumeration  ienum = DOMUtils
                                                    .getChildElements(ele2);

                                            while (ienum.hasMoreElements()) {

                                                Element disele = (Element) (ienum
                                                        .nextElement());

                                                if (disele.getTagName() == null)
                                                    continue;

                                                if (disele
                                                        .getTagName()
                                                        .equalsIgnoreCase(
                                                                "DATASET")) {

                                                    NameValueSet invs = new NameValueSet();
                                                    // Maps each element name to the id given to it
                                                    // within this one DATASET; both keys and values are
                                                    // checked, so a new id clashes with neither an
                                                    // earlier id nor an earlier name.
                                                    Hashtable udaIds = new Hashtable();
                                                    Enumeration dvenum = DOMUtils
                                                            .getChildElements(disele);

                                                    while (dvenum
                                                            .hasMoreElements()) {

                                                        Element iele = (Element) (dvenum
                                                                .nextElement());

                                                        if (iele.getTagName() == null)
                                                            continue;

                                                        if (iele
                                                                .getTagName()
                                                                .equalsIgnoreCase(
                                                                        "DATAELEMENT")) {
                                                            NameValueStruct nvele = new NameValueStruct();
                                                            nvele.name = iele
                                                                    .getAttribute("name");
                                                            String id = iele.getAttribute("id");
                                                            // A blank name falls back to the id attribute.
                                                            if(nvele.name==null || nvele.name.trim().length()==0){
                                                              nvele.name = iele.getAttribute("id");
                                                            }
                                                            // The id is the id attribute if present, else the
                                                            // name with special characters removed, else a
                                                            // generated "uda" id when that result is empty or
                                                            // longer than 32 characters; the loop below then
                                                            // skips taken ids. For example, with maxId at 5 and
                                                            // a 40-character derived id, the id becomes "uda5"
                                                            // and maxId 6; if "uda5" were already taken in this
                                                            // set, "uda6" would follow and maxId would become 7.
                                                            if(id==null || id.length() ==0){
                                                              id = StringSanitizer.removeSpecialCharacters(nvele.name);
                                                            }
                                                            if(id==null || id.length()==0 || id.length() > 32){
                                                              id = "uda"+maxId;
                                                              maxId++;
                                                            }

                                                            while(udaIds.containsValue(id) || udaIds.containsKey(id)){
                                                                id = "uda"+maxId;
                                                                maxId++;
                                                            }

                                                            // Records the name and its id so that later elements
                                                            // in this set avoid both.
                                                            udaIds.put(nvele.name,id);
                                                            nvele.id = id;

                                                            // The activity-level reader knows only the seven
                                                            // basic type names, with Date matched ignoring case;
                                                            // "XML" and complex type names are mapped to code 11
                                                            // only at process level.
                                                            if (iele
                                                                    .getAttribute(
                                                                            "type")
                                                                    .equals(
                                                                            "STRING")) {
                                                                nvele.ve.value = iele
                                                                        .getAttribute("value");
                                                                nvele.ve.type = 1;
                                                            }

                                                            if (iele
                                                                    .getAttribute(
                                                                            "type")
                                                                    .equals(
                                                                            "INTEGER")) 
                                                            {
                                                                nvele.ve.value = iele
                                                                        .getAttribute("value");
                                                                nvele.ve.type = 2;
                                                            }
                                                            
                                                            if (iele
                                                                    .getAttribute(
                                                                            "type")
                                                                    .equals(
                                                                            "FLOAT")) {
                                                                nvele.ve.value = iele
                                                                        .getAttribute("value");
                                                                nvele.ve.type = 3;
                                                            }

                                                            if (iele
                                                                    .getAttribute(
                                                                            "type")
                                                                    .equals(
                                                                            "LONG")) {
                                                                nvele.ve.value = iele
                                                                        .getAttribute("value");
                                                                nvele.ve.type = 4;
                                                            }

                                                            if (iele
                                                                    .getAttribute(
                                                                            "type")
                                                                    .equals(
                                                                            "BOOLEAN")) {
                                                                nvele.ve.value = iele
                                                                        .getAttribute("value");
                                                                nvele.ve.type = 0;
                                                            }
                                                            if (iele
                                                                    .getAttribute(
                                                                            "type")
                                                                    .equals(
                                                                            "BigDecimal")) {
                                                                nvele.ve.value = iele
                                                                        .getAttribute("value");
                                                                nvele.ve.type = 8;
                                                            }
                                                            if (iele
                                                                    .getAttribute(
                                                                            "type")
                                                                    .equalsIgnoreCase(
                                                                            "Date")) {
                                                                nvele.ve.value = iele
                                                                        .getAttribute("value");
                                                                nvele.ve.type = 9;
                                                            }

                                                            try {
                                                                invs.add(nvele);
                                                            } catch (ServerOperationFailed e1) {
                                                                PrivateDataException sof = new PrivateDataException(
                                                                        10461,
                                                                        e1);
                                                                throw sof;
                                                            }
                                                        }
                                                    }
                                                    // The data set value is the NameValueSet encoded as
                                                    // bytes, the same form the writer decodes.
                                                    dsInstStruct.setValue(NameValueSet
                                                            .convertNameValueSetToByteArray(invs));
                                                }
                                            }
                                            // The activity's data set is replaced only when
                                            // NODEINSTANCEDATA is present.
                                            actInstStruct
                                                    .setDataSet(dsInstStruct);

                                        }
										if(ele2.getTagName().equalsIgnoreCase("TIMERINSTSET")){
											// Timers come from the shared parser; the flag keeps
											// the empty default below from replacing them.
											actInstStruct.setTimers(getTimerInstances(ele2));
											actTimerExist = true;
										}
										if (ele2.getTagName()
                                                        .equalsIgnoreCase("FIELDVALUESTRUCT")) {

                                            // Activity custom fields use the same type names as
                                            // the data set and are gathered in actFvsVect,
                                            // separate from the process-level fvsVect.
                                            NameValueStruct fvs = new NameValueStruct();
                                            fvs.name = ele2
                                                    .getAttribute("fieldName");

                                            if (ele2.getAttribute("type")
                                                    .equals("STRING")) {
                                                fvs.ve.value = ele2
                                                        .getAttribute("value");
                                                fvs.ve.type = 1;
                                            }
                                            if (ele2.getAttribute("type")
                                                    .equals("INTEGER")) {
                                                fvs.ve.value = ele2
                                                        .getAttribute("value");
                                                fvs.ve.type = 2;
                                            }

                                            if (ele2.getAttribute("type")
                                                    .equals("FLOAT")) {
                                                fvs.ve.value = ele2
                                                        .getAttribute("value");
                                                fvs.ve.type = 3;
                                            }

                                            if (ele2.getAttribute("type")
                                                    .equals("LONG")) {
                                                fvs.ve.value = ele2
                                                        .getAttribute("value");
                                                fvs.ve.type = 4;
                                            }

                                            if (ele2.getAttribute("type")
                                                    .equals("BOOLEAN")) {
                                                fvs.ve.value = ele2
                                                        .getAttribute("value");
                                                fvs.ve.type = 0;
                                            }
                                            if (ele2.getAttribute("type")
                                                    .equals("BigDecimal")) {
                                                fvs.ve.value = ele2
                                                        .getAttribute("value");
                                                fvs.ve.type = 8;
                                            }
                                            if (ele2.getAttribute("type")
                                                    .equalsIgnoreCase("Date")) {
                                                fvs.ve.value = ele2
                                                        .getAttribute("value");
                                                fvs.ve.type = 9;
                                            }

                                            actFvsVect.addElement(fvs);

                                        }
									}
									
									// Without a TIMERINSTSET child the activity gets an empty
									// timer array.
									if(!actTimerExist)
									{
										actInstStruct.setTimers(new TimerInstanceStruct[0]);
									}

									NameValueStruct[] actFvsArray = null;
									actFvsArray = new NameValueStruct[actFvsVect.size()];
									actFvsVect.copyInto(actFvsArray);
									actInstStruct.setCustomFields(actFvsArray);
									// Activities whose PRIVATEDATA held neither known child, or
									// that had no PRIVATEDATA at all, end with a zero-length
									// private data array if none was set.
									if (actInstStruct.getPrivateData() == null) {
										actInstStruct.setPrivateData(new byte[0]);
									}
									actInstVect.addElement(actInstStruct);

								}

							}
						}

						// EVENTS holds the handled and unhandled sets; both feed the same
						// historyWFEventVect, and the final sort decides the order.
						if (ele.getTagName().equalsIgnoreCase("EVENTS")) {
							Enumeration eventsenum = DOMUtils
									.getChildElements(ele);

							while (eventsenum.hasMoreElements()) {
								Element eventsele = (Element) (eventsenum
										.nextElement());

								if (eventsele.getTagName() == null)
									continue;

								if (eventsele
										.getTagName()
										.equalsIgnoreCase(
												"HANDLEDWFEVENTSET")) {
									Enumeration handledeventsetenum = DOMUtils
											.getChildElements(eventsele);

									while (handledeventsetenum
											.hasMoreElements()) {
										Element handledeventsetele = (Element) (handledeventsetenum
												.nextElement());

										if (handledeventsetele.getTagName() == null)
											continue;

										if (handledeventsetele
												.getTagName()
												.equalsIgnoreCase("EVENT")) {

											HistoryStruct historyStruct = new HistoryStruct();
											// historyId is a required attribute of each EVENT; the
											// other fields come from the ESPDAS children.
											historyStruct.historyId = Long
													.parseLong(handledeventsetele
															.getAttribute("historyId"));

											Enumeration eventenum = DOMUtils
													.getChildElements(handledeventsetele);

											while (eventenum
													.hasMoreElements()) {
												Element eventele = (Element) (eventenum
														.nextElement());

												if (eventele.getTagName() == null)
													continue;

												if (eventele
														.getTagName()
														.equalsIgnoreCase(
																"ESPDAS")) {

													Enumeration espdasenum = DOMUtils
															.getChildElements(eventele);
													while (espdasenum
															.hasMoreElements()) {
														Element espdasele = (Element) (espdasenum
																.nextElement());

														if (espdasele.getTagName() == null)
															continue;

														// The text value is taken for each child before its
														// tag is checked; the EVENTDATA branch ignores it
														// and works on the element's children instead.
														String tagValue = DOMUtils
																.textValueOf(
																		espdasele,
																		true);

														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"EVENTTYPE")) {
															historyStruct.eventType = tagValue;
														}

														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"EVENTCODE")) {
															historyStruct.eventCode = new Integer(
																	tagValue)
																	.intValue();
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"EVENTDATA")) {
															// EVENTDATA is turned back into bytes by
															// parseEventData, which prefers a nested
															// HistoryEventData element and falls back to the
															// unescaped text.
															historyStruct.eventData = parseEventData(espdasele);
														}

														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"TIMESTAMP")) {
															historyStruct.timestamp = Long
																	.parseLong(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"RESPONSIBLE")) {
															historyStruct.responsible = tagValue;
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"ISHANDLED")) {
															// isHandled comes from the ISHANDLED child, not from
															// which set held the event, so the value restored is
															// the value that was written.
															historyStruct.isHandled = new Integer(
																	tagValue)
																	.intValue();
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"PRODUCERTYPE")) {

															// An empty type text, written when the type was
															// null, is passed to createFromString as it is.
															historyStruct.producerType = DbObjectTypeEnum
																	.createFromString(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"PRODUCERID")) {
															historyStruct.producerId = Long
																	.parseLong(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"CONSUMERTYPE")) {
															historyStruct.consumerType = DbObjectTypeEnum
																	.createFromString(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"CONSUMERID")) {
															historyStruct.consumerId = Long
																	.parseLong(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"PROCESSINSTANCEID")) {
															historyStruct.processInstanceId = Long
																	.parseLong(tagValue);
														}

													}

												}

											}
											historyWFEventVect
													.addElement(historyStruct);
										}

									}

								}

								// Same parsing as the handled set; events from both sets are added
								// to one vector.
								if (eventsele
										.getTagName()
										.equalsIgnoreCase(
												"UNHANDLEDWFEVENTSET")) {
									Enumeration unhandledeventsetenum = DOMUtils
											.getChildElements(eventsele);

									while (unhandledeventsetenum
											.hasMoreElements()) {
										Element unhandledeventsetele = (Element) (unhandledeventsetenum
												.nextElement());

										if (unhandledeventsetele.getTagName() == null)
											continue;

										if (unhandledeventsetele
												.getTagName()
												.equalsIgnoreCase("EVENT")) {

											HistoryStruct unhandledHistStruct = new HistoryStruct();
											unhandledHistStruct.historyId = Long
													.parseLong(unhandledeventsetele
															.getAttribute("historyId"));

											Enumeration eventenum = DOMUtils
													.getChildElements(unhandledeventsetele);
											while (eventenum
													.hasMoreElements()) {
												Element eventele = (Element) (eventenum
														.nextElement());

												if (eventele.getTagName() == null)
													continue;

												if (eventele
														.getTagName()
														.equalsIgnoreCase(
																"ESPDAS")) {

													Enumeration espdasenum = DOMUtils
															.getChildElements(eventele);
													while (espdasenum
															.hasMoreElements()) {
														Element espdasele = (Element) (espdasenum
																.nextElement());

														if (espdasele.getTagName() == null)
															continue;

														String tagValue = DOMUtils
																.textValueOf(
																		espdasele,
																		true);

														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"EVENTTYPE")) {
															unhandledHistStruct.eventType = tagValue;
														}

														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"EVENTCODE")) {
															unhandledHistStruct.eventCode = new Integer(
																	tagValue)
																	.intValue();
														}

														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"EVENTDATA")) {
															unhandledHistStruct.eventData = parseEventData(espdasele);
														}

														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"TIMESTAMP")) {
															unhandledHistStruct.timestamp = Long
																	.parseLong(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"RESPONSIBLE")) {
															unhandledHistStruct.responsible = tagValue;
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"ISHANDLED")) {
															unhandledHistStruct.isHandled = new Integer(
																	tagValue)
																	.intValue();
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"PRODUCERTYPE")) {
															unhandledHistStruct.producerType = DbObjectTypeEnum
																	.createFromString(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"PRODUCERID")) {
															unhandledHistStruct.producerId = Long
																	.parseLong(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"CONSUMERTYPE")) {
															unhandledHistStruct.consumerType = DbObjectTypeEnum
																	.createFromString(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"CONSUMERID")) {
															unhandledHistStruct.consumerId = Long
																	.parseLong(tagValue);
														}
														if (espdasele
																.getTagName()
																.equalsIgnoreCase(
																		"PROCESSINSTANCEID")) {
															unhandledHistStruct.processInstanceId = Long
																	.parseLong(tagValue);
														}

													}

												}
											}
											historyWFEventVect
													.addElement(unhandledHistStruct);

										}

									}

								}

							}
						}

						if (ele.getTagName().equalsIgnoreCase("TIMERINSTSET")) 
                        {
							// Process-level timers; as for activities, an instance without
							// TIMERINSTSET ends with an empty array.
							pis.timers = getTimerInstances(ele);
							piTimerExist = true;
                        }

                        if (ele
                                .getTagName()
                                .equalsIgnoreCase(
                                        "PROCESSINSTANCEDATA")) 
                        {
                            // pis.dataSet is replaced only when PROCESSINSTANCEDATA is present,
                            // and its instanceId is required.
                            DataSetInstanceStruct pdsInstStruct = new DataSetInstanceStruct();
                            pdsInstStruct.instanceId = new Long(ele.getAttribute("instanceId")).longValue();


                            Enumeration dienum = DOMUtils
                            .getChildElements(ele);


                            while (dienum.hasMoreElements()) {

                                Element diele = (Element) (dienum
                                        .nextElement());

                                if (diele.getTagName() == null)
                                    continue;


                                if (diele
                                        .getTagName()
                                        .equalsIgnoreCase(
                                                "DATASET")) {
                                    NameValueSet invs = new NameValueSet();
                                    // A separate name-to-id table for the process data set; the
                                    // static maxId counter is shared with the activity data sets
                                    // and with every other call.
                                    Hashtable udaIds = new Hashtable();
                                    Enumeration ienum = DOMUtils
                                            .getChildElements(diele);


                                    while (ienum.hasMoreElements()) {

                                        Element iele = (Element) (ienum
                                                .nextElement());

                                        if (iele.getTagName() == null)
                                            continue;

                                        if (iele
                                                .getTagName()
                                                .equalsIgnoreCase(
                                                        "DATAELEMENT")) {

                                            NameValueStruct nvele = new NameValueStruct();
                                            nvele.name = iele
                                                    .getAttribute("name");
                                            String id = iele.getAttribute("id");
                                                            // Same id rules as the activity data set: the name
                                                            // falls back to the id, the id to the sanitized
                                                            // name, then to a generated "uda" id when empty or
                                                            // longer than 32 characters, and a clash within this
                                                            // set moves on to the next counter value.
                                                            if(nvele.name==null || nvele.name.trim().length()==0){
                                                              nvele.name = iele.getAttribute("id");
                                                            }
                                                            if(id==null || id.length()==0){
                                                              id = StringSanitizer.removeSpecialCharacters(nvele.name);
                                                            }
                                                            if(id==null || id.length()==0 || id.length() > 32){
                                                              id = "uda"+maxId;
                                                              maxId++;
                                                            }

                                                            while(udaIds.containsValue(id) || udaIds.containsKey(id)){
                                                                id = "uda"+maxId;
                                                                maxId++;
                                                            }

                                                            udaIds.put(nvele.name,id);
                                                            nvele.id = id;

                                            if (iele
                                                    .getAttribute(
                                                            "type")
                                                    .equals(
                                                            "STRING")) {
                                                nvele.ve.value = iele
                                                        .getAttribute("value");
                                                nvele.ve.type = 1;
                                            }
                                            if (iele
                                                    .getAttribute(
                                                            "type")
                                                    .equals(
                                                            "INTEGER")) {
                                                nvele.ve.value = iele
                                                        .getAttribute("value");
                                                nvele.ve.type = 2;
                                            }
                                            if (iele
                                                    .getAttribute(
                                                            "type")
                                                    .equals(
                                                            "FLOAT")) {
                                                nvele.ve.value = iele
                                                        .getAttribute("value");
                                                nvele.ve.type = 3;
                                            }

                                            if (iele
                                                    .getAttribute(
                                                            "type")
                                                    .equals(
                                                            "LONG")) {
                                                nvele.ve.value = iele
                                                        .getAttribute("value");
                                                nvele.ve.type = 4;
                                            }

                                            if (iele
                                                    .getAttribute(
                                                            "type")
                                                    .equals(
                                                            "BOOLEAN")) {
                                                nvele.ve.value = iele
                                                        .getAttribute("value");
                                                nvele.ve.type = 0;
                                            }
                                            if (iele
                                                    .getAttribute(
                                                            "type")
                                                    .equals(
                                                            "BigDecimal")) {
                                                nvele.ve.value = iele
                                                        .getAttribute("value");
                                                nvele.ve.type = 8;
                                            }

                                            // Here DATE is matched exactly, while the activity
                                            // reader and custom fields compare Date ignoring case;
                                            // the writer emits DATE, so both accept its output.
                                            if (iele
                                                    .getAttribute(
                                                            "type")
                                                    .equals(
                                                            "DATE")) {
                                                nvele.ve.value = iele
                                                        .getAttribute("value");
                                                nvele.ve.type = 9;
                                            }

                                            // Code 11 covers complex values written with the plain
                                            // "XML" type name.
                                            if (iele
                                                    .getAttribute(
                                                            "type")
                                                    .equals(
                                                            "XML")) {
                                                nvele.ve.value = iele
                                                        .getAttribute("value");
                                                nvele.ve.type = 11;
                                            }
                                            // Runs after all the basic checks; when the type is
                                            // accepted as a complex data type name, it forces code
                                            // 11 and keeps that name, so a name accepted here
                                            // overrides any earlier match.
                                            if(ComplexUDAHelper.validateComplexDataTypeName(iele.getAttribute("type"))){
                                              nvele.ve.value = iele.getAttribute("value");
                                              nvele.ve.type = 11;
                                              nvele.setComplexDataTypeName(iele.getAttribute("type"));
                                            }
                                            try {
                                                invs.add(nvele);
                                            } catch (ServerOperationFailed e1) {
                                                PrivateDataException sof = new PrivateDataException(
                                                        10461,
                                                        e1);
                                                throw sof;

                                            }

                                        }

                                    }

                                    pdsInstStruct
                                            .setValue(NameValueSet
                                                    .convertNameValueSetToByteArray(invs));
                                }
                            }
                            pis.dataSet = pdsInstStruct;

                        }
						// Process custom fields are collected into fvsVect; they are direct
						// children of PROCESSINSTANCE, not of NODEINST.
						if (ele.getTagName().equalsIgnoreCase(
								"FIELDVALUESTRUCT")) {

							NameValueStruct fvs = new NameValueStruct();
							fvs.name = ele.getAttribute("fieldName");

							if (ele.getAttribute("type")
									.equals("STRING")) {
								fvs.ve.value = ele.getAttribute("value");
								fvs.ve.type = 1;
							}
							if (ele.getAttribute("type").equals(
									"INTEGER")) {
								fvs.ve.value = ele.getAttribute("value");
								fvs.ve.type = 2;
							}

							if (ele.getAttribute("type").equals(
									"FLOAT")) {
								fvs.ve.value = ele.getAttribute("value");
								fvs.ve.type = 3;
							}

							if (ele.getAttribute("type").equals(
									"LONG")) {
								fvs.ve.value = ele.getAttribute("value");
								fvs.ve.type = 4;
							}

							if (ele.getAttribute("type").equals(
									"BOOLEAN")) {
								fvs.ve.value = ele.getAttribute("value");
								fvs.ve.type = 0;
							}
							if (ele.getAttribute("type").equals(
									"BigDecimal")) {
								fvs.ve.value = ele.getAttribute("value");
								fvs.ve.type = 8;
							}

							if (ele.getAttribute("type").equalsIgnoreCase("Date")) {
								fvs.ve.value = ele.getAttribute("value");
								fvs.ve.type = 9;
							}

							fvsVect.addElement(fvs);

						}
						// The due date is looked up again by name on the PROCESSINSTANCE element
						// rather than read from ele; it is assigned only when that child exists.
						if (ele.getTagName().equalsIgnoreCase("DUEDATETIMEINMILLIS"))
                            pis.dueDateExpirationTime = Long.parseLong(DOMUtils.getChildValue(root,
                                    "DUEDATETIMEINMILLIS"));
					
					}
					
					// An instance without TIMERINSTSET gets an empty timer array.
					if(!piTimerExist)
					{
						pis.timers = new TimerInstanceStruct[0];
					}

					// Vector contents are copied into typed arrays; a missing set yields a
					// zero-length array.
					arrInstArray = new ArrowInstanceStruct[arrInstVect
							.size()];
					arrInstVect.copyInto(arrInstArray);
					pis.arrows = arrInstArray;

					actInstArray = new ActivityInstanceStruct[actInstVect
							.size()];
					actInstVect.copyInto(actInstArray);
					pis.activities = actInstArray;

					fvsArray = new NameValueStruct[fvsVect.size()];
					fvsVect.copyInto(fvsArray);
					pis.customFields = fvsArray;

				}

			}
			
			// Handled and unhandled events are merged and sorted with Arrays.sort by
			// HistoryStruct's natural ordering, which requires it to be Comparable, so their order
			// in the XML is not kept.
			HistoryStruct[] histSet = new HistoryStruct[historyWFEventVect.size()];
			historyWFEventVect.copyInto(histSet);
			Arrays.sort(histSet);

            // Comments are likewise sorted by CommentStruct's natural ordering rather than kept in
            // document order.
            CommentStruct[] cs = new CommentStruct[commentVect.size()];
			commentVect.copyInto(cs);
			Arrays.sort(cs);
			
			// pds is null when the text held no PROCESSDEFINITION; the history and comment arrays
			// are empty, never null.
			ArchivedProcInstStruct api = new ArchivedProcInstStruct(pis,pds,histSet, cs);
			
			dLog.prn(5,"convertFromXML(): Completed");
			return api;

		} 
		catch (Exception e) 
		{
			// Any failure is reported with code 10218, including PrivateDataExceptions with other
			// codes raised inside, which end up wrapped.
			PrivateDataException sof = new PrivateDataException(
					10218, e);
			throw sof;
		}

	}

	/**
	 * Creates EVENTDATA under the given parent and fills it with the DOM form of the decoded
	 * HistoryEventDataStruct; taking the parent as an argument lets both event sets share it.
	 */
	private static Element appendEventDataElement(
			HistoryStruct historySet, Document doc, Element parentNode) throws Exception 
    {

		Element eventData = DOMUtils.createChildElement(doc, parentNode,
				"EVENTDATA");
		HistoryEventDataStruct hs;
		
		// Decoding the stored bytes may throw; the exception propagates to convertToDom's catch.
		hs = HistoryEventDataStruct.convertFromByteArray(historySet.eventData);
		Element hsEle = HistoryEventDataStruct.convertToDom(doc,hs);
			
		eventData.appendChild(hsEle);

		return eventData;
	}

	/**
	 * Turns an EVENTDATA element back into bytes. The first child named HistoryEventData, compared
	 * ignoring case, is converted through HistoryEventDataStruct; if that conversion throws, the
	 * element's text is unescaped and encoded as UTF-8 instead.
	 */
	private static byte[] parseEventData(Element evenDataElem)throws Exception{
	    byte[] eventData = null;
	    HistoryEventDataStruct hs;

	    try{
	        Enumeration en = DOMUtils.getChildElements(evenDataElem);
	        while(en.hasMoreElements()) {
	            Element e1 = (Element)en.nextElement();

	            if (e1.getTagName() ==null)
	                continue;

	            if (e1.getTagName().equalsIgnoreCase("HistoryEventData")){
	                hs = HistoryEventDataStruct.convertFromDomXML(e1);
	                eventData = HistoryEventDataStruct.convertToByteArray(hs);
	                return eventData;
	            }
	        }
	    }catch(Exception e){
	        // fall back to the element's escaped text content
	        String tagValue = DOMUtils.textValueOf(evenDataElem, true);
	        // The fallback keeps whatever text the element holds, after reversing the five XML
	        // entities.
	        eventData = xmlUnEscape(tagValue).getBytes("UTF-8");
	        return eventData;
	    }

	    // With no HistoryEventData child and no failure, the result is an empty array.
	    return new byte[0];
	}

	/**
	 * Replaces the five predefined XML entities. "&amp;" is handled last so that it does not
	 * produce new entities for the earlier passes. "&amp;lt;" becomes "&lt;", not "<". A null
	 * input returns null.
	 */
	private static String xmlUnEscape( String str ){
		if (str == null) return null;

		StringBuffer buff = new StringBuffer(str);
		String tmp = "";

		String[] cont = {"&quot;", "&apos;", "&lt;", "&gt;", "&amp;"};
		String[] subst = {"\"",     "'",    "<",    ">",    "&"};

		for (int i=0; i<cont.length; i++)
            {
                int pos = 0;
                // After each replacement the search resumes right after the inserted text, so it
                // is not scanned again: in "&amp;amp;" the match at position 0 gives "&amp;", the
                // search restarts at 1 and finds nothing more.
                while ((pos = buff.indexOf(cont[i], pos)) > -1) {
                    buff.replace(pos, pos + cont[i].length(), subst[i]);
                    pos += subst[i].length();
                }
            }


		tmp = buff.toString();

		return tmp;

	}
	
	/**
	 * Writes one TIMERINST per timer with every field as a child element; getTimerInstances reads
	 * the same tag names back. A null timers array would throw on .length.
	 */
	private static void appendTimerInstanceElement(Document doc, Element timerinstset,
			TimerInstanceStruct[] timers){
		for(int i=0; i<timers.length; i++){
			TimerInstanceStruct timer = timers[i];
			Element timerInstEle = DOMUtils.createChildElement(doc, timerinstset, "TIMERINST");
			DOMUtils.createChildElement(doc, timerInstEle, "TIMERINSTANCEID", Long.toString(timer.getTimerInstanceId()));
			DOMUtils.createChildElement(doc, timerInstEle, "TIMERDEFINITIONID", Long.toString(timer.getTimerDefinitionId()));
			DOMUtils.createChildElement(doc, timerInstEle, "REALTIMEINMILLIS",  Long.toString(timer.getRealTimeInMillis()));
			DOMUtils.createChildElement(doc, timerInstEle, "DELTATIMEINMILLIS", Long.toString(timer.getDeltaTimeInMillis()));
			DOMUtils.createChildElement(doc, timerInstEle, "TIMERTYPEID",       Long.toString(timer.getTimerTypeId()));
			DOMUtils.createChildElement(doc, timerInstEle, "EVENTTYPE",         timer.getEventType());
			DOMUtils.createChildElement(doc, timerInstEle, "EVENTCODE",         Integer.toString(timer.getEventCode()));
			DOMUtils.createChildElement(doc, timerInstEle, "TIMESTAMP",         Long.toString(timer.getTimestamp()));
			DOMUtils.createChildElement(doc, timerInstEle, "RESPONSIBLE",       timer.getResponsible());
			DOMUtils.createChildElement(doc, timerInstEle, "ISHANDLED",         Integer.toString(timer.getIsHandled()));

			// Null producer and consumer types become empty text, as in the history events.
			String pcproducerType = "";
			DbObjectTypeEnum dbote = timer.getProducerType();
			if (dbote != null)
                pcproducerType = dbote.toString();

			DOMUtils.createChildElement(doc, timerInstEle, "PRODUCERTYPE", pcproducerType);
			DOMUtils.createChildElement(doc, timerInstEle, "PRODUCERID",   Long.toString(timer.getProducerId()));

			String pcConsumerType = "";
			DbObjectTypeEnum cdbote = timer.getConsumerType();
			if (cdbote != null)
                pcConsumerType = cdbote.toString();

			DOMUtils.createChildElement(doc, timerInstEle, "CONSUMERTYPE",      pcConsumerType);
			DOMUtils.createChildElement(doc, timerInstEle, "CONSUMERID",        Long.toString(timer.getConsumerId()));
			DOMUtils.createChildElement(doc, timerInstEle, "PROCESSINSTANCEID", 
					Long.toString(timer.getProcessInstanceId()));
			// SERVERNAME is the last field written; timer struct fields that have no element here
			// are not kept in the XML.
			DOMUtils.createChildElement(doc, timerInstEle, "SERVERNAME",        timer.getServerName());
		}
	}
	
	/**
	 * Rebuilds TimerInstanceStructs from the TIMERINST children of a TIMERINSTSET; children with
	 * other tags are skipped.
	 */
	private static TimerInstanceStruct[] getTimerInstances(Element timerInstSet){
	    String tagValue = null;
		Vector timerInstStructVect = new Vector();
	    TimerInstanceStruct[] timerInstStructArray = null;
	    
	    Enumeration timerSetEnum = DOMUtils.getChildElements(timerInstSet);
		while(timerSetEnum.hasMoreElements()){
			Element timerEle = (Element)timerSetEnum.nextElement();		
			
			if (timerEle.getTagName() == null)
                continue;
			
			if (timerEle.getTagName().equalsIgnoreCase("TIMERINST")){
			    // Each field starts at 0 or null, so a child missing from the XML leaves that
			    // default in the rebuilt timer.
			    long timerInstanceId = 0;
			    long timerDefinitionId = 0;
			    long realTimeInMillis = 0;
			    long deltaTimeInMillis = 0;
			    long timerTypeId = 0;
			    String eventType = null;
			    int eventCode = 0;
			    long timestamp = 0;
			    String responsible = null;
			    int isHandled = 0;
			    DbObjectTypeEnum producerType = null;
			    long producerId = 0;
			    DbObjectTypeEnum consumerType = null;
			    long consumerId = 0;
			    long processInstanceId = 0;
			    String serverName = null;

				Enumeration timerDetailsEnum = DOMUtils.getChildElements(timerEle);
				while(timerDetailsEnum.hasMoreElements()){
					Element timerDetailsEle = (Element)timerDetailsEnum.nextElement();
					if(timerDetailsEle.getTagName()==null)
                        continue;
					// Text is read before the tag is matched; numeric fields must parse, and a
					// failure propagates to convertFromXML's catch.
					tagValue = DOMUtils.textValueOf(timerDetailsEle, true);
					
					if (timerDetailsEle.getTagName().equalsIgnoreCase("TIMERINSTANCEID")) {
			    		timerInstanceId = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("TIMERDEFINITIONID")) {
			    		timerDefinitionId = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("REALTIMEINMILLIS")) {
			    		realTimeInMillis = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("DELTATIMEINMILLIS")) {
			    		deltaTimeInMillis = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("TIMERTYPEID")) {
			    		timerTypeId = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("EVENTTYPE")) {
			    		eventType = tagValue;
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("EVENTCODE")) {
					    eventCode = new Integer(tagValue).intValue();
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("TIMESTAMP")) {
			    		timestamp = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("RESPONSIBLE")) {
			    		responsible = tagValue;
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("ISHANDLED")) {
			    		isHandled = new Integer(tagValue).intValue();
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("PRODUCERTYPE")) {
			    		producerType = DbObjectTypeEnum.createFromString(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("PRODUCERID")) {
			    		producerId = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("CONSUMERTYPE")) {
			    		consumerType = DbObjectTypeEnum.createFromString(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("CONSUMERID")) {
			    		consumerId = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("PROCESSINSTANCEID")) {
			    		processInstanceId = Long.parseLong(tagValue);
					}
					else if (timerDetailsEle.getTagName().equalsIgnoreCase("SERVERNAME")) {
			    		serverName = tagValue;
					}			
				}
				// Arguments follow the constructor's order; positions not carried in the XML are
				// passed as null or 0L.
				TimerInstanceStruct tis = new TimerInstanceStruct(timerInstanceId, timerDefinitionId, 
						realTimeInMillis, deltaTimeInMillis, timerTypeId, eventType, eventCode, null, 
						timestamp, responsible, isHandled,
						producerType, producerId, consumerType, consumerId, processInstanceId, 
						serverName,0L,null,0L);
				timerInstStructVect.addElement(tis);
			}		
		}
		// Returns a zero-length array when the set has no TIMERINST children.
		timerInstStructArray = new TimerInstanceStruct[timerInstStructVect.size()];
		timerInstStructVect.copyInto(timerInstStructArray);
		return timerInstStructArray;
	}
}
