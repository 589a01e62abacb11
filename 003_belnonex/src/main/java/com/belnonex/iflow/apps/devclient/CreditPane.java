package com.belnonex.iflow.apps.devclient;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * CreditPane
 * Dialog that show the credit.
 */
public class CreditPane extends JDialog implements ActionListener
{

    private JButton m_btnOk;

	public CreditPane(JFrame parentFrame)
	{
		// Call the base class constructor
		super(parentFrame, "CreditPane", true);

		// Each array becomes one heading block below, shown in this order: development, quality
		// assurance, management, support.
		String[] developers = {"Alex Brandt", "Casey Dorn", "Dana Ellis",
				"Evan Frost", "Fiona Grant", "Glen Hardy", 
				"Holly Irwin", "Ian Jarvis", "Jules Kemp",
				"Kyle Lowe", "Lena Marsh", "Milo North", 
				"Nora Oakes", "Owen Price", "Paige Quinn", 
				"Reid Stone", "Sara Tate" };

		String[] quality = {"Tina Vale", "Uma West", "Vera York", "Wade Zane"};
		String[] management = {"Xena Abbott", "Yuri Blake"};
		String[] support = {"Zoe Carver", "Adam Drake", "Beth Egan", "Cole Fisher"};

		Container contentPane = getContentPane();

		JPanel panel = new JPanel();
		// Use border layout so that button bar is underneath panel
		panel.setLayout(new BorderLayout());

		m_btnOk = new JButton("Ok");

		// Set action handler for the OK button
		m_btnOk.addActionListener(this);

		// Create the button bar panel
		JPanel pnlButtonBar = new JPanel();

		// 2 rows by 3 columns gives 6 cells: one spacer, the OK button, four spacers, so OK sits
		// in the middle of the first row.
		pnlButtonBar.setLayout(new GridLayout(2,3,0,0));

		// Add space before OK button
		pnlButtonBar.add(new JLabel(" "));

		// Add the OK button to the button bar
		pnlButtonBar.add(m_btnOk);

		// Add extra space to the right of ok
		for ( int i = 0; i < 4; i++ )
		{
			pnlButtonBar.add( new JLabel( " " ) );
		}

		// Add the button bar to the bottom
		panel.add(pnlButtonBar, BorderLayout.SOUTH);

		// Set up area for credit list
		JTextArea textArea = new JTextArea();
        textArea.setEditable( false );
        textArea.setLineWrap( true );
        // Matching the dialog background makes the read-only area look like plain text rather than
        // an input field.
        textArea.setBackground( getBackground() );
		String developerString = "DEVELOPMENT:\n";
		for ( int i = 0; i < developers.length; ++i )
		{
			// Each name is indented three spaces on its own line; every heading after the first
			// starts with a newline, leaving a blank line between sections.
			developerString = developerString.concat("   ").concat(developers[i]).concat( "\n" );
		}
		developerString = developerString.concat( "\nQUALITY ASSURANCE:\n" );
		for ( int i = 0; i < quality.length; ++i )
		{
			developerString = developerString.concat("   ").concat(quality[i]).concat( "\n" );
		}
		developerString = developerString.concat( "\nPRODUCT MANAGEMENT:\n" );
		for ( int i = 0; i < management.length; ++i )
		{
			developerString = developerString.concat("   ").concat(management[i]).concat( "\n" );
		}
		developerString = developerString.concat( "\nSUPPORT:\n" );
		for ( int i = 0; i < support.length; ++i ) 
		{
			developerString = developerString.concat( "   " ).concat( support[i] ).concat( "\n" );
		}
		textArea.setText( developerString );
		// Lines wrap, so no horizontal bar is needed; a vertical bar appears once the list is
		// taller than the area.
		JScrollPane creditListPane = new JScrollPane( textArea,
	            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.add(creditListPane, BorderLayout.CENTER);
		// The 20 pixel bottom border keeps the list clear of the button bar.
		textPanel.setBorder(new EmptyBorder( 5, 5, 20, 5 ));
		
		// Add the list panel to the center
		panel.add(textPanel, BorderLayout.CENTER);


		// Set the dimension of the panel explicitly
		// so that the size of the dialog and its contents
		// are computed correctly
		Insets insets = panel.getInsets(); 
		Dimension dlgSize = new Dimension();
		// Fixed size plus insets: with zero insets the dialog is exactly 240 by 275.
		dlgSize.width = insets.left + insets.right + 240;
		dlgSize.height = insets.top + insets.bottom + 275;
		panel.setPreferredSize(dlgSize);
		panel.setSize(dlgSize);
		setSize(dlgSize);

		// Add the panel to center of content pane
		contentPane.add(panel); 
		
		
		
		// Make OK button the default
		this.getRootPane().setDefaultButton(m_btnOk);

		// Set the title for the dialog
		setTitle("i-Flow Team");
		
		// Prevent actual resizing
		setResizable( false );
	}

	/**
	 * Called by the Swing runtime when the OK button is pressed
	 */
	public void actionPerformed(ActionEvent e) {
		// Only the OK button closes the dialog.
		if ( e.getSource() == m_btnOk ) 
		{
			dispose();
		}
	}
}
