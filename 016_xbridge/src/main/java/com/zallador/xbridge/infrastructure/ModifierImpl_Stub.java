/*
 * Client-side RMI stub that forwards each Component and Modifier call to a remote object through
 * the RemoteRef inherited from RemoteStub. The static initializer decides once, for all instances,
 * which of two call paths every method takes. If RemoteRef offers invoke(Remote, Method, Object[],
 * long) and every reflected interface method resolves, a call is one reflective invoke with a
 * per-method long value. Otherwise each method opens a RemoteCall by its index in operations,
 * writes its arguments, invokes, reads any return value and releases the call with done. Both
 * paths share one exception policy: runtime, remote and XException failures pass through, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.zallador.xbridge.infrastructure;

/**
 * Stubbe für Component Modifier.
 * 
 * @see com.zallador.xbridge.infrastructure.ModifierProxy
 */
public final class ModifierImpl_Stub
    extends java.rmi.server.RemoteStub
    implements com.zallador.xbridge.infrastructure.ModifierRemote,
        com.zallador.xbridge.infrastructure.ComponentRemote, java.rmi.Remote
{
    /**
     * Operation descriptors for the older call path. A method's position here is the operation
     * number it passes to newCall, so containsKey is 0 and sizeProperties is 9. Reordering the
     * entries would make the stub methods request different remote operations. The entries are
     * sorted by name, with the two log overloads at 4 and 5.
     */
    private static final java.rmi.server.Operation[] operations =
    {
        new java.rmi.server.Operation("boolean containsKey(java.lang.String)"),
        new java.rmi.server.Operation("java.util.HashMap getArgumentKeys()"),
        new java.rmi.server.Operation("java.util.Map getProperties()"),
        new java.rmi.server.Operation("java.lang.Object getProperty(java.lang.String)"),
        new java.rmi.server.Operation("void log(org.apache.log4j.Level, java.lang.Object)"),
        new java.rmi.server.Operation("void log(org.apache.log4j.Level, java.lang.Object, java.lang.Throwable)"),
        new java.rmi.server.Operation("com.zallador.xbridge.infrastructure.Message modify(" + "com.zallador.xbridge.infrastructure.Message)"),
        new java.rmi.server.Operation("java.lang.Object removeProperty(java.lang.String)"),
        new java.rmi.server.Operation("void setProperties(java.util.Map)"),
        new java.rmi.server.Operation("int sizeProperties()"), };
    /**
     * Sent with each newCall on the older path alongside the operation number; the same value
     * serves all ten methods.
     */
    private static final long interfaceHash = 5026180785197178939L;
    /**
     * Fixed serialization version for the stub itself, since RemoteStub instances are serialized
     * when they are passed or returned through RMI.
     */
    private static final long serialVersionUID = 2;
    /**
     * Chosen once in the static initializer and read by every method: true selects the reflective
     * RemoteRef.invoke path, false the RemoteCall path.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods passed to RemoteRef.invoke on the newer path. Some stay null if
     * the static initializer stops at a NoSuchMethodException, but then useNewInvoke is false and
     * they are never read.
     */
    private static java.lang.reflect.Method containsKeyMethod;
    private static java.lang.reflect.Method getArgumentKeysMethod;
    private static java.lang.reflect.Method getPropertiesMethod;
    private static java.lang.reflect.Method getPropertyMethod;
    /**
     * The two log overloads are told apart only by their parameter lists at lookup: logMethod
     * takes (Level, Object) and logWithThrowableMethod adds Throwable.
     */
    private static java.lang.reflect.Method logMethod;
    private static java.lang.reflect.Method logWithThrowableMethod;
    /**
     * Resolved on Modifier, unlike the other nine methods, which are all resolved on Component.
     */
    private static java.lang.reflect.Method modifyMethod;
    private static java.lang.reflect.Method removePropertyMethod;
    private static java.lang.reflect.Method setPropertiesMethod;
    private static java.lang.reflect.Method sizePropertiesMethod;
    /**
     * Class objects cached by the static initializer's check-then-assign expressions. Each name is
     * passed to classForName at most once, even though componentClass and stringClass are needed
     * many times.
     */
    static java.lang.Class remoteRefClass;
    static java.lang.Class remoteClass;
    static java.lang.Class methodClass;
    static java.lang.Class objectArrayClass;
    static java.lang.Class componentClass;
    static java.lang.Class stringClass;
    static java.lang.Class levelClass;
    static java.lang.Class objectClass;
    static java.lang.Class throwableClass;
    static java.lang.Class modifierClass;
    static java.lang.Class messageClass;
    static java.lang.Class mapClass;

    /**
     * Runs once at class load. It first probes for the four-argument RemoteRef.invoke and then
     * resolves the ten interface methods. A NoSuchMethodException from either step lands in the
     * catch and forces the older path for all calls.
     */
    static
    {
        // The probe's returned Method is discarded; only whether getMethod throws matters. Its
        // parameter types are Remote, Method, an Object array named by its binary class name, and
        // long.
        try
        {
            (remoteRefClass != null
                ? remoteRefClass
                : (remoteRefClass = classForName("java.rmi.server.RemoteRef"))).
                getMethod("invoke",
                    new java.lang.Class[]
                    {
                        remoteClass != null
                            ? remoteClass
                            : (remoteClass = classForName("java.rmi.Remote")),
                        methodClass != null
                            ? methodClass
                            : (methodClass = classForName("java.lang.reflect.Method")),
                        objectArrayClass != null
                            ? objectArrayClass
                            : (objectArrayClass = classForName("[Ljava.lang.Object;")),
                        long.class
                    });
            // Set before the interface lookups, so a later lookup failure still reaches the catch
            // and turns the flag back to false.
            useNewInvoke = true;
            containsKeyMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("containsKey",
                        new java.lang.Class[]
                        {
                            stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
                        });
            // Methods without parameters are looked up with an empty parameter-type array.
            getArgumentKeysMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("getArgumentKeys",
                        new java.lang.Class[] {});
            getPropertiesMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("getProperties",
                        new java.lang.Class[] {});
            getPropertyMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("getProperty",
                        new java.lang.Class[]
                        {
                            stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
                        });
            logMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("log",
                        new java.lang.Class[]
                        {
                            levelClass != null ? levelClass : (levelClass = classForName("org.apache.log4j.Level")),
                            objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))
                        });
            logWithThrowableMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("log",
                        new java.lang.Class[]
                        {
                            levelClass != null ? levelClass : (levelClass = classForName("org.apache.log4j.Level")),
                            objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")),
                            throwableClass != null
                                ? throwableClass
                                : (throwableClass = classForName("java.lang.Throwable"))
                        });
            modifyMethod =
                (modifierClass != null
                    ? modifierClass
                    : (modifierClass = classForName("com.zallador.xbridge.infrastructure.Modifier"))).
                    getMethod("modify",
                        new java.lang.Class[]
                        {
                            messageClass != null
                                ? messageClass
                                : (messageClass = classForName("com.zallador.xbridge.infrastructure.Message"))
                        });
            removePropertyMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("removeProperty",
                        new java.lang.Class[]
                        {
                            stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
                        });
            setPropertiesMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("setProperties",
                        new java.lang.Class[]
                        {
                            mapClass != null ? mapClass : (mapClass = classForName("java.util.Map"))
                        });
            sizePropertiesMethod =
                (componentClass != null
                    ? componentClass
                    : (componentClass = classForName("com.zallador.xbridge.infrastructure.Component"))).
                    getMethod("sizeProperties",
                        new java.lang.Class[] {});
        }
        catch (java.lang.NoSuchMethodException e)
        {
            // Reached when RemoteRef lacks the reflective invoke or any interface method cannot be
            // found. Every stub method then builds RemoteCall objects from operations and
            // interfaceHash instead.
            useNewInvoke = false;
        }
    }

    /**
     * Leaves the inherited ref unset. Every method needs ref, so it must be set either by
     * deserialization or through the RemoteRef constructor before any call.
     */
    public ModifierImpl_Stub()
    {
    }

    /**
     * Binds the stub to the given remote reference, which every method then uses for invoke,
     * newCall and done.
     */
    public ModifierImpl_Stub(java.rmi.server.RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Loads a class by name for the static initializer's caches. A missing class becomes
     * NoClassDefFoundError carrying the original message. The NoSuchMethodException catch does not
     * handle that error, so initializing the stub fails instead of falling back to the older path.
     */
    static java.lang.Class classForName(java.lang.String className)
    {
        try
        {
            return java.lang.Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Asks the remote object whether key is present. On the newer path, one reflective invoke
     * carries the arguments and returns a boxed Boolean. On the older path, the stub marshals the
     * key itself and reads a primitive boolean back.
     */
    public boolean containsKey(java.lang.String key) throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                // The key travels as a one-element argument array, and the long literal is the
                // last argument that RemoteRef.invoke takes; the Boolean result is unboxed below.
                Boolean $result = (Boolean)ref.invoke(this,
                        containsKeyMethod,
                        new java.lang.Object[]
                        {
                            key
                        },
                        8700388632849727922L);
                return $result.booleanValue();
            }

            // Operation number 0 selects the containsKey entry in operations.
            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 0, interfaceHash);

            try
            {
                // Arguments are written after newCall and before invoke. The key is written as an
                // object, so a null key is sent as null.
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(key);
            }
            catch (java.io.IOException ex)
            {
                // Write failures become MarshalException, a RemoteException subclass, so the outer
                // catch passes it on unchanged instead of wrapping it.
                throw new java.rmi.MarshalException("error marshalling arguments",
                    ex);
            }

            // Sends the call and waits for the reply; the return value can only be read from the
            // call's input stream after this returns.
            ref.invoke(call);

            boolean result;

            try
            {
                java.io.ObjectInput in = call.getInputStream();
                // The return comes back as a raw boolean, matching the primitive return type of
                // the operation.
                result = in.readBoolean();
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            finally
            {
                // Placed in finally, so the call is released after reading whether the read
                // succeeded or threw UnmarshalException.
                ref.done(call);
            }

            return result;
        }
        catch (java.lang.RuntimeException ex)
        {
            // Catch order matters. Runtime exceptions, RemoteException (including the marshal and
            // unmarshal exceptions built above) and XException pass through unchanged. They must
            // be caught before Exception, or they would be wrapped.
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            // Any other checked exception is undeclared, so it is wrapped in UnexpectedException,
            // itself a RemoteException, to fit the throws clause.
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Fetches the remote argument keys as a HashMap. With no arguments, the newer path passes null
     * as the argument array and the older path never opens the output stream.
     */
    public java.util.HashMap getArgumentKeys() throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                java.util.HashMap $result =
                    (java.util.HashMap)ref.invoke(this,
                        getArgumentKeysMethod,
                        null,
                        9128521510993514709L);
                return $result;
            }

            // Operation number 1 selects getArgumentKeys in operations.
            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 1, interfaceHash);

            // Nothing to marshal, so invoke follows newCall directly.
            ref.invoke(call);

            java.util.HashMap result;

            try
            {
                java.io.ObjectInput in = call.getInputStream();
                // readObject can also fail with ClassNotFoundException when the returned class
                // cannot be loaded locally. Both failure kinds become UnmarshalException below.
                result = (java.util.HashMap)in.readObject();
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            catch (java.lang.ClassNotFoundException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            finally
            {
                ref.done(call);
            }

            return result;
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Same flow as getArgumentKeys, at operation number 2, but the result is cast only to Map.
     */
    public java.util.Map getProperties() throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                java.util.Map $result =
                    (java.util.Map)ref.invoke(this,
                        getPropertiesMethod,
                        null,
                        -1106738996309419255L);
                return $result;
            }

            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 2, interfaceHash);

            ref.invoke(call);

            java.util.Map result;

            try
            {
                java.io.ObjectInput in = call.getInputStream();
                result = (java.util.Map)in.readObject();
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            catch (java.lang.ClassNotFoundException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            finally
            {
                ref.done(call);
            }

            return result;
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Returns the remote value for key as a plain Object, so neither path applies a cast; it uses
     * operation number 3.
     */
    public java.lang.Object getProperty(java.lang.String key) throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                java.lang.Object $result =
                    ref.invoke(this,
                        getPropertyMethod,
                        new java.lang.Object[]
                        {
                            key
                        },
                        712322043793611882L);
                return $result;
            }

            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 3, interfaceHash);

            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(key);
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.MarshalException("error marshalling arguments",
                    ex);
            }

            ref.invoke(call);

            java.lang.Object result;

            try
            {
                java.io.ObjectInput in = call.getInputStream();
                result = in.readObject();
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            catch (java.lang.ClassNotFoundException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            finally
            {
                ref.done(call);
            }

            return result;
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Forwards a log call without a throwable, using operation number 4. Void operations have no
     * return to unmarshal: the older path ends with invoke and done, and the newer path ignores
     * invoke's result.
     */
    public void log(org.apache.log4j.Level level, java.lang.Object message) throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                ref.invoke(this,
                    logMethod,
                    new java.lang.Object[]
                    {
                        level, message
                    },
                    7249400314273306491L);
                return;
            }

            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 4, interfaceHash);

            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                // Level is written before message, following the parameter order in the
                // operation's signature.
                out.writeObject(level);
                out.writeObject(message);
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.MarshalException("error marshalling arguments",
                    ex);
            }

            // With nothing to read back, done is called straight after invoke to release the call.
            ref.invoke(call);
            ref.done(call);
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Three-argument overload, operation number 5, which also sends the throwable. On the newer
     * path it uses logWithThrowableMethod rather than logMethod.
     */
    public void log(org.apache.log4j.Level level, java.lang.Object message, java.lang.Throwable throwable) throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                ref.invoke(this,
                    logWithThrowableMethod,
                    new java.lang.Object[]
                    {
                        level, message, throwable
                    },
                    -735463011734156013L);
                return;
            }

            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 5, interfaceHash);

            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(level);
                out.writeObject(message);
                // A non-serializable level, message or throwable makes writeObject throw an
                // IOException, which is reported as MarshalException.
                out.writeObject(throwable);
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.MarshalException("error marshalling arguments",
                    ex);
            }

            ref.invoke(call);
            ref.done(call);
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Sends a Message to the remote modifier, using operation number 6, and returns the Message
     * that comes back, cast from the result object on both paths.
     */
    public com.zallador.xbridge.infrastructure.Message modify(com.zallador.xbridge.infrastructure.Message message) throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                com.zallador.xbridge.infrastructure.Message $result =
                    (com.zallador.xbridge.infrastructure.Message)ref.invoke(this,
                        modifyMethod,
                        new java.lang.Object[]
                        {
                            message
                        },
                        2099759853002992074L);
                return $result;
            }

            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 6, interfaceHash);

            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(message);
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.MarshalException("error marshalling arguments",
                    ex);
            }

            ref.invoke(call);

            com.zallador.xbridge.infrastructure.Message result;

            try
            {
                java.io.ObjectInput in = call.getInputStream();
                // A returned object of another type fails this cast with ClassCastException, a
                // runtime exception. The outer catch rethrows it unchanged, and the finally still
                // calls done.
                result = (com.zallador.xbridge.infrastructure.Message)in.readObject();
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            catch (java.lang.ClassNotFoundException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            finally
            {
                ref.done(call);
            }

            return result;
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Removes key remotely and returns what the remote side reports for it, uncast like
     * getProperty; it uses operation number 7.
     */
    public java.lang.Object removeProperty(java.lang.String key) throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                java.lang.Object $result =
                    ref.invoke(this,
                        removePropertyMethod,
                        new java.lang.Object[]
                        {
                            key
                        },
                        -7263923414904592330L);
                return $result;
            }

            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 7, interfaceHash);

            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(key);
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.MarshalException("error marshalling arguments",
                    ex);
            }

            ref.invoke(call);

            java.lang.Object result;

            try
            {
                java.io.ObjectInput in = call.getInputStream();
                result = in.readObject();
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            catch (java.lang.ClassNotFoundException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            finally
            {
                ref.done(call);
            }

            return result;
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Sends the whole map as one serialized argument, using operation number 8. It returns
     * nothing, so only invoke and done follow the write.
     */
    public void setProperties(java.util.Map properties) throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                ref.invoke(this,
                    setPropertiesMethod,
                    new java.lang.Object[]
                    {
                        properties
                    },
                    -4406590306618415332L);
                return;
            }

            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 8, interfaceHash);

            try
            {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(properties);
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.MarshalException("error marshalling arguments",
                    ex);
            }

            ref.invoke(call);
            ref.done(call);
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }

    /**
     * Returns the remote property count, using operation number 9. The newer path delivers a boxed
     * Integer that is unboxed; the older path reads a raw int.
     */
    public int sizeProperties() throws
        com.zallador.xbridge.exceptions.XException, java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                Integer $result = (Integer)ref.invoke(this,
                        sizePropertiesMethod,
                        null,
                        5607562070116122760L);
                return $result.intValue();
            }

            java.rmi.server.RemoteCall call =
                ref.newCall((java.rmi.server.RemoteObject)this,
                    operations, 9, interfaceHash);

            ref.invoke(call);

            int result;

            try
            {
                java.io.ObjectInput in = call.getInputStream();
                // readInt matches the primitive int return, as readBoolean does in containsKey.
                result = in.readInt();
            }
            catch (java.io.IOException ex)
            {
                throw new java.rmi.UnmarshalException("error unmarshalling return",
                    ex);
            }
            finally
            {
                // Released in finally, as in every method here that reads a return value.
                ref.done(call);
            }

            return result;
        }
        catch (java.lang.RuntimeException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (com.zallador.xbridge.exceptions.XException ex)
        {
            throw ex;
        }
        catch (java.lang.Exception ex)
        {
            // Last fallback, shared by all ten methods: a checked exception outside the declared
            // ones is wrapped rather than thrown as is.
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                ex);
        }
    }
}
