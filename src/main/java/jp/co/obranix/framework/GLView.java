package jp.co.obranix.framework;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private volatile int glWidth_;
	private volatile int glHeight_;
	private boolean hasRenderer_;
	private boolean isResumed_;

	public GLView(Activity activity) {
		super(activity);
	}

	public void onCreate() {
		setEGLContextClientVersion(2);
	}

	public void onDestroy() {
		isResumed_ = false;
	}

	// The GL thread lives only while the view is attached, so a view that is never shown leaves no thread behind
	@Override
	protected void onAttachedToWindow() {
		if (!hasRenderer_) {
			hasRenderer_ = true;
			setRenderer(this);
			if (!isResumed_) {
				super.onPause();
			}
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		glWidth_ = w;
		glHeight_ = h;
	}

	public void onResume() {
		isResumed_ = true;
		if (hasRenderer_) {
			super.onResume();
		}
	}

	public void onSuspend() {
		isResumed_ = false;
		if (hasRenderer_) {
			super.onPause();
		}
	}

	public boolean isEnable() {
		return glWidth_ > 0 && glHeight_ > 0;
	}

	public int getGLWidth() {
		return glWidth_;
	}

	public int getGLHeight() {
		return glHeight_;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		glWidth_ = width;
		glHeight_ = height;
		GLES20.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}
}
