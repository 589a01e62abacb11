package com.belnonex.iflow.gui.planview;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Connection shown in the thumbnail view: drawn as a circle, with no popup menu and no dummy.
 */
class TNConnection extends BaseConnection
{
    private int TNConDiameter = 50;

    public void paintComponent(Graphics aGraphics)
    {
        super.paintComponent(aGraphics);
        Graphics2D tosymbol = (Graphics2D) aGraphics;
        float f = 0.1666F;
        Point point = new Point(pos.x + 20, pos.y + 20);
    }

   void imageButtonDown()
   {
   }

    /**
     * Creates the TNConnection with a circular shape.
     * @param pane The containing graphical pane.
     */
    public TNConnection(GraphicalPane pane)
    {
        // Starts at (100, 100) with a circle of diameter TNConDiameter, which is 50.
        super(new Point(100, 100), pane);
        shape = new GCircle(TNConDiameter);
    }

    /**
     * Thumbnail connections show no popup menu.
     * @param e the mouse event.
     */
    public void maybeShowPopup(MouseEvent e)
    {
    }

    /**
     * Thumbnail connections have no popup menu.
     * @return null
     */
    public JPopupMenu getPopupMenu()
    {
        // Callers must accept null here; thumbnail connections never offer a menu.
        return null;
    }

    protected void addPopupMenuItem(JMenuItem p_menuitem)
    {

    }

    /* no dummy thumbnailconnection exists
     * @return null
     */
    UIObject getDummy()
    {

      return null;
    }



}
