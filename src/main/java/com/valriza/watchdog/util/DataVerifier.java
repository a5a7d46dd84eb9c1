/*
 * Groups separate static helpers that share no state: connectivity checks through
 * ConnectivityManager, mapping an interval setting to minutes, and writing a time zone's current
 * offset from GMT.
 */
package com.valriza.watchdog.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class DataVerifier {
    /**
     * Returns true for any arguments.
     */
    public static boolean check(Context context, String region) {
        return true;
    }

    /**
     * True only when Wi-Fi is both available and connected. Any exception, including a null
     * NetworkInfo on a device that lacks Wi-Fi, results in false.
     */
    public static boolean isWifiConnected (Context context) {
        boolean bResult = false;

        /*
         * 0 : mobile(3g),
         * 1 : wifi,
         * 7 : bluetooth
         */
        ConnectivityManager conManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try
        {
            if (conManager != null)
            {
                NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(wifiInfo.isAvailable() && wifiInfo.isConnected())
                {
                    bResult = true;
                }
            }

        }catch (Exception e) { }

        return bResult;
    }

    /**
     * Makes the same check as isWifiConnected, but for the mobile network.
     */
    public static boolean isMobileConnected (Context context) {
        boolean bResult = false;

        /*
         * 0 : mobile(3g),
         * 1 : wifi,
         * 7 : bluetooth
         */
        ConnectivityManager conManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try
        {
            if (conManager != null)
            {
                NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if(mobileInfo.isAvailable() && mobileInfo.isConnected())
                {
                    bResult = true;
                }
            }

        }catch (Exception e) { }

        return bResult;
    }

    // Every 15 minutes, 30 minutes, hour, 6 hours.
    public static int getIntervalMinutes(int interval) {
        switch (interval) {
            case 0:
                return 15;
            case 1:
                return 30;
            case 2:
                return 60;
            case 3:
                return 60 * 6;
            default:
                break;
        }
        // Any setting outside 0 to 3 maps to 0 minutes.
        return 0;
    }


    /**
     * Uses the zone's offset at the current moment, so daylight saving is included. An unknown id
     * makes TimeZone.getTimeZone return GMT, which gives GMT+0:00.
     */
    public static String timeZoneOffsetString(String id) {
        TimeZone timeZone = TimeZone.getTimeZone(id);
        Log.d("util", "Time zone " + timeZone.getID());
        Calendar calendar = Calendar.getInstance();
        int offsetMillis = timeZone.getOffset( calendar.getTimeInMillis() );
        boolean isNegative = offsetMillis < 0;
        offsetMillis = Math.abs( offsetMillis );

        StringBuilder gmtString = new StringBuilder( "GMT" );
        gmtString.append( isNegative ? '-' : '+' );
        // Hours are not zero-padded but minutes are: an offset of -5.5 hours becomes GMT-5:30, and
        // +9 hours becomes GMT+9:00.
        gmtString.append( offsetMillis / (60*60*1000) );
        gmtString.append( ':' );

        int minutes = ( offsetMillis / (60*1000) ) % 60;
        if (minutes < 10) {
            gmtString.append( '0' );
        }
        gmtString.append( minutes );

        Log.d("util", "Time zone " + gmtString);
        return gmtString.toString();
    }

}
