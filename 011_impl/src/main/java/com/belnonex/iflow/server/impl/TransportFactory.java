package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.dbadapter.impl.upgrade.DbUpgrade;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.serveree.impl.common.IflowStartup;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.broker.BrokerService;

/**
 * Creates and starts the transport of the workflow server: the EJB engine deployed in an embedded
 * EJB container (OpenEJB), with its JMS broker (ActiveMQ, reachable on 127.0.0.1:61616), its
 * database and the RMI administration object.
 */
public class TransportFactory {

	private static DebugLog dLog = new DebugLog("TransportFactory");

	/** Where the seed of a new database lies on the class path. */
	private static final String SEED = "com/belnonex/iflow/dbadapter/impl/upgrade/data/";

	private static Properties containerProps;
	private static Context context;
	private static ServerImpl server;
	private static BrokerService broker;

	/**
	 * Creates the database schema and its seed when the database is new and prepares the
	 * container's settings: the DataSource, the JMS broker and the names of the beans.
	 */
	public static void initialize(SystemEnvironment sysEnv) throws Exception {
		dLog.prn(2, "initialize(): Started");
		String url = SystemEnvironment.vDBADriverUrl;
		String user = SystemEnvironment.vDBALoginName;
		String pwd = SystemEnvironment.vDBALoginPassword;
		Class.forName(SystemEnvironment.vDBADriver);
		// The database (AUTO_SERVER), the registry and the admin object listen on 127.0.0.1 only.
		System.setProperty("h2.bindAddress", "127.0.0.1");
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		boolean newDb;
		try (Connection conn = DriverManager.getConnection(url, user, pwd);
				ResultSet rs = conn.getMetaData().getTables(null, null, "VERSION", null)) {
			newDb = !rs.next();
		}
		// Creates the schema on a new database; reports an existing one as up to date.
		DbUpgrade.main(new String[] { "H2", SystemEnvironment.vTWFServerRoot,
				EngineVersion.CURRENT.getVersion(), EngineVersion.CURRENT.getBuildId(), user, pwd,
				SystemEnvironment.vDBADriver, url, "false" });
		if (newDb) {
			try (Connection conn = DriverManager.getConnection(url, user, pwd)) {
				try (Statement st = conn.createStatement()) {
					st.execute("RUNSCRIPT FROM 'classpath:/" + SEED + "seed.sql'");
				}
				DbServiceImpl db = new DbServiceImpl(conn, false);
				// The clients read the server's Config files under its base URL: the server root.
				Properties sys = load(SEED + "ibpm-system.properties");
				sys.setProperty("ServerBaseURL", new File(SystemEnvironment.vTWFServerRoot).getCanonicalFile().toURI().toString());
				db.updateIBPMProperties(-1, sys);
				db.updateIBPMProperties(2, load(SEED + "ibpm-tenant.properties"));
				if (!conn.getAutoCommit()) conn.commit();
			}
		}

		// The JMS broker of the engine's topics; clients reach it on 127.0.0.1:61616. The engine's
		// messages carry its own objects.
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "java,javax,org.apache.activemq,com.belnonex");
		broker = new BrokerService();
		broker.setBrokerName("localhost");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:61616");
		broker.start();

		Properties p = new Properties();
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		p.put("openejb.jndiname.format", "iflow.{ejbName}");
		p.put("openejb.embedded.remotable", "true");
		p.put("ejbd.bind", "127.0.0.1");
		p.put("ejbd.port", "4201");
		p.put("ejbds.disabled", "true");
		p.put("iFlowDS", "new://Resource?type=DataSource");
		p.put("iFlowDS.JdbcDriver", SystemEnvironment.vDBADriver);
		p.put("iFlowDS.JdbcUrl", url);
		p.put("iFlowDS.UserName", user);
		p.put("iFlowDS.Password", pwd);
		p.put("Default JMS Resource Adapter", "new://Resource?type=ActiveMQResourceAdapter");
		p.put("Default JMS Resource Adapter.BrokerXmlConfig", "");
		p.put("Default JMS Resource Adapter.ServerUrl", "vm://localhost?create=false");
		containerProps = p;
		// Threads outside the beans (the startup and analytics timers) look the beans and the
		// DataSource up with a plain InitialContext.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		// PortableRemoteObject.narrow of the beans' homes, without an ORB.
		System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "org.apache.yoko.rmi.impl.PortableRemoteObjectImpl");
		BaseSystemEnvironment.vDBDataSource = "openejb:Resource/iFlowDS";
		dLog.prn(2, "initialize(): Completed");
	}

	/**
	 * Starts the container, which deploys the beans of META-INF/ejb-jar.xml and serves remote
	 * clients on 127.0.0.1:4201, and binds the administration object as "&lt;ServerHost&gt;Flow".
	 */
	public static void createServer(SystemEnvironment sysEnv) throws Exception {
		dLog.prn(2, "createServer(): Started");
		context = new InitialContext(containerProps);
		RMIServerSocketFactory local = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		Registry reg;
		try {
			reg = LocateRegistry.createRegistry(SystemEnvironment.vRMIPort, null, local);
		} catch (Exception e) {
			reg = LocateRegistry.getRegistry(SystemEnvironment.vRMIPort);
		}
		server = new ServerImpl();
		reg.rebind(SystemEnvironment.vTWFServerHostName + "Flow", UnicastRemoteObject.exportObject(server, 0, null, local));
		dLog.prn(2, "createServer(): Completed");
	}

	/**
	 * Starts the engine the way IflowStartupServlet does. The container's threads keep the
	 * server up until it is stopped.
	 */
	public static void run() {
		new IflowStartup().startTimer();
	}

	private static Properties load(String resource) throws Exception {
		Properties p = new Properties();
		try (InputStream in = TransportFactory.class.getClassLoader().getResourceAsStream(resource)) {
			p.load(in);
		}
		return p;
	}
}
