/*
 * Drives LightDots directly on a 1080 x 1920 scene with a 32-pixel dot bitmap. One test follows a
 * first-launch burst of dots from its start to its expiry. The other pushes ambient dots off
 * screen and checks that one render wraps them back. Fields are read by reflection, so the tests
 * hold the same list and array the object changes as it renders.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.shaders.Shader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightDotsTest {
	private LightDots dots;

	@Before
	public void setUp() {
		dots = new LightDots(1080, 1920, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
		dots.loadShader(new HashMap<Integer, Shader>(), RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstLaunchDotsStayAtTheEndUntilChangeEndThenTheBurstExpires() {
		// Starts at 540,900 heading for 200,300 with the first-launch flag set. After 300 frames
		// each of the 8 dots must still sit 16 up and left of the end, within 5.
		dots.updateStartPosition(540, 900, null, 200, 300, true);
		List<LightDot> burst = ReflectionHelpers.getField(dots, "mLightDots");
		for (int i = 0; i < 300; i++) {
			dots.render();
		}
		assertEquals(8, burst.size());
		for (LightDot dot : burst) {
			assertEquals(200 - 16, dot.mX, 5);
			assertEquals(300 - 16, dot.mY, 5);
			// The quad is centred on the dot, in scene coordinates with y up.
			assertEquals(dot.mX - 540, (dot.mVertexBuffer.get(0) + dot.mVertexBuffer.get(3)) / 2, 1e-3);
			// The scene origin is the screen centre, so a dot at mY 284 gives a quad centre y of
			// 960 - 284 = 676.
			assertEquals(960 - dot.mY, (dot.mVertexBuffer.get(1) + dot.mVertexBuffer.get(7)) / 2, 1e-3);
		}
		// One render after changeEnd must empty the burst list and mark the whole set expired.
		dots.changeEnd();
		dots.render();
		assertTrue(burst.isEmpty());
		assertTrue((Boolean) ReflectionHelpers.getField(dots, "mIsExpired"));
	}

	@Test
	public void ambientDotsThatLeaveTheScreenWrapAround() {
		LightDot[] ambient = ReflectionHelpers.getField(dots, "mRandomLightDots");
		// Past the 1080 right edge, so the render must move it to 20 plus its own width beyond the
		// left edge, with a rightward velocity.
		ambient[0].mX = 1200;
		ambient[1].mY = -100;
		// Kept inside horizontally so that only its vertical wrap is tested: 20 below the 1920
		// bottom, moving up.
		ambient[1].mX = 500;
		dots.render();
		assertEquals(-20 - ambient[0].mWidth, ambient[0].mX, 0);
		assertTrue(ambient[0].mVX > 0);
		assertEquals(1920 + 20, ambient[1].mY, 0);
		assertTrue(ambient[1].mVY < 0);
	}
}
