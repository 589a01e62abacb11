/*
 * Servlet whose init() creates an IflowStartup and calls startTimer() on it, logging at level 2
 * before and after.
 */
package com.belnonex.iflow.startup;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.impl.common.IflowStartup;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class IflowStartupServlet extends HttpServlet {

    public void init() throws ServletException {
        dLog.prn(2, "init(): Started");
        
        IflowStartup startup = new IflowStartup();
        startup.startTimer();

        dLog.prn(2, "init(): Completed");
    }

    /**
     * Instance field initializers run during construction, before the container calls init(), so
     * dLog is already set when init() logs.
     */
    private DebugLog dLog = new DebugLog("IflowStartupServlet");
}
