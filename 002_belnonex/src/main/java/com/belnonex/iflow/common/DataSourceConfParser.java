/*
 * Reads a data source definition XML file once and answers lookups from it. getInstance builds a
 * single shared instance on first use, loading Config/DataSourceDefinition.xml below the given
 * base URL through getXmlConfigFileDocument, which picks a file: URL reader or an HTTP reader. The
 * parsed Document is then kept, and getDataSources and getDsProperties scan its DataSource
 * elements, the latter caching each non-empty property table by data source name. Load failures
 * surface as ModelException with code 18000, or 23000 for a non-200 HTTP reply.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DataSourceConfParser {

    public static final String DMS_CONFIG_FILE_DIR = "Config";
    public static final String SERVER_RESOURCES_DIR = "resources";
    public static final String DEFAULT_DATASOURCE_CONF_FILE_NAME = "DataSourceDefinition.xml";
    private static final String DATASOURCE_XML_TAG = "DataSource";
    private static final String NAME_ATTR = "name";
    public static final String DRVR_CLASS_NAME_PROPERTY = "DriverClassName";
    public static final String DB_URL_PROPERTY = "URL";
    public static final String DB_USER_PROPERTY = "UserName";
    public static final String DB_PWD_PROPERTY = "Password";

    /**
     * Set once by getInstance and never reset here, so the first base URL decides which document
     * every later caller sees.
     */
    private static DataSourceConfParser me = null;
    private Document doc;
    private Hashtable cachedProps = null;// <String( DataSourceName) , Hashtable( of properties of that DataSource) >

    private DataSourceConfParser(Document dom) {
        Log.println(2, "DataSourceConfParser(): Inside Constructor");
        doc = dom;
    }

    /**
     * The argument is used only on the first call. A null URL yields a null document, and that
     * instance is still kept, so later calls get empty results even with a good URL.
     */
    public static DataSourceConfParser getInstance(String serverBaseUrl) throws ModelException, Exception {
        Log.println(2, "getInstance(): Started");
        if (me == null) {
            Document d = getXmlConfigFileDocument(serverBaseUrl, DEFAULT_DATASOURCE_CONF_FILE_NAME);
            me = new DataSourceConfParser(d);
        }
        Log.println(2, "getInstance(): Completed");
        return me;
    }

    public List getDataSources() {
        Log.println(2, "getDataSources(): Started");
        ArrayList ds = new ArrayList();
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(DATASOURCE_XML_TAG);
            for (int i = 0; i < nl.getLength(); i++) {
                Element elem = (Element) nl.item(i);
                // getAttribute returns an empty string, not null, for a missing name, so unnamed
                // DataSource elements are listed as empty names.
                String dsname = elem.getAttribute(NAME_ATTR);
                if (dsname != null) {
                    ds.add(dsname);
                }
            }
        }
        Log.println(2, "getDataSources(): Completed");

        return ds;
    }

    /**
     * forDataSource must not be null. Returns the cached table itself when present, so changes a
     * caller makes to it show up in later calls.
     */
    public Hashtable getDsProperties(String forDataSource) throws Exception {
        Log.println(2, "getDsProperties(): Started");

        if (cachedProps != null) {
            Hashtable rslt = (Hashtable) cachedProps.get(forDataSource);
            if (rslt != null) {
                return rslt;
            }
        }

        Hashtable dsProps = new Hashtable();

        if (doc == null) {
            return dsProps;
        }

        NodeList nl = doc.getElementsByTagName(DATASOURCE_XML_TAG);
        int datasources = nl.getLength();
        for (int i = 0; i < datasources; i++) {

            Node node = nl.item(i);
            Element elem = (Element) node;
            String dsname = elem.getAttribute(NAME_ATTR);

            // Every DataSource element with a matching name is merged into one table; a later
            // element overwrites keys repeated from an earlier one.
            if (forDataSource.equals(dsname)) {
                NodeList childnl = node.getChildNodes();
                int len = childnl.getLength();
                for (int j = 0; j < len; j++) {
                    String name = "";
                    String value = "";

                    Node childNode = childnl.item(j);
                    // Only element children count; whitespace text between them is skipped. A
                    // child without a name attribute is stored under an empty key.
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem1 = (Element) childNode;
                        name = elem1.getAttribute(NAME_ATTR);

                        // The first child of the property element should be a
                        // text node; its value is trimmed to remove blanks,
                        // tabs and new lines.
                        Node n = childNode.getFirstChild();
                        // A first child that is not a text node, such as a nested element, has a
                        // null node value and ends up as an empty value; a text of '  abc\n'
                        // becomes 'abc'.
                        if (n != null) {
                            value = n.getNodeValue();
                            if (value == null) {
                                //	 callers should check for empty strings
                                value = "";
                            } else {
                                value = value.trim();
                            }
                        }
                        dsProps.put(name, value);
                    }
                }
            }
        }
        // Empty results are not cached, so an unknown name rescans the document on each call.
        if (dsProps.size() > 0) {
            if (cachedProps == null) {
                cachedProps = new Hashtable();
            }
            cachedProps.put(forDataSource, dsProps);
        }
        Log.println(2, "getDsProperties(): Completed");
        return dsProps;
    }

    /**
     * Gets an XML Document object for the given relative resource name (XML config file). Basically fetch the URL and returns an XML Document
     * object created out of the XML returned from the URL.
     */
    static public Document getXmlConfigFileDocument(String serverBaseURL, String fileName) throws ModelException, Exception {

        Log.println(2, "getXmlConfigFileDocument(): Started");
        Document doc = null;
        // A null base URL gives a null document instead of an error.
        if (serverBaseURL == null) {
            return null;
        }

        serverBaseURL = serverBaseURL.trim();
        //If URL is specified as file://
        int index = serverBaseURL.indexOf("file:");

        // Only a URL starting with file: after trimming takes the file path; any other scheme goes
        // to the HTTP reader.
        if (index == 0) {
            Log.println(2, "getXmlConfigFileDocument(): Started");
            doc = getXMLDocumentViaFile(serverBaseURL, fileName);
        } else {
            //  URL is an http url 
            Log.println(2, "getXmlConfigFileDocument(): Started");
            doc = getXMLDocumentViaHttp(serverBaseURL, fileName);
        }

        return doc;
    }

    public static Document getXMLDocumentViaFile(String serverBaseUrl, String fileName) throws Exception {
        Log.println(2, "getXMLDocumentViaFile(): Started");
        Document doc = null;
        URLConnection conn = null;
        Object xmlIs = null;
        if (serverBaseUrl != null) {
            if (!serverBaseUrl.endsWith("/")) {
                serverBaseUrl = serverBaseUrl.concat("/");
            }
        }

        // A base of file:/base becomes file:/base/Config/DataSourceDefinition.xml for the default
        // name; the slash is added only if missing.
        String urlToBeFetched = serverBaseUrl + DMS_CONFIG_FILE_DIR + "/" + fileName;

        try {
            URL url = new URL(urlToBeFetched);
            conn = url.openConnection();
            xmlIs = conn.getInputStream();
            // getInputStream is declared to return InputStream, so this check fails only on a null
            // stream.
            if (!(xmlIs instanceof InputStream)) {
                ModelException e = new ModelException(18000);
                e.setParam(0, url.toString());
                throw e;
            }

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // no external entities or DTDs
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name belongs to the Apache parser; a parser that does not support it
            // throws ParserConfigurationException, which the catch below turns into code 18000.
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            doc = builder.parse((InputStream) xmlIs);

        } catch (Exception ex) {

            // Everything gets logged to help in diagnostic situations.
            ex.printStackTrace();

            // Every failure, including the ModelException thrown above for a null stream, is
            // wrapped into a new 18000 error carrying the URL.
            ModelException me = new ModelException(18000, ex);
            me.setParam(0, urlToBeFetched);
            Log.printStack(2, me);
            throw me;
        } finally {
            // The stream is closed on success and failure alike; an error while closing is ignored
            // so it cannot replace the result or the original exception.
            if (xmlIs instanceof InputStream) {
                try {
                    ((InputStream) xmlIs).close();
                } catch (IOException ignored) {
                }
            }
        }

        Log.println(2, "getXMLDocumentViaFile(): Completed");
        return doc;
    }

    public static Document getXMLDocumentViaHttp(String serverBaseUrl, String fileName) throws Exception {
        Log.println(2, "getXMLDocumentViaHttp(): Started");
        Document doc = null;
        HttpURLConnection conn = null;
        if (serverBaseUrl != null) {
            if (!serverBaseUrl.endsWith("/")) {
                serverBaseUrl = serverBaseUrl.concat("/");
            }
        }
        String urlToBeFetched = serverBaseUrl + DMS_CONFIG_FILE_DIR + "/" + fileName;

        try {
            URL url = new URL(urlToBeFetched);
            // The cast fails with ClassCastException for a URL whose connection is not HTTP, which
            // the catch wraps as code 18000.
            conn = (HttpURLConnection) url.openConnection();
            // Any status other than 200 raises code 23000 with the method name, URL and status as
            // its three parameters; getResponseCode itself sends the request.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ModelException ibpmE = new ModelException(23000);
                ibpmE.setParam(0, "DataSourceConfParser.getXMLDocumentViaHttp()");
                ibpmE.setParam(1, urlToBeFetched);
                ibpmE.setParam(2, conn.getResponseCode());
                throw ibpmE;
            }

            Object xmlIs = conn.getInputStream();
            if (!(xmlIs instanceof InputStream)) {
                throw new ModelException(10245L, url.toString());

            }

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // no external entities or DTDs
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            doc = builder.parse((InputStream) xmlIs);
        } catch (Exception ex) {

            // Everything gets logged to help in diagnostic situations.
            ex.printStackTrace();

            // ModelExceptions from the status or stream checks pass through unchanged; only other
            // exceptions are wrapped as 18000.
            if (ex instanceof ModelException) {
                throw ex;
            }
            ModelException me = new ModelException(18000, ex);
            me.setParam(0, urlToBeFetched);
            Log.printStack(2, me);
            throw me;
        } finally {
            // The connection is released on success and failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
        Log.println(2, "getXMLDocumentViaHttp(): Completed");
        return doc;
    }

}
