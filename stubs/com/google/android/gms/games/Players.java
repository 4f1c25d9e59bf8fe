// Stand-in for Google Play games' Players (com.google.android.gms.games), which cannot be had here.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
	String getCurrentPlayerId(GoogleApiClient client);
}
