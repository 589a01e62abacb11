package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableModel;

/**
 * Generates a report for the Project object.
 */
public class TCProjectReporter extends TCConfigReporter {
    
    /**
     * Separate from the private field of the same name in TCConfigReporter.
     */
    private ResourceManager _rm;
    private String[] _columnNames;

    // SYNOPSIS: Constructor
    public TCProjectReporter() {
        _rm = TCApp.getResourceManager();
        // Column names come from one comma-separated resource; DefaultTableModel pads or cuts each
        // stats row to this many columns.
        _columnNames = StringUtils.split(_rm.getString("TCProjectReporter.ColumnNames.Array"), ',');
    } //---------------------------------------------------------------------------------------------

    // SYNOPSIS:  Returns the title of the project report
    public String getTitle() {
        return _rm.getString("TCProjectReporter.ProjectReport.Title");
    } //------------------------------------------------------------------------------------------

    // SYNOPSIS:  Calls the superclass report method, then finds information in the
    //            ProjectConfig and populates the report.
    //
    // PARAMETERS:
    //            reportHelper Context for a report that is being generated
    public void generateReportBody(TCReportContext reportHelper) {
        System.out.println("-------> TCProjectReporter");
        // The general Config section is written before the project details.
        super.generateReportBody(reportHelper);
        // Objects that are not a ProjectConfig get only what the superclass wrote.
        if (!(getObject() instanceof ProjectConfig)) {
            return;
        }

        ProjectConfig projectConfig = (ProjectConfig) getObject();
        reportHelper.addNameValue(_rm.getString("TCProjectReporter.ProjectCreatedBy.Header"), projectConfig.getCreatedBy());
        reportHelper.addNameValue(_rm.getString("TCProjectReporter.NameOfCompany.Header"), projectConfig.getCompanyName());
        reportHelper.addNameValue(_rm.getString("TCProjectReporter.DateOfCreation.Header"), getDateTimeInstance(projectConfig.getDateCreated()));
        reportHelper.addNameValue(_rm.getString("TCProjectReporter.LastModified.Header"), getDateTimeInstance(projectConfig.getDateLastModified()));
        reportHelper.addNameValue(_rm.getString("TCProjectReporter.LastAccessed.Header"), getDateTimeInstance(projectConfig.getDateLastAccessed()));
        reportHelper.addNewline(1);
        // Stats rows appear in the order getStats returns them, under the configured column names.
        DefaultTableModel dtm  = new DefaultTableModel(projectConfig.getStats(), _columnNames);
        reportHelper.addTable(dtm);
    } //--------------------------------------------------------------------------

    // SYNOPSIS: Converts a date data type into a String
    //
    // PARAMETERS:
    // d = The date variable to convert to String
    //
    // RETURNS:
    // String representation of the date
    private String getDateTimeInstance(Date d) {
        // Full date style with medium time style in the default locale; a new DateFormat per call
        // avoids sharing one formatter, which is not thread-safe.
        return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(d);
    } //-------------------------------------------------------------------------------------
}
