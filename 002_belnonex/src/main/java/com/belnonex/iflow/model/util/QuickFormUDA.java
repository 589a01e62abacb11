package com.belnonex.iflow.model.util;

/**
 * Represents a UDA that is part of a QuickForm and has information regarding
 * whether it is used in the current form and if so, what size it should be and
 * what its label is.
 */
public class QuickFormUDA
{

	/**
	 * Control type codes. getControlName turns them into display names.
	 */
	public final static int TYPE_DEFAULT	=0;
	public final static int TYPE_CALENDAR	=1;
	public final static int TYPE_HIDDEN		=2;
	public final static int TYPE_TEXT		=3;
	public final static int TYPE_PASSWORD	=4;
	public final static int TYPE_READ_ONLY	=5;
	public final static int TYPE_RADIO		=6;
	public final static int TYPE_CHECK		=7;
	public final static int TYPE_COMBO		=8;
	public final static int TYPE_LIST		=9;
	public final static int TYPE_TEXTAREA   =10;


	/**
	 * Set only through the constructors or setUsed.
	 */
	private boolean _isUsed = false; // If the UDA is part of the current
										// Model.
	private String _udaName = null; // The name of the UDA
	private String _udaId = null; // The UDA ref id
	private String _udaType = null; // The type of the UDA, i.e. type code.
	/**
	 * setControlType accepts any int without checking it. getControlName maps codes outside 0-10
	 * to "Default".
	 */
	private int _controlType = TYPE_DEFAULT; // The control used in the UI for
												// the UDA
	private String _maxChar = ""; // Max character length in form
	private String _charWidth = ""; // width of textbox in form
	private String _rows = "0"; // Used for textarea control types
	private String _cols = "0"; // Used for textarea control types
	private String _specName = ""; // The specification of the size and label
	private String _multiSelect = "";
	private String _listHeight = ""; // If multiselect flag set the number of rows to show in the list

	/**
	 * Constructor.
	 * 
	 * @param isUsed
	 *            Is the UDA used on the current model
	 * @param udaName
	 *            The name of the UDA
	 * @param udaType
	 *            The UDA type in String format
	 * @param controlType
	 *            The control type identifier
	 */
	public QuickFormUDA( boolean isUsed, String udaName, String udaType, int controlType )
	{
		// This constructor leaves _udaId null.
		this._isUsed = isUsed;
		this._udaName = udaName;
		this._udaType = udaType;
		this._controlType = controlType;
	}

	/**
	 * Constructor.
	 * 
	 * @param isUsed
	 *            Is the UDA used on the current model
	 * @param udaId
	 *            The UDA id
	 * @param udaName
	 *            The name of the UDA
	 * @param udaType
	 *            The UDA type in String format
	 * @param controlType
	 *            The control type identifier
	 */
	public QuickFormUDA( boolean isUsed, String udaId, String udaName, String udaType, int controlType )
	{
		this._isUsed = isUsed;
		this._udaId = udaId;
		this._udaName = udaName;
		this._udaType = udaType;
		this._controlType = controlType;
	}

	/**
	 * Gets whether the UDA is used in the current model
	 * 
	 * @return boolean Is used
	 */
	public boolean isUsed()
	{
		return this._isUsed;
	}

	/**
	 * Whether the UDA is used in the current model
	 * 
	 * @param used
	 *            boolean
	 */
	public void setUsed( boolean used )
	{
		this._isUsed = used;
	}

	/**
	 * Gets the UDA name
	 * 
	 * @return String
	 */
	public String getUdaName()
	{
		return this._udaName;
	}

	/**
	 * Sets the UDA name
	 * 
	 * @param udaName
	 *            String
	 */
	public void setUdaName( String udaName )
	{
		this._udaName = udaName;
	}

	/**
	 * Gets the UDA id
	 * 
	 * @return String
	 */
	public String getUdaId()
	{
		return this._udaId;
	}

	/**
	 * Sets the UDA id
	 * 
	 * @param udaId
	 */
	public void setUdaId( String udaId )
	{
		this._udaId = udaId;
	}

	/**
	 * Gets the UDA type in String format
	 * 
	 * @return String
	 */
	public String getUdaType()
	{
		return this._udaType;
	}

	/**
	 * Sets the UDA type in String format
	 * 
	 * @param udaType
	 *            String
	 */
	public void setUdaType( String udaType )
	{
		this._udaType = udaType;
	}

	/**
	 * Gets the control type
	 * 
	 * @return int The control type
	 */
	public int getControlType()
	{
		return this._controlType;
	}

	/**
	 * Sets the control type
	 * 
	 * @param control
	 *            The control type
	 */
	public void setControlType( int control )
	{
		this._controlType = control;
	}

	/**
	 * Sets the maximum character length
	 * 
	 * @param maxChar
	 *            String
	 */
	public void setMaxChar( String maxChar )
	{
		this._maxChar = maxChar;
	}

	/**
	 * Gets the maximum character length
	 * 
	 * @return String
	 */
	public String getMaxChar()
	{
		return this._maxChar;
	}

	/**
	 * Sets the control width
	 * 
	 * @param charWidth
	 *            String
	 */
	public void setCharWidth( String charWidth )
	{
		this._charWidth = charWidth;
	}

	/**
	 * Gets the control width
	 * 
	 * @return String
	 */
	public String getCharWidth()
	{
		return this._charWidth;
	}

	/**
	 * Sets the number of rows
	 * 
	 * @param rows
	 *            String
	 */
	public void setRows( String rows )
	{
		this._rows = rows;
	}

	/**
	 * Gets the number of rows (only valid for certain control types, i.e.
	 * TEXTAREA)
	 * 
	 * @return String
	 */
	public String getRows()
	{
		return this._rows;
	}

	/**
	 * Sets the number of columns
	 * 
	 * @param cols
	 *            String
	 */
	public void setCols( String cols )
	{
		this._cols = cols;
	}

	/**
	 * Gets the number of columns (only valid for certain control types, i.e.
	 * TEXTAREA)
	 * 
	 * @return String
	 */
	public String getCols()
	{
		return _cols;
	}

	public void setMultiSelect(String multiSelect)
	{
        this._multiSelect = multiSelect;
	}

	public String getMultiSelect()
	{
		return _multiSelect;
	}

    public void setListHeight(String listHeight)
    {
        this._listHeight = listHeight;
    }

    public String getListHeight()
    {
        return this._listHeight;
    }

	/**
	 * Gets the specification string
	 * 
	 * @return String
	 */
    public String getSpecName()
    {
        return this._specName;
    }

	/**
	 * Sets the specification string. It is not checked at assignment time 
	 * 
	 * @param specName String
	 */
	public void setSpecName( String specName )
	{
		// The value is stored as given, with no checking. A null here makes a later addToSpecName
		// begin with the text "null".
		this._specName = specName;
	}

	/**
	 * Appends the parameter to the already existing spec string.
	 * 
	 * @param specNameAppend String The spec to add to the string
	 */
	public void addToSpecName( String specNameAppend )
	{
		// StringBuffer.append writes "null" for a null reference. A null argument therefore adds
		// those four characters and does not leave the spec unchanged.
		this._specName = new StringBuffer().append(this._specName).append(specNameAppend).toString();
	}

	/**
	 * Gets the control name for a particular (UI) control
	 * 
	 * @param type
	 *            The control type
	 * @return String The control name
	 */
	public static String getControlName( int type )
	{
		// The returned names mix cases, as in "Calendar" and "CHECK". Callers that compare them
		// must use this exact spelling.
		switch( type )
		{
		case TYPE_CALENDAR:
			return "Calendar";
		case TYPE_CHECK:
			return "CHECK";
		case TYPE_COMBO:
			return "COMBO";
		case TYPE_DEFAULT:
			return "Default";
		case TYPE_HIDDEN:
			return "Hidden";
		case TYPE_LIST:
			return "LIST";
		case TYPE_PASSWORD:
			return "PASSWORD";
		case TYPE_RADIO:
			return "RADIO";
		case TYPE_READ_ONLY:
			return "READONLY";
		case TYPE_TEXT:
			return "TEXT";
        case TYPE_TEXTAREA:
            return "TEXTAREA";
        // Unknown codes get the same name as TYPE_DEFAULT, so the name alone cannot tell them
        // apart.
        default:
			return "Default";
		}
	}
}
