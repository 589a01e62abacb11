package webdavstore;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;

/**
 * Host of the WebDAV store the metadata repository settings (MetadataRepositoryURL) point at:
 * Tomcat's WebDAV servlet (embedded Tomcat from Maven Central) serving a folder read-write at
 * http://127.0.0.1:PORT/. It takes no login. Collections are named without a trailing slash in
 * its answers, as the WebDAV client library the code uses (Slide) takes the last path segment as a
 * member's name. Start:
 * <code>java webdavstore.WebDAVServer [port [folder]]</code> (defaults 8090, ./webdav).
 */
public class WebDAVServer {

    /** Starts the store on <code>port</code> (0: any free port) of the loopback address. */
    public static Tomcat start(int port, File folder) throws Exception {
        folder.mkdirs();
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File(folder.getAbsoluteFile().getParentFile(), ".webdav-tomcat").getPath());
        Connector connector = new Connector();
        connector.setPort(port);
        connector.setProperty("address", "127.0.0.1");
        tomcat.getService().addConnector(connector);
        tomcat.setConnector(connector);
        Context context = tomcat.addContext("", folder.getAbsolutePath());
        Wrapper dav = Tomcat.addServlet(context, "webdav", new WebdavServlet() {
            protected String rewriteUrl(String path) {
                return super.rewriteUrl(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            }
        });
        dav.addInitParameter("readonly", "false");
        dav.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                new File(args.length > 1 ? args[1] : "webdav"));
        System.out.println("WebDAV store at http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/");
        tomcat.getServer().await();
    }
}
