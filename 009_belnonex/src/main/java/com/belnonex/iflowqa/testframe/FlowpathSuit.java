package com.belnonex.iflowqa.testframe;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The test suit for the flowpath tests
 * @see NormallistSuit
 * @see NormallistTest
 */
public class FlowpathSuit extends NormallistSuit
{

    /**
     * Returns a TestSuite that encapsulates the test driver
     */
    public static Test suite()
    {
        TestSuite nls = new TestSuite("Flowpath Suit");
        // Fills the suite with the tests named in the list file "flowpath.txt".
        buildSuit(nls, "flowpath.txt");
        
        return nls;
    }

}
