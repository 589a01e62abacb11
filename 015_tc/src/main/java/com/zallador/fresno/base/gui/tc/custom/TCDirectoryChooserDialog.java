package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpPanel;
import com.zallador.fresno.base.util.QuickSort;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Modal chooser showing file system roots under one top node. Each directory's contents are loaded
 * the first time it is expanded or clicked.
 */
public class TCDirectoryChooserDialog extends JDialog implements TCOkCancelHelpListener {
	private static final boolean DEBUG = false;
	
	/*********************************************************************************
	 * Constants
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");


	/*******************************************************************************
	 * Static Variables
	 */
	private static ResourceManager _rm = TCApp.getResourceManager();
	  						
	private static final String MY_COMPUTER = 
		_rm.getString("TCDirectoryChooserDialog.MyComputer.Node");

	/*********************************************************************************
	 * Static functions
	 */
	public static WindowAdapter createDialogListener(final com.zallador.fresno.base.gui.tc.custom.TCDirectoryChooserDialog aDialog ){
		
		// Closing the window only hides it and keeps the last path, unlike Cancel, which clears
		// it.
		WindowAdapter windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				aDialog.setVisible(false);
			}
		};
		return windowListener;
	}
	/**
	 * chooseDirectory dynamically create a TCDirectoryChooserDialog specifying
	 * aFrame as its parent.
	 * @param aFrame to set parent in a dialog box
	 */
	public static final String chooseDirectory(JFrame aFrame, boolean resizable){
		// derive the title from a resource string so that 
		// caller can use language specific parms.
		String title = TCApp.getResourceManager().getString("TCDirectoryChooserDialog.ChooseDirectory.Title");
		return chooseDirectory(aFrame, title, resizable, null);
	}
	/** 
	 * chooseDirectory dynamically create a TCDirectoryChooserDialog specifying
	 * aFrame as its parent, without a preselected directory.
	 */
	public static final String chooseDirectory(JFrame aFrame, String title, boolean resizable){
		return chooseDirectory(aFrame, title, resizable, null);
	}

	/** 
	 * chooseDirectory dynamically create a TCDirectoryChooserDialog specifying
	 * aFrame as its parent sets preselect directory to specified directory.
	 */
	public static final String chooseDirectory(JFrame aFrame, String title, boolean resizable, File directory){
		// The dialog is modal, so setVisible blocks until OK, Cancel or close. The path must be
		// read before dispose.
		TCDirectoryChooserDialog chooser = new TCDirectoryChooserDialog(aFrame, title, resizable, directory);
		chooser.setVisible(true);
		String directoryPath = chooser.getDirectoryPath();
		chooser.dispose();
		chooser = null;
		return directoryPath;
	}

	/*******************************************************************************************************
	 * chooseFiles dynamically creates a TCDirectoryChooserDialog specifying a
	 * aFrame as its parent.
	 */
	public static final String chooseFiles(JFrame aFrame, boolean resizable){
		String title = TCApp.getResourceManager().getString("TCDirectoryChooserDialog.ChooseDirectory.Title");
		return chooseFiles(aFrame, title, resizable, null);
	}

	/** 
	 * chooseFiles dynamically create a TCDirectoryChooserDialog specifying
	 * aFrame as its parent, without a preselected directory.
	 */
	public static final String chooseFiles(JFrame aFrame, String title, boolean resizable){
		return chooseFiles(aFrame, title, resizable, null);
	}

	/** 
	 * chooseFiles dynamically create a TCDirectoryChooserDialog specifying
	 * aFrame as its parent sets preselect directory to specified directory.
	 */
	public static final String chooseFiles(JFrame aFrame, String title, boolean resizable, File file){
		// The trailing true makes plain files appear as leaves next to directories.
		TCDirectoryChooserDialog chooser = new TCDirectoryChooserDialog(aFrame, title, resizable, file, true);
		chooser.setVisible(true);
		String directoryPath = chooser.getDirectoryPath();
		chooser.dispose();
		chooser = null;
		return directoryPath;
	}

	/*******************************************************************************
	 * Instance Variables
	 */
	private JFrame 			_parent;
	private String			directoryPath;
	private TreePath 		currentTreePath;
	private JTree			fileSystemTree;
	private TCDirectoryMutableTreeNode 
							currentTreeNode;
	private JButton			_okButton;
	private JButton			_cancelButton;
	
	private boolean			_displayFiles;

	/*************************************************************************************
	 * constructors
	 */

	private TCDirectoryChooserDialog(JFrame aFrame, boolean resizable){
		this(aFrame, TCApp.getResourceManager().getString("TCDirectoryChooserDialog.ChooseDirectory.Title"), resizable, null);
	}
	/**
	 * Constructor TCDirectoryChooserDialog
	 * @param aFrame the frame that is launching me
	 * @param title	  the title that I shall use at the top of my pane
	 */
	private TCDirectoryChooserDialog(JFrame aFrame, String title, boolean resizable, File directory){
		this(aFrame, title, resizable, directory, false);
	}
	
	private TCDirectoryChooserDialog(JFrame aFrame, String title, boolean resizable, File directory, boolean displayFiles){
		// Modal, so callers block in setVisible.
		super(aFrame, title, true);
		addWindowListener(createDialogListener(this));
		setDialogParent(aFrame);
		initialize(resizable,directory, displayFiles);
		TCUtils.centerOnScreen(this);
	}

	
	/**
	 * createWindowListener
	 * @return WindowAdapter
	 */
	public static WindowAdapter createWindowListener()
	{
		// Exits the JVM on close; the dialog itself attaches createDialogListener instead.
		WindowAdapter windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				System.exit(0);
			}
		};
		return windowListener;
	}

	/*************************************************************************************
	 * setDialogParent
	 * parent is the dialog that launched me
	 */
	public void setDialogParent(JFrame aFrame)
	{
		_parent = aFrame;
	}
	
	/**
	 * getDialogParent
	 * @return JFrame
	 */
	public JFrame getDialogParent()
	{
		return _parent;
	}

	/*********************************************************************************
	 * setFileSystemTree
	 */
	public void setFileSystemTree(JTree aTree)
	{
		fileSystemTree = aTree;
	}

	public JTree getFileSystemTree()
	{
		return fileSystemTree;
	}

	public void setCurrentTreePath(TreePath aTreePath)
	{
		currentTreePath = aTreePath;
	}
	/**
	 * @return javax.swing.tree.TreePath
	 */
	public TreePath getCurrentTreePath()
	{
		return currentTreePath;
	}

	public void setCurrentTreeNode(TCDirectoryMutableTreeNode aTreeNode)
	{
		currentTreeNode = aTreeNode;
	}
	
	/**
	 * @return TCDirectoryMutableTreeNode
	 */
	public TCDirectoryMutableTreeNode getCurrentTreeNode()
	{
		return currentTreeNode;
	}

	/*******************************************************************************
	 * setDirectoryPath holds the cumulative path names as we walk the tree.
	 */
	public void setDirectoryPath(String aString)
	{
		// Changed on every expansion and click, so OK returns the last node expanded or clicked,
		// which may differ from the highlighted row.
		directoryPath = aString;
	}
	
	public String getDirectoryPath()
	{
		return directoryPath;
	}

	/************************************************************************************************
	 * initialize the dialog that will be called by the parent when trying to find a directory path
	 */
	public void initialize(boolean resizable)
	{
		initialize(resizable, null, false);
	}
	
	public void initialize(boolean resizable, File directory, boolean displayFiles)
	{
		// Fixed starting size; the constructor centers the dialog after initialize lays it out.
		this.setSize(new Dimension(325, 325));
		this.setResizable(resizable);
		_displayFiles = displayFiles;
	
		FileSystemView fileSystemView = FileSystemView.getFileSystemView();
		
		JPanel topPane = new JPanel();
		topPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		topPane.add(new JLabel(_rm.getString("TCDirectoryChooserDialog.Directories.Label")));
		topPane.setBorder(	new EmptyBorder(10,5,5,5));
		getContentPane().add("North", topPane);
		getContentPane().add("Center", initializeFileSystem(fileSystemView, directory));
		getContentPane().add("South", new TCOkCancelHelpPanel(this));
	}

	/********************************************************************************************************
	 * createButtonPane builds a right-aligned panel holding the OK and Cancel buttons.
	 */
	public JPanel createButtonPane()
	{
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		initializeButtons();
		addButtons(buttonPane);
		return buttonPane;
	}


	/******************************************************************************
	 * initializeButtons creates the OK and Cancel buttons.
	 */
	public void initializeButtons()
	{
		_okButton = new JButton(_rm.getString("TCDirectoryChooserDialog.OK.Button"));
		_cancelButton = new JButton(_rm.getString("TCDirectoryChooserDialog.Cancel.Button"));

	}
	
	public void addButtons(JPanel buttonPane)
	{
		JPanel gridPanel = new JPanel();
		// One row, two equal cells, 10 pixels apart.
		gridPanel.setLayout(new GridLayout(1,2,10,0));
		
		gridPanel.add(_okButton);
		gridPanel.add(_cancelButton);
		buttonPane.add(gridPanel);
	}	
	
	public JPanel initializeFileSystem(FileSystemView fileSystemView)
	{
		return initializeFileSystem(fileSystemView, null);
	}
	
	public JPanel initializeFileSystem(FileSystemView fileSystemView, File targetDirectory)
	{
		JPanel aPane = new JPanel();
		aPane.setBorder(new EmptyBorder(5,20,5,20));
		aPane.setLayout(new BorderLayout());
		
		File[] roots = fileSystemView.getRoots();
		// The top node carries a resource label only; the roots below it are named by
		// File.toString(), which selectDestinationPath compares against.
		TCDirectoryMutableTreeNode topLevel = new TCDirectoryMutableTreeNode(MY_COMPUTER);
		// Starting at the top node lets selectDestinationPath search from the roots.
		setCurrentTreeNode(topLevel);
		try{
			for (int i = 0;i< roots.length;i++){
				TCDirectoryMutableTreeNode aTreeNode = new TCDirectoryMutableTreeNode(roots[i].toString());
				topLevel.add(aTreeNode);
			}
			JTree directoryListingTree = new JTree();
			directoryListingTree.setModel(new DefaultTreeModel(topLevel));
			MouseListener ml = createMouseListener(directoryListingTree);
		
			directoryListingTree.addMouseListener(ml);
			directoryListingTree.addTreeExpansionListener(new TreeExpansionListener(){
				public void treeCollapsed(TreeExpansionEvent treeEvent){
				}
				public void treeExpanded( TreeExpansionEvent treeEvent)
				{
					try {
						JTree aTree = (JTree)treeEvent.getSource();
						TreePath aTreePath = treeEvent.getPath();
						TCDirectoryMutableTreeNode aTreeNode = 
							(TCDirectoryMutableTreeNode ) aTreePath.getLastPathComponent();
						setDirectoryPath(getFullPathName(aTreePath));
						setCurrentTreeNode(aTreeNode);
						// Children are read only once, when a node is first opened; a node with
						// children is never reread. An empty directory is listed again each time
						// because it still has no children.
						if (!aTreeNode.hasChildren()){
							if (createDirectoryListingFor(aTreePath, aTreeNode)){
								// The model is told only when the listing returned true; otherwise
								// the view is not refreshed.
								updateTree(aTreeNode);
							}
						}
					} 
					catch (NullPointerException nullPointerException) {}
				}
			});
			JScrollPane aScrollPane = new JScrollPane(directoryListingTree);
			aScrollPane.setSize(300, 300);
			aPane.add(aScrollPane);
			setCurrentTreePath(new TreePath(topLevel.getPath()));
			setFileSystemTree(directoryListingTree);
			
			// Runs after the tree and listeners exist, because expansion relies on the expansion
			// listener to load each level.
			if (targetDirectory != null)
				selectDestinationPath(directoryListingTree, targetDirectory);	
		}
		catch (NullPointerException nullPointerException){
			TCApp.getApp().getTracer().traceString(4, "NullPointer!!!");
		}
		
		return aPane;
	}

	/**
	 * Walks the tree from the current node, one path component per level, and expands each match.
	 * For example, "C:\Users\x" gives "C:\", "Users", "x" when root names end with the separator,
	 * and "/home/x" gives "/", "home", "x".
	 */
	private void selectDestinationPath(JTree tree, File directory) 
	{
		boolean isUnixFileSystem = false;
		String absolutePath = directory.getAbsolutePath();		
		StringTokenizer token = new StringTokenizer(absolutePath, File.separator);
		Vector list = new Vector();
		int i = 0;
		while (token.hasMoreTokens())
		{
			list.addElement(token.nextToken());
			i++;
		}
		//get the root files
		String temp = null;
		File[] roots = FileSystemView.getFileSystemView().getRoots();
		if(roots.length > 0) {
			temp = roots[0].toString();
			// A first root equal to the separator marks a single "/" root; its component list then
			// gets "/" prepended.
			if(temp.equals(File.separator))
				isUnixFileSystem = true;
		}	
		// When there is at least one component after splitting, the first one gets a trailing
		// separator so it matches root names such as "C:\".
		if(!list.isEmpty() && !list.elementAt(0).toString().endsWith(File.separator)) {
			if(temp.endsWith(File.separator) && !isUnixFileSystem)
				list.setElementAt((String) list.elementAt(0)+ File.separator, 0);
		}
		String[] pathList;
		if (!isUnixFileSystem) {
			pathList = new String[i];
			for (i = 0; i<pathList.length; i++) {
				pathList[i] = new String(list.elementAt(i).toString());
				System.out.println(pathList[i]);
			}
		}
		else {
			pathList = new String[i+1];
			pathList[0] = File.separator;
			for (i = 1; i<pathList.length; i++) {
				pathList[i] = new String(list.elementAt(i-1).toString());
				System.out.println(pathList[i]);
			}
		}	
			for (i = 0; i < pathList.length; i++) {
				TCDirectoryMutableTreeNode currentRootNode = getCurrentTreeNode();
				Enumeration child = currentRootNode.children();
				while(child.hasMoreElements()) {
					boolean flag = false;
					TCDirectoryMutableTreeNode currentNode = (TCDirectoryMutableTreeNode)child.nextElement();
					// Only the root level is matched ignoring case, since a drive letter's case
					// can differ from the root's name; deeper levels must match exactly.
					if(i == 0) {
						if(currentNode.toString().equalsIgnoreCase(pathList[i]))
							flag = true;
					}	
					else {
						if(currentNode.toString().equals(pathList[i]))
							flag = true;
					}
					if(flag) {
						// The next pass searches this node's children. If no child matches, the
						// current node stays put, and later components are looked up under it.
						setCurrentTreeNode(currentNode);
						TreePath currentPath = new TreePath(currentNode.getPath());
						// Expanding fires treeExpanded synchronously, which lists this node's
						// children before the next loop pass searches them; it also sets
						// directoryPath, so pressing OK at once returns the preselected directory.
						tree.expandPath(currentPath);
						setCurrentTreePath(currentPath);
						break;
					}
				}
			}	
			tree.setSelectionRow(tree.getRowForPath(getCurrentTreePath()));
			tree.scrollPathToVisible(getCurrentTreePath());
			tree.setSelectionPath(getCurrentTreePath());
			System.out.println(getCurrentTreePath());
	}
	/*********************************************************************************************************************
	 * This is the directory string in the event listener callbacks
	 */
	private String getFullPathName(TreePath aTreePath)
	{
		// Index 0 is the MY_COMPUTER node and never enters the path. Parts are joined without
		// doubling the separator after a root and with no trailing one: [top, "C:\", "Users"]
		// gives "C:\Users", and a path holding only the top node gives "".
		String directoryName = "";
		Object[] anArray = aTreePath.getPath();
		for (int i = 1; i < anArray.length; i++){
			directoryName += anArray[i];
			if (!directoryName.endsWith(FILE_SEPARATOR) && (i<anArray.length-1)){
				directoryName += FILE_SEPARATOR;
			}
		}
		return directoryName;
	}

	/***********************************************************************************************************
	 * createDirectoryListingFor creates a directory listing of files below this directory
	 * @return whether or not anything was found
	 */
	private boolean createDirectoryListingFor(TreePath aTreePath, TCDirectoryMutableTreeNode aTreeNode)
	{
		boolean hasChildren = false;
		try {
			String directoryName = getFullPathName(aTreePath);
			File directory = new File(directoryName);
			// directory.list() yields only names and returns null for unreadable entries; any
			// exception here makes the method return false.
			String[] sortedDirectoryListing = (String[]) QuickSort.sortAscending(directory.list());
			if (sortedDirectoryListing.length != 0){
				for (int i = 0; i < sortedDirectoryListing.length; i++){
					String fullFilename = directoryName + FILE_SEPARATOR + sortedDirectoryListing[i]+FILE_SEPARATOR;
		
					File aFile = new File(fullFilename);
					if (aFile.isDirectory()){
						// Nodes hold bare names, and getFullPathName rebuilds the full path from
						// the chain of names.
						aTreeNode.add(new TCDirectoryMutableTreeNode(sortedDirectoryListing[i]));
						hasChildren = true;
					}
					else if (_displayFiles){
						aTreeNode.add(new TCFileMutableTreeNode(sortedDirectoryListing[i]));
						hasChildren = true;
					}
				}
			}
		
			return hasChildren;
		}
		catch (Exception exception){
			return false;
		}
	}

	/******************************************************************************************
	 * updateTree notifies the tree model that the structure below aTreeNode changed.
	 */
	public void updateTree(TCDirectoryMutableTreeNode aTreeNode)
	{
		JTree aTree = getFileSystemTree();
		((DefaultTreeModel)(aTree.getModel())).nodeStructureChanged(aTreeNode);
	}

	/*************************************************************************************************
	 * createTreePath populates TCDirectoryMutableTreeNode  with TCDirectoryMutableTreeNodes
	 * representing the directory
	 */
	public TCDirectoryMutableTreeNode createTreePath(File directory){
		// Builds the whole subtree eagerly and recursively. Non-directories return null and are
		// left out, and each node is labelled with its full path, not a bare name.
		if (!directory.isDirectory()){
			return null;
		}
		TCDirectoryMutableTreeNode aDirectoryTreeNode = new TCDirectoryMutableTreeNode(directory.toString());
		String[] files = directory.list();
		// an unreadable directory yields no listing
		if (files == null){
			return aDirectoryTreeNode;
		}
		for (int i = 0; i < files.length; i++){
			File tempFile = new File(directory+System.getProperty("file.separator")+files[i]);
			TCDirectoryMutableTreeNode aTreeNode = createTreePath(tempFile);
			if (aTreeNode != null){
				aDirectoryTreeNode.add(aTreeNode);
			}
		}
		return aDirectoryTreeNode;
	}

	/*******************************************************************************************
	 * TCOkCancelHelpListener interface permits me to accept events and 
	 * decide what I am going to do with them.
	 */
	public void actionOnOk(AWTEvent event){
		setVisible(false);
	}

	/*******************************************************************************************
	 * TCOkCancelHelpListener interface permits me to accept events and 
	 * decide what I am going to do with them.
	 */
	public void actionOnCancel(AWTEvent event){
		// A null path makes the choose methods return null.
		clearDirectoryPath();
		setVisible(false);
	}

	/*******************************************************************************************
	 * TCOkCancelHelpListener interface permits me to accept events and 
	 * decide what I am going to do with them.
	 */
	public void actionOnApply(AWTEvent event){}

	/*******************************************************************************************
	 * TCOkCancelHelpListener interface permits me to accept events and 
	 * decide what I am going to do with them.
	 */
	public void actionOnHelp(AWTEvent event){}

	/******************************************************************************************
	 * clearDirectoryPath
	 */
	public void clearDirectoryPath(){
		setDirectoryPath(null);
	}

	/**
	 * createMouseListener loads the directory listing of a clicked node
	 * and makes it the current selection.
	 */
	public MouseListener createMouseListener(final JTree directoryListingTree)
	{
		MouseListener ml = new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// Row -1 means the click hit no row; the path, possibly null, is still stored as
				// current.
				int selRow = directoryListingTree.getRowForLocation(e.getX(),e.getY());
				TreePath selectionPath = directoryListingTree.getPathForLocation(e.getX(), e.getY());
				setCurrentTreePath(selectionPath);
				if (selRow != -1) {
					if (e.getClickCount() == 1) {
						TCDirectoryMutableTreeNode aTreeNode = 
							(TCDirectoryMutableTreeNode ) directoryListingTree.getLastSelectedPathComponent();
						if (aTreeNode != null)
						{
							setDirectoryPath(getFullPathName(selectionPath));
							setCurrentTreeNode(aTreeNode);
							if (!aTreeNode.hasChildren()){
								if (createDirectoryListingFor(selectionPath, aTreeNode)){
									updateTree(aTreeNode);
								}
							}
						}
					} 
					else if (e.getClickCount() == 2) {
						// process double click events
						TCDirectoryMutableTreeNode aTreeNode = 
							(TCDirectoryMutableTreeNode ) directoryListingTree.getLastSelectedPathComponent();
						
						setDirectoryPath(getFullPathName(selectionPath));
						setCurrentTreeNode(aTreeNode);
						if (!aTreeNode.hasChildren()){
							if (createDirectoryListingFor(selectionPath, aTreeNode)){
								updateTree(aTreeNode);
							}
						}
					}
				}
			}
		};
		return ml;
	}


	/**
	 * Exits at once without showing anything.
	 */
	public static void main(String[] arg){
		System.exit(0);
	}
}
