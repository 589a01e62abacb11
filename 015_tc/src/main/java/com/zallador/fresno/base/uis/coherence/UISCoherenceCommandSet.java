package com.zallador.fresno.base.uis.coherence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Coherence commands in the order they are to be applied.
 */
public class UISCoherenceCommandSet implements Serializable {
    private List _commands = new ArrayList();

    public void addCommand(UISCoherenceCommand command) {
        _commands.add(command);
    }

    /** Hands every command, in order, to <code>dispatcher</code>. */
    public void executeCommands(UISCoherenceDispatcher dispatcher) {
        Object[] commands = _commands.toArray();
        for (int i = 0; i < commands.length; i++) {
            ((UISCoherenceCommand) commands[i]).doit(dispatcher);
        }
    }

    public boolean isEmpty() {
        return _commands.isEmpty();
    }

    public void reset() {
        _commands.clear();
    }
}
