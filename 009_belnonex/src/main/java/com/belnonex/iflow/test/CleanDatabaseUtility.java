package com.belnonex.iflow.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * this is the application for cleaning tables in a Database
 * It takes DBDriver,DBUrl,DBUserName and DBPassword as input parameters and exceutes the delte command 
 * to clean the tables
 */
public class CleanDatabaseUtility {
	
	
	
	/**
	 * Expects exactly four arguments: driver class, JDBC URL, user and password. Any other count
	 * prints usage and exits with status 0.
	 */
	public static void main(String[] args) throws SQLException
	{
				
		if(args.length!=4)
		{
		  //exit
			System.out.println("usage <DBDRIVER> <DBURL> <DBUSER> <DBPWD>");
			System.exit(0);
		}
		try
		{
			// Loading the driver class registers it with DriverManager before getConnection is
			// called.
			Class.forName(args[0]);
		}catch(ClassNotFoundException cnf)
		{
			System.out.println("not suitable driver");
			System.exit(0);
		}
		
		Connection con=null;
		String query=null;
		PreparedStatement stmt=null;
		try
		{
			con=DriverManager.getConnection(args[1],args[2],args[3]);
			
			//delete process definiton
			query="DELETE from ProcessDefinition";
			// No DELETE has a WHERE clause, so every row of all four tables is removed. An
			// SQLException skips the remaining deletes and is only printed. Under default
			// auto-commit, tables already emptied stay empty.
			stmt=con.prepareStatement(query);
		    stmt.executeUpdate();
			System.out.println("ProcessDefinition table cleaned...");
			 //delete process definition version
			query="DELETE from ProcessDefinitionVersion";
			stmt=con.prepareStatement(query);
		    stmt.executeUpdate();
			System.out.println("ProcessDefinitionVersion table cleaned...");
			//delete archived proicess defintion data
			query="DELETE from ArchivedProcessDefinition";
			stmt=con.prepareStatement(query);
		    stmt.executeUpdate();
			System.out.println("ArchivedProcessDefinition table cleaned...");
			//delete archived processinstance data
			query="DELETE from ArchivedProcessInstance";
			stmt=con.prepareStatement(query);
		    stmt.executeUpdate();
			System.out.println("ArchivedProcessInstance table cleaned...");


		}catch(SQLException sql)
		{
			System.out.println("Exception"+sql);
		}finally
		{
			try
			{
				if(stmt!=null)
				{
					stmt.close();
				}
			}finally
			{
				if(con!=null)
				{
					con.close();
				}
			}
		}
		
		
	}

}
