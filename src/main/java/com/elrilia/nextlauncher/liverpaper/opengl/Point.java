package com.elrilia.nextlauncher.liverpaper.opengl;

/**
 * A point or vector of the scene, such as a vertex, a pivot, a velocity or a sensor reading.
 */
public class Point {
	public float mX;
	public float mY;
	public float mZ;

	public Point(float x, float y) {
		this(x, y, 0);
	}

	public Point(float x, float y, float z) {
		mX = x;
		mY = y;
		mZ = z;
	}
}
