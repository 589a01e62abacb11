package com.belnonex.iflowqa.testframe;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * A generic test suit whose name and test list file are taken from system properties
 * @see NormallistTest
 */
public class GenericTestSuite extends NormallistSuit
{
    /**
     * Returns a TestSuite that encapsulates the test driver
     */
    public static Test suite()
    {
        // Suite name and list file come from the TestName and TestInputFileName system properties.
        TestSuite nls = new TestSuite(System.getProperty("TestName"));

        buildSuit(nls, System.getProperty("TestInputFileName"));
        return nls;
    }
}
