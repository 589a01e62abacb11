package com.zallador.fresno.base.util;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A span of time from a start to an end. A new span starts and ends now.
 */
public class TimeSpan implements Serializable {
    private Calendar _startTime;
    private Calendar _endTime;

    public TimeSpan() {
        this(Calendar.getInstance(), Calendar.getInstance());
    }

    public TimeSpan(Calendar startTime, Calendar endTime) {
        _startTime = startTime;
        _endTime = endTime;
    }

    public Calendar getStartTime() {
        return _startTime;
    }

    public void setStartTime(Calendar startTime) {
        _startTime = startTime;
    }

    public Calendar getEndTime() {
        return _endTime;
    }

    public void setEndTime(Calendar endTime) {
        _endTime = endTime;
    }

    public String toString() {
        return _startTime.getTime() + " - " + _endTime.getTime();
    }
}
