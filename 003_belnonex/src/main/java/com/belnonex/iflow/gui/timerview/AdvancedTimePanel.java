package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.model.util.Log;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

public class AdvancedTimePanel extends PanelEx implements ActionListener {

    private JLabel _lblHeader;
    private JLabel _lblExpr;
    private JTextField _txtTime;
    private JCheckBox _periodic;
    private int _type;

    //MessageCatalog
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    public AdvancedTimePanel()
	{
		setLayout(new GridBagLayout());

		_periodic = new JCheckBox(msgCat.getMsg("PERIODIC_KEY"));
		add( _periodic,
			new GridBagConstraints(0, 0,
								   1, 1, 0, 0,
								   GridBagConstraints.WEST,
								   GridBagConstraints.NONE,
								   new Insets(3, 3, 3, 7),
								   0, 0));
		_periodic.addActionListener(this);

		_lblHeader = new JLabel();
		_lblHeader.setHorizontalAlignment(SwingConstants.RIGHT);
		add(_lblHeader,
			new GridBagConstraints(1, 0,
								   2, 1, 0, 0,
								   GridBagConstraints.EAST,
								   GridBagConstraints.NONE,
								   new Insets(3, 3, 3, 5),
								   15, 0));

		// GUI
		// finish the time panel with the time text field

        _lblExpr = new JLabel(msgCat.getMsg("SET_EXPR_KEY"), SwingConstants.RIGHT);
		add(_lblExpr,
			new GridBagConstraints(4, 0,
								   1, 1, 0, 0,
								   GridBagConstraints.WEST,
								   GridBagConstraints.NONE,
								   new Insets(3, 3, 3, 0),
								   0, 0));
			   // weightx=1 so that gets all the remaining space
		_txtTime = new JTextField();
		add(_txtTime,
			new GridBagConstraints(5, 0,
								   1, 1, 1.0, 0,
								   GridBagConstraints.WEST,
								   GridBagConstraints.HORIZONTAL,
								   new Insets(3, 3, 3, 3),
								   30, 0));
	    _txtTime.setHorizontalAlignment(SwingConstants.LEFT);
	}

    public void setHeader(String txt)
	{
		_lblHeader.setText(txt);
	}

	/** get the full length of time granularity 
	 * @return	the full length of time granularity.
	 */
	public String getTime()
	{
			String timeVal = "";
		try {
			timeVal = _txtTime.getText();
			this.setTime(timeVal);
		} catch (NumberFormatException ex)
		{		//do this silently?!?
		}
		return timeVal;
	}

	/**
	 * set the full length of time granularity and assign it to the text field.
	 * @param txt	the full length of time granularity
	 */
	public void setTime(String txt)
	{
		Log.println(2, "setTime() :"+ txt);
		
		_txtTime.setText(txt);
	}

	/**
	 * enable or disable this component and its components.
	 * @param enable the enabling status desired in boolean.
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
		case 3:
			_periodic.setSelected(true);
			_type = 3;
			break;
		case 4:
			_periodic.setSelected(false);
			_type = 4;
			break;
		}
	}
	
	public int getType()
	{
		if (_periodic.isSelected())
			_type = 3;
		else
			_type = 4;
		
		Log.println(2, "Type :"+ _type);
		
		return _type;
	}

	public void actionPerformed(ActionEvent ev)
	{
		ev.getSource();

		// response to checkbox selection
		if ( _periodic.isSelected() ) {
			setHeader( msgCat.getMsg("EVERY_KEY") ); // every
		}
		else {
			setHeader( msgCat.getMsg("AFTER_KEY") ); // after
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
