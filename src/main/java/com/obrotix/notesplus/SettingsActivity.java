/*
 * Binds one checkbox to the regex flag in the preferences file named by Common.PREFS_NAME.
 * onCreate sets the box from the stored value, or from the default when none is stored, and only
 * then attaches the listener.
 */
package com.obrotix.notesplus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Holds the app's one setting: whether search takes a regex. The value is stored as soon as it
 * changes, and MainActivity reads it on every resume and every search.
 * xml = layout/activity_settings.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = getSharedPreferences(Common.PREFS_NAME, MODE_PRIVATE);
        CheckBox regex = findViewById(R.id.setting_regex);
        regex.setChecked(prefs.getBoolean(Common.PREFS_REGEX, Common.PREFS_REGEX_DEFAULT));
        // Attached after setChecked, so loading the stored value does not trigger a write.
        regex.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        prefs.edit().putBoolean(Common.PREFS_REGEX, isChecked).apply();
    }
}
