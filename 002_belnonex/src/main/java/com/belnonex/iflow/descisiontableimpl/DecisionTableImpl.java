/*
 * Holds a decision table in memory and reads it from XML, writes it to XML, checks it and
 * evaluates it against a property set. The table has typed condition criteria (each may carry a
 * synonym dictionary), typed result locators and an ordered list of decisions. load parses a DOM
 * tree element by element into the arrays, and save builds a new document from them. The getters
 * hand out clones of the array elements, while the setters store the arrays they are given.
 * validate records problems with severity 1 or 2 and tracks its progress in the showStopper,
 * errTypeCond and errTypeResult fields. evaluate runs validate first, stops on any severity 1
 * entry, then returns the results of the first decision whose conditions all hold.
 */
package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.SystemClock;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.decisiontable.Condition;
import com.belnonex.iflow.decisiontable.ConditionCriterion;
import com.belnonex.iflow.decisiontable.Decision;
import com.belnonex.iflow.decisiontable.DecisionResult;
import com.belnonex.iflow.decisiontable.DecisionTable;
import com.belnonex.iflow.decisiontable.Dictionary;
import com.belnonex.iflow.decisiontable.DictionaryItem;
import com.belnonex.iflow.decisiontable.Result;
import com.belnonex.iflow.decisiontable.ResultLocator;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation class for the Interface DecisionTable
 */
@SuppressWarnings("rawtypes")
public class DecisionTableImpl implements DecisionTable {
    /**
     * XML local names used by load and save. Several share the same text (Name, Value,
     * Description, Type), so the meaning of a tag depends on the parent element it is read under.
     */
    private static final String EXTENDED_ATTRIBUTE             = "ExtendedAttribute";
	private static final String CONDITION                      = "Condition";
	private static final String RESULT_LOCATOR                 = "ResultLocator";
	private static final String SYNONYM                        = "Synonym";
	private static final String ITEM                           = "DictionaryItem";
	private static final String CONDITION_CRITERION            = "ConditionCriterion";
	private static final String MODIFIED_DATE_TIME             = "ModifiedDateTime";
	private static final String CREATE_DATE_TIME               = "CreateDateTime";
	/**
	 * save writes this as the default namespace attribute on the root element. load compares only
	 * the local names that DOMUtils returns.
	 */
	private static final String NMS_URI                        = "http://belnonex.com/ibpm1/decisiontable";
	private static final String DECISION_TABLE                 = "DecisionTable";
	private static final String DT_EXTATTR                     = "ExtendedAttributes";
	private static final String RSLT_NAME                      = "Name";
	private static final String RSLT_VALUE                     = "Value";
	private static final String RESULTS                       = "Results";
	private static final String COND_VALUE                     = "Value";
	private static final String COND_VALUES                    = "Values";
	private static final String COND_OPRTR                     = "Operator";
	private static final String DT_NAME                        = "Name";
	private static final String DT_MOD_DATE_TIME               ="ModifiedDateTime";
	private static final String DT_CREATE_DATE_TIME            = "CreateDateTime";
	private static final String DT_DESCRIPTION                 = "Description";
	private static final String DT_CONDITIONCRITERIA           = "ConditionCriteria";
	private static final String CONDCRITERIA_NAME              = "Name";
	private static final String CONDCRITERIA_DESC              = "Description";
	private static final String CONDCRITERIA_TYPE              = "Type";
	private static final String DICTIONARY                     = "Dictionary";
	private static final String ITEMS                          = "DictionaryItems";
	private static final String DICTIONARY_WORD                = "Word";
	private static final String SYNONYMS                       = "Synonyms";
	private static final String DT_RESULTLOCATORS              = "ResultLocators";
	private static final String RESULTLOC_NAME                 = "Name";
	private static final String RESULTLOC_DESC                 = "Description";
	private static final String RESULTLOC_TYPE                 = "Type";
	private static final String DT_DECISIONS                   = "Decisions";
	private static final String DECISION                       = "Decision";
	private static final String CONDITIONS                     = "Conditions";
	private static final String COND_NAME                      = "Name";
	private static final String RESULT                         = "Result";


	/**
	 * Stays empty until setName or load assigns it. save refuses an empty name and validate
	 * reports it.
	 */
	private String            decisionTableName            = "";
	private String            decisionTableDescription     = "";
	/**
	 * The three arrays start empty rather than null, so the loops in save, validate and evaluate
	 * can run before anything is set. The setters and load replace each array as a whole.
	 */
	private ConditionCriterion[] conditionCriteria         = new ConditionCriterion[0];
	private ResultLocator[]   resultLocators               = new ResultLocator[0];
	private Decision[]        decisions                    = new Decision[0];
	/**
	 * Both dates take the construction time from SystemClock. load overwrites them from the XML,
	 * and save resets modifiedDate to the current time before writing.
	 */
	private Date createdDate                               = new Date(SystemClock.currentTimeMillis());
    private Date modifiedDate                              = new Date(SystemClock.currentTimeMillis());
    /**
     * A separate document whose root is ExtendedAttributes. It stays null until load meets that
     * element or setExtendedAttributes accepts a document.
     */
    private Document dtExtendedAttribute;
	/**
	 * Working state for validate. errTypeCond holds the kind of problem last seen on the current
	 * condition: 0 none, 1 unknown criterion, 2 operator, 3 value, 4 repeated criterion.
	 * errTypeResult does the same for the current result.
	 */
	private int errTypeCond                                          = 0;
	private int errTypeResult                                        = 0;
	/**
	 * Reset at the start of validate. Once true, it turns off the remaining dictionary checks in
	 * chkCondCrit and the whole decision pass.
	 */
	private boolean showStopper                                      = false;
	/**
     * Create a empty ConditionCriterion object.
     *
     * @return The ConditionCriterion object.
     */
	public ConditionCriterion createConditionCriterion() {
		// Returns a new, unattached instance. It becomes part of the table only when it is passed
		// inside an array to setConditionCriteria.
		return new ConditionCriterionImpl();
	}
	 /**
     * Create a empty Decision object.
     *
     * @return The Decision object.
     */
	public Decision createDecision() {
		return new DecisionImpl();
	}

    /**
     * Create a empty ResultLocator object.
     *
     * @return The ResultLocator object.
     */
	public ResultLocator createResultLocator() {
		return new ResultLocatorImpl();
	}
	 /**
     * Clears the condition Criteria array.
     */
	public void clearConditionCriteria() {
		// Replaces the array with an empty one rather than null, so later loops and length checks
		// keep working.
		conditionCriteria = new ConditionCriterion[0];
	}
	 /**
     * Clears the decisions array.
     */
	public void clearDecisions() {
		decisions = new Decision[0];
	}
	 /**
    * Clears the result Locators array.
    */
	public void clearResultLocators() {
		resultLocators = new ResultLocator[0];
	}

    /**
     * Applies the decision table to the parameter set passed in and identifies a result and returns it
     * back to the calling function.
     *
     * @param properties A set of properties that correlate the values of the types defined in the condition criteria.
     * @return DecisionResult The definition of the triggered events defined by the decision table.
     * @exception ModelException Thrown to indicate any failure.
     */
	public DecisionResult evaluate(Properties  properties)  throws ModelException {
		// Validation runs on every call, so each evaluate pays for the full check.
		ValidationResult[] validationResults = validate();
	      //check error in validation result
		    for(int i=0; i <validationResults.length; i++ ){
		        // The first severity 1 entry becomes a 30536 exception that carries that problem's
		        // text. Severity 2 entries are warnings and do not stop evaluation.
		        if(validationResults[i].getSeverity()==1){
		            ModelException validateException = new ModelException(30536);
		            validateException.setParam(0, validationResults[i].getProblem().toString());
                    throw validateException;
		        }
		    }
		// Both maps are keyed by the upper-cased input name, so a condition can find its criterion
		// however the caller or the table spelled the case.
		HashMap criteriaValueMap = new HashMap();
		HashMap criteriaTypeMap  = new HashMap();
		//Put criteria names along with their types from Condition Criterion objects in a hash map
		//so to be utilized in conditional evaluation.
		Enumeration criteriaEnum = properties.keys();
		// Each input key is matched against the criterion names ignoring case. Inputs that match
		// no criterion are not put in the maps, and the size check below then rejects the call.
		while (criteriaEnum.hasMoreElements()) {
			String inputCriteriaName = (String)criteriaEnum.nextElement();
			// properties.get reads only the table's own entries, not defaults, and the cast
			// expects every key and value to be a String.
			String inputCriteriaValue = (String)properties.get(inputCriteriaName);
			for (int i=0 ; i<conditionCriteria.length ; i++){
				if(inputCriteriaName.equalsIgnoreCase(conditionCriteria[i].getName())){
					String actualCriteriaValue = inputCriteriaValue;
					// Only STRING criteria consult the dictionary. Type names are compared
					// ignoring case, as everywhere in this class.
					if (conditionCriteria[i].getType().equalsIgnoreCase("STRING")) {
						// Get the value from the dictionary list and see if the value provides
						// is a synonyms. Then the value to be used is the corresponding Word
					    actualCriteriaValue = getValueFromDictionary(inputCriteriaValue,conditionCriteria[i]);
					}
					// Example: input key 'age' for a criterion 'Age' of type INTEGER stores AGE
					// mapped to the input text and AGE mapped to INTEGER.
					criteriaValueMap.put(inputCriteriaName.toUpperCase(), actualCriteriaValue);
					criteriaTypeMap.put(inputCriteriaName.toUpperCase(),  conditionCriteria[i].getType());
					break;
				}
			}
		}
		// Every criterion needs exactly one input and every input must name a criterion, otherwise
		// 30513 is thrown. Example: criteria AGE and CITY with inputs age and zip give sizes 2 and
		// 2 but only one map entry, so the call throws. Inputs Age and AGE also collapse into one
		// key and throw.
		if (conditionCriteria.length != properties.size() || criteriaValueMap.size() != properties.size()){
				ModelException me = new ModelException(30513);
				throw me;
		}
		//for every decision get all the condition and for each condition check if the result is true,
		//if true then return related results otherwise get next decision and repeat the steps.
		DecisionResultImpl decisionResult = new DecisionResultImpl();
		// Decisions are tried in array order and the first whose conditions all hold wins. A
		// decision with no conditions passes at once, so it catches everything that reaches it.
		for(int i=0 ; i< decisions.length ; i++){
		  Condition[] conditions = decisions[i].getConditions();
		  boolean boolEvalSuccess = true;
		  for(int j=0 ; j< conditions.length; j++){
		    // Conditions are combined with AND and short-circuit: the first false one ends this
		    // decision. An exception from evaluateCondition ends the whole evaluation instead of
		    // moving on to the next decision.
		    if( !evaluateCondition(conditions[j], criteriaValueMap, criteriaTypeMap)){
		      boolEvalSuccess = false;
		      break;
		    }
		  }
		  if (boolEvalSuccess) {
				// Records the zero-based index of the winning decision together with its results.
				decisionResult = new DecisionResultImpl(i, decisions[i].getResults());
				break;
	     }
		}
		return decisionResult;
	}
	/**
	 * This method gets the value from the dictionary list and see if the value provides
     * is a synonyms. Then the value to be used is the corresponding Word in the Dictionary.
     *
     * @param inputCriteriaValue The actual String value used as the comparitor in the condition
     * @param condCriteria       Condition Criteria used for the purpose of getting the Dictionary.
	 */
	private String getValueFromDictionary(String inputCriteriaValue,ConditionCriterion condCriteria) {
		// Falls back to the input itself when no synonym matches. A value that is already the
		// dictionary word, or is unknown, passes through unchanged.
		String actualCriteriaValue = inputCriteriaValue;
		// Expects the criterion to have a dictionary object. An empty item list simply returns the
		// input.
		DictionaryItem[] dictItems = condCriteria.
			getDictionary().getDictionaryItems();
		boolean synonymFound = false;
		for (int j=0 ; j<dictItems.length ; j++){
			String[] synonyms = dictItems[j].getSynonyms();
			for (int k=0; k<synonyms.length ; k++){
				// Synonyms are matched ignoring case, and the first item that lists the value
				// wins. Example: an item with word 'Car' and synonyms 'auto' and 'vehicle' turns
				// the input 'AUTO' into 'Car'.
				if (synonyms[k].equalsIgnoreCase(inputCriteriaValue)) {
					synonymFound = true;
					break;
				}
			}
			if (synonymFound) {
				actualCriteriaValue = dictItems[j].getWord();
				break;
			}
		}
		return actualCriteriaValue;
	}
	/**
	 * This method is used to evaluate the actual condition values with what has been set in the deciosion table.
	 * @param condition
	 * @param criteriaValueMap
	 * @param criteriaTypeMap
	 * @return
	 * @throws ModelException
	 */
	private boolean evaluateCondition(Condition condition, Map criteriaValueMap, Map criteriaTypeMap) throws ModelException {
		// Both lookups use the upper-cased criterion name, matching how evaluate built the maps.
		boolean condEvalResult = false;
		String inputCriteriaValue = (String) criteriaValueMap.get(
				condition.getCriterionName().toUpperCase());
		String criteriaType = (String) criteriaTypeMap.get(
				condition.getCriterionName().toUpperCase());
		// A condition whose criterion has no input value in the maps fails with 30503 instead of
		// counting as false.
		if (inputCriteriaValue != null && criteriaType != null) {
			try {
			   String operator = condition.getOperator();
			   // The operator text maps to a code from 1 to 10. An unrecognised operator yields -1
			   // and reaches the default branch, which raises 30501 with the operator and the
			   // type.
			   switch(convertOprtrStringToInt(operator)){
					// Equality goes through checkIfEqual, so =, != and in all use the same
					// type-aware comparison.
					case 1:  //"="
						condEvalResult = checkIfEqual(condition.getValue(), inputCriteriaValue, criteriaType);
						break;
					// The ordering operators parse both the input and the condition value with the
					// criterion's type, and DATE values are compared as parsed longs. BOOLEAN,
					// STRING and any other type reach the else branch and raise 30501.
					case 2:  //">"
						if (criteriaType.equalsIgnoreCase("INTEGER")) {
							condEvalResult = (Integer.parseInt(inputCriteriaValue) > Integer.parseInt(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("LONG")){
							condEvalResult = (Long.parseLong(inputCriteriaValue) > Long.parseLong(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("FLOAT")){
							condEvalResult = (Float.parseFloat(inputCriteriaValue) > Float.parseFloat(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("BIGDECIMAL")){
							// BigDecimal compareTo ignores scale, so 1.0 and 1.00 count as equal
							// in every BigDecimal branch.
							condEvalResult = ((new BigDecimal(inputCriteriaValue)).compareTo(new BigDecimal(condition.getValue()))>0);
						} else if (criteriaType.equalsIgnoreCase("DATE")){
							condEvalResult = (Long.parseLong(inputCriteriaValue) > Long.parseLong(condition.getValue()));
						} else{
							ModelException me = new ModelException(30501);
							me.setParam(0,operator);
							me.setParam(1,criteriaType);
							throw me;
						}
						break;
					case 3://">="
						if (criteriaType.equalsIgnoreCase("INTEGER")) {
							condEvalResult = (Integer.parseInt(inputCriteriaValue) >= Integer.parseInt(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("LONG")){
							condEvalResult = (Long.parseLong(inputCriteriaValue) >= Long.parseLong(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("FLOAT")){
							condEvalResult = (Float.parseFloat(inputCriteriaValue) >= Float.parseFloat(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("BIGDECIMAL")){
							condEvalResult = ((new BigDecimal(inputCriteriaValue)).compareTo(new BigDecimal(condition.getValue()))>=0);
						} else if (criteriaType.equalsIgnoreCase("DATE")){
							condEvalResult = (Long.parseLong(inputCriteriaValue) >= Long.parseLong(condition.getValue()));
						} else{
							ModelException me = new ModelException(30501);
							me.setParam(0,operator);
							me.setParam(1,criteriaType);
							throw me;
						}
						break;
					case 4://"<"
						if (criteriaType.equalsIgnoreCase("INTEGER")) {
							condEvalResult = (Integer.parseInt(inputCriteriaValue) < Integer.parseInt(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("LONG")){
							condEvalResult = (Long.parseLong(inputCriteriaValue) < Long.parseLong(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("FLOAT")){
							condEvalResult = (Float.parseFloat(inputCriteriaValue) < Float.parseFloat(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("BIGDECIMAL")){
							condEvalResult = ((new BigDecimal(inputCriteriaValue)).compareTo(new BigDecimal(condition.getValue()))<0);
						} else if (criteriaType.equalsIgnoreCase("DATE")){
							condEvalResult = (Long.parseLong(inputCriteriaValue) < Long.parseLong(condition.getValue()));
						} else{
							ModelException me = new ModelException(30501);
							me.setParam(0,operator);
							me.setParam(1,criteriaType);
							throw me;
						}
						break;
					// Case 5 is <=, built the same way as the other ordering branches.
					case 5:
						if (criteriaType.equalsIgnoreCase("INTEGER")) {
							condEvalResult = (Integer.parseInt(inputCriteriaValue) <= Integer.parseInt(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("LONG")){
							condEvalResult = (Long.parseLong(inputCriteriaValue) <= Long.parseLong(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("FLOAT")){
							condEvalResult = (Float.parseFloat(inputCriteriaValue) <= Float.parseFloat(condition.getValue()));
						} else if (criteriaType.equalsIgnoreCase("BIGDECIMAL")){
							condEvalResult = ((new BigDecimal(inputCriteriaValue)).compareTo(new BigDecimal(condition.getValue()))<=0);
						} else if (criteriaType.equalsIgnoreCase("DATE")){
							condEvalResult = (Long.parseLong(inputCriteriaValue) <= Long.parseLong(condition.getValue()));
						} else{
							ModelException me = new ModelException(30501);
							me.setParam(0,operator);
							me.setParam(1,criteriaType);
							throw me;
						}
						break;
					case 6:  //"!="
						condEvalResult = !checkIfEqual(condition.getValue(), inputCriteriaValue, criteriaType);
						break;
					// between uses the first two entries of getValues as bounds in either order
					// and includes both ends. Example: values {10, 5} with input 7 give max 10 and
					// min 5, so 5 <= 7 <= 10 is true; input 10 is also true.
					case 7: //"between"
						if (criteriaType.equalsIgnoreCase("INTEGER")) {
							// validate, which evaluate runs first, already requires exactly two
							// values for between.
							String strValues[] = condition.getValues();
							int firstValue = Integer.parseInt(strValues[0]);
							int secondValue = Integer.parseInt(strValues[1]);
							int intInput = Integer.parseInt(inputCriteriaValue);
							if (intInput <= Math.max(firstValue, secondValue) &&
									intInput >= Math.min(firstValue, secondValue) ){
								condEvalResult = true;
							}
						} else if (criteriaType.equalsIgnoreCase("FLOAT")){
							String strValues[] = condition.getValues();
							float firstValue = Float.parseFloat(strValues[0]);
							float secondValue = Float.parseFloat(strValues[1]);
							float intInput = Float.parseFloat(inputCriteriaValue);
							if (intInput <= Math.max(firstValue, secondValue) &&
									intInput >= Math.min(firstValue, secondValue) ){
								condEvalResult = true;
							}
						} else if (criteriaType.equalsIgnoreCase("LONG")){
							String strValues[] = condition.getValues();
							long firstValue = Long.parseLong(strValues[0]);
							long secondValue = Long.parseLong(strValues[1]);
							long intInput = Long.parseLong(inputCriteriaValue);
							if (intInput <= Math.max(firstValue, secondValue) &&
									intInput >= Math.min(firstValue, secondValue) ){
								condEvalResult = true;
							}
						} else if (criteriaType.equalsIgnoreCase("DATE")){
							String strValues[] = condition.getValues();
							long firstValue = Long.parseLong(strValues[0]);
							long secondValue = Long.parseLong(strValues[1]);
							long intInput = Long.parseLong(inputCriteriaValue);
							if (intInput <= Math.max(firstValue, secondValue) &&
									intInput >= Math.min(firstValue, secondValue) ){
								condEvalResult = true;
							}
						} else if (criteriaType.equalsIgnoreCase("BIGDECIMAL")){
							// BigDecimal max and min let the bounds come in either order here as
							// well.
							String strValues[] = condition.getValues();
							BigDecimal firstValue = new BigDecimal(strValues[0]);
							BigDecimal secondValue = new BigDecimal(strValues[1]);
							BigDecimal intInput = new BigDecimal(inputCriteriaValue);
							if (intInput.compareTo(firstValue.max(secondValue))<=0 &&
									intInput.compareTo(firstValue.min(secondValue))>=0 ){
								condEvalResult = true;
							}
						} else{
							// BOOLEAN and STRING criteria, and any other type, land here with
							// 30501.
							ModelException me = new ModelException(30501);
							me.setParam(0,operator);
							me.setParam(1,criteriaType);
							throw me;
						}
						break;
					// in is true as soon as any listed value equals the input under checkIfEqual.
					// An empty list leaves the result false.
					case 8: //"in"
						String condValues[] = condition.getValues();
						for(int i=0 ; i< condValues.length; i++){
							if(checkIfEqual(condValues[i],inputCriteriaValue, criteriaType))	{
								condEvalResult=true;
								break;
							}
						}
						break;
					// like turns the ? and * wildcards into regex form and needs the whole input
					// to match, ignoring case. All other characters keep their regex meaning.
					// Example: the pattern 'jo*n' becomes 'jo.*n' and matches 'JOHN'.
					case 9: //"like"
						String regex = createRegEx(condition.getValue());
						Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
						Matcher m = p.matcher(inputCriteriaValue);
						condEvalResult = m.matches();
						break;
					// notlike reuses the same conversion and negates the full match. regex, p and
					// m are the variables declared in case 9, which share the switch block's
					// scope.
					case 10: //"notlike"
						regex = createRegEx(condition.getValue());
						p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
						m = p.matcher(inputCriteriaValue);
						condEvalResult = !m.matches();
						break;
					default :
						ModelException me = new ModelException(30501);
						me.setParam(0,operator);
						me.setParam(1,criteriaType);
						throw me;
				}
			}
			catch (Exception e) {
			    // Every failure in the switch becomes a ModelException. A NumberFormatException
			    // becomes 30506 naming the input value and the type, even when the bad text was
			    // the condition's value. A ModelException passes through unchanged. Anything else,
			    // such as a regex syntax error, is wrapped as 30537.
			    ModelException me = null;
			    if (e instanceof NumberFormatException) {
			        me = new ModelException(30506);
                    me.setParam(0, inputCriteriaValue);
                    me.setParam(1, criteriaType);
			    }
			    else if (e instanceof ModelException) {
			        me = (ModelException) e;
			    }
			    else {
			        me = new ModelException(30537, e);
			    }
				throw me;
			}
		} else {
			ModelException me = new ModelException(30503);
			me.setParam(0,condition.getCriterionName());
			throw me;
		}
		return condEvalResult;
	}
	/**
	 * To check is the condition value and the inputCriteriaValue are equal and the operator to be used is
	 * " = ".
	 * @param conditionValue
     * The condition value as specified in the decision tableg
	 * @param inputCriteriaValue
	 * The actual param used.
	 * @param criteriaType
	 * The data type of the parameter.
	 * @return
	 * If the value match the returns true
	 * @throws ModelException
	 */
	private boolean checkIfEqual(String conditionValue, String inputCriteriaValue, String criteriaType)throws ModelException {
		boolean condEvalResult=false;
		// Numeric and DATE types parse both sides, so '007' equals '7' for INTEGER. Text that does
		// not parse throws NumberFormatException, which evaluateCondition reports as 30506.
		if (criteriaType.equalsIgnoreCase("INTEGER")) {
			condEvalResult = (Integer.parseInt(inputCriteriaValue) == Integer.parseInt(conditionValue));
		} else if (criteriaType.equalsIgnoreCase("LONG")){
			condEvalResult = (Long.parseLong(inputCriteriaValue) == Long.parseLong(conditionValue));
		} else if (criteriaType.equalsIgnoreCase("FLOAT")){
			condEvalResult = (Float.parseFloat(inputCriteriaValue) == Float.parseFloat(conditionValue));
		} else if (criteriaType.equalsIgnoreCase("BIGDECIMAL")){
			condEvalResult = ((new BigDecimal(inputCriteriaValue)).compareTo(new BigDecimal(conditionValue))==0);
		} else if (criteriaType.equalsIgnoreCase("DATE")){
			condEvalResult = (Long.parseLong(inputCriteriaValue) == Long.parseLong(conditionValue));
		} else if (criteriaType.equalsIgnoreCase("BOOLEAN")){
			// For BOOLEAN only the input's spelling is checked. It must be true or false in any
			// case and is then compared with the condition value ignoring case; any other input
			// raises 30506.
			if(inputCriteriaValue.equalsIgnoreCase("true")||inputCriteriaValue.equalsIgnoreCase("false"))
			{
				condEvalResult = (conditionValue.equalsIgnoreCase(inputCriteriaValue));
			}
			else{
				ModelException me = new ModelException(30506);
				me.setParam(0,inputCriteriaValue);
				me.setParam(1,criteriaType);
				throw me;
			}
		} else if (criteriaType.equalsIgnoreCase("STRING")) {
		    // STRING equality is case-sensitive, unlike like and the dictionary lookup. After
		    // synonym translation the input is the dictionary word exactly as written there.
		    condEvalResult = (conditionValue.equals(inputCriteriaValue));
		}
		else{
			// Any type outside the seven handled above raises 18080 with the type name.
			ModelException me = new ModelException(18080);
			me.setParam(0,criteriaType);
			throw me;
		}
		return condEvalResult;
	}

	//The regex no matches with the SQL like characters considered in this implementation.
	private String createRegEx(String inputExpression){
		// Converts a like pattern. Each ? becomes . for any one character, and each * gets a .
		// inserted before it so it reads .* for any run. Example: 'a?c*' becomes 'a.c.*'.
		StringBuffer inputExpBuffer = new StringBuffer(inputExpression);
		int startIndex = -1;
		if (inputExpression.indexOf('?')!=-1){
			// The search restarts at the position just replaced, which now holds '.', so each ? is
			// visited once. indexOf treats the starting -1 as zero.
			while((startIndex = inputExpBuffer.indexOf("?",startIndex))!=-1){
				inputExpBuffer.replace(startIndex, startIndex+1, ".");
			}
		}
		// startIndex is -1 again when the first loop ends, so this search also starts at the
		// beginning.
		if (inputExpression.indexOf("*")!=-1){
			while((startIndex = inputExpBuffer.indexOf("*",startIndex))!=-1){
				// Inserting at startIndex pushes the * one place right, so the search resumes two
				// places on, just past it. Without this step the same * would be found again on
				// every pass.
				inputExpBuffer.replace(startIndex, startIndex, ".");
				startIndex = startIndex+2;
			}
		}
		return inputExpBuffer.toString();
	}

	/**
	 * Converts the operator string to an int value
	 * @param operator
	 * 	The string representation of a operator
	 * @return
	 * 	The integer value corresponding to the string
	 */
	private int convertOprtrStringToInt(String operator){
		// Matching ignores case, so 'LIKE' and 'Between' are accepted. Unknown text returns -1,
		// which evaluateCondition treats as an invalid operator.
		int intOperator = -1;
		if ( operator.equalsIgnoreCase("=")){
			intOperator = 1;
		} else if ( operator.equalsIgnoreCase(">")){
			intOperator = 2;
		} else if ( operator.equalsIgnoreCase(">=")){
			intOperator = 3;
		} else if ( operator.equalsIgnoreCase("<")){
			intOperator = 4;
		} else if ( operator.equalsIgnoreCase("<=")){
			intOperator = 5;
		} else if ( operator.equalsIgnoreCase("!=")){
			intOperator = 6;
		} else if ( operator.equalsIgnoreCase("between")){
			intOperator = 7;
		} else if ( operator.equalsIgnoreCase("in")){
			intOperator = 8;
		} else if ( operator.equalsIgnoreCase("like")){
			intOperator = 9;
		} else if ( operator.equalsIgnoreCase("notlike")){
			intOperator = 10;
		}
		return intOperator;
	}

	/**
     * Retrieves the conditions criteria elements.
     *
     * @return The conditions criteria elements.
     */
	public ConditionCriterion[] getConditionCriteria() {
		// Returns a new array of clones, so callers cannot change the table's criteria through it.
		// Each element must be a ConditionCriterionImpl for the cast, and a failed clone leaves
		// null in its slot.
		ConditionCriterion[] clonedConditionCriteria = new ConditionCriterion[conditionCriteria.length];
		for(int i=0; i <conditionCriteria.length; i++){
			try{
                Object clone = ((ConditionCriterionImpl)conditionCriteria[i]).clone();
                clonedConditionCriteria[i] = (ConditionCriterionImpl)clone;
            } catch(CloneNotSupportedException e) {}
		}
		return clonedConditionCriteria;
	}
	/**
     * Retrieves the decision elements.
     *
     * @return The decision elements.
     */
	public Decision[] getDecisions() {
	    // Same cloning as getConditionCriteria; each element must be a DecisionImpl.
	    Decision[] clonedDecisions = new Decision[decisions.length];
	    for(int i=0; i <decisions.length; i++){
            try{
                Object clone = ((DecisionImpl)decisions[i]).clone();
                clonedDecisions[i] = (DecisionImpl)clone;
            } catch(CloneNotSupportedException e) {}
        }
	    return clonedDecisions;
	}
	/**
     * Retrieves the description for the decision table
     *
     * @return The description of the decision table
     */
	public String getDescription() {
		// Returns the stored text, which is empty unless set by setDescription or load.
		return decisionTableDescription;
	}
	 /**
     * Retrieves the date that the decision table was last modified
     *
     * @return The last modified date.
     */
	public Date getLastModifiedDate() {
		// Returns the stored Date object itself, not a copy.
		return modifiedDate;
	}
	/**
     * Retrieves the name for the decision table. It should be stressed that the
     * name is the name of the decision table (business perspective) not the file name
     * or any other technical detail (IT perspective).
     *
     * @return The name for the decision table.
     */
	public String getName() {
		return decisionTableName;
	}
	 /**
     * Retrieves the result value details from the resultLocator array.
     *
     * @return The result value detail from the resultLocator array.
     */
	public ResultLocator[] getResultLocators() {
		// Same cloning as getConditionCriteria; each element must be a ResultLocatorImpl.
		ResultLocator[] clonedResLocators = new ResultLocator[resultLocators.length];
		for(int i=0; i <resultLocators.length; i++){
            try{
                Object clone = ((ResultLocatorImpl)resultLocators[i]).clone();
                clonedResLocators[i] = (ResultLocatorImpl)clone;
            } catch(CloneNotSupportedException e) {}
        }
		return clonedResLocators;
	}
	/**
     * Initialise the decision table with the data passed as a stream representation.
     *
     * @param inStream    The stream of data that represents the contents of the business rule.
     * @exception ModelException      Thrown to indicate any failure.
     */
	public void load(InputStream  inStream)   throws  ModelException {
		// A null stream fails with 19508 before any parsing.
		if (inStream==null){
			ModelException sof = new ModelException(19508);
			throw sof;
        }
		 // Everything below, including the 23016 checks, runs inside this try. Any failure
		 // therefore reaches the caller wrapped as 30511 with the original as its cause. Fields
		 // assigned before the failure keep their new values.
		 try {
            Document doc = DOMUtils.parseXMLInputStream(inStream);
            Element rootElement = doc.getDocumentElement();
            // The root element must have the local name DecisionTable.
            if(!DOMUtils.getLocalName(rootElement).equals(DECISION_TABLE)){
            	ModelException sof = new ModelException(23016);
    			throw sof;
            }
            // Children are handled by local name in document order, so their order in the XML does
            // not matter. Unknown children are ignored, and a repeated section overwrites the
            // earlier one.
            Enumeration enumeration = DOMUtils.getChildElements(rootElement);
            while (enumeration.hasMoreElements()) {
            	Element element = (Element) enumeration.nextElement();
            	String dtNodeName = DOMUtils.getLocalName(element);
            	if(dtNodeName.equals(DT_NAME)){
            		    decisionTableName = DOMUtils.textValueOf(element,true);
            		    // An empty Name element is rejected. If no Name element exists at all, the
            		    // previous name is kept.
            		    if(decisionTableName== null ||decisionTableName.length()==0 ){
            		        ModelException sof = new ModelException(23016);
                	    	throw sof;
            		    }
            		    continue;
                }
            	else if (dtNodeName.equals(CREATE_DATE_TIME)){
            		String createdXmlDate = DOMUtils.textValueOf(element, true);
                    // The text must be in XML Schema dateTime lexical form. DatatypeFactory
                    // rejects anything else with an exception that becomes 30511.
                    createdDate = (DatatypeFactory.newInstance().newXMLGregorianCalendar(createdXmlDate).toGregorianCalendar()).getTime();
                    continue;
                }
            	else if (dtNodeName.equals(MODIFIED_DATE_TIME)){
            		String modifiedXmlDate = DOMUtils.textValueOf(element, true);
                    modifiedDate = (DatatypeFactory.newInstance().newXMLGregorianCalendar(modifiedXmlDate).toGregorianCalendar()).getTime();
                    continue;
                }
            	else if(dtNodeName.equals(DT_DESCRIPTION)){
            		    decisionTableDescription = DOMUtils.textValueOf(element, true);
            		    continue;
                }
            	else if(dtNodeName.equals(DT_CONDITIONCRITERIA)){
            		// The array is sized from the child element count. Each loadCondCriterion call
            		// advances the shared iterator by exactly one element, which keeps index i in
            		// step with it.
            		List condnCriteriaList = DOMUtils.getChildElementsList(element);
        			ListIterator criteriaListItertor = condnCriteriaList.listIterator();
        			int condCriteraListSize = condnCriteriaList.size();
        			conditionCriteria = new ConditionCriterion[condCriteraListSize];
        			int i = 0;
        			while(criteriaListItertor.hasNext()){
        				conditionCriteria[i] = loadCondCriterion(criteriaListItertor);
            			i++;
        			}
        			continue;
            	}
            	else if(dtNodeName.equals(DT_RESULTLOCATORS)){
            		// Same pattern for result locators: one loadRsltLocator call per child
            		// element.
            		List resultLocatorList = DOMUtils.getChildElementsList(element);
            		ListIterator resultLocatorListIterator = resultLocatorList.listIterator();
        			int rsltLocatorSize = resultLocatorList.size();
        			resultLocators = new ResultLocator[rsltLocatorSize];
        			int i = 0;
        			while(resultLocatorListIterator.hasNext()){
        			    resultLocators[i] = loadRsltLocator(resultLocatorListIterator);
        	            i++;
        			}
        			continue;
                }
            	else if(dtNodeName.equals(DT_DECISIONS)){
            		 // Same pattern for decisions, keeping their document order, which evaluate
            		 // depends on.
            		 List decisionList = DOMUtils.getChildElementsList(element);
             		 ListIterator decisionListIterator = decisionList.listIterator();
         		     int decisionsSize = decisionList.size();
         		     decisions = new Decision[decisionsSize];
         		     int i = 0;
             		 while(decisionListIterator.hasNext()){
             		     decisions[i] = loadDecisions(decisionListIterator);
             		    i++;
             		 }
             		 continue;
                }
            	else if(dtNodeName.equals(DT_EXTATTR)){
            	    // The ExtendedAttributes subtree is deep-copied into its own document so it no
            	    // longer belongs to the parsed input. save and getExtendedAttributes later
            	    // copy from this document.
            	    Document newDoc = DOMUtils.createDocument();
                    Node newNode = newDoc.importNode(element, true);
                    newDoc.appendChild(newNode);
                    dtExtendedAttribute = newDoc;
                }
            }
        } catch (Exception e) {
        	ModelException me = new ModelException(30511, e);
            throw me;
        }
	}
	/**
	 * Load decisions from Document element
	 * @param decListIterator
	 * @return
	 * @throws ModelException
	 */
	private Decision loadDecisions(ListIterator decListIterator) throws ModelException{
		// Only Conditions and Results children are read. A decision that lacks one of them keeps
		// DecisionImpl's default for it.
		Decision decision = new DecisionImpl();
        Element decisionElement = (Element) decListIterator.next();
        List decisionChildList = DOMUtils.getChildElementsList(decisionElement);
        ListIterator decChildListItr = decisionChildList.listIterator();
        while(decChildListItr.hasNext()){
        	Element decChildElement = ((Element)decChildListItr.next());
        	String decChildName = DOMUtils.getLocalName(decChildElement);
        	if(decChildName.equals(CONDITIONS)){
        		List condList = DOMUtils.getChildElementsList(decChildElement);
        		ListIterator condListItr = condList.listIterator();
        		int conditionElementSize = condList.size();
        		// Each loadConditions call consumes one child of Conditions, so the array fills in
        		// document order.
        		Condition[] condition = new Condition[conditionElementSize];
        		int a = 0;
        		while(condListItr.hasNext()){
        		    condition[a] = loadConditions(condListItr);
        		    a++;
            	}
        		decision.setConditions(condition);
        	}
        	else if(decChildName.equals(RESULTS)){
        		List resultElementList = DOMUtils.getChildElementsList(decChildElement);
        		ListIterator rsltElementListItr = resultElementList.listIterator();
        		int  noOfResultElement = resultElementList.size();
        		// The array's runtime type is ResultImpl[], so only ResultImpl objects can be
        		// stored in it; loadResults always creates one.
        		Result[] result = new ResultImpl[noOfResultElement];
        		int b = 0;
        		while(rsltElementListItr.hasNext()){
        		    result[b] = loadResults(rsltElementListItr);
                    b++;
        		 }
        		decision.setResults(result);
        	}
        }
		return decision;
	}
	/**
	 * Load Conditions from Document element
	 * @param conditionElementListIterator
	 * @return
	 * @throws ModelException
	 */
	private Condition loadConditions(ListIterator conditionElementListIterator) throws ModelException{
		// Empty Name or Operator text leaves the ConditionImpl default in place, while Value is
		// set even when empty.
		Condition condition = new ConditionImpl();
		Element conditionElement = (Element)conditionElementListIterator.next();
		Enumeration condElementEnum = DOMUtils.getChildElements(conditionElement);
		while(condElementEnum.hasMoreElements()){
			Element condChildElement = (Element)condElementEnum.nextElement();
			String condChildElementName = DOMUtils.getLocalName(condChildElement);
			if(condChildElementName.equals(COND_NAME)){
				String condName = DOMUtils.textValueOf(condChildElement, true);
				if(condName.length()!=0){
				    condition.setCriterionName(condName);
				}
				continue;
            }
			else if(condChildElementName.equals(COND_OPRTR)){
				String condOpr = DOMUtils.textValueOf(condChildElement, true);
				if(condOpr.length()!=0){
				    condition.setOperator(condOpr);
				}
				continue;
            }
			else if(condChildElementName.equals(COND_VALUE)){
				condition.setValue(DOMUtils.textValueOf(condChildElement, true));
				continue;
            }
			else if(condChildElementName.equals(COND_VALUES)){
				// Every child element of Values is taken as a value, in document order and
				// whatever its tag. save writes these as Value elements.
				List condValuesList = DOMUtils.getChildElementsList(condChildElement);
			    ListIterator condValuesListItr = condValuesList.listIterator();
				int condValuesSize = condValuesList.size();
				String[] values = new String[condValuesSize];
				int i = 0;
				while(condValuesListItr.hasNext()){
					Element condValueElement = (Element)condValuesListItr.next();
					values[i] = DOMUtils.textValueOf(condValueElement, true);
					i++;
				}
				condition.setValues(values);
			}
		}
		return condition;
	}
	/**
	 *  * Load Result from Document element
	 * @param rsltListItr
	 * @return
	 * @throws ModelException
	 */
	private Result loadResults(ListIterator rsltListItr) throws ModelException{
		// Empty Name text leaves the default locator name. Child tags other than Name and Value
		// are ignored.
		Result result = new ResultImpl();
		Element rsltChildElement = (Element)rsltListItr.next();
    	Enumeration resultElementEnum = DOMUtils.getChildElements(rsltChildElement);
    	while(resultElementEnum.hasMoreElements()){
    		Element childOfResult = (Element)resultElementEnum.nextElement();
    		String childofRsltTag = DOMUtils.getLocalName(childOfResult);
    		if(childofRsltTag.equals(RSLT_NAME)){
    			String rsltName = DOMUtils.textValueOf(childOfResult, true);
    			if(rsltName.length()!=0){
    			    result.setLocatorName(rsltName);
    			}
    			continue;
    		}
    		else if(childofRsltTag.equals(RSLT_VALUE)){
    			result.setValue(DOMUtils.textValueOf(childOfResult, true));
    		}
    	}
		return result;
	}
	/**
	 * Load ResultLocator from Document element
	 * @param rsltLocListItr
	 * @return
	 * @throws ModelException
	 */
	private ResultLocator loadRsltLocator(ListIterator rsltLocListItr) throws ModelException{
		// Same pattern as loadResults: empty Name or Type text is not set, while Description is
		// always set.
		ResultLocator resultLocator = new ResultLocatorImpl();
		Element rsltLocatorElement = (Element)rsltLocListItr.next();
		Enumeration rsltLocatorChildEnum = DOMUtils.getChildElements(rsltLocatorElement);
		while(rsltLocatorChildEnum.hasMoreElements()){
			Element resultLocatorChildElement =  (Element)rsltLocatorChildEnum.nextElement();
			String rsltLocChildTag = DOMUtils.getLocalName(resultLocatorChildElement);
			if(rsltLocChildTag.equals(RESULTLOC_NAME)){
				String rlName = DOMUtils.textValueOf(resultLocatorChildElement, true);
				if(rlName.length()!=0){
				    resultLocator.setName(rlName);
				}
				continue;
			}
			else if(rsltLocChildTag.equals(RESULTLOC_DESC)){
				resultLocator.setDescription(DOMUtils.textValueOf(resultLocatorChildElement, true));
				continue;
            }
			else if(rsltLocChildTag.equals(RESULTLOC_TYPE)){
				String rlType = DOMUtils.textValueOf(resultLocatorChildElement, true);
				if(rlType.length()!=0){
				    resultLocator.setType(rlType);
				}
			}
		}
		return resultLocator;
	}
	/**
	 * Load ConditionCriterion from Document element
	 * @param criteriaListItertor
	 * @return
	 * @throws ModelException
	 */
	private ConditionCriterion loadCondCriterion(ListIterator criteriaListItertor) throws ModelException{
		// Empty Name or Type text is skipped and Description is always set. A Dictionary child
		// replaces the criterion's dictionary only when it contains a DictionaryItems element.
		ConditionCriterion condCriteria = new ConditionCriterionImpl();
		Element condCriteriaElement = (Element)criteriaListItertor.next();
		Enumeration criterionEnum = DOMUtils.getChildElements(condCriteriaElement);
		while(criterionEnum.hasMoreElements()){
			Element criterionElement = (Element)criterionEnum.nextElement();
			String condCriterionName = DOMUtils.getLocalName(criterionElement);
			if(condCriterionName.equals(CONDCRITERIA_NAME)){
				String ccName = DOMUtils.textValueOf(criterionElement, true);
				if(ccName.length()!=0){
				    condCriteria.setName(ccName);
				}
				continue;
            }
			else if(condCriterionName.equals(CONDCRITERIA_DESC)){
				condCriteria.setDescription(DOMUtils.textValueOf(criterionElement, true));
				continue;
            }
			else if(condCriterionName.equals(CONDCRITERIA_TYPE)){
				String ccType = DOMUtils.textValueOf(criterionElement, true);
				if(ccType.length()!=0){
				    condCriteria.setType(ccType);
				}
				continue;
            }
			else if(condCriterionName.equals(DICTIONARY)){
				Element dictionaryItems = DOMUtils.getChild(criterionElement, ITEMS);
				Dictionary dictionary = new DictionaryImpl();
				if(dictionaryItems != null){
					DictionaryItem[] dictItems = loadDictionaryItems(dictionaryItems, dictionary);
		        	dictionary.setDictionaryItems(dictItems);
					condCriteria.setDictionary(dictionary);
				}
			}
		}
		return condCriteria;
	}
	/**
	 * Load DicionaryItem from Document element
	 * @param dictionaryItems
	 * @param dictionary
	 * @return
	 * @throws ModelException
	 */
	private DictionaryItem[] loadDictionaryItems(Element dictionaryItems, Dictionary dictionary) throws ModelException{
		// Builds one item per child of DictionaryItems with the dictionary's own factory method.
		// Within an item, Word sets the word, and every child of Synonyms becomes a synonym in
		// order, whatever its tag.
		List dictItemList = DOMUtils.getChildElementsList(dictionaryItems);
		ListIterator dictItemIterator = dictItemList.listIterator();
		int dictItemSize = dictItemList.size();
		DictionaryItem[] dictItems = new DictionaryItem[dictItemSize];
		int j = 0;
		while(dictItemIterator.hasNext()){
			Element dictItemsElement = (Element)dictItemIterator.next();
			Enumeration dictItemsEnum = DOMUtils.getChildElements(dictItemsElement);
			dictItems[j]= dictionary.createDictionaryItem();
			while(dictItemsEnum.hasMoreElements()){
				Element dictItemElement = (Element)dictItemsEnum.nextElement();
				String itemElementName = DOMUtils.getLocalName(dictItemElement);
				if(itemElementName.equals(DICTIONARY_WORD)){
					dictItems[j].setWord(DOMUtils.textValueOf(dictItemElement, true));
					continue;
	            }
				else if(itemElementName.equals(SYNONYMS)){
					List synonymList = DOMUtils.getChildElementsList(dictItemElement);
					int synonymSize = synonymList.size();
					ListIterator synonymListIterator = synonymList.listIterator();
					String[] synonymValue = new String[synonymSize];
					int k=0;
					while(synonymListIterator.hasNext()){
						Element synonymElements = (Element)synonymListIterator.next();
						synonymValue[k] = DOMUtils.textValueOf(synonymElements, true);
						k++;
					}
					dictItems[j].setSynonyms(synonymValue);
				}
			}
			j++;
		}
		return dictItems;
	}
	/**
	 * Create the xml representation of the decision table.
	 */
	public void save(OutputStream outStream) throws ModelException{
		 // A null stream fails with 10097 naming the parameter. This check sits outside the try,
		 // so it is not rewrapped.
		 if (outStream == null) {
	            ModelException sof = new ModelException(10097);
	            sof.setParam(0, "outStream");
	            throw sof;
	        }
		try{
		// Elements are written in a fixed order: creation time, modification time, name,
		// description, criteria, locators, decisions, extended attributes. load does not depend on
		// this order.
		Document destDocument = DOMUtils.createDocument(DECISION_TABLE);
		Element dtElement = destDocument.getDocumentElement();
		/*create the root element of the xml representation of decision table*/
		dtElement.setAttribute("xmlns", NMS_URI);
		/*set the iflow decision table namespace to root element*/
		GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(createdDate);
        String xmlDateTime = DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal).toString();
        Element createDateTimeElem = destDocument.createElement(CREATE_DATE_TIME);
        createDateTimeElem.appendChild(destDocument.createTextNode(xmlDateTime));
		dtElement.appendChild(createDateTimeElem);
		/*setting the created date and time*/
		modifiedDate   =  new Date(SystemClock.currentTimeMillis());
		gcal.setTime(modifiedDate);
        String xmlModDateTime = DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal).toString();
        Element modDateTimeElem = destDocument.createElement(MODIFIED_DATE_TIME);
        modDateTimeElem.appendChild(destDocument.createTextNode(xmlModDateTime));
		dtElement.appendChild(modDateTimeElem);
		/*setting the modified date and time.*/
		if(decisionTableName.length()==0){
            // Because this is thrown inside the try, the caller sees 18041 wrapped as 30512.
            ModelException sof = new ModelException(18041);
            throw sof;
		}
		Element dtNameElem = destDocument.createElement(DT_NAME);
        dtNameElem.appendChild(destDocument.createTextNode(decisionTableName));
        dtElement.appendChild(dtNameElem);
        /*setting the mandatory field name of decision table.*/
        if(decisionTableDescription.length()!=0){
	        Element dtDescElem = destDocument.createElement(DT_DESCRIPTION);
	        dtDescElem.appendChild(destDocument.createTextNode(decisionTableDescription));
	        dtElement.appendChild(dtDescElem);
        }
        /*setting the optional fields of decision table*/
		if(conditionCriteria.length!=0){
			// Each section is written only when non-empty, and load treats a missing section the
			// same as an empty one.
			Element conditionCriteriaElement = destDocument.createElement(DT_CONDITIONCRITERIA);
			for(int i=0; i <conditionCriteria.length; i++){
				  saveConditionCriteria(destDocument, conditionCriteria[i], conditionCriteriaElement);
			}
			dtElement.appendChild(conditionCriteriaElement);
		}
		/*setting the multiple ConditionCriteria of decision table. */
		if(resultLocators.length!=0){
			Element  resLocatorsElement = destDocument.createElement(DT_RESULTLOCATORS);
			for(int i=0; i <resultLocators.length; i++){
				saveResultLocator(destDocument, resultLocators[i], resLocatorsElement);
			}
			dtElement.appendChild(resLocatorsElement);
		}
		/*setting the multiple ResultLocator of decision table*/
		if(decisions.length!=0){
			Element decisionsElement = destDocument.createElement(DT_DECISIONS);
			for(int i=0; i <decisions.length; i++){
				saveDecisions(destDocument, decisions[i], decisionsElement);
			}
			dtElement.appendChild(decisionsElement);
		}
		/*setting the multiple Decisions of decision table*/
		if(dtExtendedAttribute!=null){
            // The stored tree is deep-copied into the output document, since DOM only lets a node
            // be appended within the document that owns it.
            Node eaNode = destDocument.importNode(dtExtendedAttribute.getDocumentElement(), true);
            dtElement.appendChild(eaNode);
        }
		DOMUtils.writeDom(destDocument, outStream);
		/*writes the xml representation of decision table*/
		} catch (Exception e) {
			// Every failure after the null check is wrapped as 30512 with the cause.
			ModelException me = new ModelException(30512, e);
            throw me;
        }
	}
	/**
	 * @param destDocument
	 * @param dec
	 * @param decisionsElement
	 */
	private void saveDecisions(Document destDocument, Decision dec, Element decisionsElement) {
		// A Decision element is always appended, even an empty one, so the count and order of
		// decisions survive a save. Conditions and Results appear only when non-empty.
		Condition[] conditions = dec.getConditions();
		Result [] res = dec.getResults();
		Element decisionElement = destDocument.createElement(DECISION);
		if(res.length!=0||conditions.length!=0){
			if(conditions.length!=0){
				Element conditionsElement = destDocument.createElement(CONDITIONS);
				for (int j=0;j < conditions.length;j++){
					saveConditions(destDocument, conditions[j], conditionsElement);
				}
				decisionElement.appendChild(conditionsElement);
			}
			if(res.length!=0){
				Element resultsElement = destDocument.createElement(RESULTS);
				for(int j=0;j < res.length;j++){
				   saveResult(destDocument, res[j], resultsElement);
				}
				decisionElement.appendChild(resultsElement);
			}
		}
		decisionsElement.appendChild(decisionElement);
	}
	/**
	 * @param destDocument
	 *  @param cond
	 * @param conditionsElement
	 */
	private void saveConditions(Document destDocument, Condition cond, Element conditionsElement) {
		String condName = cond.getCriterionName();
		String condOp = cond.getOperator();
		String condValue = cond.getValue();
		String[] condValues = cond.getValues();
		// A condition whose four parts are all empty is dropped. Otherwise Name and Operator are
		// written only when non-empty, while Value is always written, even empty.
		if(condName.length()!=0 || condOp.length()!=0 || condValue.length()!=0 || condValues.length!=0){
			Element conditionElement = destDocument.createElement(CONDITION);
			Element ccNameElement = destDocument.createElement(CONDCRITERIA_NAME);
			if (condName.length()!=0){
				ccNameElement.appendChild(destDocument.createTextNode(condName));
				conditionElement.appendChild(ccNameElement);
			}
            if (condOp.length()!=0){
            	Element ccOpElement = destDocument.createElement(COND_OPRTR);
    		    ccOpElement.appendChild(destDocument.createTextNode(condOp));
    		    conditionElement.appendChild(ccOpElement);
            }
            Element ccValueElement = destDocument.createElement(COND_VALUE);
		    ccValueElement.appendChild(destDocument.createTextNode(condValue));
		    conditionElement.appendChild(ccValueElement);
		    // Each non-empty entry of getValues becomes a Value child of Values, the same tag as
		    // the single value one level up. Values is appended on every pass, but appending a
		    // node that is already a child just moves it, so it appears once.
		    if (condValues.length!=0){
		    	Element ccValuesElement = destDocument.createElement(COND_VALUES);
		    	for (int i=0;i < condValues.length;i++){
		    		if (condValues[i].length()!=0){
		    			Element valueElement = destDocument.createElement(COND_VALUE);
		    			valueElement.appendChild(destDocument.createTextNode(condValues[i]));
		    			ccValuesElement.appendChild(valueElement);
		    		}
		    		conditionElement.appendChild(ccValuesElement);
		    	}
		    }
		    conditionsElement.appendChild(conditionElement);
		}
	}
	/**
	 * @param destDocument
	 * @param resultLocator
	 * @param resLocatorsElement
	 */
	private void saveResultLocator(Document destDocument, ResultLocator resultLocator, Element resLocatorsElement) {
		String resLocName = resultLocator.getName();
		String resLocDesc = resultLocator.getDescription();
		String resLocType = resultLocator.getType();
		// A locator with empty name, description and type is dropped. Otherwise only its non-empty
		// parts are written.
		if(resLocName.length()!=0|| resLocDesc.length()!=0|| resLocType.length()!=0){
			Element resLocator = destDocument.createElement(RESULT_LOCATOR);
			if (resLocName.length()!=0){
	            	Element RLNameElement = destDocument.createElement(RESULTLOC_NAME);
	    		    RLNameElement.appendChild(destDocument.createTextNode(resLocName));
	    		    resLocator.appendChild(RLNameElement);
			}
			if (resLocDesc.length()!=0){
				Element RLDescElement = destDocument.createElement(RESULTLOC_DESC);
				RLDescElement.appendChild(destDocument.createTextNode(resLocDesc));
				resLocator.appendChild(RLDescElement);
			}
			if (resLocType.length()!=0){
				Element RLTypeElement = destDocument.createElement(RESULTLOC_TYPE);
				RLTypeElement.appendChild(destDocument.createTextNode(resLocType));
				resLocator.appendChild(RLTypeElement);
			}
			resLocatorsElement.appendChild(resLocator);
		}
	}
	/**
	 * @param destDocument
	 * @param result
	 * @param resultsElement
	 */
	private void saveResult(Document destDocument, Result result, Element resultsElement) {
		String resName = result.getLocatorName();
		String resValue = result.getValue();
		// A result is written only if its locator name or value is non-empty, and each part only
		// when non-empty.
		if(resName.length()!=0||resValue.length()!=0){
			Element resultElement = destDocument.createElement(RESULT);
			if (resName.length()!=0){
	            	Element resNameElement = destDocument.createElement(RSLT_NAME);
	    		    resNameElement.appendChild(destDocument.createTextNode(resName));
	    		    resultElement.appendChild(resNameElement);
			}
			if (resValue.length()!=0){
				Element resValueElement = destDocument.createElement(RSLT_VALUE);
				resValueElement.appendChild(destDocument.createTextNode(resValue));
				resultElement.appendChild(resValueElement);
			}
			resultsElement.appendChild(resultElement);
		}
	}
	/**
	 * @param destDocument
     * @param dtCondCriterion
	 * @param conditionCriteriaElement
	 */
	private void saveConditionCriteria(Document destDocument, ConditionCriterion dtCondCriterion, Element conditionCriteriaElement) {
		/* create the elements of conditionCritiera*/
		String ccName = dtCondCriterion.getName();
		String ccDesc = dtCondCriterion.getDescription();
		String ccType = dtCondCriterion.getType();
		Dictionary dictionary = dtCondCriterion.getDictionary();
		// A criterion with empty name, description and type is dropped even if it has a
		// dictionary. A non-null dictionary always produces a Dictionary element, but
		// DictionaryItems is added only when items exist, and load ignores a Dictionary without
		// DictionaryItems.
		if(ccName.length()!=0||ccDesc.length()!=0||ccType.length()!=0){
			Element condCrierion = destDocument.createElement(CONDITION_CRITERION);
			if (ccName.length()!=0){
				Element condCritName = destDocument.createElement(CONDCRITERIA_NAME);
				condCritName.appendChild(destDocument.createTextNode(ccName));
				condCrierion.appendChild(condCritName);
			}
			if (ccDesc.length()!=0){
				Element condCritDesc = destDocument.createElement(CONDCRITERIA_DESC);
				condCritDesc.appendChild(destDocument.createTextNode(ccDesc));
				condCrierion.appendChild(condCritDesc);
			}
			if (ccType.length()!=0){
				Element condCritType = destDocument.createElement(CONDCRITERIA_TYPE);
				condCritType.appendChild(destDocument.createTextNode(ccType));
				condCrierion.appendChild(condCritType);
			}
			if (dictionary != null){
				Element dictionaryElement =  destDocument.createElement(DICTIONARY);
				DictionaryItem[] dictItem = dictionary.getDictionaryItems();
				if (dictItem.length != 0){
					Element itemsElement =  destDocument.createElement(ITEMS);
					for(int j=0; j < dictItem.length; j++){
						saveDictionaryItemElement(destDocument, dictItem[j], itemsElement);
					}
					dictionaryElement.appendChild(itemsElement);
				}
				condCrierion.appendChild(dictionaryElement);
			}
			conditionCriteriaElement.appendChild(condCrierion);
		}
	}
	/**
	 * @param destDocument
	 * @param dictionaryItem
	 * @param itemsElement
	 */
	private void saveDictionaryItemElement(Document destDocument, DictionaryItem dictionaryItem, Element itemsElement) {
		String dictWord = dictionaryItem.getWord();
		String[] synonymns = dictionaryItem.getSynonyms();
		// An item is kept if its word or its synonym list is non-empty. Word is always written,
		// and null or empty synonyms are skipped.
		if(dictWord.length()!=0 ||synonymns.length != 0){
			Element itemElement =  destDocument.createElement(ITEM);
			Element dictWordElement =  destDocument.createElement(DICTIONARY_WORD);
			dictWordElement.appendChild(destDocument.createTextNode(dictWord));
			itemElement.appendChild(dictWordElement);
			if (synonymns != null && synonymns.length!=0){
				Element synonymsElement =  destDocument.createElement(SYNONYMS);
				for (int k = 0; k<synonymns.length ; k++) {
					if (synonymns[k] !=null && synonymns[k].length() != 0){
						Element synonymElement = destDocument.createElement(SYNONYM);
						synonymElement.appendChild(destDocument.createTextNode(synonymns[k]));
						synonymsElement.appendChild(synonymElement);
					}
				}
				itemElement.appendChild(synonymsElement);
			}
			itemsElement.appendChild(itemElement);
		}
	}
	/**
     * Adds a set of conditions criteria elements to the decision table.
     * Initially call clearConditionCriteria andthen add.
     *
     * @param conditionCriterion The set of conditions criteria elements.
     * @exception ModelException      Thrown to indicate any failure.
     */
	public void setConditionCriteria(ConditionCriterion[] conditionCriterion) throws ModelException {
		 // A null array fails with 10097 naming the parameter, and a null element with 30502. The
		 // array itself is stored, so later changes the caller makes to it reach the table.
		 if (conditionCriterion==null){
	            ModelException sof = new ModelException(10097);
	            sof.setParam(0, "conditionCriterion");
	            throw sof;
	        }
		 for( int i =0; i < conditionCriterion.length; i++){
             if(conditionCriterion[i]==null){
            	 ModelException sof = new ModelException(30502);
                 throw sof;
             }
         }
		this.conditionCriteria = conditionCriterion;
	}
	/**
	 * Adds a set of decision elements to the decision table.
     * Initially call clearDecisions and then add.
     *
     * @param decisions The set of decision elements.
     * @exception ModelException      Thrown to indicate any failure.
     */
	public void setDecisions(Decision[] decisions) throws ModelException {
		 // A null array fails with 19508, not the 10097 the other two array setters use. A null
		 // element fails with 30502, and the array itself is stored.
		 if (decisions==null){
	            ModelException sof = new ModelException(19508);
	            throw sof;
	        }
		 for( int i =0; i < decisions.length; i++){
            if(decisions[i]==null){
            	ModelException sof = new ModelException(30502);
                throw sof;
            }
        }
		this.decisions = decisions;
	}
	/**
     * Adds a description to the decision table.
     *
     * @param description The description of the decision table.
     * @exception ModelException      Thrown to indicate any failure.
     */
	public void setDescription(String description) throws ModelException {
		// Null is rejected with 23002. More than 256 characters raises 18040 with a message key,
		// the text and the limit. An empty description is accepted.
		if(description==null){
			ModelException sof = new ModelException(23002);
            throw sof;
		}
		if(description.length()>256){
			ModelException sof = new ModelException(18040);
            String param = "ibpm18043.param.46";
            sof.setParam(0,param);
            sof.setParam(1,description);
            sof.setParam(2,256);
            throw sof;
        }
		this.decisionTableDescription = description;
	}
	/**
     * Adds a name to the decision table.
     *
     * @param name The name of the decision table.
     * @exception ModelException      Thrown to indicate any failure.
     */
	public void setName(String name) throws ModelException {
		// Null or empty raises 18041. More than 64 characters raises 18040 with the key, the name
		// and the limit.
		if(name==null ||name.length()==0){
			ModelException sof = new ModelException(18041);
            throw sof;
		}
		if(name.length()>64){
			ModelException sof = new ModelException(18040);
            String param = "ibpm18043.param.47";
            sof.setParam(0,param);
            sof.setParam(1,name);
            sof.setParam(2,64);
            throw sof;
        }
        this.decisionTableName = name;
	}
	/**
     * Adds a set of result Locators elements to the decision table.
     * Initially call clearResultlocators and then add.
     *
     * @param resultLocators The set of result Locators elements.
     * @exception ModelException      Thrown to indicate any failure.
     */
	public void setResultLocators(ResultLocator[] resultLocators) throws ModelException {
		if (resultLocators==null){
            ModelException sof = new ModelException(10097);
            sof.setParam(0, "resultLocators");
            throw sof;
        }
		 for( int i =0; i < resultLocators.length; i++){
             if(resultLocators[i]==null){
            	 ModelException sof = new ModelException(30502);
                 throw sof;
             }
         }
		this.resultLocators = resultLocators;
	}
	@Override
    public Date getCreationDate() {
        // Returns the stored Date itself. The constructor and load set it; save does not change
        // it.
        return createdDate;
    }
    /**
     * Returns the XML document of the document table model extended attribute.
     * Please note that the ExtendedAttributes container tag is required in the XML.
     * @return XML document of the decision table extended attributes.
     */
    @Override
    public Document getExtendedAttributes() {
        // Returns a deep copy in a new document. When no extended attributes are stored,
        // importNode on the null field throws and the exception is swallowed. The caller then gets
        // the newly created document with no root element, or null if createDocument itself
        // failed.
        Document cloneDoc = null;
        try{
            cloneDoc = DOMUtils.createDocument();
            Node newNode = cloneDoc.importNode(dtExtendedAttribute.getDocumentElement(), true);
            cloneDoc.appendChild(newNode);
        }catch(Exception e){}
        return cloneDoc;
    }
    /**
     * Sets the XML document of the document table model extended attribute.
     * Please note that the ExtendedAttributes container tag is required in the XML.
     * @param xmlDocument Decision table extended attribute as XML document.
     * @throws ModelException Thrown to indicate any failure.
     */
    @Override
    public void setExtendedAttributes(Document xmlDocument) throws ModelException {
        // The root must be ExtendedAttributes and every child element must be ExtendedAttribute,
        // otherwise 23002 is raised. A root with no children is accepted, and the document is
        // stored as given, not copied.
        Element rootElement = xmlDocument.getDocumentElement();
        if(!DOMUtils.getLocalName(rootElement).equals(DT_EXTATTR)){
            ModelException sof = new ModelException(23002);
            throw sof;
        }
        boolean isValidChild  = true;
        Enumeration extAttributeEnum = DOMUtils.getChildElements(rootElement);
        while(extAttributeEnum.hasMoreElements()){
            Element extAttrChild = (Element)extAttributeEnum.nextElement();
            if(!DOMUtils.getLocalName(extAttrChild).equals(EXTENDED_ATTRIBUTE)){
                    isValidChild  = false;
            }
        }
        if(isValidChild){
            dtExtendedAttribute = xmlDocument;
        }
        else{
            ModelException sof = new ModelException(23002);
            throw sof;
        }
    }
    /**
     * Validates result locator details defined in Decisiontable.
     * @param vldRstlList
     *      The list of validation results.
     */
    private void chkResLoc(List vldRstlList){
        // Each locator gets at most one kind of finding, all severity 1 and all setting
        // showStopper: empty name (30523), else empty type (30524), else one 30519 for every later
        // locator with the same name ignoring case. Example: names A, a, A give two reports at
        // index 0 and one at index 1.
        for(int i=0 ; i < resultLocators.length ; i++){
            if(resultLocators[i].getName().length()==0){
                Translatable trans = new ModelException(30523);
                ValidationResultImpl tmpVldRslt =
                    new ValidationResultImpl(ValidationResultImpl.RES_LOCATOR + resultLocators[i].getName(), 1, trans);
                vldRstlList.add(tmpVldRslt);
                showStopper = true;
            }
            else if(resultLocators[i].getType().length()==0){
                Translatable trans = new ModelException(30524);
                ValidationResultImpl tmpVldRslt =
                    new ValidationResultImpl(ValidationResultImpl.RES_LOCATOR + resultLocators[i].getName(), 1, trans);
                vldRstlList.add(tmpVldRslt);
                showStopper = true;
            }
            else{
                for(int j=i+1 ; j < resultLocators.length ; j++ ){
                    if(resultLocators[i].getName().equalsIgnoreCase(resultLocators[j].getName())){
                        Translatable trans = new ModelException(30519);
                        trans.setParam(0,resultLocators[i].getName());
                        ValidationResultImpl tmpVldRslt =
                            new ValidationResultImpl(ValidationResultImpl.RES_LOCATOR + resultLocators[i].getName(), 1, trans);
                        vldRstlList.add(tmpVldRslt);
                        showStopper = true;
                    }
                }
            }
        }
    }
    /**
     * Validates condition criteria details defined in Decisiontable.
     * @param vldRstlList
     *      The list of validation results.
     */
    private void chkCondCrit(List vldRstlList){
        // The same three checks for criteria: empty name 30521, empty type 30522, repeated name
        // 30518. All are severity 1 and set showStopper.
        for(int i=0;i<conditionCriteria.length;i++){
            if(conditionCriteria[i].getName().length()==0){
                Translatable trans = new ModelException(30521);
                ValidationResultImpl tmpVldRslt =
                        new ValidationResultImpl(ValidationResultImpl.COND_CRITERIA + conditionCriteria[i].getName(),1, trans);
                vldRstlList.add(tmpVldRslt);
                showStopper = true;
            }
            else if(conditionCriteria[i].getType().length()==0){
                Translatable trans = new ModelException(30522);
                ValidationResultImpl tmpVldRslt =
                        new ValidationResultImpl(ValidationResultImpl.COND_CRITERIA + conditionCriteria[i].getName(),1, trans);
                vldRstlList.add(tmpVldRslt);
                showStopper = true;
            }
            else{
               for(int j=i+1;j<conditionCriteria.length;j++){
                    if(conditionCriteria[i].getName().equalsIgnoreCase(conditionCriteria[j].getName())){
                        Translatable trans = new ModelException(30518);
                        trans.setParam(0,conditionCriteria[i].getName());
                        ValidationResultImpl tmpVldRslt =
                                new ValidationResultImpl(ValidationResultImpl.COND_CRITERIA + conditionCriteria[i].getName(),1, trans);
                        vldRstlList.add(tmpVldRslt);
                        showStopper = true;
                    }
                }
            }
            // showStopper is not reset per criterion, so once any problem is found, the dictionary
            // checks are skipped for this criterion and every later one. The dictionary findings
            // below are severity 2 and do not set showStopper.
            if(!showStopper){
            //Checking Dictionary items details
            DictionaryItem[] dictItems = conditionCriteria[i].getDictionary().getDictionaryItems();
            int dictItemError = 0;
            // Keys each item by its 1-based position a+1 and holds the synonym list kept for that
            // item. An item with a problem contributes an empty list.
            Map dictWordMap = new HashMap();
            for (int a = 0; a < dictItems.length; a++){
                int diIndex =  a+1;
                List synList = new ArrayList();//for storing synonymns of a particular dictinaryItem
                dictItemError = 0;      //flag for indicating the kind of validation error in a dictionay item
                // Items with an empty word skip the type, empty-synonym and duplicate-word checks,
                // but their synonyms are still stored.
                if(dictItems[a].getWord().length()>0){  //not empty word element
                    // A word in a non-STRING criterion's dictionary is reported, since evaluate
                    // consults the dictionary only for STRING.
                    if(!conditionCriteria[i].getType().equalsIgnoreCase("STRING")){
                        Translatable trans = new ModelException(30534);
                        trans.setParam(0, dictItems[a].getWord());
                        ValidationResultImpl tmpVldRslt =
                            new ValidationResultImpl(ValidationResultImpl.COND_CRITERIA + conditionCriteria[i].getName(), 2, trans);
                        vldRstlList.add(tmpVldRslt);
                        dictItemError=1;
                    }
                   //Checking for Empty Synonymns list
                    String[] synms = dictItems[a].getSynonyms();
                    if(synms.length==0){
                        Translatable trans = new ModelException(30526);
                        trans.setParam(0, dictItems[a].getWord());
                        ValidationResultImpl tmpVldRslt =
                                new ValidationResultImpl(ValidationResultImpl.COND_CRITERIA + conditionCriteria[i].getName(), 2, trans);
                        vldRstlList.add(tmpVldRslt);
                        dictItemError=2;
                    }
                    //Checking for Duplicate words
                    for(int b =a+1;b<dictItems.length;b++)  {
                        // Each later item with the same word, ignoring case, adds one 30532.
                        if(dictItems[a].getWord().equalsIgnoreCase(dictItems[b].getWord())){
                        Translatable trans = new ModelException(30532);
                        trans.setParam(0,dictItems[a].getWord());
                        ValidationResultImpl tmpVldRslt =
                            new ValidationResultImpl(ValidationResultImpl.COND_CRITERIA + conditionCriteria[i].getName(), 2, trans);
                        vldRstlList.add(tmpVldRslt);
                        dictItemError=3;
                        }
                    }
                }
                // This item's synonyms are compared with those kept for earlier items even when it
                // had an error. Its own list is stored only when dictItemError is still 0.
                String[] syns = dictItems[a].getSynonyms();
                if(dictItemError==0)
                    synList = Arrays.asList(syns);
                else
                   synList.clear();
                //Checking duplicate synonymns
                for(int k=0;k < dictWordMap.size();k++){//taking synonymns of the previously checked dictinaryitems
                    // Keys 1 to size cover exactly the earlier items, because the current item is
                    // put in the map only after this loop. Example: at a=2 the map holds keys 1
                    // and 2, for items 0 and 1.
                    int dictMapIndex = k+1;
                    List tmpSynmList = (List) dictWordMap.get(new Integer(dictMapIndex));
                    ListIterator tmpItr = tmpSynmList.listIterator();
                    while(tmpItr.hasNext()){
                        String tmpString = (String)tmpItr.next();
                        for(int s =0;s < syns.length;s++){
                            if(tmpString.equalsIgnoreCase(syns[s])){
                                Translatable trans = new ModelException(30533);
                                trans.setParam(0,syns[s]);
                                ValidationResultImpl tmpVldRslt =
                                    new ValidationResultImpl(ValidationResultImpl.COND_CRITERIA + conditionCriteria[i].getName(), 2, trans);
                                vldRstlList.add(tmpVldRslt);
                            }
                        }
                    }
                }
                dictWordMap.put(new Integer(diIndex) ,synList);
            }
            // Checking whether the word exists as a synonym for another DictionaryItem
            for (int itemCount = 0; itemCount < dictItems.length; itemCount++){
                // After all items are stored, each word is compared, ignoring case, with the kept
                // synonyms of every other item, and a match adds 30538. Example: item 1 'Car' with
                // synonym 'Auto' and item 2 with word 'auto' report 'auto'.
                String word = dictItems[itemCount].getWord();
                for(int mapIndex = 1; mapIndex <= dictWordMap.size(); mapIndex ++){
                    if(itemCount+1 != mapIndex){
                    List synonmys = (List)dictWordMap.get(new Integer(mapIndex));
                    Iterator iterator = synonmys.iterator();
                    while(iterator.hasNext()){
                        String synonym = (String) iterator.next();
                        if(synonym.equalsIgnoreCase(word)){
                            Translatable trans = new ModelException(30538);
                            trans.setParam(0, word);
                            ValidationResultImpl tmpVldRslt =
                                new ValidationResultImpl(ValidationResultImpl.COND_CRITERIA + conditionCriteria[i].getName(), 2, trans);
                            vldRstlList.add(tmpVldRslt);
                            }
                        }
                    }
                }
            }
          }
        }
    }
    /**
     * Validate the data in <code>Condition</code> object
     * with respect to the operator and the types.
     *
     * @param condCriterionType
     *              The type for the condition criterion.
     * @param condition
     *              The object to be validated.
     * @param vldRstlList
     *              The list of validation results.
     * @param decIndex
     *              The index of the decision being checked.
     */
    private void chkValidValues(String condCriterionType, Condition condition, List vldRstlList, int decIndex){
        // For in and between the Values list is checked. An empty list, or any count but two for
        // between, gives severity 1 30508 with the count and operator. Otherwise each value is
        // parsed against the type.
        String condOp = condition.getOperator();
        String condValue = condition.getValue();
        String[] condValues = condition.getValues();
        if (condOp.equalsIgnoreCase("in") || condOp.equalsIgnoreCase("between")){
            if (condValues.length == 0){
                Translatable trans = new ModelException(30508);
                trans.setParam(0,condValues.length);
                trans.setParam(1,condOp);
                ValidationResultImpl tmpVldRslt =
                        new ValidationResultImpl(ValidationResultImpl.CONDITION_NAME+condition.getCriterionName() +
                                ";" + ValidationResultImpl.DECISION_INDEX + decIndex, 1,
                                trans);
                vldRstlList.add(tmpVldRslt);
                errTypeCond = 3;
            }
            else if(condOp.equalsIgnoreCase("between") && condValues.length != 2){
                Translatable trans = new ModelException(30508);
                trans.setParam(0,condValues.length);
                trans.setParam(1,condOp);
                ValidationResultImpl tmpVldRslt =
                        new ValidationResultImpl(ValidationResultImpl.CONDITION_NAME+condition.getCriterionName() +
                                ";" + ValidationResultImpl.DECISION_INDEX + decIndex, 1,
                                trans);
                vldRstlList.add(tmpVldRslt);
                errTypeCond = 3;
            }
            else{
                checkValueForType(condCriterionType, condValues, condition, vldRstlList, decIndex);
            }
        }
        else if(!condCriterionType.equalsIgnoreCase("STRING")){
            // All the data conversion errors for data types other threan STRING is
            //  handled Here
            if (condValue.length() == 0){
                // Other operators use the single Value, and only for non-STRING types. An empty
                // value gives 30508 but, unlike the cases above, leaves errTypeCond unchanged.
                Translatable trans = new ModelException(30508);
                trans.setParam(0,condValue.length());
                trans.setParam(1,condOp);
                ValidationResultImpl tmpVldRslt =
                        new ValidationResultImpl(ValidationResultImpl.CONDITION_NAME+condition.getCriterionName()
                                + ";" + ValidationResultImpl.DECISION_INDEX + decIndex, 1,
                                trans);
                vldRstlList.add(tmpVldRslt);
            }
            else {
                // Wrapping the single value in a one-element array lets checkValueForType serve
                // both cases.
                String[] tmpStrArr = {condValue};
                checkValueForType(condCriterionType, tmpStrArr, condition, vldRstlList, decIndex);
            }
        }
    }
    /**
     * Validate the data in <code>Result</code> object
     * with respect to the types.
     *
     * @param result
     *              The Result being checked.
     * @param resLocType
     *              The type for the Result locator.
     * @param resValue
     *              The Result Value
     * @param decIndex
     *              The index of the decision being checked.
     * @param vldRstlList
     *              The list of validation results.
     */
    private void chkValidRsltType(Result result, String resLocType, String resValue, int decIndex, List vldRstlList){
        // The result value is parsed against the locator type, and STRING or any unlisted type
        // accepts every value. A failure adds severity 1 30506 and sets errTypeResult to 2, which
        // makes validate skip the duplicate-result check for this result.
        boolean errFound = false;
        if(resLocType.equalsIgnoreCase("INTEGER")){
            try{
            Integer.parseInt(resValue);
            } catch (NumberFormatException nfe){
                errFound = true;
            }
        } else if(resLocType.equalsIgnoreCase("LONG")){
            try{
            Long.parseLong(resValue);
            } catch (NumberFormatException nfe){
                errFound = true;
            }
        } else if(resLocType.equalsIgnoreCase("FLOAT")){
            try{
            Float.parseFloat(resValue);
            } catch (NumberFormatException nfe){
                errFound = true;
            }
        } else if(resLocType.equalsIgnoreCase("BIGDECIMAL")){
            try{
                new BigDecimal(resValue);
            } catch (NumberFormatException nfe){
                errFound = true;
            }
        } else if(resLocType.equalsIgnoreCase("BOOLEAN")){
            if (!resValue.equalsIgnoreCase("true")&& !resValue.equalsIgnoreCase("false")){
                errFound = true;
            }
        } else if(resLocType.equalsIgnoreCase("DATE")){
            try{
            Long.parseLong(resValue);
            } catch (NumberFormatException nfe){
                errFound = true;
            }
        }

        if (errFound){
            Translatable trans = new ModelException(30506);
            trans.setParam(0, resValue);
            trans.setParam(1, resLocType);
            ValidationResultImpl tmpVldRslt =
                new ValidationResultImpl(ValidationResultImpl.RESULT_NAME+result.getLocatorName()
                    + ";" + ValidationResultImpl.DECISION_INDEX + decIndex,1, trans);
            vldRstlList.add(tmpVldRslt);
            errTypeResult = 2;
        }
    }

    /**
     * To check the Equality of LIST objects
     *
     * @param decNoCondListMap
     *          The HashMap with key as decision no
     *          and vale as ArrayList which contains all conditions
     *
     * @param vldRstlList
     *              The list of validation results.
     */

    private void chkIdenticalCond(Map decNoCondListMap, List vldRstlList){
        // Compares every pair of decisions by 1-based index, earlier against later, using the map
        // validate filled. Decisions without conditions have no entry, and decisions with a faulty
        // condition have an empty list, so both are skipped.
        ArrayList tmpCondArrList1,tmpCondArrList2;
        int decNoCondListMapSize = decisions.length;
        for (int a = 0;a < decNoCondListMapSize;a ++){
            int decIndex1 = a+1;
            tmpCondArrList1 = (ArrayList)decNoCondListMap.get(new Integer(decIndex1));
            for (int b = a+1;b < decNoCondListMapSize;b ++){
                int decIndex2 = b+1;
                tmpCondArrList2 = (ArrayList)decNoCondListMap.get(new Integer(decIndex2));
                if (tmpCondArrList1 != null && tmpCondArrList2 != null){
                    if (tmpCondArrList1.size() != 0 && tmpCondArrList2.size() != 0){
                        // Reports a severity 2 30507 at location 'a,b' when the later list
                        // contains every element of the earlier one under the conditions' equals.
                        // Only that direction is tested: an earlier decision whose list contains
                        // all of a later one's is not reported.
                        if(tmpCondArrList2.containsAll(tmpCondArrList1)){
                                Translatable trans = new ModelException(30507);
                                ValidationResultImpl tmpVldRslt =
                                        new ValidationResultImpl(ValidationResultImpl.DECISION_INDEX+decIndex1+","+decIndex2,
                                                2, trans);
                                vldRstlList.add(tmpVldRslt);
                        }
                    }
                }
            }
        }
    }
/**
     * Validate the operator in <code>Condition</code> object
     * with respect to the types.
     *
     * @param condCriterionType
     *              The type for the condition criterion.
     * @param condition
     *              The object to be validated.
     * @param vldRstlList
     *              The list of validation results.
     * @param decIndex
     *              The index of the decision being checked.
     */
    private void chkValidOperator(String condCriterionType, Condition condition, List vldRstlList, int decIndex){
        // An empty operator gives severity 1 30525 and errTypeCond 2. Otherwise numeric and DATE
        // types reject like and notlike, BOOLEAN accepts only = and !=, and STRING rejects the
        // ordering operators and between. Other operator text passes here for the non-BOOLEAN
        // types, as does any unknown type.
        String condOp = condition.getOperator();
        if (condOp.length() == 0){
            errTypeCond = 2;
            ModelException trans = new ModelException(30525);
            trans.setParam(0,condition.getCriterionName());
            ValidationResultImpl tmpVldRslt =
                    new ValidationResultImpl(ValidationResultImpl.CONDITION_NAME+condition.getCriterionName() +
                            ";" + ValidationResultImpl.DECISION_INDEX + decIndex, 1,
                            trans);
            vldRstlList.add(tmpVldRslt);
        }
        else{
        boolean errFound = false;
        if (condCriterionType.equalsIgnoreCase("INTEGER") ||
                condCriterionType.equalsIgnoreCase("FLOAT") ||
                condCriterionType.equalsIgnoreCase("LONG") ||
                condCriterionType.equalsIgnoreCase("BIGDECIMAL") ||
                condCriterionType.equalsIgnoreCase("DATE")){
            if (condOp.equalsIgnoreCase("like") || condOp.equalsIgnoreCase("notlike")){
                errFound = true;
            }
        } else if(condCriterionType.equalsIgnoreCase("BOOLEAN")) {
            if (!condOp.equalsIgnoreCase("!=")
                    && !condOp.equalsIgnoreCase("=")) {
                errFound = true;

            }
        } else if(condCriterionType.equalsIgnoreCase("STRING")) {
            if (condOp.equalsIgnoreCase(">")
                    || condOp.equalsIgnoreCase(">=")
                    || condOp.equalsIgnoreCase("<")
                    || condOp.equalsIgnoreCase("<=")
                    || condOp.equalsIgnoreCase("between")) {
                errFound = true;
            }
        }
        // A rejected pairing gives severity 1 30501 naming operator and type. errTypeCond becomes
        // 2, so validate skips the value check for this condition.
        if (errFound){
            errTypeCond = 2;
            ModelException trans = new ModelException(30501);
            trans.setParam(0,condOp);
            trans.setParam(1,condCriterionType);
            ValidationResultImpl tmpVldRslt =
                    new ValidationResultImpl(ValidationResultImpl.CONDITION_NAME+condition.getCriterionName() +
                            ";" + ValidationResultImpl.DECISION_INDEX + decIndex, 1,
                            trans);
            vldRstlList.add(tmpVldRslt);
        }
        }
    }

    /**
     * @param condCriterionType - Type of the condition
     * @param condValues  - Condition value array
     * @param condition   - Condition object
     * @param vldRstlList - validation result object
     * @param decIndex    - Decision index
     */
    private void checkValueForType(String condCriterionType,
            String[] condValues,Condition condition, List vldRstlList, int decIndex) {
        // Each value is parsed as the type demands, and every failing value is added to one
        // message text: the first as-is, later ones with a leading comma and a trailing space.
        // Example: values x, 5, y give 'x,y '. STRING and unknown types accept all values.
        StringBuffer errValues = new StringBuffer();
        int condValuesSize = condValues.length;
        boolean errFound = false;
        for (int v = 0;v< condValuesSize;v++){
            if(condCriterionType.equalsIgnoreCase("INTEGER")){
                try{
                Integer.parseInt(condValues[v]);
                } catch (NumberFormatException nfe){
                    errFound = true;
                    if (v>0)
                        errValues.append(","+condValues[v]+" ");
                    else
                        errValues.append(condValues[v]+"");
                }
            } else if(condCriterionType.equalsIgnoreCase("LONG")){
                try{
                Long.parseLong(condValues[v]);
                } catch (NumberFormatException e){
                    errFound = true;
                    if (v>0)
                        errValues.append(","+condValues[v]+" ");
                    else
                        errValues.append(condValues[v]+"");
                }
            } else if(condCriterionType.equalsIgnoreCase("FLOAT")){
                try{
                Float.parseFloat(condValues[v]);
                } catch (NumberFormatException e){
                    errFound = true;
                    if (v>0)
                        errValues.append(","+condValues[v]+" ");
                    else
                        errValues.append(condValues[v]+"");
                }
            } else if(condCriterionType.equalsIgnoreCase("BIGDECIMAL")){
                try{
                    new BigDecimal(condValues[v]);
                } catch (NumberFormatException e){
                    errFound = true;
                    if (v>0)
                        errValues.append(","+condValues[v]+" ");
                    else
                        errValues.append(condValues[v]+"");
                }
            } else if(condCriterionType.equalsIgnoreCase("DATE")){
                try{
                Long.parseLong(condValues[v]);
                } catch (NumberFormatException e){
                    errFound = true;
                    if (v>0)
                        errValues.append(","+condValues[v]+" ");
                    else
                        errValues.append(condValues[v]+"");
                }
            } else if(condCriterionType.equalsIgnoreCase("BOOLEAN")){
                if (!condValues[v].equalsIgnoreCase("true") &&
                    !condValues[v].equalsIgnoreCase("false")){
                    errFound = true;
                    if(v>0)
                        errValues.append(","+condValues[v]+" ");
                    else
                        errValues.append(condValues[v]+"");
                }
            }
        }
        // One severity 1 30506 is added per call, however many values failed, and errTypeCond
        // becomes 3.
        if (errFound){
            Translatable trans = new ModelException(30506);
            trans.setParam(0, errValues.toString());
            trans.setParam(1, condCriterionType);
            ValidationResultImpl tmpVldRslt =
                new ValidationResultImpl(ValidationResultImpl.CONDITION_NAME+condition.getCriterionName()
                    + ";" + ValidationResultImpl.DECISION_INDEX + decIndex,1, trans);
            vldRstlList.add(tmpVldRslt);
            errTypeCond = 3;
        }
    }
    /**
     * Validates the decision table.
     *
     * @return Validation results.
     */
    public ValidationResult[] validate() {
        // decNoCondListMap maps each checked decision's 1-based index to the conditions that
        // passed, for chkIdenticalCond.
        List vldRstlList        = new ArrayList();
        Map decNoCondListMap = new HashMap();
        // Reset so that a blocking state from an earlier call does not carry over.
        showStopper = false;
        // A missing name is severity 1 but does not set showStopper, so the other checks still
        // run. Table-level findings use the location '0'.
        if(decisionTableName.length()==0){
            Translatable trans = new ModelException(30520);
            ValidationResultImpl tmpVldRslt =
                    new ValidationResultImpl("0", 1, trans);
            vldRstlList.add(tmpVldRslt);
        }
        if(conditionCriteria.length==0){
            Translatable trans = new ModelException(30516);
            ValidationResultImpl tmpVldRslt =
                    new ValidationResultImpl("0", 1, trans);
            vldRstlList.add(tmpVldRslt);
            showStopper = true;
        }
        // Criterion details are checked only when criteria exist.
        if(!showStopper)
        chkCondCrit(vldRstlList);
        if(resultLocators.length==0){
            Translatable trans = new ModelException(30517);
            ValidationResultImpl tmpVldRslt =
                    new ValidationResultImpl("0", 1, trans);
            vldRstlList.add(tmpVldRslt);
            showStopper = true;
        }
        else{
            // Locator checks run even when an earlier step already set showStopper.
            chkResLoc(vldRstlList);
        }
        if(decisions.length==0){
            Translatable trans = new ModelException(30531);
            ValidationResultImpl tmpVldRslt =
                    new ValidationResultImpl("0", 1, trans);
            vldRstlList.add(tmpVldRslt);
            showStopper = true;
        }
        // Decisions are checked only when nothing blocking was found so far, since they refer to
        // criteria and locators by name.
        if(!showStopper){
            int errDec = 0;
            for(int i=0;i<decisions.length;i++){
                errDec = 0;
                int decIndex = i+1;
                Condition[] condition = decisions[i].getConditions();
                int conditionSize = condition.length;
                ArrayList condArrList = new ArrayList();
                // A decision without conditions catches everything in evaluate. It draws a
                // severity 2 30514 only when it is not the last decision, because no decision
                // after it could ever be reached.
                if (conditionSize == 0){
                    if (decIndex != decisions.length ){
                    Translatable trans = new ModelException(30514);
                    trans.setParam(0, decIndex);
                    ValidationResultImpl tmpVldRslt =
                            new ValidationResultImpl(ValidationResultImpl.DECISION_INDEX+decIndex, 2,trans);
                    vldRstlList.add(tmpVldRslt);
                }
                }
                else{
                for(int j=0;j< conditionSize;j++){
                    // Reset for each condition and set by the helpers below. Any non-zero value
                    // marks the whole decision as faulty.
                    errTypeCond = 0;
                    boolean condCriterionFound = false;
                    int condCritPos =0;
                    // Criterion lookup ignores case, matching evaluate's upper-cased keys. An
                    // unknown name gives severity 1 30503 and errTypeCond 1.
                    for(int k=0;k < conditionCriteria.length;k++){
                        if(condition[j].getCriterionName().equalsIgnoreCase(conditionCriteria[k].getName())){
                            condCriterionFound = true;
                            condCritPos = k;
                            break;
                        }
                    }
                    if (!condCriterionFound){
                        errTypeCond = 1;
                        Translatable trans = new ModelException(30503);
                        trans.setParam(0,condition[j].getCriterionName());
                        ValidationResultImpl tmpVldRslt =
                            new ValidationResultImpl(ValidationResultImpl.CONDITION_NAME+condition[j].getCriterionName() +
                            ";" + ValidationResultImpl.DECISION_INDEX + decIndex, 1, trans);
                        vldRstlList.add(tmpVldRslt);
                    }
                    else{
                    String condCriterionType = conditionCriteria[condCritPos].getType();
                    chkValidOperator(condCriterionType, condition[j], vldRstlList, decIndex);
                    // Values are checked only when the operator is valid. The condition joins
                    // condArrList even if the value check then fails, but that failure still sets
                    // errDec and empties the list below.
                    if(errTypeCond == 0){
                        chkValidValues(condCriterionType, condition[j], vldRstlList, decIndex);
                        condArrList.add(condition[j]);
                    }
                    if(errTypeCond == 0){
                        // Each later condition in the same decision that names the same criterion
                        // adds a severity 1 30509.
                        for(int n=j+1;n< conditionSize;n++){
                            if(condition[j].getCriterionName().equalsIgnoreCase(condition[n].getCriterionName())){
                                Translatable trans = new ModelException(30509);
                                trans.setParam(0, condition[j].getCriterionName());
                                ValidationResultImpl tmpVldRslt =
                                        new ValidationResultImpl(ValidationResultImpl.CONDITION_NAME+condition[j].getCriterionName() + ";" + ValidationResultImpl.DECISION_INDEX + decIndex, 1,
                                                trans);
                                vldRstlList.add(tmpVldRslt);
                                errTypeCond = 4;
                            }
                        }
                    }
                    }
                    if(errTypeCond != 0)
                        errDec = 1;
                }
                // Clearing the list keeps a faulty decision out of the identical-condition
                // comparison.
                if(errDec!=0){
                    condArrList.clear();
                }
                decNoCondListMap.put(new Integer(decIndex),condArrList);
                }
                // Results are checked for every decision, including those without conditions.
                int resLocDefined = resultLocators.length;
                Result[] result = decisions[i].getResults();
                int resultSize = result.length;
                // A decision with no results gets severity 1 30515.
                if(resultSize==0){
                    Translatable trans = new ModelException(30515);
                    trans.setParam(0, decIndex);
                    ValidationResultImpl tmpVldRslt =
                            new ValidationResultImpl(ValidationResultImpl.DECISION_INDEX+decIndex, 1,
                            trans);
                    vldRstlList.add(tmpVldRslt);
                }
                else{
                    for (int j=0;j< resultSize; j++){
                        errTypeResult = 0;
                        boolean resultLocFound = false;
                        int resLocPos =0;
                        // Locator lookup ignores case. An unknown name gives severity 1 30504 and
                        // sets errTypeResult to 1, which skips the type and duplicate checks.
                        for(int k=0;k < resLocDefined;k++){
                            if (result[j].getLocatorName().equalsIgnoreCase(resultLocators[k].getName())){
                                resultLocFound = true;
                                resLocPos = k;
                                break;
                            }
                        }
                        if (!resultLocFound){
                            Translatable trans = new ModelException(30504);
                            trans.setParam(0, result[j].getLocatorName());
                            ValidationResultImpl tmpVldRslt =
                                new ValidationResultImpl(ValidationResultImpl.RESULT_NAME+result[j].getLocatorName()
                                    + ";" + ValidationResultImpl.DECISION_INDEX + decIndex,1, trans);
                            vldRstlList.add(tmpVldRslt);
                            errTypeResult = 1;
                        }
                        else{
                            String resLocType = resultLocators[resLocPos].getType();
                            String resValue = result[j].getValue();
                            chkValidRsltType(result[j], resLocType, resValue, decIndex, vldRstlList);
                        }

                        // Each later result that names the same locator adds a severity 1 30510.
                        if (errTypeResult == 0){
                            for(int n=j+1;n< resultSize;n++){
                                if(result[n].getLocatorName().equalsIgnoreCase(result[j].getLocatorName())){
                                    Translatable trans = new ModelException(30510);
                                    trans.setParam(0, result[n].getLocatorName());
                                    ValidationResultImpl tmpVldRslt =
                                        new ValidationResultImpl(ValidationResultImpl.RESULT_NAME + result[j].getLocatorName()
                                    + ";" + ValidationResultImpl.DECISION_INDEX + decIndex, 1,
                                    trans);
                                    vldRstlList.add(tmpVldRslt);
                                }
                            }
                        }
                    }
                }
            }
            // Runs once, after every decision has put its entry in the map.
            chkIdenticalCond(decNoCondListMap, vldRstlList);
        }
        // toArray with a ValidationResultImpl[0] argument returns an array of that runtime type,
        // so the cast succeeds; every entry added above is a ValidationResultImpl.
        Object[] vldRsltObj = vldRstlList.toArray(new ValidationResultImpl[0]);
        return (ValidationResultImpl[])vldRsltObj;
    }
}
