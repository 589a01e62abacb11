/*
 * Shows a small popup grid of square page cells above a cancel strip, so the user can pick how
 * many pages across and down by hovering and clicking. initUI works out every cell and strip
 * rectangle from the row and column counts, the border width and the cell size, then sizes the
 * window to fit. The inner mouse listener shares _numXPages, _numYPages and label with paint:
 * moving the mouse updates them and repaints, clicking a cell fires an ActionEvent to the
 * registered listeners and hides the window, and clicking the strip only hides it. Listeners read
 * the choice through getNumXPages and getNumYPages when the event arrives.
 */
package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

public class TCMultipageSelectorWindow extends JWindow
{
    private int              _columns;

    /**
     * Number of columns chosen, counted from 1 for the cell under the mouse; 0 means no selection.
     */
    private int              _numXPages = 0;

    /**
     * Number of rows chosen, counted from 1 in the same way; 0 means no selection.
     */
    private int              _numYPages = 0;

    private int              _rows;

    private ActionListener   actionListener;

    private MultipageSelectorListener mouseListener;

    private ImageIcon        page;

    private Color            selectionColor;

    /**
     * Gap in pixels between cells and around the window edge.
     */
    private int              borderW    = 4;

    /**
     * Side length of each square cell, and also the height of the cancel strip.
     */
    private int              buttonH    = 24;

    /**
     * Inset that centres the page icon inside a cell; it is applied to both x and y.
     */
    private int              imageOffset;

    /**
     * Cell rectangles indexed as [row][column], built once in initUI and used for both hit testing
     * and painting.
     */
    private Rectangle[][]    pages;

    /**
     * Cancel strip below the last row, as wide as the grid of cells.
     */
    private Rectangle        button;

    /**
     * Text painted in the strip; it switches between the cancel text and the formatted selection.
     */
    private String           label;

    private TCResourceManager _rm;

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * ActionListener class, loaded on first use and shared as the listener key by add, remove and
     * fire.
     */
    static Class actionListenerClass;

    /**
     * The fields must be set before initUI runs, because initUI reads the counts and the resource
     * manager.
     */
    public TCMultipageSelectorWindow(Dialog owner, int rows, int columns) 
    {
        super(owner);
        
        _rows = rows;
        _columns = columns;
        
         // Initialise TCResourceManager
        _rm =  (TCResourceManager)TCApp.getResourceManager();
    
        initUI();        
    }
    
    public TCMultipageSelectorWindow(Frame owner, int rows, int columns) 
    {
        super(owner);
        
        _rows = rows;
        _columns = columns;
        
        // Initialise TCResourceManager for Application
        _rm =  (TCResourceManager)TCApp.getResourceManager();
        
        initUI();
    }

    public void initUI () 
    {
        page = _rm.getImageIcon("TCMultipageSelectorWindow.Page.Icon");
        
        // For example, an icon 16 pixels high in a 24-pixel cell gives (24 - 16) / 2 = 4, which
        // centres it.
        imageOffset = (buttonH - page.getIconHeight()) / 2;

        pages = new Rectangle[_rows][];
        for (int i = 0; i < _rows; i++) {
            pages[i] = new Rectangle[_columns];
            for (int j = 0; j < _columns; j++) {
                // Each cell steps by borderW + buttonH = 28; column 2, for example, starts at x =
                // 28 * 2 + 4 = 60.
                int x = ((borderW + buttonH) * j) + borderW;
                int y = ((borderW + buttonH) * i) + borderW;
                pages[i][j] = new Rectangle(x, y, buttonH, buttonH);
            }
        }

        // The strip starts at y = 28 * rows + 4 and is 28 * columns - 4 wide. With 3 columns it
        // runs from x 4 to 84, which is exactly where the third cell ends (56 + 4 + 24).
        button =
                new Rectangle(
                        borderW,
                        (buttonH + borderW) * _rows + borderW,
                        (buttonH + borderW) * _columns - borderW,
                        buttonH);

        mouseListener = new MultipageSelectorListener();
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);

        label =  _rm.getString("TCMultipageSelectorWindow.Label.Cancel");
        selectionColor = UIManager.getColor("List.selectionBackground");

        // The extra row in the height holds the strip. A 2-row, 3-column grid gives 28 * 3 + 4 =
        // 88 wide and 28 * 3 + 4 = 88 high.
        setSize(
            ((buttonH + borderW) * _columns) + borderW,
            ((buttonH + borderW) * (_rows + 1)) + borderW);    
    }

    public void addActionListener(ActionListener l) 
    {
        listenerList.add((actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass), l);
    }

    /**
     * Walks the (class, listener) pairs backwards. It builds one shared event only if some
     * listener matches, with this window as the source and the command and modifiers copied from
     * e.
     */
    private void fire(ActionEvent e) 
    {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent actionEvent = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass)) {
                if (actionEvent == null) {
                    actionEvent =
                        new ActionEvent(
                            this,
                            ActionEvent.ACTION_PERFORMED,
                            e.getActionCommand(),
                            e.getModifiers());
                }

                ((ActionListener) listeners[i + 1])
                    .actionPerformed(actionEvent);
            }
        }
    }

    public int getCols() 
    {
        return _columns;
    }

    public Dimension getPreferredSize () 
    {
        return null;
    }

    public int getRows() 
    {
        return _rows;
    }

    public int getNumXPages() 
    {
        return _numXPages;
    }

    public int getNumYPages() 
    {
        return _numYPages;
    }

    public void paint (Graphics graphics) 
    {
        graphics.setColor(getBackground());
        graphics.fill3DRect(0, 0, getSize().width, getSize().height, true);


        for (int i = 0; i < _rows; i++) 
        {
            for (int j = 0; j < _columns; j++) 
            {

                Color color;
                // This highlights a block in the top-left corner. With 3 across and 2 down, the
                // cells with row < 2 and column < 3 are filled.
                if ((i < _numYPages) && (j < _numXPages)) 
                {
                    color = selectionColor;
                } 
                else 
                {
                    color = getBackground();
                }

                graphics.setColor(color);
                graphics.fillRect(
                    pages[i][j].x,
                    pages[i][j].y,
                    buttonH,
                    buttonH);

                graphics.setColor(getBackground());

                
                graphics.draw3DRect(
                    pages[i][j].x,
                    pages[i][j].y,
                    buttonH,
                    buttonH,
                    false);

                graphics.setColor(color);

                // Passing color as the background makes transparent icon pixels take on the cell's
                // highlight.
                graphics.drawImage(
                    page.getImage(),
                    pages[i][j].x + imageOffset,
                    pages[i][j].y + imageOffset,
                    color,
                    page.getImageObserver());
            }
        }

        graphics.setColor(getBackground());

        graphics.draw3DRect(
            button.x,
            button.y,
            button.width,
            button.height,
            false);

        graphics.setColor(getForeground());

        Rectangle2D stringRectangle =
            graphics.getFontMetrics().getStringBounds(label, graphics);

        // Centres the label across the strip; when the label is wider than the strip, it is pinned
        // to the left edge instead.
        int x = button.x + ((button.width - (int) stringRectangle.getWidth()) / 2);
        if (x < button.x)
            x = button.x;

        // The baseline sits at the vertical middle plus half the text height, minus the descent.
        // It is clamped so the text never starts above the strip.
        int y =
            button.y
                + ((button.height + (int) stringRectangle.getHeight()) / 2)
                - graphics.getFontMetrics().getDescent();
        if (y < button.y)
            y = button.y;

        graphics.drawString(label, x, y);
    }
    
    public void removeActionListener (ActionListener l) 
    {
        listenerList.remove((actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass), l);
    }

    /**
     * Calls paint directly, with no separate clear, since paint fills the whole window itself.
     */
    public void update (Graphics graphics) 
    {
        paint(graphics);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original as its
     * cause.
     */
    static Class loadClass (String className) 
    {
        try 
        {
            return Class.forName(className);
        } 
        catch (ClassNotFoundException e) 
        {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    private class MultipageSelectorListener extends MouseAdapter implements MouseMotionListener
    {   
        public MultipageSelectorListener() 
        {
            super();
        }

        /**
         * A click on the strip hides the window without firing. A click in a gap between cells
         * matches nothing and does nothing.
         */
        public void mouseClicked (MouseEvent mouseEvent) 
        {
            boolean found = false;

            if (button.contains(mouseEvent.getPoint())) 
            {
                setVisible(false);
            } 
            else 
            {
                // The found flag stops both loops at the first cell that holds the point.
                for (int i = 0; (i < _rows) && !found; i++) 
                {
                    for (int j = 0; (j < _columns) && !found; j++) 
                    {
                        if (pages[i][j].contains(mouseEvent.getPoint())) 
                        {
                            found = true;
                            _numXPages = j + 1;
                            _numYPages = i + 1;
                        }
                    }
                }

                if (found) 
                {
                    // The source here is the listener. fire builds its own event with the window
                    // as the source and keeps this command.
                    ActionEvent actionEvent =
                        new ActionEvent(
                            this,
                            ActionEvent.ACTION_PERFORMED,
                            "MultipageSelectorListener");

                    TCMultipageSelectorWindow.this.fire(actionEvent);
                    setVisible(false);
                }
            }
        }

        /**
         * Dragging is handled as movement, so the selection keeps tracking while a button is held
         * down.
         */
        public void mouseDragged (MouseEvent mouseEvent) 
        {
            mouseMoved(mouseEvent);
        }

        public void mouseMoved (MouseEvent mouseEvent) 
        {
            boolean found = false;

            int oldNumXPages = _numXPages;
            int oldNumYPages = _numYPages;

            // Hovering the strip clears the selection and restores the cancel text.
            if (button.contains(mouseEvent.getPoint())) 
            {
                label =
                    _rm.getString(
                        "TCMultipageSelectorWindow.Label.Cancel");

                _numXPages = 0;
                _numYPages = 0;


            } 
            else 
            {
                // Over a gap between cells, nothing matches, so the previous selection and label
                // stay in place.
                for (int i = 0; (i < _rows) && !found; i++) 
                {
                    for (int j = 0; (j < _columns) && !found; j++) 
                    {
                        if (pages[i][j].contains(mouseEvent.getPoint())) 
                        {
                            found = true;
                            _numXPages = j + 1;
                            _numYPages = i + 1;
                        }
                    }
                }

                if (found) 
                {
                    String labelFormat =
                        _rm.getString(
                            "TCMultipageSelectorWindow.Label.Format");
                    
                    // Argument {0} is the row count and {1} the column count. Hovering row index
                    // 1, column index 2 gives 2 and 3.
                    Object[] obj = {
                        new Integer(_numYPages), new Integer(_numXPages)};
                    label = MessageFormat.format(labelFormat, obj);
                }
            }

            // Repaints only when the selection changed, which avoids a repaint on every mouse move
            // inside the same cell.
            if ((oldNumXPages != _numXPages) || (oldNumYPages != _numYPages))
                repaint();
        }
    }
}
