/*
 * Holds one timer action: an int type plus settings for each kind of action. These are a script,
 * escalation name and group lists, a mail with from, to, subject, body, cc and bcc fields, a named
 * Java action set and a timer choice. Every accessor declares ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * An action a timer runs when it fires.
 */
public interface TimerAction {
    /**
     * The type is a plain int; the interface declares no constants for its values.
     */
    public void setType(int actionType) throws ModelException;
    public int getType() throws ModelException;
    public void setScriptAction(String scriptAtt) throws ModelException;
    public String getScriptAction() throws ModelException;
    /**
     * Escalation name and group lists are each passed as one String, as are the mail recipients
     * below.
     */
    public void setEscalateActionNameList(String nameListAtt) throws ModelException;
    public String getEscalateActionNameList() throws ModelException;
    public void setEscalateActionGroupList(String nameListAtt) throws ModelException;
    public String getEscalateActionGroupList() throws ModelException;
    public void setSendMailActionFrom(String fromAtt) throws ModelException;
    public String getSendMailActionFrom() throws ModelException;
    public void setSendMailActionTo(String toAtt) throws ModelException;
    public String getSendMailActionTo() throws ModelException;
    public void setSendMailActionSubject(String subjectAtt) throws ModelException;
    public String getSendMailActionSubject() throws ModelException;
    public void setSendMailActionBody(String bodyAtt) throws ModelException;
    public String getSendMailActionBody() throws ModelException;
    public void setSendMailActionCc(String ccAtt) throws ModelException;
    public String getSendMailActionCc() throws ModelException;
    public void setSendMailActionBcc(String bccAtt) throws ModelException;
    public String getSendMailActionBcc() throws ModelException;
    /**
     * The Java action set is referenced by a String name here, not by a JavaActionSet object as in
     * JavaAction.
     */
    public void setJavaActionSet(String javaActionSetAttName) throws ModelException;
    public String getJavaActionSet() throws ModelException;
    public void setTimerChoice(String timerChoice) throws ModelException;
    public String getTimerChoice() throws ModelException;
}
