package jp.co.obranix.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class InputTextView extends RelativeLayout {
	private Activity activity_;
	private UIEditText edit_;
	private final RelativeLayout.LayoutParams editParam_;
	private Typeface font_;
	private boolean isRunning_;
	private int fontSize_;
	private long emtpyTm_;

	public InputTextView(Activity activity) {
		super(activity);
		fontSize_ = 24;
		editParam_ = new RelativeLayout.LayoutParams(-1, -1);
		activity_ = activity;
		isRunning_ = false;
		try {
			String fontPath = Utils.getSystemString("SYS:fontPath");
			String dataPath = activity_.getFilesDir().toString();
			String fontFile = (new StringBuilder(String.valueOf(dataPath)))
					.append("/").append(fontPath).toString();
			font_ = Typeface.createFromFile(fontFile);
		} catch (Throwable e) {
		}
		edit_ = new UIEditText(activity_);
		edit_.setGravity(19);
		edit_.setTextColor(Color.rgb(0, 0, 0));
		if (font_ != null)
			edit_.setTypeface(font_);
		edit_.setBackgroundColor(Color.rgb(255, 255, 255));
		edit_.setSingleLine();
	}

	public void onCreate() {
	}

	public void onDestroy() {
		edit_ = null;
	}

	public void onUpdateLayout(int x, int y, int w, int h) {
		Display display = activity_.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		edit_.setTextSize(0, fontSize_);
		edit_.setPadding(0, 0, 0, 0);
	}

	public void onResume() {
		addView(edit_, editParam_);
		edit_.requestFocus();
	}

	public void onSuspend() {
		InputMethodManager inputManager = (InputMethodManager) activity_
				.getSystemService("input_method");
		inputManager.hideSoftInputFromWindow(edit_.getWindowToken(), 0);
		if (edit_ != null && edit_.getParent() != null)
			removeView(edit_);
	}

	public void start() {
	}

	public void start(String text, String hint, boolean password) {
		edit_.setText(text);
		edit_.setHint(hint);
		edit_.setTransformationMethod(password ? PasswordTransformationMethod.getInstance() : null);
		edit_.setSelection(text.length());
		isRunning_ = true;
	}

	public void end() {
		isRunning_ = false;
	}

	final class UIEditText extends EditText implements TextView.OnEditorActionListener {

		public UIEditText(Context context) {
			super(context);
			setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					InputTextView inputtextview = InputTextView.this;
					if (!hasFocus) {
						InputMethodManager inputManager = (InputMethodManager) inputtextview.activity_
								.getSystemService("input_method");
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					} else {
						InputMethodManager inputManager = (InputMethodManager) inputtextview.activity_
								.getSystemService("input_method");
						inputManager.showSoftInput(v, 2);
					}
				}

			});
			setOnEditorActionListener(this);
		}

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
        {
            InputTextView inputtextview = InputTextView.this;
            if (inputtextview.isRunning_)
            {
                String orgStr = text.toString();
                String outStr = orgStr;
                int orgSel = getSelectionStart();
                int outSel = orgSel;             

                // Strip line breaks, then let the native filter clean the rest
                StringBuffer sbLine = new StringBuffer();
                for (int i = 0; i < outStr.length(); i++)
                {
                    char c = outStr.charAt(i);
                    if (c != '\r' && c != '\n')
                    {
                        sbLine.append(c);
                    }
                }
                outStr = sbLine.toString();
                outStr = GameActivity.inputFilterNDK(outStr.getBytes());

                if (!outStr.equals(orgStr))
                {
                    setText(outStr);
                }
                if (outStr.length() < outSel)
                {
                    outSel = outStr.length();
                }
                if (outSel != getSelectionStart())
                {
                    setSelection(outSel);
                }

                if (outStr.isEmpty())
                {
                    inputtextview.emtpyTm_ = System.currentTimeMillis();
                }
            }
        }		
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			boolean result = false;
			InputTextView inputtextview = InputTextView.this;
			if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
					inputtextview.cancel();
				}
			} else {
				result = super.onKeyPreIme(keyCode, event);
			}
			return result;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			InputTextView inputtextview = InputTextView.this;
			String text = getText().toString();
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				// Delete on an already empty field cancels input, unless it just became empty
				if (text.equals("")
						&& System.currentTimeMillis() - emtpyTm_ > 500L)
					inputtextview.cancel();
			} else if (keyCode == 23) {
				inputtextview.finish();
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputTextView inputtextview = InputTextView.this;
			boolean result = true;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				inputtextview.finish();
			} else if (event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					inputtextview.finish();
				}
			} else {
				result = false;
			}
			return result;
		}
	}

	private void cancel() {
		try {
			UIEvent ue = new UIEvent(UIEvent.TypeInputTextCanceled);
			EventQueue.postUIEvent(ue);
		} catch (Throwable e) {
		}
	}

	private void finish() {
		try {
			String text = edit_.getText().toString();
			UIEvent ue = new UIEvent(UIEvent.TypeInputTextFinished);
			ue.text = text;
			EventQueue.postUIEvent(ue);
		} catch (Throwable e) {
		}
	}

	public void setTextBoxVisible(boolean visible) {
		edit_.setBackgroundColor(visible ? Color.rgb(255, 255, 255) : Color.argb(0, 255, 255, 255));
	}

	public void setTextBoxFontSize(int iFontSize) {
		fontSize_ = iFontSize;
	}
}
