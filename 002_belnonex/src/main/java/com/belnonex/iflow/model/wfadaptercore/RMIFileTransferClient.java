/*
 * Copies a DMS file to or from a local stream through a UserAgentProxy. get opens the path for
 * reading and writes each chunk from dmsReadFile to the output stream until dmsReadFile returns
 * null. put opens the path for writing and sends the input in buffers of fileSizeInk kilobytes.
 * Each transfer closes its file handle in finally, so the handle is also released on failure.
 * Failures become a ModelException with code 19405, and connect and disconnect only log.
 */
package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;

import java.io.InputStream;
import java.io.OutputStream;

public class RMIFileTransferClient
{
    private UserAgentProxy ua;
    /**
     * Chunk size in kilobytes, passed to both open calls; put's buffer is 8*1024 = 8192 bytes.
     */
    private int fileSizeInk = 8;

    public RMIFileTransferClient(UserAgentProxy ua)
    {
        Log.println(2, "RMIFileTransferClient(ua): Inside Constructor");
        this.ua = ua;
    }

    public String connect(String host) throws ModelInternalException
    {
        Log.println(2, "RMIClient.connect(" + host + ")");
        return "";
    }

    public void disconnect() throws ModelInternalException
    {
        Log.println(2, "RMIClient.disconnect()");
    }

    public void get(String path,OutputStream os) throws ModelException
    {
        Log.println(2, "RMIFileTransferClient.get(" + path + "): Started");
        int fileId = -1;
        try
        {
            fileId = ua.dmsOpenForReading(path,fileSizeInk);
            byte[] data = null;

            while(true)
            {
             // Only a null chunk ends the loop; any non-null array, even an empty one, is written.
             data = ua.dmsReadFile(fileId);

             if (data == null)
             {
                 break;
             }

             Log.println(2, "RMIClient.get("+path+") data="+data.length);
                    os.write(data);
                    data = null;
            }
             os.flush();
        }
        catch(Exception e)
        {
             ModelException mie = new ModelException(19405, e);
             Log.println(0, "FTPClient.get: " + mie);
             throw mie;
        }
        finally
        {
            try{
                // This runs even when opening failed and fileId is still -1. An exception thrown
                // while closing replaces any exception from the try block.
                ua.dmsCloseFile(fileId,false,false);
            }
            catch(Exception e)
            {
                ModelException mie = new ModelException(19405, e);
                Log.println(0, "FTPClient.get closing file: " + mie);
                throw mie;
            }
        }
        Log.println(2, "RMIFileTransferClient.get(): Completed");
    }

    public void put(String path, InputStream is) throws ModelException
    {
        Log.println(2, "RMIFileTransferClient.put(" + path + "): Started");
        int fileId = -1;

        try
        {
             fileId = ua.dmsOpenForWritting(path,fileSizeInk,true);
             byte[] buffer = new byte[fileSizeInk*1024];
             int bytes_read;

             while((bytes_read = is.read(buffer)) != -1)
             {
                // Only bytes_read bytes are sent, so a short final read does not resend stale
                // bytes left from the previous pass.
                ua.dmsWriteToFile(fileId,buffer,bytes_read);
             }
        }
        catch(Exception e)
        {
             ModelException mie = new ModelException(19405, e);
             Log.println(0, "FTPClient.get: " + mie);
             throw mie;
        }
        finally
        {
            try
            {
                ua.dmsCloseFile(fileId,true,true);
            }
            catch(Exception e)
            {
                ModelException mie = new ModelException(19405, e);
                Log.println(0, "FTPClient.get closing file: " + mie);
                throw mie;
            }
        }
        Log.println(2, "RMIFileTransferClient.put(): Completed");
    }
}
