package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

/**
 * An extended Java Thread for sending the heart beat signal to server according to intervals given by the server.
 * 
 *
 */
public class WFSessionHeartBeat extends Thread 
{
	private UserAgentServiceProxy _uasp = null;
	/**
	 * The constructor either overwrites this value with the server's interval or throws. The
	 * default of 5 therefore never reaches run.
	 */
	private int _pulseInterval = 5; // default is 5min.
	private volatile boolean _stop = false;

	/**
	 * Constructor
	 * Also sets the userAgentServiceProxy given from the factory.
	 * @param uasp
	 */
	public WFSessionHeartBeat(UserAgentServiceProxy uasp) throws ModelException
	{
		Log.println(2, "WFSessionHeartBeat(): Inside Constructor");
		_uasp = uasp;
		
		try
		{
			// The interval is in minutes. Any failure to read it aborts construction as a
			// ModelException.
			_pulseInterval = _uasp.getHeartBeatInterval();
		}
		catch(Exception e)
		{
			throw new ModelException(e);
		}
	}

	/**
	 * thread for sleeping and sending heart beat signal
	 */
	public void run()
	{
		Log.println(2, "WFSessionHeartBeat.run(): Started");
		while(!_stop)
		{
			// A pulse goes out as soon as the thread starts, before the first sleep.
			_uasp.sendPulse();
			// Thread sleeps automatically for some time before it could send the next pulse
			try
			{
		
				// Checking again after the pulse lets stopThread take effect without a full sleep.
				if(!_stop){
					//send pulse units are in milliseconds 
					Thread.sleep((_pulseInterval*60000)-30000);
				}  	
			}
			catch(InterruptedException e)
			{
				// An interrupt only cuts the sleep short, and the loop pulses again. To end the
				// thread, stopThread must be called first.
				Log.println(2,"SessionHeartBeat sleep interrupted : " +Thread.currentThread().getName());
			}
		}
		Log.println(2, "WFSessionHeartBeat.run(): Completed");
	} // end run()

	/**
	 * stopping this thread
	 */
	public void stopThread()
	{
		Log.println(2, "WFSessionHeartBeat.stopThread");
		_stop = true;
	}

}
