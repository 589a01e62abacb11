/*
 * Builds filter expressions as binary trees: and() and or() each return a new node holding this
 * filter, the argument and the link operator, leaving both operands untouched. flatten then walks
 * the AND links and collects the remaining nodes into a Vector, so an AND chain becomes a list of
 * separate conditions.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Filter;

import java.util.Vector;

public class FilterImpl implements Filter {
    private final static int AND = 1;
    private final static int OR = 2;

    private int _field;
    private int _operator;
    private String _value;
    private Filter _operand1;
    private Filter _operand2;
    private int _linkOp;

    private FilterImpl(Filter operand1, int linkOp, Filter operand2){
        Log.println(2, "FilterImpl(Filter operand1, int linkOp, Filter operand2): Inside Constructor");

        _operand1 = operand1;
        _operand2 = operand2;
        _linkOp = linkOp;
    }

    /**
     * Return filter field enumeration value
     */
    public int getField() {
        return _field;
    }

    public void flatten(Vector filters){

        Log.println(2, "FilterImpl.flatten(): Started");

        // AND nodes recurse into both operands, left first; every other node, OR or an unlinked
        // one with link op 0, is added whole. For example, (a and b) and (c or d) flattens to [a,
        // b, (c or d)]. Operands must be FilterImpl instances or the cast fails.
        if (_linkOp == AND) {
            ((FilterImpl)_operand1).flatten (filters);
            ((FilterImpl)_operand2).flatten (filters);
        }
        else
            filters.addElement (this);

        Log.println(2, "FilterImpl.flatten(): Completed");
    }

    public synchronized Filter or(Filter filter) {
        return new FilterImpl(this, OR, filter);
    }

    public String getValue() {
        return _value;
    }

    public String toString() {
        return new String("field=" + _field + ", " + "operator=" + _operator + ", " + "value=" + _value);
    }

    public synchronized Filter and(Filter filter) {
        return new FilterImpl(this, AND, filter);
    }
}
