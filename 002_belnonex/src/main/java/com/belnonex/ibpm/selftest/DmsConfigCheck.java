/*
 * Checks that a tenant's document management service works by running a round trip on each
 * configured root directory. getSelfTestStatus builds an instance, and initialize opens the shared
 * dmsSession first, then runs verifyDmsPaths and verifyDmsFileLocking in that order, both of which
 * depend on that session. For each root, verifyDmsPaths creates a test file, writes FILECONTENT
 * into it, reads it back for comparison and deletes it. verifyDmsFileLocking then recreates the
 * file and checks that a lock held by this session blocks a second session. The first failure
 * stops the run and surfaces as a single ModelException.
 */
package com.belnonex.ibpm.selftest;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.model.util.ModelException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

public class DmsConfigCheck {

	private static DebugLog dLog = new DebugLog("DmsConfigCheck");

	/**
	 * Set once by initialize; every verify method uses it, so they must run only after initialize
	 * has assigned it.
	 */
	DmsSession dmsSession = null;

	/**
	 * The host name makes the test file name differ per server, e.g. host app1 gives
	 * TestDms_app1.txt in every root.
	 */
	String dmsFileName = "TestDms_" + BaseSystemEnvironment.vServerHost + ".txt";	

	static final String FILECONTENT = "This is the test file to verfiy the working of DmsAdapter based on the ibpm.propertiesDMS configuration. This line is inserted into this file as part of 'openForWritting' API on DmsSession";

	
	/**
	 * Returns an empty Vector when every check passed, or one holding the single ModelException
	 * that stopped the run; since initialize turns any Exception into a ModelException, only
	 * Errors escape this method.
	 */
	public static Vector getSelfTestStatus(long tenantId){
		dLog.prn(2, "getSelfTestStatus(): Started");
		Vector result = new Vector();
		try{
			DmsConfigCheck dmsConfig = new DmsConfigCheck();
			dmsConfig.initialize(tenantId);
			dLog.prn(2, "[End] DmsConfigCheck Self Test. Status [All Passed]");
		}catch (ModelException modEx){
			dLog.prnEx(modEx, "getSelfTestStatus(): ");
			result.add(modEx);
		}
		dLog.prn(2, "getSelfTestStatus(): Completed");
		return result;
	}
	
	private void initialize(long tenantId) throws ModelException {
		try{

			dmsSession =  DdFrameworkFactory.getDmsService(TenantEnvironment.getServerUserName(tenantId), TenantEnvironment.getServerPassword(tenantId), tenantId);
			// Paths are checked before locking, so a failed create, write or read ends the run
			// before any lock is attempted.
			verifyDmsPaths();
			verifyDmsFileLocking(tenantId); 

		}catch(ModelException mdex){
			dLog.prnEx(mdex, "initialize(): ");
			throw mdex;
		}catch(Exception ex){
			dLog.prnEx(ex, "initialize(): ");
			throw new ModelException(ex);
		}
 
	}


	private void verifyDmsPaths() throws ModelException{
		String dmsFilePath = null;
		try{
		String[] dmsRoots = dmsSession.getRootDirectories();
		// Each root gets the same file name; the loop ends at the first root that fails, and
		// dmsFilePath then names that root's file in the 30049 error.
		for (int i=0;i<dmsRoots.length; i++){
			// Roots are configured with or without a trailing separator.
			dmsFilePath = dmsRoots[i] + (dmsRoots[i].endsWith("/") ? "" : "/") + dmsFileName;
			File dmsFile = new File(dmsFilePath);
			dmsFile.createNewFile();
			writeToDmsFile(dmsFile);
			verifyFileContent(dmsFile);
			// Reached only after the content matched, so a root whose write or read fails keeps
			// its test file.
			dmsSession.deleteFile(dmsFile.getPath());
		}
		}catch(ModelException mdex){
			dLog.prnEx(mdex, "verifyDmsPaths(): ");
			throw mdex;
		}catch(Exception ex){
			dLog.prnEx(ex, "verifyDmsPaths(): ");
			throw new ModelException(ex, 30049L, dmsFilePath);
		}
	}


	
	private void writeToDmsFile(File dmsFile) throws ModelException{
		final String dmsPath = dmsFile.getPath();
		if(DebugLog.TRACE_INF) dLog.prn("[Start] writeToDmsFile @ "+dmsPath);
		int fileId  = -1;
		try{
			try{
				fileId = dmsSession.openForWritting(dmsPath,8,true);
				ByteArrayInputStream is = new ByteArrayInputStream(FILECONTENT.getBytes());
				// FILECONTENT is far shorter than 8192 bytes, so the loop normally writes it in
				// one call; bytes_read limits each write to the bytes actually read.
				byte buffer[] = new byte[8192];
				int bytes_read;
				while ((bytes_read = is.read(buffer)) != -1)
					dmsSession.writeToFile(fileId, buffer, bytes_read);
			}catch(Exception ex){
				dLog.prnEx(ex, "writeToDmsFile(File dmsFile): ");
				throw new ModelException(ex, 30048L, dmsPath);
			}finally{
				try{
					// Runs whether or not the write succeeded, so the handle is released; an
					// exception thrown here replaces any exception already thrown by the write.
					dmsSession.closeFile(fileId, true, true);
				}catch(Exception ex){
					dLog.prnEx(ex, "writeToDmsFile(File dmsFile): ");
					throw new ModelException(ex);
				}
			}
		}catch(ModelException mdex){
			throw mdex;
		}
	}


	
	private void verifyFileContent(File dmsFile) throws ModelException{
		final String dmsPath = dmsFile.getPath();
		if(DebugLog.TRACE_INF) dLog.prn("[Start] verifyFileContent in '" + dmsPath + "'");
		int fileId = -1;
		try{
			try{	
				fileId = dmsSession.openForReading(dmsPath,8);
				ByteArrayOutputStream ou = new ByteArrayOutputStream();
				byte[] data = null;
				// readFile returns chunks until it returns null; they are joined first because the
				// content may arrive in several pieces.
				while((data = dmsSession.readFile(fileId)) != null ){
					ou.write(data);
				}
				// getBytes and toString both use the platform default charset, so the texts
				// compare equal when the service returns the bytes unchanged; any difference gives
				// error 30046 with the path.
				if(!FILECONTENT.equals(ou.toString())){
					throw new ModelException(30046L,dmsPath);
				}
			}catch(ModelException mdex){
				dLog.prnEx(mdex, "verifyFileContent(File dmsFile): ");
				throw mdex;
			}catch(Exception ex){
				dLog.prnEx(ex, "verifyFileContent(File dmsFile): ");
				throw new ModelException(ex);
			}finally{
				try {
					dmsSession.closeFile(fileId,false, false); 
					}catch (Exception ex) { 
						dLog.prnEx(ex,"verifyFileContent(File dmsFile): "); 
					    throw new ModelException(ex); 
					} 
			}
		} catch (ModelException e) {
			throw e;
		}
	}


	private void verifyDmsFileLocking(long tenantId) throws ModelException{
		String newDmsFilePath = null;
		try{
			String[] dmsRoots = dmsSession.getRootDirectories();
			// A second session for a separate test user; its lock attempt on the same file must
			// fail for the check to pass.
			DmsSession dmsTestSession = DdFrameworkFactory.getDmsService("dmstestuser1","DMS_TEST_PASSWORD", tenantId);
			Vector dmsFilePathsOk = new Vector();
			for (int i=0;i<dmsRoots.length; i++){
				boolean lockSuccess = false;
				final String dmsFilePath = dmsRoots[i] + (dmsRoots[i].endsWith("/") ? "" : "/") + dmsFileName;
				File dmsFile = new File(dmsFilePath);
				dmsFile.createNewFile();
				newDmsFilePath = dmsFile.getPath();
				dmsSession.lock(newDmsFilePath);
				try{
					try{
						dmsTestSession.lock(newDmsFilePath);
					}catch(DmsOperationFailed dmsex){
						lockSuccess = true;
					}
					// Throws exception when Lock Operation succeeded
					if (!(lockSuccess)){
						throw new ModelException(30047);
					}
				}finally{
					// The nested finally makes the test session's unLock run even if the first
					// unLock throws, so neither session keeps its lock.
					try{
						dmsSession.unLock(newDmsFilePath);
					}finally{
						dmsTestSession.unLock(newDmsFilePath);
					}
				}
				// Reached only when the second lock was refused, so a root whose lock check fails
				// keeps its test file.
				dmsSession.deleteFile(newDmsFilePath);
				dmsFilePathsOk.addElement(newDmsFilePath);
			}
			if (!(dmsFilePathsOk.isEmpty())){
				dLog.prn(-1,"[Passed] verifyDmsFileLocking for '" + dmsFilePathsOk + "'");
			}
		
		}catch(ModelException mdex){
			dLog.prnEx(mdex, "verifyDmsFileLocking(): ");
			throw mdex;
		}catch(Exception ex){
			dLog.prnEx(ex, "verifyDmsFileLocking(): ");
			throw new ModelException(ex, 30047L, newDmsFilePath);
		}
	}
}
