package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.util.UDAUtil;

/**
 * Action editor for setting a text or attribute value in an XML UDA.
 *
 */
public class SetTextOrAttributeValueInXMLUdaEditor extends BaseXMLJavaActionEditor {

    /**
     * Constructor Sets certain flags true
     */
    public SetTextOrAttributeValueInXMLUdaEditor() {
        super();

        setDefaultNamePrefix(msgCat.getMsg("set_textattr_xml_"));
        dialogTitle = msgCat.getMsg("dialog.actionEditor.setTextOrAttributeValueInXML.title");
        isAdditionXPathRow = true;
        // This editor shows a value text area like the substructure editor, but it does not enable
        // value validation.
        addValueTextArea = true;
        helpFile = "SetTextOrAttributeValueInXMLUda.html";
        wantedTypesOfUDA = UDAUtil.TYPE_XML_COMPLEX;
    
    }

    
    /**
     * Restricts the offered XPaths to leaf nodes.
     */
    protected boolean isOnlyLeafXPaths(){
        // Returning true limits the offered XPaths to leaf nodes. The substructure editor offers
        // only non-leaf nodes.
        return true;
    }
    
    
}
