/*
 * Stores trigger definitions in the TriggerDefinition table through a shared StatementHandler,
 * keeping each definition's conditions and actions together as one XML document in the scripts
 * CLOB column. create and update bind each struct's fields to a prepared statement and pass the
 * XML to the handler inside a DataTransferObject keyed by the row id. The two get methods run a
 * query and rebuild one struct per row through populate, which parses that XML back with
 * convertFromXML. A trigger belongs to the process itself when its activityDefinitionId is -1.
 * Every database method sets the handler's current statement and closes it in a finally block, so
 * the handler carries one statement at a time.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DbTriggerDefinition {
    public static final DebugLog dLog = new DebugLog("DBTriggerDefinition");

    /**
     * Handler given to the constructor; every statement, bind, execute and close in this class
     * goes through it.
     */
    private StatementHandler _stmtHandler = null;

    /**
     * Parameter positions 1 to 9 match the set calls in create; scripts is the eighth and is bound
     * as a CLOB.
     */
    private static final String SQL_CREATE = "INSERT INTO TriggerDefinition (id, typeId, processDefinitionId, activityDefinitionId, state, label, description, scripts, hint) VALUES (?,?, ?,?, ?,?, ?,?, ?)";
    /**
     * The id moves to the last parameter as the WHERE key, so update binds every other column one
     * position lower than create does.
     */
    private static final String SQL_UPDATE = "UPDATE TriggerDefinition SET typeId=?, processDefinitionId=?, activityDefinitionId=?, state=?, label=?, description=?, scripts=?, hint =? WHERE id=?";
    /**
     * Selects only triggers attached to the process as a whole, which are marked by
     * activityDefinitionId -1.
     */
    private static final String SQL_GET_FOR_PROC_DEF = "SELECT id, typeId, processDefinitionId, activityDefinitionId, state, label, description, scripts, hint FROM TriggerDefinition WHERE processDefinitionId = ? AND activityDefinitionId = -1";
    private static final String SQL_GET_FOR_ACTIVITY_DEF = "SELECT id, typeId, processDefinitionId, activityDefinitionId, state, label, description, scripts, hint FROM TriggerDefinition WHERE activityDefinitionId = ?";
    private static final String SQL_DELETE_FOR_PROC_DEF = "DELETE FROM TriggerDefinition WHERE processDefinitionId = ? AND activityDefinitionId = -1";
    private static final String SQL_DELETE_FOR_ACTIVITY_DEF = "DELETE FROM TriggerDefinition WHERE activityDefinitionId = ?";

    /**
     * Resolved once from DbObjectNameEnum and used to describe the CLOB row handed to the handler
     * in create and update.
     */
    private static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.TriggerDefinition);
    private static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.TriggerDefinition);
    private static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.TriggerDefinition);


    public DbTriggerDefinition(StatementHandler stmtHandler) {
        _stmtHandler = stmtHandler;
    }

    /**
     * Copies one result row into the struct and splits the scripts XML into conditions (index 0)
     * and actions (index 1). Null description, conditions, actions and hint become empty strings,
     * but label may stay null. Any exception, including XML parse errors, is rethrown as an
     * SQLException through DbUtilities.
     */
    private void populate(ResultSet rs, TriggerDefinitionStruct triggerDef)
    	throws SQLException {
    	
        try {
        	triggerDef.id = rs.getLong("id");
        	triggerDef.typeId = rs.getInt("typeId");
        	triggerDef.processDefinitionId = rs.getLong("processDefinitionId");
        	triggerDef.activityDefinitionId = rs.getLong("activityDefinitionId");
        	triggerDef.state = rs.getInt("state");
        	triggerDef.label = rs.getString("label");
        	triggerDef.description = rs.getString("description");
        	
            String xml = _stmtHandler.getClob(rs, "scripts");
            //Workaround for JTurbo CLOB handling which seem to double the apostrophes  
            if (_stmtHandler.getUsageContext().getDriverName().startsWith("JTurbo")) {
                // For example, a stored "it''s" comes back as "it's". Every doubled apostrophe is
                // collapsed, not just those the driver added.
                xml = xml.replaceAll("''", "'");
            }
            String[] scripts = null;
            // Each slot is null when its element is absent from the XML; the checks below turn
            // those nulls into empty strings.
            scripts = convertFromXML(xml);
        	triggerDef.conditions = scripts[0];
            triggerDef.actions = scripts[1];
            
        	triggerDef.hint = rs.getString("hint");
        
	        // Set empty to non-existing strings
	        if (triggerDef.description == null) {
	            triggerDef.description = "";
	        }
	        if (triggerDef.conditions == null) {
	            triggerDef.conditions = "";
	        }
	        if (triggerDef.actions == null) {
	            triggerDef.actions = "";
	        }
	        if (triggerDef.hint == null) {
	            triggerDef.hint = "";
	        }
        } catch (Exception e) {
            DbUtilities.catchAndThrowAsSQLException(e, "populate");
        }
    }

    /**
     * Wraps the struct in a one-element array so both overloads share the same statement setup and
     * cleanup.
     */
    public void create(TriggerDefinitionStruct triggerDef) throws SQLException {
        TriggerDefinitionStruct[] triggerDefs = new TriggerDefinitionStruct[1];
        triggerDefs[0] = triggerDef;
        create(triggerDefs);
    }
    
    public void create(TriggerDefinitionStruct[] triggerDefs) throws SQLException {
        dLog.prn(2, "create()");
        // A null or empty array returns before any statement is set, so there is nothing to close.
        if (triggerDefs == null || triggerDefs.length <= 0) {
            return;
        }
        
        _stmtHandler.setStatement(SQL_CREATE);

        // One DataTransferObject serves the whole loop; each pass sets the id and CLOB bytes and
        // calls addRow before the object goes to setClob.
        DataTransferObject _data = new DataTransferObject(tableName);

        try {
        	TriggerDefinitionStruct triggerDef;
            for (int i = 0; i < triggerDefs.length; i++) {
            	triggerDef = triggerDefs[i];
            	
            	_stmtHandler.setLong(1, triggerDef.id);
            	_stmtHandler.setInt(2, triggerDef.typeId);
            	_stmtHandler.setLong(3, triggerDef.processDefinitionId);
            	_stmtHandler.setLong(4, triggerDef.activityDefinitionId);
            	_stmtHandler.setInt(5, triggerDef.state);
            	_stmtHandler.setString(6, triggerDef.label);
            	_stmtHandler.setString(7, triggerDef.description);

                // Null or empty conditions and actions still produce both XML elements, with empty
                // text.
                String xmlString = convertToXML(triggerDef.conditions, triggerDef.actions);

                // The id is passed as a string with NUMERIC type so the handler can identify the
                // row that owns the LOB.
                _data.setColumnDetails(idColumnName,
                        Types.NUMERIC,
                        triggerDef.id + "");
                _data.setLOBDetails(lobColumnName, Types.CLOB, xmlString.getBytes("UTF-8"));
                _data.addRow();

                // Store actual definition
                _stmtHandler.setClob(8, _data);
                
            	_stmtHandler.setString(9, triggerDef.hint);

            	// One insert runs per trigger, so when a later trigger fails, the earlier inserts
            	// have already been executed.
            	_stmtHandler.executeUpdate();
            }
        } catch (Exception e) {
            // Encoding and XML errors from convertToXML also end up here and leave as
            // SQLException.
            DbUtilities.catchAndThrowAsSQLException(e, "create");
        } finally {
            _stmtHandler.closeStatement();
            _data = null;
        }
    }

    /**
     * Returns an empty array, never null, when the process has no process-level triggers. The
     * result set is closed before the statement. populate's SQLException passes straight through,
     * because this method has no catch.
     */
    public TriggerDefinitionStruct[] getForProcessDefinition(long processDefId) throws SQLException {
        dLog.prn(2, "getForProcessDefinition(" + processDefId + ")");
        ResultSet rs = null;
        Vector triggers = new Vector();
        _stmtHandler.setStatement(SQL_GET_FOR_PROC_DEF);
        try {
            _stmtHandler.setLong(1, processDefId);
            rs = _stmtHandler.executeQuery();

            while (rs.next()) {
                TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
                populate(rs,tds);
                triggers.addElement(tds);
            }
        } finally {
        	DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }

        TriggerDefinitionStruct[] triggerDefArray = new TriggerDefinitionStruct[triggers.size()];
        triggers.copyInto(triggerDefArray);
        return triggerDefArray;
    }

    /**
     * Filters on the activity id alone; passing -1 would return the process-level triggers of
     * every process.
     */
    public TriggerDefinitionStruct[] getForActivityDefinition(long actDefId) throws SQLException {
        dLog.prn(2, "getForActivityDefinition(" + actDefId + ")");
        ResultSet rs = null;
        Vector triggers = new Vector();
        _stmtHandler.setStatement(SQL_GET_FOR_ACTIVITY_DEF);;
        try {
            _stmtHandler.setLong(1, actDefId);
            rs = _stmtHandler.executeQuery();

            while (rs.next()) {
                TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
                populate(rs,tds);
                triggers.addElement(tds);
            }
        } finally {
        	DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }

        TriggerDefinitionStruct[] triggerDefArray = new TriggerDefinitionStruct[triggers.size()];
        triggers.copyInto(triggerDefArray);
        return triggerDefArray;
    }

    /**
     * Removes only the process-level triggers; activity-level rows that carry the same
     * processDefinitionId stay in place.
     */
    public void deleteForProcessDefinition(long processDefId) throws SQLException {
        dLog.prn(2, "deleteForProcessDefinition(" + processDefId + ")");
        _stmtHandler.setStatement(SQL_DELETE_FOR_PROC_DEF);
        try {
            _stmtHandler.setLong(1, processDefId);
            
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Deletes by activity id regardless of processDefinitionId.
     */
    public void deleteForActivityDefinition(long actDefId) throws SQLException {
        dLog.prn(2, "deleteForActivityDefinition(" + actDefId + ")");
        _stmtHandler.setStatement(SQL_DELETE_FOR_ACTIVITY_DEF);
        try {
            _stmtHandler.setLong(1, actDefId);
            
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }
    
    public void update(TriggerDefinitionStruct triggerDef) throws SQLException {
        TriggerDefinitionStruct[] triggerDefs = new TriggerDefinitionStruct[1];
        triggerDefs[0] = triggerDef;
        update(triggerDefs);
    }
    
    /**
     * Same flow as create, but the id is bound last as the WHERE key. The row count from
     * executeUpdate is not checked, so an id with no matching row changes nothing and raises no
     * error here.
     */
    public void update(TriggerDefinitionStruct[] triggerDefs) throws SQLException {
        dLog.prn(2, "update()");
        if (triggerDefs == null || triggerDefs.length <= 0) {
            return;
        }

        _stmtHandler.setStatement(SQL_UPDATE);
        
        DataTransferObject _data = new DataTransferObject(tableName);

        try {
        	TriggerDefinitionStruct triggerDef;
        	for (int i = 0; i < triggerDefs.length; i++) {
        		triggerDef = triggerDefs[i];
        		_stmtHandler.setInt(1, triggerDef.typeId);
            	_stmtHandler.setLong(2, triggerDef.processDefinitionId);
            	_stmtHandler.setLong(3, triggerDef.activityDefinitionId);
            	_stmtHandler.setInt(4, triggerDef.state);
            	_stmtHandler.setString(5, triggerDef.label);
            	_stmtHandler.setString(6, triggerDef.description);

                String xmlString = null;
                // The whole scripts document is rewritten, so conditions and actions are always
                // replaced together.
                xmlString = convertToXML(triggerDef.conditions, triggerDef.actions);
                
                _data.setColumnDetails(idColumnName, Types.NUMERIC, triggerDef.id + "");
                _data.setLOBDetails(lobColumnName, Types.CLOB, xmlString.getBytes("UTF-8"));
                _data.addRow();

                // Store actual data
                _stmtHandler.setClob(7, _data);
            	
            	_stmtHandler.setString(8, triggerDef.hint);
                
            	_stmtHandler.setLong(9, triggerDef.id);

            	_stmtHandler.executeUpdate();
        	}
        } catch (Exception e) {
            DbUtilities.catchAndThrowAsSQLException(e,"update");
        } finally {
            _stmtHandler.closeStatement();
            _data = null;
        }
    }
    
    /**
     * Builds a scripts root element with a conditions child and an actions child, then serializes
     * the document to a string. Null and empty inputs both become empty elements, so both children
     * are always present for convertFromXML. An UnsupportedEncodingException is logged and
     * rethrown wrapped in DbOperationFailed with code 19604.
     */
    private static String convertToXML(String conditions, String actions)
    	throws Exception {
        try
        {
            Document doc = DOMUtils.createDocument();

            // Write the conditions and actions as sub-elements of the "scripts" tag
            Element elem = doc.createElement("scripts");

            String condValue = "";
            if (conditions != null && conditions.length() > 0) {
            	condValue = conditions;
            }
            DOMUtils.createChildElement(doc,
                                        elem,
                                        "conditions",
                                        condValue);
            String actValue = "";
            if (actions != null && actions.length() > 0) {
            	actValue = actions;
            }
            DOMUtils.createChildElement(doc,
                                        elem,
                                        "actions",
                                        actValue);

            doc.appendChild(elem);
            String scripts = DOMUtils.convertDomToString(doc);
            // The full XML is logged only when the trace flag is set.
            if (DebugLog.TRACE_INF)
                dLog.prn("convertToXML: scripts = " + scripts);

            return scripts;
        }
        catch (UnsupportedEncodingException encodingEx)
        {
            DbOperationFailed sof;
            sof = new DbOperationFailed(19604, encodingEx);
            dLog.prnEx(sof,"convertToXML: " + sof.getMessage());
            throw sof;
        }
    }

    /**
     * Walks the root's child elements and fills slot 0 from conditions and slot 1 from actions.
     * Other tags are ignored. If a tag repeats, the last occurrence wins, and a tag that never
     * appears leaves its slot null.
     */
    private static String[] convertFromXML(String xmlString)
    	throws Exception
	{
    	String[] result = new String[2];
		Element root = DOMUtils.convertStringToDom(xmlString);
	
		Enumeration sElements = DOMUtils.getChildElements(root);
	
		while (sElements.hasMoreElements()) {
			Element e = (Element)sElements.nextElement();
			if (e.getTagName() == null) {
				continue;
			}
			if (e.getTagName().equals("conditions")) {
				result[0] = DOMUtils.textValueOf(e, false);
			} else if (e.getTagName().equals("actions")) {
				result[1] = DOMUtils.textValueOf(e, false);
			}
		}
		
		return result;
	}

}
