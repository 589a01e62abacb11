/*
 * Declares the contract for a document editor. It receives node and property-data selection and
 * update events through the four listener interfaces it extends. It is initialized with a
 * container, a controller and a state listener, optionally with an initial document, and exposes
 * the document either as a String or as a DOM Document. The remaining methods cover clipboard and
 * undo actions, view switching, find and replace, node insertion, save hooks and breakpoint
 * handling, plus registering TCStateEventListener objects singly or as a List.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.BreakpointConfig;
import com.zallador.fresno.base.config.DocumentConfig;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.event.TCStateEventListener;
import com.zallador.fresno.base.gui.tc.model.EXPropertyDataSelectionListener;
import com.zallador.fresno.base.gui.tc.model.EXPropertyDataUpdateListener;
import com.zallador.fresno.base.gui.tc.model.TCEditorController;
import com.zallador.fresno.base.gui.tc.model.TCNodeSelectionListener;
import com.zallador.fresno.base.gui.tc.model.TCNodeUpdateListener;

import java.util.List;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface TCFrameworkEditor extends TCNodeSelectionListener, TCNodeUpdateListener,
     EXPropertyDataSelectionListener,EXPropertyDataUpdateListener {
  /**
   * The find direction codes (1, 2) share values with the view codes below (TEXT_VIEW 1, TREE_VIEW
   * 2), so an int alone does not show which kind it is.
   */
  public static final int FIND_DOWN=1;
  public static final int FIND_UP=2;
  public static final int TEXT_VIEW=1;
  public static final int TREE_VIEW=2;
  public static final int GRAPHICAL_VIEW=3;
  public static final int PANEL_VIEW=4;
     
	//API for initialization
  public void init(TCEditorContainer editorContainer, TCEditorController controller, TCStateEventListener theListener);
  /**
   * Same as the overload above, but also takes the initial document text.
   */
  public void init(TCEditorContainer editorContainer, TCEditorController controller, String document, TCStateEventListener theListener);

	//API for direct editor interaction
  public String getDocument();
  /**
   * DOM form of the document; setDocument is overloaded the same way for a String or a Document.
   */
  public Document getDocumentAsDOM();
  public void setDocument(String document);
  public void setDocument(Document doc);
	public void toggleGlobalView();
	public void togglePalatte();
  public void print();
  public void printPreview();
  public void requestFocus();
  public void moveUp();
  public void moveDown();
  public void cut();
  public void copy();
  public void paste();
  /**
   * These methods declare the unchecked javax.swing.undo exceptions, which signal that an undo or
   * redo cannot be performed.
   */
  public void undo()throws CannotUndoException;
  public void redo()throws CannotRedoException;
  public void openLinkedURL();
  public void setDefaultView(int view);
	public void setEditable(boolean toggle);
  public boolean isEditable();
	public boolean isModified();
	public void setModified(boolean toggle);
    
	public void validateDocument();
	public void runInDebugger();
	public void switchToTextView();
	public void switchToTreeView();
	public void switchToGraphicalView();
  public void switchToPanelView();
	public void onSelection();
	public void setEditStates();
	public void onClose();
  	public void preClose();
 	public boolean supportsDOM();
  	public void insertNode(Node node);
  	public void insertNode(Node node, int childType);
 	public void selectNode(Node node);
  	public void delete();
	/**
	 * find, replaceAll and replace each return a boolean and take the same matchCase, dir, scope
	 * and xml options.
	 */
	public boolean find(String s, boolean matchCase, int dir, int scope, boolean xml); 
    public boolean replaceAll(String s, String r, boolean matchCase, int dir, int scope, boolean xml); 
    public boolean replace(String seq, String rep, boolean matchCase, int dir, int scope, boolean xml);
    public void gotoLine(int lineNum);
  	public void setWordWrap(boolean wordWrap);
  	public boolean isWordWrap();
  	public String getEditorTypeName();
	public void addStateEventListener(TCStateEventListener listener);
  	/**
  	 * Registration and removal accept either a single listener or an untyped List of them.
  	 */
  	public void addStateEventListener(List listeners);
  	public void removeStateEventListener(TCStateEventListener listener);
  	public void removeStateEventListener(List listeners);
  	/**
  	 * Unlike TCEditorTabPanel.validateChanges, which throws TCInvalidChangeException, this one
  	 * reports validity as a boolean.
  	 */
  	public boolean validateChanges();
  	public void commitChanges();
  	/**
  	 * The post-save hook receives the saved ElementKey. The pre-save hook returns a boolean and
  	 * receives the DocumentConfig plus the saveAs and isSendToServer flags.
  	 */
  	public void performPostSaveProcessing(ElementKey theKey);
  	public boolean performPreSaveProcessing(DocumentConfig dc,boolean saveAs, boolean isSendToServer);
  	public void createStepTemplate();
  	public void toggleBreakpoint();
 	public void toggleActiveBreakpoint();
 	public void activateAllBreakpoints();
 	public void deactivateAllBreakpoints();
 	public void removeAllBreakpoints();
  	public void resetAllBreakpoints();
 	public void setBreakpointState(BreakpointConfig point);
 	public void removeBreakpoint(BreakpointConfig point);
  	public void gotoBreakpoint(BreakpointConfig point);
  	public void createFrom(String xmlString);
}
