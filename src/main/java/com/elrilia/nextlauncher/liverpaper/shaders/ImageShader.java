package com.elrilia.nextlauncher.liverpaper.shaders;

/**
 * The program of vertex.sh and frag.sh: one texture drawn with an alpha.
 */
public class ImageShader extends Shader {
	public ImageShader(int program) {
		super(program);
	}
}
