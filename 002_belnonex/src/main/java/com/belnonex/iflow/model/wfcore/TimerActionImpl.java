/*
 * Holds the settings of one timer action: an action type, a script, a Java action set name,
 * escalation name and group lists, mail fields and a timer choice. Each setter checks its
 * argument, snapshots the whole action with clone, writes the new value and then hands the
 * snapshot and this object to the owning timer definition, if one is attached. Because the
 * snapshot is taken before the write, the definition sees both the values before the call and the
 * values after it. equals compares the action by its type and its string settings.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;

public class TimerActionImpl implements com.belnonex.iflow.model.workflow.TimerAction
{
    //Script Action Attributes
    protected String _script = "";
    protected String _javaActionSet = "";

    // EscalateAction attributes
    protected String _nameList = "";
    protected String _groupList = "";

    // SendMailAction attributes
    protected String _from = "";
    protected String _to = "";
    protected String _subject = "";
    protected String _body = "";
    protected String _cc = "";
    protected String _bcc = "";

    // Action Type
    protected int _actionType = 5;

    /**
     * Kept and copied by clone but not compared by equals.
     */
    protected String _timerChoice = "";

    /**
     * Null until set through setTimerDef or the full constructor; while it is null, setters change
     * only this object and notify nothing.
     */
    private TimerDef _timerDef;

    public TimerActionImpl()
    {
        Log.println(2,"TimerActionImpl(): Inside Constructor");
    }

    /**
     * Any type outside 1 to 6 is rejected with the value as parameter 0; for example 7 throws, so
     * no object is built.
     */
    public TimerActionImpl(int actionType) throws ModelException
    {
        Log.println(2,"TimerActionImpl(" + actionType + "): Inside Constructor");
        if(actionType != 1
           && actionType != 2
           && actionType != 3
           && actionType != 4
           && actionType != 5
           && actionType != 6)
        {
            ModelException sof = new ModelException(18601);
            sof.setParam(0, actionType);
            Log.println(0, "TimerActionImpl.<constructor>: " + sof);
            throw sof;
        }
        this._actionType = actionType;
    }

    /**
     * Stores every argument as given, with no range or null checks; clone uses it to copy the
     * current values and the same timer definition reference.
     */
    public TimerActionImpl(String script, String javaActionSet, String nameList,
                            String groupList, String from, String to, String subject, String body,
                            String cc, String bcc,int actionType, String timerChoice, TimerDef timerDef)
    {
        Log.println(2,"TimerActionImpl(): Inside Constructor");
        this._script = script;
        this._javaActionSet = javaActionSet;
        this._nameList=nameList;
        this._groupList = groupList;
        this._from=from;
        this._to=to;
        this._subject=subject;
        this._body=body;
        this._cc = cc;
        this._bcc=bcc;
        this._actionType=actionType;
        this._timerChoice = timerChoice;
        this._timerDef = timerDef;
    }

    /**
     * Attaches the definition that later setters notify; passing null detaches it and stops
     * notifications.
     */
    synchronized void setTimerDef(TimerDef timerDef)
    {
        this._timerDef = timerDef;
    }

    TimerDef getTimerDef()
    {
        return this._timerDef;
    }

    /**
     * Applies the same 1 to 6 check as the int constructor, then the snapshot, write and notify
     * sequence.
     */
    public void setType(int actionType) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setType("+actionType+"): Started");
        if(actionType != 1
           && actionType != 2
           && actionType != 3
           && actionType != 4
           && actionType != 5
           && actionType != 6)
        {
            ModelException sof = new ModelException(18601);
            sof.setParam(0, actionType);
            Log.println(0,"TimerActionImpl.setType: "+sof);
            throw sof;
        }
        // The copy is taken before the field changes, so the definition receives the old type in
        // the snapshot and the new one through this.
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._actionType = actionType;
        // A failed notification is rethrown unchanged and the new type stays set.
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setType(): Completed");
    }

    public int getType() throws ModelException
    {
        return _actionType;
    }

    /*******************Script Action *****************************/
    public void setScriptAction(String scriptAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setScriptAction("+scriptAtt+"): Started");
        // Only null is rejected; an empty script is accepted and notified like any other value.
        if (scriptAtt==null)
        {
            ModelException sof= new ModelException(18606);
            Log.println(0,"TimerActionImpl.setScriptAction: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._script = scriptAtt;
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setScriptAction(): Completed");
    }

    public String getScriptAction() throws ModelException
    {
        return this._script;
    }


    /******************* Escalate Action ********************************/
    public void setEscalateActionNameList(String nameListAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setEscalateActionNameList("+nameListAtt+"): Started");
        if (nameListAtt==null)
        {
            ModelException sof= new ModelException(18608);
            // Parameter 0 is the argument, which is null whenever this branch runs.
            sof.setParam(0,nameListAtt);
            Log.println(0,"TimerActionImpl.setEscalateActionNameList: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._nameList = nameListAtt;
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            // Restores the name list from the snapshot, so a change the definition rejects leaves
            // this field as it was. This is the only setter that restores its field before
            // rethrowing.
            this._nameList = ta.getEscalateActionNameList();
            throw e;
        }
        Log.println(2,"TimerActionImpl.setEscalateActionNameList(): Completed");
    }

    public String getEscalateActionNameList() throws ModelException
    {
        return _nameList;
    }

    public void setEscalateActionGroupList(String nameListAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setEscalateActionGroupList("+nameListAtt+"): Started");
        if (nameListAtt==null)
        {
            // Uses the same code, 18608, as the name-list setter for a null argument.
            ModelException sof= new ModelException(18608);
            sof.setParam(0,nameListAtt);
            Log.println(0,"TimerActionImpl.setEscalateActionGroupList: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._groupList = nameListAtt;
        try
        {
            // A failed notification is rethrown without restoring the group list.
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setEscalateActionGroupList(): Completed");
    }

    public String getEscalateActionGroupList() throws ModelException
    {
        return _groupList;
    }

    /*********************SendMailAction***********************************/
    public void setSendMailActionFrom(String fromAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setSendMailActionFrom("+fromAtt+"): Started");
        // Each mail setter follows this pattern: null is rejected with a code specific to the
        // field, while an empty string is accepted and notified.
        if (fromAtt==null)
        {
            ModelException sof= new ModelException(18610);
            sof.setParam(0,fromAtt);
            Log.println(0,"TimerActionImpl.setSendMailActionFrom: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._from=fromAtt;
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setSendMailActionFrom(): Completed");
    }

    public String getSendMailActionFrom() throws ModelException
    {
        return _from;
    }

    public void setSendMailActionTo(String toAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setSendMailActionTo("+toAtt+"): Started");
        if (toAtt==null)
        {
            ModelException sof= new ModelException(18611);
            sof.setParam(0,toAtt);
            Log.println(0,"TimerActionImpl.setSendMailActionTo: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._to=toAtt;
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setSendMailActionTo(): Completed");
    }

    public String getSendMailActionTo() throws ModelException
    {
        return _to;
    }

    public void setSendMailActionSubject(String subjectAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setSendMailActionSubject("+subjectAtt+"): Started");
        if (subjectAtt==null)
        {
            ModelException sof= new ModelException(18612);
            sof.setParam(0,subjectAtt);
            Log.println(0,"TimerActionImpl.setSendMailActionSubject: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._subject=subjectAtt;
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setSendMailActionSubject(): Completed");
    }

    public String getSendMailActionSubject() throws ModelException
    {
        return _subject;
    }

    public void setSendMailActionBody(String bodyAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setSendMailActionBody("+bodyAtt+"): Started");
        if (bodyAtt==null)
        {
            ModelException sof= new ModelException(18613);
            sof.setParam(0,bodyAtt);
            Log.println(0,"TimerActionImpl.setSendMailActionBody: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._body=bodyAtt;
                try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setSendMailActionBody(): Completed");
    }

    public String getSendMailActionBody() throws ModelException
    {
        return this._body;
    }

    public void setSendMailActionCc(String ccAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setSendMailActionCc("+ccAtt+"): Started");
        if (ccAtt==null)
        {
            ModelException sof= new ModelException(18614);
            sof.setParam(0,ccAtt);
            Log.println(0,"TimerActionImpl.setSendMailActionCc: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._cc = ccAtt;
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setSendMailActionCc(): Completed");
    }

    public String getSendMailActionCc() throws ModelException
    {
        return _cc;
    }


    public void setSendMailActionBcc(String bccAtt) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setSendMailActionBcc("+bccAtt+"): Started");
        if (bccAtt==null)
        {
            ModelException sof= new ModelException(18615);
            sof.setParam(0,bccAtt);
            Log.println(0,"TimerActionImpl.setSendMailActionBcc: "+sof);
            throw sof;
        }
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._bcc = bccAtt;
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setSendMailActionBcc(): Completed");
    }

    public String getSendMailActionBcc() throws ModelException
    {
        return this._bcc;
    }

    /**
     * Method that sets JavaActionSet Name
     * Maximum length is 64
     */

    public void setJavaActionSet(String javaActionSetAttName) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setJavaActionSet("+javaActionSetAttName+"): Started");
        // Unlike the other string setters, an empty name is rejected too. A 65-character name
        // passes this check and fails the next, which reports the name and the limit 64 as a
        // string.
        if (javaActionSetAttName == null || javaActionSetAttName.length() == 0)
        {
            ModelException sof = new ModelException(18118);
            sof.setParam(0,javaActionSetAttName);
            Log.println(0,"TimerActionImpl.setJavaActionSet: "+sof);
            throw sof;
        }
        else if (javaActionSetAttName.length() > 64)
        {
            ModelException sof = new ModelException(18043);
            sof.setParam(0,"ibpm18043.param.22");
            sof.setParam(1,javaActionSetAttName);
            sof.setParam(2,java.lang.Integer.toString(64));
            Log.println(0,"TimerActionImpl.setJavaActionSet: "+sof);
            throw sof;
        }
        // The snapshot is taken only after both checks pass, so a rejected name causes no
        // notification and no change.
        TimerActionImpl ta = (TimerActionImpl) clone();
        this._javaActionSet = javaActionSetAttName;
        try {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            throw e;
        }
        Log.println(2,"TimerActionImpl.setJavaActionSet(): Completed");
    }

    /**
     * Method that returns the JavaActionSet Name
     */

    public String getJavaActionSet() throws ModelException
    {
        return _javaActionSet;
    }

    protected Object clone()
    {
        Log.println(2,"TimerActionImpl.clone(): Started");
        // Builds the copy through the full constructor rather than Object.clone, so every field,
        // including the timer definition reference, is carried over. The strings are shared, and
        // since Java strings are immutable, the copy keeps the old values after this object
        // changes.
        TimerActionImpl ta = new TimerActionImpl(_script,_javaActionSet,_nameList,_groupList,_from,_to,
                                            _subject,_body,_cc,_bcc,_actionType, _timerChoice,_timerDef);
        Log.println(2,"TimerActionImpl.clone(): Completed");
        return ta;
    }

    private void notifyTimerDef(TimerActionImpl oldObj, TimerActionImpl newObj)
        throws ModelException
    {
        // With no definition attached the change is only local. Otherwise the definition is cast
        // to TimerDefImpl, so a TimerDef of any other class throws ClassCastException.
        if(_timerDef == null)
            return;
        else
            ((TimerDefImpl)_timerDef).timerActionModified(oldObj, newObj);
    }

    /**
     * Compares the ten string settings and the type, not the timer choice or the definition. If
     * any getter of the other action throws ModelException, it is logged and the result is false.
     */
    public boolean equals(TimerAction ta)
    {
        Log.println(2,"TimerActionImpl.equals(): Started");
        try
        {
            // Conditions are evaluated left to right, so the first field that differs ends the
            // comparison.
            if(    this._script.equals(ta.getScriptAction())
                   && this._javaActionSet.equals(ta.getJavaActionSet())
                   && this._nameList.equals(ta.getEscalateActionNameList())
                   && this._groupList.equals(ta.getEscalateActionGroupList())
                   && this._from.equals(ta.getSendMailActionFrom())
                   && this._to.equals(ta.getSendMailActionTo())
                   && this._subject.equals(ta.getSendMailActionSubject())
                   && this._body.equals(ta.getSendMailActionBody())
                   && this._cc.equals(ta.getSendMailActionCc())
                   && this._bcc.equals(ta.getSendMailActionBcc())
                   && this._actionType == ta.getType())
            {
                    Log.println(2,"TimerActionImpl.equals(): Completed");
                    return true;
            }
            else
            {
                Log.println(2,"TimerActionImpl.equals(): Completed");
                return false;
            }
        }
        catch (ModelException me)
        {
            Log.println(0,"TimerActionImpl.equals: "+me);
            Log.println(2,"TimerActionImpl.equals(): Completed");
            return false;
        }
    }

    /**
     * Method that sets TimerChoice property
     */
    public void setTimerChoice(String timerChoice) throws ModelException
    {
        Log.println(2,"TimerActionImpl.setTimerChoice("+timerChoice+"): Started");
        // Rejects null with 18118, the code setJavaActionSet uses for a null or empty name; an
        // empty choice is accepted.
        if(timerChoice == null)
        {
            ModelException sof = new ModelException(18118);
            sof.setParam(0,timerChoice);
            Log.println(0,"TimerActionImpl.setTimerChoice: "+sof);
            throw sof;
        }

        TimerActionImpl ta = (TimerActionImpl) clone();
        this._timerChoice = timerChoice;
        try
        {
            notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
            // This is the only setter that logs a failed notification before rethrowing it; the
            // new choice stays set.
            Log.println(0,"TimerActionImpl.setTimerChoice: "+e);
            throw e;
        }
        Log.println(2,"TimerActionImpl.setTimerChoice(): Completed");
    }

    /**
     * Method that get TimerChoice property
     */
    public String getTimerChoice() throws ModelException
    {
        // Returns the choice as stored, empty unless it has been set.
        return _timerChoice;
    }
}
