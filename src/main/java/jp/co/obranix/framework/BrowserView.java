package jp.co.obranix.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public final class BrowserView extends RelativeLayout implements Runnable {
	private static final int IntervalWebEvent = 50;

	private Activity activity_;
	private WebView web_;
	private final Handler handler_ = new Handler();
	private String lastUrl_ = "";
	private boolean isResumed_;

	public BrowserView(Activity activity) {
		super(activity);
		activity_ = activity;
	}

	public void onCreate() {
		createWebView();
	}

	public void onDestroy() {
		handler_.removeCallbacks(this);
		destroyWebView();
		activity_ = null;
	}

	public void onUpdateLayout(int x, int y, int w, int h) {
	}

	public void start() {
		lastUrl_ = "";
	}

	public void end() {
		if (web_ != null) {
			web_.stopLoading();
			web_.clearHistory();
		}
	}

	public void onResume() {
		if (web_ == null) {
			createWebView();
		}
		if (web_.getParent() == null) {
			addView(web_, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		web_.onResume();
		isResumed_ = true;
		handler_.removeCallbacks(this);
		handler_.post(this);
	}

	public void onSuspend() {
		isResumed_ = false;
		handler_.removeCallbacks(this);
		if (web_ != null) {
			web_.onPause();
		}
	}

	public String getLastUrl() {
		return lastUrl_;
	}

	// Takes the page requests GameActivity posts while the browser is shown
	public void run() {
		WEBEvent e;
		while (isResumed_ && (e = EventQueue.receiveWEBEvent()) != null) {
			if (e.type == WEBEvent.TypeLoad) {
				if (e.recreate) {
					destroyWebView();
					createWebView();
					addView(web_, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					web_.onResume();
				}
				lastUrl_ = e.url;
				web_.loadUrl(e.url);
			}
		}
		if (isResumed_) {
			handler_.postDelayed(this, IntervalWebEvent);
		}
	}

	private void createWebView() {
		web_ = new WebView(activity_);
		WebSettings ws = web_.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		web_.setWebViewClient(new Client());
		web_.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && web_.canGoBack()) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						web_.goBack();
					}
					return true;
				}
				return false;
			}
		});
	}

	private void destroyWebView() {
		if (web_ != null) {
			if (web_.getParent() != null) {
				removeView(web_);
			}
			web_.stopLoading();
			web_.destroy();
			web_ = null;
		}
	}

	private static boolean isAccessible(String url) {
		try {
			String host = Uri.parse(url).getHost();
			return host != null && Utils.isAccessibleSite(host.getBytes());
		} catch (Throwable e) {
			return false;
		}
	}

	final class Client extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
			if (scheme.equals("obranix") && "close".equals(uri.getHost())) {
				// obranix://close/<result>?<in-app parameter>: the page hands its result back to the game
				String path = uri.getEncodedPath();
				String query = uri.getEncodedQuery();
				UIEvent e = new UIEvent(UIEvent.TypeBrowserClose);
				e.resultWeb = path == null ? "" : Uri.decode(path.startsWith("/") ? path.substring(1) : path);
				e.inAppParam = query == null ? "" : query;
				EventQueue.postUIEvent(e);
				return true;
			}
			if ((scheme.equals("http") || scheme.equals("https")) && isAccessible(url)) {
				return false;
			}
			try {
				activity_.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Throwable ex) {
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			lastUrl_ = url;
		}
	}
}
