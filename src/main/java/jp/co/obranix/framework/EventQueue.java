package jp.co.obranix.framework;

import java.util.LinkedList;
import java.util.Queue;

final class EventQueue {
	private static final Object lock_ = new Object();
	private static Queue<UIEvent> uiFront_ = new LinkedList<UIEvent>();
	private static Queue<UIEvent> uiBack_ = new LinkedList<UIEvent>();
	private static final Queue<WEBEvent> webQ_ = new LinkedList<WEBEvent>();

	private EventQueue() {
	}

	static void postUIEvent(UIEvent e) {
		synchronized (lock_) {
			uiFront_.add(e);
		}
	}

	// Hands out the filled queue and takes the one handed out last time (emptied by its caller) for new posts
	static Queue<UIEvent> receiveUIEvent() {
		synchronized (lock_) {
			Queue<UIEvent> q = uiFront_;
			uiBack_.clear();
			uiFront_ = uiBack_;
			uiBack_ = q;
			return q;
		}
	}

	static void postWEBEvent(WEBEvent e) {
		synchronized (lock_) {
			webQ_.add(e);
		}
	}

	static WEBEvent receiveWEBEvent() {
		synchronized (lock_) {
			return webQ_.poll();
		}
	}

	static void clear() {
		synchronized (lock_) {
			uiFront_.clear();
			uiBack_.clear();
			webQ_.clear();
		}
	}
}
