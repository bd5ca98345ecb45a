/*
 * Draws the text for 16 on a 64 by 32 bitmap under Robolectric and expects a positive texture id
 * that is also written into the array given to the constructor.
 */
package com.elrilia.nextlauncher.liverpaper.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameTimeBmpTest {
	@Test
	public void drawTimeTextReturnsTheUploadedTextureId() {
		int[] texture = new int[1];
		int id = new FrameTimeBmp(texture, 64, 32).drawTimeText(16);
		assertTrue(id > 0);
		assertEquals(texture[0], id);
	}
}
