/*
 * Static helpers for a launcher: checking the active network, forcing focus onto a view, building
 * a faded upside-down copy of a bitmap, and resolving a launch intent, label or icon from a
 * package string. Package strings containing the googleVoice package are read as "package#class"
 * pairs and resolved through an explicit component, while all others go to the PackageManager by
 * package name. The two instance methods animate a scale-up and keep the last AnimationSet in
 * manimationSet, so the next call can append a reversing scale to it.
 */
package com.draviria.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class Util {
	private static String TAG = "Util";
	public static final int UPDATE_TIME = 0x111;
	public static final int UPDATE_NET = 0x112;
	public static final int UPDATE_APPINFO = 0x113;
	public static final int UPDATE_ALL_APPINFO = 0x114;
	public static final int UPDATE_DAOYING = 0x115;
	public static final int PRESS_HOME = 0x116;
	public AnimationSet manimationSet;

	// true:open network, false:close network
	public static boolean isOpenNetwork(Context mContext) {

		// getActiveNetworkInfo is null when there is no default network, so false is returned then
		// instead of dereferencing it.
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}

	/**
	 * Returns the ConnectivityManager type constant of the active network, or -1 when the context
	 * is null or no network is active and available.
	 */
	public static int getConnectedType(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				Log.i(TAG, "NetWorkType = " + mNetworkInfo.getType());
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	/**
	 * Makes the view focusable in both key and touch mode before requesting focus, so the request
	 * is not refused while the device is in touch mode.
	 */
	public static void getFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.requestFocusFromTouch();
	}

	/**
	 * draw the reflection bitmap
	 * 
	 * @param mBitmap
	 *            the original bitmap
	 * @return the reflected bitmap
	 */
	public static Bitmap getReflectedBitmap(Bitmap mBitmap) {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();

		// create flip matrix
		Matrix matrix = new Matrix();
		// Scaling y by -1 flips the image upside down; createBitmap applies the matrix, so the
		// copy keeps the source width and height.
		matrix.preScale(1, -1);

		// create reflection bitmap
		Bitmap mReflectedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);

		// create canvas
		Canvas mCanvas = new Canvas(mReflectedBitmap);

		// create paint
		Paint mPaint = new Paint();
		Shader mShader = new LinearGradient(0, 0, 0, mReflectedBitmap.getHeight(), 0xA0FFFFFF, 0x00FFFFFF, Shader.TileMode.MIRROR);

		mPaint.setShader(mShader);
		// DST_IN keeps the flipped pixels but multiplies their alpha by the gradient's, so the
		// copy starts at about 63% opacity (0xA0 of 0xFF) at the top and fades to transparent at
		// the bottom.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mCanvas.drawRect(0, 0, width, height, mPaint);

		// get reflected bitmap
		mBitmap.recycle();
		// The source bitmap has been recycled, so callers must not draw or reuse the bitmap they
		// passed in; only this returned copy is usable.
		return mReflectedBitmap;
	}

	/**
	 * set the scale animation
	 * 
	 */
	public void setAnimation(View view, boolean isClear) {
		if (view == null) {
			return;
		}
		try {
			AnimationSet animationSet = new AnimationSet(true);
			// The set stored by the previous call ends at scale 1.1; adding a 1.1 to 0.90909 scale
			// and restarting it on this view gives combined factors 1 x 1.1 = 1.1 at start and 1.1
			// x 0.90909, about 1.0, at the end.
			if (manimationSet != null && manimationSet != animationSet) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 0.90909f, 1.1f, 0.90909f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				manimationSet.addAnimation(scaleAnimation);
				manimationSet.setFillAfter(true);
				view.startAnimation(manimationSet);
			}
			// With isClear true only that shrink runs; otherwise a new 1 to 1.1 scale replaces it
			// on the view and fillAfter holds the view enlarged.
			if (!isClear) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				animationSet.addAnimation(scaleAnimation);
				animationSet.setFillAfter(true);
				view.startAnimation(animationSet);
			}
			// Stored even when isClear left it empty; the next call appends its shrinking scale to
			// whichever set is held here.
			manimationSet = animationSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAnimation(View view) {
		if (view == null) {
			return;
		}
		try {
			AnimationSet animationSet = new AnimationSet(true);
			if (manimationSet != null && manimationSet != animationSet) {
				// Same scheme with 1.06: the combined end factor 1.06 x 0.943, about 0.9996,
				// brings the view back to roughly its own size; no duration is set on these
				// scales.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.06f, 0.943f, 1.06f, 0.943f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				manimationSet.addAnimation(scaleAnimation);
				manimationSet.setFillAfter(true);
				view.startAnimation(manimationSet);
			}

			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.06f, 1, 1.06f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setFillAfter(true);
			view.startAnimation(animationSet);
			manimationSet = animationSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String googleVoice = "com.google.android.googlequicksearchbox";

	/**
	 * For googleVoice strings the text before the last '#' is the package and the text after it
	 * the class; with no '#', substring throws and the bare Intent created above is returned.
	 * Otherwise the result is the PackageManager launch intent, which is null when the package has
	 * no launcher activity.
	 */
	public static Intent getIntent(Context mContext, String packageName) {
		Intent intent = null;
		try {
			intent = new Intent();
			if (packageName.contains(googleVoice)) {
				String pkg = packageName.substring(0, packageName.lastIndexOf("#"));
				String cls = packageName.substring(packageName.lastIndexOf("#") + 1, packageName.length());
				intent.setAction(Intent.ACTION_VIEW);
				ComponentName component = new ComponentName(pkg, cls);
				intent.setComponent(component);
			} else {
				PackageManager pm = mContext.getPackageManager();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent = pm.getLaunchIntentForPackage(packageName);
			}
		} catch (Exception ex) {
		}
		return intent;
	}

	/**
	 * Returns the activity label for a googleVoice "package#class" string, or the application
	 * label otherwise; any failure, such as an unknown package or an unresolvable component, is
	 * logged and null is returned.
	 */
	public static String getProgramNameByPackageName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		String name = null;
		try {

			if (packageName.contains(googleVoice)) {
				Intent intent = new Intent();
				String pkg = packageName.substring(0, packageName.lastIndexOf("#"));
				String cls = packageName.substring(packageName.lastIndexOf("#") + 1, packageName.length());
				intent.setAction(Intent.ACTION_VIEW);
				ComponentName component = new ComponentName(pkg, cls);
				intent.setComponent(component);
				ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				name = resolveInfo.loadLabel(pm).toString();
			} else {
				name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
						.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Resolves the icon the same way getProgramNameByPackageName resolves the label, returning
	 * null when resolution fails.
	 */
	public static Drawable getProgramIcoByPackageName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Drawable name = null;
		try {

			if (packageName.contains(googleVoice)) {
				Intent intent = new Intent();
				String pkg = packageName.substring(0, packageName.lastIndexOf("#"));
				String cls = packageName.substring(packageName.lastIndexOf("#") + 1, packageName.length());
				intent.setAction(Intent.ACTION_VIEW);
				ComponentName component = new ComponentName(pkg, cls);
				intent.setComponent(component);
				ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				name = resolveInfo.loadIcon(pm);
			} else {
				name = pm.getApplicationIcon(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
}
