/*
 * Swing dialog that edits a rule action through a rules file name and a packets field. The
 * arguments hold the file name and the packets text as two tagged values, then a trailing "sec"
 * tag; populateValues reads them back by position. The browse button opens a local file chooser.
 * When the traditional DMS is not used, the picked file must lie under the first attachments
 * directory, and that prefix is removed so a relative path is stored. quote escapes the directory
 * text so that it can be used as a regular-expression prefix.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * Rule action editor
 */
public class RuleActionEditor extends GraphicalActionEditorImpl
{
	private JLabel lblFileName;
	private JTextField txtFileName;
	private JTextField txtPackets;
	private JButton btnBrw;
	/**
	 * The two characters backslash and E, which end a \Q literal block in a regular expression.
	 */
	private static final String SLASH_E = "\\E";

	public RuleActionEditor()
	{
		super();
		setDefaultNamePrefix(msgCat.getMsg("rule_act_"));
	}

	@Override
	public void show()
	{
		buildUI();

		// Errors are only logged, and the dialog still opens with whatever was filled in before
		// the failure.
		try { populateValues(); }
		catch(Exception exc) {
			Log.println(0, "RuleActionEditor.show(): "+exc);
		}

		enableControls();
		showDialog();
	}

	/**
	 * Populate UI controls.
	 */
	private void populateValues() throws Exception
	{
		// set name and description
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());

		if (brandNewAction)
			return;

		String[] control = Utils.getParametersList(action.getArgumentsUDANames());
		// Reading control[1] needs at least two entries; with fewer, the exception reaches show,
		// which logs it and leaves the later fields empty.
		txtFileName.setText(JSConversions.unquote4JS(control[0].trim()));
		txtPackets.setText(JSConversions.unquote4JS(control[1].trim()));
	}

	/**
	 * Update action object.
	 */
	private void updateAction()
	{
		// set action name and description
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());

		StringBuilder paramList = new StringBuilder();
		// Backslashes become forward slashes, so "rules\a.drl" is stored as "rules/a.drl".
		paramList.append(Utils.makeETags(txtFileName.getText().trim().replace('\\', '/'), true));			
		paramList.append(Utils.makeETags(txtPackets.getText().trim(), true));
		paramList.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(paramList.toString());
	}

	/**
	 * Process action events
	 * @param ae ActionEvent
	 */
	@Override
	protected void processActionEvent(ActionEvent ae)
	{
		Object source = ae.getSource();

		if(source.equals(btnOk))
		{
			ModelException exc = null;
			String caption = msgCat.getMsg("dialog.invalidData.title");

			// Only the file name is required; packets may be left empty.
			if(txtFileName.getText().trim().length() == 0)
			{
				exc = new ModelException(21101);
				exc.setParam(0, lblFileName.getText());
				WindowUtil.errDlg(caption, exc);
				txtFileName.requestFocus();
				return;
			}

			// Shared error-handling settings are checked after the file name, and applied only
			// after updateAction has written the arguments.
			if (validateErrorHandling() == false)
				return;

			// update action
			updateAction();

			applyErrorHandling();

			disposeDialog();
		}
		else if(source.equals(btnCancel))
		{
			disposeDialog();
		}
		else if(source.equals(btnHelp))
		{
			GVApplet app = (GVApplet)AppletList.getApplet("GPUI");

			if(app != null) {
				app.showHelpSection("RulesActionEditor.html");

			}
		}
		else if(source.equals(btnBrw))
		{
			// The browse button is registered in buildUI, which is why its events reach this
			// method.
			handleButtonBrowse();
		}
	}
    
    /**
     * Loops until the user cancels or picks an acceptable file. Each pass fetches the attachment
     * directories again. When the traditional DMS is not used, the first directory, with forward
     * slashes and a trailing slash, is the prefix the file must lie under. A file outside it shows
     * an error and reopens the chooser. A ModelException from the directory lookup ends the loop
     * with an error dialog.
     */
    private void handleButtonBrowse()
    {
    	try {
    		while (true) {
    			List directories = LocalDMSInfo.getDirectories(LocalDMSInfo.DMS_ATTACHMENTS_TYPE, docRepos.getDMS());
    			String dmsPath = null;
    			if (!LocalDMSInfo.isTraditionalDmsUsed()) {
    				// With no directories dmsPath stays null, so in this mode every pick is
    				// rejected.
    				if (!directories.isEmpty()) {
    					dmsPath = ((String)directories.get(0)).replace('\\', '/');
    					if (!dmsPath.endsWith("/")) {
    						dmsPath += "/";
    					}
    				}
    			}
    			LocalFileChooser fileChooser = LocalFileChooser.createCenteredModalDialog(null, directories);
    			fileChooser.setTitle(msgCat.getMsg("Select Rule file"));
    			fileChooser.setVisible(true);
    			if(!fileChooser.isCancelled()) {
    				String filePath = fileChooser.getFilePath();
    				if (LocalDMSInfo.isTraditionalDmsUsed()) {
    					txtFileName.setText(filePath);
    					break;
    				}
    				else if(isValidateForDMSPath(filePath, dmsPath)) {
    					// replaceFirst reads its first argument as a regex, so dmsPath is quoted;
    					// with "/dms/att/" and "/dms/att/x/r.drl" the field gets "x/r.drl".
    					filePath = filePath.replaceFirst(quote(dmsPath), "");
    					txtFileName.setText(filePath);
    					break;
    				}
    				else
    					continue;

    			}
    			// Reached only when the chooser was cancelled.
    			break;
    		}
    	}
    	catch (ModelException e) {
    		String caption = msgCat.getMsg("dialog.invalidData.title");
    		WindowUtil.errDlg(caption, e);

    	}

    }
    
    /**
    * Returns a literal pattern <code>String</code> for the specified
    * <code>String</code>.
    *
    * <p> This method produces a <code>String</code> that can be used to
    * create a <code>Pattern</code> that would match the string
    * <code>s</code> as if it were a literal pattern.</p> Metacharacters
    * or escape sequences in the input sequence will be given no special
    * meaning.
    *
    * @param  s The string to be literalized
    * @return  A literal string replacement
    */
    static String quote(String s) {
	if (s.indexOf(SLASH_E) == -1) {
	    return "\\Q" + s + "\\E";
	} else {
	    // Each \E inside s closes the literal block, is added as an escaped backslash and E, and
	    // reopens the block, so "a\Eb" becomes \Qa\E\\E\Qb\E.
	    StringBuilder sb = new StringBuilder(s.length() * 2);
	    sb.append("\\Q");
	    int slashEIndex = 0;
	    int current = 0;
	    while ((slashEIndex = s.indexOf(SLASH_E, current)) != -1) {
		sb.append(s.substring(current, slashEIndex));
		// Skips the two characters of the \E just handled before searching again.
		current = slashEIndex + 2;
		sb.append(SLASH_E + "\\\\E\\Q");
	    }
	    sb.append(s.substring(current, s.length()));
	    sb.append(SLASH_E);
	    return sb.toString();
	}
    }
    
    /**
     * 判断文件路径与dms路径是否符合规范.
     */
	private boolean isValidateForDMSPath(String filePath, String dmsPath) {
		// The result is false when dmsPath is null or the file path is empty, and otherwise
		// depends on the prefix test; every false result shows error 18444 before returning.
		boolean isValid = false;
		if (dmsPath != null && StringUtils.isNotEmpty(filePath)) {
			isValid = filePath.startsWith(dmsPath);
		}

		if (!isValid) {
			ModelException exc = new ModelException(18444);
			WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), exc);
		}
		return isValid;
	}

	/**
	 * Set edit mode.
	 */
	private void enableControls()
	{
		txtName.setEnabled(inEditMode);
		txtDescription.setEnabled(inEditMode);
		txtFileName.setEnabled(inEditMode);
		txtPackets.setEnabled(inEditMode);
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		txtFileName.setDisabledTextColor(Color.black);
		txtPackets.setDisabledTextColor(Color.black);
		btnOk.setEnabled(inEditMode);
		// Browsing is disabled in read-only mode, so the file name cannot change there.
		btnBrw.setEnabled(inEditMode);
	}

	/**
	 * Build UI.
	 */
	private void buildUI()
	{
		createDialog(msgCat.getMsg("dialog.actionEditor.ruleAction.title"), 507, 450);

		JPanel panel = new JPanel();
        lblFileName = new JLabel();
        JScrollPane sclPane = new JScrollPane();
		lblFileName = new JLabel();
		 JLabel jLabel3 = new JLabel();
        txtFileName = new JTextField();
        txtPackets = new JTextField();
        btnBrw = new JButton();
        addTab(panel);
        panel.setLayout(new GridBagLayout());
        lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));
        panel.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
        lblName.setPreferredSize(new Dimension(100, 25));
		panel.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
        txtName.setPreferredSize(new Dimension(0, 25));
        lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
        panel.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
        lblDescription.setPreferredSize(new Dimension(100, 25));
        panel.add(sclPane, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1));
        sclPane.setPreferredSize(new Dimension(0, 25));
        sclPane.setViewportView(txtDescription);
        lblFileName.setText(msgCat.getMsg("label.actionEditor.ruleAction.rulesFileName.text"));
        panel.add(lblFileName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2));
        lblFileName.setPreferredSize(new Dimension(100, 25));
        panel.add(txtFileName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2));
        txtFileName.setPreferredSize(new Dimension(0, 25));
        btnBrw.setText(msgCat.getMsg("..."));
        // Puts the browse button in column 2 of row 2, right after the file name field.
        GridBagConstraints gbccc = new GridBagConstraints();
		gbccc.gridx = 2;
		gbccc.gridy = 2;
		gbccc.ipady = 4;
		gbccc.anchor = GridBagConstraints.NORTHWEST;
		gbccc.insets = new Insets(3, 0, 5, 8);
        panel.add(btnBrw, gbccc);
        btnBrw.setPreferredSize(new Dimension(48, 25));
        jLabel3.setText(msgCat.getMsg("label.actionEditor.ruleAction.packets.text"));
        panel.add(jLabel3, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 3));
        
        txtPackets.setPreferredSize(new Dimension(0, 25));
        panel.add(txtPackets, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 3));
		
		// The editor itself listens to the browse button, and processActionEvent tells it apart by
		// comparing the event source with btnBrw.
		btnBrw.addActionListener(this);		
	}
}
