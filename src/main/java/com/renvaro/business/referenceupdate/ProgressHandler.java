package com.renvaro.business.referenceupdate;

import com.renvaro.util.Event;
import com.renvaro.util.EventDispatcher;

public class ProgressHandler extends EventDispatcher<ProgressListener, Event<Integer>> {
	
	@Override
	protected void onProgress(ProgressListener listener, Event<Integer> e){
		listener.onProgress(e);
	}
	
}
