package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.IBPMLogger;
import com.belnonex.iflow.common.logging.IBPMLoggerFactory;

import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * Class for writing messages to a trace log.
 */

public class DebugLog implements Serializable {

    /**
     * Public and mutable; when false, every prn overload writes nothing and prnEx returns its
     * exception unchanged.
     */
    public static boolean LOGActive = true; // Turn debugging messages in module on/off.
    /**
     * Not read inside this class; callers test it before building trace text, as
     * ProcessFlags.hasTimers does.
     */
    public static boolean TRACE_INF = true; // Turn trace debugging messages in module on/off.

    /**
     * Lower values are more severe, and AUDIT sits below ERR at -1.
     */
    public static final int INF = 2;    // Information
    public static final int WRN = 1;    // Warning
    public static final int ERR = 0;    // Error
    public static final int AUDIT = -1;    // AUDIT

    // Constant definitions for log type.
    public static final int LOGGER_IBPMSERVER = 0;
    public static final int LOGGER_ANALYTICS = 1;

    /**
     * A String containing blanks is used to make the module name up to MAX_MODULE_NAME_LEN characters
     * long before outputting the message.
     */
    private static String BlankString = "                                                            ";
    /**
     * Maximum length of module name, if a name is used that is shorter it will be filled with blanks
     * if not the name will be truncated to MAX_MODULE_NAME_LEN characters.
     */
    private static int MAX_MODULE_NAME_LEN = 60;

    /**
     * Name of module logging messages using this instance, i e the string inserted at the beginning
     * of the message.
     */
    private String _moduleName = null;

    /**
     * Reference to API method that should be used to log messages.
     */
    private transient IBPMLogger logger = null;

    /**
     * Type of logger given to the constructor, kept so the logger can be recreated after deserialization.
     */
    private int _loggerType = LOGGER_IBPMSERVER;

    /**
     * Creates a logger of the server type and prepends the <code>dbgModuleName</code> to all logged messages.
     * @param dbgModuleName module/class name used to prepend logged messages.
     */
    public DebugLog(String dbgModuleName) {
        // Always uses the server logger type.
        this(dbgModuleName, LOGGER_IBPMSERVER);
    }

    /**
     * Creates logger that uses the API method defined by <code>loggerType</code> to log messages.
     * <p>
     * And prepends the <code>dbgModuleName</code> to all logged messages.
     * @param dbgModuleName module/class name used to prepend logged messages.
     * @param loggerType type of logger to be created (e.g. iFlow or Analytics logger).
     */
    public DebugLog(String dbgModuleName, int loggerType) {
        // A null dbgModuleName throws NullPointerException here, before any logger is created.
        _moduleName = generateModulName(dbgModuleName);
        // The logger field is transient, so this type is kept separately for ensureLogger.
        _loggerType = loggerType;
        logger = IBPMLoggerFactory.createLogger(loggerType);
    }

    /**
     * Static call to generate a module name.
     * @param dbgModuleName The name to be used as module name.
     * @return The modulename as generated from the name given in dbgModuleName.
     */
    final static public String generateModulName(String dbgModuleName)
    {
        // Normalize length of module name.
        if (dbgModuleName.length() < MAX_MODULE_NAME_LEN) {
            // Pads with blanks up to BlankString's length, so every module prefix has the same
            // width. With a 60-blank string, "ObjectIDRange" (13 chars) gets 47 blanks.
            dbgModuleName = dbgModuleName.concat(BlankString.substring(dbgModuleName.length()));
        } else {
            // A name of exactly MAX_MODULE_NAME_LEN characters also lands here and is returned
            // unchanged.
            dbgModuleName = dbgModuleName.substring(0, MAX_MODULE_NAME_LEN);
        }
        // The ": " separator follows the padding, so a 60-character name yields a 62-character
        // prefix.
        return (new StringBuffer().append(dbgModuleName).append(": ")).toString();
    }


    /**
     * Basic method for writing a trace message including up to three parts. The messages
     * will be concatenated before written to the log.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param msg1 First part of the message to be written to log.
     * @param msg2 Second part of the message to be written to log.
     * @param msg3 Third part of the message to be written to log.
     */
    public void prn(int severity, String msg1, String msg2, String msg3) {

        prnInt(severity, msg1, msg2, msg3, null);
    }

    /**
     * Basic method for writing a trace message including up to two parts. The messages
     * will be concatenated before written to the log.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param msg1 First part of the message to be written to log.
     * @param msg2 Second part of the message to be written to log.
     */
    public void prn(int severity, String msg1, String msg2) {

        prnInt(severity, msg1, msg2, null, null);
    }

    /**
     * Method for writing a trace message composed of up to four parts.
     * 
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param msg1 First part of the message to be written to log.
     * @param msg2 Second part of the message to be written to log.
     * @param msg3 Third part of the message to be written to log.
     * @param msg4 Forth part of the message to be written to log.
     */
    public void prn(int severity, String msg1, String msg2, String msg3, String msg4) {

        prnInt(severity, msg1, msg2, msg3, msg4);
    }

    /**
     * Method for writing a trace message.
     * @param msg The whole trace message.
     */
    public void prn(String msg) {
        
        // Logged at INF severity.
        prn(INF, msg, null, null);
    }

    /**
     * Method for writing a trace message.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param msg Message to be written to the log.
     */
    public void prn(int severity, String msg) {

        prnInt(severity, msg, null, null, null);
    }

    /**
     * Writes a trace message representing a throwable, extracted using its <code>toString()</code> method.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param e Throwable to be written as a trace message.
     */
    public void prn(int severity, Throwable e) {

        ensureLogger();
        // A null e throws NullPointerException here; it is not caught like logger failures are.
        prnInt(severity, e.toString(), null, null, null);
    }

    /**
     * Writes a trace message followed by the text of a throwable.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param msg1 First part of the message to be written to log.
     * @param e Throwable whose <code>toString()</code> is written as second part.
     */
    public void prn(int severity, String msg1, Throwable e) {

        ensureLogger();
        // A null e throws NullPointerException before anything is logged.
        prnInt(severity, msg1, e.toString(), null, null);
    }

    /**
     * Writes the message belonging to the given error code.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param ErrorCode Error code whose message is written to the log.
     */
    public void prn(int severity, int ErrorCode) {

        // The text comes from ErrorMessage at call time, even when LOGActive is false.
        prnInt(severity, ErrorMessage.getInstance().getString(ErrorCode), null, null, null);
    }

    /**
     * Writes the message belonging to the given error code with one insert.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param ErrorCode Error code whose message is written to the log.
     * @param variable Insert for the message.
     */
    public void prn(int severity, int ErrorCode, String variable) {

        // The exception is only a carrier for the formatted message and is never thrown.
        ServerOperationFailed sof = new ServerOperationFailed(ErrorCode, variable);
        prnInt(severity, sof.getMessage(), null, null, null);
    }

    /**
     * Writes the message belonging to the given error code and cause.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param ErrorCode Error code whose message is written to the log.
     * @param e Cause of the error.
     */
    public void prn(int severity, int ErrorCode, Throwable e) {

        ServerOperationFailed sof = new ServerOperationFailed(ErrorCode, e);
        prnInt(severity, sof.getMessage(), null, null, null);
    }

    /**
     * Writes the message belonging to the given error code and cause with one insert.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param ErrorCode Error code whose message is written to the log.
     * @param variable Insert for the message.
     * @param e Cause of the error.
     */
    public void prn(int severity, int ErrorCode, String variable, Throwable e) {

        ServerOperationFailed sof = new ServerOperationFailed(ErrorCode, e);
        // The insert is set after construction because this constructor takes the cause, not the
        // insert.
        sof.setParam(0, variable);
        prnInt(severity, sof.getMessage(), null, null, null);
    }

    /**
     * Writes a trace message to the log representing an exception.
     * @param msg Exception to be written as a trace message.
     */
    public void prn(Exception msg) {
        
        prnEx(msg, null);
    }

    /**
     * Writes the outcome of an exception to the log and returns the exception produced by the logger.
     * @param ex Exception to be written as a trace message.
     * @param msg Message that will be added in clear text to be associated with the exception (Exception text).
     * @return The exception returned by the logger, or <code>ex</code> if logging is off or failed.
     */
    public Exception prnEx(Exception ex, String msg) {

        // With logging off, no logger is created and the caller gets its own exception back.
        if(!LOGActive) return ex;
        ensureLogger();
        try {
            // Any failure inside the logger is swallowed, and ex is returned instead.
            return logger.prnEx(_moduleName, ex, msg);
        } catch (Exception dummy) {}

        return ex;
    }

    /**
     * Writes a trace message to the log composed of the objectId and the message.
     * @param severity   The severity tagged to the message. See {@link com.belnonex.iflow.common.DebugLog}.
     * @param objectID   The objectId representing the trace message.
     * @param msg        Message to which the objectId has been added.
     */
    public void prn(int severity, long objectID, String msg) {
        // Only the argument order differs from the overload it calls.
        prn(objectID, severity, msg);
    }

    /**
     * Writes a trace message to the log composed of the objectId and the message.
     * @param objectID   The objectId representing the trace message.
     * @param severity   The severity tagged to the message. See {@link com.belnonex.iflow.common.DebugLog}.
     * @param msg        Message to which the objectId has been added.
     */
    final public void prn(long objectID, int severity, String msg) {
        // Written as four parts. For id 42 and msg "done", the text reads "ObjectID:42: done" once
        // concatenated.
        prnInt(severity, "ObjectID:", Long.toString(objectID), ": ", msg);
    }

    /**
     * Method for setting where the resulting log will be placed.
     * Errors reported by the logger are ignored.
     * @param FileName Name of log file or directory.
     * @param Recycle   Passed on to the logger.
     * @throws  IOException Declared for callers; not thrown by this implementation.
     */
    public void setOutput(String FileName, boolean Recycle) throws IOException {
        
        ensureLogger();
        try {
            // Failures are swallowed, so a bad file name leaves the previous output in place
            // without notice.
            logger.setOutput(FileName, Recycle);
        } catch (Exception dummy) {}
    }

    /**
     * Method for changing the output level of the log.
     *
     * @param level The level of the outputLevel.
     */
    public void setOutputLevel(int level) {

        ensureLogger();
        try {
            logger.setOutputLevel(level);
        } catch (Exception dummy) {}
    }

    /**
     * Internal method used by all methods composing a log message to finally printout the
     * final composed message.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param msg1 First part of the message to be written to log.
     * @param msg2 Second part of the message to be written to log.
     * @param msg3 Third part of the message to be written to log.
     * @param msg4 Forth part of the message to be written to log.
     */
    private final void prnInt(int severity, String msg1, String msg2, String msg3, String msg4) {

        // Checked before ensureLogger, so switching logging off also avoids creating a logger.
        if(!LOGActive) return;

        ensureLogger();
        try {
            // Logger exceptions are dropped so that tracing never breaks the calling operation.
            logger.prnInt(_moduleName, severity, msg1, msg2, msg3, msg4);
        } catch (Exception e) {}
    }

    /**
     * Method for writing a trace message composed of a text part and an XML document.
     * @param severity Severity of the trace message (INF, WRN, ERR or AUDIT).
     * @param FirstPart First part of the message to be written to log (Expected to be text).
     * @param SecondPart Second part of the message to be written to log (Expected to be XML in form of a Document).
     */
    public final void prn(int severity, String FirstPart, Document SecondPart) {

        if(!LOGActive) return;
        ensureLogger();
        try {
            try {
                // Failures here are logged as an exception through prn(Exception), and any failure
                // of that is swallowed by the outer try.
                logger.prnXml(_moduleName, severity, FirstPart, SecondPart);
            } catch (Exception e) {
            	prn(e);
            }
        } catch (Exception dummy) {}
    }

    /**
     * Ensures that the logger variable is assigned before use. The logger is transient
     * and is therefore missing after the object has been deserialized.
     */
    private void ensureLogger() {
        if (logger == null) {
            // After deserialization the logger is recreated with the type the constructor was given.
            logger = IBPMLoggerFactory.createLogger(_loggerType);
        }
    }

}
