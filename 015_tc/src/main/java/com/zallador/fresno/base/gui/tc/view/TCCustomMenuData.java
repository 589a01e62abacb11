/*
 * A mutable holder for the properties of one custom menu entry: a label, a user data object, a
 * menu type, accelerator, description, action, icon, selected-item text, a command string and a
 * context-menu flag. The constructor fills every field, and each field also has a plain getter and
 * setter. The label doubles as the text form of the object.
 */
package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.action.TCAbstractAction;

import javax.swing.Icon;

public class TCCustomMenuData {
    private String  labelName ;
    private Object  userData ;
    private String  menuType  ;
    private String  accelerator ;
    private String  description  ;
    private TCAbstractAction action ;
    private Icon icon ;
     private String menuItemSelected;
    private String cmd;
    private boolean isContextMenu;
    
    /**
     * Each argument is stored unchanged with no checks, so any of them may be null and later
     * replaced through the matching setter.
     */
    public TCCustomMenuData(String labelName, Object userData, String menuType, String accelerator,
            String description,  
            TCAbstractAction action, Icon icon, String menuItemSelected,
            String cmd, boolean isContextMenu) {
        this.labelName = labelName;
        this.userData = userData;
        this.menuType = menuType;
        this.accelerator = accelerator;
        this.description = description;
      
        this.action = action;
        this.icon = icon;
        this.menuItemSelected = menuItemSelected;
        this.cmd = cmd;
        this.isContextMenu = isContextMenu;
    }
    
    public String getAccelerator() {
        return accelerator;
    }
    public TCAbstractAction getAction() {
        return action;
    }
    public String getCmd() {
        return cmd;
    }
    public String getDescription() {
        return description;
    }
    public Icon getIcon() {
        return icon;
    }
    /**
     * The boolean flag uses the is/set pair isContextMenu and setContextMenu, not a get prefix.
     */
    public boolean isContextMenu() {
        return isContextMenu;
    }
    public String getLabelName() {
        return labelName;
    }
    public String getMenuItemSelected() {
        return menuItemSelected;
    }
    public String getMenuType() {
        return menuType;
    }
    public Object getUserData() {
        return userData;
    }
    public void setAccelerator(String accelerator) {
        this.accelerator = accelerator;
    }
    public void setAction(TCAbstractAction action) {
        this.action = action;
    }
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setIcon(Icon icon) {
        this.icon = icon;
    }
    public void setContextMenu(boolean isContextMenu) {
        this.isContextMenu = isContextMenu;
    }
    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
    public void setMenuItemSelected(String menuItemSelected) {
        this.menuItemSelected = menuItemSelected;
    }
    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }
    public void setUserData(Object userData) {
        this.userData = userData;
    }
    
    /**
     * Components that display objects through toString, such as lists and combo boxes, show the
     * label; this returns null when labelName is null.
     */
    public String toString() {
        return labelName;
    }
}
