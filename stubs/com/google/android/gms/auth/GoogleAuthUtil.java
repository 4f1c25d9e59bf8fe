// Stand-in for Google Play services' GoogleAuthUtil (com.google.android.gms.auth), which cannot be had here:
// signs in the "com.google" accounts held by Android's AccountManager. A token is "ya29." + the account name
// (Base64 URL-safe, no padding) + "." + a digest of name, scope and issue number; the account id is 21 digits of
// SHA-256("account:" + name). Tokens are kept until cleared; an unknown account throws GoogleAuthException.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static int issued;

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		checkAccount(context, accountName);
		String key = accountName + " " + scope;
		synchronized (tokens) {
			String token = tokens.get(key);
			if (token == null) {
				String name = Base64.encodeToString(accountName.getBytes(StandardCharsets.UTF_8),
						Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				token = "ya29." + name + "." + sha256(key + " " + (++issued)).toString(16);
				tokens.put(key, token);
			}
			return token;
		}
	}

	public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
		checkAccount(context, accountName);
		return sha256("account:" + accountName).toString().substring(0, 21);
	}

	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
		invalidateToken(context, token);
	}

	public static void invalidateToken(Context context, String token) {
		synchronized (tokens) {
			tokens.values().remove(token);
		}
	}

	private static void checkAccount(Context context, String accountName) throws GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	private static BigInteger sha256(String s) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
