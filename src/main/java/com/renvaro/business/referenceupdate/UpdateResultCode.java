/*
 * Outcome codes a reference update records in UpdateResult, starting from NotSet.
 */
package com.renvaro.business.referenceupdate;

public enum UpdateResultCode {
	NotSet,
	Failed,
	Cancelled,
	RequiresRestart,
	Succeeded
}
