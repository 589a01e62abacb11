package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * This structure contains all necessary data, that defines a folder membership.
 *
 */
public final class FolderItemStruct implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Constructor. Empty initialization, fields have to be initialized by assigning values to the public fields.
   *
   */
  public FolderItemStruct()
  {
  }

  /**
   * One field per line. itemLabel is quoted when set and printed as null when not.
   */
  public String toString()
  {
    StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.FolderItemStruct {");
    _ret.append("\n");
    _ret.append("long folderId=");
    _ret.append(folderId);
    _ret.append(",\n");
    _ret.append("long itemType=");
    _ret.append(itemType);
    _ret.append(",\n");
    _ret.append("long itemId=");
    _ret.append(itemId);
    _ret.append(",\n");
    _ret.append("java.lang.String itemLabel=");
    _ret.append(itemLabel != null ? '"' + itemLabel + '"' : null);
    _ret.append("\n");
    _ret.append("}");
    return _ret.toString();
  }

  /**
   * The fields start at 0 or null until assigned. itemType and itemId together name the member,
   * and folderId names the folder holding it.
   */
  public long folderId;
  public long itemType;
  public long itemId;
  public String itemLabel;

}
