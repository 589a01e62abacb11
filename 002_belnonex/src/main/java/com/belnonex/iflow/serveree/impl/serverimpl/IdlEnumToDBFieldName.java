/*
 * Translates a numeric field code for a given workflow element type into the database column name
 * for that field, and maps element types onto database object types. Six static Hashtables, one
 * per element kind, are filled by loadEnumToFieldNameMappings the first time either public lookup
 * runs, guarded by a volatile flag and a class-level lock. getFieldName picks a table by the
 * element type's numeric value, turns the int into the matching field enum and looks it up; list
 * fields bypass the tables. Element types or field codes with no mapping end in a
 * ServerOperationFailed instead of a null result.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ListFieldValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemFieldsEnum;

import java.util.Hashtable;

public class IdlEnumToDBFieldName
{
	/**
	 * Keyed by field enum constants and valued by column name Strings; the raw Hashtable types
	 * mean every read needs a cast to String, and each table is replaced wholesale whenever
	 * loadEnumToFieldNameMappings runs.
	 */
	private static Hashtable processDefinitionMappings;
	private static Hashtable processInstanceMappings;
    private static Hashtable activityInstanceMappings;
    private static Hashtable workItemMappings;
    private static Hashtable archivedProcessDefinitionMappings;
    private static Hashtable archivedProcessInstanceMappings;
	
	/**
	 * Set to true only after all six tables are built, so a thread that reads true through this
	 * volatile flag also sees the filled tables.
	 */
	private static volatile boolean isCalled = false;
	private static final DebugLog dLog = new DebugLog("IdlEnumToDBFieldName");
	
	public static String getFieldName(TWFElementTypeEnum elementTypeEnum, int fieldEnum) throws ServerOperationFailed
	{
		// Double-checked locking: the unsynchronized test keeps later calls lock-free, and the
		// second test inside the lock stops two threads that both saw false from loading twice.
		if (!isCalled)
		{
			synchronized (IdlEnumToDBFieldName.class)
			{
				if (!isCalled)
				{
					loadEnumToFieldNameMappings();
					isCalled = true;
				}
			}
		}
		
		String name = null;
		// Each case converts fieldEnum through the matching enum's from_int before the lookup;
		// from_int returning null means the code is not in that enum, and an enum member missing
		// from the table makes get return null, so both reach the exception below. Example:
		// element type 3 with the WorkItemFieldsEnum code for WifState yields "state".
		switch (elementTypeEnum.value())
		{
			case 0 :
				if (ProcessDefinitionFieldsEnum.from_int(fieldEnum) != null)
					name = (String) processDefinitionMappings.get(ProcessDefinitionFieldsEnum.from_int(fieldEnum));
				break;
			case 1 :
				if (ProcessInstanceFieldsEnum.from_int(fieldEnum) != null)
					name = (String) processInstanceMappings.get(ProcessInstanceFieldsEnum.from_int(fieldEnum));
				break;
			case 2 :
				if (ActivityInstanceFieldsEnum.from_int(fieldEnum) != null)
					name = (String) activityInstanceMappings.get(ActivityInstanceFieldsEnum.from_int(fieldEnum));
				break;
			case 3 :
			        if (WorkItemFieldsEnum.from_int(fieldEnum) != null)
			            name = (String) workItemMappings.get(WorkItemFieldsEnum.from_int(fieldEnum));
			        break;
			case 7 :
				if (ArchivedProcessDefinitionFieldsEnum.from_int(fieldEnum) != null)
					name = (String) archivedProcessDefinitionMappings.get(ArchivedProcessDefinitionFieldsEnum.from_int(fieldEnum));
				break;
			case 8 :
				if (ArchivedProcessInstanceFieldsEnum.from_int(fieldEnum) != null)
					name = (String) archivedProcessInstanceMappings.get(ArchivedProcessInstanceFieldsEnum.from_int(fieldEnum));
				break;
			// List fields use no table: the name is the toString of the ListFieldValues entry for
			// the code, so this case does not depend on the loaded tables.
			case 9 :
			    if (ListFieldValues.getFromInt(fieldEnum) != null)
			        name = ListFieldValues.getFromInt(fieldEnum).toString();
			    break;
			// Element type values 4, 5 and 6, and any other value not listed, have no mapping and
			// reach the exception.
			default:
				name = null;
				break; 
		}
		
		// The error carries the rejected field code as parameter 0 and the element type's string
		// form as parameter 1, and is logged before being thrown to the caller.
		if (name == null)
		{
			ServerOperationFailed sof = new ServerOperationFailed(10042);
			sof.setParam(0, fieldEnum);
			sof.setParam(1, elementTypeEnum.toString());
			IdlEnumToDBFieldName.dLog.prnEx(sof, "getFieldName(): ");
			throw sof;
		}
		return name;
	}
	
	/**
	 * Public, so it can also be called directly; each call builds six new tables and assigns each
	 * one before filling it.
	 */
	public static void loadEnumToFieldNameMappings()
	{
		// ProcessDefinition fields enum mapped to process definition db field names
		IdlEnumToDBFieldName.processDefinitionMappings = new Hashtable();
		// Column names such as "state", "label", "title" and "description" repeat across tables,
		// so a returned name only identifies a column together with the element type that selected
		// its table.
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfId,"processDefinitionId");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.ProcessTypeId,"processTypeId");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfLabel,"label");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.InitScript,"initScript");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.CommitScript,"commitScript");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.ProcessOwnerScript,"processOwnerScript");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.Owner,"owner");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfTitle,"title");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfDescription,"description");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.TemplateIdentifier,"templateIdentifier");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfState,"state");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.MajorVersion,"majorVersion");
		IdlEnumToDBFieldName.processDefinitionMappings.put(ProcessDefinitionFieldsEnum.MinorVersion,"minorVersion");
		

		// ProcessInstances enum mapped to process instance db field names
		IdlEnumToDBFieldName.processInstanceMappings = new Hashtable();
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.PifId,"processInstanceId");	
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.ParentId,"parentId");	
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.PifState,"state");
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.Initiator,"initiator");
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.PifPriority,"priority");
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.PifCreatedTime,"createdTime");
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.PifLabel,"label");
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.PifTitle,"title");
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.PifDescription,"description");
		IdlEnumToDBFieldName.processInstanceMappings.put(ProcessInstanceFieldsEnum.PifAttachments,"attachments");
		
		// ActivityInstances enum mapped to activity instance db field names
		IdlEnumToDBFieldName.activityInstanceMappings = new Hashtable();
		IdlEnumToDBFieldName.activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifId,"activityInstanceId");	
		IdlEnumToDBFieldName.activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifProcessInstanceId,"processInstanceId");
		IdlEnumToDBFieldName.activityInstanceMappings.put(ActivityInstanceFieldsEnum.ActivityDefinitionId,"activityDefinitionId");
		IdlEnumToDBFieldName.activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifState,"state");
		IdlEnumToDBFieldName.activityInstanceMappings.put(ActivityInstanceFieldsEnum.PrivateData,"privateData");
		IdlEnumToDBFieldName.activityInstanceMappings.put(ActivityInstanceFieldsEnum.SubProcessInstanceId,"subProcessInstanceId");

        // Workitems enum mapped to workitem db field names
        IdlEnumToDBFieldName.workItemMappings = new Hashtable();
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.ActivityInstanceId,"activityInstanceId");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.Responsible,"responsible");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.WifState,"state");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.WifCreatedTime,"createdTime");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.WifPriority,"priority");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.WifLabel,"label");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.WifProcessInstanceId,"processInstanceId");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.WorkItemId,"workItemId");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.ProcessInstanceLabel,"processInstanceLabel");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.ProcessDefinitionLabel,"processDefinitionLabel");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.ProcessInstanceTitle,"processInstanceTitle");
        IdlEnumToDBFieldName.workItemMappings.put(WorkItemFieldsEnum.TemplateIdentifier,"templateIdentifier");
        
        // Archived process definition fields enum mapped to archived process definition db field names
		IdlEnumToDBFieldName.archivedProcessDefinitionMappings = new Hashtable();
		// Archived records use a plain "id" column rather than the element-specific identifier
		// names of the live tables.
		IdlEnumToDBFieldName.archivedProcessDefinitionMappings.put(ArchivedProcessDefinitionFieldsEnum.ApdfId,"id");
		IdlEnumToDBFieldName.archivedProcessDefinitionMappings.put(ArchivedProcessDefinitionFieldsEnum.ApdfLabel,"label");
		IdlEnumToDBFieldName.archivedProcessDefinitionMappings.put(ArchivedProcessDefinitionFieldsEnum.AppContainerId,"applicationContainerId");
		
		// Archived process instances enum mapped to archived process instance db field names
		IdlEnumToDBFieldName.archivedProcessInstanceMappings = new Hashtable();
		IdlEnumToDBFieldName.archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ApifId,"id");	
		IdlEnumToDBFieldName.archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ApifLabel,"label");
		IdlEnumToDBFieldName.archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ProcessDefinitionId,"processDefinitionId");
		IdlEnumToDBFieldName.archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.TimeCreated,"timeCreated");
		IdlEnumToDBFieldName.archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.TimeCompleted,"timeCompleted");	
		IdlEnumToDBFieldName.archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.AppContainerId,"applicationContainerId");
	}
	
	
	public static DbObjectTypeEnum getDBObjectTypeEnum(TWFElementTypeEnum twfElementTypeEnum) throws ServerOperationFailed
	{
		// Shares the one-time table load with getFieldName, using the same flag and lock.
		if (!isCalled)
        {
            synchronized (IdlEnumToDBFieldName.class)
            {
                if (!isCalled)
                {
                    loadEnumToFieldNameMappings();
                    isCalled = true;
                }
            }
        }
		
		// Case values line up with getFieldName: 0, 1, 2, 3, 7 and 8 map one-to-one onto
		// DbObjectTypeEnum constants, while 9, which getFieldName accepts for list fields, has no
		// object type here and, like any other value, throws code 10001.
		switch (twfElementTypeEnum.value())
		{
		case 2:
			return DbObjectTypeEnum.ActivityInstance;
		case 3:
			return DbObjectTypeEnum.WorkItem;
		case 0:
			return DbObjectTypeEnum.ProcessDefinition;
		case 1:
			return DbObjectTypeEnum.ProcessInstance;
        case 7:
            return DbObjectTypeEnum.ArchivedProcessDefinition;
        case 8:
            return DbObjectTypeEnum.ArchivedProcessInstance;
		default:	
			throw new ServerOperationFailed(10001);
		}	
	}
	
}
