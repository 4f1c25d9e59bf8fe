package jp.co.obraria.android.agreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Terms of use agreement. The terms page is shown in a dialog; an agreement is kept per terms version
// until reset(), so isAgreed() holds on the next start. alwaysShow ignores the kept agreement.
public class AgreementDialog {
	public interface OnAgreeListener {
		public void onAgree();
	}

	public interface OnDeclineListener {
		public void onDecline();
	}

	public interface OnCancelListener {
		public void onCancel();
	}

	private static final String PrefName = "obraria_agreement";

	private final Activity activity_;
	private final int version_;
	private final String url_;
	private final boolean alwaysShow_;
	private OnAgreeListener agreeListener_;
	private OnDeclineListener declineListener_;
	private OnCancelListener cancelListener_;

	public AgreementDialog(Activity activity, int version, String url, boolean alwaysShow) {
		activity_ = activity;
		version_ = version;
		url_ = url;
		alwaysShow_ = alwaysShow;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
	}

	public static void reset(Activity activity) {
		prefs(activity).edit().clear().commit();
	}

	public boolean isAgreed() {
		return !alwaysShow_ && prefs(activity_).getBoolean("agreed_" + version_, false);
	}

	public void setOnAgreeListener(OnAgreeListener l) {
		agreeListener_ = l;
	}

	public void setOnDeclineListener(OnDeclineListener l) {
		declineListener_ = l;
	}

	public void setOnCancelListener(OnCancelListener l) {
		cancelListener_ = l;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
		builder.setTitle("利用規約");
		if (url_ != null && url_.length() > 0) {
			WebView web = new WebView(activity_);
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(url_);
			builder.setView(web);
		} else {
			builder.setMessage("利用規約に同意しますか？");
		}
		builder.setPositiveButton("同意する", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs(activity_).edit().putBoolean("agreed_" + version_, true).commit();
				if (agreeListener_ != null) {
					agreeListener_.onAgree();
				}
			}
		});
		builder.setNegativeButton("同意しない", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (declineListener_ != null) {
					declineListener_.onDecline();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (cancelListener_ != null) {
					cancelListener_.onCancel();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
