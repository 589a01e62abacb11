package com.belnonex.iflow.common.exceptions;

import com.belnonex.iflow.common.dataobjects.Translatable;

import java.util.Date;
import java.util.Locale;

/**
 * This exception carries a list of trigger objects that are appended to the
 * filled error message, enclosed in curly brackets.
 */

public class ExceptionWithTriggers extends ServerOperationFailed
{
	protected Object[] _triggers;
	
	/** 
	 * Constructor.
	 * 
	 * @param errorCode The error code
	 * @param trigs The triggers to fill out the error message
	 */
	public ExceptionWithTriggers(int errorCode,Object[] trigs)
	{
		super(errorCode);
		_triggers=trigs;
	}
	
	/**
     * Returns the object to be used to fill the message template.
     * @return The error trigger objects.
     */
    public Object[] getTriggers()
    {
        return _triggers;
    }  
    
    /**
     * Sets the object to be used to fill the message template
     * @param triggers The error trigger objects.
     */
    public void setTriggers(Object[] triggers)
    {
    	_triggers=triggers;
    }

	/**
	 * This method is used to read the triggers and produces a single string to be used as
	 * message paramater
	 */
	private String getTriggerMessage(Locale locale)
	{
		// Null or empty triggers give an empty string here, so fillTemplate still appends " {}".
		StringBuffer sbMessage=new StringBuffer();
		if (_triggers!=null && _triggers.length>0)
		{
			Object o=null;
			for (int i=0;i<_triggers.length;i++)
			{
				o=_triggers[i];
				// Null triggers are skipped. Each other trigger gets a leading space, so {"a",
				// null, 5} yields " a 5" and the message ends with "{ a 5}".
				if (o!=null)
				{
					sbMessage.append(" ");
					if (o instanceof Translatable)
						sbMessage.append(((Translatable)o).toString(locale));
					else
					if (o instanceof Date)
						sbMessage.append(getFormattedDate((Date)o,locale));
					else
						sbMessage.append(o.toString());
				}
			}
		}
		return sbMessage.toString();
	}
	
	/**
	 * Overrides parent filltemplate to include the triggers after the template information
	 */
	protected String fillTemplate(String template, Locale locale)
	{
		StringBuffer res=new StringBuffer();
		res.append(super.fillTemplate(template,locale));
		// The braces are always added, even when there are no triggers.
		res.append(" {");
		res.append(getTriggerMessage(locale));
		res.append("}");
		return res.toString();
	}
}
