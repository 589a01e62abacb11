/*
 * Builds two in-memory decision tables and runs the decision-table engine against them, printing
 * each result and whether it equals an expected string. init creates a new list on every call,
 * holding an "Income Tax" table with four condition keys and eleven scenarios, and a "Customer
 * Record" table with three keys and three scenarios. Each test method passes one such list to the
 * DecisionTableEngine constructor and another to setDecisionTables, then calls
 * processDecisionTable with a table name and comma-separated Key=Value pairs named after that
 * table's condition keys. Nothing is asserted: outcomes only reach standard output through debug.
 */
package com.belnonex.ibpm.dtm;

import com.belnonex.ibpm.dtm.engine.DecisionTableEngine;
import com.belnonex.iflow.model.util.ModelException;

import java.util.ArrayList;
import java.util.List;

// THis class is implemented for the testing of the Decision Tables in the engine
public class DecisionTableTester {
    /**
     * Runs five Customer Record lookups in a row on one engine, printing each result and comparing
     * it with String.equals.
     */
    public static void testMinimumDecisionTable() throws Exception{
		// The constructor gets one list from init and setDecisionTables gets another. init builds
		// new objects on every call, so the two lists share no tables, scenarios or conditions.
		DecisionTableEngine ce = new DecisionTableEngine(init());
		ce.setAudit(true);
		ce.setDecisionTables(init());
		// Matches the name given to the second table built in init, not the first.
		String decisionTableName="Customer Record";
		String inputs="";
		String expectedResult="";
		String result="";
		ce.setDecisionTables(init());
		   
		   
		// Traced through init: Gold picks Customer Record Scenario1, 600000 is above its 500000
		// bound and 6 is below 12, so its selections are 35% and 10%.
		inputs="Customer Level=Gold,Deal Amount=600000,Months in Future=6";
		expectedResult="Discount Rate=35%,Salesman Bonus=10%";
		result=ce.processDecisionTable(decisionTableName, inputs);
		// Prints the engine's raw string, then whether it equals the expected text exactly. Any
		// difference in pair order, spacing or separators prints false.
		debug("\tReturning result: "+result);
		debug("\tTest Result: "+expectedResult.equals(result));

		inputs="Customer Level=Silver,Deal Amount=300000,Months in Future=10";
		expectedResult="Discount Rate=20%,Salesman Bonus=4%";
		result=ce.processDecisionTable(decisionTableName, inputs);
		debug("\tReturning result: "+result);
		debug("\tTest Result: "+expectedResult.equals(result));

		// Regular, 300000 and 18 meet Scenario3: 300000 is below 500000 and 18 is above 12, and
		// that scenario selects 15% and 4%.
		inputs="Customer Level=Regular,Deal Amount=300000,Months in Future=18";
		expectedResult="Discount Rate=15%,Salesman Bonus=4%";
		result=ce.processDecisionTable(decisionTableName, inputs);
		debug("\tReturning result: "+result);
		debug("\tTest Result: "+expectedResult.equals(result));
        
		// Silver, 800000 and 18 meet Scenario2: 800000 is above 600000 and 18 satisfies >=10,
		// giving 25% and 6%.
		inputs="Customer Level=Silver,Deal Amount=800000,Months in Future=18";
		expectedResult="Discount Rate=25%,Salesman Bonus=6%";
		result=ce.processDecisionTable(decisionTableName, inputs);
		debug("\tReturning result: "+result);
		debug("\tTest Result: "+expectedResult.equals(result));
		// Gold with 800000 and 10 meets Scenario1 again, because 10 is still below 12, so the
		// expected text equals that of the first case.
		inputs="Customer Level=Gold,Deal Amount=800000,Months in Future=10";
		expectedResult="Discount Rate=35%,Salesman Bonus=10%";
		result=ce.processDecisionTable(decisionTableName, inputs);
		
		// Each call's result is printed and compared before the next call replaces it.
		debug("\tReturning result: "+result);
		debug("\tTest Result: "+expectedResult.equals(result));
		
        
    }
    /**
     * Runs one Customer Record lookup and then several Income Tax lookups on the same engine.
     * Switching tables only means passing a different name to processDecisionTable.
     */
    public static void testMaximumDecisionTable() throws Exception{
		DecisionTableEngine ce = new DecisionTableEngine(init());
		ce.setAudit(true);
		ce.setDecisionTables(init());	
		String decisionTableName="Customer Record";
		// Tests the inclusive bound of Scenario2: 700000 is above 600000 and 10 meets >=10 with no
		// margin, so the expected text is that scenario's 25% and 6%.
		String inputs="Customer Level=Silver,Deal Amount=700000,Months in Future=10";
		String expectedResult="Discount Rate=25%,Salesman Bonus=6%";
		String result="";
		result=ce.processDecisionTable(decisionTableName, inputs);
		debug("\tReturning result: "+result);
		debug("\tTest Result: "+expectedResult.equals(result));
		   
		   
		
        inputs="Customer Level=Silver,Deal Amount=300000,Months in Future=10";
        expectedResult="Discount Rate=20%,Salesman Bonus=4%";
        result=ce.processDecisionTable(decisionTableName, inputs);

        inputs="Customer Level=Gold,Deal Amount=30000,Months in Future=18";
        expectedResult="Discount Rate=15%,Salesman Bonus=4%";
        result=ce.processDecisionTable(decisionTableName, inputs);
    
        // The engine and its installed list are kept, and only the table name changes.
        decisionTableName="Income Tax";
        // New Jersey, 30, Male and 50000 meet Income Tax Scenario9: 30 is above 25 and 50000 is
        // below 500000. That scenario selects 20% and Income Tax Officer.
        inputs="STATE=New Jersey,Age=30,Sex=Male,Salary=50000";
		expectedResult="Tax=20%,Officer=Income Tax Officer";
		result=ce.processDecisionTable(decisionTableName, inputs);
        
		inputs="STATE=California,Age=21,Sex=Male,Salary=50000";
		expectedResult="Tax=35%,Officer=Michel Jhones";
		result=ce.processDecisionTable(decisionTableName, inputs);
		
		// Equals Scenario1's literal conditions exactly, with no comparison operator. Sex is "M",
		// the string that scenario was built with, not "Male" as in most other scenarios.
		inputs="STATE=New York,Age=23,Sex=M,Salary=24000";
		expectedResult="Tax=30%,Officer=Income Tax Officer";
		result=ce.processDecisionTable(decisionTableName, inputs);
		debug("\tReturning result: "+result);
		debug("\tTest Result: "+expectedResult.equals(result));
		
        // Washington, 40, Male and 300000 meet every condition of Scenario6: 40 is above 35 and
        // 300000 is above 100000.
        inputs="STATE=Washington,Age=40,Sex=Male,Salary=300000";
        expectedResult="Tax=35%,Officer=Michel Adams";
        result=ce.processDecisionTable(decisionTableName, inputs);
    }
    /**
     * Runs one Income Tax lookup inside a try block, so any failure from building the tables or
     * from the engine reaches the catch below.
     */
    public static void testPrimaryDecisionTable() throws Exception{
		try{
			DecisionTableEngine ce = new DecisionTableEngine(init());
			ce.setAudit(true);
			ce.setDecisionTables(init());
			ce.setAudit(true);
			
			String decisionTableName="Income Tax";
			// Holds only the selection name "Tax", the single entry registered as a possible
			// selection for Income Tax in init.
			String expectedResult="Tax";
			String result="";
			// These values fall in Scenario10 of "Income Tax". The state is Kansas, 40 is above 35,
			// the sex is Male and 800000 is above 600000, and that scenario's Tax selection is
			// 45%.
			String input="STATE=Kansas,Age=40,Sex=Male,Salary=800000";
			result=ce.processDecisionTable(decisionTableName, input);
			debug("\tReturning result: "+result);
			debug("\tTest Result: "+expectedResult.equals(result));
			   
			   
		}catch(Exception ex){
			// The stack trace is printed before wrapping, so it appears even if the caller
			// discards the rethrown exception.
			ex.printStackTrace();
			// The code 23610 and the caught exception are passed to ModelException. Callers
			// therefore receive that type whatever failed inside the try.
			ModelException me = new ModelException(23610, ex);
			throw me;
		}
	   }
	   

		
	/**
	 * Same flow and exception handling as testPrimaryDecisionTable for a different Income Tax
	 * input, and it also prints the engine's audit data after the lookup.
	 */
	public static void testPrimaryDefaultDecisionTable() throws Exception{
		try{
			DecisionTableEngine ce = new DecisionTableEngine(init());
			ce.setDecisionTables(init());
			
			String decisionTableName="Income Tax";
			String expectedResult="Tax";
			// Prints the table name and expected selection before the lookup, so the output shows
			// which case was running even if processDecisionTable throws.
			debug("testPrimaryDefaultDecisionTable(): decisionTableName: "+decisionTableName+", \n"+"\t"+"Expected  Selection: "+expectedResult);
			String result="";
			// The values compare with Scenario7 (New Mexico, <25, Female, >400000): 24 is below
			// 25, 500000 is above 400000, and the state and sex equal its strings. The pairs list
			// Salary before Sex, which differs from the order of the table's condition keys.
			String input="State=New Mexico,Age=24,Salary=500000,Sex=Female";
			result=ce.processDecisionTable(decisionTableName, input);
			debug("\tReturning Selection: "+result);
			debug("\tTest Result: "+expectedResult.equals(result));
			   
			   
			// Reads the audit data only after processDecisionTable has returned, and prints
			// whatever string the engine gives back.
			debug(ce.getAuditData());
		}catch(Exception ex){
			ex.printStackTrace();
			ModelException me = new ModelException(23610, ex);
			throw me;
		}
	} // end of testPrimaryDefaultDecisionTable
	

	/**
	 * Every line of test output goes through here to System.out, with no prefix, level or
	 * timestamp added.
	 */
	public static void debug(String text){
		System.out.println(text);
	}
    /**
     * Builds both tables from scratch and returns them in a raw List: Income Tax first, Customer
     * Record second. Nothing is cached, so each call returns separate objects.
     */
    public static List init(){
    	List decisionTables=new ArrayList();
    	// Table 1, "Income Tax", of type "Minimum". Its keys, mappings, result mappings and
    	// possible selections are all set on dt before any scenario is formatted, and dt is then
    	// passed to formatConditions and formatSelections.
    	DecisionTable dt= new DecisionTable(1, "Income Tax","Minimum");
    	dt.setDescription("This Decision Table for check the tax in different states");
       	List conditionKeys = new ArrayList();
       	// Each ConditionKey gets a number, the name that the test inputs use as the key in
       	// Key=Value, and a type of STRING or NUMBER. In the scenarios below, only NUMBER keys
       	// carry conditions with <, > or >=.
       	ConditionKey ckey =new ConditionKey(1,"STATE","STRING");
       	ckey.setDescription("this is used to represent the Indian State");
       	conditionKeys.add(ckey);
       	ckey =new ConditionKey(2,"Age","NUMBER");
       	ckey.setDescription("This is used to Age of the Employee");
       	conditionKeys.add(ckey);
       	ckey =new ConditionKey(3,"Sex","STRING");
       	ckey.setDescription("This shows the Sex of employee");
       	conditionKeys.add(ckey);
       	ckey =new ConditionKey(4,"Salary","NUMBER");
       	ckey.setDescription("This is salary of the employee");
       	conditionKeys.add(ckey);
       	dt.setConditionKeys(conditionKeys);
       	
       	// Each Mapping pairs a name with the number of one condition key, given as the third
       	// argument (1 to 4 here), and a one-element list of reference names. A new reference list
       	// is made for every mapping.
       	List mappings = new ArrayList();
       	List references= new ArrayList();
       	references.add("State type");
       	Mapping mapping =new Mapping(1,"State info",1,references);
       	mappings.add(mapping);
       	references= new ArrayList();
       	references.add("Age Type");
       	 mapping =new Mapping(2,"Age Info",2,references);
       	mappings.add(mapping);
       	references= new ArrayList();
       	references.add("Sex Type");
       	 mapping =new Mapping(3,"Sex Info",3,references);
       	mappings.add(mapping);
       	references= new ArrayList();
       	references.add("Salary Type");
       	 mapping =new Mapping(4,"Salary  Limit",4,references);
       	mappings.add(mapping);
       	dt.setMappings(mappings);
       	
       	// Result mappings use the five-argument Mapping that adds a description. They are numbered
       	// 1 and 2, like the Tax and Officer Selection objects in every scenario.
       	List resultMappings = new ArrayList();
       	List resultReferences= new ArrayList();
       	resultReferences.add("Tax");
       	Mapping resultMapping= new Mapping(1,"Tax",1,"tax according to Income Tax Act", resultReferences);
       	resultMappings.add(resultMapping);
       	references= new ArrayList();
       	references.add("officer");
        resultMapping= new Mapping(2,"officer",2,"officer who will approve ", references);
        resultMappings.add(resultMapping);
        dt.setResultMappings(resultMappings);
        
        // Only "Tax" is registered as a possible selection for this table, although every scenario
        // below also builds an Officer selection.
        List selections = new ArrayList();
        selections.add("Tax");
        dt.setPossibleSelections(selections);
       	
       	// Every scenario follows one pattern: four Conditions in key order, two Selections, both
       	// lists passed through DecisionTableManager, then the scenario is appended. A condition
       	// value is either a literal or a comparison operator followed by a number.
       	List scenarios = new ArrayList();
       	Scenario scenario= new Scenario(1,"Scenario1");
       	List conditions = new ArrayList();
       	List selectionLists = new ArrayList();
      	
      	// The third Condition argument matches the number of the condition key being tested: 1
      	// STATE, 2 Age, 3 Sex, 4 Salary.
      	Condition  condition1= new Condition(1,"Condition1",1,"New York");
      	Condition  condition2= new Condition(2,"Condition2",2,"23");
      	Condition  condition3= new Condition(3,"Condition3",3,"M");
      	Condition  condition4= new Condition(4,"Condition4",4,"24000");
      	Selection selection1=new Selection(1,"Tax","30%");
      	Selection selection2=new Selection(2,"Officer","Income Tax Officer");
      	
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	// The scenario stores what formatConditions and formatSelections return for dt and the raw
      	// lists, not the raw lists themselves.
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(2,"Scenario2");
      	// New condition and selection lists are created for each scenario before the Condition
      	// variables are reassigned.
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"California");
      	condition2= new Condition(2,"Condition2",2,"30");
      	condition3= new Condition(3,"Condition3",3,"Male");
      	// Salary here is a range (">24000") while Age stays the exact literal "30", so the two
      	// numeric keys are tested differently within one scenario.
      	condition4= new Condition(4,"Condition4",4,">24000");
      	selection1=new Selection(1,"Tax","25%");
      	selection2=new Selection(2,"Officer","Income Tax Officer");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(3,"Scenario3");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Texas");
      	condition2= new Condition(2,"Condition2",2,">30");
      	condition3= new Condition(3,"Condition3",3,"Female");
      	condition4= new Condition(4,"Condition4",4,"<30000");
      	selection1=new Selection(1,"Tax","10%");
      	selection2=new Selection(2,"Officer","Collector");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(4,"Scenario4");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Colorado");
      	condition2= new Condition(2,"Condition2",2,"<30");
      	condition3= new Condition(3,"Condition3",3,"Female");
      	condition4= new Condition(4,"Condition4",4,"<100000");
      	selection1=new Selection(1,"Tax","35%");
      	selection2=new Selection(2,"Officer","Income Tax Officer");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	
      	scenario= new Scenario(5,"Scenario5");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Massachusetts");
      	condition2= new Condition(2,"Condition2",2,"30");
      	condition3= new Condition(3,"Condition3",3,"Female");
      	condition4= new Condition(4,"Condition4",4,"<500000");
      	selection1=new Selection(1,"Tax","30%");
      	selection2=new Selection(2,"Officer","Income Tax Officer");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(6,"Scenario6");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Washington");
      	// Scenario6 and Scenario10 both use >35 and Male. They differ in state and salary bound,
      	// 100000 here and 600000 in Scenario10.
      	condition2= new Condition(2,"Condition2",2,">35");
      	condition3= new Condition(3,"Condition3",3,"Male");
      	condition4= new Condition(4,"Condition4",4,">100000");
      	selection1=new Selection(1,"Tax","25%");
      	selection2=new Selection(2,"Officer","Michel Adams");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(7,"Scenario7");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"New Mexico");
      	condition2= new Condition(2,"Condition2",2,"<25");
      	condition3= new Condition(3,"Condition3",3,"Female");
      	condition4= new Condition(4,"Condition4",4,">400000");
      	selection1=new Selection(1,"Tax","30%");
      	selection2=new Selection(2,"Officer","Income Tax Officer");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(8,"Scenario8");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Florida");
      	condition2= new Condition(2,"Condition2",2,"30");
      	condition3= new Condition(3,"Condition3",3,"Male");
      	condition4= new Condition(4,"Condition4",4,"50000");
      	selection1=new Selection(1,"Tax","20%");
      	selection2=new Selection(2,"Officer","Income Tax Officer");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	
      	scenario= new Scenario(9,"Scenario9");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"New Jersey");
      	condition2= new Condition(2,"Condition2",2,">25");
      	condition3= new Condition(3,"Condition3",3,"Male");
      	condition4= new Condition(4,"Condition4",4,"<500000");
      	selection1=new Selection(1,"Tax","20%");
      	selection2=new Selection(2,"Officer","Income Tax Officer");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(10,"Scenario10");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Kansas");
      	condition2= new Condition(2,"Condition2",2,">35");
      	condition3= new Condition(3,"Condition3",3,"Male");
      	condition4= new Condition(4,"Condition4",4,">600000");
      	selection1=new Selection(1,"Tax","45%");
      	selection2=new Selection(2,"Officer","Income Tax Officer");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(11,"Scenario11");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Montana");
      	condition2= new Condition(2,"Condition2",2,"<30");
      	condition3= new Condition(3,"Condition3",3,"Female");
      	condition4= new Condition(4,"Condition4",4,">400000");
      	selection1=new Selection(1,"Tax","35%");
      	selection2=new Selection(2,"Officer","Income Tax Officer");
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	conditions.add(condition4);
   
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	
      	// The scenario list is attached only after all eleven scenarios are built. The table is
      	// then enabled, given its process definition names, and added as the first list entry.
      	dt.setScenarios(scenarios);
      	
      	List processDefinitions = new ArrayList();
      	processDefinitions.add("Income Tax");
      	dt.setEnabled(true);
      	dt.setProcessDefinitions(processDefinitions);
      	decisionTables.add(dt);
      	
      	
      	// Table 2, "Customer Record", of type "Maximum", built the same way with three keys:
      	// Customer Level as STRING, Deal Amount and Months in Future as NUMBER.
      	dt= new DecisionTable(2, "Customer Record","Maximum");
      	dt.setDescription("This Decision Table for check the Cutomer Record");
       	conditionKeys = new ArrayList();
       	ckey =new ConditionKey(1,"Customer Level","STRING");
       	ckey.setDescription("this is used to represent the type of customer");
       	conditionKeys.add(ckey);
       	ckey =new ConditionKey(2,"Deal Amount","NUMBER");
       	ckey.setDescription("This represents the deal amount of the Employee");
       	conditionKeys.add(ckey);
       	ckey =new ConditionKey(3,"Months in Future","NUMBER");
       	ckey.setDescription("This represents total months in future");
       	conditionKeys.add(ckey);
       	dt.setConditionKeys(conditionKeys);
       	
       	// The table 1 variables are reused, but each is reassigned to a new ArrayList, so table
       	// 1's keys, mappings and selections are left unchanged.
       	mappings = new ArrayList();
       	references= new ArrayList();
       	references.add("Customer Level");
       	mapping =new Mapping(1,"Customer Level",1,references);
       	mappings.add(mapping);
       	references= new ArrayList();
       	references.add("Deal Amount");
       	mapping =new Mapping(2,"Deal Amount",2,references);
       	mappings.add(mapping);
       	references= new ArrayList();
       	references.add("Months in Future");
       	mapping =new Mapping(3,"Months in Future",3,references);
       	mappings.add(mapping);
       	
       	dt.setMappings(mappings);
       	
       	resultMappings = new ArrayList();
       	resultReferences= new ArrayList();
       	resultReferences.add("Discount Rate");
       	resultMapping= new Mapping(1,"Discount Rate",1,"discount rate to customer", resultReferences);
       	resultMappings.add(resultMapping);
       	references= new ArrayList();
       	references.add("Salesman Bonus");
        resultMapping= new Mapping(2,"Salesman Bonus",2,"salesman bonus allowed", references);
        resultMappings.add(resultMapping);
        dt.setResultMappings(resultMappings);
        
        // Both Discount Rate and Salesman Bonus are possible selections here, while Income Tax
        // lists only Tax.
        selections = new ArrayList();
        selections.add("Discount Rate");
        selections.add("Salesman Bonus");
       
        dt.setPossibleSelections(selections);
       	
       	scenarios = new ArrayList();
       	scenario= new Scenario(1,"Scenario1");
       	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	
      	condition1= new Condition(1,"Condition1",1,"Gold");
      	condition2= new Condition(2,"Condition2",2,">500000");
    	// Read as ordinary comparisons, a Months in Future of exactly 12 meets neither "<12" here
    	// nor ">12" in Scenario3.
    	condition3= new Condition(3,"Condition3",3,"<12");
      	
      	selection1=new Selection(1,"Discount Rate","35%");
      	selection2=new Selection(2,"Salesman Bonus","10%");
      	
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	// Each Customer Record scenario calls setSelections twice. The first call uses the
      	// String-array overload of formatSelections naming only Discount Rate. The Selection-list
      	// overload is called last.
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, new String[] {"Discount Rate"}));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(2,"Scenario2");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Silver");
      	condition2= new Condition(2,"Condition2",2,">600000");
      	// The only inclusive bound in either table; 10 months meets it, as the Silver, 700000, 10
      	// case in testMaximumDecisionTable traces.
      	condition3= new Condition(3,"Condition3",3,">=10");
      	
      	selection1=new Selection(1,"Discount Rate","25%");
      	selection2=new Selection(2,"Salesman Bonus","6%");
      	
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, new String[] {"Discount Rate"}));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	scenario= new Scenario(3,"Scenario3");
      	conditions = new ArrayList();
       	selectionLists = new ArrayList();
      	condition1= new Condition(1,"Condition1",1,"Regular");
      	condition2= new Condition(2,"Condition2",2,"<500000");
      	// With "<500000" on Deal Amount and ">12" on months, Scenario3 covers smaller, longer
      	// deals than Scenario1 and Scenario2, which both require amounts above a bound.
      	condition3= new Condition(3,"Condition3",3,">12");
      	
      	selection1=new Selection(1,"Discount Rate","15%");
      	selection2=new Selection(2,"Salesman Bonus","4%");
      	
      	conditions.add(condition1);
      	conditions.add(condition2);
      	conditions.add(condition3);
      	selectionLists.add(selection1);
      	selectionLists.add(selection2);
      	
      	scenario.setConditions(DecisionTableManager.formatConditions(dt, conditions));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, new String[] {"Discount Rate"}));
      	scenario.setSelections(DecisionTableManager.formatSelections(dt, selectionLists));
      	scenarios.add(scenario);
      	
      	// Enabled and linked to the "Sales Discount" process definition, then appended after
      	// Income Tax, so the returned list always holds these two tables in this order.
      	dt.setScenarios(scenarios);
      	processDefinitions = new ArrayList();
      	processDefinitions.add("Sales Discount");
      	dt.setEnabled(true);
    	dt.setProcessDefinitions(processDefinitions);
    	decisionTables.add(dt);
      	
    	return decisionTables;
    	
    }
    
}
