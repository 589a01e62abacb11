/*
 * Walks a directory tree below the recorder's test directory and runs a delegated test set once
 * for each file whose name ends in xpdl. runTests reads the command-line arguments. Index 1 is the
 * start directory, index 2 can pick a voting test in place of the default flow-path test, and
 * index 3 names a file of directories to skip. findAndRunFiles then recurses through the tree. For
 * each matching file it rewrites argument 1 to that file's path, stores the arguments back on the
 * recorder, and calls the delegated test with that same recorder.
 */
package com.belnonex.iflowqa.testframe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

public class CollectedFlowPathTests implements TestSet
{
	private TestRecorder tr;
	/**
	 * Set only when the recorder is a TestRecorderText; it stays null otherwise, and the per-file
	 * counter calls are then skipped.
	 */
	private TestRecorderText trt;
	private TestSet testSet;
	/**
	 * Re-read from the IgnoreError property on every findAndRunFiles call. When it is true, in any
	 * case, a failure under one child entry is logged and the loop moves on to the next entry.
	 */
	private String ignoreError = "false";
	
	/**
	 * Starts as the recorder's arguments and is replaced by cloneExceptOne for each file that
	 * runs, so index 1 holds the most recent path handed to the delegated test.
	 */
	private String[] commandLineArgs = null;
	/**
	 * Keys are directory paths exactly as findAndRunFiles builds them; a hit skips that directory
	 * and everything under it.
	 */
	private Hashtable excludeList = null;

	public CollectedFlowPathTests()
	{
		testSet = new FlowPath();
	}


	/* (non-Javadoc)
	 * @see com.belnonex.iflowqa.testframe.TestSet#runTests()
	 */
	public void runTests(TestRecorder nRecorder) throws Exception 
	{
		tr = nRecorder;
		
		trt = null;
		if (tr instanceof TestRecorderText){ trt = (TestRecorderText) tr;}
		else { tr.log( "NOT a TestRecorderText .... how can this be?"); }
		
		excludeList = new Hashtable();
		commandLineArgs = tr.getCommandLineArgs();
		
		// At least two arguments are needed: index 1 is the start directory. The test type at
		// index 2 and the exclude file at index 3 are read only when present.
		if (commandLineArgs.length < 2)
		{
			throw new Exception("CollectedFlowPathTests requires (1) the path to the directory that holds all the XPDL tests (2) voting/novote (3) exclude path file");
		}
		
		String startDirectory = commandLineArgs[1];
		// The trailing slash is removed so that child paths built as name + "/" + child carry no
		// double slash and can match exclude-list entries; for example "tests/" becomes "tests".
		if (startDirectory.endsWith("/"))
		{
			startDirectory = startDirectory.substring(0, startDirectory.length() - 1);
		}
		
		tr.log("Collected tests in directory: " + startDirectory);
		
		testSet = new FlowPath();
		// A third argument other than voting, in any case, keeps the FlowPath test.
		if (commandLineArgs.length > 2)
		{
			String testType = commandLineArgs[2];
			if (testType.equalsIgnoreCase("voting"))
			{
				testSet = new VotingXPDLTest();
				tr.log("This is a voting test.");
			}
		}
		
		if (commandLineArgs.length > 3) readExcludingDirectoryListFile(commandLineArgs[3]);
		
		
		//now recurse through the directories and find all the files.  and run each one.
		findAndRunFiles(startDirectory);
		
	}
	
	
	private void findAndRunFiles(String directoryName) throws Exception
	{
		ignoreError = tr.getProperty("IgnoreError", "false");
		
		// The match is on the exact path string, so with start "." an entry "./a" excludes that
		// directory but "a" or "./a/" would not match it.
		if (excludeList.get(directoryName) != null)
		{
			tr.log("Excluding " + directoryName);
			return;
		}
		
		// The test directory and the relative path are joined with no separator added, so the
		// result names something inside the test directory only when that value ends in a
		// separator.
		String fullName = tr.getTestDir() + directoryName;
		
		File dirFile = new File(tr.getTestDir() + directoryName);

		if (!dirFile.exists())
		{
			// checkTestDir runs first, so a missing or non-directory test directory is reported in
			// place of the less specific missing-path error.
			checkTestDir();
			throw new Exception("Test path does not exist: " + dirFile.getName());
		}
		
		if (dirFile.isDirectory())
		{
			tr.log("Checking directory: " + fullName);
			String[] children = dirFile.list();
			
			int last = children.length;
			for (int i = 0; i < last; i++)
			{
				// Without IgnoreError, the first exception from any child stops the walk and
				// reaches the caller of runTests.
				if( ignoreError.equalsIgnoreCase("true") ) 
				{
					try
					{
						tr.log("findAndRunFiles(" + directoryName + "/" + children[i] + ")");
						findAndRunFiles(directoryName + "/" + children[i]);
						
						tr.log("after findAndRunFiles(" + directoryName + "/" + children[i] + ")");
					}
					catch (Exception ex)
					{
						tr.log("Test hit an exception: " + ex);
					}
				}
				else
				{
					tr.log("findAndRunFiles(" + directoryName + "/" + children[i] + ")");
					findAndRunFiles(directoryName + "/" + children[i]);
				}
			}
		}
		else
		{
			tr.log("Test File " + fullName);
			
			String lcName = directoryName.toLowerCase();
			
			// The suffix test uses the lowercased path, so names ending in XPDL or Xpdl also run.
			if (lcName.endsWith("xpdl"))
			{
				if(trt != null)
				{
					trt.passedCount();
					trt.failedCount();
				}

				// Only index 1 changes. When it already names this file, the same array is kept.
				commandLineArgs = cloneExceptOne(commandLineArgs,directoryName);
				tr.setCommandLineArgs(commandLineArgs);
				tr.log("FlowPath Test: " +  directoryName + "\n"); 
				testSet.runTests(tr);
			}
			else
			{
				tr.log("Ignoring unrecognized file: " + directoryName);
			}
		}
		
	}
	
	/**
	 * Returns the input itself when it has fewer than two entries or index 1 already equals
	 * newOne. Otherwise it returns a copy with index 1 replaced; for example {cls, "."} with
	 * "./a/t.xpdl" gives {cls, "./a/t.xpdl"}.
	 */
	private static String[] cloneExceptOne(String[] inarray, String newOne)
	{
		if (inarray.length < 2) return inarray;
		
		if (newOne.equals(inarray[1])) return inarray;
		
		
		String[] outarray = new String[inarray.length];
		for (int i=0; i<inarray.length; i++)
		{
			outarray[i] = inarray[i];
		}
		
		outarray[1] = newOne;
		return outarray;
	}
	
	
	private void readExcludingDirectoryListFile(String fileName) throws Exception
	{
		String fullName = tr.getTestDir() + fileName;
		tr.log("Reading exclude list from " + fullName);
		
		File excludingDirectoryListFile = new File(fullName);
		
		if (!excludingDirectoryListFile.exists())
		{
			checkTestDir();
			throw new Exception("Can not find the exclude file named " + fullName);
		}
		
		FileReader fr = new FileReader(excludingDirectoryListFile);
		BufferedReader in = new BufferedReader(fr);
		try
		{
		String inputLine;
		for (inputLine = in.readLine(); inputLine != null; inputLine = in.readLine())
		{
			// A line may hold several paths separated by colons. Every piece becomes a key,
			// including an empty piece from a blank line.
			String[] directoryList = inputLine.split(":");
			int length = directoryList.length;
			for (int i=0; i<length; i++)
			{
				String oneDir = directoryList[i];
				excludeList.put(oneDir, oneDir);
			}
		}
		}
		finally
		{
			// Closing the buffered reader also closes the underlying FileReader, and the finally
			// block does this even when reading fails.
			in.close();
		}

	}

	private void checkTestDir() throws Exception
	{
		File testDir = new File(tr.getTestDir());
		if (! testDir.exists())
		{
			throw new Exception("Test configuration is somehow incorrect.  The test directory does not exist: " + tr.getTestDir());
		}
		
		if (! testDir.isDirectory())
		{
			throw new Exception("Test configuration is somehow incorrect.  The test directory is not a directory: " + tr.getTestDir());
		}
	}
	
	
	
	/**
	 * Runs the collection through TestDriver with "." as the start directory, so the whole test
	 * directory is walked.
	 */
	public static void main (String[] args)
	{
		String[] newArgs = new String[2];
		newArgs[0] = "com.belnonex.iflowqa.testframe.CollectedFlowPathTests";
		newArgs[1] = ".";

		TestDriver.main( newArgs );
	}

}
