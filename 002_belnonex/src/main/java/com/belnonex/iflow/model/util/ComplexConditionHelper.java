package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.JSConversions;

import java.util.Vector;

/**
 * Helper class is used to generate complex condition scripts  
 * for a user given comples conditions
 */

public class ComplexConditionHelper
{
	/**
	 * A double quote used both in generated string literals and to wrap raw parameters before
	 * unquoting.
	 */
	private static final String DELIMITER                = "\"";    
    /**
     * Constants used to generate the script
     */
    private static final String COMPLEX_CONDITION_MARKER = "complexCondition";
    private static final String CONDATTRIBUTE            = "__condition";
    private static final String DUMMY                    = "dummy"; // to use in complex conditions 
    /**
     * Shared by all calls. getParseTree clears and refills these vectors and returns resultVec, so
     * a returned array aliases them and changes on the next parse.
     */
    private static Vector actionConditions = new Vector();
    private static Vector actionParams	   = new Vector(); 
    /**
     * Index 0 holds arrow names and index 1 conditions, parallel by position.
     */
    private static Vector resultVec[]      = new Vector[2];
	/**
	 *	Generates JS Method for complex condition
	 * @param actionParams   -  vector of string of arrow names 
	 * @param actionCond	 -  vector of complex conditions 
	 */
	public static String generateComplexConditionScripts (Vector actionParams, Vector actionCond)
			throws Exception
	{    
	    Log.println(2, "ComplexConditionHelper.generateComplexConditionScripts(): Started");
	    // if nothing to do generate empty string
        // this can happen on deletion of the last complex arrow condition
        if(actionCond == null || actionCond.size() == 0 || (actionCond.size() == 1 && ((String) actionCond.elementAt(0)).equals(DUMMY))){
            // No conditions, or only the dummy one, yields an empty script; this also happens
            // after the last arrow is removed.
            Log.println(2, 
                "ComplexConditionHelper.generateComplexConditionScripts(): Completed"); 
            return "";
        }
	    
	    // complex condition specific code	    
	    // store the conditions 
		ComplexConditionHelper.actionConditions = actionCond;
		// Names and conditions pair up by index, so actionParams needs at least as many elements
		// as actionCond.
		ComplexConditionHelper.resultVec[0] = actionParams ;
		ComplexConditionHelper.resultVec[1] = actionConditions;
		
		String scripts = new String();
	    try
	    {
	    	// required objects
	    	String strParam 	= null;
	        StringBuffer strBuf = new StringBuffer();
	    	
			// For example, names [A, D] with conditions [x>1, dummy] give "if (x>1)
			// {noOp("complexCondition", "A", "x>1"); setProcessAttribute("__condition", "string",
			// "A");}", followed by an else branch for D.
			int vectSize = actionConditions.size();
			for (int i=0; i<vectSize; i++)
			{
		        // skip dummy condition, if any 
		        String actCond = (String) actionConditions.elementAt(i);
		        if(actCond != null && actCond.equals(DUMMY)){
		            continue;
		        }
			    strParam = (String) actionParams.elementAt(i);
		        if(i > 0) strBuf.append("else ");
				// The condition is inserted verbatim as a JavaScript expression. Only the copy
				// passed to noOp is quoted.
				strBuf.append("if ("); strBuf.append ( (String) actionConditions.elementAt(i) ); strBuf.append(")\n");
				strBuf.append("{\n\t\n\t");
				strBuf.append("noOp");
				// The noOp call records the arrow name and condition in the script text, so
				// getParseTree can rebuild both vectors later. The marker as first argument
				// identifies these calls.
				strBuf.append("("); strBuf.append(DELIMITER); strBuf.append(COMPLEX_CONDITION_MARKER);
                strBuf.append(DELIMITER); strBuf.append(", "); JSConversions.quote4JS(strBuf, strParam); strBuf.append(", ");
                JSConversions.quote4JS(strBuf, (String) actionConditions.elementAt(i));
				strBuf.append(");\n");
				strBuf.append("\t");strBuf.append("setProcessAttribute(\""); 
				strBuf.append(CONDATTRIBUTE); strBuf.append("\", \"string\","  ); 
				JSConversions.quote4JS(strBuf, strParam); 
				strBuf.append( ");\n" );                                               
				strBuf.append("}\n");
			} // for i, action parameters
			
			// for default arrow & fail arrow
			strBuf.append("else{\n\t");
			strBuf.append("noOp");
			strBuf.append("("); strBuf.append(DELIMITER); strBuf.append(COMPLEX_CONDITION_MARKER);
            strBuf.append(DELIMITER); strBuf.append(", "); JSConversions.quote4JS(strBuf, (String)actionParams.lastElement()); strBuf.append(", ");
            strBuf.append(DELIMITER); strBuf.append(DUMMY); strBuf.append(DELIMITER);
			strBuf.append(");\n");						    
            strBuf.append("\t");strBuf.append("setProcessAttribute(\"");
            strBuf.append(CONDATTRIBUTE); strBuf.append("\",\"string\",");
            JSConversions.quote4JS(strBuf,(String)actionParams.lastElement()); // select any one default arrow to set as condition (its available in param vector)
            strBuf.append( ");\n" );
			strBuf.append("}\n");
	        scripts = strBuf.toString();
		    // The generated script is parsed again, which refills the shared vectors from it. A
		    // parse failure (21202) surfaces here wrapped as 21201.
		    getParseTree(scripts);     
	    }
	    catch (Exception e)
	    {
	        Log.println(0, "ComplexConditionHelper.generateComplexConditionScripts()21201" );
	        throw new ModelException(21201, e);
	    }
	    
	    Log.println(2, 
	    		"ComplexConditionHelper.generateComplexConditionScripts(): Completed");
	    return scripts;
	}
	
	
	
	
	
	/**
	 *	Gets a parse tree for a given imported/modified script of a Complex Condition
	 * @param jsScript		- Importes Javascript string
	 * @return vector containing parsed data
	 */ 
	public static Vector[] getParseTree(String jsScript)
		throws Exception { 	
	    Log.println(2, 
				"ComplexConditionHelper.getParseTree("+jsScript+"): Started");
	    
	    // A null script throws 23017, naming the argument.
	    if (jsScript == null)
		{
			ModelException me = new ModelException (23017);
			me.setParam (0, "'jsScript'");
			throw me;
		}

		try
	    {
	    	// Only noOp calls whose first argument unquotes to the marker contribute entries.
	    	String[] noops 	 = JavaScriptNoOpParser.findNoOps (jsScript);
	    	actionParams.removeAllElements() ;
	    	actionConditions.removeAllElements();
    		resultVec[0] = actionParams ; resultVec[1] = actionConditions;
	    	resultVec = getComplexConditions(noops, resultVec);
	    }
	    catch (Exception e)
		{
	    	Log.println(0, "ComplexConditionHelper.getParseTreeCaught Exception in getParseTree()" );
	    	throw new ModelException (21202, e);
	    }

	    Log.println(2, 
					"ComplexConditionHelper.getParseTree(): Completed");
	    return resultVec;
	}
	
	/**
	 * Method to extract parameter values from the set of JavaScriptNoOp methods
	 * @param noops array containing no operations required for this script
	 * @return	array of vectors containing parsed data
	 */
	private static Vector[] getComplexConditions (String[] noops, Vector v[])
	{
		return processTwoParameterNoOps (noops, v, COMPLEX_CONDITION_MARKER);
	}
	

    /**
     * Method to handle finding parameters of JavaScriptNoOp
     * functions with two parameters.
     * @param noops array containing no operations required for this script
     * @param v Vectors receiving parameters of JavaScriptNoOp methods
     * @param marker marker the first parameter must match
     * @return Array of Vectors containing the arguments found
     */
    private static Vector[] processTwoParameterNoOps(String[] noops, Vector v[],
            												String marker)
    {
        for(int index = 0; index < noops.length; index++)
        {
            String expr = noops[index];
            // Parameter 0 is the marker, 1 the arrow name and 2 the condition. Appending both
            // keeps v[0] and v[1] the same length.
            String currentOp = unquoteHelper( JavaScriptNoOpParser.getParameter(expr, 0) );
            if( ! marker.equals(currentOp) )
                continue;
            v[0].addElement(unquoteHelper( JavaScriptNoOpParser.getParameter(expr, 1) ) );
            v[1].addElement(unquoteHelper( JavaScriptNoOpParser.getParameter(expr, 2)) );
        }
        return v;
    }
    
    /**
     * Helper method to unquote strings
     * @return Unquoted string
     */
    private static String unquoteHelper(String inStr)
    {
        String result = inStr;
        try
        {
        	// The raw parameter is wrapped in quotes so unquote4JS sees a string literal. On any
        	// exception the text is returned unchanged.
        	result = JSConversions.unquote4JS(DELIMITER + inStr + DELIMITER);
        }
        catch (Exception e)
        {
            /* Ignore this exception */
        }
        return result;
    }
    
    
    /**
 	 * Modify arrow name in a script
 	 * @param oldArrowName
 	 * @param newArrowName
 	 * @param script
     * @return script
 	 */
 	public static String modifyComplexConditionScript(String oldArrowName, String newArrowName , String script)
 			throws Exception
 	{
 		Log.println(2, 
 				"ComplexConditionHelper.modifyComplexConditionScript("+oldArrowName+
 												", "+newArrowName+", "+script+ "): Started");
 		if (script == null)
 		{
 			ModelException me = new ModelException (23017);
 			me.setParam (0, "'script'");
 			throw me;
 		}
 		
 		String scripts = "";

 		try 
 		{
 			// Every match of oldArrowName is replaced, including the default arrow's repeated name
 			// at the end.
 			Vector vec[] = getParseTree(script);
 			Vector arrowNames =  vec[0];
 			for ( int j =0 ;j < arrowNames.size(); j++ )
 			{
 				String value = (String)arrowNames.elementAt(j);
 				if ( value.equals ( oldArrowName ) )  arrowNames.setElementAt(newArrowName, j);
 			}
 			actionParams      = arrowNames; 
 			actionConditions  = vec[1];
 			scripts = generateComplexConditionScripts(actionParams, actionConditions);
 	    }
 	    catch (Exception e)
 	    {
 	        Log.println(0, "ComplexConditionHelper.modifyComplexConditionScript()" );
 	        throw new ModelException (21201, e);
 	    }
 	    Log.println(2, 
 								"ComplexConditionHelper.modifyComplexConditionScript(): Completed");
 		return scripts;

 	}     
    
    /**
  	 * Add arrow name and condition to script
  	 * @param arrowName
  	 * @param script
  	 * @return script
  	 */
  	public static String addComplexCondition(String arrowName, String script)
  			throws Exception
  	{
  		Log.println(2, 
  				"ComplexConditionHelper.addComplexCondition("+arrowName+", "+script+ "): Started");
  		
  		String scripts = "";
 		try
 		{
 			Vector vec[] = getParseTree(script);	
 			// The static fields now point at the vectors getParseTree returned.
 			actionParams      	 = vec[0]; 
 			actionConditions     = vec[1];
 			/*	Special Case: The default arrow needs to go last in the list of arrow names.
			*				- the default arrow name is appended again after the new arrow	*/
 			Object defaultArrowName = actionParams.isEmpty() ? arrowName : actionParams.lastElement();
 			actionParams.addElement(arrowName);
 			actionParams.addElement(defaultArrowName);
 			actionConditions.addElement("false");
 			scripts = generateComplexConditionScripts(actionParams, actionConditions);
  	    }
  	    catch (Exception e)
  	    {
  	        Log.println(0, "ComplexConditionHelper.addComplexCondition()" );
  	        throw new ModelException (21201, e);
  	    }
  	    Log.println(2, 
  								"ComplexConditionHelper.addComplexCondition(): Completed");
  		return scripts;
  	} 
 	
 	
   
    
    /**
  	 * Remove arrow name and condition from the script
  	 * @param arrowName
  	 * @param script
  	 * @return script
  	 */
  	public static String removeComplexCondition(String arrowName, String script)
  			throws Exception
  	{
  		Log.println(2, 
  				"ComplexConditionHelper.removeComplexCondition("+arrowName+", "+script+ "): Started");
  		
  		String scripts = "";
 		try
 		{
 			Vector vec[] 		 = getParseTree(script);	 
 			Vector arrowNames  	 = vec[0];
 			Vector conditions    = vec[1];
 			
 			// skip the argument arrowName from vector
 			actionParams 	 = new Vector();
 			actionConditions = new Vector();
 			for(int arrInd = 0; arrInd < arrowNames.size(); arrInd++){
 			    String actName = (String) arrowNames.elementAt(arrInd);
 			    if(!arrowName.equals(actName)){
 			        actionParams.add(actName);
 			        actionConditions.add(conditions.elementAt(arrInd));
 			    }
 			}
 			
 			// no vector elements left when the last arrow has been deleted -> no script content
 			if(actionParams.size() == 0){
                Log.println(2, 
                        "ComplexConditionHelper.removeComplexCondition(): Completed");
 			    return "";
 			}
 			
 			// append a "dummy" condition at end if it is not the case 
 			boolean isDummyConditionFound = false;
 			for(int condInd = 0; condInd < actionConditions.size(); condInd++){
 			    if(DUMMY.equals(actionConditions.elementAt(condInd))){
 			        isDummyConditionFound = true;
 			        break;
 			    }
 			}
 			if(!isDummyConditionFound){
 			    actionParams.add(actionParams.firstElement());
 			    actionConditions.add(DUMMY);	 			    
 			}
 			scripts = generateComplexConditionScripts(actionParams, actionConditions);
  	    }
  	    catch (Exception e)
  	    {
  	        Log.println(0, "ComplexConditionHelper.modifyComplexConditionScript()" );
  	        throw new ModelException (21201, e);
  	    }
  	    Log.println(2, 
  								"ComplexConditionHelper.removeComplexCondition(): Completed");
  		return scripts;
  	}
  	
	/**
	 *	Default constructor
	 */
	public ComplexConditionHelper() {
		Log.println(2, "ComplexConditionHelper(): Inside Constructor");
	}
}
