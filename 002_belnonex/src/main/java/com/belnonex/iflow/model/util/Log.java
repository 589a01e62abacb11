package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * A utility class for providing debugging information about
 * the process status of  ekanban modules. It can control the
 * amount of information provided at runtime.
   provides 4 levels of debugging information as follows.
   LEVEL0: print no information
   LEVEL1: print super level information
   LEVEL2: print intermediate info for errorless execution
   LEVEL3: print detailed info
 */
public class Log
{
  public static final int LEVEL0 = 0;
  public static final int LEVEL1 = 1;
  public static final int LEVEL2 = 2;
  public static final int LEVEL3 = 3;

  /**
   * Each line reads "<date>:   <message>".
   */
  private static final String formatString = ":   ";

  /**
   * A message is printed only when its level is <= _level. The default of -1 suppresses
   * everything, including LEVEL0 messages, until setOutputLevel is called.
   */
  private static int _level = -1;
  private static PrintStream _ps = System.out;

  /**
   * Prints out the exception message according to level.
   * @param level debugging level to control the printing.
   * @param e the throwable whose message is printed.
   */
  public static void println(int level, Throwable e)
  {
    if (level <= _level)
    {
      String message = e.getMessage();
      // Some throwables carry no message. toString() still yields at least the class name, so the
      // line is never just "null".
      if (message == null) {
        message = e.toString();
      }
      _ps.println(new Date().toString()+formatString+message);
    }
  }

  /**
   * Prints out the error message with an error code
   * @param level the debug level for this message
   * @param errorCode the error code
   * @param variable a string variable used by the error code
   */
  public static void println(int level, int errorCode, String variable)
  {
    if (level <= _level)
    {
      // The exception is built only to reuse its error-code formatting. It is never thrown.
      ServerOperationFailed sof;
      sof = new ServerOperationFailed(errorCode,variable);
      _ps.println(new Date().toString()+formatString+sof.getMessage());
    }
  }

  /**
   *  Print a int value for debugging purpose
   */
  public static void println(int level, int value)
  {
    if (level <= _level)
      _ps.println(new Date().toString()+formatString+value);
  }

  public static void closeLogFile() throws IOException {
    // does nothing for now.
  }

  /**
   *  Print a long value for debugging purpose
   */
  public static void println(int level, long l)
  {
    if (level <= _level)
      _ps.println(new Date().toString()+formatString+l);
  }

  /**
   *  Print a boolean value for debugging purpose
   */
  public static void println(int level, boolean b)
  {
    if (level <= _level)
      _ps.println(new Date().toString()+formatString+b);
  }

  /**
   *  Print a float value for debugging purpose
   */
  public static void println(int level, float f)
  {
    if (level <= _level)
      _ps.println(new Date().toString()+formatString+f);
  }

  /**
   *  Print a double value for debugging purpose
   */
  public static void println(int level, double d)
  {
    if (level <= _level)
      _ps.println(new Date().toString()+formatString+d);
  }

  /**
   *  Print a Object for debugging purpose
   */
  public static void println(int level, Object obj)
  {
    if (level <= _level)
      _ps.println(new Date().toString()+formatString+obj);
  }

  /**
   *  Print a String for debugging purpose
   */
  public static void println(int level, String str)
  {
    if (level <= _level)
      _ps.println(new Date().toString()+formatString+str);
  }

  /**
   *  Print the content of a DOM document for debugging purpose
   */
  public static void println(int level, Document doc) throws Exception
  {
    if (level <= _level)
    {
      // The header line holds only the date. The document follows on the next lines of the same
      // stream.
      _ps.println(new Date().toString()+formatString);
      DOMUtils.writeDom(doc, _ps);
    }
  }

  /**
   *  Print the stack for debugging purpose
   */
  public static void printStack(int level, Throwable t)
  {
    if (level <= _level)
    {
      _ps.println(new Date().toString()+formatString+t.getMessage());
      t.printStackTrace(_ps);
    }
  }

  /**
   * Set the print level to control the information.
   * @param level debugging level to control the printing.
   */
  public static void setOutputLevel(int level)
  {
    // Any negative value turns all output off. LEVEL0 still lets level-0 messages through.
    _level = level;
  }

  /**
   * Redirect the log output to the given file.
   * @param pathname path of the log file.
   */
  public static void setOutputFile(String pathname) {
      try {
          // If the file cannot be opened, output stays on the previous stream and the error goes
          // to System.out. An existing file is truncated.
          PrintStream old = _ps;
          _ps = new PrintStream(new FileOutputStream(pathname));
          if (old != System.out) {
              old.close();
          }
      }
      catch(Exception e) {
          System.out.println("Exception:"+e);
      }
  }

  /**
   * With append set to false, this behaves like the one-argument overload and truncates the file.
   */
  public static void setOutputFile(String pathname, boolean append) {
      try {
          PrintStream old = _ps;
          _ps = new PrintStream(new FileOutputStream(pathname, append));
          if (old != System.out) {
              old.close();
          }
      }
      catch(Exception e) {
          System.out.println("Exception:"+e);
      }
  }

}
