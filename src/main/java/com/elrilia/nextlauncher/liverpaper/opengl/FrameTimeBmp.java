/*
 * Draws a number as black text on a white bitmap and uploads that bitmap through TextureHelper
 * into a caller-supplied texture id array. drawTimeText returns the first id from that array.
 * Create the object once per size, call drawTimeText for each new value, then call release to
 * recycle the bitmap.
 */
package com.elrilia.nextlauncher.liverpaper.opengl;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 帧率
 */
public class FrameTimeBmp {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaint;
	private Rect mRect;
	private int mTexture[];

	public FrameTimeBmp(int[] texture, int w, int h) {
		mBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPaint = new Paint();
		mPaint.setTextSize(30);
		mPaint.setAntiAlias(true);
		mRect = new Rect(0, 0, w, h);
		mTexture = texture;
	}

	public int drawTimeText(long time) {
		mPaint.setColor(Color.WHITE);
		// Filling the whole rectangle white erases the previous value's text before the new text
		// is drawn.
		mCanvas.drawRect(mRect, mPaint);
		mPaint.setColor(Color.BLACK);
		String fps = String.valueOf(time);
		// The text baseline sits on the bitmap's bottom edge, so any descenders fall outside the
		// bitmap.
		mCanvas.drawText(fps, mRect.left, mRect.bottom, mPaint);
		// 生成FPS图片
		TextureHelper.genTexture(mBitmap, mTexture);
		return mTexture[0];
	}

	public void release() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
