/*
 * Moves workflow-application files between a package working directory and their real locations on
 * the server, rewriting path patterns inside the files as they move. For each manifest component
 * of the requested type, the virtual path is the working directory plus the component location,
 * and the real path is that location passed through rewritePattern with the manifest's
 * virtual-to-real mapping. importFilesIntoBPM copies virtual files to real ones,
 * exportFilesFromBPM copies real files back and rewrites them with the reverse mapping, and
 * checkFilesWithBPM flags components so that a later import overwrites existing files. Every
 * public method is static synchronized, so all calls share the class lock and run one at a time.
 */
package com.belnonex.iflow.common.wfapp;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.IflowException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WFAppUtil {

  private static DebugLog dLog = new DebugLog("WFAppUtil");

  /**
   * Substitutes the mapping's keys with their values in str until no key remains in the text, and
   * returns the result. Any exception is logged and rethrown as IflowException 22024.
   */
  public static synchronized String rewritePattern(String str, Hashtable mapping) throws IflowException {
    try {
      if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.rewritePattern: before str is "+str);
      StringBuffer strBuf = new StringBuffer(str);
      String strP = null;
      int iStr = -1;
      boolean bRetry = true;
      // Each pass picks the longest key present and replaces every occurrence of it. With keys
      // "$A" and "$AB" and the text "$AB/$A", "$AB" goes first, so "$A" cannot break it up. A
      // later pass also sees the substituted values, so a value that contains another key is
      // rewritten too.
      while (bRetry) {
        strP = null;
        iStr = -1;
        Enumeration sElements = mapping.keys();
        while (sElements.hasMoreElements()) {
          String oldPattern = (String)sElements.nextElement();
          if (oldPattern.equals("/")) continue; // to avoid the disaster of replacing every "/" in the text
          // Because the test is strict, the first of several equally long keys found wins, and
          // Hashtable enumeration order is not defined.
          if (strBuf.indexOf(oldPattern) >= 0 && oldPattern.length() > iStr) {
            iStr = oldPattern.length();
            strP = oldPattern;
          }
        }
        if (strP != null) {
          int jStr = 0;
          String strM = (String)mapping.get(strP);
          // Applies only when "_ROOT" appears past the start of the key and the key's first
          // occurrence is preceded by a double quote. The pattern then grows to the closing quote,
          // and each slash or backslash in the tail becomes '/' in the replacement. For example,
          // with $X_ROOT mapped to "base", "\"$X_ROOT\\a\\b\"" gives the pattern $X_ROOT\a\b and
          // the replacement base/a/b.
          if (strP.indexOf("_ROOT")>0 && (jStr = strBuf.indexOf(strP)) > 0 && strBuf.charAt(jStr-1) == '"') {
            // try accounting for field name after "$REAL_ROOT/"
            for (int z=jStr+strP.length(); z<strBuf.length(); z++) {
              if (strBuf.charAt(z) == '"') break;
              char c = strBuf.charAt(z), cNN=c;
              if (c == '\\' || c =='/') {
                cNN = '/';  // new pattern
              }
              strP = strP + c;
              strM = strM + cNN;
            }
            // Backslashes from the mapped value itself are also turned into forward slashes, so
            // the whole quoted path uses '/'.
            strM = strM.replace('\\', '/');
          }
          // Replaces every occurrence of the chosen pattern before the outer loop searches for
          // keys again.
          while ((jStr = strBuf.indexOf(strP)) >= 0)
            strBuf = strBuf.replace(jStr, jStr+strP.length(), strM);
        } else
          bRetry = false;
      }
      str = strBuf.toString();
      return str; 
    } catch (Exception e) {
      IflowException ie = new IflowException(22024, e);
      dLog.prnEx(ie, "rewritePattern: ");
      throw ie;
    }
  }

  /**
   * Rewrites the file in place. It decodes the whole file as UTF-8, applies the string rewrite,
   * and writes the result back as UTF-8.
   */
  public static synchronized void rewritePattern(File file, Hashtable mapping) throws IflowException {
    try {
      if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.rewritePattern: file is "+file.getAbsolutePath());
      FileInputStream fin = new FileInputStream(file);
      StringBuffer strBuf = new StringBuffer();
      // The buffer is sized to the file length, and a single read fills it.
      int isize = (int)file.length();
      byte buf[] = new byte[isize];
      int iread = 0;
      try {
        if ((iread = fin.read(buf)) != -1) {
          strBuf = strBuf.append(new String(buf, 0, iread, "UTF-8"));
        }
      } finally {
        fin.close();
      }
      String wIn = rewritePattern(strBuf.toString(), mapping);
      // Opening with append set to false truncates the file before the rewritten text is written.
      FileOutputStream fos = new FileOutputStream(file, false);
      try {
        buf = wIn.getBytes("UTF-8");
        fos.write(buf);
        fos.flush();
      } finally {
        fos.close();
      }
    } catch (Exception e) {
      IflowException ie = new IflowException(22024, e);
      dLog.prnEx(ie, "rewritePattern: ");
      throw ie;
    }
  }

  /**
   * Imports each component of the given type from the working directory to its real location. It
   * does this only when the virtual file exists and either the real file is missing or the
   * component's operation is 1. Any failure, including a rejected location, is wrapped as
   * IflowException 22025.
   */
  public static synchronized void importFilesIntoBPM(WFAppManifest manifest, String type) throws IflowException {
	dLog.prn(2, "importFilesIntoBPM("+type+"): Started");
    try {
      if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.importFilesIntoBPM");
      if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.importFilesIntoBPM: file type is "+type);
      WFAppComponent sc[] = manifest.getServerComponents();
      String wd = manifest.getWorkingDir();
      if (sc != null) {
        for (int i=0; i<sc.length; i++) {
          WFAppComponent wc = sc[i];
          // Separators are normalized before the location is checked and used for both the virtual
          // and the real path.
          String clocation = wc.getLocation().replace('\\', File.separatorChar);
          if (wc.getType() != null && wc.getType().equals(type)) {
            // Rejects ".." segments before any path is built, so a location cannot climb out of
            // the working directory.
            checkLocation(clocation);
            String vloc = wd + File.separator + clocation;
            // The real path comes from rewriting the location string itself with the
            // virtual-to-real mapping.
            String rloc = WFAppUtil.rewritePattern(clocation, manifest.getVirtualToRealMapping());
            File vfn = new File(vloc);
            File rfn = new File(rloc);
            if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.importFilesIntoBPM: from virtual file "+vfn.getAbsolutePath());
            if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.importFilesIntoBPM: to real file "+rfn.getAbsolutePath());
            if (vfn.exists()) {
              if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.importFilesIntoBPM: found virtual file "+vfn.getAbsolutePath());
              // operation 1: overwrite an existing real file
              if (!rfn.exists() || wc.getOperation() == 1) {
                if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.importFilesIntoBPM: import virtual file "+vfn.getAbsolutePath());
                //work out the parent folder in real folder and create if not exist
                String mrpath = rfn.getAbsolutePath().substring(0,rfn.getAbsolutePath().lastIndexOf(File.separator));
                // Builds the parent folder of the real file from its last separator and creates
                // any missing directories, so the copy below can open its output file.
                File mrFolder = new File(mrpath); 
                if(!mrFolder.exists()) mrFolder.mkdirs();
                
                //Backup existing file
                if(rfn.exists() && wc.getType().equals("CONFIG_FILE")) {
                  // Only CONFIG_FILE components that already exist are backed up before they are
                  // deleted.
                  FileInputStream fin = new FileInputStream(rfn);
                  try {
                	
                	// Create directory called wfapp_backup next to the real file
                  String backupFolderPath = rfn.getAbsolutePath();
                  // The backup goes into a "wfapp_backup" folder next to the real file, so
                  // /x/app.cfg is copied to /x/wfapp_backup/app.cfg, replacing any earlier backup
                  // of the same name.
                  backupFolderPath = backupFolderPath.substring(0,backupFolderPath.lastIndexOf(File.separator)) + File.separator + "wfapp_backup";
                
                	File backFolder = new File(backupFolderPath); 
                	if(!backFolder.exists()) backFolder.mkdirs();
                	
                	// File name for backup is the actual name
                	String backupFilePath = backFolder.getAbsolutePath() + File.separator + rfn.getName();
                	
                  // Copy existing file into the backup folder
                  FileOutputStream fos = new FileOutputStream(new File(backupFilePath), false);
                  try {
                  byte buf[] = new byte[512];
                  int iread = 0;
                  while ((iread = fin.read(buf)) != -1) {
                    fos.write(buf, 0, iread);
                    fos.flush();
                  }
                  } finally {
                    fos.close();
                  }
                  } finally {
                    fin.close();
                  }
                }
                
                //Delete existing file
                if(rfn.exists()) rfn.delete();
                // The working copy is rewritten in place first, so the real file receives the
                // already rewritten content.
                if (wc.isPatternRewritingEnabled()) WFAppUtil.rewritePattern(vfn, manifest.getVirtualToRealMapping());
                byte buf[] = new byte[512];
                FileInputStream fin = new FileInputStream(vfn);
                try {
                FileOutputStream fos = new FileOutputStream(new File(rloc), false);
                try {
                int iread = 0;
                while ((iread = fin.read(buf)) != -1){
                  fos.write(buf, 0, iread);
                  fos.flush();  
                }
                } finally {
                  fos.close();
                }
                } finally {
                  fin.close();
                }
                // The virtual file is removed after a successful copy, so a second import of the
                // same manifest finds nothing to copy for this component.
                vfn.delete();
              }
            }
          }
        }
      }
    } catch (Exception e) {
      IflowException ie = new IflowException(22025, e);
      dLog.prnEx(ie, "importFilesIntoBPM: ");
      throw ie;
    }
    dLog.prn(2, "importFilesIntoBPM(): Completed");
  }

  /**
   * Copies each existing real file of the given type into the working directory, then, when
   * enabled, rewrites the copy with the real-to-virtual mapping. Failures are wrapped as
   * IflowException 22048.
   */
  public static synchronized void exportFilesFromBPM(WFAppManifest manifest, String type) throws IflowException {
	dLog.prn(2, "exportFilesFromBPM("+type+"): Started");
    try {
      if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.exportFilesFromBPM: package name is "+manifest.getPackageName());
      if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.exportFilesFromBPM: file type is "+type);
      WFAppComponent sc[] = manifest.getServerComponents();
      String wd = manifest.getWorkingDir();
      if (sc != null) {
        for (int i=0; i<sc.length; i++) {
          WFAppComponent wc = sc[i];
          if (wc.getType() != null && wc.getType().equals(type)) {
            // Here the raw location is checked and used without separator normalization.
            checkLocation(wc.getLocation());
            String vloc = wd + File.separator + wc.getLocation();
            String rloc = WFAppUtil.rewritePattern(wc.getLocation(), manifest.getVirtualToRealMapping());
            File vfn = new File(vloc);
            File rfn = new File(rloc);
            if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.exportFilesFromBPM: from real file "+rfn.getAbsolutePath());
            if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.exportFilesFromBPM: to virtual file "+vfn.getAbsolutePath());
            
            // Create destination folder if not present
            String vPath = vfn.getAbsolutePath();
            // Creates the virtual parent folder only when the absolute path has a separator past
            // its first character.
            if(vPath.lastIndexOf(File.separator) > 0) {
            	vPath = vPath.substring(0,vPath.lastIndexOf(File.separator));
            	File vFolder = new File(vPath);
            	if(!vFolder.exists()) vFolder.mkdirs();
            }
            
            if (rfn.exists()) {
              FileInputStream fin = new FileInputStream(rfn);
              try {
              FileOutputStream fos = new FileOutputStream(vfn, false);
              try {
              byte buf[] = new byte[512];
              int iread = 0;
              while ((iread = fin.read(buf)) != -1) {
                fos.write(buf, 0, iread);
                fos.flush();
              }
              } finally {
                fos.close();
              }
              } finally {
                fin.close();
              }
            }
            // Rewriting uses the reverse mapping, so real paths written into the file become
            // virtual patterns again.
            if (wc.isPatternRewritingEnabled()) WFAppUtil.rewritePattern(vfn, manifest.getRealToVirtualMapping());
          }
        }
      }
    } catch (Exception e) {
      IflowException ie = new IflowException(22048, e);
      dLog.prnEx(ie, "exportFilesFromBPM: ");
      throw ie;
    }
    dLog.prn(2, "exportFilesFromBPM(): Completed"); 
  }

  /**
   * Sets operation 1 on every component of the given type, which makes importFilesIntoBPM
   * overwrite existing real files. It returns the same manifest object it was given, and failures
   * are wrapped as IflowException 22026.
   */
  public static synchronized WFAppManifest checkFilesWithBPM(WFAppManifest manifest, String type) throws IflowException {
	dLog.prn(2, "checkFilesWithBPM("+type+"): Started");
    try {
      if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.checkFilesWithBPM: package name is "+manifest.getPackageName());
      if (DebugLog.TRACE_INF) dLog.prn("WFAppUtil.checkFilesWithBPM: file type is "+type);
      WFAppComponent sc[] = manifest.getServerComponents();
      manifest.getWorkingDir();
      if (sc != null) {
        for (int i=0; i<sc.length; i++) {
          WFAppComponent wc = sc[i];
          if (wc.getType() != null && wc.getType().equals(type)) {
            String rloc = WFAppUtil.rewritePattern(wc.getLocation(), manifest.getVirtualToRealMapping());
            new File(rloc);
            wc.setOperation(1);
          }
        }
      }
      dLog.prn(2, "checkFilesWithBPM(): Completed");
      return manifest;
    } catch (Exception e) {
        IflowException ie = new IflowException(22026, e);
        dLog.prnEx(ie, "checkFilesWithBPM: ");
        throw ie;
    }
  }

  /**
   * Splits on both slash and backslash and throws IllegalArgumentException if any segment is
   * exactly "..". Names such as "..x" pass.
   */
  private static void checkLocation(String location) {
    String[] parts = location.split("[\\\\/]");
    for (int k=0; k<parts.length; k++) {
      if (parts[k].equals("..")) {
        throw new IllegalArgumentException("Invalid component location: "+location);
      }
    }
  }

  /**
   * Returns only the direct children of parent that are elements, in document order. Text, comment
   * and other nodes are skipped.
   */
  public static synchronized Enumeration getChildElements(Element parent) {
    Vector res = new Vector();
    NodeList nList = parent.getChildNodes();
    for (int i=0; i<nList.getLength(); i++) {
      Node n = nList.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE)
        res.add(n);
    }
    return res.elements();
  }
  
  /**
   * Deletes depth-first: the contents of a directory go before the directory itself, and a plain
   * file is deleted directly.
   */
  public static synchronized boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
        String[] children = dir.list();
        for (int i=0; i<children.length; i++) {
            boolean success = deleteDir(new File(dir, children[i]));
            // Stops at the first failure and returns false, leaving the entries already deleted
            // gone and the rest in place.
            if (!success) {
                return false;
            }
        }
    }

    // The directory is now empty so delete it
    return dir.delete();
  }
}
