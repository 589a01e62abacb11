/*
 * Provides a fixed set of supported database types as shared constants, each wrapping its
 * upper-case name, and turns a type name string back into the matching constant, so callers can
 * compare types by reference instead of by string.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

/**
 * Enum for database types
 */
public class DatabaseType {

    public static final String _DB2 = "DB2";
    public static final String _ORACLE = "ORACLE";
    public static final String _MSSQL = "MSSQL";
    public static final String _SYBASE = "SYBASE";
	public static final String _SYMFOWARE = "SYMFOWARE";

    /**
     * Declared before the constants because static fields initialize in text order; the
     * constructor uses dLog, so moving this line below them would leave it null there.
     */
    private static DebugLog dLog = new DebugLog("DatabaseType");

    public static final DatabaseType DB2 = new DatabaseType(_DB2);
    public static final DatabaseType ORACLE = new DatabaseType(_ORACLE);
    public static final DatabaseType MSSQL = new DatabaseType(_MSSQL);
    public static final DatabaseType SYBASE = new DatabaseType(_SYBASE);
	public static final DatabaseType SYMFOWARE = new DatabaseType(_SYMFOWARE);

    private String type;

    /**
     * Private, so only the five constants above ever exist.
     */
    private DatabaseType(String type) {
        this.type = type;
        dLog.prn(2, "DatabaseType(): Inside Constructor");
    }

    public String getType() {
        return type;
    }

    /**
     * Case-insensitive, e.g. "oracle" returns ORACLE; null or an unknown name matches no branch
     * and throws IllegalArgumentException.
     */
    public static DatabaseType getFromString(String type) {
        dLog.prn(2, "getFromString(): Started");
        if (_DB2.equalsIgnoreCase(type)) {
            dLog.prn(2, "getFromString(): Completed");
            return DB2;
        }
        else if (_ORACLE.equalsIgnoreCase(type)) {
            dLog.prn(2, "getFromString(): Completed");
            return ORACLE;
        }
        else if (_MSSQL.equalsIgnoreCase(type)) {
            dLog.prn(2, "getFromString(): Completed");
            return MSSQL;			
        }
        else if (_SYBASE.equalsIgnoreCase(type)) {
            dLog.prn(2, "getFromString(): Completed");
            return SYBASE;			
        }
		else if (_SYMFOWARE.equalsIgnoreCase(type)) {
            dLog.prn(2, "getFromString(): Completed");
            return SYMFOWARE;			
        }
		dLog.prn(2, "getFromString(): Completed");
        throw new IllegalArgumentException("Database type '" + type + "' is not supported!");
    }
}
