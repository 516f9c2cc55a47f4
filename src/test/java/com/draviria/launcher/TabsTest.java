/*
 * Robolectric tests of the launcher's apps and settings tabs, switched by clicks, focus and remote
 * keys, checking each step through the tab layouts' visibility. The second test also checks the
 * settings grid's items and the intent its center key starts.
 */
package com.draviria.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class TabsTest {

	/**
	 * The settings tab means settingslayout is VISIBLE while applayout and the voice button
	 * lunch_voice are INVISIBLE (not GONE). The app tab is the exact reverse.
	 */
	private static void assertTab(LauncherActivity launcher, boolean settings) {
		assertEquals(settings ? View.INVISIBLE : View.VISIBLE, launcher.findViewById(R.id.applayout).getVisibility());
		assertEquals(settings ? View.VISIBLE : View.INVISIBLE, launcher.findViewById(R.id.settingslayout).getVisibility());
		assertEquals(settings ? View.INVISIBLE : View.VISIBLE, launcher.findViewById(R.id.lunch_voice).getVisibility());
	}

	@Test
	public void tabsSwitchByClickByRemoteAndBack() {
		LauncherActivity launcher = Remote.startLauncher();
		launcher.findViewById(R.id.navigation_settings).performClick();
		assertTab(launcher, true);
		launcher.findViewById(R.id.navigation_app).performClick();
		assertTab(launcher, false);

		// the All apps tile has nothing to its left, so Left turns to the other tab
		assertEquals(R.id.main_apk_allapp, launcher.getWindow().getDecorView().findFocus().getId());
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTab(launcher, true);
		// Turning tabs by key also moves focus into the settings grid.
		assertEquals(R.id.setting_grid, launcher.getWindow().getDecorView().findFocus().getId());
		// The first three Right presses keep the settings tab; only the fourth turns back to the
		// app tab.
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_RIGHT);
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_RIGHT);
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTab(launcher, true);
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTab(launcher, false);

		// Focus alone on the settings tab button switches tabs, with no click.
		launcher.findViewById(R.id.navigation_settings).requestFocus();
		assertTab(launcher, true);
		launcher.findViewById(R.id.setting_grid).requestFocus();
		// Back from inside the settings grid returns to the app tab.
		Remote.press(launcher, KeyEvent.KEYCODE_BACK);
		assertTab(launcher, false);
	}

	@Test
	public void settingsGridShowsEightItemsAndOpensTheChosenSetting() {
		LauncherActivity launcher = Remote.startLauncher();
		launcher.findViewById(R.id.navigation_settings).performClick();
		Remote.idle(0);
		GridView grid = launcher.findViewById(R.id.setting_grid);
		String[] labels = launcher.getResources().getStringArray(R.array.default_settings_font);
		// There are exactly eight items, labelled in order from default_settings_font, and index 7
		// also shows set_lang_ico.
		assertEquals(8, grid.getChildCount());
		for (int i = 0; i < 8; i++) {
			assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.txt_set_dcs)).getText().toString());
		}
		assertEquals(R.drawable.set_lang_ico,
				shadowOf(((ImageView) grid.getChildAt(7).findViewById(R.id.imv_set_img)).getDrawable()).getCreatedFromResId());

		grid.setSelection(6);
		Remote.idle(0);
		// Center on the selected index 6 starts an ACTION_MAIN intent whose package and class come
		// from index 6 of default_settings_pkg and default_settings_cls. Those arrays therefore
		// run parallel to the labels.
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals(launcher.getResources().getStringArray(R.array.default_settings_pkg)[6], started.getComponent().getPackageName());
		assertEquals(launcher.getResources().getStringArray(R.array.default_settings_cls)[6], started.getComponent().getClassName());
	}
}
