package com.elrilia.nextlauncher.liverpaper.opengl;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Map;

public class TextureBuilder {
	/**
	 * Uploads the bitmap and records bitmap -> texture id in textures. Returns the id, or -1 when
	 * the bitmap can't be uploaded.
	 */
	public static int loadTexture(Bitmap bitmap, int[] texture, Map<Bitmap, Integer> textures) {
		int textureId = TextureHelper.genTexture(bitmap, texture)[0];
		if (textureId != -1) {
			textures.put(bitmap, textureId);
		}
		return textureId;
	}

	/**
	 * Uploads each bitmap that has no texture in textures yet.
	 */
	public static void loadAllTexture(Collection<Bitmap> bitmaps, Map<Bitmap, Integer> textures) {
		int[] texture = new int[1];
		for (Bitmap bitmap : bitmaps) {
			if (!textures.containsKey(bitmap)) {
				loadTexture(bitmap, texture, textures);
			}
		}
	}
}
