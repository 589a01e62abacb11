/*
 * Chooses, for each kind of data-access object, which implementation to build over a given
 * StatementHandler. Every static method reads the database name from the handler's usage context.
 * When that name contains the tested substring it returns the SYMFO subclass, and otherwise the
 * base class. The handler is passed straight to the chosen constructor, so the returned object
 * works through the caller's handler. No state is kept here, and the private constructor leaves
 * only the static methods usable.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOActivityInstance;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOArchivedProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOArchivedProcessInstance;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOGroup;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOGroupOperations;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOHistory;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOProcessInstance;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOSearch;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOTenant;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOUser;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOUserProfile;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOUserProfileCache;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOWLUdaValues;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOWorkItem;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOWorkItemOperations;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

/**
 * Factory class for creating db objects.
 * Always use this class to instantiate db objects to ensure you get the right implementation.
 */
public class DbObjectFactory {
  
  // do not instantiate
  private DbObjectFactory() {}

  /**
   * Example: a name such as "MySymfoWAREdb" gives index 2, not -1, so a SYMFOProcessDefinition is
   * returned, while a name without the substring gives -1 and a plain DbProcessDefinition; either
   * way the caller sees the DbProcessDefinition type.
   */
  public static DbProcessDefinition getDbProcessDefinition(StatementHandler stmtHandler) {
    // indexOf is case-sensitive and matches anywhere in the name, so "symfoware" does not match; a
    // null handler, context or name throws NullPointerException before any object is built.
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOProcessDefinition(stmtHandler);
    else
      return new DbProcessDefinition(stmtHandler);
  } 

  /**
   * The return type here uses the DB prefix, so SYMFOGroupOperations is a subtype of
   * DBGroupOperations.
   */
  public static DBGroupOperations getDBGroupOperations(StatementHandler stmtHandler) {
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
        return new SYMFOGroupOperations(stmtHandler);
      else
        return new DBGroupOperations(stmtHandler);
  }
  
  /**
   * The database name is read again on every call rather than cached.
   */
  public static DbActivityInstance getDbActivityInstance(StatementHandler stmtHandler) {
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOActivityInstance(stmtHandler);
    else
      return new DbActivityInstance(stmtHandler);
  }
  
    /**
     * Archived definitions, and archived instances in the next method, each have their own SYMFO
     * subclass.
     */
    public static DbArchivedProcessDefinition getDbArchivedProcessDefinition(StatementHandler stmtHandler) {
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOArchivedProcessDefinition(stmtHandler);
    else
      return new DbArchivedProcessDefinition(stmtHandler);
  } 

  public static DbArchivedProcessInstance getDbArchivedProcessInstance(StatementHandler stmtHandler) {
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOArchivedProcessInstance(stmtHandler);
    else
      return new DbArchivedProcessInstance(stmtHandler);
  } 
  
  /**
   * Returns SYMFOHistory when the name matches and DbHistory otherwise.
   */
  public static DbHistory getDbHistory(StatementHandler stmtHandler) {
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOHistory(stmtHandler);
    else
      return new DbHistory(stmtHandler);
  } 

  /**
   * Each call makes a new object, so callers that need one shared accessor must keep it
   * themselves.
   */
  public static DbProcessInstance getDbProcessInstance(StatementHandler stmtHandler) {
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
        return new SYMFOProcessInstance(stmtHandler);
      else
        return new DbProcessInstance(stmtHandler);
  } 
  
  /**
   * Builds a tenant accessor by the same test as the other methods.
   */
  public static DbTenant getDbTenant(StatementHandler stmtHandler) {
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOTenant(stmtHandler);
    else
      return new DbTenant(stmtHandler);
  } 
  
    
  /**
   * Any caching lives in the returned object, not in this factory.
   */
  public static DbUserProfileCache getDbUserProfileCache(StatementHandler stmtHandler){
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOUserProfileCache(stmtHandler);
    else
      return new DbUserProfileCache(stmtHandler);
  }
  
  /**
   * Work-item operations and single work items, in the next method, get separate accessors.
   */
  public static DbWorkItemOperations getDbWorkItemOperations(StatementHandler stmtHandler){
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOWorkItemOperations(stmtHandler);
    else
      return new DbWorkItemOperations(stmtHandler);
  }
  
 
    public static DbWorkItem getDbWorkItem(StatementHandler stmtHandler){
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOWorkItem(stmtHandler);
    else
      return new DbWorkItem(stmtHandler);
  }
  
  /**
   * Chooses between SYMFOWLUdaValues and DbWLUdaValues.
   */
  public static DbWLUdaValues getDbWLUdaValues(StatementHandler stmtHandler){
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOWLUdaValues(stmtHandler);
    else
      return new DbWLUdaValues(stmtHandler);
  }
      
  /**
   * Builds a search accessor by the same database-name test.
   */
  public static DbSearch getDbSearch(StatementHandler stmtHandler){
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOSearch(stmtHandler);
    else
      return new DbSearch(stmtHandler);
  }
  
  public static DbUserProfile getDbUserProfile(StatementHandler stmtHandler){
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOUserProfile(stmtHandler);
    else
      return new DbUserProfile(stmtHandler);
  }
  
  /**
   * Users, user profiles and groups are each chosen independently by the same test.
   */
  public static DbUser getDbUser(StatementHandler stmtHandler){
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOUser(stmtHandler);
    else
      return new DbUser(stmtHandler);
  }

  public static DbGroup getDbGroup(StatementHandler stmtHandler) {
    if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) //$NON-NLS-1$
      return new SYMFOGroup(stmtHandler);
    else
      return new DbGroup(stmtHandler);
  }
  
}
