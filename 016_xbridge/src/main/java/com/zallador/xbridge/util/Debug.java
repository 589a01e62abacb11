/*
 * Filters console output by severity. Each Debug instance holds a threshold from 0 (DEBUG) to 5
 * (FATAL), and the level-taking print methods write a message, prefixed with its level label, only
 * when the message's level is at or above that threshold. The threshold comes from a constructor
 * argument or, by default, from the "debug" system property, which is read once when the class
 * loads. Static helpers unwrap nested RemoteException chains and write the details of an
 * XException carried inside a RemoteException to a stream.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.XException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Serializable debugging class providing 6 levels (DEBUG...FATAL)
 * 	of debugging output
 */
public class Debug implements Serializable
{
   // DEBUG_PROP_KEY = property to fetch. Set from commandline
   public static String DEBUG_PROP_KEY = "debug";

   /**
    * Evaluated once at class initialisation, so running with -Ddebug=3 makes every no-argument
    * Debug filter at WARN. Later changes to the property or to DEBUG_PROP_KEY have no effect. The
    * value is null when the property is absent.
    */
   public static String DEBUG_LEVEL = System.getProperty(DEBUG_PROP_KEY);

   /**
    * Levels rise with severity, and each value also indexes DEBUG_LEVELS, so the two must stay in
    * step.
    */
   public static byte DEBUG       = 0;
   public static byte INFO        = 1;
   public static byte OPERATION   = 2;
   public static byte WARN        = 3;
   public static byte ERROR       = 4;
   public static byte FATAL       = 5;

   /**
    * Label prefixes indexed by level value. For example, standardPrintln(ERROR, "x") prints
    * "ERROR:     x".
    */
   private static String[] DEBUG_LEVELS =
   {   
		"DEBUG:     ",
		"INFO:      ",
        "OPERATION: ",
		"WARNING:   ",
		"ERROR:     ",
        "FATAL:     "
   };

   /**
    * Threshold used when no valid level is supplied. Messages below OPERATION (DEBUG, INFO) are
    * suppressed.
    */
   private byte level = OPERATION;


   public Debug()
   {
      // Passes the startup property string. When it is null, the field keeps its OPERATION
      // default.
      this(DEBUG_LEVEL);
   }

   public Debug(byte l)
   {
	   setLevel(l);
   }

   public Debug(String lev)
   {
      // For a null string, level stays at the OPERATION default.
      if (lev != null)
      {
         byte b = OPERATION;
         try
         {
            // A non-numeric string such as "high" falls to the catch branch and yields OPERATION.
            b = Byte.parseByte(lev);
         }
         catch (NumberFormatException e)
         {
            b = OPERATION;
         }
         this.level = b;
      }
   }

   public byte getLevel()
   {
      return level;
   }

   public void setLevel(byte l)
   {
      // Out-of-range values do not clamp here but reset to OPERATION. For example, setLevel((byte)
      // 9) gives OPERATION, not FATAL.
      if ((l < DEBUG) || (l > FATAL))
      {
         this.level = OPERATION;
      }
      else
      {
         this.level = l;
      }
   }

   public void standardPrintln(String msg)
   {
      System.out.println(msg);
   }

   public void standardPrintln(byte level, String msg)
   {
      // Clamps the message level so the DEBUG_LEVELS lookup stays inside the array.
      level = resetLevel(level);
      // With threshold WARN (3), an INFO (1) message is dropped and an ERROR (4) message prints.
      if (this.level <= level)
      {
         msg = DEBUG_LEVELS[level] + msg;
         System.out.println(msg);
      }
   }

    public void standardPrint(String msg)
    {
        System.out.print(msg);
    }

    public void standardPrint(byte level, String msg)
    {
        level = resetLevel(level);
        if (this.level <= level)
        {
            msg = DEBUG_LEVELS[level] + msg;
            System.out.print(msg);
        }
    }

    public void standardPrintln()
    {
        System.out.println();
    }

   /**
    * Clamps rather than resets. For example, -2 becomes DEBUG and 9 becomes FATAL.
    */
   private byte resetLevel(byte level)
   {
      if (level < DEBUG)
      {
         level = DEBUG;
      }
      else if (level > FATAL)
      {
         level = FATAL;
      }
      return level;
   }

   /**
    * Method getRemoteExceptionDetails - Recurse through exceptions to
    * get embedded exception details.
    * @param   Throwable   Starting exception object.
    * @return  Throwable   Embedded exception.
    */
   public static Throwable getRemoteExceptionDetails(Throwable ex)
   {
      // remote method exception from client
      Throwable last = null;
      // Walks the detail chain while the current throwable is a RemoteException. If
      // RemoteException A wraps RemoteException B, which wraps an IOException C, the loop stops at
      // C.
      while ((ex != null) && (ex instanceof java.rmi.RemoteException))
      {
         last = ex;
         ex = ((RemoteException) ex).detail;
      }
      // If the chain ends in a null detail, the innermost RemoteException is returned instead, for
      // example B when B.detail is null. A null argument returns null.
      return (ex == null? last : ex);
   }

   /**
    * Prints out embedded RemoteExceptions and an embedded XException, if
    * any, as well.
    * @param ex RemoteException, non-null.
    * @param stream Stream to write to; will be closed after being written.
    */
   public static void printRemoteExceptions(RemoteException ex, OutputStream stream)
   {
        // Output is written only when the direct detail is an XException. Other RemoteExceptions
        // write nothing, but the stream is still closed below.
        if (ex != null)
        {
            if (ex.detail instanceof XException)
            {
                XException xe;
                xe = (XException) ex.detail;
                Throwable actualxex;
                actualxex = xe.getActualThrowableObject();
                // The text combines the actual throwable's class and message with the XException's
                // embedded message stack.
                String buf = "\tActual exception is [" + actualxex.getClass().getName() + "] " + actualxex.getMessage() + "\n\n\tXException stack of embedded...\n";
                buf += "\t" + xe.getEmbeddedMessagesStack(xe) + "\n\t...Done embedded stack trace.\n\n";
                try
                {
                    // getBytes uses the platform default charset.
                    stream.write(buf.getBytes());
                }
                catch (IOException e)
                {
                    System.out.println("IOException cannot print remote and embedded exceptions " + e.getMessage());
                }
            }
        }
       // Closes the stream on every path, including a null ex and a failed write, so the caller
       // must not reuse it. A failure to close is ignored.
       try
       {
           stream.close();
       }
       catch (IOException e)
       {
       }
   }
}
