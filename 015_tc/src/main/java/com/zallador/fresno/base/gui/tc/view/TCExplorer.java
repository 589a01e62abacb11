/*
 * An abstract tabbed pane that maps presentation-data classes to a tab index and a tree, so a
 * single element key can switch to the right tab and select the element there. Subclasses add
 * tabs, call registerClass for each data class and supply getTree. selectElement resolves the key
 * through the application's presentation model, looks up the data's exact class, selects the tab
 * and then asks that tree to select the key. Printing and expand or collapse all act on whatever
 * getTree returns.
 */
package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCTabbedPane;
import com.zallador.fresno.base.gui.tc.custom.TCTree;
import com.zallador.fresno.base.gui.tc.model.TCNotFoundInProjectException;
import com.zallador.fresno.base.gui.tc.model.TCPresentationModel;
import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.fresno.base.util.result.ElementSelector;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

/**
 * The class implements generic support for the view of
 * the model in the form of a tabbed pane.
 */
public abstract class TCExplorer extends TCTabbedPane
implements ElementSelector, ChangeListener {
    /**
     * Keys are Class objects matched by exact runtime class, so a subclass of a registered class
     * is not found. A second put for the same class replaces the earlier entry, and a null class
     * throws NullPointerException.
     */
    private Hashtable _classDataTable = new Hashtable();
    
    /**
     * Constructor.
     */
    public TCExplorer() {
        super();
        // Registers itself so tab changes reach this object's stateChanged.
        addChangeListener(this);
    }
    
    public JComponent getPrintableComponent() {
        return getTree();
    }
    
    public JComponent getPrintableHeaderComponent() {
        return null;
    }
    
    public void registerClass(int tabIndex,Class c, TCTree tree) {
        _classDataTable.put(c, new ClassData(tabIndex, tree));
    }
    
    public abstract TCTree getTree();
    
    /**
     * @see ElementSelector
     */
    public boolean selectElement(Object reference) {
        // A reference that is not an ElementKey throws ClassCastException, while null passes the
        // cast and returns false.
        ElementKey key = (ElementKey) reference;
        TCPresentationModel presentationModel = TCApp.getAppModel().getPresentationModel();
        if (key != null && presentationModel != null) {
            try {
                UISPresentationData data = presentationModel.getPresentationData(key);
                if (data == null) return false;
                Class c = data.getClass();
                Object value = _classDataTable.get(c);
                // The instanceof test also covers an unregistered class, for which get returns
                // null.
                if (!(value instanceof ClassData)) return false;
                ClassData tabData = (ClassData) value;
                int tabIndex = tabData.getTabIndex();
                TCTree tree = tabData.getTree();
                if (tree == null) return false;
                // The tab is switched before the tree selection, so the tab changes even when
                // selectConfig returns false.
                setSelectedIndex(tabIndex);
                return tree.selectConfig(key);
            }
            catch (TCNotFoundInProjectException tcnfe) {
                Object[] parm = {key.toString(), tcnfe.toString()};
                TCApp.getApp().getTracer().trace(1,
                "TCExplorer.ElementKeyNotFound.Error.Log", parm);
                return false;
            }
        }
        else return false;
    }
    
    public void addScrollComponent(String title, Icon icon, Component component) {
        // A null component is skipped silently, so it adds no tab and does not shift the indices
        // later passed to registerClass.
        if (component != null) addTab(title, icon, new JScrollPane(component));
    }
    
    public void expandAll() {
        TCTree tree = getTree();
        if (tree != null) tree.expandAll();
    }
    
    public void collapseAll() {
        TCTree tree = getTree();
        if (tree != null) tree.collapseAll();
    }
    
    /**
     * Associates one tab index with the tree shown on that tab.
     */
    private class ClassData {
        private int _tabIndex;
        private TCTree _tree;
        
        private ClassData(int tabIndex, TCTree tree) {
            _tabIndex = tabIndex;
            _tree = tree;
        }
        
        int getTabIndex() {
            return _tabIndex;
        }
        
        TCTree getTree() {
            return _tree;
        }
    }
}
