/*
 * Single callback that ReadyNotifier calls when it dispatches.
 */
package com.renvaro.business;

public interface ReadyListener {
	public void onReady();
}
