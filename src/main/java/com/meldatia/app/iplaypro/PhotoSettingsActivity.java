package com.meldatia.app.iplaypro;

import android.os.Bundle;

/**
* Manage the user settings
*/
public class PhotoSettingsActivity extends SettingsActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This screen loads its preferences and lists the three keys it tracks in list_keys.
		super.onCreate(savedInstanceState);

		// Load the preference resource
		addPreferencesFromResource(R.xml.photo_preferences);
		
		// Track which preferences are saved here
		list_keys = new String[]{
					"SLIDESHOW_INTERVAL"
					,
					"PHOTO_PAD_PERC_HORIZ"
					,	
					"PHOTO_PAD_PERC_VERT"
			};	
	}
	

}
