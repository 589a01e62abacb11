package com.zallador.fresno.base.gui.tc.report;

import java.awt.Image;

import javax.swing.table.TableModel;

/**
 * Output sink that reporters write to while a report is generated.
 */
public interface TCReportContext   {

    //Starts a new section with the given title
    void startSection(String sectionTitle);
    
    //Ends the current section
    void endSection();
    
    /**
     * Adds text without a line break; callers add the newline themselves.
     */
    void addText(String header);
    
    /**
     * Adds one labelled value.
     */
    void addNameValue(String name, String value);
    
    //Adds several values under the given name
    void addNameValues(String nameText, 
                      String[] values);
    
    //Adds the given table model
    void addTable(TableModel model);
    
    //Adds the given table model with the given justification
    void addTable(TableModel model,
                  int justifyType);
    
    //Adds the given number of new lines
    void addNewline(int increments);
    
    //Adds the given image
    void addImage(Image image);
    
    /**
     * Unconditional page break; the summary report adds one after each config.
     */
    void addPageBreak();
        
    //Adds a page break if there isn't enough space left
    //for the given height
    public void addConditionalPageBreak(int height);
    
    //Adds a separator line
    public void addSeparator(int alphaChannel);
    
    //Adds a page title
    public void addTitle(String titleText);
    
    //Set a covering title before the actual report is applied
    public void addCoveringTitle(String[] titles);
}
