package com.valriza.watchdog.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the token and expiry in the private "facebook-session" preferences.
 */
public class SessionStore {

    public static boolean saveSession(com.a.a.g session, Context context){

        SharedPreferences.Editor editor = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();

        editor.putString("access_token", session.b());
        editor.putLong("expires_in", session.c());

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean restoreSession(com.a.a.g session, Context context) {

        SharedPreferences savedSession = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);

        session.a(savedSession.getString("access_token", null));
        // Absent values restore as a null token and an expiry of 0.
        session.a(savedSession.getLong("expires_in", 0));

        return session.a();
    }
}
