// Stand-in for the session object of the old Facebook Android SDK, its class Facebook
// (com.facebook.android). Only the members the app calls. The login dialog completes at once
// with a locally made token; nothing goes over the network.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

    private final String appId;
    private String accessToken = null;
    private long accessExpires = 0;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Session valid: a token is set and it has no expiry (0) or has not expired yet. */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** Login dialog: sets the token (no expiry, as with offline_access), then reports completion. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = appId + "|" + Long.toHexString(System.currentTimeMillis());
        accessExpires = 0;

        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "0");
        listener.onComplete(values);
    }

    /** Access token, or null. */
    public String getAccessToken() {
        return accessToken;
    }

    /** Expiry in epoch milliseconds, 0 for none. */
    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long expires) {
        accessExpires = expires;
    }

    // Stand-in for the SDK's login dialog listener (Facebook.DialogListener): complete, service
    // error, dialog error, cancel.
    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);

        void onError(DialogError error);

        void onCancel();
    }
}
