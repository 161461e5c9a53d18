/*
 * Runs the subtitle preferences screen, with a help dialog and an External Subtitle option.
 * Picking an SRT file in the file chooser copies it into the app's private files folder as
 * subtitle.srt. Whether that file exists is what marks an external subtitle as active, and CLEAR
 * deletes it. After each pick or clear, updateSummaries rewrites the option's summary to show the
 * current state. The chooser's filter is a regular expression built by getFileFilter, so the
 * extension matches in any letter case.
 */
package com.meldatia.app.iplaypro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoSubtitleSettingsActivity extends SettingsActivity {
  private static final int SRT_PICK = 10;
  /**
   * Folder of the last picked file, so the chooser reopens there; null until the first pick.
   */
  private String last_folder = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.video_subtitle_preferences);
    list_keys = new String[] {"SUBTITLE_SHIFT_PERC", "SUBTITLE_FONT_SIZE", "SUBTITLE_COLOR"};

    findPreference("SUBTITLE_HELP").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference arg0) {
        new AlertDialog.Builder(context)
          .setTitle("Using Subtitle in iPlay Pro")
          .setIcon(R.drawable.ic_help)
          .setMessage(Html.fromHtml("<i>This app supports subtitles in the popular SRT (SubRIP) format."
                                    + "<br><br>It picks up the subtitle file automatically if it is placed in the same folder as the movie file and with the same file name. Alternatively, use the External Subtitle option to explicitly specify a subtitle."
                                    + "<br><br>It suports subtitles in all languages. However, some subtitle files may need to be re-encoded in UTF-8 format to work correctly. " +
                                    "If the subtitle looks broken, use the PC app Notepad++ to change the encoding to UTF-8 without BOM."
                                    + "<br><br>For srt subtitles, just Google search for \"srt movie name\"."
                                    + "</i>"))
          .setPositiveButton("CLOSE", null)
          .show();
        // True tells the preference framework that the click was handled.
        return true;
      }
    });

    findPreference("EXTERNAL_SUBTITLE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference arg0) {
        final File f = new File(getFilesDir(), "subtitle.srt");
        String msg = "iPlay Pro tries to use subtitles if the srt file is in the same folder with the same name." +
                     "\n\nUse this option to specify a 'srt' subtitle file in any location.";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("External Subtitle")
               .setIcon(R.drawable.ic_subtitles)
               .setMessage(msg)
               .setPositiveButton("PICK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      showFilePicker();
                    }
                });
        // CLEAR is offered only when a copied subtitle already exists.
        if(f.exists())
          builder.setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      try {f.delete();} catch (Exception e) {}
                      // Refreshing here turns the summary's status line to [ Not Set ].
                      updateSummaries(null);
                    }
                });
        builder.setNegativeButton("CLOSE", null).show();
        return true;
      }
    });
  }

  boolean hasSubtitle() {
    File f = new File(getFilesDir(), "subtitle.srt");
    return f.exists();
  }


  @Override
  void updateSummaries(String selected_key) {
      super.updateSummaries(selected_key);
      Preference p = getPreferenceScreen().findPreference("EXTERNAL_SUBTITLE");
      // Only the first line of the current summary is kept. Without this, each call would stack
      // another status line instead of replacing the old one.
      String s = (String)p.getSummary();
      s = s.split("\n")[0];
      p.setSummary( hasSubtitle()? s + "\n[ Subtitle Active ]" : s + "\n[ Not Set ]");
  }

  private void showFilePicker() {
    FileChooserDialog dialog = new FileChooserDialog(this, last_folder, "Pick a Subtitle (srt file). Click .. to go up.");
    dialog.setFolderMode(false);
    dialog.setCanCreateFiles(false);
    dialog.setShowFullPath(true);
    dialog.setFilter(getFileFilter("srt"));
    dialog.setShowConfirmation(false, false);
    dialog.show();
    dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
      public void onFileSelected(Dialog source, File file) {
        last_folder = file.getParent();
        source.hide();
        File f = new File(getFilesDir(), "subtitle.srt");
        // The earlier copy is removed first. Together with the delete in the catch, this means a
        // failed copy leaves no subtitle active.
        if(f.exists())
          f.delete();

        try {
          copyFile(file, f);
        } catch (Exception e) {
          f.delete(); // a part copy is no active subtitle
          say("Unable to load subtitle file!");
          // On failure the user is told, and the chooser reopens so they can pick again.
          showFilePicker();
        }

        updateSummaries(null);
      }

      // The folder-plus-name callback only closes the chooser, because setCanCreateFiles(false)
      // turns off creating new files.
      public void onFileSelected(Dialog source, File folder, String name) {
        source.hide();
      }

    });
  }

  /**
   * Turns each extension into a case-insensitive pattern and joins them with |. For example, "srt"
   * becomes .*\.[sS][rR][tT], and characters with no case, such as digits, stay as they are. The
   * array passed in is overwritten with the patterns.
   */
  String getFileFilter(String... extns) {
    for(int i = 0; i < extns.length; i++) {
      String s = ".*\\.";
      for(int j = 0; j < extns[i].length(); j++) {
        String c = "" + extns[i].charAt(j);
        String cl = c.toLowerCase();
        String cu = c.toUpperCase();
        s += cl.equals(cu)? c : "[" + cl + cu + "]";
      }
      extns[i] = s;
    }
    return TextUtils.join("|", extns);
  }

  /**
   * Copies in 1 KB chunks until read reports the end. Try-with-resources closes both streams even
   * when a read or write throws, and the exception passes to the caller.
   */
  public void copyFile(File src, File dst) throws IOException {
      try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
          // Transfer bytes from in to out
          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) > 0) {
              out.write(buf, 0, len);
          }
      }
  }

  void say(String text) {
      Toast.makeText(context, text, Toast.LENGTH_LONG).show();
  }

}
