// Stand-in for the CAReward SDK's offer wall screen CARMIntent (jp.co.CAReward_Media), which cannot be had here: it
// has no offers; the player leaves it with Back.
package jp.co.CAReward_Media;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class CARMIntent extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CAReward", "offer wall m_id=" + getIntent().getStringExtra("m_id") + " user_id=" + getIntent().getStringExtra("user_id"));
		TextView text = new TextView(this);
		text.setText("No offers available.");
		setContentView(text);
	}
}
