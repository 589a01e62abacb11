package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.model.util.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog showing an image beside the product text, closed with the OK button.
 */
public class AboutDlg extends JDialog implements ActionListener
{

    private JButton m_btnOk;

	private JFrame m_Frame;
	
	protected MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	
	// Constructor
	public AboutDlg(JFrame parentFrame){
		this(parentFrame, null);
	}
	
	public AboutDlg(JFrame parentFrame, JApplet aboutApplet)
	{
		// Call the base class constructor
		super(parentFrame, "AboutDialog", true);
		
		// Save a reference to the parent frame
		m_Frame = parentFrame;

		// Get the content pane
		Container contentPane = getContentPane();

		// Create a panel for our dialog content
		JPanel panel = new JPanel();

		// Use border layout so that button bar is underneath panel
		panel.setLayout(new BorderLayout(20, 20));

		// Create the OK button
		m_btnOk = new JButton(msgCat.getMsg("button.ok.text")); 

		// Set action handler for the OK button
		m_btnOk.addActionListener(this);

		// Create the button bar panel
		JPanel pnlButtonBar = new JPanel();
		// 2 rows by 5 columns gives 10 cells: two spacers, the OK button, then seven spacers, so
		// OK sits in the third cell of the first row.
		pnlButtonBar.setLayout(new GridLayout(2,5,0,0));

		// Add space before OK button
		pnlButtonBar.add(new JLabel(" "));
		
		// Add space before OK button
		pnlButtonBar.add(new JLabel(" "));

		// Add the OK button to the button bar
		pnlButtonBar.add(m_btnOk);
		
		// Add extra space to the right of ok
		for ( int i = 0; i < 7; i++ )
		{
			pnlButtonBar.add(new JLabel(" "));
		}

		// The applet may be null when the dialog is built from a frame alone.
		Resources res = new Resources( this, aboutApplet );
		Image image = res.getImage( UIConfigMgr.getAboutBoxImageName() );
		ImageIcon icon = new ImageIcon(image);
		
		JPanel imagePanel = new JPanel();
		imagePanel.setLayout(new BorderLayout());
		JButton imageLabel = new JButton(icon);
		// Clicks on the image reach actionPerformed, which ignores every source but the OK button.
		imageLabel.addActionListener( this );
        imageLabel.setBorderPainted( false );
        imageLabel.setFocusPainted( false );
		imageLabel.setBorder( new EmptyBorder( 20, 20, 20, 20 ) );
		imagePanel.add(imageLabel, BorderLayout.CENTER);
		
		JPanel plainPanel = new JPanel();
		plainPanel.setLayout(new BorderLayout());
		JTextArea textPanel = new JTextArea();
        textPanel.setEditable( false );
        textPanel.setLineWrap( true );
        textPanel.setOpaque(false);
        String aboutText = null;
        // Any failure reading the configured text is logged, and the localized version text is
        // shown instead.
        try {
        	aboutText = UIConfigMgr.getAboutBoxText();
        } catch (Exception e) {
        	Log.println(1, "AboutDlg.<constructor>" + e);
        }
        if (aboutText != null) {
        	textPanel.setText( aboutText );
        } else {
	        // Version and build fill placeholders {0} and {1} of the message pattern.
	        Object[] params = {Env.vVersion, Env.vBuild};
	        textPanel.setText( MessageFormat.format(msgCat.getMsg("dialog.aboutIbpm.text"), params) );
        }
		
		// One row of two equal cells: image on the left, text on the right.
		JPanel imageTextPanel = new JPanel(new GridLayout(1,2,10,10));
		imageTextPanel.add(imagePanel);
		imageTextPanel.add(textPanel);

		// Add the image/text pane and the button bar to the panel
		panel.add(imageTextPanel, BorderLayout.CENTER);
		panel.add(pnlButtonBar, BorderLayout.SOUTH );

		// Set the dimension of the panel explicitly
		// so that the size of the dialog and its contents
		// are computed correctly

		Insets insets = panel.getInsets(); // Alternatively, insets could be useful here for computing where to position a button.
		Dimension dlgSize = new Dimension();
		// Fixed size plus insets: with zero insets the dialog is exactly 780 by 260.
		dlgSize.width = insets.left + insets.right + 780;
		dlgSize.height = insets.top + insets.bottom + 260;
		panel.setPreferredSize(dlgSize);
		panel.setSize(dlgSize);
		setSize(dlgSize);
			
		// Add the panel to center of content pane
		contentPane.add(panel, BorderLayout.CENTER);
		
		// Make OK button the default
		this.getRootPane().setDefaultButton(m_btnOk);

		// Set the title for the dialog
		setTitle(msgCat.getMsg("dialog.aboutIbpm.title"));
		
		// Prevent actual resizing
		setResizable(false);
	}

	// Called by the Swing runtime when the OK button or the image is pressed
	public void actionPerformed( ActionEvent e )
	{
		// Only the OK button closes the dialog.
		if (e.getSource() == m_btnOk) 
		{
			dispose();
		}
	}

}
