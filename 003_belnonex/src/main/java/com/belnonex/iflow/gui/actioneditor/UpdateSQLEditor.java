/*
 * Supplies the update-specific labels and settings for the shared SQL editor, and parses
 * statements into column lists by plain substring and comma splitting. getColumns reads the list
 * between select and from. getParameter collects every column bound to a ? in the set clause and
 * then in the optional where clause.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An editor for SQL update statements.
 */
public class UpdateSQLEditor  extends BaseSQLEditor {
   
    public List<String> getColumns(String input) {
       
        List<String> output = new ArrayList<String>();
        // Keywords are matched case-sensitively in lower case; if select or from is absent,
        // indexOf gives -1 and substring throws.
        String subString = input.substring(input.indexOf("select") + "select".length(), input.indexOf("from"));
        Log.println(2, "In GetColumns - Columns are: "+ subString);
        StringTokenizer stringTokenizer = new StringTokenizer(subString,",");
        while(stringTokenizer.hasMoreElements()){
            String columnName = stringTokenizer.nextToken().trim();
            Log.println(2, "ColumnNames:"+columnName);
            output.add(columnName);
        }
        return output;
    }
    
    
    public List<String> getParameter(String input) {
        
        List<String> output =  new ArrayList<String>();
        // Parse the parameter for Setclause; without a where clause it runs to the end
        int whereIndex = input.indexOf("where");
        String subString = input.substring(input.indexOf("set") + "set".length(), whereIndex == -1 ? input.length() : whereIndex);
        Log.println(2, "In GetParameters - Parameters are: "+ subString);
        StringTokenizer stringTokenizer = new StringTokenizer(subString,",");
        while(stringTokenizer.hasMoreElements()){
            String columnName = stringTokenizer.nextToken().trim();

            // Assignments without a ? are skipped, and the kept name includes its operator, so
            // column1=? yields column1=.
            if (columnName.indexOf('?') != -1) {
                String columnName1 = columnName.substring(0,columnName.indexOf('?'));
                Log.println(2, "ColumnNames:"+columnName);
                output.add(columnName1);
            }
        }
            
            
        // Parse the parameter for where clause
        String subString1 = (whereIndex == -1 ? "" : input.substring(whereIndex + 5)).replaceAll("\\s*(<>|!=|<=|>=|=|<|>)\\s*", "$1");
        Log.println(2, "In GetParameters - Parameters are: "+ subString1);
        StringTokenizer stringTokenizer1 = new StringTokenizer(subString1," ");
        while(stringTokenizer1.hasMoreElements()){
            String columnName = stringTokenizer1.nextToken().trim();
            if (columnName.indexOf('?') != -1) {
                // Spaces around a comparison were removed above, so the column and its '?' share
                // one token.
                String columnName1 = columnName.substring(0,columnName.indexOf('?'));
                Log.println(2, "ColumnNames:"+columnName);
                output.add(columnName1);
            }
        }
        // For the initial statement the result is [column1=, column3=], with set-clause names
        // before where-clause names.
        return output;
    }

    protected String getTypeForActionArguments() {
        return "update";
    }

    protected String getDefaultNamePrefix() {
        return msgCat.getMsg("sqlaction.update.name");
    }

    protected String getInitialQueryStatement() {
        return "update table_name set column1=? where column3=?";
    }
   
    protected String getDialogTitle() {
        return msgCat.getMsg("Update SQL from UDA");
    }
    
    protected String getStatementTabName() {
        return msgCat.getMsg("Enter Update Statement");
    }

    protected String getStatementTextAreaName() {
        return msgCat.getMsg("Enter Update Statement:");
    }
   
    protected String getTypeStatementForErrorDialog() {
        return msgCat.getMsg("Update Statement");
    }

    /**
     * The base editor shows no output table for update statements.
     */
    protected boolean isOutputTableEnabled() {
        return false;
    }

}
