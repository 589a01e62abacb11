/*
 * Draws the wizard's navigator column in a one-column GridBagLayout: a heading, then one radio
 * button per panel in a shared ButtonGroup, with the finish entry followed by a closing label.
 * Entries must be added in panel order with the finish entry last, because adding it creates the
 * state array and selects entry 0. Clicks go back to the owning TCWizardDialog, which moves the
 * wizard and calls setSelection and setButtonEnabled to keep the column in step. _buttonStates
 * remembers reached entries, so they stay enabled while later unreached ones are disabled. paint
 * overlays lines joining the radio icons.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class   TCWizardNavigatorPanel extends JPanel
    implements ActionListener {

    /**
     * Icons load only when an application instance exists; without one the buttons have no icon
     * and drawLines draws nothing. The heading is an image when available, otherwise bold
     * localized text.
     */
    TCWizardNavigatorPanel(TCWizardDialog wizardDialog) {
        super(true);

        _wizardDialog = wizardDialog;
        setLayout( new GridBagLayout() );
        setBackground( SystemColor.inactiveCaption );
        setBorder( BorderFactory.createEtchedBorder() );

        TCApp app = TCApp.getApp();
        if ( app != null ) {
            _radioEnabled = app.getImageIcon("RadioEnabled.Icon");
            _radioSelected = app.getImageIcon("RadioSelected.Icon");
            _radioDisabled = app.getImageIcon("RadioDisabled.Icon");
        }

        _group = new ButtonGroup();

        ImageIcon    icon = null;
        JLabel      label = null;
        if ( app != null ) {
           icon = app.getImageIcon("Navigator.Icon");
        }
        if ( icon != null ) {
            label = new JLabel(icon);
        }
        else {
            label = new JLabel( _rm.getString("TCWizardNavigatorPanel.Navigator.Label") );
            label.setForeground( SystemColor.inactiveCaptionText );
            label.setFont( new Font("Dialog", Font.BOLD, 18) );
        }

        add( label, new TCGridBagConstraints(0,_counter,1,1,0,0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(25,LEFTOFFSET,5,0),
                                              0,0) );
        _counter++;
    }
    
    
    /**
     * A null name adds nothing. Each entry takes the next grid row; start and finish entries use
     * LEFTOFFSET while middle entries are indented by LEFTOFFSET1.
     */
    void    addRadioButtons(String name, int tag) {
        if (name == null) {
            return;
        }

        JRadioButton    button = new JRadioButton(name, _radioEnabled);
        button.setSelectedIcon( _radioSelected );
        button.setDisabledIcon( _radioDisabled );
        button.setForeground( SystemColor.activeCaptionText );
        button.setFont( new Font("Dialog", Font.BOLD, 14) );
        button.setFocusPainted(false);
        button.setOpaque(false);
        button.addActionListener(this);

        _group.add(button);
        _buttons.addElement(button);

        if ( tag == START_TAG ) {
            add( button, new TCGridBagConstraints(0,_counter,1,1,0,0,
                                                  GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE,
                                                  new Insets(10,LEFTOFFSET,5,0),
                                                  0,0) );
        }
        else if ( tag == FINISH_TAG ) {
            // The finish row has weighty 0.1 while its button is anchored north, so extra height
            // opens below the finish entry and the closing label sits at the bottom.
            _rbFinishButton = button;
            add( _rbFinishButton, new TCGridBagConstraints(0,_counter,1,1,0,0.1,
                                                  GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE,
                                                  new Insets(5,LEFTOFFSET,5,0),
                                                  0,0) );

            TCApp app = TCApp.getApp();
            ImageIcon    icon = null;      
            JLabel      label = null;
            if ( app != null ) {
                icon = app.getImageIcon("SagaText.Icon");
            } 
            if ( icon != null ) {
                label = new JLabel(icon);
            } 
            else {
                label = new JLabel( _rm.getString("TCWizardNavigatorPanel.SAGA.Label") );
                label.setForeground( SystemColor.textText );
                label.setFont( new Font("Dialog", Font.BOLD, 24) );
            }
            _counter++;
            add( label, new TCGridBagConstraints(0,_counter,1,1,0,0,
                                                 GridBagConstraints.SOUTH,
                                                 GridBagConstraints.NONE,
                                                 new Insets(5,LEFTOFFSET,5,0),
                                                 0,0) );
            // initializeStates sizes the state array to the buttons added so far and selects entry
            // 0. The early return skips the row increment, which was already done above for the
            // label.
            initializeStates();
            return;
        }
        else {
            add( button, new TCGridBagConstraints(0,_counter,1,1,0,0,
                                                  GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE,
                                                  new Insets(5,LEFTOFFSET1,5,0),
                                                  0,0) );
        }
        _counter++;
    }

    public void    paint(Graphics g) {
        super.paint(g);
        drawLines(g);
    }
    
    public void    setFinishButtonEnabled(boolean isEnabled) {
        if ( _rbFinishButton != null ) {
            _rbFinishButton.setEnabled(isEnabled);
        }
    }

    public void    actionPerformed(ActionEvent     event){
        if ( event.getSource() instanceof JRadioButton ) {
            changeSelection(event);
        }
    }
    
    
    /**
     * A click on the current entry or an unknown source does nothing. The entry right after the
     * current one goes through actionOnNext; any other goes through gotoPanelAt, which may stop
     * earlier at an invalid panel.
     */
    private void   changeSelection(ActionEvent     event) {
        int indx = _buttons.indexOf( event.getSource() );
        if ( indx == -1 || indx == _wizardDialog.getCurrentPanelIndex() ) {
            return; 
        }
        else {
            int currIndex = _wizardDialog.getCurrentPanelIndex();
            if ( indx == (currIndex + 1) ) {
                _wizardDialog.actionOnNext();
            } else {
                _wizardDialog.gotoPanelAt( indx );
            }
        }
    }
    

    /**
     * Selects index and marks it reached, enables the next entry, and disables later entries not
     * yet reached. Example: with states {T,T,F,T,F} and index 1, entry 2 is enabled, 3 stays
     * enabled and 4 is disabled. The state array must already exist.
     */
    void    setSelection(int index) {
        setButtonSelected( index );
        _buttonStates[index] = true;
		int    totalCount = _buttons.size()-1 ;
        if ( totalCount > index  ) {
            setButtonEnabled(index+1, true);
            for (int i=index+2;i<=totalCount;i++) {
            	if ( _buttonStates[i] != true ) {
            		setButtonEnabled(i,false);
            	}
            }
        }
    }
    
    
    /**
     * Returns -1 when no button is selected.
     */
    int    getSelectedIndex() {
        for( int i = 0 ; i< _buttons.size() ;i++ ) {
            JRadioButton   rbutton = (JRadioButton)_buttons.elementAt( i );
            if (rbutton != null && rbutton.isSelected() ){
                return i;
            }
        }
        return -1;
    }
    
    private void    initializeStates() {
        repaint();
        _buttonStates = new boolean[_buttons.size()];
        setSelection(0);
    }
    

    /**
     * Also stores the flag as the entry's reached state, so disabling an entry forgets that it was
     * visited. An index outside the button list is traced at level 5 and ignored.
     */
    void  setButtonEnabled(int index, boolean flag) {

        try {
            JRadioButton    rbutton = (JRadioButton)_buttons.elementAt( index );
            if (rbutton != null ) {
                rbutton.setEnabled(flag);
                _buttonStates[index] = flag;
            }
            
        } catch ( ArrayIndexOutOfBoundsException aiobe) {
            TCApp.getApp().getTracer().traceString(5, "Index not found " + aiobe );
        }

    }
    
    
    private void    setButtonSelected(int index) {
        try {
            JRadioButton    rbutton = (JRadioButton)_buttons.elementAt( index );
            if (rbutton!= null ) {
                rbutton.setSelected(true);
            }
            
        } catch ( ArrayIndexOutOfBoundsException aiobe) {
            TCApp.getApp().getTracer().traceString(5, "Index not found " + aiobe );
        }
    }
    

    /**
     * Draws a trunk from just below the first entry's icon to just above the last entry's icon, at
     * the icon's horizontal centre, then a tick from the trunk to each middle entry. Example: icon
     * width 16 gives xOffSet = 30 - 5 - 8 = 17, and middle entries start 25 pixels right of the
     * start entry, so each tick begins at start x + 8, on the trunk.
     */
    private void    drawLines(Graphics     graphics) {

        graphics.setColor( SystemColor.text );
	    JRadioButton    rb = (JRadioButton)_buttons.firstElement();
        ImageIcon    icon = (ImageIcon)rb.getIcon();
        if ( icon == null ) {
           return;
        }
        Rectangle	rect = rb.getBounds();
        int x1 = rect.x  + icon.getIconWidth()/2 ;
        int y1 = rect.y + ( rect.height + icon.getIconHeight() )/2 ;

        rb = (JRadioButton)_buttons.lastElement();
        rect = rb.getBounds();
        int x2 = rect.x  + icon.getIconWidth()/2 ;
        int y2= rect.y + ( rect.height - icon.getIconHeight() )/2 ;

        graphics.drawLine( x1,y1,x2,y2 );

        for( int i=1; i<_buttons.size()-1; i++) {
            rb = (JRadioButton)_buttons.elementAt( i );
            rect = rb.getBounds();
            x1 = rect.x ;
            int xOffSet = LEFTOFFSET1 - LEFTOFFSET - icon.getIconWidth()/2;
            y1 = rect.y+ rect.height/2 ;
            graphics.drawLine(x1 - xOffSet,y1,x1,y1 );
        }
    }

    private ImageIcon   _radioEnabled;
    private ImageIcon   _radioSelected;
    private ImageIcon   _radioDisabled;
    private ButtonGroup _group;

    private JRadioButton _rbFinishButton;
    private Vector      _buttons = new Vector();
    /**
     * One flag per entry, set true once reached through setSelection or enabled through
     * setButtonEnabled; null until the finish entry is added.
     */
    private boolean[]   _buttonStates;
    private int          _counter = 0;
    private TCWizardDialog _wizardDialog;

    /**
     * LEFTOFFSET is the left inset of the heading, start, finish and closing label; LEFTOFFSET1
     * indents middle entries. drawLines relies on the difference between them.
     */
    private static int LEFTOFFSET = 5;
    private static int LEFTOFFSET1 = 30;
    
    /**
     * Tags passed to addRadioButtons to choose an entry's placement; FINISH_TAG also completes the
     * state setup.
     */
    static int START_TAG = 0;
    static int OTHER_TAG = 1;
    static int FINISH_TAG = 2;

    private ResourceManager _rm = TCApp.getResourceManager();
}
