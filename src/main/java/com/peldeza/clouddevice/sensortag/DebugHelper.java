/*
 * Holds two static hooks, init and shutdown, whose bodies are empty, so calling them has no
 * effect.
 */
package com.peldeza.clouddevice.sensortag;

public class DebugHelper {
	private static final String TAG = DebugHelper.class.getSimpleName();

	public static void init() {
		
	}

	public static void shutdown() {
		
	}
}
