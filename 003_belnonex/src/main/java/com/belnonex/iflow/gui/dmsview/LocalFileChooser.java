package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.TextFieldValidator;
import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog for selecting a file location from a tree structure from a set of
 * select source directories.
 */
public class LocalFileChooser extends JDialog
        implements TreeSelectionListener, ActionListener, DocumentListener {
    /** Constant defining default max text length */
    private static final int MAX_TEXT_LENGTH = 65536;
    /** Path to the open icon resource */
    private static final String OPEN_ICON =
        "/com/belnonex/iflow/gui/dmsview/folder.png";
    /** Path to the close icon resource */
    private static final String CLOSE_ICON =
        "/com/belnonex/iflow/gui/dmsview/folder.png";
    /** Path to the file icon resource */
    private static final String FILE_ICON =
        "/com/belnonex/iflow/gui/dmsview/file.gif";

    /** Message catalog */
    private static final String CATALOG =
        "com.belnonex.iflow.common.locale.DevMgrStrings";
    
    /** Text field's validator for path text */
    protected TextFieldValidator pathValidator;
    /** Text field's validator for title text */
    protected TextFieldValidator titleValidator;

    
    /** List of source directories */
    private List directories;
    /** The tree */
    private JTree tree;
    /** Text field containing the selected path */
    private JTextField textPath;
    /** Text field containing the selected title */
    private JTextField textTitle;
    /** OK button */
    private JButton btnOk;
    /** Cancel button */
    private JButton btnCancel;
    /** Default title */
    private String defaultTitle;
    /** Flag indicating if the dialog has been cancelled */
    private boolean isCanceled = true;
    /** True if the OK button should be disabled until path text is entered */
    private boolean isSmartOkButton = false;
    
    /** The message catalogue to use */
    private MessageCatalog msgCat =
        new MessageCatalog(CATALOG);

    private static final long serialVersionUID = 1L;

    /**
     * Create a modal, centered, LocalFileChooser instance.
     * 
     * @param frame The parent frame
     * @param directories list of source directories
     * @return An instance of the LocalFileChooser
     */
    public static LocalFileChooser createCenteredModalDialog(
            Frame frame,
            List directories) {
        // A null default title means the Title label and field are never added to the panel.
        LocalFileChooser fileChooser =
            new LocalFileChooser(frame,
                    true,
                    null,
                    directories,
                    MAX_TEXT_LENGTH,
                    MAX_TEXT_LENGTH);
        WindowUtil.center(fileChooser);
        return fileChooser;
    }
    
    /**
     * Create a modal, centered, LocalFileChooser instance that
     * also shows a 'Title' field for editing.
     * 
     * @param parent The parent frame
     * @param directories list of source directories
     * @param title Default value for the title field
     * @return An instance of the LocalFileChooser
     */
    public static LocalFileChooser createCenteredModalDialogWithTitleArea(
            Frame parent,
            List directories,
            String title) {
        return createCenteredModalDialogWithTitleArea(parent,
                directories,
                title,
                MAX_TEXT_LENGTH,
                MAX_TEXT_LENGTH);
    }

    /**
     * Create a modal, centered, LocalFileChooser instance that
     * also shows a 'Title' field for editing.
     * 
     * @param parent The parent frame
     * @param directories list of source directories
     * @param title Default value for the title field
     * @param pathMax The max length of the path text
     * @param titleMax The max length of the title text
     * @return An instance of the LocalFileChooser
     */
    public static LocalFileChooser createCenteredModalDialogWithTitleArea(
            Frame parent,
            List directories,
            String title,
            int pathMax,
            int titleMax) {
        // A null title becomes "" so that the title area is still shown. Only a null defaultTitle
        // hides it.
        if (title == null)
            title = "";
        LocalFileChooser fileChooser =
            new LocalFileChooser(parent,
                    true,
                    title,
                    directories,
                    pathMax,
                    titleMax);
        WindowUtil.center(fileChooser);
        return fileChooser;
    }
    
    /** Constructor */
    LocalFileChooser(
            Frame parent,
            boolean isModal,
            String defaultFieldTitle,
            List directories,
            int pathMax,
            int titleMax) {
        super(parent, isModal);
        this.directories = directories;
        defaultTitle = defaultFieldTitle;
        
        // The wait cursor covers createDialog, which lists every source directory recursively
        // before the dialog can be shown. The previous cursor is restored afterwards.
        Cursor cur = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        createDialog();
        setDefaultDialogTitle();
        // This runs after createDialog because it replaces the renderer on the tree built there.
        if (isWindowsUIUsed())
        	setIconsForWindows();
        setCursor(cur);
        // The validators and document listeners need textPath and textTitle, which createPathPanel
        // creates. So both calls must follow createDialog.
        prepareValidator(pathMax, titleMax);
        prepareDocumentListeners();
    }

    

    /**
     * Returns true if the dialog is cancelled, false otherwise
     * @return true/false
     */
    public boolean isCancelled() {
        // This starts as true and only the OK button sets it to false. Closing the window any
        // other way reports the dialog as cancelled.
        return isCanceled;
    }

    /**
     * Return the file path that was selected.
     * @return string containing the file path
     */
    public String getFilePath() {
        // Backslashes are converted in typed text as well as in tree selections. For example,
        // "C:\docs\a.txt" becomes "C:/docs/a.txt".
        return this.textPath.getText().replaceAll("\\\\", "/");
    }

    /**
     * Gets the file title.
     * @return A string containing the file title
     */
    public String getFileTitle() {
        return textTitle.getText();
    }
        
    /**
     * This is called when a selection has been made via the tree
     * @param e The tree selection event
     */
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
            tree.getLastSelectedPathComponent();
        if (node == null) return;
        // Only leaves fill the path. A directory never counts as a leaf, because createNodes gives
        // even an empty one a placeholder child.
        if (node.isLeaf()) {
            WrappedFile file = (WrappedFile) node.getUserObject();
            // The placeholder child under an empty or unlistable directory has no user object, so
            // selecting it changes nothing.
            if (file != null)
                this.textPath.setText(file.getFullPath());
        }

    }

    /**
     * Invoked when an action occurs.  Basically, the only action
     * that occurs is for the buttons, and they will simpley close
     * this dialog.
     * 
     * @param e The action event
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == btnOk || source == btnCancel) {
            this.isCanceled = (source == btnCancel);
            // Hiding a modal dialog returns control to the caller waiting on setVisible(true). The
            // caller then reads isCancelled and the fields.
            this.setVisible(false);
        }
    }
    
    /**
     * Enables a sort of Smart Ok Button. From now on, the Ok button becomes automatically 
     * enabled only when the path text field is filled. If the dialog includes the title text field,
     * the Ok button will be enabled only when both path and title fields are filled.
     * 
     */
    public void enableSmartOkButton() {
        // The button is disabled at once. It is only re-evaluated on the next edit, so text
        // already present does not enable it until something is typed or deleted.
        btnOk.setEnabled(false);
        isSmartOkButton = true;
    }
    
    /**
     * Prepares the validator for text fields
     * @param pathMax The max length of the path text
     * @param titleMax The max length of the title text
     */
    protected void prepareValidator(int pathMax, int titleMax) {
        pathValidator = new TextFieldValidator(
                textPath, 
                3);
        titleValidator = new TextFieldValidator(
                textTitle, 
                3);
        // Both fields accept a length of 0, so an empty path or title passes the length limit.
        pathValidator.setLimits(0, pathMax);
        titleValidator.setLimits(0, titleMax);
    }
    
    /** Creates the dialog */
    private void createDialog() {
        // Set the dialog properties
        this.setSize(400, 450);

        // Setup the dialog's layout
        Container pane = this.getContentPane();
        JPanel p1 = createTreePanel();
        JPanel p2 = createPathPanel();
        JPanel p3 = createButtonPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // Layout the tree
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10, 10, 5, 10);
        gbl.setConstraints(p1, gbc);

        // Layout the path panel
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(p2, gbc);

        // Layout the button panel
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbl.setConstraints(p3, gbc);

        pane.setLayout(gbl);
        pane.add(p1);
        pane.add(p2);
        pane.add(p3);
    }

    private JPanel createButtonPanel() {
        btnOk = new JButton(msgCat.getMsg("OK"));
        btnOk.addActionListener(this);
        btnCancel = new JButton(msgCat.getMsg("Cancel"));
        btnCancel.addActionListener(this);

        // Get the preferred size of the widest button and set
        // the preferred size of the buttons to that of the widest.
        Dimension dim = btnCancel.getPreferredSize();
        // The OK button takes Cancel's preferred size, so both buttons are the same size whatever
        // the label lengths.
        btnOk.setPreferredSize(dim);

        // Insert the buttons into the panel
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        p.add(btnOk);
        p.add(btnCancel);
        return p;
    }

    private JPanel createPathPanel() {
        // Create the labels
        JLabel labelPath = new JLabel(msgCat.getMsg("Path"));
        JLabel labelTitle = new JLabel(msgCat.getMsg("Title"));

        // Create the text fields
        textPath = new JTextField();
        textTitle = new JTextField();

        // Layout everything
        JPanel p = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.02;
        gbl.setConstraints(labelPath, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbl.setConstraints(labelTitle, gbc);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 0, 10);
        gbl.setConstraints(textPath, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbl.setConstraints(textTitle, gbc);

        p.setLayout(gbl);
        p.add(labelPath);
        p.add(textPath);
        // textTitle always exists and is listened to, even when it is not added. With no title
        // area, getFileTitle returns "".
        if (defaultTitle != null) {
            // Only add the title components if the user indicated that there
            // should be one.
            p.add(labelTitle);
            textTitle.setText(defaultTitle);
            p.add(textTitle);
        }
            
        return p;
    }

    private JPanel createTreePanel() {
        DefaultMutableTreeNode root =
            new DefaultMutableTreeNode();
        createPrimaryNodes(root);

        // Create the tree
        tree = new JTree(root);
        // The root is hidden, so each source directory appears as a top-level node. Root handles
        // keep those nodes expandable.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // With single selection, getLastSelectedPathComponent in valueChanged refers to the only
        // selected node.
        tree.getSelectionModel().
            setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);

        // Put the tree in a scroll pane
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(tree);

        // Add the scroll pane to this dialog
        JPanel p = new JPanel(new BorderLayout());
        p.add(scrollPane, BorderLayout.CENTER);

        return p;
    }

    // Create the primary nodes
    private void createPrimaryNodes(DefaultMutableTreeNode top) {
        // Loop over all of the base directories and add them to the
        // tree node.
        Iterator it = directories.iterator();
        while(it.hasNext()) {
            // Each entry in directories must be a String; any other type fails this cast.
            String path = (String)it.next();
            File f = new File(path);
            // A source directory that does not exist is skipped without notice.
            if (f.exists()) {
                // Base directories are labelled with their full path. Everything below them shows
                // only its name.
                MutableTreeNode n = createNodes(f, true);
                top.add(n);
            }
        }
    }

    // Create the nodes recursively
    private MutableTreeNode
            createNodes(File f, boolean isBaseDir) {
        DefaultMutableTreeNode top =
            new DefaultMutableTreeNode(new WrappedFile(f, isBaseDir));
        // The whole subtree is read now, at construction, not when a node is expanded.
        File[] files = f.listFiles();
        // listFiles gives null for a plain file or an unreadable directory. The placeholder child
        // keeps the node expandable and non-leaf.
        if (files == null || files.length == 0) {
            // This directory contains nothing or cannot be listed.
            // Simply add an empty node.
            top.add(new DefaultMutableTreeNode());
        } else {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory())
                    top.add(createNodes(file, false));
                else
                    top.add(new DefaultMutableTreeNode(new WrappedFile(file, false)));
            }
        }
        return top;
    }

    private void setDefaultDialogTitle() {
        this.setTitle(msgCat.getMsg("Select or enter file location and name of source file"));
    }
    
    // Sets the standard Windows icons into the JTree
    private void setIconsForWindows() {
        // Get the new icons
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        ImageIcon icnOpen = getImageIcon(OPEN_ICON);
        ImageIcon icnClose = getImageIcon(CLOSE_ICON);
        ImageIcon icnFile = getImageIcon(FILE_ICON);
        
        // Just in case they failed (for some reason -- like this is running in
        // a jar and the resource couldn't be found), only set them if they
        // passed.
        if (icnOpen != null) renderer.setOpenIcon(icnOpen);
        if (icnClose != null) renderer.setClosedIcon(icnClose);
        if (icnFile != null) renderer.setLeafIcon(icnFile);
        
        // Set the renderer (with the new icons)
        tree.setCellRenderer(renderer);
    }
    
    // Gets an image icon from the given path.  Returns null if the path
    // can't be found.
    private ImageIcon getImageIcon(String path) { 
      InputStream s = getClass().getResourceAsStream(path);
      if (s == null) return null;
      // The inner finally closes the stream whether or not reading succeeds. Any read or close
      // failure yields null, so the default icon is kept.
      try {
        try {
            BufferedImage img = ImageIO.read(s);
            return new ImageIcon(img);
        } finally {
            s.close();
        }
      } catch (Exception ex) {
          return null;
      }
    }
    
    // Returns a flag indicating if the Windows (tm) look and feel is being
    // used.
    private boolean isWindowsUIUsed() {
        LookAndFeel feel = UIManager.getLookAndFeel();
        // A null look and feel counts as not Windows.
        if (feel == null) return false;
        String name = feel.getName();
        return (name.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel") ||
                name.equals("Windows"));
    }
    
    /**
     * Prepares the listeners for the text field
     */
    private void prepareDocumentListeners() {
        // Both documents are watched even when the title field is hidden. The title check below
        // applies only when defaultTitle is non-null.
        textPath.getDocument().addDocumentListener(this);
        textTitle.getDocument().addDocumentListener(this);
    }
    
    // Implements the DocumentListener method. Check if the OK button should be
    // activated
    public void changedUpdate(DocumentEvent e) {
        if (!isSmartOkButton) return;
        
        // The path is trimmed, so whitespace alone does not enable OK. The title is tested
        // untrimmed.
        if (textPath.getText().trim().length() > 0) {
            if (defaultTitle == null) {
               btnOk.setEnabled(true); 
            } else {
                btnOk.setEnabled(textTitle.getText().length() > 0);
            }
        } 
        else {
            btnOk.setEnabled(false);
        }
    }
    
    // Implements the DocumentListener method
    public void insertUpdate(DocumentEvent e) {
        // Insertions and removals go through the same check, so every edit re-evaluates the OK
        // button.
        changedUpdate(e);
    }

    // Implements the DocumentListener method
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }
    
    // Class to hold file and toString info
    private static class WrappedFile {
        private final File f;
        private final boolean isFullPathNeeded;
        WrappedFile(File f, boolean isFullPathNeeded) {
            this.f = f;
            this.isFullPathNeeded = isFullPathNeeded;
        }
        
        File getFile() {
            return f;
        }
        
        String getFullPath() {
            String path = f.getAbsolutePath();
            // Backslash separators become "/" only where the platform separator is a backslash.
            if (File.separator.equals("\\")) {
                return path.replaceAll("\\\\", "/");
            } else {
                // On other systems, there is no need to convert.
                return path;
            }
        }
        
        public String toString() {
            // Base directory nodes show the absolute path; all other nodes show the file name.
            return isFullPathNeeded ? getFullPath() : f.getName();
        }
    }

}
