// Stand-in for the AppDriver SDK's offer wall screen (net.adways.appdriver.sdk), which cannot be had here: it has
// no offers; the player leaves it with Back.
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ADAOfferWallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("No offers available.");
		setContentView(text);
	}
}
