package com.zallador.fresno.base.gui.tc.event;

/**
 * Tells that data of a presentation model changed.
 */
public class TCPresentationModelEvent extends java.util.EventObject {
    public TCPresentationModelEvent(Object source) {
        super(source);
    }
}
