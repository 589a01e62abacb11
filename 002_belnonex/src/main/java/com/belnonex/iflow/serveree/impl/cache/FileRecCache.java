package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Cache for storing the file record from the database
 */
public class FileRecCache extends ObjectCache {

    /**
     * One logger is shared by every call; level 2 traces each get, put and remove with its id.
     */
    private static DebugLog dLog = new DebugLog("FileRecCache");
    private static final CachedObjectTypeEnum myType = CachedObjectTypeEnum.FileRecord;

    /**
     * Gets the Record.
     * 
     * @param fileLockRecId file record identifier
     * @return file record object
     * @throws ServerOperationFailed
     */
    public static Object get(long fileLockRecId) throws ServerOperationFailed {
        
        dLog.prn(2,new StringBuffer("get(")
                    .append(fileLockRecId)
                    .append(")")
                    .toString());

        Object FileRec = null;
        try {
            // Any ServerOperationFailed from the lookup is logged at level 1 and rethrown as code
            // 11010 with the original as its cause.
            byte[] value= getCachedObject (myType,fileLockRecId);
            // A null here means the stored bytes could not be deserialized, not that the record is
            // absent.
            FileRec = convertFromByteArray(value);
            return FileRec;         
        } catch (ServerOperationFailed sof) {
            dLog.prn(1,"No Record present in the database, first time it's OK for Attachments");
            throw new ServerOperationFailed(11010,sof);
        } 
    }
 
    /**
     * Stores the Record.
     * @param fileLockRecId file lock record identifier
     * @param FileRec associated file record
     * @throws ServerOperationFailed
     */
    public static Object put (long fileLockRecId, Object FileRec) throws ServerOperationFailed {
        dLog.prn(2,new StringBuffer("put(")
                        .append(fileLockRecId)
                        .append (")")
                        .toString());
        
        // If FileRec cannot be serialized this is null rather than an exception.
        byte[] value = convertToByteArray(FileRec);
        if (value == null) {
            throw new IllegalArgumentException("File record " + fileLockRecId + " cannot be serialized");
        }
        updateCachedObject(myType, fileLockRecId,value);
        // Always returns null; the stored record is never echoed back.
        return null;
        
    }

    /**
     * Removes the stored record.
     *
     * @param fileLockRecId file lock record identifier
     */
    public static Object remove (long fileLockRecId) throws ServerOperationFailed
     {
        dLog.prn(2,new StringBuffer("remove(")
                        .append(fileLockRecId)
                        .append(")")
                        .toString());
        Object retFileRec = null;
        removeCachedObject(myType,fileLockRecId);
        // Always null; callers get no copy of the removed record.
        return retFileRec;
    }

    /**
     * Convert Byte array to Object
     * 
     * @param value serialized object
     * @return the deserialized object, or null on failure
     */
    static public Object convertFromByteArray(byte[] value){
        Object retFileRec =null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(value);
            // The constructor reads the stream header, so a null, empty or truncated array fails
            // here and the method returns null.
            ObjectInputStream ois = new ObjectInputStream(bais);
            retFileRec = ois.readObject();
            bais.close();
            ois.close();
            } catch(Exception e) {
            dLog.prnEx(e,"convertFromByteArray(): ");
            return null;
        }
       return retFileRec;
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
            // Closing oos flushes it into baos before toByteArray reads it. Closing a
            // ByteArrayOutputStream has no effect, so the order of these two closes does not
            // matter.
            oos.close();
            return baos.toByteArray();  
        }catch (Exception e) {
            dLog.prnEx(e,"convertToByteArray(): ");
            return null;
        }
     }
}
