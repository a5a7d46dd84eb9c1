package com.valriza.watchdog.session;

import android.os.Bundle;
import android.util.Log;

/**
 * Only success saves the session. Errors and cancel all reach listeners as onLoginError, and
 * cancel uses the text "Action Canceled".
 */
final class LoginDialogListener implements com.a.a.i {

    final FacebookClient client;

    LoginDialogListener(FacebookClient client) {

        this.client = client;
    }

    @Override
    public void a(Bundle values) {

        SessionCallbacks.notifyLogin();
        SessionStore.saveSession(client.session, client.context);
        Log.d("Facebook", "LoginDialogListener / onComplete");
    }

    @Override
    public void a(com.a.a.j e) {

        SessionCallbacks.notifyLoginError(e.getMessage());
        Log.d("Facebook", "LoginDialogListener / onFacebookError");
    }

    @Override
    public void a(com.a.a.f e) {

        SessionCallbacks.notifyLoginError(e.getMessage());
        Log.d("Facebook", "LoginDialogListener / onError");
    }

    @Override
    public void a() {

        SessionCallbacks.notifyLoginError("Action Canceled");
        Log.d("Facebook", "LoginDialogListener / onCancel");
    }
}
