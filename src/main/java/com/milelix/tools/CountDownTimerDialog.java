/*
 * Shows an undismissable dialog that counts down and then opens GameIdActivity automatically,
 * unless the user taps the "other account" button, which cancels the timer and closes the dialog.
 * The dialog, text view, activity and timer live in static fields shared with the MyCount
 * callbacks, so only one countdown is tracked at a time and each call replaces the previous one.
 */
package com.milelix.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milelix.activity.GameIdActivity;
import com.milelix.activity.LoginActivity;

public class CountDownTimerDialog {
	static Dialog puppyDialog;
	static Context _Context;
	/**
	 * Defaults to 30000 ms. A parsed "logintimeout" stays in this static for later calls, and only
	 * a parse failure resets it.
	 */
	static long startTime = 30 * 1000; // 30秒
	static TextView textView1;
	static Activity _activity;
	private  static MyCount mc;
	@SuppressLint("ResourceAsColor")
	public static void ShowCountDownTimerDog(Activity activity) {
		_activity = activity;
		_Context = activity;
		int w = _activity.getWindowManager().getDefaultDisplay().getWidth();
		int h = _activity.getWindowManager().getDefaultDisplay().getHeight();
		puppyDialog = new Dialog(_Context, android.R.style.Theme_Dialog);
		puppyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		puppyDialog.setContentView(_activity.getLayoutInflater().inflate(
				FParame.Rr(_Context, "layout", "autologin"), null));
		puppyDialog.setCanceledOnTouchOutside(false);
		// The window is the display width minus 40 pixels and one third of the display height.
		puppyDialog.getWindow().setLayout(w - 40, h / 3);
		puppyDialog.getWindow().setContentView(_activity.getLayoutInflater().inflate(
				FParame.Rr(_Context, "layout", "autologin"), null));
		
		textView1 = (TextView) puppyDialog.findViewById(FParame.getId(_Context, "timetext"));
		textView1.setText("");
		
		puppyDialog.getWindow().setWindowAnimations(android.R.style.Animation_Translucent);
		puppyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button loginbutton = (Button) puppyDialog.findViewById(FParame.getId(_Context, "loginbutton"));
		loginbutton.setText("以其他帳號登入！");
		loginbutton.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// mc is assigned only after show(), so a tap before then would find it unset.
					// Returning false lets the button handle the touch normally.
					mc.cancel( );
					puppyDialog.dismiss();
				}
				return false;
			}
		});

		puppyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming every key, back included, means only the button or the timer can close
				// the dialog.
				return true;
			}
		});

		// 逾時設定值！
    	if (  FParame._appData.get("logintimeout" )!=null&& FParame._appData.get("logintimeout" ).length()>3  ) {
    		try{
    			startTime = Long.valueOf(FParame._appData.get("logintimeout" ));
    		}catch(Exception e) {
    			startTime=30 * 1000;
    		}
    	} 
		
		puppyDialog.show();
		// The timer ticks every 1000 ms, which updates the seconds text.
		mc = new MyCount(startTime, 1000); // 构造CountDownTimer对象
		mc.start();
	}

	static class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// This runs on LoginActivity._activity's UI thread, so that static must be set when
			// the timer ends.
			LoginActivity._activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(_activity, GameIdActivity.class);
					_activity.startActivity(i);
					puppyDialog.dismiss();
				}
			});

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 29500 ms remaining shows as 29.
			textView1.setText(" 還有  " + millisUntilFinished / 1000
					+ " 秒將以 Google Game Id 登入..");
		}
	}

}
