// Stand-in for the request runner of the old Facebook Android SDK, its class AsyncFacebookRunner
// (com.facebook.android). Only the members the app calls, answering on the calling thread.
// The feed request answers with the posts handed in through addPost (none by default); logout
// clears the session.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AsyncFacebookRunner {

    /** Posts the feed request answers with, newest first, each {from name, message, created_time}. */
    private static final List<String[]> posts = new ArrayList<String[]>();

    private final Facebook session;

    public AsyncFacebookRunner(Facebook session) {
        this.session = session;
    }

    /** Hands a post to the feed, below the ones already added (the feed lists newest first). */
    public static void addPost(String fromName, String message, String createdTime) {
        posts.add(new String[] {fromName, message, createdTime});
    }

    /** Logout: clears the token and its expiry, then reports. */
    public void logout(Context context, RequestListener listener) {
        session.setAccessToken(null);
        session.setAccessExpires(0L);
        listener.onComplete("true");
    }

    /** Graph request: answers {"data":[...]} with at most "limit" of the handed posts. */
    public void request(String graphPath, Bundle params, RequestListener listener) {
        JSONArray data = new JSONArray();
        try {
            int limit = Integer.parseInt(params.getString("limit", "25"));
            for (int n = 0; n < posts.size() && n < limit; n++) {
                String[] post = posts.get(n);
                data.put(new JSONObject()
                        .put("from", new JSONObject().put("name", post[0]))
                        .put("message", post[1])
                        .put("created_time", post[2]));
            }
            listener.onComplete(new JSONObject().put("data", data).toString());
        } catch (JSONException ex) {
            listener.onComplete("{}");
        }
    }

    // Stand-in for the SDK's request listener (AsyncFacebookRunner.RequestListener), as a base
    // class. Only the member the app overrides: the response text.
    public abstract static class RequestListener {

        public abstract void onComplete(String response);
    }
}
