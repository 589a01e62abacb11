/*
 * Lets the user choose either the platform default locale, reported as null, or one entry from a
 * combo box of locales sorted by their display names, and notifies registered ActionListeners when
 * the choice changes. The constructor settles the display locale, gets and sorts the locale array,
 * builds the radio buttons and combo, and then calls setSelectedLocale(null) so the panel opens on
 * the platform default. Combo index i maps to _locales[i] because the combo strings are built from
 * the sorted array in the same order. The current choice in _currentLocale is written by
 * setSelectedLocale, RadioListener and ComboListener.
 */
package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.EventListenerList;

/**
 * A custom panel for choosing locales.
 *
 * @see         javax.swing.JPanel
 */

public class TCLocaleChooserPanel extends JPanel
{

    /**
     * _panelLocale sets the language of display names and the collation order; _locales backs the
     * combo by index; a null _currentLocale means the platform default is chosen.
     */
    private Locale _panelLocale, _locales[], _currentLocale;
    private JRadioButton _platformButton, _otherButton;
    private ButtonGroup _grp;
    private JComboBox _localeCombo;
    
    /**
     * Shared by every instance built without its own array: the first such instance fills and
     * sorts it with its own panel locale, and later panels reuse that order even if their panel
     * locale differs.
     */
    private static Locale _systemLocales[];
    
    private EventListenerList listenerList = new EventListenerList();
//------------------------------------------------------------------------------
    
  /**
   * Constructs a <code>TCLocaleChooserPanel</code> with all
   * defaults.
   */
    public TCLocaleChooserPanel()
    {
        this(null, null);
    }
//------------------------------------------------------------------------------
    
  /**
   * Constructs a <code>TCLocaleChooserPanel</code> with specified
   * Locales.
   */
    public TCLocaleChooserPanel(Locale[] locales)
    {
        this(null, locales);
    }
//------------------------------------------------------------------------------
    
  /**
   * Constructs a <code>TCLocaleChooserPanel</code>.
   */
    public TCLocaleChooserPanel(Locale panelLocale, Locale[] locales)
    {
        // A null panel locale falls back to the JVM default locale.
        if (panelLocale == null)
            _panelLocale = Locale.getDefault();
        else
            _panelLocale = panelLocale;
    
        if (locales == null)
        {
            if (_systemLocales == null)
            {
                _systemLocales = TCEditorHelper.getAvailableLocales();
                sortLocales(_systemLocales);
            }
            
            _locales = _systemLocales;
        }
        else
        {
            _locales = locales;
            // The caller's array is sorted in place, so the caller sees it reordered.
            sortLocales(_locales);
        }
        // initPanel must run first, because setSelectedLocale reads the buttons and the combo it
        // creates; passing null selects the platform button.
        initPanel();
        setSelectedLocale(null);
    }
//------------------------------------------------------------------------------

    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }
//------------------------------------------------------------------------------

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }
//------------------------------------------------------------------------------

    protected void fireActionPerformed() 
    {
        // Notify all listeners that have registered interest for
        // notification on this event type.  The event instance 
        // is lazily created using the parameters passed into 
        // the fire method.

        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) 
        {
            // EventListenerList stores (class, listener) pairs, so the loop steps by two and the
            // listener sits at i+1. One ActionEvent, kept in the actionEvent field, is created on
            // first use and reused for every later notification.
            if (listeners[i]==ActionListener.class) 
            {
                // Lazily create the event:
                if (actionEvent == null)
                    actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                                  "Locale Chooser");
                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }
        }
    }
//------------------------------------------------------------------------------
    
  /**
   * Returns the chosen <code>Locale</code>.
   */
    public Locale getSelectedLocale()
    {
        return _currentLocale;
    }
//------------------------------------------------------------------------------
    
  /**
   * Sets the displayed <code>Locale</code>.
   */
    public void setSelectedLocale(Locale l)
    {
        // Linear search with equals; a null or unlisted locale leaves off at -1 and falls to the
        // platform default, so getSelectedLocale then returns null rather than l.
        int cnt = _locales.length, off = -1;
        if (l != null)
        {
            for (int i = 0; i < cnt; ++i)
            {
                if (l.equals(_locales[i]))
                {
                    off = i;
                    break;
                }
            }
        }
        
        if (off == -1)
        {
            // platform's default is chosen for you
            _platformButton.setSelected(true);
            _localeCombo.setEnabled(false);
            _currentLocale = null;
        }
        else
        {
            // The other button must be selected before the combo is enabled, because
            // LocaleCombo.setEnabled only enables while that button is selected. Example: a locale
            // at index 3 selects the other button, enables the combo, shows entry 3 and stores l.
            // setSelectedIndex can fire the combo's action event, so ComboListener may notify
            // listeners during this call.
            _otherButton.setSelected(true);
            _localeCombo.setEnabled(true);
            _localeCombo.setSelectedIndex(off);
            _currentLocale = l;
        }
    }
//------------------------------------------------------------------------------
    
  /*
   * Sorts the list of avaiable locales for display in the combo box.
   *
   */
    private void sortLocales(Locale[] locales)
    {
        // Each Wrapper computes its CollationKey once, so qsort compares precomputed keys instead
        // of collating strings on every comparison.
        Collator c = Collator.getInstance(_panelLocale);
        int cnt = locales.length;
        Wrapper[] wrpr = new Wrapper[locales.length];
        for (int i = 0; i < cnt; ++i)
            wrpr[i] = new Wrapper(locales[i], c);
        
        // The bounds are inclusive indices, hence cnt - 1.
        TCEditorHelper.qsort(wrpr, 0, cnt - 1);
        
        // Writes the sorted order back into the same array passed in.
        for (int i = 0; i < cnt; ++i)
            locales[i] = wrpr[i].l;
    }
//------------------------------------------------------------------------------
    
  /*
   * Initializes the GUI.
   *
   */
    private void initPanel()
    {
        // build the radio buttons for GUI
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0,5,0,5);
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        ResourceManager rm = TCApp.getResourceManager();
        setBorder(BorderFactory.createTitledBorder(
        		rm.getString("TCLocaleChooserPanel.Locale.TitledBorder")));
        RadioListener rl = new RadioListener();
        _platformButton = new JRadioButton(
            rm.getString("TCLocaleChooserPanel.PlatformDefault.RadioButton"), false);
        _platformButton.addActionListener(rl);
        _otherButton = new JRadioButton(
            rm.getString("TCLocaleChooserPanel.Other.RadioButton"), false);
        _otherButton.addActionListener(rl);
        _grp = new ButtonGroup();
        _grp.add(_platformButton);
        _grp.add(_otherButton);
        
        // build the drop-down list
        int cnt = _locales.length;
        String[] locStrs = new String[cnt];
        for (int i = 0; i < cnt; ++i)
            locStrs[i] = _locales[i].getDisplayName(_panelLocale);
        
        // Strings are built in _locales order, which keeps combo index and array index aligned.
        _localeCombo = new LocaleCombo(locStrs);
        
        // Preselects the entry equal to the JVM default so switching to "other" starts there; if
        // the default is not listed, i ends at cnt and index 0 is used.
        Locale l = Locale.getDefault();
        int i = 0;
        for (; i < cnt; ++i)
            if (l.equals(_locales[i]))
                break;
        
        _localeCombo.setSelectedIndex(i<cnt?i:0);
        // The listener is added after the preselection, so that setSelectedIndex call cannot reach
        // ComboListener or notify anyone during construction.
        _localeCombo.addActionListener(new ComboListener());
        
        // Add the components to the panel
            
        constraints.gridx = 0;
        // The outer grid puts the platform button in row 0 and otherPanel in row 1; otherPanel
        // holds the other button and the combo side by side.
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 50f;
        constraints.weighty = 50f;
        constraints.fill = constraints.NONE;
        constraints.anchor = constraints.WEST;
        gbl.setConstraints(_platformButton, constraints);
        
        add(_platformButton);
        JPanel otherPanel = new JPanel();
        GridBagLayout ogbl = new GridBagLayout();
        otherPanel.setLayout(ogbl);
            
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 100f;
        constraints.weighty = 50f;
        constraints.fill = constraints.HORIZONTAL;
        constraints.anchor = constraints.WEST;
        gbl.setConstraints(otherPanel, constraints);
        add(otherPanel);
        
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        // Inside otherPanel the padding is cleared, and the weights 10 against 190 give the combo
        // most of the spare width.
        constraints.weightx = 10f;
        constraints.weighty = 100f;
        constraints.insets = new Insets(0,0,0,0);
        constraints.fill = constraints.NONE;
        constraints.anchor = constraints.WEST;
        ogbl.setConstraints(_otherButton, constraints);
        otherPanel.add(_otherButton);
            
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 190f;
        constraints.weighty = 100f;
        constraints.fill = constraints.HORIZONTAL;
        constraints.anchor = constraints.WEST;
        ogbl.setConstraints(_localeCombo, constraints);
        otherPanel.add(_localeCombo);
    }
//------------------------------------------------------------------------------
    
  /*
   * Class that uses a proxy to sort locales.
   *
   */
    class Wrapper implements TCComparator
    {
        private Locale l;
        private CollationKey key;
            
        public Wrapper(Locale l, Collator c)
        {
            this.l = l;
            // The key is built from the same display name the combo shows, so the sort order
            // matches what the user sees.
            this.key = c.getCollationKey(l.getDisplayName(_panelLocale));
        }
//------------------------------------------------------------------------------
            
        public int compare(Object obj)
        {
            Wrapper w = (Wrapper)obj;
            // Negative, zero or positive as this key collates before, equal to or after the other;
            // obj must be a Wrapper or the cast fails.
            return this.key.compareTo(w.key);
        }
    }
//------------------------------------------------------------------------------
    
  /*
   * Class that listens to radiobutton selected events.
   *
   */
    class RadioListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JRadioButton b = (JRadioButton)e.getSource();
            // Choosing the platform default disables the combo and reports null to listeners.
            if (b == _platformButton)
            {
                _localeCombo.setEnabled(false);
                _currentLocale = null;
                fireActionPerformed();
            }
            else if (b == _otherButton)
            {
                _localeCombo.setEnabled(true);
                // Choosing "other" takes the locale behind the combo's current entry, which
                // initPanel preselected.
                _currentLocale = _locales[_localeCombo.getSelectedIndex()];
                fireActionPerformed();
            }
        }
    }
//------------------------------------------------------------------------------
    
  /*
   * Class that listens to combobox selected events.
   *
   */
        
    class ComboListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JComboBox combo = (JComboBox)e.getSource();
            // Stores the entry's locale and notifies listeners without checking which radio button
            // is selected.
            _currentLocale = _locales[_localeCombo.getSelectedIndex()];
            fireActionPerformed();
        }
    }
//------------------------------------------------------------------------------
    
    /*
     * Combo box that can only be enabled while the "other" button is selected.
     *
     */
    class LocaleCombo extends JComboBox
    {
        
        public LocaleCombo (Object[] items)
        {
            super(items);
        }
//------------------------------------------------------------------------------

        public void setEnabled(boolean enabled)
        {
            // Enabling works only while the other button is selected; any other request disables
            // the combo.
            if (enabled && _otherButton.isSelected())
                super.setEnabled(true);
            else
                super.setEnabled(false);
        }
    }
//------------------------------------------------------------------------------
 
    private transient ActionEvent actionEvent;
       
} // end TCLocaleChooserPanel
