/*
 * Keeps per-tenant document-store paths and file-lock records in process-wide static maps, and
 * offers file-name and file-copy helpers. initalize must run for a tenant first: it stores the
 * config file path, the temp directory and the lock file path that loadLockedFileList,
 * performInternalLock, performInternalUnLock and createRecord read back by tenant id. Locks live
 * in one Hashtable per tenant, keyed by a random Integer id, and each change is saved by
 * serialising the whole table to the tenant's lock file. A separate table maps ids to
 * RMIFileHandler objects for all tenants. Every method touching the tenant maps synchronises on
 * the class.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * All state is static and shared by the process. The path maps and the locked files tables are
 * keyed by a Long tenant id.
 */
public class DmsSessionHelper 
{
    private static DebugLog dLog = new DebugLog("DmsSessionHelper");
    //the locked files table of each tenant is persisted to that tenant's lock file.
    private static HashMap lockedFilesTables = new HashMap();
    /**
     * Shared by all tenants; ids come from getNewFileId and entries are added by putFileHandler.
     * Accessed without the class lock, since getNewFileId synchronises on this table instead.
     */
    private static Hashtable fileHandlersTable = new Hashtable();
    /**
     * One generator serves both lock ids and handler ids.
     */
    private static Random id = new Random();
    
    /*The following variables needs to be accessed based on tenant*/
    private static HashMap lockFileName = new HashMap();
    private static HashMap dmsTempPath = new HashMap();
    private static HashMap dmsConfigFilePath = new HashMap();
    
    /**
     * For tenant name t1 the config path is vServerRoot +
     * "tenants/t1/resources/DmsCollections.xml" and the temp directory is vServerSharedRoot +
     * "tenants/t1/dmsroot/". Any exception is only logged, so a failure part-way leaves the later
     * maps without an entry for this tenant.
     */
    public static synchronized void initalize(long tenantId, String tenantName)
    {
        dLog.prn(2,"initalize(): Started");
        try
        {
            /*caches for a specific tenant*/
                String dmsConfPath =  BaseSystemEnvironment.vServerRoot + "tenants/" + tenantName + "/" + "resources/DmsCollections.xml";
                dmsConfigFilePath.put(new Long(tenantId), dmsConfPath);
                
                String dmsTempFile = BaseSystemEnvironment.vServerSharedRoot + "tenants/" + tenantName + "/dmsroot/"; //$NON-NLS-1$ //$NON-NLS-2$
                dmsTempPath.put(new Long(tenantId), dmsTempFile);
                
                //create this directory if does not exist
                File dir = new File(dmsTempFile);
                if (!dir.exists())
                {
                    // mkdir creates only the last directory and its result is not checked, so a
                    // missing parent leaves the directory absent without an error.
                    dir.mkdir();
                }
                // The lock file sits inside the tenant's temp directory; its name comes from
                // vLockFileRecord.
                lockFileName.put(new Long(tenantId), dmsTempFile +BaseSystemEnvironment.vLockFileRecord);
        }
        catch(Exception e)
        {
            dLog.prn(0,("DmsSessionHelper.initialize() " + e.getMessage()));
        }
        dLog.prn(2,"initalize(): Completed");
    }
    
    /**
     * These path getters return null for a tenant that was never initialised or has been cleared.
     */
    public static synchronized String getDmsConfigFilePath(long tenantId)
    {
        return (String)dmsConfigFilePath.get(new Long(tenantId));
    }
    
    public static synchronized String getDmsTempDirPath(long tenantId)
    {
        return (String)dmsTempPath.get(new Long(tenantId));
    }
    
    public static synchronized String getLockFilePath(long tenantId)
    {
        return (String)lockFileName.get(new Long(tenantId));
    }
    
    private static synchronized Hashtable getLockedFilesTable(long tenantId)
    {
        // Created on first use, so this never returns null and an uninitialised tenant starts with
        // an empty lock table.
        Hashtable table = (Hashtable)lockedFilesTables.get(new Long(tenantId));
        if(table == null)
        {
            table = new Hashtable();
            lockedFilesTables.put(new Long(tenantId), table);
        }
        return table;
    }
    
    public static String changeBkSlashToFwd(String filePath)
    {
        // Null becomes the empty string; surrounding whitespace is also trimmed.
        if(filePath == null)
            return ""; //$NON-NLS-1$
        return filePath.replace('\\','/').trim(); 
    }
    
    public static String changeFwdSlashToBk(String filePath)
    {
        if(filePath == null)
            return ""; //$NON-NLS-1$
        return filePath.replace('/','\\').trim();
    }
    
    /**
     * Returns null when no handler is registered under id.
     */
    public static RMIFileHandler getFileHandler(Integer id)
    {
        return (RMIFileHandler)fileHandlersTable.get(id);
    }
    
    public static void putFileHandler(Integer id,RMIFileHandler obj)
    {
        fileHandlersTable.put(id,obj);
    }
    
    public static synchronized void loadLockedFileList(long tenantID) throws DmsOperationFailed
    {
        dLog.prn(2,"loadLockedFileList(): Started");//$NON-NLS-1$
        // Fetched first so that, if reading the file fails, this existing table is what gets
        // written back below.
        Hashtable lockedFilesTable = getLockedFilesTable(tenantID);
        FileInputStream fis = null;
        try
        {
          // Throws FileNotFoundException when the lock file does not exist yet; that is ignored
          // and leaves the current table in place.
          fis = new FileInputStream(((String)lockFileName.get(new Long(tenantID))));
          ObjectInputStream ois = new ObjectInputStream(fis);
          lockedFilesTable = (Hashtable)ois.readObject();
          // The deserialised table replaces the tenant's entry, discarding any locks held only in
          // memory.
          lockedFilesTables.put(new Long(tenantID), lockedFilesTable);
          ois.close();
          // Only logs each record's path; nothing is changed.
          Enumeration e = lockedFilesTable.keys();
          //for debug
          while(e.hasMoreElements())
          {
            Integer fileId = (Integer)e.nextElement();
            FileRecord record =  (FileRecord)lockedFilesTable.get(fileId);
            String destPath = record.checkOutOldFileName;
            dLog.prn("loadLockedFileList(): destinationpath:"+destPath); //$NON-NLS-1$
          }
        }
        catch(FileNotFoundException e)
        {
        }
        catch(Exception e)
        {
            // Any other read failure, such as unreadable or incompatible serialised data, is
            // logged at level 1 and the table fetched earlier is kept.
            dLog.prn(1, (String)lockFileName.get(new Long(tenantID)) +  " obsolete version ignored, new version will be created. " + e);
        }
        finally
        {
            try { if (fis != null) fis.close(); } catch (Exception e) {}
        }
         //write the current table back, creating the lock file if it is missing
        FileOutputStream fos = null;
        try
        {
            // Runs whether or not the read succeeded, so this also creates the lock file on the
            // first load; a write failure is reported as 14612.
            fos = new FileOutputStream((String)lockFileName.get(new Long(tenantID)));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(lockedFilesTable); 
            oos.flush();
            oos.close();
        }
        catch(Exception  e)
        {
            DmsOperationFailed sof = new DmsOperationFailed(14612,e);
            dLog.prnEx(sof, "loadLockedFileList: ");
            throw sof;
        }
        finally
        {
            try { if (fos != null) fos.close(); } catch (Exception e) {}
        }
        
        dLog.prn(2,"loadLockedFileList(): Completed");//$NON-NLS-1$
    }
    

    
    /**
     *Used to lock a file internally by DMSSession.<br>
     *It stores the file name,user name who checkecd out, key to that file (fileid) 
     *in flat file and finally a cache.
     *@param filePath String
     *@param userName String
     *@throws DmsOperationFailed
     */
    public static synchronized void performInternalLock(String filePath,String userName,long tenantId)throws DmsOperationFailed
    {
        dLog.prn(2, "performInternalLock(" + filePath + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            
            Hashtable lockedFilesTable = getLockedFilesTable(tenantId);
            //check if the requested file is already locked
            String lockedBy = ""; //$NON-NLS-1$
            Enumeration rec= lockedFilesTable.keys();
            Integer prevId = new Integer(-1);
            boolean found = false;
            while(rec.hasMoreElements())
            {
                prevId = ((Integer)rec.nextElement());
                FileRecord record = ((FileRecord)lockedFilesTable.get(prevId));
                // Paths are compared case-sensitively here, while performInternalUnLock matches
                // them ignoring case.
                if(filePath.equals(record.checkOutOldFileName))
                {
                    lockedBy = record.lockBy;
                    found = true;
                    break;
                }
            }
            // There are three outcomes: a record held by another user (owner names compared
            // ignoring case) raises 14602; a record already held by this user is left as is and
            // nothing is written; no record, or one with an empty or null owner, gets a new lock.
            if(lockedBy != null && lockedBy.length() > 0)
            {
                if(!lockedBy.equalsIgnoreCase(userName))
                {
                    DmsOperationFailed sof = new DmsOperationFailed(14602);
                    sof.setParam(0, filePath);
                    sof.setParam(1, lockedBy);
                    dLog.prnEx(sof, "performInternalLock : ");
                    throw sof; //already locked.
                }
            }
            else
            {
                //lock the file
                int fileId = generateFileID();
                // Ids are redrawn until none of the tenants' lock tables holds them, so lock ids
                // are unique across tenants.
                while(fileIdExists(fileId))
                {
                    fileId = generateFileID();
                }
                // A record found for this path with an empty or null owner is replaced rather than
                // kept beside the new one.
                if(found)
                    lockedFilesTable.remove(prevId); // remove previous record of this file
                // The path is passed twice; the lookup above reads it back from
                // checkOutOldFileName.
                FileRecord record = new FileRecord(filePath,filePath,userName);
                lockedFilesTable.put(new Integer(fileId),record);
                // Persists the whole tenant table after every new lock.
                createRecord(tenantId);
            }
        }
        catch(Exception e)
        {
            DmsOperationFailed sof = new DmsOperationFailed(14608,e);
            sof.setParam(0, filePath);
            dLog.prnEx(sof, "performInternalLock : " + sof);
            throw sof;
        }
        dLog.prn(2, "performInternalLock(): Completed"); //$NON-NLS-1$
    }
    
    /**
     *Used to unlock a file internally by DMSSession
     *removes entry for this file id from the flat file and cache.
     *@param filePath String
     *@param userName String
     *@throws DmsOperationFailed
     */
    public static synchronized void performInternalUnLock(String filePath,String userName,long tenantId)throws DmsOperationFailed
    {
        dLog.prn(2, "performInternalUnLock(" + filePath +"): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {

            Hashtable lockedFilesTable = getLockedFilesTable(tenantId);
            //check if the requested file is already locked
            String lockedBy = ""; //$NON-NLS-1$
            Enumeration rec= lockedFilesTable.keys();
            Integer prevId  = new Integer(-1);
            while(rec.hasMoreElements())
            {
                prevId = ((Integer)rec.nextElement());
                FileRecord record = ((FileRecord)lockedFilesTable.get(prevId));
                // Matches the first record whose path equals filePath ignoring case.
                if(filePath.equalsIgnoreCase(record.checkOutOldFileName))
                {
                    lockedBy = record.lockBy;
                    break;
                }
            }
            // A file with no matching record is treated as unlocked, and the call returns without
            // writing.
            if(lockedBy != null && lockedBy.length() > 0)
            {
                // Owner names must match exactly here, whereas locking compares them ignoring
                // case.
                if(!lockedBy.equals(userName))
                {
                    //not locked by this user
                    DmsOperationFailed sof = new DmsOperationFailed(14602);
                    sof.setParam(0, filePath);
                    sof.setParam(1, lockedBy);
                    dLog.prnEx(sof, "performInternalUnLock: ");
                    throw sof;
                }
                //unlock the file
                lockedFilesTable.remove(prevId);
                createRecord(tenantId);
            }
        }
        catch(Exception e)
        {
            DmsOperationFailed sof = new DmsOperationFailed(14609,e);
            sof.setParam(0, filePath);
            dLog.prnEx(sof, "performInternalUnLock: ");
            throw sof;
        }
        dLog.prn(2, "performInternalUnLock(): Completed"); //$NON-NLS-1$
    }
    
    
    /**
     *creates a file containing all lock records
     *@throws DmsOperationFailed
     */
    public static synchronized void createRecord(long tenantId)throws DmsOperationFailed
    {
        dLog.prn(2,"createRecord(): Started"); //$NON-NLS-1$
        FileOutputStream fos = null;
        try
        {
          // With no lock path stored for the tenant the stream cannot be opened, and the failure
          // is reported as 14612 with a null path parameter.
          fos = new FileOutputStream((String)lockFileName.get(new Long(tenantId)));
          ObjectOutputStream oos = new ObjectOutputStream(fos);
          // Writes the full table each time, overwriting the previous file contents.
          oos.writeObject(getLockedFilesTable(tenantId));
          oos.flush();
          oos.close();
        }
        catch(Exception e)
        {
            DmsOperationFailed sof = new DmsOperationFailed(14612,e,(String)lockFileName.get(new Long(tenantId)));
            dLog.prnEx(sof, "createRecord: ");
            throw sof;
        }
        finally
        {
            try { if (fos != null) fos.close(); } catch (Exception e) {}
        }
        dLog.prn(2,"createRecord(): Completed"); //$NON-NLS-1$
    }
    

    
    /**
     * Copies byte for byte in 4 KB chunks, creating or overwriting destPath. The source must be
     * readable before any stream is opened. A FileNotFoundException from opening either file
     * becomes 14604, and other failures become 14605 with destPath as the second parameter.
     */
    public static void fileCopy(String sourceFile,String destPath)throws DmsOperationFailed
    {
        dLog.prn(2, "fileCopy(" + sourceFile + ", " + destPath + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            File inputFile = new File(sourceFile);
            if(!inputFile.canRead())
            {
                DmsOperationFailed sof = new DmsOperationFailed(14607,sourceFile);
                dLog.prnEx(sof, "fileCopy: ");
                throw sof;
            }
            fis = new FileInputStream(inputFile);
            byte[] buffer = new byte[4096];
            int bytes_read;
            File outputFile = new File(destPath);
            fos= new FileOutputStream(outputFile);
                while ((bytes_read = fis.read(buffer)) != -1)
                        fos.write(buffer, 0, bytes_read);
        }
        catch(FileNotFoundException nf)
        {
            DmsOperationFailed sof = new DmsOperationFailed(14604,nf,sourceFile); //$NON-NLS-1$
            dLog.prnEx(sof, "fileCopy: ");
            throw sof;
        }
        catch(Exception e)
        {
            DmsOperationFailed sof = new DmsOperationFailed(14605,e,sourceFile); //$NON-NLS-1$
            sof.setParam(1,destPath);
            dLog.prnEx(sof, "fileCopy: "); //$NON-NLS-1$
            throw sof;
        }
        finally
        {
                    // A failure while closing either stream is also reported as 14605.
                    try
                    {
                        if (fis != null)fis.close();
                        if (fos != null)fos.close(); 
                    }
                    catch (Exception e)
                    {
                        DmsOperationFailed sof = new DmsOperationFailed(14605,e,sourceFile);
                        sof.setParam(1,destPath);
                        dLog.prnEx(sof, "fileCopy: ");
                        throw sof;
                    }
        }
        dLog.prn(2,"fileCopy(): Completed"); //$NON-NLS-1$
    }
    
    public static String getExtension(String path)
    {
        File f = new File(path);
        String name = f.getName();
        int period = name.lastIndexOf('.');  //$NON-NLS-1$
        // The dot must be neither first nor last: "a/report.xml" gives "xml", while ".profile" and
        // "report." give an empty string.
        if (period>0 && period < name.length()-1)
        {
            return name.substring(period+1);
        }
        else
        {
            return "";
        }
    }
    
    public static String getPreFileName(String file)
    {
            
        // "." and ".." give an empty string; otherwise the name without directories is cut at its
        // last dot when that dot is not first, so "a/report.v2.xml" gives "report.v2" and
        // ".profile" stays whole.
        if(!file.equals(".") && !file.equals("..")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            File f = new File(file);
            String name = f.getName();
            int period = name.lastIndexOf('.');  //$NON-NLS-1$
            if (period>0)
            {
                return name.substring(0,period);
            }
            else
                return name;
        }
        else
        {
            return "";
        }           
    }
    /**
     *This method creates a new file name with current date and time attached to it.
     *@param file String
     *@return String nwFilename
     */
    public static String createNewFileName(String file)
    {
        dLog.prn(2, "createNewFileName(" + file + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        String newFileName = getPreFileName(file);
        //some thing like yesfiledatetime.xml
        Date todaysDate = new Date();
        // The stamp is the day, the month abbreviation in the default locale, a four-digit year
        // and 24-hour time with no separators. It goes between the base name and the extension,
        // and a name without an extension gets no trailing dot.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyyHHmmss"); //$NON-NLS-1$
    
        String ext = getExtension(file);
        String newExt = ""; //$NON-NLS-1$
        if(ext != null && ext.length() > 0)
              newExt = "." + ext;
        newFileName = newFileName + sdf.format(todaysDate) + newExt;
        dLog.prn(2, "createNewFileName(): Completed"); //$NON-NLS-1$
        return newFileName;
    }
    
    
    public static boolean isOSUnix()
    {
        return File.separator.equals("/");
    }
    
        
    public static int generateFileID()
    {
        // Used for both lock ids and file handler ids; negative draws are negated before
        // returning.
        int i = id.nextInt();
        if(i < 0)
            i *= -1;
        return i;
    }
    
    /**
     * Checks the lock tables of all tenants only, not fileHandlersTable.
     */
    public static synchronized boolean fileIdExists(int fileId)
    {
        // Scans every tenant's table; performInternalLock calls this while already holding the
        // class lock, which Java locks allow to be taken again by the same thread.
        for(Iterator it = lockedFilesTables.values().iterator(); it.hasNext();)
        {
            if(((Hashtable)it.next()).containsKey(new Integer(fileId)))
                return true;
        }
        return false;
    }
    
    public static int getNewFileId()
    {
        // The id is only checked against current handlers, not stored; callers register it with
        // putFileHandler. Uses the table's own lock rather than the class lock.
        synchronized(fileHandlersTable)
        {
            int fileId = generateFileID();
            while(fileHandlersTable.get(new Integer(fileId)) != null)
            {
                fileId = generateFileID();
            }
            return fileId;
        }
    }

    /**
     * Returns the live shared table, not a copy.
     */
    public static Hashtable getFileHandlersList()
    {
        return fileHandlersTable;
    }
    
    /**
     * Clear the cache entries for the given tenant
     * @param tenantId
     */
    public static synchronized void clearCache(long tenantId)
    {
        // Only the path entries go; the tenant's lock table stays in lockedFilesTables and is
        // still scanned by fileIdExists.
        lockFileName.remove(new Long(tenantId));
        dmsTempPath.remove(new Long(tenantId));
        dmsConfigFilePath.remove(new Long(tenantId));
    }
}
