/*
 * Runs one SQL statement against a named data source and moves values between that statement and
 * the attributes of the running process. executeQuery first stores the enactment context in a
 * field, because the lookup chain getConnection, getDetails, getXMLDocument and
 * locateDataSourcesConfigFile reads it to find the application's DataSourceDefinition.xml and take
 * the driver, URL and credentials for that source. getMappings turns the mapping XML into INPUTn
 * and OUTPUTn tables. INPUT entries are bound to placeholders by position, and for a select the
 * OUTPUT entries receive columns of the first row. Failures while connecting, binding or executing
 * are rethrown wrapped in a ServerOperationFailed with code 18142.
 */
package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.LegacyIEC;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class provides a method which takes SQL Query, SQL parameters,
 * Mappings of parameters to Process Input Parameters, DataSourceName.
 * The executeQuery method creates a connection with the passed
 * DataSourceName and gets the connection url, driver class name,
 * database user and password from the DataSourceDefinition.xml file
 * included in the process. The executeQuery method gets
 * the SQL parameters with their mappings and based on their type
 * (INPUT/OUTPUT) binds the input parameters and executes
 * the query on the DSS/Database. For a select query the OUTPUT
 * mappings receive the values of the first result row.
 * Once done the statement and the connection to DSS/Database are closed.
*/
public class DBActions
{
    /**
     * Shared static logger; the log helper writes through it only when trace information is
     * enabled.
     */
    private static DebugLog dLog = new DebugLog("DBActions");

    /**
     * Appended to the server root only by getXMLDocumentViaHttp; getXMLDocument finds the file
     * through the enactment context instead.
     */
    private static final String DATASOURCE_CONFIG_FILE_IN_DMS  = "/Config/DataSourceDefinition.xml";

    /**
     * Type names accepted in the mapping XML. executeQuery compares them ignoring case, so
     * "string" and "String" both pick the string setter and getter; any other name leaves that
     * position untouched.
     */
    private static final String TYPE_BOOLEAN                   = "BOOLEAN";
    private static final String TYPE_INTEGER                   = "INTEGER";
    private static final String TYPE_FLOAT                     = "FLOAT";
    private static final String TYPE_STRING                    = "STRING";
    private static final String TYPE_LONG                      = "LONG";
    private static final String TYPE_BIGDECIMAL                = "BIGDECIMAL";
    private static final String TYPE_DATE                      = "DATE";

    /**
     * Accepted values of statType. They are compared after trimming but with case kept, so "
     * select " matches while "SELECT" ends in error 21039.
     */
    private static final String SELECT_STATEMENT               = "select";
    private static final String UPDATE_STATEMENT               = "update";
    private static final String DELETE_STATEMENT               = "delete";
    private static final String INSERT_STATEMENT               = "insert";

    /**
     * Settings of the last data source looked up, keyed by the name attributes in the definition
     * file, such as DriverClassName, URL, UserName and Password. Each getConnection call replaces
     * the whole table.
     */
    private Hashtable dsDetails = new Hashtable();

    /**
     * Context of the current executeQuery call. getXMLDocument and locateDataSourcesConfigFile
     * read it, so it must be assigned before getConnection runs; it stays set after the call
     * returns.
     */
    private ServerEnactmentContext sec = null;

    public DBActions() {
        super();
        dLog.prn(2, "DBActions() : Inside Constructor");
    }

    /**
     * Legacy entry point that defaults to a select. The context must be a LegacyIEC, otherwise the
     * cast throws ClassCastException before any database work; its sec field is passed on.
     */
    public boolean executeQuery(String sqlQuery, String dataMappings,
                                String dataSource,
                                IflowEnactmentContextIntf iec) throws Exception {
        LegacyIEC liec = (LegacyIEC) iec;
        return executeQuery(sqlQuery, dataMappings, dataSource, SELECT_STATEMENT, liec.sec);
    }

    /**
     * Same as the overload above but with an explicit statement type; the same cast rule applies.
     */
    public boolean executeQuery(String sqlQuery, String dataMappings,
                                String dataSource, String statType,
                                IflowEnactmentContextIntf iec) throws Exception {
        LegacyIEC liec = (LegacyIEC) iec;
        return executeQuery(sqlQuery, dataMappings, dataSource, statType, liec.sec);
    }

/**
 * This method creates the connection with the passed
 * DataSourceName and gets the connection url, driver class name,
 * database user and password from the DataSourceDefinition.xml file
 * included in the process. It gets the SQL parameters with their
 * mappings and based on their type (INPUT/OUTPUT) binds the input
 * parameters and executes the query on the DSS/Database. For a select
 * query the OUTPUT mappings receive the values of the first result row.
 * Once done the statement and the connection to DSS/Database are closed.
* */
    public boolean executeQuery(String sqlQuery, String dataMappings,
                                String dataSource,
                                ServerEnactmentContext sec) throws Exception {
        return executeQuery(sqlQuery, dataMappings, dataSource, SELECT_STATEMENT, sec);
    }

    /**
     * Main worker. Returns false only when a select yields no row, and true on every other
     * successful path. The finally block closes the statement and connection on every path,
     * including the early false return and thrown errors.
     */
    public boolean executeQuery(String sqlQuery, String dataMappings,
                                String dataSource, String statType,
                                ServerEnactmentContext sec) throws Exception {

        dLog.prn(2, "executeQuery(" +
                                     sqlQuery + ", " + dataMappings + ", " + dataSource
                                     + ", " + statType + ")"
                                     + ": Started");
        PreparedStatement pstmtQ = null;
        Connection con = null;
        // Must be stored before getConnection, because the data source definition file is located
        // through this field.
        this.sec = sec;
        try {
            String sqlQueryUp = sqlQuery.trim();
            log("Orginal Sql Query: " + sqlQuery);
            log("Updated Sql Query: " + sqlQueryUp);

            // Throws 14700 when the data source name is unknown or the driver cannot be loaded or
            // connected; the catch below wraps that again as 18142.
            con = getConnection(dataSource, sec);
            pstmtQ = con.prepareStatement(sqlQueryUp);
            // the query timeout is not set for SymfoWARE databases
            if ( (BaseSystemEnvironment.vDBSQLQueryTimeOut > 0) && 
                 (con.getMetaData().getDatabaseProductName().indexOf("SymfoWARE") == -1) ) {
                // indexOf is case-sensitive, so only product names containing exactly that
                // spelling skip the timeout. A configured value of zero or less leaves the
                // driver's default in place.
                pstmtQ.setQueryTimeout(BaseSystemEnvironment.vDBSQLQueryTimeOut);
            }
            // Parsed once; the same table drives input binding and, for a select, output
            // extraction.
            Hashtable queryParam = getMappings(dataMappings);
            // size counts INPUT and OUTPUT entries together, so both loops probe indexes 1 to size
            // and skip missing keys. Example: two inputs and one output give size 3; the binding
            // loop finds INPUT1 and INPUT2 and skips INPUT3, and the output loop finds only
            // OUTPUT1.
            int size = queryParam.size();
            int k;
            for (int i = 0; i < size; i++) {
                // JDBC placeholder and column indexes start at 1, so the counter is shifted by
                // one; INPUTk binds the k-th question mark in the query.
                k = i + 1;
                // get paramter type of each index
                Hashtable ip = (Hashtable) queryParam.get("INPUT" + k);
                // getMappings creates a fresh table per mapping element, so each table holds a
                // single type-to-attribute pair and the enumeration below runs once.
                if (ip != null) {
                    Enumeration sElements = ip.keys();
                    while (sElements.hasMoreElements()) {
                        String type = (String) sElements.nextElement();
                        String udaName = (String) ip.get(type);

                        // Input type is specified to be String, Query Parameters.
                        if (type.equalsIgnoreCase(TYPE_STRING)) {
                            if (udaName != null)
                                pstmtQ.setString(k, sec.getProcessAttribute(udaName));
                        }
                        // Input type is specified to be Integer, Query Parameters.
                        else if (type.equalsIgnoreCase(TYPE_INTEGER)) {
                            // Integer.parseInt throws NumberFormatException for empty or
                            // non-numeric attribute text, and so do the FLOAT, LONG and BIGDECIMAL
                            // parses below; the outer catch rethrows that as error 18142.
                            if (udaName != null)
                                pstmtQ.setInt(k, Integer.parseInt(sec.getProcessAttribute(udaName)));
                        }

                        // Input type is specified to be Float, Query Parameters.
                        else if (type.equalsIgnoreCase(TYPE_FLOAT)) {
                            if (udaName != null)
                                pstmtQ.setFloat(k, Float.parseFloat(sec.getProcessAttribute(udaName)));
                        }

                        // Input type is specified to be Long, Query Parameters.
                        else if (type.equalsIgnoreCase(TYPE_LONG)) {
                            if (udaName != null)
                                pstmtQ.setLong(k, Long.parseLong(sec.getProcessAttribute(udaName)));
                        }

                        // Input type is specified to be Date, Query Parameters.
                        else if (type.equalsIgnoreCase(TYPE_DATE)) {
                            if (udaName != null) {
                                // Date.valueOf expects year, month and day separated by hyphens
                                // and throws IllegalArgumentException for any other form.
                                Date udaParam  = Date.valueOf(sec.getProcessAttribute(udaName));
                                pstmtQ.setDate(k, udaParam);
                            }
                        }

                        // Input type is specified to be boolean, Query Parameters.
                        else if (type.equalsIgnoreCase(TYPE_BOOLEAN)) {
                            // Boolean.valueOf yields true only for "true" in any letter case; any
                            // other text, including "yes" or "1", binds false.
                            if (udaName != null)
                                pstmtQ.setBoolean(k, Boolean.valueOf(sec.getProcessAttribute(udaName)).booleanValue());
                        }

                        // Input type is specified to be BigDecimal, Query Parameters.
                        else if (type.equalsIgnoreCase(TYPE_BIGDECIMAL)) {
                            if (udaName != null)
                                pstmtQ.setBigDecimal(k, new BigDecimal(sec.getProcessAttribute(udaName)));
                        }

                    }
                }
            }

            // The three write types differ only in the JDBC call: update uses executeUpdate, while
            // insert and delete use execute. In each case the affected row count is discarded.
            if (statType.trim().equals(UPDATE_STATEMENT)) {
                // updates the database.
                pstmtQ.executeUpdate();
            } else if (statType.trim().equals(INSERT_STATEMENT)) {
                // updates the database.
                pstmtQ.execute();
            } else if (statType.trim().equals(DELETE_STATEMENT)) {
                // updates the database.
                pstmtQ.execute();
            } else if (statType.trim().equals(SELECT_STATEMENT)) {
                // executes query and returns its results in result set.
                ResultSet rs = pstmtQ.executeQuery();
                // Only the first row is read; any further rows are ignored.
                boolean result = rs.next();

                if (result == false) {
                    dLog.prn(1, "executeQuery: No Data Found for the select query");
                    dLog.prn(2, "executeQuery(): Completed");
                    // The finally block still runs on this return, closing statement and
                    // connection; no OUTPUT attribute has been changed at this point.
                    return false;
                } else {
                    // OUTPUTk reads column k of the row, so output mappings must follow the select
                    // list order. Example: with select a, b and mappings OUTPUT1 STRING and
                    // OUTPUT2 INTEGER, column a goes to the first attribute as text and b to the
                    // second as a decimal string.
                    for (int i = 0; i < size; i++) {
                        k = i + 1;
                        Hashtable ip = (Hashtable) queryParam.get("OUTPUT" + k);
                        if (ip != null) {
                            Enumeration sElements = ip.keys();
                            while (sElements.hasMoreElements()) {
                                String type = (String) sElements.nextElement();
                                String udaName = (String) ip.get(type);

                                if (type.equalsIgnoreCase(TYPE_STRING)) {
                                    if (udaName != null) {
                                        String res = rs.getString(k);
                                        // getString returns null for SQL NULL, so a NULL column is
                                        // stored as an empty string.
                                        if (rs.wasNull())
                                            res = "";

                                        log("UDAName: " + udaName + ", STRING, Result " + res);
                                        sec.setProcessAttribute(udaName, res);
                                    }
                                } else if (type.equalsIgnoreCase(TYPE_INTEGER)) {
                                    if (udaName != null) {
                                        // For SQL NULL, getInt returns 0, so a NULL column stores
                                        // "0"; the LONG, FLOAT and BOOLEAN branches likewise store
                                        // "0", "0.0" and "false".
                                        int res = rs.getInt(k);
                                        
                                        log("UDAName: " + udaName + ", Integer, Result " + res);
                                        sec.setProcessAttribute(udaName, "" + res);
                                    }
                                } else if (type.equalsIgnoreCase(TYPE_LONG)) {
                                    if (udaName != null) {
                                        long res = rs.getLong(k);
                                        
                                        log("UDAName: " + udaName + ", Long , Result " + res);
                                        sec.setProcessAttribute(udaName, "" + res);
                                    }
                                } else if (type.equalsIgnoreCase(TYPE_FLOAT)) {
                                    if (udaName != null) {
                                        float res = rs.getFloat(k);
                                        
                                        log("UDAName: " + udaName + ", Float, Result " + res);
                                        // Float text uses Java's formatting: 2.5 becomes "2.5",
                                        // while large values switch to exponent form, such as
                                        // "1.0E10".
                                        sec.setProcessAttribute(udaName, "" + res);
                                    }
                                } else if (type.equalsIgnoreCase(TYPE_DATE)) {
                                    if (udaName != null) {
                                        Date res = rs.getDate(k);
                                        
                                        log("UDAName: " + udaName + ", Date, Result " + res);
                                        // A NULL date is stored as "0". Other dates are written by
                                        // Date.toString in year-month-day form, which Date.valueOf
                                        // accepts again on input.
                                        if (rs.wasNull()) {
                                            sec.setProcessAttribute(udaName, "0");
                                        } else {
                                            sec.setProcessAttribute(udaName, res.toString());
                                        }
                                    }
                                } else if (type.equalsIgnoreCase(TYPE_BIGDECIMAL)) {
                                    if (udaName != null) {
                                        BigDecimal res = rs.getBigDecimal(k);
                                        
                                        log("UDAName: " + udaName + ", BigDecimal, Result " + res);
                                        // A NULL decimal also stores "0". Otherwise
                                        // BigDecimal.toString may use exponent notation for
                                        // negative scales, such as "1E+3".
                                        if (rs.wasNull()) {
                                            sec.setProcessAttribute(udaName, "0");
                                        } else {
                                            sec.setProcessAttribute(udaName, res.toString());
                                        }
                                    }
                                } else if (type.equalsIgnoreCase(TYPE_BOOLEAN)) {
                                    if (udaName != null) {
                                        boolean res = rs.getBoolean(k);
                                        
                                        log("UDAName: " + udaName + ", Boolean, Result " + res);
                                        sec.setProcessAttribute(udaName, "" + res);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Unsupported statType. This exception is thrown inside the try, so the catch
                // below wraps it again as 18142, with the query and data source as parameters.
                ServerOperationFailed excep = new ServerOperationFailed(21039);
                excep.setParam(0,"ibpm21039.param.7");
                excep.setParam(1,statType);
                dLog.prnEx(excep,"executeQuery(): ");
                throw excep;
            }
        } catch (Exception e) {
            // Any exception from connecting, binding, executing or attribute access, including the
            // ServerOperationFailed raised above, is wrapped with the query text and the data
            // source name.
            ServerOperationFailed sof = new ServerOperationFailed(18142, e);
            sof.setParam(0,sqlQuery);
            sof.setParam(1,dataSource);
            dLog.prnEx(sof,"executeQuery(): ");

            throw sof;
        }
        finally {
            // The nested try closes the connection even if closing the statement throws. Closing a
            // statement also closes the result set it produced.
            try {
                if (pstmtQ != null) {
                   pstmtQ.close();
                }
            } finally {
                if (con != null) {
                   con.close();
                }
            }
        }
        // Reached after update, insert and delete, and after a select that found a row.
        dLog.prn(2, "executeQuery(): Completed");
        return true;
    }

    /**
    * This method creates the connection to the DSS/Database.
    * */
    private Connection getConnection(String dataSource, ServerEnactmentContext sec)
                                                        throws Exception {
        Connection con = null;
        // If no DataSource element matches the name, the table is empty and the driver class check
        // below fails with 14700.
        dsDetails = getDetails(dataSource);

        String driverClassName = (String) dsDetails.get("DriverClassName");
        String dbURL = (String) dsDetails.get("URL");
        String userName = (String) dsDetails.get("UserName");
        String password = (String) dsDetails.get("Password");

        log("DriverClassName:" + driverClassName);
        log("DBURL:" + dbURL);

        // Only the driver class is checked here; a missing URL is passed on to the driver's
        // connect as null.
        if (driverClassName == null) {
            log("CONFIGURATION ERROR - DataSource configuration incorrect or incomplete.");
            ServerOperationFailed sof = new ServerOperationFailed(14700, "ibpm14700.param.1");
            dLog.prnEx(sof,"getConnection(): ");
            throw sof;
        }

        Class drvrClass = null;
        // For an LE server the class is resolved with Class.forName. Otherwise it comes from the
        // class factory of the context's tenant, so sec must then be a
        // ServerEnactmentContextInternal.
        if (BaseSystemEnvironment.vServerType.equals("LE")) {
            // load the driver through the app classloader.
            drvrClass = Class.forName(driverClassName);
        }
        else {
            // load the driver through the class factory of the current tenant's
            // application resources.
            drvrClass = IBPMClassFactory.getInstance(ApplicationResourceHandler.getInstance((((ServerEnactmentContextInternal)sec).getTenantId())))
                                .getClass(BaseSystemEnvironment.vServerRoot, null, sec, driverClassName);
        }

        try {
            // The connection comes from this driver instance's connect call, not from
            // DriverManager. Any instantiation or connect error is reported as 14700, wrapping
            // 10246 with the driver class name.
            Driver drvr = (Driver)drvrClass.newInstance();
            log("Constructed the Driver");
            Properties props = new Properties();
            // Without a user name the properties stay empty and the connection is attempted with
            // no credentials. When a user is set, a missing password is sent as an empty string.
            if (userName == null) {
               dLog.prn(1, "CONFIGURATION ERROR - DataSource configuration missing 'user name'");
            }
            else {
               props.put("user", userName);
               if (password == null) {
                  password = "";
               }
               props.put("password", password);
            }
            // Per JDBC, connect returns null when the driver does not accept the URL, and that
            // value is returned as it is.
            con = drvr.connect(dbURL, props);
        } catch (Exception e) {
            log("ERROR - loading the jdbc driver."+e.getMessage());
            ServerOperationFailed jdbcEx = new ServerOperationFailed(10246, e);
            jdbcEx.setParam(0,driverClassName);
            ServerOperationFailed sof = new ServerOperationFailed(14700, jdbcEx);
            dLog.prnEx(sof,"getConnection(): ");
            throw sof;
        }

        return con;
    }

 /**
 * This method parses the data mappings XML into tables keyed INPUTn / OUTPUTn,
 * each holding the parameter type and the mapped attribute name.
 * */
    public static Hashtable getMappings(String dataMappings)
                                                        throws Exception {
        // Expects a root element whose element children carry type "1" for an input group or "2"
        // for an output group. Each group holds child elements with type and value attributes.
        // Example: an input group with two children typed STRING and INTEGER, valued name and age,
        // yields INPUT1 {STRING=name} and INPUT2 {INTEGER=age}.
        dLog.prn(2, "getMappings(" + dataMappings + ")"
                                     + ": Started");
        Hashtable ht = new Hashtable();
        try {
            log("DataMappings:" + dataMappings);
            Document doc = null;
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // External general entities, external parameter entities and external DTD loading are
            // turned off, so parsing fetches no outside resources. setFeature throws if the parser
            // lacks a feature, which ends in error 14700.
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            InputSource source = new InputSource(new StringReader(dataMappings));
            doc = builder.parse(source);

            Element element = doc.getDocumentElement();

            // Collects every element carrying the root's tag name, the root included, so nested
            // elements with that name are scanned as groups too.
            NodeList nl = doc.getElementsByTagName(element.getTagName());
            int length = nl.getLength();
            for (int i = 0; i < length; i++) {
                Node node = nl.item(i);
                NodeList childnl = node.getChildNodes();
                int len = childnl.getLength();
                for (int j = 0; j < len; j++) {
                    Node childNode = childnl.item(j);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem2 = (Element)childNode;

                        String type = elem2.getAttribute("type");

                        // Group children are counted in document order, skipping text and comment
                        // nodes, so the n-th element becomes INPUTn. A second input group restarts
                        // the count and overwrites keys with the same number.
                        if (type.equals("1")) {
                            NodeList childn2 = childNode.getChildNodes();
                            int len1 = childn2.getLength();
                            int count = 0;
                            for (int k = 0; k < len1; k++) {
                                String dtype = "";
                                String value = "";

                                Hashtable inputs = new Hashtable();

                                Node childNodes = childn2.item(k);
                                if ( (childNodes.getNodeType() == Node.ELEMENT_NODE)) {
                                    count++;
                                    Element elem1 = (Element) childNodes;
                                    dtype = elem1.getAttribute("type");
                                    value = elem1.getAttribute("value");
                                    // A missing type attribute reads as empty text and matches no
                                    // type in executeQuery, so that position is left unbound.
                                    inputs.put(dtype, value);
                                    log("Added: INPUT" + count + "  " + inputs);
                                    ht.put("INPUT" + count, inputs);
                                }
                            }
                        }
                        // Output groups are handled like input groups but produce OUTPUTn keys;
                        // elements whose type is neither "1" nor "2" are ignored.
                        if (type.equals("2")) {
                            NodeList childn2 = childNode.getChildNodes();
                            int len1 = childn2.getLength();
                            int count = 0;
                            for (int k = 0; k < len1; k++) {
                                String dtype = "";
                                String value = "";
                                Hashtable outputs = new Hashtable();

                                Node childNodes = childn2.item(k);
                                if ( (childNodes.getNodeType() == Node.ELEMENT_NODE)) {
                                    count++;
                                    Element elem1 = (Element) childNodes;
                                    dtype = elem1.getAttribute("type");
                                    value = elem1.getAttribute("value");
                                    outputs.put(dtype, value);
                                    log("Added: OUTPUT" + count + "  " + outputs);
                                    ht.put("OUTPUT" + count, outputs);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log(e.toString());
            // Any parse or feature failure, including a malformed or null mapping string, ends as
            // 14700 wrapping 10421 with the mapping text.
            ServerOperationFailed parsingEx = new ServerOperationFailed(10421,e);
            parsingEx.setParam(0, dataMappings);
            ServerOperationFailed sof = new ServerOperationFailed(14700, parsingEx);
            dLog.prnEx(sof,"getMappings(): ");
            throw sof;
        }
        dLog.prn(2, "getMappings(): Completed");
        return ht;
    }

 /**
 * This method gets the XML document and gets its corresponding
 * node details like connection url, driver class name, user and password.
 * These details are used by getConnection method to make connection
 * with DSS/Database.
 * */
    private Hashtable getDetails(String DataSource) throws Exception {
        log("in getDetails() DataSourceName: " + DataSource);
        Hashtable ht = new Hashtable();
        Document doc = getXMLDocument();

        // Every DataSource element in the file is checked, at any depth.
        NodeList nl = doc.getElementsByTagName("DataSource");

        int length = nl.getLength();
        for (int i = 0; i < length; i++) {
            Node node = nl.item(i);
            Element elem = (Element)node;
            String dsname = elem.getAttribute("name");
            // Names are compared exactly. When several elements share the name, a later property
            // overwrites an earlier one with the same name.
            if (dsname.equals(DataSource)) {
                NodeList childnl = node.getChildNodes();
                int len = childnl.getLength();
                for (int j = 0; j < len; j++) {
                    String name = "";
                    String value = "";
                    Node childNode = childnl.item(j);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem1 = (Element) childNode;
                        name = elem1.getAttribute("name");
                        // The value is the trimmed text of the first child node. An empty element
                        // has no child and adds no entry, so, for example, an empty Password
                        // leaves the key absent and getConnection then sends an empty password.
                        Node cn = childNode.getFirstChild();
                        if (cn != null) {
                            value = cn.getNodeValue().trim();
                            ht.put(name, value);
                        }
                    }
                }
            }
        }
        return ht;
    }

 /**
 * This method loads the DataSourceDefinition.xml resource of the application.
 * This XML file consists of all the details about the DataSources.
 * */
    private Document getXMLDocument() throws Exception {

        // A null result or a path that does not exist ends in error 34006, naming the file and the
        // application of the stored context.
        File f = locateDataSourcesConfigFile();
        if (f == null || !f.exists()) {
            // no datasource config file provided, unable to run!
            ServerOperationFailed sof = new ServerOperationFailed(34006);
            sof.setParam(0,"DataSourceDefinition.xml");
            sof.setParam(1,sec.getApplicationId());
            throw sof;
        }

        log("getXMLDocument() loading DataSources from file");
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = docFactory.newDocumentBuilder();
        return builder.parse(f);
    }

    /**
     * This method gets the DataSources XML document over HTTP from the server root.
     */
    private Document getXMLDocumentViaHttp() throws Exception {
        Document dsConfigDoc = null;
        HttpURLConnection conn = null;
        URL xmlConfUrl = null;
        try {
            // The address is the server root followed by the fixed configuration path.
            xmlConfUrl = new URL(BaseSystemEnvironment.vServerRoot + DATASOURCE_CONFIG_FILE_IN_DMS);
            log("Getting XML Conf file at :" + xmlConfUrl.toString());
            conn = (HttpURLConnection) xmlConfUrl.openConnection();
            // Any status other than 200 becomes error 23000, carrying the caller name, the URL and
            // the status code.
            if (conn.getResponseCode() != 200) {
                ServerOperationFailed ibpmE = new ServerOperationFailed(23000);
                ibpmE.setParam(0,"DBAction.getXMLDocument()");
                ibpmE.setParam(1,xmlConfUrl.toString());
                ibpmE.setParam(2,conn.getResponseCode());
                dLog.prnEx(ibpmE, "getXMLDocumentViaHttp(): ");
                throw ibpmE;
            }
            Object xmlIs = conn.getInputStream();
            if (xmlIs != null && xmlIs instanceof InputStream)  {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = docFactory.newDocumentBuilder();
                dsConfigDoc = builder.parse( (InputStream) xmlIs);
            }
            else {
                throw new ServerOperationFailed(10245,xmlConfUrl.toString());
            }
        }
        catch (Exception ex) {
            // The failure is logged and rethrown unchanged; the finally block still disconnects.
            dsConfigDoc = null;
            log("EXCEPTION:" + ex.getMessage());
            dLog.prnEx(ex,"getXMLDocumentViaHttp(): ");
            throw ex;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return dsConfigDoc;
    }

    /**
     * Get the DataSources Config file from the application resources.
     */
    private File locateDataSourcesConfigFile() throws Exception {
        log("locateDataSourcesConfigFile()");
        // Reads the stored context field, so executeQuery must have set sec before this runs; a
        // null result is handled by getXMLDocument.
        File path =  sec.getApplicationResource("DataSourceDefinition.xml");
        log("locateDataSourcesConfigFile() looking in path" + path);
        return path;
    }

    private static void log(String st) throws Exception {
        // Callers build the message text even when tracing is off; it is written only when
        // TRACE_INF is set.
        if (DebugLog.TRACE_INF)
            dLog.prn(st);
    }
}
