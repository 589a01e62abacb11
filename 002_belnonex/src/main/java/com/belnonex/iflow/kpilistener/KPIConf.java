package com.belnonex.iflow.kpilistener;

/**A class used to store a KPI configuration
 */
public class KPIConf {

    /**
     * <p>
     * The frequency at which the KPI scan should happen. A timer task executes
     * every scanInterval milliseconds.
     * </p>
     */
    long scanInterval;

    /**
     * Returns a textual representation of this KPIConf object.
     * 
     * @return a String containing a textual representation of this object.
     */
    public String toString() {
        // ConfigParser sets scanInterval. It stays 0 when a KPI has no ScanInterval element.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("scanInterval = ").append(scanInterval).append(";");
        return strBuf.toString();
    }
}
