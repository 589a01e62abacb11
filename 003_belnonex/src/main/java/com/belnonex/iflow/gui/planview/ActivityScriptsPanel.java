/*
 * Shows and edits an activity's prologue and epilogue script text as a property tab, either for a
 * plan's node or for a node instance inside a process instance. Each constructor stores one of
 * those two sources, sets the other pair to null and then calls buildUI, which loads the current
 * scripts into two text areas. Editing is disabled unless the owning plan or process instance is
 * in an edit mode and a repository was supplied. The Browse buttons open a DirectoryDialog over
 * the repository and append the chosen document's text to the matching area. applyChanges writes
 * the area texts back to whichever source is in edit mode, and getReferringProperties reports
 * which script areas mention a given short name.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.DocRepositoryUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperForJavaScript;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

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
 * Panel used to display and modify the scripts assigned to an activity.
 * It includes the tab title, tool tip text and a method to apply changes.
 * The set methods should be called from the client of the pane.
 *
 * @see          BasePropertyTabPane
 */

public class ActivityScriptsPanel extends BasePropertyTabPane implements ActionListener, UDAManipulator{
  /**
   * These two text areas hold the live script text; the getters, applyChanges and
   * getReferringProperties all read them rather than the model.
   */
  private JTextArea        _prologueScript, _epilogueScript;
  private JScrollPane      _prologueScriptPane, _epilogueScriptPane;
  private JButton          _prologueScriptButton, _epilogueScriptButton;
  /**
   * _activity and m_plan are set only by the plan constructors, and m_nodeInst and m_procInst only
   * by the instance constructors, with the other pair nulled; which pair is non-null decides where
   * scripts are loaded from and saved to.
   */
  private Node             _activity;
  private NodeInstance m_nodeInst;
  private ProcessInstance     m_procInst;
  /**
   * Created in buildUI, so getTabTitle and getReferringProperties depend on a constructor having
   * run buildUI first.
   */
  private MessageCatalog   msgCat;
  private Frame            _parentFrame;
  /**
   * Given to both DirectoryDialog and DocRepositoryUtil; when it is null and a plan or process
   * instance is present, the script fields are disabled.
   */
  private DocRepository    _docRepos;
  private Plan             m_plan;

  /**
   * The constructor takes the activity instance and creates the panel.
   * The value of <code>repos</code> is passed to <code>DirectoryDialog</code>.
   */
  public ActivityScriptsPanel(Frame owner, ProcessInstance procInst, NodeInstance actInst, DocRepository repos) {
	  Log.println(2, "ActivityScriptsPanel: " +
          "ActivityScriptsPanel(Frame, Plan, ActivityInstance, DocRepository)");
	  m_nodeInst = actInst;
	  m_procInst = procInst;
    _parentFrame = owner;
    _docRepos = repos;
    // Plan-side fields are cleared so that buildUI and applyChanges take the node-instance
    // branches.
    _activity = null;
    m_plan = null;

    // buildUI must come after the fields are assigned, because it reads them to decide the enabled
    // state and which scripts to load.
    buildUI();
  }

  /**
   * The constructor takes the activity instance and creates the panel.
   * The value of <code>repos</code> is passed to <code>DirectoryDialog</code>.
   */
  public ActivityScriptsPanel(JFrame owner, ProcessInstance procInst, NodeInstance actInst, DocRepository repos) {
	  // The JFrame is cast so that both frame types share the same initialisation path.
	  this((Frame)owner, procInst, actInst, repos);
  }


  /**
   * The constructor takes the activity and creates the panel.
   * The value of <code>repos</code> is passed to <code>DirectoryDialog</code>.
   */
  public ActivityScriptsPanel(Frame owner, Plan p, Node activity, DocRepository repos) {
    Log.println(2, "ActivityScriptsPanel: " +
          "ActivityScriptsPanel(Frame, Plan, Activity, DocRepository)");

    _activity = activity;
    _parentFrame = owner;
    _docRepos = repos;
    m_plan = p;
    // Instance-side fields are cleared so that loading and saving use _activity; _activity must be
    // non-null whenever p is, since buildUI dereferences it.
    m_nodeInst = null;
    m_procInst = null;

    buildUI();
  }

  /**
   * The constructor takes the activity and creates the panel.
   * The value of <code>repos</code> is passed to <code>DirectoryDialog</code>.
   */
  public ActivityScriptsPanel(JFrame owner, Plan p, Node activity, DocRepository repos) {
	  this((Frame)owner, p, activity, repos);
  }


  /**
   * Sets the tool tip and help file, then builds the layout; on hosts whose os.name does not start
   * with "W" it hands the rest of the work to buildUI2 and returns.
   */
  private void buildUI() {
    msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    setToolTipText(msgCat.getMsg("Displays available scripts"));

    setHelpFileName("DefineScripts.html");

    if(!System.getProperty("os.name").startsWith("W")) {
        buildUI2();
        return;
    }


    JPanel prologPanel = new JPanel();
    prologPanel.setLayout(new BoxLayout(prologPanel, BoxLayout.X_AXIS));
    prologPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
                                         msgCat.getMsg("Prologue:")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	JPanel prologTxtPanel = new JPanel();
    // Min, preferred and max sizes are all fixed, so the horizontal BoxLayout keeps the 450x110
    // text panel, which holds the 400x110 scroll pane, from stretching.
    prologTxtPanel.setMinimumSize(new Dimension(450, 110));
    prologTxtPanel.setPreferredSize(new Dimension(450, 110));
    prologTxtPanel.setMaximumSize(new Dimension(450, 110));
    prologTxtPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);

    _prologueScript = new JTextArea();
    _prologueScript.setLineWrap(true);
    _prologueScriptPane = new JScrollPane();
    _prologueScriptPane.setMinimumSize(new Dimension(400, 110));
    _prologueScriptPane.setPreferredSize(new Dimension(400, 110));
    _prologueScriptPane.setMaximumSize(new Dimension(400, 110));
    _prologueScriptPane.getViewport().setView(_prologueScript);
    prologTxtPanel.add(_prologueScriptPane);

    prologPanel.add(prologTxtPanel);

	JPanel prologButPanel = new JPanel();
    // The 90x45 button panel is top-aligned like the text panel, so the Browse button sits level
    // with the top of the script area.
    prologButPanel.setMinimumSize(new Dimension(90, 45));
    prologButPanel.setPreferredSize(new Dimension(90, 45));
    prologButPanel.setMaximumSize(new Dimension(90, 45));
    prologButPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);

    _prologueScriptButton = new JButton(msgCat.getMsg("Browse..."));
    prologButPanel.add(_prologueScriptButton);

    prologPanel.add(prologButPanel);

    JPanel epilogPanel = new JPanel();
    epilogPanel.setLayout(new BoxLayout(epilogPanel, BoxLayout.X_AXIS));
    epilogPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
                                         msgCat.getMsg("Epilogue:")),
        BorderFactory.createEmptyBorder(0, 5, 5, 5)));

    JPanel epilogTxtPanel = new JPanel();
    epilogTxtPanel.setMinimumSize(new Dimension(450, 110));
    epilogTxtPanel.setPreferredSize(new Dimension(450, 110));
    epilogTxtPanel.setMaximumSize(new Dimension(450, 110));
    epilogTxtPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);

    _epilogueScript = new JTextArea();
    _epilogueScript.setLineWrap(true);
    _epilogueScriptPane = new JScrollPane();
    _epilogueScriptPane.setMinimumSize(new Dimension(400, 110));
    _epilogueScriptPane.setPreferredSize(new Dimension(400, 110));
    _epilogueScriptPane.setMaximumSize(new Dimension(400, 110));
    _epilogueScriptPane.getViewport().setView(_epilogueScript);
    epilogTxtPanel.add(_epilogueScriptPane);

    epilogPanel.add(epilogTxtPanel);

	JPanel epilogButPanel = new JPanel();
    epilogButPanel.setMinimumSize(new Dimension(90, 45));
    epilogButPanel.setPreferredSize(new Dimension(90, 45));
    epilogButPanel.setMaximumSize(new Dimension(90, 45));
    epilogButPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);

    _epilogueScriptButton = new JButton(msgCat.getMsg("Browse..."));
    epilogButPanel.add(_epilogueScriptButton);

    epilogPanel.add(epilogButPanel);

    // Only allow scripts to be edited if the plan is in edit mode.
    if ( m_plan != null && (_docRepos == null || !m_plan.isInEditMode()) ) {
      _prologueScript.setEnabled(false);
      _prologueScriptButton.setEnabled(false);
      _epilogueScript.setEnabled(false);
      _epilogueScriptButton.setEnabled(false);
    }

    // Only allow scripts to be edited if the process instance is in structural edit mode.
    if ( m_procInst != null && (_docRepos == null || !m_procInst.isInStructuralEditMode()) ) {
      _prologueScript.setEnabled(false);
      _prologueScriptButton.setEnabled(false);
      _epilogueScript.setEnabled(false);
      _epilogueScriptButton.setEnabled(false);
    }

    add(prologPanel);
    add(epilogPanel);

    // Listeners are added even when the buttons are disabled; a disabled button fires no action
    // events.
    _prologueScriptButton.addActionListener(this);
    _epilogueScriptButton.addActionListener(this);

    // The plan source is checked first, and the node instance is used only when there is no plan;
    // if both are null, the areas stay empty.
    try {
    	if (m_plan != null) {
			setPrologueScript(_activity.getPrologueScript());
			setEpilogueScript(_activity.getEpilogueScript());
    	} else if (m_nodeInst != null) {
            setPrologueScript(m_nodeInst.getPrologueScript());
            setEpilogueScript(m_nodeInst.getEpilogueScript());
    	}
    } catch (ModelException me) {
      Log.println(0, "ActivityScriptsPanel.buildUI: " + me);
      // A load failure is logged and reported, and construction still finishes, leaving any text
      // that was set before the exception.
      WindowUtil.errDlg(18059, me);
    }
  }

  /**
   * An ActionListener method.
   */
  public void actionPerformed(ActionEvent e) {
    Log.println(2, "ActivityScriptsPanel: actionPerformed(ActionEvent)");
    // Sources are compared by identity, and the two checks are separate ifs, so any other source
    // does nothing.
    Object src = e.getSource();

    if (src == _prologueScriptButton) {
      updateTextArea(_prologueScript);
    }

    if (src == _epilogueScriptButton) {
      updateTextArea(_epilogueScript);
    }
  }

  /**
   * Allows the client to select a file from which the text should be retrieved.
   */
  private String retrieveScript() {
    Log.println(2, "ActivityScriptsPanel: retrieveScript ()");

    // The dialog is created modal and shown inside createDirectoryDialog, so by the time it
    // returns the user has already chosen or cancelled.
    DirectoryDialog dd = createDirectoryDialog();

    // On cancel, null is returned, which updateTextArea treats as nothing to insert.
    if ( dd.isCancelled() )  {
      return null;
    }

    String fullPath = dd.getSelectedPath();

    DocRepositoryUtil docRepUtil = new DocRepositoryUtil(_docRepos);
    String scriptText = null;

    // Any exception while reading the selected path is logged and reported, and null is returned,
    // with the same effect as a cancel.
    try {
      scriptText = docRepUtil.getStringFrom(fullPath);
    } catch (Exception e) {
      Log.println(0, "ActivityScriptsPanel.retrieveScript: " + e);
      WindowUtil.errDlg(14606, e);
    }

    return scriptText;
  }

  /**
   * Updates the text area with the text selected/retrieved.
   */
  private void updateTextArea(JTextArea textArea)  {
    // The retrieved text is appended, not substituted, with no separator; for example, an area
    // holding "a();" plus a file holding "b();" becomes "a();b();".
    String scriptText = retrieveScript();

    if (scriptText != null) {
        textArea.append(scriptText);
    }
  }

  /**
   * Creates the <code>DirectoryDialog</code> for activity scripts.
   */
  private DirectoryDialog createDirectoryDialog() {
    // The true flag makes the dialog modal; it is centred, its title field is hidden, and it is
    // shown before being returned, so callers only read its result.
    DirectoryDialog dd =
        new DirectoryDialog(_parentFrame, true, _docRepos);

    //configure
    dd.setTitle(msgCat.getMsg("Select Script..."));

    //center
    WindowUtil.center(dd);

    //final configuration
    dd.hideTitleField();

    //show
    dd.show();

    // The returned dialog has already been closed by the user, and only isCancelled and
    // getSelectedPath are read from it.
    return dd;
  }

  /**
   * Get the prologue script text.
   *
   * @return               the prologue script.
   */
  public String getPrologueScript() {
    Log.println(2, "ActivityScriptsPanel: getPrologueScript()");
    // Returns the current, possibly unsaved, edits, not the model's stored script.
    return _prologueScript.getText();
  }

  /**
   * Get the epilogue script text.
   *
   * @return               the epilogue script.
   */
  public String getEpilogueScript() {
    Log.println(2, "ActivityScriptsPanel: getEpilogueScript()");
    return _epilogueScript.getText();
  }

  /**
   * Set the prologue script text.
   *
   * @param script         the prologue script.
   */
  public void setPrologueScript(String script) {
    Log.println(2, "ActivityScriptsPanel: setPrologueScript(script)");
    // setText replaces the whole contents, unlike the append used for Browse; buildUI and buildUI2
    // call it to load the model values.
    _prologueScript.setText(script);
  }

  /**
   * Set the epilogue script text.
   *
   * @param script         the epilogue script.
   */
  public void setEpilogueScript(String script) {
    Log.println(2, "ActivityScriptsPanel: setEpilogueScript(script)");
    _epilogueScript.setText(script);
  }

  /**
   * Main method, for testing purposes
   *
   * @param args           arguments
   */
  public static void main(String args[]) {
    // Test harness that uses the plan constructor with every argument null, so no scripts are
    // loaded and, with no plan or process instance, the fields stay editable.
    JFrame f = new JFrame();
    f.getContentPane().add(new ActivityScriptsPanel(f, (Plan)null, null, null));

    f.setSize(650, 400);

    f.show();
  }

  /**
   * Implementation of
   * @see BasePropertyTabPane#applyChanges
   */
  @Override
  public void applyChanges() {

    // Writes are made only while the source is still in the required edit mode, so changes typed
    // into an area are dropped once that mode has ended.
    if(m_plan != null && m_plan.isInEditMode()){
        try {
          _activity.setPrologueScript(getPrologueScript());
          _activity.setEpilogueScript(getEpilogueScript());
        } catch (ModelException me) {
          Log.println(0, "ActivityScriptsPanel.applyChanges: " + me);
          WindowUtil.errDlg(18059, me);
        }
    }
    if (m_procInst != null && m_procInst.isInStructuralEditMode()){
        try {
          // m_nodeInst is dereferenced whenever m_procInst is in structural edit mode, so the
          // instance constructor needs both arguments non-null.
          m_nodeInst.setPrologueScript(getPrologueScript());
          m_nodeInst.setEpilogueScript(getEpilogueScript());
        } catch (ModelException me) {
          Log.println(0, "ActivityScriptsPanel.applyChanges: " + me);
          WindowUtil.errDlg(18059, me);
        }
    }
  }


  private void buildUI2(){
    // GridBag alternative to buildUI: it applies the same enabling rules and loads the scripts
    // before the components are placed, and it attaches listeners as the buttons are created.
    this.setLayout(new GridBagLayout());

    JPanel prologPanel = new JPanel(new GridBagLayout());
    prologPanel.setBorder(BorderFactory.createTitledBorder(
     msgCat .getMsg("Prologue:") ) );

    JPanel epilogPanel = new JPanel(new GridBagLayout());
    epilogPanel.setBorder(BorderFactory.createTitledBorder(
     msgCat.getMsg("Epilogue:") ) );

    _prologueScript = new JTextArea();
    _prologueScript.setLineWrap(true);

    _prologueScriptPane = new JScrollPane(_prologueScript);
    _prologueScriptButton = new JButton(msgCat.getMsg("Browse..."));
    _prologueScriptButton.addActionListener(this);

    _epilogueScript = new JTextArea();
    _epilogueScript.setLineWrap(true);
    _epilogueScriptPane = new JScrollPane(_epilogueScript);

    _epilogueScriptButton = new JButton(msgCat.getMsg("Browse..."));
    _epilogueScriptButton.addActionListener(this);

    // Only allow scripts to be edited if the plan is in edit mode.
    if ( m_plan != null && (_docRepos == null || !m_plan.isInEditMode()) ) {
      _prologueScript.setEnabled(false);
      _prologueScriptButton.setEnabled(false);
      _epilogueScript.setEnabled(false);
      _epilogueScriptButton.setEnabled(false);
    }

    // Only allow scripts to be edited if the process instance is in structural edit mode.
    if ( m_procInst != null && (_docRepos == null || !m_procInst.isInStructuralEditMode()) ) {
      _prologueScript.setEnabled(false);
      _prologueScriptButton.setEnabled(false);
      _epilogueScript.setEnabled(false);
      _epilogueScriptButton.setEnabled(false);
    }

    try {
    	if (m_plan != null) {
			setPrologueScript(_activity.getPrologueScript());
			setEpilogueScript(_activity.getEpilogueScript());
    	} else if (m_nodeInst != null) {
            setPrologueScript(m_nodeInst.getPrologueScript());
            setEpilogueScript(m_nodeInst.getEpilogueScript());
    	}
    } catch (ModelException me) {
      Log.println(0, "ActivityScriptsPanel.buildUI2: " + me);
      WindowUtil.errDlg(18059, me);
    }

// Construct Prologue Panel

    prologPanel.add(_prologueScriptPane,
     new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
     GridBagConstraints.WEST, GridBagConstraints.BOTH,
     new Insets(5, 5, 5, 5), 20, 25));

    // The button takes column 1 with zero weight, so the scroll pane, which spans two rows with
    // weight 1.0, BOTH fill and 20x25 internal padding, receives all the extra space.
    prologPanel.add(_prologueScriptButton,  new GridBagConstraints(1, 0, 1, 1, 0, 0,
     GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

// Construct Epilogue Panel
    epilogPanel.add(_epilogueScriptPane,
     new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
     GridBagConstraints.WEST, GridBagConstraints.BOTH,
     new Insets(5, 5, 5, 5), 20, 25));
    // The epilogue button is placed exactly like the prologue button, so both sections line up.
    epilogPanel.add(_epilogueScriptButton,  new GridBagConstraints(1, 0, 1, 1, 0, 0,
     GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

// Add
    this.add(prologPanel,  new GridBagConstraints(0, 0, 1, 1, 1, 1,
     GridBagConstraints.WEST, GridBagConstraints.BOTH,
     new Insets(15, 10, 5, 10), 30, 30));

    // Both sections have weight 1 in rows 0 and 1, so they split any extra height equally; the
    // first section's larger top inset of 15 only spaces it from the tab edge.
    this.add(epilogPanel,  new GridBagConstraints(0, 1, 1, 1, 1, 1,
     GridBagConstraints.WEST, GridBagConstraints.BOTH,
     new Insets( 5, 10, 5, 10), 30, 30));
  }

//************************************************
// Implementation of BasePropertyTabPane
//************************************************
  @Override
  public String getTabTitle() {
    // Uses the catalog created in buildUI; the same "Script" key also forms the path segment in
    // getReferringProperties.
    return msgCat.getMsg("Script");
  }

	//***********************************************
	//  implementation of UDAManipulator's methods
	//***********************************************
	public void getReferringProperties(String newShortName, Set referrings, String parentUIPath){
		// Node-instance panels contribute nothing, and only panels without a node instance check
		// their scripts.
		if( m_nodeInst!=null)
			return;

		// Builds a path from translated segments; for example, a parentUIPath of "Plan > Task"
		// gives "Plan > Task > Script > Prologue Scripts". Each area's current text is tested on
		// its own, so unsaved edits count and up to two entries are added.
		String parentPath2 = parentUIPath + " > "+ msgCat.getMsg("Script");
		if( UDAConsistencyKeeperForJavaScript.hasUDAsInScript(newShortName, getPrologueScript()) )
			referrings.add(parentPath2 + " > " + msgCat.getMsg("Prologue Scripts") );
		if( UDAConsistencyKeeperForJavaScript.hasUDAsInScript(newShortName,getEpilogueScript()) )
			referrings.add(parentPath2 + " > " + msgCat.getMsg("Epilogue Scripts") );
	}

}
