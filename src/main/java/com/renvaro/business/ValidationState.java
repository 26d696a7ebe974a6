package com.renvaro.business;

/**
 * Possible validation states.
 */
public enum ValidationState {
	/**
	 * Declaration order fixes ordinal() values; Unknown is ordinal 0.
	 */
	Unknown,
	Valid,
	Invalid,
	Missing,
	Local
}
