/*
 * Wraps one Facebook session in a process-wide singleton that logs in and out, fetches the home
 * feed and replays new entries to a UI Handler one at a time. startUpdate sets running, requests
 * me/home and arms a two-minute timeout message. FeedResponseListener fills feedItems and posts
 * message 17, which drops entries no newer than the static lastAccessTime and then posts 18.
 * Message 18 sends one entry every 500 ms, walking from the end of the list toward index 0.
 * finishJob clears running, cancels the timeout and sends 1914 to uiHandler; messages 17, 18 and
 * 19 do nothing while running is false. setUiHandler must be called before any job starts, because
 * uiHandler is used without a null check.
 */
package com.valriza.watchdog.session;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.valriza.watchdog.app.SyncManager;
import com.valriza.watchdog.util.DateFormatter;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FacebookClient {

    /**
     * Runner for feed requests over session; logOff builds its own runner instead of using this
     * one.
     */
    private AsyncFacebookRunner graphApi;
    /**
     * Receives one 1304 message per sent entry, 1914 when a job ends, and codes 10 to 13 forwarded
     * from processMessage.
     */
    Handler uiHandler;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first calls
     * getInstance; LogoutListener posts logout completion through it.
     */
    Handler mainHandler;

    /**
     * Helper object: used to keep track of the session information.
     */
    Facebook session;

    private static FacebookClient instance = null;

    /**
     * Facebook permissions we require for the application to function correctly.
     */
    public static final String[] permissions = new String[] {"publish_stream","read_stream","offline_access"};

    /**
     * Epoch milliseconds of the newest kept entry, shared by all callers since it is static.
     * Entries timed at or before it are dropped. A value of 1 or less makes startUpdate ask for 16
     * entries instead of 10.
     */
    private static long lastAccessTime =  1; // Default

    /**
     * Holds FeedComment objects. FeedResponseListener clears and refills it, message 17 filters it
     * in place, and message 18 reads it by index.
     */
    List feedItems = new ArrayList();
    /**
     * Used to restore and save the session; logOn replaces it with the calling Activity.
     */
    Context context = null;

    /**
     * True from startUpdate until finishJob; messages 17, 18 and 19 check it before doing
     * anything.
     */
    boolean running = false;

    /**
     * Holds this client only weakly and hands each message to processMessage.
     */
    WeakHandler messageHandler = null;

    /**
     * Private, so getInstance is the only way to build a client; the Handlers created here need
     * the calling thread to have a Looper.
     */
    private FacebookClient(Context context)
    {
        Log.d("Facebook", "FacebookClient Instance is Created");
        running = false;

        session = new Facebook("YOUR_FACEBOOK_APP_ID");
        graphApi = new AsyncFacebookRunner(session);
        mainHandler = new Handler();

        this.context = context;
        messageHandler = new WeakHandler(this);

        // Restored before the first isSessionValid() check, so a token saved by an earlier login is
        // used without logging in again.
        SessionStore.restoreSession(session, this.context);

        if(session.isSessionValid())
            Log.d("Facebook", "Session is Valid");
        else
            Log.d("Facebook", "Session is InValid");
    }

    /**
     * The first context passed creates the instance; later calls return that same instance and
     * ignore their argument.
     */
    public static FacebookClient getInstance(Context context)
    {
        if (instance == null)
            instance = new FacebookClient(context);

        return  instance;
    }

    public void setUiHandler(Handler uiHandler) {

        this.uiHandler = uiHandler;
    }

    /**
     * The cast fails with ClassCastException for a context that is not an Activity. Authorization
     * starts even when the session is already valid, and LoginDialogListener handles the outcome.
     */
    public void logOn(Context activity)
    {
        Log.d("Facebook", "try to logOn");
        this.context = activity;

        if(session.isSessionValid())
            Log.e("Facebook", "isSessionValid");

        session.authorize((Activity) activity, permissions, new LoginDialogListener(this));
    }

    /**
     * Does nothing when isSessionValid() returns false. Otherwise listeners get a logout-start notice
     * now and a logout-complete notice once the request answers.
     */
    public void logOff(Context activity)
    {
        if(session.isSessionValid())
        {
            Log.d("Facebook", "try to logOff");

            SessionCallbacks.notifyLogoutStart();

            // The reply goes to LogoutListener, which posts the logout-complete notice to
            // mainHandler.
            new AsyncFacebookRunner(session).logout(activity, new LogoutListener(this));
        }
    }

    /**
     * When isSessionValid() returns false, it logs off, ends the job and sends no request. Otherwise it
     * asks me/home for up to limit entries, and FeedResponseListener handles the answer.
     */
    public void fetchFeeds(int limit) {

        Log.d("Facebook", "getFeeds");

        // On an invalid session, logOff returns at once because it checks the same condition, so
        // only finishJob takes effect here.
        if (!session.isSessionValid()) {
            logOff(context);
            finishJob();
            Log.d("Facebook", "Session Invalid");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("limit", Integer.toString(limit));
        graphApi.request("me/home", bundle, new FeedResponseListener(this));
    }

    /**
     * Runs on messageHandler's thread. Code 17 filters the fetched list, 18 sends one entry, 19 is
     * the timeout, and 10 to 13 are passed on to uiHandler; any other code is ignored.
     */
    void processMessage(Message msg)
    {
        switch (msg.what)
        {
            case 17:
                if (running) {

                    Log.d("Facebook", "Verify Msg size:" + feedItems.size());

                    // Newest timestamp among the kept entries. It becomes lastAccessTime only when
                    // at least one entry with a parsed time survives.
                    long latestTime = 0;
                    
                    // Removing through the iterator, not the list, keeps the loop from throwing
                    // ConcurrentModificationException.
                    for (Iterator i = feedItems.iterator(); i.hasNext();)
                    {
                        try {

                            FeedComment item = (FeedComment) i.next();

                            /****************************************************************************
                             * UTC 포맷으로 들어오는 시간을 Parsing
                             ****************************************************************************/
                            TimeZone tz = TimeZone.getDefault();

                            //정해진 TimeZone값이 GMT시간 값인지를 판단한다.
                            boolean bGmt = (TimeZone.getTimeZone("UTC").equals(tz) || TimeZone.getTimeZone("GMT").equals(tz)) && item.createdTime.endsWith("Z");

                            String UTCTemplate = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                            String TimeZoneTemplate = "yyyy-MM-dd'T'HH:mm:ssZ";

                            // When the default zone is UTC or GMT and the time ends in Z, the Z is
                            // matched as a literal character. Otherwise the pattern expects a
                            // numeric offset, such as the feed's +0000.
                            SimpleDateFormat parser = new SimpleDateFormat(
                                    bGmt ? UTCTemplate : TimeZoneTemplate, Locale.getDefault());
                            ParsePosition pos = new ParsePosition(0);
                            //Now parse
                            Date parsedDate = parser.parse(item.createdTime, pos);
                            // parse with a ParsePosition returns null instead of throwing when the
                            // text does not match. getTime then throws, and the catch below keeps
                            // that entry without changing latestTime.
                            long accessTime = parsedDate.getTime();

                            // Example: with lastAccessTime 1000, an entry at 1000 is removed,
                            // while an entry at 1001 is kept and raises latestTime to 1001.
                            if (lastAccessTime >= accessTime) {
                                Log.d("Facebook", " - Remove too old / cur:" + accessTime + ", last:" + lastAccessTime);
                                i.remove();
                            } else {
                                Log.d("Facebook", " - Valid Msg");

                                if (latestTime < accessTime)
                                    latestTime = accessTime;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d("Facebook", "Valid list Size - " + feedItems.size());

                    // Check Validation, Size
                    if (feedItems.size() > 0) {
                        // Update Last Access Info
                        if (latestTime > 0)
                            setLastAccessTime(latestTime);

                        // Feed Comment의 마지막 번호로 부터 Display
                        messageHandler.obtainMessage(18, feedItems.size() - 1, 0, null).sendToTarget();
                    } else {
                        // Nothing new survived the filter, so the job ends here.
                        finishJob();
                    }
                }
                break;

            case 18:
                if (running) {
                    int startIdxRead = msg.arg1;
                    int sentCount = msg.arg2;
                    Log.d("Facebook", "sentCount:" + sentCount + "/ startIdxRead:" + startIdxRead + "/ total count:" + feedItems.size());

                    if (startIdxRead >= 0 && startIdxRead < feedItems.size())
                    {
                        int idx = startIdxRead;
                        // Finds the nearest non-null entry at or below the start index.
                        while(idx >= 0)
                        {
                            if (feedItems.get(idx) != null)
                                break;

                            idx--;
                        }

                        // When no entry is found, only a log line is written and the job stays
                        // running until the timeout message 19 arrives.
                        if (idx != -1)
                        {
                            startIdxRead = idx - 1;
                            Log.d("Facebook", "Read Idx : " + idx);

                            boolean lastItem = false;
                            // Example: with 3 entries, the send made when sentCount is 2 is the
                            // third one, so it is flagged as last.
                            if (feedItems.size() == sentCount + 1)
                                lastItem = true;

                            FeedComment item = (FeedComment) feedItems.get(idx);

                            try {
                                /****************************************************************************
                                 * UTC 형태로 들어오는 시간정보를 Parsing
                                 ****************************************************************************/
                                TimeZone tz = TimeZone.getDefault();

                                //정해진 TimeZone값이 GMT시간 값인지를 판단한다.
                                boolean bGmt = (TimeZone.getTimeZone("UTC").equals(tz) || TimeZone.getTimeZone("GMT").equals(tz)) && item.createdTime.endsWith("Z");

                                String UTCTemplate = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                                String TimeZoneTemplate = "yyyy-MM-dd'T'HH:mm:ssZ";

                                SimpleDateFormat parser = new SimpleDateFormat(
                                        bGmt ? UTCTemplate : TimeZoneTemplate, Locale.getDefault());
                                ParsePosition pos = new ParsePosition(0);
                                //Now parse
                                Date parsedDate = parser.parse(item.createdTime, pos);

                                // Payload: author, message, time as yyMMddHHmmss, and
                                // SyncManager.TYPE_FACEBOOK as text. If formatting throws, the time
                                // slot stays null.
                                String[] msgList = new String[4];
                                try {
                                    msgList[0] = item.author;
                                    msgList[1] = item.message;
                                    msgList[2] = DateFormatter.format(parsedDate, "yyMMddHHmmss");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                msgList[3] = Integer.toString(SyncManager.TYPE_FACEBOOK);

                                Log.d("Facebook", "Send Msg : " + item.author + " / is last? " + (lastItem ? 1 : 0));
                                // arg1 is always 16, arg2 is 1 only on the last entry, and obj is
                                // the four-string payload.
                                uiHandler.obtainMessage(1304, 16, lastItem ? 1 : 0, msgList).sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Incremented even when building or sending the entry threw, so a
                            // failed entry still counts toward the total.
                            sentCount++;
                            if (feedItems.size() > sentCount) {

                                // Schedule the next comment
                                Message retProcessMessage_ = messageHandler.obtainMessage();
                                retProcessMessage_.what = 18;
                                retProcessMessage_.arg1 = startIdxRead;
                                retProcessMessage_.arg2 = sentCount;
                                // Example: 3 entries go out at about 0, 500 and 1000 ms. After the
                                // third, sentCount equals the size and finishJob runs at once.
                                messageHandler.sendMessageDelayed(retProcessMessage_, 500);

                            } else {
                                finishJob();
                            }
                        } else {
                            Log.d("Facebook", "Error : " + idx);
                        }
                    } else {
                        Log.d("Facebook", "Invalid read Index");
                        // An index outside the list ends the job.
                        finishJob();
                    }


                }
                break;

            case 19:
                if (running) {
                    Log.d("Facebook", "Timeout Aborted");

                    finishJob();
                }
                break;

            case 10:
            case 11:
            case 12:
            case 13:
                // Forwarded with both args -1 and no payload, whether or not a job is running.
                uiHandler.obtainMessage(msg.what, -1, -1, null).sendToTarget();
                break;
        }
    }

    public void startUpdate()
    {
        Log.d("Facebook", "Update");

        // Set before fetchFeeds, because fetchFeeds calls finishJob on an invalid session and that
        // must be able to clear the flag.
        running = true;

        if (lastAccessTime <= 1) {
            fetchFeeds(16);
        } else {
            fetchFeeds(10);
        }


        // Register Timer
        Message msg = messageHandler.obtainMessage(19);
        // Armed after fetchFeeds, so it is still armed when fetchFeeds has already ended the job;
        // message 19 then finds running false and does nothing.
        messageHandler.sendMessageDelayed(msg, 2 * 60 * 1000);
    }

    public void finishJob()
    {
        Log.d("Facebook", "FinishJob");

        running = false;

        // Cancels only the pending timeout; a queued message 18 stays in the queue and is ignored
        // for as long as running is false.
        messageHandler.removeMessages(19);
        uiHandler.obtainMessage(1914, 0, 0, null).sendToTarget();
    }

    public boolean isRunning()
    {
        Log.d("Facebook", "isRunning:" +running);
        return running;
    }

    /**
     * Returned as the decimal text of the static value.
     */
    public static String getLastAccessTime() {

        return Long.toString(lastAccessTime);
    }

    /**
     * Static and unsynchronized; processMessage calls it with the newest kept entry time.
     */
    public static void setLastAccessTime(long lastAccessTime_) {

        Log.d("Facebook", "SetLastAccessInfo:" + lastAccessTime_);

        lastAccessTime = lastAccessTime_;
    }
}
