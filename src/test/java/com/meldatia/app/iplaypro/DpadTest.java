/*
 * Checks how directional input becomes one action each time. Dpad maps key and hat-axis events to
 * a direction, and a hat pushed up on the home screen reaches the default key handling as a single
 * volume-up. In the photo, video and web tabs, one full press must act exactly once. The helpers
 * key and hat build the synthetic events, and press drives an activity through a whole press so
 * that handling on both down and up would show as a double step. The tab test shares
 * Globals.active_photo_uri, Globals.mURL and the default shared preferences across its steps, so
 * the steps must run in the order written.
 */
package com.meldatia.app.iplaypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DpadTest {

	/**
	 * Builds an ACTION_DOWN event with repeat 0, meta state 0, device id -1, scan code 0 and flags
	 * 0, so only the key code and the source differ between cases.
	 */
	static KeyEvent key(int code, int source) {
		return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, source);
	}

	/**
	 * Builds a one-pointer ACTION_MOVE from a D-pad source that carries only the two hat axes;
	 * hat(0, 1) is expected as DOWN and hat(0, -1) as the up push used below.
	 */
	static MotionEvent hat(float x, float y) {
		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_HAT_X, x);
		coords.setAxisValue(MotionEvent.AXIS_HAT_Y, y);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { props },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_DPAD, 0);
	}

	@Test
	public void onlyDpadEventsWithADirectionCount() {
		Dpad dpad = new Dpad();
		// The same LEFT code from a keyboard source gives -1, so the event's source decides as
		// well as its code.
		assertEquals(-1, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_KEYBOARD)));
		assertEquals(Dpad.LEFT, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD)));
		// A D-pad source alone is not enough either: a key with no direction, such as BACK, also
		// gives -1, while CENTER counts as a direction.
		assertEquals(-1, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_DPAD)));
		assertEquals(Dpad.CENTER, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_DPAD)));
		assertEquals(Dpad.DOWN, dpad.getDirectionPressed(hat(0, 1)));
		// x is read before y
		assertEquals(Dpad.LEFT, dpad.getDirectionPressed(hat(-1, -1)));
		// a hat released to 0,0 is no direction
		assertEquals(-1, dpad.getDirectionPressed(hat(0, 0)));
	}

	/** Counts the volume-up keys that reach the default key handling. */
	public static class CountingHome extends HomeMainActivity {
		/**
		 * Incremented before delegating to super, so every volume-up that reaches onKeyDown is
		 * counted whatever the super call returns.
		 */
		int volumeUps;

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				volumeUps++;
			return super.onKeyDown(keyCode, event);
		}
	}

	@Test
	public void hatUpSendsOneVolumeUpToTheDefaultHandling() {
		// With FIRST_RUN and PROMPT_V2_0 both false, HomeTest shows that no welcome or upgrade
		// dialog opens over the home screen.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("FIRST_RUN", false).putBoolean("PROMPT_V2_0", false).commit();
		CountingHome home = Robolectric.buildActivity(CountingHome.class).setup().get();
		// The motion event must be reported as handled and must become exactly one volume-up; a
		// conversion that dispatched it twice would make the count 2.
		assertTrue(home.dispatchGenericMotionEvent(hat(0, -1)));
		assertEquals(1, home.volumeUps);
	}

	/** One real press: its down, the main looper run as between a finger's down and up, then its up. */
	static void press(Activity activity, int code, int source) {
		// The looper is idled after each half so that anything the down posts runs before the up
		// arrives, and anything the up posts runs before the caller asserts.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, source));
		shadowOf(Looper.getMainLooper()).idle();
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, 0, -1, 0, 0, source));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "w720dp-h400dp-land") // wide enough for the url bar
	public void onePressActsOnceInEachTab() throws Exception {
		// Photo: three photos, one press moves one
		VideoTest.prepare();
		// The 16-byte file contents are never read back; this step asserts only which Uri becomes
		// active.
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pics");
		dir.mkdirs();
		for (String name : new String[] { "a.png", "b.png", "c.png" })
			Files.write(new File(dir, name).toPath(), new byte[16]);
		// a.png is made active before the tab starts, so one RIGHT must land on b.png, the next of
		// the three names.
		Globals.active_photo_uri = Uri.fromFile(new File(dir, "a.png"));
		PhotoMainActivity photo = Robolectric.buildActivity(PhotoMainActivity.class).setup().get();
		press(photo, KeyEvent.KEYCODE_DPAD_RIGHT, InputDevice.SOURCE_DPAD);
		assertEquals(Uri.fromFile(new File(dir, "b.png")), Globals.active_photo_uri);

		// Video: one 5% step each, play/pause toggled once
		VideoMainActivity video = VideoTest.open("a.mp4");
		VideoTest.idle(3000);
		// After one CENTER the player must not be playing; a press that toggled twice would leave
		// it playing and fail here.
		press(video, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_DPAD);
		assertFalse(VideoTest.player.isPlaying());
		int at = VideoTest.player.getCurrentPosition();
		press(video, KeyEvent.KEYCODE_DPAD_RIGHT, InputDevice.SOURCE_DPAD);
		// One RIGHT must move the position by exactly DURATION / 20; for example, if DURATION were
		// 100000 ms, that is 5000 ms past at.
		assertEquals(at + VideoTest.DURATION / 20, VideoTest.player.getCurrentPosition());
		// With VIDEO_VOLUME_KEY_NAV on, VOLUME_DOWN steps back even with source 0; from at +
		// DURATION / 20, one step returns to exactly at, and two would overshoot.
		VideoTest.prefs().edit().putBoolean("VIDEO_VOLUME_KEY_NAV", true).commit();
		press(video, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		assertEquals(at, VideoTest.player.getCurrentPosition());

		// Web: a hardware Enter loads once; back one page, scroll one eighth, SBS switched once
		Globals.mURL = null;
		WebMainActivity web = Robolectric.buildActivity(WebMainActivity.class).setup().get();
		org.xwalk.core.XWalkView page = web.findViewById(R.id.webViewLeft);
		android.widget.TextView url = web.findViewById(R.id.txtUrl);
		// The url field takes focus so the keyboard-source ENTER presses below reach it.
		url.requestFocus();
		// Two loads give the history a page to go back to; each ENTER must load only once.
		for (String host : new String[] { "a.example.org", "b.example.org" }) {
			url.setText(host);
			press(web, KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_KEYBOARD);
		}
		press(web, KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD);
		assertEquals("http://a.example.org", page.getUrl());
		// Each scroll step is heightPixels / 8 with integer division; for example, at 400 pixels
		// high one DOWN gives 50 and the volume-down after it gives 100.
		int eighth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels / 8;
		press(web, KeyEvent.KEYCODE_DPAD_DOWN, InputDevice.SOURCE_DPAD);
		assertEquals(eighth, page.getScrollY());
		VideoTest.prefs().edit().putBoolean("WEB_VOLUME_KEY_NAV", true).commit();
		press(web, KeyEvent.KEYCODE_VOLUME_DOWN, InputDevice.SOURCE_KEYBOARD);
		assertEquals(2 * eighth, page.getScrollY());
		// IS_SBS is read with a default of true, so this fails both when the press wrote nothing
		// and when it toggled the value back.
		press(web, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_DPAD);
		assertFalse(VideoTest.prefs().getBoolean("IS_SBS", true));
	}
}
