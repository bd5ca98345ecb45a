package com.gau.go.gostaticsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the statistics SDK. getGOID gives this install's statistics id: a random UUID made
 * on first use and kept in the app's preferences.
 */
public class StatisticsManager {
	public static String getGOID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
		String goid = preferences.getString("goid", null);
		if (goid == null) {
			goid = UUID.randomUUID().toString();
			preferences.edit().putString("goid", goid).apply();
		}
		return goid;
	}
}
