/*
 * Serves incoming RMI calls on the server side for a QueueReaderImpl. dispatch works out which
 * operation is meant, from either an operation index or a method hash, then reads the arguments
 * and calls the matching method on the target. Last it opens the result stream to signal a normal
 * return. Index 0 is read(Queue, Message) and index 1 is shutdown(), the same order as the
 * operations array.
 */
package com.zallador.xbridge.infrastructure;

public final class QueueReaderImpl_Skel implements java.rmi.server.Skeleton {
    private static final java.rmi.server.Operation[] operations = {
            new java.rmi.server.Operation(
                "void read(com.zallador.xbridge.infrastructure.Queue, com.zallador.xbridge.infrastructure.Message)"),
            new java.rmi.server.Operation("void shutdown()") };

    private static final long interfaceHash = 3136964102378135738L;

    public void dispatch(
        java.rmi.Remote obj,
        java.rmi.server.RemoteCall theCall,
        int opnum,
        long hash) throws java.lang.Exception {
        // A negative opnum means the caller sent a per-method hash instead of an index. Each known
        // hash maps to index 0 or 1, and any other hash is rejected before the target object is
        // touched.
        if (opnum < 0) {
            if (hash == 8433559439803702829L) {
                opnum = 0;
            } else if (hash == -7207851917985848402L) {
                opnum = 1;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // With an explicit index, the interface hash must equal the constant the stub also
            // uses, so both sides agree on what each index means.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }

        QueueReaderImpl server = (QueueReaderImpl) obj;
        switch (opnum) {
            case 0: { // read(Queue, Message) 
                com.zallador.xbridge.infrastructure.Queue $param_Queue_1;
                com.zallador.xbridge.infrastructure.Message $param_Message_2;
                try {
                    java.io.ObjectInput in = theCall.getInputStream();
                    $param_Queue_1 = (com.zallador.xbridge.infrastructure.Queue) in.readObject();
                    $param_Message_2 = (com.zallador.xbridge.infrastructure.Message) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Releasing in finally frees the input stream even when unmarshalling fails,
                    // and always before the server method runs.
                    theCall.releaseInputStream();
                }
                server.read($param_Queue_1, $param_Message_2);
                try {
                    // Both operations return void, so opening the result stream with true only
                    // marks success. An exception thrown by the server method leaves dispatch
                    // before this point.
                    theCall.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }
            case 1: { // shutdown() 
                // shutdown takes no arguments, but the input stream is still released before the
                // call.
                theCall.releaseInputStream();
                server.shutdown();
                try {
                    theCall.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }
            default:
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }

    public java.rmi.server.Operation[] getOperations() {
        // Returns a clone so callers cannot alter the shared static array.
        return (java.rmi.server.Operation[]) operations.clone();
    }
}
