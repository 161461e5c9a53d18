package com.meldatia.app.iplaypro;

import android.app.Application;
import android.net.Uri;

/**
 * These statics are process-wide state shared by all activities. They last until the process ends.
 */
public class Globals extends Application {

	// Common variables used between activities

	public static final int CLEAR_NONE = 0;
	public static final int CLEAR_TODAY = 1;
	public static final int CLEAR_ALL = 2;
	
	// Current Absolute Video URL
	public static Uri active_video_uri = null;

	// User Navigated Seek Pos
	public static Integer last_seek_pos = -1;

	// User Selected Track Pos when multiple audio
	public static Integer mSelectedTrack = -1;

	// Input Search Term in View Photo
	public static String mSearchTerm = null;
	
	// Current active photo URI
	public static Uri active_photo_uri = null;

	// Current URL of the website being used
	public static String mURL = null;
	
	// Persistent User Selected Action After Visiting Non Navigated History List Item
	public static int history_action = CLEAR_NONE;
};
