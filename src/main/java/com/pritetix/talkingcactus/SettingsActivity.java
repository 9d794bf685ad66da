/*
 * Shows the app's preference screen from an XML resource inside a fragment, with Arabic forced as
 * the locale, an up button in the action bar, and an interstitial ad offered on each creation.
 */
package com.pritetix.talkingcactus;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force the Arabic locale for this screen
        Locale locale = new Locale("ar");
        // The locale change must come before setContentView so that layout and preference strings
        // load in Arabic. Locale.setDefault also changes the default for the rest of the process,
        // including what AudioListAdapter reads.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.settings_activity);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation and two never stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Relies on MyApplication.onCreate having already set adManager.
        MyApplication.adManager.showAd();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
