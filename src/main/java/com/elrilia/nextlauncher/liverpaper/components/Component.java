package com.elrilia.nextlauncher.liverpaper.components;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrilia.nextlauncher.liverpaper.behaviors.Behavior;
import com.elrilia.nextlauncher.liverpaper.behaviors.BehaviorContainer;
import com.elrilia.nextlauncher.liverpaper.opengl.Point;
import com.elrilia.nextlauncher.liverpaper.shaders.Shader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

/**
 * Base of the scene's drawn parts: vertex and index buffers, bounds, visibility, the initial alpha
 * and the behaviours that animate the part. Each part loads its own texture and shader and
 * renders itself.
 */
public abstract class Component {
	protected FloatBuffer mVertexBuffer;
	protected ByteBuffer mIndexBuffer;
	protected int mIndexAmount;
	protected int mVisibility = 1;
	protected BehaviorContainer mBehaviorContainer;
	protected float mInitAlpha = 1.0f;
	protected float mX;
	protected float mY;
	protected float mZ;
	private float mWidth;
	private float mHeight;

	/**
	 * Packs x, y, z of each point into the vertex buffer and returns the packed array.
	 */
	public float[] initVertex(Point[] points) {
		float[] vertices = new float[points.length * 3];
		int index = -1;
		for (Point point : points) {
			vertices[++index] = point.mX;
			vertices[++index] = point.mY;
			vertices[++index] = point.mZ;
		}
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		updateVertices(vertices);
		return vertices;
	}

	public void updateVertices(float[] vertices) {
		mVertexBuffer.clear();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
	}

	/**
	 * Records the bounds, with y growing upward: mX and mY hold the left-top corner.
	 */
	public void initPosition(float left, float right, float top, float bottom, float z) {
		mX = left;
		mY = top;
		mZ = z;
		mWidth = right - left;
		mHeight = top - bottom;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	/**
	 * Two triangles, (0,1,2) and (0,2,3), for each quad of four vertices.
	 */
	public byte[] initIndexes(int quadsAmount) {
		byte[] quad = { 0, 1, 2, 0, 2, 3 };
		byte[] indexes = new byte[quadsAmount * 6];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = (byte) (quad[i % 6] + i / 6 * 4);
		}
		fillIndexBuffer(indexes);
		return indexes;
	}

	protected void fillIndexBuffer(byte[] indexes) {
		mIndexBuffer = ByteBuffer.allocateDirect(indexes.length);
		mIndexBuffer.put(indexes);
		mIndexBuffer.position(0);
		mIndexAmount = indexes.length;
	}

	/**
	 * Parts without texture coordinates, alpha or texture of their own ignore these updates.
	 */
	public void updateTexCoord(float[] texCoords) {
	}

	public void updateAlpha(float alpha) {
	}

	public void updateTexture(int textureId) {
	}

	public void initAlpha(float alpha) {
		mInitAlpha = alpha;
	}

	public void updateVisibility(int visibility) {
		mVisibility = visibility;
	}

	public boolean isVisible() {
		return mVisibility == 1;
	}

	/**
	 * Run before the behaviours of each frame; the base part keeps no per-frame state to reset.
	 */
	protected void initTransform() {
	}

	public boolean animate(long time) {
		return mBehaviorContainer != null && mBehaviorContainer.animate(this, time);
	}

	public void addBehavior(Behavior behavior) {
		if (mBehaviorContainer == null) {
			mBehaviorContainer = new BehaviorContainer();
		}
		mBehaviorContainer.addBehavior(behavior);
	}

	public void clearBehavior() {
		if (mBehaviorContainer != null) {
			mBehaviorContainer.clearBehaviors();
		}
	}

	public abstract void reset();

	public abstract boolean loadTexture(Map<Bitmap, Integer> textures, int[] texture, boolean result);

	public abstract boolean loadShader(Map<Integer, Shader> shaders, Context context);

	public abstract void render(long time, float alpha);

	public void release() {
		mVertexBuffer.clear();
		mIndexBuffer.clear();
		if (mBehaviorContainer != null) {
			mBehaviorContainer.release();
		}
	}
}
