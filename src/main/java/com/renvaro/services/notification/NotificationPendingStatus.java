/*
 * Three wait states with integer codes 0 to 2, where parseValue turns reply text into one.
 */
package com.renvaro.services.notification;

import com.renvaro.common.Preconditions;

public enum NotificationPendingStatus {
	NoItem(0), ItemPending(1), CancelledWait(2);

	private int value;

	NotificationPendingStatus(int value) {
		this.value = value;
	}

	public static NotificationPendingStatus parseValue(String value) {
		Preconditions.checkNotNull(value, "value");

		// Matching ignores case, so "itempending" gives ItemPending; unknown text throws
		// IllegalArgumentException, and null fails checkNotNull first.
		if (value.equalsIgnoreCase(NoItem.name()))
			return NoItem;
		if (value.equalsIgnoreCase(ItemPending.name()))
			return ItemPending;
		if (value.equalsIgnoreCase(CancelledWait.name()))
			return CancelledWait;
		throw new IllegalArgumentException(
				"The value '"
						+ value
						+ "' is not a valid NotificationPendingStatus enumeration value.");
	}
}
