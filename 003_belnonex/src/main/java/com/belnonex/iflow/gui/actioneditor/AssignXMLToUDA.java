package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.util.UDAUtil;

/**
 * <code>AssignXMLToUDA</code> is the action editor called for the action
 * <code>ASSIGNXMLTOUDA</code>.
 */
public class AssignXMLToUDA extends BaseXMLJavaActionEditor {
	/**
     * Constructor for AssignXMLToUDA
     */
	public AssignXMLToUDA() {
		super();

		// The shared XML editor is set up for this action through these protected fields, not
		// through overrides.
		this.setDefaultNamePrefix(msgCat.getMsg("xml_to_uda_"));
		this.dialogTitle = msgCat.getMsg("dialog.actionEditor.assignXMLToUDA.title");
		this.addValueTextArea = true;
		this.validateValue = true;
		this.helpFile = "AssignXMLtoUDA.html";
		this.wantedTypesOfUDA = UDAUtil.TYPE_STRING_XML_COMPLEX;
	}
}
