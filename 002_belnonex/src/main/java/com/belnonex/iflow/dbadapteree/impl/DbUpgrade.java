/*
 * Re-saves every process definition and each of its activity definitions, so that each record is
 * read and written back through the current persistence code. The ids are read and their statement
 * closed first; the same statement handler then serves the process-definition and
 * activity-definition objects for each get/update pair. Each upgrade method returns 0 or -1
 * instead of throwing. The standalone entry point opens a connection with auto-commit off, so all
 * rewrites form one transaction that is committed only when every definition succeeded and rolled
 * back otherwise.
 */
package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityDefinition;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.Edition;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.impl.UsageContext;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public final class DbUpgrade
{
	public DebugLog dLog = null;

    // Statement handler.
    private StatementHandler _stmtHandler;

    //--------------------------------------
    // Constants
    //--------------------------------------
    private static final String SQL_GET = 
    	"SELECT distinct processDefinitionId FROM ProcessDefinition order by processDefinitionId asc";

    //----------------------------------------
    // Constructor(s)
    //----------------------------------------

    /**
     * Creates the upgrader using the given statement handler.
     */
    public DbUpgrade(StatementHandler stmtHandler)
    {
        _stmtHandler = stmtHandler;
    }
    
    //----------------------------------------
    // Methods
    //----------------------------------------

    /**
     * Get process definition Ids from ProcessDefinition DB table
     * 
     * @return Vector of process definitionIds
     */ 
    public Vector getProcessDefinitionIds()
        throws SQLException
    {
    	// Initial capacity only; the vector grows as rows arrive. Each element is a boxed Long
    	// that upgradeProcessDefinitions unboxes.
    	Vector pdIds = new Vector(10);
        ResultSet rs = null;

        // execute prepared statement
        _stmtHandler.setStatement(SQL_GET);
        try
        {
            rs = _stmtHandler.executeQuery();
            System.out.println("getProcessDefinitionIds: "+SQL_GET);
        	while(rs.next())
        	{
        		long id = rs.getLong(1);
        		System.out.println("getProcessDefinitionIds: saved id = "+id);
        		pdIds.add(new Long(id));
        	}
        }
        finally
        {
            // Runs in finally so the result set and statement are released even if reading a row
            // fails, which leaves the shared handler free for the next statement.
            DbUtilities.callCloseOnResource(rs);

            _stmtHandler.closeStatement();
        }
        
        return pdIds;
    }
 
    /**
     * Get process defintion ids, for each Id get process def clob object and
     * update it again.
     * 
     * return value: 0 if success, -1 on error
     */
    public int upgradeProcessDefinitions()
    {
    	// Stays 0 only if every id is fetched, updated and has its activities upgraded.
    	int iRetValue = 0;
    	DbProcessDefinition dbProcDef = null;
        ProcessDefinitionStruct pds = null;
    	
    	try 
    	{
    		// get all process def ids 
    		Vector vpdIds = getProcessDefinitionIds();
            
    		// Built after the id query's statement is closed, because it works through the same
    		// handler.
    		dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandler);
    		System.out.println("upgradeProcessDefinitions: size = "+vpdIds.size());
    		for(Enumeration pdIds = vpdIds.elements(); pdIds.hasMoreElements(); )
            {
                long pdId = ((Long)pdIds.nextElement()).longValue();
                // get back process def clob object
        		System.out.println("upgradeProcessDefinitions: id = "+pdId);
                // The definition is loaded and then passed unchanged to update, so the write goes
                // through the current update path.
                pds = dbProcDef.get(pdId);

                // call update to perform upgrade.
                dbProcDef.update(pds);

                // update activity defs
                if (upgardeActivityDefinitions(pdId) != 0)
                    throw new SQLException("Activity definitions not upgraded for process definition " + pdId);
            }    		
    		
    	} catch(Exception e) {
    		// Any failure, including the SQLException raised for a failed activity upgrade, ends
    		// the loop at that id. Later ids are not processed, and the exception detail is
    		// dropped.
    		iRetValue = -1;
    	}
    	
    	return iRetValue;
    }

    /**
     * This function will get the activity definition and persist it back to DB ; it will update the BLOBS if any.
     * 
     * @param pdId Process definition id.
     * @return returns 0 on success; -1 on any exception.
     */ 	
    public int upgardeActivityDefinitions(long pdId)
    {
    	int iRetValue = 0;
    	DbActivityDefinition dbActDef = null;
    	ActivityDefinitionStruct[] ads = null;
    	
    	try
    	{
    		// A new activity-definition object is created on each call, sharing the upgrader's
    		// statement handler.
    		dbActDef = new DbActivityDefinition(_stmtHandler);
    		ads = dbActDef.getForProcessDefinition(pdId);
    		
    		// Updates run in array order. The first failure skips the rest and yields -1, and
    		// under main the whole transaction is then rolled back.
    		for(int i=0; i < ads.length; i++)
    			dbActDef.update(ads[i]);
    	}catch(Exception e)
    	{
    		iRetValue = -1;
    	}
    	
    	return iRetValue;
    }

    //----------------------------------------
    // Main function to allow stand-alone
    //----------------------------------------
    public static void main(String[] args)
    {
        String dbHost, dbPort, dbSID, dbUser, dbPwd;
        
        // With fewer than five arguments, the usage text is printed and the process exits with
        // status 0.
        if ((args == null) || (args.length < 5)) {
            System.out.println("Usage: java DbUpgrade <dbHost> <dbPort> <dbSID> <dbUsername> <dbPassword>");
            System.exit(0);
        }
        
        dbHost = args[0];
        dbPort = args[1];
        dbSID = args[2];
        dbUser = args[3];
        dbPwd = args[4];
        
        Connection _con = null;
        try {
            // For example, host db1, port 1521 and SID ORCL give
            // "jdbc:oracle:thin:@db1:1521:ORCL".
            StringBuffer url = new StringBuffer("jdbc:oracle:thin:@");
            url.append(dbHost).append(":").append(dbPort).append(":").append(dbSID);
            _con = connect(url.toString(), dbUser, dbPwd);
            
            // Auto-commit is off so that the commit below covers every update together.
            _con.setAutoCommit(false);
            DbUpgrade upgrader = new DbUpgrade(new StatementHandlerFactory(_con,
                new UsageContext(Edition.ENTERPRISE_EDITION, _con)).createStatementHandler());
            if (upgrader.upgradeProcessDefinitions() != 0)
                throw new SQLException("Process definitions not upgraded");
            _con.commit();
            // A successful run ends here, so the exit(-1) below is reached only after a failure
            // and rollback.
            System.exit(0);
            
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Discards the partial updates made before the failure.
                _con.rollback();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        System.exit(-1);
    }
    
    /**
     * Connect to DB
     */
    public synchronized static Connection connect(String url, String username, String password) throws Exception
    {
        Connection conn = null;
        
        String driver = "oracle.jdbc.driver.OracleDriver";
        // Loads the driver class so DriverManager can match the URL. If the class is not on the
        // classpath, this throws and the caller sees the exception.
        Class.forName(driver);
        conn = DriverManager.getConnection(url, username, password);
        
        return conn;
    }
    
}
