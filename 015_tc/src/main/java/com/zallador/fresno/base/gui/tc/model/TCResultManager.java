package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.gui.tc.view.TCOutputWindow;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.result.ElementSelector;
import com.zallador.fresno.base.util.result.ReferencingResult;
import com.zallador.fresno.base.util.result.Result;
import com.zallador.fresno.base.util.result.ResultContainer;
import com.zallador.fresno.base.util.result.ValidationResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * Handles everything that can be shown in the output window.
 */
public class TCResultManager
{
  private TCOutputWindow _outputWindow; // Pane to which all info should be sent
  private ElementSelector _elementSelector; // Class that always knows to
                                            // select an element

  private ResourceManager _rm = TCApp.getResourceManager();

  /**
   * Fonts and colours are read once from the look-and-feel defaults when the class loads.
   * _highlightFont copies the name and size of _regularFont, so "Label.font" must resolve before
   * this line.
   */
  private static final Font _regularFont = UIManager.getFont("Label.font");
  private static final Font _highlightFont = new Font(_regularFont.getName(),
	Font.ITALIC, _regularFont.getSize());
  private static final Color _textForegroundColor =
	UIManager.getColor("List.foreground");
  private static final Color _selectedTextForegroundColor =
  	UIManager.getColor("textHighlightText");

  /**
   * Creates a new result manager.
   */
  public TCResultManager()
  {
  }

  /**
   * Creates a new result manager.
   *@param outputWindow the pane in which all output should be sent
   *@param elementSelector an object able to select an element
   */
  public TCResultManager(TCOutputWindow outputWindow,
  	ElementSelector elementSelector)
  {
  	setOutputWindow(outputWindow);
  	setElementSelector(elementSelector);
  }

  /**
   * Sets the output window
   *@param outputWindow the output window
   */
  public void setOutputWindow(final TCOutputWindow outputWindow)
  {
  	_outputWindow = outputWindow;
  	if (outputWindow != null)
  	{
  	  // Single selection matters because the mouse listener acts on getSelectedValue(), not on the
  	  // clicked row. The first click of a double click is what selects the entry.
  	  final JList resultsList = _outputWindow.getResultsList();
  	  if (resultsList != null)
  	  {
  	    resultsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  	    resultsList.setCellRenderer(new TCResultsListRenderer());
	    resultsList.addMouseListener(
		  new TCResultsListMouseListener(resultsList));
	  }
  	}
  }

  /**
   * Sets the element selector
   *@param elementSelector the element selector
   */
  public void setElementSelector(final ElementSelector elementSelector)
  {
  	_elementSelector = elementSelector;
  }

  /**
   * Shows the given message in the output window
   *@param message the message to show
   */
  public void showMessage(String message)
  {
  	if (_outputWindow != null)
  	{
  	  // Every method here appends to index 1 and then selects that same index, so new output is
  	  // what the user sees.
  	  _outputWindow.append(1, message);
  	  _outputWindow.setSelectedIndex(1);
  	}
  }

  /**
   * Appends the given message to the output window but does not clear the
   * window first
   *@param message the message to show
   */
  public void showMessageWithoutClear(String message)
  {
  	// Unlike showMessage, this has no null check, so the output window must be set before calling
  	// it.
  	_outputWindow.append(1, message);
  	_outputWindow.setSelectedIndex(1);
  }

  /**
   * Shows the given results in the output window
   *@param results the result list to show
   */
  public void showResults(Result[] results)
  {
  	if (_outputWindow != null)
  	{
  	  _outputWindow.append(1, results);
  	  _outputWindow.setSelectedIndex(1);
  	}
  }

  /**
   * Shows a "Checking ..."-Message in the message window
   *@param target what is being checked
   */
  public void startValidityCheck(String target)
  {
	String s = _rm.getString("TCResultManager.CheckingValidity.Message");
	Object[] obj = { target };
	String msg = MessageFormat.format(s, obj);
	showMessage(msg);
  }

  /**
   * Shows the given validation result container in the output window
   *@param results the result container to show
   */
  public void showValidationResults(ResultContainer results)
  {
	// The container must not be null once an output window is set. Its results, counts and verdict
	// are appended in this order.
	if (_outputWindow != null)
	{
	  // First the results themselves
	  showResults(results.getResults());

	  // Then the number of errors and warnings found
	  String s = _rm.getString("TCResultManager.ResultTab.Count.Message");
	  // The counts are passed as strings, so MessageFormat inserts them without locale grouping.
	  // For example, 1234 shows as "1234", not "1,234".
	  Object[] obj = { Integer.toString(results.getErrorCount()),
	                   Integer.toString(results.getWarningCount()) };
	  String message = MessageFormat.format(s, obj);
	  _outputWindow.append(1, message);

	  // Finally whether the check succeeded
	  s = _rm.getString("TCResultManager.ResultTab.Validity.Message");
	  // Only errors decide failure. A container holding warnings alone is reported as a success.
	  String result = (results.hasErrors() ?
		_rm.getString("TCResultManager.ResultTab.Failure.Message") :
		_rm.getString("TCResultManager.ResultTab.Success.Message"));
	  obj = new Object[] { result };
 	  message = MessageFormat.format(s, obj);
	  _outputWindow.append(1, message);

	  _outputWindow.setSelectedIndex(1);
	}
  }

  /**
   * Shows the given dependency result container in the output window
   *@param results the result container to show
   */
  public void showDependencyResults(ResultContainer results)
  {
    // A null container returns silently: no output and no popup.
    if (results == null)
    {
  	  return;
    }
    // Find out how many dependencies were found
    int count = results.getErrorCount() + results.getWarningCount();
    String message;
    // The count is errors plus warnings. Exactly 1 uses the singular message; 0 and 2 or more use
    // the plural message with the count filled in.
    if (count == 1)
    {
  	  // Only one dependency
  	  message = _rm.getString(
  	    "TCResultManager.ResultTab.OneDependencyFound.Message");
    }
    else
    {
      // Several dependencies
      String s = _rm.getString(
        "TCResultManager.ResultTab.SeveralDependenciesFound.Message");
  	  Object[] obj = { Integer.toString(count) };
  	  message = MessageFormat.format(s, obj);
    }

    Result[] resultArray = results.getResults();

  	if (_outputWindow != null)
  	{
  	  // Show results and message in the output window
  	  showResults(resultArray);
  	  _outputWindow.append(1, message);
  	  _outputWindow.setSelectedIndex(1);
   	}

  	// The popup is independent of the output window and is shown only when there is more than one
  	// result. Its text is the first result's message, a space, the count message and then the
  	// warning text.
  	TCFrame frame = TCApp.getApp().getFrame();
  	if (frame != null)
  	{
  	  if (resultArray != null && resultArray.length > 1)
  	  {
  		String popupMessage =
  	      resultArray[0].getMessage() + " " + message
  		  + _rm.getString("TCResultManager.Warning.Message");
  		frame.showWarningMessage(
  		  _rm.getString("TCResultManager.Warning.Title"), popupMessage);
  	  }
  	}
  }

  /**
   * Shows a "Searching ..."-Message in the message window
   *@param expression the expression for which is being searched
   */
  public void startSearch(String expression)
  {
	String s = _rm.getString("TCResultManager.Searching.Message");
	Object[] obj = { expression };
	String msg = MessageFormat.format(s, obj);
	showMessage(msg);
  }

  /**
   * Shows the given search result container in the output window
   *@param results the result container to show
   */
  public void showSearchResults(ResultContainer results)
  {
	if (_outputWindow != null)
	{
	  // First the results themselves
	  showResults(results.getResults());

	  // Then the number of hits
	  Object[] obj = { Integer.toString(results.getResultCount()) };
	  String s = _rm.getString("TCResultManager.Occurrences.Message");
 	  String message = MessageFormat.format(s, obj);
      _outputWindow.append(1, message);
	  _outputWindow.setSelectedIndex(1);
	}
  }

  /**
   * Plain String entries, which are the summary messages, are drawn in italic. Result objects use
   * the regular font.
   */
  class TCResultsListRenderer extends DefaultListCellRenderer
  {
  	public Component getListCellRendererComponent(
  	  JList list, Object value, int index,
  	  boolean isSelected, boolean cellHasFocus)
  	{
  	  // The superclass sets the text, background and selection colours first. Only the font and,
  	  // for unselected rows, the foreground are changed afterwards.
  	  super.getListCellRendererComponent(list, value, index,
  	                                     isSelected, cellHasFocus);
  	  if (value instanceof String)
  	  {
  	    setFont(TCResultManager._highlightFont);
  	  }
  	  else
  	  {
  	    setFont(TCResultManager._regularFont);
  	  }

  	  // Selected rows keep the superclass's selection colours. Type colouring applies only to
  	  // unselected rows.
  	  if (!isSelected)
  	  {
 		setForeground(TCResultManager._textForegroundColor);
 		if (value instanceof ValidationResult)
 		{
	  	  ValidationResult result = (ValidationResult)value;
  	  	  if (result != null)
  	  	  {
	         int type = result.getType();
	  	     // Type 0 is red, 1 is magenta and 2 is blue. Any other type keeps the list foreground
	  	     // set above.
	  	     if (type == ValidationResult.ERROR)
	  	     {
	  	   	   setForeground(Color.red);
	  	     }
 	  	     else if (type == ValidationResult.WARNING)
	  	     {
	  	   	   setForeground(Color.magenta);
	  	     }
	  	     else if (type == ValidationResult.INFO)
	  	     {
	  	   	   setForeground(Color.blue);
	  	     }
	  	   }
	    }
  	  }
  	  return (this);
  	}
  }

  class TCResultsListMouseListener extends MouseAdapter
  {
  	JList _resultsList;

  	TCResultsListMouseListener(JList resultsList)
  	{
  	  _resultsList = resultsList;
  	}

  	public void mouseClicked(MouseEvent e)
  	{
  	  // Double-click?
  	  if (e.getClickCount() == 2)
  	  {
  		// Get index of selected item
		int index = _resultsList.locationToIndex(e.getPoint());
		// locationToIndex returns -1 when the list is empty, so nothing happens then.
		if (index != -1)
		{
		  // Valid index => Select corresponding element if available and
		  // controller can handle data
		  if (_elementSelector != null)
		  {
	 	    Object object = _resultsList.getSelectedValue();
	 	    if (object instanceof ReferencingResult)
	 	    {
	 	      ReferencingResult result = (ReferencingResult)object;
	 	      if (result != null)
	 	      {
	 	        Object reference = result.getReference();
	 	        if (reference != null)
	 	        {
	 	   	      // A false return opens an error dialog, with the reference supplied as the
	 	   	      // format arguments.
	 	   	      if (_elementSelector.selectElement(reference) == false)
	 	          {
	 	            // Show error message
	          	    String s = _rm.getString(
	          	      "TCResultManager.SelectElementError.Message");
	          	    String msg = MessageFormat.format(
	          	      s, (Object[])reference);
	          		// This assumes the frame exists, unlike showDependencyResults, which checks it
	          		// for null.
	          		TCApp.getApp().getFrame().showErrorMessage(
	          		  _rm.getString("TCResultManager.SelectElementError.Title"),
	          		  msg);
	 	   		  }
	 	        }
	 	      }
	 	    }
	 	  }
		}
	  }
  	}
  }
}
