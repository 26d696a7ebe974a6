package com.renvaro.business.referenceupdate;

import com.renvaro.common.EventDispatcher;

/**
 * Support raising events that result from a reference update
 */
public class ResultNotifier extends EventDispatcher<ResultListener, UpdateResult> {

	public ResultNotifier() {
	}

	/**
	 * Delivers each fired result to one listener.
	 */
	@Override
	protected void notifyListener(ResultListener listener, UpdateResult e) {
		listener.onResult(e);
	}
}
