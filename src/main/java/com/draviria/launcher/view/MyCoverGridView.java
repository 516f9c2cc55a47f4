/*
 * A GridView that draws its selected cell above the others and reports presses to a Handler set
 * through tranHandler. The handleType passed there decides what is sent: 0 gets long-press
 * messages from holding Enter or the center key over 4 s, or a touch held over 2.5 s; 1 gets a
 * message on Back or Move Home; 0, 1 and 2 get the touch coordinates of every event other than
 * down, up or cancel. Touch long presses are timed by a TimerTask on a background thread, which
 * shares the volatile isStop and isLongPress flags with onTouchEvent.
 */
package com.draviria.launcher.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.draviria.launcher.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class MyCoverGridView extends GridView {
	private static final String TAG = "MyCoverGridView";
	private final int LONG_PRESS = 5;
	private final int BACK_AND_HOME = 3;
	private final int COORDINATE_XY = 4;
	private int appHandleFlag = 0;
	private int settingHandleFlag = 1;
	private int position = 0;
	/**
	 * An item position set from outside; while it is negative, the grid's own selected position
	 * decides which child is drawn last.
	 */
	private int selected = -1;
	private Handler handler;

	public MyCoverGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public void setSelection(int position) {
		Util.getFocus(this);
		super.setSelection(position);
	}

	@Override
	protected void setChildrenDrawingOrderEnabled(boolean enabled) {
		super.setChildrenDrawingOrderEnabled(enabled);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		Log.i(TAG, "gainFocus=" + gainFocus + ";direction=" + direction);
		if (gainFocus) {
			// Raising the grid above its siblings keeps its children from being drawn under
			// neighbouring views.
			bringToFront();
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {

		// Swaps the selected child with the last drawing slot. Example: 5 children, selected item
		// 7, first visible 5 gives position 2, so slot 4 draws child 2 and slot 2 draws child 4; a
		// position past the last child is clamped to it, and a negative one leaves the order
		// unchanged.
		if (selected < 0) {
			position = this.getSelectedItemPosition() - this.getFirstVisiblePosition();

		} else {
			position = selected - this.getFirstVisiblePosition();
		}

		// draw the selected child last so it stays on top
		if (position >= 0) {
			if (i == childCount - 1) {
				if (position > i) {
					position = i;
				}
				i = position;
			} else if (i == position) {
				i = childCount - 1;
			}
		}

		return i;
	}

	long start = 0;
	long end = 0;
	/**
	 * 2 matches neither flag, so until tranHandler sets 0 or 1 no long-press or back messages are
	 * sent.
	 */
	private int handleType = 2;
	long startMouse = 0;
	long endMouse = 0;
	volatile boolean isStop = false;
	volatile boolean isLongPress = false;
	Timer timer = null;
	MyTimerTask task = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// start survives key repeats and is cleared in onKeyUp, so end - start is how long the
			// key has been held; every repeat after 4000 ms sends another LONG_PRESS.
			if (start == 0) {
				start = System.currentTimeMillis();
				Log.d(TAG, "myCoverGridView.onKeyDown.start = " + start);
			}
			end = System.currentTimeMillis();
			if ((end - start) > 4000) {
				Log.d(TAG, "myCoverGridView.onKeyDown.end = " + end);
				Log.d(TAG, "end - start = " + (end - start));
				if (handler != null && handleType == appHandleFlag) {
					handler.sendEmptyMessage(LONG_PRESS);
				}

			}
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MOVE_HOME)) {
			if (handler != null && handleType == settingHandleFlag) {
				handler.sendEmptyMessage(BACK_AND_HOME);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp");
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			start = 0;
		}

		return super.onKeyUp(keyCode, event);
	}

	public void tranHandler(Handler handler, int handleType) {
		this.handler = handler;
		this.handleType = handleType;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = false;
		Log.d(TAG, "ev = " + ev.getAction());
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startMouse = System.currentTimeMillis();
			// A daemon timer runs the task at once; it loops until ACTION_UP or ACTION_CANCEL sets
			// isStop.
			isStop = false;
			timer = new Timer(true);
			task = new MyTimerTask();
			timer.schedule(task, 0);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			isStop = true;
			timer.cancel();
			timer = null;
			task.cancel();
			// Once a long press was reported, the up or cancel event is consumed here and not passed
			// to the GridView.
			if (isLongPress) {
				isLongPress = false;
				isStop = false;
				return flag;
			}

		} else {
			try {
				if (handleType == appHandleFlag || handleType == settingHandleFlag || handleType == 2) {
					Log.d(TAG, "onTouchEvent.(x,y) = " + ev.getX() + " , " + ev.getY());
					// The Bundle travels as the message obj under keys "x" and "y"; a null handler
					// throws here and the exception is caught.
					Bundle data = new Bundle();
					data.putFloat("x", ev.getX());
					data.putFloat("y", ev.getY());
					handler.sendMessage(handler.obtainMessage(COORDINATE_XY, data));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		flag = super.onTouchEvent(ev);
		return flag;
	}

	// polls until the touch ends or has lasted long enough to count as a long press
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Log.d(TAG, "run.isStop = " + isStop);
			// Spins until ACTION_UP or ACTION_CANCEL sets isStop, or 2500 ms pass; then it flags
			// the long press so onTouchEvent swallows the matching up event.
			while (!isStop) {
				endMouse = System.currentTimeMillis();
				if ((endMouse - startMouse) > 2500) {
					isStop = true;
					isLongPress = true;
					if (handler != null && handleType == appHandleFlag) {
						handler.sendEmptyMessage(LONG_PRESS);
					}
				}
			}
		}

	}
}
