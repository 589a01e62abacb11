/*
 * Builds an XML document as text in an in-memory StringWriter: start writes the declaration,
 * startElement writes an opening tag and then the value with quote, ampersand and angle brackets
 * turned into entity references, and endElement writes the closing tag. Callers must close
 * elements themselves in reverse order, because nothing checks nesting. toString returns
 * everything written so far.
 */
package com.belnonex.iflow.utilities;

import java.io.StringWriter;

public class XMLBuilder {

	
	public static final String NEW_LINE = "\n";
	StringWriter responseBuffer = new StringWriter();
	
	public void start()
	{
		responseBuffer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		responseBuffer.write(NEW_LINE);
	}

	public void startElement(String elementName, String elementValue)
	{
		responseBuffer.write("<"+elementName+">");
		responseBuffer.write(NEW_LINE);
		
		//Do any transformation here.
		int len = elementValue.length(); 
		int i = 0, startPos = 0; 
		while (i<len) { 
		    char ch = elementValue.charAt(i);
		    // Only characters from '"' (34) to '>' (62) can need escaping, so all other characters
		    // skip the switch. In-range characters that are not listed hit default, which advances
		    // i itself and continues past the shared i++.
		    if(ch >= '"' && ch <= '>'){ 
		    	String trans = null;
		        switch (ch) { 
		        case '"' : trans = "&quot;"; break; // 34 
		        case '&' : trans = "&amp;"; break; // 38
		        case '<' : trans = "&lt;" ; break; // 60
		        case '>' : trans = "&gt;" ; break; // 62
		        default:
		        	i++;
		        	continue;
		        } 
		        if(trans != null) {
		        	// Unescaped text since the last replacement is copied in one run before the
		        	// entity. For "1<2" this writes "1", then "&lt;", and startPos becomes 2.
		        	if(i>startPos) {
		        		responseBuffer.write(elementValue, startPos, i-startPos); 
		        	}
		        	responseBuffer.write(trans);
		        	startPos = i + 1;
		        }
		    }
		    i++;
		}
		// Flushes the tail after the last escaped character, or the whole value if nothing was
		// escaped.
		if(len>startPos) {
			responseBuffer.write(elementValue, startPos, len-startPos);
		}
	}
	

	public void endElement(String elementName)
	{
		responseBuffer.write("</"+elementName+">");
		responseBuffer.write(NEW_LINE);
	}
	
	public void newLine()
	{
		responseBuffer.write(NEW_LINE);
	}
	
	public String toString()
	{
		return responseBuffer.getBuffer().toString();
	}
	
	
	
	public static void main(String args[])
	{
		XMLBuilder resp = new XMLBuilder();
		resp.start();
		resp.startElement("actionhandlers", "");
		resp.startElement("actionhandler", "");
		resp.startElement("actionhandlerid", "1<2");
		resp.endElement("actionhandlerid");
		resp.endElement("actionhandler");
		resp.endElement("actionhandlers");
		System.out.println(resp.toString());
	}

	
}
