/*
 * Routes the outcome of the authorize dialog. Success notifies login listeners and then saves the
 * token and expiry. Facebook errors, dialog errors and cancel all go to notifyLoginError, and
 * cancel passes the fixed text "Action Canceled".
 */
package com.valriza.watchdog.session;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class LoginDialogListener implements Facebook.DialogListener {

    final FacebookClient client;

    LoginDialogListener(FacebookClient client) {

        this.client = client;
    }

    @Override
    public void onComplete(Bundle values) {

        // Login listeners run before saveSession commits the new token to preferences.
        SessionCallbacks.notifyLogin();
        SessionStore.saveSession(client.session, client.context);
        Log.d("Facebook", "LoginDialogListener / onComplete");
    }

    @Override
    public void onFacebookError(FacebookError e) {

        SessionCallbacks.notifyLoginError(e.getMessage());
        Log.d("Facebook", "LoginDialogListener / onFacebookError");
    }

    @Override
    public void onError(DialogError e) {

        SessionCallbacks.notifyLoginError(e.getMessage());
        Log.d("Facebook", "LoginDialogListener / onError");
    }

    @Override
    public void onCancel() {

        SessionCallbacks.notifyLoginError("Action Canceled");
        Log.d("Facebook", "LoginDialogListener / onCancel");
    }
}
