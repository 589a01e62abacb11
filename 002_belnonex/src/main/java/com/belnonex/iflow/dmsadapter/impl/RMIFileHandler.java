package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * The class takes care of handling the separated file contents.
 * 
 */
public class RMIFileHandler {

	private static DebugLog dLog = new DebugLog("RMIFileHandler");

	private Vector fileReadContents = new Vector();

	private Vector fileWriteContents = new Vector();

	private String srcFile = null;

	private String destFile = null;

	/**
	 * Creates a file handler that keeps the file contents.
	 * 
	 * @param userName
	 *            the user name
	 * @param srcFileName
	 *            the file name from where the data to be read
	 * @param destFileName
	 *            the destination file name to where the data have to write
	 * @param fileId
	 *            the identifier of the file
	 * @param sizeInK
	 *            the maximum size of the data to be retrieved at a time
	 * @param isOpenForRead
	 *            defines the file to be opened to read or not
	 * @param overwrite
	 *            defines the ability to override the existing destination file
	 * @throws DmsOperationFailed
	 *             thrown in cases of fail operation
	 * 
	 */
	public RMIFileHandler(String userName, String srcFileName,
			String destFileName, int fileId, int sizeInK, boolean isOpenForRead,
			boolean overwrite) throws DmsOperationFailed {
		srcFile = srcFileName;
		destFile = destFileName;
		if (isOpenForRead) {
			File tmpFile = new File(srcFile);
			if (!tmpFile.exists()) {
				DmsOperationFailed dmse = new DmsOperationFailed(14604, srcFile);
				dLog.prn(0, "RMIFileHandler(): " + dmse);
				throw dmse;
			}
			readFileContetnts(sizeInK * 1024);
		}
	}

	/**
	 * <p>
	 * Reads the given read file contents every time from the data buffer.
	 * </p>
	 * 
	 * @return the data buffer that contains the data
	 * @throws DmsOperationFailed
	 */
	public byte[] readFile() throws DmsOperationFailed {

		if (DebugLog.TRACE_INF) {
			dLog.prn("readFile()");
		}
		byte[] data = null;
		if (!fileReadContents.isEmpty()) {
			data = (byte[]) fileReadContents.firstElement();
			fileReadContents.removeElementAt(0);
		}

		return data;
	}

	/**
	 * <p>
	 * Buffers the given data to be written to the file when it is closed.
	 * </p>
	 * 
	 * @param data
	 *            the data buffer that to be written
	 * @param size
	 *            defines the amount of data to be written
	 * @throws DmsOperationFailed
	 */
	public void writeToFile(byte[] data, int size) throws DmsOperationFailed {

		if (DebugLog.TRACE_INF) {
			dLog.prn("writeToFile(" + size + " length:" + data.length + ")");
		}
		if (size <= data.length) {	
			byte[] tmpBuffer = new byte[size];
			for (int i = 0; i < size; i++) {
				tmpBuffer[i] = data[i];
			}
			fileWriteContents.addElement(tmpBuffer);
		}
	}

	/**
	 * <p>
	 * Closes the current file handler and will clean up all the data that has
	 * been stored. If save is set, this does the actual save of the buffered
	 * data into the file.
	 * </p>
	 * 
	 * @param save
	 *            the flag to save the data buffer that has received so far to
	 *            the file.
	 * @param overWrite
	 *            defines the ability to override the existing file.
	 * @throws DmsOperationFailed
	 */
	public void closeFile(boolean save, boolean overWrite)
			throws DmsOperationFailed {

		if (DebugLog.TRACE_INF) {
			dLog.prn("closeFile(" + srcFile + ", " + save + ", "
					+ overWrite + ")");
		}
		RandomAccessFile fd = null;
		File sf = null;
		try {
			if (save) {
				// If the file exists already we need to overwrite by delete
				sf = new File(srcFile);
				if (sf.exists()) {
					if (overWrite) {
						if (sf.delete()) {
                            sf = new File(srcFile);
                            sf.createNewFile();
						} else {
						    DmsOperationFailed sof = new DmsOperationFailed(14615);
							sof.setParam(0, srcFile);
							throw sof;
						}
					} else {
						DmsOperationFailed sof = new DmsOperationFailed(14611,
								srcFile);

						dLog.prn(0, "closeFile(" + save + ", "
								+ overWrite + ")" + sof);
						throw sof;
					}
				}

                srcFile = srcFile.replace('\\','/');
                int mindex = srcFile.lastIndexOf("/");
				if (mindex > 0) {
                    File mdf = new File(srcFile.substring(0, mindex));
                    if (!mdf.exists()) {
                        mdf.mkdirs();
                    }
                }

                fd = new RandomAccessFile(sf, "rw");
				fd.seek(fd.length());
                for(int i = 0; i < fileWriteContents.size(); i++) {
                    fd.write((byte[]) fileWriteContents.elementAt(i));
				}
			}
		} catch (DmsOperationFailed e) {
			throw e;
		} catch (Exception e) {
            DmsOperationFailed sof = new DmsOperationFailed(14605, e, srcFile);
            sof.setParam(1, destFile);
			dLog.prnEx(sof, "closeFile: ");
			throw sof;
		} finally {
			fileWriteContents.clear();
            if (fd != null) {
				try {
                    fd.close();
                    fd = null;
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * <p>
	 * Reads the given source file contents and stored in this objects
	 * corresponding data structure.
	 * </p>
	 */
	private void readFileContetnts(int bufferSize)
			throws DmsOperationFailed {

		if (DebugLog.TRACE_INF) {
			dLog.prn("readFileContetnts(" + bufferSize + ")");
		}
		File file = new File(srcFile);
		if (file.exists()) {
			InputStream in = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[bufferSize];
				int bytes_read;
				while ((bytes_read = fis.read(buffer)) != -1) {
                    byte[] tmpBuffer = new byte[bytes_read];
					for (int i = 0; i < bytes_read; i++) {
                        tmpBuffer[i] = buffer[i];
                    }
					fileReadContents.addElement(tmpBuffer);
                }
			} catch (Exception e) {
				DmsOperationFailed dmse = new DmsOperationFailed(14604, e,
						srcFile);
				dLog.prnEx(dmse, "readFileContetnts: ");
				throw dmse;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Returns the currently containing the filename.
	 * </p>
	 * 
	 * @return the source file name
	 */
    public String getSrcFileName() {
		if (DebugLog.TRACE_INF) {
			dLog.prn("getSrcFileName()" + "Source:" + srcFile + ")");
		}
		return DmsSessionHelper.changeBkSlashToFwd(srcFile);
	}

	/**
	 * <p>
	 * Returns the targeted destination file name.
	 * </p>
	 * 
	 * @return the destination file name
	 */
	public String getDestFileName() {
		if (DebugLog.TRACE_INF) {
			dLog.prn("getDestFileName()" + "Target:" + destFile + ")");
		}
		return DmsSessionHelper.changeBkSlashToFwd(destFile);
	}

}
