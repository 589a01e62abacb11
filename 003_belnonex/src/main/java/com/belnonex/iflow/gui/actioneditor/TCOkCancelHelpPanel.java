package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.zallador.fresno.base.gui.tc.event.TCActionEventDispatcher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;

/**
 * TCOkCancelHelpPanel
 * This Panel is a simple OK, Cancel, Help button panel. 
 * The OK button can be made the default button for the RootPane using
 * the method setOkDefaultButton().
 */
class TCOkCancelHelpPanel extends JPanel
{

    private static final long serialVersionUID = 1L;

	private JButton _btHelp;
	private JButton _btOk;
	private JButton _btCancel;
    private JButton _btApply;
    private JPanel _plButtons = new JPanel();

    private final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    /**
	 * Constructor.
	 * Basic GUI building.
	 * @param alignment: Number, FlowLayout to add the button panel.
     *         CENTER : FlowLayout.CENTER;
     *         RIGHT  : FlowLayout.RIGHT;
     *         LEFT   : FlowLayout.LEFT;
	 */
	private TCOkCancelHelpPanel(int alignment)
	{
		// All four buttons must exist before they are added. All are always added here, and the
		// public constructors later remove Cancel and Apply when they are not wanted.
		createButtons();
		this.setLayout(new BorderLayout());
		add(new JSeparator(), BorderLayout.NORTH);

		JPanel buttonPane = new JPanel(new FlowLayout(alignment));

		// A default GridLayout puts the buttons in one row with equal widths and 10 pixels between
		// them.
		GridLayout  l = new GridLayout();
		l.setHgap(10);

		_plButtons.setLayout(l);
		_plButtons.add(_btOk);
		_plButtons.add(_btCancel);
		_plButtons.add(_btApply);

		// Help is added but hidden. Nothing in this class makes it visible, although it still
		// receives a listener.
		_btHelp.setVisible(false);

		_plButtons.add(_btHelp);
		buttonPane.add(_plButtons);
		add(buttonPane);
	}

    /**
	 * Constructor,
     * @param listener: if supplied, these events will fire the actionOnOk, actionOnHelp, actionOnCancel methods.
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener listener)
    {
        this(listener, false);
    }

    /**
	 * Constructor,
     * @param listener: if supplied, these events will fire the actionOnOk, actionOnHelp, actionOnCancel methods.
     *  @param noCancel: No Cancel Button shown
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener listener, boolean noCancel)
    {
        this(listener, noCancel, false);
    }

    /**
	 * Constructor,
     * @param listener: if supplied, these events will fire the actionOnOk, actionOnHelp, actionOnCancel methods.
     *  @param noCancel: No Cancel Button shown
     * @param withApply: Apply Button shown
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener listener, boolean noCancel, boolean withApply )
    {
        // Constructors without an alignment align the buttons to the right, show Cancel and leave
        // out Apply.
        this(listener, noCancel, withApply, FlowLayout.RIGHT);
    }

    /**
	 * Constructor.
	 * @param alignment: Number, FlowLayout to add the button panel.
     *         CENTER : FlowLayout.CENTER;
     *         RIGHT  : FlowLayout.RIGHT;
     *         LEFT   : FlowLayout.LEFT;
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener listener, int alignment)
    {
        this(listener, false, alignment);
    }

    /**
	 * Constructor.
     * @param listener: if supplied, these events will fire the actionOnOk, actionOnHelp, actionOnCancel methods.
     * @param noCancel: No Cancel Button shown
	 * @param alignment: Number, FlowLayout to add the button panel.
     *         CENTER : FlowLayout.CENTER;
     *         RIGHT  : FlowLayout.RIGHT;
     *         LEFT   : FlowLayout.LEFT;
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener listener, boolean noCancel, int alignment)
    {
        this(listener, noCancel, false, alignment);
    }

    /**
	 * Constructor.
     * @param listener: if supplied, these events will fire the actionOnOk, actionOnHelp, actionOnCancel methods.
     * @param noCancel: No Cancel Button shown
     * @param withApply: Apply Button shown
	 * @param alignment: Number, FlowLayout to add the button panel.
     *         CENTER : FlowLayout.CENTER;
     *         RIGHT  : FlowLayout.RIGHT;
     *         LEFT   : FlowLayout.LEFT;
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener listener, boolean noCancel, boolean withApply, int alignment)
    {
		// With a null listener no listeners are added, but unwanted Cancel and Apply buttons are
		// still removed. Apply also stays disabled.
		this(alignment);

		if (listener==null)
		{
		    if (noCancel)	{	_plButtons.remove(_btCancel);	}
		    if (!withApply)	{	_plButtons.remove(_btApply);	}
		    return;
		}

		try
        {
    		// A NoSuchMethodException from any dispatcher skips all remaining wiring and removals,
    		// which leaves Cancel and Apply in place.
    		_btHelp.addActionListener(new TCActionEventDispatcher(listener,"actionOnHelp",true));
    		_btOk.addActionListener(new TCActionEventDispatcher(listener,"actionOnOk",true));

		    if (noCancel)
		    {
		        // The removed button object still exists, and getCancelButton keeps returning it.
		        _plButtons.remove(_btCancel);
		    }
		    else
		    {
		        _btCancel.addActionListener(new TCActionEventDispatcher(listener,"actionOnCancel",true));
		    }
            if (withApply)
            {
                _btApply.addActionListener(new TCActionEventDispatcher(listener, "actionOnApply", true));
            }
            else
            {
                // Default No Apply
                _plButtons.remove(_btApply);
		    }
        }
        catch(java.lang.NoSuchMethodException ex)
        {
        }
	}

    /**
     * setOkDefaultButton
     * Make the OK button on this dialog the default button.
     * @param rp: The rootpane of the Dialog window.
     */
    public void setOkDefaultButton(JRootPane rp)
    {
		// A null root pane leaves the default button unchanged.
		if (rp!=null)	{	rp.setDefaultButton(_btOk);	}
	}

    /**
     * setOkEnabled
     * Enable or disable the OK button
     * @param enabled: true or false
     */
	public void setOkEnabled(boolean enabled)	{	_btOk.setEnabled(enabled);		}

    /**
     * setOkVisible
     * Enable or disable the visibility of the OK button
     * @param visible: true or false
     */
	public void setOkVisible(boolean visible)	{	_btOk.setVisible(visible);		}

    /**
     * doOkClick
     * Fire an OK event on this button
     */
	public void doOkClick()	{	_btOk.doClick();	}

    /**
     * setOkLabel
     * Set the OK button label.
     * @param label: Label text.
     */
    public void setOkLabel(String label)	{	_btOk.setText(label);	}

    /**
     * setApplyLabel
     * Set the Apply button label.
     * @param label: Label text.
     */
    public void setApplyLabel(String label) {   _btApply.setText(label); }

    /**
     * isApplyEnabled
     * Is the Apply button enabled
     */
    public boolean isApplyEnabled() { return _btApply.isEnabled(); }

    /**
     * setApplyEnabled
     * Enable or disable the Apply button
     * @param enable: enable or disable the button
     */
    public void setApplyEnabled(boolean enable) { _btApply.setEnabled(enable); }

    /**
     * setApplyMnemonic
     * Set the Apply button Mnemonic.
     * @param mnemonic: Mnemonic char value ie 'a'
     */
    public void setApplyMnemonic(char mnemonic) { _btApply.setMnemonic(mnemonic); }

    /**
     * getOkButtonFocus
     * Request focus for the OK button
     */
	public void getOkButtonFocus() {	_btOk.requestFocus();	}

    /**
     * getOkButton
     * Get the OK Button
     * @return: Button, the OK button
     */
	public JButton getOkButton()		{	return _btOk;			}

    /**
     * getCancelButton
     * Get the Cancel Button
     * @return: Button, the Cancel button
     */
    public JButton getCancelButton()        {   return _btCancel;           }

    /**
     * getApplyButton
     * Get the Apply Button
     * @return: Button, the Apply button
     */
    public JButton getApplyButton()     {   return _btApply;            }

	/**
	 * createButtons
	 * Create the Buttons.
	 */
	private void createButtons()
	{
        _btHelp = new JButton(msgCat.getMsg("button.help.text"));
        _btOk = new JButton(msgCat.getMsg("button.ok.text"));
        _btCancel = new JButton(msgCat.getMsg("button.cancel.text"));
        _btApply = new JButton(msgCat.getMsg("button.apply.text"));
        // Apply starts disabled; callers enable it through setApplyEnabled.
        _btApply.setEnabled(false);
	}
}
