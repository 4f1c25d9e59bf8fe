package jp.co.obranix.framework;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

// The game's audio session on the Android side: the volume keys drive the music stream, and the game holds
// audio focus while it runs; a focus change reported by the system is applied on the next UI timer tick
final class AudioPlayer {
	private static AudioManager am_;
	private static volatile int focus_ = AudioManager.AUDIOFOCUS_LOSS;
	private static int appliedFocus_ = AudioManager.AUDIOFOCUS_LOSS;
	private static boolean isSuspended_ = true;

	private static final AudioManager.OnAudioFocusChangeListener focusListener_ = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			focus_ = focusChange;
		}
	};

	private AudioPlayer() {
	}

	static void onLoad(boolean isSyncBgm, boolean isSyncSe) {
		Activity activity = GameActivity.getActivity();
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		am_ = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		isSuspended_ = true;
	}

	static void onUnload() {
		onSuspend();
		am_ = null;
	}

	static void onSuspend() {
		isSuspended_ = true;
		if (am_ != null) {
			am_.abandonAudioFocus(focusListener_);
		}
		focus_ = AudioManager.AUDIOFOCUS_LOSS;
	}

	static void onResume() {
		if (am_ != null && isSuspended_) {
			isSuspended_ = false;
			if (am_.requestAudioFocus(focusListener_, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				focus_ = AudioManager.AUDIOFOCUS_GAIN;
			}
		}
	}

	static void update(long timeoutMs) {
		int focus = focus_;
		if (focus != appliedFocus_) {
			appliedFocus_ = focus;
			System.out.println("AudioPlayer: audio focus " + (focus > 0 ? "gained" : "lost"));
		}
	}
}
