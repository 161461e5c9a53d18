/*
 * Drives the home screen through Robolectric: its three-cell grid and about line, the welcome and
 * upgrade dialogs, navigation from grid cells and tab buttons, the rate, share and help buttons,
 * and back ending the process. The FIRST_RUN and PROMPT_V2_0 preferences decide which dialog, if
 * any, opens on a start, so each test sets them before startHome. startHome also lets main-looper
 * time pass after setup, so dialogs are already in place when a test looks.
 */
package com.meldatia.app.iplaypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private HomeMainActivity startHome() {
		ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class).setup();
		// 1100 ms of looper time is allowed to pass, so anything the start posts with a delay up
		// to that long has run before the test checks the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return controller.get();
	}

	@Test
	public void homeShowsTheGridTheAboutLineAndTheWelcomeOnce() {
		HomeMainActivity home = startHome();
		GridView grid = home.findViewById(R.id.gridMenu);
		// Three cells in three columns form one row; cell 2 is WEB, and its title includes a
		// leading space.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(3, grid.getNumColumns());
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals(" WEB", ((TextView) cell.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Watch web videos", ((TextView) cell.findViewById(R.id.txtSubtitle)).getText().toString());
		assertEquals("Brightvale iPlay Pro Ver 2.0", ((TextView) home.findViewById(R.id.txtAbout)).getText().toString());

		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals("Welcome to iPlay Pro", shadowOf(welcome).getTitle().toString());
		// The positive button must clear FIRST_RUN, which the next start reads.
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("FIRST_RUN", true));

		// A new user has nothing to upgrade from: no dialog on the next start.
		startHome();
		// assertSame is used rather than a visibility check, because a second start that built any
		// dialog would replace the latest one.
		assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUpgradedUserSeesTheUpgradeDialogUntilGotIt() {
		// FIRST_RUN false with PROMPT_V2_0 unset is a returning user, who gets the upgrade dialog
		// instead of the welcome.
		prefs.edit().putBoolean("FIRST_RUN", false).commit();
		startHome();
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Version Upgraded!", shadowOf(upgrade).getTitle().toString());
		// Pressing the button must write PROMPT_V2_0 false, which keeps the dialog from opening
		// again on the next start.
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("PROMPT_V2_0", true));

		startHome();
		assertSame(upgrade, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cellsAndTabsOpenTheirTabAndFinishHome() {
		prefs.edit().putBoolean("FIRST_RUN", false).putBoolean("PROMPT_V2_0", false).commit();
		HomeMainActivity home = startHome();
		GridView grid = home.findViewById(R.id.gridMenu);
		// Position 1 with id 1 is the PHOTO cell; the started intent must name PhotoMainActivity,
		// and home must finish.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(PhotoMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());

		home = startHome();
		android.view.ViewGroup tabs = home.findViewById(R.id.mbLayoutTabs);
		// Tab 0 has no click listener on home, while tab 3 opens the web tab.
		assertFalse(tabs.getChildAt(0).hasOnClickListeners());
		tabs.getChildAt(3).performClick();
		assertEquals(WebMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void rateShareAndHelp() {
		prefs.edit().putBoolean("FIRST_RUN", false).putBoolean("PROMPT_V2_0", false).commit();
		HomeMainActivity home = startHome();
		home.findViewById(R.id.imgRate).performClick();
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(home.getString(R.string.rate_url), rate.getData().toString());

		home.findViewById(R.id.imgShare).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(home.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

		// Home shows no settings button, and help opens the about dialog.
		assertEquals(View.GONE, home.findViewById(R.id.mbImgSettings).getVisibility());
		home.findViewById(R.id.mbImgHelp).performClick();
		assertEquals("About iPlay Pro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void backEndsTheApp() {
		prefs.edit().putBoolean("FIRST_RUN", false).putBoolean("PROMPT_V2_0", false).commit();
		HomeMainActivity home = startHome();
		// System.exit would end the test JVM, so checkExit throws with the status instead;
		// checkPermission is overridden to permit everything else the test does.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// A full back press is sent, down then up, and exit status 0 is expected from it.
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			fail("back did not end the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that later tests run under the previous manager even when the
			// assertion fails.
			System.setSecurityManager(old);
		}
		// Home must also be finishing, not only exiting.
		assertTrue(home.isFinishing());
	}
}
