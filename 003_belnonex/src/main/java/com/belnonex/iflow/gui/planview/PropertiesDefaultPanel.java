/*
 * Builds the General tab of a properties dialog, showing an editable name, a wrapped description
 * and, depending on the constructor, either a read-only plan URI box or a "Commit Transaction"
 * check box. Every constructor stores its model object (plan, node, process instance or node
 * instance) before or while calling initGUI, which lays out the boxes and disables the controls
 * unless the plan or process instance is in edit mode. Key listeners cut the name back to 64 and
 * the description to 256 characters as the user types. validateChanges checks the name, and
 * applyChanges then writes the fields back to whichever model object the panel was built for.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This panel, added to the activity properties dialog, is the General tab panel
 */

public class PropertiesDefaultPanel extends BasePropertyTabPane
  implements ItemListener {

  /**
   * Which of these four references are set depends on the constructor: plan only (simple), node
   * and plan (design-time node), node instance and process instance (runtime), or plan and process
   * instance (process view). applyChanges picks its target from which ones are non-null.
   */
  private ProcessInstance m_procInst = null;
  private NodeInstance m_nodeInst = null;
  private Plan m_plan = null;
  private Node m_Node = null;
  private MessageCatalog msgCat;
  private JTextField labelField;
  private JTextArea descTextArea;
  private JTextField uriField;
  private JScrollPane  _descPane;
  private JCheckBox chkTxnBox;
  /**
   * True means the node runs inside the surrounding transaction; the check box shows the inverse,
   * so checked means commit. Constructors read it from the model before initGUI so the box starts
   * in the matching state, and itemStateChanged keeps it in step afterwards.
   */
  private boolean inLineTxn = false;
  /**
   * set the m_bEdit Mode to false so and when the user calls this panel, it checks if the
   * m_plan is not null and in edit mode, then enables the name and desc. fields.
   */
  private boolean m_bEditMode = false;

  /**
   * simple constructor
   */
  public PropertiesDefaultPanel(Frame parent, Plan plan)
  {
    // Plan-level use: showUri true adds the read-only URI box and shrinks the description box, no
    // transaction box is shown, and applyChanges routes to applyPlanChanges.
    initGUI(parent, plan, null, true, false);
  }

  public PropertiesDefaultPanel(JFrame frame, Plan plan) {
    this((java.awt.Frame) frame, plan);
  }

  /**
   * Design-time node editing: the node and its transaction flag are stored before initGUI, which
   * reads inLineTxn to set the check box. Only activity nodes get their name copied into the
   * field; other types keep the catalog default text. A null node or any other failure is logged
   * and shown as error 19213, leaving the panel only as far built as it got.
   */
  public PropertiesDefaultPanel(Frame parent, Plan plan, Node node) 
  {		 
	 
	  try {
		m_Node = node;
		inLineTxn = m_Node.getNodeTxnStatus();
		  initGUI(parent, plan, null, false, false);
	      if (m_Node.getType() == Node.TYPE_ACTIVITY)
		    labelField.setText(m_Node.getName());
	    } catch (Exception exc)	{
      Log.println(0, "PropertiesDefaultPanel.<constructor>: " + exc);
      WindowUtil.errDlg(19213, exc);
	    }
  }

  public PropertiesDefaultPanel(JFrame frame, Plan plan, Node node) {
    this((java.awt.Frame) frame, plan, node);
  }
  

  /**
   * Open properties in runtime mode.
   */
  public PropertiesDefaultPanel(Frame parent, ProcessInstance procInst, NodeInstance nodeInst)
  {
    // Runtime node-instance editing: procInst is passed to initGUI so its structural edit mode can
    // enable the controls, and because m_nodeInst is set, applyChanges routes to
    // applyActInstChanges.
    try {
      m_nodeInst = nodeInst;
      inLineTxn = m_nodeInst.getNodeTxnStatus();
      initGUI(parent, null, procInst, false, false);
    } catch (Exception exc)	{
      Log.println(0, "PropertiesDefaultPanel.<constructor>: " + exc);
      WindowUtil.errDlg(19213, exc);
    }
  }

  public PropertiesDefaultPanel(JFrame frame, ProcessInstance procInst, NodeInstance nodeInst) {
    this((java.awt.Frame) frame, procInst, nodeInst);
  }

  /**
   * Process-instance view: isProcessInstance true hides the transaction box, and with m_nodeInst
   * null, applyChanges routes to applyProcessChanges.
   */
  public PropertiesDefaultPanel(Frame parent, Plan plan, ProcessInstance pi) {
    initGUI(parent, plan, pi, false, true);
  }

  public PropertiesDefaultPanel(JFrame frame, Plan plan, ProcessInstance pi) {
    this((java.awt.Frame) frame, plan, pi);
  }

  private void initGUI(final Frame parent, Plan plan, ProcessInstance procInst, boolean showUri, boolean isProcessInstance)
  {
	    m_plan = plan;
	    m_procInst = procInst;
	    // Boxes are stacked vertically; each box's maximum size, 550 pixels wide, keeps BoxLayout
	    // from stretching it to fill the tab.
	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	    setToolTipText(msgCat.getMsg("Displays general Information"));
	    this.setHelpFileName("GenAttributes.html");

	    JPanel nameBox = new JPanel();
	    GridBagLayout gbl = new GridBagLayout();
	    nameBox.setLayout(gbl);
	    nameBox.setMaximumSize(new Dimension(550, 60));
	    Border lineBorder = BorderFactory.createLineBorder(Color.black);
	    Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 5, 5);
	    nameBox.setBorder(
      BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(lineBorder, msgCat.getMsg("Name ")),
      emptyBorder));
	    labelField = new JTextField(msgCat.getMsg("ActivityName"));
	    // Checking after every key release means text past 64 characters is cut back as soon as it
	    // appears.
	    labelField.addKeyListener( new KeyAdapter() {
	      public void keyReleased(KeyEvent e) {
	        validateActivityName(e);
	      }
	    });
	    nameBox.add(
      labelField,
      new GridBagConstraints(
      0,
      0,
      1,
      1,
      1.0D,
      0.0D,
      GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL,
      new Insets(0, 15, 0, 20),
      0,
      0));

	    JPanel descBox = new JPanel();
	    GridBagLayout gbl1 = new GridBagLayout();
	    descBox.setLayout(gbl1);
	    // The description box gives up 40 pixels when the URI box is shown below it: 180 instead
	    // of 220.
	    int height = (showUri) ? 180 : 220;
	    descBox.setMaximumSize(new Dimension(550, height));
	    descBox.setBorder(
      BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(lineBorder, msgCat.getMsg("Description ")),
      emptyBorder));
	    descTextArea = new JTextArea();
	    descTextArea.setFont(labelField.getFont());
	    descTextArea.setLineWrap(true);
	    descTextArea.setWrapStyleWord(true);
	    descTextArea.addKeyListener( new KeyAdapter() {
	      public void keyReleased(KeyEvent e) {
	        validateActivityDescription(e);
	      }
	    });
	    _descPane = new JScrollPane(descTextArea);
	    descBox.add(
      _descPane,
      new GridBagConstraints(
      0,
      0,
      1,
      1,
      1.0D,
      1.0D,
      GridBagConstraints.CENTER,
      GridBagConstraints.BOTH,
      new Insets(0, 15, 0, 20),
      0,
      0));

	    JPanel checkBox = new JPanel();
	    GridBagLayout gbl2 = new GridBagLayout();
	    checkBox.setLayout(gbl2);
	    checkBox.setMaximumSize(new Dimension(550, 24));
	    chkTxnBox = new JCheckBox();
	    // The listener is attached before setSelected, so selecting the box fires SELECTED and
	    // sets inLineTxn to false, matching the value it came from; deselecting a new, unselected
	    // box fires no event.
	    chkTxnBox.addItemListener(this);
	    if (inLineTxn == true)
	    {
	      chkTxnBox.setSelected(false);
	    }
	    else
	    {
	      chkTxnBox.setSelected(true);
	    }
	    checkBox.add(chkTxnBox);
	    JLabel chkLabel = new JLabel();
	    chkLabel.setText(msgCat.getMsg("Commit Transaction"));
	    checkBox.add(chkLabel);

	    // Either a process instance in structural edit mode or a plan in edit mode enables
	    // editing; with neither, the controls are disabled and applyChanges later writes nothing.
	    if (m_procInst != null && m_procInst.isInStructuralEditMode()) {
	      m_bEditMode = true;
	    }

	    if (m_plan!=null && m_plan.isInEditMode()) {
	      m_bEditMode = true;
	    }

	    if (m_bEditMode == false) {
	      disableControls();
	    }

	    add(nameBox);
	    add(descBox);
	    // Only the node and node-instance constructors pass both flags as false, so only they show
	    // the transaction box.
	    if(showUri == false && isProcessInstance ==false)
	    {
	      add(checkBox);
	    }
	    if(showUri )
	    {
	      String planUri = "";

	      // If getPlanURI throws, the field shows the empty string instead.
	      try {
	        planUri = m_plan.getPlanURI();
	      } catch (Exception e) {
	      }
	      Dimension _size = new Dimension(550, 55);
	      JPanel uriBox = new JPanel();
	      gbl2 = new GridBagLayout();
	      uriBox.setLayout(gbl2);
	      uriBox.setMaximumSize(_size);
	      uriBox.setBorder(BorderFactory.createCompoundBorder(
    BorderFactory.createTitledBorder(lineBorder, msgCat.getMsg("URI ")), emptyBorder));

	      uriField = new JTextField(planUri);
	      uriField.setEnabled(true);
	      // Enabled but not editable, so the URI can be selected and copied but not changed.
	      uriField.setEditable(false);

	      uriBox.add(uriField,
	        new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER,
	          GridBagConstraints.BOTH, new Insets(0, 15, 0, 20), 0, 0));

	      add(uriBox);

	    } 
}

  public void itemStateChanged(ItemEvent e)
  {
    // Only events from the commit box are handled; any other state change leaves inLineTxn as it
    // was.
    if (e.getItemSelectable() == chkTxnBox) {
      // an unchecked commit box means the node runs inside the transaction
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        inLineTxn=true;
      }
      if (e.getStateChange() == ItemEvent.SELECTED) {
        inLineTxn=false;
      }
    }
  }

  // Disables controls. Used in read-only mode
  private void disableControls() {
    // The URI field is not touched because it is already non-editable.
    labelField.setEnabled(false);
    descTextArea.setEnabled(false);
    chkTxnBox.setEnabled(false);
  }

  public String getWFElementName()
  {
    Log.println(2, "PropertiesDefaultPanel: getWFElementName()="+labelField.getText());
    return labelField.getText();
  }

  public String getTitle()
  {
    // The General tab has no title field, so this is always empty and setTitle only logs its
    // argument.
    return "";
  }

  public String getDesc()
  {
    Log.println(2, "PropertiesDefaultPanel: getDesc()");
    return descTextArea.getText();
  }

  public void setWFElementName(String name)
  {
    Log.println(2, "PropertiesDefaultPanel: setWFElementName(" + name +")");
    labelField.setText(name);
  }

  public void setTitle(String title)
  {
    Log.println(2, "PropertiesDefaultPanel: setTitle(" + title + ")");
  }

  public void setDesc(String text)
  {
    Log.println(2, "PropertiesDefaultPanel: setDesc(" + text + ")");
    descTextArea.setText(text);
  }

  /**
   * Non-blank text of 64 or more characters is cut to 64 and error 18246 is shown with the
   * original text and the limit as parameters; null or blank text is left alone.
   */
  protected void limitNameText( JTextField textField )  {
    Log.println(2, "PropertiesDefaultPanel:limitNameText");
    String text = textField.getText();
    if( text != null && text.trim().length() != 0 ) {
      int limit = 64;
      if( text.length() >= limit) {
        textField.setText(text.substring(0, limit));
        

       Log.println(0, "PropertiesDefaultPanel.limitNameText: " + text);
        ModelException exc = new ModelException(18040);
        exc.setParam(0, "ibpm18043.param.8");
        exc.setParam(1, text );
        exc.setParam(2, limit);
        String msg = ErrorMessage.getInstance().getString(18246);
        WindowUtil.errDlg(msg, exc);

    
      }
    }

  }

  public String getTabTitle()
  {
    return msgCat.getMsg("General");
  }

  public void applyChanges()
  {
	  // Nothing is written unless initGUI found an edit mode. The checks run in order: a
	  // design-time node first, then the plan when no instance was given, then a node instance,
	  // then a process instance, so exactly one apply method runs.
	  if(m_bEditMode == false)
	      return;
	    if ( m_Node != null) {
	      applyNodeChanges();
	      return;
	    }
	    if(m_nodeInst == null && m_procInst == null) {
	      applyPlanChanges();
	      return;
	    }
	    if(m_nodeInst != null) {
	      applyActInstChanges();
	      return;
	    }
	    if(m_procInst != null) {
	      applyProcessChanges();
	      return;
	    }
}

  private void applyNodeChanges()
  {
    Log.println(2, "PropertiesDefaultPanel.applyNodeChanges:IN");
    
    // Name and description are set together; if either throws, error 18212 is shown, but the
    // transaction flag is still applied in its own try, with failures shown as error 19214.
    if( m_Node != null && m_plan != null && m_plan.isInEditMode()) {
      try {
        m_Node.setName(labelField.getText());
        m_Node.setDesc(descTextArea.getText());
      } catch (ModelException exc) {
        Log.println(0, "PropertiesDefaultPanel.applyNodeChanges: " + exc);
        WindowUtil.errDlg(18212, exc);
      }

    try {
     m_Node.setNodeInTxn(inLineTxn);
    } catch (Exception exc) {
    Log.println(0, "PropertiesDefaultPanel.applyNodeChanges:" + exc);
    WindowUtil.errDlg(19214, exc);
    }


    }
  }

  private void applyPlanChanges() {
    Log.println(2, "PropertiesDefaultPanel.applyPlanChanges:IN");    
    if(m_plan != null && m_plan.isInEditMode()) {
      try {
        String defString = labelField.getText();
        // An empty name field leaves the plan's name unchanged, while the description is always
        // written, even when empty; a name of only spaces passes this check.
        if( defString != null && defString.length() > 0 ) {
          m_plan.setName(labelField.getText());
        }
        m_plan.setDesc(descTextArea.getText());
      } catch (ModelException exc) {
        // model exception trapped here
        Log.println(0, "PropertiesDefaultPanel.applyPlanChanges: "  + exc);
        WindowUtil.errDlg(18212,exc);
      }
    }
  }

  private void applyProcessChanges() {
    Log.println(2, "PropertiesDefaultPanel.applyProcessChanges:IN");

    // This method checks no edit mode itself and relies on the m_bEditMode check in applyChanges.
    if(m_procInst == null) {
      Log.println(0, "PropertiesDefaultPanel.applyProcessChanges: procInst is NULL");
      return;
    }

    m_procInst.setName(labelField.getText());
    m_procInst.setDescription(descTextArea.getText());

    Log.println(2, "PropertiesDefaultPanel.applyProcessChanges:OUT");
  }

  private void applyActInstChanges() {
    // Edits are written only while the process instance is in structural edit mode; as in
    // applyNodeChanges, a failed name or description update does not stop the transaction flag
    // from being set.
    if(m_procInst != null && m_procInst.isInStructuralEditMode()) {
      try {
        m_nodeInst.setName(labelField.getText());
        m_nodeInst.setDesc(descTextArea.getText());
      } catch (ModelException exc) {
        Log.println(0, "PropertiesDefaultPanel.applyActInstChanges: "  + exc);
        WindowUtil.errDlg(18212,exc);
      }
    try {
     m_nodeInst.setNodeInTxn(inLineTxn);
    } catch (Exception exc) {
    Log.println(0, "PropertiesDefaultPanel.saveChanges:" + exc);
    WindowUtil.errDlg(19214, exc);

    }

    }
  }
  
  private void validateActivityName( KeyEvent e ) {
	    // Example: 70 characters with the caret at 70 are cut to 64 and the caret moves to 64;
	    // with the caret at 10 it stays at 10. The error dialog receives the full text and the
	    // limit 64.
	    if (labelField.getText().length() > 64){
	      String existImgName = labelField.getText();
	      int currentCaretPosition = labelField.getCaretPosition();
	      ModelException exc = new ModelException(18040);
	        exc.setParam(0, "ibpm18043.param.8");
	        exc.setParam(1, existImgName );
	        exc.setParam(2, 64);
	      WindowUtil.errDlg( ErrorMessage.getInstance().getString( 18246 ), exc );
	      labelField.setText(existImgName.substring(0, 64));
	      labelField.requestFocus();
	      if (currentCaretPosition > 64)
	        labelField.setCaretPosition(64);
	      else
	      labelField.setCaretPosition(currentCaretPosition);
	    }
	  }
  
  private void validateActivityDescription( KeyEvent e ) {
	    // Same rule with a 256-character limit; the error shows only the first 50 characters plus
	    // "...", and those 50 always exist because the text is longer than 256 here.
	    if (descTextArea.getText().length() > 256){
	      String existImgDescription = descTextArea.getText();
	      int currentCaretPosition = descTextArea.getCaretPosition();
	      ModelException exc = new ModelException(18040);
	        exc.setParam(0, "ibpm18043.param.9");
	        exc.setParam(1, existImgDescription.substring(0, 50) + "..." );
	        exc.setParam(2, 256);
	      WindowUtil.errDlg( ErrorMessage.getInstance().getString( 18246 ), exc );
	      descTextArea.setText(existImgDescription.substring(0, 256));
	      descTextArea.requestFocus();
	      if (currentCaretPosition > 256)
	        descTextArea.setCaretPosition(256);
	      else
	      descTextArea.setCaretPosition(currentCaretPosition);
	    }
	  }

  public boolean validateChanges() {
    String newName = labelField.getText();

    // A blank or space-only name is rejected with error 19512 when a studio frame exists or a node
    // or node instance is being edited; otherwise a blank name passes.
    if (newName.trim().length() == 0&&(WindowUtil.getStudioFrame()!=null || m_Node != null || m_nodeInst != null))
    {
    	ModelException exc = new ModelException(19512);
    	WindowUtil.errDlg(exc);
    	return false;
    }
    
    //check name validation
    if (m_nodeInst == null && m_procInst == null && m_Node ==null)
    {
    	if(newName.indexOf('\\')!=-1||newName.indexOf('/')!=-1||newName.indexOf(':')!=-1
    		||newName.indexOf('*')!=-1||newName.indexOf('?')!=-1||newName.indexOf('\"')!=-1
    		||newName.indexOf('<')!=-1||newName.indexOf('>')!=-1||newName.indexOf('|')!=-1)
    	{
    		ModelException exc = new ModelException(19510);
        	WindowUtil.errDlg(exc);         
    		return false;
    	}
    }
    return true;
  }
  /**
   * Enables or disables the name field, if it has been created.
   */
  void setLabelFieldEnabled(boolean enabled)
  {
    // labelField exists only after initGUI has run, and a constructor that failed before calling
    // it leaves the field null.
    if (labelField != null)
      labelField.setEnabled(enabled);
  }
}
