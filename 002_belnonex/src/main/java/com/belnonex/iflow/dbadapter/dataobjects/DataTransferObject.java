package com.belnonex.iflow.dbadapter.dataobjects;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This is a sample helper class to assist in BLOB data transfer between different database servers.
 */
final public class DataTransferObject
{
	/**
	 * Name of the table in database.
	 */
	private String 				tableName 			= "";
	
	/**
	 * This will hold an array of LOB Column details. This will have multiple rows, and each row will have multiple columns.
	 */
	private ArrayList 			lobRows				= new ArrayList();
	
	/**
	 * LOB Column details for one row of the BLOB rows.
	 */
	private ArrayList			lobColumns			= new ArrayList();
	
	/**
	 * Primary keys - For each LOB column and each row, this will have multiple rows and each row will have multiple columns.
	 */
	private ArrayList 			primaryKeyRows		= new ArrayList();
	
	/**
	 * Primary key details for one of the rows of the versions.
	 */
	private ArrayList 			primaryKeyColumns	= new ArrayList();

	
	/**
	 * Constructor for creating Data Transfer object.
	 * Associate this data transfer object with a particular table.
	 * 
	 * @param inTableName the name of the table containing BLOB and file data.
	 */	
	public DataTransferObject(String inTableName)
	{
		tableName = inTableName;
	}
	
	
	/**
	 * This method will store column details together with key column information in a row of BLOBs.
	 * The column details will also need a key column information to uniquely identify the row to be updated.
	 * 
	 * @param inColumnName 		the key column name. e.g., BLOBID
	 * @param inColumnDataType 	the data type of the column.
	 * @param inColumnValue 	the column value of a key column that is used to uniquely identify the row. 
	 * 							For instance, if we are storing a row of BLOB, then BLOBID column can be one of the 
	 * 							columns whose value can help us uniquely identify the row.
	 */
	public void setColumnDetails(String inColumnName, int inColumnDataType, String inColumnValue)
	{
		// Each key column becomes an "=" criterion. It joins the pending row, and stays out of the
		// row count and all lookups until addRow is called.
		primaryKeyColumns.add(new com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct(inColumnName, "=", inColumnValue, inColumnDataType));
	}
	
	
	/**
	 * This method will store details about Large Object columns in a version of BLOBs.
	 * For each version, this method can be called more than once to store details for more than one BLOB objects.
	 * 
	 * @param inLOBColumnName 		The column name containing a BLOB 
	 * @param inLOBColumnDataType 	Data Type of a BLOB column
	 * @param inLOBColumnValue 		BLOB data of the current version of the row.
	 */
	public void setLOBDetails(String inLOBColumnName, int inLOBColumnDataType, byte[] inLOBColumnValue)
	{
		// The LOB joins the pending row. The byte array is kept by reference, so later changes the
		// caller makes to it show up here.
		lobColumns.add(new LOBColumnDetails(inLOBColumnName, inLOBColumnDataType, inLOBColumnValue));
	}
	

	/**
	 * This method will associate the row to be transferred under a table.
	 * 
	 * @param inTableName Name of the table
	 */
	public void setTableName(String inTableName)
	{
		this.tableName = inTableName;
	}


	/**
	 * This method will return a table name in which the row of objects is stored.
	 * 
	 * @return	Name of the table containing objects.
	 */
	public String getTableName()
	{
		return this.tableName;
	}

	
	/**
	 * This method will add a row to the ArrayList of rows.	
	 */
	public void addRow()
	{
		// Commits the pending key and LOB lists as one row. primaryKeyRows and lobRows always grow
		// together here, so index i in both lists refers to the same row. Calling this with
		// nothing pending still adds a row, with empty lists.
		this.primaryKeyRows.add(this.primaryKeyColumns);
		this.lobRows.add(this.lobColumns);
		
		// The pending lists are replaced, not cleared. The committed rows hold these same list
		// objects, so clear() would also empty the row just added.
		this.primaryKeyColumns	= new ArrayList();
		this.lobColumns 		= new ArrayList();
	}


	/**
	 * This method will fetch the object of CriteriaStruct for a particular row and column position.
	 * 
	 * @param inRowNbr 	row number for which a column value needs to be fetched
	 * @param inColumnNbr 	column number for a particular row.
	 * 
	 * @return object of CriteriaStruct 
	 */
	public com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct getPrimaryKey(int inRowNbr, int inColumnNbr) throws Exception 
	{
		ArrayList primaryKeyDetail	= null;		
		com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct hashKey = null;
		
		// Nothing is caught. A row or column index out of range ends in IndexOutOfBoundsException
		// from ArrayList.get, thrown to the caller.
		try
		{
			primaryKeyDetail	= (ArrayList)this.primaryKeyRows.get(inRowNbr);
			hashKey = (com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct)primaryKeyDetail.get(inColumnNbr);
			primaryKeyDetail	= null;
		}
		finally
		{
			primaryKeyDetail	= null;
		}
		
		return hashKey;
	}
	
	
	/**
	 * This method will fetch a column name at inColumnNbr position for a particular row at inRowNbr.
	 * 
	 * @param inRowNbr row number for which the column name needs to be fetched
	 * @param inColumnNbr	column number being accessed.
	 * 
	 * @return	column name
	 */
	public String getLOBColumnName(int inRowNbr, int inColumnNbr) throws Exception
	{
		ArrayList lobRowDetail 		= null;
		String returnValue 			= "";
		
		try
		{
			lobRowDetail		= (ArrayList)this.lobRows.get(inRowNbr);
			returnValue 		= ((LOBColumnDetails)lobRowDetail.get(inColumnNbr)).getColumnName();
			lobRowDetail		= null;	
		}
		finally
		{
			lobRowDetail		= null;	
		}

		return returnValue;
	}
	
	
	/**
	 * This method will fetch the column value at inColumnNbr position for a row at inRowNbr position.
	 *  
	 * @param inRowNbr	row number being accessed.
	 * @param inColumnNbr column number within a row.
	 * 
	 *  @return	version value at inColumnNbr position. 				
	 */
	public byte[] getLOBColumnValue(int inRowNbr, int inColumnNbr) throws Exception 
	{
		ArrayList lobRowDetail 			= null;
		byte [] returnValue 			= null;
		try
		{
			lobRowDetail		= (ArrayList)this.lobRows.get(inRowNbr);
			returnValue 		= ((LOBColumnDetails)lobRowDetail.get(inColumnNbr)).getColumnValue();
			lobRowDetail		= null;
		}
		finally
		{
			lobRowDetail		= null;
		}
		
		return returnValue;
	}

	
	/**
	 * This method will return the data type of a column at position, inColumnNbr, within a row.
	 * 
	 * @param inRowNbr row number being accessed
	 * @param inColumnNbr column number within a row.
	 * 
	 * @return data type of the column
	 */
	public int getLOBColumnType(int inRowNbr, int inColumnNbr) throws Exception
	{
		ArrayList lobRowDetail = null;
		int returnValue = 0;
		
		try
		{
			lobRowDetail		= (ArrayList)this.lobRows.get(inRowNbr);
			returnValue 		= ((LOBColumnDetails)lobRowDetail.get(inColumnNbr)).getColumnDataType();
			lobRowDetail		= null;
		}
		finally
		{
			lobRowDetail		= null;
		}

		return returnValue;
	}

	
	/**
	 * This method will return the number of rows (versions of one object)
	 * 
	 * @return the number of rows (versions).
	 */	
	public int getRowCount()
	{
		int returnValue = 0;
		// Only committed rows are counted. Details set since the last addRow are not.
		returnValue = this.lobRows.size();
		return returnValue;
	}
	
	
	/**
	 * This method will return the number of LOB columns in the first added row. 
	 * Each row is expected to have the same number of LOB columns.
	 * 
	 * @return	count of LOB columns.
	 */
	public int getLOBCount()
	{
		int returnValue = 0;
		// Only row 0 is read. This throws IndexOutOfBoundsException when no row has been
		// committed.
		returnValue = ((ArrayList)this.lobRows.get(0)).size();
		return returnValue;
	}

	
	/**
	 * This method will return the number of primary key columns in the first added row. 
	 * Each row is expected to have the same number of primary key columns.
	 * 
	 * @return	count of Primary key columns.
	 */
	public int getCriteriaCount()
	{
		int returnValue = 0;
		// Only row 0 is read. This throws IndexOutOfBoundsException when no row has been
		// committed.
		returnValue = ((ArrayList)this.primaryKeyRows.get(0)).size();
		return returnValue;
	}


	/**
	 * This method will return byte object of the last LOB column of the last added row.
	 * 
	 * @return	byte equivalent of the last Blob column of the last row.
	 */
	public byte[] getLOBColumnValue() throws Exception 
	{
		ArrayList lobRowDetail 			= null;
		byte [] returnValue 			= null;
		try
		{
			// With no committed rows, or an empty last row, the index is -1 and ArrayList.get
			// throws.
			lobRowDetail		= (ArrayList)this.lobRows.get(lobRows.size()-1);
			returnValue 		= ((LOBColumnDetails)lobRowDetail.get(lobRowDetail.size()-1)).getColumnValue();
			lobRowDetail		= null;
		}
		finally
		{
			lobRowDetail		= null;
		}
		
		return returnValue;
	}
	
	
	/**
	 * This method will return the object of an LOB column.
	 * 
	 * @param inKeyColumns Hashtable of primary key Ids.
	 * @param inColumnPos 	position of a column whose LOB object needs to be fetched. 
	 * 						The column has to be the LOB column manipulated in the DAO object.
	 * 						
	 * @return byte object containing the LOB data.
	 * 
	 * @throws Exception propagated as is if an exception is raised while fetching data from data store.
	 */
	public byte[] getLobColumnValue(Hashtable inKeyColumns, int inColumnPos) throws Exception
	{
		String primaryKeyColumnName = "";
		String primaryKeyColumnValue = "";
		String keyColumnValue = "";
		
		int versionNbr = 0;
		boolean blRowFound = false;
		byte [] returnValue = null;
		
		// This will return the number of rows
		int rowCount = this.getRowCount();
		// This will be the number of columns holding the primary key values of all rows.
		int criteriaCount = this.getCriteriaCount();
		
		// A row matches when any one of its key columns is present in inKeyColumns with an equal
		// string value, and the first matching row wins. For example, with rows [BLOBID=5] and
		// [BLOBID=7] and inKeyColumns {BLOBID="7"}, row 1 matches and lobRows[1][inColumnPos] is
		// returned.
		for (int rowNo = 0; rowNo < rowCount; rowNo++)
		{
			for (int colPos = 0; colPos < criteriaCount; colPos++) 
			{
				// For each row, there will be multiple columns and by default one of them will be the primary key column, e.g., BLOBID. 
				// This will check that the column we are retreiving exists as a key in the key column hashtable.
				CriteriaStruct cStruct = (CriteriaStruct)((ArrayList)primaryKeyRows.get(rowNo)).get(colPos);
				primaryKeyColumnName = cStruct.getColumnName(0);
				primaryKeyColumnValue = cStruct.getValue(0);
				if (inKeyColumns.get(primaryKeyColumnName) != null)
				{
					// This will check if the value of the column is the same
					// as what we are searching for.
					keyColumnValue = (String)inKeyColumns.get(primaryKeyColumnName);
					// Values are compared as exact strings, so "07" does not match "7".
					if (keyColumnValue.equals(primaryKeyColumnValue))
					{
						blRowFound = true;
					}
				}
			}
			
			if (blRowFound)
			{
				versionNbr = rowNo;
				break;
			}
		}
		
		// No row matched the key values, so there is no LOB data to return.
		if (!blRowFound)
		{
			return null;
		}
		
		// A bad inColumnPos throws IndexOutOfBoundsException, and it is not caught.
		ArrayList lobRowDetail 			= null;
		try
		{
			lobRowDetail		= (ArrayList)this.lobRows.get(versionNbr);
			returnValue 		= ((LOBColumnDetails)lobRowDetail.get(inColumnPos)).getColumnValue();
		}
		finally
		{
			lobRowDetail		= null;
		}
		
		return returnValue;		
	}
	
	
	/**
	 * This method will fetch a primary key column name at inColumnNbr position for a particular row at inRowNbr.
	 * 
	 * @param inRowNbr row number for which the column name needs to be fetched
	 * @param inColumnNbr	column number being accessed.
	 * 
	 * @return	primary key column name
	 */
	public String getPrimaryKeyColumnName(int inRowNbr, int inColumnNbr) throws Exception
	{
		ArrayList primaryKeyDetail	= null;
		String returnValue 			= "";
		
		try
		{
			// Same lookup as getPrimaryKey. An index out of range throws
			// IndexOutOfBoundsException.
			primaryKeyDetail	= (ArrayList)this.primaryKeyRows.get(inRowNbr);
			returnValue 		= ((CriteriaStruct)primaryKeyDetail.get(inColumnNbr)).getColumnName(0);
			primaryKeyDetail	= null;	
		}
		finally
		{
			primaryKeyDetail	= null;	
		}

		return returnValue;
	}
	
	
	/**
	 * Internal class to hold the name, data type and value of a LOB column.
	 * When we create a row of BLOB or LOB data, we have to be able to record each column value that needs to be persisted.
	 */
	private class LOBColumnDetails
	{
		/**
		 * @param columnName
		 * @param columnDataType
		 * @param columnValue
		 */
		public LOBColumnDetails(java.lang.String columnName, int columnDataType, byte[] columnValue)
		{
			super();
			this.columnName = columnName;
			this.columnDataType = columnDataType;
			this.columnValue = columnValue;
		}

		/**
		 * columnName
		 */
		private java.lang.String columnName 	= "";
		
		/**
		 * columnDataType
		 */
		private int columnDataType;
		
		/**
		 * columnValue
		 */
		private byte[] columnValue 				= new byte[0];
		
		
		/**
		 * @return Returns the columnName.
		 */
		public java.lang.String getColumnName()
		{
			return columnName;
		}
		
		
		/**
		 * @param columnName The columnName to set.
		 */
		public void setColumnName(java.lang.String columnName)
		{
			this.columnName = columnName;
		}
		
		
		/**
		 * @return Returns the columnDataType.
		 */
		public int getColumnDataType()
		{
			return columnDataType;
		}
		
		
		/**
		 * @param columnDataType The columnDataType to set.
		 */
		public void setColumnDataType(int columnDataType)
		{
			this.columnDataType = columnDataType;
		}
		
		
		/**
		 * @return Returns the columnValue.
		 */
		public byte[] getColumnValue()
		{
			return columnValue;
		}
		
		
		/**
		 * @param columnValue The columnValue to set.
		 */
		public void setColumnValue(byte[] columnValue)
		{
			this.columnValue = columnValue;
		}
	}
}
