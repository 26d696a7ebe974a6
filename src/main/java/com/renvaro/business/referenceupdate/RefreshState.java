package com.renvaro.business.referenceupdate;

import android.content.Context;

import java.io.IOException;
import java.util.Collection;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionResult;

/**
 * A state in which the working directory is refreshed.
 */
class RefreshState extends UpdateState {
	@Override
	public String getDescription() {
		Context context = AppContext.getContext();
		return context.getString(R.string.business_refreshing_working_directory);
	}

	private Collection<InstructionResult> files;

	/**
	 * Creates a refresh state.
	 * 
	 * @param files
	 *            List of files that have been processed.
	 */
	public RefreshState(Collection<InstructionResult> files) {
		this.files = files;
	}

	/**
	 * Processes the refresh.
	 */
	@Override
	public boolean process(UpdateContext session) {
		// Replaces the working directory, then deploys with the processed files. An IOException
		// leads to FailedState carrying its message.
		try {
			session.getManager().replaceWorkingDirectory();
			session.setState(new DeployedState(this.files));
		} catch (IOException ex) {
			session.setState(new FailedState(ex.getMessage(), ex, this));
		}
		return super.process(session);
	}
}
