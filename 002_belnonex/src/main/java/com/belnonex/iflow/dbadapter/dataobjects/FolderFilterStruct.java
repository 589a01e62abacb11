package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * This structure contains all necessary data, that defines a folder filter.
 *
 */
public final class FolderFilterStruct implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Constructor. Empty initialization, fields have to be initialized by assigning values to the public fields.
   *
   */
  public FolderFilterStruct()
  {
  }

  /**
   * One field per line. filterString is quoted when set and printed as null when not.
   */
  public String toString()
  {
    StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.FolderFilterStruct {");
    _ret.append("\n");
    _ret.append("long folderFilterId=");
    _ret.append(folderFilterId);
    _ret.append(",\n");
    _ret.append("long folderId=");
    _ret.append(folderId);
    _ret.append(",\n");
    _ret.append("long itemType=");
    _ret.append(itemType);
    _ret.append(",\n");
    _ret.append("java.lang.String filterString=");
    _ret.append(filterString != null ? '"' + filterString + '"' : null);
    _ret.append("\n");
    _ret.append("}");
    return _ret.toString();
  }

  /**
   * The empty constructor leaves every field at 0 or null, so the caller must assign
   * folderFilterId, folderId, itemType and filterString.
   */
  public long folderFilterId;
  public long folderId;
  public long itemType;
  public String filterString;

}
