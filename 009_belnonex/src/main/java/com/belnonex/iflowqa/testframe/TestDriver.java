package com.belnonex.iflowqa.testframe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs test sets and prints the summary. The first argument is either the class name of a TestSet
 * (the other arguments go to the set) or a test list file whose lines each name a TestSet class
 * followed by its arguments. test.conf is read from the directory named by the ConfFileDir system
 * property, by default the working directory.
 */
public class TestDriver
{
    public static void main(String[] args)
    {
        try
        {
            if (args.length < 1)
            {
                System.out.println("usage: TestDriver <TestSet class> [args...] | <test list file>");
                return;
            }
            long start = System.currentTimeMillis();
            Writer out = new OutputStreamWriter(System.out, "UTF-8");
            TestRecorderText tr = new TestRecorderText(out, true, args,
                    System.getProperty("ConfFileDir", "./"));
            if (new File(args[0]).isFile())
            {
                String[] tests = readTestListFile(args[0]);
                for (int i = 0; i < tests.length; i++)
                {
                    StringTokenizer st = new StringTokenizer(tests[i]);
                    String[] testArgs = new String[st.countTokens()];
                    for (int j = 0; j < testArgs.length; j++)
                    {
                        testArgs[j] = st.nextToken();
                    }
                    DriveTests(tr, testArgs);
                }
            }
            else
            {
                DriveTests(tr, args);
            }
            out.write("\nSummary: " + tr.passedCount() + " passed, " + tr.failedCount() + " failed, "
                      + tr.fatalCount() + " fatal errors in "
                      + (System.currentTimeMillis() - start) / 1000 + " seconds\n");
            out.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // client sessions may leave threads running
        System.exit(0);
    }

    /**
     * Runs the TestSet named by testArgs[0]; the recorder's command line becomes testArgs. An
     * exception from the set is recorded as a fatal error and the run goes on.
     */
    public static void DriveTests(TestRecorderText tr, String[] testArgs)
    {
        tr.setCommandLineArgs(testArgs);
        tr.log("---- Running " + testArgs[0]);
        try
        {
            TestSet ts = (TestSet) Class.forName(testArgs[0]).getDeclaredConstructor().newInstance();
            ts.runTests(tr);
        }
        catch (Exception e)
        {
            tr.markFatal(testArgs[0], e);
        }
    }

    /**
     * Returns the lines of a test list file, without blank lines and '#' comments.
     */
    public static String[] readTestListFile(String fileName) throws Exception
    {
        Vector tests = new Vector();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
        try
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#"))
                {
                    tests.addElement(line);
                }
            }
        }
        finally
        {
            in.close();
        }
        String[] result = new String[tests.size()];
        tests.copyInto(result);
        return result;
    }

    /**
     * Writes an error message one piece per line, split at '{', '}', "nested exception is:" and
     * "because:", so that chained exception texts become readable.
     */
    public static void deparenthesize(Writer out, String input) throws Exception
    {
        String[] seps = {"{", "}", "nested exception is:", "because:"};
        int pos = 0;
        int last = input.length();
        while (pos < last)
        {
            int npos = last;
            int skip = 0;
            for (int i = 0; i < seps.length; i++)
            {
                int p = input.indexOf(seps[i], pos);
                if (p >= 0 && p < npos)
                {
                    npos = p;
                    skip = seps[i].length();
                }
            }
            if (npos > pos)
            {
                out.write("ERROR: * " + input.substring(pos, npos) + "\n");
            }
            pos = npos + skip;
            while (pos < last && input.charAt(pos) == ' ')
                pos++;
        }
    }
}
