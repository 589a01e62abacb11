/*
 * Receives date and time events, either for a changed value or for an invalid date.
 */
package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.event.TCDateAndTimeEvent;

import java.util.EventListener;

public interface TCDateAndTimeListener extends EventListener
{
	void valueChanged( TCDateAndTimeEvent evt );
	void onInvalidDate( TCDateAndTimeEvent evt );
}
