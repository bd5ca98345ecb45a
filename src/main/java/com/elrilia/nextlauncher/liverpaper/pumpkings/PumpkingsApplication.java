/*
 * Keeps the running Application in a static field for global access, and starts crash reporting
 * and a statistics ID request when the process is created.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import android.app.Application;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.evrotia.core.util.CrashReport;

public class PumpkingsApplication extends Application {
	private static PumpkingsApplication sInstance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		CrashReport cr = new CrashReport();
		cr.start(this);
		StatisticsManager.getGOID(getApplicationContext());
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static PumpkingsApplication getInstance() {
		return sInstance;
	}
}
