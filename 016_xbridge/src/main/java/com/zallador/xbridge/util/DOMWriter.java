/*
 * Serializes a DOM tree into indented XML text and, through getBytes, into bytes in the chosen
 * encoding. print walks the nodes recursively and appends everything to one shared StringBuffer,
 * returning the buffer's whole content each time. The buffer is never cleared, so a second print
 * call on the same instance returns the first output followed by the new one. fixup escapes markup
 * characters in text and attribute values, and getElementText is a standalone helper that gathers
 * an element's text.
 */
package com.zallador.xbridge.util;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Class to produce indented XML output.
 */
public class DOMWriter
{
    /**
     * Uses the platform line separator, so the line endings of the output differ between systems.
     */
    private static final String NEW_LINE_SEPARATOR = System.getProperty("line.separator");
    private static String PRINTWRITER_ENCODING = "UTF-8";
    /**
     * Shared accumulation buffer; all recursive print calls append here, which is how child output
     * joins the parent's output.
     */
    protected StringBuffer sb = new StringBuffer();
    protected boolean canonical;
    protected boolean showXMLDecl;
    
    /** Whether empty elements are written with a start and an end tag. */
    protected boolean expandEmpty;

    /** Encoding of the output */
    protected String encoding;


    //
    // Constructors
    //
    public DOMWriter(String encoding, boolean canonical)
            throws UnsupportedEncodingException {
        this(encoding, canonical, false);
    }

    /** Constructor supporting canonical output and expansion of empty elements. */
    public DOMWriter(String encoding, boolean canonical, boolean expandEmpty)
            throws UnsupportedEncodingException {

        // A null encoding falls back to UTF-8. The value is only written into the XML declaration
        // and used by getBytes to encode the text.
        this.encoding  = encoding == null ? PRINTWRITER_ENCODING : encoding;
        this.canonical = canonical;
        this.expandEmpty = expandEmpty;
    }
    /** Constructor supporting canonical output. */
    public DOMWriter(boolean canonical) throws UnsupportedEncodingException {
        this(getWriterEncoding(), canonical, false);
    }


    /**
     * default writer character encoding ("UTF-8").
     */
    public static String getWriterEncoding() { 
      	return PRINTWRITER_ENCODING;
  	}

	public void	setShowXMLDecl( boolean show ) { showXMLDecl = show; }
	
    /**
     * Decides layout: when any direct child is an element or comment, the content goes on separate
     * lines one level deeper; otherwise children are written inline, as in <name>text</name>.
     */
    private boolean containsIndentableNodes(Element element)
    {
    	boolean	hasIndentableNodes = false;
    	NodeList nodes = element.getChildNodes();
    	int nodeCount = nodes.getLength();
    	for( int i = 0;i < nodeCount;i++ ) {
    		Node node = nodes.item(i);
    		short type = node.getNodeType();
    		if( type == Node.ELEMENT_NODE || type == Node.COMMENT_NODE ) {
    			hasIndentableNodes = true;
    			break;
    		}
    	}// for
    	return(hasIndentableNodes);
    }// containsIndentableNodes()
    
    
    /** Prints the specified node, recursively. */
    public String print(Node node, String offset) {
    	
        // Node types without a case, such as attributes or document fragments, add nothing but
        // still return the buffer.
        int type = node.getNodeType();
        switch (type) {
            // print document
            case Node.DOCUMENT_NODE: {
                Document document = (Document)node;
				// The declaration is written only if setShowXMLDecl(true) was called first.
				if ( showXMLDecl ) 
				{
                	sb.append(offset);
                	sb.append("<?xml version=\"1.0\" "+"encoding=\""+encoding+'\"'+"?>");
                	sb.append(NEW_LINE_SEPARATOR);
                }
                
                Node child = document.getFirstChild();
                for (; child != null; child = child.getNextSibling()) {
                    print(child,offset);
                }
                break;
            }

            // print element with attributes
            case Node.ELEMENT_NODE: {
                Element element = (Element)node;
                sb.append(offset);
                sb.append("<");
                sb.append(element.getTagName());
                NamedNodeMap attributes = element.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    Node attribute = attributes.item(i);
                    String attrValue = attribute.getNodeValue();
                    // got an attribute having quotes - switch delimiter, use single quotes
                    int quoteChar = attrValue.indexOf('\"') > 0 ? '\'' : '\"';
                    // For example, the value ab"c gets single-quote delimiters, and fixup then
                    // escapes only single quotes in it, giving name='ab"c'.
                    sb.append(" ")
                        .append(attribute.getNodeName())
                        .append('=')
                        .append((char)quoteChar)
                        .append(fixup(attrValue, true, (char)quoteChar))
                        .append((char)quoteChar);
                }

                // Childless elements become <a/> unless expandEmpty is set, which gives <a></a>
                // instead.
                if (!expandEmpty && !element.hasChildNodes()) {
                    sb.append("/>");
                    sb.append(NEW_LINE_SEPARATOR);
                } else {
                    sb.append(">");
                    // With offset "" and indentable children, children print at four spaces. With
                    // no indentable children they get an empty offset, so children such as CDATA
                    // follow the start tag directly.
                    String nextOffset = "";
                    boolean containsIndentableNodes = containsIndentableNodes(element);
                    if (containsIndentableNodes) {
                        sb.append(NEW_LINE_SEPARATOR);
                        nextOffset = new StringBuffer().append(offset).append("    ").toString();
                    }
                    Node child = element.getFirstChild();
                    while (child != null) {
                        print(child, nextOffset);
                        child = child.getNextSibling();
                    }
                    // The end tag is indented to the element's own offset only when the children
                    // were placed on separate lines, since the last child then ended with a line
                    // break.
                    if (containsIndentableNodes) {
                        sb.append(offset);
                    }
                    sb.append("</");
                    sb.append(element.getTagName());
                    sb.append(">").append(NEW_LINE_SEPARATOR);
                }
                break;
            }

            // handle entity reference nodes
            case Node.ENTITY_REFERENCE_NODE: {
                    // The entity reference is written by name as &name; on its own line rather
                    // than expanded.
                    sb.append(offset);
                    sb.append("&");
                    sb.append(node.getNodeName());
                    sb.append(";")
                      .append(NEW_LINE_SEPARATOR);
                break;
            }

            // print cdata sections
            case Node.CDATA_SECTION_NODE: {
                CDATASection cdata = (CDATASection)node;
                    sb.append(offset);
                    sb.append("<"+"![CDATA[");
                    // CDATA content is copied without escaping.
                    sb.append(cdata.getData());
                    sb.append("]]>")
                      .append(NEW_LINE_SEPARATOR);
                break;
            }

            // print text
            case Node.TEXT_NODE: {
            	// Text is trimmed and whitespace-only nodes are dropped, so indentation from a
            	// parsed source does not pile up with the writer's own indentation. Text is
            	// appended with no offset or line break.
            	String str = ((Text)node).getNodeValue().trim();
                if (str != null && str.length() > 0) {
                	sb.append(fixup(str, false, (char)0));
                }
                break;
            }

            // print processing instruction
            case Node.PROCESSING_INSTRUCTION_NODE: {
                ProcessingInstruction pi = (ProcessingInstruction)node;
               
                sb.append(offset);
                sb.append("<?");
                sb.append(pi.getTarget());
                sb.append(" ");
                // Target and data are written raw, without escaping.
                sb.append(pi.getData());
                sb.append("?>")
                  .append(NEW_LINE_SEPARATOR);
                break;
            }
            
            // print comment
            case Node.COMMENT_NODE: {
                Comment comment = (Comment)node;
                
                sb.append(offset);

                sb.append("<!--");
                sb.append(comment.getData());
                sb.append("-->")
                  .append(NEW_LINE_SEPARATOR);
                break;
            }
            
            // process document type node
            case Node.DOCUMENT_TYPE_NODE: {
                DocumentType doctype = (DocumentType)node;
                // Only the name and the system id are written; a public id or internal subset is
                // not, and no offset is applied.
                String systemId = doctype.getSystemId();
                
                sb.append("<!DOCTYPE ")
                  .append(doctype.getName());
                if (systemId != null) {
                    sb.append(" SYSTEM ").append("\"").append(systemId).append("\"");
                }
                sb.append(">")
                  .append(NEW_LINE_SEPARATOR);
                break;
            }
        }
        
        // Returns the whole accumulated buffer, not only this node's output, so the recursive
        // calls' return values are not used by the callers.
        return sb.toString();

    } // print(Node)


    public byte[] getBytes(Node node,String offset) throws UnsupportedEncodingException
    {
    	// Encodes the complete buffer content, including output from earlier print calls on this
    	// instance.
    	return(print(node,offset).getBytes(encoding==null?"UTF-8":encoding));
    }

    /** Returns a sorted list of attributes. */
    protected Attr[] sortAttributes(NamedNodeMap attrs) {

        // A null map gives an empty array. The loop is a selection sort by node name using
        // String.compareTo: for names b, a, c, pass 0 finds a at index 1 and swaps, giving a, b,
        // c, and pass 1 finds nothing smaller.
        int len = (attrs != null) ? attrs.getLength() : 0;
        Attr array[] = new Attr[len];
        for (int i = 0; i < len; i++) {
            array[i] = (Attr)attrs.item(i);
        }
        for (int i = 0; i < len - 1; i++) {
            String name  = array[i].getNodeName();
            int index = i;
            for (int j = i + 1; j < len; j++) {
                String curName = array[j].getNodeName();
                if (curName.compareTo(name) < 0) {
                    name  = curName;
                    index = j;
                }
            }
            if (index != i) {
                Attr temp    = array[i];
                array[i]     = array[index];
                array[index] = temp;
            }
        }

        return(array);

    } // sortAttributes(NamedNodeMap):Attr[]

    /**
     * Escapes the XML special characters of the given string.
     */
    private static final String fixup(String str, boolean escapeQuotes, char quote) 
    { 
		// The buffer is created only at the first escaped character. When nothing needs escaping,
		// the original string is returned unchanged. For example, "a<b" becomes "a&lt;b".
		StringBuffer buff = null;
		String escape;
		int len = str.length();
		for (int i = 0; i < len; i++) {
    		char c = str.charAt(i);
    		switch (c) {
				case '<': {
	    			escape = "&lt;";
	    			break;
				}
				case '>': {
	    			escape = "&gt;";
	    			break;
				}
				case '&': {
	    			escape = "&amp;";
	    			break;
				}
				// Quotes are escaped only inside attribute values, and only when they match the
				// chosen delimiter. Text nodes pass quote 0, so their quotes stay literal.
				case '"': {
	    			if( escapeQuotes && c == quote ) {
						escape = "&quot;";
	    			}
	    			else {
						escape = null;
	    			}
	    			break;
				}
				case '\'': {
	    			if (escapeQuotes && c == quote) {
						escape = "&apos;";
	    			}
	    			else {
						escape = null;
	    			}
	    			break;
				}
				default: {
	    			escape = null;
				}
			}// switch
			// Once the buffer exists, every unescaped character must be copied too, or it would be
			// lost from the result.
			if (escape == null && buff != null) {
	    		buff.append(c);
			}
			else if (escape != null) {
	    		if (buff == null) {
					buff = new StringBuffer();
					// On the first escape, the characters before it are copied in one step, since
					// they were not buffered.
					if (i > 0) {
		    			buff.append(str.substring(0, i));
					}
	    		}
	    		buff.append(escape);
			}
		}// for
		if (buff != null) {
	    	return buff.toString();
		}
		return str;
	}// fixup(String,boolean,char)
	
    
    /**
     * Concatenates the values of direct text-node children in document order, skipping CDATA,
     * comments and child elements, without trimming. A single text node is returned as is, without
     * a buffer, and no text node gives an empty string.
     */
    public static final String getElementText( Element el )
    {
    	StringBuffer buff = null;
    	String str = null;
    	NodeList kids = el.getChildNodes();
    	int nodeCount = kids.getLength();
    	for( int i = 0;i < nodeCount;i++ ) {
    		Node node = kids.item(i);
    		if( node.getNodeType() == Node.TEXT_NODE ) {
    			if( str == null && buff == null ) {
    				str = node.getNodeValue();
    			}
    			else {
    				if( buff == null ) {
    					buff = new StringBuffer(str);
    					str = null;
    				}
    				buff.append(node.getNodeValue());
    			}
    		}
    	}// for
    	
    	if( buff != null )
    		return(buff.toString());
    	else if( str != null )
    		return(str);
    	else
    		return("");
    }// getElementText(el)
    
}
