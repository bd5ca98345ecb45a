/*
 * Times are absolute milliseconds, and a behaviour's first animate call marks its start; the start
 * delay, passes and gaps are counted from there. Results are read back from the Mask, whose alpha
 * is 1 and whose texture id is 0 until a behaviour sets them. One list collects the expiry calls
 * of both behaviour and container listeners.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.behaviors.AlphaBehavior;
import com.elrilia.nextlauncher.liverpaper.behaviors.Behavior;
import com.elrilia.nextlauncher.liverpaper.behaviors.BehaviorContainer;
import com.elrilia.nextlauncher.liverpaper.behaviors.BehaviorContainerListener;
import com.elrilia.nextlauncher.liverpaper.behaviors.BehaviorListener;
import com.elrilia.nextlauncher.liverpaper.behaviors.FrameBehavior;
import com.elrilia.nextlauncher.liverpaper.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Behaviour timing through AlphaBehavior and FrameBehavior, and BehaviorContainer, on a Mask.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorTest {
	/**
	 * Built with null arguments; no test here loads its texture or shader.
	 */
	private final Mask mask = new Mask(null, null);
	private final List<String> expired = new ArrayList<String>();
	private final Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	private final Bitmap second = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	private float alphaAt(Behavior behavior, long time) {
		behavior.animate(mask, time);
		return mask.mCurAlpha;
	}

	private int frameAt(Behavior behavior, long time) {
		behavior.animate(mask, time);
		return mask.getTextureId();
	}

	/** Two 100 ms frames, of textures 11 and 12. */
	private FrameBehavior frames(long startDelay, int repeatMode) {
		// The map gives each bitmap its texture id, which frameAt reads back from the mask.
		Map<Bitmap, Integer> textures = new HashMap<Bitmap, Integer>();
		textures.put(first, 11);
		textures.put(second, 12);
		return new FrameBehavior(startDelay, 0, 200, repeatMode, Behavior.REPEAT_INFINITE,
				new Bitmap[] { first, second }, new long[] { 0, 100 }, new long[] { 100, 200 }, null, textures);
	}

	@Test
	public void startDelayHoldsTheBehaviourBack() {
		AlphaBehavior fade = new AlphaBehavior(0, 1, 100, 0, 200, Behavior.REPEAT_RESTART, 0);
		// 1000 marks the start. Up to 1099 the 100 ms delay holds, animate returns false and alpha
		// stays 1. At 1150 the pass is 50 of 200 ms in, so alpha is 0.25.
		assertFalse(fade.animate(mask, 1000));
		assertFalse(fade.animate(mask, 1099));
		assertEquals(1f, mask.mCurAlpha, 0);
		assertEquals(0.25f, alphaAt(fade, 1150), 1e-6);
		FrameBehavior frames = frames(100, Behavior.REPEAT_RESTART);
		// Before the delay ends, the id stays 0. 50 ms into the pass falls in the first frame,
		// which runs from 0 to 100.
		assertEquals(0, frameAt(frames, 1000));
		assertEquals(11, frameAt(frames, 1150));
	}

	@Test
	public void repeatCountGivesOneMorePassThenTheBehaviourExpiresAndTellsItsListener() {
		AlphaBehavior fade = new AlphaBehavior(0, 1, 0, 0, 100, Behavior.REPEAT_RESTART, 1);
		fade.addBehaviorListener(new BehaviorListener() {
			public void behaviorApply(Behavior behavior, Component component, float time) {
			}

			public void behaviorExpired(Behavior behavior, Component component, float time) {
				expired.add("fade");
			}
		});
		// Repeat count 1 gives two passes, 1000-1100 and 1100-1200. 1150 is halfway through the
		// second pass, and 1250 is past its end, so alpha clamps to 1, the behaviour expires and
		// its listener fires once.
		assertEquals(0f, alphaAt(fade, 1000), 0);
		assertEquals(0.5f, alphaAt(fade, 1150), 1e-6);
		assertFalse(fade.isExpired());
		assertEquals(1f, alphaAt(fade, 1250), 0);
		assertTrue(fade.isExpired());
		assertEquals(1, expired.size());
		// A single pass whose end falls between two frames ends as well.
		AlphaBehavior once = new AlphaBehavior(0, 1, 0, 0, 100, Behavior.REPEAT_NEVER, 0);
		alphaAt(once, 1000);
		assertEquals(1f, alphaAt(once, 1130), 0);
		assertTrue(once.isExpired());
	}

	@Test
	public void reverseRepeatsSwapTheEnds() {
		AlphaBehavior fade = new AlphaBehavior(0, 1, 0, 0, 100, Behavior.REPEAT_REVERSE, Behavior.REPEAT_INFINITE);
		// With the ends swapped, the second pass runs from 1 back to 0, so 25 ms into it gives
		// 0.75.
		assertEquals(0f, alphaAt(fade, 1000), 0);
		assertEquals(1f, alphaAt(fade, 1100), 0);
		assertEquals(0.75f, alphaAt(fade, 1125), 1e-6);
		FrameBehavior frames = frames(0, Behavior.REPEAT_REVERSE);
		// Each frame pass lasts 200 ms. 1250 is 50 ms into the backward pass, which reads as 150
		// ms, the second frame; 1350 reads as 50 ms, the first frame.
		assertEquals(11, frameAt(frames, 1000));
		assertEquals(12, frameAt(frames, 1200));
		assertEquals(12, frameAt(frames, 1250));
		assertEquals(11, frameAt(frames, 1350));
	}

	@Test
	public void skippedFramesLandInTheRightPass() {
		// 100 ms passes with 50 ms between them: 1370 is 70 ms into the third pass, 1220 is 70 ms
		// into the second, which runs backwards when the ends swap.
		AlphaBehavior restart = new AlphaBehavior(0, 1, 0, 50, 100, Behavior.REPEAT_RESTART, Behavior.REPEAT_INFINITE);
		alphaAt(restart, 1000);
		// Passes start every 150 ms, at 1000, 1150 and 1300, so 1370 gives 70 / 100 = 0.7.
		assertEquals(0.7f, alphaAt(restart, 1370), 1e-6);
		AlphaBehavior reverse = new AlphaBehavior(0, 1, 0, 50, 100, Behavior.REPEAT_REVERSE, Behavior.REPEAT_INFINITE);
		alphaAt(reverse, 1000);
		assertEquals(0.3f, alphaAt(reverse, 1220), 1e-6);
		FrameBehavior frames = frames(0, Behavior.REPEAT_REVERSE);
		frameAt(frames, 1000);
		// With no gap, 1350 is 150 ms into the backward second pass, 1200-1400, which reads as 50
		// ms, the first frame.
		assertEquals(11, frameAt(frames, 1350));
	}

	@Test
	public void containerAddsOnTheNextPassDropsExpiredBehavioursAndSaysWhenItIsEmpty() {
		BehaviorContainer container = new BehaviorContainer();
		container.addBehaviorContainerListener(new BehaviorContainerListener() {
			public void behaviorContainerExpired(BehaviorContainer behaviorContainer, Component component, float time) {
				expired.add("container");
			}
		});
		container.addBehavior(new AlphaBehavior(0, 1, 0, 0, 100, Behavior.REPEAT_RESTART, 0));
		// The first animate only takes in the added behaviour, so alpha stays 1; the second
		// applies it at its start, 0. By 1200 its single pass is over, so it expires and is
		// dropped, and the now-empty container calls its listener once.
		container.animate(mask, 1000);
		assertEquals(1f, mask.mCurAlpha, 0);
		assertEquals(1, container.sizeOfBehaviors());
		container.animate(mask, 1000);
		assertEquals(0f, mask.mCurAlpha, 0);
		assertTrue(expired.isEmpty());
		container.animate(mask, 1200);
		assertEquals(0, container.sizeOfBehaviors());
		assertEquals(1, expired.size());
	}
}
