package com.zallador.fresno.base.gui.tc.model;

import org.w3c.dom.Node;

/**
 * The <code>TCNodeSelectionListener is the interface for the classes
 * which wants to listen to the node selection changed from two
 * different modules.
 * 
 */
public interface TCNodeSelectionListener {

    /**
     * The src argument lets a receiver tell its own selection apart from another module's.
     */
    public void nodeSelected(Node newNode, TCNodeSelectionListener src);
}
