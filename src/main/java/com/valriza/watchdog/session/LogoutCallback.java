/*
 * Receives the start and completion notices of a logout from SessionCallbacks.
 */
package com.valriza.watchdog.session;

public interface LogoutCallback {

    public void onLogoutStart();

    public void onLogoutComplete();
}
