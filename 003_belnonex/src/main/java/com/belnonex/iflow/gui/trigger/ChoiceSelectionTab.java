/*
 * Provides the Swing tab that edits a trigger's choice list, with one table row per outgoing arrow
 * of the activity holding a script condition, plus a combo for the default arrow. buildUI collects
 * and sorts the arrow names, fills the combo with them and a trailing "wait for another event"
 * entry, and builds the initial rows; setTrigger later rebuilds the rows from a TriggerDef's
 * actions. applyChanges replaces every action of that trigger with the non-blank rows in table
 * order and then the default arrow with condition "true". validateChanges rejects blank
 * expressions and runs each one through JSParser. Each button press first commits any cell edit in
 * progress, so later reads of the table see the typed text.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.javascript.JSParser;
import com.belnonex.iflow.gui.javascript.JScriptScanner;
import com.belnonex.iflow.gui.planview.ActivityPropertiesDlg;
import com.belnonex.iflow.gui.planview.ExpressionBuilderDlg;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperForJavaScript;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang3.StringUtils;

/**
 * Choice Selection tab
 */
class ChoiceSelectionTab extends BaseTriggerPropTab
  implements ActionListener, UDAManipulator
{
  /**
   * Both image paths are resolved with getResource relative to ActivityPropertiesDlg's class, not
   * this one.
   */
  private static final String UP_ARROW = "images/uparrow.gif";
  private static final String DOWN_ARROW = "images/downarrow.gif";
  /**
   * The same catalog text for the wait entry is used both to fill the combo and to recognise that
   * entry in applyChanges and setChoicesTableData.
   */
  private final MessageCatalog msgCat;   // the parent's messagecatalog
  private final Node activity;
  private final TriggerTabPanel parent;
  private final JTable choiceTbl = new JTable();
  private final JComboBox dfltChcCombo = new JComboBox();

  /**
   * Its string form, "true" or "false", becomes the starting expression for any arrow that has no
   * loaded action.
   */
  private final boolean isEventActivity;
  
  // the trigger RuleDef currently presented by this tab
  private TriggerDef viewingTrg = null;
  
  // outgoing arrows from activity
  private String[] arrowNames; //from activity
  
  private JButton upBtn;
  private JButton downBtn;
  private JButton exprBtn;
  
  /**
   * The UI is built here while viewingTrg is still null, so the table starts with one row per
   * outgoing arrow holding the default expression.
   */
  ChoiceSelectionTab(TriggerTabPanel parent, Node activity, boolean isEventActivity)
  {
    this.parent   = parent;
    this.msgCat   = parent.getMsgCat();
    this.activity = activity;
    this.isEventActivity = isEventActivity;
    buildUI();
  }
  
  /**
   * Builds the UI within this JPanel
   */
  private void buildUI()
  {
    setToolTipText(msgCat.getMsg("Define Choice that Trigger will make"));
    setLayout(new GridBagLayout());
    
    //set up and add switch up and down buttons
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Image image = toolkit.getImage(ActivityPropertiesDlg.class.getResource(UP_ARROW));
    upBtn = new JButton(new ImageIcon(image));
    image = toolkit.getImage(ActivityPropertiesDlg.class.getResource(DOWN_ARROW));
    downBtn = new JButton(new ImageIcon(image));
    exprBtn = new JButton(msgCat.getMsg("button.aPlusB.text"));

    upBtn.setName("Up");
    downBtn.setName("Down");
    
    // All three buttons share this listener; actionPerformed tells them apart by event source.
    upBtn.addActionListener(this);
    downBtn.addActionListener(this);
    exprBtn.addActionListener(this);
    
    // ChoiceTableModel lets only the Expression column be edited, so arrow names in column 0 stay
    // fixed.
    choiceTbl.setModel(
        new ChoiceTableModel(
          new String[]{msgCat.getMsg("Choice"), msgCat.getMsg("Expression")}, 0));
    // Single selection means the up, down and expression buttons always act on exactly one row.
    choiceTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    JLabel dfltLbl = new JLabel(msgCat.getMsg("If no expression is true, then: "));
    
    // Layout: the arrow buttons sit in column 0 at rows 1 and 3, the table spans columns 1 to 2
    // and rows 0 to 4, the expression button is in column 3, and the label and combo share row 6.
    this.add(upBtn,
        new GridBagConstraints(
          0,1, 1,1, 0,0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(5,10,5,10), 0,0));
    
    this.add(downBtn,
        new GridBagConstraints(
          0,3, 1,1, 0,0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(5,10,5,10), 0,0));
    
    this.add(new JScrollPane(choiceTbl),
        new GridBagConstraints(
          1,0, 2,5, 1,1,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(5,5,5,5), 0,0));
    
    this.add(exprBtn,
        new GridBagConstraints(
          3,0, 1,1, 0,0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(5,5,5,40), 0,0));
    
    this.add(dfltLbl,
        new GridBagConstraints(
          1,6, 1,1, 0,0,
          GridBagConstraints.WEST,
          GridBagConstraints.NONE,
          new Insets(5,5,5,5), 0,0));
    
    this.add(dfltChcCombo,
        new GridBagConstraints(
          2,6, 1,1, 0,0,
          GridBagConstraints.WEST,
          GridBagConstraints.NONE,
          new Insets(5,5,20,5), 50,0));
    // arrowNames stays null when there are no outgoing arrows; the combo then holds only the wait
    // entry and the table stays empty.
    Arrow[] arrows = activity.getOutgoingArrows();
    
    if (arrows != null && arrows.length > 0)
    {
      arrowNames = new String[arrows.length];
      
      for (int i = 0; i < arrows.length; i++)
      {
        arrowNames[i] = arrows[i].getName();
      }
    }
    
    if (arrowNames != null)
    {
      // Case-insensitive sort, for example "b", "A", "c" becomes "A", "b", "c"; this orders the
      // combo, while table rows follow the trigger's actions.
      Arrays.sort(arrowNames, String.CASE_INSENSITIVE_ORDER);
      

      for (int i = 0; i < arrowNames.length; i++)
      {
        dfltChcCombo.addItem(arrowNames[i]);
      }
    }

    // Added last, after the arrow names, so an untouched combo with arrows starts on the first
    // sorted arrow.
    dfltChcCombo.addItem(msgCat.getMsg("Wait for another event"));
    setChoicesTableData();
  }

  
  /**
   * Reacts to button presses
   */
  public void actionPerformed(ActionEvent e)
  {
    // Commits a pending edit so the expression builder and row moves work on the text the user
    // actually typed.
    ensureTableEditsComplete();
    
    if (e.getSource() == exprBtn)
    {
      int row = choiceTbl.getSelectedRow();
      // With no row selected the expression button does nothing.
      if (row != -1)
      {
        // The dialog edits this buffer, which starts with the row's expression; after the dialog
        // is disposed the buffer is passed through JScriptScanner.getRepresentation and written
        // back to the row.
        StringBuffer expr = new StringBuffer(
          (String)choiceTbl.getValueAt(row, 1));
        ExprBuilderDataStore model = new ExprBuilderDataStoreImpl();
        model.setDocRepos(parent.getWFApp().getDocRepository());
        model.setPlan(parent.getPlan ());
        model.setSession(parent.getWFApp().getWFSession());
        ExpressionBuilderDlg dlg = new ExpressionBuilderDlg(
            msgCat.getMsg("i-Flow Expression Builder"),
            model, expr, parent.getWFApp().getWFSession().getLocale());
  
        if(dlg != null)
        {
          WindowUtil.center(dlg);
          dlg.show();
          dlg.dispose();
          choiceTbl.setValueAt(JScriptScanner.getRepresentation(expr.toString(), ""), row, 1);
        }
      }
    }
    else // Move choice row up or down
    {
      int selectedRow = choiceTbl.getSelectedRow();
      DefaultTableModel tableModel = (DefaultTableModel)choiceTbl.getModel();
      
      if (e.getSource().equals(upBtn))
      {
        // Up is allowed for rows 1 to last; for example selected row 2 moves to 1 and the
        // selection follows it.
        if (selectedRow > 0 && selectedRow <= tableModel.getRowCount()-1)
        {
          tableModel.moveRow(selectedRow,selectedRow,selectedRow-1);
          choiceTbl.setRowSelectionInterval(selectedRow-1,selectedRow-1);
        }
      }
      else if (e.getSource().equals(downBtn))
      {
        // Down is allowed for rows 0 to count minus 2, so the last row cannot move further down.
        if(selectedRow >= 0 && selectedRow < tableModel.getRowCount()-1)
        {
          tableModel.moveRow(selectedRow,selectedRow,selectedRow+1);
          choiceTbl.setRowSelectionInterval(selectedRow+1,selectedRow+1);
        }
      }
    }
  }

  
  /**
   * Associate the given trigger to this prop page. Once the
   * association, the tab content will always contain the given
   * trigger infos. For example, the tab caption can give the
   * trigger name.
   * @param t the trigger to associate
   */
  public void setTrigger(TriggerDef t)
  {
    viewingTrg = t;
    // Rebuilds the rows and default combo from the new trigger, discarding unapplied edits.
    setChoicesTableData();
  }


  /**
   *  reset tab to defaults (default case is that all is blank)
   */
  public void clear()
  {
    // Only expressions are blanked; rows and the default combo keep their values.
    for (int i = 0; i < choiceTbl.getRowCount() ; i++)
    {
      choiceTbl.setValueAt("",i,1);
    }
  }
  

  /**
   *  get rid of all resources used by this prop tab.
   */
  public void close()
  {
  }
  
  
  /**
   * Enable/disable all fields.  Do not change the
   * values of any fields.
   */
  public void setEditable(boolean canEdit)
  {
    upBtn.setEnabled(canEdit);
    downBtn.setEnabled(canEdit);
    exprBtn.setEnabled(canEdit);
    choiceTbl.setEnabled(canEdit);
    dfltChcCombo.setEnabled(canEdit);
  }
  
  
  /**
   * Called when okButton is pressed in owner dialog or when
   * properties are applied
   */
  public void applyChanges()
  {
    // Does nothing without a trigger or when the plan is not in edit mode, leaving the trigger's
    // actions unchanged.
    if(viewingTrg == null || !parent.getPlan ().isInEditMode ())
      return;
    
    try
    {
      // Counting down keeps each index passed to deleteAction in range even if deleting shifts
      // later actions down.
      for (int i = viewingTrg.getActionCount() - 1; i >= 0; i--)
      {
        viewingTrg.deleteAction(i);
      }

      int choices = choiceTbl.getRowCount();
      
      // Table row order becomes action order, so the up and down buttons decide this order; rows
      // with blank expressions produce no action.
      for (int i = 0; i < choices; i++)
      {
        String expr = (String)choiceTbl.getValueAt(i,1);

        if(StringUtils.isNotBlank(expr))
        {
          viewingTrg.addAction((String)choiceTbl.getValueAt(i,0),expr);
        }
      }
      // Example: rows A "x>1" and B blank with combo C give actions A "x>1" then C "true";
      // choosing the wait entry adds no final action.
      String dflt  = (String)dfltChcCombo.getSelectedItem();
      
      if (!(dflt.equals(msgCat.getMsg("Wait for another event"))))
      {
        viewingTrg.addAction(dflt,"true");
      }
    }
    catch (ModelException e)
    {
      Log.println(0, "CorrelationMapTab.setTrigger(): "+e);
      WindowUtil.errDlg(e.getErrorCode(), e);
    }
  }
  
  
  /**
   * Check if changes done in this tab are ok.
   * If ok return true.
   * Otherwise tell the user about the problem from the GUI.
   * 
   * @return boolean
   */
  public boolean validateChanges()
  {
    int choices = choiceTbl.getRowCount();
    
    // With no trigger or no rows there is nothing to check.
    if(viewingTrg == null || choices == 0)
      return true;
    
    ensureTableEditsComplete();
    
    for (int i = 0; i < choices; i++)
    {
      String expr = (String)choiceTbl.getValueAt(i,1);
      
      // The first blank expression stops validation with error 21101, whose parameter is the
      // localized column name.
      if(StringUtils.isBlank(expr))
      {
        ModelException me = new ModelException(21101);
        me.setParam(0,msgCat.getMsg("Expression"));
        WindowUtil.errDlg(me);
        choiceTbl.requestFocus();
        return false;
      }
    }
    
    if(!validateExpression())
      return false;
    
    return true;
  }
  
  /**
   * Validates the expressions by feeding them to the parser.
   * 
   * @return <code>true</code> if expressions are valid, <code>false</code> otherwise.
   */
  private boolean validateExpression()
  {
    String choice, fullExpr, expr;
    
    for (int i = 0; i < choiceTbl.getRowCount(); i++)
    {
      choice   = (String)choiceTbl.getValueAt(i,0);
      expr     = (String)choiceTbl.getValueAt(i,1);
      // Wrapping makes the parser check the text as an if condition, for example "a > 1" becomes
      // "if (a > 1){}"; the row's arrow name is passed along with it.
      fullExpr = "if (" + expr + "){}";
      
      try
      {
        JSParser.getParseTree(new StringReader(fullExpr), choice);
      }
      catch (Exception ex)
      {
        // On the first parse failure the offending row is selected and focused so the user sees
        // which expression failed.
        ModelException me = new ModelException(21060, ex);
        me.setParam(0, expr);
        WindowUtil.errDlg(me);
        choiceTbl.setRowSelectionInterval(i, i);
        choiceTbl.requestFocus();
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Set table values. Set them to the names with the viewingTrg. If those
   * cannot be found choices are left empty.
   */
  private void setChoicesTableData()
  {
    DefaultTableModel tableModel = (DefaultTableModel)choiceTbl.getModel();
    
    // remove all rows from model
    tableModel.setRowCount(0);

    // create hashtable that contains arrow names
    
    Hashtable names = new Hashtable();

    if (arrowNames != null && arrowNames.length > 0)
    {
      for (int i = 0; i < arrowNames.length; i++)
      {
        names.put(arrowNames[i],"");
      }
    }
    
    String condition;
    int idx = 0;
    
    if (viewingTrg != null)
    {
      try
      {
        idx = viewingTrg.getActionCount();
        
        // Stops before the last action, which is handled separately because it may be the default.
        for (int i = 0; i < idx - 1; i++)
        {
          String[] actionParams = viewingTrg.getActionParams(i);
          
          if(names.containsKey(actionParams[0]))
          {
            condition = viewingTrg.getActionCondition(i);
            tableModel.addRow(new String[]{actionParams[0],condition});
            names.remove(actionParams[0]);
          }
        }
        
        // With no actions the combo keeps whatever it already had selected.
        if (idx > 0)
        {
          String[] actionParams = viewingTrg.getActionParams(idx - 1);
          condition = viewingTrg.getActionCondition(idx - 1);
          
          // A last action whose condition is exactly "true" and whose arrow already has a row is the
          // default that applyChanges appends, so it goes to the combo and not to the table.
          if ("true".equals(condition) && !names.containsKey(actionParams[0]))
          {
            dfltChcCombo.setSelectedItem(actionParams[0]);
          }
          else
          {
            // Otherwise the last action becomes a row if its arrow still lacks one, and the combo
            // shows the wait entry; for example actions A "x>1" then B "y" give rows A and B and
            // the wait entry.
            if(names.containsKey(actionParams[0]))
            {
              tableModel.addRow(new String[]{actionParams[0], condition});
              names.remove(actionParams[0]);
            }
            
            dfltChcCombo.setSelectedItem(
               msgCat.getMsg("Wait for another event"));
          }
        }
      }
      catch (ModelException e)
      {
        Log.println(0, "CorrelationMapTab.setTrigger(): "+e);
        
        WindowUtil.errDlg(e.getErrorCode(), e);
      }
    }
    // Remaining arrows get "true" or "false" from isEventActivity; Hashtable order is unspecified,
    // so these rows need not follow the sorted arrow order.
    String aNonEvent = Boolean.toString(isEventActivity);
    
    for (Iterator it = names.keySet().iterator() ; it.hasNext(); )
    {
      tableModel.addRow(new String[]{(String)it.next(),aNonEvent});
    }
  }
  
  /**
   * Only the Expression cell of the selected row is stopped, since it is the only editable column;
   * failures are logged and the action goes on.
   */
  private void ensureTableEditsComplete()
  {
    int row = choiceTbl.getSelectedRow();
    
    if (row != -1)
    {
      TableCellEditor currentEditor = choiceTbl.getCellEditor(row,1);
      
      try
      {
        if (currentEditor != null)
        {
          currentEditor.stopCellEditing();
        }
      }
      catch (Exception ex)
      {
        Log.println(0, "ChoiceSelectionTab.ensureTableEditsComplete(): "+ex);
      }
    }
  }
  
  /**
   * Gets the tab title.
   * @return the tab title.
   */
  public String getTabTitle()
  {
    return msgCat.getMsg("Choice Selection");
  }

  /**
   * Adds a single "dName > tab title" entry to uValue if any row's expression refers to UDAs of
   * the given port, returning at the first match.
   */
  public void getReferringProperties(String portName, Set uValue, String dName)
  {
    for (int i = 0; i < choiceTbl.getRowCount(); i++)
    {
      if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(portName, (String)choiceTbl.getValueAt(i,1)))
      {
        uValue.add(dName + " > " + getTabTitle());
        return;
      }
    }
  }
  
  
  /**
   * Plain DefaultTableModel whose only editable column is column 1, the expression.
   */
  private class ChoiceTableModel extends DefaultTableModel
  {
    public ChoiceTableModel(String[] columns, int rows)
    {
      super(columns,rows);
    }
    
    public boolean isCellEditable(int row, int column)
    {
      return column == 1;
    }
  }
}
