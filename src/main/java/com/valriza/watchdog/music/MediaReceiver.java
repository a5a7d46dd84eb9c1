/*
 * Tracks storage mount and media-scanner broadcasts in two flags and posts handler messages: 1711
 * on mount, 1712 on unmount and 1714 when a scan finishes. The setters let the owner seed both
 * flags before any broadcast arrives. isMediaAvailable reads only the mount flag.
 */
package com.valriza.watchdog.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.valriza.watchdog.util.Logger;

public class MediaReceiver extends BroadcastReceiver {

    private final String tag = "MediaReceiver";

    boolean mediaMounted = false;
    boolean mediaScanning = false;
    private Handler handler;

    public MediaReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(tag, "WatchdogService Receiver action:" + action);
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.d(tag, "SD Card mounted");
            mediaMounted = true;
            handler.obtainMessage(1711).sendToTarget();

        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            // Checking mediaMounted first means 1712 is posted once per mount. A repeated unmount
            // broadcast, or one that arrives before any mount, posts nothing.
            if (mediaMounted) {
                handler.obtainMessage(1712).sendToTarget();
                mediaMounted = false;
            }
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            // A scan start only sets the flag; no message is posted.
            Log.d(tag, "SD Card scanner started");
            mediaScanning = true;
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            Log.d(tag, "SD Card scanner finished");
            mediaScanning = false;

            handler.obtainMessage(1714).sendToTarget();
        } else {
            Log.d(tag, "Error Unhandle Action " + action);
        }
        Log.e(tag, "mMediaMounted:" + mediaMounted +
                " mMediaScanning:" + mediaScanning);
    }

    public void setMediaMounted(boolean mediaMounted) {
        this.mediaMounted = mediaMounted;
    }

    public void setMediaScanning(boolean mediaScanning) {
        this.mediaScanning = mediaScanning;
    }

    /**
     * Returns the mount flag alone, so media still counts as available while a scan is running.
     */
    public boolean isMediaAvailable() {
        Log.d(tag, "isMediaAvailable / mMediaMounted:" + mediaMounted +
                " mMediaScanning:" + mediaScanning);
        return mediaMounted;
    }
}
