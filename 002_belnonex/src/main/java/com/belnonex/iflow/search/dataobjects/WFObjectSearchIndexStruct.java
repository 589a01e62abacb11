/*
 * Holds the fields of one workflow object that are handed to search indexing: identity, label,
 * description, name-value attributes, comments, container, type, initiator, creation time and
 * owners. The full constructor turns the numeric id, container id and creation time into decimal
 * strings. toString renders every field for logging, with each array shown inside braces.
 */
package com.belnonex.iflow.search.dataobjects;

import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;

import java.io.Serializable;

public final class WFObjectSearchIndexStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = -2532463323526129500L;
	
	public String id;
	
	public String label;
	
	public String description;
	
	public NameValueStruct[] udas;
	
	public CommentStruct[] comments;
	
	// The application container id the wfobject belongs to.
	public String appID;
	
	// Type of the wfobject.
	public String type;
	
	//initiator name of the wfobject.
	public String initiator;
	
	//created time of the wfobject
	public String createdTime;
	
	//owner names
	public String[] owners;
	

	public WFObjectSearchIndexStruct() {}

	/**
	 * Numbers become text with Long.toString, so an _id of 42 is stored as "42". The three arrays
	 * are stored as the same references, so later changes to them show through this object.
	 */
	public WFObjectSearchIndexStruct(long _id, String _type, String _label, String _description, long _appId, CommentStruct[] _comments,  NameValueStruct[] _udas, String _initiator, long _createdTime, String[] _owners)
	{	
		this.id = Long.toString(_id);
		this.label = _label;
		this.description = _description;
		this.udas = _udas;
		this.comments = _comments;
		this.appID = Long.toString(_appId);
		this.type = _type;	
		this.initiator = _initiator;
		this.createdTime = Long.toString(_createdTime);
		this.owners = _owners;
	}

	public String toString()
	{
		int i;
		StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.search.dataobjects.WFObjectSearchIndexStruct {");
		_ret.append("java.lang.String id=");
		_ret.append(id);
		_ret.append(",\n");
		_ret.append("java.lang.String type=");
		_ret.append(type);
		_ret.append(",\n");
		_ret.append("java.lang.String appID=");
		_ret.append(appID);
		_ret.append(",\n");
		_ret.append("java.lang.String initiator=");
		// Text fields are wrapped in double quotes so empty or space-padded values stay visible,
		// while a null field prints as the bare word null.
		_ret.append(initiator != null ? '"' + initiator + '"' : null);
		_ret.append(",\n");
		_ret.append("java.lang.String createdtime=");
		_ret.append(createdTime);
		_ret.append(",\n");
		_ret.append("java.lang.String description=");
		_ret.append(description != null ? '"' + description + '"' : null);
		_ret.append(",\n");
		_ret.append("java.lang.String label=");
		_ret.append(label != null ? '"' + label + '"' : null);
		_ret.append(",\n");
		_ret.append("com.belnonex.iflow.dbadapter.dataobjects.CommentStruct[] comments=");
		_ret.append("{");

		// A null array prints as {null}. Otherwise the elements are joined with commas and no
		// trailing comma, so comments a and b print as {a,b} and an empty array prints as {}.
		if (comments == null)
		{
			_ret.append(comments);
		}
		else
		{
			for (i = 0; i < comments.length; i++)
			{
				_ret.append (comments[i]);
				if (i < (comments.length - 1))
				{
					_ret.append(",");
				}
			}
		}

		_ret.append("}");
		_ret.append(",\n");
		_ret.append("com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] udas=");
		_ret.append("{");

		if (udas == null)
		{
			_ret.append(udas);
		}
		else
		{
			for (i = 0; i < udas.length; i++)
			{
				_ret.append(udas[i]);
				if (i < (udas.length - 1))
				{
					_ret.append(",");
				}
			}
		}

		_ret.append("}");
		_ret.append(",\n");
		_ret.append("java.lang.String owners=");
		_ret.append("{");

		if (owners == null)
		{
			_ret.append(owners);
		}
		else
		{
			for (i = 0; i < owners.length; i++)
			{
				_ret.append(owners[i]);
				if (i < (owners.length - 1))
				{
					_ret.append(",");
				}
			}
		}

		_ret.append("}");
		_ret.append(",\n");
		// The text ends with a comma and newline just before the closing brace.
		_ret.append("}");
		return _ret.toString();
	}



}
