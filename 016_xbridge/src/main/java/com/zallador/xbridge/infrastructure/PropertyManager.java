/*
 * Keeps a java.util.Properties table mirrored to the file named by XBridge.PROP_STORAGE_FILE. The
 * constructor loads the file once, reads come from memory, and each change rewrites the whole
 * file. The access methods are synchronized on the manager.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyManager
{
  private Properties _properties;
  private String _fileName = XBridge.PROP_STORAGE_FILE;

  public PropertyManager() throws IOException
  {
    _properties = new Properties();
    try
    {
      FileInputStream fis = new FileInputStream(_fileName);
      try
      {
        // A missing file leaves the table empty, but other I/O errors escape the constructor.
        _properties.load(fis);
      }
      finally
      {
        fis.close();
      }
    }
    catch (FileNotFoundException x)
    {
      // nothing to do
    }
  }

  public synchronized String getProperty(String key)
  {
    String ret = (String) _properties.get(key);
    return ret;
  }

  public synchronized void setProperty(String key, String prop) throws XException
  {
    // The table changes before the write, so if storing fails the new value stays in memory but
    // reaches disk only at a later successful store.
    _properties.setProperty(key, prop);
    try
    {
      FileOutputStream os = new FileOutputStream(_fileName);
      try
      {
        _properties.store(os, null);
      }
      finally
      {
        os.close();
      }
    }
    catch (IOException e)
    {
      throw new XException(e);
    }
  }

  public synchronized Object removeProperty(String key) throws XException
  {
    // Returns the removed value, or null if the key was absent; the file is rewritten either way.
    Object prop = _properties.remove(key);
    try
    {
      FileOutputStream os = new FileOutputStream(_fileName);
      try
      {
        _properties.store(os, null);
      }
      finally
      {
        os.close();
      }
    }
    catch (IOException e)
    {
      throw new XException(e);
    }
    return prop;
  }

}
