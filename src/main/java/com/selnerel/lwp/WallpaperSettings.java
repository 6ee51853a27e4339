package com.selnerel.lwp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that the wallpaper's metadata names. It writes the preferences that
 * WallpaperShow reads, in the same preferences file.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName(WallpaperShow.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
