package jp.co.obranix.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

// Plays a video full screen. Finishes with RESULT_OK when it played to the end, RESULT_CANCELED when stopped or unplayable
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private VideoView video_;
	private boolean isStoppable_;
	private boolean askStop_;
	private String askMessage_;
	private AlertDialog askDialog_;
	private int position_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle extras = getIntent().getExtras();
		String path = extras == null ? null : extras.getString("path");
		isStoppable_ = extras != null && extras.getBoolean("isStoppable");
		askStop_ = extras != null && extras.getBoolean("askStop");
		askMessage_ = extras == null ? null : extras.getString("askMessage");
		setResult(RESULT_CANCELED);
		Uri uri = path == null ? null : toUri(path);
		if (uri == null) {
			finish();
			return;
		}
		RelativeLayout layout = new RelativeLayout(this);
		video_ = new VideoView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(video_, lp);
		setContentView(layout);
		video_.setOnCompletionListener(this);
		video_.setOnErrorListener(this);
		video_.setVideoURI(uri);
	}

	// An absolute path, a file under the app's files directory, or a raw resource named like the file
	private Uri toUri(String path) {
		File f = path.startsWith("/") ? new File(path) : new File(getFilesDir(), path);
		if (f.exists()) {
			return Uri.fromFile(f);
		}
		String name = new File(path).getName();
		int n = name.indexOf('.');
		int id = getResources().getIdentifier(n >= 0 ? name.substring(0, n) : name, "raw", getPackageName());
		return id == 0 ? null : Uri.parse("android.resource://" + getPackageName() + "/" + id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (video_ != null && (askDialog_ == null || !askDialog_.isShowing())) {
			video_.seekTo(position_);
			video_.start();
		}
	}

	@Override
	protected void onPause() {
		if (video_ != null) {
			position_ = video_.getCurrentPosition();
			video_.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (askDialog_ != null) {
			askDialog_.dismiss();
			askDialog_ = null;
		}
		if (video_ != null) {
			video_.stopPlayback();
			video_ = null;
		}
		super.onDestroy();
	}

	public void onCompletion(MediaPlayer mp) {
		setResult(RESULT_OK);
		finish();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			requestStop();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			requestStop();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void requestStop() {
		if (!isStoppable_ || video_ == null || isFinishing()) {
			return;
		}
		if (!askStop_) {
			stop();
			return;
		}
		if (askDialog_ != null && askDialog_.isShowing()) {
			return;
		}
		video_.pause();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(askMessage_ == null ? "" : askMessage_);
		builder.setCancelable(false);
		builder.setPositiveButton(UIDialog.sysString("S:yes", "Yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stop();
			}
		});
		builder.setNegativeButton(UIDialog.sysString("S:no", "No"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (video_ != null) {
					video_.start();
				}
			}
		});
		askDialog_ = builder.create();
		askDialog_.show();
	}

	private void stop() {
		if (video_ != null) {
			video_.stopPlayback();
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
