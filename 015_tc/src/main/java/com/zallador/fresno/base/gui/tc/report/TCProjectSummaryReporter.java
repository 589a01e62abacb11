/*
 * Builds a summary report for either a ProjectConfig or an array of Config objects. Each config
 * gets the reporter that TCPrintManager registers for its class, and that reporter adds its own
 * title and body followed by a page break. An array of more than one config gets a covering title
 * first.
 */
package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.util.ResourceManager;

/**
 * Generates reports for a ProjectConfig or an array of Config objects.
 */
public class TCProjectSummaryReporter extends TCReporter {
    
    public TCProjectSummaryReporter() {   
    } 

    /**
     * The summary has no title of its own, since each config report adds its own.
     */
    public String getTitle() {
        return "";
    }

    /**
     * Generates small reports for all the subelements.
     */
    public void generateReportBody(TCReportContext reportHelper) {                
        if (getObject() instanceof ProjectConfig) {
            generateConfigReport( (Config)getObject(), reportHelper);
        } else if (getObject().getClass().isArray() && (getObject() instanceof Config[])) {
            Config[] configs = (Config[])getObject();
            int total = configs.length;
            
            // A single config needs no covering title, so one appears only from two configs up.
            if(total > 1) {
                ResourceManager rm = TCApp.getApp().getResourceManager();
                String[] covTitle = {TCApp.getApp().getFrame().getTitle(), rm.getString("TCProjectSummaryReporter.Report.Title")};
                reportHelper.addCoveringTitle(covTitle);
            }
            for (int cntr=0; cntr<total; cntr++) {
                generateConfigReport( configs[cntr], reportHelper);
            }            
        }        
    }
    
    private void generateConfigReport(Config config, TCReportContext reportHelper) {
        TCReportable tcr = null;
        try {
            // The reporter is looked up by the config's runtime class, so subclasses get their own
            // reporter.
            tcr = TCPrintManager.getReporter(config.getClass());
            if(tcr != null) {
                tcr.setObject(config);                                
                reportHelper.addTitle(tcr.getTitle());
                tcr.generateReportBody(reportHelper);                
                // A page break follows every config report, including the last.
                reportHelper.addPageBreak();
            }            
        } catch (TCException e) {
            // A config with no usable reporter is traced and left out, and the remaining configs
            // are still reported.
            TCApp.getApp().getTracer().traceString(4, "Error in retrieving TCReportable " + e);            
        }        
    }
}
