package com.zallador.fresno.base.gui.tc.event;

import java.util.EventObject;

/**
 * An event containing the date and time information.
 */
public class TCDateAndTimeEvent extends EventObject {
	/** Type:  (-1) Date and time is invalid */
	public static final int INVALID = -1;
    
	/**
	 * Type: (1) The current date and time user input
	 * <p>
	 * <b>Note:</b> With respect to data, an update may be a start or an end time.
	 */
	public static final int UPDATE = 1;

	/** Origin: (undetermined) */
	public static final int IRRELEVANT = -1;

	/** Origin:  (0) Start time */
	public static final int START_TIME = 0;

	/** Origin:  (1) End time */
	public static final int END_TIME = 1;

	/**
	 * Values used when a constructor leaves a field unset: origin IRRELEVANT, type UPDATE and an
	 * empty message.
	 */
	private int _origin = IRRELEVANT;
	private int _type = UPDATE;
	private String _message = "";
	private Object _data;

	/*
	 * Accessors
	 */
	/** Returns event type. */
	public int getType() {
		// Compare against INVALID or UPDATE. INVALID and IRRELEVANT are both -1, but one is a type
		// and the other an origin.
		return _type;
	}

	/** Returns date and time data origin. */
	public int getOrigin() {
		return _origin;
	}

	/** Returns this event's object data. */
	public Object getDateAndTime() {
		return _data;
	}

	/** Returns this event's message. */
	public String getMessage() {
		return _message;
	}

	/*
	 * Constructors
	 */
	/**
	 * Creates an instance of this event.  A message string is supplied
	 * indicating a validation error.
	 * 
	 * @param source  Source of this event
	 * @param data    Object data
	 * @param type    Update type
	 * @param errorMessage Error message
	 */
	public TCDateAndTimeEvent(Object source, Object data, int type, String errorMessage) {
		// The message is set after the three-argument constructor runs, so the origin remains
		// IRRELEVANT.
		this(source, data, type);
		this._message = errorMessage;
	}

	/**
	 * Creates an instance of this event.
	 * 
	 * @param source  Source of this event
	 * @param data    Object data
	 * @param type    Update type
	 */
	public TCDateAndTimeEvent(Object source, Object data, int type) {
		super(source);
		this._type = type;
		this._data = data;
	}

	/**
	 * Creates an instance of this event.
	 * 
	 * @param source  Source of this event
	 * @param data    Object data
	 * @param type    Update type
	 * @param origin  Origin of the date and time data
	 */
	public TCDateAndTimeEvent(Object source, Object data, int type, int origin) {
		// origin is START_TIME, END_TIME or IRRELEVANT; the message stays an empty string.
		super(source);
		this._type = type;
		this._origin = origin;
		this._data = data;
	}
}
