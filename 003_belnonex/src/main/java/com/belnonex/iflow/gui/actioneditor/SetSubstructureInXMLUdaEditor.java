package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.util.UDAUtil;

/**
 * Action editor for setting a substructure in an XML UDA.
 *
 */
public class SetSubstructureInXMLUdaEditor extends BaseXMLJavaActionEditor {

    /**
     * Constructor Sets certain flags true
     */
    public SetSubstructureInXMLUdaEditor() {
        super();
    
        setDefaultNamePrefix(msgCat.getMsg("set_substructure_xml_"));
        dialogTitle = msgCat.getMsg("dialog.actionEditor.setSubstructureInXML.title");
        isAdditionXPathRow = true;
        addValueTextArea = true;
        // Value validation is switched on here. The text/attribute editor leaves it at the
        // inherited default.
        validateValue = true;
        helpFile = "SetSubstructureInXMLUda.html";
        wantedTypesOfUDA = UDAUtil.TYPE_XML_COMPLEX;
    }

    
    /**
     * Restricts the offered XPaths to non-leaf nodes.
     */
    protected boolean isOnlyNoneLeafXPaths(){
        // Returning true limits the offered XPaths to non-leaf nodes. The text/attribute editor
        // limits them to leaf nodes instead.
        return true;
    }    

}
