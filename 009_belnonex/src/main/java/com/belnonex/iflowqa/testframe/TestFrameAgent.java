package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.server.intf.ActionAgentIntf;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * This agent is used to test synchronous service invocation (invokeService)
 * from templates and Activity Stencils.
 */

public class TestFrameAgent implements ActionAgentIntf {

    /**
     * Creates Agent ant logs the Agent hashcode.
     */
    public TestFrameAgent() {
        // The hash code tells agent instances apart in the shared log.
        print("********* AgentTest(" + this.hashCode() + ")**********\n", null);
    }

    /**
     * Returns the first choice available.
     * @param iec
     * @param configFile
     * @return
     * @throws Exception
     */
    public String invokeService(IflowEnactmentContextIntf iec, String configFile) throws Exception {

        // configFile is not used. Returns the first of getChoices; a null or empty array fails
        // here, is logged, and the exception is rethrown to the caller.
        try {
            String[] choices = iec.getChoices();
            return (choices[0]);

        } catch (Exception e) {
            print("Exception in InvokeService" + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Appends the text and the stack trace of the exception to AgentLog.log.
     * @param text
     * @param e
     */
    private void print(String text, Exception e) {

        String outFile = null;
        try {

            // Relative path, so the file lands in the working directory; true opens it in append
            // mode so earlier entries are kept.
            outFile = "AgentLog.log";
            FileOutputStream fout = new FileOutputStream(outFile, true);
            PrintWriter outStream = new PrintWriter(fout, true);
            if (text != null) {
                outStream.print(text);
            }
            if (e != null) {
                e.printStackTrace(outStream);
            }
            outStream.close();
            fout.close();

        } catch (Exception e1) {
            // Falls back to standard output with the text only; the stack trace is not printed
            // here.
            System.out.println("Failed to write in File: " + outFile + "\n Result: " + text);
        }
    }
}
