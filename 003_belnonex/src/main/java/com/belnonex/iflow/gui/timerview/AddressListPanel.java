/*
 * Edits three address lists, To, Cc and Bcc, each held in its own DefaultListModel and shown one
 * at a time in a single list. The popup menu opened by the list-name button picks which model the
 * list displays. A typed address is checked with isValidEMail and appended to the visible model,
 * and Remove deletes the selected rows. Package-level setters replace a model's contents, and
 * getters return its entries without blanks. editMode decides whether the add field, Add, Remove
 * and the list can be used. Gaining focus repaints the nearest enclosing tabbed pane or frame.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.ListEx;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddressListPanel extends PanelEx implements DocumentListener, 
    ActionListener, ListSelectionListener, FocusListener
{

	// common layout properties
	private static final int W0 = 10;
	private static final int W1 = 110;
	private static final int W2 = 285;
	private static final int W3 = 120;

	private static final int H0 = 10;
	private static final int H1 = 24;
	private static final int H2 = 28;
	private static final int H3 = 76;
	private static final int H4 = 115;
	private static final int H5 = 160;

	/**
	 * Derived x positions are X1=10, X2=10+110=120, and X3=120+285+10=415 for the buttons column.
	 */
	private static final int X1 = W0;
	private static final int X2 = X1 + W1;
	private static final int X3 = X2 + W2 + 10;

	/**
	 * Derived y positions are Y1=10, Y2=10+24+10=44, and Y3=44+76+10=130.
	 */
	private static final int Y1 = H0;
	private static final int Y2 = Y1 + H1 + 10;
	private static final int Y3 = Y2 + H3 + 10;
	private static final int Y4 = 164;
	private static final int Y5 = 284;

	private JLabel _lblNewAddr;
	private JTextField _txtNewAddr;
	private JButton _btnAddrList;
	private JButton _btnAddNew;
	private JButton _btnRemove;
	private ListEx _lstAddress;
	private JPopupMenu _mnuAddrList;
	private JMenuItem _miTo;
	private JMenuItem _miCc;
	private JMenuItem _miBcc;
	/**
	 * _to is the model shown first, matching the initial "To" text on the list-name button.
	 */
	private DefaultListModel _to = new DefaultListModel();
	private DefaultListModel _cc = new DefaultListModel();
	private DefaultListModel _bcc = new DefaultListModel();
	private boolean _editMode = false;
	private MessageCatalog msgCat; 	// Message resource.

	/**
	 * @param editMode
	 */
	public AddressListPanel( boolean editMode)
	{
	    super("");
	    msgCat = new MessageCatalog( "com.belnonex.iflow.common.locale.DevMgrStrings" );			
		setLayout (null);
		_editMode = editMode;
		_lblNewAddr = new JLabel(msgCat.getMsg("NEW_ADDRESS_KEY"), SwingConstants.RIGHT);
		_lblNewAddr.setBounds(X1,Y1,102,H1);
		add(_lblNewAddr);

		_txtNewAddr = new JTextField();
		_txtNewAddr.setBounds(X2,Y1,W2, H1);
		// The document listener toggles Add, and the action listener makes Enter in the field add
		// the address.
		_txtNewAddr.getDocument().addDocumentListener (this);
		_txtNewAddr.addActionListener (this);
		_txtNewAddr.addFocusListener (this);
		add(_txtNewAddr);

		_btnAddNew = new JButton(msgCat.getMsg("ADD_NEW_KEY"));
		if (WindowUtil.isUsingSolaris()) {
			_btnAddNew.setBounds(X3,Y1,W3,H2 + 6);
		} else {
			_btnAddNew.setBounds(X3,Y1,W3,H2);
		}
		// Add stays disabled until text is typed, and insertUpdate enables it only in edit mode.
		_btnAddNew.setEnabled (false);
		_btnAddNew.addActionListener (this);
		_btnAddNew.addFocusListener (this);
		add(_btnAddNew);
		
		_btnAddrList = new JButton(msgCat.getMsg("TO_KEY"));
		_btnAddrList.setHorizontalTextPosition (SwingConstants.LEFT);
		_btnAddrList.setHorizontalAlignment(SwingConstants.LEFT);
		if (WindowUtil.isUsingSolaris()) {
			_btnAddrList.setBounds(X1,Y2,W1 - W0, H2 + 2);
		} else {
			_btnAddrList.setBounds(X1,Y2,W1 - W0, H1);
		}
		_btnAddrList.addActionListener (this);
		_btnAddrList.addFocusListener (this);
		// This second alignment call replaces the LEFT set above, so the text is right-aligned.
		_btnAddrList.setHorizontalAlignment(SwingConstants.RIGHT);
		add(_btnAddrList);

		_mnuAddrList = new JPopupMenu();
		_mnuAddrList.setInvoker (this);
		_mnuAddrList.addFocusListener (this);
		_miTo = new JMenuItem(msgCat.getMsg("TO_KEY"));
		_miTo.addActionListener(this);
		_mnuAddrList.add (_miTo);
		_miCc = new JMenuItem(msgCat.getMsg("CC_KEY"));
		_miCc.addActionListener(this);
		_mnuAddrList.add (_miCc);
		_miBcc = new JMenuItem(msgCat.getMsg("BCC_KEY"));
		_miBcc.addActionListener(this);
		_mnuAddrList.add (_miBcc);
		
		_lstAddress = new ListEx();
		_lstAddress.setBounds(X2,Y2,W2,H3);
		_lstAddress.getJList().setModel (_to);
		_lstAddress.getJList().addListSelectionListener (this);
		_lstAddress.getJList().addFocusListener (this);
		add(_lstAddress);
		
		_btnRemove = new JButton(msgCat.getMsg("REMOVE_KEY"));
		if (WindowUtil.isUsingSolaris()) {
			_btnRemove.setBounds(X3,Y2,W3,H2 + 6);
		} else {
			_btnRemove.setBounds(X3,Y2,W3,H2);
		}
		_btnRemove.setEnabled (false);
		_btnRemove.addActionListener (this);
		_btnRemove.addFocusListener (this);
		add(_btnRemove);
		
		// In view mode the list-name button stays active, so the user can still switch among To,
		// Cc and Bcc to read them.
		if (!_editMode)
		{
			_txtNewAddr.setEnabled( _editMode );
			_btnAddNew.setEnabled( _editMode );
			_lstAddress.getJList().setEnabled(_editMode );
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost( FocusEvent e)
	{
		// nothing to do
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained( FocusEvent e)
	{
		// Repainting the enclosing tabbed pane or frame refreshes the surrounding area when focus
		// moves between the panel's widgets.
		getJTabbedPane((Component)e.getSource()).repaint();
	}
	
	/**
	 * Returns the nearest enclosing tabbed pane or frame of the component.
	 */
	private Component getJTabbedPane(Component component)
	{
		// Walks up from the component itself and stops at the first JTabbedPane or Frame.
		while (!(component instanceof JTabbedPane) && !(component instanceof Frame))
		{
			component = component.getParent();
		}
		return component;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setFont(java.awt.Font)
	 */
	public void setFont( Font font)
	{
		super.setFont(font);
		// If this runs before the constructor has created the menu items, they are still null, so
		// only the panel font is set.
		if( _miTo == null )
		{
			return;
		}
		_miTo.setFont(font);
		_miCc.setFont(font);
		_miBcc.setFont(font);
	}
	
	private void addNewAddress()
	{
		String addr = _txtNewAddr.getText();
		// Rejects null, empty, and the exact two-character string "\n\r". Other whitespace reaches
		// the validity check.
		if (addr != null && !addr.equals("\n\r") && !addr.equals(""))
		{
			// On an invalid address the error dialog is shown, and the text stays in the field for
			// correction.
			if( isValidEMail(addr) == false )
			{
				 Log.println(0, "AddressListPanel.addNewAddress: " + addr);
				 WindowUtil.errDlg(11100, addr);
				 return;
			}
			((DefaultListModel)_lstAddress.getJList().getModel()).addElement(_txtNewAddr.getText());
			_txtNewAddr.setText("");
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed( ActionEvent aEvent)
	{
		Object source = aEvent.getSource();
		
		if (source == _btnAddrList)
		{
			if( !_mnuAddrList.isVisible())
			{
				// Opens the popup just below the list-name button, at (10, 44+24=68).
				_mnuAddrList.show(this, W0, Y2 + H1);
			}
			return;
		}
		else if (source == _btnAddNew || source == _txtNewAddr)
		{
			addNewAddress();
		}
		else if (source == _btnRemove)
		{
			int[] idx = _lstAddress.getJList().getSelectedIndices();
			// Removing from the highest index down keeps earlier indices valid. For selection
			// {1,3}, row 3 goes first, then row 1.
			for (int i = idx.length - 1; i >= 0; --i)
			{
				((DefaultListModel)_lstAddress.getJList().getModel()).removeElementAt(idx[i]);
			}
		}
		else if (source == _miTo)
		{
			// Switching models changes only the view. Each model keeps its entries until the
			// matching setter replaces them.
			_btnAddrList.setText(_miTo.getText());
			_lstAddress.getJList().setModel(_to);
			_lstAddress.repaint();
		}
		else if (source == _miCc)
		{
			_btnAddrList.setText(_miCc.getText());
			_lstAddress.getJList().setModel(_cc);
			_lstAddress.repaint();
		}
		else if (source == _miBcc)
		{
			_btnAddrList.setText(_miBcc.getText());
			_lstAddress.getJList().setModel(_bcc);
			_lstAddress.repaint();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged( ListSelectionEvent aEvent)
	{
		// Remove is enabled only while rows are selected and the panel is in edit mode.
		if (_lstAddress.getJList().getSelectedIndices().length == 0)
		{
			if (_btnRemove.isEnabled())
			{
				_btnRemove.setEnabled (false);
			}
		}
		else
		{
			if (!_btnRemove.isEnabled() && _editMode)
			{
				_btnRemove.setEnabled (true);
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	public void changedUpdate( DocumentEvent aEvent)
	{
		// nothing to do
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate( DocumentEvent aEvent)
	{
		_btnAddNew.setEnabled (_editMode);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	public void removeUpdate( DocumentEvent aEvent)
	{
		// Add is disabled only when the field becomes empty. A partial deletion leaves it enabled.
		if (aEvent.getDocument().getLength() == 0)
		{
			_btnAddNew.setEnabled (false);
		}
	}

	String[] getMailCc()
	{
		return castObjectToString (_cc.toArray());
	}
	
	void setMailCc( String[] addresses)
	{
		// Replaces the whole Cc list. addresses must not be null, since its length is read.
		_cc.removeAllElements ();
		for( int i = 0; i < addresses.length; ++i)
		{
			_cc.addElement (addresses[i]);
		}
		_lstAddress.repaint();
	}

	String[] getMailBcc()
	{
		return castObjectToString (_bcc.toArray());
	}

	void setMailBcc( String[] addresses)
	{
		_bcc.removeAllElements ();
		for( int i = 0; i < addresses.length; ++i)
		{
			_bcc.addElement (addresses[i]);
		}
		_lstAddress.repaint();
	}

	String[] getMailTo()
	{
		return castObjectToString (_to.toArray());
	}
	
	void setMailTo( String[] addresses)
	{
		_to.removeAllElements ();
		for( int i = 0; i < addresses.length; ++i)
		{
			_to.addElement (addresses[i]);
		}
		_lstAddress.repaint();
	}
	
	/**
	 * A null address leaves the field's current text unchanged.
	 */
	void setNewAddress( final String address)
	{
		if( address == null )
		{
			return;
		}
		_txtNewAddr.setText (address);
	}
	
	/**
	 * Cast an array of Object to an array of String throwing out all elements which are have blank string in it.
	 * @param obj Array of Object to be cast
	 * @return Array of String
	 */
	private String[] castObjectToString( Object[] obj)
	{
		int len = obj.length;
		Vector tmp = new Vector();
		
		for( int i = 0; i < len; ++i)
		{
			// omitting all zero-char strings and strings with only CR or/and LF
			final String str = (String)obj[i];
			if (!str.trim().equals("\n\r") && !str.trim().equals("") && str.trim() != null)
			{
				tmp.addElement( obj[i]);
			}
		} // for i
		// cast to String[]
		len = tmp.size();
		String[] result = new String[len];
		for( int i = 0; i < len; ++i)
		{
			final String _str = (String)tmp.elementAt (i);
			result[i] = _str;
		} // for i
		
		return result;
	}

	public static boolean isValidEMail( String email)
	{
		if( email == null || email.length() <= 0 )
		{
			return false;
		}
		final int posAt = email.indexOf("@");
		if( posAt == -1 || posAt <= 0 )
		{
			return false;
		}
		// The search starts at the '@', so any dot found lies after it. posDot <= posAt is true
		// only when indexOf returns -1.
		final int posDot = email.indexOf (".", posAt);
		if( posDot <= posAt || posDot >= email.length()-1 )
		{
			return false;
		}
		return true;
	}
}
