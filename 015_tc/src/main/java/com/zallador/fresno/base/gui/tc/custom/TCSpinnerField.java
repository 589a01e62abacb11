package com.zallador.fresno.base.gui.tc.custom;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A formatted value with spin arrows. The arrows and the up/down keys step the model's active
 * field, left/right choose the field; the value is drawn by the renderer with the formatter.
 * Listeners hear of every change of the model.
 */
public class TCSpinnerField extends JPanel implements ChangeListener
{
	protected TCSpinModel model;
	protected TCSpinRenderer renderer;
	protected Format formatter;
	protected SpinField spinField;
	protected TCSpinner spinner;
	/** Whether the active field is highlighted while the field has the focus. */
	protected boolean highlightActiveField;
	private EventListenerList _listeners = new EventListenerList();

	public TCSpinnerField(TCSpinModel model, TCSpinRenderer renderer, Format formatter, boolean highlightActiveField)
	{
		super(new BorderLayout());
		this.model = model;
		this.renderer = renderer;
		this.formatter = formatter;
		this.highlightActiveField = highlightActiveField;
		spinField = new SpinField();
		spinner = new TCSpinner(model);
		add(spinField, BorderLayout.CENTER);
		add(spinner, BorderLayout.EAST);
		spinField.addKeyListener(spinner);
		model.addChangeListener(this);
		updateFieldOrder();
		refreshSpinView();
	}

	/** A number field from <code>minimum</code> to <code>maximum</code>, <code>columns</code> wide. */
	public TCSpinnerField(double value, double extent, double minimum, double maximum, boolean wrap, int columns)
	{
		this(new TCDefaultSpinModel(value, extent, minimum, maximum, wrap), new TCDefaultSpinRenderer(columns),
				NumberFormat.getInstance(), true);
	}

	/** Orders the model's fields as they appear in the formatted text, for left/right. */
	protected void updateFieldOrder()
	{
		if (!(formatter instanceof DateFormat))
			return;
		int[] ids = model.getFieldIDs().clone();
		Object value = new java.util.Date();
		for (int i = 1; i < ids.length; i++)
			for (int j = i; j > 0 && begin(ids[j], value) < begin(ids[j - 1], value); j--)
			{
				int t = ids[j]; ids[j] = ids[j - 1]; ids[j - 1] = t;
			}
		model.setFieldIDs(ids);
	}

	private int begin(int fieldID, Object value)
	{
		return TCLocaleUtil.getFieldPosition(formatter, value, fieldID).getBeginIndex();
	}

	/** Shows the value of the active field's range. */
	protected void refreshSpinView()
	{
		spinField.setValue(new Double(model.getRange(model.getActiveField()).getValue()));
	}

	public Object getValue()
	{
		return spinField.getValue();
	}

	/** Sets the value of the active field. */
	public void setValue(double value)
	{
		int field = model.getActiveField();
		TCSpinRangeModel range = model.getRange(field);
		range.setValue(value);
		model.setRange(field, range);
	}

	public void stateChanged(ChangeEvent e)
	{
		refreshSpinView();
		ChangeListener[] ls = _listeners.getListeners(ChangeListener.class);
		for (int i = 0; i < ls.length; i++)
			ls[i].stateChanged(new ChangeEvent(this));
	}

	public void addChangeListener(ChangeListener l) { _listeners.add(ChangeListener.class, l); }
	public void removeChangeListener(ChangeListener l) { _listeners.remove(ChangeListener.class, l); }

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
		((Component) renderer).setEnabled(enabled);
		spinField.repaint();
	}

	/**
	 * Holds the value and paints it with the renderer.
	 */
	protected class SpinField extends JComponent
	{
		private Object _value;
		private CellRendererPane _pane = new CellRendererPane();

		SpinField()
		{
			setFocusable(true);
			add(_pane);
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) { requestFocusInWindow(); repaint(); }
			});
			addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusGained(java.awt.event.FocusEvent e) { repaint(); }
				public void focusLost(java.awt.event.FocusEvent e) { repaint(); }
			});
		}

		public void setValue(Object value)
		{
			_value = value;
			repaint();
		}

		public Object getValue()
		{
			return _value;
		}

		private Component rendered()
		{
			return renderer.getSpinCellRendererComponent(TCSpinnerField.this, _value,
					highlightActiveField && hasFocus(), formatter, model.getActiveField());
		}

		public Dimension getPreferredSize()
		{
			return rendered().getPreferredSize();
		}

		protected void paintComponent(Graphics g)
		{
			_pane.paintComponent(g, rendered(), this, 0, 0, getWidth(), getHeight(), true);
		}
	}
}
