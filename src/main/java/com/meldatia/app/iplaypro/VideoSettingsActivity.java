/*
 * Loads the video preference screen from XML and fills the inherited list_keys with the end-action
 * and padding keys.
 */
package com.meldatia.app.iplaypro;

import android.os.Bundle;

public class VideoSettingsActivity extends SettingsActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.video_preferences);
      list_keys = new String[] {"END_ACTION", "VIDEO_PAD_PERC_HORIZ", "VIDEO_PAD_PERC_VERT"};
  }

}
