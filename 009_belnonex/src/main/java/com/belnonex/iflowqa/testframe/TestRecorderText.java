package com.belnonex.iflowqa.testframe;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * TestRecorder that writes the log and the pass/fail lines as text to a Writer. The settings are
 * read from the file test.conf in the configuration directory, which is also the test directory.
 */
public class TestRecorderText implements TestRecorder
{
    /** latest record of each test name, shared by all recorders */
    public static Hashtable records = null;
    /** every record in the order written, shared by all recorders */
    public static Vector resultSet = new Vector();

    private Writer     out;
    private boolean    verbose;
    private String[]   commandLineArgs;
    private String     testDir;
    private Properties props = new Properties();
    private int passed = 0;
    private int failed = 0;
    private int fatal  = 0;

    /**
     * @param verbose when false only the pass/fail lines are written, not the log lines
     * @param confDir the directory holding test.conf
     */
    public TestRecorderText(Writer out, boolean verbose, String[] args, String confDir) throws Exception
    {
        this.out = out;
        this.verbose = verbose;
        this.commandLineArgs = args;
        testDir = confDir.replace('\\', '/');
        if (!testDir.endsWith("/"))
        {
            testDir = testDir + "/";
        }
        if (records == null)
        {
            records = new Hashtable();
        }
        FileInputStream fis = new FileInputStream(new File(testDir, "test.conf"));
        try
        {
            props.load(fis);
        }
        finally
        {
            fis.close();
        }
    }

    /**
     * As above; the given settings override those of test.conf.
     */
    public TestRecorderText(Writer out, boolean verbose, String[] args, String confDir, Properties prop) throws Exception
    {
        this(out, verbose, args, confDir);
        props.putAll(prop);
    }

    public synchronized void log(String message)
    {
        if (verbose)
        {
            write(message + "\n");
        }
    }

    public synchronized void markPassed(String testName)
    {
        passed++;
        record(new TestResultRecord(testName, TestResultRecord.PASSED, null));
        write("PASSED: " + testName + "\n");
    }

    public synchronized void markFailed(String testName, String failureMessage)
    {
        failed++;
        record(new TestResultRecord(testName, TestResultRecord.FAILED, failureMessage));
        write("FAILED: " + testName + "\n        " + failureMessage + "\n");
    }

    /**
     * Records a test set that ended with an exception and writes the error and its stack trace.
     */
    public synchronized void markFatal(String testName, Exception e)
    {
        fatal++;
        record(new TestResultRecord(testName, TestResultRecord.FATAL, e.toString()));
        try
        {
            out.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
            out.write("Fatal Error, in " + testName + "\n");
            TestDriver.deparenthesize(out, e.toString());
            PrintWriter pw = new PrintWriter(out);
            e.printStackTrace(pw);
            pw.flush();
            out.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
            out.flush();
        }
        catch (Exception e1)
        {
            e.printStackTrace();
        }
    }

    private void record(TestResultRecord trr)
    {
        records.put(trr.testName, trr);
        resultSet.addElement(trr);
    }

    private void write(String s)
    {
        try
        {
            out.write(s);
            out.flush();
        }
        catch (Exception e)
        {
            System.out.print(s);
        }
    }

    public String getRequiredProperty(String name) throws Exception
    {
        String value = props.getProperty(name);
        if (value == null)
        {
            throw new Exception("Required property '" + name + "' is not set in " + testDir + "test.conf");
        }
        return value;
    }

    public String getProperty(String name, String defaultValue)
    {
        return props.getProperty(name, defaultValue);
    }

    public Properties getProps()
    {
        return props;
    }

    public String getTestDir()
    {
        return testDir;
    }

    public String[] getCommandLineArgs()
    {
        return commandLineArgs;
    }

    public void setCommandLineArgs(String[] args)
    {
        commandLineArgs = args;
    }

    public int passedCount()
    {
        return passed;
    }

    public int failedCount()
    {
        return failed;
    }

    public int fatalCount()
    {
        return fatal;
    }
}
