/*
 * Declares one method, performOk, returning a boolean whose meaning implementers define.
 */
package com.belnonex.iflow.gui.planview;

public interface IPropertyDialogOKCancelInfo 
{
	boolean performOk();
}
