package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.event.TCActionEventDispatcher;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;

/**
 * A Panel used to get events when the help, ok and cancel events occur.
 * This panel contains the predefined buttons <i>Help, OK</i> and
 * <i>Cancel</i> which can be used to fire respective events
 * passed to an instance of the {@link TCOkCancelHelpListener} interface.
 * An instance of this class can be embedded in any other GUI container.
 */
public class TCOkCancelHelpPanel extends JPanel
{
	/**
	 * Field initializers run before any constructor body, so createButtons can already read the
	 * resource manager here.
	 */
	private ResourceManager _rm = TCApp.getResourceManager();
	private JButton _btHelp, _btOk, _btCancel, _btApply;


	/**
	 * Builds the layout only. Every public constructor goes through here, then wires the listeners
	 * and removes the hidden buttons.
	 */
	private TCOkCancelHelpPanel( int layoutPosition )
	{
		// create the buttons
		createButtons();

		setLayout( new BorderLayout() );
		add( new JSeparator(), BorderLayout.NORTH );

		// The FlowLayout keeps the button grid at its preferred size and aligns it by
		// layoutPosition, which is FlowLayout.RIGHT unless a constructor passes another value.
		JPanel buttonPanel = new JPanel( new FlowLayout( layoutPosition ) );
		// A no-argument GridLayout puts all buttons in one row of equal-width cells. Removing a
		// button later leaves one column fewer, e.g. three equal columns when cancel is hidden.
		GridLayout gridLayout = new GridLayout();
		gridLayout.setHgap( 10 );
		_plButtons.setLayout( gridLayout );
		// The add order fixes the on-screen order: OK, Cancel, Apply, Help.
		_plButtons.add( _btOk );
		_plButtons.add( _btCancel );
		_plButtons.add( _btApply );
		_plButtons.add( _btHelp );

		buttonPanel.add( _plButtons );

		// Added without a constraint, so the button panel goes to BorderLayout.CENTER, below the
		// separator.
		add( buttonPanel );
	}

	/**
	 * Creates a new instance of this panel.
	 * A help, an ok and a cancel button are added to this panel.
	 * The passed listener to this constructor automatically registers
	 * itself with the predefined <i>Help, OK</i> and <i>Cancel</i>
	 * buttons.<br>
	 * <i><b>Note:</b> If the listener argument is <code>null</code>,
	 * then no registration is done.</i>
	 * @param okCancelHelpListener an interface which handles some
	 * predefined events which occur on a button fire
	 */
	public TCOkCancelHelpPanel( TCOkCancelHelpListener okCancelHelpListener )
	{
		this( okCancelHelpListener, false );
	}

	/**
	 * Creates a new instance of this panel.
	 * A help, an ok and a cancel button are added to this panel.
	 * The passed listener to this constructor automatically registers
	 * itself with the predefined <i>Help, OK</i> and <i>Cancel</i>
	 * buttons.<br>
	 * <i><b>Note:</b> If the listener argument is <code>null</code>,
	 * then no registration is done.</i>
	 * @param okCancelHelpListener an interface which handles some
	 * predefined events which occur on a button fire
	 * @param hideCancel determines whether the cancel button is displayed
	 * or not
	 */
	public TCOkCancelHelpPanel( TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel )
	{
		this( okCancelHelpListener, hideCancel, false, FlowLayout.RIGHT );
	}
	
	/**
	 * Constructor
	 * <html>
	 *   <code>hideCancel</code> hides Cancel button<br>
	 *   <code>showApply</code> shows Apply button<br>
	 * </html>
	 */
	public TCOkCancelHelpPanel( TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, boolean showApply )
	{
		this(okCancelHelpListener, hideCancel, showApply,  FlowLayout.RIGHT ) ;
	}

	/**
	 * Creates a new instance of this panel.
	 * A help, an ok and a cancel button are added to this panel.
	 * The passed listener to this constructor automatically registers
	 * itself with the predefined <i>Help, OK</i> and <i>Cancel</i>
	 * buttons.<br>
	 * <i><b>Note:</b> If the listener argument is <code>null</code>,
	 * then no registration is done.</i>
	 * @param okCancelHelpListener an interface which handles some
	 * predefined events which occur on a button fire
	 * @param layoutPosition position of the layout
	 */
	public TCOkCancelHelpPanel( TCOkCancelHelpListener okCancelHelpListener, int layoutPosition )
	{
		this( okCancelHelpListener, false, layoutPosition );
	}

	/**
	 * Creates a new instance of this panel.
	 * A help, an ok and a cancel button are added to this panel.
	 * The passed listener to this constructor automatically registers
	 * itself with the predefined <i>Help, OK</i> and <i>Cancel</i>
	 * buttons.<br>
	 * <i><b>Note:</b> If the listener argument is <code>null</code>,
	 * then no registration is done.</i>
	 * @param okCancelHelpListener an interface which handles some
	 * predefined events which occur on a button fire
	 * @param hideCancel determines whether the cancel button is displayed
	 * or not
	 * @param layoutPosition position of the layout
	 */
	public TCOkCancelHelpPanel( TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, int layoutPosition )
	{
		this(okCancelHelpListener, hideCancel, false, layoutPosition ) ;
		}
		
	/**
	 * Construction
	 * @param okCancelHelpListener
	 * @param hideCancel
	 * @param showApply          true shows Apply button
	 * @param layoutPosition     the FlowLayout alignment of the buttons
	 */
	public TCOkCancelHelpPanel( TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, boolean showApply, int layoutPosition )
	{
		this( layoutPosition );

		// A null listener registers no handler, but hideCancel and showApply are still applied.
		if( okCancelHelpListener == null )
		{
			if( hideCancel ) _plButtons.remove( _btCancel );
			if( !showApply ) _plButtons.remove( _btApply );
			return;
		}

		// Handler names are passed as strings and must match the listener's method names. A
		// mismatch surfaces as NoSuchMethodException.
		try
		{
			_btHelp.addActionListener( new TCActionEventDispatcher( okCancelHelpListener, "actionOnHelp", true ) );
			_btOk.addActionListener( new TCActionEventDispatcher( okCancelHelpListener, "actionOnOk", true ) );

			if( hideCancel ) _plButtons.remove( _btCancel );
			else _btCancel.addActionListener( new TCActionEventDispatcher( okCancelHelpListener, "actionOnCancel",
				true ) );
			
			// Apply is shown only on request and still starts disabled, because createButtons
			// disables it; callers enable it with setApplyEnabled.
			if( showApply )_btApply.addActionListener( new TCActionEventDispatcher( okCancelHelpListener, "actionOnApply",
				true ) );
			else _plButtons.remove( _btApply );
			
		} catch ( NoSuchMethodException nsme )
			{
				// After a NoSuchMethodException the remaining registrations and removals are
				// skipped, and the error is only traced at level 5.
				TCApp.getApp().getTracer().traceString( 5, nsme.toString() );
			}
	}

	/**
	 * Sets the default button of the <code>JRootPane</code> to the
	 * ok button.<br>
	 * <i><b>Note:</b> If the rootpane argument is <code>null</code>,
	 * then nothing happens.</i>
	 * @param rootPane the root pane in which this panel is embedded
	 */
	public void setOkDefaultButton( JRootPane rootPane )
	{
		if( rootPane == null ) return;

		// Pressing Enter in that root pane then activates OK.
		rootPane.setDefaultButton( _btOk );
	}

	/**
	 * Enables/disables the ok button.
	 * @param isEnabled if <code>true</code> then enable the ok
	 * button, otherwise it's disabled
	 */
	public void setOkEnabled( boolean isEnabled )
	{
		_btOk.setEnabled( isEnabled );
	}

	/**
	 * Sets the visibility of the ok button.
	 * @param isVisible if <code>true</code> then make the ok
	 * button visible, otherwise it's invisible
	 */
	public void setOkVisible( boolean isVisible )
	{
		// GridLayout still reserves a cell for an invisible button, so hiding OK leaves a gap.
		// Removing cancel or apply does not leave one.
		_btOk.setVisible( isVisible );
	}

	/**
	 * Does the button click on the OK button.
	 */
	public void doOkClick()
	{
		// doClick fires the same action listeners as a user click, so a registered actionOnOk
		// runs.
		_btOk.doClick();
	}

	/**
	 * Sets the label of the OK button to the speicified value.
	 * @param label the label for the OK button
	 */
	public void setOkLabel( String label)
	{
		_btOk.setText( label );
	}

	/**
	 * Sets the label of the Appky button to the speicified value.
	 * @param label the label for the Appky button
	 */
	public void setApplyLabel( String label)
	{
		_btApply.setText( label );
	}
	
	/**
	 * Returns wether the Apply button is enabled
	 * @return    true if enabled
	 */
	public boolean isApplyEnabled()
	{
		return( _btApply.isEnabled() );
	}

	/**
	 * Enables or disables the apply button.
	 * @param enabled   Set to true to enable, false to disable
	 */
	public void setApplyEnabled( boolean enabled )
	{
		_btApply.setEnabled( enabled );
	}

	/**
	 * Sets the mnemonic for the Apply button
	 * @param applyMnemonic   The cahracter for the mnemonic
	 */
	public void setApplyMnemonic( char applyMnemonic)
	{
		_btApply.setMnemonic( applyMnemonic);
	}

	/**
	 * requests to get the focus on the ok button.
	 */
	public void getOkButtonFocus()
	{
		_btOk.requestFocus();
	}

	/**
	 * returns the OK button
	 */
	public JButton getOkButton()
	{
		return _btOk;
	}

	/**
	 * returns the Cancel button
	 */
	public JButton getCancelButton()
	{
		// The button is returned even when hideCancel removed it from the panel.
		return _btCancel;
	}

	/**
	 * returns the Apply button
	 */
	public JButton getApplyButton()
	{
		return _btApply;
	}

	// Creates this panels four buttons
	private void createButtons()
	{
		// retrieve the localized label of all buttons
		String helpString = _rm.getString( "TCOkCancelHelpPanel.Help.Button" );
		String okString = _rm.getString( "TCOkCancelHelpPanel.OK.Button" );
		String cancelString = _rm.getString( "TCOkCancelHelpPanel.Cancel.Button" );
		String applyString = _rm.getString( "TCOkCancelHelpPanel.Apply.Button" );

		// retrieve the localized mnemonic character
		char helpMnemonic = StringUtils.getCharAfterMetaChar( helpString, '&' );
		char okMnemonic = StringUtils.getCharAfterMetaChar( okString, '&' );
		char cancelMnemonic = StringUtils.getCharAfterMetaChar( cancelString, '&' );
		char applyMnemonic = StringUtils.getCharAfterMetaChar( applyString, '&' );

		// remove the meta character from the label
		_btHelp = new JButton( StringUtils.remove( helpString, '&' ) );
		_btOk = new JButton( StringUtils.remove( okString, '&' ) );
		_btCancel = new JButton( StringUtils.remove( cancelString, '&' ) );
		_btApply = new JButton( StringUtils.remove( applyString, '&' ) );

		// Apply starts disabled whatever showApply is.
		_btApply.setEnabled(false) ;
		
		// set the mnemonic character for all buttons
		_btHelp.setMnemonic( helpMnemonic );
		_btOk.setMnemonic( okMnemonic );
		_btCancel.setMnemonic( cancelMnemonic );
		_btApply.setMnemonic( applyMnemonic );
	}
	
	/**
	 * This is initialized with the other fields before any constructor body runs, so the private
	 * constructor can already add buttons to it.
	 */
	private JPanel _plButtons = new JPanel();
}
