package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Delete SQL editor.
 */
public class DeleteSQLEditor extends BaseSQLEditor
{
	/**
	 * @param querySt query's string
	 * @returns List of columns from query statement
	 */
	public List<String> getColumns(String querySt)
	{
		List<String> columnNamesList = new ArrayList<String>(); 
		// Takes the text between "into" and "values", matched case-sensitively. For "insert into t
		// (a, b) values (?, ?)" this gives " t (a, b) ", which yields "a" and "b" once the
		// parentheses are stripped. A missing "values" throws StringIndexOutOfBoundsException.
		String columnNamesInSqlStatement = 
			querySt.substring(querySt.indexOf("into") + "into".length() , querySt.indexOf("values"));

		Log.println(2, "In GetColumns - Columns are: " + columnNamesInSqlStatement);

		StringTokenizer stParser = new StringTokenizer(columnNamesInSqlStatement,",");
		while (stParser.hasMoreElements()) {
			String columnName = (stParser.nextToken()).trim();
			if (columnName.indexOf('(')!=-1) columnName = columnName.substring(columnName.indexOf('(')+1);
			if (columnName.indexOf(')')!=-1) columnName = columnName.substring(0,columnName.indexOf(')'));  
			Log.println(2, "ColumnNames:" + columnName);
			columnNamesList.add(columnName);
		}
		return columnNamesList;
	}

	/**
	 * @param querySt query's string
	 * @returns List of parameters from query statement
	 */
	public List<String> getParameter(String querySt)
	{
		//Format of the query : delete from table where column name = ? and column name = ?
		
		List<String> paramList = new ArrayList<String>();
		String parameters = querySt.substring(querySt.indexOf("where") + "where".length());
		Log.println(2, "In GetParameters - Parameters are: " + parameters);
		// Tokens are split on spaces and equals signs.
		StringTokenizer stParser = new StringTokenizer(parameters," =");
		String previousToken = "";
		while (stParser.hasMoreElements()) {
			String param = (stParser.nextToken()).trim();
			if ( param.indexOf('?')!=-1 ) { // If token contains ?
				// The name is the text before '?'. A bare "?", as in "column3=?" or
				// "column3 = ?", takes the preceding token as its name.
				String paramName = param.substring(0, param.indexOf('?')); 
				if (paramName.length() == 0) paramName = previousToken;
				Log.println(2, "ColumnNames:" + param);
				paramList.add(paramName);
			}
			previousToken = param;
		}		
		return paramList;
	}

	protected String getTypeForActionArguments() {
		return "delete";
	}

	protected String getDefaultNamePrefix()
	{
		return msgCat.getMsg(  "sqlaction.delete.name" );
	}

	protected String getInitialQueryStatement()
	{
		return "delete from table_name where column3=? and column4=?";
	}

	protected String getDialogTitle()
	{
		return msgCat.getMsg ("Delete using SQL from UDA");
	}

	protected String getStatementTabName()
	{
		return msgCat.getMsg("Enter Delete Statement");
	}

	protected String getStatementTextAreaName()
	{
		return msgCat.getMsg("Enter Delete Statement:");
	}

	protected String getTypeStatementForErrorDialog()
	{
		return msgCat.getMsg("Delete Statement");
	}

	protected boolean isOutputTableEnabled()
	{
		return false;
	}
}
