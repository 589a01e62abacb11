/*
 * Builds a Swing tree of the repository's folders and lets the user pick a document, or a folder
 * plus a file name and title. The tree fills lazily: the constructor loads only the root's
 * contents, and each folder node starts with one empty placeholder child so it shows as
 * expandable. The will-expand listener swaps that placeholder for the folder's real contents. On
 * OK the chosen entry's path, with the file name appended when the field panel is shown, and the
 * title are stored and the dialog closes; callers then read isCancelled, getSelectedPath and
 * getSelectedTitle.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DMSObject;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.Folder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Browses the folders of the document repository. It selects a document (a script), or, when a
 * target file is set, a folder to store it in under a title; the selected path is then the
 * folder's path and the file's name.
 */
public class DirectoryDialog extends JDialog implements ActionListener {
	/**
	 * Value of DMSObject.getType() that marks a folder; every other type is treated as a document.
	 */
	private static final int FOLDER = 1;

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private DocRepository docRepos;
	private boolean showDocuments;
	private JTree tree;
	private DefaultTreeModel treeModel;
	private JTextField fileField = new JTextField(24);
	private JTextField titleField = new JTextField(24);
	private JPanel fieldPanel = new JPanel(new GridLayout(2, 2));
	private JLabel titleLabel;
	/**
	 * Stays true unless OK is pressed with an entry selected, so Cancel or closing the window
	 * leaves the dialog cancelled and the selected path null.
	 */
	private boolean cancelled = true;
	private String selectedPath;
	private String selectedTitle;

	/** Selects a document of the repository. */
	public DirectoryDialog(Frame parent, boolean modal, DocRepository repos) {
		this(parent, modal, repos, true);
	}

	/** Selects a document, or only a folder when showDocuments is false. */
	public DirectoryDialog(Frame parent, boolean modal, DocRepository repos, boolean showDocuments) {
		this(parent, modal, repos, showDocuments, null);
	}

	/** Selects the folder to store a file in, under the tree's root name. */
	public DirectoryDialog(Frame parent, boolean modal, DocRepository repos, String path, String rootName) {
		// Shows folders only; the file and title fields stay hidden until setTargetFileName is
		// called.
		this(parent, modal, repos, false, rootName);
	}

	private DirectoryDialog(Frame parent, boolean modal, DocRepository repos, boolean showDocuments, String rootName) {
		super(parent, modal);
		this.docRepos = repos;
		this.showDocuments = showDocuments;
		// A null root name falls back to the catalog's "root" text. The root holds a plain string,
		// not an Entry, so expand skips it and OK ignores it when selected.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootName == null ? msgCat.getMsg("root") : rootName);
		treeModel = new DefaultTreeModel(root);
		try {
			Folder f = repos.getRootFolder(repos.getDMS());
			if (f != null) {
				addChildren(root, f);
			}
		} catch (Exception e) {
			// A failure here still builds the dialog, with an empty tree shown after the error
			// dialog.
			Log.println(0, "DirectoryDialog: " + e);
			WindowUtil.errDlg(10455, e);
		}
		tree = new JTree(treeModel);
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				// Loading runs before the node expands, so the new children appear in this same
				// expansion; collapsing keeps them.
				expand((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		fieldPanel.add(new JLabel(msgCat.getMsg("File Name:")));
		fieldPanel.add(fileField);
		titleLabel = new JLabel(msgCat.getMsg("Title:"));
		fieldPanel.add(titleLabel);
		fieldPanel.add(titleField);
		// Hidden until setTargetFileName is called; while hidden, OK ignores the file field.
		fieldPanel.setVisible(false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(msgCat.getMsg("button.ok.text"));
		ok.setActionCommand("OK");
		ok.addActionListener(this);
		JButton cancel = new JButton(msgCat.getMsg("button.cancel.text"));
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(this);
		buttons.add(ok);
		buttons.add(cancel);
		JPanel south = new JPanel(new BorderLayout());
		south.add(fieldPanel, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(400, 420);
	}

	/** Adds the folders (and documents) of the folder; a folder gets its children on expanding. */
	private void addChildren(DefaultMutableTreeNode node, Folder folder) throws Exception {
		DMSObject[] contents = folder.getContents();
		for (int i = 0; contents != null && i < contents.length; i++) {
			boolean isFolder = contents[i].getType() == FOLDER;
			if (isFolder || showDocuments) {
				// allowsChildren follows isFolder, so documents are drawn as leaves.
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(new Entry(contents[i]), isFolder);
				if (isFolder) {
					// Placeholder child that makes the folder expandable before its contents are
					// known; expand removes it.
					child.add(new DefaultMutableTreeNode(""));
				}
				node.add(child);
			}
		}
	}

	private void expand(DefaultMutableTreeNode node) {
		// Skips nodes without an Entry (the root and placeholders) and folders already loaded, so
		// a folder is fetched again only if its last load failed.
		if (!(node.getUserObject() instanceof Entry) || ((Entry) node.getUserObject()).loaded) {
			return;
		}
		Entry e = (Entry) node.getUserObject();
		node.removeAllChildren();
		try {
			Folder f = docRepos.getFolder(e.obj.getPath());
			if (f != null) {
				addChildren(node, f);
			}
			// Set only after a successful load, so a folder that failed is tried again on its next
			// expansion.
			e.loaded = true;
		} catch (Exception ex) {
			Log.println(0, "DirectoryDialog.expand: " + ex);
			WindowUtil.errDlg(18437, ex);
			// Drops any children added before the failure and restores the placeholder, so the
			// folder can still be expanded.
			node.removeAllChildren();
			node.add(new DefaultMutableTreeNode(""));
		}
		// Tells the tree that this node's children were replaced; without it the JTree keeps
		// showing the old placeholder.
		treeModel.nodeStructureChanged(node);
	}

	/** The file to store and its default title; shows their fields. */
	public void setTargetFileName(String fileName, String title) {
		fileField.setText(fileName == null ? "" : fileName);
		titleField.setText(title);
		fieldPanel.setVisible(true);
	}

	public void hideTitleField() {
		titleLabel.setVisible(false);
		titleField.setVisible(false);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getSelectedPath() {
		return selectedPath;
	}

	public String getSelectedTitle() {
		return selectedTitle;
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			TreePath p = tree.getSelectionPath();
			// With nothing selected, or the root or a placeholder selected, OK does nothing and
			// the dialog stays open.
			Object o = p == null ? null : ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
			if (!(o instanceof Entry)) {
				return;
			}
			String path = ((Entry) o).obj.getPath();
			if (fieldPanel.isVisible() && fileField.getText().length() > 0) {
				// Adds a slash only when needed: folder "/docs" or "/docs/" with file "a.js" both
				// give "/docs/a.js". An empty file field keeps the bare folder path.
				path = path + (path.endsWith("/") ? "" : "/") + fileField.getText();
			}
			selectedPath = path;
			// The title is read even when its field is hidden.
			selectedTitle = titleField.getText();
			cancelled = false;
		}
		// Closes the dialog after a valid OK and after Cancel; an OK with no valid selection has
		// already returned.
		dispose();
	}

	/** A folder or document in the tree. */
	private static class Entry {
		DMSObject obj;
		/**
		 * True once the folder's contents have been added under its node.
		 */
		boolean loaded;

		Entry(DMSObject obj) {
			this.obj = obj;
		}

		public String toString() {
			return obj.getName();
		}
	}
}
