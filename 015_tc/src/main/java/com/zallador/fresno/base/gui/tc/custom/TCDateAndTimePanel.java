/*
 * Provides a Swing panel for editing one Calendar value through a date text field, an ellipsis
 * button that opens a date picker and a time spinner, with optional Date/Time labels in a column
 * to their left. Each user edit (Enter or focus loss in the text field, a spinner change, or a
 * picker choice) ends in validateAndSetDate. That method re-parses the text, copies the spinner's
 * time into the result and notifies registered TCDateAndTimeListeners of either a change or an
 * invalid entry. setDate keeps the MIN/MAX sentinel dates out of the field and out of the shared
 * _date by substituting the previous value or today. initializePanel, run from the constructor,
 * creates the widgets the other methods rely on.
 */
package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.event.TCDateAndTimeEvent;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TCDateAndTimePanel extends TCAbstractDateAndTimePanel implements ActionListener, ChangeListener
{
	private static final String ELLIPSES = "...";
	private static final String DEFAULT_DATE_LABEL = "Date:";
	private static final String DEFAULT_TIME_LABEL = "Time:";
	private static final String DATE_LABEL_KEY = "TCDateAndTimePanel.Date.Label";
	private static final String TIME_LABEL_KEY = "TCDateAndTimePanel.Time.Label";

	/**
	 * Action commands that actionPerformed uses to tell the ellipsis button apart from Enter in
	 * the date text field.
	 */
	private static final String ON_DATE_PRESSED = "begin date pushed";
	private static final String ON_DATE_TF_PRESSED = "begin date text field pushed";

	public static final int TEXT_FIELD_COLUMN = 10;
	public static final int SPACING = 5;

	/**
	 * Resolved once per class load, from the resource manager when an app exists or from the
	 * defaults otherwise; only their text is reused, because each panel builds its own JLabel and
	 * a Swing component can have only one parent.
	 */
	private static final JLabel DATE_LABEL;
	private static final JLabel TIME_LABEL;
	/**
	 * Parsers tried in order SHORT, MEDIUM, LONG, FULL by convertToCalendar, so typed text is
	 * accepted in any of the four styles whatever _formatStyle displays.
	 */
	private static final DateFormat[] DATE_FORMATTERS;

	/**
	 * Style used only for displaying the date; it takes effect the next time setDate writes the
	 * text field.
	 */
	private int _formatStyle = DateFormat.LONG;
	/**
	 * Holds the panel's current value; setDate stores the passed Calendar object itself, and
	 * setTime then changes that object's time fields in place.
	 */
	private Calendar _date;
	private boolean _useLabel;
	private JButton _dateButton;
	private JTextField _dateTextField;
	private TCSpinnerTime _timeField;

	static
	{
		String dateLabel = TCApp.getApp() != null ? TCApp.getResourceManager().getString(DATE_LABEL_KEY) : DEFAULT_DATE_LABEL;
		DATE_LABEL = new JLabel(dateLabel);

		String timeLabel = TCApp.getApp() != null ? TCApp.getResourceManager().getString(TIME_LABEL_KEY) : DEFAULT_TIME_LABEL;
		TIME_LABEL = new JLabel(timeLabel);

		DATE_FORMATTERS = new DateFormat[4];
		DATE_FORMATTERS[0] = DateFormat.getDateInstance(DateFormat.SHORT);
		DATE_FORMATTERS[1] = DateFormat.getDateInstance(DateFormat.MEDIUM);
		DATE_FORMATTERS[2] = DateFormat.getDateInstance(DateFormat.LONG);
		DATE_FORMATTERS[3] = DateFormat.getDateInstance(DateFormat.FULL);
	}

	/**
	 * Constructs a TCDateAndTimePanel with a default value of MIN_DATE and labels for
	 * the JTextField.
	 */
	public TCDateAndTimePanel()
	{
		// Traced through initializePanel, MIN_DATE is a sentinel, so setDate shows today's date
		// and _date becomes the current time.
		this(MIN_DATE, true);
	}

	/**
	 * Constructs a TCDateAndTimePanel.
	 * @param date Full Calendar containing initial date and time.
	 * @param useLabel Specifies if descriptive labels (i.e., "Date:" and "Time:") should be placed next to text fields.
	 */
	public TCDateAndTimePanel(Calendar date, boolean useLabel)
	{
		_date = date;
		_useLabel = useLabel;

		initializePanel();
	}

	/**
	 * Sets the format style of the date field. Must be a valid style used by <code>DateFormat.getDateInstance()</code>
	 * @param formatStyle The new style of the date.
	 */
	public void setFormatStyle(int formatStyle)
	{
		// Any value outside the four DateFormat styles falls back to LONG; for example, 7 yields
		// LONG.
		switch (formatStyle)
		{
			case DateFormat.SHORT:
			case DateFormat.MEDIUM:
			case DateFormat.LONG:
			case DateFormat.FULL:
			{
				_formatStyle = formatStyle;
			}
			break;

			default:
			{
				_formatStyle = DateFormat.LONG;
			}
			break;
		}
	}

	public void setDateAndTime(Calendar aCalendar)
	{
		// A null calendar is ignored. Otherwise the text field and spinner are updated to show the
		// new value.
		if (aCalendar != null)
		{
			setDate(aCalendar);
			_timeField.setTime(_date);
		}
	}

	public Calendar getDateAndTime()
	{
		return _date;
	}

	public void setAllEnabled(boolean isEnabled)
	{
		TCUtils.setEnabled(this, isEnabled);
	}

	private void setDate(Calendar aCalendar)
	{
		// oldDate is the fallback shown when the new value is a sentinel; a null or sentinel
		// current value is replaced with now, so the fallback is never itself a sentinel.
		Calendar oldDate = _date;

		// Ensure that something reasonable is set for _date
		if (oldDate == null ||
		        oldDate.equals(MIN_DATE) ||
		        oldDate.get(Calendar.YEAR) == MIN_YEAR ||
		        oldDate.equals(MAX_DATE) ||
		        oldDate.get(Calendar.YEAR) == MAX_YEAR)
		{
			// Default to the current date.
			oldDate = Calendar.getInstance();
		}

		_date = aCalendar;

		// See if the time was set to MIN or MAX date and leave it as the original
		// date.  We do this because setting the date to a min or max value returns
		// a year that's different than what's set.
		if (aCalendar.equals(MIN_DATE) || aCalendar.get(Calendar.YEAR) == MIN_YEAR ||
		        aCalendar.equals(MAX_DATE) || aCalendar.get(Calendar.YEAR) == MAX_YEAR)
		{
			// Sentinel input keeps the fallback in the field, in _date and in the spinner, so the
			// caller's sentinel Calendar is not stored.
			_dateTextField.setText(DateFormat.getDateInstance(_formatStyle).format(oldDate.getTime()));
			_date = oldDate;
			_timeField.setTime(oldDate);
		}
		else
		{
			_dateTextField.setText(DateFormat.getDateInstance(_formatStyle).format(aCalendar.getTime()));
		}
	}

	/**
	 * Copies only hour, minute, second and AM/PM into _date; the date part and milliseconds of
	 * _date are kept.
	 */
	private void setTime(Calendar aCalendar)
	{
		_date.set(Calendar.HOUR, aCalendar.get(Calendar.HOUR));
		_date.set(Calendar.MINUTE, aCalendar.get(Calendar.MINUTE));
		_date.set(Calendar.SECOND, aCalendar.get(Calendar.SECOND));
		_date.set(Calendar.AM_PM, aCalendar.get(Calendar.AM_PM));
	}

	private void initializePanel()
	{
		JPanel labelPane = new JPanel();
		JPanel textFieldPane = new JPanel();
		JPanel buttonPane = new JPanel();

		// Lays the panel out left to right: optional strut and label column, a strut, the field
		// column, a smaller strut, then the button column.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// Create the buttons.
		_dateButton = createButton(ELLIPSES, ON_DATE_PRESSED, true);
		_dateButton.setMargin(new Insets(0, 1, 0, 1));

		_dateTextField = new JTextField(TEXT_FIELD_COLUMN);

		_dateTextField.setActionCommand(ON_DATE_TF_PRESSED);
		_dateTextField.addActionListener(this);
		// Losing focus commits whatever was typed, so a date takes effect without pressing Enter.
		_dateTextField.addFocusListener( new FocusListener()
		{
			public void focusGained( FocusEvent event )
			{
			}
			public void focusLost( FocusEvent event )
			{
				validateAndSetDate();
			}
		});

		// The spinner starts from the constructor's Calendar, which may be a sentinel; setDate
		// below can then reset it to the fallback date.
		_timeField = new TCSpinnerTime(_date);
		_timeField.addChangeListener(this);

		if (_useLabel == true)
		{
			labelPane.setLayout(new BoxLayout(labelPane, BoxLayout.Y_AXIS));

			JLabel dateLabel = new JLabel(DATE_LABEL.getText());
			JLabel timeLabel = new JLabel(TIME_LABEL.getText());

			dateLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
			timeLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);

			dateLabel.setAlignmentY(JLabel.RIGHT_ALIGNMENT);
			timeLabel.setAlignmentY(JLabel.RIGHT_ALIGNMENT);

			labelPane.add(dateLabel);
			labelPane.add(Box.createVerticalStrut(SPACING * 2));
			labelPane.add(timeLabel);
		}

		textFieldPane.setLayout(new BoxLayout(textFieldPane, BoxLayout.Y_AXIS));
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

		_dateTextField.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		_timeField.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		_dateTextField.setAlignmentY(JLabel.CENTER_ALIGNMENT);
		_timeField.setAlignmentY(JLabel.CENTER_ALIGNMENT);

		_dateButton.setAlignmentY(JLabel.CENTER_ALIGNMENT);

		textFieldPane.add(_dateTextField);
		textFieldPane.add(Box.createVerticalStrut(SPACING));
		textFieldPane.add(_timeField);

		buttonPane.add(_dateButton);
		// Fixed gap under the button in its vertical column.
		buttonPane.add(Box.createVerticalStrut(25));

		if (_useLabel == true)
		{
			add(Box.createHorizontalStrut(SPACING * 3));
			add(labelPane);
		}

		add(Box.createHorizontalStrut(SPACING * 3));
		add(textFieldPane);
		add(Box.createHorizontalStrut(SPACING));
		add(buttonPane);

		// Fills the text field and may replace a sentinel _date; setTime then copies _date's time
		// onto itself.
		setDate(_date);
		setTime(_date);
	}

	private void validateAndSetDate()
	{
		Calendar aCalendar = null;

		// The parsed Calendar carries only the date from the text, so the spinner's time is merged
		// in before listeners are told, with type 1 for a change.
		if ((aCalendar = convertToCalendar(_dateTextField.getText())) != null)
		{
			setDate(aCalendar);
			setTime(_timeField.getTime());

			fireDateChanged(_date, 1);
		}
		else
		{
			// On a parse failure listeners get the unchanged value with type -1, and setDate
			// rewrites the field from _date, discarding the bad text.
			fireInvalidDate(_date, -1, "Entered an invalid date.");
			setDate(_date);
		}
	}

	/**
	 * Returns a new Calendar from the first formatter whose parse succeeds; a ParseException or
	 * null result moves on to the next style, and null is returned when all four fail.
	 */
	private Calendar convertToCalendar(String dateString)
	{
		for (int i = 0; i < DATE_FORMATTERS.length; i++)
		{
			try
			{
				Date aDate = DATE_FORMATTERS[i].parse(dateString);

				if (aDate == null)
				{
					continue;
				}
				else
				{
					Calendar aCalendar = Calendar.getInstance();
					aCalendar.setTime(aDate);

					return aCalendar;
				}
			}
			catch (ParseException parseException)
			{
			}
		}

		return null;
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		// Both checks are independent ifs, but the two commands differ, so at most one branch runs
		// per event.
		if (command.equals(ON_DATE_PRESSED))
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			ResourceManager rm = TCApp.getResourceManager();
			Frame parentFrame = null;

			// Walks up the container chain to the nearest Frame to own the picker dialog;
			// parentFrame stays null if the panel is not inside a Frame.
			for (Container container = this.getParent(); container != null; container = container.getParent())
			{
				if (container instanceof Frame)
				{
					parentFrame = (Frame) container;
					break;
				}
			}

			// The picked date is written to the field first, and validateAndSetDate then re-parses
			// that text so the usual change or invalid-date events fire.
			setDate(TCDatePickerDialog.showDatePicker(_date, parentFrame, rm.getString("TCDateAndTimePanel.SelectDate.Label"), true));

			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			validateAndSetDate();
		}

		if (command.equals(ON_DATE_TF_PRESSED))
		{
			validateAndSetDate();
		}
	}

	/**
	 * A spinner change goes through the same parse-and-merge path as text entry, so the current
	 * field text and the new time are committed together.
	 */
	public void stateChanged(ChangeEvent evt)
	{
		validateAndSetDate();
	}

	/**
	 * The listener list stores class/listener pairs, so stepping by two from the end reads each
	 * pair's class at i and its listener at i + 1.
	 */
	public void fireDateChanged(Calendar date, int type)
	{
		TCDateAndTimeEvent dateAndTimeEvent;
		dateAndTimeEvent = new TCDateAndTimeEvent(this, date, type);

		// Guaranteed to return a non-null array of TCDateAndTimeListeners
		Object[] listeners = _listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == TCDateAndTimeListener.class)
			{
				((TCDateAndTimeListener)listeners[i + 1]).valueChanged( dateAndTimeEvent );
			}
		}
	}

	public void fireInvalidDate(Calendar date, int type, String message)
	{
		TCDateAndTimeEvent dateAndTimeEvent;
		dateAndTimeEvent = new TCDateAndTimeEvent(this, date, type, message);

		// Guaranteed to return a non-null array of TCDateAndTimeListeners
		Object[] listeners = _listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == TCDateAndTimeListener.class)
			{
				((TCDateAndTimeListener)listeners[i + 1]).onInvalidDate(dateAndTimeEvent);
			}
		}
	}

	private JButton createButton( String name, String command, boolean isEnabled )
	{
		return createButton( name, command, isEnabled, (char)0 );
	}

	/**
	 * A mnemonic of zero means none is set; each button created here reports to this panel's
	 * actionPerformed.
	 */
	private JButton createButton( String name, String command, boolean isEnabled, char mnemonic )
	{
		JButton aButton = new JButton( name );
		aButton.setActionCommand( command );
		if( mnemonic != (char)0) aButton.setMnemonic( mnemonic );
		aButton.addActionListener(this);
		aButton.setEnabled(isEnabled);

		return aButton;
	}

	/**
	 * Standalone demo: shows a panel with labels in a frame, prints each committed date and time,
	 * reports invalid input in an error dialog and exits the JVM when the window closes.
	 */
	public static void main(String [] argv)
	{
		final JFrame testFrame = new JFrame("Test Panel");
		final TCDateAndTimePanel dtPanel = new TCDateAndTimePanel();
		dtPanel.addDateAndTimeListener(new TCDateAndTimeListener()
		{
			public void valueChanged(TCDateAndTimeEvent e)
			{
				System.out.println("ValueChanged: " + DateFormat.getDateTimeInstance().format(dtPanel.getDateAndTime().getTime()));
			}

			public void onInvalidDate(TCDateAndTimeEvent e)
			{
				JOptionPane.showMessageDialog(testFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE, null);
			}
		});

		testFrame.getContentPane().add(dtPanel);
		testFrame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent winEvent)
			{
				System.exit(0);
			}
		});
		testFrame.pack();
		testFrame.setVisible(true);
		testFrame.toFront();
	}
}
