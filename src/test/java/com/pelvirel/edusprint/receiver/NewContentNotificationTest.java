/*
 * Checks what MyStartServiceReceiver posts after content is stored the way a sync stores it. Setup
 * registers A at S1 and makes it current. receive sends a broadcast, waits for the threads it
 * starts, and returns all notifications posted so far. The tests cover the text listing new kinds
 * with counts, the tap target (home for one student, the main list for several), no notification
 * when nothing is new or on the boot action, and GetNewCount's per-position tally.
 */
package com.pelvirel.edusprint.receiver;

import static com.pelvirel.edusprint.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;

import com.pelvirel.edusprint.*;
import com.pelvirel.edusprint.DAL.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NewContentNotificationTest {

	Application context = RuntimeEnvironment.getApplication();
	EduMobileDbHelper dbHelper = new EduMobileDbHelper(context);
	DBFactory factory = new DBFactory();

	@Before
	public void currentStudent() {

		factory.InsertStudent(dbHelper, "S1", "A");
		context.getSharedPreferences("MyPrefsFile", 0).edit().putString("SchoolCode", "S1").putString("StudentID", "A").commit();
	}

	private List<Notification> receive(Intent intent) throws InterruptedException {

		AppHost.runAndJoin(() -> context.sendBroadcast(intent));
		return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private Intent storeTwoCircularsAndAMessage() {

		// One message and two circular texts, all flagged new by store with 1.
		SchoolStudent a = student("A", message("1", "d", "s", "c", ""));
		a.StudentCircularsList.addAll(Arrays.asList("{}", "{}"));
		store("S1", a, 1);
		return new Intent(context, MyStartServiceReceiver.class);
	}

	@Test
	public void oneStudentNotifiesTheNewKindsAndOpensHome() throws Exception {

		Notification notification = receive(storeTwoCircularsAndAMessage()).get(0);
		assertEquals("New Content Uploaded...", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		// Circulars come before messages, and each kind's line ends with a line break.
		assertEquals("New Circulars (2) Uploaded.\nNew Messages (1) Uploaded.\n", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		// The counts travel as extras next to the StudentID.
		assertEquals("2 1 A", opened.getIntExtra("CircularCount", 0) + " " + opened.getIntExtra("MessageCount", 0) + " " + opened.getStringExtra("StudentID"));
	}

	@Test
	public void severalStudentsOpenMain() throws Exception {

		// A second registered student makes the tap open the main list instead of home.
		factory.InsertStudent(dbHelper, "S2", "B");
		Intent opened = shadowOf(receive(storeTwoCircularsAndAMessage()).get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void nothingNewOrBootNotifiesNothing() throws Exception {

		// Nothing is stored yet, so there are no new rows and no notification.
		assertTrue(receive(new Intent(context, MyStartServiceReceiver.class)).isEmpty());
		storeTwoCircularsAndAMessage();
		// Even with new content stored, the boot action posts nothing.
		assertTrue(receive(new Intent(Intent.ACTION_BOOT_COMPLETED)).isEmpty());
	}

	@Test
	public void newCountCountsOnlyTheStudentsNewItemsByPosition() {

		SchoolStudent a = student("A", message("1", "d", "s", "c", ""), message("2", "d", "s", "c", ""));
		// The fees list is named twice, so it gets two items.
		for (List<String> items : Arrays.asList(a.StudentCircularsList, a.StudentAttendanceList, a.StudentScheduleList, a.ReferenceLinksList, a.StudentFeesList, a.StudentFeesList)) {
			items.add("{}");
		}
		store("S1", a, 1);
		// Flag 0 stores empty flags, so message 3 is not counted.
		store("S1", student("A", message("3", "d", "s", "c", "")), 0);
		// A different school, so message 4 is not counted for S1.
		store("S2", student("A", message("4", "d", "s", "c", "")), 1);
		// Circulars 1, messages 2, attendance 1, schedules 1, positions 4 to 6 empty, links 1,
		// fees 2.
		assertEquals(Arrays.asList(1, 2, 1, 1, 0, 0, 0, 1, 2), factory.GetNewCount(dbHelper, "A", "S1"));
	}
}
