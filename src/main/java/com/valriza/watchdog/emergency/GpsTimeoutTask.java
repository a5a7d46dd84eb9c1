/*
 * Runs on the Timer thread 12 s after a GPS request with no accepted location and switches
 * EmergencySender to the network provider, which schedules the 10 s network timeout on the same
 * timer.
 */
package com.valriza.watchdog.emergency;

import android.location.LocationManager;
import android.util.Log;

import java.util.TimerTask;

class GpsTimeoutTask extends TimerTask 
{
	final EmergencySender outer;
	
	GpsTimeoutTask(EmergencySender emergencySender)
	{
		super();
		this.outer = emergencySender;
	}
	
	public void run() 
	{
		Log.i("Emergency Sending", "GPS Request Time Out!!!");
		outer.requestLocation(LocationManager.NETWORK_PROVIDER);
	}
}
