/*
 * Shows a launcher panel with a fixed grid of eight app shortcuts and an all-apps tile; the
 * package name for each slot is kept in the "app_info" preferences under the keys "0" through "7".
 * A Handler owned by the fragment drives the work. UPDATE_DAOYING refreshes the adapter and
 * rebuilds the mirrored strip under the grid from its drawing cache. COORDINATE_XY stores the last
 * touch point for hit testing, and LONG_PRESS opens MyAppsActivity to pick a replacement app. The
 * static replaceNum and isLongPress carry the edited slot across that activity to onResume.
 * Selection and focus changes scale the chosen icon and send UPDATE_TITLE to the launcher handler
 * given through setLauncherHandler.
 */
package com.draviria.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draviria.launcher.util.AppInfo;
import com.draviria.launcher.util.SingleListener;
import com.draviria.launcher.util.Util;
import com.draviria.launcher.view.MyCoverGridView;
import com.draviria.launcher.view.MyTextView;

import java.util.ArrayList;

public class AppFragment extends Fragment {
	protected static final String TAG = "AppFragment";
	/**
	 * onResume resets this to -1 every time. Before that, a value of 4 or more and a value from 0
	 * to 3 take different refresh paths.
	 */
	public static int replaceNum = -1; // 当前替换的数值，用于接收MyAppsActivity.java中传来的pkg信息
	/**
	 * true, 说明从MyAppsActivity.java返回，则需要判断AllApp是否有焦点，没有的话做不重画的操作
	 * false, 默认
	 * */
	public static boolean isLongPress = false;
	private MyCoverGridView apkGridView;
	private AppAdapter appAdapter;
	// 所有应用的控件
	private RelativeLayout main_apk_allapp;
	private ImageView main_img_app, app_inverted, gridview_inverted,
			application_txt_bg;
	private MyTextView rightTxt;
	/**
	 * Owned by setAppDaoying: each run recycles the previous pair before it creates new ones.
	 */
	private Bitmap appGridinverted, appGridscreen;

	private String googleVoice = "com.google.android.googlequicksearchbox";
	/**
	 * UPDATE_TITLE goes to mLauncherHandler, not to this fragment's handler. LONG_PRESS and
	 * COORDINATE_XY are handled by handler below.
	 */
	public final int UPDATE_TITLE = 0x2;
	public final int LONG_PRESS = 0x5;
	private final int COORDINATE_XY = 0x4;
	public boolean isFirst = true;
	public ArrayList<AppInfo> mLArrayList = new ArrayList<AppInfo>();
	public boolean isFirstUpdateDaoying = true;
	/**
	 * Read and cleared on the next focus gain of the grid, except the very first one. When it is
	 * true, selection moves to slot 0, or to slot 4 on a 1280x672 screen.
	 */
	public boolean rightFlag = false; // 如果是从右边进来的就是true，默认为false
	View selectedView;// 初始化选中的view
	private AnimationSet manimationSet;// 大 小图标动画
	private View manimationView; // the icon that manimationSet enlarged
	/**
	 * The hit boxes in coordinate are measured only at the first onItemSelected and are reused for
	 * every later click.
	 */
	private boolean isFirstSelect = true;
	private float[] clickCoordinate = new float[2]; // 手指按下，onclick
	private boolean isClick = false; // 是否可以最小区域匹配
	/**
	 * Eight rows of {left, top, right, bottom} in grid coordinates, one per slot. Each row covers
	 * the icon image, centred on the centre of its item.
	 */
	private float[][] coordinate;
	CollectDialog dialog;
	/**
	 * Set at the end of initShow. A 1280x672 screen selects shorter reflection strips and a
	 * different first-focus slot.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * The "kiwi" preferences hold only the isStartOne flag that controls the shaking hint text.
	 */
	SharedPreferences userInfo;

	/**
	 * Handles messages from this fragment's own threads and delayed posts, and from the objects it
	 * passes this handler to.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Util.UPDATE_APPINFO:
				// Goes through initData, which only posts UPDATE_DAOYING back here.
				new Thread(new initData()).start();
				break;

			case Util.UPDATE_DAOYING:
				appAdapter.notifyDataSetChanged();
				// The first refresh rebuilds the reflection after 50 ms; each later refresh waits
				// 3000 ms.
				if (isFirstUpdateDaoying) {
					isFirstUpdateDaoying = false;
					setAppDaoying(50);
				} else {
					setAppDaoying(3000);
				}
				break;
			case COORDINATE_XY: // 获取手指按下抬起坐标
				// The Bundle must carry floats under "x" and "y". Setting isClick makes the next
				// onItemClick pick its slot by hit box instead of trusting the grid's position.
				Bundle data = (Bundle) msg.obj;
				clickCoordinate[0] = data.getFloat("x");
				clickCoordinate[1] = data.getFloat("y");
				isClick = true;
				break;
			case LONG_PRESS: // 长按应用
				// Acts on the grid's current selection, not on any position in the message.
				Log.d(TAG, "LONG_PRESS.position = " + apkGridView.getSelectedItemPosition());
				 appAdapter.startMyApps(getActivity(),
						 apkGridView.getSelectedItemPosition());
				break;
			case 2305:
				 // Stores isStartOne=false so that later onCreateView calls hide rightTxt. A hint
				 // that is already showing stays visible in the current view.
				 userInfo.edit().putBoolean("isStartOne", false).commit();
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// initShow attaches listeners to these views and reads the grid, so every lookup must come
		// before it.
		View rootView = inflater.inflate(R.layout.app, container, false);
		main_apk_allapp = rootView
				.findViewById(R.id.main_apk_allapp);
		main_img_app = rootView.findViewById(R.id.main_img_app);
		app_inverted = rootView
				.findViewById(R.id.main_img_app_inverted);
		gridview_inverted = rootView
				.findViewById(R.id.main_apk_gridview_inverted);
		apkGridView = rootView
				.findViewById(R.id.main_apk_gridview);
		application_txt_bg = rootView
				.findViewById(R.id.application_txt_bg);
		rightTxt = rootView.findViewById(R.id.app_txt_right);

		initShow();
		
		userInfo = getActivity().getSharedPreferences("kiwi", Context.MODE_PRIVATE);
		boolean isone=userInfo.getBoolean("isStartOne", true);
		// On the first start, or until the delayed 2305 message has been handled, the right-side
		// hint is shown with a shake animation.
		if (isone) {
			
			   handler.sendEmptyMessageDelayed(2305, 600000); //10分钟后不再出现
			
			rightTxt.setVisibility(View.VISIBLE);
			Animation shake = AnimationUtils.loadAnimation(getActivity(),
					R.anim.shake); // 加载动画资源文件
			rightTxt.setAnimation(shake);
		}else {
			rightTxt.setVisibility(View.GONE);
		}
		new SingleListener(getActivity(), handler);

		// Both SingleListener and the grid receive this fragment's handler, so any message they
		// send is processed in handleMessage above.
		apkGridView.tranHandler(handler, 0);
		return rootView;
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		// After a long-press edit of slot 4 or higher, focus goes back to the all-apps tile and
		// the reflection is rebuilt at once. For slots 0 to 3 only the grid redraws, and
		// isLongPress stays set.
		if(isLongPress && replaceNum >= 4){
			appAdapter.notifyDataSetChanged();
			Util.getFocus(main_apk_allapp);
			isLongPress = false;
			setAppDaoying(0);
		} else if(isLongPress && (replaceNum <= 3 && replaceNum >= 0)){
			appAdapter.notifyDataSetChanged();
		}
		replaceNum = -1;
		
		super.onResume();

	}

	
	/**
	 * Builds a CollectDialog whose positive button dismisses it, clears LauncherActivity.isFirst
	 * and stamps the dialog's currentTime.
	 */
	private void showDialog() {
		dialog = new CollectDialog(getActivity()) {
			@Override
			public void onSetNegativeButton() {

			}

			@Override
			public void onSetPositiveButton() {
				dismissDialog();
			}
		};

		LauncherActivity.isFirst = false;
		if (dialog != null) {
			dialog.currentTime = System.currentTimeMillis();
		}
	}

	public void setFocus() {
		Util.getFocus(main_apk_allapp);
	}

	private void initShow() {

		// The thread only posts UPDATE_DAOYING. The notifyDataSetChanged that follows runs in
		// handleMessage on appAdapter, which is assigned just below.
		new Thread(new initData()).start(); // 初始化APP的

		appAdapter = new AppAdapter(getActivity());
		apkGridView.setAdapter(appAdapter);
		apkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.d(TAG, "isClick = "+ isClick);
				// Example: slot 2 has the box {300, 40, 420, 160} and the touch lands at (350,
				// 100). All four tests pass, so position becomes 2. If no box matches, the grid's
				// position is kept; if several match, the last one wins.
				if (isClick) {
					for (int i = 0; i < 8; i++) {
						if (coordinate[i][0] <= clickCoordinate[0]
								&& coordinate[i][2] >= clickCoordinate[0]
								&& coordinate[i][1] <= clickCoordinate[1]
								&& coordinate[i][3] >= clickCoordinate[1]) {

							position = i;

						}
					}
					// Cleared so that only the click right after a recorded touch uses the hit
					// test.
					isClick = false;
				}

				apkGridView.requestFocusFromTouch();
				// A null intent marks an empty "Add" slot, since getView clears the intent when
				// the package has no app name. The picker is opened with replaceNum set to this
				// slot.
				if (appAdapter.mlistAppInfo.get(position).getIntent() == null) {
					replaceNum = position;
					apkGridView.setSelection(position);
					appAdapter.startMyApps(getActivity(), position);
				} else {
					apkGridView.setSelection(position);
					startActivity(appAdapter.mlistAppInfo.get(position)
							.getIntent());
				}
			}
		});
		apkGridView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Log.d(TAG, "apkGridView Selected="
								+ position);
						Log.d(TAG, "apkGridView.position.isFocus = "
								+ apkGridView.getChildAt(position).isFocused());
						selectedView = view;// 选择的view
						// setDataSetChanged only records the index. The notifyDataSetChanged below
						// is what redraws the highlight and the marquee.
						selectedPosition = position;
						Util.getFocus(apkGridView);
						apkGridView.setSelected(position);
						appAdapter
								.setDataSetChanged(position);
						appAdapter.notifyDataSetChanged();

						setAnimation(view);
						if (isFirstSelect) { // 首次选中时记录各图标的点击区域

							// Example: an item spans x 0 to 200, so its centre is 100, and its
							// image is 120 wide, so x_large is 60; the box then runs from 40 to
							// 160. Child index i is taken as slot i, and long division drops any
							// half pixel.
							coordinate = new float[8][4];
							for (int i = 0; i < 8; i++) {

								View gridItem = apkGridView.getChildAt(i);// 中心点
																			// （x,y）

								long x = (gridItem.getRight() + gridItem
										.getLeft()) / 2;
								long y = (gridItem.getBottom() + gridItem.getTop()) / 2;
								View gridImage = gridItem
										.findViewById(R.id.imv_apk_img);
								long x_large = (gridImage.getRight() - gridImage
										.getLeft()) / 2;
								long y_large = (gridImage.getBottom() - gridImage
										.getTop()) / 2;
								coordinate[i][0] = x - x_large;
								coordinate[i][1] = y - y_large;
								coordinate[i][2] = x + x_large;
								coordinate[i][3] = y + y_large;

							}
							isFirstSelect = false;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
		apkGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.d(TAG, "onItemLongClick");
				// Only records the slot and selects it. Returning true consumes the long click, so
				// onItemClick does not follow.
				replaceNum = position;
				apkGridView.setSelection(position);
				return true;
			}
		});
		apkGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {

					apkGridView.bringToFront();
					// The first focus gain keeps the current selection and does not read
					// rightFlag.
					if (isFirstFocus) {
						isFirstFocus = false;

					} else {
						int pos = 0;
						if ((screenWidth == 1280) && (screenHeight == 672)) {
							pos = 4;
						}
						if (rightFlag) {

							Log.d(TAG, "apkGridView.Focus.pos = " + pos);
							apkGridView.setSelection(pos);
							appAdapter
									.setDataSetChanged(pos);
							selectedView = apkGridView.getChildAt(pos);
							appAdapter.notifyDataSetChanged();
							setAnimation(selectedView);

						}
						rightFlag = false;
					}
					// mLauncherHandler must be set through setLauncherHandler before the grid or
					// the tile can gain focus.
					mLauncherHandler.sendEmptyMessage(UPDATE_TITLE);
				} else {
					Log.d(TAG, "apkGridView.lostFocus");
					if (selectedView != null) {
						// Forgetting manimationSet means the next setAnimation does not shrink an
						// icon whose enlargement has already been cleared.
						selectedView.clearAnimation();
						manimationSet = null;
					}
				}
			}
		});

		
		// main_apk_allapp 设置聚焦
		main_apk_allapp
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Focus swaps in the highlighted backgrounds and raises the tile above the
					// grid; losing focus restores the plain ones and stops the tile animation.
					main_apk_allapp.setBackgroundResource(R.drawable.all_app_h);
					application_txt_bg.setBackgroundResource(R.drawable.application_txtbg_sel);
					main_apk_allapp.bringToFront();
					
					new Util().setAnimation(main_apk_allapp);
					
					mLauncherHandler.sendEmptyMessage(UPDATE_TITLE);
				}else {
					main_apk_allapp.setBackgroundResource(R.drawable.transparent);
					application_txt_bg.setBackgroundResource(R.drawable.application_txtbg);
					main_apk_allapp.clearAnimation();
				}
			}
		
		});
		
		
		// 点击进入所有应用
		main_apk_allapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "main_apk_all.click");
				Util.getFocus(main_apk_allapp);
				startActivity(new Intent(getActivity(), MyAppsActivity.class));
			}
		});
		// Both reflections are posted 500 ms later. Views measure zero before layout, and a
		// zero-sized createBitmap would throw into the catch blocks.
		setAllAppDaoying(500);
		setAppDaoying(500);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		System.out.println("screenWidth==" + screenWidth + ";screenHeight="
				+ screenHeight);
	}

	/* All App图标倒影 */
	public void setAllAppDaoying(int time) {
		// Copies the bottom strip of main_img_app, 100 rows or 50 on 1280x672, and shows its
		// mirror in app_inverted. Example: with an image 300 tall and a strip of 100, the copy
		// starts at y 200.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					int stripHeight = 100;
					if ((screenWidth == 1280) && (screenHeight == 672)) {
						stripHeight = 50;
					}
					// getDrawingCache returns a bitmap only while the cache is enabled. The cache
					// is destroyed again after the copy so it does not linger.
					main_img_app.setDrawingCacheEnabled(true);
					Bitmap screen;
					screen = Bitmap.createBitmap(main_img_app
							.getDrawingCache(), 0, main_img_app.getHeight()
							- stripHeight, main_img_app.getWidth(), stripHeight);

					app_inverted.setMinimumWidth(main_img_app.getWidth());
					app_inverted.setImageBitmap(Util
							.getReflectedBitmap(screen));
					main_img_app.setDrawingCacheEnabled(false);
					main_img_app.destroyDrawingCache();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, time);
	}

	/* App图标倒影 */
	private void setAppDaoying(int time) {
		// Each run first moves focus to the all-apps tile, then replaces the grid reflection with
		// a fresh one.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					Util.getFocus(main_apk_allapp);
					int stripHeight = 150;
					// The strip height is taken from the bottom of the grid. With height 400 and
					// stripHeight 150, the strip starts at y 250 and is 150 tall. The grid must be
					// at least stripHeight tall, otherwise createBitmap throws and the catch below
					// skips the reflection.
					if ((screenWidth == 1280) && (screenHeight == 672)) {
						stripHeight = 100;
					}
					// The ImageView is cleared before the old bitmap is recycled, so it never
					// draws a recycled bitmap.
					if (appGridinverted != null
							&& !appGridinverted.isRecycled()) {
						gridview_inverted
								.setImageBitmap(null);
						appGridinverted.recycle();
						appGridinverted = null;
					}
					if (appGridscreen != null && !appGridscreen.isRecycled()) {
						appGridscreen.recycle();
						appGridscreen = null;
					}
					apkGridView.setDrawingCacheEnabled(true);
					appGridscreen = Bitmap.createBitmap(apkGridView
							.getDrawingCache(), 0, apkGridView.getHeight()
							- stripHeight, apkGridView.getWidth(), stripHeight);
					appGridinverted = Util
							.getReflectedBitmap(appGridscreen);
					gridview_inverted
							.setMinimumWidth(apkGridView
									.getWidth());
					gridview_inverted
							.setImageBitmap(appGridinverted);
					apkGridView.setDrawingCacheEnabled(false);
					apkGridView.destroyDrawingCache();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, time);
	}

	/**
	 * run only posts UPDATE_DAOYING, so the adapter refresh and reflection happen on the handler's
	 * thread, not this one.
	 */
	public class initData extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(Util.UPDATE_DAOYING);
			super.run();
		}
	}

	/**
	 * Backs exactly eight slots. The first construction seeds "app_info" from default_myapps_pkg,
	 * and getView resolves each stored package into an icon, a label and the launch intent kept in
	 * mlistAppInfo.
	 */
	public class AppAdapter extends BaseAdapter {
		Context mContext;
		public ArrayList<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();
		/**
		 * -1 means no slot is highlighted.
		 */
		private int selected = -1;
		private final int dataCount = 8;
		viewHolder vHolder = null;
		private SharedPreferences userInfo;
		private String[] default_myapps_pkg;
		private TypedArray default_myapp_drawable;
		/**
		 * Shared by all items, so the hold time is measured from the last ACTION_DOWN on any slot.
		 */
		long downCurrent; // 按下的事件

		public AppAdapter() {
			super();

		}

		public AppAdapter(Context context) {
			super();
			this.mContext = context;
			default_myapps_pkg = mContext.getResources().getStringArray(
					R.array.default_myapps_pkg);
			default_myapp_drawable = mContext.getResources()
					.obtainTypedArray(R.array.default_myapp_drawable);
			userInfo = mContext.getSharedPreferences("app_info",
					Context.MODE_PRIVATE);
			boolean datainit = userInfo.getBoolean("init", false);
			// Runs only while "init" is false, and default_myapps_pkg needs at least eight entries
			// or the loop throws.
			if (!datainit) {
				for (int i = 0; i < dataCount; i++) {
					userInfo.edit().putString(i + "", default_myapps_pkg[i])
							.commit();
				}
				userInfo.edit().putBoolean("init", true).commit();
			}
			// Eight placeholders whose intents stay null until getView binds each slot.
			for (int i = 0; i < dataCount; i++) {
				mlistAppInfo.add(new AppInfo());
			}
		}

		@Override
		public int getCount() {
			return dataCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setDataSetChanged(final int selected) {
			this.selected = selected;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// vHolder is a field, so setAddTarget always edits the holder of the item being bound
			// right now.
			if (convertView == null) {
				vHolder = new viewHolder();
				convertView = View.inflate(mContext, R.layout.app_item, null);
				vHolder.imageViewSel = convertView
						.findViewById(R.id.imv_apk_img_sel);
				vHolder.imageView = convertView
						.findViewById(R.id.imv_apk_img);
				vHolder.imageViewBg = convertView
						.findViewById(R.id.imv_apk_img_bg);
				vHolder.textView = convertView
						.findViewById(R.id.txt_apk_dcs);
				convertView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}
			if (selected == position) {
				vHolder.imageViewBg
						.setBackgroundResource(R.drawable.apk_item_bg_h);
				vHolder.textView.setSelected(true); // 选中后跑马灯

			} else {
				vHolder.imageViewBg.setBackgroundResource(R.drawable.transparent);
				vHolder.textView.setSelected(false);// 不选中时跑马灯则停止
			}
			String pkg = userInfo.getString(String.valueOf(position), null);
			String appName = Util.getProgramNameByPackageName(mContext, pkg);
			Log.d(TAG, "pkg = " + pkg + " , appName = "+ appName);
			if (appName != null) {
				Drawable drawable = Util.getProgramIcoByPackageName(mContext,
						pkg);

				// A package found in the default list shows the bundled drawable at the same index
				// instead of the installed app's icon.
				int pos = checkDefaultTd(pkg);
				if (pos >= 0) {
					vHolder.imageViewSel.setImageResource(default_myapp_drawable
							.getResourceId(pos, 0));
				} else {
					vHolder.imageViewSel.setImageDrawable(drawable);
				}
				vHolder.textView.setText(appName);
				mlistAppInfo.get(position).setIntent(
						Util.getIntent(mContext, pkg));
			} else {
				// A removed app leaves no intent behind, so choosing the slot fills it again.
				mlistAppInfo.get(position).setIntent(null);
				setAddTarget();
			}
			vHolder.imageViewBg.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down selects the slot and starts a timer. An up more than 2000 ms later
					// opens the picker and consumes the event; any other event returns false and
					// passes on.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						apkGridView.setSelection(position);
						downCurrent = System.currentTimeMillis();
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						long upCurrent = System.currentTimeMillis();
						if((upCurrent - downCurrent) > 2000){ // 长按2000毫秒执行
							replaceNum = position;
					         startMyApps(mContext, position);
					        return true;
						}
					}
					return false;
				}
			});
			return convertView;
		}

		@SuppressLint("ResourceAsColor")
		public void setAddTarget() {
			vHolder.imageView.setImageResource(R.drawable.apk_item_bg);
			vHolder.imageViewSel.setImageResource(R.drawable.app_add);
			vHolder.textView.setText("Add");
		}
		
		 /**
         * 启动MyAppsActivity
         */
        public void startMyApps(Context mContext, int position) {
        	// Sets replaceNum before starting the picker, so onResume can tell which slot was
        	// edited.
        	replaceNum = position;
            Intent intent = new Intent(mContext, MyAppsActivity.class);
            intent.putExtra("AppSelect", true);
            mContext.startActivity(intent);
        }
		
		/**
		 * Returns the index of the first match, or -1 if there is none. selPkg must be non-null,
		 * which holds here because getView calls it only when an app name was found.
		 */
		public int checkDefaultTd(String selPkg) {
			for (int i = 0; i < default_myapps_pkg.length; i++) {
				if (selPkg.equals(default_myapps_pkg[i])) {
					return i;
				}
			}
			return -1;
		}

		class viewHolder {
			ImageView imageViewSel;
			ImageView imageView;
			ImageView imageViewBg;
			MyTextView textView;
		}
	}
	/**
	 * add animation for icons
	 * */
	public void setAnimation(View view) {

		try {
			if (view != null) {
				// Example: the previous icon sits at scale 1.1. Adding 1.1 to 0.90909 to its set
				// runs from 1.0×1.1=1.1 down to 1.1×0.90909≈1.0, so that icon returns to normal
				// size. The new icon then grows from 1.0 to 1.1 and stays there because of
				// setFillAfter.
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation;
				apkGridView.bringToFront();
				if (manimationSet != null && manimationSet != animationSet) {
					scaleAnimation = new ScaleAnimation(1.1f, 0.90909f, 1.1f,
							0.90909f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setDuration(500);
					manimationSet.addAnimation(scaleAnimation);
					manimationSet.setFillAfter(true);
					manimationView.startAnimation(manimationSet);
				}
				scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				animationSet.addAnimation(scaleAnimation);
				animationSet.setFillAfter(true);
				view.startAnimation(animationSet);
				manimationSet = animationSet;
				manimationView = view;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mLauncherHandler; // 通知LauncherActivity

	public void setLauncherHandler(Handler mHandler) {
		mLauncherHandler = mHandler;
	}
	public boolean isMainApkFocused() {
		return main_apk_allapp.isFocused();
	}
	/**
	 * Updated from onItemSelected with the grid's last selected position.
	 */
	int selectedPosition = -1;
	/**
	 * Cleared by the grid's first focus gain, which skips the rightFlag repositioning.
	 */
	boolean isFirstFocus = true;
}
