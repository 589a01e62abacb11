package com.belnonex.iflow.model.wfadapter;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface is used to represent document file objects.
 */
public interface Document extends DMSObject
{  
  /**
   * Returns the MIME type of the document.
   * 
   * @return the type of the document.
   */
  public String getMimeType();

  /**
   * This method returns the contents of a specified document.
   * @param os The OutputStream to get the doc contents.
   * @throws ModelInternalException
   */
  public void getContents(OutputStream os) throws ModelInternalException;
    
  /**
   * This method sets the contents to a specified document.
   * @param is The InputStream of the second doc (whose contents are to be set).
   * @throws ModelInternalException
   */
  public void setContents(InputStream is) throws ModelInternalException;
  
  /**
   * This method locks the document, so that it can't be accessed by others.
   * If an error occurs while performing the operation , ModelException is thrown.
   * @throws ModelException
   */
  public void lock() throws ModelException;
  
  /**
   * This method unlocks the document, so that it can be accessed by others.
   * If an error occurs while performing the operation , ModelException is thrown.
   * @throws ModelException
   */  
  public void unlock() throws ModelException;
}
