/*
 * Keeps static lists of login and logout listeners shared by the whole process. Each notify method
 * calls the matching method on every listener, in list order.
 */
package com.valriza.watchdog.session;

import java.util.LinkedList;

public class SessionCallbacks {

    /**
     * Raw lists cast to typed lists in each loop, so an element of the wrong type throws
     * ClassCastException during notification.
     */
    private static LinkedList loginCallbacks = new LinkedList();
    private static LinkedList logoutCallbacks = new LinkedList();

    public static void notifyLogin() {

        for (LoginCallback call : (LinkedList<LoginCallback>) loginCallbacks) {
            call.onLogin();
        }
    }

    public static void notifyLoginError(String error) {

        for (LoginCallback call : (LinkedList<LoginCallback>) loginCallbacks) {
            call.onLoginError(error);
        }
    }

    public static void notifyLogoutStart() {

        for (LogoutCallback call : (LinkedList<LogoutCallback>) logoutCallbacks) {
            call.onLogoutStart();
        }
    }

    public static void notifyLogoutComplete() {

        for (LogoutCallback call : (LinkedList<LogoutCallback>) logoutCallbacks) {
            call.onLogoutComplete();
        }
    }
}
