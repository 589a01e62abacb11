package com.zallador.fresno.base.gui.tc.report;

import javax.swing.table.TableModel;

/**
 *   Generalized implementation of any table reportable component that 
 *   handles the following:<br>
 *   <ul>
 *     <li>getAdditionalHeaderText returns the title of the application frame</li><p>
 *     <li>getTitle will return an appropriate string based on the class name
 *         without the package name before it</li><p>
 *     <li>generateReportBody adds the reported table model to the report</li>
 *   </ul>
 */
public abstract class TCTableReporter
	extends TCReporter
{
	/**
	 *   Adds self's simple table using the reportHelper.addTable(TableModel)
	 *   method to the report.  Nothing is added if the reported object
	 *   is not a TableModel.
	 *
	 *   @param  reportHelper	support class used to build the report
	 */
	public void  generateReportBody(TCReportContext  reportHelper)
	{
		// instanceof is false for null as well, so an unset object also adds nothing.
		if (! (getObject() instanceof TableModel))
		{
			return;
		}
		
		TableModel	tableData	= (TableModel)getObject();
		// Uses addTable's default equal-width column layout.
		reportHelper.addTable(tableData);
	}
    
}
