/*
 * Makes a combo box editable and, on every action event, adds the selected item to its list so
 * entered values become choices; each constructor ends in init.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;

public class TCEditableComboBox extends JComboBox {

	
	public TCEditableComboBox(){
		super();
		init();
	}
	
	public TCEditableComboBox(Vector v) {
		super(v);
		init();
	}
	
	public TCEditableComboBox(Object[] objects) {
		super(objects);
		init();
	}
	public TCEditableComboBox(ComboBoxModel aComboBoxModel){
		super(aComboBoxModel);
		init();
	}
	private void init(){
		setEditable(true);
		addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// addItem hands the selected item to the model, so whether a repeat of an
					// existing entry is stored again depends on the model in use.
					addItem(getSelectedItem());
				}
			}
			);
	}
	
	public static void main(String[] argv){
		JFrame frame = new JFrame();
		frame.setSize(300,300);
		
		TCEditableComboBox cbTest = new TCEditableComboBox();
		
		TCCircularComboBoxModel model = new TCCircularComboBoxModel(10);
		cbTest.setModel(model);
		for (int i = 0; i< 10; i++){
			model.addElement(new Integer(i));
		}
		frame.getContentPane().add("Center", cbTest);
		frame.pack();
		frame.show();
	}
}
