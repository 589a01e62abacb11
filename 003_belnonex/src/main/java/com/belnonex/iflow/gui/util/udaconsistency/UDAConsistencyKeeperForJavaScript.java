package com.belnonex.iflow.gui.util.udaconsistency;

import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is a utility class for the consistency of UDA between old and new. 
 *
 */
public class UDAConsistencyKeeperForJavaScript {

    /**
     * Text that precedes a UDA reference in script code; the name is the run of ASCII letters,
     * digits and underscores that follows it.
     */
    private static String udaPrefix = ExprBuilderConstants.UDA_PREFIX;
    // Identifier of the UDA searched for. If it is null or empty,
    // only the UDA name is searched in strings.
    private static String udaID = null;

    /**
     * Set the id of UDA.
     * @param udaID
     */
    public static void setUDAID(String udaID) {
        // This field is static and shared by every caller, so the value applies to all later
        // hasUDAsInScript calls until it is set again.
        UDAConsistencyKeeperForJavaScript.udaID = udaID;
    }

    /**
     * Get the DataItemRef which is set in expression
     * @param plan
     * @param set The set to which DataItemRef is added.
     * @param expr to carry out search against UDA names.
     */
    public static void getUDAsInScript(Plan plan, Set set, String expr) {
        // A null or empty script adds nothing to the set.
        if (expr == null || expr.length() == 0) { return ; }
        
        // Both passes add to one set, so a UDA found both in code and in a string is held once.
        getUDAsInScriptForNonString(plan, set, expr);
        getUDAsInScriptForString(plan, set, expr);
    }
    
    /**
     * Get the DataItemRef which is set in string.
     * @param plan
     * @param set The set to which DataItemRef is added.
     * @param expr
     */
    private static void getUDAsInScriptForString(Plan plan, Set set, String expr) {
        Map quotesMap = getQuotesMap(expr);
        Set quotesSet = quotesMap.keySet();
        Iterator iter = quotesSet.iterator();
        while (iter.hasNext()) {
            int startIndex = ((Integer)iter.next()).intValue();
            int endIndex = ((Integer)quotesMap.get(new Integer(startIndex))).intValue();
            
            // Only the whole quoted text, without its quotes, is looked up: for "abc" at 0..4 the
            // key is abc. Text that merely contains a name does not match.
            DataItemRef uda = plan.getDataItemRef(expr.substring(startIndex + 1, endIndex));
            if (uda != null){ set.add(uda); }
        }
    }

    /**
     * Get the DataItemRef except which is set in string.
     * @param plan
     * @param set The set to which DataItemRef is added.
     * @param expr
     */
    private static void getUDAsInScriptForNonString(Plan plan, Set set, String expr) {
        // Prefixes inside comments or quoted strings are skipped here, because strings are handled
        // by the other pass. Both maps are keyed by start index, and a comment and a string cannot
        // start at the same character.
        Map quotesMap = getCommentMap(expr);
        quotesMap.putAll(getQuotesMap(expr));

        int startIndex = getStartIndexOfUDAName(expr, 0, quotesMap);
        while (startIndex != -1) {
            int endIndex = getEndIndexOfUDAName(expr, startIndex);
            // The end index is inclusive, hence the +1. A prefix followed by no name character
            // gives an empty lookup key.
            DataItemRef uda = plan.getDataItemRef(expr.substring(startIndex, endIndex + 1));
            if (uda != null){ set.add(uda); }

            startIndex = getStartIndexOfUDAName(expr, startIndex + 1, quotesMap);
        }
    }

    
    /**
     * Check if uda is set in script. 
     * Search is tried by using the pair of id for udaID and name for 
     * modifying or deleting UDA.
     * @param uda UDA's name.
     * @param expr It carries out search against expr with uda name.
     */
    public static boolean hasUDAsInScript(String uda, String expr) {
        if (expr == null || expr.length() == 0) { return false; }

        // With an ID set, code outside strings must use the ID, while quoted strings may hold
        // either the name or the ID. Without an ID, only a quoted string holding the exact name
        // counts.
        if (udaID != null && udaID.length() != 0) {
            if(hasUDAInScriptForNonString(udaID, expr)
            || hasUDAInScriptForString(uda, expr)
            || hasUDAInScriptForString(udaID, expr)) { return true; }
        } else {
            if (hasUDAInScriptForString(uda, expr)) { return true; }
        }
        return false;
    }

    /**
     * Check if uda is set in string.
     * @param uda
     * @param expr It carries out search against expr with uda name.
     * @return
     */
    private static boolean hasUDAInScriptForString(String uda, String expr) {
        Map quotesMap = getQuotesMap(expr);
        Set quotesSet = quotesMap.keySet();
        Iterator iter = quotesSet.iterator();
        while (iter.hasNext()) {
            int startIndex = ((Integer)iter.next()).intValue();
            int endIndex = ((Integer)quotesMap.get(new Integer(startIndex))).intValue();
            
            String exprUDA = expr.substring(startIndex + 1, endIndex);
            if (exprUDA != null && exprUDA.equals(uda)) { return true; }
        }
        return false;
    }

    /**
     * Check if uda is set in script except in string
     * @param uda
     * @param expr It carries out search against expr with uda name.
     * @return
     */
    private static boolean hasUDAInScriptForNonString(String uda, String expr) {
        Map quotesMap = getCommentMap(expr);
                
        int startIndex = getStartIndexOfUDAName(expr, 0, quotesMap);
        while (startIndex != -1) {
            int endIndex = getEndIndexOfUDAName(expr, startIndex);
            String exprUDA = expr.substring(startIndex, endIndex + 1);
            if (exprUDA != null && exprUDA.equals(uda)) { return true; }           

            startIndex = getStartIndexOfUDAName(expr, startIndex + 1, quotesMap);
        }
        return false;
    }

    /**
     * Return the start position for UDA.
     * @param expr
     * @param fromIndex Start position for searching UDA.
     * @param comments A Map of comments in expr. 
     * @return index for start position
     */
    private static int getStartIndexOfUDAName(String expr, int fromIndex, Map comments) {
        int index = fromIndex;
        boolean notComponent = false;
        int udaIndex;
        do {
            udaIndex = expr.indexOf(udaPrefix, index);
            if (udaIndex == -1) { return udaIndex; }
            
            boolean isInComments = false;
            // A match strictly between a range's start and end is skipped and the search moves on
            // one character. For a comment from 5 to 20, a prefix at 10 is ignored.
            Object[] commentStartArray = comments.keySet().toArray();
            for (int i = 0; i < commentStartArray.length; i++) {
                int commentStart = ((Integer)commentStartArray[i]).intValue();
                int commentEnd = ((Integer)comments.get(new Integer(commentStart))).intValue();
                if (commentStart < udaIndex && udaIndex < commentEnd) {
                    isInComments = true;
                    break;
                }
            }
            if (!isInComments) { notComponent = true; }    

            index = udaIndex + 1; 
        } while (!notComponent);

        // Returns the index of the first name character, not of the prefix, or -1 when no prefix
        // outside the ranges remains.
        return udaIndex + udaPrefix.length();
    }

    /**
     * Get a Map of all the string data
     * @param expr
     * @return strings Map of all the string data
     */
    private static Map getQuotesMap(String expr) {
        // Maps the index of an opening quote to the index of its matching closing quote.
        Map quotes = new Hashtable();

        int startIndex;
        int endIndex;
        boolean notComponent = false;
        for (int i = 0; i < expr.length() && !notComponent; i++) { 
            char activeChar = expr.charAt(i);
            // Single and double quotes both open a string, and the other kind inside it is plain
            // text.
            if (activeChar != '\"' && activeChar != '\'') { continue; }
            char quote = activeChar;

            startIndex = i;
            endIndex = startIndex;
            do {
                endIndex = expr.indexOf(quote, endIndex + 1);
                // An unterminated quote ends the whole scan, so that text and everything after it
                // is not treated as a string.
                if (endIndex == -1) { notComponent = true; continue; }

                // A closing quote preceded by a backslash counts as escaped: in 'a\'b' the string
                // runs from 0 to 5. endIndex is always above startIndex, so endIndex - 1 is in
                // range.
                char countCheckPreviousChar = expr.charAt(endIndex - 1);
                if (countCheckPreviousChar != '\\') { break;  }
            } while (!notComponent);
            if (endIndex != -1) { 
                quotes.put(new Integer(startIndex), new Integer(endIndex)); 
                // The loop increment then moves past the closing quote.
                i = endIndex;
            }
        }
        return quotes;
    }

    /**
     * Get a Map of all the comment data
     * @param expr
     * @return comments Map of all the comment data
     */
    private static Map getCommentMap(String expr) {
        Map comments = new Hashtable();

        int startIndex;
        int endIndex;
        boolean notComponent = false;
        for (int i = 0; i < expr.length() && !notComponent; i++) { 
            char activeChar = expr.charAt(i);
            if (activeChar != '/') { continue; }

            if (i + 1 >= expr.length()) { continue; }

            int nextIndex = i + 1;
            activeChar = expr.charAt(nextIndex);
            if (activeChar != '*') { continue; }

            startIndex = i;
            endIndex = expr.indexOf("*/", nextIndex + 1);
            // An unterminated comment stops the scan and is not recorded.
            if (endIndex == -1) { notComponent = true; continue; }
            
            comments.put(new Integer(startIndex), new Integer(endIndex));
            // With the loop increment, scanning resumes just after the closing slash.
            i = endIndex + 1;
        }
        return comments;
    }

    /**
     * Return the end position for UDA.
     * @param expr
     * @param startIndex Start position of the UDA name.
     * @return index of the last character of the UDA name
     */
    private static int getEndIndexOfUDAName(String expr, int startIndex) {
        int index = startIndex;
        int end = expr.length();
        // A start at the end of the text means an empty name. start - 1 is returned so that
        // substring(start, end + 1) yields an empty string.
        if (index == end) { return index - 1; } 
        
        char activeChar = expr.charAt(index);
        while (isValidUDAChar(activeChar)) {
            index++;
            if (index == end) {
                return index - 1;
            }
            activeChar = expr.charAt(index);
        }
        // Step back from the first non-name character. For name characters at 5..7 followed by +
        // at 8, 7 is returned.
        index--;

        return index;
    }   
    
    /**
     * Check if char is in the range of A..Z a..z 0..9 _.
     */
    private static boolean isValidUDAChar(char activeChar) {        
        // ASCII only: any other character, accented letters included, ends the name.
        if (activeChar != '_' 
        &&(activeChar < 'A' || 'Z' < activeChar) 
        &&(activeChar < 'a' || 'z' < activeChar)
        &&(activeChar < '0' || '9' < activeChar)) {
            return false;
        }
        return true;
    }
    
}
