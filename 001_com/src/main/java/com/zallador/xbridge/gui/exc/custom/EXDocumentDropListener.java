package com.zallador.xbridge.gui.exc.custom;

import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.xbridge.gui.tdc.TDResources;
import com.zallador.xbridge.gui.util.Utility;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextField;

/**
 * Represents a listener that enables document drop support for a text field.
 */
public class EXDocumentDropListener implements DropTargetListener {

  /** The text component for which the drop support is to be enabled. */
  private JTextField _docText;

  /**
   * May be null; both performAction methods check before marking the owner modified.
   */
  private EXModifiable _modifiable;

  /** Accepted drop actions: copy or move. */
  private int acceptableActions = java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE;

  private Color backColor;

  private Color _originalBackColor;

  /**
   * Creates a new drop listener for the specified text field.
   * 
   * @param docText The text component for which the drop support is to be enabled.
   */
  public EXDocumentDropListener(JTextField docText, EXModifiable modifiable) {
    _docText = docText;
    _modifiable = modifiable;
    // The default background comes from a fresh JTextField, not from _docText, so a custom color
    // set on _docText is not restored after a drag.
    JTextField testField = new JTextField();
    _originalBackColor = testField.getBackground();
  }

  private boolean isDragFlavorSupported(DropTargetDragEvent e) { // check whether a supported flavor is dragged
    DataFlavor[] flavors = e.getCurrentDataFlavors(); // get the flavors being dragged
    for (int i = 0; i < flavors.length; i++) { // for each flavor ...
      DataFlavor df = flavors[i];
      // The event as a whole is tested for either flavor, so one offered flavor is enough; with no
      // flavors at all the result is false.
      if (e.isDataFlavorSupported(EXTransferableTreeNode.TREE_PATH_FLAVOR)
          || e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) { // can the drop target support the flavor?
        return true;
      }
    }
    return false;
  }

  private DataFlavor chooseDropFlavor(DropTargetDropEvent e) { // get the flavor being dropped
    DataFlavor chosen = null;

    // The tree-path flavor wins when a drag offers both it and a file list.
    if (e.isDataFlavorSupported(EXTransferableTreeNode.TREE_PATH_FLAVOR)) {
      chosen = EXTransferableTreeNode.TREE_PATH_FLAVOR;
    } else if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      chosen = DataFlavor.javaFileListFlavor;
    }
    return chosen;
  }

  private boolean isDragOk(DropTargetDragEvent e) { // check wheter 'source drag actions' and 'target drop actions' match
    if (!isDragFlavorSupported(e)) {
      return false;
    }

    int dropAction = e.getDropAction(); // get the drop action
    // The drop action must intersect COPY_OR_MOVE, so a link-only drag is rejected.
    if ((dropAction & acceptableActions) == 0) { // match the drop action with the acceptable actions
      return false;
    }
    return true;
  }

  /**
   * Called while a drag operation is ongoing, when the mouse pointer enters the operable part of the drop site for the
   * DropTarget registered with this listener.
   */
  public void dragEnter(DropTargetDragEvent e) {
    if (!isDragOk(e)) {
      backColor = Color.red;
      showBackColor(true);
      e.rejectDrag();
    } else {
      backColor = Color.green;
      showBackColor(true);
      e.acceptDrag(e.getDropAction());
    }
  }

  /**
   * The drag operation has departed the DropTarget without dropping.
   */
  public void dragExit(DropTargetEvent e) {
    backColor = Color.green;
    showBackColor(false);
  }

  /**
   * Called when a drag operation is ongoing, while the mouse pointer is still over the operable part of the drop site
   * for the DropTarget registered with this listener.
   */
  public void dragOver(DropTargetDragEvent e) {
    // Only rejection changes the color here; an accepted drag keeps the color set in dragEnter.
    if (!isDragOk(e)) {
      backColor = Color.red;
      showBackColor(true);
      e.rejectDrag();
    } else {
      e.acceptDrag(e.getDropAction());
    }
  }

  /**
   * Called if the user has modified the current drop gesture.
   */
  public void dropActionChanged(DropTargetDragEvent e) { // is it a drop source we understand (ie., would our drop
    // target accept the drop?
    if (!isDragOk(e)) {
      e.rejectDrag();
    } else {
      e.acceptDrag(e.getDropAction());
    }
  }

  /**
   * Called when the drag operation has terminated with a drop on the operable part of the drop site for the DropTarget
   * registered with this listener.
   */
  public void drop(DropTargetDropEvent e) {
    UISPresentationData pd = null;
    DataFlavor chosen = chooseDropFlavor(e);
    if (chosen == null) {
      e.rejectDrop();
      _docText.repaint();
      return;
    }

    e.getDropAction();
    int sourceActions = e.getSourceActions();
    // This checks the source actions rather than the drop action chosen by the user.
    if ((sourceActions & acceptableActions) == 0) { // is the drop ok?
      e.rejectDrop();
      showBackColor(false);
      _docText.repaint();
      return;
    }
    if (!chosen.equals(EXTransferableTreeNode.TREE_PATH_FLAVOR)) {
      try {
        // The drop is accepted before the file list is read, because transfer data may only be
        // fetched from a drop after acceptDrop.
        e.acceptDrop(acceptableActions);
        java.util.List fileList = (java.util.List) e.getTransferable().getTransferData(chosen);
        // to stop multiple files being dropped
        if (fileList.size() > 1) {
          e.dropComplete(false);
          showBackColor(false);
          _docText.repaint();
          return;
        }
        Iterator iterator = fileList.iterator();
        while (iterator.hasNext()) {
          File file = (File) iterator.next();
          // to stop drop of a directory
          if (!file.isFile()) {
            e.dropComplete(false);
            showBackColor(false);
            _docText.repaint();
            return;
          } else
            performAction(file);
        }
      } catch (Throwable t) {
        // Catching Throwable also covers a failed cast, an unsupported flavor and an IO failure
        // while reading the data.
        t.printStackTrace();
        e.dropComplete(false); // something went wrong
        showBackColor(false);
        _docText.repaint();
        return;
      }
    } else { // accept the drop
      Object data = null;
      try {
        // On this path acceptDrop comes after the data is read, and only when the data is
        // UISPresentationData.
        data = e.getTransferable().getTransferData(chosen);
        if (data == null)
          throw new NullPointerException();
        if (data instanceof UISPresentationData) {
          pd = (UISPresentationData) data;
          if (pd != null) {
            e.acceptDrop(acceptableActions);
          }
        }
      } catch (Throwable t) {
        t.printStackTrace();
        e.dropComplete(false); // something went wrong
        showBackColor(false);
        _docText.repaint();
        return;
      }
      // Any other data type is reported as a failed drop, and the drop is never accepted.
      if (!(data instanceof UISPresentationData)) {
        e.dropComplete(false);
        showBackColor(false);
        _docText.repaint();
        return;
      } else {
        // set the dropped object's URL as text of the text field
        performAction(pd);
      }
    }
    // mark the drop as successful
    e.dropComplete(true);
    showBackColor(false);
    _docText.repaint();
  }

  // Shows the back color at the time of drag enter and drag over and restores the original one otherwise
  private void showBackColor(boolean b){    
    if(b){
      _docText.setBackground(backColor);
    } else {
      _docText.setBackground(_originalBackColor);
    }
    // The field must already be inside a container; a null parent throws here.
    _docText.getParent().validate();
    _docText.repaint();
  }
  /**
   * Sets the relative URL of the dropped object as text for the text field.
   */
  private void performAction(UISPresentationData pd) {
    // The stored text is the object's URL made relative to the editor object's URL.
    String stmtURL = Utility.getRelativeURL(pd.getKey().getUnescapedAbsoluteURLWithoutUserInfo(), TDResources
        .getEditorObjectURL(), true);
    _docText.setText(stmtURL);
    if (_modifiable != null) {
      _modifiable.setModified(true);
    }
  }

  private void performAction(File file) {
    try {
      // The text becomes a file: URL, for example file:/tmp/a.xml; if the conversion fails the
      // text is left as it was.
      URL _url = file.toURL();
      _docText.setText(_url.toExternalForm());
      if (_modifiable != null) {
        _modifiable.setModified(true);
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

  }

}
