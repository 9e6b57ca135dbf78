// Stand-in for the native engine library "steinkraft" (not rebuilt): a Robolectric shadow of SteinkraftLib that records the calls and hands out queued sound ids.
package com.obtetec.steinkraftfree;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SteinkraftLib.class)
public class ShadowSteinkraftLib {
	public static final List<String> calls=new ArrayList<>();
	public static final ArrayDeque<Integer> sounds=new ArrayDeque<>();
	
	private static void rec(String s) {
		calls.add(s);
		Log.i("Engine", s);
	}
	
	/**
	 * The empty body replaces SteinkraftLib's static initializer, so nothing in that initializer
	 * runs under this shadow.
	 */
	@Implementation protected static void __staticInitializer__() {}
	
	@Implementation protected static void init(int w, int h, String path, int lang) {
		rec("init " + w + " " + h + " " + path + " " + lang);
	}
	
	@Implementation protected static void shutdown() {
		rec("shutdown");
	}
	
	@Implementation protected static void step() {
		rec("step");
	}
	
	@Implementation protected static void touch(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		rec("touch " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3 + " " + x4 + " " + y4);
	}
	
	@Implementation protected static int pollSound() {
		Integer s=sounds.poll();
		return s==null ? -1 : s;
	}
}
