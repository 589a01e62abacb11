/*
 * Keeps one Calendar in step with the month, day and year spin ranges: setRange copies a range's
 * value into the matching calendar field, and getRange refreshes a range from the calendar before
 * returning it. The constructor creates the calendar first because setRange writes into it.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Keep a track of date changes, update
 * the calendar relative to date changes.
 * Field IDs are DateFormat field constants.
 */

public class TCDateSpinModel extends TCDefaultSpinModel {
    /**
     * Holds the caller's object as passed to setDate, so spinning a field also changes that
     * caller's Calendar.
     */
    protected Calendar date;
    
    public TCDateSpinModel() {
        date = Calendar.getInstance();
        setRange(DateFormat.MONTH_FIELD, new TCDefaultSpinRangeModel());
        setRange(DateFormat.DATE_FIELD, new TCDefaultSpinRangeModel());
        setRange(DateFormat.YEAR_FIELD, new TCDefaultSpinRangeModel());
        setActiveField(DateFormat.MONTH_FIELD);
    }

    public void setRange(int fieldID, TCSpinRangeModel range) {
        super.setRange(fieldID, range);

        // Any other field ID only reaches the superclass and leaves the calendar untouched.
        if (fieldID == DateFormat.DATE_FIELD) {
            date.set(Calendar.DAY_OF_MONTH, (int) range.getValue());
        }

        if (fieldID == DateFormat.MONTH_FIELD) {
            date.set(Calendar.MONTH, (int) range.getValue());
        }

        if (fieldID == DateFormat.YEAR_FIELD) {
            date.set(Calendar.YEAR, (int) range.getValue());
        }
    }

    public TCSpinRangeModel getRange(int fieldID) {
        TCSpinRangeModel range = super.getRange(fieldID);

        if (fieldID == DateFormat.DATE_FIELD) {
            range.setExtent(1);
            range.setValue(date.get(Calendar.DAY_OF_MONTH));
            // getMinimum and getMaximum give absolute limits, so for a GregorianCalendar the day
            // range is 1 to 31 whatever the current month.
            range.setMinimum(date.getMinimum(Calendar.DAY_OF_MONTH));
            range.setMaximum(date.getMaximum(Calendar.DAY_OF_MONTH));
        }

        if (fieldID == DateFormat.MONTH_FIELD) {
            range.setExtent(1);
            // Months are zero-based, so March is 2.
            range.setValue(date.get(Calendar.MONTH));
            range.setMinimum(date.getMinimum(Calendar.MONTH));
            range.setMaximum(date.getMaximum(Calendar.MONTH));
        }

        if (fieldID == DateFormat.YEAR_FIELD) {
            range.setExtent(1);
            range.setValue(date.get(Calendar.YEAR));
            range.setMinimum(date.getMinimum(Calendar.YEAR));
            range.setMaximum(date.getMaximum(Calendar.YEAR));
        }

        return range;
    }

    public void setDate(Calendar date) {
        this.date = date;
        // These calls run for their side effect of pushing the new calendar's values into the
        // three stored ranges.
        getRange(DateFormat.DATE_FIELD);
        getRange(DateFormat.MONTH_FIELD);
        getRange(DateFormat.YEAR_FIELD);
    }

    public Calendar getDate() {
        return date;
    }
}
