package com.zallador.fresno.base.gui.tc.editor;

/**
 * Provides methods for validating, committing and post-processing changes made
 * using the interface.
 * 
 */
public interface TCChangeCompletion
{
	/**
	 * Validates changes made using this interface. It allows implementors to
	 * detect and report invalid situations in one checkpoint before they are
	 * committed.
	 * 
	 * @throws TCInvalidChangeException
	 */
	public void validateChanges()
						throws TCInvalidChangeException;

	/**
	 * This is where any changes made on the GUI occur. It is here that changing
	 * config settings occur. <i>DO NOT ATTEMPT UNDO anything in this method.</i>
	 * Validate before you reach this point.
	 */
	public void commitChanges();

	/**
	 * Provides an opportunity to perform any post processing changes (i.e.
	 * reloading or updating other interfaces).
	 */
	public void postCommit();

	/**
	 * Counterpart of postCommit for the cancel path. Implementors with nothing to do can leave it
	 * empty, as TCChangeCompletionAdapterReadOnlyPanel does.
	 */
	public void postCancel();
}
