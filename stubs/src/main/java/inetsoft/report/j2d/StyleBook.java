package inetsoft.report.j2d;

import inetsoft.report.StyleSheet;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * Stand-in for the commercial Style Report class of this name (not served by any registry): the
 * pages of a report, for a printer job.
 */
public class StyleBook implements Pageable {
    private StyleSheet _sheet;
    private PageFormat _format;

    public StyleBook(StyleSheet sheet, PageFormat format) {
        _sheet = sheet;
        _format = format;
    }

    public int getNumberOfPages() {
        return _sheet.getPageCount(_format.getImageableWidth(), _format.getImageableHeight());
    }

    public PageFormat getPageFormat(int pageIndex) {
        return _format;
    }

    public Printable getPrintable(int pageIndex) {
        return new Printable() {
            public int print(java.awt.Graphics g, PageFormat pf, int page) {
                if (page >= getNumberOfPages()) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(pf.getImageableX(), pf.getImageableY());
                _sheet.paintPage(g2, page, pf.getImageableWidth(), pf.getImageableHeight());
                return PAGE_EXISTS;
            }
        };
    }
}
