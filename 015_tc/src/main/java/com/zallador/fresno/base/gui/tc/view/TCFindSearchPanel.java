package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCChoicesPanel;
import com.zallador.fresno.base.gui.tc.custom.TCCircularComboBoxModel;
import com.zallador.fresno.base.gui.tc.custom.TCEditableComboBox;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;
import com.zallador.fresno.base.util.result.SearchContextSpecifier;
import com.zallador.fresno.base.util.result.SearchFieldSpecifier;
import com.zallador.fresno.base.util.result.SearchSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that allows the user to specify search settings.
 */
public class TCFindSearchPanel extends JPanel {
	private static final int MAX_EXPRESSIONS_CACHED = 15;
	private static final int CHOICES_COLUMNS = 2;
	/**
	 * The last TCChoicesPanel argument is true only for more than this many entries: 5 fields
	 * gives true, 4 gives false.
	 */
	private static final int BUTTON_THRESHOLD = 4;

	/**
	 * These ids are passed to the settings panel and queried again in getSearchSettings. They must
	 * line up with the order of the labels in the resource array.
	 */
	private static final int MATCH_CASE = 0;
	private static final int MATCH_WHOLE_WORD = 1;
	private static final int USE_WILDCARDS = 2;

	private TCEditableComboBox _cbExpression;
	private TCChoicesPanel _plSettings;
	private TCChoicesPanel _plFields;
	private TCChoicesPanel _plContexts;

	/**
	 * Create a find search panel.
	 * 
	 * @param contexts
	 *            Specification of the search contexts.
	 * @param fields
	 *            Specification of the search fields.
	 */
	public TCFindSearchPanel(SearchContextSpecifier contexts,
			SearchFieldSpecifier fields) {
		ResourceManager _rm = TCApp.getResourceManager();
		this.setName(_rm.getString("TCFindSearchPanel.Search.Label"));
		setLayout(new GridBagLayout());

		// Search text field.
		JLabel lbSearchFor = new JLabel(_rm
				.getString("TCFindSearchPanel.SearchFor.Label"));
		add(lbSearchFor, new TCGridBagConstraints(0, 0, // x, y
				1, 1, // width, height
				0.0, 0.0, // weight factors
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		_cbExpression = new TCEditableComboBox(new TCCircularComboBoxModel(
				MAX_EXPRESSIONS_CACHED));
		_cbExpression.setLightWeightPopupEnabled(true);
		add(_cbExpression, new TCGridBagConstraints(1, 0, // x, y
				1, 1, // width, height
				1.0, 0.0, // weight factors
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 5, 5), 0, 0));

		// Search settings.
		TCGridBagConstraints gbc = new TCGridBagConstraints(0, 1, // x, y
				2, 1, // width, height
				1.0, 0.0, // weight factors
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0);
		// The comma-separated resource must yield three labels, in the same order as settingsIDs.
		String[] settingsLabels = StringUtils.split(_rm
				.getString("TCFindSearchForPanel.Settings.Array"), ',');
		int[] settingsIDs = { MATCH_CASE, MATCH_WHOLE_WORD, USE_WILDCARDS };
		// Only wildcards are selected initially.
		boolean[] settingsSelections = { false, false, true };
		_plSettings = new TCChoicesPanel(
				settingsLabels,
				settingsIDs,
				settingsSelections,
				_rm.getString("TCFindSearchForPanel.SearchSettings.Label"),
				CHOICES_COLUMNS, false);
		add(_plSettings, gbc);

		// Search fields.
		if (fields != null) {
			int[] fieldIDs = fields.getSearchFieldIDs();
			if (fieldIDs != null && fieldIDs.length > 0) {
				_plFields = new TCChoicesPanel(fields.getSearchFieldNames(),
						fieldIDs, fields.getSearchFieldSelections(), _rm
								.getString("TCFindSearchForPanel.SearchFields."
										+ "Label"), CHOICES_COLUMNS,
						fieldIDs.length > BUTTON_THRESHOLD);
				// gridy advances so the panels stack: settings in row 1, then fields in row 2,
				// then contexts in row 3 (row 2 if there is no fields panel).
				gbc.gridy++;
				add(_plFields, gbc);
			}
		}

		// Search contexts.
		if (contexts != null) {
			int[] contextIDs = contexts.getSearchContextIDs();
			if (contextIDs != null && contextIDs.length > 0) {
				_plContexts = new TCChoicesPanel(contexts
						.getSearchContextNames(), contextIDs, contexts
						.getSearchContextSelections(), _rm
						.getString("TCFindSearchForPanel.SearchContexts."
								+ "Label"), CHOICES_COLUMNS,
						contextIDs.length > BUTTON_THRESHOLD);
				gbc.gridy++;
				add(_plContexts, gbc);
			}
		}

		// This filler label takes all extra vertical space and keeps the panels at the top.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(new JLabel(), gbc);
	}

	/**
	 * Get the search expression.
	 */
	public String getExpressionString() {
		// The field's text: the combo box selects it only when the field loses the focus, which
		// may come after OK's action.
		return (String) _cbExpression.getEditor().getItem();
	}

	/**
	 * Get the search settings made by the user.
	 */
	public SearchSettings getSearchSettings() {
		return new SearchSettings(_plSettings.isChoiceSelected(MATCH_CASE),
				_plSettings.isChoiceSelected(MATCH_WHOLE_WORD),
				_plSettings.isChoiceSelected(USE_WILDCARDS));
	}

	/**
	 * Get an array containing the ids of the fields that should be searched.
	 */
	public int[] getSearchFieldIDs() {
		// Null here means "no choices offered", as distinct from an empty selection. The dialog
		// rejects only the empty selection.
		if (_plFields == null) {
			return null;
		}
		return _plFields.getSelectedChoices();
	}

	/**
	 * Get an array containing the ids of the contexts that should be searched.
	 */
	public int[] getSearchContextIDs() {
		if (_plContexts == null) {
			return null;
		}
		return _plContexts.getSelectedChoices();
	}

	/**
	 * Focus on the text field.
	 */
	public void activate() {
		_cbExpression.getEditor().getEditorComponent().requestFocus();
	}
}
