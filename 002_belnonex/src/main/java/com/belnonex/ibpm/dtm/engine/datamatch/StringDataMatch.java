/*
 * Decides whether an input value matches a condition for STRING data. The condition is a
 * comma-separated list, and the trimmed input matches if it equals any trimmed entry exactly, with
 * case significant. A blank condition matches any input, and the manipulator is only logged.
 */
package com.belnonex.ibpm.dtm.engine.datamatch;

import com.belnonex.iflow.model.util.ModelException;

import java.util.StringTokenizer;

public class StringDataMatch extends DataMatch
{
    public StringDataMatch()
    {
        super ( "STRING" );
    }

    public boolean isMatch ( String inputValue, String conditionValue, String manipulator ) throws Exception
    {
        debug
        (
            "StringDataMatch:isMatch(): InputValue: " + inputValue +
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

        if ( ! dataType.equals ( "STRING" ) )
        {
            ModelException me = new ModelException ( 23618 );
            throw me;
        }

        StringTokenizer st = new StringTokenizer ( conditionValue, "," );

        while ( st.hasMoreTokens () == true )
        {
            // For example, input "Gold" matches condition "Silver, Gold" but not "silver, gold".
            // An entry cannot itself contain a comma.
            isMatch = inputValue.equals ( st.nextToken ().trim () );
            if ( isMatch )
            {
                break;
            }
        }

        debug
        (
            "StringDataMatch:isMatch() return: " + isMatch
        );

        return isMatch;
    }

}
