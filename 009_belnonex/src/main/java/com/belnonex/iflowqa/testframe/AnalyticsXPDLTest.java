package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Runs one analytics check on a process built from the XPDL file named by the second command-line
 * argument. Every random workitem choice is expected to add exactly two rows to F_Events.
 */
public class AnalyticsXPDLTest extends FlowPath
{

	public void runTests(TestRecorder ntr) throws Exception
	{

		init(ntr);
		String xpdlFile = null;
		login();

		try
		{
			String[] params = tr.getCommandLineArgs();
			// The XPDL path is the second command-line argument, so fewer than two arguments
			// throws ArrayIndexOutOfBoundsException.
			xpdlFile = params[1];
			Plan planObj = createPlanFromXPDL(xpdlFile);
			long planId = planObj.getId();
			wfSession.publishPlan( planId );
			SafeSleep sleeper = new SafeSleep("SafeSleeping till planId "+planId+" goes to published state.");
			// state 1 = published
			while( planObj.getState() != Plan.STATE_PUBLISHED )
			{
				sleeper.nap();
			}
			ProcessInstance pi = createProcess( planObj );

			// VERIFY
			if( checkEvents( pi ) == false )
			{
				// checkEvents returns false only after it has marked the test failed, so the
				// remaining checks are skipped.
				return;
			}

			// THEN CHECK FAILED CASES
			if ( checkNegativeTestCase(pi) == false )
			{
				// THEN CHECK THE RESULTS
				checkResultUDA( pi );
			}
		}
		finally
		{
			// This also runs after the early return and after any exception, so the session is
			// always logged out.
			logOutWithoutException();
		}
	}

	
	/**
	 * Works through the workitems of the process, making a random choice on each
	 * and checking that every choice adds two rows to the event table.
	 * @param PI      the process instance to drive
	 * @return        false if the process stays in STOP mode for too long
	 * @exception     Exception
	 */
	private boolean checkEvents( ProcessInstance PI ) throws Exception
	{
		WorkItem workItem = null;
		int sCount = 0;		//Start Row count
		debug( "handleWorkItems()" );
		WFObjectList wfol = null;
		Object[] workItemList = null;
		// This allows 300 waits of 100 ms, about 30 seconds, while no workitem is listed. Neither
		// guard is reset after a workitem is handled, so each budget covers the whole run.
		int noWorkListGuard = 300;
		int stopGuard = 100;   // number of 100 ms waits allowed while in STOP mode
		
		Connection con = null;
		try
		{
			DataItem driverSpeed = PI.getDataItem("__DriverControlLimit");
			if ( driverSpeed != null )
			{
			   String speedValue = driverSpeed.getValue();
			   stopGuard = Integer.parseInt(speedValue);
			   // The limit is given in seconds, so a value of "5" gives 50 waits of 100 ms. A
			   // value that is not numeric throws NumberFormatException, which is wrapped below.
			   stopGuard = stopGuard * 10; // convert seconds into 100 ms waits
			}

			con = getDBConnect();
			if ( con == null )
			{
				// throw exception because this in't right, it should've been done before
				throw new Exception("Problem in AnalyticsXPDLTest.checkEvents because we can't get a db connection for some reason.");
			}
                                
			while(true)
			{
				// State 8 is the only exit that returns true. Otherwise the loop ends only on the
				// STOP timeout or an exception.
				if ( PI.getState() == ProcessInstance.STATE_CLOSED )
				{
					tr.log("Strange condition in AnalyticsXPDLTest.checkEvents which exits before doing any test");
					return true;
				}
                              
				// The count is taken before the choice is made, so the wait below measures only
				// the rows this choice adds.
				sCount = getRows(con);

				DataItem driverSetupData = PI.getDataItem("__DriverControl");
				if ( driverSetupData != null && driverSetupData.getValue().equalsIgnoreCase("stop") )
				{
					// TODO: GET AN HONEST TIMEOUT FOR THIS CASE!
					if ( stopGuard-- < 0 )
					{
						markFailed("FlowPath case timed out", "Process variable __DriverControl is in STOP mode for more than 10 seconds");
						return false;
					}
					Thread.sleep(100);
					continue;
				}

				// active workitems of this process instance
				wfol = WFObjectFactory.getWFObjectList(wfSession);
				wfol.addFilter( WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'"+PI.getId() +"'" );
				wfol.openBatchedList( 11 );
				workItemList = wfol.getNextBatch( 0, 99 );
				if ( workItemList == null || workItemList.length == 0 )
				{
					if ( noWorkListGuard-- < 0 )
					{
						throw new Exception("Timeout waiting 30 seconds for workitem to appear.");
					}
					Thread.sleep(100);
					continue;
				}
				
				// Only the first batch (positions 0 to 99) is read, and the pick is made among
				// those.
				workItem = (WorkItem)( workItemList[ randNo.nextInt( workItemList.length ) ]);
  
				NodeInstance nInstance = workItem.getNodeInstance();

				// Timers are waited out only when __DriverControl is absent.
				if ( driverSetupData == null )
				{
					TimerStatus[] tStatus = nInstance.getStatusOfTimers();
					for ( int i = 0; i < tStatus.length; i++ )
					{
						waitForTimerToExpire(tStatus[i].getTimerExpirationTime());
					}
				}

				String choices[] = workItem.getChoices();
				// A workitem with no choices would make nextInt(0) throw IllegalArgumentException.
				workItem.makeChoice( choices[ randNo.nextInt( choices.length ) ] );
                                
         // sleep for a shot while to allow event to register, 
         // but more importantly "force context switch", so the
         // changing state still has a chance to actually update
         // before we check it!
            unsafeSleep( 2000 );
            if ( con != null )
         {

            //It is given time out 30 Secs for updating events from DB
               SafeSleep sleeper = new SafeSleep(30,"sleeping here to get the current updated events from DB");
               // The loop leaves only when exactly two rows have been added since sCount was
               // taken.
               while( getRows(con) - sCount != 2)
               {
                  sleeper.nap();
               }
  
               markPassed("XPDL Analytics Test --  passed");
            }
			}
		}
		catch (Exception e)
		{
			// The timeouts and the parse errors above are reported under this message too.
			throw new ExceptionWrapper("handleWorkItems() - Possibly because of WorkItem.makeChoice()",e);
		}
		finally
		{
			// Close failures are swallowed so they cannot hide the outcome of the test.
			try
			{
				if ( con != null)
				{
					con.close();
				}
				con = null;
			}
			catch (Exception e)
			{
			}
		}
	}
	/**
	 * Opens a connection to the database named by the DBDriver and
	 * DBDriverUrl properties.
	 * @return Connection     the open connection
	 * @exception             Exception   
	 */

	public Connection getDBConnect() throws Exception
	{

		Connection con = null;       
		
		String driver = tr.getRequiredProperty("DBDriver");
		String URL = tr.getRequiredProperty("DBDriverUrl");
		 try
		{

			// Loading the class by name lets the driver register itself with DriverManager.
			Class.forName(driver);
			con = DriverManager.getConnection(URL, username, password);
			tr.markPassed("XPDL Test -- Successfully getDBConnection passed with driver : " + driver + ",  URL :"+ URL + " User Name : "+ username+" and Password : ****" );

		}
		catch(Exception ex)
		{
			throw new ExceptionWrapper("XPDL  Test --  getDBConnection Failed with driver : " + driver + ",  URL :"+ URL + " User Name : "+ username+" and Password : ****" , ex );
		}

		return con;

	} 

   /**
    * Returns the number of rows in the F_Events table.
    * @param con     : Connection
    * @return        the row count
    * @exception             Exception   
    */
	public int getRows(Connection con) throws Exception
	{
		ResultSet rs = null;
		Statement stmt = null;
                
		int rows = 0;
		try
		{
			stmt = con.createStatement();
			if ( stmt != null )
			{
				// The count covers every row in the table, not just this process's rows, so events
				// from other processes running at the same time also change it.
				StringBuffer sqlString = new StringBuffer("SELECT count(*) as noOfRows  from F_Events");
   
				rs = stmt.executeQuery( sqlString.toString() );
				while ( rs.next() )
				{
					rows = rs.getInt("noOfRows");
				}
			}
		}
		catch(Exception e)
		{
			throw new ExceptionWrapper("XPDL Test -- getRows Failed", e);
		}
		finally
		{
			if ( rs != null) rs.close();
			if (stmt != null) stmt.close();
		}

		return rows; 
	}
}
