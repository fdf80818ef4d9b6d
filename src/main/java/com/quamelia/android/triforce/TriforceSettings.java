package com.quamelia.android.triforce;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings, on the default SharedPreferences that TriforceWallpaperService
 * listens to.
 */
public class TriforceSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
