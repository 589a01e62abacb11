package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.dataobjects.EntityTypeEnum;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadaptercore.DocRepositoryImpl;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.File;

public class DMSImpl implements DMS
{
    private String _user;
    private String _readURL;
    private String _writeURL;
    private String _password;

    private DmsServiceProxy _dso;

    private WFSession wfs = null;

    DMSImpl( DmsServiceProxy   dso,
             String            user,
             String            password)
    throws DMSException,
           ModelInternalException
    {
        // Only the user name goes into the log; the password is left out.
        Log.println(2,
                    "DMSImpl(dso, "+user+", password): Inside Constructor");

        initialize( dso, user, password );
    }

    public DMSImpl( WFSession        _proxy,
                    String           user,
                    String           password )
    throws ModelException
    {
        Log.println(2,
                    "DMSImpl(_proxy, "+user+", password): Inside Constructor");

        // The cast requires a WFSessionImpl. The session is stored only after initialize succeeds.
        initialize( ((WFSessionImpl)_proxy).getDMS(), user, password );

        wfs = _proxy;
    }

    /**
     * No proxy, user or password is set. Methods that reach _dso need an instance built by one of
     * the other constructors.
     */
    public DMSImpl()
    {
        Log.println(2,
                    "DMSImpl(): Inside Constructor");
    }

   /**
   * Retrieves the user name associated with this object.
   *
   * @return the user name
   */
    public String getUser()
    {
        return _user;
    }

    private boolean isFolder(String path)
    {
        return path.endsWith("/");
    }

   /**
   * Retrieves the password associated with this object.
   *
   * @return the password
   */
    public String getPassword()
    {
        return _password;
    }
   /**
    * Returns the contents of the folder stored in the DMS that associated with path.
    * It doesn't check out the folder content to the client, just returns the contents list.
    *
    * @param path The path to the folder we need the contents of
    *
    * @return The contents of the folder
    *
    * @throws DMSException
    * @throws ModelInternalException
    */

    public DMSEntityValue getFolderContents( String path )
    throws DMSException,
           ModelInternalException
    {
        DMSEntityValueImpl ev;

        ev = null;

        Log.println(2,
                    "DMSImpl.getFolderContents("+path+"): Started");

        if( path == null )
        {
            ModelInternalException modelEx = new ModelInternalException( 19508 );

            modelEx.setParam( 0,
                              "ibpm19508.param.7" );

            // The concatenation turns a null path into the text "null" for the message.
            modelEx.setParam( 1,
                              "" + path );

            Log.println( 0,
                         "DMSImpl.getFolderContents: " + modelEx );

            throw modelEx;
        }

        if( path.equalsIgnoreCase( "" ) )
        {
            ModelInternalException modelEx = new ModelInternalException( 18437 );

            Log.println( 0,
                         "DMSImpl.getFolderContents: " + modelEx );

            throw modelEx;
        }

        // The order of these checks matters. Null is reported as 19508 with the path as a
        // parameter, empty as 18437, and a path outside every root as 18444.
        if( !isDMSPath( path ) )
        {
            ModelInternalException modelEx = new ModelInternalException( 18444 );

            Log.println( 0,
                         "DMSImpl.getFolderContents: " + modelEx );

            throw modelEx;
        }

        try
        {
            Entity list[] = _dso.getDocuments( path );
            ev = new DMSEntityValueImpl( list );
        }
        catch( Exception e )
        {
            // Exceptions from outside the product get code 18403. IflowExceptions keep their own
            // code below.
            if( !(e instanceof com.belnonex.iflow.common.exceptions.IflowException) )
            {
                Log.println( 0,
                             "DMSImpl.getFolderContents: " + e );

                throw new DMSException( 18403,
                                        e );
            }

            // A missing folder yields null contents instead of an error
            if( ((IflowException)e).getErrorCode() != 14613 )
            {
                throw new DMSException( e );
            }
        }

        Log.println(2,
                    "DMSImpl.getFolderContents(): Completed");

        // This is null when the service reported code 14613, so callers must expect a null result
        // as well as an empty list.
        return ev;
    }

    /**
     * return the contents of the root folder of the user stored in the DMS
     *
     * @throws DMSException
     * @throws ModelInternalException
     * @return DMSEntityValue
     */
    public DMSEntityValue getRootFolderContents( boolean lock )
    throws DMSException,
           ModelInternalException
    {
        DMSEntityValueImpl ev;

        Log.println(2,
                    "DMSImpl.getRootFolderContents("+lock+"): Started");

        try
        {

            String[] roots = _dso.getRootDirectories();
            int count = 0;
            // First pass only counts, so the array below is sized exactly. For roots {"A:/",
            // "C:/", "D:/"} the count is 2.
            for(int i=0; i<roots.length; i++) {
                // Ignore the paths "A:/" and "B:/" if they are
                // returned.
                if(roots[i].equals("A:/") || roots[i].equals("B:/")) {
                    continue;
                }
                count++;
            }
            Entity list[] = new Entity[count];
            int listIndex = 0;
            for(int i=0; i<roots.length; i++) {
                // As above, skip the paths "A:/" and "B:/":
                if(roots[i].equals("A:/") || roots[i].equals("B:/")) {
                    continue;
                }
                Entity entity = new Entity(EntityTypeEnum.eteDIR, roots[i]);
                list[listIndex++] = entity;
            }
            ev = new DMSEntityValueImpl(list);

            Log.println(2,
                        "DMSImpl.getRootFolderContents(): Completed");

            return ev;
        }
        catch( Exception e )
        {
            Log.println( 0,
                         "DMSImpl.getRootFolderContents: " + e );

            throw new DMSException( 18404,
                                    e );
        }
    }

    public String[] getRootFolderNames()
    throws ModelInternalException
    {
        Log.println(2,
                    "DMSImpl.getRootFolderContentsNames(): Started");

        try
        {
            String[] roots = _dso.getRootDirectories();

            Log.println(2,
                        "DMSImpl.getRootFolderContentsNames(): Completed");

            // Unlike getRootFolderContents, this list is returned unfiltered and may include "A:/"
            // and "B:/".
            return roots;
        }
        catch( Exception e )
        {
            Log.println( 0,
                         "DMSImpl.getRootFolderNames: " + e );

            throw new ModelInternalException( 18404,
                                    e );
        }
    }

    public String[] getUniversalRootFolderNames()
    throws ModelException
    {
        Log.println(2,
                    "DMSImpl.getUniversalRootFolderNames(): Started");

        try
        {
            String[] universalRoots = _dso.getUniversalRootDirectories();

            Log.println(2,
                        "DMSImpl.getUniversalRootFolderNames(): Completed");

            return universalRoots;
        }
        catch( Exception e )
        {
            Log.println( 0,
                         "DMSImpl.getUniversalRootFolderNames: " + e );

            // Every failure, IflowException or not, becomes ModelException 18404, the same code as
            // getApplicationRootFolderName.
            throw new ModelException( 18404,
                                    e );
        }
    }

    private DMSEntityValue checkOutDocument(      String      path,
                                                  boolean     lock )
    throws DMSException,
           ModelInternalException
    {
        DMSEntityValueImpl ev;

        DocRepository docRepos = new DocRepositoryImpl( this );

        File clientFile = docRepos.checkOut( path, lock );

        ev = new DMSEntityValueImpl(clientFile.getPath(), -1);

        return ev;
    }

    private void initialize( DmsServiceProxy    dso,
                             String             user,
                             String             password )
    throws DMSException,
           ModelInternalException
    {
        int errorCode = 18426;

        try
        {
            _dso = dso;

            _user = user;
            _password = password;

            errorCode = 18427;
            return;
        }
        catch( Exception e )
        {
            Log.println( 0,
                         "DMSImpl.initialize: " + e );

            // IflowExceptions are wrapped keeping their code. Others get the code reached so far:
            // 18426 before the fields are assigned, 18427 after.
            if( e instanceof IflowException )
            {
                throw new DMSException( e );
            }

            throw new DMSException( errorCode,
                                    e );
        }
    }

   /**
    * return the contents of the user's private folder stored in the DMS.
    * The returned folder content will extracted from each directory path returned by getUserDirectories.
    *
    * @param userId The user which we want the private folder contents of
    *
    * @throws DMSException
    * @throws ModelInternalException
    * @return DMSEntityValue
    */

   public DMSEntityValue getUserFolderContents( String userId ) throws DMSException,
                                                               ModelInternalException
    {
        DMSEntityValueImpl ev;

        Log.println(2,
                    "DMSImpl.getUserFolderContents("+userId+"): Started");

        if( userId == null )
        {
            // Unlike getFolderContents, this carries no message parameters.
            throw new ModelInternalException( 19508 );
        }

        try
        {
            String[] userDir = _dso.getUserDirectories( userId );

            //if the root directory is not specified then return null
            if( (userDir == null) || (userDir.length == 0) )
            {
                Log.println(2,
                            "DMSImpl.getUserFolderContents(): Completed");

                return null;
            }
            else //if root directory is specified . populate into Context
            {
                Entity list[] = new Entity[userDir.length];

                for(int i=0; i<userDir.length; i++)
                {
                    Entity entity = new Entity(EntityTypeEnum.eteDIR,userDir[i] );
                    list[i] = entity;
                }

                ev = new DMSEntityValueImpl(list);

                Log.println(2,
                            "DMSImpl.getUserFolderContents(): Completed");

                return ev;
            }
        }
        catch( Exception e )
        {
            Log.println( 0,
                         "DMSImpl.getUserFolderContents: " + e );

            // Wrapping keeps the IflowException's own code. Any other failure is reported as
            // 19612.
            if( e instanceof IflowException )
            {
                Log.println(2,
                            "DMSImpl.getUserFolderContents(): Completed");

                throw new DMSException( e );
            }

            Log.println(2,
                        "DMSImpl.getUserFolderContents(): Completed");

            throw new DMSException( 19612,
                                    e );
        }
    }

    /**
     * wfs is set only by the WFSession constructor. With the other constructors it is null here
     * and in getServerName.
     */
    public UserAgentProxy getUserAgent() throws ModelInternalException
    {
        return ((WFSessionImpl)wfs).getUserAgent();
    }

    public String getServerName(){
    	return ((WFSessionImpl)wfs).getServerName();
    }

   /**
    * Returns true if the given path corresponds to a DMS path.
    * Otherwise false will be returned
    *
    * @param path The path to check
    *
    * @throws ModelInternalException
    * @return boolean
    */
    private boolean isDMSPath( String path ) throws ModelInternalException
    {
        // Checks are done on a normalized copy: backslashes become forward slashes and a trailing
        // "/" is added, so "C:\docs\a.txt" is tested as "C:/docs/a.txt/". The caller's string is
        // not changed.
        boolean isDMSPath = false;

        // Replace \ with / for proper comparison
        path = path.replace( '\\',
                            '/' );

        // Should be restricted to DMS path otherwise hole in the security
        //exclude the file name
        if( !path.endsWith("/") )
        {
            path = path + "/";
        }

        // Parent directory references are not allowed
        if (path.indexOf("/../") != -1 || path.startsWith("../"))
        {
            ModelInternalException modelEx = new ModelInternalException( 19508 );

            modelEx.setParam( 0,
                              "ibpm19508.param.7" );

            modelEx.setParam( 1,
                              path );

            Log.println( 0,
                         "DMSImpl.isDMSPath: " + modelEx );

            throw modelEx;
        }

        // Extracts the root folders to make sure that the given
        //path corresponds to a DMS path
        String[] rootFolders = getRootFolderNames();

        String rootFolderPath;

        for(int i=0; i<rootFolders.length ; i++)
        {
            rootFolderPath = rootFolders[i];

            // DMS Call should return DMS paths with forward slashes.  If it
            // returns them with backslashes then that is a bug in the DMS.
            if (rootFolderPath.indexOf('\\') >= 0) {
                // Any root containing a backslash aborts the whole check with code 0, even if a
                // later root would have matched.
                throw new ModelInternalException(
                        0,
                        "A root folder path of the DMS system has a backslash in it.  " +
                        "This should never be the case, and the DMS should assure upon startup " +
                        "that all rot folder paths are normalized to use only forward slashes.  " +
                        "Apparently this is not being done.  Path received was: " +
                        rootFolderPath);
            }

            if( !rootFolderPath.endsWith("/") )
            {
                rootFolderPath= rootFolderPath +"/";
            }

            // Both sides end in "/", so only whole segments match. A root "C:/docs" becomes
            // "C:/docs/" and does not accept "C:/docsX/a".
            if( path.startsWith(rootFolderPath) )
            {
                isDMSPath = true;

                break;
            }
        }

        return isDMSPath;
    }


    /**
     * Returns the root folder name of the given application.
     */
    public String getApplicationRootFolderName(String applicationId) throws ModelException
    {
        String rootFolder = null;

        try
        {
            rootFolder = _dso.getApplicationRootFolderName(applicationId);
        }
        catch( Exception e )
        {
            Log.println( 0,
                         "DMSImpl.getApplicationRootFolderName: " + e );

            throw new ModelException( 18404,
                                    e );
        }

        Log.println(2,
                    "DMSImpl.getRootFolderContentsNames(): Completed");

        return rootFolder;
    }
}
