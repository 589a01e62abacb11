package com.belnonex.iflow.model.util;

/**
 * <P>
 * Base class for all internal exceptions that must be translated in the GUI before
 * being reported to the user. Note that the error code of this exception starts with
 * "gui".
 * </P>
 */
public class GUIException extends ModelException
{

    //
    // Constructors
    //

    public GUIException( int code )
    {
        // The numeric code gets the "gui" prefix, so 123 becomes "gui123".
        super( "gui" + code, (Throwable) null, (Object[]) null ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public GUIException( int code, Throwable cause )
    {
        super( "gui" + code, cause, (Object[]) null ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public GUIException( int code, Object[] arguments )
    {
        super( "gui" + code, (Throwable) null, arguments ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public GUIException( int code, Throwable cause, Object[] arguments )
    {
        super( "gui" + code, cause, arguments ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // GUI exception with error code prefix
    public GUIException( Throwable cause )
    {
        // With only a cause, the code is fixed at "gui0".
        super( "gui0", cause, (Object[]) null ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // GUI exception with error code prefix
    // Constructor with single parameter
    public GUIException( Throwable cause, long errorCode, String arg )
    {
        // The single argument is wrapped in a one-element array for message formatting.
        super("gui" + errorCode, cause, new Object[] {arg});
    }

    // Constructor without Throwable
    public GUIException( long errorCode, String arg )
    {
        super("gui" + errorCode, (Throwable) null, new Object[] {arg});
    }
    
    //
    // Helpers
    //

    protected String getErrorCodePrefix()
    {
        // Must equal the prefix the constructors put on every code.
        return "gui"; //$NON-NLS-1$
    }

    /**
     * <P>
     * This method is overridden to use a specific bundle for GUI error messages.
     * </P>
     */
    protected boolean useCustomBundle()
    {
        return true;
    }

} // end of class GUIException
