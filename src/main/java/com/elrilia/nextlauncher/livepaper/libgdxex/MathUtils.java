package com.elrilia.nextlauncher.livepaper.libgdxex;

import java.util.Random;

public final class MathUtils {
	private static final Random sRandom = new Random();

	/** Returns a random number from 0 to range, both inclusive. */
	public static int random(int range) {
		return sRandom.nextInt(range + 1);
	}
}
