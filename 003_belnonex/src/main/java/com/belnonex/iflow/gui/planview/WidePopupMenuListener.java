/*
 * Widens a combo box's drop-down list to fit its widest item. Just before the popup shows, each
 * item is measured with the combo's own renderer. The combo is then resized to that width and the
 * popup shown again, so the list takes the wider size, and finally the combo's own size is
 * restored. The adjusting flag stops that nested showPopup call from widening again.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class WidePopupMenuListener implements PopupMenuListener
{
    /**
     * True only during the nested showPopup call, so the nested event skips widening and only
     * restores the size.
     */
    private boolean adjusting = false;
    private final int MARGIN_END = 5;

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        JComboBox comboBox = (JComboBox)e.getSource();
        Dimension dim = comboBox.getSize();

        ListCellRenderer r = comboBox.getRenderer();
        JList tempList = new JList();

        tempList.setFont(comboBox.getFont());
        // Starting from the current width means the popup is never narrower than the combo box.
        int maxLabelWidth = comboBox.getWidth();

        int count = comboBox.getItemCount();

        for(int i = 0; i < count; i++)
        {
            Object item = comboBox.getItemAt(i);
            Component c = r.getListCellRendererComponent(tempList, item, i,false,false);

            if(c != null)
            {
                int width =  c.getPreferredSize().width + MARGIN_END;
                if(maxLabelWidth < width)
                {
                    maxLabelWidth = width;
                }
            }
        }

        // Leave room for the vertical scroll bar when the popup list has to scroll.
        if (maxLabelWidth > dim.width
            && count > comboBox.getMaximumRowCount())
        {
            maxLabelWidth += 15;
        }

        if(!adjusting)
        {
                adjusting = true;
                comboBox.setSize(maxLabelWidth, dim.height);
                comboBox.showPopup();
        }

        comboBox.setSize(dim);
        adjusting = false;
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e){}

    public void popupMenuCanceled(PopupMenuEvent e){}
}
