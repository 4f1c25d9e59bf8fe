package jp.co.obranix.framework;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

// The game's own offer wall: one button per offer wall the engine seats, and a close button
public final class OfferwallView extends RelativeLayout {
	private Activity activity_;
	private LinearLayout list_;

	public OfferwallView(Activity activity) {
		super(activity);
		activity_ = activity;
	}

	public void onCreate(int orientation) {
		setBackgroundColor(Color.argb(192, 0, 0, 0));
		setClickable(true);
		list_ = new LinearLayout(activity_);
		list_.setOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		list_.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(list_, lp);
	}

	public void onDestroy() {
		removeAllViews();
		list_ = null;
		activity_ = null;
	}

	public void onUpdateLayout(int x, int y, int w, int h) {
	}

	public void start() {
		list_.removeAllViews();
		String[] seats = null;
		try {
			seats = Utils.getOfferwallSeatingNDK();
		} catch (Throwable e) {
		}
		if (seats != null) {
			for (String seat : seats) {
				String s = seat.toLowerCase();
				if (s.contains("appdriver")) {
					addButton(seat, UIEvent.TypeAppDriverOfferwall);
				} else if (s.contains("careward")) {
					addButton(seat, UIEvent.TypeCARewardOfferwall);
				}
			}
		}
		addButton(UIDialog.sysString("S:close", "Close"), UIEvent.TypeOfferwallEnd);
	}

	public void end() {
		list_.removeAllViews();
	}

	public void onResume() {
	}

	public void onSuspend() {
	}

	private void addButton(String label, final int type) {
		Button b = new Button(activity_);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EventQueue.postUIEvent(new UIEvent(type));
			}
		});
		list_.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
