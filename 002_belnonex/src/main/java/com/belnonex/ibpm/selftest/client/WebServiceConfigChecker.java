/*
 * Checks that the server's web services WSDL can be fetched and that it points back to this
 * server. getWSCheckStatus derives the WSDL URL from the base URL option, opens it over HTTP and
 * parses the reply as namespace-aware XML. It then checks that the root element is
 * wsdl:definitions and compares the host of the SOAP address location with the ServerHostName
 * option. Problems are collected as ModelExceptions in the returned Vector instead of being
 * thrown, and the list is logged before returning. An empty Vector means no problem was recorded,
 * which is also the result for a null session.
 */
package com.belnonex.ibpm.selftest.client;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.utilities.XPATHUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WebServiceConfigChecker
{
    private static DebugLog dLog = new DebugLog("WebServiceConfigChecker");

    public static Vector getWSCheckStatus(WFSession wfs)
    {
        dLog.prn(2, "getWSCheckStatus(): Started");

        Vector exceptionsList = new Vector();

        // Without a session no server options can be read, so no check runs and an empty list is
        // returned.
        if (wfs == null)
        {
            dLog.prn(2, "getWSCheckStatus(): Completed");
            return exceptionsList;
        }

        HttpURLConnection conn = null;
        URL url = null;

        try
        {
            String ibpmWSCLWsdlUrl = getCLWebservicesWsdlURL(wfs);
            dLog.prn(-1, "Accessing WSDL URL : " + ibpmWSCLWsdlUrl);

            //Access web service URL and trap errors
            try
            {
                url = new URL(ibpmWSCLWsdlUrl);
                conn = (HttpURLConnection) url.openConnection();
            }
            catch (Exception ce)
            {
                dLog.prnEx(ce, "getWSCheckStatus(): ");
                // Short-circuit order keeps getResponseCode from being called on a null
                // connection. A parameter of -1 marks that no connection was obtained, and since
                // conn stays null the parsing block below is skipped.
                if (url == null || conn == null || conn.getResponseCode() != 200)
                {
                    ModelException me = new ModelException(23000);
                    me.setParam(0, "WebServiceConfigChecker.getWSCheckStatus()");
                    me.setParam(1, ibpmWSCLWsdlUrl);
                    if (conn != null)
                        me.setParam(2, conn.getResponseCode());
                    else
                        me.setParam(2, -1);

                    dLog.prnEx(me, "getWSCheckStatus(): ");
                    exceptionsList.add(me);
                }
            }

            // Asking for the response code or the input stream performs the request. A 4xx or 5xx
            // status makes getInputStream throw an IOException, which the outer catch records as
            // 30033.
            if (conn != null)
            {
                //Get HTTP response code as int
                dLog.prn(2, "HTTP response code for WSDL URL : " + ibpmWSCLWsdlUrl + " is : " + conn.getResponseCode());

                //Get InputStream and parse WSDL file to check for IBPMCL server host name
                Object xmlIs = conn.getInputStream();
                if (xmlIs != null && xmlIs instanceof InputStream)
                {
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    docFactory.setNamespaceAware(true);
                    docFactory.setIgnoringElementContentWhitespace(true);
                    // do not resolve external entities from the remote document
                    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    docFactory.setExpandEntityReferences(false);

                    DocumentBuilder builder = docFactory.newDocumentBuilder();
                    Document doc = builder.parse((InputStream) xmlIs);

                    //Traverse DOM to check root element
                    if (!doc.getDocumentElement().getTagName().equalsIgnoreCase("wsdl:definitions"))
                    {
                        ModelException me = new ModelException(22106);
                        me.setParam(0, ibpmWSCLWsdlUrl);
                        dLog.prnEx(me, "getWSCheckStatus(): ");
                        exceptionsList.add(me);
                    }

                    String expr = "/wsdl:definitions/wsdl:service/wsdl:port/wsdlsoap:address/attribute::location";
                    String soapAddressLoc = XPATHUtils.getXpathValue(doc, expr);
                    dLog.prn(2, "SOAP Address Location : " + soapAddressLoc);

                    String serverHost = wfs.getServerOption("ServerHostName");
                    String tempStr = new URL(soapAddressLoc).getHost();
                    String soapAddressHost = tempStr.substring(tempStr.lastIndexOf("/") + 1);
                    dLog.prn(2, "Server host name : " + serverHost + " SoapAddress host name " + soapAddressHost);

                    //Check that the host name is the same for both
                    if (!serverHost.equalsIgnoreCase(soapAddressHost))
                    {
                        ModelException me = new ModelException(30034);
                        me.setParam(0, serverHost);
                        me.setParam(1, soapAddressHost);
                        me.setParam(2, ibpmWSCLWsdlUrl);
                        dLog.prnEx(me, "getWSCheckStatus(): ");
                        exceptionsList.add(me);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any other failure, such as a reply that cannot be parsed or a location the URL
            // constructor rejects, is recorded as 30033 wrapping the cause. Problems recorded
            // before it stay in the list.
            ModelException me = new ModelException(30033, e);
            exceptionsList.add(me);
            dLog.prnEx(me, "getWSCheckStatus(): ");
        }
        finally
        {
            // The connection is released and the collected problems are logged whether or not an
            // exception occurred.
            if (conn != null)
                conn.disconnect();

            printOutExceptions(exceptionsList);
        }


        dLog.prn(2, "getWSCheckStatus(): Completed");
        return exceptionsList;
    }

    private static String getCLWebservicesWsdlURL(WFSession wfSession) throws Exception
    {
        String wsdlURL = "";
        String srvBaseUrl = wfSession.getServerOption("TWFServerEMailBaseURL");

        if(!srvBaseUrl.endsWith("/"))
        {
            srvBaseUrl += "/";
        }

        int idxOfLastColon = srvBaseUrl.lastIndexOf(":");
        // Same derivation as the SOAP listener URL: only the scheme, host and port (if any) up to
        // the next slash are kept.
        int idxOfFirstSlashAfterColon = srvBaseUrl.indexOf("/", Math.max(idxOfLastColon, srvBaseUrl.indexOf("//") + 2));

        // web services WSDL under the /iflowws/ context
        wsdlURL = srvBaseUrl.substring(0, idxOfFirstSlashAfterColon + 1) + "iflowws/services/IFWebServices?wsdl";

        return wsdlURL;
    }

    /**
     * Only ModelException entries are logged; anything else in the Vector is skipped.
     */
    private static void printOutExceptions(Vector vect)
    {
        Enumeration en = vect.elements();
        int i = 0;

        while (en.hasMoreElements())
        {
            Object obj = en.nextElement();
            if (obj instanceof ModelException)
            {
                ModelException item = (ModelException) obj;
                dLog.prn(2, item.toString());
            }

            i++;
        }
    }
}
