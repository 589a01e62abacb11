package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;

/**
 * This interface represents the access to stored files ( Documents, Folders ...) on a workflow server   
 * for a given user.
 */
public interface DMS  {

	/**
	 * constant (256) represents the maximum Path length for the DMS. 
	 */
	public static final int MAX_PATH_LENGTH = 256; 
	
	  /**
	   * Gets the user.
	   */
	  String getUser();

	/**
	 * Return the contents of a folder identified by its full path.
	 * @param fullpathName  Full path name of the folder on the workflow server.
	 * @return A DMSEntityValue object encapsulating the contents of the folder specified by the full path name.
	 * @throws DMSException If full path name is null, or is of the wrong format or identifies non-existent folder.
	 * @throws ModelInternalException If any of the internal API call fails.
	 */
	DMSEntityValue getFolderContents(String fullpathName)
		throws DMSException,ModelInternalException;

	/**
	 * Return all the folder names available under the RootFolder.
	 * The Rootfolder is logically dividing the DMS to different sections, each of them holds the folders and the documents for a specific scope. 
	 * e.g. the Rootfolder with the name "Restricted" holds all folders and documents which a participant can only have a private view of them i.e. a participant can see only folders which belongs to him   
	 * @return A string array with all div names or an empty array if no root folders is available 
	 * @throws ModelInternalException If any of the internal API call fails.
	 */
	String[] getRootFolderNames() throws ModelInternalException;

	/**
	* Return the contents of the RootFolder.
	* @param recursive  a boolean parameter to define if the returned contents of a foder should be recusive or not. If false only the child of this root folder will be returned, other wise all child and grand child etc of this root folder will be returned.
	* @return A DMSEntityValue object encapsulating the instances of the root folder contents on the iFlow server
	* @throws ModelInternalException If any of the internal API call fails, e.g no root folder
	*/
	DMSEntityValue getRootFolderContents(boolean recursive)  throws DMSException,ModelInternalException;
	
	/**
	 * Return a folder Contents, which belongs to the caller (otherwise an exception will be thrown)
	 * @param name  the name of this user's folder
	 * @return A DMSEntityValue object encapsulating the instances of the folder contents on the iFlow server
	 * @throws DMSException if the user has no access to this folder or the folder doesn't exist.
	 * @throws ModelInternalException If any of the internal API call fails. 
	 */
	DMSEntityValue getUserFolderContents(String name) throws DMSException, ModelInternalException;
	  
	/**
	* Return all the folder names available under the DMS.
	* @return A string array with all root folder names.
	* @throws ModelException  for all system errors
	*/
	String[] getUniversalRootFolderNames() throws ModelException; 
	  
	/**
	* Gets the application root folder name.
	* @param cabinetName the cabinet name
	* @return application root folder name
	* @throws ModelException the model exception
	*/
	String getApplicationRootFolderName(String cabinetName)  throws ModelException; 

	
	
}
