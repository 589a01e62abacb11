/*
 * Abstract dialog that puts a tree inside a chooser panel, with an OK/Cancel/Help panel below it.
 * Subclasses fill the tree's root through reloadRootNode and enable or disable buttons through
 * updateButtonState whenever the selection changes. On OK, the selected nodes whose user objects
 * are TCTreeObject are gathered into _selectedPresentationData. Registered observers then receive
 * that data, and the dialog is disposed. Cancel clears the stored selection before disposing, so
 * both getters return null afterwards. When an editor dialog signals completion, the tree is
 * rebuilt and the edited config is selected again.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.accessor.TCConfigAccessor;
import com.zallador.fresno.base.gui.tc.action.TCPropertiesAction;
import com.zallador.fresno.base.gui.tc.custom.TCDialog;
import com.zallador.fresno.base.gui.tc.custom.TCTree;
import com.zallador.fresno.base.gui.tc.view.TCTreeObject;
import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.fresno.base.util.QuickSort;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Class <b>TCChooserDialog</b> provides a basic framework for associating a
 * property sheet dialog with a tree containing entries with which the property
 * sheet's associated value can be set to.
 * <p>
 * Each implementing class must specify two method templates:
 * <ul>
 * <li>reloadRootNode()</li>
 * <li>updateButtonState()</li>
 * </ul>
 * </p>
 * 
 */
public abstract class TCChooserDialog
	extends TCDialog
	implements TCChooserListener, TCOkCancelHelpListener, ActionListener,
	TreeSelectionListener
{
	//>>folding
	protected TCChooserPanel _chooserPanel;
	protected TCTree _tree;
	/**
	 * Created in initialize during construction; observers are notified in the order they were
	 * registered.
	 */
	private Vector _observers;
    protected boolean _globalProject;
	private TCOkCancelHelpPanel _okCancelPanel;

	/**
	 * Filled as a side effect of isSelectionEmpty, which runs from actionOnOk and
	 * actionOnProperties. It is null after a check that found no TCTreeObject node, and after
	 * cancel.
	 */
	private UISPresentationData[] _selectedPresentationData;
	public class MouseDblClick extends MouseAdapter {
		// a left button double click on the tree acts like the OK button
		public void mousePressed(MouseEvent event) {
			// The equality test requires exactly the left button with no modifier keys, so a Ctrl
			// or Shift double click does not act as OK.
			if (event.getModifiers() == InputEvent.BUTTON1_MASK) {
				if (event.getClickCount() == 2) {
					if (event.getSource() == _tree) {
						_okCancelPanel.doOkClick();
					}
				}
			}
		}
	}
	//><
	//>>construction

	protected TCChooserDialog(Frame parent)
	{
		this(parent, true);
	}

	/**
	 * initialize calls loadTree, so the subclass's reloadRootNode runs inside this constructor,
	 * before the subclass's own fields are initialized; the same holds for getLabelText and
	 * getLabelMnemonic. None of these overrides may rely on subclass fields.
	 */
	protected TCChooserDialog(Frame parent, boolean isRemove)
	{
		super(parent);

		// The base getLabelText returns null, and the panel skips a null label, so the label stays
		// empty unless it is overridden.
		_chooserPanel = new TCChooserPanel(getLabelText(), getLabelMnemonic(), isRemove, this);
		getContentPane().add(_chooserPanel);

		_okCancelPanel = new TCOkCancelHelpPanel(this);
		getContentPane().add(_okCancelPanel, BorderLayout.SOUTH);

		initialize();

		// Packing happens after the tree is placed, so the dialog is sized for the loaded tree.
		pack();
	}

	public TCChooserDialog(Frame parent, String title, int mnemonic)
	{
		this(parent, title, mnemonic, true);
	}

	public TCChooserDialog(Frame parent, String label, int mnemonic, boolean isRemove)
	{
		super(parent);
		
		_chooserPanel = new TCChooserPanel(label, mnemonic, isRemove, this);
		getContentPane().add(_chooserPanel);

		_okCancelPanel = new TCOkCancelHelpPanel(this);
		getContentPane().add(_okCancelPanel, BorderLayout.SOUTH);

		initialize();

		pack();
	}

	//><
	//>>initialization

	private void initialize()
	{
		// Makes OK the root pane's default button, so Enter triggers it.
		_okCancelPanel.setOkDefaultButton(getRootPane());

		_observers = new Vector();

		// The root is a placeholder node without a user object; loadTree clears its children and
		// the subclass refills it.
		_tree = new TCTree(new DefaultMutableTreeNode());
		_tree.addTreeSelectionListener(this);
		_tree.addMouseListener(new MouseDblClick());
		loadTree();

		_chooserPanel.setScrollingComponent(_tree);
	}

	//><
	//>>action methods

	/**
	 * Reload tree.
	 */
	public void loadTree()
	{
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) _tree.getModel().getRoot();
		if(rootNode.getChildCount() > 0)
			rootNode.removeAllChildren();
			
		// Children are changed on the nodes directly, which fires no model events, so the model
		// reload below is what makes the view show the new structure.
		reloadRootNode();
		
		((DefaultTreeModel) _tree.getModel()).reload();

		// Reloading resets the expansion state, so every node is opened again afterwards.
		_tree.expandAll();
	}

	public void actionOnCancel(AWTEvent e)
	{
		// Clearing the selection lets a caller tell cancel from OK by a null result from the
		// getters.
		_selectedPresentationData = null;
		dispose();
	}

	public void actionOnChooseAddNew()
	{}

	public void actionOnOk(AWTEvent e)
	{
		// Observers are notified only when at least one TCTreeObject node is selected; the dialog
		// is disposed either way.
		if(!isSelectionEmpty())
			notifyObservers();

		dispose();
	}

	public void actionOnProperties()
	{
		if(!isSelectionEmpty())
		{
			// Properties opens only for exactly one collected item; with two selected TCTreeObject
			// nodes the click does nothing.
			if(_selectedPresentationData == null || _selectedPresentationData.length != 1)
				return;
			else
				TCPropertiesAction.launchPropertiesDialog(new TCConfigAccessor(TCApp.getProject(), _selectedPresentationData[0].getKey()), this);
		}
	}
	
	public void actionOnRemove()
	{}

	public void doCancel(AWTEvent e)
	{
		actionOnCancel(e);
	}

	/**
	 * Walks the selection paths and collects the presentation data of each last node whose user
	 * object is a TCTreeObject, skipping the others. For example, three selected paths, one of
	 * which holds a String, give an array of 2 and return false. With no match, the field becomes
	 * null and the method returns true.
	 */
	private boolean isSelectionEmpty()
	{
		boolean empty = true;
		Vector selList = new Vector();
		TreePath[] paths = _tree.getSelectionPaths();
		DefaultMutableTreeNode node = null;
		TCTreeObject treeObject = null;
		UISPresentationData presData = null;
		Object userObj = null;

		if(paths != null && paths.length > 0)
		{
			for(int idx = 0; idx < paths.length; idx++)
			{
				// Assumes that every node in the tree is a DefaultMutableTreeNode.
				node = (DefaultMutableTreeNode) paths[idx].getLastPathComponent();
				if(node != null)
				{
					userObj = node.getUserObject();
					if(userObj instanceof TCTreeObject)
					{
						empty = false;
						treeObject = (TCTreeObject) userObj;
						presData = treeObject.getPresentationData();
						selList.addElement(presData);
					}
				}
			}
		}

		if(!empty)
		{
			int sz = selList.size();
			_selectedPresentationData = new UISPresentationData[sz];
			selList.copyInto(_selectedPresentationData);
		}
		else
			_selectedPresentationData = null;

		return empty;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only TCEditorDialog completion events are handled, and the source is cast to that type.
		// The tree is rebuilt first so that selectConfig can find the edited key among the new
		// nodes.
		if(e.getID() == TCEditorDialog.COMPLETION_EVENT)
		{
			loadTree();
			TCEditorDialog editor = (TCEditorDialog) e.getSource();

			Object obj = editor.getBean();

			if(obj instanceof Config)
			{
				Config config = (Config) obj;
				ElementKey key = config.getKey();

				_tree.selectConfig(key);
			}
		}
	}

	public void valueChanged(TreeSelectionEvent event)
	{
		if(event.getSource() == _tree)
		{
			// When a path is removed, updateButtonState gets null even if other paths remain
			// selected.
			if(event.isAddedPath())
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
				if(node != null)
					updateButtonState(node);
			}
			else
				updateButtonState(null);
		}
	}

	//><
	//>> Abstract methods

	protected abstract void reloadRootNode();
	
	protected abstract void updateButtonState(DefaultMutableTreeNode node);
	//><

	protected String getLabelText()
	{ return null; }

	protected int getLabelMnemonic()
	{ return 0; }

	protected void setButtonEnabled(boolean isPropEnabled, boolean isAddEnabled, boolean isOkEnabled)
	{
		setButtonEnabled(isPropEnabled, isAddEnabled, isOkEnabled, false);
	}

	/**
	 * The three-argument overload always passes false here, so Remove is disabled unless this form
	 * is used.
	 */
	protected void setButtonEnabled(boolean isPropEnabled, boolean isAddEnabled, boolean isOkEnabled,
											boolean isRemoveEnabled)
	{
		_chooserPanel.setButtonEnabled(TCChooserPanel.PROPERTIES, isPropEnabled);
		_chooserPanel.setButtonEnabled(TCChooserPanel.ADD_NEW, isAddEnabled);
		_okCancelPanel.setOkEnabled(isOkEnabled);
		_chooserPanel.setButtonEnabled(TCChooserPanel.REMOVE, isRemoveEnabled);
	}

	public static String[] sortAccending(String[] anArray)
	{
		// The cast needs QuickSort to return an array whose runtime type is String[]; otherwise it
		// throws ClassCastException.
		return (String[]) QuickSort.sortAscending(anArray);
	}

	public static UISPresentationData[] sortAccending(UISPresentationData[] anArray)
	{
		return (UISPresentationData[]) QuickSort.sortAscending(anArray);
	}

	public void setMultiSelectionEnabled(boolean state)
	{ _tree.setMultiSelectionEnabled(state); }

	public boolean isMultiSelectionEnabled()
	{ return _tree.isMultiSelectionEnabled(); }

	public void registerObserver(TCObserver o)
	{ _observers.addElement(o); }

	public boolean unregisterObserver(TCObserver o)
	{ return _observers.removeElement(o); }

	private void notifyObservers()
	{
		TCObserver o = null;
		for(Enumeration e = _observers.elements(); e.hasMoreElements();)
		{
			o = (TCObserver) e.nextElement();
			// The mode is read at notify time. Single-selection observers get only the first
			// collected item, or null.
			if(_tree.isMultiSelectionEnabled())
				o.update(_selectedPresentationData);
			else
			{
				UISPresentationData retValue = null;
				if(_selectedPresentationData != null && _selectedPresentationData.length > 0)
					retValue = _selectedPresentationData[0];
				o.update(retValue);
			}
		}
	}

	public UISPresentationData getSelectedPresentationData()
	{
		// Each getter throws IllegalArgumentException when called in the wrong selection mode, so
		// callers must pick the getter that matches isMultiSelectionEnabled.
		if(!_tree.isMultiSelectionEnabled())
			if(_selectedPresentationData == null || _selectedPresentationData.length == 0)
				return null;
			else
				return _selectedPresentationData[0];
		else
			throw new IllegalArgumentException("Call getMultiSelectedPresentationData()");
	}
	
	public UISPresentationData[] getMultiSelectedPresentationData()
	{
		if(_tree.isMultiSelectionEnabled())
			return _selectedPresentationData;
		else
			throw new IllegalArgumentException("Call getSelectedPresentationData()");
	}
}
