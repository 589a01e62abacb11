/*
 * Shows a node's voting rules as editable rows and writes the edits back to the node. Each row has
 * a default-choice radio button, a threshold field, a rule-type combo box and the destination
 * arrow name. The constructors take the node and its edit mode, then call buildUI, which creates
 * parallel per-rule arrays indexed by the rule's position in getVotingRules. Clicking a row
 * selects it for the Up and Down buttons, which reorder rows through votingOrder. IntegerDocument
 * checks threshold input as it is typed. applyChanges copies the evaluation mode, rules, default
 * choice and order to the node, but only in edit mode.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.VotingRule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Listens to its own Up/Down buttons, rule-type combo boxes and row panels. Every per-rule array
 * below uses the rule index from the node's getVotingRules, not the row's on-screen position.
 */
public class VotingRulesPanel extends BasePropertyTabPane implements ActionListener,ItemListener,MouseListener
{
	private Node _node;
    private boolean _editMode;		// TRUE if we are in edit mode
    private Frame parentFrame;
    /**
     * Background of the first row, captured after building, used to un-highlight a row when
     * another one is clicked.
     */
    private Color clickColor;
    /**
     * Set once in buildUI from the node's rule count; it bounds every per-rule loop.
     */
    private int noOfRules;
    
    private JPanel votingRulePanels[] = null;
    private JLabel onLabel[] = null;
    private JRadioButton defaultChoiceRadioButtons[] = null;
    private JTextField thresholdField[] = null;
    private JComboBox ruleTypeComboBoxes[] = null;
    private JLabel lblThen[] = null;
    private JLabel destinations[] = null;
    private JPanel tempPanel = null;
    /**
     * One IntegerDocument per threshold field; IntegerDocument finds its own row by searching this
     * array for itself.
     */
    private IntegerDocument documents[] = null;
    
    private JPanel evaluationPanel;
    private JPanel panelEveryVote;
    private JPanel panelAllVotes;
    private JRadioButton rbEveryVote;
    private JRadioButton rbAllVotes;
    private JButton upButton;
    private JButton downButton;
    
    /**
     * votingOrder[pos] is the rule index shown at position pos. It starts as the identity, and
     * moving rule 2 up among three rules gives {0,2,1}.
     */
    private int votingOrder[] = null;
    /**
     * Rule index of the highlighted row, or -1 before any click; Up and Down do nothing while it
     * is -1.
     */
    private int prevSelected = -1;
    
    private MessageCatalog msgCat;
    
    /**
     * Checks every insertion against its row's rule type before passing it on. It builds the text
     * the field would hold and, if that text is invalid, logs it, shows an error dialog and
     * returns without inserting, so the field keeps its old text.
     */
    class IntegerDocument extends PlainDocument
    {
        public void insertString(int pos, String str, AttributeSet attributeSet) throws BadLocationException
        {
            // Linear search for the row that owns this document; if none matches, the text is
            // inserted unchecked.
            for(int i=0;i<noOfRules;i++)
            {
                if(this.equals(documents[i]))
                {
                    String ruleTypeContent = (String)ruleTypeComboBoxes[i].getSelectedItem();
                    String thresholdContent = thresholdField[i].getText();
                    // Builds the text as it would look after insertion. For example, typing "0" at
                    // position 1 into "5" gives "50".
                    StringBuffer sb = new StringBuffer(thresholdContent);
                    sb.insert(pos,str);
                    String finalString = sb.toString();
                    
                    // A percentage must parse as an integer from 0 to 100, so "101" is rejected. A
                    // lone "-" fails parsing and is rejected too.
                    if(ruleTypeContent.equals("%"))
                    {
                        int value;
                        try
                        {
                            value = Integer.parseInt(finalString);
                            if( (value > 100) || (value < 0) )
                            {
                                // out of range
                                Log.println(0, "VotingRulesPanel: Invalid threshold for '%' " +
                                    "rule type (" + finalString + ").");
                                ModelException e = new ModelException(19211);
                                e.setParam(0, finalString);
                                WindowUtil.errDlg(e);
                                return;
                            }


                        }
                        catch(NumberFormatException nfe)
                        {
                            // Invalid number
                            Log.println(0, "VotingRulesPanel: Invalid threshold for '%' " +
                                "rule type (" + finalString + ").");
                            ModelException e = new ModelException(19211,nfe);
                            e.setParam(0, finalString);
                            WindowUtil.errDlg(e);
                            return;
                        }

                    }
                    // "Number of" only needs a non-negative integer and has no upper bound.
                    // Majority rows match neither branch and accept any text.
                    if(ruleTypeContent.equals(msgCat.getMsg("label.votingRules.numberOf.text")))
                    {
                        int value;
                        try
                        {
                          value = Integer.parseInt(finalString);
                          if(value < 0)
                          {
                              // out of range
                              Log.println(0, "VotingRulesPanel: Invalid threshold for 'Number of' " +
                                  "rule type (" + finalString + ").");
                              ModelException e = new ModelException(19212);
                              e.setParam(0, finalString);
                              WindowUtil.errDlg(e);
                              return;
                          }


                        }
                        catch(NumberFormatException nfe)
                        {
                            // Invalid number
                            Log.println(0, "VotingRulesPanel: Invalid threshold for 'Number of' " +
                                "rule type (" + finalString + ").");
                            ModelException e = new ModelException(19212,nfe);
                            e.setParam(0, finalString);
                            WindowUtil.errDlg(e);
                            return;
                        }

                    }

                    // The row was found and checked, so stop searching and fall through to the
                    // real insertion.
                    break;
                    
                }


            }
            super.insertString(pos,str,attributeSet);

        }
    }
    
    /**
     * Builds the panel for a node of a running process, where editing depends on structural edit
     * mode.
     */
    public VotingRulesPanel(Frame parentFrame, ProcessInstance pi, NodeInstance ni)
    {
        _node = ni;
        _editMode = pi.isInStructuralEditMode();
        this.parentFrame = parentFrame;
        buildUI();

    }

    /**
     * Builds the panel for a node of a plan, where editing depends on the plan's edit mode.
     */
    public VotingRulesPanel(Frame parentFrame, Plan p, Node n)
    {
        _node = n;
        _editMode = p.isInEditMode();
        this.parentFrame = parentFrame;
        buildUI();

    }
    

    /**
     * Lays out the whole tab and fills one row per voting rule from the node. Any exception is
     * logged and shown as error 19004, which can leave the panel partly built.
     */
    private void buildUI()
    {
        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        this.setHelpFileName("VotingRules.html");
        this.setToolTipText(msgCat.getMsg("tab.votingRules.tooltip"));
        
        try
        {
            int x, y;
            // With a null layout, every child added to this panel needs the explicit setBounds
            // calls below to be placed at all.
            setLayout(null);
            
            x = getInsets().left;
            y = getInsets().top;
            
            upButton = new JButton(msgCat.getMsg("button.up.text"));
            upButton.addActionListener(this);
            upButton.setEnabled(false);
            
            downButton = new JButton(msgCat.getMsg("button.down.text"));
            downButton.addActionListener(this);
            downButton.setEnabled(false);
            upButton.setBounds(x+550,y+100,80,31);
            downButton.setBounds(x+550,y+150,80,31);

            panelEveryVote = new JPanel();
            panelEveryVote.setLayout(new FlowLayout(FlowLayout.LEFT));

            panelAllVotes = new JPanel();
            panelAllVotes.setLayout(new FlowLayout(FlowLayout.LEFT));

            ButtonGroup evalGrp = new ButtonGroup();

            rbEveryVote = new JRadioButton();
            rbEveryVote.setText(msgCat.getMsg("label.votingRules.evaluateOnEveryVote.text"));
            rbEveryVote.addActionListener(this);
            evalGrp.add(rbEveryVote);

            rbAllVotes = new JRadioButton();
            rbAllVotes.setText(msgCat.getMsg("label.votingRules.evaluateAtTheEnd.text"));
            rbAllVotes.addActionListener(this);
            evalGrp.add(rbAllVotes);

            panelEveryVote.add(rbEveryVote);
            panelAllVotes.add(rbAllVotes);

            panelEveryVote.setBounds(x+20,y+5,400,30);
            panelAllVotes.setBounds(x+20,y+35,400,30);


            evaluationPanel = new JPanel();
            evaluationPanel.setLayout(null);
            evaluationPanel.setBounds(x+20,y+220,500,70);
            evaluationPanel.add(panelEveryVote);
            evaluationPanel.add(panelAllVotes);
            TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder());
            evaluationPanel.setBorder(tb);

            // The rule count is fixed here, and all per-rule arrays are sized from it.
            VotingRule votingRulesForTheNode[] = _node.getVotingRules();
            noOfRules = votingRulesForTheNode.length;
        
            // Compared below with each rule's arrow name to preselect the default radio button.
            String defaultChoice = _node.getDefaultChoice();

            // 101: evaluate the rules on every vote
            if (_node.getEvaluateRulesMode() == Node.ON_EVERY_VOTE)
            {
                rbEveryVote.setSelected(true);
                rbAllVotes.setSelected(false);

            }
            else
            {
                rbEveryVote.setSelected(false);
                rbAllVotes.setSelected(true);
            }

            votingRulePanels = new JPanel[noOfRules];

            // A single group for all rows, so at most one rule can be the default choice.
            ButtonGroup buttonGroup = new ButtonGroup();
            defaultChoiceRadioButtons = new JRadioButton[noOfRules];
            onLabel = new JLabel[noOfRules];
            thresholdField = new JTextField[noOfRules];
            ruleTypeComboBoxes = new JComboBox[noOfRules];

            lblThen = new JLabel[noOfRules];

            destinations = new JLabel[noOfRules];
            votingOrder = new int[noOfRules];
            documents = new IntegerDocument[noOfRules];

            JLabel def = new JLabel(msgCat.getMsg("label.votingRules.default.text"));

            def.setBounds(x+20,y+10,80,31);

            tempPanel = new JPanel();
            tempPanel.setLayout(new ColumnLayout()); 

            
            
            for(int i=0;i<noOfRules;i++)
            {
                votingOrder[i] = i;
                votingRulePanels[i] = new JPanel();
                votingRulePanels[i].setLayout(new FlowLayout(FlowLayout.LEFT) );
                votingRulePanels[i].addMouseListener(this);
                

                defaultChoiceRadioButtons[i] = new JRadioButton();
                buttonGroup.add(defaultChoiceRadioButtons[i]);
                defaultChoiceRadioButtons[i].addActionListener(this);

                lblThen[i] = new JLabel(msgCat.getMsg("label.votingRules.votesSelected.text"));

                destinations[i] = new JLabel(votingRulesForTheNode[i].getArrowName());
                if(votingRulesForTheNode[i].getArrowName().equals(defaultChoice))
                    defaultChoiceRadioButtons[i].setSelected(true);
                else
                    defaultChoiceRadioButtons[i].setSelected(false);

                onLabel[i] = new JLabel(msgCat.getMsg("label.votingRules.on.text"));

                // The initial "0" is dropped when setDocument installs the row's IntegerDocument
                // below; the real value is set afterwards.
                thresholdField[i] = new JTextField("0",3);

                // Rule type codes 0 to 2 select the matching combo item. Any other code leaves the
                // combo on the first item added, majority.
                int ruleType = votingRulesForTheNode[i].getVotingRuleType();

                ruleTypeComboBoxes[i] = new JComboBox();
                // The listener is registered before the items are added, so addItem and
                // setSelectedItem already call itemStateChanged for this row. That is why
                // thresholdField[i] must exist before this point.
                ruleTypeComboBoxes[i].addItemListener(this);
                ruleTypeComboBoxes[i].addItem(msgCat.getMsg("label.votingRules.majority.text"));
                ruleTypeComboBoxes[i].addItem("%");
                ruleTypeComboBoxes[i].addItem(msgCat.getMsg("label.votingRules.numberOf.text"));

                // 0: majority, 1: percent, 2: number of votes
                switch(ruleType)
                {
                    case 0:
                        ruleTypeComboBoxes[i].setSelectedItem(msgCat.getMsg("label.votingRules.majority.text"));
                        thresholdField[i].setEditable(false);
                        thresholdField[i].setEnabled(false);
                        break;
                    case 1:
                        ruleTypeComboBoxes[i].setSelectedItem("%");
                        thresholdField[i].setEditable(true);
                        thresholdField[i].setEnabled(true);


                        break;
                    case 2:
                        ruleTypeComboBoxes[i].setSelectedItem(msgCat.getMsg("label.votingRules.numberOf.text"));
                        thresholdField[i].setEditable(true);
                        thresholdField[i].setEnabled(true);
                        break;

                    default: ;
                }

                Dimension dim = ruleTypeComboBoxes[i].getPreferredSize();
                dim.width += 50;

                ruleTypeComboBoxes[i].setPreferredSize(dim);

                documents[i] = new IntegerDocument();
                // The document must be installed before setText, so the stored threshold goes
                // through the same check as typed input.
                thresholdField[i].setDocument(documents[i]);

                int threshold = votingRulesForTheNode[i].getThreshold();
                // For '%' and 'Number of' rows, a stored threshold outside the allowed range
                // triggers the error dialog during construction and leaves the field empty.
                thresholdField[i].setText((new Integer(threshold)).toString());

                // In read-only mode every control in the row is disabled, overriding the editable
                // state set by the rule-type switch.
                if(!_editMode)
                {
                    thresholdField[i].setEditable(false);
                    thresholdField[i].setEnabled(false);
                    ruleTypeComboBoxes[i].setEditable(false);
                    ruleTypeComboBoxes[i].setEnabled(false);
                    if(defaultChoiceRadioButtons[i] != null) defaultChoiceRadioButtons[i].setEnabled(false);
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                    rbEveryVote.setEnabled(false);
                    rbAllVotes.setEnabled(false);
                }

                votingRulePanels[i].add(defaultChoiceRadioButtons[i]);
                votingRulePanels[i].add(onLabel[i]);
                votingRulePanels[i].add(thresholdField[i]);
                votingRulePanels[i].add(ruleTypeComboBoxes[i]);

                votingRulePanels[i].add(lblThen[i]);
                votingRulePanels[i].add(destinations[i]);

                // Widen each row by 75 pixels beyond its preferred size.
                dim = votingRulePanels[i].getPreferredSize();
                dim.width += 75;

                votingRulePanels[i].setPreferredSize(dim);

                tempPanel.add(votingRulePanels[i]);

            }

            // With no stored default, the first rule becomes the default so that one radio button
            // is always selected when rules exist.
            if(defaultChoice.equals("") && noOfRules > 0)
            {
                defaultChoiceRadioButtons[0].setSelected(true);
            }

            JScrollPane scrollPane = new JScrollPane
                (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		    scrollPane.getViewport().setView(tempPanel);
            scrollPane.setBounds(x+20,y+40,500,170);


            add(scrollPane);
            add(def);
            add(upButton);
            add(downButton);
            add(evaluationPanel);

            
            // Only taken when rows exist; mouseClicked needs rows anyway before it uses this
            // color.
            if(noOfRules > 0)
                clickColor = votingRulePanels[0].getBackground();

            
        }
        catch (Exception e)
        {
            Log.println(0, "VotingRulesPanel.buildUI: " + e);
            WindowUtil.errDlg(19004, e);
        }
    }

    /**
     * Only Up and Down are handled here. The radio buttons are also registered, but their state is
     * read later in applyChanges.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if(src == upButton)
            btnUpAction(e);
        else if(src == downButton)
            btnDownAction(e);
    }
    
    /**
     * Returns the panel's index among tempPanel's children, or -1 if it is absent or tempPanel has
     * not been built.
     */
    private int getContanerIndex(JPanel panel)
    {
        if(tempPanel == null) return -1;
        
        Component components[] = tempPanel.getComponents();
        
        if(components == null) return -1;
        for(int i=0;i<components.length;i++)
        {
            if(components[i] == panel) return i;
        }
        return -1;
            
    }
    
    /**
     * Swaps the selected rule with the rule shown just above it, in votingOrder, in screen bounds
     * and in container order. For example, with order {0,1,2} and rule 2 selected, pos is 2 and
     * previous is 1. The order becomes {0,2,1}, and panel 2 is re-inserted at panel 1's index, so
     * the children become 0,2,1.
     */
    public void btnUpAction(ActionEvent e)
    {
        int previous = 0;
        int current = 0;
        if(prevSelected < 0) return;
        // A selected rule that is already on top is not moved, which also guarantees pos is at
        // least 1 so pos-1 is valid below.
        if(votingOrder[0] == prevSelected) return;
        
        downButton.setEnabled(true);
        
        Rectangle bounds = votingRulePanels[prevSelected].getBounds();
        int pos;
        for(pos=0;pos<noOfRules;pos++)
        {
            if(votingOrder[pos] == prevSelected)
            {
                previous = votingOrder[pos-1];
                break;
            }
            
        }
        Rectangle previousBounds = votingRulePanels[previous].getBounds();
        
        int temp = votingOrder[pos-1];
        votingOrder[pos-1] = votingOrder[pos];
        votingOrder[pos] = temp;
        
        // Swapping bounds moves the rows on screen at once. Re-inserting the panel in tempPanel
        // makes the next layout pass keep the new order.
        votingRulePanels[prevSelected].setBounds(new Rectangle(previousBounds));
        
        votingRulePanels[previous].setBounds(new Rectangle(bounds));
        votingRulePanels[prevSelected].repaint();
        votingRulePanels[previous].repaint();
        
        if(tempPanel != null)
        {
            tempPanel.remove(votingRulePanels[prevSelected]);
            int k = getContanerIndex(votingRulePanels[previous]);
            if(k != -1)
                tempPanel.add(votingRulePanels[prevSelected],k);
        }
        // The rule just reached the top, so it cannot move further up.
        if(votingOrder[0] == prevSelected)
            upButton.setEnabled(false);
        
    }

    /**
     * Mirror of btnUpAction: it swaps the selected rule with the rule shown below it. For example,
     * with order {0,1,2} and rule 0 selected, next is 1 and the order becomes {1,0,2}. Panel 1 is
     * removed and re-inserted at panel 0's index, which puts it before panel 0.
     */
    public void btnDownAction(ActionEvent e)
    {
        int next = 0;
        int current = 0;


        if(prevSelected < 0) return;
        // A selected rule that is already last is not moved, which keeps pos+1 inside the array.
        if(votingOrder[noOfRules-1] == prevSelected) return;
        upButton.setEnabled(true);

        Rectangle bounds = votingRulePanels[prevSelected].getBounds();
        int pos ;

        for(pos=0;pos<noOfRules;pos++)
        {
            if(votingOrder[pos] == prevSelected)
            {
                next = votingOrder[pos+1];
                break;
            }

        }
        Rectangle nextBounds = votingRulePanels[next].getBounds();

        int temp = votingOrder[pos+1];
        
        votingOrder[pos+1] = votingOrder[pos];
        votingOrder[pos] = temp;



        votingRulePanels[prevSelected].setBounds(new Rectangle(nextBounds));

        votingRulePanels[next].setBounds(new Rectangle(bounds));
        votingRulePanels[prevSelected].repaint();
        votingRulePanels[next].repaint();

        if(tempPanel != null)
        {
            tempPanel.remove(votingRulePanels[next]);
            int k = getContanerIndex(votingRulePanels[prevSelected]);
            if(k != -1)
                tempPanel.add(votingRulePanels[next],k);
        }

        if(votingOrder[noOfRules-1] == prevSelected)
        {
            downButton.setEnabled(false);
        }

    }
    
    /**
     * Highlights the clicked row in yellow and restores the previous row's background. It enables
     * Up and Down only in edit mode, then disables whichever button points past the first or last
     * on-screen position.
     */
    public void mouseClicked(MouseEvent e)
    {
        int i;
        for(i = 0;i < noOfRules; i++)
        {
            if(e.getSource() == votingRulePanels[i])
            {
                if(prevSelected != -1)
                {
                    votingRulePanels[prevSelected].setBackground(clickColor);
                    votingRulePanels[prevSelected].repaint();
                }
                
                votingRulePanels[i].setBackground(Color.yellow);
                votingRulePanels[i].repaint();
                prevSelected = i;
                downButton.setEnabled(_editMode);
                upButton.setEnabled(_editMode);
                // prevSelected and i are rule indexes, so the ends are checked through
                // votingOrder, not through i itself.
                if(votingOrder[noOfRules -1] == i)
                {
                    downButton.setEnabled(false);
                }
                if(votingOrder[0] == i)
                {
                    upButton.setEnabled(false);
                }
                break;
            }
        } 
    
    }
    
    
    public void mouseEntered(MouseEvent e){}
    
    public void mousePressed(MouseEvent e){}
    
    public void mouseReleased(MouseEvent e){}
    
    public void mouseExited(MouseEvent e){}
    
    /**
     * Hides this panel.
     */
    public void btnCancelAction(ActionEvent e)
    {
        setVisible(false);
    }

    /**
     * Writes the edits to the node only in edit mode. Each rule is stored under its destination
     * arrow name with a type code (0 majority, 1 percent, 2 number of votes) and a threshold.
     * After the rules come the default choice and the on-screen evaluation order. A ModelException
     * from the node is logged and shown as error 18100.
     */
    public void applyChanges()
    {
        try
        {
        
            if(_editMode)
            {
                // 101: evaluate on every vote, 102: evaluate at the end
                if(rbEveryVote.isSelected())
                    _node.setEvaluateRulesMode(Node.ON_EVERY_VOTE);
                else
                    _node.setEvaluateRulesMode(Node.WHEN_ALL_VOTES_ARE_CAST);
                
                for(int i=0;i<noOfRules;i++)
                {
                    String dest = destinations[i].getText();
                    String selected = (String)ruleTypeComboBoxes[i].getSelectedItem();
                    selected.trim();
                    // Falls back to 0 (majority) if the combo text matches none of the three
                    // labels.
                    int ruleType = 0;
                    if(selected.equals(msgCat.getMsg("label.votingRules.majority.text")))
                        ruleType = 0;
                    else if(selected.equals("%"))
                        ruleType = 1;
                    else if(selected.equals(msgCat.getMsg("label.votingRules.numberOf.text")))
                        ruleType = 2;

                    String threshold = thresholdField[i].getText();
                    // An empty field, for example a majority row or a rejected stored value, is
                    // saved as threshold 0.
                    if(threshold == null || threshold.length() == 0)
                        threshold = "0";

                    int t = (new Integer(threshold)).intValue();
                    _node.setVotingRule(dest,ruleType,t);
                    if(defaultChoiceRadioButtons[i].isSelected())
                        _node.setDefaultChoice(destinations[i].getText());
                }

                // Arrow names in on-screen order. For example, votingOrder {1,0} gives {name of
                // rule 1, name of rule 0}.
                String temp[] = new String[noOfRules];

                for(int i =0; i<votingOrder.length;i++)
                {
                    temp[i] = destinations[votingOrder[i]].getText();
                }

                _node.setEvaluationOrder(temp);
            }
        }
        catch (ModelException e)
        {
            Log.println(0, "VotingRulesPanel.applyChanges: " + e);
            WindowUtil.errDlg(18100,e);
        }

    }

    /**
     * Runs for each selection change of a rule-type combo box, including during buildUI, and
     * enables or disables that row's threshold field to match the type. Events from combo boxes
     * outside this panel are ignored.
     */
    public void itemStateChanged(ItemEvent e)
    {
        Log.println(2,"VotingRulesPanel.itemStateChanged");
        boolean changed = false;
        if(e.getItemSelectable() instanceof JComboBox)
        {
            JComboBox src = (JComboBox)e.getSource();
            int i;
            for(i = 0;i<noOfRules;i++)
            {
                if(src.equals(ruleTypeComboBoxes[i]))
                {
                    changed = true;
                    break;
                }
            }
            if(!changed) return;

            String selected = (String)src.getSelectedItem();
            if(selected.equals(msgCat.getMsg("label.votingRules.majority.text")))
            {
                thresholdField[i].setEditable(false);
                thresholdField[i].setEnabled(false);
            }
            else if(selected.equals("%"))
            {
                // When switching to '%', a threshold above 100 left over from a 'Number of' rule
                // is rejected. For example, 150 becomes "0", which IntegerDocument accepts because
                // the row is now a '%' row.
                String thresholdStr = thresholdField[i].getText();
                
                if(thresholdStr.length() > 0 && Integer.parseInt(thresholdStr) > 100)
                {
                    Log.println(0, "VotingRulesPanel: Invalid threshold for '%' " +
                        "rule type (" + thresholdStr + ").");
                    ModelException ex = new ModelException(19211);
                    ex.setParam(0, thresholdStr);
                    WindowUtil.errDlg(ex);
                    thresholdField[i].setText("0");
                    thresholdField[i].requestFocus();
                    return;
                }
                // In read-only mode the field stays disabled even for types that take a threshold.
                if(_editMode)
                {
                    thresholdField[i].setEditable(true);
                    thresholdField[i].setEnabled(true);

                }
            }
            else if(selected.equals(msgCat.getMsg("label.votingRules.numberOf.text")))
            {
                if(_editMode)
                {
                    thresholdField[i].setEditable(true);
                    thresholdField[i].setEnabled(true);
                }

            }

        }

    }
    /**
     * Localized tab title from the same message catalog as the labels.
     */
    public String getTabTitle()
    {
        return msgCat.getMsg("tab.votingRules.text");
    }
}
