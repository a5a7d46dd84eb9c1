/*
 * When run on mainHandler, sends the logout-complete notice to every registered LogoutCallback.
 */
package com.valriza.watchdog.session;

class LogoutRunnable implements Runnable {

    final LogoutListener logoutListener;

    LogoutRunnable(LogoutListener logoutListener) {

        this.logoutListener = logoutListener;
    }

    @Override
    public void run() {

        SessionCallbacks.notifyLogoutComplete();
    }
}
