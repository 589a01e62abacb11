package com.zallador.fresno.base.gui.tc.view;

import com.jidesoft.swing.JideTabbedPane;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpPanel;
import com.zallador.fresno.base.gui.tc.event.TCCancelListener;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.result.SearchContextSpecifier;
import com.zallador.fresno.base.util.result.SearchFieldSpecifier;
import com.zallador.fresno.base.util.result.SearchSettings;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The TCFindDialog implements a dialog that prompts the user for search
 * parameters.
 */
public class TCFindDialog extends JDialog implements TCOkCancelHelpListener,
		TCCancelListener {
	/**
	 * Holds the outcome of one OK press. A SEARCH instance fills the expression, settings and id
	 * arrays; a GOTO instance fills only the key, and the other fields stay null.
	 */
	public static class FindParameters {
		private int _type;
		private ElementKey _key;
		private String _expression;
		private SearchSettings _searchSettings;
		private int[] _searchFieldIDs;
		private int[] _searchContextIDs;

		private FindParameters(ElementKey key) {
			_type = GOTO;
			_key = key;
		}

		private FindParameters(String expression,
				SearchSettings searchSettings, int[] searchFieldIDs,
				int[] searchContextIDs) {
			_type = SEARCH;
			_expression = expression;
			_searchSettings = searchSettings;
			_searchFieldIDs = searchFieldIDs;
			_searchContextIDs = searchContextIDs;
		}

		/**
		 * Get the type of the find parameters.
		 */
		public int getType() {
			return _type;
		}

		/**
		 * Get the key to go to.
		 */
		public ElementKey getKey() {
			return _key;
		}

		/**
		 * Get the String search expression.
		 */
		public String getExpression() {
			return _expression;
		}

		/**
		 * Get the search settings.
		 */
		public SearchSettings getSearchSettings() {
			return _searchSettings;
		}

		/**
		 * Get the search field ids.
		 */
		public int[] getSearchFieldIDs() {
			return _searchFieldIDs;
		}

		/**
		 * Get the search context ids.
		 */
		public int[] getSearchContextIDs() {
			return _searchContextIDs;
		}
	}

	/**
	 * These double as tab indexes. The search panel is added first (index 0) and the goto panel
	 * second (index 1), and actionOnOk and setVisible compare getSelectedIndex() against them, so
	 * the tab order must match these values.
	 */
	public static final int SEARCH = 0;
	public static final int GOTO = 1;

	private JideTabbedPane _tbPanels;
	private TCFindSearchPanel _plSearch;
	private TCFindGotoPanel _plGoto;
	private FindParameters _findParameters;
	private ResourceManager _rm = TCApp.getResourceManager();
	private KeyEventDispatcher _keyDispatcher;
	TCOkCancelHelpPanel _plBottom;

	/**
	 * Creates a new find dialog. Either show only the search panel or a tabbed
	 * panel with additional elements to go directly to a specific key.
	 * 
	 * @param parent
	 *            Parent frame for this dialog.
	 * @param showGotoPanel
	 *            Flag that controls the appearance of the key panel.
	 * @param contexts
	 *            Specification of search contexts.
	 * @param fields
	 *            Specification of search available fields.
	 */
	public TCFindDialog(Frame parent, boolean showGotoPanel,
			SearchContextSpecifier contexts, SearchFieldSpecifier fields) {
		// The dialog is modal (the final true), so setVisible(true) blocks until the dialog is
		// hidden, and the caller then reads getFindParameters().
		super(parent, TCApp.getResourceManager().getString(
				"TCFindDialog.FindObjects.Title"), true);
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		_plSearch = new TCFindSearchPanel(contexts, fields);
		if (showGotoPanel) {
			_tbPanels = new JideTabbedPane();
			_plGoto = new TCFindGotoPanel();
			_tbPanels.add(_plSearch);
			_tbPanels.add(_plGoto);
			pane.add(_tbPanels, BorderLayout.CENTER);
		} else {
			pane.add(_plSearch, BorderLayout.CENTER);
		}
		_plBottom = new TCOkCancelHelpPanel(this);
		// OK starts disabled and is enabled by the first key pressed on the dialog. The keys go to
		// the focused field, not to the dialog, so they are watched before any component gets them.
		_plBottom.setOkEnabled(false);
		pane.add(_plBottom, BorderLayout.SOUTH);
		_keyDispatcher = new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent ke) {
				if (ke.getID() == KeyEvent.KEY_PRESSED
						&& SwingUtilities.isDescendingFrom(ke.getComponent(), TCFindDialog.this)) {
					_plBottom.setOkEnabled(true);
					repaint();
					KeyboardFocusManager.getCurrentKeyboardFocusManager()
							.removeKeyEventDispatcher(this);
					_keyDispatcher = null;
				}
				return false;
			}
		};
		// Cancel events registered here reach doCancel, which clears the result just like the
		// Cancel button.
		TCUtils.registerCancelListener(this);
		pack();
	}

	/**
	 * Get the find parameters after the dialog has been closed.
	 */
	public FindParameters getFindParameters() {
		return _findParameters;
	}

	/**
	 * TCCancelListener interface method.
	 */
	public void doCancel(AWTEvent e) {
		actionOnCancel(e);
	}

	/**
	 * TCOkCancelHelpListener interface method.
	 */
	public void actionOnHelp(AWTEvent e) {
	}

	/**
	 * TCOkCancelHelpListener interface method.
	 */
	public void actionOnOk(AWTEvent e) {
		// if the goto tab is selected
		if (_tbPanels != null && _tbPanels.getSelectedIndex() == GOTO) {
			// With no tabbed pane (showGotoPanel false) this branch is never taken and the search
			// branch always runs.
			String keyString = _plGoto.getKeyString();
			// A null or empty key shows an error and returns with the dialog still open and
			// _findParameters unchanged.
			if (keyString == null || keyString.equals("")) {
				JOptionPane.showMessageDialog((Frame) this.getParent(), _rm
						.getString("TCFindDialog.MissingKey.Message"), _rm
						.getString("TCFindDialog.Goto.Error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			_findParameters = new FindParameters(new ElementKey(keyString));
		} else {
			String expressionString = _plSearch.getExpressionString();
			if (expressionString == null || expressionString.equals("")) {
				JOptionPane.showMessageDialog((Frame) this.getParent(), _rm
						.getString("TCFindDialog.MissingExpression.Message"),
						_rm.getString("TCFindDialog.SearchError.Error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			int[] fieldIDs = _plSearch.getSearchFieldIDs();
			int[] contextIDs = _plSearch.getSearchContextIDs();
			// A null array means the panel offered no field choices, which is accepted. An empty
			// array means every offered choice was cleared, which is rejected. Contexts follow the
			// same rule.
			if (fieldIDs != null && fieldIDs.length == 0) {
				JOptionPane.showMessageDialog((Frame) this.getParent(), _rm
						.getString("TCFindDialog.SearchField.Message"), _rm
						.getString("TCFindDialog.SearchError.Error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (contextIDs != null && contextIDs.length == 0) {
				JOptionPane.showMessageDialog((Frame) this.getParent(), _rm
						.getString("TCFindDialog.SearchContext.Message"), _rm
						.getString("TCFindDialog.SearchError.Error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			_findParameters = new FindParameters(expressionString,
					_plSearch.getSearchSettings(), fieldIDs, contextIDs);
		}
		// The dialog is hidden only after valid parameters are stored, which releases the modal
		// caller.
		setVisible(false);
	}

	/**
	 * TCOkCancelHelpListener interface method.
	 */
	public void actionOnCancel(AWTEvent e) {
		// Clearing the result makes the caller see null even after an earlier OK on this dialog.
		_findParameters = null;
		setVisible(false);
	}

	/**
	 * TCOkCancelHelpListener interface method.
	 */
	public void actionOnApply(AWTEvent event) {
	}

	/**
	 * While setting the visibility, focus on the search text field.
	 */
	public void setVisible(boolean visible) {
		if (_keyDispatcher != null) {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			kfm.removeKeyEventDispatcher(_keyDispatcher);
			if (visible) {
				kfm.addKeyEventDispatcher(_keyDispatcher);
			}
		}
		if (visible) {
			setLocationRelativeTo(this.getParent());
			// Focus is requested before super.setVisible because that call blocks while the modal
			// dialog is shown.
			if (_tbPanels == null || _tbPanels.getSelectedIndex() == SEARCH) {
				_plSearch.activate();
			} else {
				_plGoto.activate(); // focus on the key text field
			}
		}
		super.setVisible(visible);
	}

	/**
	 * For quick test purposes only. Displays the dialog without the goto panel
	 * and exits once it has been closed.
	 */
	public static void main(String[] argv) {
		TCFindDialog dlgFind = new TCFindDialog(null, false, null, null);
		dlgFind.setVisible(true);
		dlgFind.getFindParameters();
		// Explicitly shut down so that no threads/timers
		// keep the jvm running
		System.exit(0);
	}
}
