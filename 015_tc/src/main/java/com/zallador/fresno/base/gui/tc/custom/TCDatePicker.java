/*
 * Shows a month calendar for picking a day: a navigation row with a month spinner, a year spinner
 * and a today button sits above a grid of one header row and six rows of seven day buttons. The
 * picker keeps one Calendar in date, and every setter changes it and then calls setDate, which
 * works out the weekday of the 1st and the lengths of this and the previous month, then calls
 * update to renumber and colour the grid. update also sorts the day buttons into three vectors, so
 * actionPerformed can tell whether a click hit this month, the trailing days of the previous month
 * or the leading days of the next, and switch months before selecting the clicked day. Spinner
 * changes reach setMonth and setYear through change listeners.
 */
package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the action listener of the today button and of every day button, so all
 * clicks arrive in actionPerformed.
 */
public class TCDatePicker extends JPanel implements ActionListener
{
    //+-----------------------------------------------------------------------+
    //|                Constants
    //+-----------------------------------------------------------------------+
    /** Label to use for "today" button. */
    public static final String ACTION_TODAY = TCApp.getResourceManager().getString("TCDatePicker.Today.Label");

    /** Minimum allowes year - far in the ancient days. */
    public static final int MIN_YEAR = 0;
    /** Maximum allowed year. */
    public static final int MAX_YEAR = 2100;

    public static final int MAX_ROW_COUNT = 8;

    /**
     * Days per month indexed like Calendar.MONTH, 0 for January; February holds 28, and setMonth
     * and setDate put in 29 for a leap year.
     */
    private static final int[] DAYS_IN_MONTH = {31, 28, 31,
                                                30, 31, 30,
                                                31, 31, 30,
                                                31, 30, 31};
    /**
     * Week header labels split on commas from a resource string; createButtonPane reads indexes 0
     * to 6, so at least seven entries are needed, and column 0 is Sunday because first counts from
     * Sunday.
     */
    private static final String WEEK_HEADERS[] = StringUtils.split(TCApp.getResourceManager().getString("TCDatePicker.WeekHeaders.Array"), ',');

    /**
     * Month names from resources, listed by the month spinner; the spinner value is used as a
     * Calendar.MONTH index, so the list must start at January.
     */
    private static final String MONTHS[] = StringUtils.split(TCApp.getResourceManager().getString("TCDatePicker.Months.Array"), ',');

    private static final Insets DEFAULT_INSETS        = new Insets(5, 5, 5, 5);
    private static final Insets DEFAULT_BUTTON_INSETS = new Insets(1, 1, 1, 1);

    /**
     * Set by setDate, including 29 for a leap February; isValidDayInCurrentMonth compares a
     * zero-based cell position with it.
     */
    private int            days;      // days in current month
    /**
     * Day number that update draws with a red background; setDay keeps it equal to the Calendar's
     * day of month.
     */
    private int            selectedDay;
    /**
     * Column of the 1st in the grid, derived in setDate.
     */
    private int            first;     // first day of month 0-Sun, 6-Sat
    /**
     * Length of the month before the displayed one, used by update to number the grey cells of the
     * first row.
     */
    private int            daysInPreviousMonths;

    //+-----------------------------------------------------------------------+
    //|                Fields
    //+-----------------------------------------------------------------------+
    protected JButton          todayButton;

    protected TCSpinnerField   _yearField;
    protected TCSpinnerList    _monthField;

    /**
     * Indexed [column][row]; six rows suffice because a 31-day month starting in column 6 spans
     * exactly six weeks.
     */
    private TCFlatButton            buttonDays[][] = new TCFlatButton[7][6];
    /**
     * Rebuilt by each update call; actionPerformed decides which month a clicked day means by
     * which of these three vectors holds the button.
     */
    private Vector             previousDays = new Vector();
    private Vector             currentDays = new Vector();
    private Vector             nextDays = new Vector();

    /**
     * The Calendar the picker shows and edits; setters change its fields in place and setDate can
     * replace it.
     */
    protected Calendar         date = Calendar.getInstance();

    /**
     * Creates a date picker, setting it to today
     */
    public TCDatePicker()
    {
        this(null);
    }

    /**
     * Creates a date picker
     * @param d date to display in picker - set to today
     * if it is null
     */
    public TCDatePicker(Calendar d)
    {
        if (d == null)
            date = Calendar.getInstance();
        else {
            // The caller's Calendar is kept as is, not copied, so choosing dates in the picker
            // changes that caller's object.
            date = d;
        }
        // The UI must exist before initializeState, which writes into the spinners and day
        // buttons.
        initializeUI();
        initializeState();
    }

    //+-----------------------------------------------------------------------+
    //|                UI initialization
    //+-----------------------------------------------------------------------+
    private void initializeUI()
    {
        setLayout(new BorderLayout());

        add("North", createTopPane());
        add("Center", createButtonPane());
    }

    private void initializeState()
    {
        // setDay records the selected day and draws the grid through setDate; the two spinner
        // calls then align the navigation row with the date.
        setDay(date.get(Calendar.DAY_OF_MONTH));
        setDate(date); // update calendar
        setSelectedMonth(date.get(Calendar.MONTH));
        setSelectedYear(date.get(Calendar.YEAR));
    }

    private JPanel createTopPane()
    {
        JPanel aPane = new JPanel();

        aPane.setLayout(new BorderLayout(10,10));

        aPane.add("North", createNavPane());

        return aPane;
    }

    private JPanel createNavPane()
    {
        JPanel navigationPane = new JPanel();

        navigationPane.setLayout(new BoxLayout(navigationPane, BoxLayout.X_AXIS));

        // Both factory methods read date, so it must be set before this runs, as the constructor
        // ensures.
        _monthField = createMonthSpinner();
        _yearField = createYearSpinner();
        _yearField.setSize(new Dimension(20,500));

        ResourceManager rm = TCApp.getResourceManager();

        todayButton = new JButton(rm.getString("TCDatePicker.Today.Label"));
        todayButton.setMargin(new Insets(2, 2, 2, 2));
        todayButton.setActionCommand(ACTION_TODAY);
        todayButton.addActionListener(this);

        _monthField.setAlignmentX(Component.CENTER_ALIGNMENT);
        _monthField.setAlignmentY(Component.CENTER_ALIGNMENT);
        _yearField.setAlignmentX(Component.CENTER_ALIGNMENT);
        _yearField.setAlignmentY(Component.CENTER_ALIGNMENT);
        todayButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        todayButton.setAlignmentY(Component.CENTER_ALIGNMENT);

        navigationPane.add(_monthField);
        navigationPane.add(_yearField);
        navigationPane.add(todayButton);

        return navigationPane;
    }


    private JPanel createButtonPane()
    {
        JPanel buttonPane = new JPanel();
        int x, y;

        // GridLayout fills row by row, so the headers go first and the day loops run rows outside
        // and columns inside to add buttons in reading order, although the array is indexed by
        // column first.
        buttonPane.setLayout(new GridLayout(7, 7));

        for (x = 0; x < 7; x++)
        {
            // Header cells get no action listener, so clicking them does nothing.
            TCFlatButton button = new TCFlatButton(WEEK_HEADERS[x])
            {
                // We do not want to change fake button rollover behavior
                // so disable mouse entered/mouse exited handling by overriding
                // respective methods
                public void mouseExited(MouseEvent evt) {}
                public void mouseEntered(MouseEvent evt) {}
            };
            buttonPane.add(button);
        }

        for (y = 0; y < 6; y++)
            for (x = 0; x < 7; x++)
            {
                buttonDays[x][y] = new TCFlatButton("");
                buttonDays[x][y].setMargin(DEFAULT_BUTTON_INSETS);
                // No action command is set on day buttons, so JButton reports their text, the day
                // number, as the command.
                buttonDays[x][y].addActionListener(this);
                buttonPane.add(buttonDays[x][y]);
            }


        return buttonPane;
    }


    public void setSelectedYear(int selectedYear)
    {
        // Changes only the spinner's value; actionPerformed calls setYear next to change the date
        // itself.
        _yearField.setValue(selectedYear);
    }

    public void setSelectedMonth(int selectedIndex)
    {
        _monthField.setValue(selectedIndex);
    }

    /**
     * Display days for the specified day in a month
     * @param d day
     */
    public void setDay (int d)
    {
        selectedDay = d;
        // Calendar is lenient by default, so a day past the month's length rolls into the next
        // month; setMonth and setYear clamp the day before their own set for that reason.
        date.set(Calendar.DAY_OF_MONTH, d);
        setDate( date );
    }

    /**
     * Specifies month to display in the picker
     * @param m month
     */
    public void setMonth (int m)
    {
        // check to make sure the selectedDay of month is valid for the new month
        int daysInMonth = DAYS_IN_MONTH[m];
        // Example: the date is 31 January of a common year and m is 1, so 28 is less than 31 and
        // the day becomes 28 first; setting MONTH on 31 January would otherwise give 3 March.
        if (m == 1 && isLeapYear(date.get(Calendar.YEAR)))
            daysInMonth = 29;
        if(daysInMonth < date.get(Calendar.DAY_OF_MONTH)) {
            setDay(daysInMonth);
        }

        date.set(Calendar.MONTH, m);
        setDate(date);
    }

    /**
     * Specifies year to display in the picker
     * @param y year
     */
    public void setYear (int y)
    {
        // February 29 does not exist in a non-leap year, so keep the day within February
        if (date.get(Calendar.MONTH) == 1 && date.get(Calendar.DAY_OF_MONTH) > 28 && !isLeapYear(y)) {
            // Example: 29 February of a leap year moved to a common year first becomes 28
            // February, so the year change gives 28 February rather than 1 March.
            setDay(28);
        }
        date.set(Calendar.YEAR, y);
        setDate(date);
    }

    /**
     * Specifies date to display in the picker
     * @param d date
     */
    public void setDate( Calendar d )
    {
        // Keeps the given Calendar itself; later setters modify it in place.
        date = d;

        // A copy moved to the 1st gives the weekday of the first cell without touching the
        // selected day.
        Calendar temp = (Calendar)d.clone();
        temp.set( Calendar.DAY_OF_MONTH, 1 );

        // Calendar.SUNDAY is 1, so subtracting one makes Sunday column 0; a month starting on
        // Wednesday gives 3.
        first = temp.get(Calendar.DAY_OF_WEEK) - 1;

        days = DAYS_IN_MONTH[date.get(Calendar.MONTH)];
        if (isLeapYear(date.get(Calendar.YEAR)) &&
            date.get(Calendar.MONTH) == 1)
            days = 29;

        int currentMonth = temp.get(Calendar.MONTH);
        int currentYear  = temp.get(Calendar.YEAR);
        int previousYear = currentYear -1;
        int previousMonth = currentMonth;
        // December is the month before January; the leap check below uses the displayed year,
        // which is the correct year whenever the previous month is February, since that only
        // happens for March.
        if (currentMonth ==0){
         previousMonth = 11;
        }else previousMonth = currentMonth -1;

        daysInPreviousMonths =   DAYS_IN_MONTH[previousMonth] ;

        temp.set( Calendar.MONTH, previousMonth );

        //hard code for leap year & february
        if ( isLeapYear(date.get(Calendar.YEAR)) && temp.get(Calendar.MONTH) == 1 )
           daysInPreviousMonths = 29;
        // update needs first, days and daysInPreviousMonths, so it runs after all three are set.
        update();
    }

    public Calendar getDate()
    {
        // Returns the live Calendar, not a copy; changing it from outside does not redraw the grid
        // until setDate or a setter is called.
        return date;
    }

    protected boolean isValidDayInCurrentMonth (int x, int y)
    {
        // z is the zero-based position of the cell counted from the 1st. Example: first 3 and days
        // 30: in row 0 only columns 3 to 6 are valid, showing 1 to 4; row 4 column 5 gives z 30,
        // not below 30, so that cell belongs to the next month.
        int z = x + (y * 7) - first;
        return (y == 0 && x >= first) ||
               (y >  0 && z < days);
    }

    protected boolean isLeapYear(int year)
    {
        // Gregorian rule: divisible by 4, except centuries not divisible by 400, so 1900 is common
        // and 2000 is leap.
        return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));
    }

    protected void update()
    {
        // Cleared first because the same buttons change role each time the displayed month
        // changes.
        previousDays.removeAllElements();
        currentDays.removeAllElements();
        nextDays.removeAllElements();

        int x, y;
        // day numbers the displayed month's cells in order and drives the red highlight;
        // nextMonthDays restarts at 1 after the last day.
        int day = 1;
        int nextMonthDays = 1;

        JButton aButton = null;

        for(y=0; y< 6; y++) {
            for(x=0; x < 7; x++) {
                if(isValidDayInCurrentMonth(x, y)) {
                    //Add button to currentDays vector
                    aButton = buttonDays[x][y];
                    currentDays.addElement(aButton);

                    aButton.setBackground(selectedDay == day ? Color.red : Color.lightGray);

                    aButton.setText("" + (day++));
                }else{
                    aButton = buttonDays[x][y];
                    aButton.setBackground(Color.gray);

                    // Invalid cells in row 0 come before the 1st and belong to the previous month;
                    // any other invalid cell lies after the last day.
                    if (y==0){

                        //put aButton in vector of previousDays
                        previousDays.addElement(aButton);

                        // Each case gives daysInPreviousMonths - first + x + 1. Example: first 3
                        // after a 31-day month fills columns 0, 1 and 2 with 29, 30 and 31.
                        switch (x){
                            case 0:
                                aButton.setText("" + (daysInPreviousMonths -(first -1)));
                            break;
                            case 1:
                                aButton.setText("" + (daysInPreviousMonths -(first -2)));
                            break;
                            case 2:
                                aButton.setText("" + (daysInPreviousMonths -(first -3)));
                            break;
                            case 3:
                                aButton.setText("" + (daysInPreviousMonths -(first -4)));
                            break;
                            case 4:
                                aButton.setText("" + (daysInPreviousMonths -(first -5)));
                            break;
                            case 5:
                                aButton.setText("" + (daysInPreviousMonths -(first -6)));
                            break;
                            case 6:
                                aButton.setText("" + (daysInPreviousMonths -(first -7)));
                            break;
                            default:
                            break;
                         }
                    }else{
                        //Add button to nextDays Vector;
                        nextDays.addElement(aButton);

                        buttonDays[x][y].setText("" + nextMonthDays++);
                    }
                }
            }
        }
    }


    private String getMonthName(int index)
     {
         if(index <= MONTHS.length -1 && index >0)
            return MONTHS[index];
         else
            return null;
     }

    //implement actionListener
    public void actionPerformed(ActionEvent event)
    {
        // Only buttons register this listener, so the source can be cast to JButton.
        JButton aButton = (JButton) event.getSource();

        // Day buttons report their number as the command, so only the today button matches its own
        // label here.
        if (aButton.getActionCommand().equals(ACTION_TODAY))
        {
            // Spinners are synced first; setDay then writes today's day into the old Calendar, and
            // setDate replaces it with the new Calendar and redraws.
            Calendar today = Calendar.getInstance();
            setSelectedYear(today.get(Calendar.YEAR));
            setSelectedMonth(today.get(Calendar.MONTH));
            setDay(today.get(Calendar.DAY_OF_MONTH));
            setDate(today);// update calendar
            return;
        }
        //need to convert it to integer
        int number = Integer.parseInt(aButton.getText());

        //Check which vector aButton belong
        //you user press on one of the currentDays button
        if (currentDays.contains(aButton)) {
            // The number is valid in the displayed month, so setDay alone selects it and redraws.
            setDay(number);
            return;
        }

        //get the current month and year
        int currentMonth = date.get(Calendar.MONTH);
        int currentYear  = date.get(Calendar.YEAR);
        //check the position of pressed button
        //if previous disable days button, is pressed. Change to the pervious month
        if (previousDays.contains(aButton)) {
            int previousMonth = 0;
            int previousYear = 0;

            // For January the month wraps to 11 and the year goes back one, both in the spinner
            // and in the date.
            if (currentMonth ==0 ) {
             previousMonth = 11;
             previousYear = date.get(Calendar.YEAR) -1;
             setSelectedYear( previousYear );
             setYear( previousYear );
            }
            else{
                previousMonth = currentMonth -1;
            }

            // setMonth clamps the current day if the previous month is shorter, then setDay
            // selects the clicked number, which lies within the previous month's length as
            // computed in setDate.
            setSelectedMonth( previousMonth );
            setMonth( previousMonth );
            setDay( number );
            return;
        }

        if (nextDays.contains(aButton)) {
            int nextMonth = 0;
            int nextYear = 0;

            // For December the month wraps to 0 and the year goes forward one.
            if (currentMonth ==11 ) {
                nextMonth = 0;
                nextYear = date.get(Calendar.YEAR) + 1;
                setSelectedYear( nextYear );
                setYear( nextYear );
            }
            else{
                nextMonth = currentMonth +1;
            }

            // Next-month cells are numbered from 1 upwards, so the clicked number is an early day
            // of that month; setMonth clamps first and setDay then selects it.
            setSelectedMonth( nextMonth );
            setMonth( nextMonth );
            setDay( number );
            return;
        }

    }

    private TCSpinnerList createMonthSpinner()
    {
        // Starts on the date's month index; the listener reads the spinner value as a Double and
        // passes its integer part to setMonth.
        TCSpinnerList spinner = new TCSpinnerList(MONTHS, date.get(Calendar.MONTH), true);
        spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce)
            {
                setMonth(((Double)_monthField.getValue()).intValue());
            }
        });
        return spinner;
    }

    private TCSpinnerField createYearSpinner()
    {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false); // prevents using thousand delimiter i.e. no 1,999
        // The model is built from the date's current year and bounded by MIN_YEAR and MAX_YEAR.
        TCSpinnerField spinner = new TCSpinnerField(new TCDefaultSpinModel(date.get(Calendar.YEAR), 1.0, MIN_YEAR, MAX_YEAR, true),new TCDefaultSpinRenderer(), numberFormat, true);
        spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce)
            {
                // The value arrives as a Double and is truncated to an int year before setYear
                // clamps the day and redraws.
                Double year = (Double)_yearField.getValue();
                setYear(year.intValue());
            }
        });

        return spinner;
    }

    private int getMonthIndex(String monthName)
     {
        for(int i=0; i< MONTHS.length; i++)
        {
            if(MONTHS[i].equalsIgnoreCase(monthName))
                return i;
        }
        return 0;
    }
}
