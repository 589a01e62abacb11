package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.decisiontable.Condition;
import com.belnonex.iflow.decisiontable.DecisionResult;
import com.belnonex.iflow.decisiontable.DecisionTable;
import com.belnonex.iflow.decisiontable.DecisionTableFactory;
import com.belnonex.iflow.decisiontable.Result;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Name  : DecisionTableJavaAction
 * Description  : JavaAction class to Evaluate the Decision Table and update the User defined Attributes
 */

public class DecisionTableJavaAction {

    /**
     * One logger shared by every instance of this action.
     */
    private static DebugLog dLog = new DebugLog("DecisionTableJavaAction");
    /* Private Map to store all DT cache for the application */
    private static Map dtCacheForApp = null;
    /* Constants */
    private static final String UDA_NAME = "udaName";
    /**
     * Keys read from each mapping entry: NAME is the criterion or locator name, UDA_NAME the
     * target attribute, and XPATH the element path, which is needed only when that attribute has
     * type XML.
     */
    private static final String NAME = "name";
    private static final String XPATH = "xpath";

    /**
     * constructor for DecisionTableJavaAction class
     */
    public DecisionTableJavaAction() 
   {
    }


    /**
     * Decision Table evaluation, which consumes the conditionCriteriaMappingXML,
     * resultLocatorsMappingXML parameters.
     *
     * @param category name of the Category
     * @param decisionTableName name of the Decision Table to be evaluated
     * @param conditionCriteriaMappingXML java action parameter containing mapping between
     *                        Condition Criteria names and UDA Names
     * @param resultLocatorsMappingXML java action parameter containing mapping between
     *                        Result Locator names and UDA Names
     * @param sec server enactment context
     * @throws ServerOperationFailed
     */
    public void evaluateDecisionTable(String category, String decisionTableName,
                                      String conditionCriteriaMappingXML, String resultLocatorsMappingXML,
                                      ServerEnactmentContext sec) throws ServerOperationFailed 
                                      {

        // Logged at level 2 before any check, so null arguments show up as "null" here.
        dLog.prn(2, "evaluateDecisionTable(" + category + ", " + decisionTableName
                + ", " + conditionCriteriaMappingXML + ","+resultLocatorsMappingXML+"): Started");
        // Cache all the required DT for the application, if not already loaded.
        Map appCache;
        synchronized (DecisionTableJavaAction.class) {
            if (dtCacheForApp == null) {
                // The cache is static and loaded only on the first call that finds it null, so later
                // calls reuse it and do not see .dt files added afterwards. A failed load sets it back
                // to null, so the next call tries the full load again.
                cacheDecisionTables(sec);
            }
            appCache = dtCacheForApp;
        }
        Properties inputCondVal = new Properties();   
        // Every exception below is caught at the end and wrapped as 30528 with the original as its
        // cause. This includes the 30529 and 30530 errors thrown here and 30535 from the helpers.
        // The mapping is parsed and its UDAs are read before the category is checked, so a bad
        // mapping fails even when the category is unknown.
        try 
        {
            // get the input property from the  conditionCriteriaMappingXML
            inputCondVal = getInputPropFromXML(conditionCriteriaMappingXML, sec);

            // Check if the given category for the application exists ?
            if (category == null || !appCache.containsKey(category)) 
            {
                // The category key is the exact directory name under "rules", and the match is
                // case-sensitive.
                ServerOperationFailed sof = new ServerOperationFailed(30529);
                dLog.prnEx(sof, "evaluateDecisionTable(): ");
                throw sof;
            } 
            else 
            {
                // Check if the DT corresponding to the given category is available ?
                Map categoryMap = (Map) appCache.get(category);
                // The table key is the name stored inside the .dt file, not the file name.
                if (decisionTableName == null || !categoryMap.containsKey(decisionTableName)) {
                    ServerOperationFailed sof = new ServerOperationFailed(30530);
                    dLog.prnEx(sof, "evaluateDecisionTable(): ");
                    throw sof;
                } 
                else 
                {
                    // Get the DecisionTable from DT cache for the application.
                    DecisionTable dt = (DecisionTable) categoryMap.get(decisionTableName);

                    // Evaluate the DT and get results.
                    DecisionResult evalResult = dt.evaluate(inputCondVal);
                    // If results is null or empty, no UDA is written and the call still completes
                    // normally.
                    Result[] results = evalResult.getResults();

                    // details of decision evaluation(selected criterion, operator, value)
                    // are logged when debug level is set to 2.
                    logEvaluationDetails(dt, evalResult);

                    // Update results of evaluation to respective ResultLocator's UDA
                    if (results != null && results.length != 0) 
                    {
                        updateResultToDataItems(resultLocatorsMappingXML, results, sec);
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            ServerOperationFailed sof = new ServerOperationFailed(30528, e);
            dLog.prnEx(sof, "evaluateDecisionTable(): ");
            throw sof;
        }
        // Reached only when evaluation and every UDA update succeeded.
        dLog.prn(2, "evaluateDecisionTable(): Completed");
    }

    /**
     *  log the details of evaluation which includes selected Condition criterion name,
     *  Operator and Value. When debug trace level is set to 2.
     * @param dt
     * @param evalResult
     */
    private void logEvaluationDetails(DecisionTable dt, DecisionResult evalResult) 
    {
        // An index of -1 or lower means no decision was selected, and then only the index is
        // logged.
        int decisionIndex = evalResult.getExecutedDecision();
        dLog.prn(2, "evaluated decision index is : " + decisionIndex);
        if (decisionIndex > -1) 
        {
            // The index points into the table's decision array. The conditions returned are
            // copies, so logging cannot change the table.
            Condition[] executedConditions = dt.getDecisions()[decisionIndex].getConditions();
            for (int i = 0; i < executedConditions.length; i++) 
            {
                Condition condition = executedConditions[i];
                String criterionName = condition.getCriterionName();
                String operator = condition.getOperator();
                String value = condition.getValue();
                dLog.prn(2, "Selected condition is: "
                        + "Criterion Name: " + criterionName
                        + "Operator: " + operator
                        + "Value: " + value);
            }
        }
    }

    /**
     * Update the evaluated result by mapping with the UDA.
     *
     * @param resultLocatorsMappingXML java action parameter containing mapping between
     *                        Result Locator names and UDA Names
     * @param results result of evaluation
     * @param sec server enactment context
     * @throws Exception
     */
    private void updateResultToDataItems(String resultLocatorsMappingXML, Result results[],
                                         ServerEnactmentContext sec) throws Exception
     {
        //get the list of desired multivalued properties for the
        // javaaction parameter resultLocatorsMappingXML
        List locatorMapList = Utils.convertFromJavaActionParameter(resultLocatorsMappingXML);
        // get the UDA mapped with each ResultLocator.
        Iterator locatorMapItr = locatorMapList.listIterator();
        // The outer loop runs over mapping entries and the inner loop over results. Each entry
        // takes only the first result whose locator matches. If several entries name the same
        // locator, that result is written to each of their UDAs.
        while (locatorMapItr.hasNext()) 
        {
            Properties resLocatorProp = (Properties) locatorMapItr.next();
            String resLocatorName = (String) resLocatorProp.get(NAME);
            String outputUDAName = (String) resLocatorProp.get(UDA_NAME);
            String outputUDAXPath = (String) resLocatorProp.get(XPATH);
            // Entries without a name or udaName are skipped with no error. The xpath key is
            // optional unless the target UDA has type XML.
            if (resLocatorName == null || outputUDAName == null) 
            {
            	continue;
            }
            // Process each ResultLocator and update it's UDA.
            for (int i = 0; i < results.length; i++) 
            {
                // Locator names are matched without regard to case.
                if (resLocatorName.equalsIgnoreCase(results[i].getLocatorName())) 
                {
                    // update corresponding uda with evaluated result.
                    String outputUDAType = sec.getProcessAttributeStringType(outputUDAName);
                    // A null type goes through the plain attribute setter, and so does any type
                    // other than "XML" (in any case).
                    if (outputUDAType != null && outputUDAType.equalsIgnoreCase("XML")) 
                    {
                        // throw the exception if the xpath is null
                        if (outputUDAXPath == null || outputUDAXPath.length() == 0) 
                        {
                            // This is not logged here because the caller logs it after wrapping
                            // it. Writes already made for earlier entries are not undone.
                            ServerOperationFailed sof = new ServerOperationFailed(30535);
                            throw sof;
                        }
                        sec.setProcessXMLAttributeElementValue(outputUDAName, outputUDAXPath, results[i].getValue());
                        
                    }
                    else
                    {
                        sec.setProcessAttribute(outputUDAName, results[i].getValue());
                    }                   
                    dLog.prn(2, "ResultLocator Name:" + resLocatorName
                            + "," + "Corresponding UDA Name:" + outputUDAName
                            + "," + "UDA Value after evaluation: " + results[i].getValue());
                    break;
                }
            }
        }
    }


    /**
     * Get a properties list for the name-value pairs where,
     * name is the ConditionCriteria, value is the corresponding UDA value.
     *
     * @param mappingXML  java action parameter containing mapping between a property name
     *                        and a UDA, for scalar, flattened or multivalued properties
     * @param sec server enactment context
     * @return the properties list, which has got all the name-value pairs of the
     *         property name and its corresponding UDA value.
     * @throws Exception
     */
    private Properties getInputPropFromXML(String mappingXML, ServerEnactmentContext sec) throws Exception
    {

        // Maps criterion name to UDA string value. When two entries share a criterion name, the
        // later entry wins.
        Properties udaNVMap = new Properties();
        List criteriaMappingList = Utils.convertFromJavaActionParameter(mappingXML);
        Iterator criteriaMapItr = criteriaMappingList.listIterator();
        while (criteriaMapItr.hasNext()) 
        {
            Properties criteriaProp = (Properties) criteriaMapItr.next();
            // Properties rejects a null key, so an entry with no name leads to a
            // NullPointerException once its value is non-null.
            String criteriaName = (String) criteriaProp.get(NAME);
            String inputUDAName = (String) criteriaProp.get(UDA_NAME);
            String inputUDAXPath = (String) criteriaProp.get(XPATH);
            String inputUDAVal = null;
            String inputUDAType = sec.getProcessAttributeStringType(inputUDAName);
            if (inputUDAType != null && inputUDAType.equalsIgnoreCase("XML")) {
                // throw the exception if the xpath is null
                if (inputUDAXPath == null || inputUDAXPath.length() == 0) {
                    // Logged here and again by the caller after it wraps the error as 30528.
                    ServerOperationFailed sof = new ServerOperationFailed(30535);
                    dLog.prnEx(sof, "getInputPropFromXML(): ");
                    throw sof;
                }
                inputUDAVal = sec.getProcessXMLAttributeElementValue(inputUDAName, inputUDAXPath);
            }
            else
            {
                inputUDAVal = sec.getProcessAttribute(inputUDAName);
            }
            dLog.prn(2, "ConditionCriteria Name: " + criteriaName + "," +
                    "Corresponding UDA Name: " + inputUDAName + "," +
                    "Corresponding UDA Value: " + inputUDAVal);
            // A null UDA value leaves the criterion out of the input entirely rather than storing
            // an empty value.
            if (inputUDAVal != null) 
            {
                udaNVMap.put(criteriaName, inputUDAVal);
            }
        }
        return udaNVMap;
    }

    /**
     * Cache the DecisionTable which are active for the current application in a HashMap.
     *
     * @param sec server enactment context
     * @throws ServerOperationFailed
     */
    private void cacheDecisionTables(ServerEnactmentContext sec) throws ServerOperationFailed 
    {

        // A fresh map is built on every load. If the load fails, the map is reset to null so that
        // a partial cache is never kept.
        dtCacheForApp = new HashMap();
        try 
        {
            // get the reference to the rules resource of the application
            File barDir = sec.getApplicationResource("rules");
            if (!barDir.exists()) 
            {
                // error case - rules resource does not exist
                throw new ServerOperationFailed(22004);
            }
            // listFiles returns null if the directory cannot be read. The cache then stays empty,
            // and every lookup fails as an unknown category.
            File[] categoryDirs = barDir.listFiles();
            if (categoryDirs != null) 
            {
                // Only immediate subdirectories count as categories. Plain files directly under
                // "rules" are ignored, and deeper levels are not searched.
                for (int i = 0; i < categoryDirs.length; i++) 
                {
                    // Process each Category directory and load its respective DecisionTable.
                    if (categoryDirs[i].isDirectory()) 
                    {
                        /* FilenameFilter class instantiated to filter all decision table
                         *  files from the currently considered category directory*/ 
                        FilenameFilter filter = new FilenameFilter() {
                            public boolean accept(File file, String name) {
                                // The suffix match is case-sensitive, so "A.DT" is not loaded.
                                return name.endsWith(".dt");
                            }
                        };
                        File[] dtFiles = categoryDirs[i].listFiles(filter);
                        // load all decision tables from the current category directory
                        Map categoryCache = cacheDTForCategory(dtFiles);

                        String categoryName = categoryDirs[i].getName();
                        // Categories with no tables, or with an empty name, are left out, so
                        // asking for them fails as an unknown category.
                        if (!categoryCache.isEmpty() && categoryName.length() != 0) 
                        {
                            // add the cached DTs for the currently processed category to
                            // Whole application Cache.
                            dtCacheForApp.put(categoryName, categoryCache);
                        }
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            // Reset so that the next evaluation reloads everything.
            dtCacheForApp = null;
            ServerOperationFailed sof = new ServerOperationFailed(30527, e);
            dLog.prnEx(sof, "cacheDecisionTables(): ");
            throw sof;
        }
    }

    /**
     * Create a cache of DecisionTable for a given category
     * @param dtFiles list of decisiontable files present in the category folder
     * @return category cache
     * @throws Exception
     */
    private Map cacheDTForCategory(File[] dtFiles) throws Exception 
    {
        Map categoryCache = new HashMap();
        // If listFiles returns null, this gives an empty category that the caller then drops.
        if (dtFiles != null) 
        {
            for (int j = 0; j < dtFiles.length; j++) 
            {
                DecisionTable dt = DecisionTableFactory.createDecisionTable();
                FileInputStream dtFileStream = new FileInputStream(dtFiles[j]);
                // Any load failure aborts the whole application cache through the caller's catch
                // block.
                try
                {
                    dt.load(dtFileStream);
                }
                finally
                {
                    dtFileStream.close();
                }
                // Two files whose tables share a name overwrite each other. Which one remains
                // depends on listFiles order, which is not defined.
                categoryCache.put(dt.getName(), dt);
            }
        }
        return categoryCache;
    }
}
