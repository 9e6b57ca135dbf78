// Tests of the jobs in shared/JOBS.md, through the activity that Robolectric builds and the stand-ins of stubs/.
package com.obtetec.steinkraftfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.security.Permission;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SteinkraftTest {
	/**
	 * Aliases the shadow's static call list, so the same list is shared by every test in this JVM
	 * and has to be cleared in launch.
	 */
	List<String> calls=ShadowSteinkraftLib.calls;
	/**
	 * Aliases the static queue that the shadow's pollSound draws from; an empty queue makes
	 * pollSound return -1.
	 */
	ArrayDeque<Integer> queue=ShadowSteinkraftLib.sounds;
	RecordingGL gl=new RecordingGL();
	ActivityController<SteinkraftActivity> c;
	SteinkraftView.Renderer r;
	
	/**
	 * Runs the full activity setup first, then clears both static lists, so each test sees only
	 * the calls it triggers itself and nothing left from startup or an earlier test.
	 */
	@Before public void launch() {
		c=Robolectric.buildActivity(SteinkraftActivity.class).setup();
		// The renderer is read by reflection from the view's field named renderer, so tests can
		// call its GL callbacks directly instead of waiting for a GL thread.
		r=ReflectionHelpers.getField(c.get().mView, "renderer");
		calls.clear();
		queue.clear();
	}
	
	ShadowSoundPool pool() {
		// Reads the activity's static field sp on each call, so the shadow belongs to whichever
		// pool that field holds at the time.
		return shadowOf((SoundPool)ReflectionHelpers.getStaticField(SteinkraftActivity.class, "sp"));
	}
	
	@Test public void launchShowsViewAndLoadsSoundsInOrder() {
		assertSame(c.get().mView, ((ViewGroup)c.get().findViewById(android.R.id.content)).getChildAt(0));
		// The array lines up sound id i+1 with res[i]; for example, id 3 expects R.raw.jump.
		int[] res={R.raw.put, R.raw.fall, R.raw.jump, R.raw.dig, R.raw.step1, R.raw.step2, R.raw.step3, R.raw.step4};
		for(int i=0; i<res.length; i++) {
			// Cleared before each play, so wasResourcePlayed can only match the sound that was
			// just played.
			pool().clearPlayed();
			SteinkraftActivity.playSound(i + 1);
			assertTrue(pool().wasResourcePlayed(res[i]));
		}
	}
	
	@Test public void textureIsMadeFromTexmap() {
		r.onSurfaceCreated(gl.gl, null);
		// glGetError calls are dropped, so the list checks only the texture setup and does not
		// depend on how many error checks the renderer makes.
		gl.calls.removeIf("glGetError"::equals);
		assertEquals(List.of("glEnable 3553", "glGenTextures 1 [1] 0", "glBindTexture 3553 1", "glTexParameterf 3553 10241 9728.0", "glTexParameterf 3553 10240 9728.0"), gl.calls);
		assertEquals("w=256 h=256", ShadowLog.getLogsForTag("LoadTex").get(0).msg);
		assertEquals("Err: 0", ShadowLog.getLogsForTag("texImage").get(0).msg);
		// The value is 1 because RecordingGL numbers the texture names it generates starting from
		// 1.
		assertEquals(1, SteinkraftView.Renderer.texIds[0]);
		assertSame(gl.gl, SteinkraftView.Renderer.glInterface);
	}
	
	@Test public void engineStartsWithSizePathAndLanguage() {
		r.onSurfaceChanged(gl.gl, 800, 480);
		// Each surface change records shutdown before init; the last argument is 0 under the
		// test's default locale.
		assertEquals(List.of("shutdown", "init 800 480 " + Environment.getExternalStorageDirectory().getAbsolutePath() + " 0"), calls);
		Locale l=Locale.getDefault();
		// Under the German locale the second surface change adds shutdown at index 2 and init at
		// index 3, and that init's last argument becomes 1.
		Locale.setDefault(Locale.GERMANY);
		r.onSurfaceChanged(gl.gl, 800, 480);
		// The locale is restored before the assertion, so a failure cannot leave the JVM default
		// changed for later tests.
		Locale.setDefault(l);
		assertTrue(calls.get(3).endsWith(" 1"));
	}
	
	@Test public void frameStepsAndPlaysPolledSounds() {
		// Trace for 1, -1, 3: the frame steps once, plays put for id 1, stops polling at -1, and
		// leaves 3 in the queue.
		Collections.addAll(queue, 1, -1, 3);
		r.onDrawFrame(gl.gl);
		assertEquals(List.of("step"), calls);
		assertTrue(pool().wasResourcePlayed(R.raw.put));
		assertFalse(pool().wasResourcePlayed(R.raw.jump));
		assertEquals(List.of(3), List.copyOf(queue));
		// Adds 149 more ids to the 3 already queued, giving 150; after the next frame 50 remain,
		// so that frame polled 100 ids.
		queue.addAll(Collections.nCopies(149, 3));
		r.onDrawFrame(gl.gl);
		assertTrue(pool().wasResourcePlayed(R.raw.jump));
		assertEquals(50, queue.size());
	}
	
	@Test public void touchesFillSlots() {
		SteinkraftView v=c.get().mView;
		Play.send(v, MotionEvent.ACTION_DOWN, 10, 20);
		// The pointer index goes in the bits above SHIFT; here it marks the second finger, index
		// 1, as the one going down.
		Play.send(v, MotionEvent.ACTION_POINTER_DOWN | 1<<Play.SHIFT, 10, 20, 30, 40);
		Play.send(v, MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
		Play.send(v, MotionEvent.ACTION_POINTER_UP | 1<<Play.SHIFT, 11, 21, 31, 41);
		Play.send(v, MotionEvent.ACTION_POINTER_DOWN | 4<<Play.SHIFT, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5);
		// The five events produce four calls, and each slot with no finger is -1; the last two
		// events together add only the all -1 call.
		assertEquals(List.of("touch 10 20 -1 -1 -1 -1 -1 -1", "touch 10 20 30 40 -1 -1 -1 -1", "touch 11 21 31 41 -1 -1 -1 -1", "touch -1 -1 -1 -1 -1 -1 -1 -1"), calls);
	}
	
	/**
	 * Expects shutdown as the first engine call and the deletion of texture name 1, the only name
	 * RecordingGL handed out.
	 */
	void assertFreed() {
		assertEquals("shutdown", calls.get(0));
		assertTrue(gl.calls.contains("glDeleteTextures 1 [1] 0"));
	}
	
	@Test public void leaveFreesAndExits() {
		r.onSurfaceCreated(gl.gl, null);
		// Turns System.exit into a SecurityException that carries the status, so the test JVM
		// keeps running; checkPermission is left empty so every other check passes, including
		// setting the manager back to null.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
			@Override public void checkPermission(Permission p) {}
		});
		try {
			// Pausing is expected to reach exit; if pause returns normally, the test fails.
			c.pause();
			fail();
		} catch(SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertFreed();
	}
	
	@Test public void closeFrees() {
		// The surface is created first so that texture name 1 exists to be deleted.
		r.onSurfaceCreated(gl.gl, null);
		c.destroy();
		assertFreed();
	}
}
