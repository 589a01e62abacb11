/*
 * Holds one decision table: its condition keys, composite condition keys, possible selections,
 * scenarios, and the mappings and result mappings derived from them. Replacing condition keys,
 * possible selections or composite keys walks every scenario in the current scenario list and
 * reformats its matching data through DecisionTableManager. Replacing condition keys or possible
 * selections then also rebuilds the mappings or result mappings. Scenarios should therefore be in
 * place before those lists are set, or they miss the reformatting. New scenario and key ids are
 * found by scanning for the current highest id and adding one.
 */
package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DecisionTable implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final String MIN_CONSTRAINT = "Minimum";
	public static final String MAX_CONSTRAINT = "Maximum";
	public static final String PRIMARY_CONSTRAINT = "Primary";

	/**
	 * Only a starting value, since the sole constructor overwrites it with whatever type string it
	 * is given.
	 */
	private String type = MAX_CONSTRAINT;

	private int id = -1;
	private String name = "Unknown";
	private String description = "Unknown";
	private List mappings = new ArrayList();
	private List resultMappings = new ArrayList();
	private List scenarios = new ArrayList();
	private List conditionKeys = new ArrayList();
	private List compositeConditionKeys = new ArrayList();
	private List possibleSelections = new ArrayList();
	private List processDefinitions = new ArrayList();
	private boolean enabled = false;
	/**
	 * Running high-water mark used only by getConditionKeyId; it starts at 1 and never decreases,
	 * so a key with no name match gets an id of at least 2.
	 */
	private int maxConditionId = 1;
	
	public DecisionTable(int id, String name, String type) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
	}

	/**
	 * The scenario is built but not added to the scenario list. Its id is one above the highest
	 * existing scenario id, for example ids 3 and 7 give 8 and an empty list gives 1.
	 */
	public Scenario getNewScenario() {
		Iterator itr = this.scenarios.iterator();
		Scenario dat;
		int id=0;
		while(itr.hasNext()) {
			dat = (Scenario)itr.next();
			if (dat.getId() > id)
				id = dat.getId();
		}
		Scenario scenario = new Scenario(++id, "Unknown");
		// Conditions and selections are laid out by DecisionTableManager from empty input, so the
		// new scenario is shaped to this table's current keys and selections.
		scenario.setConditions(DecisionTableManager.formatConditions(this, new ArrayList()));
		scenario.setSelections(DecisionTableManager.formatSelections(this,new String[]{}));
		return scenario;
	}
	
	
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public List getMappings() {
		return mappings;
	}

	public void setMappings(List mappings) {
		this.mappings = mappings;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getScenarios() {
		return scenarios;
	}

	public void setScenarios(List scenarios) {
		this.scenarios = scenarios;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Returns the matching constant, or null for any other value, including a null type, because
	 * equals is called on the constant.
	 */
	public String getTypeString() {
		if (MIN_CONSTRAINT.equals(type)) {
			return MIN_CONSTRAINT;
		}
		else if (MAX_CONSTRAINT.equals(type)) {
			return MAX_CONSTRAINT;
		}
		else if (PRIMARY_CONSTRAINT.equals(type)) {
			return PRIMARY_CONSTRAINT;
		}
 
		return null;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List getConditionKeys() {
		return conditionKeys;
	}
	
	/**
	 * Linear scans return the first match or null. A null name or type argument simply never
	 * matches.
	 */
	public ConditionKey getConditionKey(int conditionKeyId) {
		Iterator conditionKeysItr = conditionKeys.iterator();
		ConditionKey dat;
		while(conditionKeysItr.hasNext()) {
			dat  = (ConditionKey)conditionKeysItr.next();
			if (dat.getId() == conditionKeyId)
				return dat;
		}
		return null;
	}
	
	public ConditionKey getConditionKey(String conditionKeyName) {
		Iterator conditionKeysItr = conditionKeys.iterator();
		ConditionKey dat;
		while(conditionKeysItr.hasNext()) {
			dat  = (ConditionKey)conditionKeysItr.next();
			if (dat.getName().equals(conditionKeyName))
				return dat;
		}
		return null;
	}
	
	public ConditionKey getConditionKey(String conditionKeyName, String conditionKeyType) {
		Iterator conditionKeysItr = conditionKeys.iterator();
		ConditionKey dat;
		while(conditionKeysItr.hasNext()) {
			dat  = (ConditionKey)conditionKeysItr.next();
			if (dat.getName().equals(conditionKeyName) && dat.getType().equals(conditionKeyType))
				return dat;
		}
		return null;
	}
	
	/**
	 * A key whose id is already present replaces that entry in its position. Otherwise the key is
	 * treated as new and appended with a fresh id.
	 */
	public void saveConditionKey(ConditionKey conditionKey) {
		Iterator conditionKeysItr = conditionKeys.iterator();
		ConditionKey dat ;
		boolean isUpdate = false;
		List newConditionKeys = new ArrayList();
		while(conditionKeysItr.hasNext()) {
			dat  = (ConditionKey)conditionKeysItr.next();
			if (dat.getId() == conditionKey.getId()) {
				dat = conditionKey;
				isUpdate = true;
			}
			newConditionKeys.add(dat);
		}
		if (!isUpdate) {
			// new key: id follows the highest mapping id
			Iterator itr = this.mappings.iterator();
			Mapping dat1;
			int id=0;
			while(itr.hasNext()) {
				dat1 = (Mapping)itr.next();
				if (dat1.getId() > id)
					id = dat1.getId();
			}
			// For example, mapping ids 2 and 5 give the new key id 6, and no mappings give 1.
			id++;
			conditionKey.setId(id);
			newConditionKeys.add(conditionKey);
		}
		// The rebuilt list goes through setConditionKeys, so scenario conditions and mappings are
		// reformatted too.
		setConditionKeys(newConditionKeys);
	}
	
	/**
	 * Replaces the whole key list with the incoming keys, so existing keys absent from the input
	 * are dropped. Where an existing key has the same name and type, that existing object is kept
	 * instead of the incoming one.
	 */
	public void saveConditionKeys(List inConditionKeys) {
		Iterator inConditionKeysItr = inConditionKeys.iterator();
		ConditionKey inKey ;
		String inKeyName, inKeyType;
		List newConditionKeys = new ArrayList();
		while(inConditionKeysItr.hasNext()) {
			inKey  = (ConditionKey)inConditionKeysItr.next();
			inKeyName=inKey.getName(); 
			inKeyType = inKey.getType();
			ConditionKey cOldKey = this.getConditionKey(inKeyName, inKeyType);
			if ( cOldKey != null) {
				inKey = cOldKey;
			}
			// Ids are resolved against the old key list, which stays in place until
			// setConditionKeys runs at the end. A name match therefore keeps its old id even when
			// the type differs.
			inKey.setId(getConditionKeyId(inKey));
					newConditionKeys.add(inKey);
		}
		setConditionKeys(newConditionKeys);
	}
	
	/**
	 * Scans every key, raising maxConditionId to the largest id seen and remembering the last key
	 * whose name matches. For example, with keys 1 and 4 and no match, the result is 5. A second
	 * unmatched name in the same batch gets 6, because the field persists between calls.
	 */
	private int getConditionKeyId(ConditionKey inKey) {
		Iterator conditionKeysItr = conditionKeys.iterator();
		ConditionKey dat;
		ConditionKey matchedKey = null;
		while(conditionKeysItr.hasNext()) {
			dat  = (ConditionKey)conditionKeysItr.next();
			if (dat.getId() > this.maxConditionId)
				this.maxConditionId = dat.getId();
			
			if (dat.getName().equals( inKey.getName()))
				matchedKey = dat;
		}
		if (matchedKey != null) 
			return matchedKey.getId();
		else
			return ++maxConditionId;
	}

	/**
	 * The new list is stored before the formatters run, and they receive this table. Every
	 * scenario's conditions are re-laid out, then the mappings are rebuilt.
	 */
	public void setConditionKeys(List conditionKeys) {
		this.conditionKeys = conditionKeys;
		Iterator itr = this.scenarios.iterator();
		Scenario dat;
		while(itr.hasNext()) {
			dat = (Scenario)itr.next();
			dat.setConditions(DecisionTableManager.formatConditions(this, dat.getConditions()));
		}
		this.setMappings(DecisionTableManager.formatMappings(this));
	}

	public List getPossibleSelections() {
		return possibleSelections;
	}

	/**
	 * Same order as setConditionKeys: store first, reformat each scenario's selections, then
	 * rebuild the result mappings.
	 */
	public void setPossibleSelections(List possibleSelections) {
		this.possibleSelections = possibleSelections;
		Iterator itr = this.scenarios.iterator();
		Scenario dat;
		while(itr.hasNext()) {
			dat = (Scenario)itr.next();
			dat.setSelections(DecisionTableManager.formatSelections(this, dat.getSelections()));
		}
		this.setResultMappings(DecisionTableManager.formatResultMappings(this));
	}

	public void setResultMappings(List resultMappings) {
		this.resultMappings = resultMappings;
	}

	public List getResultMappings() {
		return resultMappings;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public List getProcessDefinitions() {
		return processDefinitions;
	}

	public void setProcessDefinitions(List processDefinitions) {
		this.processDefinitions = processDefinitions;
	}
	
	public List getCompositeConditionKeys() {
		return compositeConditionKeys;
	}

	/**
	 * Reformats each scenario's composite conditions but, unlike the other two setters, rebuilds
	 * no mappings.
	 */
	public void setCompositeConditionKeys(List compositeConditionKeys) {
		this.compositeConditionKeys = compositeConditionKeys;
		
		Iterator itr = this.scenarios.iterator();
		while (itr.hasNext()) {
			Scenario dat = (Scenario)itr.next();
			dat.setCompositeConditions(DecisionTableManager.formatCompositeConditions(this, dat.getCompositeConditions()));
		}
	}

	
	public CompositeConditionKey getCompositeCondition(int id) {
		Iterator itr = this.compositeConditionKeys.iterator();
		CompositeConditionKey dat;
		while(itr.hasNext()) {
			dat = (CompositeConditionKey)itr.next();
			if (dat.getId() == id)
				return dat;
		}
		return null;
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer("\nDecisionTable:");
		result.append(" ID " + id);
		result.append(", Name: " + name);
		result.append(", Type: " + type);
		Iterator itr = conditionKeys.iterator();
		ConditionKey dat;
		while(itr.hasNext()) {
			dat = (ConditionKey)itr.next();
			result.append("\n\t" +dat.toString());
		}
		itr = compositeConditionKeys.iterator();
		CompositeConditionKey ccKey;
		Scenario s;
		while(itr.hasNext()) {
			ccKey = (CompositeConditionKey)itr.next();
			result.append(ccKey.toString());
		}
		itr = scenarios.iterator();
		while(itr.hasNext()) {
			s = (Scenario)itr.next();
			result.append(s.toString());
		}
		itr = mappings.iterator();
		Mapping map;
		while(itr.hasNext()) {
			map = (Mapping) itr.next();
			result.append(map.toString());
		}
		result.append("\n\tPossible Selections: " +possibleSelections);
		return result.toString();
	}
	
	/**
	 * Returns false when the key's id is the condition key id of any composite key's primary or
	 * secondary condition. Otherwise it returns true, including when there are no composite keys.
	 */
	public boolean isVisbleConditionKey(ConditionKey cKey) {
		boolean result = true;
		Iterator compositeConditionKeysItr = compositeConditionKeys.iterator();
		CompositeConditionKey ccKey;
		while(compositeConditionKeysItr.hasNext()) {
			ccKey = (CompositeConditionKey)compositeConditionKeysItr.next();
			if ( ccKey.getPrimaryCondition() != null && (cKey.getId() == ccKey.getPrimaryCondition().getConditionKeyId())) 
				return false;
			if ((ccKey.getSecondryCondition() != null) && cKey.getId() == ccKey.getSecondryCondition().getConditionKeyId()) 
				return false;
		}
		return result;
	}
	
	/**
	 * Looks only at condition keys of composite type. It resolves their primary and secondary key
	 * ids, with -1 meaning none, and compares the referenced keys by name, not by id. The result
	 * is false on any match.
	 */
	public boolean isPassiveConditionKey(ConditionKey cKey) {
		boolean result = true;
		int primaryCKeyId=-1, secondaryCKeyId=-1;
		Iterator conditionKeysItr = conditionKeys.iterator();
		ConditionKey ccKey;
		while(conditionKeysItr.hasNext()) {
			ccKey = (ConditionKey)conditionKeysItr.next();
			if (ccKey.getType().equals(ConditionKey.COMPOSITE_VALUE)) {
				primaryCKeyId = ccKey.getPrimaryConditionKeyId();
				if (primaryCKeyId !=-1) {
					ConditionKey primaryCkey = getConditionKey(primaryCKeyId);
					if (primaryCkey != null && primaryCkey.getName().equals(cKey.getName()) ) 
						return false;
				}
				secondaryCKeyId = ccKey.getSecondryConditionKeyId();
				if (secondaryCKeyId !=-1) {
					ConditionKey secondaryCKey = getConditionKey(secondaryCKeyId);
					if (secondaryCKey != null &&  secondaryCKey.getName().equals(cKey.getName()) )
						return false;
				}
			}
		}
		return result;
	}
	
}
