package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.ForeignException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ModelException;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * AsapUtils provides a repository of Asap/SOAP/WfXML functions that can be
 * used by Ibpm clients of the Asap/WfXML delivery protocols.
 */
public class AsapUtils
{

// log support

    private static DebugLog dLog = new DebugLog("AsapUtils()");

// xml namespace stuff

    public static final String soapUri  = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Prefixes keep their trailing colon so they concatenate straight onto a local name:
     * soapPrefix + "Body" gives "env:Body". The NSattr values are attribute names used to declare
     * each prefix.
     */
    public static final String soapPrefix = "env:";
    public static final String soapNSattr = "xmlns:env";

    public static final String asapUri  = "http://www.oasis-open.org/asap/0.9/asap.xsd";
    public static final String asapPrefix = "as:";
    public static final String asapNSattr = "xmlns:as";

    public static final String schemaDefUri = "http://www.w3.org/2001/XMLSchema";
    public static final String schemaDefPrefix = "xsd:";
    public static final String schemaDefNSattr = "xmlns:xsd";

    public static final String iflowNSPrefix = "pd:";
    public static final String iflowNSattr = "xmlns:pd";

    /**
     * This is the same URI as asapUri, so the "as:" and "wfx:" prefixes bind the same namespace.
     */
    public static final String wfxmlUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
    public static final String wfxmlPrefix = "wfx:";
    public static final String wfxmlNSattr = "xmlns:wfx";

    public static final String ibpmUri = "http://interstage-bpm.com/";
    public static final String ibpmPrefix = "ibpm:";
    public static final String ibpmNSattr = "xmlns:ibpm";

    public static final String wsaUri = "http://www.w3.org/2005/08/addressing";
    public static final String wsaPrefix = "wsa:";
    public static final String wsaNSattr = "xmlns:wsa";

    public static final String schemaInstUri = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String schemaInstPrefix = "xsi:";
    public static final String schemaInstNSattr = "xmlns:xsi";

// message type attribute values

    public final static int PROT_ASAP    = 1;
    public final static int PROT_SWAP    = 2;


/**
 * This method locates a child element without regard to namespace with the given
 * name under the given parent element. When the child element is found, this
 * method calls {@link #getTagValue(Node)} to return its text value.  The 
 * following example, in which the "Request" element is a child of the "Body" 
 * element, outlines typical behavior:<br>
 * <br>
 * <blockquote style="font-family:courier new">
 * &lt;as:Body&gt;<br>
 * &nbsp;	&lt;as:Request&gt;<br>
 * &nbsp;&nbsp;	REQUEST_VALUE<br>
 * &nbsp;	&lt;/as:Request&gt;<br>
 * &lt;/as:Body&gt;
 * </blockquote><br>
 * Given the "Body" element and the name "Request", the text value
 * "REQUEST_VALUE" will be returned.<br>
 * <br>
 * <b style="color:red">Note:</b> If you are searching for the child element "m" with the parent
 * element "s", and you have a structure like this:<br>
 * <br>
 * <blockquote style="font-family:courier new">
 * &lt;s&gt;<br>
 * &nbsp;	&lt;j:m&gt;<br>
 * &nbsp;&nbsp;	This value<br>
 * &nbsp;	&lt;/j:m&gt;<br>
 * &lt;/s&gt;
 * </blockquote><br>
 * You will discover that this method will find the child and return 
 * "This value" as though the namespace qualification does not exist.<br>
 * <br>
 * This method calls {@link #getTagValue(Node)} to return the element's value.<br>
 * <code><b>AsapUtils.getChildTagValue(Element, String)</b></code>
 * @param parentElement XML Element to examine.
 * @param childElementName name of child element to locate.
 * @return text value of the child element if found, null otherwise.
 * @category Asap / SOAP / WfXML operations
 */
    public static String getChildTagValue(Element parentElement, String childElementName)
    {
        Element childElement  = getNamedChildElement(parentElement, childElementName);
        // This returns null when the child is absent, and "" from getTagValue when it is present
        // but has no text.
        if (childElement == null) return null;
        return getTagValue(childElement);
    }


/**
 * This method locates a child element without regard to namespace with the given
 * name under the given Element.
 * For example, have a look at the first example in {@link #getChildTagValue(Element,String)}<br>
 * <br>
 * <code><b>AsapUtils.getNamedChildElement(Element, String)</b></code><br>
 * @param parentElement XML Element to examine for a named child element.
 * @param childTagName name of child element to locate.
 * @return a &lt;child tag&gt; Element contained within parent tag.
 * @see #getChildTagValue 
 */
    public static Element getNamedChildElement(Element parentElement, String childTagName)
    {
        // Null arguments yield null rather than an exception, so chained lookups such as Body then
        // Fault stay null-safe.
        if (parentElement == null) return null;
        if (childTagName == null) return null;

        NodeList   childNodes = parentElement.getChildNodes();
        if (childNodes == null) return null;

        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node child = childNodes.item(i);
            // getLocalName is null for nodes built with the DOM Level 1 createElement. For those
            // nodes only the full qualified name, such as "env:Body", matches. A prefixed search
            // name matches only when the prefix is spelled the same.
            String lclName  = child.getLocalName();
            String fullName = child.getNodeName();

            if ((child.getNodeType() == Node.ELEMENT_NODE) &&
               ((lclName != null && lclName.equals(childTagName)) ||
                (fullName != null && fullName.equals(childTagName))))
            {
                // The first matching element in document order wins. Later siblings with the same
                // name are never returned.
                return (Element) child;
            }
        }
        return null;
    }

/**
 * This method locates a child element without regard to namespace with the given
 * name under the given Element.
 * For example, have a look at the first example in {@link #getChildTagValue(Element,String)}<br>
 * <br>
 * <code><b>AsapUtils.getOptionalChildElement(Element, String)</b></code><br>
 * @param parentElement XML Element to examine for a named child element.
 * @param childTagName name of child element to locate.
 * @return a &lt;child tag&gt; Element contained within parent tag.
 */
    public static Element getOptionalChildElement(Element parentElement, String childTagName)
    {
        return getNamedChildElement(parentElement, childTagName);
    }

/**
 * This method gets the text value of the given Node while examining its 
 * text nodes; the trimmed value of the last text node is returned.<br>
 * The following example outlines typical behavior: <br>
 * <br>
 * <blockquote style="font-family:courier new">
 * &lt;as:Request&gt;<br>
 * &nbsp;	REQUEST_VALUE<br>
 * &lt;/as:Request&gt;
 * </blockquote>
 * <br>
 * The above text would be returned as "REQUEST_VALUE"<br>
 * <br>
 * <code><b>AsapUtils.getTagValue(Node)</b></code>
 * @param node XML Node to be examined.
 * @return text node of provided Node. Empty string if no text exists.
 * @see #getChildTagValue
 */
    public static String getTagValue(Node node) 
    {
        // "" rather than null lets callers tell a missing child, which is null from
        // getChildTagValue, from an empty one.
        String strValue = "";

        if (node == null) return strValue;

        NodeList childNodes = node.getChildNodes();
        if (childNodes == null) return strValue;

        for (int m = 0; m < childNodes.getLength(); m++) 
        {
            Node child = childNodes.item(m);

            if ((child.getNodeType() == Node.TEXT_NODE) &&
                (child.getNodeValue() != null))
            {
                // Each text node overwrites the previous one, so the last one wins:
                // "<a>x<b/>y</a>" yields "y". CDATA sections are a separate node type and are not
                // read, so "<a><![CDATA[v]]></a>" yields "".
                strValue = child.getNodeValue().trim();
            }
        }
        return strValue;
    }



/**
 * This method returns the first child of the given element which is of node
 * type "ELEMENT_NODE". The following example provides a typical layout:<br>
 * <br>
 * <blockquote style="font-family:courier new">
 * &lt;as:Body&gt;<br>
 * &nbsp;	&lt;as:Request&gt;<br>
 * &nbsp;&nbsp;	REQUEST_VALUE<br>
 * &nbsp;	&lt;/as:Request&gt;<br>
 * &lt;/as:Body&gt;
 * </blockquote>
 * <br>
 * Given the "Body" element, this method returns its immediate child,
 * the "Request" element.<br>
 * <br>
 * <code><b>AsapUtils.getFirstChildElement(Element)</b></code>
 * @param parentElement XML Element to examine.
 * @return first element branch node of parent element.
 * @see #getAllChildElements
 */
    public static Element getFirstChildElement(Element parentElement)
    {
        // There is no null guard, unlike getNamedChildElement, so a null parent throws
        // NullPointerException. Whitespace text between elements is skipped by the type test.
        NodeList childNodes = parentElement.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node child = childNodes.item(i);

            if ((child.getNodeType() == Node.ELEMENT_NODE))
            {
                return (Element) child;
            }
        }
        return null;
    }

/**
 * This method locates all of the given element's children of type 
 * ELEMENT_NODE then returns each in an array. For example, have a 
 * look at the first sample provided in 
 * {@link #getFirstChildElement(Element)}.<br>
 * <br>
 * <code><b>AsapUtils.getAllChildElements(Element)</b></code>
 * @param parentElement XML Element to examine.
 * @return array of the element children
 * @see #getFirstChildElement 
 */
    public static Element[] getAllChildElements(Element parentElement)
    {
        // Elements are kept in document order. The result is an empty array, never null, when
        // there are no element children.
        Vector childElementVector  = new Vector();
        NodeList childNodes = parentElement.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node child = childNodes.item(i);

            if ((child.getNodeType() == Node.ELEMENT_NODE))
            {
                childElementVector.add(child);
            }
        }

        int numItems = childElementVector.size();
        Element[] childElements = new Element[numItems];

        for (int j = 0; j < numItems; j++) childElements[j] = (Element) childElementVector.elementAt(j);

        return childElements;
    }

/**
 * This method goes through the parent element's child elements and examines
 * each child looking for the named attribute and returns the first child
 * whose attribute matches the attribute value. For example, given the
 * following, searching for attribute "name" with value "RawContent"
 * returns the first "param" element:<br>
 * <br>
 * <blockquote style="font-family:courier new">
 * &lt;ticket&gt;<br>
 * &nbsp;	&lt;param name="RawContent"&gt;UPLOADED&lt;/param&gt;<br>
 * &nbsp;	&lt;param name="RawContentMimeType"&gt;DELETED&lt;/param&gt;<br>
 * &lt;/ticket&gt;
 * </blockquote>
 * <br>
 * <code><b>AsapUtils.searchForGrandChildWithAttributeValue
 * (Element,String,String)</b></code>
 * @param parseElement top level XML Element to examine.
 * @param attrName name of the attribute to locate.
 * @param attrValue value expected the attribute to have.
 * @return child element with matching attribute, null if none.
 */
    public static Element searchForGrandChildWithAttributeValue(
    Element parseElement, String attrName, String attrValue)
    {
        if (parseElement == null) return null;
        if (attrName     == null) return null;
        if (attrValue    == null) return null;

    // search for the named global prop

        Enumeration enumImpl = DOMUtils.getChildElements(parseElement);
        while (enumImpl.hasMoreElements())
        {
            Element childEle = (Element) enumImpl.nextElement();

            // getAttribute returns "" rather than null when the attribute is absent. An empty
            // attrValue therefore matches the first child that lacks the attribute.
            String testVal = childEle.getAttribute(attrName);
            if ((testVal != null) && (testVal.equals(attrValue)))
            {
                return childEle;
            }

        }
        return null;
    }


    /**
     * This method will allow you to convert an IFlow date (a long) into a string date that conforms to the xsd:date format (e.g. YYYY-MM-DD).
     * <br><br>
     * <code><b>AsapUtils.convIflowDateToXsdDate(String]</b></code><br>
     * @param iflowDate input iFlow date as a string.
     * @return output text date in XSD date format.
     * @exception Exception ServerOperationFailed (10230) if the iFlow date value cannot be converted.
     */
    public static String convIflowDateToXsdDate(String iflowDate)
    throws Exception
    {
        String xsdDate = null;

        try
        {
            // Calendar.getInstance uses the default time zone, so the same milliseconds can give
            // different dates on different servers. With a UTC default, 0 gives "1970-01-01",
            // while a zone west of UTC gives "1969-12-31".
            Calendar cal = Calendar.getInstance();
            // A null or non-numeric input throws NumberFormatException, which is wrapped below as
            // 10230 with the raw input as param 0.
            cal.setTimeInMillis(Long.parseLong(iflowDate));

            int year   = cal.get(Calendar.YEAR);
            int month  = cal.get(Calendar.MONTH) + 1; // 0-11
            int day    = cal.get(Calendar.DATE);

            String strMonth = pad(month);
            String strDay   = pad(day);

            // The year is not padded, so years below 1000 print with fewer than four digits.
            xsdDate = year + "-" + strMonth + "-" + strDay;

        } catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10230, e);
            sof.setParam(0, iflowDate);
            throw sof;
        } 

        return xsdDate;
    }

    /**
     * This method will take a string date in the xsd:date format (YYYY-MM-DD) 
     * (e.g. 2004-07-16) and convert it into a iFLow date milliseconds value.
     * <br><br>
     * <code><b>AsapUtils.convXsdDateToIflowDate(String)</b></code><br>
     * <br>
     * @param xsdDate xml date.
     * @return textual representation of an iFlow date.
     * @exception Exception ServerOperationFailed (10231) if the XSD date value cannot be converted.
     */
    public static String convXsdDateToIflowDate(String xsdDate)
    throws Exception
    {
        String iflowDate = null;

        // The Calendar is created once and shared by every attempt below. It is cleared first, so
        // set(year, month, day) leaves hour, minute, second and millisecond at zero in the default
        // time zone. "2004-07-16" therefore becomes that date at midnight.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        long dateLong;

    // check for numbered date

        try
        {
            // A purely numeric input is taken as an iFlow millisecond value and returned trimmed
            // but otherwise unchanged. An undelimited date such as "20040716" is therefore
            // returned as that number of milliseconds. A null input throws here, and every later
            // attempt also fails, ending in 10231.
            xsdDate = xsdDate.trim();
            dateLong = Long.parseLong(xsdDate);
            iflowDate = xsdDate;
        } catch (Exception e)
        {
        // check for date with spaces

            try
            {
                // The truncated text is kept for all later attempts. "2004/07/16 10:30" fails the
                // dash parse but reaches the slash attempt as "2004/07/16". After the trim a space
                // is never at index 0.
                int spaceIndex = xsdDate.indexOf(" ");
                if (spaceIndex > 0)
                {
                    xsdDate = xsdDate.substring(0, spaceIndex);
                }

                StringTokenizer st = new StringTokenizer(xsdDate, "-");
                // The year is reduced by 1900 and restored on the set call, so it is used as
                // written. The month is made 0-based: "07" becomes 6.
                int year = Integer.parseInt(st.nextToken()) - 1900;
                int month = Integer.parseInt(st.nextToken()) - 1;
                // Tokens after the third are ignored, so "2004-07-16-x" parses as 2004-07-16. The
                // Calendar is lenient by default, so out-of-range values roll over instead of
                // failing: "2004-13-01" gives 2005-01-01.
                int day = Integer.parseInt(st.nextToken());

                cal.set(year+1900, month, day);

                Date date = cal.getTime();
                dateLong = date.getTime();
                iflowDate = Long.toString(dateLong);
            } catch (Exception e1)
            {
                // try date with /'s
                try
                {
                    // The slash form is read year first: "2004/07/16". A day-first or month-first
                    // string is not rejected but rolls over to some other date.
                    StringTokenizer st = new StringTokenizer(xsdDate, "/");

                    int year = Integer.parseInt(st.nextToken()) - 1900;
                    int month = Integer.parseInt(st.nextToken()) - 1;
                    int day = Integer.parseInt(st.nextToken());

                    cal.set(year+1900, month, day);

                    Date date = cal.getTime();
                    dateLong = date.getTime();
                    iflowDate = Long.toString(dateLong);
                } catch (Exception e2)
                {
                    // finally try with data & time str

                    try
                    {
                        // lop off the time
                        int TIndex = xsdDate.indexOf("T");
                        // Only a date-time string gets this far. For "2004-07-16T10:30:00" the
                        // dash attempt fails because its third token "16T10:30:00" is not an
                        // integer, and the slash attempt sees a single token. Cutting at "T"
                        // leaves "2004-07-16", and the time and any zone after the T are
                        // discarded.
                        if (TIndex > 0)
                        {
                            xsdDate = xsdDate.substring(0, TIndex);
                        }

                        StringTokenizer st = new StringTokenizer(xsdDate, "-");
                        int year = Integer.parseInt(st.nextToken()) - 1900;
                        int month = Integer.parseInt(st.nextToken()) - 1;
                        int day = Integer.parseInt(st.nextToken());

                        cal.set(year+1900, month, day);

                        Date date = cal.getTime();
                        dateLong = date.getTime();
                        iflowDate = Long.toString(dateLong);
                    } catch (Exception e3)
                    {
                        // Param 0 is xsdDate after any space or "T" truncation, which is not
                        // always the caller's original text.
                        ServerOperationFailed sof = new ServerOperationFailed(10231, e3);
                        sof.setParam(0, xsdDate);
                        throw sof;
                    }   
                }
            }   
        }

        return iflowDate;
    }

    /**
     * This method will convert an iFlow timestamp (i.e. long) into an XSD 
     * time stamp YYYY-MM-DDThh:mm:ss (i.e. an XSD date represented by the 
     * first 10 chars followed immediately by a T, and then followed by a 
     * time in 24hr format).
     * <br><b style="color:red">Note:</b> The encoding scheme used to create the 
     * text date is ISO 8601.
     * <br><br><br>
     * <code><b>AsapUtils.convIflowTimeStampToXsd(long]</b></code><br>
     * <br>
     * @param timeStamp iFlow time stamp.
     * @return XSD time stamp representation.
     * @exception Exception ServerOperationFailed (10232) if the time stamp cannot be converted.
     */
    public static String convIflowTimeStampToXsd(long timeStamp)
     throws Exception
    {
        String xsdTs = null;
        try 
        {
            // Any 10230 from the date conversion is wrapped again here as 10232.
            String xsdDate = convIflowDateToXsdDate(Long.toString(timeStamp));

            Calendar cal = Calendar.getInstance();
            // Both Calendars use the default time zone. The result is local time with no offset or
            // "Z" and no milliseconds. With a UTC default, 0 gives "1970-01-01T00:00:00".
            cal.setTimeInMillis(timeStamp);

            int hours = cal.get(Calendar.HOUR_OF_DAY); // 0 - 23
            int mins  = cal.get(Calendar.MINUTE);
            int secs  = cal.get(Calendar.SECOND);

            String strHours = pad(hours);
            String strMins  = pad(mins);
            String strSecs  = pad(secs);

            xsdTs = xsdDate + "T" + strHours + ":" + strMins + ":" + strSecs;

        } catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10232, e);
            sof.setParam(0, timeStamp);
            throw sof;
        } 
        
        return xsdTs;
    }

/**
 * This method pads an integer below 10 with a leading zero.<br>
 * For example, "7" becomes "07", while "12" stays "12". <br>
 * <br>
 * <code><b>AsapUtils.pad(int)</b></code><br>
 * <br>
 * @param in integer to format.
 * @return at least two digit representation.
 */
    private static String pad(int in)
    {
        // Callers pass only calendar fields (0..59, 1..31 or 1..12). Values of 100 or more come
        // back at their full length.
        if (in < 10) return "0" + in;
        return Integer.toString(in);
    }




/**
 * This method will create the myriad of elements that are required by 
 * most ASAP/SWAP messages, then return the <u>body</u> tag.<br>
 * <br>
 * <code><b>AsapUtils.makeRequestSkeleton(Document, String, String)</b></code>
 * @param doc for creation of Soap Envelope Tag and its attributes.
 * @param senderKey sender's machine code.
 * @param receiverKey receiver's machine code.
 * @return Body
 * @exception Exception If there is an issue creating the skeleton.
 */
    public static Element makeRequestSkeleton(
        Document doc, String senderKey, String receiverKey)
     throws Exception
    {
        // doc must not have a document element yet. A Document holds a single element child, so a
        // second call on the same doc throws DOMException. The namespace declarations are added as
        // plain attributes so that serialisation writes them out. The elements made with
        // createElement carry no namespace URI in the DOM, and their prefixes resolve only through
        // these declarations in the written text.
        Element envelopeTag = doc.createElementNS(soapUri, soapPrefix + "Envelope");

        envelopeTag.setAttribute(asapNSattr,  asapUri);
        envelopeTag.setAttribute(soapNSattr,  soapUri);
        envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
        doc.appendChild(envelopeTag);

        Element headerTag = doc.createElement(soapPrefix + "Header");
        envelopeTag.appendChild(headerTag);

        Element requestTag = doc.createElementNS(asapUri, asapPrefix + "Request");
        headerTag.appendChild(requestTag);

        Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
        // A null key still emits an empty element. The send methods pass a null sender and the
        // target URI as the receiver.
        if (senderKey != null) senderKeyTag.appendChild(doc.createTextNode(senderKey));
        requestTag.appendChild(senderKeyTag);

        Element receiverKeyTag = doc.createElement(asapPrefix + "ReceiverKey");
        if (receiverKey != null) receiverKeyTag.appendChild(doc.createTextNode(receiverKey));
        requestTag.appendChild(receiverKeyTag);

        Element responseRequiredTag = doc.createElement(asapPrefix + "ResponseRequired");
        // A response is always requested, and sendRequestGetResponse always reads one.
        responseRequiredTag.appendChild(doc.createTextNode("Yes"));
        requestTag.appendChild(responseRequiredTag);

        // Body is appended after Header, giving the Header-then-Body order of a SOAP envelope.
        // Callers append their operation element to the returned Body.
        Element bodyTag = doc.createElement(soapPrefix + "Body");
        envelopeTag.appendChild(bodyTag);

        return bodyTag;
    }



/**
 * Factory method to retrieve an HttpURLConnection object based on a URI.
 * <br><br><br>
 * <code><b>AsapUtils.createConnection(String, String, String)</b></code>
 * @param uri URL to use sending message.
 * @param username username for HTTP authentication or null for none.
 * @param password password for HTTP authentication or null for none.
 * @return HttpURLConnection to use sending message
 * @exception Exception If problems occur while setting up the request.
 * @exception ModelException (30070) if the URL is invalid or the
 * connection cannot be opened.
 */
    public static HttpURLConnection createConnection(
        String uri, String username, String password)
     throws Exception, ModelException
    {
        dLog.prn(5, "createConnection(): Started");
        URL url = null;
        HttpURLConnection conn = null;
        try {
           // Every failure here is reported as ModelException 30070 with the URI as param 0. This
           // includes a null URI and the ClassCastException from a non-HTTP scheme such as
           // "file:".
           url = new URL(uri);
           conn = (HttpURLConnection) url.openConnection();
        }
        catch (Exception e) {
            ModelException me = new ModelException(30070, e);
            me.setParam(0, uri);
            throw me;
        }

        if (conn != null) {
            conn.setRequestProperty("Accept", "text/xml");

            BASE64Encoder encoder = new BASE64Encoder();

            // A Basic header is sent only when both values are non-null. For "u" and "p" the text
            // "u:p" encodes to "dTpw", giving "Basic dTpw".
            if ((username != null) && (password != null))
            {
                String userPass       = username + ":" + password;
                String base64UserPass = encoder.encode(userPass.getBytes("UTF-8"));

                conn.setRequestProperty("Authorization", "Basic " + base64UserPass);
            }
            // The SOAP 1.1 HTTP binding requires SOAPAction. The empty quoted string means the
            // intent is given by the request URI.
            conn.setRequestProperty("SOAPAction", "\"\"");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            conn.setRequestMethod("POST");
            // All request properties are set before sendRequestGetResponse opens the output
            // stream, because they cannot be changed once connected. setDoOutput(true) is needed
            // for that stream.
            conn.setDoOutput(true);
        }
        dLog.prn(5, "createConnection(): Completed");
        return conn;
    }

/**
 * This method sends a given request and then returns the response.<br>
 * If the response body contains a SOAP Fault, the exception built from
 * it is thrown.<br>
 * <br>
 * <code><b>AsapUtils.sendRequestGetResponse(Document, String, String, String)</b></code><br>
 * <br>
 * @param doc request XML to be sent to remote system.
 * @param uri URL to use sending message to remote system.
 * @param username user name for HTTP authentication or null for none.
 * @param password password for HTTP authentication or null for none.
 * @return &lt;body&gt; element of the response document.
 * @exception Exception if the request fails or the response contains a fault.
 * @exception ModelException (30070) if the connection to the URL cannot be made.
 * */
    public static Element sendRequestGetResponse(
        Document doc, String uri, String username, String password)
     throws Exception
    {
        dLog.prn(5, "sendRequestGetResponse(): Started");
        HttpURLConnection conn = createConnection(uri, username, password);

        dLog.prn(3, "sendRequestGetResponse: Sending Request", doc);
        // The request is written before the response is read; reading the input stream completes
        // the exchange.
        DOMUtils.writeDom(doc, conn.getOutputStream());

        // getInputStream throws IOException for an HTTP status of 400 or above. A fault is
        // examined by the Fault check below only when the server returns it with a lower status.
        Document response = DOMUtils.parseXMLInputStream(conn.getInputStream());

        dLog.prn(3, "sendRequestGetResponse: Received Response", response);

        Element responseRoot = response.getDocumentElement();

        // Body and Fault are found by local name, so any prefix works. If Body is absent,
        // bodyElement and the Fault lookup are both null, and null is returned.
        Element bodyElement = getNamedChildElement(responseRoot, "Body");

        Element faultElement = getNamedChildElement(bodyElement, "Fault");
        if (faultElement != null)
        {
            // The exception is built from the whole response document; faultElement is not passed
            // on.
            Exception exception = getExceptionFromSoapFault(response, faultElement);
            throw exception;
        }

		dLog.prn(5, "sendRequestGetResponse(): Completed");
        return bodyElement;
    }



/**
 * This method sends a GetDefinition WfxML request to the specified 
 * remote template and waits for a response.<br>
 * On receipt of the response it will return the template extracted 
 * from the response document.<br>
 * <br>
 * <code><b>AsapUtils.sendWfxmlGetDefinition(String, String, String)</b></code>
 * 
 * @param remoteTemplateUri URL of the remote process template.
 * @param username remote system username or null for none.
 * @param password remote system password or null for none.
 * @return document model of the process template body returned 
 * in the response document.
 * @exception Exception There can be many check
 * {@link #sendRequestGetResponse(Document,String,String,String)
 * }.
 * @see #sendRequestGetResponse
 */
    public static Document sendWfxmlGetDefinition(
        String remoteTemplateUri, String username, String password)
     throws Exception
    {
        dLog.prn(5, "sendWfxmlGetDefinition(): Started");
        Document doc = DOMUtils.createDocument();

        Element bodyTag = makeRequestSkeleton(doc, null, remoteTemplateUri);

        Element getDefinitionRqTag = doc.createElement(wfxmlPrefix + "GetDefinitionRq");
        bodyTag.appendChild(getDefinitionRqTag);

        Element processLanguageTag = doc.createElement(wfxmlPrefix + "ProcessLanguage");
        processLanguageTag.appendChild(doc.createTextNode("XPDL"));
        getDefinitionRqTag.appendChild(processLanguageTag);

        Element bodyElement = sendRequestGetResponse(doc, remoteTemplateUri, username, password);

        Element methodElement = getNamedChildElement(bodyElement, "GetDefinitionRs");

        // The first element child of GetDefinitionRs is taken as the template root, and any others
        // are ignored. A missing GetDefinitionRs leaves methodElement null, which
        // getFirstChildElement does not accept.
        Element templateElement = getFirstChildElement(methodElement);

        Document templateDoc = DOMUtils.createDocument();
        // A node from the response document must be imported before it can be appended to another
        // Document. The deep copy leaves templateDoc independent of the response.
        Node importedNode = templateDoc.importNode(templateElement, true);
        templateDoc.appendChild(importedNode);

		dLog.prn(5, "sendWfxmlGetDefinition(): Completed");
        return templateDoc;
    }



/**
 * This method adds a "ProcessLanguage" and a "Definition" element to the
 * supplied method element.<br>
 * <br>
 * <code><b>AsapUtils.addDefinitionElement(Document, Element, Document)</b></code>
 * @param doc root document to contain the new element.
 * @param methodElement the request tree to add to definition to.
 * @param templateDoc the template tree containing the definition to 
 * import for addition.
 * @exception Exception if the definition cannot be added.
 */
    private static void addDefinitionElement(Document doc, Element methodElement, Document templateDoc)
     throws Exception
    {
        Element processLanguageTag = doc.createElement(wfxmlPrefix + "ProcessLanguage");
        processLanguageTag.appendChild(doc.createTextNode("XPDL"));
        methodElement.appendChild(processLanguageTag);

        Element definitionTag = doc.createElement(wfxmlPrefix + "Definition");
        methodElement.appendChild(definitionTag);
    
        Element templateElement = templateDoc.getDocumentElement();
        // A deep import copies the definition, so templateDoc is not modified. ProcessLanguage
        // precedes Definition in the message because of the append order.
        Node importedNode = doc.importNode(templateElement, true);
        definitionTag.appendChild(importedNode);
    }



/**
 * This method sends a NewDefinition WfxML request to the specified 
 * remote registry and waits for a response.<br>
 * On receipt of the response it will do no analysis of the response 
 * content, returning the &lt;NewDefinitionRs&gt; Element of the response body.<br>
 * <br>
 * <code><b>AsapUtils.sendWfxmlNewDefinition(Document, String, String, String)</b></code>
 * @param templateDoc containing the definition to send to the remote registry.
 * @param remoteRegistryUri URL of the remote registry.
 * @param username of the remote registry or null for none.
 * @param password of the remote registry or null for none.
 * @return the &lt;NewDefinitionRs&gt; Element of the response body.
 * @exception Exception There are many reason it can go wrong so check
 * {@link #sendRequestGetResponse(Document,String,String,String)
 * }.
 * @see #sendRequestGetResponse
 */
    public static Element sendWfxmlNewDefinition(
        Document templateDoc, String remoteRegistryUri, String username, String password)
     throws Exception
    {
        dLog.prn(5, "sendWfxmlNewDefinition(): Started");
        Document doc = DOMUtils.createDocument();

        Element bodyTag = makeRequestSkeleton(doc, null, remoteRegistryUri);

        Element newDefinitionRqTag = doc.createElement(wfxmlPrefix + "NewDefinitionRq");  
        bodyTag.appendChild(newDefinitionRqTag);

        addDefinitionElement(doc, newDefinitionRqTag, templateDoc);

        Element bodyElement = sendRequestGetResponse(doc, remoteRegistryUri, username, password);

		dLog.prn(5, "sendWfxmlNewDefinition(): Completed");
        // This returns null when NewDefinitionRs is absent; other Body content is ignored.
        return getNamedChildElement(bodyElement, "NewDefinitionRs");
    }

    

/**
 * This method sends a SetDefinition WfxML request to the specified 
 * remote factory and waits for a response. 
 * <br>On receipt of the response it will do no analysis of the response 
 * content, returning the &lt;SetDefinitionRs&gt; Element of the response body.<br>
 * <br>
 * <code><b>AsapUtils.sendWfxmlSetDefinition(Document, String, String, String)</b></code>
 * @param templateDoc containing the definition to send to the remote factory.
 * @param remoteFactoryUri URL of the remote factory.
 * @param username of the remote factory or null for none.
 * @param password of the remote factory or null for none.
 * @return the &lt;SetDefinitionRs&gt; Element of the response body.
 * @exception Exception There are many reason it can go wrong so check
 * {@link #sendRequestGetResponse(Document,String,String,String)
 * }.
 * @see #sendRequestGetResponse
 */
    public static Element sendWfxmlSetDefinition(
        Document templateDoc, String remoteFactoryUri, String username, String password)
     throws Exception
    {
        dLog.prn(5, "sendWfxmlSetDefinition(): Started");
        Document doc = DOMUtils.createDocument();

        Element bodyTag = makeRequestSkeleton(doc, null, remoteFactoryUri);

        Element newDefinitionRqTag = doc.createElement(wfxmlPrefix + "SetDefinitionRq");  
        bodyTag.appendChild(newDefinitionRqTag);

        addDefinitionElement(doc, newDefinitionRqTag, templateDoc);

        Element bodyElement = sendRequestGetResponse(doc, remoteFactoryUri, username, password);

		dLog.prn(5, "sendWfxmlSetDefinition(): Completed");
        return getNamedChildElement(bodyElement, "SetDefinitionRs");
    }



/**
 * This method takes the "msg" tag contents off of its "exception" parent and
 * returns it to the caller.<br>
 * 
 * For example, given the following fragment, the "This is the exception"
 * will be returned:<br>
 * <blockquote style="font-family:courier new">
 * &lt;exception&gt;<br>
 * &nbsp;&lt;msg&gt;This is the exception&lt;/msg&gt;<br>
 * &lt;/exception&gt;
 * </blockquote>
 * <br>
 * If the "msg" tag doesn't exist, then null is returned.<br>
 * <br>
 * <code><b>AsapUtils.getExceptionFromResponse(Element)</b></code>
 * @param response containing the "exception" tag whose "msg" tag has
 * the contents of the exception.
 * @return the "msg" tag contents off of its parent.
 * @exception Exception if the message cannot be read.
 */
    public static String getExceptionFromResponse(Element response)
     throws Exception
    {
        String exceptionMsg = null;

        String lookingForTag = null;

        try 
        {
            Element exceptionElement = getNamedChildElement(response, "exception");
            lookingForTag = "msg";
            // Both lookups are null-safe. A missing exception or msg element gives null, and an
            // empty msg gives "".
            exceptionMsg   = getChildTagValue(exceptionElement, "msg");

        } catch (NullPointerException npe)
        {
            return "Unexpected response detected looking for tag " + lookingForTag;
        }

        return exceptionMsg;
    }

    

/**
 * This method creates a SOAP Fault document for the given exception
 * by delegating to {@link ModelException#convertToXMLDom}.<br>
 * <br>
 * <code><b>AsapUtils.getSoapFaultDoc(Exception, PrintWriter)</b></code>
 * @param exception to convert into the fault document.
 * @param log not used.
 * @return fault document for the exception.
 * @exception Exception If there is an issue building fault document.
 */
    public static Document getSoapFaultDoc(Exception exception, PrintWriter log)
     throws Exception
    {
        return ModelException.convertToXMLDom(exception);
    }
    


/**
 * This method adds a fault representation of a given exception to a
 * given parent element by delegating to
 * {@link ModelException#appendExceptionXml}.<br>
 * <br>
 * <code><b>AsapUtils.appendExceptionXml(Document, Element, Throwable, PrintWriter)</b></code>
 * @param doc containing the fault elements to append.
 * @param parent element to add exception data.
 * @param exception to convert into the fault element.
 * @param log not used.
 * @exception Exception if the fault representation cannot be added.
 */
    public static void appendExceptionXml(Document doc, Element parent, Throwable exception, PrintWriter log)
     throws Exception
    {
        ModelException.appendExceptionXml(doc, parent, exception);
    }


/**
 * This method converts an XML exception fault document to an exception
 * by delegating to {@link ModelException#convertFromXML}.<br>
 * <br>
 * <code><b>AsapUtils.getExceptionFromSoapFault(Document)</b></code>
 * @param doc containing the fault element.
 * @return exception built from the fault document.
 * @see #getSoapFaultDoc
 */
    public static Exception getExceptionFromSoapFault(Document doc)
    {
        return ModelException.convertFromXML(doc);
    }


/**
 * This method builds the exception from the whole fault document; the
 * fault element is not used.<br>
 * <br>
 * <code><b>AsapUtils.getExceptionFromSoapFault(Document, Element)</b></code>
 * 
 * @param doc fault document to get the exception from.
 * @param faultElement fault element containing the exception details.
 * @return retrieved exception.
 */
    public static Exception getExceptionFromSoapFault(Document doc, Element faultElement)
    {
        return getExceptionFromSoapFault(doc);
    }


/**
 * This method will receive a fault element and create an exception out 
 * of its "faultcode" and "faultstring" content.<br>
 * <br>
 * <code><b>AsapUtils.makeNonIbpmGenException(Document, Element)</b></code>
 * @param doc from which to make the exception.
 * @param faultElement containing the exception contents.
 * @return retrieved exception.
 */
    public static Exception makeNonIbpmGenException(Document doc, Element faultElement)
    {
        // Missing faultcode or faultstring elements become "" params, since getTagValue(null)
        // returns "".
        Element faultCodeElem = getNamedChildElement(faultElement, "faultcode");
        Element faultStringElem = getNamedChildElement(faultElement, "faultstring");

        ForeignException fe = null;
        fe = new ForeignException(10240);
        fe.setParam(0, getTagValue(faultCodeElem));
        fe.setParam(1, getTagValue(faultStringElem));

        return fe;
    }


/**
 * This method gets Exception details from within the exception 
 * root element and builds a ForeignException from them, including
 * its cause chain, parameters and stack trace.
 * <b style="color:red">Note:</b> From any client code, 
 * {@link #throwExceptionFromSwap}
 * should be used.<br>
 * <br>
 * <code><b>AsapUtils.makeExceptionFromSoapFault(Document, Element)</b></code>
 * @param doc from which to make the exception.
 * @param faultRoot containing the exception contents.
 * @return retrieved exception.
 */
    public static Exception makeExceptionFromSoapFault(Document doc, Element faultRoot)
    {
        // The cause is built first, recursively, so the chain is assembled innermost first.
        // Recursion depth equals the nesting depth of "cause" elements.
        Element causeElem = getNamedChildElement(faultRoot, "cause");
        Exception causeException = null;

        if (causeElem != null) causeException = makeExceptionFromSoapFault(doc, causeElem);

        // An absent "class" element gives null, while an absent "template" gives "" because
        // getTagValue(null) returns "".
        String classStr = getChildTagValue(faultRoot, "class");

        Element errorCodeElem = getNamedChildElement(faultRoot, "errorCode");

        int errorCodeInt = -1;

        if (errorCodeElem != null)
        {
            String errorCodeStr = getTagValue(errorCodeElem);
            // An empty or non-numeric errorCode throws NumberFormatException out of this method.
            // An absent errorCode leaves -1.
            errorCodeInt = new Integer(errorCodeStr).intValue();
        }

        Element templateElem = getNamedChildElement(faultRoot, "template");
        String templateStr = getTagValue(templateElem);

        ForeignException fe = null;
        fe = new ForeignException(
            classStr, errorCodeInt, templateStr, causeException);

    // get the params

        Element paramsElem = getNamedChildElement(faultRoot, "params");

        if (paramsElem != null)
        {
            // Every child element of "params" counts whatever its name, and each is indexed from 0
            // in document order.
            Element[] pElems = getAllChildElements(paramsElem);
            int size = pElems.length;

            for (int i=0; i < size; i++) 
                fe.setParam(i, getTagValue(pElems[i]));
        }

    // get the stack trace

        String[] stArray = new String[0];

        Element stackTraceElem = getNamedChildElement(faultRoot, "stacktrace");

        if (stackTraceElem != null)
        {
            Element[] sElems = getAllChildElements(stackTraceElem);
            int size = sElems.length;

            stArray = new String[size];
            for (int i=0; i < size; i++) 
                stArray[i] = getTagValue(sElems[i]);
        }

        // The stack trace is always set. It is an empty array, never null, when no "stacktrace"
        // element exists.
        fe.setStackTraceStringArray(stArray);

        return fe;
    }

/**
 * This method will take an exception element from a SWAP response and
 * throw a ServerOperationFailed built from its "code" and "msg" values.<br>
 * <br>
 * <code><b>AsapUtils.throwExceptionFromSwap(Element, String, String)</b></code>
 * @param exception containing fault details to set as thrown exception.
 * @param throwingURI for call which generated the exception.
 * @param swapLinkageUser null for none or User for HTTP authentication.
 * @exception ServerOperationFailed There will always be a throw when called.
 */
    public static void throwExceptionFromSwap(Element exception, String throwingURI, String swapLinkageUser)
     throws ServerOperationFailed
    {
        // A missing code or msg element becomes a null param. This method throws on every call.
        String exceptionCode = AsapUtils.getChildTagValue(exception, "code");
        String exceptionMessage = AsapUtils.getChildTagValue(exception, "msg");

        ServerOperationFailed sof = null;
        sof = new ServerOperationFailed(10091);
        sof.setParam(0, throwingURI);
        sof.setParam(1, swapLinkageUser);
        sof.setParam(2, exceptionCode);
        sof.setParam(3, exceptionMessage);
        throw sof;
    }

}
