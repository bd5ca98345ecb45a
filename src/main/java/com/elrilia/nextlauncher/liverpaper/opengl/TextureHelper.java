package com.elrilia.nextlauncher.liverpaper.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureHelper {
	/**
	 * Uploads the bitmap into a new GL texture whose id is written to texture[0]; a null or
	 * recycled bitmap gets -1 there instead. Returns the array.
	 */
	public static int[] genTexture(Bitmap bitmap, int[] texture) {
		if (bitmap == null || bitmap.isRecycled()) {
			texture[0] = -1;
			return texture;
		}
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Clamped, because texture windows and mask coordinates may reach past the edges.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return texture;
	}

	public static void deleteTexture(int textureId) {
		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
	}
}
