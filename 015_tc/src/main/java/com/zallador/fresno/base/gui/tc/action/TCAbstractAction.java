package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.event.ActionEvent;
import java.util.BitSet;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Base class for <code>TCTool</code> actions.
 * <p>
 * The <code>TCAbstractAction</code> extends the Swing <code>AbstractAction</code>
 * class and is itself abstract.  Instantiators of this class MUST define the
 * <code>actionPerformed()</code> method to describe the behavior of the object.
 * In addition to the properties of <code>AbstractAction</code>, this class holds
 * a description, a state mask, a required state, a mnemonic, a parent
 * <code>TCTool</code> and a user data object.
 * <p>
 * The name and mnemonic of the action are established by
 * <code>setLabel()</code>.  If the label contains the ampersand symbol (&),
 * the character immediately to the right of the ampersand is regarded as the
 * mnemonic character and the ampersand is removed from the name.  For example
 * a label such as "Save &As" yields the name "Save As" with "A" as the
 * mnemonic character.
 * <p>
 * The ToolTip of the action is derived from its name; a trailing "..." is
 * stripped off.
 * <p>
 * State information about the <code>TCAbstractAction</code> is encapsulated
 * in two <code>BitSet</code> properties:
 * <ol>
 * <li><code>StateMask</code></li>
 * <li><code>RequiredState</code></li>
 * </ol>
 *
 */
public abstract class TCAbstractAction extends AbstractAction {

  /**
   * The <code>Action</code> description.
   */
  private String _description;

  /**
   * The <code>Action</code> state mask.
   */
  private BitSet _stateMask;

  /**
   * The <code>Action</code> required state.
   */
  private BitSet _requiredState;

  /**
   * The <code>Action</code> mnemonic.
   */
  private char _mnemonic;

  /**
   * The <code>TCAbstractAction</code> tool.
   */
  private TCTool _tool;

  /**
   * The userDataObject associated with this <code>Action</code>.
   */
  private Object _userDataObject;

  /**
   * Creates a new <code>TCAbstractAction</code> object.
   */
  public TCAbstractAction() {

    // Tool, mnemonic and name stay unset until setTool and setLabel are called.
    super();
  }

  /**
   * Creates a new <code>TCAbstractAction</code> object with the specified parent <code>TCTool</code>.
   */
  public TCAbstractAction(TCTool tool) {

    super();
    _tool = tool;
  }

  /**
   * Sets the <code>TCTool</code> for this action.
   * 
   * @param tool The <code>TCTool</code> for this action.
   */
  public void setTool(TCTool tool) {

    _tool = tool;
  }

  /**
   * Retrieves the <code>TCTool</code> for this action.
   * 
   * @return the <code>TCTool</code> for this action.
   */
  public TCTool getTool() {

    return _tool;
  }

  /**
   * Assigns a label to <code>this</code> <code>TCAbstractAction</code>. This method sets the name
   * of the <code>Action</code> and its mnemonic.
   * 
   * @param label the <code>Action</code> label, for example "Open &Project...".
   */
  public void setLabel(String label) {

    // Cleared first so a null label leaves the mnemonic at '\0'. The previous name is kept, since
    // the name is not touched.
    _mnemonic = 0;
    if (label == null) {
      TCApp.getApp().getTracer().traceString(5,
                                             "TCAbstractAction.setLabel(): cannot operate with " + "a null label.");
      return;
    }
    // The character after '&' becomes the mnemonic. For "Save &As" it is 'A'.
    _mnemonic = StringUtils.getCharAfterMetaChar(label, '&');
    // Every '&' is dropped from the name. "Save &As" is stored as "Save As".
    String name = StringUtils.remove(label, '&');
    // putValue fires a PropertyChangeEvent for NAME, so bound buttons pick up the new text.
    putValue(AbstractAction.NAME, name);
  }

  /**
   * Obtains the standard mnemonic assigned to this <code>TCAbstractAction</code>.
   * 
   * @return the <code>Action</code> mnemonic as determined by the label provided in a preceding
   *         call to <code>setLabel()</code>. This method returns '\0' if the label passed to
   *         <code>setLabel()</code> was null.
   */
  public char getMnemonic() {

    return _mnemonic;
  }

  /**
   * Obtains the name-dependent ToolTip assigned to this <code>TCAbstractAction</code>.
   * 
   * @return the String value of the ToolTip designated by the most recently set designation of the
   *         <code>Action</code>'s name. Following convention, if name ends with the character
   *         sequence "...", then the ToolTip held by this object is that set by the
   *         <code>setLabel()</code> method less any trailing "...".
   */
  public String getToolTip() {

    String name = getName();
    // "Open &Project..." gives name "Open Project..." and ToolTip "Open Project".
    String toolTip = StringUtils.stripSuffix(name, "...");
    // A null result means nothing was stripped, so the full name is used.
    if (toolTip == null) {
      toolTip = name;
    }
    return toolTip;
  }

  /**
   * Obtains the name of <code>this</code> <code>TCAbstractAction</code>.
   * 
   * @return the <code>Action</code> name assigned to <code>this</code> <code>TCAbstractAction</code>
   *         instance.
   */
  public String getName() {

    // Null if no label was ever set. A non-String stored under NAME through putValue throws
    // ClassCastException.
    return (String) getValue(AbstractAction.NAME);
  }

  /**
   * Obtains the bitmap Icon of <code>this</code> <code>TCAbstractAction</code>.
   * 
   * @return the <code>Action</code> Icon assigned to <code>this</code> <code>TCAbstractAction</code>
   *         instance.
   */
  public Icon getIcon() {

    return (Icon) getValue(AbstractAction.SMALL_ICON);
  }

  /**
   * Sets the small bitmap icon for <code>this</code> <code>TCAbstractAction</code> to that of the
   * specified <code>Icon</code>.
   * 
   * @param icon The icon to attach to the <code>TCAbstractAction</code> instance.
   */
  public void setIcon(Icon icon) {

    putValue(AbstractAction.SMALL_ICON, icon);
  }

  /**
   * Obtains the description of <code>this</code> <code>TCAbstractAction</code>.
   * 
   * @return the <code>Action</code> description of <code>this</code>
   *         <code>TCAbstractAction</code>.
   */
  public String getDescription() {

    return _description;
  }

  /**
   * Sets the description for <code>this</code> <code>TCAbstractAction</code>.
   * 
   * @param description The description for <code>this</code> <code>TCAbstractAction</code>.
   */
  public void setDescription(String description) {

    _description = description;
  }

  /**
   * Returns the state mask for the <code>Action</code>. The state mask indicates which of the
   * defined states are significant for the purposes of determining whether or not the action is an
   * Enabled state.
   * 
   * @see #setStateMask
   * @see #getRequiredState
   * @see #setRequiredState
   * @return the state mask.
   */
  public BitSet getStateMask() {

    // Returns the stored BitSet itself, so changes made by the caller alter this action's mask.
    return _stateMask;
  }

  /**
   * Sets the state mask for this <code>TCAbstractAction</code>. The State Mask indicates which of
   * the defined states are significant for the purpose of determining whether or not the action is
   * in an Enabled State.
   * 
   * @param stateMask the state mask for this <code>TCAbstractAction</code>.
   */
  public void setStateMask(BitSet stateMask) {

    // Stored without copying. The caller and this action share one BitSet.
    _stateMask = stateMask;
  }

  /**
   * Returns the required state for the <code>Action</code>.
   * 
   * @see #setRequiredState
   * @see #getStateMask
   * @see #setStateMask
   * @return the required state of <code>this</code> action.
   */
  public BitSet getRequiredState() {

    // Returns the shared BitSet, not a copy.
    return _requiredState;
  }

  /**
   * Sets the required <code>State</code> for the <code>Action</code>
   * <code>TCAbstractAction</code>.
   *
   * @param state the required <code>State</code> to set as the <code>Action</code>'s
   * <code>TCAbstractAction</code> required <code>State</code>.
   */
  public void setRequiredState(BitSet state) {

    // Stored without copying, like the state mask.
    _requiredState = state;
  }

  /**
   * Retrieves the object which is associated with this <code>Action</code>.
   * 
   * @return the object with which this <code>Action</code> is associated.
   */
  public Object getUserDataObject() {

    return _userDataObject;
  }

  /**
   * Sets the object which is associated with this <code>Action</code>.
   *
   * @param userDataObject the object with which this <code>Action</code> is associated.
   */
  public void setUserDataObject(Object userDataObject) {

    _userDataObject = userDataObject;
  }

  /**
   * Helper method for copyObject, this method is used for copying
   * the member data of the <code>TCAbstractAction</code> and
   * <code>TCAbstractActionWrapper</code> classes.
   *
   * @param action The <code>TCAbstractAction</code> instance which receives the member data.
   *
   */
  protected void cloneMemberData(TCAbstractAction action) {

    /* set the icon */
    action.setIcon(getIcon());

    /* set the description */
    action._description = _description;

    /* set the state mask */
    action._stateMask = _stateMask;

    /* set the required state */
    action._requiredState = _requiredState;

    /* set the mnemonic */
    action._mnemonic = _mnemonic;

    /* set the tool */
    action._tool = _tool;

    /* set the user data object */
    action._userDataObject = _userDataObject;

    /* set enabled state */
    action.setEnabled(isEnabled());
  }

  /**
   * Returns a copy of this object.
   * <p>
   * This <code>copyObject</code> is designed to be overridden in the implementations of
   * state-enhanced action wrappers.
   * 
   * @return a copy of this object. This implementation of <code>copyObject</code> is a
   *         no-op which simply returns the instance of this object.
   */
  public TCAbstractAction copyObject() {

    // Returns the same instance, so changes to the "copy" also change this action.
    return this;
  }

  /**
   * Static main method used for cursory testing of <code>TCAbstractAction</code>.
   *
   * @param args the command-line arguments passed in from the invocation of <code>main()</code>.
   */
  public static void main(String args[]) {

    // Empty actionPerformed, since only label parsing is exercised.
    TCAbstractAction action = new TCAbstractAction() {
      public void actionPerformed(ActionEvent e) { }
    };
    String label = "Open &Global Project...";
    // A single argument replaces the sample label. Any other argument count keeps it.
    if (args.length == 1) {
      label = args[0];
    }
    System.out.println("Label:\t\t" + label);
    action.setLabel(label);
    System.out.println("Name:\t\t" + action.getName());
    String mnemonicString = "Unspecified";
    char mnemonic = action.getMnemonic();
    // '\0' means setLabel found no mnemonic or got a null label.
    if (mnemonic != 0) {
      mnemonicString = String.valueOf(mnemonic);
    }
    System.out.println("Mnemonic:\t" + mnemonicString);
    System.out.println("ToolTip:\t" + action.getToolTip());
  }

}
