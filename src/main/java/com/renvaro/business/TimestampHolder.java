/*
 * Stores five DateTime values, each replaced by its own setter without checks, so null is
 * accepted.
 */
package com.renvaro.business;

import org.joda.time.DateTime;

public class TimestampHolder {

	/**
	 * All five start as null until their setter is called.
	 */
	private DateTime firstTime;
	private DateTime secondTime;
	private DateTime thirdTime;
	private DateTime fourthTime;
	private DateTime fifthTime;

	public void setFirstTime(DateTime firstTime) {
		this.firstTime = firstTime;
	}

	public void setSecondTime(DateTime secondTime) {
		this.secondTime = secondTime;
	}

	public void setThirdTime(DateTime thirdTime) {
		this.thirdTime = thirdTime;
	}

	public void setFourthTime(DateTime fourthTime) {
		this.fourthTime = fourthTime;
	}

	public void setFifthTime(DateTime fifthTime) {
		this.fifthTime = fifthTime;
	}
}
