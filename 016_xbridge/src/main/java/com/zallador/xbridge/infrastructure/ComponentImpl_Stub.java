/*
 * Acts as the client-side proxy for ComponentRemote: each method sends its arguments through the
 * RemoteRef held by the RemoteStub superclass and returns the decoded result. The static
 * initializer decides once, for all instances, whether RemoteRef has invoke(Remote, Method,
 * Object[], long). If it does, each call passes a reflected Component method and its method hash.
 * Otherwise the call opens a RemoteCall with an operation number and interfaceHash, writes the
 * arguments, invokes, and reads the result by hand. Operation numbers, hashes, argument order and
 * encodings must match ComponentImpl_Skel.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

/**
 * Client-side RMI stub for ComponentRemote. Calls are issued through the
 * method-based RemoteRef.invoke when available, otherwise through the
 * operation-number based call protocol.
 */
public final class ComponentImpl_Stub extends java.rmi.server.RemoteStub implements ComponentRemote, java.rmi.Remote {
  /**
   * The position in this array is the operation number passed to newCall; the order must match the
   * skeleton's table, since the skeleton dispatches on that index.
   */
  private static final java.rmi.server.Operation[] operations = {
      new java.rmi.server.Operation("boolean containsKey(java.lang.String)"),
      new java.rmi.server.Operation("java.util.HashMap getArgumentKeys()"),
      new java.rmi.server.Operation("java.util.Map getProperties()"),
      new java.rmi.server.Operation("java.lang.Object getProperty(java.lang.String)"),
      new java.rmi.server.Operation("void log(org.apache.log4j.Level, java.lang.Object)"),
      new java.rmi.server.Operation("void log(org.apache.log4j.Level, java.lang.Object, java.lang.Throwable)"),
      new java.rmi.server.Operation("java.lang.Object removeProperty(java.lang.String)"),
      new java.rmi.server.Operation("void setProperties(java.util.Map)"),
      new java.rmi.server.Operation("int sizeProperties()") };

  /** Hash of the remote interface */
  private static final long interfaceHash = 3342618340376194497L;

  /**
   * Fixes the serialization version id of the stub class.
   */
  private static final long serialVersionUID = 2L;

  /** Whether RemoteRef offers the method-based invoke */
  private static boolean useNewInvoke;

  /** java.lang.reflect.Method representing the boolean containsKey(java.lang.String) remote method */
  private static java.lang.reflect.Method containsKeyMethod;

  /** java.lang.reflect.Method representing the java.util.HashMap getArgumentKeys() remote method */
  private static java.lang.reflect.Method getArgumentKeysMethod;

  /** java.lang.reflect.Method representing the java.util.Map getProperties() remote method */
  private static java.lang.reflect.Method getPropertiesMethod;

  /** java.lang.reflect.Method representing the java.lang.Object getProperty(java.lang.String) remote method */
  private static java.lang.reflect.Method getPropertyMethod;

  /** java.lang.reflect.Method representing the void log(org.apache.log4j.Level, java.lang.Object) remote method */
  private static java.lang.reflect.Method logMethod;

  /** java.lang.reflect.Method representing the void log(org.apache.log4j.Level, java.lang.Object, java.lang.Throwable) remote method */
  private static java.lang.reflect.Method logWithThrowableMethod;

  /** java.lang.reflect.Method representing the java.lang.Object removeProperty(java.lang.String) remote method */
  private static java.lang.reflect.Method removePropertyMethod;

  /** java.lang.reflect.Method representing the void setProperties(java.util.Map) remote method */
  private static java.lang.reflect.Method setPropertiesMethod;

  /** java.lang.reflect.Method representing the int sizeProperties() remote method */
  private static java.lang.reflect.Method sizePropertiesMethod;

  /** Lazily loaded classes used by the static initializer */
  static Class remoteRefClass;
  static Class remoteClass;
  static Class methodClass;
  static Class objectArrayClass;
  static Class componentClass;
  static Class stringClass;
  static Class levelClass;
  static Class objectClass;
  static Class throwableClass;
  static Class mapClass;

  static {
    // Probes for the four-argument RemoteRef.invoke. If it is missing, getMethod throws
    // NoSuchMethodException and the remaining lookups are skipped, leaving every Method field null
    // and useNewInvoke false. Each ternary loads a Class only while its cache field is still null,
    // so a name that appears in several getMethod calls is resolved through loadClass once.
    try {
      (remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef")))
          .getMethod("invoke", new Class[] {
              remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote")),
              methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method")),
              objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")),
              long.class });
      // Set before the Component lookups, so a NoSuchMethodException from any of them also lands
      // in the catch block and turns the method-based path off again.
      useNewInvoke = true;
      // Methods are resolved on the Component interface; the reflected Method and the hash passed
      // with it together identify the operation to the server.
      containsKeyMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("containsKey", new Class[] {
              stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
      getArgumentKeysMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("getArgumentKeys", new Class[] {});
      getPropertiesMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("getProperties", new Class[] {});
      getPropertyMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("getProperty", new Class[] {
              stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
      logMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("log", new Class[] {
              levelClass != null ? levelClass : (levelClass = loadClass("org.apache.log4j.Level")),
              objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")) });
      // This is the three-parameter overload of log, told apart from logMethod only by its
      // parameter types.
      logWithThrowableMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("log", new Class[] {
              levelClass != null ? levelClass : (levelClass = loadClass("org.apache.log4j.Level")),
              objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")),
              throwableClass != null ? throwableClass : (throwableClass = loadClass("java.lang.Throwable")) });
      removePropertyMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("removeProperty", new Class[] {
              stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
      setPropertiesMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("setProperties", new Class[] {
              mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")) });
      sizePropertiesMethod = (componentClass != null ? componentClass
          : (componentClass = loadClass("com.zallador.xbridge.infrastructure.Component")))
          .getMethod("sizeProperties", new Class[] {});
    } catch (NoSuchMethodException ex) {
      // With the method-based invoke turned off, every call falls back to newCall with an
      // operation number and interfaceHash.
      useNewInvoke = false;
    }
  }

  /**
   * Constructs a stub for ComponentRemote with an empty constructor
   */
  public ComponentImpl_Stub() {
  }

  /**
   * Constructs a stub for ComponentRemote given a remote reference
   * 
   * @param ref the remote reference on which to issue the remote method call
   */
  public ComponentImpl_Stub(java.rmi.server.RemoteRef ref) {
    // Stores ref in the superclass, where every remote method below reads it; the no-argument
    // constructor leaves it unset.
    super(ref);
  }

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError. Because that is an Error, the
   * NoSuchMethodException handler does not catch it, and initialization of the stub class fails.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Remote method 'containsKey'
   * 
   * @return result
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public boolean containsKey(java.lang.String key) throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Passes the method hash that the skeleton maps to operation 0; the boolean result arrives
        // boxed and is unboxed here.
        Object $result = ref.invoke(this, containsKeyMethod, new Object[] { key }, 8700388632849727922L);
        return ((Boolean) $result).booleanValue();
      } else {
        // On the operation-number path, this is index 0 in operations, and the skeleton checks
        // interfaceHash against its own.
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
        try {
          java.io.ObjectOutput out = call.getOutputStream();
          // Arguments must be written before ref.invoke(call), which sends the call and waits for
          // the reply.
          out.writeObject(key);
        } catch (java.io.IOException ex) {
          throw new java.rmi.MarshalException("error marshalling arguments", ex);
        }
        ref.invoke(call);
        try {
          java.io.ObjectInput in = call.getInputStream();
          // Read as a primitive to match writeBoolean in the skeleton.
          boolean result = in.readBoolean();
          return result;
        } catch (java.io.IOException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } finally {
          // done runs in finally so the call is released even when reading the result fails.
          ref.done(call);
        }
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }

  /**
   * Remote method 'getArgumentKeys'
   * 
   * @return result
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public java.util.HashMap getArgumentKeys() throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The method takes no arguments, so null is passed in place of an argument array.
        Object $result = ref.invoke(this, getArgumentKeysMethod, null, 9128521510993514709L);
        return ((java.util.HashMap) $result);
      } else {
        // With no arguments to write, the call is sent straight after newCall.
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
        ref.invoke(call);
        try {
          java.io.ObjectInput in = call.getInputStream();
          // A result that is not a HashMap fails the cast with a ClassCastException, which the
          // RuntimeException clause rethrows unwrapped.
          java.util.HashMap result = (java.util.HashMap) in.readObject();
          return result;
        } catch (java.io.IOException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } catch (java.lang.ClassNotFoundException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } finally {
          ref.done(call);
        }
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }

  /**
   * Remote method 'getProperties'
   * 
   * @return result
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public java.util.Map getProperties() throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object $result = ref.invoke(this, getPropertiesMethod, null, -1106738996309419255L);
        return ((java.util.Map) $result);
      } else {
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
        ref.invoke(call);
        try {
          java.io.ObjectInput in = call.getInputStream();
          java.util.Map result = (java.util.Map) in.readObject();
          return result;
        } catch (java.io.IOException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } catch (java.lang.ClassNotFoundException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } finally {
          ref.done(call);
        }
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }

  /**
   * Remote method 'getProperty'
   * 
   * @return result
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public java.lang.Object getProperty(java.lang.String key) throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // key is sent as the only element of the argument array; the hash is the one the skeleton
        // maps to operation 3.
        Object $result = ref.invoke(this, getPropertyMethod, new Object[] { key }, 712322043793611882L);
        return ((java.lang.Object) $result);
      } else {
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
        try {
          java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(key);
        } catch (java.io.IOException ex) {
          throw new java.rmi.MarshalException("error marshalling arguments", ex);
        }
        ref.invoke(call);
        try {
          java.io.ObjectInput in = call.getInputStream();
          // Any deserialized result, null included, is returned as read, because the cast to
          // Object cannot fail.
          java.lang.Object result = (java.lang.Object) in.readObject();
          return result;
        } catch (java.io.IOException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } catch (java.lang.ClassNotFoundException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } finally {
          ref.done(call);
        }
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }

  /**
   * Remote method 'log'
   * 
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public void log(org.apache.log4j.Level level, java.lang.Object message) throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // This is a void method, so the value returned by invoke is ignored.
        ref.invoke(this, logMethod, new Object[] { level, message }, 7249400314273306491L);
      } else {
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
        try {
          java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(level);
          out.writeObject(message);
        } catch (java.io.IOException ex) {
          throw new java.rmi.MarshalException("error marshalling arguments", ex);
        }
        // There is no return value to read, so done follows invoke directly instead of sitting in
        // a finally block.
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }

  /**
   * Remote method 'log' with a throwable
   * 
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public void log(org.apache.log4j.Level level, java.lang.Object message, java.lang.Throwable throwable) throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The hash differs from that of the two-parameter overload, which lets the skeleton tell
        // the two log methods apart.
        ref.invoke(this, logWithThrowableMethod, new Object[] { level, message, throwable }, -735463011734156013L);
      } else {
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
        try {
          java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(level);
          out.writeObject(message);
          // throwable is written last, matching the skeleton's read order of level, message,
          // throwable.
          out.writeObject(throwable);
        } catch (java.io.IOException ex) {
          throw new java.rmi.MarshalException("error marshalling arguments", ex);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }

  /**
   * Remote method 'removeProperty'
   * 
   * @return result
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public java.lang.Object removeProperty(java.lang.String key) throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses the hash that the skeleton maps to operation 6; the removed value comes back as the
        // server returned it.
        Object $result = ref.invoke(this, removePropertyMethod, new Object[] { key }, -7263923414904592330L);
        return ((java.lang.Object) $result);
      } else {
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
        try {
          java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(key);
        } catch (java.io.IOException ex) {
          throw new java.rmi.MarshalException("error marshalling arguments", ex);
        }
        ref.invoke(call);
        try {
          java.io.ObjectInput in = call.getInputStream();
          java.lang.Object result = (java.lang.Object) in.readObject();
          return result;
        } catch (java.io.IOException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } catch (java.lang.ClassNotFoundException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } finally {
          ref.done(call);
        }
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }

  /**
   * Remote method 'setProperties'
   * 
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public void setProperties(java.util.Map properties) throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The whole map is sent as a single serialized argument.
        ref.invoke(this, setPropertiesMethod, new Object[] { properties }, -4406590306618415332L);
      } else {
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
        try {
          java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(properties);
        } catch (java.io.IOException ex) {
          throw new java.rmi.MarshalException("error marshalling arguments", ex);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }

  /**
   * Remote method 'sizeProperties'
   * 
   * @return result
   * @throws XException
   * @throws RemoteException
   */
  @Override
  public int sizeProperties() throws XException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object $result = ref.invoke(this, sizePropertiesMethod, null, 5607562070116122760L);
        // The int result arrives boxed as an Integer and is unboxed here.
        return ((java.lang.Integer) $result).intValue();
      } else {
        java.rmi.server.RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
        ref.invoke(call);
        try {
          java.io.ObjectInput in = call.getInputStream();
          // Matches writeInt in the skeleton; readObject here would not line up with what the
          // skeleton wrote.
          int result = in.readInt();
          return result;
        } catch (java.io.IOException ex) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
        } finally {
          ref.done(call);
        }
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      throw ex;
    } catch (XException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new java.rmi.UnexpectedException("undeclared checked exception",
          ex);
    }
  }
}
