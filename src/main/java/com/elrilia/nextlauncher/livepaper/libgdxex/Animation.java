package com.elrilia.nextlauncher.livepaper.libgdxex;

import java.util.ArrayList;

/**
 * Maps a state time to an index into keyFrames, which holds frame values rather than textures;
 * playMode picks how indices advance past the end.
 */
public class Animation {
	public static final int NORMAL = 0;
	public static final int REVERSED = 1;
	public static final int LOOP = 2;
	public static final int LOOP_REVERSED = 3;
	public static final int LOOP_PINGPONG = 4;
	public static final int LOOP_RANDOM = 5;
	
	public final float frameDuration;
	public final float animationDuration;

	final int[] keyFrames;

	private int playMode = NORMAL;

	/**
	 * Constructor, storing the frame duration and key frames.
	 * 
	 * @param frameDuration
	 * @param keyFrames
	 */
	public Animation (float frameDuration, ArrayList<Integer> keyFrames) {
		this.frameDuration = frameDuration;
		// Total length of one pass, e.g. 4 frames at 0.1 gives 0.4.
		this.animationDuration = keyFrames.size() * frameDuration;
		this.keyFrames = new int[keyFrames.size()];
		for (int i = 0, n = keyFrames.size(); i < n; i++)
			this.keyFrames[i] = keyFrames.get(i);

		playMode = NORMAL;
	}
	
	public Animation (float frameDuration, ArrayList<Integer> keyFrames, int playType) {
		this.frameDuration = frameDuration;
		this.animationDuration = keyFrames.size() * frameDuration;
		this.keyFrames = new int[keyFrames.size()];
		for (int i = 0, n = keyFrames.size(); i < n; i++)
			this.keyFrames[i] = keyFrames.get(i);

		playMode = playType;
	}

	public Animation (float frameDuration, int... keyFrames) {
		this.frameDuration = frameDuration;
		this.animationDuration = keyFrames.length * frameDuration;
		// The varargs array is stored, not copied, so later writes by the caller change this
		// animation.
		this.keyFrames = keyFrames;
		playMode = NORMAL;
	}

	/** Returns a frame based on the so called state time. This is the amount of time that has passed since the creation of this
	 * Animation. The play mode is temporarily switched to a looping or non-looping variant according to <code>looping</code>.
	 * 
	 * @param stateTime the time that passed since the creation of this animation.
	 * @return the key frame for the given state time.
	 **/
	public int getKeyFrame (float stateTime, boolean looping) {
		// The looping override is temporary; the stored mode is put back before returning.
		int oldPlayMode = playMode;
		// If looping is true and no looping mode is set we go to a looping mode. If looping is false and a looping mode is
		// set we go to the matching non-looping mode.
		if (looping && (playMode == NORMAL || playMode == REVERSED)) {
			if (playMode == NORMAL)
				playMode = LOOP;
			else
				playMode = LOOP_REVERSED;
		} else if (!looping && !(playMode == NORMAL || playMode == REVERSED)) {
			if (playMode == LOOP_REVERSED) {
				playMode = REVERSED;
			} else {
				playMode = NORMAL;
			}
		}
		
		int frame = getKeyFrame(stateTime);
		playMode = oldPlayMode;
		return frame;
	}

	/** Return a frame based on the so called state time. This is the amount of time that has passed since the creation of this
	 * Animation. The current <code>playMode</code> is used as is.
	 * 
	 * @param stateTime
	 * @return the key frame for the given state time. */
	public int getKeyFrame (float stateTime) {
		int frameNumber = getKeyFrameIndex(stateTime);
		return keyFrames[frameNumber];
	}

	/** Returns the current frame number.
	 * 
	 * @param stateTime
	 * @return current frame number */
	public int getKeyFrameIndex (float stateTime) {
		// A single frame needs no division, and this also keeps the ping-pong modulus below from
		// being zero.
		if (keyFrames.length == 1) return 0;

		// Truncates toward zero, so 0.25 / 0.1 gives frame 2.
		int frameNumber = (int)(stateTime / frameDuration);

		switch (playMode) {
		case NORMAL:
			frameNumber = Math.min(keyFrames.length - 1, frameNumber);
			break;
		case LOOP:
			frameNumber = frameNumber % keyFrames.length;
			break;
		case LOOP_PINGPONG:
			// A ping-pong cycle visits each inner frame twice, e.g. 4 frames give a period of 6:
			// 0,1,2,3,2,1.
			frameNumber = frameNumber % ((keyFrames.length * 2) - 2);
			// Folds the second half back, e.g. with 4 frames index 4 becomes 2 and index 5 becomes
			// 1.
			if (frameNumber >= keyFrames.length) frameNumber = keyFrames.length - 2 - (frameNumber - keyFrames.length);
			break;
		case LOOP_RANDOM:
			// Ignores stateTime, so each call may return a different frame.
			frameNumber = MathUtils.random(keyFrames.length - 1);
			break;
		case REVERSED:
			// Clamps at the first frame once time runs past the end.
			frameNumber = Math.max(keyFrames.length - frameNumber - 1, 0);
			break;
		case LOOP_REVERSED:
			frameNumber = frameNumber % keyFrames.length;
			frameNumber = keyFrames.length - frameNumber - 1;
			break;
		default:
			frameNumber = Math.min(keyFrames.length - 1, frameNumber);
			break;
		}

		return frameNumber;
	}

	/** @return the playMode */
	public int getPlayMode () {
		return playMode;
	}

	/** Sets the {@link Animation} playback mode.
	 * @param playMode */
	public void setPlayMode (int playMode) {
		this.playMode = playMode;
	}

	/** Whether the animation would be finished if played without looping. The play mode is not taken into account.
	 * @param stateTime
	 * @return whether the state time is past the last key frame.
	 */
	public boolean isAnimationFinished (float stateTime) {
		// Counts one past the last frame as finished, e.g. 3 frames at 0.1 finish once stateTime
		// reaches 0.3.
		int frameNumber = (int)(stateTime / frameDuration);
		return keyFrames.length - 1 < frameNumber;
	}
}
