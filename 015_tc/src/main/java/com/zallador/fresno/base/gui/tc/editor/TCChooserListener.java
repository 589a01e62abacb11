package com.zallador.fresno.base.gui.tc.editor;

/**
 * <p>
 * Contains the necessary method templates for this interface to integrate with
 * the TCChooserDialog class.
 * </p>
 * 
 */
public interface TCChooserListener
	extends TCPreChooserListener
{
    //>>> Adapter method constants
    public static final String REMOVE_METHOD = "actionOnRemove";

	/**
	 * This method should retrieve the all marked tree objects(s) (i.e. getPath),
	 * display information to the user about what is about to be deleted, and
	 * perform the delete after the user accepts the delete. It is strongly
	 * suggested that a new method be created to perform the task.
	 */
	public void actionOnRemove();
}
