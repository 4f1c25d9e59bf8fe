// Stand-in for the adteck SDK (jp.co.cyberagent.adteck), which cannot be had here.
package jp.co.cyberagent.adteck;

public class SDK {
	public interface Listener {
		void onSDKReady();
	}
}
