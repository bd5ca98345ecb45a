/*
 * Fades a component's alpha linearly between two values during each pass of the Behavior timing
 * cycle. animate asks the base class for the time within the current pass, interpolates and pushes
 * the value to the component; under REPEAT_REVERSE the endpoints are swapped at each pass end, so
 * alternate passes run backwards.
 */
package com.elrilia.nextlauncher.liverpaper.behaviors;

import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.components.Component;

import java.util.Map;

public class AlphaBehavior extends Behavior {

	private float mStartAlpha;
	private float mEndAlpha;
	private float mCurAlpha;

	public AlphaBehavior(float startAlpha, float endAlpha, long startDelayTime, long repeatDelayTime, int duration,
			int repeatMode, int repeatCount) {
		super(startDelayTime, repeatDelayTime, duration, repeatMode, repeatCount);

		mStartAlpha = startAlpha;
		mEndAlpha = endAlpha;
		mCurAlpha = mStartAlpha;
	}

	@Override
	public boolean animate(Component component, long startTime) {
		boolean isInDelayNow = true;
		boolean durationOver = false;
		if (mRepeatCount == REPEAT_INFINITE || mHasRepeatCount <= mRepeatCount) {
			isInDelayNow = isInDelayNow(startTime);
			if (!isInDelayNow) {
				float t = getTimeInCurDuration(startTime);
				// Linear interpolation: start 0, end 1, duration 1000 and t 250 give 0.25.
				mCurAlpha = mStartAlpha + t / mDuration * (mEndAlpha - mStartAlpha);
				component.updateAlpha(mCurAlpha);
				if (t == mDuration) {
					durationOver = true;
				}
			}
		}

		if (durationOver) {
			onDurationOver(component, startTime);
		}

		// True once the current delay has passed, telling the caller to redraw.
		return !isInDelayNow;
	}

	@Override
	protected void nextDuration() {
		if (mRepeatMode == Behavior.REPEAT_REVERSE) {
			reverse();
		}
	}

	@Override
	public void resetAfterCycles(int cycles) {
		if (mRepeatMode == Behavior.REPEAT_REVERSE && cycles % 2 == 1) {
			reverse();
		}
	}

	private void reverse() {
		float tempAlpha = mStartAlpha;
		mStartAlpha = mEndAlpha;
		mEndAlpha = tempAlpha;
	}
	
	@Override
	public boolean loadTexture(Map<Bitmap, Integer> textures, int[] texture, boolean result) {
		return result;
	}

}
