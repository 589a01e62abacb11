package com.belnonex.iflow.apps.devclient;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * A book of pages of one format and one printable, as many as it takes to cover a content of the
 * given size with the format's imageable area.
 */
public class PrintBook extends Book {
	private PageFormat format = new PageFormat();
	private Printable printable;
	private double width;
	private double height;

	public void setPageFormat(PageFormat format) {
		this.format = format;
	}

	public PageFormat getPageFormat() {
		return format;
	}

	public void setPrintable(Printable printable) {
		this.printable = printable;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setSize(int width, int height) {
		setSize((float) width, (float) height);
	}

	public int getNumberOfPages() {
		int across = (int) Math.ceil(width / format.getImageableWidth());
		int down = (int) Math.ceil(height / format.getImageableHeight());
		return Math.max(1, across) * Math.max(1, down);
	}

	public PageFormat getPageFormat(int page) {
		return format;
	}

	public Printable getPrintable(int page) {
		return printable;
	}
}
