/*
 * Builds a dialog that lists the Java action types defined in the action-definition DOM held by
 * the session, and opens the matching editor for the entry the user picks. createTreeModel parses
 * that DOM and, for some custom node kinds, may put preferred actions first with an "other
 * actions" group. It then walks the elements recursively through addToTree, registering a
 * JavaAction template per entry in javaActions under its localized label, and appends Generic and
 * No-Operation entries when their conditions hold. If the tree has exactly one top-level child,
 * the list is skipped and displayActionDlg runs at once or, when forced, from setVisible.
 * Selecting a leaf sets localizedActionName; Create or a double-click calls displayActionDlg,
 * which disposes the list and opens either the generic properties dialog or an editor class driven
 * by reflection that fills the caller's action.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.actioneditor.JAXmlParser;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.CustomNodeUtilities;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A list of Java Actions loaded from WFXml file.  Double-click to edit the
 * Java action.
 */

public class ActionListDlg extends JDialog implements ActionListener, TreeSelectionListener, TreeExpansionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Message keys are the unlocalized names, so every tree label and every javaActions key is the
     * localized text returned here.
     */
    private final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    /**
     * Maps the localized label shown in the tree to the JavaAction template built from its Action
     * element; displayActionDlg looks entries up by the selected label, so two actions whose
     * labels localize alike keep only the last one put.
     */
    private final Hashtable javaActions = new Hashtable();
    private Plan _plan;
    private Node _node;
    private DocRepository _docRep;
    private WFSession _wfSession;
    /**
     * The caller's action: its factory class name drives the timer/role/prologue/epilogue
     * filtering, and invokeActionEditor overwrites its fields with the chosen template before
     * handing it to an editor.
     */
    private JavaAction action;
    private JTree tree;
    /**
     * Label of the current choice: preset from a custom node's action name, replaced by
     * valueChanged, and null when no leaf is chosen, in which case displayActionDlg does nothing.
     */
    private String localizedActionName = null;
    /**
     * Unlocalized action name of a custom node, left null for other nodes; addToTree passes it
     * down to handleActionElement.
     */
    private String actionName = null;
    /**
     * Root of the action-definition DOM; set by createTreeModel and cleared by init on the
     * single-entry path, so isTreeCreated reports whether a list dialog was built.
     */
    private Element xmlRoot;
    private Frame _frame;
    /**
     * Static, so shared by every instance: holds the parent row of the last selected leaf, and
     * init expands that row in the next dialog; -1 means no expansion.
     */
    private static int row = -1;
    /**
     * When true and only one entry exists, opening the editor is deferred from construction to the
     * first setVisible call.
     */
    private boolean forceCreateActionListDlg = false;
    /**
     * Set by init on the deferred single-entry path; setVisible then opens the editor instead of
     * showing this dialog.
     */
    private boolean displayActionDlgAutomatically = false;
    /**
     * Every Action name in the DOM, in document order; it must be filled before prepareTreeRoot,
     * because getPreferredJavaActions reads it through isDefinedInJavaActionDef.
     */
    private List<String> definedJavaActionNames = null;

    /**
     * Only a message key: this entry gets no javaActions template and displayActionDlg recognises
     * it by its localized label alone.
     */
    private static final String GENERIC_JA = "Generic JavaAction";
    private static final String NOOP_JA = "No-Operation JavaAction";
    /**
     * Editor class swapped into the No-op template when the No-Operation entry is chosen.
     */
    private static final String NOOP_JA_EDITOR_CLASS =
        "com.belnonex.iflow.gui.actioneditor.NoopActionEditor";

    /**
     * Factory class names compared with action.getFactoryClassName() in
     * isTimerOrRoleOrPrologueOrEpilogue.
     */
    private static final String FACTORY_NAME_TIMER = "TIMER";
    private static final String FACTORY_NAME_ROLE = "ROLE";
    private static final String FACTORY_NAME_PROLOGUE = "PROLOGUE";
    private static final String FACTORY_NAME_EPILOGUE = "EPILOGUE";

    /**
     * Action commands that actionPerformed compares; the same strings are used as the button
     * component names.
     */
    private static final String CREATE_ACTION_CMD = "Create...";
    private static final String CLOSE_ACTION_CMD = "Close";
    private static final String HELP_ACTION_CMD = "Help";

    /**
     * ActionListDlg constructor.
     *
     * @param parent Top-level window object
     * @param modal  Flag to set the window to be modal
     * @param node the node with the action list
     * @param nodeInstance the node instance
     * @param plan the plan that holds the node
     * @param docRep the document repository
     */

    public ActionListDlg(java.awt.Frame parent, boolean modal, Node node,
                         NodeInstance nodeInstance, Plan plan, DocRepository docRep,
                         JavaAction javaAction, WFSession wfSession) {
        // Passes false for the force flag, so a single-entry list opens its editor during
        // construction.
        this(parent, modal, node, nodeInstance, plan, docRep, javaAction, wfSession, false);
    }

    public ActionListDlg(java.awt.Frame parent, boolean modal, Node node,
                         NodeInstance nodeInstance, Plan plan, DocRepository docRep,
                         JavaAction javaAction, WFSession wfSession, boolean forceCreateActionListDlg) {
        // All fields are assigned before init, since createTreeModel reads _wfSession, _node and
        // action.
        super(parent, modal);
        Log.println(2, "ActionListDlg(frame,modal,node,nodeInstance,plan,docRep)");
        _plan = plan;
        _node = node;
        this.action=javaAction;
        _docRep = docRep;
        _wfSession = wfSession;
        _frame = parent;
        this.forceCreateActionListDlg = forceCreateActionListDlg;
        // A failure in init is logged and reported as error 10030; the dialog object is still
        // returned, possibly without content.
        try {
            init();
        } catch (Exception e) {
            Log.println(0, "ActionListDlg: " + e);
            WindowUtil.errDlg(msgCat.getMsg("dialog.addAction.title"), 10030);
        }

    }


    private void init() throws Exception {
        // A null model means createTreeModel already logged the failure; no UI is built.
        DefaultTreeModel model = createTreeModel();

        // the tree model could not be created
        if (model == null) return;

        // if there is only one action in the list, there is no need
        // for the list dialog.  Show action editor and exit.
        if (model.getChildCount(model.getRoot()) == 1) {
            // The count is of top-level children only, so a single ActionGroup folder holding five
            // actions also takes this path.
            if(forceCreateActionListDlg){

                this.displayActionDlgAutomatically = true;

            } else{

                displayActionDlg();
            }

            // Clearing the root makes isTreeCreated return false, telling the caller no list
            // dialog was built.
            xmlRoot = null;
            return;
        }

        // Set before the JTree is created so the new components pick up the chosen look and feel.
        setLookAndFeel();
        // Create a new JTree based on the treemodel just created above.
        tree = new JTree(model);

        // Hide the root tree node
        tree.setRootVisible(false);
        // The root is hidden, so root handles keep the top-level groups expandable.
        tree.setShowsRootHandles(true);

        TreeSelectionModel selectionModel = tree.getSelectionModel();
        // Single selection, because valueChanged reads only the last selected path component.
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Leaves (actions) get the action icon; group folders use one folder icon whether open or
        // closed.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

        Resources res = new Resources(this);
        ImageIcon icon = new ImageIcon(res.loadImage("java_actions_12.png"));
        renderer.setLeafIcon(icon);
        icon = new ImageIcon(res.loadImage("folder.png"));
        renderer.setOpenIcon(icon);
        renderer.setClosedIcon(icon);
        tree.setCellRenderer(renderer);

        tree.addTreeSelectionListener(this);
        tree.addTreeExpansionListener(this);
        // Double-click on a tree row opens the editor for the current selection.
        tree.addMouseListener(new MyMouseListener());
        buildUI();

        // row comes from a previous dialog; JTree.expandRow ignores a row outside the current row
        // count.
        if (row == -1) return;
        // expand the tree
        tree.expandRow(row);
    }

    /**
     * Assembles the label, the scrolling tree and the button row; it needs tree to exist, so init
     * calls it only after creating the JTree.
     */
    private void buildUI() {
        Log.println(2, "buildUI()");
        JPanel listPnl;
        JScrollPane actionsScrlPane = new JScrollPane();

        getContentPane().setLayout(new BorderLayout());

        actionsScrlPane.setBounds(20, 20, 310, 200);
        actionsScrlPane.getViewport().add(tree, null);

        JPanel labelPnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
        String lblStr = "Select the type of action you would like to create.";
        JLabel lbl = new JLabel(msgCat.getMsg(lblStr));
        lbl.setBounds(24, 24, 132, 24);
        labelPnl.add(lbl);

        JPanel btnPnl = new JPanel();
        JButton createBtn = new JButton(msgCat.getMsg("button.create.text"));
        createBtn.setBounds(72, 264, 84, 28);
        btnPnl.add(createBtn);

        createBtn.setActionCommand(CREATE_ACTION_CMD);
        createBtn.setName(CREATE_ACTION_CMD);
        createBtn.addActionListener(this);

        JButton closeBtn = new JButton(msgCat.getMsg("button.cancel.text"));
        closeBtn.setBounds(198, 264, 84, 28);
        btnPnl.add(closeBtn);

        closeBtn.setActionCommand(CLOSE_ACTION_CMD);
        closeBtn.setName(CLOSE_ACTION_CMD);
        closeBtn.addActionListener(this);

        JButton helpBtn = new JButton(msgCat.getMsg("button.help.text"));
        helpBtn.setBounds(324, 264, 84, 28);
        // The help button is still added and wired when hidden by the HIDE_HELP_BUTTON property.
        helpBtn.setVisible(!(OperationModeProp.getBooleanProperty("HIDE_HELP_BUTTON")));
        btnPnl.add(helpBtn);
        helpBtn.setActionCommand(HELP_ACTION_CMD);
        helpBtn.setName(HELP_ACTION_CMD);
        helpBtn.addActionListener(this);

        listPnl = new JPanel(new BorderLayout());
        listPnl.add(labelPnl, BorderLayout.NORTH);
        listPnl.add(actionsScrlPane, BorderLayout.CENTER);
        listPnl.add(btnPnl, BorderLayout.SOUTH);
        getContentPane().setSize(100,100);
        getContentPane().add(listPnl, BorderLayout.CENTER);

        setTitle(msgCat.getMsg("dialog.actionTypeList.title"));
        WindowUtil.sizeDialog(this, 400, 360, true);
        setResizable(true);
    }


    /**
     * Loads the DOM, then fills the tree in order: preferred leaves (if any), the recursive walk
     * of the DOM, then the Generic and No-Operation entries; returns null after logging on any
     * failure.
     */
    private DefaultTreeModel createTreeModel() {
        String elementValue = "";
        try {
            this.xmlRoot = JAXmlParser.getJavaActionDOM(_wfSession);

            // get the actionName from customNode
            if (_node != null && _node.isCustomNodeType()) {
                try {
                    this.actionName = CustomNodeUtilities.getActionName(_node.getCustomNodeType());
                    this.localizedActionName = msgCat.getMsg(this.actionName);
                } catch (Exception e) {
                    Log.println(0,"ActionListDlg.createTreeModel: "+e);
                    e.printStackTrace();
                    return null;
                }
            }

            definedJavaActionNames = getDefinedJavaActionNames(xmlRoot);

            DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode();
            DefaultTreeModel model = new DefaultTreeModel(rootTreeNode);
            // treeRoot receives the DOM entries: either the hidden root itself or the "other
            // actions" group that prepareTreeRoot created.
            DefaultMutableTreeNode treeRoot = prepareTreeRoot(rootTreeNode);

            addToTree(xmlRoot, treeRoot, actionName);

            // The Generic entry needs both the HIDE_GENERIC_JA property unset and the privileged
            // check to pass; for timer, role, prologue and epilogue actions it is also left out on
            // custom email, DB and web service nodes.
            if(!OperationModeProp.getBooleanProperty("HIDE_GENERIC_JA") && TWFAGP.isPrivilegedApplet()) {
                if(isTimerOrRoleOrPrologueOrEpilogue()) {
                    if((_node==null)||(!(_node.isCustomNodeType()))||(!isCustomNodeEmailOrDBOrWebService(_node))) {
                        treeRoot.add(new DefaultMutableTreeNode(msgCat.getMsg(GENERIC_JA)));
                    }
                }
                else {
                    treeRoot.add(new DefaultMutableTreeNode(msgCat.getMsg(GENERIC_JA)));
                }
            }

            // Same exclusion for No-Operation, without the property check; for example a TIMER
            // action on a custom email node gets neither Generic nor No-Operation.
            if(isTimerOrRoleOrPrologueOrEpilogue()) {
                if((_node==null)||(!(_node.isCustomNodeType()))||(!isCustomNodeEmailOrDBOrWebService(_node))) {
                    treeRoot.add(new DefaultMutableTreeNode(msgCat.getMsg(NOOP_JA)));
                }
            }
            else {
                treeRoot.add(new DefaultMutableTreeNode(msgCat.getMsg(NOOP_JA)));
            }
            return model;

        } catch (Exception e) {
            Log.println(0,"ActionListDlg.createTreeModel: "+e);
            WindowUtil.errDlg(msgCat.getMsg("dialog.addAction.title"), 10030);
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Send tasks prefer SendEmail, then Web Service Call; business-rule tasks prefer Decision
     * Tables; script tasks prefer Evaluate Script; each only if the DOM defines it, otherwise the
     * list is empty.
     */
    private List<String> getPreferredJavaActions() {
        List<String> preferredJavaActions = new ArrayList<String>();
        if (isSendTask()) {
            if (isDefinedInJavaActionDef("SendEmail")) {
                preferredJavaActions.add("SendEmail");
            }
            if (isDefinedInJavaActionDef("Web Service Call")) {
                preferredJavaActions.add("Web Service Call");
            }
        } else if (isBusinessRuleTask() && isDefinedInJavaActionDef("Decision Tables")) {
            preferredJavaActions.add("Decision Tables");
        } else if (isScriptTask() && isDefinedInJavaActionDef("Evaluate Script")) {
            preferredJavaActions.add("Evaluate Script");
        }
        return preferredJavaActions;
    }

    /**
     * Only for timer, role, prologue and epilogue actions: e.g. a send task with both preferred
     * actions defined gets root children SendEmail, Web Service Call and the "other actions"
     * group, which is returned so the walk nests everything else inside it.
     */
    private DefaultMutableTreeNode prepareTreeRoot(DefaultMutableTreeNode rootTreeNode) {
        if (!isTimerOrRoleOrPrologueOrEpilogue()) return rootTreeNode;
        List<String> preferredJavaActions = getPreferredJavaActions();
        if (preferredJavaActions.isEmpty()) return rootTreeNode;
        for (String preferredJavaAction : preferredJavaActions) {
            rootTreeNode.add(new DefaultMutableTreeNode(msgCat.getMsg(preferredJavaAction)));
        }
        DefaultMutableTreeNode otherActionGroup = new DefaultMutableTreeNode(msgCat.getMsg("action.type.list.other.actions"));
        rootTreeNode.add(otherActionGroup);
        return otherActionGroup;
    }

    private boolean isSendTask() {
        return getCustomNodeType().equals("com.belnonex.iflow.gui.planview.UISendTask");
    }

    private boolean isBusinessRuleTask() {
        return getCustomNodeType().equals("com.belnonex.iflow.gui.planview.UIBusinessRuleTask");
    }

    private boolean isScriptTask() {
        return getCustomNodeType().equals("com.belnonex.iflow.gui.planview.UIScriptTask");
    }

    /**
     * Returns "" for no node, a non-custom node or a model error, so the equals checks in the task
     * predicates are false in those cases.
     */
    private String getCustomNodeType() {
        try {
            return ((_node != null) && _node.isCustomNodeType())? _node.getCustomNodeType() : "";
        } catch (ModelInternalException e) {
            Log.println(0,"ActionListDlg.getCustomNodeType: "+e);
            e.printStackTrace();
            return "";
        }
    }

    private boolean isTimerOrRoleOrPrologueOrEpilogue() {
        // Dereferences action, so the caller must pass a non-null JavaAction; a null factory name
        // counts as none of the four.
        String factoryName = action.getFactoryClassName();
        if (factoryName == null) return false;
        return (FACTORY_NAME_ROLE.equals(factoryName) || FACTORY_NAME_TIMER.equals(factoryName)|| FACTORY_NAME_PROLOGUE.equals(factoryName)|| FACTORY_NAME_EPILOGUE.equals(factoryName) ) ;
    }

    /**
     * Add each java action belonging to <code>name</code> as a child of
     * <code>parent<code> appending the java actions to the list of java actions
     * one is able to choose from.  The java actions entries are derived from
     * <code>e</code>.  This is method is recursive.
     * @param e element of the java action file
     * @param parent the tree node the java actions are added to
     * @param actionName the name of the java action
     */
    private void addToTree(Element e, DefaultMutableTreeNode parent,String actionName) {
        // An ActionGroup may open a new folder that its children attach to; an Action is handled
        // in place; any other tag passes its parent through unchanged, and the walk always
        // continues into child elements.
        DefaultMutableTreeNode node = parent;
        String name = e.getTagName();
        if (name.equalsIgnoreCase("ActionGroup")) {
            node = handleActionGroupElement(e, parent, node);
        }
        else if (name.equalsIgnoreCase("Action")) {
            handleActionElement(e, actionName, node);
        }
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            org.w3c.dom.Node m = nl.item(i);
            if (isElementNode(m)) {
                addToTree((Element)m, node,actionName);
            }
        }

    }

    private boolean isElementNode(org.w3c.dom.Node m) {
        return m != null && m.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE;
    }

    /**
     * Outside the timer/role/prologue/epilogue cases every group gets a folder; inside them, a
     * custom non-condition node gets one only when it is not email/DB/web service and the group
     * holds a non-preferred action, else the group's children attach to parent directly.
     */
    private DefaultMutableTreeNode handleActionGroupElement(Element e, DefaultMutableTreeNode parent, DefaultMutableTreeNode node) {
        DefaultMutableTreeNode newNode = node;
        String actionGroupName = e.getAttribute("name");
        if (isTimerOrRoleOrPrologueOrEpilogue()) {
            if ((_node != null) && _node.isCustomNodeType() && _node.getType() != Node.TYPE_CONDITION ){
                if(_node.isCustomNodeType() && !isCustomNodeEmailOrDBOrWebService(_node) && containsOtherActionsThanPreferredActions(e)){
                    newNode = new DefaultMutableTreeNode(msgCat.getMsg(actionGroupName));
                    parent.add(newNode);
                }
            }
            else {
                newNode = new DefaultMutableTreeNode(msgCat.getMsg(actionGroupName));
                parent.add(newNode);
            }
        }
        else {
            newNode = new DefaultMutableTreeNode(msgCat.getMsg(actionGroupName));
            parent.add(newNode);
        }
        return newNode;
    }

    /**
     * Leaves are added and templates registered together, except preferred actions, which are only
     * registered because prepareTreeRoot already placed their leaf at the root.
     */
    private void handleActionElement(Element e, String actionName, DefaultMutableTreeNode node) {
        String javaActionName = e.getAttribute("name");
        String childTagName = msgCat.getMsg(javaActionName);
        if (isTimerOrRoleOrPrologueOrEpilogue())
        {
            boolean bAddAction = false;

            // This branch covers only custom non-condition nodes whose own action name differs
            // from this one; a matching name, a plain node or a condition node falls to the else
            // and is always added.
            if ((_node != null) && _node.isCustomNodeType() && _node.getType() != Node.TYPE_CONDITION
                    && !actionName.equals(javaActionName))
            {
                // On a DB Service Call node only the four SQL actions are added; on any other
                // email, DB or web service node a differing action is neither shown nor
                // registered.
                if (actionName.equals("DB Service Call") && isDBJavaActionName(javaActionName))
                {
                    bAddAction = true;
                }
                else if(_node.isCustomNodeType() && !isCustomNodeEmailOrDBOrWebService(_node))

                {
                    if (getPreferredJavaActions().contains(javaActionName)) {
                        bAddAction = false;
                        createJavaAction(javaActionName, childTagName, e);
                    } else {
                        bAddAction = true;
                    }
                }
            }
            else {
                bAddAction = true;
            }

            // No-op is never a leaf; it is registered under the No-Operation label so the entry
            // appended in createTreeModel finds its template.
            if ("No-op".equals(javaActionName)) {
                bAddAction = false;
                createJavaAction(javaActionName, msgCat.getMsg(NOOP_JA), e);
            }
            if (bAddAction) {
                node.add(new DefaultMutableTreeNode(childTagName));
                createJavaAction(javaActionName, childTagName, e);
            }
        }
        else {
            // Outside the four factory types every Action except No-op becomes a leaf.
            boolean bAddAction = true;
            if ("No-op".equals(javaActionName)) {
                bAddAction = false;
                createJavaAction(javaActionName, msgCat.getMsg(NOOP_JA), e);
            }
            if (bAddAction) {
                node.add(new DefaultMutableTreeNode(childTagName));
                createJavaAction(javaActionName, childTagName, e);
            }
        }
    }

    private boolean isDBJavaActionName( String action )
    {
        return  ("Delete SQL Java Action".equals(action) ||
                "Insert SQL Java Action".equals(action) ||
                "Select SQL Java Action".equals(action) ||
                "Update SQL Java Action".equals(action));
    }

    /**
     * Matches the custom node type against three class names; a model error or null type counts as
     * none of them.
     */
    private boolean isCustomNodeEmailOrDBOrWebService(Node node) {
        try {
            String customNodeType = node.getCustomNodeType();
            if(customNodeType==null) return false;

            return(customNodeType.equals(UICustomDB.class.getName())||
                   customNodeType.equals(UICustomEmail.class.getName())||
                   customNodeType.equals(UICustomWebService.class.getName()));
        }
        catch(ModelInternalException mie) {
            return false;
        }

    }

    public boolean isTreeCreated() {
        return this.xmlRoot != null;
    }

    /**
     * Builds a template from the element's Description, ClassName, ClassPath, MethodName and
     * EditorClassName children; on failure error 20012 is shown and no entry is stored.
     */
    private void createJavaAction(String javaActionName, String guiFriendlyName, Element e) {
        try {
            JavaAction javaAction = WFObjectFactory.getJavaAction();
            javaAction.setActionName(javaActionName);
            javaAction.setActionDescription(getChildTagValue("Description",e));
            javaAction.setClassName(getChildTagValue("ClassName", e));
            javaAction.setClassPath(getChildTagValue("ClassPath",e));
            javaAction.setMethodName(getChildTagValue("MethodName", e));
            javaAction.setEditorClassName(getChildTagValue("EditorClassName",e));
            javaActions.put(guiFriendlyName, javaAction);
        } catch (Exception ex) {
            Log.printStack(0, ex);
            Log.println(0, "ActionListDlg.createJavaAction: "+ex.getMessage());
            WindowUtil.errDlg(msgCat.getMsg("dialog.addAction.title"), 20012);
        }
    }

    /**
     * Opens the editor of an action; a named editor class is loaded and
     * driven by reflection.
     */
    private void invokeActionEditor(JavaAction javaAction) {
        // Runs outside the try, so the template must be non-null.
        String editorClassName= javaAction.getEditorClassName();
        Class editorClass;
        Object editor = null;
        Object target = null;

        try {
			// The caller's action receives the template's fields, so the editor edits the caller's
			// object and not the stored template.
			action.setEditorClassName(editorClassName);
			action.setClassName(javaAction.getClassName());
			action.setMethodName(javaAction.getMethodName());
			action.setActionDescription(javaAction.getActionDescription());
			action.setActionName("");	// set to empty, this is a design-time copy
			action.setClassPath(javaAction.getClassPath());

            // An empty EditorClassName, as getChildTagValue returns for a missing tag, routes to
            // the generic action properties dialog.
            if (editorClassName != null && editorClassName.equals("")) { // a generic action is selected
                JavaAction javaActionCopy = null;
                ActionUDAMapping actionMapping = new ActionUDAMapping();
                JDialog genericAction = new ActionPropertyDtlsDlg(_frame, _plan, actionMapping,action,_docRep,true,_wfSession);
                if (genericAction != null) {
                	((ActionPropertyDtlsDlg)genericAction).setNode(_node);
                    WindowUtil.center(genericAction);
                    ComponentManager compManager = new ComponentManager();
                    compManager.displayModal(genericAction);
                    genericAction.dispose();
                }
            }
            else { // user selects an action.
            	// The editor needs a public no-arg constructor and public methods with exactly
            	// these parameter types; a missing method or class, or a null name, lands in the
            	// generic catch as error 18116.
            	Log.println(2, " Loading class " + editorClassName);
                // First we get a "Class" object for this classname
                editorClass = Class.forName(editorClassName);

                // Now we create an instance of this class
                Class params[] = null;  // set Constructor arguments to null
                Object argsList[] = null; // set Constructor argument values to null
                editor = editorClass.newInstance();

                // Invoke setEditMode(true)
                argsList = new Object[] { Boolean.TRUE };
                params = new Class[] { boolean.class };
                // Calls run in this order: edit mode, action, repository, node, plan, session,
                // then show; the returned values are not used.
                target = editorClass.getMethod("setEditMode", params).invoke(editor, argsList);

                // JavaAction frp, DesignTime: to set the JavaAction object
                // in question, with IOMappingSet populated
                argsList = new Object[] {action};
                params = new Class[] { JavaAction.class };
                target = editorClass.getMethod("setJavaAction", params).invoke(editor, argsList);

                // setDocRepository(docRep)
                argsList = new Object[] { _docRep };
                params = new Class[] { DocRepository.class };
                target = editorClass.getMethod("setDocRepository", params).invoke(editor, argsList);

                // setNode
                argsList = new Object[] { _node };
                params = new Class[] { Node.class };
                target = editorClass.getMethod("setNode", params).invoke(editor, argsList);

                // setPlan
                argsList = new Object[] { _plan };
                params = new Class[] { Plan.class };
                target = editorClass.getMethod("setPlan", params).invoke(editor, argsList);

                // setSession
                argsList = new Object[] { _wfSession };
                params = new Class[] { WFSession.class };
                target = editorClass.getMethod("setSession", params).invoke(editor, argsList);

                // Invoke editor.show()
                params = null;
                argsList = null;
                target = editorClass.getMethod("show", params).invoke(editor, argsList);
            }


        } catch (InvocationTargetException ite) {
            // An exception thrown inside an editor method arrives wrapped and is reported as error
            // 21801 with its cause.
            Log.println(0,"ActionListDlg.invokeActionEditor: "+ite.getTargetException().getMessage());
            Log.printStack(0, ite);
            WindowUtil.errDlg(new ModelException(21801, ite.getTargetException()));
        } catch (Exception e) {
            Log.printStack(0, e);
            Log.println(0, "ActionListDlg.invokeActionEditor: Found unknown class " + editorClassName);
			ModelException me=new ModelException(18116);
			me.setParam(0, editorClassName);
            WindowUtil.errDlg(me);
        }
    }

    /**
     * Retrieve the element value of this tag attribute.
     * @param tagName this action parameter name
     * @param e descendents from this action
     */
    private String getChildTagValue(String tagName, Element e) {
       // getElementsByTagName searches all descendants, and the last text node of the last match
       // wins, trimmed; e.g. a ClassName element containing " a.B " yields "a.B", and no match
       // yields "".
       String retVal="";

       NodeList list = e.getElementsByTagName(tagName);
       for (int i = 0; i < list.getLength(); i++) {
          org.w3c.dom.Node child = list.item(i);
          NodeList itemChild = child.getChildNodes();
          for (int j = 0; j < itemChild.getLength(); j++) {
             org.w3c.dom.Node value = itemChild.item(j);
             if (org.w3c.dom.Node.TEXT_NODE == value.getNodeType() && value.getNodeValue()!=null) {
                retVal = value.getNodeValue().trim();
             }
          }
       }
       return retVal;
     }

    /**
     * Listener for the Create, Close and Help buttons.
     */

    public void actionPerformed(ActionEvent arg0) {
        String command = arg0.getActionCommand();

        // Close only disposes; the caller's action is left as it was.
        if (command.equals(CLOSE_ACTION_CMD)) {
            dispose();
        } else if (command.equals(HELP_ACTION_CMD)) {
    		// The cast assumes the applet registered as "GPUI" is a GVApplet.
    		GVApplet applet=(GVApplet) AppletList.getApplet("GPUI");
    		applet.showHelpSection("AttachActionSets.html#ListActions");
    	} else if (command.equals(CREATE_ACTION_CMD)) {
           displayActionDlg();
        }
    }

    /**
     * A leaf sets the choice and records its parent's row for the next dialog; a folder clears the
     * choice so Create does nothing.
     */
    public void valueChanged(TreeSelectionEvent arg0) {
        DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode)(tree.getLastSelectedPathComponent());
        if (selectedTreeNode == null) return;
        Object foo = selectedTreeNode.getUserObject();
        final DefaultMutableTreeNode treeNode = null;
        if (selectedTreeNode.isLeaf()) {
           localizedActionName = (String)foo;
           TreeNode[] pathTokens =  selectedTreeNode.getPath();
           TreePath path = new TreePath(pathTokens);
           // For a top-level leaf the parent is the hidden root, whose row is -1, so no row is
           // expanded next time.
           ActionListDlg.row = tree.getRowForPath(path.getParentPath());
        } else {
           localizedActionName = null;
        }
    }

    /**
     * Disposes the list first, then opens the generic properties dialog, the No-op editor or the
     * registered editor for the chosen label.
     */
    private void displayActionDlg() {
        if(localizedActionName!=null){
            dispose();
            if(localizedActionName.equals(msgCat.getMsg(GENERIC_JA))){
                JavaAction javaActionCopy = null;
                ActionUDAMapping actionMapping = new ActionUDAMapping();
                JDialog genericAction = new ActionPropertyDtlsDlg(_frame, _plan, actionMapping,action,_docRep,true,_wfSession);
                if (genericAction != null) {
                	((ActionPropertyDtlsDlg)genericAction).setNode(_node);
                    WindowUtil.center(genericAction);
                    ComponentManager compManager = new ComponentManager();
                    compManager.displayModal(genericAction);
                    genericAction.dispose();
                }
            }
            else if(localizedActionName.equals(msgCat.getMsg(NOOP_JA))){
                // The stored No-op template gets the No-op editor class, replacing any
                // EditorClassName read from the DOM.
                JavaAction javaAction = (JavaAction)javaActions.get(localizedActionName);
                javaAction.setEditorClassName(NOOP_JA_EDITOR_CLASS);
                invokeActionEditor(javaAction);
            }else{
                invokeActionEditor((JavaAction)javaActions.get(localizedActionName));
            }
        }
    }

    private class MyMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent arg0) {
            // The tree selects on mouse press, so by the double-click event valueChanged has
            // already set the choice.
            if (arg0.getClickCount() == 2) {
                displayActionDlg();
            }
        }
    }

    public void treeExpanded(TreeExpansionEvent arg0) {
        // Selecting the expanded folder fires valueChanged, which clears the choice because a
        // folder with children is not a leaf.
        tree.setSelectionPath(arg0.getPath());
    }

    public void treeCollapsed(TreeExpansionEvent arg0) {
    }

    private void setLookAndFeel() {
        // System look and feel on Windows, cross-platform elsewhere; a failure shows error 18001
        // and the dialog is still built.
        String laf = WindowUtil.isWindowsPlatform()
                        ? UIManager.getSystemLookAndFeelClassName()
                        : UIManager.getCrossPlatformLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
            Log.println(0, "ActionListDlg.init: " + e);
            WindowUtil.errDlg(18001, e);
        }
    }

    @Override
    public void setVisible(boolean arg0) {
        // On the deferred path any call, including setVisible(false), opens the editor and never
        // shows this dialog.
        if(this.displayActionDlgAutomatically){
            this.displayActionDlg();
        }
        else{
            super.setVisible(arg0);
        }
    }

    private List<String> getDefinedJavaActionNames(Element element) {
        List<String> names = new ArrayList<String>();
        seekAction(element, names);
        return names;
    }

    /**
     * Collects names in document order, keeping duplicates, and does not descend into an Action
     * element once found.
     */
    private void seekAction(Element element, List<String> names) {
        String name = element.getTagName();
        if (name.equalsIgnoreCase("Action")) {
            names.add(element.getAttribute("name"));
            return;
        }
        NodeList nl = element.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            org.w3c.dom.Node m = nl.item(i);
            if (isElementNode(m)) {
                seekAction((Element)m, names);
            }
        }
    }

    /**
     * True when the group holds any non-preferred action: on a send task a group with only
     * SendEmail and Web Service Call gives false, while one containing Decision Tables gives true.
     */
    private boolean containsOtherActionsThanPreferredActions(Element e) {
        List<String> allJavaActions = new ArrayList<String>();
        seekAction(e, allJavaActions);
        List<String> preferredJavaActions = getPreferredJavaActions();
        List<String> containedJavaActions = new ArrayList<String>();
        for (String actionName : allJavaActions) {
            if (preferredJavaActions.contains(actionName)) continue;
            containedJavaActions.add(actionName);
        }
        return !containedJavaActions.isEmpty();
    }

    private boolean isDefinedInJavaActionDef(String javaActionName) {
        // definedJavaActionNames is null until createTreeModel fills it, so this may only run
        // after that point.
        return definedJavaActionNames.contains(javaActionName);
    }
}
