package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.gui.tc.TCApp;

/**
 *   Generalized implementation of any reportable component that 
 *   handles the following:<br>
 *   <ul>
 *     <li>getAdditionalHeaderText returns the title of the application frame</li><p>
 *     <li>getTitle will return an appropriate string based on the class name
 *         without the package name before it</li>
 *   </ul>
 */
public abstract class TCReporter
	implements TCReportable
{

	/**
	 *   Sets the object that is being reported on.
	 *   
	 *   @param  object	the object
	 */
	public final void  setObject(Object  object)
	{
		// Replaces any earlier object; getTitle and the subclasses' report bodies read it back
		// through getObject.
		_object = object;
	}


	/**
	 *   Gets the object that is being reported on.
	 */
	public Object  getObject()
	{
		return(_object);
	}


	/**
	 *   Gets optional text to print in the footer of the report 
   *   page. This text is in addition to any copyright materials 
   *   that fresno adds to the footer ({@link #getTitle Title}).
	 *
	 * @return String to print in the footer (empty by default).
	 */
	public String  getAdditionalFooterText()
	{
		return("");
	}


	/**
	 *   Gets optional text to print in the header of the report.
   *   This text is in addition to any other text that fresno 
   *   adds to the header ({@link #getTitle }).
	 *
	 * @return the title of the application frame, or an empty string
	 *         if there is no application.
	 */
	public String  getAdditionalHeaderText()
	{
		String  additionalHeaderText = "";
    
    TCApp tcApp = TCApp.getApp();
    if (tcApp != null)
    {
      // The frame title becomes the header text only when an application exists; otherwise the
      // empty string stays.
      additionalHeaderText	= TCApp.getApp().getFrame().getTitle();
    }
    
		return(additionalHeaderText);
	}


	/**
	 *   Retrieves the title of this report.  The default implementation returns
   *   the class name of the reported object without its package,
   *   or an empty string if there is no object.
	 *
	 * @return String specifying this report's title
	 */
	public String  getTitle()
	{
		String  title = "";
		
		// Without a reported object the title stays empty.
		if (getObject() != null)
		{
			title	= getObject().getClass().getName();
			try
			{
				// lastIndexOf gives -1 when there is no dot, so the whole name is kept. For
				// example, "a.b.Foo" gives "Foo" and "a.Outer$Inner" gives "Outer$Inner".
				title	= title.substring(title.lastIndexOf(".") + 1);
			}
			catch (StringIndexOutOfBoundsException sioobe)
			{}  // no-op
		}
		
		return(title);
	}


	private  Object  _object;
	
}
