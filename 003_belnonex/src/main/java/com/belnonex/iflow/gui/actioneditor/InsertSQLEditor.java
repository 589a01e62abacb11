package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * InsertSQLEditor is the SQL Action Editor for the Insert operation.
 * It extends BaseSQLEditor and hence all the UI related methods are inherited from
 * the parent class. It only overrides the necessary methods for customization.
 */
public class InsertSQLEditor extends BaseSQLEditor {

    // Private Constants
    /** Constant to handle parsing related activities */
    private static final String INTO = "into";

    /**
     * Default constructor
     */
    public InsertSQLEditor() {
        super();
    }

    /**
     * Method to get the parameters while building the parameter table
     * 
     * @param query
     * @return List of columns.
     */
    @Override
    public List<String> getParameter(String query) {
        // Expects lowercase "into" and "values", with "into" first. Otherwise substring throws.
        // Only the first parenthesised list between them is used. For "insert into t(a, b)
        // values(?,?)", the fields are "a, b" and the result is [a, b].
        List<String> parameters = new ArrayList<String>();

        int start = query.indexOf(INTO);
        int end = query.indexOf("values");

        // The text between the keywords, for example " t(a, b) ".
        String paramString = query.substring(start + INTO.length(), end);
        Log.println(2, "In GetParameters - Parameters are: " + paramString); //$NON-NLS-1$

        int bracketStart = paramString.indexOf('(');
        int bracketEnd = paramString.indexOf(')');

        String fields = paramString.substring(bracketStart + 1, bracketEnd);
        Log.println(2, "In GetParameters - Substring are: " + paramString); //$NON-NLS-1$

        StringTokenizer st = new StringTokenizer(fields, ","); //$NON-NLS-1$
        while (st.hasMoreElements()) {
            String parameterName = st.nextToken().trim();
            Log.println(2, "ColumnNames:" + parameterName); //$NON-NLS-1$
            parameters.add(parameterName);
        }
        return parameters;
    }

    /**
     * Method to get the columns while building the parameter table
     * 
     * @param query
     * @return List of columns
     */
    @Override
    public List<String> getColumns(String query) {
        List<String> columns = new ArrayList<String>();

        // Uses the same lowercase keyword precondition as getParameter.
        int start = query.indexOf(INTO);
        int end = query.indexOf("values");

        String strColumns = query.substring(start + INTO.length(), end);
        Log.println(2, "In GetColumns - Columns are: " + strColumns); //$NON-NLS-1$

        // Splits the whole table-and-columns text on commas. For " t(a, b) ", the tokens are "t(a"
        // and "b)".
        StringTokenizer st = new StringTokenizer(strColumns, ","); //$NON-NLS-1$

        while (st.hasMoreElements()) {
            String columnName = st.nextToken().trim();
            // Dropping everything up to '(' also drops the table name from the first token, so
            // "t(a" becomes "a".
            if (columnName.indexOf('(') != -1)
                columnName = columnName.substring(columnName.indexOf('(') + 1);
            if (columnName.indexOf(')') != -1)
                columnName = columnName.substring(0, columnName.indexOf(')'));
            Log.println(2, "ColumnNames:" + columnName); //$NON-NLS-1$
            columns.add(columnName);
        }

        return columns;
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getTypeForActionArguments()
     */
    @Override
    protected String getTypeForActionArguments() {
        return "insert";
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getDefaultNamePrefix()
     */
    @Override
    protected String getDefaultNamePrefix() {
        return msgCat.getMsg("sqlaction.insert.name"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getInitialQueryStatement()
     */
    @Override
    protected String getInitialQueryStatement() {
        // The template uses the lowercase "into" and "values" that the parsing methods search for.
        return "insert into table_name(column1,column2) values(?,?)"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getDialogTitle()
     */
    @Override
    protected String getDialogTitle() {
        return msgCat.getMsg("Insert using SQL from UDA"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getStatementTabName()
     */
    @Override
    protected String getStatementTabName() {
        return msgCat.getMsg("Enter Insert Statement"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getStatementTextAreaName()
     */
    @Override
    protected String getStatementTextAreaName() {
        return msgCat.getMsg("Enter Insert Statement:"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getTypeStatementForErrorDialog()
     */
    @Override
    protected String getTypeStatementForErrorDialog() {
        return msgCat.getMsg("Insert Statement"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#isOutputTableEnabled()
     */
    @Override
    protected boolean isOutputTableEnabled() {
        return false;
    }
}
