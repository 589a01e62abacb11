/*
 * Holds a list of decision tables in memory, read from and written back to a Java-serialized
 * ArrayList kept either at a file path or in a document repository. The constructors load at once,
 * and the edit methods then change the list, its tables, or the tables' scenarios, mappings and
 * composite conditions. Nothing is stored until saveDecisionTableManager runs.
 * applyChangesToDecisionTableManager later re-reads that stored list and copies it to the active
 * location. The static format helpers build display lists lined up with a table's condition keys
 * or possible selections, and the static flags and activeFileName are shared by every instance.
 */
package com.belnonex.ibpm.dtm;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Only the decisionTables list is ever serialized to storage by the methods here, never the
 * manager object itself.
 */
public class DecisionTableManager implements Serializable{

	/*
	 * Serial version unique id
	 */
	private static final long serialVersionUID = 1;
	
	/*
	 * Decision tables list
	 */
	public List decisionTables = new ArrayList();
	
	/*
	 * Debug mode?
	 */
	public static boolean debug = false;
	
	/*
	 * Decision table definitions need to be saved to active decision table repository?
	 */
	public static boolean toBeApproved = false;
	
	/*
	 * Decision Table Manager definition file name
	 */
	public String fileName = defaultFileName;
	
	/*
	 * Condition values should be input separated by ","
	 */
	public static final String INPUT_SEPARATER = ",";
	/*
	 * Result values should be separated by ","
	 */
	public static final String RESULT_SEPARATER = ",";
	
	/**
	 * Read from configuration once, at class load, before any instance exists, so the fileName
	 * field initializer can use it.
	 */
	public static final String defaultFileName = DecisionTableConfig
			.getString("DefaultFileName");
	
	/*
	 * Active decision table definitions file name
	 */
	public static String activeFileName = DecisionTableConfig
			.getString("ActiveDtmFileName");
	
	/*
	 * Approval process definition name
	 */
	public String approvalProcessDefinitionName = DecisionTableConfig
			.getString("ApprovalProcessDefinitionName");
	
	/*
	 * Users who can manage decision tables
	 */
	public String decisionTableManagerUsers = DecisionTableConfig
			.getString("DecisionTableManagerUsers");

	/**
	 * Stays null unless the three-argument constructor sets it, and null selects plain file-system
	 * reads and writes throughout the class.
	 */
	private DocRepository docRepository = null;

	/**
	 * Loads from defaultFileName through the fileName initializer, and any read or cast failure
	 * surfaces as a ModelException with code 23609.
	 */
	public DecisionTableManager() throws Exception {
		loadDecisionTableManager(fileName);
	}

	/**
	 * Sets the field before loading so that a later saveDecisionTableManager writes back to the
	 * same path.
	 */
	public DecisionTableManager(String fileName) throws Exception {
		this.fileName = fileName;
		loadDecisionTableManager(fileName);
	}
	
	/**
	 * The repository must be assigned before loading, because the no-argument load reads through
	 * it.
	 */
	public DecisionTableManager(String fileName, DocRepository docRepos) throws Exception {
		this.docRepository  = docRepos;
		this.fileName = fileName;
		// Uses the repository variant, which looks the document up by fileName as given, with no
		// slash conversion.
		loadDecisionTableManager();
	}

	/**
	 * Prints to standard output only while the shared static debug flag is on, for all instances.
	 */
	public static void debug(String text) {
		if (debug) {
			System.out.println(text);
		}
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		DecisionTableManager.debug = debug;
	}

	/**
	 * Replaces the whole list and saves at once, so the stored copy is overwritten; the save
	 * throws if fileName equals activeFileName.
	 */
	public void init() throws Exception {
		decisionTables = DecisionTableTester.init();
		saveDecisionTableManager();
	}

	public List getDecisionTables() {
		return decisionTables;
	}

	/**
	 * Upsert keyed on id: every entry with a matching id is replaced in place, otherwise the table
	 * is appended with id max+1. The max search starts at -1, so an empty list gives 0, and ids 0
	 * and 3 give 4. A new list object replaces the field, so a list obtained earlier from
	 * getDecisionTables does not see the change.
	 */
	public void saveDecisionTable(DecisionTable decisionTable) {
		Iterator decisionTableItr = decisionTables.iterator();
		boolean isUpdate = false;
		List newdecisionTables = new ArrayList();
		while (decisionTableItr.hasNext()) {
			DecisionTable dat = (DecisionTable) decisionTableItr.next();
			if (dat.getId() == decisionTable.getId()) {
				dat = decisionTable;
				isUpdate = true;
			}
			newdecisionTables.add(dat);
		}
		if (!isUpdate) {
			Iterator itr = decisionTables.iterator();
			int id = -1;
			while (itr.hasNext()) {
				DecisionTable dat = (DecisionTable) itr.next();
				if (dat.getId() > id) {
					id = dat.getId();
				}
			}
			id = id + 1;
			decisionTable.setId(id);
			newdecisionTables.add(decisionTable);
		}
		setDecisionTables(newdecisionTables);
	}

	public void setDecisionTables(List decisionTables) {
		this.decisionTables = decisionTables;
	}

	/**
	 * The last entry with the id is chosen, then removed with List.remove(Object), which goes by
	 * equals; an unknown id changes nothing.
	 */
	public void deleteDecisionTable(int decisionTableId) {
		Iterator itr = decisionTables.iterator();
		DecisionTable tobeDeletedDecisionTable = null;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			if (dat.getId() == decisionTableId) {
				tobeDeletedDecisionTable = dat;
			}
		}
		if (tobeDeletedDecisionTable != null) {
			decisionTables.remove(tobeDeletedDecisionTable);
		}
	}

	/**
	 * Expects decisionTableId to name an existing table. After removal the remaining scenarios are
	 * renumbered 1..n in list order, for example ids 1,2,3 with 2 deleted become 1,2.
	 * chengeScenarioSequence relies on ids matching these positions.
	 */
	public void deleteScenario(int decisionTableId, int scenarioId) {
		Iterator tempItr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		while (tempItr.hasNext()) {
			DecisionTable dat = (DecisionTable) tempItr.next();
			if (dat.getId() == decisionTableId) {
				decisionTable = dat;
			}
		}
		List scenarios = decisionTable.getScenarios();
		Iterator scenarioItr = scenarios.iterator();
		Scenario scenario = null;
		while (scenarioItr.hasNext()) {
			Scenario dat = (Scenario) scenarioItr.next();
			if (dat.getId() == scenarioId) {
				scenario = dat;
			}
		}
		// When no scenario matched, this removes nothing, yet the renumbering below still runs.
		scenarios.remove(scenario);
		List scenarios2 = decisionTable.getScenarios();
		Iterator scenarioItr2 = scenarios2.iterator();
		List newScenarioList = new ArrayList();
		int newScenarioId = 0;
		while (scenarioItr2.hasNext()) {
			Scenario dat = (Scenario) scenarioItr2.next();
			newScenarioId = newScenarioId + 1;
			dat.setId(newScenarioId);
			newScenarioList.add(dat);
		}
		decisionTable.setScenarios(newScenarioList);
	}

	/**
	 * Upsert keyed on the scenario's own id, with no id assigned. A new scenario keeps whatever id
	 * the caller gave it and is appended at the end.
	 */
	public void saveScenario(int decisionTableId, Scenario scenario) {
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List scenarios = decisionTable.getScenarios();
		Iterator scenarioItr = scenarios.iterator();
		boolean isUpdate = false;
		List newScenarios = new ArrayList();
		while (scenarioItr.hasNext()) {
			Scenario dat = (Scenario) scenarioItr.next();
			if (dat.getId() == scenario.getId()) {
				dat = scenario;
				isUpdate = true;
			}
			newScenarios.add(dat);
		}
		if (!isUpdate) {
			newScenarios.add(scenario);
		}
		decisionTable.setScenarios(newScenarios);
	}

	/**
	 * Same upsert as saveDecisionTable, but the max search starts at 0, so the first new mapping
	 * gets id 1, and ids 1 and 4 give 5.
	 */
	public void saveMapping(int decisionTableId, Mapping mapping) {
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List mappings = decisionTable.getMappings();
		Iterator mappingsItr = mappings.iterator();
		boolean isUpdate = false;
		List newMappings = new ArrayList();
		while (mappingsItr.hasNext()) {
			Mapping dat = (Mapping) mappingsItr.next();
			if (dat.getId() == mapping.getId()) {
				dat = mapping;
				isUpdate = true;
			}
			newMappings.add(dat);
		}
		if (!isUpdate) {
			Iterator itr = mappings.iterator();
			int id = 0;
			while (itr.hasNext()) {
				Mapping dat = (Mapping) itr.next();
				if (dat.getId() > id) {
					id = dat.getId();
				}
			}
			id = id + 1;
			mapping.setId(id);
			newMappings.add(mapping);
		}
		decisionTable.setMappings(newMappings);
	}

	/**
	 * Works like saveMapping but keys and numbers on resultId over the table's result mappings.
	 */
	public void saveResultMapping(int decisionTableId, Mapping mapping) {
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List mappings = decisionTable.getResultMappings();
		Iterator mappingsItr = mappings.iterator();
		boolean isUpdate = false;
		List newMappings = new ArrayList();
		while (mappingsItr.hasNext()) {
			Mapping dat = (Mapping) mappingsItr.next();
			if (dat.getResultId() == mapping.getResultId()) {
				dat = mapping;
				isUpdate = true;
			}
			newMappings.add(dat);
		}
		if (!isUpdate) {
			Iterator itr = mappings.iterator();
			int id = 0;
			while (itr.hasNext()) {
				Mapping dat = (Mapping) itr.next();
				if (dat.getResultId() > id) {
					id = dat.getResultId();
				}
			}
			id = id + 1;
			mapping.setResultId(id);
			newMappings.add(mapping);
		}
		decisionTable.setResultMappings(newMappings);
	}

	/**
	 * Same upsert for composite condition keys, with new ids starting at 1 as in saveMapping.
	 */
	public void saveCompositeCondition(int decisionTableId,
			CompositeConditionKey compositeCondition) {
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List compositeConditions = decisionTable.getCompositeConditionKeys();
		Iterator mappingsItr = compositeConditions.iterator();
		boolean isUpdate = false;
		List newCompositeConditions = new ArrayList();
		while (mappingsItr.hasNext()) {
			CompositeConditionKey dat = (CompositeConditionKey) mappingsItr
					.next();
			if (dat.getId() == compositeCondition.getId()) {
				dat = compositeCondition;
				isUpdate = true;
			}
			newCompositeConditions.add(dat);
		}
		if (!isUpdate) {
			Iterator itr = compositeConditions.iterator();
			int id = 0;
			while (itr.hasNext()) {
				CompositeConditionKey dat = (CompositeConditionKey) itr.next();
				if (dat.getId() > id) {
					id = dat.getId();
				}
			}
			id = id + 1;
			compositeCondition.setId(id);
			newCompositeConditions.add(compositeCondition);

		}
		decisionTable.setCompositeConditionKeys(newCompositeConditions);
	}

	/**
	 * Yields one Selection per possible selection, with a 1-based key; the value is the name
	 * itself when it appears in the array, else "". For example, possible [A,B] with input [B]
	 * gives (1,A,""),(2,B,"B"). The array must hold no null elements, since each one's equals is
	 * called.
	 */
	public static List formatSelections(DecisionTable decisionTable,
			String[] selectionString) {
		List possibleSelections = decisionTable.getPossibleSelections();
		List selections = new ArrayList();
		Iterator itr = possibleSelections.iterator();
		int key = 0;
		while (itr.hasNext()) {
			String selection = itr.next().toString();
			key++;
			String selectionValue = "";
			for (int i = 0; i < selectionString.length; i++) {
				if (selectionString[i].equals(selection)) {
					selectionValue = selectionString[i];
				}
			}
			selections.add(new Selection(key, selection, selectionValue));
		}
		return selections;
	}

	/**
	 * Same shape as the array version, but the value is the selectionValue of the last input
	 * Selection whose name matches, else "".
	 */
	public static List formatSelections(DecisionTable decisionTable,
			List inSelections) {
		List possibleSelections = decisionTable.getPossibleSelections();
		List selections = new ArrayList();
		Iterator itr = possibleSelections.iterator();
		int key = 0;
		while (itr.hasNext()) {
			String selection = itr.next().toString();
			key++;
			Iterator selectionItr = inSelections.iterator();
			String selectionValue = "";
			while (selectionItr.hasNext()) {
				Selection selectionObj = (Selection) selectionItr.next();
				if (selectionObj.getName().equals(selection)) {
					selectionValue = selectionObj.getSelectionValue();
				}
			}
			selections.add(new Selection(key, selection, selectionValue));
		}
		return selections;
	}

	/**
	 * Yields one Condition per condition key, with ids 1..n and names "Condition1".."Conditionn".
	 * The value comes from the last input condition with the same key id, or null if none. For
	 * COMPOSITE keys, a composite value map is also built with one entry per primary key value.
	 */
	public static List formatConditions(DecisionTable decisionTable,
			List inConditions) {
		List conditionsKeys = decisionTable.getConditionKeys();
		Iterator conditionsKeysItr = conditionsKeys.iterator();
		List conditions = new ArrayList();
		int conditionId = 1;
		while (conditionsKeysItr.hasNext()) {
			ConditionKey conditionKey = (ConditionKey) conditionsKeysItr.next();
			int conditionKeyId = conditionKey.getId();
			Iterator inConditionsItr = inConditions.iterator();
			String conditionValue = null;
			Map compositeValues = new HashMap();
			int compositeKeyId = -1;
			int primaryConditionKeyId = -1;
			String primaryKeyName = null;
			List primaryValues = null;
			Iterator primaryValuesItr = null;
			Map inCompositeValues = null;
			// The type text must be exactly "COMPOSITE"; any other key keeps compositeKeyId at -1
			// and gets an empty composite map.
			if (conditionKey.getType().equals("COMPOSITE")) {
				compositeKeyId = conditionKey.getId();
				primaryConditionKeyId = conditionKey
						.getPrimaryConditionKeyId();
				ConditionKey primaryKey = decisionTable
						.getConditionKey(primaryConditionKeyId);
				if (primaryKey != null) {
					primaryKeyName = primaryKey.getName();
				}
				primaryValues = conditionKey.getPrimaryKeyValues();
				primaryValuesItr = primaryValues.iterator();
			}
			while (inConditionsItr.hasNext()) {
				Condition inCondition = (Condition) inConditionsItr.next();
				if (conditionKeyId == inCondition.getConditionKeyId()) {
					conditionValue = inCondition.getConditionValue();
					if (compositeKeyId != -1) {
						Map inCVList = inCondition.getCompositeValueList();
						// Only a non-empty incoming map is kept, so a later match with an empty
						// map does not wipe one already taken.
						if (inCVList != null && inCVList.size()>0){
							inCompositeValues = inCVList;
						}	
					}
				}
			}
			if (compositeKeyId != -1){
				if (inCompositeValues == null){
					inCompositeValues = new HashMap();
				}
				// Keys are "<primary key name>=<primary value>"
				while (primaryValuesItr.hasNext()) {
					String key = primaryKeyName + "="
							+ primaryValuesItr.next();
					if (inCompositeValues.containsKey(key)
							&& !compositeValues.containsKey(key)) {
						compositeValues.put(key, inCompositeValues.get(key));
					} else {
						compositeValues.put(key, "");
					}
				}
			}
			// The post-increment returns the current id, and conditionId - 1 recovers that same
			// number for the name.
			Condition condition = new Condition(conditionId++,
					"Condition" + (conditionId - 1),
					conditionKey.getId(), conditionValue);
			condition.setCompositeValueList(compositeValues);
			conditions.add(condition);		
		}
		return conditions;
	}
	/**
	 * Only counts the table's composite condition keys and does not read them. Inputs are matched
	 * by Condition id against position 1..n, and that position is also used as the key id. With
	 * two keys and one input of id 2, the result is (1,null,1,null),(2,name,2,value).
	 */
	public static List formatCompositeConditions(DecisionTable decisionTable,
			List inCompositeConditions) {
		List compositeConditionKeys = decisionTable.getCompositeConditionKeys();
		Iterator compositeConditionKeysItr = compositeConditionKeys.iterator();
		List compositeConditions = new ArrayList();
		int compositeConditionId = 1;
		while (compositeConditionKeysItr.hasNext()) {
			compositeConditionKeysItr.next();
			Iterator inCompositeConditionsItr = inCompositeConditions.iterator();
			String conditionValue = null;
			String conditionName = null;
			while (inCompositeConditionsItr.hasNext()) {
				Condition inCondition = (Condition) inCompositeConditionsItr.next();
				if (compositeConditionId == inCondition.getId()) {
					conditionValue = inCondition.getConditionValue();
					conditionName = inCondition.getName();
				}
			}
			compositeConditions.add(new Condition(
					compositeConditionId++, conditionName,
					compositeConditionId - 1, conditionValue));
		}
		return compositeConditions;
	}

	/**
	 * Yields one Mapping per condition key, matched to stored mappings by name, with the last
	 * match winning. Without a match it uses the key's name and description, empty references and
	 * an empty value map. Java evaluates arguments left to right, so ++mappingId makes both the id
	 * and the third argument n for the nth key.
	 */
	public static List formatMappings(DecisionTable decisionTable) {
		List conditionsKeys = decisionTable.getConditionKeys();
		Iterator conditionsKeysItr = conditionsKeys.iterator();
		List inMappings = decisionTable.getMappings();
		List mappings = new ArrayList();
		int mappingId = 0;
		while (conditionsKeysItr.hasNext()) {
			ConditionKey conditionKey = (ConditionKey) conditionsKeysItr.next();
			String conditionKeyName = conditionKey.getName();
			Iterator inMappingsItr = inMappings.iterator();
			String mappingName = conditionKey.getName();
			List references = new ArrayList();
			Map valueMappings = new HashMap();
			String description = conditionKey.getDescription();
			while (inMappingsItr.hasNext()) {
				Mapping inMapping = (Mapping) inMappingsItr.next();
				if (conditionKeyName.equals(inMapping.getName())) {
					mappingName = inMapping.getName();
					description = inMapping.getDescription();
					references = inMapping.getDataFieldReferences();
					valueMappings = inMapping.getValueMappings();
				}
			}
			Mapping mapping = new Mapping(++mappingId, mappingName, mappingId,
					references);
			mapping.setValueMappings(valueMappings);
			mapping.setDescription(description);
			mappings.add(mapping);
		}
		return mappings;
	}

	/**
	 * Like formatMappings but walks the possible selections, matching on result name, with "" as
	 * the default description. The cast requires every possible selection to be a String, whereas
	 * formatSelections only calls toString.
	 */
	public static List formatResultMappings(DecisionTable decisionTable) {
		List selections = decisionTable.getPossibleSelections();
		Iterator selectionsItr = selections.iterator();
		List inMappings = decisionTable.getResultMappings();
		List mappings = new ArrayList();
		int mappingId = 0;
		while (selectionsItr.hasNext()) {
			String selectionName = (String) selectionsItr.next();
			Iterator inMappingsItr = inMappings.iterator();
			String mappingName = selectionName;
			List references = new ArrayList();
			String description = "";
			while (inMappingsItr.hasNext()) {
				Mapping inMapping = (Mapping) inMappingsItr.next();
				if (selectionName.equals(inMapping.getResultName())) {
					mappingName = inMapping.getResultName();
					description = inMapping.getResultDescription();
					references = inMapping.getResultDataFieldReferences();
				}
			}
			Mapping mapping = new Mapping(++mappingId, mappingName, mappingId,
					description, references);
			mapping.setResultDescription(description);
			mappings.add(mapping);
		}
		return mappings;
	}

	/**
	 * Returns the first table with the id, or null when none has it.
	 */
	public DecisionTable getDecisionTable(int id) {
		Iterator itr = decisionTables.iterator();
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			if (dat.getId() == id) {
				return dat;
			}
		}
		return null;
	}

	/**
	 * Returns the first table whose name equals the argument, or null.
	 */
	public DecisionTable getDecisionTable(String name) {
		Iterator itr = decisionTables.iterator();
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			if (dat.getName().equals(name)) {
				return dat;
			}
		}
		return null;
	}

	/**
	 * id is the scenario's 1-based position, which deleteScenario keeps equal to its id. The
	 * scenario is swapped with its predecessor when order < 0, or with its successor otherwise,
	 * and both ids are rewritten to match their new positions. For example, id 3 with order -1
	 * swaps indexes 1 and 2: the scenario that was at index 1 gets id 3 and the one at index 2
	 * gets id 2. Moving up needs id >= 2 and moving down needs id < size, or the list index is out
	 * of range.
	 */
	public DecisionTable chengeScenarioSequence(int decisionTableId, int id,
			int order) {
		DecisionTable decisionTable = getDecisionTable(decisionTableId);
		List scenarios = decisionTable.getScenarios();
		Scenario lower = null;
		Scenario upper = null;
		id = id - 1;
		if (order < 0) {
			upper = (Scenario) scenarios.get(id - 1);
			lower = (Scenario) scenarios.get(id);
			upper.setId(id + 1);
			scenarios.set(id, upper);
			lower.setId(id);
			scenarios.set(id - 1, lower);
		} else {
			upper = (Scenario) scenarios.get(id);
			lower = (Scenario) scenarios.get(id + 1);
			upper.setId(id + 2);
			scenarios.set(id + 1, upper);
			lower.setId(id + 1);
			scenarios.set(id, lower);
		}
		return decisionTable;
	}

	/**
	 * Flips the enabled flag of the last table with the id, which must exist, and returns the live
	 * list rather than a copy.
	 */
	public List changeDecisionTableEnable(int id) {
		Iterator itr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		int index = 0;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			if (dat.getId() == id) {
				decisionTable = dat;
				index = decisionTables.indexOf(dat);
			}
		}
		if (decisionTable.isEnabled()) {
			decisionTable.setEnabled(false);
		} else {
			decisionTable.setEnabled(true);
		}
		decisionTables.set(index, decisionTable);
		return decisionTables;
	}

	/** Apply decision table changes */
	public void applyChangesToDecisionTableManager(
			String activeFilePathWithName) throws ModelException {
		// Reads the stored list into decisionTables, replacing any unsaved in-memory edits, then
		// writes it to the active location. Changes must therefore be saved with
		// saveDecisionTableManager before this call to be published. In repository mode the source
		// is checked out with backslashes in place of slashes.
		File inFile = docRepository == null ? new File(fileName)
				: docRepository.checkOut(replaceWithBackSlash(fileName), false);
		
		try {
			FileInputStream fstream = new FileInputStream(inFile);
			try {
				ObjectInputStream istream = new ObjectInputStream(fstream);
				try {
					Object obj = istream.readObject();
					// The stored object must be an ArrayList, or the cast fails and is reported as
					// code 23606.
					decisionTables = (ArrayList) obj;
			
					// The list just read is serialized again, so the active copy is a fresh stream
					// of the same list rather than a copy of the source bytes.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(bos);
					oos.writeObject(decisionTables);
					oos.flush();
					byte[] buffer = bos.toByteArray();
					if (docRepository == null) {
						// built from a file name: the active tables are a file as well
						Files.write(Paths.get(activeFilePathWithName), buffer);
					} else {
						// The active path gets the same slash conversion as the checkout above.
						docRepository.checkInNew(replaceWithBackSlash(activeFilePathWithName), buffer, true);
					}
				} finally {
					istream.close();
				}
			} finally {
				fstream.close();
			}
		} catch (Exception ex) {
			// Any failure is printed and rethrown as code 23606, with the manager's fileName as
			// parameter 0, not the active path.
			ex.printStackTrace();
			ModelException me = new ModelException(23606, ex);
			me.setParam(0, this.fileName);
			throw me;
		}
	}

	/**
	 * Swaps the table with its list neighbour (before it when order < 0, after it otherwise) and
	 * leaves ids unchanged, unlike scenarios. The table must not be first when moving up or last
	 * when moving down.
	 */
	public List chengeDecisionTableSequence(int id, int order) {
		DecisionTable lower = null;
		DecisionTable upper = null;
		DecisionTable decisionTable = getDecisionTable(id);
		int index = decisionTables.indexOf(decisionTable);
		if (order < 0) {
			upper = (DecisionTable) decisionTables.get(index - 1);
			lower = (DecisionTable) decisionTables.get(index);
			decisionTables.set(index, upper);
			decisionTables.set(index - 1, lower);
		} else {
			upper = (DecisionTable) decisionTables.get(index);
			lower = (DecisionTable) decisionTables.get(index + 1);
			decisionTables.set(index + 1, upper);
			decisionTables.set(index, lower);
		}
		return decisionTables;
	}

	/**
	 * The last table with the id is used and must exist; the scenario is the first one with
	 * scenarioId, or null.
	 */
	public Scenario getScenario(int decisionaTableId, int scenarioId) {
		Iterator itr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			if (dat.getId() == decisionaTableId) {
				decisionTable = dat;
			}
		}
		List scenarios = decisionTable.getScenarios();
		Iterator scenarioItr = scenarios.iterator();
		while (scenarioItr.hasNext()) {
			Scenario dat = (Scenario) scenarioItr.next();
			if (dat.getId() == scenarioId) {
				return dat;
			}
		}
		return null;
	}

	/**
	 * The same lookup as getScenario, over the table's condition mappings by id.
	 */
	public Mapping getMapping(int decisionTableId, int mappingId) {
		Iterator itr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			if (dat.getId() == decisionTableId) {
				decisionTable = dat;
			}
		}
		List mappings = decisionTable.getMappings();
		Iterator mappingItr = mappings.iterator();
		while (mappingItr.hasNext()) {
			Mapping dat = (Mapping) mappingItr.next();
			if (dat.getId() == mappingId) {
				return dat;
			}
		}
		return null;
	}

	/**
	 * Result mappings are matched by resultId, the key that saveResultMapping assigns.
	 */
	public Mapping getResultMapping(int decisionTableId, int resultMappingId) {
		Iterator itr = decisionTables.iterator();
		DecisionTable decisionTable = null;
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			if (dat.getId() == decisionTableId) {
				decisionTable = dat;
			}
		}
		List mappings = decisionTable.getResultMappings();
		Iterator mappingItr = mappings.iterator();
		while (mappingItr.hasNext()) {
			Mapping dat = (Mapping) mappingItr.next();
			if (dat.getResultId() == resultMappingId) {
				return dat;
			}
		}
		return null;
	}

	/**
	 * Table strings are appended directly after the prefix, with no separator.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("DecisionTableManager:-");
		Iterator itr = decisionTables.iterator();
		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			result.append(dat.toString());
		}
		return result.toString();
	}

	/**
	 * Refuses to write when fileName equals the shared activeFileName (code 23607), so the active
	 * copy is written only through applyChangesToDecisionTableManager. Other failures become code
	 * 23608.
	 */
	public void saveDecisionTableManager() throws Exception {
		if (fileName.equals(activeFileName)){
			ModelException me = new ModelException(23607);
			throw me;
		}
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(decisionTables);
			oos.flush();
			byte[] buffer = bos.toByteArray();
			if (docRepository == null) {
				// built from a file name: write back to the file it was loaded from
				Files.write(Paths.get(fileName), buffer);
			} else {
				docRepository.checkInNew(replaceWithBackSlash(fileName), buffer, true);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			ModelException me = new ModelException(23608, ex);
			me.setParam(0, fileName);
			throw me;
		}
	}

	/**
	 * The parameter shadows the field, so this reads the given path without changing fileName,
	 * which later saves still use.
	 */
	public void loadDecisionTableManager(String fileName) throws Exception {
		try {
			FileInputStream fstream = new FileInputStream(fileName);
			try {
				ObjectInputStream istream = new ObjectInputStream(fstream);
				try {
					Object obj = istream.readObject();
					decisionTables = (ArrayList) obj;
				} finally {
					istream.close();
				}
			} finally {
				fstream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ModelException me = new ModelException(23609, ex);
			me.setParam(0, fileName);
			throw me;
		}
	}
	
	/**
	 * Needs docRepository to be set; any exception, including a null repository, is reported as
	 * code 23609 with fileName.
	 */
	public void loadDecisionTableManager() throws ModelException {
		try {
			ObjectInputStream istream= getObjectInputStreamFromDocRepository(fileName);
			try {
				Object obj = istream.readObject();
				decisionTables = (ArrayList) obj;
			} finally {
				istream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ModelException me = new ModelException(23609, ex);
			me.setParam(0, fileName);
			throw me;
		} 
	}
	/**
	 * Copies the whole document into memory and deserializes from those bytes; the name is passed
	 * unconverted, unlike the checkout and check-in paths.
	 */
	private ObjectInputStream getObjectInputStreamFromDocRepository(
			String fileName) throws IOException, ModelException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Document repositoryDocument = docRepository.getDocument(fileName);
		repositoryDocument.getContents(outputStream);
		byte[] byteArray = outputStream.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
		return new ObjectInputStream(inputStream);
	}
	
    /**
     * Replaces all '/' with '\'
     */
	private String replaceWithBackSlash(String text) {
		return replace(text, "/", "\\");
	}
	
    /**
     * Replaces each single-character occurrence of original with replacement
     */
	private String replace(String text, String original, String replacement) {
		// Each replacement here is one character, so the length stays fixed and indexes stay
		// aligned; for example "a/b" becomes "a\b".
		StringBuffer sb = new StringBuffer(text);
		for(int i = 0; i < sb.length(); i++){
			if(sb.substring(i, i + 1).equals(original)){
				sb.replace(i, i + 1, replacement);
				
			}
		}
		return sb.toString();
	}

	public boolean getToBeApproved() {
		return toBeApproved;
	}

	public void setToBeApproved(boolean approve) {
		// toBeApproved is static, so this changes the flag for every instance.
		this.toBeApproved = approve;
	}

	public String getActiveFileName() {
		return activeFileName;
	}

	public void setActiveFileName(String activeFileName) {
		// Static as well: the new name changes the save guard in saveDecisionTableManager for
		// every instance.
		DecisionTableManager.activeFileName = activeFileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getApprovalProcessDefinitionName() {
		return approvalProcessDefinitionName;
	}

	public void setApprovalProcessDefinitionName(
			String approvalProcessDefinitionName) {
		this.approvalProcessDefinitionName = approvalProcessDefinitionName;
	}

	public String getDecisionTableManagerUsers() {
		return decisionTableManagerUsers;
	}

	public void setDecisionTableManagerUsers(String decisionTableManagerUsers) {
		this.decisionTableManagerUsers = decisionTableManagerUsers;
	}
	
	

}
