/*
 * Mutable outcome of one reference update, written by states through UpdateContext.getResult and
 * returned by runUpdate. It starts with code NotSet, an empty message, progress -1 and no error.
 */
package com.renvaro.business.referenceupdate;

/**
 * Results of a reference update operation
 */
public class UpdateResult {
	private Throwable error;
	private boolean restartRequired;
	private UpdateResultCode resultCode = UpdateResultCode.NotSet;
	private String message = "";
	private int progress = -1;

	public UpdateResult() {
	}

	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		this.error = error;
	}

	public void setProgress(int percentComplete) {
		this.progress = percentComplete;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public UpdateResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(UpdateResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public void setRestartRequired(boolean restartRequired) {
		this.restartRequired = restartRequired;
	}

}
