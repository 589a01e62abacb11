/*
 * Edits the data mappings between a parent plan's data items and the items of a linked plan, as a
 * property tab whose table rows hold a parent item, an input flag, a linked item and, unless
 * inputOnly is set, an output flag. The two design-time constructors (process or plan, plus a
 * node) resolve the linked plan by name through loadSubPlan. The work item constructor starts with
 * no linked plan and always turns editing on. Every constructor then builds the layout, fills the
 * type and item combo boxes and copies the stored mappings into the shared data array. Add, delete
 * and checkbox edits change only that array, which MyTableModel reads directly; applyChanges, in
 * edit mode, writes the plan choice back and replaces every stored mapping element with one per
 * flagged row.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.CachingEditor;
import com.belnonex.iflow.gui.api.CachingEditorListener;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

/**
 * Serves as its own listener for its buttons, the type combo box and the plan name field, so each
 * handler must first check which component fired. The CachingEditor methods only have an effect
 * when a work item was passed in.
 */
public class SubProcessPanel extends BasePropertyTabPane implements ActionListener, ItemListener, DocumentListener, CachingEditor
{

    private WFApp parentApplet;
    private java.awt.Frame        parentFrame;
    private GraphicalPane         graphViewPane;
    private boolean               runTimeSubproc;
    /**
     * When true, the panel edits a chained plan instead of a subplan: the table loses its output
     * column and every kept row is stored with the input-only code.
     */
    private boolean               inputOnly = false;
    private Plan                  plan;
    private Plan                  subplan;
    private ProcessInstance       process;
    private NodeInstance          subNodeInstance;
    private Node                  subNode;
    private WorkItem              workitem;
    /**
     * Id of the linked plan, or -1 while none has been resolved or chosen; loadSubPlan,
     * selectSubPlan and applyChanges all test or write it.
     */
    private long                  subplanId = -1;
    /**
     * Parent-side items, used to fill the type list and the parent combo box; the subDataItems
     * below stay null until a linked plan is loaded, and while they are null the linked-item combo
     * box is left untouched.
     */
    private DataItemRef           dataItems[];
    private DataItemRef           subDataItems[];
    private JButton               subplanButton;
    private JButton               addMappingButton;
    private JButton               deleteMappingButton;
    private JComboBox             mappingTypes;
    private JComboBox             parentPlanItems;
    private JComboBox             subPlanItems;
    private JTable                mappedItemsTable;
    private JTextField               subplan_field;

    /**
     * Gates applyChanges. It is set by buildUI when the process or plan is in edit mode, and set
     * unconditionally by the work item constructor.
     */
    private boolean m_bEditMode = false;

    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    private final String PARENT_ITEM_NAME = msgCat.getMsg("PARENT_PLAN_ITEM_NAME_KEY");
    private final String SUBPLAN_ITEM_NAME = msgCat.getMsg("SUBPLAN_ITEM_NAME_KEY");
    private final String USE_AS_INPUT = msgCat.getMsg("INPUT_KEY");
    private final String USE_AS_OUTPUT = msgCat.getMsg("OUTPUT_KEY");
    private String m_strSubPlanName = null;

    /**
     * Column headers, and also the column count used when rows are allocated; loadSubPlan swaps in
     * a three-entry array for inputOnly panels before any row exists, so row width and header
     * count agree.
     */
    String[] names = {PARENT_ITEM_NAME, USE_AS_INPUT, SUBPLAN_ITEM_NAME, USE_AS_OUTPUT};
    /**
     * Rows of {parent item name, input Boolean, linked item name, output Boolean}; the array is
     * replaced, not resized, on every add or delete, so anything holding the old reference sees
     * stale rows.
     */
    Object[][] data;

    /**
     * Created with the field initialisers, before any constructor body runs, so the tables built
     * in buildUI can attach to it; it reads names and data live.
     */
    MyTableModel dataModel = new MyTableModel();

    /**
     * Notified with cachedValueChanged from the document listener methods; a Vector keeps element
     * order, so listeners are called in the order they were added.
     */
    private transient Vector editorListeners = new Vector();

    /**
     * private constructor
     */
    private SubProcessPanel(java.awt.Frame frame, GraphicalPane graphViewPane)
    {
        // The applet, and through it the workflow session used for every plan lookup, comes from
        // the graphical pane for both design-time constructors.
        parentApplet = graphViewPane.getParentApplet();
        parentFrame  = frame;
        this.graphViewPane = graphViewPane;
    }

    /**
     * Design-time constructor for a node inside a running process. subNodeInstance fills both node
     * fields, so the mapping element methods called later go through the instance.
     */
    public SubProcessPanel(java.awt.Frame frame, ProcessInstance process, NodeInstance subNodeInstance, GraphicalPane graphViewPane, boolean inputOnly)
    {
        this(frame, graphViewPane);
        this.process    = process;
        dataItems = this.process.getDataItems();

        // Sorts the process data items in place, which puts the parent combo box entries in their
        // natural order; the plan constructor below does not sort its items.
        java.util.Arrays.sort(dataItems);

        this.subNodeInstance = subNodeInstance;
        this.subNode         = subNodeInstance;
        this.inputOnly       = inputOnly;
        loadSubPlan();
    }

    /**
     * Design-time constructor for a node in a plan definition; it differs from the process variant
     * only in where the parent data items come from.
     */
    public SubProcessPanel(java.awt.Frame frame, Plan plan, Node subNode, GraphicalPane graphViewPane, boolean inputOnly)
    {
        this(frame, graphViewPane);
        this.plan       = plan;
        dataItems = this.plan.getDataItemRefs();
        this.subNode = subNode;
        this.inputOnly = inputOnly;

        loadSubPlan();
    }

    /**
     * Finds the plan the node links to, then builds the UI and loads the type list and the stored
     * mappings. A ModelException raised anywhere in the lookup only shows an error dialog, and the
     * UI is still built afterwards, with no linked-plan items.
     */
    private void loadSubPlan()
    {
        Log.println(2, "SubProcessPanel.loadSubPlan()");
        try {
            // Chained mode reads both a stored name and a stored id, and drops the output column
            // header; subplan mode reads only the name.
            if (inputOnly) {
                m_strSubPlanName = subNode.getChainedPlanName();
                subplanId = subNode.getChainedPlanId();
                names = new String[]{PARENT_ITEM_NAME, USE_AS_INPUT, SUBPLAN_ITEM_NAME};
            }
            else
            {
                m_strSubPlanName = subNode.getSubPlanName();
            }
            // subplanId starts at -1 and only the inputOnly branch above sets it. Without an id the
            // lookup below fails and the plans are scanned by name.
            if (m_strSubPlanName.length() > 0)
            {
                // First look for original plan version (i.e. subplanId)
                // If this is not availabe search subWFObjectList for most
                // recent version.

                int subplanState = 0;
                // Baseline that a draft must exceed to win the scan below; if the first lookup
                // succeeds but gives state 0, that plan's own version becomes the baseline.
                String bestVersion = "0.0";

                try {
                    // Any exception here, including a runtime one, is caught and only logged,
                    // which leaves subplanState at 0 and sends control to the name scan.
                    subplan = WFObjectFactory.getPlan(subplanId, parentApplet.getWFSession());
                    subplanState = subplan.getState();
                    bestVersion = subplan.getVersion();
                }
                catch(Exception e) {
                    Log.println(1, "Original subplan version "+m_strSubPlanName+"("+subplanId+") no longer available.");
                }

                // The scan runs when the direct lookup failed or gave a plan whose state is 0.
                if (subplanState == 0)
                {
                    // Original subplan not found or not useable so get most recent version
                    WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(parentApplet.getWFSession());
                    wfObjectList.openBatchedList(9);
                    Object[] nextBatch;
                    // Plans are pulled from the list 100 at a time until getNextBatch returns null
                    // or a published match ends the scan.
                    int batchSize = 100;
                    scan:
                    while ( (nextBatch = wfObjectList.getNextBatch(batchSize)) != null) {
                        for(int j = 0; j < nextBatch.length; j++) {
                            Plan plan = (Plan)nextBatch[j];

                            // Compare plan name
                            if (plan.getName().equals(m_strSubPlanName)) {

                                long id = plan.getId();
                                int state = plan.getState();
                                String version = plan.getVersion();

                                // A same-named plan in state 1 is taken at once, and the scan
                                // stops. break leaves the loop over all batches.
                                if (state == Plan.STATE_PUBLISHED) {
                                    subplanId = id;
                                    break scan;
                                }

                                // Among drafts only the highest version is kept. Example: baseline
                                // "0.0", then drafts "1.2" and "1.10" give
                                // compareVersions("1.2","0.0") > 0 and then
                                // compareVersions("1.10","1.2") > 0, so the id of "1.10" wins.
                                if (state == Plan.STATE_DRAFT) {

                                    // Save id for newest version
                                    if (compareVersions(version, bestVersion) > 0) {
                                        bestVersion = version;
                                        subplanId = id;
                                    }
                                }
                            }
                        }
                    }
                    // Closed after the loop, whether the loop ran out of batches or broke out
                    // early.
                    wfObjectList.closeList();
                }

                // With no id from the stored value or the scan, subplan and subDataItems keep
                // whatever values they had, and the linked-item combo box is never filled.
                if (subplanId > -1) {
                    subplan = WFObjectFactory.getPlan(subplanId, parentApplet.getWFSession());
                    subDataItems = subplan.getDataItemRefs();
                    // A deleted plan found here is rejected through the same catch below, so the
                    // user sees an error naming the stored plan name.
                    if (m_strSubPlanName.equals("") || subplan.getState() == Plan.STATE_DELETED)
                        throw new ModelException(18107);
                }
            }
       } catch (ModelException modEx) {
            Log.println(0, "SubProcessPanel.loadSubPlan: " + modEx);
            ModelException modelEx = new ModelException(18122, modEx);
            modelEx.setParam(0, m_strSubPlanName);
            WindowUtil.errDlg(modelEx);
        }
        // These run whether or not the lookup succeeded; the type list is only built when the
        // parent side has items, but the stored mappings are always copied into the table.
        buildUI();
        if (dataItems.length > 0)
            setDataTypes();
        setDefaultData();
    }

    /**
     * Compares dotted version strings part by part. Missing parts count as "0", so "2" equals
     * "2.0". Parts that both parse as numbers compare numerically: "1.10" beats "1.9" because 10 >
     * 9. If either part fails to parse, the two parts are compared as strings, so "1.a" vs "1.b"
     * is negative. The sign is what matters, not the size of the result.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.valueOf(x.trim()).compareTo(Long.valueOf(y.trim()));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }

    /**
     * Run-time constructor for a work item. There is no graph pane, so applyChanges skips the
     * diagram update, and runTimeSubproc sends every mapping read and write to the work item
     * instead of a node.
     */
    public SubProcessPanel(java.awt.Frame frame, WorkItem workitem, WFApp parentApplet)
    {
        parentFrame      = frame;
        this.workitem    = workitem;
        this.parentApplet = parentApplet;

        runTimeSubproc = true;

        try {
            plan = WFObjectFactory.getPlan(this.workitem.getProcessInstance().getPlan().getId()
                                      , this.parentApplet.getWFSession() );
            // Items come from a fresh fetch of the work item's plan by id, not from the object the
            // process instance already holds.
            dataItems = plan.getDataItemRefs();

            if (subplanId > -1)
            {
                subplan = WFObjectFactory.getPlan(subplanId, this.parentApplet.getWFSession());
                subDataItems = subplan.getDataItemRefs();
                m_strSubPlanName = subplan.getName();
            }

       } catch (ModelException modEx) {
            Log.println(0, "SubProcessPanel.<constructor>: " + modEx);
            ModelException modelEx = new ModelException(18122, modEx);
            modelEx.setParam(0, subplanId);
            WindowUtil.errDlg(modelEx);
        }

        // The edit flag is forced on after buildUI, so controls that buildUI disabled because the
        // plan was not in edit mode are enabled again.
        buildUI();
        m_bEditMode = true;
        enableControls();
        // Needs the null check because a failed plan fetch above leaves dataItems unset.
        if (dataItems != null && dataItems.length > 0)
            setDataTypes();
        setDefaultData();
    }


    /**
     * Does nothing unless edit mode is on, so the read-only panels built by buildUI never write to
     * the model.
     */
    @Override
    public void applyChanges() {
        Log.println(2, "SubProcessPanel.applyChanges()");
        if (!m_bEditMode) {
            return;
        }

        try {

            if (subplan_field.getText() != null) {
                // Chained mode stores the id even when it is -1, but stores the name only when it
                // is non-empty. At run time neither branch runs, so only the mappings are saved.
                if (inputOnly) {
                    subNode.setChainedPlanId(subplanId);
                    if (m_strSubPlanName !=null && !m_strSubPlanName.equals("")) {
                        subNode.setChainedPlanName(m_strSubPlanName);
                    }
                }
                else if (!runTimeSubproc) {
                    if (m_strSubPlanName !=null && !m_strSubPlanName.equals("")) {
                        subNode.setSubPlanName(m_strSubPlanName);
                    }
                }
            }

            // Writes the mappings before the diagram label is updated, so a ModelException here
            // also leaves the label unchanged.
            setDataMappings();

            // Only design-time panels hold a graph pane; the selected shape is renamed only if it
            // is a UISubProcess.
            if (graphViewPane != null) {
                UIObject selObj = graphViewPane.selObj;
                if (selObj != null && selObj instanceof UISubProcess)
                {
                    ((UISubProcess)selObj).setSubProcessName(m_strSubPlanName);
                }
            }

        } catch (ModelException modEx) {
            Log.println(0, "SubProcessPanel.applyChanges: " + modEx);
            ModelException modelEx = new ModelException(18122, modEx);
            modelEx.setParam(0, subplanId);
            WindowUtil.errDlg(modelEx);
        }
    }

   /**
    * Replaces the stored mappings wholesale: every existing element is removed first, then one
    * element is added per table row that has at least one flag set. Without the removal pass, rows
    * kept from setDefaultData would be stored twice.
    */
   private void setDataMappings() throws ModelException {
        DataItemMappingElement[] dataMappingElements;

        if (runTimeSubproc)
        {
            dataMappingElements = workitem.getDataMappingElements();
        }
        else
            dataMappingElements = subNode.getDataMappingElements();

        for (int i=0; i< dataMappingElements.length; i++) {
            if (runTimeSubproc)
                   workitem.removeDataMappingElement(dataMappingElements[i]);
            else
                subNode.removeDataMappingElement(dataMappingElements[i]);
        }

        // Code per row: input only, or any input row in chained mode, gives 1; output only gives
        // 2; input and output gives 3; a row with neither flag is dropped. Example: {a, true, b,
        // false} gives 1 and {a, false, b, true} gives 2.
        for (int i=0; i<data.length; i++) {
            if (((Boolean)data[i][1]).booleanValue()) {
               // inputOnly is tested first, so column 3 is never read when the table has only
               // three columns.
               if (inputOnly || !((Boolean)data[i][3]).booleanValue()) {
                  if (runTimeSubproc)
                     workitem.addDataMappingElement((String)data[i][0], (String)data[i][2], 1);
                  else
                     subNode.addDataMappingElement((String)data[i][0], (String)data[i][2], 1);
               }
               else {
                  if (runTimeSubproc)
                     workitem.addDataMappingElement((String)data[i][0], (String)data[i][2], 3);
                  else
                     subNode.addDataMappingElement((String)data[i][0], (String)data[i][2], 3);
               }
            }
            else {
               // Same short-circuit as above: in chained mode an unchecked input row is dropped
               // without reading column 3.
               if (!inputOnly && ((Boolean)data[i][3]).booleanValue()) {
                  if (runTimeSubproc)
                     workitem.addDataMappingElement((String)data[i][0], (String)data[i][2], 2);
                  else
                     subNode.addDataMappingElement((String)data[i][0], (String)data[i][2], 2);
                }
            }
        }
    }

    /**
     * Copies the stored mapping elements into a new data array, one row per element and with as
     * many columns as names has. If reading the elements fails, data keeps its previous value and
     * only an error dialog appears.
     */
    private void setDefaultData() {

    Log.println(2, "SubProcessPanel.setDefaultData()");

        DataItemMappingElement[] dataMappingElements = null;

        try {

            if (runTimeSubproc)
                dataMappingElements = workitem.getDataMappingElements();
            else
                dataMappingElements = subNode.getDataMappingElements();

            Object[][] default_data = null;

            // Rows are sized by names.length, so chained panels get three-column rows.
            default_data = new Object[dataMappingElements.length][names.length];
            data = default_data;

            for (int i=0; i<dataMappingElements.length; i++) {
                DataItemMappingElement element =  dataMappingElements[i];
                // parent item
                default_data[i][0] = element.getParentDataItemName();

                // is input
                if (element.isInput())
                    default_data[i][1] = new Boolean("true");
                else
                    default_data[i][1] = new Boolean("false");

                default_data[i][2] = element.getChildDataItemName();
                // is output
                if (element.isOutput())
                    default_data[i][3] = new Boolean("true");
                else if (!inputOnly) {
                    // In subplan mode an element that is not marked output gets an explicit false,
                    // so the checkbox column never holds null.
                    if (!element.isOutput())
                        default_data[i][3] = new Boolean("false");
                    }
                }

        } catch (ModelException modEx) {
            Log.println(0, "SubProcessPanel.setDefaultData: " + modEx);
            WindowUtil.errDlg(10421, modEx);
        }
    }

    /**
     * Picks one of three layouts by platform: non-Windows names go to the GridBag layout in
     * buildUI2, and Windows takes one of the two grid layouts depending on
     * WindowUtil.isUsingSolaris(). Every path creates the same named controls and then decides
     * edit mode.
     */
    private void buildUI() {

        setToolTipText(msgCat.getMsg("Displays SubProcess DataMapping"));
        setHelpFileName("DefSubprocess.html#DataMapping");

        if (!(System.getProperty("os.name").startsWith("W"))) {
            buildUI2();
            return;
        } else if (WindowUtil.isUsingSolaris()) {
            // Three equal grid rows: plan choice, new-mapping controls and the existing-mapping
            // table.
            setLayout(new GridLayout(3, 1, 0, 0));

            PanelEx subplan;
            String subPlanTitle = null;
            if (inputOnly)
                subPlanTitle = msgCat.getMsg("CHAINEDPLAN_KEY");
            else
                subPlanTitle = msgCat.getMsg("SUBPLAN_KEY");
            subplan = new PanelEx(subPlanTitle);

            int rows = 1;
            int columns = 5;
            int hgap = 5;
            int vgap = 0;
            subplan.setLayout(new GridLayout(rows, columns, hgap, vgap));
            String currentPlanTitle = null;
            if (inputOnly)
                currentPlanTitle = msgCat.getMsg("CURRENT_CHAINEDPLAN_KEY");
            else
                currentPlanTitle = msgCat.getMsg("CURRENT_SUBPLAN_KEY");
            subplan.add(new JLabel(currentPlanTitle, SwingConstants.RIGHT));

            subplan_field = new JTextField();
            subplan_field.setEditable(false);
            subplan_field.setHorizontalAlignment(SwingConstants.LEFT);
            if (m_strSubPlanName != null)
                subplan_field.setText(m_strSubPlanName);
            else
                subplan_field.setText(" ");
            subplan_field.setEnabled(true);
            subplan_field.getDocument().addDocumentListener(this);


            subplan.add(subplan_field);
            subplan.add(new JLabel(" ")); //filler

            subplan.add(new JLabel(" ")); //filler
            String selectPlanTitle = null;
            if (inputOnly)
                selectPlanTitle = msgCat.getMsg("SELECT_CHAINEDPLAN_KEY");
            else
                selectPlanTitle = msgCat.getMsg("SELECT_SUBPLAN_KEY");
            subplanButton = new JButton(selectPlanTitle);
            subplanButton.addActionListener(this);
            subplan.add(subplanButton);

            this.add(subplan);

            PanelEx newMap;
            newMap = new PanelEx(msgCat.getMsg("NEW_MAPPING_KEY"));

            rows = 2;
            columns = 4;
            hgap = 20;
            vgap = 0;
            newMap.setLayout(new GridLayout(rows, columns, hgap, vgap));
            newMap.add(new JLabel(msgCat.getMsg("MAPPING_TYPE_KEY"), SwingConstants.CENTER));
            newMap.add(new JLabel(msgCat.getMsg("PARENT_ITEMS_KEY"), SwingConstants.CENTER));
            newMap.add(new JLabel(msgCat.getMsg("SUB_ITEMS_KEY"), SwingConstants.CENTER));
            newMap.add(new JLabel(" ")); //filler
            mappingTypes = new JComboBox();
            mappingTypes.addItemListener(this);
            newMap.add(mappingTypes);
            parentPlanItems = new JComboBox();
            newMap.add(parentPlanItems);
            subPlanItems = new JComboBox();
            newMap.add(subPlanItems);
            addMappingButton = new JButton(msgCat.getMsg("ADD_MAPPING_KEY"));
            addMappingButton.addActionListener(this);
            newMap.add(addMappingButton);

            this.add(newMap);

            PanelEx existingMap;
            existingMap = new PanelEx(msgCat.getMsg("EXISTING_MAPPING_KEY"));
            existingMap.setLayout(new GridLayout(2, 1));

            mappedItemsTable = new JTable(dataModel);
            existingMap.add(new JScrollPane(mappedItemsTable));

            deleteMappingButton = new JButton(msgCat.getMsg("DELETE_MAPPING_KEY"));
            deleteMappingButton.addActionListener(this);
            JPanel bottomButtons = new JPanel();
            rows = 1;
            columns = 5;
            hgap = 0;
            vgap = 0;
            bottomButtons.setLayout(new GridLayout(rows, columns, hgap, vgap));
            bottomButtons.add(new JLabel(" ")); //filler
            bottomButtons.add(new JLabel(" ")); //filler
            bottomButtons.add(new JLabel(" ")); //filler
            bottomButtons.add(new JLabel(" ")); //filler
            bottomButtons.add(deleteMappingButton);
            existingMap.add(bottomButtons);
            add(existingMap);

            // Either edit mode check can turn editing on; neither turns it off, so a value already
            // set to true stays true.
            if (process != null && process.isInStructuralEditMode()) {
               m_bEditMode = true;
            }
            if (plan != null && plan.isInEditMode()) {
               m_bEditMode = true;
            }

            if (!m_bEditMode)
               disableControls();
        }
        else {
            // Two rows: plan choice and new-mapping controls stacked in one BorderLayout panel,
            // then the table panel, which gets the other half of the height.
            setLayout(new GridLayout(2, 1, 0, 0));

            JPanel topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            PanelEx subplan;
            String subPlanTitle = null;
            if (inputOnly)
                subPlanTitle = msgCat.getMsg("CHAINEDPLAN_KEY");
            else
                subPlanTitle = msgCat.getMsg("SUBPLAN_KEY");
            subplan = new PanelEx(subPlanTitle);

            int rows = 1;
            int columns = 5;
            int hgap = 5;
            int vgap = 0;
            subplan.setLayout(new GridLayout(rows, columns, hgap, vgap));
            String currentPlanTitle = null;
            if (inputOnly)
                currentPlanTitle = msgCat.getMsg("CURRENT_CHAINEDPLAN_KEY");
            else
                currentPlanTitle = msgCat.getMsg("CURRENT_SUBPLAN_KEY");
            subplan.add(new JLabel(currentPlanTitle, SwingConstants.RIGHT));

            subplan_field = new JTextField();
            subplan_field.setEditable(false);
            subplan_field.setHorizontalAlignment(SwingConstants.LEFT);
            if (m_strSubPlanName != null)
                subplan_field.setText(m_strSubPlanName);
            else
                subplan_field.setText(" ");
            subplan_field.setEnabled(true);
            subplan_field.getDocument().addDocumentListener(this);


            subplan.add(subplan_field);
            subplan.add(new JLabel(" ")); //filler

            subplan.add(new JLabel(" ")); //filler
            String selectPlanTitle = null;
            if (inputOnly)
                selectPlanTitle = msgCat.getMsg("SELECT_CHAINEDPLAN_KEY");
            else
                selectPlanTitle = msgCat.getMsg("SELECT_SUBPLAN_KEY");
            subplanButton = new JButton(selectPlanTitle);
            subplanButton.addActionListener(this);
            subplan.add(subplanButton);

            topPanel.add(subplan, BorderLayout.NORTH);

            PanelEx newMap;
            newMap = new PanelEx(msgCat.getMsg("NEW_MAPPING_KEY"));

            rows = 3;
            columns = 1;
            hgap = 0;
            vgap = 0;
            newMap.setLayout(new GridLayout(rows, columns, hgap, vgap));
            JPanel labels = new JPanel();
            labels.setLayout(new GridLayout(1, 3, 20, 0));
            labels.add(new JLabel(msgCat.getMsg("MAPPING_TYPE_KEY"), SwingConstants.CENTER));
            labels.add(new JLabel(msgCat.getMsg("PARENT_ITEMS_KEY"), SwingConstants.CENTER));
            labels.add(new JLabel(msgCat.getMsg("SUB_ITEMS_KEY"), SwingConstants.CENTER));
            newMap.add(labels);
            JPanel interfaces = new JPanel();
            interfaces.setLayout(new GridLayout(1, 3, 20, 0));
            mappingTypes = new JComboBox();
            mappingTypes.addItemListener(this);
            interfaces.add(mappingTypes);
            parentPlanItems = new JComboBox();
            interfaces.add(parentPlanItems);
            subPlanItems = new JComboBox();
            interfaces.add(subPlanItems);
            newMap.add(interfaces);
            JPanel botButtons = new JPanel();
            if(WindowUtil.isUsingSolaris())
            {
                rows = 2;
                columns = 5;
                hgap = 0;
                vgap = 0;
                botButtons.setLayout(new GridLayout(rows, columns, hgap, vgap));
                botButtons.add(new JLabel(" ")); //filler
                botButtons.add(new JLabel(" ")); //filler
                botButtons.add(new JLabel(" ")); //filler
                botButtons.add(new JLabel(" ")); //filler
                botButtons.add(new JLabel(" ")); //filler
            }
            else
            {
                rows = 1;
                columns = 5;
                hgap = 0;
                vgap = 0;
                botButtons.setLayout(new GridLayout(rows, columns, hgap, vgap));
            }
            botButtons.add(new JLabel(" ")); //filler
            botButtons.add(new JLabel(" ")); //filler
            botButtons.add(new JLabel(" ")); //filler
            botButtons.add(new JLabel(" ")); //filler
            addMappingButton = new JButton(msgCat.getMsg("ADD_MAPPING_KEY"));
            addMappingButton.addActionListener(this);
            botButtons.add(addMappingButton);
            newMap.add(botButtons);

            topPanel.add(newMap, BorderLayout.CENTER);
            add(topPanel);


            PanelEx existingMap;
            existingMap = new PanelEx(msgCat.getMsg("EXISTING_MAPPING_KEY"));
            existingMap.setLayout(new BorderLayout());

            mappedItemsTable = new JTable(dataModel);
            existingMap.add(new JScrollPane(mappedItemsTable), BorderLayout.CENTER);

            deleteMappingButton = new JButton(msgCat.getMsg("DELETE_MAPPING_KEY"));
            deleteMappingButton.addActionListener(this);
            JPanel bottomButtons = new JPanel();
            rows = 1;
            columns = 5;
            hgap = 0;
            vgap = 0;
            bottomButtons.setLayout(new GridLayout(rows, columns, hgap, vgap));
            bottomButtons.add(new JLabel(" ")); //filler
            bottomButtons.add(new JLabel(" ")); //filler
            bottomButtons.add(new JLabel(" ")); //filler
            bottomButtons.add(new JLabel(" ")); //filler
            bottomButtons.add(deleteMappingButton);
            existingMap.add(bottomButtons, BorderLayout.SOUTH);
            add(existingMap);

            if (process != null && process.isInStructuralEditMode()) {
               m_bEditMode = true;
            }
            if (plan != null && plan.isInEditMode()) {
               m_bEditMode = true;
            }

            if (!m_bEditMode)
               disableControls();
        }

    }

    /**
     * Turns off the buttons and the table but leaves the combo boxes usable; for a work item it
     * also blanks the plan name field, which fires removeUpdate. It dereferences the buttons and
     * the table, so it must run after they are built.
     */
    private void disableControls() {
        Log.println(2, "SubProcessPanel.disableControls");

        if (this.workitem != null) {
            subplan_field.setText("");
        }

        this.subplanButton.setEnabled(false);
        this.addMappingButton.setEnabled(false);
        this.deleteMappingButton.setEnabled(false);
        this.mappedItemsTable.setEnabled(false);
    }

    /**
     * Called only by the work item constructor, after buildUI has created every control it
     * touches.
     */
    private void enableControls() {
        Log.println(2, "SubProcessPanel.enableControls");

        this.subplanButton.setEnabled(true);
        this.addMappingButton.setEnabled(true);
        this.deleteMappingButton.setEnabled(true);
        this.mappedItemsTable.setEnabled(true);
    }

    /**
     * Builds the type combo box from the distinct types of the parent items. The Hashtable drops
     * duplicates, so seven BOOLEAN items still give one entry. Any type outside the seven
     * recognised names gets its own error dialog but does not stop the loop.
     */
    private void setDataTypes() {

        java.util.Hashtable known_types = new java.util.Hashtable();

        DataItemRef dataItem = null;

        for (int i=0; i< dataItems.length ; i++) {

            dataItem = dataItems[i];

            String type = dataItem.getType();

            if (type.equals("BOOLEAN") || type.equals("FLOAT") || type.equals("INTEGER")
                || type.equals("LONG") || type.equals("STRING") || type.equals("BIGDECIMAL")
                || type.equals("DATE")) {
                known_types.put(type, type);
            }
            else {
                Log.println(0, "SubProcessPanel:setDataTypes: no type detected for "+dataItem.getName());
                WindowUtil.errDlg(new ModelException(18080L, dataItem.getName()));
            }
        }

        // Entries follow the Hashtable's key order, which is not sorted.
        java.util.Enumeration types = known_types.keys();
        String type;
        while (types.hasMoreElements()) {
            type = (String)types.nextElement();
            mappingTypes.addItem(type);
        }

        // Filling the combo box selects its first entry and may already have fired
        // itemStateChanged; these calls fill both item lists for the final selection either way.
        // With no recognised type the selection is null, nothing matches, and the parent list ends
        // up empty.
        setParentDataItems((String) mappingTypes.getSelectedItem());
        setSubDataItems((String) mappingTypes.getSelectedItem());
    }

    /**
     * Fills the parent combo box with the names of parent items whose type equals the given one; a
     * null type matches nothing.
     */
    private void setParentDataItems(String type) {

              if (dataItems == null) return;

              parentPlanItems.removeAllItems();
              DataItemRef dataItem = null;
              for (int i=0; i<dataItems.length; i++) {

                  dataItem = dataItems[i];
                   if (dataItem.getType().equals(type)) {
                      parentPlanItems.addItem(dataItem.getName());
                  }
              }
    }

    /**
     * Same filter for the linked plan's items. Because it returns before clearing when no linked
     * plan is loaded, an earlier list would stay in place.
     */
    private void setSubDataItems(String type) {

              if (subDataItems == null) return;

              subPlanItems.removeAllItems();
              DataItemRef dataItem = null;
              for (int i=0; i<subDataItems.length; i++) {

                  dataItem = subDataItems[i];

                   if (dataItem.getType().equals(type)) {
                      subPlanItems.addItem(dataItem.getName());
                  }
              }
    }

    //
    // ActionListener's methods start here
    //

    public void actionPerformed(ActionEvent event) {

        // One handler serves all three buttons, distinguished by event source.
        if (event.getSource() == subplanButton) {
            selectSubPlan();

        } else if (event.getSource() == addMappingButton) {

            addMapping();

        } else if (event.getSource() == deleteMappingButton) {

            deleteMapping();
        }
    }

    /**
     * Appends one row for the selected parent and linked items, defaulting to input, and also to
     * output unless inputOnly is set, so an untouched new row is stored with code 3 (or 1 in
     * chained mode).
     */
    private void addMapping() {

        String parent = (String) parentPlanItems.getSelectedItem();
        String sub = (String) subPlanItems.getSelectedItem();

        // A combo box with no items has no selection, so adding is silently skipped until both
        // sides list a matching type.
        if (parent != null && sub != null) {

            // Rejects the same parent and linked item pair a second time, whatever flags the
            // existing row has.
            if (isAlreadyAddedRow(parent, sub)) {
                WindowUtil.errDlg(18125, parent+", "+sub);
                return;
            }

            Log.println(2, "SubProcessPanel.addMapping()");
            // The rows are copied into an array one row longer. Cells are copied by reference, so
            // existing rows keep their Boolean objects.
            Object[][] bigger_data = new Object[data.length + 1][names.length];

            for (int i=0; i<data.length; i++)
                for (int j=0; j< names.length; j++)
                   bigger_data[i][j] = data[i][j];

            bigger_data[bigger_data.length-1][0] = parent;
            bigger_data[bigger_data.length-1][1] = new Boolean("true");
            bigger_data[bigger_data.length-1][2] = sub;
            if (!inputOnly)
                bigger_data[bigger_data.length-1][3] = new Boolean("true");

            data = bigger_data;

            // Tells the JTable about only the new last row, so the view updates without a full
            // refresh.
            dataModel.fireTableRowsInserted(bigger_data.length-1, bigger_data.length-1);
        }
    }

    /**
     * Scans all rows and compares only columns 0 and 2; a row whose name cells are null would
     * throw here.
     */
    private boolean isAlreadyAddedRow(String parentItem, String subItem) {

        for (int i=0; i<data.length; i++) {
            if ((((String)data[i][0]).equals(parentItem) &&
                 ((String)data[i][2]).equals(subItem)))
            {
                return true;
            }
        }
        return false;
    }

    private void deleteMapping() {
        Log.println(2, "SubProcessPanel.deleteMapping()");
        int rows[] = mappedItemsTable.getSelectedRows();
        if (rows.length == 0) return;
        deleteRows(rows);
    }

    /**
     * Removes the selected rows and keeps the rest in order. It relies on the indices arriving in
     * ascending order, as JTable.getSelectedRows returns them. Example: five rows with selection
     * {1,3}: i=1 advances rowIndex to 1, i=3 matches and rowIndex stays at 1, so the new array
     * holds old rows 0, 2 and 4.
     */
    private void deleteRows(int[] selected_rows) {

        int new_rows = data.length - selected_rows.length;
        Object[][] new_data = new Object[new_rows][names.length];
        int new_data_index = 0;
        int rowIndex = 0;

        String item = null;
        for (int i=0; i<data.length; i++) {
            // Once the last selected index is reached, rowIndex stays on it, and every later row
            // is larger and so gets copied.
            if (i == selected_rows[rowIndex]) {
                item = (String)mappedItemsTable.getValueAt(i, 0);
                dataModel.fireTableRowsDeleted(i, i);

                if (rowIndex < selected_rows.length - 1)
                    rowIndex++;
            }
            else{
                for (int j=0; j<names.length; j++)
                    new_data[new_data_index][j] = data[i][j];
                new_data_index++;
            }
        }
        // The new array replaces data only after the loop, so all reads above see the original
        // rows.
        data = new_data;

    }

    //
    // ActionListener's methods end here
    //

    //
    // ItemListener's methods start here
    //

    public void itemStateChanged(ItemEvent event) {
        // Refills both item lists whenever the type selection changes; a change produces a
        // deselect and a select event, so the refill can run twice.
        if (event.getSource() == mappingTypes) {
            setParentDataItems((String) mappingTypes.getSelectedItem());
            setSubDataItems((String) mappingTypes.getSelectedItem());
            this.repaint();
        }
    }

    //
    // ItemListener's methods end here
    //

    private void selectSubPlan() {

        // Opens a modal plan picker and, unless the dialog was cancelled, loads the chosen plan as
        // the new link. The panel is read after dispose, which is why the picker is kept in a
        // local variable.
        OKCancelApplyDlg subPlanDlg = new OKCancelApplyDlg(parentFrame,
                         msgCat.getMsg("SELECT_SUBPLAN_DIALOG_KEY"));
        TemplatePanel templatePanel = new TemplatePanel(parentApplet, true);
        templatePanel.setSize(templatePanel.getSize().width, 350);
        subPlanDlg.addTab(msgCat.getMsg("SELECT_SUBPLAN_DIALOG_KEY"), null, templatePanel, msgCat.getMsg("SELECT_SUBPLAN_DIALOG_KEY"));
        WindowUtil.center(subPlanDlg);
        parentApplet.displayModal(subPlanDlg);
        subPlanDlg.dispose();

        if (!subPlanDlg.isUserCancel()) {
            try {
               // A picker result of -1 is stored as is; the plan name, field and item lists change
               // only when a real id comes back.
               subplanId = templatePanel.getSelectedPlanId();
               if (subplanId != -1) {
                  subplan = WFObjectFactory.getPlan(templatePanel.getSelectedPlanId(), parentApplet.getWFSession());
                  m_strSubPlanName = subplan.getName();
                  // Replacing the field text fires the document listener methods, so a work item
                  // panel notifies its CachingEditorListeners here.
                  subplan_field.setText(m_strSubPlanName);
                  subDataItems = subplan.getDataItemRefs();
                  // The linked list is refiltered by the current type so it matches the parent
                  // list; rows already in the table are left as they are.
                  setSubDataItems((String) mappingTypes.getSelectedItem());
               }
            } catch (ModelException modEx) {
                Log.println(0, "SubProcessPanel.selectSubPlan: " + modEx);
                WindowUtil.errDlg(10078, modEx);
            }
        }
    }

    public boolean isInputOnly() {
        return inputOnly;
    }


    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Any inserted text reports cachedValueChanged(1) to every listener, but only for work item
     * panels.
     */
    public void insertUpdate(DocumentEvent e) {
       if (workitem == null)
           return;

       for (int i = 0; i < editorListeners.size(); i++)
           ((CachingEditorListener)editorListeners.elementAt(i)).cachedValueChanged(1);
    }

    public void removeUpdate(DocumentEvent e) {

        if (workitem == null)
           return;

        // Deletions report cachedValueChanged(2) only when they leave the field empty; a setText
        // call clears the field before inserting, so it produces both events.
        if (e.getDocument().getLength() == 0) {
           for (int i = 0; i < editorListeners.size(); i++)
               ((CachingEditorListener)editorListeners.elementAt(i)).cachedValueChanged(2);
        }
    }

    /**
     * A work item panel also calls the new listener at once with 2, the same value sent when the
     * field becomes empty.
     */
    public void addCachingEditorListener(CachingEditorListener listener) {
        editorListeners.addElement(listener);
        if (workitem != null)
           listener.cachedValueChanged(2);
    }

    public void removeCachingEditorListener(CachingEditorListener listener) {
        editorListeners.removeElement(listener);
    }

    public void applyCachedChanges() {
    }


    /**
     * Builds the plan row for buildUI2: label, read-only name field and select button. The field
     * alone has horizontal weight 1.0, so it takes all extra width while the label and button keep
     * their preferred sizes.
     */
    private JPanel getSubPlanPanel() {

        JPanel subplan = null;

        String subPlanTitle = null;
        if (inputOnly)
            subPlanTitle = msgCat.getMsg("CHAINEDPLAN_KEY");
        else
            subPlanTitle = msgCat.getMsg("SUBPLAN_KEY");
        subplan = new JPanel(new GridBagLayout());
        subplan.setBorder (BorderFactory.createTitledBorder(subPlanTitle));

        String label1Title = null;
        if (inputOnly)
            label1Title = msgCat.getMsg("CURRENT_CHAINEDPLAN_KEY");
        else
            label1Title = msgCat.getMsg("CURRENT_SUBPLAN_KEY");
        JLabel label1 = new JLabel(label1Title);

        subplan_field = new JTextField();
        subplan_field.setEditable(false);
        if (m_strSubPlanName != null)
            subplan_field.setText(m_strSubPlanName);
        else
            subplan_field.setText("");
        subplan_field.setEnabled(true);
        subplan_field.getDocument().addDocumentListener(this);

        String label2Title = null;
        if (inputOnly)
            label2Title = msgCat.getMsg("SELECT_CHAINEDPLAN_KEY");
        else
            label2Title = msgCat.getMsg("SELECT_SUBPLAN_KEY");
        subplanButton = new JButton(label2Title);
        subplanButton.addActionListener(this);

        subplan.add( label1 ,         new GridBagConstraints(0,0,1,1, 0.0,0.0, GridBagConstraints.WEST , GridBagConstraints.NONE,       new Insets(0,3,0,3), 0,0));
        subplan.add( subplan_field,   new GridBagConstraints(1,0,1,1, 1.0,0.0, GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL, new Insets(0,3,0,3), 10,0));
        subplan.add( subplanButton,   new GridBagConstraints(2,0,1,1, 0.0,0.0, GridBagConstraints.EAST , GridBagConstraints.NONE,       new Insets(0,3,0,3),  0,0));

        return subplan;
    }


    /**
     * Builds the new-mapping block for buildUI2: a header row of three labels over the type combo
     * box, the two item combo boxes and the add button. The three combo boxes share the extra
     * width equally.
     */
    private JPanel getNewDataMappingPanel() {

        JPanel newMap;

        newMap = new JPanel(new GridBagLayout());
        newMap.setBorder (BorderFactory.createTitledBorder(msgCat.getMsg("NEW_MAPPING_KEY")));

        JLabel label1 = new JLabel(msgCat.getMsg("MAPPING_TYPE_KEY"));
        JLabel parentLabel = new JLabel(msgCat.getMsg("PARENT_ITEMS_KEY"));
        JLabel subPlanLabel = new JLabel(msgCat.getMsg("SUB_ITEMS_KEY"));

        mappingTypes = new JComboBox();
        mappingTypes.addItemListener(this);

        parentPlanItems = new JComboBox();
        subPlanItems = new JComboBox();

        addMappingButton = new JButton(msgCat.getMsg("ADD_MAPPING_KEY"));
        addMappingButton.addActionListener(this);

        newMap.add( label1 ,         new GridBagConstraints(0,0,1,1, 0.0,0.0, GridBagConstraints.CENTER , GridBagConstraints.NONE,     new Insets(0,3,0,3), 0,0));
        newMap.add( parentLabel,     new GridBagConstraints(1,0,1,1, 0.0,0.0, GridBagConstraints.CENTER , GridBagConstraints.NONE,     new Insets(0,3,0,3), 0,0));
        newMap.add( subPlanLabel,    new GridBagConstraints(2,0,1,1, 0.0,0.0, GridBagConstraints.CENTER , GridBagConstraints.NONE,     new Insets(0,3,0,3), 0,0));

        newMap.add( mappingTypes,    new GridBagConstraints(0,1,1,1, 1.0,0.0, GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL, new Insets(3,3,3,3), 0,0));
        newMap.add( parentPlanItems, new GridBagConstraints(1,1,1,1, 1.0,0.0, GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL, new Insets(3,3,3,3), 0,0));
        newMap.add( subPlanItems,    new GridBagConstraints(2,1,1,1, 1.0,0.0, GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL, new Insets(3,3,0,3), 0,0));
        newMap.add( addMappingButton,new GridBagConstraints(3,1,1,1, 0.0,0.0, GridBagConstraints.EAST , GridBagConstraints.NONE,       new Insets(0,3,0,3), 0,0));

        return newMap;
    }

    /**
     * Builds the table block for buildUI2 and then decides edit mode. disableControls touches the
     * select and add buttons, so this method must run after the other two panel builders.
     */
    private JPanel getExistingDataMappingPanel() {

        JPanel existingMap;

        existingMap = new JPanel(new GridBagLayout());
        existingMap.setBorder (BorderFactory.createTitledBorder(msgCat.getMsg("EXISTING_MAPPING_KEY")));

        mappedItemsTable = new JTable(dataModel);
        JScrollPane scrollP = new JScrollPane(mappedItemsTable);

        deleteMappingButton = new JButton(msgCat.getMsg("DELETE_MAPPING_KEY"));
        deleteMappingButton.addActionListener(this);

        // The scroll pane spans three columns with internal padding of 16 by 36 pixels; the delete
        // button sits under its third column, anchored to the right.
        existingMap.add( scrollP , new GridBagConstraints(0,0,3,1, 1.0,0.0, GridBagConstraints.WEST , GridBagConstraints.BOTH,       new Insets(0,3,0,3), 16,36));
        existingMap.add( deleteMappingButton, new GridBagConstraints(2,1,1,1, 0.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(3,3,3,3), 0,0));

        if (process != null && process.isInStructuralEditMode()) {
            m_bEditMode = true;
        }
        if (plan != null && plan.isInEditMode()) {
            m_bEditMode = true;
        }

        if (!m_bEditMode)
            disableControls();

        return existingMap;
    }

    /**
     * GridBag layout used on platforms whose os.name does not start with "W". The calls run top to
     * bottom, which also satisfies the order getExistingDataMappingPanel needs.
     */
    private void buildUI2() {

        setLayout(new GridBagLayout());

        add(getSubPlanPanel() ,          new GridBagConstraints(0,0,1,1, 1.0,0.0, GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL, new Insets(5,3,0,3), 0,0));
        add(getNewDataMappingPanel() ,   new GridBagConstraints(0,1,1,1, 1.0,0.0, GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL, new Insets(1,3,0,3), 0,0));
        add(getExistingDataMappingPanel(), new GridBagConstraints(0,2,1,1, 1.0,0.0, GridBagConstraints.WEST , GridBagConstraints.HORIZONTAL, new Insets(1,3,0,3), 0,0));
    }

    @Override
    public String getTabTitle()
    {
    	return msgCat.getMsg("DATA_MAPPING_KEY");
    }

    /**
     * Table model over the outer names and data fields. It keeps no rows of its own, so it always
     * shows the latest array, and a null data array shows as zero rows.
     */
    class MyTableModel extends AbstractTableModel {
        public int getColumnCount() {
            if (names == null)
                return 0;
            return names.length;
        }

        public int getRowCount() {

            if (data == null)
                return 0;
            return data.length;
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        public String getColumnName(int column) {
            return names[column].toString();
        }

        /**
         * Takes each column's class from the first row, which makes the Boolean columns show as
         * checkboxes; a null first-row cell falls back to String.
         */
        public Class getColumnClass(int c) {
            if (getValueAt(0, c) != null)
                return getValueAt(0, c).getClass();
            else
                return String.class;
        }

        /**
         * Chained panels are fully read-only; otherwise only the two flag columns (1 and 3) can be
         * edited, and the item names never change after a row is added.
         */
        public boolean isCellEditable(int row, int col) {
            if (isInputOnly())
                return false;
            else {
                if (col == 0 || col == 2)
                    return false;
                return true;
            }
        }

        /**
         * Checkbox edits are written straight into data, which is where setDataMappings reads the
         * flags from.
         */
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
        }

        public void fireTableRowsInserted(int firstRow, int lastRow) {
            super.fireTableRowsInserted(firstRow, lastRow);
        }

        public void fireTableRowsDeleted (int firstRow, int lastRow) {
            super.fireTableRowsDeleted(firstRow, lastRow);
        }
    }
}
