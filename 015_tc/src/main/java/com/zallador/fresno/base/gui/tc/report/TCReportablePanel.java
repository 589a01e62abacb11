/*
 * Paints a panel and its children directly onto a given Graphics, so a panel tree can be drawn
 * into a print or preview context. doPaint draws the panel's own background and border, then the
 * handPaint hook, then its children. Nested reportable panels repeat this process recursively.
 */
package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.gui.tc.custom.TCTreeTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JPanel;

public class TCReportablePanel extends JPanel  {
                
    public void doPaint(Graphics g) {
        this.paintComponent( g );
        this.paintBorder( g );
        // Subclass drawing goes over the background and border but under the children.
        this.handPaint(g);
        //A lone tree table is painted through paintChildren; otherwise each
        //child is painted at its own offset, nested reportable panels recursively.
        Component[] listOfComponents = this.getComponents();
        if ( ( listOfComponents.length == 1 ) && ( listOfComponents[0] instanceof TCTreeTable )) {            
            this.paintChildren( g );
        } else {
            for ( int i = 0; i < listOfComponents.length; i ++ ) {
              Component comp = listOfComponents[i];
              Point p = comp.getLocation();
              // The origin moves to the child's location so that the child draws in its own
              // coordinates.
              g.translate( p.x, p.y );
              if ( comp instanceof TCReportablePanel )   {
                ( (TCReportablePanel) comp ).doPaint( g );
              } else {
                // Other components are drawn with printAll.
                comp.printAll( g );
              }
              // The origin is restored so that the next child's offset is measured from this
              // panel.
              g.translate( -p.x, -p.y );
            }
        }    
    }//----------------------------------------------------------------------------
    
    //Hook for additional painting by subclasses
    public void handPaint(Graphics g)  { return;}
    
    public TCReportablePanel(boolean isDoubleBuff) { super( isDoubleBuff );}

    public TCReportablePanel() { super();}
    
    public TCReportablePanel(LayoutManager lm, boolean isDoubleBuff) { super(lm, isDoubleBuff);}
    
    public TCReportablePanel(LayoutManager lm) { super(lm);}
    
}
