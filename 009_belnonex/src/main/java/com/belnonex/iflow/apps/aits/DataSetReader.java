/*
 * Turns each line of a data set file into a reflective call on a plug-in object. run reads the
 * file, skips blank and # lines, and splits the method name off at the first '('. A fresh instance
 * for each line then walks the argument text with the shared cursor pos: parseList and parseArg
 * call each other for nested [lists], and every string argument goes through substitute. call
 * picks the public method by name and argument count, and convert coerces each argument to that
 * method's parameter type. The static helpers switches, checkSettings and variables prepare what a
 * driver passes into run.
 */
package com.belnonex.iflow.apps.aits;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads an AITS data set and calls, line by line, the plug-in method each line names.
 * <pre>
 * # comment
 * methodName(argument, argument, ...)
 * </pre>
 * An argument is a "quoted string" (escapes \" \\ \n \t), a [list, of, arguments] passed as a
 * Vector, or a bare word up to the next ',', ')' or ']': a number, true/false, null or plain text.
 * ${Name} inside an argument is replaced by the run's value of Name, e.g. ${Server}. The method
 * is the plug-in's public one with that name and number of parameters; each argument is
 * converted to the parameter's type (String, int, long, boolean, Vector). An exception thrown by
 * a plug-in method ends the data set.
 */
public class DataSetReader
{
    /**
     * line is the whole trimmed data set line; pos is the cursor shared by parseList, parseArg and
     * skipBlanks, and each of them leaves it just past what it consumed.
     */
    private String line;
    private int    pos;
    private Properties vars;

    /**
     * One instance is made for each line; the caller sets pos before parsing starts.
     */
    private DataSetReader(String line, Properties vars)
    {
        this.line = line;
        this.vars = vars;
    }

    public static void run(Object plugin, String dataSetFile, Properties vars) throws Exception
    {
        // The file is decoded as UTF-8. lineNo counts blank and comment lines too, so the
        // "file:line" in error messages matches the file.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataSetFile), "UTF-8"));
        try
        {
            int lineNo = 0;
            for (String l = in.readLine(); l != null; l = in.readLine())
            {
                lineNo++;
                l = l.trim();
                if (l.length() == 0 || l.startsWith("#"))
                    continue;
                // The first '(' ends the method name, e.g. for doIt("a") open is 4 and the name is
                // "doIt"; the line must also end with ')'.
                int open = l.indexOf('(');
                if (open < 0 || !l.endsWith(")"))
                    throw new Exception(dataSetFile + ":" + lineNo + ": not a call: " + l);
                DataSetReader r = new DataSetReader(l, vars);
                // Parsing starts just after '(' and parseList(')') consumes up to and including
                // the closing ')'.
                r.pos = open + 1;
                Vector args = r.parseList(')');
                call(plugin, l.substring(0, open).trim(), args, dataSetFile + ":" + lineNo);
            }
        }
        finally
        {
            // The finally block closes the file even when a plug-in call or a parse error throws.
            in.close();
        }
    }

    /**
     * The variables every data set can use: ${Server} and ${ApplicationSecurityMode}.
     */
    public static Properties variables(String serverName, String applicationSecurityMode)
    {
        Properties vars = new Properties();
        vars.put("Server", serverName);
        // A null security mode becomes "Relax", so ${ApplicationSecurityMode} always resolves.
        vars.put("ApplicationSecurityMode", applicationSecurityMode == null ? "Relax" : applicationSecurityMode);
        return vars;
    }

    /**
     * Checks the settings a driver's runTest needs.
     */
    public static void checkSettings(String dataSetFile, String serverName, String errorFile, String initFile)
        throws Exception
    {
        // The settings are checked in this order, and only the first missing one is reported.
        if (dataSetFile == null)
            throw new Exception("'DataSetFile' name needs to be specified when calling runTest().");
        if (serverName == null)
            throw new Exception("Property 'servername' name has not been specified in 'test.conf' file.");
        if (errorFile == null)
            throw new Exception("Property 'ErrorFile' name has not been specified in 'test.conf' file.");
        if (initFile == null)
            throw new Exception("Property 'InitFile' name has not been specified in 'test.conf' file.");
    }

    /**
     * Returns the values of the /DataSetFile:, /Server:, /ErrorFile: and /InitFile: switches the
     * AITS bean passes to the drivers' main methods, in that order.
     */
    public static String[] switches(String[] args)
    {
        // The order of names fixes each value's slot in the result. A switch that is absent leaves
        // null in its slot, which checkSettings then reports. If a switch is repeated, the last
        // one wins, e.g. "/Server:a" then "/Server:b" gives "b". Arguments that match no prefix
        // are ignored.
        String[] names = {"/DataSetFile:", "/Server:", "/ErrorFile:", "/InitFile:"};
        String[] values = new String[names.length];
        for (int i = 0; i < args.length; i++)
        {
            for (int j = 0; j < names.length; j++)
            {
                if (args[i].startsWith(names[j]))
                    values[j] = args[i].substring(names[j].length());
            }
        }
        return values;
    }

    private static void call(Object plugin, String name, Vector args, String where) throws Exception
    {
        // getMethods includes inherited public methods. The first method with the right name and
        // argument count is used; if converting an argument for it fails, the call throws instead
        // of trying another overload.
        Method[] methods = plugin.getClass().getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Class[] types = methods[i].getParameterTypes();
            if (!methods[i].getName().equals(name) || types.length != args.size())
                continue;
            Object[] values = new Object[types.length];
            for (int j = 0; j < types.length; j++)
            {
                values[j] = convert(args.elementAt(j), types[j], where);
            }
            try
            {
                methods[i].invoke(plugin, values);
                return;
            }
            catch (InvocationTargetException e)
            {
                // The cause is unwrapped so that the plug-in's own exception reaches run's caller
                // and ends the data set; a cause that is not an Exception stays wrapped.
                if (e.getCause() instanceof Exception)
                    throw (Exception) e.getCause();
                throw e;
            }
        }
        throw new Exception(where + ": " + plugin.getClass().getName() + " has no method " + name
                            + " with " + args.size() + " arguments");
    }

    /**
     * arg is a String, a Vector for a [list], or null for a bare null. A null meant for a Vector
     * fails the instanceof test and is reported as "instead of null".
     */
    private static Object convert(Object arg, Class type, String where) throws Exception
    {
        if (type == Vector.class)
        {
            if (!(arg instanceof Vector))
                throw new Exception(where + ": a [list] is expected instead of " + arg);
            return arg;
        }
        if (arg instanceof Vector)
            throw new Exception(where + ": a [list] is not allowed here");
        String s = (String) arg;
        if (type == String.class)
            return s;
        if (type == int.class)
            return Integer.valueOf(s.trim());
        if (type == long.class)
            return Long.valueOf(s.trim());
        if (type == boolean.class)
            return Boolean.valueOf(s.trim());
        throw new Exception(where + ": parameter type " + type.getName() + " is not supported");
    }

    /**
     * Parses arguments up to the closing character.
     */
    private Vector parseList(char close) throws Exception
    {
        // "()" or "[]" yields an empty Vector, which is how a method with no parameters is
        // matched.
        Vector list = new Vector();
        skipBlanks();
        if (pos < line.length() && line.charAt(pos) == close)
        {
            pos++;
            return list;
        }
        while (true)
        {
            list.addElement(parseArg(close));
            skipBlanks();
            if (pos >= line.length())
                throw new Exception("missing '" + close + "' in: " + line);
            // pos has already moved past c, so the column in the message is the 1-based position
            // of the bad character.
            char c = line.charAt(pos++);
            if (c == close)
                return list;
            if (c != ',')
                throw new Exception("',' expected at column " + pos + " in: " + line);
        }
    }

    private Object parseArg(char close) throws Exception
    {
        skipBlanks();
        if (pos < line.length() && line.charAt(pos) == '[')
        {
            pos++;
            // A nested list is parsed recursively up to its own ']' and becomes one Vector
            // element.
            return parseList(']');
        }
        if (pos < line.length() && line.charAt(pos) == '"')
        {
            StringBuffer sb = new StringBuffer();
            pos++;
            // A backslash keeps the next character as it is, except that n and t become newline
            // and tab. Substitution runs after unescaping, so ${...} inside quotes is replaced
            // too, and the quoted text keeps its blanks.
            while (pos < line.length() && line.charAt(pos) != '"')
            {
                char c = line.charAt(pos++);
                if (c == '\\' && pos < line.length())
                {
                    c = line.charAt(pos++);
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
                }
                sb.append(c);
            }
            if (pos >= line.length())
                throw new Exception("unterminated string in: " + line);
            pos++;
            return substitute(sb.toString());
        }
        int start = pos;
        // A bare word runs up to ',', ')' or ']' and is trimmed. For a(,) that gives two empty
        // strings, while exactly "null" becomes a null argument.
        while (pos < line.length() && ",)]".indexOf(line.charAt(pos)) < 0)
            pos++;
        String word = line.substring(start, pos).trim();
        return word.equals("null") ? null : substitute(word);
    }

    private String substitute(String s) throws Exception
    {
        int i;
        while ((i = s.indexOf("${")) >= 0)
        {
            int end = s.indexOf('}', i);
            String value = end < 0 ? null : vars.getProperty(s.substring(i + 2, end));
            if (value == null)
                throw new Exception("no value for " + s.substring(i) + " in: " + line);
            s = s.substring(0, i) + value + s.substring(end + 1);
        }
        return s;
    }

    private void skipBlanks()
    {
        // Only spaces and tabs are skipped; the condition relies on && binding tighter than ||.
        while (pos < line.length() && line.charAt(pos) == ' ' || pos < line.length() && line.charAt(pos) == '\t')
            pos++;
    }
}
