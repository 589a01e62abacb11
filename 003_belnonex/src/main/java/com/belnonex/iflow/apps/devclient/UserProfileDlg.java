package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Presents and manages the User Profile dialog.
 * This dialog lets users configure their notification settings
 * (e-mail and SMS) and their default DMS directory.
 */
public class UserProfileDlg extends JDialog implements ActionListener, ItemListener
{
	// Define the constants for the tab indexes.
	public static final int NOTIFICATION_TAB 	=	0;
	/**
	 * Tab indexes are passed as tabIndex to the five-argument constructor, which selects that tab
	 * once the tabbed pane is built; NOTIFICATION_TAB is the default from the four-argument
	 * constructor.
	 */
	public static final int DOCMGMT_TAB    		= 	1;
	public static final int COLOR_TAB         	=	2;

	// The index of the selected tab.
	private int m_nTab;
	/**
	 * True when the stored notification value names "email"; initPanelData derives it and
	 * buildPrefPanel1 copies it into the e-mail checkbox.
	 */
	private boolean m_bNotify;
	/**
	 * Same as m_bNotify but for "sms", copied into the SMS checkbox.
	 */
	private boolean m_sNotify;
	/**
	 * Starts as "" so the directory field shows nothing when the profile has no "dmsdir"
	 * attribute; initPanelData may set it to null if that attribute exists with no values.
	 */
	private String m_strDir = "";
	private String m_strAddr;
	private Color  m_curClr;
	private JButton m_btnOk;
	private JPanel m_pnlColor;
	private JButton m_btnColor;
	private JLabel m_lblAddress;
	private JComboBox m_cbItems;
	private JButton m_btnCancel;
	private JButton m_btnHelp;
	private JTextField m_txtDir;
	private JButton m_btnBrowse;
	private JCheckBox m_cbNotify;
	private JCheckBox m_smsNotify;
	private JTextField m_txtAddress;
	private JTextField smsAddress;
	private JLabel smsPinLabel;
	private JTextField smsPinAddress;
	private JLabel smsLabel;
	private DirectoryServices m_ds;
	private String m_user;
	/**
	 * The e-mail and SMS parts of the "iflownotification" attribute are held separately and joined
	 * with a comma in saveChanges; they start empty so the equals("") tests there work when the
	 * profile has no such attribute.
	 */
	private String m_notification="";
	private String sms_notification="";
	/**
	 * The full property list read from directory services; saveChanges may replace it with a
	 * larger array, fills in values by attribute name and writes the whole array back.
	 */
	private ProfileProp[] m_props;
    /**
     * Both initPanelData and saveChanges match properties by these positions: 0 uid, 1
     * iflownotification, 2 email, 3 sms, 4 pin, 5 dmsdir. saveChanges also uses the array length
     * of 6 as the size below which it adds sms and pin slots, so reordering or resizing changes
     * both methods.
     */
    private String[] userAttributes = { "uid", "iflownotification", "email", "sms", "pin", "dmsdir"};
	private DocRepository docRepos;
	private Frame frame;
	private String smsAddr;
	private String pinNumber;
	/**
	 * Set only when the loaded profile already has a "dmsdir" property; saveChanges appends a new
	 * "dmsdir" property only when this is false and a directory was entered.
	 */
	private boolean setDefautDir = false;
	/**
	 * The name given to the constructor, used as the key for both reading and updating the
	 * properties; m_user is instead overwritten from the "uid" value.
	 */
	private String _userId;
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	/** Initializes the data in the panels from the user's directory properties.
	 *@see #saveChanges()
	 */
	private void initPanelData() 
	{
		// Runs from the constructor before any panel is built, since the panel builders copy the
		// fields filled here into their controls.
		Log.println( 2, "UserProfileDlg.initPanelData" );

		// With no directory service every field keeps its declared or constructor value, so the
		// dialog opens with empty fields and unchecked boxes.
		if (m_ds == null) return;
		int x,len;

		//get DS props
		try	{
			// Fetch failures are reported but not rethrown, so construction goes on and the second
			// try block handles whatever m_props holds.
			m_props = m_ds.getUserAllPropList( _userId );
		} catch (Exception e) {
			Log.println( 0, "UserProfileDlg.initPanelData: "+e);
			WindowUtil.errDlg(19014,e);
		}

		//extract the needed props
		try	{
			for (x=0,len=m_props.length;x<len;x++) 
			{   
				if (m_props[x].getName().equals(userAttributes[0]) ) {
					if (m_props[x].getValues().length==0)
						m_user = null;
					else m_user = m_props[x].getValues()[0];
				} 

				else if (m_props[x].getName().equals(userAttributes[1]) ) {
					// A value is split on commas and copied whole into each field whose token it
					// contains. For example, a single value "email,sms" sets both m_notification
					// and sms_notification to "email,sms", and the flags below then turn both
					// true.
					String[] values = m_props[x].getValues();

					for (int i = 0; i < values.length; i++) {
						StringTokenizer tk = new StringTokenizer(values[i], ",");
						String item;
						while (tk.hasMoreTokens()) {
							item = tk.nextToken().trim();
							if (item.equals("sms")) 
								sms_notification = values[i];
							else if (item.equals("email"))
								m_notification = values[i];
						}
					}
				} 
				else if (m_props[x].getName().equals(userAttributes[2]) ) {
					// Email, sms, pin and dmsdir share one rule: a null or empty value array gives
					// null, otherwise the first value is used and any others are ignored.
					if (m_props[x].getValues() == null){
						m_strAddr = null;
					} else if (m_props[x].getValues().length==0) {
						m_strAddr = null;
					} else m_strAddr = m_props[x].getValues()[0];
				}
				else if (m_props[x].getName().equals(userAttributes[3]) ) {
					if (m_props[x].getValues() == null) {
						smsAddr = null;
					} else if (m_props[x].getValues().length==0) {
						smsAddr = null;
					} else smsAddr = m_props[x].getValues()[0];
				}
				else if (m_props[x].getName().equals(userAttributes[4]) ) {
					if (m_props[x].getValues() == null) {
						pinNumber = null;
					} else if (m_props[x].getValues().length==0) {
						pinNumber = null;
					} else pinNumber = m_props[x].getValues()[0];
				}
				else if (m_props[x].getName().equals(userAttributes[5]) ) {

					// Marked as soon as the attribute exists, even when it holds no value, so
					// saveChanges will not add a second "dmsdir" property.
					setDefautDir = true;
					if (m_props[x].getValues() == null) {
						m_strDir = null;
					} else if (m_props[x].getValues().length==0) {
						m_strDir = null;
					} else m_strDir=m_props[x].getValues()[0];
				}
			}

			// Each flag is true only when its stored string contains the matching word; the
			// strings start as "" and only get whole attribute values, so an absent attribute
			// leaves both flags false.
			if (m_notification == null) { 
				m_bNotify = false;
			} else if (m_notification.indexOf("email") != -1) {
				m_bNotify=true;
			} else m_bNotify=false;

			if (sms_notification == null) { 
				m_sNotify = false;
			} else if (sms_notification.indexOf("sms") != -1) {
				m_sNotify=true;
			} else m_sNotify=false;

		} catch (Exception e) {
			Log.println( 0, "UserProfileDlg.initPanelData: "+e);
			WindowUtil.errDlg(19015,e);
		}
	}

	private void saveChanges()
	{
		Log.println( 2, "UserProfileDlg.saveChanges" );
		boolean smsAttribute = false;

		// Reads the text fields at save time, so values typed or picked with Browse are kept only
		// when OK passes validation.
		m_strAddr = m_txtAddress.getText();
		smsAddr = smsAddress.getText();
		pinNumber = smsPinAddress.getText();
		// The literal text "null" is treated as empty, like a real null.
		if(m_strAddr == null || m_strAddr.equals("null"))
			m_strAddr = new String ("");
		if(smsAddr == null || smsAddr.equals("null"))
			smsAddr = new String ("");
		if(pinNumber == null || pinNumber.equals("null"))
			pinNumber = new String ("");

		// One-element arrays are built now because setValues takes arrays; later changes to
		// m_strAddr or smsAddr do not reach them.
		String[] emailAddress = {m_strAddr};
		String[] smsAddress = {smsAddr};
		m_strDir = m_txtDir.getText();
		// Writes back the uid value read in initPanelData, or the constructor name if the profile
		// had no "uid" property.
		String[] userID = { m_user };
		String[] theDir = {m_strDir};
		m_bNotify = m_cbNotify.isSelected();
		m_sNotify = m_smsNotify.isSelected();

		// An unchecked box clears its part of the notification value; a checked box with an empty
		// address leaves the part as it was loaded.
		if (m_bNotify){
			if (m_strAddr != null) {
				if(m_strAddr.length() > 0)
					m_notification = "email";
			}
		}
		else m_notification = "";
		if (m_sNotify){
			if (smsAddr != null) {
				if(smsAddr.length() > 0) {
					sms_notification = "sms";
					smsAttribute = true;
				}
			}
		}
		else {
			sms_notification = "";
			smsAttribute = false;
		}

		// If the User Profile does not have a SMS or a PIN attribute add it.
		try {
			ProfileProp[] aProp = null;
			// When SMS is being turned on and the profile holds fewer properties than the six
			// known attributes, the array is grown to at least six slots, with room for two more
			// entries, and "sms" and "pin" are appended.
			// For example, with 4 properties and no "sms", "sms" goes to slot 4 and "pin" to slot
			// 5. With 5 properties that include "sms", only "pin" is added at slot 5. Slots not
			// filled stay null.
			if (smsAttribute && m_props.length < userAttributes.length) {
				aProp = m_props;
				boolean aFound = false;
				boolean pFound = false;
				m_props = new ProfileProp[Math.max(userAttributes.length, aProp.length + 2)];
				int size = 0;
				for (int x = 0; x < aProp.length; x++) {
					size++;
					m_props[x] = aProp[x];
					if (m_props[x].getName().equals("sms")) aFound = true;					
					if (m_props[x].getName().equals("pin")) pFound = true;
				}
		
				if (aFound) {
					if (!pFound) {
						m_props[size] = WFObjectFactory.getProfileProp();
						m_props[size].setName("pin");
					}
				}				
				else {
					m_props[size] = WFObjectFactory.getProfileProp();
					m_props[size].setName("sms");					
					m_props[size+1] = WFObjectFactory.getProfileProp();	
					m_props[size+1].setName("pin");					
				}					
			}
		} catch (Exception e) {
			Log.println( 0, "UserProfileDlg.saveChanges: "+e);
			WindowUtil.errDlg(19015,e);
		}
		// When the profile had no "dmsdir" property and a directory is now entered, the array
		// grows by exactly one slot at the end for a new "dmsdir" property. For example, 5
		// properties become 6 with "dmsdir" at index 5. Its value is set in the loop below.
		try {
			ProfileProp[] aProp = null;
			if (!setDefautDir && !m_strDir.equals("")) {
				aProp = m_props;
				m_props = new ProfileProp[aProp.length + 1];
				int size = 0;
				for (int x = 0; x < aProp.length; x++) {
					m_props[x] = aProp[x];
					size++;
				}
				m_props[size] = WFObjectFactory.getProfileProp();
				m_props[size].setName(userAttributes[5]);
			}
		} catch (Exception e) {
			Log.println( 0, "UserProfileDlg.saveChanges: "+e);
			WindowUtil.errDlg(19015,e);
		}

		// Joins the two parts into one value, e-mail first. For example, "email" and "sms" give
		// "email,sms", only "sms" gives "sms", and neither gives "".
		String[] notification = {""};

		if (!sms_notification.equals("") && !m_notification.equals(""))
			notification[0] =  new String (m_notification+","+sms_notification);
		else if (!m_notification.equals(""))
			notification[0] = new String (m_notification);
		else if (!sms_notification.equals(""))
			notification[0] = new String (sms_notification);

		// Slots left empty by the sms/pin growth are null and are skipped. Every property whose
		// name is one of the six attributes gets its new value, and properties with other names
		// pass through unchanged.
		for (int xx=0, var = m_props.length; xx<var; xx++) {
			 if (m_props[xx] != null) {
				if( m_props[xx].getName().equals(userAttributes[0]) )
					m_props[xx].setValues(userID);
				else if( m_props[xx].getName().equals(userAttributes[1]) )
					m_props[xx].setValues(notification);
				else if( m_props[xx].getName().equals(userAttributes[2]) )
					m_props[xx].setValues(emailAddress);
				else if( m_props[xx].getName().equals(userAttributes[3]) )
					m_props[xx].setValues(smsAddress);
				else if( m_props[xx].getName().equals(userAttributes[4]) )
					m_props[xx].setValues(new String[] {pinNumber} );
				else if( m_props[xx].getName().equals(userAttributes[5]) )
					m_props[xx].setValues(theDir);
			}
		}

		try {	  	  	  
			// Sends the whole list, including unchanged and newly added properties, under the same
			// id used to read it. A failure is only reported, and the dialog still closes because
			// btnOkAction hides it after this returns.
			m_ds.updateUserPropList( _userId, m_props);
		} catch (Exception e) {
			Log.println( 0, "UserProfileDlg.saveChanges: "+e);
			WindowUtil.errDlg(19015,e);
		}
	}

	/** Helper function to fill up the combo boxes in the "Color of Components "section.
	 *@see JComboBox
	 */
	private void fillComboBox()
	{
		Log.println( 2, "UserProfileDlg.fillComboBox" );

		// The four labels come from message catalog keys, so their text depends on the locale
		// bundle.
		m_cbItems.addItem(msgCat.getMsg("cbbx.userprofile.appletforeground.item"));
		m_cbItems.addItem(msgCat.getMsg("cbbx.userprofile.appletbackground.item"));
		m_cbItems.addItem(msgCat.getMsg("cbbx.userprofile.choicethree.item"));
		m_cbItems.addItem(msgCat.getMsg("cbbx.userprofile.choicefour.item"));
	}

	/** Handles general OK operation on the user preference panels 
	 */
	private void btnOkAction(ActionEvent ae)
	{
		Log.println( 2, "UserProfileDlg.btnOkAction" );

		// Both boxes checked requires both addresses. The message 18611 gets the two trimmed texts
		// joined by ':' as its parameter, and focus goes to the SMS field last.
		if (m_cbNotify.isSelected() && m_smsNotify.isSelected()) {
			String email = m_txtAddress.getText().trim();
			String smsid = smsAddress.getText().trim();

			if (email == null || email.length() == 0 || smsid == null || smsid.length() == 0) {
				Log.println( 0, "UserProfileDlg.btnOkAction: "+email+":"+smsid);
				ModelException e = new ModelException( 18611);
				e.setParam(0,email+":"+smsid);                                     
				WindowUtil.errDlg(e);
				m_txtAddress.requestFocus();
				smsAddress.requestFocus();
				return;
			}
		}
		// Each check stops at the first empty required address, so saveChanges and hide run only
		// when every checked box has a non-blank address.
		if (m_cbNotify.isSelected()) {
			String email = m_txtAddress.getText().trim();
			if (email == null || email.length() == 0) {
				Log.println( 0, "UserProfileDlg.btnOkAction: "+email);
				ModelException e = new ModelException( 18611);
				e.setParam(0,email);                                     
				WindowUtil.errDlg(e);
				m_txtAddress.requestFocus();
				return;
			}
		}
		if (m_smsNotify.isSelected()) {
			String smsid = smsAddress.getText().trim();
			if (smsid == null || smsid.length() == 0) {
				Log.println( 0, "UserProfileDlg.btnOkAction: "+smsid);
				ModelException e = new ModelException( 18611);
				e.setParam(0,smsid);                                     
				WindowUtil.errDlg(e);
				smsAddress.requestFocus();
				return;
			}
		}
		saveChanges();
		hide();
	}


	/** Sets up the notification panel in the User Preferences dialog
	 *@see #initPanelData()
	 */
	private JPanel buildPrefPanel1()
	{
		Log.println( 2, "UserProfileDlg.buildPrefPanel1" );

		JPanel panel = new JPanel();
		// A null layout places every control at the fixed bounds below, offset from the panel
		// insets.
		panel.setLayout(null);

		m_cbNotify = new JCheckBox(msgCat.getMsg("E-mail Notification"));
		m_cbNotify.setBounds(panel.insets().left+20, panel.insets().top+50,250,25);
		// The item listener enables or disables the address fields on toggle. The action listener
		// also receives clicks, but actionPerformed matches only buttons.
		m_cbNotify.addItemListener(this);
		m_cbNotify.addActionListener(this);
		m_cbNotify.setToolTipText(msgCat.getMsg("Toggles e-mail notification"));

		m_lblAddress = new JLabel(msgCat.getMsg("E-mail address:"));
		m_lblAddress.setBounds(panel.insets().left+20, panel.insets().top+75,200,25);

		m_txtAddress = new JTextField();
		m_txtAddress.setBounds(panel.insets().left+20, panel.insets().top+95,350,25);

		m_smsNotify = new JCheckBox(msgCat.getMsg("SMS Notification"));
		m_smsNotify.setBounds(panel.insets().left+20, panel.insets().top+135,250,25);
		m_smsNotify.addItemListener(this);
		m_smsNotify.addActionListener(this);
		m_smsNotify.setToolTipText(msgCat.getMsg("Toggles sms notification"));

		smsLabel = new JLabel(msgCat.getMsg("SMS address:"));
		smsLabel.setBounds(panel.insets().left+20, panel.insets().top+160,200,25);

		smsAddress = new JTextField();
		smsAddress.setBounds(panel.insets().left+20, panel.insets().top+180,350,25);
		
		smsPinLabel = new JLabel(msgCat.getMsg("Pin:"));
		smsPinLabel.setBounds(panel.insets().left+385, panel.insets().top+160,50,25);

		smsPinAddress = new JTextField();
		smsPinAddress.setBounds(panel.insets().left+385, panel.insets().top+180,70,25);

		// Fields take their values from initPanelData; a null address leaves the text field empty.
		m_txtAddress.setText(m_strAddr);
		smsAddress.setText(smsAddr);
		smsPinAddress.setText(pinNumber);
		// setSelected fires an ItemEvent only when the state actually changes, so only a loaded
		// true reaches cbNotifyItemState or smsNotifyItemState here.
		m_cbNotify.setSelected(m_bNotify);
		m_smsNotify.setSelected(m_sNotify);

		panel.add(m_cbNotify);
		panel.add(m_lblAddress);
		panel.add(m_txtAddress);
		panel.add(m_smsNotify);
		panel.add(smsLabel);
		panel.add(smsAddress);
		panel.add(smsPinLabel);
		panel.add(smsPinAddress);
		return panel;
	}

	/** Sets up the DMS tab panel in the User Preferences dialog.
	 *@see #getPanel2()
	 */
	private JPanel buildPrefPanel2()
	{
		Log.println( 2, "UserProfileDlg.buildPrefPanel2" );

		// Only systems whose os.name starts with "W" get this fixed-position layout. All others
		// get the grid bag version, which sets the same m_txtDir and m_btnBrowse fields, so
		// saveChanges and btnBrowseAction work with either.
		if (!System.getProperty("os.name").startsWith("W"))
			return getPanel2();
		JPanel panel = new JPanel();
		panel.setLayout(null);

		JLabel lbl = new JLabel(msgCat.getMsg("DMS directory:"));
		lbl.setBounds(panel.insets().left+20, panel.insets().top+50,200,25);

		m_txtDir = new JTextField();
		m_txtDir.setBounds(panel.insets().left+20, panel.insets().top+80,300,25);

		m_btnBrowse = new JButton(msgCat.getMsg("Browse..."));
		m_btnBrowse.setBounds(panel.insets().left+325, panel.insets().top+80,120,25);
		m_btnBrowse.addActionListener(this);
		m_btnBrowse.setToolTipText(msgCat.getMsg("Select default DMS directory"));

		m_txtDir.setText(m_strDir);

		panel.add(lbl);
		panel.add(m_txtDir);
		panel.add(m_btnBrowse);

		return panel;
	}

	/** Sets up the color panel in the User Preferences dialog
	 *@see #fillComboBox()
	 */
	private JPanel buildPrefPanel3()
	{
		Log.println( 2, "UserProfileDlg.buildPrefPanel3" );

		JPanel panel = new JPanel();

		// One row with as many columns as components, so the left controls and the right color
		// swatch split the width evenly.
		panel.setLayout(new GridLayout(1,0) );

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(null);

		JLabel lblItem = new JLabel(msgCat.getMsg("Item:"));
		lblItem.setHorizontalAlignment(SwingConstants.LEFT);
		lblItem.setBounds(leftPanel.insets().left+24, leftPanel.insets().top+12,50,25);

		m_cbItems = new JComboBox();
		m_cbItems.setBounds(leftPanel.insets().left+24, leftPanel.insets().top+50,200,25);
		m_cbItems.setToolTipText(msgCat.getMsg("Select an item's color"));

		fillComboBox();

		m_btnColor = new JButton(msgCat.getMsg("Change Color..."));
		m_btnColor.setBounds(leftPanel.insets().left+24, leftPanel.insets().top+150,200,25);
		m_btnColor.setToolTipText(msgCat.getMsg("Brings up color chooser dialog"));
		m_btnColor.addActionListener(this);

		leftPanel.add(lblItem);
		leftPanel.add(m_cbItems);
		leftPanel.add(m_btnColor);

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(null);

		JLabel lblColor = new JLabel(msgCat.getMsg("Color:"));
		lblColor.setHorizontalAlignment(SwingConstants.LEFT);
		lblColor.setBounds(rightPanel.insets().left+24, rightPanel.insets().top+12,50,20);

		m_pnlColor = new JPanel();
		m_pnlColor.setSize(50, 50);
		// The swatch starts with m_curClr, which the constructor sets to white before any panel is
		// built.
		m_pnlColor.setBackground(m_curClr);
		m_pnlColor.setBounds(rightPanel.insets().left+24, rightPanel.insets().top+50,150,150);
		m_pnlColor.setToolTipText(msgCat.getMsg("Color of component"));

		rightPanel.add(lblColor);
		rightPanel.add(m_pnlColor);
		panel.add(leftPanel);
		panel.add(rightPanel);

		return panel;
	}

	/** Handles all item events from the UserProfileDlg components.
	 *@param ie 	ItemEvent object.
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		Log.println( 2, "UserProfileDlg.itemStateChanged" );

		Object obj = ie.getSource();

		// Both checks compare by identity against the two checkboxes; events from any other source
		// are ignored.
		if (obj == m_cbNotify)
			cbNotifyItemState(ie);
		if (obj == m_smsNotify)
			smsNotifyItemState(ie);

		return;
	}

	/** Handles the color selection operation.
	 *@param ae  	ActionEvent object.
	 */
	private void btnColorAction(ActionEvent ae)
	{
		Log.println( 2, "UserProfileDlg.btnColorAction" );

		Color color;

		// Starts the chooser at the current color. A null result means the chooser was cancelled,
		// and both the swatch and m_curClr are left unchanged.
		color = JColorChooser.showDialog( this, msgCat.getMsg("Colors"), m_curClr );
		if ( color == null )
			return;
		m_pnlColor.setBackground(color);
		m_curClr = color;
		m_pnlColor.repaint();
	}

	/** Builds the lower buttons panel in the dialog along with the buttons on it.
	 */
	private JPanel buildButtonPanel()
	{
		Log.println( 2, "UserProfileDlg.buildButtonPanel" );

		JPanel panel = new JPanel();
		// Right alignment puts OK, Cancel and Help in that order at the right edge of the dialog.
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		m_btnOk = new JButton(msgCat.getMsg("OK"));
		m_btnOk.addActionListener(this);
		panel.add(m_btnOk);

		m_btnCancel = new JButton(msgCat.getMsg("Cancel"));
		m_btnCancel.addActionListener(this);
		panel.add(m_btnCancel);

		m_btnHelp = new JButton(msgCat.getMsg("Help"));
		m_btnHelp.addActionListener(this);
		panel.add(m_btnHelp);
		return panel;
	}

	/** Intercepts ActionEvent to hide the dialog.
	 *@param evt 	an ActionEvent object.
	 *@see ActionEvent
	 */
	private void btnCancelAction(ActionEvent evt)
	{
		Log.println( 2, "UserProfileDlg.btnCancelAction" );

		// Hides without saving, so edits stay in the controls but not in the directory.
		hide();
	}

	/** Intercepts the ActionEvent from the Help button and 
	 * displays the matching Help page.
	 *@param evt	ActionEvent object.
	 *@see ActionEvent
	 */
	private void btnHelpAction(ActionEvent evt)
	{
		Log.println( 2, "UserProfileDlg.btnHelpAction" );

		// The help viewer is the applet registered under "Toolbar". If none is registered, the
		// click does nothing.
		AppGui gui = (AppGui)AppletList.getApplet("Toolbar");

		if ( gui == null )
			return;
		// The e-mail checkbox takes priority, so with both boxes checked the e-mail help page is
		// shown.
		if (m_cbNotify.isSelected())
		{	gui.showHelpSection("RequestEmail.html");
		}
		else if (m_smsNotify.isSelected())
		{	gui.showHelpSection("RequestSMS.html");
		}
		else {
			gui.showHelpSection("UserProfile.html");
		}
	}


	/** Handles the event for the Send notification as E-Mail checkbox.
	 *@param ie	ItemEvent object.
	 *@see ItemEvent
	 */
	private void cbNotifyItemState(ItemEvent ie)
	{
		Log.println( 2, "UserProfileDlg.cbNotifyItemState" );

		switch (ie.getStateChange())
		{
			// Only the address field follows this checkbox; its text is kept while disabled, and
			// saveChanges still reads it.
			case ItemEvent.SELECTED:
				m_txtAddress.setEnabled(true);
				m_txtAddress.repaint();
				break;
			case ItemEvent.DESELECTED:
				m_txtAddress.setEnabled(false);
				m_txtAddress.repaint();
				break;
		}
	}
	
	/** Handles the event for the SMS text field when the Send notification as SMS related checkbox has a new state.
	 *@param ie	ItemEvent object.
	 *@see ItemEvent
	 */
	private void smsNotifyItemState(ItemEvent ie)
	{
		Log.println( 2, "UserProfileDlg.smsNotifyItemState" );

		switch (ie.getStateChange())
		{
			// The SMS address and PIN fields are enabled and disabled together.
			case ItemEvent.SELECTED:
				smsAddress.setEnabled(true);
				smsAddress.repaint();
				smsPinAddress.setEnabled(true);
				smsPinAddress.repaint();				
				break;
			case ItemEvent.DESELECTED:
				smsAddress.setEnabled(false);
				smsAddress.repaint();
				smsPinAddress.setEnabled(false);
				smsPinAddress.repaint();				
				break;
		}
	}
	
	/** Invokes the directory service Dialog when user clicks on the Browse button.
	 */
	private void btnBrowseAction( ActionEvent evt )
	{
		Log.println( 2, "UserProfileDlg.btnBrowseAction" );

		Cursor crs = getCursor();
		// The wait cursor covers only building the directory dialog and is restored before the
		// modal dialog is shown.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The true argument makes the dialog modal, so show() below blocks until the user closes
		// it.
		DirectoryDialog dlg = new DirectoryDialog(frame, true, docRepos);

		WindowUtil.center( dlg );
		setCursor(crs);

		// Hide the repository title field.
		dlg.hideTitleField();

		dlg.show();

		// A chosen path only fills the text field; it reaches the directory only when OK runs
		// saveChanges.
		if ( !dlg.isCancelled() )
		{
			String strDir = dlg.getSelectedPath();
			m_txtDir.setText(strDir);
		}
	}	


	public void actionPerformed(ActionEvent e)
	{
		Log.println( 2, "UserProfileDlg.actionPerformed" );

		Object obj = e.getSource();

		// Dispatches by source identity to one handler per button; checkbox action events fall
		// through every branch.
		if (obj == m_btnOk)
			btnOkAction(e);
		else if ( obj == m_btnCancel )
			btnCancelAction(e);
		else if ( obj == m_btnHelp )
			btnHelpAction(e);
		else if ( obj == m_btnColor )
			btnColorAction(e);
		else if ( obj == m_btnBrowse )
			btnBrowseAction(e);
	}

	/** Constructs the User Preferences dialog with formatted panels for choices.
	 */
	public UserProfileDlg (Frame frame, DirectoryServices ds, DocRepository docRepos, String usrId)
	{
		// Opens on the notification tab.
		this(frame, ds, docRepos, usrId, NOTIFICATION_TAB);
		Log.println( 2, "UserProfileDlg.<constructor>" );
	}

	public UserProfileDlg (Frame f, DirectoryServices _ds, DocRepository _docRepos, String usrName, int tabIndex)
	{
		// The superclass gets a plain title, and setTitle right after replaces it with the
		// localized prefix followed by the user name.
		super (f, "User Profile for "+ usrName, true);
		setTitle(msgCat.getMsg("User Profile for")+" "+usrName);

		Log.println( 2, "UserProfileDlg.<constructor>" );

		docRepos = _docRepos;
		frame = f;
		this.m_ds = _ds;
		// The name is used both as the lookup key and as the default uid; initPanelData may
		// replace m_user with the stored uid.
		this.m_user = usrName;
		this._userId = usrName;
		this.m_nTab = tabIndex;

		// Set before buildPrefPanel3, which paints the swatch with it.
		m_curClr = Color.white;

		// Must come before the build calls, since buildPrefPanel1 and buildPrefPanel2 copy the
		// loaded fields into their controls.
		initPanelData();

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JTabbedPane  tabPanel = new JTabbedPane();
		JPanel pnl1 = buildPrefPanel1();
		JPanel pnl2 = buildPrefPanel2();
		buildPrefPanel3();
		tabPanel.addTab(msgCat.getMsg("Notification"), null, pnl1);
		tabPanel.addTab(msgCat.getMsg("Document Management"), null, pnl2);
		// The index must match one of the tabs added above; JTabbedPane throws
		// IndexOutOfBoundsException for any other value.
		tabPanel.setSelectedIndex(m_nTab);
		JPanel pBut = buildButtonPanel();
		// The OK button is built inside buildButtonPanel, so it can only become the default
		// (Enter) button after that call.
		getRootPane().setDefaultButton(m_btnOk);
		panel.add(tabPanel,"Center");
		panel.add(pBut, "South");

		getContentPane().add(panel);
		// The size is 500 by 320 pixels plus the frame insets, and the dialog cannot be resized.
		setSize(insets().left + insets().right+500,
				insets().top + insets().bottom+320);
		setResizable(false);
	}

	public JButton getBtnBrowse() {
		Log.println( 2, "UserProfileDlg.getBtnBrowse" );

		// Non-null after construction, since either panel builder creates the button.
		return m_btnBrowse;
	}
	
	  /** Sets up the DMS tab panel with a grid bag layout on non-Windows systems.
	   */
	private JPanel getPanel2()
	{
		Log.println( 2, "UserProfileDlg.getPanel2" );

		JPanel panel = new JPanel();
		// Uses a grid bag layout: the label is on row 0; the text field is on row 1, spans two
		// columns, fills horizontally with weight 1.0 and 20 pixels of extra width; the Browse
		// button is in column 2, so resizing widens only the field.
		panel.setLayout(new GridBagLayout());

		JLabel lbl = new JLabel(msgCat.getMsg("DMS directory:"));
		m_txtDir = new JTextField();
		m_txtDir.setText(m_strDir);

		m_btnBrowse = new JButton(msgCat.getMsg("Browse..."));
		m_btnBrowse.addActionListener(this);
		m_btnBrowse.setToolTipText(msgCat.getMsg("Select default DMS directory"));

		// The negative top inset moves the label 5 pixels up toward the top of its cell.
		panel.add(lbl,
				new GridBagConstraints( 0, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(-5,  10, 5, 5),
						0, 0));
		panel.add(m_txtDir,
				new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 10, 5, 5),
						20, 0));
		panel.add(m_btnBrowse,
				new GridBagConstraints( 2, 1, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 10),
						0, 0));
		return panel;
	}
}

// end UserProfileDlg
