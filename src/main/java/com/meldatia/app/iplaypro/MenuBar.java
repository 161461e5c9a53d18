/*
 * A horizontal bar that inflates its own layout and then, through setupTabs, fills it with tabs,
 * optional help and settings buttons and a screen-specific toolbar. Inactive tabs start the
 * matching activity and finish the current one. The active tab is highlighted and gets no click
 * action. The TAB_ constants index the parallel arrays of classes, texts and icons. show, hide and
 * autoHide share one pending runnable, so a newer call cancels an older timer. Launching and
 * screen measuring cast the context to Activity.
 */
package com.meldatia.app.iplaypro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuBar extends LinearLayout {

	public final static int TAB_HOME = 0;
	public final static int TAB_VIDEO = 1;
	public final static int TAB_PHOTO = 2;
	public final static int TAB_WEB = 3;

	/**
	 * Indexed by the TAB_ constants, so its order must stay in step with tabs, tabTexts and
	 * tabIcons.
	 */
	private static Class[] tabClasses = {
			HomeMainActivity.class,
			VideoMainActivity.class,
			PhotoMainActivity.class,
			WebMainActivity.class
	};
	
	Context context;
	private LinearLayout mLayout;
	private int[] tabs = { TAB_HOME, TAB_VIDEO, TAB_PHOTO, TAB_WEB };
	private String[] tabTexts = { "HOME", "VIDEO", "PHOTO", "WEB" };
	private int[] tabIcons = { R.drawable.mb_home, R.drawable.mb_video, R.drawable.mb_photo, R.drawable.mb_web };
	private View mSubToolbar;
	// Pending auto hide, so it can be cancelled
	private Runnable mHideRunnable;

	public MenuBar(Context context) {
		super(context);
		init( context);
	}

	public MenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context);
	}
	
	public MenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init( context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MenuBar(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init( context);
	}

	private void init( Context context) {
		
		this.context = context;
		// Every constructor ends here. The bar's content is replaced by the inflated menu_bar
		// layout, which supplies the ids that setupTabs looks up.
		removeAllViews();
		mLayout = (LinearLayout) View.inflate(context, R.layout.menu_bar, null);
		addView( mLayout);
	}

	public boolean isVisible() {
		return (getVisibility()==VISIBLE);
	}
	
	public void hide() {
		// Cancelling first stops a pending autoHide from acting after this explicit hide.
		removeCallbacks(mHideRunnable);
		setVisibility(GONE);
	}

	public void show() {
		// Without this, a timer started by autoHide would hide the bar right after it was shown.
		removeCallbacks(mHideRunnable);
		setVisibility(VISIBLE);
	}

	public void autoHide( int delayMillis) {
		
		// Only the latest timer survives: autoHide(3000) followed by autoHide(5000) hides the bar
		// 5000 ms after the second call.
		removeCallbacks(mHideRunnable);
		mHideRunnable = new Runnable() {

					@Override
					public void run() {
						hide();	
					}
				};
		postDelayed(
				mHideRunnable
				, delayMillis
			);
	}


	public void setupTabs(
			int active_tab,
			int toolbar_id,
			final CharSequence helpTitle,
			final CharSequence helpText,
			OnClickListener settingsListener
			)
	{
		
		LinearLayout mbLayoutTabs = (LinearLayout) findViewById( R.id.mbLayoutTabs);
		// Cleared first, so calling setupTabs again replaces the tabs instead of duplicating them.
		mbLayoutTabs.removeAllViews();
		
		for (int i = 0; i < tabs.length; i++) {
			mbLayoutTabs.addView( newTab(i, active_tab));
		}

		if(helpTitle!=null) {
			findViewById(R.id.mbImgHelp).setOnClickListener(
					new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							
							TextView tv = (TextView)new AlertDialog.Builder(context)
								.setTitle(helpTitle)
								.setIcon(R.drawable.ic_help)
								.setMessage(helpText)
								.setPositiveButton("CLOSE", null)
								.show().findViewById(android.R.id.message);
							
							tv.setMovementMethod(new LinkMovementMethod()); //make links clickable
							
						}
					}
				);
		}
	
		// A null helpTitle hides the help button and attaches no handler, so showHelp then has
		// nothing to open.
		findViewById(R.id.mbImgHelp).setVisibility( (helpTitle==null)? GONE : VISIBLE);
		
		if (settingsListener != null) {
			findViewById(R.id.mbImgSettings).setOnClickListener( settingsListener);	
		}
		
		findViewById(R.id.mbImgSettings).setVisibility( (settingsListener==null)? GONE : VISIBLE);
		
		// Resource ids are positive, so 0 or less means no new toolbar, and whatever the toolbar
		// area already holds stays.
		if(toolbar_id > 0) {
			addToolbar( toolbar_id);
		}
	}
	
	public void showHelp() {
		findViewById(R.id.mbImgHelp).performClick();
	}
	
	private View newTab( final int tab_index, final int active_tab) {
		
		// At density 2.0, p is 4 px. That gives margins of 4 left and 8 top, and padding of 16
		// horizontally and 8 vertically.
		int p = dpToPX( context, 2); // 2dp in pixels
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		);
		
		lp.setMargins(
				p,
				p*2,
				0,
				0
			);

		final boolean active = (tab_index == active_tab);
		TextView tv = new TextView( context );
		
		tv.setCompoundDrawablesWithIntrinsicBounds(
			tabIcons[tab_index], 
			0, 0, 0
		);
		
		tv.setText(
			(tab_index==TAB_HOME)? "" : tabTexts[tab_index]
		);
		
		tv.setTextColor(
			active? Color.YELLOW :Color.WHITE
		);
		
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setBackgroundResource(
			active?
				R.drawable.mb_tab_active:
				R.drawable.mb_tab_inactive
		);

		tv.setLayoutParams(lp);
		tv.setPadding(p*4, p*2, p*4, p*2);
		
		// The active tab gets no listener, so tapping it does not relaunch the current screen.
		if (active) {
			tv.setTypeface(null, Typeface.BOLD);
		}
		
		else {

			tv.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						launchActivity( context, tabClasses[tab_index] );
					}
				}
			);
		}
				
		return tv;		
	}

	public View addToolbar( int toolbar_id) {
		
		LinearLayout mbLayoutToolbar = (LinearLayout) findViewById( R.id.mbLayoutToolbar);
		mbLayoutToolbar.removeAllViews();
		mSubToolbar = View.inflate(context, toolbar_id, null);
		mbLayoutToolbar.addView( mSubToolbar );
		// mSubToolbar is kept so that getSubToolbar and resizeSubToolbar can work on it later.
		resizeSubToolbar();
		return mSubToolbar;
	}
	
	View getSubToolbar() {
		return mSubToolbar;
	}

	@SuppressWarnings("deprecation")
	void resizeSubToolbar() {
		
		LinearLayout.LayoutParams lp;
		int width = 0;
		
		WindowManager w = ((Activity)context).getWindowManager();
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics( metrics );

		// The width comes from the default display rather than the parent, so the toolbar spans
		// the full screen width. The cast below works because addView to a LinearLayout gives the
		// view LinearLayout params.
		width = metrics.widthPixels;
        		
		lp = (LinearLayout.LayoutParams) mSubToolbar.getLayoutParams();
		lp.width = width;
		mSubToolbar.setLayoutParams(lp);		
	}
	
	static public int dpToPX( Context context, int dp) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		// The cast truncates, so 1 dp at density 1.5 gives 1 px rather than 1.5.
		return (int) px;
	}

	static public void launchActivity( Context context, int tab_index) {
		launchActivity( context, tabClasses[tab_index]);
	}

	/**
	 * Starts the target with a fade transition and finishes the caller, which removes the current
	 * screen from the back stack. The context must be an Activity.
	 */
	static private void launchActivity( Context context, Class tab_class) {

		Intent intent = new Intent(context, tab_class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		((Activity)context).finish();	
	}
}
