/*
 * Prints a Swing component through PrintBook, acting as its own Printable. The constructor sizes
 * the book to the component's bounds at scale 1.0. scaleToFitX and scaleToFitY can then shrink it
 * to the page's imageable area. print moves to the imageable origin, applies the stored scale, and
 * paints the component with double buffering off for that paint.
 */
package com.belnonex.iflow.apps.devclient;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

public class ComponentToBook  extends PrintBook implements Printable {

	private static final boolean SYMMETRIC_SCALING = true;
	/**
	 * SYMMETRIC_SCALING is true, so this is false and both fit methods scale the two axes by the
	 * same factor.
	 */
	private static final boolean ASYMMETRIC_SCALING = !SYMMETRIC_SCALING;

	private double mScaleX = 1.0;
	private double mScaleY = 1.0;

	private JComponent mComponent;

	private int mNumPages;
	private Rectangle componentBounds;

	public ComponentToBook(JComponent component, PageFormat format) {
		super();
		setPageFormat(format);
		setPrintable(this);
		setComponent(component);
		componentBounds = component.getBounds(null);
		setSize(componentBounds.width, componentBounds.height);
		// Starts at 1.0 by 1.0, meaning no scaling until a fit method is called.
		setScale(mScaleX, mScaleY);
	}

	protected void setComponent(JComponent component) {
		mComponent = component;
	}

	protected void setScale(double scaleX, double scaleY) {
		mScaleX = scaleX;
		mScaleY = scaleY;
	}

	public void scaleToFitX() {
		PageFormat page = getPageFormat();
		componentBounds = mComponent.getBounds(null);
		// For example, an imageable width of 468 and a component width of 936 give 0.5 on both
		// axes. The size then becomes 468 by half the height.
		double scaleX = page.getImageableWidth() / componentBounds.width;
		double scaleY = ASYMMETRIC_SCALING ? 1.0 : scaleX;

		// Only shrinks. A component that already fits, or one of zero width (which gives
		// Infinity), keeps its current size and scale.
		if (scaleX < 1.0) {
			setSize((float) page.getImageableWidth(), (float)(componentBounds.height * scaleY));
			setScale(scaleX, scaleY);
		}
	}

	public void scaleToFitY() {
		PageFormat page = getPageFormat();
		componentBounds = mComponent.getBounds(null);
		// Same rule as scaleToFitX, taken from the height: an imageable height of 648 and a height
		// of 1296 give 0.5.
		double scaleY = page.getImageableHeight() / componentBounds.height;
		double scaleX = ASYMMETRIC_SCALING ? 1.0 : scaleY;

		if (scaleY < 1.0) {
			setSize((float)(componentBounds.width * scaleX), (float) page.getImageableHeight());
			setScale(scaleX, scaleY);
		}
	}

	public int print(Graphics g, PageFormat page, int i) throws PrinterException {
		Graphics2D g2D = (Graphics2D) g;

		// Page indexes at or above the count from PrintBook end the job with NO_SUCH_PAGE.
		mNumPages = getNumberOfPages();
		if(i >= mNumPages)
			return NO_SUCH_PAGE;

		// Apply the page translation
		g2D.translate(page.getImageableX(), page.getImageableY());
		// Scaling after the translate keeps the imageable origin fixed, so the shrunk component
		// starts at the page margin.
		g2D.scale(mScaleX, mScaleY);

		// Disable double buffering when painting
		boolean bufferingEnabled = disableDoubleBuffering(mComponent);

		// Paint the component
		mComponent.paint(g2D);
		// Puts back the earlier buffering state so that screen painting behaves as it did before.
		restoreDoubleBuffering(mComponent, bufferingEnabled);

		return PAGE_EXISTS;
	}

	/**
	 * Returns the previous double-buffering state. A non-JComponent is left alone and reports
	 * false.
	 */
	private boolean disableDoubleBuffering(Component c) {
		if(!(c instanceof JComponent))
			return false;
		JComponent jc = (JComponent) c;
		boolean wasEnabled = jc.isDoubleBuffered();
		jc.setDoubleBuffered(false);
		return wasEnabled;
	}

	private void restoreDoubleBuffering(Component c, boolean bufferingEnabled) {
		if(c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			jc.setDoubleBuffered(bufferingEnabled);
		}
	}
}
