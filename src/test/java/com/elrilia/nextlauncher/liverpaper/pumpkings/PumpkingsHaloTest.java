/*
 * Sets up a PumpkingsHalo over a 200 x 200 quad and a 100 x 100 mask. It checks that the mask's
 * texture window tracks the centre passed to updateTexCoord. Shader load, texture upload and one
 * render must also run on empty caches.
 */
package com.elrilia.nextlauncher.liverpaper.pumpkings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.opengl.Point;
import com.elrilia.nextlauncher.liverpaper.shaders.Shader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PumpkingsHaloTest {
	/**
	 * Reads the first vertex's u and v as right and top, the second's u as left and the third's v
	 * as bottom, matching the vertex order given to initVertex.
	 */
	private static void assertMask(PumpkingsHalo halo, float left, float right, float top, float bottom) {
		assertEquals(right, halo.mMaskTexCoordBuffer.get(0), 1e-6);
		assertEquals(top, halo.mMaskTexCoordBuffer.get(1), 1e-6);
		assertEquals(left, halo.mMaskTexCoordBuffer.get(2), 1e-6);
		assertEquals(bottom, halo.mMaskTexCoordBuffer.get(5), 1e-6);
	}

	@Test
	public void maskCoordinatesFollowTheCentreAndTheHaloDraws() {
		Context context = RuntimeEnvironment.getApplication();
		// A 200 x 200 source at -100..100 with a 100 x 100 mask.
		PumpkingsHalo halo = new PumpkingsHalo(context, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888),
				Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 0, 0, 50);
		halo.initVertex(new Point[] { new Point(100, 100), new Point(-100, 100), new Point(-100, -100),
				new Point(100, -100) });
		halo.initPosition(-100, 100, 100, -100, 0);
		halo.initIndexes(1);
		halo.initTexCoord(0, 1, 0, 1, 1);
		halo.updateTexCoord(new float[] { 0, 0 });
		// With the centre at 0,0 the 200-pixel quad spans two mask widths, so each window runs
		// from -0.5 to 1.5.
		assertMask(halo, -0.5f, 1.5f, -0.5f, 1.5f);
		halo.updateTexCoord(new float[] { 50, -50 });
		// Moving the centre by 50 in x and -50 in y shifts both ranges by -0.5, half the mask's
		// 100 pixels, so y counts the opposite way to x.
		assertMask(halo, -1f, 1f, -1f, 1f);

		halo.loadShader(new HashMap<Integer, Shader>(), context);
		halo.loadTexture(new HashMap<Bitmap, Integer>(), new int[1], true);
		// There is no assertion here: the test passes as long as the draw path doesn't throw.
		halo.render(0, 1f);
	}
}
