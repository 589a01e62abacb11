package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;

/**
 * A class for the project bean customization.
 * There are currently two panels for the project customizing:
 * <ul>
 * <li>TCProjectGeneralPanel
 * <li>TCProjectStatisticsPanel
 * </ul>
 */
public class TCProjectCustomizer extends TCCustomizer
{
	public String getTitle()
	{
		return
		TCApp.getApp().getResourceManager().getString( "TCProjectCustomizer.Project.Title" );
	}

	public void createPanels()
	{
		// Only the general panel gets the controller. Both panels cast getObject() to
		// ProjectConfig, so any other type fails with ClassCastException.
		addPanel( new TCProjectGeneralPanel( getObject(), getController() ) );
		addPanel( new TCProjectStatisticsPanel( getObject() ) );
	}
}
