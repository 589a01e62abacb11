package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

// static method details
// displayProgressDlg - called to open or update progress dialog box and message
// closeProgressDlg - called to close progress dialog box
// Timing for these static calls is coordinated in case called rapidly, so updates are
// applied after half a second.

public class ProgressDlg extends JDialog
{
	// Timer listener class
	private class LocalTimerListener implements ActionListener {
		// Detect timeout and perform timeout processing
		public void actionPerformed(ActionEvent e)
		{
			// A Swing Timer fires on the event dispatch thread, so onTimer runs there.
			Log.println(3,"In LocalTimerListener.actionPerformed: ");
			onTimer();
		}
	}

	/** Display the progress dialog box with message information if not null.
	  * Close dialog if no message parameter. This method is not instance dependent. Used when
	  * opening or closing.
	  */
	public static void displayProgressDlg(java.awt.Frame parent, String msg, JApplet applet) {
		displayProgressDlg(parent, msg, applet, false);
	}

	public static void displayProgressDlg(java.awt.Frame parent, String msg, JApplet applet, boolean bNoIcon) {
		Log.println(3,"In ProgressDlg.displayProgressDlg: " + msg);
		// The first call creates and shows the dialog at once. Later calls only queue their
		// message for the next timer tick.
		if (sInstance == null) {
			sInstance = new ProgressDlg(parent, msg, applet);
			WindowUtil.center(sInstance);
			sInstance.setVisible(true);
			return;
		}
		else {
			sInstance.sSetMessage(msg, bNoIcon);
		}
		Log.println(3,"ProgressDlg.displayProgressDlg: returning");
	}

	/** Close progress dialog box */
	public static void closeProgressDlg() {
		Log.println(3,"In ProgressDlg.closeProgressDlg: ");
		if (sInstance == null) {
			return;
		}
		// A null message makes the next tick hide the dialog. The instance is kept, so later calls
		// reuse it.
		sInstance.sSetMessage(null, false);
		Log.println(3,"ProgressDlg.closeProgressDlg: returning");
	}

	/** Constructor */
	public ProgressDlg(java.awt.Frame parent, String msg, JApplet applet)
	{
		// instantiate parent
		super(parent);

		// set singleton pointer to this construction
		sInstance = this;

		Log.println(3,"In ProgressDlg.ctor");
		// construction elements
		_pane = getContentPane();
		_pane.setLayout(new java.awt.BorderLayout());

		res = new Resources(this, applet);

		// get the image
		_image = new JLabel(new ImageIcon(res.getImage("clock.gif")));
		_imageSize = _image.getPreferredSize();

		// set up components on pane
		_pane.add("West", _image);
		_pane.add("East", _label);

		// and set the message
		setMessage(msg, false);
	}

	/** Set the message and current dialog box size based on message and image size. */
	public void setMessage (String msg, boolean bNoIcon)
	{
		Log.println(2,"In setMessage: " + msg);

		_label.setText(msg);
    		java.awt.Dimension labelSize = _label.getPreferredSize();

		if (bNoIcon) {
			_image.setIcon(null);
		}
		else {
			_image.setIcon(new ImageIcon(res.getImage("clock.gif")));
		}
    		java.awt.Dimension imageSize = _image.getPreferredSize();

    		java.awt.Dimension thisSize = getSize();

    		// The dialog only widens when the label outgrows it and never shrinks. For a 32-wide
    		// image and a 200-wide label, it is sized 252 wide.
    		if (thisSize.width < labelSize.width) {
			WindowUtil.sizeDialog(this, imageSize.width + labelSize.width + 20 , _imageSize.height + 40);
  		}
	}

	/** Synchronized request to set the message and open or close the progress dialog box.
	  * Forwarded to the singleton.
	  */
	private synchronized void sSetMessage(String msg, boolean bNoIcon) {
		// Only the latest message and icon flag are kept, so the tick shows whatever was set last.
		sInstance.curMsg = msg;
		sInstance.m_bNoIcon = bNoIcon;
		sInstance.scheduleTimer();
	}

	/** Synchronized timer scheduling method.
	  * If timer scheduled, ignore. If not scheduled, start timer. Scheduling runs 1/2 second to allow
	  * multiple requests to set the message and open or close the progress dialog box.
	  */
	private synchronized void scheduleTimer() {
		if (localTimer == null){
			// A one-shot 500 ms timer, created on first use and reused.
			localTimer = new Timer(500, new LocalTimerListener());
			localTimer.setRepeats(false);
		}

		Log.println(3,"In scheduleTimer: isTimerScheduled = " + isTimerScheduled);
		// Requests made while the timer runs do not restart it, so the first request decides when
		// the tick fires.
		if (!isTimerScheduled) {
			localTimer.start();
			isTimerScheduled = true;
		}
	}

	/** Synchronized on timer method.
	  * Called in response to ActionEvent from Timer.
	  */
	private synchronized void onTimer() {
		Log.println(3,"In onTimer: msg = " + curMsg);
		// Cleared before acting, so a request made after this point schedules a fresh tick.
		isTimerScheduled = false;

		if (curMsg == null) {
			// close the dialog box
			setVisible(false);
		}
		else {
			// set the message and open the dialog box
			setMessage(curMsg, m_bNoIcon);
			WindowUtil.center(this);
			setVisible(true);
		}
	}

	// Control members of class constructed.
	private JLabel _image;
	private JLabel _label = new JLabel();
	private java.awt.Container _pane;
	private java.awt.Dimension _imageSize;

	private Resources res;

	// timer member. If null, not allocated
	private Timer localTimer = null;
	private String curMsg = null;
	private boolean m_bNoIcon = false;

	// true when timer scheduled
	private boolean isTimerScheduled = false;

	// Singleton pointer to class.
	private static ProgressDlg sInstance = null;

}
