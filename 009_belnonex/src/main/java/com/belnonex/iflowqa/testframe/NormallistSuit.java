package com.belnonex.iflowqa.testframe;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import junit.framework.TestSuite;

/**
 * Base of the JUnit suits that run test list files through NormallistTest; the subclasses give
 * the suite name and the list.
 * @see NormallistTest
 */
public class NormallistSuit
{
    /**
     * Reads the list file; on any error the stack trace is printed and the suite stays empty.
     */
    static void buildSuit(TestSuite nls, String testListFile)
    {
        try {
            // read in the test list file
            String[] tests = TestDriver.readTestListFile(
                 testListFile
            );

            // The list file name is handed to the recorder as its only command-line argument.
            String arr[] = {testListFile};

            buildSuit(nls, tests, arr); 
        }catch(Exception ex){
            ex.printStackTrace();
        }  
    }

    static void buildSuit(TestSuite nls, String[] tests, String[] args)
    {

        try{
            // attach the cmdline values to the Properties object
            String uname = System.getProperty("username");
            String pwd = System.getProperty("password");
            //read the props file
            Properties prop = new Properties();
            FileInputStream fis = new FileInputStream(
                    System.getProperty("PropFilePath"));
            try {
                prop.load(fis);
            } finally {
                fis.close();
            }

            // Properties rejects null values, so an unset username or password system property
            // ends the build here with no tests added.
            prop.put("username", uname);
            prop.put("password", pwd);
            // Appends to the log file instead of overwriting it.
            FileOutputStream fos = new FileOutputStream("./javares/SmokeTest/FinalLog.log",true);                              
            PrintWriter out = new PrintWriter(fos);
            // shared records table for multiple tests
            if (TestRecorderText.records == null){
               TestRecorderText.records = new Hashtable();
            }

            String confFileDir = System.getProperty("ConfFileDir");
          
            TestRecorderText tr = new TestRecorderText(out, true, args, confFileDir, prop);

            NormallistTest.totalTestsInSuite = tests.length;

            // add here all the lists in the file to the suite
            for(int i = 0; i < tests.length ; i++) {
                    // Each line holds up to three space-separated tokens, e.g. "a b" gives {"a",
                    // "b", null}; a fourth token throws and stops the loop.
                    String[] testcase = new String[3];
                            StringTokenizer st = new StringTokenizer(tests[i], " ");
                            int j = 0;
                            while (st.hasMoreTokens()) {
                               testcase[j] = st.nextToken();
                               j++;
                            }
                NormallistTest nlTest = new NormallistTest(out, prop, testcase, tr);

                // set the test-id
                nlTest.testId = i + 1;

                // add the test directly to the suite
                nls.addTest(nlTest);
            }

        }catch(Exception ex){
            // Tests added before a failure stay in the suite.
            ex.printStackTrace(); 
        }

    }
}
