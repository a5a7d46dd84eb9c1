/*
 * Runs 10 s after a network request with no accepted location and calls onLocationFound(null),
 * which sends the no-location message.
 */
package com.valriza.watchdog.emergency;

import android.util.Log;

import java.util.TimerTask;

class NetworkTimeoutTask extends TimerTask 
{
	final EmergencySender outer;
	
	NetworkTimeoutTask(EmergencySender sender)
	{
		super();
		outer = sender;
	}

	public void run() {
		Log.i("Emergency Sending", "Network Request Time Out!!!");
		outer.onLocationFound(null);
	}
}
