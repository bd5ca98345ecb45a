/*
 * Plays a sequence of bitmaps on a component as textures, each shown for its own time window
 * within a pass of the Behavior timing cycle. The constructor resolves texture ids from a shared
 * bitmap-to-texture map and derives per-frame durations; loadTexture fills in ids for bitmaps not
 * yet uploaded. Each frame, animate finds the window holding the current pass time and updates the
 * component only when the frame changes; under REPEAT_REVERSE, reverse mirrors the frame order and
 * rebuilds the windows.
 */
package com.elrilia.nextlauncher.liverpaper.behaviors;

import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.components.Component;
import com.elrilia.nextlauncher.liverpaper.opengl.TextureHelper;

import java.util.Map;

public class FrameBehavior extends Behavior {
	private Bitmap[] mBitmaps;
	private int[] mTextureIds;

	private long[] mFrameStartTimes;
	private long[] mFrameEndTimes;

	private int[] mVisibility;

	private int mLastFrameId;

	private int[] mFrameDurations;

	public FrameBehavior(long startDelayTime, long repeatDelayTime, int duration, int repeatMode, int repeatCount, Bitmap[] bitmaps,
			long[] frameStartTimes, long[] frameEndTimes, int[] visibility, Map<Bitmap, Integer> textures) {
		super(startDelayTime, repeatDelayTime, duration, repeatMode, repeatCount);

		mBitmaps = bitmaps;

		if (mBitmaps != null) {
			mTextureIds = new int[bitmaps.length];

			for (int i = 0; i < bitmaps.length; i++) {
				Integer drawableVal = textures.get(bitmaps[i]);
				if (drawableVal != null) {
					mTextureIds[i] = drawableVal.intValue();
				} else {
					// -1 marks a bitmap with no texture yet; loadTexture replaces it later.
					mTextureIds[i] = -1;
				}
			}
		}
		// The arrays are kept, not copied, so reverse rewrites the caller's start, end and
		// visibility arrays.
		mFrameStartTimes = frameStartTimes;
		mFrameEndTimes = frameEndTimes;
		mVisibility = visibility;
		mLastFrameId = -1;

		mFrameDurations = new int[mFrameStartTimes.length];
		for (int i = 0; i < mFrameStartTimes.length; i++) {
			mFrameDurations[i] = (int) (mFrameEndTimes[i] - mFrameStartTimes[i]);
		}

	}

	@Override
	public boolean animate(Component component, long startTime) {
		boolean isPaint = false;

		boolean isInDelayNow = true;
		boolean durationOver = false;
		if (mRepeatCount == REPEAT_INFINITE || mHasRepeatCount <= mRepeatCount) {
			isInDelayNow = isInDelayNow(startTime);
			if (!isInDelayNow) {
				float curTime = getTimeInCurDuration(startTime);

				int idx = -1;
				for (int i = 0; i < mFrameStartTimes.length; i++) {
					// Windows are inclusive at both ends, so at a shared boundary the earlier
					// frame wins.
					if (curTime >= mFrameStartTimes[i] && curTime <= mFrameEndTimes[i]) {
						idx = i;
						break;
					}
				}

				// Outside every window the component is hidden and the last frame is forgotten, so
				// the next matching frame is pushed again.
				if (idx == -1) {
					component.updateVisibility(0);
					mLastFrameId = idx;
				} else if (idx != mLastFrameId) {
					component.updateTexture(mTextureIds[idx]);
					if (mVisibility != null) {
						component.updateVisibility(mVisibility[idx]);
					}
					mLastFrameId = idx;
				}

				if (curTime == mDuration) {
					durationOver = true;
				}
			}
		}

		if (durationOver) {
			onDurationOver(component, startTime);
		}

		if (!isInDelayNow) {
			isPaint = true;
		}

		return isPaint;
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
		int tail = mFrameDurations.length;
		int head = -1;
		int mid = mFrameDurations.length / 2;
		// Swaps mirrored pairs; with an odd count the middle frame stays put.
		for (int i = 0; i < mid; i++) {
			head++;
			tail--;
			int temp = mFrameDurations[head];
			mFrameDurations[head] = mFrameDurations[tail];
			mFrameDurations[tail] = temp;

			temp = mTextureIds[head];
			mTextureIds[head] = mTextureIds[tail];
			mTextureIds[tail] = temp;

			if (mVisibility != null) {
				temp = mVisibility[head];
				mVisibility[head] = mVisibility[tail];
				mVisibility[tail] = temp;
			}
		}

		// Windows are rebuilt back to back from 0: durations 100 and 200 with windows [0,100] and
		// [100,300] reverse to [0,200] and [200,300].
		int length = mFrameStartTimes.length;
		long frameStartTime = 0;
		for (int i = 0; i < length; i++) {
			mFrameStartTimes[i] = frameStartTime;
			frameStartTime += mFrameDurations[i];
			mFrameEndTimes[i] = frameStartTime;
		}
	}

	@Override
	public void release() {
		super.release();

		mTextureIds = null;
		mFrameStartTimes = null;
		mFrameEndTimes = null;
		mFrameDurations = null;
		mVisibility = null;
		mBitmaps = null;
	}
	
	@Override
	public boolean loadTexture(Map<Bitmap, Integer> textures, int[] texture, boolean result) {
		if (mBitmaps != null) {
			for (int i = 0; i < mBitmaps.length; i++) {
				Bitmap bitmap = mBitmaps[i];
				if (bitmap != null) {
					Integer textureVal = textures.get(bitmap);
					if (textureVal == null) {
						int textureId = TextureHelper.genTexture(bitmap, texture)[0];
						if (textureId != -1) {
							result |= true;
							// On success the scratch slot texture[0] is reset to -1 and the new id
							// is stored both here and in the shared map, so other behaviors reuse
							// it.
							texture[0] = -1;
							mTextureIds[i] = textureId;
							textures.put(bitmap, textureId);
						}
					} else {
						mTextureIds[i] = textureVal.intValue();
						result |= true;
					}
				}
			}
		}

		return result;
	}

}
