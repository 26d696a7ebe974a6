/*
 * Delivers progress events by calling each registered listener's onProgress with the event.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.Event;
import com.renvaro.common.EventDispatcher;

public class ProgressHandler extends EventDispatcher<ProgressListener, Event<Integer>> {
	
	@Override
	protected void notifyListener(ProgressListener listener, Event<Integer> e){
		listener.onProgress(e);
	}
	
}
