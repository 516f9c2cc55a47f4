/*
 * Checks the home-screen favourites grid, whose slots are package names stored in the "app_info"
 * preferences under keys "0" to "7". Each test installs apps through Remote, starts the launcher,
 * then feeds in remote keys, touches or package broadcasts and runs the main looper with
 * Remote.idle or Remote.until before asserting. Select mode for a slot is detected through the
 * next started activity and the static AppFragment.replaceNum, which the launcher and the app list
 * share. Hold timings are checked against real wall-clock time, because Remote.until sleeps for
 * real between looper runs.
 */
package com.draviria.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class FavouritesTest {

	/**
	 * Reads the caption of the grid child at that position, so it only works once the grid has
	 * laid out its children, which happens after the launcher has started and idled.
	 */
	private static String label(GridView grid, int slot) {
		return ((TextView) grid.getChildAt(slot).findViewById(R.id.txt_apk_dcs)).getText().toString();
	}

	@Test
	public void favouritesGridShowsDefaultsAndLaunchesTheChosenApp() {
		Remote.install("com.android.browser", "Browser", "com.android.browser.BrowserActivity");
		Remote.install("org.example.news", "News", "org.example.news.Main");
		ColorDrawable newsIcon = new ColorDrawable(Color.RED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("org.example.news", newsIcon);
		// Setting "init" to true keeps the launcher from writing its default packages over these
		// slots, as firstStartWritesTheDefaultPackagesOnce shows it does otherwise.
		RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
				.putBoolean("init", true).putString("0", "com.android.browser").putString("1", "org.example.news").commit();

		LauncherActivity launcher = Remote.startLauncher();
		GridView grid = launcher.findViewById(R.id.main_apk_gridview);

		assertEquals("Browser", label(grid, 0));
		// The two stored apps cover two icon paths: the browser slot shows a bundled drawable,
		// while the news slot shows the exact drawable registered with the package manager
		// (assertSame).
		assertEquals(R.drawable.apk_browser,
				shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.imv_apk_img_sel)).getDrawable()).getCreatedFromResId());
		assertEquals("News", label(grid, 1));
		assertSame(newsIcon, ((ImageView) grid.getChildAt(1).findViewById(R.id.imv_apk_img_sel)).getDrawable());
		// Slot 2 has no stored package, so it shows the "Add" caption.
		assertEquals("Add", label(grid, 2));

		grid.requestFocus();
		grid.setSelection(1);
		// Runs the callbacks that the selection change posted before the key press arrives.
		Remote.idle(0);
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals("org.example.news.Main", started.getComponent().getClassName());
		// A click is expected both to start the app and to leave the slot highlighted with a
		// running animation.
		assertEquals(R.drawable.apk_item_bg_h,
				shadowOf(grid.getChildAt(1).findViewById(R.id.imv_apk_img_bg).getBackground()).getCreatedFromResId());
		assertNotNull(grid.getChildAt(1).getAnimation());

		// the next selection turns the enlarged icon back to its size
		grid.setSelection(2);
		Remote.idle(1000);
		Animation previous = grid.getChildAt(1).getAnimation();
		Transformation size = new Transformation();
		// Sampling the animation 1000 ms after its start gives its end state; a scale X of 1
		// within 0.001 shows that the icon has returned to normal size.
		previous.getTransformation(previous.getStartTime() + 1000, size);
		float[] matrix = new float[9];
		size.getMatrix().getValues(matrix);
		assertEquals(1f, matrix[Matrix.MSCALE_X], 0.001f);
	}

	@Test
	public void firstStartWritesTheDefaultPackagesOnce() {
		// Nothing is written to the preferences before this setup, so the launcher fills keys "0"
		// to "7" from R.array.default_myapps_pkg.
		SharedPreferences slots = RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE);
		Robolectric.buildActivity(LauncherActivity.class).setup();
		String[] defaults = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.default_myapps_pkg);
		for (int i = 0; i < 8; i++) {
			assertEquals(defaults[i], slots.getString(String.valueOf(i), null));
		}

		// A second start must keep the changed slot 0, which shows that the defaults are written
		// only on the first start and not on every start.
		slots.edit().putString("0", "org.example.news").commit();
		Robolectric.buildActivity(LauncherActivity.class).setup();
		assertEquals("org.example.news", slots.getString("0", null));
	}

	/**
	 * Waits until some activity start is recorded, then expects MyAppsActivity in select mode
	 * ("AppSelect" true), with replaceNum naming the slot that will be filled.
	 */
	private static void assertSelectModeFor(LauncherActivity launcher, int slot) {
		Remote.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MyAppsActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("AppSelect", false));
		assertEquals(slot, AppFragment.replaceNum);
	}

	@Test
	public void enterHeldOverFourSecondsOpensSelectModeForTheSlot() {
		Remote.install("com.android.browser", "Browser", "com.android.browser.BrowserActivity");
		LauncherActivity launcher = Remote.startLauncher();
		GridView grid = launcher.findViewById(R.id.main_apk_gridview);
		grid.requestFocus();
		grid.setSelection(0);
		Remote.idle(0);

		// held: the remote repeats the key down until it is let go
		long held = System.currentTimeMillis();
		// The one-element array lets the lambda raise the repeat count on each call, so the events
		// look like a remote key that is being held down.
		int[] repeats = {0};
		Remote.until(() -> {
			launcher.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, repeats[0]++));
			return shadowOf(launcher).peekNextStartedActivity() != null;
		});
		// Elapsed wall-clock time over 4000 ms shows that select mode needed a long hold, not just
		// a few repeats.
		assertTrue(System.currentTimeMillis() - held > 4000);
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertSelectModeFor(launcher, 0);
		// Releasing the key after select mode opened must not start anything more, such as the
		// slot's app.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void touchHeldOnASlotOpensSelectModeForIt() throws InterruptedException {
		LauncherActivity launcher = Remote.startLauncher();
		GridView grid = launcher.findViewById(R.id.main_apk_gridview);
		View slot = grid.getChildAt(6);
		int[] at = new int[2];
		slot.getLocationInWindow(at);
		float x = at[0] + slot.getWidth() / 2f;
		float y = at[1] + slot.getHeight() / 2f;
		// Touches go through the decor view in window coordinates, so they reach slot 6 by
		// hit-testing, as a real touch would.
		View screen = launcher.getWindow().getDecorView();

		// a touch taken over by a cancel has ended: no long press comes of it
		long cancelled = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(cancelled, cancelled, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(cancelled, cancelled, MotionEvent.ACTION_CANCEL, x, y, 0));
		// The 3 s sleep is longer than the more than 2.5 s hold that later opens select mode, so a
		// long press still pending from the cancelled touch would have fired by now.
		Thread.sleep(3000);
		Remote.idle(0);
		assertNull(shadowOf(launcher).peekNextStartedActivity());

		long held = System.currentTimeMillis();
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		assertSelectModeFor(launcher, 6);
		// Select mode came only after more than 2500 ms of real time with the finger down.
		assertTrue(System.currentTimeMillis() - held > 2500);
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Remote.idle(500);
		// Lifting the finger after the long press must start nothing more.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void packageBroadcastsRefreshTheGrid() {
		LauncherActivity launcher = Remote.startLauncher();
		GridView grid = launcher.findViewById(R.id.main_apk_gridview);
		// The package stored for slot 0 is not installed yet, so the slot reads "Add".
		assertEquals("Add", label(grid, 0));

		Remote.install("com.android.browser", "Browser", "com.android.browser.BrowserActivity");
		// The broadcast reaches the launcher's receiver through the looper; Remote.until runs the
		// looper until the slot has been refreshed.
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.browser")));
		Remote.until(() -> label(grid, 0).equals("Browser"));

		// The package is removed before the broadcast, so the refresh no longer finds it.
		shadowOf(launcher.getPackageManager()).removePackage("com.android.browser");
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.browser")));
		Remote.until(() -> label(grid, 0).equals("Add"));
		// the emptied slot is filled again, not the removed app launched
		grid.requestFocus();
		grid.setSelection(0);
		Remote.idle(0);
		// Pressing the emptied slot must open select mode for slot 0 rather than start the removed
		// app.
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_CENTER);
		assertSelectModeFor(launcher, 0);
	}

	@Test
	public void firstRunHintShowsUntilTenMinutesHavePassed() {
		LauncherActivity first = Remote.startLauncher();
		assertEquals(View.VISIBLE, first.findViewById(R.id.app_txt_right).getVisibility());
		// Visibility depends on time passed since the first start, measured on the looper clock:
		// it is still visible after 9 minutes and gone after 10.
		Remote.idle(9 * 60 * 1000);
		assertEquals(View.VISIBLE, Remote.startLauncher().findViewById(R.id.app_txt_right).getVisibility());
		Remote.idle(60 * 1000);
		assertEquals(View.GONE, Remote.startLauncher().findViewById(R.id.app_txt_right).getVisibility());
	}
}
