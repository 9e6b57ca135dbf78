/*
 * GL surface view whose renderer drives the native engine. Surface creation uploads a texture
 * atlas, each size change restarts native state with the size, storage path and language, and each
 * frame steps the engine and plays any queued sounds. Touches are kept in four coordinate slots,
 * and all four are sent to native code on each event.
 */
package com.obtetec.steinkraftfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class SteinkraftView extends GLSurfaceView {
	
	public static class Renderer implements GLSurfaceView.Renderer {
		private Context context;
		/**
		 * Static so the activity's freeStuff can reach them to delete the texture.
		 */
		public static int[] texIds;
		public static GL10 glInterface;
		private String path;
		private int lang;
		
		public Renderer(Context c) {
			context=c;
		}
		
		public void onDrawFrame(GL10 gl) {
			SteinkraftLib.step();
			for(int ctr=0; ctr<100; ctr++) { // handle at most 100 queued sounds per frame
				int res=SteinkraftLib.pollSound();
				// -1 means no sound is pending. Any other value is played as a SoundPool sound ID.
				if (res==-1) break;
				SteinkraftActivity.playSound(res);
			}
		}
		
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// lang is 1 for a German default locale and 0 otherwise. Calling shutdown before init
			// makes each resize start native state afresh.
			lang=0;
			if (Locale.getDefault().getLanguage().equals("de"))
				lang=1;
			Log.i("Steinkraft", "Language: " + lang);
			SteinkraftLib.shutdown();
			path=Environment.getExternalStorageDirectory().getAbsolutePath();
			SteinkraftLib.init(w, h, path, lang);
		}
		
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Each new surface gets the atlas uploaded again.
			reloadTexture(gl);
			glInterface=gl;
		}
		
		private void reloadTexture(GL10 gl) {
			InputStream is=null;
			
			try {
				is=context.getResources().openRawResource(R.raw.texmap);
				Bitmap bmap;
				try {
					// The finally block closes the stream even if decoding throws. A null bitmap
					// makes getWidth throw, and the outer catch logs it, leaving no texture.
					bmap=BitmapFactory.decodeStream(is);
				} finally {
					try {
						is.close();
					} catch(IOException e) {
						Log.d("LoadTex", "Lesefehler!");
					}
				}
				Log.d("LoadTex", "w=" + bmap.getWidth() + " h=" + bmap.getHeight());

				texIds=new int[1];
				
				gl.glEnable(GL10.GL_TEXTURE_2D);
				Log.d("enableTex", "Err: " + gl.glGetError());
				
				gl.glGenTextures(1, texIds, 0);
				Log.d("GenTex", "Err: " + gl.glGetError());
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[0]);
				Log.d("bindTex", "Err: " + gl.glGetError());
				Log.d("LoadTex", "texId=" + texIds[0]);
				// Nearest filtering samples single texels. Only mip level 0 is uploaded, which
				// this min filter allows.
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
				
				Log.d("bindTex", "Err: " + gl.glGetError());

				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmap, 0);
				Log.d("texImage", "Err: " + gl.glGetError());

				// The pixels are already in GL, so the bitmap's memory can be freed.
				bmap.recycle();

			} catch(Exception e) {
				Log.e("ERROR", "Dscheisse Bernd!");
				e.printStackTrace();
			}
		}
	}
	
	private static final int MAX_TOUCHES=4;
	/**
	 * Indexed by pointer ID, where -1 means the slot has no touch.
	 */
	private int[] x=new int[MAX_TOUCHES];
	private int[] y=new int[MAX_TOUCHES];
	private SteinkraftView.Renderer renderer;

    @Override public void onPause() {
		super.onPause();
    }

	@Override public void onResume() {
		super.onResume();
	}
	
	/**
	 * The extra parameters are ignored.
	 */
	public SteinkraftView(Context context, boolean translucent, int depth, int stencil) {
		this(context);
	}
	
	public SteinkraftView(Context context) {
		super(context);
		Log.i("Constr", "Creating surface view");
		for(int ctr=0; ctr<MAX_TOUCHES; ctr++) x[ctr]=y[ctr]=-1;
		renderer=new SteinkraftView.Renderer(context);
		setRenderer(renderer);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		int cnt=event.getPointerCount();
		final int action=(event.getAction()&MotionEvent.ACTION_MASK);
		int idx=(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int id=event.getPointerId(idx);
		// IDs of 4 or more are dropped, but the event is still consumed.
		if (id<x.length) {
			if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_POINTER_UP || action==MotionEvent.ACTION_CANCEL) { // any change mandates update of all
				// If one of two fingers lifts, both slots read -1 until the next MOVE refills
				// them.
				for(int ctr=0; ctr<MAX_TOUCHES; ctr++) x[ctr]=y[ctr]=-1;
			} else if (action==MotionEvent.ACTION_MOVE) {
				try {
					// MOVE fills slots by pointer index rather than ID. After finger 0 lifts,
					// finger 1 moves into slot 0.
					for(int ctr=0; ctr<cnt && ctr<x.length; ctr++) {
						x[ctr]=(int)event.getX(ctr);
						y[ctr]=(int)event.getY(ctr);
					}
				} catch(IllegalArgumentException e) {}
			} else if (action==MotionEvent.ACTION_POINTER_DOWN || action==MotionEvent.ACTION_DOWN) { // some kind of part was pressed down
				try {
					// DOWN stores the pressed pointer under its ID.
					x[id]=(int)event.getX(idx);
					y[id]=(int)event.getY(idx);
				} catch(IllegalArgumentException e) {}
			}
			SteinkraftLib.touch(x[0], y[0], x[1], y[1], x[2], y[2], x[3], y[3]);
		}
		return true;
	}
}
