/*
 * Checks subtitles in the video tab. An .srt beside the video is parsed and shown in both eyes
 * with the subtitle preferences applied, the poller posted on the tab's handler stops with the
 * tab, and an external .srt chosen in settings is copied into the app's files dir and wins until
 * it is cleared. VideoTime and VideoSRTParser are held to their parsing rules. It uses VideoTest's
 * statics through a static import and adds helpers to write files, read the shared caption and
 * answer a preference's dialog.
 */
package com.meldatia.app.iplaypro;

import static com.meldatia.app.iplaypro.VideoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Subtitles of the video tab, on VideoTest's screen, folder and player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h400dp-land")
public class SubtitleTest {

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	@Test
	public void srtBesideTheVideoShowsEachCueInBothEyesWithTheSettings() throws Exception {
		// Two cues, at 1-2 s and 3-4 s; the <i> tags must be dropped and the two-line second cue
		// must read as "Last cue".
		write(new File(dir, "a.srt"), "1\n00:00:01,000 --> 00:00:02,000\n<i>First</i> cue\n\n2\n00:00:03,000 --> 00:00:04,000\nLast\ncue", "UTF-8");
		prefs().edit().putString("SUBTITLE_FONT_SIZE", "large").putString("SUBTITLE_COLOR", "#ffff00")
				.putBoolean("BOLD_SUBTITLE", false).putString("SUBTITLE_SHIFT_PERC", "10").commit();
		VideoMainActivity video = open("a.mp4");
		// 1500 and then 2000 more fall inside the first and second cue respectively.
		idle(1500);
		assertEquals("First cue", caption(video));
		idle(2000);
		assertEquals("Last cue", caption(video));
		for (int id : new int[] { R.id.txtSubtitleLeft, R.id.txtSubtitleRight }) {
			TextView eye = video.findViewById(id);
			assertEquals(View.VISIBLE, eye.getVisibility());
			assertEquals(22, eye.getTextSize(), 0.01); // TextAppearance.Large, 22sp
			assertEquals(Color.YELLOW, eye.getCurrentTextColor());
			assertFalse(eye.getTypeface().isBold());
			// SUBTITLE_SHIFT_PERC 10 of a 400 px height lifts the caption by 40 px.
			assertEquals(400 * 10 / 100, eye.getPaddingBottom());
		}
	}

	@Test
	public void theSubtitlePollerEndsWithTheTab() throws Exception {
		write(new File(dir, "a.srt"), "1\n00:00:01,000 --> 00:00:02,000\nCue\n", "UTF-8");
		ActivityController<VideoMainActivity> tab = Robolectric.buildActivity(VideoMainActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(uri("a.mp4"), "video/mp4")).setup();
		idle(1500);
		assertEquals("Cue", caption(tab.get()));
		// Both are private fields read by reflection; after destroy, no run of the poller may
		// remain queued on the handler.
		Handler handler = ReflectionHelpers.getField(tab.get(), "subtitleDisplayHandler");
		Runnable poller = ReflectionHelpers.getField(tab.get(), "subtitleProcessor");
		tab.pause().stop().destroy();
		assertFalse(handler.hasCallbacks(poller));
	}

	@Test
	public void externalSubtitlePickedInSettingsTakesPrecedenceUntilCleared() throws Exception {
		// a.srt sits beside the video, while Subs/other.srt lies elsewhere on external storage.
		write(new File(dir, "a.srt"), "1\n00:00:01,000 --> 00:00:02,000\nBeside\n", "UTF-8");
		File subs = new File(Environment.getExternalStorageDirectory(), "Subs");
		subs.mkdirs();
		write(new File(subs, "other.srt"), "1\n00:00:01,000 --> 00:00:02,000\nExternal\n", "UTF-8");
		VideoMainActivity video = open("a.mp4");
		// tap(video, 4) must start the subtitle settings, and the started intent builds them.
		tap(video, 4);
		Intent intent = shadowOf(video).getNextStartedActivity();
		VideoSubtitleSettingsActivity settings = Robolectric.buildActivity(VideoSubtitleSettingsActivity.class, intent).setup().get();
		idle(0);
		Preference external = settings.findPreference("EXTERNAL_SUBTITLE");
		assertEquals("An srt file from any folder\n[ Not Set ]", external.getSummary());

		// POSITIVE opens a folder list; choosing Subs/ then other.srt copies it to subtitle.srt,
		// whose third line is the cue text.
		press(settings, external, AlertDialog.BUTTON_POSITIVE);
		ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		choose(list, "Subs/");
		choose(list, "other.srt");
		assertEquals("External", new String(Files.readAllBytes(new File(settings.getFilesDir(), "subtitle.srt").toPath())).split("\n")[2]);
		assertEquals("An srt file from any folder\n[ Subtitle Active ]", external.getSummary());
		// Returning RESULT_OK makes the tab show the external cue instead of a.srt.
		shadowOf(video).receiveResult(intent, Activity.RESULT_OK, null);
		idle(1500);
		assertEquals("External", caption(video));

		// NEUTRAL clears the choice, and the tab falls back to a.srt.
		press(settings, external, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("An srt file from any folder\n[ Not Set ]", external.getSummary());
		shadowOf(video).receiveResult(intent, Activity.RESULT_OK, null);
		idle(1500);
		assertEquals("Beside", caption(video));
	}

	@Test
	public void srtAndTimeRules() throws Exception {
		// 1 min + 2 s + 500 ms gives 62500, and a two-digit ",50" also counts as 500 ms, not 50.
		assertEquals(62500, new VideoTime("hh:mm:ss,ms", "00:01:02,500").getMseconds());
		assertEquals(62500, new VideoTime("hh:mm:ss,ms", "00:01:02,50").getMseconds());
		// Rejected: a format other than hh:mm:ss,ms, minutes over 59, and a dot in place of the
		// comma.
		for (String[] bad : new String[][] { { "mm:ss", "01:02" }, { "hh:mm:ss,ms", "00:61:00,000" }, { "hh:mm:ss,ms", "00:01:02.500" } })
			try {
				new VideoTime(bad[0], bad[1]);
				fail(bad[1]);
			} catch (VideoFatalParsingException expected) {
			}
		// UTF-16 with CRLF; the middle cue's minutes are out of range
		File srt = new File(dir, "rules.srt");
		write(srt, "1\r\n00:00:01,000 --> 00:00:02,50\r\nOne\r\n\r\n2\r\n00:61:00,000 --> 00:62:00,000\r\nBad\r\n\r\n"
				+ "3\r\n00:00:05,000 --> 00:00:06,000\r\nThree\r\n", "UTF-16");
		// The bad cue is skipped while the cues around it still parse; cue one covers 1000 to 2500
		// inclusive, so 999 and 2501 are empty.
		VideoSRTParser parser = new VideoSRTParser(srt.getPath());
		assertEquals("", parser.getSubtitle(999));
		assertEquals("One", parser.getSubtitle(1000).trim());
		assertEquals("One", parser.getSubtitle(2500).trim());
		assertEquals("", parser.getSubtitle(2501));
		assertEquals("Three", parser.getSubtitle(6000).trim());
	}

	static void write(File file, String text, String charset) throws Exception {
		// Java's "UTF-16" encoder writes a byte-order mark first, which the parser must handle.
		Files.write(file.toPath(), text.getBytes(charset));
	}

	/** Both eyes show the same caption; returns it. */
	static String caption(Activity video) {
		// Trimmed, since the parsed text can carry line-end whitespace, as the trims in
		// srtAndTimeRules show.
		String left = ((TextView) video.findViewById(R.id.txtSubtitleLeft)).getText().toString().trim();
		assertEquals(left, ((TextView) video.findViewById(R.id.txtSubtitleRight)).getText().toString().trim());
		return left;
	}

	/** Taps the preference's row, then a button of the dialog it opens. */
	static void press(Activity settings, Preference preference, int button) {
		ListView list = ((android.preference.PreferenceActivity) settings).getListView();
		// The row is found by identity, so the helper works wherever the preference sits in the
		// list.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == preference)
				list.performItemClick(null, i, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}
}
