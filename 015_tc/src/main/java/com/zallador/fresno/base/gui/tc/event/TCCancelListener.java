package com.zallador.fresno.base.gui.tc.event;

import java.awt.AWTEvent;

/**
 * Simple event listener that informs the event receiver that the editor
 * has been cancelled
 */
public interface TCCancelListener {

    /**
     * Inform the event receiver that the editor
     * has been cancelled
     */
    public void doCancel(AWTEvent e);

}
