/*
 * Turns a business calendar, given as lines of the form key=value; read from a .cal file or passed
 * in a Vector, into a sorted array of business-hour intervals, and evaluates timer expressions
 * against it. Construction runs in a fixed order: the raw lines are validated, parsed into
 * settings and a per-day hours map, the span is limited to ten years, and createCachedTime expands
 * each day into TimeBlock intervals tagged with a business-day number. Calendars are cached per
 * application container id and name in a static table, so each is built on first request until
 * clearCache drops the container. computeTimerTime splits an expression into tokens and feeds each
 * to computeTime, which relies on two binary searches over the intervals and on walkers that step
 * across them by business time or by business day.
 */
package com.belnonex.iflow.server.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ModelException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Every instance is made by a private constructor reached only through the getBusinessCalendar
 * factories. Its hours map is discarded once the intervals exist, so after construction only the
 * interval array and the zone, DST and span settings are read.
 */
public class BusinessCalendar implements Serializable 
{
    private static DebugLog dLog = new DebugLog("BusinessCalendar");

    /**
     * Two-letter codes that open each token of a timer expression such as BT(2:30); computeTime
     * dispatches on them, while UC is caught earlier in computeTimerTime to switch calendars for
     * the tokens that follow.
     */
    private static final String ABSOLUTETIME = "AT";
    private static final String CLOSINGTIME  = "CT";
    private static final String OPENINGTIME  = "OT";
    private static final String BUSINESSTIME = "BT";
    private static final String BUSINESSDAYS = "BD";
    private static final String RELATIVEDAYS = "RD";
    private static final String DAYSOFWEEK = "WD";
    private static final String NEXTWEEKDAY  = "WN";
    private static final String RELATIVEMONTH = "RM";
    private static final String DAYOFMONTH = "DM";
    private static final String BUSINESSDAYOFMONTH = "BM";
    private static final String DAYOFYEAR = "DY";
    private static final String BUSINESSDAYOFYEAR = "BY";
    private static final String USECALENDAR = "UC";
    /**
     * Keys in the calendar source that bound the expanded span; assertCalendarValid requires both,
     * and they hold dates in CAL_DATE_FORMAT.
     */
    private static final String CALENDAR_BEGIN = "CALENDAR_BEGIN";
    private static final String CALENDAR_END = "CALENDAR_END";

    /**
     * Name substituted by computeTimerTime when it gets an empty calendar name, and returned by
     * getDefaultBusinessCalendarName.
     */
    private static final String DFLT_CALENDAR = "Default" ;

    //Key is the application container id. Value is a hashtable of businessCalendars
    private static Hashtable applicaitonToCal = new Hashtable();


    /**
     * Used to build the file name calendarName.cal inside dirPath and passed as the first
     * parameter of most errors this class raises.
     */
    private String calendarName;
    /**
     * Date key whose value was DST(n) with n not zero; getCalendar uses only its month and day, as
     * the start rule.
     */
    private String DSTStart;
    /**
     * Date key whose value was DST(0). getCalendar applies daylight saving only when both this and
     * DSTStart are set.
     */
    private String DSTEnd;
    /**
     * Daylight saving shift in minutes: the hour count from DST(n) times 60, so it lies between
     * -240 and 240.
     */
    private int    DSTOffSet;
    /**
     * Offset from UTC in minutes taken from the TIMEZONE entry, for example -6:20 gives -380; read
     * only when timeZoneCheck is true.
     */
    private int timeZone;
    private String calendarBegin;
    private String calendarEnd;
    /**
     * Set once a TIMEZONE entry is parsed; without it getCalendar uses the raw offset of the JVM
     * default zone.
     */
    private boolean timeZoneCheck = false;
    /**
     * Maps a date string, a weekday name from SUN to SAT, or EVERYDAY to that day's hours string,
     * with an empty string for a closed day. It exists only while loading and is set to null when
     * createCachedTime finishes.
     */
    private Hashtable _busCal;
    /**
     * Business intervals in ascending, non-overlapping order, each with its start and end in epoch
     * seconds and a day number shared by the intervals of one business day; all searches run over
     * this array.
     */
    private TimeBlock [] tb;
    /**
     * Instant the working calendar held right after the begin day's hours were expanded; it is not
     * set when that day is a closed weekday.
     */
    private long cachedStartTime;
    /**
     * Same as cachedStartTime, for the day equal to calendarEnd.
     */
    private long cachedEndTime;

    /**
     * Format of CALENDAR_BEGIN, CALENDAR_END and date keys; parsing with SimpleDateFormat gives
     * midnight in the JVM default zone.
     */
    private static final String CAL_DATE_FORMAT = "yyyy/MM/dd";

    /**
     * Returns the cached calendar for this container and name, loading cName.cal from dirPath on
     * first request. The per-container table is created and stored before the calendar is built,
     * so a load failure leaves that table without an entry for the name, and the next call tries
     * the load again. A null name fails before the cache is touched; any later failure is rethrown
     * as a ServerOperationFailed carrying the cause and cName.
     */
    public static BusinessCalendar getBusinessCalendar(String cName, String dirPath, long applicationContainerId) throws ServerOperationFailed
    {
        dLog.prn( 2, "getBusinessCalendar(" + cName + ", " + dirPath + "): Started");
        if (cName == null)
        {
            ServerOperationFailed sof = new ServerOperationFailed (0,
                    "getBusinessCalendar requires a non-null calendar name");
            throw sof;
        }
        try
        {
            Hashtable caltable = (Hashtable)applicaitonToCal.get(new Long(applicationContainerId));
            if ( caltable == null )
            {
                caltable = new Hashtable();
                applicaitonToCal.put( new Long(applicationContainerId), caltable);
            }
            BusinessCalendar calendar = (BusinessCalendar)caltable.get(cName);
            if (calendar == null)
            {
                calendar =  new BusinessCalendar(cName, dirPath );
                caltable.put(cName, calendar);
            }
            dLog.prn( 2, "getBusinessCalendar(): Completed" );
            return calendar;
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed( 20003, e, cName );
            dLog.prnEx( sof, "getBusinessCalendar: " + sof.getMessage() );
            throw sof;
        }
    }

    /**
     * Same caching as the file-based factory, but a calendar not yet cached is built from the
     * given lines. When the name is already cached for this container, v is ignored and the
     * existing calendar is returned.
     */
    public static BusinessCalendar getBusinessCalendar(String cName, Vector v, long applicationContainerId ) throws ModelException
    {
        dLog.prn( 2, "getBusinessCalendar(" + cName + "): Started");
        if (cName == null)
        {
            ServerOperationFailed sof = new ServerOperationFailed (0,
                    "getBusinessCalendar requires a non-null calendar name");
            throw sof;
        }
        try
        {
            Hashtable caltable = (Hashtable)applicaitonToCal.get(new Long(applicationContainerId));
            if ( caltable == null )
            {
                caltable = new Hashtable();
                applicaitonToCal.put( new Long(applicationContainerId), caltable);
            }
            BusinessCalendar calendar = (BusinessCalendar)caltable.get(cName);
            if (calendar == null)
            {
                calendar =  new BusinessCalendar(cName, v );
                caltable.put(cName, calendar);
            }
            dLog.prn( 2, "getBusinessCalendar(): Completed" );
            return calendar;
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed( 20003, e, cName );
            dLog.prnEx( sof, "getBusinessCalendar: " + sof.getMessage() );
            throw sof;
        }
    }



    /**
     * Adds the given number of business seconds to the start time and returns
     * the resulting time in milliseconds.
     * If the resulting time falls exactly on the start of a business interval,
     * the end time of the preceding interval is returned instead.
     *
     * @param startTime        time value in milliseconds
     * @param durationSeconds  The required business duration in seconds
     *
     */
    public long searchSecondsToEnd(long startTime, long durationSeconds )
        throws ModelException
    {
        dLog.prn( 2, "searchSecondsToEnd(" + startTime + ", " + durationSeconds + "): Started");

        // The duration is converted to milliseconds and always searched forward.
        long newTime = searchForBusinessDuration(startTime, durationSeconds*1000, false);
        int newTimeSecs = (int)(newTime/1000);

        // First interval whose end lies strictly after the result; the comparison works in whole
        // seconds, dropping the milliseconds of newTime.
        int index = findBlockEndingAfter(newTimeSecs);

        // If we are inside a block return the time
        if (newTimeSecs > tb[index].startTime)
        {
            dLog.prn( 2, "searchSecondsToEnd(): Completed");
            return newTime;
        }
        // Nothing precedes the first interval, so a result on its start is returned unchanged.
        if (index == 0)
        {
            // Search started before calendar Start time
            dLog.prn( 2, "searchSecondsToEnd(): Completed");
            return newTime;
        }
        // else return the end of the previous block.
        dLog.prn( 2, "searchSecondsToEnd(): Completed");
        // With intervals 09:00-12:00 and 13:00-17:00, a zero duration from 12:30 makes the search
        // return 13:00, the start of the second interval, and this line turns it into 12:00.
        return tb[index-1].getEndTimeMillis();
    }

    /**
     * Adds the given number of business seconds to the start time and returns
     * the resulting time in milliseconds.
     * If the resulting time falls exactly on the end of a business interval,
     * the start time of the following interval is returned instead.
     *
     * @param startTime        A time value in milliseconds
     * @param durationSeconds  The required business duration in seconds
     *
     */
    public long searchSecondsToStart(long startTime, long durationSeconds )
        throws ModelException
    {
        dLog.prn( 2, "searchSecondsToStart(" + startTime + ", " + durationSeconds+"): Started");

        long  newTime = searchForBusinessDuration(startTime, durationSeconds*1000, false );

        int newTimeSecs = (int)(newTime/1000);

        // Last interval whose start is at or before the result, or index 0 when the result
        // precedes every interval.
        int index = findBlockStartingBefore(newTimeSecs);

        // If we are before the end of a block return the time
        if (newTimeSecs < tb[index].endTime)
        {
            dLog.prn( 2, "searchSecondsToStart(): Completed");
            return newTime;
        }
        // else return the start of the next block.
        index++;
        // reachedEndOfCalendar always throws, so the array is never indexed past its end below.
        if (index >= tb.length)
        {
            reachedEndOfCalendar("searchSecondsToBegin");
        }
        dLog.prn( 2, "searchSecondsToStart(): Completed");
        // With intervals 09:00-12:00 and 13:00-17:00, three hours from 09:00 end exactly at 12:00,
        // and the result is moved to 13:00.
        return tb[index].getStartTimeMillis();
    }

    /**
     * Accepts a time expression and returns the corresponding time based on
     * business hours. This business hours are for the particular calendar passed.
     *
     * @param  startTime      Base time for calculation
     * @param  expression     A sequence of expressions separated by ';', 
     *                        where each expression has the form "XX(value)", 
     *                        where 'XX' is a two character string denoting the 'value' type.
     * @param  calName        Name of a business calendar
     * @param  calDir         Directory containing the business calendar files
     * @param  appContId      Application container id the calendars are cached for
     *
     */
    public static long computeTimerTime(long startTime, String expression,String calName,String calDir,long appContId) throws ServerOperationFailed
    {
        dLog.prn( 2, "computeTimerTime(" + startTime + ", " + expression + ", " + calName + ", " + calDir + ", " + appContId + ") : Started");
        if (expression == null)
        {
            throw new ServerOperationFailed(0,
                    "method computeTimerTime requires a non-null expression");
        }
        if (calName == null)
        {
            throw new ServerOperationFailed(0,
                    "method computeTimerTime requires a non-null calName");

        }
        if(calName.length() == 0)
        {
            calName = DFLT_CALENDAR;
        }
        long timeInMillis = startTime;
        // The calendar is loaded before the expression is checked, so a missing calendar file is
        // reported even when the expression is empty.
        BusinessCalendar cal = getBusinessCalendar(calName,calDir,appContId);

        if(expression.length()== 0)
        { 
            throw new ServerOperationFailed(20021);
        } 

        StringTokenizer strToken = new StringTokenizer(expression, ";");

        // An expression made only of ';' separators yields no tokens and is rejected here.
        if(strToken.countTokens() == 0)
        { 
            throw new ServerOperationFailed(20021);
        } 

        // Tokens are applied left to right, each starting from the time the previous one produced:
        // BD(2);AT(9:00) first moves two business days and then sets 09:00 on that day. Each token
        // must be two code letters, an opening character and a closing character, since the
        // parsing skips index 2 and the last character without looking at them.
        while(strToken.hasMoreTokens())
        {
            String token = strToken.nextToken();

            String expr = token.substring(0, 2).trim(); //Expression code XX of XX(value) is extracted
            String value = token.substring(3, token.length()-1).trim(); //Value inside the brackets is extracted

            if(expr.equals(USECALENDAR))
            { 
                // UC(name) switches the calendar for the remaining tokens only, leaves the time
                // unchanged and is resolved through the same container cache.
                cal = getBusinessCalendar(value,calDir,appContId);
            }
            else
            { 
                timeInMillis = cal.computeTime(timeInMillis,expr,value);
            }
        }
        dLog.prn( 2, "computeTimerTime(): Completed");
        return timeInMillis;
    }

    /*
     * Constructor for BusinessCalendar
     */
    private BusinessCalendar(String cName, String dirPath) throws ServerOperationFailed
    {
        dLog.prn( 2, "BusinessCalendar(" + cName + ", " + dirPath + "): Inside Constructor");
        calendarName = cName;
        // Reads the file into lines and hands them to loadFromVector, so both constructors end in
        // the same validation and expansion.
        loadCalendar( dirPath);
    }

    /*
     * Constructor for BusinessCalendar
     */
    private BusinessCalendar(String cName, Vector stringVector ) throws ServerOperationFailed
    {
        dLog.prn( 2, "BusinessCalendar(" + cName + ", stringVector): Inside Constructor");
        calendarName = cName;
        loadFromVector( stringVector);
    }

    private void loadCalendar(String dirPath) throws ServerOperationFailed
    {

        Vector calVect = new Vector();
        BufferedReader reader = null;
        try
        {
            File filePath = new File(dirPath, calendarName+".cal");


            // The not-found error thrown here is itself caught below and wrapped again, so callers
            // see it nested inside a ServerOperationFailed carrying the calendar name.
            if(!filePath.exists())
            {
                throw new ServerOperationFailed(14604, filePath.getAbsolutePath());
            }

            reader = new BufferedReader(new FileReader(filePath));
            String line = reader.readLine();
            while (line!= null)
            {
                // Empty lines are dropped because assertCalendarValid rejects any line not ending
                // in ';'; a line of only spaces is kept and fails that check.
                if (line.length()>0) {
                    calVect.add(line);
                }
                line = reader.readLine();
            }
            loadFromVector( calVect );
        }
        catch (Exception e)
        {
            dLog.prnEx(e,  "loadCalendar: 20003");
            throw new ServerOperationFailed( 20003, e, calendarName );
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    // A close failure is swallowed; an exception from the try block still
                    // propagates.
                    reader.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }
    }

    /*
     * Initialise the calendar from a vector of strings
     */
    private void loadFromVector(Vector calProps) throws ServerOperationFailed
    {
        _busCal = new Hashtable();

        // Validation runs on the raw lines before any parsing, so a line without ';', a malformed
        // date key or a missing EVERYDAY, CALENDAR_BEGIN or CALENDAR_END entry stops the load
        // before any setting changes.
        assertCalendarValid(calProps);

                Enumeration enumNames = calProps.elements();
                while(enumNames.hasMoreElements())
                {
                    String line = (String)enumNames.nextElement();
                    // The value keeps its trailing ';': parseValue recognises a closed day by the
                    // value being exactly ';' and strips the last character from dates and from
                    // the TIMEZONE minutes.
                    StringTokenizer tokenizer = new StringTokenizer(line, "=");
                    String key = tokenizer.nextToken();
                    String value = tokenizer.nextToken();
                    parseValue(key.trim(), value.trim());
                }

            // The ten-year limit needs calendarBegin and calendarEnd, so it runs after parsing,
            // and it runs before expansion so no more than that span of days is turned into
            // intervals.
            if(isDurationGreaterThan10Years())
            { 
                throw new ServerOperationFailed( 20022);
            } 
            createCachedTime();
    }

    /*
     * parse the key value pairs
     */
    private void parseValue(String key, String value) throws ServerOperationFailed
    {
        String paramValue = "";
        try
        {
            // A bare ';' marks a closed day; the key maps to an empty string, which
            // createCachedTime treats as no business hours.
            if(value.equals(";"))
            {
                _busCal.put(key,paramValue);
            }
            else if(value.substring(0,3).equals("DST"))
            {
                // A value such as DST(1); marks a daylight saving switch on the date in the key;
                // the text between index 4 and the last ')' is an hour count from -4 to 4. A
                // nonzero count records the start date and the shift in minutes (1 gives 60), zero
                // records the end date. These keys never enter _busCal, so that date keeps its
                // weekday or EVERYDAY hours.
                int lastIndex = value.lastIndexOf(")");
                String offSet = value.substring(4,lastIndex);
                int offsetValue = Integer.parseInt(offSet);
                if(offsetValue > 4 || (offsetValue < -4))
                { 
                    throw new ServerOperationFailed(20024);
                }

                if(!offSet.equals("0"))
                {
                    int offSetTime = Integer.parseInt(offSet);
                    offSetTime = offSetTime*60;
                    offSet = String.valueOf(offSetTime);
                    DSTStart = key;
                    DSTOffSet = offSetTime;
                }
                else
                {
                    DSTEnd = key;
                }
            }
            else if(key.equals(CALENDAR_BEGIN))
            {
                // The last character, the ';', is cut off before the date is checked and stored.
                calendarBegin = value.substring(0, value.length()-1);
                if(!validateDate(calendarBegin))
                {
                    ServerOperationFailed sof = new ServerOperationFailed (20005);
                    sof.setParam(0, CALENDAR_BEGIN);
                    sof.setParam(1, calendarBegin);
                    throw sof;

                }

            }
            else if(key.equals(CALENDAR_END))
            {
                calendarEnd = value.substring(0, value.length()-1);
                if(!validateDate(calendarEnd))
                {

                    ServerOperationFailed sof = new ServerOperationFailed (20005);
                    sof.setParam(0, CALENDAR_END);
                    sof.setParam(1, calendarEnd);
                    throw sof;

                }

            }
            else if(key.equals("TIMEZONE"))
            {
                // A TIMEZONE value has the form H:MM; with an optional sign. Tracing +5:30; skips
                // the '+', reads hours 5 and minutes 30 and gives 330; -6:20; reads hours -6,
                // takes the second branch and gives (360 + 20) * -1 = -380.
                timeZoneCheck = true;
                int i = 0;
                if(value.startsWith("+"))
                {
                    i++;
                }

                int strIndex = value.indexOf(":");
                int hours = Integer.parseInt(value.substring(i, strIndex));
                int minutes = Integer.parseInt(value.substring(strIndex+1, value.length()-1));
                if(hours > 0)
                {
                    timeZone = hours*60 + minutes;
                }
                else
                {
                    timeZone = ((-1) * hours*60 + minutes)*-1;
                }
            }

            else
            {
                // Weekday names, EVERYDAY and date keys with hours keep their raw value, such as
                // 09:00,17:00; for later expansion.
                _busCal.put(key, value);
            }

        }
        catch(Exception e)
        {
            // Every failure here, the range and date errors thrown above included, is rewrapped
            // with the calendar name.
            dLog.prnEx(e, "parseValue: 20003");
            throw new ServerOperationFailed( 20003, e, calendarName);
        }
    }

    /*
     * Initialise time block data structures
     */
    private void fillTimeData(Calendar cal,Vector tbDays, String busHours, int dayCount) throws ServerOperationFailed
    {
        try
        {
            // busHours lists up to ten shifts separated by ';', each a start,end pair in H:MM, so
            // 09:00,12:00;13:00,17:00; makes two intervals. Each shift becomes a TimeBlock in
            // epoch seconds tagged with dayCount and is appended in order to tbDays.
            StringTokenizer st = new StringTokenizer(busHours, ";");
            int shiftCounter = 0;

            while(st.hasMoreTokens())
            {
                shiftCounter++;
                if(shiftCounter > 10)
                {
                    throw new ServerOperationFailed( 20023);
                }

                String token = st.nextToken();
                int i = token.indexOf(",");
                // Rejects an empty field between two commas; when a shift has no comma at all, i
                // is -1 and the first character is tested instead.
                char ch = token.charAt(i+1);
                if(ch == ',')
                {

                    ServerOperationFailed sof = new ServerOperationFailed(20005);
                    sof.setParam(0, calendarName);
                    sof.setParam(1, token);
                    throw sof;
                }

                StringTokenizer subTok = new StringTokenizer(token, ",");
                boolean isNegative = false;
                // Start and end in epoch seconds; a shift with more than two times runs past this
                // array and fails through the catch.
                long[] values = new long[2];
                int count = 0;

                while(subTok.hasMoreElements())
                {
                    String tokenVal = subTok.nextToken();
                    int index = 0;
                    if(tokenVal.startsWith("-"))
                    {
                        isNegative = true;
                        index++;
                    }
                    else
                    { 
                        isNegative = false;
                    } 

                    int strIndex = tokenVal.indexOf(":");
                    int hours = Integer.parseInt(tokenVal.substring(index, strIndex));
                    // Hours may reach 48 to end a shift on the next day, and with a leading '-' up
                    // to 24 to start it on the previous day.
                    if(!isNegative && hours > 48)
                    { 
                        throw new ServerOperationFailed( 20025);
                    } 
                    if(isNegative && hours > 24)
                    { 
                        throw new ServerOperationFailed( 20025);
                    } 
                    int minutes = Integer.parseInt(tokenVal.substring(strIndex+1, tokenVal.length()));
                    int seconds = 0;

                    if(isNegative)
                    {
                        hours = hours * (-1);
                    }
                    Date dayTime = cal.getTime();
                    // The calendar is lenient, so out-of-range hours roll the date: 26:00 on day D
                    // becomes 02:00 on D+1, and -2:00 becomes 22:00 on D-1.
                    cal.set(cal.HOUR_OF_DAY, hours);
                    cal.set(cal.MINUTE, minutes);
                    cal.set(cal.SECOND, seconds);
                    values[count] = (cal.getTime().getTime())/1000;

                    // An hour of 24 or more moved cal forward. Restore the day being filled.
                    if(hours >= 24)
                    {
                        cal.setTime(dayTime);
                    }

                    // A negative hour left cal on the previous day; moving one day forward puts it
                    // back on the day being filled, so -2:00,06:00 on day D yields 22:00 of D-1 to
                    // 06:00 of D.
                    if(isNegative)
                    {
                        getNextDate(cal);
                    }
                    count++;
                }
                tbDays.addElement(new TimeBlock(values[0], values[1], dayCount));
            }
        }
        catch(Exception e)
        {
            // Parsing and range failures leave as a ServerOperationFailed wrapping the cause; cal
            // may by then hold a changed time of day, which the caller resets.
            ServerOperationFailed sof = new ServerOperationFailed(e);
            dLog.prnEx(sof, "fillTimeData: ");
            throw sof;
        }
    }

    private void createCachedTime() throws ServerOperationFailed 
    {
        Vector tbDays = new Vector();
        try
        {
            // The working calendar uses the calendar's own zone, so intervals are built in its
            // local time, starting at 00:00:00 of calendarBegin.
            java.util.Calendar currCal = getCalendar();
            StringTokenizer st = new StringTokenizer(calendarBegin, "/");
            int yy, mm, dd;
            yy = Integer.parseInt(st.nextToken());
            mm = Integer.parseInt(st.nextToken());
            dd = Integer.parseInt(st.nextToken());
            currCal.set(yy, mm-1, dd, 0, 0, 0);
            // Key of the day being processed, in the zero-padded yyyy/MM/dd form that date entries
            // and calendarEnd use.
            String date = getCurrentDate(currCal);
            String day, busHours;
            int dayCount = 0;
            boolean flag = true;

            SimpleDateFormat sdfEnddate = new SimpleDateFormat(CAL_DATE_FORMAT);
            // The end bound is parsed as midnight in the JVM default zone, as is each day's key
            // below; only these two values are compared to stop the loop.
            Date dEndDate = sdfEnddate.parse(calendarEnd);
            long endDate = dEndDate.getTime();
            while(flag)
            {
                busHours = "";
                day = getDay(currCal);
                java.util.Date currTime = currCal.getTime();

                SimpleDateFormat sdfStartdate = new SimpleDateFormat(CAL_DATE_FORMAT);
                Date dStartDate = sdfStartdate.parse(date);
                long startDate = dStartDate.getTime();

                // Clearing the flag still lets the current iteration finish, so the day equal to
                // calendarEnd is expanded too.
                if(startDate >= endDate)
                {
                    flag = false;
                }

                // Hours are chosen by priority: an entry for this exact date, then one for its
                // weekday, then EVERYDAY. dayCount rises by one for each day handed to
                // fillTimeData, so closed days get no number and day numbers change only between
                // business days.
                if(_busCal.containsKey(date))
                {
                    busHours = (String)_busCal.get(date);
                    if(!(busHours.equals("")))
                    {
                        dayCount++;
                        fillTimeData(currCal, tbDays, busHours, dayCount);
                    }
                }
                else if(_busCal.containsKey(day))
                {
                    busHours = (String)_busCal.get(day);
                    // A closed weekday moves straight to the next date; fillTimeData has not run,
                    // so the time of day needs no reset.
                    if(busHours.equals(""))
                    {
                        date = getNextDate(currCal);
                        continue;
                    }
                    dayCount++;
                    fillTimeData(currCal, tbDays, busHours, dayCount);
                }
                else
                {
                    dayCount++;
                    busHours = (String)_busCal.get("EVERYDAY");
                    fillTimeData(currCal, tbDays, busHours, dayCount);
                }

                if(date.equals(calendarEnd))
                {                
                    cachedEndTime = (currCal.getTime()).getTime();
                }

                if(date.equals(calendarBegin))
                {
                    cachedStartTime = (currCal.getTime()).getTime();
                }
                dLog.prn( 2, "cachedEndTime = " + cachedEndTime + " ,cachedStartTime = " + cachedStartTime +" )");
                // fillTimeData changes the time of day and, for late or negative hours, may move
                // the date; restoring the saved instant before advancing keeps each iteration on
                // the next date at midnight.
                currCal.setTime(currTime);
                date = getNextDate(currCal);

            }

            // The collected intervals are copied into the array and checked: each must start no
            // earlier than the previous one ended, or loading fails naming the calendar and the
            // offending start. MON=09:00,23:00; followed by TUE=-2:00,06:00; fails because
            // Tuesday's interval starts at 22:00 on Monday.
            tb = new TimeBlock[tbDays.size()];
            long prevEndTime = 0;

            for(int j = 0; j < tbDays.size(); j++)
            {
                tb[j] = (TimeBlock)tbDays.elementAt(j);
                long startTime = tb[j].getStartTime() * 1000L;
                if(startTime < prevEndTime)
                {

                    ServerOperationFailed sof = new ServerOperationFailed( 20005);
                    sof.setParam(0, calendarName);
                    sof.setParam(1, new Date(startTime));

                    throw sof;
                }
                prevEndTime = tb[j].getEndTime()*1000L;
            }
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed( 20003, e, calendarName);
            dLog.prnEx(sof, "createCachedTime: " + sof.getMessage());
            throw sof;
        }
        finally
        {
            // _busCal is dropped whether or not the build succeeded; afterwards only the interval
            // array and the scalar settings are used.
            tbDays = null;
            _busCal = null;
        }
    }

    /*
     * Translate a time expression into a date and time
     */
    long computeTime(long timeInMillis,String expr,String value) throws ServerOperationFailed
    {
        dLog.prn( 2, "computeTime(" + timeInMillis + ", " + expr + ", " + value+"): Started");
        int minutes = 0;
        int seconds = 0;
        int hours = 0;
        // Expression arithmetic runs in the calendar's zone, starting from timeInMillis.
        java.util.Calendar currCal = getCalendar();
        currCal.setTime(new java.util.Date(timeInMillis));

        try
        {

            // AT sets a wall-clock time on the current date, ignoring business hours: AT(17:30) at
            // 10:15 gives 17:30 of the same day, and a lone number counts as whole hours.
            if(expr.equals(ABSOLUTETIME))
            {
                int strIndex = value.indexOf(":");
                int nxtIndex = value.indexOf(":", strIndex+1);
                int length = value.length();

                //Hours:Minutes:Seconds, Hours:Minutes or Hours format extracted
                if(strIndex != -1)
                {
                    if(nxtIndex != -1)
                    {
                        hours = Integer.parseInt(value.substring(0, strIndex));
                        minutes = Integer.parseInt(value.substring(strIndex+1, nxtIndex));
                        seconds = Integer.parseInt(value.substring(nxtIndex+1, value.length()));
                    }
                    else
                    {
                        hours = Integer.parseInt(value.substring(0, strIndex));
                        minutes = Integer.parseInt(value.substring(strIndex+1, length));
                    }
                }
                else
                {
                    hours = Integer.parseInt(value);
                }
                currCal.set(currCal.get(currCal.YEAR), currCal.get(currCal.MONTH), currCal.get(currCal.DAY_OF_MONTH), hours, minutes, seconds);

                timeInMillis = currCal.getTime().getTime();
            }
            else if(expr.equals(BUSINESSDAYS))
            {
                // BD moves a number of business days: from a Monday at 10:15 with Monday to Friday
                // open, BD(2) gives Wednesday at 10:15. The sign is tested on the text, so BD(-0)
                // takes the backward zero case of searchForBusinessDays and BD(0) does not.
                int days = new Integer(value).intValue();
                //Hours,Minutes and seconds for the new time are got from the current calendar time.
                hours = currCal.get(currCal.HOUR_OF_DAY);
                minutes = currCal.get(currCal.MINUTE);
                seconds = currCal.get(currCal.SECOND);
                boolean isNegative = false;

                if(value.startsWith("-"))
                {
                    isNegative = true;
                }
                else
                {
                    isNegative = false;
                }

                //Search for the new business day.
                long destDayMillis = searchForBusinessDays(timeInMillis, days, isNegative);
                currCal.setTime(new Date(destDayMillis)); 
                // The search returns the first interval start of the target day; only its date is
                // kept and the saved time of day is put back.
                currCal.set(currCal.get(currCal.YEAR), currCal.get(currCal.MONTH), currCal.get(currCal.DAY_OF_MONTH), hours, minutes, seconds);
                timeInMillis = currCal.getTime().getTime();
            }
            else if(expr.equals(BUSINESSTIME))
            {
                // durationInMillis already returns a negative value for a '-' value; the flag also
                // sends -0 to the backward search.
                long busTime = durationInMillis(value);

                if(value.startsWith("-"))
                {
                    timeInMillis = searchForBusinessDuration(timeInMillis, busTime, true);
                }
                else
                {
                    timeInMillis = searchForBusinessDuration(timeInMillis, busTime, false);
                }
            }
            else if(expr.equals(OPENINGTIME))
            {
                if(value.startsWith("-") && (durationInMillis(value) == 0))
                {
                    throw new ServerOperationFailed(20026, OPENINGTIME);

                }
                // OT works from the opening of the business day at or after the given time. With
                // Mon 09:00-12:00 and 13:00-17:00, from Mon 14:00 the search finds 13:00-17:00 and
                // the walk below reaches 09:00, so OT(1:00) gives 10:00; from Mon 18:00 the found
                // interval has already ended, so the next one, Tue 09:00, is used.
                int index = findBlockStartingBefore((int)(timeInMillis/1000));
                if(tb[index].getEndTimeMillis() < timeInMillis)
                { 
                    index++;
                } 

                int dayValue = tb[index].getDayValue();
                long openTime = 0;

                // Steps back over earlier intervals with the same day number, leaving openTime at
                // the start of that day's first interval.
                while(index >=0 )
                {
                    if(tb[index].getDayValue() == dayValue)
                    {
                        openTime = tb[index].getStartTimeMillis();
                        index--;
                    }
                    else
                    { 
                        break;
                    } 
                }

                // OT(-1:00) from Monday's 09:00 finds no time left before 09:00 and takes the hour
                // from the previous business day's last interval, giving 16:00 when that day
                // closes at 17:00.
                if(value.startsWith("-"))
                {
                    timeInMillis = searchForBusinessDuration(openTime, durationInMillis(value), true);
                }
                else
                {
                    timeInMillis = searchForBusinessDuration(openTime, durationInMillis(value), false);
                }
            }
            else if(expr.equals(CLOSINGTIME))
            {
                long durm = durationInMillis(value);
                if(value.startsWith("-") && (durm == 0))
                {
                    throw new ServerOperationFailed(20026, CLOSINGTIME);

                }
                // CT works from the closing time of the business day whose interval ends after the
                // given time, found by walking forward to the last interval with the same day
                // number.
                int index = findBlockEndingAfter((int)(timeInMillis/1000));
                int dayValue = tb[index].getDayValue();
                long endTime = 0;

                while(index < tb.length)
                {
                    if(tb[index].getDayValue() == dayValue)
                    {
                        endTime = tb[index].getEndTimeMillis();
                        index++;
                    }
                    else
                    { 
                        break;
                    } 
                }

                if(value.startsWith("-"))
                {
                    timeInMillis = searchForBusinessDuration(endTime, durm, true);
                }
                else
                {
                    // A zero duration is searched backwards so the result stays at closing time: a
                    // forward search of zero from 17:00 would land on the next day's opening,
                    // while the backward one returns 17:00 itself.
                    if((durationInMillis(value)) == 0 )
                    {
                        timeInMillis = searchForBusinessDuration(endTime, durm, true);
                    }
                    else
                    {
                        timeInMillis = searchForBusinessDuration(endTime, durm, false);
                    }
                }
            }
            else if(expr.equals("RD"))
            {
                // RD adds calendar days, ignoring business hours; negative values move back.
                int days = new Integer(value).intValue();
                currCal.add(currCal.DATE, days);
                timeInMillis = currCal.getTime().getTime();
            }

            else if(expr.equals(DAYSOFWEEK))
            {
                int day = new Integer(value).intValue();

                if(day < 1 || day > 7)
                {
                    ServerOperationFailed sof = new ServerOperationFailed(20027, expr);
                    throw sof;
                }

                // WD sets the weekday within the current week, Sunday being 1 as in Calendar, so
                // the result can be earlier than the input; the time of day is kept.
                currCal.set(currCal.DAY_OF_WEEK, day);
                timeInMillis = currCal.getTime().getTime();
            }

            else if(expr.equals(NEXTWEEKDAY))
            {
                int dayOfWeek = new Integer(value).intValue();
                int currDay = currCal.get(currCal.DAY_OF_WEEK);

                if(dayOfWeek < 1 || dayOfWeek > 7)
                {
                    ServerOperationFailed sof = new ServerOperationFailed(20027, expr);
                    throw sof;
                }

                // WN always moves to a later day: a weekday still ahead this week is set directly,
                // otherwise the same weekday of next week is used. With weeks starting on Sunday,
                // from a Thursday (5) WN(2) sets this week's Monday and then adds seven days.
                if(dayOfWeek > currDay)
                {  
                    currCal.set(currCal.DAY_OF_WEEK, dayOfWeek);
                    timeInMillis = currCal.getTime().getTime();
                }
                else
                {

                    currCal.set(currCal.DAY_OF_WEEK, dayOfWeek);
                    if(dayOfWeek != 0)
                    {  
                        currCal.add(currCal.DATE, 7);
                    }
                    timeInMillis = currCal.getTime().getTime();
                }
            }

            else if(expr.equals(RELATIVEMONTH))
            {
                // RM adds calendar months; the calendar clamps the day when the target month is
                // shorter.
                int month = new Integer(value).intValue();
                currCal.add(currCal.MONTH, month);
                timeInMillis = currCal.getTime().getTime();
            }

            else if(expr.equals(DAYOFMONTH))
            {
                int dayOfMonth = new Integer(value).intValue();
                // A positive value sets that day of the month; a negative one counts from the
                // month's end, so in a 30-day month -1 gives 30 and -2 gives 30 + (-2) + 1 = 29.
                if(dayOfMonth > 0)
                {
                    currCal.set(currCal.DAY_OF_MONTH, dayOfMonth);
                }
                else
                {
                    currCal.set(currCal.DAY_OF_MONTH, (currCal.getActualMaximum(currCal.DAY_OF_MONTH) + dayOfMonth + 1));
                }
                timeInMillis = currCal.getTime().getTime();
            }
            else if(expr.equals(DAYOFYEAR))
            {
                int dayOfYear = new Integer(value).intValue();

                // DY mirrors DM over the year: in a 365-day year -1 gives day 365.
                if(dayOfYear > 0)
                {
                    currCal.set(currCal.DAY_OF_YEAR, dayOfYear);
                }
                else 
                {

                    currCal.set(currCal.DAY_OF_YEAR, (currCal.getActualMaximum(currCal.DAY_OF_YEAR) + dayOfYear +1));
                }
                timeInMillis = currCal.getTime().getTime();
            }

            else if(expr.equals(BUSINESSDAYOFMONTH))
            {
                int days = new Integer(value).intValue();
                boolean isNegative = false;

                if(value.startsWith("-"))
                {
                    isNegative = true;
                }
                else
                {
                    isNegative = false;
                }

                int currYear = currCal.get(currCal.YEAR);
                int currMonth= currCal.get(currCal.MONTH);

                // Positive n counts n-1 business days forward from the month's first instant.
                // Negative n starts at the first of the following month, where the search finds
                // that month's first business day and then steps back, so BM(-1) lands on the last
                // business day of the current month.
                if(days > 0)
                {
                    //Business day 1 is the first business day of the current month.
                    days--;
                }
                else if(days < 0)
                {
                    // December, month 11, rolls into January of the next year.
                    if(currMonth >= 11)
                    {
                        currYear++;
                        currMonth = 0;
                    }
                    else
                    {
                        currMonth++;
                    }
                }
                else
                {

                    throw new ServerOperationFailed(20019, BUSINESSDAYOFMONTH);
                }

                currCal.set(currYear, currMonth, 1, 0, 0, 0); //Date value set to the 1st of the chosen month
                // Unlike BD, the result is the first interval start of the found day; the input
                // time of day is dropped.
                timeInMillis = currCal.getTime().getTime();
                timeInMillis = searchForBusinessDays(timeInMillis, days, isNegative); //Counts business days forward from this month, or backward from the start of the next month.
            }
            else if(expr.equals(BUSINESSDAYOFYEAR))
            {
                //BY results get either the business day of this year or the business day of the next year. Hence handle below.
                boolean isNegative = false;

                if(value.startsWith("-"))
                {
                    isNegative = true;
                }
                else
                { 
                    isNegative = false;
                } 

                int days = new Integer(value).intValue();
                // Same scheme per year: BY(1) counts from January 1 of this year, and BY(-1) steps
                // back from January 1 of the next year to this year's last business day.
                if(days > 0)
                {
                    currCal.set(currCal.get(currCal.YEAR), 0, 1, 0, 0, 0);
                    days--;
                }
                else if(days < 0)
                {
                    currCal.set(currCal.get(currCal.YEAR) + 1, 0, 1, 0, 0, 0);
                }
                else // Days is zero
                {

                    // A zero count is refused, as it is for BM.
                    throw new ServerOperationFailed(20019, BUSINESSDAYOFYEAR);
                }
                timeInMillis = currCal.getTime().getTime();
                timeInMillis = searchForBusinessDays(timeInMillis, days, isNegative);
            }

            else
            {

                // Any other code fails here; UC never reaches this method through
                // computeTimerTime.
                ServerOperationFailed sof = new ServerOperationFailed(20020, expr);
                throw sof;
            }
        }
        catch(Exception e)
        {
            // Every failure above, the deliberate ones included, is rewrapped with the token's
            // code and value.
            ServerOperationFailed sof = new ServerOperationFailed( 20004, e);
            sof.setParam(0, expr);
            sof.setParam(1, value);
            dLog.prnEx(sof, "computeTime: " + sof.getMessage());
            throw sof;
        }

        try
        {
            // The result may not lie after midnight at the start of calendarEnd, parsed in the JVM
            // default zone, so a result later on that final day is rejected as well.
            SimpleDateFormat sdfCalEnd = new SimpleDateFormat(CAL_DATE_FORMAT);
            Date calEnd = sdfCalEnd.parse(calendarEnd);
            long endDate = calEnd.getTime();
            if(timeInMillis > endDate)
            {

                ServerOperationFailed sof = new ServerOperationFailed(20006);
                sof.setParam(0, calendarName);
                sof.setParam(1, expr);
                throw sof;
            }
        }
        catch(ParseException e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(23013, e);
            sof.setParam(0, expr);
            sof.setParam(1, value);
            dLog.prnEx(sof, "computeTime: " + sof.getMessage());
            throw sof;
        }
        dLog.prn( 2, "computeTime(): Completed");
        return timeInMillis;
    }

    private int findBlockStartingBefore(int searchDate) throws ModelException
    {
        // Binary search over interval starts in epoch seconds. The interval at high always starts
        // after searchDate, or high is past the end, and the one at low starts at or before it
        // unless low is still 0. So the result is the last interval that started by searchDate, or
        // 0 when searchDate precedes them all. Starts 09:00, 13:00 and Tue 09:00 with searchDate
        // 12:00 give index 0.
        int low = 0;
        int high = tb.length;
        if(tb == null)
        {
            reachedEndOfCalendar("Calendar Not Initialized");
        }
        while(high - low > 1)
        {
            int i = (low+high)/2;
            if(searchDate < tb[i].getStartTime())
            {
                high = i;
            }
            else
            {
                low = i;
            }
        }

        return low;
    }

    private int findBlockEndingAfter(int searchDate) throws ModelException
    {
        // Binary search over interval ends: returns the first interval whose end is strictly after
        // searchDate, and throws through reachedEndOfCalendar when every interval has ended. An
        // instant equal to an end belongs to the next interval: with 09:00-12:00 and 13:00-17:00,
        // 12:00 returns the 13:00 interval.
        int low = 0;
        int high = tb.length;
        if(tb == null)
        {
            reachedEndOfCalendar("Calendar Not Initialized");
        }
        while(high - low > 1)
        {
            int i = (low+high)/2;
            if(searchDate < tb[i].getEndTime())
            {
                high = i;
            }
            else
            {
                low = i;
            }
        }

        // low moves only past intervals whose end is not after searchDate, so it can still qualify
        // here only when it is the first interval; otherwise high is the answer.
        if(tb[low].getEndTime() > searchDate)
        { 
            return low;
        } 

        if(high < tb.length)
        { 
            return high;
        } 
        reachedEndOfCalendar("findBlockEndingAfter");
        // Never reached, since reachedEndOfCalendar always throws.
        return 0;
    }

    private long searchForBusinessDuration(long startMillis,long duration,boolean isNegative) throws ModelException
    {
        // The forward branch runs for any positive duration and for every call without the
        // backward flag; only a zero or negative duration with the flag goes backwards.
        if(duration > 0 || !isNegative)
        {
            int index = findBlockEndingAfter((int)(startMillis/1000));
            long endtime = tb[index].getEndTimeMillis();

            if(endtime < startMillis)
            {
                reachedEndOfCalendar("searchForBusinessDuration");
            }
            // A start strictly inside the interval first uses what is left of it; a start in a gap
            // or on an interval start is treated as that interval's start. With Mon 09:00-12:00
            // and 13:00-17:00, three hours from 11:00 take one hour here and two in the next
            // interval, giving 15:00.
            if(startMillis > tb[index].getStartTimeMillis())
            {
                long millisLeftInBlock = tb[index].getEndTimeMillis() - startMillis;
                if(millisLeftInBlock >= duration)
                {
                    return startMillis + duration;
                }
                duration -= millisLeftInBlock;
                index++;
                if(index >= tb.length)
                {
                    reachedEndOfCalendar("searchForBusinessDuration");
                }
            }

            // start time is at beginning of a block

            while(duration >= 0)
            {
                long millisInBlock = tb[index].getEndTimeMillis() - tb[index].getStartTimeMillis();
                // Because of >=, a duration that exactly fills an interval returns its end, not
                // the next interval's start.
                if(millisInBlock >= duration)
                {
                    return tb[index].getStartTimeMillis() + duration;
                }
                duration -= millisInBlock;
                index++;
                if (index >= tb.length)
                {
                    reachedEndOfCalendar("searchForBusinessDuration");
                }
            }
        }
        else
        { // Backwards in time
            // The last interval that started by startMillis. If startMillis lies before its end,
            // the part back to the interval start is used first; otherwise whole intervals are
            // taken from their ends. From Mon 14:00, three hours back use one hour down to 13:00
            // and two from the 12:00 end, giving 10:00.
            int index = findBlockStartingBefore((int)(startMillis/1000));
            duration = -duration; // Work with a positive duration from here on.
            if(startMillis < tb[index].getEndTimeMillis())
            {
                long millisLeftInBlock = startMillis - tb[index].getStartTimeMillis();
                if(millisLeftInBlock >= duration)
                {
                    return startMillis - duration;
                }
                duration -= millisLeftInBlock;
                --index;
                if(index < 0)
                {
                    reachedEndOfCalendar("searchForBusinessDuration");
                }
            }
            // start time is at end of a block

            while(duration >= 0)
            {
                long millisInBlock = tb[index].getEndTimeMillis() - tb[index].getStartTimeMillis();
                if(millisInBlock >= duration)
                {
                    // As in the forward case, an exact fill returns the interval start rather than
                    // the previous interval's end.
                    return tb[index].getEndTimeMillis() - duration;
                }
                duration -= millisInBlock;
                --index;
                if(index < 0)
                {
                    reachedEndOfCalendar("searchForBusinessDuration");
                }
            }
        }
        // Only reached if the duration could not be placed within the calendar.
        reachedEndOfCalendar("searchForBusinessDuration");
        return 0;
    }

    private long searchForBusinessDays(long startMillis,long days,boolean isNegative) throws ModelException
    {
        // Starts on the first interval ending after startMillis, so a start in a gap or after
        // closing belongs to the next business day.
        int index = findBlockEndingAfter((int)(startMillis/1000));

        // A negative sign with zero days means the business day in force at startMillis: when
        // startMillis is not inside the found interval, the search steps back one interval, which
        // is the previous business day, or an earlier shift of the same day when startMillis falls
        // between shifts.
        if(days == 0 && isNegative)
        { 
            if(!isBusinessDay(startMillis, index))
            { 
                index--;
            } 
        } 

        int dayValue = tb[index].getDayValue();


        // Days are counted by changes of the day number, not by dates, so closed days are skipped.
        // From Mon 10:00 with Monday split into two shifts, one day forward passes Monday's second
        // shift without counting and stops on Tuesday's first interval.
        while(days > 0)
        {
            index++;
            if(index >= tb.length)
            {
                reachedEndOfCalendar("Positive Business Days");
            }
            if(tb[index].getDayValue() > dayValue)
            {
                days--;
                dayValue = tb[index].getDayValue();
            }
        }

        while(days < 0)
        {
            index--;
            if(index < 0)
            {
                reachedEndOfCalendar("Negative Business Days");
            }
            if(tb[index].getDayValue() < dayValue)
            {
                days++;
                dayValue = tb[index].getDayValue();
            }
        }

        // Go back to the start of this day.
        while(index > 0 && tb[index-1].getDayValue() == dayValue)
        {
            index--;
        }
        // The result is the opening of the target business day in milliseconds; BD puts the
        // original time of day back on it.
        return tb[index].getStartTime()*1000L;
    }

    public Calendar getCalendar()
    {
        // The values for DST are dates with month/date. For the Year,
        //it is assumed that the DST start and end dates both fall within the
        //Same year.
         SimpleTimeZone tZone = null;
        // Without a TIMEZONE entry only the default zone's raw offset is taken, so the default
        // zone's own daylight saving does not apply.
        if(!timeZoneCheck)
        {
           java.util.TimeZone defaultTimeZone = java.util.TimeZone.getDefault();
           int rawOffset = defaultTimeZone.getRawOffset();
           tZone = new SimpleTimeZone(rawOffset, "");
        }
        else
        {
        //The TimeZone values in the calendar are in minutes. They are shown in the calendar as
        // -6:20 etc. The # of min are calcualted as (Hours*60+Min). The negative sign to
        //the Hours part is applied before calculating the total # of min and then the -ve sign for
        //the # of min is inserted to create the appropriate SimpleTimeZone object.
            tZone = new SimpleTimeZone((timeZone*60*1000),"");
        }
        if(DSTStart!=null && DSTEnd!=null)
        {
            //Extract the Month and Date of the DST Start and End Date.
            //The # of min is taken from the DST offset in the calendar.
            StringTokenizer st = new StringTokenizer(DSTStart,"/");
            st.nextToken();
            int mm = Integer.parseInt(st.nextToken());
            int dd = Integer.parseInt(st.nextToken());
            // Month and day of the DSTStart and DSTEnd keys become fixed-date rules that switch at
            // 3,600,000 ms, one hour into the wall-clock day; the year part is skipped.
            tZone.setStartRule(mm-1,dd,3600000);
            st = new StringTokenizer(DSTEnd,"/");
            st.nextToken();
            mm = Integer.parseInt(st.nextToken());
            dd = Integer.parseInt(st.nextToken());
            tZone.setEndRule(mm-1,dd,3600000);
            // DSTOffSet minutes become milliseconds, so DST(1) shifts clocks by 3,600,000 ms.
            tZone.setDSTSavings(DSTOffSet*60*1000);
        }
        // Each call returns a new calendar set to the current time, so callers may change it
        // freely.
        Calendar cal = new GregorianCalendar(tZone);
        return cal;
    }

    private String getCurrentDate(Calendar cal)
    {
        // Builds yyyy/MM/dd with two-digit month and day, the same form as date keys,
        // CALENDAR_BEGIN and CALENDAR_END, so the string comparisons in createCachedTime can
        // match.
        StringBuffer sb = new StringBuffer();
        sb.append(cal.get(cal.YEAR));
        int month = cal.get(cal.MONTH);
        month = month+1;
        String mon="";
        if(month <=9)
        {
            mon = getMonth(month);
        }
        else
        {
            mon = Integer.toString(month);
        }

        String date ="";
        if(cal.get(cal.DATE)<=9)
        {
            date = getDate(cal.get(cal.DATE));
        }
        else
        {
            date = Integer.toString(cal.get(cal.DATE));
        }
        sb.append("/").append(mon).append("/").append(date);
        String currDay = sb.toString();
        return currDay;
    }

    private String getNextDate(Calendar cal)
    {
         // Moves cal one day forward in place, relying on leniency to roll the month or year, and
         // returns the new date in the same format; createCachedTime and fillTimeData depend on
         // this side effect.
         cal.set(cal.DATE, cal.get(cal.DATE)+1);
         StringBuffer sb = new StringBuffer();
         int month = cal.get(cal.MONTH);
         month = month+1;
        String mon="";
        if(month <=9)
        {
            mon = getMonth(month);
        }
        else
        {
            mon = Integer.toString(month);
        }

        String date ="";
        if(cal.get(cal.DATE)<=9)
        {
            date = getDate(cal.get(cal.DATE));
        }
        else
        {
            date = Integer.toString(cal.get(cal.DATE));
        }
        sb.append(cal.get(cal.YEAR));
        sb.append("/").append(mon).append("/").append(date);
        String nextDay = sb.toString();
        return nextDay;
     }

    private String getDay(Calendar currCal)
    {
        // Calendar numbers Sunday as 1, so the index is shifted down by one to give the weekday
        // names used as keys.
        int day = currCal.get(Calendar.DAY_OF_WEEK);
        String [] days = {"SUN","MON", "TUE", "WED", "THU", "FRI", "SAT"};
        return days[day-1];
    }

    private String getDate(int date)
    {
        // Zero-pads days 1 to 9; callers pass only values in that range.
        String [] dates = {"01","02","03","04","05","06","07","08","09"};
        return dates[date-1];
    }

    private String getMonth(int mon)
    {
        // Zero-pads months 1 to 9; callers pass only values in that range.
        String [] months = {"01","02","03","04","05","06","07","08","09"};
        return months[mon-1];
    }

    private long durationInMillis(String timeValue)
    {
        // Hours:Minutes:Seconds, Hours:Minutes or Hours
        int strIndex = timeValue.indexOf(":");
         int nxtIndex = timeValue.indexOf(":", strIndex+1);
         int length = timeValue.length();
         long hours = 0;
        long minutes = 0;
        long seconds = 0;
        long totalTime = -1;

        if(strIndex != -1)
        {
             if(nxtIndex != -1)
             {
                  hours =   Long.parseLong(timeValue.substring(0, strIndex));
                  minutes = Long.parseLong(timeValue.substring(strIndex+1, nxtIndex));
                  seconds = Long.parseLong(timeValue.substring(nxtIndex+1, timeValue.length()));
              }
             else
             {
                  // strIndex++ hands the old index to the hours substring and leaves it pointing
                  // past the colon for the minutes.
                  hours = Long.parseLong(timeValue.substring(0, strIndex++));
                  minutes = Long.parseLong(timeValue.substring(strIndex, length));
              }
          }
         else
         {
             hours = Long.parseLong(timeValue);
          }

        // The sign comes from the text rather than the parsed hours, so -0:30 is still negative.
        // Tracing -1:30: hours parse as -1, (60 + 30) * 60000 gives 5,400,000, negated to
        // -5,400,000; 2:30 gives 9,000,000.
        if(timeValue.startsWith("-"))
        {
             totalTime = ((((-1*hours*60) + minutes) *60 * 1000) + (seconds *1000))*-1;
          }
        else
        {
             totalTime = ((((hours*60) + minutes) *60 * 1000) + (seconds *1000));
         }
        return totalTime;
    }

    private void reachedEndOfCalendar(String expr) throws ServerOperationFailed
    {

        // Always throws, naming the calendar and the operation or expression, so the return
        // statements callers place after it are never reached.
        ServerOperationFailed sof = new ServerOperationFailed(20006);
        sof.setParam(0, calendarName);
        sof.setParam(1, expr);
        throw sof;
    }

    private void assertCalendarValid(Vector props) throws ServerOperationFailed
    {
        String value = "";
        String key = "";
        try
        {
            //Check for Calendar Validity
            if(props != null)
            {
                Enumeration sElements = props.elements();

                ArrayList keys = new ArrayList();
                ArrayList values = new ArrayList();

                sElements = props.elements();


                while(sElements.hasMoreElements())
                {

                    String line = (String)sElements.nextElement();
                    if(!line.endsWith(";"))
                    {

                        throw new ServerOperationFailed(20005);
                    }

                    StringTokenizer tokenizer = new StringTokenizer(line, "=");
                    key = tokenizer.nextToken().trim();
                    value = tokenizer.nextToken().trim();
                    keys.add(key);
                    values.add(value);

                    if(key.equals(CALENDAR_END) || key.equals(CALENDAR_BEGIN))
                    {
                        value = key;
                    }
                    else{
                        value = key;
                    }

                    // Keys beginning with '2' are taken as dates and must have '/' at positions 4
                    // and 7 and a valid month and day, so only the zero-padded yyyy/MM/dd form
                    // passes.
                    if(  value.charAt(0) == '2')
                    {
                        if( (value.charAt(4) == '/') && (value.charAt(7) == '/'))
                        {
                            if(!validateDate(value))
                            {

                                throw new ServerOperationFailed(20005);
                            }
                        }
                        else
                        {
                            throw new ServerOperationFailed(20005);
                        }
                    }
                }  //End of while loop

                // The three required keys are checked after the scan; value is set to the missing
                // key so that the error names it.
                if(!keys.contains("EVERYDAY"))
                    {
                    value = "EVERYDAY";
                    throw new ServerOperationFailed(20005);
                }

                if(!keys.contains("CALENDAR_BEGIN"))
                {
                value = CALENDAR_BEGIN;

                    throw new ServerOperationFailed(20005);
                }
                if(!keys.contains("CALENDAR_END"))
                {

                 value = CALENDAR_END;

                    throw new ServerOperationFailed(20005);
                }
            }
        }
        catch(ServerOperationFailed sof)
        {
            // The error carries the calendar name and the offending or missing key.
            sof.setParam(0, calendarName);
            sof.setParam(1, value);

            dLog.prnEx(sof, "assertCalendarValid: " + sof.getMessage());
            throw sof;
        }
   }

    private boolean validateDate(String date)
    {
        int[] daysInMonth = {31,28,31,30,31,30,31,31,30,31,30,31};
        // Accepts a trailing ';', as calendar values carry one.
        if(date.endsWith(";"))
        { 
            date = date.substring(0,date.length() - 1);
        }

        String[] arr = new String[3];
        int i = 0;
        StringTokenizer tokenizer = new StringTokenizer(date, "/");
         while(tokenizer.hasMoreTokens())
         {
             String token = tokenizer.nextToken();
             arr[i] = token;
            i++;
        }

         int year=Integer.parseInt(arr[0]);
         int month = Integer.parseInt(arr[1]);
         int day = Integer.parseInt(arr[2]);

        // Gregorian leap rule: a year divisible by 4 gets a 29-day February unless it is divisible
        // by 100, in which case it must also be divisible by 400.
        if(year%4==0)
        {
            if( year%100 == 0)
            {
                if( year % 400 == 0)
                {
                    daysInMonth[1]=29;
                   }
               }
            else
            {
                  daysInMonth[1]=29;
           }
         }

        // A month above 12 or a day past that month's length returns false.
        if(month > 12)
        { 
            return false;
        } 

        if(day > daysInMonth[month-1])
        { 
            return false;
        } 
        return true;
     }

    public static void clearCache ( long applicationContainerId )
    {
        // Drops every calendar cached for the container; the next request rebuilds from its
        // source.
        applicaitonToCal.remove(new Long(applicationContainerId));
    }

    private boolean isDurationGreaterThan10Years()
    {
         String [] startArr = new String[3]; 
         String [] endArr   = new String[3];
          
         StringTokenizer st = new StringTokenizer( calendarBegin,"/");
         int i = 0;
         while(st.hasMoreTokens())
         {
             startArr[i] = st.nextToken();
              i++;
          }
         i = 0;
         st = new StringTokenizer( calendarEnd,"/");
         while(st.hasMoreTokens())
         {
             endArr[i] = st.nextToken(); 
           i++;
         }
         // Creating 10 year later Calendar from begin date for checking endDate.
         Calendar beginCalendar = new GregorianCalendar();
         beginCalendar.set(Integer.parseInt(startArr[0]),Integer.parseInt(startArr[1])-1,Integer.parseInt(startArr[2]));

         Calendar endCal = new GregorianCalendar();
         endCal.set(Integer.parseInt(endArr[0]),Integer.parseInt(endArr[1])-1,Integer.parseInt(endArr[2]));
         // The limit is the begin date plus ten years minus one day: for a span starting on the
         // first of January of year Y the limit is the last day of December of Y+9, and an end
         // date after it is rejected.
         beginCalendar.add(Calendar.YEAR,10);
         beginCalendar.add(Calendar.DATE,-1);
         return (beginCalendar.before(endCal));
    }

    private boolean isBusinessDay(long startMillis,int index)
    {
        // Both bounds are inclusive, so an instant exactly at an interval's start or end counts as
        // inside it.
        if(tb[index].getStartTimeMillis() <= startMillis && tb[index].getEndTimeMillis() >= startMillis)
        { 
            return true;
        } 
        return false;
    }

    public static String getDefaultBusinessCalendarName ( )
    {
        return DFLT_CALENDAR;
    }

}
