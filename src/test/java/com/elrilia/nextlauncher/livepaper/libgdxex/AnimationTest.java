/*
 * Checks which frame is picked for each play mode, with four frames of 0.1 s each, so the index is
 * time / 0.1, truncated.
 */
package com.elrilia.nextlauncher.livepaper.libgdxex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnimationTest {
	private final Animation animation = new Animation(0.1f, 10, 11, 12, 13);

	private int frameAt(int playMode, float time) {
		animation.setPlayMode(playMode);
		return animation.getKeyFrame(time);
	}

	@Test
	public void playModesPickTheirFrames() {
		// 0.25 gives index 2, frame 12; 0.95 gives index 9, clamped to the last frame; LOOP takes
		// 5 mod 4 = 1; ping-pong goes up and back down over six frames.
		assertEquals(12, frameAt(Animation.NORMAL, 0.25f));
		assertEquals(13, frameAt(Animation.NORMAL, 0.95f));
		assertEquals(11, frameAt(Animation.LOOP, 0.55f));
		int[] pingPong = { 10, 11, 12, 13, 12, 11, 10 };
		for (int i = 0; i < pingPong.length; i++) {
			assertEquals(pingPong[i], frameAt(Animation.LOOP_PINGPONG, i * 0.1f + 0.05f));
		}
		assertEquals(13, frameAt(Animation.REVERSED, 0.05f));
		assertEquals(10, frameAt(Animation.REVERSED, 0.95f));
		assertEquals(12, frameAt(Animation.LOOP_REVERSED, 0.55f));
	}

	@Test
	public void loopingOverrideLastsOneCallAndFinishingIsPassingTheLastFrame() {
		animation.setPlayMode(Animation.NORMAL);
		// The true flag loops this one call (4 mod 4 = 0) and leaves the play mode as it was. With
		// false, looping modes clamp instead.
		assertEquals(10, animation.getKeyFrame(0.45f, true));
		assertEquals(Animation.NORMAL, animation.getPlayMode());
		animation.setPlayMode(Animation.LOOP_REVERSED);
		assertEquals(10, animation.getKeyFrame(0.95f, false));
		animation.setPlayMode(Animation.LOOP_PINGPONG);
		assertEquals(13, animation.getKeyFrame(0.95f, false));
		assertEquals(Animation.LOOP_PINGPONG, animation.getPlayMode());
		// At 0.35 s the index is 3, the last frame; at 0.45 s it is 4, past the last frame.
		assertFalse(animation.isAnimationFinished(0.35f));
		assertTrue(animation.isAnimationFinished(0.45f));
	}
}
