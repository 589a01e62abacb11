package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Editor for a rules action. Its argument list holds the configuration file path, the service
 * name, the entry point and a fixed trailing "sec". Both combo boxes are filled from the XML
 * configuration file.
 */
public class BlazeRulesActionEditor
	extends GraphicalActionEditorImpl
	implements ItemListener
{

	private JLabel lblFileName;
	private JTextField txtFileName;
	private JComboBox combBoxServiceName, combBoxInvokFunction;
	private JButton btnBrw;

	private Element root = null;
	private ModelException initialException = null;
	/**
	 * True while populateValues runs. Parse errors are then stored in initialException and shown
	 * from windowOpened, rather than as a dialog before the editor is visible.
	 */
	private boolean initialFlag = true;
	private final String ERROR_MESSAGE_TITLE = msgCat.getMsg("dialog.invalidData.title");

	public BlazeRulesActionEditor()
	{
		super();
		setDefaultNamePrefix(msgCat.getMsg("blaze_rule_act_"));
		this.initialException = null;
	}

	public void show()
	{
		buildUI();
		try
		{
			this.initialFlag = true;
			populateValues();
			this.initialFlag = false;
		}
		catch (Exception ex)
		{
			// The flag is cleared on failure too, so later browse errors show their dialog at
			// once.
			this.initialFlag = false;
		}
		enableControls();
		showDialog();
	}

	/**
	 * Called to do the essential work of retrieveing resource information and
	 * displaying it on the controls of the resource editor.
     * @throws Exception 
	 */
	private void populateValues() throws Exception
	{
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());

		// A new action has no stored arguments, so extraParams would have no entries to read.
		if (brandNewAction)
			return;

		// get arguments required for the optional parameters
		String[] extraParams = Utils.getParametersList(action.getArgumentsUDANames());
		// get the value for "serverConfiguration"
		String serverConfNo =
			com.belnonex.iflow.common.JSConversions.unquote4JS(extraParams[0].trim());
		// The field keeps the stored path as written. Only the copy used for parsing is resolved.
		txtFileName.setText(serverConfNo);
		if (!LocalDMSInfo.isTraditionalDmsUsed())
		{
			// With the new DMS, a relative path is resolved against the attachments directory. For
			// example, "rules/a.xml" under "/dms/att" becomes "/dms/att/rules/a.xml". Absolute
			// paths are unchanged.
			serverConfNo = getToken(serverConfNo);
		}

		// populate the selection fields
		addServices(serverConfNo);
		// Parsing failed. The combos stay unfilled, and the error is shown when the window opens.
		if (root == null)
		{
			return;
		}
		// get the value for "blazeServiceName"
		serverConfNo =
			com.belnonex.iflow.common.JSConversions.unquote4JS(extraParams[1].trim());
		// Entry points are loaded here because selecting an item that is already selected fires no
		// item event.
		addEntryPoints(serverConfNo);
		combBoxServiceName.setSelectedItem(serverConfNo.trim());

		// get the value for "invokenFunction"
		String invokenFunction =
			com.belnonex.iflow.common.JSConversions.unquote4JS(extraParams[2].trim());
		combBoxInvokFunction.setSelectedItem(invokenFunction.trim());

	}

	private String getToken(String serverConfNo)
	{
		String server_conf = serverConfNo;
		File f = new File(serverConfNo);
		if (!f.isAbsolute())
		{
			String path = LocalDMSInfo.getDmsAttachmentsDirectory();
			if (path != null)
			{
				server_conf = (new File(path, serverConfNo)).getAbsolutePath();
			}
		}
		return server_conf;
	}

	/**
	 * Action done to the action to specify all that has been entered for this simple action.
	 */
	private void updateAction()
	{
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());

		// generate the service UDA's parameter list
		StringBuffer sb = new StringBuffer();
		// The order must match the indices read in populateValues: file 0, service 1, entry point
		// 2.
		sb.append(
			Utils.makeETags(txtFileName.getText().trim().replace('\\', '/'),
				true));
		if (combBoxServiceName.getSelectedItem() != null)
			sb.append(
				Utils.makeETags(combBoxServiceName.getSelectedItem().toString(),
					true));
		if (combBoxInvokFunction.getSelectedItem() != null)
			sb.append(
				Utils.makeETags(combBoxInvokFunction.getSelectedItem().toString(),
					true));
		// the default value of the last param
		sb.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(sb.toString());
	}

	/**
	 * Processes generic ActionEvent.  Event may have been generated from button
	 * press or other control event.
	 * @param sEvt The ActionEvent.
	 */
	protected void processActionEvent(ActionEvent sEvt)
	{
		Object source = sEvt.getSource();
		if (source.equals(btnOk))
		{
			Object errorMessageArguments =
				null; //Should be either a String or a String[] or null
			if (txtFileName.getText().trim().length() == 0)
			{
				ModelException e = new ModelException(21101);
				e.setParam(0, lblFileName.getText());
				WindowUtil.errDlg(ERROR_MESSAGE_TITLE, e);
				txtFileName.requestFocus();
				return;
			}
			// root is null whenever the last parse of the chosen file failed, so OK requires a
			// readable configuration.
			if (root == null)
			{
				ModelException e = new ModelException(23002);
				e.setParam(0, this.txtFileName.getText());
				WindowUtil.errDlg(ERROR_MESSAGE_TITLE, e);
				txtFileName.requestFocus();
				return;
			}

			if (!validateErrorHandling())
				return;

			updateAction();
			applyErrorHandling();
			disposeDialog();
		}
		else if (source.equals(btnCancel))
		{
			disposeDialog();
		}
		else if (source.equals(btnHelp))
		{
			GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
			if (gvApplet != null)
				gvApplet.showHelpSection("RulesActionEditor.html");
		}
		else if (source.equals(this.btnBrw))
		{
			handleButtonBrowse();
		}
	}

	/**
	 * Reopens the chooser until the user cancels or picks a file that passes the path check and
	 * parses. Each rejection has already shown its error dialog.
	 */
	private void handleButtonBrowse()
	{
		try
		{
			while (true)
			{
				List rootList =
					LocalDMSInfo.getDirectories(
						LocalDMSInfo.DMS_ATTACHMENTS_TYPE,
						docRepos.getDMS());
				LocalFileChooser dmsFileChooser =
					LocalFileChooser.createCenteredModalDialog(
						null,
						rootList);
				dmsFileChooser.setTitle(msgCat.getMsg("Select Rule file"));
				dmsFileChooser.setVisible(true);

				if (dmsFileChooser.isCancelled())
					break;
				// This is null under the traditional DMS or when no root directories are returned.
				String dmsDirName = getDmsAttachmentDirName(rootList);

				if (!LocalDMSInfo.isTraditionalDmsUsed()
					&& !isValidateForDMSPath(
						dmsFileChooser.getFilePath(),
						dmsDirName))
				{
					continue;
				}

				addServices(dmsFileChooser.getFilePath());

				if (root == null)
				{
					continue;
				}
				else
				{
					// Under the new DMS the stored path is relative to the attachments directory.
					this.txtFileName.setText(
						getFilePath(dmsDirName, dmsFileChooser));
					break;
				}
			}
		}
		catch (ModelException me)
		{
			WindowUtil.errDlg(this.ERROR_MESSAGE_TITLE, me);
		}
	}

	/**
	 * Returns the first root with forward slashes and a trailing '/', e.g. "C:\dms\att" gives
	 * "C:/dms/att/".
	 */
	private String getDmsAttachmentDirName(List rootList)
	{
		String dmsDirName = null;
		if (!LocalDMSInfo.isTraditionalDmsUsed() //when new dms
			&& !rootList.isEmpty()) //and not empty
		{
			dmsDirName = ((String) rootList.get(0)).replace('\\', '/');
			if (!dmsDirName.endsWith("/"))
			{
				dmsDirName += "/";
			}
		}
		return dmsDirName;
	}

	private String getFilePath(
		String dmsDirName,
		LocalFileChooser dmsFileChooser)
	{
		String path = dmsFileChooser.getFilePath();
		if (!LocalDMSInfo.isTraditionalDmsUsed())
		{
			// Strips the directory prefix, e.g. "C:/dms/att/rules/a.xml" gives "rules/a.xml".
			// isValidateForDMSPath has already checked that the path starts with it.
			path =
				path.replaceFirst(RuleActionEditor.quote(dmsDirName), "");
		}
		return path;
	}

	/**
	 * Checks that the chosen file lies in the DMS attachments directory and
	 * shows an error dialog if not.
	 * 
	 * @param filename path of the chosen file
	 * @param dmsDirName DMS attachments directory
	 * @return true if the file lies in the directory
	 */
	private boolean isValidateForDMSPath(String filename, String dmsDirName)
	{
		// A null directory or an empty file name counts as invalid and shows the error.
		boolean valid = false;
		if (dmsDirName != null && StringUtils.isNotEmpty(filename))
		{
			valid = filename.startsWith(dmsDirName);
		}
		if (!valid)
		{
			ModelException me = new ModelException(18444);
			WindowUtil.errDlg(ERROR_MESSAGE_TITLE, me);
		}

		return valid;
	}

	/**
	 * A routine that enables and disables certain controls depending on the edit mode.
	 */
	private void enableControls()
	{
		boolean editable = inEditMode;
		txtName.setEnabled(editable);
		txtDescription.setEnabled(editable);
		txtFileName.setEnabled(editable);
		combBoxServiceName.setEnabled(editable);

		// set black color for disabled arguments
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		txtFileName.setDisabledTextColor(Color.black);

		btnOk.setEnabled(editable);
		btnBrw.setEnabled(editable);
	}

	/** 
	 * Builds the overall layout of the dialog.
	 */
	private void buildUI()
	{
		JPanel item0 = null;
		// i is the current row. Each label takes row i and increments it, so its field uses i - 1
		// to stay on the same row.
		int i = 0;
		createDialog(
			msgCat.getMsg("dialog.actionEditor.blazeRules.title"),
			507,
			450);
		item0 = new JPanel();
		i = 0;

		lblFileName = new JLabel();
		JLabel lblServiceName = new JLabel();
		JLabel lblInvokFunction = new JLabel();
		txtFileName = new JTextField();
		combBoxServiceName = new JComboBox();
		combBoxServiceName.addItemListener(this);
		combBoxInvokFunction = new JComboBox();
		combBoxInvokFunction.addItemListener(this);
		btnBrw = new JButton();
		JScrollPane description = new JScrollPane();

		addTab(item0);
		item0.setLayout(new GridBagLayout());

		// label and text field on the first row
		lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));
		item0.add(
			lblName,
			ConstraintsGenerator.getInstance().getFixedFillingConstraints(
				0,
				i++));
		lblName.setPreferredSize(new Dimension(100, 25));
		item0.add(
			txtName,
			ConstraintsGenerator
				.getInstance()
				.getHorizontalFillingConstraints(
				1,
				i - 1));
		txtName.setPreferredSize(new Dimension(0, 25));

		// label and text area on the second row
		lblDescription.setText(
			msgCat.getMsg("label.actionEditor.notes.text"));
		item0.add(
			lblDescription,
			ConstraintsGenerator.getInstance().getFixedFillingConstraints(
				0,
				i++));
		lblDescription.setPreferredSize(new Dimension(100, 25));
		item0.add(
			description,
			ConstraintsGenerator
				.getInstance()
				.getBothFillingSpaceConstraints(
				1,
				i - 1));
		description.getViewport().setView(txtDescription);

		// label and text field on the third row
		lblFileName.setText(
			msgCat.getMsg(
				"label.actionEditor.blazeRules.serverConfigFile.text"));
		item0.add(
			lblFileName,
			ConstraintsGenerator.getInstance().getFixedFillingConstraints(
				0,
				i++));
		lblFileName.setPreferredSize(new Dimension(100, 22));
		item0.add(
			txtFileName,
			ConstraintsGenerator
				.getInstance()
				.getHorizontalFillingConstraints(
				1,
				i - 1));
		txtFileName.setPreferredSize(new Dimension(0, 25));
		// The file name can only be set through the browse button.
		txtFileName.setEditable(false);
		// button for browse
		btnBrw.setText(msgCat.getMsg("..."));
		// The browse button sits in column 2 of the file name row.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = i - 1;
		constraints.ipady = 4;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(3, 0, 5, 8);
		btnBrw.setPreferredSize(new Dimension(48, 25));
		item0.add(btnBrw, constraints);

		lblServiceName.setText(
			msgCat.getMsg(
				"label.actionEditor.blazeRules.serviceName.text"));
		item0.add(
			lblServiceName,
			ConstraintsGenerator.getInstance().getFixedFillingConstraints(
				0,
				i++));
		item0.add(
			combBoxServiceName,
			ConstraintsGenerator
				.getInstance()
				.getHorizontalFillingConstraints(
				1,
				i - 1));
		combBoxServiceName.setPreferredSize(new Dimension(0, 25));

		lblInvokFunction.setText(
			msgCat.getMsg(
				"label.actionEditor.blazeRules.entryPoint.text"));
		item0.add(
			lblInvokFunction,
			ConstraintsGenerator.getInstance().getFixedFillingConstraints(
				0,
				i++));
		item0.add(
			combBoxInvokFunction,
			ConstraintsGenerator
				.getInstance()
				.getHorizontalFillingConstraints(
				1,
				i - 1));
		combBoxInvokFunction.setPreferredSize(new Dimension(0, 25));
		btnBrw.addActionListener(this);
	}

	/**
	 * Get the root element of the rules service configuration file.
	 * 
	 * @param fileName path of the rules service configuration file
	 * @return the document element, or null if the file could not be parsed
	 */
	private Element getDocRoot(String fileName)
	{
		try
		{
			DocumentBuilderFactory dbf =
				DocumentBuilderFactory.newInstance();
			// External entities and DTDs are not fetched while the configuration file is parsed.
			dbf.setExpandEntityReferences(false);
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			org.w3c.dom.Document doc =
				db.parse(new BufferedInputStream(new FileInputStream(fileName)));
			return doc.getDocumentElement();
		}
		catch (Exception ex)
		{
			ModelException mex =
				new ModelException(21104, ex, new String[] { fileName });
			// During populateValues the error is deferred until the window opens; otherwise it is
			// shown immediately.
			if (initialFlag)
				this.initialException = mex;
			else
				WindowUtil.errDlg(ERROR_MESSAGE_TITLE, mex);
		}
		return null;
	}

	/**
	 * Get the service names from the rules service configuration.
	 * 
	 * @param root root element of the configuration
	 * @return Array of Blaze Rule Service configuration names
	 */
	private String[] getServiceNames(Element root)
	{
		NodeList serviceNames =
			root.getElementsByTagName("DeployRulesServiceConfig");
		if (serviceNames.getLength() == 0)
		{
			ModelException mex =
				new ModelException(
					23012L,
					"DeployRulesServiceConfig");
			if (initialFlag)
				this.initialException = mex;
			else
				WindowUtil.errDlg(ERROR_MESSAGE_TITLE, mex);
			// With null, addServices returns early and leaves the service combo as it was.
			return null;
		}

		String[] services = new String[serviceNames.getLength()];
		for (int i = 0; i < services.length; i++)
		{
			services[i] =
				getChildNodeValue(
					"Name",
					(Element) serviceNames.item(i));
		}
		return services;
	}

	/**
	 * Get the service entry points from the rules service configuration.
	 * 
	 * @param root root element of the configuration
	 * @param name ServiceName
	 * @return Array of Blaze Rule Entry Point Ids
	 */
	private String[] getEntryPointIds(Element root, String name)
	{
		if (root == null)
			return null;
		// This stays null when no service has a matching name, and the entry point combo is then
		// left empty.
		String[] entryPointIds = null;
		NodeList services =
			root.getElementsByTagName("DeployRulesServiceConfig");
		for (int i = 0; i < services.getLength(); i++)
		{
			// find the service name matched with "name"
			if (!name.equals(
				getChildNodeValue("Name", (Element) services.item(i))))
				continue;

			// get the entry points of the matched service config
			NodeList entryPoints =
				((Element) services.item(i)).getElementsByTagName(
					"DeployRulesServiceEntryPointConfig");
			entryPointIds = new String[entryPoints.getLength()];
			for (int j = 0; j < entryPoints.getLength(); j++)
			{
				entryPointIds[j] =
					getChildNodeValue(
						"EntryPointId",
						(Element) entryPoints.item(j));
			}
			break;
		}
		return entryPointIds;
	}

	/**
	 * Get the text value of the specified child elements.
	 * 
	 * @param attributeName name of the child elements
	 * @param element Element
	 * @return String
	 */
	private String getChildNodeValue(String attributeName, Element element)
	{
		// Searches all descendants with that tag, not only direct children. Returns the trimmed
		// text of the last text node found, or "" if there is none.
		String value = "";
		org.w3c.dom.NodeList tNodes =
			element.getElementsByTagName(attributeName);
		for (int i = 0; i < tNodes.getLength(); i++)
		{
			NodeList childNodes = tNodes.item(i).getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++)
			{
				org.w3c.dom.Node cn = childNodes.item(j);
				if (Node.TEXT_NODE == cn.getNodeType())
				{ // Value
					if (cn.getNodeValue() != null)
					{
						value = cn.getNodeValue().trim();
					}
				}
			}
		}
		return value;
	}

	/*
	 * Refreshes the entry points when a service name is selected.
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		// Changing a selection also fires DESELECTED for the old item, and that event is ignored.
		if (ie.getStateChange() != java.awt.event.ItemEvent.SELECTED)
			return;

		if (!ie.getSource().equals(combBoxServiceName))
			return;

		addEntryPoints(ie.getItem().toString());
	}

	private void addServices(String item)
	{
		// root is replaced even when parsing fails. A null root then blocks OK.
		root = getDocRoot(item);
		if (root == null)
			return;
		String[] serviceNames = getServiceNames(root);
		if (serviceNames == null)
			return;
		// The combo is cleared only after parsing succeeds. Adding the first item selects it,
		// which refreshes the entry points through itemStateChanged.
		combBoxServiceName.removeAllItems();
		for (int i = 0; i < serviceNames.length; i++)
			combBoxServiceName.addItem(serviceNames[i]);
	}

	private void addEntryPoints(String item)
	{
		// Invoked Function
		String[] entryPointIds = getEntryPointIds(root, item);
		// Cleared before the null check so entry points of a previous service never remain.
		combBoxInvokFunction.removeAllItems();
		if (entryPointIds == null)
			return;
		for (int i = 0; i < entryPointIds.length; i++)
			combBoxInvokFunction.addItem(entryPointIds[i]);
	}

	private void displayInitialException()
	{
		if (initialException != null)
		{
			WindowUtil.errDlg(ERROR_MESSAGE_TITLE, initialException);
			initialException = null;
		}
	}

	/**
	 * Invoked when the window is opened.  Shows an error deferred while populating the values.
	 * @param weEvt An AWT WindowEvent object
	 */
	public void windowOpened(WindowEvent weEvt)
	{
		displayInitialException();
	}

}
