package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.intf.DbService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers that keep ActiveUser entries in the inherited object cache. Each entry is a
 * Java-serialized byte array keyed by client id.
 */
public class AUCache extends ObjectCache
{
	private static DebugLog dLog = new DebugLog( "AUCache" );
	private final static CachedObjectTypeEnum myType = CachedObjectTypeEnum.ActiveUser;


	/**
	 * Get all AUs from the cache
	 *
	 * @param tenantId long Tenant Id
	 * @return Vector
	 * @throws ServerOperationFailed
	 */
	public static Vector getAll(long tenantId) throws ServerOperationFailed
	{
		dLog.prn( 2, "getAll()" );

		Vector uaNCs = new Vector();

		try
		{
			// Every value in the tenant's ActiveUser table is a serialized byte array. The Vector
			// order follows the Hashtable enumeration, not insertion order.
			Hashtable contents = getAllCachedObjects( myType, tenantId );
			Enumeration values = contents.elements();

			while( values.hasMoreElements() )
			{
				byte [] obj = ( byte[] ) values.nextElement();
				Object uaNC = convertFromByteArray( obj );

				uaNCs.add( uaNC );
			}
		}
		catch( Exception e )
		{
			// Any failure aborts the whole call with code 11010, including one entry that cannot
			// be decoded. No partial Vector is returned.
			ServerOperationFailed sof = new ServerOperationFailed( 11010, e );
			dLog.prnEx( sof, "getAll(): " );
			throw sof;
		}

		return uaNCs;
	} //getAll()


	/**
	 * Get a single UserAgentNC from the cache using a client id
	 * @param clientId long
	 * @return object
	 * @throws ServerOperationFailed
	 */
	public static Object get(long clientId) throws ServerOperationFailed
	{
		dLog.prn(2, "get(" + clientId + ")");

		Object uaNC = null;

		try
		{
			// A missing entry yields null rather than an exception.
			byte[] value = getCachedObject(myType, clientId);

			if (value != null)
			{
				uaNC = convertFromByteArray( value );
			}
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(11010, e);
			dLog.prnEx(sof, "get(): ");
			throw sof;
		}

		return uaNC;

	} //get()

	
	/**
	 * Get a single UserAgentNC from the cache using an id, locking its row
	 * @param id long
	 * @return object
	 * @throws ServerOperationFailed
	 */
	public static Object getCIDRandomWithLock(long id) throws ServerOperationFailed
	{
		dLog.prn(2, "getCIDRandomWithLock(" + id  + ")");

		Object ciRD = null;
		
		DbService dbs = null;
		
		try
		{	
			dbs = LookupService.getDbService();
			// Reads straight through the DbService with a row lock instead of getCachedObject. The
			// table name is the type's toString(), "ActiveUser".
			byte[] value = dbs.getObjectWithRowLock(myType.toString(), id);
			if (value != null)
			{
				ciRD = convertFromByteArray( value );
			}
		}
		catch (Exception e)
		{	
			ServerOperationFailed sof = new ServerOperationFailed(11010, e);
			dLog.prnEx(sof, "getCIDRandomWithLock(): ");
			throw sof;
		}
		finally
		{
			// The connection is released on both the success and failure paths.
			LookupService.releaseConnectionLogErrors(dbs);		
			dbs = null;
		}

		return ciRD;
		
	} //getCIDRandomWithLock

	

	/**
	 * Put an AU in the cache using a client id
	 * @param clientId long
	 * @param uaNC UserAgentNC containing info about a user
	 * @param tenantId long Tenant Id
	 * @return
	 * @throws ServerOperationFailed
	 */
	public static Object put(long clientId, Object uaNC, long tenantId) throws ServerOperationFailed
	{
		dLog.prn( 2, "put(" + clientId + ")" );
		try
		{
			byte[] value = convertToByteArray( uaNC );
			// put records the current server node and the tenant with the entry. putAndUpdate
			// passes neither.
			addActiveUser( clientId, value, BaseSystemEnvironment.getServerNodeName(), tenantId );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 11013, e, "UserAgent = " + clientId );
			dLog.prnEx( sof, "put(): " );
			throw sof;
		}

		// Always returns null, so callers get no previous value. The same holds for putAndUpdate
		// and remove.
		return null;

	} //put()


	/**
	 * Put an AU in the cache using a client id with update
	 * @param clientId long
	 * @param uaNC UserAgentNC containing info about a user
	 * @return
	 * @throws ServerOperationFailed
	 */
	public static Object putAndUpdate(long clientId, Object uaNC) throws ServerOperationFailed
	{
		dLog.prn(2, "putAndUpdate(" + clientId + ")" );
		
		try
		{
			byte[] value = convertToByteArray( uaNC );
			updateCachedObject(myType, clientId, value);
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 11013, e, "UserAgent = " + clientId );
			dLog.prnEx( sof, "putAndUpdate(): " );
			throw sof;
		}

		return null;

	} //putAndUpdate()


	/**
	 * Remove an entry from the cache using a client id
	 * @param clientId long
	 * @return Object
	 * @throws ServerOperationFailed
	 */
	public static Object remove(long clientId) throws ServerOperationFailed
	{
		dLog.prn(2, "remove(" + clientId + ")");

		Object retNC = null;

		try
		{
			removeCachedObject(myType, clientId);
		}
		catch(Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed( 11017, e, "UserAgent = " + clientId );
			dLog.prnEx( sof, "remove: " );
			throw sof;
		}

		return retNC;

	} //remove()


	/**
	 * Convert a byte array to an object
	 * @param value byte[] to be converted into an Object
	 * @return Object
	 * @throws ServerOperationFailed
	 */
	public static Object convertFromByteArray( byte [] value ) throws ServerOperationFailed
	{
		Object retNC = null;

		try
		{
			// value must be non-null. A null array throws inside the stream constructor and is
			// reported as 10070.
			ByteArrayInputStream bais = new ByteArrayInputStream( value );
			ObjectInputStream ois = new ObjectInputStream( bais );

			retNC = ois.readObject();

			bais.close();
			ois.close();
			bais = null;
			ois = null;
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 10070, e );
			dLog.prnEx( sof, "convertFromByteArray(): " );
			throw sof;
		}

		return retNC;

	} //convertFromByteArray()


	/**
	 * Convert an object into an equivalent byte array
	 * @param ac Object to be converted
	 * @return byte []
	 * @throws ServerOperationFailed
	 */
	public static byte[] convertToByteArray( Object ac ) throws ServerOperationFailed
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream( baos );

			oos.writeObject( ac );

			// Closing baos first does no harm, since ByteArrayOutputStream.close has no effect.
			// oos.close must still run before toByteArray so buffered serialized bytes are flushed
			// into baos.
			baos.close();
			oos.close();

			return baos.toByteArray();
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 10068, e );
			dLog.prnEx( sof, "convertToByteArray(): " );
			throw sof;
		}

	} //convertToByteArray()


	/**
	 * Call dbService.deleteUserElementLocks with the clientId,
	 *  to release any DB locks on behalf of the client.
	 *
	 * @param clientId
	 * @return rowcount int The number of rows deleted.
	 */
	public static int deleteUserElementLocks(long clientId)
	{
		DbService dbServiceSR = null;
		int rowCount = 0;

		try
		{
			dbServiceSR = LookupService.getDbService();
			rowCount = dbServiceSR.deleteUserElementLocks(clientId);
		}
		catch (Exception e)
		{
			// Failures are only logged. The method then returns 0, so 0 means either no rows
			// deleted or a failed call.
			dLog.prnEx(e, "deleteUserElementLocks(): Exception in cleanUp for User held Element Lock" );
		}
		finally
		{
			LookupService.releaseConnectionLogErrors( dbServiceSR );
			dbServiceSR = null;
		}
		dLog.prn( 2, "deleteUserElementLocks(" + clientId + ") rowcount: " + rowCount + ")" );
		return rowCount;
	}


} //class AUCache
