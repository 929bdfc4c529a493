/*
 * Registration, removal and the copy taken for a notification all lock this object, while the
 * messages themselves are sent outside the lock.
 */
package com.dralatix.generic.pattern.observer;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the observers' handlers by key, in registration order. Each notification is posted to a
 * handler as a message, so it runs on that handler's thread.
 */
public class ObserverableSubjectImpl implements ObservableSubject {

	/**
	 * Insertion order fixes the order of delivery; registering again under an existing key swaps
	 * the handler but keeps the key's first place.
	 */
	private final LinkedHashMap<Object, Handler> mObservers = new LinkedHashMap<Object, Handler>();

	@Override
	public synchronized void registerObserver(Object key, Handler handler) {
		mObservers.put(key, handler);
	}

	@Override
	public synchronized void unRegisterObserver(Object key) {
		mObservers.remove(key);
	}

	public synchronized void removeAllObservers() {
		mObservers.clear();
	}

	@Override
	public void notifyObservers() {
		notifyObservers(0);
	}

	@Override
	public void notifyObservers(int what) {
		// Copied under the lock, so a registration from another thread cannot disturb the loop.
		ArrayList<Handler> handlers;
		synchronized (this) {
			handlers = new ArrayList<Handler>(mObservers.values());
		}
		for (Handler handler : handlers) {
			if (handler != null) {
				// Each message carries only what, and a handler removed after the copy was taken
				// can still receive this one.
				handler.obtainMessage(what).sendToTarget();
			}
		}
	}
}
