package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * This structure contains all necessary data, that defines a folder.
 *
 */
public final class FolderStruct implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Constructor. Empty initialization, fields have to be initialized by assigning values to the public fields.
   *
   */
  public FolderStruct()
  {
  }

  /**
   * One field per line. folderName, owner and role are each quoted when set and printed as null
   * when not.
   */
  public String toString()
  {
    StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.FolderStruct {");
    _ret.append("\n");
    _ret.append("long folderId=");
    _ret.append(folderId);
    _ret.append(",\n");
    _ret.append("long parentId=");
    _ret.append(parentId);
    _ret.append(",\n");
    _ret.append("java.lang.String folderName=");
    _ret.append(folderName != null ? '"' + folderName + '"' : null);
    _ret.append(",\n");
    _ret.append("java.lang.String owner=");
    _ret.append(owner != null ? '"' + owner + '"' : null);
    _ret.append(",\n");
    _ret.append("java.lang.String role=");
    _ret.append(role != null ? '"' + role + '"' : null);
    _ret.append("\n");
    _ret.append("}");
    return _ret.toString();
  }

  /**
   * The empty constructor leaves the IDs at 0 and the strings at null, so a caller that assigns
   * nothing gets a folder with folderId 0 and parentId 0.
   */
  public long folderId;
  public long parentId;
  public String folderName;
  public String owner;
  public String role;
}
