/*
 * Hosts a bean-editing panel as a tab in the application frame's right tabbed pane. The
 * constructor loads the bean from a TCBeanAccessor. After a permission failure it falls back to
 * read-only mode if the user agrees. The protected final initEditorBase attaches a TCEditorPanel,
 * and execute then shows or selects the tab. Closing goes either through finalizeBean (validate,
 * commit, save, post-commit, completion event) or through doCancel (cancel bean, post-cancel,
 * cancel event, dispose). Validation and commit calls are forwarded to the attached editor panel.
 * Completion listeners receive the outcome as ActionEvents whose id is COMPLETION_EVENT or
 * CANCEL_EVENT.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.accessor.TCBeanAccessor;
import com.zallador.fresno.base.gui.tc.accessor.TCConfigAccessor;
import com.zallador.fresno.base.gui.tc.action.TCAbstractAction;
import com.zallador.fresno.base.gui.tc.custom.TCRightTabbedPane;
import com.zallador.fresno.base.gui.tc.custom.TCTabPanel;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.uis.login.UISPermissionException;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** TCEditorTabPanel is an abstract class that extends TCTabPanel and
 * implements TCValidationController and TCChangeCompletion
 *
 */
public abstract class TCEditorTabPanel extends TCTabPanel implements TCValidationController, TCChangeCompletion {
    /**
     * Set only by initEditorBase. While it is null, execute cancels and disposes instead of
     * showing the tab, and the validate, commit and post methods do nothing.
     */
    private TCEditorPanel _editorPanelBase;
    /**
     * Listener chain built with AWTEventMulticaster. It is null while no listener is registered,
     * which is why both notify methods check it before sending.
     */
    private ActionListener _actionListener;
    /**
     * The constructor may turn this from false to true when the user accepts read-only mode after
     * a permission error.
     */
    protected boolean _isReadOnly;
    TCBeanAccessor _accessor;
    /**
     * Bean loaded from _accessor. It stays null when the accessor is null or loading failed, and
     * initEditorBase then attaches nothing.
     */
    Object _bean;
    Object _userDataObject;
    /**
     * Cleared at the start of each saveBean and set when setBean throws. finalizeBean reads it
     * right after saveBean to stop before postCommit.
     */
    private boolean _saveFailed;
    /**
     * Used as the ActionEvent id, so listeners can tell completion (1) from cancel (2) with getID.
     */
    public final static int COMPLETION_EVENT = 1;
    public final static int CANCEL_EVENT     = 2;
    public Vector _associatedButtons;
    private String _buttonType;
    /**
     * Field initializers run after super(title) but before the constructor body, so this is ready
     * for the error messages built there.
     */
    TCResourceManager _rm = (TCResourceManager) TCApp.getResourceManager();


    TCEditorTabPanel(String title, TCBeanAccessor accessor, Object userDataObject) {
        this(title, accessor, false, userDataObject);
    }

    /**
     * With a null accessor nothing is loaded and no message is shown. If getBean fails with a root
     * cause other than UISPermissionException, an error is shown and the constructor returns with
     * _bean null, without disposing.
     */
    TCEditorTabPanel(String title, TCBeanAccessor accessor, boolean isReadOnly, Object userDataObject) {
        super(title);
	    
        if (accessor != null) {
            _accessor = accessor;
            _userDataObject = userDataObject;
            _isReadOnly = isReadOnly;
            try {
                _bean = _accessor.getBean(isReadOnly);
            } catch(TCException exception) {
                // Check to see if this is a permission related exception
                if (!(exception.getRootCause() instanceof UISPermissionException)) {
					String errorMessage = _rm.getString("TCEditorTabPanel.RetrievingBean.Message") + "\n" + exception.getLocalizedMessage();
                    showErrorMessage(_rm.getString("TCEditorTabPanel.RetrievingBean.Error"), errorMessage);
					return;
		        } else {
                        // Permission failure: the user is asked whether to open read-only. Any
                        // reply other than NO_OPTION retries with getBean(true).
                        Object[] message = {exception.getLocalizedMessage() + "\n" + _rm.getString("TCEditorTabPanel.ReadOnly.Question")};
                        int rc = TCApp.getApp().getFrame().showConfirmDialog(message, "Read only mode", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (rc != JOptionPane.NO_OPTION) {
	                    	// Attempt to retrieve bean in read only mode.
		                    try {
		                    	_bean = accessor.getBean(true);
		                    	_isReadOnly = true;
			                } catch(TCException e) {
								// Report exception in a pop-up dialog.
								showErrorMessage(_rm.getString("TCEditorTabPanel.ReadOnly.Error"), e.getLocalizedMessage());
		                    	// A failed read-only retry and a NO answer both dispose the panel,
		                    	// unlike the non-permission path above.
		                    	dispose();
		                    	return;
		                    }
		                } else {
		                    dispose();
		                    return;
		                }
                }
            }

            // Also reached when getBean returned null without throwing. The error names the
            // accessor class, but construction still completes.
            if (_bean == null) {
		         String errorMessage = _rm.getString("TCEditorTabPanel.NullBean.Message") 
		                             + "\n" + accessor.getClass().getName();
	             showErrorMessage(_rm.getString("TCEditorTabPanel.NullBean.Error"), errorMessage);
            }
        }
    }

    /**
     * Builds icon-only buttons in the order of buttonKeys and skips any key for which the frame
     * has no action. For a key K, the icon name comes from resource K.Icon and the tooltip from
     * K.Label with every '&' removed, so a label "&Save" gives the tooltip "Save". The action
     * command is K itself.
     */
    private Vector createAssociatedButtons(String[] buttonKeys, TCFrame theFrame) {
        Vector panelButtons = new Vector();

        for (int x = 0; x < buttonKeys.length; x++) {
            TCAbstractAction tool = theFrame.getAbstractActionByKey(buttonKeys[x]);
            if (tool != null) {
                JButton aButton = new JButton(tool);
                aButton.setMargin(new Insets (1,1,1,1));
                // Clears the text that the action set, so only the icon (when found) and the
                // tooltip remain.
                aButton.setText("");
                String iconValue = _rm.getString(buttonKeys[x]+".Icon");
                ImageIcon icon = _rm.getImageIcon(iconValue);
                if (icon != null) {
                    aButton.setIcon(icon);
                }
                String label = _rm.getString(buttonKeys[x]+".Label");
                label = StringUtils.remove(label,'&');
                aButton.setToolTipText(label);

                aButton.setActionCommand(buttonKeys[x]);
                panelButtons.add(aButton);
            }
        }
        return panelButtons;
    }

    public Vector getAssociatedButtons() {
        return _associatedButtons;
    }

    public String getButtonType() {
        return _buttonType;
    }

    /**
     * The tab is looked up by title. If a tab with the same title already exists it is selected,
     * and this panel is not added a second time.
     */
    public final void execute() {
        if (_editorPanelBase == null) {
            cancelBean();
            dispose();
        } else {
            setVisible(true);
            TCRightTabbedPane theTabbedPane = TCApp.getApp().getFrame().getRightTabPane();
            String cfgName = getTitle();
            int tabNum = theTabbedPane.indexOfTab(cfgName);
            if (tabNum != -1) { // tab already exists
                theTabbedPane.setSelectedIndex(tabNum);
            } else {
                System.out.println("\n %> tab does not exist - about to add!");
                theTabbedPane.add(getTitle(),this);
                // indexOfComponent is needed because the new tab's index is only known after add.
                theTabbedPane.setIconAt(theTabbedPane.indexOfComponent(this), getTabIcon());
                theTabbedPane.setSelectedComponent(this);
            }
        }
    }

    public boolean isReadOnly() {
    	return _isReadOnly;
    }

    /**
     * Under AWTEventMulticaster's rules, adding or removing null leaves the chain unchanged.
     */
    public void addCompletionListener(ActionListener al) {
        _actionListener = AWTEventMulticaster.add(_actionListener, al);
    }

    public void removeCompletionListener(ActionListener al) {
        _actionListener = AWTEventMulticaster.remove(_actionListener, al);
    }

    public void validateChanges() throws TCInvalidChangeException {
        System.out.println("\n %> entered TCEditorTabPanel's validateChanges() method!");
        if (_editorPanelBase != null)
            _editorPanelBase.validateChanges();
    }

    public void commitChanges() {
        System.out.println("\n %> entered TCEditorTabPanel's  commitChanges method!");
        if (_editorPanelBase != null)
            _editorPanelBase.commitChanges();
    }

    public void postCommit() {
        System.out.println("\n %> entered TCEditorTabPanel's postCommit() method!");
        if (_editorPanelBase != null)
            _editorPanelBase.postCommit();
    }

    public void postCancel() {
        System.out.println("\n %> entered TCEditorTabPanel's postCancel()!");
        if (_editorPanelBase != null)
            _editorPanelBase.postCancel();
    }

    public Object getBean() {
        return _bean;
    }

    /**
     * In read-only mode it shows an error with an empty title and returns without calling the
     * accessor or flagging a failure. With a null accessor the save does nothing.
     */
    public void saveBean() {
        System.out.println("\n %> entered TCEditorTabPanel's saveBean");
        _saveFailed = false;
			
	   // Check to make sure if the beans are read only	
	   if( _isReadOnly)
	   {
		    String errorMessage = _rm.getString("TCEditorTabPanel.ReadOnly.SetBean.Message");
		    showErrorMessage("",errorMessage);
		    return;
	   }

        try {
		   if( _accessor != null) {
                _accessor.setBean(_bean);
            }
        } catch(TCException exception) {
			String errorMessage = _rm.getString("TCEditorTabPanel.SetBean.Message") + exception.getLocalizedMessage();
			showErrorMessage(_rm.getString("TCEditorTabPanel.SetBean.Error"), errorMessage);
			_saveFailed = true;
        }
    }

    /**
     * Only a TCConfigAccessor is told to cancel, and only when the panel is editable. Other
     * accessors and read-only beans are left alone. Errors are shown, not rethrown.
     */
    public void cancelBean() {
        System.out.println("\n %> entered TCEditorTabPanel's cancelBean!");
		   try {
		              	if (_accessor != null && !_isReadOnly) {
			                if (_accessor instanceof TCConfigAccessor)
    	                	   _accessor.cancelBean(_bean);
            	    	}
        	  } catch (TCException exception) {
				String errorMessage = _rm.getString("TCEditorTabPanel.CancelBean.Message") + exception.getLocalizedMessage();
				showErrorMessage(_rm.getString("TCEditorTabPanel.CancelBean.Message"), errorMessage);
    	    }

    }
    //  CANCEL METHODS!
    public void actionOnCancel( AWTEvent event ) {
        System.out.println("\n %> entered TCEditorTabPanel's actionOnCancel, event = " +  event.toString());
        doCancel(event);
    }  
    
    /**
     * The event carries an empty action command, and listeners run synchronously on the calling
     * thread.
     */
    private void notifyCompletion() {
     	System.out.println("\n %> entered TCEditorTabPanel's notifyCompletion");
       if (_actionListener != null) {
           ActionEvent e = new ActionEvent(this, TCEditorTabPanel.COMPLETION_EVENT, "");
           _actionListener.actionPerformed(e);
       }
   }

   private void notifyCancel() {
    	System.out.println("\n %> entered TCEditorTabPanel's notifyCancel");
      if (_actionListener != null) {
          ActionEvent e = new ActionEvent(this, TCEditorTabPanel.CANCEL_EVENT, "");
          _actionListener.actionPerformed(e);
      }
   }


    public void actionOnApply( AWTEvent event ) {
    }


    /**
     * Order: the accessor cancels the bean, the editor panel reacts, listeners are told, the saved
     * cursor is restored, and the panel is disposed through the superclass.
     */
    public void doCancel( AWTEvent event ) {
	   System.out.println("\n %> entered TCEditorTabPanel's doCancel, event = " + event.toString());
			Cursor c = this.getCursor();
	        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            cancelBean();
            postCancel();
            notifyCancel();
	        this.setCursor(c);
	   super.dispose();
    }

    /**
     * Attaches the editor only when both the editor and the bean are non-null. The controller is
     * set to this panel before the user data and the bean are handed over.
     */
    protected final void initEditorBase(TCEditorPanel editorBase) {
        if (editorBase != null && _bean != null) {
            _editorPanelBase = editorBase;

            add(_editorPanelBase);

            _editorPanelBase.setController(this);
            
            _editorPanelBase.setUserDataObject(_userDataObject);
            _editorPanelBase.setObject(_bean);

            String editorType = _editorPanelBase.getEditorType();
            if (editorType == null) {
                editorType = getEditorType();
            }
        }
    }

    abstract JPanel createBottomPanel();

    /**
     * This method should return the editor type associated with this TCEditorTabPanel.
     * @return the String representing the editor type
     */
    abstract String getEditorType();

    /**
     * Read-only panels return at once and send no events. A TCInvalidChangeException from
     * validateChanges escapes before anything is committed. A failed save throws one with the
     * cancel flag set, so postCommit and notifyCompletion run only after a successful save. The
     * finally block restores the cursor on every path.
     */
    void finalizeBean() throws TCInvalidChangeException {
        System.out.println("\n %> entered TCEditorTabPanel's finalizeBean");
	   if( _isReadOnly)
			return;

	     // Validate changes; prevents editor from closing if TCInvalidChangeException thrown!
	     Cursor c = this.getCursor();
	     this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	     try {

	     validateChanges(); //(throws TCInvalidChangeException)

	     commitChanges();
       saveBean();
       // The save error is already shown; a cancel-flagged exception keeps the tab open.
       if (_saveFailed)
           throw new TCInvalidChangeException(true);
       postCommit();
	     notifyCompletion();
	     } finally {
	         this.setCursor(c);
	     }
    }

    TCEditorPanel getEditorPanelBase() {
        return _editorPanelBase;
    }

    /**
     * When the application frame is a TCFrame the message is passed to it. Otherwise the message
     * is shown in an error dialog as a word-wrapped, non-editable, transparent text area with 5
     * rows.
     */
    void showErrorMessage(String title, String errorMessage) {
		    Frame parentFrame = TCApp.getApp().getFrame();

			if( parentFrame instanceof TCFrame)
			{
				System.out.println("\n ^^^^^^^^ frame is TCFrame calling showError on Frame ^^^^^^^^^\n");
				((TCFrame)parentFrame).showErrorMessage(title,errorMessage);
			}
			else {
				JTextArea messageArea= new JTextArea(errorMessage);

	            // A message of 45 characters is laid out 50 columns wide; one of 61 characters or
	            // more gets 80 columns.
	            if (errorMessage.length() > 60) // Message likely to extend screen width
				    messageArea.setColumns(80);
                else
					messageArea.setColumns(50);

                messageArea.setRows(5);
	            messageArea.setOpaque(false);
	            messageArea.setEditable(false);
	            messageArea.setLineWrap(true);
                messageArea.setWrapStyleWord(true);

		        JOptionPane.showMessageDialog(parentFrame, messageArea, title, JOptionPane.ERROR_MESSAGE);
			}
		}
}
