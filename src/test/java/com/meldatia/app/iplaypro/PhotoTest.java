/*
 * Tests the photo tab end to end on a 640x360 dp mdpi landscape screen with native graphics, so
 * bitmaps are really decoded and their pixels can be read. setUp writes a folder whose name order
 * (a.png, b.png, c.gif, notes.txt, x.jps) drives navigation: walking it skips notes.txt and wraps
 * between x.jps and a.png. Tabs are reached as a user would reach them, through the home grid, and
 * files are chosen by answering the tab's GET_CONTENT request; assertEyes then reads two pixels
 * per eye to tell how the image was split. Globals.active_photo_uri and the default preferences
 * carry state between the tab and the tests.
 */
package com.meldatia.app.iplaypro;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PhotoTest {

	/**
	 * Raw bytes written as c.gif, and served again through the content resolver in the
	 * animated-image test.
	 */
	private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, 0, 0, 0, 0, 0,
			0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b };

	/**
	 * Static so the controller of the tab opened last stays reachable after openPhotoTab returns,
	 * for configurationChange.
	 */
	private static ActivityController<PhotoMainActivity> tab;
	private SharedPreferences prefs;
	private File dir, a, b, gif, jps, txt;

	@Before
	public void setUp() throws Exception {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Both dialog flags are cleared so no welcome or upgrade dialog opens, and the active
		// photo is reset because it is static and would otherwise carry over between tests.
		prefs.edit().putBoolean("FIRST_RUN", false).putBoolean("PROMPT_V2_0", false).commit();
		Globals.active_photo_uri = null;
		dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pics");
		dir.mkdirs();
		a = redBlue("a.png");
		b = redBlue("b.png");
		jps = redBlue("x.jps");
		Files.write((gif = new File(dir, "c.gif")).toPath(), GIF);
		Files.write((txt = new File(dir, "notes.txt")).toPath(), "not a photo".getBytes());
	}

	// 40x20, left half red, right half blue
	private File redBlue(String name) throws Exception {
		// The whole bitmap is filled red, then the clip restricts the blue fill to x 20..39, so
		// the halves meet at x 20 and a side-by-side split gives each eye 20 pixels of one color.
		Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(RED);
		Canvas c = new Canvas(bmp);
		c.clipRect(20, 0, 40, 20);
		c.drawColor(BLUE);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the exact colors read back after decoding.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static void idle(int secs) {
		// Advances the main looper's clock by whole seconds, running every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secs));
	}

	// Home (from homeIntent, or as at launch when null), then its PHOTO cell
	private static PhotoMainActivity openPhotoTab(Intent homeIntent) {
		// A null intent starts home as at launch; clicking position 1 makes home start the tab,
		// and the intent it sent is replayed to build the tab.
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, homeIntent).setup().get();
		GridView grid = home.findViewById(R.id.gridMenu);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		return (tab = Robolectric.buildActivity(PhotoMainActivity.class, shadowOf(home).getNextStartedActivity()).setup()).get();
	}

	private static PhotoMainActivity openWith(File f) {
		PhotoMainActivity photo = openPhotoTab(null);
		pick(photo, f);
		return photo;
	}

	private static void pick(PhotoMainActivity photo, File f) {
		photo.findViewById(R.id.btnPick).performClick();
		Intent chooser = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		assertEquals("image/*", chooser.getType());
		shadowOf(photo).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		idle(0);
	}

	private static ImageView eye(Activity photo, int id) {
		return photo.findViewById(id);
	}

	private static Bitmap bitmap(ImageView v) {
		// Returns null when the eye holds no BitmapDrawable, as for an emptied eye or an animated
		// image.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	// Each eye's bitmap is width wide; colors: left eye's left and right end, then the right eye's
	private static void assertEyes(Activity photo, int width, int... colors) {
		// Samples row 10, mid-height of the 20 px image, at x 2 and at width - 3, clear of the
		// edges; with width 20 and RED, RED, BLUE, BLUE, the left eye must hold only the red half
		// and the right eye only the blue half.
		for (int i = 0; i < 2; i++) {
			Bitmap bmp = bitmap(eye(photo, i == 0 ? R.id.photoLeft : R.id.photoRight));
			assertEquals(width, bmp.getWidth());
			assertEquals(colors[2 * i], bmp.getPixel(2, 10));
			assertEquals(colors[2 * i + 1], bmp.getPixel(width - 3, 10));
		}
	}

	private static void key(Activity photo, int code) {
		// Only a down is sent; one down from a D-pad source is expected to move one photo.
		photo.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
	}

	// down, move and up on the left eye, dx pixels across in 100 ms; dx 0 is a tap
	private static void drag(Activity photo, float dx) {
		// Coordinates are relative to the left eye: down at x 200, a move halfway, and the up at
		// 200 + dx, 100 ms later; -150 swipes forward, 150 swipes back and -60 is too short;
		// idle(1) runs what the gesture posted.
		View v = eye(photo, R.id.photoLeft);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
		idle(1);
	}

	// a two-finger event on the left eye at x0 and x1
	private static MotionEvent two(long down, long time, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer 1 gets id 1 so the two pointers differ; a second finger's down or up needs index
		// 1 shifted by ACTION_POINTER_INDEX_SHIFT, which the caller adds to the action.
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x0;
		coords[1].x = x1;
		coords[0].y = coords[1].y = 100;
		return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void assertActive(File f) {
		assertEquals(Uri.fromFile(f), Globals.active_photo_uri);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPickedPhotoShowsInBothEyesAsItsTypeSays() {
		PhotoMainActivity photo = openWith(a);
		assertActive(a);
		// With no stored type, each eye gets the whole 40 px image, red then blue.
		assertEyes(photo, 40, RED, BLUE, RED, BLUE);

		photo.findViewById(R.id.btnType).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog item is found by its label, not a fixed position; choosing it stores
		// PHOTO_TYPE 1 and halves the image, with the left half going to the left eye.
		shadowOf(dialog).clickOnItem(((ArrayAdapter) dialog.getListView().getAdapter()).getPosition("Side-by-Side (SBS) 3D"));
		assertEquals(1, prefs.getInt("PHOTO_TYPE", -1));
		assertEyes(photo, 20, RED, RED, BLUE, BLUE);

		// A .jps holds the right eye first, whatever the stored type
		pick(photo, jps);
		// x.jps has the same red-then-blue layout, so the swap shows as blue in the left eye.
		assertEyes(photo, 20, BLUE, BLUE, RED, RED);

		// Something that is no photo empties both eyes and says so
		pick(photo, txt);
		assertNull(bitmap(eye(photo, R.id.photoLeft)));
		assertNull(bitmap(eye(photo, R.id.photoRight)));
		assertEquals("Unable to show this photo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stretchCyclesItsModesZoomPansInsteadOfSwipingAndLockToggles() {
		PhotoMainActivity photo = openWith(a);
		ImageView left = eye(photo, R.id.photoLeft), right = eye(photo, R.id.photoRight);
		View help = photo.findViewById(R.id.imgZoomHelp);
		assertEquals(ImageView.ScaleType.FIT_CENTER, left.getScaleType());
		// Each press moves on through FIT_CENTER, FIT_XY, CENTER_CROP, then zoom (PHOTO_STRETCH 3,
		// MATRIX), then back to FIT_CENTER; the zoom help shows only in zoom mode.
		for (ImageView.ScaleType scale : new ImageView.ScaleType[] { ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP }) {
			photo.findViewById(R.id.btnStretch).performClick();
			assertEquals(scale, left.getScaleType());
			assertEquals(scale, right.getScaleType());
			assertEquals(View.GONE, help.getVisibility());
		}
		photo.findViewById(R.id.btnStretch).performClick();
		assertEquals(3, prefs.getInt("PHOTO_STRETCH", -1));
		assertTrue(((ZoomableImageView) left).isZoomable());
		assertEquals(ImageView.ScaleType.MATRIX, right.getScaleType());
		assertEquals(View.VISIBLE, help.getVisibility());
		// Copied, because the view may hand back its own matrix, which the pan would then change
		// as well.
		Matrix fitted = new Matrix(left.getImageMatrix());
		drag(photo, -150); // pans, no swipe
		assertActive(a);
		assertNotEquals(fitted, left.getImageMatrix());

		photo.findViewById(R.id.btnStretch).performClick();
		assertFalse(((ZoomableImageView) left).isZoomable());
		assertEquals(ImageView.ScaleType.FIT_CENTER, left.getScaleType());
		assertEquals(View.GONE, help.getVisibility());

		// Locking takes the current landscape orientation, and a second press unlocks it.
		photo.findViewById(R.id.btnLockRotation).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, photo.getRequestedOrientation());
		assertEquals("Orientation locked", ShadowToast.getTextOfLatestToast());
		photo.findViewById(R.id.btnLockRotation).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, photo.getRequestedOrientation());
		assertEquals("Orientation unlocked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPinchAndADragInZoomModeMoveBothEyesAlike() {
		// Stored first so the tab opens straight in zoom mode.
		prefs.edit().putInt("PHOTO_STRETCH", 3).commit();
		PhotoMainActivity photo = openWith(a);
		ImageView v = eye(photo, R.id.photoLeft), right = eye(photo, R.id.photoRight);
		Matrix fitted = new Matrix(v.getImageMatrix());
		long t = SystemClock.uptimeMillis();
		// A pinch: the first finger goes down at 70, the second joins at 250, both spread 30 px
		// per move until they reach 10 and 310, then both lift.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 70, 100, 0));
		v.dispatchTouchEvent(two(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 250));
		v.dispatchTouchEvent(two(t, t + 30, MotionEvent.ACTION_MOVE, 40, 280));
		v.dispatchTouchEvent(two(t, t + 50, MotionEvent.ACTION_MOVE, 10, 310));
		v.dispatchTouchEvent(two(t, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 10, 100, 0));
		assertNotEquals(fitted, v.getImageMatrix());
		// The right eye must carry the left eye's matrix after both the pinch and the pan.
		assertEquals(v.getImageMatrix(), right.getImageMatrix());
		drag(photo, -150);
		assertEquals(v.getImageMatrix(), right.getImageMatrix());
	}

	@Test
	public void aRotationKeepsTheTabAndItsSlideShow() {
		PhotoMainActivity photo = openWith(a);
		photo.findViewById(R.id.btnSlideShow).performClick();
		// configurationChange delivers the new qualifier to the tab, and assertSame shows the same
		// instance handled it rather than being recreated.
		RuntimeEnvironment.setQualifiers("+port");
		tab.configurationChange();
		assertSame(photo, tab.get());
		assertTrue(photo.is_slideshow_on);
		// 5 seconds is the default interval, the value the settings test shows, enough for one
		// step from a to b.
		idle(5);
		assertActive(b);
	}

	@Test
	public void swipesAndDpadWalkTheFolderAndWrapAndATapTogglesTheMenu() {
		PhotoMainActivity photo = openWith(a);
		// LEFT from the first photo wraps to the last, x.jps.
		key(photo, KeyEvent.KEYCODE_DPAD_LEFT);
		assertActive(jps);
		key(photo, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertActive(a);
		drag(photo, -150);
		assertActive(b);
		drag(photo, 150);
		assertActive(a);
		drag(photo, -60); // too short for a swipe
		assertActive(a);

		// Four steps right from a visit each image once and skip notes.txt: b, c.gif, x.jps, then
		// a again.
		List<File> seen = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			key(photo, KeyEvent.KEYCODE_DPAD_RIGHT);
			seen.add(new File(Globals.active_photo_uri.getPath()));
		}
		assertEquals(Arrays.asList(b, gif, jps, a), seen);

		View menu = photo.findViewById(R.id.menuBar);
		// dx 0 is a tap; each tap toggles the menu bar.
		drag(photo, 0);
		assertEquals(View.GONE, menu.getVisibility());
		drag(photo, 0);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void theSlideShowAdvancesEveryIntervalAndStopsWhenPressedAgain() {
		// The interval is stored as a string of seconds.
		prefs.edit().putString("SLIDESHOW_INTERVAL", "3").commit();
		PhotoMainActivity photo = openPhotoTab(null);
		View button = photo.findViewById(R.id.btnSlideShow);
		button.performClick();
		// With no photo picked, the slideshow refuses to start and stays off.
		assertEquals("Open a photo in a folder with more photos first", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.is_slideshow_on);

		pick(photo, a);
		button.performClick();
		// Still a at 2 s and b at 3 s: the first step comes one full interval after the press, and
		// the next 3 s after that.
		idle(2);
		assertActive(a);
		idle(1);
		assertActive(b);
		idle(3);
		assertActive(gif);
		// The second press stops the show, so 30 s pass with no change; the third press restarts
		// it, one interval to x.jps.
		button.performClick();
		idle(30);
		assertActive(gif);
		button.performClick();
		idle(3);
		assertActive(jps);
	}

	@Test
	public void reopeningTheTabShowsTheSamePhotoWithTheStoredTypeAndStretch() {
		// Type 1 is side by side, and stretch 2 is CENTER_CROP in the cycle above.
		prefs.edit().putInt("PHOTO_TYPE", 1).putInt("PHOTO_STRETCH", 2).commit();
		PhotoMainActivity photo = openWith(b);
		((android.view.ViewGroup) photo.findViewById(R.id.mbLayoutTabs)).getChildAt(0).performClick();
		// Tab 0 starts home and finishes this tab; the intent it sent rebuilds home, which reopens
		// photo.
		assertTrue(photo.isFinishing());
		photo = openPhotoTab(shadowOf(photo).getNextStartedActivity());

		// The reopened tab still shows b, so RIGHT moves on to c.gif.
		assertActive(b);
		assertEyes(photo, 20, RED, RED, BLUE, BLUE);
		assertEquals(ImageView.ScaleType.CENTER_CROP, eye(photo, R.id.photoLeft).getScaleType());
		key(photo, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertActive(gif);
	}

	@Test
	public void aGifTakesTheAnimatedPathAndLeavesNoBitmap() {
		int[] open = { 0 }; // the GIF's streams not yet closed
		// Each stream opened for the GIF counts up and each close counts down, so 0 at the end
		// means every stream the tab opened was closed.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Uri.fromFile(gif), () -> {
			open[0]++;
			return new ByteArrayInputStream(GIF) {
				@Override
				public void close() {
					open[0]--;
				}
			};
		});
		PhotoMainActivity photo = openWith(a);
		pick(photo, gif);
		assertActive(gif);
		// The animated path leaves no BitmapDrawable, yet, unlike notes.txt, it shows no error
		// toast.
		assertNull(bitmap(eye(photo, R.id.photoLeft)));
		assertNull(bitmap(eye(photo, R.id.photoRight)));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, open[0]);
	}

	@Test
	public void settingsShowTheirEntriesAndThePaddingAppliesOnReturn() {
		PhotoMainActivity photo = openWith(a);
		photo.findViewById(R.id.mbImgSettings).performClick();
		Intent toSettings = shadowOf(photo).getNextStartedActivity();
		assertEquals(PhotoSettingsActivity.class.getName(), toSettings.getComponent().getClassName());
		PhotoSettingsActivity settings = Robolectric.buildActivity(PhotoSettingsActivity.class, toSettings).setup().get();
		// Each summary ends with the current value on its own bracketed line.
		assertTrue(settings.findPreference("SLIDESHOW_INTERVAL").getSummary().toString().endsWith("\n[ 5 seconds ]"));
		ListPreference horiz = (ListPreference) settings.findPreference("PHOTO_PAD_PERC_HORIZ");
		ListPreference vert = (ListPreference) settings.findPreference("PHOTO_PAD_PERC_VERT");
		assertTrue(horiz.getSummary().toString().endsWith("\n[ None ]"));
		horiz.setValue("10");
		vert.setValue("5");
		assertTrue(horiz.getSummary().toString().endsWith("\n[ 10 percent ]"));
		assertTrue(vert.getSummary().toString().endsWith("\n[ 5 percent ]"));

		// Returning RESULT_OK from settings makes the tab apply the new padding.
		shadowOf(photo).receiveResult(toSettings, Activity.RESULT_OK, null);
		// At mdpi one dp is one pixel, so the screen is 640x360 px.
		for (int id : new int[] { R.id.photoLeft, R.id.photoRight }) {
			ImageView v = eye(photo, id);
			assertEquals(36, v.getPaddingLeft()); // 360 high * 10%
			assertEquals(36, v.getPaddingRight());
			assertEquals(16, v.getPaddingTop()); // 640 / 2 wide * 5%
			assertEquals(16, v.getPaddingBottom());
		}
		// Padding shrinks only the view; each eye still holds the full 40 px image.
		assertEyes(photo, 40, RED, BLUE, RED, BLUE);
	}
}
