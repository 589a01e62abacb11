/*
 * A simplified report layout that does less than Style Report: several arguments are stored or
 * ignored without being applied, as noted at the methods below, and each page count or page paint
 * runs the whole layout again from the first item.
 */
package inetsoft.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the commercial Style Report class of this name (not served by any registry). A
 * report built by adding text, tabs, tables, images and painters in reading order, each taking the
 * current font, alignment, background and tab stops; it lays itself out on pages of a given size
 * (in points) with header and footer lines, where {P} is the page number, {N} the page count,
 * {D,pattern} the date and {T} the time.
 */
public class StyleSheet {
    /** Alignments, as the report's callers use them. */
    public static final int H_LEFT = 1, H_CENTER = 2, H_RIGHT = 4;

    private static final int TEXT = 0, TAB = 1, NEWLINE = 2, TEXTBOX = 3, BULLET = 4, TABLE = 5, IMAGE = 6,
            PAGEBREAK = 7, CONDBREAK = 8, SEPARATOR = 9, PAINTER = 10;

    private Font _font = new Font("Dialog", Font.PLAIN, 10);
    private int _align = H_LEFT;
    private Color _background;
    private double[] _tabStops = new double[0];
    private int _tableLayout;
    private Margin _margin = new Margin(0.5, 0.5, 0.5, 0.5);
    private Map _contexts = new HashMap();
    private List _items = new ArrayList();
    private List _header = new ArrayList();
    private List _footer = new ArrayList();

    private static class Item {
        int kind; Object value; double a, b; Font font; int align; Color bg; double[] tabs;
    }

    private void add(int kind, Object value, double a, double b, List to) {
        Item it = new Item();
        it.kind = kind; it.value = value; it.a = a; it.b = b;
        it.font = _font; it.align = _align; it.bg = _background; it.tabs = _tabStops;
        to.add(it);
    }

    private void add(int kind, Object value, double a, double b) {
        add(kind, value, a, b, _items);
    }

    public void setCurrentFont(Font font) { _font = font; }
    public Font getCurrentFont() { return _font; }
    public void setCurrentAlignment(int align) { _align = align; }
    public void setCurrentBackground(Color color) { _background = color; }
    /** Tab stops in inches from the left margin. */
    public void setCurrentTabStops(double[] tabStops) { _tabStops = tabStops; }
    /**
     * The layout is kept and copied into each table item, but the table drawing never reads it, so
     * every table gets equal column widths across the page. Style Report uses this setting to
     * choose how table columns are sized.
     */
    public void setCurrentTableLayout(int layout) { _tableLayout = layout; }
    public void setMargin(Margin margin) { _margin = margin; }

    /** Keeps the current font, alignment, background and tab stops under <code>name</code>. */
    public void saveContext(String name) {
        _contexts.put(name, new Object[] { _font, new Integer(_align), _background, _tabStops });
    }

    public void removeContext(String name) { _contexts.remove(name); }

    public void selectContext(String name) {
        Object[] c = (Object[]) _contexts.get(name);
        if (c != null) {
            _font = (Font) c[0]; _align = ((Integer) c[1]).intValue(); _background = (Color) c[2]; _tabStops = (double[]) c[3];
        }
    }

    public void addText(String text) { add(TEXT, text, 0, 0); }
    /** Moves to the next tab stop (<code>fill</code> is the leader style, unused). */
    public void addTab(int fill) { add(TAB, null, 0, 0); }
    public void addNewline(int count) { add(NEWLINE, null, count, 0); }
    public void addBreak() { add(NEWLINE, null, 1, 0); }
    /** A box <code>width</code> by <code>height</code> inches holding wrapped text. */
    public void addTextBox(String text, int border, double width, double height, int align) { add(TEXTBOX, text, width, height); }
    public void addBullet(Image image) { add(BULLET, image, 0, 0); }
    public void addBullet() { add(BULLET, null, 0, 0); }
    public void addTable(TableLens table) { add(TABLE, table, _tableLayout, 0); }
    public void addImage(Image image) { add(IMAGE, image, 0, 0); }
    public void addPageBreak() { add(PAGEBREAK, null, 0, 0); }
    /** A page break when fewer than <code>lines</code> lines are left on the page. */
    public void addConditionalPageBreak(int lines) { add(CONDBREAK, null, lines, 0); }
    /**
     * The style is ignored: every body separator is the same thin solid line across the text
     * width. Style Report draws the line in the given style.
     */
    public void addSeparator(int style) { add(SEPARATOR, null, 0, 0); }
    public void addPainter(Painter painter) { add(PAINTER, painter, 0, 0); }
    public void addHeaderText(String text) { add(TEXT, text, 0, 0, _header); }
    /**
     * As with body separators, the style is ignored here and a thin line is drawn under the header
     * text. The footer separator below does the same.
     */
    public void addHeaderSeparator(int style) { add(SEPARATOR, null, 0, 0, _header); }
    public void addFooterText(String text) { add(TEXT, text, 0, 0, _footer); }
    public void addFooterSeparator(int style) { add(SEPARATOR, null, 0, 0, _footer); }

    /** Number of pages on pages <code>w</code> by <code>h</code> points. */
    public int getPageCount(double w, double h) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        try {
            return layout(g, -1, w, h, 0);
        } finally {
            g.dispose();
        }
    }

    /** Draws page <code>page</code> (from 0) of pages <code>w</code> by <code>h</code> points. */
    public void paintPage(Graphics2D g, int page, double w, double h) {
        layout(g, page, w, h, getPageCount(w, h));
    }

    /** Lays the report out, drawing page <code>draw</code> only; returns the page count. */
    private int layout(Graphics2D g, int draw, double pw, double ph, int pages) {
        Cursor c = new Cursor();
        c.g = g; c.draw = draw;
        c.left = _margin.left * 72; c.width = pw - (_margin.left + _margin.right) * 72;
        c.top = (_margin.top * 72) + 20; c.bottom = ph - _margin.bottom * 72 - 20;
        c.pages = pages; c.pageHeight = ph;
        c.newPage(this);
        for (int i = 0; i < _items.size(); i++) {
            c.place((Item) _items.get(i), this);
        }
        return c.page + 1;
    }

    /** The running position while laying out. */
    private static class Cursor {
        Graphics2D g; int draw, page = -1, pages; double left, width, top, bottom, pageHeight, x, y, lineHeight;

        boolean drawing() { return page == draw; }

        void newPage(StyleSheet sheet) {
            page++; x = 0; y = top; lineHeight = 0;
            if (drawing()) {
                band(sheet._header, headerTop(sheet));
                band(sheet._footer, bottom + 4);
            }
        }

        double headerTop(StyleSheet sheet) { return top - 18; }

        void band(List items, double at) {
            double bx = 0;
            for (int i = 0; i < items.size(); i++) {
                Item it = (Item) items.get(i);
                if (it.kind == SEPARATOR) {
                    g.drawLine((int) left, (int) (at + 14), (int) (left + width), (int) (at + 14));
                    continue;
                }
                String s = expand((String) it.value);
                g.setFont(it.font);
                FontMetrics fm = g.getFontMetrics();
                double sx = it.align == H_CENTER ? (width - fm.stringWidth(s)) / 2 : it.align == H_RIGHT ? width - fm.stringWidth(s) : bx;
                g.drawString(s, (float) (left + sx), (float) (at + fm.getAscent()));
                bx = sx + fm.stringWidth(s) + 4;
            }
        }

        String expand(String s) {
            Date now = new Date();
            s = s.replace("{P}", String.valueOf(page + 1)).replace("{N}", String.valueOf(pages))
                 .replace("{T}", new SimpleDateFormat("HH:mm").format(now));
            int d = s.indexOf("{D,");
            if (d >= 0 && s.indexOf('}', d) > 0) {
                int e = s.indexOf('}', d);
                s = s.substring(0, d) + new SimpleDateFormat(s.substring(d + 3, e)).format(now) + s.substring(e + 1);
            }
            return s;
        }

        void newline(double lines, double lh) {
            y += Math.max(lineHeight, lh) * lines; x = 0; lineHeight = 0;
        }

        void room(double h, StyleSheet sheet) {
            if (y + h > bottom && y > top) newPage(sheet);
        }

        void place(Item it, StyleSheet sheet) {
            g.setFont(it.font);
            FontMetrics fm = g.getFontMetrics();
            double lh = fm.getHeight();
            switch (it.kind) {
                case TEXT: text((String) it.value, it, fm, width - x, sheet); break;
                case TEXTBOX: {
                    double bx = x, by = y, w = it.a * 72;
                    double oldLeft = left, oldWidth = width;
                    left += bx; width = w; x = 0;
                    text((String) it.value, it, fm, w, sheet);
                    double used = y - by + lh;
                    left = oldLeft; width = oldWidth;
                    y = by; x = bx + w; lineHeight = Math.max(lineHeight, Math.max(it.b * 72, used));
                    break;
                }
                case TAB: {
                    double next = -1;
                    for (int i = 0; i < it.tabs.length && next < 0; i++) if (it.tabs[i] * 72 > x) next = it.tabs[i] * 72;
                    if (next < 0 || next > width) newline(1, lh); else x = next;
                    break;
                }
                case NEWLINE: newline(it.a, lh); break;
                case BULLET: {
                    room(lh, sheet);
                    if (drawing()) {
                        if (it.value != null) g.drawImage((Image) it.value, (int) (left + x), (int) y, null);
                        else g.fillOval((int) (left + x + 2), (int) (y + lh / 3), 4, 4);
                    }
                    x += 10; lineHeight = Math.max(lineHeight, lh);
                    break;
                }
                case TABLE: table((TableLens) it.value, fm, lh, sheet); break;
                case IMAGE: {
                    Image img = (Image) it.value;
                    if (x > 0) newline(1, lh);
                    double w = Math.max(1, img.getWidth(null)), h = Math.max(1, img.getHeight(null)), s = Math.min(1, width / w);
                    room(h * s, sheet);
                    if (drawing()) g.drawImage(img, (int) left, (int) y, (int) (w * s), (int) (h * s), null);
                    y += h * s;
                    break;
                }
                case PAGEBREAK: newPage(sheet); break;
                case CONDBREAK: if (y + it.a * lh > bottom) newPage(sheet); break;
                case SEPARATOR: {
                    if (x > 0) newline(1, lh);
                    if (drawing()) g.drawLine((int) left, (int) (y + 2), (int) (left + width), (int) (y + 2));
                    y += 4;
                    break;
                }
                default: {
                    Painter p = (Painter) it.value;
                    java.awt.Dimension d = p.getPreferredSize();
                    double s = p.isScalable() ? Math.min(1, Math.min(width / Math.max(1, d.width), (bottom - top) / Math.max(1, d.height))) : 1;
                    if (x > 0) newline(1, lh);
                    room(d.height * s, sheet);
                    if (drawing()) p.paint(g, (int) left, (int) y, (int) (d.width * s), (int) (d.height * s));
                    y += d.height * s;
                }
            }
        }

        void text(String s, Item it, FontMetrics fm, double avail, StyleSheet sheet) {
            double lh = fm.getHeight();
            String[] words = s.split("(?<= )");
            for (int i = 0; i < words.length; i++) {
                double w = fm.stringWidth(words[i]);
                if (x > 0 && x + w > width) newline(1, lh);
                room(lh, sheet);
                if (drawing()) {
                    double sx = x;
                    if (x == 0 && words.length == 1) {
                        sx = it.align == H_CENTER ? (width - w) / 2 : it.align == H_RIGHT ? width - w : 0;
                    }
                    if (it.bg != null) {
                        g.setColor(it.bg);
                        g.fillRect((int) (left + sx), (int) y, (int) w, (int) lh);
                        g.setColor(Color.black);
                    }
                    g.drawString(words[i], (float) (left + sx), (float) (y + fm.getAscent()));
                }
                x += w; lineHeight = Math.max(lineHeight, lh);
            }
        }

        /**
         * Columns split the width evenly, and cells are clipped rather than wrapped. Rows never
         * break across pages inside a row, and no header row is repeated on a new page.
         */
        void table(TableLens t, FontMetrics fm, double lh, StyleSheet sheet) {
            if (x > 0) newline(1, lh);
            int cols = Math.max(1, t.getColCount());
            double cw = width / cols;
            for (int r = 0; r < t.getRowCount(); r++) {
                room(lh, sheet);
                for (int col = 0; col < t.getColCount(); col++) {
                    if (!drawing()) continue;
                    Object v = t.getObject(r, col);
                    String s = v == null ? "" : v.toString();
                    java.awt.Shape clip = g.getClip();
                    g.clipRect((int) (left + col * cw), (int) y, (int) cw - 2, (int) lh);
                    g.drawString(s, (float) (left + col * cw + 2), (float) (y + fm.getAscent()));
                    g.setClip(clip);
                    if (t.isLined()) g.drawRect((int) (left + col * cw), (int) y, (int) cw, (int) lh);
                }
                y += lh;
            }
        }
    }
}
