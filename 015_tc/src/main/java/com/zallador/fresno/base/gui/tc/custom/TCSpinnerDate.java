/*
 * A date spinner built on TCSpinnerField with a TCDateSpinModel, shown in the medium date format.
 * The constructor and setDate store the date in the model, then refreshSpinView copies it into the
 * displayed field.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TCSpinnerDate extends TCSpinnerField
{
	public TCSpinnerDate()
	{
		this( Calendar.getInstance() );
	}
	
	public TCSpinnerDate(Calendar date)
	{
		super(	new TCDateSpinModel(), 
				new TCDefaultSpinRenderer(),
				DateFormat.getDateInstance(DateFormat.MEDIUM),
				true );
		getDateModel().setDate(date);
		refreshSpinView();
	}
    
    /**
     * Swaps in the locale's medium date format and recomputes the field order; the component's own
     * locale setting is not changed.
     */
    public void setLocale(Locale locale)
    {
    	formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    	updateFieldOrder();
    }
    
	public void setDate( Calendar date )
	{
		getDateModel().setDate(date);
		refreshSpinView();
	}

	public Calendar getDate()
	{
		return getDateModel().getDate();
	}
	
	private TCDateSpinModel getDateModel()
	{
		return (TCDateSpinModel)model;
	}
	
	protected void refreshSpinView()
	{
		spinField.setValue( getDateModel().getDate().getTime() );
	}
}
