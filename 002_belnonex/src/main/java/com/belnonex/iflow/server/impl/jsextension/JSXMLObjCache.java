package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSXMLObjCache extends ScriptableObject
{
  private static DebugLog dLog = new DebugLog("JSXMLObjCache");
  
  /**
   * Default maximum number of files kept in the cache.
   */
  private static final int MRU_CACHE_MAX_SIZE = 5;
  /**
   * Cache and MRU list are static, so every instance shares them. Every cached key is also in
   * mruList.
   */
  private static HashMap fileCache = new HashMap();
  private static LinkedList mruList = new LinkedList();
  /**
   * Minimum interval between modification checks for each cached file.
   */
  private static int fileModCheckFrequencySecs = 60;
  private static int maxMruDepth = MRU_CACHE_MAX_SIZE;
  
  //if the DD adapter host is this machine, config files are read directly with a File().
  //otherwise they are referenced by a URL under the server base URL.
  //this will be used by the getiFlowConfigFile method below 
  private boolean iFlowConfigFilesAreOnThisMachine = true;
  
  
  //static sysProperties needs to be set otherwise getiFlowConfigFile(String) will
  //fail
  private static Properties sysProp = new Properties();
  
  public String getClassName() {
    return "JSXMLObjCache";
  }
  
  /**
   * The local-versus-remote decision is made here from sysProp, so setSysProperties must be called
   * before construction.
   */
  public JSXMLObjCache() {
    dLog.prn(2,"JSXMLObjCache(): Inside Constructor");
    
    try {
      //hostname is the name of the machine we're on
      String hostname = InetAddress.getLocalHost().getHostName();
      String dmsAdptrHost = sysProp.getProperty("DDAdapterHost");
      
      //if the adapter host is a different machine, we need to read the xml files differently
      if (dmsAdptrHost != null && !dmsAdptrHost.equalsIgnoreCase(hostname)) {
        dLog.prn (new StringBuffer("JSXMLObjCache() DMS running on different Host! host name =")
                    .append (hostname)
                    .append (" DMS host name =")
                    .append (dmsAdptrHost).toString());
        // Stays true when DDAdapterHost is unset or hostname lookup fails.
        iFlowConfigFilesAreOnThisMachine=false;
      }
    } catch (UnknownHostException netEx) {
      dLog.prnEx (netEx, "JSXMLObjCache: Unable to get local hostname");
    }
  }
  
  
  // Set the maximum number of files to cache. The least recently used
  // files are dropped first
  public void setMaxMruSize(int maxSize) {
    dLog.prn(2,"setMaxMruSize(" + maxSize + "): Started");
    // Non-positive sizes are ignored. Shrinking evicts the least recently used files at once.
    if (maxSize > 0) {
      while(maxSize <   mruList.size()) {
        String s = (String)mruList.removeLast();
        fileCache.remove(s);
      }
      maxMruDepth = maxSize;
    }
    dLog.prn(2,"setMaxMruSize(): Completed");   
  }
  
  public int getMaxMruSize() {
    return maxMruDepth;
  }
  
  
  //Returns the data found at xpath in the given iFlow config xml file.
  //The file is read into the cache if it is not already there.
  public String jsFunction_getConfigXMLData(String fileName, String xpath) throws Exception{
    dLog.prn(2,"jsFunction_getConfigXMLData(" + fileName + ", " + xpath + "): Started");
    
    try {
      // Keyed by the name as given, so two spellings of the same file are cached separately.
      FileCacheEntry ent = findInCache(fileName);
      if (ent == null) {
        //the file wasn't in the cache, so we have to read it.
        //this method call will manage whether it's a File or URL that ends up in the cache
        ent = getiFlowConfigFile(fileName);
        ent = addFileToCache(fileName, ent);
      }
      
      debugPrintCache();
      dLog.prn(2,"jsFunction_getConfigXMLData(): Completed");
      // getXmlFileObj may re-read the file first if it has changed on disk.
      return ent.getXmlFileObj().jsFunction_getXMLData(xpath);
    } catch(Exception e) {
      dLog.prnEx(e, "jsFunction_getConfigXMLData(): ");
      e.printStackTrace();
      throw e;
    }
  }
  
  
  //gets an Xml iFlow config file. on this machine it is looked up in the DMSRoot
  //folders; otherwise a URL under ServerBaseURL + "Config/" is used
  private FileCacheEntry getiFlowConfigFile(String iflowConfFileName)
  throws IOException {
    if (iFlowConfigFilesAreOnThisMachine) {
      File f = getXmlConfigFile(iflowConfFileName);
      return new FileCacheEntry(f);
    } else {
      // The base URL is concatenated as is, so it must end with a path separator for "Config/" to
      // land under it.
      String baseUrl = sysProp.getProperty("ServerBaseURL");
      StringBuffer httpUrl = new StringBuffer(baseUrl);
      httpUrl.append("Config");
      httpUrl.append("/");
      httpUrl.append(iflowConfFileName);
      return new FileCacheEntry(new URL(httpUrl.toString()));
    }
  }
  
  
  //This method finds the xml config file. it searches through
  //all the DMSRoot folders, for a match.
  private File getXmlConfigFile(String configFileName) throws IOException {
    // DMSRoot is a comma-separated list of roots. The first root whose Config folder holds the
    // file wins, so order matters.
    String dmsRoot = sysProp.getProperty("DMSRoot");
    StringTokenizer st = new StringTokenizer(dmsRoot, ",");
    
    while (st.hasMoreTokens()) {
      String one = st.nextToken();
      String fPath = new StringBuffer(one).append(File.separator).append("Config").toString();
      File configDir = new File(fPath);
      File f = new File(configDir, configFileName);
      // Rejects names that resolve outside the Config folder, e.g. "../other.xml".
      if (f.exists() && isWithinFolder(configDir, f)) {
        return f;
      }
    }
    throw new FileNotFoundException(new StringBuffer(dmsRoot).append(" : ").append(configFileName).toString());
  }
  
  
  //checks that the file resolves to a location inside the given folder
  private static boolean isWithinFolder(File folder, File f) throws IOException {
    String base = folder.getCanonicalPath();
    // The trailing separator stops "/a/Config" from accepting "/a/ConfigOld/x.xml".
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return f.getCanonicalPath().startsWith(base);
  }
  
  
  // locate file in cache & ensure it is at the front of the MRU list
  private FileCacheEntry findInCache(String fileName) {
    FileCacheEntry ent = (FileCacheEntry)fileCache.get(fileName);
    if (ent != null) {
      // A cached entry implies mruList is non-empty, so getFirst does not throw here.
      String s = (String)mruList.getFirst();
      if (s.equals(fileName) == false) {
        // Move to front of MRU List
        int idx = mruList.indexOf(fileName);
        if (idx != -1) {
          mruList.remove(idx);
        }
        mruList.addFirst(fileName);
      }
    }
    // null when not cached; the caller reads the file in that case
    return ent;
  }
  
  
  // add file to cache & ensure it is at the front of the MRU list
  private FileCacheEntry addFileToCache(String fileName , FileCacheEntry entry) 
  throws IOException {
    fileCache.put(fileName, entry);
    // Callers add only names not found in the cache, so no name appears twice in mruList.
    mruList.addFirst(fileName);
    // The list grows by one per add, so one eviction is enough to restore the limit.
    if (mruList.size() > maxMruDepth) {
      // Remove Last entry from cache
      String s = (String)mruList.removeLast();
      fileCache.remove(s);
    }
    return entry;
  }

  
  // prints out the current state of the MRU cache for debugging purposes
  public void debugPrintCache() {
    dLog.prn(2,"debugPrintCache(): Started");
    dLog.prn("========== JSXMLObjCache Cache snapshot ====");
    dLog.prn("");
    dLog.prn(" MRU List size:" + mruList.size() + " - Map size:" + fileCache.size());
    
    Iterator itr = mruList.iterator();
    while (itr.hasNext()) {
      String nm = (String)itr.next();
      FileCacheEntry ent = (FileCacheEntry)fileCache.get(nm);
      dLog.prn("File Name:" + nm);
      if (ent != null) {
        dLog.prn("\tRead into Cache:" + new Date(ent.getFileReadTimestamp()));
        dLog.prn("\tLast file Mod check:" + new Date(ent.getLastFileModTimeCheckTimestamp()));
      }
      dLog.prn("");
    }
    dLog.prn(2,"debugPrintCache(): Completed");
  }
  
  
  public Object get(String udaName, Scriptable start) {
    dLog.prn("JSXMLObjCache:get(Name " + udaName +  ")");
    return super.get(udaName, start);
  }
  public void put(String udaName,Scriptable start, Object value) {
    dLog.prn("JSXMLObjCache:put(Name " + udaName + " Value " + value +  ")");
    super.put(udaName, start, value);
  }
  
  //sets the static Properties object used to locate the config files
  public static void setSysProperties(Properties prop) {
    sysProp = prop;
  }
  
  //class: FileCacheEntry 
  // used to store contents of file and base line file modification times
  //
  // built either from a file system File or from a http URL; one of srcFile
  // or httpUrl is non-null
  private static class FileCacheEntry
  {
    private long fileReadTimestamp;
    private long lastFileModTimeCheckTimestamp;
    private JSXMLObject xmlFileObj;
    private File srcFile;
    private URL httpUrl;
    
    /**
     * Leaves both srcFile and httpUrl null unless readFile succeeds.
     */
    public FileCacheEntry(String fileName) throws IOException 
    {
      readFile(new File(fileName));
    }
    
    //the constructor, accepting a File
    public FileCacheEntry(File f) throws IOException
    {
      httpUrl = null;
      srcFile = f;
      readFile(srcFile);
    }
    
    //the constructor, accepting a URL
    public FileCacheEntry(URL httpUrl) throws IOException {
      srcFile = null;
      fetchXmlFromHttp(httpUrl);
    }
    
    
    private void fetchXmlFromHttp(URL fromUrl) throws IOException {
      //only the url is stored; no xml is read from it
      this.httpUrl = fromUrl;
    }
    
    
    //reads the contents of an xml file
    private void readFile(File f)
    throws IOException
    {
      // File must exist and be readable. Parse failures become IOException.
      if (f.exists() && f.canRead()) {
        srcFile = f;
        try {
          xmlFileObj = new JSXMLObject(srcFile.getCanonicalPath());
        } catch(Exception ex) {
          IOException wrapper = new IOException("Error reading file:" +
              srcFile.getCanonicalPath());
          dLog.prnEx (wrapper, "readFile(): ");
          throw wrapper;
        }
        // Timestamps change only after a successful parse, so a failed re-read keeps the previous
        // content.
        fileReadTimestamp = System.currentTimeMillis();
        lastFileModTimeCheckTimestamp = fileReadTimestamp;
      } else {
        throw new FileNotFoundException(f.getCanonicalPath());
      }
    }
    
    public long getFileReadTimestamp()
    {
      return fileReadTimestamp;
    }
    
    
    public long getLastFileModTimeCheckTimestamp()
    {
      return lastFileModTimeCheckTimestamp;
    }
    
    
    public JSXMLObject getXmlFileObj()
    throws IOException
    {
      //check to see if the file has changed
      checkFileModTime();
      return xmlFileObj;
    }
    
    
    private void checkFileModTime() 
    throws IOException
    {
      long now = System.currentTimeMillis();
      // With the default 60 seconds, a file is checked at most once every 60000 ms; reads in
      // between use the cached content.
      if (now - lastFileModTimeCheckTimestamp > (fileModCheckFrequencySecs * 1000)) {
        if (srcFile.lastModified() > fileReadTimestamp) {
          //file has changed - re-read it
          readFile(srcFile);
        }
        // Advanced even when the file is unchanged, so the next check waits a full interval.
        lastFileModTimeCheckTimestamp = now;
      }
    }
    
    
    public static int getFileModCheckFrequencySecs()
    {
      return fileModCheckFrequencySecs;
    }
    
    
    /**
     * Static, so the new interval applies to every cached entry at its next check.
     */
    public static void setFileModCheckFrequencySecs(int i)
    {
      fileModCheckFrequencySecs = i;
    }
  }
}
