package com.elrilia.nextlauncher.livepaper.ad;

import android.content.Context;

/**
 * Stand-in for the ad service's checker: no ad service runs here, so no push has been shown and
 * none is ever a second show.
 */
public class Checker implements IChecker {
	public Checker(Context context) {
	}

	@Override
	public boolean isSecondShow() {
		return false;
	}
}
