/*
 * Extends the form properties dialog with a template file field and chooser, a style-set combo,
 * and three check boxes that switch the work item header, process panel and attachment panel.
 * validateFields checks the chosen template for the start and end keys. The text before the start
 * key becomes the header and the text after the end key becomes the footer. The header, footer and
 * both tags are kept in static fields, shared by every instance, and read back through the
 * protected getters. Check box states are kept in slots 0 to 2 of formComponents.
 * handleGenerateOrUpdateForm refuses an attachment panel that has no process panel.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.LocalDMSFile;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LookAndFeelFormPropertiesDlg extends FormPropertiesDlg
{

	private static final long serialVersionUID = 1L;

	private static final String ACTION_COMMAND_TEMPLATE = "Template";

	private static final String COMBO_TYPE_STYLE_SHEET = "StyleSheet";
	/**
	 * Markers that a template file must contain: the start key splits the header from the body and
	 * the end key splits the body from the footer.
	 */
	private static final String TEMPLATE_START_KEY = "{{QuickTemplateStart}}";
	private static final String TEMPLATE_END_KEY = "{{QuickTemplateEnd}}";

	/**
	 * Stays "Default" until the user picks a style in the combo; the combo's initial selection
	 * does not change it, because the listener is added after the selection is set.
	 */
	private String css = "Default";

	private boolean templateFlag = false;
	/**
	 * These four are static, so values set while validating one dialog are still seen by any later
	 * instance until validation overwrites them.
	 */
	private static String HeaderTemplate = null;
	private static String FooterTemplate = null;
	private static String templateStartTag = null;
	private static String templateEndTag = null;

	private JTextField templateField;
	private String[] formComponents;

	public LookAndFeelFormPropertiesDlg(Frame parent, Plan activePlan, WFApp m_app, int dialogType, int formMode, String formID, String formPath,
			String formVersion, String defaultExitStateName)
	{
		super(parent, activePlan, m_app, dialogType, formMode, formID, formPath, formVersion, defaultExitStateName);
	}

	protected void buildTopPanel(JPanel topPanel)
	{
		super.buildTopPanel(topPanel);
		// Must be loaded before the check boxes below read it for their initial states.
		formComponents = getUsedFormComponents();

		JLabel templateLabel = new JLabel();
		topPanel.add(templateLabel, new GridBagConstraints(0, 2, 3, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		templateLabel.setText(msgCat.getMsg("label.formProperties.useTemplate.text"));

		templateField = new JTextField();
		topPanel.add(templateField, new GridBagConstraints(2, 2, 9, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
				0), 0, 0));

		JButton chooseButton = new JButton();
		topPanel.add(chooseButton, new GridBagConstraints(12, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
				0), 0, 0));
		chooseButton.setText(msgCat.getMsg("button.choose.text"));
		chooseButton.addActionListener(this);
		chooseButton.setActionCommand(ACTION_COMMAND_TEMPLATE);

		JLabel styleSheetsLabel = new JLabel();
		topPanel.add(styleSheetsLabel, new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
				0), 0, 0));
		styleSheetsLabel.setText(msgCat.getMsg("label.formProperties.styleSet.text"));

		JComboBox styleSheetsCombo = new JComboBox();
		String[] styleSheetsName = getStyleSheetsName();
		if (styleSheetsName != null)
		{
			for (int j = 0; j < styleSheetsName.length; j++)
			{
				styleSheetsCombo.addItem(styleSheetsName[j]);
			}
			if (getUsedStyle() != null)
			{
				styleSheetsCombo.setSelectedItem(getUsedStyle());
			}
		}
		styleSheetsCombo.setName(COMBO_TYPE_STYLE_SHEET);
		styleSheetsCombo.addActionListener(this);
		topPanel.add(styleSheetsCombo, new GridBagConstraints(2, 3, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
				20), 0, 0));

		// For dialog type 1, a form that already uses a template gets a read-only template field
		// and a disabled chooser; otherwise both can be edited.
		if (getDialogType() == 1)
		{
			if (isTemplateUsed())
			{
				templateField.setEditable(false);
				chooseButton.setEnabled(false);
			}
			else
			{
				templateField.setEditable(true);
				chooseButton.setEnabled(true);
			}
		}

		JCheckBox headerCheckBox = new JCheckBox();
		topPanel.add(headerCheckBox, new GridBagConstraints(4, 3, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
				0), 0, 0));
		headerCheckBox.setText(msgCat.getMsg("checkbox.formProperties.workItemHeader.text"));
		headerCheckBox.setSelected(isHeaderPanelActive());
		headerCheckBox.addItemListener(this);
		headerCheckBox.setName("WorkItemHeader");

		JCheckBox processCheckBox = new JCheckBox();
		topPanel.add(processCheckBox, new GridBagConstraints(7, 3, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
				0), 0, 0));
		processCheckBox.setText(msgCat.getMsg("checkbox.formProperties.processPanel.text"));
		processCheckBox.setSelected(isProcessPanelActive());
		processCheckBox.addItemListener(this);
		processCheckBox.setName("ProcessPanel");

		JCheckBox attachmentCheckBox = new JCheckBox();
		topPanel.add(attachmentCheckBox, new GridBagConstraints(10, 3, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
				0, 0), 0, 0));
		attachmentCheckBox.setText(msgCat.getMsg("checkbox.formProperties.attachmentPanel.text"));
		attachmentCheckBox.setSelected(isAttachmentPanelActive());
		attachmentCheckBox.addItemListener(this);
		attachmentCheckBox.setName("AttachmentPanel");
	}

	/**
	 * Returns the style sheet names from the quick form CSS document.
	 */
	private String[] getStyleSheetsName()
	{
		String css;
		try
		{
			Document doc = getQuickFormCssDoc();
			NodeList styleList = doc.getElementsByTagName("style");
			// Returns one name per style element, taken from the trimmed first text node of its
			// first name child. A style element with no name or no text throws, and the method
			// then returns an empty array, which leaves the combo empty.
			String[] styleName = new String[styleList.getLength()];
			for (int i = 0; i < styleList.getLength(); i++)
			{
				Node styleNode = styleList.item(i);
				if (styleNode.getNodeType() == Node.ELEMENT_NODE)
				{
					Element styleElem = (Element) styleNode;
					NodeList nameList = styleElem.getElementsByTagName("name");
					Element styleNameElement = (Element) nameList.item(0);
					NodeList fstNm = styleNameElement.getChildNodes();
					css = (fstNm.item(0)).getNodeValue().trim();
					styleName[i] = css;
				}
			}
			return styleName;
		}
		catch (Exception ex)
		{
			Log.println(0, "getStyleSheetsName: " + ex);
			ex.printStackTrace();
		}
		return new String[0];
	}

	private String getTemplatePath()
	{
		// Backslashes become forward slashes, so "C:\t\a.html" becomes "C:/t/a.html".
		return templateField.getText().trim().replaceAll("\\\\", "/");
	}

	protected boolean validateFields()
	{
		if (!super.validateFields())
			return false;
		String templatePath = getTemplatePath();

		// A blank template path skips the path and content checks; the form can be saved without a
		// template.
		if (StringUtils.isNotBlank(templatePath))
		{
			if (!isValidPath(templatePath))
			{
				handleException(new ModelException(23508L, getFormPath()));
				templateField.requestFocus();
				return false;
			}

			if (!validateTemplateContents(templatePath))
			{
				templateField.requestFocus();
				return false;
			}
		}

		// For type 0, a blank path makes validateTemplateContents return false without a dialog,
		// which resets the shared header, footer and tags to empty strings.
		if (getDialogType() == 0)
		{
			if (validateTemplateContents(templatePath))
			{
				templateFlag = true;
			}
			else
			{
				HeaderTemplate = "";
				FooterTemplate = "";
				templateStartTag = "";
				templateEndTag = "";
				templateFlag = false;
			}
		}
		else
		{
			// case an already used template is edited
			if (isTemplateUsed())
			{
				// Re-reads the template from getFormPath rather than from the template field.
				checkUpdateTemplateValidity(getFormPath().trim());
				templateFlag = true;
			}
			else
			{
				// case a template is selected for a form the current version of which
				// didn't have one
				if (templateField.isEnabled() && validateTemplateContents(templatePath))
				{
					templateFlag = true;
				}
				// case no template is selected
				else
				{
					HeaderTemplate = "";
					FooterTemplate = "";
					templateStartTag = "";
					templateEndTag = "";
					templateFlag = false;
				}
			}
		}
		return true;
	}

	/**
	 * Check the validity of a template if it contains all the keys
	 * 
	 * @param templatePath
	 * @return true if the selected template contains all the keys
	 */
	private boolean validateTemplateContents(String templatePath)
	{
		if (StringUtils.isBlank(templatePath))
			return false;
		boolean containsTag = true;
		try
		{
			// create local DMS file and read the stream
			LocalDMSFile dmsFile = new LocalDMSFile(templatePath);
			StringBuffer strBuffer = dmsFile.getStringBuffer();

			String headerTemplate = null;
			String footerTemplate = null;

			// check if the selected template has the templateStartHint
			int startIndex = strBuffer.indexOf(TEMPLATE_START_KEY);
			// A start key at offset 0 counts as absent, so a valid template needs at least one
			// character before it: in "<html>{{QuickTemplateStart}}" the index is 6 and the header
			// is "<html>".
			if (startIndex > 0)
			{
				headerTemplate = strBuffer.substring(0, startIndex);
				// The static start tag is set here even if the end key check fails later.
				templateStartTag = strBuffer.substring(startIndex, startIndex + TEMPLATE_START_KEY.length());
			}
			else
			{
				containsTag = false;
			}
			// check if the selected template has the templateEndHint
			if (containsTag)
			{
				// The end key is searched from the start of the buffer, not from after the start
				// key.
				int endIndex = strBuffer.indexOf(TEMPLATE_END_KEY);
				if (endIndex < 0)
				{
					containsTag = false;
				}
				else
				{
					templateEndTag = strBuffer.substring(endIndex, endIndex + TEMPLATE_END_KEY.length());
					// The footer is everything after the end key, up to the end of the file.
					footerTemplate = strBuffer.substring(endIndex + TEMPLATE_END_KEY.length());
				}
			}

			// report errors if the selected template doesn't have templateStartHint and
			// templateEndHint
			if (containsTag)
			{
				if (templateStartTag.equals(TEMPLATE_START_KEY) && templateEndTag.equals(TEMPLATE_END_KEY))
				{
					// ok to use the given template
					HeaderTemplate = headerTemplate;
					FooterTemplate = footerTemplate;
					return true;
				}
				else
				{
					// Error 23510 carries both keys as parameters, so the message can name the
					// markers the template needs.
					ModelException ex = new ModelException(23510);
					ex.setParam(0, TEMPLATE_START_KEY);
					ex.setParam(1, TEMPLATE_END_KEY);
					showErrorDialog(msgCat.getMsg("dialog.templateError.title"), ex);
					return false;
				}
			}
			else
			{
				ModelException ex = new ModelException(23510);
				ex.setParam(0, TEMPLATE_START_KEY);
				ex.setParam(1, TEMPLATE_END_KEY);
				showErrorDialog(msgCat.getMsg("dialog.templateError.title"), ex);
				return false;
			}
		}
		catch (Exception ex)
		{
			handleException(ex);
			return false;
		}
	}

	private void handleButtonTemplate()
	{
		try
		{
			// A cancelled chooser leaves the field and the flag unchanged.
			LocalFileChooser fileChooser = createLocalFileChooser(null);
			if (!fileChooser.isCancelled())
			{
				String currentFormPath = fileChooser.getFilePath();
				// Set as soon as a file is chosen; validateFields sets the flag again from the
				// file's contents.
				templateFlag = true;
				templateField.setText(currentFormPath);
				templateField.setCaretPosition(0);
			}
		}
		catch (ModelException ex)
		{
			handleException(ex);
		}
	}

	/**
	 * Returns the css of the quickForm
	 */
	protected String getCss()
	{
		return css;
	}

	protected boolean getTemplateFlag()
	{
		return templateFlag;
	}

	protected String getHeaderTemplate()
	{
		return HeaderTemplate;
	}

	protected String getFooterTemplate()
	{
		return FooterTemplate;
	}

	protected String getTemplateStartTag()
	{
		return templateStartTag;
	}

	protected String getTemplateEndTag()
	{
		return templateEndTag;
	}

	private void checkUpdateTemplateValidity(String templatePath)
	{
		if (StringUtils.isNotBlank(templatePath))
		{
			// Reads the file as UTF-8 one character at a time. It updates the header, footer and
			// tags only for keys found past offset 0. Any read error is swallowed, so the static
			// fields keep their previous values.
			try (FileInputStream fis = new FileInputStream(templatePath);
					InputStreamReader reader = new InputStreamReader(fis, "UTF-8"))
			{
				StringBuffer sb = new StringBuffer();
				int chValue = 0;
				String headerStr = null;
				String footerStr = null;
				while ((chValue = reader.read()) != -1)
				{
					sb.append((char) chValue);
				}
				if (sb.indexOf(TEMPLATE_START_KEY) > 0)
				{
					headerStr = sb.substring(0, sb.indexOf(TEMPLATE_START_KEY));
					templateStartTag = TEMPLATE_START_KEY;
					HeaderTemplate = headerStr;
				}
				if (sb.indexOf(TEMPLATE_END_KEY) > 0)
				{
					footerStr = sb.substring(sb.indexOf(TEMPLATE_END_KEY) + TEMPLATE_END_KEY.length());
					templateEndTag = TEMPLATE_END_KEY;
					FooterTemplate = footerStr;
				}
			}
			catch (Exception ex)
			{

			}
		}

	}

	/**
	 * The base class handles the event first. This override then acts only on the style-sheet
	 * combo, found by component name, and on the Template button, found by action command.
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		Object source = e.getSource();
		if (source instanceof JComboBox)
		{
			JComboBox cb = (JComboBox) e.getSource();

			if (cb.getName().equals(COMBO_TYPE_STYLE_SHEET))
			{
				String styleName = cb.getSelectedItem().toString();
				// An empty style name is ignored, so css keeps its previous value.
				if (styleName == null || styleName.length() == 0)
				{

				}
				else
				{
					css = cb.getSelectedItem().toString();
				}
			}
		}
		else if (source instanceof JButton)
		{
			if (e.getActionCommand().equalsIgnoreCase(ACTION_COMMAND_TEMPLATE))
			{
				handleButtonTemplate();
			}
		}
	}

	public void itemStateChanged(ItemEvent e)
	{
		super.itemStateChanged(e);
		// Casts every item event source to JCheckBox after the base class has handled it.
		JCheckBox cb = (JCheckBox) e.getSource();
		String name = cb.getName();
		if ("WorkItemHeader".equalsIgnoreCase(name))
		{
			if (cb.isSelected())
			{
				// Slots 0, 1 and 2 belong to the header, process and attachment boxes. An
				// unchecked box stores "", and the array must hold at least three entries.
				formComponents[0] = "WorkItemHeader";
			}
			else
			{
				formComponents[0] = "";
			}
		}
		else if ("ProcessPanel".equalsIgnoreCase(name))
		{
			if (cb.isSelected())
			{
				formComponents[1] = "ProcessPanel";
			}
			else
			{
				formComponents[1] = "";
			}
		}
		else if ("AttachmentPanel".equalsIgnoreCase(name))
		{
			if (cb.isSelected())
			{
				formComponents[2] = "AttachmentPanel";
			}
			else
			{
				formComponents[2] = "";
			}
		}
	}

	private boolean isHeaderPanelActive()
	{
		// Checks null and length before matching, and ignores case and whitespace, so a short or
		// missing array reads as inactive instead of throwing.
		if (formComponents != null && formComponents.length >= 1 && formComponents[0] != null
				&& formComponents[0].trim().equalsIgnoreCase("WorkItemHeader"))
		{
			return true;
		}
		return false;
	}

	private boolean isProcessPanelActive()
	{
		if (formComponents != null && formComponents.length >= 2 && formComponents[1] != null
				&& formComponents[1].trim().equalsIgnoreCase("ProcessPanel"))
		{
			return true;
		}
		return false;
	}

	private boolean isAttachmentPanelActive()
	{
		if (formComponents != null && formComponents.length >= 3 && formComponents[2] != null
				&& formComponents[2].trim().equalsIgnoreCase("AttachmentPanel"))
		{
			return true;
		}
		return false;
	}

	protected void handleGenerateOrUpdateForm(ActionEvent evt) throws Exception
	{
		// add warning message if AttachmentPanel is present without ProcessPanel
		if (isAttachmentPanelActive() && !isProcessPanelActive())
		{
			Log.println(2, 19217, "FormPropertiesDlg.actionPerformed");
			handleException(new ModelException(19217));
		}
		else
		{
			super.handleGenerateOrUpdateForm(evt);
		}
	}

	protected String[] getFormComponents()
	{
		return formComponents;
	}

	/**
	 * These overrides return true to tell the base dialog that this form type has these
	 * properties.
	 */
	protected boolean supportCharacterWidthProperty()
	{
		return true;
	}

	protected boolean suppportColumnsProperty()
	{
		return true;
	}

	protected boolean suppportRowsProperty()
	{
		return true;
	}

	protected boolean suppportRowProperty()
	{
		return true;
	}

	protected boolean supportHiddenControl()
	{
		return true;
	}

	/**
	 * Every error from this dialog is shown with the same localized title from
	 * "dialog.error.title".
	 */
	private void handleException(Exception ex)
	{
		WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), ex);
	}
}
