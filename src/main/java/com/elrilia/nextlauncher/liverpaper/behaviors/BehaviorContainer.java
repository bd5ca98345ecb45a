/*
 * Runs a set of behaviors on one component each frame. New behaviors wait in a separate list and
 * join the active list only after the next animate pass, and behaviors that expire during a pass
 * are removed and released after it, so the active list is not changed while it is being iterated.
 * When a pass leaves the active list empty, every container listener is told, on each such pass.
 */
package com.elrilia.nextlauncher.liverpaper.behaviors;

import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.components.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BehaviorContainer {
	private List<Behavior> mBehaviorList = new ArrayList<Behavior>();
	private List<Behavior> mExpiredBehaviorList = new ArrayList<Behavior>();
	private List<BehaviorContainerListener> mBehaviorContainerListeners = new ArrayList<BehaviorContainerListener>();
	private List<Behavior> mWaitingBehaviorList = new ArrayList<Behavior>();

	public BehaviorContainer addBehaviorContainerListener(BehaviorContainerListener listener) {
		mBehaviorContainerListeners.add(listener);
		return this;
	}

	public boolean loadOpenglResource(Map<Bitmap, Integer> textures, int[] texture, boolean result) {
		for (Behavior behavior : mBehaviorList) {
			// Each behavior receives the accumulated result and the results are ORed, so one true
			// stays true.
			result |= behavior.loadTexture(textures, texture, result);
		}
		// Behaviors still waiting for their first pass need their textures too.
		for (Behavior behavior : mWaitingBehaviorList) {
			result |= behavior.loadTexture(textures, texture, result);
		}
		return result;
	}

	/**
	 * Counts active behaviors only; those added since the last animate pass are not included.
	 */
	public int sizeOfBehaviors() {
		return mBehaviorList.size();
	}

	public void clearBehaviors() {
		for (Behavior behavior : mBehaviorList) {
			behavior.release();
		}
		mBehaviorList.clear();
		for (Behavior behavior : mExpiredBehaviorList) {
			behavior.release();
		}
		mExpiredBehaviorList.clear();
		for (Behavior behavior : mWaitingBehaviorList) {
			behavior.release();
		}
		mWaitingBehaviorList.clear();
	}

	/**
	 * Replaces the active list with this one behavior at once, without waiting for an animate
	 * pass; the waiting list is untouched.
	 */
	public BehaviorContainer setBehavior(Behavior behavior) {
		mBehaviorList.clear();
		mBehaviorList.add(behavior);
		return this;
	}

	public BehaviorContainer addBehavior(Behavior behavior) {
		mWaitingBehaviorList.add(behavior);
		return this;
	}

	public boolean animate(Component component, long startTime) {
		boolean isPaint = false;

		for (Behavior behavior : mBehaviorList) {
			isPaint |= behavior.animate(component, startTime);
			if (behavior.isExpired()) {
				mExpiredBehaviorList.add(behavior);
			}
		}

		if (mExpiredBehaviorList.size() > 0) {
			mBehaviorList.removeAll(mExpiredBehaviorList);

			for (Behavior behavior : mExpiredBehaviorList) {
				behavior.release();
			}
			mExpiredBehaviorList.clear();
		}

		if (mWaitingBehaviorList.size() > 0) {
			// Promoted after the loop, so new behaviors first animate on the following pass.
			mBehaviorList.addAll(mWaitingBehaviorList);
			mWaitingBehaviorList.clear();
		}

		// Checked after promotion, so a container holding only waiting behaviors does not report
		// expiry.
		if (mBehaviorList.size() == 0) {
			fireBehaviorContainerExpired(component, startTime);
		}

		return isPaint;
	}

	private void fireBehaviorContainerExpired(Component component, float actualTime) {
		for (BehaviorContainerListener behaviorContainerListener : mBehaviorContainerListeners) {
			behaviorContainerListener.behaviorContainerExpired(this, component, actualTime);
		}
	}

	/**
	 * Only the active list is searched; a null argument returns false.
	 */
	public boolean removeBehavior(Behavior behavior) {
		boolean result = false;
		if (behavior != null) {
			result = mBehaviorList.remove(behavior);
		}
		return result;
	}
	
	public void release() {
		for (Behavior behavior : mBehaviorList) {
			behavior.release();
		}
		for (Behavior behavior : mExpiredBehaviorList) {
			behavior.release();
		}
		for (Behavior behavior : mWaitingBehaviorList) {
			behavior.release();
		}
		
		mBehaviorList.clear();
	}
}
