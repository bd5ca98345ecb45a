/*
 * Builds each program from two GLSL text assets. Both assets are read whole, compiled and linked,
 * and the program is wrapped in the Shader subclass chosen by the id and stored in the caller's
 * map. Every GLES20 call needs a current GL context, so these methods run on the GL thread. A
 * failure is logged and leaves the map as it was.
 */
package com.elrilia.nextlauncher.liverpaper.shaders;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Builds the shared programs from the GLSL assets: id 1 is the ImageShader, id 4 the MaskShader.
 */
public class ShaderBuilder {
	private static final String TAG = "ShaderBuilder";

	public static void loadAllShader(Map<Integer, Shader> shaders, Context context) {
		// A failed build leaves its id out of the map; the other program still loads.
		loadShader(1, "vertex.sh", "frag.sh", shaders, context);
		loadShader(4, "vertex_mask.sh", "frag_mask.sh", shaders, context);
	}

	/**
	 * Compiles and links the two assets and puts the wrapped program in shaders under id. Returns
	 * it, or null when an asset can't be read or the program doesn't build.
	 */
	public static Shader loadShader(int id, String vertexAsset, String fragAsset,
			Map<Integer, Shader> shaders, Context context) {
		int program;
		try {
			program = createProgram(readAsset(context, vertexAsset), readAsset(context, fragAsset));
		} catch (IOException e) {
			Log.e(TAG, "can't read " + vertexAsset + " or " + fragAsset, e);
			return null;
		}
		if (program == 0) {
			return null;
		}
		// Only id 4 gets the mask handles; any other id is wrapped as an ImageShader.
		Shader shader = id == 4 ? new MaskShader(program) : new ImageShader(program);
		shaders.put(id, shader);
		return shader;
	}

	private static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads in 1024-byte chunks until read returns -1; the finally closes the stream even
			// when a read throws.
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static int createProgram(String vertexSource, String fragSource) {
		int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragShader = compile(GLES20.GL_FRAGMENT_SHADER, fragSource);
		// The failed compile has already been logged in compile, and no program is created.
		if (vertexShader == 0 || fragShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragShader);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A zero link status means the link failed, and the log gives the reason.
		if (status[0] == 0) {
			Log.e(TAG, GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// The info log is read before the shader is deleted, because deleting the shader discards
		// its log.
		if (status[0] == 0) {
			Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}
}
