package com.elrilia.nextlauncher.liverpaper.shaders;

import android.opengl.GLES20;

/**
 * The program of vertex_mask.sh and frag_mask.sh: a source texture shown through a mask texture
 * with coordinates of its own, within a radius of a centre.
 */
public class MaskShader extends Shader {
	private int mMaskTexCoordHandle;
	private int mRadiusHandle;
	private int mCenterHandle;
	private int mSrcTexHandle;
	private int mMaskTexHandle;

	public MaskShader(int program) {
		super(program);
		mMaskTexCoordHandle = GLES20.glGetAttribLocation(program, "aMaskTexCoord");
		mRadiusHandle = GLES20.glGetUniformLocation(program, "uRadius");
		mCenterHandle = GLES20.glGetUniformLocation(program, "uCenter");
		mSrcTexHandle = GLES20.glGetUniformLocation(program, "sTexture");
		mMaskTexHandle = GLES20.glGetUniformLocation(program, "sMaskTexture");
	}

	public int getMaskTexCoordHandle() {
		return mMaskTexCoordHandle;
	}

	public int getRadiusHandle() {
		return mRadiusHandle;
	}

	public int getCenterHandle() {
		return mCenterHandle;
	}

	public int getSrcTexHandle() {
		return mSrcTexHandle;
	}

	public int getMaskTexHandle() {
		return mMaskTexHandle;
	}
}
