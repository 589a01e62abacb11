package com.belnonex.iflowqa.testframe;

/**
 * A set of tests that TestDriver runs by class name. The class needs a public no-argument
 * constructor; it reports every check through the recorder it is given.
 */
public interface TestSet
{
    /**
     * Runs all tests of this set. An exception that escapes is recorded by the driver as a fatal
     * error of the set.
     */
    public void runTests(TestRecorder tr) throws Exception;
}
