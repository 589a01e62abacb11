package com.belnonex.iflow.dmsadapter.intf;

import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Extends Remote so it can be called through RMI stubs; RMI requires every method here to declare
 * RemoteException, so any added method must keep that clause. Serializable lets an instance be
 * passed by value.
 */
public interface DmsSession extends Remote, Serializable {
	/**
	 * openForReading and openForWritting return an int, and readFile, writeToFile and closeFile
	 * take an int handle as their first argument.
	 */
	public Entity[] getDocuments (String directory) throws RemoteException, DmsOperationFailed ;
	// Return root directory under which all  Application Files are put.
	public String [] getRootDirectories () throws RemoteException, DmsOperationFailed ;
	//Delete the file from DMS
	public void deleteFile( String documentName) throws RemoteException, DmsOperationFailed ;
	//Open the file for reading. 
	public int openForReading ( String fileName, int revisionNumber) throws RemoteException, DmsOperationFailed ;
	//Open the file for writting
	public int openForWritting ( String fileName, int revisionNumber , boolean newDoc) throws RemoteException, DmsOperationFailed ;
	//Read bytes from given file.
	public byte [] readFile( int handle ) throws RemoteException, DmsOperationFailed ;
	// Write given bytes to opened file.
	public void writeToFile(int fileHandle, byte[] chunk, int numBytes) throws RemoteException, DmsOperationFailed;
	//Close given file.
	public void closeFile(int fileHandle, boolean fileWritten, boolean fileNew ) throws RemoteException, DmsOperationFailed ;
	// Lock a file for which user wants to perform a checkout operation.
	public void lock( String documentName) throws RemoteException, DmsOperationFailed ;
	// Unlock a file from document manager.
	public void unLock( String documentName ) throws RemoteException, DmsOperationFailed ;
	// Check out a file from DMS and return path on which it is checked out.
	public String checkOut (String directoryName, String documentName) throws RemoteException, DmsOperationFailed ;
	// Check in a file back to DMS server	
	public void checkIn(String documentName, int relationType) throws RemoteException, DmsOperationFailed ;
	// Return all root directories under which all  Application files are put. on different platforms
	public String [] getUniversalRootDirectories() throws RemoteException, DmsOperationFailed ;
	public String getReadDirectory() throws RemoteException, DmsOperationFailed;
	public String getWriteDirectory() throws RemoteException, DmsOperationFailed;
	//Save new file to document manager
	public void checkInNew ( String document, String dmsFileName, boolean overWriteExisting) throws RemoteException, DmsOperationFailed;
	public void destroyUserDirectory(String userName) throws RemoteException, DmsOperationFailed;
}
