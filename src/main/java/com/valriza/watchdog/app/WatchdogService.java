package com.valriza.watchdog.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.valriza.watchdog.R;
import com.valriza.watchdog.activity.NotifyPackageStore;
import com.valriza.watchdog.activity.SearchActivity;
import com.valriza.watchdog.activity.TestModeMessages;
import com.valriza.watchdog.activity.UpdateAlert;
import com.valriza.watchdog.activity.WatchdogFragmentActivity;
import com.valriza.watchdog.activity.ZoneList;
import com.valriza.watchdog.alarm.AlarmText;
import com.valriza.watchdog.alarm.ReceiverAlarm;
import com.valriza.watchdog.alarm.ReceiverAlert;
import com.valriza.watchdog.alarm.ReceiverAlertByType;
import com.valriza.watchdog.bt.BluetoothService;
import com.valriza.watchdog.bt.ReceiverBt;
import com.valriza.watchdog.call.CallRecord;
import com.valriza.watchdog.call.ReceiverCall;
import com.valriza.watchdog.emergency.EmergencySender;
import com.valriza.watchdog.session.FacebookClient;
import com.valriza.watchdog.mail.MailClient;
import com.valriza.watchdog.music.HeadsetReceiver;
import com.valriza.watchdog.music.MediaReceiver;
import com.valriza.watchdog.music.MusicControl;
import com.valriza.watchdog.plugin.PluginActGolfData;
import com.valriza.watchdog.plugin.PluginActText;
import com.valriza.watchdog.plugin.PluginImgChunk;
import com.valriza.watchdog.plugin.PluginMsg;
import com.valriza.watchdog.plugin.PluginServerManager;
import com.valriza.watchdog.search.HangulMatcher;
import com.valriza.watchdog.search.SearchResult;
import com.valriza.watchdog.smsmms.ReceiverLGMMS;
import com.valriza.watchdog.smsmms.ReceiverMMS;
import com.valriza.watchdog.smsmms.ReceiverSMS;
import com.valriza.watchdog.smsmms.SmsSender;
import com.valriza.watchdog.twitter.TwitterManager;
import com.valriza.watchdog.util.ByteFormatter;
import com.valriza.watchdog.util.ContactNames;
import com.valriza.watchdog.util.DataVerifier;
import com.valriza.watchdog.util.DateFormatter;
import com.valriza.watchdog.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Has no bound interface, since onBind returns null; other components reach it through broadcasts
 * to mAppCmdReceiver, the public static fields below, and the plugin manager attached to
 * mAppHandler in onCreate.
 */
public class WatchdogService extends Service {

    private static final String TAG_APP = "WatchdogService";
    /**
     * Id of the ongoing foreground notification; every connection or emergency change reposts
     * under this id, while the accessibility warning uses 78715, so posting it does not replace
     * this one.
     */
    private static final int NOTIFY_ID = 78714;

    /**
     * What-codes for the periodic feed and mail refresh on mAppHandler; each refresh case removes
     * its own code before queuing the next one, so a running schedule keeps a single queued
     * message.
     */
    private static final int MSG_TWITTER_REFRESH  = 1910;
    private static final int MSG_FACEBOOK_REFRESH = 1911;
    private static final int MSG_MAIL_REFRESH     = 1912;

    /**
     * Two-stage adapter recovery started by Force_BT_Off: step 1 re-enables the adapter and polls
     * every 10 s until it is on again, then step 2, 10 s later, forces the link state to 4.
     */
    private static final int MSG_APP_RECOVERY_1  = 102;
    private static final int MSG_APP_RECOVERY_2  = 103;

    /** For Reconnecting handler */
    private static final int MSG_MAIN_TRYTO_RECONNECT_SETUP = 30;
    /**
     * SETUP (30) picks a schedule step, DO (31) repeats connect attempts every 10 s, STEP_TIMEOUT
     * (32) ends a step and starts the next, and CONNECT (33) is the waiting loop used when SETUP
     * cannot run yet.
     */
    private static final int MSG_MAIN_TRYTO_RECONNECT_DO = 31;
    private static final int MSG_MAIN_TRYTO_RECONNECT_STEP_TIMEOUT = 32;
    private static final int MSG_MAIN_TRYTO_CONNECT = 33;

    /** for time update */
    private static final int MSG_APP_TIME_UPDATE = 1210;
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms; used both as the delay of the next watch time update
     * after a time request and as the period of the repeating time-update alarm.
     */
    private static final int TWELVE_HOURS_MS = 43200000;

    /**
     * BACKUP writes the sync store once sync is no longer running; RESERVE only moves the single
     * pending BACKUP to 5 s from now.
     */
    private static final int MSG_APP_SYNC_BACKUP = 1606;
    private static final int MSG_APP_SYNC_BACKUP_RESERVE = 1607;

    /**
     * Emergency on and off; ON with arg1 greater than 0 resumes through
     * EmergencySender.scheduleRetry instead of starting a fresh run.
     */
    private static final int MSG_APP_EMERGENCY_ON = 1977;
    private static final int MSG_APP_EMERGENCY_OFF = 1978;

    /**
     * Application context captured in onCreate and used by the helpers, receivers and clients
     * created here.
     */
    private static Context mThisContext;
    /**
     * Process-wide emergency flag, also read from outside this class; it is persisted as
     * pref_emergency_state by saveEmergencyState and reloaded in onStartCommand, and it selects
     * the SOS icons of the notification.
     */
    public static boolean emergencyState = false;
    /**
     * Last golf-plugin data accepted by message 1971; kept so 1972 can resend it when the watch
     * wakes or asks again, and cleared when the watch restarts the golf plugin (12366 with value
     * 1).
     */
    static PluginActGolfData sGolfData = null;
    /**
     * Set from the watch sleep notice (8197); while true, new golf data is still stored but not
     * sent.
     */
    static boolean mWatchdogIsSleep = false;
    /**
     * Set by the closing message 51; the reconnect, app and SDCP handlers drop every message while
     * it is true, onDestroy then skips shutdownService, and onCreate and onStartCommand clear it
     * because the static value outlives an instance.
     */
    static boolean mServiceWillBeKilled = false;
    /**
     * The call in progress, created on ringing or off-hook and cleared only by message 1201 after
     * the end packet is sent; the 1203 notice loop stops as soon as this reference no longer
     * matches the record it carries.
     */
    private static CallRecord mCurrentCall = null;
    /**
     * Previous telephony state (TelephonyManager IDLE 0, RINGING 1, OFFHOOK 2); message 1200
     * compares each new state with it and stores the new one only after both of its switches have
     * run.
     */
    public static int mCallStatus = 0;
    /**
     * Set when the watch acknowledges an incoming-call notice (12339) and cleared on each new ring
     * or idle; it stops the 2-second 1203 resend loop and is required before setRingerSilenced
     * will mute the ringer.
     */
    public static boolean mReceiveRspnPktIncomCall = false;
    private static MusicControl mMusicControl = null;
    public static PluginServerManager sPluginManager = null;
    public static boolean mPluginPending = true;
    /**
     * Counts data messages received from the link; the connection check (100) treats a connected
     * link that has received nothing as dead and forces it to state 4.
     */
    public static int mReceivedPacketCount = 0;
    /**
     * Guards Force_BT_Off so the adapter is disabled once per recovery; cleared when recovery step
     * 1 finds the adapter enabled again.
     */
    public static boolean mIsBTDisablePending = false;
    /**
     * Set on an ACL connect (3) and cleared on an ACL disconnect (4); the connection check uses it
     * to find a link that came up at the ACL level but never became a working connection.
     */
    public static boolean mIsInvalidConnection = false;
    /**
     * Pings sent since the last connect or disconnect; the ping case (1001) sends only while the
     * count is 5 or less, so at most six pings go out between resets.
     */
    public static int mAckCount = 0;
    /**
     * Ringer mode saved before muting for the watch; 0 means nothing is saved, and restoring
     * writes the value back and sets this to 0 again.
     */
    public static int mOriginalAudioValue = 0;

    /** Phone book search paging */
    int mPageCount;
    /**
     * Paging state of the phone book search: matches are capped at 80 contacts and sent 16 per
     * page, so mPageCount ranges 0 to 5 and mCurrentPageSize is at most 16; mSentCount restarts at
     * 0 on every new search or page change.
     */
    int mCurrentPage;
    int mCurrentPageSize;
    int mSentCount;
    SearchResult mSearchResult;
    int mRealContactCount;
    int mContactCount;

    /**
     * Wall-clock hour, minute and second of the last step-0 reconnect, reported in broadcastStatus
     * as the H, M and S extras.
     */
    private int mLast_trytime_hour;
    private int mLast_trytime_min;
    private int mLast_trytime_sec;
    /**
     * Address from the last connect-device command (61); it is only logged by the CONNECT retry
     * loop.
     */
    private String mScanDeviceAddr;

    /**
     * Refresh intervals in minutes as mapped by DataVerifier.getIntervalMinutes; an interval of 0
     * makes the updateX methods leave the schedule stopped.
     */
    private int mSnsTwitterRefreshTime;
    private int mSnsFacebookRefreshTime;
    private int mEmailRefreshTime;

    /**
     * Start is stamped when DO issues a connect and finish when the link returns to state 0; an
     * elapsed time under 1 s counts as a quick failure toward Force_BT_Off.
     */
    private long mConnecting_start_time;
    private long mConnecting_finish_time;
    private long mConnecting_elapsed_time;
    private long mConnection_failure_count;
    /**
     * Time of the last ACL connect, compared with the current time by the connection check (100).
     */
    private long mAclConnectedTime;
    /**
     * Sequence number put into each ping; it is kept within 0 to 126 and set back to 0 on every
     * connect.
     */
    private byte mPacketSeq;

    /**
     * Feature switches loaded from preferences; they decide which receivers are registered, which
     * events are forwarded and which sync types count as enabled.
     */
    private boolean mCallFuncEnabled;
    private boolean mSmsFuncEnabled;
    private boolean mAlarmFuncEnabled;
    private boolean mSnsTwitterFuncEnabled;
    private boolean mSnsFacebookFuncEnabled;
    private boolean mEmailFuncEnabled;

    private final boolean ENABLE_SMS_TIMEOUT = true;
    private final boolean SKIP_CALL_BUFFERING_FOR_FAST_RESPONSE = false;

    // Variables from DB
    boolean m_bIsNewStart = false;
    /**
     * Versions reported by the watch in the sync-info packet 12323, masked to 0 to 255;
     * m_bIsNewStart, set in onCreate, makes the first such packet after creation get a reply with
     * time sync requested.
     */
    int m_receivedAver = 0;
    int m_receivedMver = 0;
    boolean m_bIsChkNotView = false;

    /**
     * Created on first use by the emergency cases and kept for later starts, stops and send
     * results.
     */
    private EmergencySender mEmergencyManager = null;
    private boolean mIsBTDiscovering = false;
    private boolean mIsBTBonding = false;
    /**
     * Retries left for the CONNECT loop; while it is above 0 the DO step does not issue a connect.
     */
    private int mScanRetryCnt = 0;
    /**
     * Current step (0 to 11) of the reconnect schedule; even steps actively connect, odd steps
     * only listen, and listen-phase ticks (101) act only on odd steps.
     */
    int mReconnectStep = 0;

    /** For Bluetooth */
    private BluetoothService mBTService = null;

    /** For Receiver */
    private HeadsetReceiver mHeadsetReceiver = null;
    private MediaReceiver mMediaReceiver = null;
    private ReceiverCall mCallReceiver = null;
    private ReceiverSMS mSMSReceiver = null;
    private ReceiverMMS mMMSReceiver = null;
    private ReceiverLGMMS mLGMMSReceiver = null;
    private ReceiverAlarm mAlarmReceiver = null;
    private ReceiverAlert mAlertReceiver = null;
    private ReceiverAlertByType mAlertByTypeReceiver = null;
    private ReceiverBt mBTReceiver = null;

    /**
     * mWatchdogHandler is given to BluetoothService, ReceiverBt and SdcpProtocol; mAppHandler to
     * the call, SMS, MMS, alarm, media, headset and plugin sources and the feed, mail and
     * emergency clients; mSDCPHandler to SdcpProtocol for packets from the watch.
     */
    WatchdogEventHandler mWatchdogHandler = null;
    private WatchdogReconnectHandler mReconnectHandler = null;
    WatchdogMessageHandler mAppHandler = null;
    private WatchdogCommandHandler mSDCPHandler = null;
    SdcpProtocol mPacketHandler = null;

    /**
     * mConnectedDevAddr is the reconnect target; while it is null every reconnect message only
     * restarts listening. mBondingDevAddr holds the target during bonding, and mLastDevAddr is the
     * address stored at start-up.
     */
    private String mConnectedDevice = null;
    private String mConnectedDevAddr = null;
    private String mLastDevAddr = null;
    private String mBondingDevAddr = null;
    private BluetoothAdapter mBTAdapter = null;

    /**
     * Registration flags so a receiver is not registered twice, and is only unregistered after it
     * was registered.
     */
    private boolean mCallRegistered = false;
    private boolean mSMSRegistered = false;
    private boolean mAlarmRegistered = false;
    /**
     * True when the stored last address matches a bonded watch at start-up, which keeps that
     * address as the reconnect target.
     */
    private boolean mIsLastConnectedDev = false;

    /** For Sync Mode **/
    SyncManager mSyncManager = null;

    /**
     * Player for the find-my-phone ring; it is non-null while ringing, and mOriginalRingVolume
     * keeps the alarm-stream volume to put back when the ring stops.
     */
    MediaPlayer mMediaPlayer = null;
    int mOriginalRingVolume = 0;

    /** For twitter, facebook, mail service **/
    MailClient mMailClient = null;
    TwitterManager mTwitterManager = null;
    private FacebookClient mFacebookClient = null;

    /** Wake Lock */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Counts DO ticks that could not issue a connect; more than 5 in a row, about a minute at 10 s
     * per tick, resets the adapter through Force_BT_Off.
     */
    private int mConnecting_cancel_count = 0;

    boolean mIsRelease = false;
    boolean mError = false;
    private boolean mIsTimeSyncWake = false;
    boolean mIsStoppedConnecting = false;

    /** For Indication **/
    int mIndiState = 0;
    /**
     * mIndiState is the wanted notification state (3 connected, 0 otherwise) and mOldIndiState the
     * state the current notification shows, so callers repost only when the two differ.
     */
    private int mOldIndiState = 0;

    /**
     * True while the find-my-phone search screen is open; a stop request or an incoming or active
     * call closes it with a FINISH_SEARCH broadcast.
     */
    private boolean mIsSearchRunning = false;
    private SettingsStore mPreferences = null;

    /**
     * reconnected_count grows on each successful connect and, with btreboot_count, is reported by
     * broadcastStatus; mIsCallWaiting marks a second call ringing during an off-hook call.
     */
    int reconnected_count = 0;
    int btreboot_count = 0;
    boolean mIsCallWaiting = false;
    /**
     * Watch variant set by updateDeviceName: 1 when the watch name ends in G, 0 otherwise, -1
     * until a watch is named; it selects the expected firmware version in getMcuVersionString.
     */
    private int mTargetDevIdx = -1;

    long mLastServiceStartTime = 0L;
    long mConnectedTime = 0L;

    /**
     * Registered in onCreate for app commands, clock and time-zone changes, configuration changes,
     * shutdown, golf commands and connect requests, and unregistered in shutdownService.
     */
    private final BroadcastReceiver mAppCmdReceiver = new WatchdogCommandReceiver(this);

    public WatchdogService() {
    }

    /** Entry points for the handler classes */
    static void dispatchServiceMessage(WatchdogService service, Message msg) {
        // The private handlers are reached only through these static methods; each handler runs on
        // the thread of the Handler that delivered the message, so all four run in order with that
        // Handler's other messages.
        service.handleServiceMessage(msg);
    }

    static void dispatchReconnectMessage(WatchdogService service, Message msg) {
        service.handleReconnectMessage(msg);
    }

    static void dispatchAppMessage(WatchdogService service, Message msg) {
        service.handleAppMessage(msg);
    }

    static void dispatchSdcpMessage(WatchdogService service, Message msg) {
        service.handleSdcpMessage(msg);
    }

    /**
     * @category Bluetooth off
     */
    private void Force_BT_Off() {
        // A recovery already pending or a closing service returns at once, so a burst of failures
        // disables the adapter only once.
        if (mIsBTDisablePending || mServiceWillBeKilled) {
            return;
        }
        mIsBTDisablePending = true;
        mBTAdapter.disable();
        Logger.debug(TAG_APP, "Force_BT_Off");
        Message msg = mReconnectHandler.obtainMessage();
        msg.what = MSG_APP_RECOVERY_1;
        // The message is obtained from mReconnectHandler but sent on mWatchdogHandler;
        // Handler.sendMessageDelayed makes the sending Handler its target, so mWatchdogHandler
        // delivers RECOVERY_1 10 s later.
        mWatchdogHandler.sendMessageDelayed(msg, 10000L);
        Toast.makeText(WatchdogService.this,
                R.string.toast_wait, Toast.LENGTH_LONG).show();
    }

    /**
     * @category Create Status Bar
     */
    private Notification createStatusbarNotification() {
        // Chooses one of four icon and text pairs from connected or not and emergency or not. Any
        // mIndiState other than 3 is folded to 0, and mOldIndiState is set to the shown state, so
        // the callers' next comparison is against what the user actually sees.
        CharSequence contentTitle = getText(R.string.app_name);
        int icon;
        CharSequence contentText;

        if (mIndiState == 3) {
            if (emergencyState) {
                icon = R.drawable.smart_watch_on_e;
                contentText = getText(R.string.app_indi_connect_sos);
            } else {
                icon = R.drawable.smart_watch_on;
                contentText = getText(R.string.app_indi_connect);
            }
            mIndiState = 3;
        } else {
            if (emergencyState) {
                icon = R.drawable.smart_watch_off_e;
                contentText = getText(R.string.app_indi_disconnect_sos);
            } else {
                icon = R.drawable.smart_watch_off;
                contentText = getText(R.string.app_indi_disconnect);
            }
            mIndiState = 0;
        }

        mOldIndiState = mIndiState;

        // The intent to launch when the user clicks the expanded notification
        Intent notificationIntent = new Intent(this, WatchdogFragmentActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens WatchdogFragmentActivity; FLAG_ACTIVITY_SINGLE_TOP reuses
        // it when it is already on top.
        PendingIntent contentIntent = PendingIntent.getActivity(mThisContext, 0,
                notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mThisContext);
        builder.setSmallIcon(icon).setOngoing(true).setContentTitle(contentTitle).setContentText(contentText)
                .setTicker(getText(R.string.app_name)).setContentIntent(contentIntent);
        // The ongoing flag keeps the notification from being swiped away while the service runs in
        // the foreground.
        return builder.getNotification();
    }

    /*
     * Show Accessibility Warning Notification
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showAccessibilityWarning() {
        // Posts a self-cancelling notice whose tap opens the system accessibility settings in a
        // new task; BigTextStyle shows the long text when expanded.
        Intent notificationIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mThisContext,
                0, notificationIntent, 0);
        Notification notification = new Notification.BigTextStyle(new Notification.Builder(getApplicationContext())
                .setContentTitle(getText(R.string.app_warning_info_title))
                .setContentText(getString(R.string.app_warning_accessibility_text))
                .setSmallIcon(R.drawable.smart_watch_warning)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.smart_watch_on))
                .setAutoCancel(true)
                .setTicker(getText(R.string.app_name))
                .setContentIntent(contentIntent))
                .bigText(getString(R.string.app_warning_accessibility_bigtext))
                .build();

        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyMgr.notify(78715, notification);
    }

    /**
     * @category The system calls this method when the service is first
     *           created, to perform one-time setup procedures
     */
    @Override
    public void onCreate() {
        // The four Handlers are created before anything that is given one, the sync store is
        // restored before Bluetooth starts, and preferences are opened before the stored watch
        // address is read, so later steps find their inputs in place.
        Logger.debug(TAG_APP, "onCreate");

        mThisContext = getApplicationContext();
        m_bIsNewStart = true;
        // From API 19 the notification package lists are loaded for the notification listener;
        // older systems forward notifications through the accessibility service instead, as set up
        // in receiverUpdateAll.
        if (Build.VERSION.SDK_INT >= 19) {
            NotifyPackageStore store = new NotifyPackageStore(mThisContext);
            store.loadPackages();
            store.loadMailPackage();
        }
        // Makes the first sync reply after creation schedule a time update even when the watch
        // does not ask for one; the time-update case clears it.
        mIsTimeSyncWake = true;

        // ReceiverCall keeps the TelephonyManager in a static field; it is filled once here and
        // read by every call-state check in this class.
        if (ReceiverCall.mTelephonyManager == null) {
            ReceiverCall.mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }

        /** Set handler */
        mWatchdogHandler = new WatchdogEventHandler(this);
        mReconnectHandler = new WatchdogReconnectHandler(this);
        mAppHandler = new WatchdogMessageHandler(this);
        mSDCPHandler = new WatchdogCommandHandler(this);

        /** Register receiver */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valriza.watchdog.APPCMD");
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("com.valriza.watchdog.GOLFCMD");
        filter.addAction("com.valriza.watchdog.BT_CONN_REQ");
        registerReceiver(mAppCmdReceiver, filter);

        mMediaReceiver = new MediaReceiver(mAppHandler);
        IntentFilter filterSD = new IntentFilter();
        filterSD.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filterSD.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filterSD.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filterSD.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filterSD.addAction(Intent.ACTION_MEDIA_EJECT);
        filterSD.addDataScheme("file");
        registerReceiver(mMediaReceiver, filterSD);
        // No broadcast arrives for a storage state that already holds, so the media receiver is
        // seeded with the current mount state and no scan running.
        mMediaReceiver.setMediaMounted(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
        mMediaReceiver.setMediaScanning(false);

        mHeadsetReceiver = new HeadsetReceiver(mAppHandler);
        registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        mBTAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mSyncManager == null) {
            mSyncManager = new SyncManager(mAppHandler, this);
        }
        if (!mSyncManager.syncFileExists()) {
        }
        // Saved history comes back from the sync file before the status is reported and before any
        // packet can be exchanged.
        mSyncManager.restore();
        mSyncManager.reportStatus();

        mBTService = new BluetoothService(this, mWatchdogHandler);
        mPacketHandler = new SdcpProtocol(mWatchdogHandler, mSDCPHandler);

        mCallReceiver = new ReceiverCall(mAppHandler);
        mSMSReceiver = new ReceiverSMS(mAppHandler);
        mMMSReceiver = new ReceiverMMS(mAppHandler);
        mLGMMSReceiver = new ReceiverLGMMS(mAppHandler);
        mAlarmReceiver = new ReceiverAlarm(mAppHandler);
        mAlertReceiver = new ReceiverAlert(mAppHandler);
        mAlertByTypeReceiver = new ReceiverAlertByType(mAppHandler);
        mBTReceiver = new ReceiverBt(mWatchdogHandler);
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(mBTReceiver, intent);

        /** PIP Server Manager Init **/
        // attached on every create, so a service created again in the same process is the one plugins reach
        sPluginManager = PluginServerManager.getInstance();
        sPluginManager.attach(this, mAppHandler);

        // Listening starts before any reconnect target is known, so the watch can connect in by
        // itself.
        mBTService.listen();
        ByteFormatter.setLanguage(getResources().getConfiguration().locale.getLanguage());

        mPreferences = new SettingsStore(mThisContext);
        mLastDevAddr = mPreferences.getStringOr("pref_lastdev_address", null);
        mConnectedDevAddr = null;
        // A stored address is kept only if a bonded device whose name contains BTSW-100 has it;
        // otherwise the stored address is blanked and there is no target. With nothing stored, the
        // last matching bonded device in the set's iteration order becomes the target. Example:
        // stored X with bonded watch X gives target X; stored X with only watch Y bonded empties
        // the preference and leaves the target null.
        if (mLastDevAddr != null) {
            Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName() != null
                            && device.getName().contains("BTSW-100")
                            && mLastDevAddr.equals(device.getAddress())) {
                        mIsLastConnectedDev = true;
                    }
                }
            } else {
                mIsLastConnectedDev = false;
            }
            Logger.info(TAG_APP, "paired device check  finished");
            if (mIsLastConnectedDev) {
                mConnectedDevAddr = mPreferences.getString("pref_lastdev_address");
            } else {
                mPreferences.putString("pref_lastdev_address", "");
                mConnectedDevAddr = null;
            }
        } else {
            Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName() != null
                            && device.getName().contains("BTSW-100")) {
                        mConnectedDevAddr = device.getAddress();
                    }
                }
            } else {
                mConnectedDevAddr = null;
                mIsLastConnectedDev = false;
            }
        }
        Logger.debug("TAG", "Last Dev Address : " + mConnectedDevAddr);
        // Static fields survive a restart of the service within the same process, so the closing
        // flag and the pending-disable and suspect-link flags from an earlier instance are cleared
        // here.
        mServiceWillBeKilled = false;
        Logger.debug("mWatchdogHandler", "OnCreate / mServiceWillBeKilled set as false");
        ReceiverCall.forgetLastCallNumber();
        // Loads the feature switches and registers the call, SMS and alarm receivers before the
        // link can come up.
        receiverUpdateAll();
        mIsBTDisablePending = false;
        mIsInvalidConnection = false;
        // If a call is already off-hook at start, mCallStatus starts as OFFHOOK, so the coming
        // IDLE is not skipped as a repeated idle.
        if (ReceiverCall.mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            mCallStatus = ReceiverCall.mTelephonyManager.getCallState();
        }
        Logger.debug(TAG_APP, " WatchdogService onCreate mConnectedDeviceAddr: " + mConnectedDevAddr);

        // Hands the chosen target, possibly null, to BluetoothService.
        mBTService.setAddress(mConnectedDevAddr);

        // update widget
        sendBroadcast(new Intent("com.valriza.watchdog.DEVICE_UPDATE"));

        // The warning is posted when a running service with the WatchdogAccessService class name
        // is found on API 19 or later.
        if (Build.VERSION.SDK_INT >= 19 && isAccessibilityServiceAlive()) {
            Log.e(TAG_APP, "Not Support Accessibility Warning!!!!!!!!!!!!!!!!!!!");
            showAccessibilityWarning();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Can run many times per instance; each call clears the closing flag and saved ringer
        // mode, reasserts the foreground notification, restarts the reconnect schedule and
        // restores emergency mode.
        mServiceWillBeKilled = false;
        mOriginalAudioValue = 0;
        Logger.debug(TAG_APP, "WatchdogService onStartCommand" + intent + " ID:" + startId);

        long now = System.currentTimeMillis();
        Logger.debug(TAG_APP, "WatchdogService onStartCommand time: "
                + new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(now));

        startForeground(NOTIFY_ID, createStatusbarNotification());
        // With a known watch address the schedule restarts at step 0, five minutes of connect
        // tries every 10 s.
        if (mConnectedDevAddr != null) {
            mReconnectHandler.obtainMessage(MSG_MAIN_TRYTO_RECONNECT_SETUP, 0, 0, Integer.valueOf(0))
                    .sendToTarget();
        } else {
            Logger.debug(TAG_APP, "mConnectedDevAddr is null");
        }

        mPluginPending = false;
        Log.i(TAG_APP, "mWatchdogEmergencyState : " + emergencyState);
        // The saved flag replaces the in-memory value; when it is set, EMERGENCY_ON follows 5 s
        // later with arg1 1, which takes the scheduleRetry path instead of starting a new run.
        emergencyState = loadEmergencyState();
        if (emergencyState) {
            Log.i(TAG_APP, " Emergency - WatchdogService onStartCommand mWatchdogEmergencyState <true>!!!!");
            mAppHandler.sendMessageDelayed(mAppHandler.obtainMessage(MSG_APP_EMERGENCY_ON, 1, 0), 5000L);
        }

        mLastServiceStartTime = System.currentTimeMillis();

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    /**
     * Saves sync state and releases receivers and media. It is run by message 110 before the
     * closing message 51, or by onDestroy when 51 never ran. SMS and alarm receivers are only
     * unregistered while their switch is still on, since they are only registered then; all
     * switches are cleared at the end.
     */
    void shutdownService() {
        Logger.debug("Sync", "WatchdogServiceExit");
        // Sync mode is turned off and reported before the backup is written.
        mSyncManager.setSyncMode(false);
        mSyncManager.reportStatus();
        mSyncManager.backup();
        if (mMusicControl != null) {
            mMusicControl.release();
        }
        stopRingtone();
        if (mCallReceiver != null) {
            unregisterReceiver(mCallReceiver);
        }
        Logger.info(TAG_APP, "mCallReceiver unregister");
        // The switch value decides whether these three receivers are registered, so it also
        // decides whether they are unregistered here.
        if (mSmsFuncEnabled) {
            if (mSMSReceiver != null) {
                unregisterReceiver(mSMSReceiver);
            }
            if (mMMSReceiver != null) {
                unregisterReceiver(mMMSReceiver);
            }
            if (mLGMMSReceiver != null) {
                unregisterReceiver(mLGMMSReceiver);
            }
        }
        if (mAlarmFuncEnabled) {
            if (mAlarmReceiver != null) {
                unregisterReceiver(mAlarmReceiver);
            }
            if (mAlertReceiver != null) {
                unregisterReceiver(mAlertReceiver);
            }
            if (mAlertByTypeReceiver != null) {
                unregisterReceiver(mAlertByTypeReceiver);
            }
        }
        if (mBTReceiver != null) {
            unregisterReceiver(mBTReceiver);
        }
        unregisterReceiver(mAppCmdReceiver);
        unregisterReceiver(mMediaReceiver);
        unregisterReceiver(mHeadsetReceiver);
        mEmailFuncEnabled = false;
        mSnsFacebookFuncEnabled = false;
        mSnsTwitterFuncEnabled = false;
        mAlarmFuncEnabled = false;
        mSmsFuncEnabled = false;
        mCallFuncEnabled = false;
        ReceiverCall.forgetLastCallNumber();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG_APP, "WatchdogService onDestroy");
        // Emergency mode is cleared and saved as off, so the next onStartCommand loads false and
        // does not resume it.
        emergencyState = false;
        saveEmergencyState(emergencyState);
        // Pending messages on all four handlers are dropped before shutdown, so no delayed
        // reconnect, ping, refresh or recovery step runs after the service is gone.
        mWatchdogHandler.removeCallbacksAndMessages(null);
        mReconnectHandler.removeCallbacksAndMessages(null);
        mAppHandler.removeCallbacksAndMessages(null);
        mSDCPHandler.removeCallbacksAndMessages(null);
        if (!mServiceWillBeKilled) { // stopped without the exit message (51), so its shutdown has not run
            shutdownService();
        }
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads every feature switch with defaults of on for call, SMS and alarm and off for feeds and
     * mail, with 2 as the raw refresh setting before DataVerifier maps it. Only the call, SMS and
     * alarm receivers are set up here; the feed and mail schedules start from the connected branch
     * through receiverUpdate.
     */
    private void receiverUpdateAll() {
        Logger.debug(TAG_APP, "receiverUpdateAll ");
        if (mPreferences == null)
            mPreferences = new SettingsStore(this);

        // A preference error keeps the earlier field values and still goes on to register
        // receivers.
        try {
            mCallFuncEnabled = mPreferences.getBoolean("pref_call_en", true);
            mSmsFuncEnabled = mPreferences.getBoolean("pref_sms_en", true);
            mAlarmFuncEnabled = mPreferences.getBoolean("pref_alarm_en", true);
            mSnsTwitterFuncEnabled = mPreferences.getBoolean("pref_twitter_en", false);
            mSnsFacebookFuncEnabled = mPreferences.getBoolean("pref_facebook_en", false);
            mEmailFuncEnabled = mPreferences.getBoolean("pref_mail_en", false);
            mSnsTwitterRefreshTime = DataVerifier.getIntervalMinutes(mPreferences.getIntOr("pref_twitter_ref_min", 2));
            mSnsFacebookRefreshTime = DataVerifier.getIntervalMinutes(mPreferences.getIntOr("pref_facebook_ref_min", 2));
            mEmailRefreshTime = DataVerifier.getIntervalMinutes(mPreferences.getIntOr("pref_mail_ref_min", 2));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG_APP, "Default Setting Error");
        }

        updateCallReceiver(mCallFuncEnabled);
        updateSmsReceiver(mSmsFuncEnabled);
        updateAlarmReceiver(mAlarmFuncEnabled);
        // API 19 and later deliver notifications through NotificationListenerService, older
        // systems through WatchdogAccessService; both get mAppHandler as the place to post them.
        if (Build.VERSION.SDK_INT >= 19) {
            NotificationListenerService.setHandler(mAppHandler);
        } else {
            WatchdogAccessService.setHandler(mAppHandler);
        }
    }

    /**
     * Applies one changed preference key from the setting-update message (65) or the connected
     * branch; unknown keys and null do nothing. Defaults here are false, unlike receiverUpdateAll.
     * A feed's enable key and refresh-minutes key share a branch because both restart its
     * schedule.
     */
    private void receiverUpdate(String key) {
        if (key != null) {
            Logger.debug(TAG_APP, "receiverUpdate key:" + key);
            if (mPreferences == null)
                mPreferences = new SettingsStore(mThisContext);

            if (key.equals("pref_call_en")) {
                mCallFuncEnabled = mPreferences.getBoolean("pref_call_en", false);
                updateCallReceiver(mCallFuncEnabled);
            } else if (key.equals("pref_sms_en")) {
                mSmsFuncEnabled = mPreferences.getBoolean("pref_sms_en", false);
                updateSmsReceiver(mSmsFuncEnabled);
            } else if (key.equals("pref_alarm_en")) {
                mAlarmFuncEnabled = mPreferences.getBoolean("pref_alarm_en", false);
                updateAlarmReceiver(mAlarmFuncEnabled);
            } else if (key.equals("pref_twitter_en") || key.equals("pref_twitter_ref_min")) {
                mSnsTwitterFuncEnabled = mPreferences.getBoolean("pref_twitter_en", false);
                mSnsTwitterRefreshTime = DataVerifier.getIntervalMinutes(mPreferences.getIntOr("pref_twitter_ref_min", 2));
                updateTwitter(mSnsTwitterFuncEnabled, mSnsTwitterRefreshTime);
            } else if (key.equals("pref_facebook_en") || key.equals("pref_facebook_ref_min")) {
                mSnsFacebookFuncEnabled = mPreferences.getBoolean("pref_facebook_en", false);
                mSnsFacebookRefreshTime = DataVerifier.getIntervalMinutes(mPreferences.getIntOr("pref_facebook_ref_min", 2));
                updateFacebook(mSnsFacebookFuncEnabled, mSnsFacebookRefreshTime);
            } else if (key.equals("pref_mail_en") || key.equals("pref_mail_ref_min")) {
                mEmailFuncEnabled = mPreferences.getBoolean("pref_mail_en", false);
                mEmailRefreshTime = DataVerifier.getIntervalMinutes(mPreferences.getIntOr("pref_mail_ref_min", 2));
                updateEmail(mEmailFuncEnabled, mEmailRefreshTime);
            }
        }
    }

    /**
     * Registers the PHONE_STATE receiver the first time only; later calls leave it registered
     * whatever is_on is, and call forwarding is gated by mCallFuncEnabled in handleAppMessage.
     */
    private void updateCallReceiver(boolean is_on) {
        Logger.debug(TAG_APP, "receiverCallUpdate onoff:" + is_on);

        /** register for call state */
        IntentFilter intentCall = new IntentFilter("android.intent.action.PHONE_STATE");
        if (!mCallRegistered) {
            registerReceiver(mCallReceiver, intentCall);
            mCallRegistered = true;
        }
    }

    /**
     * Turning on registers three receivers: SMS_RECEIVED, a set of WAP and MMS push actions
     * limited to MMS MIME types, and DATA_SMS_RECEIVED with the sms scheme. Turning off
     * unregisters all three only when they were registered, so a second off call does nothing.
     */
    private void updateSmsReceiver(boolean is_on) {
        Logger.debug(TAG_APP, "receiverSMSUpdate onoff:" + is_on);

        /** register for SMS */
        if (is_on) {
            Logger.info(TAG_APP, "Setting SMS En");

            IntentFilter intentSMS = new IntentFilter();
            intentSMS.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(mSMSReceiver, intentSMS);

            IntentFilter intentMMS = new IntentFilter();
            intentMMS.addAction("android.provider.Telephony.LMSPUSH_RECEIVED");
            intentMMS.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED");
            intentMMS.addAction("android.provider.Telephony.SKT_WAP_PUSH_RECEIVED");
            intentMMS.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED");
            intentMMS.addAction("android.provider.Telephony.LGT_PUSH_RECEIVED");
            try {
                // A malformed type stops the remaining addDataType calls, and the MMS receiver is
                // still registered with the types already added.
                intentMMS.addDataType("application/vnd.wap.mms-message");
                intentMMS.addDataType("application/vnd.skt.mms-message");
                intentMMS.addDataType("application/vnd.kt.mms-message");
                intentMMS.addDataType("application/vnd.mms.message");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                e.printStackTrace();
            }
            registerReceiver(mMMSReceiver, intentMMS);

            IntentFilter intentMMS_LG = new IntentFilter();
            intentMMS_LG.addAction("android.intent.action.DATA_SMS_RECEIVED");
            intentMMS_LG.addDataScheme("sms");
            registerReceiver(mLGMMSReceiver, intentMMS_LG);

            mSMSRegistered = true;
        } else {
            Logger.info(TAG_APP, "Setting SMS Dis");

            if (mSMSRegistered) {
                unregisterReceiver(mSMSReceiver);
                unregisterReceiver(mMMSReceiver);
                unregisterReceiver(mLGMMSReceiver);
            }

            mSMSRegistered = false;
        }
    }

    /**
     * Covers the alarm actions of several clock apps in one receiver, plus calendar reminders
     * matched twice, once by content scheme and once by the calendar-alert MIME type, each with
     * its own receiver.
     */
    private void updateAlarmReceiver(boolean is_on) {
        Logger.debug(TAG_APP, "receiverAlarmUpdate onoff:" + is_on);

        /** register for Alarm */
        if (is_on) {
            Logger.info(TAG_APP, "Setting Alarm En");

            IntentFilter intentAlarm = new IntentFilter();
            intentAlarm.addAction("com.android.alarmclock.ALARM_ALERT");
            intentAlarm.addAction("com.android.deskclock.ALARM_ALERT");
            intentAlarm.addAction("com.lge.clock.alarmclock.ALARM_ALERT");
            intentAlarm.addAction("com.htc.android.worldclock.ALARM_ALERT");
            intentAlarm.addAction("com.sec.android.app.clockpackage.alarm.AlarmAlert");
            intentAlarm.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
            intentAlarm.addAction("com.motorola.blur.alarmclock.AlarmAlert");
            intentAlarm.addAction("com.motorola.blur.alarmclock.AlarmClock");
            intentAlarm.addAction("com.motorola.blur.alarmclock.AlarmTimerAlert");
            intentAlarm.addAction("com.motorola.blur.alarmclock.ALARM_ALERT");
            intentAlarm.addAction("com.sonyericsson.alarm.Alarm");
            registerReceiver(mAlarmReceiver, intentAlarm);

            IntentFilter intentEvent = new IntentFilter();
            intentEvent.addAction("android.intent.action.EVENT_REMINDER");
            intentEvent.addDataScheme("content");
            registerReceiver(mAlertReceiver, intentEvent);

            IntentFilter intentEvent2 = new IntentFilter();
            intentEvent2.addAction("android.intent.action.EVENT_REMINDER");
            try {
                intentEvent2.addDataType("vnd.android.cursor.item/calendar-alert");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                e.printStackTrace();
            }
            registerReceiver(mAlertByTypeReceiver, intentEvent2);

            mAlarmRegistered = true;
        } else {
            Logger.info(TAG_APP, "Setting Alarm Dis");

            if (mAlarmRegistered) {
                unregisterReceiver(mAlarmReceiver);
                unregisterReceiver(mAlertReceiver);
                unregisterReceiver(mAlertByTypeReceiver);
            }
        }
    }

    private void updateTwitter(boolean is_on, int min) {
        Logger.debug(TAG_APP, "receiverSNSTwitterUpdate onoff:" + is_on + ", min:" + min);
        // The pending refresh is always removed first, so a call with is_on false or min 0 just
        // stops the schedule. Enabling needs both stored token and secret to be non-empty; the
        // first refresh then comes after 30 s and later ones follow mSnsTwitterRefreshTime.
        mAppHandler.removeMessages(MSG_TWITTER_REFRESH);
        if (is_on && min != 0) {
            Logger.info(TAG_APP, "Setting Twitter En / Ref Min:" + min);
            /** Twitter Setting */
            if (mPreferences == null)
                mPreferences = new SettingsStore(this);
            String token = mPreferences.getString("pref_twitter_token");
            String secret = mPreferences.getString("pref_twitter_secret");
            if (!token.equals("") && !secret.equals("")) {
                if (mTwitterManager == null) {
                    mTwitterManager = new TwitterManager(mAppHandler);
                }

                mTwitterManager.setAccessToken(token, secret);

                /** send msg refresh **/
                Message refresh = mAppHandler.obtainMessage();
                refresh.what = MSG_TWITTER_REFRESH;
                refresh.arg1 = 1;
                mAppHandler.sendMessageDelayed(refresh, 30000L);
            } else {
                Logger.info(TAG_APP, "- user info is Invalid");
            }
        } else {
            Logger.info(TAG_APP, "Setting Twitter Dis");
        }
    }

    private void updateFacebook(boolean is_on, int min) {
        Logger.debug(TAG_APP, "receiverSNSFacebookUpdate onoff:" + is_on + ", min:" + min);
        // Same pattern as updateTwitter with a 60 s first refresh; the client is a shared instance
        // fetched once and given mAppHandler for its results.
        mAppHandler.removeMessages(MSG_FACEBOOK_REFRESH);
        if (is_on && min != 0) {
            Logger.info(TAG_APP, "Setting Facebook En / Ref Min:" + min);
            if (mFacebookClient == null) {
                mFacebookClient = FacebookClient.getInstance(getApplicationContext());
                mFacebookClient.setUiHandler(mAppHandler);
            }

            /** send msg refresh **/
            Message refresh = mAppHandler.obtainMessage();
            refresh.what = MSG_FACEBOOK_REFRESH;
            refresh.arg1 = 1;
            mAppHandler.sendMessageDelayed(refresh, 60000L);
        } else {
            Logger.info(TAG_APP, "Setting Facebook Dis");
        }
    }

    private void updateEmail(boolean is_on, int min) {
        Logger.debug(TAG_APP, "receiverEmailUpdate onoff:" + is_on + ", min:" + min);
        // Same pattern with a 90 s first refresh; the client gets mAppHandler on every enable,
        // even when it already exists.
        mAppHandler.removeMessages(MSG_MAIL_REFRESH);
        if (is_on && min != 0) {
            Logger.info(TAG_APP, "Setting Email En / Ref Min:" + min);
            if (mMailClient == null) {
                mMailClient = new MailClient(mThisContext);
            }
            mMailClient.setHandler(mAppHandler);

            /** send msg refresh **/
            Message refresh = mAppHandler.obtainMessage();
            refresh.what = MSG_MAIL_REFRESH;
            refresh.arg1 = 1;
            mAppHandler.sendMessageDelayed(refresh, 90000L);
        } else {
            Logger.info(TAG_APP, "Setting Mail Dis");
        }
    }

    /**
     * @category Wake Lock
     */
    private void acquireWakeLock() {
        // One partial wake lock keeps the CPU running while the link is down; it is taken in the
        // disconnected branch, the null check stops a second acquire, and the connected branch or
        // onDestroy releases it.
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MAIL_SERVICE");
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releasing a null lock is skipped, and the field is cleared either way so the next
        // disconnect takes a new lock.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    /* Message Receive Handler from bluetooth & service */
    private void handleServiceMessage(Message msg) {
        // Handles link and adapter events plus commands: 13 carries the link state in arg1, 10 and
        // 11 move packet bytes in and out, 61 to 73 are connection commands, 100 and the RECOVERY
        // codes find and repair a stuck adapter, and 51 and 110 close the service.
        Logger.info(TAG_APP, "WatchdogHandleMessage:" + msg.what);
        switch (msg.what) {
            case 3: {
                // ACL connect: stamps the time and marks the link as suspect until it works; the
                // connection check (100) reads both.
                mAclConnectedTime = System.currentTimeMillis();
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
                Logger.info(TAG_APP, "connect time: " + formatter.format(mAclConnectedTime));
                Logger.debug(TAG_APP, "connect time: " + formatter.format(mAclConnectedTime) + "-state: "
                        + BluetoothService.getState());
                mIsInvalidConnection = true;
                break;
            }
            case 4: {
                long disconnectedTime = System.currentTimeMillis();
                Logger.info(TAG_APP, "disconnect time: "
                        + new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(disconnectedTime));
                // ACL disconnect forces BluetoothService into state 4 and clears the suspect flag.
                mBTService.setState(4);
                mIsInvalidConnection = false;
                break;
            }
            case 5:
                // While bonding, the target moves to mBondingDevAddr and mConnectedDevAddr is
                // null, so reconnect messages only restart listening until the bond ends.
                mIsBTBonding = true;
                mBondingDevAddr = mConnectedDevAddr;
                mConnectedDevAddr = null;
                Logger.info(TAG_APP, "MSG_APP_BONDING");
                break;
            case 6: {
                // Bond success restores the target; a bonded device whose name contains BTSW-100
                // replaces it and also sets the watch variant through updateDeviceName.
                mIsBTBonding = false;
                BluetoothDevice btDevice = (BluetoothDevice) msg.obj;
                if (btDevice.getName() != null && btDevice.getName().contains("BTSW-100")) {
                    mBondingDevAddr = btDevice.getAddress();
                    updateDeviceName(btDevice.getName(), true);
                }
                mConnectedDevAddr = mBondingDevAddr;
                Logger.info(TAG_APP, "MSG_APP_BONDOK");
                break;
            }
            case 7:
                mIsBTBonding = false;
                mConnectedDevAddr = null;
                Logger.info(TAG_APP, "MSG_APP_BONDFAIL");
                break;
            case 10: {
                // Incoming bytes, with their length in arg1, go to the protocol parser and are
                // counted for the connection check.
                mReceivedPacketCount++;
                byte[] data = (byte[]) msg.obj;
                mPacketHandler.parse(data, (short) msg.arg1);
                break;
            }
            case 11: {
                byte[] data = (byte[]) msg.obj;
                int length = msg.arg1;
                // Each write pushes the keep-alive ping 20 s out: the pending 1001 is removed and
                // posted again, so a ping only goes out after 20 s without a write.
                mBTService.write(data, length);
                mAppHandler.removeMessages(1001);
                Message ping = mAppHandler.obtainMessage();
                ping.what = 1001;
                mAppHandler.sendMessageDelayed(ping, 20000L);
                break;
            }
            case 13:
                Logger.info(TAG_APP, "- MSG_APP_STATE_CHANGE:" + msg.arg1);
                // arg1 is the BluetoothService state; per the logs 0 is none, 2 connecting, 3
                // connected and 4 disconnected.
                switch (msg.arg1) {
                    case 0:
                        Logger.info(TAG_APP, "STATE_NONE");
                        // The elapsed time is the absolute difference, so a wall-clock change
                        // between start and finish cannot make it negative.
                        mConnecting_finish_time = System.currentTimeMillis();
                        if (mConnecting_finish_time > mConnecting_start_time) {
                            mConnecting_elapsed_time = mConnecting_finish_time - mConnecting_start_time;
                        } else {
                            mConnecting_elapsed_time = mConnecting_start_time - mConnecting_finish_time;
                        }
                        Logger.debug(TAG_APP, "3.Connection try finished..  time start:" + mConnecting_start_time
                                + " finish:" + mConnecting_finish_time + " elapsed time:" + mConnecting_elapsed_time);
                        Logger.debug(TAG_APP, "indication_sate:" + mIndiState + " old_indication_sate:" + mOldIndiState);
                        mIndiState = 0;
                        if (mIndiState != mOldIndiState) {
                            stopForeground(true);
                            startForeground(NOTIFY_ID, createStatusbarNotification());
                        }
                        // A try that ends within 1 s counts as a quick failure and any longer try
                        // resets the count; the 21st quick failure in a row (count above 20)
                        // resets the count and disables the adapter through Force_BT_Off.
                        if (mConnecting_elapsed_time < 1000L) {
                            mConnection_failure_count++;
                        } else {
                            mConnection_failure_count = 0L;
                        }
                        if (mConnection_failure_count > 20L) {
                            mConnection_failure_count = 0L;
                            Logger.debug(TAG_APP, "2.exception, BT_OFF  time: "
                                    + new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis()));
                            Force_BT_Off();
                        }
                        break;
                    case 2:
                        Logger.info(TAG_APP, "- Connecting...");
                        mIndiState = 0;
                        if (mIndiState != mOldIndiState) {
                            stopForeground(true);
                            startForeground(NOTIFY_ID, createStatusbarNotification());
                        }
                        break;
                    case 3:
                        Logger.info(TAG_APP, "STATE_CONNECTED");
                        // Resets ping and failure counters, enables sending, switches the
                        // notification to connected, releases the wake lock, restarts the feed and
                        // mail schedules, and removes the pending step timeout, which ends the
                        // reconnect schedule.
                        mConnectedTime = System.currentTimeMillis();
                        mAckCount = 0;
                        mConnection_failure_count = 0L;
                        SdcpProtocol.setTxEnabled(true);
                        /* update connection time */
                        if (mConnecting_finish_time > mConnecting_start_time) {
                            mConnecting_elapsed_time = mConnecting_finish_time - mConnecting_start_time;
                        } else {
                            mConnecting_elapsed_time = mConnecting_start_time - mConnecting_finish_time;
                        }
                        Logger.debug(TAG_APP, "connection try finished..  time start:" + mConnecting_start_time
                                + " finish:" + mConnecting_finish_time + " elapsed time:" + mConnecting_elapsed_time);
                        mIndiState = 3;
                        if (mIndiState != mOldIndiState) {
                            stopForeground(true);
                            startForeground(NOTIFY_ID, createStatusbarNotification());
                        }
                        releaseWakeLock();
                        receiverUpdate("pref_twitter_en");
                        receiverUpdate("pref_facebook_en");
                        receiverUpdate("pref_mail_en");
                        mScanRetryCnt = 0;
                        reconnected_count++;
                        mReconnectHandler.removeMessages(MSG_MAIN_TRYTO_RECONNECT_STEP_TIMEOUT);
                        // save the connected device's name
                        mConnectedDevice = mBTService.getDeviceName();
                        mConnectedDevAddr = mBTService.getAddress();
                        updateDeviceName(mConnectedDevice, true);
                        if (mConnectedDevAddr != null) {
                            Logger.info(TAG_APP, "Connected with " + mConnectedDevice + "(" + mConnectedDevAddr + ")");
                        }
                        // Sequence state and ping numbers restart with each connection, and the
                        // connected address is stored as pref_lastdev_address for the next start.
                        mPacketHandler.resetSeqState();
                        mSyncManager.reportStatus();
                        if (mPreferences == null)
                            mPreferences = new SettingsStore(mThisContext);
                        mPreferences.putString("pref_lastdev_address", mConnectedDevAddr);
                        mPacketSeq = 0;
                        // Re-arms the 12-hour time-update alarm on every connect.
                        setAlarmForTimeUpdate();
                        break;
                    case 4:
                        Logger.info(TAG_APP, "- Disconnected...");
                        // Sending is turned off before anything else, then the notification shows
                        // disconnected, a wake lock is held, sync mode and all refresh schedules
                        // end, music pauses and a find-my-phone ring stops.
                        mAckCount = 0;
                        updateDeviceName(null, false);
                        SdcpProtocol.setTxEnabled(false);
                        mIndiState = 0;
                        if (mIndiState != mOldIndiState) {
                            stopForeground(true);
                            startForeground(NOTIFY_ID, createStatusbarNotification());
                        }
                        acquireWakeLock();
                        mSyncManager.setSyncMode(false);
                        updateTwitter(false, 0);
                        updateFacebook(false, 0);
                        updateEmail(false, 0);

                        /** reset **/
                        mPacketHandler.resetSeqState();
                        if (mMusicControl != null) {
                            mMusicControl.pause();
                        }

                        /** For Re-connection **/
                        if (!mServiceWillBeKilled) {
                            Logger.info(TAG_APP, "ReConnecting...");
                            Message reconnect = mReconnectHandler.obtainMessage();
                            reconnect.what = MSG_MAIN_TRYTO_RECONNECT_SETUP;
                            reconnect.arg1 = 0;
                            mReconnectHandler.sendMessageDelayed(reconnect, 5000L);
                        }

                        stopRingtone();
                        break;
                    default:
                        break;
                }
                // Every state change, handled or not, is broadcast with the current reconnect
                // status.
                broadcastStatus();
                break;
            case 40:
                Logger.info(TAG_APP, ">>> Connected " + mConnectedDevice + "(" + mConnectedDevAddr + ")");
                break;
            case 51:
                // Restores a muted ringer, sets the closing flag that makes the other handlers
                // drop their messages, stops the link and removes pending recovery,
                // connection-check and ACL messages before stopSelf; onDestroy then skips
                // shutdownService because the flag is set.
                Logger.debug(TAG_APP, "MSG_APP_SERVICE_CLOSING / ***WatchdogService Kill Me***");
                if (mOriginalAudioValue != 0) {
                    setRingerSilenced(false);
                }
                mServiceWillBeKilled = true;
                mReconnectStep = 0;
                mBTService.stop();
                mWatchdogHandler.removeMessages(MSG_APP_RECOVERY_1);
                mWatchdogHandler.removeMessages(MSG_APP_RECOVERY_2);
                mWatchdogHandler.removeMessages(100);
                mWatchdogHandler.removeMessages(3);
                mReconnectHandler.removeMessages(101);
                stopSelf();
                break;
            case 61: {
                // Connect request for a given address, ignored while connected, while scanning or
                // without an address; otherwise the address becomes the target and the schedule
                // starts at step 0.
                String address = (String) msg.obj;
                if (BluetoothService.getState() != 3) {
                    Logger.info(TAG_APP, "MSG_APP_CONNECT_DEVICE " + address);
                    if (mIsBTDiscovering) {
                        Logger.debug(TAG_APP, "device is discovering");
                        break;
                    }
                    if (address == null) {
                        Logger.debug(TAG_APP, "device addr is null");
                        break;
                    }
                    mScanDeviceAddr = address;
                    mConnectedDevAddr = address;
                    mBTService.setAddress(address);
                    mReconnectHandler.obtainMessage(MSG_MAIN_TRYTO_RECONNECT_SETUP, 0, 0, Integer.valueOf(0))
                            .sendToTarget();
                    break;
                }
                Logger.debug(TAG_APP, "APP COMMAND ignored");
                break;
            }
            case 62: {
                String address = (String) msg.obj;
                Logger.info(TAG_APP, "MSG_APP_CONNECT_LAST_DEVICE " + address);
                // Reconnect to the current target without changing it, only when not connected.
                if (BluetoothService.getState() != 3) {
                    Logger.info(TAG_APP, "Connect Try..." + address);
                    mReconnectHandler.obtainMessage(MSG_MAIN_TRYTO_RECONNECT_SETUP, 0, 0).sendToTarget();
                }
                break;
            }
            case 63:
                // Discovery started: the target is cleared and the pending DO and STEP_TIMEOUT
                // messages are removed, which halts the schedule during the scan.
                Logger.info(TAG_APP, "MSG_APP_DISCOVERING " + (String) msg.obj);
                mIsBTDiscovering = true;
                mConnectedDevAddr = null;
                mReconnectHandler.removeMessages(MSG_MAIN_TRYTO_RECONNECT_STEP_TIMEOUT);
                mReconnectHandler.removeMessages(MSG_MAIN_TRYTO_RECONNECT_DO);
                Logger.info(TAG_APP, "all connection try stop");
                broadcastStatus();
                break;
            case 64:
                Logger.info(TAG_APP, "MSG_APP_DISCOVERING_FIN ");
                // The state is reset to 0 only when this service saw the discovery start, so a
                // stray finish leaves the link state alone.
                if (mIsBTDiscovering) {
                    mIsBTDiscovering = false;
                    mBTService.setState(0);
                    broadcastStatus();
                }
                break;
            case 65: {
                String key = (String) msg.obj;
                Logger.info(TAG_APP, "MSG_APP_SETTING_UPDATE " + key);
                receiverUpdate(key);
                break;
            }
            case 67:
                break;
            case 68:
                // Restarts listening for an incoming connection.
                mBTService.listen();
                break;
            case 69:
                // Disconnect request: the link stops and the target is cleared, so the disconnect
                // branch's 5-second reconnect only restarts listening.
                Logger.info(TAG_APP, "MSG_APP_DISCONNECT " + (String) msg.obj);
                mBTService.stop();
                mConnectedDevAddr = null;
                mReconnectHandler.removeMessages(MSG_MAIN_TRYTO_RECONNECT_STEP_TIMEOUT);
                mReconnectHandler.removeMessages(MSG_MAIN_TRYTO_RECONNECT_DO);
                Logger.info(TAG_APP, "all connection try stop");
                break;
            case 71:
                // Stores the chosen zone and sends the time at once, so the watch shows the new
                // zone.
                ZoneList.setSelectedZone((String) msg.obj);
                mAppHandler.obtainMessage(MSG_APP_TIME_UPDATE, 0, 0, Integer.valueOf(0)).sendToTarget();
                break;
            case 72:
                Logger.info(TAG_APP, "MSG_APP_STOPCONNECTING ");
                break;
            case 73:
                mIsStoppedConnecting = true;
                break;
            case 100: {
                // A connected link that has received nothing is forced to state 4. A suspect ACL
                // link that is not connected and has received nothing resets the adapter when at
                // least 60 s have passed since the stamped ACL time; otherwise the check is posted
                // again for 30 s and message 3 is sent at once, which stamps mAclConnectedTime
                // again and keeps the link marked suspect.
                Logger.debug(TAG_APP, "MSG_APP_CONNECTION_CHECK state: " + BluetoothService.getState()
                        + " adaptor state: " + mBTAdapter.getState() + " received packet:" + mReceivedPacketCount
                        + " wrong_connection: " + mIsInvalidConnection);
                if (mReceivedPacketCount == 0 && BluetoothService.getState() == 3) {
                    Logger.debug(TAG_APP, "***force disconnect***");
                    mBTService.setState(4);
                }
                long now = System.currentTimeMillis();
                long elapsed;
                if (mAclConnectedTime > now) {
                    elapsed = mAclConnectedTime - now;
                } else {
                    elapsed = now - mAclConnectedTime;
                }
                Logger.debug(TAG_APP, "elapsed_connection_time: " + elapsed);
                if (mIsInvalidConnection && mReceivedPacketCount == 0 && BluetoothService.getState() != 3) {
                    if (elapsed >= 60000L) {
                        Logger.debug(TAG_APP, "3.exception, BT_OFF  time: "
                                + new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(now));
                        Force_BT_Off();
                        break;
                    }
                    Message check = mWatchdogHandler.obtainMessage();
                    check.what = 100;
                    mWatchdogHandler.sendMessageDelayed(check, 30000L);
                    mWatchdogHandler.obtainMessage(3, -1, -1, null).sendToTarget();
                    Logger.debug(TAG_APP, "4.exception, BT_OFF  timer start ");
                }
                break;
            }
            case 101:
                // Listen-phase tick: only in state 1, with no scan running and the service open,
                // and only on odd schedule steps, the state is quietly set to 0 and listening
                // starts again.
                if (BluetoothService.getState() == 1 && !mIsBTDiscovering && !mServiceWillBeKilled) {
                    switch (mReconnectStep) {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 9:
                        case 11:
                            Logger.debug(TAG_APP, "1. listen state  case: " + mReconnectStep);
                            mBTService.setStateQuietly(0);
                            mBTService.listen();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case MSG_APP_RECOVERY_1: {
                // Enabled adapter: the pending flag is cleared and step 2 follows in 10 s.
                // Disabled adapter: it is enabled and this step checks again in 10 s, repeating
                // until the adapter is on.
                Toast.makeText(getApplicationContext(), R.string.toast_wait, Toast.LENGTH_LONG).show();
                Logger.debug(TAG_APP, "MSG_APP_RECOVERY_STEP1");
                if (mBTAdapter.isEnabled()) {
                    mIsBTDisablePending = false;
                    Message retry = mReconnectHandler.obtainMessage();
                    retry.what = MSG_APP_RECOVERY_2;
                    mWatchdogHandler.sendMessageDelayed(retry, 10000L);
                    break;
                }
                mBTAdapter.enable();
                Message retry = mReconnectHandler.obtainMessage();
                retry.what = MSG_APP_RECOVERY_1;
                mWatchdogHandler.sendMessageDelayed(retry, 10000L);
                break;
            }
            case MSG_APP_RECOVERY_2:
                Toast.makeText(getApplicationContext(), R.string.toast_wait, Toast.LENGTH_LONG).show();
                Logger.debug(TAG_APP, "MSG_APP_RECOVERY_STEP2");
                // Once the adapter has been back on for 10 s, the link is forced to state 4.
                mBTService.setState(4);
                break;
            case 110:
                // Full exit: everything is released first, then 51 stops the link and the service.
                shutdownService();
                mWatchdogHandler.obtainMessage(51, 0, 0).sendToTarget();
                break;
            case 111:
                broadcastStatus();
                break;
            case 112:
                // Answers an is-alive query with a broadcast.
                sendBroadcast(new Intent("com.valriza.watchdog.ALIVE_SERVICE_RSPN"));
                break;
            case 150: {
                String cmdStr = (String) msg.obj;
                if (cmdStr != null) {
                    Logger.info(TAG_APP, "MSG_APP_TEST_CMD " + cmdStr);
                    // Test command: the number in msg.obj selects a simulated event in
                    // TestCmd_Send; a non-numeric string makes Integer.parseInt throw
                    // NumberFormatException.
                    TestCmd_Send(Integer.parseInt(cmdStr));
                }
                break;
            }
            case 151: {
                String cmdStr = (String) msg.obj;
                if (cmdStr != null) {
                    Logger.info(TAG_APP, "MSG_APP_TEST_CMD " + cmdStr);
                    SMS_Send(cmdStr);
                }
                break;
            }
            case 200:
                // History reset from the phone side: the option is parsed from text and handled
                // like the watch's reset request 12321.
                Sync_DataDelete(Byte.valueOf((String) msg.obj).byteValue());
                break;
            case 1952: {
                // Forwards three values from the protocol layer as extras val0 to val2 of an
                // SDCP_REP broadcast.
                int[] values = (int[]) msg.obj;
                Intent intent = new Intent("com.valriza.watchdog.SDCP_REP");
                intent.putExtra("val0", values[0]);
                intent.putExtra("val1", values[1]);
                intent.putExtra("val2", values[2]);
                sendBroadcast(intent);
                break;
            }
            default:
                Log.e(TAG_APP, "******************************************");
                Log.e(TAG_APP, "Unhandle : " + msg.what);
                break;
        }
    }

    @Override
    public void onLowMemory() {
        Logger.debug(TAG_APP, "onLowMemory");
        super.onLowMemory();
    }

    private void handleReconnectMessage(Message msg) {
        // Every reconnect message is dropped while the adapter is off, the service is closing or
        // the link is already connected, and with no target the service only listens; the cases
        // below run the schedule.
        if (!mBTAdapter.isEnabled() || mServiceWillBeKilled || BluetoothService.getState() == 3) {
            Logger.debug(TAG_APP, "Ignore reconnect Msg " + msg.what);
            Logger.debug(TAG_APP, "- reason " + mConnectedDevAddr
                    + " / service was killed? " + mServiceWillBeKilled
                    + " / bt status:" + BluetoothService.getState());
            Logger.debug(TAG_APP, "- mReConnectionHandler : Handler msg canceled " + msg.what);
            return;
        }
        if (mConnectedDevAddr == null) {
            Logger.debug(TAG_APP, "2. listen state  case: " + mReconnectStep);
            mBTService.listen();
            return;
        }

        switch (msg.what) {
            case MSG_MAIN_TRYTO_RECONNECT_SETUP: {
                // Runs only with a target and no connect, scan or bond in progress; otherwise the
                // CONNECT loop is posted for 5 s. arg1 is the step, and 12 wraps to 10, so after
                // step 11 the schedule alternates a 1-minute connect phase (10) with a 59-minute
                // listen phase (11) without end.
                if (mConnectedDevAddr != null && BluetoothService.getState() != 3
                        && !mIsBTDiscovering && !mIsBTBonding) {
                    mReconnectHandler.removeMessages(MSG_MAIN_TRYTO_RECONNECT_STEP_TIMEOUT);
                    mReconnectStep = msg.arg1;
                    if (mReconnectStep == 12) {
                        mReconnectStep = 10;
                    }

                    // Step lengths: 0 is 5 minutes; 1 and 3 are 2 minutes; 5 and 7 are 9 minutes;
                    // 9 and 11 are 59 minutes; even steps 2 to 10 are 1 minute. Example from a
                    // disconnect: 5 min connecting, 2 listening, 1 connecting, 2 listening, 1
                    // connecting, 9 listening, and so on.
                    long try_time;
                    switch (mReconnectStep) {
                        case 0:
                            try_time = 300000L;
                            break;
                        case 1:
                            try_time = 120000L;
                            break;
                        case 2:
                            try_time = 60000L;
                            break;
                        case 3:
                            try_time = 120000L;
                            break;
                        case 4:
                            try_time = 60000L;
                            break;
                        case 5:
                            try_time = 540000L;
                            break;
                        case 6:
                            try_time = 60000L;
                            break;
                        case 7:
                            try_time = 540000L;
                            break;
                        case 8:
                            try_time = 60000L;
                            break;
                        case 9:
                            try_time = 3540000L;
                            break;
                        case 10:
                            try_time = 60000L;
                            break;
                        case 11:
                            try_time = 3540000L;
                            break;
                        default:
                            try_time = 0L;
                            break;
                    }
                    Logger.debug(TAG_APP, "0.MSG_APP_TRYTO_CONNECT_SETUP / Step:" + mReconnectStep
                            + " Exp min Time:" + try_time / 60000L);

                    broadcastStatus();
                    // Even steps start the 10-second DO loop; odd steps only listen, since the
                    // timeout that ended the previous step already removed its DO messages.
                    switch (mReconnectStep) {
                        case 0: {
                            Calendar c = Calendar.getInstance();
                            mLast_trytime_hour = c.get(Calendar.HOUR_OF_DAY);
                            mLast_trytime_min = c.get(Calendar.MINUTE);
                            mLast_trytime_sec = c.get(Calendar.SECOND);
                        }
                        // fall through: step 0 also starts a connection try
                        case 2:
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                            mReconnectHandler.obtainMessage(MSG_MAIN_TRYTO_RECONNECT_DO, 0, 0, Integer.valueOf(0))
                                    .sendToTarget();
                            break;
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 9:
                        case 11:
                            Logger.debug(TAG_APP, "0. listen state  case: " + mReconnectStep);
                            mBTService.listen();
                            break;
                        default:
                            break;
                    }

                    // The timeout carries the step in arg1, and STEP_TIMEOUT adds one and feeds it
                    // back to SETUP.
                    if (try_time != 0L) {
                        mReconnectHandler.removeMessages(MSG_MAIN_TRYTO_RECONNECT_STEP_TIMEOUT);
                        Message retry = mReconnectHandler.obtainMessage();
                        retry.what = MSG_MAIN_TRYTO_RECONNECT_STEP_TIMEOUT;
                        retry.arg1 = mReconnectStep;
                        mReconnectHandler.sendMessageDelayed(retry, try_time);
                    }
                    break;
                }
                // A blocked setup does not post SETUP again; it hands over to the CONNECT loop.
                Logger.debug(TAG_APP, "MSG_MAIN_TRYTO_RECONNECT_SETUP is ignored, retry after 5sec");
                Message retry = mReconnectHandler.obtainMessage();
                retry.what = MSG_MAIN_TRYTO_CONNECT;
                mReconnectHandler.sendMessageDelayed(retry, 5000L);
                break;
            }
            case MSG_MAIN_TRYTO_RECONNECT_DO: {
                Logger.debug(TAG_APP, "***********************************************************************************************");
                Logger.info(TAG_APP, "Bt status " + BluetoothService.getState());
                Logger.debug(TAG_APP, "1.MSG_APP_TRYTO_CONNECT_DO- Adaptor state:" + mBTAdapter.getState());

                // While a target exists and the link is not connected, a connect is issued every
                // 10 s when nothing else is busy; otherwise the tick is counted as pending, and
                // the sixth pending tick in a row resets the adapter. The chain ends when the
                // target is cleared, the link connects or a timeout removes the message.
                if (mConnectedDevAddr != null && BluetoothService.getState() != 3) {
                    if (!mIsBTDiscovering && !mIsBTBonding && mScanRetryCnt <= 0
                            && BluetoothService.getState() != 2) {
                        mConnecting_cancel_count = 0;
                        mConnecting_start_time = System.currentTimeMillis();
                        mConnecting_finish_time = 0L;
                        Logger.info(TAG_APP, "- Connect Try..." + mConnectedDevAddr + "  start time:" + mConnecting_start_time);
                        BluetoothDevice bluetoothDevice = mBTAdapter.getRemoteDevice(mConnectedDevAddr);
                        mBTService.connect(bluetoothDevice);
                    } else {
                        Logger.info(TAG_APP, "- pending / BT status: " + BluetoothService.getState() + "/"
                                + mIsBTDiscovering + "/" + mIsBTBonding + "/" + mScanRetryCnt);
                        mConnecting_cancel_count++;
                        if (mConnecting_cancel_count > 5) {
                            Logger.debug(TAG_APP, "pending  error ");
                            Logger.debug(TAG_APP, "1.exception, BT_OFF  time: "
                                    + new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis()));
                            mConnecting_cancel_count = 0;
                            Force_BT_Off();
                        }
                    }
                    Message next = mReconnectHandler.obtainMessage();
                    next.what = MSG_MAIN_TRYTO_RECONNECT_DO;
                    mReconnectHandler.sendMessageDelayed(next, 10000L);
                    break;
                }
                Logger.info(TAG_APP, "- stopped");
                break;
            }
            case MSG_MAIN_TRYTO_RECONNECT_STEP_TIMEOUT:
                Logger.info(TAG_APP, "MSG_APP_TRYTO_CONNECT_STEP_TIMEOUT step:" + msg.arg1);
                // Stops the current step's connect loop and starts the next step. Example: a
                // timeout with arg1 4 posts SETUP with arg1 5, a 2-minute listen phase.
                mReconnectHandler.removeMessages(MSG_MAIN_TRYTO_RECONNECT_DO);
                mReconnectHandler.obtainMessage(MSG_MAIN_TRYTO_RECONNECT_SETUP, ++msg.arg1, 0).sendToTarget();
                break;
            case MSG_MAIN_TRYTO_CONNECT: {
                Logger.info(TAG_APP, "MSG_MAIN_TRYTO_CONNECT");
                // Waits in 5 s steps while scanning, bonding or connecting; once free it counts
                // mScanRetryCnt down with 6 s gaps and stops when the count is used. It issues no
                // connect itself, and the post-decrement leaves the count at -1, which still lets
                // DO connect since DO needs 0 or less.
                if (!mIsBTDiscovering && !mIsBTBonding && BluetoothService.getState() != 2) {
                    if (mScanRetryCnt-- > 0) {
                        Logger.info(TAG_APP, "- Connect Try count:" + mScanRetryCnt + " / " + mScanDeviceAddr);
                        Message retry = mReconnectHandler.obtainMessage();
                        retry.what = MSG_MAIN_TRYTO_CONNECT;
                        mReconnectHandler.sendMessageDelayed(retry, 6000L);
                        break;
                    }
                    Logger.info(TAG_APP, "- mBTConnectDevRetryCnt:" + mScanRetryCnt);
                    break;
                }
                Message retry = mReconnectHandler.obtainMessage();
                retry.what = MSG_MAIN_TRYTO_CONNECT;
                mReconnectHandler.sendMessageDelayed(retry, 5000L);
                Logger.info(TAG_APP, "MSG_MAIN_TRYTO_CONNECT delayed / BT status " + BluetoothService.getState());
                break;
            }
            default:
                break;
        }
    }

    /** Handle Message from Application Internal */
    private void handleAppMessage(Message msg) {
        // Every phone-side event, calls included, is dropped while the adapter is off or the
        // service is closing. Most cases build one protocol message and pass it to sendPacket;
        // cases that return end here, while new mail (1310 with subject and body) and send mail
        // (1311) leave the switch with break and reach the mail code after it.
        if (!mBTAdapter.isEnabled() || mServiceWillBeKilled) {
            Logger.debug(TAG_APP, "mAppHandler : Handler msg canceled " + msg.what + " mServiceWillBeKilled:"
                    + mServiceWillBeKilled);
            return;
        }

        Logger.info(TAG_APP, "mAppHandler msg:" + msg.what);

        switch (msg.what) {
            case 1001:
                // Pings only go out on a connected link, and only while mAckCount is at most 5.
                if (BluetoothService.getState() == 3 && mAckCount <= 5) {
                    mAckCount++;
                    // The sequence goes back to 0 before 127 is used, so pings carry 0 to 126.
                    if (mPacketSeq == 127) {
                        mPacketSeq = 0;
                    }
                    ValueMessage ping = new ValueMessage((short) 8198);
                    ping.value = mPacketSeq++;
                    mPacketHandler.sendPacket(ping);
                }
                return;
            case 1200: {
                // Call state change: arg1 is the new TelephonyManager state and obj the number,
                // with null treated as empty. The first switch handles side effects (music, ring,
                // search screen), the second keeps the call record and picks the packet; both
                // compare against the previous state in mCallStatus, which is updated only at the
                // end.
                String num = (String) msg.obj;
                if (num == null) {
                    num = "";
                }
                int state = msg.arg1; // new state
                Logger.debug(TAG_APP, "MSG_APP_CALL_STATECHANGE / new_state " + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        mReceiveRspnPktIncomCall = false;
                        // Music paused by a call resumes at idle and the watch is told it plays
                        // again; MusicControl.enabled remembers that a call did the pausing.
                        if (MusicControl.enabled && mMusicControl != null && !mMusicControl.isPlaying()) {
                            mMusicControl.togglePlayPause();
                            MusicControl.enabled = false;
                            PairMessage event = new PairMessage((short) 12320);
                            event.first = 0;
                            event.second = 1;
                            mPacketHandler.sendPacket(event);
                        }
                        if (mOriginalAudioValue != 0) {
                            setRingerSilenced(false);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // A new ring clears the acknowledgement of the previous call, then shares
                        // the off-hook handling below.
                        mReceiveRspnPktIncomCall = false;
                        // fall through
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Playing music is paused for a ring or an active call, and
                        // MusicControl.enabled is set so idle resumes it.
                        if (mMusicControl != null && mMusicControl.isPlaying()) {
                            mMusicControl.togglePlayPause();
                            MusicControl.enabled = true;
                        }
                        stopRingtone();
                        if (mIsSearchRunning) {
                            sendBroadcast(new Intent("com.valriza.watchdog.FINISH_SEARCH"));
                            mIsSearchRunning = false;
                        }
                        break;
                    default:
                        break;
                }

                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // A repeated IDLE is ignored. A finished call with a record goes to
                        // history unless it is an outgoing or unchecked placeholder, then 1201
                        // sends the end packet and clears the record; without a record, an IDLE
                        // right after OFFHOOK posts 1205 with arg1 0 and arg2 2, which becomes end
                        // mode 5.
                        if (mCallStatus == TelephonyManager.CALL_STATE_IDLE) {
                            Log.e(TAG_APP, "Invalid Call Skip.");
                            break;
                        }
                        if (mCurrentCall != null) {
                            mReceiveRspnPktIncomCall = false;
                            String[] disrecord_csv = {mCurrentCall.number,
                                    Boolean.toString(mCurrentCall.enabled), mCurrentCall.time};
                            if (!mCurrentCall.number.equals("OUTGOING_CALL")
                                    && !mCurrentCall.number.equals("UNCHECKED_CALL")) {
                                SyncManager.insertHistoryData(1, disrecord_csv);
                            }
                            mAppHandler.obtainMessage(1201, 0, 0, mCurrentCall).sendToTarget();
                            break;
                        }
                        if (mCallStatus == TelephonyManager.CALL_STATE_OFFHOOK) {
                            mAppHandler.obtainMessage(1205, 0, mCallStatus, null).sendToTarget();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // With call forwarding off, the ring is kept only as an UNCHECKED_CALL
                        // placeholder, so the later idle sends the end packet but writes no
                        // history.
                        if (!mCallFuncEnabled) {
                            Log.d(TAG_APP, "mCallReceiverRegistered is false");
                            if (mCurrentCall == null) {
                                mCurrentCall = new CallRecord("");
                            }
                            mCurrentCall.number = "UNCHECKED_CALL";
                            mCurrentCall.enabled = true;
                            mCurrentCall.time = "";
                            break;
                        }
                        // A ring during an off-hook call is a waiting call: the active call goes
                        // to history marked not enabled and the new one is flagged waiting.
                        // Example: on a call with A, B rings; A is stored, mIsCallWaiting is set,
                        // and B's notice and later off-hook notice both use waiting mode 1.
                        if (mCallStatus == TelephonyManager.CALL_STATE_RINGING) {
                            Log.e(TAG_APP, "Invalid Call Skip.");
                            break;
                        }
                        if (mCallStatus == TelephonyManager.CALL_STATE_OFFHOOK) {
                            mIsCallWaiting = true;
                            if (mCurrentCall != null) {
                                SyncManager.insertHistoryData(1, new String[]{mCurrentCall.number,
                                        Boolean.toString(false), mCurrentCall.time});
                            }
                        } else {
                            mIsCallWaiting = false;
                        }
                        if (mCurrentCall == null) {
                            mCurrentCall = new CallRecord("");
                        }
                        mCurrentCall.reset();
                        Log.d(TAG_APP, "Ringing New Call from " + num);
                        mCurrentCall.setNumber(num);
                        // A ring while disconnected restarts the schedule at step 0, and 1203
                        // keeps resending the notice every 2 s until the link is up and the watch
                        // answers.
                        if (BluetoothService.getState() != 3) {
                            mReconnectHandler.obtainMessage(MSG_MAIN_TRYTO_RECONNECT_SETUP, 0, 0, Integer.valueOf(0))
                                    .sendToTarget();
                        }
                        mAppHandler.obtainMessage(1203, 0, 0, mCurrentCall).sendToTarget();
                        // In emergency mode the call is answered automatically: through the
                        // telephony interface by reflection on one older model matched by
                        // Build.MODEL below API 9, by a headset-hook key down and up broadcast up
                        // to API 19, and not at all above that.
                        if (emergencyState) {
                            if (Build.MODEL.equals("LG-SU760") && Build.VERSION.SDK_INT < 9) {
                                Toast.makeText(mThisContext, R.string.emergency_auto_answer, Toast.LENGTH_SHORT).show();
                                try {
                                    dispatchTelephonyCommand(mThisContext, (short) 12345);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d(TAG_APP, "Error trying to reject using telephony service.");
                                }
                            } else if (Build.VERSION.SDK_INT <= 19) {
                                Toast.makeText(mThisContext, R.string.emergency_auto_answer, Toast.LENGTH_SHORT).show();
                                Intent answer = new Intent(Intent.ACTION_MEDIA_BUTTON);
                                answer.putExtra(Intent.EXTRA_KEY_EVENT,
                                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                sendOrderedBroadcast(answer, null);
                                Intent answer2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
                                answer2.putExtra(Intent.EXTRA_KEY_EVENT,
                                        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                sendOrderedBroadcast(answer2, "android.permission.CALL_PRIVILEGED");
                            } else {
                                Log.d(TAG_APP, "Not support call answer this version. (Android Ver. code : "
                                        + Build.VERSION.SDK_INT + ")");
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Marks the record answered and, outside sync mode, turns an off-hook that
                        // did not follow a ring into an OUTGOING_CALL placeholder. 1202 gets the
                        // previous state in arg1, where 1 (ringing) means an incoming call was
                        // answered.
                        if (mCurrentCall != null) {
                            mCurrentCall.disable();
                        }
                        if (!mSyncManager.getSyncMode()) {
                            if (mCallStatus != TelephonyManager.CALL_STATE_RINGING) {
                                if (mCurrentCall == null) {
                                    mCurrentCall = new CallRecord("");
                                }
                                mCurrentCall.number = "OUTGOING_CALL";
                                mCurrentCall.enabled = false;
                                mCurrentCall.time = "";
                            }
                            mAppHandler.obtainMessage(1202, mCallStatus, -1, num).sendToTarget();
                        }
                        break;
                    default:
                        break;
                }
                mCallStatus = state;
                Log.d(TAG_APP, "set mCallStatus:" + mCallStatus);
                return;
            }
            case 1201:
            case 1204: {
                Log.d(TAG_APP, "MSG_APP_CALL_IDLE / MSG_APP_CALL_INFO");
                // End-of-call packet: mode 1 for a record still enabled with forwarding on, 3 when
                // forwarding is off, 0 when the record is not enabled. The contact name is looked
                // up and cut to 31 bytes; only 1201 clears mCurrentCall, so 1204 can send the same
                // call's info again.
                CallRecord callrecord = (CallRecord) msg.obj;
                TripleBufferMessage endCall = new TripleBufferMessage((short) 12305);
                if (callrecord.enabled) {
                    if (mCallFuncEnabled) {
                        endCall.mode = 1;
                    } else {
                        endCall.mode = 3;
                    }
                } else {
                    endCall.mode = 0;
                }
                if (callrecord.number.equals("")) {
                    endCall.data = "".getBytes();
                    endCall.dataLength = 0;
                    endCall.secondData = "".getBytes();
                    endCall.secondLength = 0;
                } else {
                    endCall.data = callrecord.number.getBytes();
                    endCall.dataLength = (byte) endCall.data.length;
                    endCall.secondData = ByteFormatter.encodeLimited(ContactNames.lookupDisplayName(mThisContext, callrecord.number), 31);
                    endCall.secondLength = (byte) endCall.secondData.length;
                }
                endCall.thirdData = callrecord.time.getBytes();
                endCall.thirdLength = (byte) endCall.thirdData.length;
                endCall.status4 = (byte) msg.arg1;
                mPacketHandler.sendPacket(endCall);

                if (msg.what != 1204) {
                    mCurrentCall = null;
                }
                return;
            }
            case 1202: {
                Logger.info(TAG_APP, "MSG_APP_CALL_OFFHOOK");
                // Off-hook notice value: 1 for a waiting call, which also consumes the flag; 0
                // when the previous state was ringing; 2 otherwise, such as an outgoing call.
                int from = msg.arg1;
                FlagByteMessage notice = new FlagByteMessage((short) 12304);
                if (mIsCallWaiting) {
                    notice.value = 1;
                    mIsCallWaiting = false;
                } else if (from == 1) {
                    notice.value = 0;
                } else {
                    notice.value = 2;
                }
                mPacketHandler.sendPacket(notice);
                Logger.debug(TAG_APP, "Send OffHook Noti");
                return;
            }
            case 1203: {
                // Incoming-call notice loop: the packet is sent only when connected and not
                // syncing or resetting, and the message is posted again every 2 s with the same
                // record until the watch acknowledges (12339) or the record changes.
                if (!mCallFuncEnabled) {
                    Log.d(TAG_APP, "Function disabled");
                    return;
                }
                Logger.info(TAG_APP, "MSG_APP_CALL_IMCOMINGCALL");

                if (mReceiveRspnPktIncomCall) {
                    Logger.info(TAG_APP, "Ignore incomcall msg by mReceiveRspnPktIncomCall");
                    return;
                }
                if (msg.obj != mCurrentCall) { // the call ended (1201 cleared it): no more retries
                    return;
                }
                boolean pendingmsg = false;
                if (BluetoothService.getState() != 3
                        || mSyncManager.getSyncMode()
                        || mSyncManager.getResetMode()) {
                    pendingmsg = true;
                    Logger.info(TAG_APP, "Pending incomcall msg");
                }
                CallRecord callrecord = (CallRecord) msg.obj;
                if (!pendingmsg) {
                    TripleBufferStatusMessage callAlarm = new TripleBufferStatusMessage((short) 12302);
                    if (!mIsCallWaiting) {
                        callAlarm.mode = 0;
                    } else {
                        callAlarm.mode = 1;
                    }

                    if (callrecord.number.equals("")) {
                        callAlarm.data = "".getBytes();
                        callAlarm.dataLength = 0;
                        callAlarm.secondData = "".getBytes();
                        callAlarm.secondLength = 0;
                    } else {
                        callAlarm.data = callrecord.number.getBytes();
                        callAlarm.dataLength = (byte) callAlarm.data.length;
                        // Only the declared length is capped at 31; the number array keeps its
                        // full size.
                        if (callAlarm.dataLength >= 32) { // fix buffer overflow problem
                            callAlarm.dataLength = 31;
                        }
                        callAlarm.secondData = ByteFormatter.encodeLimited(ContactNames.lookupDisplayName(mThisContext, callrecord.number), 31);
                        callAlarm.secondLength = (byte) callAlarm.secondData.length;
                    }
                    Log.d(TAG_APP, "call cid len " + callAlarm.dataLength + " pb len " + callAlarm.secondLength);
                    callAlarm.thirdData = callrecord.time.getBytes();
                    callAlarm.thirdLength = (byte) callAlarm.thirdData.length;
                    callAlarm.status5 = (byte) msg.arg1;
                    mPacketHandler.sendPacket(callAlarm);
                }
                if (!mReceiveRspnPktIncomCall) {
                    Message retry = mAppHandler.obtainMessage();
                    retry.what = 1203;
                    retry.obj = callrecord;
                    mAppHandler.sendMessageDelayed(retry, 2000L);
                }
                return;
            }
            case 1205: {
                Logger.info(TAG_APP, "MSG_APP_CALL_END");
                // arg1 is the current state and arg2 the previous one: a non-idle phone gives mode
                // 2, idle after off-hook gives 5, any other case 4; no number, name or time is
                // sent.
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                TripleBufferMessage endCall = new TripleBufferMessage((short) 12305);
                if (arg1 != 0) {
                    endCall.mode = 2;
                } else if (arg2 == 2) {
                    endCall.mode = 5;
                } else {
                    endCall.mode = 4;
                }
                endCall.data = "".getBytes();
                endCall.dataLength = 0;
                endCall.secondData = "".getBytes();
                endCall.secondLength = 0;
                endCall.thirdData = "".getBytes();
                endCall.thirdLength = 0;
                endCall.status4 = 0;
                mPacketHandler.sendPacket(endCall);
                return;
            }
            case MSG_APP_TIME_UPDATE: {
                // While sync runs the update is deferred in 3 s steps, replacing any queued copy;
                // otherwise the time is sent and the first-wake flag is cleared.
                Log.d(TAG_APP, "MSG_APP_TIME_UPDATE");
                if (SyncManager.isSyncEnabled()) {
                    Log.d(TAG_APP, "time - pending with sync mode, After 3 sec");
                    mAppHandler.removeMessages(MSG_APP_TIME_UPDATE);
                    Message retry = mAppHandler.obtainMessage();
                    retry.what = MSG_APP_TIME_UPDATE;
                    mAppHandler.sendMessageDelayed(retry, 3000L);
                    return;
                }
                sendTimeInfo();
                mIsTimeSyncWake = false;
                return;
            }
            case 1300: {
                // SMS is forwarded when SMS forwarding is on or sync is running. arg1 16 marks a
                // new message: it is added to history, or the whole message is deferred in 5 s
                // steps while sync runs. The body is encoded and truncated to 100 bytes, sent as a
                // header carrying the chunk count, followed by that many chunks from
                // ByteUtil.split.
                Logger.info(TAG_APP, "MSG_RECEIVE_SMS");
                if (!mSyncManager.getSyncMode() && !mSmsFuncEnabled) {
                    Log.d(TAG_APP, "Function disabled");
                    return;
                }
                byte insertPos = (byte) msg.arg1;
                String[] smsData = (String[]) msg.obj;
                if (smsData[0] == null) {
                    smsData[0] = "";
                }
                if (smsData[1] == null) {
                    smsData[1] = "";
                }
                if (msg.arg1 == 16) {
                    if (mSyncManager.getSyncMode()) {
                        Log.d(TAG_APP, "Sync processing. Pending After 5 Sec");
                        Message retry = mAppHandler.obtainMessage();
                        retry.what = msg.what;
                        retry.arg1 = msg.arg1;
                        retry.arg2 = msg.arg2;
                        retry.obj = msg.obj;
                        mAppHandler.sendMessageDelayed(retry, 5000L);
                        return;
                    }
                    SyncManager.insertHistoryData(2, smsData);
                }
                SmsHeaderMessage sms = new SmsHeaderMessage((short) 12297);
                if (smsData[0].equals("")) {
                    sms.id = "".getBytes();
                    sms.idLength = 0;
                    sms.name = "".getBytes();
                    sms.nameLength = 0;
                } else {
                    sms.id = smsData[0].getBytes();
                    sms.idLength = (byte) sms.id.length;
                    sms.name = ByteFormatter.encodeLimited(ContactNames.lookupDisplayName(mThisContext, smsData[0]), 31);
                    sms.nameLength = (byte) sms.name.length;
                }
                byte[] payload = ByteFormatter.truncate(ByteFormatter.encode(smsData[1]), 100);
                byte totalPkt = (byte) ByteUtil.packetCount(payload.length);
                sms.chunkCount = totalPkt;
                // smsData[2], the time, must be non-null; unlike the number and body it gets no
                // empty default.
                sms.timeLength = (byte) smsData[2].length();
                sms.time = smsData[2].getBytes();
                sms.slot = insertPos;
                mPacketHandler.sendPacket(sms);

                Logger.info(TAG_APP, "sms data len :" + payload.length + " total packet Count :" + totalPkt);
                BaseMessage[] packets_sms = ByteUtil.split(0, payload, insertPos);
                for (int cnt = 0; cnt < totalPkt; cnt++) {
                    Logger.info(TAG_APP, "Data Send " + cnt + "/ total:" + totalPkt);
                    mPacketHandler.sendPacket(packets_sms[cnt]);
                }
                return;
            }
            case 1304:
                Logger.info(TAG_APP, "MSG_APP_NEW_SNS");
                SyncManager.insertHistoryData(3, (String[]) msg.obj);
                return;
            case 1305: {
                // Sends a stored feed item, only during sync; arg1 is the slot and arg2 marks the
                // last item. The body is cut to 250 bytes, and an id of 32 bytes or more has its
                // first 32 bytes copied into the header's own id array with length 31.
                Logger.info(TAG_APP, "MSG_APP_SEND_SNS");
                if (!mSyncManager.getSyncMode()) {
                    Log.d(TAG_APP, "Not sync mode");
                    return;
                }
                String[] extendSend = (String[]) msg.obj;
                byte insertPos = (byte) msg.arg1;
                byte isLast = (byte) msg.arg2;
                Logger.info(TAG_APP, "MSG_RECEIVE_SNS Type:" + msg.arg1 + " isLastMsg:" + msg.arg2);
                byte[] idTemp = ByteFormatter.encode(extendSend[0]);
                byte[] msgTemp = ByteFormatter.encode(extendSend[1]);
                byte[] msgType = extendSend[2].getBytes();
                byte[] payload = ByteFormatter.truncate(msgTemp, 250);
                int totalPkt = ByteUtil.packetCount(payload.length);
                SnsHeaderMessage sns = new SnsHeaderMessage((short) 12300);
                if (idTemp.length >= 32) {
                    for (int i = 0; i < 32; i++) {
                        sns.id[i] = idTemp[i];
                    }
                    sns.idLength = 31;
                } else {
                    sns.idLength = (byte) idTemp.length;
                    sns.id = idTemp;
                }
                sns.messageType = msgType;
                sns.messageTypeLength = (byte) msgType.length;
                sns.chunkCount = (byte) totalPkt;
                sns.isLast = isLast;
                sns.flags = (byte) Integer.parseInt(extendSend[3]);
                sns.slot = insertPos;
                mPacketHandler.sendPacket(sns);
                BaseMessage[] packets_sns = ByteUtil.split(1, payload, insertPos);
                for (int cnt = 0; cnt < totalPkt; cnt++) {
                    Logger.info(TAG_APP, "Data Send " + cnt + "/ total:" + totalPkt);
                    mPacketHandler.sendPacket(packets_sns[cnt]);
                }
                return;
            }
            case 1306: {
                // Messenger item: always added to history first, then forwarded only when sync
                // mode is off; the id is cut to 31 bytes and the body to 170 before chunking.
                Logger.info(TAG_APP, "MSG_APP_TALK_NEW");
                String[] talkData = (String[]) msg.obj;
                SyncManager.insertHistoryData(7, talkData);
                if (mSyncManager.getSyncMode()) {
                    Log.d(TAG_APP, "Not sync mode");
                    return;
                }
                byte insertPos = (byte) msg.arg1;
                byte isLast = (byte) msg.arg2;
                Logger.info(TAG_APP, "MSG_RECEIVE_SNS Type:" + msg.arg1 + " isLastMsg:" + msg.arg2);
                byte[] idTemp = ByteFormatter.encode(talkData[0]);
                byte[] msgTemp = ByteFormatter.encode(talkData[1]);
                byte[] msgType = talkData[2].getBytes();
                byte[] userid = ByteFormatter.truncate(idTemp, 31);
                byte[] payload = ByteFormatter.truncate(msgTemp, 170);
                int totalPkt = ByteUtil.packetCount(payload.length);
                SnsHeaderMessage sns = new SnsHeaderMessage((short) 12300);
                if (userid.length >= 32) {
                    for (int i = 0; i < 32; i++) {
                        sns.id[i] = userid[i];
                    }
                    sns.idLength = 31;
                } else {
                    sns.idLength = (byte) userid.length;
                    sns.id = userid;
                }
                sns.messageType = msgType;
                sns.messageTypeLength = (byte) msgType.length;
                sns.chunkCount = (byte) totalPkt;
                sns.isLast = isLast;
                sns.flags = (byte) Integer.parseInt(talkData[3]);
                sns.slot = insertPos;
                mPacketHandler.sendPacket(sns);
                BaseMessage[] packets_sns = ByteUtil.split(1, payload, insertPos);
                for (int cnt = 0; cnt < totalPkt; cnt++) {
                    Logger.info(TAG_APP, "Data Send " + cnt + "/ total:" + totalPkt);
                    mPacketHandler.sendPacket(packets_sns[cnt]);
                }
                return;
            }
            case 1310:
                // New mail is stored only when mail forwarding is on and subject and body are
                // present; only then does it leave the switch for the shared send code, otherwise
                // it returns.
                if (mEmailFuncEnabled) {
                    Logger.info(TAG_APP, "MSG_APP_NEW_MAIL");
                    String[] mailInfo = (String[]) msg.obj;
                    if (mailInfo[0] != null && mailInfo[1] != null) {
                        SyncManager.insertHistoryData(4, mailInfo);
                        break;
                    }
                }
                return;
            case 1311:
                break;
            case 1400: {
                // arg1 16 marks a live alarm: it is added to history, or dropped while sync runs.
                // In emergency mode it is stored but not forwarded. Newlines in the title become
                // spaces and at most 31 bytes are copied; alarmTime[1] is sent as given.
                Logger.info(TAG_APP, "MSG_APP_ALARMING");
                if (!mSyncManager.getSyncMode() && !mAlarmFuncEnabled) {
                    return;
                }
                String[] alarmTime = (String[]) msg.obj;
                if (alarmTime[0] == null) {
                    alarmTime[0] = "";
                }
                if (msg.arg1 == 16) {
                    if (mSyncManager.getSyncMode()) {
                        Log.d(TAG_APP, "Error / you should do something in here for new msg");
                        return;
                    }
                    SyncManager.insertHistoryData(5, alarmTime);
                }
                if (emergencyState) {
                    Log.d(TAG_APP, "Emergency Mode - Alarm Canceled!!!");
                    return;
                }
                ExtendedDataMessage alarm = new ExtendedDataMessage((short) 12310);
                alarm.mode = 0;
                byte[] temp = ByteFormatter.encode(alarmTime[0].replace("\n", " "));
                alarm.dataLength = (byte) temp.length;
                if (temp.length > 31) {
                    alarm.dataLength = 31;
                }
                System.arraycopy(temp, 0, alarm.data, 0, alarm.dataLength);
                alarm.payload = alarmTime[1].getBytes();
                alarm.payloadLength = (byte) alarmTime[1].length();
                alarm.status3 = (byte) msg.arg1;
                mPacketHandler.sendPacket(alarm);
                return;
            }
            case 1450: {
                // A reminder without data: title and body are read through AlarmText and posted as
                // a live alarm (1400 with arg1 16); with no title nothing is sent.
                Logger.info(TAG_APP, "MSG_APP_ALERTING");
                if (!mSyncManager.getSyncMode() && !mAlarmFuncEnabled) {
                    return;
                }
                String[] alarmTime = new String[2];
                alarmTime[0] = AlarmText.getTitle(mThisContext);
                if (alarmTime[0] != null) {
                    alarmTime[1] = AlarmText.getBody(mThisContext);
                    mAppHandler.obtainMessage(1400, 16, 0, alarmTime).sendToTarget();
                }
                return;
            }
            case 1601: {
                // Sync framing driven by SyncManager: 1601 opens a typed block with type, start
                // position and count, 1602 closes it with type and count, and 1603 copies the
                // history summary into the message block, which must be large enough to hold it.
                int[] info = (int[]) msg.obj;
                Logger.info("Sync", "<< MSG_APP_SYNC_SEND_DATA_START / Type " + info[0] + " sp " + info[1]
                        + " count " + info[2]);
                TripleMessage start = new TripleMessage((short) 12327);
                start.first = (byte) info[0];
                start.second = (byte) info[1];
                start.third = (byte) info[2];
                mPacketHandler.sendPacket(start);
                return;
            }
            case 1602: {
                Logger.info("Sync", "<< MSG_APP_SYNC_SEND_DATA_END Type:" + msg.arg1 + " cnt:" + msg.arg2);
                PairMessage end = new PairMessage((short) 12328);
                end.first = (byte) msg.arg1;
                end.second = (byte) msg.arg2;
                mPacketHandler.sendPacket(end);
                return;
            }
            case 1603: {
                Logger.info("Sync", "MSG_APP_SYNC_TOTAL_HISTORY");
                byte[] history = (byte[]) msg.obj;
                Block32Message total = new Block32Message((short) 12342);
                total.code = 1;
                System.arraycopy(history, 0, total.block, 0, history.length);
                mPacketHandler.sendPacket(total);
                return;
            }
            case 1605:
                // Sync monitoring timed out: sync mode ends so normal forwarding resumes.
                Log.d(TAG_APP, "MSG_APP_SYNC_MONITORING_ABORT Time out Abort!!");
                mSyncManager.setSyncMode(false);
                return;
            case MSG_APP_SYNC_BACKUP:
                // While sync runs the backup is pushed back 5 s at a time; otherwise both pending
                // backup messages are removed and the store is written once.
                Log.d("Sync", "MSG_APP_SYNC_BACKUP ");
                if (SyncManager.isSyncEnabled()) {
                    Log.d("Sync", "Pending msg");
                    mAppHandler.removeMessages(MSG_APP_SYNC_BACKUP);
                    mAppHandler.sendMessageDelayed(mAppHandler.obtainMessage(MSG_APP_SYNC_BACKUP), 5000L);
                    return;
                }
                Log.d("Sync", "BACKUP ");
                mAppHandler.removeMessages(MSG_APP_SYNC_BACKUP_RESERVE);
                mAppHandler.removeMessages(MSG_APP_SYNC_BACKUP);
                mSyncManager.backup();
                return;
            case MSG_APP_SYNC_BACKUP_RESERVE:
                // Coalesces backup requests: each one moves the single pending BACKUP to 5 s from
                // now.
                Log.d("Sync", "MSG_APP_SYNC_BACKUP_RESERVE After 3 ");
                mAppHandler.removeMessages(MSG_APP_SYNC_BACKUP);
                mAppHandler.sendMessageDelayed(mAppHandler.obtainMessage(MSG_APP_SYNC_BACKUP), 5000L);
                return;
            case 1700: {
                // Track title and artist, each cut to 32 bytes, sent only when both are present.
                String[] track = (String[]) msg.obj;
                if (track[0] != null && track[1] != null) {
                    DualBufferMessage info = new DualBufferMessage((short) 12318);
                    info.mode = 1;
                    info.data = ByteFormatter.encodeLimited(track[0], 32);
                    info.dataLength = (byte) info.data.length;
                    info.secondData = ByteFormatter.encodeLimited(track[1], 32);
                    info.secondLength = (byte) info.secondData.length;
                    mPacketHandler.sendPacket(info);
                }
                return;
            }
            case 1702:
                // Pauses playback and tells the watch it stopped; the emergency request 12364
                // posts this.
                if (mMusicControl != null && mMusicControl.isPlaying()) {
                    mMusicControl.pause();
                    PairMessage event = new PairMessage((short) 12320);
                    event.first = 0;
                    event.second = 0;
                    mPacketHandler.sendPacket(event);
                }
                return;
            case 1711: {
                // 1711 tells the watch music mode is on; 1712 stops and releases the player,
                // reporting stopped if it was playing, and then reports music mode off.
                ModeByteMessage event = new ModeByteMessage((short) 12348);
                event.value = 1;
                mPacketHandler.sendPacket(event);
                return;
            }
            case 1712: {
                if (mMusicControl != null) {
                    if (mMusicControl.isPlaying()) {
                        mMusicControl.stop();
                        PairMessage event = new PairMessage((short) 12320);
                        event.first = 0;
                        event.second = 0;
                        mPacketHandler.sendPacket(event);
                    }
                    mMusicControl.release();
                    mMusicControl = null;
                }
                ModeByteMessage event = new ModeByteMessage((short) 12348);
                event.value = 0;
                mPacketHandler.sendPacket(event);
                return;
            }
            case 1713:
                // Ignored while music plays. With media available, the old player is dropped and a
                // MEDIA_MOUNTED broadcast for external storage is sent; a player is only built
                // here when that broadcast throws. Without media nothing happens.
                if (mMusicControl != null && mMusicControl.isPlaying()) {
                    return;
                }
                if (mMediaReceiver.isMediaAvailable()) {
                    if (mMusicControl != null) {
                        mMusicControl.release();
                        mMusicControl = null;
                    }
                    try {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        return;
                    } catch (Exception e) {
                        if (mMusicControl == null) {
                            mMusicControl = new MusicControl(getApplicationContext(), mAppHandler);
                            return;
                        }
                        mMusicControl.loadPlaylist();
                        return;
                    }
                }
                Log.d(TAG_APP, "Error Media unmounted " + msg.what);
                return;
            case 1714:
                // Creates the player on first use, otherwise reloads its playlist.
                if (mMusicControl == null) {
                    mMusicControl = new MusicControl(getApplicationContext(), mAppHandler);
                    return;
                }
                mMusicControl.loadPlaylist();
                return;
            case MSG_TWITTER_REFRESH:
                // Runs only while enabled and connected; otherwise the chain stops until
                // receiverUpdate starts it again on the next connect. When sync runs or a client
                // is busy the next try is 1 minute away; with Wi-Fi or mobile data an update
                // starts. Example: an interval of 15 gives 15 × 1000 × 60 = 900,000 ms.
                Logger.info("Twitter", "MSG_APP_TWITTER_REFRESH");
                mAppHandler.removeMessages(MSG_TWITTER_REFRESH);
                if (mSnsTwitterFuncEnabled && BluetoothService.getState() == 3) {
                    int next_refresh = mSnsTwitterRefreshTime;
                    if (mSyncManager.getSyncMode() || !isMessageServiceIdle()) {
                        next_refresh = 1;
                    } else if (DataVerifier.isWifiConnected(mThisContext) || DataVerifier.isMobileConnected(mThisContext)) {
                        mTwitterManager.update();
                    }
                    Logger.info("Twitter", "set next msg after min " + next_refresh);
                    Message refresh = mAppHandler.obtainMessage();
                    refresh.what = MSG_TWITTER_REFRESH;
                    mAppHandler.sendMessageDelayed(refresh, next_refresh * 1000 * 60);
                    return;
                }
                Logger.info("Twitter", "The Function is not enabled or Not connected");
                return;
            case MSG_FACEBOOK_REFRESH:
                // Same timing rules as the twitter refresh; without a network only an error is
                // logged and the next try is still scheduled.
                Logger.info("Facebook", "MSG_APP_FACEBOOK_REFRESH");
                mAppHandler.removeMessages(MSG_FACEBOOK_REFRESH);
                if (mSnsFacebookFuncEnabled && BluetoothService.getState() == 3) {
                    int next_refresh = mSnsFacebookRefreshTime;
                    if (mSyncManager.getSyncMode() || !isMessageServiceIdle()) {
                        next_refresh = 1;
                    } else if (DataVerifier.isWifiConnected(mThisContext) || DataVerifier.isMobileConnected(mThisContext)) {
                        mFacebookClient.startUpdate();
                    } else {
                        Logger.info("Facebook", "Error");
                    }
                    Logger.info("Facebook", "set next msg after min " + next_refresh);
                    Message refresh = mAppHandler.obtainMessage();
                    refresh.what = MSG_FACEBOOK_REFRESH;
                    mAppHandler.sendMessageDelayed(refresh, next_refresh * 1000 * 60);
                    return;
                }
                Logger.info("Facebook", "The Function is not enabled or Not connected");
                return;
            case MSG_MAIL_REFRESH:
                // Same timing rules for mail, updating through MailClient when a network is
                // available.
                Logger.info("EmailClient", "MSG_APP_EMAIL_REFRESH action:");
                mAppHandler.removeMessages(MSG_MAIL_REFRESH);
                if (mEmailFuncEnabled && BluetoothService.getState() == 3) {
                    int next_refresh = mEmailRefreshTime;
                    if (mSyncManager.getSyncMode() || !isMessageServiceIdle()) {
                        next_refresh = 1;
                    } else if (DataVerifier.isWifiConnected(mThisContext) || DataVerifier.isMobileConnected(mThisContext)) {
                        mMailClient.update();
                    }
                    Logger.info("EmailClient", "set next msg after min " + next_refresh);
                    Message refresh = mAppHandler.obtainMessage();
                    refresh.what = MSG_MAIL_REFRESH;
                    mAppHandler.sendMessageDelayed(refresh, next_refresh * 1000 * 60);
                    return;
                }
                Logger.info("EmailClient", "The Function is not enabled or Not connected");
                return;
            case 1914:
                // Backup plus sync-info push, posted after the watch's time request 12295; skipped
                // in sync mode and deferred 3 minutes while the phone rings.
                mAppHandler.removeMessages(1914);
                if (!mSyncManager.getSyncMode()) {
                    if (ReceiverCall.mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                        Message retry = mAppHandler.obtainMessage();
                        retry.what = 1914;
                        mAppHandler.sendMessageDelayed(retry, 180000L);
                        return;
                    }
                    mSyncManager.backup();
                    sendSyncInfo(false);
                }
                return;
            case 1921:
                Logger.info(TAG_APP, "MSG_APP_DATABUF_TIMEOUT");
                Logger.info(TAG_APP, "Call, SMS Buffering closed...");
                return;
            case 1929: {
                // The text is capped at 48 bytes; the second part is always 12 bytes copied from
                // info[1], which must therefore be at least 12 bytes long.
                String[] info = (String[]) msg.obj;
                byte[] text = ByteFormatter.encode(info[0]);
                byte length = (byte) text.length;
                if (text.length >= 48) {
                    length = 48;
                }
                DualBufferMessage notify = new DualBufferMessage((short) 12336);
                notify.mode = (byte) msg.arg1;
                notify.dataLength = length;
                System.arraycopy(text, 0, notify.data, 0, length);
                notify.secondLength = 12;
                System.arraycopy(info[1].getBytes(), 0, notify.secondData, 0, notify.secondLength);
                mPacketHandler.sendPacket(notify);
                return;
            }
            case 1930: {
                Logger.info(TAG_APP, "MSG_APP_SMS_SEND_RESULT result " + msg.arg1);
                // Activity.RESULT_OK (-1) from the SMS send result becomes 1; any other result
                // code becomes 0.
                int result = msg.arg1;
                ValueMessage sms = new ValueMessage((short) 12334);
                switch (result) {
                    case Activity.RESULT_OK:
                        sms.value = 1;
                        break;
                    default:
                        sms.value = 0;
                        break;
                }
                mPacketHandler.sendPacket(sms);
                return;
            }
            case 1959: {
                ValueMessage start = new ValueMessage((short) 12357);
                start.value = 1;
                mPacketHandler.sendPacket(start);
                return;
            }
            case 1960: {
                // Sends the menu text as bytes with its length cast to a byte.
                String menu = (String) msg.obj;
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_MENU_INFO_SEND " + menu);
                PluginMenuInfoMessage info = new PluginMenuInfoMessage((short) 12354);
                info.data = menu.getBytes();
                info.length = (byte) info.data.length;
                mPacketHandler.sendPacket(info);
                return;
            }
            case 1961: {
                // Ends the menu list with 1 and the item count.
                int count = msg.arg1;
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_MENU_INFO_END count:" + count);
                PairMessage end = new PairMessage((short) 12358);
                end.first = 1;
                end.second = (byte) count;
                mPacketHandler.sendPacket(end);
                return;
            }
            case 1962: {
                // Plugin text: the title is cut to 16 bytes and the text to 40; layout, colour and
                // timing values are cast to bytes, so only their low 8 bits are sent.
                PluginMsg pluginMsg = (PluginMsg) msg.obj;
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_MSG_TEXT_SEND ");
                PluginTextMessage text = new PluginTextMessage((short) 12349);
                text.title = ByteFormatter.encodeLimited(pluginMsg.title, 16);
                text.titleLength = (byte) text.title.length;
                text.text = ByteFormatter.encodeLimited(pluginMsg.text, 40);
                text.textLength = (byte) text.text.length;
                text.type = (byte) pluginMsg.type;
                text.x = (byte) pluginMsg.x;
                text.y = (byte) pluginMsg.y;
                text.width = (byte) pluginMsg.width;
                text.height = (byte) pluginMsg.height;
                text.textColor = (byte) pluginMsg.textColor;
                text.bgColor = (byte) pluginMsg.bgColor;
                text.fontSize = (byte) pluginMsg.fontSize;
                text.align = (byte) pluginMsg.align;
                text.icon = (byte) pluginMsg.icon;
                text.duration = (byte) pluginMsg.duration;
                mPacketHandler.sendPacket(text);
                return;
            }
            case 1963: {
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_PLUGIN_RES ");
                FlagByteMessage res = new FlagByteMessage((short) 12356);
                res.value = (byte) msg.arg1;
                mPacketHandler.sendPacket(res);
                return;
            }
            case 1964: {
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_DATA_START ");
                ValueMessage start = new ValueMessage((short) 12357);
                start.value = 1;
                mPacketHandler.sendPacket(start);
                return;
            }
            case 1965: {
                // Active-plugin text cut to 20 bytes, with its position, size, colour and style
                // cast to bytes.
                PluginActText actText = (PluginActText) msg.obj;
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_TEXT_SEND " + actText.text);
                PluginActTextMessage text = new PluginActTextMessage((short) 12360);
                text.index = (byte) actText.index;
                text.x = (byte) actText.x;
                text.y = (byte) actText.y;
                text.width = (byte) actText.width;
                text.height = (byte) actText.height;
                text.color = (byte) actText.color;
                text.text = ByteFormatter.encodeLimited(actText.text, 20);
                text.textLength = (byte) text.text.length;
                text.fontSize = (byte) actText.fontSize;
                text.align = (byte) actText.align;
                mPacketHandler.sendPacket(text);
                return;
            }
            case 1966: {
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_IMG_SEND");
                // Copies chunk.length bytes of one image chunk into the message's data array, with
                // its position, size and chunk count.
                PluginImgChunk chunk = (PluginImgChunk) msg.obj;
                PluginActImageMessage img = new PluginActImageMessage((short) 12359);
                img.index = chunk.index;
                img.x = chunk.x;
                img.y = chunk.y;
                img.width = chunk.width;
                img.height = chunk.height;
                img.chunkCount = chunk.total;
                img.length = chunk.length;
                System.arraycopy(chunk.data, 0, img.data, 0, chunk.length);
                mPacketHandler.sendPacket(img);
                return;
            }
            case 1967: {
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_DATA_END status : " + msg.arg1 + ", cnt:" + msg.arg2);
                PairMessage end = new PairMessage((short) 12358);
                end.first = (byte) msg.arg1;
                end.second = (byte) msg.arg2;
                mPacketHandler.sendPacket(end);
                return;
            }
            case 1970: {
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_GOLF_RES ");
                ErrorMessage res = new ErrorMessage((short) 12367);
                res.value = 1;
                mPacketHandler.sendPacket(res);
                return;
            }
            case 1971: {
                // For modes 4 and 5 with data already stored, an update counts only when firstText
                // changed. New data replaces the stored copy when it counts or nothing is stored;
                // it is sent only if the watch is awake, otherwise 1972 resends it later.
                Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_GOLF_DATA_SEND - " + mWatchdogIsSleep);
                boolean bUpdateInfo = true;
                if (sGolfData != null && (((PluginActGolfData) msg.obj).mode == 4
                        || ((PluginActGolfData) msg.obj).mode == 5)) {
                    if (!sGolfData.firstText.equals(((PluginActGolfData) msg.obj).firstText)) {
                        bUpdateInfo = true;
                    } else {
                        bUpdateInfo = false;
                    }
                    Log.e("PluginServerManager", "bUpdateInfo - " + bUpdateInfo);
                }
                if (bUpdateInfo || sGolfData == null) {
                    sGolfData = (PluginActGolfData) msg.obj;
                }
                if (!mWatchdogIsSleep && bUpdateInfo) {
                    GolfDataMessage golf = new GolfDataMessage((short) 12368);
                    golf.id = ByteFormatter.encodeLimited(sGolfData.firstText, 10);
                    golf.title = ByteFormatter.encodeLimited(sGolfData.secondText, 12);
                    golf.titleLength = (byte) golf.title.length;
                    golf.mode = sGolfData.mode;
                    golf.value = ByteFormatter.encodeLimited(sGolfData.thirdText, 12);
                    golf.valueLength = (byte) golf.value.length;
                    mPacketHandler.sendPacket(golf);
                    return;
                }
                Log.i("PluginServerManager", "Send SKIP!!");
                return;
            }
            case 1972: {
                // Resends the stored golf data, if any, with the same field limits: id 10 bytes,
                // title and value 12 bytes.
                Log.e("PluginServerManager", "MSG_APP_PLUGIN_ACT_GOLF_DATA_RESEND "
                        + (sGolfData == null ? "Null" : "not Null"));
                if (sGolfData != null) {
                    GolfDataMessage golf = new GolfDataMessage((short) 12368);
                    golf.id = ByteFormatter.encodeLimited(sGolfData.firstText, 10);
                    golf.title = ByteFormatter.encodeLimited(sGolfData.secondText, 12);
                    golf.titleLength = (byte) golf.title.length;
                    golf.mode = sGolfData.mode;
                    golf.value = ByteFormatter.encodeLimited(sGolfData.thirdText, 12);
                    golf.valueLength = (byte) golf.value.length;
                    mPacketHandler.sendPacket(golf);
                    Log.e("PluginServerManager", "MSG_APP_PLUGIN_ACT_GOLF_DATA_RESEND OK ");
                }
                return;
            }
            case 1975: {
                // Starts emergency sending; on the first request the flag is saved and the
                // notification switched to the SOS icon. arg1 greater than 0 asks for the location
                // to be included.
                boolean emergency_location = msg.arg1 > 0;
                if (!emergencyState) {
                    emergencyState = true;
                    saveEmergencyState(emergencyState);
                    stopForeground(true);
                    startForeground(NOTIFY_ID, createStatusbarNotification());
                }
                if (mEmergencyManager == null) {
                    mEmergencyManager = new EmergencySender(mAppHandler, mThisContext);
                }
                mEmergencyManager.startEmergency(emergency_location);
                return;
            }
            case 1976:
                return;
            case MSG_APP_EMERGENCY_ON: {
                // Saves the flag, reports on to the watch and starts sending normally, or through
                // scheduleRetry when arg1 is greater than 0, then reposts the notification.
                if (!emergencyState) {
                    Log.d(TAG_APP, "Emergency Mode On");
                    emergencyState = true;
                }
                saveEmergencyState(emergencyState);
                boolean normal;
                if (msg.arg1 > 0) {
                    normal = false;
                } else {
                    normal = true;
                }
                StatusByteMessage event = new StatusByteMessage((short) 12365);
                event.value = 1;
                mPacketHandler.sendPacket(event);
                if (mEmergencyManager == null) {
                    mEmergencyManager = new EmergencySender(mAppHandler, mThisContext);
                }
                Log.i(TAG_APP, " Emergency - MSG_APP_EMERGENCY_STATUS_ON / Normal : " + normal);
                if (normal) {
                    mEmergencyManager.startEmergency(false);
                } else {
                    mEmergencyManager.scheduleRetry();
                }
                stopForeground(true);
                startForeground(NOTIFY_ID, createStatusbarNotification());
                return;
            }
            case MSG_APP_EMERGENCY_OFF:
                // When on, stops the location request, reports off, removes a queued start (1975)
                // and reposts the notification; when already off it only reports off again. The
                // state is saved either way.
                if (emergencyState) {
                    Log.d(TAG_APP, "Emergency Mode Off");
                    emergencyState = false;
                    if (mEmergencyManager != null) {
                        mEmergencyManager.cancelLocation();
                    }
                    StatusByteMessage event = new StatusByteMessage((short) 12365);
                    event.value = 0;
                    mPacketHandler.sendPacket(event);
                    mAppHandler.removeMessages(1975);
                    stopForeground(true);
                    startForeground(NOTIFY_ID, createStatusbarNotification());
                } else {
                    StatusByteMessage event = new StatusByteMessage((short) 12365);
                    event.value = 0;
                    mPacketHandler.sendPacket(event);
                }
                saveEmergencyState(emergencyState);
                return;
            case 1979:
                // Result of one emergency SMS: sendNext gets arg2 after a success (arg1 0) and
                // arg2 - 1 after a failure; results arriving after emergency mode ended are only
                // logged.
                if (emergencyState) {
                    if (msg.arg1 == 0) {
                        Log.d(TAG_APP, "Emergency Message Sending Success SMS #" + msg.arg2);
                        mEmergencyManager.sendNext(msg.arg2);
                        return;
                    }
                    Log.d(TAG_APP, "Emergency Message Sending Fail SMS #" + msg.arg2 + ", Retry #" + (msg.arg2 - 1));
                    mEmergencyManager.sendNext(msg.arg2 - 1);
                    return;
                }
                Log.d(TAG_APP, "Emergency Mode Off(MSG_APP_EMERGENCY_MSG_SEND)");
                return;
            default:
                Log.e(TAG_APP, "******************************************");
                Log.e(TAG_APP, "Unhandle : " + msg.what);
                return;
        }

        /** Reached from the new mail (1310) and send mail (1311) messages */
        if (mSyncManager.getSyncMode() || mEmailFuncEnabled) {
            // Sent while sync runs or mail forwarding is on: the body is cut to 60 bytes, the time
            // comes from mailData[2] or the current timestamp, and a header with subject and chunk
            // count precedes the chunks.
            Logger.info(TAG_APP, "MSG_APP_SEND_MAIL");
            String[] mailData = (String[]) msg.obj;
            byte insertPos = (byte) msg.arg1;
            byte isLast = (byte) msg.arg2;
            if (mailData[0] != null && mailData[1] != null) {
                Logger.info(TAG_APP, "MSG_RECEIVE_MAIL insertPos:" + insertPos + " " + mailData[0] + " " + mailData[1]);
                byte[] time = new byte[12];
                byte[] body = ByteFormatter.encode(mailData[1]);
                if (mailData[2] != null && !mailData[2].equals("")) {
                    time = mailData[2].getBytes();
                } else {
                    time = DateFormatter.currentTimestamp().getBytes();
                }
                byte[] payload = ByteFormatter.truncate(body, 60);
                int totalPkt = ByteUtil.packetCount(payload.length);
                MailHeaderMessage mail = new MailHeaderMessage((short) 12301);
                mail.title = ByteFormatter.encode(mailData[0]);
                mail.titleLength = (byte) mail.title.length;
                mail.senderLength = 0;
                mail.sender = null;
                mail.chunkCount = (byte) totalPkt;
                mail.time = time;
                mail.timeLength = (byte) mail.time.length;
                mail.isLast = isLast;
                mail.slot = insertPos;
                mPacketHandler.sendPacket(mail);
                BaseMessage[] packets_mail = ByteUtil.split(2, payload, insertPos);
                for (int cnt = 0; cnt < totalPkt; cnt++) {
                    Logger.info(TAG_APP, "Data Send " + cnt + "/ total:" + totalPkt);
                    mPacketHandler.sendPacket(packets_mail[cnt]);
                }
            }
        }
    }

    /** Handle SDCP packets received from the watch */
    private void handleSdcpMessage(Message msg) {
        // emergencyResult starts at 1 and only the status check 12369 sets it to 0; enabled is the
        // per-type flag passed with sync data requests (12325).
        int emergencyResult = 1;
        boolean enabled = false;
        // Packets are acted on only while the adapter is on, the service is open and the link is
        // connected (3); otherwise a toast shows the dropped code.
        if (!mBTAdapter.isEnabled() || mServiceWillBeKilled || BluetoothService.getState() != 3) {
            showToast("SDCP Ignore Msg " + msg.what);
            Logger.debug(TAG_APP, "mSDCPHandler msg canceled " + msg.what);
            return;
        }
        Logger.info(TAG_APP, "=>  mSdcpEventHandler msg:" + Integer.toHexString(msg.what));
        // Accepted codes are 8193 to 12286 and 12289 to 16382; 8192, 12287, 12288 and anything
        // outside these ranges are rejected.
        if (!(msg.what > 8192 && msg.what < 12287 || msg.what > 12288 && msg.what < 16383)) {
            Logger.info(TAG_APP, "error return");
            return;
        }
        if (mPreferences == null) {
            mPreferences = new SettingsStore(mThisContext);
        }
        BaseMessage packet = (BaseMessage) msg.obj;
        switch (msg.what) {
            case 8194: {
                ShortByteMessage battery = (ShortByteMessage) packet;
                // Battery report, only logged; a value of 0 is logged as charging.
                Logger.info(TAG_APP, "Batt Lev:" + battery.sequence + "\n");
                if (battery.value == 0) {
                    Logger.info(TAG_APP, "Now Charging\n");
                }
                break;
            }
            // Responses and notices that need no action here.
            case 8196:
            case 12324:
            case 12330:
            case 12332:
            case 12335:
            case 12349:
            case 12350:
            case 12352:
            case 12353:
            case 12354:
            case 12357:
            case 12358:
            case 12359:
            case 12360:
            case 12365:
            case 12368:
            case 12370:
            case 12373:
            case 12375:
                break;
            case 8197:
                // Wake (value 1) also resends the stored golf data; any other value marks the
                // watch asleep.
                if (((ToggleByteMessage) packet).value == 1) {
                    mWatchdogIsSleep = false;
                    mAppHandler.obtainMessage(1972, 0, 0, null).sendToTarget();
                } else {
                    mWatchdogIsSleep = true;
                }
                Logger.info("PluginServerManager", "SDCP_CMD_CA_MCU_SLEEP_NOTIFY mWatchdogIsSleep:" + mWatchdogIsSleep);
                break;
            case 12290:
                Logger.debug(TAG_APP, "SDCP_CMD_POHNE_PING_RES");
                break;
            case 12295: {
                // The watch asks for the time: it is sent now, the next update is queued 12 hours
                // out, and the backup and sync-info push (1914) runs.
                sendTimeInfo();
                Message time_update = mAppHandler.obtainMessage();
                time_update.what = MSG_APP_TIME_UPDATE;
                mAppHandler.sendMessageDelayed(time_update, TWELVE_HOURS_MS);
                mAppHandler.obtainMessage(1914, 0, 0, null).sendToTarget();
                break;
            }
            case 12306:
                try {
                    // Ends the current call through the telephony interface;
                    // dispatchTelephonyCommand first posts 1205 so the watch gets the end mode.
                    dispatchTelephonyCommand(mThisContext, (short) 12306);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG_APP, "Error trying to reject using telephony service.");
                }
                break;
            case 12308:
                // Mutes the ringer only when the watch already acknowledged the incoming call.
                setRingerSilenced(true);
                break;
            case 12319: {
                // Music control. Without media the watch gets music mode 0. During any call only
                // the play status is reported with status 1. Otherwise request.first picks 0
                // previous, 1 play or pause, 2 next, 3 volume up, 4 volume down, 5 set volume to
                // request.second.
                if (!mMediaReceiver.isMediaAvailable()) {
                    ModeByteMessage event = new ModeByteMessage((short) 12348);
                    event.value = 0;
                    mPacketHandler.sendPacket(event);
                    break;
                }
                PairMessage request = (PairMessage) packet;
                Log.d("MusicControl", "SDCP_CMD_MUSIC_CONTROL_REQ option:" + request.first);
                if (mMusicControl == null) {
                    mMusicControl = new MusicControl(getApplicationContext(), mAppHandler);
                }
                if (ReceiverCall.mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    PairMessage music_option = new PairMessage((short) 12320);
                    music_option.first = 1;
                    if (mMusicControl.isPlaying()) {
                        music_option.second = 1;
                    } else {
                        music_option.second = 0;
                    }
                    mPacketHandler.sendPacket(music_option);
                    break;
                }
                switch (request.first) {
                    case 0:
                        mMusicControl.previous(mMusicControl.isPlaying());
                        mMusicControl.sendSongInfo();
                        break;
                    case 1: {
                        PairMessage music_option = new PairMessage((short) 12320);
                        // The play-pause reply is computed before toggling: playing now becomes 0
                        // and paused becomes 1, the state after the toggle; an empty playlist
                        // replies status 2.
                        if (mMusicControl.totalCount > 0) {
                            music_option.first = 0;
                            if (mMusicControl.isPlaying()) {
                                music_option.second = 0;
                            } else {
                                music_option.second = 1;
                            }
                        } else {
                            music_option.first = 2;
                            music_option.second = 0;
                        }
                        mMusicControl.togglePlayPause();
                        Log.i(TAG_APP, "SDCP_CMD_MUSIC_CONTROL_RES Status:" + music_option.first + ", isPlay:"
                                + music_option.second);
                        mPacketHandler.sendPacket(music_option);
                        break;
                    }
                    case 2:
                        mMusicControl.next(mMusicControl.isPlaying());
                        mMusicControl.sendSongInfo();
                        break;
                    case 3:
                        mMusicControl.volumeUp();
                        break;
                    case 4:
                        mMusicControl.volumeDown();
                        break;
                    case 5: {
                        mMusicControl.setVolume(request.second);
                        PairMessage music_option = new PairMessage((short) 12320);
                        music_option.first = 0;
                        if (mMusicControl.isPlaying()) {
                            music_option.second = 1;
                        } else {
                            music_option.second = 0;
                        }
                        mPacketHandler.sendPacket(music_option);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 12321:
                // The watch's reset request with its option bits; see Sync_DataDelete.
                Sync_DataDelete(((CodeMessage) packet).value);
                break;
            case 12323: {
                // Sync-info request, handled only outside sync mode; a ringing phone not in reset
                // mode aborts it. Otherwise versions are compared: a new watch firmware clears the
                // hide-notice flag, and a mismatch with either expected version opens UpdateAlert.
                // The reply requests a time sync on the first request after creation or when
                // info.first is 1.
                BlockTrailerMessage info = (BlockTrailerMessage) packet;
                Log.d("Sync", "SDCP_CMD_SYNC_INFO mCallStatus:" + mCallStatus);
                if (!mSyncManager.getSyncMode()) {
                    if (!mSyncManager.getResetMode()
                            && ReceiverCall.mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                        Log.d("Sync", "SDCP_CMD_SYNC_ABORT_NOTI ");
                        ModeMessage abort = new ModeMessage((short) 12324);
                        abort.value = 0;
                        mPacketHandler.sendPacket(abort);
                        mSyncManager.setSyncMode(false);
                        break;
                    }
                    Log.d(TAG_APP, "timeSyncNeed : " + info.first);
                    Log.d(TAG_APP, "bIsNewStart : " + m_bIsNewStart);
                    boolean bIsChkNotView = mPreferences.getBoolean("pref_check_not_view", false);
                    // Masking with 0xff turns the signed byte into 0 to 255; a byte of -106
                    // becomes 150.
                    m_receivedMver = info.second & 0xff;
                    m_receivedAver = info.third & 0xff;
                    Log.d(TAG_APP, "receivedMver : " + m_receivedMver);
                    Log.d(TAG_APP, "receivedAver : " + m_receivedAver);
                    if (getReceivedMcuVersion() != m_receivedMver) {
                        mPreferences.putBoolean("pref_check_not_view", false);
                        saveMcuVersion(m_receivedMver);
                        bIsChkNotView = false;
                    }
                    Log.d(TAG_APP, "bIsChkNotView : " + bIsChkNotView);
                    // The app version is compared as a digit string: a stored 1.2.3 becomes 123.
                    boolean bDiffAppVer = !String.valueOf(m_receivedAver).equals(getAppVersionString());
                    if (!bIsChkNotView && (bDiffAppVer || !String.valueOf(m_receivedMver).equals(getMcuVersionString()))) {
                        mThisContext.startActivity(new Intent(mThisContext, UpdateAlert.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("DiffAppVer", bDiffAppVer));
                    }
                    if (info.first != 1 && !m_bIsNewStart) {
                        sendSyncInfo(false);
                        break;
                    }
                    m_bIsNewStart = false;
                    sendSyncInfo(true);
                }
                break;
            }
            case 12325: {
                // Data request for one type: sync mode goes on and SyncManager learns whether that
                // type is enabled. Types 0 and 6 always count, 3 when either feed is on, 7 when
                // any of four messenger package switches is on, each of which defaults to true.
                Block48Message request = (Block48Message) packet;
                Logger.info("Sync", ">> SDCP_CMD_SYNC_DATASEND_REQ type:" + request.code);
                mSyncManager.setSyncMode(true);
                switch (request.code) {
                    case 0:
                        enabled = true;
                        break;
                    case 1:
                        enabled = mCallFuncEnabled;
                        break;
                    case 2:
                        enabled = mSmsFuncEnabled;
                        break;
                    case 3:
                        if (!mSnsTwitterFuncEnabled && !mSnsFacebookFuncEnabled) {
                            break;
                        }
                        enabled = true;
                        break;
                    case 4:
                        enabled = mEmailFuncEnabled;
                        break;
                    case 5:
                        enabled = mAlarmFuncEnabled;
                        break;
                    case 6:
                        enabled = true;
                        break;
                    case 7:
                        switch (mTargetDevIdx) {
                            case 0:
                                if (!mPreferences.getBoolean("com.kakao.talk", true)
                                        && !mPreferences.getBoolean("net.daum.android.air", true)
                                        && !mPreferences.getBoolean("kr.co.tictocplus", true)
                                        && !mPreferences.getBoolean("jp.naver.line.android", true)) {
                                    break;
                                }
                                enabled = true;
                                break;
                            default:
                                if (!mPreferences.getBoolean("com.kakao.talk", true)
                                        && !mPreferences.getBoolean("net.daum.android.air", true)
                                        && !mPreferences.getBoolean("kr.co.tictocplus", true)
                                        && !mPreferences.getBoolean("jp.naver.line.android", true)) {
                                    break;
                                }
                                enabled = true;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                mSyncManager.startSyncData(request.code, enabled, request.block);
                break;
            }
            case 12326: {
                // A reply of 1 clears the sent mark for the data named in response.first.
                ParamPairMessage response = (ParamPairMessage) packet;
                Logger.info("Sync", ">> SDCP_CMD_SYNC_DATASEND_RES / Result:" + response.second);
                if (response.second == 1) {
                    mSyncManager.clearSyncedMark(response.first);
                }
                break;
            }
            case 12329: {
                // Ends sync mode and confirms with 1.
                Logger.info("Sync", "SDCP_CMD_SYNC_FIN_REQ");
                mSyncManager.setSyncMode(false);
                ReasonMessage response = new ReasonMessage((short) 12330);
                response.value = 1;
                mPacketHandler.sendPacket(response);
                break;
            }
            case 12331: {
                // Find my phone. During any call it replies busy (1). Otherwise 0 starts the ring
                // and opens the search screen, and 1 stops the ring and closes the screen.
                PairMessage request = (PairMessage) packet;
                if (ReceiverCall.mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    PairMessage response = new PairMessage((short) 12332);
                    response.first = 1;
                    mPacketHandler.sendPacket(response);
                    break;
                }
                if (request.first == 0) {
                    startRingtone();
                    Intent intent = new Intent(mThisContext, SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mThisContext.startActivity(intent);
                    mIsSearchRunning = true;
                }
                if (request.first == 1) {
                    stopRingtone();
                    sendBroadcast(new Intent("com.valriza.watchdog.FINISH_SEARCH"));
                    mIsSearchRunning = false;
                }
                break;
            }
            case 12333: {
                // Sends an SMS to the number at request.code in SyncManager's list; the text is
                // decoded with the platform default charset.
                SmsSendRequestMessage request = (SmsSendRequestMessage) packet;
                SmsSender sender = new SmsSender(mAppHandler, mThisContext);
                String text = new String(request.payload);
                Logger.info(TAG_APP, "send sms :" + text + " len:" + request.length);
                sender.sendSms(SyncManager.getNumberAt(request.code), text);
                break;
            }
            case 12339:
                Logger.debug(TAG_APP, "SDCP_CMD_CALL_INCOMING_NOTIFY_RES option:");
                // The watch saw the incoming-call notice, which ends the 1203 resend loop.
                mReceiveRspnPktIncomCall = true;
                break;
            case 12340: {
                // Reports play status and the current track index, parsed from its text form,
                // followed by the song info.
                Logger.debug("MusicControl", "SDCP_CMD_MUSIC_STATUS_REQ ");
                if (!mMediaReceiver.isMediaAvailable()) {
                    ModeByteMessage event = new ModeByteMessage((short) 12348);
                    event.value = 0;
                    mPacketHandler.sendPacket(event);
                    break;
                }
                if (mMusicControl == null) {
                    mMusicControl = new MusicControl(getApplicationContext(), mAppHandler);
                }
                ParamPairMessage status = new ParamPairMessage((short) 12341);
                if (mMusicControl.isPlaying()) {
                    status.first = 1;
                } else {
                    status.first = 0;
                }
                status.second = (byte) Integer.parseInt(MusicControl.getCurrentIndexText());
                mPacketHandler.sendPacket(status);
                mMusicControl.sendSongInfo();
                break;
            }
            case 12345:
                // Answers a ringing call the same ways as emergency auto-answer; models whose name
                // contains a given string are left alone, and no reply is sent.
                if (ReceiverCall.mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                    Logger.debug(TAG_APP, "CALL answer");
                    if (!Build.MODEL.contains("HTC Desire")) {
                        if (Build.MODEL.equals("LG-SU760") && Build.VERSION.SDK_INT < 9) {
                            try {
                                dispatchTelephonyCommand(mThisContext, (short) 12345);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG_APP, "Error trying to reject using telephony service.");
                            }
                            break;
                        }
                        if (Build.VERSION.SDK_INT <= 19) {
                            Intent answer = new Intent(Intent.ACTION_MEDIA_BUTTON);
                            answer.putExtra(Intent.EXTRA_KEY_EVENT,
                                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                            sendOrderedBroadcast(answer, null);
                            Intent answer2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
                            answer2.putExtra(Intent.EXTRA_KEY_EVENT,
                                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            sendOrderedBroadcast(answer2, "android.permission.CALL_PRIVILEGED");
                            break;
                        }
                        Log.d(TAG_APP, "Not support call answer this version. (Android Ver. code : "
                                + Build.VERSION.SDK_INT + ")");
                    }
                }
                break;
            case 12346: {
                Logger.debug(TAG_APP, "CALL dialing");
                // Dials the number carried in the packet directly with ACTION_CALL.
                DialRequestMessage request = (DialRequestMessage) packet;
                String number = new String(request.data);
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
                break;
            }
            case 12347:
                // Redials the last number ReceiverCall kept, if any.
                if (ReceiverCall.mLastCallNumber != null) {
                    Logger.debug(TAG_APP, "CALL:" + ReceiverCall.mLastCallNumber);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + ReceiverCall.mLastCallNumber));
                    startActivity(intent);
                }
                break;
            case 12351: {
                // Confirms the request, then asks the plugin manager to send its app list through
                // mAppHandler.
                PairMessage response = new PairMessage((short) 12352);
                response.first = 1;
                mPacketHandler.sendPacket(response);
                sPluginManager.requestAppList(mAppHandler, true);
                break;
            }
            case 12355: {
                PairMessage request = (PairMessage) packet;
                if (request.first == 1) {
                    sPluginManager.sendActiveMode(true, request.second);
                    break;
                }
                sPluginManager.sendActiveMode(false, PluginServerManager.activeSubIdx);
                break;
            }
            case 12361: {
                TripleMessage event = (TripleMessage) packet;
                Log.d(TAG_APP, "SDCP_CMD_PLUGIN_ACTIVE_TOUCH_EVENT " + event.first + " " + event.second + " " + event.third);
                // Touch coordinates go on in the order second, third, first.
                sPluginManager.sendTouchEvent(event.second, event.third, event.first);
                break;
            }
            case 12362: {
                PhonebookSearchMessage request = (PhonebookSearchMessage) packet;
                Log.e("Phone Book Search", "SDCP_CMD_PHONEBOOK_SEARCH_REQ req.page : " + request.mode);
                // Mode 0 is a new search: the query is decoded as UTF-16, matches are capped at
                // 80, and pages hold 16, so 37 matches give 3 pages with the first holding 16.
                if (request.mode == 0) {
                    String query;
                    try {
                        query = new String(request.data, "utf-16");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        query = null;
                    }
                    HangulMatcher matcher = new HangulMatcher();
                    mSearchResult = new SearchResult(80);
                    Logger.debug("Phone Book Search", "SDCP_CMD_PHONEBOOK_SEARCH_REQ : len = " + query.length()
                            + ", data = " + query);
                    mRealContactCount = matcher.search(mSearchResult, 0, query, mThisContext, request.mode);
                    Log.e("Phone Book Search", "realContactCount : " + mRealContactCount);
                    if (mRealContactCount > 80) {
                        mContactCount = 80;
                    } else {
                        mContactCount = mRealContactCount;
                    }
                    // 16 contacts per page
                    if (mContactCount == 0) {
                        mPageCount = 0;
                    } else if (mContactCount > 0 && mContactCount <= 16) {
                        mPageCount = 1;
                    } else if (mContactCount > 16 && mContactCount <= 32) {
                        mPageCount = 2;
                    } else if (mContactCount > 32 && mContactCount <= 48) {
                        mPageCount = 3;
                    } else if (mContactCount > 48 && mContactCount <= 64) {
                        mPageCount = 4;
                    } else if (mContactCount > 64 && mContactCount <= 80) {
                        mPageCount = 5;
                    }
                    mCurrentPage = 0;
                    mCurrentPageSize = mContactCount - mCurrentPage * 16;
                    if (mCurrentPageSize > 16) {
                        mCurrentPageSize = 16;
                    }
                    mSentCount = 0;
                } else if (request.mode == 1 && mPageCount > 0) {
                    // Mode 1 moves back and mode 2 forward, both wrapping. Example with 37
                    // matches: pages hold 16, 16 and 5; back from page 0 gives (0 - 1 + 3) % 3 =
                    // 2, forward from page 2 gives (2 + 1 + 3) % 3 = 0.
                    mCurrentPage = (mCurrentPage - 1 + mPageCount) % mPageCount;
                    mCurrentPageSize = mContactCount - mCurrentPage * 16;
                    if (mCurrentPageSize > 16) {
                        mCurrentPageSize = 16;
                    }
                    mSentCount = 0;
                } else if (request.mode == 2 && mPageCount > 0) {
                    mCurrentPage = (mCurrentPage + 1 + mPageCount) % mPageCount;
                    mCurrentPageSize = mContactCount - mCurrentPage * 16;
                    if (mCurrentPageSize > 16) {
                        mCurrentPageSize = 16;
                    }
                    mSentCount = 0;
                }
                // Clears SdcpProtocol.ready and has results sent 100 ms later through 12363 on
                // mSDCPHandler.
                SdcpProtocol.ready = false;
                Message send = mSDCPHandler.obtainMessage();
                send.what = 12363;
                mSDCPHandler.sendMessageDelayed(send, 100L);
                break;
            }
            case 12363: {
                // With no matches one reply with page count 0 is sent; otherwise
                // PhonebookResultThread sends the current page on its own thread.
                Thread thread = new PhonebookResultThread(this);
                if (mContactCount == 0) {
                    Log.e("Phone Book Search", "Send contactCount : 0");
                    PhonebookResultMessage response = new PhonebookResultMessage((short) 12363);
                    response.pageCount = 0;
                    mPacketHandler.sendPacket(response);
                    break;
                }
                thread.start();
                break;
            }
            case 12364: {
                ValueMessage request = (ValueMessage) packet;
                // A non-zero request confirms emergency on, starts sending (1975) and pauses music
                // (1702); zero posts EMERGENCY_OFF.
                Log.d(TAG_APP, "Emergency Req Status : " + request.value);
                if (request.value != 0) {
                    StatusByteMessage event = new StatusByteMessage((short) 12365);
                    event.value = 1;
                    mPacketHandler.sendPacket(event);
                    mAppHandler.obtainMessage(1975, 0, 0, Integer.valueOf(0)).sendToTarget();
                    mAppHandler.obtainMessage(1702).sendToTarget();
                    break;
                }
                mAppHandler.obtainMessage(MSG_APP_EMERGENCY_OFF, 0, 0, Integer.valueOf(0)).sendToTarget();
                break;
            }
            case 12366: {
                // With a package whose name contains the golf plugin name installed, value 1 marks
                // the watch awake, clears stored golf data and sends command 11, any other value
                // sends 12; without the plugin the watch gets 0.
                if (isAppInstalled("com.valriza.watchdog.pip.golf")) {
                    if (((ResultByteMessage) packet).value == 1) {
                        mWatchdogIsSleep = false;
                        sGolfData = null;
                        sPluginManager.sendCmd(11, 0);
                        break;
                    }
                    sPluginManager.sendCmd(12, 0);
                    break;
                }
                ErrorMessage res = new ErrorMessage((short) 12367);
                res.value = 0;
                mPacketHandler.sendPacket(res);
                break;
            }
            case 12369: {
                // Compares the watch's status with the phone's. When they differ the reply is 1,
                // and a phone in emergency mode is switched off; when they match the reply is 0.
                // Example: watch 1 with the phone off differ, nothing is switched and the reply is
                // 1.
                AckMessage status = (AckMessage) packet;
                Log.d(TAG_APP, "Watchdog Emergency Status : " + status.value);
                if ((status.value > 0) != emergencyState) {
                    if (emergencyState) {
                        mAppHandler.obtainMessage(MSG_APP_EMERGENCY_OFF, 0, 0, Integer.valueOf(0)).sendToTarget();
                    }
                } else {
                    emergencyResult = 0;
                }
                CounterMessage response = new CounterMessage((short) 12370);
                response.value = (byte) emergencyResult;
                mPacketHandler.sendPacket(response);
                break;
            }
            case 12371:
                Log.e("PluginServerManager", "SDCP_CMD_GOLF_RETRY_REQ status : " + ((ValueMessage) packet).value);
                mWatchdogIsSleep = false;
                mAppHandler.obtainMessage(1972, 0, 0, null).sendToTarget();
                break;
            case 12372: {
                // Replies with the current TelephonyManager call state.
                Log.d(TAG_APP, "SDCP_CMD_CALL_STATE_REQ value: " + ((IndexByteMessage) packet).value);
                CountByteMessage response = new CountByteMessage((short) 12373);
                response.value = (byte) ReceiverCall.mTelephonyManager.getCallState();
                mPacketHandler.sendPacket(response);
                break;
            }
            case 12374: {
                // Stores the SOS setting: value 0 saves false and any other value saves true,
                // because emergencyResult is still 1 in this case. The reply is always 0.
                FlagMessage request = (FlagMessage) packet;
                Log.d(TAG_APP, "SDCP_CMD_SOS_VALUE_REQ value: " + request.value);
                mPreferences.putBoolean("pref_emergency_setting_value", request.value == 0 ? false : emergencyResult != 0);
                StateMessage response = new StateMessage((short) 12375);
                response.value = 0;
                mPacketHandler.sendPacket(response);
                break;
            }
            default:
                Logger.info(TAG_APP, "Unhandle MSG");
                break;
        }
    }

    /**
     * Sends sync status packet 12323 with SyncManager's status bytes. A time update follows 3 s
     * later when asked for or on the first sync since creation. Only with timesync are the version
     * fields filled: first is 1 unless update notices are hidden. Example: stored app version
     * 2.1.3 becomes 213, which the byte cast sends as -43.
     */
    private void sendSyncInfo(boolean timesync) {
        Log.d("Sync", "SendSyncInfo");

        if (timesync || mIsTimeSyncWake) {
            mAppHandler.sendMessageDelayed(mAppHandler.obtainMessage(MSG_APP_TIME_UPDATE), 3000L);
        }

        BlockTrailerMessage info = new BlockTrailerMessage((short) 12323);
        SyncManager.fillStatusBytes(info.block);
        Log.d("Sync", "timeSyncNeed : " + timesync);
        if (mPreferences == null)
            mPreferences = new SettingsStore(mThisContext);

        boolean bIsChkNotView = mPreferences.getBoolean("pref_check_not_view", false);

        if (timesync) {
            if (bIsChkNotView) {
                info.first = 0;
            } else {
                info.first = (byte) (timesync ? 1 : 0);
            }
            info.third = (byte) Integer.parseInt(getAppVersionString());
            Log.d("Sync", "current AppVer : " + mPreferences.getStringOr("pref_app_version", ""));
            Log.d("Sync", "send current app_ver : " + (byte) Integer.parseInt(getAppVersionString()));
            info.second = (byte) Integer.parseInt(getMcuVersionString());
            Log.d("Sync", "send saved mcu_ver : " + (byte) Integer.parseInt(getMcuVersionString()));
        }
        mPacketHandler.sendPacket(info);
    }

    /**
     * Reset reply carrying the option that was applied, or 0 when the reset was refused.
     */
    private void sendResetResponse(byte result) {
        Log.d("Sync", "SendResetResponse");
        ErrorMessage message = new ErrorMessage((short) 12322);
        message.value = result;
        mPacketHandler.sendPacket(message);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Injects fake events into mAppHandler: 0 rings then goes idle 5 s later, 1 delivers an SMS, 2
     * to 4 run the feed and mail refreshes 1 s later, 5 raises an alarm, 255 sends
     * TestModeMessages entries as SMS.
     */
    private void TestCmd_Send(int cmd_num) {
        Logger.debug(TAG_APP, "TestCmd_Send cmd val : " + cmd_num);
        switch (cmd_num) {
            case 0: {
                mAppHandler.obtainMessage(1200, TelephonyManager.CALL_STATE_RINGING, -1, "01012345678").sendToTarget();
                Message msg = mAppHandler.obtainMessage();
                msg.what = 1200;
                msg.arg1 = TelephonyManager.CALL_STATE_IDLE;
                msg.obj = "01012345678";
                mAppHandler.sendMessageDelayed(msg, 5000L);
                break;
            }
            case 1: {
                String[] arrsms = new String[3];
                arrsms[0] = "+82311234567";
                arrsms[1] = "http://www.watchdog.example/";
                long currentDateandTime = System.currentTimeMillis();
                arrsms[2] = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(currentDateandTime);
                mAppHandler.obtainMessage(1300, 16, -1, arrsms).sendToTarget();
                break;
            }
            case 2: {
                Message twitter = mAppHandler.obtainMessage();
                twitter.what = MSG_TWITTER_REFRESH;
                twitter.arg1 = 1;
                mAppHandler.sendMessageDelayed(twitter, 1000L);
                break;
            }
            case 3: {
                Message facebook = mAppHandler.obtainMessage();
                facebook.what = MSG_FACEBOOK_REFRESH;
                facebook.arg1 = 1;
                mAppHandler.sendMessageDelayed(facebook, 1000L);
                break;
            }
            case 4: {
                Message email = mAppHandler.obtainMessage();
                email.what = MSG_MAIL_REFRESH;
                email.arg1 = 1;
                mAppHandler.sendMessageDelayed(email, 1000L);
                break;
            }
            case 5: {
                String[] text = {"Alarm Test", DateFormatter.currentTimestamp()};
                mAppHandler.obtainMessage(1400, 16, 0, text).sendToTarget();
                break;
            }
            case 255: {
                String[] sms_data = new String[3];
                sms_data[0] = "0311234567";
                // The index wraps after 9, so entries 0 to 8 are used in turn.
                sms_data[1] = TestModeMessages.messages[TestModeMessages.messageIndex++];
                if (TestModeMessages.messageIndex >= 9) {
                    TestModeMessages.messageIndex = 0;
                }
                long currentDateandTime = System.currentTimeMillis();
                sms_data[2] = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(currentDateandTime);
                mAppHandler.obtainMessage(1300, 16, -1, sms_data).sendToTarget();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Wraps any text as a new incoming SMS (arg1 16) from a fixed number, stamped with the current
     * time.
     */
    private void SMS_Send(String content) {
        String[] smsInfo = new String[3];
        smsInfo[0] = "0311234567";
        smsInfo[1] = content;
        long currentDateandTime = System.currentTimeMillis();
        smsInfo[2] = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(currentDateandTime);
        mAppHandler.obtainMessage(1300, 16, -1, smsInfo).sendToTarget();
    }

    /**
     * Muting saves the ringer mode and switches to silent only when nothing is saved yet and the
     * watch acknowledged the call. Restoring always writes the saved value back and marks it
     * unsaved; callers restore only when a non-zero value is saved.
     */
    private void setRingerSilenced(boolean silenced) {
        if (silenced) {
            if (mOriginalAudioValue == 0 && mReceiveRspnPktIncomCall) {
                AudioManager audiomanager = (AudioManager) mThisContext.getSystemService(Context.AUDIO_SERVICE);
                mOriginalAudioValue = audiomanager.getRingerMode();
                audiomanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                Log.d(TAG_APP, "Audio value saved " + mOriginalAudioValue);
            }
        } else {
            Log.d(TAG_APP, "Audio Set Back " + mOriginalAudioValue);
            ((AudioManager) mThisContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mOriginalAudioValue);
            mOriginalAudioValue = 0;
        }
    }

    /**
     * Reflection to support GB (API Level 9), ex: LG-SU760
     */
    private void dispatchTelephonyCommand(Context context, short code) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Reaches the hidden getITelephony method of the TelephonyManager by reflection and calls
        // end, silence or answer on the returned ITelephony; reflection errors go to the callers,
        // which log them.
        Method m = Class.forName(ReceiverCall.mTelephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
        m.setAccessible(true);
        ITelephony telephonyInterface = (ITelephony) m.invoke(ReceiverCall.mTelephonyManager);

        switch (code) {
            case 12306:
                // Notify Call State
                mAppHandler.obtainMessage(1205, ReceiverCall.mTelephonyManager.getCallState(), mCallStatus, null)
                        .sendToTarget();
                telephonyInterface.endCall();
                break;
            case 12308:
                telephonyInterface.silenceRinger();
                break;
            case 12345:
                telephonyInterface.answerRingingCall();
                break;
            default:
                break;
        }
    }

    /**
     * Reports link state, counters, reconnect step, scan flag and the last step-0 time to any
     * listening screen or widget.
     */
    public void broadcastStatus() {
        Intent i = new Intent("com.valriza.watchdog.STATUS_REP_RES");
        i.putExtra("BtStatus", BluetoothService.getState());
        i.putExtra("ReconnectedCount", reconnected_count);
        i.putExtra("BtRebootCount", btreboot_count);
        i.putExtra("ReconnectingStep", mReconnectStep);
        i.putExtra("isDiscovering", mIsBTDiscovering);
        i.putExtra("H", mLast_trytime_hour);
        i.putExtra("M", mLast_trytime_min);
        i.putExtra("S", mLast_trytime_sec);
        sendBroadcast(i);
    }

    /**
     * Busy when any enabled client that exists reports it is running; the refresh cases then wait
     * one minute instead of starting another update.
     */
    private boolean isMessageServiceIdle() {
        boolean idle = true;

        if (mSnsTwitterFuncEnabled && mTwitterManager != null && mTwitterManager.isRunning()) {
            idle = false;
        }
        if (mSnsFacebookFuncEnabled && mFacebookClient != null && mFacebookClient.isRunning()) {
            idle = false;
        }
        if (mEmailFuncEnabled && mMailClient != null && mMailClient.isRunning()) {
            idle = false;
        }

        if (idle) {
            Logger.debug(TAG_APP, "MsgServiceisIdle true");
        } else {
            Logger.debug(TAG_APP, "MsgServiceisIdle false, is busy");
        }

        return idle;
    }

    /**
     * Month comes from Calendar.MONTH, which counts from 0 for January. localZone is the default
     * zone ID after its first '/', so Europe/Paris gives Paris, and an ID without '/' is used
     * whole.
     */
    public void sendTimeInfo() {
        Log.d("Sync", "UpdateTimeInfo : Send Time Info");
        String tz = ZoneList.getSelectedZone();

        TimeInfoMessage message = new TimeInfoMessage((short) 12296);
        Calendar calendar = Calendar.getInstance();
        message.year = (short) calendar.get(Calendar.YEAR);
        message.month = (byte) calendar.get(Calendar.MONTH);
        message.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        message.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        message.minute = (byte) calendar.get(Calendar.MINUTE);
        message.second = (byte) calendar.get(Calendar.SECOND);
        TimeZone tdefault = TimeZone.getDefault();

        String def = DataVerifier.timeZoneOffsetString(tdefault.getID());
        // region name which is taken from Android Location Setting
        message.localZone = tdefault.getID().substring(tdefault.getID().indexOf('/') + 1).getBytes();
        message.localZoneLength = (byte) message.localZone.length;
        message.localOffset = def.getBytes();
        message.localOffsetLength = (byte) def.length();

        // parse timezone
        String[] zone = tz.split("\\|", 2);
        TimeZone.getTimeZone(zone[0]);
        String zoneOffset = DataVerifier.timeZoneOffsetString(zone[0]);
        message.selectedZone = zone[1].getBytes();
        message.selectedZoneLength = (byte) message.selectedZone.length;
        message.selectedOffset = zoneOffset.getBytes();
        message.selectedOffsetLength = (byte) zoneOffset.length();

        // Only the declared lengths are capped at 12; the arrays keep their size.
        if (message.localZoneLength > 12) {
            message.localZoneLength = 12;
        }
        if (message.selectedZoneLength > 12) {
            message.selectedZoneLength = 12;
        }

        // The system language code is sent with the time.
        message.language = getResources().getConfiguration().locale.getLanguage().getBytes();

        mPacketHandler.sendPacket(message);
    }

    private void setAlarmForTimeUpdate() {
        Log.d(TAG_APP, "set timeer setAlarmForTimeUpdate");
        // Repeating wake-up alarm on elapsed real time, first in 12 hours and then every 12 hours;
        // the same request code and intent give an equal PendingIntent, so AlarmManager replaces
        // the earlier alarm instead of adding one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, TimeUpdateAlarm.class), 0);
        long firstTime = SystemClock.elapsedRealtime() + TWELVE_HOURS_MS;
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, TWELVE_HOURS_MS, alarmIntent);
    }

    public boolean isAppInstalled(String uri) {
        // Matches by substring, so any installed package whose name contains uri counts as
        // installed.
        List<ApplicationInfo> packages = mThisContext.getPackageManager().getInstalledApplications(0);
        int size = packages.size();
        for (int iList = 0; iList < size; iList++) {
            if (packages.get(iList).packageName.indexOf(uri) != -1) {
                Log.i(TAG_APP, uri + " Installed !!!");
                return true;
            }
        }
        Log.i(TAG_APP, uri + " Not Installed !!!");
        return false;
    }

    private boolean loadEmergencyState() {
        if (mPreferences == null)
            mPreferences = new SettingsStore(mThisContext);
        // Defaults to false when nothing was saved.
        boolean emresult = mPreferences.getBoolean("pref_emergency_state", false);
        Log.e(TAG_APP, "SOS Status Get : " + emresult);
        return emresult;
    }

    private void saveEmergencyState(boolean toggleStatus) {
        if (mPreferences == null)
            mPreferences = new SettingsStore(mThisContext);
        Log.e(TAG_APP, "SOS Status Set : " + toggleStatus);
        // Each save also broadcasts OPTION_MENU_STATUS_CHANGE so open menus can refresh.
        mPreferences.putBoolean("pref_emergency_state", toggleStatus);
        sendBroadcast(new Intent("com.valriza.watchdog.OPTION_MENU_STATUS_CHANGE"));
    }

    private void saveMcuVersion(int mver) {
        if (mPreferences == null)
            mPreferences = new SettingsStore(mThisContext);
        mPreferences.putInt("pref_received_mcu_version", mver);
    }

    private int getReceivedMcuVersion() {
        if (mPreferences == null)
            mPreferences = new SettingsStore(mThisContext);
        // -1 when nothing was saved, so the first watch firmware report always differs and is
        // saved.
        int receivedMver = mPreferences.getIntOr("pref_received_mcu_version", -1);
        Log.d(TAG_APP, "getReceivedMcuVer res : " + receivedMver);
        return receivedMver;
    }

    private String getMcuVersionString() {
        String resStr = "";
        String[] ver_array;

        // Variant 0 expects 1.5.0 and any other index, including -1 before a watch is named,
        // expects 1.0.0; dots are removed, giving 150 or 100.
        switch (mTargetDevIdx) {
            case 0:
                Log.d(TAG_APP, "getMcuVer : 1.5.0");
                ver_array = "1.5.0".split("\\.");
                break;
            default:
                Log.d(TAG_APP, "getMcuVer : 1.0.0");
                ver_array = "1.0.0".split("\\.");
                break;
        }

        for (int i = 0; i < ver_array.length; i++) {
            resStr += ver_array[i];
        }
        return resStr;
    }

    private String getAppVersionString() {
        if (mPreferences == null)
            mPreferences = new SettingsStore(mThisContext);
        // The stored app version with dots removed, for example 1.2.3 gives 123.
        String[] ver_array = mPreferences.getStringOr("pref_app_version", "").split("\\.");
        String resStr = "";
        for (int i = 0; i < ver_array.length; i++) {
            resStr += ver_array[i];
        }
        Log.d(TAG_APP, "getAppVer : " + mPreferences.getStringOr("pref_app_version", ""));
        return resStr;
    }

    private void Sync_DataDelete(byte option) {
        Logger.info("Sync", "SDCP_CMD_SYNC_RESET_REQ option : " + option);
        // Refused with reply 0 during sync, and only a toast when disconnected. Option 1 clears
        // every buffer and answers with time-sync info; other values are bit masks (0x02 call,
        // 0x04 SMS, 0x08 feed, 0x10 mail, 0x20 schedule, 0x40 messenger) echoed back. Example:
        // 0x06 clears call and SMS and replies 6.
        if (mSyncManager.getSyncMode()) {
            Toast.makeText(mThisContext, R.string.remove_history_err2, Toast.LENGTH_SHORT).show();
            sendResetResponse((byte) 0);
        } else if (BluetoothService.getState() != 3) {
            Toast.makeText(mThisContext, R.string.remove_history_err1, Toast.LENGTH_SHORT).show();
        } else {
            // Reset mode is on while the buffers are cleared and backed up, so the incoming-call
            // and sync checks see it.
            mSyncManager.setResetMode(true);
            boolean timesync;
            if (option == 1) {
                mSyncManager.initBuffers();
                timesync = true;
            } else {
                if ((option & 0x02) == 0x02) {
                    mSyncManager.initCallBuffer();
                }
                if ((option & 0x04) == 0x04) {
                    mSyncManager.initSmsBuffer();
                }
                if ((option & 0x08) == 0x08) {
                    mSyncManager.initSnsBuffer();
                }
                if ((option & 0x10) == 0x10) {
                    mSyncManager.initEmailBuffer();
                }
                if ((option & 0x20) == 0x20) {
                    mSyncManager.initScheduleBuffer();
                }
                if ((option & 0x40) == 0x40) {
                    mSyncManager.initMessengerBuffer();
                }
                timesync = false;
            }
            mSyncManager.backup();
            mSyncManager.setResetMode(false);
            if (timesync) {
                sendSyncInfo(true);
            } else {
                sendResetResponse(option);
            }
        }
    }

    /** Plays the ring sound while the watch searches for the phone */
    private void startRingtone() {
        if (mMediaPlayer != null) { // already ringing
            return;
        }
        // Plays the asset in a loop on the alarm stream at its maximum volume, saving the earlier
        // alarm volume first; the FLAG_REMOVE_SOUND_AND_VIBRATE flag keeps the volume change
        // itself silent. Any failure is only logged.
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("audio/classictelephonering.mp3");
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            descriptor.close();
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            mOriginalRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRingtone() {
        // Only a playing player is stopped and released, and only then is the alarm volume put
        // back.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM,
                    mOriginalRingVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    private void updateDeviceName(String name, boolean connected) {
        // A non-null name sets the variant (1 for a name ending in G, 0 otherwise), switches
        // ByteFormatter to that encoding and stores it as pref_conn_dev_global; the DEVICE_UPDATE
        // broadcast goes out for every call, null included.
        if (name != null) {
            Log.i(TAG_APP, "BTSW100 Target Name : " + name);
            if (name.endsWith("G")) {
                mTargetDevIdx = 1;
            } else {
                mTargetDevIdx = 0;
            }
            Log.i(TAG_APP, "BTSW100 Dev Index : " + mTargetDevIdx);
            ByteFormatter.encoding = mTargetDevIdx;
            if (mPreferences == null)
                mPreferences = new SettingsStore(mThisContext);
            mPreferences.putInt("pref_conn_dev_global", mTargetDevIdx);
        }
        sendBroadcast(new Intent("com.valriza.watchdog.DEVICE_UPDATE"));
    }

    public static boolean isMusicPlaying() {
        // False when no player exists yet.
        return mMusicControl == null ? false : mMusicControl.isPlaying();
    }

    /* check accessibility service is alive */
    private boolean isAccessibilityServiceAlive() {
        // Scans up to 1000 running services for the WatchdogAccessService class name.
        boolean isAlive = false;
        List<ActivityManager.RunningServiceInfo> list = ((ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).service.getClassName().equals("com.valriza.watchdog.app.WatchdogAccessService")) {
                Log.d(TAG_APP, "Accessibility is alive");
                isAlive = true;
                break;
            }
        }
        return isAlive;
    }
}
