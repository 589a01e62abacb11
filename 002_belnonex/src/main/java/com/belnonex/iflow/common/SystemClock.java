package com.belnonex.iflow.common;

import com.belnonex.iflow.serveree.impl.standardclock.StandardTimeProvider;
import com.belnonex.iflow.serveree.intf.TimeProviderIntf;
import com.belnonex.iflow.serveree.intf.TimerAdapter;

/**
 * A central clock that should replace all System.currentTimeMillis() calls.
 */
public class SystemClock {
    /**
     * Every static method delegates to the provider, so replacing it changes the time source for
     * all callers.
     */
    private static DebugLog dLog = new DebugLog("SystemClock");
    /*
     * The time provider that supplies the current time.
     */
    private static TimeProviderIntf _provider = new StandardTimeProvider();

    /*
     * Sets a time provider.
     */
    public static void setTimeProvider(TimeProviderIntf provider) {
        dLog.prn(5,"setTimeProvider()");
        // Null is rejected so the provider field is never null and the delegating calls cannot
        // fail on it.
        if(provider == null) {
            throw new IllegalArgumentException("provider is null");
        }
        _provider = provider;
    }

    // functions that replace calls to System functions

    public static long currentTimeMillis() {
        return _provider.currentTimeMillis();
    }

    public static void setCurrentTimeMillis(long msec) {
        dLog.prn(5,"setCurrentTimeMillis("+msec+")");
        _provider.setCurrentTimeMillis(msec);
    }

    public static void sleep(long millis) throws InterruptedException {
        dLog.prn(5,"sleep("+millis+")");
        _provider.sleep(millis);
    }

    // functions that replace calls to java.util.Timer functions

    public static TimerAdapter getTimerAdapter(boolean supportSimulation) {
        return _provider.getTimerAdapter(supportSimulation);
    }

    /**
     * The next execution time is whatever the current provider computes from currentTime.
     */
    public static long getNextTimeMillis(long currentTime) {
        return _provider.getNextExecutionTime(currentTime);
    }
}
