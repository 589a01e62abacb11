package com.zallador.fresno.base.uis.coherence;

import com.zallador.fresno.base.uis.UISPresentationData;

/**
 * Tells a client that an element was changed.
 */
public class UISUpdateCommand extends UISCoherenceCommand {
    private UISPresentationData _data;

    public UISUpdateCommand(UISPresentationData data) {
        _data = data;
    }

    /** The element as it is now. */
    public UISPresentationData getPresentationData() {
        return _data;
    }

    public void doit(UISCoherenceDispatcher dispatcher) {
        dispatcher.update(this);
    }
}
