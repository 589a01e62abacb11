/*
 * Shows a chained-process node as a nine-point polygon with a fixed five-item popup menu. Each
 * menu item maps by identity to a tab index, from 0 to 4 in menu order, and the index opens a
 * modal SubProcessPropertiesDlg. The runtime type of modelObject decides whether that dialog
 * receives a NodeInstance or a Node.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//****************************************************************************
//* UIChainedProcess
//****************************************************************************
class UIChainedProcess extends UISubProcess
{
  JMenuItem generalMenu;
  JMenuItem userDefMenu;
  JMenuItem scriptMenu;
  JMenuItem dataMapMenu;
  JMenuItem actionSetsMenu;
  MessageCatalog msgCat;

  private static final String OBJECT_NAME_KEY 		= "uiObject.chainedProcess.name";

  public UIChainedProcess (Point pos, GraphicalPane pane)
  {
    super ( pos, pane );
    setName ( "UIChainedProcess" );

    msgCat = new MessageCatalog ("com.belnonex.iflow.common.locale.DevMgrStrings");
    // The name is the catalog text plus the shared counter's value before increment; with a
    // counter of 3 the suffix is 3 and the counter becomes 4.
    objectName = msgCat.getMsg(OBJECT_NAME_KEY) + ( incrementedActivityNumber++);
    shape = new GPolygon ( xPoints, yPoints, pos, 9 );

    add ( makePopup() );
	} //

  private JPopupMenu makePopup()
  {
     popupMenu = new JPopupMenu();
     generalMenu = new JMenuItem(msgCat.getMsg("General"));
     addPopupMenuItem ( generalMenu );
     userDefMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
     addPopupMenuItem( userDefMenu);
     scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
     addPopupMenuItem(scriptMenu);     
     dataMapMenu = new JMenuItem(msgCat.getMsg("Data Mapping"));
     addPopupMenuItem(dataMapMenu);
     actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
     addPopupMenuItem(actionSetsMenu);
     return popupMenu;
  }  //makePopup
  
  public void maybeShowPopup(MouseEvent e)
  {
    // Unlike the activity version, this does not check isPopupTrigger, so any call shows the menu
    // when the pane allows popups.
    if(((GVPane)gPane).isPopupEnabled()) {
      popupMenu.show(e.getComponent(), e.getX(), e.getY());
    ((GVPane)gPane).savePopupVisible(popupMenu);
    }
  }


	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		// Compares by object identity, so the tab index follows menu order; clicks from any other
		// source are ignored.
		if (o == generalMenu)
		{
			invokeDlg(0);
		} else if (o == userDefMenu)
		{
			invokeDlg(1);
		} else if (o == scriptMenu)
		{
			invokeDlg(2);
		} else if (o == dataMapMenu)
		{
			invokeDlg(3);
		}  else if (o == actionSetsMenu)
		{
				invokeDlg(4);
		}
	}

  public void invokeDlg(int iTab)
  {
    try
    {
		Frame f = WindowUtil.getStudioFrame();
		if (f == null)
		{
			f = WindowUtil.getFrame(this);
		}
	    SubProcessPropertiesDlg dlg = null;
	    // Any modelObject that is not a NodeInstance is cast to Node. A failure, or any other
	    // exception, ends in an error dialog whose title comes from the catalog.
	    if (modelObject instanceof NodeInstance)
	    {
	      dlg = new SubProcessPropertiesDlg (f, (NodeInstance)modelObject, gPane, iTab);
	    }
	    else
	    {
	      dlg = new SubProcessPropertiesDlg (f, (Node)modelObject, gPane, iTab);
	    }

	    WindowUtil.center( dlg );
      dlg.setModal( true );
      dlg.show();
	  }
	  catch (Exception e)
	  {
	    WindowUtil.errDlg(msgCat.getMsg ("SUBPROCESS_NODE_PROPERTIES_KEY"), e);
	  }
	}
} // class UIChainedProcess
