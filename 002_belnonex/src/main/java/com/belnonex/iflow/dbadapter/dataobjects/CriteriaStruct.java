package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A helper struct used for filtering by search functions.<br>
 * This struct is used to create SQL-<code>where</code>-clauses.
 */
public class CriteriaStruct implements Serializable {

	private static final long serialVersionUID = 1L;
                 
    /** Used to store parameters for search operations. */
    private List clauses = new ArrayList();
    
	/**
	 * Creates a <code>CriteriaStruct</code> for filtering with one key.
     * The parameters are combined to an SQL-<code>where</code>-clause as follows:<br>
	 * <tt><B>where</B> <i>columnName sqlOperator value</i></tt>
	 * @param columnName a string naming a database relation (column).
	 * @param sqlOperator an SQL-operator.
	 * @param value one or more values to be compared in the respective relation.
     */
    public CriteriaStruct(String columnName, String sqlOperator, String value) {
        // A clause built without a data type keeps dataType at -1.
        clauses.add(new SQLClause(columnName,sqlOperator,value));
    }
    
	/**
	 * Creates a <code>CriteriaStruct</code> for filtering with one key.
     * The parameters are combined to an SQL-<code>where</code>-clause as follows:<br>
	 * <tt><B>where</B> <i>columnName sqlOperator value</i></tt>
	 * @param columnName a string naming a database relation (column).
	 * @param sqlOperator an SQL-operator.
	 * @param value one or more values to be compared in the respective relation.
	 * @param dataType the data type of the value.
     */
    public CriteriaStruct(String columnName, String sqlOperator, String value, int dataType) {
        clauses.add(new SQLClause(columnName,sqlOperator,value,dataType));
    }
    
    /**
     * @return Returns the number of clauses set.
     */
    public int getSize(){
    	return clauses.size();
    }
    
    /**
     * Returns the column name that is set for the specified position.
     * @param pos int is the position of an entry in the clause list.
     * @return Returns the column name for the position that has been specified by pos.
     * @throws IndexOutOfBoundsException
     */
    public String getColumnName(int pos){
    	// pos is a zero-based index into the clause list. Every positional getter and setter here
    	// throws IndexOutOfBoundsException when it is out of range.
    	return ((SQLClause)clauses.get(pos)).getColumnName();
    }
    
	public String getSQLOperator(int pos){
    	return ((SQLClause)clauses.get(pos)).getSqlOperator();
    }
	
	public String getValue(int pos){
    	return ((SQLClause)clauses.get(pos)).getValue();
    }
    
    public int getDataType(int pos)
    {
    	return ((SQLClause)clauses.get(pos)).getDataType();
    }
    	    
	/**
	 * Adds the parameters to <code>CriteriaStruct</code> for filtering with one key.
     * The parameters are combined to an SQL-<code>where</code>-clause as follows:<br>
	 * <tt><B>where</B> <i>columnName sqlOperator value</i></tt>
	 * @param columnName a string naming a database relation (column).
	 * @param sqlOperator an SQL-operator.
	 * @param value one or more values to be compared in the respective relation.
	 * @throws ServerOperationFailed 
     */
    public void addOrClause(String columnName, String sqlOperator, String value)
    	throws ServerOperationFailed {
		// Appends one more clause in the same way as the three-argument constructor, with dataType
		// left at -1. The body shown here never throws ServerOperationFailed. How the stored
		// clauses are joined is decided by the code that reads them.
		clauses.add(new SQLClause(columnName,sqlOperator,value));
    }

    /**
     * @return String 
     */
    public String toString() {
    	// Gives one line per clause, in list order. It returns an empty string if there are no
    	// clauses.
    	StringBuffer sbuf = new StringBuffer();
    	for (int i = 0;i<clauses.size();i++){
    		sbuf.append(((SQLClause)clauses.get(i)).toString());
    	}
        return sbuf.toString();
    }
    
    /**
     * Two structs are equal only if they have the same number of clauses and equal clauses at each
     * position. The same clauses in a different order are not equal.
     */
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof CriteriaStruct) {
            CriteriaStruct filter = (CriteriaStruct) obj;
            if(filter.getSize() != getSize()) {
                return false;
            }
            for(int i = 0; i < getSize(); i++) {
                if(!((SQLClause)clauses.get(i)).equals(filter.clauses.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public void setColumnName(int pos, String columnName){
    	// Changes the stored clause in place, so the change shows through every getter for that
    	// position.
    	SQLClause clause = (SQLClause)clauses.get(pos);
    	clause.setColumnName(columnName);
    }
    
    public void setSQLOperator(int pos, String sqlOperator){
    	SQLClause clause = (SQLClause)clauses.get(pos);
    	clause.setSQLOperator(sqlOperator);
    }
    
	public void setValue(int pos, String value){
		SQLClause clause = (SQLClause)clauses.get(pos);
    	clause.setValue(value);
	}

    /**
     * Nested class; this class stores parameters for search operations.
     * This class acts as a struct with some extra support methods, like
     * {@link #toString} etc.
     */
    private class SQLClause implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private String columnName;
        private String sqlOperator;
        private String value;
        /**
         * -1 marks a clause whose data type was never given.
         */
        private int dataType=-1;
        
        /**
         * This is the C'tor, which creates the class and sets all fields to the
         * supplied values.
         * @param columnName name of the column in the database, that is searched for.
         * @param sqlOperator operator that is used for the search.
         * @param value value that is compared against to form the search
         */
        public SQLClause(String columnName, String sqlOperator, String value) {
            this.columnName = columnName;
            this.sqlOperator = sqlOperator;
            this.value = value;
        }
        
        /**
         * This is the C'tor, which creates the class and sets all fields to the
         * supplied values.
         * @param columnName name of the column in the database, that is searched for.
         * @param sqlOperator operator that is used for the search.
         * @param value value that is compared against to form the search
         * @param dataType the data type of the value
         */
        public SQLClause(String columnName, String sqlOperator, String value, int dataType) {
            this.columnName = columnName;
            this.sqlOperator = sqlOperator;
            this.value = value;
            this.dataType = dataType;
            
        }
        
        /**
         * This is sets the dataType value 
         * @param dataType the data type of the value
         */
        public void setDataType(int dataType) {
        	this.dataType = dataType;
        }
        
        /**
         * This is gets the dataType value 
         */
        public int getDataType(){
        	return this.dataType;
        }

        public String getColumnName() {
    		return columnName;
    	}
        public String getSqlOperator() {
    		return sqlOperator;
    	}
        public String getValue() {
    		return value;
    	}
        public void setColumnName(String columnName){
        	this.columnName = columnName;
        }
        public void setSQLOperator(String sqlOperator){
        	this.sqlOperator = sqlOperator;
        }
        public void setValue(String value){
        	this.value = value;
        }
        
        /**
         * This method provides a simple way to convert an object of this class
         * into a String.
         * @return string representation of this object.
         */
        public String toString() {
            String str = new StringBuffer().append("columnName = ").append(
                this.columnName).append(", sqlOperator = ").append(this.sqlOperator).
                append(", value = ").append(this.value).append("\n").toString();
            return str;
        }
        
        /**
         * Compares columnName, sqlOperator and value only, so clauses that differ only in dataType
         * are equal. These three fields must be non-null on this clause, or a NullPointerException
         * is thrown.
         */
        public boolean equals(Object obj) {
            if(obj != null && obj instanceof SQLClause) {
                SQLClause clause = (SQLClause) obj;
                if(this.columnName.equals(clause.getColumnName()) && this.sqlOperator.equals(clause.getSqlOperator()) && this.value.equals(clause.getValue()))
                    return true;
                else return false;
            }
            return false;
        }
    }
}
