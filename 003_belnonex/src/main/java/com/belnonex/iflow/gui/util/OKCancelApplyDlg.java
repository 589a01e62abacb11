/*
 * Modal dialog that places a content component (a new JTabbedPane by default) above a row of OK
 * and Cancel buttons, plus an optional third button, using absolute positions. Each addTab call
 * grows the pane and re-runs doLayout, which places the buttons from the pane size and resizes the
 * dialog to fit. Tabs that are CachingEditors are registered, so their status events enable or
 * disable OK, and OK or the third button pushes their cached changes. After the dialog hides,
 * callers read isUserCancel and isUserHelp.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.CachingEditor;
import com.belnonex.iflow.gui.api.CachingEditorListener;
import com.belnonex.iflow.gui.planview.GVApplet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class OKCancelApplyDlg 
			extends JDialog
			implements ActionListener,
					   CachingEditorListener
{
	private Font _font;
	private JComponent _pane;

	private JButton _btnOK;
	private JButton _btnCancel;
	private JButton _btnApply;

	/**
	 * CachingEditors registered by addTab, kept in insertion order; applyChanges calls them in
	 * that order.
	 */
	private Vector _cachingEditors = new Vector();

	private boolean _displayApplyButton = false;
	
	/**
	 * Starts true, so closing the dialog any way other than OK reads as a cancel; only the OK
	 * button sets it to false.
	 */
	private boolean _userCancel = true;
	private boolean _userHelp = false;

	private String _helpPage;
	
    private MessageCatalog msgCat =
        new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	
	public OKCancelApplyDlg(Frame parent, String title)
	{
		this(parent, title, new JTabbedPane());
	}

	public OKCancelApplyDlg(Frame parent, String title, JComponent component)
	{
		super(parent, title, true);

		_pane = component;

		Container pane = getContentPane();
		// Null layout: every child is placed by explicit setLocation and setSize, here and in
		// doLayout.
		pane.setLayout(null);
		pane.add(_pane);
		Insets ins = getInsets();
		_pane.setLocation(ins.left + OFFSET, ins.top + OFFSET);

        _btnOK = addButton(msgCat.getMsg("button.ok.text"), pane);
        _btnCancel = addButton(msgCat.getMsg("button.cancel.text"), pane);

		if (_displayApplyButton) {
            _btnApply = addButton(msgCat.getMsg("button.apply.text"), pane);
			_btnApply.setEnabled(false);
		}

		setResizable(false);

		// Places the buttons and sizes the dialog around the pane's starting size.
		doLayout();
	}

    private JButton addButton(String text, Container pane) 
    {
        JButton button = new JButton(text);
        button.setFont(_font);
        // On Solaris the buttons are 10 pixels taller, but doLayout still reserves only
        // BUTTON_HEIGHT below the pane.
        if (WindowUtil.isUsingSolaris())
            button.setSize(BUTTON_WIDTH, BUTTON_HEIGHT + 10);
        else
            button.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        button.addActionListener(this);
        pane.add(button);
        return button;
    }

	public void setFont(Font font)
	{
		_font = font;

		WindowUtil.setComponentsFont(_pane, _font);
		super.setFont(_font);
	}

	public void addTab(String title, Icon icon, Component component, String tip)
	{
		// Non-tabbed content ignores the call, so no editor is registered and nothing is added.
		if (! (_pane instanceof JTabbedPane)) {
			// Shouldn't add tab unless using a JTabbedPane to begin with
			return;
		}

		if (component instanceof CachingEditor) {
			_cachingEditors.addElement(component);

			CachingEditor editor = (CachingEditor)component;
			editor.addCachingEditorListener(this);
		}

		addToTabbedPane(title, icon, component, tip);

		// Re-laid out after each tab so the buttons and the dialog follow the grown pane.
		doLayout();
	}

	private static int max(int a, int b)
	{
		return (a > b) ? a : b;
	}

	private void addToTabbedPane(String title, Icon icon, Component component, String tip)
	{
		Dimension componentDim = component.getSize();

		((JTabbedPane)_pane).addTab(title, icon, component, tip);

		// Height of the first tab's header, added to the component height so the content fits
		// below the tab row.
		Rectangle bounds = ((JTabbedPane)_pane).getBoundsAt(0);

		int tabHeight = bounds.height;

		Dimension paneDim = _pane.getSize();
		// The pane only grows: a 300x200 component with a 20-pixel tab row on a 0x0 pane gives
		// 315x220, and a smaller later tab leaves it unchanged.
		_pane.setSize(max(componentDim.width + ADJUST, paneDim.width),
					  max(componentDim.height + tabHeight, paneDim.height));
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == _btnOK) {
			_userCancel = false;
			applyChanges();
			setVisible(false);
		} else if (source == _btnCancel) {
			_userCancel = true;
			setVisible(false);
		} else if (source == _btnApply) {
			// _btnApply is the button made by addHelpButton; pressing it marks help, opens the
			// help section when a page was given, and applies changes without closing the dialog.
			_userHelp = true;
			
			if (_helpPage != null)
				( (GVApplet) AppletList.getApplet("GPUI") ).showHelpSection(_helpPage);
			
			applyChanges();
		}
	}

	private void applyChanges()
	{
		int size = _cachingEditors.size();
		for (int ii = 0; ii < size; ++ii) {
			CachingEditor editor = (CachingEditor)_cachingEditors.elementAt(ii);
			editor.applyCachedChanges();
		}
	}

	public void cachedValueChanged(int status)
	{
		// Status 1 enables OK (and the third button when shown), status 2 disables them, and any
		// other value leaves them unchanged.
		if (status == 1) {
			_btnOK.setEnabled(true);

			if (_displayApplyButton) {
				_btnApply.setEnabled(true);
			}
		} else if (status == 2) {
			_btnOK.setEnabled(false);

			if (_displayApplyButton) {
				_btnApply.setEnabled(false);
			}
		}
	}

	public void doLayout()
	{
		Dimension dim = _pane.getSize();

		// yloc is the horizontal start of a three-button row right-aligned to the pane, and xloc
		// is the vertical position OFFSET*2 below the pane; a 400x300 pane gives yloc 62 and xloc
		// 316.
		int yloc = dim.width - (BUTTON_WIDTH * 3) - OFFSET;
		int xloc = dim.height + (OFFSET * 2);

		if (_displayApplyButton) {
			_btnOK.setLocation(yloc, xloc);
			_btnCancel.setLocation(yloc + BUTTON_WIDTH + OFFSET, xloc);
			_btnApply.setLocation(yloc + (BUTTON_WIDTH * 2) + (OFFSET * 2), xloc);
		} else {
			// Without the third button, OK and Cancel take the two rightmost slots, x=180 and
			// x=298 for a 400-wide pane.
			_btnOK.setLocation(yloc + BUTTON_WIDTH + OFFSET, xloc);
			_btnCancel.setLocation(yloc + (BUTTON_WIDTH * 2) + (OFFSET * 2), xloc);
		}

		Insets ins = getInsets();
		// The dialog is the pane plus margins and one button row: a 400x300 pane gives 416 by 352,
		// plus insets.
		setSize(dim.width + (2 * OFFSET) + ins.left + ins.right,
				dim.height + BUTTON_HEIGHT + (OFFSET * 3) + ins.top + ins.bottom);

		super.doLayout();
	}

	public void setEnabledAt(int tabNo, boolean status)
	{
		if (_pane instanceof JTabbedPane) {
			JTabbedPane pane = (JTabbedPane)_pane;
			pane.setEnabledAt(tabNo, status);
		}
	}

	public void setSelectedIndex(int tabNo)
	{
		if (_pane instanceof JTabbedPane) {
			JTabbedPane pane = (JTabbedPane)_pane;
			pane.setSelectedIndex(tabNo);
		}
	}

	public JTabbedPane getTabbedPane()
	{
		if (_pane instanceof JTabbedPane) {
			return (JTabbedPane) _pane;
		}

		return null;
	}

	public boolean isUserCancel()
	{
		return _userCancel;
	}
	
	public boolean isUserHelp()
	{
		return _userHelp;
	}
	
	public void addHelpButton(String helpPage)
	{
		_helpPage = helpPage;
		Container pane = getContentPane();

		_btnApply = addButton(msgCat.getMsg("button.help.text"), pane);
		// The button is hidden, though still created and positioned, when HIDE_HELP_BUTTON holds
		// "true".
		_btnApply.setVisible( ! OperationModeProp.getBooleanProperty( OperationModeProp.PROPERTY_HIDE_HELP_BUTTON ) );
		// Takes effect at the next doLayout call, such as one from a later addTab, which then
		// positions three buttons.
		_displayApplyButton = true;
	}
	

	/**
	 * Pixel sizes for the absolute layout.
	 */
	private static final int BUTTON_WIDTH = 110;
	private static final int BUTTON_HEIGHT = 28;
	private static final int OFFSET = 8;
	private static final int ADJUST = 15;

}
