package com.belnonex.iflowqa.testframe;

import java.util.Properties;

/**
 * What a TestSet sees of the test framework: logging, pass/fail records, the settings from
 * test.conf, the test data directory and the command line the set was started with.
 */
public interface TestRecorder
{
    public void log(String message);

    public void markPassed(String testName);

    public void markFailed(String testName, String failureMessage);

    /**
     * Returns the setting, or throws when it is not configured.
     */
    public String getRequiredProperty(String name) throws Exception;

    public String getProperty(String name, String defaultValue);

    public Properties getProps();

    /**
     * The directory that holds the test data, ending with "/".
     */
    public String getTestDir();

    public String[] getCommandLineArgs();

    public void setCommandLineArgs(String[] args);
}
