package com.zallador.fresno.base.gui.tc.model;

import java.awt.Image;

/**
 * Interface used to support extended metadata for a Java bean.
 */

public interface TCElementInfo {
	/**
	 * Returns a string to be used as a short, localized description of the node.
	 * @return a <code>String</code> value.
	 */
	String getDisplayName();

	/**
	* Returns an image to be used when the node needs to be represented by an image.
	* @param type a <code>int</code> value.
	* @return an <code>Image</code> value.
	*/
	public Image getIcon(int type);

	/**
	 * Gets the class object for the customizer (if any) for the Bean.
	 * @return a class object that should be a subclass of
	 *	java.awt.Component and which can be used as a customizer
	 *	for the target Bean.
	 */
	public Class getCustomizerClass();

	/**
	 * Return a reporter for the Java Bean associated with the class that
	 * implements this interface.
	 * @return a <code>Class</code> value.
	 */
	public Class getReporterClass();

	/**
	 * Return the wizard for the Java Bean associated with the class that
	 * implements this interface.
	 * @return a <code>Class</code> value.
	 */
	public Class getWizardClass();

	/**
	 * Return the class for the Java Bean associated with the class that
	 * implements this interface.
	 * @return a <code>Class</code> value.
	 */
	public Class getBeanClass();

}
