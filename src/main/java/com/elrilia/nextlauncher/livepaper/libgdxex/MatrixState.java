/*
 * All state is static and shared by every caller, so drawing runs on one thread in a fixed order:
 * setInitStack, then camera and projection, then for each part push, transform, getFinalMatrix and
 * pop. Transforms change only the model matrix, and the camera and projection stay until they are
 * set again.
 */
package com.elrilia.nextlauncher.livepaper.libgdxex;

import android.opengl.Matrix;

import java.util.ArrayDeque;

/**
 * The scene's matrices: a stack of model matrices, the camera and an orthographic projection.
 * getFinalMatrix gives projection x view x model for the shaders.
 */
public class MatrixState {
	private static final float[] sProjMatrix = new float[16];
	private static final float[] sViewMatrix = new float[16];
	private static final float[] sViewModelMatrix = new float[16];
	private static final float[] sFinalMatrix = new float[16];
	private static final ArrayDeque<float[]> sStack = new ArrayDeque<float[]>();
	/**
	 * Not final, because popMatrix swaps in the saved array instead of copying into it.
	 */
	private static float[] sModelMatrix = new float[16];

	static {
		Matrix.setIdentityM(sProjMatrix, 0);
		Matrix.setIdentityM(sViewMatrix, 0);
		Matrix.setIdentityM(sModelMatrix, 0);
	}

	public static void setInitStack() {
		sStack.clear();
		Matrix.setIdentityM(sModelMatrix, 0);
	}

	public static void pushMatrix() {
		// A clone, because later transforms change sModelMatrix in place and would otherwise
		// change the saved copy too.
		sStack.push(sModelMatrix.clone());
	}

	public static void popMatrix() {
		// ArrayDeque.pop throws when the stack is empty, so every pop needs a matching push since
		// the last setInitStack.
		sModelMatrix = sStack.pop();
	}

	public static void translate(float x, float y, float z) {
		Matrix.translateM(sModelMatrix, 0, x, y, z);
	}

	public static void rotate(float angle, float x, float y, float z) {
		Matrix.rotateM(sModelMatrix, 0, angle, x, y, z);
	}

	public static void scale(float x, float y, float z) {
		Matrix.scaleM(sModelMatrix, 0, x, y, z);
	}

	public static void setCamera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
			float centerZ, float upX, float upY, float upZ) {
		Matrix.setLookAtM(sViewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
	}

	public static void setProjectOrtho(float left, float right, float bottom, float top, float near,
			float far) {
		Matrix.orthoM(sProjMatrix, 0, left, right, bottom, top, near, far);
	}

	/**
	 * The same array is returned and overwritten by each call, so it must be used before the next
	 * call.
	 */
	public static float[] getFinalMatrix() {
		Matrix.multiplyMM(sViewModelMatrix, 0, sViewMatrix, 0, sModelMatrix, 0);
		Matrix.multiplyMM(sFinalMatrix, 0, sProjMatrix, 0, sViewModelMatrix, 0);
		return sFinalMatrix;
	}
}
