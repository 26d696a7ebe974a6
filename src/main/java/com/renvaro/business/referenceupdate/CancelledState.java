/*
 * Cancellation state: its description is the cancelled string, and applying its result sets the
 * Cancelled code and the update-cancelled message on the UpdateResult.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;

/**
 * State we enter when a Reference Update is cancelled
 */
public class CancelledState extends ThrowableState {

	@Override
	public String getDescription() {
		return AppContext.getContext().getString(R.string.business_cancelled);
	}

	CancelledState() {

	}

	@Override
	public void applyResult(UpdateResult result) {
		result.setResultCode(UpdateResultCode.Cancelled);
		result.setMessage(AppContext.getContext().getString(R.string.business_update_cancelled));
	}

}
