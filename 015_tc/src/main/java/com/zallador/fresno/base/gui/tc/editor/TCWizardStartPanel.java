package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 *  Wizard start panel showing the wizard tips and a bullet list of the
 *  tips of the individual panels.
 */
public class TCWizardStartPanel extends TCPanel {

    /**
     * Looked up once per panel, when the panel is built; every header text and tip text is read
     * through it.
     */
    private ResourceManager    _rm = TCApp.getResourceManager();

    /** An ImageIcon to use for the bullet points (topics) */
    private ImageIcon          _topicIcon;

    // Iterative GridBag Counter
    private int                _counter = 0;

    // Panel Counter
    private int                _indx = 1;

    // Constructor
    TCWizardStartPanel() {
        // Rows are placed by explicit grid coordinates, and _counter always holds the next free
        // row index.
        setLayout(new GridBagLayout());

        TCApp app = TCApp.getApp();
        // Without an application the bullet icon stays null, and addPanelTips then uses empty
        // labels in its place.
        if (app != null) {
            _topicIcon = app.getImageIcon("WizardBullet.Icon");
        }

    }

    /**
     * Wizard Header Information
     * Title and Common Tips 
     */
    void createHeader(String title, String wizardTip) {

        // Draw a line
        add(new JSeparator(), new TCGridBagConstraints(0, _counter, 2, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(25, 0, 5, 0), 0, 0));
        // Every row added increments _counter, so the next component goes on the row below.
        _counter++;

        // A null or empty tip is replaced by the resource text, with the lower-cased title as
        // argument {0}; for example, "Workflow" becomes "workflow". In this case title must not be
        // null.
        if (wizardTip == null || wizardTip.equals("")) {
            String msg = _rm.getString("TCWizardStartPanel.Wizard.Tip");
            Object obj[] = { title.toLowerCase() };
            wizardTip = MessageFormat.format(msg, obj);
        }

        // Add Common Wizard Tips
        add(getTextArea(wizardTip), new TCGridBagConstraints(0, _counter, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 10), 0, 0));
        _counter++;

        add(new JSeparator(), new TCGridBagConstraints(0, _counter, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        _counter++;

        // Natural Next Step Tip
        String stepTip = _rm.getString("TCWizardStartPanel.Step.Tip");
        // This is the last header row; the panel tips added later start at the current value of
        // _counter.
        add(getTextArea(stepTip), new TCGridBagConstraints(0, _counter, 2, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        _counter++;

    }

    /* Wizard Start Panel Tab */
    public String getTitle() {
        return (_rm.getString("TCWizardStartPanel.Start.Title"));
    }

    /* Specific Panel Tips
     * bullet points formatted in the wizard start panel 
     */
    void addPanelTips(String wizardTip, int count) {

        // _indx starts at 1 and counts calls. On call count - 1 a filler label with weighty 0.1 is
        // placed one row below the current one; for example, with count 4 the filler is added on
        // the third call.
        if (_indx == count - 1) {
            // Empty label with vertical weight to push the content up
            add(new JLabel(), new TCGridBagConstraints(0, _counter + 1, 1, 1, 0, 0.1, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 5), 0, 0));
        }
        _indx++;
        
        // A panel without a tip adds no row and leaves _counter unchanged, but it still advances
        // _indx.
        if (wizardTip != null && !wizardTip.equals("")) {
            // Display a bullet using _topicIcon 
            // with a text description of the panel to the right
        	JLabel lbIcon;
        	// The empty label keeps column 0 occupied, so the text still lines up in column 1.
        	if (_topicIcon != null) {
        		lbIcon = new JLabel(_topicIcon);
        	}
        	else {
        		lbIcon = new JLabel();
        	}
            add(lbIcon, new TCGridBagConstraints(0, _counter, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(15, 25, 5, 0), 0, 0));
            add(getTextArea(wizardTip), new TCGridBagConstraints(1, _counter, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
            _counter++;
        }

    }

    /* Utility method to create a text area */
    private JTextArea getTextArea(String text) {
        // The text area is read-only, transparent and wraps at word boundaries, so long tips wrap
        // to the grid width over the panel background.
        JTextArea tp = new JTextArea(text);
        tp.setFont(new Font("Dialog", Font.PLAIN, 16));
        tp.setOpaque(false);
        tp.setDoubleBuffered(true);
        tp.setEditable(false);
        tp.setLineWrap(true);
        tp.setWrapStyleWord(true);

        return tp;
    }

}
