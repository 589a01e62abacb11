/*
 * Abstract base for date and time panels that fixes shared date limits and keeps a list of date
 * and time listeners. The limits are built once, in a static initializer that runs when the class
 * loads, from the default Calendar. The listener list is protected so that subclasses can reach it
 * to notify listeners.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public abstract class TCAbstractDateAndTimePanel extends JPanel
{
	public static Calendar		MIN_DATE		=	null;
	public static Calendar		MAX_DATE		=	null;

	/**
	 * The year bounds are the default calendar's own minimum and maximum for YEAR.
	 */
	public final static int		MIN_YEAR		=	Calendar.getInstance().getMinimum(Calendar.YEAR);
	public final static int		MAX_YEAR		=	Calendar.getInstance().getMaximum(Calendar.YEAR);

	static
	{
		// Starts from the current moment and moves each field to its minimum, giving AM, hour 0,
		// minute 0 and second 0 on the first day of the first month of the minimum year.
		MIN_DATE = Calendar.getInstance();
		MIN_DATE.set(Calendar.AM_PM,       0);
		MIN_DATE.set(Calendar.HOUR,        MIN_DATE.getMinimum(Calendar.HOUR));
		MIN_DATE.set(Calendar.MINUTE,      MIN_DATE.getMinimum(Calendar.MINUTE));
		MIN_DATE.set(Calendar.SECOND,      MIN_DATE.getMinimum(Calendar.SECOND));
		MIN_DATE.set(Calendar.YEAR,        MIN_DATE.getMinimum(Calendar.YEAR));
		MIN_DATE.set(Calendar.MONTH,       MIN_DATE.getMinimum(Calendar.MONTH));
		MIN_DATE.set(Calendar.DAY_OF_MONTH,MIN_DATE.getMinimum(Calendar.DAY_OF_MONTH));

		MAX_DATE = Calendar.getInstance();
		// Moves each field to its maximum except the year, which is fixed at 5000000 instead of
		// MAX_YEAR.
		MAX_DATE.set(Calendar.HOUR,        MAX_DATE.getMaximum(Calendar.HOUR));
		MAX_DATE.set(Calendar.MINUTE,      MAX_DATE.getMaximum(Calendar.MINUTE));
		MAX_DATE.set(Calendar.SECOND,      MAX_DATE.getMaximum(Calendar.SECOND));
		MAX_DATE.set(Calendar.YEAR,        5000000);
		MAX_DATE.set(Calendar.MONTH,       MAX_DATE.getMaximum(Calendar.MONTH));
		MAX_DATE.set(Calendar.DAY_OF_MONTH,MAX_DATE.getMaximum(Calendar.DAY_OF_MONTH));
		MAX_DATE.set(Calendar.AM_PM,       1);
	}




	protected EventListenerList _listenerList = new EventListenerList();

	/** Adds a date and time listener. */
	public void addDateAndTimeListener( TCDateAndTimeListener listener )
	{
		_listenerList.add( TCDateAndTimeListener.class, listener );
	}

	/** Removes a date and time listener. */
	public void removeDateAndTimeListener( TCDateAndTimeListener listener )
	{
		_listenerList.remove( TCDateAndTimeListener.class, listener );
	}

}
