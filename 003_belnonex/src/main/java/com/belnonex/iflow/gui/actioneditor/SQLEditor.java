package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to hold the action editor for sql query action
 */
public class SQLEditor extends BaseSQLEditor {

    /**
     * Takes the text between the first "select" and the first "from" and splits it on commas,
     * trimming each piece. Both keywords are matched case-insensitively as whole words. Example: "select a, b from
     * t" gives [a, b]. A column expression that itself contains a comma is split into two entries.
     */
    @Override
    public List<String> getColumns(String queryString) {
        List<String> expectedColumns = new ArrayList<String>();

        int selectIndex = indexOfKeyword(queryString, "select");
        int fromIndex = indexOfKeyword(queryString, "from");

        String columns = queryString.substring(selectIndex + "select".length(), fromIndex);
        Log.println(1, "In GetColumns - Columns are: " + columns);

        StringTokenizer st = new StringTokenizer(columns, ",");
        while (st.hasMoreElements()) {
            String column = st.nextToken().trim();
            Log.println(1, "ColumnNames:" + column);
            expectedColumns.add(column);
        }
        return expectedColumns;
    }

    private static int indexOfKeyword(String text, String keyword) {
        Matcher matcher = Pattern.compile("\\b" + keyword + "\\b", Pattern.CASE_INSENSITIVE).matcher(text);
        return matcher.find() ? matcher.start() : -1;
    }

    @Override
    public List<String> getParameter(String queryString) {

        List<String> expectedParams = new ArrayList<String>();

        // Spaces around a comparison are removed first, so a column and its '?' share one token.
        StringTokenizer queryTokens = new StringTokenizer(queryString.replaceAll("\\s*(<>|!=|<=|>=|=|<|>)\\s*", "$1"));

        while (queryTokens.hasMoreElements()) {
            String column = queryTokens.nextToken().trim();

            if (column.indexOf('?') != -1) {
                String param = column.substring(0, column.indexOf('?'));
                Log.println(1, "In GetParameters:" + param);
                expectedParams.add(param);
            }
        }
        return expectedParams;
    }

    /** @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getTypeForActionArguments() */
    @Override
    protected String getTypeForActionArguments() {
        return "";
    }

    /** @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getDefaultNamePrefix() */
    @Override
    protected String getDefaultNamePrefix() {
        return msgCat.getMsg("sqlaction.select.name");
    }

    /** @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getInitialQueryStatement() */
    @Override
    protected String getInitialQueryStatement() {
        // Default query that fits both parsers. getColumns yields column1 and column2, and
        // getParameter yields "column3=" and "column4=".
        return "select column1,column2 from table_name where column3=? and column4=?";
    }

    /** @see com.belnonex.iflow.gui.actioneditor.BaseSQLEditor#getDialogTitle() */
    @Override
    protected String getDialogTitle() {
        return msgCat.getMsg("Set UDA from SQL");
    }

    @Override
    protected String getStatementTabName() {
        return msgCat.getMsg("Enter SQL Query");
    }

    @Override
    protected String getStatementTextAreaName() {
        return msgCat.getMsg("Enter SQL Query:");
    }

    @Override
    protected String getTypeStatementForErrorDialog() {
        return msgCat.getMsg("Sql Query");
    }

    @Override
    protected boolean isOutputTableEnabled() {
        return true;
    }
}
