package com.elrilia.nextlauncher.livepaper.ad;

/**
 * Stand-in for the ad service's checker interface.
 */
public interface IChecker {
	public boolean isSecondShow();
}
