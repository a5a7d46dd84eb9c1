/*
 * Splits each NMEA sentence on commas and, for $GPGGA, sets EmergencySender.hasFix through
 * isUsableFix from the fix-quality and satellite-count fields; EmergencyLocationListener reads
 * this flag to ignore network locations.
 */
package com.valriza.watchdog.emergency;

import android.location.GpsStatus;

class NmeaSentenceListener implements GpsStatus.NmeaListener 
{
	final EmergencySender outer;
	
	NmeaSentenceListener(EmergencySender emergencySender)
	{
		outer = emergencySender;
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmea) 
	{
		String[] parts = nmea.split(",");
		if(parts[0].equals("$GPGGA")) {
			outer.hasFix = outer.isUsableFix(parts[6], parts[7]);
		}
	}
}
