package jp.co.obraria.android.minors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

// Asks the player's birth year and month; minors need their guardian's consent. The answer is kept per
// version until reset(), so isAgreement() and the birth date hold on the next start.
public class MinorsDialogManager {
	private static final String PrefName = "obraria_minors";
	private static final String Tag = "obraria_minors_dialog";

	private final Activity activity_;
	private final int version_;
	private final FragmentManager fm_;
	private boolean canceledOnTouchOutside_ = true;
	private MinorsDialogListener.OnAgreeListener agreeListener_;
	private MinorsDialogListener.OnDeclineListener declineListener_;
	private MinorsDialogListener.OnCancelListener cancelListener_;

	public MinorsDialogManager(Activity activity, int version, FragmentManager fm) {
		activity_ = activity;
		version_ = version;
		fm_ = fm;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
	}

	public static void reset(Activity activity) {
		prefs(activity).edit().clear().commit();
	}

	public boolean isAgreement() {
		return prefs(activity_).getBoolean("agreed_" + version_, false);
	}

	public int getBirthYear() {
		return prefs(activity_).getInt("year_" + version_, 0);
	}

	public int getBirthMonth() {
		return prefs(activity_).getInt("month_" + version_, 0);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside_ = cancel;
	}

	public void setOnAgreeListener(MinorsDialogListener.OnAgreeListener l) {
		agreeListener_ = l;
	}

	public void setOnDeclineListener(MinorsDialogListener.OnDeclineListener l) {
		declineListener_ = l;
	}

	public void setOnCancelListener(MinorsDialogListener.OnCancelListener l) {
		cancelListener_ = l;
	}

	public void show() {
		MinorsDialogFragment f = new MinorsDialogFragment();
		f.manager_ = this;
		f.show(fm_, Tag);
	}

	private Dialog createDialog() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		final NumberPicker year = new NumberPicker(activity_);
		year.setMinValue(thisYear - 100);
		year.setMaxValue(thisYear);
		year.setValue(thisYear - 20);
		final NumberPicker month = new NumberPicker(activity_);
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(1);
		LinearLayout pickers = new LinearLayout(activity_);
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		pickers.setGravity(Gravity.CENTER);
		pickers.addView(year);
		TextView y = new TextView(activity_);
		y.setText("年");
		pickers.addView(y);
		pickers.addView(month);
		TextView m = new TextView(activity_);
		m.setText("月");
		pickers.addView(m);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
		builder.setTitle("生年月の確認");
		builder.setMessage("生まれた年と月を選んでください。未成年の方は保護者の同意を得てからご利用ください。");
		builder.setView(pickers);
		builder.setPositiveButton("同意する", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs(activity_).edit().putBoolean("agreed_" + version_, true).putInt("year_" + version_, year.getValue()).putInt("month_" + version_, month.getValue()).commit();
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
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside_);
		return dialog;
	}

	private void onCanceled() {
		if (cancelListener_ != null) {
			cancelListener_.onCancel();
		}
	}

	public static class MinorsDialogFragment extends DialogFragment {
		MinorsDialogManager manager_;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Recreated by the system without its manager: nobody waits for an answer any more
			if (manager_ == null) {
				dismissAllowingStateLoss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return manager_ != null ? manager_.createDialog() : super.onCreateDialog(savedInstanceState);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (manager_ != null) {
				manager_.onCanceled();
			}
		}
	}
}
