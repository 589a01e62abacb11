package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.util.UDAUtil;

/**
 * Class to represent an instance of the Delete From XML action in the GUI.
 * Supports visual swing controls for entry and display of data about an action.
 */
public class DeleteFromXMLUdaEditor
	extends BaseXMLJavaActionEditor
{

	/**
	 * Only configures fields of BaseXMLJavaActionEditor: name prefix, dialog title, help page and
	 * the wanted UDA type.
	 */
	public DeleteFromXMLUdaEditor()
	{
		super();

		setDefaultNamePrefix(msgCat.getMsg("delete_xml_"));

		dialogTitle = msgCat.getMsg ("dialog.actionEditor.deleteFromXML.title");

		isAdditionXPathRow=true;
		helpFile="DeleteFromXMLUda.html";
		
		wantedTypesOfUDA = UDAUtil.TYPE_XML_COMPLEX;
	}

}
