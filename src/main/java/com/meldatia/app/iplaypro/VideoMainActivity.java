/*
 * Plays one video at a time with MediaPlayer on a VideoSurfaceView sized for side-by-side or
 * normal output, with a toolbar, gestures, keys and a MediaController driving playback. A video
 * arrives from a share or view intent, the file chooser dialog, the system content picker or the
 * stored Globals.active_video_uri. Each of these routes sets that URI, resets
 * Globals.last_seek_pos and then calls playVideo. playVideo prepares the player asynchronously,
 * and onPrepared then builds the surface, sizes it with getBestFit, sets up the controller, audio
 * track choice and SRT subtitles, and starts playback. Pausing stores the position in
 * Globals.last_seek_pos so that startVideoPlayback resumes there, and folderVideos holds the list
 * that next and previous navigation walk.
 */
package com.meldatia.app.iplaypro;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the player callbacks and MediaController.MediaPlayerControl, so the controller's
 * buttons and seek bar call back into this activity, which forwards each call to mMediaPlayer.
 */
@SuppressLint("NewApi")
public class VideoMainActivity extends MeldatiaActivity implements OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, OnVideoSizeChangedListener, MediaController.MediaPlayerControl, OnErrorListener {

	/**
	 * Replaced in every initPlayer call and nulled by killMediaPlayer along with the views in
	 * layoutVideos.
	 */
	private VideoSurfaceView mVideoSurfaceView;
	/**
	 * Null between killMediaPlayer and the next playVideo; almost every method that touches it
	 * checks for null first or catches the exception.
	 */
	private MediaPlayer mMediaPlayer;
	private LinearLayout layoutVideos;
	private MusicIntentReceiver myHeadphoneReceiver;
	/**
	 * Request code for the system content picker. onActivityResult handles it on its own, and
	 * every other request code there rebuilds the player.
	 */
	final int VIDEO_PICK = 1001;
	final int SUBTITLE_SETTINGS = 100, SETTINGS = 101;
	private PhotoMainActivity.TouchListener onTouchListener;
	private GestureDetector gestureDetector;
	/**
	 * Filled in updateScreenSizesExt between its two superclass calls and read by
	 * updateAnchorView.
	 */
	private int BW, BH, BMIN_W; //backup of 'sharable' widths, heights before padding to fit in viewer was added.

	private Handler handler = new Handler();
	/**
	 * These values index type_names and type_icons, so the order of the two arrays must match; the
	 * chosen value is stored under the "TYPE" preference.
	 */
	final int TYPE_2D = 0, TYPE_SBS = 1, TYPE_HBS = 2, TYPE_SL = 3, TYPE_HL = 4, TYPE_NORM = 5;
	private String[] type_names = { "Normal Video to SBS", "Side-by-Side (SBS) 3D", "Half SBS (HBS) 3D", "SBS to Normal",
			"HBS to Normal", "Normal Video" };
	private Integer[] type_icons = { R.drawable.ic_type_sbs_2d, R.drawable.ic_type_sbs, R.drawable.ic_type_hbs,
			R.drawable.ic_type_sbs_half, R.drawable.ic_type_hbs_half, R.drawable.ic_type_2d };
	/**
	 * timer_selected_index holds the countdown dialog's current choice until START or REWIND START
	 * reads it.
	 */
	private int selected_type, timer_selected_index;
	final int STRETCH_NONE = 0, STRETCH_FULL = 1;
	private int selected_stretch;
	private MediaController mController;
	/**
	 * was_playing is captured by pauseAndSaveStatus so that cancelling the countdown dialog
	 * resumes only a video that was playing; after_pause is true from onPause until onResume or
	 * the next configuration change.
	 */
	private boolean was_playing, after_pause;
	private Handler subtitleDisplayHandler; //sub
	private TextView txtSubtitleLeft, txtSubtitleRight, txtCountDown;
	/**
	 * Replaced by setSubtitle each time a player is prepared and read every 100 ms by
	 * subtitleProcessor.
	 */
	private VideoSRTParser srtParser = null; //sub

	/**
	 * Records whether a focus loss paused playback, so that regaining focus resumes only in that
	 * case; abandonAudioFocus clears it.
	 */
	protected boolean audio_was_playing = false;
	/**
	 * The list that next and previous navigation walk; when it is null or has fewer than two
	 * entries, navigation has nothing to move to.
	 */
	ArrayList<Uri> folderVideos = null;
	Random random = new Random();

	/**
	 * Passed to checkStoragePermission and matched in onRequestPermissionsResult, which resumes
	 * whichever action asked for the permission.
	 */
	final int PERM_STORAGE_FROM_PICKER = 100, PERM_STORAGE_FROM_INTENT = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log("onCreate");

		// requestWindowFeature must run before setContentView adds content, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.video_activity_main);

		menuBar = (MenuBar) findViewById(R.id.menuBar);
		menuBar.setupTabs(MenuBar.TAB_VIDEO, R.layout.video_toolbar, "iPlay Video Help", Html.fromHtml("<b>VIDEO PLAYER</b><br><i>"
				+ "View videos in your phone through a VR headset. It can play normal videos in SBS Dual Mode. "
				+ "If it is a 3D video in side-by-side (SBS) or half-side-by-side (HBS) mode, select the appropriate mode to "
				+ "scale it correctly. For 3D videos, if the 3D does not appear correct, it may be because the right and left eye "
				+ "views are swapped in the video. To correct it, enable the Swap Left-Right option in Settings."
				+ "</i><br><br><b>FORMATS</b><br><i>It supports only those video formats that are natively supported by your "
				+ "phone's android version. Almost all android phones would support mp4 videos with stereo aac audio. In case "
				+ "audio or video is not supported, you may have to convert it to mp4 format using a video converter such as "
				+ "Handbrake in your PC/Mac. It supports subtitles in SRT file format. Refer to the subtitle-related help for "
				+ "more info on using subtitles."
				+ "</i><br><br><b>CONTROLS</b><br><i>Use an OTG cable to connect a usb mouse to your phone "
				+ "if you want to control playback while inside the VR Headset. A bluetooth mouse should be fine as well. "
				+ "You can swipe left/right to seek backwards or forwards. You can do the same with volume keys when enabled in Settings. "
				+ "When Edge Navigation is enabled, you can tap right/left edges to load the next/previous videos. If the image "
				+ "is too big for your VR Headset, you can add some padding around the video in Settings."
				+ "</i><br><br><b>MORE</b><br>"
				+ "You can open/share videos to be viewed in iPlay Pro Video Player from any app that supports video sharing. "
				+ "To load multiple videos, use a file manager app to select multiple files and choose to share/send it to iPlay Pro Video. "
				+ "To play video files from local network use a file explorer such as "
				+ "<a href='market://details?id=com.estrongs.android.pop'>ES File Explorer</a> that allows "
				+ "browsing LAN files. In ES File Explorer, long press the video file and from the menu choose 'Open As Video' option."
				+ "</i>"), new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMainActivity.this, VideoSettingsActivity.class);
				startActivityForResult(intent, SETTINGS);
			}
		});

		// The stored type is loaded before updateScreenSizesExt because that method computes
		// padding only when isSBS(), which reads selected_type.
		selected_type = sharedPreferences.getInt("TYPE", TYPE_2D);
		selected_stretch = sharedPreferences.getInt("STRETCH", STRETCH_NONE);
		updateScreenSizesExt();

		txtCountDown = (TextView) findViewById(R.id.txtCountDown);
		layoutVideos = (LinearLayout) findViewById(R.id.layoutVideos);
		txtSubtitleLeft = (TextView) findViewById(R.id.txtSubtitleLeft);
		txtSubtitleRight = (TextView) findViewById(R.id.txtSubtitleRight);
		subtitleDisplayHandler = new Handler();

		// The toolbar is drawn after selected_type is known, since its mode button shows
		// type_icons[selected_type].
		drawToolbar();
		updateType();
		boolean processed = false;
		try {
			Intent intent = getIntent();
			String type = intent.getType();
			// Accepts intents whose MIME type starts with "video/" and untyped browsable intents.
			// SEND_MULTIPLE replaces the list with the shared stream list, while SEND and VIEW
			// each add a single URI.
			if ((type != null && type.startsWith("video/")) || (type == null && intent.hasCategory(Intent.CATEGORY_BROWSABLE))) {
				String action = intent.getAction();
				folderVideos = new ArrayList<Uri>();
				if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
					folderVideos = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				} else if (Intent.ACTION_SEND.equals(action))
					folderVideos.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
				else if (Intent.ACTION_VIEW.equals(action))
					folderVideos.add(intent.getData());

				// processed becomes true even while permission is pending, so the stored video is
				// not played as well; processVideoIntent then runs from
				// onRequestPermissionsResult.
				if (!folderVideos.isEmpty()) {
					if (checkStoragePermission(PERM_STORAGE_FROM_INTENT))
						processVideoIntent();
					processed = true;
				}
			}
		} catch (Exception e) {
		}
		// With no accepted intent, the last active video is reloaded from its start (last_seek_pos
		// -1), together with the videos in its folder.
		if (!processed) {
			if (Globals.active_video_uri != null) {
				folderVideos = getFolderVideos(Globals.active_video_uri);
				Globals.last_seek_pos = -1;
				playVideo(100);
			}
		}

		initialiseReceivers();

		// showUI is called one second after creation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showUI();
			}
		}, 1000);

		gestureDetector = new GestureDetector(this, new GestureListener());
	}

	/**
	 * Resolves the URI to a file path. If that file exists, the result is every video in its
	 * parent folder; otherwise it is a one-element list holding the URI itself, so a content URI
	 * with no path yields [uri]. Any exception yields null, which turns off next and previous
	 * navigation.
	 */
	ArrayList<Uri> getFolderVideos(Uri videoUri) {
		ArrayList<Uri> list;
		try {
			list = new ArrayList<Uri>();
			String path = getFileNameByUri(context, videoUri);
			boolean added = false;
			if (path != null) {
				File f = new File(path);
				if (f.exists()) {
					list.addAll(getFolderVideos(f.getParentFile()));
					added = true;
				}
			}
			if (!added) {
				list.add(videoUri);
			}

		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * File.listFiles returns null for a path that is not a readable directory; the loop then
	 * throws, and the catch returns null. The list keeps whatever order listFiles gives, and next
	 * and previous follow that order.
	 */
	ArrayList<Uri> getFolderVideos(File folder) {
		ArrayList<Uri> list;
		try {
			list = new ArrayList<Uri>();
			FileFilter fileFilter = new VideoFileFilter();
			File[] files = folder.listFiles(fileFilter);
			for (int i = 0; i < files.length; i++) {
				list.add(Uri.fromFile(files[i]));
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Sequential next wraps around: with 5 videos and the current one at index 4, (4 + 1) % 5
	 * picks index 0. In random mode a random index is used unless it equals the current one, in
	 * which case the sequential next is used. The uri argument is not read; the position comes
	 * from getCurrentVideo.
	 */
	Uri getNextMedia(Uri uri) {
		Uri result = null;
		if (folderVideos == null || folderVideos.size() < 2)
			return null;
		try {
			int nVideos = folderVideos.size();
			int next = getCurrentVideo();
			if (sharedPreferences.getBoolean("RANDOM_VIDEOS", false)) { //random.
				int randIndex = random.nextInt(nVideos);
				if (randIndex != next)
					return folderVideos.get(randIndex % nVideos);
			}
			result = folderVideos.get((next + 1) % nVideos);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Adding nVideos keeps the operand of % non-negative: with 5 videos and the current one at 0,
	 * (0 + 5 - 1) % 5 gives 4, the last video. The random branch behaves as in getNextMedia.
	 */
	Uri getPrevMedia(Uri uri) {
		Uri result = null;
		if (folderVideos == null || folderVideos.size() < 2)
			return null;
		try {
			int nVideos = folderVideos.size();
			int current_video = getCurrentVideo();
			int next = current_video;
			if (sharedPreferences.getBoolean("RANDOM_VIDEOS", false)) { //random.
				int randIndex = random.nextInt(nVideos);
				if (randIndex != next)
					return folderVideos.get(randIndex % nVideos);
			}
			result = folderVideos.get((current_video + nVideos - 1) % nVideos);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * A list entry matches when it is the same Uri object as Globals.active_video_uri, or when
	 * both resolve to the same file path. When nothing matches, index 0 is returned, so navigation
	 * counts from the first video.
	 */
	int getCurrentVideo() {
		int current_video = 0;
		String curr_path = getFileNameByUri(context, Globals.active_video_uri);

		for (int i = 0; i < folderVideos.size(); i++) {
			Uri imgUri = folderVideos.get(i);
			if (imgUri == Globals.active_video_uri || (curr_path != null && curr_path.equals(getFileNameByUri(context, imgUri)))) {
				current_video = i;
				break;
			}
		}
		return current_video;
	}

	/**
	 * Matches by lower-cased file name, so "CLIP.MP4" is accepted; any other extension is left out
	 * of folderVideos.
	 */
	public class VideoFileFilter implements FileFilter {
		private final String[] okFileExtensions = new String[] { ".mp4", ".3gp", ".mkv", ".ts", ".webm" };

		public boolean accept(File file) {
			for (String extension : okFileExtensions) {
				if (file.getName().toLowerCase().endsWith(extension)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Clearing the action means a later read of this same intent matches none of SEND,
	 * SEND_MULTIPLE or VIEW. The first shared URI is played from its start with no saved audio
	 * track.
	 */
	private void processVideoIntent() {
		try {
			getIntent().setAction(null);
			if (folderVideos != null && !folderVideos.isEmpty()) {
				Globals.active_video_uri = storeURI(folderVideos.get(0));
				Globals.last_seek_pos = -1;
				Globals.mSelectedTrack = -1;
				// A single shared video is widened to the videos in its folder so that next and
				// previous work; a multi-file share keeps exactly the shared list.
				if (folderVideos.size() == 1)
					folderVideos = getFolderVideos(Globals.active_video_uri);
				playVideo(100);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * On API 23 and above without write-storage permission, this requests it under perm_id, shows
	 * a toast and returns false; the caller must stop there and let onRequestPermissionsResult
	 * resume the action. On older APIs it always returns true.
	 */
	private boolean checkStoragePermission(int perm_id) {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission.WRITE_EXTERNAL_STORAGE }, perm_id);
			Toast.makeText(this, "No permission to access local videos!", Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		log("onRequestPermissionsResult");

		// The permission is checked again instead of reading grantResults. The request code then
		// decides whether the shared intent is processed or the picker is opened again.
		if (Build.VERSION.SDK_INT >= 23) {
			int writeStoragePermission = checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE);
			if (writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == PERM_STORAGE_FROM_INTENT) {
					processVideoIntent();
				} else if (requestCode == PERM_STORAGE_FROM_PICKER) {
					showFilePicker();
				}
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Transient and permanent focus loss both pause playback and record whether it was playing.
	 * AUTOFOCUS_GAIN resumes only if that record is set, and the play/pause button is refreshed in
	 * either case.
	 */
	private OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			log("onAudioFocusChange");
			try {
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					audio_was_playing = isPlaying();
					if (audio_was_playing)
						mMediaPlayer.pause();
					updatePlayPause();
				} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
					if (audio_was_playing)
						mMediaPlayer.start();
					updatePlayPause();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Requested on STREAM_MUSIC by playVideo and by every start, so the request repeats on each
	 * resume.
	 */
	private void requestAudioFocus() {
		log("requestAudioFocus");
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	private void abandonAudioFocus() {
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		try {
			am.abandonAudioFocus(afChangeListener);
			audio_was_playing = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Milliseconds before the controls hide after showControls(true).
	 */
	private static final int HIDE_DELAY = 5000;

	private Runnable hideRunnable; // the pending hide, so a newer show or hide can cancel it

	/**
	 * The pending hide is removed before a new one is posted, so only the most recent request
	 * runs. When it runs, the play/pause button stays visible for a loaded video that is paused
	 * and not in error, so a paused screen still offers play.
	 */
	private void hideControls(int delay) {
		layoutVideos.removeCallbacks(hideRunnable);
		layoutVideos.postDelayed(hideRunnable = new Runnable() {
			@Override
			public void run() {
				hideUI();
				menuBar.hide();
				if (Globals.active_video_uri != null && !isPlaying() && !isErrorState) {
					showViews(R.id.btnPlayPause);
				} else {
					hideViews(R.id.btnPlayPause);
				}
				try {
					mController.hide();
				} catch (Exception e) {
				}
			}
		}, delay);
	}

	/**
	 * Tapping the countdown text ends the countdown and starts playback at once.
	 */
	public void txtCountDownClicked(View v) {
		killCountdownTimer();
		startVideoPlayback();
	}

	/**
	 * The auto-hide is scheduled only when a video is loaded, so with nothing loaded the controls
	 * stay on screen.
	 */
	private void showControls(boolean auto_hide) {
		showUI();
		menuBar.show();
		updatePlayPause();
		try {
			mController.show();
		} catch (Exception e) {
		}
		layoutVideos.removeCallbacks(hideRunnable); //remove the pending hide.
		if (auto_hide && Globals.active_video_uri != null) {
			hideControls(HIDE_DELAY);
		}
	}

	/**
	 * Left and right navigation seek back or forward by 5% of the duration, and center navigation
	 * toggles play and pause, each after the superclass's own handling.
	 */
	@Override
	//left...
	void leftNav() {
		super.leftNav();
		seekByPercent(false);
	}

	@Override
	void rightNav() {
		super.rightNav();
		seekByPercent(true);
	}

	@Override
	void centerNav() {
		super.centerNav();
		btnPlayPauseClicked(null);
	}

	/**
	 * Start folder for the file chooser dialog, updated on each pick; null before the first pick.
	 */
	private String last_folder;

	/**
	 * Returns at once without permission; onRequestPermissionsResult calls this again once
	 * PERM_STORAGE_FROM_PICKER is granted. Playback is paused and its position saved before either
	 * chooser opens.
	 */
	private void showFilePicker() {
		if (checkStoragePermission(PERM_STORAGE_FROM_PICKER) == false)
			return;
		pauseAndSaveStatus();
		boolean use_file_dialog = sharedPreferences.getBoolean("VIDEO_USE_FILE_DIALOG", false);
		if (use_file_dialog) {
			FileChooserDialog dialog = new FileChooserDialog(this, last_folder, "Pick a Video File. Click .. to go up.");
			dialog.setFolderMode(false);
			dialog.setCanCreateFiles(false);
			dialog.setShowFullPath(true);
			dialog.setFilter(getFileFilter("mp4,3gp,mkv,webm,ts,avi,mpg,wmv".split(",")));
			dialog.setShowConfirmation(false, false);
			dialog.show();
			// A picked file becomes the active video, its folder becomes the navigation list, and
			// it starts from the beginning with no saved audio track.
			dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
				public void onFileSelected(Dialog source, File file) {
					last_folder = file.getParent();
					source.hide();
					Globals.active_video_uri = storeURI(Uri.fromFile(file));
					folderVideos = getFolderVideos(Globals.active_video_uri);
					Globals.last_seek_pos = -1;
					Globals.mSelectedTrack = -1;
					playVideo(100);
				}

				public void onFileSelected(Dialog source, File folder, String name) {
					source.hide();
				}
			});
		} else { //use SAF.
			// The system picker is limited to local, openable video content; its result comes back
			// to onActivityResult under VIDEO_PICK.
			Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
			mediaChooser.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			mediaChooser.setType("video/*");
			mediaChooser.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(mediaChooser, VIDEO_PICK);
		}
	}

	/**
	 * Toggles between the two stretch values, stores the choice and rebuilds the player. The
	 * position saved first lets the rebuilt player resume at the same point.
	 */
	private void stretchClicked() {
		pauseAndSaveStatus();

		if (selected_stretch == STRETCH_NONE)
			selected_stretch = STRETCH_FULL;
		else
			selected_stretch = STRETCH_NONE;
		setPref("STRETCH", selected_stretch);
		shortToast("Stretch video " + (selected_stretch == STRETCH_FULL ? "enabled" : "disabled"));
		checkAndStart();
	}

	/**
	 * Redraws the toolbar so its highlights and mode icon match the new settings, then recreates
	 * the player.
	 */
	private void checkAndStart() {
		drawToolbar();
		playVideo(100);
	}

	/**
	 * -1 means no saved position. startVideoPlayback seeks to the saved value only when it is
	 * above 0, so both 0 and -1 start from the beginning.
	 */
	private void saveMovePosition() {
		if (Globals.active_video_uri != null && mMediaPlayer != null) {
			try {
				Globals.last_seek_pos = mMediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				Globals.last_seek_pos = -1;
			}
		} else {
			Globals.last_seek_pos = -1;
		}
	}

	/**
	 * Returns -1 when the value is absent; passed to setSingleChoiceItems, -1 leaves no item
	 * checked.
	 */
	private int indexOf(int[] array, int item) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == item)
				return i;
		}
		return -1;
	}

	/**
	 * The stored COUNTDOWN_SECS value, 20 by default, preselects its entry. START keeps the saved
	 * position, REWIND START plays from the beginning, and cancel or dismiss resumes only if the
	 * video was playing before.
	 */
	private void timerClicked() {
		if (Globals.active_video_uri == null) {
			shortToast("No Video Loaded!");
		} else {
			pauseAndSaveStatus();
			String timer_texts[] = { "After 5 secs", "After 10 secs", "After 20 secs", "After 30 secs", "After 1 min" };
			final int timer_values[] = { 5, 10, 20, 30, 60 };
			int current_time = sharedPreferences.getInt("COUNTDOWN_SECS", 20);
			timer_selected_index = indexOf(timer_values, current_time);
			new AlertDialog.Builder(context).setIcon(R.drawable.ic_timer).setTitle("Delayed Start")
					.setSingleChoiceItems(timer_texts, timer_selected_index, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							timer_selected_index = which;
						}
					}).setPositiveButton("START", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startCountdown(timer_values[timer_selected_index], false);
						}
					}).setNeutralButton("REWIND START", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startCountdown(timer_values[timer_selected_index], true);
						}
					}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (was_playing)
								startVideoPlayback();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (was_playing)
								startVideoPlayback();
						}
					}).show();
		}
	}

	private int countdownCount;
	private Timer countdownTimer = null;

	/**
	 * Counts in tenths of a second, with one tick every 100 ms, so 5 seconds gives 50 ticks. The
	 * text runs from "Starting in 5.0 secs" down to "0.1", and at 0 playback starts. Each tick
	 * runs on the UI thread because the Timer thread may not touch views. The chosen seconds are
	 * stored so the next dialog preselects them.
	 */
	private void startCountdown(int count_down_value, final boolean rewind) {
		killCountdownTimer();
		setPref("COUNTDOWN_SECS", count_down_value);
		countdownCount = count_down_value * 10;
		countdownTimer = new Timer();
		showViews(txtCountDown);
		hideViews(R.id.btnPlayPause);
		TimerTask countdownTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (countdownCount == 0) {
							killCountdownTimer();
							// Clearing the saved position makes startVideoPlayback seek to 0.
							if (rewind)
								Globals.last_seek_pos = -1;
							startVideoPlayback();
							drawToolbar();
						} else {
							txtCountDown.setText("Starting in " + countdownCount / 10 + "." + countdownCount % 10 + " secs");
						}
						countdownCount--;
					}
				});
			}
		};
		countdownTimer.scheduleAtFixedRate(countdownTimerTask, 0, 100);
		hideViews(R.id.btnPlayPause);
		drawToolbar();
	}

	/**
	 * Stops future ticks and hides the countdown text; when no timer exists, it only clears and
	 * hides the text.
	 */
	private void killCountdownTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = null;
		txtCountDown.setText("");
		hideViews(txtCountDown);
	}

	/**
	 * Each row index of the dialog equals its TYPE_ constant because type_names follows that
	 * order, so the clicked index goes straight to setVideoType.
	 */
	private void typeClicked() {
		pauseAndSaveStatus();

		ListAdapter adapter = new VideoArrayAdapterWithIcon(this, type_names, type_icons, MIN_W / 20, MIN_W / 10, selected_type);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle("Set Video Input/Output Type");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				setVideoType(item);
			}
		});
		builder.show();
	}

	/**
	 * Stores the type, rebuilds the player with the new sizing, and then shows or hides the
	 * divider.
	 */
	private void setVideoType(int new_type) {
		selected_type = new_type;
		setPref("TYPE", selected_type);
		checkAndStart();
		updateType();
	}

	/**
	 * True for the same three types for which configureSubtitles shows both left and right
	 * subtitle views. It also controls the divider line and whether padding applies.
	 */
	boolean isSBS() {
		return (selected_type == TYPE_2D || selected_type == TYPE_HBS || selected_type == TYPE_SBS);
	}

	void updateType() {
		if (isSBS()) {
			showViews(R.id.dividerLine);
		} else {
			hideViews(R.id.dividerLine);
		}
	}

	/**
	 * A successful pick becomes the active video, converted to a file URI when a path resolves,
	 * and plays from its start. A cancelled pick leaves the player paused as showFilePicker left
	 * it. Any other request code, such as a return from either settings screen, rebuilds the
	 * player so changed preferences take effect; with no video, playVideo returns at once.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == VIDEO_PICK) {
			if (resultCode == RESULT_OK) {
				Globals.active_video_uri = storeURI(data.getData());
				folderVideos = getFolderVideos(Globals.active_video_uri);
				Globals.last_seek_pos = -1;
				Globals.mSelectedTrack = -1;
				playVideo(100);
			}
		} else {
			checkAndStart();
		}
	}

	Uri storeURI(Uri uri) {
		String file_path = getFileNameByUri(context, uri);
		return file_path != null ? Uri.fromFile(new File(file_path)) : uri;
	}

	private long last_back_press_time = 0;

	private void backPressed() {
		long currentTime = System.currentTimeMillis();
		// dispatchKeyEvent calls this on a press's down; the 200 ms window also drops a press that
		// comes within 200 ms of the previous one. Order: a running countdown starts playback at
		// once, hidden controls are shown, otherwise the Home tab is launched.
		if (currentTime - last_back_press_time >= 200) {
			last_back_press_time = System.currentTimeMillis();
			if (isVisible(txtCountDown)) {
				txtCountDownClicked(null);
			} else if (!menuBar.isVisible()) {
				showControls(true);
			} else {
				MenuBar.launchActivity(context, MenuBar.TAB_HOME);
			}
		}
	}

	/**
	 * Steps by one twentieth of the duration and clamps to its ends. For a 200000 ms video the
	 * step is 10000 ms: forward from 195000 gives 205000, clamped to 200000, and back from 3000
	 * gives -7000, clamped to 0.
	 */
	void seekByPercent(boolean is_forward) {
		try {
			if (Globals.active_video_uri != null && mMediaPlayer != null) {
				int step = mMediaPlayer.getDuration() / 20;
				int seek_pos = mMediaPlayer.getCurrentPosition();
				seek_pos += is_forward ? step : -step;

				if (is_forward && seek_pos > mMediaPlayer.getDuration()) {
					seek_pos = mMediaPlayer.getDuration();
				} else if (!is_forward && seek_pos < 0) {
					seek_pos = 0;
				}
				seekTo(seek_pos);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent key_event) {
		boolean eaten = true;
		int keyCode = key_event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (key_event.getAction() == KeyEvent.ACTION_DOWN) // its up is eaten
				backPressed();
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				hideUI();
				if (sharedPreferences.getBoolean("VIDEO_VOLUME_KEY_NAV", false)) {
					if (key_event.getAction() == KeyEvent.ACTION_UP)
						return eaten; // a press seeks on its down only
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						leftNav();
					} else {
						rightNav();
					}
					return eaten;
				}
			}
			eaten = super.dispatchKeyEvent(key_event);
		}
		return eaten;
	}

	@Override
	public void onBackPressed() {
		//nothing - handled in dispatchKeyEvent.
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			hideUI();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases any previous player first, so only one MediaPlayer exists at a time. prepareAsync
	 * returns at once, and setup continues in onPrepared. A failure here goes to onError, which
	 * sets the error state and warns once for this URI.
	 */
	private void playVideo(int hide_controls_after) {
		if (Globals.active_video_uri == null)
			return;
		killMediaPlayer();
		// The screen is kept on from the moment loading begins, not only once playback starts.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep display on
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(context, Globals.active_video_uri);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setOnVideoSizeChangedListener(this);

			mMediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
			immersive_mode_on = true;
			hideControls(hide_controls_after);
			requestAudioFocus();
		} catch (Exception e) { // e.g. a source that can't be opened
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Returns positions in the full trackInfo array, which is what selectTrack takes, not
	 * positions among the audio tracks alone: tracks [video, audio, audio] give [1, 2].
	 */
	private ArrayList<Integer> findTrackIndexesFor(int mediaTrackType, TrackInfo[] trackInfo) {
		ArrayList<Integer> track_indexes = new ArrayList<Integer>();
		for (int i = 0; i < trackInfo.length; i++) {
			if (trackInfo[i].getTrackType() == mediaTrackType) {
				track_indexes.add(i);
			}
		}
		return track_indexes;
	}

	/**
	 * Losing window focus, for example to an open dialog, shows the system UI, and regaining focus
	 * hides it again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideUI();
		} else {
			showUI();
		}
	}

	/**
	 * Swaps the extension for .srt, so /sdcard/Movies/clip.mp4 gives /sdcard/Movies/clip.srt. A
	 * path with no dot gives null, and so does a URI with no resolvable path, because the
	 * exception it raises is caught.
	 */
	private String getSubtitlePath(Uri vid_uri) {
		String subtitle_path = null;
		if (vid_uri != null) {
			try {
				String vid_path = getFileNameByUri(this, vid_uri);
				int ext_pos = vid_path.lastIndexOf(".");
				if (ext_pos > -1) {
					subtitle_path = vid_path.substring(0, ext_pos) + ".srt";
				}
			} catch (Exception e) {
			}
		}
		return subtitle_path;
	}

	private void blankSubTitle() {
		txtSubtitleLeft.setText("");
		txtSubtitleRight.setText("");
	}

	/**
	 * When subtitles are off or there is no video, polling stops and the text clears. A file named
	 * subtitle.srt in the app's files directory takes priority over the file beside the video. The
	 * poller is removed and reposted only after the parser is built, which keeps a single polling
	 * loop.
	 */
	private void setSubtitle(Uri vid_uri) {
		boolean show_subtitles = sharedPreferences.getBoolean("SHOW_SUBTITLES", true);
		if (!show_subtitles || vid_uri == null) {
			subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
			blankSubTitle();
			return;
		}
		try {
			String srt_path;
			File f = new File(getFilesDir(), "subtitle.srt"); //try this.
			if (f.exists()) {
				srt_path = f.getAbsolutePath();
			} else {
				srt_path = getSubtitlePath(vid_uri);
			}
			srtParser = new VideoSRTParser(srt_path);
			subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
			subtitleDisplayHandler.post(subtitleProcessor);
		} catch (Exception e) {
			srtParser = null;
			blankSubTitle();
		}
	}

	/**
	 * While the player is playing, this looks up the caption for the current position and shows
	 * it. It reposts itself every 100 ms even while paused, until setSubtitle or onDestroy removes
	 * it.
	 */
	private Runnable subtitleProcessor = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				int cur_pos = mMediaPlayer.getCurrentPosition();
				String caption = srtParser.getSubtitle(cur_pos);
				onTimedText(caption);
			}
			subtitleDisplayHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Posted by onTimedText 5 seconds after each caption update. Because updates arrive every 100
	 * ms during playback, the text clears about 5 seconds after playback pauses.
	 */
	private Runnable resetSubtitle = new Runnable() {
		@Override
		public void run() {
			blankSubTitle();
		}
	};

	/**
	 * Both views get the same text so that each half of a side-by-side layout shows the caption,
	 * and Html.fromHtml renders formatting tags in the SRT text. The pending clear is removed
	 * before reposting, so only one is ever queued.
	 */
	private void onTimedText(String caption_text) {
		txtSubtitleLeft.setText(Html.fromHtml(caption_text));
		txtSubtitleRight.setText(Html.fromHtml(caption_text));
		txtSubtitleLeft.removeCallbacks(resetSubtitle);
		txtSubtitleLeft.postDelayed(resetSubtitle, 5000);
	}

	/**
	 * reset comes before release; the views and the error flag are cleared too, so the next player
	 * starts with an empty layout and no error state.
	 */
	private void killMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		layoutVideos.removeAllViews();
		mVideoSurfaceView = null;
		isErrorState = false;
	}

	/**
	 * Returns the {width, height} of the video surface.
	 */
	private int[] getBestFit(int media_width, int media_height, int window_width, int window_height) {
		//padding
		if (isSBS()) {
			// Padding applies only to the SBS-family types. Each stored percentage is halved: "10"
			// for VIDEO_PAD_PERC_HORIZ gives hperc 5, so with H at 1080, ph is 54 and the window
			// height shrinks by 108. pad_w takes vperc of half of W.
			int hperc = Integer.parseInt(sharedPreferences.getString("VIDEO_PAD_PERC_HORIZ", "0")) / 2;
			int vperc = Integer.parseInt(sharedPreferences.getString("VIDEO_PAD_PERC_VERT", "0")) / 2;
			int ph = isSBS() ? (H * hperc) / 100 : 0;
			int pad_w = isSBS() ? (W / 2) * vperc / 100 : 0;
			window_height -= ph * 2;
			window_width -= pad_w * 2;
		}
		//end of padding

		if (selected_stretch == STRETCH_FULL) { //full screen stretch
			//same type image output...
			if (selected_type == TYPE_SL || selected_type == TYPE_HL) {
				// Full stretch ignores the aspect ratio and fills the padded window; the two
				// to-normal types get double the width.
				return new int[] { window_width * 2, window_height };
			} else {
				return new int[] { window_width, window_height };
			}
		}
		//otherwise fit within the window keeping the aspect ratio. 2D input fills half the width.
		double vh = window_height;
		double vw = window_width;
		double iw = media_width;
		double ih = media_height;
		double vratio = vh / vw;
		double iratio = ih / iw;
		Double w, h;
		// For TYPE_2D each eye gets half the window width, with height from the aspect ratio: a
		// 1280x720 video in a 1920x1080 window gives 960x540. Other types keep the aspect ratio
		// and fit the limiting side. A 3840x1080 SBS video has iratio 0.28125 against vratio
		// 0.5625, so the width is held at 1920 and the height becomes 540.
		if (selected_type == TYPE_2D) {
			w = vw / 2;
			h = w * ih / iw;
		} else {
			if (vratio > iratio) { //fix width
				w = vw;
				h = ih * w / iw;
			} else { //fix height
				h = vh;
				w = iw * h / ih;
			}
		}
		// Output adjustments: TYPE_2D doubles the width (960x540 becomes 1920x540), HBS halves the
		// height, HBS-to-normal doubles the width, SBS-to-normal doubles both, and SBS and normal
		// stay as fitted.
		if (selected_type == TYPE_2D) { // SBS OUTPUT
			return new int[] { w.intValue() * 2, h.intValue() };
		} else if (selected_type == TYPE_HBS) {
			return new int[] { w.intValue(), h.intValue() / 2 };
		} else if (selected_type == TYPE_HL) { //HBS to normal.
			return new int[] { w.intValue() * 2, h.intValue() };
		} else if (selected_type == TYPE_SL) { //SBS to normal.
			return new int[] { w.intValue() * 2, h.intValue() * 2 };
		} else { //normal output
			return new int[] { w.intValue(), h.intValue() };
		}
	}

	/**
	 * Fonts are applied and both views hidden before the layout is chosen: one full-width view for
	 * the three to-normal or normal types, otherwise two half-width views. They are shown only
	 * when SHOW_SUBTITLES is on. Errors are swallowed so a subtitle problem does not stop
	 * initPlayer.
	 */
	private void configureSubtitles(int movie_height) {
		try {
			updateSubtitleFont(txtSubtitleLeft);
			updateSubtitleFont(txtSubtitleRight);
			hideViews(txtSubtitleLeft, txtSubtitleRight);
			boolean show_subtitles = sharedPreferences.getBoolean("SHOW_SUBTITLES", true);
			if (selected_type == TYPE_SL || selected_type == TYPE_HL || selected_type == TYPE_NORM) {
				resizeViews(W, 0, 0, txtSubtitleLeft);
				if (show_subtitles)
					showViews(txtSubtitleLeft);
			} else {
				resizeViews(W / 2, 0, 0, txtSubtitleLeft, txtSubtitleRight);
				if (show_subtitles)
					showViews(txtSubtitleLeft, txtSubtitleRight);
			}
			positionSubtitle(movie_height);
		} catch (Exception e) {
		}
	}

	/**
	 * The movie height is capped at H, and in AUTO mode the bottom padding is a third of the space
	 * left over: H 1080 with a 540 movie gives (1080 - 540) / 3 = 180. A numeric
	 * SUBTITLE_SHIFT_PERC is taken as a percentage of H instead, so "10" gives 108.
	 */
	private void positionSubtitle(int movie_height) {
		try {
			int visible_height = movie_height > H ? H : movie_height;
			int padding = MIN_W / 32;
			int bottom_shift = (H - visible_height) / 3;

			String shift_perc = sharedPreferences.getString("SUBTITLE_SHIFT_PERC", "AUTO");
			if (!shift_perc.equals("AUTO")) {
				int perc = Integer.parseInt(shift_perc);
				bottom_shift = H * perc / 100;
			}

			txtSubtitleLeft.setPadding(padding, 0, padding, bottom_shift);
			txtSubtitleRight.setPadding(padding, 0, padding, bottom_shift);
			resizeViews(W, 0, 0, R.id.layoutSubtitle);
		} catch (Exception e) {
		}
	}

	/**
	 * Any size other than "small" or "large" falls back to medium. A color string that
	 * Color.parseColor rejects throws, and configureSubtitles catches it.
	 */
	private void updateSubtitleFont(TextView textView) {
		String font_size = sharedPreferences.getString("SUBTITLE_FONT_SIZE", "medium");
		if (font_size.equals("small")) {
			textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		} else if (font_size.equals("large")) {
			textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		} else {
			textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		}

		String color = sharedPreferences.getString("SUBTITLE_COLOR", "#ffffff");
		textView.setTextColor(Color.parseColor(color));

		boolean is_bold = sharedPreferences.getBoolean("BOLD_SUBTITLE", true);
		textView.setTypeface(is_bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	private boolean is2D() {
		return selected_type == TYPE_2D;
	}

	/**
	 * SWAP_LR affects only SBS and HBS input; every other type reports false whatever the
	 * preference holds.
	 */
	private boolean isSwapped() {
		if (selected_type == TYPE_SBS || selected_type == TYPE_HBS) {
			return sharedPreferences.getBoolean("SWAP_LR", false);
		}
		return false;
	}

	/**
	 * Set by onError and cleared by killMediaPlayer. While it is set, getDuration and
	 * getCurrentPosition return 0, seekTo skips the player, and hideControls keeps the play button
	 * hidden.
	 */
	private boolean isErrorState = false;

	/**
	 * prepareAsync's callback; a prepared video always starts playing at once.
	 */
	public void onPrepared(MediaPlayer mp) {
		initPlayer(true);
	}

	/**
	 * Screen sizes are recomputed first because padding preferences may have changed since the
	 * last build.
	 */
	private void initPlayer(boolean auto_start) {
		log("initPlayer " + (auto_start ? " auto" : ""));
		try {
			updateScreenSizesExt();
			mVideoSurfaceView = new VideoSurfaceView(this, mMediaPlayer, is2D(), isSwapped());
			layoutVideos.removeAllViews();
			int mw = mMediaPlayer.getVideoWidth();
			int mh = mMediaPlayer.getVideoHeight();

			int[] wh = getBestFit(mw, mh, W, H);

			//bring to center.
			resizeViews(wh[0], wh[1], 0, layoutVideos);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh[0], wh[1]);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutVideos.getLayoutParams(); //FrameLayout
			// A surface wider than W, as with the to-normal types' doubled width, is aligned left;
			// narrower ones are centered horizontally. Vertical centering applies in both cases.
			params.gravity = ((wh[0] > W) ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL;
			layoutVideos.setLayoutParams(params);

			layoutVideos.addView(mVideoSurfaceView, lp);
			updateAnchorView();
			// setFixedSize makes the surface buffer match the fitted size computed above.
			mVideoSurfaceView.getHolder().setFixedSize(wh[0], wh[1]);

			mController = new MediaController(this);
			mController.setMediaPlayer(this);
			mController.setAnchorView(findViewById(R.id.anchorView));
			// MediaController takes the next listener first and the previous one second.
			mController.setPrevNextListeners(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playNextMedia();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playPrevMedia();
				}
			});

			//handle selecting track...
			if (Globals.mSelectedTrack != -1) {
				try {
					mMediaPlayer.selectTrack(Globals.mSelectedTrack);
				} catch (Exception e) {
				}
			} else {
				if (sharedPreferences.getBoolean("PROMPT_MULTI_AUDIO", true)) {
					try {
						final TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
						final ArrayList<Integer> audio_indexes = findTrackIndexesFor(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, trackInfo);
						if (audio_indexes.size() > 1) {
							String[] items = new String[audio_indexes.size()];
							for (int i = 0; i < items.length; i++) {
								String lang = trackInfo[audio_indexes.get(i)].getLanguage().toUpperCase();
								items[i] = "Audio Track " + (i + 1) + (lang.equals("UND") ? "" : " [" + lang + "]");
							}

							new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("Select Audio Track")
									.setItems(items, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Globals.mSelectedTrack = audio_indexes.get(which);
											try {
												mMediaPlayer.selectTrack(Globals.mSelectedTrack);
											} catch (Exception e) {
											}
										}
									}).setPositiveButton("CLOSE", null).show();
						}
					} catch (Exception e) {
					}
				}
			}

			// subtitles
			configureSubtitles(wh[1]);
			setSubtitle(Globals.active_video_uri);

			// Enabling and showing the controller is posted, so it runs on a later turn of the
			// main thread after initPlayer has returned.
			if (auto_start) {
				startVideoPlayback();
				handler.post(new Runnable() {
					@Override
					public void run() {
						mController.setEnabled(true);
						try {
							mController.show();
						} catch (Exception e) {
						}
					}
				});
			}

			findViewById(R.id.layoutMain).setBackgroundColor(Color.BLACK);

		} catch (Exception e) {
		}
	}

	/**
	 * Sizes the controller's anchor from the unpadded BW, BH and BMIN_W. The mini option uses
	 * BMIN_W for width and cuts the height to six sevenths, so BH 1080 gives 6480 / 7 = 925.
	 */
	void updateAnchorView() {
		boolean isMini = sharedPreferences.getBoolean("IS_MINI_CONTROLLER", false);
		resizeViews(isMini ? BMIN_W : BW, isMini ? BH * 6 / 7 : BH, 0, R.id.anchorView);
	}

	/**
	 * With no other video to move to, the current one restarts through startVideoPlayback;
	 * otherwise the next video plays from its start with no saved track.
	 */
	void playNextMedia() {
		Uri uri = getNextMedia(Globals.active_video_uri);
		if (uri != null) {
			Globals.active_video_uri = storeURI(uri);
			Globals.last_seek_pos = -1;
			Globals.mSelectedTrack = -1;
			playVideo(100);
		} else {
			startVideoPlayback();
		}
	}

	void playPrevMedia() {
		Uri uri = getPrevMedia(Globals.active_video_uri);
		if (uri != null) {
			Globals.active_video_uri = storeURI(uri);
			Globals.last_seek_pos = -1;
			Globals.mSelectedTrack = -1;
			playVideo(100);
		} else {
			startVideoPlayback();
		}
	}

	@Override
	protected void onResume() {
		log("onResume");
		after_pause = false;
		super.onResume();
	}

	/**
	 * after_pause is set before pausing, so a configuration change that arrives while paused does
	 * not rebuild the player.
	 */
	@Override
	protected void onPause() {
		log("onPause");
		after_pause = true;
		pauseAndSaveStatus();
		super.onPause();
	}

	private void log(String msg) {
	}

	/**
	 * ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to move to the speaker,
	 * for example when headphones are unplugged.
	 */
	private void initialiseReceivers() {
		try {
			myHeadphoneReceiver = new MusicIntentReceiver();
			IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			registerReceiver(myHeadphoneReceiver, filter);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Focus and the countdown are released before the player, then the subtitle poller is
		// removed and the receiver unregistered. The unregister exception is ignored in case
		// registration failed.
		abandonAudioFocus();
		killCountdownTimer();
		killMediaPlayer();
		subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
		try {
			unregisterReceiver(myHeadphoneReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * The player is rebuilt for the new size only when one exists and the activity is not paused;
	 * the position saved first lets it resume. after_pause is cleared afterward, so later changes
	 * rebuild again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		log("onConfigurationChanged");
		pauseAndSaveStatus();

		super.onConfigurationChanged(newConfig);
		updateScreenSizesExt();
		updateSpacer();
		menuBar.resizeSubToolbar();
		if (mMediaPlayer != null && !after_pause) {
			playVideo(100);
		}
		after_pause = false;
	}

	@Override
	void updateScreenSizesExt() {
		// ph and pad_w use the full percentages of MIN_W as it stands before the two superclass
		// calls, so MIN_W 1080 with "10" gives ph 108. The first call, with zero padding, supplies
		// the values copied into BW, BH and BMIN_W; the second applies the padding.
		int hperc = Integer.parseInt(sharedPreferences.getString("VIDEO_PAD_PERC_HORIZ", "0"));
		int vperc = Integer.parseInt(sharedPreferences.getString("VIDEO_PAD_PERC_VERT", "0"));
		int ph = isSBS() ? (MIN_W * hperc) / 100 : 0;
		int pad_w = isSBS() ? (MIN_W * vperc) / 100 : 0;
		super.updateScreenSizesExt(0, 0);
		BW = W;
		BH = H;
		BMIN_W = MIN_W;
		super.updateScreenSizesExt(ph, pad_w);
	}

	/**
	 * Pausing goes through pauseAndSaveStatus, so the next play resumes at the same position.
	 */
	public void btnPlayPauseClicked(View v) {
		if (isPlaying()) {
			pauseAndSaveStatus();
		} else {
			startVideoPlayback();
		}
	}

	private void updatePlayPause() {
		if (Globals.active_video_uri != null && mMediaPlayer != null) {
			ImageView btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
			btnPlayPause.setImageResource(isPlaying() ? R.drawable.pause : R.drawable.play);
			showViews(R.id.btnPlayPause);
		} else {
			hideViews(R.id.btnPlayPause);
		}
	}

	/**
	 * The saved position is cleared after seekTo because seekTo stores the position again while
	 * the player is paused; without that, a later call would jump back to it. With no saved
	 * position, playback restarts from 0, which is how the LOOP end action repeats a video.
	 */
	private void startVideoPlayback() {
		try {
			if (Globals.active_video_uri != null && mMediaPlayer != null) {
				if (Globals.last_seek_pos > 0) {
					seekTo(Globals.last_seek_pos);
					Globals.last_seek_pos = -1;
				} else {
					seekTo(0);
				}
				start();
				hideControls(1000);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called by MediaController and by startVideoPlayback; each start requests audio focus and
	 * keeps the screen on.
	 */
	@Override
	public void start() {
		log("start");
		try {
			if (Globals.active_video_uri != null && mMediaPlayer != null) {
				mMediaPlayer.start();
				updatePlayPause();
				requestAudioFocus();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when not actually playing. Otherwise it lets the screen sleep and releases
	 * focus, which also resets audio_was_playing. The button is refreshed in every case.
	 */
	@Override
	public void pause() {
		log("pause");
		try {
			if (Globals.active_video_uri != null && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //remove keep
				abandonAudioFocus();
			}
		} catch (Exception e) {
		}
		updatePlayPause();
	}

	/**
	 * Returns 0 in the error state, and also when no player exists, because the resulting
	 * exception is caught.
	 */
	@Override
	public int getDuration() {
		int duration = 0;
		try {
			if (!isErrorState)
				duration = mMediaPlayer.getDuration();
		} catch (Exception e) {
		}
		return duration;
	}

	@Override
	public int getCurrentPosition() {
		int position = 0;
		try {
			if (!isErrorState)
				position = mMediaPlayer.getCurrentPosition();
		} catch (Exception e) {
		}
		return position;
	}

	@Override
	public void seekTo(int position) {
		log("seekTo");
		try {
			if (!isErrorState)
				mMediaPlayer.seekTo(position);
			if (!isPlaying()) // play resumes where a seek made while paused left it
				Globals.last_seek_pos = position;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isPlaying() {
		return (Globals.active_video_uri != null && mMediaPlayer != null && mMediaPlayer.isPlaying());
	}

	/**
	 * Fixed answers for MediaController: pausing and seeking in both directions are always
	 * allowed.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	/**
	 * The last URI warned about, so repeated errors on one video show the toast only once.
	 */
	Uri last_active_uri = null;

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		isErrorState = true;
		if (Globals.active_video_uri != null && !Globals.active_video_uri.equals(last_active_uri)) {
			shortToast("This video format may not be fully supported!");
			last_active_uri = Globals.active_video_uri;
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	/**
	 * END_ACTION defaults to LOOP, which replays from the start. NEXT moves through folderVideos.
	 * Any other value stops: the screen may sleep, focus is released and the controls stay shown
	 * with no auto-hide.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		String action = sharedPreferences.getString("END_ACTION", "LOOP");
		if (action.equals("LOOP")) {
			startVideoPlayback();
		} else if (action.equals("NEXT")) {
			playNextMedia();
		} else { //none. //keep screen on is removed.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			was_playing = false;
			abandonAudioFocus();
			showControls(false);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * The position is saved and the playing state captured before pause() changes them.
	 */
	private void pauseAndSaveStatus() {
		saveMovePosition();
		try {
			was_playing = isPlaying();
			pause();
		} catch (Exception e) {
		}
	}

	/**
	 * Its result reaches onActivityResult, which rebuilds the player so new subtitle settings
	 * apply.
	 */
	protected void showSubtitleSettings() {
		pauseAndSaveStatus();
		Intent intent = new Intent(this, VideoSubtitleSettingsActivity.class);
		startActivityForResult(intent, SUBTITLE_SETTINGS);
	}

	// toolbar buttons
	private void drawToolbar() {
		// Button positions must stay in step with the switch below. Highlights mark stretch on,
		// subtitles on and orientation locked, and the adapter is rebuilt on each call so they
		// stay current.
		String[] toolbar_texts = { "open", "stretch", "mode", "delay", "subtitle", "lock" };
		int[] toolbar_icons = { R.drawable.ic_folder_open, R.drawable.ic_stretch, type_icons[selected_type], R.drawable.ic_timer,
				R.drawable.ic_subtitles, R.drawable.ic_screen_lock_rotation };
		boolean[] toolbar_hilites = new boolean[toolbar_texts.length];
		toolbar_hilites[1] = selected_stretch > 0;
		toolbar_hilites[4] = sharedPreferences.getBoolean("SHOW_SUBTITLES", true);
		toolbar_hilites[5] = is_orientation_locked;
		GridView gridButtons = (GridView) findViewById(R.id.gridButtons);
		gridButtons.setNumColumns(toolbar_icons.length);
		gridButtons.setAdapter(new VideoToolbarAdapter(context, toolbar_texts, toolbar_icons, toolbar_hilites, true, true));

		gridButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0: //open
					showFilePicker();
					break;
				case 1: //stretch
					stretchClicked();
					break;
				case 2: //3D type
					typeClicked();
					break;
				case 3: //countdown.
					timerClicked();
					break;
				case 4: //subtitle
					showSubtitleSettings();
					break;
				case 5: //lock.
					// The toolbar is redrawn after the toggle so the lock highlight matches the
					// new state.
					is_orientation_locked = !is_orientation_locked;
					if (is_orientation_locked) {
						lockOrientation();
						shortToast("Orientation locked");
					} else {
						unlockOrientation();
						shortToast("Orientation unlocked");
					}
					drawToolbar();
					break;

				}
			}
		});
	}

	void updateSpacer() {
		if (isLandscape()) {
			showViews(R.id.spacer);
		} else {
			hideViews(R.id.spacer);
		}
	}

	//Gestures
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector gets each event first; the superclass sees it only when no gesture
		// consumed it.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 100;
		private static final int SWIPE_MAX_OFF_PATH = 200;
		private static final int SWIPE_THRESHOLD_VELOCITY = 50;
		/**
		 * Kept because onFling can receive a null first event; this down event stands in for it.
		 */
		private MotionEvent mLastOnDownEvent = null;

		@Override
		public boolean onDown(MotionEvent e) {
			mLastOnDownEvent = e;
			return super.onDown(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		/**
		 * With edge navigation on, a tap in a band MIN_W / 8 wide at either side moves to the
		 * previous or next video: with MIN_W 1080 the band is 135 px, so a raw x below 135 goes
		 * back. Other taps show hidden controls, which auto-hide only when a video is loaded; a
		 * tap while the controls are shown returns false.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			boolean handled = true;
			if (sharedPreferences.getBoolean("VIDEO_EDGE_NAV", false)) { //use edge nav
				int edge_width = MIN_W / 8;
				if (event.getRawX() < edge_width) {
					playPrevMedia();
					return handled;
				} else if (event.getRawX() > W - edge_width) {
					playNextMedia();
					return handled;
				}
			}
			if (!menuBar.isVisible()) {
				showControls(Globals.active_video_uri != null);
			} else {
				handled = false;
			}
			return handled;
		}

		/**
		 * A fling counts as a horizontal swipe when vertical drift is under 200, horizontal speed
		 * is at least 50 and horizontal travel is at least 100. A swipe to the right (dX above 0)
		 * seeks back 5%, and a swipe to the left seeks forward, so dX 150 with dY 40 seeks back.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			try {
				if (e1 == null)
					e1 = mLastOnDownEvent;
				if (e1 == null || e2 == null)
					return false;
				float dX = e2.getX() - e1.getX();
				float dY = e1.getY() - e2.getY();
				if (Math.abs(dY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
						&& Math.abs(dX) >= SWIPE_MIN_DISTANCE) {
					hideControls(100);
					hideUI();
					if (dX > 0) {
						seekByPercent(false);
					} else {
						seekByPercent(true);
					}
					result = true;
				}
			} catch (Exception e) {
			}
			return result;
		}
	}

	// ------------- INNER Classes ---------------- //
	public class MusicIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Pauses only a playing video, saving its position so the next play resumes there.
			if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				if (isPlaying()) {
					pauseAndSaveStatus();
					shortToast("Headphone unplugged?\nPausing video...");
				}
			}
		}
	}
}
