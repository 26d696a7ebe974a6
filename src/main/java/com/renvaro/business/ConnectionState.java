package com.renvaro.business;

/**
 * Defines the possible connection states.
 */
public enum ConnectionState {
	/**
	 * Declaration order fixes the ordinal() and compareTo() results of these states.
	 */
	Offline,

	Connecting,

	Disrupted,

	Online,

	Active
}
