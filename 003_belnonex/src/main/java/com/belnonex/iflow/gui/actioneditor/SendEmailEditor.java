/*
 * Edits a send-email workflow action in a tabbed dialog with Addresses, Content and Details tabs.
 * show() builds the widgets, loads the action's stored argument string into them, applies
 * edit-mode enabling and opens the dialog. Pressing OK requires at least one To recipient and then
 * writes the fields back into the action. Two stored formats are handled: a positional list of
 * tagged values for the older action class, and a single JS-quoted XML form of EmailMessageStruct
 * otherwise, with the same format chosen on load and on save. Constant addresses and attachment
 * paths are tracked so they can be quoted again on save.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.EmailMessageStruct;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each recipient field is held twice: the DefaultListModel is what its JList shows and the
 * matching Vector is what gets saved. The two are kept index-aligned, so one selected list index
 * addresses both.
 */
@SuppressWarnings("unchecked")
public class SendEmailEditor extends GraphicalActionEditorImpl {

  private static final String TEXT_PLAIN_MIME_TYPE = "text/plain";

  private static final String TEXT_HTML_MIME_TYPE = "text/html";

  /**
   * A JS string literal of an asterisk; its presence among the by-path process attachments is what
   * the process-attachments checkbox reads on load and writes on save.
   */
  private static final String TEXT_ALL_FILES = "\"*\"";

  private JPanel addrPanel;

  private ActionEditorField txtEmail;

  private JButton btnTo;

  private JButton btnCc;

  private JButton btnBcc;

  private JButton btnDelete;

  private JButton btnAdd;

  private JButton btnEdit;

  private JButton btnRemove;

  private ActionEditorField txtSubject;

  private ActionEditorField txtFrom;

  private ActionEditorTA txtBody;

  private JLabel lblFrom;

  private JLabel lblAttachment;

  private JRadioButton btnPlainText;

  private JRadioButton btnHtml;

  private DefaultTableModel model;

  private JTable tblAttachments;

  private JTable tblListener;

  private JPanel detailsPanel;

  private final JScrollPane toListSp = new JScrollPane();

  private final JScrollPane ccListSp = new JScrollPane();

  private final JScrollPane bccListSp = new JScrollPane();

  private final JScrollPane notesSp = new JScrollPane();

  private final DefaultListModel toListModel = new DefaultListModel();

  private final DefaultListModel ccListModel = new DefaultListModel();

  private final DefaultListModel bccListModel = new DefaultListModel();

  private JList toList;

  private JList ccList;

  private JList bccList;

  /**
   * Saved recipient values, one per entry of toListModel at the same index; for entries added in V
   * mode the vector holds the field's expression while the model holds its displayed text.
   */
  private final Vector<String> toVec = new Vector();

  private final Vector<String> ccVec = new Vector();

  private final Vector<String> bccVec = new Vector();

  private JCheckBox chkboxAttachments;

  private EmailAttachmentsDialog emailAttachmentDialog;

  /**
   * A value of -1 means no attachment cell has been clicked; maskButtons disables Edit and Remove
   * while either row or column is -1.
   */
  private int row = -1;

  private int column = -1;

  /**
   * Process-instance attachments by name, loaded from the message and written back as loaded; no
   * control in the dialog changes them.
   */
  private final List<String> attachmentsByName = new ArrayList();

  /**
   * Process-instance attachments by path, loaded from the message; when saving, only the
   * TEXT_ALL_FILES entry is added or removed, according to the checkbox.
   */
  private final List<String> attachmentsByPath = new ArrayList();

  /**
   * Rebuilt from the table rows by getAttachments each time the message struct is assembled.
   */
  private final List<String> attachments = new ArrayList();

  private static final String quotes = "\"";

  /**
   * Unquoted forms of attachment paths that arrived as quoted string literals, so getAttachments
   * and handleEditButton can quote them again.
   */
  private List<String> constantPaths = null;

  /**
   * Addresses treated as constants, either validated literals or values unquoted on load;
   * getAddrArray quotes exactly these when saving.
   */
  private List<String> constantAddrs = null;

  private static final String IGNORE_EXCEPTION_MESSAGE = "Ignore Exception : Failed to unquote :";

  public SendEmailEditor() {
    setDefaultNamePrefix(this.msgCat.getMsg("send_email_"));
  }

  public void buildUI() {
    createDialog(this.msgCat.getMsg("dialog.actionEditor.sendEmail.title"), 540, 500);
    // Fresh constant lists on each build, so constants recorded while loading and editing belong
    // only to this dialog session.
    this.constantPaths = new ArrayList();
    this.constantAddrs = new ArrayList();
    this.addrPanel = new JPanel();
    this.txtEmail = new ActionEditorField(this.wfs, this.plan, this.docRepos);
    this.btnTo = new JButton();
    this.btnCc = new JButton();
    this.btnBcc = new JButton();
    this.btnDelete = new JButton();
    this.toList = new JList(this.toListModel);
    this.ccList = new JList(this.ccListModel);
    this.bccList = new JList(this.bccListModel);
    this.tblListener = new JTable();
    // The address JLists are created just above, so their selection listeners can be attached
    // before the panels are laid out.
    addListenersForAddressLists();
    this.detailsPanel = new JPanel();
    makeAddressPanel();
    makeContentPanel();
    makeDetailsPanel();
    // Selection mode 0 is single selection, which removeItem relies on by reading one selected
    // index.
    this.toList.setSelectionMode(0);
    this.ccList.setSelectionMode(0);
    this.bccList.setSelectionMode(0);
    // Runs last because makeContentPanel creates btnAdd, btnEdit, btnRemove and tblAttachments,
    // all of which addListeners dereferences.
    addListeners();
  }

  private void addListeners() {
    this.btnTo.addActionListener(this);
    this.btnCc.addActionListener(this);
    this.btnBcc.addActionListener(this);
    this.btnDelete.addActionListener(this);
    this.btnAdd.addActionListener(this);
    this.btnEdit.addActionListener(this);
    this.btnRemove.addActionListener(this);
    // Clicking one address list clears the selection in the other two, so handleDeleteButton,
    // which checks To, then Cc, then Bcc, acts on the list last clicked. A click on the attachment
    // table records the cell under the pointer for Edit and re-evaluates the Edit and Remove
    // buttons.
    MouseAdapter mouseListener = new MouseAdapter() {

      public void mouseClicked(MouseEvent arg) {
        Object target = arg.getSource();
        if (target.equals(SendEmailEditor.this.toList)) {
          SendEmailEditor.this.ccList.clearSelection();
          SendEmailEditor.this.bccList.clearSelection();
        } else if (target.equals(SendEmailEditor.this.ccList)) {
          SendEmailEditor.this.toList.clearSelection();
          SendEmailEditor.this.bccList.clearSelection();
        } else if (target.equals(SendEmailEditor.this.bccList)) {
          SendEmailEditor.this.toList.clearSelection();
          SendEmailEditor.this.ccList.clearSelection();
        } else if (target.equals(SendEmailEditor.this.tblAttachments)) {
          SendEmailEditor.this.tblListener = (JTable) arg.getSource();
          SendEmailEditor.this.row = SendEmailEditor.this.tblListener.rowAtPoint(arg.getPoint());
          SendEmailEditor.this.column = SendEmailEditor.this.tblListener.columnAtPoint(arg.getPoint());
          SendEmailEditor.this.maskButtons();
        }
      }
    };
    this.toList.addMouseListener(mouseListener);
    this.ccList.addMouseListener(mouseListener);
    this.bccList.addMouseListener(mouseListener);
    this.tblAttachments.addMouseListener(mouseListener);
  }

  private void makeDetailsPanel() {
    this.detailsPanel.setLayout(new GridBagLayout());
    addTab(this.msgCat.getMsg("Details"), this.detailsPanel);
    this.detailsPanel.setVisible(false);
    this.lblName.setText(this.msgCat.getMsg("Action name"));
    this.detailsPanel.add(this.lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
    this.detailsPanel.add(this.txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
    this.lblDescription.setText(this.msgCat.getMsg("Notes"));
    this.detailsPanel.add(this.lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
    this.notesSp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    this.notesSp.getViewport().setView(this.txtDescription);
    this.detailsPanel.add(this.notesSp, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1));
  }

  private void makeContentPanel() {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    makeSubjectLabel(p);
    makeFromLabel(p);
    makeSubjectActionEditorField(p);
    makeFromActionEditorField(p);
    makeMineTypeGroup(p);
    makeBodyLabel(p);
    makeBodyActionEditor(p);
    makeAttachmentLabel(p);
    // The table is created with one unnamed column and a placeholder row that is removed at once,
    // leaving a single-column model with no rows.
    this.model = new DefaultTableModel(new Object[][] {
    { "" } }, new Object[] { "" });
    this.model.removeRow(0);
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    // Fixed preferred height of 110 pixels for the attachment area; a width of 0 leaves the width
    // to the grid-bag layout.
    panel.setPreferredSize(new Dimension(0, 110));
    this.tblAttachments = new JTable(this.model) {

      private static final long serialVersionUID = 1L;

      // All cells are read-only; paths change only through the Add and Edit dialogs.
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    // Auto-resize off (0) keeps the single column at the width adjustColumnWidth sets, so long
    // paths bring up the horizontal scrollbar instead of being squeezed.
    this.tblAttachments.setAutoResizeMode(0);
    this.tblAttachments.setGridColor(Color.white);
    this.tblAttachments.setTableHeader(null);
    JScrollPane scrollTable = new JScrollPane(this.tblAttachments);
    scrollTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scrollTable.getViewport().setOpaque(true);
    scrollTable.getViewport().setBackground(Color.white);
    panel.add(scrollTable, getAttachmentTableConstraints());
    this.btnAdd = new JButton();
    this.btnAdd.setText(this.msgCat.getMsg("Add..."));
    this.btnAdd.setActionCommand("Add");
    this.btnAdd.setMinimumSize(new Dimension(73, 22));
    this.btnAdd.setMaximumSize(new Dimension(73, 22));
    panel.add(this.btnAdd, getAttachmentButtonCoinstraints(0));
    this.btnEdit = new JButton();
    this.btnEdit.setText(this.msgCat.getMsg("Edit..."));
    this.btnEdit.setActionCommand("Edit");
    this.btnEdit.setMinimumSize(new Dimension(73, 22));
    this.btnEdit.setMaximumSize(new Dimension(73, 22));
    panel.add(this.btnEdit, getAttachmentButtonCoinstraints(1));
    this.btnRemove = new JButton();
    this.btnRemove.setText(this.msgCat.getMsg("Remove"));
    this.btnRemove.setActionCommand("Remove");
    this.btnRemove.setMinimumSize(new Dimension(73, 22));
    this.btnRemove.setMaximumSize(new Dimension(73, 22));
    panel.add(this.btnRemove, getAttachmentButtonCoinstraints(2));
    // Grid-bag constants are used as numbers here: fill 2 is HORIZONTAL and anchor 18 is
    // NORTHWEST. The panel spans columns 1 to 3 and rows 4 to 5, beside the attachment label.
    GridBagConstraints tableConstraints = new GridBagConstraints();
    tableConstraints.gridx = 1;
    tableConstraints.gridy = 4;
    tableConstraints.gridwidth = 3;
    tableConstraints.gridheight = 2;
    tableConstraints.fill = 2;
    tableConstraints.anchor = 18;
    tableConstraints.weightx = 0.3;
    tableConstraints.insets = new Insets(0, 0, 0, 0);
    p.add(panel, tableConstraints);
    // The same constraints object is reused for the checkbox in row 6, so gridwidth 3 and
    // gridheight 2 carry over from the panel above.
    tableConstraints.gridx = 1;
    tableConstraints.gridy = 6;
    tableConstraints.fill = 2;
    tableConstraints.anchor = 18;
    tableConstraints.insets = new Insets(1, 26, 2, 0);
    tableConstraints.ipady = 0;
    tableConstraints.weightx = 0.0D;
    tableConstraints.weighty = 0.0D;
    this.chkboxAttachments = new JCheckBox(this.msgCat.getMsg("Attach Process Instance Attachments"));
    this.chkboxAttachments.setVisible(true);
    this.chkboxAttachments.setEnabled(true);
    p.add(this.chkboxAttachments, tableConstraints);
    addTab(this.msgCat.getMsg("Content"), p);
  }

  private void makeAttachmentLabel(JPanel p) {
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 0;
    gridBagConstraints7.gridy = 4;
    gridBagConstraints7.gridwidth = 1;
    gridBagConstraints7.gridheight = 3;
    gridBagConstraints7.weightx = 0.0D;
    gridBagConstraints7.weighty = 0.0D;
    gridBagConstraints7.fill = 0;
    // Anchor 12 is NORTHEAST and fill 0 is NONE, so the label sits at the top right of its
    // three-row cell next to the table.
    gridBagConstraints7.anchor = 12;
    gridBagConstraints7.insets = new Insets(8, 8, 2, 2);
    this.lblAttachment = new JLabel();
    this.lblAttachment.setText(this.msgCat.getMsg("Attachment:"));
    p.add(this.lblAttachment, gridBagConstraints7);
  }

  private void makeBodyActionEditor(JPanel p) {
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 3;
    // Gridwidth 0 is REMAINDER and fill 1 is BOTH: the body editor takes the rest of row 3 and,
    // with weighty 1, absorbs extra vertical space.
    gridBagConstraints3.gridwidth = 0;
    gridBagConstraints3.weightx = 1.0D;
    gridBagConstraints3.weighty = 1.0D;
    gridBagConstraints3.fill = 1;
    gridBagConstraints3.anchor = 17;
    gridBagConstraints3.insets = new Insets(2, 0, 2, 12);
    this.txtBody = new ActionEditorTA(this.wfs, this.plan, this.docRepos);
    p.add(this.txtBody, gridBagConstraints3);
  }

  private void makeBodyLabel(JPanel p) {
    GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
    gridBagConstraints22.gridx = 0;
    gridBagConstraints22.gridy = 3;
    gridBagConstraints22.anchor = 18;
    gridBagConstraints22.insets = new Insets(8, 8, 2, 2);
    JLabel aesBodyLabel = new JLabel();
    aesBodyLabel.setText(this.msgCat.getMsg("Body"));
    p.add(aesBodyLabel, gridBagConstraints22);
  }

  private void makeMineTypeGroup(JPanel p) {
    GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
    gridBagConstraints21.gridx = 1;
    gridBagConstraints21.gridy = 2;
    gridBagConstraints21.gridwidth = 1;
    gridBagConstraints21.anchor = 18;
    gridBagConstraints21.fill = 0;
    gridBagConstraints21.insets = new Insets(8, 28, 0, 0);
    gridBagConstraints21.ipady = 0;
    gridBagConstraints21.weightx = 0.0D;
    this.btnPlainText = new JRadioButton(this.msgCat.getMsg("Plain Text"));
    this.btnHtml = new JRadioButton(this.msgCat.getMsg("HTML"));
    ButtonGroup group = new ButtonGroup();
    group.add(this.btnPlainText);
    group.add(this.btnHtml);
    // HTML is preselected, so a new action defaults to text/html; loading a stored action may
    // switch to plain text.
    this.btnHtml.setSelected(true);
    JPanel btnPanel = new JPanel();
    btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
    btnPanel.add(this.btnPlainText);
    btnPanel.add(Box.createHorizontalBox());
    btnPanel.add(this.btnHtml);
    p.add(btnPanel, gridBagConstraints21);
  }

  private void makeFromActionEditorField(JPanel p) {
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 1;
    gridBagConstraints11.gridy = 1;
    gridBagConstraints11.anchor = 18;
    gridBagConstraints11.fill = 2;
    gridBagConstraints11.insets = new Insets(0, 0, 0, 12);
    gridBagConstraints11.weightx = 1.0D;
    this.txtFrom = new ActionEditorField(this.wfs, this.plan, this.docRepos);
    this.txtFrom.setPreferredSize(new Dimension(280, 25));
    p.add(this.txtFrom, gridBagConstraints11);
  }

  private void makeSubjectActionEditorField(JPanel p) {
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = 18;
    gridBagConstraints1.fill = 1;
    gridBagConstraints1.weightx = 1.0D;
    gridBagConstraints1.insets = new Insets(0, 0, 8, 12);
    this.txtSubject = new ActionEditorField(this.wfs, this.plan, this.docRepos);
    p.add(this.txtSubject, gridBagConstraints1);
  }

  private void makeFromLabel(JPanel p) {
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.anchor = 18;
    gridBagConstraints2.insets = new Insets(8, 8, 2, 2);
    this.lblFrom = new JLabel();
    this.lblFrom.setText(this.msgCat.getMsg("From:"));
    p.add(this.lblFrom, gridBagConstraints2);
  }

  private void makeSubjectLabel(JPanel p) {
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = 18;
    gridBagConstraints.insets = new Insets(8, 8, 2, 2);
    JLabel aesSubjectLabel = new JLabel();
    aesSubjectLabel.setText(this.msgCat.getMsg("Subject"));
    p.add(aesSubjectLabel, gridBagConstraints);
  }

  /**
   * Spans grid rows 0 to 3 of the inner panel, the rows the three attachment buttons occupy in
   * column 1, and fills both ways.
   */
  private GridBagConstraints getAttachmentTableConstraints() {
    GridBagConstraints attachmentTableConstraints = new GridBagConstraints();
    attachmentTableConstraints.gridx = 0;
    attachmentTableConstraints.gridy = 0;
    attachmentTableConstraints.gridheight = 4;
    attachmentTableConstraints.fill = 1;
    attachmentTableConstraints.anchor = 18;
    attachmentTableConstraints.weightx = 1.0D;
    attachmentTableConstraints.insets = new Insets(10, 32, 0, 0);
    return attachmentTableConstraints;
  }

  /**
   * Places one attachment button in column 1 at the given row; ipady 6 adds height and fill 2
   * stretches it to the column width.
   */
  private GridBagConstraints getAttachmentButtonCoinstraints(int gridy) {
    GridBagConstraints attachmentButtonCoinstraint = new GridBagConstraints();
    attachmentButtonCoinstraint.gridx = 1;
    attachmentButtonCoinstraint.gridy = gridy;
    attachmentButtonCoinstraint.ipady = 6;
    attachmentButtonCoinstraint.fill = 2;
    attachmentButtonCoinstraint.anchor = 18;
    attachmentButtonCoinstraint.insets = new Insets(8, 6, 0, 12);
    return attachmentButtonCoinstraint;
  }

  private void makeAddressPanel() {
    this.addrPanel.setLayout(new GridBagLayout());
    addTab(this.msgCat.getMsg("Addresses"), this.addrPanel);
    this.addrPanel.setVisible(false);
    GridBagConstraints gridBagConstraints2 = ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(0, 0);
    gridBagConstraints2.gridwidth = 3;
    gridBagConstraints2.weightx = 1.0D;
    gridBagConstraints2.insets.left = 69;
    this.txtEmail.setPreferredSize(new Dimension(0, 25));
    this.addrPanel.add(this.txtEmail, gridBagConstraints2);
    this.btnTo.setText(this.msgCat.getMsg("To"));
    this.btnTo.setActionCommand("To");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(0, 12, 0, 0);
    this.addrPanel.add(this.btnTo, gridBagConstraints);
    this.btnTo.setPreferredSize(new Dimension(75, 25));
    this.btnCc.setText(this.msgCat.getMsg("Cc"));
    this.btnCc.setActionCommand("Cc");
    this.btnCc.setPreferredSize(new Dimension(75, 25));
    // The same constraints object is reused with only gridy changed, so Cc and Bcc stack under To
    // in column 0.
    gridBagConstraints.gridy = 2;
    this.addrPanel.add(this.btnCc, gridBagConstraints);
    this.btnBcc.setText(this.msgCat.getMsg("Bcc"));
    this.btnBcc.setActionCommand("Bcc");
    this.btnBcc.setPreferredSize(new Dimension(75, 25));
    gridBagConstraints.gridy = 3;
    this.addrPanel.add(this.btnBcc, gridBagConstraints);
    this.toListSp.setViewportView(this.toList);
    GridBagConstraints panelPanelConstraints = ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(2, 1);
    this.addrPanel.add(this.toListSp, panelPanelConstraints);
    this.ccListSp.setViewportView(this.ccList);
    panelPanelConstraints = ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(2, 2);
    this.addrPanel.add(this.ccListSp, panelPanelConstraints);
    this.bccListSp.setViewportView(this.bccList);
    panelPanelConstraints = ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(2, 3);
    this.addrPanel.add(this.bccListSp, panelPanelConstraints);
    this.btnDelete.setText(this.msgCat.getMsg("Delete Selected"));
    this.btnDelete.setActionCommand("Delete Selected");
    // Reused again to place Delete Selected under the lists in column 2, row 4.
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    this.addrPanel.add(this.btnDelete, gridBagConstraints);
    this.btnDelete.setPreferredSize(new Dimension(132, 25));
    this.addrPanel.add(Box.createVerticalStrut(15), ConstraintsGenerator.getInstance().getFixedFillingConstraints(1, 5));
  }

  /**
   * The call order matters: populateValues may disable the newer-format fields for an older
   * action, setEnables then applies edit mode to the shared fields, and maskButtons sets Edit and
   * Remove from row and column, which start at -1.
   */
  public void show() {
    buildUI();
    populateValues();
    setEnables();
    maskButtons();
    showDialog();
  }

  protected boolean isEmptyName() {
    return true;
  }

  /**
   * Replaces only a blank name or one equal to the bare prefix, so a name the user typed is kept;
   * with prefix P and subject Welcome the name becomes P followed by Welcome, passed through
   * setTruncatedName.
   */
  protected void setDefaultName() {
    String text = this.txtName.getText().trim();
    String defaultNamePrefix = getDefaultNamePrefix();
    if ((text.length() == 0) || (text.equals(defaultNamePrefix))) {
      setTruncatedName(defaultNamePrefix + this.txtSubject.getText());
    }
  }

  /**
   * Routes each button to its handler by the identity of the event source; Cancel closes the
   * dialog without writing anything to the action.
   */
  protected void processActionEvent(ActionEvent arg) {
    Object target = arg.getSource();
    if (isDestinationActionEventSource(target)) {
      processDestinationActionEvent(target);
    } else if (target.equals(this.btnDelete)) {
      handleDeleteButton();
    } else if (target.equals(this.btnAdd)) {
      handleAddButton();
    } else if (target.equals(this.btnEdit)) {
      handleEditButton();
    } else if (target.equals(this.btnRemove)) {
      handleRemoveButton();
    } else if (target.equals(this.btnOk)) {
      handleOkButton();
    } else if (target.equals(this.btnCancel)) {
      disposeDialog();
    } else if (target.equals(this.btnHelp)) {
      handleHelpButton();
    }
  }

  private boolean isDestinationActionEventSource(Object target) {
    return (target.equals(this.btnTo)) || (target.equals(this.btnCc)) || (target.equals(this.btnBcc));
  }

  private void processDestinationActionEvent(Object target) {
    if (target.equals(this.btnTo)) {
      handleToButton();
    } else if (target.equals(this.btnCc)) {
      handleCcButton();
    } else if (target.equals(this.btnBcc)) {
      handleBccButton();
    }
  }

  /**
   * Name and notes are loaded on every call; a brand-new action has no stored arguments, so
   * loading stops there and the fields keep their defaults. Parsing failures are only logged,
   * leaving any fields filled before the failure.
   */
  private void populateValues() {
    this.txtName.setText(this.action.getActionName());
    this.txtDescription.setText(this.action.getActionDescription());
    if (this.brandNewAction) {
      return;
    }
    String[] parameters = Utils.getParametersList(this.action.getArgumentsUDANames());
    try {
      // The action's class name decides the format. For older actions the From and attachment
      // controls are disabled, since updateJavaActionForPreV11 does not save them from the dialog.
      if (isPreV11JavaActionUsed()) {
        populateValuesForPreV11(parameters);
        disableV11Fields();
      } else {
        populateValues(parameters);
      }
    } catch (Exception ex) {
      Log.printStack(0, ex);
    }
  }

  private void populateValues(String[] parameters) throws Exception {
    // The whole message is in the first parameter as a JS-quoted XML string; it is unquoted before
    // EmailMessageStruct parses it, and a null result leaves the dialog with its defaults.
    String mail = parameters[0];
    EmailMessageStruct struct = EmailMessageStruct.convertFromXML(JSConversions.unquote4JS(mail));
    if (struct == null) {
      return;
    }
    updateLists(struct);
    // Empty stored values are skipped, leaving the field's current text.
    if (StringUtils.isNotEmpty(struct.getSubject())) {
      this.txtSubject.setText(struct.getSubject());
    }
    if (StringUtils.isNotEmpty(struct.getFrom())) {
      this.txtFrom.setText(struct.getFrom());
    }
    if (StringUtils.isNotEmpty(struct.getBody())) {
      this.txtBody.setText(struct.getBody());
    }
    // A missing MIME type, or any value other than text/plain (compared case-insensitively after
    // unquoting), selects HTML.
    if (struct.getMimeType() == null) {
      this.btnHtml.setSelected(true);
    } else if ("text/plain".equalsIgnoreCase(JSConversions.unquote4JS(struct.getMimeType()))) {
      this.btnPlainText.setSelected(true);
    } else {
      this.btnHtml.setSelected(true);
    }
    // Cleared first, so that only a stored TEXT_ALL_FILES by-path entry, found while loading the
    // by-path list, ticks the checkbox.
    this.chkboxAttachments.setSelected(false);
    populateAttachments(struct);
  }

  /**
   * Each recipient array is unquoted by getArgumentList, which also records the values as
   * constants, and is then appended to both the list model and the vector.
   */
  private void updateLists(EmailMessageStruct struct) {
    if (struct.getTo() != null)
      updateList(getArgumentList(struct.getTo()), this.toListModel, this.toVec);
    if (struct.getCc() != null)
      updateList(getArgumentList(struct.getCc()), this.ccListModel, this.ccVec);
    if (struct.getBcc() != null)
      updateList(getArgumentList(struct.getBcc()), this.bccListModel, this.bccVec);
  }

  /**
   * Reads positional parameters: 0 is To, 2 Cc, 3 Bcc, 4 subject, 5 body and the optional 6 the
   * MIME type. Index 1 is not read, and a non-empty array must have at least six entries.
   */
  private void populateValuesForPreV11(String[] parameters) throws Exception {
    if (parameters.length == 0) {
      return;
    }
    if (StringUtils.isNotEmpty(parameters[0])) {
      // The unquoted semicolon-separated list is wrapped in quotes because updateList(String, ...)
      // strips the first and last character before splitting.
      updateList('"' + JSConversions.unquote4JS(parameters[0]) + '"', this.toListModel, this.toVec);
    }
    if (StringUtils.isNotEmpty(parameters[2])) {
      updateList('"' + JSConversions.unquote4JS(parameters[2]) + '"', this.ccListModel, this.ccVec);
    }
    if (StringUtils.isNotEmpty(parameters[3])) {
      updateList('"' + JSConversions.unquote4JS(parameters[3]) + '"', this.bccListModel, this.bccVec);
    }
    // An empty subject or body is replaced by two double quotes, an empty string literal, before
    // it is shown.
    if (StringUtils.equals(parameters[4], "")) {
      parameters[4] = "\"\"";
    }
    this.txtSubject.setText(parameters[4]);
    if (StringUtils.equals(parameters[5], "")) {
      parameters[5] = "\"\"";
    }
    this.txtBody.setText(parameters[5]);
    if (parameters.length > 6) {
      if ("text/plain".equalsIgnoreCase(JSConversions.unquote4JS(parameters[6]))) {
        this.btnPlainText.setSelected(true);
      } else {
        this.btnHtml.setSelected(true);
      }
    } else {
      this.btnHtml.setSelected(true);
    }
  }

  /**
   * Disabled text stays black, so a read-only view remains readable; From and the attachment
   * controls are not switched here.
   */
  private void setEnables() {
    this.btnTo.setEnabled(this.inEditMode);
    this.btnCc.setEnabled(this.inEditMode);
    this.btnBcc.setEnabled(this.inEditMode);
    this.btnDelete.setEnabled(this.inEditMode);
    this.txtEmail.setEnabled(this.inEditMode);
    this.txtEmail.setDisabledTextColor(Color.black);
    this.txtSubject.setEnabled(this.inEditMode);
    this.txtSubject.setDisabledTextColor(Color.black);
    this.txtBody.setEnabled(this.inEditMode);
    this.txtBody.setDisabledTextColor(Color.black);
    this.btnPlainText.setEnabled(this.inEditMode);
    this.btnHtml.setEnabled(this.inEditMode);
    this.txtName.setEnabled(this.inEditMode);
    this.txtName.setDisabledTextColor(Color.black);
    this.txtDescription.setEnabled(this.inEditMode);
    this.txtDescription.setDisabledTextColor(Color.black);
    this.btnOk.setEnabled(this.inEditMode);
  }

  /**
   * Appends tokens in order to both the vector and the model so their indices stay aligned; null
   * or empty input adds nothing.
   */
  private void updateList(String[] inputTokens, DefaultListModel model, Vector vec) {
    if (inputTokens == null || inputTokens.length <= 0)
      return;
    for (int i = 0; i < inputTokens.length; i++) {
      vec.addElement(inputTokens[i]);
      model.addElement(inputTokens[i]);
    }
  }

  private void handleHelpButton() {
    GVApplet bwfApplet = (GVApplet) AppletList.getApplet("GPUI");
    if (bwfApplet != null)
      bwfApplet.showHelpSection("SendEmailActionEditor.html");
  }

  /**
   * Nothing is saved without at least one To entry: the error names the To button's label, and
   * focus returns to tab 0 and the address field. Error-handling settings are validated before
   * anything is written and applied after the action arguments are updated.
   */
  private void handleOkButton() {
    ModelException mex;
    if (this.toListModel.size() == 0) {
      mex = new ModelException(21101);
      mex.setParam(0, this.btnTo.getText());
      WindowUtil.errDlg(this.msgCat.getMsg("dialog.invalidData.title"), mex);
      selectTab(0);
      this.txtEmail.requestFocus();
      return;
    }
    if (!validateErrorHandling()) {
      return;
    }
    updateAction();
    applyErrorHandling();
    disposeDialog();
  }

  private void handleRemoveButton() {
    int[] selRows = this.tblAttachments.getSelectedRows();
    // Rows are removed from the highest selected index down so the lower indices stay valid; for
    // example, selected rows 1 and 3 remove row 3 first, then row 1.
    for (int count = selRows.length; count > 0; count--) {
      this.model.removeRow(selRows[(count - 1)]);
    }
    adjustColumnWidth();
    // The recorded cell may no longer exist, so it is cleared and Edit and Remove stay disabled
    // until the next click.
    this.row = -1;
    this.column = -1;
    maskButtons();
  }

  private void handleEditButton() {
    this.emailAttachmentDialog = new EmailAttachmentsDialog(this.wfs, this.plan, this.docRepos);
    this.emailAttachmentDialog.buildUI();
    try {
      // Reads the cell the mouse listener last recorded. A path known as a constant is quoted
      // again so the dialog shows it in literal form; on failure the exception is logged and the
      // dialog opens without a preset path.
      String value = (String) this.tblListener.getValueAt(this.row, this.column);
      if (isConstantPath(value))
        value = JSConversions.quote4JS(value);
      this.emailAttachmentDialog.setTextPath(value);
    } catch (Exception ex) {
      Log.println(0, "Ignore Exception : Failed to unquote :" + ex.toString());
    }
    this.emailAttachmentDialog.showDialog();
    if (this.emailAttachmentDialog.isCancelled()) {
      return;
    }
    String filePath = updateConstantPaths(this.emailAttachmentDialog.getPathText());
    // Checked before isExisting because an unchanged path would otherwise match its own row and be
    // reported as a duplicate.
    if (this.model.getValueAt(this.row, this.column).equals(filePath)) {
      return;
    }
    if (isExisting(filePath)) {
      return;
    }
    model.setValueAt(filePath, this.row, this.column);
    adjustColumnWidth();
  }

  private void handleAddButton() {
    this.emailAttachmentDialog = new EmailAttachmentsDialog(this.wfs, this.plan, this.docRepos);
    this.emailAttachmentDialog.buildUI();
    this.emailAttachmentDialog.showDialog();
    if (this.emailAttachmentDialog.isCancelled()) {
      return;
    }
    // A quoted literal is stored unquoted in the table and remembered as a constant path;
    // isExisting shows an error and stops the add if the same trimmed path is already listed.
    String filePath = updateConstantPaths(this.emailAttachmentDialog.getPathText());
    if (isExisting(filePath)) {
      return;
    }
    this.model.addRow(new Object[] { filePath });
    adjustColumnWidth();
  }

  /**
   * Returns the path unchanged unless it is a single quoted literal; in that case the unquoted
   * text is returned and added to constantPaths, so report.pdf given with its quotes yields
   * report.pdf without them. If unquoting throws, the input is returned as it was.
   */
  private String updateConstantPaths(String filePath) {
    try {
      if (!isQuotedString(filePath)) {
        return filePath;
      }
      filePath = JSConversions.unquote4JS(filePath);
      this.constantPaths.add(filePath);
      return filePath;
    } catch (Exception ex) {
      Log.println(0, "Ignore Exception : Failed to unquote :" + ex.toString());
    }
    return filePath;
  }

  /**
   * Only the first list with a selection, checked in To, Cc, Bcc order, loses its selected entry.
   */
  private void handleDeleteButton() {
    if (isSomeSelection(this.toList)) {
      removeItem(this.toList, this.toListModel, this.toVec);
    } else if (isSomeSelection(this.ccList)) {
      removeItem(this.ccList, this.ccListModel, this.ccVec);
    } else if (isSomeSelection(this.bccList)) {
      removeItem(this.bccList, this.bccListModel, this.bccVec);
    }
  }

  private boolean isSomeSelection(JList list) {
    return !list.isSelectionEmpty();
  }

  private void handleBccButton() {
    handleAddressButton(this.bccVec, this.bccListModel);
  }

  private void handleCcButton() {
    handleAddressButton(this.ccVec, this.ccListModel);
  }

  private void handleToButton() {
    handleAddressButton(this.toVec, this.toListModel);
  }

  /**
   * Blank input is ignored. Otherwise the field's mode picks how the entry is stored: modes C and
   * V are handled explicitly, and any other mode goes through the expression path.
   */
  private void handleAddressButton(Vector vec, DefaultListModel model) {
    if (this.txtEmail.getText().trim().length() == 0) {
      return;
    }
    if (this.txtEmail.getMode().equals("C")) {
      setCValuetoList(vec, model);
    } else if (this.txtEmail.getMode().equals("V")) {
      setVValueToList(vec, model);
    } else {
      setEValueToList(vec, model);
    }
  }

  /**
   * The field text is taken as the address itself. It must parse as an address containing '@', and
   * accepted values are recorded as constants so they are quoted on save.
   */
  private void setCValuetoList(Vector vec, DefaultListModel model) {
    String s = this.txtEmail.getText().trim();
    if (!isValidEmailAddress(s)) {
      showInvalidRecipientDialog(s);
      return;
    }
    this.constantAddrs.add(s);
    vec.addElement(s);
    model.addElement(s);
  }

  /**
   * No validation here: the vector gets the field's expression while the list shows its text, so
   * the saved value can differ from the displayed one.
   */
  private void setVValueToList(Vector vec, DefaultListModel model) {
    String s = this.txtEmail.getText().trim();
    vec.addElement(this.txtEmail.getExpression().trim());
    model.addElement(s);
  }

  /**
   * A string literal is unquoted and validated like a constant address; if unquoting throws, the
   * raw expression is kept and added without validation. Non-literal expressions are stored and
   * shown unchanged.
   */
  private void setEValueToList(Vector vec, DefaultListModel model) {
    String s = this.txtEmail.getExpression().trim();
    if (ActionEditorField.isStringLiteral(s)) {
      try {
        s = JSConversions.unquote4JS(s);
        if (!isValidEmailAddress(s)) {
          showInvalidRecipientDialog(s);
          return;
        }

        this.constantAddrs.add(s);
      } catch (Exception ex) {
        Log.println(0, "Ignore Exception : Failed to unquote :" + s + ":" + ex.toString());
      }
    }
    vec.addElement(s);
    model.addElement(s);
  }

  /**
   * Shows the text of model exception 18611 followed by the rejected address.
   */
  private void showInvalidRecipientDialog(String emailAddress) {
    ModelException msg = new ModelException(18611);
    WindowUtil.errDlg(this.msgCat.getMsg("dialog.error.title"), msg.toString() + " : " + emailAddress);
  }

  /**
   * Unquotes each stored recipient and records it as a constant. An entry that fails to unquote is
   * kept raw and not recorded, so it is saved back unchanged; null or empty input gives an empty
   * array.
   */
  private String[] getArgumentList(String[] array) {
    if (ArrayUtils.isEmpty(array)) {
      return new String[0];
    }
    String[] list = new String[array.length];

    for (int i = 0; i < array.length; i++) {
      try {
        list[i] = JSConversions.unquote4JS(array[i]);
        constantAddrs.add(list[i]);
      } catch (Exception e) {
        list[i] = array[i];
      }
    }
    return list;
  }

  private String[] getAddrArray(Vector v) {
    String[] list = new String[v.size()];
    for (int i = 0; i < v.size(); i++) {
      if (constantAddrs.contains(v.get(i)))
        list[i] = JSConversions.quote4JS((String) v.get(i));
      else
        list[i] = ((String) v.get(i));
    }
    return list;
  }

  /**
   * Saves in the same format that was detected on load; any failure is logged and reported in an
   * error dialog.
   */
  private void updateAction() {
    try {
      if (isPreV11JavaActionUsed()) {
        updateJavaActionForPreV11();
      } else {
        updateJavaAction();
      }
    } catch (Exception ex) {
      Log.printStack(0, ex);
      ModelException modelex = new ModelException(20012, ex);
      WindowUtil.errDlg(this.msgCat.getMsg("Error"), modelex);
    }
  }

  /**
   * The argument string is two tags: the JS-quoted XML of the message, then the literal sec.
   * updateActionFromConfigFile runs after the name, notes and arguments are set.
   */
  private void updateJavaAction() throws Exception {
    EmailMessageStruct messageStruct = getEmailMessageStruct();
    StringBuilder message = new StringBuilder();
    message.append(Utils.makeETags(JSConversions.quote4JS(messageStruct.convertToXML()), false));
    message.append(Utils.makeETags("sec", false));
    this.action.setActionName(this.txtName.getText());
    this.action.setActionDescription(this.txtDescription.getText());
    this.action.setArgumentsUDANames(message.toString());
    updateActionFromConfigFile();
  }

  /**
   * Recipients are quoted again by getAddrArray and the MIME type is stored as a quoted literal,
   * while subject, body and From are saved as expressions from their fields.
   */
  private EmailMessageStruct getEmailMessageStruct() {
    EmailMessageStruct messageStruct = new EmailMessageStruct();
    messageStruct.setTo(getAddrArray(this.toVec));
    messageStruct.setCc(getAddrArray(this.ccVec));
    messageStruct.setBcc(getAddrArray(this.bccVec));
    messageStruct.setMimeType(JSConversions.quote4JS(getMimeType()));
    messageStruct.setFrom(getFromAddress());
    messageStruct.setSubject(this.txtSubject.getExpression());
    messageStruct.setBody(this.txtBody.getExpression());
    // Refreshes the attachments field from the table; the file list is set on the message only
    // when at least one non-blank path remains.
    getAttachments();
    if (this.isNotEmpty(attachments)) {
      String[] attachmentsArray = attachments.toArray(new String[attachments.size()]);
      messageStruct.setFileAttachments(attachmentsArray);
    }
    // The checkbox state becomes the presence or absence of TEXT_ALL_FILES in attachmentsByPath,
    // which otherwise keeps the by-path entries loaded from the message.
    if (this.isProcessAttachments()) {
      ensureProcessAttachmentsIncluded();
    } else {
      ensureProcessAttachmentsExcluded();
    }
    if (this.isNotEmpty(attachmentsByPath)) {
      String pathArray[] = attachmentsByPath.toArray(new String[attachmentsByPath.size()]);
      messageStruct.setProcessAttachmentsByPath(pathArray);
    }
    if (this.isNotEmpty(attachmentsByName)) {
      String pathArray[] = attachmentsByName.toArray(new String[attachmentsByName.size()]);
      messageStruct.setProcessAttachmentsByName(pathArray);
    }
    return messageStruct;
  }

  /**
   * Returns the expression when its unquoted text is not blank, or when unquoting throws; a blank
   * literal gives null, so the message carries no From value.
   */
  private String getFromAddress() {
    String from = this.txtFrom.getExpression();
    try {
      if (!StringUtils.isBlank(JSConversions.unquote4JS(from)))
        return from;
    } catch (Exception ex) {
      Log.println(0, "Ignore Exception : Failed to unquote :" + ex.toString());
      return from;
    }
    return null;
  }

  private void ensureProcessAttachmentsIncluded() {
    if (!attachmentsByPath.contains(TEXT_ALL_FILES))
      attachmentsByPath.add(TEXT_ALL_FILES);
  }

  private void ensureProcessAttachmentsExcluded() {
    // remove(Object) drops one occurrence per call, so the loop runs until no copy is left.
    while (attachmentsByPath.contains(TEXT_ALL_FILES))
      attachmentsByPath.remove(TEXT_ALL_FILES);
  }

  /**
   * Writes the positional layout that populateValuesForPreV11 reads: To, From, Cc, Bcc, subject,
   * body, MIME type, then sec. Recipients are joined with semicolons, and From comes from the
   * server option, not from the dialog.
   */
  private void updateJavaActionForPreV11() throws ModelException {
    String to = getArgumentList(this.toVec);
    String cc = getArgumentList(this.ccVec);
    String bcc = getArgumentList(this.bccVec);
    String from = this.wfs.getServerOption("TWFServerEmailAddress");
    String mimeType = getMimeType();
    StringBuilder preV11EmailAttr = new StringBuilder();
    // The second makeETags argument is true for the recipient, From and MIME values and false for
    // the subject, the body and the trailing tag.
    preV11EmailAttr.append(Utils.makeETags(to, true));
    preV11EmailAttr.append(Utils.makeETags(from, true));
    preV11EmailAttr.append(Utils.makeETags(cc, true));
    preV11EmailAttr.append(Utils.makeETags(bcc, true));
    preV11EmailAttr.append(Utils.makeETags(this.txtSubject.getExpression(), false));
    preV11EmailAttr.append(Utils.makeETags(this.txtBody.getExpression(), false));
    preV11EmailAttr.append(Utils.makeETags(mimeType, true));
    preV11EmailAttr.append(Utils.makeETags("sec", false));
    this.action.setArgumentsUDANames(preV11EmailAttr.toString());
    this.action.setActionName(this.txtName.getText());
    this.action.setActionDescription(this.txtDescription.getText());
  }

  /**
   * Removes the same index from the model and the vector, keeping them aligned; nothing happens
   * when no entry is selected.
   */
  private void removeItem(JList list, DefaultListModel model, Vector vec) {
    int idx = list.getSelectedIndex();
    if (idx == -1) {
      return;
    }
    model.removeElementAt(idx);
    vec.removeElementAt(idx);
  }

  private void maskButtons() {
    if (this.row == -1 || this.column == -1 || this.model.getRowCount() == 0) {
      this.btnEdit.setEnabled(false);
      this.btnRemove.setEnabled(false);
    } else {
      this.btnEdit.setEnabled(true);
      this.btnRemove.setEnabled(true);
    }
  }

  /**
   * Blank rows are skipped and duplicates dropped. Constant paths are quoted back with quote4JS,
   * others are only trimmed; for example, a row report.pdf recorded in constantPaths is saved as
   * its quoted literal.
   */
  private void getAttachments() {
    attachments.clear();
    int rowCount = this.model.getRowCount();
    String emailPath = null;
    for (int row = 0; row < rowCount; row++) {
      String file = (String) this.model.getValueAt(row, 0);
      if (StringUtils.isBlank(file)) {
        continue;
      }
      emailPath = file.trim();
      if (this.isConstantPath(file))
        emailPath = JSConversions.quote4JS(file);
      if (!attachments.contains(emailPath))
        attachments.add(emailPath);
    }

  }

  /**
   * Only the file list goes into the table; the by-path and by-name entries stay in fields and are
   * saved back by getEmailMessageStruct.
   */
  private void populateAttachments(EmailMessageStruct struct) {
    populateFileAttachments(struct.getFileAttachments());
    populateProcessInstanceAttachmentsByPath(struct.getProcessAttachmentsByPath());
    populateProcessInstanceAttachmentsByName(struct.getProcessAttachmentsByName());
  }

  private void populateProcessInstanceAttachmentsByName(String[] attachments) {
    this.attachmentsByName.clear();
    if (attachments == null) {
      return;
    }
    for (int count = 0; count < attachments.length; count++) {
      String pathName = attachments[count];
      if (!this.attachmentsByName.contains(pathName))
        this.attachmentsByName.add(pathName);
    }
  }

  private void populateProcessInstanceAttachmentsByPath(String[] attachments) {
    this.attachmentsByPath.clear();
    if (attachments == null) {
      return;
    }
    for (int count = 0; count < attachments.length; count++) {
      String pathName = attachments[count];
      // The all-files entry ticks the checkbox and is still kept in the list, so unticking before
      // save removes it.
      if (pathName.equals(TEXT_ALL_FILES))
        this.chkboxAttachments.setSelected(true);
      if (!this.attachmentsByPath.contains(pathName))
        this.attachmentsByPath.add(pathName);
    }
  }

  /**
   * Appends rows without clearing the table; quoted literals are unquoted and recorded as constant
   * paths before display.
   */
  private void populateFileAttachments(String[] attachments) {
    if (attachments != null && attachments.length > 0) {
      int count = attachments.length;
      for (int arrayCount = 0; arrayCount < count; arrayCount++) {
        String filePath = updateConstantPaths(attachments[arrayCount]);
        this.model.addRow(new Object[] { filePath });
      }
    }
    adjustColumnWidth();
  }

  /**
   * Compares the trimmed path with each row's trimmed value and shows error 18214 on the first
   * match, so callers only need to return when the result is true.
   */
  private boolean isExisting(String filepath) {
    int count = this.model.getRowCount();
    boolean isExisting = false;
    for (int row = 0; row < count; row++) {
      String tblValue = filepath.trim();
      if (tblValue.equals(((String) this.model.getValueAt(row, 0)).trim())) {
        ModelException ex = new ModelException(18214);
        WindowUtil.errDlg(this.msgCat.getMsg("dialog.error.title"), ex);
        isExisting = true;
        break;
      }
    }
    return isExisting;
  }

  /**
   * The preferred width is the widest path in pixels plus 10, or the column minimum if that is
   * larger; paths 120 and 180 pixels wide give 190.
   */
  private void adjustColumnWidth() {
    FontMetrics metrics = this.tblAttachments.getFontMetrics(this.tblAttachments.getFont());
    int maxWidth = 0;
    int minWidth = this.tblAttachments.getColumnModel().getColumn(0).getMinWidth();
    for (int row = 0; row < this.tblAttachments.getRowCount(); row++) {
      String value = (String) this.tblAttachments.getValueAt(row, 0);
      if (metrics.stringWidth(value) > maxWidth) {
        maxWidth = metrics.stringWidth(value);
      }
    }
    if (minWidth > maxWidth) {
      this.tblAttachments.getColumnModel().getColumn(0).setPreferredWidth(minWidth);
    } else {
      this.tblAttachments.getColumnModel().getColumn(0).setPreferredWidth(maxWidth + 10);
    }
  }

  private void updateList(String inputTokens, DefaultListModel model, Vector vec) {
    inputTokens = inputTokens.substring(1, inputTokens.length() - 1);
    StringTokenizer st = new StringTokenizer(inputTokens, ";");
    while (st.hasMoreTokens()) {
      String nextToken = st.nextToken().trim();
      if (nextToken != null && nextToken.length() > 0) {
        vec.addElement(nextToken);
        // A leading 'C' marks a constant; the list shows it without the marker
        if (nextToken.length() > 0 && nextToken.charAt(0) == 'C')
          nextToken = nextToken.substring(1);
        model.addElement(nextToken);
      }
    }
  }

  private boolean isNotEmpty(Collection<?> collection) {
    return collection != null && !collection.isEmpty();
  }

  /**
   * Joins the stored values with semicolons and drops the trailing one; a and b give a;b, and an
   * empty vector gives an empty string.
   */
  private String getArgumentList(Vector vec) {
    String address = "";
    if (isNotEmpty(vec)) {
      StringBuilder addresses = new StringBuilder();
      for (int i = 0; i < vec.size(); i++) {
        String token = (String) vec.elementAt(i);
        addresses.append(token).append(";");
      }
      address = addresses.toString().substring(0, addresses.length() - 1);
    }
    if (address == null) {
      address = "";
    }
    return address.trim();
  }

  /**
   * setEnables leaves these controls alone, so they stay disabled for an older action.
   */
  private void disableV11Fields() {
    this.lblFrom.setEnabled(false);
    this.txtFrom.setEnabled(false);
    this.lblAttachment.setEnabled(false);
    this.tblAttachments.setEnabled(false);
    this.btnAdd.setEnabled(false);
    this.btnEdit.setEnabled(false);
    this.btnRemove.setEnabled(false);
    this.chkboxAttachments.setEnabled(false);
  }

  /**
   * Escaped backslash pairs and escaped quotes are removed first; the rest must start and end with
   * a quote and contain no other quote. So a quoted say \"hi\" qualifies, while "a" + "b" does
   * not.
   */
  private static boolean isQuotedString(String filename) {
    filename = filename.trim().replaceAll("\\\\\\\\", "").replaceAll("\\\\\"", "");
    final String regEx = "^\"[^\"]*\"$";
    boolean result = filename.matches(regEx);
    return result;
  }

  /**
   * Matches whether the value is given with or without surrounding quotes.
   */
  private boolean isConstantPath(String value) {
    return constantPaths.contains(quotes + value + quotes) || constantPaths.contains(value);
  }

  /**
   * With no action this reports the newer format; otherwise the action's class name is compared
   * with the older class name held in the message catalog.
   */
  private boolean isPreV11JavaActionUsed() {
    if (this.action == null) {
      return false;
    }
    return this.action.getClassName().equals(msgCat.getMsg("action.classname.preV11.sendEmail"));
  }

  private String getMimeType() {
    return this.btnPlainText.isSelected() ? TEXT_PLAIN_MIME_TYPE : TEXT_HTML_MIME_TYPE;
  }

  private boolean isProcessAttachments() {
    return this.chkboxAttachments.isSelected();
  }

  private void addListenersForAddressLists() {
    addListSelectionListenr(this.toList, this.toVec);
    addListSelectionListenr(this.ccList, this.ccVec);
    addListSelectionListenr(this.bccList, this.bccVec);
  }

  /**
   * Selecting an entry copies its stored value, not the displayed text, into the entry field,
   * quoting it when it is a valid address. Exceptions are logged and ignored, including the one
   * from index -1 when the selection empties.
   */
  private void addListSelectionListenr(final JList list, final Vector vec) {
    list.addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        try {
          if (vec == null) {
            return;
          }
          String s = (String) vec.get(list.getSelectedIndex());
          if (s == null)
            return;
          if (isValidEmailAddress(s))
            s = JSConversions.quote4JS(s);
          txtEmail.setText(s);
        } catch (Exception excp) {
          Log.println(0, "Failed to set text to addr field:" + excp);
        }
      }
    });
  }

  /**
   * An address must both parse as an InternetAddress and contain '@'; a parse failure returns
   * false instead of throwing.
   */
  private boolean isValidEmailAddress(String emailAddress) {
    InternetAddress emailAddr = null;
    try {
      emailAddr = new InternetAddress(emailAddress);
      String[] addresses = { emailAddr.getAddress() };
      for (String address : addresses) {
        if (!hasDomainPart(address)) {
          return false;
        }
      }
      return true;
    } catch (AddressException e) {
      return false;
    }
  }

  private boolean hasDomainPart(String address) {
    return address.indexOf('@') != - 1;
  }

}
