/*
 * Keeps one shared registry of node types for the plan view, built lazily by getInstance with the
 * eleven built-in types. Each type is stored in a map keyed by UI class name, and also either in a
 * list indexed by base type id or in a list of custom types. Lookups go by class name or by base
 * id, and NodesIterator walks the base list, skipping empty slots, then the custom list.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class handles dynamic node types.
 */
class NodeTypes {

    /**
     * Declared before the constants because static fields initialise in order; placed after them
     * it would still be null when their names are looked up.
     */
    static final MessageCatalog msgCat =
        new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    /**
     * Base ids are not consecutive in declaration order and no constant uses id 3, so after the
     * constructor the base list has twelve slots with slot 3 left null. The start type has no
     * palette image.
     */
    public static final NodeTypeImpl START_NODE =
        new NodeTypeImpl(0, msgCat.getMsg("node.start.text"), null,
                     "com.belnonex.iflow.gui.planview.UIStart");

    public static final NodeTypeImpl EXIT_NODE =
        new NodeTypeImpl(1, msgCat.getMsg("node.exit.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpexit.gif"),
                "com.belnonex.iflow.gui.planview.UIExit");

    public static final NodeTypeImpl AND_NODE =
        new NodeTypeImpl(4, msgCat.getMsg("node.and.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpand.gif"),
                "com.belnonex.iflow.gui.planview.UIAND");

    public static final NodeTypeImpl OR_NODE =
        new NodeTypeImpl(6, msgCat.getMsg("node.or.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpor.gif"),
                "com.belnonex.iflow.gui.planview.UIOR");

    public static final NodeTypeImpl CONDITION_NODE =
        new NodeTypeImpl(5, msgCat.getMsg("node.condition.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpcond.gif"),
                "com.belnonex.iflow.gui.planview.UICondition");

    public static final NodeTypeImpl DELAY_NODE =
        new NodeTypeImpl(8, msgCat.getMsg("node.delay.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpdelay.gif"),
                "com.belnonex.iflow.gui.planview.UIDelay");

    public static final NodeTypeImpl ACTIVITY_NODE =
        new NodeTypeImpl(2, msgCat.getMsg("node.activity.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpact.gif"),
                "com.belnonex.iflow.gui.planview.UIActivity");

    public static final NodeTypeImpl VOTING_NODE =
        new NodeTypeImpl(10, msgCat.getMsg("node.voting.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpVoting.gif"),
                "com.belnonex.iflow.gui.planview.UIVoting");

    public static final NodeTypeImpl SUBPROCESS_NODE =
        new NodeTypeImpl(7, msgCat.getMsg("node.subProcess.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpsub.gif"),
                "com.belnonex.iflow.gui.planview.UISubProcess");

    public static final NodeTypeImpl CHAINED_PROCESS_NODE =
        new NodeTypeImpl(9, msgCat.getMsg("node.chainedProcess.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpchained.gif"),
                "com.belnonex.iflow.gui.planview.UIChainedProcess");

    public static final NodeTypeImpl REMOTE_SUBPROCESS_NODE =
        new NodeTypeImpl(11, msgCat.getMsg("node.remoteSubProcess.text"),
                com.belnonex.iflow.gui.planview.NodeTypes.class.getResource("images/gpremotesub.gif"),
                "com.belnonex.iflow.gui.planview.UIRemoteSubProcess");

    /** Nodes as hash map with uiClassName as the key */
    private HashMap nodes;

    /** Base nodes, indexed by base type id */
    private ArrayList baseNodes;

    /** User defined nodes */
    private ArrayList customNodes;

    /**
     * Single shared instance, built on the first getInstance call and then reused.
     */
    private static NodeTypes me = null;

    private NodeTypes() {
        nodes = new HashMap(10);
        baseNodes = new ArrayList(11);
        // Stays null until the first custom type is added.
        customNodes = null;

        addType(START_NODE);
        addType(EXIT_NODE);
        addType(AND_NODE);
        addType(OR_NODE);
        addType(CONDITION_NODE);
        addType(DELAY_NODE);
        addType(ACTIVITY_NODE);
        addType(VOTING_NODE);
        addType(SUBPROCESS_NODE);
        addType(CHAINED_PROCESS_NODE);
        addType(REMOTE_SUBPROCESS_NODE);
    }

    public static NodeTypes getInstance() {
        if( me == null)
            me = new NodeTypes();
        return me;
    }

    /**
     * Retrieve a NodeType based on its class name
     */
    public NodeType getType(String uiClass) {
        return (NodeType) nodes.get(uiClass);
    }

    public NodeType getBaseType(int baseTypeId) {
        // Ids outside 0 to 11 give null without touching the list; an id inside that range whose
        // slot is empty, such as 3 here, also gives null.
        if(baseTypeId < 0 || baseTypeId > 11)
            return null;
        return (NodeType)baseNodes.get(baseTypeId);
    }

    public boolean isValidBaseTypeId(int baseTypeId) {
        return getBaseType(baseTypeId) != null;
    }

    /**
     * Add a new NodeType to available types
     */
    public void addType(NodeType nodetype)
      throws IllegalArgumentException {

        if(nodetype == null) {
            throw new IllegalArgumentException();
        }

        // Custom types go only into the custom list; a class name already in the map is not listed
        // twice, but its map entry is still replaced below.
        if(nodetype.isCustomNodeType()) {
            if(customNodes == null)
                customNodes = new ArrayList();
            if(!nodes.containsKey(nodetype.getUiClassName()))
                customNodes.add(nodetype);
        } else {
            // Pads with nulls up to the id, e.g. adding id 4 to a list of size 2 appends nulls at
            // 2, 3 and 4, then sets slot 4.
            while(nodetype.getBaseTypeId() >= baseNodes.size()) {
                baseNodes.add(null);
            }
            baseNodes.set(nodetype.getBaseTypeId(), nodetype);
        }
        // Keyed by UI class name, so a later type with the same class name replaces the earlier
        // one in the map.
        nodes.put(nodetype.getUiClassName(), nodetype);
    }

    /**
     * Remove a NodeType
     */
     public void removeType(NodeType nodetype) {
         if(nodetype != null) {
             nodes.remove(nodetype.getUiClassName());
             if(nodetype.isCustomNodeType())
                 customNodes.remove(nodetype);
             else {
                 // A removed base type leaves a null slot rather than shrinking the list, so the
                 // remaining types keep their positions.
                 int idx = baseNodes.indexOf(nodetype);
                 if(idx >= 0)
                     baseNodes.set(idx, null);
             }
         }
     }
    /**
     * Return an iterator on available node types
     */
    public Iterator iterator() {
        return new NodesIterator();
    }

    /**
     * Allow to iterate on available node types
     *
     */
    private class NodesIterator implements Iterator {
        private int pos = 0;

        public boolean hasNext() {
            int size = baseNodes.size();
            if(customNodes != null)
                size += customNodes.size();
            return pos < size;
        }

        public Object next() {
            Object obj;
            // Reads slots forward until a non-null type is found or the base list ends; e.g. with
            // slot 3 empty and pos at 3, it reads 3, then 4, returns the type at 4 and leaves pos
            // at 5.
            if(pos < baseNodes.size()) {
                // skip unused base type slots
                for(obj = baseNodes.get(pos++) ; obj == null && pos < baseNodes.size() ; obj = baseNodes.get(pos++)) {
                }
                if(obj != null)
                    return obj;
            }
            // Once past the base list, pos minus its size indexes the custom list.
            int customPos = pos - baseNodes.size();
            if(customPos < customNodes.size()) {
                pos++;
                return customNodes.get(customPos);
            }
            return null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
