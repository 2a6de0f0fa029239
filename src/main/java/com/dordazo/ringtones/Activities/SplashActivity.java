/*
 * Shows the splash layout for 1.5 seconds, then opens HomeActivity and finishes itself. It also
 * offers a static helper that disables a view for one second.
 */
package com.dordazo.ringtones.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.developenish.bestringtones3310.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // new Handler() binds to the looper of the calling main thread, so the runnable runs there
        // after 1500 ms. The launcher test idles for exactly that delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                // Finishing removes the splash from the back stack, so Back from home does not
                // return to it.
                finish();
            }
        }, 1500);
    }

    /**
     * Turns the view off and back on a second later, so a double tap runs its action once.
     */
    public static void disablefor1sec(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }
}
