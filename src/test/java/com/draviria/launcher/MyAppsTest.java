/*
 * Tests the all-apps list, MyAppsActivity, in browse mode and in select mode. The @Before installs
 * launchable apps, adds a second resolve entry for the clock's activity and resets
 * LauncherActivity.isFirst. The "AppSelect" extra picks the mode, and the static
 * AppFragment.replaceNum picks the slot a selection fills. Choices are made with remote keys.
 * Results are read from started intents and from the "app_info" slot preferences. The grid fills
 * some time after startup, so loaded and Remote.until run the looper until it has children.
 */
package com.draviria.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MyAppsTest {
	/**
	 * The favourite slots: the key is the slot index as a string, the value a package name.
	 */
	private SharedPreferences slots;

	@Before
	public void installApps() {
		// As on a real box, more apps than one row of the all-apps grid (7).
		Remote.install("com.android.browser", "Browser", "com.android.browser.BrowserActivity");
		Remote.install("org.example.news", "News", "org.example.news.Main");
		Remote.install("org.example.clock", "Clock", "org.example.clock.Main");
		Remote.install("org.example.maps", "Maps", "org.example.maps.Main");
		Remote.install("org.example.radio", "Radio", "org.example.radio.Main");
		Remote.install("org.example.games", "Games", "org.example.games.Main");
		Remote.install("org.example.tv", "TV", "org.example.tv.Main");
		// The same launcher activity reported twice, once with a styled label of its own.
		ResolveInfo clock = new ResolveInfo();
		// The second entry points at the same clock activity but carries a styled label; the
		// expected list shows "Clock" once, so duplicates must merge even when the label types
		// differ.
		try {
			clock.activityInfo = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName("org.example.clock", "org.example.clock.Main"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		clock.nonLocalizedLabel = new SpannableString("Clock");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
		// This package is installed with a launcher activity, yet "Services" never appears in the
		// expected lists, so the list leaves it out.
		Remote.install("com.google.android.gms", "Services", "com.google.android.gms.Main");
		slots = RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE);
		// The static flag survives between tests in the same JVM, so it is reset before each one.
		LauncherActivity.isFirst = true;
	}

	/**
	 * Labels of the laid-out children in order; choose uses an index in this list as a selection
	 * position, which holds while the whole list is laid out from position 0.
	 */
	private static List<String> labels(GridView grid) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.apps_item_txt)).getText().toString());
		}
		return labels;
	}

	private static GridView loaded(MyAppsActivity apps) {
		final GridView grid = apps.findViewById(R.id.apps_gridview);
		Remote.until(() -> grid.getChildCount() > 0);
		return grid;
	}

	private static void choose(MyAppsActivity apps, GridView grid, String label) {
		grid.setSelection(labels(grid).indexOf(label));
		Remote.idle(0);
		Remote.press(apps, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void allAppsListsLaunchableAppsByLabelAndLaunchesTheChosenOne() {
		slots.edit().putBoolean("init", true).putString("0", "org.example.news").commit();
		LauncherActivity launcher = Remote.startLauncher();
		launcher.findViewById(R.id.main_apk_allapp).performClick();
		Intent browse = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MyAppsActivity.class.getName(), browse.getComponent().getClassName());
		assertFalse(browse.getBooleanExtra("AppSelect", false));
		// Raw key code 136 is expected to start the same component a second time.
		Remote.press(launcher, 136);
		assertEquals(browse.getComponent(), shadowOf(launcher).getNextStartedActivity().getComponent());

		MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class, browse).setup().get();
		GridView grid = loaded(apps);

		// Labels are sorted alphabetically: "Clock" appears once despite the two entries, and
		// "Services" is missing.
		assertEquals(List.of("Browser", "Clock", "Games", "Launcher", "Maps", "News", "Radio", "TV"), labels(grid));
		View news = grid.getChildAt(5);
		// News is stored in slot 0, so its tile shows the favourite marker, while Clock, which is
		// in no slot, does not.
		assertEquals(View.VISIBLE, news.findViewById(R.id.apps_app_item_collect).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.apps_app_item_collect).getVisibility());
		// The browser tile shows a bundled drawable in place of the package icon.
		assertEquals(R.drawable.td_browser,
				shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.apps_app_item)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, apps.findViewById(R.id.apps_layout_bg).getVisibility());

		choose(apps, grid, "Maps");
		assertEquals("org.example.maps.Main", shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
		Remote.press(apps, KeyEvent.KEYCODE_BACK);
		assertTrue(apps.isFinishing());
	}

	@Test
	public void addSlotOpensSelectModeAndTheChosenAppFillsIt() {
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		LauncherActivity launcher = controller.get();
		Remote.idle(1000);
		GridView home = launcher.findViewById(R.id.main_apk_gridview);
		home.requestFocus();
		home.setSelection(2);
		Remote.idle(0);
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent select = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MyAppsActivity.class.getName(), select.getComponent().getClassName());
		assertTrue(select.getBooleanExtra("AppSelect", false));
		// The launcher is paused and stopped so that the later restart and resume act like coming
		// back from the list.
		controller.pause().stop();

		MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class, select).setup().get();
		// In select mode a tip dialog opens at once and the background layer stays hidden until OK
		// is pressed.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals(View.GONE, apps.findViewById(R.id.apps_layout_bg).getVisibility());
		tip.findViewById(android.R.id.button1).performClick();
		assertFalse(tip.isShowing());
		assertEquals(View.VISIBLE, apps.findViewById(R.id.apps_layout_bg).getVisibility());

		GridView grid = loaded(apps);
		// Pressing slot 2 set replaceNum to 2, so choosing Radio stores its package under key "2"
		// and closes the list.
		choose(apps, grid, "Radio");
		assertTrue(apps.isFinishing());
		assertEquals("org.example.radio", slots.getString("2", null));

		// Returning to the launcher reloads the slots, so slot 2 now reads "Radio".
		controller.restart().resume();
		Remote.idle(1000);
		assertEquals("Radio", ((TextView) home.getChildAt(2).findViewById(R.id.txt_apk_dcs)).getText().toString());
	}

	@Test
	public void aFavouriteIsNotStoredAgainAndTheTipShowsOnlyOnce() {
		slots.edit().putBoolean("init", true).putString("0", "org.example.news").commit();
		// Set directly because no launcher press sets it here.
		AppFragment.replaceNum = 3;
		Intent select = new Intent(RuntimeEnvironment.getApplication(), MyAppsActivity.class).putExtra("AppSelect", true);
		MyAppsActivity first = Robolectric.buildActivity(MyAppsActivity.class, select).setup().get();
		// Cancelling, as Back would, dismisses the tip without pressing OK.
		ShadowDialog.getLatestDialog().cancel();
		GridView grid = loaded(first);
		// News is already stored in slot 0, so choosing it stores nothing under "3" and the list
		// stays open.
		choose(first, grid, "News");
		assertFalse(first.isFinishing());
		assertNull(slots.getString("3", null));

		// A second select start shows no new dialog and shows the background at once, so the tip
		// appears only once.
		Dialog tip = ShadowDialog.getLatestDialog();
		MyAppsActivity second = Robolectric.buildActivity(MyAppsActivity.class, select).setup().get();
		assertEquals(tip, ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, second.findViewById(R.id.apps_layout_bg).getVisibility());
	}

	@Test
	public void packageBroadcastsRefreshAnOpenList() throws InterruptedException {
		// No extras means browse mode.
		MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
		GridView grid = loaded(apps);
		Remote.install("org.example.zoo", "Zoo", "org.example.zoo.Main");
		apps.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.zoo")));
		Remote.until(() -> labels(grid).contains("Zoo"));

		grid.setSelection(labels(grid).indexOf("Radio"));
		Remote.idle(0);
		// Both the activity and the package are removed, so no query can still find Maps.
		shadowOf(apps.getPackageManager()).removeActivity(new ComponentName("org.example.maps", "org.example.maps.Main"));
		shadowOf(apps.getPackageManager()).removePackage("org.example.maps");
		apps.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.maps")));
		Remote.idle(0);
		// chosen while the new list is built and not yet shown: the app shown is the one opened
		Thread.sleep(1000);
		// The press comes while the new list is still being built. Radio sits at index 6 of the
		// shown list and at 5 in the new one, where index 6 is TV, so Radio being opened shows the
		// shown list decides.
		Remote.press(apps, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("org.example.radio.Main", shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
		Remote.until(() -> !labels(grid).contains("Maps"));
		// Final list: Zoo has been added and Maps is gone, still in label order.
		assertEquals(List.of("Browser", "Clock", "Games", "Launcher", "News", "Radio", "TV", "Zoo"), labels(grid));
	}
}
