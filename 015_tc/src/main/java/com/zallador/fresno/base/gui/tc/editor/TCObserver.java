package com.zallador.fresno.base.gui.tc.editor;

/**
 * Receives notice of changes to the TC model.
 */
public interface TCObserver {

	/**
	 * Method to notify any observer of changes to the
	 * TC model.
	 *
	 * @param obj is the method argument
	 */
	void update(Object obj);
}
