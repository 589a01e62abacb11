package com.zallador.fresno.base.gui.tc.editor;

/**
 * A wizard showing the panels of a customizer one after the other.
 */
public class TCDefaultWizard extends TCWizard
{
	private TCCustomizer _customizer;

	public TCDefaultWizard(TCCustomizer customizer)
	{
		_customizer = customizer;
	}

	public String getTitle()
	{
		return _customizer.getTitle();
	}

	public String getWizardTip()
	{
		return _customizer.getWizardTip();
	}

	public String getWizardFinishTip()
	{
		return _customizer.getWizardFinishTip();
	}

	/** Lets the customizer build its panels for the bean and takes them over as wizard steps. */
	public void createPanels()
	{
		_customizer.setController(getController());
		_customizer.setObject(getObject());
		int count = _customizer.getPanelCount();
		TCPanel[] panels = new TCPanel[count];
		for (int i = 0; i < count; i++)
			panels[i] = _customizer.getPanelAt(i);
		for (int i = 0; i < count; i++)
			addPanel(panels[i]);
	}
}
