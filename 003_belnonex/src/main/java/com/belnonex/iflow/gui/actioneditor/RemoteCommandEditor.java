/*
 * Swing dialog that edits a remote-command action. show must call buildUI before populateValues,
 * because populating writes into the controls that buildUI creates. The action's arguments hold
 * five tagged values in a fixed order: request UDA, extra input, host name, port number and
 * response UDA, then a trailing "sec" tag. updateAction writes that order and populateValues reads
 * it back by position. The response list begins with a localized "do not wait" entry, which is
 * saved in its fixed English form so a stored action reads the same in any locale. OK runs
 * performOkEvent, which validates the fields before it writes the action.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * Editor to edit Remote Command action
 */
public class RemoteCommandEditor extends GraphicalActionEditorImpl
{
  private JLabel lblReqUda;
  private JComboBox cbxReqUda;
  private JComboBox cbxRespUda;
  private JTextField txtInput;
  private JLabel lblHostName;
  private JTextField txtHostName;
  private JLabel lblPortName;
  private JTextField txtPortNumber; 

  /**
   * Holds the translated form of returnMsg, looked up once in the constructor and used both to
   * build the response list and to convert between the shown text and the stored one.
   */
  private final String localizedReturnMsg;
  /**
   * This English text is what goes into the stored arguments, whatever language the dialog is
   * shown in.
   */
  public final static String returnMsg = "DO NOT WAIT FOR RETURN";

  public RemoteCommandEditor()
  {
    super();
    setDefaultNamePrefix(msgCat.getMsg("RemoteCommandExecution_"));
    localizedReturnMsg = msgCat.getMsg(RemoteCommandEditor.returnMsg);
  }

  @Override
  public void show()
  {
    buildUI();
    try {
      // A failure here shows an error dialog, but the editor still opens with whatever was filled
      // in before the failure.
      populateValues();
    }
    catch(Exception exc) {
      WindowUtil.errDlg(new ModelException(19508, exc));
    }

    enableControls();
    showDialog();
  }

  /**
   * Populate UI controls.
   * @throws Exception on error
   */
  private void populateValues() throws Exception
  {
    // set name and description
    txtName.setText(action.getActionName());
    txtDescription.setText(action.getActionDescription());

    // A new action has no stored arguments yet, so only its name and description are copied.
    if(brandNewAction) return;

    // Index i selects the control: 0 request UDA, 1 input, 2 host, 3 port, 4 response UDA. With
    // fewer entries the remaining controls keep their defaults, and entries past index 4 are
    // ignored.
    String[] control = Utils.getParametersList(action.getArgumentsUDANames());
    String value = null;
    for(int i=0; i<control.length; i++)
    {
      value = control[i].trim();
      if(i == 0)
        cbxReqUda.setSelectedItem(JSConversions.unquote4JS(value));
      else if(i == 1)
        txtInput.setText(JSConversions.unquote4JS(value));
      else if(i == 2)
        txtHostName.setText(JSConversions.unquote4JS(value));
      else if(i == 3)
        txtPortNumber.setText(JSConversions.unquote4JS(value));
      else if(i == 4)
      {
    	String uda = JSConversions.unquote4JS(value);
        // Maps the stored English constant back to its localized text so that it matches the first
        // entry of the response list.
        if (uda.equals(returnMsg)) uda = localizedReturnMsg;
        cbxRespUda.setSelectedItem(uda);
      }
    }
  }

  /**
   * Update action object.
   */
  private void updateAction()
  {
    // set action name and description
    action.setActionName(txtName.getText());
    action.setActionDescription(txtDescription.getText());

    // The order of the appends below must match the indices that populateValues reads.
    StringBuffer paramList = new StringBuffer();
    String value;

    paramList.append(Utils.makeETags((String)cbxReqUda.getSelectedItem(), true));

    value = txtInput.getText();
    paramList.append(Utils.makeETags(value.trim(), true));

    value = txtHostName.getText();
    paramList.append(Utils.makeETags(value.trim(), true));

    value = txtPortNumber.getText();
    paramList.append(Utils.makeETags(value.trim(), true));

    // Converts the localized "do not wait" entry back to the fixed English text before it is
    // stored.
    value = (String)cbxRespUda.getSelectedItem();
    //save locale independent string for "DO NOT WAIT FOR RETURN"
    if (value.equals(localizedReturnMsg)) value = returnMsg;
    
    paramList.append(Utils.makeETags(value, true));

	// The trailing "sec" tag is appended with false rather than true, and populateValues does not
	// read it back.
	paramList.append(Utils.makeETags("sec", false));

    action.setArgumentsUDANames(paramList.toString().trim());
  }

  /**
   * Process action events
   * @param ae ActionEvent
   */
  @Override
  protected void processActionEvent(ActionEvent ae)
  {
    Object source = ae.getSource();

    // Buttons are matched by reference against the inherited OK, Cancel and Help buttons.
    if(source == btnOk)
    {
        performOkEvent();
    }
    else if(source == btnCancel)
    {
        disposeDialog();
    }
    else if(source == btnHelp)
    {
      // Help opens only if an applet is registered under "GPUI"; otherwise the click does nothing.
      GVApplet app = (GVApplet)AppletList.getApplet("GPUI");

      if(app != null) {
        app.showHelpSection("RemoteCommandEditor.html");

      }
    }
  }

  /**
   * Checks run in order; the first failure shows an error, moves focus to the field at fault and
   * returns, so the action is left unchanged.
   */
  private void performOkEvent() {
	    ModelException exc = null;
	    String caption = msgCat.getMsg("dialog.invalidData.title");

	    // validate required fields [requiredUda, hostName, portNumber]
	    if(cbxReqUda.getSelectedIndex() == -1)
	    {
	      exc = new ModelException(21101);
	      exc.setParam(0, lblReqUda.getText());
	      WindowUtil.errDlg(caption, exc);
	      cbxReqUda.requestFocus();
	      return;
	    }

	    if(StringUtils.isBlank(txtHostName.getText()))
	    {
	      exc = new ModelException(21101);
	      exc.setParam(0, lblHostName.getText());
	      WindowUtil.errDlg(caption, exc);
	      txtHostName.requestFocus();
	      return;
	    }

	    if(StringUtils.isBlank(txtPortNumber.getText()))
	    {
	      exc = new ModelException(21101);
	      exc.setParam(0, lblPortName.getText());
	      WindowUtil.errDlg(caption, exc);
	      txtPortNumber.requestFocus();
	      return;
	    }

	    //just to make sure port number is an integer
	    String portNum = txtPortNumber.getText().trim();
	    try
	    {
	      // The parsed value is discarded; this only checks that the text is an int, so "8080"
	      // passes, "80a" raises error 18097, and a value such as "-5" also passes because the
	      // range is not checked.
	      Integer.parseInt(portNum);
	    }
	    catch(Exception exc2)
	    {
	      exc = new ModelException(18097, exc2);
	      exc.setParam(0, lblPortName.getText());
	      WindowUtil.errDlg(caption, exc);
	      txtPortNumber.requestFocus();
	      return;
	    }

	    // A missing response UDA is only a warning. An answer of 3 returns focus to the field, and
	    // any other answer goes on with the save.
	    if(cbxRespUda.getSelectedIndex() == -1)
	    {
	      int ans = WindowUtil.showMsgDlg(null, msgCat.getMsg("Response UDA field is empty") + ". \n" + msgCat.getMsg("Would you like to save it anyway") + "?",
	               msgCat.getMsg("Value field is empty"), 2, 4);
	      if(ans == 3)
	      {
	        cbxRespUda.requestFocus();
	        return;
	      }
	    }

	    // Shared error-handling settings are checked only after this editor's own fields, and they
	    // are applied after updateAction writes the arguments.
	    if(!validateErrorHandling())
	    {
	      return;
	    }

	    // update action
	    updateAction();

	    applyErrorHandling();

	    disposeDialog();		
	}

  /**
   * Set edit mode.
   */
  private void enableControls()
  {
    txtName.setEnabled(inEditMode);
    txtDescription.setEnabled(inEditMode);
    // The combos are not editable, so only UDAs taken from the plan can be chosen.
    cbxReqUda.setEditable(false);
    cbxRespUda.setEditable(false);
    cbxReqUda.setEnabled(inEditMode);
    cbxRespUda.setEnabled(inEditMode);
    txtInput.setEnabled(inEditMode);
    txtHostName.setEnabled(inEditMode);
    txtPortNumber.setEnabled(inEditMode);
    btnOk.setEnabled(inEditMode);

    // Disabled fields keep black text so that read-only mode stays legible.
    txtName.setDisabledTextColor(Color.black);
    txtDescription.setDisabledTextColor(Color.black);
    txtInput.setDisabledTextColor(Color.black);
    txtHostName.setDisabledTextColor(Color.black);
    txtPortNumber.setDisabledTextColor(Color.black);
  }

  /**
   * Get list of UDA names.
   * @return String array of UDAs
   */
  private String[] getUDAList()
  {
    // Collects the names of the plan's data items whose type is STRING, compared
    // case-insensitively. With no plan, or no data items, the array is empty; an exception is
    // logged and any names collected before it are still returned.
    List udaList = new ArrayList();
    try {
      if (plan != null) {
        DataItemRef[] dataItemRefs = plan.getDataItemRefs();
        if (dataItemRefs != null) {
          for(int i=0;i<dataItemRefs.length;i++)
          {
            // get only UDAs of type String
            if(dataItemRefs[i].getType().equalsIgnoreCase("STRING"))
              udaList.add(dataItemRefs[i].getName());
          }
        }
      }
    }
    catch(Exception exc)
    {
      Log.println(0, "No UDAs will be populated.");
    }

    return (String[])udaList.toArray(new String[udaList.size()]);
  }

  /**
   * Build UI.
   */
  private void buildUI()
  {
    createDialog(msgCat.getMsg("dialog.actionEditor.remoteCommand.title"), 525, 475);

    JPanel tabCont = new JPanel();

    String []udaList = getUDAList();

    cbxReqUda = new WidePopupComboBox();
    for (int i=0 ; i<udaList.length ; i++)
      cbxReqUda.addItem(udaList[i]);

    // The response list is the localized return message followed by the UDA list, so UDAs [a, b]
    // give [msg, a, b], and no UDAs give [msg] alone.
    String [] rspUdaList = new String[1];
    if (udaList.length > 0) {
       rspUdaList = new String[udaList.length + 1];
       rspUdaList[0] = localizedReturnMsg;
       for (int i=0 ; i<udaList.length ; i++)
         rspUdaList[i+1] = udaList[i];
    }
    else {
       rspUdaList[0] = localizedReturnMsg;
    }

    cbxRespUda = new WidePopupComboBox();
    for (int i=0 ; i<rspUdaList.length ; i++)
      cbxRespUda.addItem(rspUdaList[i]);

    lblReqUda = new JLabel();
    JLabel lblInput = new JLabel();
    txtInput = new JTextField();
    lblHostName = new JLabel();
    txtHostName = new JTextField();
    JLabel lblRespUda = new JLabel();
    lblPortName = new JLabel();
    txtPortNumber = new JTextField();
    JScrollPane sclPane = new JScrollPane();

    // The grid uses column 0 for labels and column 1 for inputs over rows 0 to 7; the description
    // takes rows 1 and 2 because of gridheight 2.
    tabCont.setLayout(new GridBagLayout());
    addTab(tabCont);

    lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));
    tabCont.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
    tabCont.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));

    lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
    tabCont.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
    GridBagConstraints gbc = ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1);
    gbc.gridheight = 2;
    tabCont.add(sclPane, gbc);
    sclPane.setViewportView(txtDescription);

    lblReqUda.setText(msgCat.getMsg("label.actionEditor.remoteCommand.commandUda.text"));
    tabCont.add(lblReqUda, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 3));
    tabCont.add(cbxReqUda, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 3));

    lblInput.setText(msgCat.getMsg("label.actionEditor.remoteCommand.additionInput.text"));
    tabCont.add(lblInput, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 4));
    tabCont.add(txtInput, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 4));

    lblHostName.setText(msgCat.getMsg("label.actionEditor.remoteCommand.hostName.text"));
    tabCont.add(lblHostName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 5));
    tabCont.add(txtHostName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 5));

    lblPortName.setText(msgCat.getMsg("label.actionEditor.remoteCommand.portNumber.text"));
    tabCont.add(lblPortName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 6));
    tabCont.add(txtPortNumber, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 6));

    lblRespUda.setText(msgCat.getMsg("label.actionEditor.remoteCommand.responseUda.text"));
    tabCont.add(lblRespUda, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 7));
    tabCont.add(cbxRespUda, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 7));
  }
}
