/*
 * Hosts the game's OpenGL view and owns one static SoundPool shared with the renderer. onCreate
 * builds the view and loads eight clips, and the renderer hands the sound IDs that native code
 * reports to playSound. onPause and onDestroy shut down native state, delete the GL texture and
 * release the sounds, and onPause then ends the process.
 */
package com.obtetec.steinkraftfree;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

public class SteinkraftActivity extends Activity {
	
	
	SteinkraftView mView;
	
	
	
	private static SoundPool sp;
	/**
	 * SoundPool IDs returned by load, in the order put, fall, jump, dig and step1 to step4;
	 * freeSounds unloads each one.
	 */
	private static int sounds[]=new int[8];
	
	public static void initSounds(Context ctx) {
		// Allows up to 20 clips to play at once on the music stream.
		sp=new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		sounds[0]=sp.load(ctx, R.raw.put, 1);
		sounds[1]=sp.load(ctx, R.raw.fall, 1);
		sounds[2]=sp.load(ctx, R.raw.jump, 1);
		sounds[3]=sp.load(ctx, R.raw.dig, 1);
		sounds[4]=sp.load(ctx, R.raw.step1, 1);
		sounds[5]=sp.load(ctx, R.raw.step2, 1);
		sounds[6]=sp.load(ctx, R.raw.step3, 1);
		sounds[7]=sp.load(ctx, R.raw.step4, 1);
	}
	
	public static void freeSounds() {
		for(int i=0;i<sounds.length;i++)
			sp.unload(sounds[i]);
		sp.release();
	}
	
	/**
	 * sndId goes straight to SoundPool.play as a sound ID, at full volume on both channels, with
	 * no loop and normal rate.
	 */
	public static void playSound(int sndId) {
		sp.play(sndId, 1.0f, 1.0f, 0, 0, 1.0f);
	}
	
	
    private void freeStuff() {
		try {
			// texIds stays null until the renderer uploads a texture, and a zero name means none
			// was generated.
			if (SteinkraftView.Renderer.texIds!=null && SteinkraftView.Renderer.texIds[0]!=0)
				SteinkraftView.Renderer.glInterface.glDeleteTextures(1, SteinkraftView.Renderer.texIds, 0);
		} catch(Exception e) {}
		SteinkraftLib.shutdown();
    }
	
	@Override protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mView=new SteinkraftView(getApplication());
		setContentView(mView);
		initSounds(this);
	}
	
    @Override protected void onPause() {
        super.onPause();
		mView.onPause();
		SteinkraftLib.shutdown();
		freeStuff();
		freeSounds();
		// Ends the process, so returning to the app starts over at onCreate.
		System.exit(0);
    }

    @Override protected void onResume() {
        super.onResume();
		mView.onResume();
    }
	
    @Override protected void onDestroy() {
        super.onDestroy();
		SteinkraftLib.shutdown();
		freeStuff();
		freeSounds();
    }
}
