package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCCircularComboBoxModel;
import com.zallador.fresno.base.gui.tc.custom.TCEditableComboBox;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that enables a user to specify a key to go to.
 */
public class TCFindGotoPanel extends JPanel {
	/**
	 * The combo box model keeps at most 15 previously entered keys.
	 */
	private static final int MAX_BUFFER_SIZE = 15;
	private TCEditableComboBox _cbKey;

	/**
	 * Construct panel that enables a user to provide a key to look for.
	 */
	public TCFindGotoPanel() {
		ResourceManager rm = TCApp.getResourceManager();
		this.setName(rm.getString("TCFindGotoPanel.Goto.Title"));
		setLayout(new GridBagLayout());

		// Key text field.
		JLabel lbKey = new JLabel(rm.getString("TCFindGotoPanel.Find.Label"));
		add(lbKey, new TCGridBagConstraints(0, 0, // x, y
				1, 1, // width, height
				0.0, 0.0, // weight factors
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		_cbKey = new TCEditableComboBox(new TCCircularComboBoxModel(
				MAX_BUFFER_SIZE));
		_cbKey.setLightWeightPopupEnabled(true);
		add(_cbKey, new TCGridBagConstraints(1, 0, // x, y
				1, 1, // width, height
				1.0, 0.0, // weight factors
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 5, 5), 0, 0));
		add(new JLabel(), new TCGridBagConstraints(0, 1, // x, y
				1, 1, // width, height
				0.0, 1.0, // weight factors
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Get the key string for this find panel.
	 */
	public String getKeyString() {
		// The field's text, as for the search expression. The dialog treats null and "" as a
		// missing key.
		return (String) _cbKey.getEditor().getItem();
	}

	/**
	 * Focus on the text field.
	 */
	public void activate() {
		// Focus goes to the editor component, not to the combo box, so typing lands in the text
		// field.
		_cbKey.getEditor().getEditorComponent().requestFocus();
	}
}
