/*
 * Records a choice made at an activity: the arrow taken, the target activity definition's name and
 * id, and a work time.
 */
package com.belnonex.ibpm.analytics.events;

public interface NodeMakeChoiceEvent extends CommonEvent {

    public long getActivityDefinitionId();
	  
    public String getActivityDefinitionName();
     
    public String getArrowName();

    public String getTargetActivityDefinitionName();
      
    public long getTargetActivityDefinitionId();

    public long getWorkTime();

    public long getActivityInstanceId();
}
