/*
 * Provides an editor panel that is its own single-panel container: the panel count is 1, every
 * index maps to this panel, and the current index is 0. A clipboard object is kept in an instance
 * field. The five edit-enabled getters return true, while their setters only print. User
 * preferences are written to and read from one fixed properties file.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.DocumentConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public abstract class TCGeneralEditorPanel extends TCEditorPanel implements TCEditorContainer{
  
  /**
   * Fixed path shared by every instance and used by both the preference setter and getter.
   */
  private String _filename = "c:\\XBridge\\properties.txt";
  /**
   * Replaced by setUserPreferences. getUserPreferences loads into it, and Properties.load adds to
   * existing entries, so keys that are not in the file survive.
   */
  private java.util.Properties _properties = new java.util.Properties();
  private Object _clipBoard;

  /**
   * The DocumentConfig becomes the edited object through setObject.
   */
  public TCGeneralEditorPanel(DocumentConfig config) {
		setObject(config);
	}

  public void createPanels() {}

  public int getPanelCount() {
		return 1;
	}

	/**
	 * The index is ignored, so getPanelAt(3) also returns this panel.
	 */
	public TCPanel getPanelAt(int index) {
		return this;
	}
    
  /**
   * Does nothing, so the panel count stays 1.
   */
  public void addPanel(TCPanel p) {}
    
	public int getCurrentIndex() {
		return 0;
	}

  /**
   * Held in this instance only; nothing here touches a system clipboard.
   */
  public Object getClipBoard() {
    return _clipBoard;
  }

  public void setClipBoard(Object obj) {
    _clipBoard = obj;
  }
    
  /**
   * All five edit-enabled getters return true whatever the matching setter was given.
   */
  public boolean getCopyEnabled() {
    // assuming that the editor has been enabled for text selection, return true as a default value
    boolean isEnabled = true;
    return isEnabled;
  }

  public boolean getCutEnabled() {
    boolean isEnabled = true;
    return isEnabled;
  }

  public boolean getPasteEnabled() {
    boolean isEnabled = true;
    return isEnabled;
  }
    
  public boolean getUndoEnabled() {
    boolean isEnabled = true;
    return isEnabled;
  }
    
  public boolean getRedoEnabled() {
    boolean isEnabled = true;
    return isEnabled;
  }
    
  /**
   * The setters only print and change no state.
   */
  public void setCopyEnabled(boolean isEnabled) {
    System.out.println("TCGeneralEditorPanel - setting Copy menu item to " + isEnabled);
  }
    
  public void setCutEnabled(boolean isEnabled) {
    System.out.println("TCGeneralEditorPanel - setting Cut menu item to " + isEnabled);
  }
        
  public void setPasteEnabled(boolean isEnabled) {
    System.out.println("TCGeneralEditorPanel - setting Paste menu item to " + isEnabled);
  }
    
  public void setUndoEnabled(boolean isEnabled) {
    System.out.println("TCGeneralEditorPanel - setting Undo menu item to " + isEnabled);
  }
        
  public void setRedoEnabled(boolean isEnabled) {
    System.out.println("TCGeneralEditorPanel - setting Redo menu item to " + isEnabled);
  }
    
    
  public String getTitle(){
    return "";
  }
    
  
  /**
   * The in-memory properties are replaced before the write. If opening or writing the file fails,
   * a message is printed and the replacement stays. The stream is closed in the finally block even
   * when store throws.
   */
  public void setUserPreferences(Properties p) {
    _properties = p;
    try
    {
      FileOutputStream os = new FileOutputStream (_filename);
      try
      {
        _properties.store(os, "TCEditorContainer properties file - used to hold default View Type");
      }
      finally
      {
        os.close();
      }
    }
    catch (Exception e)
    {
      System.out.println("Could not create properties file");
    }
  }
    
  /**
   * If the file cannot be read, a message is printed and the current in-memory properties are
   * returned, which are empty until something has been set or loaded.
   */
  public Properties getUserPreferences() {
    try
    {
      FileInputStream is = new FileInputStream (_filename);
      try
      {
        _properties.load(is);
      }
      finally
      {
        is.close();
      }
    }
    catch (Exception e)
    {
      System.out.println("Could not access properties file");
    }
    return _properties;
  }
    
}
