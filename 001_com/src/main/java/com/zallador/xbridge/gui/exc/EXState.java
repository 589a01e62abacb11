package com.zallador.xbridge.gui.exc;

import com.zallador.fresno.base.gui.tc.TCState;

/**
 * The state of the design tool (project open, modified, active frame...), which enables and
 * disables its actions.
 */
public class EXState extends TCState
{
}
