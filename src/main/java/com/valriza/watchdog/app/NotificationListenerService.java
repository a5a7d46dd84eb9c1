package com.valriza.watchdog.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import com.valriza.watchdog.activity.NotifyPackageStore;
import com.valriza.watchdog.util.DateFormatter;
import com.valriza.watchdog.util.Logger;

/**
 * Notification access (API 19 and up): passes the notifications of the apps chosen in the app
 * notification settings to the service as messenger notices (1306), and those of the chosen mail
 * app as new mail (1310). The system binds it at boot, so it also starts the service when Bluetooth
 * is on.
 */
@TargetApi(19)
public class NotificationListenerService extends android.service.notification.NotificationListenerService {
    private static final String TAG = "NotificationListener";

    /** The service's app handler; null while the service does not run. */
    private static Handler sHandler = null;
    static boolean bluetoothOn = false;

    BluetoothAdapter bluetoothAdapter = null;
    private BluetoothStateReceiver mBluetoothReceiver = null;
    private CancelNotificationReceiver mCancelReceiver = null;

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mBluetoothReceiver = new BluetoothStateReceiver(this);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("watchdog.intent.action.boot");
        registerReceiver(mBluetoothReceiver, filter);

        mCancelReceiver = new CancelNotificationReceiver(this);
        registerReceiver(mCancelReceiver, new IntentFilter("com.valriza.notification.cancel"));

        // created by the system at boot: start the watchdog if Bluetooth is on
        Intent boot = new Intent("watchdog.intent.action.boot");
        boot.setPackage(getPackageName());
        sendBroadcast(boot);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        unregisterReceiver(mBluetoothReceiver);
        unregisterReceiver(mCancelReceiver);
        super.onDestroy();
    }

    void startWatchdogService() {
        Logger.info(TAG, "startWatchdogService");
        startService(new Intent(this, WatchdogService.class));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Handler handler = sHandler;
        if (handler == null) {
            return;
        }
        String pkg = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (text == null) {
            text = sbn.getNotification().tickerText;
        }
        String body = text == null ? "" : text.toString();

        if (NotifyPackageStore.isMailPackage(pkg)) {
            Logger.debug(TAG, "mail notification " + pkg);
            String[] mail = {title == null ? "" : title.toString(), body, DateFormatter.currentTimestamp()};
            handler.obtainMessage(1310, 16, 1, mail).sendToTarget();
        } else if (NotifyPackageStore.isNotifyPackage(pkg)) {
            Logger.debug(TAG, "talk notification " + pkg);
            String name = title == null ? NotifyPackageStore.getFunctionName(pkg) : title.toString();
            String[] talk = {name == null ? "" : name, body, DateFormatter.currentTimestamp(),
                    Integer.toString(SyncManager.TYPE_MESSENGER)};
            handler.obtainMessage(1306, 16, 1, talk).sendToTarget();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
