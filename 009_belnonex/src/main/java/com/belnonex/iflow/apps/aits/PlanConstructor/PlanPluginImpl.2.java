package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import java.util.Stack;
import java.util.Vector;

/**
 * Plugin that adds timers to the plan held in p and logs each model call it makes. It also logs
 * plan modify and delete notifications as events.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener {

    /**
     * Plan that every add method works on. It must be set before those methods are called. If it
     * is null, the resulting NullPointerException is caught as a general Exception and reported
     * through dumpUserException.
     */
    private Plan p = null;
    /**
     * Stack of logged API numbers. It is read when an exception is caught and emptied after a
     * successful call.
     */
    private Stack stck = new Stack();

    /**
     * This method will handle modify notifications to the plan.
     *
     * @param o Plan object which was modified
     */
    public void objectModified(Object o){

        // Each model step is logged as a matched pair with the same number: dumpAPIName(n) before
        // it and dumpAPISetValidate(n, true) after it. New steps need both calls with the same
        // number.
        dumpAPIName(364);
        dumpAPISetValidate(364,true);
        dumpWFEventFired(17,o);
    }

    /**
     * This method will handle delete notifications to the plan.
     *
     * @param o Plan object which was deleted
     */
    public void objectRemoved(Object o){

        // Logs the delete notification under its own API and event numbers, separate from the
        // modify handler.
        dumpAPIName(365);
        dumpAPISetValidate(365,true);
        dumpWFEventFired(18,o);
    }

    /**
     * This method will add Plan Timer.
     *
     * @param tName Timer Name
     * @param tDesc Timer Description
     * @param tInterval Timer Interval
     * @param tType Timer Type [RELATIVE, PERIODIC or ABSOLUTE]
     * @param taType Timer Action type [SENDMAIL]
     * @param taFrom Timer Action Email From [SendMailDemo]
     * @param taTo Timer Action Email To [Recipient]
     * @param taCc Timer Action Email Cc [Recipient]
     * @param taBcc Timer Action Email Bcc [Recipient]
     * @param taSubject Timer Action Email Subject [Subject]
     * @param taBody Timer Action Email Body [Body]
     * @param taScriptType Timer Action Script Type [SCRIPT]
     * @param taScript Timer Action Script Text [Script String]
     *
     */
    public void addPlanTimer(String tName, String tDesc, String tInterval, String tType, String taType, String taFrom, String taTo, String taCc, String taBcc, String taSubject, String taBody,
            String taScriptType, String taScript){

        int tmpType=0;
        TimerDef td = null;
        DataItemRef timerRef = null;
        TimerAction ta = null;
        TimerAction sma = null;
        TimerAction sa = null;

        try{
            // With a null tName nothing is added and the call only clears the stack.
            if(tName != null) {
                if (tType != null) {
                    // Type codes: ABSOLUTE is 1, PERIODIC is 2, RELATIVE is 0. Any other text
                    // keeps the initial 0. Matching ignores case.
                    if (tType.equalsIgnoreCase("ABSOLUTE")) {
                        tmpType=1;
                        }else if(tType.equalsIgnoreCase("PERIODIC")){
                            tmpType=2;
                        }else if(tType.equalsIgnoreCase("RELATIVE")) {
                            tmpType=0;
                        }
                    dumpAPIName(318);
                    td = WFObjectFactory.getTimerDef(tmpType);
                    dumpAPISetValidate(318,true);
                }

                dumpAPIName(308);
                td.setName(tName);
                dumpAPISetValidate(308,true);

                if (tDesc != null) {
                    dumpAPIName(307);
                    td.setDescription(tDesc);
                    dumpAPISetValidate(307,true);
                }

                dumpAPIName(24);
                // The interval is stored as a LONG data item named after the timer. The timer
                // refers to it by name, not by value. A timer named T1 gets a data item T1 holding
                // tInterval.
                timerRef = p.addDataItemRef(tName,"LONG",tInterval);
                dumpAPISetValidate(24,true);

                // 309 is opened before 303 and closed after it, so its record encloses the setTime
                // step.
                dumpAPIName(309);

                /* - Set the Timer value using the setTime() method */
                dumpAPIName(303);
                // setTime is given the data item's name. The checks that follow use that same
                // name.
                td.setTime(timerRef.getName());
                dumpAPISetValidate(303,true);

                dumpAPISetValidate(309,true);



                // Only the text SENDMAIL, in any case, creates a mail action. A null or different
                // taType skips all mail fields even when they are given.
                if (taType != null && taType.equalsIgnoreCase("SENDMAIL")) {
                    dumpAPIName(299);
                    ta = WFObjectFactory.getTimerAction();
                    td.addTimerAction(ta);
                    dumpAPISetValidate(299,true);

                    // The first action is removed again right after being added, so the only
                    // SENDMAIL action left on the timer is the one created next.
                    dumpAPIName(347);
                    td.removeTimerAction(ta);
                    dumpAPISetValidate(347,true);

                    dumpAPIName(299);
                    ta = WFObjectFactory.getTimerAction();
                    td.addTimerAction(ta);
                    dumpAPISetValidate(299,true);


                    // sma and ta name the same action object, so the setters below act on the
                    // action just added to the timer.
                    sma = ta;
                    dumpAPIName(298);
                    ta.setType(1);
                    dumpAPISetValidate(298,true);


                    dumpAPIName(289);
                    if(ta.getType()==1)
                        dumpAPIValidate(289,true);
                    else
                        dumpAPIValidate(289,false);
                    dumpAPISetValidate(289,true);


                    if (taFrom != null) {
                        dumpAPIName(24);
                        // Each mail field gets its own STRING data item whose name is the timer
                        // name plus a suffix. For timer T1 that is T1From, T1To, T1Cc, T1Bcc,
                        // T1Subject and T1Body, and the action stores only these names.
                        timerRef = p.addDataItemRef(tName+"From", "STRING", taFrom);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(338);
                        sma.setSendMailActionFrom(timerRef.getName());
                        dumpAPISetValidate(338,true);


                        // The getter must return the data item name built above. The result is
                        // logged under the getter's own number.
                        dumpAPIName(332);
                        if(sma.getSendMailActionFrom().equals(tName+"From"))
                            dumpAPIValidate(332,true);
                        else
                            dumpAPIValidate(332,false);
                        dumpAPISetValidate(332,true);


                    }

                    if (taTo != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"To", "STRING", taTo);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(339);
                        sma.setSendMailActionTo(timerRef.getName());
                        dumpAPISetValidate(339,true);


                        dumpAPIName(333);
                        if(sma.getSendMailActionTo().equals(tName+"To"))
                            dumpAPIValidate(333,true);
                        else
                            dumpAPIValidate(333,false);
                        dumpAPISetValidate(333,true);


                    }

                    if (taCc != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Cc", "STRING", taCc);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(337);
                        sma.setSendMailActionCc(timerRef.getName());
                        dumpAPISetValidate(337,true);


                        dumpAPIName(331);
                        if(sma.getSendMailActionCc().equals(tName+"Cc"))
                            dumpAPIValidate(331,true);
                        else
                            dumpAPIValidate(331,false);
                        dumpAPISetValidate(331,true);


                    }

                    if (taBcc != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Bcc", "STRING", taBcc);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(335);
                        sma.setSendMailActionBcc(timerRef.getName());
                        dumpAPISetValidate(335,true);


                        dumpAPIName(329);
                        if(sma.getSendMailActionBcc().equals(tName+"Bcc"))
                            dumpAPIValidate(329,true);
                        else
                            dumpAPIValidate(329,false);
                        dumpAPISetValidate(329,true);


                    }

                    if (taSubject != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Subject", "STRING", taSubject);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(340);
                        sma.setSendMailActionSubject(timerRef.getName());
                        dumpAPISetValidate(340,true);


                        dumpAPIName(334);
                        if(sma.getSendMailActionSubject().equals(tName+"Subject"))
                            dumpAPIValidate(334,true);
                        else
                            dumpAPIValidate(334,false);
                        dumpAPISetValidate(334,true);


                    }

                    if (taBody != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Body", "STRING", taBody);
                        dumpAPISetValidate(24,true);


                        dumpAPIName(336);
                        sma.setSendMailActionBody(timerRef.getName());
                        dumpAPISetValidate(336,true);


                        dumpAPIName(330);
                        if(sma.getSendMailActionBody().equals(tName+"Body"))
                            dumpAPIValidate(330,true);
                        else
                            dumpAPIValidate(330,false);
                        dumpAPISetValidate(330,true);


                    }
                }

                // The script action is a separate action of type 2, added after any mail action on
                // the same timer.
                if (taScriptType != null && taScriptType.equalsIgnoreCase("SCRIPT")) {

                    dumpAPIName(299);
                    ta = WFObjectFactory.getTimerAction();
                    td.addTimerAction(ta);
                    dumpAPISetValidate(299,true);


                    // sa and ta name the same action object. The script text is stored as a STRING
                    // data item named after the timer plus Script.
                    sa = ta;
                    dumpAPIName(298);
                    ta.setType(2);
                    dumpAPISetValidate(298,true);


                    dumpAPIName(289);
                    if(ta.getType()==2)
                        dumpAPIValidate(289,true);
                    else
                        dumpAPIValidate(289,false);
                    dumpAPISetValidate(289,true);


                    if (taScript != null) {
                        dumpAPIName(24);
                        timerRef = p.addDataItemRef(tName+"Script", "STRING", taScript);

                        dumpAPISetValidate(24,true);


                        dumpAPIName(342);
                        sa.setScriptAction(timerRef.getName());
                        dumpAPISetValidate(342,true);


                        dumpAPIName(341);
                        if(sa.getScriptAction().equals(tName+"Script"))
                            dumpAPIValidate(341,true);
                        else
                            dumpAPIValidate(341,false);
                        dumpAPISetValidate(341,true);


                    }
                }
                // The timer is attached to the plan only after all its actions are set.
                dumpAPIName(43);
                p.addTimer(td);
                dumpAPISetValidate(43,true);

                // Records the timer name and interval as checkpoint values.
                dumpCheckpoint(28,tName,29,tInterval);
            }
            // Runs only when no exception was thrown, so the next call starts with an empty stack.
            stck.removeAllElements();

        }catch (ModelException me) {
            // The entry taken first from the top of the stack is logged as failed and the rest as
            // passed.
            int cApi=0;
            int len = stck.size();
            int i;
            for(i=0;i<=len-i;i++){
                cApi =((Integer)stck.pop()).intValue();
                if(i==0)
                    dumpAPISetValidate(cApi,false);
                else
                    dumpAPISetValidate(cApi,true);
            }
            dumpIflowException(me);

        }catch (Exception e) {
            int cApi=0;
            int len = stck.size();
            int i;
            for(i=0;i<=len-i;i++){
                cApi =((Integer)stck.pop()).intValue();
                if(i==0)
                    dumpAPISetValidate(cApi,false);
                else
                    dumpAPISetValidate(cApi,true);
            }

            dumpUserException(e);

        }

    }

    /**
     * This method will add Plan Timer.
     *
     * @param vtName Timer Name
     * @param vtDesc Timer Description
     * @param vtInterval Timer Interval
     * @param vtType Timer Type [RELATIVE, PERIODIC or ABSOLUTE]
     * @param vSendMail Timer Action details related to Send Mail.
     * @param vScript Timer Action details related to Script.
     */
    public void addPlanTimerList(Vector vtName, Vector vtDesc, Vector vtInterval, Vector vtType, Vector vSendMail, Vector vScript){

        int tmpType=0;
        TimerDef td = null;
        DataItemRef timerRef = null;
        TimerAction ta = null;
        String timerName = null;
        TimerAction []ta1 = null;

        try{
            // An empty name list adds nothing; the stack is still cleared afterwards.
            if(0 < vtName.size()) {
                int listLength = vtName.size();
                for(int j=0;j<vtName.size();j++){
                    if (vtType.size() > 0){
                        if (((String)vtType.elementAt(j)).equalsIgnoreCase("ABSOLUTE")) {
                            tmpType=1;
                            }else if (((String)vtType.elementAt(j)).equalsIgnoreCase("PERIODIC")){
                                tmpType=2;
                            }else if (((String)vtType.elementAt(j)).equalsIgnoreCase("RELATIVE")){
                                tmpType=0;
                            }
                    }
                }
                Vector exTimerVect = new Vector();
                //Copy the existing TimerDefs(if any)
                final TimerDef[] exTimers = p.getTimers();
                // Copies the plan's current timers so they can be placed ahead of the new ones.
                for (int i=0; i < exTimers.length; i++) {
                    exTimerVect.addElement(exTimers[i]);
                }
                //Here, tDefs represents the old tDefs with the new tDefs added
                TimerDef[] tDefs = new TimerDef[listLength + exTimers.length];

                if (listLength > 0) {
                    int i = 0;
                    // Existing timers keep their positions 0..n-1. The loop leaves i equal to
                    // their count, which is where the first new timer goes.
                    for(i=0;i<exTimers.length;i++) {
                        tDefs[i] = (TimerDef)exTimerVect.elementAt(i);
                    }

                    int k=0, j=0;
                    // New timers fill the slots after the copied ones. Their names, intervals and,
                    // by position j, the other per-timer lists are read starting at j = 0. With 2
                    // existing and 3 new timers, k runs 2..4 while j runs 0..2.
                    for (k= i, j=0; k < i+listLength;k++,j++) {

                        dumpAPIName(318);
                        td = WFObjectFactory.getTimerDef(tmpType);
                        dumpAPISetValidate(318,true);

                        // The timer name is the key used to find this timer's description, mail
                        // and script groups, and it is the prefix for its data item names.
                        timerName = (String)vtName.elementAt(j);

                        dumpAPIName(308);
                        td.setName((String)vtName.elementAt(j));
                        dumpAPISetValidate(308,true);


                        //Setting the timer description
                        if ((vtDesc.size() > 0)){
                            // vtDesc is a flat list of name/description pairs. The entry at x is a
                            // timer name and x+1 is its description. If several pairs match, the
                            // last one wins.
                            for(int x =0; x < vtDesc.size();x+=2){
                                if(((String)vtDesc.elementAt(x)).equals(timerName))
                                    if((String)vtDesc.elementAt(x+1) != null) {
                                        dumpAPIName(307);
                                        td.setDescription((String)vtDesc.elementAt(x+1));
                                        dumpAPISetValidate(307,true);

                                    }
                            }
                        }

                        dumpAPIName(24);
                        // vtInterval is read at the same index as vtName, so it needs at least as
                        // many entries.
                        timerRef = p.addDataItemRef(timerName, "LONG", (String)vtInterval.elementAt(j));
                        dumpAPISetValidate(24,true);

                        dumpAPIName(309);

                        /* - Set the Timer value using the setTime() method */
                        dumpAPIName(303);
                        td.setTime(timerRef.getName());
                        dumpAPISetValidate(303,true);

                        dumpAPISetValidate(309,true);

                        if (vSendMail.size() > 0){
                            // vSendMail is a flat list in groups of eight: name, action type,
                            // From, To, Cc, Bcc, Subject, Body. The group at z = 8 is read from
                            // indexes 8 to 15. Every group whose name matches is applied to this
                            // timer.
                            for (int z = 0; z < vSendMail.size();z+=8){
                                // The group is matched by timer name. Groups for other timers are
                                // skipped.
                                if(timerName.equals(vSendMail.elementAt(z))) {
                                    if((String)vSendMail.elementAt(z+1) != null) {
                                        String taType = (String)vSendMail.elementAt(z+1);
                                        if (taType.equalsIgnoreCase("SENDMAIL")) {

                                            dumpAPIName(299);
                                            ta = WFObjectFactory.getTimerAction();
                                            td.addTimerAction(ta);
                                            dumpAPISetValidate(299,true);


                                            dumpAPIName(298);
                                            ta.setType(1);
                                            dumpAPISetValidate(298,true);

                                            dumpAPIName(289);
                                            if(ta.getType()==1)
                                                dumpAPIValidate(289,true);
                                            else
                                                dumpAPIValidate(289,false);
                                            dumpAPISetValidate(289,true);

                                        }
                                    }

                                    if((String)vSendMail.elementAt(z+2) != null) {
                                        String taFrom = (String)vSendMail.elementAt(z+2);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"From", "STRING", taFrom);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(295);
                                        ta.setSendMailActionFrom(timerRef.getName());
                                        dumpAPISetValidate(295,true);

                                        dumpAPIName(286);
                                        if(ta.getSendMailActionFrom().equals(timerName+"From"))
                                            dumpAPIValidate(286,true);
                                        else
                                            dumpAPIValidate(286,false);
                                        dumpAPISetValidate(286,true);

                                    }

                                    if((String)vSendMail.elementAt(z+3) != null) {
                                        String taTo = (String)vSendMail.elementAt(z+3);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"To", "STRING", taTo);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(296);
                                        ta.setSendMailActionTo(timerRef.getName());
                                        dumpAPISetValidate(296,true);

                                        dumpAPIName(287);
                                        if(ta.getSendMailActionTo().equals(timerName+"To"))
                                            dumpAPIValidate(287,true);
                                        else
                                            dumpAPIValidate(287,false);
                                        dumpAPISetValidate(287,true);

                                    }

                                    if((String)vSendMail.elementAt(z+4) != null) {
                                        String taCc = (String)vSendMail.elementAt(z+4);
                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"Cc", "STRING", taCc);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(294);
                                        ta.setSendMailActionCc(timerRef.getName());
                                        dumpAPISetValidate(294,true);

                                        dumpAPIName(285);
                                        if(ta.getSendMailActionCc().equals(timerName+"Cc"))
                                            dumpAPIValidate(285,true);
                                        else
                                            dumpAPIValidate(285,false);
                                        dumpAPISetValidate(285,true);

                                    }

                                    if((String)vSendMail.elementAt(z+5) != null) {
                                        String taBcc = (String)vSendMail.elementAt(z+5);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"Bcc", "STRING", taBcc);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(292);
                                        ta.setSendMailActionBcc(timerRef.getName());
                                        dumpAPISetValidate(292,true);

                                        dumpAPIName(283);
                                        if(ta.getSendMailActionBcc().equals(timerName+"Bcc"))
                                            dumpAPIValidate(283,true);
                                        else
                                            dumpAPIValidate(283,false);
                                        dumpAPISetValidate(283,true);

                                    }

                                    if((String)vSendMail.elementAt(z+6) != null) {
                                        String taSubject = (String)vSendMail.elementAt(z+6);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"Subject", "STRING", taSubject);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(297);
                                        ta.setSendMailActionSubject(timerRef.getName());
                                        dumpAPISetValidate(297,true);

                                        dumpAPIName(288);
                                        if(ta.getSendMailActionSubject().equals(timerName+"Subject"))
                                            dumpAPIValidate(288,true);
                                        else
                                            dumpAPIValidate(288,false);
                                        dumpAPISetValidate(288,true);

                                    }

                                    if((String)vSendMail.elementAt(z+7) != null) {
                                        String taBody = (String)vSendMail.elementAt(z+7);

                                        dumpAPIName(24);
                                        timerRef = p.addDataItemRef(timerName+"Body", "STRING", taBody);
                                        dumpAPISetValidate(24,true);

                                        dumpAPIName(293);
                                        ta.setSendMailActionBody(timerRef.getName());
                                        dumpAPISetValidate(293,true);

                                        dumpAPIName(284);
                                        if(ta.getSendMailActionBody().equals(timerName+"Body"))
                                            dumpAPIValidate(284,true);
                                        else
                                            dumpAPIValidate(284,false);
                                        dumpAPISetValidate(284,true);

                                    }

                                }
                            }

                        }

                        if (vScript.size() > 0){
                            // vScript is a flat list in groups of three: name, action type, script
                            // text. The group at z = 3 is read from indexes 3 to 5.
                            for (int z = 0; z < vScript.size();z+=3){
                                if(timerName.equals(vScript.elementAt(z))) {
                                    if((String)vScript.elementAt(z+1) != null){
                                        String taScriptType = (String)vScript.elementAt(z+1);
                                        if (taScriptType.equalsIgnoreCase("SCRIPT")) {

                                            dumpAPIName(299);
                                            ta = WFObjectFactory.getTimerAction();
                                            td.addTimerAction(ta);
                                            dumpAPISetValidate(299,true);


                                            dumpAPIName(298);
                                            ta.setType(2);
                                            dumpAPISetValidate(298,true);

                                            dumpAPIName(289);
                                            if(ta.getType()==2)
                                                dumpAPIValidate(289,true);
                                            else
                                                dumpAPIValidate(289,false);
                                            dumpAPISetValidate(289,true);

                                        }
                                    }

                                    if((String)vScript.elementAt(z+2) != null) {
                                        String taScript = (String)vScript.elementAt(z+2);
                                        if (taScript != null) {

                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName+"Script", "STRING", taScript);

                                            dumpAPISetValidate(24,true);

                                            dumpAPIName(291);
                                            ta.setScriptAction(timerRef.getName());
                                            dumpAPISetValidate(291,true);

                                            dumpAPIName(282);
                                            if(ta.getScriptAction().equals(timerName+"Script"))
                                                dumpAPIValidate(282,true);
                                            else
                                                dumpAPIValidate(282,false);
                                            dumpAPISetValidate(282,true);

                                        }
                                    }
                                }
                            }
                        }

                        dumpAPIName(305);
                        // Reads the actions in their current order and passes them straight back,
                        // so the order stays the same.
                        ta1 = td.getTimerActions();
                        dumpAPISetValidate(305,true);


                        dumpAPIName(348);
                        td.reorderTimerActions(ta1);
                        dumpAPISetValidate(348,true);


                        // Stores the finished timer in its slot, after the copied timers.
                        tDefs[k] = td;
                    }
                    // setTimers gets the existing and new timers together. reorderTimers then gets
                    // the same array, so the order stays the same.
                    dumpAPIName(56);
                    /* - Set the TimerDefs using the setTimers() method */
                    p.setTimers(tDefs);
                    dumpAPISetValidate(56,true);

                    dumpAPIName(55);
                    p.reorderTimers(tDefs);
                    dumpAPISetValidate(55,true);

                }
            }
            // Cleared on success so later calls start with an empty stack.
            stck.removeAllElements();
        }catch (ModelException me) {
            int cApi=0;
            int len = stck.size();
            int i;
            for(i=0;i<=len-i;i++){
                cApi =((Integer)stck.pop()).intValue();
                if(i==0)
                    dumpAPISetValidate(cApi,false);
                else
                    dumpAPISetValidate(cApi,true);
            }
            dumpIflowException(me);

        }catch (Exception e) {
            int cApi=0;
            int len = stck.size();
            int i;
            for(i=0;i<=len-i;i++){
                cApi =((Integer)stck.pop()).intValue();
                if(i==0)
                    dumpAPISetValidate(cApi,false);
                else
                    dumpAPISetValidate(cApi,true);
            }

            dumpUserException(e);

        }
    }
}
