package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.util.StringUDAEnabledStrategy;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Editor field for an email attachment path. Its mode comes from btnType's action command: "C"
 * (constant) uses the side button to browse for a local file, "V" disables that button, and
 * anything else turns it into the expression button.
 */
public class ActionEditorFieldForEmailAttachment extends ActionEditorField
{
    private static final long serialVersionUID = 1L;

    /** Object for retrieving strings. */
    private final MessageCatalog msgCat;
    
    private final DocRepository docRep;

    private final JFrame parentFrame;
    
    private String selPath;    
    
    private final static String PATH_STRING = "Path";    
    
    /** Text on the browse button. */
    private static final String BUTTON_TEXT_BROWSE = "Browse...";
    
    public ActionEditorFieldForEmailAttachment
        (
            WFSession aSession,
            Plan aPlan,
            DocRepository aDocRep
        )
    {
        super(aSession, aPlan, aDocRep, StringUDAEnabledStrategy.getInstance());
        docRep = aDocRep;
        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        // A new, never-shown frame, not the studio frame, owns the file chooser dialog.
        parentFrame = new JFrame();
        selPath = "";

        // setup the GUI differently depending on the mode
        
        if (btnType.getActionCommand().equals("C")) 
        {
            buildUI();
        	// In CONSTANT mode the browse button is used for selecting the file path
        	// and is enabled to allow the file path of the attachment to be selected.
            btnExp.setEnabled(true);
        } 
        else if (btnType.getActionCommand().equals("V")) 
        {
            buildUI();
        	// In VALUE mode the browse button is not needed so is disabled
            btnExp.setEnabled(false);
        } 
        else 
        {
        	// In expression mode, user can input an expression to create the file
        	// path, so change the text of the button.
            btnExp.setText(msgCat.getMsg("A+B.."));
            btnExp.setEnabled(true);
        }
    }

    /**
     * Arrange the controls in their layout
     */
    private void buildUI()
    {
        // layout the controls
    	txtValueScrollPane.setBounds(27, 0, 290, 25);
    	cbxValue.setBounds(27, 0, 290, 25);
        btnExp.setBounds(319, 0, 82, 25);
        btnExp.setText(msgCat.getMsg(BUTTON_TEXT_BROWSE));

        // populate the drop-down menu for combobox
        List udaList = getUDAList();
        if (udaList != null && !udaList.isEmpty())
	    {// populate the drop-down
	        cbxValue.removeAllItems();
	        Iterator udaIter = udaList.iterator();
	        while (udaIter.hasNext()) {
	            cbxValue.addItem((String) udaIter.next());
	        }
		}	    
	}
    
    /**
     * Handle the actions.
     */
    @Override
	public void actionPerformed(ActionEvent e)
    {
    	Object source = e.getSource();
        // Only in constant mode does the side button browse. In every other case the event goes to
        // the base handler, including the type button.
        if (source == btnExp && btnType.getActionCommand().equals("C"))
        {
            handleButtonBrowse();
        }
        else
            super.actionPerformed(e);
        
        // This runs after the base handler, so the label follows whatever mode btnType reports at
        // that point. The expression branch leaves the enabled state unchanged.
        if (source == btnType)
        {
	        if (btnType.getActionCommand().equals("C")) 
	        {
	        	// In CONSTANT mode, sets the button label
	        	// to the browse text and enables it to allow the file path
	        	// of the attachment to be selected.
	        	btnExp.setText(msgCat.getMsg(BUTTON_TEXT_BROWSE));
	            btnExp.setEnabled(true);
	        } 
	        else if (btnType.getActionCommand().equals("V")) 
	        {
	        	// In VALUE mode the browse button is not needed
	        	// so its label is changed but is disabled.
	        	btnExp.setText(msgCat.getMsg(BUTTON_TEXT_BROWSE));
	        	btnExp.setEnabled(false);
	        } 
	        else 
	        {
	        	// In expression mode, user can input an expression to create the file
	        	// path, so change the text of the button.
	        	btnExp.setText(msgCat.getMsg("A+B.."));
	        }
        }
    }

    /**
     * Open a file chooser to select a file.
     */
    private void handleButtonBrowse()
    {
        try
        {
            LocalFileChooser dlg = openLocalFileChooserDialog();
            
            // Cancelling leaves the previous path and field text unchanged.
            if (dlg.isCancelled())
                return;

            selPath = dlg.getFilePath();
            
            // Only a non-empty file path is accepted.
            if (selPath == null || selPath.length() <= 0)
            {
                // An empty selection shows an error and reopens the chooser by calling this method
                // again. Each retry adds a stack frame until the user picks a file or cancels.
                ModelException modExc = new ModelException(21101);
                modExc.setParam(0, PATH_STRING);
                WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modExc);

                // relaunch the dialog for reselection.
                handleButtonBrowse();
            }
            else
            {
                adjustSelPath();
                btnExp.setEnabled(true);
            }
                
        }
        catch (ModelException me)
        {
            WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), me);
        }
        catch (Exception e)
        {
            // Failures other than ModelException are only logged, with no dialog.
            Log.println(0, "Failed to handle browse button: " + e.toString());
        }
    }
    
    /**
     * Shows the path relative to the local DMS root when it lies under it. With no root directory
     * the full path is kept.
     */
    private void adjustSelPath() throws Exception
    {
        String rootDir = LocalDMSInfo.getRootDirectory();
        if (rootDir != null)
        {
            // The pattern is anchored with ^ and ends in "/", so only a leading root directory is
            // removed. For example, root "/dms" turns "/dms/a/b.txt" into "a/b.txt".
            String pathPattern = "^" + RuleActionEditor.quote(rootDir) + "/";
            selPath = selPath.replaceFirst(pathPattern, "");
        }
        
        // The path is stored in the field as a quoted JavaScript string.
        setText(JSConversions.quote4JS(selPath));
    }    

    private LocalFileChooser openLocalFileChooserDialog() throws ModelException
    {
        // The chooser offers only the directories of this repository's DMS.
        List dmsList = LocalDMSInfo.getDirectories(LocalDMSInfo.DMS_TYPE, docRep.getDMS());

        // create and show the modal file chooser
        LocalFileChooser dlg = LocalFileChooser.createCenteredModalDialog(parentFrame, dmsList);
        dlg.setVisible(true);

        return dlg;
    }    
           
    /**
     * Returns the expression only when both text and expression are non-empty, otherwise "". It
     * never returns null.
     */
    public String getTextValue() 
    {
    	if (StringUtils.isNotEmpty(getText()) && StringUtils.isNotEmpty(getExpression()))
		{
			return getExpression();
		}
		return "";
    }
    
    public void setExpressionButton()
    {
    	// Modes are compared here without regard to case. Any mode other than E or V gets the
    	// enabled browse button.
    	if (getMode().equalsIgnoreCase("E"))
		{
			btnExp.setText(msgCat.getMsg("A+B.."));
            btnExp.setEnabled(true);
		}
    	else if (getMode().equalsIgnoreCase("V"))
		{
    		btnExp.setText(msgCat.getMsg(BUTTON_TEXT_BROWSE));
    		btnExp.setEnabled(false);
		}
		else
		{
			btnExp.setText(msgCat.getMsg(BUTTON_TEXT_BROWSE));
			btnExp.setEnabled(true);
		}
    }
}
