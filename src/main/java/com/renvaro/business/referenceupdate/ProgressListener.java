package com.renvaro.business.referenceupdate;

import com.renvaro.common.Event;

/**
 * An observer of file download progress.
 */
public interface ProgressListener {
	/**
	 * The value is the number of bytes received since the previous call, not a running total.
	 */
	void onProgress(Event<Integer> e);
}
