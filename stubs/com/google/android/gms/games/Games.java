// Stand-in for Google Play games' Games (com.google.android.gms.games), which cannot be had here: the player id of
// the signed-in account is 21 digits of SHA-256("games:" + account name); null when the client is not connected with API.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Games {
	public static final Api API = new Api("Games.API");

	public static final Players Players = new Players() {
		@Override
		public String getCurrentPlayerId(GoogleApiClient client) {
			if (!client.hasConnectedApi(API)) {
				return null;
			}
			try {
				byte[] d = MessageDigest.getInstance("SHA-256").digest(("games:" + client.getAccountName()).getBytes(StandardCharsets.UTF_8));
				return new BigInteger(1, d).toString().substring(0, 21);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	};

	private Games() {
	}
}
