package com.dralatix.generic.pattern.observer;

import android.os.Handler;

/**
 * A subject that observers join with a key and a handler. A notification is a message sent to
 * every registered handler.
 */
public interface ObservableSubject {

	/** Registers the handler under the key, replacing any handler the key had. */
	void registerObserver(Object key, Handler handler);

	/** Removes the handler registered under the key, if any. */
	void unRegisterObserver(Object key);

	/** Sends a message with what 0 to every handler. */
	void notifyObservers();

	/** Sends a message with the given what to every handler. */
	void notifyObservers(int what);
}
