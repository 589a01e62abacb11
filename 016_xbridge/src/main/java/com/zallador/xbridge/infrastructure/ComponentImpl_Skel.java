/*
 * Receives remote calls for a ComponentImpl and runs them. dispatch first turns the incoming
 * operation number or method hash into an index into the operations table. It then reads the
 * arguments from the call's input stream, releases that stream, invokes the matching ComponentImpl
 * method and writes its result to the result stream. For each index, the argument order and the
 * value encodings must stay in step with ComponentImpl_Stub, which writes arguments and reads
 * results in the same order.
 */
package com.zallador.xbridge.infrastructure;

/**
 * Server-side RMI skeleton that unmarshals incoming calls, dispatches them to
 * a ComponentImpl and marshals the results back.
 */
public final class ComponentImpl_Skel implements java.rmi.server.Skeleton {
  /**
   * The position in this array is the operation number used by dispatch and by the stub's
   * operation-number calls, so entries must keep the same order as the stub's table; getOperations
   * hands out copies of it.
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
   * Every case follows the same order: read all arguments, release the input stream in a finally
   * block, call the server, then open the result stream with true to mark a normal return before
   * writing any value. Exceptions thrown by the ComponentImpl method itself are not caught here
   * and leave dispatch unchanged.
   */
  @Override
  public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash) throws Exception {
    // a negative operation number means the operation is identified by its method hash
    if (opnum < 0) {
      // Each known method hash selects the index of the matching entry in operations; the stub
      // passes these same values when it uses the method-based invoke.
      if (hash == 8700388632849727922L) {
        opnum = 0;
      } else if (hash == 9128521510993514709L) {
        opnum = 1;
      } else if (hash == -1106738996309419255L) {
        opnum = 2;
      } else if (hash == 712322043793611882L) {
        opnum = 3;
      } else if (hash == 7249400314273306491L) {
        opnum = 4;
      } else if (hash == -735463011734156013L) {
        opnum = 5;
      } else if (hash == -7263923414904592330L) {
        opnum = 6;
      } else if (hash == -4406590306618415332L) {
        opnum = 7;
      } else if (hash == 5607562070116122760L) {
        opnum = 8;
      } else {
        // A hash outside this list cannot be mapped to an operation, so the call is rejected
        // before any argument is read.
        throw new java.rmi.UnmarshalException("invalid method hash");
      }
    } else if (hash != interfaceHash) {
      // Non-negative numbers come from operation-number calls, which carry the interface hash
      // instead; a different value means client and server disagree on the interface.
      throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
    }
    // obj must be a ComponentImpl; any other remote object ends the call with a
    // ClassCastException.
    ComponentImpl server = (ComponentImpl) obj;
    switch (opnum) {
    case 0: {
      java.lang.String key;
      try {
        // Reads the single argument the stub wrote; a value of another type fails the cast with a
        // ClassCastException, which is not turned into an UnmarshalException.
        key = (java.lang.String) call.getInputStream().readObject();
      } catch (java.io.IOException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } finally {
        // Released in finally so the stream is freed whether or not reading succeeded, and always
        // before the server method runs.
        call.releaseInputStream();
      }
      boolean result = server.containsKey(key);
      try {
        // writeBoolean pairs with readBoolean in the stub; the boolean is written as a primitive,
        // not as an object.
        call.getResultStream(true).writeBoolean(result);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    case 1: {
      // There are no arguments to read, but the input stream is still released before the result
      // is produced.
      call.releaseInputStream();
      java.util.HashMap result = server.getArgumentKeys();
      try {
        call.getResultStream(true).writeObject(result);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    case 2: {
      call.releaseInputStream();
      java.util.Map result = server.getProperties();
      try {
        call.getResultStream(true).writeObject(result);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    case 3: {
      java.lang.String key;
      try {
        key = (java.lang.String) call.getInputStream().readObject();
      } catch (java.io.IOException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } finally {
        call.releaseInputStream();
      }
      java.lang.Object result = server.getProperty(key);
      try {
        call.getResultStream(true).writeObject(result);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    case 4: {
      org.apache.log4j.Level level;
      java.lang.Object message;
      try {
        java.io.ObjectInput in = call.getInputStream();
        // Arguments are read in the order the stub writes them: level first, then message.
        level = (org.apache.log4j.Level) in.readObject();
        message = in.readObject();
      } catch (java.io.IOException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } finally {
        call.releaseInputStream();
      }
      server.log(level, message);
      try {
        // This is a void operation, so the result stream is opened only to signal a normal return
        // and nothing is written to it.
        call.getResultStream(true);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    case 5: {
      org.apache.log4j.Level level;
      java.lang.Object message;
      java.lang.Throwable throwable;
      try {
        java.io.ObjectInput in = call.getInputStream();
        level = (org.apache.log4j.Level) in.readObject();
        message = in.readObject();
        // The third value must be a Throwable or null, since null passes the cast.
        throwable = (java.lang.Throwable) in.readObject();
      } catch (java.io.IOException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } finally {
        call.releaseInputStream();
      }
      server.log(level, message, throwable);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    case 6: {
      java.lang.String key;
      try {
        key = (java.lang.String) call.getInputStream().readObject();
      } catch (java.io.IOException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } finally {
        call.releaseInputStream();
      }
      java.lang.Object result = server.removeProperty(key);
      try {
        call.getResultStream(true).writeObject(result);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    case 7: {
      java.util.Map properties;
      try {
        properties = (java.util.Map) call.getInputStream().readObject();
      } catch (java.io.IOException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } catch (java.lang.ClassNotFoundException ex) {
        throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
      } finally {
        call.releaseInputStream();
      }
      server.setProperties(properties);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    case 8: {
      call.releaseInputStream();
      int result = server.sizeProperties();
      try {
        // Written as a primitive int to match readInt in the stub.
        call.getResultStream(true).writeInt(result);
      } catch (java.io.IOException ex) {
        throw new java.rmi.MarshalException("error marshalling return", ex);
      }
      break;
    }
    default:
      // Reached when a non-negative operation number falls outside 0 to 8.
      throw new java.rmi.UnmarshalException("invalid method number");
    }
  }

  @Override
  public java.rmi.server.Operation[] getOperations() {
    try {
      // Returns a copy so callers cannot replace entries of the shared static table.
      return operations.clone();
    } catch (Throwable exception) {
      throw rethrow(exception);
    }
  }

  /**
   * Casts to the type variable T, which is erased at runtime, so any Throwable is thrown as it is
   * without being declared; the RuntimeException return type only lets callers write throw
   * rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }
}
