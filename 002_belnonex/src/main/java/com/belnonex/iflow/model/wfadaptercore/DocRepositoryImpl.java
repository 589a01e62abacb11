/*
 * Keeps a local working area on disk for documents stored in a DMS and moves bytes between the two
 * through the DMS user agent. createDocRepositoryObj does the disk setup lazily, and almost every
 * public method calls it first. It builds <root>/TWFRepository with ReadAttachment and
 * WriteAttachment folders, loads the document type list (type name mapped to "handler,extensions")
 * and deserializes the list of locked documents. Checking out copies a DMS file into one of those
 * folders, optionally locking it and recording it in _lockedDocs. Checking in streams an edited
 * local copy back, unlocks it and deletes both local copies, while viewDoc checks out and then
 * launches the handler registered for the file's extension. Paths are normalized to forward
 * slashes and, except in checkIn and isResourceExists, must pass isDMSPath before the DMS is
 * touched.
 */
package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DMSObject;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.DocType;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.model.wfadapter.Folder;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Document repository over one DMS, keeping its type list and locked-document list both in memory
 * and in files under _localRoot.
 */
public class DocRepositoryImpl implements DocRepository {

  /**
   * DMS behind every remote call; methods that read or write content cast it to DMSImpl to reach
   * its user agent.
   */
  private DMS _dms = null;
  /**
   * DocTypeImpl entries loaded from TYPES_FILE and changed by addDocType/removeDocType; lookups
   * scan them in order and the first match wins.
   */
  private Vector _types = new Vector();
  /**
   * DocumentImpl entries checked out with a lock, newest at index 0, serialized to LOCKED_FILE
   * plus a host-name suffix after every change.
   */
  private Vector _lockedDocs = new Vector();
  /**
   * Base directory for local files; after a successful setup it points at the TWFRepository
   * subfolder, not at the value the constructor received.
   */
  private String _localRoot = null;

  private static final String REPOS_DIR = "TWFRepository";
  private static final String TYPES_FILE = "DocTypes.prop";
  private static final String LOCKED_FILE = "LockedDocs";
  private static final String READ_DIR = "ReadAttachment";
  private static final String WRITE_DIR = "WriteAttachment";
  /**
   * Passed as the second argument to every dmsOpenForWritting call in this class.
   */
  private int fileSizeInk = 8;
  /**
   * Becomes true only after every setup step in createDocRepositoryObj succeeds; while it is
   * false, each call repeats the whole setup.
   */
  private boolean diskInitialized = false;

  /**
   * Leaves _dms and _localRoot null; nothing is created on disk until a method runs the setup.
   */
  public DocRepositoryImpl() {
    Log.println(2, "DocRepositoryImpl(): Inside Constructor");
  }

  /**
   * Stores only the DMS; disk setup waits for the first method that needs it, and with _localRoot
   * still null it then falls back to user.home.
   */
  public DocRepositoryImpl(DMS dms) throws ModelInternalException {
    Log.println(2, "DocRepositoryImpl(): Inside Constructor");
    _dms = dms;
    diskInitialized = false;
  }

  /**
   * Runs the disk setup at once; any failure is rethrown as ModelInternalException 18430, so a
   * constructed object always has its folders in place.
   */
  public DocRepositoryImpl(DMS dms, String localRoot) throws ModelInternalException {
    Log.println(2, "DocRepositoryImpl(dms, " + localRoot + "): Inside Constructor");
    _dms = dms;
    _localRoot = localRoot;

    try {
      createDocRepositoryObj(_dms);
    } catch ( Exception e ) {
      ModelInternalException error = new ModelInternalException(18430, e);
      Log.println(0, "DocRepositoryImpl.<constructor>: " + error);
      throw error;
    }
  }

  /**
   * Returns a FolderImpl only when the path equals a DMS root folder or its parent's listing holds
   * an entry with the same name (compared ignoring case) and type 1. Every other case, including
   * any exception, yields null and never throws. Example: "Root/A/B/" loses its trailing slash,
   * the parent "Root/A/" is listed, and an entry named "B" is looked for.
   */
  public Folder getFolder(String folderPath) {
    Log.println(2, "DocRepositoryImpl.getFolder(" + folderPath + "): Started");

    if ((folderPath == null) || (folderPath.length() == 0)) {
      Log.println(2, "DocRepositoryImpl.getFolder(): Completed");
      return null;
    }
    // Backslashes become slashes before the root check, so Windows-style input is matched the same
    // way as slash paths.
    folderPath = folderPath.replace('\\', '/');
    // Return null if this folder is not in the DMS
    try {
      // Errors from isDMSPath, including the "/../" rejection, turn into a null result rather than
      // an exception.
      if (!isDMSPath(folderPath)) {
        Log.println(2, "DocRepositoryImpl.getFolder(): Completed");
        return null;
      }
    } catch (ModelException e) {
      Log.println(2, "DocRepositoryImpl.getFolder(): Completed");
      return null;
    }

    // remove trailing slashes from the path
    while (folderPath.endsWith("/")){
      folderPath = folderPath.substring(0, folderPath.length() - 1);
    }

    boolean folderFound = false;
    Folder folder = null;
    String[] rootNames = null;
    String[] names = null;
    int[] types = null;
    DMSEntityValue entityValues = null;
    String parentFolder = null;

    // Exceptions are caught for all posible error cases. In all exception
    // cases in this try block it is not possible to get or instantiate
    // the required folder.
    try {

      // The folder object is built before its existence is known; its getName() supplies the name
      // matched against the parent listing.
      folder = new FolderImpl(folderPath, _dms);

      // Check if this is one of the top level folders, otherwise
      // we have to search the parent folder to see if we have the right
      // one.
      rootNames = getDMS().getRootFolderNames();
      for (int i = 0; i < rootNames.length; i++) {
        String rootFolder = rootNames[i];

        if (rootFolder.indexOf('\\') >= 0) {
          // This exception is caught by the catch below, so a root name containing a backslash
          // makes getFolder return null.
          throw new ModelInternalException(0,
                                           "A root folder path of the DMS system has a backslash in it.  " +
                                           "This should never be the case, and the DMS should assure upon " +
                                           "startup that all rot folder paths are normalized to use only " +
                                           "forward slashes.  Apparently this is not being done.  " +
                                           "Path received was: " + rootFolder);


        }
        // Only one trailing slash is removed from the root name, which is then compared ignoring
        // case, e.g. root "Docs/" matches path "docs".
        if (rootFolder.endsWith("/"))
          rootFolder = rootFolder.substring(0,rootFolder.length()-1);

        if (rootFolder.equalsIgnoreCase(folderPath)) {
          Log.println(2, "DocRepositoryImpl.getFolder(): Completed");
          return folder;
        }
      }

      // With no slash, index is -1, substring(0, 0) is empty and the parent becomes "/".
      int index = folderPath.lastIndexOf('/');


      // The separator is kept: for "Root/A/B" the index is 6 and the parent is "Root/A/".
      parentFolder = folderPath.substring(0, index + 1);
      if (!parentFolder.endsWith("/")) {
        parentFolder += '/';
      }
      parentFolder = parentFolder.replace('\\', '/');
      entityValues = _dms.getFolderContents(parentFolder);


    } catch (Exception e) {
      Log.println(0, "DocRepositoryImpl.getFolder : " + e);
      Log.println(2, "DocRepositoryImpl.getFolder(): Completed");
      return null;

    }

    // Reached only when the try block finished; names and types are parallel arrays from the same
    // listing.
    names = entityValues.getNames();
    types = entityValues.getTypes();

    // Check all the names and types of the Objects returned, if the name
    // matches the folder name and the type is a folder then return the
    // folder, otherwise return null.
    for (int i = 0; i < names.length; i++) {
      String name = names[i];

      if (name.equalsIgnoreCase(folder.getName()) && types[i] == 1) {

        folderFound = true;
        break;
      }

    }

    if (folderFound) {
      Log.println(2, "DocRepositoryImpl.getFolder(): Completed");
      return folder;
    }
    Log.println(2, "DocRepositoryImpl.getFolder(): Completed");
    return null;
  }

  /**
   * Confirms that a document exists before returning it, by locating its parent with getFolder and
   * scanning that folder for an entry with the same name (ignoring case) and type 2. It throws
   * 19508 for a null or empty path, 18444 outside the DMS, 18443 when the parent folder is not
   * found, and 18442 when the path has no slash or no entry matches.
   */
  public Document getDocument(String docPath) throws ModelInternalException {



    Log.println(2, "DocRepositoryImpl.getDocument(" + docPath + "): Started");
    Document document = null;
    int index;
    DMSObject[] objects = null;
    Folder folder = null;
    String parentPath = null;
    boolean returnDoc = false;


    if ((docPath == null) || (docPath.equalsIgnoreCase(""))) {
      ModelInternalException error = new ModelInternalException(19508);
      Log.println(0, "DocRepositoryImpl.getDocument: " + error);
      throw error;
    }
    docPath = docPath.replace('\\','/');

    // Throw an exception if this document is not in the DMS
    if (!isDMSPath(docPath)) {
      ModelInternalException error = new ModelInternalException(18444);
      Log.println(0, "DocRepositoryImpl.getDocument: " + error);
      throw error;
    }


    try {
      // Built first so its getName() can be compared in the scan; it is rebuilt below when the
      // path ends with a slash.
      document = new DocumentImpl(docPath, _dms);

      index = docPath.lastIndexOf('/');

      if (index == -1) {
        ModelInternalException error = new ModelInternalException(18442);
        Log.println(0, "DocRepositoryImpl.getDocument: " + error);
        throw error;
      }

      parentPath = docPath.substring(0, index);
      // True only when the slash is the last character: "Root/a.txt/" gives parentPath
      // "Root/a.txt", the document is rebuilt from that and the parent becomes "Root".
      if (docPath.length() == parentPath.length() + 1) {
        // document path is of form "abc/". We strip the / from here
        document = new DocumentImpl(parentPath, _dms);

        index = parentPath.lastIndexOf('/');

        if (index == -1) {
          ModelInternalException error = new ModelInternalException(18442);
          Log.println(0, "DocRepositoryImpl.getDocument: " + error);
          throw error;
        }

        parentPath = parentPath.substring(0, index);
      }
      // getFolder strips the appended slash again before it derives the grandparent listing.
      folder = getFolder(parentPath + '/');
      if (folder == null) {
        ModelInternalException notFound = new ModelInternalException(18443);
        throw notFound;
      }

      objects = folder.getContents();

      // The loop does not stop at a match; any matching entry sets the flag.
      for (int i = 0; i < objects.length; i++) {
        DMSObject object = objects[i];
        if (object.getName().equalsIgnoreCase(document.getName()) && object.getType() == 2) {
          returnDoc =true;
        }
      }

    } catch (ModelInternalException e) {
      Log.println(0, "DocRepositoryImpl.getDocument: " + e);
      throw e;
    }

    if(returnDoc){
      Log.println(2, "DocRepositoryImpl.getDocument(): Completed");
      return document;
    }else{
      ModelInternalException error = new ModelInternalException(18442);
      Log.println(0, "DocRepositoryImpl.getDocument: " + error);
      throw error;
    }
  }

  /**
   * Uses the dms argument rather than _dms; the empty path stands for the top of that DMS, and a
   * null argument gives null.
   */
  public Folder getRootFolder(DMS dms) {
    Log.println(2, "DocRepositoryImpl.getRootFolder(): Started");
    if (dms == null) {
      Log.println(2, "DocRepositoryImpl.getRootFolder(): Completed");
      return null;
    }
    FolderImpl f = new FolderImpl("", dms);

    Log.println(2, "DocRepositoryImpl.getRootFolder(): Completed");
    return f;
  }

  /**
   * Also used by getFolder and isDMSPath to read the root folder names.
   */
  public DMS getDMS() {
    Log.println(2, "DocRepositoryImpl.getDMS");
    return _dms;
  }

  /**
   * Reads TYPES_FILE, where each property is name=handler,extensions split at the first comma, and
   * appends one type per entry. A missing file is not an error and leaves _types unchanged. A
   * value without a comma makes substring(0, -1) throw, and like any other failure it is rethrown
   * as ModelException 18433.
   */
  private void loadTypeList() throws ModelException {
    try {
      File file = new File(_localRoot + "/" + TYPES_FILE);

      if (!file.exists()) return;

      FileInputStream fis = new FileInputStream(file);
      try {
      Properties props = new Properties();
      props.load(fis);
      Enumeration sElements = props.propertyNames();
      while (sElements.hasMoreElements()) {
        String name = (String) sElements.nextElement();
        String value = props.getProperty(name);
        // Example: "Text=viewer,txt log" gives handler "viewer" and extList "txt log", which is
        // handed to DocTypeImpl unchanged.
        int index = value.indexOf(",");
        String handler = value.substring(0, index);
        String extList = value.substring(index + 1);
        addType(name, extList, handler);
      }
      } finally {
      fis.close();
      }
    } catch (Exception e) {
      ModelException error = new ModelException(18433, e);
      Log.println(0, "DocRepositoryImpl.loadTypeList: " + error);
      throw error;
    }
  }

  /**
   * Rewrites the whole types file from _types in the format loadTypeList reads. Properties is
   * keyed by name, so two types with one name leave only the later entry in the file, and entry
   * order is not kept. Failures become 18429.
   */
  private void saveTypeList() throws ModelInternalException {
    Properties props = new Properties();
    int count = _types.size();
    for (int i = 0; i < count; i++) {
      DocTypeImpl type = (DocTypeImpl)_types.elementAt(i);
      props.put(type.getName(), type.getHandler() + "," + type.getExtList());
    }
    try {
      FileOutputStream fos = new FileOutputStream(_localRoot + "/" + TYPES_FILE);
      props.store(fos, "i-Flow Document Types");
      fos.close();
    } catch (Exception e) {
      ModelInternalException error = new ModelInternalException(18429, e);
      Log.println(0, "DocRepositoryImpl.saveTypeList: " + error);
      throw error;
    }
  }

  /**
   * Checks a document out into the local area and opens it with its registered handler. Without a
   * lock the copy goes to ReadAttachment, and with a lock it goes to WriteAttachment. The handler
   * is started through Runtime.exec and viewDoc returns without waiting for it. Every failure
   * after the empty-path check, including DMSException from checkOut, is rethrown as 18434.
   */
  public void viewDoc(String pathname, boolean lock) throws DMSException, ModelInternalException {

    Log.println(2, "DocRepositoryImpl.viewDoc(" + pathname + ", " + lock + "): Started");
    if ((pathname == null) || (pathname.length() == 0)) {
      ModelInternalException error = new ModelInternalException(19508);
      Log.println(0, "DocRepositoryImpl.viewDoc: " + error);
      throw error;
    }

    try {

      pathname = pathname.replace('\\', '/');

      // The local name is normally only the last path segment, so DMS documents with the same file
      // name in different folders share one local file.
      String localFileName = pathToLocalHostFormat(pathname);
      if (localFileName.length() > 4) {
        String driveNameCandidate = localFileName.substring(0,3);
        if (driveNameCandidate.endsWith("/")) {
          localFileName = localFileName.substring(2);
        }
      }

      // Must run before _localRoot is read, because setup changes it to the TWFRepository folder.
      createDocRepositoryObj(_dms);

      String readPath = _localRoot + "/" + READ_DIR + "/" + localFileName;
      String writePath = _localRoot + "/" + WRITE_DIR + "/" + localFileName;

      File readFile = new File(readPath);
      File writeFile = new File(writePath);
      File localFile = null;

      if (!lock) {
        localFile = readFile;

        // Copies the write copy over the read path; checkOut below then overwrites readFile with
        // the DMS contents.
        if (writeFile.exists()) {
          File localDir = new File(readFile.getParent());
          localDir.mkdirs();
          fileCopy(writePath, readPath);
        }
      }

      // The parent folders of the write copy are created here; checkOut also creates them itself
      // when the file is missing.
      if (lock) {
        localFile = writeFile;
        File localDir = new File(writeFile.getParent());
        localDir.mkdirs();
      }

      // The path checks against the DMS happen inside this call; with lock set it also places the
      // DMS lock and records the document in _lockedDocs.
      checkOut(pathname, localFile, lock);
      invokeHandler(localFile);

    } catch (Exception e) {
      Log.println(0, e);
      ModelInternalException error = new ModelInternalException(18434, e);
      Log.println(0, "DocRepositoryImpl.viewDoc: " + error);
      throw error;
    }
    Log.println(2, "DocRepositoryImpl.viewDoc(): Completed");
  }

  /**
   * One-time disk setup: it picks the root (user.home when none was given), appends TWFRepository
   * with a single slash, creates it with its two attachment folders and loads both lists. Example:
   * "/home/u" becomes "/home/u/TWFRepository", and "/tmp/" becomes "/tmp/TWFRepository". Failures
   * are rethrown as 18430.
   */
  protected void createDocRepositoryObj(DMS dms) throws ModelInternalException {
    Log.println(2, "DocRepositoryImpl.createDocRepositoryObj(): Started");

    // Skip if the repository has already been initialized
    if(diskInitialized) {
      Log.println(2, "DocRepositoryImpl.createDocRepositoryObj(): Completed");
      return;
    }
    // Callers pass _dms itself, so this normally keeps the same DMS.
    _dms = dms;

    if (_localRoot == null) {
      _localRoot = System.getProperty("user.home");
    }
    // Kept so a failed setup can restore the root; otherwise a retry would append TWFRepository a
    // second time.
    String baseRoot = _localRoot;
    if (_localRoot != null && _localRoot.length() > 0) {
      if (_localRoot.endsWith("/"))
        _localRoot = _localRoot + REPOS_DIR;
      else
        _localRoot = _localRoot + "/" + REPOS_DIR;
    }
    try {

      File dir = new File(_localRoot);
      if (!(dir.exists() && dir.isDirectory())) {
        if (!dir.mkdirs()) {

           throw new ModelInternalException(14606, _localRoot);
        };
      }

      String readAttPath = _localRoot + "/" + READ_DIR;
      String writeAttPath = _localRoot + "/" + WRITE_DIR;

      // create directory structure for Locked files
      createDir(readAttPath);
      createDir(writeAttPath);
      // Types are loaded before locked documents; a failure in either leaves diskInitialized
      // false, so the next call repeats every step.
      loadTypeList();

      loadLockedDocList();

      diskInitialized = true;
    } catch (Exception e) {
      // Restores the value from before REPOS_DIR was appended.
      _localRoot = baseRoot;
      ModelInternalException error = new ModelInternalException(18430, e);
      Log.println(0, "DocRepositoryImpl.createDocRepositoryObj: " + error);
      throw error;
    }
    Log.println(2, "DocRepositoryImpl.createDocRepositoryObj(): Completed");
  }

  /**
   * Returns the part of the path after its last slash when some DMS root, cut at "FormsRepository"
   * when it contains that text, occurs anywhere in the path and is shorter than it; otherwise it
   * throws 18406. Example: root "Data/FormsRepository/" becomes "Data/", and "Data/x/a.doc"
   * returns "a.doc".
   */
  private String chkPathWithinRoot(String path) throws ModelException {
    if((path == null) || (path.length()==0)) {
      ModelException error = new ModelException(18407);
      Log.println(0, "DocRepositoryImpl.chkPathWithinRoot: " + error);
      throw error;
    }

    String name = path.substring(path.lastIndexOf("/")+ 1);

    // if a root contains the forms repository folder, strip it off
    String[] roots = _dms.getRootFolderNames();
    for(int i=0; i<roots.length; i++) {
      int forms= roots[i].indexOf("FormsRepository");
      if(forms > -1) {
        // Writes the shortened root back into the array returned by getRootFolderNames.
        roots[i] = roots[i].substring(0, forms);
      }

      // A path no longer than the root is never accepted, so the root folder itself fails the
      // check.
      if(path.length() > roots[i].length()){
        path = path.replace('\\', '/');
        String root = roots[i].replace('\\', '/');
        if (path.indexOf(root) != -1){
          return name;
        }
      }
    }
    ModelException error = new ModelException(18406L, path);
    Log.println(0, "DocRepositoryImpl.chkPathWithinRoot: " + error);
    throw error;
  }


  /**
   * Maps the document's DMS path to its local name and checks in the copy of that name under
   * WriteAttachment. Because the null check sits inside the try, even that 19508 error comes out
   * wrapped as 18401.
   */
  public void checkIn(Document aDoc) throws DMSException, ModelInternalException {
    Log.println(2, " DocRepositoryImpl.checkIn(): Started");
    try {
      if (aDoc == null) {
        ModelInternalException error = new ModelInternalException(19508);
        Log.println(0, "DocRepositoryImpl.checkIn: " + error);
        throw error;
      }

      DocumentImpl doc = (DocumentImpl) aDoc;
      String dmsFile = pathToLocalHostFormat(doc.getPath());
      createDocRepositoryObj(_dms);
      String clientPath = _localRoot + "/" + WRITE_DIR + "/" + dmsFile;
      checkIn(clientPath);
    } catch (Exception e) {
      ModelInternalException error = new ModelInternalException(18401, e);
      Log.println(0, "DocRepositoryImpl.checkIn: " + error);
      throw error;
    }
    Log.println(2, " DocRepositoryImpl.checkIn(): Completed");
  }

  /**
   * Finds the first locked document whose name equals the client file name exactly, including
   * case. It streams the file over the DMS file with overwrite on, commits the close, removes the
   * DMS lock, drops the document from _lockedDocs and deletes the local write and read copies.
   * When no locked document matches, it returns without writing anything.
   */
  public void checkIn(String documentPathOnClientMachine) throws DMSException, ModelInternalException {
    Log.println(2, "DocRepositoryImpl.checkIn(" + documentPathOnClientMachine + "): Started");

    Log.println(2, " DocRepositoryImpl.checkIn(" + documentPathOnClientMachine + ")");

    if((documentPathOnClientMachine==null) || (documentPathOnClientMachine.trim().length()==0)) {
        ModelInternalException error = new ModelInternalException(18418);
        error.setParam(0, documentPathOnClientMachine)	;
        Log.println(0, "DocRepositoryImpl.checkIn: " + error);
        throw error;
    }
    try {

      createDocRepositoryObj(_dms);
      DocumentImpl doc = null;
      documentPathOnClientMachine = documentPathOnClientMachine.replace('\\','/');
      int index = documentPathOnClientMachine.lastIndexOf('/');

      // The last dot must come after the last slash; otherwise, e.g. for "a.b/c", substring throws
      // and the call fails with 18401.
      int end = documentPathOnClientMachine.lastIndexOf(".");
      String documentName = documentPathOnClientMachine.substring(index+1, end);
      // The first locked entry whose name equals the client file name is taken.
      for (int i = 0; i < _lockedDocs.size(); i++) {
        Document document = (Document)_lockedDocs.get(i);
        if ((document != null) && document.getName().equals(documentPathOnClientMachine.substring(index + 1))) {
          doc = (DocumentImpl)document;
          break;
        }
      }

      if(doc == null){
        Log.println(2, "DocRepositoryImpl.checkIn(): Completed");
        return;
      }

      int fileId=-1;

      // The local file is opened before the DMS file, so a missing local copy fails before
      // anything is written to the DMS.
      FileInputStream is = new FileInputStream(documentPathOnClientMachine);
      UserAgentProxy ua = ((DMSImpl) _dms).getUserAgent();
      try {
      fileId = ua.dmsOpenForWritting(doc.getPath(), fileSizeInk, true);
      int bytes_read;
      byte[] buffer = new byte[8*1024];
      while((bytes_read = is.read(buffer)) != -1)
      {
        ua.dmsWriteToFile(fileId, buffer, bytes_read);
      }
      } catch (Exception e) {
        // On a failed write the DMS file is closed with both flags false, unlike the true, true
        // close on success, and the error is rethrown to the outer catch.
        if (fileId != -1) {
          try {
            ua.dmsCloseFile(fileId, false, false);
          } catch (Exception ce) {
          }
        }
        throw e;
      } finally {
      is.close();
      }
      // Unlocking and removing the record happen only after every chunk was written and the close
      // succeeded.
      ua.dmsCloseFile(fileId, true, true);
      // remove the lock
      ua.dmsUnLock(doc.getPath());
      removeLockedDoc(doc);
      // delete temp file from write dir.
      File localCopy = new File(documentPathOnClientMachine);
      localCopy.delete();
      // delete temp file from read dir.
      String clientPath=documentPathOnClientMachine;
      // The read copy sits at the same relative path under ReadAttachment; 15 is the length of
      // "WriteAttachment".
      int wa=clientPath.indexOf("WriteAttachment");
      if(wa > -1) {
        clientPath = clientPath.substring(0, wa) + "ReadAttachment" + clientPath.substring(wa+15);
      }
      localCopy = new File(clientPath);
      localCopy.delete();

    } catch (Exception e) {
      ModelInternalException error = new ModelInternalException(18401, e);
      Log.println(0, "DocRepositoryImpl.checkIn: " + error);
      throw error;
    }
    Log.println(2, "DocRepositoryImpl.checkIn(): Completed");

  }

  /**
   * Writes a byte array to a new or existing DMS file. The path must be non-empty, at most 256
   * characters and inside the DMS, and contents must be non-null. Data goes out in 8 KB chunks:
   * 20000 bytes are sent as 8192, 8192 and 3616. An IflowException is rethrown as a DMSException
   * with the same error code, and any other failure becomes 18402 with the path.
   */
  public void checkInNew(String path, byte[] contents, boolean overwrite) throws DMSException, ModelInternalException {

    Log.println(2, "DocRepositoryImpl.checkInNew(" +path+", "+overwrite+"): Started");

    Log.println(2, " DocRepositoryImpl.checkInNew(" + path + ", " + contents + ", " + overwrite + ")");

    if((path == null) || (path.equalsIgnoreCase(""))) {
      ModelInternalException error = new ModelInternalException(19508);
      error.setParam(0,"ibpm19508.param.7");
      error.setParam(1, path);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    }
    // Length limit: a 256-character path passes and a 257-character path is rejected.
    if (path.length() > 256) {
        ModelInternalException error = new ModelInternalException(18043);
        error.setParam(0, "ibpm18043.param.1");
        error.setParam(1, path);
        error.setParam(2, Integer.toString(256));
        Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
        throw error;
    }

    if (contents == null) {
      ModelInternalException error = new ModelInternalException(19508);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    }

    if (!isDMSPath(path)) {
      ModelInternalException error = new ModelInternalException(18444);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    }

    ByteArrayInputStream is = null;
    UserAgentProxy ua = null;
    int fileId=-1;
    try
    {
      is = new ByteArrayInputStream(contents);
      ua = ((DMSImpl) _dms).getUserAgent();
      ua = ((DMSImpl) _dms).getUserAgent();

      // The overwrite flag is passed straight to the DMS.
      fileId = ua.dmsOpenForWritting(path, fileSizeInk, overwrite);

      int bytes_read;
      byte[] buffer = new byte[8*1024];

      while((bytes_read = is.read(buffer)) != -1)
      {
        ua.dmsWriteToFile(fileId, buffer, bytes_read);
      }
      ua.dmsCloseFile(fileId, true, true);

    }
    catch (Exception e)
    {
	    if (e instanceof IflowException) {
	        IflowException ie = (IflowException) e;
	        throw new DMSException (ie.getErrorCode(), ie);
      
      }
      ModelInternalException error = new ModelInternalException(18402, e);
      error.setParam(0, path);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    } finally {
      // Closing a ByteArrayInputStream releases nothing; any IOException from it is ignored.
      try {
        if (is != null)
          is.close();
      } catch (IOException ioe){}

    }

    Log.println(2, "DocRepositoryImpl.checkInNew(): Completed");
  }

  /**
   * Reads the stream to its end and checks the bytes in as checkInNew(String, byte[], boolean)
   * does.
   */
  public void checkInNew(String path, InputStream contents, boolean overwrite) throws ModelException {
    // A null stream gets the same 19508 error as null bytes.
    if (contents == null) {
      ModelInternalException error = new ModelInternalException(19508);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    }
    byte[] bytes;
    try {
      // The whole stream is held in memory; the stream is not closed here, so the caller keeps
      // that duty.
      bytes = contents.readAllBytes();
    } catch (IOException e) {
      ModelInternalException error = new ModelInternalException(18402, e);
      error.setParam(0, path);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    }
    checkInNew(path, bytes, overwrite);
  }

  /**
   * Asks the user agent directly, with no DMS-path or length checks; any failure is wrapped
   * without a specific error code.
   */
  public boolean isResourceExists(String path, boolean isFolder) throws ModelInternalException {
    try {
      return ((DMSImpl) _dms).getUserAgent().dmsIsResourceExists(path, isFolder);
    } catch (Exception e) {
      ModelInternalException error = new ModelInternalException(e);
      Log.println(0, "DocRepositoryImpl.isResourceExists: " + error);
      throw error;
    }
  }

  /**
   * Same rules and chunked write as the byte-array overload, but reads from a local file whose
   * name must be non-empty. The target path must also pass chkPathWithinRoot, whose failure goes
   * through the same catch as any write error.
   */
  public void checkInNew(String path, String clientFile, boolean overwrite) throws DMSException, ModelInternalException {

    Log.println(2, "DocRepositoryImpl.checkInNew(" +path+", "+clientFile+", "+overwrite+"): Started");

    if ((clientFile == null) || clientFile.equalsIgnoreCase("")) {
          ModelInternalException error = new ModelInternalException(19508);
          error.setParam(0, "ibpm19508.param.19");
          error.setParam(1, clientFile);
          Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
          throw error;
    }
    if((path == null) || (path.equalsIgnoreCase(""))) {
      ModelInternalException error = new ModelInternalException(19508);
      error.setParam(0,"ibpm19508.param.7");
      error.setParam(1, path);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    }
        if (path.length() > 256) {
            ModelInternalException error = new ModelInternalException(18043);
            error.setParam(0, "ibpm18043.param.1");
            error.setParam(1, path);
            error.setParam(2, Integer.toString(256));
            Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
            throw error;
        }

    if (!isDMSPath(path)) {
      ModelInternalException error = new ModelInternalException(18444);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    }

    int fileId=-1;
    FileInputStream is = null;
    UserAgentProxy ua = null;
	
    try
    {
                            // The returned name is only logged.
                            String name = chkPathWithinRoot(path);
                            Log.println(2, "DocRepositoryImpl.chkPathWithinRoot: " + name);
      is = new FileInputStream(clientFile);
      ua = ((DMSImpl) _dms).getUserAgent();

      fileId = ua.dmsOpenForWritting(path, fileSizeInk, overwrite);

      int bytes_read;
      byte[] buffer = new byte[8*1024];

      while((bytes_read = is.read(buffer)) != -1)
      {
        ua.dmsWriteToFile(fileId, buffer, bytes_read);
      }
      ua.dmsCloseFile(fileId, true, true);

    }
    catch (Exception e)
    {
	    if (e instanceof IflowException) {
	        IflowException ie = (IflowException) e;
	        throw new DMSException (ie.getErrorCode(), ie);
	      
	      }
      ModelInternalException error = new ModelInternalException(18402, e);
      error.setParam(0, path);
      Log.println(0, "DocRepositoryImpl.checkInNew: " + error);
      throw error;
    } finally {
      try {
        if (is != null)
          is.close();
      } catch (IOException ioe){}

    }

    Log.println(2, "DocRepositoryImpl.checkInNew(): Completed");
  }

    /**
     * Returns the local host name, or an empty string when it cannot be found; in that case the
     * locked list file becomes "LockedDocs.".
     */
    private String getLocalHost() {
      String strHost="";
    try {
            strHost = InetAddress.getLocalHost().getHostName();
      }
    catch (Exception e) {
      Log.println(0, "DocRepositoryImpl.getLocalHost: "+e);
    }
    return strHost;
  }



  /**
   * Defaults to overwriting an existing destination.
   */
  private void fileCopy(String sourceFile, String destPath) throws ModelException, DMSException {
    fileCopy(sourceFile, destPath, true);
  }

  /**
   * Creates the destination's parent folders, rejects an existing destination with 14611 when
   * overwriting is off, then reads the source into a buffer sized by available() and writes it
   * out. The destination must contain a slash; otherwise substring(0, -1) throws inside the first
   * try and the call fails with 18430.
   */
  private void fileCopy(String sourceFile, String destPath, boolean bOverwrite) throws ModelException {
    destPath = destPath.replace('\\', '/');
    sourceFile = sourceFile.replace('\\','/');
    int nIdxFore = destPath.lastIndexOf("/");

    try {
      // create Local directory
      String dir = destPath.substring(0, nIdxFore);
      if (! new File(dir).exists()) {
        File path = new File(dir);
        path.mkdirs();
      }
    } catch (Exception e) {
      ModelException error = new ModelException(18430, e);
      Log.println(0, "DocRepositoryImpl.fileCopy: " + error);
      throw error;
    }

    File destFile = new File(destPath);
    boolean bExists = destFile.exists();

    if (!bOverwrite && bExists) {
      ModelException error = new ModelException(14611L, destPath);
      Log.println(0, "DocRepositoryImpl.fileCopy: " + error);
      throw error;
    } else {
      // read whole file into byte array
      try {
        FileInputStream fin = new FileInputStream(sourceFile);
        byte[] bytesBuffer;
        try {
        bytesBuffer = new byte[fin.available()];
        fin.read(bytesBuffer);
        } finally {
        fin.close();
        }

        FileOutputStream fout = new FileOutputStream(destFile);
        try {
        fout.write(bytesBuffer);
        } finally {
        fout.close();
        }

      } catch (IOException ioe) {
        // The source and destination parameters are set after the error is logged.
        ModelException error = new ModelException(14605,ioe);
        Log.println(0, "DocRepositoryImpl.fileCopy: " + error);
        error.setParam(0,sourceFile);
        error.setParam(1,destPath);
        throw error;
      }
    }
  }


  /**
   * Loads the locked list from "LockedDocs.<host>", e.g. "LockedDocs.ws1". A file named plain
   * "LockedDocs" is first renamed to that name; the result of renameTo is ignored, so a missing
   * old file changes nothing. A missing file or an InvalidClassException leaves _lockedDocs as it
   * was, while other IO or class failures become 18420.
   */
  private void loadLockedDocList() throws ModelInternalException {
      String oldLockedDocsFileName = _localRoot + "/" + LOCKED_FILE;
      String lockedDocsFileName = _localRoot + "/" + LOCKED_FILE + "."+getLocalHost();

      try {
        File oldLockedDocsFile = new File(oldLockedDocsFileName);
        File lockedDocsFile = new File(lockedDocsFileName);
        oldLockedDocsFile.renameTo(lockedDocsFile);
        FileInputStream fis = new FileInputStream(lockedDocsFile);

        try {
        ObjectInputStream ois = new ObjectInputStream(fis);
        _lockedDocs = (Vector) ois.readObject();
        ois.close();
        // Each restored document gets its password reset from the current DMS.
        for (int i = 0; i < _lockedDocs.size(); i++) {
          ((DocumentImpl) _lockedDocs.get(i)).setPassword(_dms);
        }
        } finally {
          fis.close();
        }

      } catch (FileNotFoundException e) {
        //don't throw exception
      }
      catch (InvalidClassException e) {
      }
      catch (ClassNotFoundException e) {
        ModelInternalException error = new ModelInternalException(18420,e);
        Log.println(0, "DocRepositoryImpl.loadLockedDocList: " + error);
        throw error;
      }
      catch (IOException e) {
        ModelInternalException error = new ModelInternalException(18420,e);
        Log.println(0, "DocRepositoryImpl.loadLockedDocList: " + error);
        throw error;
      }
  }


  /**
   * Serializes the whole locked list to the host-specific file. errorCode records the stage
   * reached: 19410 while opening the streams, 18432 while writing and flushing, 18422 while
   * closing. A failure is reported as a ModelException with that code.
   */
  private void saveLockedDocList() throws ModelException {
    int errorCode = 19410;
    try {
      String lockedDocsFileName = _localRoot + "/" + LOCKED_FILE + "."+getLocalHost();

      FileOutputStream fos = new FileOutputStream(lockedDocsFileName);
      try {
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      errorCode = 18432;
      oos.writeObject(_lockedDocs);
      oos.flush();
      errorCode = 18422;
      oos.close();
      } finally {
        fos.close();
      }
    } catch (Exception e) {
      ModelException error = new ModelException(errorCode, e);
      Log.println(0, "DocRepositoryImpl.saveLockedDocList: " + error);
      throw error;
    }
  }

  /**
   * Removes only the first type whose name matches exactly, case included; an unknown name changes
   * nothing.
   */
  private void removeType(String name) {
    int count = _types.size();
    for (int i = 0; i < count; i++) {
      DocTypeImpl type = (DocTypeImpl)_types.elementAt(i);
      if (type.getName().equals(name)) {
        _types.removeElement(type);
        break;
      }
    }
  }

  /**
   * Returns the first type whose name equals the argument exactly, or null. A setup failure is
   * only logged at level 2, after which the search runs over whatever _types holds.
   */
  public DocType getDocType(String name) {

    Log.println(2, "DocRepositoryImpl.getDocType(" + name + "): Started");
    try {
      // Load Types file if not already loaded.
      createDocRepositoryObj(_dms);
    }
    catch (ModelInternalException e) {
      Log.println(2, e.getMessage());
    }

    int count = _types.size();
    for (int i = 0; i < count; i++) {
      DocTypeImpl type = (DocTypeImpl)_types.elementAt(i);
      if (type.getName().equals(name)) {
        Log.println(2, "DocRepositoryImpl.getDocType(): Completed");
        return type;
      }
    }

    Log.println(2, "DocRepositoryImpl.getDocType(): Completed");
    return null;
  }

  /**
   * Starts the registered handler on a file. A file extension with no registered type gives a null
   * handler, and new File(null) then throws NullPointerException outside the try; viewDoc reports
   * it as 18434. On Windows the command is cmd /c start handler file, and elsewhere the handler is
   * run directly with the file as its argument. Launch failures become 18434.
   */
  private void invokeHandler(File file) throws ModelException {
    String ext = getExtension(file);
    String handler = getHandler(ext);
    File handlerFile = new File(handler);
    String osName      = System.getProperty("os.name");
    String path = System.getProperty("java.library.path");
    // The "handler" and "document" entries are replaced with the real handler and absolute file
    // path before the Windows launch.
    String[] cmdarray = { "cmd", "/c", "start", "handler", "document" };
    // A handler that is not an existing path is looked up in each path-separated entry of
    // java.library.path. If none holds it, 18439 is thrown with the handler and extension.
    if (!handlerFile.exists()) {
      boolean fileFound = false;
      StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
      while (st.hasMoreTokens()) {
        String dir = st.nextToken();
        // Only the existence check uses the located file; the command below still passes the
        // handler name as registered.
        handlerFile = new File(dir, handler);
        if (handlerFile.exists()) {
          fileFound = true;
          break;
        }
      }
      if (!fileFound) {
        ModelException error = new ModelException(18439);
        error.setParam(0, handler);
        error.setParam(1, ext);
        Log.println(0, "DocRepositoryImpl.invokeHandler: " + error);
        throw error;
      }
    }
    try {
      // Matches any os.name that starts with "Windows".
      if (osName.startsWith("Windows")) {
        if (osName.equalsIgnoreCase("WINDOWS XP") || osName.equalsIgnoreCase("Windows 2003")) {
          cmdarray[0] = "cmd";
        }
        cmdarray[3] = handler;
        cmdarray[4] = file.getAbsolutePath();
        Runtime.getRuntime().exec(cmdarray);

      } else {
      // Handler and file are passed as separate arguments, so spaces in either are kept.
      Runtime.getRuntime().exec(new String[] { handler, file.getAbsolutePath() });
      }
    }
    catch (Exception e) {
      ModelException error = new ModelException(18434, e);
      Log.println(0, "DocRepositoryImpl.invokeHandler: " + error);
      throw error;
    }
  }

  /**
   * Checks a DMS file out to WriteAttachment whether or not a lock is requested and returns the
   * local file. The validation errors are thrown inside the try, so they and every other failure
   * come out as 18405 with the path.
   */
  public File checkOut(String pathname, boolean lock) throws DMSException, ModelInternalException {

    Log.println(2, "checkOut(" +pathname+", "+lock+"): Started");
    try {

      if ((pathname == null) || (pathname.length() == 0)) {
        ModelInternalException error = new ModelInternalException(18418);
        error.setParam(0, pathname)	;
        Log.println(0, "DocRepositoryImpl.checkOut: " + error);
        throw error;
      }

      // Throw an exception if this document is not in the DMS
      if (!isDMSPath(pathname)) {
        ModelInternalException error = new ModelInternalException(18444);
        Log.println(0, "DocRepositoryImpl.checkOut: " + error);
        throw error;
      }

      String localFileName = pathToLocalHostFormat(pathname);
      if (localFileName.length() > 4) {
        String driveNameCandidate = localFileName.substring(0,3);
        if (driveNameCandidate.endsWith("/")) {
          localFileName = localFileName.substring(2);
        }
      }

      createDocRepositoryObj(_dms);
      String localPath = _localRoot + "/" + WRITE_DIR + "/" + localFileName;
      File localFile = new File(localPath);
      checkOut(pathname, localFile, lock);

      Log.println(2, "checkOut(): Completed");
      return localFile;

    } catch (Exception e) {
      ModelInternalException error = new ModelInternalException(18405, e);
      error.setParam(0, pathname);
      Log.println(0, "DocRepositoryImpl.checkOut: " + error);
      throw error;
    }
  }

  /**
   * Places the DMS lock first when one is requested, then overwrites the local file with chunks
   * from dmsReadFile until it returns null. A locked checkout is recorded in _lockedDocs before
   * the DMS file is closed. On failure it closes an opened DMS file with both flags false. It also
   * releases the lock, but only when this call placed it and created no record, and it throws
   * 18405.
   */
  public void checkOut(String path, File file, boolean lockRequested) throws DMSException, ModelInternalException {

    Log.println(2, "checkOut(" +path+", "+lockRequested+"): Started");

    if (file == null) {
      ModelInternalException error = new ModelInternalException(19508);
      Log.println(0, "DocRepositoryImpl.checkOut: " + error);
      throw error;
    }

    FileOutputStream os = null;
    DocumentImpl doc = null;
    UserAgentProxy ua = null;

    int fileId=-1;
    boolean locked = false;

    try {

    if ((path == null) || (path.length() == 0)) {
        ModelInternalException error = new ModelInternalException(18418);
        error.setParam(0, path)	;
        Log.println(0, "DocRepositoryImpl.checkOut: " + error);
        throw error;
    }

    // Throw an exception if this document is not in the DMS
    if (!isDMSPath(path)) {
        ModelInternalException error = new ModelInternalException(18444);
        Log.println(0, "DocRepositoryImpl.checkOut: " + error);
        throw error;
      }

    createDocRepositoryObj(_dms);

    ua = ((DMSImpl) _dms).getUserAgent();

    // place the lock
      if (lockRequested)
      {
        ua.dmsLock(path);
        // A lock already recorded for this path is kept if this checkout fails.
        locked = true;
        // Paths are compared exactly, case included.
        for (int i = 0; i < _lockedDocs.size(); i++) {
          Document d = (Document)_lockedDocs.get(i);
          if ((d != null) && path.equals(d.getPath())) locked = false;
        }
      }

    // A file given without a parent folder has a null getParentFile(), so this throws
    // NullPointerException and the call fails with 18405.
    if (!file.exists()) {
      file.getParentFile().mkdirs ();
      file.createNewFile ();
    }

      // Opening the stream truncates any existing local contents before the DMS file is read.
      os = new FileOutputStream(file);
      fileId = ua.dmsOpenForReading(path, 8);
      byte[] data = null;

      // retrieve the file bytes and write to output file
      while ( (data = ua.dmsReadFile(fileId)) != null ) {
        os.write( data );
        data = null;
      }

      os.flush();

      if (lockRequested) {
          // The record keeps the DMS file id and the local path; if the close below then fails,
          // the record and the lock both remain.
          doc = new DocumentImpl(fileId, path, file.toString(), _dms, lockRequested);
          addLockedDoc(doc);
      }
      
      ua.dmsCloseFile(fileId, false, false);

    }
    catch (Exception e) {
      if (ua != null) {
        try {
          if (fileId != -1) ua.dmsCloseFile(fileId, false, false);
        } catch (Exception ce) {
        }
        try {
          if (locked && doc == null) ua.dmsUnLock(path);
        } catch (Exception ue) {
        }
      }
      ModelInternalException error = new ModelInternalException(18405, e);
      Log.println(0, "DocRepositoryImpl.checkOut: " + error);
      throw error;
    } finally {
      try {
        // When the failure came before the stream was opened, os is null and the resulting
        // exception is swallowed here.
        os.close();
      }
      catch (Exception e) {
      }
    }

    Log.println(2, "checkOut(): Completed");
  }

  /**
   * Removes the first type with this exact name and rewrites the types file, which is rewritten
   * even when nothing matched.
   */
  public void removeDocType(String name) throws ModelInternalException {

    Log.println(2, "DocRepositoryImpl.removeDocType(" + name + "): Started");

    if ((name == null) || (name.equalsIgnoreCase(""))) {
      ModelInternalException error = new ModelInternalException(19508);
      Log.println(0, "DocRepositoryImpl.removeDocType: " + error);
      throw error;
    }

    createDocRepositoryObj(_dms);
    removeType(name);
    saveTypeList();

    Log.println(2, "DocRepositoryImpl.removeDocType(): Completed");
  }

  /**
   * Duplicates are found by name, not by path, so locking a document named like an existing entry
   * from another folder replaces that entry. The new document goes to index 0 and the list is
   * saved at once.
   */
  private void addLockedDoc(DocumentImpl doc) throws ModelException {
    Enumeration e = _lockedDocs.elements();
    while (e.hasMoreElements()) {
      DocumentImpl docEntry = (DocumentImpl)e.nextElement();
      if (docEntry.getName().equals(doc.getName())) {
        _lockedDocs.removeElement(docEntry);
        break;
      }
    }
    _lockedDocs.insertElementAt(doc, 0); // store the most-recent document in the vector
    saveLockedDocList();
  }

  /**
   * A null extension returns false without running setup; otherwise the result is true when any
   * loaded type includes the extension.
   */
  public boolean hasType(String ext) throws ModelInternalException {
    Log.println(2, "DocRepositoryImpl.hasType(" + ext + "): Started");

    if (ext == null) {
      Log.println(2, "DocRepositoryImpl.hasType(): Completed");
      return false;
    }

    createDocRepositoryObj(_dms);

    boolean retVal = true;
    if (getHandler(ext) == null) {
      retVal = false;
    }

    Log.println(2, "DocRepositoryImpl.hasType(): Completed");
    return retVal;
  }

  /**
   * Order follows _types, i.e. file order from loading followed by later additions.
   */
  private String getHandler(String ext) {
    int count = _types.size();
    for (int i = 0; i < count; i++) {
      DocTypeImpl type = (DocTypeImpl)_types.elementAt(i);
      if (type.includesExt(ext)) {
        return type.getHandler();
      }
    }
    return null;
  }

  /**
   * Takes the text after the last dot: "a.tar.gz" gives "gz", ".profile" gives "profile", and a
   * name without a dot gives "".
   */
  private String getExtension(File file) {
    String name = file.getName();
    int index = name.lastIndexOf(".");
    if (index != -1) {
      return name.substring(index + 1);
    }
    else {
      return "";
    }
  }

  /**
   * Vector.removeElement drops the first element equal to doc under DocumentImpl.equals, then the
   * list is saved.
   */
  private void removeLockedDoc(DocumentImpl doc) throws ModelException {
    _lockedDocs.removeElement(doc);
    saveLockedDocList();
  }

  /**
   * Appends even when the name already exists; getDocType and removeType then find the earlier
   * entry first.
   */
  private void addType(String name, String extList, String program) {
    DocTypeImpl type = new DocTypeImpl(name, extList, program);
    _types.addElement(type);
  }

  /**
   * All three arguments must be non-empty; the type is appended and the whole file rewritten, so a
   * failing write leaves the type in memory only.
   */
  public void addDocType(String name, String extList, String program) throws ModelInternalException {

    Log.println(2, "DocRepositoryImpl.addDocType(" + name + ", " + extList + ", " + program + "): Started");

    if ((name == null) || (extList == null) || (program == null)
                      || (name.equalsIgnoreCase("")) || (extList.equalsIgnoreCase("")) || (program.equalsIgnoreCase(""))) {
      ModelInternalException error = new ModelInternalException(19508);
      Log.println(0, "DocRepositoryImpl.getDocument: " + error);
      throw error;
    }

    createDocRepositoryObj(_dms);
    addType(name, extList, program);
    saveTypeList();

    Log.println(2, "DocRepositoryImpl.addDocType(): Completed");
  }

  /**
   * Builds the local file name for a DMS path. A path without ".class" yields the text after its
   * last slash, or after its last colon when it has no slash: "Root/a/b.doc" gives "b.doc" and
   * "X:b.doc" gives "b.doc". A path containing ".class" yields "root" plus the whole path with a
   * colon in second place removed: "C:/x/y.class" gives "rootC/x/y.class".
   */
  public String pathToLocalHostFormat(String path) throws ModelInternalException {

    Log.println(2, "DocRepositoryImpl.pathToLocalHostFormat(" + path + "): Started");

    if (path == null) {
      ModelInternalException error = new ModelInternalException(19508);
      Log.println(0, "DocRepositoryImpl.pathToLocalHostFormat: " + error);
      throw error;
    }

    path = path.replace('\\', '/');
    String localStr = "";

    if (path.indexOf(".class")== -1) {
      int delim = path.lastIndexOf('/');

      if (delim < 0) {
        delim = path.lastIndexOf(":");
      }
      localStr = path;
      if (delim > -1) {
        localStr = path.substring(delim + 1);
      }

     Log.println(2, "DocRepositoryImpl.pathToLocalHostFormat(): Completed");
     return localStr;
    } else {
      int start = 0;
      int end = 0;
      localStr="root";

      StringBuffer strBuf = new StringBuffer();
      // The loop copies the segments back with their slashes, so strBuf ends up equal to the
      // normalized path.
      while (true) {
        end = path.indexOf('/', start);
        if (end == -1) {
          strBuf.append(path.substring(start));
          String str = strBuf.toString();
          // A path containing ".class" has at least six characters, so substring(1, 2) cannot run
          // past its end.
          if (str.substring(1,2).equals(":")){
            localStr += str.substring(0,1)+str.substring(2);
          }else{
            localStr += str;
          }
          break;
        }
        strBuf.append(path.substring(start, end));
        strBuf.append('/');
        start = end + 1;
      }
      Log.println(2, "DocRepositoryImpl.pathToLocalHostFormat(): Completed");
      return localStr;
    }
  }

  /**
   * Returns a new array holding the same DocTypeImpl objects as _types, in list order.
   */
  public DocType[] getDocTypes() throws ModelInternalException {
    Log.println(2, "DocRepositoryImpl.getDocTypes(): Started");

    createDocRepositoryObj(_dms);

    DocTypeImpl[] typeArray = new DocTypeImpl[_types.size()];
    _types.copyInto(typeArray);

    Log.println(2, "DocRepositoryImpl.getDocTypes(): Completed");
    return typeArray;
  }


  /**
   * Rereads the locked list file on every call, so the result follows the file when it exists and
   * the in-memory list otherwise.
   */
  public Document[] getLockedDocs() throws ModelInternalException {

    Log.println(2, "DocRepositoryImpl.getLockedDocs(): Started");
    createDocRepositoryObj(_dms);

    loadLockedDocList();
    DocumentImpl[] docArray = new DocumentImpl[_lockedDocs.size()];
    _lockedDocs.copyInto(docArray);

    Log.println(2, "DocRepositoryImpl.getLockedDocs(): Completed");
    return docArray;
  }

  /**
   * Deletes a DMS file through the user agent after the empty-path and DMS-path checks; any
   * failure in the call becomes 10024 with the path. Neither _lockedDocs nor the local copies are
   * touched.
   */
  public void deleteDocument(String path)
      throws ModelException {

    Log.println(2, "DocRepositoryImpl.deleteDocument(" + path + "): Started");

    if ((path == null) || (path.equalsIgnoreCase(""))) {
      ModelException error = new ModelException(19508);
      error.setParam(0,"ibpm19508.param.7");
      error.setParam(1, path);
      Log.println(0, "DocRepositoryImpl.deleteFile: " + error);
      throw error;
    }

    if (!isDMSPath(path)) {
        ModelException error = new ModelException(18444);
        Log.println(0, "DocRepositoryImpl.deleteFile: " + error);
        throw error;
    }

    try {

      UserAgentProxy ua = ((DMSImpl) _dms).getUserAgent();
      ua.dmsDeleteFile(path);

    }
    catch (Exception e) {

      ModelException me = new ModelException(10024,e);
      me.setParam(0,path);
      Log.println(0, "DocRepositoryImpl.deleteFile: " + me);
      throw me;
    }
    Log.println(2, "DocRepositoryImpl.deleteDocument(): Completed");
  }


    /**
     * Creates the given directory if it does not exist yet.
     * @param dirStruct
     * @return boolean
     * @throws Exception
     */
  private boolean createDir(String dirStruct) throws Exception {
    // Returns true on every normal exit; a failure to create the folder is reported only through
    // the exception.
    File dir = new File(dirStruct);
    if (!(dir.exists() && dir.isDirectory())) {
      if (!dir.mkdirs()) {
        throw new ModelException(14606L, _localRoot);
      };
    }
    return true;
  }
    /**
     * isDMSPath : This method checks if the given path is in one of the root folders
     * @param path (String)
     * @return boolean
     */

  private boolean isDMSPath(String path) throws ModelInternalException {
    // A trailing slash is added first, so "a/.." becomes "a/../" and is rejected with 19508
    // together with any inner "/../". A path is accepted when a root, with a slash appended,
    // appears anywhere in it, not only at its start. Example: root "Data" and path "Data/a.doc"
    // give "Data/a.doc/", which contains "Data/", so the result is true. A root with a backslash
    // throws.
    path = path.replace('\\', '/');
      if (!path.endsWith("/"))
        path = path + "/";
      if (path.indexOf("/../") != -1 ) {
          ModelInternalException error = new ModelInternalException(19508);
          error.setParam(0,"ibpm19508.param.7");
          error.setParam(1, path);
          Log.println(0, "DocRepositoryImpl.isDMSPath: " + error);
          throw error;
      }
      String[] rootFolders = getDMS().getRootFolderNames();
    for (int i = 0; i < rootFolders.length; i++) {
      String rootFolderPath = rootFolders[i];
      if (rootFolderPath.indexOf('\\') >= 0) {
        throw new ModelInternalException(0,
                                         "A root folder path of the DMS system has a backslash in it.  " +
                                         "This should never be the case, and the DMS should assure upon " +
                                         "startup that all rot folder paths are normalized to use only " +
                                         "forward slashes.  Apparently this is not being done.  " +
                                         "Path received was: " + rootFolderPath);


      }
      if (!rootFolderPath.endsWith("/"))
        rootFolderPath = rootFolderPath + "/";
      if (path.indexOf(rootFolderPath) > -1)
        return true;
    }
    return false;
  }
}
