package com.belnonex.iflow.common.wfapp;

import com.belnonex.iflow.common.exceptions.IflowException;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The way a workflow application package is stored in one archive file.
 */
public interface ArchiveStrategy {

  /**
   * @return the suffix of the archive file
   */
  public String getFileSuffix();

  /**
   * Archives all files under the package directory into the archive file.
   */
  public void packageIntoArchive(String packageDirectoryPath, File archiveFile) throws IflowException;

  /**
   * Extracts all files of the archive into the output directory.
   */
  public void unpackage(File packageFile, String outputDirectoryPath) throws IflowException;

  /**
   * Reads the given files of the archive.
   */
  public Hashtable importFiles(File archiveFile, String[] sourcePaths, Hashtable addressPrefixes) throws IflowException;

  /**
   * An input stream on one file of the archive.
   */
  public InputStream getInputStream(File archiveFile, String filePath) throws IflowException;

  /**
   * Writes the files of the mapping table into the archive.
   */
  public void exportFiles(File archiveFile, Hashtable addressPrefixes) throws IflowException;

  /**
   * Replaces one file of the archive with the stream's content.
   */
  public void updateFile(File archiveFile, InputStream inputStream, String filePath) throws IflowException;
}
