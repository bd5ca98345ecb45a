package com.elrilia.nextlauncher.livepaper.ad;

import android.content.Context;

/**
 * Stand-in for the ad service's push schedule: no ad service runs here, so nothing is scheduled.
 */
public class AdSchedule {
	public AdSchedule(Context context) {
	}

	public void scheduleNextAdPush() {
	}
}
