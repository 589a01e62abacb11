package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.event.TCDateAndTimeEvent;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel for selecting a time range (start date - date/time or (no start
 * date/now); end date - date/time or (no end date/now).
 * 
 */
public class TCDateAndTimeRangePanel extends TCAbstractDateAndTimePanel
	implements ActionListener, TCDateAndTimeListener {

	// constants
	public static final int SPACING = 5;

	// private constants for toggle actions.
	private static final String ON_NO_START_PRESSED = "no start date pressed";
	private static final String ON_NOW_START_PRESSED = "on start now pressed";
	private static final String ON_START_PRESSED = "on start pressed";
	private static final String ON_NO_END_PRESSED = "no end date pressed";
	private static final String ON_NOW_END_PRESSED = "on end now pressed";
	private static final String ON_END_PRESSED = "on end pressed";

	// control components
	private JRadioButton _startNoDateRadioButton;
	private JRadioButton _startNowDateRadioButton;
	private JRadioButton _startDateRadioButton;
	private JRadioButton _endNoDateRadioButton;
	private JRadioButton _endNowDateRadioButton;
	private JRadioButton _endDateRadioButton;

	// variables
	private Calendar _startDate;
	private Calendar _endDate;
	private int _formatStyle = DateFormat.LONG;
	private boolean _useLabel = true;

	// composite components
	private TCDateAndTimePanel _startDateAndTimePanel;
	private TCDateAndTimePanel _endDateAndTimePanel;

	/**
	 * Create a TCDateAndTimeRangePanel
	 * 
	 * @param startDate
	 *             initial start date displayed in panel
	 * @param endDate
	 *             initial end date displayed in panel
	 * @param aListener
	 *             receives DateChanged events
	 */
	public TCDateAndTimeRangePanel(Calendar startDate, Calendar endDate, TCDateAndTimeListener aListener) {
		this(startDate, endDate, aListener, true);
	}

	/**
	 * Create a TCDateAndTimeRangePanel
	 * 
	 * @param startDate
	 *             initial start date displayed in panel
	 * @param endDate
	 *             initial end date displayed in panel
	 * @param aListener
	 *             receives DateChanged events
	 * @param useLabel
	 *             if <code>true</code> show the border title, otherwise do
	 *             not
	 */
	public TCDateAndTimeRangePanel(Calendar startDate, Calendar endDate,
		TCDateAndTimeListener aListener, boolean useLabel) {
		if (startDate == null) {
			startDate = MIN_DATE;
		}
		_startDate = startDate;
		if (endDate == null) {
			endDate = MAX_DATE;
		}
		_endDate = endDate;
		_useLabel = useLabel;

		// now build the panel
		initialize();
		// The listener is added only after initialize(), so the doClick() calls there fire events
		// it never receives.
		if (aListener != null) {
			addDateAndTimeListener(aListener);
		}
	}

	/**
	 * Construct the panel
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		add(createDateAndTimeRangePane(), BorderLayout.NORTH);
		// Identity comparison, not equals: only the MIN_DATE object itself (from a null argument)
		// selects "no start date"; an equal but separate Calendar selects the date/time button.
		// The same holds for MAX_DATE below.
		if (_startDate == MIN_DATE) {
			_startNoDateRadioButton.doClick();
		} else {
			// doClick() runs actionPerformed, which replaces _startDate with the value read back
			// from the child panel, so _startDate is then that panel's Calendar rather than the
			// caller's object.
			_startDateRadioButton.doClick();
		}
		if (_endDate == MAX_DATE) {
			_endNoDateRadioButton.doClick();
		} else {
			_endDateRadioButton.doClick();
		}
	}

	/**
	 * Set the format of date
	 * 
	 * @param formatStyle
	 *             One of
	 *             <LI><code>DateFormat.SHORT</code>
	 *             <LI><code>DateFormat.MEDIUM</code>
	 *             <LI><code>DateFormat.LONG</code>
	 *             <LI><code>DateFormat.FULL</code>
	 */
	public void setFormatStyle(int formatStyle) {
		_formatStyle = formatStyle;
		// Both children are updated along with the field, so getFormatStyle() matches what is
		// displayed. The children must already exist, which initialize() ensures.
		_startDateAndTimePanel.setFormatStyle(formatStyle);
		_endDateAndTimePanel.setFormatStyle(formatStyle);
	}

	/**
	 * Get the format of date
	 * 
	 * @return formatStyle One of
	 *         <LI><code>DateFormat.SHORT</code>
	 *         <LI><code>DateFormat.MEDIUM</code>
	 *         <LI><code>DateFormat.LONG</code>
	 *         <LI><code>DateFormat.FULL</code>
	 */
	public int getFormatStyle() {
		return _formatStyle;
	}

	/**
	 * Set the start date and time
	 * 
	 * @param aCalendar
	 */
	public void setStartDateAndTime(Calendar aCalendar) {
		// The radio selection and the child panel are updated to show the value; no radio
		// action is fired.
		if (aCalendar == null || aCalendar == MIN_DATE) {
			_startNoDateRadioButton.setSelected(true);
			_startDateAndTimePanel.setAllEnabled(false);
		} else {
			_startDateAndTimePanel.setDateAndTime(aCalendar);
			_startDateRadioButton.setSelected(true);
			_startDateAndTimePanel.setAllEnabled(true);
		}
		_startDate = aCalendar;
	}

	/**
	 * Convenience : set the start date/time to "now" and select the "Now"
	 * radio button
	 */
	public void setStartDateToNow() {
		_startDate = Calendar.getInstance();
		// doClick() fires a DateChanged event and stores its own fresh "now" in _startDate. That
		// Calendar is the one then shown in the child panel.
		_startNowDateRadioButton.doClick();
		_startDateAndTimePanel.setDateAndTime(_startDate);
	}

	/*
	 * Convenience : returns true if start date/time is now
	 */
	public boolean isStartDateNowSelected() {
		return _startNowDateRadioButton.isSelected();
	}

	/**
	 * Get the start date and time selected
	 * 
	 * @return Calendar
	 */
	public Calendar getStartDateAndTime() {
		return _startDate;
	}

	/**
	 * Set the end date and time
	 * 
	 * @param aCalendar
	 */
	public void setEndDateAndTime(Calendar aCalendar) {
		// The radio selection and the child panel are updated to show the value; no radio
		// action is fired.
		if (aCalendar == null || aCalendar == MAX_DATE) {
			_endNoDateRadioButton.setSelected(true);
			_endDateAndTimePanel.setAllEnabled(false);
		} else {
			_endDateAndTimePanel.setDateAndTime(aCalendar);
			_endDateRadioButton.setSelected(true);
			_endDateAndTimePanel.setAllEnabled(true);
		}
		_endDate = aCalendar;
	}

	/**
	 * Convenience : set the end date/time to "now" and select the "Now" radio
	 * button
	 */
	public void setEndDateToNow() {
		_endDate = Calendar.getInstance();
		// doClick() fires a DateChanged event and stores its own fresh "now" in _endDate. That
		// Calendar is the one then shown in the child panel.
		_endNowDateRadioButton.doClick();
		_endDateAndTimePanel.setDateAndTime(_endDate);
	}

	/*
	 * Convenience : returns true if end date/time is now
	 */
	public boolean isEndDateNowSelected() {
		return _endNowDateRadioButton.isSelected();
	}

	/**
	 * Get the end date and time selected
	 * 
	 * @return Calendar
	 */
	public Calendar getEndDateAndTime() {
		return _endDate;
	}

	/**
	 * Set the enabled state of the components of this panel.
	 * 
	 * @param state
	 *             if <code>true</code> the components are enabled, if
	 *             <code>false</code> they are disabled
	 */
	public void setAllEnabled(boolean state) {
		TCUtils.setEnabled(this, state);
	}

	/**
	 * Creates a start time and end time panel with start date/time/now radio
	 * buttons and end date/time/now radio buttons.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel createDateAndTimeRangePane() {

		// members
		JPanel mainPane = new JPanel();
		JPanel mainStartRadioPane = new JPanel();
		JPanel mainEndRadioPane = new JPanel();
		JPanel startRadioPane = new JPanel();
		JPanel endRadioPane = new JPanel();

		// layout panel using BoxLayout
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.X_AXIS));
		mainStartRadioPane.setLayout(new BoxLayout(mainStartRadioPane,
			BoxLayout.Y_AXIS));
		mainEndRadioPane.setLayout(new BoxLayout(mainEndRadioPane,
			BoxLayout.Y_AXIS));

		// radio buttons
		ResourceManager rm = TCApp.getResourceManager();
		// Separate groups keep the start and end choices independent, and exactly one button per
		// group is selected.
		ButtonGroup startButtonGroup = new ButtonGroup();
		ButtonGroup endButtonGroup = new ButtonGroup();

		String start = rm.getString("TCDateAndTimeRangePanel.Button.Start.Label");
		_startNoDateRadioButton = new JRadioButton(start);
		String now = rm.getString("TCDateAndTimeRangePanel.Button.Now.Label");
		_startNowDateRadioButton = new JRadioButton(now);
		_startDateRadioButton = new JRadioButton(rm.getString("TCDateAndTimeRangePanel.Button.DateAndTime.Label"));

		startButtonGroup.add(_startNoDateRadioButton);
		startButtonGroup.add(_startNowDateRadioButton);
		startButtonGroup.add(_startDateRadioButton);

		String end = rm.getString("TCDateAndTimeRangePanel.Button.End.Label");
		_endNoDateRadioButton = new JRadioButton(end);
		// The "now" label is shared by both groups. Only the action commands set below tell the
		// two buttons apart.
		_endNowDateRadioButton = new JRadioButton(now);
		_endDateRadioButton = new JRadioButton(rm.getString("TCDateAndTimeRangePanel.Button.DateAndTime.Label"));
		endButtonGroup.add(_endNoDateRadioButton);
		endButtonGroup.add(_endNowDateRadioButton);
		endButtonGroup.add(_endDateRadioButton);

		_startNoDateRadioButton.setActionCommand(ON_NO_START_PRESSED);
		_startNoDateRadioButton.addActionListener(this);
		_startNowDateRadioButton.setActionCommand(ON_NOW_START_PRESSED);
		_startNowDateRadioButton.addActionListener(this);
		_startDateRadioButton.setActionCommand(ON_START_PRESSED);
		_startDateRadioButton.addActionListener(this);
		_endNoDateRadioButton.setActionCommand(ON_NO_END_PRESSED);
		_endNoDateRadioButton.addActionListener(this);
		_endNowDateRadioButton.setActionCommand(ON_NOW_END_PRESSED);
		_endNowDateRadioButton.addActionListener(this);
		_endDateRadioButton.setActionCommand(ON_END_PRESSED);
		_endDateRadioButton.addActionListener(this);

		// date/time panels
		_startDateAndTimePanel = new TCDateAndTimePanel(_startDate, false);
		_startDateAndTimePanel.addDateAndTimeListener(this);
		_endDateAndTimePanel = new TCDateAndTimePanel(_endDate, false);
		_endDateAndTimePanel.addDateAndTimeListener(this);

		// set alignment of components
		_startDateAndTimePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		_endDateAndTimePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		_startDateAndTimePanel.setAlignmentY(Component.TOP_ALIGNMENT);
		_endDateAndTimePanel.setAlignmentY(Component.TOP_ALIGNMENT);
		_startNoDateRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		_startNowDateRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		_startDateRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		_endNoDateRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		_endNowDateRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		_endDateRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		_startNoDateRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
		_startNowDateRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
		_startDateRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
		_endNoDateRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
		_endNowDateRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
		_endDateRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);
		startRadioPane.setLayout(new BoxLayout(startRadioPane, BoxLayout.Y_AXIS));
		startRadioPane.add(_startNoDateRadioButton);
		startRadioPane.add(_startNowDateRadioButton);
		startRadioPane.add(_startDateRadioButton);
		mainStartRadioPane.add(startRadioPane);
		mainStartRadioPane.add(_startDateAndTimePanel);
		endRadioPane.setLayout(new BoxLayout(endRadioPane, BoxLayout.Y_AXIS));
		endRadioPane.add(_endNoDateRadioButton);
		endRadioPane.add(_endNowDateRadioButton);
		endRadioPane.add(_endDateRadioButton);
		mainEndRadioPane.add(endRadioPane);
		mainEndRadioPane.add(_endDateAndTimePanel);

		// now add the components to the main panel
		mainPane.add(mainStartRadioPane);
		mainPane.add(mainEndRadioPane);

		// title panels.
		String title = rm.getString("TCDateAndTimeRangePanel.Border.Start.Title");
		mainStartRadioPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
			BorderFactory.createEmptyBorder(0, SPACING, SPACING, SPACING)));
		title = rm.getString("TCDateAndTimeRangePanel.Border.End.Title");
		mainEndRadioPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
			BorderFactory.createEmptyBorder(0, SPACING, SPACING, SPACING)));
		// Without the label, an empty border of the same insets keeps the spacing identical to the
		// titled version.
		if (_useLabel) {
			title = rm.getString("TCDateAndTimeRangePanel.Border.Range.Title");
			mainPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
				BorderFactory.createEmptyBorder(0, SPACING, SPACING, SPACING)));
		} else {
			mainPane.setBorder(BorderFactory.createEmptyBorder(0, SPACING,
				SPACING, SPACING));
		}

		return mainPane;
	}

	//
	// start of TCDateAndTimeListener handling methods
	//
	/**
	 * As an implementation of <code>TCDateAndTimeListener</code> it listens
	 * for events from its composite <code>TCDateAndTimePanels</code>.
	 * Fire the change event to this panel's listeners.
	 * 
	 * @param e
	 *             TCDateAndTimeEvent - contains the source
	 */
	public void valueChanged(TCDateAndTimeEvent e) {
		fireDateChanged(e);
	}

	/**
	 * As an implementation of <code>TCDateAndTimeListener</code> it listens
	 * for events from its composite <code>TCDateAndTimePanels</code>.
	 * Fire the onInvalidDate event to this panel's listeners.
	 * 
	 * @param e
	 *             TCDateAndTimeEvent - contains the source
	 */
	public void onInvalidDate(TCDateAndTimeEvent e) {
		fireInvalidDate(e);
	}

	//
	// end of TCDateAndTimeListener handling methods
	//

	//
	// start of ActionListener handling methods
	//
	/**
	 * If the user changes the radio buttons, enable or disable accordingly,
	 * firing the DateChanged event in all cases.
	 * 
	 * @param event
	 *             java.awt.ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		// events are fired with type 1 and origin 0 (start) or 1 (end)
		if (command.equals(ON_NO_START_PRESSED)) {
			_startDateAndTimePanel.setAllEnabled(false);
			_startDate = TCDateAndTimePanel.MIN_DATE;
			// Every event fired here has type 1; origin 0 marks the start side and 1 the end side.
			// Listeners depend on the origin to tell the two apart.
			fireDateChanged(this, TCDateAndTimePanel.MIN_DATE, 1, 0);
		}
		if (command.equals(ON_NOW_START_PRESSED)) {
			// "Now" is captured once, when the button is clicked; the stored start date does not
			// advance afterwards.
			Calendar now = Calendar.getInstance();
			_startDateAndTimePanel.setAllEnabled(false);
			_startDate = now;
			fireDateChanged(this, now, 1, 0);
		}
		if (command.equals(ON_START_PRESSED)) {
			_startDateAndTimePanel.setAllEnabled(true);
			// The child panel keeps its last value while disabled, so switching back to date/time
			// restores whatever it showed before "no date" or "now" was chosen.
			_startDate = _startDateAndTimePanel.getDateAndTime();
			fireDateChanged(this, _startDate, 1, 0);
		}
		if (command.equals(ON_NO_END_PRESSED)) {
			_endDateAndTimePanel.setAllEnabled(false);
			_endDate = TCDateAndTimePanel.MAX_DATE;
			fireDateChanged(this, TCDateAndTimePanel.MAX_DATE, 1, 1);
		}
		if (command.equals(ON_NOW_END_PRESSED)) {
			Calendar now = Calendar.getInstance();
			_endDateAndTimePanel.setAllEnabled(false);
			_endDate = now;
			fireDateChanged(this, now, 1, 1);
		}
		if (command.equals(ON_END_PRESSED)) {
			_endDateAndTimePanel.setAllEnabled(true);
			_endDate = _endDateAndTimePanel.getDateAndTime();
			fireDateChanged(this, _endDate, 1, 1);
		}
	}

	/**
	 * This method is used to fire a DateChanged event. It passes the event on
	 * to any listeners of the <code>TCDateAndTimeRangePanel</code> panel,
	 * with this panel as source and the origin set from the originating
	 * <code>TCDateAndTimePanel</code>.
	 * 
	 * @param event
	 *             The <code>TCDateAndTimeEvent</code> containing the date and
	 *             the originating panel.
	 */
	public void fireDateChanged(TCDateAndTimeEvent event) {
		// Stays -1 when the event comes from neither child panel. Listeners then receive origin
		// -1, which neither the start nor the end branch matches.
		int origin = -1;
		Calendar date = (Calendar) event.getDateAndTime();
		// The source must be a TCDateAndTimePanel, otherwise this cast throws ClassCastException.
		TCDateAndTimePanel dateAndTimePanel = (TCDateAndTimePanel) event.getSource();

		if (dateAndTimePanel == _startDateAndTimePanel) {
			origin = 0;
			// Keeps getStartDateAndTime() in step with edits typed into the child panel, not just
			// with radio button clicks.
			_startDate = date;
		} else if (dateAndTimePanel == _endDateAndTimePanel) {
			origin = 1;
			_endDate = date;
		}
		fireDateChanged(this, date, event.getType(), origin);
	}

	/**
	 * Notify all listeners that have registered interest for notification on
	 * this event type.
	 * 
	 * @param source
	 *             The source of the change event.
	 * @param date
	 *             The date/time that changed.
	 * @param type
	 *             The type of change.
	 * @param origin
	 *             0 for the start date, 1 for the end date.
	 */
	public void fireDateChanged(Object source, Calendar date, int type,
		int origin) {
		// Guaranteed to return a non-null array
		Object[] listeners = _listenerList.getListenerList();
		// get the date time event that is about to be fired
		TCDateAndTimeEvent e = new TCDateAndTimeEvent(source, date, type,
			origin);
		// Process the listeners last to first, notifying
		// those that are interested in the event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TCDateAndTimeListener.class) {
				((TCDateAndTimeListener) listeners[i + 1]).valueChanged(e);
			}
		}
	}

	/**
	 * This method is used to fire an onInvalidDate event. It passes the event
	 * on to any listeners of the <code>TCDateAndTimeRangePanel</code> panel,
	 * with this panel as source and the origin set from the originating
	 * <code>TCDateAndTimePanel</code>.
	 * 
	 * @param event
	 *             The <code>TCDateAndTimeEvent</code> containing the date and
	 *             the originating panel.
	 */
	public void fireInvalidDate(TCDateAndTimeEvent event) {
		int origin = -1;
		TCDateAndTimePanel dateAndTimePanel = (TCDateAndTimePanel) event.getSource();

		if (dateAndTimePanel == _startDateAndTimePanel) {
			origin = 0;
		} else if (dateAndTimePanel == _endDateAndTimePanel) {
			origin = 1;
		}
		fireInvalidDate(this, (Calendar) event.getDateAndTime(), event.getType(), origin);
	}

	/**
	 * Notify all listeners that have registered interest for notification on
	 * this event type.
	 * 
	 * @param source
	 *             The source of the event.
	 * @param calendar
	 *             The invalid date/time.
	 * @param type
	 *             The type of change.
	 * @param origin
	 *             0 for the start date, 1 for the end date.
	 */
	public void fireInvalidDate(Object source, Calendar calendar, int type,
		int origin) {
		// Guaranteed to return a non-null array
		Object[] listeners = _listenerList.getListenerList();
		// get the date time event that is about to be fired
		TCDateAndTimeEvent e = new TCDateAndTimeEvent(source, calendar, type,
			origin);
		// Process the listeners last to first, notifying
		// those that are interested in the event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TCDateAndTimeListener.class) {
				((TCDateAndTimeListener) listeners[i + 1]).onInvalidDate(e);
			}
		}
	}

	//
	// end of event firing methods
	//

	/**
	 * For testing only
	 * 
	 */
	public static void main(String[] argv) {
		final JFrame testFrame = new JFrame("Test Panel");
		// Non-null dates, so both date/time buttons start selected. A null listener is accepted
		// and one is added afterwards.
		TCDateAndTimeRangePanel dtPanel = new TCDateAndTimeRangePanel(Calendar.getInstance(), Calendar.getInstance(), null);
		dtPanel.addDateAndTimeListener(new TCDateAndTimeListener() {

			public void valueChanged(TCDateAndTimeEvent e) {
				// Any origin other than 0, including -1, prints "End".
				System.out.println((e.getOrigin() == 0 ? "Start" : "End")
					+ " Changed");
				System.out.println("ValueChanged (RangePanel): "
					+ DateFormat.getDateTimeInstance().format(((Calendar) e.getDateAndTime()).getTime()));
			}

			public void onInvalidDate(TCDateAndTimeEvent e) {
				JOptionPane.showMessageDialog(testFrame, e.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE, null);
			}

		});
		testFrame.getContentPane().add(dtPanel);
		testFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent winEvent) {
				System.exit(0);
			}
		});
		testFrame.pack();
		testFrame.setVisible(true);
		testFrame.toFront();
	}
}
