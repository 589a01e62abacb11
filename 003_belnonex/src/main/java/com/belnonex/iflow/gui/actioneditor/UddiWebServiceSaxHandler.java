/*
 * Flattens a SAX-parsed XML document into path/value pairs appended to the caller's Vector, one
 * String[2] per closed element in closing order, so children come before their parents. A stack of
 * open element names gives the current path. pathSuffixMap counts how often each path has been
 * opened, so elements from the third level down get an occurrence index: the second c under /a/b
 * is reported as /a/b/c[2]. Text is gathered across characters calls and reset on every start and
 * end tag.
 */
package com.belnonex.iflow.gui.actioneditor;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class UddiWebServiceSaxHandler extends DefaultHandler {
    private final Vector vect;
    private String tagValue="";
    private String charEntity="";
    private final Stack tagStack = new Stack();
    /**
     * Keyed by the parent's path (with its indexes) plus the bare element name; the value is the
     * open count as a decimal string, so it matches the key getTagPath looks up.
     */
    private final Map pathSuffixMap = new HashMap();
    
    public UddiWebServiceSaxHandler(Vector vect) {
        this.vect = vect;
    }
    
    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {
        
        tagValue = "";
        charEntity="";
        String tagPathWithoutSuffix = getTagPath() + "/" + qName;
        if(pathSuffixMap.containsKey(tagPathWithoutSuffix)) {
            int n = Integer.parseInt((String)pathSuffixMap.get(tagPathWithoutSuffix)); 
            n++;
            pathSuffixMap.put(tagPathWithoutSuffix, Integer.toString(n));
        }
        else {
            pathSuffixMap.put(tagPathWithoutSuffix, "1");
        }
        tagStack.push(qName);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName,
            String qName) throws SAXException {
        // Taken before the pop, so the path ends with the element being closed.
        String fullTag = getTagPath();
        tagStack.pop();
        if(tagValue == null || tagValue.trim().length() == 0) {
            tagValue = " ";
        }
        vect.add(new String[] {fullTag, tagValue});
        tagValue = "";
        charEntity="";
    }
    @Override
    public void characters(char[] ch, int start, int length) throws
    SAXException {
        this.charEntity = charEntity + new String(ch, start,
                length);
        tagValue = charEntity;
    }
     private String getTagPath() {
        StringBuffer pathStringBuffer = new StringBuffer();
        int nx = tagStack.size();
        for(int i = 0; i < nx; i++) {
            String element = (String)tagStack.elementAt(i);
            if(i < 2) {
                pathStringBuffer.append("/" + element);
            }
            else {
                pathStringBuffer.append("/" + element);
                String suffix = (String)pathSuffixMap.get(pathStringBuffer.toString());
                pathStringBuffer.append("[" + suffix + "]");
            }
        }
        return pathStringBuffer.toString();
    }
}
