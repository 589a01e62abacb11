/*
 * Configures the inherited XML action editor for adding a substructure: it sets the name prefix,
 * title and help page, enables the addition XPath row, value text area and value validation, and
 * limits UDAs to the complex XML type.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.util.UDAUtil;

public class AddSubstructureInXMLUdaEditor extends BaseXMLJavaActionEditor
{

	public AddSubstructureInXMLUdaEditor()
	{
		super();
		
		setDefaultNamePrefix(msgCat.getMsg("add_substructure_xml_"));
		dialogTitle = msgCat.getMsg("dialog.actionEditor.addSubstructureInXML.title");
		isAdditionXPathRow = true;
		addValueTextArea = true;
		validateValue = true;
		helpFile = "AddSubstructureInXMLUda.html";
        wantedTypesOfUDA = UDAUtil.TYPE_XML_COMPLEX;
	}

    /**
     * Answers true unconditionally for this editor.
     */
    protected boolean isOnlyNoneLeafXPaths()
    {
        return true;
    }
}
