/*
 * Loads the web preference screen, fills the inherited text_keys and list_keys, and attaches a
 * three-choice confirmation dialog to the clear-history option.
 */
package com.meldatia.app.iplaypro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;

public class WebSettingsActivity extends SettingsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.web_preferences);
		text_keys = new String[] {"HOME_PAGE", "BOOKMARKS"};
		list_keys = new String[] {"SEARCH_ENGINE", "WEB_PAD_PERC_HORIZ", "WEB_PAD_PERC_VERT"};
		findPreference("WEB_CLEAR_HISTORY").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
					// The dialog deletes nothing itself. It only records the choice in
					// Globals.history_action: CLEAR_TODAY, CLEAR_ALL, or CLEAR_NONE for cancel.
					new AlertDialog.Builder(context)
						.setTitle("Clear Browsing History")
						.setMessage("Do you wish to delete the browsing history?")
						.setPositiveButton("Clear Today", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Globals.history_action is shared static state that other code
								// acts on later. Closing the dialog without pressing a button
								// leaves the previous value in place.
								Globals.history_action = Globals.CLEAR_TODAY;
							}
						})
						.setNeutralButton("Clear All", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Globals.history_action = Globals.CLEAR_ALL;
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Globals.history_action = Globals.CLEAR_NONE;
							}
						})
						.show();
				// Returning false lets the preference's default click handling, such as launching
				// an attached intent, still run after the dialog is shown.
				return false;
			}
		});
	}

}
