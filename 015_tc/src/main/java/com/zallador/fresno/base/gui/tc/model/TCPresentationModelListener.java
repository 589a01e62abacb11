package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.event.TCPresentationModelEvent;

import java.util.EventListener;

/**
 * Extending EventListener lets instances sit in standard listener lists such as EventListenerList.
 */
public interface TCPresentationModelListener extends EventListener
{
    /** Invoked when content of the model has changed since the last notification */
    public void dataChanged(TCPresentationModelEvent event);


}
