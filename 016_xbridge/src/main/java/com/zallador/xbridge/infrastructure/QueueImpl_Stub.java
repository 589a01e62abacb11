/*
 * Client-side RMI stub that forwards every Queue, Dispatcher and Component call to a remote queue
 * through the inherited RemoteRef. The static initializer checks once whether RemoteRef offers the
 * four-argument invoke. If it does, and every reflective Method lookup succeeds, each call passes
 * its Method, its argument array and a per-method hash in one step. Otherwise each call opens a
 * RemoteCall by its index in the operations table, writes the arguments in order, invokes, reads
 * any return value and then calls done. RuntimeException, RemoteException and XException pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

public final class QueueImpl_Stub
    extends RemoteStub
    implements QueueRemote, DispatcherRemote, ComponentRemote, Remote
{
    /**
     * Only the RemoteCall path uses this table, and the position of an entry is its operation
     * number: acknowledge is 0 and sizeProperties is 12. Each method passes a fixed index to
     * newCall, so reordering or inserting entries would send calls to the wrong operation unless
     * every index is updated with it.
     */
    private static final Operation[] operations = {
	new Operation("void acknowledge(java.lang.Object)"),
	new Operation("java.lang.Object addReader(com.zallador.xbridge.infrastructure.QueueReader)"),
	new Operation("boolean containsKey(java.lang.String)"),
	new Operation("java.util.HashMap getArgumentKeys()"),
	new Operation("java.util.Map getProperties()"),
	new Operation("java.lang.Object getProperty(java.lang.String)"),
	new Operation("void log(org.apache.log4j.Level, java.lang.Object)"),
	new Operation("void log(org.apache.log4j.Level, java.lang.Object, java.lang.Throwable)"),
	new Operation("java.lang.Object removeProperty(java.lang.String)"),
	new Operation("void removeReader(java.lang.Object)"),
	new Operation("void send(com.zallador.xbridge.infrastructure.Message)"),
	new Operation("void setProperties(java.util.Map)"),
	new Operation("int sizeProperties()")
    };
    
    /**
     * Passed to every newCall on the RemoteCall path as the interface hash, so the receiving side
     * can match this stub's set of operations; it belongs with the operations table and must
     * change together with it.
     */
    private static final long interfaceHash = 3866310715039428426L;
    
    /**
     * RemoteStub is Serializable and stubs travel across RMI, so a fixed serialVersionUID keeps
     * serialized stubs compatible between the two sides.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set once per JVM by the static initializer and shared by every stub instance; each method
     * checks it to choose between the two calling styles.
     */
    private static boolean useNewInvoke;
    /**
     * These Method handles are only read when useNewInvoke is true; the number in each name
     * matches that operation's index in the operations table.
     */
    private static java.lang.reflect.Method $method_acknowledge_0;
    private static java.lang.reflect.Method $method_addReader_1;
    private static java.lang.reflect.Method $method_containsKey_2;
    private static java.lang.reflect.Method $method_getArgumentKeys_3;
    private static java.lang.reflect.Method $method_getProperties_4;
    private static java.lang.reflect.Method $method_getProperty_5;
    private static java.lang.reflect.Method $method_log_6;
    private static java.lang.reflect.Method $method_log_7;
    private static java.lang.reflect.Method $method_removeProperty_8;
    private static java.lang.reflect.Method $method_removeReader_9;
    private static java.lang.reflect.Method $method_send_10;
    private static java.lang.reflect.Method $method_setProperties_11;
    private static java.lang.reflect.Method $method_sizeProperties_12;

    static {
	// Any NoSuchMethodException here, whether from the probe or from a later lookup, lands in the
	// catch and turns useNewInvoke off.
	try {
	    // the four-argument invoke only exists on newer RMI runtimes
	    RemoteRef.class.getMethod("invoke",
		new java.lang.Class[] {
		    Remote.class,
		    java.lang.reflect.Method.class,
		    Object[].class,
		    long.class
		});
	    // Set before the lookups so that a failure in any of the following getMethod calls resets
	    // it to false. The flag therefore stays true only if the probe and all thirteen lookups
	    // succeed.
	    useNewInvoke = true;
	    // Lookups are made on the Queue, Component and Dispatcher interfaces rather than on the
	    // remote interfaces this class implements.
	    $method_acknowledge_0
		= Queue.class.getMethod("acknowledge", new java.lang.Class[] { Object.class });
	    $method_addReader_1
		= Queue.class.getMethod("addReader", new java.lang.Class[] { QueueReader.class });
	    $method_containsKey_2
		= Component.class.getMethod("containsKey", new java.lang.Class[] { String.class });
	    $method_getArgumentKeys_3
		= Component.class.getMethod("getArgumentKeys", new java.lang.Class[0]);
	    $method_getProperties_4
		= Component.class.getMethod("getProperties", new java.lang.Class[0]);
	    $method_getProperty_5
		= Component.class.getMethod("getProperty", new java.lang.Class[] { String.class });
	    $method_log_6
		= Component.class.getMethod("log", new java.lang.Class[] { Level.class, Object.class });
	    $method_log_7
		= Component.class.getMethod("log", new java.lang.Class[] { Level.class, Object.class, Throwable.class });
	    $method_removeProperty_8
		= Component.class.getMethod("removeProperty", new java.lang.Class[] { String.class });
	    $method_removeReader_9
		= Queue.class.getMethod("removeReader", new java.lang.Class[] { Object.class });
	    $method_send_10
		= Dispatcher.class.getMethod("send", new java.lang.Class[] { Message.class });
	    $method_setProperties_11
		= Component.class.getMethod("setProperties", new java.lang.Class[] { Map.class });
	    $method_sizeProperties_12
		= Component.class.getMethod("sizeProperties", new java.lang.Class[0]);
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    /**
     * Calls super() with no remote reference; only the RemoteRef constructor gives the stub a ref
     * to route calls through.
     */
    public QueueImpl_Stub() {
	super();
    }
    
    /**
     * RemoteObject keeps this reference in the protected field ref, which every method below uses
     * for invoke, newCall and done.
     */
    public QueueImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * This is a void operation, so the four-argument invoke's result is ignored. On the RemoteCall
     * path there is nothing to read back, so done follows invoke directly.
     */
    public void acknowledge(Object message) throws XException, RemoteException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_acknowledge_0, new Object[] { message },
			   -6207070555932634419L);
	    else {
		// Operation 0 in the operations table is acknowledge.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(message);
		} catch (java.io.IOException ioe) {
		    // An IOException while writing arguments is reported as MarshalException. It is a
		    // RemoteException, so the outer catch rethrows it unchanged.
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // RemoteRef.invoke is declared to throw Exception, which is why this chain exists.
	    // Runtime, remote and XException failures keep their type, and the final catch wraps
	    // anything else in UnexpectedException.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * The server returns an Object for the registered reader; on the four-argument path invoke's
     * result is returned as is.
     */
    public Object addReader(QueueReader reader) throws XException, RemoteException {
	try {
	    if (useNewInvoke)
		return ref.invoke(this, $method_addReader_1, new Object[] { reader },
				  -8408570962234540984L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(reader);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		// Once invoke returns, the reply is read inside try/finally, so done releases the call
		// even when unmarshalling fails.
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    return in.readObject();
		} catch (java.io.IOException ioe) {
		    throw new UnmarshalException("error unmarshalling return",
						 ioe);
		} catch (ClassNotFoundException lee) {
		    // ClassNotFoundException means the returned object's class cannot be loaded on this
		    // side; it is reported as UnmarshalException.
		    throw new UnmarshalException("error unmarshalling return",
						 lee);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * Loads a class by name and turns ClassNotFoundException into the unchecked
     * NoClassDefFoundError, so callers need no checked handling.
     */
    static java.lang.Class<?> class$(String string) {
	try {
	    return java.lang.Class.forName(string);
	} catch (java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
    
    /**
     * The four-argument invoke returns the result boxed, so it is unboxed from Boolean. The
     * RemoteCall path instead reads a primitive with readBoolean, which is why it has no
     * ClassNotFoundException catch.
     */
    public boolean containsKey(String key) throws RemoteException, XException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_containsKey_2, new Object[] { key },
				 8700388632849727922L);
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(key);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    boolean $result = in.readBoolean();
		    return $result;
		} catch (java.io.IOException ioe) {
		    throw new UnmarshalException("error unmarshalling return",
						 ioe);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * This operation takes no arguments: the four-argument path passes null as the argument array,
     * and the RemoteCall path skips the output stream and invokes at once.
     */
    public HashMap getArgumentKeys() throws RemoteException, XException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_getArgumentKeys_3, null,
				 9128521510993514709L);
		// If the reply is not a HashMap, the cast throws ClassCastException, which the
		// RuntimeException catch rethrows.
		return ((HashMap) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((HashMap) $result);
		} catch (java.io.IOException ioe) {
		    throw new UnmarshalException("error unmarshalling return",
						 ioe);
		} catch (ClassNotFoundException lee) {
		    throw new UnmarshalException("error unmarshalling return",
						 lee);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * Same no-argument pattern as getArgumentKeys, using operation 4 and a Map cast.
     */
    public Map getProperties() throws RemoteException, XException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_getProperties_4, null,
				 -1106738996309419255L);
		return ((Map) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((Map) $result);
		} catch (java.io.IOException ioe) {
		    throw new UnmarshalException("error unmarshalling return",
						 ioe);
		} catch (ClassNotFoundException lee) {
		    throw new UnmarshalException("error unmarshalling return",
						 lee);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * One String argument goes out and an Object comes back. A null key is written as a null
     * reference on the RemoteCall path.
     */
    public Object getProperty(String key) throws RemoteException, XException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_getProperty_5, new Object[] { key },
				 712322043793611882L);
		return ((java.lang.Object) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(key);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((Object) $result);
		} catch (java.io.IOException ioe) {
		    throw new UnmarshalException("error unmarshalling return",
						 ioe);
		} catch (ClassNotFoundException lee) {
		    throw new UnmarshalException("error unmarshalling return",
						 lee);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * Level and message are written in parameter order. The server reads them in the same order,
     * so the write order must not change.
     */
    public void log(Level level, Object message)
	throws RemoteException, XException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_log_6, new Object[] { level, message },
			   7249400314273306491L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(level);
		    out.writeObject(message);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * The three arguments go out as level, message, cause; this overload is operation 7, while the
     * two-argument one is operation 6.
     */
    public void log(Level level, Object message, Throwable cause)
	throws RemoteException, XException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_log_7,
			   new Object[] { level, message, cause },
			   -735463011734156013L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(level);
		    out.writeObject(message);
		    out.writeObject(cause);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * Same shape as getProperty, with operation 8 and its own method hash.
     */
    public Object removeProperty(String key)
	throws RemoteException, XException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_removeProperty_8, new Object[] { key },
				 -7263923414904592330L);
		return ((java.lang.Object) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(key);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((Object) $result);
		} catch (java.io.IOException ioe) {
		    throw new UnmarshalException("error unmarshalling return",
						 ioe);
		} catch (ClassNotFoundException lee) {
		    throw new UnmarshalException("error unmarshalling return",
						 lee);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * Void operation 9: it writes the key and calls done right after invoke, because there is no
     * reply to read.
     */
    public void removeReader(Object key) throws XException, RemoteException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_removeReader_9, new Object[] { key },
			   -4892211244266830571L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(key);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * Void operation 10, taken from the Dispatcher interface. The whole message is serialized as
     * the single argument.
     */
    public void send(Message message) throws RemoteException, XException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_send_10, new Object[] { message },
			   -3821696761222901206L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(message);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * Void operation 11. The map is serialized as one argument, so its entries must be
     * serializable or a MarshalException results.
     */
    public void setProperties(Map properties)
	throws RemoteException, XException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_setProperties_11,
			   new Object[] { properties }, -4406590306618415332L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(properties);
		} catch (java.io.IOException ioe) {
		    throw new MarshalException("error marshalling arguments",
					       ioe);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
    
    /**
     * The reply is unboxed from Integer on the four-argument path. The RemoteCall path reads a
     * primitive with readInt, so no ClassNotFoundException can occur.
     */
    public int sizeProperties() throws RemoteException, XException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_sizeProperties_12, null,
				 5607562070116122760L);
		return ((java.lang.Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    int $result = in.readInt();
		    return $result;
		} catch (java.io.IOException ioe) {
		    throw new UnmarshalException("error unmarshalling return",
						 ioe);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (XException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   e);
	}
    }
}
