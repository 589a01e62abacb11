package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import java.util.Stack;
import java.util.Vector;

/**
 * Adds timers to workflow nodes of plan p. Node lookup goes through v, which holds alternating
 * entries: a name String at each even index and its Node at the following odd index.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener,
WFObjectListListener, NtfxListener {

	private Plan p = null;
	private Vector v = new Vector();
    private Stack stck = new Stack();

    /**
     * Builds a timer for the node named nName and attaches it. If nName is null, matches no entry
     * in v, or matches a node whose type is not 2 or 8, nothing is built. Any other null String
     * argument skips the step that would use it.
     */
    public void addNodeTimer(String nName, String tName, String tDesc, String tInterval, String tType,String taType, String taFrom, String taTo, String taCc, String taBcc, String taSubject, String taBody,String taScriptType,String taScript,String taEscalateType,String taEscalate,boolean nFlag) {
    	int tmpType = 0;
    	TimerDef td = null;
    	DataItemRef dir = null;
    	TimerAction ta = null;
    	Node tNode = null;
    	TimerAction ea = null;

    	try
    	{
    		if(nName != null) {
    			/*** Search for the node in mapping ******************/
    			for(int i=0;i<v.size();i+=2)
    			{
    				if(((String)(v.elementAt(i))).equals(nName))
    				{
    					tNode = (Node)(v.elementAt(i+1));
    				}
    			}
    		}

    		// Only node types 2 and 8 accept timers. The attach step below depends on the type
    		// being one of these two.
    		if(tNode != null && ((tNode.getType() == 2) || (tNode.getType() == 8)))
    		{
				/*--- Attributes of a Timer ---*/
    			if(tName != null) {
    				if(tType != null) {
    					// Matching is case-insensitive. A type other than these three keeps
    					// tmpType at 0, the same value as RELATIVE.
    					if(tType.equalsIgnoreCase("ABSOLUTE")) {
    						tmpType = 1;
    					}else if(tType.equalsIgnoreCase("PERIODIC")) {
    						tmpType = 2;
    					}else if(tType.equalsIgnoreCase("RELATIVE")) {
    						tmpType = 0;
    					}

    					// Each model call is bracketed by dumpAPIName and dumpAPISetValidate with
    					// the same number. Keep the pairs matched when adding or moving calls.
    					dumpAPIName(318);
    					td = WFObjectFactory.getTimerDef(tmpType);
    					dumpAPISetValidate(318,true);
    				}
				/*--- Set the name of the Timer ---*/
					dumpAPIName(308);
					td.setName(tName);
		            dumpAPISetValidate(308,true);

	            	if(tDesc != null) {
	            		dumpAPIName(307);
	            		td.setDescription(tDesc);
	    	            dumpAPISetValidate(307,true);
	            	}

/*--- Create a dataref object and Add a DataRef for the TimeInterval in the WFObject ---*/
					dumpAPIName(24);
					// The interval item takes tName itself. Every later item is tName plus a fixed
					// suffix, so tName "T1" yields "T1From", "T1To", "T1Cc", "T1Bcc", "T1Subject",
					// "T1Body", "T1Script" and "T1EscalateList".
					dir = p.addDataItemRef(tName,"LONG",tInterval);
		            dumpAPISetValidate(24,true);
/*--- Set the TimeInterval reference for the Timer ---*/
		            dumpAPIName(309);
		            // Bracket 303 is opened and closed inside bracket 309, so 303 is reported
		            // before 309.
		            dumpAPIName(303);
		            td.setTime(dir.getName());
		            dumpAPISetValidate(303,true);
		            dumpAPISetValidate(309,true);
    			}

    			/*** If the Type of const.SENDMAIL Has been selected *************/
    			if(taType != null && (taType.equalsIgnoreCase("SENDMAIL"))) {
    			    /*--- Create a Timer Action Object ---*/
		            dumpAPIName(316);
    				ta = WFObjectFactory.getTimerAction();
    				dumpAPISetValidate(316,true);
		            /*--- Add Timer Action Object to the Timer ---*/
    		            dumpAPIName(300);
    				// Here the action is added to the timer before its type is set. The SCRIPT
    				// branch does the reverse.
    				td.addTimerAction(ta);
    		            dumpAPISetValidate(300,true);
		            /*--- Set Timer Action Object type to Send Email ---*/
    		            dumpAPIName(298);
    				ta.setType(1);
    		            dumpAPISetValidate(298,true);
		            /*--- Get Timer Action Object type to Validate the operations ---*/
    		            dumpAPIName(289);
    		            if(ta.getType() == 1)
    		            dumpAPIValidate(289,true);
    		            else
    		            dumpAPIValidate(289,false);

    		            dumpAPISetValidate(289,true);
    			    /*--- Add Attributes for the sendmail action -------*/
    				if(taFrom != null) {
	            		/*--- Create a dataref object and Add a DataRef for the sender in the WFObject ---*/
	            		dumpAPIName(24);
	            		dir = p.addDataItemRef(tName+"From","STRING",taFrom);
	            		dumpAPISetValidate(24,true);
	            		/*--- Set the SendMailActionFrom reference for the Timer Action ---*/
		            		dumpAPIName(295);
		            		ta.setSendMailActionFrom(dir.getName());
		            		dumpAPISetValidate(295,true);
		            		dumpAPIName(286);
		            		// The read-back must equal the name passed to addDataItemRef. Only
		            		// this comparison decides whether 286 is reported true or false; the
		            		// closing dumpAPISetValidate reports true either way. The same pattern
		            		// repeats for each field below.
		            		if(ta.getSendMailActionFrom().equals(tName+"From"))
		            		dumpAPIValidate(286,true);
		            		else
		            		dumpAPIValidate(286,false);
		            		dumpAPISetValidate(286,true);
	            	}
			            	if(taTo != null) {
		            			/*--- Create a dataref object and Add a DataRef for the recipients in the WFObject ---*/
		            			dumpAPIName(24);
		            			dir = p.addDataItemRef(tName+"To","STRING",taTo);
		            			dumpAPISetValidate(24,true);
		            			/*--- Set the SendMailActionTo reference for the Timer ---*/
		    	            		dumpAPIName(296);
		    		            	ta.setSendMailActionTo(dir.getName());
		            			dumpAPISetValidate(296,true);
		            			dumpAPIName(287);
		            			if(ta.getSendMailActionTo().equals(tName+"To"))
		            				dumpAPIValidate(287,true);
		            			else
		            				dumpAPIValidate(287,false);
		            			dumpAPISetValidate(287,true);
		            		}

		            	if(taCc != null) {
		            		/*--- Create a dataref object and Add a DataRef for the Cc list in the WFObject ---*/
		            		dumpAPIName(24);
		            		dir = p.addDataItemRef(tName+"Cc","STRING",taCc);
		            		dumpAPISetValidate(24,true);
		            		/*--- Set the SendMailActionCc reference for the Timer ---*/
	    		            	dumpAPIName(294);
	    		            	ta.setSendMailActionCc(dir.getName());
	    		            	dumpAPISetValidate(294,true);
	    		            	dumpAPIName(285);
	    		            	if(ta.getSendMailActionCc().equals(tName+"Cc"))
	    		            	dumpAPIValidate(285,true);
	    		            	else
	    		            	dumpAPIValidate(285,false);
	    		            	dumpAPISetValidate(285,true);
		            	}
		            	if(taBcc != null) {
		            		/*--- Create a dataref object and Add a DataRef for the Bcc list in the WFObject ---*/
		            		dumpAPIName(24);
		            		dir = p.addDataItemRef(tName+"Bcc","STRING",taBcc);
		            		dumpAPISetValidate(24,true);
		            		/*--- Set the SendMailActionBcc reference for the Timer ---*/
			    		    	dumpAPIName(292);
			    		    	ta.setSendMailActionBcc(dir.getName());
			    		    	dumpAPISetValidate(292,true);
			    		        dumpAPIName(283);
	    		            	if(ta.getSendMailActionBcc().equals(tName+"Bcc"))
	    		            		dumpAPIValidate(283,true);
	    		            	else
	    		            		dumpAPIValidate(283,false);
	    		            	dumpAPISetValidate(283,true);
		            		}
		            	if(taSubject != null) {
		            		/*--- Create a dataref object and Add a DataRef for the subject in the WFObject ---*/
		            		dumpAPIName(24);
		            		dir = p.addDataItemRef(tName+"Subject","STRING",taSubject);
		            		dumpAPISetValidate(24,true);
		            		/*--- Set the SendMailActionSubject reference for the Timer ---*/
		            		dumpAPIName(297);
		            		ta.setSendMailActionSubject(dir.getName());
		            		dumpAPISetValidate(297,true);
		            		dumpAPIName(288);
		            		if(ta.getSendMailActionSubject().equals(tName+"Subject"))
		            			dumpAPIValidate(288,true);
		            		else
		            			dumpAPIValidate(288,false);
		            		dumpAPISetValidate(288,true);
			        	}
		  		    	if(taBody != null) {
					    	/*--- Create a dataref object and Add a DataRef for the body in the WFObject ---*/
					    	dumpAPIName(24);
					    	dir = p.addDataItemRef(tName+"Body","STRING",taBody);
					    	dumpAPISetValidate(24,true);
					    	/*--- Set the SendMailActionBody reference for the Timer ---*/
					    	dumpAPIName(293);
					    	ta.setSendMailActionBody(dir.getName());
					    	dumpAPISetValidate(293,true);
					    	dumpAPIName(284);
					    	if(ta.getSendMailActionBody().equals(tName+"Body"))
					    		dumpAPIValidate(284,true);
					    	else
					    		dumpAPIValidate(284,false);
					    	dumpAPISetValidate(284,true);
		    			}
		    		}
    			/*** If the Type of TimerActionType.SCRIPT Has been selected *************/
					if(taScriptType != null && (taScriptType.equalsIgnoreCase("SCRIPT"))) {
						dumpAPIName(315);
	    	    		ta = WFObjectFactory.getTimerAction();
	    	    		dumpAPISetValidate(315,true);
	    	    		/*--- Set Timer Action Object type to Script ---*/
		    	        dumpAPIName(298);
		    	        ta.setType(2);
		    	        dumpAPISetValidate(298,true);
	    	    		/*--- Add Timer Action Object to the Timer ---*/
		    	        dumpAPIName(300);
		    	        td.addTimerAction(ta);
		    	        dumpAPISetValidate(300,true);
	    	    		/*--- Get Timer Action Object type to Validate the operations ---*/
		    	        dumpAPIName(289);
		    	        if(ta.getType() == 2)
		    	        dumpAPIValidate(289,true);
		    	        else
		    	        dumpAPIValidate(289,false);
		    	        dumpAPISetValidate(289,true);
		    	        /*--- Add Attributes for sending script --------*/
	            		if(taScript != null) {
	            			/*--- Create a dataref object and Add a DataRef for the script in the WFObject ---*/
	            			dumpAPIName(24);
	            			dir = p.addDataItemRef(tName+"Script","STRING",taScript);
	            			dumpAPISetValidate(24,true);
	            			/*--- Set the ScriptAction reference for the Timer Action ---*/
		            		dumpAPIName(291);
		            		ta.setScriptAction(dir.getName());
		            		dumpAPISetValidate(291,true);
		            		dumpAPIName(282);
		            		if(ta.getScriptAction().equals(tName+"Script"))
		            		dumpAPIValidate(282,true);
		            		else
		            		dumpAPIValidate(282,false);
		            		dumpAPISetValidate(282,true);
	            		}
	    		    }
	 /*** If the Type of const.ESCALATE Has been selected *************/
					if(taEscalateType != null && (taEscalateType.equalsIgnoreCase("ESCALATE"))) {
						dumpAPIName(299);
	    	    		ta = WFObjectFactory.getTimerAction();
	    	    		// In this branch the add happens inside bracket 299, before the type is
	    	    		// set to 3.
	    	    		td.addTimerAction(ta);
	    	    		dumpAPISetValidate(299,true);

	    	    		// ea and ta name the same action object.
	    	    		ea=ta;
    	    		    /*--- Set Timer Action Object type to ESCALATE ---*/
		    	        dumpAPIName(298);
		    		    ta.setType(3);
		    		    dumpAPISetValidate(298,true);
   	    		        /*--- Get Timer Action Object type to Validate the operations ---*/
	    		        dumpAPIName(289);
						if(ta.getType() == 3)
	    		        dumpAPIValidate(289,true);
	    		        else
	    		        dumpAPIValidate(289,false);
	    		        dumpAPISetValidate(289,true);

						if(taEscalate != null) {
	            			/*--- Create a dataref object and Add a DataRef for the escalation list in the WFObject ---*/
	            			dumpAPIName(24);
	            			dir = p.addDataItemRef(tName+"EscalateList","STRING",taEscalate);
	            			dumpAPISetValidate(24,true);
	            			/*--- Set the EscalateActionNameList reference for the Timer Action ---*/
		            		dumpAPIName(343);
		            		ea.setEscalateActionNameList(dir.getName());
		            		dumpAPISetValidate(343,true);
		            		dumpAPIName(344);
		            		if(ea.getEscalateActionNameList().equals(tName+"EscalateList"))
		            		dumpAPIValidate(344,true);
		            		else
		            		dumpAPIValidate(344,false);
		            		dumpAPISetValidate(344,true);
	            		}
	        		}
					/*** Add the Timer to the Node *************/
					if(nFlag) {
						dumpAPIName(162);
						tNode.addTimer(td);
						dumpAPISetValidate(162,true);
					} else {
				    	if(tNode.getType() == 2)
					    {
			    			Node an = null;
			    			an = tNode;
			    			dumpAPIName(71);
			    			an.addTimer(td);
			    			dumpAPISetValidate(71,true);
			    		}
			    		if(tNode.getType() == 8)
			    		{
			    			Node dn = null;
			    			dn = tNode;
			    			dumpAPIName(134);
			    			dn.addTimer(td);
			    			dumpAPISetValidate(134,true);
			    		}
					}
			    	// The checkpoint records the timer name and its interval, and it is reached
			    	// only when tName is non-null.
			    	dumpCheckpoint(28,tName,29,tInterval);
				}
   			// The stack is emptied after a normal run, including the case where no node matched,
   			// so that no entries carry into the next call.
   			stck.removeAllElements();
    	}catch (ModelException me) {
    		int cApi  = 0;
    		int len   = stck.size();

        	// Ids are popped from the top of the stack. The first id popped is reported as failed,
        	// and each id popped after it is reported as passed.
        	for(int i = 0; i <= (len-i); i++)
        	{
        		cApi = ((Integer)stck.pop()).intValue();
        		if(i == 0)
        			dumpAPISetValidate(cApi,false);
        		else
        			dumpAPISetValidate(cApi,true);
        	}
        	// Model errors and all other exceptions are reported through separate dump methods
        	// after the stack has been unwound.
        	dumpIflowException(me);
    	} catch (Exception e) {
    		int cApi  = 0;
    		int len   = stck.size();

        	for(int i = 0; i <= (len-i); i++)
        	{
        		cApi = ((Integer)stck.pop()).intValue();
        		if(i == 0)
        			dumpAPISetValidate(cApi,false);
        		else
        			dumpAPISetValidate(cApi,true);
        	}
    		dumpUserException(e);
    	}

    }

}
