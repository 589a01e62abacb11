package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.event.TCActionEventDispatcher;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is a panel which is composed of the following elements:
 * <ol>
 * <li>In the center is a text field which displays the currently
 *     selected object from the object choosing modal dialog
 * <li>A "Choose New ..." button which displays a modal
 *     dialog that allows the user to select a new object
 *     (chosen object will be put in the pre-selection text field)
 * <li>A "Properties ..." button which simply displays the
 *     properties on the currently selected object
 * </ol>
 * This panel should be embedded in any container panel with a
 * title or a label on it. Applications who embed this panel
 * in a button group may choose to add just a true radio box for
 * each instance of this type of panel contained therein.
 *
 * <html>
 * <br>
 * Example:<br>
 *<pre>
 *  protected TCPreChooserPanel _pdDependency;  // view
 *  TCPreChooserListener choosePropertiesListener = new TCPreChooserListener()
 *  {
 *		// An action for the choose button
 *		public void actionOnChooseAddNew() {}
 *		// An action for the properties button
 *		public void actionOnProperties() {}
 *	};
 *
 *  _pdDependency = new TCPreChooserPanel("Mine:", 'M',
 *                                          choosePropertiesListener);
 * </pre>
 * </html>
 *
 */
public class TCPreChooserPanel extends JPanel
{
	/**
	 * Builds a panel with no label, mnemonic 0 and no listener.
	 */
	private TCPreChooserPanel()
	{
		initPanel( null, 0 );
	}

	/**
	 * This constructor is the way to create a TCPreChooserPanel.
	 *
	 * @param label The text to place above the text field of this
	 * component or a null if no label is required.
	 * @param m The mnemonic that will select the text field
	 * within this widget.
	 *
	 * @param preChooserListener The listener for when the
	 * Choose New button or the Properties button is pressed.
	 * The properties listener allows the TCPreChooserPanel to know
	 * which callback is associated with each of its buttons. The
	 * method that is called back upon button press is determined
	 * from the TCPreChooserListener interface.
	 */
	public TCPreChooserPanel( String label, int m, TCPreChooserListener preChooserListener )
	{
		initPanel( label, m );

		// With a null listener the buttons are shown but fire nothing.
		if( preChooserListener == null ) return;

		try
		{
			addPreChooserListener( preChooserListener );
		} catch( NoSuchMethodException nsme )
		{
			TCApp.getApp().getTracer().traceString( 5, nsme.toString() );
		}
	}


	/**
	 * This constructor is the way to create a TCPreChooserPanel.
	 *
	 * @param label The text to place above the text field of this
	 * component or a null if no label is required.
	 *
	 * @param m The mnemonic that will select the text field
	 * within this widget.
	 *
	 * @param isBtChoose The boolean to tell is the Choose button visible.
	 *
	 * @param choosePropertiesListener The listener for when the
	 * Choose button or the Properties button is pressed.
	 * The properties listener allows the TCPreChooserPanel to know
	 * which callback is associated with each of its buttons. The
	 * method that is called back upon button press is determined
	 * from the TCPreChooserListener interface.
	 */
	public TCPreChooserPanel( String label, int m, boolean isBtChoose, TCPreChooserListener choosePropertiesListener )
	{
		this( label, m, choosePropertiesListener );

		// GridBagLayout skips invisible components, so hiding the choose button leaves the
		// properties button at the right edge.
		_btChoose.setVisible( isBtChoose );
	}


	/**
	 * Lays out an optional label in row 0, the text field in row 1 and the properties and choose
	 * buttons in row 2. The label and text field span both button columns.
	 */
	private void initPanel( String label, int m )
	{
		setLayout( new GridBagLayout() );
		Insets i = new Insets( 5, 5, 5, 5 );

		if( label != null )
		{
			JLabel lbLabel = new JLabel();
			lbLabel.setText( label );
			// setLabelFor makes the mnemonic move focus to the text field. The field already
			// exists, because field initializers run before the constructor body.
			lbLabel.setDisplayedMnemonic( m );
			lbLabel.setLabelFor( _tfTextField );

			add( lbLabel, new TCGridBagConstraints( 0, 0, 2, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, i, 0, 0 ) );
		}

		// Rows below the label use a zero top inset so the text field sits directly under the
		// label.
		i.top = 0;
		add( _tfTextField, new TCGridBagConstraints( 0, 1, 2, 1, 0, 0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, i, 0, 0 ) );

		// Configure the properties and the choose button
		int x = 0;
		// Add the properties button to the bottom of the text field
		String propertiesLabel = _rm.getString( "TCPreChooserPanel.Properties.Button" );
		char propertiesMnemonic = StringUtils.getCharAfterMetaChar( propertiesLabel, '&' );
		// The button text comes from the same resource key in the field initializer. Both places
		// must use the same key, or the mnemonic may not match the shown text.
		_btProperties.setMnemonic( propertiesMnemonic );
		// Weight 1.0 gives this cell all extra width, and EAST pushes the button against the
		// choose button, so both buttons end up right-aligned.
		add( _btProperties,
			new TCGridBagConstraints( x, 2, 1, 1, 1.0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, i, 0, 0 ) );

		x++;

		// Add the choose button to the bottom of the text field
		String chooseLabel = _rm.getString( "TCPreChooserPanel.Choose.Button" );
		char chooseMnemonic = StringUtils.getCharAfterMetaChar( chooseLabel, '&' );
		_btChoose.setMnemonic( chooseMnemonic );
		add( _btChoose,
			new TCGridBagConstraints( x, 2, 1, 1, 0.0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, i, 0, 0 ) );
	}

	/**
	 * Set a new label on the Properties button.
	 *
	 * @param label new label for the Properties button.
	 */
	public void setPropertiesButtonLabel( String label )
	{
		// As with the initial labels, '&' marks the mnemonic and is stripped from the displayed
		// text.
		char mnemonic = StringUtils.getCharAfterMetaChar( label, '&' );
		_btProperties.setText( StringUtils.remove( label, '&' ) );
		_btProperties.setMnemonic( mnemonic );
	}

	/**
	 * Set a new label on the Choose button.
	 *
	 * @param label new label for the Choose button.
	 */
	public void setChooseButtonLabel( String label )
	{
		char mnemonic = StringUtils.getCharAfterMetaChar( label, '&' );
		_btChoose.setText( StringUtils.remove( label, '&' ) );
		_btChoose.setMnemonic( mnemonic );
	}

	/**
	 * Adds a chooseProperties listener.
	 *
	 * @param preChooserListener the new listener.
	 */
	public void addPreChooserListener( TCPreChooserListener preChooserListener ) throws NoSuchMethodException
	{
		// Each call adds another dispatcher, so registering the same listener twice runs its
		// handlers twice per click. A null listener is ignored.
		if( preChooserListener != null )
		{
			// Dispatch resolves the handler by name, so these constants must match the interface
			// method names.
			_btChoose.addActionListener( new TCActionEventDispatcher( preChooserListener, TCPreChooserListener.CHOOSE_ADD_NEW_METHOD ) );
			_btProperties.addActionListener( new TCActionEventDispatcher( preChooserListener, TCPreChooserListener.PROPERTIES_METHOD ) );
		}
	}

	/**
	 * Returns the embedded text field.
	 *
	 * @return a text field
	 */
	public JTextField getTextField()
	{
		return _tfTextField;
	}

	/**
	 * Enables choose button.
	 *
	 * @param isEnabled if <code>true</code> then enable the choose
	 * button, otherwise it's disabled
	 */
	public void setChooseButtonEnabled( boolean isEnabled )
	{
		_btChoose.setEnabled( isEnabled );
	}

	/**
	 * Sets the visibility of the choose button.
	 * @param isVisible if true, then makes the choose button
	 * visible, otherwise it's invisible
	 */
	public void setChooseButtonVisible( boolean isVisible )
	{
		_btChoose.setVisible( isVisible );
	}


	/**
	 * Enables the Properties button.
	 *
	 * @param isEnabled if <code>true</code> it enables the Properties
	 * button, otherwise it's disabled.
	 */
	public void setPropertiesButtonEnabled( boolean isEnabled )
	{
		_btProperties.setEnabled( isEnabled );
	}

	/**
	 * This must stay declared above the buttons. Initializers run in textual order, and the
	 * buttons read their labels through _rm.
	 */
	private ResourceManager _rm = TCApp.getResourceManager();

	// Button to popup a properties panel
	protected JButton _btProperties = new JButton( StringUtils.remove( _rm.getString( "TCPreChooserPanel.Properties.Button" ), '&' ) );
	// Button to popup a properties choose  panel
	protected JButton _btChoose = new JButton( StringUtils.remove( _rm.getString( "TCPreChooserPanel.Choose.Button" ), '&' ) );
	// Text Field to hold the name of the component
	protected JTextField _tfTextField = new JTextField();
}
