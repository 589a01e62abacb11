/*
 * Defines a timer of a plan or node. It holds a name, a description, an int type, a time given by
 * a data-item name through setTime, a script time expression, and a list of TimerAction objects.
 * Every method declares ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * A timer definition of a plan or node.
 */
public interface TimerDef {
    public void setName(String name) throws ModelException;
    public String getName() throws ModelException;
    public void setDescription(String description) throws ModelException;
    public String getDescription() throws ModelException;
    public long getId() throws ModelException;
    public void setType(int timeType) throws ModelException;
    public int getType() throws ModelException;
    public void setTime(String udaName) throws ModelException;
    public String getTime() throws ModelException;
    public void setTimerTimeExpression(String script) throws ModelException;
    public String getTimerTimeExpression() throws ModelException;
    public TimerAction addTimerAction(TimerAction ta) throws ModelException;
    public TimerAction[] getTimerActions() throws ModelException;
    public void removeTimerAction(TimerAction ta) throws ModelException;
    /**
     * Actions are added and removed one TimerAction at a time, while reorderTimerActions takes the
     * whole new order as an array.
     */
    public void reorderTimerActions(TimerAction[] tas) throws ModelException;
    public boolean isPeriodic() throws ModelException;
}
