/*
 * Serves DmsSession calls from the local file system: directory listings, file deletion, chunked
 * reads and writes, and per-path locks. Reads and writes go through RMIFileHandler objects that
 * DmsSessionHelper registers under integer ids. Listing, deletion and opening for read or write
 * first check that the path's parent directory lies under a DMS root; server type LE takes the
 * roots from one global list, and other types from a list for the tenant. Locks are FileRecord
 * entries in a Hashtable that all sessions of one tenant share. The constructor loads or creates
 * that table through initDMSSessionObjectEnv, and createRecord writes the whole table back as a
 * serialized object after each change.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.dataobjects.EntityTypeEnum;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DmsSession implementation on top of the local file system. File locks are
 * kept in a table for each tenant that is persisted to the tenant's lock record file.
 */
public class FileSystemDmsSessionImpl implements DmsSession {
	private static DebugLog dLog = new DebugLog("FileSystemDmsSessionImpl");
	// The lock table of each tenant, by tenant id, and the one of this session's tenant.
	private static Hashtable lockedFilesTables = new Hashtable();
	/**
	 * This session's tenant table, taken from lockedFilesTables in initDMSSessionObjectEnv. lock,
	 * unLock and checkIn synchronize on it, so it must be set before any of them runs.
	 */
	private Hashtable lockedFilesTable;

	// User and tenant this session belongs to.
	private String userName;
	/**
	 * Key into lockedFilesTables; outside LE mode it also selects the root directories and the
	 * lock record file.
	 */
	private long tenantId;

	/**
	 * Constructor.
	 * 
	 * @param host
	 *            AdapterHost object implementation specific to the platform.
	 * @param clientId
	 *            Client ID.
	 * @param userId
	 *            The user ID to be associated with this object.
	 * @param pwd
	 *            Password of the user.
	 * @exception RemoteException, DmsOperationFailed.
	 **/
	public FileSystemDmsSessionImpl(AdapterHost host, long clientId, String userId, String pwd) throws RemoteException, 
	DmsOperationFailed {
		// Any failure here, including a DmsOperationFailed from loading the lock table, is
		// reported as 10451 with the cause attached.
		try {
			this.userName = userId;
			this.tenantId = host.getTenantId();
			createUserDirectory(userId);
			initDMSSessionObjectEnv();
		} catch (Exception ex) {
			DmsOperationFailed sof = new DmsOperationFailed(10451, ex);
			dLog.prnEx(sof, "FileSystemDmsSessionImpl: ");
			throw sof;
		}
	}

	public Entity[] getDocuments(String dirPath) throws RemoteException, DmsOperationFailed {
		String eventId = "getDocuments";
		dLog.prn(2, eventId + "(" + dirPath + "): Started");
		// Appending "." makes the directory itself the parent that checkPathInDms tests. For
		// /dms/docs the checked path is /dms/docs/., whose parent is /dms/docs rather than /dms.
		checkPathInDms(new File(DmsSessionHelper.changeBkSlashToFwd(dirPath), ".").getPath(), eventId);

		try {
			char fileSeparator = File.separatorChar;
			if (fileSeparator == '\\') {
				dirPath = DmsSessionHelper.changeFwdSlashToBk(dirPath);
			} else {
				dirPath = DmsSessionHelper.changeBkSlashToFwd(dirPath);
			}
			File file = new File(dirPath);
			String[] list = file.list();
			// File.list returns null when the path is not a listable directory. The catch below
			// wraps the resulting 14610, like any other failure here, as 21902.
			if (list == null) {
				DmsOperationFailed dmsOp = new DmsOperationFailed(14610);
				dmsOp.setParam(0, dirPath);
				throw dmsOp;
			}
			Vector entityList = new Vector();
			for (int i = 0; i < list.length; i++) {
				File listFile = new File(dirPath + File.separator + list[i]);
				if (listFile.isFile()) {
					entityList.add(new Entity(EntityTypeEnum.eteFILE, list[i]));
				} else if (listFile.isDirectory()) {
					entityList.add(new Entity(EntityTypeEnum.eteDIR, list[i]));
				} else {
					if (DebugLog.TRACE_INF) {
						dLog.prn(eventId + "() Failed to recognize type file/directory  " + dirPath + File.separator + list[i]);
					}
				}
			}

			Entity[] entity = new Entity[entityList.size()];
			entityList.copyInto(entity);
			dLog.prn(2, eventId + "(): Completed");
			return entity;
		} catch (Exception ex) {
			DmsOperationFailed dof = new DmsOperationFailed(21902, ex);
			dof.setParam(0, dirPath);
			dLog.prnEx(dof, eventId + ": ");
			dLog.prn(2, eventId + "(): Completed");
			throw dof;
		}
	}

	@Override
	public String getReadDirectory() throws RemoteException, DmsOperationFailed {
		return null;
	}

	@Override
	public String[] getRootDirectories() throws RemoteException, DmsOperationFailed {
		String eventId = "getRootDirectories()";
		if (DebugLog.TRACE_INF) {
			dLog.prn(eventId);
		}
		// Server type LE reads one global root list; any other type reads the roots configured for
		// this session's tenant.
		if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
			return SystemEnvironment.getDmsRootDirectories();
		else
			return com.belnonex.iflow.commonee.SystemEnvironment.getDmsRootDirectories(tenantId);
	}

	public String[] getUniversalRootDirectories() throws RemoteException, DmsOperationFailed {
		return null;
	}

	@Override
	public String getWriteDirectory() throws RemoteException, DmsOperationFailed {
		return null;
	}

	public synchronized void initDMSSessionObjectEnv() throws DmsOperationFailed {
		// Sessions of the same tenant share one table, so only the first session for a tenant
		// reads the record file.
		lockedFilesTable = (Hashtable) lockedFilesTables.get(new Long(tenantId));
		if (lockedFilesTable != null)
			return;
		lockedFilesTable = new Hashtable();

		try {
			String recfile = null;

			// A missing, unreadable or incompatible record file is not fatal. The failure is
			// logged, and the table is written back to recfile below so the file matches memory.
			// The table is empty if the read itself failed.
			try {
				if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
					recfile = BaseSystemEnvironment.vLockFileRecord;
				else
					recfile = DmsSessionHelper.getLockFilePath(tenantId);

				File f = new File(recfile);
				if (f.exists()) {
					FileInputStream fis = new FileInputStream(recfile);
					try {
						ObjectInputStream ois = new ObjectInputStream(fis);
						lockedFilesTable = (Hashtable) ois.readObject();
						ois.close();
					} finally {
						fis.close();
					}
					// This loop only logs each record's path. A key or value that is not an
					// Integer or a FileRecord ends it with a cast exception, which the catch below
					// logs.
					Enumeration e = lockedFilesTable.keys();
					while (e.hasMoreElements()) {
						Integer fileId = (Integer) e.nextElement();
						FileRecord record = (FileRecord) lockedFilesTable.get(fileId);
						String destPath = record.checkOutOldFileName;
						dLog.prn("initDMSSessionObjectEnv(): destPath" + destPath);
					}
				}
			} catch (Exception ex) {
				dLog.prn(1, recfile + " obsolete version ignored, new version will be created. " + ex);
			}

			try {
				FileOutputStream fos = new FileOutputStream(recfile);
				try {
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(lockedFilesTable);
					oos.flush();
					oos.close();
				} finally {
					fos.close();
				}
			} catch (Exception ex) {
				DmsOperationFailed sof = new DmsOperationFailed(14612, ex);
				dLog.prnEx(sof, "initDMSSessionObjectEnv: ");
				throw sof;
			}

			// This method locks only this instance, so another session of the same tenant may have
			// registered a table after the lookup above. putIfAbsent keeps the first table
			// registered, and this session switches to it.
			Hashtable known = (Hashtable) lockedFilesTables.putIfAbsent(new Long(tenantId), lockedFilesTable);
			if (known != null)
				lockedFilesTable = known;
		} catch (Exception ex) {
			// The 14612 write failure and any other failure are both rewrapped here as 10124.
			DmsOperationFailed dof = new DmsOperationFailed(10124, ex);
			dLog.prn(dof);
			dLog.prn("initDMSSessionObjectEnv :" + dof);
			throw dof;
		}
	}

	public void deleteFile(String filePath) throws RemoteException, DmsOperationFailed {
		String eventId = "deleteFile";
		dLog.prn(2, eventId + "(" + filePath + "): Started");
		boolean pathInDms = false;
		File workingFile = new File(filePath);
		// Only existing regular files can be deleted; directories and missing paths give 14604.
		if (workingFile.exists() == false || workingFile.isFile() == false) {
			DmsOperationFailed sof = new DmsOperationFailed(14604);
			sof.setParam(0, filePath);
			dLog.prnEx(sof, eventId + ": ");
			throw sof;
		}

		// Check whether the file's parent directory is inside a DMS root path.
		File parentDir = workingFile.getParentFile();
		String parentPath = workingFile.getParent();
		try {
			if (parentDir != null)
				parentPath = parentDir.getCanonicalPath();
			// The trailing separator limits prefix tests to whole directory names. The parent
			// /data/dms2/ does not start with root /data/dms/, although /data/dms2 does start with
			// /data/dms.
			parentPath += File.separator;
			parentPath = DmsSessionHelper.changeBkSlashToFwd(parentPath);

			// The first pass compares the canonical parent with each root as configured. For
			// example, /data/dms/a/x.txt gives /data/dms/a/, which starts with root /data/dms once
			// the slash is added.
			String[] dmsRoots = getRootDirectories();
			for (int i = 0; i < dmsRoots.length; i++) {
				// Make sure root path ends in '/'.
				if (dmsRoots[i].charAt(dmsRoots[i].length() - 1) != '/')
					dmsRoots[i] += "/";

				if (parentPath.startsWith(dmsRoots[i])) {
					pathInDms = true;
					break;
				}
			}
		} catch (IOException ioex) {
			DmsOperationFailed sof = new DmsOperationFailed(10024, ioex);
			sof.setParam(0, filePath);
			dLog.prnEx(sof, "deleteFile: ");
			throw sof;
		}

		// Otherwise check against the canonical form of the DMS root
		// directories.
		try {
			// The second pass runs only when no configured root matched. It canonicalizes each
			// root, so roots given with relative segments or links still match the canonical
			// parent.
			if (pathInDms == false) {
				String[] realDmsRoots = getRootDirectories();
				for (int i = 0; i < realDmsRoots.length; i++) {
					realDmsRoots[i] = realDmsRoots[i].replace('/', File.separatorChar);

					File realDmsRootFile = new File(realDmsRoots[i]);
					realDmsRoots[i] = DmsSessionHelper.changeBkSlashToFwd(realDmsRootFile.getCanonicalPath());
					// Make sure root path ends in '/'.
					if (realDmsRoots[i].charAt(realDmsRoots[i].length() - 1) != '/')
						realDmsRoots[i] += "/";

					if (parentPath.startsWith(realDmsRoots[i])) {
						pathInDms = true;
						break;
					}
				}
			}
		} catch (IOException ioex) {
			DmsOperationFailed sof = new DmsOperationFailed(10024, ioex);
			sof.setParam(0, filePath);
			dLog.prnEx(sof, "deleteFile: ");
			throw sof;
		}

		if (pathInDms) { // Under DMS location
			try {
				// A false return from delete is raised as 14615 and then rewrapped by the catch
				// below as 10024.
				if (!workingFile.delete()) {
					DmsOperationFailed sof = new DmsOperationFailed(14615);
					sof.setParam(0, filePath);
					throw sof;
				}
			} catch (Exception ex) {
				DmsOperationFailed sof = new DmsOperationFailed(10024, ex);
				sof.setParam(0, filePath);
				dLog.prnEx(sof, "deleteFile: ");
				throw sof;
			}
		} else {
			// Files outside every DMS root are refused with 18440, the same code checkPathInDms
			// uses.
			DmsOperationFailed sof = new DmsOperationFailed(18440);
			sof.setParam(0, filePath);
			dLog.prnEx(sof, "deleteFile: ");
			throw sof;
		}

		dLog.prn(2, eventId + "(): Completed");
	}

	public int openForReading(String file, int sizeInK) throws RemoteException, DmsOperationFailed {
		String eventId = "openForReading";
		dLog.prn(2, eventId + "(" + file + ", " + sizeInK + "): Started");
		checkPathInDms(DmsSessionHelper.changeBkSlashToFwd(file), eventId);

		try {
			file = DmsSessionHelper.changeBkSlashToFwd(file);
			// The returned id is the only handle to the new RMIFileHandler; readFile and closeFile
			// look the handler up in DmsSessionHelper by this id.
			int fileId = DmsSessionHelper.getNewFileId();
			RMIFileHandler fh = new RMIFileHandler(userName, file, file, fileId, sizeInK, true, false);

			DmsSessionHelper.putFileHandler(new Integer(fileId), fh);

			dLog.prn(2, eventId + "(): Completed");
			return fileId;
		} catch (Exception ex) {
			DmsOperationFailed dof = new DmsOperationFailed(21905, ex);
			dof.setParam(0, DmsSessionHelper.changeBkSlashToFwd(file));
			dLog.prnEx(dof, eventId + ": ");
			throw dof;
		}
	}

	public int openForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, DmsOperationFailed {
		String eventId = "openForWritting";
		dLog.prn(2, eventId + "(" + file + ", " + sizeInK + ", " + overWrite + "): Started");
		int fileId = -1;
		// The path is normalized once here, so the root check, the existence test, the handler and
		// the error parameter all see the same path.
		file = DmsSessionHelper.changeBkSlashToFwd(file);
		checkPathInDms(file, eventId);
		// Without overWrite, an existing target is refused with 14611 before any id or handler is
		// created.
		if (!overWrite) {
			File tmpFile = new File(file);
			if (tmpFile.exists() == true) {
				DmsOperationFailed dmse = new DmsOperationFailed(14611, file);
				dLog.prnEx(dmse, "openForWritting(): ");
				throw dmse;
			}
		}
		try {
			fileId = DmsSessionHelper.getNewFileId();
			RMIFileHandler fh = new RMIFileHandler(userName, file, file, fileId, sizeInK, false, overWrite);

			DmsSessionHelper.putFileHandler(new Integer(fileId), fh);

			dLog.prn(2, eventId + "(): Completed");
			return fileId;
		} catch (Exception ex) {
			DmsOperationFailed dof = new DmsOperationFailed(21906, ex);
			dof.setParam(0, DmsSessionHelper.changeBkSlashToFwd(file));
			dLog.prnEx(dof, eventId + ": ");
			throw dof;
		}
	}

	public byte[] readFile(int fileId) throws RemoteException, DmsOperationFailed {
		try {
			RMIFileHandler fh = DmsSessionHelper.getFileHandler(new Integer(fileId));
			// If the lookup yields null, the call below throws NullPointerException, which is
			// reported as 21908.
			return fh.readFile();
		} catch (Exception ex) {
			DmsOperationFailed dof = new DmsOperationFailed(21908, ex);
			dLog.prnEx(dof, "readFile: ");
			throw dof;
		}
	}

	public void writeToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, DmsOperationFailed {
		try {
			RMIFileHandler fh = DmsSessionHelper.getFileHandler(new Integer(fileId));
			// If the lookup yields null, nothing is written and no error is raised.
			if (fh != null) {
				fh.writeToFile(data, sizeInk);
			}
		} catch (Exception ex) {
			DmsOperationFailed dof = new DmsOperationFailed(21907, ex);
			dLog.prnEx(dof, "writeToFile: ");
			throw dof;
		}
	}

	public void closeFile(int fileId, boolean save, boolean overWrite) throws RemoteException,
	DmsOperationFailed {
		String eventId = "closeFile";
		dLog.prn(2, eventId + "(" + fileId + ", " + save + ", " + overWrite + "): Started");
		String fileName = "";
		try {
			RMIFileHandler fh = DmsSessionHelper.getFileHandler(new Integer(fileId));
			if (fh != null) {
				fh.closeFile(save, overWrite);
				// The name is read only after a successful close, so a failure inside closeFile is
				// reported with an empty file name.
				fileName = fh.getDestFileName();
			}
		} catch (Exception ex) {
			DmsOperationFailed dof = new DmsOperationFailed(21904, ex);
			dof.setParam(0, fileName);
			dLog.prnEx(dof, "closeFile: ");
			throw dof;
		}
		dLog.prn(2, eventId + "(): Completed");
	}

	public void lock(String filePath) throws RemoteException, DmsOperationFailed {
		String eventId = "lock";
		dLog.prn(2, eventId + "(" + filePath + "): Started");
		int fileId;

		try {
			String lockedBy = "";
			// The table is shared by all sessions of the tenant, so the search and the update
			// happen as one step under its monitor.
			synchronized (lockedFilesTable) {
				Enumeration rec = lockedFilesTable.keys();
				Integer prevId = new Integer(-1);
				// Key of the record for filePath, if there is one.
				Integer foundId = null;
				while (rec.hasMoreElements()) {
					prevId = (Integer) rec.nextElement();
					FileRecord record = (FileRecord) lockedFilesTable.get(prevId);
					// Paths are matched exactly here, while unLock matches them ignoring case;
					// user names are compared ignoring case in both methods.
					if (filePath.equals(record.checkOutOldFileName)) {
						lockedBy = record.lockBy;
						foundId = prevId;
						break;
					}
				}
				// A lock held by another user fails with 14602, which the catch below rewraps as
				// 14608. A lock already held by this user leaves the table unchanged.
				if (lockedBy != null && lockedBy.length() > 0) {
					if (!lockedBy.equalsIgnoreCase(userName)) {
						DmsOperationFailed sof = new DmsOperationFailed(14602);
						sof.setParam(0, filePath);
						sof.setParam(1, lockedBy);
						dLog.prnEx(sof, "lock : ");
						throw sof;
					}
				} else {
					// New keys are drawn until one not yet in the table turns up. A matched record
					// with an empty owner is replaced rather than kept next to the new one.
					fileId = DmsSessionHelper.generateFileID();
					while (lockedFilesTable.containsKey(new Integer(fileId)))
						fileId = DmsSessionHelper.generateFileID();
					if (foundId != null)
						lockedFilesTable.remove(foundId);
					FileRecord record = new FileRecord(filePath, filePath, userName);
					lockedFilesTable.put(new Integer(fileId), record);
					// The table is persisted while its monitor is still held, so the file reflects
					// this change before another session can alter the table.
					createRecord();
				}
			}
		} catch (Exception ex) {
			DmsOperationFailed sof = new DmsOperationFailed(14608, ex);
			sof.setParam(0, filePath);
			dLog.prnEx(sof, "lock: ");
			throw sof;
		}
		dLog.prn(2, eventId + "(): Completed");
	}

	public void unLock(String filePath) throws RemoteException, DmsOperationFailed {
		String eventId = "unLock";
		dLog.prn(2, eventId + "(" + filePath + "): Started");
		try {
			String lockedBy = "";
			synchronized (lockedFilesTable) {
				Enumeration rec = lockedFilesTable.keys();
				Integer prevId = new Integer(-1);
				while (rec.hasMoreElements()) {
					prevId = (Integer) rec.nextElement();
					FileRecord record = (FileRecord) lockedFilesTable.get(prevId);
					// If no record matches, lockedBy stays empty and the call returns with no
					// change and no error. In that case prevId holds the last key seen, which is
					// why removal happens only inside the owner check.
					if (filePath.equalsIgnoreCase(record.checkOutOldFileName)) {
						lockedBy = record.lockBy;
						break;
					}
				}
				if (lockedBy != null && lockedBy.length() > 0) {
					// Only the owner, compared ignoring case, may release the lock; anyone else
					// gets 14614, which is rewrapped as 14609.
					if (!lockedBy.equalsIgnoreCase(userName)) {
						DmsOperationFailed sof = new DmsOperationFailed(14614);
						sof.setParam(0, filePath);
						sof.setParam(1, lockedBy);
						dLog.prnEx(sof, " unLock: ");
						throw sof;
					} else {
						lockedFilesTable.remove(prevId);
						createRecord();
					}
				}
			}
		} catch (Exception ex) {
			DmsOperationFailed sof = new DmsOperationFailed(14609, ex);
			sof.setParam(0, filePath);
			dLog.prnEx(sof, "unLock: ");
			throw sof;
		}
		dLog.prn(2, eventId + "(): Completed");
	}

	public String checkOut(String file, String mode) throws RemoteException, DmsOperationFailed {
		if (DebugLog.TRACE_INF) {
			dLog.prn("checkOut() " + file + " " + mode);
		}
		return null;
	}

	public void checkIn(String path, int fileId) throws RemoteException, DmsOperationFailed {
		String eventId = "checkIn";
		dLog.prn(2, eventId + "(" + path + ", " + fileId + "): Started");

		path = DmsSessionHelper.changeBkSlashToFwd(path);
		Integer fileID = new Integer(fileId);
		// Records are found here by lock-record id rather than by path. unLock below re-enters
		// this same monitor, which Java allows for the thread that holds it.
		synchronized (lockedFilesTable) {
			FileRecord record = (FileRecord) lockedFilesTable.get(fileID);
			if (record == null) {
				// The message parameter joins path and id with no separator: a/b.txt and 7 give
				// a/b.txt7.
				DmsOperationFailed sof = new DmsOperationFailed(14601, path + fileId);
				dLog.prnEx(sof, "checkIn: ");
				throw sof;
			} else {
				String destPath = record.checkOutOldFileName;
				String srcPath = record.checkOutNewFileName;
				// When the two names differ, the new file is copied onto the old path and then
				// deleted.
				if (!srcPath.equals(destPath)) {
					DmsSessionHelper.fileCopy(srcPath, destPath);
					File file = new File(srcPath);
					file.delete();
				}
				// unLock finds the record by path and removes it only if this session's user owns
				// it; createRecord then writes the table again.
				unLock(record.checkOutOldFileName);
				createRecord();
			}
		}

		dLog.prn(2, eventId + "(): Completed");
	}

	public void checkInNew(String fileName, String destPath, boolean overwrite) throws RemoteException,
	DmsOperationFailed {
		if (DebugLog.TRACE_INF) {
			dLog.prn("checkInNew() " + fileName + " to " + destPath);
		}
	}

	private void createUserDirectory(String userid) throws DmsOperationFailed {
		if (DebugLog.TRACE_INF) {
			dLog.prn("createUserDirectory()");
		}
	}

	public void destroyUserDirectory(String userid) throws RemoteException, DmsOperationFailed {
		if (DebugLog.TRACE_INF) {
			dLog.prn("destroyUserDirectory()");
		}
	}

	private void checkPathInDms(String filePath, String eventId) throws RemoteException, DmsOperationFailed {
		boolean pathInDms = false;
		try {
			// Relative paths are resolved against the working directory before the parent is
			// taken; a path with no parent is tested as the bare separator.
			File parentDir = new File(filePath).getAbsoluteFile().getParentFile();
			String parentPath = (parentDir != null) ? parentDir.getCanonicalPath() : "";
			parentPath = DmsSessionHelper.changeBkSlashToFwd(parentPath + File.separator);
			String[] dmsRoots = getRootDirectories();
			for (int i = 0; dmsRoots != null && i < dmsRoots.length && !pathInDms; i++) {
				String root = dmsRoots[i];
				// Null or empty roots are skipped rather than reaching the charAt calls below.
				if (root == null || root.length() == 0)
					continue;
				String canonicalRoot = DmsSessionHelper.changeBkSlashToFwd(
						new File(root.replace('/', File.separatorChar)).getCanonicalPath());
				if (root.charAt(root.length() - 1) != '/')
					root += "/";
				if (canonicalRoot.length() == 0 || canonicalRoot.charAt(canonicalRoot.length() - 1) != '/')
					canonicalRoot += "/";
				// Each root is tried both as configured and canonicalized, each with a trailing
				// slash. The loop stops at the first root that matches.
				pathInDms = parentPath.startsWith(root) || parentPath.startsWith(canonicalRoot);
			}
		} catch (IOException ioex) {
			// An IOException while canonicalizing is reported with 18440, the same code as a path
			// outside every root, but with the cause attached.
			DmsOperationFailed sof = new DmsOperationFailed(18440, ioex);
			sof.setParam(0, filePath);
			dLog.prnEx(sof, eventId + ": ");
			throw sof;
		}
		if (!pathInDms) {
			DmsOperationFailed sof = new DmsOperationFailed(18440);
			sof.setParam(0, filePath);
			dLog.prnEx(sof, eventId + ": ");
			throw sof;
		}
	}

	/**
	 * Overwrites the record file with the whole table each time: the global file for LE, otherwise
	 * the tenant's file. The method is synchronized on this instance only, while lock, unLock and
	 * checkIn call it with the shared table's monitor held.
	 */
	private synchronized void createRecord() throws DmsOperationFailed {
		String recfile = null;
		try {
			if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
				recfile = BaseSystemEnvironment.vLockFileRecord;
			else
				recfile = DmsSessionHelper.getLockFilePath(tenantId);

			FileOutputStream fos = new FileOutputStream(recfile);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(lockedFilesTable);
				oos.flush();
				oos.close();
			} finally {
				fos.close();
			}
		} catch (Exception ex) {
			DmsOperationFailed sof = new DmsOperationFailed(14612, ex, recfile);
			dLog.prnEx(sof, "createRecord: ");
			throw sof;
		}
	}
}
