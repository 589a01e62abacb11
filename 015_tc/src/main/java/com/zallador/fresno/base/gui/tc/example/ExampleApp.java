/*
 * Starts a sample tool: main builds the app, initializes it, opens the project named on the
 * command line or the user's first project, then disposes the splash. open wires the parts in
 * order: presentation controller, frame, controller init with the frame's tool state, the model
 * (which registers a coherence dispatcher with that controller), a reload that fills the tree,
 * then the view and the tree's model. Presentation keeps the elements as direct children of one
 * root in a DefaultTreeModel and applies the server's coherence commands to it. Explorer shows
 * that tree and passes the selected element's key to the tool state.
 */
package com.zallador.fresno.base.gui.tc.example;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCClientTracer;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCState;
import com.zallador.fresno.base.gui.tc.accessor.TCConfigAccessor;
import com.zallador.fresno.base.gui.tc.action.TCAbstractAction;
import com.zallador.fresno.base.gui.tc.custom.TCRightTabbedPane;
import com.zallador.fresno.base.gui.tc.custom.TCTree;
import com.zallador.fresno.base.gui.tc.editor.TCPropertiesDialog;
import com.zallador.fresno.base.gui.tc.model.TCAppModel;
import com.zallador.fresno.base.gui.tc.model.TCCoherenceDispatcher;
import com.zallador.fresno.base.gui.tc.model.TCNotFoundInProjectException;
import com.zallador.fresno.base.gui.tc.model.TCPresentationModel;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.gui.tc.model.TCResultManager;
import com.zallador.fresno.base.gui.tc.model.TCToolManager;
import com.zallador.fresno.base.gui.tc.view.TCExplorer;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.gui.tc.view.TCTreeObject;
import com.zallador.fresno.base.uis.UISElementTypeSet;
import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISAddCommand;
import com.zallador.fresno.base.uis.coherence.UISDeleteCommand;
import com.zallador.fresno.base.uis.coherence.UISReloadCommand;
import com.zallador.fresno.base.uis.coherence.UISRenameCommand;
import com.zallador.fresno.base.uis.coherence.UISUpdateCommand;
import com.zallador.fresno.base.util.Tracer;
import com.zallador.fresno.base.util.result.ResultContainer;
import com.zallador.fresno.base.util.result.Searcher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Example tool built on the framework: it logs in to a user interface server, opens a project and
 * shows its elements in an explorer; Edit offers Find and Properties. Run
 * <code>java com.zallador.fresno.base.gui.tc.example.ExampleApp [project]</code> with a server
 * running (the login dialog asks for host, port, user and password).
 */
public class ExampleApp extends TCApp {
    /**
     * Bundle base name handed to the resource manager in the constructor.
     */
    public static final String BUNDLE = "com.zallador.fresno.base.gui.tc.example.example";

    public ExampleApp() {
        // Sets the shared _app field to this instance before the managers are built.
        _app = this;
        _resourceManager = new TCResourceManager(BUNDLE, TC_RESOURCE_MANAGER);
        _toolManager = new TCToolManager();
    }

    public static void main(String[] args) throws Exception {
        ExampleApp app = new ExampleApp();
        app.initSystem(true);
        // The project names are read even when an argument is given; with no argument and an empty
        // list, indexing projects[0] throws.
        String[] projects = app.getUserSession().getProjectNames();
        app.open(args.length > 0 ? args[0] : projects[0]);
        app.disposeSplash();
    }

    /** Opens the project <code>name</code> of the logged-in user and shows the main window. */
    public void open(String name) throws Exception {
        // The controller is created once and reused if open is called again.
        if (_presentationController == null) {
            _presentationController = new com.zallador.fresno.base.gui.tc.TCPresentationController();
        }
        UISProject project = getUserSession().openProject(name);
        _frame = new Frame(_resourceManager);
        // The controller is initialized before the model is built, because the model's constructor
        // adds its dispatcher as a listener to this controller.
        _presentationController.init(_frame.getToolState());
        _appModel = new Model(project, (Frame) _frame);
        // Fills the tree from the server before the view exists; the tree model is attached to the
        // explorer afterwards by showTree.
        _appModel.getPresentationModel().reload();
        // createView makes the Explorer, whose tree starts with an empty placeholder model that
        // showTree then replaces.
        _frame.createView();
        ((Frame) _frame).showTree();
        _frame.setSize(700, 500);
        _frame.setVisible(true);
    }

    public void stop() throws TCException {
        // Ends the whole JVM, not just the window.
        System.exit(0);
    }

    protected String getLocalTracerFile() {
        return null;
    }

    protected Tracer initializeTracer() {
        return new TCClientTracer(TC_PROPERTIES_FILE_NAME);
    }

    /** The project of the tool, its elements shown by the presentation model. */
    static class Model extends TCAppModel {
        Model(UISProject project, Frame frame) throws Exception {
            _project = project;
            // The presentation is built here, so its tree exists before open calls reload.
            _presentationModel = new Presentation();
            // The dispatcher is registered with the static controller that open has already
            // created.
            _dispatcher = new TCCoherenceDispatcher(this);
            _presentationController.addListener(_dispatcher);
            // Results go to the frame's output window, so the frame must be built before the
            // model.
            _resultManager = new TCResultManager(frame.getOutputWindow(), null);
        }
    }

    /** The elements of the project as a tree: a root with one node per element. */
    static class Presentation extends TCPresentationModel {
        /**
         * The root is labelled Elements and has one child per element; only these direct children
         * are searched, updated or removed.
         */
        DefaultTreeModel _tree = new DefaultTreeModel(new DefaultMutableTreeNode("Elements"));

        /**
         * Linear scan of the root's direct children, comparing keys with equals; returns null when
         * none matches. Every child's user object must be a TCTreeObject.
         */
        private DefaultMutableTreeNode find(ElementKey key) {
            Enumeration e = ((DefaultMutableTreeNode) _tree.getRoot()).children();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                if (((TCTreeObject) n.getUserObject()).getPresentationData().getKey().equals(key)) {
                    return n;
                }
            }
            return null;
        }

        public UISPresentationData getPresentationData(ElementKey key) throws TCNotFoundInProjectException {
            DefaultMutableTreeNode n = find(key);
            if (n == null) {
                // An unknown key becomes TCNotFoundInProjectException, carrying the key's text.
                throw new TCNotFoundInProjectException(key.toString());
            }
            return ((TCTreeObject) n.getUserObject()).getPresentationData();
        }

        public String getName(ElementKey key) throws TCNotFoundInProjectException {
            return getPresentationData(key).getName();
        }

        public void add(UISAddCommand command) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) _tree.getRoot();
            // Appends at index childCount, at the end, through the model so tree listeners hear of
            // the insert. A key already in the tree is not checked for, so it gets a second node.
            _tree.insertNodeInto(new DefaultMutableTreeNode(new TCTreeObject(command.getPresentationData())), root, root.getChildCount());
        }

        public void update(UISUpdateCommand command) {
            DefaultMutableTreeNode n = find(command.getPresentationData().getKey());
            if (n != null) {
                // The node keeps its place; its user object is replaced and nodeChanged redraws
                // its label. Unknown keys are ignored.
                n.setUserObject(new TCTreeObject(command.getPresentationData()));
                _tree.nodeChanged(n);
            }
        }

        public void rename(UISRenameCommand command) {
            DefaultMutableTreeNode n = find(command.getPresentationData().getKey());
            if (n != null) {
                // As in update; the new name shows through TCTreeObject.toString.
                n.setUserObject(new TCTreeObject(command.getPresentationData()));
                _tree.nodeChanged(n);
            }
        }

        public void delete(UISDeleteCommand command) {
            DefaultMutableTreeNode n = find(command.getKey());
            if (n != null) {
                // Removing through the model fires the removal event; a key not in the tree is
                // ignored.
                _tree.removeNodeFromParent(n);
            }
        }

        public void reload(UISReloadCommand command) throws TCException {
            // Any reload command rebuilds the whole tree.
            reload();
        }

        /** Reads all elements of the project anew. */
        public void reload() throws TCException {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) _tree.getRoot();
            // Children are removed on the node itself, not through the model, so no events fire
            // until the single _tree.reload() at the end.
            root.removeAllChildren();
            try {
                // Asks for every element of the three ELEMENT_TYPES, with readOnly true and
                // globalSearch false.
                Config[] configs = getAppModel().getProject().getDetailedData(new UISElementTypeSet(ELEMENT_TYPES), true, false);
                for (int i = 0; i < configs.length; i++) {
                    // Only name, key and notes are kept; modifier and modification time stay null.
                    root.add(new DefaultMutableTreeNode(new TCTreeObject(
                        new UISPresentationData(configs[i].getName(), configs[i].getKey(), configs[i].getNotes(), null, null))));
                }
            } catch (Exception e) {
                // On failure the children removed above stay removed and _tree.reload() is not
                // reached.
                throw new TCException(e);
            }
            _tree.reload();
        }

        /**
         * Hands each element's presentation data to compare with the field IDs, then returns what
         * the searcher collected.
         */
        public ResultContainer search(Searcher searcher, int[] contextIDs, int[] fieldIDs) {
            Enumeration e = ((DefaultMutableTreeNode) _tree.getRoot()).children();
            while (e.hasMoreElements()) {
                compare(searcher, ((TCTreeObject) ((DefaultMutableTreeNode) e.nextElement()).getUserObject()).getPresentationData(), fieldIDs);
            }
            return searcher.getResults();
        }

        /**
         * There is one search context, id 0; its name and default selection sit at index 0 of the
         * next two arrays.
         */
        public int[] getSearchContextIDs() {
            return new int[] { 0 };
        }

        public String[] getSearchContextNames() {
            return new String[] { TCApp.getResourceManager().getString("Example.Elements.Context") };
        }

        public boolean[] getSearchContextSelections() {
            return new boolean[] { true };
        }
    }

    /** Element types shown: plain elements, workflows and documents. */
    static final String[] ELEMENT_TYPES = { Config.class.getName(), "com.zallador.fresno.base.config.WorkFlowConfig",
        "com.zallador.fresno.base.config.DocumentConfig" };

    /** Main window: the explorer beside the property tabs, the output window below. */
    static class Frame extends TCFrame {
        Frame(TCResourceManager rm) {
            super(rm);
        }

        public void initializeState() {
            _state = new TCState() { };
        }

        public void createView() {
            _explorer = new Explorer();
            _rightTabPane = new TCRightTabbedPane();
            JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _explorer, _rightTabPane);
            JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, getOutputWindow());
            // The explorer and tabs row gets 70% of extra height, and the output window 30%.
            all.setResizeWeight(0.7);
            getDockingManager().getWorkspace().add(all, BorderLayout.CENTER);
        }

        /**
         * Must run after createView and after the model exists, since it casts both _explorer and
         * the presentation model.
         */
        void showTree() {
            ((Explorer) _explorer)._tree.setModel(((Presentation) getAppModel().getPresentationModel())._tree);
        }
    }

    /** One tab with the element tree; the selected element is the tool state's selection. */
    static class Explorer extends TCExplorer {
        /**
         * Starts with an empty placeholder root; Frame.showTree replaces its model.
         */
        TCTree _tree = new TCTree(new DefaultMutableTreeNode());

        Explorer() {
            addScrollComponent(TCApp.getResourceManager().getString("Example.Elements.Context"), null, _tree);
            registerClass(0, UISPresentationData.class, _tree);
            _tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
                public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
                    javax.swing.tree.TreePath p = e.getNewLeadSelectionPath();
                    // With no lead path (selection cleared), or a node whose user object is not a
                    // TCTreeObject such as the root, the selection becomes null.
                    Object o = p == null ? null : ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
                    getToolState().updateSelection(o instanceof TCTreeObject ? ((TCTreeObject) o).getPresentationData().getKey() : null);
                }
            });
        }

        public TCTree getTree() {
            return _tree;
        }

        /**
         * Tab changes are ignored.
         */
        public void stateChanged(javax.swing.event.ChangeEvent e) {
        }
    }

    /** Edit, Properties: the properties dialog of the selected element. */
    public static class PropertiesAction extends TCAbstractAction {
        public void actionPerformed(ActionEvent e) {
            ElementKey key = getToolState().getSelectedElementKey();
            // Does nothing when no element is selected; otherwise the dialog gets an accessor for
            // that key in the current project.
            if (key != null) {
                new TCPropertiesDialog(getApp().getFrame(), new TCConfigAccessor(getProject(), key), false).setVisible(true);
            }
        }
    }
}
