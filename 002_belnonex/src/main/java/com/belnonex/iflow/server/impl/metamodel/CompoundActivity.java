/*
 * Checks the children of one compound activity within a process definition, on top of the checks
 * the parent type already makes. It counts children whose parent id is compActDefId with activity
 * type id 0 and with type id 1, collecting the labels of the latter. It then checks the arrows
 * whose source is the compound activity against those labels. Every broken rule adds a
 * ValidationResultImpl carrying a ModelException code, and all messages are returned together.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;

import java.util.ArrayList;
import java.util.List;

public class CompoundActivity
extends ActivityType
{
    public CompoundActivity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) 
    {
        super(name,type,description, hasWorkItem, hasBodyScript,  hasEpilogScript);
    }
    
    public List validateDefinition(ProcessDefinitionStruct procDefStruct,long compActDefId)
    {
        List validationMessages = new ArrayList();
        
        validationMessages.addAll( super.validateDefinition( procDefStruct , compActDefId ) );
                
        int count=procDefStruct.activityDefinitions.length;
        int i=0;
        // Holds the labels of type-1 children, one per child, so two children with the same label
        // appear twice.
        List exitNodeList=new ArrayList();
        int childStartCount=0;
        int childExitCount=0;
        int arrowCount=0;
        while (i < count)
        {
            
            // Children of other parents and other type ids are skipped, and because both branches
            // test the same parent a child is counted at most once.
            if ((procDefStruct.activityDefinitions[i].parentActDefId == compActDefId) && 
                    (procDefStruct.activityDefinitions[i].activityTypeId == 0L)) 
            {                
                childStartCount++;
            }
            else if ((procDefStruct.activityDefinitions[i].parentActDefId == compActDefId) && 
                    (procDefStruct.activityDefinitions[i].activityTypeId == 1L))
            {
                exitNodeList.add(procDefStruct.activityDefinitions[i].label);
                childExitCount++;
            }
            i++;
        }
        
        // should have one and only one start activity inside a compound activity
        if (childStartCount!=1)
        {
            // Reached both with no type-0 child and with several, for example counts of 0 or 2.
            Translatable problem = new ModelException( 30703 );
            ValidationResult validationResult = new ValidationResultImpl(
                    "Plan : ID : " + procDefStruct.processDefinitionId, 1,problem);
            validationMessages.add(validationResult);
        }
        
        
        
        // at least one exit node should exist in the compound activity
        if (childExitCount==0)
        {
            Translatable problem = new ModelException( 30706 );
            ValidationResult validationResult = new ValidationResultImpl(
                    "Plan : ID : " + procDefStruct.processDefinitionId, 1,problem);
            validationMessages.add(validationResult);
            // Returns early: with no exit labels the arrow checks below are skipped, so codes
            // 30704 and 30707 are never added alongside 30706.
            return validationMessages;
        }

        i=0;
        // every arrow leaving the compound activity must be labelled with one of its exit nodes
        while (i < procDefStruct.arrowDefinitions.length)
        {
            if (procDefStruct.arrowDefinitions[i].srcActivityDefinitionId == compActDefId)
            {
                // Each leaving arrow whose label is not among the collected labels adds its own
                // 30704 message, so three unmatched arrows give three messages.
                if (exitNodeList.contains(procDefStruct.arrowDefinitions[i].label))
                {
                    arrowCount++;
                } else
                {
                    Translatable problem = new ModelException( 30704 );
                    ValidationResult validationResult = new ValidationResultImpl(
                            "Plan : ID : " + procDefStruct.processDefinitionId, 1,problem);
                    validationMessages.add(validationResult);                    
                }
            }
            
            i++;
        }
        // Compares the label count with the number of matching arrows. With labels ok and fail but
        // only one arrow labelled ok, 1 differs from 2 and 30707 is added.
        if (exitNodeList.size()!=arrowCount)
        {
            Translatable problem = new ModelException( 30707 );
            ValidationResult validationResult = new ValidationResultImpl(
                    "Plan : ID : " + procDefStruct.processDefinitionId, 1,problem);
            validationMessages.add(validationResult);
        }
        
        
        return validationMessages;
    }
}
