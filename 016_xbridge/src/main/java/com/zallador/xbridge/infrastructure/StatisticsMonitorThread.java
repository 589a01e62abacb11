/*
 * Runs ByteCache.dumpCacheInfo repeatedly, pausing msec milliseconds between calls, until the
 * thread is interrupted.
 */
package com.zallador.xbridge.infrastructure;

class StatisticsMonitorThread extends Thread
{
	private final int msec;

	StatisticsMonitorThread(int msec)
	{
		this.msec = msec;
	}//	Constructor

	public void run()
	{
		try {
			while (true) {
				ByteCache.dumpCacheInfo();
				// An interrupt during this sleep leaves the loop and ends the thread.
				sleep(msec);
			}
		} catch (InterruptedException ignore) {
		}
	}//	run
}//	StatisticsMonitorThread
