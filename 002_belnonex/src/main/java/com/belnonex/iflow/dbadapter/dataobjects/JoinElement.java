package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A JoinElement is used to represent elements involved in a join operation.
 * To realize this a JoinElement interface provides a method to add the objects of such a join.
 * Furthermore you can define more than one column joins to these elements.
 * <b>To avoid misuses you should use only column joins defined through the JoinElement instance behind
 *    the dbObjectNames list (these are twice listed in the object). If you want an object to be used again
 *    simply redefine it on your target object.</b>
 * 
 * Example:
 * <JoinHelper>
 *     <DbObjectNames>A (A1)</DbObjectNames>
 *     <ColumnJoin>
 *         <DbObjectName>A1</DbObjectName>
 *         <Column>Col1</Column>
 *         <SqlOperator>=</SqlOperator>
 *         <DbObjectName>B</DbObjectName>
 *         <Column>Col2</Column>
 *     </ColumnJoin>
 *     <ColumnJoin>
 *         <DbObjectName>A1</DbObjectName>
 *         <Column>Col2</Column>
 *         <SqlOperator>=</SqlOperator>
 *         <DbObjectName>C</DbObjectName>
 *         <Column>Col3</Column>
 *     </ColumnJoin>
 *     <ColumnJoin>
 *         <DbObjectName>A1</DbObjectName>
 *         <Column>Col3</Column>
 *         <SqlOperator>=</SqlOperator>
 *         <DbObjectName>D</DbObjectName>
 *         <Column>Col4</Column>
 *     </ColumnJoin>
 * </JoinHelper>
 * 
 * => to be translated to
 * 
 * A ON A.Col1 = B.Col2 AND A.Col2 = C.Col3 AND A.Col3 = D.Col4
 */
public class JoinElement
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * List of the join conditions (CriteriaStruct objects).
	 * Example of a join condition:
	 * <pre>
	 * my...addCondition("m", "COLNAME", "=", "m2", "SECOND_COLNAME");
	 * </pre>
	 * The resulting condition will be
	 * <pre>
	 * m.COLNAME = m2.SECOND_COLNAME
	 * </pre>
	 */
	private List criteria = null;

	/**
	 * Pair class to hold name and alias of DB object.
	 *
	 */
	private class NameAliasPair implements Serializable
	{
		private DebugLog dLog = new DebugLog("NameAliasPair");
		private static final long serialVersionUID = 1L;

		private String objectName = null;
		private String alias = null;

		public NameAliasPair(String objectName, String alias)
		{
			this.objectName = objectName;
			this.alias = alias;
		}

		public String getObjectName()
		{
			return objectName;
		}

		public String getAlias()
		{
			return this.alias;
		}

		/**
		 * Returns the alias when there is one, otherwise the plain name. E.g. ("DBPROC", "p")
		 * gives "p".
		 */
		public String getNameForQuery()
		{
			String ret = null;

			if (this.alias == null)
				ret = objectName;
			else
				ret = this.alias;

			return ret;
		}

		/**
		 * Returns name and alias separated by a space, e.g. ("DBPROC", "p") gives "DBPROC p".
		 * Without an alias it returns just "DBPROC".
		 */
		public String getQueryString()
		{
			String ret = null;

			if (this.alias == null)
				ret = objectName;
			else
				ret = new StringBuffer().append(objectName).append(" ").append(alias).toString();

			return ret;			
		}
	}

	/**
	 * List holding names and aliases of all DB objects to create join from.
	 */
	private List dbObjectNames = new ArrayList();

	/**
	 * Constructor for a join element starting with one DB object without an alias.
	 * 
	 * @param firstDbObjectName First database object name.
	 */
	public JoinElement(String firstDbObjectName)
	{
		this(firstDbObjectName, null);
	}

	/**
	 * Default constructor.
	 */
	public JoinElement()
	{
		// No DB object is added here, so getDbObjectName(0) throws until addDbObjectName has been
		// called.
		this.criteria = new ArrayList();
	}

	/**
	 * Looks for an entry in dbObjectNames list and returns the position.
	 * For an entry in dbObjectNames list alias and dbObjectName have to match
	 * or dbObjectName has to match and the pair has to be a pair with no alias.
	 * @param dbObjectName
	 * @param alias
	 * @return -1 if there is no saved entry that matches, position otherwise
	 */
	private int getPosOfEntry(String dbObjectName, String alias)
	{
		// Scans in insertion order, and the first matching pair wins.
		for (int i = 0; i < dbObjectNames.size(); i++)
		{
			NameAliasPair pair = (NameAliasPair)dbObjectNames.get(i);
			String storedDbObjectName = pair.getObjectName();
			String storedAlias = pair.getAlias();

			// A stored alias equal to the requested one matches regardless of names, ignoring
			// case. A null requested alias never matches a stored alias, because
			// equalsIgnoreCase(null) is false.
			boolean aliasMatches = (storedAlias != null) && (storedAlias.equalsIgnoreCase(alias));
			boolean nameMatches = (storedDbObjectName.equalsIgnoreCase(dbObjectName));
			// A name alone only matches when neither the request nor the stored pair has an alias.
			// So "A" with alias "a1" and plain "A" are separate entries.
			boolean noAlias = (alias == null) && (pair.getAlias() == null);

			if (aliasMatches || (nameMatches && noAlias))
				return i;
		}
		return -1;
	}

	/**
	 * Constructor for a join element starting with one DB object.
	 * 
	 * @param dbObjectName Database object name.
	 * @param alias Alias of the database object, may be null.
	 */
	public JoinElement(String dbObjectName, String alias)
	{
		this.dbObjectNames.add(new NameAliasPair(dbObjectName, alias));
		this.criteria = new ArrayList();
	}

	/**
	 * Returns the number of DB objects.
	 * 
	 * @return Number of DB objects.
	 */
	public int getNumberOfDbObjects()
	{
		return this.dbObjectNames.size();
	}

	/**
	 * Adds a DB object without an alias.
	 * @param dbObjectName
	 * @return index of dbObjectname in list
	 */
	public int addDbObjectName(String dbObjectName)
	{
		return addDbObjectName(dbObjectName, null);
	}

	/**
	 * Adds a DB object.
	 * If there is an entry saved with the same alias (not expecting null here) the
	 * index in the list dbObjectNames will be returned.
	 * If the alias is null here the dbObjectName must not be known in the list.
	 * @param dbObjectName
	 * @param alias - maybe null, to be set for DB table name
	 * @return index of the entry in the list
	 */
	public int addDbObjectName(String dbObjectName, String alias)
	{
		// Adding an entry that already exists returns its index instead of storing a duplicate.
		int posInStoredData = getPosOfEntry(dbObjectName, alias);
		if (posInStoredData > -1)
			return posInStoredData;
		else
		{
			this.dbObjectNames.add(new NameAliasPair(dbObjectName, alias));
			// New entries go at the end and nothing is ever removed, so indexes already returned
			// stay valid.
			return this.dbObjectNames.size()-1;
		}
	}

	/**
	 * Returns the query string (name followed by alias, if any) of the database object
	 * at the postion pos in the list of object names added to the helper.
	 * 
	 * @param pos Position in the list of the database objects.
	 * @return Query string of the database object of a certain list position.
	 */
	public String getDbObjectQueryString(int pos)
	{
		// pos must be an index returned by addDbObjectName, or otherwise below
		// getNumberOfDbObjects().
		return ((NameAliasPair)this.dbObjectNames.get(pos)).getQueryString();
	}

	/**
	 * Returns the database object name for the postion pos in the list of object names added to the helper.
	 * 
	 * @param pos Position in the list of the database objects.
	 * @return Database object name of a certain list position.
	 */
	public String getDbObjectName(int pos)
	{
		return ((NameAliasPair)this.dbObjectNames.get(pos)).getObjectName();
	}

	/**
	 * Adds a join condition to the set of conditions.
	 * 
	 * @param firstDbObjectName Name or alias of the first DB object, may be null.
	 * @param firstDbObjectColumnName First DB object's column
	 * @param sqlOperator Operator for condition.
	 * @param secondDbObjectName Name or alias of the second DB object.
	 * @param secondDbObjectColumnName Second DB object's column.
	 */
	public void addCondition(
			String firstDbObjectName, String firstDbObjectColumnName,
			String sqlOperator,
			String secondDbObjectName, String secondDbObjectColumnName)
	{
		// With a null first object the first column stays unqualified: (null, "ID", "=", "p",
		// "PID") gives ID = p.PID. With "q" as the first object it gives q.ID = p.PID.
		if (firstDbObjectName != null)
		{
			// Names are joined exactly as given. Nothing checks that they were added through
			// addDbObjectName.
			this.criteria.add(new CriteriaStruct(
					new StringBuffer().append(firstDbObjectName).append(".").append(firstDbObjectColumnName).toString(),
					sqlOperator,
					new StringBuffer().append(secondDbObjectName).append(".").append(secondDbObjectColumnName).toString())
			);
		}
		else
		{
			this.criteria.add(new CriteriaStruct(
					firstDbObjectColumnName,
					sqlOperator,
					new StringBuffer().append(secondDbObjectName).append(".").append(secondDbObjectColumnName).toString())
			);
		}
	}

	/**
	 * Returns the condition of the stated position of the condition list in the helper. 
	 * 
	 * @param pos Position in the list.
	 * @return Condition object.
	 */
	public CriteriaStruct getCondition(int pos)
	{
		return (CriteriaStruct)this.criteria.get(pos);
	}

	/**
	 * Returns the number of defined join conditions.
	 * 
	 * @return Number of join conditions.
	 */
	public int getNumberOfConditions()
	{
		return this.criteria.size();
	}
}
