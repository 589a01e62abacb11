package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.util.XBridgeLog;
import com.zallador.xbridge.util.XBridgeLogPriority;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;

import org.apache.log4j.Level;

//===========================================================================
/**
 * Base class for all <code>XBridge</code> components.  This class holds the basic 
 * properties that are shared by all components.  The fundamental data collection
 * is in the Java API <code>Hashtable</code> class, and the general methods of 
 * the <code>Hashtable</code> are provided.  Each is renamed to fit in the naming
 * scheme used by the <code>Component</code> public interface.<p>
 * The main overriding issue with any <code>ComponentImpl</code> object is that
 * instances of this class set up the space for all derivative components.<p>
 * 
 */

//===========================================================================
public abstract class ComponentImpl extends UnicastRemoteObject implements ComponentRemote {


	/**
	 * Hashtable rejects null keys and null values with a NullPointerException, so every stored
	 * property must be non-null.
	 */
	private final Hashtable PROPERTIES = new Hashtable();
	protected Context context = null;
	private XBridgeLog xbridgeLog = null;
	private String name;
	protected String componentName = null;

	//===========================================================================
	/**
	 * Constructor.  This is overloaded for the user.  The user can use a null
	 * constructor, or one which bears in a <code>Hashtable</code> properties argument.
	 *
	 * @param properties  an object of type <code>java.util.Hashtable</code> containing
	 * attributes which enumerate this component.
	 * @throws RemoteException
	 */
	public ComponentImpl(Hashtable properties) throws java.rmi.RemoteException {
		// A null properties argument throws NullPointerException.
		PROPERTIES.putAll(properties);
		componentName = (String) getProperty("xbd.component.name");
		// Prefix for log lines, e.g. "Router" becomes "Router - ". Without an xbd.component.name
		// entry it reads "null - ".
		name = componentName + " - ";
	}

	//===========================================================================
	/**
	 * Default constructor.  This constructor is maintained for completeness
	 * as <code>ComponentImpl</code> is an abstract base class and should
	 * never directly be utilized to create objects.
	 *
	 * @throws RemoteException
	 */
	public ComponentImpl() throws java.rmi.RemoteException {
	}

	//===========================================================================
	/**
	 * @param key the key for this entry.
	 */
	public boolean containsKey(String key) throws java.rmi.RemoteException, XException {
		return PROPERTIES.containsKey(key);
	}

	//===========================================================================
	/**
	 * @param key the key for this entry.
	 */
	public Object getProperty(String key) {
		return PROPERTIES.get(key);
	}

	//===========================================================================
	public Map getProperties() {
		// Shallow copy: callers may add or remove entries without affecting the component, but the
		// value objects are shared.
		return (Map) PROPERTIES.clone();
	}

	//===========================================================================
	/**
	 * @param key the key for this entry.
	 * @param value the value of this entry.
	 */
	public void setProperty(String key, Object value) {
		PROPERTIES.put(key, value);
	}

	//===========================================================================
	/**
	 * @param props a <code>Map</code> of items in the form of <em>key-value</em>
	 * pairs.  These values indicate the total collection of properties required
	 * for this component to function properly.
	 * @throws XException
	 */
	public void setProperties(Map props) throws java.rmi.RemoteException, XException {
		try {
			// Normalisation runs before the merge, so if it throws, nothing from props is stored.
			normalizeProperties(props);
		} catch (XException xe) {
			this.log(XBridgeLogPriority.ERROR, "Normalize properties exception: " + xe.getEmbeddedMessagesStack(xe));
			throw xe;
		}

		// Merges into the existing properties; keys absent from props keep their old values.
		PROPERTIES.putAll(props);
	}

	//===========================================================================
	/**
	 * @param key the key for this entry.
	 */
	public Object removeProperty(String key) {
		return PROPERTIES.remove(key);
	}

	//===========================================================================
	public int sizeProperties() {
		return PROPERTIES.size();
	}

	//======================================================================================
	/**
	 * Normalize the property set given to be properly uniform for the component.  This
	 * is called within the <code>setProperties</code> method of the object.  Each
	 * class derived from <code>ComponentImpl</code> must also make a call to that
	 * parent class method (through the use of <code>super</code>).
	 * 
	 * @param props a <code>Map</code> of items in the form of <em>key-value</em>
	 * pairs.  These values indicate the total collection of properties required
	 * for this component to function properly.
	 */

	public void normalizeProperties(Map props) throws XException {
	}

	//======================================================================================
	public ComponentProxy getProxy() throws java.rmi.RemoteException, XException {
		return null;
	}

	//======================================================================================
	/**
	 * Sets the initial context for the component.
	 */
	public void setContext(Context ctx) {
		context = ctx;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * A local log method; string messages get the component and message prefix.
	 * 
	 * @param level
	 * @param message
	 */

	public void log(Level level, Object message) {

		// The logger is created on first use. When getCategoryName returns null, the message is
		// dropped and creation is tried again on the next call.
		if (xbridgeLog == null) {
			String logCategory = getCategoryName();
			if(logCategory==null){
				return;
			}
			xbridgeLog = new XBridgeLog(logCategory);
		}
		// Only String messages get the prefix; other objects reach the logger unchanged.
		if (message instanceof String){
			xbridgeLog.log(level, makeLogPrefix() + message);
		}else{
			xbridgeLog.log(level, message);
		}
	}
	
	public void log(Level level, Object message, Throwable t) {

		if (xbridgeLog == null) {
			String logCategory = getCategoryName();
			if(logCategory==null){
				return;
			}
			xbridgeLog = new XBridgeLog(logCategory);
		}
		
		if (message instanceof String){
			xbridgeLog.log(level, makeLogPrefix() + message, t);
		}else{
			xbridgeLog.log(level, message, t);
		}
	}

	private String makeLogPrefix() {
		// Null only after the no-arg constructor, which never sets name.
		if (name == null){
			return "";
		}else{
			Message currentMsg = MessageContext.getCurrentMessage();
			if (currentMsg == null){
				return name; // name already contain "- "
			}else{
				// Keep only the part of the message id before '@'
				String currentMsgId = currentMsg.getId();
				// E.g. name "Router - " with id "4711@host" gives "Router - 4711 - ". Without '@',
				// indexOf returns -1, substring throws, and the whole id is kept.
				int indexat = currentMsgId.indexOf('@');
				try {
					currentMsgId = currentMsgId.substring(0, indexat);
				} catch (IndexOutOfBoundsException ind_of_bound_exc) {
				}
				return new StringBuffer(name).append(currentMsgId).append(" - ").toString();
			}
		}
	}
	
	/**
	 * Returns true if the Log dedicated to the component has debug level enabled
	 */
	public boolean isDebugEnabled() {
		// False until the first log call has created the logger.
		return xbridgeLog==null?false:xbridgeLog.isDebugEnabled();
	}

	protected String getCategoryName() {
		return "xbd";
	}

	public String getComponentType() {
		// E.g. "queue" gives "xbd.queue"; a null or empty type gives "xbd".
		String componentType = (String) getProperty("xbd.component.type");
		if (componentType != null && componentType.length() > 0) {
			return "xbd." + componentType;
		} else {
			return "xbd";
		}
	}

	public String getComponentClassName() {
		String implExtend = "Impl";
		// E.g. com.zallador.xbridge.infrastructure.AnonymousQueueImpl gives "AnonymousQueue".
		String cname = getClass().getName();
		int index = cname.lastIndexOf('.');
		if (index != -1) {
			cname = cname.substring(index + 1);
		}
		if (cname.endsWith(implExtend)) {
			cname = cname.substring(0, cname.length() - implExtend.length());
		}

		return cname;

	}

	public Object[] getComponentPropertyValues(Object o) {
		Field[] fields = null;
		Field[] specificFields = null;
		try {
			// A SecurityException leaves the array null, and the search goes on with whatever
			// array remains.
			fields = o.getClass().getFields(); // get public
		} catch (SecurityException se) {
		}

		try {
			specificFields = o.getClass().getDeclaredFields(); // get declared
		} catch (SecurityException se) {
		}

		int nbFields = 0;
		if (fields != null)
			nbFields += fields.length;
		if (specificFields != null)
			nbFields += specificFields.length;

		// Public fields declared by the class itself appear in both arrays, so a matching value
		// can be returned twice.
		Field[] allFields = new Field[nbFields];

		if (nbFields > 0) {
			int startIndice = 0;
			if (fields != null && fields.length > 0) {
				System.arraycopy(fields, 0, allFields, 0, fields.length);
				startIndice = fields.length;
			}
			if (specificFields != null && specificFields.length > 0) {
				System.arraycopy(specificFields, 0, allFields, startIndice, specificFields.length);
			}
		}

		ArrayList propertyValues = new ArrayList(nbFields);
		if (allFields != null && allFields.length > 0) {
			// E.g. "xbd.anonymousqueue". startsWith is case-sensitive, so only values carrying the
			// lowercase prefix match.
			String searchFor = "xbd." + getComponentClassName();
			searchFor = searchFor.toLowerCase();
			for (int i = 0; i < allFields.length; i++) {
				if (allFields[i] != null) {
					java.lang.reflect.Field field = allFields[i];
					int modifier = field.getModifiers();
					if (field.getType().getName().equals("java.lang.String") && java.lang.reflect.Modifier.isStatic(modifier)) {
						try {
							// The object argument is ignored for static fields. Non-public fields
							// throw IllegalAccessException, since setAccessible is never called,
							// and are skipped.
							String value = (String) field.get(allFields[i]);
							if (value != null && value.startsWith(searchFor)) {
								propertyValues.add(value);
							}
						} catch (IllegalAccessException ae) {
						}
					}
				}
			}

		}
		propertyValues.trimToSize();
		return propertyValues.toArray();
	}

	public HashMap getArgumentKeys() throws java.rmi.RemoteException, XException {
		HashMap argumentKeys = null;
		Class clazz = getClass();
		try {
			Method[] methods = new Method[1];
			// Looks up a public no-argument getArgumentKeysStatic, inherited ones included. invoke
			// with a null target works only if the method is static; otherwise the failure is
			// wrapped below.
			methods[0] = clazz.getMethod("getArgumentKeysStatic", null);
			argumentKeys = (HashMap) methods[0].invoke(null, (Object[]) null);
		} catch (NoSuchMethodException nsme) {
		} catch (Exception e) {
            this.log(XBridgeLogPriority.ERROR, e.toString(), e);
			throw new XException(e.toString(), e);
		}

		// Null when the class has no such method.
		return argumentKeys;
	}

	public void cleanup() {
		try {
			// The base getProxy returns null, so this does nothing unless a subclass supplies a
			// proxy. Any exception is swallowed.
			ComponentProxy proxy = this.getProxy();
			if (proxy != null) {
				proxy.uncache();
			}

		} catch (RemoteException re) {
		} catch (XException xe) {
		}
	}

	public void removeArguments(Message msg) throws RemoteException, XException {
		HashMap keys = getArgumentKeys();
		// No argument map means nothing is removed from the message.
		if (keys == null) {
			return;
		}
		Set set = keys.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			String argName = (String) it.next();
			msg.removeProperty(argName);
		}
	}

	protected Object getProperty(String key, Message msg, boolean removeAfterSearch) throws XException {
		// A value on the message wins over the component's own property. Only a value found on the
		// message is removed, never the component property.
		Object value = msg.getProperty(key);
		if (value == null) {
			value = this.getProperty(key);
		} else {
			if (removeAfterSearch) {
				msg.removeProperty(key);
			}
		}
		return value;
	}

	protected XBridgeLog getLogger() {
		return this.xbridgeLog;
	}

	protected String getFirstChars(ByteCache payload, String defaultEncoding, Message msg) {
		String firstChars = null;
		try {

			// Read from the message, not the component; an absent entry yields size -1.
			String maxSize = (String) msg.getProperty("xbd.logger.payload.maxsize");
			// If an IOException occurs, the result stays null.
			firstChars = payload.toText(defaultEncoding, this.getSize(maxSize));
		} catch (IOException ioe) {
		}
		return firstChars;
	}

	// Parses a size such as "10", "10b", "10k" or "10m"; -1 if absent or not a number, 0 for an unknown unit
	private int getSize(String size) {
		int bytes = 0;
		if (size == null || size.equals("")) {
			return -1;
		}
		try {
			boolean ok = true;
			int multiplier = 1;
			int len = size.length();
			// A single character is never taken as a unit: "k" reaches parseInt and yields -1.
			if (len >= 2) {
				// The unit is case-insensitive, so "10K" is the same as "10k".
				char multi = Character.toLowerCase(size.charAt(len - 1));
				if (Character.isDigit(multi)) {
					// All Ok
				} else {
					switch (multi) {
						case 'k' :
							multiplier = 1024;
							break;
						case 'm' :
							multiplier = 1024 * 1024;
							break;
						case 'b' :
							multiplier = 1;
							break;
						default :
							ok = false;
							break;
					}
					size = size.substring(0, len - 1);
				}
			}
			if (ok) {
				// E.g. "10k" gives 10240, "2m" gives 2097152 and "5b" gives 5. The product is not
				// checked for overflow: "2048m" wraps to -2147483648.
				bytes = multiplier * Integer.parseInt(size);
			}
		} catch (NumberFormatException nfe) {
			bytes = -1;
		}
		return bytes;
	}

	protected boolean checkProperty(Message msg, boolean removeAfterSearch, String key, String expectedValue) {
		String value = null;
		try {
			if (removeAfterSearch) {
				// With removal on, the key is removed even when its value does not match.
				value = (String) msg.removeProperty(key);
			} else {
				// A non-String value throws ClassCastException, which is not caught. An XException
				// counts as a mismatch.
				value = (String) msg.getProperty(key);
			}

		} catch (XException bnfe) {
		}

		// A null expectedValue never matches.
		if (value != null && value.equals(expectedValue)) {
			return true;
		} else {
			return false;
		}

	}
}
