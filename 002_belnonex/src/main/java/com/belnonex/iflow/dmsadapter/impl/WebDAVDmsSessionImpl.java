/*
 * Exposes a document store reached over WebDAV as a DmsSession, using the Apache WebDAV client
 * library. Each operation builds a fresh WebdavResource for an http or https path, signed in with
 * the session's credentials, sends its requests and closes the resource again. File content is
 * staged in numbered temporary files: openForReading or openForWritting registers an
 * RMIFileHandler in DmsSessionHelper under a new id, readFile and writeToFile work through that
 * handler, and closeFile uploads the result if asked and deletes the temporary file. Uploads of
 * existing files respect WebDAV lock owners and, where the server reports versioning properties,
 * wrap the PUT in checkout and checkin. Failures surface as DmsOperationFailed with a numeric code
 * and path parameters.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.dataobjects.EntityTypeEnum;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.webdav.lib.Lock;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.UnlockMethod;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;
import org.w3c.dom.Element;

public class WebDAVDmsSessionImpl implements DmsSession {
    /**
     * One logger shared by every session instance, named after the class.
     */
    private static DebugLog dLog = new DebugLog(WebDAVDmsSessionImpl.class.getSimpleName());

    /**
     * Credentials set once by the constructor and sent as user info on every resource this session
     * opens; userName also serves as the lock owner and is compared with owners found in lock
     * discovery.
     */
    private String userName, password;
    private Boolean initialised = null;
    /**
     * Static, so one monitor is shared by all sessions in the JVM and serializes the unlock,
     * checkout, put and checkin sequence in closeFile.
     */
    private static Boolean synObj = new Boolean(true);
    /**
     * Tenant id taken from the host; it selects the repository account, trust store, temporary
     * directory and root directories.
     */
    private long tenantId;

    public WebDAVDmsSessionImpl(AdapterHost host, long clientId, String userId, String pwd) throws RemoteException, DmsOperationFailed {
        try {
            this.tenantId = host.getTenantId();
            // The server's own sessions come without a user (LocalAuthenticationImpl.getDmsSession):
            // they use the tenant's WebDAV repository account.
            this.userName = userId != null ? userId : TenantEnvironment.getWebDAVRepositoryUserName(tenantId);
            this.password = pwd != null ? pwd : TenantEnvironment.getWebDAVRepositoryPassword(tenantId);
            initDMSSessionObjectEnv();
        } catch (Exception e) {
            // Any failure while reading the host or tenant settings is logged and rethrown as code
            // 10451 with the cause attached.
            DmsOperationFailed sof = new DmsOperationFailed(10451, e);
            dLog.prnEx(sof, "WebDAVDmsSessionImpl: ");
            throw sof;
        }
    }

    public Entity[] getDocuments(String dirPath) throws RemoteException, DmsOperationFailed {
        dLog.prn(2, "getDocuments(" + dirPath + "): Started");
        WebdavResource wRes = null;
        try {
            String searchStr;
            Vector vect = new Vector();
            // Opening the resource for the folder and listing its members are the only server
            // calls; both may throw and end in code 21902.
            wRes = getWebdavResource(dirPath);
            WebdavResource[] list = wRes.listWebdavResources();

            String srcStr = DmsSessionHelper.changeBkSlashToFwd(dirPath);

            if (srcStr.endsWith("/")) {
                srcStr = srcStr.substring(0, srcStr.length() - 1);
            }
            searchStr = srcStr.substring(srcStr.lastIndexOf("/"), srcStr.length());

            for (int i = 0; i < list.length; i++) {
                String name = list[i].getName();

                if (list[i].isCollection()) {
                    // Skip the listed directory itself
                    if (!searchStr.equals("/" + name)) {
                        vect.addElement(new Entity(EntityTypeEnum.eteDIR, name));
                    }
                } else {
                    vect.addElement(new Entity(EntityTypeEnum.eteFILE, name));
                }
            }
            Entity[] entity = new Entity[vect.size()];
            vect.copyInto(entity);
            // The resource is closed before returning so the connection is released on success as
            // well as in the catch block below.
            closeWebdavResource(wRes);
            dLog.prn(2, "getDocuments(): Completed");
            return entity;

        } catch (Exception e) {
            // Errors from closing are swallowed here so the caller sees the listing failure as
            // 21902 with the requested path, not the close failure.
            try { closeWebdavResource(wRes); } catch (Exception ce) { }
            DmsOperationFailed dof = new DmsOperationFailed(21902, e);
            dof.setParam(0, dirPath);
            dLog.prnEx(dof, "getDocuments: ");
            throw dof;
        }
    }

    private void initDMSSessionObjectEnv() throws DmsOperationFailed {
        if (initialised != null) {
            return;
        }
    }

    public void deleteFile(String filePath) throws RemoteException, DmsOperationFailed {
        dLog.prn(2, "deleteFile(" + filePath + "): Started");
        try{
            WebdavResource wRes = getWebdavResource(filePath);
            // The DELETE result is not inspected; only an exception reaches the catch and becomes
            // 21903 with the path in forward-slash form.
            wRes.deleteMethod();
            wRes.close();
        } catch(Exception e){
            DmsOperationFailed dof = new DmsOperationFailed(21903, e);
            dof.setParam(0, DmsSessionHelper.changeBkSlashToFwd(filePath));
            dLog.prnEx(dof, "deleteFile: ");
            throw dof;
        }
        dLog.prn(2, "deleteFile(): Completed");
    }

    public int openForReading(String file, int sizeInK) throws RemoteException, DmsOperationFailed {
        dLog.prn(2, "openForReading(" + file + ", " + sizeInK + "): Started");
        boolean result = false;
        try {
            file = DmsSessionHelper.changeBkSlashToFwd(file);
            // The new id names both the temporary file and the handler entry, so readFile,
            // writeToFile and closeFile must later be given this same id.
            int fileId = DmsSessionHelper.getNewFileId();

            /* Using wrapper into a try catch in order to present a msgDef number to the caller */
            String temFileName = null;
            // Server type "LE" keeps temporary files in the global DMS temp path; any other type
            // uses the tenant's own temp directory. closeFile rebuilds the same name from the id
            // to find and delete the file.
            if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE")) {
                temFileName = SystemEnvironment.vDMSTempPath + fileId;
            } else {
                temFileName = DmsSessionHelper.getDmsTempDirPath(tenantId) + fileId;
            }
            File tmpFile = null;
            WebdavResource wRes;
            try {
                tmpFile = new File(temFileName);
                wRes = getWebdavResource(file);
                // Downloads the whole remote file into the temporary file before any read. A false
                // result is turned into an IOException carrying the server's status message, which
                // becomes 14610 here and is then wrapped again as 21905 by the outer catch.
                result = wRes.getMethod(tmpFile);
                dLog.prn("Result :" + result);
                if (!result) {
                    String msg = wRes.getStatusMessage();
                    closeWebdavResource(wRes);
                    throw new IOException(file + ": " + msg);
                }
            } catch (IOException ioe) {
                throw new DmsOperationFailed(14610, ioe);
            }
            // The handler records the user, temporary path, remote path, id and chunk size; this
            // call passes true and false where openForWritting passes false and the caller's
            // overWrite flag.
            RMIFileHandler fh = new RMIFileHandler(userName, tmpFile.getPath(), file, fileId, sizeInK, true, false);
            DmsSessionHelper.putFileHandler(new Integer(fileId), fh);
            closeWebdavResource(wRes);
            dLog.prn(2, "openForReading(): Completed");
            return fileId;
        } catch (Exception e) {
            DmsOperationFailed dof = new DmsOperationFailed(21905, e);
            dof.setParam(0, DmsSessionHelper.changeBkSlashToFwd(file));
            dLog.prnEx(dof, "openForReading: ");
            throw dof;
        }
    }

    public int openForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, DmsOperationFailed {
        dLog.prn(2, "openForWritting(" + file + ", " + sizeInK + ", " + overWrite + "): Started");
        int fileId = -1;

        // Without overWrite, the target counts as existing when a resource for it can be opened,
        // and any failure to open is taken to mean it is absent. An existing target raises 14611
        // with the path.
        if (!overWrite) {
            WebdavResource wRes = null;
            try{
                wRes = getWebdavResource(file);
            } catch(Exception e){}
            if (wRes != null) {
                try { closeWebdavResource(wRes); } catch (Exception ce) { }
                DmsOperationFailed dmse = new DmsOperationFailed(14611, file);
                dLog.prnEx(dmse, "openForWritting(): ");
                throw dmse;
            }
        }

        try {
            // Nothing is sent to the server here; the temporary file is only named, and the upload
            // happens in closeFile.
            fileId = DmsSessionHelper.getNewFileId();
            File tmpFile = null;
            if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE")) {
                tmpFile = new File(SystemEnvironment.vDMSTempPath + fileId);
            } else {
                tmpFile = new File(DmsSessionHelper.getDmsTempDirPath(tenantId) + fileId);
            }
            RMIFileHandler fh = new RMIFileHandler(userName, tmpFile.getPath(), file, fileId, sizeInK, false, overWrite);
            DmsSessionHelper.putFileHandler(new Integer(fileId), fh);
            dLog.prn(2, "openForWritting(): Completed");
            return fileId;
        } catch (Exception e) {
            DmsOperationFailed dof = new DmsOperationFailed(21906, e);
            dof.setParam(0, DmsSessionHelper.changeBkSlashToFwd(file));
            dLog.prnEx(dof, "openForWritting: ");
            throw dof;
        }
    }

    public byte[] readFile(int fileId) throws RemoteException, DmsOperationFailed {
        try {
            // The id must come from an earlier open call; any failure in the lookup or the read is
            // reported as 21908 with the cause.
            RMIFileHandler fh = DmsSessionHelper.getFileHandler(new Integer(fileId));
            return fh.readFile();
        } catch (Exception e) {
            DmsOperationFailed dof = new DmsOperationFailed(21908, e);
            dLog.prnEx(dof, "readFile: ");
            throw dof;
        }
    }

    public void writeToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, DmsOperationFailed {
        try {
            RMIFileHandler fh = DmsSessionHelper.getFileHandler(new Integer(fileId));
            // Data is passed to the handler for the temporary file; nothing reaches the server
            // until closeFile is called with save set to true.
            fh.writeToFile(data, sizeInk);
        } catch (Exception e) {
            DmsOperationFailed dof = new DmsOperationFailed(21907, e);
            dLog.prnEx(dof, "writeToFile: ");
            throw dof;
        }
    }

    /**
     * With save false only the handler is closed and the temporary file is removed. With save true
     * the content is uploaded either as a new resource or as a new version of an existing one.
     */
    public void closeFile(int fileId, boolean save, boolean overWrite) throws RemoteException, DmsOperationFailed {
        dLog.prn(2, "closeFile(" + fileId + ", " + save + ", " + overWrite + "): Started");
        boolean result = false;
        File srcFile = null;
        String destFile = null;
        WebdavResource wRes = null;

        try {
            RMIFileHandler fh = DmsSessionHelper.getFileHandler(new Integer(fileId));
            // The handler is closed first, and its destination name gives the remote path used
            // below.
            fh.closeFile(save, overWrite);
            destFile = DmsSessionHelper.changeBkSlashToFwd(fh.getDestFileName());
            boolean brandNew = false;

            String srcFilepath = null;
            if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE")) {
                srcFilepath = SystemEnvironment.vDMSTempPath + fileId;
            } else {
                srcFilepath = DmsSessionHelper.getDmsTempDirPath(tenantId) + fileId;
            }

            // Rebuilds the temporary path exactly as the open methods named it, so the finally
            // block can delete it even if the upload fails.
            srcFile = new File(srcFilepath);

            if (save) {
                /** call will fail if destfile does not exist or file does not exist in dms yet **/
                try {
                    wRes = getWebdavResource(destFile);
                }
                catch (Exception e1) {
                    // A destination that cannot be opened is treated as new: missing folders are
                    // created and the upload goes through the parent folder's resource.
                    brandNew = true;
                    /*
                     * create the missing subfolders and get the resource of
                     * the parent folder
                     */
                    String remoteFileName = destFile;

                    String parentDir = remoteFileName;
                    if (remoteFileName.endsWith("/")) {
                        /* remove the trailing slash */
                        parentDir = remoteFileName.substring(0, remoteFileName.lastIndexOf("/"));
                    }
                    parentDir = parentDir.substring(0, parentDir.lastIndexOf("/") + 1);
                    /* create the missing sub folders if any */
                    createMissingSubFolders(parentDir);
                    wRes = getWebdavResource(parentDir);
                }

                if (brandNew) {
                    // A new file is sent with PUT to the full destination path; a failed PUT
                    // aborts with the status message, after which the file is put under version
                    // control, whose result is only logged.
                    result = wRes.putMethod(destFile, srcFile);
                    if (!result) {
                        throw new IOException(destFile + ": " + wRes.getStatusMessage());
                    }
                    result = wRes.versionControlMethod(destFile);
                    dLog.prn("result" + result);
                }
                else {
                    String lockedBy = getLockOwner(wRes);
                    // The upload happens only when the lock owner is this user, is blank, or is
                    // null (a lockdiscovery with no activelock owner). Another user's name
                    // raises 14602.
                    if (lockedBy == null || lockedBy.equals(userName) || lockedBy.equals("")) {
                        // Inside the shared monitor the order is fixed: this user's lock is
                        // released first so the PUT is accepted, then the resource is checked out
                        // if versioned, written, and checked in.
                        synchronized (synObj) {
                            performWebdavUnLocking(wRes);
                            if (isVersioningSupported(wRes)) {
                                result = wRes.checkoutMethod();
                            }
                            result = wRes.putMethod(destFile, srcFile);
                            dLog.prn("result" + result);
                            if (!result) {
                                throw new IOException(destFile + ": " + wRes.getStatusMessage());
                            }
                            if (isVersioningSupported(wRes)) {
                                result = wRes.checkinMethod();
                            }
                        }
                    } else {
                        // Another user's lock makes the upload fail with 14602, carrying the path
                        // and the owner's name; the catch below wraps it as 21904.
                        DmsOperationFailed sof = new DmsOperationFailed(14602);
                        sof.setParam(0, destFile);
                        sof.setParam(1, lockedBy);
                        throw sof;
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in the block, including the lock conflict, reaches the caller as 21904
            // with the destination path.
            DmsOperationFailed dof = new DmsOperationFailed(21904, e);
            dof.setParam(0, destFile);
            dLog.prnEx(dof, "closeFile: ");
            throw dof;
        } finally {
            /* The session closed */
            closeWebdavResource(wRes);

            boolean deleteOnVmexit = false;
            if (srcFile != null) {
                // Up to 25 attempts 100 ms apart, about 2.5 seconds, because the file may still be
                // held open for a moment. If any attempt leaves the file in place, it is also
                // registered for deletion when the JVM exits.
                for (int i = 0; i < 25; i++) { // 25 * 100 = 2.5s try a
                    // little to delete
                    srcFile.delete();
                    if (!srcFile.exists()) {
                        break;
                    } else {
                        deleteOnVmexit = true;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                }
                if (deleteOnVmexit) {
                    srcFile.deleteOnExit();
                }
            }
        }
        dLog.prn(2, "closeFile(): Completed");
    }

    public void lock(String filePath) throws RemoteException, DmsOperationFailed {
        dLog.prn(2, "lock(" + filePath + "): Started");
        try {
            boolean lockResult = true;
            filePath = DmsSessionHelper.changeBkSlashToFwd(filePath);
            WebdavResource wRes = getWebdavResource(filePath);

            // An empty owner means no lock was found, so a new lock is requested; an owner equal
            // to this user leaves the existing lock as it is and succeeds.
            String lockedBy = getLockOwner(wRes);
            if (lockedBy != null && lockedBy.length() > 0) {
                /*
                 * already some body locked it,check the owner
                 */
                if (!lockedBy.equals(userName)) {
                    // This 14602 is thrown inside the try, so the catch below reports it as 14608
                    // with the lock conflict as the cause.
                    DmsOperationFailed sof = new DmsOperationFailed(14602);
                    sof.setParam(0, filePath);
                    sof.setParam(1, lockedBy);
                    dLog.prnEx(sof, "lock: ");
                    lockResult = false;
                    closeWebdavResource(wRes);
                    throw sof;
                } else {
                    /* do nothing, already we have locked it*/
                }
            }
            else {
                // Requests a lock owned by this user with the largest possible timeout; a false
                // result becomes 14608 with the path.
                lockResult = wRes.lockMethod(filePath, userName, Integer.MAX_VALUE, (short) 0);

                if (!lockResult) {
                    DmsOperationFailed sof = new DmsOperationFailed(14608);
                    sof.setParam(0, filePath);
                    dLog.prnEx(sof, "lock: ");
                    throw sof;
                }
            }
            closeWebdavResource(wRes);
        } catch (Exception e) {
            // Every failure of lock, whatever its source, reaches the caller as 14608 with the
            // path.
            DmsOperationFailed sof = new DmsOperationFailed(14608, e);
            sof.setParam(0, filePath);
            dLog.prnEx(sof, "lock: ");
            throw sof;
        }
        dLog.prn(2, "lock(): Completed");
    }

    public void unLock(String filePath) throws RemoteException, DmsOperationFailed {
        dLog.prn(2, "unLock(" + filePath + "): Started");
        WebdavResource wRes = null;
        try {
            filePath = DmsSessionHelper.changeBkSlashToFwd(filePath);
            wRes = getWebdavResource(filePath);

            // Releases the lock only when this user owns it; another owner raises 14602, which the
            // catch wraps as 14609, and an unlocked file needs no request.
            performWebdavUnLocking(wRes);
            closeWebdavResource(wRes);
        } catch (Exception e) {
            try { closeWebdavResource(wRes); } catch (Exception ce) { }
            DmsOperationFailed sof = new DmsOperationFailed(14609, e);
            sof.setParam(0, filePath);
            dLog.prnEx(sof, "unLock: ");
            throw sof;
        }
        dLog.prn(2, "unLock(): Completed");
    }

    /**
     * A null resource is ignored. Otherwise the HTTP session is closed before the resource, and a
     * failure becomes 21904 with the resource path.
     */
    private void closeWebdavResource(WebdavResource wRes) throws DmsOperationFailed {
        try {
            if (wRes != null) {
                wRes.closeSession();
                wRes.close();
            }
        } catch (Exception e) {
            DmsOperationFailed dof = new DmsOperationFailed(21904, e);
            dof.setParam(0, DmsSessionHelper.changeBkSlashToFwd(wRes.getPath()));
            dLog.prnEx(dof, "closeWebdavResource: ");
            throw dof;
        }
    }

    private WebdavResource getWebdavResource(String path) throws DmsOperationFailed {
        WebdavResource res = null;
        path = DmsSessionHelper.changeBkSlashToFwd(path);

        try {
            HttpURL o = null;
            if (path.toUpperCase().startsWith("HTTP://")) {
                o = new HttpURL(path);
            }
            else if (path.toUpperCase().startsWith("HTTPS://")) {
                o = new HttpsURL(path);
                // Sets the JVM-wide trust store property to the tenant's key store before the
                // HTTPS resource is built, so it affects every TLS connection in the process from
                // then on.
                System.setProperty("javax.net.ssl.trustStore", TenantEnvironment.getWebDAVKeyStore(tenantId));
            }
            o.setUserinfo(userName, password);
            // Building the resource contacts the server, so a missing path or rejected credentials
            // fail here, and callers use that failure to decide whether a target exists.
            res = new WebdavResource(o);
        } catch (Exception e) {
            DmsOperationFailed dof = new DmsOperationFailed(21901, e);
            dof.setParam(0, path);
            dof.setParam(1, userName);
            throw dof;
        }
        return res;
    }

    /**
     * Returns "" when no lockdiscovery property comes back, null when the property has no
     * activelock owner, and the owner text otherwise. Callers therefore treat null and "" alike as
     * not locked.
     */
    private String getLockOwner(WebdavResource wRes) throws Exception {
        String lockOwner = "";
        LockDiscoveryProperty lclDis = wRes.lockDiscoveryPropertyFindMethod();
        if (lclDis != null) {
            String lockDisCoveryXml = lclDis.toString();
            lockOwner = getLockOwnerFromXml(lockDisCoveryXml);
        }

        return lockOwner;
    }

    private void performWebdavUnLocking(WebdavResource wRes) throws Exception {
        if (DebugLog.TRACE_INF) {
            dLog.prn("performWebdavUnLocking() " + wRes.getPath());
        }
        String lockedBy = getLockOwner(wRes);

        // Does nothing when no owner is found, and refuses with 14602 when the owner is another
        // user, so only this user's locks are released.
        if (lockedBy != null && lockedBy.length() > 0) {
            if (!lockedBy.equals(userName)) {
                DmsOperationFailed sof = new DmsOperationFailed(14602);
                sof.setParam(0, wRes.getPath());
                sof.setParam(1, lockedBy);
                dLog.prnEx(sof, "performWebdavUnLocking: ");
                throw sof;
            }

            HttpURL httpURL = wRes.getHttpURL();
            HttpClient client = wRes.getSessionInstance(httpURL);

            // Lock discovery is read a second time to get the active locks; only the first lock's
            // token is sent in the UNLOCK.
            LockDiscoveryProperty ld = wRes.lockDiscoveryPropertyFindMethod();
            Lock[] locks = ld.getActiveLocks();
            if (locks != null && locks.length > 0) {
                String lockToken = locks[0].getLockToken();
                String myTmpPath = wRes.getPath();
                // Only spaces in the last path segment are encoded. Example: "/dms/a/my doc.txt"
                // becomes "/dms/a/my%20doc.txt", while spaces in folder names are left as they
                // are.
                if (myTmpPath.indexOf("/") >= 0) {
                    myTmpPath = myTmpPath.substring(0, myTmpPath.lastIndexOf("/"))
                            + "/"
                            + myTmpPath.substring(myTmpPath.lastIndexOf("/") + 1).replaceAll(" ", "%20");
                }

                UnlockMethod method = new UnlockMethod(myTmpPath);
                method.setLockToken(lockToken);
                // The UNLOCK goes through the resource's own HttpClient session, so it carries the
                // same credentials and connection; its response status is not checked here.
                client.executeMethod(method);
            }
        }
    }

    /**
     * Scans each activelock child of the root and, inside it, each owner child; a later owner
     * overwrites an earlier one, so the last owner found is returned, or null if there is none.
     */
    private String getLockOwnerFromXml(String xmlLockDiscovery) throws Exception {
        String lckOwner = null;
        Element root = DOMUtils.convertStringToDom(xmlLockDiscovery);
        Enumeration sElements = DOMUtils.getChildElements(root);

        while (sElements.hasMoreElements()) {
            Element e = (Element) sElements.nextElement();
            if (e.getTagName() == null || !(e.getTagName().equals("activelock"))) continue;

            Enumeration ownerElements = DOMUtils.getChildElements(e);
            while (ownerElements.hasMoreElements()) {
                Element e1 = (Element) ownerElements.nextElement();
                if (e1.getTagName() == null || !(e1.getTagName().equals("owner"))) continue;
                lckOwner = DOMUtils.textValueOf(e1, true);
            }

        }
        return lckOwner;
    }

    /**
     * Sends a depth-0 PROPFIND for four versioning properties and looks only at the first
     * response.
     */
    private boolean isVersioningSupported(WebdavResource wRes) throws Exception {
        String propValueXml = null;
        Vector propVec = new Vector();
        propVec.addElement("checked-in");
        propVec.addElement("checked-out");
        propVec.addElement("auto-version");
        propVec.addElement("version-control");

        Enumeration e = wRes.propfindMethod(0, propVec);

        if (e.hasMoreElements()) {
            Enumeration props = ((ResponseEntity) e.nextElement()).getProperties();
            // Only properties returned with status 200 are kept, and each one replaces the
            // previous value. The loop stops at the first empty value. The result is true only if
            // the last value kept is non-empty; for example, all four answering 404 leaves null
            // and gives false.
            while (props.hasMoreElements()) {
                Property prop = (Property) props.nextElement();
                if (prop.getStatusCode() != 200) continue;
                propValueXml = prop.getPropertyAsString();
                if (propValueXml != null && propValueXml.length() == 0) {
                    break;
                }
            }
        }
        if (propValueXml == null || propValueXml.length() == 0) return false;
        return true;
    }

    /**
     * Create the missing sub folders under the root
     */
    private void createMissingSubFolders(String destFldr) throws Exception {
        if (DebugLog.TRACE_INF) {
            dLog.prn("createMissingSubFolders() " + destFldr);
        }
        WebdavResource wres = null;
        try {
            try {
                wres = getWebdavResource(destFldr);
            } catch (Exception e) {
                /*
                 * do nothing
                 */
            }
            /* get the root folder from the destination path */
            String rootFldr = null;
            // The root array has backslashes changed to forward slashes in place, and the first
            // root that occurs anywhere in destFldr is used.
            String[] dmsRootDirs = getRootDirectories();
            int i = 0;

            while (i < dmsRootDirs.length) {
                dmsRootDirs[i] = dmsRootDirs[i].replace('\\', '/');
                if (destFldr.indexOf(dmsRootDirs[i]) == -1) {
                    i++;
                    continue;
                }
                rootFldr = dmsRootDirs[i];
                if (!rootFldr.endsWith("/")) {
                    rootFldr = rootFldr.concat("/");
                }
                closeWebdavResource(wres);
                wres = getWebdavResource(rootFldr);
                break;
            }

            // When no configured root occurs in the path, no folders are created and the later
            // upload relies on the parent folder already existing.
            if (rootFldr == null) {
                /* no matching dms root folder, assume the folder is already available */
                return;
            }

            String subStr = destFldr.substring(rootFldr.length());
            StringTokenizer st = new StringTokenizer(subStr, "/");
            while (st.hasMoreTokens()) {
                String subDir = st.nextToken();
                subDir = subDir.concat("/");
                if (DebugLog.TRACE_INF) {
                    dLog.prn("creating the missing subfolder'" + subDir + "'" + "under '"
                            + rootFldr + "'");
                }

                // The MKCOL result is not checked, so levels that already exist do not stop the
                // loop; the resource path is then moved down one level for the next segment.
                wres.mkcolMethod(wres.getPath().concat(subDir));
                wres.setPath(wres.getPath().concat(subDir));
                /* need to append the path with the last created subDir */
                rootFldr = rootFldr.concat(subDir);
            }
        } finally {
            if (wres != null) {
                closeWebdavResource(wres);
            }
        }
    }


    /**
     * Roots come from the tenant-aware SystemEnvironment in the commonee package, not from the
     * common SystemEnvironment imported above.
     */
    public String[] getRootDirectories() throws RemoteException, DmsOperationFailed {
        if (DebugLog.TRACE_INF) {
            dLog.prn("getRootDirectories()");
        }
        return com.belnonex.iflow.commonee.SystemEnvironment.getDmsRootDirectories(tenantId);
    }

    public String getReadDirectory() throws RemoteException, DmsOperationFailed {
        throw new DmsOperationFailed(0, "Method not Implemented");
    }

    public String getWriteDirectory() throws RemoteException, DmsOperationFailed {
        throw new DmsOperationFailed(0, "Method not Implemented");
    }

    public void checkInNew(String fileName, String destPath, boolean overwrite)
            throws RemoteException, DmsOperationFailed {
        throw new DmsOperationFailed(0, "Method not Implemented");

    }

    public String checkOut(String file, String mode) throws RemoteException, DmsOperationFailed {
        throw new DmsOperationFailed(0, "Method not Implemented");
    }

    public void checkIn(String path, int fileId) throws RemoteException, DmsOperationFailed {
        throw new DmsOperationFailed(0, "Method not Implemented");

    }

    public void destroyUserDirectory(String userid) throws RemoteException, DmsOperationFailed {
        throw new DmsOperationFailed(0, "Method not Implemented");
    }

	@Override
	public String[] getUniversalRootDirectories() throws RemoteException, DmsOperationFailed {
		return null;
	}
}
