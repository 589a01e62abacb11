package com.belnonex.iflow.model.util;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;

public class UploadFiles
{

    /**
     * Package-private, so only classes in this package can create an instance.
     */
    UploadFiles()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Protected, so only subclasses and this package can add files.
     */
    protected void addFile(UploadFile file)
        throws ModelException
    {
        throw new UnsupportedOperationException();
    }

    public UploadFile getFile(int id)
    {
        throw new UnsupportedOperationException();
    }

    public int getCount()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a long total and may throw IOException.
     */
    public long getSize()
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public Collection getCollection()
    {
        throw new UnsupportedOperationException();
    }

    public Enumeration getEnumeration()
    {
        throw new UnsupportedOperationException();
    }
}
