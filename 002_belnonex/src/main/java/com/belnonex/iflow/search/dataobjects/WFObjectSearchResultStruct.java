/*
 * Carries one search hit back as plain strings. The id, label, description and both arrays start
 * empty rather than null, while initiator and createdTime start null.
 */
package com.belnonex.iflow.search.dataobjects;

import java.io.Serializable;

public class WFObjectSearchResultStruct implements Serializable
{
	private static final long serialVersionUID = -1418235896733683059L;
	public String id = new String();
	public String label = new String();
	public String description = new String();
	public String[] udas = new String[0];
	public String[] comments = new String[0];
	public String initiator;
	public String createdTime;

}
