/*
 * Lets JUnit run the TestAITS suite by calling its main with no arguments.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.apps.aits.TestAITS;

import junit.framework.TestCase;

public class JUnitAITSWrapper extends TestCase
{
  public void testAITS ()
  {
    String [] aitsArgs = new String [0];
    TestAITS.main(aitsArgs);
  }

}
