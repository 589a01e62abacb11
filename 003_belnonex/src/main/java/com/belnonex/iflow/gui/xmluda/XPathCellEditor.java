/*
 * Edits an XPath table cell through an editable combo box and a "..." button that opens a larger
 * text dialog, both held in one panel that serves as the editor component. Each time editing
 * starts, the subclass may supply its own component instead. Otherwise the combo is refilled from
 * the candidate list, the cell value is selected, and one extra item is kept at the top beyond the
 * candidates. Editing stops when the combo's text field loses focus to anything but the button,
 * and the committed value is the text in the combo's editor.
 */
package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.gui.actioneditor.EditDialogForXPath;
import com.belnonex.iflow.gui.planview.WidePopupMenuListener;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.TableCellEditor;

public abstract class XPathCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;

	private Frame parent;
	private JComboBox comboBox = null; 
	private JButton button;
	private JPanel panel;
	/**
	 * Items copied into the combo on each edit start; the setter turns a null into an empty list,
	 * while the two-argument constructor stores what it is given.
	 */
	private List comboCandidates = new ArrayList();
	/**
	 * Number of items right after the last refill; anything beyond it is the single extra item at
	 * index 0. For example, 3 candidates give xPathLength 3 and 4 items once a value is selected.
	 */
	private int xPathLength;

	public XPathCellEditor(Frame parent){
		this(parent, new ArrayList());
	}
	
	public XPathCellEditor(Frame parent, List comboCandidates){
		this.parent = parent;
		comboBox = createWidePopupComboBox();
		this.comboCandidates = comboCandidates;
		// The listener reads button only when focus moves, so it can be attached before
		// createPanel creates the button. Focus moving to the button keeps the cell in editing
		// state so the button's click can open the dialog.
		comboBox.getEditor().getEditorComponent().addFocusListener(new FocusAdapter(){

			public void focusLost(FocusEvent e) {
				if(button.equals(e.getOppositeComponent()))
					return;
				else{
					stopCellEditing();
				}
			}
		});
		// Must follow createWidePopupComboBox, since addComponents places comboBox into the panel.
		panel = createPanel();
	}

	public void setComboCandidates(List comboCandidates){
		this.comboCandidates = comboCandidates== null ? new ArrayList() : comboCandidates;
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// A non-null result from the subclass replaces the combo panel, and the combo is then left
		// untouched.
		Component alternateComp = getAlternateComponent(table, value, isSelected, row, column);
		if (alternateComp != null){
			return alternateComp;
		}
		// Refill before selecting: selectComboBoxItem searches only the first xPathLength items,
		// and this call sets that count.
		resetComboBoxItem();
		selectComboBoxItem(value);
		return panel;
	}

	abstract Component getAlternateComponent(JTable table, Object value, boolean isSelected, int row, int column);

	public void selectComboBoxItem(Object value){
		// Null or empty values get an empty item on top; any other value is cast to String, so
		// cells must hold strings.
		if (value == null || ((String)value).length() == 0){
			insertAndSelectNewItem("");
		}
		else{
			// A value found among the candidates is selected in place, but an empty item is still
			// inserted at the top, so the list always holds one extra entry; an unknown value
			// becomes that top entry instead.
			for (int i = 0; i< xPathLength; i++){ 
				if (comboBox.getItemAt(i).equals(value)){
					comboBox.insertItemAt("", 0);
					comboBox.setSelectedItem(value); 
					return;
				}
			}
			insertAndSelectNewItem(value.toString());
		}
	}

	public Object getCellEditorValue() {
		return getComboBoxText();
	}

	private String getComboBoxText(){
		// The editor's text reflects typing that is not yet a selected item; the selected item is
		// used only when the editor holds null.
		String item = (String)comboBox.getEditor().getItem();
		return item == null ? (String)comboBox.getSelectedItem() : item; 
	}


	private JPanel createPanel(){
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		addComponents(panel);
		return panel;
	}

	private GridBagConstraints createConstraints(){
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.0;
		// Only the order of the gridx values matters: the combo at 13 sits left of the button at
		// 17 and, with weight 1 and horizontal fill, takes all spare width.
		gridBagConstraints.gridx = 13;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		return gridBagConstraints;
	}
	
	private void addComponents(JPanel panel){
		GridBagConstraints c = createConstraints();
		panel.add(comboBox, c);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		button = new JButton("...");
		gridBagConstraints.gridx = 17;
		panel.add(button, gridBagConstraints);
		button.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent actionevent) {
		if(actionevent.getSource() == button){
			// The dialog starts with the current text, typed or selected, and its cancel state and
			// text are read as soon as the constructor returns.
			EditDialogForXPath dialog = new EditDialogForXPath(parent, getComboBoxText());
			if(dialog.isCancelled()) 
				return;
			String textAreaStr = dialog.getTextAreaValue();
			// An existing item equal to the trimmed text is selected, so no duplicate entry is
			// added.
			for (int i = 0; i< comboBox.getItemCount(); i++){ 
				if(isEqualCandidates(textAreaStr, i)){
					comboBox.setSelectedItem(textAreaStr.trim());
					return;
				}
			}
			// Replaces the extra top item rather than growing the list; with 3 candidates and 4
			// items, item 0 is dropped and the new text is inserted, keeping 4.
			if (comboBox.getItemCount() > xPathLength){
				comboBox.removeItemAt(0);
			}
			insertAndSelectNewItem(textAreaStr);
		}
	}

	private boolean isEqualCandidates(String str, int i){
		// Null items never match; the text is trimmed, but the items are compared as stored.
		return comboBox.getItemAt(i) == null? false: comboBox.getItemAt(i).equals(str.trim());
	}

	private void insertAndSelectNewItem(String newItem){ // The item is inserted at the top and selected.
		comboBox.insertItemAt(newItem, 0);
		comboBox.setSelectedItem(newItem.trim());
	}

	
	//Refills the combo box with the candidates; xPathLength keeps their count.
	public void resetComboBoxItem(){
		comboBox.removeAllItems();
		for(Iterator it = comboCandidates.iterator(); it.hasNext();)
			((FilteringCombo)comboBox).addItem( it.next());
		xPathLength = comboBox.getItemCount();
	}

	private JComboBox createWidePopupComboBox() {
		final JComboBox combo = new FilteringCombo();
		combo.addPopupMenuListener(new WidePopupMenuListener());
		combo.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent arg0) {
				// Fires when the editor panel is placed into the table, so keystrokes go to the
				// combo without an extra click.
				combo.requestFocusInWindow();
			}
			@Override
			public void ancestorMoved(AncestorEvent arg0) {}
			@Override
			public void ancestorRemoved(AncestorEvent arg0) {}
		});
		return combo;
	}

}
