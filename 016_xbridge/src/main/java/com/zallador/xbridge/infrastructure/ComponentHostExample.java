package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.util.Enumerator;
import com.zallador.xbridge.util.Log4jPropertiesConfiguration;
import com.zallador.xbridge.util.ModifierDecrementer;
import com.zallador.xbridge.util.payloadSetter;
import com.zallador.xbridge.util.sleeper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.PropertyConfigurator;

/**
 * Short example of a component host: creates a queue, a dispatcher and four modifiers from their
 * configurations, binds them in an RMI registry on 127.0.0.1, sends a message through the
 * dispatcher's proxy and reads it back from the queue.
 * <p>
 * Usage: ComponentHostExample [registry port]
 */
public class ComponentHostExample {
	/** Names the components are bound under; the dispatcher runs the modifiers in this order. */
	static final String MODIFIERS = "payloadSetter,sleeper,ModifierDecrementer,Enumerator";

	/**
	 * A dispatcher that passes each message through the modifiers its configuration names
	 * (xbd.dispatcher.modifiers), looked up in the registry, and then sends it on to the message's
	 * send-to dispatcher.
	 */
	static class ModifierChain extends DispatcherImpl {
		private final Registry registry;

		ModifierChain(Hashtable props, Registry registry) throws RemoteException, XException {
			super(props);
			this.registry = registry;
		}

		public void dispatch(Message message) throws RemoteException, XException {
			for (StringTokenizer st = new StringTokenizer((String) getProperty("xbd.dispatcher.modifiers"), ","); st.hasMoreTokens();) {
				String name = st.nextToken();
				try {
					message = new ModifierProxy((ModifierRemote) registry.lookup(name)).modify(message);
				} catch (java.rmi.NotBoundException e) {
					throw new XException("No modifier " + name, e);
				}
			}
			message.send();
		}
	}

	private final Registry localRegistry;
	/** The registry as clients see it: bindings and lookups go through RMI and hand out stubs. */
	private final Registry registry;
	private final ComponentImpl[] components;

	/**
	 * Starts the registry on 127.0.0.1 and binds the components in it.
	 */
	public ComponentHostExample(int port) throws IOException, XException {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		if (RMISocketFactory.getSocketFactory() == null) {
			RMISocketFactory.setSocketFactory(new RMISocketFactory() {
				public ServerSocket createServerSocket(int p) throws IOException {
					return new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
				}

				public Socket createSocket(String host, int p) throws IOException {
					return new Socket(host, p);
				}
			});
		}
		localRegistry = LocateRegistry.createRegistry(port);
		registry = LocateRegistry.getRegistry("127.0.0.1", port);
		Hashtable chain = config("dispatcher");
		chain.put("xbd.dispatcher.modifiers", MODIFIERS);
		components = new ComponentImpl[] { new QueueImpl(config("queue")), new ModifierChain(chain, registry),
				new payloadSetter(config("payloadSetter")), new sleeper(config("sleeper")),
				new ModifierDecrementer(config("ModifierDecrementer")), new Enumerator(config("Enumerator")) };
		for (int i = 0; i < components.length; i++) {
			registry.rebind((String) components[i].getProperty(XBridge.XBR_COMPONENT_NAME), components[i]);
		}
	}

	private static Hashtable config(String name) {
		Hashtable props = new Hashtable();
		props.put(XBridge.XBR_COMPONENT_NAME, name);
		props.put(XBridge.XBR_DISPATCHER_THREADS, "1");
		return props;
	}

	/**
	 * Client side: sends a message with an XML text, a counter and the modifiers' arguments to the
	 * dispatcher and waits for it on the queue.
	 */
	public Message roundTrip(String xml, int count) throws Exception {
		QueueProxy queue = new QueueProxy((QueueRemote) registry.lookup("queue"));
		DispatcherProxy dispatcher = new DispatcherProxy((DispatcherRemote) registry.lookup("dispatcher"));
		Message msg = new Message();
		msg.setProperty("text", xml);
		msg.setProperty("xbd.payloadSetter.inputProperty", "text");
		msg.setProperty("xbd.payloadSetter.contentType", "text/xml");
		msg.setProperty("count", String.valueOf(count));
		msg.setProperty("xbd.decrementer.number", "count");
		msg.setProperty("xbd.enumerator.direction", "TO_XML");
		msg.setContentType("text/xml");
		msg.setSendTo(queue);
		dispatcher.send(msg);
		try {
			return queue.read(10000);
		} finally {
			queue.close();
		}
	}

	/**
	 * Unbinds the components and stops the registry.
	 */
	public void shutdown() throws Exception {
		for (int i = 0; i < components.length; i++) {
			components[i].cleanup();
			UnicastRemoteObject.unexportObject(components[i], true);
		}
		UnicastRemoteObject.unexportObject(localRegistry, true);
	}

	public static void main(String[] args) throws Exception {
		Log4jPropertiesConfiguration log = new Log4jPropertiesConfiguration();
		InputStream in = ComponentHostExample.class.getResourceAsStream("/conf/xbdlog4j.properties");
		try {
			log.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		PropertyConfigurator.configure(log);
		ComponentHostExample host = new ComponentHostExample(args.length > 0 ? Integer.parseInt(args[0]) : Registry.REGISTRY_PORT);
		try {
			Message m = host.roundTrip("<order id=\"1\"/>", 3);
			System.out.println("count=" + m.getProperty("count"));
			System.out.println(m.getPayloadByteCache().toText());
		} finally {
			host.shutdown();
		}
	}
}
