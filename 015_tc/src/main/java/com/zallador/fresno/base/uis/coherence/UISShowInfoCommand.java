package com.zallador.fresno.base.uis.coherence;

import com.zallador.fresno.base.util.result.ResultContainer;

/**
 * Tells a client to show a message or results to the user.
 */
public class UISShowInfoCommand extends UISCoherenceCommand {
    private String _message;
    private ResultContainer _results;

    public UISShowInfoCommand(String message, ResultContainer results) {
        _message = message;
        _results = results;
    }

    public String getMessage() {
        return _message;
    }

    /** The results to list, or null when there is only a message. */
    public ResultContainer getResults() {
        return _results;
    }

    public void doit(UISCoherenceDispatcher dispatcher) {
        dispatcher.showInfo(this);
    }
}
