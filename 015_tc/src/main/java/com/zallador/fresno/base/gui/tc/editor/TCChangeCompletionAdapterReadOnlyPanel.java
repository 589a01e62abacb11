package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCUtils;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A <font color="#FF0000">base</font> class for panels containing components
 * not to be modified. By extending this class, all changegable components ( <i>
 * JTextComponent, AbstractButton, JComboBox</i> ) will be turned off and locked
 * from further modifications.
 */
public class TCChangeCompletionAdapterReadOnlyPanel
	extends JPanel
	implements TCChangeCompletion, TCReadOnlyGui
{
	/**
	 * The TCChangeCompletion methods below are empty, so a read-only subclass need override none
	 * of them.
	 */
	public TCChangeCompletionAdapterReadOnlyPanel()
	{}

	///////////////////////////////////////////////////////////////////////////
	// TCChangeCompletion
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Template implementation. Does nothing.
	 * 
	 * @throws TCInvalidChangeException
	 */
	public void validateChanges()
		throws TCInvalidChangeException
	{}

	/**
	 * Template implementation. Does nothing.
	 */
	public void commitChanges()
	{}

	/**
	 * Template implementation. Does nothing.
	 */
	public void postCommit()
	{}

	/**
	 * Template implementation. Does nothing.
	 */
	public void postCancel()
	{}

	///////////////////////////////////////////////////////////////////////////
	// TCReadOnlyGui
	///////////////////////////////////////////////////////////////////////////
	public void setReadOnly()
	{
		// Only components of these types are locked. Call this after the subclass has added its
		// components, so that they exist when it runs.
		TCUtils.setReadOnly(this, new Class[] {
												  AbstractButton.class,
												  JTextComponent.class,
												  JComboBox.class
		});
	}
}
