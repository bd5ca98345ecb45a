package com.elrilia.nextlauncher.livepaper.libgdxex;

/** Utility class to aid with reading and setting array elements via reflection. */
public final class ArrayReflection {
	/**
	 * Thin wrappers over java.lang.reflect.Array for building and reading arrays of a runtime
	 * element type.
	 */
	static public Object newInstance (Class type, int size) {
		return java.lang.reflect.Array.newInstance(type, size);
	}
	
	static public int getLength (Object array) {
		return java.lang.reflect.Array.getLength(array);
	}

	static public Object get (Object array, int index) {
		return java.lang.reflect.Array.get(array, index);
	}

	static public void set (Object array, int index, Object value) {
		java.lang.reflect.Array.set(array, index, value);
	}
}
