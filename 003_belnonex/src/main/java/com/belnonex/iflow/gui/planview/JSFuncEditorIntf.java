/*
 * Abstract dialog contract for an editor of a JSFunction: subclasses receive the parent frame, the
 * function, an expression-builder data store and a locale, set themselves up in initialize, and
 * report parameters as a Vector.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.Frame;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JDialog;

public abstract class JSFuncEditorIntf extends JDialog
{
  private Frame parentFrame;
  private JSFunction func;
  private ExprBuilderDataStore dataStore;
  private StringBuffer paramBuf;

  /**
   * Parents the dialog to WindowUtil.getStudioFrame() at construction, independent of any frame
   * later passed to setFrame.
   */
  public JSFuncEditorIntf()
  {
    super(WindowUtil.getStudioFrame());

  }

  public abstract void setFrame(Frame parentFrame);

  public abstract void initialize();

  public abstract void setFunction(JSFunction func);

  public abstract void setDataStore(ExprBuilderDataStore dataStore);

  public abstract Vector getParameters();

  public abstract void setEditorLocale(Locale locale);
}
