package com.rensavan.schurter.model;

/**
 * Values come only from the constructor or setters, which accept any int without range checks.
 */
public class FingerSpeedConfig {
	private int testTime;
	
	private int fingerCount;

	public FingerSpeedConfig(int testTime, int fingerCount) {
		this.testTime = testTime;
		this.fingerCount = fingerCount;
	}
	
	/**
	 * @return the fingerCount
	 */
	public int getFingerCount() {
		return fingerCount;
	}

	/**
	 * @return the testTime
	 */
	public int getTestTime() {
		return testTime;
	}

	/**
	 * @param fingerCount the fingerCount to set
	 */
	public void setFingerCount(int fingerCount) {
		this.fingerCount = fingerCount;
	}

	/**
	 * @param testTime the testTime to set
	 */
	public void setTestTime(int testTime) {
		this.testTime = testTime;
	}
	
	
}
