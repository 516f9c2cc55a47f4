package com.draviria.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Tip shown before the first app is chosen for a slot. It shows itself when constructed: OK calls
 * onSetPositiveButton(), cancelling it (Back) calls onSetNegativeButton().
 */
public abstract class CollectDialog extends Dialog {
	public long currentTime;

	public CollectDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.switch_dialog);
		findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSetPositiveButton();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onSetNegativeButton();
			}
		});
		show();
	}

	public abstract void onSetPositiveButton();

	public abstract void onSetNegativeButton();

	public void dismissDialog() {
		dismiss();
	}
}
