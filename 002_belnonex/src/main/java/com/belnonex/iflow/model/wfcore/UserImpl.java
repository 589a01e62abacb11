package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.User;

/**
 * Class for representing a workflow user
 */

public class UserImpl implements User
{

	/**
	 * Stays null when the no-argument constructor is used, until setUserId succeeds.
	 */
	private String userId;
	private boolean local;
	private boolean readOnly;

	
	/**
	 * Class for representing a workflow user
	 * <P>
	 * Constructor. User id is validated.
	 *               @param idUser Specifies the user id of the user
	 *               @exception ModelException If the user id is invalid
	 *               @see com.belnonex.iflow.model.workflow.User
	 */
	public UserImpl(String idUser) throws ModelException
	{
		// The id is logged before validation, so rejected ids also appear in the log.
		Log.println(2, "UserImpl(" + idUser +  "): Inside Constructor");

		// Validation runs before the assignment, so a bad id leaves no partly built object.
		validateUserId(idUser);

		userId = idUser;
	}
	
	/**
	  * Constructor
	 */
	public UserImpl()
	{
		Log.println(2, "UserImpl(): Inside Constructor");
	}
	
		/**
	 * Class for representing a workflow user
	 * <P>
	 * Constructor. The user id is not validated.
	 *               @param idUser Specifies the user id of the user
	 *               @param localUser Whether the user is a local user
	 *               @param isReadOnly Whether the user is read only
	 *               @exception ModelException Declared for callers
	 *               @see com.belnonex.iflow.model.workflow.User
	 */
	public UserImpl( String idUser,  boolean localUser, boolean isReadOnly)
	    throws ModelException
	{
		Log.println(2, "UserImpl: UserImpl(idUser = " + idUser + 
		", localUser = " + localUser + " isReadOnly = " + isReadOnly + " : Inside Constructor");

		// No validation here: ids with spaces, a leading "@" or over 200 characters are accepted
		// as given.
		userId = idUser;
		local = localUser;
		readOnly = isReadOnly;
	}
	
	/**
	 * Class for representing a workflow user
	 * <P>
	 * Constructor. The user id is not validated; the user is not read only.
	 *               @param idUser Specifies the user id of the user
	 *               @param localUser Whether the user is a local user
	 *               @exception ModelException Declared for callers
	 *               @see com.belnonex.iflow.model.workflow.User
	 */
	public UserImpl( String idUser,  boolean localUser) throws ModelException
	{
	    // Delegates first, so both this constructor and the three-argument one log a line.
	    this (idUser, localUser, false);
		Log.println(2, "UserImpl: UserImpl(idUser = " + idUser + 
		", localUser = " + localUser + " : Inside Constructor");

	}
	
	/**
	 * Gets the user id of the user
	 *              @return User id of the user
	 *              @see com.belnonex.iflow.model.workflow.User#getUserId()
	 */
	public String getUserId()
	{
		return userId;
	}
	
	/**
	 * getting whether user is LocalUser
	 */
	public boolean isLocalUser()
	{
		return local;
	}
	
	/**
	 * getting whether user is Readonly
	 */
	public boolean isReadOnly() 
	{
	    return readOnly;
	}
	
	

	/**
	 * Sets the user id of the user. The new userId is validated.
	 *              @param idUser The new user id of the user
	 *              @exception ModelException If the user id is invalid
	 *              @see com.belnonex.iflow.model.workflow.User#getUserId()
	 */
	public void setUserId(String idUser) throws ModelException
	{
		Log.println(2, "UserImpl.setUserId(" + idUser +  "): Started");

		// The exception is logged at level 0 and rethrown unchanged. userId keeps its old value
		// because the assignment comes after.
		try {
			validateUserId(idUser);
		} catch (ModelException me) {
			Log.println(0, "UserImpl:setUserId: " + me);
			throw me;
		}

		userId = idUser;
		Log.println(2, "UserImpl.setUserId(): Completed");
	}

	/**
	 * Validates the user id. Throws an exception if invalid or null or empty.
	 *              @param idUser The User id to be validated
	 *              @exception ModelException If the user id is invalid
	 */
	static void validateUserId(String idUser) throws ModelException
	{
		// This must come first so the later checks never run on null. Whitespace-only ids such as
		// "   " are rejected here as well.
		if( idUser == null || (idUser.trim()).length() == 0 ) {

			ModelException me = new ModelException( 19511 );
			throw me;
		}
		
		//Checking for space 
		if( idUser.indexOf(' ') != -1 ) {
			ModelException me = new ModelException( 14382);
			throw me;
		}

		if (idUser.startsWith("@")){
			ModelException me = new ModelException( 14370);
			throw me;
		}
		
		// The limit counts the untrimmed length: 200 characters pass and 201 fail.
		if (idUser.length() > 200)
		{
			ModelException me = new ModelException( 18043);
			me.setParam(0,"ibpm18043.param.39");
			// The full rejected id goes into the exception parameters.
			me.setParam(1,idUser);
			me.setParam(2,Integer.toString(200));
			throw me;

		}
	}
	
	/**
	 * Checks the password is valid.
	 */
	static void validateUserPwd(String password) throws ModelException
	{
		// Same rules as the user id, except that a leading "@" is allowed.
		if (password == null || password.trim().length() == 0) {
			ModelException me = new ModelException( "ibpm14386.param.7");
			Log.println(0, "UserImpl.validateUserPwd: "+me);
			throw me;
		}
		//Checking for space 
		if(password.indexOf(' ') != -1 ) {
			ModelException me = new ModelException( 14382);
			Log.println(0, "UserImpl.validateUserPwd: "+me);
			throw me;
		}
		if (password.length() > 200)
		{
			ModelException me = new ModelException( 18043);
			me.setParam(0,"ibpm18043.param.40");
			// The password is masked here so its value never reaches the exception or the log.
			me.setParam(1,"******");
			me.setParam(2,Integer.toString(200));
			Log.println(0, "UserImpl.validateUserPwd: "+me);
			throw me;

		}
	}
}
