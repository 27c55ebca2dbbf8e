package com.dalrinor.funny.ringtone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that the main menu's item opens.
 */
public class Setting_Activity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
