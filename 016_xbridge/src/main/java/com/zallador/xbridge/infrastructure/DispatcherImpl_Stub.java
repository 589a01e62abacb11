/*
 * Client-side RMI stub that forwards each call on the DispatcherRemote and ComponentRemote
 * interfaces to a remote object through the RemoteRef held by RemoteStub. A static initializer
 * builds a table of ten Operation descriptors. When RemoteRef offers the reflective invoke(Remote,
 * Method, Object[], long), it also resolves one Method per operation and turns useNewInvoke on.
 * Every method then takes one of two paths: the reflective invoke with a per-method hash, or a
 * stream-based newCall, invoke, done sequence that writes the arguments and reads the result by
 * hand. Both paths rethrow runtime, remote and XException failures unchanged and wrap any other
 * checked exception in UnexpectedException.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Implementing both DispatcherRemote and ComponentRemote lets one stub serve callers typed against
 * either interface, while Remote marks it as a remote reference for RMI.
 */
public final class DispatcherImpl_Stub
extends RemoteStub
implements DispatcherRemote, ComponentRemote, Remote
{
    /**
     * Operation descriptors indexed by the operation number each method passes to newCall:
     * containsKey is 0 and sizeProperties is 9. The order filled in the static block must match
     * the numbers used in the methods.
     */
    private static final Operation[] operations;
    /**
     * Interface hash for the stream path; each newCall below repeats this same value as a literal
     * instead of reading the field, so the two must be kept equal.
     */
    private static final long interfaceHash = 7149328332148839410L;
    private static final long serialVersionUID = 2L;
    /**
     * Chosen once in the static block: true only when RemoteRef has the reflective invoke and all
     * ten Method lookups succeed; false sends every method down the stream-based path.
     */
    private static boolean useNewInvoke;
    /**
     * Method handles for the reflective path, assigned together at the end of the static block;
     * they stay null when useNewInvoke is false, and only the reflective branches read them.
     */
    private static Method $method_containsKey_0;
    private static Method $method_getArgumentKeys_1;
    private static Method $method_getProperties_2;
    private static Method $method_getProperty_3;
    private static Method $method_log_4;
    private static Method $method_log_5;
    private static Method $method_removeProperty_6;
    private static Method $method_send_7;
    private static Method $method_setProperties_8;
    private static Method $method_sizeProperties_9;
    /**
     * Class objects cached for building parameter lists in the static block; each is loaded
     * through loadClass on first need and reused by later lookups.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class componentClass;
    static Class stringClass;
    static Class levelClass;
    static Class objectClass;
    static Class throwableClass;
    static Class dispatcherClass;
    static Class messageClass;
    static Class mapClass;

    /**
     * Does not pass a reference to RemoteStub, while every call below goes through this.ref, which
     * only the other constructor supplies here.
     */
    public DispatcherImpl_Stub() {
    }

    /**
     * Binds the stub to the reference that carries every call to the remote object.
     */
    public DispatcherImpl_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    public boolean containsKey(String string) throws XException, RemoteException {
        try {
            // Reflective path: the single argument goes in an array with this method's own hash,
            // and the boolean comes back boxed and is unboxed on return.
            if (useNewInvoke) {
                Object[] args = new Object[]{string};
                Object object = this.ref.invoke(this, $method_containsKey_0, args, 8700388632849727922L);
                return (Boolean)object;
            }
            // Stream path: opens a call for operation 0 of the operations table under the
            // interface hash.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 0, 7149328332148839410L);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                // Arguments are written in declaration order, the order in which the receiving
                // side reads them back.
                objectOutput.writeObject(string);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            // Sends the call and waits for the reply; an exception raised remotely surfaces from
            // this call rather than from the read below.
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // The primitive boolean result is read with readBoolean instead of readObject,
                // matching the declared primitive return type.
                boolean result = objectInput.readBoolean();
                return result;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            finally {
                // done sits in finally so the call is released whether reading the result succeeds
                // or fails.
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public HashMap getArgumentKeys() throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                // With no arguments the reflective path passes null for the argument array.
                Object object = this.ref.invoke(this, $method_getArgumentKeys_1, null, 9128521510993514709L);
                return (HashMap)object;
            }
            // Operation 1; since there are no arguments, the stream path skips the output stream
            // and invokes immediately.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 1, 7149328332148839410L);
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                Object object = objectInput.readObject();
                // The deserialized reply is cast to HashMap; a reply of another type ends in a
                // ClassCastException, which the RuntimeException catch passes on.
                return (HashMap)object;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public Map getProperties() throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                Object object = this.ref.invoke(this, $method_getProperties_2, null, -1106738996309419255L);
                // The concrete map class is whatever the remote side serialized; only the Map type
                // is checked here.
                return (Map)object;
            }
            // Operation 2; like getArgumentKeys it sends no arguments.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 2, 7149328332148839410L);
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                Object object = objectInput.readObject();
                return (Map)object;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public Object getProperty(String string) throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{string};
                Object object = this.ref.invoke(this, $method_getProperty_3, args, 712322043793611882L);
                // Returned without a cast because the declared result type is Object.
                return object;
            }
            // Operation 3; the key is marshalled exactly as in containsKey.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 3, 7149328332148839410L);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                Object object = objectInput.readObject();
                return object;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void log(Level level, Object object) throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{level, object};
                // invoke's result is ignored because the method is void.
                this.ref.invoke(this, $method_log_4, args, 7249400314273306491L);
                return;
            }
            // Operation 4, the two-argument log overload.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 4, 7149328332148839410L);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                // Level and message are written in this order and must be read back in the same
                // order.
                objectOutput.writeObject(level);
                objectOutput.writeObject(object);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            // For void methods nothing is read back, so done follows invoke directly.
            this.ref.done(remoteCall);
            return;
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Three-argument log overload, mapped to operation 5 and to its own Method handle, so the two
     * overloads never share an entry.
     */
    public void log(Level level, Object object, Throwable throwable) throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{level, object, throwable};
                this.ref.invoke(this, $method_log_5, args, -735463011734156013L);
                return;
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 5, 7149328332148839410L);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(level);
                objectOutput.writeObject(object);
                // The throwable travels by serialization like the other arguments, so writing it
                // can fail with an IOException that becomes MarshalException.
                objectOutput.writeObject(throwable);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            this.ref.done(remoteCall);
            return;
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public Object removeProperty(String string) throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{string};
                Object object = this.ref.invoke(this, $method_removeProperty_6, args, -7263923414904592330L);
                return object;
            }
            // Operation 6; argument and result handling match getProperty, differing only in
            // operation number and method hash.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 6, 7149328332148839410L);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                Object object = objectInput.readObject();
                return object;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void send(Message message) throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{message};
                // Uses the only handle resolved from the Dispatcher type instead of Component.
                this.ref.invoke(this, $method_send_7, args, -3494626190301502630L);
                return;
            }
            // Operation 7; the message is written as one serialized object.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 7, 7149328332148839410L);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(message);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            this.ref.done(remoteCall);
            return;
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void setProperties(Map map) throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{map};
                this.ref.invoke(this, $method_setProperties_8, args, -4406590306618415332L);
                return;
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 8, 7149328332148839410L);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                // The whole map is serialized; an entry that cannot be serialized makes
                // writeObject fail, which is reported as MarshalException.
                objectOutput.writeObject(map);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            this.ref.done(remoteCall);
            return;
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int sizeProperties() throws XException, RemoteException {
        try {
            if (useNewInvoke) {
                // The reflective path returns a boxed Integer, which is unboxed on return.
                Object object = this.ref.invoke(this, $method_sizeProperties_9, null, 5607562070116122760L);
                return (Integer)object;
            }
            // Operation 9, the last entry in the table.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 9, 7149328332148839410L);
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // readInt matches the primitive int return type, as readBoolean does for
                // containsKey.
                int size = objectInput.readInt();
                return size;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (XException xException) {
            throw xException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    static {
        // One descriptor per remote operation, listed in the order of the operation numbers;
        // inserting or reordering entries would shift the numbers the methods above pass to
        // newCall.
        Operation[] ops = new Operation[10];
        ops[0] = new Operation("boolean containsKey(java.lang.String)");
        ops[1] = new Operation("java.util.HashMap getArgumentKeys()");
        ops[2] = new Operation("java.util.Map getProperties()");
        ops[3] = new Operation("java.lang.Object getProperty(java.lang.String)");
        ops[4] = new Operation("void log(org.apache.log4j.Level, java.lang.Object)");
        ops[5] = new Operation("void log(org.apache.log4j.Level, java.lang.Object, java.lang.Throwable)");
        ops[6] = new Operation("java.lang.Object removeProperty(java.lang.String)");
        ops[7] = new Operation("void send(com.zallador.xbridge.infrastructure.Message)");
        ops[8] = new Operation("void setProperties(java.util.Map)");
        ops[9] = new Operation("int sizeProperties()");
        operations = ops;
        try {
            // Use the method-based invoke when RemoteRef offers invoke(Remote, Method, Object[], long)
            Class refClass = DispatcherImpl_Stub.remoteRefClass != null ? DispatcherImpl_Stub.remoteRefClass : (DispatcherImpl_Stub.remoteRefClass = DispatcherImpl_Stub.loadClass("java.rmi.server.RemoteRef"));
            Class[] invokeParams = new Class[4];
            invokeParams[0] = DispatcherImpl_Stub.remoteClass != null ? DispatcherImpl_Stub.remoteClass : (DispatcherImpl_Stub.remoteClass = DispatcherImpl_Stub.loadClass("java.rmi.Remote"));
            invokeParams[1] = DispatcherImpl_Stub.methodClass != null ? DispatcherImpl_Stub.methodClass : (DispatcherImpl_Stub.methodClass = DispatcherImpl_Stub.loadClass("java.lang.reflect.Method"));
            invokeParams[2] = DispatcherImpl_Stub.objectArrayClass != null ? DispatcherImpl_Stub.objectArrayClass : (DispatcherImpl_Stub.objectArrayClass = DispatcherImpl_Stub.loadClass("[Ljava.lang.Object;"));
            invokeParams[3] = Long.TYPE;
            // Throws NoSuchMethodException when RemoteRef lacks this overload, jumping to the
            // catch before useNewInvoke is set.
            refClass.getMethod("invoke", invokeParams);
            // Set before the handles are resolved, but the catch below resets it if any later
            // lookup fails, so it ends true only when every lookup succeeds.
            useNewInvoke = true;
            // Handles are gathered in a local array and copied to the static fields only after all
            // ten lookups have succeeded, so the fields are never left partly filled.
            Method[] methods = new Method[10];
            Class[] containsKeyParams = new Class[1];
            containsKeyParams[0] = DispatcherImpl_Stub.stringClass != null ? DispatcherImpl_Stub.stringClass : (DispatcherImpl_Stub.stringClass = DispatcherImpl_Stub.loadClass("java.lang.String"));
            // Each Component lookup needs parameter types that exactly match the declared
            // signature; a mismatch raises NoSuchMethodException and selects the stream path.
            methods[0] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("containsKey", containsKeyParams) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("containsKey", containsKeyParams);
            methods[1] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("getArgumentKeys", new Class[0]) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("getArgumentKeys", new Class[0]);
            methods[2] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("getProperties", new Class[0]) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("getProperties", new Class[0]);
            Class[] getPropertyParams = new Class[1];
            getPropertyParams[0] = DispatcherImpl_Stub.stringClass != null ? DispatcherImpl_Stub.stringClass : (DispatcherImpl_Stub.stringClass = DispatcherImpl_Stub.loadClass("java.lang.String"));
            methods[3] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("getProperty", getPropertyParams) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("getProperty", getPropertyParams);
            Class[] logParams = new Class[2];
            // Level is loaded by name from log4j, so without that library loadClass raises
            // NoClassDefFoundError and the stub class fails to initialize.
            logParams[0] = DispatcherImpl_Stub.levelClass != null ? DispatcherImpl_Stub.levelClass : (DispatcherImpl_Stub.levelClass = DispatcherImpl_Stub.loadClass("org.apache.log4j.Level"));
            logParams[1] = DispatcherImpl_Stub.objectClass != null ? DispatcherImpl_Stub.objectClass : (DispatcherImpl_Stub.objectClass = DispatcherImpl_Stub.loadClass("java.lang.Object"));
            methods[4] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("log", logParams) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("log", logParams);
            Class[] logThrowableParams = new Class[3];
            logThrowableParams[0] = DispatcherImpl_Stub.levelClass != null ? DispatcherImpl_Stub.levelClass : (DispatcherImpl_Stub.levelClass = DispatcherImpl_Stub.loadClass("org.apache.log4j.Level"));
            logThrowableParams[1] = DispatcherImpl_Stub.objectClass != null ? DispatcherImpl_Stub.objectClass : (DispatcherImpl_Stub.objectClass = DispatcherImpl_Stub.loadClass("java.lang.Object"));
            logThrowableParams[2] = DispatcherImpl_Stub.throwableClass != null ? DispatcherImpl_Stub.throwableClass : (DispatcherImpl_Stub.throwableClass = DispatcherImpl_Stub.loadClass("java.lang.Throwable"));
            methods[5] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("log", logThrowableParams) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("log", logThrowableParams);
            Class[] removePropertyParams = new Class[1];
            removePropertyParams[0] = DispatcherImpl_Stub.stringClass != null ? DispatcherImpl_Stub.stringClass : (DispatcherImpl_Stub.stringClass = DispatcherImpl_Stub.loadClass("java.lang.String"));
            methods[6] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("removeProperty", removePropertyParams) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("removeProperty", removePropertyParams);
            Class[] sendParams = new Class[1];
            sendParams[0] = DispatcherImpl_Stub.messageClass != null ? DispatcherImpl_Stub.messageClass : (DispatcherImpl_Stub.messageClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Message"));
            // send is looked up on Dispatcher, the only one of the ten operations not taken from
            // Component.
            methods[7] = DispatcherImpl_Stub.dispatcherClass != null ? DispatcherImpl_Stub.dispatcherClass.getMethod("send", sendParams) : (DispatcherImpl_Stub.dispatcherClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Dispatcher")).getMethod("send", sendParams);
            Class[] setPropertiesParams = new Class[1];
            setPropertiesParams[0] = DispatcherImpl_Stub.mapClass != null ? DispatcherImpl_Stub.mapClass : (DispatcherImpl_Stub.mapClass = DispatcherImpl_Stub.loadClass("java.util.Map"));
            methods[8] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("setProperties", setPropertiesParams) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("setProperties", setPropertiesParams);
            methods[9] = DispatcherImpl_Stub.componentClass != null ? DispatcherImpl_Stub.componentClass.getMethod("sizeProperties", new Class[0]) : (DispatcherImpl_Stub.componentClass = DispatcherImpl_Stub.loadClass("com.zallador.xbridge.infrastructure.Component")).getMethod("sizeProperties", new Class[0]);
            // The fields are filled in the same index order as the operations table, so each
            // handle pairs with the operation number of the same method.
            DispatcherImpl_Stub.$method_containsKey_0 = methods[0];
            DispatcherImpl_Stub.$method_getArgumentKeys_1 = methods[1];
            DispatcherImpl_Stub.$method_getProperties_2 = methods[2];
            DispatcherImpl_Stub.$method_getProperty_3 = methods[3];
            DispatcherImpl_Stub.$method_log_4 = methods[4];
            DispatcherImpl_Stub.$method_log_5 = methods[5];
            DispatcherImpl_Stub.$method_removeProperty_6 = methods[6];
            DispatcherImpl_Stub.$method_send_7 = methods[7];
            DispatcherImpl_Stub.$method_setProperties_8 = methods[8];
            DispatcherImpl_Stub.$method_sizeProperties_9 = methods[9];
        }
        catch (NoSuchMethodException noSuchMethodException) {
            // A missing method on RemoteRef or on the interfaces switches every call to the stream
            // path, and the Method fields then stay null.
            useNewInvoke = false;
        }
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError. That is an Error the
     * NoSuchMethodException catch does not handle, so a missing class aborts static initialization
     * instead of falling back to the stream path.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
