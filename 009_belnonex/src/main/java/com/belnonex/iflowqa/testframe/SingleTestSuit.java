package com.belnonex.iflowqa.testframe;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * A JUnit suite that selects a single test on a FlowPath by reading the
 * "TestCase" system property.
 */
public class SingleTestSuit extends NormallistSuit {

    public static Test suite() {

        TestSuite nls = new TestSuite("Single Suit");

        // If the TestCase property is unset, getProperty returns null, so the first name ends in
        // "null" and the second array holds a null entry.
        buildSuit(nls, new String[]{"com.belnonex.iflowqa.testframe.FlowPath " + System.getProperty("TestCase") },
                new String[] { "com.belnonex.iflowqa.testframe.FlowPath", System.getProperty("TestCase") });

        return nls;
    }

}
