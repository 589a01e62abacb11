package com.belnonex.iflow.gui.planview;

import javax.swing.JPanel;

/**
 * A tab of a properties dialog. On OK the dialog validates every tab, then applies them; on any
 * close it closes them.
 */
public abstract class BasePropertyTabPane extends JPanel {

	/** @return the title of the tab */
	public abstract String getTabTitle();

	/** Writes the tab's changes to the model. */
	public void applyChanges() {
	}

	/** @return false, after telling the user, when a value of the tab is not valid */
	public boolean validateChanges() {
		return true;
	}

	/** Releases what the tab holds when its dialog closes. */
	public void close() {
	}

	/** Help page of the tab. */
	private String helpFileName;

	public String getHelpFileName() {
		return helpFileName;
	}

	public void setHelpFileName(String name) {
		helpFileName = name;
	}
}
