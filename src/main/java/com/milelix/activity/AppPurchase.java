package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.milelix.iap.IapCallBack;
import com.milelix.iap.IapClass;
import com.milelix.tools.FParame;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class AppPurchase extends Activity {
	public static final String TAG = "AppPurchase";
	public static Context context;
	private static Activity activity;
	public static RelativeLayout rootlayout;
	IapClass iapDoIt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		
		int resId = Integer.valueOf(FParame.getThisUnixTime());
		
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundResource(android.R.color.transparent);
		rootlayout.setId(resId);
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootlayout.getBackground().setAlpha(0);
		addContentView(rootlayout, rootlayoutparams);

		rootlayout.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		String smessageString = "Connect Google Play";
		FParame .showLoading(this,smessageString);
		
		activity = this;
		context = activity;

		IapCallBack iCallBack = new IapCallBack(){
			@Override
			public void IapFinish(String msg) {
				FParame.CloseLoading();
				AppPurchase.this.finish();
			}
		};
		
		iapDoIt = new IapClass();
		iapDoIt.registerCallBack(iCallBack);
		iapDoIt.IapStart(activity, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (iapDoIt != null) {
			boolean returnBolean = iapDoIt.IapActivityResult(requestCode,
					resultCode, data);
			if (!returnBolean) {
				super.onActivityResult(requestCode, resultCode, data);
			}

		} 

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
