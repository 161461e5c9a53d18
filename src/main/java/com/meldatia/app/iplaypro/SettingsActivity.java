/*
 * Keeps the window awake and rewrites each listed preference's summary to its first line plus a
 * bracketed second line showing the current value. Keys come from text_keys and list_keys, which
 * both start empty, so nothing is rewritten until they are filled. All summaries are refreshed in
 * onResume, and single ones on each change while the listener is registered between onResume and
 * onPause.
 */
package com.meldatia.app.iplaypro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    String[] text_keys = new String[0];
    String[] list_keys = new String[0];
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changes to keys not on this screen give null here and are ignored.
        Preference pref = getPreferenceScreen().findPreference(key);
        if (pref != null) {
            updateSummaries(key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSummaries(null);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * A null key refreshes every listed key; otherwise only the matching one is refreshed.
     */
    void updateSummaries(String selected_key) {
        for (String key : this.text_keys) {
            if (selected_key == null || key.equals(selected_key)) {
                showSummary(key);
            }
        }
        for (String key : this.list_keys) {
            if (selected_key == null || key.equals(selected_key)) {
                showListSummary(key);
            }
        }
    }

    void showSummary(String key) {
        Preference pref = getPreferenceScreen().findPreference(key);
        String summary = (String) pref.getSummary();
        // Keeping only the first line lets repeated updates replace the value rather than append
        // it, e.g. "Home\n[ a ]" becomes "Home\n[ b ]".
        String[] parts = summary.split("\n");
        if (pref instanceof EditTextPreference) {
            String newPref = ((EditTextPreference) pref).getText().trim();
            // Text that is empty after trimming shows "[ Not Set ]".
            String newSummary = parts[0] + (newPref.isEmpty() ? "\n[ Not Set ]" : "\n[ " + newPref + " ]");
            pref.setSummary(newSummary);
        }
    }

    void showListSummary(String key) {
        ListPreference list = (ListPreference) getPreferenceScreen().findPreference(key);
        String summary = (String) list.getSummary();
        String[] parts = summary.split("\n");
        // getEntry gives the shown label of the selected value, not the stored value.
        String newSummary = parts[0] + "\n[ " + list.getEntry() + " ]";
        list.setSummary(newSummary);
    }
}
