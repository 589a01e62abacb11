/*
 * Checks key performance indicator values against their threshold pairs and starts a workflow
 * process when a threshold is crossed. Each call to processThresholdEvent first runs init, which
 * registers the "iflowTrigger" internal context if it is absent and reloads every KPI's thresholds
 * from the database into allThresholdDefs. It then reads each KPI's current value and picks which
 * of its two thresholds applies; fireThreholdEvent starts that threshold's process with the KPI
 * data at most once per alarm interval and writes the new alarm time back to the database.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.server.intf.KPIProcessorIntf;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSR;

import java.util.Vector;

public class KPIProcessor implements KPIProcessorIntf
{
    private static DebugLog dLog = new DebugLog("KPIProcessor");

    /**
     * One entry per KPI that has thresholds, each a ThresholdDefinitionStruct array whose index 0
     * is used as the initial threshold and index 1 as the critical one.
     */
    Vector allThresholdDefs = new Vector();

    private void loadAllThresholds()throws Exception
    {
        DbAccessHelperSR dbService = null;

        // Reset before loading so each reload replaces the previous set rather than adding to it;
        // KPIs whose thresholds array is null are skipped.
        allThresholdDefs = new Vector();

        try {
            dbService = LookupService.getDbAccessHelper();

            KPIDefinitionStruct[] kpiDefs = dbService.getAllKPIs();

            if( kpiDefs != null ) {
                for( int k = 0; k < kpiDefs.length; k++ ) {

                    KPIDefinitionStruct kpiDef = kpiDefs[k];

                    ThresholdDefinitionStruct[] thresholds = kpiDef.thresholds;

                    if( thresholds != null )
                        allThresholdDefs.addElement(thresholds);
                }
            }
        } catch( Exception e ) {
            dLog.prnEx(e, "loadAllThresholds(): Failed to load Threshold definitions.");
            throw e;
        }
    }

    private void init() throws ServerOperationFailed
    {
        try
        {
            // create internal context for engine
            if( ActiveUsers.getServerInternalContext("iflowTrigger") == null  )
                ActiveUsers.addServerInternalContext("iflowTrigger");

            loadAllThresholds();
        }
        catch(Exception ex)
        {
            dLog.prnEx(ex, "init(): Threshold Initialization FAILED: ");
            throw new ServerOperationFailed(ex);
        }
    }

    /**
     * Synchronized because init rebuilds the shared allThresholdDefs on every call; any exception,
     * including one from a threshold array with fewer than two entries, stops the remaining KPIs
     * and is rethrown wrapped.
     */
    public synchronized void processThresholdEvent() throws ServerOperationFailed
    {
        dLog.prn(2, "processThresholdEvent()");

        DbAccessHelperSR dbService = null;

        try {
            init();
            dbService = LookupService.getDbAccessHelper();

            for( int i = 0; i < allThresholdDefs.size(); i++ ) {

                ThresholdDefinitionStruct[] threshold = (ThresholdDefinitionStruct[])allThresholdDefs.elementAt(i);

                long initThrehold = threshold[0].thresholdValue;
                long criticThrehold = threshold[1].thresholdValue;

                long kpiValue = dbService.getKPIValue(threshold[0].kpiId);

                // Direction comes from the pair: with initial 50 and critical 80 (rising), a value
                // of 60 fires the initial threshold and 90 the critical one; with initial 20 and
                // critical 5 (falling), 10 fires the initial and 3 the critical. A threshold fires
                // only if its process definition id is above zero.
                if( criticThrehold > initThrehold ) {
                    if( kpiValue >= initThrehold && kpiValue < criticThrehold  ) {
                        if( threshold[0].processDefinitionId > 0 ) {
                            fireThreholdEvent(threshold[0], kpiValue);
                        }
                    } else if( kpiValue >= criticThrehold ) {
                        if( threshold[1].processDefinitionId > 0 )
                            fireThreholdEvent(threshold[1], kpiValue);
                    }
                } else if( criticThrehold < initThrehold ) {
                    // Critical Threhold value is Minimum Threhold value not Maximum.
                    if( kpiValue <= initThrehold && kpiValue > criticThrehold  ) {
                        if( threshold[0].processDefinitionId > 0 )
                            fireThreholdEvent(threshold[0], kpiValue);
                    } else if( kpiValue <= criticThrehold ) {
                        if( threshold[1].processDefinitionId > 0 )
                            fireThreholdEvent(threshold[1], kpiValue);
                    }
                } else { // criticThrehold == initThrehold
                    // Equal bounds fire the initial threshold for any KPI value, leaving the alarm
                    // interval to limit how often.
                    if( threshold[0].processDefinitionId > 0 )
                        fireThreholdEvent(threshold[0], kpiValue);
                }
            }
        } catch (Exception ex) {
            dLog.prnEx(ex, "Processing Threshold Events Failed:");
            throw new ServerOperationFailed(ex);
        }
    }

    private void fireThreholdEvent(ThresholdDefinitionStruct threshold, long kpiValue) throws ServerOperationFailed
    {
        DbAccessHelperSR dbService = null;

        try {
            long currentTimeMillis = System.currentTimeMillis();

            // Throttle: with alarmTime 1000 and alarmFrequency 60000, nothing fires until the
            // clock passes 61000 ms.
            if( currentTimeMillis > (threshold.alarmTime +  threshold.alarmFrequency)) {

                TriggerHandlerSR triggerHandle = LookupService.getTriggerHandler();

                dbService = LookupService.getDbAccessHelper();
                KPIDefinitionStruct kpiDef = dbService.getKPI(threshold.kpiId);

                // Five named values are passed to the started process, each tagged with a numeric
                // code in ve.type; a null description is sent as an empty string.
                NameValueStruct[] datas = new NameValueStruct[5];

                datas[0] = new NameValueStruct();
                datas[0].name = "BAM_KPIName";
                datas[0].ve.value = kpiDef.kpiName;
                datas[0].ve.type = 1;

                datas[1] = new NameValueStruct();
                datas[1].name = "BAM_KPIValue";
                datas[1].ve.value = "" + kpiValue;
                datas[1].ve.type = 4;

                datas[2] = new NameValueStruct();
                datas[2].name = "BAM_ThresholdValue";
                datas[2].ve.value = "" +  threshold.thresholdValue;
                datas[2].ve.type = 2;

                datas[3] = new NameValueStruct();
                datas[3].name = "BAM_ThresholdType";
                datas[3].ve.value = "" + threshold.thresholdType;
                datas[3].ve.type = 2;

                datas[4] = new NameValueStruct();
                datas[4].name = "BAM_ThresholdDesc";
                if( threshold.description != null )
                    datas[4].ve.value = threshold.description;
                else
                    datas[4].ve.value = "";
                datas[4].ve.type = 1;

                triggerHandle.startProcessForKPI(threshold.processDefinitionId, datas);

                // Set the threshold alarm time to current system time and store the threshold.
                threshold.alarmTime = currentTimeMillis;
                // alarmTime is saved only after the process has started, so a failed start leaves
                // the old time and the next pass tries again.
                dbService.updateThreshold(threshold);
            }
         } catch( Exception ex ) {
            throw new ServerOperationFailed(ex);
        }
    }
}
