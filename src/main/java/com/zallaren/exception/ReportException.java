/*
 * Checked exception for report failures, with or without a message.
 */
package com.zallaren.exception;

public final class ReportException extends Exception {
	
	public ReportException() {}
	
	public ReportException(String detailMessage) {
		super(detailMessage);
	}
}
