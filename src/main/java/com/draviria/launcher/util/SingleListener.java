/*
 * Keeps launcher status views in step with system state through broadcast receivers and a
 * phone-state listener. Each constructor registers only what its arguments support: the
 * two-argument form watches package changes and forwards them to the Handler, while the view forms
 * track time, Wi-Fi, Ethernet, Bluetooth and mobile signal for whichever views are non-null. Most
 * of these are refreshed once at construction and again on every matching broadcast. A Wi-Fi
 * connection or a successful Ethernet configuration also posts a delayed 2056 message to the
 * Handler. unRegister and unAppRegister undo the registrations, so the owner calls the one
 * matching its constructor before the Context goes away.
 */
package com.draviria.launcher.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draviria.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SingleListener {
	private static final String TAG = "SingleListener";

	private TextView timeView; // 時間
	private TextView weekView; // 日期
	private ImageView mwifiImg; // wifi
	private ImageView methImg; // Eth
	private ImageView m3GImg; // 3G
	private ImageView mBtImg; // Bt

	private Context mContext;
	private Handler mHandler;

	/**
	 * Wi-Fi icons by index: 0 when Wi-Fi is enabled with no access point or with an RSSI outside
	 * the bands, and 1 to 4 for rising RSSI bands in getwifiInfo.
	 */
	private int[] mWifiResid = { R.drawable.wifi_error, R.drawable.wifi_00, R.drawable.wifi_01, R.drawable.wifi_02, R.drawable.wifi_03, R.drawable.wifi_ok };
	/**
	 * Ethernet icons by index: 0 for connected, 2 for connecting, and 1 for any other state, while
	 * the view is hidden.
	 */
	private int[] mEthResid = { R.drawable.eth_ok, R.drawable.eth_50, R.drawable.eth_xx };
	private int[] m3GResid = {};
	private PhoneStateMonitor mPhoneStateMonitor;

	/**
	 * Registers nothing and leaves every field null.
	 */
	public SingleListener() {
	}
	/**
	 * Compared with the eth_state extra of the Ethernet broadcast; only 1 (configuration
	 * succeeded) and 4 (hardware disconnected) lead to any action, and 4 only logs.
	 */
	public static final int EVENT_DHCP_START = 0;
	public static final int EVENT_INTERFACE_CONFIGURATION_SUCCEEDED = 1;
	public static final int EVENT_INTERFACE_CONFIGURATION_FAILED = 2;
	public static final int EVENT_HW_CONNECTED = 3;
	public static final int EVENT_HW_DISCONNECTED = 4;
	public static final int EVENT_HW_PHYCONNECTED = 5;
	public static final int EVENT_HW_PHYDISCONNECTED = 6;
	public static final int EVENT_HW_CHANGED = 7;

    	/**
    	 * Registers only the package receiver; unAppRegister is its counterpart, and the Handler
    	 * must be non-null because that receiver posts to it unconditionally.
    	 */
    	public SingleListener(Context _mContext, Handler handler){
		mContext =_mContext;
		mHandler = handler;
		registerAppReceiver();
	}

	/**
	 * Any view may be null: its info call and its receiver are then skipped, and unRegister reads
	 * the same fields to decide what to unregister.
	 */
	public SingleListener(Context _mContext, Handler _mHandler, ImageView _mwifiImg, ImageView _methImg, ImageView _m3GImg, ImageView _mBtImg, TextView _timeView, TextView _weekView) {
		mContext = _mContext;
		mHandler = _mHandler;
		mwifiImg = _mwifiImg;
		methImg = _methImg;
		m3GImg = _m3GImg;
		mBtImg = _mBtImg;
		timeView = _timeView;
		weekView = _weekView;

		// Time needs both text views, since getTimeInfo writes to each.
		if (timeView != null && weekView != null) {
			getTimeInfo();
			registerTimeReceiver();
		}

		if (mwifiImg != null) {
			getwifiInfo();
			registerWifiReceiver();
		}

		if (methImg != null) {
			getEthInfo();
			registerEthReceiver();
		}

		if (m3GImg != null) {
			// The mobile view gets no initial refresh; it changes only when the listener reports.
			register3GReceiver();
		}

		if (mBtImg != null) {
			getBtInfo();
			registerBTReceiver();
		}
	}

	/**
	 * Leaves mHandler null, so only the time receiver is active and only unRegister applies.
	 */
	public SingleListener(Context _mContext, TextView _time, TextView _week) {
		mContext = _mContext;
		timeView = _time;
		weekView = _week;
		if (timeView != null && weekView != null) {
			getTimeInfo();
			registerTimeReceiver();
		}
	}

	/**
	 * Receivers are removed according to which view fields are non-null.
	 */
	public void unRegister() {
		Log.d(TAG, "unRegister()");
		if (mwifiImg != null) {
			mContext.unregisterReceiver(mWifiReceiver);
		}
		if (methImg != null) {
			mContext.unregisterReceiver(mEthReceiver);
		}
		if (mBtImg != null) {
			mContext.unregisterReceiver(mBTReceiver);
		}
		if (timeView != null) {
			mContext.unregisterReceiver(mTimeReceiver);
		}
		// Passing LISTEN_NONE stops the signal and service callbacks set up in register3GReceiver.
		if (m3GImg != null) {
			((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Pairs with registerAppReceiver; the check uses mHandler, which only the Handler-taking
	 * constructors set.
	 */
	public void unAppRegister() {
		if (mHandler != null) {
			mContext.unregisterReceiver(mAppInstallReceiver);
		}
	}

	public void registerAppReceiver() {
		IntentFilter mAppInstallFilter = new IntentFilter();
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		mAppInstallFilter.addDataScheme("package");
		mAppInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		mAppInstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		mAppInstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		mContext.registerReceiver(mAppInstallReceiver, mAppInstallFilter);
	}

	public void registerWifiReceiver() {
		IntentFilter mWifiFilter = new IntentFilter();
		mWifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mWifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mContext.registerReceiver(mWifiReceiver, mWifiFilter);
	}

	public void registerEthReceiver() {
		IntentFilter mEthFilter = new IntentFilter();
		mEthFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mEthFilter.addAction("android.net.ethernet.ETH_STATE_CHANGED");
		mEthFilter.addAction("com.android.ethernet.enable.settings");
		mContext.registerReceiver(mEthReceiver, mEthFilter);
	}

	public void registerBTReceiver() {
		IntentFilter mBTFilter = new IntentFilter();
		mBTFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mBTFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		mContext.registerReceiver(mBTReceiver, mBTFilter);
	}

	public void registerTimeReceiver() {
		IntentFilter mTimeFilter = new IntentFilter();
		// TIME_TICK arrives each minute and can only reach a receiver registered in code, as here;
		// the other three cover manual clock, date and time-zone changes.
		mTimeFilter.addAction(Intent.ACTION_TIME_TICK);
		mTimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		mTimeFilter.addAction(Intent.ACTION_DATE_CHANGED);
		mTimeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		mContext.registerReceiver(mTimeReceiver, mTimeFilter);
	}

	/*************************************************************************************************/
	private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getTimeInfo();
		}
	};

	private BroadcastReceiver mAppInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Add, remove and replace all post the same UPDATE_APPINFO, with no package detail.
			mHandler.sendEmptyMessage(Util.UPDATE_APPINFO);
		}
	};

	private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the network-state broadcast is checked for a connection; the enabled-state and
			// RSSI broadcasts go straight to the refresh below.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					if (isConnected) {
						if(mHandler!=null){
							// Removing first keeps a single pending 2056 however many connected
							// broadcasts arrive within the 10,000 ms.
							mHandler.removeMessages(2056);
							mHandler.sendEmptyMessageDelayed(2056, 10000);
						}
						Log.i(TAG, "wifi connected");
					} 
				}
			}
			getwifiInfo();
		}
	};

	private BroadcastReceiver mEthReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Connectivity and settings broadcasts skip the switch and only refresh the icon.
			if (intent.getAction().equals("android.net.ethernet.ETH_STATE_CHANGED")) {
				// A missing extra reads as 0, which matches no case.
				int state = intent.getIntExtra("eth_state", 0);
				switch (state) {
				case EVENT_INTERFACE_CONFIGURATION_SUCCEEDED:
					Log.i(TAG, "eth connect");
					if(mHandler!=null){
						// Unlike the Wi-Fi path, a pending 2056 is not removed first, so each
						// success adds another one 3000 ms out.
						mHandler.sendEmptyMessageDelayed(2056, 3000);
					}
					break;
				case EVENT_HW_DISCONNECTED:
					Log.i(TAG, "eth disconnected");
					break;
				}
			}
			getEthInfo();
		}
	};

	private BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getBtInfo();
		}
	};

	/*************************************************************************************************/
	// 判斷手機訊號
	public class PhoneStateMonitor extends PhoneStateListener {
		private static final String TAG = "PhoneStateMonitor";

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// GSM信号强度0-31
			int gsmsignal = signalStrength.getGsmSignalStrength();

			// 转换成真实Rssi值(dBm)
			gsmsignal = gsmsignal * 2 - 113;
			// Example: a raw value of 20 becomes 20 * 2 - 113 = -73 dBm, which lies in the band
			// from -70 down to -80.
			Log.d(TAG, "3G level = " + gsmsignal);
			if ((gsmsignal <= 0) && (gsmsignal >= -60)) {
				m3GImg.setBackgroundResource(m3GResid[1]);
			} else if ((gsmsignal < -60) && (gsmsignal >= -70)) {
				m3GImg.setBackgroundResource(m3GResid[2]);
			} else if ((gsmsignal < -70) && (gsmsignal >= -80)) {
				m3GImg.setBackgroundResource(m3GResid[3]);
			} else if ((gsmsignal < -80) && (gsmsignal >= -110)) {
				m3GImg.setBackgroundResource(m3GResid[4]);
			} else {
				m3GImg.setBackgroundResource(m3GResid[0]);
			}
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			String ssInfo = "";
			// Only in-service and out-of-service change the view; emergency-only and power-off
			// just log, and any other state leaves ssInfo empty, so nothing is logged.
			switch (serviceState.getState()) {
			case ServiceState.STATE_EMERGENCY_ONLY:
				ssInfo = "3G STATUS : STATE_EMERGENCY_ONLY";
				break;

			case ServiceState.STATE_IN_SERVICE:
				m3GImg.setVisibility(View.VISIBLE);
				ssInfo = "3G STATUS : STATE_IN_SERVICE";
				break;

			case ServiceState.STATE_OUT_OF_SERVICE:
				m3GImg.setVisibility(View.GONE);
				ssInfo = "3G STATUS : STATE_OUT_OF_SERVICE";
				break;

			case ServiceState.STATE_POWER_OFF:
				ssInfo = "3G STATUS : STATE_POWER_OFF";
				break;
			}
			if (!ssInfo.isEmpty()) {
				Log.d(TAG, ssInfo);
			}
			super.onServiceStateChanged(serviceState);
		}
	}

	/***************************************************************************************/
	private void getwifiInfo() {
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

		// Enabled Wi-Fi first shows index 0; the block below replaces it when an access point is
		// attached.
		if (mWifiManager.isWifiEnabled()) {
			mwifiImg.setVisibility(View.VISIBLE);
			mwifiImg.setBackgroundResource(mWifiResid[0]);
		} else {
			mwifiImg.setVisibility(View.GONE);
		}

		// A null BSSID means no association, so the index 0 icon set above stays.
		if (wifiInfo.getBSSID() != null) {
			// Get the SSID
			String ssid = wifiInfo.getSSID();
			// Get the signal strength
			int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
			int level = wifiInfo.getRssi();
			// Example: an RSSI of -65 fails the first band but meets level < -60 and >= -70, so
			// index 3 is shown.
			if ((level <= 0) && (level >= -60)) {
				mwifiImg.setBackgroundResource(mWifiResid[4]);
			} else if ((level < -60) && (level >= -70)) {
				mwifiImg.setBackgroundResource(mWifiResid[3]);
			} else if ((level < -70) && (level >= -80)) {
				mwifiImg.setBackgroundResource(mWifiResid[2]);
			} else if ((level < -80) && (level >= -100)) {
				mwifiImg.setBackgroundResource(mWifiResid[1]);
			} else {
				mwifiImg.setBackgroundResource(mWifiResid[0]);
			}

			// Get the LinkSpeed in either Mbps
			final int speedMb = wifiInfo.getLinkSpeed();
			String units = "Mbps";
			// ssid, signalLevel and speedMb are only printed here; the icon depends on the raw
			// RSSI alone.
			System.out.println("ssid=" + ssid + ",signalLevel=" + signalLevel + ",speed=" + speedMb + ",units=" + units);
		}
	}

	private void getEthInfo() {
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without an Ethernet network type yields null here, and the icon is then left as
		// it was.
		NetworkInfo eth = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		// 顯示區域加入Ethernet連接等狀態
		if(eth!=null){
		if(eth.getState() ==NetworkInfo.State.CONNECTED){
			methImg.setVisibility(View.VISIBLE);
			methImg.setImageResource(mEthResid[0]);
		}else if(eth.getState() ==NetworkInfo.State.CONNECTING){
			methImg.setVisibility(View.VISIBLE);
			methImg.setImageResource(mEthResid[2]);
		}else {
			methImg.setVisibility(View.GONE);
			methImg.setImageResource(mEthResid[1]);
			
		}
	}}

	private void getBtInfo() {
		// getDefaultAdapter returns null on hardware without Bluetooth, which hides the icon just
		// as a disabled adapter does.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			mBtImg.setVisibility(View.VISIBLE);
		} else {
			mBtImg.setVisibility(View.GONE);
		}
	}

	private void getTimeInfo() {
		// HH is the 24-hour clock, so 2:05 pm shows 14:05; the second view gets the short weekday
		// name, then month and day, both zero-padded, in the default locale and zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		timeView.setText(sDateFormat.format(new Date()));
		SimpleDateFormat sweekFormat = new SimpleDateFormat("EE MM-dd");
		weekView.setText(sweekFormat.format(new Date()));
	}

	private void register3GReceiver() {
		TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateMonitor = new PhoneStateMonitor();
		// Both flags are set in one call; unRegister later passes LISTEN_NONE to the same
		// telephony service to stop them.
		tel.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
	}
}
