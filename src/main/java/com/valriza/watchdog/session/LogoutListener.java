/*
 * Ignores the logout response and posts LogoutRunnable to the client's mainHandler, so logout
 * completion runs on that Handler's thread.
 */
package com.valriza.watchdog.session;

import com.facebook.android.AsyncFacebookRunner;

class LogoutListener extends AsyncFacebookRunner.RequestListener {

    final FacebookClient client;

    LogoutListener(FacebookClient client) {

        this.client = client;
    }

    @Override
    public void onComplete(String response) { /* IGNORED */
        client.mainHandler.post(new LogoutRunnable(this));
    }
}
