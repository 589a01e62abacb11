package inetsoft.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the commercial Style Report class of this name (not served by any registry): a
 * window showing the pages of a report, letter size.
 */
public class PreviewView extends JFrame {
    private JPanel _pages = new JPanel();

    public PreviewView() {
        super("Print Preview");
        _pages.setLayout(new BoxLayout(_pages, BoxLayout.Y_AXIS));
        _pages.setBackground(Color.gray);
        JScrollPane scroll = new JScrollPane(_pages);
        scroll.setPreferredSize(new Dimension(getPageResolution() * 9, getPageResolution() * 8));
        getContentPane().add(scroll);
    }

    /** Dots per inch of the pages shown. */
    public int getPageResolution() {
        return 72;
    }

    /** Page width in inches. */
    public double getPageWidth() {
        return 8.5;
    }

    /** Page height in inches. */
    public double getPageHeight() {
        return 11;
    }

    /** Shows the pages of <code>sheet</code>. */
    public void print(StyleSheet sheet) {
        _pages.removeAll();
        int w = (int) (getPageWidth() * getPageResolution()), h = (int) (getPageHeight() * getPageResolution());
        int n = sheet.getPageCount(w, h);
        for (int i = 0; i < n; i++) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.black);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            sheet.paintPage(g, i, w, h);
            g.dispose();
            _pages.add(new JLabel(new ImageIcon(img)));
            _pages.add(Box.createVerticalStrut(8));
        }
        _pages.revalidate();
    }
}
