/*
 * A serializable message that a node posts to its cluster peers, carrying its name, state and
 * exceptions. eventType separates an init announcement from a reply or a test event. The
 * constructor sets every field.
 */
package com.belnonex.ibpm.selftest.client;

import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;

public class SelfTestEvent implements Serializable 
{
private static final long serialVersionUID = 8036387024366699869L;
	
	/**
	 * An init event is sent when self test passes, and a response event answers an init.
	 * updateClusterInfo ignores test events.
	 */
	public static final int SERVER_INIT_EVENT = 1;
	public static final int SERVER_RESPONS_EVENT = 2;
	public static final int TEST_EVENT = 3;

	public ModelException[] serverExceptions = null;
	public int serverState = -1;
	public String serverName = null;
	public int eventType = TEST_EVENT;
	
	public SelfTestEvent(String serverName, int serverState, ModelException[] serverExceptions, int eventType)
	{
		this.serverName = serverName;
		this.serverState = serverState;
		this.serverExceptions = serverExceptions;
		this.eventType = eventType;
	}
	
	public String toString() 
	{
		StringBuffer ret = new StringBuffer(SelfTestEvent.class.getName());
		ret.append(" {");
		ret.append("Server Name=");
		ret.append(this.serverName);
		ret.append(",\n");
		ret.append("Server State=");
		ret.append(this.serverState);
		ret.append("\n");
		ret.append("Event Type=");
		// An unknown event type leaves the type text empty; exceptions are not included in the
		// string.
		switch(eventType)
		{
		case SelfTestEvent.SERVER_INIT_EVENT:
			ret.append("Initial");
			break;
		case SelfTestEvent.SERVER_RESPONS_EVENT:
			ret.append("Response");
			break;			
		case SelfTestEvent.TEST_EVENT:
			ret.append("Test");
			break;
		}

		ret.append("\n");

		ret.append("}");
		return ret.toString();
	}
}
