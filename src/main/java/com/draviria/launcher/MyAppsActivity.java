/*
 * Shows the launchable apps in a grid, either to start one or, when the intent carries the
 * "AppSelect" extra, to pick one and save it in the "app_info" preferences under the key
 * AppFragment.replaceNum before closing. A worker thread builds the AppInfo list with queryAppInfo
 * and posts it to handler as UPDATE_ALL_APPINFO, and setAppData then hands it to MyAppsAdapter.
 * Clicks act on selectedPosition, which onItemSelected keeps up to date. Tap positions that arrive
 * as COORDINATE_XY messages let onItemSelected move the selection to the column actually under the
 * finger.
 */
package com.draviria.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draviria.launcher.util.AppInfo;
import com.draviria.launcher.util.SingleListener;
import com.draviria.launcher.util.Util;
import com.draviria.launcher.view.MyCoverGridView;
import com.draviria.launcher.view.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppsActivity extends Activity {
	protected static final String TAG = "AppsActivity";
	private MyCoverGridView appsGridView;
	private MyAppsAdapter appAdapter;
	/**
	 * Only this package's saved choice keeps its activity class after a "#", so isCollect can tell
	 * its launcher activities apart.
	 */
	private String googleVoice = "com.google.android.googlequicksearchbox";
	/**
	 * Message code for a tap position; handler copies its "x" and "y" into clickCoordinate and
	 * sets isClick.
	 */
	private final int COORDINATE_XY = 4;
	private LinearLayout apps_layout_bg;
	/**
	 * True when started with the "AppSelect" extra: a click then saves the app instead of
	 * launching it, and apps_layout_bg is shown.
	 */
	private boolean appSelect = false;
	private Util util = new Util();
	private SingleListener singleListener;
	Bitmap inverted;
	private boolean isFirst = true;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "event=" + event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			finish();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the listener built in onCreate, which got a reference to handler.
		singleListener.unAppRegister();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myapps);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		appSelect = this.getIntent().getBooleanExtra("AppSelect", false);
		initShow();
		singleListener = new SingleListener(this, handler);
		showDialog();
	}
	CollectDialog dialog;
	/**
	 * The dialog appears only on the first selection-mode launch, tracked by the static
	 * LauncherActivity.isFirst, which is cleared here. On that path the background shows only once
	 * a dialog button callback runs; on later selection-mode launches it shows at once.
	 */
	private void showDialog(){
		if (LauncherActivity.isFirst && appSelect) {
			dialog = new CollectDialog(MyAppsActivity.this) {
				@Override
				public void onSetPositiveButton() {
					if(appSelect){
						apps_layout_bg.setVisibility(View.VISIBLE);
					}
					dismissDialog();
				}

				@Override
				public void onSetNegativeButton() {
					if(appSelect){
						apps_layout_bg.setVisibility(View.VISIBLE);
					}
				}
			};
			LauncherActivity.isFirst = false;
		}else if(appSelect){
			apps_layout_bg.setVisibility(View.VISIBLE);
		}
		// dialog is non-null only when it was built just above.
		if(dialog != null){
			dialog.currentTime  = System.currentTimeMillis();
		}
	}

	private void initShow() {
		apps_layout_bg = findViewById(R.id.apps_layout_bg);
		appsGridView = findViewById(R.id.apps_gridview);
		appAdapter = new MyAppsAdapter(this, appsGridView);
		appsGridView.setAdapter(appAdapter);
		appsGridView.tranHandler(handler, 2);// 2 ===>myapp
		appsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the item to open is the one last chosen in onItemSelected
				appsGridView.setSelection(selectedPosition);
				// In selection mode an app already marked as collected is ignored, neither saved
				// nor launched. Example: with replaceNum 3, key "3" gets a plain package name, or
				// "package#class" for the googleVoice package.
				if (appSelect && !mlistAppInfo.get(selectedPosition).isIscollect()) {
					AppFragment.isLongPress = true;
					String pkg = mlistAppInfo.get(selectedPosition).getPkgName();
					String cls = mlistAppInfo.get(selectedPosition).getAppcls();
					SharedPreferences appSel = getSharedPreferences("app_info", Context.MODE_PRIVATE);
					if(pkg.equals(googleVoice)){
						appSel.edit().putString(AppFragment.replaceNum
								+ "", pkg+"#"+cls).commit();
					}else{
						appSel.edit().putString(AppFragment.replaceNum
								+ "", pkg).commit();
					}
					finish();
				} else if(!appSelect){
					// The intent names the exact component and has FLAG_ACTIVITY_NEW_TASK, set in
					// queryAppInfo.
					startActivity(mlistAppInfo.get(selectedPosition).getIntent());
				}
			}
		});
		appsGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemSelected.position = " + position);
				//4:gridview 拦截了点击屏幕时的坐标
				if(isClick){
					// On the first pass the table is all zeros, so it is filled from the first
					// seven visible children: each cell's centre, plus half the icon height as
					// expandSize. The sums are divided as ints, so a cell from 100 to 251 gives
					// centre 175.
					if(coordinate[0][0] == 0.0f && coordinate[0][1] == 0.0f){
						for(int i=0;i<7;i++){
							
							View v = appsGridView.getChildAt(i);
							float x = (v.getRight() + v.getLeft()) / 2;
							float y = (v.getBottom() + v.getTop()) / 2;
							
							coordinate[i][0] = x;
							coordinate[i][1] = y;
							
							 v = v.findViewById(R.id.apps_td_ico);
							  
							 float x_large = (v.getRight() - v.getLeft()) / 2;
							 float y_large = (v.getBottom() - v.getTop()) / 2;
							 
							 expandSize = y_large;
						}
					}
				//此处需要选中第一个，切出点击事件，只有通过横坐标判断实现
					if((clickCoordinate[0] != 0.0f && clickCoordinate[1] != 0.0f)){
						Log.d(TAG, "run");
						for(int i=0;i<coordinate.length;i++){
							if((clickCoordinate[0] >= (coordinate[i][0]-expandSize) && clickCoordinate[0] <= (coordinate[i][0]+expandSize))){
										if(i != (position%7)){
											if(((position+1)%7) == i){
												position = position + 1;
											}else if(((position-1)%7)==i){
												position = position - 1;
											}
										}
								}
						}
					}
					// Later selections, for example from keys, skip this correction until the next
					// COORDINATE_XY message.
					isClick = false;
				}
				
				// The adapter highlights the selected cell in getView, so it must redraw after
				// each change.
				appAdapter.setDataSetChanged(position);
				appAdapter.notifyDataSetChanged();
				
				util.setAnimation(view, false);
				
					appsGridView.setSelected(position);
				appAdapter.notifyDataSetChanged();
				
				// Read by onItemClick and by setAppData after a reload.
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Log.d(TAG, "initShow");
		new Thread(new appUpdate()).start();
	}
	int selectedPosition;
	private float[] clickCoordinate = new float[2];
	/**
	 * Centre x and y of the seven grid columns, filled once on the first selection.
	 */
	private float[][] coordinate = new float[7][2];
	/**
	 * Half the width of the range around each column centre that counts as a hit on that column.
	 */
	private float expandSize = 0.0f;
	/**
	 * Starts true, so the very first selection fills coordinate even without a tap; the zero
	 * clickCoordinate then skips the correction.
	 */
	private boolean isClick = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UPDATE_APPINFO asks for a reload. UPDATE_ALL_APPINFO delivers a finished reload to the
			// adapter. COORDINATE_XY carries the grid's last tap position as "x" and "y" floats.
			switch (msg.what) {
			case Util.UPDATE_APPINFO:
				Log.d(TAG, "Util.UPDATE_APPINFO");
				new Thread(new appUpdate()).start();
				break;
			case COORDINATE_XY:
				Log.d(TAG, "handle.COORDINATE_XY");
				
				Bundle bnd = (Bundle) msg.obj;
				clickCoordinate[0] = bnd.getFloat("x");
				clickCoordinate[1] = bnd.getFloat("y");
				isClick = true;
				break;

			case Util.UPDATE_ALL_APPINFO:
				// The same list object becomes both this field and the adapter's data.
				mlistAppInfo = (List<AppInfo>) msg.obj;
				setAppData();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs only as a Runnable passed to a new Thread. The list it builds goes to the UI thread as
	 * message UPDATE_ALL_APPINFO's object.
	 */
	private class appUpdate extends Thread {

		@Override
		public void run() {
			List<AppInfo> mlistAppInfo = queryAppInfo();
			if (mlistAppInfo != null) {
				handler.obtainMessage(Util.UPDATE_ALL_APPINFO, mlistAppInfo).sendToTarget();
			}
			super.run();
		};
	};
	
	

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private List<AppInfo> mlistAppInfo = null;

	private void setAppData() {
		Log.d(TAG, "setAppData.selectedPosition = " + selectedPosition);
		appAdapter.setData(mlistAppInfo);
		appAdapter.notifyDataSetChanged();
		// Keeps the same index after a reload, even if the list changed under it.
		appsGridView.setSelection(selectedPosition);
	}
	/**
	 * getCollect appends eight entries on each call, null for unset keys, so the list grows with
	 * every reload; repeated entries do not change what isCollect returns.
	 */
	ArrayList<String> collectPkgs = new ArrayList<String>();

	/**
	 * Builds a new list sorted by display label. This runs on a worker thread, so the list replaces
	 * the field mlistAppInfo and the adapter's data only later, on the UI thread, through message
	 * UPDATE_ALL_APPINFO. Any exception leaves a partial or empty list.
	 */
	public synchronized List<AppInfo> queryAppInfo() {
		// Saved choices are loaded first so that isCollect can mark each entry.
		getCollect();
		List<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();
		try {
			PackageManager pm = this.getPackageManager(); // 获得PackageManager对象
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// 通过查询，获得所有ResolveInfo对象.
			List<ResolveInfo> resolveInfos = pm
					.queryIntentActivities(mainIntent,
							256);
			// 调用系统排序 ， 根据name排序
			Collections.sort(resolveInfos,
					new ResolveInfo.DisplayNameComparator(pm));
			// Maps each package to the first activity name seen for it.
			Map<Object, Object> map = new HashMap<Object, Object>();
			if (mlistAppInfo != null) {
				mlistAppInfo.clear();
				for (ResolveInfo reInfo : resolveInfos) {
					
					String activityName = reInfo.activityInfo.name; // 获得该应用程序的启动Activity的name;
					String pkgName = reInfo.activityInfo.packageName; // 获得应用程序的包名
					String appLabel = reInfo.loadLabel(pm).toString(); // 获得应用程序的Label
												
					Intent launchIntent = new Intent();
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.setComponent(new ComponentName(pkgName,
							activityName));
					// This package is left out, after its intent has been built.
					if(pkgName.equals("com.google.android.gms")){
						continue;					
					}
					
					// 创建一个AppInfo对象，并赋值
					AppInfo appInfo = new AppInfo();
					appInfo.setAppLabel(appLabel); // 获得应用程序的Label
					appInfo.setPkgName(pkgName);
					Drawable icon = null;
					Log.d(TAG, "pkgName="+pkgName + ";" + "activityName=" + activityName);
					// The index in default_myapps_pkg picks the icon at the same index in
					// default_myapps_drawable. If the id resolves to 0 or is missing, getDrawable
					// throws before any flag is set, and the system icon is used instead.
					int target = gettdIco(pkgName);
					if(target >= 0){
						try {
							TypedArray icons = getResources().obtainTypedArray(R.array.default_myapps_drawable);
							int iconId = icons.getResourceId(target, 0);
							icons.recycle();
							icon = getResources().getDrawable(iconId);
							appInfo.setIcoid(iconId);
							appInfo.setTarget(target);
							appInfo.setIstd(true);
						} catch (Resources.NotFoundException e) {
							icon = reInfo.loadIcon(pm);
						}
					}else{
						icon = reInfo.loadIcon(pm);
					}
					if(isCollect(pkgName,activityName)){
						appInfo.setIscollect(true);
					}
						appInfo.setAppcls(activityName);
						appInfo.setAppIcon(icon); 
						appInfo.setIntent(launchIntent);

						// A later entry is dropped only when it repeats the first activity
						// recorded for its package. A second, different activity of the same
						// package is kept.
						if(map.containsKey(pkgName)){
							if(activityName != null && activityName.equals(map.get(pkgName))){
								continue;
							}
						}else{
							map.put(pkgName, activityName);
						}
						
						mlistAppInfo.add(appInfo);
					
				}
				Log.d(TAG, "=========================end");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlistAppInfo;
	}
	
	/**
	 * Reads the keys "0" to "7", the same keys that the click handler writes through replaceNum.
	 */
	private void getCollect(){
		SharedPreferences userInfo = getSharedPreferences("app_info", Context.MODE_PRIVATE);
		for(int i=0;i<8;i++){
			collectPkgs.add(userInfo.getString(i+"", null));
		}
	}
	/**
	 * A trimmed saved value equal to the package name matches any of its activities. For the
	 * googleVoice package, an entry containing that package matches only when the text after its
	 * last "#" equals activityName; for example "com.google.android.googlequicksearchbox#X"
	 * matches activity X.
	 */
	private boolean isCollect(String pkgName,String activityName){
		
		for (int i = 0; i < collectPkgs.size(); i++) {
			String name = collectPkgs.get(i);
			if(name != null){
				name = name.trim();
				if(name.equals(pkgName)){
					return true;
				}else if(pkgName.equals(googleVoice) && name.contains(googleVoice)){
					name = name.substring(name.lastIndexOf("#")+1, name.length());
					if(activityName.equals(name)){
						return true;
					}else{
						continue;
					}
				}else{
					continue;
				}
			}else{
				continue;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first index whose package equals pkgName, or -1. The string array is loaded
	 * again on every call.
	 */
	private int gettdIco(String pkgName){
		String [] dftPkg = getResources().getStringArray(R.array.default_myapps_pkg);
		for (int i = 0; i < dftPkg.length; i++) {
			if(dftPkg[i].equals(pkgName)){
				return i;
			}
		}
		return -1;
	}
	public class MyAppsAdapter extends BaseAdapter {

		private List<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();
		private Context mContext;
		/**
		 * Index of the highlighted cell; -1 means none.
		 */
		private int selected = -1;
		viewHolder vHolder = null;
		private MyCoverGridView appsGridView;

		public MyAppsAdapter() {
			super();
		}

		public MyAppsAdapter(Context mContext, MyCoverGridView appsGridView) {
			this.mContext = mContext;
			this.appsGridView = appsGridView;
		}

		public void setData(List<AppInfo> mlistAppInfo) {
			this.mlistAppInfo = mlistAppInfo;
		}

		@Override
		public int getCount() {
			// Zero before the first setData, because the list starts out empty.
			return mlistAppInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the AppInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setDataSetChanged(int select){
			this.selected = select;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				vHolder = new viewHolder();
				convertView = View.inflate(mContext, R.layout.myapps_item, null);
				vHolder.imageView = convertView
						.findViewById(R.id.apps_app_item);
				vHolder.imageViewCollect = convertView
						.findViewById(R.id.apps_app_item_collect);
				vHolder.imageViewBg = convertView
						.findViewById(R.id.apps_app_bg);
				vHolder.textView = convertView
						.findViewById(R.id.apps_item_txt);
				convertView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}
			// Only the selected cell gets the highlight drawable; every other cell, including
			// recycled ones, is reset to transparent.
			if (selected == position) {
				vHolder.textView.setSelected(true);
				vHolder.imageViewBg
						.setBackgroundResource(R.drawable.apps_bg_h);
				
			} else {
				vHolder.imageViewBg
						.setBackgroundResource(R.drawable.transparent);
			}
			// Cells with a stock icon draw it from its resource id; all others use the drawable
			// loaded from the package manager.
			if(mlistAppInfo.get(position).isIstd()){
				vHolder.imageView.setImageResource(mlistAppInfo.get(position).getIcoid());
			}else{
				vHolder.imageView.setImageDrawable(mlistAppInfo.get(position)
						.getAppIcon());
			}
			
			// The marker shows on apps already saved in "app_info".
			if (mlistAppInfo.get(position).isIscollect()) {
				vHolder.imageViewCollect.setVisibility(View.VISIBLE);
			} else {
				vHolder.imageViewCollect.setVisibility(View.GONE);
			}
			
			vHolder.textView.setText(mlistAppInfo.get(position).getAppLabel());
			
			// Touching a cell selects it first, so the click handler, which reads selectedPosition,
			// opens this item.
			vHolder.imageViewBg.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					appsGridView.setSelection(position);
					return false;
				}
			});
			return convertView;
		}

		class viewHolder {
			MyTextView textView;
			ImageView imageViewtd, imageView, imageViewBg, imageViewCollect;
		}
	}
}
