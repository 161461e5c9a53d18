/*
 * Drives the web tab through Robolectric, starting from Home's grid or from intents, with a handle
 * on the left page view and the url bar. Tests type into the url bar, click toolbar buttons and
 * call the page view's resource, UI and download clients directly. They check the loaded URL,
 * Globals.mURL, stored preferences, visibility and toasts. start replaces the current controller
 * after tearing the old activity down, so a new intent always gets a fresh activity and fresh view
 * fields. Globals and the first-run prefs are reset before each test, because static state
 * outlives the activities.
 */
package com.meldatia.app.iplaypro;

import static android.view.InputDevice.SOURCE_DPAD;
import static android.view.InputDevice.SOURCE_KEYBOARD;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import java.io.File;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	/**
	 * Shared application and its default preferences; SUGGESTIONS, BOOKMARKS and IS_SBS are read
	 * and written through this.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Controller of the web tab now under test; start replaces it.
	 */
	private ActivityController<WebMainActivity> ctl;
	private WebMainActivity web;
	private XWalkView view;
	private AutoCompleteTextView url;
	/**
	 * Small 4x4 bitmap passed as a page icon.
	 */
	private final Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() {
		// Static URL and history flag outlive activities, so they are cleared before each test.
		Globals.mURL = null;
		Globals.history_action = 0;
		prefs.edit().putBoolean("FIRST_RUN", false).putBoolean("PROMPT_V2_0", false).commit();
	}

	/** Starts the web tab as the user does: Home, then its WEB cell. */
	private void openWeb() {
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.gridMenu);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2); // " WEB"
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Home must start WebMainActivity itself; then the same intent is used to build it.
		assertEquals(WebMainActivity.class.getName(), cls(intent));
		start(intent);
	}

	private void start(Intent intent) {
		if (ctl != null)
			ctl.pause().stop().destroy(); // ends its sync loop
		// setup runs create, start and resume, so the view fields below exist.
		ctl = Robolectric.buildActivity(WebMainActivity.class, intent).setup();
		web = ctl.get();
		// The left page view; url is the bar that the type and suggest helpers use.
		view = web.findViewById(R.id.webViewLeft);
		url = web.findViewById(R.id.txtUrl);
	}

	private static String cls(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private void type(String text) {
		url.setText(text);
		// The search action submits the bar's text as a typed entry.
		url.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** What the url bar's drop-down offers after typing prefix. */
	private String suggest(String prefix) {
		url.setText(prefix);
		String items = "";
		// Joins every adapter item with ";" after it, so one match reads "example.org;" and none
		// reads "".
		for (int i = 0; i < url.getAdapter().getCount(); i++)
			items += url.getAdapter().getItem(i) + ";";
		return items;
	}

	/** The page shown: in the view, the url bar and Globals.mURL. */
	private void showing(String page) {
		// A page counts as shown only when the view, the url bar and Globals.mURL all hold it.
		assertEquals(page, view.getUrl());
		assertEquals(page, url.getText().toString());
		assertEquals(page, Globals.mURL);
	}

	private int vis(int id) {
		return web.findViewById(id).getVisibility();
	}

	private void press(int keyCode, int source) {
		// The key's input source is the last argument, so d-pad presses are told apart from
		// keyboard ones.
		web.dispatchKeyEvent(new KeyEvent(0, 0, ACTION_DOWN, keyCode, 0, 0, -1, 0, 0, source));
	}

	@Test
	public void urlBarLoadsHostsSearchesEmbedsAndBlank() {
		openWeb();
		type("example.org");
		showing("http://example.org");
		assertTrue(prefs.getString("SUGGESTIONS", "").endsWith("<_`_>example.org"));
		// Typing a prefix offers the stored host in the drop-down.
		assertEquals("example.org;", suggest("exa"));
		// A suggestion with empty text survives a toString and parse round trip as empty text.
		assertEquals("", new WebSuggestion(new WebSuggestion(1700, "").toString()).getText());

		type("fish & chips"); // searched for whole; Refresh loads the same results
		// The whole text is URL-encoded, space as %20 and & as %26, and appended to the default
		// search engine.
		String results = app.getString(R.string.default_search_engine) + "fish%20%26%20chips";
		assertEquals(results, view.getUrl());
		web.findViewById(R.id.btnRefresh).performClick();
		assertEquals(results, view.getUrl());
		type("EXAMPLE.org"); // an earlier copy moves to the top, any case
		assertEquals("EXAMPLE.org;", suggest("e"));
		type("https://h.example.org"); // a URL with a scheme is not stored
		assertEquals("", suggest("h"));

		String embed = "<iframe src=\"x\" width=\"560\" height=\"315\" ></iframe>";
		// Embed markup is loaded under a fixed base URL, while Globals.mURL and the bar keep the
		// markup itself.
		type(embed);
		assertEquals("http://www.sbs-browser.example", view.getUrl());
		assertEquals(embed, Globals.mURL);
		assertEquals(embed, url.getText().toString());
		// the 160x470 px view at 160 dpi, times 480 / 160
		assertEquals(" width=\"480\" height=\"1410\" ", web.replaceDimensions(" width=\"560\" height=\"315\" "));
		// The icon keeps the launcher drawable, since the icon of a page built from markup is
		// ignored.
		ImageView icon = web.findViewById(R.id.imgIcon);
		view.getUIClient().onReceivedIcon(view, "x", bmp); // a data page's icon is ignored
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Blank text loads about:blank and empties the bar.
		type("  ");
		assertEquals("about:blank", view.getUrl());
		assertEquals("", url.getText().toString());
	}

	@Test
	public void backForwardRefreshFollowHistory() {
		openWeb();
		// No back button before there is history.
		assertEquals(View.GONE, vis(R.id.btnBackward));
		type("a.example.org");
		type("b.example.org");
		assertEquals(View.VISIBLE, vis(R.id.btnBackward));
		assertEquals(View.VISIBLE, vis(R.id.btnRefresh));
		web.findViewById(R.id.btnBackward).performClick();
		showing("http://a.example.org");
		// A finished load refreshes which history buttons show.
		view.getResourceClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, vis(R.id.btnForward)); // portrait
		// Switches to landscape, where the forward button can show.
		RuntimeEnvironment.setQualifiers("+land");
		ctl.configurationChange();
		view.getResourceClient().onProgressChanged(view, 100);
		assertEquals(View.VISIBLE, vis(R.id.btnForward));
		web.findViewById(R.id.btnForward).performClick();
		showing("http://b.example.org");
		web.findViewById(R.id.btnBackward).performClick();
		web.findViewById(R.id.btnRefresh).performClick();
		// Refresh reloads the page reached by going back, not the later one.
		assertEquals("http://a.example.org", view.getUrl());
		// a tapped link: loadUrl loads it, so the engine is told not to load it again
		assertTrue(view.getResourceClient().shouldOverrideUrlLoading(view, "http://a.example.org/c"));
		showing("http://a.example.org/c");
	}

	@Test
	public void sbsButtonTogglesHalves() {
		openWeb();
		// The landscape lock only applies while in SBS mode.
		prefs.edit().putBoolean("LOCK_LANDSCAPE", true).commit();
		ImageView mode = web.findViewById(R.id.btnMode);
		mode.performClick();
		assertFalse(prefs.getBoolean("IS_SBS", true));
		// GONE is 8, INVISIBLE 4 and VISIBLE 0, so a sum of 24 means all three views are GONE.
		assertEquals(3 * View.GONE, vis(R.id.imgViewLeft) + vis(R.id.imgViewRight) + vis(R.id.dividerLine));
		assertEquals(R.drawable.ic_type_sbs_off, shadowOf(mode.getDrawable()).getCreatedFromResId());
		assertEquals(-1, web.getRequestedOrientation()); // no lock out of SBS
		mode.performClick();
		assertTrue(prefs.getBoolean("IS_SBS", false));
		// A sum of 0 means all three are VISIBLE.
		assertEquals(View.VISIBLE, vis(R.id.imgViewLeft) + vis(R.id.imgViewRight) + vis(R.id.dividerLine));
		assertEquals(6, web.getRequestedOrientation()); // SENSOR_LANDSCAPE
	}

	@Test
	public void reopenedWithSbsOffThePageTakesTheWholeWidth() {
		prefs.edit().putBoolean("IS_SBS", false).commit();
		openWeb();
		// With SBS off, the left layout and the page view both take the full display width.
		int width = app.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, web.findViewById(R.id.layoutViewLeft).getLayoutParams().width);
		assertEquals(width, view.getLayoutParams().width);
	}

	@Test
	public void aTapOnEitherSbsHalfReachesThePageOnce() {
		openWeb();
		List<Integer> got = new ArrayList<>();
		View.OnTouchListener page = shadowOf(view).getOnTouchListener();
		// Wraps the page's own touch listener, so every action reaching it is recorded and then
		// passed on.
		view.setOnTouchListener((v, e) -> {
			got.add(e.getActionMasked());
			return page.onTouch(v, e);
		});
		View window = web.getWindow().getDecorView();
		// x = 80 lies in the left half and 240 in the right; each tap must reach the page exactly
		// once, as DOWN then UP.
		for (int x : new int[] { 80, 240 }) {
			got.clear();
			long t = SystemClock.uptimeMillis();
			window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 300, 0));
			assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), got);
		}
	}

	@Test
	public void bookmarkLoadsItsPage() {
		// Bookmarks are separated by commas, and the trailing blank lines add no entries.
		prefs.edit().putString("BOOKMARKS", "a.example.org, b.example.org\n\n").commit();
		openWeb();
		web.findViewById(R.id.btnBookmarks).performClick();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, list.getCount());
		// Tapping row 1 loads the second bookmark.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		showing("http://b.example.org");
		// the bookmark, not the url bar's old text, becomes the suggestion
		assertTrue(prefs.getString("SUGGESTIONS", "").endsWith("<_`_>b.example.org"));
	}

	private void clearHistory(int button) {
		web.findViewById(R.id.mbImgSettings).performClick();
		// Settings are started for a result, which the web tab acts on when it returns.
		Intent settings = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(WebSettingsActivity.class.getName(), cls(settings));
		WebSettingsActivity ws = Robolectric.buildActivity(WebSettingsActivity.class, settings).setup().get();
		Preference pref = ws.findPreference("WEB_CLEAR_HISTORY");
		// Calls the click listener directly, which opens the confirm dialog.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick(); // handled through the main looper
		// Runs up to 20 main looper tasks until the dialog closes.
		for (int i = 0; i < 20 && dialog.isShowing(); i++)
			ShadowLooper.runMainLooperOneTask();
		// Positive sets history_action to 1 and neutral sets it to 2, for today and all as the
		// test name has them.
		assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 1 : 2, Globals.history_action);
		// The settings result makes the web tab finish and start itself again.
		shadowOf(web).receiveResult(settings, Activity.RESULT_OK, null);
		assertTrue(web.isFinishing());
	}

	@Test
	public void clearTodayThenClearAllEmptySuggestions() {
		// The old entry's time value is 1000, so clearing today removes only the new entry.
		prefs.edit().putString("SUGGESTIONS", "1000<_`_>old").commit();
		openWeb();
		type("today.example.org");
		clearHistory(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1000<_`_>old", prefs.getString("SUGGESTIONS", null));
		// Builds the restarted tab from the intent the finishing one started.
		start(shadowOf(web).getNextStartedActivity()); // the restart
		clearHistory(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("", prefs.getString("SUGGESTIONS", null));
		// Clearing all empties SUGGESTIONS and again restarts the web tab.
		assertEquals(WebMainActivity.class.getName(), cls(shadowOf(web).getNextStartedActivity()));
	}

	@Test
	public void sharedLinksOpenAndOthersAreRefused() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		Intent viewHttp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"));
		// Both a plain-text share and an http VIEW intent resolve first to WebMainActivity.
		for (Intent i : new Intent[] {send, viewHttp})
			assertEquals(WebMainActivity.class.getName(), app.getPackageManager()
					.queryIntentActivities(i, 0).get(0).activityInfo.name);

		// Shared text is trimmed before loading.
		start(new Intent(send).putExtra(Intent.EXTRA_TEXT, " https://example.com/x "));
		assertEquals("https://example.com/x", view.getUrl());
		start(viewHttp);
		assertEquals("http://example.com", view.getUrl());

		// An ftp link in the text or a mailto VIEW intent is refused with a toast and about:blank.
		for (Intent other : new Intent[] {new Intent(send).putExtra(Intent.EXTRA_TEXT, "ftp://x"),
				new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@b"))}) {
			// Clears the previous page, so about:blank comes from the refusal, not from leftover
			// state.
			Globals.mURL = null;
			ShadowToast.reset();
			start(other);
			assertEquals("Unrecognised URL format", ShadowToast.getTextOfLatestToast());
			assertEquals("about:blank", view.getUrl());
		}
	}

	@Test
	public void jsPopupsBlockedOnlyWhenSetAndIconShown() {
		openWeb();
		XWalkUIClient ui = view.getUIClient();
		assertTrue(ui instanceof WebMainActivity.MyCustomUIClient);
		AtomicBoolean cancelled = new AtomicBoolean();
		// By default alerts are blocked: the client cancels the result and reports the alert
		// handled.
		assertTrue(ui.onJsAlert(view, "u", "hi", () -> cancelled.set(true)));
		assertTrue(cancelled.get());
		// With blocking off, it leaves the alert to the engine and does not cancel.
		prefs.edit().putBoolean("BLOCK_JS_POPUPS", false).commit();
		cancelled.set(false);
		assertFalse(ui.onJsAlert(view, "u", "hi", () -> cancelled.set(true)));
		assertFalse(cancelled.get());

		// A real page's icon replaces the launcher drawable with that exact bitmap.
		ui.onReceivedIcon(view, "u", bmp);
		ImageView icon = web.findViewById(R.id.imgIcon);
		assertSame(bmp, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void downloadIsEnqueuedOrRefused() {
		openWeb();
		// An http URL is handed to DownloadManager under its last path segment.
		view.getDownloadListener().onDownloadStart("http://example.com/f.zip", null, null, null, 0);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("Downloading f.zip", ShadowToast.getTextOfLatestToast());
		// An ftp URL is refused, and the request count stays 1.
		view.getDownloadListener().onDownloadStart("ftp://example.com/g.zip", null, null, null, 0);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("Unable to download g.zip", ShadowToast.getTextOfLatestToast());
		// the name is kept a plain one inside Downloads
		view.getDownloadListener().onDownloadStart("http://example.com/d/..%2F..%2Fh.zip", null, null, null, 0);
		// The encoded ../ segments are dropped, leaving h.zip directly inside Downloads.
		assertEquals("Downloading h.zip", ShadowToast.getTextOfLatestToast());
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Request index 1 is the second one enqueued; its destination is checked.
		assertEquals(new File(downloads, "h.zip").getPath(), shadowOf(shadowOf(dm).getRequest(1)).getDestination().getPath());
		// A URL with no file name falls back to downloadfile.bin.
		view.getDownloadListener().onDownloadStart("http://example.com/", null, null, null, 0);
		assertEquals("Downloading downloadfile.bin", ShadowToast.getTextOfLatestToast());
		view.getDownloadListener().onDownloadStart("http://example.com/d/%2E%2E", null, null, null, 0);
		// A name that decodes to .. is refused, so the count stays 3.
		assertEquals(3, shadowOf(dm).getRequestCount());
		assertEquals("Unable to download ..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dpadVolumeAndBackKeys() throws Exception {
		openWeb();
		type("a.example.org");
		type("b.example.org");
		// Arrow keys act only when they come from a d-pad.
		press(KEYCODE_DPAD_LEFT, SOURCE_KEYBOARD); // not a d-pad
		assertEquals("http://b.example.org", view.getUrl());
		press(KEYCODE_DPAD_LEFT, SOURCE_DPAD);
		assertEquals("http://a.example.org", view.getUrl());
		press(KEYCODE_BUTTON_A, SOURCE_DPAD); // no direction: nothing
		assertEquals("http://a.example.org", view.getUrl());
		// A d-pad centre press toggles SBS, turning it off from the default on.
		press(KEYCODE_DPAD_CENTER, SOURCE_DPAD);
		assertFalse(prefs.getBoolean("IS_SBS", true));

		// Volume keys scroll only when WEB_VOLUME_KEY_NAV is set; then down scrolls by one eighth
		// of the screen height.
		press(KEYCODE_VOLUME_DOWN, SOURCE_KEYBOARD);
		assertEquals(0, view.getScrollY());
		prefs.edit().putBoolean("WEB_VOLUME_KEY_NAV", true).commit();
		press(KEYCODE_VOLUME_DOWN, SOURCE_KEYBOARD);
		assertEquals(app.getResources().getDisplayMetrics().heightPixels / 8, view.getScrollY());

		// Hides the menu bar, so the first back press only brings it back.
		web.findViewById(R.id.imgShowToolbar).performClick(); // hides the menu bar
		press(KEYCODE_BACK, SOURCE_KEYBOARD); // only shows it
		assertEquals(View.VISIBLE, vis(R.id.menuBar));
		assertEquals("http://a.example.org", view.getUrl());
		Thread.sleep(210); // presses within 200 ms count once
		press(KEYCODE_BACK, SOURCE_KEYBOARD);
		// The next back press goes back to the blank page before a.example.org.
		assertEquals("about:blank", view.getUrl());
		Thread.sleep(210);
		press(KEYCODE_BACK, SOURCE_KEYBOARD);
		// With no history left, back opens Home and finishes the web tab.
		assertEquals(HomeMainActivity.class.getName(), cls(shadowOf(web).getNextStartedActivity()));
		assertTrue(web.isFinishing());
	}
}
