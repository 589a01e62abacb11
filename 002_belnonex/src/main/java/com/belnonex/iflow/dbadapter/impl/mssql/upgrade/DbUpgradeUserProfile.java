package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Moves UserProfile from its old layout (userProfileId, profile) to the new one (userProfileId,
 * userProfile) by copying rows through UserProfile_tmp. Each profile column holds a
 * Java-serialized Hashtable of field name to value.
 */
public class DbUpgradeUserProfile
{
	// Name of the temporary table that will be used during upgradation
	private final String tempTable = "UserProfile_tmp";
	
	// Database connection object
	private Connection connection = null;
	
	// Debug logging object
	private static DebugLog dLog = new DebugLog(DbUpgradeUserProfile.class.getSimpleName());
	
	/*
	Creates the temp table that holds the old data during the upgrade.
	*/
	public void createTempTable() throws SQLException
	{
		dLog.prn(2,"createTempTable(): Started");

		StringBuffer sql = new StringBuffer (512);
		sql.append ( "CREATE TABLE " );
		sql.append ( tempTable );
		sql.append ( "  ( " );
		sql.append ( "    [userProfileId]     [udnDescriptionOld] NOT NULL , " );
		sql.append ( "    [profile]           [image] NULL , " );
		sql.append ( "    PRIMARY KEY  CLUSTERED  " );
		sql.append ( "    ( " );
		sql.append ( "    [userProfileId] " );
		sql.append ( "    ) " );
		sql.append ( "  ) " );

		Statement stmt = null;
		try
		{
			stmt = connection.createStatement();
			stmt.execute ( sql.toString () );
		}
		finally
		{ if (stmt != null ) stmt.close (); }

		dLog.prn(2,"createTempTable(): Completed");
	}

	// Backup old table data
	public void backupOldData() throws SQLException
	{
		dLog.prn(2,"backupOldData(): Started");
		
		StringBuffer sql = new StringBuffer (512);
		sql.append ( "INSERT INTO " );
		sql.append ( tempTable );
		sql.append ( "  ( " );
		sql.append ( "    userProfileId, profile " );
		sql.append ( "  ) " );
		sql.append ( " SELECT " );
		sql.append ( "    userProfileId, profile " );
		sql.append ( " FROM  " );
		sql.append ( "    UserProfile" );
		
		Statement stmt = null;
		try
		{
			stmt = connection.createStatement();
			stmt.execute ( sql.toString () );
		}
		finally
		{ if ( stmt != null ) stmt.close (); }

		dLog.prn(2,"backupOldData(): Completed");
	}
	
	// Drops the UserProfile table
	public void dropOldTable () throws SQLException
	{
		dLog.prn(2,"dropOldTable(): Started");
		
		StringBuffer sql = new StringBuffer (512);
		sql.append ( "DROP TABLE UserProfile" );
		
		Statement stmt = null;
		try
		{
			stmt = connection.createStatement();
			stmt.execute ( sql.toString() );
		}
		finally
		{ if (stmt != null ) stmt.close (); }
		
		dLog.prn(2,"dropOldTable(): Completed");
	}
	
	// Create the new UserProfile table in the new format
	public void createNewTable () throws SQLException
	{
		dLog.prn(2,"createNewTable(): Started");
		
		StringBuffer sql = new StringBuffer (512);
		sql.append ( "CREATE TABLE [dbo].[UserProfile] " );
		sql.append ( "  ( " );
		sql.append ( "    [userProfileId]         [udnUsername]   NOT NULL , " );
		sql.append ( "    [userProfile]           [udObject]      NULL , " );
		sql.append ( "    PRIMARY KEY  CLUSTERED " );
		sql.append ( "    ( " );
		sql.append ( "        [userProfileId] " );
		sql.append ( "    ) " );
		sql.append ( "  )" );

		Statement stmt = null;
		try
		{
			stmt = connection.createStatement ();
			stmt.execute ( sql.toString ());
		}
		finally
		{ if (stmt != null) stmt.close (); }

		dLog.prn(2,"createNewTable(): Completed");
	}
	
	/*
	Upgrades the old user profile data into the new format.
	*/
	public void upgradeData () throws SQLException
	{
		dLog.prn ( 2,"upgradeData(): Started");

		// Get the old format data Ids
		String [] dataIds = getOldDataIds();

		UserProfileStruct userProfile;

		// For each data id, get the old format data and create it
		for ( int i=0; i<dataIds.length; i++ )
		{
			// Get the data with the old format
			userProfile = getData_OldFormat ( dataIds[i] );

			// Create data with the new format
			if ( userProfile != null )
				createData_NewFormat ( userProfile );
		}

		dLog.prn ( 2,"upgradeData(): Completed");
	}

	// Returns the ids of the old format data
	private String [] getOldDataIds () throws SQLException
	{
		dLog.prn ( 2,"getOldDataIds(): Started");

		StringBuffer sql = new StringBuffer(512);
		sql.append ( "SELECT userProfileId FROM " );
		sql.append ( tempTable );
		// The ascending order fixes the order in which rows are re-inserted into the new table.
		sql.append ( " ORDER BY userProfileId ASC" );

		// Vector to hold all the userProfileIds
		Vector vids = new Vector();

		// User profile id Array to be returned
		String [] ids;

		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery( sql.toString() );

			while ( rs.next() )
			{
				String id = rs.getString( "userProfileId" );
				vids.add( id );
			}
		}
		finally
		{
			if ( rs != null )
				rs.close();

			if ( stmt != null )
				stmt.close();
		}

		ids = new String [ vids.size() ];
		vids.copyInto( ids );

		dLog.prn ( 2,"getOldDataIds(): Completed");

		return ids;
	}
	
	//  Method getData From Old Format
	private UserProfileStruct getData_OldFormat ( String userProfileId ) throws SQLException
	{
		dLog.prn ( 2,"getData_OldFormat(" +userProfileId+ "): Started");

		Statement stmt = null;
		ResultSet rs = null;

		// Instance of the User Profile Struct
		UserProfileStruct userProfile = new UserProfileStruct();

		StringBuffer sqlString = new StringBuffer();

		// String for the user id
		String userId = "";
		String pinNumber = "";

		// Every failure inside this block is rethrown as an SQLException carrying only the
		// original message. This includes deserialization errors and unknown classes.
		try
		{
			// A comma separated id carries the pin as its last token; in that case
			// scan all the records to find the profile with the matching pin.
			StringTokenizer st = new StringTokenizer ( userProfileId, "," );

			int countTokens = st.countTokens();

			// With two or more tokens, only the last one is kept as the pin. For "a,b,1234"
			// pinNumber is "1234", and "a" and "b" are ignored.
			if ( countTokens >= 2 )
			{
				while ( st.hasMoreTokens ()  )
				{
					pinNumber = st.nextToken();
				}

				// No WHERE clause here, because the pin is inside the serialized profile and every
				// row must be deserialized to compare it.
				sqlString.append( "SELECT userProfileId, profile FROM " );
				sqlString.append( tempTable );
			}
			else
			{
				sqlString.append( "SELECT profile FROM " );
				sqlString.append( tempTable );
				sqlString.append( " WHERE userProfileId = ?" );
			}

			// Execute the sql string
			if ( countTokens >= 2 )
			{
				stmt = connection.createStatement();
				rs = stmt.executeQuery( sqlString.toString() );
			}
			else
			{
				PreparedStatement pstmt = connection.prepareStatement( sqlString.toString() );
				stmt = pstmt;
				pstmt.setString( 1, userProfileId );
				rs = pstmt.executeQuery();
			}

			// Input Stream for the user fields to be read
			ByteArrayInputStream bais = null;

			boolean foundRecord = false;

			// Hash table which holds the object from the db
			Hashtable userProfileHtbl = new Hashtable();

			// Input Stream to read the user profile from the profile field
			ObjectInputStream ois = null;

			byte [] userProfileTemp = null;

			if ( countTokens >= 2 )
			{
				// The first row whose "pin" entry equals pinNumber wins, and rows with no pin are
				// skipped. That row's own id replaces the comma-separated id and is also stored
				// under "uid".
				while (rs.next())
				{
					userProfileTemp = rs.getBytes( "profile" );

					if ( userProfileTemp == null )
						continue;

					bais = new ByteArrayInputStream ( userProfileTemp );

					ois = new ObjectInputStream ( bais );

					userProfileHtbl = (Hashtable) ois.readObject ();

					Object pinObj = userProfileHtbl.get( "pin" );

					String pin = "";

					if ( pinObj != null )
					{
						pin = (String) pinObj;
					}
					else { continue; }

					if ( pin.equals( pinNumber ) )
					{
						foundRecord = true;

						userId = rs.getString( 1 );

						userProfileHtbl.put( "uid", userId );

						break;
					}
				}
			}
			else
			{
				// The primary key allows at most one matching row. Its bytes are deserialized
				// further down.
				while (rs.next())
				{
					// Get the binary data
					userProfileTemp = rs.getBytes( "profile" );

					if ( userProfileTemp != null )
						bais = new ByteArrayInputStream ( userProfileTemp );

					foundRecord = true;
				}
			}

			if ( ! foundRecord )
			{
				dLog.prn ( 2,"getData_OldFormat(): Completed" );

				// A null return means no row matched the id or the pin.
				return null;
			}

			if ( countTokens >= 2 )
				userProfile.userProfileId = userId;
			else
				userProfile.userProfileId = userProfileId;		
			
			int size = -1;
			
			if ( countTokens >= 2 )
			{
				size = userProfileHtbl.size();
			}
			else
			{
				 if ( bais != null ) ois = new ObjectInputStream ( bais );

				 if ( ois != null ) userProfileHtbl = (Hashtable) ois.readObject ();
				 
				 size = userProfileHtbl.size();
			}

			// Array of the user Profile which will be set to the Struct
			ProfileElementStruct [] nameValueArray = new ProfileElementStruct [size];

			for ( int i=0; i<size; i++ )
				nameValueArray [i] = new ProfileElementStruct();

			// Enumeration of the user fields to get the key and value
			Enumeration keys = userProfileHtbl.keys();

			for ( int i=0; i<size; i++ )
			{
				if( keys.hasMoreElements() )
				{
					// Both the key and the value must be Strings. Any other type raises
					// ClassCastException, which surfaces as SQLException.
					nameValueArray[i].fieldName = (String) keys.nextElement();
					nameValueArray[i].value = (String) userProfileHtbl.get( nameValueArray[i].fieldName );
				}
			}

			// Assign the profile array to the struct
			userProfile.profile = nameValueArray;

			if ( bais != null ) bais.close();
			if ( ois != null ) ois.close();

			if ( userProfile.profile == null )
				userProfile.profile = new ProfileElementStruct [0];
		}
		catch ( Exception e )
		{ throw new SQLException( e.getMessage() ); }
		finally
		{
			if ( rs != null ) rs.close();
			if ( stmt != null ) stmt.close();
		}

		dLog.prn ( 2,"getData_OldFormat(): Completed" );

		return userProfile;
	}

	// Method to create data in the new format
	private void createData_NewFormat ( UserProfileStruct userProfile )
											throws SQLException
	{
		dLog.prn ( 2,"createData_NewFormat(" +userProfile.userProfileId+ "): Started");

		// Hash table to hold the user fields
		Hashtable htbl = new Hashtable();

		// Set the field name and values from the profile array to hash table
		for ( int i=0; i<userProfile.profile.length; i++ )
			htbl.put ( userProfile.profile[i].fieldName, userProfile.profile[i].value );

		// htbl keeps only the last value when a field name repeats in the profile array.
		CallableStatement stmt = null;
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;

		try
		{
			stmt = connection.prepareCall ( "{call createUserProfile(?,?)}" );

			stmt.setString ( 1, userProfile.userProfileId );

			// An empty profile is stored as SQL NULL rather than as a serialized empty Hashtable.
			if ( userProfile.profile.length > 0 )
			{
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream ( baos );
				oos.writeObject ( htbl );
				stmt.setBytes ( 2, baos.toByteArray () );
			}
			else
			{
				stmt.setNull( 2, java.sql.Types.LONGVARBINARY );
			}

			stmt.executeUpdate ();
		}
		catch ( IOException e )
		{
			dLog.prnEx ( e, "createData_NewFormat: " );
			throw new SQLException ( e.getMessage() );
		}
		finally
		{
			if ( baos != null )
			{
				try
				{ baos.close(); }
				catch ( IOException ioe )
				{ dLog.prnEx ( ioe, "createData_NewFormat: " ); }
			}
			
			if ( oos != null )
			{
				try
				{ oos.close(); }
				catch ( IOException ioe )
				{ dLog.prnEx ( ioe, "createData_NewFormat: " ); }
			}

			if ( stmt != null )
				stmt.close();
		}

		dLog.prn ( 2,"createData_NewFormat(): Completed");
	}
	
	// Drops the temp table
	public void dropTempTable () throws SQLException
	{
		dLog.prn(2,"dropTempTable(): Started");
		
		StringBuffer sql = new StringBuffer (512);
		sql.append ( "DROP TABLE " );
		sql.append ( tempTable );
		
		Statement stmt = null;
		try
		{
			stmt = connection.createStatement();
			stmt.execute ( sql.toString() );
		}
		finally
		{ if ( stmt != null ) stmt.close (); }
		
		dLog.prn(2,"dropTempTable(): Completed");
	}
	
	// Creates the stored procedures for the new table format
	 public void upgradeProcedures() throws SQLException
	 {
	 	dLog.prn(2,"upgradeProcedures(): Started");
	 	
		StringBuffer sql = new StringBuffer(512);
		Statement stmt = null;
		
		 try
		 {
		 	// Both procedures are created on the one statement, which is closed once in the
		 	// finally block.
		 	sql.append ( "CREATE procedure createUserProfile( " );
		 	sql.append ( "    @userProfileId udnUsername, @userProfile udObject) " );
		 	sql.append ( " As  " );
		 	sql.append ( "    INSERT into userProfile values ( " );
		 	sql.append ( "    @userProfileId, @userProfile)" );	
			stmt = connection.createStatement();
			stmt.execute( "IF OBJECT_ID('createUserProfile') IS NOT NULL DROP PROCEDURE createUserProfile" );
			stmt.execute( "IF OBJECT_ID('updateUserProfile') IS NOT NULL DROP PROCEDURE updateUserProfile" );
			stmt.execute( sql.toString() );
			
			sql = new StringBuffer(512);
			sql.append ( "CREATE procedure updateUserProfile( " );
			sql.append ( "    @userProfileId udnUsername, @userProfile udObject) " );
			sql.append ( " As  " );
			sql.append ( "    update userProfile set " );
			sql.append ( "        userProfile = @userProfile " );
			sql.append ( "    where " );
			sql.append ( "        userProfileId = @userProfileId " );
			
			stmt.execute( sql.toString() );
		}
		finally
		{
			if ( stmt != null )
				stmt.close();
		}
		
		dLog.prn(2,"upgradeProcedures(): Completed");
	}
		
	/*
	Entry point to perform the upgradation.
	Care is taken to see if there is any data in the table
	to decide, if the data from the old table should be
	upgraded accordingly.
	*/
	public static synchronized void upgrade( Connection conn )
	                            throws SQLException
	{
		// synchronized only serializes calls made through this class within one JVM.
		dLog.prn ( 2, "upgrade(): Started" );

		DbUpgradeUserProfile db = new DbUpgradeUserProfile( conn );

		int rowCount = db.countDataRows();

		// An empty table has nothing to keep, so it is dropped and recreated without the temp
		// table round trip.
		if ( rowCount > 0 )
		{
			// The data is copied into the temp table before UserProfile is dropped, and the temp
			// table is dropped only after every row is rewritten. If a step throws, the later
			// steps do not run.
			db.createTempTable();
			db.backupOldData();
			db.dropOldTable();
			db.createNewTable();
			// This must come before upgradeData, because createData_NewFormat inserts through the
			// createUserProfile procedure created here.
			db.upgradeProcedures();
			db.upgradeData();
			db.dropTempTable();
		}
		else
		{
			db.dropOldTable();
			db.createNewTable();
			db.upgradeProcedures();
		}
		
		dLog.prn ( 2, "upgrade(): Completed" );
	}

	/*
	Counts the rows in the table.
	*/
	public int countDataRows () throws SQLException
	{
		dLog.prn(2,"countDataRows(): Started");

		Statement stmt = null;
		ResultSet rs = null;

		int count = 0;

		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery( "SELECT count(*) FROM UserProfile" );

			// If no row comes back, the count stays 0, which upgrade treats as an empty table.
			if ( rs.next() )
				count = rs.getInt(1);
		}
		finally
		{
			if ( rs != null )
				rs.close();

			if ( stmt != null )
				stmt.close();
		}

		dLog.prn(2,"countDataRows(): Completed");

		return count;
	}

	/*
	Constructor
	*/
	public DbUpgradeUserProfile( Connection conn )
	{
		dLog.prn( 2,"DbUpgradeUserProfile(): Inside Constructor");
		
		connection = conn;
	}
}
