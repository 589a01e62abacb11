/*
 * Builds one report by printing a line per call to a single PrintWriter that the constructor
 * chooses once. The constructor must run first and close last; everything in between may be called
 * in any order and lands in call order. Indentation shows nesting: two spaces for table results,
 * four for column results, six for row dumps. Table and column names are upper-cased, except in
 * logColumnCheck.
 */
package com.belnonex.iflow.dbadapter.impl.verify;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

/**
 * Writes the report of the Verifier: which tables and columns were checked, what is missing,
 * which rows hold NULL values, and the result. The report goes to verifier.log in the log
 * directory, or to the console when no directory is given or the file cannot be opened.
 */
public class Logger {

	private static final String LOG_FILE = "verifier.log";

	private PrintWriter out;

	/**
	 * True only when out wraps the log file, so close knows whether it owns the stream.
	 */
	private boolean toFile;

	public Logger(String logDir) {
		if (logDir != null) {
			try {
				// Autoflush is on, so every println reaches the file at once and the report
				// survives even if close is never called.
				out = new PrintWriter(new FileWriter(new File(logDir, LOG_FILE)), true);
				toFile = true;
			} catch (IOException e) {
				// On failure out stays null, and the check below falls back to the console.
				System.out.println("Cannot open " + new File(logDir, LOG_FILE) + ": " + e);
			}
		}
		if (out == null) {
			out = new PrintWriter(System.out, true);
		}
	}

	public void logIntro() {
		out.println("Database consistency check, " + new Date());
	}

	public void logTableCheck(String tableName) {
		out.println();
		out.println("Checking table " + tableName.toUpperCase());
	}

	public void logTableNotFound(String tableName) {
		out.println("  Table " + tableName.toUpperCase() + " not found");
	}

	public void logTableValuesOkay(String tableName) {
		out.println("  Table " + tableName.toUpperCase() + ": okay");
	}

	public void logTableValuesNotOkay() {
		out.println("  Table has problems");
	}

	public void logColumnCheck(String columnName) {
		out.println("  Checking column " + columnName);
	}

	public void logColumnNotFound(String columnName) {
		out.println("    Column " + columnName.toUpperCase() + " not found");
	}

	public void logColumnOkay(String columnName) {
		out.println("    Column " + columnName.toUpperCase() + ": okay");
	}

	public void logNullValuesFound(String columnName, int count) {
		out.println("    Column " + columnName.toUpperCase() + ": " + count + " NULL values");
	}

	/**
	 * The problem and, if rows are given, one line per row with its column values.
	 */
	public void logDetails(ResultSet rows, String tableName, String problem) {
		out.println("    " + problem);
		if (rows == null) {
			return;
		}
		try {
			ResultSetMetaData md = rows.getMetaData();
			// Reads the result set to its end, so the caller cannot read the same rows again
			// afterwards.
			while (rows.next()) {
				StringBuffer line = new StringBuffer("      ").append(tableName.toUpperCase()).append(':');
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Column indexes start at 1; a SQL NULL prints as "null", so table "t" with
					// columns A and B gives "      T: A=1 B=null".
					line.append(' ').append(md.getColumnName(i)).append('=').append(rows.getString(i));
				}
				out.println(line);
			}
		} catch (SQLException e) {
			// A read error goes into the report instead of being thrown, so the check keeps
			// running.
			logException(e);
		}
	}

	public void logIntegrityCheckBegin() {
		out.println();
		out.println("Checking the relations between the tables");
	}

	public void logForeignKeyCheckStartsForTable(String tableName, String columnName) {
		out.println();
		out.println("Checking the references of " + tableName.toUpperCase() + "." + columnName.toUpperCase());
	}

	public void logOrphanEntriesExist(int count, String originTable, String originColumn, String targetTable,
			String targetColumn) {
		out.println("  " + count + " entries of " + originTable.toUpperCase() + "." + originColumn.toUpperCase()
			+ " have no partner in " + targetTable.toUpperCase() + "." + targetColumn.toUpperCase());
	}

	public void logOrphanEntriesDoNotExist() {
		out.println("  All entries have a partner");
	}

	public void logString(String text) {
		out.println(text);
	}

	public void logException(Exception e) {
		out.println("Error: " + e);
		e.printStackTrace(out);
	}

	public void logNoProblemsAtAll() {
		out.println();
		out.println("No problems found.");
	}

	public void logProblemsExist() {
		out.println();
		out.println("Problems found, see above.");
	}

	public void close() {
		out.flush();
		// The console writer is flushed but never closed, because closing it would also close
		// System.out.
		if (toFile) {
			out.close();
		}
	}
}
