/*
 * Parses a me/home response for FacebookClient. It replaces client.feedItems with the entries that
 * have a message, a creation time and a sender, then posts message 17 so the client can filter and
 * send them. A JSON error ends the client's job instead.
 */
package com.valriza.watchdog.session;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedResponseListener extends AsyncFacebookRunner.RequestListener {

    final FacebookClient client;

    public FeedResponseListener(FacebookClient client) {

        this.client = client;
    }

    @Override
    public void onComplete(String response) {
        try {
            // process the response here
            Log.d("Facebook", "Response: " + response.toString());
            // A missing or non-array data field throws JSONException, which the catch below turns
            // into finishJob.
            JSONArray d = new JSONObject(response).getJSONArray("data");

            int l = (d != null ? d.length() : 0);
            Log.d("Facebook-Example-Friends Request", "d.length(): " + l);
            // Cleared before the refill, so only this response's entries remain.
            client.feedItems.clear();

            JSONObject fbComment;

            for (int i = 0; i < l; i++) {
                fbComment = d.getJSONObject(i);

                // isNull is also true for an absent key, so entries lacking any of the three
                // fields are skipped.
                if ((!fbComment.isNull("message")) && (!fbComment.isNull("created_time")) && (!fbComment.isNull("from"))) {
                    FeedComment comment = new FeedComment();
                    comment.createdTime = fbComment.getString("created_time");
                    comment.message = fbComment.getString("message");

                    //get the "from"
                    JSONObject sender = fbComment.getJSONObject("from");
                    // A sender without a name throws, which ends the whole job and skips message
                    // 17.
                    comment.author = sender.getString("name");

                    client.feedItems.add(comment);
                    Log.d("Facebook", "found facebook comment " + i);
                }
            }

            // notify client facebook activity is done
            client.messageHandler.obtainMessage(17, 0, 0, null).sendToTarget();

        } catch (JSONException e) {
            Log.w("Facebook", "JSON Error in response");
            client.finishJob();
        }
    }
}
