/*
 * Saves and restores a session's token and expiry in the private preferences file
 * facebook-session, under the keys access_token and expires_in.
 */
package com.valriza.watchdog.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class SessionStore {

    public static boolean saveSession(Facebook session, Context context){

        SharedPreferences.Editor editor = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();

        editor.putString("access_token", session.getAccessToken());
        editor.putLong("expires_in", session.getAccessExpires());

        // commit writes synchronously and returns true when the write succeeded.
        return editor.commit();
    }

    public static boolean restoreSession(Facebook session, Context context) {

        SharedPreferences savedSession = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);

        // When nothing is stored, the token is set to null and the expiry to 0.
        session.setAccessToken(savedSession.getString("access_token", null));
        session.setAccessExpires(savedSession.getLong("expires_in", 0));

        // Reports whether the restored values form a valid session.
        return session.isSessionValid();
    }
}
