/*
 * One Student table row: a pair and its last sync time.
 */
package com.pelvirel.edusprint;

public class LastSyncInseartRequest {

	public String StudentID;
	public String SchoolCode;
	public String LastSyncTime;
}
