/*
 * Server-side RMI dispatcher for ModifierImpl objects: it maps an incoming call to one of ten
 * operations, reads that operation's arguments from the call's input stream, invokes the matching
 * method on the target object and writes any return value to the result stream. The operations
 * array and the switch cases share one order, so one index picks both the descriptor and the case.
 * Failures while reading arguments become UnmarshalException and failures while writing the result
 * become MarshalException; exceptions thrown by the invoked method itself propagate out of
 * dispatch.
 */
package com.zallador.xbridge.infrastructure;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ModifierImpl_Skel implements Skeleton {
    /**
     * One descriptor per remote method, in the same order as the switch cases, e.g. index 6 is
     * modify.
     */
    private static final Operation[] operations = {
// com.zallador.xbridge.infrastructure.ModifierRemote::containsKey(java.lang.String)
    new Operation("boolean containsKey(java.lang.String)"),

// com.zallador.xbridge.infrastructure.ModifierRemote::getArgumentKeys()
    new Operation("java.util.HashMap getArgumentKeys()"),

// com.zallador.xbridge.infrastructure.ModifierRemote::getProperties()
    new Operation("java.util.Map getProperties()"),

// com.zallador.xbridge.infrastructure.ModifierRemote::getProperty(java.lang.String)
    new Operation("java.lang.Object getProperty(java.lang.String)"),

// com.zallador.xbridge.infrastructure.ModifierRemote::log(org.apache.log4j.Level, java.lang.Object)
    new Operation("void log(org.apache.log4j.Level, java.lang.Object)"),

// com.zallador.xbridge.infrastructure.ModifierRemote::log(org.apache.log4j.Level, java.lang.Object, java.lang.Throwable)
    new Operation("void log(org.apache.log4j.Level, java.lang.Object, java.lang.Throwable)"),

// com.zallador.xbridge.infrastructure.ModifierRemote::modify(com.zallador.xbridge.infrastructure.Message)
    new Operation("com.zallador.xbridge.infrastructure.Message modify(com.zallador.xbridge.infrastructure.Message)"),

// com.zallador.xbridge.infrastructure.ModifierRemote::removeProperty(java.lang.String)
    new Operation("java.lang.Object removeProperty(java.lang.String)"),

// com.zallador.xbridge.infrastructure.ModifierRemote::setProperties(java.util.Map)
    new Operation("void setProperties(java.util.Map)"),

// com.zallador.xbridge.infrastructure.ModifierRemote::sizeProperties()
    new Operation("int sizeProperties()")
    };
    
    /**
     * Compared with the caller's hash whenever a non-negative operation number is sent, to refuse
     * a caller built against a different interface.
     */
    private static final long interfaceHash = 5026180785197178939L;
    
    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller names the method by a per-method hash instead; each known
	// value selects an index, and any other value is rejected.
	if (opnum < 0) {
	    if (hash == 8700388632849727922L) opnum = 0;
	    else if (hash == 9128521510993514709L) opnum = 1;
	    else if (hash == -1106738996309419255L) opnum = 2;
	    else if (hash == 712322043793611882L) opnum = 3;
	    else if (hash == 7249400314273306491L) opnum = 4;
	    else if (hash == -735463011734156013L) opnum = 5;
	    else if (hash == 2099759853002992074L) opnum = 6;
	    else if (hash == -7263923414904592330L) opnum = 7;
	    else if (hash == -4406590306618415332L) opnum = 8;
	    else if (hash == 5607562070116122760L) opnum = 9;
	    else throw new UnmarshalException("invalid method hash");
	} else {
	    // Index-based calls must carry the interface hash; otherwise the call is refused before
	    // any argument is read.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}

	// The cast throws ClassCastException if the exported object is not a ModifierImpl.
	ModifierImpl server = (ModifierImpl) obj;
	switch (opnum) {
	case 0:
	{
	    java.lang.String $param_String_1;
	    // Arguments are read in declaration order, and the input stream is released in finally,
	    // whether reading succeeds or not, before the server method runs.
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The server method runs only after its arguments are fully read; if it throws, dispatch
	    // leaves without writing a result.
	    boolean $result = server.containsKey($param_String_1);
	    try {
		// getResultStream(true) marks a normal return; the boolean is written as a primitive, not
		// as an object.
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 1:
	{
	    // No-argument operations release the input stream immediately.
	    theCall.releaseInputStream();
	    java.util.HashMap $result$ = server.getArgumentKeys();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result$);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 2:
	{
	    theCall.releaseInputStream();
	    java.util.Map $result$ = server.getProperties();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result$);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 3:
	{
	    java.lang.String $param_String_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    java.lang.Object $result = server.getProperty($param_String_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 4:
	{
	    org.apache.log4j.Level $param_Level_1;
	    java.lang.Object $param_Object_2;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_Level_1 = (org.apache.log4j.Level) in.readObject();
		$param_Object_2 = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    server.log($param_Level_1, $param_Object_2);
	    try {
		// Void operations still request the result stream to signal a normal return, but write
		// nothing to it.
		ObjectOutput out = theCall.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 5:
	{
	    org.apache.log4j.Level $param_Level_1;
	    java.lang.Object $param_Object_2;
	    java.lang.Throwable $param_Throwable_3;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_Level_1 = (org.apache.log4j.Level) in.readObject();
		$param_Object_2 = in.readObject();
		// The three arguments must be read in the order the caller wrote them: level, message
		// object, then throwable.
		$param_Throwable_3 = (java.lang.Throwable) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    server.log($param_Level_1, $param_Object_2, $param_Throwable_3);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 6:
	{
	    com.zallador.xbridge.infrastructure.Message $param_Message_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// The whole Message is deserialized here, so its class must be serializable and loadable
		// on this side; the result of modify, possibly the same message, is serialized back.
		$param_Message_1 = (com.zallador.xbridge.infrastructure.Message) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    com.zallador.xbridge.infrastructure.Message $result$ = server.modify($param_Message_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result$);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 7:
	{
	    java.lang.String $param_String_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    java.lang.Object $result = server.removeProperty($param_String_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 8:
	{
	    java.util.Map $param_Map_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// setProperties receives the deserialized copy of the map, not the caller's own instance.
		$param_Map_1 = (java.util.Map) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    server.setProperties($param_Map_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 9:
	{
	    theCall.releaseInputStream();
	    int $result = server.sizeProperties();
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		// The count returns as a primitive int.
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	default:
	    // Reached only for an opnum of 10 or more, since negative values were either remapped to 0
	    // to 9 or rejected above.
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    public Operation[] getOperations() {
	// Hands out a clone, so changes to the returned array do not alter the shared descriptor
	// table.
	return (Operation[]) operations.clone();
    }

}
