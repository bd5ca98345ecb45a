/*
 * Keeps the timing shared by component animations: a start delay before the first pass, a repeat
 * delay between later passes, a pass duration and a repeat count. Subclasses call isInDelayNow,
 * then getTimeInCurDuration, which returns the time inside the current pass and moves the start
 * time, count and reversal state forward across finished passes. A result of exactly mDuration
 * makes them call onDurationOver, which readies the next pass or expires the behavior and notifies
 * listeners.
 */
package com.elrilia.nextlauncher.liverpaper.behaviors;

import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.components.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Behavior {
	public static final int REPEAT_NEVER = 0;
	public static final int REPEAT_RESTART = 1;
	public static final int REPEAT_REVERSE = 2;
	public static final int REPEAT_INFINITE = -1;

	public static final int COORD_ABSOLUTE = 0;
	public static final int COORD_RELATIVE_TO_SELF = 1;

	protected long mStartDelayTime;
	protected long mRepeatDelayTime;
	protected long mStartTime;
	protected boolean mIsFirstFrame;

	// the real delay time maybe equal mRepeatDelayTime
	protected long mDelayTime;

	// the duration time for the behavior
	protected int mDuration;
	protected int mRepeatMode;
	protected int mRepeatCount;
	// has continue repeat times
	protected int mHasRepeatCount;
	// is the behavior expired
	protected boolean mIsExpired;

	protected List<BehaviorListener> mBehaviorListeners;

	public Behavior(long startDelayTime, long repeatDelayTime, int duration, int repeatMode, int repeatCount) {
		mStartDelayTime = startDelayTime;
		mRepeatDelayTime = repeatDelayTime;

		mIsFirstFrame = true;
		mStartTime = 0;

		this.mDuration = duration;
		this.mRepeatMode = repeatMode;
		this.mRepeatCount = repeatCount;
		// Starts at -1 so the first finished pass brings it to 0; with mRepeatCount 2, passes end
		// at counts 0, 1 and 2, and the third one expires the behavior, giving three passes in
		// all.
		mHasRepeatCount = -1;
		mIsExpired = false;

		mBehaviorListeners = new ArrayList<BehaviorListener>();
	}

	public Behavior setRepeatCount(int repeatCount) {
		this.mRepeatCount = repeatCount;
		return this;
	}

	public Behavior addBehaviorListener(BehaviorListener behaviorListener) {
		mBehaviorListeners.add(behaviorListener);
		return this;
	}

	public boolean isExpired() {
		return mIsExpired;
	}

	protected boolean isInDelayNow(long startTime) {
		boolean isInDelayNow = false;

		if (mIsFirstFrame) {
			if (mStartTime == 0) {
				mStartTime = startTime;
			}
			mDelayTime = mStartDelayTime;
		} else {
			mDelayTime = mRepeatDelayTime;
		}

		long timeInterval = startTime - mStartTime;
		if (timeInterval < mDelayTime) {
			isInDelayNow = true;
		}

		return isInDelayNow;
	}

	protected float getTimeInCurDuration(long startTime) {
		long t = startTime - mStartTime - mDelayTime;
		if (t > mDuration) {
			int k = 0;

			if (mIsFirstFrame) {
				mDelayTime = mRepeatDelayTime;
				mIsFirstFrame = false;
			}

			// count the cycles that have passed since mStartTime
			k++;
			t -= mDuration;
			// Example with no start delay, duration 1000 and repeat delay 500, called 2800 after
			// the start time: k = 1 + 1800 / 1500 = 2, the remainder 300 lies inside the delay, so
			// the start time moves to 2500 and 1000 is returned.
			k += t / (mDelayTime + mDuration);

			if (mRepeatCount == REPEAT_INFINITE || mHasRepeatCount + k < mRepeatCount) {
				mHasRepeatCount += k;

				long timeInFrame = t % (mDelayTime + mDuration);
				mStartTime = startTime - timeInFrame;
				if (timeInFrame < mDelayTime) {
					resetAfterCycles(k - 1);
					t = mDuration;
				} else {
					resetAfterCycles(k);
					t = timeInFrame - mDelayTime;
				}
			} else {
				// Out of repeats: the pass is clamped to its end, so the caller sees t ==
				// mDuration and calls onDurationOver.
				if (mRepeatMode == Behavior.REPEAT_NEVER) {
					t = mDuration;
					mHasRepeatCount += 1;
					mStartTime += mDelayTime + mDuration;
					mDelayTime = mRepeatDelayTime;
				} else if (mHasRepeatCount + k >= mRepeatCount) {
					k = mRepeatCount - mHasRepeatCount;
					mHasRepeatCount = mRepeatCount;

					resetAfterCycles(k);

					t = mDuration;
				}
			}
		} else if (t == mDuration) {
			if (mIsFirstFrame) {
				mDelayTime = mRepeatDelayTime;
				mIsFirstFrame = false;
			}

			// Landing exactly on the pass end counts one pass and moves the start time on by one
			// repeat delay plus duration.
			mHasRepeatCount += 1;
			mStartTime += mDelayTime + mDuration;
		}

		return t;
	}

	protected void onDurationOver(Component component, float t) {
		if (mRepeatCount == REPEAT_INFINITE || mHasRepeatCount < mRepeatCount) {
			nextDuration();
		} else {
			// Reached only with a finite count already used up, so this branch always expires the
			// behavior.
			if (mRepeatMode == Behavior.REPEAT_NEVER || mHasRepeatCount >= mRepeatCount) {
				mIsExpired = true;
				fireBehaviorExpired(component, t);
			}
		}
	}

	protected abstract void nextDuration();

	public abstract boolean animate(Component component, long startTime);

	private void fireBehaviorExpired(Component component, float actualTime) {
		for (BehaviorListener behaviorListener : mBehaviorListeners) {
			behaviorListener.behaviorExpired(this, component, actualTime);
		}
	}

	public abstract void resetAfterCycles(int cycles);

	public abstract boolean loadTexture(Map<Bitmap, Integer> textures, int[] texture, boolean result);

	public void release() {
		mBehaviorListeners.clear();
	}

}
