/*
 * Pairs a user object with either a string key or a TCCustomMenuData, depending on the constructor
 * used. The other member stays null.
 */
package com.zallador.fresno.base.gui.tc.view;

public class TCCustomMenuItemKey {
    private String _key; 
    private Object _userObject;
    private TCCustomMenuData _menuData;
    
    /**
     * Leaves _key null, so getKey returns null for keys built this way.
     */
    public TCCustomMenuItemKey(Object userData, TCCustomMenuData menuData) {
        _menuData = menuData;
        _userObject = userData;
    }
    
    /**
     * Leaves _menuData null, so toString falls back to Object.toString.
     */
    public TCCustomMenuItemKey(String key, Object userObject) {
        _key = key;
        _userObject = userObject;
    }
    
    public String getKey() {
        return _key;
    }
    
    public Object getUserObject() {
        
        return _userObject;
    }
    
    public  TCCustomMenuData getCustomMenuData() {
        return _menuData;
    }
   
    
    public String toString() {
        if (_menuData != null) {
            return (_menuData.toString());
        }
        else {
            return super.toString();
        }
}
}
