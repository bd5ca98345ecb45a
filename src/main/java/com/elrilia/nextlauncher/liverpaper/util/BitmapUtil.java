package com.elrilia.nextlauncher.liverpaper.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The scene's bitmaps, cached by resource id.
 */
public class BitmapUtil {
	private static final Map<Integer, Bitmap> sBitmaps = new HashMap<Integer, Bitmap>();

	public static void loadBitmapsFromDrawable(Resources resources, int[] ids) {
		for (int id : ids) {
			loadBitmapFromDrawable(resources, id);
		}
	}

	/**
	 * Returns the cached bitmap of the drawable, decoding and caching it on first use.
	 */
	public static Bitmap loadBitmapFromDrawable(Resources resources, int id) {
		Bitmap bitmap = sBitmaps.get(id);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(resources, id);
			sBitmaps.put(id, bitmap);
		}
		return bitmap;
	}

	/**
	 * Returns the cached bitmap, or null.
	 */
	public static Bitmap loadBitmapFromCache(int id) {
		return sBitmaps.get(id);
	}

	/**
	 * Draws the drawable stretched to width x height and caches the result under id, in place of
	 * what was there.
	 */
	public static Bitmap loadBitmapFromNinePatch(Resources resources, int id, int width, int height) {
		Drawable drawable = resources.getDrawable(id, null);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		sBitmaps.put(id, bitmap);
		return bitmap;
	}

	/**
	 * Returns a mutable copy of the bitmap at width x height, cached under id.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int id) {
		Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
		sBitmaps.put(id, scaled);
		return scaled;
	}

	public static Collection<Bitmap> getBitmaps() {
		return sBitmaps.values();
	}

	public static void release(int id) {
		Bitmap bitmap = sBitmaps.remove(id);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public static void release() {
		for (Bitmap bitmap : sBitmaps.values()) {
			bitmap.recycle();
		}
		sBitmaps.clear();
	}
}
