package com.belnonex.iflow.dmsadapter.impl;

import java.io.Serializable;

/**
 * The lock record of a checked-out file of the file system DMS: the file's path before and after
 * the check-out and the user who holds the lock. The records are kept in the lock file.
 */
public class FileRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String checkOutOldFileName;

	public String checkOutNewFileName;

	public String lockBy;

	public FileRecord(String checkOutOldFileName, String checkOutNewFileName, String lockBy) {
		this.checkOutOldFileName = checkOutOldFileName;
		this.checkOutNewFileName = checkOutNewFileName;
		this.lockBy = lockBy;
	}
}
