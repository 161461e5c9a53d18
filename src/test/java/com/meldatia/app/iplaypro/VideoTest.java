/*
 * Drives the video tab end to end under Robolectric, from a setUp that writes a Movies folder of
 * four small files, grants storage and hooks ShadowMediaPlayer. That hook stores every created
 * player in the static player field and gives it a 10 s, 1920x1080 clip. Tests reach the tab as a
 * user does: Home's grid, then the tab's button grid. They then drive it with taps, gestures,
 * keys, dialogs and intents, and check the shadow player's source, position and playing state and
 * the video surface's layout size. The helpers share the static dir and player, so prepare must
 * run before any of them. Timed behaviour is only seen after idle advances the main looper's
 * clock.
 */
package com.meldatia.app.iplaypro;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Video tab on a 720x400 landscape screen; every source is a 10 s 1920x1080 video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h400dp-land")
public class VideoTest {
	/**
	 * Clip length in ms reported for every source; one seek step is DURATION / 20 = 500 ms, which
	 * is the 5% in the test names.
	 */
	static final int DURATION = 10000;
	/**
	 * Movies folder under the shadow external storage; set in prepare and read by the Media
	 * provider and by the uri and videos helpers.
	 */
	static File dir;
	/**
	 * Player most recently created by the activity, captured by the create listener; it stays null
	 * until a player exists, which the permission test checks.
	 */
	static MediaPlayer player;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so static state in Globals and player left by an earlier test is
		// reset.
		prepare();
	}

	@Test
	public void pickerResultPlaysAtBestFitAndPlayButtonPauses() {
		Robolectric.setupContentProvider(Media.class, "test.media");
		VideoMainActivity video = videoTab();
		tap(video, 0);
		Intent pick = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		// The picker returns a content URI, yet the source checked below is the file URI, so the
		// tab must play the path found in the provider's _data column.
		shadowOf(video).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.media/video/b.mp4")));
		// Runs the work the result posted, so the player is prepared and started before the
		// checks.
		idle(0);
		assertEquals(Uri.fromFile(new File(dir, "b.mp4")), shadowOf(player).getSourceUri());
		// "Normal Video to SBS": each eye W/2 wide, so 720 x 360*1080/1920
		assertEquals("720x202", size(video));
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.pause, image(video));
		// Lets 2 s of playback pass, so the paused position is above zero.
		idle(2000);
		video.findViewById(R.id.btnPlayPause).performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, image(video));
		// play resumes where it was paused
		int at = player.getCurrentPosition();
		video.findViewById(R.id.btnPlayPause).performClick();
		// The resumed position must equal the paused one, checked on the next line; at > 0 rules
		// out a restart from zero.
		assertTrue(player.isPlaying() && at > 0);
		assertEquals(at, player.getCurrentPosition());
	}

	@Test
	public void fileDialogListsTheFolderVideosAndPlaysTheTappedOne() {
		// Makes the open cell show an in-app list of folders and files instead of starting the
		// system picker.
		prefs().edit().putBoolean("VIDEO_USE_FILE_DIALOG", true).commit();
		VideoMainActivity video = videoTab();
		tap(video, 0);
		ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// Entering the folder reloads the same ListView's adapter, so the list is read again
		// below.
		choose(list, "Movies/");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) list.getAdapter().getItem(i));
		// The parent entry comes first and notes.txt is left out, so only video files are listed.
		assertEquals(Arrays.asList("..", "a.mp4", "b.mp4", "c.mkv"), names);
		choose(list, "c.mkv");
		idle(0);
		// Choosing a file closes the dialog as well as starting the video.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("c.mkv", source());
		assertEquals("720x202", size(video));
		assertTrue(player.isPlaying());
	}

	@Test
	public void videosSentByOtherAppsPlay() {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri("b.mp4"), "video/mp4");
		// Checks that the manifest routes a video/mp4 VIEW intent to VideoMainActivity, as another
		// app's request would be.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY)
				.stream().anyMatch(r -> r.activityInfo.name.equals(VideoMainActivity.class.getName())));
		VideoMainActivity video = build(view);
		assertEquals("b.mp4", source());
		// one video stands for its folder
		video.playNextMedia();
		// Runs the posted switch to the folder's next file.
		idle(0);
		assertNotEquals("b.mp4", source());
		// A single video sent with ACTION_SEND in EXTRA_STREAM also plays.
		build(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri("c.mkv")));
		assertEquals("c.mkv", source());
		// Order comes from the directory listing rather than a fixed list, because File.list
		// promises no order.
		List<String> order = videos();
		// Sends the first and third videos only; these two form the playlist.
		video = build(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uri(order.get(0)), uri(order.get(2))))));
		assertEquals(order.get(0), source());
		assertTrue(player.isPlaying());
		// the sent videos are the list: next skips the folder's other video
		video.playNextMedia();
		idle(0);
		// After the second sent video, next wraps to the first rather than reaching order.get(1).
		assertEquals(order.get(2), source());
		video.playNextMedia();
		idle(0);
		assertEquals(order.get(0), source());
	}

	@Test
	public void withoutStoragePermissionOnlyToastsUntilGranted() {
		// Storage is denied before the activity is built, so its start-up must not open the file.
		permit(false);
		VideoMainActivity video = build(new Intent(Intent.ACTION_VIEW).setDataAndType(uri("a.mp4"), "video/mp4"));
		assertEquals("No permission to access local videos!", ShadowToast.getTextOfLatestToast());
		// No MediaPlayer was created while access was denied.
		assertNull(player);
		// grant answers the activity's last permission request, so this also shows the activity
		// asked for storage.
		grant(video);
		assertEquals("a.mp4", source());
		assertTrue(player.isPlaying());

		// Second half: access is revoked again, and the open cell must ask instead of picking.
		permit(false);
		ShadowToast.reset();
		tap(video, 0);
		assertEquals("No permission to access local videos!", ShadowToast.getTextOfLatestToast());
		// Drains every started intent and checks none of them is the picker.
		for (Intent started; (started = shadowOf(video).getNextStartedActivity()) != null;)
			assertNotEquals(Intent.ACTION_GET_CONTENT, started.getAction());
		grant(video);
		// Once access is granted, the picker that was held back starts.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(video).getNextStartedActivity().getAction());
	}

	@Test
	public void typeStretchAndLockCells() {
		VideoMainActivity video = open("a.mp4");
		idle(3000);
		// Cell 2 opens the type dialog, whose list uses the icon adapter.
		tap(video, 2);
		ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertTrue(types.getAdapter() instanceof VideoArrayAdapterWithIcon);
		// Picks row 1, saved as TYPE 1; the surface is resized and playback resumes at about 3 s.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		idle(0);
		assertEquals(1, prefs().getInt("TYPE", 0));
		// "Side-by-Side (SBS) 3D" fits the height: 1920*400/1080 x 400, resumed where it was
		assertEquals("711x400", size(video));
		assertTrue(player.isPlaying());
		// 100 ms of slack around the 3 s position reached before the change.
		assertEquals(3000, player.getCurrentPosition(), 100);

		// Cell 1 toggles STRETCH; when on, the surface fills the whole 720x400 window without
		// keeping the aspect ratio.
		tap(video, 1);
		idle(0);
		assertEquals(1, prefs().getInt("STRETCH", 0));
		assertEquals("Stretch video enabled", ShadowToast.getTextOfLatestToast());
		assertEquals("720x400", size(video));
		// A second tap turns stretch off, back to the height-fitted 711x400.
		tap(video, 1);
		idle(0);
		assertEquals("711x400", size(video));

		// Cell 5 locks to landscape, matching this landscape screen, and a second tap unlocks.
		tap(video, 5);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		assertTrue(video.is_orientation_locked);
		assertEquals("Orientation locked", ShadowToast.getTextOfLatestToast());
		tap(video, 5);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, video.getRequestedOrientation());
		assertEquals("Orientation unlocked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void delayedStartCountsDownThenPlays() throws Exception {
		VideoMainActivity video = open("a.mp4");
		idle(3000);
		TextView count = video.findViewById(R.id.txtCountDown);
		// Row 0 plus the positive button starts a countdown with the player paused.
		AlertDialog dialog = delay(video);
		ListView times = dialog.getListView();
		times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(player.isPlaying());
		// Waits, in real time, until the count shows under 5 s left.
		waitFor(() -> count.getText().toString().matches(".* [0-4]\\.\\d secs"));
		// tapping the count starts at once, where the video was
		count.performClick();
		assertEquals(View.GONE, count.getVisibility());
		assertTrue(player.isPlaying());
		assertEquals(3000, player.getCurrentPosition(), 100);

		// The neutral button saves 5 as COUNTDOWN_SECS; when its countdown ends the video plays
		// from 0.
		delay(video).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals(5, prefs().getInt("COUNTDOWN_SECS", 0));
		waitFor(() -> count.getVisibility() == View.GONE);
		assertTrue(player.isPlaying());
		assertEquals(0, player.getCurrentPosition());
	}

	@Test
	public void edgeTapsStepThroughTheFolderAndWrap() {
		// Taps at the screen's left or right edge then change video.
		prefs().edit().putBoolean("VIDEO_EDGE_NAV", true).commit();
		List<String> order = videos();
		VideoMainActivity video = open(order.get(2));
		// x = 715 is at the right edge of the 720 px window: next, wrapping from the third video
		// to the first.
		gesture(video, 715, 715);
		assertEquals(order.get(0), source());
		// x = 5 is at the left edge: previous, wrapping from the first to the third and then going
		// to the second.
		gesture(video, 5, 5);
		assertEquals(order.get(2), source());
		gesture(video, 5, 5);
		assertEquals(order.get(1), source());
		assertTrue(player.isPlaying());
		idle(1000); // the controls hide a second after the start
		assertFalse(video.menuBar.isVisible());
		// A tap in the middle keeps the video and brings the hidden controls back.
		gesture(video, 360, 360);
		assertEquals(order.get(1), source());
		assertTrue(video.menuBar.isVisible());
	}

	@Test
	public void endActionLoopsPlaysNextOrStops() {
		List<String> order = videos();
		VideoMainActivity video = open(order.get(0));
		// The default end action loops: after 10.5 s the same video plays again with its position
		// under 1 s.
		idle(DURATION + 500);
		assertEquals(order.get(0), source());
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() < 1000);
		// With NEXT, the end of the clip starts the following video in order.
		prefs().edit().putString("END_ACTION", "NEXT").commit();
		idle(DURATION);
		assertEquals(order.get(1), source());
		assertTrue(player.isPlaying());
		// With NONE, playback stops at the end, and the controls show with the play icon.
		prefs().edit().putString("END_ACTION", "NONE").commit();
		idle(DURATION);
		assertEquals(order.get(1), source());
		assertFalse(player.isPlaying());
		assertTrue(video.menuBar.isVisible());
		assertEquals(R.drawable.play, image(video));
	}

	@Test
	public void swipesKeysAndDpadSeekByFivePercent() {
		VideoMainActivity video = open("a.mp4");
		idle(3000);
		// A d-pad centre press toggles play and pause, so the seeks below happen while paused.
		key(video, KEYCODE_DPAD_CENTER, true);
		assertFalse(player.isPlaying());
		int at = player.getCurrentPosition();
		// Finger moving left from 600 to 200 seeks forward 500 ms; the reverse swipe on the next
		// step seeks back 500 ms.
		gesture(video, 600, 200);
		assertEquals(at + DURATION / 20, player.getCurrentPosition());
		gesture(video, 200, 600);
		assertEquals(at, player.getCurrentPosition());
		// Volume keys leave the position alone until VIDEO_VOLUME_KEY_NAV is set; then up seeks
		// forward and down seeks back.
		key(video, KEYCODE_VOLUME_UP, false);
		assertEquals(at, player.getCurrentPosition());
		prefs().edit().putBoolean("VIDEO_VOLUME_KEY_NAV", true).commit();
		key(video, KEYCODE_VOLUME_UP, false);
		assertEquals(at + DURATION / 20, player.getCurrentPosition());
		key(video, KEYCODE_VOLUME_DOWN, false);
		assertEquals(at, player.getCurrentPosition());
		// D-pad right seeks forward one step.
		key(video, KEYCODE_DPAD_RIGHT, true);
		assertEquals(at + DURATION / 20, player.getCurrentPosition());
		key(video, KEYCODE_DPAD_CENTER, true);
		assertTrue(player.isPlaying());
	}

	@Test
	public void controllerNextAndPreviousButtons() {
		List<String> order = videos();
		VideoMainActivity video = open(order.get(1));
		// Uses the MediaController's own next and prev buttons, found by their android id names.
		controller(video, "next");
		assertEquals(order.get(2), source());
		controller(video, "prev");
		assertEquals(order.get(1), source());
	}

	@Test
	public void aNewlyOpenedVideoStartsAtZeroWithNoTrackChosen() {
		prefs().edit().putBoolean("VIDEO_EDGE_NAV", true).commit();
		List<String> order = videos();
		VideoMainActivity video = open(order.get(0));
		// each time paused at 3 s with Track 2 chosen, then the next, a sent, a file dialog's video
		for (int how = 0; how < 3; how++) {
			idle(3000);
			video.findViewById(R.id.btnPlayPause).performClick();
			// Pretends a track was chosen; each path to a new video must reset it to -1.
			Globals.mSelectedTrack = 2;
			if (how == 0) {
				gesture(video, 715, 715);
			} else if (how == 1) {
				video = build(new Intent(Intent.ACTION_VIEW).setDataAndType(uri(order.get(2)), "video/mp4"));
			} else {
				prefs().edit().putBoolean("VIDEO_USE_FILE_DIALOG", true).commit();
				tap(video, 0);
				ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
				choose(list, "Movies/");
				choose(list, order.get(0));
				idle(0);
			}
			// The three paths land on order 1, 2 and 0 in turn, which is (how + 1) % 3.
			assertEquals(order.get((how + 1) % 3), source());
			assertTrue(player.getCurrentPosition() < 1000);
			assertEquals(-1, (int) Globals.mSelectedTrack);
		}
	}

	@Test
	public void playAfterASeekWhilePausedStartsThere() {
		VideoMainActivity video = open("a.mp4");
		idle(2000);
		video.findViewById(R.id.btnPlayPause).performClick();
		int at = player.getCurrentPosition();
		// Seeks forward 500 ms while paused.
		gesture(video, 600, 200);
		video.findViewById(R.id.btnPlayPause).performClick();
		idle(0);
		assertTrue(player.isPlaying());
		// Play starts from the seeked position, not from the one where it was paused.
		assertEquals(at + DURATION / 20, player.getCurrentPosition());
	}

	@Test
	public void aShowCancelsTheOlderHide() {
		// NONE makes the clip stop at 10 s rather than loop.
		prefs().edit().putString("END_ACTION", "NONE").commit();
		VideoMainActivity video = open("a.mp4");
		// At 7.2 s the controls are hidden; they hide 1 s after the start.
		idle(7200);
		gesture(video, 360, 360); // shows the controls, to hide 5 s later
		assertTrue(video.menuBar.isVisible());
		idle(3000); // the end shows them to stay
		assertFalse(player.isPlaying());
		// At 13.2 s the hide due at 12.2 s from the earlier show has not run, so showing at the
		// end cancelled it.
		idle(3000);
		assertTrue(video.menuBar.isVisible());
	}

	@Test
	public void settingsShowChoicesAndApplyOnReturn() {
		VideoMainActivity video = open("a.mp4");
		// The settings button starts VideoSettingsActivity; it is built here from that intent.
		video.findViewById(R.id.mbImgSettings).performClick();
		Intent intent = shadowOf(video).getNextStartedActivity();
		VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class, intent).setup().get();
		ListPreference end = (ListPreference) settings.findPreference("END_ACTION");
		// The summary adds the current entry's label in brackets, updated when the value changes.
		assertEquals("What to do when a video ends\n[ Loop the video ]", end.getSummary());
		end.setValue("NEXT");
		assertEquals("What to do when a video ends\n[ Play the next video ]", end.getSummary());
		((ListPreference) settings.findPreference("VIDEO_PAD_PERC_VERT")).setValue("10");
		// Even a cancelled return makes the tab reapply settings, as the new padding shows.
		shadowOf(video).receiveResult(intent, Activity.RESULT_CANCELED, null);
		idle(0);
		// 5% of an eye's 360 px off each side: a 684 px window, each eye 342 x 342*1080/1920
		assertEquals("684x192", size(video));
		assertTrue(player.isPlaying());
	}

	/** Serves a MediaStore-like row whose _data is the named file of the folder. */
	public static class Media extends ContentProvider {
		/**
		 * Ignores projection, selection and order, and returns one row with only the _data column.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			// The URI's last segment names a file in dir, whatever the path before it.
			c.addRow(new Object[] { new File(dir, u.getLastPathSegment()).getPath() });
			return c;
		}

		public boolean onCreate() { return true; }
		/**
		 * Every URI reports video/mp4; insert, delete and update change nothing.
		 */
		public String getType(Uri u) { return "video/mp4"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Home's dialogs off, Globals reset, storage granted, Movies/ with a.mp4, b.mp4, c.mkv, notes.txt. */
	static void prepare() throws Exception {
		// Turns off Home's first-run and prompt dialogs, which would otherwise stop its grid
		// clicks from being reached.
		prefs().edit().putBoolean("FIRST_RUN", false).putBoolean("PROMPT_V2_0", false).commit();
		// Globals fields are static and outlive an activity, so earlier tests' values are cleared.
		Globals.active_video_uri = null;
		Globals.last_seek_pos = -1;
		Globals.mSelectedTrack = -1;
		player = null;
		// Every source reports a 10 s duration, whatever its URI.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// Captures each created player and sets the shadow's private video size to 1920x1080, on
		// which every size() check depends.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> {
			player = p;
			ReflectionHelpers.setField(shadow, "videoWidth", 1920);
			ReflectionHelpers.setField(shadow, "videoHeight", 1080);
		});
		dir = new File(Environment.getExternalStorageDirectory(), "Movies");
		dir.mkdirs();
		for (String name : new String[] { "a.mp4", "b.mp4", "c.mkv", "notes.txt" })
			Files.write(new File(dir, name).toPath(), new byte[16]);
		permit(true);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void permit(boolean granted) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		if (granted)
			app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		else
			app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The user allows storage. */
	static void grant(VideoMainActivity video) {
		permit(true);
		video.onRequestPermissionsResult(shadowOf(video).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		idle(0);
	}

	static void idle(long ms) {
		// idleFor advances the main looper's clock by ms and runs every task due in that span; 0
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Home, then its VIDEO cell. */
	static VideoMainActivity videoTab() {
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.gridMenu);
		// Grid cell 0 on Home is the VIDEO cell.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Builds the tab from the intent Home started, so it gets whatever Home put in it.
		return Robolectric.buildActivity(VideoMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** The video tab playing the named file, picked with the open cell. */
	static VideoMainActivity open(String name) {
		VideoMainActivity video = videoTab();
		tap(video, 0);
		// Answers the picker that tap started with the named file's URI.
		shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(uri(name)));
		idle(0);
		return video;
	}

	static VideoMainActivity build(Intent intent) {
		// Idles after setup so work posted during creation, such as starting playback, has run.
		VideoMainActivity video = Robolectric.buildActivity(VideoMainActivity.class, intent).setup().get();
		idle(0);
		return video;
	}

	static void tap(Activity video, int cell) {
		GridView grid = video.findViewById(R.id.gridButtons);
		// Passes the cell index as both the position and the id.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
	}

	/**
	 * Clicks every row equal to name; an unknown name clicks nothing.
	 */
	static void choose(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	static Uri uri(String name) {
		return Uri.fromFile(new File(dir, name));
	}

	/** The folder's videos in the file system's order. */
	static List<String> videos() {
		// Keeps every name not ending in .txt, in the order File.list returns.
		return Arrays.stream(dir.list()).filter(n -> !n.endsWith(".txt")).collect(Collectors.toList());
	}

	static String source() {
		// Throws if no player was created yet.
		return shadowOf(player).getSourceUri().getLastPathSegment();
	}

	static String size(Activity video) {
		// The surface is the first child of layoutVideos; the size comes from its layout params,
		// not from a measured layout.
		View surface = ((ViewGroup) video.findViewById(R.id.layoutVideos)).getChildAt(0);
		assertTrue(surface instanceof VideoSurfaceView);
		return surface.getLayoutParams().width + "x" + surface.getLayoutParams().height;
	}

	static int image(Activity video) {
		// Resource id the play/pause button's drawable was created from.
		return shadowOf(((ImageView) video.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
	}

	static AlertDialog delay(VideoMainActivity video) {
		tap(video, 3);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the media controller's button with the given android id name. */
	static void controller(VideoMainActivity video, String button) {
		// The controller is a private field, read by reflection.
		MediaController mc = ReflectionHelpers.getField(video, "mController");
		mc.findViewById(Resources.getSystem().getIdentifier(button, "id", "android")).performClick();
		idle(0);
	}

	/** A tap (from == to) or a quick horizontal swipe. */
	static void gesture(Activity video, float from, float to) {
		// All three events share down time t and are 20 ms apart, so a move from from to to is a
		// quick swipe.
		long t = SystemClock.uptimeMillis();
		video.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		video.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		video.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
		// After a tap it idles 400 ms, past the platform's usual 300 ms double-tap timeout, so any
		// tap action held back to rule out a double tap has run.
		idle(from == to ? 400 : 0);
	}

	/** A key's down event, from a d-pad or no particular source. */
	static void key(Activity video, int code, boolean dpad) {
		// A source of 0 means no particular device; SOURCE_DPAD marks a d-pad press.
		video.dispatchKeyEvent(new KeyEvent(0, 0, ACTION_DOWN, code, 0, 0, -1, 0, 0, dpad ? InputDevice.SOURCE_DPAD : 0));
		idle(0);
	}

	/** Runs the main looper until the condition holds, at most 10 real seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Mixes looper idles with 20 ms real sleeps, for countdowns that depend on real elapsed
		// time; it stops after 10 s.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
			idle(0);
		// Fails here if the condition still did not hold when time ran out.
		assertTrue(condition.getAsBoolean());
	}
}
