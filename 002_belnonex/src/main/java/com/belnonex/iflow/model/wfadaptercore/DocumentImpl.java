package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class represent the Document objects for DSM in Workflow.
 */
public class DocumentImpl implements Document, java.io.Serializable
{
    // kept as it was, so that saved lists of locked documents are still read
    private static final long serialVersionUID = 5756396195114832119L;

    String ftpRoot = null;
    /**
     * Server name of the DMS, used to log in again for every content transfer.
     */
    String serverName = null;

    /**
     * Creates a new <code>DocumentImpl</code> instance.
     *
     * @param id id of the document
     * @param dmsPath path of the document
     * @param url full http url in string format
     * @param locked true if object is locked, false otherwise
     * @exception ModelInternalException
     */
    public DocumentImpl(
        int id,
        String dmsPath,
        String url,
        DMS    dms,
        boolean locked) throws ModelInternalException
    {
        Log.println(2, "DocumentImpl(" + id + ", " + dmsPath + ", " + url + ", " + locked + "): Inside Constructor");
        // dms must be a DMSImpl, or the cast throws ClassCastException.
        serverName = ((DMSImpl)dms).getServerName();
        setId(id);
        // _dmsPath must be set before setName, which reads it.
        _dmsPath = dmsPath;
        setName();
        setURL(url);
        _user = dms.getUser();
        _password = ((DMSImpl)dms).getPassword();
        _locked = locked;
        _dms = dms;

        // the part of the path after the last period is used as MIME type
        int period = _dmsPath.lastIndexOf(".");
        // Only a period after the last slash is used. A period at index 0 does not count.
        // "/docs/report.pdf" gives "pdf"; "/docs/notes" gives "unknown".
        if(period > 0 && period > _dmsPath.lastIndexOf("/"))
        {
            _mimeType = _dmsPath.substring(period + 1);
        }
        else
        {
            _mimeType = "unknown";
        }
    }

    public DocumentImpl(
    String path,
    DMS dms) throws ModelInternalException
    {
        // Used for folder listings: id -1, no URL, not locked.
        this(-1, path, null, dms, false);
    }

    /**
     * Set the unique id of the document
     *
     * @param id as an int
     */
    synchronized void setId(int id)
    {
        _id = id;
    }

    /**
     * Gives a document read back from the saved list of locked documents the password of the
     * DMS, when the DMS belongs to the document's user.
     */
    void setPassword(DMS dms)
    {
        if (dms != null && _user != null && _user.equalsIgnoreCase(dms.getUser()))
        {
            _password = ((DMSImpl)dms).getPassword();
        }
    }

    /**
     * This sets the name of the document based on _dmsPath value.
     */
    private void setName()
    {
        Log.println(2, "DocumentImpl.setName");
        // With no slash, index is -1 and the whole path becomes the name. "/a/b.txt" gives
        // "b.txt".
        int index = _dmsPath.lastIndexOf("/");
        _name = _dmsPath.substring(index + 1);
    }

    /**
     * This gets the type of dms object.
     * @return Type of dms object.
     */
    public int getType()
    {
        Log.println(2, "DocumentImpl.getType");
        // 2 identifies a document. FolderImpl.getType returns 1.
        return 2;
    }

    /**
     * Checks if the document is locked or not.
     * @return true if document is locked; false otherwise.
     */
    public boolean isLocked()
    {
        Log.println(2, "DocumentImpl.isLocked");
        return _locked;
    }

    /**
     * This sets the unique URL to this document.
     * @param urlStr URL Represent in String format.
     */
    synchronized void setURL(String urlStr) throws ModelInternalException
    {
        Log.println(2, "DocumentImpl.setURL(" + urlStr + "): Started");
        // _urlStr keeps the raw string even when URL rejects it.
        _urlStr = urlStr;
        try
        {
            _url = new URL(urlStr);
        }
        catch(MalformedURLException e) {}
        Log.println(2, "DocumentImpl.setURL(): Completed");
    }

    /**
     * This gets the name of the document.
     * @return Name fo the document.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * This gets the path representation of the document.
     * @return Path of the document.
     */
    public String getPath()
    {
        return _dmsPath;
    }

    /**
     * Override the Object.toString() method.
     */
    public String toString()
    {
        return _name;
    }

    /**
     * This gets MIME type of the document, taken from the extension of its
     * path, or "unknown" if the path has none.
     * @return MIME type of the document
     */
    public String getMimeType()
    {
        return _mimeType;
    }

    /**
     * This sets the contents for the document.
     * @param in The InputStream from where the contents will be uploaded.
     * @exception ModelInternalException
     */
    public void setContents(InputStream in) throws ModelInternalException
    {
        Log.println(2, "DocumentImpl.setContents(): Started");
        // A null stream is rejected with code 19508 before any session is opened.
        if(in == null)
        {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println(0, "DocumentImpl.setContents: " + sof);
            throw sof;
        }

        setContentsUsingRMI(in);

        Log.println(2, "DocumentImpl.setContents(): Completed");
    }

    /**
     * This gets the contents of the document as a stream.
     * @param out OutputStream where the document will be written.
     * @exception ModelInternalException
     */
    public void getContents(OutputStream out) throws ModelInternalException
    {
        Log.println(2, "DocumentImpl.getContents(): Started");
        if(out == null)
        {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println(0, "DocumentImpl.getContents: " + sof);
            throw sof;
        }

        getContentsUsingRMI(out);

        Log.println(2, "DocumentImpl.getContents(): Completed");
    }

    /**
     * Each transfer opens its own session with the stored server name and credentials. Any failure
     * is wrapped as code 11005 with the cause.
     */
    private void setContentsUsingRMI(InputStream in) throws ModelInternalException
    {
        WFSession wfs = null;
        try
        {
            wfs = WFObjectFactory.getWFSession();
            wfs.logIn(serverName, _user, _password);
            // The session must be a WFSessionImpl to reach its user agent.
            UserAgentProxy ua = ((WFSessionImpl)wfs).getUserAgent();

            RMIFileTransferClient rmiCl = new RMIFileTransferClient(ua);
            Log.println(0,"Documentimpl.setContentsUsingRMI : " + _dmsPath);
            rmiCl.put(_dmsPath,in);

            wfs.logOut();
        }
        catch (Exception e)
        {
            ModelInternalException mie = new ModelInternalException(11005, e);
            Log.println(0, "DocRepositoryImpl.setContentsUsingRMI: "+mie);
            throw mie;
        }
        finally
        {
            // Logout errors here are swallowed, so they never replace the exception thrown from
            // the catch block.
            try
            {
                wfs.logOut();
            }
            catch(Exception e)
            {

            }
        }
    }

    /**
     * Same session handling as setContentsUsingRMI. The output stream is written but not closed
     * here.
     */
    private void getContentsUsingRMI(OutputStream out) throws ModelInternalException
    {
        WFSession wfs = null;
        try
        {
            wfs = WFObjectFactory.getWFSession();
            wfs.logIn(serverName, _user, _password);
            UserAgentProxy ua = ((WFSessionImpl)wfs).getUserAgent();

            RMIFileTransferClient rmiCl = new RMIFileTransferClient(ua);
            rmiCl.get(_dmsPath,out);
        }
        catch (Exception e)
        {
            ModelInternalException mie = new ModelInternalException(11005, e);
            Log.println(0, "DocRepositoryImpl.getContentsUsingRMI: "+mie);
            throw mie;
        }
        finally
        {
            try
            {
                wfs.logOut();
            }
            catch(Exception e)
            {

            }
        }
    }

    public void lock() throws ModelException
    {
        setLock(true);
    }

    public void unlock() throws ModelException
    {
        setLock(false);
    }

    /**
     * Takes or releases the lock through the user agent of the DMS, as
     * DocRepositoryImpl.checkOut does, and keeps the new state.
     */
    private void setLock(boolean lock) throws ModelException
    {
        Log.println(2, "DocumentImpl.setLock(" + lock + "): Started");
        WFSession wfs = null;
        try
        {
            UserAgentProxy ua;
            if (_dms != null)
            {
                ua = ((DMSImpl)_dms).getUserAgent();
            }
            else
            {
                wfs = WFObjectFactory.getWFSession();
                wfs.logIn(serverName, _user, _password);
                ua = ((WFSessionImpl)wfs).getUserAgent();
            }
            if (lock)
            {
                ua.dmsLock(_dmsPath);
            }
            else
            {
                ua.dmsUnLock(_dmsPath);
            }
            _locked = lock;
        }
        catch (Exception e)
        {
            ModelException me = new ModelException(e);
            Log.println(0, "DocumentImpl.setLock: " + me);
            throw me;
        }
        finally
        {
            if (wfs != null)
            {
                try
                {
                    wfs.logOut();
                }
                catch(Exception e)
                {

                }
            }
        }
        Log.println(2, "DocumentImpl.setLock(): Completed");
    }

    /**
     * Member variables
     */
    // the DMS the document belongs to (not kept in the saved list of locked documents)
    private transient DMS _dms;

    // locked status
    private boolean _locked;

    // unique id
    private int _id;

    // name
    private String _name;

    // dms path
    private String _dmsPath;

    //mimetype
    private String _mimeType;

    // user
    private String _user;

    // password (not kept in the saved list of locked documents; see setPassword)
    private transient String _password;

    // URL in String
    private String _urlStr;

    // full http URL
    private URL _url;
}
