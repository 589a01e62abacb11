/*
 * Edits a script action in a Swing dialog: show() loads the stored name, notes and script into the
 * form, lays out a Script tab and a Details tab, sets what can be edited, then opens the dialog.
 * The script is stored as the first parameter of the action's argument string and is unquoted with
 * JSConversions when loaded. On OK it is written back with Utils.makeETags, together with the name
 * and a fixed "sec" entry. The Browse button appends the text of a chosen local file to the script
 * area.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.LocalDMSFile;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to hold the action editor for ScriptAction
 *
 */
public class ScriptActionEditor extends GraphicalActionEditorImpl {
  private final JPanel scriptPanel = new JPanel();
  private final JLabel scriptLabel = new JLabel();
  private final JTextArea scriptTextArea = new JTextArea();
  private final JPanel detailsPanel = new JPanel();
  private final JScrollPane scriptPane = new JScrollPane(scriptTextArea);
  private final JScrollPane notesSp = new JScrollPane();
  private final JButton browseButton = new JButton(msgCat.getMsg("button.browse.text"));

  /**
   * Constructs a new action editor
   */
  public ScriptActionEditor() {
    super();
    // The default action name prefix comes from the message catalog, not from a constant.
    setDefaultNamePrefix(msgCat.getMsg("script_act_"));
  }

  /**
   * Create the UI
   */
  private void buildUI() {
    // The dialog is created at 475 by 460 before any tab is added.
    createDialog(msgCat.getMsg("Evaluate Script"), 475, 460);
    browseButton.addActionListener(this);
    // script panel
    scriptPanel.setLayout(new GridBagLayout());
    addTab(msgCat.getMsg("Script"), scriptPanel);

    // The Browse button is hidden when the HIDE_SCRIPT operation mode property is true, but
    // setEnables still enables or disables it.
    browseButton.setVisible(!OperationModeProp.getBooleanProperty("HIDE_SCRIPT"));
    // The button sits at column 1, row 0, in the top right corner beside the label at column 0.
    // The script area below spans both columns through gridwidth 2.
    GridBagConstraints cons = new GridBagConstraints();
    cons.gridx = 1;
    cons.gridy = 0;
    cons.anchor = GridBagConstraints.NORTHEAST;
    cons.insets.set(8, 0, 0, 12);
    scriptPanel.add(browseButton, cons);

    scriptLabel.setText(msgCat.getMsg("Script:"));
    scriptPanel.add(scriptLabel, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
    GridBagConstraints gridBagConstraints = ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(0,
        1);
    gridBagConstraints.gridwidth = 2;
    scriptPanel.add(scriptPane, gridBagConstraints);

    // details panel
    detailsPanel.setLayout(new GridBagLayout());
    addTab(msgCat.getMsg("Details"), detailsPanel);
    // The Details panel is added as a tab and then set invisible.
    detailsPanel.setVisible(false);

    lblName.setText(msgCat.getMsg("Action name"));
    detailsPanel.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
    detailsPanel.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));

    lblDescription.setText(msgCat.getMsg("Notes"));
    detailsPanel.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
    notesSp.setViewportView(txtDescription);
    detailsPanel.add(notesSp, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1));
  }

  /** @see com.belnonex.iflow.gui.actioneditor.GraphicalActionEditorImpl#show() */
  @Override
  public void show() {
    try {
      // Values are loaded before the UI is built, which works because the text components already
      // exist as fields. If any step throws, an error dialog titled "Script:" appears and later
      // steps, including showDialog, are skipped.
      populateValues();
      buildUI();
      setEnables();
      showDialog();
    } catch (Exception e) {
      WindowUtil.errDlg(msgCat.getMsg("Script:"), e);
    }
  }

  /**
   * Populate the values
   *
   * @throws Exception Any model exception
   */
  private void populateValues() throws Exception {
    Log.println(2, "ScriptActionEditor: populateValues()");

    String name = action.getActionName();
    // A null name leaves the name field as it is, while the description is always set.
    if (name != null) {
      txtName.setText(name);
    }

    String description = action.getActionDescription();
    txtDescription.setText(description);

    String script;
    String argumentsUDANames = action.getArgumentsUDANames();
    String[] parameters = Utils.getParametersList(argumentsUDANames);

    // Only the first parameter is read as the script. With no parameters, for example on a new
    // action, the text area keeps its current text.
    if (parameters != null && parameters.length > 0) {
      script = JSConversions.unquote4JS(parameters[0]);
      scriptTextArea.setText(script);
    }
  }

  /**
   * Enable or disable controls.
   */
  public void setEnables() {
    txtName.setEnabled(inEditMode);
    txtDescription.setEnabled(inEditMode);
    scriptPanel.setEnabled(inEditMode);
    scriptTextArea.setEnabled(inEditMode);
    // Disabled fields keep black text so they stay readable in view-only mode.
    txtName.setDisabledTextColor(Color.black);
    txtDescription.setDisabledTextColor(Color.black);
    scriptTextArea.setDisabledTextColor(Color.black);
    btnOk.setEnabled(inEditMode);
    browseButton.setEnabled(inEditMode);
  }

  /** @see com.belnonex.iflow.gui.actioneditor.ActionEditorImpl#processActionEvent(java.awt.event.ActionEvent) */
  @Override
  protected void processActionEvent(ActionEvent e) {
    Object source = e.getSource();
    if (source == btnOk) {
      // isEmpty rejects only an empty script, so a script of only spaces passes this check.
      if (StringUtils.isEmpty(scriptTextArea.getText())) {
        showEmptyErrorDialog();
        scriptTextArea.requestFocus();
        return;
      }
      if (!validateErrorHandling()) {
        return;
      }
      try {
        // If the update fails, the error is wrapped in ModelException code 0 and the dialog stays
        // open. Error handling is applied only after a successful update.
        updateAction();
      } catch (Exception ex) {
        WindowUtil.errDlg(new ModelException(0, ex));
        return;
      }
      applyErrorHandling();
      disposeDialog();
    }
    // These are separate checks, not else-if, but one event has only one source, so at most one
    // branch normally runs.
    if (source.equals(btnCancel)) {
      disposeDialog();
    }
    if (source.equals(browseButton)) {
      appendScriptContentsToTextArea();
    }

    if (source.equals(btnHelp)) {
      GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
      if (gvApplet != null) {
        gvApplet.showHelpSection("ScriptActionEditor.html");
      }
    }
  }

  /**
   * Shows the error dialog for an empty script.
   */
  private void showEmptyErrorDialog() {
    ModelException me = new ModelException(21101);
    me.setParam(0, msgCat.getMsg("Script:"));
    WindowUtil.errDlg(me);
  }

  /**
   * Appends the contents of a chosen script file to the script text area.
   */
  private void appendScriptContentsToTextArea() {
    String scriptContent = retrieveScript();
    // Null means the chooser was cancelled or the file could not be read. The existing script is
    // kept and new content is appended after it.
    if (scriptContent == null) {
      return;
    }
    scriptTextArea.append(scriptContent);
  }

  /**
   * Update action.
   *
   * @throws Exception
   */
  private void updateAction() throws Exception {
    String name = txtName.getText();
    String description = txtDescription.getText();
    String udaName = "sec";
    String script = scriptTextArea.getText();

    StringBuffer buffer = new StringBuffer();
    // The tagged parts are written in order: script, name, then "sec". populateValues reads
    // position 0 back as the script.
    buffer.append(Utils.makeETags(script, true));
    buffer.append(Utils.makeETags(name, true));
    buffer.append(Utils.makeETags(udaName, false));

    action.setActionName(name);
    action.setActionDescription(description);
    action.setArgumentsUDANames(buffer.toString());
  }

  /**
   * Open dialog to get script file.
   *
   * @return String
   */
  private String retrieveScript() {
    Log.println(2, "ScriptActionEditor: retrieveScript ()");

    try {
      LocalFileChooser chooser = createDirectoryDialog();
      // On cancel no file is read. Any exception is logged and shown as error 14606, and null is
      // returned.
      if (chooser.isCancelled()) {
        return null;
      }
      LocalDMSFile file = new LocalDMSFile(chooser.getFilePath());
      return file.getStringBuffer().toString();
    } catch (Exception ex) {
      Log.println(0, "ScriptActionEditor.retrieveScript: " + ex);
      WindowUtil.errDlg(14606, ex);
      return null;
    }
  }

  /**
   * Create dialog to get script file.
   *
   * @throws ModelException
   *
   */
  private LocalFileChooser createDirectoryDialog() throws ModelException {
    // The chooser is a centered modal dialog with no parent, listing the directories of the DMS
    // given by docRepos.
    LocalFileChooser chooser = LocalFileChooser.createCenteredModalDialog(null,
        LocalDMSInfo.getDirectories(LocalDMSInfo.DMS_TYPE, docRepos.getDMS()));
    chooser.setTitle(msgCat.getMsg("Select Script..."));
    return chooser;
  }
}
