/*
 * Turns the output window's list model into plain report text, one element per line, titled from a
 * resource string.
 */
package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.util.Enumeration;

import javax.swing.DefaultListModel;

public class TCOutputWindowReporter extends TCReporter {
        
    public TCOutputWindowReporter() {      
    }
    
    /**
     * Adds every element of the output list model as a line of text.
     */
    public void generateReportBody(TCReportContext reportHelper) {            
        // Any object other than a DefaultListModel gives an empty body.
        if (!(getObject() instanceof DefaultListModel)) {
            return;
        }
        
        DefaultListModel listModel = (DefaultListModel)getObject();
        Enumeration e = listModel.elements();
        while(e.hasMoreElements()) {
            // Each element is shown with toString and followed by exactly one newline.
            reportHelper.addText(e.nextElement().toString());
            reportHelper.addNewline(1);
        }
    }
    
    public String getTitle() {
        return TCApp.getApp().getResourceManager().getString("TCOutputWindowReporter.OutputWindow.Title");
    }
}
