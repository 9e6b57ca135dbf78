/*
 * JNI entry points into the native steinkraft library, which is loaded when this class is first
 * used.
 */
package com.obtetec.steinkraftfree;

public class SteinkraftLib {
	/**
	 * lang is 0 or 1, as chosen by the renderer.
	 */
	public static native void init(int w, int h, String path, int lang);
	public static native void shutdown();
	public static native void step();
	public static native void touch(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4);
	public static native int pollSound();
	
	static {
		System.loadLibrary("steinkraft");
	}
}
