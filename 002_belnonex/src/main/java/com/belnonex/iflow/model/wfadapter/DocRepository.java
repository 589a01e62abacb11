package com.belnonex.iflow.model.wfadapter;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DMS;

import java.io.File;
import java.io.InputStream;

/**
 * A Document Repository is a collection of object representing certain 
 * entities in the document management system. 
 * Document Repository encapsulates the document managers i.e. Document Management Service.
 * It can be a root or a base level(leaf node of the tree structure),
 * For instance, a file or a folder (directory) or a document object.
 *
 */
public interface DocRepository
{
  /**
   * This method returns a folder object specified by the path.
   * 
   * @param path Path of the Folder
   * @return Viable Folder Object
   */
  public Folder getFolder(String path);
  
  /**
   * This method returns a Document object specified by the path.
   * 
   * @param path Path of the document.
   * @return Viable Document Object
   * @throws ModelInternalException
   */
  public Document getDocument(String path) throws ModelInternalException;
  
  /**
   * Checks whether the path specified exists as a folder or file as desired.
   * @param path path of the resource
   * @param isFolder boolean value denoting whether the resource is folder(true) or not (false).
   * @return true if resource exists as desired ; false if the resource doesnt exists as desired.
   * @throws ModelInternalException
   */
  public boolean isResourceExists(String path, boolean isFolder)
  throws ModelInternalException;
  /**
   * This method returns the Root Folder of the given DMS.
   * 
   * @return the root folder
   */
  public Folder getRootFolder(DMS dms);
    
  /**
   * This method returns the DMS object to which the current DocRepository belongs.
   * 
   * @return The DMS object.
   */
  public DMS getDMS();

  /**
   * This method is used to view a document.
   * 
   * @param path Path of the document.
   * @param secure 
   * @throws DMSException
   * @throws ModelInternalException
   */
  public void viewDoc (String path, boolean secure)
  throws DMSException, ModelInternalException;
  
  /**
   * Checks out an existing document, makes a local copy of it
   * and returns the file object.
   *  
   * @param folderPath Path of the document
   * @param lock Document is locked, if set to true. Else document is not locked.
   * @return File object of the checked out document.
   * @throws DMSException
   * @throws ModelInternalException
   */
  public File checkOut(String folderPath, boolean lock)
  throws DMSException, ModelInternalException;
  
  /**
   * Checks out an existing document and makes the local copy of the document
   * in specified file.
   *  
   * @param docPath Path of the document
   * @param tempFile dest file where document is stored.
   * @param lock Document is locked, if set to true. Else document is not locked.
  
   * @throws DMSException
   * @throws ModelInternalException
   */
  public void checkOut(String docPath, File tempFile, boolean lock)
  throws DMSException, ModelInternalException;
  
  
  /**
   * Check-in the specified document.
   * 
   * @param document The Document to be checked-in.
   * @throws DMSException
   * @throws ModelInternalException
   */
  public void checkIn(Document document) throws DMSException, ModelInternalException;
  
  /**
   * This method checks in the contents of the specified file into the DMS (the document in the DMS is already existing) 
   * 
   * @param localFileName : The local file name (including path) to checkin. 
   * 	      
   * @throws DMSException
   * @throws ModelInternalException
   */  
  public void checkIn (String localFileName)
  throws DMSException, ModelInternalException;
  
  /**
   * This method checks in a new document with the given contents.
   * 
   * @param documentPath Document Path
   * @param contents Document Contents as byte array
   * @param lock
   * @throws DMSException
   * @throws ModelInternalException
   */
   public void checkInNew(String documentPath, byte[] contents, boolean lock)
    throws DMSException, ModelInternalException;
  
  /**
   * This method checks in a new document with the given contents.
   * 
   * @param documentPath Document Path
   * @param contents Document Contents
   * @param lock
   * @throws DMSException
   * @throws ModelInternalException
   */
  public void checkInNew (String documentPath, String contents, boolean lock)
   throws DMSException, ModelInternalException;
  
  /**
   * This method checks in a new document with the given contents.
   * 
   * @param documentPath Document Path
   * @param contents Document Contents as InputStream
   * @param lock
   * @throws ModelException
   */
  public void checkInNew (String documentPath, InputStream contents, boolean lock)
   throws ModelException;
  /**
   * Returns a particular object of the type of the DocType present in the system.
   * 
   * @return A Doc Type Object
   */
  public DocType getDocType (String Name);
     
  /**
   * Removes the document specified by the file path.
   * 
   * @param filePath Path of the Document
   * @throws ModelException 
   */
  public void deleteDocument (String filePath)
  throws ModelException;
  
  /**
   * Removes the type 
   * 
   * @param name Document Name
   */
  public void removeDocType (String name)
  throws ModelInternalException;

  /**
   * Checks whether the document of the specifies is supported (OR) not.
   *  
   * @param name
   * @return true if it is a supported type; false otherwise.
   * @throws ModelInternalException 
   */
  public boolean hasType (String name)
  throws ModelInternalException;

  /**
   * This method adds a doc type object to the repository.
   * 
   * @param name The name of the document
   * @param extList The file extensions of the document
   * @param handler The handler associated with this doc type.
   * @throws ModelInternalException
   */
  public void addDocType (String name, String extList, String handler)
  throws ModelInternalException;

  /**
   * This method is used to convert the / specified path separators in the given DMS path format to 
   * specific separators.
   *  
   * @param path The incoming path, in this DMS specific format.
   * @return The path converted to the correct path representation.  
   * 
   */
  public String pathToLocalHostFormat (String path) throws ModelInternalException;
  
  /**
   * This method is used to return an array of all the registered doc types.
   *  
   * @return The array of registered doc types.
   * @throws ModelInternalException
   */
  public DocType[] getDocTypes () throws ModelInternalException;
  
  /**
   * This method is used to get an array of all the locked docs
   * 
   * @return The array of locked docs.
   * @throws ModelInternalException
   */
  
  public Document[] getLockedDocs () throws ModelInternalException;
}
