package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.DocRepositoryUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperForJavaScript;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class is a panel that allows the user to browse for and work with
 * the init and commit scripts that are associated with a plan.
 */
public class TemplateScriptsPanel extends JPanel implements ActionListener, UDAManipulator {
	/** the init script text area */
	private JTextArea _initScript;
	
	/** the commit script text area */
	private JTextArea _commitScript;
			
	/** the init script scroll pane */
	private JScrollPane _initScriptPane;
	
	/** the commit script scroll pane */
	private JScrollPane _commitScriptPane;
	
	/** the plan object associated with this object */
	private Plan _plan = null;
	
	/** the message catalog to retrieve all the ui strings */
	private MessageCatalog msgCat;
	
	/** the parent frame */
	private Frame _parentFrame;

	/** the init script browse button */
	private JButton _initScriptButton;

	/** the commit script browse button */
	private JButton _commitScriptButton;
	
	private StringBuffer _buf;
	
	/** the repository the scripts are loaded from */
	private DocRepository _docRepos;
		
	/**
	 * The constructor for the Template Scripts Panel.
	 * 
	 * @param parentFrame the parent frame of this panel
	 * @param plan the plan associated with this template
	 * @param docRepos the repository the scripts are loaded from
	 */
	public TemplateScriptsPanel(Frame parentFrame, Plan plan, DocRepository docRepos) {
		super();
		Log.println(2, "TemplateScriptsPanel: TemplateScriptsPanel(Frame, Plan, DocRepository)");
		_plan = plan;
		_parentFrame = parentFrame;
		_docRepos = docRepos;
		// The keys passed to getMsg below, such as "Init Script", are looked up in this catalog
		// and shown in the user's locale.
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		// Only platforms whose os.name starts with "W" get this fixed-size BoxLayout; every other
		// platform gets the resizable GridBagLayout from buildUI. Both branches must create the
		// same fields and listeners.
		if (System.getProperty("os.name").startsWith("W")) {
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			JPanel panel1 = new JPanel();
			//box layout to arrange both panels in one row
			panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
			//one line box as frame
			panel1.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(
						BorderFactory.createLineBorder(Color.black),
						msgCat.getMsg("Init Script")),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	
			JPanel textPanel1 = new JPanel();
		
			// Minimum, preferred and maximum are all equal, so BoxLayout cannot stretch or shrink
			// this panel. The 450-wide panel holds the 400-wide scroll pane below.
			textPanel1.setMinimumSize(new Dimension(450, 110));
			textPanel1.setPreferredSize(new Dimension(450, 110));
			textPanel1.setMaximumSize(new Dimension(450, 110));
			// Top alignment in the X_AXIS row keeps the text area and the 40-high button panel
			// level at the top instead of centred.
			textPanel1.setAlignmentY(JPanel.TOP_ALIGNMENT);
			_initScript = new JTextArea();
			_initScript.setLineWrap(true);
			_initScriptPane = new JScrollPane();
			_initScriptPane.setMinimumSize(new Dimension(400, 110));
			_initScriptPane.setPreferredSize(new Dimension(400, 110));
			_initScriptPane.setMaximumSize(new Dimension(400, 110));
			_initScriptPane.getViewport().setView(_initScript);
			textPanel1.add(_initScriptPane);
			panel1.add(textPanel1);
	
			JPanel buttonPanel1 = new JPanel();
			// A fixed 85 by 40 size keeps the button column from growing with the row.
			buttonPanel1.setMinimumSize(new Dimension(85, 40));
			buttonPanel1.setPreferredSize(new Dimension(85, 40));
			buttonPanel1.setMaximumSize(new Dimension(85, 40));
			buttonPanel1.setAlignmentY(JPanel.TOP_ALIGNMENT);
	
			_initScriptButton = new JButton(msgCat.getMsg("button.browse.text"));
			
			buttonPanel1.add(_initScriptButton);
			panel1.add(buttonPanel1);		
	
			JPanel panel2 = new JPanel();
			//box layout to arrange both panels in one row
			panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
			//one line box as frame
			panel2.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(
						BorderFactory.createLineBorder(Color.black),
						msgCat.getMsg("Commit Script")),
					BorderFactory.createEmptyBorder(0, 5, 5, 5)));
	
			JPanel textPanel2 = new JPanel();
			textPanel2.setMinimumSize(new Dimension(450, 110));
			textPanel2.setPreferredSize(new Dimension(450, 110));
			textPanel2.setMaximumSize(new Dimension(450, 110));
			textPanel2.setAlignmentY(JPanel.TOP_ALIGNMENT);
			_commitScript = new JTextArea();
			_commitScript.setLineWrap(true);
			_commitScriptPane = new JScrollPane();
			_commitScriptPane.setMinimumSize(new Dimension(400, 110));
			_commitScriptPane.setPreferredSize(new Dimension(400, 110));
			_commitScriptPane.setMaximumSize(new Dimension(400, 110));
			_commitScriptPane.getViewport().setView(_commitScript);
			textPanel2.add(_commitScriptPane);
			panel2.add(textPanel2);
	
			//add second button column
			JPanel buttonPanel2 = new JPanel();
			buttonPanel2.setMinimumSize(new Dimension(85, 40));
			buttonPanel2.setPreferredSize(new Dimension(85, 40));
			buttonPanel2.setMaximumSize(new Dimension(85, 40));
			buttonPanel2.setAlignmentY(JPanel.TOP_ALIGNMENT);
			_commitScriptButton = new JButton(msgCat.getMsg("button.browse.text"));
		
			buttonPanel2.add(_commitScriptButton);
			panel2.add(buttonPanel2);
	
			// Listeners are added before the enabled check; a disabled button does not fire, so
			// browsing only happens in edit mode with a repository.
			_initScriptButton.addActionListener(this);
			_commitScriptButton.addActionListener(this);
			
			// This dereferences plan, so the constructor needs a non-null plan even though
			// applyChanges checks for null. Without a repository there is nothing to browse, so
			// all four controls are disabled.
			if ( (_docRepos == null) || (!plan.isInEditMode())) {
				_commitScript.setEnabled(false);
				_commitScriptButton.setEnabled(false);
				
				_initScript.setEnabled(false);
				_initScriptButton.setEnabled(false);
			}
	
			add(panel1);
			add(panel2);
		} else 
			buildUI();
		
	}

	// Constructor accepting a JFrame as the parent.
	public TemplateScriptsPanel(JFrame parentFrame, Plan plan, DocRepository docRepos) {
		// The cast picks the Frame constructor; without it this call would resolve to this same
		// JFrame constructor and call itself.
		this((Frame)parentFrame, plan, docRepos);
	}

	
	/**
	 * This method performs the actual browse on the appropriate text area.
	 * 
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e) {
		Log.println(2, "TemplateScriptsPanel: actionPerformed(ActionEvent)");
		Object button = e.getSource();
		// A source that is neither button does nothing.
		if (button == _initScriptButton) {
			this.updateTextArea(_initScript);
		}
		if (button == _commitScriptButton) {
			this.updateTextArea(_commitScript);
		}
	}

	/**
	 * This method brings up a repository browser that allows the user to
	 * choose a file, and returns its contents as a String.
	 * 
	 * @return a String containing the selected file's contents (<code>null</code>
	 *         if the dialog was cancelled or an error occurred).
	 */
	private String retrieveScript() {
		Log.println(2, "TemplateScriptsPanel: retrieveScript ()");
		String path;
		
		DirectoryDialog dialog = createDirectoryDialog();
		// createDirectoryDialog has already shown the dialog, so its state is read here after the
		// user is done with it.
		if (dialog.isCancelled()) {
			return null;
		} else {
			path = dialog.getSelectedPath();
		}

		DocRepositoryUtil util = new DocRepositoryUtil(_docRepos);
		String content = null;
		// Any read failure is reported here and returns null, so the caller leaves the text area
		// unchanged.
		try {
			content = util.getStringFrom(path);
		} catch (Exception e) {
			Log.println (0, "TemplateScriptsPanel.retrieveScript: " + e);
			WindowUtil.errDlg(14606, e);
		}
		return content;
	}

	/**
	 * This method returns the init script as a String.
	 * 
	 * @return the init script
	 */
	public String getInitScript() {
		Log.println(2, "TemplateScriptsPanel: getInitScript()");
		return _initScript.getText();
	}

	/**
	 * This method returns the commit script as a String.
	 * 
	 * @return the commit script
	 */
	public String getCommitScript() {
		Log.println(2, "TemplateScriptsPanel: getCommitScript()");
		return _commitScript.getText();
	}

	/**
	 * This method changes the init script to contain the given script.
	 * 
	 * @param script the new script
	 */
	public void setInitScript(String script) {
		Log.println(2, "TemplateScriptsPanel: setInitScript(script)");
		_initScript.setText(script);
	}
	
	/**
	 * This method changes the commit script to contain the given script.
	 * 
	 * @param script the new script
	 */
	public void setCommitScript(String script) {
		Log.println(2, "TemplateScriptsPanel: setCommitScript(script)");
		_commitScript.setText(script);
	}
	
	/**
	 * This method saves the current state of the panel to the plan object that the template is
	 * associated with.
	 */
	public void applyChanges() {
		try {
			// Outside edit mode the edits are dropped without any message.
			if ((_plan!=null) && _plan.isInEditMode()) {
				// The commit script is stored first; if that throws, the init script is not
				// stored, and one error dialog covers both.
				_plan.setCommitScript(getCommitScript());
				_plan.setInitScript(getInitScript());
			}
		} catch (Exception e) {
			Log.println (0, "TemplateScriptsPanel.applyChanges: " + e);
			WindowUtil.errDlg(21008, e);
		}		
	}
		
	private void buildUI() {
		this.setLayout(new GridBagLayout());

		JPanel initPanel = new JPanel(new GridBagLayout());
		initPanel.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Init Script")));

		JPanel commitPanel = new JPanel(new GridBagLayout());
		commitPanel.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Commit Script")));
						
		_initScript = new JTextArea();
		_initScript.setLineWrap(true);
		_initScriptPane = new JScrollPane(_initScript);
		_initScriptButton = new JButton(msgCat.getMsg("button.browse.text"));
		_initScriptButton.addActionListener(this);
		
		_commitScript = new JTextArea();
		_commitScript.setLineWrap(true);
		_commitScriptPane = new JScrollPane(_commitScript);
		_commitScriptButton = new JButton(msgCat.getMsg("button.browse.text"));
		_commitScriptButton.addActionListener(this);
		
		// Same rule as the other layout: no repository, or a plan not in edit mode, leaves the
		// scripts read-only.
		if ( (_docRepos == null) || (!_plan.isInEditMode()) ) {
			_commitScript.setEnabled(false);
			_commitScriptButton.setEnabled(false);				
			_initScript.setEnabled(false);
			_initScriptButton.setEnabled(false);				
		}
		
		// The scroll pane spans two rows while the button takes only row 0, so the button stays at
		// the top. Weight 1.0 with BOTH lets the text grow, and ipad 20 by 25 enlarges its minimum
		// size.
		initPanel.add(_initScriptPane,
				   new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.WEST,
										 GridBagConstraints.BOTH,
										 new Insets(5, 5, 5, 5), 20, 25));		
		// Zero weights and NONE keep the button at its natural size.
		initPanel.add(_initScriptButton,
				   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
										 GridBagConstraints.NONE,
										 new Insets(5, 5, 5, 5), 0, 0));		

		commitPanel.add(_commitScriptPane,
				   new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
										  	   GridBagConstraints.WEST,
										  	   GridBagConstraints.BOTH,
										  	   new Insets(5, 5, 5, 5),
										  	   20, 25));		
		commitPanel.add(_commitScriptButton,
				   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
										 GridBagConstraints.NONE,
										 new Insets(5, 5, 5, 5), 0, 0));		
		
		// Both script panels have weighty 1.0, so they share extra height equally.
		add(initPanel,
				   new GridBagConstraints(0,0, 1, 1, 1.0, 1.0,
										  	   GridBagConstraints.WEST,
										  	   GridBagConstraints.BOTH,
										  	   new Insets(15, 10, 5, 10),
										  	   30, 30));
		add(commitPanel,
		   new GridBagConstraints(0,1, 1, 1, 1.0, 1.0,
								  	   GridBagConstraints.WEST,
								  	   GridBagConstraints.BOTH,
								  	   new Insets(5, 10, 5, 10),
								  	   30, 30));

		
	}
	
	/**
	 * This method implements the UDAManipulator interface.
	 *
	 * Check the two scripts for references to the UDA in question.
	 */
	public void getReferringProperties(String udaName, Set properties, String localPath) {
		// For a localPath of "Plan" this yields "Plan > Script > Init Script", with each segment
		// after localPath taken from the catalog. The set drops duplicate entries.
		String basePrefix = localPath + " > " + msgCat.getMsg("Script");
		
		// The current text is checked, including edits not yet saved with applyChanges.
		if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaName, getInitScript())) {
			properties.add(basePrefix + " > " + msgCat.getMsg("Init Script"));
		}
		
		if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaName, getCommitScript())) {
			properties.add(basePrefix + " > " + msgCat.getMsg("Commit Script"));
		}
	}

	/**
	 * This method actually enters the data from the selected file into the text area.
	 * 
	 * @param area the text area to enter the file data into
	 */
	private void updateTextArea(JTextArea area) {
		// Null means the dialog was cancelled or the read failed.
		String text = retrieveScript();		
		//don't append a null object to the text, as that sets it to "null"
		if (text!=null) {
			// The file text is added after the existing script instead of replacing it, so loading
			// the same file twice gives two copies.
			area.append(text);			
		}
	}

	/**
	 * This method brings up a DirectoryDialog for the user
	 * to pick a script file.
	 * 
	 * @return the DirectoryDialog from which the selected file can be retrieved.
	 */
	private DirectoryDialog createDirectoryDialog() {

		DirectoryDialog dialog = new DirectoryDialog(_parentFrame, true, _docRepos);
		dialog.setTitle(msgCat.getMsg("Select Script..."));
		WindowUtil.center(dialog);
		dialog.hideTitleField();
		dialog.show();

		return dialog;
	}

}
