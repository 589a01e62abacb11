package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.accessor.TCBeanAccessor;
import com.zallador.fresno.base.gui.tc.accessor.TCConfigAccessor;
import com.zallador.fresno.base.gui.tc.custom.TCDialog;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.uis.login.UISPermissionException;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
* TCEditorDialog is an abstract class used to create editor dialogs which hold a TCEditor.
*/
abstract public class TCEditorDialog extends TCDialog	implements TCValidationController,TCChangeCompletion {

	/**
	 * Set only by initEditorBase; while null, execute() cancels the bean and disposes instead of
	 * showing.
	 */
	private TCEditorPanel               	 _editorPanelBase;
	/**
	 * AWTEventMulticaster chain of completion listeners; null means nobody is registered.
	 */
	private ActionListener 				 	 _actionListener;
	private java.awt.Frame                   _frame;
	/**
	 * Becomes true also when the user accepts the read-only fallback after a permission error.
	 */
	protected boolean                           _isReadOnly;
	TCBeanAccessor 				 _accessor;
	Object 							 _bean;
	Object 							 _userDataObject;

    /**
     * Used as the ActionEvent id, and the action command is empty, so listeners must tell
     * completion from cancel by getID().
     */
    public static final int COMPLETION_EVENT = 1;
    public static final int CANCEL_EVENT = 2;
	
	/**
	 * Field initializers run after super(frame) and before the constructor body, so _rm is already
	 * usable there.
	 */
	ResourceManager _rm = TCApp.getResourceManager();

	/** Creates a TCEditorDialog which is not read only.
	  */
	TCEditorDialog(java.awt.Frame frame, TCBeanAccessor accessor,Object userDataObject) {
		this(frame,accessor,false,userDataObject);
	}
	
	/** Creates a TCEditorDialog and retrieves the bean from the accessor.
	  */
	TCEditorDialog(java.awt.Frame frame, TCBeanAccessor accessor, boolean isReadOnly, Object userDataObject) {

        super(frame);

        _frame = frame;

        // With no accessor, _bean stays null and no error is shown; initEditorBase then ignores
        // its panel and execute() only disposes.
        if (accessor == null) {
            return;
        }

        _accessor = accessor;

        _userDataObject = userDataObject;
		_isReadOnly = isReadOnly;

		try {
			// On any other retrieval error _bean stays null, so initEditorBase will not install
			// the panel.
			_bean = _accessor.getBean(isReadOnly);
		} catch (TCException exception) {
			//
			// In the special case where permission is denied, enable to view only
			// a flag that the bean grabbed is a read only
			if (exception.getRootCause() instanceof UISPermissionException) {
				Object [] message = {exception.getLocalizedMessage() + "\n" + _rm.getString("TCEditorDialog.ReadOnly.Question")};

				int rc = TCApp.getApp().getFrame().showConfirmDialog(message, "Read only mode", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (rc == JOptionPane.NO_OPTION) {
					this.dispose();
					return;
				}
				
				//
				// Retrying to grab the bean, this time enabled for view only
				try {
					_bean = accessor.getBean(true);
					// Set only after the read-only retry succeeds, so a failed retry leaves the
					// flag as the caller passed it.
					this._isReadOnly = true;
				} catch (TCException e){
					showErrorMessage (_rm.getString("TCEditorDialog.ReadOnly.Error"),e.getLocalizedMessage());
					this.dispose();
					return;
				}
			}
			else {
				String errorMessage = _rm.getString("TCEditorDialog.RetrievingBean.Message") + "\n" + exception.getLocalizedMessage();
				showErrorMessage (_rm.getString("TCEditorDialog.RetrievingBean.Error"),errorMessage);
				return;
			}
		}
		if (_bean == null) {

			String errorMessage = _rm.getString("TCEditorDialog.NullBean.Message") + "\n" + accessor.getClass().getName();
			showErrorMessage (_rm.getString("TCEditorDialog.NullBean.Error"),errorMessage);
		}
	}
    
    /**
     * Shows the dialog, or cancels the bean and disposes the dialog if no editor panel was set.
     */
    public final void execute() {
        // No panel was installed, which happens when the bean could not be retrieved.
        if (_editorPanelBase == null) {
            cancelBean();
            dispose();
        } else {
            pack();
            setVisible(true);
        }
    }

	/** Returns true if the bean has been REALLY open as read only
	  * (could get the bean as read only with permission denied)
	  */
	public boolean isReadOnly() {
		return _isReadOnly;
	}
	/** Register a listener for ActionEvents on this dialog, such that a listener will be notified
	  * after changes are completed or canceled.
	*/
	public void addCompletionListener(ActionListener al) {
		// A null listener leaves the chain unchanged.
		_actionListener = AWTEventMulticaster.add(_actionListener, al);
	}
	/** Remove a listener for ActionEvent on this dialog. 
	  */
	public void removeCompletionListener(ActionListener al) {
		_actionListener = AWTEventMulticaster.remove(_actionListener, al);
	}
	public void validateChanges() throws TCInvalidChangeException {
		if (_editorPanelBase != null) 
			_editorPanelBase.validateChanges();
	}
	public void commitChanges() {
		if (_editorPanelBase != null) 
			_editorPanelBase.commitChanges();

	}
	public void postCommit() {
		if (_editorPanelBase != null) 
			_editorPanelBase.postCommit();

	}
	public void postCancel() {
		if (_editorPanelBase != null)
			_editorPanelBase.postCancel();
	}
	/**
	  * Returns the bean that this builder works with
	  */
	public Object getBean() {
		return _bean;
	}
	/**
	  * Save the bean to the persistent store
	  */
	public void saveBean() throws TCInvalidChangeException {

		//
		// Special case where changes can be made to a non modifiable bean
		if (_isReadOnly){
		 	String errorMessage = _rm.getString("TCEditorDialog.ReadOnly.SetBean.Message");
		 	showErrorMessage ("",errorMessage);
		 	return;
		 }
	 
		 try {
			if (_accessor != null) {
				_accessor.setBean(_bean);
			}
		} catch (TCException exception) {
			// A cancelled save propagates without a message; it stops finalizeBean before postCommit
			// and the completion notice.
			if (exception instanceof TCCancelActionException) {
				// special case: save action was canceled!
				throw new TCInvalidChangeException(true);
			}
			// Other save errors are shown, then stop finalizeBean the same way.
			String errorMessage = _rm.getString("TCEditorDialog.SetBean.Message") + exception.getLocalizedMessage();
			showErrorMessage (_rm.getString("TCEditorDialog.SetBean.Error"),errorMessage);
			throw new TCInvalidChangeException(true);
		}
	}
	/**
	  * Cancel the changes to the bean
	  */
	public void cancelBean() {
		try {
			// Only TCConfigAccessor beans are cancelled, and never read-only ones.
			if (_accessor != null && !_isReadOnly)
				if ( _accessor instanceof TCConfigAccessor ) 
					_accessor.cancelBean(_bean);
		} catch (TCException exception) {
			String errorMessage = _rm.getString("TCEditorDialog.CancelBean.Message") + exception.getLocalizedMessage();
		 	showErrorMessage (_rm.getString("TCEditorDialog.CancelBean.Message"),errorMessage);

		}
	}

	public void actionOnCancel(java.awt.AWTEvent awtEvent) {
		doCancel(awtEvent);
	}
	public  void actionOnApply(java.awt.AWTEvent awtEvent) {
	}
	public void doCancel(java.awt.AWTEvent awtEvent) {
		java.awt.Cursor c = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Accessor first, then panels, then listeners, so listeners see the cancel after
		// everything else has been handled.
		cancelBean();
		postCancel();
		notifyCancel();
		// The cursor saved above is put back before the dialog closes.
		setCursor(c);
		super.dispose();
	}

	final protected void initEditorBase(TCEditorPanel editorBase) {
		if (editorBase != null && _bean != null) {

			_editorPanelBase = editorBase;

			getContentPane().add(_editorPanelBase);
			getContentPane().add(createBottomPanel(),BorderLayout.SOUTH);

			// Controller and user data are set before setObject, because setObject calls
			// createPanels and the new panels may need them.
			_editorPanelBase.setController(this);
			_editorPanelBase.setUserDataObject(_userDataObject);
			_editorPanelBase.setObject(_bean);

			String editorType = _editorPanelBase.getEditorType();
			if (editorType == null)
				editorType = getEditorType();
				
			// A panel title "Node" and type "Editor" give "Node Editor ", with a trailing space.
			setTitle(_editorPanelBase.getTitle() + " " + editorType + " ");
		}
	}

	abstract JPanel createBottomPanel();
	abstract String getEditorType();

	void finalizeBean() throws TCInvalidChangeException {

		// Read-only dialogs neither save nor notify listeners.
		if (_isReadOnly) return;

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A validation failure throws here, before anything is committed or saved.
		validateChanges();
		commitChanges();
		saveBean();
		postCommit();
		notifyCompletion();
	}
    TCEditorPanel getEditorPanelBase() {
        return _editorPanelBase;
    }
    
    void showErrorMessage (String title, String errorMessage) {
    	if (_frame instanceof TCFrame) {
    		System.out.println("\n ^^^^^^^^ frame is TCFrame calling showError on Frame ^^^^^^^^^\n");
    		((TCFrame) _frame).showErrorMessage(title, errorMessage);
    	}
    	else {
    		// errorMessage must not be null on this branch, because its length is read.
    		JTextArea messageArea = new JTextArea( errorMessage );
    		
    		// A 61-character message gets 80 columns; anything up to 60 gets 50. Text wraps at
    		// word boundaries.
    		if (errorMessage.length() > 60 ) {
    			messageArea.setColumns(80);
    		}
    		else {
    			messageArea.setColumns(50);
    		}
    		
    		messageArea.setRows(5);
    		messageArea.setOpaque(false);
    		messageArea.setEditable(false);
    		messageArea.setLineWrap(true);
    		messageArea.setWrapStyleWord ( true );
    		JOptionPane.showMessageDialog(_frame,
    		                              messageArea,
    		                              title,
    		                              JOptionPane.ERROR_MESSAGE);
    	}
    	
    }

    private void notifyCompletion() {
		if (_actionListener != null) {
			ActionEvent e = new ActionEvent(this,COMPLETION_EVENT,"");
			_actionListener.actionPerformed(e);
		}
	}

    private void notifyCancel() {
		if (_actionListener != null) {
			ActionEvent e = new ActionEvent(this,CANCEL_EVENT,"");
			_actionListener.actionPerformed(e);
		}
	}

}
