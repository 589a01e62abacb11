package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;

import inetsoft.report.Painter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JPanel;

/**
 * Allows one to draw onto a style report.
 */

class TCSwingPainter
  implements Painter
{
  /**
   *  Create the painter.
   *
   *  @param parent  the parent object to be painted.
   *
   *  @param pageSize the size of the page on which the parent is to be painted.
   *
   *  @param insets  the insets of the page (margins)
   *
   *  @param xPage   the page number being drawn in the x direction.
   *
   *  @param yPage   the page number being drawn in the y direction.
   *
   *  @param printPageNumber if true, print page numbers onto the page, if
   *         false, do not print page numbers.
   */

  public TCSwingPainter(Component parent,
			Dimension pageSize,
			Insets insets,
			int xPage, 
			int yPage, 
			boolean printPageNumber)
  {
		this(parent, null, pageSize, insets, xPage, yPage, printPageNumber);
	}

	public TCSwingPainter(Component parent, 
												Component header, 
												Dimension pageSize,
												Insets insets,
												int xPage, 
												int yPage, 
												boolean printPageNumber) 
	{
		// -1 for page number and count makes paint fall back to row/column numbering.
		this(parent, header, pageSize, insets, 
					xPage, yPage, -1, -1, printPageNumber);
	}

	public TCSwingPainter(Component parent, 
												Component header, 
												Dimension pageSize,
												Insets insets,
												int xPage, 
												int yPage, 
												int pageNum, 
												int pageCount, 
												boolean printPageNumber) 
	{
		_parent	= parent;
		_paintSize	= pageSize;
		_insets	= insets;
		_xPage	= xPage;
		_yPage	= yPage;
		_pageNumber	= pageNum;
		_pageCount	= pageCount;
		_printPageNumber	= printPageNumber;
		_headerComponent	= header;
	}

  /**
   *  Paint the parent component onto the graphics context
   *  in the bounds specified.
   *
   *  @param g a graphics context.
   *
   *  @param x the x-coordinate of the upper left corner of the paint
   *  area.
   *
   *  @param y the y-coordinate of the upper left corner of the paint
   *  area.
   *
   *  @param w the width in pixels of the paint area.
   *
   *  @param h the height in pixels of the paint area.
   */

  public void paint(Graphics g, int x, int y, int w, int h)
  {
		// Compute the distance from the upper left hand corner
		// of the entire parent manifested at this Draw Size.
		int	xDist	= _xPage * _paintSize.width - _insets.left;
		// Offset of this tile within the whole component. For example, tile column 1 with width
		// 540 and left inset 36 gives 504.
		int	yDist	= _yPage * _paintSize.height - _insets.top;

		// Shift the clip rectangle down to compensate the top margin:
		g.setClip(_insets.left, _insets.top, _paintSize.width, _paintSize.height);
		
		// Translate the parent manifested at the Draw Size into the proper
		// location to be printed on one page.
		g.translate(-xDist, _insets.top);

		// Shift the header:
		if (_headerComponent != null)
		{
			// The header is painted only on the first row of tiles.
			if (_yPage == 0)
			{
				if (_headerComponent instanceof TCReportablePanel)
				{
					((TCReportablePanel)_headerComponent).doPaint(g);
				}
				else  if (_headerComponent instanceof JPanel)
				{
					_headerComponent.paint(g);
					TCApp.getApp().getTracer().traceString(5, "Warning !!! use TCReportablePanel instead of JPanel to work around styleReport/JPanel bugs !!!");
				}
				else
				{
					_headerComponent.paint(g);
				}
			}
		}

		// Shift the body:
		if (_headerComponent == null)
		{
			g.translate(0, -(_yPage * _paintSize.height));
		}
		else
		{
			// The body is pushed down by the header height on every row. This matches makeSheet
			// taking the header height off each page.
			g.translate(0, -(_yPage * _paintSize.height) + _headerComponent.getSize().height);
		}

		if (_parent instanceof TCReportablePanel)
		{
			((TCReportablePanel)_parent).doPaint(g);
		}
		else  if (_parent instanceof JPanel)
		{
			_parent.paint(g);
			TCApp.getApp().getTracer().traceString(5, "Warning !!! use TCReportablePanel instead of JPanel to work around styleReport/JPanel bugs !!!");
		}
		else
		{
			_parent.paint(g);
		}

		if (_headerComponent != null)
		{
			g.translate(0, -_headerComponent.getSize().height);
		}

		// Drawing coordinates add xDist and yDist back to cancel the translations above, placing
		// the text near the bottom of the printable area.
		if (_printPageNumber) 
		{
			if (_pageNumber != -1 && _pageCount != -1) 
			{
				ResourceManager	rm	= TCApp.getResourceManager();
				String	pageString	= rm.getString("TCSwingPainter.Page.Footer");
				// One-based page number, then total page count.
				Object[] obj	=
				{
					Integer.toString(_pageNumber + 1),
					Integer.toString(_pageCount)
				};
				pageString	= MessageFormat.format(pageString, obj);
				g.setColor(Color.gray);
				g.setFont(_footerFont);
				g.drawString(pageString, _paintSize.width/2 + xDist,
									_paintSize.height + yDist + _insets.top - 4);
			}
			else 
			{
				Integer	xi	= new Integer(_xPage + 1);
				Integer	yi	= new Integer(_yPage + 1);
				ResourceManager	rm	= TCApp.getResourceManager();
				String	pageString	= rm.getString("TCSwingPainter.Page.Footer");
				// Fallback numbering: one-based row first, then one-based column.
				Object[] obj	= {yi.toString(), xi.toString()};
				pageString	= MessageFormat.format(pageString, obj);
				g.setColor(Color.gray);
				g.setFont(_footerFont);
				g.drawString(pageString, _paintSize.width/2 + xDist,
									_paintSize.height + yDist + _insets.top - 4);
			}
		}
	}

  public Dimension getPreferredSize()
  {
    return _paintSize;
  }

  public boolean isScalable()
  {
    return(false);
  }
  Component _parent;
	Component _headerComponent;
  Dimension _paintSize;
	Insets _insets;
  int _xPage;
  int _yPage;
  int _pageNumber;
  int _pageCount;
  boolean _printPageNumber;
	static Font _footerFont	=
			new Font("ScansSerif", Font.ITALIC, 8);
}
