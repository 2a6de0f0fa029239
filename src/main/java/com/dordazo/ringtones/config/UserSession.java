/*
 * Returns a random UUID for this install, creating it and saving it under user_id on the first
 * call. The constructor must run before getUserId, which reads the static context that the
 * constructor stores.
 */
package com.dordazo.ringtones.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this install's user id, made once and kept in SharedPreferences.
 */
public class UserSession {

    public static Context context;

    public UserSession(Context context) {
        UserSession.context = context;
    }

    public static String getUserId() {
        SharedPreferences prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            // Later calls read the saved value, so the id stays the same until the app's data is
            // cleared.
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }
}
