package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Debugger;

/**
 * This Class is a local Implementation to interface Debugger. Essentially it just checks the debugging mode for validity.
 */
public class DebuggerImpl implements Debugger 
{

	public static void validateDebugMode(int debugMode) throws ModelException 
    {
		// Only modes 0 and 1 are accepted. Any other mode is logged at level 0 and thrown as
		// ModelException 38400, with the mode as parameter 0.
		switch(debugMode) {
		case MODE_NORMAL:
		case MODE_STEP_OVER:
			return;
		default:
			ModelException sof = new ModelException( 38400 );
            // the Debugging mode is stored on a parameter to this exception
			sof.setParam( 0, debugMode );
            Log.println(0,"DebuggerImpl.validateDebugMode: " + sof);
			throw sof;
		}
	}
}
