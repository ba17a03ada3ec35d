/*
 * One student's entry, posted by SelectModelBuilder as a JSON object.
 */
package com.pelvirel.edusprint;

public class SchoolSyncRequest {

	public String StudentID;
	public String SchoolCode;
	public String SyncDateTime;
}
