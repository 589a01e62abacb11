package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.util.RootException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This is a utility class that is used to track
 * all open tool objects and facilitate the closing of tools.
 * The keys of the hashtable used to track the open tools are
 * strings representing the name of the tool. The values is a
 * reference to the tool.
 */
public class TCToolManager
{
  /**
   * Hashtable rejects null keys and values, so registering a null name or tool throws
   * NullPointerException.
   */
  private Hashtable _toolTable;

  /**
   * Creates an tool manager.
   */
  public TCToolManager()
  {
  	_toolTable = new Hashtable();
  }

  /**
   * Registers an open tool object's name with its reference
   * in _toolTable
   *@param toolName the name of the tool
   *@param toolInstance the instance of the tool
   */
  public void registerTool(String toolName, TCAbstractTool toolInstance)
  {
  	// Registering under an existing name replaces the previous tool without stopping it.
  	_toolTable.put(toolName, toolInstance);
  }

  /**
   * Removes an tool name from the tool table.
   *@param toolName the name of the tool to remove.
   */
  public void unregisterTool(String toolName)
  {
	_toolTable.remove(toolName);
  }

  /**
   * Stops all tools in the table.
   *@throws TCException
   */
  public void stopAllTools() throws TCException
  {
  	// If one tool's stop() throws, the remaining tools are not stopped. Entries are not removed
  	// here.
  	Enumeration enumn = _toolTable.elements();
  	TCAbstractTool aTool = null;
  	while (enumn.hasMoreElements())
  	{
  	  aTool = (TCAbstractTool) enumn.nextElement();
  	  if (aTool != null)
  	  {
  	    aTool.stop();
  	  }
  	}
  }

  /**
   * Stops a tool with a given name.
   *@throws TCException
   */
  public void stopTool(String toolName) throws TCException
  {
  	TCAbstractTool aTool = (TCAbstractTool)_toolTable.get(toolName);
  	if (aTool != null)
  	{
  	  aTool.stop();
  	}
  }

  /**
   * Launches a tool class.
   *@param toolClass the class of the tool to lauch
   *@param argumentTypes an array of arguments' classes
   *@param arguments an array of arguments
   */
  public void launchTool(
  	Class toolClass, Class[] argumentTypes, Object[] arguments)
  {
  	// Reflection failures are traced at level 5 and swallowed. The caller gets no signal, and
  	// nothing is registered. An exception thrown by the tool's constructor arrives as
  	// InvocationTargetException.
  	try
  	{
  	  // Get a constructor for the class of the tool
  	  Constructor toolConstructor = null;
  	  // Only a public constructor whose parameter types exactly match argumentTypes is found.
  	  toolConstructor = toolClass.getConstructor(argumentTypes);
  	  // Create a new tool using the arguments specified.
  	  TCAbstractTool aTool = null;
  	  aTool = (TCAbstractTool)toolConstructor.newInstance(arguments);
  	  //Uniquify the tool name
  	  int toolCount = getNextToolCount(aTool);
  	  String toolName = "";
  	  // The first instance gets the bare stub and later ones get stub plus number. For example,
  	  // "Tool" is followed by "Tool1", then "Tool2".
  	  if (toolCount == 0)
  	  {
  	   	toolName = aTool.getToolNameStub(toolClass);
  	  }
  	  else
  	  {
  	   	toolName = aTool.getToolNameStub(toolClass) + toolCount;
  	  }
  	  // Set the name of the tool to the uniquified toolName
  	  aTool.setName(toolName);
  	  // Register this tool in the tools hashtable
  	  registerTool(toolName, aTool);
  	}
  	catch (NoSuchMethodException e)
  	{
   	 // No such method exception
   	 TCApp.getApp().getTracer().traceString(5,
   	   "NoSuchMethodException: " + e.getLocalizedMessage());
  	  RootException.trace(e, TCApp.getApp().getTracer(), 5,true);
  	}
  	catch (InstantiationException e)
  	{
  	 // Instantiation exception
  	 TCApp.getApp().getTracer().traceString(5,
   	   "InstantiationException: " + e.getLocalizedMessage());
  	  RootException.trace(e, TCApp.getApp().getTracer(), 5,true);
  	}
  	catch (IllegalAccessException e)
  	{
  	  // Illegal Access Exception
  	  TCApp.getApp().getTracer().traceString(5,
   	    "IllegalAccessException: " + e.getLocalizedMessage());
  	  RootException.trace(e, TCApp.getApp().getTracer(), 5,true);
  	}
  	catch (IllegalArgumentException e)
  	{
  	 // Invalid Argument Exception
  	 TCApp.getApp().getTracer().traceString(5,
   	   "IllegalArgumentException: " + e.getLocalizedMessage());
  	  RootException.trace(e, TCApp.getApp().getTracer(), 5,true);
  	}
  	catch (InvocationTargetException e)
  	{
  	  TCApp.getApp().getTracer().traceString(5,
   	    "InvocationTargetException: " + e.getLocalizedMessage());
  	  RootException.trace(e, TCApp.getApp().getTracer(), 5,true);
  	}
  }

  /**
   * Launches a new tool unless a tool of the given class is already open.
   *@param toolClass the class of the tool to be created
   *@param argumentTypes the array of types of the arguments to
   *pass to the class
   *@param arguments the actual arguments to pass the class
   *@throws TCDuplicateToolException
   */
  public void launchSingletonTool(
  	Class toolClass, Class[] argumentTypes, Object[] arguments)
	throws TCDuplicateToolException
  {
  	Enumeration toolList;

  	toolList = _toolTable.elements();
  	while (toolList.hasMoreElements())
  	{
  	  // This compares the exact runtime class, so subclasses of toolClass do not count as
  	  // duplicates. The check runs before any instance is created.
  	  if (toolList.nextElement().getClass() == toolClass)
  	  {
  	    throw new TCDuplicateToolException();
  	  }
  	}
  	launchTool(toolClass, argumentTypes, arguments);
  }

  /**
   * Gets all the tools.
   *@return an enumeration of all the tools
   */
  public Enumeration getTools()
  {
 	// This returns tool names, not instances; use getTool to look up an instance.
 	return (_toolTable.keys());
  }

  /**
   * Gets a tool with a given name.
   *@param toolName the name of the tool
   *@return the tool instance
   */
  public TCAbstractTool getTool(String toolName)
  {
 	return ((TCAbstractTool)_toolTable.get(toolName));
  }

  /**
   * Guaranteed returns an integer greater or equal 0 to be used
   * on how to uniquify the tool name being passed in.
   *@param aTool the tool just created
   */
  private int getNextToolCount(TCAbstractTool aTool)
  {

	// The result is 0 when no same-class name starts with the stub, otherwise one more than the
	// largest number found. Gaps are not refilled: if only "Tool1" remains, the result is 2, and
	// the bare "Tool" is not reused.
	int nextCount = 0;
	Enumeration keyEnum = _toolTable.keys();
	String toolName;
	String parseString = null;
	String toolNameStub =
	  aTool.getToolNameStub(aTool.getClass());

	while (keyEnum.hasMoreElements())
	{
	  toolName = (String) keyEnum.nextElement();
	  // Make sure the class types are the same
	  if (_toolTable.get(toolName).getClass() == aTool.getClass())
	  {
		// This is a prefix match, so a same-class name such as "ToolX" also counts and yields at
		// least 1.
		if(toolName.startsWith((toolNameStub)) == true)
		{
		  // Parse off the partial tool name
		  parseString = toolName.substring(toolNameStub.length(),
						  toolName.length());
		  // Parse the rest of the name. Look for character integers
		  StringTokenizer stringTokenizer = new StringTokenizer(parseString);
		  // Non-numeric and negative tokens leave currentHighest at 0, so any matching name pushes
		  // nextCount to at least 1.
		  int currentHighest = 0;
		  // Go through all tokens and find max number
		  while (stringTokenizer.hasMoreElements())
		  {
			// Get next token if there is one
			String token = stringTokenizer.nextToken();
			try
			{
			  // Convert to an integer
			  int intValue = Integer.parseInt(token);
			  if (currentHighest < intValue)
			  {
				// New highest integer
				currentHighest = intValue;
			  }
			}
			catch(NumberFormatException numberFormatException)
			{
			  //ignore exception
			}
		  }
		  // Found the highest number in the token
		  if (currentHighest >= nextCount)
		  {
			// Increment the next count highest
			++currentHighest;
			nextCount = currentHighest;
		  }
		}
	  }
	}

	return (nextCount);
  }

  /**
   * Returns the number of tools of a given type.
   * @param aTool the tool to count
   * @return the number of tools of a given type
   */
  public int getToolCount(TCAbstractTool aTool)
  {
	int toolCount = 0;
	Enumeration keyEnum = _toolTable.keys();
	String toolName;
	String parseString = null;
	String toolNameStub =
	  aTool.getToolNameStub(aTool.getClass());

	while (keyEnum.hasMoreElements())
	{
	  toolName = (String) keyEnum.nextElement();
	  // Make sure the class types are the same
	  if (_toolTable.get(toolName).getClass() == aTool.getClass())
	  {
		if(toolName.startsWith((toolNameStub)) == true)
		{
		  // The bare stub name and every numbered or other name starting with the stub are
		  // counted, but only for tools of exactly the same class.
		  toolCount++;
		}
	  }
	}

	return (toolCount);
  }

}
