/*
 * Stores and reads the app's local data through an EduMobileDbHelper it is handed on each call.
 * The Student table holds registered school/student pairs, Messenger holds messages, and Content
 * holds the other synced items under an integer kind. InsertStudent adds a pair with an empty
 * LastSyncTime. InsertSyncData writes a sync's messages and items, flagged "New" or not, and
 * stamps each synced student's LastSyncTime. GetNewCount tallies the flagged rows per kind into a
 * nine-slot list, and GetStudentMessages and GetStudentData read rows back; the class keeps no
 * fields of its own.
 */
package com.pelvirel.edusprint.DAL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.MCampusSchoolSync;
import com.pelvirel.edusprint.SchoolStudent;
import com.pelvirel.edusprint.messages.MA_GetStudentMessengerResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBFactory {

	public List<LastSyncInseartRequest> GetStudentData(EduMobileDbHelper dbHelper) {

		List<LastSyncInseartRequest> students = new ArrayList<LastSyncInseartRequest>();
		// There is no ORDER BY, so the list follows the table's scan order. MainActivity builds
		// its rows and resolves taps from this same list, so positions stay aligned between the
		// two.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT StudentID, SchoolCode, LastSyncTime FROM Student", null);
		while (cursor.moveToNext()) {
			LastSyncInseartRequest student = new LastSyncInseartRequest();
			student.StudentID = cursor.getString(0);
			student.SchoolCode = cursor.getString(1);
			student.LastSyncTime = cursor.getString(2);
			students.add(student);
		}
		cursor.close();
		return students;
	}

	public void InsertStudent(EduMobileDbHelper dbHelper, String schoolCode, String studentId) {

		// The values are positional: StudentID, SchoolCode, then an empty LastSyncTime, in the
		// column order onCreate creates. No constraint exists, so adding the same pair twice
		// stores two rows.
		dbHelper.getWritableDatabase().execSQL("INSERT INTO Student VALUES (?, ?, '')", new Object[] { studentId, schoolCode });
	}

	/** Flag "New" for newFlag 1; moves each student's LastSyncTime to now. */
	public void InsertSyncData(EduMobileDbHelper dbHelper, MCampusSchoolSync school, int newFlag) {

		// Any newFlag other than 1 stores an empty flag, and such rows are not counted by
		// GetNewCount, which matches "New" only.
		String flag = newFlag == 1 ? "New" : "";
		// Locale.US keeps the digits in the pattern plain ASCII whatever the device locale.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (SchoolStudent student : school.SchoolStudentList) {

			for (MA_GetStudentMessengerResult message : student.StudentMessengerList) {
				// Eight values in Messenger's column order, with the shared flag last.
				db.execSQL("INSERT INTO Messenger VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { student.StudentID, school.SchoolCode,
						message._id, message._MessageDate, message._MessageSubject, message._MessageContent, message._filePath, flag });
			}
			// Each kind is stored under its position in GetNewCount.
			insertItems(db, school.SchoolCode, student.StudentID, 0, student.StudentCircularsList, flag);
			insertItems(db, school.SchoolCode, student.StudentID, 2, student.StudentAttendanceList, flag);
			insertItems(db, school.SchoolCode, student.StudentID, 3, student.StudentScheduleList, flag);
			insertItems(db, school.SchoolCode, student.StudentID, 7, student.ReferenceLinksList, flag);
			insertItems(db, school.SchoolCode, student.StudentID, 8, student.StudentFeesList, flag);
			// The update runs even when the student had no items, and it matches both ID and
			// school code, so the same StudentID at another school keeps its own time.
			db.execSQL("UPDATE Student SET LastSyncTime = ? WHERE StudentID = ? AND SchoolCode = ?", new Object[] { now, student.StudentID, school.SchoolCode });
		}
	}

	/**
	 * Each string becomes one Content row under the given kind; an empty list writes nothing.
	 */
	private void insertItems(SQLiteDatabase db, String schoolCode, String studentId, int kind, List<String> items, String flag) {

		for (String item : items) {
			db.execSQL("INSERT INTO Content VALUES (?, ?, ?, ?, ?)", new Object[] { studentId, schoolCode, kind, item, flag });
		}
	}

	/** 0 circulars, 1 messages, 2 attendance, 3 schedules, 7 reference links, 8 fees; nothing fills 4 to 6. */
	public List<Integer> GetNewCount(EduMobileDbHelper dbHelper, String studentId, String schoolCode) {

		List<Integer> counts = new ArrayList<Integer>();
		// Nine zeros make positions 0 to 8 settable. InsertSyncData writes only kinds 0, 2, 3, 7
		// and 8, all below nine.
		for (int i = 0; i < 9; i++) {
			counts.add(0);
		}
		// The first SELECT yields one row (1, message count) even when there are no messages,
		// because COUNT without GROUP BY returns a row. The second SELECT yields one row per kind
		// that has flagged items. Example: two new circulars and one new message give rows (1,1)
		// and (0,2), so counts become [2,1,0,0,0,0,0,0,0].
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT 1, COUNT(*) FROM Messenger WHERE Flag = ? AND StudentID = ? AND SchoolCode = ?"
				+ " UNION ALL SELECT Kind, COUNT(*) FROM Content WHERE Flag = ? AND StudentID = ? AND SchoolCode = ? GROUP BY Kind",
				new String[] { "New", studentId, schoolCode, "New", studentId, schoolCode });
		while (cursor.moveToNext()) {
			// Column 0 picks the position and column 1 is its count.
			counts.set(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return counts;
	}

	public List<MA_GetStudentMessengerResult> GetStudentMessages(EduMobileDbHelper dbHelper, String studentId, String schoolCode) {

		List<MA_GetStudentMessengerResult> messages = new ArrayList<MA_GetStudentMessengerResult>();
		// The sort compares date text, so newest-first holds for dates written year-month-day.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT Id, MessageDate, MessageSubject, MessageContent, FilePath, Flag FROM Messenger"
				+ " WHERE StudentID = ? AND SchoolCode = ? ORDER BY MessageDate DESC", new String[] { studentId, schoolCode });
		while (cursor.moveToNext()) {
			MA_GetStudentMessengerResult message = new MA_GetStudentMessengerResult();
			message._id = cursor.getString(0);
			message._MessageDate = cursor.getString(1);
			message._MessageSubject = cursor.getString(2);
			message._MessageContent = cursor.getString(3);
			message._filePath = cursor.getString(4);
			// Carries "New" or empty text to the adapter, which marks new rows.
			message.Flag = cursor.getString(5);
			messages.add(message);
		}
		cursor.close();
		return messages;
	}
}
