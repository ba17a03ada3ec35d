/*
 * One school's sync answer: its code and its students' content.
 */
package com.pelvirel.edusprint;

import java.util.ArrayList;
import java.util.List;

public class MCampusSchoolSync {

	public String SchoolCode;
	public List<SchoolStudent> SchoolStudentList = new ArrayList<SchoolStudent>();
}
