/*
 * A RelativeLayout holding a single-line EditText used as a text-entry overlay. Callers fill it
 * with start(text, hint, password), attach it with onResume and detach it with onSuspend. The
 * result leaves as a UIEvent posted to EventQueue: finished with the text, or canceled. Between
 * start and end, every text change is stripped of line breaks and passed through
 * GameActivity.inputFilterNDK. The emptyTm_ timestamp, shared between the change handler and the
 * key handler, stops a delete that just emptied the field from also cancelling.
 */
package jp.co.obranix.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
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
	/**
	 * Time in ms at which the filtered text last became empty; it starts at 0.
	 */
	private long emptyTm_;

	public InputTextView(Activity activity) {
		super(activity);
		// Size in raw pixels; it is applied to the field only in onUpdateLayout.
		fontSize_ = 24;
		editParam_ = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		activity_ = activity;
		isRunning_ = false;
		// The font path is relative to the app files directory; any failure is swallowed, so font_
		// stays null and the default typeface is kept.
		try {
			String fontPath = Utils.getSystemString("SYS:fontPath");
			String dataPath = activity_.getFilesDir().toString();
			String fontFile = dataPath + "/" + fontPath;
			font_ = Typeface.createFromFile(fontFile);
		} catch (Throwable e) {
		}
		edit_ = new UIEditText(activity_);
		edit_.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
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

	/**
	 * Applies the stored font size as pixels and clears padding, so a size set by
	 * setTextBoxFontSize shows only after the next call.
	 */
	public void onUpdateLayout(int x, int y, int w, int h) {
		Display display = activity_.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		edit_.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_);
		edit_.setPadding(0, 0, 0, 0);
	}

	public void onResume() {
		// edit_ must have no parent here, so each onResume needs a matching onSuspend before the
		// next one; otherwise addView throws.
		addView(edit_, editParam_);
		edit_.requestFocus();
	}

	public void onSuspend() {
		InputMethodManager inputManager = (InputMethodManager) activity_
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before detaching; edit_ is dereferenced here, so this must run before
		// onDestroy nulls it.
		inputManager.hideSoftInputFromWindow(edit_.getWindowToken(), 0);
		if (edit_ != null && edit_.getParent() != null)
			removeView(edit_);
	}

	public void start() {
	}

	/**
	 * text must not be null, because its length sets the cursor at the end. isRunning_ is set
	 * last, so when not already running, this setText is not filtered.
	 */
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

	/**
	 * Inner class sharing the outer activity_, isRunning_ and emptyTm_ fields; it forwards
	 * outcomes through the outer cancel() and finish().
	 */
	final class UIEditText extends EditText implements TextView.OnEditorActionListener {

		public UIEditText(Context context) {
			super(context);
			// Gaining focus forces the soft keyboard open, and losing focus hides it.
			setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						InputMethodManager inputManager = (InputMethodManager) activity_
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					} else {
						InputMethodManager inputManager = (InputMethodManager) activity_
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
					}
				}

			});
			setOnEditorActionListener(this);
		}

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
        {
            if (isRunning_)
            {
                String orgStr = text.toString();
                String outStr = orgStr;
                // The cursor is read before any setText, because setText moves it.
                int outSel = getSelectionStart();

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
                // getBytes uses the platform default charset; the string returned by the filter
                // replaces the text.
                outStr = GameActivity.inputFilterNDK(outStr.getBytes());

                // setText runs only on a change, because it re-enters onTextChanged and an
                // unchanged result would trigger another round.
                if (!outStr.equals(orgStr))
                {
                    setText(outStr);
                }
                // Example: "ab\n" with the cursor at 3 becomes "ab", and the cursor is clamped to
                // 2.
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
                    emptyTm_ = System.currentTimeMillis();
                }
            }
        }		
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			boolean result = false;
			// The cancel is posted only on ACTION_DOWN, so one back press yields one event. The
			// method returns false, so the key is not marked consumed.
			if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
					cancel();
				}
			} else {
				result = super.onKeyPreIme(keyCode, event);
			}
			return result;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			String text = getText().toString();
			// Example: the last character is deleted at t = 1000, setting emptyTm_ = 1000. A DEL
			// at 1300 does nothing, while one at 1600 cancels. Because emptyTm_ starts at 0, a DEL
			// on an initially empty field cancels at once.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				// Delete on an already empty field cancels input, unless it just became empty
				if (text.equals("")
						&& System.currentTimeMillis() - emptyTm_ > 500L)
					cancel();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// The event is still passed to super after finishing.
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Done or Enter is consumed. An Enter ACTION_UP returns true without finishing a
			// second time.
			boolean result = true;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				finish();
			} else if (event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					finish();
				}
			} else {
				result = false;
			}
			return result;
		}
	}

	/**
	 * Errors while posting are swallowed, so nothing is reported if the event cannot be queued.
	 */
	private void cancel() {
		try {
			UIEvent ue = new UIEvent(UIEvent.TypeInputTextCanceled);
			EventQueue.postUIEvent(ue);
		} catch (Throwable e) {
		}
	}

	private void finish() {
		try {
			// Posts the current text, which is already filtered if the change handler was running.
			String text = edit_.getText().toString();
			UIEvent ue = new UIEvent(UIEvent.TypeInputTextFinished);
			ue.text = text;
			EventQueue.postUIEvent(ue);
		} catch (Throwable e) {
		}
	}

	public void setTextBoxVisible(boolean visible) {
		// When hidden, the background is fully transparent, but the text is still drawn.
		edit_.setBackgroundColor(visible ? Color.rgb(255, 255, 255) : Color.argb(0, 255, 255, 255));
	}

	public void setTextBoxFontSize(int iFontSize) {
		fontSize_ = iFontSize;
	}
}
