// Stand-in for the request runner of an old Facebook Android SDK, kept under the obfuscated name
// the app imports (com.a.a.a). Only the members the app calls, answering on the calling thread.
// The feed request answers with the posts handed in through addPost (none by default); logout
// clears the session.
package com.a.a;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a {

    /** Posts the feed request answers with, newest first, each {from name, message, created_time}. */
    private static final List<String[]> posts = new ArrayList<String[]>();

    private final g session;

    public a(g session) {
        this.session = session;
    }

    /** Hands a post to the feed, below the ones already added (the feed lists newest first). */
    public static void addPost(String fromName, String message, String createdTime) {
        posts.add(new String[] {fromName, message, createdTime});
    }

    /** Logout: clears the token and its expiry, then reports. */
    public void a(Context context, e listener) {
        session.a((String) null);
        session.a(0L);
        listener.a("true");
    }

    /** Graph request: answers {"data":[...]} with at most "limit" of the handed posts. */
    public void a(String graphPath, Bundle params, e listener) {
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
            listener.a(new JSONObject().put("data", data).toString());
        } catch (JSONException ex) {
            listener.a("{}");
        }
    }
}
