/*
 * A lazily created singleton whose map is filled once, at creation, from PreferenceManager.
 * putValue changes only the map and never the stored preference, and getValue returns null for a
 * key that was never put.
 */
package com.evrotia.livewallpaper.setting;

import com.elrilia.nextlauncher.liverpaper.pumpkings.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings held in memory; the bat-flight value starts from the stored preference.
 */
public class SettingDataInstance {
	private static SettingDataInstance sInstance;
	private Map<String, Object> mValues = new HashMap<String, Object>();

	private SettingDataInstance() {
		mValues.put(Constant.OPEN_BAT_FLY, PreferenceManager.getInstance().getBoolean(
				Constant.OPEN_BAT_FLY, Constant.OPEN_BAT_DEFAULT));
	}

	public static synchronized SettingDataInstance getInstance() {
		if (sInstance == null) {
			sInstance = new SettingDataInstance();
		}
		return sInstance;
	}

	public Object getValue(String key) {
		return mValues.get(key);
	}

	public void putValue(String key, Object value) {
		mValues.put(key, value);
	}
}
