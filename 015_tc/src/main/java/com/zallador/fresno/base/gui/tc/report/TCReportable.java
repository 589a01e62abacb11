package com.zallador.fresno.base.gui.tc.report;

/**
 * This interface must be implemented for any class that requires
 * printing/preview capability within the Colony tool chain. Any
 * classes implementing this interface must be registered with the
 * TCElementInfoManager.
 *
 */
public interface TCReportable {

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Set the object being reported.
    //
    // PARAMETERS:
    // obj-> The object being reported.
    public void setObject(Object obj);

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Return a title for the report.
    //
    // RETURNS:  The report title
    public String getTitle();

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Get additional header text.
    //
    // RETURNS:  Null or a string containing header text.
    public String getAdditionalHeaderText();

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Get additional footer text.
    //
    // RETURNS:  Null or a string containing footer text.
    public String getAdditionalFooterText();

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Generate the main body portion of the report.
    //
    // PARAMETERS:
    // reportHelper-> TCReportContext that provides the output context and
    //                convenience methods for the report.
    public void generateReportBody(TCReportContext reportHelper);
    
} //------------------------------------------------------------------------------
