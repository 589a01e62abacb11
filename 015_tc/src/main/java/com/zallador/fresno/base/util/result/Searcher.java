package com.zallador.fresno.base.util.result;

import java.util.regex.Pattern;

/**
 * Matches texts against a search expression and collects a result for each element that matches.
 * With wildcards, '*' stands for any characters and '?' for one.
 */
public class Searcher {
    private Pattern _pattern;
    private ResultContainer _results = new ResultContainer();

    /**
     * @throws SearchExpressionException when the expression is empty
     */
    public Searcher(String expression, SearchSettings settings) throws SearchExpressionException {
        if (expression == null || expression.length() == 0) {
            throw new SearchExpressionException("The search expression is empty");
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);
            if (settings.getUseWildcards() && c == '*') {
                regex.append(".*");
            } else if (settings.getUseWildcards() && c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        if (settings.getMatchWholeWord()) {
            regex.insert(0, "\\b").append("\\b");
        }
        _pattern = Pattern.compile(regex.toString(), settings.getMatchCase() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /** Whether <code>name</code> matches; if so, a result naming it and pointing at <code>key</code> is kept. */
    public boolean compare(String name, Object key) {
        return compare(name, name, key);
    }

    /**
     * Whether <code>text</code> matches; if so, a result naming the element <code>name</code> and
     * pointing at <code>key</code> is kept.
     */
    public boolean compare(String text, String name, Object key) {
        if (text == null || !_pattern.matcher(text).find()) {
            return false;
        }
        _results.addResult(new ReferencingResult(name, key));
        return true;
    }

    /** The results kept so far. */
    public ResultContainer getResults() {
        return _results;
    }
}
