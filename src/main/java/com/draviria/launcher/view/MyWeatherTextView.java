/*
 * A TextView that renders in the bundled Arial asset font and holds a list of string maps handed
 * in through setData.
 */
package com.draviria.launcher.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyWeatherTextView extends TextView {

	private static final String TAG = "MyTextView";
	private Typeface textType;
	private ArrayList<HashMap<String,String>> arrayList;

	public MyWeatherTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "MyTextView()");
		
		// Loaded after super returns, when the context is available; a missing asset makes
		// createFromAsset throw.
		textType = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf");
		this.setTypeface(textType);
	}
    
	public void setData(ArrayList<HashMap<String,String>> arrayList){
		this.arrayList = arrayList;
	}
    
}
