package com.belnonex.iflow.model.util;

import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Reads the files of a multipart/form-data request: initialize with the request, call upload,
 * then take the files from getFiles in the order they were sent.
 */
public class Upload
{
    private HttpServletRequest _request;
    private UploadFiles _files = new UploadFiles();

    public void initialize(ServletConfig config, HttpServletRequest request, HttpServletResponse response)
    {
        _request = request;
    }

    /**
     * Parses the request; form fields are skipped, each file part becomes an UploadFile.
     */
    public void upload() throws Exception
    {
        Iterator items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(_request).iterator();
        while (items.hasNext())
        {
            FileItem item = (FileItem) items.next();
            if (!item.isFormField())
            {
                _files.addFile(new UploadFile(item));
            }
        }
    }

    public UploadFiles getFiles()
    {
        return _files;
    }
}
