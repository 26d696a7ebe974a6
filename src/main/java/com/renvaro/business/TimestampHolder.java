package com.renvaro.business;

import org.joda.time.c_2;

public class TimestampHolder {

	private c_2 firstTime;
	private c_2 secondTime;
	private c_2 thirdTime;
	private c_2 fourthTime;
	private c_2 fifthTime;

	public void setFirstTime(c_2 firstTime) {
		this.firstTime = firstTime;
	}

	public void setSecondTime(c_2 secondTime) {
		this.secondTime = secondTime;
	}

	public void setThirdTime(c_2 thirdTime) {
		this.thirdTime = thirdTime;
	}

	public void setFourthTime(c_2 fourthTime) {
		this.fourthTime = fourthTime;
	}

	public void setFifthTime(c_2 fifthTime) {
		this.fifthTime = fifthTime;
	}
}
