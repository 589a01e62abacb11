/*
 * Decorates another DmsSession so that each interface method swaps the calling thread's context
 * class loader for the loader given at construction, forwards the call unchanged to the wrapped
 * session, and puts the old loader back in a finally block. Between the swap and the restore, the
 * old loader is kept in a ThreadLocal, so threads using one wrapper at the same time each get back
 * their own loader. Arguments, return values and exceptions pass through untouched; the only
 * difference is the loader in effect during the call.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.rmi.RemoteException;

/**
 * Wraps a DmsSession so that every call of the DmsSession interface runs with
 * the given class loader set as the thread context class loader. The previous
 * context class loader is restored after each call.
 */
public class DmsSessionWrapper implements DmsSession {
	/**
	 * Session that every call is forwarded to; set once by the constructor.
	 */
	private DmsSession dms;
	/**
	 * Loader the current thread had before the call in progress. It is held per thread so that
	 * concurrent calls through one wrapper cannot overwrite each other's saved value.
	 */
	private final ThreadLocal<ClassLoader> prevLoader = new ThreadLocal<ClassLoader>();
	/**
	 * Loader installed for the length of each delegated call.
	 */
	private ClassLoader newLoader;

	public DmsSessionWrapper(DmsSession instance, ClassLoader loader) {
		this.dms = instance;
		this.newLoader = loader;
	}

	private void setContextClassLoader() {
		// The old loader is saved before it is replaced, because restoreContextClassLoader reads
		// it back after the delegate returns or throws.
		prevLoader.set(Thread.currentThread().getContextClassLoader());
		Thread.currentThread().setContextClassLoader(this.newLoader);
	}

	private void restoreContextClassLoader() {
		ClassLoader previous = prevLoader.get();
		// The entry is cleared before restoring, so the thread keeps no reference to the saved
		// loader once the call ends.
		prevLoader.remove();
		Thread.currentThread().setContextClassLoader(previous);
	}

	// Implemented Interface (DMSSession) methods below

	public void checkIn(String path, int fileid) throws RemoteException, DmsOperationFailed {
		try {
			// Every method below follows this shape: swap inside try, delegate, restore in
			// finally. The thread's loader is therefore reset even when the delegate throws
			// RemoteException or DmsOperationFailed.
			setContextClassLoader();
			dms.checkIn(path, fileid);
		} finally {
			restoreContextClassLoader();
		}
	}

	public void checkInNew(String fileName, String destPath, boolean overwrite) throws RemoteException,
	DmsOperationFailed {
		try {
			setContextClassLoader();
			dms.checkInNew(fileName, destPath, overwrite);
		} finally {
			restoreContextClassLoader();
		}
	}

	public String checkOut(String file, String mode) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			// The delegate's result is fully computed before the finally block runs, so the loader
			// is restored only after the wrapped call has returned its value.
			return dms.checkOut(file, mode);
		} finally {
			restoreContextClassLoader();
		}
	}

	public void closeFile(int fileId, boolean save, boolean overWrite) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			dms.closeFile(fileId, save, overWrite);
		} finally {
			restoreContextClassLoader();
		}
	}

	public void deleteFile(String filePath) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			dms.deleteFile(filePath);
		} finally {
			restoreContextClassLoader();
		}
	}

	public void destroyUserDirectory(String userid) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			dms.destroyUserDirectory(userid);
		} finally {
			restoreContextClassLoader();
		}
	}

	public Entity[] getDocuments(String dirPath) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			return dms.getDocuments(dirPath);
		} finally {
			restoreContextClassLoader();
		}
	}

	public String getReadDirectory() throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			return dms.getReadDirectory();
		} finally {
			restoreContextClassLoader();
		}
	}

	public String[] getRootDirectories() throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			return dms.getRootDirectories();
		} finally {
			restoreContextClassLoader();
		}
	}

	public String[] getUniversalRootDirectories() throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			return dms.getUniversalRootDirectories();
		} finally {
			restoreContextClassLoader();
		}
	}

	public String getWriteDirectory() throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			return dms.getWriteDirectory();
		} finally {
			restoreContextClassLoader();
		}
	}

	public void lock(String filePath) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			dms.lock(filePath);
		} finally {
			restoreContextClassLoader();
		}
	}

	public int openForReading(String file, int sizeInK) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			return dms.openForReading(file, sizeInK);
		} finally {
			restoreContextClassLoader();
		}
	}

	public int openForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			return dms.openForWritting(file, sizeInK, overWrite);
		} finally {
			restoreContextClassLoader();
		}
	}

	public byte[] readFile(int fileId) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			return dms.readFile(fileId);
		} finally {
			restoreContextClassLoader();
		}
	}

	public void unLock(String filePath) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			dms.unLock(filePath);
		} finally {
			restoreContextClassLoader();
		}
	}

	public void writeToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, DmsOperationFailed {
		try {
			setContextClassLoader();
			dms.writeToFile(fileId, data, sizeInk);
		} finally {
			restoreContextClassLoader();
		}
	}
}
