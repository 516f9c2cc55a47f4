/*
 * Checks the launcher's header: clock and date text, the wifi and ethernet icons, the volume icon,
 * and the volume seek bar. Each test sets system state through Robolectric shadows, starts the
 * launcher through Remote, then sends the matching system broadcast or input and idles the looper
 * so the receivers can redraw. Icons are identified by the drawable resource they were created
 * from. The wifi icon is read from its background and the other icons from their ImageView
 * drawable.
 */
package com.draviria.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class HeaderTest {

	private static String text(LauncherActivity launcher, int id) {
		return ((TextView) launcher.findViewById(id)).getText().toString();
	}

	private static int shown(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static AudioManager music() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Builds the expected strings in the default zone and locale at the moment of the call, so it
	 * must run right after the header has updated; crossing a minute boundary in between would
	 * fail it.
	 */
	private static void assertClock(LauncherActivity launcher) {
		Date now = new Date();
		assertEquals(new SimpleDateFormat("HH:mm").format(now), text(launcher, R.id.lunch_time));
		assertEquals(new SimpleDateFormat("EE MM-dd").format(now), text(launcher, R.id.lunch_data));
	}

	@Test
	public void clockShowsTheTimeAndFollowsTimeBroadcasts() {
		// The default zone is restored in finally so the change does not leak into other tests in
		// the same JVM.
		TimeZone zone = TimeZone.getDefault();
		try {
			LauncherActivity launcher = Remote.startLauncher();
			assertClock(launcher);
			// A zone far from the previous one usually changes the expected hour, so the matching
			// text shows that ACTION_TIMEZONE_CHANGED reformatted the header.
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
			launcher.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			Remote.idle(0);
			assertClock(launcher);
			// A second zone change, announced this time only by ACTION_TIME_TICK, shows that the
			// tick also refreshes the text.
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
			launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			Remote.idle(0);
			assertClock(launcher);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void wifiIconShowsTheSignalBandAndHidesWhenWifiIsOff() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		// An RSSI of -65 is expected to show wifi_02 and, after the change broadcast, -85 shows
		// wifi_00, so the icon band follows the signal level.
		shadowOf(info).setRssi(-65);
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		LauncherActivity launcher = Remote.startLauncher();
		View icon = launcher.findViewById(R.id.lunch_wifi);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.wifi_02, shadowOf(icon.getBackground()).getCreatedFromResId());

		shadowOf(info).setRssi(-85);
		launcher.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		Remote.idle(0);
		assertEquals(R.drawable.wifi_00, shadowOf(icon.getBackground()).getCreatedFromResId());

		// Turning wifi off and sending the state broadcast must hide the icon completely.
		wifi.setWifiEnabled(false);
		launcher.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		Remote.idle(0);
		assertEquals(View.GONE, icon.getVisibility());
	}

	@Test
	public void ethernetIconFollowsTheConnectionAndWifiConnectingQueuesWeather() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		LauncherActivity launcher = Remote.startLauncher();
		View icon = launcher.findViewById(R.id.lunch_eth);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.eth_ok, shown(icon));

		// The ethernet entry is switched to DISCONNECTED before CONNECTIVITY_ACTION, so the
		// receiver reads the new state and hides the icon.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.DISCONNECTED));
		launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Remote.idle(0);
		assertEquals(View.GONE, icon.getVisibility());

		// Message 2056 is cleared first, so hasMessages can only be true afterwards if the wifi
		// CONNECTED broadcast posted it.
		launcher.mHandler.removeMessages(2056);
		launcher.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED)));
		Remote.idle(0);
		assertTrue(launcher.mHandler.hasMessages(2056));
	}

	@Test
	public void volumeIconShowsTheMusicLevel() {
		AudioManager audio = music();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The volumes sit on both sides of each band edge; for a maximum of 15 they are 0, 1, 4,
		// 5, 9 and 15, expected as zero, one, one, two, two and three.
		int[] volumes = {0, 1, (int) (max * 0.33f), (int) (max * 0.33f) + 1, (int) (max * 0.66f), max};
		int[] icons = {R.drawable.voice_zero, R.drawable.voice_one, R.drawable.voice_one, R.drawable.voice_two,
				R.drawable.voice_two, R.drawable.voice_three};
		for (int i = 0; i < volumes.length; i++) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumes[i], 0);
			// A fresh launcher is started for each volume because the icon is read at start.
			assertEquals("volume " + volumes[i], icons[i], shown(Remote.startLauncher().findViewById(R.id.lunch_voice)));
		}
	}

	@Test
	public void volumeBarOpensOnFocusStepsWithTheRemoteAndClosesOnBack() {
		AudioManager audio = music();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starting from 5, one right press makes 6 and two left presses make 4, which checks both
		// step directions.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		LauncherActivity launcher = Remote.startLauncher();
		View bar = launcher.findViewById(R.id.seekBar_rl);
		View voice = launcher.findViewById(R.id.lunch_voice);
		assertEquals(View.GONE, bar.getVisibility());

		voice.requestFocus();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(5, ((SeekBar) launcher.findViewById(R.id.seekBar)).getProgress());
		assertEquals("5/" + max, text(launcher, R.id.seekBar_text));
		// The focused icon shows the selected form of the band for volume 5.
		assertEquals(R.drawable.voice_two_selected, shown(voice));

		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_LEFT);
		Remote.press(launcher, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("4/" + max, text(launcher, R.id.seekBar_text));
		// The app area stays visible while the bar is open.
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.applayout).getVisibility());

		// Back closes the bar and is consumed there: the activity does not finish.
		Remote.press(launcher, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void volumeBarOpensOnTouchAndDraggingSetsTheVolume() {
		AudioManager audio = music();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		LauncherActivity launcher = Remote.startLauncher();
		View voice = launcher.findViewById(R.id.lunch_voice);
		long t = SystemClock.uptimeMillis();
		// A tap inside the volume icon in its own coordinates; the 100 ms idle runs the click the
		// tap posts.
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		Remote.idle(100);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.seekBar_rl).getVisibility());
		assertEquals("0/" + max, text(launcher, R.id.seekBar_text));

		SeekBar seekBar = launcher.findViewById(R.id.seekBar);
		// A touch at the right end of the track, width minus right padding, maps to full progress,
		// and the stream volume is expected to follow to max.
		float x = seekBar.getWidth() - seekBar.getPaddingRight();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max + "/" + max, text(launcher, R.id.seekBar_text));
	}
}
