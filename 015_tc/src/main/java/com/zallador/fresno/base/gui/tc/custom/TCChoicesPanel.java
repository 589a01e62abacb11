package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/** This provides a panel with several checkboxes. User can select none or one or more of the choices.
 * An optional title can be set for the panel. A description label is provided for each choice.
 * Additionally each choice can be assigned an ID.
 *
 * In addition the panel provides the capability for selecting ALL the choices or NONE of the choices.
 */
public class TCChoicesPanel extends JPanel implements ActionListener
{

	// Action constants
	private static final String SELECT_NONE_COMMAND = "NONE";
	/**
	 * These are the action commands set on the All and None buttons and tested in actionPerformed.
	 */
	private static final String SELECT_ALL_COMMAND = "ALL";
	/**
	 * The length of _choiceIDs bounds every loop over _ckChoices. ID i belongs to checkbox i.
	 */
	private int[] _choiceIDs = null;
	private JCheckBox[] _ckChoices = null;


	/**
	 * choiceLabels, choiceIDs and choiceSelections (when not null) are read with the same index,
	 * so they need matching lengths. choiceLabels must not be empty.
	 */
	public TCChoicesPanel( String[] choiceLabels, int[] choiceIDs, boolean[] choiceSelections, String title, int columns, boolean allNoneButtons )
	{
		//--- Store the choice IDs
		_choiceIDs = choiceIDs;

		//--- Build the panel
		Border border = null;
		// A titled border gets a fixed top inset of 20 instead of 5. The sides are 15 and the
		// bottom is 5 in both cases.
		if( title != null )
		{
			border = new TitledBorder( title )
			{
				public Insets getBorderInsets( Component c )
				{
	    			return new Insets( 20, 15, 5, 15 );
	  			}
			};
		}
		else
			border = new EmptyBorder( new Insets( 5, 15, 5, 15 ) );

		setBorder( border );
		setLayout( new BorderLayout() );

		// Columns are clamped to 1 through the label count. An empty label array makes this 0, and
		// the row division below then throws ArithmeticException.
		int columnsToUse = columns < 1 ? 1 : columns;
		if( columnsToUse > choiceLabels.length )
			columnsToUse = choiceLabels.length;

		// Rows are rounded up, so 5 labels in 2 columns give 3 rows. GridLayout ignores the column
		// count when rows is nonzero: 4 labels with 3 columns give 2 rows and so a 2x2 grid.
		JPanel plChoices = new JPanel( new GridLayout( ( choiceLabels.length + columnsToUse - 1 ) / columnsToUse, columnsToUse ) );

		// Create the checkboxes for each choice
		_ckChoices = new JCheckBox[choiceLabels.length];
		for( int i = 0; i < _choiceIDs.length; i++ )
		{
			// Determine label mnemonic (indicated by the presence of ampersand in the label)
			char choiceMnemonic = StringUtils.getCharAfterMetaChar( choiceLabels[i], '&' );
			String choiceName = StringUtils.remove( choiceLabels[i], '&' );
			// A null choiceSelections leaves every box unchecked.
			boolean status = choiceSelections != null ? choiceSelections[i] : false;
			_ckChoices[i] = new JCheckBox( choiceName, status );
			_ckChoices[i].setMnemonic( choiceMnemonic );
			plChoices.add( _ckChoices[i] );
		}
		add( plChoices, BorderLayout.NORTH );

		if( allNoneButtons )
		{
			// Create "All" and "None" buttons
			JPanel plButtons = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
			ResourceManager rm = TCApp.getResourceManager();

			JButton btSelectAll = new JButton( rm.getString( "TCChoicesPanel.SelectAll.Button" ) );
			plButtons.add( btSelectAll );
			btSelectAll.setActionCommand( SELECT_ALL_COMMAND );
			btSelectAll.addActionListener( this );

			JButton btSelectNone = new JButton( rm.getString( "TCChoicesPanel.ClearAll.Button" ) );
			plButtons.add( btSelectNone );
			btSelectNone.setActionCommand( SELECT_NONE_COMMAND );
			btSelectNone.addActionListener( this );

			add( plButtons, BorderLayout.SOUTH );
		}
	}


	/** Responds to "All" and "None" button presses. */
	public void actionPerformed( ActionEvent e )
	{
		String actionCommand = e.getActionCommand();
		boolean state = false;

		// Any command other than ALL clears every box.
		if( actionCommand.equals( SELECT_ALL_COMMAND ) )
			state = true;
		else if( actionCommand.equals( SELECT_NONE_COMMAND ) )
			state = false;

		for( int i = 0; i < _choiceIDs.length; i++ )
			_ckChoices[i].setSelected( state );
	}


	/** Indicates if a particular choice is selected or not. */
	public boolean isChoiceSelected( int index )
	{
		// index is a checkbox position, not a choice ID.
		return _ckChoices[index].isSelected();
	}



	/** Returns the selected choices. */
	public int[] getSelectedChoices()
	{
		// Returns the IDs of checked boxes in checkbox order, including any duplicate IDs. It
		// returns an empty array when nothing is checked.
		Vector selectedChoices = new Vector();

		// Determine which choices are selected
		for( int i = 0; i < _choiceIDs.length; i++ )
			if( _ckChoices[i].isSelected() )
				selectedChoices.addElement( new Integer( _choiceIDs[i] ) );

		// Create integer array to pass back to caller
		int selectedChoiceCount = selectedChoices.size();
		int[] selectedChoiceIDs = new int[selectedChoiceCount];

		for( int i = 0; i < selectedChoiceCount; i++ )
			selectedChoiceIDs[i] = ( ( ( Integer ) selectedChoices.elementAt( i ) ).intValue() );

		return selectedChoiceIDs;
	}


	/** Used for testing. */
	public static void main( String argv[] )
	{
		final JDialog dlgChoicesTester = new JDialog( ( Frame )null, "Choices Tester" );

		dlgChoicesTester.addWindowListener( new WindowAdapter()
		{
			public void windowClosed( WindowEvent e )
			{
				dlgChoicesTester.dispose();
				System.exit( 0 );
			}
		}
		 );
		// With DISPOSE_ON_CLOSE, closing the dialog fires windowClosed, which ends the JVM.
		dlgChoicesTester.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

		dlgChoicesTester.getContentPane().setLayout( new BorderLayout() );
		String labels[]		= {	"Choice &A", "Choice &B", "Choice &C", "Choice &D", "Choice &E" };
		int IDs[]			= {	1, 2, 3, 4, 5 };
		boolean selections[]	= {	true, false, true, false, true };
		final TCChoicesPanel plChoices = new TCChoicesPanel( labels, IDs, selections, "Title", 2, true );

		JButton btOK = new JButton( "Show Selected Choices" );

		btOK.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				int selectedChoices[] = plChoices.getSelectedChoices();
				String message = "";

				for( int i = 0; i < selectedChoices.length; i++ )
					message = message + selectedChoices[i] + " ";

				JOptionPane.showMessageDialog( dlgChoicesTester, message, "Selected Choices", JOptionPane.INFORMATION_MESSAGE );
			}
		}
		 );

		dlgChoicesTester.getContentPane().add( plChoices, BorderLayout.NORTH );
		dlgChoicesTester.getContentPane().add( btOK, BorderLayout.SOUTH );
		dlgChoicesTester.pack();
		dlgChoicesTester.show();
	}

}
