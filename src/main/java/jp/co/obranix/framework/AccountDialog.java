package jp.co.obranix.framework;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

// Lets the player choose the account to play with: the Milelix game account of the login
public final class AccountDialog extends RelativeLayout {
	private Activity activity_;
	private LinearLayout list_;

	public AccountDialog(Activity activity) {
		super(activity);
		activity_ = activity;
	}

	public void onCreate() {
		setBackgroundColor(Color.argb(192, 0, 0, 0));
		setClickable(true);
		ScrollView scroll = new ScrollView(activity_);
		list_ = new LinearLayout(activity_);
		list_.setOrientation(LinearLayout.VERTICAL);
		list_.setGravity(Gravity.CENTER_HORIZONTAL);
		scroll.addView(list_);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(scroll, lp);
	}

	public void onDestroy() {
		removeAllViews();
		list_ = null;
		activity_ = null;
	}

	public void start() {
		fill();
	}

	public void end() {
		list_.removeAllViews();
	}

	// Rebuilt each time it is shown, since accounts may change while the game is away
	public void onResume() {
		fill();
	}

	public void onSuspend() {
	}

	private void fill() {
		list_.removeAllViews();
		final String name = GameActivity.MilelixGameAccount;
		if (name != null) {
			addButton(name, new View.OnClickListener() {
				public void onClick(View v) {
					UIEvent e = new UIEvent(UIEvent.TypeAccountChoosen);
					e.uid = name;
					EventQueue.postUIEvent(e);
				}
			});
		}
		addButton(UIDialog.sysString("S:cancel", "Cancel"), new View.OnClickListener() {
			public void onClick(View v) {
				EventQueue.postUIEvent(new UIEvent(UIEvent.TypeAccountCanceled));
			}
		});
	}

	private void addButton(String label, View.OnClickListener l) {
		Button b = new Button(activity_);
		b.setText(label);
		b.setAllCaps(false);
		b.setOnClickListener(l);
		list_.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
