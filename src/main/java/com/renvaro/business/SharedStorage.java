package com.renvaro.business;

import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.settings.Settings;

public enum SharedStorage {
	Instance;

	private SharedStorageDispatcher notifier;

	private SharedStorage() {
		this.notifier = new SharedStorageDispatcher();
	}

	/**
	 * Gets a property.
	 */
	public String getValue(String key) {
		AuthSession session = CredentialsManager.getInstance().getCurrentCredentials();
		// Keys are scoped to the signed-in account, for example "SharedStorage_<name>_theme". With
		// no session, the result is null.
		return session == null ? null : Settings.getInstance().getString2(
				"SharedStorage_" + session.getName() + "_" + key);
	}

	/**
	 * Sets a property.
	 *
	 * @param key   Property key.
	 * @param value Property value.
	 */
	public void setValue(String key, String value) {
		String oldValue = getValue(key);
		// Requires a signed-in session; getCurrentCredentials() must not return null here.
		Settings.getInstance().setString("SharedStorage_" + CredentialsManager.getInstance().getCurrentCredentials().getName() + "_" + key, value);
		notifyChange(key, oldValue, value);
	}

	/**
	 * Notifies the store has changed.
	 *
	 * @param key      Key that has changed.
	 * @param oldValue Old value for key
	 * @param newValue New value for key
	 */
	private void notifyChange(String key, String oldValue, String newValue) {
		// The change event is built only when someone is listening.
		if (this.notifier.hasListeners()) {
			this.notifier.fire(new SharedStorageChange(this, key, oldValue, newValue));
		}
	}
}
