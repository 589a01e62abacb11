package com.zallador.fresno.base.gui.tc.editor;

import javax.swing.BorderFactory;

/**
 * The superclass for all tabbed panels.
 *
 */
public abstract class TCPanel extends TCChangeCompletionAdapterReadOnlyPanel
{
	/**
	 * Creates a new panel.
	 * 
	 */
	public TCPanel()
	{
		// A 5 pixel empty border on every side keeps the panel contents off the surrounding
		// container's edge.
		setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
	}

	/**
	 * Retrieves the title of this panel. The title is the name displayed
	 * on a tabbed panel when different tabbed panels are selected.
	 * @return the title of this panel
	 */
	public abstract String getTitle();

	/**
	 * Retrieves the short tip to display when the start panel
	 * is shown in a wizard.
	 * @return the short start panel tip
	 */
	public String getWizardTip()
	{
		// The default is an empty tip; subclasses override this to supply one.
		return "";
	}

	/**
	 * Retrieves the short tip to display when the finish panel
	 * is shown in a wizard.
	 * @return the short finish panel tip
	 */
	public String getWizardFinishTip()
	{
		return "";
	}

	/**
	 * This method should be called from the controller prior to
	 * making the panel visible.
	 */
	public void preShow()
	{
	}
	
	/**
	 * This method should be called by the controller prior to
	 * showing another panel. The method doesn't do anything,
	 * classes should override this if it's necessary to do something.
	 */
	public void preHide()
	{
	}
	
	/**
	 * This method should be called by the customizer prior to an attempt
	 * to hide the panel. The method doesn't do any validation,
	 * classes should override this method and provide any necessary
	 * validation.
	 * @return boolean
	 * @param target panel that is to be shown.
	 */
	public boolean preHide(TCPanel target)
	{
		return true;
	}

	/**
	 * Determines if this panel is a start panel. A start panel
	 * should override this should be done only by classes which
	 * implement a start panel.
	 * @return true, if this is a start panel, otherwise false
	 */
	public boolean isStartPanel()
	{
		// Decided by type, so a subclass becomes a start panel by being a TCWizardStartPanel,
		// without overriding this method.
		return( this instanceof TCWizardStartPanel );
	}

	/**
	 * Determines if this panel is a finish panel. A finish panel
	 * should override this should be done only by classes which
	 * implement a finish panel.
	 * @return true, if this is a finish panel, otherwise false
	 */
	public boolean isFinishPanel()
	{
		// Decided by type, so a subclass becomes a finish panel by being a TCWizardFinishPanel.
		return( this instanceof TCWizardFinishPanel );
	}
	
}
