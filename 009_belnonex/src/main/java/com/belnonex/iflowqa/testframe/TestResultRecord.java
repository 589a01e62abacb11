package com.belnonex.iflowqa.testframe;

/**
 * The outcome of one named test.
 */
public class TestResultRecord
{
    public static final int PASSED = 0;
    public static final int FAILED = 1;
    public static final int FATAL  = 2;

    public String testName;
    public int    result;
    /** null for a passed test */
    public String failureMessage;

    public TestResultRecord(String testName, int result, String failureMessage)
    {
        this.testName = testName;
        this.result = result;
        this.failureMessage = failureMessage;
    }
}
