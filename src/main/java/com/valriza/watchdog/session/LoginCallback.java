/*
 * Receives the login result, or its error text, from SessionCallbacks.
 */
package com.valriza.watchdog.session;

public interface LoginCallback {

    public void onLogin();

    public void onLoginError(String error);
}
