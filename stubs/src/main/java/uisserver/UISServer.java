package uisserver;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ConfigSearchDescriptor;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.config.WorkFlowConfig;
import com.zallador.fresno.base.uis.UISElementTypeSet;
import com.zallador.fresno.base.uis.UISMultiProject;
import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.UserInterfaceService;
import com.zallador.fresno.base.uis.coherence.UISAddCommand;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.uis.coherence.UISDeleteCommand;
import com.zallador.fresno.base.uis.coherence.UISUpdateCommand;
import com.zallador.fresno.base.uis.login.UISGateKeeper;
import com.zallador.fresno.base.uis.login.UISPermissionException;
import com.zallador.fresno.base.uis.login.UISRemoteClientContext;
import com.zallador.fresno.base.uis.login.UISUserSession;
import com.zallador.fresno.base.uis.login.UISVersion;
import com.zallador.fresno.base.util.SMessage;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the user interface server (UIS) the tool clients log into, which is not part of
 * this program. It runs an RMI registry, binds its gatekeeper under
 * {@link UserInterfaceService#GATE_KEEPER_NAME}, logs users in from a table of names and
 * passwords and serves named projects whose elements it keeps in memory. Changes come back to the
 * client as coherence commands; stopping the server tells every logged-in client.
 * Start: <code>java uisserver.UISServer [port [user:password ...]]</code> (default 1099,
 * Administrator:admin, one project "Sample").
 */
public class UISServer implements UISGateKeeper {
    private Registry _registry;
    private Map _passwords = new LinkedHashMap();
    private Map _projects = new LinkedHashMap();
    private List _clients = new ArrayList();

    /** Starts a server on <code>port</code> of this machine with the given users and empty projects. */
    public static UISServer start(int port, Map passwords, String[] projectNames) throws RemoteException {
        UISServer server = new UISServer();
        server._passwords.putAll(passwords);
        for (int i = 0; i < projectNames.length; i++) {
            server._projects.put(projectNames[i], new Project(projectNames[i]));
        }
        server._registry = LocateRegistry.createRegistry(port);
        server._registry.rebind(UserInterfaceService.GATE_KEEPER_NAME, UnicastRemoteObject.exportObject(server, 0));
        return server;
    }

    public static void main(String[] args) throws Exception {
        Map users = new LinkedHashMap();
        for (int i = 1; i < args.length; i++) {
            users.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        if (users.isEmpty()) {
            users.put("Administrator", "admin");
        }
        start(args.length > 0 ? Integer.parseInt(args[0]) : 1099, users, new String[] { "Sample" });
        System.out.println("UIS stand-in ready");
    }

    public UISUserSession login(String userName, SMessage password, UISVersion clientVersion,
                                UISRemoteClientContext clientContext) throws RemoteException, UISPermissionException {
        if (!password.getString().equals(_passwords.get(userName))) {
            throw new UISPermissionException("Wrong user name or password for " + userName);
        }
        synchronized (_clients) {
            _clients.add(clientContext);
        }
        return (UISUserSession) UnicastRemoteObject.exportObject(new Session(userName), 0);
    }

    public void logout(UISUserSession session) throws RemoteException {
        UnicastRemoteObject.unexportObject(session, true);
    }

    /** Tells every logged-in client that the server shuts down, then stops serving. */
    public void stop() throws RemoteException {
        synchronized (_clients) {
            for (Iterator it = _clients.iterator(); it.hasNext();) {
                UISRemoteClientContext c = (UISRemoteClientContext) it.next();
                try {
                    c.getShutdownListener().shutdown();
                } catch (RemoteException e) {
                    // the client is gone already
                }
            }
        }
        UnicastRemoteObject.unexportObject(this, true);
        UnicastRemoteObject.unexportObject(_registry, true);
    }

    private class Session implements UISUserSession {
        private String _user;

        Session(String user) {
            _user = user;
        }

        public String getUserName() {
            return _user;
        }

        public String[] getProjectNames() {
            return (String[]) _projects.keySet().toArray(new String[0]);
        }

        public UISProject openProject(String name) throws RemoteException, UISPermissionException {
            Project p = (Project) _projects.get(name);
            if (p == null) {
                throw new UISPermissionException("No project " + name);
            }
            p._user = _user;
            return p.remote();
        }
    }

    /** A project: its settings and its elements by key, in the order they were added. */
    static class Project implements UISMultiProject {
        private ProjectConfig _info;
        private Map _elements = new LinkedHashMap();
        private UISMultiProject _remote;
        String _user;

        Project(String name) {
            _info = new ProjectConfig(new ElementKey(name, "project"), name);
        }

        synchronized UISMultiProject remote() throws RemoteException {
            if (_remote == null) {
                _remote = (UISMultiProject) UnicastRemoteObject.exportObject(this, 0);
            }
            return _remote;
        }

        private Config get(ElementKey key) throws UISPermissionException {
            Config c = (Config) _elements.get(key);
            if (c == null) {
                throw new UISPermissionException("No element " + key);
            }
            return c;
        }

        public synchronized ProjectConfig getProjectInfo() {
            _info.setDateLastAccessed(new Date());
            return _info;
        }

        public synchronized void setProjectInfo(ProjectConfig config) {
            _info = config;
            _info.setDateLastModified(new Date());
        }

        public synchronized String getElementName(ElementKey key) throws UISPermissionException {
            return get(key).getName();
        }

        public synchronized Config getDetailedData(ElementKey key) throws UISPermissionException {
            return get(key);
        }

        public synchronized Config getDetailedData(ElementKey key, boolean readOnly) throws UISPermissionException {
            Config c = get(key);
            c.setReadOnly(readOnly);
            return c;
        }

        public synchronized Config getDetailedData(ElementKey key, ElementKey parentKey) throws UISPermissionException {
            get(parentKey);
            return get(key);
        }

        public synchronized Config[] getDetailedData(ConfigSearchDescriptor d) {
            List found = new ArrayList();
            for (Iterator it = _elements.values().iterator(); it.hasNext();) {
                Config c = (Config) it.next();
                if (c.getClass().getName().equals(d.getElementType()) && (d.getName() == null || d.getName().equals(c.getName()))) {
                    found.add(c);
                }
            }
            return (Config[]) found.toArray(new Config[found.size()]);
        }

        public synchronized Config[] getDetailedData(UISElementTypeSet types, boolean readOnly, boolean globalSearch) {
            List found = new ArrayList();
            for (Iterator it = _elements.values().iterator(); it.hasNext();) {
                Config c = (Config) it.next();
                if (types.contains(c.getClass().getName())) {
                    c.setReadOnly(readOnly);
                    found.add(c);
                }
            }
            return (Config[]) found.toArray(new Config[found.size()]);
        }

        public UISCoherenceCommandSet setDetailedData(Config config) {
            return setDetailedData(config, true, true);
        }

        /** Stores the element; the client is told it was added or changed. */
        public synchronized UISCoherenceCommandSet setDetailedData(Config config, boolean commit, boolean releaseLock) {
            UISPresentationData data = new UISPresentationData(config.getName(), config.getKey(), config.getNotes(), _user, new Date());
            UISCoherenceCommandSet set = new UISCoherenceCommandSet();
            if (_elements.containsKey(config.getKey())) {
                set.addCommand(new UISUpdateCommand(data));
            } else {
                set.addCommand(new UISAddCommand(data));
            }
            _elements.put(config.getKey(), config);
            _info.setDateLastModified(new Date());
            return set;
        }

        public synchronized UISCoherenceCommandSet deleteElement(ElementKey key) throws UISPermissionException {
            get(key);
            _elements.remove(key);
            UISCoherenceCommandSet set = new UISCoherenceCommandSet();
            set.addCommand(new UISDeleteCommand(key));
            return set;
        }

        /** Elements are stored when they are set, so there is no unsaved creation to drop. */
        public UISCoherenceCommandSet cancelConfigCreation(ElementKey key) {
            return new UISCoherenceCommandSet();
        }

        public UISCoherenceCommandSet cancelConfigCustomization(ElementKey key) {
            return new UISCoherenceCommandSet();
        }

        public UISCoherenceCommandSet cancelConfigCustomization(ElementKey key, boolean forceful) {
            return new UISCoherenceCommandSet();
        }

        /** Key of the project's first workflow, or null. */
        public synchronized ElementKey getCurrentWorkflowKey() {
            for (Iterator it = _elements.values().iterator(); it.hasNext();) {
                Config c = (Config) it.next();
                if (c instanceof WorkFlowConfig) {
                    return c.getKey();
                }
            }
            return null;
        }

        public synchronized ProjectConfig createProject() {
            return new ProjectConfig(new ElementKey(_info.getName() + "-" + (_elements.size() + 1), "project"),
                ProjectConfig.getDefaultName(ProjectConfig.class.getName()));
        }
    }
}
