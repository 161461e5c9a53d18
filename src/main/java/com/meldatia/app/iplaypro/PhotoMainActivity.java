/*
 * Shows a photo to both eyes of a VR headset, using two PhotoMyImageView views side by side, each
 * half the screen wide. A photo picked with the system chooser becomes Globals.active_photo_uri,
 * and its folder is listed into folderPhotos. showPhoto then decodes it and gives each view either
 * the whole picture or one half of an SBS or JPS frame. Swipes, the toolbar and a Handler-driven
 * slide show move photoIndex around the folder list with wrap-around. Photo type and stretch mode
 * are kept in shared preferences and read back, range-checked, in onCreate.
 */
package com.meldatia.app.iplaypro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoMainActivity extends MeldatiaActivity {

	final int PHOTO_PICK = 1001, SETTINGS = 101;

	// Stored as PHOTO_TYPE. JPS files hold the right-eye view first, so TYPE_JPS exchanges the halves.
	final int TYPE_2D = 0, TYPE_SBS = 1, TYPE_JPS = 2;
	/**
	 * type_names, type_icons and the TYPE_ constants share indexes, so a new type needs an entry
	 * in each.
	 */
	private String[] type_names = { "Normal Photo to SBS", "Side-by-Side (SBS) 3D", "JPS 3D (Right-Left)" };
	private int[] type_icons = { R.drawable.ic_type_sbs_2d, R.drawable.ic_type_sbs, R.drawable.ic_type_sbs };
	private int selected_type;

	// Stored as PHOTO_STRETCH. STRETCH_ZOOM hands drawing and touches to ZoomableImageView.
	final int STRETCH_FIT = 0, STRETCH_FULL = 1, STRETCH_CROP = 2, STRETCH_ZOOM = 3;
	/**
	 * stretch_names, stretch_icons and stretch_scales share the STRETCH_ indexes. The zoom entry's
	 * scale type is never applied, since updateStretch skips setScaleType in zoom mode.
	 */
	private String[] stretch_names = { "Fit", "Stretch", "Crop", "Zoom" };
	private int[] stretch_icons = { R.drawable.ic_stretch_none, R.drawable.ic_stretch, R.drawable.ic_stretch_crop,
			R.drawable.ic_stretch_zoom };
	private ImageView.ScaleType[] stretch_scales = { ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_XY,
			ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.FIT_CENTER };
	private int selected_stretch;

	private PhotoMyImageView photoLeft, photoRight;
	private TouchListener touchListener;

	// The photos of the active photo's folder, sorted by name, and the position of the active one
	ArrayList<Uri> folderPhotos = null;
	/**
	 * Only meaningful while folderPhotos is non-null; loadFolderPhotos always leaves it between 0
	 * and size - 1.
	 */
	int photoIndex = 0;

	// The slide show moves to the next photo every SLIDESHOW_INTERVAL seconds
	private Handler slideShowHandler = new Handler(Looper.getMainLooper());
	boolean is_slideshow_on = false;
	/**
	 * Re-posts itself after each step, so it keeps running until stopSlideShow removes it. If
	 * is_slideshow_on was cleared, the check returns early without posting again.
	 */
	final Runnable slideShowRunnable = new Runnable() {
		@Override
		public void run() {
			if (!is_slideshow_on)
				return;
			nextPhoto();
			slideShowHandler.postDelayed(this, getSlideShowInterval());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_activity_main);

		menuBar = (MenuBar) findViewById(R.id.menuBar);
		menuBar.setupTabs(MenuBar.TAB_PHOTO, R.layout.photo_toolbar, "iPlay Photo Help", Html.fromHtml("<b>PHOTO VIEWER</b><br><i>"
				+ "View photos in your phone through a VR headset. Normal photos are shown in left-right pairs, one for each eye. "
				+ "For a 3D photo in side-by-side (SBS) format, select the SBS type so that each eye sees its own half. 3D photos "
				+ "in JPS format hold the right eye view first; files with the .jps extension are always shown that way. If the 3D "
				+ "of an SBS photo does not look right, try the JPS type, which swaps the left and right views."
				+ "</i><br><br><b>FORMATS</b><br><i>It shows the image formats that your phone natively supports, such as JPG, "
				+ "PNG, BMP and WEBP, as well as 3D photos (JPS) and animated GIFs."
				+ "</i><br><br><b>CONTROLS</b><br><i>Open a photo with the open button, then swipe left for the next photo of "
				+ "its folder or right for the previous one, or start a slide show (its interval is set in Settings). Tap the "
				+ "photo to show or hide the toolbar. Inside the VR Headset, use an OTG or bluetooth mouse and swipe by dragging. "
				+ "The stretch button switches between fit, stretch, crop and zoom; in zoom mode, pinch to zoom and drag to move. "
				+ "If the photo is too big for your VR Headset, you can add some padding around it in Settings.</i>"), new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PhotoMainActivity.this, PhotoSettingsActivity.class);
				startActivityForResult(intent, SETTINGS);
			}
		});

		// Stored values outside the arrays' range fall back to the defaults, so the icon and name
		// lookups never index out of bounds.
		selected_type = sharedPreferences.getInt("PHOTO_TYPE", TYPE_2D);
		if (selected_type < 0 || selected_type >= type_names.length) selected_type = TYPE_2D;
		selected_stretch = sharedPreferences.getInt("PHOTO_STRETCH", STRETCH_FIT);
		if (selected_stretch < 0 || selected_stretch >= stretch_names.length) selected_stretch = STRETCH_FIT;

		photoLeft = (PhotoMyImageView) findViewById(R.id.photoLeft);
		photoRight = (PhotoMyImageView) findViewById(R.id.photoRight);
		touchListener = new TouchListener();
		photoLeft.setOnTouchListener(touchListener);
		photoRight.setOnTouchListener(touchListener);

		setupToolbar();
		updateLayout();
		updateStretch();

		// Show the photo of the last visit again
		if (Globals.active_photo_uri != null) {
			loadFolderPhotos(Globals.active_photo_uri);
			showPhoto();
		}
	}

	// toolbar buttons
	private void setupToolbar() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnPick: pickPhoto(); break;
				case R.id.btnSlideShow: if (is_slideshow_on) stopSlideShow(); else startSlideShow(); break;
				case R.id.btnStretch: stretchClicked(); break;
				case R.id.btnType: typeClicked(); break;
				case R.id.btnLockRotation: lockClicked(); break;
				}
			}
		};
		for (int id : new int[] { R.id.btnPick, R.id.btnSlideShow, R.id.btnStretch, R.id.btnType, R.id.btnLockRotation })
			findViewById(id).setOnClickListener(listener);
		updateToolbar();
	}

	// Icons follow the current settings; active toggles are shown in yellow
	void updateToolbar() {
		// Each handler that changes the slide show, stretch mode, type or rotation lock calls this
		// afterwards, so the icons follow that state.
		setToolbarButton(R.id.btnSlideShow, is_slideshow_on ? R.drawable.ic_stop : R.drawable.ic_play, is_slideshow_on);
		setToolbarButton(R.id.btnStretch, stretch_icons[selected_stretch], selected_stretch != STRETCH_FIT);
		setToolbarButton(R.id.btnType, type_icons[selected_type], false);
		setToolbarButton(R.id.btnLockRotation, R.drawable.ic_screen_lock_rotation, is_orientation_locked);
	}

	private void setToolbarButton(int id, int icon, boolean hilite) {
		TextView btn = (TextView) findViewById(id);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		btn.setTextColor(hilite ? Color.YELLOW : Color.WHITE);
	}

	void pickPhoto() {
		Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
		// EXTRA_LOCAL_ONLY asks the picker for items on the device, which storeURI can more often
		// turn into a file path.
		mediaChooser.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		mediaChooser.setType("image/*");
		mediaChooser.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(mediaChooser, PHOTO_PICK);
		} catch (Exception e) {
			shortToast("No app found to pick a photo");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PHOTO_PICK) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null)
				openPhoto(data.getData());
		} else if (requestCode == SETTINGS) {
			// Settings may have changed the padding
			updateLayout();
			showPhoto();
		}
	}

	void openPhoto(Uri uri) {
		// Stored first because showPhoto reads Globals.active_photo_uri rather than taking a
		// parameter.
		Globals.active_photo_uri = storeURI(uri);
		loadFolderPhotos(Globals.active_photo_uri);
		showPhoto();
	}

	Uri storeURI(Uri uri) {
		// Returns the original Uri when no path is found or the file can't be read, so such Uris
		// still open through the content resolver.
		String file_path = getFileNameByUri(context, uri);
		// Content Uris that resolve to a readable file become file Uris, so the folder can be listed
		return (file_path != null && new File(file_path).canRead()) ? Uri.fromFile(new File(file_path)) : uri;
	}

	/**
	 * Lists the photos of the folder of photoUri, sorted by name, and points photoIndex at photoUri.
	 * When the folder cannot be listed, or photoUri is not in it, the list holds photoUri alone.
	 */
	void loadFolderPhotos(Uri photoUri) {
		folderPhotos = new ArrayList<Uri>();
		// Starts at -1 so that any failure below falls through to the single-photo list. This
		// includes a null path making the File constructor throw, or listFiles returning null.
		photoIndex = -1;
		try {
			File current = new File(getFileNameByUri(context, photoUri));
			// getFileFilter's result is used as a regular expression by String.matches, which must
			// match the whole file name.
			final String filter = getFileFilter("jpg", "jpeg", "png", "gif", "bmp", "webp", "jps");
			File[] files = current.getParentFile().listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.isFile() && file.getName().matches(filter);
				}
			});
			Arrays.sort(files);
			for (File file : files)
				folderPhotos.add(Uri.fromFile(file));
			// Gives -1 when the active file was filtered out, for example a photo whose extension
			// is not in the list.
			photoIndex = folderPhotos.indexOf(Uri.fromFile(current));
		} catch (Exception e) {
		}
		if (photoIndex < 0) {
			folderPhotos.clear();
			folderPhotos.add(photoUri);
			photoIndex = 0;
		}
	}

	// Both wrap around, e.g. with 5 photos the next of index 4 is 0 and the previous of 0 is 4
	void nextPhoto() {
		movePhoto(1);
	}

	void prevPhoto() {
		// Adding n - 1 instead of subtracting 1 keeps the % result non-negative, since Java's %
		// keeps the sign of a negative left side.
		movePhoto(folderPhotos == null ? 0 : folderPhotos.size() - 1); // (i + n - 1) % n
	}

	private void movePhoto(int step) {
		if (folderPhotos == null || folderPhotos.size() < 2)
			return;
		photoIndex = (photoIndex + step) % folderPhotos.size();
		Globals.active_photo_uri = folderPhotos.get(photoIndex);
		showPhoto();
	}

	/**
	 * Shows Globals.active_photo_uri on both eye views. A GIF is animated whole on each view. Other
	 * photos are decoded and, for SBS and JPS, split into a left and a right half.
	 */
	void showPhoto() {
		Uri uri = Globals.active_photo_uri;
		if (uri == null)
			return;
		try {
			// A GIF goes to the views as a Uri so they can animate it; BitmapFactory would decode
			// only its first frame.
			if (isPhotoType(uri, ".gif", "image/gif")) {
				photoLeft.setAnimatedGif(uri);
				photoRight.setAnimatedGif(uri);
				return;
			}
			Bitmap src = decodePhoto(uri);
			if (src == null) {
				clearPhotos();
				shortToast("Unable to show this photo");
				return;
			}
			// A .jps file name forces JPS whatever type is chosen; other files use selected_type.
			int type = isPhotoType(uri, ".jps", null) ? TYPE_JPS : selected_type;
			Bitmap left = src, right = src;
			// A width of 1 would give halves of width 0, which createBitmap rejects, so such a
			// bitmap is shown whole. For a 1920 x 1080 frame, w = 960 and the halves cover x 0-959
			// and 960-1919; with an odd width the last column is dropped.
			if (type != TYPE_2D && src.getWidth() > 1) {
				int w = src.getWidth() / 2, h = src.getHeight();
				Bitmap first = Bitmap.createBitmap(src, 0, 0, w, h);
				Bitmap second = Bitmap.createBitmap(src, w, 0, w, h);
				left = (type == TYPE_SBS) ? first : second;
				right = (type == TYPE_SBS) ? second : first;
			}
			photoLeft.setImageBitmap(left);
			photoRight.setImageBitmap(right);
		} catch (Throwable e) {
			// Also catches OutOfMemoryError for photos too big to decode
			clearPhotos();
			shortToast("Unable to show this photo");
		}
	}

	private Bitmap decodePhoto(Uri uri) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			// The stream is closed in finally whether or not decoding succeeds. A null result from
			// decodeStream means the data is not a decodable image.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private void clearPhotos() {
		photoLeft.setImageBitmap(null);
		photoRight.setImageBitmap(null);
	}

	// True if the file name has the extension, or the content type is mime_type
	private boolean isPhotoType(Uri uri, String extension, String mime_type) {
		// The file name is tried first, then the Uri's last path segment. The content type is
		// checked only when neither ends with the extension.
		String name = getFileNameByUri(context, uri);
		if (name == null)
			name = uri.getLastPathSegment();
		if (name != null && name.toLowerCase().endsWith(extension))
			return true;
		try {
			// With mime_type null, as for the JPS check, only the name decides.
			return mime_type != null && mime_type.equals(getContentResolver().getType(uri));
		} catch (Exception e) {
			return false;
		}
	}

	// Each eye view gets half the screen width, padded as set in Settings
	void updateLayout() {
		// W and H change with rotation, and onConfigurationChanged calls this, so the sizes are
		// refreshed first.
		updateScreenSizes();
		resizeViews(W / 2, 0, 0, photoLeft, photoRight);
		updatePadding();
	}

	void updatePadding() {
		// Horizontal padding comes from the screen height, vertical padding from half the width.
		// For example, 1080 height at 10% gives 108 px, and 1920 width at 5% gives 48 px.
		int ph = H * getIntPref("PHOTO_PAD_PERC_HORIZ", 0) / 100;
		int pv = (W / 2) * getIntPref("PHOTO_PAD_PERC_VERT", 0) / 100;
		photoLeft.setPadding(ph, pv, ph, pv);
		photoRight.setPadding(ph, pv, ph, pv);
	}

	private int getIntPref(String key, int default_value) {
		try {
			// The preference is stored as a string. A value that fails to parse, or a stored
			// non-string that makes getString throw, gives the default.
			return Integer.parseInt(sharedPreferences.getString(key, "" + default_value));
		} catch (Exception e) {
			return default_value;
		}
	}

	private void stretchClicked() {
		// Cycles Fit, Stretch, Crop, Zoom and back to Fit; from index 3, (3 + 1) % 4 = 0.
		selected_stretch = (selected_stretch + 1) % stretch_names.length;
		setPref("PHOTO_STRETCH", selected_stretch);
		updateStretch();
		shortToast("Stretch mode: " + stretch_names[selected_stretch]);
	}

	void updateStretch() {
		boolean zoom = (selected_stretch == STRETCH_ZOOM);
		for (PhotoMyImageView v : new PhotoMyImageView[] { photoLeft, photoRight }) {
			v.setZoomable(zoom);
			if (!zoom)
				v.setScaleType(stretch_scales[selected_stretch]);
			v.updateScale();
			v.invalidate();
		}
		if (zoom)
			showViews(R.id.imgZoomHelp);
		else
			hideViews(R.id.imgZoomHelp);
		updateToolbar();
	}

	private void typeClicked() {
		updateScreenSizes();
		// Sizes derive from MIN_W, which updateScreenSizes refreshes just before; MIN_W = 720
		// gives 36 and 72.
		PhotoArrayAdapterWithIcon adapter = new PhotoArrayAdapterWithIcon(this, type_names, type_icons, MIN_W / 20,
				MIN_W / 10, selected_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set Photo Type");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item is the row index, which matches the TYPE_ constants because the adapter is
				// given type_names in order.
				setPhotoType(item);
			}
		});
		builder.show();
	}

	void setPhotoType(int new_type) {
		selected_type = new_type;
		setPref("PHOTO_TYPE", selected_type);
		updateToolbar();
		showPhoto();
	}

	private void lockClicked() {
		if (is_orientation_locked) {
			unlockOrientation();
			shortToast("Orientation unlocked");
		} else {
			lockOrientation();
			shortToast("Orientation locked");
		}
		updateToolbar();
	}

	long getSlideShowInterval() {
		int secs = getIntPref("SLIDESHOW_INTERVAL", 5);
		// Zero or negative seconds fall back to 5, so the handler is never posted with a delay of
		// 0 or less; 3 seconds gives 3000 ms.
		return 1000L * (secs > 0 ? secs : 5);
	}

	void startSlideShow() {
		// Needs at least two photos, the same limit below which movePhoto does nothing.
		if (folderPhotos == null || folderPhotos.size() < 2) {
			shortToast("Open a photo in a folder with more photos first");
			return;
		}
		is_slideshow_on = true;
		// Removing first keeps a second start from queueing a second runnable and doubling the
		// pace.
		slideShowHandler.removeCallbacks(slideShowRunnable);
		slideShowHandler.postDelayed(slideShowRunnable, getSlideShowInterval());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		updateToolbar();
	}

	void stopSlideShow() {
		is_slideshow_on = false;
		slideShowHandler.removeCallbacks(slideShowRunnable);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		updateToolbar();
	}

	@Override
	protected void onPause() {
		// Stops the runnable from moving to other photos while the activity is not in the
		// foreground.
		stopSlideShow();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Also removes the pending runnable, which holds this activity through the main-looper
		// Handler.
		stopSlideShow();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();
		menuBar.resizeSubToolbar();
	}

	@Override
	void leftNav() {
		prevPhoto();
	}

	@Override
	void rightNav() {
		nextPhoto();
	}

	/**
	 * Set on both eye views. A left swipe shows the next photo, a right swipe the previous one, and a
	 * tap shows or hides the menu bar. In zoom mode both eye views handle pinch and pan.
	 */
	public class TouchListener implements View.OnTouchListener {
		/**
		 * Distances are in pixels and velocity in pixels per second, as GestureDetector reports
		 * them. A fling must go at least 100 px sideways, drift under 200 px vertically and move
		 * sideways at 50 px/s or more.
		 */
		private static final int SWIPE_MIN_DISTANCE = 100;
		private static final int SWIPE_MAX_OFF_PATH = 200;
		private static final int SWIPE_THRESHOLD_VELOCITY = 50;

		private final GestureDetector gestureDetector = new GestureDetector(PhotoMainActivity.this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						if (menuBar.isVisible())
							menuBar.hide();
						else
							menuBar.show();
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						// In zoom mode a one-finger drag pans the image, so flings don't change
						// the photo. e1 can be null when the detector missed the gesture's down
						// event.
						if (selected_stretch == STRETCH_ZOOM || e1 == null || e2 == null)
							return false;
						float dX = e2.getX() - e1.getX();
						float dY = e2.getY() - e1.getY();
						if (Math.abs(dY) >= SWIPE_MAX_OFF_PATH || Math.abs(dX) < SWIPE_MIN_DISTANCE
								|| Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
							return false;
						if (dX < 0)
							nextPhoto();
						else
							prevPhoto();
						return true;
					}
				});

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees every event first, so a tap toggles the menu bar in every stretch
			// mode.
			gestureDetector.onTouchEvent(event);
			if (selected_stretch == STRETCH_ZOOM) {
				// Both eyes take the touch, so they keep showing the same picture
				photoLeft.onTouchEvent(event);
				return photoRight.onTouchEvent(event);
			}
			// Returning true claims the whole gesture, so the detector keeps getting the move and
			// up events it needs.
			return true;
		}
	}
}
