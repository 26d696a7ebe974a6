package com.renvaro.business.referenceupdate;

/**
 * Listener for reference update results
 */
public interface ResultListener {
	/**
	 * Called with the result of a reference update.
	 */
	public void onResult(UpdateResult result);
}
