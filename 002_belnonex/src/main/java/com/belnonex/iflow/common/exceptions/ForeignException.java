package com.belnonex.iflow.common.exceptions;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.model.util.ModelException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * This class is intended to define foreign (Java...) exceptions inside our BPM code. 
 * A foreign exception, as it will be constructed based on other errors, will have an exception number
 * but also the name and parameters of the Java error. 
 */
public class ForeignException 
		extends IflowException

{
	/**
	 * The name of the foreign exception.
	 */
	private String className;
	/**
	 * The message template.
	 */
	private String template;
	
	/**
	* Constructor. 
	* @param classStr The Class name of the foreign exception
	* @param errorCodeInt The BPM error code to report this exception.
	* @param templateStr The template to use to report the exception.
	* @param causeException The exception that corresponds to the error code (the base exception)
	*/
	public ForeignException(
			String classStr,
			int errorCodeInt, 
			String templateStr,
			Throwable causeException)
	{
		super(errorCodeInt, causeException);
		
		className=classStr;
		template=templateStr;
	}
	
	/** 
	* Returns the formatted error message to a provided locale.
	* @param locale The <code>Locale</code>
	* @return The formatted <code>String</code>
	*/
	public String getMessage(Locale locale)
	{
		if (!isIBPMException())
		{
			// A negative error code marks a foreign exception. Its message is "className:
			// template", or only className when the template is null or empty.
			return template != null && template.length()>0?className+": "+template:className;
		}
		else
		{
			if (ErrorMessage.getInstance().existsValue(Integer.toString(this.getErrorCode())))
				return fillTemplate(getTemplate(locale),locale);
			else
			{
				// There is no resource entry for this code, so the template given at construction
				// is filled instead.
				return fillTemplate(template,locale);
			}
		}
	}
	
	/**
	 * Get the message template for the current locale.
	 * @param locale The current locale
	 * @return the template for the current locale
	 */
	public String getTemplate(Locale locale)
	{
		if (!isIBPMException())
		{
			return template;
		}
		else
		{
			return super.getTemplate(locale);
		}
	}
	
	/**
	 * Returns the message for the given locale.
	 */
	public String toString(Locale locale)
	{
		return getMessage(locale);
	}
	
    /**
	 * Prints the stored stack trace of this exception to the standard error
	 * stream, followed by the exception itself and its cause.
	 */
	public void printStackTrace()
	{
		int traceLength;
		String[] trace=stackTraceStringArray;
		
		// A null stored trace counts as empty, so only the exception line and its cause are
		// printed.
		traceLength=trace!=null?trace.length:0;
		
		for (int i=0;i<traceLength;i++)
			System.err.println(new StringBuffer()
									.append("\tat ")
									.append(trace[i])
									.toString());
		
		
		System.err.println(this);

		/*
		 * Print the cause; a ForeignException cause is printed relative to this trace.
		 */
		Throwable ourCause=getCause();
		if (ourCause!=null)
		{
			if (ourCause instanceof ForeignException)
			{
				// A ForeignException cause is printed only when this exception has a stored trace.
				// With a null trace it is not printed at all.
				ForeignException feCause=(ForeignException)ourCause;

				/*
				 * Use the master trace to complete the printed cause structure. 
				 */
				if (trace!=null)
					feCause.printStackTraceAsCause(System.err,trace);
			}
			else if (ourCause instanceof ModelException) {
				
				ModelException meCause=(ModelException)ourCause;
				
				meCause.printStackTrace(System.err);
				
			} else
				ourCause.printStackTrace(System.err);					
		}					
	}
	
	/**
	 * Prints this exception as the cause of another exception, omitting the
	 * frames it has in common with the given trace.
	 * @param s A PrintWriter where to print the exception
	 * @param causedTrace The trace of the exception it is caused by.
	 */
	public void printStackTraceAsCause(PrintWriter s,StackTraceElement[] causedTrace)
	{
		// A null caused trace counts as empty, so no frames are shared and the whole trace is
		// printed.
		int size=causedTrace!=null?causedTrace.length:0,i;
        String[] stArray=new String[size];
        
        for (i=0;i<size;i++)
        	stArray[i]=causedTrace[i].toString();
                 
        printStackTraceAsCause(s,stArray);
	}

	/**
	 * Prints this exception as the cause of another exception, omitting the
	 * frames it has in common with the given trace.
	 * @param s A PrintWriter where to print the exception
	 * @param causedTrace The trace of the exception it is caused by.
	 */
	public void printStackTraceAsCause(PrintWriter s,String[] causedTrace)
	{
		int traceLength;
		String[] trace=stackTraceStringArray;
        int m,n;
        int causedTraceLength;
        int framesInCommon;

		traceLength	=trace!=null?trace.length:0;		
		causedTraceLength	=causedTrace!=null?causedTrace.length:0;		
        
        //See standard printStackTraceAsCause
        m = traceLength - 1;
        n = causedTraceLength - 1;
        
	        // Both traces are compared from the bottom, and frames are equal when their strings
	        // match. For example, with a trace of 5 frames and a caused trace of 3 whose last 2
	        // match, m ends at 2. Frames 0..2 are printed, followed by "... 2 more".
	        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) 
	        {
	            m--; n--;
	        }
	        
	        framesInCommon = traceLength - 1 - m;
            s.println("Caused by: "+this);

	        for (int i=0; i<=m;i++)
	            s.println("\tat " + trace[i]);
	            
	        if (framesInCommon != 0)
	            s.println("\t... " + framesInCommon + " more");
		
            // The overloads that take a PrintStream wrap it in a PrintWriter without autoflush.
            // Flushing here sends the lines to the stream before the cause is written.
            s.flush();
            
    		/*
    		 * Print the cause; a ForeignException cause is printed relative to this trace.
    		 */
    		Throwable ourCause=getCause();
    		if (ourCause!=null)
    		{
    			if (ourCause instanceof ForeignException)
    			{
    				// The cause is trimmed against this exception's own trace, not the one passed
    				// in, so each level only hides the frames it shares with its direct parent.
    				ForeignException feCause=(ForeignException)ourCause;
    				
    				/*
    				 * Use the master trace to complete the printed cause structure. 
    				 */
    				feCause.printStackTraceAsCause(s, trace);
    			}
    			else if (ourCause instanceof ModelException) {
    				
    				ModelException meCause=(ModelException)ourCause;
    				
    				meCause.printStackTrace(s);
    				
    			}  else
    				ourCause.printStackTrace(s);					
    		}					
	}

  	/**
  	 * Prints this exception as the cause of another exception, omitting the
  	 * frames it has in common with the given trace.
  	 * @param s A PrintStream where to print the exception
  	 * @param causedTrace The trace of the exception it is caused by.
  	 */
	public void printStackTraceAsCause(PrintStream s,StackTraceElement[] causedTrace)
	{
		// A null stream is passed on as a null writer.
		PrintWriter writer=null;
		
		if (s!=null)
			writer=new PrintWriter(s);

		printStackTraceAsCause(writer,causedTrace);			
	}
	
	
  	/**
  	 * Prints this exception as the cause of another exception, omitting the
  	 * frames it has in common with the given trace.
  	 * @param s A PrintStream where to print the exception
  	 * @param causedTrace The trace of the exception it is caused by.
	 */
	public void printStackTraceAsCause(PrintStream s,String[] causedTrace)
	{
		PrintWriter writer=null;
		
		if (s!=null)
			writer=new PrintWriter(s);

		printStackTraceAsCause(writer,causedTrace);			
	}
	
	
	
	/**
	 * Constructor
	 * 
	 * @param err The error code
	 */
	public ForeignException(int err)
	{ super(err); }

	/**
	 * Constructor
	 * 
	 * @param err The error code
	 * @param e The nested exception
	 */	
	public ForeignException(int err,Throwable e)
	{ super(err,e); }
		
	/**
	 * Constructor
	 * 
	 * @param e The nested exception
	 */	
	public ForeignException(Throwable e)
	{ super(0,e); }

	/**
	 * Constructor
	 * 
	 * @param errorCode The error code.
	 * @param errorString A user defined string (not needing to be defined in the ErrorMessage 
	 *        resource bundles.
	 */	
	public ForeignException(int errorCode, String errorString)
	{
		super(errorCode);
		setParam(0, errorString);
	}

	/**
	 * Constructor
	 * 
	 * @param err The error code
	 * @param e The nested exception
	 * @param firstParam One first parameter (not needing to be defined in a resource bundle)
	 */	
	public ForeignException(int err,Throwable e,String firstParam)
	{ 
		super(err,e); 
		setParam(0,firstParam);
	}	
	
	/**
	 * Compares this exception to other. For foreign (non BPM) exceptions the class
	 * name and the template are compared as well.
	 */
	public boolean equals(Object o)
	{
		if (o==null)
			return false;

		if (!(o instanceof ForeignException))
			return false;
		
		ForeignException fe=(ForeignException)o;

		if (this==fe)
			return true;
				
		// For BPM exceptions only super.equals decides. Foreign exceptions must also match on
		// class name and template.
		if (!isIBPMException())
		{
			/*
			 * Exception class name.
			 * We can not compare null with empty strings
			 */
			String myClassName = getSimplifiedValue(getExceptionClassName());
			String feClassName = getSimplifiedValue(fe.getExceptionClassName());
			// After simplification, two nulls are equal, while null against a non-null value is
			// unequal in either order.
			if(((myClassName!=null) || (feClassName!=null)) &&
						((myClassName==null) ||
						 (!(myClassName.equals(feClassName)))))
			{
				return false;
			}
			/*
			 * Message template, can be null, as we allow to build the exception without template
			 * We can not compare null with empty strings
			 */
			String myTemplate = getSimplifiedValue(getTemplate());
			// Templates follow the same rule, so an empty or blank template equals a missing one.
			String feTemplate = getSimplifiedValue(fe.getTemplate());
			if (((myTemplate!=null) || (feTemplate!=null)) &&
					((myTemplate==null) ||
					  (!(myTemplate.equals(feTemplate))))) {
				return false;
			}				
			
		}
		
		return super.equals(o);		
	}
	
	/*
	 * Returns simplified value (null if empty)
	 */
	private String getSimplifiedValue(String value) {
		String s = value;
		// Empty and whitespace-only strings become null, so "" and " " compare equal to null.
		if ((value != null) && (value.trim().length() == 0)) {
			s = null;
		}
		return s;
	}
	
	/*
	 * Return true if this object is actually a normal BPM IflowException
	 */
	private boolean isIBPMException() {
		
		// Only negative codes are foreign. Code 0, which the Throwable-only constructor uses,
		// counts as a BPM exception.
		if (this.getErrorCode()<0)
			return false;
	
		return true;
	}
	
	/**
	 * Return the exception class name
	 * @return the class name of this exception, or of the foreign exception it stands for
	 */
	public String getExceptionClassName() {
		
		// BPM exceptions report their real class. Foreign ones report the class name given at
		// construction, which may be null.
		if (isIBPMException())
			return this.getClass().getName();
		
		return className;
	}
}
