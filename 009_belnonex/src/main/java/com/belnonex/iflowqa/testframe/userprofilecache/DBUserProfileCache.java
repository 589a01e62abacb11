/*
 * Reads and clears a cached user profile table over JDBC. Each row holds one value of one
 * attribute for a tenant and user, placed by an ordinal. Every public method opens its own
 * connection through connect, runs one prepared statement and closes what it opened in finally, so
 * no connection is kept between calls. User ids are lowercased before binding, and the queries
 * compare them against lower(userId), so lookups ignore case. The get methods rebuild multi-valued
 * attributes into arrays indexed by ordinal, while the count methods and the property lookup each
 * read one value.
 */
package com.belnonex.iflowqa.testframe.userprofilecache;

import com.belnonex.iflow.diradapter.dataobjects.AttributeData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class DBUserProfileCache {

	private static final String TABLE_NAME = "UserProfileCache";
	private static final String COLUMN_TENANT_ID = "tenantId";
	private static final String COLUMN_USER_ID = "userId";
	private static final String COLUMN_ATTRIBUTE_NAME = "attrName";
	private static final String COLUMN_ORDINAL = "ordinal";
	private static final String COLUMN_ATTRIBUTE_VALUE = "attrValue";
	
	/**
	 * COUNT(*) counts rows, so an attribute with three values counts three times here and in the
	 * other count queries.
	 */
	private static final String SQL_GET_COUNT =
			"SELECT COUNT(*) FROM "+TABLE_NAME;
	private static final String SQL_GET_TENANT_COUNT =
			"SELECT COUNT(*) FROM "+TABLE_NAME+
			" WHERE "+COLUMN_TENANT_ID+" = ?";
	private static final String SQL_GET_USER_COUNT =
			"SELECT COUNT(*) FROM "+TABLE_NAME+
			" WHERE "+COLUMN_TENANT_ID+" = ?"+
			" AND lower("+COLUMN_USER_ID+") = ?";
	private static final String SQL_GET =
			"SELECT "+COLUMN_ATTRIBUTE_NAME+","+COLUMN_ORDINAL+","+COLUMN_ATTRIBUTE_VALUE+
			" FROM "+TABLE_NAME+
			" WHERE "+COLUMN_TENANT_ID+" = ?"+
			" AND lower("+COLUMN_USER_ID+") = ?";
	private static final String SQL_GET_ATTRIBUTE_VALUE =
			"SELECT "+COLUMN_ORDINAL+","+COLUMN_ATTRIBUTE_VALUE+
			" FROM "+TABLE_NAME+
			" WHERE "+COLUMN_TENANT_ID+" = ?"+
			" AND lower("+COLUMN_USER_ID+") = ?"+
			" AND "+COLUMN_ATTRIBUTE_NAME+" = ?";
	private static final String SQL_CLEANUP =
			"DELETE FROM "+TABLE_NAME;
	
	private static final String SQL_GET_PROPERTY =
		    "SELECT propertyValue" +
		    " FROM IBPMProperties" +
		    " WHERE propertyKey = ? AND tenantId = ?";
	
	/**
	 * The connection settings kept from the constructor and used by every connect call.
	 */
	private String m_dbUrl = null;
	private String m_driver = null;
	private String m_dbUser = null;
	private String m_dbPwd = null;
	/**
	 * When true, the single-attribute get prints its query, its parameters and each fetched row.
	 */
	public boolean debug = false;
	
	public DBUserProfileCache(String dbURL,String driver, String dbUser,String dbPwd){
		m_dbUrl = dbURL;
		m_driver= driver;
		m_dbUser= dbUser;
		m_dbPwd = dbPwd;
	}
	
	/**
	 * A missing driver class is only printed here. DriverManager.getConnection then throws
	 * SQLException if no loaded driver accepts the URL. Callers must close the returned
	 * connection.
	 */
	private Connection connect() throws SQLException{
        try
        {
            Class.forName(m_driver);
        }
        catch(java.lang.ClassNotFoundException e) {
            System.err.print("ClassNotFoundException: ");
            System.err.println(e.getMessage());
        }
        Connection connection = null;
        try{
            connection = DriverManager.getConnection(m_dbUrl,
            		m_dbUser,
            		m_dbPwd);
        }catch(SQLException ex){
        	throw ex;
        }
		return connection;
	}
	/**
	 * Returns the values of one attribute in ordinal order, or an empty array when no rows match.
	 * A null userId throws NullPointerException at the lowercase step, after the connection is
	 * opened, and finally still closes it.
	 */
	public String[] get(long tenantId, String userId, String attrName) throws SQLException{
		
		ResultSet rs = null;
		Connection connect=null;
		PreparedStatement stmt=null;
		if(debug){
		 System.out.println(SQL_GET_ATTRIBUTE_VALUE);
		 System.out.println("tenantId: "+tenantId);
		 System.out.println("userId: "+userId);
		 System.out.println("attrName: "+attrName);
		}
		HashMap values = null;
		try{
			connect=connect();
			stmt = connect.prepareStatement(SQL_GET_ATTRIBUTE_VALUE);
			
			int j = 1;
			stmt.setLong(j++, tenantId);
			stmt.setString(j++, userId.toLowerCase());
			stmt.setString(j++, attrName);
			rs = stmt.executeQuery();
	
			values = new HashMap();
			String value;
			int ordinal;
			
			while(rs.next()){
				ordinal = rs.getInt(COLUMN_ORDINAL);
				value = rs.getString(COLUMN_ATTRIBUTE_VALUE);
				// SQL NULL becomes an empty string, so a slot filled from a row is never null.
				if(value==null)
					value = new String("");
				// Ordinals are stored as string keys, so a repeated ordinal keeps the last row's
				// value.
				values.put(new StringBuffer().append(ordinal).append("").toString(), value);
				if(debug){
				 System.out.println(" ordinal: "+ordinal);
				 System.out.println(" value: "+value);
				}
				
			}
			}finally{
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
				if(connect!=null)
					connect.close();
			}
			
			String[] vals = null;
			
			// Slots are filled by looking up the keys "0" to size-1, so ordinals must run from 0
			// without gaps. For example, rows with ordinals 0 and 2 give size 2 and vals[1] is
			// null, and the value at ordinal 2 is not returned.
			vals = new String[values.size()];
			
			for(int j=0; j<values.size(); j++)
				vals[j] = (String)values.get(new StringBuffer().append(j).append("").toString());
			
		return vals;
		
	}
	/**
	 * Returns all attributes of a user
	 * @param tenantId
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public AttributeData[]  get(long tenantId, String userId) throws SQLException{
		// Groups the rows by attribute name, then builds one AttributeData per name, passing the
		// name as both of the first two arguments. No rows gives an empty array.
		ResultSet rs = null;
		Connection connect=null;
		PreparedStatement stmt=null;
		
		AttributeData[] atts = null;
		String value;
		int ordinal;
		String name;
		
		// Used as a map from attribute name to a HashMap of ordinal to value.
		Properties profiles = new Properties();
		try{
			connect=connect();
			stmt = connect.prepareStatement(SQL_GET);
			
			int j = 1;
			stmt.setLong(j++, tenantId);
			stmt.setString(j++, userId.toLowerCase());
			rs = stmt.executeQuery();
	
			profiles = new Properties();
			HashMap values;
			while(rs.next()){
				name = rs.getString(COLUMN_ATTRIBUTE_NAME);
				ordinal = rs.getInt(COLUMN_ORDINAL);
				value = rs.getString(COLUMN_ATTRIBUTE_VALUE);
				if(value==null){
					System.out.println("value == null");
					value = new String("");
				}
				
				values = (HashMap)profiles.get(name);
				if(values==null){
					values = new HashMap();
					profiles.put(name, values);
				}
				values.put(new StringBuffer().append(ordinal).append("").toString(), value);
			}
		}finally{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
			if(connect!=null)
				connect.close();
		}
		
		// The result order follows the Properties key iteration, not the row order of the query.
		atts = new AttributeData[profiles.size()];
		
		int i=0;
		HashMap values;
		String[] vals = null;
		
		for (Iterator iter = profiles.keySet().iterator(); iter.hasNext();) {
			name = (String) iter.next();
			values = (HashMap)profiles.get(name);
			if(values!=null){
				vals = new String[values.size()];
				
				// The same ordinal rule as in the single-attribute get applies: values must use
				// ordinals 0 to n-1.
				for(int j=0; j<values.size(); j++)
					vals[j] = (String)values.get(new StringBuffer().append(j).append("").toString());
			}else{
				vals = new String[0];
			}
			try{
				atts[i] = new AttributeData(name, name, vals);
				i++;
			}catch(Exception e){
				// An exception from the AttributeData constructor is rethrown as SQLException that
				// carries only the original message.
				throw new SQLException("Internal Error : "+e.getMessage());
			}
		}
		
		return atts;
	}
	
	/**
	 * cleans up the cache.
	 * @throws Exception
	 */
	public void cleanup() throws Exception{
		
		// Deletes every row in the table across all tenants. A failure is printed and rethrown,
		// and finally still closes the statement and connection.
		Connection connect=null;
		PreparedStatement stmt=null;
		try{
			connect=connect();
			stmt = connect.prepareStatement(SQL_CLEANUP);
			stmt.executeUpdate();
		} catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			if(stmt!=null)
				stmt.close();
			if(connect!=null)
				connect.close();
		}
	}
	/**
	 * no.of attributes in cache.
	 * @return
	 * @throws Exception
	 */
	public int getCount() throws Exception
	{
		ResultSet rs = null;
		Connection connect=null;
		PreparedStatement stmt=null;
		int count = 0;
		try{
			connect=connect();
			stmt = connect.prepareStatement(SQL_GET_COUNT);
			rs = stmt.executeQuery();

			// COUNT(*) yields one row; the loop keeps its value, and the count stays 0 if no row
			// comes back.
			while(rs.next())
			{
				count = rs.getInt(1);
			}
		}finally{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
			if(connect!=null)
				connect.close();
		}
		
		return count;
	}
	/**
	 * no.of attributes for tenant.
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	public int getCount(long tenantId) throws Exception{
		
		// Works like the overall count, limited to one tenant.
		ResultSet rs = null;
		Connection connect=null;
		PreparedStatement stmt=null;
		
		int count = 0;
		try{
			connect=connect();
			stmt = connect.prepareStatement(SQL_GET_TENANT_COUNT);
			
			int j = 1;
			stmt.setLong(j++, tenantId);
			rs = stmt.executeQuery();
	
			while(rs.next()){
				count = rs.getInt(1);
			}
		}finally{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
			if(connect!=null)
				connect.close();
		}
		return count;
	}
	/**
	 * No.of attributes for user.
	 * @param tenantId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public int getCount(long tenantId, String userId) throws Exception{
		// The user id is lowercased to match lower(userId), so "ABC" and "abc" count the same
		// rows.
		ResultSet rs = null;
		Connection connect=null;
		PreparedStatement stmt=null;
		
		int count = 0;
		try{
			connect=connect();
			stmt = connect.prepareStatement(SQL_GET_USER_COUNT);
			
			int j = 1;
			stmt.setLong(j++, tenantId);
			stmt.setString(j++, userId.toLowerCase());
			rs = stmt.executeQuery();
	
			while(rs.next()){
				count = rs.getInt(1);
			}
		}finally{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
			if(connect!=null)
				connect.close();
		}
		return count;
	}
	/**
	 * Reads the PreviousRequiredUserAttribute property for one tenant from IBPMProperties. It
	 * returns the last row whose value is not blank, without trimming it, or null when there is
	 * none. A column value that is not a String fails the cast.
	 */
	public String getPreviousRequiredUserAttribute(long tenant) throws Exception
	{
		ResultSet rs = null;
		Connection connect=null;
		PreparedStatement stmt=null;
		String PropertyValue=null;
		try{
			connect=connect();
			stmt = connect.prepareStatement(SQL_GET_PROPERTY);
			
			int j = 1;
			stmt.setObject(j++, "PreviousRequiredUserAttribute");
			stmt.setLong(j++, tenant);
			rs = stmt.executeQuery();
	
			while(rs.next()){
				Object value = rs.getObject(1);
				if(value !=null && ((String)value).trim().length() >0){
					PropertyValue = (String)value;
				}
			}
		}finally{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
			if(connect!=null)
				connect.close();
		}
		return PropertyValue;
	}
}
