/*
 * Provisioning policy that admits only the auto log out switch and its minimum period, and stores
 * accepted values into the given Settings. Keys are compared exactly, so case matters.
 */
package com.renvaro.selfservice;

import android.content.Context;

import com.renvaro.business.settings.ProvisioningPolicy;
import com.renvaro.business.settings.Settings;

public class AutoLogOutSettingsProvider implements ProvisioningPolicy {

	public AutoLogOutSettingsProvider(Context context) {
		
	}
	
	@Override
	public boolean isAllowed(String key) {
		return key.equals("Enable Auto Log Out") || key.equals("Minimum Auto Log Out Period");
	}

	@Override
	public String mapKey(String key) {
		return null;
	}

	@Override
	public boolean acceptsValue(String key, String value, Settings settings) {
		
		boolean accepted = true;
		
		if (key.equals("Enable Auto Log Out")) {
			
			// Boolean.parseBoolean returns true only for "true" in any letter case, so any other
			// value is stored as false rather than rejected.
			settings.setBoolean(key, Boolean.parseBoolean(value), true);
			
		} else if (key.equals("Minimum Auto Log Out Period")) {
			
			// A non-numeric period makes Integer.parseInt throw NumberFormatException out of this
			// method instead of returning false.
			int period = Integer.parseInt(value);
			settings.setInt(key, period, true);
			
		} else {
			
			accepted = false;
		}
		
		return accepted;
	}

	@Override
	public String resolveValue(String key, String value) {

		return null;
	}


}
