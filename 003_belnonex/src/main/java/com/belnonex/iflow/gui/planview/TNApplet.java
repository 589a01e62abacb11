/*
 * Sets up the thumbnail view applet: init builds a TNPane, shows it in a scroll pane with both
 * scroll bars always visible, and registers the applet in AppletList under Thumbnail. commitEdit
 * and cancelEdit do nothing.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JScrollPane;

public class TNApplet extends TWFAGP implements ThumbnailView
{
    public TNApplet()
    {
        super();
        this.setName("TNApplet");
    }


    /**
     * Initializes the TNApplet.
     */
    public void init()
    {
        super.init();
        gPane = new TNPane(this);
        gPane.init();
        setBackground(Color.white);

        synchronized(lock)
        {
          try{
            // An inherited sPane that is already set is reused; any failure in this block is
            // logged and shown in an error dialog.
            if(sPane == null)
                sPane = new JScrollPane(gPane,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
            sPane.getViewport().add(gPane);
            getContentPane().add(sPane, BorderLayout.CENTER);
            sPane.getHorizontalScrollBar().setUnitIncrement(2);
            sPane.getVerticalScrollBar().setUnitIncrement(2);
            sPane.setPreferredSize(getSize());

            AppletList.addApplet("Thumbnail",this);
          }catch (Exception e){
                Log.println(0, "TNApplet.init: " + e);
                WindowUtil.errDlg( 18801, e );
            }
        }
    }

    public void commitEdit()
                throws Exception
    { }

    public void cancelEdit()
                throws Exception
    { }


}
