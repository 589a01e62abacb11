package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.view.TCPreviewView;
import com.zallador.fresno.base.util.PrintUtility;
import com.zallador.fresno.base.util.ResourceManager;

import inetsoft.report.Margin;
import inetsoft.report.PreviewView;
import inetsoft.report.StyleSheet;
import inetsoft.report.j2d.StyleBook;
import inetsoft.report.j2d.StylePrinter;
import inetsoft.report.style.NoLinesNoBorders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 *  TCStyleReportHelper provides an interface between the
 *  TCReportable API and the StyleReport package.  TCReportable
 *  implementations call into this class to construct a
 *  StyleSheet (e.g., to do a Print or Preview).  This class
 *  is not supported outside of TCReportable implementations.
 */

public class TCStyleReportHelper 
   implements TCReportContext
{
  public TCStyleReportHelper()
  {
    _styleSheet = new StyleSheet();
    // Must follow creation of the style sheet. It saves the "default" context that every add
    // method restores at its end.
    initialize();
  }

  /**
   *  Adds a section title.  The section title uses the section
   *  font and is on a grey background.
   *
   *  @param s the section title
   */

  public void startSection(String s)
  {
    addNewline(1);
    setCurrentFont(SECTION_FONT);
    _styleSheet.setCurrentBackground(Color.lightGray);
    addText(s);
    // Restores the default font and background so the grey section band does not carry over to
    // later text.
    selectContext(DEFAULT_SETTINGS);
  }

  /**
   *  Calling this will cause a blank line to be placed on the page.
   */
  public void endSection()
  {
    addNewline(1);
  }

  /**
   *  Add the specified text.
   *
   *  @param s the text string.
   */

  public void addText(String s)
  {
    if (s != null)
      _styleSheet.addText(s);
  }

  /**
   *  Add a name/value pair.  If the name is null it will
   *  produce a blank in the field.  If value is null, an empty
   *  value is printed.
   *
   *  @param n the name of the item.
   *
   *  @param v the value of the name.
   */

  public void addNameValue(String n, String v)
  {
    if (n == null) n = "";
    if (v == null) v = "";
    // Tab stops are in inches. The name column runs from stop 0 (1.5) to stop 1 (3.0).
    _styleSheet.setCurrentTabStops(TAB_SPACES);

    _styleSheet.addTab(0);
    double h = calculateTextFieldHeight(NAME_SPACE, n);
    _styleSheet.addTextBox(n, 0, NAME_SPACE, h, 1);
    // A name that measures zero width gets a zero-height box. The extra tab keeps the value in the
    // same column as other rows.
    if (h == 0.0)
      _styleSheet.addTab(0);

    // The image is null when TCEmpty.gif could not be found; the value is then added without the
    // bullet.
    if (_emptyImage != null)
      _styleSheet.addBullet(_emptyImage);

    _styleSheet.addText(v);

    addNewline(1);
    selectContext(DEFAULT_SETTINGS);
  }

  /** Add a name/array of values pair.  Subsequent values are indented.
   * If the name or the values are null, nothing is added.
   * 
   * @param name the name of the item.
   * 
   * @param valueStrings the values of the name.
   */
  public void addNameValues(String name, String[] valueStrings)
  {
    if (name == null || valueStrings == null)
    {
      return;
    }

    _styleSheet.setCurrentTabStops(TAB_SPACES);

    // Output first name / valueStrings [0]
    _styleSheet.addTab(0);
    double h = calculateTextFieldHeight(NAME_SPACE, name);
    _styleSheet.addTextBox(name, 0, NAME_SPACE, h, 1);

    // Now print multiple values.
    for (int i = 0; i < valueStrings.length; i++)
    {
      if (h == 0.0)
      {
        _styleSheet.addTab(0);
      }

      if (_emptyImage != null)
      {
        _styleSheet.addBullet(_emptyImage);
      }

      _styleSheet.addText(valueStrings[i]);
      addNewline(1);

      // Two tabs move the next value past the name column, so it lines up under the first value.
      if (i < valueStrings.length - 1)// Don't add extra blank line after last one.
      {
        // Skip tabs.
        _styleSheet.addTab(0);
        _styleSheet.addTab(0);
      }
    }

    // If name but no data, add blank line.
    if (valueStrings.length == 0)
    {
      addNewline(1);
    }

    selectContext(DEFAULT_SETTINGS);

  }

  /**
   *  Add a Swing Table Model.  The table is laid out in default
   *  equal columns using the model header names as the column headers.
   *
   *  @param model the table model to be generated.
   */

  public void addTable(javax.swing.table.TableModel model)
  {
    addTable(model, TABLE_EQUAL_WIDTH);
  }
  
  /**
   *  Add a Swing Table Model.  The table is laid out according
   *  to the table layout style specified.
   *
   *  @param model the table model to be generated.
   *  @param style one of the layout styles:
   *         <ul>
   *           <li>TABLE_FIT_PAGE - fit the table to a page</li>
   *           <li>TABLE_FIT_CONTENT - fix the table to the content</li>
   *           <li>TABLE_FIT_CONTENT_SPAN_PAGES - fix table to contents
   *               continue to next page if need be.</li>
   *           <li>TABLE_EQUAL_WIDTH - all columns are equal size.</li>
   *         </ul>
   */

  public void addTable(javax.swing.table.TableModel model, 
                       int style)
  {
    if (model != null)
    {
      // Takes one of the TABLE_* constants, passed through unchanged.
      _styleSheet.setCurrentTableLayout(style);

      inetsoft.report.lens.swing11.TableModelLens m = 
        new inetsoft.report.lens.swing11.TableModelLens(model);
      // Wrapping lets long cell text grow the row instead of spilling into the next column.
      m.setLineWrap(true);

      _styleSheet.addTable(new NoLinesNoBorders(m));
    }
  }

  /**
   *  Add line breaks in the text.
   *
   *  @param noOfLines the number of line breaks.
   */

  public void addNewline(int noOfLines)
  {
    _styleSheet.addNewline(noOfLines);
  }

  /**
   *   Add an image.
   *
   *   @param image the image.
   */

  public void addImage(Image image)
  {
    if (image != null)
      _styleSheet.addImage(image);
  }


  /**
   *   Add a page break (a forced new page).
   * 
   */

  public void addPageBreak()
  {
    _styleSheet.addPageBreak();
  }

  /**
   * Adds a page break if less then min lines are left on the page.
   */ 
  public void addConditionalPageBreak(int min)
  {
    _styleSheet.addConditionalPageBreak(min);
  }


  /**
   *  Adds a line the width of the column in the given style.
   *
   */

  public void addSeparator(int style)
  {
    _styleSheet.addSeparator(style);
  }

  /* INTERNAL METHODS */

  void addHeader(String additionalText)
  {
    setCurrentAlignment(LEFT);
    if (additionalText != null)
      _styleSheet.addHeaderText(additionalText);
    setCurrentAlignment(RIGHT);
    // The date and time fields are placeholders that the style sheet fills in on each printed
    // page.
    _styleSheet.addHeaderText("{D,MM/dd/yyyy} {T}");
    _styleSheet.addHeaderSeparator(4097);
    selectContext(DEFAULT_SETTINGS);
  }

  void addFooter(String pageNumberText)
  {
    _styleSheet.addFooterSeparator(4097);
    setCurrentAlignment(LEFT);
    _styleSheet.addFooterText(_rm.getString("TCStyleReportHelper.Copyright.FooterText"));
    setCurrentAlignment(CENTER);
    if (pageNumberText != null)
      _styleSheet.addFooterText(pageNumberText);
    setCurrentAlignment(RIGHT);
    _styleSheet.addFooterText(_rm.getString("TCStyleReportHelper.PageOf.FooterText"));
    selectContext(DEFAULT_SETTINGS);
  }

  /**
   *  Adds a covering title page: each text is centered on its own
   *  line, followed by a page break.  Nothing is added if the
   *  array is null or empty.
   *
   *  @param titles the title lines.
   */

  public void addCoveringTitle(String[] titles)
  {
    if (titles == null || titles.length < 1)
      return;

    // Ten blank lines push the covering titles down from the top of the page.
    addNewline(10);
    setCurrentFont(COVERING_TITLE_FONT);
    setCurrentAlignment(CENTER);
    for (int i = 0; i < titles.length; i++)
    {
      addText(titles[i]);
      addNewline(1);
    }
    addPageBreak();
    selectContext(DEFAULT_SETTINGS);
  }

  /**
   *  Adds a centered title.
   *
   *  @param s the title; ignored if null.
   */

  public void addTitle(String s)
  {
    if (s == null)
      return;

    setCurrentFont(TITLE_FONT);
    setCurrentAlignment(CENTER);
    addText(s);
    addNewline(2);
    selectContext(DEFAULT_SETTINGS);
  }

  void printReport(PageFormat pageFormat)
  {
    if (pageFormat == null)
    {
      // A null format falls back to a default PageFormat.
      pageFormat = new PageFormat();
    }
    PrinterJob pj = StylePrinter.getPrinterJob();
    StyleBook pageable = new StyleBook(_styleSheet, pageFormat);
    pj.setPageable(pageable);

    // Show the printer dialog.
    boolean save = pj.printDialog();

    // Print only if the dialog was confirmed.
    if (save)
      try {
        // Runs only when the print dialog was confirmed. A failure is written to the console and
        // not rethrown, so the caller never learns of it.
        pj.print();
      }
      catch(Exception e) {
        System.out.println("GOT AN EXCEPTION PRINTING in printReport(): "+e.toString());
        e.printStackTrace();
      }
  }

  /**
   *  Preview the report using a preview view.
   *
   *  @param image the image to be used for the previewer window.
   */

  void previewReport(Image image)
  {
    try
    {
      PreviewView previewer = new TCPreviewView();
      previewer.print(_styleSheet);
      previewer.pack();
      TCUtils.centerOnScreen((Component) previewer);
      previewer.setVisible( true );
    }
    catch(Exception exception)
    {
      String msg  = _rm.getString("TCStyleReportHelper.PreviewPrint.Exception");
			msg	= java.text.MessageFormat.format(msg, new Object[] 
					{ exception.getLocalizedMessage() });
			// A preview failure is traced at level 4 and swallowed.
			TCApp.getApp().getTracer().traceString(4, msg);
    }
  }
	static void doPreview(Component comp, Component header, Insets insets, Image image) 
	{
		try
		{
			PreviewView	previewer	= new TCPreviewView();
			int dpi = previewer.getPageResolution();
			// Page size in pixels is page inches times resolution. For example, 8.5 inches at 72
			// dpi gives 612.
			int w =(int) (previewer.getPageWidth() * dpi);
			int h =(int) (previewer.getPageHeight() * dpi);
			Dimension	pageSize	= new Dimension(w, h);
			StyleSheet	report	= makeSheet(comp, header, pageSize, insets);
			previewer.print(report);
			previewer.pack();
			TCUtils.centerOnScreen((Component) previewer);
			previewer.setVisible(true);
		}
		catch (Exception exception)
		{
      String msg  = TCApp.getResourceManager().getString("TCStyleReportHelper.PreviewPrint.Exception");
			msg	= java.text.MessageFormat.format(msg, new Object[] 
					{ exception.getLocalizedMessage() });
			TCApp.getApp().getTracer().traceString(4, msg);
		}
	}

	static void doPrint(JFrame jframe, JComponent comp, Component header, Insets insets) 
	{
		Properties	props	= new Properties();
		// Double buffering is switched off only for the duration of the print call.
		PrintUtility.disableDoubleBuffering(comp);
		PrintUtility.printComponent(comp);
		PrintUtility.enableDoubleBuffering(comp);
	}

  static StyleSheet makeSheet(Component comp, Component header, Dimension size, Insets insets) 
  {
		// Placing the "paintable area" insets in the same order as the margin insets
		Dimension compSize	= comp.getSize();
		// w and h must stay positive after the insets and header are taken off. A zero value makes
		// the page-count divisions throw ArithmeticException.
		int w	= size.width - insets.left - insets.right;
		int h	= size.height - insets.top - insets.bottom;
		if (header != null)
			h	-= header.getSize().height;
		Dimension pageSize	= new Dimension(w, h);
		// Rounds up. For example, a 1300-pixel-wide component on 612-pixel pages gives 2 with
		// remainder 76, so 3 page columns.
		int xPage	= compSize.width/w;
		if (compSize.width%w > 0)
			xPage++;
		int yPage	= compSize.height/h;
		if (header != null)
			yPage	= (compSize.height-header.getSize().height)/h;
		if ((header != null ? compSize.height-header.getSize().height : compSize.height)%h > 0)
			yPage++;
		StyleSheet	report	= new StyleSheet();
		report.setMargin(new Margin(0, 0, 0, 0));
		// Page numbers are drawn only when the component spans more than one page.
		boolean printFooter	= (xPage > 1 || yPage > 1);
		for (int j = 0; j < yPage; j++)
			for (int i = 0; i < xPage; i++)
			{
				TCSwingPainter painter	= null;
				painter	= new TCSwingPainter(comp, header,
								pageSize, insets, i, j, (j * xPage) + i, 
								xPage * yPage, printFooter);
				report.addPainter(painter);
				TCApp.getApp().getTracer().traceString(4, "Printed page #" +((j * xPage) + i + 1) +
						" i = " + i + ", j = " + j);
			}
		return report;
	}

  /* 
   * Calculate the height that we need to display a given string 
   * in a column of a given width with the current font. 
   */
  private double calculateTextFieldHeight(double width,String str)
  { 
	  int noOfLines = 0;
	  int strLength = 0;
	  double lineLimit = 0; 
	  // In Style Sheet width is measured in inches,each inch represents 72dpi 
	  strLength = calculateStringLength(str);
	  if ( width!=0 && strLength!=0 )
    {
		  // Width in inches times 72 gives the line length in font-metric units. For a 1.5-inch
		  // name column that is 108 units.
		  lineLimit = (width * 72);
		  noOfLines = (int)(strLength/lineLimit);
		  // Rounds up. For example, a name 250 units wide gives 2 full lines plus a remainder, so
		  // 3 lines and a 0.6-inch box.
		  if (strLength % (width * 72) > 0 )
			  noOfLines++;
	  }
	  // Assumes 0.2 inch per line whatever the current font size.
	  return noOfLines * 0.2; //default font size
  }

  private int calculateStringLength(String str)
  { 
	  int strLength = 0;
	  FontMetrics fm = null;
	  if(str == null)
		  return strLength;
	  
	  // Measures with a shared unattached Container using the style sheet's current font.
	  fm = _emptyContainer.getFontMetrics(getCurrentFont());
	  strLength =fm.stringWidth(str);
	  return strLength;
  }

  private void initialize()
  {
    setCurrentFont(DEFAULT_FONT);
    registerContext(DEFAULT_SETTINGS);
    URL imageURL = TCUtils.getResourceURL("TCEmpty.gif");

    if (imageURL != null)
    {
      _emptyImage = 
         new ImageIcon(imageURL).getImage();
    }
  }

  private void registerContext(String context)
  {
    _styleSheet.saveContext(context);
  }

  private void unregisterContext(String context)
  {
    _styleSheet.removeContext(context);
  }

  private void selectContext(String s)
  {
    _styleSheet.selectContext(s);
  }

  private void addBullet()
  {
    _styleSheet.addBullet();
  }

  private void addBreak()
  {
    _styleSheet.addBreak();
  }

  private void setCurrentAlignment(int alignment)
  {
    _styleSheet.setCurrentAlignment(alignment);
  }

  private void setCurrentFont(java.awt.Font font)
  {
    _styleSheet.setCurrentFont(font);
  }

  private java.awt.Font getCurrentFont()
  {
    return _styleSheet.getCurrentFont();
  }

  private static String DEFAULT_SETTINGS  = "default";

  private double TAB_SPACES[] = {1.5,3.0,3.1,3.2,3.3,3.4,3.5,
                                 3.6,3.7,3.8,3.9,3.1,4.0,4.5,5.0,5.5,6.0,6.5,
                                 7.0,7.5, 8.0};
  /**
   * 3.0 - 1.5 = 1.5 inches for the name column.
   */
  private double NAME_SPACE = TAB_SPACES[1] - TAB_SPACES[0];

  private static Font COVERING_TITLE_FONT = new Font("Dialog", Font.BOLD, 18);
  private static Font TITLE_FONT = new Font("Dialog", Font.BOLD, 13);
  private static Font SECTION_FONT = new Font("Dialog", Font.PLAIN, 12);
  private static Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);


  private StyleSheet  _styleSheet;

  private Image _emptyImage;

  private ResourceManager _rm = TCApp.getResourceManager();
  public final static int TABLE_FIT_PAGE = 1,
                          TABLE_FIT_CONTENT = 0,
                          TABLE_FIT_CONTENT_SPAN_PAGES = 3,
                          TABLE_EQUAL_WIDTH = 2;
  public final static int CENTER = 2 ,
                          LEFT = 1 ,
                          RIGHT = 4;

  private static Container _emptyContainer = new Container();

}
