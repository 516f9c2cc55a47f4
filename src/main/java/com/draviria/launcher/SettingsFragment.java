/*
 * Shows an eight-tile settings grid whose tiles each start an activity named by two parallel
 * string arrays of package and class names, and highlights the selected tile through the adapter's
 * selected index. Messages sent to the handler given to the grid either go on to the launcher
 * handler or record a touch point, which makes the next item click find its tile by hit-testing
 * the tile bounds saved on first selection. Two seconds after setup, a mirrored copy of the grid's
 * bottom strip is put into an image view. setLauncherHandler must be called before any back/home
 * message arrives.
 */
package com.draviria.launcher;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draviria.launcher.util.Util;
import com.draviria.launcher.view.MyCoverGridView;
import com.draviria.launcher.view.MyTextView;

public class SettingsFragment extends Fragment {
	private final String TAG = "SettingsFragment";
	/**
	 * Message codes for the grid's handler; BACK_AND_HOME is forwarded to the launcher handler
	 * under the same code.
	 */
	private final int BACK_AND_HOME = 3;
	private final int COORDINATE_XY = 4;
	private Util util = new Util();
	private MyCoverGridView setting_grid;
	private SettingsAdapter setAdapter;
	private ImageView grid_inverted;
	private Bitmap inverted;
	/**
	 * Static, so the position saved when the grid loses focus is still there in a new instance of
	 * this fragment.
	 */
	private static long oldPos;
	private View oldView;
	/**
	 * Per tile, the bounds [left, top, right, bottom] of its item background, centred on the tile
	 * centre; null until the first selection fills it.
	 */
	private float[][] coordinate;
	private boolean isFirstSelect = true;
	/**
	 * Last reported touch point as {x, y}; isClick marks it as unused, so the next item click
	 * hit-tests it.
	 */
	private float[] clickCoordinate = new float[2];
	private boolean isClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.setting, container, false);
		grid_inverted = rootView.findViewById(R.id.setting_grid_inverted);
		setting_grid = rootView.findViewById(R.id.setting_grid);
		setting_grid.tranHandler(handler, 1);
		initShow();
		return rootView;
	}
	
	public void setFocus(){
		Util.getFocus(setting_grid);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_AND_HOME:
				mLauncherHandler.sendEmptyMessage(BACK_AND_HOME);
				break;
			case COORDINATE_XY:
				// The payload is a Bundle carrying float keys "x" and "y".
				Bundle data = (Bundle) msg.obj;
				clickCoordinate[0] = data.getFloat("x");
				clickCoordinate[1] = data.getFloat("y");
				isClick = true;
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	public void onResume() {
		// Rebuilds the tiles so the highlight matches the current selected index when the fragment
		// returns to view.
		setAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private void initShow() {
		setAdapter = new SettingsAdapter(getActivity(), setting_grid);
		setting_grid.setAdapter(setAdapter);
		setting_grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				Log.d(TAG,"isClick = "+isClick);
				if(isClick){
					// Finds the tile whose bounds hold the touch point, and the last match wins.
					// If none holds it, pos stays as delivered. Example: bounds [20, 40, 180, 200]
					// and touch (100, 120) give pos = i.
					for (int i = 0; i < 8; i++) {
						if(coordinate[i][0] <= clickCoordinate[0] && coordinate[i][2] >= clickCoordinate[0]){
							if(coordinate[i][1] <= clickCoordinate[1] && coordinate[i][3] >= clickCoordinate[1]){
								pos = i;
							}
						}
					}
					
					// Cleared so that later clicks without a new touch point, such as key presses,
					// use the delivered position.
					isClick = false;
				}
				
				setting_grid.setSelection(pos);
				// pos indexes both arrays, so each must have at least eight entries in tile order.
				setAdapter.openSetting(
						getResources().getStringArray(
								R.array.default_settings_pkg)[pos],
						getResources().getStringArray(
								R.array.default_settings_cls)[pos]);
			}
			
		});
		
		setting_grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> listView, View view,
					int pos, long id) {
				Log.d(TAG, "settingridView Selected=" + pos);
				setting_grid.setSelected(pos);
				// Stores the index the adapter highlights, then redraws so only this tile shows
				// the highlighted background.
				setAdapter.setDataSetChanged(pos);
				setAdapter.notifyDataSetChanged();
				util.setAnimation(view, false);

				if (isFirstSelect) {
					// Computed once, on the first selection, because by then the eight children
					// are laid out. getChildAt counts only visible children. Example: a child
					// spanning 0..200 with a background 160 wide gives x = 100, x_large = 80,
					// bounds 20..180. The values are integers, so odd sizes round down.
					coordinate = new float[8][4];
					for(int i=0;i<8;i++){
						View childView = setting_grid.getChildAt(i);
						long x = (childView.getRight() + childView.getLeft())/2;
						long y = (childView.getBottom() + childView.getTop())/2;
						View itemBgView = childView.findViewById(R.id.setting_item_bg_img);
						long x_large = (itemBgView.getRight() - itemBgView.getLeft())/2;
						long y_large = (itemBgView.getBottom() - itemBgView.getTop())/2;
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
		
		setting_grid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// On regaining focus, restores the selection and highlight saved when focus
					// was lost.
					setting_grid.setSelected((int) oldPos);
					setAdapter.setDataSetChanged((int) oldPos);
					util.setAnimation(setting_grid.getChildAt((int) oldPos),
							false);
					setAdapter.notifyDataSetChanged();
				} else {
					// -1 matches no position, so no tile is highlighted while the grid is
					// unfocused.
					setAdapter.setDataSetChanged(-1);
					setAdapter.notifyDataSetChanged();
					oldView = setting_grid.getSelectedView();
					// getItemId returns the position, so the selected id is the tile index.
					oldPos = setting_grid.getSelectedItemId();
					if (oldView != null) {
						oldView.clearAnimation();
						util.manimationSet = null;
					}
				}
			}
		});

		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		final int screenWidth = display.getWidth();
		final int screenHeight = display.getHeight();
		// The 2000 ms delay lets the grid lay out and draw before its drawing cache is captured.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int stripHeight = 150;
				try {
					// A 1280x672 display uses a 100-pixel strip; all other sizes use 150.
					if(screenWidth == 1280 && screenHeight == 672){
						stripHeight = 100;
					}else{
						stripHeight = 150;
					}
					setting_grid.setDrawingCacheEnabled(true);
					Bitmap mBitmap = setting_grid.getDrawingCache();
					// Crops the bottom stripHeight pixels across the full grid width. A grid
					// shorter than stripHeight makes this throw, and the catch below absorbs it.
					Bitmap screen = Bitmap.createBitmap(
							mBitmap,
							0,
							setting_grid.getHeight() - stripHeight,
							setting_grid.getWidth(),
							stripHeight);
					mBitmap.recycle();
					// Util builds the reflected image from the cropped strip; it is stretched to
					// at least the grid's width below.
					inverted = Util.getReflectedBitmap(screen);
					grid_inverted
							.setMinimumWidth(setting_grid.getWidth());
					grid_inverted.setImageBitmap(inverted);
					setting_grid.setDrawingCacheEnabled(false);
					setting_grid.destroyDrawingCache();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000);
	}
	
	private Handler mLauncherHandler = null;
	public void setLauncherHandler(Handler mHandler) {
		mLauncherHandler = mHandler;
	}

	public class SettingsAdapter extends BaseAdapter {
		private Context mContext;
		private MyCoverGridView setting_grid;
		/**
		 * Index of the highlighted tile; -1 highlights none.
		 */
		private int selected = -1;
		private int[] ItemIco = new int[] { R.drawable.set_wifi_ico,
				R.drawable.set_eth_ico, R.drawable.set_display_ico,
				R.drawable.set_moreset_ico, R.drawable.set_app_ico,
				R.drawable.set_canle_ico, R.drawable.set_upgrade_ico,
				R.drawable.set_lang_ico };
		viewHolder vHolder = null;

		public SettingsAdapter() {

		}

		public SettingsAdapter(Context c, MyCoverGridView setting_grid) {
			mContext = c;
			this.setting_grid = setting_grid;
		}

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setDataSetChanged(int selected) {
			this.selected = selected;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a tile and caches its views in a holder only when no recycled view is
			// given; otherwise it reuses the holder's views.
			if (convertView == null) {
				vHolder = new viewHolder();
				convertView = View.inflate(mContext, R.layout.settings_item, null);
				vHolder.imageView = convertView.findViewById(R.id.imv_set_img);
				vHolder.imageViewBg = convertView.findViewById(R.id.imv_set_bg);
				vHolder.textView = convertView.findViewById(R.id.txt_set_dcs);
				vHolder.itemBg = convertView.findViewById(R.id.setting_item_bg_img);
				convertView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}
			
			vHolder.itemBg.setBackgroundResource(R.drawable.setting_item_bg);
			vHolder.imageView.setImageResource(ItemIco[position]);
			String txt = mContext.getResources().getStringArray(
					R.array.default_settings_font)[position];
			vHolder.textView.setText(txt);
			// Touching a tile moves the grid selection to it. Returning false lets the touch carry
			// on to the grid's own click handling.
			vHolder.imageViewBg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setting_grid.setSelection(position);
					return false;
				}
			});
			// Only the tile at the selected index gets the highlighted background; all others are
			// transparent.
			if(selected == position){
				vHolder.imageViewBg
						.setBackgroundResource(R.drawable.setting_item_bg_h);
			}else{
				vHolder.imageViewBg
						.setBackgroundResource(R.drawable.transparent);
			}
			return convertView;
		}

		/**
		 * Starts the named component with ACTION_MAIN. Any failure, such as a missing activity, is
		 * printed and otherwise ignored.
		 */
		public void openSetting(String pkg, String cls) {
			try {
				Intent intent = new Intent();
				ComponentName cm = new ComponentName(pkg, cls);
				intent.setComponent(cm);
				intent.setAction(Intent.ACTION_MAIN);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Caches the four views of one tile so getView skips findViewById on recycled views.
		 */
		class viewHolder {
			ImageView imageView;
			ImageView imageViewBg;
			ImageView itemBg;
			MyTextView textView;
		}
	}
}
