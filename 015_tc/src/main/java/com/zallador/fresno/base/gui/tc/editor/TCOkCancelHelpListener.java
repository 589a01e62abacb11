/*
 * Declares four dialog button callbacks, each taking the triggering AWTEvent, and a string
 * constant holding each callback's method name.
 */
package com.zallador.fresno.base.gui.tc.editor;

import java.awt.AWTEvent;

public interface TCOkCancelHelpListener {
    public final static String HELP_METHOD   = "actionOnHelp";
    public final static String OK_METHOD     = "actionOnOk";
    public final static String CANCEL_METHOD = "actionOnCancel";
    public final static String APPLY_METHOD  = "actionOnApply";


    public void actionOnHelp( AWTEvent event );
    public void actionOnOk( AWTEvent event );
    public void actionOnCancel( AWTEvent event );
    public void actionOnApply( AWTEvent event );
}
