package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.event.TCDateAndTimeEvent;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;
import com.zallador.fresno.base.util.TimeSpan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TCDateAndTimeSelectorPanel is a customized JPanel.  There are two main
 * options ({@link  TCDateAndTimeRangePanel } and
 * {@link TCSpinnerField }. Users can choose either a range of dates or last
 * hours.
 */


public class TCDateAndTimeSelectorPanel extends TCAbstractDateAndTimePanel
        implements ActionListener, ChangeListener, TCDateAndTimeListener
{
    public static final int SPACING = 5;

    private static final String ON_LAST_PRESSED = "on last pressed";
    private static final String ON_RANGE_PRESSED = "on range pressed";
    private static final String TYPE_COMBO_BOX_COMMAND = "type combobox command";

    private JRadioButton _lastRadioButton;
    private JRadioButton _dateAndTimeRadioButton;

    private TimeSpan _timeSpan;
    private TCSpinnerField _lastSpinnerField;
    private JComboBox _typeComboBox;
    private Calendar _startDate;
    private Calendar _endDate;
    private int _formatStyle = DateFormat.LONG;
    private JPanel _lastTimePanel;
    private TCDateAndTimeRangePanel _dateAndTimePanel;

    /**
     * The entry order must match the typeIndex cases in calculateLastTimeSpan (seconds, minutes,
     * hours, days, months, years), because only the selected index is passed on, never the text.
     */
    private static final String[] AVAILABLE_TYPES =
            StringUtils.split(TCApp.getResourceManager().getString("TCDateAndTimeSelectorPanel.AvailableTypes.Array"), ',');

    // Lazily resolved class of TCDateAndTimeListener, used to match listener entries
    static Class dateAndTimeListenerClass;

    public TCDateAndTimeSelectorPanel(TimeSpan timeSpan)
    {
        this(timeSpan, null);
    }

    /**
     * Creates a TCDateAndTimeSelectorPanel default layout.
     *
     * @param timeSpan is the timespan to set into the panel.
     * @param listener is the listener notified when date and time selected
     *                 changed or values are invalid.
     */
    public TCDateAndTimeSelectorPanel(TimeSpan timeSpan, TCDateAndTimeListener listener)
    {
        // The range panel reads the start and end from _timeSpan while it is built, so a null span
        // is replaced with a new one before initialize runs.
        if (timeSpan == null) {
            timeSpan = new TimeSpan();
        }
        _timeSpan = timeSpan;

        initialize();
        if (listener != null) {
            addDateAndTimeListener(listener);
        }
    }

    /**
     * Assign value of last time uses to select this option by default.
     * This function helps to reinitialize _lastSpinnerField and
     * _lastRadioButton to last value uses.
     */
    public void setUseLastTime(double time, int index, boolean isSelected)
    {
        // The value and unit are set before the click, so the last-time panel already shows them
        // when it becomes enabled.
        _lastSpinnerField.setValue(time);
        _typeComboBox.setSelectedIndex(index);
        // doClick runs the radio button's action, so the panels are enabled and disabled exactly
        // as for a user click.
        _lastRadioButton.doClick();
    }

    /**
     * Returns last value uses.
     * This function helps to return _lastSpinnerField value uses.
     */
    public double getLastTimeValue()
    {
        if (_lastSpinnerField.getValue() instanceof Double) {
            return ((Double)_lastSpinnerField.getValue()).doubleValue();
        }
        // Used when the spinner holds anything other than a Double, including null.
        return 0.0;
    }

    /**
     * Returns last index value uses.
     * This function helps to return _typeComboBox index uses.
     */
    public int getLastTimeIndex()
    {
        // Returns -1 when nothing is selected; calculateLastTimeSpan treats that as a zero-length
        // span.
        return _typeComboBox.getSelectedIndex();
    }

    /**
     * Returns last radio selected value uses.
     * This function helps to return _lastRadioButton value uses.
     */
    public boolean isLastTimeSelected()
    {
        return _lastRadioButton.isSelected();
    }


    /**
     * Forces the start date and time to the current date and time.
     */
    public void setStartDateToNow()
    {
        _dateAndTimePanel.setStartDateToNow();
    }

    /**
     * Returns whether or not the start date is set to now.
     *
     * @return true if the start date is set to now, otherwise return false
     */
    public boolean isStartDateNowSelected()
    {
        return _dateAndTimePanel.isStartDateNowSelected();
    }

    /**
     * Forces the end date and time to the current date and time.
     */
    public void setEndDateToNow()
    {
        _dateAndTimePanel.setEndDateToNow();
    }


    /**
     * Returns true if the end date is set to now, false otherwise
     *
     * @return true if the end date is set to now, otherwise return false
     */
    public boolean isEndDateNowSelected()
    {
        return _dateAndTimePanel.isEndDateNowSelected();
    }

    /**
     * Layout a JPanel.
     */
    private void initialize()
    {
        setLayout(new BorderLayout());

        JPanel pane = createDateSelectorPanel();
        // With no constraint, BorderLayout places the pane in the center, so it fills the panel.
        add(pane); // the actual GUI
    }

    /**
     * Sets the internal date and time panels to the specified style.
     *
     * @param formatStyle is the format style for formatting date or time.
     */
    public void setFormatStyle(int formatStyle)
    {
        _formatStyle = formatStyle;
        _dateAndTimePanel.setFormatStyle(formatStyle);
    }

    /**
     * Returns the date format used by the date and time selector panel.
     *
     * @return the date format used by the date and time selector panel.
     */
    public int getFormatStyle()
    {
        return _formatStyle;
    }

    /**
     * Sets the timespan for the date and time selector panel to display.
     *
     * @param timeSpan the timespan to display
     */
    public void setTimeSpan(TimeSpan timeSpan)
    {
        // The range panel shows the new dates, so its next edit starts from them.
        _timeSpan = timeSpan;
        _dateAndTimePanel.setStartDateAndTime(timeSpan.getStartTime());
        _dateAndTimePanel.setEndDateAndTime(timeSpan.getEndTime());
        // Those setters enable the date fields; they stay disabled while last time is chosen.
        if (_lastRadioButton.isSelected()) {
            _dateAndTimePanel.setAllEnabled(false);
        }
    }

    /**
     * Returns the timespan being displayed by the date and time selector
     * panel.
     *
     * @return timespan associated with this date and time selector panel.
     */
    public TimeSpan getTimeSpan()
    {
        return _timeSpan;
    }

    /**
     * Sets the enabled state for all the components on this panel.
     *
     * @param state is the enabled state to be set for all of the components
     *              on this panel.
     */
    public void setAllEnabled(boolean state)
    {
        TCUtils.setEnabled(this, state);
    }

    /**
     * Sets the enabled state for all the components on the _lastTimePanel.
     *
     * @param status is the enabled state to be set for all of the components
     *               on the _lastTimePanel.
     */
    private void setLastPanelEnabled(boolean status)
    {
        TCUtils.setEnabled(_lastTimePanel, status);
    }

    /**
     * Creates a JPanel for date and time selector option.
     *
     * @return A JPanel user interface for date and time selector.
     */
    private JPanel createDateSelectorPanel()
    {
        JPanel mainPane = new JPanel();
        JPanel lastRadioPane = new JPanel();
        JPanel dateRangeRadioPane = new JPanel();

        mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));

        //Create a regular text button group.
        ButtonGroup buttonGroup = new ButtonGroup();
        ResourceManager rm = TCApp.getResourceManager();
        _lastRadioButton = new JRadioButton(rm.getString("TCDateAndTimeSelectorPanel.Last.Button"));
        _lastRadioButton.setActionCommand(ON_LAST_PRESSED);
        _lastRadioButton.addActionListener(this);
        //The range button does not have a text
        //because it will have other components with it.
        _dateAndTimeRadioButton = new JRadioButton("");
        _dateAndTimeRadioButton.setActionCommand(ON_RANGE_PRESSED);
        _dateAndTimeRadioButton.addActionListener(this);
        // Range mode starts selected. This matches the last-time panel being disabled below, so
        // both radio choices begin in a consistent state.
        _dateAndTimeRadioButton.setSelected(true);

        _lastRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _lastRadioButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        _dateAndTimeRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        _dateAndTimeRadioButton.setAlignmentY(Component.TOP_ALIGNMENT);

        buttonGroup.add(_lastRadioButton);
        buttonGroup.add(_dateAndTimeRadioButton);

        // This panel listens to the range panel so that its edits are copied into _timeSpan
        // through valueChanged.
        _dateAndTimePanel = new TCDateAndTimeRangePanel(_timeSpan.getStartTime(), _timeSpan.getEndTime(), this, false);
        _dateAndTimePanel.addDateAndTimeListener(this);

        //Layouts this panel for last radio button and the rest of the components
        lastRadioPane.setLayout(new BoxLayout(lastRadioPane, BoxLayout.X_AXIS));

        _lastTimePanel = createLastTimePanel();
        // The panel starts disabled because the range radio button is the initial selection.
        setLastPanelEnabled(false);
        _lastTimePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        _lastTimePanel.setAlignmentY(Component.CENTER_ALIGNMENT);

        lastRadioPane.add(_lastRadioButton);
        lastRadioPane.add(_lastTimePanel);

        //Layouts this panel for the date and time range radio button and the
        //DateAndTimePanel
        dateRangeRadioPane.setLayout(new BoxLayout(dateRangeRadioPane, BoxLayout.X_AXIS));
        _dateAndTimePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        _dateAndTimePanel.setAlignmentY(Component.TOP_ALIGNMENT);
        dateRangeRadioPane.add(_dateAndTimeRadioButton);
        dateRangeRadioPane.add(_dateAndTimePanel);

        mainPane.add(lastRadioPane);
        mainPane.add(dateRangeRadioPane);

        return mainPane;
    }

    /**
     * Creates a JPanel user interface for last time selector option.
     *
     * @return A JPanel user interface for last time selector option.
     */
    private JPanel createLastTimePanel()
    {
        JPanel lastTimePanel = new JPanel();
        JPanel lastValuePanel = new JPanel();
        _lastSpinnerField = new TCSpinnerField(SPACING, 1, 1, 100, true, 3);
        _lastSpinnerField.addChangeListener(this);

        //Create combo box and add values for combo box
        _typeComboBox = new JComboBox(AVAILABLE_TYPES);

        _typeComboBox.setActionCommand(TYPE_COMBO_BOX_COMMAND);
        _typeComboBox.addActionListener(this);

        //Layout for Last JTextField and Last JComboBox
        lastTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        lastTimePanel.add(_lastSpinnerField);

        lastTimePanel.add(Box.createHorizontalStrut(SPACING));
        lastTimePanel.add(_typeComboBox);

        return lastTimePanel;
    }

    /**
     * Interface implementation of TCDateAndTimeListener for TCDateAndTimeSelectorPanel.
     */
    public void valueChanged(TCDateAndTimeEvent e)
    {
        // This writes into the current _timeSpan in place, so whoever holds that instance sees the
        // new range.
        _timeSpan.setStartTime(_dateAndTimePanel.getStartDateAndTime());
        _timeSpan.setEndTime(_dateAndTimePanel.getEndDateAndTime());

        // Both the range path and the last-time path fire with id 1, so listeners cannot tell them
        // apart by id.
        fireTimeSpanChanged(this, _timeSpan, 1);
    }


    /**
     * This method gets notified when an invalid date and time is selected
     */
    public void onInvalidDate(TCDateAndTimeEvent e)
    {
        fireInvalidDate(e);
    }


    /**
     * Interface implementation of ActionListener for TCDateAndTimeSelectorPanel.
     */
    public void actionPerformed(ActionEvent event)
    {

        // Each command string belongs to exactly one source, so at most one of the branches below
        // runs.
        String command = event.getActionCommand();

        if (command.equals(ON_LAST_PRESSED)) {
            _dateAndTimePanel.setAllEnabled(false);
            setLastPanelEnabled(true);
            recalculateTimeSpan();
        }

        if (command.equals(ON_RANGE_PRESSED)) {
            _dateAndTimePanel.setAllEnabled(true);
            setLastPanelEnabled(false);
            valueChanged(null);
        }

        //for comboBox
        if (command.equals(TYPE_COMBO_BOX_COMMAND)) {
            recalculateTimeSpan();
        }
    }

    /**
     * Interface implementation of ChangeListener for TCDateAndTimeSelectorPanel.
     */
    public void stateChanged(ChangeEvent e)
    {
        recalculateTimeSpan();
    }

    /**
     * A function that uses for recalculate time span
     */
    private void recalculateTimeSpan()
    {
        // The spinner value must be a Double. Any other type throws ClassCastException here,
        // unlike getLastTimeValue, which falls back to 0.0.
        Double value = (Double)_lastSpinnerField.getValue();
        int typeIndex = _typeComboBox.getSelectedIndex();

        Calendar now = Calendar.getInstance();
        Calendar startTime = (Calendar)now.clone();

        // This replaces _timeSpan with a new object rather than updating it. After this runs, the
        // TimeSpan passed to the constructor no longer receives later range edits.
        _timeSpan = calculateLastTimeSpan(value, typeIndex);
        fireTimeSpanChanged(this, _timeSpan, 1);
    }

    /**
     * Builds a span ending now and starting value units earlier; typeIndex picks the unit: 0
     * seconds, 1 minutes, 2 hours, 3 days, 4 months, 5 years. Any other index gives a zero-length
     * span where start equals end. Fractions are truncated, so 2.7 counts as 2. A null value with
     * a valid index throws NullPointerException.
     */
    public static TimeSpan calculateLastTimeSpan(Double value, int typeIndex)
    {
        Calendar now = Calendar.getInstance();
        Calendar startTime = (Calendar)now.clone();
        if (typeIndex != -1) {
            switch (typeIndex) {
                case 0:
                    // The field may go negative; the lenient default Calendar carries it into
                    // larger units. For example, 10:05:20 minus 30 seconds sets SECOND to -10,
                    // which reads back as 10:04:50. Likewise, three months back from February sets
                    // MONTH to -2, which becomes November of the previous year.
                    startTime.set(Calendar.SECOND, (now.get(Calendar.SECOND) - value.intValue()));
                    break;
                case 1:
                    startTime.set(Calendar.MINUTE, (now.get(Calendar.MINUTE) - value.intValue()));
                    break;
                case 2:
                    // HOUR is the 12-hour field, but leniency still carries across noon and
                    // midnight. At 3 PM minus 5, HOUR becomes -2, which resolves to 10 AM.
                    startTime.set(Calendar.HOUR, (now.get(Calendar.HOUR) - value.intValue()));
                    break;
                case 3:
                    startTime.set(Calendar.DAY_OF_MONTH, (now.get(Calendar.DAY_OF_MONTH) - value.intValue()));
                    break;
                case 4:
                    startTime.set(Calendar.MONTH, (now.get(Calendar.MONTH) - value.intValue()));
                    break;
                case 5:
                    startTime.set(Calendar.YEAR, (now.get(Calendar.YEAR) - value.intValue()));
                    break;
                default:
            }
        }
        return new TimeSpan(startTime, now);
    }

    public void fireTimeSpanChanged(Object source, TimeSpan timeSpan, int id)
    {
        Object[] listeners;
        int i;
        TCDateAndTimeEvent e = new TCDateAndTimeEvent(source, timeSpan, id);

        listeners = _listenerList.getListenerList();
        // The listener array alternates class and instance. Stepping back two at a time from the
        // end notifies the most recently added listener first. Entries registered under any other
        // class are skipped.
        for (i = listeners.length - 2; i >= 0; i -= 2) {
            // The listener class is resolved on first use and then cached in the static field for
            // later calls.
            if (listeners[i] == (dateAndTimeListenerClass == null
                    ? (dateAndTimeListenerClass = classForName("com.zallador.fresno.base.gui.tc.custom.TCDateAndTimeListener"))
                    : dateAndTimeListenerClass)) {
                ((TCDateAndTimeListener)listeners[i + 1]).valueChanged(e);
            }
        }
    }

    public void fireInvalidDate(TCDateAndTimeEvent e)
    {
        Object[] listeners;
        int i;

        listeners = _listenerList.getListenerList();
        for (i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (dateAndTimeListenerClass == null
                    ? (dateAndTimeListenerClass = classForName("com.zallador.fresno.base.gui.tc.custom.TCDateAndTimeListener"))
                    : dateAndTimeListenerClass)) {
                ((TCDateAndTimeListener)listeners[i + 1]).onInvalidDate(e);
            }
        }
    }

    //Test case
    public static void main(String[] argv)
    {

        JFrame testFrame = new JFrame("Test Panel");
        TCDateAndTimeSelectorPanel dtPanel = null;
        TimeSpan timeSpan = new TimeSpan();
        dtPanel = new TCDateAndTimeSelectorPanel(timeSpan, null);
        dtPanel.addDateAndTimeListener(new TCDateAndTimeListener() {
            public void valueChanged(TCDateAndTimeEvent e)
            {
                Object data = e.getDateAndTime();
                if (data instanceof TimeSpan) {
                    TCApp.getApp().getTracer().traceString(5, "ValueChanged(SelectorPanel): " + data.toString());
                }
            }

            public void onInvalidDate(TCDateAndTimeEvent e)
            {
                JOptionPane.showMessageDialog(testFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE, null);
            }
        });

        testFrame.getContentPane().add(dtPanel);
        testFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent winEvent)
            {
                System.exit(0);
            }
        });

        testFrame.pack();
        testFrame.setVisible(true);
        testFrame.toFront();
    }
    
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError carrying the original as its
     * cause. Anything thrown is rethrown unchanged, without being wrapped.
     */
    static Class classForName(String className)
    {
        try {
            try {
                return Class.forName(className);
            } catch ( ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Because of erasure the cast is never checked, so any Throwable, checked or not, leaves the
     * method as is. The return type only lets callers write "throw sneakyThrow(t)"; the method
     * never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T,java.lang.RuntimeException {
        throw (T)t;
    }
}
