/*
 * Wraps one uploaded file part and exposes its content stream and its size in bytes.
 */
package com.belnonex.iflow.model.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * One file of a multipart request read by Upload.
 */
public class UploadFile
{
    private FileItem _item;

    /**
     * Package-private, so only Upload creates instances.
     */
    UploadFile(FileItem item)
    {
        _item = item;
    }

    public InputStream getInputStream() throws IOException
    {
        return _item.getInputStream();
    }

    public long getSize()
    {
        return _item.getSize();
    }
}
