// The start: launches SteinkraftActivity under Robolectric and plays the device's part, the GL thread's calls into the Renderer and the touch screen's events.
package com.obtetec.steinkraftfree;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Play {
	static final int SHIFT=MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	
	/** Hands the view one event of the fingers at x,y pairs xy, finger i with pointer id i. */
	static void send(SteinkraftView v, int action, float... xy) {
		int n=xy.length/2;
		MotionEvent.PointerProperties[] pp=new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc=new MotionEvent.PointerCoords[n];
		for(int i=0; i<n; i++) {
			pp[i]=new MotionEvent.PointerProperties();
			pp[i].id=i;
			pc[i]=new MotionEvent.PointerCoords();
			pc[i].x=xy[2*i];
			pc[i].y=xy[2*i + 1];
		}
		// Every event is built with down time and event time 0, device id 0 and source 0, unlike
		// the events a touch screen delivers, which carry rising timestamps and a touchscreen
		// source.
		v.onTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}
	
	@Test public void play() {
		SteinkraftActivity a=Robolectric.buildActivity(SteinkraftActivity.class).setup().get();
		SteinkraftView.Renderer r=ReflectionHelpers.getField(a.mView, "renderer");
		RecordingGL gl=new RecordingGL();
		String[] size=System.getProperty("size", "800x480").split("x");
		r.onSurfaceCreated(gl.gl, null);
		r.onSurfaceChanged(gl.gl, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		for(String s : System.getProperty("sounds", "").split(","))
			if (!s.isBlank()) ShadowSteinkraftLib.sounds.add(Integer.parseInt(s.trim()));
		float[] cur={};
		for(String g : System.getProperty("touches", "").split(";", -1)) {
			String[] p=g.isBlank() ? new String[0] : g.trim().split("[ ,]+");
			float[] nxt=new float[p.length];
			for(int i=0; i<p.length; i++) nxt[i]=Float.parseFloat(p[i]);
			for(int n=cur.length/2; n>nxt.length/2; n--)
				send(a.mView, n==1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP | (n-1)<<SHIFT, Arrays.copyOf(cur, 2*n));
			int k=Math.min(cur.length, nxt.length);
			if (!Arrays.equals(cur, 0, k, nxt, 0, k)) send(a.mView, MotionEvent.ACTION_MOVE, Arrays.copyOf(nxt, k));
			for(int n=k/2 + 1; n<=nxt.length/2; n++)
				send(a.mView, n==1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | (n-1)<<SHIFT, Arrays.copyOf(nxt, 2*n));
			cur=nxt;
			// One onDrawFrame follows each semicolon-separated touch group, whereas a device's GL
			// thread calls it repeatedly on its own schedule.
			r.onDrawFrame(gl.gl);
		}
		SoundPool sp=ReflectionHelpers.getStaticField(SteinkraftActivity.class, "sp");
		StringBuilder played=new StringBuilder("played:");
		for(String n : new String[] {"put", "fall", "jump", "dig", "step1", "step2", "step3", "step4"})
			if (shadowOf(sp).wasResourcePlayed(a.getResources().getIdentifier(n, "raw", a.getPackageName()))) played.append(' ').append(n);
		System.out.println(played);
	}
}
