/*
 * A TextView that renders its text in the Arial font bundled in the app's assets.
 */
package com.draviria.launcher.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	private static final String TAG = "MyTextView";
	/**
	 * Field initializers run after the TextView constructor, so getContext already works here;
	 * each instance loads the font anew.
	 */
	private Typeface textType = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf");

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(textType);
	}

}
