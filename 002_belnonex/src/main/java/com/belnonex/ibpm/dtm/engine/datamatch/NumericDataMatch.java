/*
 * Compares a numeric input with a condition made of an operator and a number, such as ">=5", after
 * scaling the condition's number by a multiplier. isMatch trims both values and accepts any input
 * when the condition is blank. It then picks the operator with getNumericOperator, falling back to
 * "<=", parses both sides as doubles and applies the comparison. A non-blank manipulator sets the
 * multiplier, which stays on the instance and so also scales later calls that pass no manipulator.
 */
package com.belnonex.ibpm.dtm.engine.datamatch;

import com.belnonex.iflow.model.util.ModelException;

public class NumericDataMatch extends DataMatch
{
    /**
     * Used when the condition holds no operator, so a bare "100" means input <= 100.
     */
    public static final String DEFAULT_OPERATOR = "<=";
    private double multiplier = 1.0;

    public NumericDataMatch ()
    {
        super ( "NUMBER" );
    }

    protected double getMultiplier()
    {
        return multiplier;
    }

    protected void setMultiplier( double multiplier )
    {
        this.multiplier = multiplier;
    }

    public boolean isMatch ( String inputValue, String conditionValue, String manipulator ) throws Exception
    {
        debug
        (
            "NumericDataMatch:isMatch(): InputValue: " + inputValue +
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

        if ( ! dataType.equals( "NUMBER" ) )
        {
            ModelException me = new ModelException ( 23615 );
            throw me;
        }

        try
        {
            // Only a non-blank manipulator replaces the multiplier. The new value
            // stays in the field for later calls on this instance.
            if ( manipulator != null && manipulator.trim ().length () > 0 )
            {
                multiplier = new Double ( manipulator ).doubleValue ();
            }
        }
        catch ( Exception ex )
        {
            ModelException me = new ModelException ( 23616 );
            me.setParam ( 0, manipulator );
            throw me;
        }

        String operator = getNumericOperator ( conditionValue );

        // Prefixing the default operator lets the substring step below strip it the same way as an
        // operator that was written.
        if ( operator == null )
        {
            operator = DEFAULT_OPERATOR;
            conditionValue = operator + conditionValue;
        }

        // Keeps only the text after the first occurrence of the operator, dropping anything before
        // it. So ">= 5" becomes " 5", which Double parsing accepts because it ignores surrounding
        // blanks.
        conditionValue = conditionValue.substring ( conditionValue.indexOf ( operator ) + operator.length () );

        try
        {
            double conditionInputIntValue = new Double ( inputValue ).doubleValue ();
            double conditionValueIntValue = new Double ( conditionValue ).doubleValue ();

            // Example: input "10", condition ">4" and manipulator "2" give 10 > 8, a match. The
            // "=" and "!=" branches compare the doubles exactly.
            if ( operator.equals ( "<" ) == true )
            {
                if ( conditionInputIntValue < ( conditionValueIntValue * multiplier ) )
                {
                    isMatch = true;
                }
            }
            else if ( operator.equals ( "<=" ) == true )
            {
                if ( conditionInputIntValue <= ( conditionValueIntValue * multiplier ) )
                {
                    isMatch = true;
                }
            }
            else if ( operator.equals ( ">" ) == true )
            {
                if ( conditionInputIntValue > ( conditionValueIntValue * multiplier ) )
                {
                    isMatch = true;
                }
            }
            else if ( operator.equals ( ">=" ) == true )
            {
                if ( conditionInputIntValue >= ( conditionValueIntValue * multiplier ) )
                {
                    isMatch = true;
                }
            }
            else if ( operator.equals ( "!=" ) == true )
            {
                if ( conditionInputIntValue != ( conditionValueIntValue * multiplier ) )
                {
                    isMatch = true;
                }
            }
            else if ( operator.equals ( "=" ) == true )
            {
                if ( conditionInputIntValue == ( conditionValueIntValue * multiplier ) )
                {
                    isMatch = true;
                }
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            ModelException me = new ModelException ( 23616 );
            me.setParam ( 0, manipulator );
            throw me;
        }

        debug
        (
            "NumericDataMatch:isMatch() return: " + isMatch
        );

        return isMatch;
    }

    /**
     * Returns the first operator found anywhere in the condition, or null if there is none.
     * Two-character operators are tested before "<", ">" and "=", so "<=3" yields "<=" rather than
     * "<", and "!=3" yields "!=" rather than "=".
     */
    public static String getNumericOperator( String conditionValue )
    {
        String operator = null;

        if ( conditionValue.indexOf ( "<=" ) != -1 )
        {
            operator = "<=";
        }
        else if ( conditionValue.indexOf ( "<" ) != -1 )
        {
            operator = "<";
        }
        else if ( conditionValue.indexOf ( ">=" ) != -1 )
        {
            operator = ">=";
        }
        else if ( conditionValue.indexOf ( ">" ) != -1 )
        {
            operator = ">";
        }
        else if ( conditionValue.indexOf ( "!=" ) != -1 )
        {
            operator = "!=";
        }
        else if ( conditionValue.indexOf ( "=" ) != -1 )
        {
            operator = "=";
        }

        return operator;
    }

}
