/*
 * Collects results in the order they are added and counts errors and warnings by scanning them on
 * each call. Only ValidationResult entries are counted, so plain or referencing results raise the
 * total but never the error or warning count.
 */
package com.zallador.fresno.base.util.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of one check or search, with the count of errors and warnings among them.
 */
public class ResultContainer implements Serializable {
    private List _results = new ArrayList();

    public void addResult(Result result) {
        _results.add(result);
    }

    public Result[] getResults() {
        return (Result[]) _results.toArray(new Result[_results.size()]);
    }

    public int getResultCount() {
        return _results.size();
    }

    public int getErrorCount() {
        return count(ValidationResult.ERROR);
    }

    public int getWarningCount() {
        return count(ValidationResult.WARNING);
    }

    public boolean hasErrors() {
        return getErrorCount() > 0;
    }

    /**
     * Linear scan on every call with nothing cached, so results added later are always reflected
     * in the counts.
     */
    private int count(int type) {
        int n = 0;
        for (int i = 0; i < _results.size(); i++) {
            Object r = _results.get(i);
            if (r instanceof ValidationResult && ((ValidationResult) r).getType() == type) {
                n++;
            }
        }
        return n;
    }
}
