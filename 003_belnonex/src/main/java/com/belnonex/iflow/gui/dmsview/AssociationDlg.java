/*
 * Builds a dialog that lets the user view, add and remove the document types held in a
 * DocRepository. Each type pairs a name with a set of file extensions and a handler program. The
 * constructor lays out a list, three text fields and a column of buttons, registers the dialog as
 * listener for all of them, and then calls fillList to load the repository's type names into the
 * shared list model. Button presses route through actionPerformed to one handler each, and
 * selecting a list entry copies that type into the fields and enables Remove. Adding checks the
 * fields, the uniqueness of the name and extensions, and where the handler is before it writes to
 * the repository and appends to the list.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.DocType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//=============================================================================
//Dialog class for Association Editor
//=============================================================================
public class AssociationDlg extends JDialog implements ActionListener, ListSelectionListener, WindowListener
{
    /**
     * Set once addNotify has widened the dialog by its insets, so a later addNotify call on the
     * same dialog does not grow it a second time.
     */
    private boolean fComponentsAdjusted = false;

    /**
     * Extension input is split first on blanks and then each piece on commas, so "doc, txt" and
     * "doc,txt rtf" both yield separate extensions.
     */
    private static final String SPACE_SEPARATOR = " ";
    /**
     * Also used to join accepted extensions in extList, which is the form passed to addDocType.
     */
    private static final String COMMA_SEPARATOR = ",";

    private Frame   _Parent;
    private JList       _list;
    private JLabel      _label1, _label2, _label3;
    private DocRepository _docRep;
    private JButton     _btnAdd, _btnClose, _btnRemove, _btnBrowse;
    private JTextField  typeField, extField, handlerField;
    /**
     * The repository's types as of the last fillList, or null when the lookup failed or returned
     * none. Types added or removed later change only listModel, not this array.
     */
    private DocType[]   _docTypes;
    /**
     * Comma-terminated extensions from the last successful isUniqueExt call, e.g. "doc,txt,".
     * btnAddAction strips the final comma, saves the result, then resets it to empty.
     */
    private String      extList = new String();
    /**
     * Last extension token read by isUniqueExt; set to null at the start of each call.
     */
    private String      tempExt = new String();


    private MessageCatalog msgCat;

    /**
     * Backs _list with the type names shown. fillList, btnAddAction and btnRemoveAction change it,
     * and isUniqueType checks new names against it.
     */
    private DefaultListModel listModel = new DefaultListModel();

    // =============================================================================
    // fill the list with the names of all doc types in the repository
    // =============================================================================
    private void fillList()
    {
        Log.println(2, "AssociationDlg.fillList()");

        // Both guards matter: with no repository the list simply stays empty, and the constructor
        // calls this only after _list exists.
        if (_docRep == null) { return; }
        if (_list   == null) { return; }

        //------------------------
        // Clear the list
        //------------------------
        for (int i = listModel.getSize() - 1; i >= 0; --i) {
            // Removes from the end so the indices of entries not yet removed stay valid while the
            // loop counts down.
            listModel.remove(i);
        }

        //----------------------------------------------
        // Return from this method if no doc types exist
        //----------------------------------------------
        _docTypes = null;
        // A repository error is logged and shown, then leaves _docTypes null, so the method
        // returns with an empty list instead of throwing.
        try {
          _docTypes = _docRep.getDocTypes();
        }
        catch(ModelException ex) {
          Log.println(0,"AssociationDlg.fillList(): "
                      + ex);
          WindowUtil.errDlg(18436,ex);
        }
        // A null or zero-length result both leave the list empty.
        if (_docTypes == null) { return; }
        int length = _docTypes.length;
        if (length < 1)        { return; }

        //-----------------------------------------------------
        // Put the doc type names into the list model.
        //-----------------------------------------------------
        for (int i = 0; i < length; i++) {
            // Only names go into the model; valueChanged later fetches the full type again by this
            // name through getDocType.
            String name = _docTypes[i].getName();
            listModel.addElement(name);
        }
    }

	/**
	 * Keeps the size set before the peer existed, and after super.addNotify grows width and height
	 * by the insets so the content area keeps that size. For example, 532x348 with insets left 4,
	 * right 4, top 23, bottom 4 becomes 540x375. Skipped when WindowUtil reports Netscape.
	 */
	public void addNotify() {
		Dimension size = getSize();
        super.addNotify();
		Log.println(2, "AssociationDlg.addNotify - size = " + getSize());
		if (WindowUtil.isUsingNetscape()) { return; }
		if (fComponentsAdjusted) { return; }
		setSize(insets().left + insets().right + size.width, insets().top + insets().bottom + size.height);
		fComponentsAdjusted = true;
	}

    // =============================================================================
    // Check if name already exists in the list
    // =============================================================================
    private boolean isUniqueType(String name)
    {
        // Linear scan using String.equals, so the match is case-sensitive: "Doc" does not clash
        // with "doc".
        for (int i = 0 ; i < listModel.getSize(); i++) {
            if (name.equals(listModel.getElementAt(i))) {
                return false;
            }
        }
        return true;
    }

    // =============================================================================
    // Check if extension already exists in the repository;
    // collects the extensions into extList
    // =============================================================================
    private boolean isUniqueExt(String newExtList)
    {
        // Returns false at the first extension for which _docRep.hasType is true, clearing
        // extList, or on any exception. Otherwise it returns true with extList holding every
        // token. For "doc, txt" the blank split gives "doc," and "txt", the comma split gives
        // "doc" then "txt", and extList ends as "doc,txt,". Resetting both fields here keeps a
        // rejected earlier call from carrying over.
        tempExt = null;
        extList = "";
        StringTokenizer stk = new StringTokenizer(newExtList,SPACE_SEPARATOR);
        while(stk.hasMoreTokens()) {
            String extensions = stk.nextToken().trim();
            StringTokenizer stks = new StringTokenizer(extensions,COMMA_SEPARATOR);
            while(stks.hasMoreTokens()) {
              try {
                tempExt = stks.nextToken().trim();
                extList += tempExt + COMMA_SEPARATOR;
                if (_docRep.hasType(tempExt)) {
                  extList = "";
                  return false;
                }
              }
              catch(Exception e) {
                // Any failure in the lookup counts as not unique, so the add is refused after the
                // error dialog.
                Log.println(0,"AssociationDlg.isUniqueExt(): "
                            + e);
                WindowUtil.errDlg(18436,e);
                return false;
              }
            }

        }
        return true;
    }

    /**
     * Runs its checks in a fixed order: non-empty fields, no blank in the name, unique name,
     * unique extensions, a handler that can be found. It stops at the first failure with an error
     * dialog and moves focus to a field. Only when all checks pass does it write to the repository
     * and update the list.
     */
    private void btnAddAction(ActionEvent e) {
        Log.println(2, "AssociationDlg.btnAddAction()");

        // Only the type text is trimmed later. The handler is used exactly as typed in the file
        // checks and when saving, while isUniqueExt trims each extension token itself.
        String type = typeField.getText();
        String ext  = extField.getText();
        String handler = handlerField.getText();


        //------------------------------
        // Check if all fields are filled
        //------------------------------
        if (type.trim().length() == 0) {
          Log.println(0,"AssociationDlg.btnAddAction: no name");
          ModelException ex = new ModelException(18436);
          // Each empty-field case raises the same error code, with a different parameter key
          // passed to the dialog.
          ex.setParam(0,"ibpm18436.param.1");
          WindowUtil.errDlg(ex);
          typeField.requestFocus();
          return;
        }
        if (ext.trim().length() == 0) {
          Log.println(0,"AssociationDlg.btnAddAction: no extension");
          ModelException ex = new ModelException(18436);
          ex.setParam(0,"ibpm18436.param.2");
          WindowUtil.errDlg(ex);
          extField.requestFocus();
          return;
        }
        if (handler.trim().length() == 0) {
          Log.println(0,"AssociationDlg.btnAddAction: no handler");
          ModelException ex = new ModelException(18436);
          ex.setParam(0,"ibpm18436.param.3");
          WindowUtil.errDlg(ex);
          handlerField.requestFocus();
          return;
        }

        // Trimmed before the blank check, so leading or trailing blanks are dropped and only an
        // inner blank, as in "my type", is rejected.
        type = type.trim();
        if (type.indexOf(SPACE_SEPARATOR) != -1) {
          Log.println(0,"AssociationDlg.btnAddAction: "
                      + type + " contains blank");
          // The blank-name error is wrapped as the cause of a code 18436 exception, in the same
          // way as the duplicate checks below.
          ModelException ex = new ModelException(0L, "ibpm18436.param.6");
          ex.setParam(0,type);
          WindowUtil.errDlg(new ModelException(18436, ex));
          typeField.requestFocus();
          return;
        }


        //------------------------------------
        // Check if type name already exists
        //------------------------------------
        if (!isUniqueType(type)) {
          // isUniqueType compares only against the list model: names loaded by fillList plus those
          // added in this dialog, minus those removed.
          ModelException ex1 = new ModelException(23079);
          ex1.setParam(0,type);
          ex1.setParam(1,"ibpm18436.param.7");
          ModelException ex0 = new ModelException(18436,ex1);

          Log.println(0,"AssociationDlg.btnAddAction: "
                      + type + " is duplicate name");
          WindowUtil.errDlg(ex0);
          typeField.requestFocus();
          return;
        }

        //----------------------------------------------------------------------------------------------
        // Check if extension already exists within this type or in another associated handling program
        //----------------------------------------------------------------------------------------------
        if (!isUniqueExt(ext)) {
          Log.println(0,"AssociationDlg.btnAddAction: "
                      + ext + " is duplicate extension");
          ModelException ex1 = new ModelException(23079);
          ex1.setParam(0,ext);
          ex1.setParam(1,"ibpm23079.param.1");
          WindowUtil.errDlg(new ModelException(18436,ex1));
          typeField.requestFocus();
          return;
        }
        //----------------------------------------------------
        // Check if handling program exists in ${java.library.path}
        //----------------------------------------------------

        // first check if object exist, if not, append .exe if it's Windows
        if (!new File(handler).exists()) {
          // check java.library.path for executable
          boolean found = false;
          // When the handler is not an existing path (a relative one resolves against the working
          // directory), it is looked up by name in each directory of java.library.path. On Windows
          // a name with no dot first gets ".exe" appended, e.g. "notepad" becomes "notepad.exe",
          // and that form is the one saved.
          String libPath = System.getProperty("java.library.path");
          if (System.getProperty("os.name").startsWith("Windows") 
               && handler.indexOf(".") < 0) {
            handler += ".exe";
          }

          // Splits on the platform path separator and stops at the first directory that contains
          // the name.
          StringTokenizer stk = new StringTokenizer(libPath,File.pathSeparator);
          while(stk.hasMoreTokens()) {
            String path = stk.nextToken();
            if (new File(path,handler).exists()) {
              found = true;
              break;
            }
          }
          // Found nowhere: the error names both the handler and the extension text, and nothing is
          // saved.
          if (!found) {
            ModelException ex1 = new ModelException(18439);
            ex1.setParam(0,handler);
            ex1.setParam(1,ext);
            Log.println(0,"AssociationDlg.btnAddAction: "
                        + ex1);
            WindowUtil.errDlg(18436,ex1);
            handlerField.requestFocus();
            return;
          }
        }
        //---------------------------------------------
        // All is OK => Add doc. extension association
        //---------------------------------------------
        try {
          // Cut off last comma separator before saving
          String saveStr = "";
          // Drops the trailing comma left by isUniqueExt, e.g. "doc,txt," becomes "doc,txt". The
          // length check keeps substring from running on an empty string.
          if (extList.length() != 0)
            saveStr = extList.substring(0,extList.length() - 1);

          // The repository write comes before the list update, so on failure the list is unchanged
          // and the fields keep their text for correction.
          _docRep.addDocType(type, saveStr, handler);
          extList = "";
        }
        catch(ModelException ex) {
          Log.println(0,"AssociationDlg.btnAddAction(): "
                      + ex);
          WindowUtil.errDlg(18436,ex);
          return;
        }

        //---------------------
        // and put type in list
        //---------------------
        listModel.addElement(type);

        //-----------------------
        // Clear the text fields
        //-----------------------
        typeField.setText("");
        extField.setText("");
        handlerField.setText("");

        // After a successful add the fields are cleared, and Remove stays disabled until
        // valueChanged fires for a new selection.
        _btnRemove.setEnabled(false);
    }

    public void windowClosed(WindowEvent e) { }

    public void windowOpened(WindowEvent e) { }

    public void windowClosing (WindowEvent e) {
        // Closing the window from its frame disposes the dialog in the same way as the Close
        // button.
        dispose();
    }

    //=============================================================================
    //Changed the selection in the list,
    // so display the information for the selected type.
    //=============================================================================
    public void valueChanged (ListSelectionEvent e) {
	    Log.println(2, "AssociationDlg.valueChanged(ListSelectionEvent e)");

        // Selection events also arrive when the selection is cleared, for example after an entry
        // is removed; a null value returns early.
        if (_list.getSelectedValue() == null) { return; }

        String selected = _list.getSelectedValue().toString();

        // Looks the type up again by its displayed name. If the repository has no such type, the
        // fields keep their current text and Remove's state is unchanged.
        DocType docType = _docRep.getDocType(selected);

        if (docType == null) { return; }

        String name = docType.getName();
        typeField.setText(name);

        String extensions = docType.getExtList();
        extField.setText(extensions);

        String handler = docType.getHandler();
        handlerField.setText(handler);

        // This is the only place Remove is enabled, once a type has been copied into the fields.
        _btnRemove.setEnabled(true);
    }


    private void btnCloseAction(ActionEvent e) {
      dispose();
    }


    private void btnRemoveAction(ActionEvent e) {
        // Works from the list selection, not the text fields, so editing the name field does not
        // change which type is removed.
        Object selectedValue = _list.getSelectedValue();
        String selected = selectedValue == null ? null : selectedValue.toString();

        if (selected == null) {
            Log.println(0,"AssociationDlg.btnRemoveAction(): no selection");
            ModelException moe = new ModelException(18436);
            moe.setParam(0,"ibpm18436.param.4");
            WindowUtil.errDlg(moe);
            return;
        }

        try {
          // The repository removal comes first; if it fails, the entry stays in the list.
          _docRep.removeDocType(selected);
        }
        catch(ModelException ex) {
          Log.println(0,"AssociationDlg.btnRemoveAction(): "
                      + ex);
          WindowUtil.errDlg(18436,ex);
          return;
        }

        // Read before removeElement changes the model.
        int selectIdx = _list.getSelectedIndex();

        // removeElement drops the first entry equal to the selected name.
        listModel.removeElement(selected);

        if (selectIdx > 0) {
          _list.clearSelection();
        }

        typeField.setText("");
        extField.setText("");
        handlerField.setText("");

        _btnRemove.setEnabled(false);
    }

	public void windowIconified(WindowEvent e) {}


    private void btnBrowseAction(ActionEvent e) {
        // Disabled while the chooser is open and enabled again when showOpenDialog returns.
        _btnBrowse.setEnabled(false);
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(msgCat.getMsg("Association"));

        int returnVal = fc.showOpenDialog(_Parent);
        File currDir  = fc.getCurrentDirectory();
        File file     = fc.getSelectedFile();
        _btnBrowse.setEnabled(true);
        if (file == null) { return; }

        // Copies the chosen file's full path; when the chooser reports no selected file, the field
        // is left as it was.
        handlerField.setText(file.getPath());
    }


    public void actionPerformed(ActionEvent e) {
        Object srcOfEvent = e.getSource();
        // Picks the handler by comparing the event source with each button by identity; the action
        // command strings set in the constructor are not read here.
        if (srcOfEvent == _btnClose)
            btnCloseAction(e);
        else if (srcOfEvent == _btnBrowse)
            btnBrowseAction(e);
        else if (srcOfEvent == _btnAdd)
            btnAddAction(e);
        else if ( srcOfEvent == _btnRemove)
            btnRemoveAction(e);
    }


    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}

    /**
     * Builds the dialog hidden and non-resizable, keeping the parent frame so the Browse chooser
     * opens relative to it. fillList runs only after _list and the listeners exist, because it
     * returns early while _list is null.
     */
    public AssociationDlg(Frame parent, String name, boolean modal, DocRepository docRep) {
        super(parent, modal);

        // Supplies the localized text for the labels, buttons and chooser title through getMsg.
        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

        //=================================
        // Adjust the docRep pointer
        //=================================
        _docRep  = docRep;

        //=================================
        // Save the parent for later use
        //=================================
        this._Parent = parent;

        //=================================
        // Create the Grid Bag layout
        //=================================
        GridBagLayout gridbag = new GridBagLayout();
        getContentPane().setLayout(gridbag);

        //=================================
        // Create the dialog GUI
        //=================================
        setVisible(false);
        setResizable(false);
        // Initial size before any peer exists; addNotify adjusts it by the insets once, and
        // WindowUtil.sizeDialog at the end is given the same 532x348.
        setSize(insets().left + insets().right + 532, insets().top + insets().bottom + 348);

        setBackground(new Color(12632256));

        //=================================
        // Create the list component
        //=================================
        _list = new JList(listModel);

        // Layout: the list sits in row 0 across columns 0 and 1, the labels in column 0 and the
        // text fields in column 1 of rows 1 to 3, and the button panel in column 3 across rows 0
        // to 3.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(13, 20, 0,0);
        gridbag.setConstraints(_list, c);
        getContentPane().add(_list);

        _list.setBackground(new Color(16777215));

        // The etched border is added only when WindowUtil reports Solaris.
        if (WindowUtil.isUsingSolaris()) {
          _list.setBorder(new EtchedBorder());
        }

        //=================================
        // Create the Text Field inputs
        //=================================
        typeField = new JTextField();

        GridBagConstraints c1 = new GridBagConstraints();
        c1 = new GridBagConstraints();

        c1.gridx = 1;
        c1.gridy = 1;
        c1.weightx = 1;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.insets = new Insets(20, 0, 0, 0);
        gridbag.setConstraints(typeField, c1);
        getContentPane().add(typeField);

        //=================================
        // Create the Text Field extensions
        //=================================
        extField = new JTextField();

        GridBagConstraints cext = new GridBagConstraints();
        cext.gridx = 1;
        cext.gridy = 2;
        cext.weightx = 1;
        cext.fill = GridBagConstraints.HORIZONTAL;
        cext.insets = new Insets(12,0,0,0);
        gridbag.setConstraints(extField,cext);
        getContentPane().add(extField);

        //=================================
        // Create the Text Field handler
        //=================================
        handlerField = new JTextField();

        GridBagConstraints ch = new GridBagConstraints();
        ch.gridx = 1;
        ch.gridy = 3;
        ch.weightx = 1;
        ch.fill = GridBagConstraints.HORIZONTAL;
        ch.anchor = GridBagConstraints.NORTHWEST;
        // The 24-pixel bottom inset matches that of the Program label and the Browse button, so
        // the last row lines up across all three columns.
        ch.insets = new Insets(12,0,24,0);
        gridbag.setConstraints(handlerField,ch);
        getContentPane().add(handlerField);

        //=================================
        // Create the labels
        //=================================
        _label1 = new JLabel(msgCat.getMsg("Type:"));

        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 1;
        c2.anchor = GridBagConstraints.WEST;
        c2.fill = GridBagConstraints.NONE;
        c2.insets = new Insets(20, 20, 0, 0);
        gridbag.setConstraints(_label1, c2);
        getContentPane().add(_label1);

        //=================================
        // Create the label extensions
        //=================================
        _label2 = new JLabel(msgCat.getMsg("Ext:"));

        GridBagConstraints clab = new GridBagConstraints();
        clab.gridx = 0;
        clab.gridy = 2;
        clab.anchor = GridBagConstraints.WEST;
        clab.fill = GridBagConstraints.NONE;
        clab.insets = new Insets(12, 20, 0, 0);
        gridbag.setConstraints(_label2, clab);
        getContentPane().add(_label2);

        //=================================
        // Create the label handler
        //=================================
        _label3 = new JLabel(msgCat.getMsg("Program:"));

        GridBagConstraints c7 = new GridBagConstraints();
        c7.gridx = 0;
        c7.gridy = 3;
        c7.anchor = GridBagConstraints.NORTHWEST;
        c7.fill = GridBagConstraints.NONE;
        c7.insets = new Insets(12, 20, 24, 0);
        gridbag.setConstraints(_label3, c7);
        getContentPane().add(_label3);

        //=================================
        // Create the panel
        //=================================
        JPanel panel = new JPanel();
        GridBagLayout gridbag1 = new GridBagLayout();
        panel.setLayout(gridbag1);

        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 3;
        c3.gridy = 0;
        // The panel spans all four rows, and its own GridBagLayout stacks Close, Add, Remove and
        // Browse in rows 0 to 3.
        c3.gridheight = 4;
        c3.weighty = 1;
        c3.anchor = GridBagConstraints.SOUTH;
        c3.fill = GridBagConstraints.VERTICAL;
        c3.insets = new Insets(13, 20, 0, 20);
        gridbag.setConstraints(panel, c3);
        getContentPane().add(panel);

        //=================================
        // Create the close button
        //=================================
        _btnClose  = new BigButton();

        _btnClose.setActionCommand("Close");
        _btnClose.setLabel(msgCat.getMsg("Close"));
        GridBagConstraints c6 = new GridBagConstraints();
        c6.gridx = 0;
        c6.gridy = 0;
        c6.weightx = 1;
        c6.weighty = 1;
        // Close is anchored north and Browse south, both with weighty 1, so spare height falls
        // between them with Add and Remove in the middle.
        c6.anchor = GridBagConstraints.NORTH;
        c6.fill = GridBagConstraints.HORIZONTAL;
        c6.insets = new Insets(0, 10, 10, 10);
        gridbag1.setConstraints(_btnClose, c6);
        _btnClose.setBackground(new Color(12632256));

        panel.add(_btnClose);

        //=================================
        // Create the add button
        //=================================
        _btnAdd =  new BigButton();
        _btnAdd.setActionCommand("Add");
        _btnAdd.setLabel(msgCat.getMsg("Add"));
        GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 0;
        c4.gridy = 1;
        c4.weightx = 1;
        c4.fill = GridBagConstraints.HORIZONTAL;
        c4.insets = new Insets(10,10,10,10);
        gridbag1.setConstraints(_btnAdd, c4);
        panel.add(_btnAdd);
        _btnAdd.setBackground(new Color(12632256));
        _btnRemove = new BigButton();
        
        //=================================
        // Create the remove button
        //=================================
        _btnRemove.setActionCommand("Remove");
        _btnRemove.setLabel(msgCat.getMsg("Remove"));
        GridBagConstraints c5 = new GridBagConstraints();
        c5.gridx = 0;
        c5.gridy = 2;
        c5.weightx = 1;
        c5.fill = GridBagConstraints.HORIZONTAL;
        c5.insets = new Insets(10, 10, 0, 10);
        gridbag1.setConstraints(_btnRemove, c5);
        panel.add(_btnRemove);
        _btnRemove.setBackground(new Color(12632256));
        // Remove starts disabled; valueChanged enables it after a type is selected.
        _btnRemove.setEnabled(false);


        //=================================
        // Create the browse button
        //=================================
        _btnBrowse = new BigButton();

        _btnBrowse.setActionCommand("Browse");
        _btnBrowse.setLabel(msgCat.getMsg("Browse..."));
        GridBagConstraints c8 = new GridBagConstraints();
        c8.gridx = 0;
        c8.gridy = 3;
        c8.weightx = 1;
        c8.weighty = 1;
        c8.anchor = GridBagConstraints.SOUTH;
        c8.fill = GridBagConstraints.HORIZONTAL;
        c8.insets = new Insets(10, 10, 24, 10);
        gridbag1.setConstraints(_btnBrowse, c8);
        panel.add(_btnBrowse);
        _btnBrowse.setBackground(new Color(12632256));


        //==================================================================
        //Register to receive Window, ListSelection and ActionEvents.
        //==================================================================
        addWindowListener(this);
        _list.addListSelectionListener(this);

        _btnClose.addActionListener(this);
        _btnBrowse.addActionListener(this);
        _btnAdd.addActionListener(this);
        _btnRemove.addActionListener(this);


        //=================================
        // Set the title and fill the list
        //=================================
        setTitle(name);
        fillList();
        WindowUtil.sizeDialog(this, 532, 348);

    }

    /**
     * Reports a fixed 96x36 preferred and minimum size, so every panel button is the same size
     * whatever the length of its label text.
     */
    private class BigButton extends JButton {
        public BigButton() {
            super();
        }

        public Dimension getPreferredSize() {
            Dimension size = new Dimension(96, 36);
            return size;
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

    }

    /**
     * The dialog reports 532x348 as both its minimum and preferred size, matching the size given
     * in the constructor.
     */
    public Dimension getMinimumSize() {
            Dimension size = new Dimension(532, 348);
            return size;

    }

    public Dimension getPreferredSize() {
            return getMinimumSize();

    }


}
