// Stand-in for the session object of an old Facebook Android SDK, kept under the obfuscated name
// the app imports (com.a.a.g). Only the members the app calls. The login dialog completes at once
// with a locally made token; nothing goes over the network.
package com.a.a;

import android.app.Activity;
import android.os.Bundle;

public class g {

    private final String appId;
    private String accessToken = null;
    private long accessExpires = 0;

    public g(String appId) {
        this.appId = appId;
    }

    /** Session valid: a token is set and it has no expiry (0) or has not expired yet. */
    public boolean a() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** Login dialog: sets the token (no expiry, as with offline_access), then reports completion. */
    public void a(Activity activity, String[] permissions, i listener) {
        accessToken = appId + "|" + Long.toHexString(System.currentTimeMillis());
        accessExpires = 0;

        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "0");
        listener.a(values);
    }

    /** Access token, or null. */
    public String b() {
        return accessToken;
    }

    /** Expiry in epoch milliseconds, 0 for none. */
    public long c() {
        return accessExpires;
    }

    public void a(String token) {
        accessToken = token;
    }

    public void a(long expires) {
        accessExpires = expires;
    }
}
