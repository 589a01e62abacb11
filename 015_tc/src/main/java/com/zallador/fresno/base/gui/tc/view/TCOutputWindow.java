/*
 * Provides a tabbed output panel with up to two list tabs, for messages and results, each a JList
 * over a DefaultListModel inside a scroll pane. Callers name a tab by MESSAGES_TAB or RESULTS_TAB;
 * getListByIndex turns that into the list, and append splits the output into rows and adds them.
 * append can also select the tab and the last row, and ask the tool's frame to show the window.
 * When built with a TCAbstractTool, tab titles and icons come from the tool's resources, and a
 * popup built from _popupKeys is attached to each list. Without one, the default labels are used
 * and no popup is attached.
 */
package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.custom.TCTabbedPane;
import com.zallador.fresno.base.gui.tc.event.TCPopupTriggerEventDispatcher;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TCOutputWindow extends TCTabbedPane implements TCResourceBundleConstants
{
	/**
	 * Keys that append, clear and getListByIndex use to choose a list.
	 */
	public static final int MESSAGES_TAB = 0;

	public static final int RESULTS_TAB = 1;

	private static final String MESSAGES_DEFAULT_LABEL = "Messages";

	private static final String RESULTS_DEFAULT_LABEL = "Results";

	/**
	 * A "-" entry becomes a separator; every other key is passed to the frame's createJMenuItem.
	 */
	private static final String[] DEFAULT_POPUP_KEYS =
		{
			"ContextMenu.PopupMenu.OutputWindow.ClearAll",
			"-",
			"ContextMenu.PopupMenu.OutputWindow.PrintPreview",
			"ContextMenu.PopupMenu.OutputWindow.Print" };

	/**
	 * Null when the messages tab was not requested.
	 */
	private JList _messagesList;

	private JList _resultsList;

	private String[] _popupKeys;

	/**
	 * Stays null unless the given tool is a TCAbstractTool, which turns off resource lookups and
	 * popups.
	 */
	private TCAbstractTool _tool;

	public TCOutputWindow()
	{
		this(null);
	}

	public TCOutputWindow(boolean showMessagesTab, boolean showResultsTab)
	{
		this(null, showMessagesTab, showResultsTab);
	}

	public TCOutputWindow(TCTool tool)
	{
		this(tool, true, true);
	}

	public TCOutputWindow(
		TCTool tool,
		boolean showMessagesTab,
		boolean showResultsTab)
	{

		// This is set before the lists are created, because createList checks _tool to decide on
		// the popup.
		if (tool instanceof TCAbstractTool)
		{
			_tool = (TCAbstractTool) tool;
		}

		if (showMessagesTab)
		{
			_messagesList = createList();
			addTab(
				_messagesList,
				"TCResourceBundleConstants.Messages.Tab",
				null,
				MESSAGES_DEFAULT_LABEL);
		}

		if (showResultsTab)
		{
			_resultsList = createList();
			addTab(
				_resultsList,
				"TCResourceBundleConstants.Result.Tab",
				null,
				RESULTS_DEFAULT_LABEL);
		}

		_popupKeys = DEFAULT_POPUP_KEYS;
	}

	/**
	 * The dispatcher is told to call onPopupMenu on this pane. If that method cannot be found, the
	 * error is traced at level 1 and the list is returned without a popup.
	 */
	protected JList createList()
	{
		JList list = new JList(new DefaultListModel());
		try
		{
			if (_tool != null)
			{
				list.addMouseListener(
					new TCPopupTriggerEventDispatcher(
						this,
						"onPopupMenu",
						true));
			}
		}
		catch (NoSuchMethodException nsme)
		{
			Object parm[] = { nsme.toString()};
			TCApp.getApp().getTracer().trace(
				1,
				"TCOutputWindow.InternalErrorMethodDoesNotExist.Error.Log",
				parm);
		}

		return list;
	}

	/**
	 * With a tool, the title comes from tabTextKey, falling back to defaultTabText when the key is
	 * null, and the icon is optional. Without a tool, only the default text is used.
	 */
	public void addTab(
		Component component,
		String tabTextKey,
		String iconKey,
		String defaultTabText)
	{
		String tabText;
		JScrollPane scrollPane = new JScrollPane(component);
		scrollPane.setBorder(TCFrame.BORDER_RAISED_LOWERED_BEVEL);

		if (_tool != null)
		{
			if (tabTextKey == null)
			{
				tabText = defaultTabText;
			}
			else
			{
				tabText = _tool.getString(tabTextKey);
			}

			ImageIcon tabIcon = null;
			if (iconKey != null)
			{
				tabIcon = _tool.getImageIcon(iconKey);
			}
			super.addTab(tabText, tabIcon, scrollPane);
		}
		else
		{
			super.addTab(defaultTabText, scrollPane);
		}
	}

	public JList getMessagesList()
	{
		return _messagesList;
	}

	public JList getResultsList()
	{
		return _resultsList;
	}

	public void setPopupKeys(String[] popupKeys)
	{
		_popupKeys = popupKeys;
	}

	public void append(int tabIndex, Object output)
	{
		append(tabIndex, true, output);
	}

	/**
	 * A Vector or an array adds one row per element, a String adds one row per line, and any other
	 * object adds a single row. An unknown tab index adds nothing.
	 */
	public void append(int tabIndex, boolean show, Object output)
	{
		JList list = getListByIndex(tabIndex);
		if (list == null)
		{
			return;
		}

		Object[] outputArray = null;
		if (output instanceof Vector)
		{
			outputArray = new Object[((Vector) output).size()];
			((Vector) output).copyInto(outputArray);
		}
		else if (output instanceof Object[])
		{
			outputArray = (Object[]) output;
		}
		else if (output instanceof String)
		{
			outputArray = createParsedObjectArray((String) output);
		}
		else
		{
			outputArray = new Object[] { output };
		}

		if (list.getModel() instanceof DefaultListModel)
		{
			DefaultListModel model = (DefaultListModel) list.getModel();

			for (int i = 0; i < outputArray.length; i++)
			{
				model.addElement(outputArray[i]);
			}

			if (show && outputArray.length > 0)
			{
				setSelectedIndex(tabIndex);

				// Selects and scrolls to the newest row. paintImmediately draws it at once rather
				// than waiting for the event queue.
				list.setSelectedIndex(model.getSize() - 1);
				list.ensureIndexIsVisible(model.getSize() - 1);
				list.paintImmediately(
					0,
					0,
					list.getWidth(),
					list.getHeight());

				// If this panel is hidden, it asks the tool's frame to show the output window.
				if (!isVisible() && _tool != null)
				{
					TCFrame frame = _tool.getFrame();
					if (frame != null)
					{
						frame.showOutputWindow(true);
					}
				}
			}
		}
	}

	/**
	 * Splits on "\n" only. For example, "a\nb\n" gives "a", "b" and "", and input with no newline
	 * gives a single row.
	 */
	private Object[] createParsedObjectArray(String input)
	{
		int newlineIndex;
		String firstPart;
		Vector vector = new Vector();

		newlineIndex = input.indexOf("\n");
		while (newlineIndex != -1)
		{
			firstPart = input.substring(0, newlineIndex);
			vector.add(firstPart);
			input = input.substring(newlineIndex + 1);
			newlineIndex = input.indexOf("\n");
		}

		vector.add(input);

		return vector.toArray();
	}

	public void clear(int tabIndex)
	{
		JList list = getListByIndex(tabIndex);
		if (list != null && list.getModel() instanceof DefaultListModel)
		{
			((DefaultListModel) list.getModel()).clear();
		}
	}

	/**
	 * Any other index traces a level-2 warning and returns null, which makes append and clear do
	 * nothing.
	 */
	public JList getListByIndex(int tabIndex)
	{
		JList list;

		switch (tabIndex)
		{
			case (MESSAGES_TAB) :
				list = _messagesList;
				break;

			case (RESULTS_TAB) :
				list = _resultsList;
				break;

			default :
				list = null;
				TCApp.getApp().getTracer().trace(
					2,
					"TCOutputWindow.NoSuchTabInOutputWindow.Warning.Log");
		}

		return list;
	}

	/**
	 * Identifies the tab by the list inside the selected scroll pane; it returns -1 when that list
	 * is neither of the two.
	 */
	public int getSelectedTab()
	{
		JList list = null;
		JScrollPane sp;

		if (getSelectedComponent() instanceof JScrollPane)
		{
			sp = (JScrollPane) getSelectedComponent();

			list = (JList) sp.getViewport().getView();

			if (list != null)
			{
				if (list.equals(_resultsList))
				{
					return TCOutputWindow.RESULTS_TAB;
				}
				else if (list.equals(_messagesList))
				{
					return TCOutputWindow.MESSAGES_TAB;
				}
			}
		}

		return -1;
	}

	/**
	 * Builds a fresh menu on every trigger. Items are disabled when the list shows no rows, and
	 * the point is converted from the list to this pane because the menu is shown relative to the
	 * pane.
	 */
	public void onPopupMenu(AWTEvent e)
	{
		if (e instanceof MouseEvent)
		{
			MouseEvent me = (MouseEvent) e;
			if (me.getSource() instanceof JList)
			{
				JList list = (JList) me.getSource();

				JPopupMenu popup = new JPopupMenu();
				popup.setInvoker(this);

				me = SwingUtilities.convertMouseEvent(list, me, this);

				for (int i = 0; i < _popupKeys.length; i++)
				{
					String key = _popupKeys[i];
					JMenuItem mi = null;
					if (key.equals("-"))
					{
						popup.addSeparator();
					}
					else
					{
						TCFrame frame = _tool.getFrame();
						if (frame != null)
						{
							mi = frame.createJMenuItem(key);
							if (mi != null)
							{
								if (list.getFirstVisibleIndex() == -1)
								{
									mi.setEnabled(false);
								}

								popup.add(mi);
							}
						}
					}
				}

				popup.show(this, me.getX(), me.getY());
			}
		}
	}
}
