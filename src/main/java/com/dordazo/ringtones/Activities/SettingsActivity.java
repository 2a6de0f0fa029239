/*
 * Shows the fixed activity_settings layout under the title "About us"; it holds no other logic.
 */
package com.dordazo.ringtones.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.developenish.bestringtones3310.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("About us");
    }
}
