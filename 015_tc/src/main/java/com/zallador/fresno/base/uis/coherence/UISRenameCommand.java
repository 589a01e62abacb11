package com.zallador.fresno.base.uis.coherence;

import com.zallador.fresno.base.uis.UISPresentationData;

/**
 * Tells a client that an element was renamed.
 */
public class UISRenameCommand extends UISCoherenceCommand {
    private UISPresentationData _data;

    public UISRenameCommand(UISPresentationData data) {
        _data = data;
    }

    /** The element as it is now. */
    public UISPresentationData getPresentationData() {
        return _data;
    }

    public void doit(UISCoherenceDispatcher dispatcher) {
        dispatcher.rename(this);
    }
}
