package jp.co.obranix.framework;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

// Busy spinner with a message, centred on the point the engine gives
public final class Indicator extends RelativeLayout {
	private Activity activity_;
	private LinearLayout box_;
	private TextView msg_;
	private int x_;
	private int y_;
	private int w_;
	private int h_;

	public Indicator(Activity activity) {
		super(activity);
		activity_ = activity;
	}

	public void onCreate() {
		setClickable(true);
		box_ = new LinearLayout(activity_);
		box_.setOrientation(LinearLayout.VERTICAL);
		box_.setGravity(Gravity.CENTER_HORIZONTAL);
		box_.addView(new ProgressBar(activity_), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		msg_ = new TextView(activity_);
		msg_.setTextColor(Color.WHITE);
		msg_.setGravity(Gravity.CENTER);
		box_.addView(msg_, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(box_, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	public void onDestroy() {
		removeAllViews();
		box_ = null;
		activity_ = null;
	}

	public void onUpdateLayout(int x, int y, int w, int h) {
		w_ = w;
		h_ = h;
	}

	public void start(String msg, int x, int y) {
		msg_.setText(msg == null ? "" : msg);
		msg_.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
		x_ = x;
		y_ = y;
		requestLayout();
	}

	public void end() {
		msg_.setText("");
	}

	public void onResume() {
	}

	public void onSuspend() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int cw = box_.getMeasuredWidth();
		int ch = box_.getMeasuredHeight();
		int left = x_ - cw / 2;
		int top = y_ - ch / 2;
		int maxW = w_ > 0 ? w_ : r - l;
		int maxH = h_ > 0 ? h_ : b - t;
		left = Math.max(0, Math.min(left, maxW - cw));
		top = Math.max(0, Math.min(top, maxH - ch));
		box_.layout(left, top, left + cw, top + ch);
	}
}
