package com.meldatia.app.iplaypro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base activity with helpers shared by the activities of com.meldatia.app.iplaypro
 *
 */
public class MeldatiaActivity extends Activity 
{
	// Make 'context' available to all Activities that derive from this class
	Context context = this;
	
	// Global screen width and height available for all derivative activities
	int W, H;
	
	// Min/Max screen width/height available for all activities
	int MIN_W, MAX_W;
	
	// Use sharedPreferences to read/write Settings in an Activity
	SharedPreferences sharedPreferences;
	
	// True while the orientation is locked by lockOrientation()
	boolean is_orientation_locked = false;
	
	// Whether hideUI() switches to immersive mode
	boolean immersive_mode_on = false;
	
	// Use like mDpad.getDirectionPressed(event);
	Dpad mDpad = new Dpad();

	// The menu bar for this activity
	MenuBar menuBar;
	
	// Hide the UI (requires API 19+), otherwise no such thing
	void hideUI()
	{
		// Hiding requires API 19+
		if (! immersive_mode_on) return;
	    // This returns early unless immersive_mode_on is set. The immersive flags need API 19.
	    if (Build.VERSION.SDK_INT >= 19)
	    {
			// The LAYOUT_ flags keep the content laid out as if the bars were hidden, so it does
			// not jump when they appear. STICKY shows the bars briefly after a swipe and then
			// hides them again.
			final int flags =
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				     |  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					 |  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		             |  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 		// hide nav bar
	  	             |  View.SYSTEM_UI_FLAG_FULLSCREEN 			// hide status bar
	  	             |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			
			getWindow().getDecorView().setSystemUiVisibility(flags);
			hideSoftKeyboard();
	    }
	}
	
	// Show the UI (requires API 19+), otherwise no such thing
	// We don't need to position the Buttons, just reverse the immersive mode
	void showUI()
	{
	    // Unlike hideUI, this clears the flags whether or not immersive_mode_on is set.
	    if (Build.VERSION.SDK_INT >= 19)
	    {
			final int flags =
						View.SYSTEM_UI_FLAG_VISIBLE;
			getWindow().getDecorView().setSystemUiVisibility(flags);
			hideSoftKeyboard();
	    }
	}

	// Hide the soft keyboard if some View has the focus
	public void hideSoftKeyboard()
	{
	    // With no focused view there is no window token, so nothing is hidden.
	    if (getCurrentFocus() != null)
	    {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}

	// Mirror Android's InputMethodManager
	// Must call requestFocus and then showSoftInput for this to work
	public void showSoftKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus must be requested before showSoftInput, since input is shown only for the focused
		// view.
		v.requestFocus();
		imm.showSoftInput(v, 0);
	}

	// Return true if in Landscape orientation
	boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	// Return true if in Portrait orientation 
	boolean isPortrait()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;		
	}
	
	// Gets a filter regex, given an array of extensions without the dot, like flac gif etc
	//Create a filter regex, each character within is case insensitive, eg .*\.[kK][mM][bB]|.*\.[mM][pP]3
	String getFileFilter(String... extns)
	{
		int i,j;
		String extn;
		
		for (i=0; i<extns.length; i++)
		{
			// For example, "mp3" becomes .*\.[mM][pP]3. Characters with no case, such as digits,
			// are kept as they are. The entries of extns are overwritten in place, and an empty
			// list gives an empty string.
			extn = ".*\\.";
			for (j=0; j<extns[i].length(); j++)
			{
				String s = ""+extns[i].charAt(j);
				String s_lo = s.toLowerCase();
				String s_hi = s.toUpperCase();
				extn += (s_lo.equals(s_hi)) ? s : '[' + s_lo+s_hi + ']';
			}
			extns[i] = extn;
		}
	
		return TextUtils.join("|", extns);
	}

	/**
	 * MIN_W and MAX_W do not depend on orientation. For example, 1080x1920 gives MIN_W 1080 and
	 * MAX_W 1920.
	 */
	void updateScreenSizes()
	{
		 DisplayMetrics displayMetrics = new DisplayMetrics();  
		 getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		 W = displayMetrics.widthPixels;
		 H = displayMetrics.heightPixels;
		 
		 MIN_W = Math.min(W, H);
		 MAX_W = Math.max(W, H);	 
	}
	void updateScreenSizesExt()
	{
		updateScreenSizesExt(0, 0);
	}
	/**
	 * The padding is subtracted from the raw size. For example, 1920x1080 with padding 40 and 20
	 * gives W 1880 and H 1060.
	 */
	void updateScreenSizesExt(int pad_horiz, int pad_vert)
	{
		int[] wh = getScreenSize();
		W = wh[0]-pad_horiz;
		H = wh[1]-pad_vert;
		 
		MIN_W = Math.min(W, H);
		MAX_W = Math.max(W, H);
	}
	
	/**
	 * API 14 to 16 reads the raw size through reflection, and API 17 and later uses getRealSize.
	 * Both include the system bars. If reflection fails, or the API is below 14, the getMetrics
	 * size is kept.
	 */
	@SuppressLint("NewApi")
	public int[] getScreenSize()
	{
	    WindowManager windowManager =  getWindowManager(); 
	    Display display = windowManager.getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics ();
	    display.getMetrics(outMetrics);
	    
	    int width = outMetrics.widthPixels;
	    int height = outMetrics.heightPixels;
	    
	    // raw size, including window decorations
	    if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
	    {
	        try
	        {
	            width = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
	            height = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
	        }
	        catch (Exception ex){}
	    }
	    
	    if (Build.VERSION.SDK_INT >= 17)
	    {
			try
			{
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				
				width = realSize.x;
				height = realSize.y;					
			}
			catch (Exception ex){}
	    }
	    return new int[] { width, height };
	}
	
	// This is needed to handle DPads for Android TV's
	// So widget focus works properly
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
	    // D-pad motion events are consumed. Up and down become volume key presses sent through
	    // dispatchKeyEvent, while left, right and centre call the overridable nav methods.
	    if (Dpad.isDpadDevice(ev))
	    {
			switch (mDpad.getDirectionPressed(ev))
			{
				case Dpad.UP:
					{
						KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
						dispatchKeyEvent(keyEvent);	    	
					}
					return true;
		  		
				case Dpad.LEFT:
					leftNav();
					return true;				
				case Dpad.RIGHT:
					rightNav();
					return true;				
				case Dpad.DOWN:
					{
						KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
						dispatchKeyEvent(keyEvent);
					}
					return true;
				  		
				case Dpad.CENTER:
					centerNav();
					return true;				
					
				default:
					break;
			}
		}
		
		return super.dispatchGenericMotionEvent(ev);
	}
		
	// This is needed to handle DPads for Android TV's
	// So widget focus works properly
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev)
	{
        // Directions 0 to 4 are consumed here. Any other value falls through to super, so normal
        // focus handling still applies.
        if (Dpad.isDpadDevice(ev)) {
        	int press = mDpad.getDirectionPressed(ev);
        	// A press acts on its down only; its up is consumed.
        	if (press != -1 && ev.getAction() == KeyEvent.ACTION_UP)
        		return true;
        	switch (press)
        	{
        		case Dpad.UP:
        		
        			upNav();
					return true;				
		    		
        		case Dpad.LEFT:
        		
        			leftNav();
					return true;				
		    		
        		case Dpad.RIGHT:
        		
        			rightNav();
					return true;				
		    		
        		case Dpad.DOWN:
        			
        			downNav();
					return true;				
		    		
        		case Dpad.CENTER:
        			
        			centerNav();
					return true;				
        		
				default:
					break;
        	}
        }
		return super.dispatchKeyEvent(ev);
	}

	// These methods exist to provide a default empty method for navigation keys
	void leftNav() { }
	void rightNav() { }
	void centerNav() { }
	
	void upNav()
	{
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		dispatchKeyEvent(keyEvent);	    	
	}

	void downNav()
	{
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		dispatchKeyEvent(keyEvent);
	}
	
	// Auto-rotate
	void unlockOrientation()
	{
		// UNSPECIFIED lets the system choose the orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		is_orientation_locked = false;
	}

	// Lock the Orientation
	void lockOrientation()
	{
		// Rotation alone cannot tell portrait from landscape, because a device's natural
		// orientation may be either. For example, ROTATION_90 with width greater than height means
		// a naturally portrait device turned sideways, which gives LANDSCAPE. Otherwise it is a
		// naturally landscape device, which gives REVERSE_PORTRAIT.
		Display display = getWindowManager().getDefaultDisplay(); 
		int rotation = display.getRotation(); 
		int i_height;
		int i_width;
		// getSize exists from API 13 on. Older versions use getWidth and getHeight.
		if (Build.VERSION.SDK_INT < 13)
		{
			i_height = display.getHeight();
			i_width = display.getWidth();
		}
		else
		{
			Point size = new Point(); 
			display.getSize(size);
	        i_height = size.y;
	        i_width = size.x;
		}
		
		switch (rotation) { 
			case Surface.ROTATION_90: 
				if (i_width > i_height) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
				else 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); 
				break; 
			case Surface.ROTATION_180: 
				if (i_height > i_width) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); 
				else 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
				break; 
			case Surface.ROTATION_270: 
				if (i_width > i_height) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
				else 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				break; 
			default: 
				if (i_height > i_width) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				else 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		}
		
		is_orientation_locked = true;
	}

	// Get the full file path from a Uri
	public static String getFileNameByUri(Context context, Uri uri)
	{
		String new_path = null;
		
		// Any failure leaves new_path null, so callers must handle a null return.
		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
			try {
				 new_path = MyFileUtil.getPath(context, uri);
			}
			catch (Exception e) {
			}
		}
		else
		{
			String[] filePathColumn = { MediaStore.Video.Media.DATA };
			try (Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null)) {
		        cursor.moveToFirst();
		         
		        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        new_path = cursor.getString(columnIndex);
			} catch (Exception e) {}
		}
		
		return new_path;
	}
	
	// BEGIN VERY SHORT SCREEN TOASTS
	// Toast message positioned in center of screen
	void shortToast(String msg)
	{
		Toast toast = Toast.makeText(
				getApplicationContext(),
				msg,
				Toast.LENGTH_SHORT);
		
		// This toast is centred, whereas say() uses the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		// Use the medium text appearance for the Toast message, where the toast has a view
		if (toast.getView() != null) {
			TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
			v.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		}
		
		toast.show();
	}
	void shortToast(int string_res_id)
	{
		String msg = getResources().getString(string_res_id);
		shortToast(msg);
	}
	// END VERY SHORT SCREEN TOASTS

	void say(CharSequence msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
    // Resize the specified view(s) and set their text size; values <= 0 are left unchanged
    void resizeViews(int w, int h, int txtSize, View... views_in)
    {
    	for (View v : views_in)
    	{
    		ViewGroup.LayoutParams params = v.getLayoutParams();
			if (w > 0) params.width = w;
			if (h > 0) params.height = h;
    		// Changing params alone does not trigger a relayout. setLayoutParams does.
    		v.setLayoutParams(params);
    		
    		if (txtSize > 0)
    			setTextSize(v, txtSize);
    	}
    }
    
    // Resize the specified view(s) and set their text size; values <= 0 are left unchanged
    void resizeViews(int w, int h, int txtSize, int... views_in)
    {
    	for (int viewId : views_in)
    	{
    		final View v = findViewById(viewId);
    		final ViewGroup.LayoutParams params = v.getLayoutParams();
			if (w > 0) params.width = w;
			if (h > 0) params.height = h;
    		v.setLayoutParams(params);
    		
    		if (txtSize > 0)
    			setTextSize(viewId, txtSize);
    	}
    }

    // Set the text size in pixels
    void setTextSize(int viewId, int txtSize)
    {
		final View v = findViewById(viewId);
		setTextSize(v, txtSize);
    }
    void setTextSize(View v, int txtSize)
    {
		// Sizes are in raw pixels, not sp. Views that are not TextViews are left unchanged.
		if (v instanceof TextView)
			((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);    			
		else if (v instanceof Button)
			((Button)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);    			
		else if (v instanceof EditText)
			((EditText)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);    			
		else if (v instanceof AutoCompleteTextView)
			((AutoCompleteTextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);    			
		else if (v instanceof CheckBox)
			((CheckBox)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
    }
	
	/**
	 * Keys and values are paired by index, so value_list must be at least as long as key_list. All
	 * pairs are written with a single commit.
	 */
	void setPrefs(String[] key_list, String[] value_list)
	{
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		for (int i=0; i<key_list.length;i++)
			_editor.putString(key_list[i], value_list[i]);
		_editor.commit();
	}
	/**
	 * Each setPref commits synchronously straight away.
	 */
	void setPref(String key, String value)
	{
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		_editor.putString(key, value);
		_editor.commit();
	}
	void setPref(String key, long value)
	{
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		_editor.putLong(key, value);
		_editor.commit();
	}
	/**
	 * A null Boolean throws when it is unboxed.
	 */
	void setPref(String key, Boolean value)
	{
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		_editor.putBoolean(key, value);
		_editor.commit();
	}
	void setPref(String key, int value)
	{
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		_editor.putInt(key, value);
		_editor.commit();
	}

	
	
	boolean isVisible(int view_id)
	{
		final View v = findViewById(view_id);
		// Both INVISIBLE and GONE count as not visible.
		return (v.getVisibility() == View.VISIBLE);
	}

	boolean isVisible(View v)
	{
		return (v.getVisibility() == View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the view's space in the layout, while GONE removes it.
	 */
	void inviViews(int... ids)
	{
		for (final int id:ids)
			findViewById(id).setVisibility(View.INVISIBLE);
	}

	void hideViews(int... ids)
	{
		for (final int id:ids)
			findViewById(id).setVisibility(View.GONE);
	}

	void showViews(int... ids)
	{
		for (final int id:ids)
			findViewById(id).setVisibility(View.VISIBLE);
	}
	
	void inviViews(View... v)
	{
		for (final View i_v:v)
			i_v.setVisibility(View.INVISIBLE);
	}

	void hideViews(View... v)
	{
		for (final View i_v:v)
			i_v.setVisibility(View.GONE);
	}

	void showViews(View... v)
	{
		for (final View i_v:v)
			i_v.setVisibility(View.VISIBLE);
	}

}
