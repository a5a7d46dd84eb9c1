/*
 * Receives GPS status events for EmergencySender; every event case is empty, so it changes no
 * state, and it is added and removed together with the NMEA listener.
 */
package com.valriza.watchdog.emergency;

import android.location.GpsStatus;

class GpsStatusWatcher implements GpsStatus.Listener 
{
	final EmergencySender outer;
	
	GpsStatusWatcher(EmergencySender emergencySender)
	{
		outer = emergencySender;
	}
		
	@Override
	public void onGpsStatusChanged(int event) 
	{
		switch (event) 
		{
		case GpsStatus.GPS_EVENT_STARTED:
			break;

		case GpsStatus.GPS_EVENT_STOPPED:
			break;

		case GpsStatus.GPS_EVENT_FIRST_FIX:
			break;

		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			break;

		}
	}
	
}
