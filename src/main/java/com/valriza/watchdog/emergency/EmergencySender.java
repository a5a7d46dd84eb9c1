/*
 * Sends the emergency alert. startEmergency loads up to five numbers, picks a location source, and
 * ends in onLocationFound. onLocationFound builds the message and starts sendNext, which moves
 * through the numbers, may place a voice call, and then calls scheduleRetry, which posts message
 * 1975. A GPS request times out after 12 s and falls back to network; the network request times
 * out after 10 s and ends with no location. The timer, locationManager, hasFix and the listeners
 * are shared with the helper classes.
 */
package com.valriza.watchdog.emergency;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.smsmms.SmsSender;

import java.util.Timer;

public class EmergencySender 
{
	/**
	 * Set only on the non-test path of startEmergency; requestLocation needs it, and
	 * cancelLocation sets it back to null.
	 */
	LocationManager locationManager = null;
		
	/**
	 * One timer holds both the GPS and the network timeout; onLocationFound and cancelLocation
	 * cancel it and set it to null, so a pending timeout cannot fire afterwards.
	 */
	Timer timer = null;
	
	/**
	 * Set from $GPGGA sentences and cleared when GPS is disabled; while true, network locations
	 * are ignored.
	 */
	boolean hasFix = false;
	
	/**
	 * In tracking mode, no voice call is placed and a tracking time of zero or less stops the
	 * start.
	 */
	boolean trackingMode = false;
	int trackingTime = 0;
	
	/**
	 * An empty number marks an unused slot; message is built once in onLocationFound and sent
	 * unchanged to every number.
	 */
	String dialOne = "", dialTwo = "", dialThree = "", dialFour = "", dialFive = "", emergencyText = "", noLocationInfoText = "", message = "";
	
	SmsSender smsSender = null;
	
	Handler handler = null;
	Context context = null;
	
	private SettingsStore prefs;
	
	public EmergencySender(Handler h, Context c){
		handler = h;
		context = c;
		prefs = new SettingsStore(context);
		// Loaded here too: after a restart in SOS the service calls scheduleRetry without a start.
		trackingTime = prefs.getIntOr("pref_emergency_tracking_time", 0);
	}
	
	private void loadEmergencySettings()
	{
		Log.i("Emergency Sending", "Emergency - roadEmergencyData");

		dialOne = prefs.getStringOr("pref_emergency_dial_one", "");
		dialTwo = prefs.getStringOr("pref_emergency_dial_two", "");
		dialThree = prefs.getStringOr("pref_emergency_dial_three", "");
		dialFour = prefs.getStringOr("pref_emergency_dial_four", "");
		dialFive = prefs.getStringOr("pref_emergency_dial_five", "");
		
		emergencyText = context.getString(R.string.emer_str);
	}
	
	public void startEmergency(boolean tracking)
	{
		trackingMode = tracking;
		trackingTime = prefs.getIntOr("pref_emergency_tracking_time", 0);
		
		if(trackingMode){
			// Tracking with a time of zero or less sends nothing.
			if(trackingTime<=0){
				Log.i("Emergency Sending", "Tracking Mode Cancel...");
				return;
			}
		}
		
		loadEmergencySettings();
		
		// With all five numbers empty, only a toast is shown.
		if(dialOne.equals("") && dialTwo.equals("") && dialThree.equals("") && dialFour.equals("") && dialFive.equals("")){
			Toast.makeText(context, context.getString(R.string.emergency_dial_err), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The test setting skips the location manager and uses a fixed location tagged as the GPS
		// provider.
		if(prefs.getBoolean("pref_emergency_test", false) == true) {
			Location loc = new Location("TestLoc");
			loc.setProvider(LocationManager.GPS_PROVIDER);
			loc.setLatitude(37.667954);
			loc.setLongitude(126.745923);
			
			onLocationFound(loc);
		} else {
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
			boolean gps_state = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			Log.i("Emergency Sending", "Emergency Init Process : GPS("+gps_state+")");
			
			// GPS is preferred, network is used when GPS is off, and with neither the message goes
			// out at once without a location.
			if(gps_state) {
			
				requestLocation(LocationManager.GPS_PROVIDER);

			} else {
				boolean net_state = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				Log.e("Emergency Sending", "Network Provider Endable : "+net_state);
				
				if(net_state)
				{
					requestLocation(LocationManager.NETWORK_PROVIDER);
				}
				else
				{
					onLocationFound(null);
				}
			}
		}
	}
	
	/**
	 * Takes $GPGGA field 6 (fix quality) and field 7 (satellites in use). Example: "1" and "08"
	 * give true; "0" with any count, or counts "00" to "02", give false.
	 */
	final boolean isUsableFix(String fixQuality, String satellites)
	{
		if(fixQuality.equals("0") || satellites.equals("00") || satellites.equals("01") || satellites.equals("02")){
			return false;
		}
		
		return true;
	}
	
	GpsStatus.Listener gpsStatusListener = new GpsStatusWatcher(this);

	GpsStatus.NmeaListener nmeaListener = new NmeaSentenceListener(this);

	LocationListener locationListener = new EmergencyLocationListener(this);
	
	public void sendSms(int index, String number, String str)
	{
		if(number.equals("")){
			Log.i("Emergency Sending", "Emergency Message Sending Fial : No Number");
		}else{
			Log.i("Emergency Sending", "Emergency Message Sending");
			// Created on first use with the constructor's handler, then reused for later numbers.
			if(smsSender==null)
			{
				smsSender = new SmsSender(handler, context);
			}
			smsSender.sendEmergencySms(index, number, str);
		}
	}
	
	public void callVoice(String num)
	{
		// The call is placed only while WatchdogService.mCallStatus is 0; otherwise nothing
		// happens.
		if(WatchdogService.mCallStatus == 0) {
			Log.i("Emergency Sending", "Emergency Voice Calling");
			
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callIntent.setData(Uri.parse("tel:"+num));
			context.startActivity(callIntent);
		}
	}
	
	public void onLocationFound(Location location)
	{
		// Returns early while emergency mode is off, so a late location or timeout sends nothing.
		if (! WatchdogService.emergencyState) 
		{
			Log.d("Emergency Sending", "Emergency Mode Off");
			return;
		}
		
		// Stops any pending GPS or network timeout now that a result exists.
		if(timer != null) 
		{
			timer.cancel();
			timer = null;
		}

		if(location != null) {
			// message
			String proviType = "Network";
			// The label is "GPS" only for the GPS provider; every other provider is labelled
			// "Network".
			if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
				proviType = "Network";
			} else if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				proviType = "GPS";
			} else {
				proviType = "Network";
			}
			
			// Latitude and longitude are narrowed to float before being added to the map query
			// link, followed by the provider label, a newline and emergencyText.
			message = "http://maps.google.com/maps?q="
					+(float)location.getLatitude()
					+"+"
					+(float)location.getLongitude()
					+" ("
					+proviType
					+")"
					+"\n"
					+emergencyText;
		} else {
			noLocationInfoText = context.getString(R.string.emer_no_loc_info);
			message = noLocationInfoText+"\n"+emergencyText;
		}

		// Starts the chain at the first slot.
		sendNext(0);
}
	
	/**
	 * Sends to the first non-empty slot k (1 to 5) with startIndex <= k-1, so calling sendNext(k)
	 * resumes after slot k. Example: startIndex 2 with dialThree empty and dialFour set sends slot
	 * 4. When no slot is left, the chain ends with the voice call and scheduleRetry.
	 */
	public void sendNext(int startIndex)
	{
	// send sms
		if (startIndex<=0 && !dialOne.equals(""))
		{
			sendSms(1,dialOne, message);
		} else if (startIndex<=1 && !dialTwo.equals(""))
		{
			sendSms(2, dialTwo, message);
		} else if (startIndex<=2  && !dialThree.equals(""))
		{
			sendSms(3, dialThree, message);
		} else if (startIndex<=3  && !dialFour.equals(""))
		{
			sendSms(4, dialFour, message);
		} else if (startIndex<=4  && !dialFive.equals(""))
		{
			sendSms(5, dialFive, message);
		} else {
		
		// call voice
			if (!dialOne.equals("") && !trackingMode) {
				callVoice(dialOne);
			}
			
			scheduleRetry();
		}
	}
	
	/**
	 * Posts message 1975 with arg1 1 after twice the tracking time, in minutes. Example:
	 * trackingTime 5 gives 10 minutes, or 600000 ms. The delay is int arithmetic, so it stays
	 * exact only while trackingTime is at most 17895.
	 */
	public void scheduleRetry(){
		if(trackingTime>0){
			int delayTime = trackingTime*2;
			
			handler.sendMessageDelayed
			(handler.obtainMessage(1975, 1, 0), 1000*60*delayTime);

			Log.e("Emergency Sending", "Emergency Affter "+delayTime+" Min Sendig....");
		}else{
			Log.e("Emergency Sending", "Emergency Sendig Finish....");
		}
	}

	public void requestLocation(String provider) 
	{
		String provider_Str = null;
		
		// With no provider given, the best enabled provider meeting fine accuracy with altitude is
		// used.
		if(provider == null)
		{
			Criteria crit = new Criteria();
			crit.setAltitudeRequired(true);
			crit.setBearingRequired(false);
			crit.setSpeedRequired(false);
			crit.setCostAllowed(true);
			crit.setPowerRequirement(Criteria.NO_REQUIREMENT);
			crit.setAccuracy(Criteria.ACCURACY_FINE);

			provider_Str = locationManager.getBestProvider(crit, true);
		}else{
			provider_Str = provider;
		}
		
		// GPS also gets the status and NMEA listeners and a 12000 ms timeout; any other provider
		// gets a 10000 ms timeout.
		if(provider_Str.equals(LocationManager.GPS_PROVIDER)){
			locationManager.addGpsStatusListener(gpsStatusListener);
			locationManager.addNmeaListener(nmeaListener);
			GpsTimeoutTask gpsTimeout = new GpsTimeoutTask(this);
			
			// An existing timer is reused, so the network request started by the GPS timeout
			// schedules on the same timer.
			if(timer == null){
				timer = new Timer();
			}

			timer.schedule(gpsTimeout, 12000);
		} else {
			NetworkTimeoutTask netTimeout = new NetworkTimeoutTask(this);
		
			if(timer == null) {
				timer = new Timer();
			}

			timer.schedule(netTimeout, 10000);
		}

		Log.i("Emergency Sending", "requestProvider : "+provider_Str);
		// 1 ms and 1 m so updates come as soon as possible. The listener detaches itself after the
		// first accepted location. Updates come on the main looper, as GpsTimeoutTask asks from the
		// Timer thread, which has none.
		locationManager.requestLocationUpdates (provider_Str, 1, 1, locationListener, Looper.getMainLooper());
	}
	
	/**
	 * Stops the timer and every listener and drops locationManager. Each step checks for null
	 * first, so the call works even when no request is pending.
	 */
	public void cancelLocation() 
	{
		Log.i("Emergency Sending", "cancelLocationListenter");
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if(locationManager != null)
		{
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.removeGpsStatusListener(gpsStatusListener);
				locationManager.removeNmeaListener(nmeaListener);
			}
			
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}
}
