package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.util.SimpleTracer;
import com.zallador.fresno.base.util.Tracer;

import java.beans.Customizer;

/**
  * This class should be subclassed to create a panel which is used for editing beans.
  * It provides hooks for validating, committing and canceling changes.
  * it requires one or more panels to be added into this panel.
  */
abstract public class TCEditorPanel extends TCPanel implements Customizer {

	private TCValidationController 		 _controller;

	private Object 						 _bean;
	private Object                       _userDataObject;
	private int 						 _firstVisiblePanelIndex;

    private Tracer _tracer;

	/**
	 * this method is called when the bean is set.
	 * the method should be used for creating subpanels.
	 */
	public abstract void createPanels();

	/**
	 * Returns the number of panels that are in this editor panel.
	 */
	public abstract int getPanelCount();

	/**
	 * Returns one of the panels that are in this editor.
	 */
	public abstract TCPanel getPanelAt(int index);

	/**
	 * Used add a panel to this editor. This method should be called in createPanels()
	*/
	public abstract void addPanel(TCPanel item);


	/** JavaBean support
	 */
	public Object getObject() {
		return _bean;
	}
	/** JavaBean support
	  */
	public void setObject(Object bean) {
		// The field is assigned before createPanels runs, so the new panels can read it through
		// getObject().
		_bean = bean;
		createPanels();
	}
	/** Get the user data object (if any)
	  */
	public Object getUserDataObject() {
		return _userDataObject;
	}
	/**  Set a data object that can be used to determine
	  *  what is beeing edited.
	  */
	public void setUserDataObject(Object userDataObject) {
		_userDataObject = userDataObject;
	}
	/**
		* Return the tracer which might have been set by this class.
	   * If no tracer has been set a simple tracer will return, the tracer will
		* be a SimpleTracer
		*/
	public Tracer getTracer() {
		// Created lazily, so after setTracer(null) the next call makes a fresh SimpleTracer.
		if(_tracer == null) _tracer = new SimpleTracer();
		return _tracer;
	}

	/**   Set a tracer which would be used in order to print warnings and errors.
		*/
	public void setTracer(Tracer tracer) {
		_tracer = tracer;
	}

	/**
	 * Returns the controller associated with this editor.
	 */
	public TCValidationController getController() {
		return _controller;
	}
	/**
	 * Sets a controller for a TCEditor.
	 */
	public void setController(TCValidationController controller) {
		_controller = controller;
	}
	/**
	 * Returns the index of the first visible panel, in the range 0...n
	 */
	public int getFirstVisiblePanelIndex() {
		return _firstVisiblePanelIndex;
	}
	/**
	 * Sets the index of the first visible panel, in the range 0..n
	 */
	public void setFirstVisiblePanelIndex(int index) {
		_firstVisiblePanelIndex = index;
	}
	/**
	 * Returns a string which identify the type of this editor, i.e. "Properties Editor".
	 * If null is returned, the type of the editor dialog is used.
	 * This method can be overriden.
	 */
	public String getEditorType() {
		return null;
	}
	/** validates a change, throws an exception if the validation fails
	  */
	public void validateChanges() throws TCInvalidChangeException {
		int count = getPanelCount();
		// Panels are validated in index order, and validation stops at the first one that fails.
		for (int i=0; i<count;i++) {
			TCPanel comp = getPanelAt(i);
			try {
				comp.validateChanges();
			} catch (TCInvalidChangeException cve) {
				// The failing panel's index is recorded so callers can tell which panel rejected
				// the change.
				cve.setPanelExceptionIndex(i);
				throw cve;
			}
		}
	}
	/** commits a change
	  */
	public void commitChanges() {
		int count = getPanelCount();
		// Panels are committed in index order; nothing here stops a later panel if an earlier one
		// has problems.
		for (int i=0; i<count;i++) {
			TCPanel comp = getPanelAt(i);
			comp.commitChanges();
		}
	}

	/** method is called after commitChanges is called on all panels.
	  * This method should be overridden.
	  */
	public void postCommit() {
		int count = getPanelCount();
		for (int i=0; i<count;i++) {
			TCPanel comp = getPanelAt(i);
			comp.postCommit();
		}
	}
	/**
	  * method is called after cancel was pressed.
	  * This method should be overridden.
	  */
	public void postCancel() {
		int count = getPanelCount();
		for (int i=0; i<count;i++) {
			TCPanel comp = getPanelAt(i);
			comp.postCancel();
		}
	}
	/**
	  * Set the editor panel to read only.
	  * This method can be overridden.
	  */
	public void setReadOnly() {
		int count = getPanelCount();
		for (int i=0; i<count;i++) {
			TCPanel comp = getPanelAt(i);
			comp.setReadOnly();
		}
	}
	/** Returns the index of the current panel.
	  */
	public abstract int getCurrentIndex();

	void enterPanel() {
		int indx = getCurrentIndex();
		// A negative index means there is no current panel, so nothing is prepared.
		if(indx < 0) return;
		TCPanel currentPanel = getPanelAt(indx);
		if (currentPanel != null) {
			currentPanel.preShow();
		}
	}
	boolean exitPanel(int targetIndex) {
		TCPanel currentPanel = getPanelAt(getCurrentIndex());
		// With no current panel, the result is false.
		if (currentPanel != null) {
			TCPanel targetPanel = getPanelAt(targetIndex);
			return currentPanel.preHide(targetPanel);
		}
		else
			return false;
	}
}
