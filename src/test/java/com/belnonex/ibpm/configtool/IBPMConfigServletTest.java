/*
 * Starts one test server and one Jetty instance for the whole class, with the configuration
 * servlet mapped at /IBPMConfigServlet. The test drives the servlet with form posts through an
 * HttpClient whose CookieManager carries the session cookie from one request to the next. After
 * login, the inputs of the returned page are scraped into an ordered form map, so the save post
 * sends every field back with one value changed. Exports are parsed as Properties to check the
 * change, and a hand-built multipart body uploads an edited export.
 */
package com.belnonex.ibpm.configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.belnonex.iflow.test.TestServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration web tool in Jetty on 127.0.0.1 beside the running server (reached through
 * OpenEJB's remote naming): a wrong password is refused, the super user reads the server properties,
 * changes one, exports them (the page's export form carries no password: the session's login
 * is used) and uploads a properties file.
 */
class IBPMConfigServletTest {

    private static final String USER = TestServer.USER, PASSWORD = TestServer.PASSWORD;
    private static TestServer server;
    private static Server jetty;
    private static String url;
    /**
     * An instance field, and JUnit creates a new instance per test method, so each test starts
     * with an empty cookie jar and no session.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.prepare().start();
        // Set as JVM system properties so that naming contexts created in this JVM without their
        // own environment reach the server at port 4201; stop clears them so later test classes do
        // not inherit them.
        System.setProperty("java.naming.factory.initial", "org.apache.openejb.client.RemoteInitialContextFactory");
        System.setProperty("java.naming.provider.url", "ejbd://127.0.0.1:4201");
        jetty = new Server();
        // No port is set, so Jetty binds a free one, which can be read only after start.
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        // Sessions are needed because the save and export requests rely on the login kept in the
        // session.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(IBPMConfigServlet.class, "/IBPMConfigServlet");
        jetty.setHandler(context);
        jetty.start();
        url = "http://127.0.0.1:" + connector.getLocalPort() + "/IBPMConfigServlet";
    }

    @AfterAll
    static void stop() throws Exception {
        System.clearProperty("java.naming.factory.initial");
        System.clearProperty("java.naming.provider.url");
        // The null checks cover a start that failed partway through.
        if (jetty != null) jetty.stop();
        if (server != null) server.close();
    }

    @Test
    void superUserChangesExportsAndUploadsServerProperties() throws Exception {
        String refused = post("user=" + USER + "&password=wrong");
        assertTrue(refused.contains(Messages.getString("IBPMConfigServlet.LoginFailed")), refused);

        Map<String, String> form = new LinkedHashMap<>();
        String configPage = post("user=" + USER + "&password=" + PASSWORD);
        // The configuration page has no password input, so the save below cannot send one.
        assertFalse(configPage.contains("name='password'"), configPage);
        // Matches only text, password or hidden inputs of size 60 and captures name and value; the
        // LinkedHashMap keeps their page order.
        Matcher m = Pattern.compile("<input name='([^']*)' type='(?:text|password|hidden)' size='60' value='([^']*)'>")
                .matcher(configPage);
        while (m.find()) {
            form.put(m.group(1), m.group(2));
        }
        // Put after scraping, so these values replace any scraped entries with the same name.
        form.put("action", "save");
        form.put("DBSQLQueryTimeOut", "301");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        // Every field of the page goes back in one save, with only DBSQLQueryTimeOut changed to
        // 301.
        assertTrue(post(body.toString()).contains(Messages.getString("IBPMConfigServlet.SavedSuccess")));
        String exported = post("action=export&user=" + USER + "&password=" + PASSWORD);
        assertEquals("301", load(exported).getProperty("DBSQLQueryTimeOut"));
        assertEquals("301", load(post("action=export&user=" + USER)).getProperty("DBSQLQueryTimeOut"));

        // The upload content is the exported file with one value edited, 301 to 302.
        String file = exported.replace("DBSQLQueryTimeOut=301", "DBSQLQueryTimeOut=302");
        // Boundary b must match the one in the Content-Type header; the form part must be named
        // propertyFile.
        String multipart = "--b\r\nContent-Disposition: form-data; name=\"propertyFile\"; filename=\"ibpm.properties\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + file + "\r\n--b--\r\n";
        String page = http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "multipart/form-data; boundary=b")
                .POST(HttpRequest.BodyPublishers.ofString(multipart)).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page.contains(Messages.getString("IBPMConfigServlet.ImportedAndSaved")));
        // Exporting again shows 302, so the upload was saved and not only parsed.
        assertEquals("302", load(post("action=export&user=" + USER + "&password=" + PASSWORD)).getProperty("DBSQLQueryTimeOut"));
    }

    /**
     * Returns the response body whatever the status code is, so failures show up only in the
     * content checks.
     */
    private String post(String form) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static Properties load(String text) throws Exception {
        Properties p = new Properties();
        p.load(new StringReader(text));
        return p;
    }
}
