package jp.co.obranix.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

// Yes/no dialog for the engine: mode 0 shows one OK button (answers yes), any other mode shows yes and no
public final class UIDialog extends RelativeLayout {
	static final int ModeOk = 0;

	private Activity activity_;
	private AlertDialog dialog_;
	private String title_ = "";
	private String msg_ = "";
	private int mode_;

	public UIDialog(Activity activity) {
		super(activity);
		activity_ = activity;
	}

	// A system string of the engine, or def when it has none
	static String sysString(String key, String def) {
		try {
			String s = Utils.getSystemString(key);
			if (s != null && s.length() > 0) {
				return s;
			}
		} catch (Throwable e) {
		}
		return def;
	}

	public void onCreate() {
	}

	public void onDestroy() {
		onSuspend();
		activity_ = null;
	}

	public void start(String title, String msg, int mode) {
		title_ = title == null ? "" : title;
		msg_ = msg == null ? "" : msg;
		mode_ = mode;
	}

	public void onResume() {
		if (dialog_ != null && dialog_.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
		builder.setTitle(title_);
		builder.setMessage(msg_);
		builder.setCancelable(false);
		DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog_ = null;
				EventQueue.postUIEvent(new UIEvent(UIEvent.TypeDialogYes));
			}
		};
		if (mode_ == ModeOk) {
			builder.setPositiveButton(sysString("S:ok", "OK"), yes);
		} else {
			builder.setPositiveButton(sysString("S:yes", "Yes"), yes);
			builder.setNegativeButton(sysString("S:no", "No"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog_ = null;
					EventQueue.postUIEvent(new UIEvent(UIEvent.TypeDialogNo));
				}
			});
		}
		dialog_ = builder.create();
		dialog_.show();
	}

	public void onSuspend() {
		if (dialog_ != null) {
			dialog_.dismiss();
			dialog_ = null;
		}
	}
}
