/*
 * Wraps a ResourceScope so that a running file update can be cancelled and its scope released;
 * close does its work only once.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.ResourceScope;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.Closeable;

public class FileUpdater implements Closeable {
		
	private ResourceScope download;
	private boolean cancelled;
	private boolean closed;
	
	/**
	 * Cancels the scope when one is set, then records the cancellation and logs it even when there
	 * is no scope.
	 */
	void cancel() {
		if(this.download!=null){
			this.download.cancel();
		}

		this.cancelled = true;
		AppLog.log("ReferenceUpdate.FileUpater", LogLevel.Information, 
				AppContext.getInstance().getString(R.string.business_file_update_cancelled));
	}
	
	@Override
	public void close() {
		if (!this.closed) {
			if (this.download != null) {
				this.download.close();	
			}
			
			this.closed = true;
		}
	}
}
