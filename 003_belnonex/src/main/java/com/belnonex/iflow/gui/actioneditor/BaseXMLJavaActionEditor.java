/*
 * Swing dialog that edits an action whose arguments are a target UDA, an optional XPath and an
 * optional XML value. show() builds the controls, reads the saved argument list back into them by
 * position, enables them for edit or view mode and opens the dialog. Subclasses choose the rows
 * through the protected flags, which buildUI, populateValues, updateAction and handleOk all read,
 * so they must be set before show(). Choosing a target UDA refills the XPath combo from
 * XPathBuilder. On OK the fields are checked and written back into the action in the same order
 * they are read.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.planview.WidePopupMenuListener;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.XPathBuilder;
import com.belnonex.iflow.gui.xmluda.FilteringCombo;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BaseXMLJavaActionEditor extends GraphicalActionEditorImpl {

	// these values are to be set for specific children
	protected boolean isAdditionXPathRow = false;
	/**
	 * When true, txtValue is created and its text is the last argument. Otherwise txtValue stays
	 * null, so each use of it is guarded by this flag.
	 */
	protected boolean addValueTextArea = false;
	/**
	 * Has effect only together with addValueTextArea (see isCheckTxtValue).
	 */
	protected boolean validateValue = false;
	protected String dialogTitle;
	protected String helpFile;
	/**
	 * Null is passed straight on to UDAUtil.getUDAList.
	 */
	protected String[] wantedTypesOfUDA;
	
	// strings in message catalog
	private final String VALUE_LABEL 
		= msgCat.getMsg("label.actionEditor.assignXMLToUDA.value.text");

	private final String XPATH_LABEL 
		= msgCat.getMsg("label.actionEditor.assignXMLToUDA.xpath.text");
	
	// controls created in buildUI
	private JLabel lblTarget;
	private JComboBox cbxTarget;
	private JTextArea txtValue;
	private JComboBox cbxXPath;
	private JButton btnEdit;
	/**
	 * Number of generated XPaths, counted before the leading empty entry is inserted. handleEdit
	 * uses it to cap the combo's size.
	 */
	private int xPathLength;
	/**
	 * Static, so it is shared by every instance. Nothing here changes it.
	 */
	private static boolean isSuppressNamespace = true;
	/**
	 * Set false when populateXPaths fails. The mouse listener on the XPath editor reads it to
	 * explain the empty combo.
	 */
	private boolean isXPathCreationSuccess = true;
	
	private final String DIALOG_TITLE_INVALID_DATA = msgCat.getMsg("dialog.invalidData.title");

	@Override
    public void show() {
		// buildUI must run first, because populateValues and enableControls use the controls it
		// creates. A failure while populating shows an error but the dialog still opens.
		buildUI();
        
        try {
			populateValues();
		}
		catch (Exception e) {
			WindowUtil.errDlg(new ModelException(19508, e));
		}
		
		enableControls();
		
        showDialog();   
    }

	private void populateValues() throws Exception {

        txtName.setText(action.getActionName());
        txtDescription.setText(action.getActionDescription());
        
        // A new action has no argument list yet, so only name and description are filled.
        if (brandNewAction) {
        	return;
        }
        
        // Positions are fixed: index 0 is the target, index 1 the XPath when that row exists, then
        // the value. With both rows the value is list[2]; without the XPath row it is list[1].
        String[] list = Utils.getParametersList(action.getArgumentsUDANames());
        cbxTarget.setSelectedItem(JSConversions.unquote4JS(list[0]));
		
		int i = 1;
		if (isAdditionXPathRow) {
			processComboBoxXPathItem(list);
			i++;
		}

		if (addValueTextArea) {
			txtValue.setText(JSConversions.unquote4JS(list[i]));
		}
    }
	
	private void processComboBoxXPathItem(String[] list) throws Exception {
		String sXPathValue = list[1];
		sXPathValue = JSConversions.unquote4JS(sXPathValue);
		// A saved XPath not among the generated ones replaces item 0, normally the empty entry
		// from setComboItems, so it can still be selected.
		int index = indexOfElement(sXPathValue);
		if (index == -1) {
			if (cbxXPath.getItemCount() > 0)
				cbxXPath.removeItemAt(0);

			cbxXPath.insertItemAt(sXPathValue, 0);
		}
		cbxXPath.setSelectedItem(sXPathValue);
	}
	
	private int indexOfElement(String element) {
		// Because the loop does not break, the last matching index wins. The result is -1 when
		// nothing matches.
		int result = -1;
		for (int i = 0; i < cbxXPath.getItemCount(); i++) {
			if (((String) cbxXPath.getItemAt(i)).equals(element))
				result = i;
		}
		return result;
	}
	
	private void updateAction() {
		// update action first...
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());
		
		StringBuilder sb = new StringBuilder();
		// The order written here must match the positions populateValues reads. Each field goes
		// through Utils.makeETags, with a closing "sec" tag built with false.
		sb.append(Utils.makeETags((String)cbxTarget.getSelectedItem(), true));
		
		if (isAdditionXPathRow) {
			sb.append(Utils.makeETags((String)cbxXPath.getSelectedItem(), true));
		}
		if (addValueTextArea) {
			sb.append(Utils.makeETags(txtValue.getText(), true));
		}
		sb.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(sb.toString());
	}

	// callback for processing action events...
    @Override
    protected void processActionEvent(ActionEvent e) {
        Object source = e.getSource();
        // The XPath combo also sends events here, but no branch matches it, so its events are
        // ignored.
        if (source.equals(btnOk)) {
        	handleOk();
        	return;
        }
        if (source.equals(btnCancel)) {
        	handleCancel();
        	return;
        }
        if (source.equals(btnHelp)) {
        	handleHelp();
        	return;
        }
        if (source.equals(btnEdit)) {
        	handleEdit();
        	return;
        }
		if (source.equals(cbxTarget)) {
			handleCombo();
			return;
		}
	}
	
	private void handleOk() {
		ModelException me = null;

		// An index of -1 means no UDA is selected, for example when the plan offers none.
		if (cbxTarget.getSelectedIndex() == -1) {
			me = new ModelException(21101);
			me.setParam(0, lblTarget.getText());
			WindowUtil.errDlg(DIALOG_TITLE_INVALID_DATA, me);
			cbxTarget.requestFocus();
			return;
		}

		// This also rejects the empty entry that setComboItems puts at index 0.
		if(isEmptyComboBoxXPath()) {
			me = new ModelException(21101);
			me.setParam(0, XPATH_LABEL);
			WindowUtil.errDlg(DIALOG_TITLE_INVALID_DATA, me);
			
			cbxXPath.requestFocus();
			return;
		}
		
		if ( isCheckTxtValue() ) {

			if ( txtValue.getText().trim().length() == 0 ){
				me = new ModelException(21101);
				me.setParam(0, VALUE_LABEL);
				WindowUtil.errDlg(DIALOG_TITLE_INVALID_DATA, me);
				txtValue.requestFocus();
				return;
			}
			else {	
				try {	
					// The document is parsed only to check the text and is then discarded.
					DOMUtils.convertStringToDocument(txtValue.getText(), true, true);
				} catch (Exception ex) {
					// show the parse error and ask whether to save anyway
					new ModelException(19605, ex);
					StringBuilder sb = new StringBuilder();
					sb.append(msgCat.getMsg("XML is invalid")).append("\n");
					sb.append("(").append(ex.getMessage()).append(")").append("\n");
					sb.append(msgCat.getMsg("Would you like to save it anyway"));
					int res = WindowUtil.showMsgDlg(null, sb.toString(), msgCat.getMsg("dialog.invalidXML.title"), 
							2, 4);
			    	// A result of 3 keeps the dialog open with focus on the value. Any other
			    	// answer goes on to save the unparsable text.
			    	if (res == 3) {
			        	txtValue.requestFocus();
		            	return;
			    	}
				}
			}
		}
		
		// The action is modified only after this check passes, so a failure leaves it unchanged.
		if (!validateErrorHandling()) return;
		
		updateAction();
		applyErrorHandling();
		disposeDialog();

	}

	private boolean isEmptyComboBoxXPath() {
		if (!isAdditionXPathRow)
			return false;
		else {
			// A null selection and an empty string both count as missing.
			return (cbxXPath.getSelectedItem() == null || 
					((String)cbxXPath.getSelectedItem()).length() == 0) ? true:false;
		}
	}

	private boolean isCheckTxtValue() {
		return addValueTextArea && validateValue;		
	}

	private void handleCancel() {
		disposeDialog();
	}

	private void handleHelp() {
		GVApplet applet = (GVApplet) AppletList.getApplet("GPUI");
        // When no "GPUI" applet is registered, Help does nothing.
        if (applet == null) return;
        applet.showHelpSection(helpFile);
	}

	private void handleEdit() {
		// invoke edit dialog for selected xpath expression
		EditDialogForXPath d = new EditDialogForXPath(getFrame(), (String)cbxXPath.getSelectedItem());
		if (d.isCancelled())
			return;

		String newValue = d.getTextAreaValue();

	    // find  value in combo, if not found add it..
		boolean found = false;
	    int i = 0;
	    // Linear search that skips null items and compares with equals.
	    while (i < cbxXPath.getItemCount()) {
	    	if (cbxXPath.getItemAt(i) == null) {
	    		i++;
	    		continue;
	    	}
	    	if (cbxXPath.getItemAt(i).equals(newValue)) {
	    		found = true;
	    		break;
	    	}
	    	i++;
	    }
	    if (!found) {
	    	// Example: with 3 generated XPaths, xPathLength is 3 and the combo holds 4 items
	    	// including the empty one. The first new value removes item 0 and inserts at the top,
	    	// so edits keep the count at xPathLength + 1.
	    	if (cbxXPath.getItemCount() > xPathLength) {
	    		cbxXPath.removeItemAt(0);
	    	}
			cbxXPath.insertItemAt(newValue, 0);
	    }
	    cbxXPath.setSelectedItem(newValue);
	}

	private void handleCombo() {
		// cbxXPath exists only when the XPath row was built.
		if (!isAdditionXPathRow)
			return;
		
		populateXPaths();
	}

	private void enableControls() {
		
		txtName.setEnabled(inEditMode);
		txtDescription.setEnabled(inEditMode);
		cbxTarget.setEnabled(inEditMode);
		
		// The colour keeps disabled fields readable in view mode.
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		
		btnOk.setEnabled(inEditMode);
		
		if (isAdditionXPathRow)
			cbxXPath.setEnabled(inEditMode);
		
		if (addValueTextArea){
			txtValue.setEnabled(inEditMode);
			txtValue.setDisabledTextColor(Color.black);
		}
	}

	private void buildUI() {
		
		// The target combo is filled before the dialog exists. Its items come from the plan's
		// UDAs, narrowed by wantedTypesOfUDA when set.
		cbxTarget = addWidePopupMenuListenerTo(new JComboBox());
		String [] udaItems;
		
		if (wantedTypesOfUDA != null) {
			udaItems = UDAUtil.getUDAList(wantedTypesOfUDA, plan);
		}
		else{
			udaItems = UDAUtil.getUDAList(null, plan);
		}

		for (String uda: udaItems) {
			cbxTarget.addItem(uda);		
		}

		// create a dialog 
		createDialog(dialogTitle, 625, 515);
		
		// and create a tab
		JPanel tab1 = new JPanel();
		tab1.setLayout(new GridBagLayout());
		addTab(tab1);
	
		// create name label
		lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));

		// add the name label to the tab
	    tab1.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0,0));

	    // size the name control
		txtName.setPreferredSize(new Dimension(0,25));

		// and add it to the tab
		tab1.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));

	    // create description label
		lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));

	    // and add it to the tab
	    tab1.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
		
	    // create a  scroll pane for description
	    JScrollPane scrollPane = new JScrollPane();

	    // Grid rows are 0 name, 1 description, 2 target, 3 XPath, 4 value or spacer.
	    tab1.add(scrollPane, ConstraintsGenerator.getInstance().getHorizontalFillingVerticalPaddingConstraints(1, 1));

		// add text area to the scroll pane
		scrollPane.setViewportView(txtDescription);
		
		/////////////////
		// Specific UI //
		/////////////////
		// line 5
		lblTarget = new JLabel();
		lblTarget.setText(msgCat.getMsg("label.actionEditor.assignXMLToUDA.targetUda.text"));
		tab1.add(lblTarget, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2));
		
		cbxTarget.setPreferredSize(new Dimension(0,25));
		tab1.add(cbxTarget, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2));
		// The listener is added after the items, so filling the combo does not trigger
		// handleCombo.
		cbxTarget.addActionListener(this);
		
		// line 6
		if (isAdditionXPathRow) {
			JLabel label1 = new JLabel(XPATH_LABEL);
			tab1.add(label1, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 3));
			
			cbxXPath = createXPathsComboBox();
			cbxXPath.setPreferredSize(new Dimension(0, 25));
		
			cbxXPath.addActionListener(this);
			// Because the combo model selects the first item added, this initial fill uses the
			// first UDA in the list.
			populateXPaths();
		
			btnEdit = new JButton(msgCat.getMsg("Edit"));
			btnEdit.setPreferredSize(new Dimension(60, 25));
			
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			// The combo takes the spare width, and the button sits 12 pixels to its right.
			panel.add(cbxXPath, getXPathEditorPanelComboBoxConstraints());
			panel.add(btnEdit, getXPathEditorPanelButtonConstraints());
			
			tab1.add(panel, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 3));
		
			btnEdit.addActionListener(this);
		}
				
		// line 7
		if (addValueTextArea) {
			JLabel label = new JLabel(VALUE_LABEL);
			tab1.add(label, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 4));
			
			// create a  text area for value of XML
			txtValue = new JTextArea();
	   
			// create a  scroll pane for value of XML
			scrollPane = new JScrollPane();

			// and add to the tab
			tab1.add(scrollPane, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 4));

			// put the text area into the scroll pane
			scrollPane.setViewportView(txtValue);
		}
		else {
			// Add a vertical spacer for alignment
			tab1.add(Box.createVerticalStrut(0), ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1,4));
		}
	}

	private void populateXPaths() {

		Exception ex = null;
    	// The flag is reset before the early return, so an empty target counts as success and
    	// leaves the old items in place.
    	isXPathCreationSuccess = true;
		
		if (cbxTarget.getSelectedItem() == null) {
			return;
		}
		
		// get the selected UDA
		String table = (String)cbxTarget.getSelectedItem(); 
		
		// clear the xpath combo box
		cbxXPath.removeAllItems();
		
		try {
			// after adding items
			setComboItems(table);
		}catch(Exception e){
			ex = e;
		}
		
		// Any failure while building the list leaves the combo empty and marks the failure for the
		// mouse listener.
		if(ex != null){
			// in the case only delete items if any exception
			// occurs. There are too many kind of exceptions, so
			// catch them at one place and delete items
			cbxXPath.removeAllItems();
			isXPathCreationSuccess = false;
		}
	}

	private void setComboItems(String table) throws Exception{
		// get all the xpaths of the table
		if (table == null || table.length() == 0){
			return;
		}
		
		String[] xpaths = getXpathsFor(table);
		for (int i = 0; i < xpaths.length; i++) {
			cbxXPath.addItem(xpaths[i]);		
		}
		// xPathLength is needed for adding the value of
		// editing in the combo box
		xPathLength = cbxXPath.getItemCount();
		// empty entry at the beginning, selected by default
		cbxXPath.insertItemAt("", 0);
		// The empty entry is selected, so OK reports a missing XPath until the user chooses one.
		cbxXPath.setSelectedIndex(0);
	}

	private String[] getXpathsFor(String table) throws Exception {
		// The subclass hooks choose the XPath set. When both hooks return true, the leaf check
		// wins.
		if (isOnlyLeafXPaths()) {
			return XPathBuilder.getLeafXPaths(table, plan, isSuppressNamespace);
		} else if (isOnlyNoneLeafXPaths()) {
			return XPathBuilder.getNoneLeafXPaths(table, plan, isSuppressNamespace);
		} else {
			return XPathBuilder.getXPaths(table, plan, isSuppressNamespace);
		}
	}
	
	private JComboBox createXPathsComboBox() {
		FilteringCombo filteringBox = new FilteringCombo();
		JComboBox jcb = addWidePopupMenuListenerTo(filteringBox);
		jcb.getEditor().getEditorComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent ev) {
				// A press on the unfocused editor after a failed XPath build explains why the list
				// is empty. The message names the selected target.
				if (inEditMode && !ev.getComponent().isFocusOwner() && !isXPathCreationSuccess) {
					// xpaths could not be created for the selected UDA
                   	WindowUtil.showMsgDlg(null,
                			MessageFormat.format(msgCat.getMsg("err.not.get.xpaths"), cbxTarget.getSelectedItem()), 
							"", 3, 1);
                	return;
				}
			}
		});
		return jcb;
	}
	
	private JComboBox addWidePopupMenuListenerTo(JComboBox jcb) {
		// Every combo built here gets the same popup listener.
		jcb.addPopupMenuListener(new WidePopupMenuListener());
		return jcb;
	}	
 
	// for child
	protected boolean isOnlyLeafXPaths() {
		return false;
	}
	protected boolean isOnlyNoneLeafXPaths() {
		return false;
	}
	
	private GridBagConstraints getXPathEditorPanelComboBoxConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.ipady = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// The button keeps the default weight of 0, so the combo absorbs all extra width.
		gbc.weightx = 0.75;
		gbc.insets.set(0, 0, 0, 0);
		return gbc;
	}
	private GridBagConstraints getXPathEditorPanelButtonConstraints() {	
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.ipady = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// The left inset of 12 separates the Edit button from the combo.
		gbc.insets.set(0, 12, 0, 0);			// top, left, bottom, right
		return gbc;
	}
	
  }
