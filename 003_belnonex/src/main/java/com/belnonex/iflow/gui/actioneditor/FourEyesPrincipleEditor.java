/*
 * Reuses the performer-assignment editor, changing only its default action-name prefix and help
 * page.
 */
package com.belnonex.iflow.gui.actioneditor;

public class FourEyesPrincipleEditor extends AssignTaskToPerformer {
	public FourEyesPrincipleEditor() {
		setDefaultNamePrefix(msgCat.getMsg("four_eyes_principle_"));
	}

	@Override
	protected String getHelpFileName()
	{
	   return "FourEyesPrinciple.html";
	}
}
