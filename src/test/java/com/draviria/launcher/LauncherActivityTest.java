/*
 * Starts the launcher with no apps installed and checks the first home screen: the all-apps button
 * is showing, eight slots read "Add", the settings fragment is attached but its layout is hidden,
 * the weather block is gone, and the clock reads as two-digit hours and minutes.
 */
package com.draviria.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LauncherActivityTest {

	@Test
	public void homeScreenStartsWithAppTabAndEightAddSlots() {
		LauncherActivity activity = Remote.startLauncher();

		assertTrue(activity.findViewById(R.id.main_apk_allapp).isShown());
		GridView grid = activity.findViewById(R.id.main_apk_gridview);
		// With nothing installed, none of the slot packages can be shown, so every slot falls back
		// to "Add".
		assertEquals(8, grid.getChildCount());
		for (int i = 0; i < 8; i++) {
			assertEquals("Add", ((TextView) grid.getChildAt(i).findViewById(R.id.txt_apk_dcs)).getText().toString());
		}
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.settingsfragment));
		assertFalse(activity.findViewById(R.id.settingslayout).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.weather_layout).getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.lunch_time)).getText().toString().matches("\\d\\d:\\d\\d"));
	}
}
