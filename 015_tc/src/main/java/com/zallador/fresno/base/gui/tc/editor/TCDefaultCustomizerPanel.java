/*
 * Builds a form from a bean's introspected properties. The constructor reads each property that
 * has a getter and an editor, shows the value's text in a field, and stores the descriptor and the
 * field at the same index of two parallel lists. validateChanges and commitChanges walk those
 * lists together and skip properties without a setter. Each looks up a fresh editor by property
 * type to parse the field text: validateChanges only checks the text, while commitChanges also
 * calls the setter.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;

/**
 * Shows the bean's properties (those declared below the stop class) that a property editor can
 * give as text: one text field each, read-only fields for properties without a setter.
 * commitChanges writes the edited values back to the bean.
 */
public class TCDefaultCustomizerPanel extends TCPanel
{
	private Object _bean;
	/**
	 * _properties and _fields are parallel: entry i of each belongs to the same property, and the
	 * two are only appended together.
	 */
	private List _properties = new ArrayList();
	private List _fields = new ArrayList();

	public TCDefaultCustomizerPanel(Object bean)
	{
		this(bean, null);
	}

	public TCDefaultCustomizerPanel(Object bean, Class stopClass)
	{
		_bean = bean;
		setLayout(new GridBagLayout());
		try
		{
			// Properties declared on the stop class or its superclasses are left out. With null,
			// Object is used, so only Object's own class property is dropped.
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), stopClass == null ? Object.class : stopClass);
			PropertyDescriptor[] pds = info.getPropertyDescriptors();
			for (int i = 0; i < pds.length; i++)
			{
				PropertyEditor editor = PropertyEditorManager.findEditor(pds[i].getPropertyType());
				// Properties without a getter, or without a registered editor for their type, get
				// no row at all.
				if (pds[i].getReadMethod() == null || editor == null)
					continue;
				editor.setValue(pds[i].getReadMethod().invoke(bean, new Object[0]));
				JTextField field = new JTextField(editor.getAsText(), 20);
				field.setEditable(pds[i].getWriteMethod() != null);
				// The row is the count of fields already added, so rows stay contiguous when
				// properties are skipped; if the second property is skipped, the third goes in row
				// 1.
				int row = _fields.size();
				add(new JLabel(pds[i].getDisplayName()), new TCGridBagConstraints(0, row, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
				add(field, new TCGridBagConstraints(1, row, 1, 1, 1, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
				_properties.add(pds[i]);
				_fields.add(field);
			}
		}
		catch (Exception e)
		{
			// Any introspection or getter failure ends the loop, but the rows added before it stay
			// and the filler below is still added.
			TCApp.getApp().getTracer().traceString(5, "Error in introspecting the bean " + e);
		}
		// An empty label spanning both columns, with weight 1 both ways, takes the spare space and
		// keeps the rows at the top.
		add(new JLabel(), new TCGridBagConstraints(0, _fields.size(), 2, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public String getTitle()
	{
		return TCApp.getResourceManager().getString("TCDefaultCustomizerPanel.Panel.Title");
	}

	/** Refuses a field whose text the property editor cannot take. */
	public void validateChanges() throws TCInvalidChangeException
	{
		for (int i = 0; i < _fields.size(); i++)
		{
			PropertyDescriptor pd = (PropertyDescriptor) _properties.get(i);
			if (pd.getWriteMethod() == null)
				continue;
			try
			{
				// setAsText throwing IllegalArgumentException means the text cannot be parsed; the
				// message is prefixed with the property's display name.
				PropertyEditorManager.findEditor(pd.getPropertyType()).setAsText(((JTextField) _fields.get(i)).getText());
			}
			catch (IllegalArgumentException e)
			{
				throw new TCInvalidChangeException(pd.getDisplayName() + ": " + e.getMessage());
			}
		}
	}

	/** Writes the value of each editable field to the bean. */
	public void commitChanges()
	{
		for (int i = 0; i < _fields.size(); i++)
		{
			PropertyDescriptor pd = (PropertyDescriptor) _properties.get(i);
			JTextField field = (JTextField) _fields.get(i);
			if (pd.getWriteMethod() == null)
				continue;
			try
			{
				// Any failure while parsing or setting is traced, and the remaining properties are
				// still written, so one bad field does not stop the others.
				PropertyEditor editor = PropertyEditorManager.findEditor(pd.getPropertyType());
				editor.setAsText(field.getText());
				pd.getWriteMethod().invoke(_bean, new Object[] { editor.getValue() });
			}
			catch (Exception e)
			{
				TCApp.getApp().getTracer().traceString(5, "Ignoring property " + pd.getName() + " exception: " + e);
			}
		}
	}
}
