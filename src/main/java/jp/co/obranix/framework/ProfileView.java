package jp.co.obranix.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

// Name and gender entry. Mode 0 offers to skip (keeps the given name and gender), other modes offer to cancel
public final class ProfileView extends RelativeLayout {
	static final int ModeCreate = 0;
	static final int GenderMale = 0;
	static final int GenderFemale = 1;

	private Activity activity_;
	private LinearLayout panel_;
	private EditText name_;
	private RadioGroup gender_;
	private RadioButton male_;
	private RadioButton female_;
	private Button ok_;
	private Button other_;
	private String orgName_ = "";
	private int orgGender_;
	private int mode_;
	private boolean filtering_;

	public ProfileView(Activity activity) {
		super(activity);
		activity_ = activity;
	}

	public void onCreate() {
		setBackgroundColor(Color.argb(224, 32, 32, 32));
		setClickable(true);
		panel_ = new LinearLayout(activity_);
		panel_.setOrientation(LinearLayout.VERTICAL);
		panel_.setGravity(Gravity.CENTER_HORIZONTAL);
		name_ = new EditText(activity_);
		name_.setSingleLine();
		name_.setTextColor(Color.BLACK);
		name_.setBackgroundColor(Color.WHITE);
		name_.setHint(UIDialog.sysString("S:Profile/name", "Name"));
		name_.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				filterName(s);
			}
		});
		gender_ = new RadioGroup(activity_);
		gender_.setOrientation(LinearLayout.HORIZONTAL);
		male_ = new RadioButton(activity_);
		male_.setText(UIDialog.sysString("S:Profile/male", "Male"));
		female_ = new RadioButton(activity_);
		female_.setText(UIDialog.sysString("S:Profile/female", "Female"));
		gender_.addView(male_);
		gender_.addView(female_);
		LinearLayout buttons = new LinearLayout(activity_);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		ok_ = new Button(activity_);
		ok_.setText(UIDialog.sysString("S:ok", "OK"));
		ok_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIEvent e = new UIEvent(UIEvent.TypeProfileFinished);
				e.name = name_.getText().toString();
				e.gender = female_.isChecked() ? GenderFemale : GenderMale;
				EventQueue.postUIEvent(e);
			}
		});
		other_ = new Button(activity_);
		other_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mode_ == ModeCreate) {
					UIEvent e = new UIEvent(UIEvent.TypeProfileIgnored);
					e.name = orgName_;
					e.gender = orgGender_;
					EventQueue.postUIEvent(e);
				} else {
					EventQueue.postUIEvent(new UIEvent(UIEvent.TypeProfileCanceled));
				}
			}
		});
		buttons.addView(ok_);
		buttons.addView(other_);
		panel_.addView(name_, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		panel_.addView(gender_, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		panel_.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(panel_, lp);
	}

	public void onDestroy() {
		removeAllViews();
		panel_ = null;
		activity_ = null;
	}

	public void onUpdateLayout(int x, int y, int w, int h) {
		float size = h / 14.0f;
		name_.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		male_.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		female_.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		ok_.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		other_.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		panel_.setPadding(w / 16, 0, w / 16, 0);
	}

	public void start(String name, int gender, int mode) {
		orgName_ = name == null ? "" : name;
		orgGender_ = gender;
		mode_ = mode;
		name_.setText(orgName_);
		name_.setSelection(name_.getText().length());
		gender_.check(gender == GenderFemale ? female_.getId() : male_.getId());
		other_.setText(mode == ModeCreate ? UIDialog.sysString("S:Profile/skip", "Skip") : UIDialog.sysString("S:cancel", "Cancel"));
	}

	public void end() {
		name_.clearFocus();
	}

	public void onResume() {
	}

	public void onSuspend() {
		InputMethodManager im = (InputMethodManager) activity_.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(name_.getWindowToken(), 0);
	}

	// Lets the engine drop characters it cannot show and cut the name to its length
	private void filterName(Editable s) {
		if (filtering_) {
			return;
		}
		try {
			String org = s.toString();
			String out = GameActivity.inputableFilterNDK(org.replace("\n", "").getBytes());
			out = GameActivity.nameLengthFilterNDK(out.getBytes());
			if (out != null && !out.equals(org)) {
				filtering_ = true;
				s.replace(0, s.length(), out);
				filtering_ = false;
			}
		} catch (Throwable e) {
			filtering_ = false;
		}
	}
}
