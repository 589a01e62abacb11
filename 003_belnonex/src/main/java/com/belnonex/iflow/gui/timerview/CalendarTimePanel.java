package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.TextFieldValidator;
import com.belnonex.iflow.model.util.Log;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A JPanel for configuring time parameters.
 * <p>
 */

public class CalendarTimePanel extends PanelEx implements ActionListener {

    private JLabel _lblHeader;
    private JLabel _lblDays;
    private JLabel _lblTime;
    private JTextField _txtDays;
    private JTextField _txtTime;
    private JCheckBox _periodic;
    private long hours;
    private long minutes;
    private long seconds;
    private int _type;

    //MessageCatalog
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    public CalendarTimePanel() {
        hours = minutes = seconds = 0;
	    setLayout(new GridLayout(1, 2, 2, 0));

		_periodic = new JCheckBox( msgCat.getMsg("PERIODIC_KEY"));
		add(_periodic);
		_periodic.addActionListener(this);
        
		_lblHeader = new JLabel();
		_lblHeader.setHorizontalAlignment(SwingConstants.RIGHT);
		add(_lblHeader);

	    //---- verifier for days of time field
		_txtDays = new JTextField(5);
		new TextFieldValidator(_txtDays,0, 365);
		add(_txtDays);
		_txtDays.setHorizontalAlignment(SwingConstants.RIGHT);
	
		_lblDays = new JLabel();
		_lblDays.setHorizontalAlignment(SwingConstants.LEFT);
		add(_lblDays);
		


		_lblTime = new JLabel(msgCat.getMsg("TIME_KEY"), SwingConstants.RIGHT);
		add(_lblTime);

		_txtTime = new JTextField();
		new TextFieldValidator(_txtTime, TextFieldValidator.TIME);
		add(_txtTime);
		_txtTime.setHorizontalAlignment(SwingConstants.RIGHT);
		
		JLabel delim = new JLabel("         ");
		add(delim); add(delim); add(delim);
	}

	public void setHeader(String txt)
	{
	    _lblHeader.setText(txt);
	}

    public void setDays(String txt)
    {
    	_lblDays.setText(txt);
    }

	/** get the full length of time granularity in milliseconds
	 * @return	the full length of time granularity in milliseconds
	 */
	public long getTime()
	{
		long days = 0; // only initialization
		hours = minutes = seconds = 0;

		try {
			days = Long.parseLong(_txtDays.getText());
		}
		catch (NumberFormatException ex) {
			Log.println(2, "getTime() invalid days :" + ex.getMessage());
		}
		try {
			this.setTime(_txtTime.getText());
		}
		catch (NumberFormatException ex) {
			hours = minutes = seconds = 0;
			Log.println(2, "getTime() invalid time :" + ex.getMessage());
		}

		return (((days*24 + hours) * 60 + minutes) * 60 + seconds) * 1000;
	}

	/**
	 * set the full length of time granularity in milliseconds and assign values to the text fields.
	 * @param value	the full length of time granularity in milliseconds
	 */
	public void setTime(long value)
	{
		Log.println(2, "setTime() :"+ value);
		
		long days = value/(24*3600*1000);
		value = value % (24*3600*1000);
		hours = value/(3600*1000);
		value = value % (3600*1000);
		minutes = value/(60*1000);
		value = value % (60*1000);
		seconds = value/1000;

		_txtDays.setText(Long.toString(days));
		String timeStr = (hours < 10?"0":"") + hours + ":" + (minutes < 10?"0":"") + minutes + ":" + (seconds < 10?"0":"") + seconds;
		
		Log.println(2, "Time :"+ timeStr);
		
		_txtTime.setText(timeStr);
	}

	/**
	 * enable or disable this component and its components.
	 * @param enable the enabling status desired 
	 */
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		Component[] components = getComponents();
		Component aComponent = null;
		for(int compon=0; compon<components.length; compon++)
		{
			aComponent = components[compon];
			aComponent.setEnabled(enable);
		}
	}

	
	/**
	 * set the current option for time
	 * @param option the time option to be selected
	 */
	public void setType(int option)
	{
		switch(option) {
		case 0:
			_periodic.setSelected(false);
			_type = 0;
			break;
		case 2:
			_periodic.setSelected(true);
			_type = 2;
			break;
		}
	}
	
	public int getType()
	{
			if (_periodic.isSelected())
				_type = 2;			
			else
				_type = 0;			
			
			Log.println(2, "Type :"+ _type);
										
		return _type;
	}
	
	private void setTime(String timeValue)
	{
		String arr[] = {"0","0","0"};
		
		int i = 0; int index;
		while ((index = timeValue.indexOf(':')) != -1)
		{
			if(i >= 2) break;
			String tmp = timeValue.substring(0,index);
			timeValue = timeValue.substring(index+1);
			if (tmp.length() > 0)
				arr[i] = tmp;
			i++;
		}

		if (timeValue.length() > 0)
			arr[i] = timeValue;
	
		hours = Integer.parseInt(arr[0]);
		minutes = Integer.parseInt(arr[1]);
		seconds = Integer.parseInt(arr[2]);
	}


	public void actionPerformed(ActionEvent ev)
	{
	ev.getSource();

	// response to checkbox selection
	if ( _periodic.isSelected() ) {
		setHeader( msgCat.getMsg("EVERY_KEY") ); // every
            setDays( msgCat.getMsg("DAYS_EVERY_KEY") ); // days
	}
	else {
		setHeader( msgCat.getMsg("AFTER_KEY") ); // after
            setDays( msgCat.getMsg("DAYS_AFTER_KEY") ); // days after
	}

	}
	
	//need these two methods to change the visible state of the "_periodic" check box 
	void setPeriodicVisible(boolean enable)
	{
		_periodic.setVisible(enable);
	}

	boolean isPeriodicVisible()
	{
		return _periodic.isVisible();
	}
	
};
