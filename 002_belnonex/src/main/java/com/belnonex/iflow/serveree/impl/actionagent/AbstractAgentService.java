/*
 * Shared helpers for agent services that read and write process attributes (UDAs) and attachments
 * through an enactment context. filterByUDA expands %%name%% references in a string by calling
 * getUDAByName. constructXMLByUDAList builds a UDAS XML document from a ';'-separated list of
 * names, using getUDAByName for each value and getUDATypeByName for each type. Attachment paths go
 * through modifyFileSeparationChar before they are returned. Failures from the context are wrapped
 * in ServerOperationFailed. The only instance state is the logger.
 */
package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.serveree.impl.actionagent.config.XMLUtility;

import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class AbstractAgentService implements AgentServiceConstants{
	private DebugLog dLog = new DebugLog("AbstractAgentService");
	/*
		get filter String with UDA variables
		UDA has variable style: "%%[production/model/serverVariable]%%[production/model/serverVariable]/%%[production/model/serverVariable]%%"
	 */
	public String filterByUDA(IflowEnactmentContextIntf iec, String filterValue) throws ServerOperationFailed {
		dLog.prn(2, new StringBuffer().append("filterByUDA(").append(filterValue)
				.append("): Started").toString());
		// allsubpara collects the output. allpara keeps the untouched input so the error message
		// can quote it.
		String allsubpara = "";
        String allpara = filterValue;
        if (filterValue == null) {
			dLog.prn(2, "filterByUDA(): Completed");
            return null;
        }
        int pos = filterValue.indexOf("%%");
        // Each pass copies the text before the next "%%", reads the name up to the closing "%%",
        // and appends its value. For "a%%X%%b": the text before is "a", the name is "X", and the
        // remaining "b" is appended after the loop, giving "a" + value + "b".
        while (pos >= 0) {
            String substrFront = filterValue.substring(0, pos);
            allsubpara = allsubpara + substrFront;
            // A "%%" at the very end, with nothing after it, is kept as literal text, so "ab%%"
            // gives "ab%%".
            if (pos + "%%".length() >= filterValue.length()) {
                String substrTrue = "%%";
                allsubpara = allsubpara + substrTrue;
                filterValue = "";
                break;
            }
            filterValue = filterValue.substring(pos + "%%".length());
            int posBack = filterValue.indexOf("%%");
            // posBack is -1 when there is no closing marker and 0 for an empty name such as
            // "%%%%". Both cases throw.
            if (posBack <= 0) {
                throw new ServerOperationFailed(new Exception(new StringBuffer().append("The closing %% is expected inside parameter value:").append(allpara).toString()));
            }
            String substr = filterValue.substring(0, posBack);
            String attrValue = null;
			try{
            	// Any failure in the lookup becomes error 19705, with the attribute name as
            	// parameter 0.
            	attrValue = getUDAByName(iec, substr);
			} catch (Exception ex) {
				ServerOperationFailed sof = new ServerOperationFailed(19705);
				sof.setParam(0, substr);
		        dLog.prnEx(sof, "filterByUDA():");
		        throw sof;
			}
            // A null value is concatenated as the text "null".
            allsubpara = allsubpara + attrValue;
			// A closing marker that ends the input leaves nothing to carry past the loop.
			if (posBack + "%%".length() >= filterValue.length())
			{
				filterValue = "";
				break;
			}
            filterValue = filterValue.substring(posBack + "%%".length());
            pos = filterValue.indexOf("%%");
        }
        // keep the text after the last UDA reference
        allsubpara = allsubpara + filterValue;
		dLog.prn(2, "filterByUDA(): Completed");
        return allsubpara;
    }
	
	/*
		set the value of a process attribute
	 */
	public void updateUDA(IflowEnactmentContextIntf iec, String UDAName, String UDAType, String UDAValue) 
				throws ServerOperationFailed
	{
		dLog.prn(2, new StringBuffer().append("updateUDA(").append(UDAName).append(", ")
				.append(UDAType).append(", ").append(UDAValue).append("): Started").toString());
		try{
			// Name, type and value go to the context as given. Any failure is rethrown wrapped.
			iec.setProcessAttribute(UDAName, UDAType, UDAValue);
		}
		catch(Exception ex)
		{
			throw new ServerOperationFailed(ex);
		}
		dLog.prn(2, "updateUDA(): Completed");
	}
	
	/*
	 * build an XML document with the values of the UDAs in the list
	 * @param String : UDA names separated by ';'
	 * @return UDAS;
	 */
	public String constructXMLByUDAList(IflowEnactmentContextIntf iec, String requestUDAList) 
						throws ServerOperationFailed
	{
		dLog.prn(2, new StringBuffer().append("constructXMLByUDAList(").append(requestUDAList)
					.append("): Started").toString());
		StringTokenizer st = null;	
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		// The root element carries the current process id as an attribute.
		xml  =  xml + "<" + "UDAS" + " processID=\"" + iec.getCurrentProcessId() + "\">";
		String UDAName = null;
		String UDAValue = null;
		String UDAType = null;
		// A null or blank list gives an empty UDAS element.
		if(requestUDAList == null || requestUDAList.trim().equals(""))
		{
			dLog.prn(2, "constructXMLByUDAList(): Completed");
			return xml + "</UDAS>";
		}
		else
		{
			// StringTokenizer skips empty pieces between ';' characters, but it does not trim
			// names, so "a; b" looks up " b".
			st = new StringTokenizer(requestUDAList, ";");
			while(st.hasMoreTokens() )
			{
				UDAName = st.nextToken();		
				// If the context reports a type code outside 0 to 4, the type is null and is
				// written as type="null".
				UDAValue = getUDAByName(iec, UDAName);	
				UDAType = getUDATypeByName(iec, UDAName);								
				//If one of the UDAs has no value, the document is closed there
				if(UDAValue == null) 
				{
					return xml + "</" + "UDAS" + ">";
				}
				// Name and value are XML-escaped. The type string is one of the fixed names from
				// getUDATypeByName, or null.
				xml = xml + "<" + "UDA" + " "
 				  + "name" + "=\""+DOMUtils.xmlEscape(UDAName)+"\" "
				  + "type" + "=\"" +UDAType+"\">";
				xml = xml + DOMUtils.xmlEscape(UDAValue);
				xml = xml + "</" + "UDA" + ">";
			}
			xml = xml + "</" + "UDAS" + ">";
			dLog.prn(2, "constructXMLByUDAList(): Completed");
			return xml;
		}
	}
	
	
	/**
	 * return the value of one attribute
	 * @param String : UDA attribute name
	 * @return UDA value;
	 */
	public String getUDAByName(IflowEnactmentContextIntf iec, String UDAName) throws ServerOperationFailed
	{
		try{
			// A null value is passed back unchanged. Only exceptions are wrapped.
			String UDAValue = iec.getProcessAttribute(UDAName);
			return UDAValue;
		}
		catch(Exception ex)
		{
			throw new ServerOperationFailed(ex);
		}
	}
	
	/*
		get File Name according to the server system
	*/
	public String modifyFileSeparationChar(String fullFileName)throws ServerOperationFailed{
		dLog.prn(2, new StringBuffer().append("modifyFileSeparationChar(").append(fullFileName)
				.append("): Started").toString());
		// Only backslashes are replaced. Forward slashes already in the name are never changed.
		char standardFileSeparationChar = '\\';
		char localFileSeparationChar = '\\';
		try {
            if (fullFileName == null) {
				dLog.prn(2, "modifyFileSeparationChar(): Completed");
                return null;
            }
            fullFileName = fullFileName.trim();
            // The first character picks the target separator. A leading '\' or '/' gives forward
            // slashes, so "\a\b" becomes "/a/b". Any other first character leaves backslashes
            // alone, so "C:\a" stays "C:\a". An empty string after trimming makes charAt throw,
            // and that is wrapped below.
            localFileSeparationChar = fullFileName.charAt(0);
            if (localFileSeparationChar != '\\' && localFileSeparationChar != '/') {
                localFileSeparationChar = '\\';
            }
            else {
                localFileSeparationChar = '/';
            }
			dLog.prn(2, "modifyFileSeparationChar(): Completed");
            return fullFileName.replace(standardFileSeparationChar, localFileSeparationChar);
		} 
		catch (Exception ex) {
			dLog.prnEx(ex, "modifyFileSeparationChar(): ");
            throw new ServerOperationFailed(ex);
        }
    }
	
	
	/*
		get file name by attachment name according the server system
	*/
	public String getAttachmentByName(IflowEnactmentContextIntf iec, String AttachmentName) 
						throws ServerOperationFailed
	{
		dLog.prn(2, new StringBuffer().append("getAttachmentByName(").append(AttachmentName)
				.append("): Started").toString());
		try {
			String fullFileName = null;
			// A null or blank name selects the first attachment. The loop below runs at most once.
			if (AttachmentName == null
							|| AttachmentName.trim().equals(""))
			{
				String[] attachments = getAllAttachmentNames(iec);
				if (attachments != null && attachments.length > 0) {
					for (int i = 0; i < 1; ++i)
					{
						dLog.prn(2, "getAttachmentByName(): Completed");
						// The name from getAllAttachmentNames has already had its separators
						// converted before it is passed to getAttachment, and the path that comes
						// back is converted again.
						return modifyFileSeparationChar(iec.getAttachment(attachments[i]));
					}
				}
			}
			else {
				fullFileName =  iec.getAttachment(AttachmentName);
				dLog.prn(2, "getAttachmentByName(): Completed");
				return modifyFileSeparationChar( fullFileName );
			}
			dLog.prn(2, "getAttachmentByName(): Completed");
			// Reached only when the name is blank and the context lists no attachments.
			return null;
		} catch (Exception ex) {
			dLog.prnEx(ex, "getAttachmentByName(): ");
			throw new ServerOperationFailed(ex);
		}
	}
	
	/*
		get all attachment name according the server system
	*/
	public String[] getAllAttachmentNames(IflowEnactmentContextIntf iec) throws ServerOperationFailed
	{
		dLog.prn(2, "getAllAttachmentNames(): Started");
		try {
            String[] attachmentNames = null;
            attachmentNames = iec.getAllAttachmentNames();
            if (attachmentNames != null && attachmentNames.length > 0) {
                // The array from the context is changed in place. A null or empty array is
                // returned as it is.
                for (int i = 0; i < attachmentNames.length; ++i) {
                    attachmentNames[i] = modifyFileSeparationChar(attachmentNames[i]);
                }
            }
			dLog.prn(2, "getAllAttachmentNames(): Completed");
            return attachmentNames;
        }
        catch (Exception ex) {
			dLog.prnEx(ex, "getAllAttachmentNames(): ");
            throw new ServerOperationFailed(ex);
        }
	}

	
	public String getUDATypeByName(IflowEnactmentContextIntf iec, String name) throws ServerOperationFailed
	{
		dLog.prn(2, new StringBuffer().append("getUDATypeByName(").append(name).append("): Started").toString());
		try{
			int type = iec.getProcessAttributeType(name);
			// Codes 0 to 4 map to type names. Any other code returns null rather than throwing.
			switch(type)
			{
			case 0:
				dLog.prn(2, "getUDATypeByName(): Completed");
				return "Boolean";
			case 1:
				dLog.prn(2, "getUDATypeByName(): Completed");
				return "String";
			case 2:
				dLog.prn(2, "getUDATypeByName(): Completed");
				return "Integer";
			case 3:
				dLog.prn(2, "getUDATypeByName(): Completed");
				return "Float";
			case 4:
				dLog.prn(2, "getUDATypeByName(): Completed");
				return "Long";
			}
			dLog.prn(2, "getUDATypeByName(): Completed");
			return null;
		}
		catch(Exception ex)
		{
			dLog.prnEx(ex, "getUDATypeByName(): ");
			throw new ServerOperationFailed(ex);
		}
	}

	/**
	 * Helper method called for all actions which take XML in thier invocations.
	 * It populates the map with elements from the XML passed. Thereafter the 
	 * specific classes can do a map.get (key), to locate the actual values.
	 *
	 * @param xmlString XML Input Document in standard agents 
	 * standard format. If it is invalid
	 * then XMLUtility.generateMap() will throw an exception
	 * @return Map object which should contain all the elements
	 */	
	public Map getXMLMap(String xmlString)
				throws Exception
	{
		dLog.prn(2, new StringBuffer().append("getXMLMap(").append(xmlString).append("): Started").toString());
		Hashtable xmlHash = new Hashtable();
		// A null XML string gives an empty map without parsing anything.
		if (xmlString != null) 
		{
			XMLUtility xmlUtil = new XMLUtility(); //Create instance
			synchronized(xmlUtil)
			{
				xmlUtil.generateMap(xmlString);
				xmlHash.putAll(xmlUtil.getXmlMap());
			}
		}
		Map xmlMap = xmlHash;
		dLog.prn(2, "getXMLMap(): Completed");
		return xmlMap;
	}

	/**
     * @param String which could be NULL
     * @return String trimmed, or null for null and "null"
     */
    public String trim(String s)
    {
		// The test is exact and made before trimming, so " null " is not equal to "null" and comes
		// back as "null".
		if (s != null && !(s.equals("null")))
		{
			return s.trim();
		}
		return null;
    }
}
