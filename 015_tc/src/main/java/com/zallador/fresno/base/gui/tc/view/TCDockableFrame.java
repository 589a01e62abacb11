/*
 * A JIDE DockableFrame that carries an integer frame type and writes that type into the shared
 * tool state whenever the frame is activated. The type constants below name the values the field
 * is expected to hold.
 */
package com.zallador.fresno.base.gui.tc.view;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCState;

import javax.swing.Icon;

public class  TCDockableFrame extends DockableFrame {

     /**
      * Starts at -1, but the constructor always overwrites it with the value passed in.
      */
     protected int _frameType = -1; 
     
     // types of frames 
     public static final int NAVIGATOR_FRAME = 0;
     public static final int DOCUMENT_EDITOR_FRAME = 1;
     public static final int OUTPUT_WINDOW_FRAME = 2;
     public static final int PROPERTY_EDITOR_FRAME = 3;
     public static final int PALETTE_FRAME = 4;
     public static final int OVERVIEW_FRAME = 5;
     public static final int BP_VIEWER_FRAME = 6;
     public static final int XML_COMPARE_FRAME = 7;
     public static final int XPATH_TESTER_FRAME = 8;
	 public static final int BREAKPOINTS_FRAME = 9;
     public static final int UDDI_SEARCH_FRAME = 10;
     public static final int UDDI_PUBLISH_FRAME = 11;
     public static final int UDDI_UNPUBLISH_FRAME = 12;
     public static final int SCHEMA_GEN_FRAME = 13;
     /**
      * Field initializers run before the constructor body, so each frame fetches
      * TCApp.getToolState() once at creation, and its listener keeps using that object.
      */
     protected TCState _state = TCApp.getToolState();

    public TCDockableFrame(String  title, Icon icon, int frameType){
            super(title, icon);
            _frameType = frameType ;
        // The listener reads _frameType when the event fires, not when it is registered, so a
        // subclass that changes the protected field changes the reported type.
        addDockableFrameListener(new DockableFrameAdapter() {
                public void dockableFrameActivated(DockableFrameEvent e) {
                    _state.setActiveFrame(_frameType);
                    
                }
        });
    }
    
    public int getFrameType() {
        return _frameType;
    }
}
