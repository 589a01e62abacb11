package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DMSObject;
import com.belnonex.iflow.model.wfadapter.Folder;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A DMS folder. Its entries are loaded on the first getContents call, or passed to the
 * four-argument constructor, and then cached in _contents keyed by entry name.
 */
public class FolderImpl implements Folder
{
    /**
     * Type codes from DMSEntityValue.getTypes(). Any code other than DMSENTITYVALUE_FILE is
     * treated as a folder.
     */
    static final int DMSENTITYVALUE_FILE = 0;
    static final int DMSENTITYVALUE_DIR  = 1;

    /**
     * Creates a new <code>FolderImpl</code> instance.
     *
     * @param path
     */
    public FolderImpl(
        String path,
        DMS dms)
    {
        Log.println(2, "FolderImpl(" + path + ", dms): Inside Constructor");

        _path = path;
        _dms = dms;
        setName(_path);
    }

    public FolderImpl(
    String path,
    String[] objNames,
    int[] objTypes,
    DMS dms) throws ModelInternalException
    {
        this(path, dms);
        Log.println(2, "FolderImpl(" + path + ", objNames, objTypes, dms): Inside Constructor");
        // Fills the cache up front, so getContents will not query the DMS. objTypes must be at
        // least as long as objNames.
        setContents(objNames, objTypes);
    }

    /**
     * This gets the type of dms object.
     * @return Type of dms object.
     */
    public int getType()
    {
        // 1 identifies a folder. DocumentImpl.getType returns 2.
        return 1;
    }

    /**
     * This gets the name of the folder.
     * @return Name fo the folder.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * This sets the name of the folder. The method assumes that
     * the path is properly formated. i.e. the name is at the last
     * of the path.
     */
    synchronized void setName(String path)
    {
        Log.println(2, "FolderImpl.setName(" + path + "): Started");
        // A null or empty path is the root, whose name is "".
        if(path == null || path.length() == 0)
        {
            _name = "";
            Log.println(2, "FolderImpl.setName(): Completed");
            return;
        }
        String dfs = getFileSeparator(path);
        int index = path.lastIndexOf(dfs);

        // "/a/b" gives "b". "/a/b/" leaves fName empty, so the whole path is the name.
        String fName = path.substring(index + 1);

        // DB paths keep the full path as name

        if(fName.equals(""))
        {
            _name = path;
        }
        else
        {
            if(path.startsWith("DB://"))
            {
                _name = path;
            }
            else
            {
                _name = fName;
            }

        }

        Log.println(2, "FolderImpl.setName(): Completed");
    }

    /**
     * This gets the path representation of the folder.
     * @return Path of the folder.
     */
    public String getPath()
    {
        return _path;
    }

    /**
     * Override the Object.toString() method.
     */
    public String toString()
    {
        return _name;
    }

    /**
     * This gets a child entry from this folder.
     * @param name Name of the child entry.
     * @return the child entry
     * @exception ModelInternalException
     */
    public DMSObject getEntry(String name) throws ModelInternalException
    {
        Log.println(2, "FolderImpl.getEntry(" + name + "): Started");
        // Requires _contents to be filled first. A null or empty name gives code 19508, and no
        // matching key gives code 18438 with the name.
        if (name == null || name.equalsIgnoreCase(""))
        {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println(0, "FolderImpl.getEntry: " + sof);
            throw sof;
        }

        // an exact key match is used first, otherwise the first key containing the given name
        Object _name = this._contents.containsKey(name) ? name : null;
        Enumeration e = this._contents.keys();
        while (_name == null && e.hasMoreElements())
        {
            Object key = e.nextElement();
            // Matches any key containing name as a substring. When several keys match, the choice
            // follows Hashtable enumeration order.
            if (((String) key).indexOf(name) > -1)
            {
                _name = key;
                break;
            }
        }

        Object obj = null;
        if (_name != null) obj = this._contents.get(_name);

        if(obj == null)
        {
            ModelInternalException sof =
                new ModelInternalException(18438, name);
            Log.println(0, "FolderImpl.getEntry: " + sof);
            throw sof;
        }

        Log.println(2, "FolderImpl.getEntry(): Completed");
        return (DMSObject) obj;
    }

    /**
     * This gets an array of child entries from this folder.
     *
     * @return an array of children of this folder.
     * @exception ModelInternalException
     */
    public DMSObject[] getContents() throws ModelInternalException
    {
        Log.println(2, "FolderImpl.getContents(): Started");
        // Contents are fetched only once. Later calls return the cached entries without asking the
        // DMS again.
        if(_contents == null)
        {
            String fPath = _path;
            // An empty path means the root. Root entries are merged with the user's folder
            // entries, and a name present in both ends up as the user-folder entry.
            if("".equals(fPath))
            {
                DMSEntityValue ev;
                try
                {
                   ev = this._dms.getRootFolderContents(false);
                   setContents(ev.getNames(), ev.getTypes());
                   if(_dms.getUser() != null)
                   {
                       ev = this._dms.getUserFolderContents(_dms.getUser());
                   }
                   else
                   {
                       ev = null;
                   }
                   if(ev != null)
                   {
                       setContents(ev.getNames(), ev.getTypes());
                   }

                }
                catch(DMSException e)
                {
                    // A failure leaves _contents null, so the next call queries again.
                    _contents = null;
                    ModelInternalException sof = new ModelInternalException(18437, e);
                    Log.println(0, "FolderImpl.getContents: " + sof);
                    throw sof;
                }
            }
            else
            {
                DMSEntityValue ev;
                try
                {
                    ev = this._dms.getFolderContents(fPath);
                    setContents(ev.getNames(), ev.getTypes());
                }
                catch(DMSException e)
                {
                    ModelInternalException sof = new ModelInternalException(18437, e);
                    Log.println(0, "FolderImpl.getContents: " + sof);
                    throw sof;
                }
            }
        }

        // Entries come back in Hashtable order, not sorted.
        int count = this._contents.size();
        DMSObject[] contents = new DMSObject[count];
        Enumeration sElements = this._contents.elements();

        for(int i = 0; i < count; i++)
        {
            DMSObject object = (DMSObject) sElements.nextElement();
            contents[i] = object;
        }

        Log.println(2, "FolderImpl.getContents(): Completed");
        return contents;
    }

    /**
     * This sets the contents for the folder.
     *
     * @param objNames names of the child entries.
     * @param objTypes types of the child entries.
     * @exception ModelInternalException
     */
    private void setContents(String[] objNames, int[] objTypes) throws ModelInternalException
    {
        // Locks the user agent's shared synchronizer. _dms must be a DMSImpl.
        synchronized (((DMSImpl)_dms).getUserAgent().getSynchronizer())
        {
            int count = objNames.length;
            String dfs = getFileSeparator(_path);

            if (_contents == null)
            {
                _contents = new Hashtable<>();
            }

            for (int i = 0; i < count; i++)
            {
                // The "." and ".." entries are skipped.
                if (!objNames[i].equals(".") && !objNames[i].equals(".."))
                {
                    String entryPath = "";
                    // "/docs" and "/docs/" both join with "a.txt" to "/docs/a.txt". For the root
                    // the separator is "", so the entry path is just "a.txt".
                    if (_path.endsWith(dfs))
                    {
                        entryPath = _path + objNames[i];
                    }
                    else
                    {
                        entryPath = _path + dfs + objNames[i];
                    }

                    DMSObject object;
                    if (objTypes[i] == DMSENTITYVALUE_FILE)
                    {
                        DocumentImpl di = new DocumentImpl(entryPath, this._dms);
                        object = di;
                    }
                    else
                    {
                        FolderImpl fi = new FolderImpl(entryPath, this._dms);
                        fi.setName(entryPath);
                        object = fi;
                    }

                    // A repeated name replaces the earlier entry.
                    _contents.put(objNames[i], object);
                }
            }
        }
    }

    /**
     * This gets the file separation symbol for the given path.
     * @param path given path.
     * @return the file separator symbol.
     */
    private static String getFileSeparator(String path)
    {
        // An empty path has no separator, so child paths of the root are bare names.
        if (path == null || path.length() == 0)
        {
            return "";
        }
        String dfs = "/";

        return dfs;
    }

    /**
     * Member variables
     */
    // name
    private String _name;

    // dms path
    private String _path;

    // DMS
    private DMS _dms;

    // Table of contents
    private Hashtable _contents;
}
