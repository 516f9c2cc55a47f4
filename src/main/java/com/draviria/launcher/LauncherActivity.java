/*
 * Runs a TV-style home screen with two tabs (apps and settings) held in fragments, a weather panel
 * that flips between two days, and a volume bar driven by remote keys or touch. The Weather helper
 * and the fragments post to mHandler, which shows weather data, schedules the panel flips and
 * switches back to the apps tab. Key presses go through onKeyDown and onKeyUp: left/right step the
 * volume while the volume icon has focus, and otherwise switch tabs once focus can move no
 * further. The listeners share flags such as isMouse, appBgFlag, showToday and currentTab, so they
 * depend on each other's order. onCreate must run initShow before creating SingleListener and
 * Weather, because those receive the views and the handler.
 */
package com.draviria.launcher;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.launcher.util.SingleListener;
import com.draviria.launcher.util.Util;
import com.draviria.launcher.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LauncherActivity extends FragmentActivity implements View.OnClickListener {
	
	private final String TAG = "LauncherActivity";
	protected static final int UPDATE_TIME = 0;
	public static final int UPDATE_NET = 1;
	public final int UPDATE_TITLE = 2;
	/**
	 * Message code that returns the screen to the apps tab; both fragments get mHandler in
	 * initShow, so they can post it.
	 */
	public final int BACK_AND_HOME = 3;
	/**
	 * Selects the weather entry showWeather draws: true uses index 0, false uses index 1. Only
	 * SwapViews changes it, halfway through each flip.
	 */
	private boolean showToday = true;
	private TextView mTempTxt;
	private TextView mCityTxt;
	private TextView mRangeTxt;
	private ImageView mWeatherImg;
	private ImageView mTempImg;
	private MyTextView lunch_time;// 时间  
	private MyTextView  lunch_data;// 日期
	private ImageView lunch_eth;// 以太网  
	private ImageView lunch_wifi;// wifi  
	public static boolean isFirst = true;
	private SingleListener singleListener;
	private ViewGroup mContainer;
	private ImageView lunch_voice;// 声音image
	private RelativeLayout seekBar_rl;// seekBar布局
	private SeekBar seekBar;// 控制音量
	private TextView seekBar_textView;// 控制音量没有图片的显示
	private ArrayList<HashMap<String, String>> weatherArrayList;
	private TypedArray voiceSelected; //播放声音动画(聚焦时)
	private TypedArray voiceNoSelected; //播放声音动画(未聚焦时)
	private AudioManager mAudioManager = null; //音频管理器
	protected LocalActivityManager mLocalActivityManager;
	private RelativeLayout appLayout; //app布局
	private RelativeLayout settingsLayout; //设置布局
	private AppFragment appFragment;
	private SettingsFragment settingFragment;
	private Weather weather;
	private LinearLayout navigation_app;
	private LinearLayout navigation_settings;
	private TextView navigation_app_txt;//app导航文字
	private TextView navigation_settings_txt; //设置导航文字
	private TextView mWeatherData;
	private SharedPreferences userInfo;
	private boolean appBgFlag = false; //app头部导航丛文字背景显示，true表示显示点击时的文字背景，false为透明，不显示点击样式
	/**
	 * Set by the volume icon's touch listener just before its click fires, so onClick opens the
	 * volume bar only for touch input. It is cleared when the icon loses focus, on DPAD up and on
	 * back.
	 */
	private boolean isMouse = false;
	static private LauncherActivity instance;
	

	
	public static LauncherActivity getActivity(){
		if(instance==null)
			instance = new LauncherActivity();
		
		return instance;
	}
	
	/**
	 * Runs on the main thread, so the weather list, flip scheduling and tab changes never race
	 * with the UI.
	 */
	Handler mHandler = new Handler(){  
	        public void handleMessage(Message msg) 
	        {  
	            switch (msg.what) {
	            case BACK_AND_HOME:
	            	setTab(0);
					break;
				case Weather.WEATHER_FUTURE:
					// The list needs at least two entries before showWeather draws anything; index
					// 0 is today and index 1 the other day.
					weatherArrayList = (ArrayList<HashMap<String, String>>)msg.obj;
					showWeather();
	            	mContainer.setVisibility(View.VISIBLE);
					// The first flip comes 10 seconds after data arrives, and later ones come
					// every 30 seconds.
					mHandler.sendEmptyMessageDelayed(409, 10000);
					break;
				// rotate the weather panel
				case 409:
					if(!showToday)
					{
						// Rotates 0 to -90 degrees when the other day is showing and 0 to 90 when
						// today is showing; DisplayNextView then picks the matching second half.
						applyRotation(0, 0, -90);
					}
					else
						applyRotation(0, 0, 90);
					// Removing pending 409s first keeps a single flip timer even if this case is
					// reached more than once.
					mHandler.removeMessages(409);
					mHandler.sendEmptyMessageDelayed(409, 30000);
					break;
				case 2056:
					weather.enableMyLocation();
					break;
				default:
					break;
				}
	  
	            super.handleMessage(msg);  
	        }  
	    };  

	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		Log.d(TAG,"onCreate");
		initShow();
		// From here on, getActivity returns this running activity.
		instance = LauncherActivity.this;
		singleListener = new SingleListener(this, mHandler, lunch_wifi, lunch_eth,null,null, lunch_time, lunch_data);
		weather = new Weather(this, mHandler);
		
		//android获取系统音频管理  
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		//为播放声音动画绑定对应的图片
		voiceSelected = getResources().obtainTypedArray(R.array.voice_selected);
		// Both arrays need four entries, because setVoiceImage reads indexes 0 to 3. They must be
		// loaded before the call below.
		voiceNoSelected = getResources().obtainTypedArray(R.array.voice_no_selected);
		setVoiceImage();
		
		// The screen starts on the apps tab, which also sets appBgFlag and puts focus in the app
		// fragment.
		setTab(0);
	}
	

	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy");
		// Releases whatever SingleListener and Weather registered in onCreate, the pending weather
		// flips and the typed arrays.
		singleListener.unRegister();
		weather.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		voiceSelected.recycle();
		voiceNoSelected.recycle();
		super.onDestroy();
	}

	private void initShow(){
		appLayout = findViewById(R.id.applayout);
		settingsLayout = findViewById(R.id.settingslayout);
		navigation_app = findViewById(R.id.navigation_app);
		navigation_settings = findViewById(R.id.navigation_settings);
		lunch_time = findViewById(R.id.lunch_time);
		lunch_data = findViewById(R.id.lunch_data);
		lunch_eth = findViewById(R.id.lunch_eth);
		lunch_wifi = findViewById(R.id.lunch_wifi);
		lunch_voice = findViewById(R.id.lunch_voice);
		seekBar_rl = findViewById(R.id.seekBar_rl);
		seekBar = findViewById(R.id.seekBar);
		seekBar_textView = findViewById(R.id.seekBar_text);
		
		mTempImg  = findViewById(R.id.weather_temp_img);
		mTempTxt = findViewById(R.id.weather_temp_txt);
		mCityTxt = findViewById(R.id.weather_city_txt);
		mRangeTxt = findViewById(R.id.weather_txt);
		mWeatherImg = findViewById(R.id.weather_ico_img);
		mContainer = findViewById(R.id.weather_layout);
		mWeatherData = findViewById(R.id.weather_data_txt);
		
		navigation_app_txt = findViewById(R.id.navigation_app_txt);
		navigation_settings_txt = findViewById(R.id.navigation_settings_txt);
		
		// Fragments are looked up in the inflated layout, so setContentView must come before
		// initShow.
		appFragment = (AppFragment) getSupportFragmentManager().findFragmentById(R.id.appfragment);
		settingFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settingsfragment);
		
		appFragment.setLauncherHandler(mHandler);
		settingFragment.setLauncherHandler(mHandler);
		
		mContainer.setVisibility(View.GONE);
		mContainer.setClickable(true);
		
		userInfo = getSharedPreferences("kiwi", Context.MODE_PRIVATE);
		// Fahrenheit is the default until the temperature icon is toggled; showWeather reads this
		// key again on every draw.
		isFahrenheit = userInfo.getBoolean("iswf", true);

		navigation_app.setOnClickListener(this);
		navigation_settings.setOnClickListener(this);
		navigation_app.setOnFocusChangeListener(onFocusChangeListener);
		navigation_settings.setOnFocusChangeListener(onFocusChangeListener);
		mTempImg.setOnClickListener(this);
		lunch_voice.setOnClickListener(this);
		lunch_voice.setOnFocusChangeListener(onVoiceFocusChangeListener);
		// Returning false does not consume the touch, so the click still reaches onClick with
		// isMouse already set.
		lunch_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isMouse = true;
				return false;
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImpl());
	}
	
	/**
	 * 设置音量条监听事件
	 */
	private class OnSeekBarChangeListenerImpl implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			// Progress maps one-to-one onto the music stream volume, because the bar's max is the
			// stream max. The DPAD steps in onKeyDown call setProgress, so they change the volume
			// through this method too.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			seekBar_textView.setText(progress+"/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			setVoiceImage();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}	
	}

	private boolean isFahrenheit = true;
	private int keyUpFocusID = 0;
	private int keyDownFocusID = 0;
	
	/**
	 * 导航点击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weather_temp_img:
			// Toggles the unit, saves it at once with commit, and redraws the current day.
			isFahrenheit = !isFahrenheit;
			userInfo.edit().putBoolean("iswf", isFahrenheit).commit();
			showWeather();
			break;
		case R.id.navigation_app:
			setTab(0);
			break;
		case R.id.navigation_settings:
			setTab(1);
			break;
		case R.id.lunch_voice:
			// With a remote, focus alone opens the bar (see onVoiceFocusChangeListener), so a
			// click only acts for touch input.
			if(isMouse){
				lunch_voice.requestFocusFromTouch();
				seekBar_rl.setVisibility(View.VISIBLE);
				int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        	int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        	seekBar.setMax(maxVolume);
	        	seekBar.setProgress(currentVolume);
	        	seekBar_textView.setText(currentVolume+"/"+maxVolume);
			}
			break;
        }
	}
	
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Log.d(TAG, "v = " + v + " , hasFocus = " + hasFocus);
			// While the volume bar is open, focus landing on a tab must not switch tabs.
			if(seekBar_rl.getVisibility() == View.VISIBLE)
				return;
			
			if(hasFocus){
				switch (v.getId()) {
				case R.id.navigation_app:
					// setTab(0) sets appBgFlag, so focus returning to the app tab after it was
					// already chosen does not re-run setTab(0). Focusing the volume icon clears
					// the flag.
					if(!appBgFlag)
						setTab(0);
					
					break;
				case R.id.navigation_settings:
					setTab(1);
					break;
				default:
					break;
				}
			}
		}
	};

	private int currentTab = 0;
	private View.OnFocusChangeListener onVoiceFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Log.d(TAG, "v = " + v + ",hasFocus = " + hasFocus);
			Log.d(TAG, "isMouse = " + isMouse);
			Log.d(TAG, " " + getWindow().getDecorView().findFocus());
			
			// Called before the branches so the icon set matches the new focus state: the focused
			// set on gain, the unfocused set on loss.
			setVoiceImage();
			//如果获取焦点时执行
			if(hasFocus){
				// Volume focus drops the app tab's highlight and clears appBgFlag, so the next
				// focus on the app tab runs setTab(0) again.
				navigation_app_txt.clearAnimation();
				navigation_app_txt.setBackgroundResource(R.drawable.transparent);
				
				appBgFlag = false;
				
				new Util().setAnimation(lunch_voice, false);
				
				//VolumeSeekBar显示
				if(lunch_voice.isFocused() || seekBar_rl.getVisibility() == View.VISIBLE){
					Util.getFocus(lunch_voice);
					if(seekBar_rl.getVisibility() != View.VISIBLE){
						seekBar_rl.setVisibility(View.VISIBLE);
						int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			        	int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			        	seekBar.setMax(maxVolume);
			        	seekBar.setProgress(currentVolume);
					}
				}
			}else{
				// Losing focus always closes the bar and clears isMouse; onPause also closes it.
				lunch_voice.clearAnimation();
				//VolumeSeekBar隐藏
				seekBar_rl.setVisibility(View.GONE);
				isMouse = false;
			}
		}
	};
	
	/**
	 * 修改导航样式
	 * @param target 要修改的导航位子
	 */
	private void navigationSwitch(int target){
		// Only changes the label backgrounds: 0 highlights apps and 1 highlights settings. It does
		// not change currentTab or which layout is visible.
		switch (target) {
		//app
		case 0:
			navigation_app_txt.setBackgroundResource(R.drawable.apps_txt_bg);
			navigation_settings_txt.setBackgroundResource(R.drawable.transparent);
			break;
		//settings
		case 1:
			navigation_settings_txt.setBackgroundResource(R.drawable.apps_txt_bg);
			navigation_app_txt.setBackgroundResource(R.drawable.transparent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the id of the view that currently holds focus anywhere in the window.
	 */
	private int getFocusId(){
		View rootview =this.getWindow().getDecorView();  
		
		return rootview.findFocus().getId();
	}
	
	/**
	 * 设置应用主页面切换tab
	 * @param toPosition 要到达的界面位子
	 */
	public void setTab(int toPosition) {
		// currentTab is what onKeyUp reads to decide which way a left/right edge press goes.
		currentTab = toPosition;
		//设置头部导航头样式
		navigationSwitch(toPosition);
		
		switch (toPosition) {
		case 0:
			navigation_app_txt.setBackgroundResource(R.drawable.apps_txt_bg);
			navigation_settings_txt.setBackgroundResource(R.drawable.transparent);
			
			appLayout.setVisibility(View.VISIBLE);
			settingsLayout.setVisibility(View.INVISIBLE);
			
			// Only tab 0 sets this flag; tab 1 leaves it as it was.
			appBgFlag = true;
			
			new Util().setAnimation(navigation_app_txt, false);
			navigation_settings_txt.clearAnimation();
			
			appFragment.setFocus();
			lunch_voice.setVisibility(View.VISIBLE);
			break;
		case 1:
			settingsLayout.setVisibility(View.VISIBLE);
			appLayout.setVisibility(View.INVISIBLE);
			
			new Util().setAnimation(navigation_settings_txt, false);
			navigation_app_txt.clearAnimation();
			
			settingFragment.setFocus();
			// The volume control exists only on the apps tab; on settings it is hidden.
			lunch_voice.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 遥控点击监听事件
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.d(TAG, "launcherActivity.onKeyLongPress");
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(TAG, "launcherActivity.dispatchKeyEvent");
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "launcherActivity.onTouchEvent");
		return super.onTouchEvent(event);
	}

	/**
	 * Sets isInterrupt to true for keys fully handled here; the final return then skips the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		boolean isInterrupt = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			Log.d(TAG, "KEYCODE_DPAD_UP" +" = "+lunch_voice.isFocused());
			if(lunch_voice.isFocused()){
				isMouse = false;
				// Moving up from the volume icon closes the bar and gives the app tab its
				// highlight style, but does not change the tab.
				if(seekBar_rl.getVisibility() == View.VISIBLE)
					seekBar_rl.setVisibility(View.GONE);
				navigationSwitch(0);
			}
			
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(lunch_voice.isFocused()){
				Log.d(TAG, "KEYCODE_DPAD_DOWN");
				Toast.makeText(this, "There is nothing below.", 2000).show();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Left/right adjust the volume when the icon has focus or the bar is open; otherwise
			// they are recorded for the edge check in onKeyUp.
			if(lunch_voice.isFocused()||seekBar_rl.getVisibility() == View.VISIBLE){
				Util.getFocus(lunch_voice);
				if(seekBar_rl.getVisibility() != View.VISIBLE){
					seekBar_rl.setVisibility(View.VISIBLE);
					int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        	int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        	seekBar.setMax(maxVolume);
		        	seekBar.setProgress(currentVolume);
				}
				//获取当前音量值
				int currentVolume = seekBar.getProgress();
				
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					if(currentVolume == 0)
						seekBar.setProgress(0);
					else
						seekBar.setProgress(currentVolume - 1);
				}
				else{
					if(currentVolume == seekBar.getMax())
						seekBar.setProgress(currentVolume);
					else
						seekBar.setProgress(currentVolume + 1);
				}
				setVoiceImage();
				// Consuming the key stops focus from moving off the volume icon while it is being
				// adjusted.
				isInterrupt = true;
			}else{
				// Saves the focused view at key-down; if onKeyUp sees the same view, focus did not
				// move, so the press counts as an edge press.
				keyDownFocusID = getFocusId();
				if(appFragment.isMainApkFocused())
				{
					appFragment.rightFlag = true;
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if(seekBar_rl.getVisibility() == View.VISIBLE){
				isMouse = false;
				seekBar_rl.setVisibility(View.GONE);
				lunch_voice.requestFocus();
				lunch_voice.setFocusable(true);
				Util.getFocus(lunch_voice);
				
				setVoiceImage();
				// The first back press only closes the volume bar and returns focus to the icon.
				// Returning false here skips super.onKeyDown.
				return false;
			}else
				isInterrupt = true;
			break;
		case KeyEvent.KEYCODE_F6://快捷键单击
			startActivity(new Intent(LauncherActivity.this, MyAppsActivity.class));
			break;
		default:
			break;
		}
		
		return isInterrupt || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
	
		// While a tab label has focus, key-ups are consumed and no edge switching happens.
		if(getFocusId() == R.id.navigation_app ||getFocusId() == R.id.navigation_settings){
			return true;
		}
		
			keyUpFocusID =  getFocusId();

			// Equal ids mean the left/right press did not move focus, so either direction toggles
			// between tab 0 and tab 1. Only the left/right branch of onKeyDown updates
			// keyDownFocusID.
			if(keyUpFocusID == keyDownFocusID){
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					Log.d(TAG, "onKeyUp.KEYCODE_DPAD_LEFT");
					switch (currentTab) {
					case 0:
						setTab(1);
						break;
					case 1:
						setTab(0);
						break;
					default:
						break;
					}
					break;
				
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					Log.d(TAG, "onKeyUp.KEYCODE_DPAD_RIGHT");
					switch (currentTab) {
					case 0:
						setTab(1);
						break;
					case 1:
						setTab(0);
						break;
					default:
						break;
					}
					break;
				
				default:
					break;
				}
			}
			
		
		return super.onKeyUp(keyCode, event);
	}
	
	
	/**
	 * Picks one of four icons from the volume ratio: 0 for mute, 1 up to 0.33, 2 up to 0.66, else
	 * 3. With max 15, volume 4 (0.27) gives 1, and volume 5 (0.333…) is above 0.33, so it gives 2.
	 */
	private void setVoiceImage(){
		
		//获取最大值和当前音量值
    	int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	float current = (float)currentVolume/maxVolume;
    	
    	int selectedIndex = 0;
    	
    	// Both branches use the same thresholds and differ only in the array: focused icons versus
    	// unfocused icons.
    	if(lunch_voice.isFocused()){
    		
			if (currentVolume == 0) {
				selectedIndex = 0;
			} else if(current <= 0.33) {
				selectedIndex = 1;
			}else if(current <= 0.66) {
				selectedIndex = 2;
			}else{
				selectedIndex = 3;
			}
			
			lunch_voice.setImageResource(voiceSelected.getResourceId(selectedIndex, 0));
    	}
    	else{
			if(currentVolume == 0){
				selectedIndex = 0;
			}else if (current <= 0.33) {
				selectedIndex = 1;
			}else if (current <= 0.66) {
				selectedIndex = 2;
			}else{
				selectedIndex = 3;
			}
			lunch_voice.setImageResource(voiceNoSelected.getResourceId(selectedIndex, 0));
    	}
	}
	
	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		/**
		 * Runs when the panel is edge-on and invisible; SwapViews flips `showToday` and refreshes
		 * the text then, so the other day's row shows as the panel turns back.
		 */
		public void onAnimationEnd(Animation animation) {
			if (!showToday) {
				mContainer.post(new SwapViews(0));
			}else{
				mContainer.post(new SwapViews(1));
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * First half of a one-second flip about the panel's centre; fill-after keeps the panel edge-on
	 * until SwapViews starts the second half.
	 */
	private void applyRotation(int position, float start, float end) {
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
		Rotate3d rotation = new Rotate3d(start, end, centerX,
				centerY, 310.0f, true);
		rotation.setDuration(1000);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		mContainer.startAnimation(rotation);
	}

	private final class SwapViews implements Runnable {
		private final int mdirection;

		public SwapViews(int direction) {
			mdirection = direction;
		}

		/**
		 * Second half of the flip: `showToday` is flipped and its row shown, then the panel turns
		 * from ±90 back to 0 degrees, so the next 409 message turns the other way.
		 */
		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3d rotation;
			if ( mdirection == 0) {
				rotation = new Rotate3d(90, 0, centerX, centerY,
						310.0f, false);
				showToday = true;
			}else{
				rotation = new Rotate3d(-90, 0, centerX, centerY,
						310.0f, false);
				showToday = false;
			}
			showWeather();
			
			rotation.setDuration(1000);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
		}
	}
	

    /**
     * Shows nothing unless there are at least two entries. The values are converted with the
     * Celsius-to-Fahrenheit formula, so they are read as Celsius.
     */
    private void showWeather(){
    	int index;
    	
    	if (1 < weatherArrayList.size()) {
    		if (showToday) {
    			index = 0;
    		}
    		else {
    			index = 1;
    		}
    		// Reading the preference on every draw keeps the unit in step with other code that
    		// writes "iswf".
    		isFahrenheit = getSharedPreferences("kiwi", Context.MODE_PRIVATE).getBoolean("iswf", isFahrenheit);
        	int high = Integer.parseInt(weatherArrayList.get(index).get("high"));
        	int low = Integer.parseInt(weatherArrayList.get(index).get("low"));
        	if (isFahrenheit) {
        		// Integer maths truncates toward zero: 25 gives 225/5+32 = 77, and -3 gives
        		// -27/5+32 = -5+32 = 27.
        		high = 9*high/5+32;
        		low = 9*low/5+32;
        		mRangeTxt.setText(low + " ~ " + high + getResources().getString(R.string.weather_tmp));
        		mTempTxt.setText(getResources().getString(R.string.weather_tmpf));
			}else{
				mRangeTxt.setText(low + " ~ " + high + getResources().getString(R.string.weather_tmp));
        		mTempTxt.setText(getResources().getString(R.string.weather_tmpc));
			}
        	
        	// The "code" value indexes Weather.WeatherCode directly to pick the icon drawable.
        	int code = Integer.parseInt(weatherArrayList.get(index).get("code"));
        	mCityTxt.setText(weatherArrayList.get(index).get("city").toString());
        	mWeatherImg.setBackgroundResource(Weather.WeatherCode[code]);
    		mWeatherData.setText(weatherArrayList.get(index).get("day"));
		}
    }
    
    


	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen always closes an open volume bar.
		if(seekBar_rl.getVisibility() == View.VISIBLE)
			seekBar_rl.setVisibility(View.GONE);
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}
	
	/**
	 * Checks focus on the app tab's label TextView, not on the navigation_app layout that carries
	 * the click and focus listeners.
	 */
	public boolean isAppTabFocused(){
		return navigation_app_txt.isFocused();
	}
	
}
