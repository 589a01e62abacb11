/*
 * Modal dialog that shows an XML DOM Document as text, lets the user edit it or replace it with a
 * file's contents, and on OK parses the text back into a Document. The constructor stores the
 * input and mode, then calls the base buildUI. When the dialog is shown, setValueTextArea
 * serializes inputDoc. The mode picks the titles for MODE_XML or MODE_SCHEMA; any other value
 * gives empty titles. getResultDocument is read after the modal dialog closes.
 */
package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.gui.util.GUIInfoHolder;
import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import org.w3c.dom.Document;

/**
 * This is the Edit Value Dialog presented to the user when the user clicks on the edit button for UDA
 * with a type of XML 
 */
public class XMLValueEditorDialog extends ValueEditorDialog {
	private static final long serialVersionUID = 1L;


	private final Document inputDoc;
	private final int mode;
	private Document outputDoc;

    
    public XMLValueEditorDialog(Frame frame, Document doc, int mode) {
        super(frame);
        inputDoc = doc;
        this.mode = mode;
        // buildUI runs last because it creates the text area and buttons that show() and the click
        // handlers rely on.
        buildUI(mode);
    }
    
    
	/**
	 * Null unless OK parsed the text; cancel, closing the window, or only failed OK attempts all
	 * leave it null.
	 */
	public Document getResultDocument() {		
		return outputDoc;
	}

    protected String setValueTextArea() throws Exception {        
        String xml = null;
        // A null input opens the editor with empty text rather than failing to serialize.
        if (inputDoc == null) {
            xml = "";
        } else {
            xml = DOMUtils.convertDomToString(inputDoc);
        }
        return xml;
    }
    
	protected String getDialogTitle(int mode){
		if(mode==MODE_XML){
			return msgCat.getMsg("UDA Value Editor");
		}
		if(mode==MODE_SCHEMA){
			return msgCat.getMsg("XML Schema Editor");
		}
		return "";
	}

    String getSubTitle(int mode){
		if(mode==MODE_XML){
			return msgCat.getMsg("UDA Value");
		}
		if(mode==MODE_SCHEMA){
			return msgCat.getMsg("XML Schema");
		}
		return "";	  
    }
    
    /**
     * Manual test: opens the editor on a new document rooted at "body" and prints whatever comes
     * back.
     */
    public static void main(String[] args) throws Exception {
//		for testing
		UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		Document input = DOMUtils.createDocument("body"); 		
		Document doc = WindowUtil.showXMLValueEditor(input, MODE_XML);

        System.out.println( DOMUtils.convertDomToString(doc) ); 
	}


    protected void performCancelButtonClick() {
		dispose();
    }


    protected void performOkButtonClick() {
    	try {
    		// If parsing throws, dispose is skipped and outputDoc is not assigned, so the dialog
    		// stays open with the user's text for correction.
    		outputDoc = DOMUtils.convertStringToDocument(valueTextArea.getText(), true, true);

    		dispose();	
    	}
	    catch (Exception ex) {
	        WindowUtil.errDlg("", msgCat.getMsg("dialog.xmleditor.message.content-not-wellformed") + WindowUtil.NEWLINE +
	                         "(" + ex.toString() + ")");           
	    }	
    }


    protected void performBrowseButtonClick() {
		JFileChooser fc = newFileChooser(getDefaultDir());
		int option = fc.showOpenDialog(this);
		File selectedFile = fc.getSelectedFile();
		// Cancelling the chooser leaves both the remembered folder and the text untouched.
		if (option != JFileChooser.APPROVE_OPTION || selectedFile == null) {
		    return;
		} 
		
		// The folder is remembered before reading, so the next chooser opens there even when this
		// file fails to load.
		GUIInfoHolder.setBrowseDir(selectedFile.getParent());									
		InputStream fr = null; 
		try {
			// Read as bytes, so the parser decodes by the BOM and the declared encoding.
			fr = new FileInputStream(selectedFile);		
			Document doc = DOMUtils.parseXMLInputStream(fr);
			
			// The file is parsed and then re-serialized, so a malformed file leaves the text area
			// unchanged.
			String outputText = DOMUtils.convertDomToString(doc);
			
	        valueTextArea.setText(outputText);
	        valueTextArea.setCaretPosition(0);			

		} catch (FileNotFoundException ex) {
		    // This catch comes before the general one so a missing file gets its own message
		    // instead of the not-well-formed one.
		    handleFileNotFoundException(ex);	    
		} catch (Exception ex) {
		    handleException(ex);		    
		} finally {
			// The stream is closed in every case, and a failure to close is ignored.
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException ignore) {
					// Nothing to do
				}
			}	
		}
    }

	private String getDefaultDir(){
		if (GUIInfoHolder.getBrowseDir() != null) {
		    return GUIInfoHolder.getBrowseDir();
		} else {
		    // Falls back to the working directory when no folder has been browsed yet.
		    return ".";
		}				    
	}
	
    private JFileChooser newFileChooser(String aStartDir) {
        JFileChooser fc = new JFileChooser(aStartDir);
        fc.setDialogTitle(getFileChooserTitle());
        return fc;
    }

	private String getFileChooserTitle(){
		if(mode==MODE_XML){
			return msgCat.getMsg("Select XML File");
		}
		if(mode==MODE_SCHEMA){
			return  msgCat.getMsg("Select XML Schema File");
		}
		return "";			
	}


	private void handleFileNotFoundException(FileNotFoundException ex) {
		WindowUtil.errDlg("", msgCat.getMsg("dialog.xmleditor.message.file-not-found") + WindowUtil.NEWLINE +                  
							"(" + ex.toString() + ")");
	}

	private void handleException(Exception ex) {
		WindowUtil.errDlg("", msgCat.getMsg("dialog.xmleditor.message.file-not-wellformed") + WindowUtil.NEWLINE +                  
					"(" + ex.toString() + ")");        
	}

    
    /**
     * Nothing beyond the base class's fixed control bounds is needed here, so resizing does no
     * extra layout.
     */
    protected void doOtherLayout(int dialogWidth, int dialogHeight, int textWidth, int textHeight) {
        
    }
}
