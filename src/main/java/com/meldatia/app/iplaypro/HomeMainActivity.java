/*
 * Home screen that shows three feature choices in a grid and hands off to the matching screen.
 * onCreate builds the about line from the package version and sets up the shared menu bar with the
 * home tab active and help text. It then wires the grid so a tap starts the chosen screen.
 * Preferences drive one-time dialogs: a welcome on first run, otherwise an upgrade notice until it
 * is dismissed. Back ends the process, and two button handlers open a rating page and a share
 * chooser.
 */
package com.meldatia.app.iplaypro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

public class HomeMainActivity extends MeldatiaActivity {

	private GridView gridMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must be called before any content is set, which is why it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_activity);
		updateScreenSizes();

		// If the version lookup throws, the exception is swallowed and app stays empty. The about
		// line is then not set, and the help mail subject gets no version text.
		String app = "";
		try {

			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			app = getString(R.string.app_name) + " Ver " + pinfo.versionName;
			
			((TextView)findViewById(R.id.txtAbout)).setText("Brightvale " + app);

		} catch (Exception e) {}
		
		menuBar = (MenuBar) findViewById(R.id.menuBar);

		menuBar.setupTabs(
					MenuBar.TAB_HOME,
					R.layout.home_toolbar,
					"About " + getString(R.string.app_name),
					Html.fromHtml(
							"<i>View videos, photos and web pages in side-by-side (SBS) mode with this all-in-one player. Use it with VR Headsets such as Google Cardboard that use the mobile screen for displaying SBS content.</i><br>" +
							"<br><b>FORMATS</b><br><i>It plays video and image formats that your phone's OS natively supports. It can display normal videos, photos and web pages in left-right pairs. It also supports 3D videos (SBS & HBS), 3D photos (JPS) and Animated GIFs. It is not a media file converter and cannot save videos or photos.</i><br>" +
							"<br><b>CONTROLS</b><br><i>To control it while inside the VR Headset, use an OTG or bluetooth mouse. It is not a 360 or 180 degree VR player and does not use magnetic or gaze controls. Some VR Headsets have automatic trigger of associated VR software when plugging it into the VR Headset. You may have to disable this feature or not connect the usb port.</i><br>" +
							"<br><i>Have suggestions for improvement?<br>Mail us at </i><a href='mailto:support@vrplayer.example?subject=" + app + "'>support@vrplayer.example</a>"
							),
					null
					);
		
		((TextView)findViewById(R.id.txtMessage)).setText("What would you like to view today in your VR Headset?");
		
		gridMenu = (GridView)findViewById(R.id.gridMenu);

		// titles, subtitles, tabIndexes and images are parallel, so grid position i uses entry i
		// of each. Reordering one array requires reordering all four.
		final String[] titles = new String[] {
				" VIDEO",
				" PHOTO",
				" WEB"
		};
		
		final String[] subtitles = new String[] {
				"Play local videos",
				"Photo Slide Show",
				"Watch web videos"
		};

		final int[] tabIndexes = new int[] {
				MenuBar.TAB_VIDEO,
				MenuBar.TAB_PHOTO,
				MenuBar.TAB_WEB,
		};
		
		final int[] images = new int[] {
				R.drawable.mb_video,
				R.drawable.mb_photo,
				R.drawable.mb_web
		};

		HomeArrayAdapterWithIcon adapter = new HomeArrayAdapterWithIcon( this, titles, subtitles, images,MIN_W / 16);

		gridMenu.setAdapter(adapter);
		// Three columns when W > H puts all three options in one row. Otherwise they stack in a
		// single column.
		gridMenu.setNumColumns( W > H ? 3 : 1);
		gridMenu.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// launchActivity finishes this activity after starting the target, so the home
					// screen does not stay on the back stack.
					MenuBar.launchActivity( context, tabIndexes[position]);
	
				}
			}
		);
	
		// FIRST_RUN takes priority. A fresh install clears PROMPT_V2_0 at once, so it never sees
		// the upgrade dialog, even on later launches.
		if (sharedPreferences.getBoolean("FIRST_RUN", true)) {

			setPref( "PROMPT_V2_0", false);
			
			// Show the welcome dialog after a short delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(context)
						.setTitle("Welcome to " + getString(R.string.app_name))
						.setIcon(R.drawable.ic_launcher)
						.setMessage(
								getString(R.string.app_name) + " is a specialised player fine tuned for " +
								"use with VR Headsets such as Google Cardboard.\n\n" +
								"To understand and make best use of the features, functions and limitations " +
								"we recommend that you refer to the help associated with each tab.\n\n" + 								
								"Enjoy the world of big screen entertainment from the comfort of your couch!"
						)
						.setCancelable(false)
						.setPositiveButton("Got It!", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// FIRST_RUN is cleared only by this button. The dialog cannot be
								// cancelled, so leaving any other way shows the welcome again on
								// the next launch.
								setPref( "FIRST_RUN", false);
							}
						
						})
						.show();
				}
			}, 1000);
		}
		
		else if (sharedPreferences.getBoolean("PROMPT_V2_0", true)) {

			new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("New Version Upgraded!")
				.setCancelable(false)
				.setMessage("iPlay Pro Web Browser can now play videos in websites such as youtube in SBS mode! Bookmark feature also added.\n\nVideo Player now allows you to select an alternate audio track if available.")
				.setPositiveButton(
					"Got It", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setPref( "PROMPT_V2_0", false);
						}
					
					}
				)
				.show();
		}		

	}

	/**
	 * Returns c repeated len times; for example ('-', 3) gives "---". A negative len throws
	 * NegativeArraySizeException.
	 */
	String repChar(char c, int len) {
		char[] characters = new char[len];
		Arrays.fill(characters, c);
		return new String(characters);
	}
	
	@Override
	public void onBackPressed() {
		
		finish();
		// finish alone would only close this screen; System.exit(0) then ends the whole process.
		System.exit(0);
	}

	
	public void imgRateClicked (View v) {
		
		try
		{
			// Any failure to start the view intent for the rating URL is caught and reported
			// through say instead of crashing.
			Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(getString(R.string.rate_url))
									);
			startActivity(intent);
		}
		catch( Exception e)
		{
			say( "Unable to connect to Google Play!");
		}
		
	}

	public void imgShareClicked( View v)
	{
		try
		{
			 // createChooser makes the user pick a sharing target each time rather than going
			 // straight to a default app.
			 Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			 intent.setType("text/plain");
			 intent.putExtra(
					 	android.content.Intent.EXTRA_TEXT,
					 	getString(R.string.share_url)
					 );
			 
			 startActivity(Intent.createChooser(intent, "Share via"));
		}
		catch( Exception e)
		{
			say( "Unable to share app");
		}
	}
}
