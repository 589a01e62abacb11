/*
 * Draws a fixed-size circular terminal node on the plan pane, with no popup menu, no dialogs and
 * no dummy copy.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class BaseTerminal extends UIObject {
    static int halfWidth = 30;  // Half the predefined width of any TIntermNode
    static int halfHeight = 30; // Half the predefined height of any TIntermNode

    private int TNTermDiameter = 80; //包括一点边界,所以实际直径为60
    
   
    public void paintComponent(Graphics g){
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        shape.paint(g2d,pos,color,gPane.zoomRatio, selected);
    }

  
    public BaseTerminal(Point point, GraphicalPane graphicalPane) {
        super(point,graphicalPane);
        shape = new GCircle(TNTermDiameter);
        // The area is 60×60 from the given point; pos then moves by 30,30 to that square's centre,
        // e.g. (100,100) becomes (130,130).
        area = new Rectangle(pos.x,pos.y,60,60);
        pos.translate(30,30);
    }

    /**
     * Derived from halfWidth, so it matches the 60-pixel area only while halfWidth stays 30.
     */
    public int getNodeWidth(){
        return halfWidth*2;
    }

    public int getNodeHeight(){
        return halfHeight*2;
    }

    /**
     * Returns no dummy; the popup methods below likewise do nothing.
     */
    UIObject getDummy() {
        return null;
    }

    public void maybeShowPopup(MouseEvent e) {
        return;
    }

   
    public JPopupMenu getPopupMenu(){
        return null;
    }

    protected void addPopupMenuItem(JMenuItem item){
        return;
    }
}
