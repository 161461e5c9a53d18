package com.meldatia.app.iplaypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DpadTest {

	static KeyEvent key(int code, int source) {
		return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, source);
	}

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
		assertEquals(-1, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_KEYBOARD)));
		assertEquals(Dpad.LEFT, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD)));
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
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("FIRST_RUN", false).putBoolean("PROMPT_V2_0", false).commit();
		CountingHome home = Robolectric.buildActivity(CountingHome.class).setup().get();
		assertTrue(home.dispatchGenericMotionEvent(hat(0, -1)));
		assertEquals(1, home.volumeUps);
	}
}
