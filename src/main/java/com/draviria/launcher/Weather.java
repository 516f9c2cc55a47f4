/*
 * Keeps a location-driven weather forecast flowing to a Handler. A daemon Timer runs task at once
 * and then hourly; when Util reports an open network it asks the LocationManager for updates, with
 * this object as the listener. Each non-null fix reaches getWeather, which starts a worker thread
 * that stores the coordinates, downloads an XML forecast over HTTP, and has ReadXml and the inner
 * SAX handler turn it into at most two day maps sent as a WEATHER_FUTURE message. A failure to
 * request updates posts a delayed 2056 message instead, and onDestroy stops both the timer and the
 * updates.
 */
package com.draviria.launcher;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.draviria.launcher.util.Util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Weather implements LocationListener {
	private static String TAG = "Weather";
	public static final int WEATHER_CURRT = 0x71;
	public static final int WEATHER_CITY = 0x72;
	public static final int WEATHER_FUTURE = 0x73;
	/**
	 * Icon table indexed by position: it has 48 entries, so a lookup must stay within 0 to 47; for
	 * example index 31 gives weather_sunny, and index 35 onward gives weather_showers.
	 */
	public static final int[] WeatherCode = { R.drawable.weather_thunderstorms, R.drawable.weather_thunderstorms,
		R.drawable.weather_thunderstorms, R.drawable.weather_thunderstorms, R.drawable.weather_thunderstorms,
		R.drawable.weather_thunderstorms, R.drawable.weather_thunderstorms, R.drawable.weather_thunderstorms,
		R.drawable.weather_thunderstorms, R.drawable.weather_thunderstorms, R.drawable.weather_thunderstorms,
		R.drawable.weather_thunderstorms, R.drawable.weather_few_showers, R.drawable.weather_snow_showers,
		R.drawable.weather_few_showers, R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_snow,
		R.drawable.weather_snow, R.drawable.weather_haze, R.drawable.weather_haze, R.drawable.weather_haze,
		R.drawable.weather_haze, R.drawable.weather_haze, R.drawable.weather_haze, R.drawable.weather_cloudy,
		R.drawable.weather_partly_cloudy, R.drawable.weather_cloudy, R.drawable.weather_partly_cloudy,
		R.drawable.weather_cloudy, R.drawable.weather_cloudy, R.drawable.weather_sunny, R.drawable.weather_sunny,
		R.drawable.weather_sunny, R.drawable.weather_sunny, R.drawable.weather_showers, R.drawable.weather_showers,
		R.drawable.weather_showers, R.drawable.weather_showers, R.drawable.weather_showers, R.drawable.weather_showers,
		R.drawable.weather_showers, R.drawable.weather_showers, R.drawable.weather_showers, R.drawable.weather_showers,
		R.drawable.weather_showers, R.drawable.weather_showers, R.drawable.weather_showers };

	private final int CHECKTIME = 1000 * 60 * 60; // 60分鐘跟更新天氣信息

	private LocationManager locationManager;
	private Timer timer;
	private Context mContext;
	/**
	 * Receives WEATHER_FUTURE results from worker threads and the delayed 2056 message from the
	 * timer thread; its own looper decides where they are handled.
	 */
	private Handler mHandler;

	/**
	 * The task field is initialised before this body runs, so it is ready to schedule; a delay of
	 * 0 runs it at once, then every CHECKTIME (3,600,000 ms), and the true flag makes the Timer
	 * thread a daemon.
	 */
	public Weather(Context context, Handler _handler) {
		mHandler = _handler;
		mContext = context;
		locationManager= (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		timer = new Timer(true);
		timer.schedule(task, 0, CHECKTIME);
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// With no open network nothing is requested, and the next try comes a full hour later.
			if (Util.isOpenNetwork(mContext)) {
				enableMyLocation();
			}
		}
	};

	/**
	 * Always returns true, since ret is never changed; a failure shows only through the catch
	 * branch.
	 */
	public boolean enableMyLocation() {
		Log.d(TAG, "enableMyLocation");
		boolean ret = true;
		try {
			Criteria cri = new Criteria();
			cri.setAccuracy(Criteria.ACCURACY_COARSE);
			cri.setAltitudeRequired(false);
			cri.setBearingRequired(false);
			cri.setCostAllowed(false);
			// With enabledOnly set to true, getBestProvider returns null when no enabled provider
			// exists; the update request then throws and control reaches the catch below.
			String provider = locationManager.getBestProvider(cri, true);
			// Updates arrive at most every 2000 ms or per 10 m moved, each on the main looper (the
			// timer's thread has none), and each one calls getWeather.
			locationManager.requestLocationUpdates(provider, 2000, 10, this, Looper.getMainLooper());
		} catch (Exception e) {
			// Any pending 2056 is dropped before it is posted again, so repeated failures leave
			// one message queued 10,000 ms out.
			if (Util.isOpenNetwork(mContext)) {
				Log.d(TAG, "isOpenNetwork(mContext)");
				mHandler.removeMessages(2056);
				mHandler.sendEmptyMessageDelayed(2056, 10000);
			}
		}
		return ret;
	}

	/**
	 * Only stops location updates; the timer keeps running, so its next hourly run registers them
	 * again.
	 */
	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null fix is dropped here; getWeather checks again because it is public.
		if (location != null) {
			// 有位置
			getWeather(location);
		} 
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Cancelling the timer first stops further hourly runs before the updates are removed.
	 */
	public void onDestroy() {
		timer.cancel();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		locationManager = null;
	}

	/**
	 * Starting coordinates, replaced by each fix in getWeather before the URL is built.
	 */
	private Double geoLat = 22.5438191;
	private Double geoLng = 113.9368752;

	/**
	 * Returns at once: every call starts a new thread, so each location update, up to one per 2000
	 * ms, can launch its own request.
	 */
	public void getWeather(final Location location) {

		new Thread(new Runnable() {
			public void run() {
				if (location == null) {
					Log.i(TAG, "定位失敗!!!!!!!!");
					return;
				}
				geoLat = location.getLatitude();
				geoLng = location.getLongitude();
				// The fix is spliced in as longitude, then latitude, inside a URL-encoded query
				// with u set to c and format set to xml.
				String WeatherUrl = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20(select%20woeid%20from%20geo.placefinder%20where%20text%3D%22" + geoLng + "%2C" + geoLat + "%22%20and%20gflags%20%3D%20%22R%22)%20and%20u=%22c%22&format=xml&diagnostics=true&callback=";
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpGet = new HttpGet(WeatherUrl);
					HttpResponse response = httpClient.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// Any other status only logs; no message is sent, so the handler sees nothing
					// until the next fix or hourly run.
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();
						final InputStream inputStream = entity.getContent();
						Message msg = new Message();
						// ReadXml never throws, so a parse failure still sends WEATHER_FUTURE,
						// with an empty or partial list as msg.obj.
						msg.obj = ReadXml(new InputSource(new InputStreamReader(inputStream)));
						msg.what = WEATHER_FUTURE;
						mHandler.sendMessage(msg);
					} else {
						Log.e("error", "Failed to download file");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success and failure alike, freeing the connections of the
					// DefaultHttpClient that each request builds for itself.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Fills the list through the SAX handler and returns it even after an exception, keeping any
	 * forecasts added before the error.
	 */
	private ArrayList<HashMap<String, String>> ReadXml(InputSource source) {
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		XMLReader xmlReader;
		try {
			xmlReader = spf.newSAXParser().getXMLReader();
			try {
				// Turning off external general and parameter entities keeps the parser from
				// loading outside resources named in the downloaded XML.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features; keep its defaults
			}
			GetYahooWeatherSaxTools sax = new GetYahooWeatherSaxTools(arrayList);
			xmlReader.setContentHandler(sax);
			xmlReader.parse(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * Adds one map per kept forecast element to the caller's list, keyed date, low, high, text,
	 * code, city and day.
	 */
	public class GetYahooWeatherSaxTools extends DefaultHandler {
		private ArrayList<HashMap<String, String>> arrayList;
		private HashMap<String, String> hashMap;
		private int dayIndex = 0;
		/**
		 * Set from the location element; a forecast seen before that element gets an empty city.
		 */
		private String city = "";

		public GetYahooWeatherSaxTools(ArrayList<HashMap<String, String>> list) {
			arrayList = list;
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (qName.equals("yweather:location")) {
				city = attributes.getValue("city");
			}
			if (qName.equals("yweather:forecast")) {
				hashMap = new HashMap<String, String>();
				hashMap.put("date", attributes.getValue("date"));
				hashMap.put("low", attributes.getValue("low"));
				hashMap.put("high", attributes.getValue("high"));
				hashMap.put("text", attributes.getValue("text"));
				hashMap.put("code", attributes.getValue("code"));
				hashMap.put("city", city);
				// Example: with five forecast elements, the first is labelled Today, the second
				// Tomorrow, and the other three return before being added, so the list holds two
				// maps and dayIndex stops at 2.
				if (dayIndex == 0) {
					hashMap.put("day", "Today");
				} else if (dayIndex == 1) {
					hashMap.put("day", "Tomorrow");
				} else {
					return;
				}
				arrayList.add(hashMap);
				dayIndex++;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
		}
	};
}
