/*
 * Validates one arrow of a process definition against the activities it connects, collecting every
 * problem found rather than stopping at the first. validateDefinition finds the arrow by id and
 * checks its label. It then uses checkActivity to confirm that both endpoints exist and, only when
 * both do, checkParentActivityId to confirm they share a parent activity. Each problem becomes a
 * ValidationResult tagged with the arrow id and is added to one shared list, which is returned. An
 * id that matches no arrow yields an empty list.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrowType implements WFElement
{
    protected String  name;
    protected int     type;
    protected String  description;
    protected boolean isTimer;
    protected boolean hasViewerScript;
    protected boolean hasServerScript;

    public ArrowType(String name,
                     int  type,
                     String description,
                     boolean isTimer,
                     boolean hasViewerScript,
                     boolean hasServerScript)
    {
        this.name = name;
        this.type = type;
        this.description = description;
        this.isTimer = isTimer;
        this.hasViewerScript = hasViewerScript;
        this.hasServerScript = hasServerScript;
    }

    public List validateDefinition(ProcessDefinitionStruct procDefStruct, long arwDefId)
    {
        List validateMessages = new ArrayList();

        int count = procDefStruct.arrowDefinitions.length;
        boolean isSourceNode = false;
        boolean isTargetNode = false;

        for (int i=0; i < count; i++)
        {
            if(procDefStruct.arrowDefinitions[i].arrowDefinitionId == arwDefId)
            {
                 // A label that is empty after trimming, such as three spaces, is reported, but
                 // the endpoint checks below still run.
                 if(procDefStruct.arrowDefinitions[i].label.trim().length()== 0)
                 {
                    Translatable problem = new ModelException(23208);
                    ValidationResult validationResult = new ValidationResultImpl("Arrow : ID : "+arwDefId, 1, problem);
                    validateMessages.add(validationResult);
                 }
                // Both endpoints are checked separately, so a missing source and a missing target
                // each add their own message.
                isSourceNode = checkActivity(procDefStruct, procDefStruct.arrowDefinitions[i].srcActivityDefinitionId, validateMessages,arwDefId);
                isTargetNode = checkActivity(procDefStruct, procDefStruct.arrowDefinitions[i].targetActivityDefinitionId, validateMessages,arwDefId);
        		// The parent comparison needs both endpoints to exist, because a missing activity
        		// would leave its parent id at 0 and make the comparison misleading.
        		if (isSourceNode && isTargetNode && !checkParentActivityId(procDefStruct, procDefStruct.arrowDefinitions[i]))
        		{
        			Translatable problem = new ModelException(30705);
        			ValidationResult validationResult = new ValidationResultImpl("Arrow : ID : "+arwDefId, 1, problem);
		            validateMessages.add(validationResult);
        		}
                // Only the first arrow with this id is checked; any later arrow with the same id
                // is ignored.
                break;
            }
        }
        return validateMessages;
     }

	private boolean checkParentActivityId(ProcessDefinitionStruct procDefStruct, ArrowDefinitionStruct ads)
	{
		// Each parent id stays 0 if its activity is not found, and a duplicated activity id lets
		// the last match win. Example: parents 5 and 5 give true, while parents 5 and 7 give
		// false.
		long srcParentActDefId = 0;
		long desParentActDefId = 0;

		for (int j = 0; j <procDefStruct.activityDefinitions.length; j++)
		{
			if(procDefStruct.activityDefinitions[j].activityDefinitionId == ads.srcActivityDefinitionId )
			{
				srcParentActDefId = procDefStruct.activityDefinitions[j].parentActDefId;
			}
			if( procDefStruct.activityDefinitions[j].activityDefinitionId == ads.targetActivityDefinitionId)
			{
				desParentActDefId = procDefStruct.activityDefinitions[j].parentActDefId;
			}
		}
		if (srcParentActDefId == desParentActDefId)
		{
			return true;
		}
		return false;
	}

     private boolean checkActivity(ProcessDefinitionStruct procDefStruct, long activityDefinitionId, List validateMessages,long arrowDefId)
     {
        int  count = procDefStruct.activityDefinitions.length;
        boolean found = false;

        // The scan stops at the first activity whose id matches.
        for(int i=0; !found && i < count; i++)
        {
            if(procDefStruct.activityDefinitions[i].activityDefinitionId == activityDefinitionId)
            {
               found = true;
            }
        }
        if(!found)
        {
           Translatable problem = new ModelException(23219);
           // The missing activity id becomes parameter 0 of the message.
           problem.setParam(0, activityDefinitionId);
           ValidationResult validationResult = new ValidationResultImpl("Arrow : ID : "+arrowDefId, 1, problem);
           validateMessages.add(validationResult);
        }
        return found;
     }
}
