package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCTool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.BitSet;

import javax.swing.Icon;

/**
 * An abstract action wrapper which is used for shunting low-level action state traffic from
 * components and models to compatible configurable/enhanced instances.
 *
 */
public class TCAbstractActionWrapper extends TCAbstractAction {

    /**
     * The underlying action which actually executes the methods in this class
     */
    private TCAbstractAction _action;

    /**
     * The originating target component responsible for causing the logical action
     */
    private Component _originalTarget = null;

    /**
     * This action is not passed to super, so the wrapper's own tool stays null. Every accessor
     * reads through the wrapped action instead.
     */
    public TCAbstractActionWrapper(TCAbstractAction action) {

        // The wrapped action must not be null, since every method here dereferences it.
        _action = action;
    }

    /**
     * The target is only stored here and read by no method of this class.
     */
    public TCAbstractActionWrapper(TCAbstractAction action, Component originalTarget) {

        _action = action;
        _originalTarget = originalTarget;
    }

    public void setTool(TCTool tool) {
        // Delegates, so the tool is shared with every other wrapper around the same action.
        _action.setTool(tool);
    }

    public TCTool getTool() {
        return _action.getTool();
    }

    public void setLabel(String label) {
        // Name and mnemonic are stored on the wrapped action, so all its wrappers show the new
        // label.
        _action.setLabel(label);
    }

    public char getMnemonic() {
        return _action.getMnemonic();
    }

    public String getToolTip() {
        return _action.getToolTip();
    }

    public String getName() {
        return _action.getName();
    }

    public Icon getIcon() {
        return _action.getIcon();
    }

    public void setIcon(Icon icon) {
        _action.setIcon(icon);
    }

    public String getDescription() {
        return _action.getDescription();
    }

    public void setDescription(String description) {
        _action.setDescription(description);
    }

    public BitSet getStateMask() {
        return _action.getStateMask();
    }

    public void setStateMask(BitSet stateMask) {
        _action.setStateMask(stateMask);
    }

    public BitSet getRequiredState() {
        return _action.getRequiredState();
    }

    public void setRequiredState(BitSet requiredState) {
        _action.setRequiredState(requiredState);
    }

    public Object getUserDataObject() {
        return _action.getUserDataObject();
    }

    public void setUserDataObject(Object userDataObject) {
        _action.setUserDataObject(userDataObject);
    }

    /**
     * Helper method for copyObject, this method is used for copying
     * the member data of the underlying action to the specified action.
     *
     * @param action The action for which to set the cloned member data.
     *
     */
    protected void cloneMemberData(TCAbstractAction action) {
        // Copies from the wrapped action, not from the wrapper, because the wrapper keeps no state
        // of its own.
        _action.cloneMemberData(action);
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
    public TCAbstractAction copyObject()  {

        // Returns the wrapper itself, which still shares all state with the wrapped action.
        return this;
    }

    /**
     * Action events get shunted here and get passed back to the underlying logical action, after
     * which the application frame is repainted.
     *
     * @param e the <code>ActionEvent</code> fired by the <code>TCAbstractActionWrapper</code>.
     */
    public void actionPerformed(ActionEvent e)  {

        // The repaint runs only after the wrapped action returns. An exception from it skips the
        // repaint.
        _action.actionPerformed(e);
        TCApp.getApp().getFrame().repaint();
    }

    /**
     * Obtains the value associated with a key enabling general-purpose action. The value differs
     * according to the requested key as follows:
     * <ul>
     * <li>NAME -- a String value displayed for the action.</li>
     * <li>SMALL_ICON -- an object containing the small icon set for the action, or null.</li>
     * <li>SHORT_DESCRIPTION -- an object containing the short description set for the action, or
     * null.</li>
     * <li>LONG_DESCRIPTION -- an object containing the long description set for the action, or
     * null.</li>
     * <li>MNEMONIC_KEY -- an object cast to an Integer if a mnemonic has been set for the action,
     * or null.</li>
     * <li>ACTION_COMMAND_KEY -- String value containing the action command associated with the
     * action event emitted by this action.</li>
     * </ul>
     *
     * @param key the object key which mediates action value retrieval.
     * @return the value of the action.
     */
    public Object getValue(String key) {
        // Values live in the wrapped action, so a value put through one wrapper is visible through
        // all.
        return _action.getValue(key);
    }

    /**
     * Sets the value associated with a specified key for <code>this</code> Action.
     * This method fires a <code>PropertyChangeEvent</code> object when the value of this object
     * has changed.
     *
     * @param key the key with which <code>newValue</code> is to be associated
     * @param newValue the Object value for key
     */
    public void putValue(String key, Object newValue) {
        _action.putValue(key, newValue);
    }

    /**
     * Returns the current enabled state of this Action.
     *
     * @return a boolean describing the current enabled state of this <code>Action</code>.
     */
    public boolean isEnabled() {
        return _action.isEnabled();
    }

    /**
     * Sets this <code>Action</code>'s enabled state. This method fires a <code>PropertyChangeEvent
     * </code> object when the enabled state of this object has changed.
     *
     * @param newValue indicating enable state.
     */
    public void setEnabled(boolean newValue) {
        // Enables or disables the wrapped action itself, which affects every component bound to
        // it.
        _action.setEnabled(newValue);
    }

    /**
     *  Adds a PropertyChange listener to the listener list.
     *
     * @param listener the new listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners are registered on the wrapped action, so events they receive have it, not the
        // wrapper, as source.
        _action.addPropertyChangeListener(listener);
    }

    /**
     *  Removes a PropertyChange listener from the listener list.
     *
     * @param listener the listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _action.removePropertyChangeListener(listener);
    }

    /**
     * Static main method used for cursory testing of <code>TCAbstractActionWrapper</code>.
     *
     * @param args the command-line arguments passed in from the invocation of <code>main()</code>.
     */
    public static void main(String args[]) {

        TCAbstractAction wrapper = new TCAbstractActionWrapper(new TCAbstractAction() {
                public void actionPerformed(ActionEvent e) { }
        });
        String label = "Open &Global Project...";
        if (args.length == 1) {
            label = args[0];
        }
        System.out.println("Label:\t\t" + label);
        // Goes through to the wrapped action, and the name and mnemonic are read back through the
        // wrapper.
        wrapper.setLabel(label);
        System.out.println("Name:\t\t" + wrapper.getName());
        String mnemonicString = "Unspecified";
        char mnemonic = wrapper.getMnemonic();
        if (mnemonic != 0) {
            mnemonicString = String.valueOf(mnemonic);
        }
        System.out.println("Mnemonic:\t" + mnemonicString);
        System.out.println("ToolTip:\t" + wrapper.getToolTip());
    }
}
