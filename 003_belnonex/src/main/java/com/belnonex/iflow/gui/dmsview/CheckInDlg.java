/*
 * A modal dialog that lists the documents returned by the repository's getLockedDocs, shows the
 * selected document's path and checks it in through DocRepository.checkIn. The constructor builds
 * the panel and then fills the list. _docs and listModel hold matching entries at the same index,
 * so a list index picks the Document. valueChanged records the selection and enables Check In, and
 * actionPerformed runs checkIn, which drops the entry on success. Closing the window only hides
 * the dialog.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.Document;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CheckInDlg extends JDialog implements
	ActionListener, ListSelectionListener, WindowListener
{
	private JList _docList;
	private JButton _closeBtn, _checkInBtn;
	private JTextField _pathField;
	private Document _selectedDoc;
	private DocRepository _docRepos;
	/**
	 * Element i of _docs is the Document whose name is element i of listModel, so both must be
	 * added to and removed from together.
	 */
	private Vector _docs = new Vector();

	private MessageCatalog msgCat;

	private DefaultListModel listModel = new DefaultListModel();

	/**
	 * On success the selected row is removed from both lists. On failure the error is logged,
	 * error dialog 18401 is shown and the row stays. In both cases any remaining selection is then
	 * cleared.
	 */
	private void checkIn()
	{
		Log.println(2, "_selectedDoc = " + _selectedDoc);

		boolean hasChanged = false;

		if(_selectedDoc != null)
		{
			try
			{
				_docRepos.checkIn(_selectedDoc);
				hasChanged = true;
			}
			catch (Exception ex)
			{
				Log.println(0, "CheckInDlg.checkIn: " + ex);
				WindowUtil.errDlg(18401, ex);
			}

			if(hasChanged)
			{
				// Reads the selection index after the repository call, so the row must still be
				// selected at that point.
				int index = _docList.getSelectedIndex();
				_docs.removeElementAt(index);
				listModel.removeElementAt(index);
			}

			// Any selected row makes this call clearSelection, and then valueChanged sees index -1
			// and resets _selectedDoc to null.
			for(int i = 0; i < _docs.size(); ++i)
				if(_docList.isSelectedIndex(i))
					_docList.clearSelection();
		}
	}

	/**
	 * Appends each locked document to _docs and its name to listModel. If getLockedDocs throws
	 * ModelException, error dialog 18420 is shown and nothing is added. A null result also adds
	 * nothing.
	 */
	private void fillDocList()
	{
		Log.println(2, "CheckInDlg.filldocList():");
		listModel.removeAllElements();

		Document[] docs = null;
		try
		{
			docs = _docRepos.getLockedDocs();
		}
		catch(ModelException ex)
		{
			Log.println(0, "CheckInDlg.fillDocList: " + ex);
			WindowUtil.errDlg(18420, ex);
			return;
		}
		if(docs == null)
			return;
		for(int i = 0; i < docs.length; ++i)
		{
			_docs.addElement(docs[i]);
			listModel.addElement(docs[i].getName());
		}
	}

	private JPanel createPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2,2,2,2);

		Dimension dim1 = new Dimension(240,100);
		Dimension dim2 = new Dimension(240,20);

		// The list is backed by listModel, so the removals in checkIn show in the list at once.
		_docList = new JList(listModel);
		_docList.addListSelectionListener(this);
		_docList.setPreferredSize(dim1);
		if(WindowUtil.isUsingSolaris()) {
			_docList.setBorder(new EtchedBorder());
		}

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		// The list spans rows 0 to 9 of column 0 with weighty 10, against 1 for each row in column
		// 2, so it takes most of the height. Column 2 holds the buttons in row 0 and empty filler
		// panels in rows 1 to 3.
		gbc.gridheight = 10;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 10.0;
		panel.add(_docList, gbc);

		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		panel.add(createRightPanel(), gbc);

		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		panel.add(new JPanel(), gbc);

		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		panel.add(new JPanel(), gbc);

		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		panel.add(new JPanel(), gbc);

		JLabel label = new JLabel(msgCat.getMsg("Path:"));

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		// The label and the path field go in rows 11 and 12 below the list, and they keep the fill
		// and weightx values left on gbc from the earlier cells.
		gbc.gridy = 11;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		panel.add(label, gbc);

		_pathField = new JTextField();
		// The field is disabled, so it only displays the path that valueChanged sets.
		_pathField.setEnabled(false);
		_pathField.setPreferredSize(dim2);

		gbc.gridy = 12;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weighty = 1.0;
		panel.add(_pathField, gbc);

		return panel;
	}

	private JPanel createRightPanel()
	{
		// Two rows with a 10-pixel vertical gap: Close on top, Check In below.
		GridLayout layout = new GridLayout(2,1,0,10);
		JPanel pnl = new JPanel();
		pnl.setLayout(layout);
		_closeBtn   = new JButton(msgCat.getMsg("Close"));
		_closeBtn.addActionListener(this);
		pnl.add(_closeBtn);
		_checkInBtn = new JButton(msgCat.getMsg("Check In"));
		_checkInBtn.addActionListener(this);
		// Check In stays disabled until valueChanged sees a selected row.
		_checkInBtn.setEnabled(false);
		pnl.add(_checkInBtn);

		return pnl;
	}

	public CheckInDlg(Frame frame, DocRepository docRepos)
	{
		// Passing true makes the dialog modal.
		super(frame, true);
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		setTitle(msgCat.getMsg("Check In"));
		addWindowListener(this);
		setSize(400,300);
		setResizable(false);

		Container contentPane = getContentPane();
		JPanel panel = createPanel();
		contentPane.add("Center", panel);

		// fillDocList calls _docRepos, so this assignment must come before it.
		_docRepos = docRepos;
		fillDocList();
	}

	// WindowListener interface
	public void windowActivated(WindowEvent e)   {;}

	public void windowClosed(WindowEvent e)      {;}

	public void windowClosing(WindowEvent e)
	{
		// The window is hidden, not disposed, so showing it again keeps the current list.
		Window wnd = (Window)e.getSource();
		wnd.setVisible(false);
	}

	public void windowDeactivated(WindowEvent e) {;}
	public void windowDeiconified(WindowEvent e) {;}
	public void windowIconified(WindowEvent e)   {;}
	public void windowOpened(WindowEvent e)      {;}


	// ListSelectionListener interface
	public void valueChanged(ListSelectionEvent e)
	{
		Log.println(2, "CheckInDlg.valueChanged(ListSelectionEvent e)");
		int index = _docList.getSelectedIndex();
		// When nothing is selected, the path text and the button state are left unchanged.
		// Pressing Check In then does nothing, because checkIn skips a null _selectedDoc.
		if(index == -1)
			_selectedDoc = null;
		else
		{
			_selectedDoc = (Document)_docs.elementAt(index);
			_pathField.setText(_selectedDoc.getPath());
			_checkInBtn.setEnabled(true);
		}
	}

	// ActionListener interface
	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		if(o == _checkInBtn)
		{
			checkIn();
			// The button is disabled and the path cleared whether or not the check-in succeeded.
			_checkInBtn.setEnabled(false);
			_pathField.setText(null);
		}
		else if(o == _closeBtn)
			setVisible(false);
	}
}
