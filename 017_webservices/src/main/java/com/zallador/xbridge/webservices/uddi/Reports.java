package com.zallador.xbridge.webservices.uddi;

import java.util.Vector;

import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.Result;

/**
 * Reports class
 * 
 * 
 */

public class Reports
{
    /**
     * The default of true is always overwritten by the constructor with the disposition report's
     * own value.
     */
    private boolean success=true;
    private String  generic;
    private Vector  reports;
    
    /**
     * constructor for the <code>Reports</code> class
     * 
     * @param dispositionReport a <code>DispositionReport</code> object
     */
    public Reports(DispositionReport dispositionReport)
    {
        reports = new Vector();            
        generic = dispositionReport.getGeneric();
        success = dispositionReport.success();

        // Builds one Report per Result, in the report's order.
        Vector vector = dispositionReport.getResultVector();
        for(int i=0; i<vector.size(); i++)
        {
            Result result = (Result)vector.elementAt(i);
            Report report = new Report(result);
            reports.add(report);
        }
    }

    /**
     * returns a <code>Vector</code> with the reports 
     * 
     * @return  a <code>Vector</code> object containing the reports as <code>Report</code>s
     */
    public Vector getReports()
    {
        // Returns the internal Vector itself, so changes made by callers show up in this object.
        return reports;
    }

    /**
     * Sets the reports 
     * 
     * @param reports a <code>Vector</code> object containing the reports as <code>Report</code>s
     */
    public void setReports(Vector reports)
    {
        // The Vector given here is stored as is, not copied.
        this.reports = reports;
    }

    
    public boolean isSuccess()
    {
        return success;
    }

    /**
     * Sets the success field of the <code>Reports</code> object
     * 
     * @param success  true if the success occurred
     */
    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    /**
     * returns the generic message 
     * 
     * @return   a <code>String</code> object
     */
    public String getGeneric()
    {
        return generic;
    }

    /**
     * Sets the generic field of the <code>Reports</code> object
     *  
     * @param generic  standard text message to describe the dispositionReport
     */
    public void setGeneric(String generic)
    {
        this.generic = generic;
    }

}
