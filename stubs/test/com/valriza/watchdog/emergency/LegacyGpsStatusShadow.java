// Stand-in for the platform's LocationManager.add/removeGpsStatusListener as Android 11+ serves them to an app
// that targets SDK 30 or lower (this app targets 23): compat change 144027538 (BLOCK_GPS_STATUS_USAGE) is
// enabled only after R, so the platform takes the listener. Robolectric's shadow refuses them on every SDK
// above 30 whatever the target; everything else is Robolectric's ShadowLocationManager.
package com.valriza.watchdog.emergency;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {

	private static boolean blocked() {
		return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30;
	}

	/** Taken, as the platform takes it; nothing in a test plays GPS status events. */
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return blocked() ? super.addGpsStatusListener(listener) : true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		if (blocked()) {
			super.removeGpsStatusListener(listener);
		}
	}
}
