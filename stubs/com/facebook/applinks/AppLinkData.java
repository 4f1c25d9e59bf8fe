// Stand-in for the Facebook SDK's AppLinkData (com.facebook.applinks), which cannot be had here: the app was not
// installed through an app link, so there is no deferred link: the handler gets null, off the main thread.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
		new Thread(() -> completionHandler.onDeferredAppLinkDataFetched(null), "AppLinkData").start();
	}
}
