// Stand-in for the Facebook SDK's CallbackManager (com.facebook), which cannot be had here.
// The real SDK runs its login and dialogs in its own Activity, whose result comes back to the calling
// Activity's onActivityResult, which hands it to CallbackManager.onActivityResult. deliver() does that on the
// main looper: it calls the Activity's onActivityResult, as Android would, and nothing else.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class CallbackManager {
	private static final Map<Intent, Object> pending = Collections.synchronizedMap(new IdentityHashMap<Intent, Object>());
	private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<Integer, FacebookCallback<?>>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void registerCallback(int requestCode, FacebookCallback<?> callback) {
		callbacks.put(requestCode, callback);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookCallback callback = callbacks.get(requestCode);
		if (callback == null || data == null || !pending.containsKey(data)) return false;
		Object result = pending.remove(data);
		if (result instanceof FacebookException) {
			callback.onError((FacebookException) result);
		} else if (resultCode == Activity.RESULT_OK && result != null) {
			callback.onSuccess(result);
		} else {
			callback.onCancel();
		}
		return true;
	}

	/** result: what the callback's onSuccess gets, a FacebookException for onError, or null (onCancel). */
	public static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data, Object result) {
		pending.put(data, result);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (activity != null && !activity.isDestroyed()) {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, requestCode, resultCode, data);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
			pending.remove(data);
		});
	}
}
