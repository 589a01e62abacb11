package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/** This class contains the information necessary to copy a table's contents */
public class ContentCopy {

	/** The table from which the contents will be copied */
	private String sourceTableName = null;
	
	/** The table to which the contents will be copied */
	private String targetTableName = null;
	
	/** A list of criterion to verify before copying a certain entry */
	private List criteriaList = null;
	
	/** 
	 * The key (dictionary) represents the column from the source table and the 
	 * value represents the column in the target table to which the column 
	 * relates to. 
	 */
	private Dictionary columnMapping = null;
	
	/** For logging */
	private DebugLog dLog = new DebugLog ("ContentCopy");

	/**
	 * Instantiates a new ContentCopy object, representing the table names 
	 * passed in.
	 * @param sourceTableName The table from which the contents will be copied.
	 * @param targetTableName The table to which the contents will be copied.
	 */
	public ContentCopy (String sourceTableName, String targetTableName) {
		this.sourceTableName = sourceTableName;
		this.targetTableName = targetTableName;
		// Hashtable rejects null keys and values and keeps no insertion order. The mapping
		// therefore carries no column order.
		criteriaList = new ArrayList ();
		columnMapping = new Hashtable ();
		dLog.prn (2, "ContentCopy(): Inside Constructor");
		}

	/**
	 * When the column mapping has to be done manually, this is the method to 
	 * be used for it.
	 * @param sourceTableColumn The column in the source table.
	 * @param targetTableColumn The column in the target table.
	 * @throws Exception If an invalid parameter is passed in.
	 */
	public void addColumnPair (String sourceTableColumn, String targetTableColumn)
		throws Exception {
		dLog.prn (2, "addColumnPair(): Started");
		// Null and empty names are rejected here with a message naming the parameter, before
		// Hashtable would fail on a null.
		if (sourceTableColumn == null || sourceTableColumn.length() == 0) {
			throw new Exception ("Invalid input data for parameter sourceTableColumn");
			}
		if (targetTableColumn == null || targetTableColumn.length() == 0) {
			throw new Exception ("Invalid input data for parameter targetTableColumn");
			}
		// Adding the same source column again replaces its earlier target. Distinct source columns
		// may still map to the same target.
		columnMapping.put (sourceTableColumn, targetTableColumn);
		dLog.prn (2, "addColumnPair(): Completed");
		}

	/**
	 * Adds a criteria that has to be fulfilled before a certain row in the 
	 * source table will be copied.
	 * @param criterion The criteria to be used.
	 */
	public void addCopyCondition (CriteriaStruct criterion) {
		dLog.prn (2, "addCopyCondition(): Started");
		// No null check is made. A null criterion is stored and returned as a null element by
		// getConditions.
		criteriaList.add (criterion);
		dLog.prn (2, "addCopyCondition(): Completed");
		}
	
	/**
	 * As any number of criteria can exist for copying certain entries, this 
	 * method retrieves all criteria necessary to perform at each row of the 
	 * table.
	 * @return The conditions necessary for copying rows.
	 */
	public CriteriaStruct [] getConditions () {
		// A new array is built on each call, in the order the conditions were added. With no
		// conditions it has length zero.
		return (CriteriaStruct []) criteriaList.toArray 
			(new CriteriaStruct [criteriaList.size()]);
		}

	/**
	 * Returns the name of the table from which the data is copied.
	 * @return The name of the source table.
	 */
	public String getSourceTableName () {
		return sourceTableName;
		}
	
	/**
	 * Returns the name of the table to which the contents are copied.
	 * @return The name of the target table.
	 */
	public String getTargetTableName () {
		return targetTableName;
		}

	/**
	 * Returns the dictionary with the key-value pairs of table-columns. The 
	 * key (dictionary) represents the column from the source table and the 
	 * value represents the column in the target table to which the column 
	 * relates to. 
	 * @return The dictionary with the key-value pairs.
	 */
	public Dictionary getColumnMappings () {
		// The returned Dictionary is the internal one, so changes made through it alter this
		// object's mapping.
		return columnMapping;
		}
}
