package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.model.workflow.TriggerDef;

/**
 * Subclasses show one TriggerDef and must supply loading it, clearing, toggling editing and
 * closing.
 */
public abstract class BaseTriggerPropTab extends BasePropertyTabPane {

    //============================PUBLIC METHODS

    /**
     * Gui-specific method which passes a TriggerDef object to the implemented
     * panel.
     *
     * @param trigger <CODE>TriggerDef</CODE> which is sent to the property
     * panel.
     */
    public abstract void setTrigger(TriggerDef trigger);

    public abstract void clear();

    public abstract void setEditable(boolean b);

    @Override
    public abstract void close();
}
