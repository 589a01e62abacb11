package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.TextFieldValidator;
import com.belnonex.iflow.model.util.Log;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A JPanel for configuring time parameters.
 * <p>
 */

public class BusinessTimePanel extends PanelEx implements ActionListener {

	private JLabel _lblHeader;
	private JLabel _lblDays;
	private JLabel _lblTime;
	private JTextField _txtDays;
	private JTextField _txtTime;
	private JCheckBox _periodic;
	private JComboBox  _relativeTo;

	private int _type;

	private static final String BT = "BIZ_REL_KEY";	// relative to base time
	private static final String OT = "BIZ_OPEN_KEY";	// time of opening (beginning) of business date.
	private static final String CT = "BIZ_CLOSE_KEY";	// time of closing (end) of business data
	private static final String AT = "BIZ_ABS_KEY";	// use absolute time.

	//MessageCatalog
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	public BusinessTimePanel()
	{
	setLayout(new GridBagLayout());

	_periodic = new JCheckBox( msgCat.getMsg("PERIODIC_KEY"));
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
	add( _lblHeader,
		 new GridBagConstraints(1, 0,
					2, 1, 0, 0,
					GridBagConstraints.EAST,
					GridBagConstraints.NONE,
					new Insets(3, 3, 3, 0),
					15, 0));

	// GUI
	int scoord = 3;  // coordinate for time scales

	_txtDays = new JTextField(50);
        add( _txtDays,
			new GridBagConstraints(3, 0,
								   1, 1, 0, 0,
								   GridBagConstraints.WEST,
								   GridBagConstraints.NONE,
								   new Insets(3, 0, 3, 3),
								   50, 0));   // days of time range
		_txtDays.setHorizontalAlignment(SwingConstants.RIGHT);
		_lblDays = new JLabel();
		_lblDays.setHorizontalAlignment(SwingConstants.LEFT);
		add(_lblDays,
			new GridBagConstraints(4, 0,
								   1, 1, 0, 0,
								   GridBagConstraints.WEST,
								   GridBagConstraints.NONE,
								   new Insets(3, 3, 3, 3),
								   0, 0));
	  //---- verifier for days of time field
		TextFieldValidator dayValidator = new TextFieldValidator(_txtDays,0, 365);
	  	dayValidator.setAllowMinus0(true);
	
		scoord += 2;


		_lblTime = new JLabel(msgCat.getMsg("TIME_KEY"),SwingConstants.RIGHT);
		add(_lblTime,
			new GridBagConstraints(scoord, 0,
						   1, 1, 0, 0,
						   GridBagConstraints.WEST,
						   GridBagConstraints.NONE,
						   new Insets(3, 3, 3, 3),
						   0, 0));

	// weightx=1 so that gets all the remaining space
	_txtTime = new JTextField(8);
		add( _txtTime,
		 new GridBagConstraints(scoord+1, 0,
					1, 1, 1.0, 0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3),
					30, 0));
	_txtTime.setHorizontalAlignment(SwingConstants.RIGHT);
	
	new TextFieldValidator(_txtTime, TextFieldValidator.TIME);

	scoord += 2;
	Vector relativeToVector = new Vector();
	relativeToVector.addElement(msgCat.getMsg(BT));
	relativeToVector.addElement(msgCat.getMsg(OT));
	relativeToVector.addElement(msgCat.getMsg(CT));
	relativeToVector.addElement(msgCat.getMsg(AT));
	
	_relativeTo = new JComboBox(relativeToVector);

	_relativeTo.setSelectedItem(msgCat.getMsg(BT));
	
	add(_relativeTo,
		new GridBagConstraints(scoord, 0,
					1, 1, 0,0,
				   GridBagConstraints.WEST,
				   GridBagConstraints.NONE,
				   new Insets(3, 3, 3, 3),
				   4, 0));
	}

	public void setHeader(String txt)
	{
	_lblHeader.setText(txt);
	}

    public void setDays(String txt)
    {
    	_lblDays.setText(txt);
    }

	/** get the full length of time granularity 
	 * @return	the full length of time granularity.
	 */
	public String getTime()
	{
            StringBuffer buf = new StringBuffer();
            String bh = "";
            try {
                String days=_txtDays.getText();
                String hours=_txtTime.getText();
                if(days.length()>0 && !days.equals("0")){
                    buf.append("BD(").append(days).append(");");
                }
                if(hours.length()>0){
                    String rel=(String)_relativeTo.getSelectedItem();
                    if(rel.equals(msgCat.getMsg(BT)))rel="BT";
                    else if(rel.equals(msgCat.getMsg(CT)))rel="CT";
                    else if(rel.equals(msgCat.getMsg(OT)))rel="OT";
                    else if(rel.equals(msgCat.getMsg(AT)))rel="AT";
                    buf.append(rel).append("(").append(hours).append(");");
                }
            } catch (NumberFormatException ex) { //do this silently?!? 
            }
            return buf.toString();
	}

	/**
	 * set the full length of time granularity and assign values to the text fields.
	 * @param txt	the full length of time granularity
	 */
	public void setTime(String txt)
	{
            String days="0";
            String hours="00:00:00";
            if(txt!=null){
                StringTokenizer st=new StringTokenizer(txt,";");
                while(st.hasMoreTokens()){
                    String ss=st.nextToken();
                    if(ss==null||ss.length()<2)
                    	continue;
                    String a=ss.substring(0,2).trim();
                    String b=ss.substring(3,ss.length()-1).trim();
                    if(a.equals("BD")){
                        days=b;
                    }else if(a.equals("BT")){
                        hours=b;
                        _relativeTo.setSelectedItem(msgCat.getMsg(BT));
                    }else if(a.equals("OT")){
                        hours=b;
                        _relativeTo.setSelectedItem(msgCat.getMsg(OT));
                    }else if(a.equals("CT")){
                        hours=b;
                        _relativeTo.setSelectedItem(msgCat.getMsg(CT));
                    }else if(a.equals("AT")){
                        hours=b;
                        _relativeTo.setSelectedItem(msgCat.getMsg(AT));
                    }
                }
            }
            _txtDays.setText(days);
            _txtTime.setText(hours);
	}

	/**
	 * Set up initial selections for time relationship provided no such choices have been derived from existing time parameters.
	 * This is not required if time parameters have been processed using setTime().
	 */ 
    public void initializeSelections() {
    	_relativeTo.setSelectedItem(msgCat.getMsg(BT));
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
		if (_periodic.isSelected()){
			_type = 3;			
		}
		else{
			_type = 4;			
		}
		
		Log.println(2, "Type :"+ _type);
		
		return _type;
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
