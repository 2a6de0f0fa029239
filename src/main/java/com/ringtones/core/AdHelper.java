/*
 * Passes each counted click from an activity to ClickCounter's stored tap count.
 */
package com.ringtones.core;

import android.app.Activity;

import com.dordazo.ringtones.ClickCounter;

public class AdHelper {

    public static void countClick(Activity activity) {
        ClickCounter.registerClick(activity);
    }
}
