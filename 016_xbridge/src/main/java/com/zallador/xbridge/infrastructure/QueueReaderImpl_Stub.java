/*
 * Client-side proxy for QueueReaderRemote that forwards read and shutdown through the RemoteRef
 * inherited from RemoteStub. The static initializer probes whether RemoteRef offers the reflective
 * invoke(Remote, Method, Object[], long). If it does, each call sends a Method and its per-method
 * hash. If not, the older newCall, invoke and done sequence sends an operation index plus
 * interfaceHash. Indices and hashes match the ones QueueReaderImpl_Skel dispatches on.
 * RuntimeException, RemoteException and XException pass through unchanged, and any other exception
 * is wrapped in UnexpectedException.
 */
package com.zallador.xbridge.infrastructure;

public final class QueueReaderImpl_Stub extends java.rmi.server.RemoteStub implements QueueReaderRemote,
    java.rmi.Remote {
    private static final java.rmi.server.Operation[] operations = {
            new java.rmi.server.Operation(
                "void read(com.zallador.xbridge.infrastructure.Queue, com.zallador.xbridge.infrastructure.Message)"),
            new java.rmi.server.Operation("void shutdown()") };

    private static final long interfaceHash = 3136964102378135738L;

    private static final long serialVersionUID = 2;

    private static boolean useNewInvoke;

    private static java.lang.reflect.Method $method_read_0;

    private static java.lang.reflect.Method $method_shutdown_1;

    /**
     * The nullable Class fields below cache lookups, so each class name is resolved through class$
     * at most once.
     */
    static java.lang.Class remoteRefClass;

    static java.lang.Class remoteClass;

    static java.lang.Class methodClass;

    static java.lang.Class objectArrayClass;

    static java.lang.Class queueReaderClass;

    static java.lang.Class queueClass;

    static java.lang.Class messageClass;

    static {
        // This lookup only tests whether the method exists; its result is discarded.
        try {
            (remoteRefClass != null ? remoteRefClass
                : (remoteRefClass = class$("java.rmi.server.RemoteRef"))).getMethod("invoke",
                new Class[] {
                    (remoteClass != null ? remoteClass : (remoteClass = class$("java.rmi.Remote"))),
                    (methodClass != null ? methodClass : (methodClass = class$("java.lang.reflect.Method"))),
                    (objectArrayClass != null ? objectArrayClass : (objectArrayClass = class$("[Ljava.lang.Object;"))),
                    Long.TYPE });

            // Set before the QueueReader methods are looked up. A NoSuchMethodException from those
            // lookups also reaches the catch and resets the flag, so the Method fields are used
            // only when both were found.
            useNewInvoke = true;
            $method_read_0 = (queueReaderClass != null ? queueReaderClass
                : (queueReaderClass =
                    class$("com.zallador.xbridge.infrastructure.QueueReader"))).getMethod("read",
                new Class[] {
                    (queueClass != null ? queueClass
                        : (queueClass = class$("com.zallador.xbridge.infrastructure.Queue"))),
                    (messageClass != null ? messageClass
                        : (messageClass = class$("com.zallador.xbridge.infrastructure.Message"))) });

            $method_shutdown_1 = (queueReaderClass != null ? queueReaderClass
                : (queueReaderClass =
                    class$("com.zallador.xbridge.infrastructure.QueueReader"))).getMethod("shutdown",
                new Class[] {});

        } catch (java.lang.NoSuchMethodException $ex) {
            useNewInvoke = false;
        }
    }

    public QueueReaderImpl_Stub() {
    }

    public QueueReaderImpl_Stub(java.rmi.server.RemoteRef $param_RemoteRef_1) {
        super($param_RemoteRef_1);
    }

    /**
     * A ClassNotFoundException becomes NoClassDefFoundError, an Error. The NoSuchMethodException
     * handler therefore does not catch it, and class initialization fails.
     */
    static Class class$(
        String $param_String_1) {
        try {
            return Class.forName($param_String_1);
        } catch (java.lang.ClassNotFoundException $ex) {
            throw new java.lang.NoClassDefFoundError($ex.getMessage());
        }
    }

    public void read(
        com.zallador.xbridge.infrastructure.Queue $param_Queue_1,
        com.zallador.xbridge.infrastructure.Message $param_Message_2)
        throws com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // Arguments go in declared order, Queue then Message, and the hash equals the one
                // the skeleton maps to index 0.
                ref.invoke(this, $method_read_0, new java.lang.Object[] {
                            $param_Queue_1,
                            $param_Message_2 }, 8433559439803702829L);

            } else {
                // Index 0 selects read. The arguments are written in the same order the skeleton
                // reads them back, and done follows invoke to finish the call.
                java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0,
                    interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject($param_Queue_1);
                    out.writeObject($param_Message_2);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.zallador.xbridge.exceptions.XException e) {
            throw e;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
        }
    }

    public void shutdown()
        throws com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // shutdown has no arguments, so a null array is passed.
                ref.invoke(this, $method_shutdown_1, null, -7207851917985848402L);

            } else {
                java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 1,
                    interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.zallador.xbridge.exceptions.XException e) {
            throw e;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
        }
    }

}
