package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Cache for storing the lock record from the database
 */
public class LockRecCache extends ObjectCache {

    /**
     * Same layout as FileRecCache, but entries are stored under the LockRecord type.
     */
    private static DebugLog dLog = new DebugLog("LockRecCache");
    private static final CachedObjectTypeEnum myType =CachedObjectTypeEnum.LockRecord;

    /**
     * Gets the Record.
     * 
     * @param fileLockRecId lock record identifier
     * @return lock record object
     * @throws ServerOperationFailed
     */
    public static Object get(long fileLockRecId) throws ServerOperationFailed {
        
        dLog.prn(2,new StringBuffer("get(")
                    .append(fileLockRecId)
                    .append(")")
                    .toString());

        Object LockRec = null;
        try {
            // Lookup failures are logged at level 1 and rethrown as code 11010, keeping the
            // original as the cause.
            byte[] value= getCachedObject (myType,fileLockRecId);
            // A null result means the cached bytes failed to deserialize; it is not a missing
            // entry.
            LockRec = convertFromByteArray(value);
            return LockRec;         
        } catch (ServerOperationFailed sof) {
            dLog.prn(1,"No Record present in the database, first time it's OK for Attachments");
            throw new ServerOperationFailed(11010,sof);
        } 
    }
 
    /**
     * Stores the Record.
     * @param fileLockRecId lock record id
     * @param LockRec associated lock record
     * @throws ServerOperationFailed
     */
    public static Object put (long fileLockRecId, Object LockRec) throws ServerOperationFailed {
        dLog.prn(2,new StringBuffer("put(")
                        .append(fileLockRecId)
                        .append (")")
                        .toString());
        
        // A value that cannot be serialized gives null here instead of throwing.
        byte[] value = convertToByteArray(LockRec);
        if (value == null) {
            throw new IllegalArgumentException("lock record cannot be serialized");
        }
        updateCachedObject(myType, fileLockRecId,value);
        // Always returns null.
        return null;
        
    }

    /**
     * Removes the stored record.
     *
     * @param fileLockRecId lock record identifier
     */
    public static Object remove (long fileLockRecId) throws ServerOperationFailed
     {
        dLog.prn(2,new StringBuffer("remove(")
                        .append(fileLockRecId)
                        .append(")")
                        .toString());
        Object retLockRec = null;
        removeCachedObject(myType,fileLockRecId);
        // Always null; the removed record is not returned.
        return retLockRec;
    }

    /**
     * Convert Byte array to Object
     * 
     * @param value serialized object
     * @return the deserialized object, or null on failure
     */
    static public Object convertFromByteArray(byte[] value){
        Object retLockRec =null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(value);
            // A null or empty array fails when the stream header is read, and the catch below
            // turns that into a null return.
            ObjectInputStream ois = new ObjectInputStream(bais);
            retLockRec = ois.readObject();
            bais.close();
            ois.close();
            } catch(Exception e) {
            dLog.prnEx(e,"convertFromByteArray(): ");
            return null;
        }
       return retLockRec;
    }

    /**
     * Convert Object to Byte Array
     * 
     * @param ac object to serialize
     * @return the serialized bytes, or null on failure
     */
    static public byte[] convertToByteArray(Object ac) {
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos= new ObjectOutputStream(baos);
            oos.writeObject(ac);
            baos.close();
            // Closing oos pushes its buffered bytes into baos. The baos close is a no-op, so its
            // position before oos.close() is harmless.
            oos.close();
            return baos.toByteArray();  
        }catch (Exception e) {
            dLog.prnEx(e,"convertToByteArray(): ");
            return null;
        }
     }
}
