/*
 * Wraps one Normallist script run as a JUnit test case named after testArgs[1]. runTest snapshots
 * the shared recorder's failed and fatal counts, runs the script through TestDriver.DriveTests,
 * and fails the JUnit test if either count grew, quoting the last recorded result's message. A
 * thrown exception is written to out with a stack trace and then fails the test. In finally, a
 * suite summary and, after any fatal result, the recorder's properties are written when testId
 * equals the static totalTestsInSuite.
 */
package com.belnonex.iflowqa.testframe;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;

import junit.framework.TestCase;

/*==============================================================================
 * NormalListTest
 * A JUnit based auto driver for iFlowQA.
 * Auto driver is designed to run a Normallist script
 * ============================================================================*/
class NormallistTest extends TestCase {
	/**
	 * Receives the run's status text, the exception reports and the suite summary.
	 */
	PrintWriter 		out = null;	// for getting test status text during the test-run.
	Properties 		prop = null;
	String[] 		testArgs = null;
	TestRecorderText	tr = null;
	static
	int totalTestsInSuite = 0;
	/**
	 * Starts at -1 while totalTestsInSuite starts at 0, so no summary is written until something
	 * gives the two equal values.
	 */
	int   testId = -1;  // index of this test in the suite.

	public NormallistTest(PrintWriter out, Properties prop, String[] testArgs, TestRecorderText tr)
	{
		// testArgs must have at least two elements: index 1 is the test name and index 0 appears
		// in fatal-error output.
		super(testArgs[1]);
		this.out = out;
		this.prop = prop;
		this.testArgs = testArgs;
		this.tr = tr;
	}


	public void runTest()
    {
        try
        {
        	// Counts taken before the run, so any increase afterwards is due to this script alone.
        	int failcount = tr.failedCount();
        	int fatalcount = tr.fatalCount();
        	TestDriver.DriveTests(tr, testArgs);
        	// fail throws AssertionFailedError, which is an Error, so the catch (Exception) below
        	// does not intercept it and finally still runs.
        	if(failcount!=tr.failedCount()){
        		// Takes the newest record from the static resultSet as the one that caused the
        		// rise in count.
        		TestResultRecord trr = (TestResultRecord)TestRecorderText.resultSet.lastElement();
        		fail("Failed Flowpath:"+testArgs[1]+"\\"+trr.failureMessage);
        	}
        	if(fatalcount!=tr.fatalCount()){
        		TestResultRecord trr = (TestResultRecord)TestRecorderText.resultSet.lastElement();
        		fail("Fatal error in Flowpath:"+testArgs[1]+"\\"+trr.failureMessage);
        	}
        	out.flush();
        }
        catch (Exception e)
        {
            out.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
            out.write("Fatal Error, in " + testArgs[0] + "\n");
            try
            {
                TestDriver.deparenthesize(out, e.toString());
            }
            catch (Exception e1)
            {
            	// This fail leaves the catch block at once, so the stack trace and closing rule
            	// below are skipped when deparenthesize throws.
            	fail("Failed Flowpath:"+testArgs[1]);
            }
            PrintWriter pw = new PrintWriter(out);
            e.printStackTrace(pw);
            out.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
           	fail("Failed Flowpath:"+testArgs[1]+e.getMessage());
        }
        finally
        {
            // Any exception while writing the summary is printed to System.out, so a summary error
            // never replaces the test's own outcome.
            try //just in case one of the calls bombed and threw an exception that is uncaught for some reason...
            {
                if (testId == totalTestsInSuite)
                {
                    out.write("\nSummary: ");
                    writeJustified(out, tr.passedCount());
                    out.write(" passed, ");
                    writeJustified(out, tr.failedCount());
                    out.write(" failed, ");
                    writeJustified(out, tr.fatalCount());
                    out.write(" fatal errors in ");
                    out.write("\n");
                    out.flush();
                    // print the config if there was a fatal test.
                    if (tr.fatalCount() > 0)
                    {
                        out.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
                        out.write("Printing Configuration since there was a fatal test:\n");
                        // The configuration is dumped only after fatal results, as name=value
                        // lines.
                        Enumeration propNames = tr.getProps().propertyNames();
                        while (propNames.hasMoreElements())
                        {
                            String propName = (String) propNames.nextElement();
                            String propValue = tr.getProps().getProperty(propName);
                            out.write(propName + "=" + propValue + "\n");
                        }
                        out.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");
                    }
                    out.flush();
                }
            }
            catch (Exception e)
            {
                System.out.println("Writing Summary Threw Exception");
                System.out.println(e.toString());
            }
        }
    }



    /**
     * Right-aligns a number in five columns: 42 becomes three spaces then 42. Numbers of five or
     * more digits are written without padding.
     */
    private static void writeJustified(Writer w, int val) throws Exception
    {
        String s = Integer.toString(val);
        for (int i = s.length(); i < 5; i++)
        {
            w.write(" ");
        }
        w.write(s);
    }

}
