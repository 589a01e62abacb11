package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.EmailMessageStruct;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.XData;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Interface of Server Enactment Context. This controls different enactment contexts like workflow engine.
 */
public interface ServerEnactmentContext extends XData
{
	/**
	 * These eight codes each name one kind of Java action set, and their values run from 1 to 8
	 * without gaps. Each value must stay unique, because a switch over two constants with the same
	 * value will not compile. No code is 0, so an uninitialised int field can never match one of
	 * these sets.
	 */
	public static final int INIT_JAVAACTIONSET				=1;
	/**
	 * Interface fields are implicitly public static final, and these ones are compile-time
	 * constants. The compiler copies their values into every class that uses them. Renumbering a
	 * code therefore leaves already-compiled callers using the old number until they are
	 * recompiled.
	 */
	public static final int COMMIT_JAVAACTIONSET			=2;
	/**
	 * The process owner set sits between the commit set and the prologue set. Its position in this
	 * list carries no meaning of its own: only the numeric value tells the kinds apart.
	 */
	public static final int PROCESSOWNER_JAVAACTIONSET			=3;
	/**
	 * The prologue set and the epilogue set have neighbouring codes 4 and 5. Keep them separate
	 * values so that a caller can tell the two apart.
	 */
	public static final int PROLOGUE_JAVAACTIONSET				=4;
	public static final int EPILOGUE_JAVAACTIONSET				=5;
	/**
	 * The role set is code 6. It appears before the two timer sets, which take the last two codes.
	 */
	public static final int ROLE_JAVAACTIONSET					=6;
	/**
	 * Process timers and activity timers have separate codes, 7 and 8. A caller that handles "any
	 * timer" has to test for both values.
	 */
	public static final int PROCESS_TIMER_JAVAACTIONSET			=7;
	/**
	 * This is the highest code in use. Any check written against the range 1 to 8 must change if a
	 * further kind is added with code 9.
	 */
	public static final int ACTIVITY_TIMER_JAVAACTIONSET		=8;
	
	/**
	 * Constant defined for server enactment context's unique key value.
	 */
	public final static String SERVER_ENACTMENT_CONTEXT = "sec";

	/**
	 * Method to get the name of the actor of this process.
	 * @return String object representing the name of the actor of this process.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String getActor( ) throws Exception;

   /**
    * Method to get the name of the actor of the specified activity.
    * @param activity the GUID of the activity for which the actor is requested or null
	*        for the current activity.
    * @return String object representing the name of the actor of the given activity or 
	*         if <code>activity</code> is null, of the current activity.
    * @throws Exception when underlying state of the process or the session are invalid.
	* @throws IllegalArgumentException when the given activity cannot be found in the 
	*         current process model or if the method is called for a not yet started activity.
    */
   public String getActivityActor( String activity) throws Exception;

	/**
	 * Method to resolve the given relation for the specified actor. Resolution can be done with multiple
	 * levels of the relation. Example : The actor "a123456" has a "worksIn" relationship to the org.unit "12345". Then the org.unit has
	 * an "issuedBy" relationship with the user "b765432". (Levels => 2 and relationship => worksin+issuedBy means :
	 * Resolve the relation "worksIn" for the actor and then "issuedBy" for the "worksIn" users).
	 * @param entity The entity for which the relation needs to be resolved. Entity can be null if we want to resolve the relation
	 * for the current actor.
	 * @param relationExpression A valid String representing the relational expression. A proper relational expression contains a
	 * valid relation name (with a type of "{" and "}"). For certain type of relations, an entity name is also provided. For example, {worksin+agents@23456} means
	 * Resolve the relation "worksin" on the org.unit "23456" and then resolve the relation "agents" for the results.
	 * @return The resolved entity names for the relational expression.
	 * @throws Exception Exception if the relational expression has a certain pattern and the result is not matched.
	 * Example : If the relational expression is "worksIn+reports" means resolve the first relation and
	 * then pass the relation to the external resolver for the next level of relations. If the next level of relation is not a part of
	 * external resolver, throw an exception. Also when a relation is a single entity and another relation is concatenated ( For e.g. reports+agent@21345),
	 * then throw an exception.
	 */
	public String[] resolveRelationship( String entity, String relationExpression ) throws Exception;

	/**
	 * Method to get the GUID internal number for the process. Each process in the Process Tree has a unique integer
	 * as identifier. 
	 * @return long value identifying the process GUID internal number.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public long getCurrentProcessId( ) throws Exception;

	/**
	 * @return current process name as String identifers.
	 */
	public String getProcessName( );

	/**
	 * @return the name of the process definition that defines the current process instance.
	 */
	public String getProcessDefinitionName() throws Exception;

	/**
	 * Retrieves the process title.
	 * @return the title of the current process as String representation.
	 */
	public String getProcessTitle( );

	/**
	 * Retrieves the process description.
	 * @return the process description as String representation.
	 */
	public String getProcessDescription( );

	/**
	 * Returns the priority of the current process as integer. Priority is represented by values 0-100. The highest number
	 * represents the highest priority.
	 * @return Returns the priority of the current process.
	 */
	public int getProcessPriority( );

	/**
	 * Get the owner(s) of the process as String. The owner of the process is always the user, who has
	 * started the process.
	 * @return the String array of user names representing the owner(s) of the process.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String[] getProcessOwners( ) throws Exception;

	/**
	 * Sets the process name.
	 * @param name The process name as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void setProcessName( final String name ) throws Exception;

	/**
	 * Sets the title of the process.
	 * @param title The title to set as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void setProcessTitle( final String title ) throws Exception;

	/**
	 * Sets the description of the process.
	 * @param description The description to set as String object.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void setProcessDescription( final String description ) throws Exception;

	/**
	 * Sets the priority of the process. Priority can be of values 1 to 100. The highest number
	 * represents the highest priority.
	 * @param priority to set for the current process.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void setProcessPriority( final int priority ) throws Exception;

	/**
	 * Sets the new owner(s) of the process. 
	 * @param owners Array of String objects containing the names owners of the process.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void setProcessOwners( final String[] owners ) throws Exception;

	/**
	 * Sets the new process ownership for the current process.
	 * All activities which are assigned to the old owner(s) will be reassigned to the new owners.
	 * @param owners The values for the new process owners.
	 * @throws Exception when there is a issue with the existing process or there are no assignees.
	 */
	public void setOwners( final String[] owners ) throws Exception;

	/**
	 * Calling this method returns the value of the various types of variables contained by the process. 
	 * Actually, variable names can identify variables named both "Process Attributes" or "Attachments" at design
	 * time. However, their differences, if any, are completely hidden to the end user.
	 * @param variable The variable name as String object.
	 * @return Value of the given variable as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String getProcessAttribute( final String variable ) throws Exception;
	
	/**
	 * Calling this method returns the value of the various types of variables contained by the process. 
	 * Actually, variable names can identify variables named both "Process Attributes" or "Attachments" at design
	 * time. However, their differences, if any, are completely hidden to the end user.
	 * @param identifier The variable identifier as String object.
	 * @return Value of the given variable as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String getProcessAttributeByIdentifier( final String identifier ) throws Exception;

	/**
	 * Calling this method returns the string type of the various types of variables contained by the process. 
	 * Actually, variable names can identify variables named "Process Attributes" at design
	 * time. However, their differences, if any, are completely hidden to the end user.
	 * @param variable The variable name as String object.
	 * @return string type of the given variable as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String getProcessAttributeStringType( final String variable ) throws Exception;
	
	/**
	 * Calling this method returns the identifier of the resolved developer level type and the deployed bundle 
	 * of the process attribute. 
	 * @param variable The variable name as String object.
	 * @return type identifier of the given process attribute as int value.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 * @see IProcessVariable#getType()
	 * @see IProcessAttribute#getTypeAssistance()
	 */
	public int getProcessAttributeType( final String variable ) throws Exception;
		
	/**
	 * This method can be used to set attachments and process attributes.
	 * @param variable The variable name of the variable to set as String object.
	 * @param value The value to set as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void setProcessAttribute( final String variable, final String value ) throws Exception;
	
	/**
	 * This method can be used to set attachments and process attributes.
	 * @param identifier The variable identifier of the variable to set as String object.
	 * @param value The value to set as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void setProcessAttributeByIdentifier( final String identifier, final String value ) throws Exception;

	/**
	 * Method to get names of all attributes present in the process.
	 * @return All names of all attributes in the process. Also, it contains String type attachments 
	 * (it means the attachments which are not enabled for ProcessAppliance) and call complex attachments.
	 * It does not contain complex typed process attributes and ProcesAppliance enabled process attachments.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String[] getAllAttributeNames() throws Exception;

	/**
	 * Method to get the initiator i.e the person who started the process.
	 * @return String object representing the initiator of the process.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String getProcessInitiator( ) throws Exception;

	/**
	 * Calling this method returns the value of the various types of variables contained by the process. 
	 * Actually, variable names can identify variables named both "Process Attributes" or "Attachments" at design
	 * time. However, their differences, if any, are completely hidden to the end user.
	 * @param variable The variable name as String object.
	 * @return Value of the given variable.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String getAttachment( final String variable ) throws Exception;

	/**
	 * Method to get names of all attachments present in the process.
	 * @return A Stirng array contains the names of the attachments within the process.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String[] getAllAttachmentNames( ) throws Exception;
	
	/**
	 * Method to add a new name-value pair at the process level. If the name already exists, it is simply overridden and the
	 * older value is replaced by the latest value.
	 * @param variable The variable name of the variable to set.
	 * @param value The value to set.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void addAttachment( final String variable, final String value ) throws Exception;

	/**
	 * Method to delete the given name from the process level. If the name does not exist, it is simply ignored.
	 * @param variable The variable name of the variable to delete.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void deleteAttachment( final String variable ) throws Exception;

	/**
	 * Method to get all the members available for the given group name. If the group name exists and it contains members (users / groups as
	 * it is a recursive call), they will be returned as a String array of values.
	 * @param group The group name as String object.
	 * @return String array representing the members of the specified group.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String[] getGroupMembers( final String group ) throws Exception;

	/**
	 * Gets the current activity GUID internal number.
	 * @return long value containing the GUID internal number representing the activity identifier.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public long getCurrentActivityId( ) throws Exception;
	
	/**
	 * Gets the assignees of the current scoring activity.
	 * In order to support process performers, the method returns the activity assignees when the current activity is an activity not in scoring and the
	 * corresponding process performers when the current activity is an activity in scoring.
	 * 
	 * @return the list of the activity assignees
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String[] getActivityAssignees( ) throws Exception;
	
	/**
	 * Sets the assignees of the current scoring activity.
	 * In order to support process performers, the method sets the activity assignees when the current activity is an activity not in scoring and the
	 * corresponding process performers when the current activity is an activity in scoring.
	 * The method can be used for activities in scoring after their launch during the execution of the process. However, it should be used with care. The UI must be aware of the change.
	 * 
	 * @param assignees list of assignees to be set
	 * @throws Exception when underlying state of the process or the session are invalid.
	 * @see com.belnonex.iflow.server.iflow4j.ServerEnactmentContextPD#getProcessPerformers()
	 * @see com.belnonex.iflow.server.iflow4j.ServerEnactmentContextPD#setProcessPerformers()
	 * @see com.belnonex.iflow.server.iflow4j.ServerEnactmentContextPD#getAssignees()
	 * @see com.belnonex.iflow.server.iflow4j.ServerEnactmentContextPD#setAssignees()
	 */
	public void setActivityAssignees( final String[] assignees ) throws Exception;

	/**
	 * Gets the assigned process activity name to the current activity.
	 * @return String object containing the activity name.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String getActivityName( ) throws Exception;

	/**
	 * Gets the process name as String object.
	 * @return the process name as String representation.
	 * @throws Exception if underlying session or server process information is invalid.
	 */
	public String getProcessDefinitionId( ) throws Exception;

	/**
	 * Gets the application identifier from the current process path.
	 * @return The current server application identifier as String object.
	 * @throws Exception when the underlying state of the process or the session is invalid.
	 */
	public String getApplicationId( ) throws Exception;

	/**
	 * Gets the possible next activities.
	 * @return An array of the possible next activities.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String[] getChoices( ) throws Exception;

	/**
	 * Splits the given string into an array of values.
	 * @param value the String to split.
	 * @return the values contained in the given String.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String[] splitString( final String value ) throws Exception;

	/**
	 * Joins the given values into a single String.
	 * @param values the values to join.
	 * @return the joined String.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public String joinString( final String[] values ) throws Exception;

	/**
	 * Sort of RPC method running user defined script by the given Script Runner. RPC forward cannot do that
	 * , because user process doesn't place client jar in it's CLASSPATH.
	 * @param script the user script code fragment.
	 * @param param String constant, which will be forwarded to the user script to the Context variable
	 * with a name <code>param</code>.
	 * @return String to be returned to RPC initiator, in same way as Context is forwarded.
	 * @throws Exception  when underlying state of the process or the session are invalid.
	 */
	public String evaluateScript( final String script, final String param ) throws Exception;

	/**
	 * Makes the give choice the only choice from the current activity and forwards the process.
	 * @param activityDefId Current Activity ID.
	 * @param nextActivityDefId The next activity Id.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void makeChoiceAction( final long activityDefId, final String nextActivityDefId ) throws Exception;

	/**
	 * The method does not support the concept of process performer. To cancel the current activity and start a new activity
	 * is a valid solution.
	 * 
	 * escalate( activityDefId ) escalate the current activity, making the new assignees set to activity identified by
	 * the passed GUID. The process engine does not define the way the list of assignees in the activity is selected. This is
	 * the fault of the process designer.
	 * 
	 * @param activityName The next activity name.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void escalateActivity( final String activityName ) throws Exception;
	
	/**
	 * Sends a simple text e-mail to the given address.
	 * @param to Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail recipient(s) as String object.
	 * The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param cc Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail copy recipient(s) as String object.
	 * Can be null if no copy needs to be sent. The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param bcc Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail blind copy recipient(s) as String object.
	 * Can be null if no copy needs to be sent. The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param from Sender distinguished name as String object. Must have an e-mail address in the directory.
	 * If null, the current user entry is used instead.
	 * @param subject The subject of the e-mail as String representation.
	 * @param plainMessage The message body of the e-mail as String representation.
	 * @param mimeType The MIME type as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void sendEmailwithMimeType( final String to, final String cc, final String bcc, final String from,
									   final String subject, final String plainMessage , final String mimeType) throws Exception;

	/**
	 * Sends a simple text e-mail to the given address.
	 * @param to Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail recipient(s) as String object.
	 * The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param cc Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail copy recipient(s) as String object.
	 * Can be null if no copy needs to be sent. The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param bcc Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail blind copy recipient(s) as String object.
	 * Can be null if no copy needs to be sent. The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param from Sender distinguished name as String object. Must have an e-mail address in the directory.
	 * If null, the current user entry is used instead.
	 * @param subject The subject of the e-mail as String representation.
	 * @param message The message body of the e-mail as String representation.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void sendEmail( final String to, final String cc, final String bcc, final String from,
						   final String subject, final String message ) throws Exception;

	/**
	 * Sends a simple text e-mail to the given address.
	 * @param to Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail recipient(s) as String object.
	 * The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param cc Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail copy recipient(s) as String object.
	 * Can be null if no copy needs to be sent. The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param bcc Comma separated e-mail address(es) and / or distinguished name(s) of the e-mail blind copy recipient(s) as String object.
	 * Can be null if no copy needs to be sent. The e-mails will be sent only to users having an e-mail address in the directory.
	 * @param from Sender distinguished name as String object. Must have an e-mail address in the directory.
	 * If null, the current user entry is used instead.
	 * @param subject The subject of the e-mail as String representation.
	 * @param message The message body of the e-mail as String representation.
	 * @param attachmentName String name of the file to attach.
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void sendEmail( final String to, final String cc, final String bcc, final String from,
						   final String subject, final String message, final String attachmentName ) throws Exception;

	/**
	 * Sends a simple text e-mail to the given address.
	 * @param message a structure containing all information that is required to send the e-mail
	 * @throws Exception when underlying state of the process or the session are invalid.
	 */
	public void sendEmail( final EmailMessageStruct message ) throws Exception;

	/**
	 * Gets the value of a sub-Element of the XML knot contained by the process.
	 * @param processAttributeName Attribute name as String object.
	 * @param xmlPath Element name as String object.
	 * @return Value of the given element as String object.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public String getProcessXMLAttributeElementValue( final String processAttributeName, final String xmlPath )
	throws ModelException;

	/**
	 * Gets the sub-structure by the given path and the process instance attribute name.
	 * @param processAttributeName  process attribute name as String object.
	 * @param xmlPath XML path as String object.
	 * @return XML node of the given path and the process instance attribute name.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public Node getProcessXMLAttributeSubstructure( String processAttributeName, String xmlPath )
	throws ModelException;


	/**
	 * Returns the reference to the process XML attribute identified by the name.
	 *  
	 * The method is used to allow a combination of methods
	 * (add/delete/get/set...XMLAttributeSubstructures)
	 * which work on the same process XML attribute upon a method call
	 * without serializing the XML each time, which results in better performance.
	 * 
	 * @param attributeName ID of the process XML attribute
	 * @return reference to the process XML attribute
	 * @throws ModelException The exception may be thrown if serialization of the XML fails
	 */
	public Document getProcessXMLAttributeDocumentInternal( String attributeName )
	throws ModelException;
    
	/**
	 * Return a copy of the process XML attribute identified by the name.
	 * 
	 * The method is used to retrieve a copy of a process XML attribute.
	 * Modifications in the copy (the document) do not mark the process model (internal to the engine) as dirty
	 * and therefore don't cause an activity to store the XML document to the process model.
	 * Thus, the modified XML document must explicitly be written back storing it in the process model.
	 * 
	 * @param attributeName ID of the process XML attribute
	 * @return The DOM document of a copy of the process XML attribute
	 * @throws ModelException The exception may be thrown if serialization of the XML fails
	 */
	public Document getProcessXMLAttributeDocument( String attributeName ) 
	throws ModelException;

	/**
	 * Gets the sub-structure by the given path and the process instance attribute identifier.
	 * @param attributeIdentifier process instance ProcessVariable Identifier as String object.
	 * @param xmlPath XML path as String object.
	 * @return XML Element node of the given path and the process instance ProcessVariable of the given type.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public Node getProcessXMLAttributeSubstructureByIdentifier( String attributeIdentifier, String xmlPath )
	throws ModelException;

	/**
	 * Return a copy of the process XML attribute identified by the identifier.
	 * The method is used to retrieve a copy of a process XML attribute.
	 * Modifications in the copy (the document) do not mark the process model (internal to the engine) as dirty
	 * and therefore don't cause an activity to store the XML document to the process model.
	 * Thus, the modified XML document must explicitly be written back storing it in the process model.
	 * @param attributeIdentifier ProcessVariable identifier of the process instance XML attribute
	 * @return The DOM document of a copy of the process XML attribute
	 * @throws ModelException The exception may be thrown if serialization of the XML fails
	 */
	public Document getProcessXMLAttributeDocumentByIdentifier( String attributeIdentifier )
	throws ModelException;

	/**
	 * Sets the XML Document object to the process instance attribute.
	 * @param xmlAttributeName process XML attribute name  as String object.
	 * @param domDocument XML Document object to set as process XML attribute.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public void setProcessXMLAttribute( String xmlAttributeName, Document domDocument )
	throws ModelException;

	/**
	 * Sets the given value to the process instance Element Node by the given XML path.
	 * @param xmlAttributeName process XML attribute name as String object.
	 * @param xmlPath XML path as String object.
	 * @param elementNode XML Element node to set.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public void setProcessXMLAttributeSubstructure( String xmlAttributeName, String xmlPath, Node elementNode )
	throws ModelException;

	/**
	 * Sets the given value to the process instance Element Node by the given XML path.
	 * @param xmlAttributeName process XML attribute name as String object.
	 * @param xmlPath XML path as String object.
	 * @param value String value to set.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public void setProcessXMLAttributeSubstructure( String xmlAttributeName, String xmlPath, String value )
	throws ModelException;

	/**
	 * Sets the given value to the process instance Element Node in the given XML path.
	 * @param xmlAttributeName process XML attribute name as String object.
	 * @param xmlPath XML path as String object.
	 * @param value String value of the element to set.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public void setProcessXMLAttributeElementValue( String xmlAttributeName, String xmlPath, String value )
	throws ModelException;

	/**
	 * Sets the XML Document object to the process instance ProcessVariable Identifier.
	 * @param attributeIdentifier ProcessVariable identifier as String object.
	 * @param domDocument XML Document object to set as process XML attribute.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public void setProcessXMLAttributeByIdentifier( String attributeIdentifier, Document domDocument )
	throws ModelException;

	/**
	 * Sets the given value to the process instance ProcessVariable Element Node with the given ProcessVariable identifier.
	 * The given path should contain the ProcessVariable name as first element of the path. 
	 * @param attributeIdentifier ProcessVariable Identifier as String object.
	 * @param xmlPath XML path as String object.
	 * @param elementNode XML Element node to set.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public void setProcessXMLAttributeSubstructureByIdentifier( String attributeIdentifier, String xmlPath,
																Node elementNode )
	throws ModelException;

	/**
	 * Sets the given value to the process instance ProcessVariable Element Node with the given ProcessVariable identifier.
	 * The given path should contain the ProcessVariable name as first element of the path. 
	 * @param attributeIdentifier ProcessVariable Identifier as String object.
	 * @param xmlPath XML path as String object.
	 * @param value String value to set.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public void setProcessXMLAttributeSubstructureByIdentifier( String attributeIdentifier, String xmlPath,
																String value )
	throws ModelException;

	/**
	 * Sets the given value to the process instance ProcessVariable Element Node in the given XML path.
	 * @param attributeIdentifier ProcessVariable Identifier as String object.
	 * @param xmlPath XML path as String object.
	 * @param value String value of the element to set.
	 * @throws ModelException when underlying state of the process or the session are invalid.
	 */
	public void setProcessXMLAttributeElementValueByIdentifier( String attributeIdentifier, String xmlPath,String value )
	throws ModelException;


	/**
	 * The method checks the parsable attribute value for XML well-formedness and schema validity.
	 * An exception is thrown if the parsable attribute value is not well-formed and valid.
	 * 
	 * @param attributeName Name of the parsable attribute to check
	 * @throws ModelException already parsed when parsing the XML content. A parse position and a SAX exception is provided which may be helpful to find a reason.
	 */
	public void validateProcessXMLAttributeValue( String attributeName )
	throws ModelException;

	
	/**
	 * The method checks the parsable attribute value for XML well-formedness and schema validity.
	 * An exception is thrown if the parsable attribute value is not well-formed and valid.
	 * 
	 * @param attributeIdentifier Identifier of the parsable attribute to check
	 * @throws ModelException already parsed when parsing the XML content. A parse position and a SAX exception is provided which may be helpful to find a reason.
	 */
	public void validateProcessXMLAttributeValueByIdentifier( String attributeIdentifier )
	throws ModelException;

	/**
	 * Adds a new empty sub-structure by the given path to the process instance attribute at the end of the current parent.
	 * @param attributeName process instance attribute name as String object.
	 * @param path XML path as String object.
	 * @param tenantName tenant name as String object.
	 * @throws ModelException  when underlying state of the process or the session are invalid.
	 */
	public void addProcessXMLAttributeSubstructure( String attributeName, String path, String tenantName )
	throws ModelException;

	/**
	 * Adds a new filled sub-structure by the given path to the process instance attribute at the end of the current parent.
	 * @param attributeName process instance attribute name as String object.
	 * @param path XML path as String object.
	 * @param elementNode XML Element node to add as child to parent node that is specified by the path value.
	 * @throws ModelException  when underlying state of the process or the session are invalid.
	 */
	public void addProcessXMLAttributeSubstructure( String attributeName, String path, Node elementNode )
	throws ModelException;
	
	/**
	 * Adds a new empty sub-structure by the given path to the process instance with the attribute identifier at the end of the current parent.
	 * @param attributeIdentifier process instance ProcessVariable identifier as String object.
	 * @param path XML path as String object.
	 * @param tenantName tenant name as String object.
	 * @throws ModelException  when underlying state of the process or the session are invalid.
	 */
	public void addProcessXMLAttributeSubstructureByIdentifier( String attributeIdentifier, String path, String tenantName )
	throws ModelException;
	
	/**
	 * Adds a new filled sub-structure by the given path to the process instance with the attribute identifier at the end of the current parent.
	 * @param attributeIdentifier process instance ProcessVariable identifier as String object.
	 * @param path XML path as String object.
	 * @param elementNode XML Node object to add as child to parent node that is specified by the path value.
	 * @throws ModelException  when underlying state of the process or the session are invalid.
	 */
	public void addProcessXMLAttributeSubstructureByIdentifier( String attributeIdentifier, String path, Node elementNode )
	throws ModelException;

	/**
	 * Deletes the element by the given path from the process instance attribute.
	 * @param processAttributeName  process attribute name as String object.
	 * @param path XML path as String object.
	 * @throws ModelException  when underlying state of the process or the session are invalid.
	 */
	public void deleteProcessXMLAttributeSubStructure( String processAttributeName, String path )
	throws ModelException;

	/**
	 * Deletes the element by the given path from the process instance with the attribute identifier.
	 * @param attributeIdentifier  identifier of process ProcessVariable as String object.
	 * @param path XML path as String object.
	 * @throws ModelException  when underlying state of the process or the session are invalid.
	 */
	public void deleteProcessXMLAttributeSubStructureByIdentifier( String attributeIdentifier, String path )
	throws ModelException;
	
	/**
	 * Returns the file object for the requested resource. This is implemented to retrieve bundle resources for the active process path.
	 * @param resourceName the name of the resource to access.
	 * @return the file instance for the bundle resource.
	 * For example, the custom styling file "forms.css" is returned as a file object for "forms.css" in the resource path of the bundle.
	 * @throws Exception if no resource is found or the method is called for a not installed bundle.
	 */
	public File getApplicationResource( String resourceName ) throws Exception;

	
	/**
	 * Returns the last exception if there was any, which occured during the last engine call.
	 * When the call of a method of the server enactment context is forwarded to a javaaction,
	 * then exceptions are not thrown up to a level of the javaaction where the caller can catch
	 * the exception since the call has been performed via RMI.
	 * If an exception was thrown during executing the call by the javaaction, then the exception
	 * is wrapped and can be retrieved by using this method.
	 */
	public Exception getLastException();
	
	/**
	 * @return An XML document containing all the extended attributes (including the associations) from the process.
	 */
	public Document getActivityExtendedAttributes( ) throws Exception;
	
	/**
	 * @return Returns the archived process definition extended attributes (including the associations) from the process the instance was created for.
	 */
	public Document getProcessDefinitionExtendedAttributes( ) throws Exception;
	
	/**
	 * Sets the priority of the activity. Priority can be of values 1 to 100. The highest number represents the highest priority.
	 * @param priority the priority for the current activity
	 * @throws Exception if problems with the activity occur
	 */
	public void setActivityPriority( int priority ) throws Exception;
	
	/**
	 * Returns the priority of the activity. Priority can be of values 1 to 100. The highest number represents the highest priority.
	 * @return priority of the current activity
	 * @throws Exception if problems with the activity occur
	 */
	public int getActivityPriority( ) throws Exception;
	
	/**
	 * Retrieves the application variable value of an application.
	 * @param variableName the name of the application variable
	 * @return the value of the application variable
	 * @throws Exception when the application variable is not found or the value is invalid.
	 */
	public String getApplicationVariable( String variableName ) throws Exception;
	
	/**
	 * Returns the current iterator index of the current activity.
	 * This method can be called to handle iterators. In the context of an activity that is iterated using an iterator in design time
	 * the method returns the current iterator value.
	 * The method returns an index value:
	 *  position: 0-based position in the iteration
	 *  numbers: container = 0, inner = 1, outer = 2, oouter = 3...
	 * @return the current iterator value
	 * @throws Exception if problems with engine occur
	 */
	public int getActivityIteratorIndex( ) throws Exception;
		
	/**
	 * @return the GUID of the tenant the current process was started for, if a tenant was specified. 
	 * @throws Exception if problems with engine occur
	 */
	public String getTenantName( ) throws Exception;
	
	/**
	 * @return the description of the current activity. If the description is not set it is <code>null</code>.
	 * @throws Exception if problems with engine occur
	 */
	public String getActivityDescription( ) throws Exception;

	/**
	 * Used from within an activity at design time to break any iterative loops which might be running through this activity.
	 * @throws Exception if problems with engine occur
	 */
	public void setBreakLoop( ) throws Exception;
	
	/**
	 * Used from within an activity at design time to continue any iterative loops which might be
	 * running through this activity.
	 * @throws Exception if problems with engine occur
	 */
	public void setContinueLoop( ) throws Exception;
	
	/**
	 * Returns an enumeration of events in the history of the current process that match the specified types. Each 
	 * event is stored as a 'com.belnonex.iflow.model.util.IflowStringStructure'. The name of each structure is 
	 * the user who initiated the event, and the value is the description of the event.
	 * @param  types 	Array of <code>ProcessHistoryDefinition.ET_*</code>.
	 *       			Only types included in this array are returned.
	 * @return An enumeration of com.belnonex.iflow.model.util.IflowStringStructure.
	 * @throws Exception if problems with engine occur
	 */
	public IflowEnumeration getProcessHistory( int[] types ) throws Exception;
	
	/**
	 * Returns an enumeration of events in the history of the current activity that match the specified types. Each 
	 * event is stored as a 'com.belnonex.iflow.model.util.IflowStringStructure'. The name of each structure is 
	 * the user who initiated the event, and the value is the description of the event.
	 * @param  types 	Array of <code>ProcessHistoryDefinition.ET_*</code>.
	 *       			Only types included in this array are returned.
	 * @return An enumeration of com.belnonex.iflow.model.util.IflowStringStructure.
	 * @throws Exception if problems with engine occur
	 */
	public IflowEnumeration getActivityHistory( int[] types ) throws Exception;
   
    /**
	 * Methods to get an external process attribute value. The external process attribute is e.g. displayed in AWF Legacy notes.net forms as 
	 * an input field or as multi value input field.
	 * If the value cannot be found and a default value has been defined in the external process attribute definition, 
	 * this value will be returned. Hence, checking for null to see if a value has been found will not work properly 
	 * when a default value for the attribute has been defined. Null will be only returned in the following cases:
	 * - The attribute cannot be found
	 * - The attribute name is not referencing an external process attribute   
	 * 
	 * @param  processAttributeName The name of the process attribute to get
	 * @return the value of the external process attribute <code>displayedValue</code>  
	 * @throws Exception if problems with engine occur
	 */
	public String getExternalizedProcessAttribute(String processAttributeName) throws Exception;
	

	/**
	 * Methods to get an external process attribute value. The external process attribute is e.g. displayed in AWF Legacy notes.net forms as 
	 * an input field or as multi value input field.
	 * By using the option 'usePath' it is possible to deal with complex data types like files or user defined objects.
	 * If the value cannot be found and a default value has been defined in the external process attribute definition, 
	 * this value will be returned. Hence, checking for null to see if a value has been found will not work properly 
	 * when a default value for the attribute has been defined. Omitting the return will be only in the following cases:
	 * - The attribute cannot be found
	 * - The attribute name is not referencing an external process attribute   
	 * 
	 * @param  processAttributeName The name of the process attribute to get. This parameter can be set to null to retrieve all the externalized process attributes.
	 * @param  path The path to the attribute; it is used with the 'usePath' option;
	 * Note: If there are more then one external process attributes related to the requested internal process attribute (of type complex with more then one complex data type) 
	 * the process application designer has to set the 'priority' of the external process attribute. Otherwise, the returned value of the requested attribute is not predictable.
	 * @throws Exception if problems with engine occur
	 */
	public void getExternalizedProcessAttribute(String processAttributeName, Node path) throws Exception;

	/**
	  * The method removes the given assignees from the assignee list 
	  * of the current activity. The method does not accept the elimination of process performers.
	  * The way in which the activity is carried out depends on the activity type on which the method is called.
	  * <ul>
	  * <li>In the case of scoring activities: depends on the synchronous or asynchronous mode of the activity.</li>
	  * <li>In all other cases: The activity is aborted and replaced by new activity items if the assignee list is not empty.</li>
	  * </ul>
	  * The time of the execution also depends on the activity type.
	  * <ul>
	  * <li>In the case of scoring activities: depends on the synchronous or asynchronous mode of the activity.</li>
	  * <li>In all other cases: The method is executed instantaneously</li>
	  * </ul>
	  * <p>There is no propagation of the effects of the method call within the process execution. The expert at process modelling shall therefore ensure that any effects on the iFlow 
	  * agents resulting from the method call, are considered during edit time in an appropriate way. This can be ensured for example by:
	  * <ul>
	  * <li>Loop in iFlow Activity.</li>
	  * <li>Establishing of appropriate constraints for asynchronous scoring (cf below for further details).</li>
	  * <li>Implicitly or explicitly agreeing with the executor of the method call in the case of mutually exclusive access to iFlow agents.</li>
	  * </ul>
	  * @param users to eliminate.
	  * @throws Exception if the underlying process or session is not valid.
	  */
	public void eliminateUsersFromActivityAssignees( final String[] users ) throws Exception;
	
	/**
	  * The method selects randomly one of the assignees in the assignee list 
	  * of the current activity and removes the rest from the list. The method does not accept 
	  * the elimination of process performers.
	  * The way in which the activity is carried out depends on the activity type on which the method is called.
	  * <ul>
	  * <li>In the case of scoring activities: depends on the synchronous or asynchronous mode of the activity.</li>
	  * <li>In all other cases: The activity is aborted and replaced by a new activity item if the assignee list is not empty.</li>
	  * </ul>
	  * The time of the execution also depends on the activity type.
	  * <ul>
	  * <li>In the case of scoring activities: depends on the synchronous or asynchronous mode of the activity.</li>
	  * <li>In all other cases: The method is executed instantaneously</li>
	  * </ul>
	  * <p>There is no propagation of the effects of the method call within the process execution. The expert at process modelling shall therefore ensure that any effects on the iFlow agents 
	  * resulting from the method call, are considered during edit time in an appropriate way. This can be ensured for example by:
	  * <ul>
	  * <li>Loop in iFlow Activity.</li>
	  * <li>Establishing of appropriate constraints for asynchronous scoring (cf below for further details).</li>
	  * <li>Implicitly or explicitly agreeing with the executor of the method call in the case of mutually exclusive access to iFlow agents.</li>
	  * </ul>
	  * 
	  * @throws Exception if the underlying process or session is not valid.
	  */
	public void selectRandomAssignee() throws Exception;
}
