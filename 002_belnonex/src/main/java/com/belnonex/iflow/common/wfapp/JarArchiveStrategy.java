package com.belnonex.iflow.common.wfapp;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.IflowException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

/**
 * Implementation of ArchiveStrategy interface with Jar solution
 */
public class JarArchiveStrategy implements ArchiveStrategy {

  private DebugLog dLog = new DebugLog("JarArchiveStrategy");

  /**
   * This method returns the suffix of the archive file
   * 
   * @return the suffix of the archive file
   */
  public String getFileSuffix() {
    return ".jar";
  }


  /**
   * This method archieves the all the files under the package directory into one archive file
   * 
   * @param packageDirectoryPath
   *          Path of the package directory
   * @param archiveFile
   *          Archive file
   * @throws IflowException
   */
  public void packageIntoArchive(String packageDirectoryPath, File archiveFile) throws IflowException {
    dLog.prn(2, "packageIntoArchive(" + packageDirectoryPath + "): Started");

    try {
      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.packageIntoArchive: package path is " + packageDirectoryPath);
      }

      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.packageIntoArchive: archive file is " + archiveFile.getAbsolutePath());
      }

      String[] filePaths = getFilesFromDir(packageDirectoryPath);

      Hashtable mappingTable = new Hashtable();
      // Maps the package directory to the archive root, so entries are stored relative to it.
      mappingTable.put(new File(packageDirectoryPath).getAbsolutePath(), "");

      importFiles(archiveFile, filePaths, mappingTable);
    }
    catch (Exception e) {
      IflowException me = new IflowException(22008, e);
      dLog.prnEx(me, "packageIntoArchive: ");
      throw me;
    }

    dLog.prn(2, "packageIntoArchive(): Completed");
  }


  /**
   * This method unarchieves all the files under the package file into package directory
   * 
   * @param packageFile
   *          Package file
   * @param outputDirectoryPath
   *          Output directory
   * @throws IflowException
   */
  public void unpackage(File packageFile, String outputDirectoryPath) throws IflowException {
    dLog.prn(2, "unpackage(" + outputDirectoryPath + "): Started");

    try {
      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.unpackage: package path is " + outputDirectoryPath);
      }

      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.unpackage: archive file is " + packageFile.getAbsolutePath());
      }

      Hashtable mappingTable = new Hashtable();
      // The empty key is a prefix of every entry name, so every entry is exported below
      // outputDirectoryPath.
      mappingTable.put("", outputDirectoryPath);

      exportFiles(packageFile, mappingTable);
    }
    catch (Exception e) {
      IflowException me = new IflowException(22009, e);
      dLog.prnEx(me, "unpackage: ");
      throw me;
    }

    dLog.prn(2, "unpackage(): Completed");
  }


  /**
   * This method imports source files into archive file
   * 
   * @param archiveFile
   *          Archive file where source files will be stored
   * @param sourcePaths
   *          Path of the source files.
   * @param addressPrefixes
   *          The table storing the information of the root folder
   * @return the table storing the information of the mapping between the source file and the file
   *         stored in the archive file. key: source file path, value: file path stored in the
   *         archive file.
   * @throws IflowException
   */
  public Hashtable importFiles(File archiveFile, String[] sourcePaths, Hashtable addressPrefixes) throws IflowException {
    dLog.prn(2, "importFiles(): Started");

    File destArchiveFile = null;
    JarInputStream origArchiveIn = null;
    JarOutputStream destArchiveOut = null;
    try {
      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.importFiles: archive file is " + archiveFile.getAbsolutePath());
      }

     
      Hashtable pathMapping = new Hashtable();
      // Null or empty input leaves the archive untouched. This also covers packageIntoArchive on a
      // missing directory, where getFilesFromDir returns null.
      if ((sourcePaths == null) || (sourcePaths.length <= 0)) {
        return pathMapping;
      }

      if (!archiveFile.exists()) {
        // Gives the copy loop below a file to open; a new, empty file yields no entries.
        archiveFile.createNewFile();
      }

      String origArchivePath = archiveFile.getAbsolutePath();
      // The original archive is still being read while the new one is written, so output goes to a
      // sibling ".tmp" file that then replaces the original under the same path.
      destArchiveFile = new File(origArchivePath + ".tmp");
      origArchiveIn = new JarInputStream(new FileInputStream(archiveFile));
      // The manifest is read by the jar input stream and not returned as an entry, so it is carried over here.
      destArchiveOut = (origArchiveIn.getManifest() != null)
          ? new JarOutputStream(new FileOutputStream(destArchiveFile), origArchiveIn.getManifest())
          : new JarOutputStream(new FileOutputStream(destArchiveFile));

      byte data[] = new byte[2048];
      JarEntry entry;
      for (int i = 0; i < sourcePaths.length; i++) {
        if (DebugLog.TRACE_INF) {
          dLog.prn("JarArchiveStrategy.importFiles: start to import file " + sourcePaths[i]);
        }
        // Rewrites the caller's array in place; the pathMapping keys and the prefix comparison
        // both use this '/' form.
        sourcePaths[i] = sourcePaths[i].replace(File.separatorChar, '/');
        
        FileInputStream fin = new FileInputStream(sourcePaths[i]);
        BufferedInputStream bufferedIn = new BufferedInputStream(fin, 2048);

        String archivedFilePath = null;

        if (addressPrefixes != null) {
          // Pick the longest prefix that the source path starts with
          String mykey = null;
          // When several keys are prefixes of the path, the longest wins, so a nested folder
          // mapping overrides its parent's. Keys are compared in '/' form; replacing one char with
          // another keeps the length, so mykey.length() is still the offset to cut below.
          Enumeration keys = addressPrefixes.keys();
          for (; keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String tmpkey = key;
            int idx = sourcePaths[i].indexOf(tmpkey.replace(File.separatorChar, '/'));
            if (idx == 0) {
              if (mykey == null) {
                mykey = key;
              }
              else if (key.length() > mykey.length()) {
                mykey = key;
              }
            }
          }

          if (mykey != null) {
            archivedFilePath = sourcePaths[i].substring(mykey.length());
            String value = (String) addressPrefixes.get(mykey);
            value = value.replace(File.separatorChar, '/');
            archivedFilePath = archivedFilePath.replace(File.separatorChar, '/');
            if (archivedFilePath.indexOf('/') == 0) {
              archivedFilePath = archivedFilePath.substring(1);
            }
            // Example: package directory "/pkg" mapped to "" turns "/pkg/a/b.txt" into "a/b.txt".
            // The prefix is cut, the leading '/' is dropped, and normalizePath leaves ""
            // unchanged. A value such as "lib" would give "lib/a/b.txt".
            archivedFilePath = normalizePath(value, '/') + archivedFilePath;
          }
        }
        // A source path under none of the prefixes aborts the whole import with 22010 naming that
        // path, and the original archive is not replaced.
        if (archivedFilePath == null) {
          bufferedIn.close();
          IflowException ife = new IflowException(22010);
          ife.setParam(0, sourcePaths[i]);
          throw ife;
        }

        archivedFilePath = archivedFilePath.trim();
        pathMapping.put(sourcePaths[i], archivedFilePath);
        
        JarEntry entry2 = new JarEntry(archivedFilePath);
        byte data2[] = new byte[2048];
        destArchiveOut.putNextEntry(entry2);
        int count;
        while ((count = bufferedIn.read(data2, 0, 2048)) != -1) {
          destArchiveOut.write(data2, 0, count);
        }
        destArchiveOut.closeEntry();
        bufferedIn.close();

        if (DebugLog.TRACE_INF) {
          dLog.prn("JarArchiveStrategy.importFiles: finish importing file " + sourcePaths[i]);
        }
      }

      // Copy the old archived file into the new archive file, but for the entries that an imported
      // file replaces
      while ((entry = origArchiveIn.getNextJarEntry()) != null) {
        if (pathMapping.containsValue(entry.getName())) {
          continue;
        }
        destArchiveOut.putNextEntry(entry);

        int count;
        while ((count = origArchiveIn.read(data)) != -1) {
          destArchiveOut.write(data, 0, count);
        }
        destArchiveOut.closeEntry();
      }

      destArchiveOut.flush();
      destArchiveOut.close();
      origArchiveIn.close();

      if (!archiveFile.delete()) {
        throw new IOException("Unable to delete archive " + origArchivePath);
      }
      if (!destArchiveFile.renameTo(new File(origArchivePath))) {
        throw new IOException("Unable to rename " + destArchiveFile.getAbsolutePath() + " to " + origArchivePath);
      }
      
      dLog.prn(2, "importFiles(): Completed");
      return pathMapping;
    }
    catch (Exception e) {
      closeQuietly(origArchiveIn);
      closeQuietly(destArchiveOut);
      // The temporary file is kept once the original is gone, as it then holds the only copy.
      if ((destArchiveFile != null) && archiveFile.exists()) {
        destArchiveFile.delete();
      }
      IflowException me = new IflowException(22010, e);
      dLog.prnEx(me, "importFiles: ");
      throw me;
    }
  }


  /**
   * This method exports files from the archive file
   * 
   * @param archiveFile
   *          Archive file
   * @param addressPrefixes
   *          The table storing the information of the root folder. key: file path stored in the
   *          archive file, value: the file path at export location.
   * @throws IflowException
   */
  public void exportFiles(File archiveFile, Hashtable addressPrefixes) throws IflowException {
    dLog.prn(2, "exportFiles(): Started");

    BufferedOutputStream dest = null;
    FileInputStream fis = null;
    JarInputStream jis = null;
    try {
      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.exportFiles: archive file is " + archiveFile.getAbsolutePath());
      }

      fis = new FileInputStream(archiveFile);
      jis = new JarInputStream(new BufferedInputStream(fis));
      JarEntry entry = null;

      // While there are entries I still haven't processed...
      while ((entry = jis.getNextJarEntry()) != null) {
        String filePath = entry.getName();
        String outFilePath = null;

        if (DebugLog.TRACE_INF) {
          dLog.prn("JarArchiveStrategy.exportFiles: start to export file " + filePath);
        }

        if (addressPrefixes != null) {
          // Pick the longest prefix that the entry name starts with
          String mykey = null;
          Enumeration keys = addressPrefixes.keys();
          for (; keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            int idx = filePath.indexOf(key);
            if (idx == 0) {
              if (mykey == null) {
                mykey = key;
              }
              else if (key.length() > mykey.length()) {
                mykey = key;
              }
            }
          }

          if (mykey != null) {
            String value = (String) addressPrefixes.get(mykey);
            value = normalizePath(value, File.separatorChar);
            // Example: key "" with value "/out" gives "/out/" after normalizePath, so entry
            // "a/b.txt" becomes "/out/a/b.txt" on a '/' platform. An empty value stays empty, and
            // the entry resolves against the current directory.
            filePath = value + filePath.substring(mykey.length());
            outFilePath = filePath.replace('/', File.separatorChar);
            // Entry names can hold ".." or absolute forms. The canonical check rejects any that
            // resolve outside value, which fails the whole export with 22011.
            if (!isWithinFolder(value, outFilePath)) {
              throw new IOException("Archive entry is outside the export folder: " + entry.getName());
            }
          }
        }
        // Entries under none of the prefixes are skipped, not reported.
        if (outFilePath == null) {
          continue;
        }

        if (entry.isDirectory()) {
          new File(outFilePath).mkdirs();
          continue;
        }

        int index = outFilePath.lastIndexOf(File.separator);
        // index > 0 skips creating a folder when the only separator is the leading one, as for a
        // file at the filesystem root.
        if (index > 0) {
          File outFileFolder = new File(outFilePath.substring(0, index));
          if (!outFileFolder.exists()) {
            if (DebugLog.TRACE_INF) {
              dLog.prn("JarArchiveStrategy.exportFiles: create folder " + outFilePath);
            }
            outFileFolder.mkdirs();
          }
        }

        FileOutputStream fos = new FileOutputStream(outFilePath);
        dest = new BufferedOutputStream(fos, 2048);

        int count;
        byte data[] = new byte[2048];
        while ((count = jis.read(data, 0, 2048)) != -1) {
          dest.write(data, 0, count);
        }
        dest.flush();
        dest.close();
      }
      jis.close();
    }
    catch (Exception e) {
      closeQuietly(dest);
      closeQuietly(jis);
      closeQuietly(fis);
      IflowException me = new IflowException(22011, e);
      dLog.prnEx(me, "exportFiles: ");
      throw me;
    }

    dLog.prn(2, "exportFiles(): Completed");
  }


  /**
   * This method gets the input stream of one file stored in the archive file
   * 
   * @param archiveFile
   *          Archive file
   * @param filePath
   *          File path in the archive file
   * @return the stream positioned at the file, or null if the file is not found
   * @throws IflowException
   */
  public InputStream getInputStream(File archiveFile, String filePath) throws IflowException {
    dLog.prn(2, "getInputStream(" + filePath + "): Started");

    try {
      // A null or blank path returns null without opening the archive.
      if ((filePath == null) || filePath.trim().equals("")) {
        return null;
      }

      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.getInputStream: archive file is " + archiveFile.getAbsolutePath());
      }

      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.getInputStream: file path is " + filePath);
      }

      JarInputStream archiveIn = new JarInputStream(new FileInputStream(archiveFile));
      JarEntry entry;
      while ((entry = archiveIn.getNextJarEntry()) != null) {
        // The returned stream is positioned at the matched entry and yields only that entry's
        // bytes. The caller must close it to release the archive file. A missing entry gives null.
        if (entry.getName().equals(filePath)) {
          return archiveIn;
        }
      }
      archiveIn.close();
    }
    catch (Exception e) {
      IflowException me = new IflowException(22012, e);
      dLog.prnEx(me, "getInputStream: ");
      throw me;
    }

    dLog.prn(2, "getInputStream(): Completed");
    return null;
  }


  /**
   * Update one file in the archive file with the content of one stream
   * 
   * @param archiveFile
   *          Archive file
   * @param inputStream
   *          Input stream where the file is read
   * @param filePath
   *          File path in the archive file
   * @throws IflowException
   */
  public void updateFile(File archiveFile, InputStream inputStream, String filePath)
      throws IflowException {
    dLog.prn(2, "updateFile(" + filePath + "): Started");

    File destArchiveFile = null;
    JarInputStream origArchiveIn = null;
    JarOutputStream destArchiveOut = null;
    try {
      if ((filePath == null) || filePath.trim().equals("")) {
        return;
      }

      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.updateFile: archive file is " + archiveFile.getAbsolutePath());
      }

      if (DebugLog.TRACE_INF) {
        dLog.prn("JarArchiveStrategy.updateFile: file path is " + filePath);
      }

      String origArchivePath = archiveFile.getAbsolutePath();
      destArchiveFile = new File(origArchivePath + ".tmp");
      origArchiveIn = new JarInputStream(new FileInputStream(archiveFile));
      // The manifest is read by the jar input stream and not returned as an entry, so it is carried over here.
      destArchiveOut = (origArchiveIn.getManifest() != null)
          ? new JarOutputStream(new FileOutputStream(destArchiveFile), origArchiveIn.getManifest())
          : new JarOutputStream(new FileOutputStream(destArchiveFile));

      byte data[] = new byte[2048];
      JarEntry entry;
      while ((entry = origArchiveIn.getNextJarEntry()) != null) {
        // A fresh entry carrying only the name is written, so size and checksum are computed for
        // the new content instead of copied from the old entry.
        JarEntry entry2 = new JarEntry(entry.getName());
        destArchiveOut.putNextEntry(entry2);
        // Only an existing entry is replaced. If filePath matches no entry, the archive is
        // rewritten unchanged and inputStream is not read. inputStream is read to its end but not
        // closed here.
        if (entry.getName().equals(filePath)) {
          int count;
          while ((count = inputStream.read(data)) != -1) {
            destArchiveOut.write(data, 0, count);
          }
        }
        else {
          int count;
          while ((count = origArchiveIn.read(data)) != -1) {
            destArchiveOut.write(data, 0, count);
          }
        }
        destArchiveOut.closeEntry();
      }

      destArchiveOut.flush();
      destArchiveOut.close();
      origArchiveIn.close();

      if (!archiveFile.delete()) {
        throw new IOException("Unable to delete archive " + origArchivePath);
      }
      if (!destArchiveFile.renameTo(new File(origArchivePath))) {
        throw new IOException("Unable to rename " + destArchiveFile.getAbsolutePath() + " to " + origArchivePath);
      }
    }
    catch (Exception e) {
      closeQuietly(origArchiveIn);
      closeQuietly(destArchiveOut);
      if ((destArchiveFile != null) && archiveFile.exists()) {
        destArchiveFile.delete();
      }
      IflowException me = new IflowException(22013, e);
      dLog.prnEx(me, "updateFile: ");
      throw me;
    }
    dLog.prn(2, "updateFile(): Completed");
  }


  /**
   * This method closes a stream, ignoring a null stream and any error on closing
   */
  private void closeQuietly(Closeable stream) {
    if (stream != null) {
      try {
        stream.close();
      }
      catch (IOException e) {
        // Nothing more can be done with a stream that fails to close.
      }
    }
  }


  /**
   * This method trims folderAddress and appends the separator if folderAddress does not
   * already end with it
   * 
   * @param folderAddress
   * 
   * @return The normalized folder path
   * @throws Exception
   */
  private String normalizePath(String folderAddress, char separator) throws Exception {
    dLog.prn(2, "normalizePath(" + folderAddress + "): Started");

    if (folderAddress == null) {
      return folderAddress;
    }

    folderAddress = folderAddress.trim();
    
    // An empty string is returned unchanged, because lastIndexOf gives -1, which equals length() -
    // 1. Otherwise "lib" becomes "lib/" and "lib/" is kept.
    if (folderAddress.lastIndexOf(separator) != folderAddress.length() - 1) {
      folderAddress = folderAddress + separator;
    }
    
    dLog.prn(2, "normalizePath(): Completed");
    return folderAddress;
  }


  /**
   * This method checks whether a file path resolves to a location inside the given folder
   * 
   * @param folderPath
   *          The folder path, an empty path meaning the current directory
   * @param filePath
   *          The file path
   * @return true if the file path lies inside the folder
   * @throws IOException
   */
  private boolean isWithinFolder(String folderPath, String filePath) throws IOException {
    // An empty folder path means the current directory.
    File folder = new File((folderPath == null || folderPath.length() == 0) ? "." : folderPath).getCanonicalFile();
    File file = new File(filePath).getCanonicalFile();
    String folderName = folder.getPath();
    if (!folderName.endsWith(File.separator)) {
      folderName = folderName + File.separator;
    }
    // Canonical forms resolve ".." and symbolic links before comparing. The trailing separator
    // keeps "/out" from accepting a sibling such as "/outside/x".
    return file.equals(folder) || file.getPath().startsWith(folderName);
  }


  /**
   * This method gets all the files under directory
   * 
   * @param directoryPath
   *          The directory path
   * 
   * @return All the file path
   * @throws Exception
   */
  private String[] getFilesFromDir(String directoryPath) throws Exception {
    dLog.prn(2, "getFilesFromDir(" + directoryPath + "): Started");

    Vector filePaths = new Vector();
    File directory = new File(directoryPath);
    // A missing path or a plain file gives null, not an empty array.
    if (!directory.exists() || !directory.isDirectory()) {
      return null;
    }

    File[] files = directory.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          // Recurses into subfolders, so the result holds files only, as absolute paths; empty
          // folders add nothing.
          String[] childFilePaths = getFilesFromDir(files[i].getAbsolutePath());
          if (childFilePaths != null) {
            for (int k = 0; k < childFilePaths.length; k++) {
              filePaths.addElement(childFilePaths[k]);
            }
          }
        }
        else {
          filePaths.addElement(files[i].getAbsolutePath());
        }
      }
    }

    if (filePaths == null) {
      return null;
    }

    String[] fileArray = new String[filePaths.size()];
    for (int i = 0; i < filePaths.size(); i++) {
      fileArray[i] = (String) filePaths.elementAt(i);
    }

    dLog.prn(2, "getFilesFromDir(): Completed");
    return fileArray;
  }
}
