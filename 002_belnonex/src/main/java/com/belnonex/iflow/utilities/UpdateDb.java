/*
 * A command-line tool that reads connection and conversion settings from a resource bundle and
 * opens one JDBC connection. It then checks the database's Version table against the configured
 * product and build. Only if the check passes does it empty the listed tables and rewrite two
 * binary columns. main fixes the order: load, print, connect, verify, clearTable, updateUda,
 * updatePIPD, close. Each conversion reads all rows into a Hashtable keyed by process instance id,
 * then runs one prepared UPDATE per converted row, so rows that fail or need no change are left as
 * they are. Messages go to standard output and, through print, are appended to a log file in the
 * working directory.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * Converts iFlow database data between the Java serialised object format and its XML equivalent.
 *
 */
public class UpdateDb
{
	/**
	 * Base name of the resource bundle; ResourceBundle.getBundle looks it up on the classpath, for
	 * example as iflowdbupdate.properties.
	 */
	private static final String propertyFileName = "iflowdbupdate";

	/**
	 * Database driver string for oracle
	 * Example: oracle.jdbc.driver.OracleDriver
	 */
	private final static String DB_DRIVER = "DBADriver";

	/**
	 * Database url string for oracle
	 */
	private final static String DB_URL = "DBADriverUrl";


	/**
	 * Database username
	 */
	private final static String DB_USER = "DBALoginName";

	/**
	 * Database password
	 */
	private final static String DB_PASWD = "DBALoginPassword";

	/**
	 * Key of the expected product version; the value "-1" makes verifyVersion accept any database
	 * without querying it.
	 */
	private final static String VERSION_PRODUCT = "VersionProduct";

	/**
	 * Key of the expected build; the value "-1" accepts any build once the product matches.
	 */
	private final static String VERSION_BUILD = "VersionBuild";

	/**
	 * Key of the target format for ProcessDataSet values; convertNameValueSet acts only on "xml"
	 * or "object", compared without case.
	 */
	private final static String UDA_CONVERT_TO = "ProcessDataSetConvertTo";

	/**
	 * Key of the target format for attachments; only "xml" leads to a conversion.
	 */
	private final static String PIPD_CONVERT_TO = "PIAttachmentConvertTo";

	/**
	 * Key of a comma-separated list of tables whose rows clearTable deletes.
	 */
	private final static String CLEAR_TABLE = "TableToClear";

	private String driver;

	private String url;

	private String username;

	private String password;

	private String product;

	private String build;

	private String clearTable;

	private String udaConvertTo;

	private String piaConvertTo;

	/**
	 * Connection shared by verifyVersion, clearTable, updateUda and updatePIPD; setConnection must
	 * succeed before any of them runs, and closeConnection sets it back to null.
	 */
	private Connection conn;

	/**
	 * Constructor
	 */
	public UpdateDb()
	{
		System.out.println("UpdateDb");
		// The banner is appended to the log file, and the hash code tells separate runs apart in
		// it.
		print("********* UpdateDb(" + this.hashCode() + ")**********",null);
		System.out.println("");
	}

	/**
	 * The connection step comes before any database work, and clearing and conversion run only
	 * when verifyVersion returns true; the connection is closed whether or not they ran.
	 */
	public static void main(String[] args)
	{
		UpdateDb udb = new UpdateDb();
		udb.loadProperties();

		// print loaded properties
		udb.prnProperties();

		// Set Connection
		boolean b = udb.setConnection();
		// Status 1 ends the process, so no later step runs without a connection.
		if(!b) System.exit(1);

		// Verify Version
		boolean result = udb.verifyVersion();
		System.out.println("Verify result: " + result);
		udb.print("Verify result: " + result,null);

		if(result)
		{
			// clear configured tables
			udb.clearTable();

			// update Uda/NameValueSet
			udb.updateUda();

			// update attachments/PIPD
			udb.updatePIPD();
		}

		// close db connection
		udb.closeConnection();
	}


	/**
	 * Loads settings from property file.
	 */
	public void loadProperties()
	{
		// getBundle throws MissingResourceException when the bundle is absent, and getString
		// throws it for any missing key, so every key read below must be present.
		ResourceBundle settings = ResourceBundle.getBundle(propertyFileName);

		driver = settings.getString(DB_DRIVER).trim();

		url = settings.getString(DB_URL).trim();

		username = settings.getString(DB_USER).trim();

		password = settings.getString(DB_PASWD).trim();

		product = settings.getString(VERSION_PRODUCT).trim();

		build = settings.getString(VERSION_BUILD).trim();

		udaConvertTo = settings.getString(UDA_CONVERT_TO).trim();

		piaConvertTo = settings.getString(PIPD_CONVERT_TO).trim();

		clearTable = settings.getString(CLEAR_TABLE).trim();

	}

	/**
	 * Class.forName loads the driver so it can register with DriverManager; any failure is logged
	 * and reported as false instead of being thrown.
	 */
	public boolean setConnection()
	{
		try
		{
			Class.forName(driver);
			conn = DriverManager.getConnection(url, username, password);
			return true;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Failed to set DbConnection " + e);
			print("Failed to set DbConnection. ",e);
			return false;
		}
	}

	/**
	 * Reads the first Version row and compares trimmed values without case; any exception,
	 * including a null column value reaching trim, makes the result false.
	 */
	public boolean verifyVersion()
	{

		// product "-1" skips the version check
		if(product.equalsIgnoreCase("-1")) return true;

		Statement stmt = null;

		ResultSet rs = null;

		try
		{
			String tmpProduct = null;

			String tmpBuild = null;

			stmt = conn.createStatement();

			String queryFor60 = "SELECT schemaversion, build from Version";

			String queryFor61 = "SELECT product, build from Version";

			// 6.0 keeps the product version in the schemaversion column
			if (product.equalsIgnoreCase("6.0")) {
			// If the schemaversion query throws, the product query runs on the same statement; an
			// exception from that retry goes to the outer catch and yields false.
			try {
				rs = stmt.executeQuery(queryFor60);
				if(rs.next())
				{
					tmpProduct = rs.getString("schemaversion");

					tmpBuild = rs.getString("build");
				}

			} catch (Exception e) {
				if (rs != null) rs.close();
				rs = stmt.executeQuery(queryFor61);

				if(rs.next())
				{
					tmpProduct = rs.getString("product");

					tmpBuild = rs.getString("build");
				}
			}
			} else { //for 61 onwards to any higher versions
				// The fallback order is reversed here, and reading column 1 by position works for
				// either query's result set.
				try {
				rs = stmt.executeQuery(queryFor61);
				} catch (Exception e) {
					if (rs != null) rs.close();
					rs = stmt.executeQuery(queryFor60);
				}

				if(rs.next())
				{
					tmpProduct = rs.getString(1);

					tmpBuild = rs.getString("build");
				}

			}

			System.out.println("Db Product:" + product + ": from DB:"
					+ tmpProduct + ":" + " build:" + build + ":from Db:"
					+ tmpBuild + ":");
			print("Db Product:" + product + ": from DB:"
					+ tmpProduct + ":" + " build:" + build + ":from Db:"
					+ tmpBuild + ":",null);
			// A product mismatch fails regardless of build, for example "6.1" configured against
			// "6.0" stored.
			if (!product.trim().equalsIgnoreCase(
					tmpProduct.trim())) {
				return false;
			}

			// if the configured build is set to -1
			// ignore build match
			if (build.trim().equalsIgnoreCase("-1") || build.trim().equalsIgnoreCase(tmpBuild.trim())) {
				// Reached when build is "-1" or equals the stored build; for example, "-1" accepts
				// a stored build of 42, while "41" would reject it.
				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			System.out.println("AUDIT : Ignore this error if upgrading from 6.1 onwards to a higher version");
			System.out.println("WARNING : Failed to verify version: " + e);
			print("Failed to verify version.",e);
			return false;
		}
		finally
		{
			// Closing the statement also closes its current result set under JDBC; close errors
			// are swallowed so they cannot replace the return value.
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{}
				stmt = null;
			}


			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (Exception e)
				{}
				rs = null;

			}
		}
	}

	public void clearTable()
	{
		if(clearTable == null) return;

		Statement stmt = null;

		try
		{
			stmt = conn.createStatement();

			// Tokens are put into the SQL text as they are; an empty setting yields no tokens and
			// deletes nothing.
			StringTokenizer st = new StringTokenizer(clearTable, ",");
			while(st.hasMoreTokens())
			{
				String tableName = st.nextToken();

				// clear table
				String query = "DELETE " + tableName;

				int numb = stmt.executeUpdate(query);
				System.out.println(numb + " item cleared from table: " + tableName);
				 print(numb + " item cleared from table: " + tableName,null);

			}
		}
		catch (Exception e)
		{
			// A failure on any table ends the loop, so the tables listed after it are not cleared,
			// while earlier deletions have already run.
			System.out.println("Failed to clear Table(): clearTable " + e);
			print("Failed to clear Table(): clearTable.",e);
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{}
				stmt = null;
			}
		}
	}

	/**
	 * Converts NameValueSet data in ProcessDataSet table into the configured format.
	 */
	public void updateUda()
	{
		if(udaConvertTo == null) return;

		Statement stmt = null;
		// to store update bytes
		Hashtable ht = new Hashtable();
		try
		{
			stmt = conn.createStatement();

			// Converted bytes are collected in ht while scanning and written only after the scan,
			// so no UPDATE is issued while this result set is still being read.
			String query = "SELECT value, processinstanceId from ProcessDataSet";

			ResultSet rs = stmt.executeQuery(query);
			while(rs.next())
			{

				byte[] b = rs.getBytes("value");

				long id = rs.getLong("processinstanceId");

				// A null value is skipped, and a conversion error is logged for that row only, so
				// one bad row does not stop the scan.
				try
				{
					if (b != null)
					{
						byte[] bb = convertNameValueSet(b);
						// Only non-null results are kept, so rows already in the target format are
						// not rewritten; if two rows share an id, the later result replaces the
						// earlier one.
						if( bb != null) ht.put(new Long(id),bb);
					}

				}
				catch (Exception e)
				{
					System.out.println("Failed to Update NamevlueSet for ProcessInstanceId = " + id +" Exception: " + e);
					print("Failed to Update NamevlueSet for ProcessInstanceId = " + id,e);
				}
			}

			PreparedStatement pstmt = null;
			// Keys come out in Hashtable order, not in the order the rows were read.
			Enumeration e = ht.keys();
			while(e.hasMoreElements())
			{
				long id1 = -1;
				try
				{
					Long lid = (Long)e.nextElement();
					id1 = lid.longValue();
					byte[] b1 = (byte[])ht.get(lid);

					String query1 = "UPDATE  ProcessDataSet set value = ? where processinstanceId = ?";
					pstmt = conn.prepareStatement(query1);
					InputStream newStream = new ByteArrayInputStream(b1);

					/*
					 * setBinaryStream(parameterIndex, data, length of the data) from PreparedStatement.
					 */
					pstmt.setBinaryStream(1,newStream, b1.length);
					pstmt.setLong(2, id1);

					pstmt.executeUpdate();
					pstmt.close();

					System.out.println("Updated NamevlueSet for ProcessInstanceId = " + id1);
					print("Updated NamevlueSet for ProcessInstanceId = " + id1,null);

				}
				catch (Exception pe)
				{
					System.out.println("Failed to update uda for Proccess Id: " + id1 + pe);
					print("Failed to update uda for Proccess Id: " + id1 ,pe);
				}
				finally
				{
					// Under JDBC, closing a statement that is already closed has no effect; this
					// close matters when executeUpdate throws before the close above.
					if(pstmt!=null)
					{
						pstmt.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Errors outside the per-row handlers, such as a failing SELECT, end the whole
			// conversion with nothing written.
			e.printStackTrace();
			System.out.println("Failed to update uda: " + e);
			print("Failed to update uda.",e);
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{}
				stmt = null;
			}
		}
	}


	/**
	 * Updates PIPD(attachments) data in ProcessInstance table if existing data format is a Java serialised object.
	 */
	public void updatePIPD()
	{
		if(piaConvertTo == null) return;

		Statement stmt = null;

		Hashtable ht = new Hashtable();

		try
		{
			stmt = conn.createStatement();

			String query = "SELECT attachments, processinstanceId from ProcessInstance";

			ResultSet rs = stmt.executeQuery(query);
			while(rs.next())
			{

				byte[] b = rs.getBytes("attachments");

				long id = rs.getLong("processinstanceId");

				try
				{
					if (b != null)
					{
						// Same two-pass pattern as updateUda, applied to the attachments column.
						byte[] bb = convertProcessInstancePD(b);
						if( bb != null) ht.put(new Long(id),bb);
					}

				}
				catch (Exception e)
				{
					System.out.println("Failed to Update PIPD(attachment) for ProcessInstanceId = " + id +" Exception: " + e);
					print("Failed to Update PIPD(attachment) for ProcessInstanceId = " + id ,e);
				}
			}

			Enumeration e = ht.keys();
			PreparedStatement pstmt = null;
			while(e.hasMoreElements())
			{
				long id1 = -1;
				try
				{
					Long lid = (Long)e.nextElement();
					id1 = lid.longValue();
					byte[] b1 = (byte[])ht.get(lid);

					String query1 = "UPDATE  ProcessInstance set attachments = ? where processinstanceId = ?";
					pstmt = conn.prepareStatement(query1);
					InputStream newStream = new ByteArrayInputStream(b1);

					/*
					 * setBinaryStream(parameterIndex, data, length of the data) from PreparedStatement.
					 */
					pstmt.setBinaryStream(1,newStream, b1.length);
					pstmt.setLong(2, id1);

					pstmt.executeUpdate();
					pstmt.close();

					System.out.println("Updated PIPD(attachment) for ProcessInstanceId = " + id1);
					print("Updated PIPD(attachment) for ProcessInstanceId = " + id1,null);

				}
				catch (Exception pe)
				{
					System.out.println("Failed to update PIPD(attachment)for Proccess Id: " + id1 + pe);
					print("Failed to update PIPD(attachment)for Proccess Id: " + id1 ,pe);

				}
				finally
				{
					if(pstmt!=null)
					{
						pstmt.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Failed to update PIPD(attachment): " + e);
			print("Failed to update PIPD(attachment)",e);
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{}
				stmt = null;
			}
		}
	}

	/**
	 * Converts byte[] corresponding to existing NameValueSet into specified format.
	 * @param b {@link byte[]}
	 * @return byte[]
	 * @throws Exception
	 */
	private byte[] convertNameValueSet(byte[] b) throws Exception
	{
		Object obj = null;

		try
		{
			// Bytes that fail Java deserialisation are taken as UTF-8 text, treated as already
			// being XML.
			obj = convertBytesToObject(b);
		}
		catch(Exception e)
		{
			obj = new String(b,"UTF-8");
		}

		// With "xml", a serialised NameValueSet becomes UTF-8 XML, and text is only logged. With
		// "object", text is parsed and reserialised, and an object is left as it is.
		if(udaConvertTo.equalsIgnoreCase("xml"))
		{
			if(!(obj instanceof String))
			{
				// The cast throws ClassCastException if the stored object is not a NameValueSet;
				// updateUda logs that for the row and skips it.
				String xmlStr = NameValueSet.convertToXML((NameValueSet)obj);

				return xmlStr.getBytes("UTF-8");
			}
			else
			{
				System.out.println("NV OBJECT INSTANCEOF STRING");
				print("NV OBJECT INSTANCEOF STRING",null);
			}
		}
		else if(udaConvertTo.equalsIgnoreCase("object"))
		{
			if(obj instanceof String)
			{
				NameValueSet nv = (NameValueSet)NameValueSet.convertFromXML((String)obj);
				return convertObjectToBytes(nv);
			}
		}

		// Null tells the caller the row needs no update; this also covers any format value other
		// than "xml" or "object".
		return null;
	}

	/**
	 * Converts byte[] corresponding to PIPD (attachments) into specified format.
	 *
	 * @param b {@link byte[]}
	 * @return byte[]
	 * @throws Exception
	 */
	private byte[] convertProcessInstancePD(byte[] b) throws Exception
	{
		Object obj = null;

		try
		{
			obj = convertBytesToObject(b);
		}
		catch(Exception e)
		{
			obj = new String(b,"UTF-8");
		}

		if(piaConvertTo.equalsIgnoreCase("xml"))
		{
			if(!(obj instanceof String))
			{
				// Other object types fail this cast and are logged per row by updatePIPD.
				String xmlStr = convertToXML((ProcessInstancePD)obj);

				return xmlStr.getBytes("UTF-8");
			}
			else
			{
				System.out.println("PIPD OBJECT INSTANCEOF STRING");
				print("PIPD OBJECT INSTANCEOF STRING",null);
			}
		}

		// Any setting other than "xml", including "object", returns null, so attachments are never
		// turned back into serialised form.
		return null;
	}

	/**
	 * Converts object into equivalent byte[]
	 *
	 *
	 * @param obj
	 * @return byte[]
	 * @throws IOException
	 */
	private byte[] convertObjectToBytes(Object obj) throws IOException
	{
		ByteArrayOutputStream baos = null;

		ObjectOutputStream oos = null;

		try
		{
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);

			// The ObjectOutputStream constructor writes the serialisation stream header, which
			// convertBytesToObject checks when reading.
			oos.writeObject(obj);

			return baos.toByteArray();
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if (baos != null)
			{
				baos.close();
			}
			if (oos != null)
			{
				oos.close();
			}
		}
	}

	/**
	 * Converts byte[] into equivalent Object
	 *
	 *
	 * @param byteArray
	 * @return Object
	 * @throws IOException, ClassNotFoundException
	 */
	private Object convertBytesToObject(byte[] byteArray) throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream bais = null;

		ObjectInputStream ois = null;

		try
		{
			bais = new ByteArrayInputStream(byteArray);
			// The ObjectInputStream constructor reads and checks the stream header, so text such
			// as XML fails here with an IOException, which sends callers to the UTF-8 fallback.
			ois = new ObjectInputStream(bais);

			return ois.readObject();
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if (bais != null)
			{
				bais.close();
			}
			if (ois != null)
			{
				ois.close();
			}
		}
	}


	public void prnProperties()
	{
		System.out.println("**********************");
		System.out.println("driver:" + driver);
		System.out.println("url:" + url);
		System.out.println("username:" + username);
		// The password is masked both on the console and in the log.
		System.out.println("password:" + "********");
		System.out.println("product:" + product);
		System.out.println("build:" + build);
		System.out.println("clearTable:" + clearTable);
		System.out.println("udaConvertTo:" + udaConvertTo);
		System.out.println("piaConvertTo:" + piaConvertTo);
		System.out.println("**********************");

		print("**********************",null);
		print("driver:" + driver,null);
		print("url:" + url,null);
		print("username:" + username,null);
		print("password:" + "********",null);
		print("product:" + product,null);
		print("build:" + build,null);
		print("clearTable:" + clearTable,null);
		print("udaConvertTo:" + udaConvertTo,null);
		print("piaConvertTo:" + piaConvertTo,null);
		print("**********************",null);

	}

	public void closeConnection()
	{
		// When no connection was opened, only the field is reset; a close failure is reported on
		// the console only.
		if(conn != null)
		{
			try
			{
				conn.close();
			}
			catch(Exception e)
			{
				System.out.println("Failed to close DB connection");
			}

		}

		conn = null;
	}


	/**
	 * Opens the log in append mode on every call and closes it afterwards, so earlier runs stay in
	 * the file; each text starts on a new line.
	 */
	public void print(String text, Exception e)
	{
		String outFile = null;
		try
		{

			outFile = "UpdateDbLog.log";
			FileOutputStream fout = new FileOutputStream(outFile, true);
		    PrintWriter outStream = new PrintWriter(fout, true);

			if(text != null)
			{
				outStream.println("");
				outStream.print(text);
			}

			if(e != null)
			{
				e.printStackTrace(outStream);
			}

			outStream.close();
			fout.close();
		}
		catch (Exception e1)
		{
			// If the file cannot be written, the text still reaches the console, but any stack
			// trace is lost.
			System.out.println("Failed to write in File: " +outFile);
			System.out.println(" Result: " + text);
		}
	}

	/**
	 * Converts the {@link PrivateData} to an xml string.
	 *
	 * @return XML String representing this object
	 * @throws PrivateDataException
	 *             Failed to convert the process instance PD to an xml string
	 */
	public String convertToXML(PrivateData obj) throws PrivateDataException
	{
		try
		{
			// The cast throws ClassCastException for any other PrivateData type, which is wrapped
			// in the catch below.
			ProcessInstancePD pipd = (ProcessInstancePD)obj;

			Document doc = DOMUtils.createDocument();

			// The root holds one ActivityInstanceInformation child with an element per processInfo
			// entry, followed by the attachments element only when attachments is not null.
			Element elem = doc.createElement("ProcessInstancePD");
			doc.appendChild(elem);


			Element activityInstances = doc.createElement("ActivityInstanceInformation");
			// add processInfo
			Enumeration activityInfos = pipd.processInfo.elements();
			while (activityInfos.hasMoreElements())
			{
				Element activityElem = ActivityInfo.convertToDom(doc, (ActivityInfo)activityInfos.nextElement());
				activityInstances.appendChild(activityElem);
			}
			elem.appendChild(activityInstances);

			// add attachments data
			if (pipd.attachments != null) {
				elem.appendChild(NameValueSet.convertToDom(doc, pipd.attachments));
			}

			return DOMUtils.convertDomToString(doc);
		}
		catch (Exception e)
		{
			// Each failure is logged with its stack trace and rethrown wrapped; in updatePIPD this
			// skips only the current row.
			PrivateDataException sof = new PrivateDataException(e);
			print("convertToXML: " + sof.getMessage(), e);
			throw sof;
		}
	}

}
