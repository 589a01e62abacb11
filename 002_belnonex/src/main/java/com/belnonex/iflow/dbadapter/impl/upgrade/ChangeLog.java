package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** This class is used to log the changes to the database */
public class ChangeLog {

	/** The name of the file to store the data type modifications */
	private static final String LOG_FILE_NAME = "DBChanges";
	
	/** The name of the file to store the errors thrown while executing the batch */
	private static final String ERROR_FILE_NAME = "Error";

	/** The name of the file to store all commands executed */
	private static final String COMMAND_FILE_NAME ="Commands";
	
	/** Suffix append to the file names */
	private static final String FILE_NAME_SUFFIX = ".log";

	/** For logging */
	private DebugLog dLog = new DebugLog ("ChangeLog");

	/** The file to log data type modifications */
	private File file = null;

	/** The file to log the errors thrown while executing the batch */
	private File errFile = null;

	/** The file to log all the commands executed */
	private File commFile = null;

	/** The print stream of the data type file */
	private PrintWriter pout = null;

	/** The print stream of the errors file */
	private PrintWriter errpout = null;

	/** The print stream of the command file */
	private PrintWriter cpout = null;

	/**
	* Instantiates and prepares the ChangeLog log files.
	* @param path The path to the log files.
	**/
	protected ChangeLog (String path) {
		// The constructor either opens all three writers or ends the JVM. Callers never receive an
		// instance with null writers.
		dLog.prn (2, "ChangeLog(): Inside Constructor");
		try {
			// Prepare file names.
			DateFormat dtf = new SimpleDateFormat("dd.MM.yyyy_kk_mm_ss");
			// kk is the hour from 1 to 24, so midnight appears as 24, not 00. The stamp has
			// one-second resolution, so two instances made within the same second get the same
			// three file names.
			String dateString = dtf.format(new Date());
			// The path is joined with "/". A null path becomes the literal directory "null". Every
			// file shares the same dateString, so one run's three logs can be matched by suffix.
			file = new File(path + "/" + LOG_FILE_NAME + "_" + dateString + FILE_NAME_SUFFIX);
			errFile = new File(path + "/" + ERROR_FILE_NAME+ "_" + dateString + FILE_NAME_SUFFIX);
			commFile = new File(path + "/" + COMMAND_FILE_NAME+ "_" + dateString + FILE_NAME_SUFFIX);

			// Create files.
			file.createNewFile();
			// A false return, meaning the file already exists, is ignored. The stream opened below
			// truncates the file either way.
			errFile.createNewFile();
			commFile.createNewFile();

			// Open print streams for files.
			pout = new PrintWriter(new FileOutputStream(file));
			// FileOutputStream is opened without append, and PrintWriter is created without
			// autoflush. Output stays in memory until flush or close.
			errpout = new PrintWriter(new FileOutputStream(errFile));
			cpout = new PrintWriter(new FileOutputStream(commFile));
			}
		catch (IOException e)
			{
			// Any failure to create or open a file stops the whole process with status 1. No
			// exception reaches the caller.
			e.printStackTrace();
			System.exit(1);
			}
		}

	/**
	 * Called before the specific actions to change the database schema are 
	 * going to be performed.
	 */
	public void startBasicDbChanges () {
		// The two blank lines open a section. finishedBasicDbChanges ends it with one blank line.
		pout.println();
		pout.println();
		pout.println("Performing database system specific changes...");
		}

	/**
	 * Called when the basic, i.e, adding new data type changes are done.
	 **/
	public void finishedBasicDbChanges () {
		pout.println("Finished performing the specific changes.");
		pout.println();
		}

	/**
	* Prints the passed exception into the exception log file.
	* @param e The exception thrown.
	**/
	protected void logException (Exception e) {
		// Prints the stacktrace into the file.
		e.printStackTrace(errpout);
		// Two blank lines separate consecutive stack traces in the error file.
		errpout.println();
		errpout.println();
		}

	/** Closes the stream and the files. */
	protected void close () {
		// Flush comes before close so buffered lines reach the files. After close, PrintWriter
		// drops further prints without throwing, so late log calls are silently lost.
		pout.flush(); errpout.flush(); cpout.flush();
		pout.close(); errpout.close(); cpout.close();
	}

	/**
	 * Writes to the log file that a data type that is to be used does not exist
	 * in the current schema and thus has to be added.
	 * @param dataTypeName The new data type's name.
	 */
	public void logDataTypeDoesNotExist (String dataTypeName) {
		// A null dataTypeName throws NullPointerException. toUpperCase uses the default locale, so
		// names with "i" can change under a Turkish locale.
		pout.println ("The data type " + dataTypeName.toUpperCase() +
				" does not exist" +
				" in the current schema.");
		}

	/**
	 * Writes to the log file that a data type that is to be added already exists
	 * in the schema, it won't be recreated.
	 * @param dataTypeName The new data type's name.
	 */
	public void logDataTypeAlreadyExists (String dataTypeName) {
		pout.println ("The data type " + dataTypeName.toUpperCase() +
			" does already exist.");
		}

	/**
	 * Writes to the log file that the data type passed to this method was
	 * created in the schema.
	 * @param dataTypeName The new data type's name.
	 */
	public void logDataTypeCreated (String dataTypeName) {
		pout.println ("MODIFICATION: Created new datatype " + dataTypeName.toUpperCase());
		}
	
	/**
	 * When any error occurs during the action that is currently being executed
	 * this method prints this to the log.
	 */
	public void errorOccured () {
		// This line only points the reader to the error file. The exception itself must be written
		// with logException.
		pout.println ("There was an error during the execution of this step. " +
			"Please see the error log file for more information.");
		}

	/**
	 * Called before the data types are going to be investigated upon.
	 */
	public void scanForDataTypesStarts () {
		pout.println ("---Starting to investigate on the data types of your current schema.");
		}
	
	/**
	 * Called after the data types have been found and stored.
	 */
	public void scanForDataTypesFinished () {
		pout.println ("---Finished the investigation on the data types.");
		pout.println();
		pout.println();
		}

	/**
	 * Called before the tables will be read in.
	 */
	public void startTableDefinitionScan () {
		pout.println();
		pout.println();
		pout.println ("---Starting the scan for all existing tables...");
		}

	/**
	 * Called before a specific table will be checked.
	 * @param tableName The name of the table that will be scanned.
	 */
	public void checkTableDefinition (String tableName) {
		pout.println();
		pout.println ("Scanning table " + tableName);
		}

	/**
	 * Called before a specific column, which belongs to the currently scanned
	 * table, will be checked.
	 * @param columnName The name of the column in question.
	 */
	public void checkColumnDefinition (String columnName) {
		pout.println ("   Checking column " + columnName + "...");
		}
	
	/**
	 * Called when the scan of a certain table has been finished.
	 * @param tableName The name of the table that was scanned.
	 */
	public void finishedTableDefinitionCheck (String tableName) {		
		pout.println ("Finished the scan of table " + tableName);
		pout.println();
		}

	/**
	 * Called if the definition of a column is incorrect and has to be corrected.
	 * @param currentType The current data type of the column.
	 * @param newType The new data type the column will have.
	 * @param column The column object which corresponds to the column in question.
	 * @param isNullable True, if the column has been nullable before, otherwise false.
	 */
	public void changedTypeForColumn (String currentType, String newType,
			Column column, boolean isNullable) {
		// isNullable is the state before the change, and column.isNullable() is the state after
		// it. Only currentType is upper-cased; newType is printed as given.
		pout.println ("         MODIFICATION: Changed the data type from " + 
			currentType.toUpperCase() + " with constraint " + (isNullable ? "NULL" : "NOT NULL") + " to " + 
			newType + " with constraint " + (column.isNullable() ? "NULL" : "NOT NULL"));
		}

	/**
	 * Called if a data type change is needed, but shouldn't be performed.
	 * @param currentType The data type the column is currently having.
	 * @param column The column in question.
	 */
	public void notChangedTypeForColumn (String currentType, Column column) {
		// The target type comes from the column, not from a parameter, and is printed without case
		// change.
		pout.println ("         NOTIFICATION: Did not change the data type from " + 
				currentType.toUpperCase() + " to " + column.getDataType() + ".");
		}

	/**
	 * Called when the column definition was ok.
	 * @param column The column being scanned.
	 */
	public void logColumnDefinitionWasOkay (Column column) {
		pout.println ("         Column definition matches the desired schema's definition.");
		}

	/** Marks as starting deleting the obsolete tables. */
	public void deletingObsoleteTables () {
		pout.println ();
		pout.println ();
		pout.println ("---Starting the deletion of all unused tables...");
		}

	/**
	 * Writes to the log file that the table passed in has been deleted.
	 * @param tableName The table's name.
	 */
	public void deletedTable (String tableName) {
		pout.println ("   MODIFICATION: Deleted table " + tableName + " and all related " + 
			"constraints.");
		}
	
	/**
	 * Writes to the log file that the table passed into this method has 
	 * already been deleted in a previous run.
	 */
	public void tableDoesNotExist (String tableName) {
		pout.println ("   Table " + tableName + " already got deleted");
		}

	/**
	 * Called if foreign keys needed to be deleted, before the table can be 
	 * deleted itself.
	 * @param deletedForeignKeys The names of the foreign keys deleted.
	 */
	public void deletedForeignKeys (String[] deletedForeignKeys) {
		// An empty array writes nothing, and null throws NullPointerException. For {"FK1","FK2"}
		// the output is "   Deleted the foreign keys FK1, FK2 for this table."
		if (deletedForeignKeys.length > 0) {
			pout.print ("   Deleted the foreign keys " + deletedForeignKeys[0]);
			for (int i = 1; i < deletedForeignKeys.length; i++) {
				pout.print (", " + deletedForeignKeys[i]);
				}
			pout.println (" for this table.");
			}
		}

	/**
	 * When a table that is to be deleted is deleted, this method is called 
	 * with the table that is being searched.
	 * @param tableName The name of the table currently looked for.
	 */
	public void searchingTable (String tableName) {
		pout.println ("Scanning for table " + tableName);
		}
	
	/** Marks as finished deleting the obsolete tables. */
	public void finishedDeletingObsoleteTables () {
		pout.println ("---Finished the deletion of all unused tables.");
		pout.println ();
		pout.println ();
		}


	/**
	 * Called whenever a new column needs to be added to an existing table.
	 * @param tableName The name of the table that is being altered.
	 * @param column The column to be created inside the table.
	 */
	public void columnAdded (String tableName, Column column) {
		// Only the column name is upper-cased; the table name is printed as passed.
		pout.println ("   MODIFICATION: Added column " + column.getName().toUpperCase() +
				" to table " + tableName);
		}

	/**
	 * If it has to be checked if a certain column exists, this method can be
	 * called with the name of the column as parameter.
	 * @param columnName The name of the column to check.
	 */
	public void checkColumnForExistence (String columnName) {
		pout.println ("   Checking if column " + columnName + " exists...");
		}

	/**
	 * If the column being looked for has been found this method is called with
	 * the columns name and the corresponding Column object.
	 * @param name The name of the column.
	 * @param column The column object regarding to the column. 
	 */
	public void columnExists (String name, Column column) {
		pout.println ("   Column exists.");
		}

	/**
	 * Since all commands that have been executed for a specific upgrade 
	 * should be recorded this method is called with the command that has been 
	 * performed.
	 * @param statement The statement which has been executed.
	 */
	public void logExecutedCommand (String statement) {
		// Each statement gets a Date.toString() prefix in the default time zone. A statement with
		// line breaks spans several lines after that one prefix.
		cpout.print (new Date().toString() + ": ");
		cpout.println (statement);
		}

	/**
	 * Prints a warning to the log file specified by the text passed in.
	 * @param textToPrint The text to be printed.
	 */
	public void logWarning (String textToPrint) {
		// Warnings go to the error file, not to the main change log.
		errpout.println ("WARNING: " + textToPrint);
		errpout.println ();
		}

	/** Called before the handler initialisation actually starts. */
	public void startHandlerInitialization () {
		pout.println ();
		// print without a newline keeps "Done." from finishedHandlerInitialization on the same
		// line, e.g. "...object handling...Done."
		pout.print ("Loading all data to initialize the data base object handling...");
		}

	/** Called when the handler initialization is completed. */
	public void finishedHandlerInitialization () {
		pout.println ("Done.");
		pout.println ();
		}

	/**
	 * Called when an object has been created in the database. Usually called 
	 * when a table has been created, but views or procedures could be logged 
	 * using it also.
	 * @param objectType The type of the object that has been created.
	 * @param objectName The name of the object that has been created.
	 */
	public void createdObject (String objectType, String objectName) {
		pout.println ("   Created " + objectType + " " + objectName + ".");
		}

	/**
	 * Adds a simple message to the log file.
	 * @param message The message to log.
	 */
	public void logMessage (String message) {
		pout.println (message);
		}

	/**
	 * Logs the deletion of an object with the surrounding result passed in 
	 * below:
	 * ---Deleted [objectType] [objectName] of [parentObjectNamename].
	 * @param objectType The type of the object deleted (table, view, trigger...)
	 * @param parentObjectNamename The name of the parent object of the object 
	 * deleted (e.g. name of the table, when it's a constraint)
	 * @param objectName The name of the object that is being deleted.
	 */
	public void deletedObject (String objectType,
			String parentObjectNamename, String objectName) {
		// The object name is printed before its parent, which differs from the parameter order.
		pout.println ("   Deleted " + objectType + " " + objectName + 
				" of object " + parentObjectNamename);
		}

	/**
	 * Logs the deletion of an object with the surrounding result passed in.
	 * @param objectType The type of the object deleted (table, view, trigger...)
	 * @param objectName The name of the object deleted.
	 */
	public void deletedObject (String objectType, String objectName) {
		pout.println ("   Deleted " + objectType + " " + objectName);
		}

	/**
	 * Adds the name of the object of the type passed in to the log, which is 
	 * tied to the parent object which name is passed to it.
	 * @param objectType The type of the object that has been created.
	 * @param parentObjectName The name of the parent object for the updated 
	 * object (e.g. name of the table, when it's a constraint)
	 * @param objectName The name of the object that is being updated.
	 */
	public void addedObject (String objectType, String parentObjectName,
			String objectName) {
		pout.println ("   Added " + objectType + " " + objectName +
				" to object " + parentObjectName);
		}

	/**
	 * Logs that all entries of the table with the name passed in were deleted.
	 * @param name The name of the table whose data was deleted.
	 */
	public void deleteDataFromTable (String name) {
		pout.println ("   Deleted the data of table " + name);
		}

	/**
	 * Logs the copying of the data from a source table to a target table.
	 * @param sourceTableName The name of the source table.
	 * @param targetTableName The name of the target table.
	 */
	public void copyData (String sourceTableName, String targetTableName) {
		pout.println ("   Copy the data of table " + sourceTableName + " into " +
				"table " + targetTableName);
		}

	/**
	 * Starts the deletion of something in the schema.
	 * @param objectType The type of the object that are being deleted 
	 * (procedure, table, view...).
	 */
	public void startDeletingObjects (String objectType) {
		pout.println ();
		// The plural is made by appending "s": "table" gives "tables", "procedure" gives
		// "procedures".
		pout.println ("Starting to delete the existing " + objectType + "s");
		}

	/**
	 * Marks the finishing of the deletion of an object.
	 * @param objectType The type of the object that has been deleted.
	 */
	public void finishedDeletingObjects (String objectType) {
		pout.println ("Finished deleting the existing " + objectType + "s");
		pout.println ();
		}

	/**
	 * Marks as starting the creation of the objects.
	 * @param objectType The type of the objects that are being created.
	 */
	public void startCreatingObjects (String objectType) {
		pout.println ("Starting to create the required " + objectType + "s");
		}

	/**
	 * Called after the creation of objects has been finished.
	 * @param objectType The type of the objects that were created.
	 */
	public void finishedCreatingObjects (String objectType) {
		pout.println ("Finished creating the required " + objectType + "s");
		pout.println ();
		}

	/**
	 * Records the movement of entries of one table to another. The entries 
	 * moved were based on not satisfying the constraint needed by a column 
	 * and the check of this was the reason that the move was needed.
	 * @param sourceTableName The table from which the entries should be moved.
	 * @param targetTableName The table to which the entries should be moved.
	 * @param sourceColumnName The column name to which the relation is 
	 * checked. 
	 */
	public void moveOrphanEntries (String sourceTableName, String targetTableName,
			String sourceColumnName) {
		pout.println ("   Moved all entries of table " + sourceTableName + " to "
				+ "table " + targetTableName + " that did not suffice the needed foreign "
				+ "key constraint for column " + sourceColumnName);
		}

	/**
	 * Records the renaming of an object in the log file.
	 * @param newName The new name of the object.
	 * @param oldName The old name of the object that was renamed.
	 */
	public void renamedObject (String newName, String oldName) {
		// newName comes first in the parameters but is printed second.
		pout.println ("   Renamed object " + oldName + " to " + newName);
		}
	
	/**
	 * Notifies the user that NULL values where found in the column passed in 
	 * and where replaced by default values before the column was updated to 
	 * NOT NULL constrained.
	 * @param tableName The table which contained the column.
	 * @param columnName The column which was updated to NOT NULL constrained.
	 */
	public void insertedDefaultValues (String tableName, String columnName) {
		pout.println ("   Inserted default values in column " + columnName + " of "
				+ "table " + tableName + " where null values where present.");
		}

	/** Marks the reinvestigation of a column that might be corrupt. */
	public void reinvestigatingColumn (String columnName) {
		pout.println ("   Scanning column " + columnName + " for design");
		}
	}
