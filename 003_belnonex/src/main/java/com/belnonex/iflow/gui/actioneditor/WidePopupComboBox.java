package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.planview.WidePopupMenuListener;

import javax.swing.JComboBox;

/**
 * This ComboBox resizes the pop up when the box is displayed based on its contents.
 *
 */
public class WidePopupComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	public WidePopupComboBox() {
		// The popup's sizing to its contents is left to this listener.
		addPopupMenuListener(new WidePopupMenuListener());
	}
}
