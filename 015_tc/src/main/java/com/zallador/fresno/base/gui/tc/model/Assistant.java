package com.zallador.fresno.base.gui.tc.model;

/**
 * This interface should be implemented by all tool specific modules working as an assistant
 * In reference to the activity-model, such a module should be attached to an activity and 
 * should guide through the activity in a wizard-like manner.
 */
public interface Assistant {
    /**
     * Callers can check this flag before using the class returned by getAssistantClass.
     */
    boolean isAssistantEnabled();
    Class getAssistantClass();
}
