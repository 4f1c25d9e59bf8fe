package jp.co.obranix.framework;

final class WEBEvent {
	static final int TypeLoad = 0;

	final int type;

	String url;
	boolean recreate;

	WEBEvent(int type) {
		this.type = type;
	}
}
