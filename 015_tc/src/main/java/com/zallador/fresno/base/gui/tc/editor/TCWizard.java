package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The wizard paradigma.
 * <p>
 * It allows to show the editor in a step-by-step manner.
 */

public abstract class TCWizard extends TCEditorPanel {

    // _________________________________________________________________________
    // wizard
    private CardLayout	_cardLayout;
    /**
     * Must stay equal to the card shown by the CardLayout; next/previous move the layout by
     * exactly one card.
     */
    private int			_currentIndex = 0;
    private JTextArea	_tipArea;
    private Dialog		_dialog;
    private JPanel		_cardPanel;
    private JPanel		_tipPanel;
    /**
     * Cached dialog title; only its prefix up to the first "- " is kept for each step.
     */
    private String		_dialogTitle = "";
    private TCWizardStartPanel  _startPanel;
    /**
     * Minimum margin in pixels between the card area and any single panel.
     */
    private final int           SIZING_FACTOR = 40;



    // _________________________________________________________________________
    // constructor
    public TCWizard() {
        TCApp.getResourceManager();

        setLayout(new BorderLayout());

        JPanel detailsPanel = new JPanel(new BorderLayout());

        _tipPanel = new JPanel(new BorderLayout(10,10), true);
        _tipArea = new JTextArea();
        _tipArea.setLineWrap(true);
        _tipArea.setWrapStyleWord(true);
        _tipArea.setEditable(false);
        _tipArea.setOpaque(false);	// does not paint yourself
        _tipArea.setFont(new Font("Dialog", Font.BOLD, 12));
        _tipArea.setBorder(BorderFactory.createEmptyBorder(5,5,5,5)); // externer Rand
        _tipPanel.add(_tipArea);

        detailsPanel.add(_tipPanel, BorderLayout.NORTH);

        _cardLayout = new CardLayout(); // use default
        _cardPanel = new JPanel(_cardLayout, true);

        detailsPanel.add(_cardPanel);

        // TCWizard
        this.add(detailsPanel);

        // create and add the startpanel
        _startPanel = new TCWizardStartPanel();
        // The start panel is always card 0; index 0 is treated as the start page by showTip and
        // the Back button.
        addPanel(_startPanel);
    }

    /**
     * Sets the model that is provided by this component.
     * <p>
     * Overwrites the setObject() method of TCEditorPanel and call the
     * superclass implementation.<br>
     * Updates the start panel and adds the finish panel.
     */

    public void setObject(Object bean) {

        // Panels added up to now lie between the start and the finish panel.
        super.setObject(bean);

// update start panel
        updateWizardStartPanel();

        // add a final page
        addPanel(new TCWizardFinishPanel(getTitle(), getWizardFinishTip()));

        // recognize the dialog
        try {
            // find the parent
            Component parent = getParent();

            // search dialog
            while(!(parent instanceof Dialog)) {
                // If no Dialog ancestor exists the walk reaches null, and the caught exception
                // leaves _dialog unchanged.
                parent = parent.getParent();
            }
            // and convert
            this._dialog = (Dialog)parent;
        }
        catch(Exception e) {
            // can not set the dialog
        }

    } // setObject



    // _________________________________________________________________________
    // wizard behaviour operations

/**
 * Adds a panel to the wizard at the end.
 * <p>
 * The ordering of the panels depends on the calling order.
 */

    public void addPanel(TCPanel panel) {

        if (null != panel) {
            // The title serves as the card name, which gotoPanelAt uses to show a panel, so titles
            // should be distinct.
            String constraints = panel.getTitle();

            if ( null == constraints) {
                constraints = "";
            }

            _cardPanel.add(panel, constraints);

            // update the preferredsize of the wizard according to the
            // necessity. Maybe not the largest component is last.

            Dimension currentSize = _cardPanel.getPreferredSize();

            // Example: area height 300 and panel height 280 differ by 20 < 40, so the height
            // becomes 320.
            if (currentSize.height - panel.getPreferredSize().height < SIZING_FACTOR) {
                currentSize.height = panel.getPreferredSize().height + SIZING_FACTOR;
            }

            if (currentSize.width - panel.getPreferredSize().width < SIZING_FACTOR) {
                currentSize.width = panel.getPreferredSize().width + SIZING_FACTOR;
            }

            // set the new size
            _cardPanel.setPreferredSize(currentSize);

        } // panel is not null
    } // addPanel

/**
 * Return the number of panels.
 * <p>
 * The method is used to access the components panels.
 */

    public int getPanelCount() {
        return _cardPanel.getComponentCount();
    }

    public TCPanel getPanelAt(int i) {

        if (_cardPanel.getComponentCount() > 0) {
            // Returns null only when there are no panels; an index out of range still throws.
            return (TCPanel)_cardPanel.getComponent(i);
        }

        return null;
    } // getPanelAt

    /**
     * get the index of the displayed panel.
     */

    public int getCurrentIndex() {
        return this._currentIndex;
    }

    void goPrevious() {

        // Moves only if exitPanel accepts the target index. The index is updated before enterPanel
        // and showTip, which both read it.
        if (exitPanel(getCurrentIndex() - 1)) {
            _currentIndex--;

            enterPanel();

            _cardLayout.previous(_cardPanel);
            showTip();
        }
    }

    void goNext() {

        if (exitPanel(getCurrentIndex() + 1)) {
            _currentIndex++;

            enterPanel();

            _cardLayout.next(_cardPanel);
            showTip();
        }
    }

    void gotoPanelAt(int index) {

        if (exitPanel(index)) {
            _currentIndex = index;

            // inform the component that this panel is entered
            enterPanel();

            // Jumps by card name because CardLayout has no show-by-index.
            _cardLayout.show(_cardPanel, getPanelAt(index).getTitle());

            showTip();
        }
    }

/**
 * Determines if the <tt>Back</tt> button is enabled.
 */

    boolean isBackButtonEnabled() {
        return (this._currentIndex != 0);
    }

/**
 * Determines if the <tt>Next</tt> button is enabled.
 */

    boolean isNextButtonEnabled() {
        // Last valid index is count - 1.
        return _currentIndex < _cardPanel.getComponentCount() - 1;// starts with 0
    }


    // _________________________________________________________________________
    // private helper
    private void showTip() {
        int index = this.getCurrentIndex();

        TCPanel currentPanel = this.getPanelAt(index);

        if (null == currentPanel) {
            // can not display any further
            return;
        }

        String tip = currentPanel.getWizardTip();

        // The start page never shows a tip, nor does a panel with an empty tip.
        if (tip.equals("") || (index == 0)) {
            // remove the tip
            _tipPanel.setBorder(null);
            _tipPanel.setVisible(false);
        }
        else {
            // show the tip
            if (!_tipPanel.isVisible()) {
                _tipPanel.setVisible(true);
            }

            _tipArea.setText(tip);
            _tipPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5,5,5,5), // externer Rand
                BorderFactory.createEtchedBorder()
            ));
        } // tipt not empty

        // show the panel title in the dialog title
        if (_dialogTitle.equals("")) {
            _dialogTitle = _dialog.getTitle();
        }

        // Keeps the text up to the first '-' plus one character, e.g. "Wizard - Start" becomes
        // "Wizard - ".
        if (_dialogTitle.indexOf('-') < 0) {
            _dialogTitle = _dialogTitle + " - ";
        }
        _dialogTitle = _dialogTitle.substring(0, _dialogTitle.indexOf('-') + 2);
        _dialog.setTitle(_dialogTitle + currentPanel.getTitle());

    } // showTip


    private void updateWizardStartPanel() {
        this._startPanel.createHeader(getTitle(), getWizardTip());

        int count = getPanelCount();
        TCPanel comp;

        // Starts at 1 to skip the start panel itself.
        for (int i = 1; i < count; i++) {
            comp = getPanelAt(i);
            this._startPanel.addPanelTips(comp.getWizardTip(), count);
        }

    } // updateStartPanel


} // TCWizard
