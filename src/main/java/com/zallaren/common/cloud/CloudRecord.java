/*
 * Holds one cloudaccess row; toString returns only the cloud id, which ArrayAdapter shows as the
 * row's default text.
 */
package com.zallaren.common.cloud;

public final class CloudRecord
{
	public String cloudId;
	public String timeAt;
	public int importType;

	public CloudRecord() {		
	}
	public CloudRecord(String cloudId, String timeAt, int importType) {
		this.cloudId = cloudId;
		this.timeAt = timeAt;
		this.importType = importType;
	}
	
	@Override
	public final String toString() {
		return cloudId;
 	}
}
