/*
 * Spins a time of day that is kept in a Calendar inside the model. Hour, minute and second are
 * wrapping ranges. getRange reads each range's value from the calendar, and setRange writes it
 * back before listeners hear of the change, so the refresh shows the new time.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Spins the hours, minutes and seconds of a time of day.
 */
public class TCSpinnerTime extends TCSpinnerField
{
	/**
	 * Each row pairs the DateFormat field ID, which serves as the spin field ID, with the Calendar
	 * field it edits.
	 */
	private static final int[][] FIELDS = {
		{ DateFormat.HOUR_OF_DAY0_FIELD, Calendar.HOUR_OF_DAY },
		{ DateFormat.MINUTE_FIELD, Calendar.MINUTE },
		{ DateFormat.SECOND_FIELD, Calendar.SECOND } };

	public TCSpinnerTime(Calendar time)
	{
		super(new TimeSpinModel(), new TCDefaultSpinRenderer(), new SimpleDateFormat("HH:mm:ss"), true);
		setTime(time);
	}

	public void setTime(Calendar time)
	{
		((TimeSpinModel) model).time = (Calendar) time.clone();
		refreshSpinView();
	}

	/** A copy of the time shown. */
	public Calendar getTime()
	{
		return (Calendar) ((TimeSpinModel) model).time.clone();
	}

	protected void refreshSpinView()
	{
		spinField.setValue(((TimeSpinModel) model).time.getTime());
	}

	/**
	 * Keeps the time in a calendar; each field's range is read from and written to it.
	 */
	static class TimeSpinModel extends TCDefaultSpinModel
	{
		Calendar time = Calendar.getInstance();

		TimeSpinModel()
		{
			for (int i = 0; i < FIELDS.length; i++)
				super.setRange(FIELDS[i][0], new TCDefaultSpinRangeModel(0, 1, 0, i == 0 ? 23 : 59, true));
			setActiveField(DateFormat.HOUR_OF_DAY0_FIELD);
		}

		public void setRange(int fieldID, TCSpinRangeModel range)
		{
			for (int i = 0; i < FIELDS.length; i++)
				if (FIELDS[i][0] == fieldID)
					time.set(FIELDS[i][1], (int) range.getValue());
			super.setRange(fieldID, range);
		}

		public TCSpinRangeModel getRange(int fieldID)
		{
			TCSpinRangeModel range = super.getRange(fieldID);
			for (int i = 0; i < FIELDS.length; i++)
				if (FIELDS[i][0] == fieldID)
					range.setValue(time.get(FIELDS[i][1]));
			return range;
		}
	}
}
