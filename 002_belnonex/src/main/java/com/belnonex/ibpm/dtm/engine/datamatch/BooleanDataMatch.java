/*
 * Decides whether an input value matches a condition for BOOLEAN data. The condition is a
 * comma-separated list of accepted values, and the trimmed input matches if it equals any trimmed
 * entry, ignoring case. A blank condition matches any input, and the manipulator is only logged.
 */
package com.belnonex.ibpm.dtm.engine.datamatch;

import com.belnonex.iflow.model.util.ModelException;

import java.util.StringTokenizer;

public class BooleanDataMatch extends DataMatch
{
    public BooleanDataMatch()
    {
        super ( "BOOLEAN" );
    }

    public boolean isMatch ( String inputValue, String conditionValue, String manipulator ) throws Exception
    {
        debug
        (
            "BooleanDataMatch:isMatch(): InputValue: " + inputValue +
            ", ConditionValue: " + conditionValue +
            ", DataType: " + dataType +
            ", manipulator: " + manipulator
        );

        boolean isMatch = false;
        inputValue = inputValue.trim ();
        conditionValue = conditionValue.trim ();

        if ( conditionValue.length () == 0 )
        {
            return true;
        }

        if ( ! dataType.equals( "BOOLEAN" ) )
        {
            ModelException me = new ModelException ( 23617 );
            throw me;
        }

        StringTokenizer st = new StringTokenizer ( conditionValue, "," );

        while ( st.hasMoreTokens () == true )
        {
            // For example, input " True " against condition "yes, true" fails on "yes", matches on
            // "true" and ends the loop.
            isMatch = inputValue.equalsIgnoreCase ( st.nextToken ().trim () );
            if ( isMatch )
            {
                break;
            }
        }

        debug
        (
            "BooleanDataMatch:isMatch() return: " + isMatch
        );

        return isMatch;
    }
}
