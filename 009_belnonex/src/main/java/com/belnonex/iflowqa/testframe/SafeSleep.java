package com.belnonex.iflowqa.testframe;

/**
 * Polling helper for tests that wait on the server: each nap sleeps one second, and once the
 * time limit is used up nap throws instead of letting the test hang.
 */
public class SafeSleep
{
    /** default limit in seconds */
    static final int DEFAULT_LIMIT = 300;

    private String message;
    private int    limit;
    private int    slept = 0;

    public SafeSleep(String message)
    {
        this(DEFAULT_LIMIT, message);
    }

    /**
     * @param limit   the longest total wait in seconds
     * @param message what is being waited for, used in the timeout error
     */
    public SafeSleep(int limit, String message)
    {
        this.limit = limit;
        this.message = message;
    }

    public void nap() throws Exception
    {
        if (slept >= limit)
        {
            throw new Exception("Timed out after " + slept + " seconds: " + message);
        }
        Thread.sleep(1000);
        slept++;
    }
}
