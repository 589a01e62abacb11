package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

/**
 * Compares the KPI values against their thresholds; the KPI listener calls it when it is due.
 */
public interface KPIProcessorIntf
{
    public void processThresholdEvent() throws ServerOperationFailed;
}
