/*
 * Shows and edits the timers of a plan, node, process instance or node instance in a Swing tab,
 * keeping every edit in TimerDefEx wrappers until it is applied. One of the four initialize
 * overloads must run first: it sets the container kind and owner objects, takes a snapshot of the
 * owner's timers, sets the edit mode from the owner, and fills the combo box with one wrapper per
 * timer. The on-screen values are saved into a wrapper when it loses selection in the combo box,
 * and into the selected wrapper when changes are applied. applyCachedChanges then drops the timers
 * queued for removal, writes data items and changed timers back to the owner, and takes a fresh
 * snapshot. The combo model runs validateChanges before any change of selection, so the current
 * timer's time value must be valid before another timer can be shown.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.CachingEditor;
import com.belnonex.iflow.gui.api.CachingEditorListener;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.SettingDataItemInfo;
import com.belnonex.iflow.gui.util.TextAreaEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeper;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The TimerPanel class provides a GUI to view and manipulate timers
 */
public class TimerPanel extends BasePropertyTabPane
    implements DocumentListener, ActionListener, ItemListener, CachingEditor, FocusListener, KeyListener, UDAManipulator
{
    /**
     * Selects the owner that initTimers, removeTimer, addTimer and removeTimerDataItems work on;
     * the initialize overloads set it in _container.
     */
    private static final int CONTAINER_TEMPLATE     = 1;
    private static final int CONTAINER_NODE         = 2;
    private static final int CONTAINER_PROCESS      = 3;
    private static final int CONTAINER_NODEINSTANCE = 4;

    private JLabel           _lblNewTimer;
    private JLabel           _lblTimers;
    private JTextField       _txtNewTimer;
    private JButton          _btnAddNew;
    private JButton          _btnRemove;
    private JComboBox        _cmbTimers;
    private JLabel           _lblDesc;
    /**
     * Wrapper component around m_txtDesc; the text is read and written through its inner
     * JTextArea, which also carries the key listener for the length check.
     */
    private TextAreaEx     _txtDesc;
    private JTextArea      m_txtDesc;
    private TimerTypePanel   _pnlType;
    private TimerActionPanel _pnlAction;
    private DataItemsPanel   _dataItemsPanel;
    /**
     * Holds one listener only; adding another replaces it.
     */
    private CachingEditorListener _listener;
    private JButton          _btnAdvanced;
    /**
     * Created on the first call to displayAdvancedDlg and reused on later calls.
     */
    private OKCancelApplyDlg _dlgAdvanced;

    private WFApp            _wfapp;
    private Plan             _plan;
    private Node             _node;
    private ProcessInstance  _process;
    /**
     * A snapshot taken at initialize and again after each apply.
     */
    private TimerDef[]       _timers;

    /**
     * Wrappers removed from the combo box since the last apply, at most one per name (see
     * contains_vTimersRemove); removeDeletedTimers consumes them and a successful apply clears the
     * list.
     */
    private Vector m_vTimersRemove = new Vector();

    private MessageCatalog msgCat =
        new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    /**
     * Copied from the owner's edit state by applyEditMode; while false, validateChanges returns
     * true and applyCachedChanges does nothing.
     */
    private boolean          _editMode = false;
    /**
     * Set by addNewTimer; once true, applyCachedChanges rewrites every listed timer, not only
     * those whose wrapper reports a modification.
     */
    private boolean m_bAddNewNoMod = false;
    private int _container;
    /**
     * Chosen in initialize from the applet parameter; it decides whether the action set controls
     * are toggled and whether the new selection is shown again after a removal.
     */
    private boolean      scriptTimerPanel = false;    

    /**
     * Builds three panels stacked top to bottom: the name, list and description row with its
     * buttons, the timer type panel, and the action panel; this object listens to every input.
     */
    public TimerPanel() {
        setToolTipText(msgCat.getMsg("Displays timer information"));
        // Root panel
        setHelpFileName("DefineTimers.html");

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // 1st panel: the timer selection list
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(10, 5));
        // left panel that contains label
        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayout(2, 1, 10, 0));
        JPanel panel2_0 = new JPanel();
        panel2_0.setLayout(new GridLayout(2, 1, 10, 0));
        _lblNewTimer = new JLabel(msgCat.getMsg("NEW_TIMER_KEY"), SwingConstants.RIGHT);
        panel2_0.add(_lblNewTimer);
        _lblTimers = new JLabel(msgCat.getMsg("TIMERS_KEY"), SwingConstants.RIGHT);
        panel2_0.add(_lblTimers);
        panel2.add(panel2_0);
        _lblDesc = new JLabel(msgCat.getMsg("DESCRIPTION_KEY"), SwingConstants.RIGHT);
        panel2.add(_lblDesc);
        panel.add(panel2, BorderLayout.WEST);
        // center panel
        JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayout(2, 1, 10, 0));
        JPanel panel3_0 = new JPanel();
        panel3_0.setLayout(new GridLayout(2, 1, 10, 0));
        _txtNewTimer = new JTextField();
        _txtNewTimer.getDocument().addDocumentListener(this);
        _txtNewTimer.addActionListener(this);
        _txtNewTimer.addKeyListener(this);
        _txtNewTimer.addFocusListener(this);
        panel3_0.add(_txtNewTimer);
        // Prevent to be able to change active timer without validating the timer action grid
        _cmbTimers = new JComboBox(new DefaultComboBoxModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public void setSelectedItem(Object object) {
                if (!validateChanges()) {
                    return;
                }
                super.setSelectedItem(object);
            }
        });
        _cmbTimers.addItemListener(this);
        panel3_0.add(_cmbTimers);
        panel3.add(panel3_0);
        _txtDesc = new TextAreaEx();
        m_txtDesc = _txtDesc.getJTextArea();
        m_txtDesc.addKeyListener(this);
        panel3.add(_txtDesc);
        panel.add(panel3, BorderLayout.CENTER);
        // east panel
        panel.add(getEastPanel(), BorderLayout.EAST);

        // BoxLayout on the Y axis respects maximum sizes, so this row stays 100 pixels high and
        // the action panel added last takes the remaining height.
        setHeight(panel, 100);
        add(panel);

        // 2nd panel: timer type
        _pnlType = new TimerTypePanel();
        setHeight(_pnlType, 80);
        add(_pnlType);

        // 3rd panel: action list
        _pnlAction = new TimerActionPanel();
        add(_pnlAction);
    }

    /**
     * Keeps each width the component reports and fixes only the height, so the box layout can
     * stretch the component sideways but not up or down.
     */
    private void setHeight(JComponent jcomp, int height) {
        jcomp.setPreferredSize(new Dimension(jcomp.getPreferredSize().width, height));
        jcomp.setMaximumSize(new Dimension(jcomp.getMaximumSize().width, height));
        jcomp.setMinimumSize(new Dimension(jcomp.getMinimumSize().width, height));
    }

    /**
     * Initialise this panel (called internally)
     */
    public void initialize() {
        // script style of the timer panel can be selected by applet parameter
        String tps;
     	// With no applet the plain style is used; with an applet the script style is the default
     	// when the parameter is absent, and otherwise it is used only when the value equals
     	// "Script" in any letter case.
     	if (_wfapp.getApplet() == null) {
         	scriptTimerPanel = false;     		
     	} else {
            tps = _wfapp.getApplet().getParameter("TimerPanelStyle");
            if ( tps != null ) {
                if ( tps.equalsIgnoreCase("Script")) {
                        scriptTimerPanel = true;
                }
                else {
                        scriptTimerPanel = false;
                }
            }
            else {
                scriptTimerPanel = true;
            }
            
     	}
        //-- Initialise timer list
        initTimers();
        applyEditMode();
        displayTimerList();
    }

    /**
     * Initialise this when plan timer
     * @param wfapp the WFApp object
     * @param plan the Plan object this is for
     */
    public void initialize(WFApp wfapp, Plan plan) {
        // Only the container, application and plan are set; _node and _process keep whatever
        // values they already had.
        _container = CONTAINER_TEMPLATE;
        _wfapp = wfapp;
        _plan  = plan;
        initialize();
    }

    /**
     * Initialise this when this is a process timer
     * @param wfapp the WFApp object
     * @param pinst the ProcessInstance object this is for
     */
    public void initialize(WFApp wfapp, ProcessInstance pinst) {
        // _node is cleared so displayTimerList builds wrappers of type 2 (process/plan) and not
        // type 1.
        _container = CONTAINER_PROCESS;
        _wfapp  = wfapp;
        _process = pinst;
        _node    = null;
        initialize();
    }

    /**
     * Initialise this when this is a node timer
     * @param wfapp the WFApp object
     * @param node the Node object this is for
     */
    public void initialize(WFApp wfapp, Node node) {
        // If the node's plan cannot be read, an error dialog is shown and the panel is left
        // without a timer list.
        _container = CONTAINER_NODE;
        _wfapp = wfapp;
        _node = node;
        try {
            _plan = node.getPlan();
        }
        catch (Exception ex) {
            Log.println(0, "TimerPanel.initialize: " + ex);
            WindowUtil.errDlg(18815,ex);
            return;
        }
        initialize();
    }

    /**
     * Initialise this when this is a node instance timer
     * @param wfapp the WFApp object
     * @param nodeinst the NodeInstance object this is for
     */
    public void initialize(WFApp wfapp, NodeInstance nodeinst) {
        // The node instance is held in _node, and its process instance in _process, so edit mode
        // and data items come from the process while the timers come from the node instance.
        _container = CONTAINER_NODEINSTANCE;
        _wfapp = wfapp;
        _node = nodeinst;
        try {
            _process = nodeinst.getProcessInstance();
        }
        catch (Exception ex) {
            Log.println(0, "TimerPanel.initialize: " + ex);
            WindowUtil.errDlg(18812, ex);
            return;
        }
        initialize();
    }

    /**
     * Replaces the snapshot with a fresh array read from the owner; on a ModelException, _timers
     * keeps its previous value.
     */
    private void initTimers() {
        try {
            switch(_container) {
            case CONTAINER_TEMPLATE:
                _timers = _plan.getTimers();
                break;
            case CONTAINER_NODE:
            case CONTAINER_NODEINSTANCE:
                _timers = _node.getTimers();
                break;
            case CONTAINER_PROCESS:
                _timers = _process.getTimers();
                break;
            }
        } catch (ModelException mex) {
            Log.println(0, "TimerPanel.initTimers: " + mex);
            WindowUtil.errDlg(10432, mex);
        }
    }

    private void removeDeletedTimers() throws ModelException {
        Log.println(2,"TimerPanel.removeTimers()");
        // For each queued wrapper, the owner's timer with that name is removed, then the data
        // items the wrapper refers to.
        for(int i = 0,size = m_vTimersRemove.size(); i < size; i++) {
            TimerDefEx tdex = (TimerDefEx) m_vTimersRemove.elementAt(i);
            removeTimer(tdex.getName());
            removeTimerDataItems(tdex.getDataItems());
        }
    }
    /**
     * Searches only the definitions of the last snapshot. Every timer with a matching name is
     * removed, and an unknown name does nothing.
     */
    private void removeTimer(String timer) throws ModelException {
        Log.println(2,"TimerPanel.removeTimer()");
        for(int i=0, len=_timers.length;i<len;i++) {
            // The match is by name against the snapshot, so a timer that was added in this session
            // but never applied is not found here.
            if (_timers[i].getName().equals(timer)) {
                switch(_container) {
                case CONTAINER_TEMPLATE:
                    _plan.removeTimer(_timers[i]);
                    break;
                case CONTAINER_NODE:
                case CONTAINER_NODEINSTANCE:
                    _node.removeTimer(_timers[i]);
                    break;
                case CONTAINER_PROCESS:
                    _process.removeTimer(_timers[i]);
                    break;
                }
            }
        }
    }
    /**
     * Template and node containers remove plan data item references, while node instance and
     * process containers remove process data items; names the owner does not hold are skipped.
     */
    private void removeTimerDataItems(Hashtable dataItemRefTable) throws ModelException {
        Log.println(2,"TimerPanel.removeDataItems()");
        for (Enumeration dataItems = dataItemRefTable.elements(); dataItems.hasMoreElements(); ) {
            String name = ((DataItemRef)dataItems.nextElement()).getName();
            Plan plan = null;
            ProcessInstance proc = null;
            switch(_container) {
            case CONTAINER_TEMPLATE:
                if (_plan.getDataItemRef(name) !=null) {
                    plan = _plan;
                    plan.removeDataItemRef(name);
                }
                break;
            case CONTAINER_NODE:
                plan = _node.getPlan();
                if (plan.getDataItemRef(name) !=null) {
                    plan.removeDataItemRef(name);
                }
                break;

            case CONTAINER_NODEINSTANCE:
                proc = ((NodeInstance) _node).getProcessInstance();
                if (proc.getDataItem(name) !=null) {
                    proc.removeDataItem(name);
                }
                break;
            case CONTAINER_PROCESS:
                if (_process.getDataItem(name) !=null) {
                    _process.removeDataItem(name);
                }
                break;
            }
        }
    }
    private void addTimer(TimerDef timer) throws ModelException {
        // Node and node instance timers both go through _node, since a node instance is held there
        // as a Node.
        switch(_container) {
        case CONTAINER_TEMPLATE:
            _plan.addTimer(timer);
            break;
        case CONTAINER_NODE:
        case CONTAINER_NODEINSTANCE:
            _node.addTimer(timer);
            break;
        case CONTAINER_PROCESS:
            _process.addTimer(timer);
            break;
        }
    }

    // apply edit mode
    private void applyEditMode() {
        // A process or node instance uses the process's structural edit mode, while a plan or node
        // uses the plan's edit mode.
        if (_process != null ) {
            _editMode = _process.isInStructuralEditMode();    // process instance
        } else {
            _editMode = _plan.isInEditMode();		// node/plan
        }
        _txtNewTimer.setEnabled(_editMode);
        Plan tmpPlan = _plan;
        // For process containers the action panel gets a plan reloaded by id through getPlan,
        // which may be null after an error dialog.
        if (_process != null) {
            tmpPlan = getPlan(_process);
        }
        _pnlAction.initialize(_wfapp, _editMode, tmpPlan, _node);
        setPropsEnabled(_editMode);
    }

    public void addCachingEditorListener(CachingEditorListener listener)
    {
        _listener = listener;
    }

    public void removeCachingEditorListener(CachingEditorListener listener)
    {
        // Clears the single stored listener whatever argument is passed.
        _listener = null;
    }

    @Override
    public boolean validateChanges()
    {
        // In view mode there is nothing to check. In edit mode only the values now shown in the
        // type panel are checked, not every listed timer; a failure shows an error dialog with the
        // localized type label.
        if ( !_editMode ) {
            return true;
        }
        
        if (!isValidTimeValue(_pnlType.getType(), _pnlType.getTime()))
        {
            WindowUtil.errDlg(19508,
                msgCat.getMsg("TYPE_KEY"));
            return false;
        }
        
        return true;
    }
    
    // For timer types 3 and 4 the time value must start with two letters followed by '('
    private boolean isValidTimeValue(int _type, String _time){
        // Types other than 3 and 4 always pass. Example: "Ab(x)" has length 5 and passes, since
        // 'A' and 'b' are letters and the third character is '('. "ab(1" fails because its length
        // of 4 is not above 4, and "a1(xx" fails on the '1'.
        if (_type == 4
                        || _type == 3) {
                    String time = _time.trim();
                    if (time == null || time.length() <= 4) {
                        return false;
                    } else {
                        char threeChars[] = time.toCharArray();
                        for (int j = 0; j < 3; j++) {
                            if (j == 2) {
                                if (threeChars[j] != '(') {
                                    return false;
                                }
                            } else {
                                if ((!Character.isLowerCase(threeChars[j]))
                                        && (!Character.isUpperCase(threeChars[j]))) {
                                    return false;
                                }
                            }
                        }
                    }
                }
        return true;
    }

    @Override
    public void applyChanges()
    {
        applyCachedChanges();
    }

    public void applyCachedChanges() {
        if ( !_editMode ) {
            return;
        }
        
        //Apply the timer props related to the selected timer
        Object tde = _cmbTimers.getSelectedItem();
        if (tde != null) {
            setTimerProps((TimerDefEx)tde);
        }
        try {
            // Queued removals run first, so a name that was removed and then added again gets its
            // old timer deleted before the new one is added.
            removeDeletedTimers();
            for(int i=0, cnt=_cmbTimers.getItemCount(); i<cnt; i++) {
                tde = _cmbTimers.getItemAt(i);
                // Every wrapper's data items are written to the owner here, even when the timer
                // itself is not rewritten below.
                TimerDef timer =
                    getValidatedTimerDef((TimerDefEx)tde);
                if (((TimerDefEx)tde).isModified() || m_bAddNewNoMod) {
                    // Replaces the timer by removing it by name and adding it again; the removal
                    // is skipped when the name was queued, since removeDeletedTimers already
                    // removed it.
                    if( !contains_vTimersRemove((TimerDefEx)tde))
                    {
                        removeTimer(timer.getName());
                    }
                    addTimer(timer);
                }

            }
            // The applied state becomes the new baseline for later applies in this session.
            initTimers();
            m_vTimersRemove.removeAllElements();
        } catch (ModelException mex) {
            Log.println(0, "TimerPanel.applyCachedChanges: " + mex);
            WindowUtil.errDlg(10433, mex);
        }
    }
    
     /** Set the reference DataItems */
    public void setSettingDataItemInfo(){
        
        // Copies every data item reference of every listed wrapper into the shared
        // SettingDataItemInfo from WindowUtil; nothing is copied when there is none or the panel
        // is read-only.
        SettingDataItemInfo sinfo =  WindowUtil.getSettingDataItemInfo();
        if(sinfo == null) return;

            if ( !_editMode ) {
                return;
            }

            for(int i=0, cnt=_cmbTimers.getItemCount(); i<cnt; i++) {
                TimerDefEx tde = (TimerDefEx)_cmbTimers.getItemAt(i);
                try {
                    Hashtable dataItems = tde.getDataItems();
                    for (Enumeration dataItemsEnum = dataItems.keys(); dataItemsEnum.hasMoreElements(); ) {
                        String name = (String)dataItemsEnum.nextElement();
                        DataItemRef dataItem = (DataItemRef)dataItems.get(name);
                        sinfo.addDataItemRef(name, dataItem.getIdentifier(), dataItem.getType(), dataItem.getValue());
                    }
                }
                catch (ModelException mex) {
                }
            }
    }
    
    public void focusGained(FocusEvent event) {
    }

    public void focusLost(FocusEvent event) {
        // Leaving the name field adds the typed timer just as Enter or the Add button would, but
        // without calling validateChanges first.
        if (event.getSource() == _txtNewTimer) {
            addNewTimer();
        }
    }
    
    public void keyPressed(KeyEvent event) {
    }
    
    /**
     * The length checks run after each key release, so text that was pasted in is caught and
     * trimmed too.
     */
    public void keyReleased(KeyEvent event) {
        if (event.getSource() == _txtNewTimer) {
            validateTimerName(event);
        }
        if(event.getSource() == m_txtDesc){
            validateTimerDescription(event);
        }    	
    }  
  
    public void keyTyped(KeyEvent event) {
    }    
    
    private void  validateTimerName(KeyEvent event) {
        // Example: pasting a 70-character name with the caret at 70 shows the error, cuts the text
        // to 64 characters and puts the caret at 64; a caret at 10 stays at 10.
        if (_txtNewTimer.getText().length() > 64) {
            String timerName = _txtNewTimer.getText(); 
            int pos = _txtNewTimer.getCaretPosition();
            WindowUtil.errDlg(ErrorMessage.getErrorString(18246),
                              18040,
                              "ibpm18043.param.28",  // name
                              timerName, Integer.toString(64));
            _txtNewTimer.setText(timerName.substring(0, 64));
            _txtNewTimer.requestFocus();
            // When the user pastes some text into textfield the caretPosition is set to
            //be same as before the paste operation. Here we are reducing the length of the text
            //so if the pos > 64 then we take the pos as 64.
            if(pos > 64){
                _txtNewTimer.setCaretPosition(64);
            } else {
                _txtNewTimer.setCaretPosition(pos);
            }            
            
        }                
    }
    
    private void  validateTimerDescription(KeyEvent event) {
        // The error dialog shows only the first 50 characters followed by "...", and the text is
        // cut to 256 characters with the caret clamped the same way as for the name.
        if (m_txtDesc.getText().length() > 256) {
            String timerDesc = m_txtDesc.getText();
            int pos = m_txtDesc.getCaretPosition();
            WindowUtil.errDlg(ErrorMessage.getErrorString(18246),
                18040,
                "ibpm18043.param.23", // description
                    timerDesc.substring(0, 50)+"...",Integer.toString(256));
            m_txtDesc.setText(timerDesc.substring(0, 256));
            m_txtDesc.requestFocus();
            // When the user pastes some text into textfield the caretPosition is set to
            //be same as before the paste operation. Here we are reducing the length of the text
            //so if the pos > 256 then we take the pos as 256.
          if(pos > 256){
              m_txtDesc.setCaretPosition(256);
          } else {
              m_txtDesc.setCaretPosition(pos);
          }    
        } 
    }
    
    public void actionPerformed(ActionEvent event) {
        Object src = event.getSource();

        // Enter in the name field also lands here, because the field has this object as its action
        // listener.
        if (src == _btnAddNew || src == _txtNewTimer) {
            if (!validateChanges()) {
                return;
            }
            addNewTimer();
        }
        else if (src == _btnRemove) {
            Object tde = _cmbTimers.getSelectedItem();
            // The selected wrapper is queued at most once per name, then taken out of the list;
            // the combo model picks the new selection, which runs the item events.
            if ( !contains_vTimersRemove((TimerDefEx)tde)) {
                m_vTimersRemove.addElement(tde);
            }
                _cmbTimers.removeItemAt(_cmbTimers.getSelectedIndex());
                if (scriptTimerPanel){
                    displayTimerProps((TimerDefEx)_cmbTimers.getSelectedItem());
                }
                // Once the list is empty, the controls that need a selected timer are turned off
                // and the description is cleared.
                if (_cmbTimers.getItemCount() < 1){
                    _btnRemove.setEnabled(false);
                    _btnAdvanced.setEnabled(false);
                    m_txtDesc.setText(null);
                    if (!scriptTimerPanel) {
                        _pnlAction.setActActionSetPanelControls(false);
                    }
                    _pnlAction.setEditAndCopyButtonOfActActionSetPanelControls(false);
                }
                repaint();
        }
        else if (src == _btnAdvanced) {
            displayAdvancedDlg();
        }
    }

    /**
     * Matches by name and not by object identity, so a new wrapper that reuses a removed timer's
     * name counts as queued.
     */
    private boolean contains_vTimersRemove(TimerDefEx tde) {

        for(int i=0;i< m_vTimersRemove.size();i++){
            if (((TimerDefEx)m_vTimersRemove.get(i)).getName().equals(tde.getName())) {
                        return true;
                    }
        }
        return false;
    }

    private void addNewTimer() {
        // The name is trimmed and blank input is ignored; a name over 64 characters is only logged
        // and then cut to 64 characters.
        String timer = _txtNewTimer.getText().trim();
        if (timer == null || timer.equals("")) {
            return;
        }
        if (timer.length() > 64) {
            ModelException mex = new ModelException(18040);
            mex.setParam(0, "ibpm18043.param.28"); // name
            mex.setParam(1, timer);
            mex.setParam(2, Integer.toString(64));
            Log.println(0, "TimerPanel.addNewTimer: " + mex);
            timer = timer.substring(0, 64);
        }
        // The field is cleared before the uniqueness check, so a duplicate name is lost from the
        // field as well as rejected.
        _txtNewTimer.setText(""); // clear the field
        repaint();
       
        if ( !isUniqueName(timer)) {
            Log.println(0, "TimerPanel.addNewTimer: " + timer);
            ModelException mex = new ModelException(18618);
            mex.setParam(0,"ibpm18618.param.1");
            WindowUtil.errDlg(mex);
            return;
        }
        
        try {
            DataItemRef[] dataItems = getDataItems();
            TimerDefEx tde;
            // Type 1 is used when _node is set (node or node instance), and type 2 for a plan or
            // process.
            if( _node != null) {
                tde = new TimerDefEx(1, dataItems, timer);
            } else {
                tde = new TimerDefEx(2, dataItems, timer);
            }
            m_bAddNewNoMod = true;
            _cmbTimers.addItem(tde);
            // Selecting the new wrapper goes through validateChanges in the model; if that fails,
            // the timer is listed but the old one stays selected.
            _cmbTimers.setSelectedItem(tde);
            if (!scriptTimerPanel) {
                _pnlAction.setActActionSetPanelControls(true);
            }
            _pnlAction.setEditAndCopyButtonOfActActionSetPanelControls(true);
        } catch (ModelException mex) {
            Log.println(0, "TimerPanel.addNewTimer: " + mex);
            WindowUtil.errDlg(18618, mex);
        }
    }

    /**
     * Checks only the names in the combo box, which include unapplied additions and exclude queued
     * removals; the comparison is case-sensitive.
     */
    private boolean isUniqueName(String newtname){
        int count = _cmbTimers.getItemCount();
         TimerDefEx tde = null;
         
        //Determine if newtname is unique.
        for(int i=0;i<count;i++){
            tde = (TimerDefEx)_cmbTimers.getItemAt(i);
            if ( tde.getName().equals(newtname) ) {
                return false; //newtname is not unique
            }
        }
          
        return true;       
    }
    
    private void displayTimerList() {
        Log.println(2,"TimerPanel.displayTimerList(): _timers = " +_timers);
        int timerType; // 1 = node, 2 = process/plan
        if (_node != null) {
            timerType = 1;
        } else {
            timerType = 2;
        }
        int cnt = _timers.length;
        // An empty snapshot leaves the remove, property, advanced and action set controls disabled
        // until a timer is added.
        if (cnt < 1) {
            _btnRemove.setEnabled(false);
            setPropsEnabled(false);
            _btnAdvanced.setEnabled(false);
            if (!scriptTimerPanel) {
                _pnlAction.setActActionSetPanelControls(false);
            }   
            _pnlAction.setEditAndCopyButtonOfActActionSetPanelControls(false);
        }
        try {
            // Every wrapper is built with the same data item list read once from the owner.
            DataItemRef[] dataItems = getDataItems();
            for (int i=0; i<cnt; i++) {
                TimerDefEx tde = new TimerDefEx(timerType, dataItems, _timers[i]);
                _cmbTimers.addItem(tde);
            }
        } catch (ModelException mex) {
            Log.println(0, "TimerPanel.displayTimerList: " + mex);
            WindowUtil.errDlg(10432, mex);
        }
        // With an empty list the selection is null, which clears the fields to their defaults: no
        // description, type 0 and an empty time.
        displayTimerProps((TimerDefEx)_cmbTimers.getSelectedItem());
    }

    private void displayTimerDesc(TimerDefEx tde) {
        String desc = null;
        if (tde != null) {
            try {
                // The description is read from the wrapped TimerDef and not from the wrapper.
                desc = tde.getTimerDef().getDescription();
            } catch (ModelException mex) {
                Log.println(0, "TimerPanel.displayTimerDesc: " + mex);
                WindowUtil.errDlg(10432, mex);
            }
        }
        // A null wrapper, or a read error, leaves desc null and so clears the text area.
        _txtDesc.getJTextArea().setText(desc);
    }
    private void setTimerDesc(TimerDefEx tde) {
        String desc = _txtDesc.getJTextArea().getText();
        try {
            tde.setDescription(desc);
        } catch (ModelException mex) {
            Log.println(0, "TimerPanel.setTimerDesc: " + mex);
            WindowUtil.errDlg(18626, mex);
        }
    }

    private void displayTimerType(TimerDefEx tde) {
        // A null wrapper shows type 0 with an empty time value.
        int type = 0;
        String timeValue = "";
        if (tde != null) {
            try {
                type = tde.getTimerDef().getType();
                timeValue = tde.getTimeValue();
            } catch (ModelException mex) {
                Log.println(0, "TimerPanel.displayTimerType: " + mex);
                WindowUtil.errDlg(10432, mex);
            }
        }
        _pnlType.setType(type, timeValue);
    }
    private void setTimerType(TimerDefEx tde) {
        int type = _pnlType.getType();
        try {
            tde.setType(type);
        } catch (ModelException mex) {
            Log.println(0, "TimerPanel.setTimerType: " + mex);
            WindowUtil.errDlg(18626, mex);
        }
    }

     void setTime(long time){
        // Package-level entry point that shows a numeric time in the type panel as its decimal
        // string, for example 3600 as "3600".
        _pnlType.setTime(String.valueOf(time));
    }
  
    private void displayTimerTime(TimerDefEx tde) {
        String time = "";
        if (tde != null) {
            try {
                time = tde.getTimeValue();
            } catch (Exception ex) {
                Log.println(0, "TimerPanel.displayTimerTime: " + ex);
                WindowUtil.errDlg(10432, ex);
            }
        }
        _pnlType.setTime(time);
    }
    private void setTimerTime(TimerDefEx tde) {
        Log.println(2,"TimerPanel.setTimerTime(): timer=" + tde);
        int type = _pnlType.getType();
        String time = _pnlType.getTime();
        try {
            // Only the time string is stored here; the type is stored separately by setTimerType.
            tde.setTimeValue(time);
        } catch (Exception ex) {
            Log.println(0, "TimerPanel.setTimerTime: " + ex);
            WindowUtil.errDlg(18626, ex);
        }
    }

    private void setTimerActions(TimerDefEx tde) {
        // Copies the action panel's checkbox state for action ids 1, 2, 5, 6, 3 and 4 into the
        // wrapper.
        tde.setActionInclusion(1,
                            _pnlAction.isActionSelected(1));
        tde.setActionInclusion(2,
                            _pnlAction.isActionSelected(2));
        tde.setActionInclusion(5,
                            _pnlAction.isActionSelected(5));
        tde.setActionInclusion(6,
                            _pnlAction.isActionSelected(6));
        tde.setActionInclusion(3,
                            _pnlAction.isActionSelected(3));
        tde.setActionInclusion(4,
                            _pnlAction.isActionSelected(4));
    }

    private void displayTimerProps(TimerDefEx tde)
    {
        Log.println(3,"TimerPanel.displayTimerProps()");

        //Update all props related to a timerdef
        displayTimerDesc(tde);
        displayTimerType(tde);
        displayTimerTime(tde);
        _pnlAction.displayTimerActions(tde);
    }
    private void setTimerProps(TimerDefEx tde) {
        //Update all props related to a timerdef
        setTimerDesc(tde);
        // Type and time are saved together, and only when the time value is valid, so an invalid
        // pair leaves the wrapper's earlier values; the description and actions are always saved.
        if (isValidTimeValue(_pnlType.getType(), _pnlType.getTime())){
            setTimerType(tde);
            setTimerTime(tde);
        }
        setTimerActions(tde);
    }

    private void setPropsEnabled(boolean enabled) {
        // The remove button's enabled state is also read by itemStateChanged to tell whether the
        // property controls are currently off.
        _btnRemove.setEnabled(enabled);
        _txtDesc.getJTextArea().setEnabled(enabled);
        _pnlType.setEnabled(enabled);
        _pnlAction.setEnabled(enabled);
    }

    public void itemStateChanged(ItemEvent event) {
        Log.println(2,"TimerPanel.itemStateChanged(): event="+event);
        // JComboBox sends DESELECTED for the old item before SELECTED for the new one, so the old
        // wrapper gets the screen values before they are replaced.
        if (event.getStateChange() == ItemEvent.SELECTED)
        {
            displayTimerProps((TimerDefEx)event.getItem());
            // Properties are enabled again only in edit mode; the advanced button is enabled in
            // either mode, so data items can still be viewed.
            if ( !_btnRemove.isEnabled() && _editMode )
            {
                setPropsEnabled(true);
            }
            _btnAdvanced.setEnabled(true);
        }
        else
        {
            //Update modified props related to a timerdef
            setTimerProps((TimerDefEx)event.getItem());
            // After the last timer is removed there is nothing to show, so the controls are
            // disabled and the action list is emptied.
            if(_cmbTimers.getItemCount()==0 || _cmbTimers.getSelectedItem()==null){
                setPropsEnabled(false);
                _btnAdvanced.setEnabled(false);
                _pnlAction.removeTimerActions();
            }
        }
    }

    // --- implementation of javax.swing.event.DocumentListener ---
    public void changedUpdate(DocumentEvent e) {
    }
    public void insertUpdate(DocumentEvent e) {
        // Add is enabled only when the field holds more than whitespace.
        if (e.getDocument().getLength() > 0 && ! _txtNewTimer.getText().trim().equals(""))
            _btnAddNew.setEnabled(true);
    }
    public void removeUpdate(DocumentEvent e) {
        // Add is disabled only when the field is fully empty.
        if (e.getDocument().getLength() == 0)
            _btnAddNew.setEnabled(false);
    }

    /**
     * Writes each of the wrapper's data item references into the owner, replacing any item with
     * the same name, and returns the wrapped TimerDef; after a ModelException an error dialog is
     * shown and null is returned.
     */
    private TimerDef getValidatedTimerDef(TimerDefEx tde)
    {
        Log.println(2,"TimerPanel.getValidatedTimerDef(): tde = "+tde);
        TimerDef rv = tde.getTimerDef();

        // populate the data items
        try {
            Hashtable dataItems = tde.getDataItems();
            for (Enumeration dataItemsEnum = dataItems.keys(); dataItemsEnum.hasMoreElements(); ) {
                String name = (String)dataItemsEnum.nextElement();
                DataItemRef dataItem = (DataItemRef)dataItems.get(name);
                addDataItem(name, dataItem.getType(), dataItem.getValue());
            }
            return rv;
        } catch (ModelException mex) {
            Log.println(0, "TimerPanel.getValidatedTimerDef: " + mex);
            WindowUtil.errDlg(10432, mex);
            return null;
        }
    }


    private void addDataItem(String name, String type, String value) {
        Log.println(2, "TimerPanel.addDataItem(): name=" + name +
                    ", type=" + type + ", value=" + value);
        // If the data item already exists the remove it first
        if (getDataItem(name) != null)
        {
            // The remove
            try
            {
                if ( _process != null )
                {
                    _process.removeDataItem(name);
                }
                else // plan
                {
                    _plan.removeDataItemRef(name);
                }
            }
            catch (Exception e)
            {
                Log.println(0, "TimerPanel.addDataItem: " + e);
                WindowUtil.errDlg( 18626,e);
            }
        }

        try
        {
            // Any container with a process, including a node instance, stores process data items;
            // plan and node containers store plan references.
            if ( _process != null )
            {
                _process.addDataItem(name, type, value);
            }
            else // plan
            {
                _plan.addDataItemRef(name, type, value);
            }
        }
        catch (Exception e)
        {
            Log.println(0, "TimerPanel.setDataItem: " + e);
            WindowUtil.errDlg( 18626,e);
        }
    }

    /**
     * Returns null when the owner has no item of that name, and also after a read error.
     */
    private DataItemRef getDataItem(String name)
    {
        DataItemRef dataRef = null;
        try
        {
            if ( _process != null )
            {
                dataRef = _process.getDataItem(name);
            }
            else // plan
            {
                dataRef = _plan.getDataItemRef(name);
            }
        }
        catch (Exception e)
        {
            Log.println(0, "TimerPanel.getDataIem: " + e);
            WindowUtil.errDlg( 10432,e);
        }
        return dataRef;
    }

    /**
     * Returns null after a read error; the result is handed to the TimerDefEx constructors and to
     * the data items panel.
     */
    private DataItemRef[] getDataItems()
    {
        DataItemRef[] dataItems = null;
        try
        {
            if ( _process != null )
            {
                dataItems = _process.getDataItems();
            }
            else // plan
            {
                dataItems = _plan.getDataItemRefs();
            }
        }
        catch (Exception e)
        {
            Log.println(0, "TimerPanel.getDataItems: " + e);
            WindowUtil.errDlg( 10432,e);
        }
        return dataItems;
    }


    private void displayAdvancedDlg() {
        // The dialog and its data items panel are built once, with the edit mode current at that
        // time; the studio frame is the parent when there is one, otherwise the frame holding this
        // panel.
        if (_dlgAdvanced == null) {
            Frame frame = WindowUtil.getStudioFrame();
            if (frame == null) {
                frame = WindowUtil.getFrame(this);
            }
            _dlgAdvanced = new OKCancelApplyDlg(frame, msgCat.getMsg("ADVANCED_PROP_KEY"));
            _dataItemsPanel = new DataItemsPanel(_editMode);
            _dlgAdvanced.addTab(msgCat.getMsg("DATA_ITEMS_TAB_KEY"),
                                null, _dataItemsPanel, msgCat.getMsg("VIEW_DATA_ITEM_KEY"));
        }
        WindowUtil.center(_dlgAdvanced);
        Object tde = _cmbTimers.getSelectedItem();
        TimerDefEx tdex = null;
        if (tde != null) {
            tdex = (TimerDefEx)tde;
        }
        // The panel is reloaded on each opening with the selected wrapper, or null, and the
        // owner's current data items.
        _dataItemsPanel.initialize(tdex, getDataItems());
        _dlgAdvanced.setVisible(true);
        // After dispose the same dialog object is kept and shown again on the next call.
        _dlgAdvanced.dispose();
    }


    private Plan getPlan(ProcessInstance pinst)
    {
        Plan plan = null;
        try
        {
            // Loads the plan again by the id of the process's plan through the session, so the
            // plan object can differ from the one the process returns.
            long id = pinst.getPlan().getId();
            Log.println(2,"TimerPanel.getPlan() planid = "+id);
            plan = WFObjectFactory.getPlan(id, _wfapp.getWFSession());
        }
        catch (ModelException mex)
        {
            Log.println(0, "TimerPanel.getPlan: " + mex);
            WindowUtil.errDlg(18815,mex);
            return null;
        }
        // A null result shows an error dialog and is still returned.
        if (plan == null)
        {
            Log.println(0, "TimerPanel.getPlan: not found");
            WindowUtil.errDlg(18815);
        }
        return plan;
    }

    private JPanel getEastPanel()
    {
        JPanel panelEast = new JPanel();
        panelEast.setLayout(new GridLayout(2, 1, 10, 0));
        JPanel panelAB = new JPanel();
        panelAB.setLayout(new GridLayout(2, 1, 10, 0));

        // All three buttons start disabled: the document listener enables Add, and selection
        // handling enables Remove and Advanced.
        _btnAddNew = new JButton(msgCat.getMsg("button.addNew.text"));
        _btnAddNew.setEnabled(false);
        _btnAddNew.addActionListener(this);
        panelAB.add(_btnAddNew);
        _btnRemove = new JButton(msgCat.getMsg("button.remove.text"));
        _btnRemove.addActionListener(this);
        _btnRemove.setEnabled(false);
        panelAB.add(_btnRemove);
        panelEast.add(panelAB);

        JPanel panelC = new JPanel();
        panelC.setLayout(new GridLayout(2, 1, 10, 0));
        panelC.add(new JLabel(" "));
        _btnAdvanced = new JButton(msgCat.getMsg("button.advanced.text"));
        _btnAdvanced.addActionListener(this);
        _btnAdvanced.setEnabled(false);
        panelC.add(_btnAdvanced);
        panelEast.add(panelC);

        return panelEast;
    }

    /**
     * Get tab title that is used when displaying the panel in a tab
     * @return tab title for this panel
     */
    @Override
    public String getTabTitle() {
    	return msgCat.getMsg("Timers");
    }
    
    // Build,test,debug - adds a timer with a given name and actionset name
    public void addTimerForTest(String timerName,String actionSet) throws Exception {
		// Goes through addNewTimer, so the same trimming, length and uniqueness rules apply.
		_txtNewTimer.setText(timerName);// Set the name
		this.addNewTimer(); // Add the timer - ie call the GUI routine

		// Add the action set - This just sets the name of the actionset
		com.belnonex.iflow.model.workflow.TimerAction action = WFObjectFactory.getTimerAction();
		action.setJavaActionSet(actionSet);// Set name of actionset
		((com.belnonex.iflow.gui.timerview.TimerDefEx)_cmbTimers.getItemAt(_cmbTimers.getItemCount()-1)).getTimerDef().addTimerAction(action);// Set the action for the just added timer - timer is the last one in the list
	}
    /** Build,test,debug - adds a timer with a given name, actionset name and time
     */
    public void addTimerForTest(String name, String actionSet_name, String condition) throws Exception{
		// Same steps as the two-argument form, and also stores the time string on the TimerDef,
		// without the isValidTimeValue check.
		_txtNewTimer.setText(name);// Set the name
		this.addNewTimer(); // Add the timer - ie call the GUI routine

		// Add the action set - This just sets the name of the actionset
		com.belnonex.iflow.model.workflow.TimerAction action = WFObjectFactory.getTimerAction();
		action.setJavaActionSet(actionSet_name);// Set name of actionset
		
		TimerDefEx tde = ((com.belnonex.iflow.gui.timerview.TimerDefEx)_cmbTimers.getItemAt(_cmbTimers.getItemCount()-1));
		tde.getTimerDef().addTimerAction(action);// Set the action for the just added timer - timer is the last one in the list
		//Set the time
		tde.getTimerDef().setTime(condition);
	}

    public void getReferringProperties(String uda, Set locations, String prefix)
    {
        // Process and node instance containers report no locations; template and node containers
        // search every listed timer against the plan they belong to.
        String newPrefix = prefix + " > " + msgCat.getMsg("Timers");
        Plan plan = null;
        switch(_container) {
        case CONTAINER_TEMPLATE:
            plan = _plan;
            break;
        case CONTAINER_PROCESS:
            return;
        case CONTAINER_NODE:
            plan = _node.getPlan();
            break;
        case CONTAINER_NODEINSTANCE:
            return;
        }
        for(int i = 0; i < _cmbTimers.getItemCount(); i++) {
            TimerDefEx tde = (TimerDefEx)_cmbTimers.getItemAt(i);
            // Null entries in the list are skipped.
            if (tde == null) {
                continue;
            }
            TimerDef timer = tde.getTimerDef();
            try {
                // Each location is labelled with the prefix, the localized "Timers" text and the
                // timer name in parentheses, for example "P > <text>(t1)". Errors for one timer
                // are reported and the loop goes on.
                UDAConsistencyKeeper.getUDALocationsInTimer(uda, locations,
                    plan, newPrefix + "(" + timer.getName() + ")", timer);
            } catch (ModelException mex) {
                Log.println(0, "TimerPanel.getReferringProperties: " + mex);
                WindowUtil.errDlg(10432, mex);
            }
        }
    }
}
