package uddiregistry;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.juddi.registry.local.InquiryService;
import org.apache.juddi.registry.local.PublishService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Host of the UDDI v2 registry the UDDI tools talk to: the jUDDI registry engine (set up by the
 * juddi.properties resource, on an H2 database in memory), served over SOAP by Jetty at
 * http://127.0.0.1:PORT/juddi/inquiry and /juddi/publish. jUDDI's publishers (jdoe, jdoe2) may publish; jUDDI's default authenticator
 * takes any password. Start: <code>java uddiregistry.UDDIRegistryServer [port]</code> (default 9090).
 */
public class UDDIRegistryServer {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Starts the registry on <code>port</code> of the loopback address; stop it with Server.stop(). */
    public static Server start(int port) throws Exception {
        Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/juddi");
        context.addServlet(new ServletHolder(new SoapServlet(false)), "/inquiry");
        context.addServlet(new ServletHolder(new SoapServlet(true)), "/publish");
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
        System.out.println("UDDI registry at " + server.getURI());
        server.join();
    }

    /** Hands the body of a SOAP request to jUDDI's inquiry or publish service. */
    static class SoapServlet extends HttpServlet {
        private boolean _publish;

        SoapServlet(boolean publish) {
            _publish = publish;
        }

        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                Document in = dbf.newDocumentBuilder().parse(req.getInputStream());
                Element body = (Element) in.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
                Node child = body.getFirstChild();
                while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
                    child = child.getNextSibling();
                }
                Node result = _publish ? new PublishService().publish((Element) child)
                                       : new InquiryService().inquire((Element) child);
                Document out = dbf.newDocumentBuilder().newDocument();
                Element env = out.createElementNS(SOAP_NS, "SOAP-ENV:Envelope");
                Element outBody = out.createElementNS(SOAP_NS, "SOAP-ENV:Body");
                out.appendChild(env);
                env.appendChild(outBody);
                if (result instanceof Document) {
                    result = ((Document) result).getDocumentElement();
                }
                outBody.appendChild(out.importNode(result, true));
                resp.setContentType("text/xml; charset=utf-8");
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(resp.getOutputStream()));
            } catch (Exception e) {
                resp.setStatus(500);
                resp.setContentType("text/xml; charset=utf-8");
                // Errors come back as a SOAP fault holding only the exception message, unlike a
                // UDDI v2 registry, which puts a dispositionReport with an error code in the
                // fault's detail.
                resp.getWriter().write("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_NS + "\"><SOAP-ENV:Body><SOAP-ENV:Fault>"
                    + "<faultcode>SOAP-ENV:Server</faultcode><faultstring>" + String.valueOf(e.getMessage()).replace("<", "&lt;")
                    + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>");
            }
        }
    }
}
