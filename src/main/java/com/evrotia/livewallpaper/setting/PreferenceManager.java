/*
 * A lazily created singleton. Every read and write fetches the preferences again from the
 * application instance. putBoolean uses apply, which updates memory at once and writes to disk in
 * the background.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrilia.nextlauncher.liverpaper.pumpkings.PumpkingsApplication;

/**
 * The app's stored settings, in the SharedPreferences of PumpkingsApplication.
 */
public class PreferenceManager {
	private static final String PREFERENCES_NAME = "setting";
	private static PreferenceManager sInstance;

	/**
	 * Synchronized so two threads can't each create an instance.
	 */
	public static synchronized PreferenceManager getInstance() {
		if (sInstance == null) {
			sInstance = new PreferenceManager();
		}
		return sInstance;
	}

	private SharedPreferences getPreferences() {
		return PumpkingsApplication.getInstance().getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}
}
