package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;

public class JavaScriptNoOpParser
{
  public static final String EOL          = "\n";
  public static final String EOS          = ";" + EOL;
  public static final String NO_OP_FUNCTION = "noOp";

  private static DebugLog dLog = new DebugLog( "JavaScriptNoOpParser");

  private static final String NOOP_OPEN  = NO_OP_FUNCTION + "(";
  private static final String NOOP_CLOSE = ")" + EOS;
  private static final int    NOOP_OPEN_LENGTH = NOOP_OPEN.length();


  public static String getParameter( String expr, int parameter)

    // Returns the parameter at the given index, where each parameter is enclosed by the
    // delimiter character found at the start of expr, e.g. "'<param0>' '<param1>'"
  {
    dLog.prn( 2, "getParameter(" + expr + ", " + parameter + "): Started");

    if ( expr == null || (expr.length() == 0))
    {
      throw new IllegalArgumentException( "expr is " + expr);
    }
    if ( parameter < 0)
    {
      throw new IllegalArgumentException( "parameter is " + parameter);
    }

    // The delimiter is whatever character expr starts with, so expr must begin with an opening
    // delimiter. Every parameter is then assumed to be wrapped in that same character.
    String  ch      = new String( new char[] {expr.charAt( 0)});
    int     start   = -1;
    int     end     = 0;
    for ( int index = 0; index <= parameter; index++)
    {
      if ( start == -1)
      {
        start = expr.indexOf( ch);

        // The first parameter always opens at index 0, so its closing delimiter is searched from
        // index 1.
        end = getEndPositionForDelimiterInString( expr, ch, 1);

        if ( end == -1)
        {
          dLog.prn( 2, "getParameter(): Completed");
          return null;
        }
      }
      else
      {
        // Later parameters open at the next delimiter after the previous closing one. Text between
        // parameters, such as spaces, is skipped.
        start = expr.indexOf( ch, end + 1);

        end = getEndPositionForDelimiterInString( expr, ch, start + 1);

        // Asking for more parameters than expr holds yields null rather than an exception.
        if ( start == -1 || end == -1)
        {
          dLog.prn( 2, "getParameter(): Completed");
          return null;
        }
      }
    }
    String result = expr.substring( start + 1, end);
    dLog.prn( 2, "getParameter(): Completed");
    return result;
  }


  private static int getEndPositionForDelimiterInString( String  stringToInspect,
                                                         String  delimiter,
                                                         int     startPosition)

    // Find the index of the next (unescaped) occurrence of delimiter in stringToInspect
    // starting at startPosition.
  {
    int endPosition = stringToInspect.indexOf( delimiter, startPosition);

    if ( endPosition > 0)
    {
      // The string representation of the iflowScript may be EcmaScript escaped.
      // If so then filter out "\<delimiter>" from search set.
      while ( endPosition > 0 && '\\' == stringToInspect.charAt( endPosition - 1))
      {
        endPosition = stringToInspect.indexOf( delimiter, endPosition + 1);
      }
    }
    return endPosition;
  }


  public static String[] findNoOps( String script) throws IOException
    //  findNoOps() parses a java script for the parameters of calls to the "noOp" function.  An array of strings is
    //  returned - each of which is the parameters of a single call to the noOp() function.
  {
    dLog.prn( 2, "findNoOps(" + script + "): Started");

    if ( script == null || script.length() == 0)
    {
      dLog.prn( 2, "findNoOps(): Completed");
      return new String[] {};
    }

    Context m_context = Context.enter();
    try
    {
      // Level -1 makes Rhino interpret the script instead of generating classes.
      m_context.setOptimizationLevel( -1);
      // The compiled script is discarded. This call only makes a script with a syntax error throw
      // before the text scan below runs.
      m_context.compileReader( null, new StringReader( script), "Script", 0, null);
    }
    finally
    {
      Context.exit();
    }

    //now get parameters for each of the noOp function calls
    List temp = new ArrayList();

    int start = script.indexOf( NOOP_OPEN);
    int end = 0;
    for ( ; start != -1;
            start = script.indexOf( NOOP_OPEN, end))
    {
      // A call only counts if ")" is directly followed by ";\n". Whatever lies between "noOp(" and
      // that closing is returned verbatim, delimiters included. The next search resumes at this
      // closing.
      end = script.indexOf( NOOP_CLOSE, start);
      if ( end == -1)
      {
        break;
      }
      String result = script.substring( start + NOOP_OPEN_LENGTH, end);
      temp.add( result);
    }
    String[] result = new String[ temp.size()];
    System.arraycopy(temp.toArray(), 0, result, 0, result.length);
    dLog.prn( 2, "findNoOps(): Completed");
    return result;
  }

}
