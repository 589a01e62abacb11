package com.belnonex.iflow.model.util;

/** class for providing version and build info of client, xml file and <code>SQL</code> file*/
public class Env {

	/** Version of Client */
	public static final String vVersion = 
		EngineVersion.CURRENT.getVersion();
	/** Build of Client */
	public static final String vBuild = 
		EngineVersion.CURRENT.getBuildId();
	/** Schema id of the Oracle database */
	public static final String vOracleSchemaId = "100";
	/** Schema id of the SQL server databse */
	public static final String vSqlServerSchemaId = "100";
	/** Schema id of the IBM DB2 UDB databse */
	public static final String vDb2SchemaId = "100";
	/** Schema id of the Sybase databse */
	public static final String vSybaseSchemaId = "100";

}
