package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCTree;
import com.zallador.fresno.base.gui.tc.model.TCNotFoundInProjectException;
import com.zallador.fresno.base.gui.tc.model.TCPresentationModel;
import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.fresno.base.util.result.ElementSelector;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

/**
 * An abstract implementation of an Explorer-like component that holds all of
 * its elements in a flat single level.
 * 
 * Implementations contain any number of single level trees that are to be
 * displayed within this container
 * 
 * For each type (class), there is at most one such flat tree, which is where
 * all instances (elements) of this class are added onto as one of the top-level
 * nodes.
 * 
 * Specific instances of this class implement the getTree() method to return
 * whichever one of their trees is currently to be displayed.
 */

public abstract class TCFlatExplorer extends JScrollPane implements
		ElementSelector, ChangeListener {
	/**
	 * An FlatClassData object holds the tree, etc. for single type of element
	 * that exists in this flat Explorer
	 */
	private class FlatClassData {
		/** The tree of elements of this type */
		private TCTree _tree;

		/**
		 * Constructor
		 * 
		 * @param tree
		 *            the tree of elements of this type
		 */
		private FlatClassData(TCTree tree) {
			_tree = tree;
		}

		/** get the tree for this FlatClassData */
		TCTree getTree() {
			return _tree;
		}
	}

	/**
	 * Hashtable holding FlatClassData objects (e.g., trees for each type of
	 * leaf element that exists in this Explorer)
	 */
	private Hashtable _classDataTable = new Hashtable();

	/**
	 * Return a JComponent that may be used for printing the components
	 * presented within this explorer.
	 */
	public JComponent getPrintableComponent() {
		// The result is whatever getTree() currently returns and may be null.
		return getTree();
	}// getPrintableComponent()

	/**
	 * Return a JComponent that may be used as a header while printing the
	 * components presented within this explorer. The return value can be null.
	 */
	public JComponent getPrintableHeaderComponent() {
		/* no header */
		return null;
	}// getPrintableHeaderComponent()

	/**
	 * Register a class with this Explorer.
	 * 
	 * A class can only be registered with one tree in a flat explorer; it
	 * can only be registered under one section in a tabbed explorer.
	 * 
	 * @param c
	 *            the class of the elements
	 * @param tree
	 *            the tree holding elements of this class
	 */
	public void registerClass(Class c, TCTree tree) {
		// Registering the same class again replaces its earlier tree, so each class has at most
		// one tree.
		_classDataTable.put(c, new FlatClassData(tree));
	}// registerClass()

	/**
	 * Return the current tree for this explorer.
	 */
	abstract public TCTree getTree();

	/**
	 * Select the element for the specified key.
	 * 
	 * @param reference
	 *            key of element to be selected
	 * @return true if the element was found and could be selected,
	 *         otherwise false
	 */
	public boolean selectElement(Object reference) {
		// A non-null reference that is not an ElementKey throws ClassCastException here.
		ElementKey key = (ElementKey) reference;
		TCPresentationModel presentationModel = TCApp.getAppModel().getPresentationModel();
		if (key == null || presentationModel == null) {
			return false;
		}
		try {
			/* get the presentation data for this element */
			UISPresentationData data = presentationModel.getPresentationData(key);

			// Sanity checking
			if (data == null) {
				return false;
			}
			/* get the class of the element */
			Class c = data.getClass();

			/* find the tree with elements of this class */
			Object value = _classDataTable.get(c);
			// This check also covers a class that was never registered, where get returns null.
			if (!(value instanceof FlatClassData)) {
				return false;
			}
			FlatClassData classData = (FlatClassData) value;
			TCTree tree = classData.getTree();

			if (tree == null) {
				return false;
			}
			/* select the element in the tree */
			return tree.selectConfig(key);
		} catch (TCNotFoundInProjectException e) {
			// warning message
			Object parm[] = { key.toString(), e.toString() };
			// An element not found in the project is only traced at level 1, and the method
			// returns false.
			TCApp.getApp().getTracer().trace(1,
					"TCExplorer.ElementKeyNotFound.Error.Log", parm);
		}
		return false;

	}// selectElement()

	public void addScrollComponent(Component component) {
		System.out.println("\n %> about to add component = "
				+ component);
		if (component instanceof TCTree) {
			int rowCount = ((TCTree) component).getRowCount();
			System.out
					.println("\n %> in TCFlatExplorer's addScrollComponent, rowCount = "
							+ rowCount);
		}
		if (component != null) {
			this.setViewportView(component);
			// Viewport change events are delivered to this explorer as its ChangeListener.
			this.getViewport().removeChangeListener(this);
			this.getViewport().addChangeListener(this);
		}
	}// addScrollComponent()

	/**
	 * expand all tree nodes
	 */
	public void expandAll() {
		// Expanding and collapsing do nothing when there is no current tree.
		TCTree tree = getTree();
		if (tree != null) {
			tree.expandAll();
		}
	}// expandAll()

	/**
	 * collapse all tree nodes
	 */
	public void collapseAll() {
		TCTree tree = getTree();
		if (tree != null) {
			tree.collapseAll();
		}
	}// collapseAll()

}// class TCFlatExplorer
