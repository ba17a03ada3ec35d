/*
 * One student's synced content: messages as objects plus five kinds kept as JSON text, stored by
 * InsertSyncData under kinds 0, 2, 3, 7 and 8.
 */
package com.pelvirel.edusprint;

import com.pelvirel.edusprint.messages.MA_GetStudentMessengerResult;

import java.util.ArrayList;
import java.util.List;

public class SchoolStudent {

	public String StudentID;
	public List<MA_GetStudentMessengerResult> StudentMessengerList = new ArrayList<MA_GetStudentMessengerResult>();
	public List<String> StudentCircularsList = new ArrayList<String>();
	public List<String> StudentAttendanceList = new ArrayList<String>();
	public List<String> StudentScheduleList = new ArrayList<String>();
	public List<String> ReferenceLinksList = new ArrayList<String>();
	/**
	 * Every list starts empty, so parsing can add and storing can loop without null checks.
	 */
	public List<String> StudentFeesList = new ArrayList<String>();
}
