package com.valriza.watchdog.twitter;

import android.os.Handler;
import android.util.Log;

import com.valriza.watchdog.app.SyncManager;
import com.valriza.watchdog.util.DateFormatter;

import java.util.List;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Logs in with screen name and password (xAuth), or with the access token such a login gave, and
 * fetches the home timeline newer than the last tweet id. Results go to the handler given at
 * construction: message 1 with arg1 1 (or 0) and the access token for a login, one 1304 per new
 * tweet and 1914 at the end of an update, like FacebookClient.
 */
public class TwitterManager {

    /**
     * Settings for every new client. The consumer key and secret are placeholders; the base URLs and
     * the HTTP client are twitter4j's own settings.
     */
    private static final Configuration configuration = new ConfigurationBuilder()
            .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
            .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
            .build();

    /** Id of the newest tweet already handed on. It is static, so it outlives the instance; 1 means none. */
    private static long lastTweetId = 1;

    private final Handler uiHandler;
    private final Handler timeoutHandler = new Handler();
    private String userId;
    private String password;
    private Twitter twitter = null;

    boolean running = false;

    public TwitterManager(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void setCredentials(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    /** Uses the access token of an earlier login; no password is needed. */
    public void setAccessToken(String token, String secret) {
        twitter = new TwitterFactory(configuration).getInstance(new AccessToken(token, secret));
    }

    /**
     * Gets an access token in the background, then posts message 1 with arg1 1 and the token on
     * success, 0 otherwise.
     */
    public void login() {
        Log.d("Twitter", "try to login");

        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                AccessToken token = null;
                try {
                    Twitter client = new TwitterFactory(configuration).getInstance();
                    token = client.getOAuthAccessToken(userId, password);
                    twitter = client;
                    result = 1;
                } catch (Exception e) {
                    Log.e("Twitter", "Login Exception : " + e.getMessage());
                }
                uiHandler.obtainMessage(1, result, 0, token).sendToTarget();
            }
        }).start();
    }

    /**
     * Fetches in the background the tweets newer than lastTweetId (16 the first time, else 10) and
     * posts them oldest first as 1304 {author, text, yyMMddHHmmss, TYPE_TWITTER}, 500 ms apart, with
     * arg2 1 on the last. Without a login the job just ends. It is aborted after two minutes.
     */
    public void update() {
        Log.d("Twitter", "Update");

        running = true;
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    Log.d("Twitter", "Timeout Aborted");
                    finishJob();
                }
            }
        }, 2 * 60 * 1000);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (twitter == null) {
                        Log.d("Twitter", "Not logged in");
                    } else {
                        List<Status> tweets = twitter.getHomeTimeline(
                                new Paging(1, lastTweetId <= 1 ? 16 : 10, lastTweetId));
                        // The timeline lists newest first, so the last index is sent first.
                        for (int i = tweets.size() - 1; i >= 0 && running; --i) {
                            Status tweet = tweets.get(i);
                            String[] msgList = new String[4];
                            msgList[0] = tweet.getUser().getName();
                            msgList[1] = tweet.getText();
                            msgList[2] = DateFormatter.format(tweet.getCreatedAt(), "yyMMddHHmmss");
                            msgList[3] = Integer.toString(SyncManager.TYPE_TWITTER);

                            if (lastTweetId < tweet.getId())
                                lastTweetId = tweet.getId();

                            uiHandler.obtainMessage(1304, 16, i == 0 ? 1 : 0, msgList).sendToTarget();
                            Thread.sleep(500);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Twitter", "Update Exception : " + e.getMessage());
                }
                if (running)
                    finishJob();
            }
        }).start();
    }

    /**
     * Clears running, cancels the pending timeout and posts 1914 to the UI.
     */
    void finishJob() {
        Log.d("Twitter", "FinishJob");

        running = false;
        timeoutHandler.removeCallbacksAndMessages(null);
        uiHandler.obtainMessage(1914, 0, 0, null).sendToTarget();
    }

    public boolean isRunning() {
        Log.d("Twitter", "isRunning:" + running);
        return running;
    }

    public static long getLastTweetId() {
        return lastTweetId;
    }

    public static void setLastTweetId(long id) {
        Log.d("Twitter", "SetLastTweetId:" + id);
        lastTweetId = id;
    }
}
