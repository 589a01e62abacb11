/*
 * Immutable switches a Searcher reads when it builds its pattern: case-sensitive matching,
 * whole-word matching with word boundaries at both ends, and '*' and '?' taken as wildcards
 * instead of literal characters.
 */
package com.zallador.fresno.base.util.result;

import java.io.Serializable;

/**
 * How a search expression is matched.
 */
public class SearchSettings implements Serializable {
    private boolean _matchCase;
    private boolean _matchWholeWord;
    private boolean _useWildcards;

    public SearchSettings(boolean matchCase, boolean matchWholeWord, boolean useWildcards) {
        _matchCase = matchCase;
        _matchWholeWord = matchWholeWord;
        _useWildcards = useWildcards;
    }

    public boolean getMatchCase() {
        return _matchCase;
    }

    public boolean getMatchWholeWord() {
        return _matchWholeWord;
    }

    public boolean getUseWildcards() {
        return _useWildcards;
    }
}
