package com.zallador.fresno.base.gui.tc.model;

import org.w3c.dom.Node;

/**
 * The <code>TCNodeUpdateListener is the interface for the classes
 * which wants to listen to the node updation from two
 * different modules.
 * 
 */
public interface TCNodeUpdateListener {

    /**
     * The src argument lets a receiver tell its own update apart from another module's.
     */
    public void nodeUpdated(Node newNode, TCNodeUpdateListener src);
}
