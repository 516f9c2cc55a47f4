/*
 * Robolectric tests of the launcher's weather panel against WeatherService, an HTTP server started
 * on port 80 before each test and stopped after it. The server answers with the forecast of the
 * data-file place nearest the queried coordinates. startWithForecast grants location permissions,
 * starts a launcher, waits for its location request and feeds one fix near Shenzhen. The tests
 * then check the panel's text and icon as time passes, after a distant fix, after destroy and
 * after a unit change.
 */
package com.draviria.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import weather.WeatherService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class WeatherTest {
	private WeatherService service;

	@Before
	public void serve() throws IOException {
		service = WeatherService.start(Paths.get("stubs/weather/forecast.txt"), 80);
	}

	@After
	public void stop() {
		// Stopping frees port 80 so the next test's serve can bind it again.
		service.stop();
	}

	/** Starts the launcher and gives it one location fix from the provider it asked. */
	static LauncherActivity startWithForecast() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Listeners already registered, such as one from a launcher started earlier in the same
		// test, are counted first. This way the wait below sees only the new launcher's request.
		int asked = shadowOf(locations).getLocationUpdateListeners().size();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Weather's timer asks at once; its retry (message 2056) would come 10 s later
		long started = SystemClock.uptimeMillis();
		Remote.until(() -> shadowOf(locations).getLocationUpdateListeners().size() > asked);
		// Under 5 s shows the request came from the immediate ask, not the 10 s retry.
		assertTrue(SystemClock.uptimeMillis() - started < 5_000);
		fix(22.5438191, 113.9368752);
		View panel = launcher.findViewById(R.id.weather_layout);
		Remote.until(() -> panel.getVisibility() == View.VISIBLE);
		return launcher;
	}

	/** A location fix from the provider that the launcher asked. */
	private static void fix(double latitude, double longitude) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Picks the first provider holding a listener; get() throws NoSuchElementException if the
		// launcher asked none.
		String provider = locations.getAllProviders().stream()
				.filter(p -> !shadowOf(locations).getLocationUpdateListeners(p).isEmpty()).findFirst().get();
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// as a real fix does, it carries its time: the provider drops a fix under 2 s after the last
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
	}

	private static String text(LauncherActivity launcher, int id) {
		return ((TextView) launcher.findViewById(id)).getText().toString();
	}

	private static void assertPanel(LauncherActivity launcher, String city, String range, String unit, String day, int icon) {
		assertEquals(range, text(launcher, R.id.weather_txt));
		assertEquals(unit, text(launcher, R.id.weather_temp_txt));
		assertEquals(city, text(launcher, R.id.weather_city_txt));
		assertEquals(day, text(launcher, R.id.weather_data_txt));
		// The icon is checked through the ImageView's background resource, not its drawable.
		assertEquals(icon, shadowOf(((ImageView) launcher.findViewById(R.id.weather_ico_img)).getBackground()).getCreatedFromResId());
	}

	@Test
	public void locationFixBringsTheForecastAndThePanelTurnsToTomorrow() {
		LauncherActivity launcher = startWithForecast();
		assertPanel(launcher, "Shenzhen", "53 ~ 69°", "°F", "Today", R.drawable.weather_sunny);

		// Ten seconds plus 1.1 s of slack turns the panel to tomorrow's forecast; 30 s more turns
		// it back to today.
		Remote.idle(10_000 + 1_100);
		assertPanel(launcher, "Shenzhen", "57 ~ 73°", "°F", "Tomorrow", R.drawable.weather_partly_cloudy);
		Remote.idle(30_000);
		assertPanel(launcher, "Shenzhen", "53 ~ 69°", "°F", "Today", R.drawable.weather_sunny);

		// a fix far away, in Oslo, fetches again: -6 ~ -1 °C
		fix(59.9139, 10.7522);
		// The city is awaited because the new fetch lands later; the range stays in °F since the
		// unit was never switched.
		Remote.until(() -> text(launcher, R.id.weather_city_txt).equals("Oslo"));
		assertPanel(launcher, "Oslo", "22 ~ 31°", "°F", "Today", R.drawable.weather_snow);
	}

	@Test
	public void aDestroyedLauncherAsksNoMoreFixesAndStopsTurning() {
		LauncherActivity launcher = startWithForecast();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		new Instrumentation().callActivityOnDestroy(launcher);
		// Destroying must unregister every location listener.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		// Had turning continued, the panel would have left Today within about 11 s, as the first
		// test shows.
		Remote.idle(60_000);
		assertPanel(launcher, "Shenzhen", "53 ~ 69°", "°F", "Today", R.drawable.weather_sunny);
	}

	@Test
	public void touchingTheUnitSwitchesToCelsiusAndKeepsTheChoice() {
		LauncherActivity launcher = startWithForecast();
		// The range is converted and rounded: (53−32)×5/9 ≈ 11.7 gives 12, and (69−32)×5/9 ≈ 20.6
		// gives 21.
		launcher.findViewById(R.id.weather_temp_img).performClick();
		assertPanel(launcher, "Shenzhen", "12 ~ 21°", "°C", "Today", R.drawable.weather_sunny);

		// A second launcher, started while the first still exists, shows °C at once, so the unit
		// choice outlives the activity.
		assertPanel(startWithForecast(), "Shenzhen", "12 ~ 21°", "°C", "Today", R.drawable.weather_sunny);
	}
}
