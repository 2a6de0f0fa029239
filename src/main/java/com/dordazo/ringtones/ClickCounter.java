/*
 * Adds one to the "clicks" integer in the private "clicks" preferences on each call; the first
 * call stores 1.
 */
package com.dordazo.ringtones;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the user's taps, kept in SharedPreferences.
 */
public class ClickCounter {

    public static void registerClick(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("clicks", Context.MODE_PRIVATE);
        prefs.edit().putInt("clicks", prefs.getInt("clicks", 0) + 1).apply();
    }
}
