/*
 * Holds a role name and the Vector of its players, built from a Vector or a String array; every
 * constructor and getter writes a level-2 trace through Log.println.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.model.util.Log;

import java.util.Vector;

/**
 * TWFRole
 * 
 * Class to hold information about a role
 */
public class TWFRole {
    private String _name;
    private Vector _playerList = new Vector();

    Vector playerlist;
    
    public TWFRole (String name) {
        Log.println (2, "TWFRole: TWFRole(" + name + ")");
        
        _name = name;
    }
    
    public String getName () {
        Log.println (2, "TWFRole: getName()");
        return (_name);
    }
    
    public Vector getPlayerList () {
        Log.println (2, "TWFRole: getPlayerList()");
        return (_playerList);
    }
        
    public TWFRole (
            String name, 
            Vector playerList) {
        Log.println (2,
                "TWFRole: TWFRole(" + name + ", " + playerList + ")");
        
        _name = name;
        // The given Vector replaces the empty default, so the role keeps the caller's own Vector,
        // and later changes by either side are shared.
        _playerList = playerList;
    }
    
    public TWFRole (
            String name, 
            String[] playerList) {
        Log.println (2,
                "TWFRole: TWFRole(" + name + ", " + playerList + ")");
        
        // Appends each name in array order to the empty default Vector; a null array throws
        // NullPointerException here.
        for (int i = 0; i < playerList.length; i++) {
            _playerList.addElement (playerList[i]);
        }

        _name = name;
    }
}
