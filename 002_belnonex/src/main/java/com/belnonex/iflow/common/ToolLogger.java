/*
 * Writes log lines from the command-line tools to a file or the console and passes each logged
 * event to registered listeners. ToolLogger instances hold only a name, and every instance
 * forwards to the one static LogHandler, so the output file, the level and the listeners are
 * global. A prn call wraps its arguments in a LogEventImpl stamped with SystemClock time. The
 * handler drops it if its level is above the configured one, expands LOG_FORMAT into the event's
 * formatted message, and writes that under a lock to the current writer. It then notifies
 * listeners outside that lock. printDirect events carry level NONE and already-formatted text, so
 * they skip both the filter and the formatting.
 */
package com.belnonex.iflow.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Enables the logging of output from the commandline tools.
 */
public class ToolLogger
{
	/**
	 * Levels run from ERR=0 to TRC=4, where a higher number means more verbose; they also index
	 * LEVEL_FORMAT.
	 */
	public static final int TRC = 4;
    public static final int DBG = 3;
    public static final int INF = 2;
    public static final int WRN = 1;
    public static final int ERR = 0;
    /**
     * NONE lies outside 0..4 and marks pre-formatted events; isValidLevel, formatLevel and
     * writeLog each treat it specially.
     */
    public static final int NONE = -999;
    private static final int PREVIOUS_LEVEL_INIT = NONE;
    private static final int MIN_LEVEL = ERR;
    private static final int MAX_LEVEL = TRC;
    
    private static final int BUFFER_SIZE = 200;    
    /**
     * %T is expanded to the timestamp, %L to the level name and %M to the message. For example, a
     * WRN with message "disk full" and a throwable message "boom" becomes "[<timestamp>] WARN :
     * disk full; boom". %C is supported by handleEscapeSequence but is not used in this format.
     */
    private static final String LOG_FORMAT = "[%T] %L : %M";
    private static final String LOG_SEPARATOR = "";
    private static final char LOGFORMAT_ESCAPE = '%';
    private static final char LOGFORMAT_TIMESTAMP = 'T';
    private static final char LOGFORMAT_LEVEL = 'L';
    private static final char LOGFORMAT_CATEGORY = 'C';
    private static final char LOGFORMAT_MESSAGE = 'M';
    private static final String TIMESTAMP_FORMAT = "MMM dd yyyy - HH:mm:ss.SSS";
    
    /**
     * The order must match the level constants, because formatLevel indexes this array with level
     * - MIN_LEVEL.
     */
    private static final String[] LEVEL_FORMAT = new String[] {"ERROR", "WARN", "INFO", "DEBUG", "TRACE"};

    /**
     * handler is declared before defaultLogger, so it is initialised before the default instance
     * exists.
     */
    static LogHandler handler = new LogHandler();
    static ToolLogger defaultLogger = new ToolLogger("default");
    
    public static ToolLogger getLogger()
    {
    	return defaultLogger;
    }
    
    /**
     * A fresh instance is returned on every call, with no caching; all instances still share the
     * same handler.
     */
    public static ToolLogger getLogger(String cl)
    {
    	return new ToolLogger(cl);
    }
    
    private String name;
    
    private ToolLogger(String clazz)
    {
    	this.name = clazz;
    }
        
    /**
     * Print the message and throwable to the output.
     * 
     * @param level the level.
     * @param message the message.
     * @param t the throwable.
     */
    public void prn(int level, String message, Throwable t)
    {
		prnInternal(level, message, t);
    }
        
    /**
     * Print the message to the output.
     * 
     * @param level the level.
     * @param message the message.
     */
    public void prn(int level, String message)
    {
		prnInternal(level, message, null);
    }

    /**
     * Print the throwable to the output.
     * 
     * @param level the level.
     * @param t the throwable.
     */
    public void prn(int level, Throwable t)
    {
		// An empty message makes the %M expansion skip the "; " delimiter, so only the throwable's
		// message appears.
		prnInternal(level, "", t);
    }

    /**
     * Print the throwable to the output.
     * 
     * @param t the throwable.
     */
    public void prn(Throwable t)
    {
		// ERR is 0, and setOutputLevel accepts only 0..4, so these events pass the level filter at
		// every setting.
		prnInternal(ERR, "", t);
    }
	
    /**
     * Print the already formatted message to the output.
     * 
     * @param formattedMessage the message.
     */
    public void printDirect(String formattedMessage)
    {
		// The event gets level NONE, so it is written regardless of the output level.
		prnInternal(formattedMessage);
    }

    /**
     * Set the output file for the log, If null, uses the console.
     * Sets handlers on all registered loggers.
     * 
     * @param fileName the name of the file.
     * @param append True to append any existing file, false to recreate.
     */
    public void setOutputFile(String fileName, boolean append)
    {            
        // Because the handler is static, this changes the destination for every ToolLogger
        // instance.
        getHandler().setOutputFile(fileName, append);
    }

    /**
     * Sets the log level. Levels below this will not be output.
     * 
     * @param level the log level.        
     */
    public void setOutputLevel(int level)
    {
    	// Values outside ERR..TRC are silently ignored and leave the current level unchanged.
    	getHandler().setOutputLevel(level);
    }
    
    /**
     * Adds a log listener.
     * 
     * @param listener the listener.
     */
    public void addListener(LogListener listener)
    {
        getHandler().addListener(listener);        
    }
    
    /**
     * Remove a log listener.
     * 
     * @param listener the listener.
     */
    public void removeListener(LogListener listener)
    {
        getHandler().removeListener(listener);        
    }
    
    /**
     * Get the registered listeners.
     * 
     * @return the listeners.
     */
    public LogListener[] getListeners()
    {
        return getHandler().getListeners();    
    }
    
    private void prnInternal(int level, String message, Throwable t)
    {
        // The timestamp is taken when prn is called, not when the line is written.
        LogEventImpl event = new LogEventImpl(name, SystemClock.currentTimeMillis(), level, message, t);
        getHandler().log(event);
    }
        
    private void prnInternal(String formattedMessage)
    {
        LogEventImpl event = new LogEventImpl(formattedMessage);
        getHandler().log(event);
    }

    private LogHandler getHandler()
    {
    	return handler;
    }
    
    private static class LogHandler
    {    
        private Set listeners = new HashSet();
        private String logFile = null;
        private PrintWriter writer = null;
        private static PrintWriter console = new PrintWriter(System.out);
        /**
         * The default of 2 is INF, so DBG and TRC events are dropped until the level is raised.
         */
        private int logLevel = 2;
        /**
         * Remembers the last written level so writeLog can decide whether to print LOG_SEPARATOR
         * before the next entry.
         */
        private int previousLevel = PREVIOUS_LEVEL_INIT;
        
        private void log(LogEventImpl event)
        {
        	// Filtering happens first, so events that are dropped are never formatted.
        	if (!isValidLevel(event))
        	{
        		return;
        	}
        	
            // Only events from printDirect arrive with a formatted message; all others are
            // formatted here.
            if (event.getFormattedMessage() == null)
            {
            	String message = format(event);        	
            	event.setFormattedMessage(message);
            }
            
        	// Holding the lock keeps one event's line and stack trace together when threads log
        	// concurrently; listeners are called after the lock is released.
        	synchronized (this)
        	{
        		writeLog(getWriter(), event);
        	}
        	handleListeners(event);
        }        
        
        private boolean isValidLevel(LogEventImpl event)
        {
        	int level = event.getLevel();
        	if (level == NONE)
        	{
        		return true;
        	}
        	
            if ((level < MIN_LEVEL) || (level > MAX_LEVEL))
            {
    			return false;
            }

            // With logLevel 2, WRN (1) and INF (2) pass, while DBG (3) returns false.
            return !(level > getLevel());
        }
        
        private String format(LogEventImpl event)
        {  
            StringBuffer buffer = new StringBuffer(BUFFER_SIZE);

            // Expand the escape sequences of the log format in a basic state machine:
            // state 0 for normal text, state 1 for after reading a % character
            int mode = 0;

            for (int i = 0; i < LOG_FORMAT.length(); i++)
            {
                char c = LOG_FORMAT.charAt(i);
                switch (mode)
                {
	                case 0:
	                    if (c == LOGFORMAT_ESCAPE) 
	                    {
	                        // Switch to mode 1, dropping the %
	                        mode = 1;
	                    } 
	                    else 
	                    {
	                        // Just write out the character
	                        buffer.append(c);
	                    }                        
	                    break;
	                    
	                case 1:
                        // The character after % is consumed whether or not handleEscapeSequence
                        // recognises it; unknown codes append nothing.
                        handleEscapeSequence(c, event, buffer);                        
                        mode = 0;                            
	                    break;
                }
            }
            
            return buffer.toString();
        }
        
        private void handleEscapeSequence(char c, LogEventImpl event, StringBuffer buffer)
        {
            switch (c)
            {
                case LOGFORMAT_TIMESTAMP:
                    buffer.append(formatMillis(event.getMillis()));
                    break;
    
                case LOGFORMAT_LEVEL:
                    buffer.append(formatLevel(event.getLevel()));    
                    break;
                    
                case LOGFORMAT_CATEGORY:
                   
                    if (event.getName() != null)
                    {
                        buffer.append(event.getName());
                    }
                    
                    break;
                    
                case LOGFORMAT_MESSAGE:
                    
					String delimiter = LOG_SEPARATOR;
                    // A blank message leaves the delimiter as the empty LOG_SEPARATOR, so a
                    // throwable message is appended with no prefix. A non-blank message switches
                    // the delimiter to "; ".
                    if (event.getMessage() != null && event.getMessage().trim().length() > 0) 
                    {
                    	buffer.append(event.getMessage());
						delimiter = "; ";
                    }                    
					if (event.getThrowable() != null && event.getThrowable().getMessage() != null)
                    {						
	                    buffer.append(delimiter);
					    buffer.append(event.getThrowable().getMessage());
                    }
                    
                    break;

                default:
            }            
        }

        private String formatLevel(int level)
        {
            if (level == NONE)
            {
                return LOG_SEPARATOR;
            } 
            
            // isValidLevel has already limited the level to 0..4 here, so the index stays within
            // the array.
            return LEVEL_FORMAT[level - MIN_LEVEL];
        }    

        private String formatMillis(long millis)
        {
        	// A new SimpleDateFormat is built per call because instances of that class are not
        	// thread-safe, and format runs outside the lock.
        	SimpleDateFormat f = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.ENGLISH);
            return f.format(new Date(millis));            
        }

        private synchronized void writeLog(PrintWriter pw, LogEventImpl event)
        {
	        // In effect, the separator is printed whenever the previous entry had a real level,
	        // and not at the start or after a direct message.
	        if (!(previousLevel == NONE || (previousLevel == NONE && event.getLevel() == NONE)))
	        {
	            pw.print(LOG_SEPARATOR);
	        }
	        
	        pw.println(event.getFormattedMessage());        

            if (event.getThrowable() != null)
            {
                // The stack trace is written after the formatted line, to the same writer.
                event.getThrowable().printStackTrace(pw);
            }

	        previousLevel = event.getLevel();          
            
            // Flushing after every entry puts the line in the file or console immediately.
            pw.flush();
        }
        
        synchronized void addListener(LogListener listener)
        {
            if (listener != null)
            {
                listeners.add(listener);
            }
        }
        
        synchronized void removeListener(LogListener listener)
        {
            if (listener != null)
            {
                listeners.remove(listener);
            }
        }

        synchronized LogListener[] getListeners()
        {
            // Returns a copy made under the lock, so handleListeners iterates a snapshot.
            // Listeners added or removed during a callback therefore do not disturb the loop.
            int size = listeners.size();
            LogListener[] result = new LogListener[size];
            
            Iterator itr = listeners.iterator();
            int index = 0;
            while (itr.hasNext())
            {
                result[index++] = (LogListener) itr.next();
            }
            
            return result;
        }

        private void handleListeners(LogEventImpl event)
        {
            LogListener[] current = getListeners();
            for (int i = 0; i < current.length; i++)
            {
                // An exception thrown by a listener propagates to the prn caller and skips the
                // remaining listeners.
                current[i].eventLogged(event);
            }            
        }
        
        synchronized void setOutputFile(String fileName, boolean append)
        {
            // Bail if the new file matches the current file
            if ((fileName != null) && (fileName.equals(logFile)))
            {
                return;
            }
            
            // The old file is closed first. If opening the new one fails, writer stays null and
            // output falls back to the console.
            if (writer != null)
            {
                writer.flush();
                writer.close();
                writer = null;
                logFile = null;
            }
            
            if (fileName != null)
            {
                try
                {
                    // FileOutputStream signals a file it cannot open with FileNotFoundException, a
                    // subclass of IOException caught below.
                    writer = new PrintWriter(new FileOutputStream(fileName, append));
                    logFile = fileName;                    
                }
                catch (IOException ioe)
                {
                    System.err.println("Failed to set log file: " + fileName);
                }
            }
            
            // Resetting to NONE means no separator is printed before the first entry in the new
            // destination.
            previousLevel = NONE;
        }
        
        synchronized void setOutputLevel(int level)
        {
            if ((level < MIN_LEVEL) || (level > MAX_LEVEL))
            {
                return;
            }
                        
            logLevel = level;
        }
        
        private synchronized PrintWriter getWriter()
        {
            if (writer == null)
            {
                // The shared console writer wraps System.out and is used whenever no log file is
                // open.
                return console;
            }
            
            return writer;
        }
        
        private synchronized int getLevel()
        {
            return logLevel;
        }               
    }
    
    private static class LogEventImpl implements LogEvent
    {
        private String formattedMessage;
        private String name;
        private long millis;
        private int level;
        private String message;
        private Throwable t;
        
        LogEventImpl(String name, long millis, int level, String message, Throwable t)
        {
            this.name = name;
            this.millis = millis;
            this.level = level;
            this.message = message;
            this.t = t;
        }
        
        /**
         * Only the text and level are set, so name, message and throwable stay null and millis
         * stays 0.
         */
        LogEventImpl(String formattedMessage)
        {
            this.formattedMessage = formattedMessage;
            this.level = NONE;
        }
        
        public String getFormattedMessage()
        {
        	return formattedMessage;
        }
        
        void setFormattedMessage(String formattedMessage)
        {
        	this.formattedMessage = formattedMessage;
        }        
        
        String getName()
        {
            return name;
        }
        
        long getMillis()
        {
            return millis;
        }
        
        String getMessage()
        {
            return message;
        }
        
        int getLevel()
        {
            return level;
        }
                
        Throwable getThrowable()
        {
            return t;
        }                
    }    
}
