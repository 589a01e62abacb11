/*
 * Brings a workflow database up to schema ID 201, or builds one from scratch, using the desired
 * tables, indexes and foreign keys that an Initializer loads for this upgrade step in the
 * constructor. upgradeExistingSchema picks cumulative blocks by the schema ID found in the
 * database. Each block hands the actual DDL and data moves to the DbActionHandler, and the
 * ChangeLog records what was created or dropped. Private helpers create single tables with their
 * indexes and keys, copy UDA rows between tables, and retrofit tenant and application-container
 * columns. createNewSchema instead creates everything in one pass. Either path, when it does work,
 * stores product, build and schema numbers through the InitialValueSetter.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade.upgrade_100_101;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.impl.upgrade.ChangeLog;
import com.belnonex.iflow.dbadapter.impl.upgrade.Column;
import com.belnonex.iflow.dbadapter.impl.upgrade.ContentCopy;
import com.belnonex.iflow.dbadapter.impl.upgrade.DbActionHandler;
import com.belnonex.iflow.dbadapter.impl.upgrade.ForeignKey;
import com.belnonex.iflow.dbadapter.impl.upgrade.Index;
import com.belnonex.iflow.dbadapter.impl.upgrade.InitialValueSetter;
import com.belnonex.iflow.dbadapter.impl.upgrade.Initializer;
import com.belnonex.iflow.dbadapter.impl.upgrade.Table;
import com.belnonex.iflow.dbadapter.impl.upgrade.Util;
import com.belnonex.iflow.dbadapter.impl.upgrade.ViewCreator;

import java.sql.SQLException;

/**
 * Class for upgrading database schema.
 */
public class DbDeltaUpgrade
{
	/**
	 * Debug logger named after the class; most methods write level-2 "Started" and "Completed"
	 * lines around their work, so a trace shows which step a run reached.
	 */
	private DebugLog dLog;

	/**
	 * Access tables that both the schema-150 and the schema-200 blocks empty with deleteFromTable;
	 * nothing is copied out of them first.
	 */
	private static final String PROCDEFACCESS = "ProcDefAccess";
	private static final String PROCINSTACCESS = "ProcInstAccess";
	/**
	 * Table whose udaCol1 to udaCol250 columns are dropped in the pre-101 block, after its UDA
	 * data has moved to WLUdaValues.
	 */
	private static final String PROCESS_DATA_SET = "ProcessDataSet";
	/**
	 * Build number written next to SCHEMA_ID by setVersionInformation, both after an upgrade and
	 * after a fresh schema is created.
	 */
	private static final int SCHEMA_BUILD = 216;
	/**
	 * UdaNameMap and UdaValues are both dropped in the pre-101 block; UdaValues only after
	 * copyContent has moved its rows into WLUdaValues.
	 */
	private static final String UDA_NAME_MAP = "UdaNameMap";
	private static final String UDA_VALUES = "UdaValues";
	private static final String WLUDA_VALUES = "WLUdaValues";
	/**
	 * Tables createLUMTables creates, in array order; a name missing from desiredTables makes it
	 * throw after the earlier names in the array have already been created.
	 */
	private static final String[] LUM_TABLES = { "Groups", "GroupToGroup", "Users", "UserToGroup" };
	private static final String IBPM_PROPERTIES = "IBPMProperties";
	private static final String WORKFLOW_APPLICATION = "WorkflowApplication";
	private static final String ERROR_NODE = "ApplicationErrorNode";
	private static final String ANALYTICS_EVENT_MSG = "AnalyticsEventMsg";
	private static final String USER_PROFILE_CACHE = "UserProfileCache";
	private static final String APPLICATION_TIMER = "ApplicationTimer";
	/**
	 * Column added to IBPMProperties in the schema-200 block when absent; it gets no default value
	 * and no NOT NULL constraint there.
	 */
	private static final String MODIFIER_COLUMN = "modifier";
	private static final String COMMENT = "Comments";
	private static final String EMAIL_MESSAGE = "EmailMessage";
	private static final String TENANT = "Tenant";
	
    /**
     * Same four names as in LUM_TABLES, used one by one when makeSAASRelatedChanges adds tenantId
     * and rebuilds each table's primary key.
     */
    private static final String GROUPS = "Groups";
    private static final String GROUPTOGROUP = "GroupToGroup";
    private static final String USERTOGROUP = "UserToGroup";
    private static final String USERS = "Users";
	private static final String ACT_INST = "ActivityInstance";

	/**
	 * Target schema ID: upgradeExistingSchema does nothing for a database already at or above it,
	 * getSchemaId reports it, and both paths store it as the new version.
	 */
	private static final int SCHEMA_ID = 201;

	/** Table handler object. */
	private DbActionHandler handler;
	/** Information on the desired DB will be fetched from here. */
	private Table[] desiredTables;
	/**
	 * Desired indexes from the Initializer; callers fetch them either by exact index name through
	 * Util.getIndexForName or by owning table through Util.getIndicesForTable.
	 */
	private Index[] desiredIndexes;
	/**
	 * Desired foreign keys, fetched per table with Util.getForeignKeysForTable; several callers
	 * then pick out a single key by a case-insensitive name match.
	 */
	private ForeignKey[] desiredForeignKeys;
	/** Reference to object used for creating views. */
	private ViewCreator viewCreator;
	/** Reference to object used to set initial values. */
	private InitialValueSetter initialSetter;
	/**
	 * Product text kept from the constructor, along with the build string below, only to be passed
	 * to setVersionInformation.
	 */
	private String productInfo;
	private String build;

	/** Reference to change log. */
	private ChangeLog cLog;

	/** Indicates undefined nature of the priority attribute. */
	private static final int PRIORITY_UNDEFINED = -1;

    /** Indicates UNDEFINED priority of a Process */
    private static final int PRIORITY_PROCESS_UNDEFINED = 8;
    
	/** Value of property 'modifier', indicates access modifier. */
	private static final int MODIFIER_PUBLIC = 0;

	/**
	 * Creates instance of the class.
	 * 
	 * @param handler
	 *            A properly initialized <code>{@link DbActionHandler}</code>.
	 * @param cLog
	 *            Reference to created change log.
	 * @param viewCreator
	 *            Reference to object to be used for creating views.
	 * @throws Exception
	 *             If it fails to gather information on the target DB schema.
	 */
	public DbDeltaUpgrade(DbActionHandler handler, ChangeLog cLog, ViewCreator viewCreator, InitialValueSetter initialSetter, String product, String build) throws Exception
	{
		// The logger is created first so the constructor's own trace line can be written.
		dLog = new DebugLog("DbDeltaUpgrade");
		dLog.prn(2, "DbDeltaUpgrade(): Inside Constructor");
		
		this.handler = handler;
		this.viewCreator = viewCreator;
		this.initialSetter = initialSetter;
		this.productInfo = product;
		this.build = build;

		this.cLog = cLog;

		// All three desired arrays come from the same Initializer, built with the
		// "upgrade_100_101/" argument, so every later lookup by table, index or key name resolves
		// against this one model; the constructor declares Exception for failures while gathering
		// it.
		Initializer init = new Initializer(cLog, "upgrade_100_101/");
		this.desiredTables = init.getDesiredTables();
		this.desiredIndexes = init.getDesiredIndexes();
		this.desiredForeignKeys = init.getDesiredForeignKeys();
	}

	/**
	 * Upgrades existing (older) schema.
	 * 
	 * @param currentSchemaInDb
	 *            Schema ID specifying current version of schema found in DB.
	 * @throws Exception
	 *             If DB upgrade fails. For instance if tables to be created cannot be found.
	 * @return <code>true</code> if upgrade was performed, <code>false</code> if no update was needed.
	 */
	public boolean upgradeExistingSchema(int currentSchemaInDb) throws Exception
	{
		// Traced cases: a value of 201 or more returns false without touching the database; 150
		// skips the below-101 and below-150 blocks but runs the below-151, below-200 and below-201
		// blocks; 100 runs all five blocks in order.
		dLog.prn(2, "upgradeExistingSchema(): Started");
		
		// Check if upgrade is needed
		if (currentSchemaInDb >= SCHEMA_ID)
		{
            dLog.prn(2, "upgradeExistingSchema(): Completed");
			return false;
		}

		cLog.logMessage("Upgrading the database schema: ");
      
		// The blocks are separate ifs rather than else-ifs, so an old database passes through
		// every later block as well. Later blocks rely on this: the schema-150 block checks the
		// udaId column of the WLUdaValues table that this block creates.
		if(currentSchemaInDb < 101)
		{
			// WLUdaValues must exist before copyContent, which writes into it;
			// createWLUdaValuesTable throws when the table is missing from the desired model.
			createWLUdaValuesTable();

			// When the freshly created table already has udaId, its type is changed to udtUdaId
			// here; when the column is absent, the schema-150 block adds it.
			boolean bTag = handler.doesColumnExistForTable(WLUDA_VALUES, "udaId");
			Column colToAdd1 = new Column("udaId", "udtUdaId", true, cLog);
			if (bTag)
			{
				// Ensure schema consistency
				handler.changeDataTypeForColumn(WLUDA_VALUES, colToAdd1);
			}

			cLog.logMessage("Reorganizing data");
			// Copying has to finish before UdaValues is dropped just below, because UdaValues is
			// the source of every copy pass.
			copyContent();
			
			cLog.logMessage("Deleting obsolete objects");
			handler.dropTable(UDA_VALUES);
			handler.dropTable(UDA_NAME_MAP);
			
			// Views are dropped here with no re-creation in this block; any schema below 101 is
			// also below 200, and that later block calls viewCreator.createAllViews.
			handler.dropAllViews();

			cLog.logMessage("Modifying existing objects");
			// Builds the 250 names udaCol1 to udaCol250: i = 0 gives "udaCol1", and i = 249 gives
			// "udaCol250".
			String[] colNames = new String[250];			 
			for (int i=0; i<250; i++)
				colNames[i] = "udaCol" +(i+1);
			// dropColumnsForTable receives the desired ProcessDataSet table together with that
			// table's desired indexes and foreign keys. If the desired model had no such table,
			// table.getName() would throw a NullPointerException before anything is dropped.
			Table table = Util.getTableForName(PROCESS_DATA_SET, desiredTables);
			handler.dropColumnsForTable(table, colNames, 
				Util.getIndicesForTable(table.getName(), desiredIndexes),
				Util.getForeignKeysForTable(table.getName(), desiredForeignKeys));
 						
			cLog.logMessage("Creating indices");
			// Six indexes are fetched by exact name from desiredIndexes and created after the
			// column drop above.
			handler.createIndex(Util.getIndexForName("idx_arrIns3", desiredIndexes), false);
			handler.createIndex(Util.getIndexForName("idx_workItem5", desiredIndexes), false);	
			handler.createIndex(Util.getIndexForName("idx_timIns3", desiredIndexes), false);			
			handler.createIndex(Util.getIndexForName("idx_triDef2", desiredIndexes), false);
			handler.createIndex(Util.getIndexForName("idx_elemLock", desiredIndexes), false);
			handler.createIndex(Util.getIndexForName("idx_proTimDef", desiredIndexes), false);
		}
		
		if(currentSchemaInDb < 150)
		{
			// For databases below 150, the udaId column of WLUdaValues and the id column of
			// ProcessDataSetDefinition are each added only when missing; a database that already
			// has them keeps its existing columns.
			boolean bTag = handler.doesColumnExistForTable(WLUDA_VALUES, "udaId");
			Column colToAdd1 = new Column("udaId", "udtUdaId", true, cLog);
			if (!bTag)
			{
				// Add new column to table: WLUdaValues.[udaId]
				handler.addColumnToTable(WLUDA_VALUES, colToAdd1);
			}

			bTag = handler.doesColumnExistForTable("ProcessDataSetDefinition","id");
			Column colToAdd2 = new Column("id", "udtUdaId", true, cLog);
			if (!bTag)
			{
				// Add new column to table: ProcessDataSetDefinition.[id]
				handler.addColumnToTable("ProcessDataSetDefinition", colToAdd2);
			}

			// updateUdaId is called between adding the columns and adding the NOT NULL constraints
			// below; a constraint added while rows still held nulls in these columns would fail.
			handler.updateUdaId();					
			
			// Each isColumnNullable check means the NOT NULL constraint is created only while the
			// column still accepts nulls, so a repeated run does not add it twice.
			if (handler.isColumnNullable(WLUDA_VALUES, colToAdd1))
				handler.createNotNullConstraint(WLUDA_VALUES, colToAdd1, false);
			if (handler.isColumnNullable("ProcessDataSetDefinition", colToAdd2))
				handler.createNotNullConstraint("ProcessDataSetDefinition", colToAdd2, false);

			// These four helpers create the LUM tables, IBPMProperties, WorkflowApplication and
			// ApplicationErrorNode without any existence check; each helper throws if its
			// definition is missing from desiredTables.
			createLUMTables();
			createIBPMPropTable();
			createWorkflowApplicationTable();	
			createErrorNodeTable();

			cLog.logMessage("Updating version specific entries");
			
			// consumerId of TimerInstance is compared with the udtId type, and it is converted
			// only when the base types differ. A false result from changeDataTypeForColumn aborts
			// the whole upgrade with an Exception, before any version is stored.
			Column column = new Column("consumerId", "udtId", false, cLog);
			boolean sameType = handler.areBaseTypesEqual("TimerInstance", column);
			if (!sameType)
			{
				boolean result = handler.changeDataTypeForColumn("TimerInstance", column);
				if (!result)
					throw new Exception("Could not change data type for column 'consumerId' of table 'TimerInstance'.");
			}

			// Empties both access tables once the schema-150 changes above are in place.
			handler.deleteFromTable(PROCDEFACCESS);
			handler.deleteFromTable(PROCINSTACCESS);
			
		}
				
		if (currentSchemaInDb < 151)
		{
 			// Both tables are emptied before serverName is added. The same Column object is then
 			// added to each table, without checking whether the column already exists.
 			handler.deleteFromTable("ActiveUser");
 			handler.deleteFromTable("ElementLock");

			// This check uses the lower-case name "ibpmproperties"; upgradeibpmpropertiesTable
			// runs only when propertyValue is not found.
			boolean bTag = handler.doesColumnExistForTable("ibpmproperties",
					"propertyValue");
			if (!bTag)
			{
				handler.upgradeibpmpropertiesTable();
			}

			Column column = new Column("serverName",
				"udtDescription", false, cLog);			
			handler.addColumnToTable("ActiveUser", column);
			handler.addColumnToTable("ElementLock", column);
				
		}

		// For databases below 200, a priority column is added where missing to ActivityDefinition,
		// ProcessDefinition and ActivityInstance. Each column is then passed to
		// insertDefaultNumberIntoColumn with a default and made NOT NULL.
		if (currentSchemaInDb < 200) {
			
			// ActivityDefinition

			boolean bTag = handler.doesColumnExistForTable("ActivityDefinition", "priority");
			// Before it goes to insertDefaultNumberIntoColumn with the desired ActivityDefinition
			// table, this column's default is set to String.valueOf(PRIORITY_UNDEFINED), which is
			// the text "-1".
			Column colToAddInActivityDefinition = new Column("priority", "udtType", true, cLog);
			if (!bTag) {
				// Add new column to table: ActivityDefinition.[priority]
				handler.addColumnToTable("ActivityDefinition", colToAddInActivityDefinition);
				bTag = true;
			}

			// set default-value
			colToAddInActivityDefinition.setDefaultValue(String.valueOf(PRIORITY_UNDEFINED));

			Table activityDefinitionTable = Util.getTableForName("ActivityDefinition", desiredTables);

			if (colToAddInActivityDefinition != null) {

				// assign default-value
				handler.insertDefaultNumberIntoColumn(activityDefinitionTable, colToAddInActivityDefinition);

				// create NOT NULL constraint
				handler.createNotNullConstraint("ActivityDefinition", colToAddInActivityDefinition, false);
			}

			// ProcessDefinition
			
			bTag = handler.doesColumnExistForTable("ProcessDefinition", "priority");
			// ProcessDefinition gets PRIORITY_PROCESS_UNDEFINED as its default, so String.valueOf
			// gives "8" here instead of the "-1" used for the two activity tables.
			Column colToAddInProcessDefinition = new Column("priority", "udtType", true, cLog);
			if (!bTag) {
				// Add new column to table: ProcessDefinition.[priority]
				handler.addColumnToTable("ProcessDefinition", colToAddInProcessDefinition);
				bTag = true;
			}

			// set default-value
			colToAddInProcessDefinition.setDefaultValue(String.valueOf(PRIORITY_PROCESS_UNDEFINED));

			Table processDefinitionTable = Util.getTableForName("ProcessDefinition", desiredTables);

			if (colToAddInActivityDefinition != null) {

				// assign default-value
				handler.insertDefaultNumberIntoColumn(processDefinitionTable, colToAddInProcessDefinition);

				// create NOT NULL constraint
				handler.createNotNullConstraint("ProcessDefinition", colToAddInActivityDefinition, false);
			}

			// ActivityInstance

			bTag = handler.doesColumnExistForTable(ACT_INST, "priority");
			// ActivityInstance uses "-1" again, from PRIORITY_UNDEFINED, as its default before the
			// insert and constraint steps.
			Column colToAddInActvityInstance = new Column("priority", "udtType", true, cLog);
			if (!bTag) {
				// Add new column to table: ActivityInstance.[priority]
				handler.addColumnToTable(ACT_INST, colToAddInActvityInstance);
				bTag = true;
			}

			// set default-value
			colToAddInActvityInstance.setDefaultValue(String.valueOf(PRIORITY_UNDEFINED));

			Table activityInstanceTable = Util.getTableForName(ACT_INST, desiredTables);

			if (colToAddInActivityDefinition != null) {

				// assign default-value
				handler.insertDefaultNumberIntoColumn(activityInstanceTable, colToAddInActvityInstance);

				// create NOT NULL constraint
				handler.createNotNullConstraint(ACT_INST, colToAddInActivityDefinition, false);
			}

			// UserProfileCache has to exist before makeSAASRelatedChanges, further down in this
			// block, creates its FK_upropc_tenantId key.
			createAnalyiticsIntegtatonItems();
			createUserProfileCacheTable();

			// IBPMProperties

			bTag = handler.doesColumnExistForTable(IBPM_PROPERTIES, MODIFIER_COLUMN);
			// The modifier column is added only when absent, and this block sets no default or NOT
			// NULL constraint for it.
			if (!bTag) {
				// Add new column: IbpmProperties.[modifier]
				Column colToAddIBPMProperties = new Column(MODIFIER_COLUMN, "udtType", false, cLog);
				handler.addColumnToTable(IBPM_PROPERTIES, colToAddIBPMProperties);
			}

			// Create index
			handler.createIndex(Util.getIndexForName("idx_proDef3", desiredIndexes), false);
			// The Comments table is created bare, then all of its desired foreign keys and indexes
			// are added. These two loops use the one-argument createIndex overload, not the
			// two-argument form used elsewhere.
			createCommentTable();

			// Create Foreign Key for Comment
			ForeignKey[] desiredForeignKey = Util.getForeignKeysForTable(
					COMMENT, desiredForeignKeys);
			for (int i = 0; i < desiredForeignKey.length; i++) {
				handler.createForeignKey(desiredForeignKey[i]);
			}
			// Create Index for Comment
			Index[] desiredIndex = Util
					.getIndicesForTable(COMMENT, desiredIndexes);
			for (int i = 0; i < desiredIndex.length; i++) {
				handler.createIndex(desiredIndex[i]);
			}
			// isDueDate is only added when missing. DueDateExpireTime is added, given a default
			// date and made NOT NULL, but only when it was missing.
			addIsDueDateToProcTimerDef();
			addDueDateExpireTimeToProcInst();
			handler.createIndex(Util.getIndexForName("idx_proIns4", desiredIndexes), false);
			handler.createIndex(Util.getIndexForName("idx_workItem_110_6", desiredIndexes), false);
			handler.createIndex(Util.getIndexForName("idx_workItem_110_8", desiredIndexes), false);	

			// Creates the Tenant table, then adds tenantId or applicationContainerId columns with
			// new keys and indexes across many tables; it must run after the UserProfileCache
			// table above exists.
			makeSAASRelatedChanges();
			
			makeDynamicBPMChanges();

			// ApplicationTimer is created with its desired indexes and foreign keys, without
			// checking whether it already exists.
			createApplicationTimerTable();

			// The access tables are emptied again here, after all the changes in this block, just
			// as in the schema-150 block.
			handler.deleteFromTable(PROCDEFACCESS);
			handler.deleteFromTable(PROCINSTACCESS);
			
			//drop all the views and create them.
			handler.dropAllViews();
			// Views and procedures are rebuilt only here, after every column and key change in
			// this block, so they are created against the altered tables.
			viewCreator.createAllViews();
			//drop all the procedures and create them.
			handler.dropAllProcedures();
			handler.createAllProcedures();
		}
		// For databases below 201, applicationId is dropped from ApplicationErrorNode if it is
		// still present. This also catches databases where makeSAASRelatedChanges left the column
		// in place because setAppContIdInAppErrNodeTable returned false. EmailMessage is created
		// only when absent.
		if (currentSchemaInDb < 201) 
		{
			// The desired ApplicationErrorNode table, with its desired indexes and keys, goes to
			// dropColumnsForTable together with the single column name.
			Table appErrNodeTable = Util.getTableForName(ERROR_NODE, desiredTables);
			String[] columnNames =  {"applicationId"};
			boolean bTag = handler.doesColumnExistForTable(ERROR_NODE, columnNames[0]);
			if (bTag) {
				// drop the column together with its indices and foreign keys
				handler.dropColumnsForTable(appErrNodeTable, columnNames ,Util.getIndicesForTable(appErrNodeTable.getName(), desiredIndexes), Util.getForeignKeysForTable(appErrNodeTable.getName(), desiredForeignKeys));
			}
			if (!handler.doesTableExist(EMAIL_MESSAGE))
			{
				createEmailMessageTable();
			}
		}

		// Set productInfo and build to DB.
		initialSetter.setVersionInformation(productInfo, build, SCHEMA_ID, SCHEMA_BUILD);

        // Reaching this line means every applicable block has completed and setVersionInformation
        // has stored SCHEMA_ID and SCHEMA_BUILD. An exception anywhere above propagates out before
        // that call, so a failed run does not advance the stored version.
        dLog.prn(2, "upgradeExistingSchema(): Completed");
		return true;
	}

    /**
     * Makes the schema changes related to SAAS (tenants and application containers).
     * @throws Exception
     */
    private void makeSAASRelatedChanges() throws Exception {
    	
    	// One flag is reused for every column-existence check below; each check assigns it a fresh
    	// value before it is read.
    	boolean check = false; // Will be used to check existence of columns
    	//Create tenant table
    	createTenantTable();
    	// Create index for tenant
		handler.createIndex(Util.getIndexForName("idx_tenant1", desiredIndexes), false);
		
		//get max id and pass it as initial value for tenant.
		long id = handler.getMaxId(DbObjectTypeEnum.ArrowType, (short)1);
		// The Tenant table and its idx_tenant1 index now exist. id holds the handler's current
		// maximum for ArrowType, read with a short argument of 1, and becomes the tenant's initial
		// value.
		initialSetter.setInitialValuesForTenant(id);

		//drop existing primary key
		Table wfAppTable = Util.getTableForName(WORKFLOW_APPLICATION, desiredTables);
		// Walks the desired WorkflowApplication columns and asks the handler for a primary-key
		// constraint on each. The first name found is dropped and logged, and the loop stops; if
		// no column reports one, nothing is dropped. The old key has to go before createPKForTable
		// adds PK_WFApp_AppContId, since a table holds only one primary key.
		Column [] wfAppTableColumns = wfAppTable.getColumns();
		String pkConstraintForWFApp = null;
		for (int i=0;i<wfAppTableColumns.length;i++)
		{
			pkConstraintForWFApp = handler.getPKConstraintNameForColumn(wfAppTable.getName(), wfAppTableColumns[i]);
			if (pkConstraintForWFApp != null)
			{
				handler.deletePKConstraint(wfAppTable.getName(), pkConstraintForWFApp);
				cLog.deletedObject("primary key", pkConstraintForWFApp);
				break;
			}
		}
		
		//add columns to WFApp table
		check = handler.doesColumnExistForTable(WORKFLOW_APPLICATION, "applicationContainerId" );
		// Four columns are each added only when missing. applicationName is added but gets no NOT
		// NULL constraint below, unlike applicationContainerId, tenantId and ownerGroup.
		Column columnToAddInWorkflowApplication1 = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(WORKFLOW_APPLICATION, columnToAddInWorkflowApplication1);
			check = true;
		}
		
    	check = handler.doesColumnExistForTable(WORKFLOW_APPLICATION, "tenantId" );
		Column columnToAddInWorkflowApplication2 = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(WORKFLOW_APPLICATION, columnToAddInWorkflowApplication2);
			check = true;
		}
		
		check = handler.doesColumnExistForTable(WORKFLOW_APPLICATION, "applicationName" );
		Column columnToAddInWorkflowApplication3 = new Column("applicationName", "udtTitle", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(WORKFLOW_APPLICATION, columnToAddInWorkflowApplication3);
			check = true;
		}
		
		check = handler.doesColumnExistForTable(WORKFLOW_APPLICATION, "ownerGroup" );
		Column columnToAddInWorkflowApplication4 = new Column("ownerGroup", "udtGroup", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(WORKFLOW_APPLICATION, columnToAddInWorkflowApplication4);
			check = true;
		}
		//update wfapp table with appContainerId details
		handler.setValuesForWFAppContainerId();
		
		// setValuesForWFAppContainerId has already been called, so each NOT NULL constraint comes
		// after that update and only while the column is still nullable.
		if (handler.isColumnNullable(wfAppTable.getName(),columnToAddInWorkflowApplication1))
		{
			handler.createNotNullConstraint(wfAppTable.getName(),columnToAddInWorkflowApplication1, false);
		}
		//create not null constraint for tenantId
		if (handler.isColumnNullable(wfAppTable.getName(),columnToAddInWorkflowApplication2))
		{
			handler.createNotNullConstraint(wfAppTable.getName(),columnToAddInWorkflowApplication2, false);
		}
		
		//create not null constraint for ownerGroup
		if (handler.isColumnNullable(wfAppTable.getName(),columnToAddInWorkflowApplication4))
		{
			handler.createNotNullConstraint(wfAppTable.getName(),columnToAddInWorkflowApplication4, false);
		}
		
		// The new primary key is built from the desired WorkflowApplication definition after the
		// NOT NULL steps, and is logged under its fixed name.
		handler.createPKForTable(wfAppTable, "PK_WFApp_AppContId");
		cLog.createdObject("primary key", "PK_WFApp_AppContId");
		handler.createIndex(Util.getIndexForName("idx_workflowApp1", desiredIndexes),false);
		handler.createIndex(Util.getIndexForName("idx_workflowApp2", desiredIndexes),false);
		// Only the desired key named FK_WFApp_tenantId, compared ignoring case, is created here.
		// The loop stops at the first match, and any other desired keys of this table are left
		// alone.
		ForeignKey desiredForeignKey[] = Util.getForeignKeysForTable(wfAppTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_WFApp_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		
		//add column to AppErrNodeTable
		Table appErrNodeTable = Util.getTableForName(ERROR_NODE, desiredTables);
		// ApplicationErrorNode gets applicationContainerId. Its applicationId column is dropped
		// only when setAppContIdInAppErrNodeTable returns true; otherwise the schema-201 block of
		// upgradeExistingSchema drops it later.
		check = handler.doesColumnExistForTable(ERROR_NODE, "applicationContainerId" );
		Column columnToAddInApplicationErrorNode = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(ERROR_NODE, columnToAddInApplicationErrorNode);
			check = true;
		}
		//update app error node table with appContId
		boolean updatedAppErrNodeTable = handler.setAppContIdInAppErrNodeTable();
		if (updatedAppErrNodeTable)
		{
			String[] columnNames =  {"applicationId"};
			handler.dropColumnsForTable(appErrNodeTable,columnNames,Util.getIndicesForTable(appErrNodeTable.getName(), desiredIndexes), Util.getForeignKeysForTable(appErrNodeTable.getName(), desiredForeignKeys));
		}
		
		//create not null constraint for applicationContainerId
		if (handler.isColumnNullable(ERROR_NODE, columnToAddInApplicationErrorNode))
		{
			handler.createNotNullConstraint(ERROR_NODE, columnToAddInApplicationErrorNode, false);
		}
	
		//add column to ProcDefTable
		Table procDefTable = Util.getTableForName("ProcessDefinition", desiredTables);
		// In ProcessDefinition, the FK_procDef_appId key is created before
		// setAppContIdInProcDefTable is called, the reverse of the WorkflowApplication order; NOT
		// NULL and idx_procdef3 follow.
		check = handler.doesColumnExistForTable("ProcessDefinition", "applicationContainerId" );
		Column columnToAddInProcDef = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("ProcessDefinition", columnToAddInProcDef);
			check = true;
		}
		//creating desired FK for ProcDefTable
		desiredForeignKey = Util.getForeignKeysForTable(procDefTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_procDef_appId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		//update procdef table with appContId
		handler.setAppContIdInProcDefTable();
		//create not null constraint for applicationContainerId
		if (handler.isColumnNullable("ProcessDefinition", columnToAddInProcDef))
		{
			handler.createNotNullConstraint("ProcessDefinition", columnToAddInProcDef, false);
		}

		//create index for ProcessDefinition
		handler.createIndex(Util.getIndexForName("idx_procdef3", desiredIndexes),false);

		//add column to ProcDefVerTable
		Table procDefVerTable = Util.getTableForName("ProcessDefinitionVersion", desiredTables);
		// ProcessDefinitionVersion: the column is added, the old primary key is dropped with the
		// same first-match scan, setAppContIdInProcDefVerTable is called, and NOT NULL is added.
		// Only then are PK_ProcDefVer_AppContId and FK_procDefV_appId created, so the new key
		// includes a column that no longer accepts nulls.
		check = handler.doesColumnExistForTable("ProcessDefinitionVersion", "applicationContainerId" );
		Column columnToAddInProcDefVer = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("ProcessDefinitionVersion", columnToAddInProcDefVer);
			check = true;
		}
		//drop existing primary key
		Column [] procDefVerTableColumns = procDefVerTable.getColumns();
		String pkConstraintForProcDefVer = null;
		for (int i=0;i<procDefVerTableColumns.length;i++)
		{
			pkConstraintForProcDefVer = handler.getPKConstraintNameForColumn(procDefVerTable.getName(), procDefVerTableColumns[i]);
			if (pkConstraintForProcDefVer != null)
			{
				handler.deletePKConstraint(procDefVerTable.getName(), pkConstraintForProcDefVer);
				cLog.deletedObject("primary key", pkConstraintForProcDefVer);
				break;
			}
				
		}
		
		//update procdefVer table with appContId
		handler.setAppContIdInProcDefVerTable();
		//create not null constraint for applicationContainerId
		if (handler.isColumnNullable("ProcessDefinitionVersion", columnToAddInProcDefVer))
		{
			handler.createNotNullConstraint("ProcessDefinitionVersion", columnToAddInProcDefVer, false);
		}
		handler.createPKForTable(procDefVerTable, "PK_ProcDefVer_AppContId");
		cLog.createdObject("primary key", "PK_ProcDefVer_AppContId");
		//creating desired FK for ProcDefVerTable
		desiredForeignKey = Util.getForeignKeysForTable(procDefVerTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_procDefV_appId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		
		//add column to ProcInstTable
		check = handler.doesColumnExistForTable("ProcessInstance", "applicationContainerId" );
		// ProcessInstance, WorkItem and History follow a shorter sequence with no primary-key
		// change: add the column if missing, call the table's setter, add NOT NULL while still
		// nullable, then create one named index.
		Column columnToAddInProcInst = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("ProcessInstance", columnToAddInProcInst);
			check = true;
		}
		//update ProcInst table with appContId
		handler.setAppContIdInProcInstTable();
		//create not null constraint for applicationContainerId
		if (handler.isColumnNullable("ProcessInstance", columnToAddInProcInst))
		{
			handler.createNotNullConstraint("ProcessInstance", columnToAddInProcInst, false);
		}
		
		//create new index 
		handler.createIndex(Util.getIndexForName("idx_proIns5", desiredIndexes),false);
		
		//add column to WorkItemTable
		check = handler.doesColumnExistForTable("WorkItem", "applicationContainerId" );
		Column columnToAddInWorkItem = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("WorkItem", columnToAddInWorkItem);
			check = true;
		}
		//update WorkItem table with appContainerId details
		handler.setAppContIdInWorkItemTable();
		//create not null constraint for applicationContainerId
		if (handler.isColumnNullable("WorkItem", columnToAddInWorkItem))
		{
			handler.createNotNullConstraint("WorkItem", columnToAddInWorkItem, false);
		}
		//create new index 
		handler.createIndex(Util.getIndexForName("idx_workItem7", desiredIndexes),false);
		
		//add column to HistoryTable
		check = handler.doesColumnExistForTable("History", "applicationContainerId" );
		Column columnToAddInHistory = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("History", columnToAddInHistory);
			check = true;
		}
		//update History table with appContainerId details
		handler.setAppContIdInHistoryTable();
		//create not null constraint for applicationContainerId
		if (handler.isColumnNullable("History", columnToAddInHistory))
		{
			handler.createNotNullConstraint("History", columnToAddInHistory, false);
		}
		
		//create new index for HisTable
		handler.createIndex(Util.getIndexForName("idx_his_110_5", desiredIndexes),false);
		
		//add column to ArchPdTable
		Table archPDTable = Util.getTableForName("ArchivedProcessDefinition", desiredTables);
		// Both archive tables get their named foreign key first, then the setter call, NOT NULL
		// and one index; their primary keys are not touched.
		check = handler.doesColumnExistForTable("ArchivedProcessDefinition", "applicationContainerId" );
		Column columnToAddInArchPD = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("ArchivedProcessDefinition", columnToAddInArchPD);
			check = true;
		}
		//creating desired FK for ArchivedPDTable
		desiredForeignKey = Util.getForeignKeysForTable(archPDTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_archDef_appId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		//update ArchivedPD table with appContId
		handler.setAppContIdInArchPDTable();
		//create not null constraint for applicationContainerId
		if (handler.isColumnNullable("ArchivedProcessDefinition", columnToAddInArchPD))
		{
			handler.createNotNullConstraint("ArchivedProcessDefinition", columnToAddInArchPD, false);
		}
		//create index for archived PD
		handler.createIndex(Util.getIndexForName("idx_archProcDef1", desiredIndexes),false);

		//add columns for ArchPITable
		Table archPITable = Util.getTableForName("ArchivedProcessInstance", desiredTables);
		check = handler.doesColumnExistForTable("ArchivedProcessInstance", "applicationContainerId" );
		Column columnToAddInArchPI = new Column("applicationContainerId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("ArchivedProcessInstance", columnToAddInArchPI);
			check = true;
		}
		//creating desired FK for ArchivedPITable
		desiredForeignKey = Util.getForeignKeysForTable(archPITable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_archInst_appId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		//update ArchivedPI table with appContId
		handler.setAppContIdInArchPITable();
		//create not null constraint for applicationContainerId
		if (handler.isColumnNullable("ArchivedProcessInstance", columnToAddInArchPI))
		{
			handler.createNotNullConstraint("ArchivedProcessInstance", columnToAddInArchPI, false);
		}
		//create index for archived PI
		handler.createIndex(Util.getIndexForName("idx_archProInst1", desiredIndexes),false);
		
		//add column to ActiveUser
		Table activeUserTable = Util.getTableForName("ActiveUser",desiredTables);
		// ActiveUser gets tenantId rather than applicationContainerId. Its FK_auser_tenantId key
		// is created before setTenantIdInActiveUserTable is called.
		check = handler.doesColumnExistForTable("ActiveUser", "tenantId" );
		Column columnToAddInActiveUser = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("ActiveUser", columnToAddInActiveUser);
			check = true;
		}
		//creating desired FK for ActiveUserTable
		desiredForeignKey = Util.getForeignKeysForTable(activeUserTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_auser_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		//update ActiveUser with tenantId
		handler.setTenantIdInActiveUserTable();		
		//create not null constraint for tenantId
		if (handler.isColumnNullable("ActiveUser", columnToAddInActiveUser))
		{
			handler.createNotNullConstraint("ActiveUser", columnToAddInActiveUser, false);
		}
		//create new index for active user table
		handler.createIndex(Util.getIndexForName("idx_activeUser1", desiredIndexes),false);
		
		//add column to GroupsTable
		Table groupsTable = Util.getTableForName(GROUPS, desiredTables);
		// Groups, GroupToGroup, UserToGroup, Users, UserProfile, IBPMProperties and AdvanceSearch
		// each repeat one sequence. The code adds tenantId if missing and drops the current
		// primary key found by the first-match scan. It then calls the table's tenant setter and
		// adds NOT NULL. Last come a named primary key, an index and one named foreign key.
		check = handler.doesColumnExistForTable(GROUPS, "tenantId" );
		Column columnToAddInGroups = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(GROUPS, columnToAddInGroups);
			check = true;
		}
		//drop existing primary key
		Column [] groupsTableColumns = groupsTable.getColumns();
		String pkConstraintForGroups = null;
		for (int i=0;i<groupsTableColumns.length;i++)
		{
			pkConstraintForGroups = handler.getPKConstraintNameForColumn(groupsTable.getName(), groupsTableColumns[i]);
			if (pkConstraintForGroups != null)
			{
				handler.deletePKConstraint(groupsTable.getName(), pkConstraintForGroups);
				cLog.deletedObject("primary key", pkConstraintForGroups);
				break;
			}
		}
		//update Groups table with tenantId
		handler.setTenantIdInGroupsTable();
		//create NOT NULL constraint for tenantId in Groups
		if (handler.isColumnNullable(GROUPS, columnToAddInGroups))
		{
			handler.createNotNullConstraint(GROUPS, columnToAddInGroups, false);
		}
		
		
		// PK_Groups_TenantId comes from the desired Groups definition and is created only after
		// tenantId has been made non-nullable.
		handler.createPKForTable(groupsTable, "PK_Groups_TenantId");
		cLog.createdObject("primary key", "PK_Groups_TenantId");
		//create index
		handler.createIndex(Util.getIndexForName("idx_groups1", desiredIndexes),false);
		//creating desired FK for GroupsTable
		desiredForeignKey = Util.getForeignKeysForTable(groupsTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_groups_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		
		//add column to GroupToGroup
		Table groupToGroupTable = Util.getTableForName(GROUPTOGROUP, desiredTables);
		check = handler.doesColumnExistForTable(GROUPTOGROUP, "tenantId" );
		Column columnToAddInGroupToGroup = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(GROUPTOGROUP, columnToAddInGroupToGroup);
			check = true;
		}
		//drop existing primary key
		Column [] groupToGroupTableColumns = groupToGroupTable.getColumns();
		String pkConstraintForGroupToGroup = null;
		for (int i=0;i<groupToGroupTableColumns.length;i++)
		{
			pkConstraintForGroupToGroup = handler.getPKConstraintNameForColumn(groupToGroupTable.getName(), groupToGroupTableColumns[i]);
			if (pkConstraintForGroupToGroup != null)
			{
				handler.deletePKConstraint(groupToGroupTable.getName(), pkConstraintForGroupToGroup);
				cLog.deletedObject("primary key", pkConstraintForGroupToGroup);
				break;
			}
		}
		//update GroupToGroup table with tenantId
		handler.setTenantIdInGToGTable();
		//create NOT NULL constraint for GroupToGroup tenantId
		if (handler.isColumnNullable(GROUPTOGROUP, columnToAddInGroupToGroup))
		{
			handler.createNotNullConstraint(GROUPTOGROUP, columnToAddInGroupToGroup, false);
		}
		
		
		handler.createPKForTable(groupToGroupTable, "PK_GToG_TenantId");
		cLog.createdObject("primary key", "PK_GToG_TenantId");
		//create index
		handler.createIndex(Util.getIndexForName("idx_groupToGroup1", desiredIndexes),false);
		//creating desired FK for GToGTable
		desiredForeignKey = Util.getForeignKeysForTable(groupToGroupTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_gtog_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		
		//add column to UserToGroup
		Table userToGroupTable = Util.getTableForName(USERTOGROUP, desiredTables);
		check = handler.doesColumnExistForTable(USERTOGROUP, "tenantId" );
		Column columnToAddInUserToGroup = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(USERTOGROUP, columnToAddInUserToGroup);
			check = true;
		}
		//drop existing primary key
		Column [] userToGroupTableColumns = userToGroupTable.getColumns();
		String pkConstraintForUserToGroup = null;
		for (int i=0;i<userToGroupTableColumns.length;i++)
		{
			pkConstraintForUserToGroup = handler.getPKConstraintNameForColumn(userToGroupTable.getName(), userToGroupTableColumns[i]);
			if (pkConstraintForUserToGroup != null)
			{
				handler.deletePKConstraint(userToGroupTable.getName(), pkConstraintForUserToGroup);
				cLog.deletedObject("primary key", pkConstraintForUserToGroup);
				break;
			}
		}	
		//update UserToGroup table with tenantId
		handler.setTenantIdInUToGTable();
		//create NOT NULL constraint for UserToGroup tenantId
		if (handler.isColumnNullable(USERTOGROUP, columnToAddInUserToGroup))
		{
			handler.createNotNullConstraint(USERTOGROUP, columnToAddInUserToGroup, false);
		}
	
	
		handler.createPKForTable(userToGroupTable, "PK_UToG_TenantId");
		cLog.createdObject("primary key", "PK_UToG_TenantId");
		//create index on uToGTable
		handler.createIndex(Util.getIndexForName("idx_usersToGroup1", desiredIndexes),false);
		//creating desired FK for UToGTable
		desiredForeignKey = Util.getForeignKeysForTable(userToGroupTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_utog_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		
		//add column to Users table
		Table usersTable = Util.getTableForName(USERS, desiredTables);
		check = handler.doesColumnExistForTable(USERS, "tenantId" );
		Column columnToAddInUsers = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(USERS, columnToAddInUsers);
			check = true;
		}
		//drop existing primary key
		Column [] usersTableColumns = usersTable.getColumns();
		String pkConstraintForUsers = null;
		for (int i=0;i<usersTableColumns.length;i++)
		{
			pkConstraintForUsers = handler.getPKConstraintNameForColumn(usersTable.getName(),usersTableColumns[i]);
			if (pkConstraintForUsers != null)
			{
				handler.deletePKConstraint(usersTable.getName(), pkConstraintForUsers);
				cLog.deletedObject("primary key", pkConstraintForUsers);
				break;
			}
		}	
		//update Users table with tenantId
		handler.setTenantIdInUsersTable();
		//create NOT NULL constraint for Users tenantId
		if (handler.isColumnNullable(USERS, columnToAddInUsers))
		{
			handler.createNotNullConstraint(USERS, columnToAddInUsers, false);
		}
				
		handler.createPKForTable(usersTable, "PK_Users_TenantId");
		cLog.createdObject("primary key", "PK_Users_TenantId");
		handler.createIndex(Util.getIndexForName("idx_users1", desiredIndexes),false);
		//creating desired FK for Users
		desiredForeignKey = Util.getForeignKeysForTable(usersTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_users_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		
		//add column to Users Profile Table
		Table userProfileTable = Util.getTableForName("UserProfile", desiredTables);
		check = handler.doesColumnExistForTable("UserProfile", "tenantId" );
		Column columnToAddInUserProfile = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("UserProfile", columnToAddInUserProfile);
			check = true;
		}
		//drop existing primary key
		Column [] userProfileTableColumns = userProfileTable.getColumns();
		String pkConstraintForUserProfile = null;
		for (int i=0;i<userProfileTableColumns.length;i++)
		{
			pkConstraintForUserProfile = handler.getPKConstraintNameForColumn(userProfileTable.getName(),userProfileTableColumns[i]);
			if (pkConstraintForUserProfile != null)
			{
				handler.deletePKConstraint(userProfileTable.getName(), pkConstraintForUserProfile);
				cLog.deletedObject("primary key", pkConstraintForUserProfile);
				break;
			}
		}	
		//update UserProfile table with tenantId
		handler.setTenantIdInUserProfTable();
		//create NOT NULL constraint for UserProfile tenantId
		if (handler.isColumnNullable("UserProfile", columnToAddInUserProfile))
		{
			handler.createNotNullConstraint("UserProfile", columnToAddInUserProfile, false);
		}
		
		handler.createPKForTable(userProfileTable, "PK_UProf_TenantId");
		cLog.createdObject("primary key", "PK_UProf_TenantId");
		//create index
		handler.createIndex(Util.getIndexForName("idx_usersProfile1", desiredIndexes),false);
		
		//creating desired FK for UserProfile
		desiredForeignKey = Util.getForeignKeysForTable(userProfileTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_userp_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		
		//UserProfileCache Table
		Table userProfileCacheTable = Util.getTableForName(USER_PROFILE_CACHE, desiredTables);
		
		//creating desired FK for UserProfileCache
		desiredForeignKey = Util.getForeignKeysForTable(userProfileCacheTable.getName(), desiredForeignKeys);
		// UserProfileCache receives no new column here; it was created earlier in the schema-200
		// block from its desired definition, so only FK_upropc_tenantId is added. This loop has no
		// break, so every desired key with that name is created.
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_upropc_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
			}
		}
		
		// change for IBPM Properties
		//delete records in IbpmProps if any exists
		handler.deleteFromTable(IBPM_PROPERTIES);
		//Add columns to Ibpm properties table tenantId
		Table ibpmPropertiesTable = Util.getTableForName(IBPM_PROPERTIES, desiredTables);
		// IBPMProperties was emptied just above, and no tenant setter is called for it. The NOT
		// NULL constraint and the new primary key below are therefore applied to an empty table.
		check = handler.doesColumnExistForTable(IBPM_PROPERTIES, "tenantId" );
		Column columnToAddInIbpmProperties = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable(IBPM_PROPERTIES, columnToAddInIbpmProperties);
			check = true;
		}
		//drop existing primary key
		Column [] ibpmPropTableColumns = ibpmPropertiesTable.getColumns();
		String pkConstraintForIbpmProp = null;
		for (int i=0;i<ibpmPropTableColumns.length;i++)
		{
			pkConstraintForIbpmProp = handler.getPKConstraintNameForColumn(ibpmPropertiesTable.getName(),ibpmPropTableColumns[i]);
			if (pkConstraintForIbpmProp != null)
			{
				handler.deletePKConstraint(ibpmPropertiesTable.getName(), pkConstraintForIbpmProp);
				cLog.deletedObject("primary key", pkConstraintForIbpmProp);
				break;
			}
		}	
		//create NOT NULL constraint for IbpmProps tenantId
		if (handler.isColumnNullable(IBPM_PROPERTIES, columnToAddInIbpmProperties))
		{
			handler.createNotNullConstraint(IBPM_PROPERTIES, columnToAddInIbpmProperties, false);
		}
		
		handler.createPKForTable(ibpmPropertiesTable, "PK_IbpmProperties_TenantId");
		cLog.createdObject("primary key", "PK_IbpmProperties_TenantId");
		//create Index
		handler.createIndex(Util.getIndexForName("idx_ibpmProperties1", desiredIndexes),false);
		//creating desired FK for IBPM Properties
		desiredForeignKey = Util.getForeignKeysForTable(ibpmPropertiesTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_props_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
		
		//add column to AdvSearch 
		Table advanceSearchTable = Util.getTableForName("AdvanceSearch", desiredTables);
		// AdvanceSearch is handled last, with setTenantIdInAdvSchTable, PK_AdvSch_TenantId,
		// idx_advsch1 and FK_advsch_tenantId in the same order as the user tables.
		check = handler.doesColumnExistForTable("AdvanceSearch", "tenantId" );
		Column columnToAddInAdvSearch = new Column("tenantId", "udtId", true, cLog);
		if (!check)
		{
			handler.addColumnToTable("AdvanceSearch", columnToAddInAdvSearch);
			check = true;
		}
		//drop existing primary key
		Column [] advSearchTableColumns = advanceSearchTable.getColumns();
		String pkConstraintForAdvSearch = null;
		for (int i=0;i<advSearchTableColumns.length;i++)
		{
			pkConstraintForAdvSearch = handler.getPKConstraintNameForColumn(advanceSearchTable.getName(),advSearchTableColumns[i]);
			if (pkConstraintForAdvSearch != null)
			{
				handler.deletePKConstraint(advanceSearchTable.getName(), pkConstraintForAdvSearch);
				cLog.deletedObject("primary key", pkConstraintForAdvSearch);
				break;
			}
		}	
		//update advsearch table with tenantId
		handler.setTenantIdInAdvSchTable();
		//create NOT NULL constraint for advsearch tenantId
		if (handler.isColumnNullable("AdvanceSearch", columnToAddInAdvSearch))
		{
			handler.createNotNullConstraint("AdvanceSearch", columnToAddInAdvSearch, false);
		}
		
		handler.createPKForTable(advanceSearchTable, "PK_AdvSch_TenantId");
		cLog.createdObject("primary key", "PK_AdvSch_TenantId");
		//create index
		handler.createIndex(Util.getIndexForName("idx_advsch1", desiredIndexes),false);
		
		//creating desired FK for Advanced Search
		desiredForeignKey = Util.getForeignKeysForTable(advanceSearchTable.getName(), desiredForeignKeys);
		for (int i=0; i<desiredForeignKey.length; i++)
		{
			if (desiredForeignKey[i].getName().equalsIgnoreCase("FK_advsch_tenantId"))
			{
				handler.createForeignKey(desiredForeignKey[i]);		
				break;
			}
		}
	}
	
	/**
	 * Copies the UDA values from the 'UdaValues' table into the 'WLUdaValues' table, one UDA type at a time.
	 * 
	 * @throws Exception
	 *             If copying fails.
	 * @throws SQLException
	 *             If the SQL query failed.
	 */
	private void copyContent() throws Exception, SQLException
	{
		// Runs seven passes, one for each udaType value 8, 1, 4, 2, 9, 0 and 3. Each pass builds a
		// new ContentCopy from UdaValues into WLUdaValues with processInstanceId, udaName and
		// udaType mapped to themselves, plus one value column. Rows whose udaType matches none of
		// these conditions are selected by no pass.
		dLog.prn(2, "copyContent(): Started");
		
		ContentCopy copyInfo;

		/*
		 * udaType 8: stringValue to bigDecimalValue
		 */
		copyInfo = new ContentCopy(UDA_VALUES, WLUDA_VALUES);
		copyInfo.addColumnPair("processInstanceId", "processInstanceId");
		copyInfo.addColumnPair("udaName", "udaName");
		copyInfo.addColumnPair("udaType", "udaType");
		// Types 8 and 9 are the only passes whose source and target value columns differ; the
		// other five copy a value column into the same-named column.
		copyInfo.addColumnPair("stringValue", "bigDecimalValue");
		// The condition compares udaType using "=" against String.valueOf(8), which is the text
		// "8"; each later pass changes only this number and the value column.
		copyInfo.addCopyCondition(new CriteriaStruct("udaType", "=", String.valueOf(8)));
		handler.copyData(copyInfo);

		/*
		 * udaType 1: stringValue
		 */
		copyInfo = new ContentCopy(UDA_VALUES, WLUDA_VALUES);
		copyInfo.addColumnPair("processInstanceId", "processInstanceId");
		copyInfo.addColumnPair("udaName", "udaName");
		copyInfo.addColumnPair("udaType", "udaType");
		copyInfo.addColumnPair("stringValue", "stringValue");
		copyInfo.addCopyCondition(new CriteriaStruct("udaType", "=", String.valueOf(1)));
		handler.copyData(copyInfo);

		/*
		 * udaType 4: longValue
		 */
		copyInfo = new ContentCopy(UDA_VALUES, WLUDA_VALUES);
		copyInfo.addColumnPair("processInstanceId", "processInstanceId");
		copyInfo.addColumnPair("udaName", "udaName");
		copyInfo.addColumnPair("udaType", "udaType");
		copyInfo.addColumnPair("longValue", "longValue");
		copyInfo.addCopyCondition(new CriteriaStruct("udaType", "=", String.valueOf(4)));
		handler.copyData(copyInfo);

		/*
		 * udaType 2: intValue
		 */
		copyInfo = new ContentCopy(UDA_VALUES, WLUDA_VALUES);
		copyInfo.addColumnPair("processInstanceId", "processInstanceId");
		copyInfo.addColumnPair("udaName", "udaName");
		copyInfo.addColumnPair("udaType", "udaType");
		copyInfo.addColumnPair("intValue", "intValue");
		copyInfo.addCopyCondition(new CriteriaStruct("udaType", "=", String.valueOf(2)));
		handler.copyData(copyInfo);

		/*
		 * udaType 9: longValue to dateValue
		 */
		copyInfo = new ContentCopy(UDA_VALUES, WLUDA_VALUES);
		copyInfo.addColumnPair("processInstanceId", "processInstanceId");
		copyInfo.addColumnPair("udaName", "udaName");
		copyInfo.addColumnPair("udaType", "udaType");
		copyInfo.addColumnPair("longValue", "dateValue");
		copyInfo.addCopyCondition(new CriteriaStruct("udaType", "=", String.valueOf(9)));
		// Each copyData call runs in turn, and a failure propagates out of copyContent, so
		// upgradeExistingSchema stops before UdaValues is dropped.
		handler.copyData(copyInfo);

		/*
		 * udaType 0: booleanValue
		 */
		copyInfo = new ContentCopy(UDA_VALUES, WLUDA_VALUES);
		copyInfo.addColumnPair("processInstanceId", "processInstanceId");
		copyInfo.addColumnPair("udaName", "udaName");
		copyInfo.addColumnPair("udaType", "udaType");
		copyInfo.addColumnPair("booleanValue", "booleanValue");
		copyInfo.addCopyCondition(new CriteriaStruct("udaType", "=", String.valueOf(0)));
		handler.copyData(copyInfo);

		/*
		 * udaType 3: floatValue
		 */
		copyInfo = new ContentCopy(UDA_VALUES, WLUDA_VALUES);
		copyInfo.addColumnPair("processInstanceId", "processInstanceId");
		copyInfo.addColumnPair("udaName", "udaName");
		copyInfo.addColumnPair("udaType", "udaType");
		copyInfo.addColumnPair("floatValue", "floatValue");
		copyInfo.addCopyCondition(new CriteriaStruct("udaType", "=", String.valueOf(3)));
		handler.copyData(copyInfo);

		dLog.prn(2, "copyContent(): Completed");
	}

	/**
	 * Creates WLUdaValues from its desired definition, then every desired index and every desired
	 * foreign key for it. A missing definition throws before anything is created; one loop
	 * variable serves both loops.
	 */
	private void createWLUdaValuesTable() throws Exception, SQLException
	{
		dLog.prn(2, "createWLUdaValuesTable(): Started");
		
	    int i;
		Table wlUdaValuesTable = Util.getTableForName(WLUDA_VALUES, desiredTables);

		if (wlUdaValuesTable == null)
			throw new Exception("Information on required table not found!");

		// Create the 'WLUdaValues' table
		handler.createTable(wlUdaValuesTable);
		cLog.createdObject("table", WLUDA_VALUES);

		// create indices for 'WLUdaValues'
		Index[] wlUdaValuesIndices = Util.getIndicesForTable(WLUDA_VALUES, desiredIndexes);
		for (i = 0; i < wlUdaValuesIndices.length; i++)
			handler.createIndex(wlUdaValuesIndices[i], false);

		// Create foreign keys
		ForeignKey[] foreignKeysForTable = Util.getForeignKeysForTable(WLUDA_VALUES, desiredForeignKeys);
		for (i = 0; i < foreignKeysForTable.length; i++)
			handler.createForeignKey(foreignKeysForTable[i]);

		dLog.prn(2, "createWLUdaValuesTable(): Completed");
	}

	/**
	 * Creates each of the four LUM tables in order, with no indexes or keys. If a later name lacks
	 * a definition, the tables already created remain when the Exception is thrown.
	 */
	private void createLUMTables() throws Exception, SQLException
	{
		dLog.prn(2, "createLUMTables(): Started");
		
	  	Table tableObj;

		for (int i = 0; i < LUM_TABLES.length; i++)
		{
			tableObj = Util.getTableForName(LUM_TABLES[i], desiredTables);
			if (tableObj == null)
				throw new Exception("Information on required table not found!");
			handler.createTable(tableObj);
			cLog.createdObject("table", LUM_TABLES[i]);
		}

		dLog.prn(2, "createLUMTables(): Completed");
	}

	/**
	 * Creates IBPMProperties from its desired definition only; makeSAASRelatedChanges later adds
	 * its tenantId index and foreign key.
	 */
	private void createIBPMPropTable() throws Exception, SQLException
	{
		dLog.prn(2, "createIBPMPropTable(): Started");
	
		Table tableObj = Util.getTableForName(IBPM_PROPERTIES, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");

		handler.createTable(tableObj);
		cLog.createdObject("table", IBPM_PROPERTIES);

		dLog.prn(2, "createIBPMPropTable(): Completed");
	}

	/**
	 * Creates WorkflowApplication bare; its primary key, indexes and tenant foreign key are added
	 * later by makeSAASRelatedChanges.
	 */
	private void createWorkflowApplicationTable() throws Exception, SQLException
	{
		dLog.prn(2, "createWorkflowApplicationTable(): Started");
		
		Table tableObj = Util.getTableForName(WORKFLOW_APPLICATION, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");

		handler.createTable(tableObj);
		cLog.createdObject("table", WORKFLOW_APPLICATION);

		dLog.prn(2, "createWorkflowApplicationTable(): Completed");
	}
	
 	/**
 	 * Creates ApplicationErrorNode without indexes or keys; a missing definition throws before any
 	 * DDL runs.
 	 */
 	private void createErrorNodeTable() throws Exception, SQLException {
	    
		dLog.prn(2, "createErrorNodeTable(): Started");
		Table tableObj = Util.getTableForName(ERROR_NODE, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");
		
		handler.createTable(tableObj);
		cLog.createdObject("table", ERROR_NODE);

		dLog.prn(2, "createErrorNodeTable(): Completed");
 	}

	/**
	 * Creates the Tenant table only; makeSAASRelatedChanges adds its idx_tenant1 index right after
	 * this call.
	 */
	private void createTenantTable() throws Exception, SQLException
	{
		dLog.prn(2, "createTenantTable(): Started");
		
		Table tableObj = Util.getTableForName(TENANT, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");

		handler.createTable(tableObj);
		cLog.createdObject("table", TENANT);

		dLog.prn(2, "createTenantTable(): Completed");
	}

	/**
	 * Creates an entirely new DB schema. This is done by creating all the required data types, tables, views, procedures, indices and foreign keys.
	 * 
	 * @throws SQLException
	 *             If some SQL operation fails.
	 * @throws DbOperationFailed 
	 *             If some DB operation fails.
	 */
	public void createNewSchema() throws SQLException, DbOperationFailed
	{
		dLog.prn(2, "createNewSchema(): Started");

		// Order matters here. Data types come before any table, and all tables before views and
		// procedures. Indexes and foreign keys are created only once every table exists, so a key
		// may point at any table regardless of its position in desiredTables.
		int i;

		// Create new data types
		for (i = 0; i < DbActionHandler.allNewDataTypes.length; i++)
			handler.createDataType(DbActionHandler.allNewDataTypes[i]);

		// Create all tables
		for (i = 0; i < desiredTables.length; i++)
		{
			// Every desired table is created and logged, with no existence checks, so this path
			// expects an empty schema.
			handler.createTable(desiredTables[i]);
			cLog.createdObject("table", desiredTables[i].getName());
		}

		// Fill in the (SQL) code for static views
		cLog.logMessage("Creating views");
		viewCreator.createAllViews();

		// Fill in the stored procedures for this schema version
		cLog.logMessage("Creating procedures");
		handler.createAllProcedures();

		// Create all indizes
		cLog.logMessage("Creating indices");
		for (i = 0; i < desiredIndexes.length; i++)
			handler.createIndex(desiredIndexes[i], false);

		// Create all foreign key constraints
		cLog.logMessage("Creating foreign key constraints");
		for (i = 0; i < desiredForeignKeys.length; i++)
			handler.createForeignKey(desiredForeignKeys[i]);

		cLog.logMessage("Supplement Analytic Event Msg Table");
		// The same supplementAnalyticsEventMsgItem call runs in the upgrade path right after
		// AnalyticsEventMsg is created.
		handler.supplementAnalyticsEventMsgItem();

		cLog.logMessage("Setting initial values");
		// Unlike the upgrade path, a new schema also gets setInitialValuesForMaxId;
		// setInitialValuesForTenant is not called here.
		initialSetter.setVersionInformation(productInfo, build, SCHEMA_ID, SCHEMA_BUILD);
		initialSetter.setInitialValuesForMaxId();

		dLog.prn(2, "createNewSchema(): Completed");
	}

	/**
	 * Gives the ID of the schema that is (expected to be) created or getting upgraded.
	 * 
	 * @return Schema ID.
	 */
	public static int getSchemaId()
	{
		// Static, so it needs no instance, and it returns the same SCHEMA_ID that both paths
		// write.
		return SCHEMA_ID;
	}

	/**
	 * Creates AnalyticsEventMsg and its desired indexes, without foreign keys, then calls
	 * supplementAnalyticsEventMsgItem as createNewSchema does after all tables.
	 */
	private void createAnalyiticsIntegtatonItems() throws Exception, SQLException
	{
		dLog.prn(2, "createAnalyiticsIntegtatonItems(): Started");
	
		Table tableObj = Util.getTableForName(ANALYTICS_EVENT_MSG, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");

		handler.createTable(tableObj);
		cLog.createdObject("table", ANALYTICS_EVENT_MSG);

		// create indices for 'AnalyticsEventMsg'
		Index[] AnalyticsEventMsgIndices = Util.getIndicesForTable(ANALYTICS_EVENT_MSG, desiredIndexes);
		for (int i = 0; i < AnalyticsEventMsgIndices.length; i++)
			handler.createIndex(AnalyticsEventMsgIndices[i], false);
		
		handler.supplementAnalyticsEventMsgItem();
		
		dLog.prn(2, "createAnalyiticsIntegtatonItems(): Completed");
	}

	/**
	 * Creates UserProfileCache with its desired indexes; its tenant foreign key is added later by
	 * makeSAASRelatedChanges.
	 */
	private void createUserProfileCacheTable() throws Exception, SQLException {
		dLog.prn(2, "createUserProfileCacheTable(): Started");
		
		Table tableObj = Util.getTableForName(USER_PROFILE_CACHE, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");

		handler.createTable(tableObj);
		cLog.createdObject("table", USER_PROFILE_CACHE);

		// create indices for 'UserProfileCache'
		Index[] UserProfileCacheIndices = Util.getIndicesForTable(USER_PROFILE_CACHE, desiredIndexes);
		for (int i = 0; i < UserProfileCacheIndices.length; i++)
			handler.createIndex(UserProfileCacheIndices[i], false);	
		
		dLog.prn(2, "createUserProfileCacheTable(): Completed");
	}

	/**
	 * Creates the Comments table only; the caller adds its foreign keys and indexes right after.
	 */
	private void createCommentTable() throws Exception, SQLException {
		dLog.prn(2, "createCommentTable(): Started");
		Table tableObj = Util.getTableForName(COMMENT, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");

		handler.createTable(tableObj);
		cLog.createdObject("table", COMMENT);

		dLog.prn(2, "createCommentTable(): Completed");
	}
	
	/**
	 * Creates EmailMessage, then all its desired foreign keys before its indexes, using the
	 * one-argument createIndex overload; the caller runs it only when the table is absent.
	 */
	private void createEmailMessageTable() throws Exception, SQLException
	{
		dLog.prn(2, "createEmailMessageTable(): Started");
		
		Table tableObj = Util.getTableForName(EMAIL_MESSAGE, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");

		handler.createTable(tableObj);
		cLog.createdObject("table", EMAIL_MESSAGE);

		// Create Foriegn Key for EMAIL_MESSAGE
		ForeignKey desiredForeignKey[] = Util.getForeignKeysForTable(
				EMAIL_MESSAGE, desiredForeignKeys);
		for (int i = 0; i < desiredForeignKey.length; i++) {
			handler.createForeignKey(desiredForeignKey[i]);
		}
		// Create indices on EMAIL_MESSAGE
		Index desiredIndex[] = Util
				.getIndicesForTable(EMAIL_MESSAGE, desiredIndexes);
		for (int i = 0; i < desiredIndex.length; i++) {
			handler.createIndex(desiredIndex[i]);
		}
		dLog.prn(2, "createEmailMessageTable(): Completed");
	}
	
	/**
	 * Only when the column is absent is it added, then insertDefaultDateIntoColumn is called with
	 * the desired ProcessInstance table, then NOT NULL is applied. When the check finds the
	 * column, nothing changes, including its nullability.
	 */
	private void addDueDateExpireTimeToProcInst() throws SQLException {
		dLog.prn(2, "addDueDateExpireTimeToProcInst(): Started");
		boolean check = handler.doesColumnExistForTable("ProcessInstance",
		"dueDateExpireTime");
		Column columnToAddToProcInst = new Column("DueDateExpireTime",
		"udtDate", true, cLog);
		if (!check) {
			// Add new column
			handler.addColumnToTable("ProcessInstance", columnToAddToProcInst);
			Table procInstTable = Util.getTableForName("ProcessInstance",
					desiredTables);
			handler.insertDefaultDateIntoColumn(procInstTable,
					columnToAddToProcInst);
			handler.createNotNullConstraint("ProcessInstance",
					columnToAddToProcInst, false);
		}
		dLog.prn(2, "addDueDateExpireTimeToProcInst(): Completed");
	}

	/**
	 * isDueDate is added only when absent, with no default value and no NOT NULL constraint.
	 */
	private void addIsDueDateToProcTimerDef() throws SQLException {
		dLog.prn(2, "addIsDueDateToProcTimerDef(): Started");
		boolean check = handler.doesColumnExistForTable("ProcessTimerDefinition",
		"isDueDate");
		Column columnToAddToProcessTimerDef = new Column("isDueDate",
		"udtBoolean", true, cLog);
		if (!check) {
			// Add new column
			handler.addColumnToTable("ProcessTimerDefinition", columnToAddToProcessTimerDef);
		}
		dLog.prn(2, "addIsDueDateToProcTimerDef(): Completed");
	}
	
	/**
	 * Adds label and activityTypeId to ActivityInstance when absent and calls
	 * updateActivityInstanceColumns. It then applies NOT NULL to each column that is still
	 * nullable and calls updateArrowInstanceLabel last. Unlike the table helpers, it writes no
	 * debug lines.
	 */
	private void makeDynamicBPMChanges() throws Exception {
		boolean bTag = handler.doesColumnExistForTable(ACT_INST,"label");
		Column colToAdd1 = new Column("label", "udtLabel", true, cLog);
		if (!bTag) {
			// Add new column to table: ActivityInstance.[label]
			handler.addColumnToTable(ACT_INST, colToAdd1);
		}

		bTag = handler.doesColumnExistForTable(ACT_INST,"activityTypeId");
		Column colToAdd2 = new Column("activityTypeId", "udtType", true, cLog);
		if (!bTag) {
			// Add new column to table: ActivityInstance.[activityTypeId]
			handler.addColumnToTable(ACT_INST, colToAdd2);
		}		
		
		//update activity instance columns
		handler.updateActivityInstanceColumns();
		
		if (handler.isColumnNullable(ACT_INST, colToAdd1))
			handler.createNotNullConstraint(ACT_INST, colToAdd1, false);
		
		if (handler.isColumnNullable(ACT_INST, colToAdd2))
			handler.createNotNullConstraint(ACT_INST, colToAdd2, false);
		
		//update arrow instance label
		handler.updateArrowInstanceLabel();
	}

	/**
	 * Creates ApplicationTimer, then its desired indexes, then its desired foreign keys; a missing
	 * definition throws before the table is created.
	 */
	private void createApplicationTimerTable() throws Exception, SQLException {
		dLog.prn(2, "createApplicationTimerTable(): Started");
		
		Table tableObj = Util.getTableForName(APPLICATION_TIMER, desiredTables);
		if (tableObj == null)
			throw new Exception("Information on required table not found!");

		handler.createTable(tableObj);
		cLog.createdObject("table", APPLICATION_TIMER);

		// create indices for 'applicationTimer'
		Index[] UserProfileCacheIndices = Util.getIndicesForTable(APPLICATION_TIMER, desiredIndexes);
		for (int i = 0; i < UserProfileCacheIndices.length; i++)
			handler.createIndex(UserProfileCacheIndices[i], false);	
		
		//create Foreign key for ApplicationTimer
		ForeignKey desiredForeignKey[] = Util.getForeignKeysForTable(
				APPLICATION_TIMER, desiredForeignKeys);
		for (int i = 0; i < desiredForeignKey.length; i++) 
			handler.createForeignKey(desiredForeignKey[i]);	
		
		dLog.prn(2, "createApplicationTimerTable(): Completed");
	}

}
