/*
 * Drives MainActivity under Robolectric by typing two school/student pairs and pressing Add. It
 * then checks the listed rows, the stored order, the current student in preferences, and a service
 * start for each showStudents. Finally it checks that tapping the first row makes that pair
 * current and opens the next screen with its ID.
 */
package com.pelvirel.edusprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.*;

import com.pelvirel.edusprint.DAL.*;
import com.pelvirel.edusprint.receiver.MICMBackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void addsStudentsAndOpensTheTappedOne() {

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		for (String student : new String[] { "S1 A", "S2 B" }) {
			((EditText) activity.findViewById(R.id.editSchoolCode)).setText(student.split(" ")[0]);
			((EditText) activity.findViewById(R.id.editStudentID)).setText(student.split(" ")[1]);
			activity.findViewById(R.id.buttonAdd).performClick();
		}
		ListView list = (ListView) activity.findViewById(R.id.listStudents);
		assertEquals(2, list.getAdapter().getCount());
		// The second pair added is read back at index 1, the same position the list shows.
		assertEquals("S2", new DBFactory().GetStudentData(new EduMobileDbHelper(activity)).get(1).SchoolCode);
		SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", 0);
		assertEquals("S2 B", prefs.getString("SchoolCode", "") + " " + prefs.getString("StudentID", ""));
		// Three starts: one from onCreate and one per add.
		for (int started = 0; started < 3; started++) {
			assertEquals(MICMBackgroundService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		}

		// A null view works because onItemClick uses only the position.
		list.performItemClick(null, 0, 0);
		assertEquals("S1 A", prefs.getString("SchoolCode", "") + " " + prefs.getString("StudentID", ""));
		assertEquals("A", shadowOf(activity).getNextStartedActivity().getStringExtra("StudentID"));
	}
}
