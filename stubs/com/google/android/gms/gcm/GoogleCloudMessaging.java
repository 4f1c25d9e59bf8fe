// Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm), which cannot be had here:
// registration needs a sender id and gives "APA91b" + a digest of the package name and sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(
					(context.getPackageName() + ":" + String.join(",", senderIds)).getBytes(StandardCharsets.UTF_8));
			return "APA91b" + Base64.encodeToString(d, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
