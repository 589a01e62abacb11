/*
 * Checks BusinessCalendar against fixed expected times, all measured from one start instant:
 * 8:30:00 on 1 February 2004 in a fixed UTC-8 zone. runTests first passes timer expressions
 * through computeTimerExpression, which compares results in whole seconds with a tolerance. It
 * then calls testSearchSeconds, which asks one calendar instance to search forward by a number of
 * business seconds in two ways and compares each result to the millisecond. Each check records a
 * pass or a failure on the recorder, and any exception stops the rest of the run.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * Tests BusinessCalendarClass. Tests various expressions to see if we get back the expected value.
 */
public class TestBusinessCalendar extends BPMTestBase implements TestSet {

    /** Returns a Calendar set to Feb 1 2004, 8:30:00 in a UTC-8 time zone; the arguments are ignored. */
    private Calendar getCalendar(int mStart, int mEnd, int dd, int dst) {

        // The raw offset is in milliseconds, so -28800000 is -8 × 3,600,000, or eight hours behind
        // UTC. This constructor gives the zone no daylight-saving rules.
        SimpleTimeZone tZone = new SimpleTimeZone(-28800000, "");
        // The calendar starts at the current instant, so fields that are not set below keep their
        // current values.
        Calendar cal = new GregorianCalendar(tZone);

        cal.set(Calendar.YEAR, 2004);
        // Calendar.MONTH counts from zero, so 01 means February.
        cal.set(Calendar.MONTH, 01);
        cal.set(Calendar.DATE, 01);
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 30);
        // MILLISECOND is never set, so startTime carries whatever millisecond the clock showed.
        // The second-level tolerance in computeTimerExpression absorbs this.
        cal.set(Calendar.SECOND, 0);

        return cal;
    }

    /** Reposible from running the tests. */
    public void runTests(TestRecorder tr) throws Exception {
        // This must run before any check, because the helpers report through the tr field and not
        // through the parameter.
        init(tr);

        Calendar currCal = getCalendar(4, 10, 21, 1);
        // This is epoch milliseconds; computeTimerExpression gets it unchanged, while its expected
        // values are epoch seconds.
        long startTime = currCal.getTime().getTime();
        try {

            String expr = "Expr1: Timer should expire after 6 business hours. {BT(6:0:0);}";
            computeTimerExpression(startTime, "BT(6:0:0);", 1075761000, expr);

            expr = "Expr2: Timer should expire on november 1st at 10:00 am. {DY(1);RM(10);AT(10:00:00);}";
            computeTimerExpression(startTime, "DY(1);RM(10);AT(10:00:00);", 1099332000, expr);

            expr = "Expr3: Timer should expire after 2 business days from Feb 1. {BD(2);}: ";
            computeTimerExpression(startTime, "BD(2);", 1075912200, expr);

            expr = "Expr4: Timer should expire after 2 business days and the at absoluteTime. {BD(2);AT(10);}";
            computeTimerExpression(startTime, "BD(2);AT(10);", 1075917600, expr);

            expr = "Expr5: Timer should expire after 2 business days and 2 hours before the end of the day. {BD(2);CT(-2);}";
            computeTimerExpression(startTime, "BD(2);CT(-2);", 1075939200, expr);

            expr = "Expr6: Timer should expire after 2 weeks from now and at 10:00 am(absolute time). {RD(14);AT(10);}";
            computeTimerExpression(startTime, "RD(14);AT(10);", 1076868000, expr);

            expr = "Expr7: Timer should expire after 2 weeks and 3 hours after the start Time. {RD(14);OT(3);}";
            computeTimerExpression(startTime, "RD(14);OT(3);", 1076959800, expr);

            expr = "Expr:8 Timer should expire after one week and on Thrusday of the week at 10:00 am. {RD(7);WD(5);AT(10);}";
            computeTimerExpression(startTime, "RD(7);WD(5);AT(10);", 1076608800, expr);

            expr = "Expr:9 Timer should expire after one week and on Thrusday of the week and 3 hours before the close time. {RD(7);WD(5);CT(-3);}";
            computeTimerExpression(startTime, "RD(7);WD(5);CT(-3);", 1076626800, expr);

            expr = "Expr:10 Timer should expire after 2 months and the 12:00 am of that day. {RM(2);BT(0);AT(12);}";
            computeTimerExpression(startTime, "RM(2);BT(0);AT(12);", 1080849600, expr);

            expr = "Expr:11 Timer should expire after 2 months and 3 hours before the end of the day. {RM(5);CT(-3);}";
            computeTimerExpression(startTime, "RM(2);BT(0);CT(-3);", 1080860400, expr);

            // Relative Month
            expr = "Expr:12 Timer should expire after 2 months {RM(2);}";
            computeTimerExpression(startTime, "RM(2)", 1080837000, expr);

            // Business Month
            expr = "Expr:13 Timer should expire after 2 months, 1st business day of that month. {RM(2);BM(1)}";
            computeTimerExpression(startTime, "RM(2);BM(1)", 1080837000, expr);

            expr = "Expr:14 Timer should expire after 2 months, 2nd business day of that month. {RM(2);BM(2)}";
            computeTimerExpression(startTime, "RM(2);BM(2)", 1080923400, expr);

            expr = "Expr:15 Timer should expire after 2 months, 3rd business day of that month. {RM(2);BM(3)}";
            computeTimerExpression(startTime, "RM(2);BM(3)", 1081179000, expr);

            expr = "Expr:16 Timer should expire after 2 months and 4th business day of that month at 8:00 am. {RM(2);BM(4);AT(8);}";
            computeTimerExpression(startTime, "RM(2);BM(4);AT(8);", 1081263600, expr);

            expr = "Expr:17 Timer should expire after 2 months and 4th business day of that month an 2 hours before the end of the day. {RM(2);BM(-1);CT(-2);}: ";
            computeTimerExpression(startTime, "RM(2);BM(4);CT(-2);", 1081292400, expr);

            expr = "Expr:18 Timer should expire after 2months and fourth friday of that month and at 10:00 am of that day. {RM(2);DM(1);RD(-1);WN(6);RD(21);AT(10);}: ";
            computeTimerExpression(startTime, "RM(2);DM(1);RD(-1);WN(6);RD(21);AT(10);", 1082739600, expr);

            expr = "Expr:19 Timer should expire after 2months and fourth friday of that month and at 3 hrs before the close time. {RM(2);DM(1);RD(-1);WN(6);RD(21);CT(-3);}: ";
            computeTimerExpression(startTime, "RM(2);DM(1);RD(-1);WN(6);RD(21);CT(-3);", 1082757600, expr);

            // UseCal
            expr = "Expr20: Timer should use different calendar 'FSW_USA', and timer should expire after 2 days and at 10:00 am. {UC(FSW_USA);RD(2);AT(10);}: ";
            computeTimerExpression(startTime, "UC(FSW_USA);RD(2);AT(10);", 1075831200, expr);
            expr = "Expr21: Timer should use different calendar 'FSW_USA', and timer should expire after 2 business hours later. {UC(FSW_USA);BT(2)}";
            computeTimerExpression(startTime, "UC(FSW_USA);BT(2)", 1075746600, expr);

            expr = "Expr22: Timer should expire after 2 relative days and at the business time. {RD(2);BT(-0);}: ";
            computeTimerExpression(startTime, "RD(2);BT(-0);", 1075825800, expr);

            // This search start is fixed and ends in 242 ms, but every expected value is a whole
            // second, so the fraction is dropped. On an exact boundary count (0, 34200 or 68400)
            // the end search and the start search differ; one second either side, they agree.
            testSearchSeconds(1075653000242L, 0, 1075514400000L, 1075739400000L, "After 0 minutes");
            testSearchSeconds(1075653000242L, 1, 1075739401000L, 1075739401000L, "After 0 minutes plus one second");
            testSearchSeconds(1075653000242L, (34200 - 1), 1075773599000L, 1075773599000L,
                    "After 570 minutes minus 1 second");
            // 34200 seconds is 570 minutes of business time. The end search lands on 1075739400000
            // + 34200000 = 1075773600000. The start search moves on to the next window, at
            // 1075773600000 + 86400000 - 34200000 = 1075825800000.
            testSearchSeconds(1075653000242L, 34200, 1075773600000L, 1075825800000L, "After 570 minutes");
            testSearchSeconds(1075653000242L, (34200 + 1), 1075825801000L, 1075825801000L,
                    "After 570 minutes plus 1 second");
            testSearchSeconds(1075653000242L, ((570 * 2) * 60) - 1, 1075860000000L - 1000,
                    1075860000000L - 1000, "After 1140 minutes minus 1 second");
            // Two full windows: 1075825800000 + 34200000 = 1075860000000 for the end search. The
            // start search gives the window after that, 86400000 ms later than the one before:
            // 1075912200000.
            testSearchSeconds(1075653000242L, (570 * 2) * 60, 1075860000000L, 1075912200000L, "After 1140 minutes");
            testSearchSeconds(1075653000242L, ((570 * 2) * 60) + 1, 1075912201000L, 1075912201000L,
                    "After 1140 minutes plus 1 second");
        } catch (Exception ex) {
            // Every check shares this one try, so an exception from any of them skips the checks
            // after it. Mismatches are recorded through markFailed and do not throw.
            throw new ExceptionWrapper("Exception in TestBusinessCalendar runTests", ex);
        }
    }

    private void computeTimerExpression(long startTime, String expression, long expectedTime, String outMsg)
            throws Exception {

        // The calendar name and test directory here match those in testSearchSeconds, so both
        // kinds of check read the same calendar setup.
        long realTimeInMillis = BusinessCalendar.computeTimerTime(startTime, expression, "TestBusinessCal",
                tr.getTestDir(), -1);
        // Integer division drops the millisecond part before the comparison, so the result is
        // whole seconds, like expectedTime.
        long resultTime = realTimeInMillis / 1000;
        int diffTime = Math.abs((int) (resultTime - expectedTime));
        // The tolerance is in seconds, about 16.7 minutes. For example, a result of 1075761500
        // against 1075761000 gives a difference of 500 and passes.
        if (diffTime <= 1000) {
            tr.markPassed(outMsg);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("\nStart date: ");
            sb.append((new Date(startTime)).toString());
            sb.append("\nExpression: ");
            sb.append(expression);
            sb.append("\nExpected: ");
            // expectedTime is multiplied back to milliseconds so it can be shown as a Date.
            sb.append((new Date(expectedTime * 1000)).toString());
            sb.append("\nGot: " + resultTime);
            sb.append((new Date(realTimeInMillis)).toString());
            tr.markFailed(outMsg, sb.toString());
        }
    }

    /** Tests searching seconds. (test2)
     * @param startTime
     * @param secs
     * @param expectedEnd
     * @param expectedStart
     * @param msg
     * @throws Exception
     */
    private void testSearchSeconds(long startTime, int secs, long expectedEnd, long expectedStart, String msg)
            throws Exception {
        // One instance answers both searches, so end and start are computed from the same calendar
        // state.
        BusinessCalendar bc = BusinessCalendar.getBusinessCalendar("TestBusinessCal", tr.getTestDir(), -1);

        long newEndTime = bc.searchSecondsToEnd(startTime, secs);
        long newBeginTime = bc.searchSecondsToStart(startTime, secs);
        testAndReportDates(msg, " - Search Seconds End", newEndTime, expectedEnd);
        testAndReportDates(msg, " - Search Seconds Start", newBeginTime, expectedStart);
    }

    /** Tests if the Expected date and Actual date are the same and logs the results.
     * @param msg
     * @param mod
     * @param actual
     * @param expected
     */
    private void testAndReportDates(String msg, String mod, long actual, long expected) {

        // This is exact millisecond equality with no tolerance, unlike the timer-expression
        // checks.
        if (expected == actual) {
            tr.markPassed(msg + mod);
        } else {

            StringBuffer sb = new StringBuffer();
            sb.append("Expected Date: ");
            sb.append(new Date(expected).toString());
            sb.append("Actual Date: ");
            sb.append(new Date(actual).toString());
            tr.markFailed(msg + mod, sb.toString());
        }
    }

    /** This method is the entry point into this java class. */
    public static void main(String args[]) {
        String newArgs[] = new String[1];
        newArgs[0] = "com.belnonex.iflowqa.testframe.TestBusinessCalendar";
        // The driver gets only this class name and runs it as a test set.
        TestDriver.main(newArgs);
    }

}
