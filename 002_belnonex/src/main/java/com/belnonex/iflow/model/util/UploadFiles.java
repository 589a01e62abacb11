/*
 * Keeps upload files in the order they were added. Only same-package code can create the holder or
 * add files; readers get the files by index, as an enumeration, or as a summed size.
 */
package com.belnonex.iflow.model.util;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class UploadFiles
{
    /**
     * The files in the order they were added.
     */
    private Vector _files;

    UploadFiles()
    {
        _files = new Vector();
    }

    protected void addFile(UploadFile file)
        throws ModelException
    {
        _files.addElement(file);
    }

    public UploadFile getFile(int id)
    {
        return (UploadFile) _files.elementAt(id);
    }

    public int getCount()
    {
        return _files.size();
    }

    public long getSize()
        throws IOException
    {
        // An empty list gives 0; an IOException from any file ends the sum.
        long size = 0;
        for (int i = 0; i < _files.size(); i++)
        {
            size += ((UploadFile) _files.elementAt(i)).getSize();
        }
        return size;
    }

    public Collection getCollection()
    {
        // Hands out the backing Vector itself, not a copy.
        return _files;
    }

    public Enumeration getEnumeration()
    {
        return _files.elements();
    }
}
