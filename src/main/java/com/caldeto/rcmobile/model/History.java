/*
 * Holds a single history name as a plain string property.
 */
package com.caldeto.rcmobile.model;

public class History {

	/**
	 * History Name.
	 */
	private String historyName;

	public String getHistoryName() {
		return historyName;
	}

	public void setHistoryName(String historyName) {
		this.historyName = historyName;
	}
	
}
