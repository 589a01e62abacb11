package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provides all SQL access to the ProcessDataSetDefinition table.
 */
public class DbProcessDataSetDefinition {
	
	public DebugLog dLog = new DebugLog("DBProcessDataSetDefinition");

	// Database access objects
    private StatementHandler _stmtHandler ;
    
    // elements of the data set definition last read or created
    private DataSetDefinitionElementStruct [] elements;
    
    // DELETE all Process Definition Interface objects for a process def id.
    private static final String SQL_DELETE = 
    	"DELETE FROM ProcessDataSetDefinition" 			+
    	" WHERE processDefinitionId = ?"; 

    // CREATE the process data set definitions in the database
    private static final String SQL_CREATE = 
        "INSERT INTO ProcessDataSetDefinition"			+
		" (name, id, type, processDefinitionId,"		+
		" attributes, cubeNames, aggregates)"		+
		" VALUES (?, ?, ?, ?, ?, ?, ?)";
    
    // DELETE all Process Definition Interface objects for a process def id.
    private static final String SQL_DELETE_FOR_PD = 
        "DELETE FROM ProcessDataSetDefinition"     +
        " WHERE processDefinitionId = ?"; 

    // GET all set definition elements for current process definition.
    private static final String SQL_GET = 
        "SELECT "                       +
        " name, id, type,"+
        " attributes, cubeNames, aggregates"        +
        " FROM ProcessDataSetDefinition"        +
        " WHERE processDefinitionId = ?"; 
    
    // UPDATE schema in the database
    private static final String SQL_UPDATE = 
    	"UPDATE ProcessDataSetDefinition"		+
    	" SET type = ?, attributes = ?, cubeNames = ?"
    	+", aggregates = ?"
    	+" WHERE processDefinitionId = ? AND"	+ 
    	" name = ?"; 

    // GET udaName from interface id
    private static final String SQL_GET_UDANAME = 
    	"SELECT name"					+
    	" FROM ProcessDataSetDefinition"	+
    	" WHERE processDefinitionId = ?"	+
    	" AND id = ?";       

    // GET uda id from uda name
    private static final String SQL_GET_UDAID = 
    	"SELECT id"					+
    	" FROM ProcessDataSetDefinition" 	+ 
    	" WHERE processDefinitionId = ?"	+
    	" AND name = ?";   
       
    /**
     * Every method here sets a statement on this handler, binds its parameters and closes it in a
     * finally block, so no statement is left open for the next call.
     */
    public DbProcessDataSetDefinition (StatementHandler stmtHandler){
    	_stmtHandler = stmtHandler;
    }

    /**
     * Delete all uda's for a process definition. The uda's
     * in the table are only uda's which were created in the
     * set definition.
     * @param processDefId The process definition which uda's should be deleted
     * @throws SQLException
     */    
    public void delete(long processDefId) throws SQLException 
	{
	    dLog.prn(2,"delete()");
	    _stmtHandler.setStatement(SQL_DELETE);
	    
        try {
		    // delete all 
	    	_stmtHandler.setLong    (1, processDefId);

		    _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();        		    
        }

	}

    /**
     * Get the uda's from a process definition.
     * 
     * @param processDefId The process definition id.
     * 
     * @return data set definition struct
     * 
     * @throws SQLException
     */
	public DataSetDefinitionStruct get(long processDefId) 							
	throws SQLException
    {
		dLog.prn(2,"get("+processDefId+")");
		
		DataSetDefinitionStruct dataSetDef	= new DataSetDefinitionStruct();
		ResultSet				rs			= null;
		Vector dataList						= new Vector();
		
		_stmtHandler.setStatement(SQL_GET);
		
		try {
		    _stmtHandler.setLong   (1, processDefId);
		    			
		    rs = _stmtHandler.executeQuery();
		    
			// loop over the result set
			while(rs.next()) {
			   
			    // create a new element for the data list
			    DataSetDefinitionElementStruct dsde = new DataSetDefinitionElementStruct();
			    
			    dsde.name	= rs.getString("name");
			    dsde.id		= rs.getString("id");
			    dsde.type	= rs.getInt("type"); 
			    			    			   
			    // default value as text, depending on the element type
			    String anyValue = null;
				int		x;
				long	z;
				float	y;
				// The value is only a default for the type, not a stored value. For example, type
				// 1 gives "", 0 gives "false", 2 and 4 give "0", and 3 gives "0.0". Any other type
				// code leaves value null.
				switch (dsde.type) {
				
					case 1:	anyValue = "";						break;
					case 0:	anyValue = String.valueOf(false);	break;
					case 2:		x = 0;			anyValue = String.valueOf(x);		break;
					case 4:	z = 0;			anyValue = String.valueOf(z);		break;
					case 3:	y = (float) 0;	anyValue = String.valueOf(y);		break;
				}
				dsde.value	= anyValue;
			    
			    // The raw attributes value is kept on the element so that create() and update()
			    // write it back unchanged; all the flags below come from this one value.
			    long attribs  = rs.getLong("attributes"); 
			    dsde.attribute = attribs;
			    
			    // Dimension is tested before measure, so an element flagged as both is read as a
			    // dimension only. Only dimensions read aggregates, and only dimensions and
			    // measures read cubeNames.
			    if (DataAttributes.isDimension(attribs)) {			    	
			    	dsde.isDimension	= true ;
			    	dsde.cubeNames	= rs.getString("cubeNames");
			    	// wasNull() refers to the column read just before it, so it must directly
			    	// follow that getString(). A SQL NULL becomes an empty string here, so callers
			    	// never get null for these fields.
			    	if (rs.wasNull())
			    		dsde.cubeNames="";
			    	dsde.aggregates	= rs.getString("aggregates");
			    	if (rs.wasNull())
			    		dsde.aggregates="";			    	
			    } else if (DataAttributes.isMeasure( attribs)) {
			    	dsde.isMeasure	= true ;
			    	dsde.cubeNames	= rs.getString("cubeNames");
			    	if (rs.wasNull())
			    		dsde.cubeNames="";
			    }
			    
			    // These flags do not depend on the dimension/measure choice and can be set
			    // together.
			    if (DataAttributes.isWorkListUDA(attribs)) {
			    	dsde.isWorkItemUDA	= true ;
			    } 
			    
			    if (DataAttributes.isReadOnly(attribs)) {
			    	dsde.isReadOnly	= true ;
			    }
			    if (DataAttributes.isUdaTrackable(attribs)) {
			    	dsde.isUdaTracking	= true ;
			    }			   			    
			    dataList.addElement(dsde);
			}	
        } finally {
		    // The result set is closed before the statement, and both run even if reading a row
		    // throws.
		    DbUtilities.callCloseOnResource(rs); 
            _stmtHandler.closeStatement();        		    
        }
		
		// Convert Vector object to Array
		elements = new DataSetDefinitionElementStruct[dataList.size()];
		// Elements are copied in the order the rows came back, and the array also replaces the
		// elements field. A process definition with no rows yields an empty array, not null.
		int j = 0;
        for(Enumeration e = dataList.elements(); e.hasMoreElements(); j++)
            elements[j] = (DataSetDefinitionElementStruct)e.nextElement();
		
		dataSetDef.definitionId	= processDefId;		  
		dataSetDef.elements		= elements;	
		return dataSetDef;
    }	
    
    /**
     * Get the uda's name by using the uda's id.
     *
     * @param processInstanceId
     * @param udaId
     * @return uda name (String).
     * @throws SQLException
     * @throws DbOperationFailed
     */
    public String getUdaName(long processInstanceId, String udaId) 							
    		throws SQLException, DbOperationFailed
    {
		// The first argument is bound to processDefinitionId in the query.
		dLog.prn(2,"getUdaName(processinstanceId = "+processInstanceId+","+udaId+")");
    	
		String udaName = null;
		
		_stmtHandler.setStatement(SQL_GET_UDANAME);
		
		try {
		    _stmtHandler.setLong   (1, processInstanceId);
		    _stmtHandler.setString (2, udaId);    			
		    ResultSet rs = _stmtHandler.executeQuery();
		    
			// If several rows match, the last one read wins. With no match the result is null.
			while(rs.next()) {
				udaName = rs.getString(1);
			}/*end while*/
			rs.close();
	    } finally {
	        _stmtHandler.closeStatement();        		    
	    }
		
		return udaName;
    }	/*end getUdaName*/
    
    /**
     * Get uda's id by using the uda's name.
     * 
     * @param processInstanceId
     * @param udaName
     * 
     * @return uda id (String)
     * 
     * @throws SQLException
     * @throws DbOperationFailed
     */
    public String getUdaId(long processInstanceId, String udaName) 							
    		throws SQLException, DbOperationFailed
    {
		// The first argument is bound to processDefinitionId in the query.
		dLog.prn(2,"getUdaId(processinstanceId = "+processInstanceId+","+udaName+")");
	    	    	
		String udaId = null;
		
		_stmtHandler.setStatement(SQL_GET_UDAID);
		
		try {
		    _stmtHandler.setLong   (1, processInstanceId);
		    _stmtHandler.setString (2, udaName); 
		    ResultSet rs = _stmtHandler.executeQuery();
		    
			// If several rows match, the last one read wins. With no match the result is null.
			while(rs.next()) {
				udaId = rs.getString(1);
			}
			rs.close();
	    } finally {
	        _stmtHandler.closeStatement();        		    
	    }
		
		// return null when there isn't uda name int database
		return udaId;    	
    }
    
	/**
	 * Delete all process data set definition elements for a process definition.
	 * @param processDefId The process definition which uda's should be deleted
	 */
	public void deleteForProcessDefinition(long processDefId) 
	    throws SQLException {
		// This runs the same DELETE text as delete(), removing every row for the id.
		dLog.prn(2,"deleteForProcessDefinition("+processDefId+")");

		_stmtHandler.setStatement(SQL_DELETE_FOR_PD);
		
	    try {
	        _stmtHandler.setLong      (1, processDefId);
	    	_stmtHandler.executeUpdate();
	    }
	    finally {
	        _stmtHandler.closeStatement();        		    
	    }
	}

	/**
	 * Method create
	 * @param dataSetDef
	 * @throws SQLException
	 */	 
	public void create(DataSetDefinitionStruct dataSetDef) throws SQLException 
	{
		dLog.prn(2,"create("+dataSetDef+")");

		// The caller's array replaces the elements field. A null array throws
		// NullPointerException; an empty one returns before any statement is set.
		elements	= dataSetDef.elements;
		
		// number of elements in the data set definition
		int numOfElements = elements.length;
		
		// store elements from data set definition into the database
		if (numOfElements <=0) return ;
		
		// One insert statement is reused for every element. executeBatchSQL(false) runs once per
		// element and clearBatchSQL(false) once after the loop.
		_stmtHandler.setStatement(SQL_CREATE);
		Vector dseVect = new Vector();			
		try {
			for(int i=0; i<numOfElements; ++i) {
			    //  retrieve element object
			    DataSetDefinitionElementStruct dataSetElement = elements[i];
	
	    	    // set the element name parameter for the create statement			    			    
		    	_stmtHandler.setString (1, dataSetElement.name);
			    // set the element id parameter for the create statement
		    	_stmtHandler.setString (2, dataSetElement.id);
			    // set the element type parameter
		    	_stmtHandler.setLong   (3, dataSetElement.type);
			    // get the process definition id	    	
		    	_stmtHandler.setLong   (4, dataSetDef.definitionId);
		    	
		    	// Columns 6 and 7 are reset to NULL for every element before the conditional binds
		    	// below. Without this, cubeNames or aggregates bound for the previous element
		    	// would be inserted for this one.
		    	_stmtHandler.setNull(6, java.sql.Types.VARCHAR);
		    	_stmtHandler.setNull(7, java.sql.Types.VARCHAR);
		    	
				// cubeNames is written for dimensions and measures, and aggregates for dimensions
				// only. A null field stays SQL NULL. This matches what get() reads back.
				if (dataSetElement.isDimension ||dataSetElement.isMeasure) {
					if (dataSetElement.cubeNames != null)
		    			_stmtHandler.setString (6, dataSetElement.cubeNames);	
					if (dataSetElement.isDimension) {
						if (dataSetElement.aggregates != null)
							_stmtHandler.setString (7, dataSetElement.aggregates );
				  }
				}				
				 
				// Parameter 5 is the attributes column; binding order does not matter, only
				// position does.
				_stmtHandler.setLong   (5, dataSetElement.attribute);				    
			    
			    if (dataSetElement.isWorkItemUDA) {
			    	dseVect.add(dataSetElement);
			    }
					    
			    // execute store of the element or store it in the batch
			    _stmtHandler.executeBatchSQL(false);
			}
			// clear batch statement
			_stmtHandler.clearBatchSQL(false);
	    }
		finally {
			_stmtHandler.closeStatement();      		    
		}
		
		DataSetDefinitionElementStruct[] dseArray = new DataSetDefinitionElementStruct[dseVect.size()];
		dseVect.toArray(dseArray);		
	}


	/**
	 * Method update.
	 * @param dataSetDef
	 * @throws SQLException
	 */
	public void update(DataSetDefinitionStruct dataSetDef) throws SQLException 
	{
		// Rows are matched by process definition id and element name, and name and id are never
		// changed. An element whose name has no row updates nothing, because no update count is
		// checked here.
		dLog.prn(2,"update(dataSetDef)");

		// A null elements array throws; an empty one returns before the handler is touched.
		if(dataSetDef.elements.length <=0) return ;
		Vector dseVect = new Vector();			
		_stmtHandler.setStatement(SQL_UPDATE);
        try {	
    		for(int i=0; i<dataSetDef.elements.length; ++i) {
	
    			DataSetDefinitionElementStruct dataSetElement = dataSetDef.elements[i];
	    	
	    	    // set the type
			    _stmtHandler.setLong(1, dataSetElement.type);
			    
			    // Columns 3 and 4 are reset to NULL for every element, so values bound for the
			    // previous element never carry over.
			    _stmtHandler.setNull(3, java.sql.Types.VARCHAR);
			    _stmtHandler.setNull(4, java.sql.Types.VARCHAR);
				if (dataSetElement.isDimension || dataSetElement.isMeasure) {
					if (dataSetElement.cubeNames != null) 
						_stmtHandler.setString (3, dataSetElement.cubeNames);
					if (dataSetElement.isDimension) {
						if (dataSetElement.aggregates != null)
							_stmtHandler.setString (4, dataSetElement.aggregates);	
				  }
				}				
				 
				// Parameter 2 is the attributes column.
				_stmtHandler.setLong   (2, dataSetElement.attribute);			    		    
	    	    // set the data set def id parameter for the update statement			    			    
			    _stmtHandler.setLong(5, dataSetDef.definitionId);
	    	    // set the element name parameter for the update statement
			    _stmtHandler.setString(6, dataSetElement.name);
	    	    			    			    
			    if (dataSetElement.isWorkItemUDA) {
			    	dseVect.add(dataSetElement);			    	
			    }
		
			    // execute update of the element or store it in the batch
			    _stmtHandler.executeBatchSQL(false);
    		}
		    // clear batch statement
		    _stmtHandler.clearBatchSQL(false);
        }
        finally {
            _stmtHandler.closeStatement();        		    
        }		
		
		DataSetDefinitionElementStruct[] dseArray = new DataSetDefinitionElementStruct[dseVect.size()];
		dseVect.toArray(dseArray);			
	}
	
}
