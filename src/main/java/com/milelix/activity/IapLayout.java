package com.milelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;

import com.milelix.iap.IapCallBack;
import com.milelix.iap.IapClass;
import com.milelix.tools.FParame;

public class IapLayout {

	public static final String TAG = "AppPurchase";
	private static Activity activity;
	private static Context context;
	public static RelativeLayout rootlayout;
	Dialog puppyDialog;
	static IapClass iapDoIt;

	public void ShowDog(Activity mactivity) {
		activity = mactivity;
		context = mactivity;
		puppyDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		puppyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		puppyDialog.setContentView(activity.getLayoutInflater().inflate(
				FParame.Rr(context, "layout", "iap"), null));
		puppyDialog.show();

		puppyDialog.getWindow().setGravity(Gravity.CENTER);
		puppyDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		puppyDialog.getWindow().setContentView(
				activity.getLayoutInflater().inflate(
						FParame.Rr(context, "layout", "iap"), null));

		// Swallow all keys so the dialog cannot be dismissed while purchasing
		puppyDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				return true;
			}
		});

		IapCallBack iCallBack = new IapCallBack(){
			@Override
			public void IapFinish(String msg) {
				puppyDialog.dismiss();
			}
		};
		iapDoIt = new IapClass();
		iapDoIt.isDialog = true;
		iapDoIt.registerCallBack(iCallBack);
		iapDoIt.IapStart(activity, 1);
	}

	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean returnBolean = true;
		if (iapDoIt != null) {
			returnBolean = iapDoIt.IapActivityResult(requestCode, resultCode,
					data);
		}
		return returnBolean;
	}

}
