/*
 * Shows a complex-condition node whose invokeDlg opens a ComplexCondDlg on the given tab, built
 * for a NodeInstance or a Node depending on modelObject, and shown as a modal dialog through the
 * parent applet.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;
import java.awt.Point;

// *****************************************************************************
// *	UIComplexCondition
// **************************************************************************

public class UIComplexCondition extends UICondition
{
	public UIComplexCondition( Point pos, GraphicalPane pane, CustomNodeType cnt )
	{
		// The CustomNodeType argument is not passed on; only true is given to the UICondition
		// constructor.
		super( pos, pane, true );
	}

	/**
	* Helper method to invoke the appropriate properties dialog
	*/
	public void invokeDlg(int selectedTabType)
	{
	  Frame f = WindowUtil.getStudioFrame();
	  if (f == null)
	  {
	    f = WindowUtil.getFrame(this);
	  }

		ComplexCondDlg dlg = null;
		if ( modelObject instanceof NodeInstance )
		{
	        dlg = new ComplexCondDlg( f, (NodeInstance)modelObject,
	            gPane.getParentApplet(), selectedTabType);
		}
		else if ( modelObject instanceof Node )
		{
			dlg = new ComplexCondDlg( f, (Node)modelObject,
			  gPane.getParentApplet(), selectedTabType );
		}

		WindowUtil.center( dlg );
		// The parent applet shows the dialog modally, and the dialog is disposed once control
		// returns here.
		gPane.getParentApplet().displayModal( dlg );
		dlg.dispose();
	} // invokeDlg

} // class UIComplexCondition
