package com.elrilia.nextlauncher.liverpaper.shaders;

import android.opengl.GLES20;

/**
 * A linked GL program with the handles that every component sets: the final matrix, the alpha,
 * the vertex position and the texture coordinate.
 */
public abstract class Shader {
	private int mProgramHandle;
	private int mMVPMatrixHandle;
	private int mAlphaHandle;
	private int mPositionHandle;
	private int mTexCoordHandle;

	public Shader(int program) {
		mProgramHandle = program;
		mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		mAlphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
		mPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		mTexCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
	}

	public int getProgramHandle() {
		return mProgramHandle;
	}

	public int getMVPMatrixHandle() {
		return mMVPMatrixHandle;
	}

	public int getAlphaHandle() {
		return mAlphaHandle;
	}

	public int getPositionHandle() {
		return mPositionHandle;
	}

	public int getTexCoordHandle() {
		return mTexCoordHandle;
	}
}
