/*
 * Hosts a Crosswalk web view and, in side-by-side mode, mirrors its picture into two image views,
 * one per eye. onCreate sets up the window, preferences, menu bar and url bar, while work that
 * needs the engine waits for onXWalkReady. onXWalkReady configures the view, downloads and touch
 * forwarding, picks the first page and starts the mirror loop. Typed text, bookmarks, refresh and
 * page navigation all go through loadUrl, which turns input into a page or markup, keeps
 * Globals.mURL and the url bar in step, and records suggestions. Key, D-pad and volume input is
 * mapped to back, forward, scrolling and the mode toggle.
 */
package com.meldatia.app.iplaypro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * The web view is only set up in onXWalkReady, which comes after onCreate, so lifecycle calls into
 * it check isXWalkReady first.
 */
@SuppressLint("NewApi")
public class WebMainActivity extends XWalkActivity {

	/**
	 * Request code for the settings screen. onActivityResult does not check it, so any returning
	 * result reapplies history clearing, mode and toolbar state.
	 */
	private static final int SETTINGS = 100;

	Context context = this;
	MenuBar menuBar;
	boolean is_orientation_locked = false;
	boolean immersive_mode_on = false;

	/**
	 * Width in pixels given to the web view: half the screen in side-by-side mode, the full screen
	 * otherwise. Set in updateMode and reused in onXWalkReady.
	 */
	private int mCurrWidth = 0;

	/**
	 * Takes focus at startup so the url bar does not open the keyboard.
	 */
	private EditText dummy;

	private XWalkView mWebView;
	private RelativeLayout layoutViewLeft;
	private ImageView imgViewRight, imgViewLeft, imgIcon;
	private AutoCompleteTextView txtUrl;
	private Bitmap icon;
	private boolean mIsData = false; // When user enters raw embed html, it is
										// loaded as data
	private boolean mIsLoaded = false; // Page has been successfully loaded at
										// least once
	protected boolean mIsEntryMode = true; // User is entering text in urlbar

	/**
	 * Copy of the IS_SBS preference, refreshed by updateMode.
	 */
	boolean isSBS;
	/**
	 * Set in onXWalkReady; until then lifecycle calls skip the web view and captureImage returns
	 * null.
	 */
	private boolean isXWalkReady = false;
	/**
	 * Display size in pixels, filled by updateScreenSizes and refreshed on configuration changes.
	 */
	int screenWidth, screenHeight, minScreenSize, maxScreenSize;
	Activity activity = this;

	/**
	 * Carries the single pending auto-hide of the menu bar; showMenubar replaces it and onDestroy
	 * cancels it.
	 */
	Handler hideToolbarHandler = new Handler();
	final int HIDE_TOOLBAR_DELAY = 5000;

	/**
	 * Runs the mirror loop that syncDualView reposts to itself.
	 */
	Handler syncHandler = new Handler();
	/**
	 * Delay before the next mirror frame. It equals the time the last capture took, so a 30 ms
	 * capture is followed by a 30 ms wait; 100 ms is used only until the first capture.
	 */
	long syncingTime = 100;

	SharedPreferences sharedPreferences;

	/**
	 * Suggestions for the url bar, newest first. In preferences they are kept as one string,
	 * joined with DELIMITER.
	 */
	ArrayList<WebSuggestion> suggestions = new ArrayList<WebSuggestion>();
	/**
	 * Also passed to String.split as a regular expression; none of its characters is special
	 * there, so it matches literally.
	 */
	final String DELIMITER = "<!DELIM!>";

	/**
	 * While true, syncDualView skips capturing but keeps rescheduling itself.
	 */
	private boolean isPaused = false;

	Dpad mDpad = new Dpad();
	/**
	 * Time of the last handled back press, used to drop repeats within 200 ms.
	 */
	private long last_back_press_time = 0;

	/**
	 * Cached result of findXWalkTextureView, found on the first capture.
	 */
	TextureView textureView = null;

	/**
	 * Window flags and the preferences are set before super.onCreate; everything that needs the
	 * engine is deferred to onXWalkReady.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The platform requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate(savedInstanceState);

		// Engine preferences are set in a try block and any failure is ignored. Script windows are
		// allowed only when BLOCK_JS_POPUPS is false; it defaults to true.
		try {
			XWalkPreferences.setValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW,
					true);
			XWalkPreferences.setValue(
					XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW,
					!sharedPreferences.getBoolean("BLOCK_JS_POPUPS", true));
		} catch (Exception e) {
		}

		setContentView(R.layout.web_activity_main);
		// Must run before updateMode, which derives the view widths from screenWidth.
		updateScreenSizes();

		menuBar = (MenuBar) findViewById(R.id.menuBar);
		menuBar.setupTabs(MenuBar.TAB_WEB, R.layout.web_toolbar,
				"iPlay Web Browser Help", Html
						.fromHtml("<b>WEB BROWSER</b><br><br>"
								+ "<i>View videos and photos from the web on a virtual big screen with your VR Headset. You can make a list of favorite web sites, for easy access.<br><br>"
								+ "Video streaming requires good internet bandwidth as well as a phone with a good processor.<br><br>"
								+ "Since web text can be small, it may be easier to browse with normal SBS OFF mode and then enable it back after playing the video.</i><br><br>"
								+ "<b>FORMATS</b><br><br>"
								+ "<i>Most web urls should work fine. You may also search directly from the url bar. The preferred search engine can be specified in Settings.<br><br>"
								+ "Some video sharing sites provide HTML embed code for the video. You may paste this text in place of the url to view only the video player.<br><br>"
								+ "Video sites may also give a fullscreen option to fit the video. In some cases, it can be activated by double clicking.<br><br>"
								+ "If the fullscreen option is not supported in a site, you will get a white screen. For YouTube, switching to the Desktop version in its Settings may give a video player that supports fullscreen.</i><br><br>"
								+ "<b>CONTROLS</b><br><br>"
								+ "<i>Use an OTG/Bluetooth mouse to control browsing while inside the VR Headset.<br><br>"
								+ "If the browser window is too big for your VR headset, use the padding options provided in Settings. Padding is also useful to reduce window size of web videos for better viewing.<br><br>"
								+ "Please note that some sites may not work properly or accept clicks if the window is small. In such cases, load the page in SBS OFF mode and then enable the SBS mode.</i>"),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WebMainActivity.this,
								WebSettingsActivity.class);
						// Started for a result so onActivityResult can apply whatever changed in
						// settings.
						startActivityForResult(intent, SETTINGS);
					}
				});

		mWebView = (XWalkView) findViewById(R.id.webViewLeft);
		layoutViewLeft = (RelativeLayout) findViewById(R.id.layoutViewLeft);
		imgViewRight = (ImageView) findViewById(R.id.imgViewRight);
		imgViewLeft = (ImageView) findViewById(R.id.imgViewLeft);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);

		txtUrl = (AutoCompleteTextView) findViewById(R.id.txtUrl);
		dummy = (EditText) findViewById(R.id.dummy);

		// Fills the url bar's dropdown from the stored suggestions.
		loadSuggestions();
		// Keeps the keyboard from taking the whole screen and shows a search action key.
		txtUrl.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_ACTION_SEARCH);

		txtUrl.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware Enter loads on its down only; the soft keyboard's action has no event.
				if (event != null && event.getAction() == KeyEvent.ACTION_UP)
					return true;
				loadUrl(txtUrl.getText().toString());
				showMenubar(true);
				return true;
			}
		});

		// Entering the url bar sets entry mode, which stops hideMenubar from hiding the toolbar
		// while the user types.
		txtUrl.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					mIsEntryMode = true;
				}
			}
		});

		// Sizes the views for the saved mode before the web view is ready. The dummy field then
		// takes focus, and the toolbar is shown without a hide timer.
		updateMode();
		dummy.requestFocus();
		hideSoftKeyboard();
		showMenubar(false);
	}

	/**
	 * Without the engine the browser cannot run, so the user is returned to the home tab.
	 */
	@Override
	protected void onXWalkFailed() {
		super.onXWalkFailed();
		shortToast("Unable to launch Web Browser");
		MenuBar.launchActivity(this, MenuBar.TAB_HOME);
	}

	@Override
	protected void onXWalkReady() {

		isXWalkReady = true;
		// Repeats the width set in updateMode, now that the engine is ready.
		resizeViews(mCurrWidth, 0, 0, layoutViewLeft, mWebView,
				imgViewLeft, imgViewRight);

		mWebView.setUIClient(new MyCustomUIClient(mWebView));
		mWebView.setResourceClient(new MyCustomWebResourceClient(mWebView));
		XWalkSettings ws = mWebView.getSettings();
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);

		// Downloads go to the system download service with a completion notification. No file is
		// written by this activity.
		mWebView.setDownloadListener(new XWalkDownloadListener(this) {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				String file_name = "";
				try {
					Uri source = Uri.parse(url);
					// The file takes the plain name a browser gives it (the server's or the URL's
					// file name, else "downloadfile"), and one that leads out of Downloads, such
					// as "..", is refused. Any failure, including a missing download service, only
					// shows a toast.
					file_name = URLUtil.guessFileName(url, contentDisposition, mimetype);
					File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					if (!new File(folder, file_name).getCanonicalFile().getParentFile().equals(folder.getCanonicalFile()))
						throw new IOException("Outside Downloads: " + file_name);
					DownloadManager.Request request = new DownloadManager.Request(
							source);
					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_DOWNLOADS, file_name);
					DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					dm.enqueue(request);
					shortToast("Downloading " + file_name);
				} catch (Exception e) {
					shortToast("Unable to download " + file_name);
				}
			}
		});

		// Touching the page ends entry mode so the toolbar may auto-hide. Returning false lets the
		// web view still handle the touch.
		mWebView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mIsEntryMode = false;
				return false;
			}
		});

		// Touches on a mirrored image are copied and passed to the web view, so either eye's
		// picture can be used to click the page.
		imgViewLeft.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				MotionEvent ev = MotionEvent.obtain(event);
				mWebView.dispatchTouchEvent(ev);
				return false;
			}
		});

		imgViewRight.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				MotionEvent ev = MotionEvent.obtain(event);
				mWebView.dispatchTouchEvent(ev);
				return false;
			}
		});

		try {
			String url = null;
			Intent intent = getIntent();
			String type = intent.getType();
			String action = intent.getAction();

			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith("text/")) {
					url = intent.getStringExtra(Intent.EXTRA_TEXT);
					if (url != null) {
						url = url.trim();
						if (!url.toLowerCase().startsWith("http://")
								&& !url.toLowerCase().startsWith("https://")) {
							shortToast("Unrecognised URL format");
							url = null;
						}
					}
				}
			} else if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					String scheme = uri.getScheme();
					if ("http".equalsIgnoreCase(scheme)
							|| "https".equalsIgnoreCase(scheme)) {
						url = uri.toString();
					} else {
						shortToast("Unrecognised URL format");
					}
				}
			}

			if (!isBlankPage(url)) {
				// Clears the action so this intent no longer matches SEND or VIEW on later reads.
				intent.setAction("");
				Globals.mURL = url;
			}
		} catch (Exception e) {
		}

		// Order of choice: the last address in Globals.mURL, then the HOME_PAGE preference. An
		// empty home page becomes about:blank in loadUrl.
		if (!isBlankPage(Globals.mURL))
			loadUrl(Globals.mURL);
		else
			loadUrl(sharedPreferences.getString("HOME_PAGE", ""));

		// Starts the mirror loop, which keeps reposting itself until onDestroy removes it.
		syncDualView();
		showMenubar(false);
	}

	/**
	 * Bookmarks are one preference string separated by commas or newlines. For example, " a,
	 * b\n\n" gives the items "a" and "b", and a chosen item goes through loadUrl.
	 */
	public void btnBookmarksClicked(View v) {

		String favs = sharedPreferences.getString("BOOKMARKS", "").trim();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Bookmark Links");
		builder.setIcon(R.drawable.ic_bookmark);

		if (!favs.isEmpty()) {

			String urls[] = favs.replace(",", "\n").split("\\n");
			ArrayList<String> list = new ArrayList<String>();

			for (int i = 0; i < urls.length; i++) {
				urls[i] = urls[i].trim();
				if (!urls[i].isEmpty())
					list.add(urls[i]);
			}

			final String[] items = list.toArray(new String[list.size()]);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadUrl(items[which]);
				}
			});
		} else
			builder.setMessage("No Bookmarks added yet!\n\n"
					+ "Add your favorite urls to the bookmarks list in Settings.");

		builder.setPositiveButton("OPEN SETTINGS",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(WebMainActivity.this,
								WebSettingsActivity.class);
						startActivityForResult(intent, SETTINGS);
					}
				});

		builder.setNegativeButton("CANCEL", null).show();
	}

	/**
	 * Both percentages are stored as strings, and parseInt throws on a value that is not a number.
	 * Example in landscape side-by-side with a 1920x1080 screen: 10% horizontal gives 1080*10/100
	 * = 108 px, and 5% vertical gives 960*5/100 = 48 px. Horizontal padding is taken from
	 * screenHeight and vertical from half of screenWidth.
	 */
	private void updateBrowserPadding() {
		int hperc = Integer.parseInt(sharedPreferences.getString(
				"WEB_PAD_PERC_HORIZ", "0"));
		int vperc = Integer.parseInt(sharedPreferences.getString(
				"WEB_PAD_PERC_VERT", "0"));
		int ph = isSBS ? (screenHeight * hperc / 100) : 0;
		int pv = isSBS ? ((screenWidth / 2) * vperc / 100) : 0;

		// No padding in portrait mode
		if (!isLandscape()) {
			pv = ph = 0;
		}

		layoutViewLeft.setPadding(ph, pv, ph, pv);
		imgViewLeft.setPadding(ph, pv, ph, pv);
		imgViewRight.setPadding(ph, pv, ph, pv);

		// Black background, except if no padding
		int bgColor = (ph + pv == 0) ? Color.WHITE : Color.BLACK;
		layoutViewLeft.setBackgroundColor(bgColor);
		imgViewLeft.setBackgroundColor(bgColor);
		imgViewRight.setBackgroundColor(bgColor);
	}

	/**
	 * Reads the current configuration, so it follows rotation without a stored flag.
	 */
	boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Manual toggle, with no auto-hide timer.
	 */
	public void imgShowToolbarClicked(View v) {
		if (menuBar.isVisible())
			menuBar.hide();
		else
			menuBar.show();
	}

	/**
	 * When auto_hide is set, any earlier pending hide is cancelled first, so only the newest 5
	 * second timer fires.
	 */
	void showMenubar(boolean auto_hide) {
		menuBar.show();
		if (auto_hide) {
			hideToolbarHandler.removeCallbacksAndMessages(null);
			hideToolbarHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideMenubar();
				}
			}, HIDE_TOOLBAR_DELAY);
		}
	}

	/**
	 * With AUTO_HIDE_TOOLBAR off, this keeps the bar visible. Otherwise it hides the bar only when
	 * the user is not typing and a page other than blank is set.
	 */
	void hideMenubar() {
		if (!sharedPreferences.getBoolean("AUTO_HIDE_TOOLBAR", true)) {
			menuBar.show();
		} else if (menuBar.isVisible() && !mIsEntryMode
				&& !isBlankPage(Globals.mURL)) {
			menuBar.hide();
		}
	}

	/**
	 * Copies the web view's texture into both image views. If capture fails, it falls back to the
	 * layout's drawing cache, which is rebuilt each time so it is not stale. The repost happens
	 * even while paused, which keeps the loop alive until onDestroy.
	 */
	void syncDualView() {
		if (!isPaused) {
			long start_time = System.currentTimeMillis();
			Bitmap bmp = captureImage();
			if (bmp == null) {
				layoutViewLeft.destroyDrawingCache();
				layoutViewLeft.buildDrawingCache();
				bmp = layoutViewLeft.getDrawingCache();
			}
			imgViewRight.setImageBitmap(bmp);
			imgViewLeft.setImageBitmap(bmp);
			syncingTime = System.currentTimeMillis() - start_time;
		}
		syncHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				syncDualView();
			}
		}, syncingTime);
	}

	/**
	 * Rebuilds the list from preferences. An empty string gives an empty list rather than one
	 * blank entry.
	 */
	void loadSuggestions() {
		suggestions.clear();
		String s = sharedPreferences.getString("SUGGESTIONS", "");
		if (!s.isEmpty()) {
			String[] items = s.split(DELIMITER);
			for (String item : items) {
				suggestions.add(new WebSuggestion(item));
			}
		}
		updateSuggestions();
	}

	/**
	 * Entries match case-insensitively; at most one earlier match is removed. Example: [b, a.com]
	 * plus "A.com" gives [A.com, b], with a new timestamp. The whole list is written back joined
	 * by DELIMITER, using each entry's toString.
	 */
	void addToSuggestions(String text) {
		if (text != null && !text.isEmpty()) {
			// If previously added, re order item to top of the list
			for (int i = suggestions.size() - 1; i >= 0; i--) {
				WebSuggestion s = suggestions.get(i);
				if (s.getText().equalsIgnoreCase(text)) {
					suggestions.remove(i);
					break;
				}
			}
			suggestions.add(0, new WebSuggestion(System
					.currentTimeMillis(), text));
			String s = TextUtils.join(DELIMITER, suggestions);
			setPref("SUGGESTIONS", s);
			updateSuggestions();
		}
	}

	void clearSuggestions() {
		suggestions.clear();
		setPref("SUGGESTIONS", "");
		updateSuggestions();
	}

	/**
	 * Removes entries stamped at or after the given time. It walks backwards so removals do not
	 * shift entries not yet checked. It does not refresh the adapter, because its caller restarts
	 * the activity.
	 */
	void clearSuggestionsAfter(long time_in_millis) {
		if (!suggestions.isEmpty()) {
			for (int i = suggestions.size() - 1; i >= 0; i--) {
				WebSuggestion s = suggestions.get(i);
				if (s.getTime() >= time_in_millis) {
					suggestions.remove(i);
				}
			}
			if (suggestions.isEmpty())
				setPref("SUGGESTIONS", "");
			else {
				String s = TextUtils.join(DELIMITER, suggestions);
				setPref("SUGGESTIONS", s);
			}
		}
	}

	/**
	 * The dropdown shows the entries in list order, newest first. An empty list removes the
	 * adapter.
	 */
	void updateSuggestions() {
		if (!suggestions.isEmpty()) {
			String[] items = new String[suggestions.size()];
			for (int i = 0; i < suggestions.size(); i++)
				items[i] = suggestions.get(i).getText();

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, items);
			txtUrl.setAdapter(adapter);
		} else
			txtUrl.setAdapter(null);
	}

	/**
	 * Blanks the page, clears stored suggestions, then restarts this activity. The new instance
	 * reloads suggestions from the now empty preference and gets a new web view.
	 */
	void clearAllHistory() {
		loadUrl("");
		setPref("SUGGESTIONS", "");
		Intent intent = new Intent(context, getClass());
		finish();
		startActivity(intent);
	}

	/**
	 * Computes local midnight today. At 15:30 this gives today at 00:00:00.000, so every
	 * suggestion added since then is removed before the restart.
	 */
	void clearTodaysHistory() {
		loadUrl("");
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long dayStartTime = c.getTimeInMillis();
		clearSuggestionsAfter(dayStartTime);
		Intent intent = new Intent(context, getClass());
		finish();
		startActivity(intent);
	}

	/**
	 * Null, whitespace-only and about:blank in any case all count as blank.
	 */
	boolean isBlankPage(String url) {
		if (url == null || url.trim().isEmpty()
				|| url.trim().equalsIgnoreCase("about:blank"))
			return true;
		return false;
	}

	/**
	 * The flag stops mirror captures. The engine's timers pause only once it is ready.
	 */
	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
		if (mWebView != null && isXWalkReady) {
			mWebView.pauseTimers();
			mWebView.onHide();
		}
	}

	@Override
	protected void onResume() {
		// Cleared before super.onResume, so the next mirror tick captures again.
		isPaused = false;
		super.onResume();
		if (mWebView != null && isXWalkReady) {
			mWebView.resumeTimers();
			mWebView.onShow();
		}
	}

	/**
	 * Removing the callbacks stops both the mirror loop and any pending toolbar hide.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null && isXWalkReady) {
			mWebView.onDestroy();
		}
		syncHandler.removeCallbacksAndMessages(null);
		hideToolbarHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Intents are passed only to a ready web view; the starting URL is not re-read.
		if (mWebView != null && isXWalkReady) {
			mWebView.onNewIntent(intent);
		}
	}

	public void btnRefreshClicked(View v) {
		loadUrl(Globals.mURL);
	}

	public void btnBackwardClicked(View v) {
		goBack();
	}

	public void btnForwardClicked(View v) {
		goForward();
	}

	/**
	 * Flips the saved mode first, because updateMode reads it back from preferences.
	 */
	public void btnModeClicked(View v) {
		setPref("IS_SBS", !isSBS);
		updateMode();
	}

	/**
	 * The landscape lock applies only in side-by-side mode with LOCK_LANDSCAPE on. Widths follow
	 * the mode, so a 1920 px screen gives 960 px side by side and 1920 px otherwise. Outside
	 * side-by-side mode, the mirrors and the divider are removed from the layout.
	 */
	private void updateMode() {
		isSBS = sharedPreferences.getBoolean("IS_SBS", true);

		if (isSBS && sharedPreferences.getBoolean("LOCK_LANDSCAPE", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		mCurrWidth = isSBS ? screenWidth / 2 : screenWidth;

		if (isSBS) {
			resizeViews(mCurrWidth, 0, 0, layoutViewLeft, mWebView,
					imgViewRight, imgViewLeft);
			showViews(R.id.imgViewLeft, R.id.imgViewRight, R.id.dividerLine);
		} else {
			resizeViews(mCurrWidth, 0, 0, layoutViewLeft, mWebView);
			hideViews(R.id.imgViewLeft, R.id.imgViewRight, R.id.dividerLine);
		}

		((ImageView) findViewById(R.id.btnMode))
				.setImageResource(isSBS ? R.drawable.ic_type_sbs_on
						: R.drawable.ic_type_sbs_off);

		updateBrowserPadding();
	}

	protected boolean isVisible(View v) {
		return (v.getVisibility() == View.VISIBLE);
	}

	/**
	 * Stops loading and reads the favicon. The icon view is reset to the launcher image only when
	 * no favicon exists, and errors are ignored.
	 */
	public void imgIconClicked(View v) {
		try {
			mWebView.stopLoading();
			icon = mWebView.getFavicon();
			if (icon == null)
				imgIcon.setImageResource(R.drawable.ic_launcher);
		} catch (Exception e) {
		}
	}

	void loadUrl(String url) {
		url = isBlankPage(url) ? "" : url.trim();
		String data = "";

		if (url.isEmpty())
			url = "about:blank";

		else if (url.toLowerCase().contains("<iframe ")) {
			// Centers the embed on a black page and resizes it to the view through
			// replaceDimensions.
			data = "<html><body style='margin:0px; padding:0px; background-color:black;'><table style='width:100%; height:100%; border:0px; padding:0px; margin:0px;'><tr><td style='text-align:center; vertical-align:center;'>"
					+ replaceDimensions(url)
					+ "</td></tr></table></body></html>";
		} else if (url.startsWith("<")
				&& (url.contains("/>") || url.contains("</"))) {
			// Input that starts with "<" and has a closing or self-closing tag is loaded as markup
			// unchanged.
			data = url;
		} else if (!Patterns.WEB_URL.matcher(url).matches()) {
			// Only searches and addresses without a scheme are recorded as suggestions; full http
			// or https URLs are not.
			addToSuggestions(url);
			String search_engine = sharedPreferences.getString("SEARCH_ENGINE",
					getString(R.string.default_search_engine));
			url = search_engine + Uri.encode(url);
		} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
			// This stores the address as given rather than the prefixed URL, so a suggestion
			// reloads exactly as it was typed.
			addToSuggestions(url);
			url = "http://" + url;
		}

		// For markup, this stores the markup text itself, so refresh passes it through loadUrl
		// again and rebuilds the page.
		Globals.mURL = url;
		mIsData = !data.isEmpty();

		// Markup is loaded with a fixed base URL. mIsData also makes the UI client show the
		// launcher icon instead of a favicon.
		if (mIsData)
			mWebView.load("http://www.sbs-browser.example", data);
		else
			mWebView.load(url, null);

		txtUrl.setText(isBlankPage(url) ? "" : url);

		setProgressBarIndeterminateVisibility(true);
		setProgressBarVisibility(true);

		// A blank page clears the mirrors so the last frame does not linger.
		if (isBlankPage(url)) {
			imgViewLeft.setImageBitmap(null);
			imgViewRight.setImageBitmap(null);
		}

		mWebView.requestFocus();
		hideSoftKeyboard();
		showMenubar(true);
	}

	/**
	 * D-pad up and down from motion events become volume key presses. These scroll only when
	 * WEB_VOLUME_KEY_NAV is on; otherwise they go to the default volume handling.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		if (Dpad.isDpadDevice(event)) {
			int press = mDpad.getDirectionPressed(event);
			switch (press) {
			case Dpad.LEFT:
				leftNav();
				return true;

			case Dpad.RIGHT:
				rightNav();
				return true;

			case Dpad.UP:
				KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_VOLUME_UP);
				dispatchKeyEvent(keyUp);
				return true;

			case Dpad.DOWN:
				KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_VOLUME_DOWN);
				dispatchKeyEvent(keyDown);
				return true;

			case Dpad.CENTER:
				centerNav();
				return true;
			}
		}
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Back is consumed on both down and up, and acts only on down through backPressed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) // its up is consumed
				backPressed();
			return true;
		}

		if (sharedPreferences.getBoolean("WEB_VOLUME_KEY_NAV", false)) {
			// A press scrolls on its down only; its up is consumed.
			if (event.getAction() == KeyEvent.ACTION_UP
					&& (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP))
				return true;
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// One step is an eighth of the screen height, for example 1080 / 8 = 135 px.
				int amt = screenHeight / 8;
				mWebView.scrollBy(0, amt);
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				int amt = screenHeight / 8;
				mWebView.scrollBy(0, -amt);
				return true;
			}
		}

		// A press value other than -1 is a direction; its down acts and its up is swallowed.
		if (Dpad.isDpadDevice(event)) {
			int press = mDpad.getDirectionPressed(event);
			// A press acts on its down only; its up is consumed.
			if (press != -1 && event.getAction() == KeyEvent.ACTION_UP)
				return true;
			switch (press) {
			case Dpad.LEFT:
				leftNav();
				return true;

			case Dpad.RIGHT:
				rightNav();
				return true;

			case Dpad.UP:
				upNav();
				return true;

			case Dpad.DOWN:
				downNav();
				return true;

			case Dpad.CENTER:
				centerNav();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Left goes back in history.
	 */
	void leftNav() {
		btnBackwardClicked(null);
	}

	/**
	 * Right goes forward in history.
	 */
	void rightNav() {
		btnForwardClicked(null);
	}

	/**
	 * Center toggles side-by-side mode.
	 */
	void centerNav() {
		btnModeClicked(null);
	}

	void upNav() {
		int amt = screenHeight / 8;
		mWebView.scrollBy(0, -amt);
	}

	void downNav() {
		int amt = screenHeight / 8;
		mWebView.scrollBy(0, amt);
	}

	/**
	 * Left empty so the default back behaviour never finishes the activity.
	 */
	@Override
	public void onBackPressed() {
	} // Overrides super method

	/**
	 * Back is handled in dispatchKeyEvent on ACTION_DOWN. The 200 ms window also drops a press
	 * that comes within 200 ms of the previous one.
	 */
	private void backPressed() {
		// Ignore back presses that arrive within 200ms of the previous one
		if (System.currentTimeMillis() - last_back_press_time < 200)
			return;
		// Stamped after the check, so each handled press starts a new 200 ms window.
		last_back_press_time = System.currentTimeMillis();

		// If menubar isn't visible, just show it
		if (!menuBar.isVisible()) {
			// The first press only reveals the toolbar; later presses go back in history, or to
			// the home tab when BACK_KEY_NAV is off or there is no history.
			showMenubar(true);
		} else if (sharedPreferences.getBoolean("BACK_KEY_NAV", true)
				&& mWebView.getNavigationHistory().canGoBack()) {
			goBack();
		} else {
			MenuBar.launchActivity(this, MenuBar.TAB_HOME);
		}
	}

	// Width of iframe = mwebview.width / (DensityDpi/480)
	// eg. if DensityDpi = 120 dpi, iframe.width = mwebview.width x 480/120
	String replaceDimensions(String iframe) {
		// Fitting can be turned off with ADJUST_EMBED; then the embed is used unchanged.
		if (sharedPreferences.getBoolean("ADJUST_EMBED", true))
			try {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// Example: a 1080 px wide view at 240 dpi gives 1080 * 480 / 240 = 2160; at 480
				// dpi it stays 1080.
				int w = mWebView.getWidth() * 480 / metrics.densityDpi;
				int h = mWebView.getHeight() * 480 / metrics.densityDpi;

				// Both are 0 before the view is laid out, and then nothing is replaced.
				if (w > 0 && h > 0) {
					// Each whitespace-led width= value, up to the next whitespace, becomes the new
					// value. An attribute with no whitespace after it, as in width="560">, is left
					// unchanged.
					iframe = iframe.replaceAll("\\swidth=.*?\\s", " width=\""
							+ w + "\" ");
					iframe = iframe.replaceAll("\\sheight=.*?\\s",
							" height=\"" + h + "\" ");
				}
			} catch (Exception e) {
			}
		return iframe;
	}

	/**
	 * Tracks load progress, routes link navigation through loadUrl, and reports load errors.
	 */
	public class MyCustomWebResourceClient extends XWalkResourceClient {
		public MyCustomWebResourceClient(XWalkView view) {
			super(view);
		}

		@Override
		public void onProgressChanged(XWalkView view, int progress) {
			// The loading image is set on each progress event and replaced at 100.
			imgIcon.setImageResource(R.drawable.loading);
			// Completion marks the page as loaded, refreshes the nav buttons and ends entry mode,
			// so the toolbar may auto-hide.
			if (progress == 100) {
				imgIcon.setImageResource(R.drawable.ic_launcher);
				mIsLoaded = true;
				updateNavigation();
				mIsEntryMode = false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			// Sends navigation through loadUrl so the url bar and Globals.mURL stay in step with
			// the page; true, as loadUrl has loaded it.
			loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedLoadError(XWalkView view, int errorCode,
				String description, String failingUrl) {
			// Shows only the error code; the toolbar stays visible with no hide timer.
			Toast.makeText(activity,
					"Err " + errorCode + ": There were errors loading page.",
					Toast.LENGTH_SHORT).show();
			showMenubar(false);
			super.onReceivedLoadError(view, errorCode, description,
					failingUrl);
		}
	}

	/**
	 * Back shows when history allows it; forward also requires landscape; refresh appears once any
	 * page has finished loading.
	 */
	void updateNavigation() {
		if (mWebView.getNavigationHistory().canGoBack())
			showViews(R.id.btnBackward);
		else
			hideViews(R.id.btnBackward);

		// Forward button only in landscape mode
		if (isLandscape() && mWebView.getNavigationHistory().canGoForward())
			showViews(R.id.btnForward);
		else
			hideViews(R.id.btnForward);

		if (mIsLoaded)
			showViews(R.id.btnRefresh);
		else
			hideViews(R.id.btnRefresh);
	}

	/**
	 * Shows favicons and suppresses script dialogs according to BLOCK_JS_POPUPS.
	 */
	public class MyCustomUIClient extends XWalkUIClient {
		public MyCustomUIClient(XWalkView view) {
			super(view);
		}

		@Override
		public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {
			super.onReceivedIcon(view, url, icon);
			// Pages loaded from markup always show the launcher icon.
			if (icon != null && !mIsData)
				imgIcon.setImageBitmap(icon);
			else
				imgIcon.setImageResource(R.drawable.ic_launcher);
		}

		@Override
		public boolean onJsAlert(XWalkView view, String url, String message,
				XWalkJavascriptResult result) {
			// Cancelling and returning true suppresses the dialog; returning false leaves it to
			// the default handling.
			if (sharedPreferences.getBoolean("BLOCK_JS_POPUPS", true)) {
				result.cancel();
				return true;
			}
			return false;
		}

		@Override
		public boolean onJsConfirm(XWalkView view, String url, String message,
				XWalkJavascriptResult result) {
			// Same rule as onJsAlert, for confirm dialogs.
			if (sharedPreferences.getBoolean("BLOCK_JS_POPUPS", true)) {
				result.cancel();
				return true;
			}
			return false;
		}

		@Override
		public boolean onJsPrompt(XWalkView view, String url, String message,
				String defaultValue, XWalkJavascriptResult result) {
			// Same rule as onJsAlert, for prompts.
			if (sharedPreferences.getBoolean("BLOCK_JS_POPUPS", true)) {
				result.cancel();
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the web view, then applies any requested history clearing once and
		// resets the request to CLEAR_NONE.
		super.onActivityResult(requestCode, resultCode, data);
		if (mWebView != null) {
			mWebView.onActivityResult(requestCode, resultCode, data);
		}

		// Clear history when requested from settings
		if (Globals.history_action == Globals.CLEAR_TODAY)
			clearTodaysHistory();

		else if (Globals.history_action == Globals.CLEAR_ALL)
			clearAllHistory();

		Globals.history_action = Globals.CLEAR_NONE;
		// Runs even after a clear has finished this instance, so the old instance still reapplies
		// mode and navigation state.
		updateMode(); // Settings may be changed - SBS, Orientation Lock,
						// Browser padding

		updateNavigation();

		if (sharedPreferences.getBoolean("AUTO_HIDE_TOOLBAR", true)) {
			hideMenubar();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Screen sizes must be refreshed before updateMode recomputes widths and padding.
		super.onConfigurationChanged(newConfig);
		updateScreenSizes();
		updateMode();
		menuBar.resizeSubToolbar();
	}

	boolean isVisible(int view_id) {
		return findViewById(view_id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Moves one step back, then copies the view's URL into the url bar and Globals.mURL.
	 */
	void goBack() {
		if (mWebView.getNavigationHistory().canGoBack()) {
			mWebView.getNavigationHistory().navigate(
					XWalkNavigationHistory.Direction.BACKWARD, 1);
			txtUrl.setText(mWebView.getUrl());
			Globals.mURL = mWebView.getUrl();
		}
	}

	/**
	 * Moves one step forward and updates the url bar and Globals.mURL the same way as goBack.
	 */
	void goForward() {
		if (mWebView.getNavigationHistory().canGoForward()) {
			mWebView.getNavigationHistory().navigate(
					XWalkNavigationHistory.Direction.FORWARD, 1);
			txtUrl.setText(mWebView.getUrl());
			Globals.mURL = mWebView.getUrl();
		}
	}

	// Method to search for the XWalk texture view, which contains the picture
	private TextureView findXWalkTextureView(ViewGroup group) {
		// Depth-first search. It returns the first TextureView whose parent's class name contains
		// "XWalk", or null when there is none.
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextureView) {
				boolean isRightKindOfParent = child.getParent().getClass()
						.toString().contains("XWalk");
				if (isRightKindOfParent) {
					return (TextureView) child;
				}
			} else if (child instanceof ViewGroup) {
				TextureView textureView = findXWalkTextureView((ViewGroup) child);
				if (textureView != null) {
					return textureView;
				}
			}
		}
		return null;
	}

	// Get the picture from the TextureView and return it
	public Bitmap captureImage() {
		// Returns null before the engine is ready or on any failure, including a texture view that
		// cannot be found, and syncDualView then falls back to the drawing cache.
		if (mWebView == null || !isXWalkReady) {
			return null;
		}
		try {
			if (textureView == null) {
				textureView = findXWalkTextureView(mWebView);
			}
			return textureView.getBitmap();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses the default display's metrics, so the values follow the current orientation.
	 */
	void updateScreenSizes() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		minScreenSize = Math.min(screenWidth, screenHeight);
		maxScreenSize = Math.max(screenWidth, screenHeight);
	}

	/**
	 * A width or height of 0 or less leaves that dimension as it is; text is resized only for a
	 * positive size.
	 */
	void resizeViews(int width, int height, int text_size, View... views) {
		for (View v : views) {
			LayoutParams params = v.getLayoutParams();
			if (width > 0)
				params.width = width;
			if (height > 0)
				params.height = height;
			v.setLayoutParams(params);
			if (text_size > 0)
				setTextSize(v, text_size);
		}
	}

	/**
	 * Same as the View version, but looks each view up by resource id.
	 */
	void resizeViews(int width, int height, int text_size, int... view_res_ids) {
		for (int res_id : view_res_ids) {
			View v = findViewById(res_id);
			LayoutParams params = v.getLayoutParams();
			if (width > 0)
				params.width = width;
			if (height > 0)
				params.height = height;
			v.setLayoutParams(params);
			if (text_size > 0)
				setTextSize(res_id, text_size);
		}
	}

	void setTextSize(int view_resid, int size) {
		setTextSize(findViewById(view_resid), size);
	}

	/**
	 * Sets the size in raw pixels; views that are not text views are left unchanged.
	 */
	void setTextSize(View v, int size) {
		if (v instanceof TextView)
			((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		else if (v instanceof Button)
			((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		else if (v instanceof EditText)
			((EditText) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		else if (v instanceof AutoCompleteTextView)
			((AutoCompleteTextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					size);

		else if (v instanceof CheckBox)
			((CheckBox) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Centered short toast. getView can return null, and then the default text style stays.
	 */
	void shortToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if (toast.getView() != null) {
			TextView v = (TextView) toast.getView().findViewById(
					android.R.id.message);
			v.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		}
		toast.show();
	}

	/**
	 * Does nothing when no view has focus.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * GONE also removes the views from layout, unlike INVISIBLE.
	 */
	void hideViews(int... view_ids) {
		for (int id : view_ids)
			findViewById(id).setVisibility(View.GONE);
	}

	void showViews(int... view_ids) {
		for (int id : view_ids)
			findViewById(id).setVisibility(View.VISIBLE);
	}

	/**
	 * commit writes synchronously, so the value is saved when this returns.
	 */
	void setPref(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	void setPref(String key, Boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
