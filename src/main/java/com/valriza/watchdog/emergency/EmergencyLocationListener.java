/*
 * Receives location updates for EmergencySender and accepts the first one that qualifies. The
 * first accepted location goes to onLocationFound, after which every listener is detached. While
 * NMEA data reports a usable GPS fix (hasFix), network locations are ignored. Provider changes
 * clear hasFix or start a new request.
 */
package com.valriza.watchdog.emergency;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

class EmergencyLocationListener implements LocationListener
{
	final EmergencySender outer;
	
	EmergencyLocationListener(EmergencySender emergencySender)
	{
		outer = emergencySender;
	}
	
	@Override
	public void onLocationChanged(Location loc) 
	{
		// A GPS location is always accepted. A network location is accepted only while there is no
		// usable GPS fix.
		if(outer.hasFix == true && LocationManager.NETWORK_PROVIDER.equals(loc.getProvider())) {
			Log.i("onLocationChanged", "Not Update Data");
		} else {
			Log.i("onLocationChanged", "Update Data : "+loc.getProvider());
			Log.i("Emergency Sending", "Emergency  Location Provider : "+loc.getProvider());
		
			outer.onLocationFound(loc);
			
			// Detaching the status, NMEA and location listeners here means one request yields at
			// most one accepted location.
			if(outer.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				outer.locationManager.removeGpsStatusListener(outer.gpsStatusListener);
				outer.locationManager.removeNmeaListener(outer.nmeaListener);
			}
			
			outer.locationManager.removeUpdates(outer.locationListener);
		}
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		Log.i("onProviderDisabled",provider+" Off");
		
		// Losing GPS clears hasFix, so network locations are accepted again.
		if(provider.equals(LocationManager.GPS_PROVIDER))
		{
			outer.hasFix = false;
			outer.locationManager.removeGpsStatusListener(outer.gpsStatusListener);
			outer.locationManager.removeNmeaListener(outer.nmeaListener);
		}
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		Log.i("onProviderDisabled",provider+" On");
		
		// A re-enabled provider gets a new request, which also schedules a new timeout.
		if(provider.equals(LocationManager.GPS_PROVIDER))
		{
			outer.requestLocation(LocationManager.GPS_PROVIDER);
		}
		else if(provider.equals(LocationManager.NETWORK_PROVIDER))
		{
			outer.requestLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle bundle) 
	{
		// Maps 2 to AVAILABLE, 1 to TEMPORARILY_UNAVAILABLE and 0 to OUT_OF_SERVICE for the log;
		// the switch below changes nothing.
		String statusText = (status>0)?(status>1)?"AVAILABLE":"TEMPORARILY_UNAVAILABLE":"OUT_OF_SERVICE";
		Log.i("onStatusChanged",provider+" Status : "+statusText);
		
		switch (status){
		case LocationProvider.AVAILABLE:
			break;

		case LocationProvider.OUT_OF_SERVICE:
			break;

		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			break;
		}
	}
}
