/*
 * Lays out labelled year, month, day and time fields in one row and converts between their text
 * and epoch milliseconds in the default time zone. The public setTime(long) fills the fields from
 * a Calendar. getTime parses them back and routes the time text through the private
 * setTime(String), which stores hours, minutes and seconds in fields that getTime reads right
 * afterwards. Months are shown 1-based, while Calendar counts them from 0.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.TextFieldValidator;

import java.awt.Component;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A panel for entering an absolute time.
 */
public class AbsoluteTimePanel extends PanelEx {
	private JLabel _lblYear, _lblMonth, _lblDay, _lblTime;
	private JTextField _txtYear, _txtMonth, _txtDay, _txtTime;
    /**
     * Scratch values written only by setTime(String) and read by getTime straight after that call.
     */
    private int hours = 0;
	private int minutes = 0;
	private int seconds = 0;
	private MessageCatalog msgCat; 	// Message resource.
	public AbsoluteTimePanel(){
		super();
		msgCat = new MessageCatalog( "com.belnonex.iflow.common.locale.DevMgrStrings" );			
		setLayout( new GridLayout( 1, 12, 5, 0 ));
		_lblYear = new JLabel( msgCat.getMsg("YEAR_KEY"), SwingConstants.RIGHT );
		add( _lblYear );
		_txtYear = new JTextField();
		// Only allow values in year range
		new TextFieldValidator( _txtYear, 0, 100000 );
		_txtYear.setHorizontalAlignment( SwingConstants.RIGHT );
		add( _txtYear );
		_lblMonth = new JLabel( msgCat.getMsg("MONTH_KEY"), SwingConstants.RIGHT );
		add( _lblMonth );
		_txtMonth = new JTextField();
	 	// Only allow values in month range
		new TextFieldValidator( _txtMonth, 1, 12 );
		_txtMonth.setHorizontalAlignment( SwingConstants.RIGHT );
		add( _txtMonth );
		_lblDay = new JLabel( msgCat.getMsg("DAY_KEY"), SwingConstants.RIGHT );
		add( _lblDay );
		_txtDay = new JTextField();
	 	// Only allow values in day range
		new TextFieldValidator( _txtDay, 1, 31 );
		_txtDay.setHorizontalAlignment( SwingConstants.RIGHT );
		add( _txtDay );
		_lblTime = new JLabel( msgCat.getMsg("TIME_KEY"), SwingConstants.RIGHT );
		add( _lblTime );
		_txtTime = new JTextField( 10 );
		_txtTime.setHorizontalAlignment( SwingConstants.LEFT );
		new TextFieldValidator( _txtTime, TextFieldValidator.TIME );
		add( _txtTime );
    }

	public long getTime(){
		Calendar cal = Calendar.getInstance();
		// Integer.parseInt throws NumberFormatException if a field is empty or not numeric, so all
		// three date fields must hold digits.
		cal.set( Calendar.YEAR, Integer.parseInt( _txtYear.getText()));
		// Calendar.MONTH is 0-based, so the typed month "3" becomes 2, which is March.
		cal.set( Calendar.MONTH, Integer.parseInt( _txtMonth.getText()) - 1);
		cal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( _txtDay.getText()));
		// This must run before the three set calls below, because it is what refreshes hours,
		// minutes and seconds from the time field.
		setTime( _txtTime.getText());
		cal.set( Calendar.HOUR_OF_DAY, hours );
		cal.set( Calendar.MINUTE, minutes );
		cal.set( Calendar.SECOND, seconds );
		// Calendar.getInstance starts from the current instant, so leftover milliseconds are
		// cleared to keep the result stable for the same input.
		cal.set( Calendar.MILLISECOND, 0 );
		return cal.getTime().getTime();
	}
	
	public void setTime( long time ){
		Calendar cal = Calendar.getInstance();
		Date date = new Date(time);
		cal.setTime(date);
		_txtYear.setText( Integer.toString( cal.get( Calendar.YEAR )));
		_txtMonth.setText( Integer.toString( cal.get( Calendar.MONTH ) + 1));
		_txtDay.setText( Integer.toString( cal.get( Calendar.DAY_OF_MONTH )));
		_txtTime.setText( getTimeString( cal ));
	}

	public void setEnabled( boolean enable ){
		super.setEnabled ( enable );
		Component[] _components = getComponents();
		for (Component component: _components) {
			component.setEnabled (enable);
		}		
	}
	
	/**
	 * Splits on at most two colons, and an empty part keeps its "0". For "12:5", the first pass
	 * takes "12" and leaves "5", then no colon is found, so the result is {12,5,0}. For "::7" the
	 * result is {0,0,7}, and for "9" it is {9,0,0}. With a third colon, the rest, such as "3:4",
	 * lands in the seconds slot and parseInt throws.
	 */
	private void setTime( String timeStr ){
		String Zeit[] = { "0", "0", "0"};
		int kdp = 0;
		int cnt;
		for ( cnt = 0; (kdp = timeStr.indexOf( ':' )) != -1 && cnt < 2; cnt++ ) {
			String fs = timeStr.substring(0, kdp);
			timeStr = timeStr.substring(kdp + 1);
			if(fs.length() > 0){
				Zeit[cnt] = fs;
			}
		}
		if(timeStr.length() > 0) {
			Zeit[cnt] = timeStr;
		}
		hours = Integer.parseInt(Zeit[0]);
		minutes = Integer.parseInt(Zeit[1]);
		seconds = Integer.parseInt(Zeit[2]);
	}
	
	private String getTimeString( Calendar cal ){
		// The "00" pattern pads to two digits, so 9:05:03 prints as "09:05:03", which
		// setTime(String) can read back.
		DecimalFormat df = new DecimalFormat("00");
		return df.format( cal.get(Calendar.HOUR_OF_DAY)) + 
			":" +
			df.format( cal.get(Calendar.MINUTE)) + 
			":" +
			df.format( cal.get(Calendar.SECOND));
	}
	
	
}
